// Stand-in for the BugSense crash-report library's BugSenseHandler: no network, no key, it only logs session starts and stops.
package com.bugsense.trace;

import android.content.Context;
import android.util.Log;

public class BugSenseHandler {

    private static final String TAG = "BugSenseHandler";

    private BugSenseHandler() {
    }

    public static void initAndStartSession(Context context, String apiKey) {
        Log.i(TAG, "session started (init)");
    }

    public static void startSession(Context context) {
        Log.i(TAG, "session started");
    }

    public static void closeSession(Context context) {
        Log.i(TAG, "session closed");
    }
}
