/*
 * Static wrappers around the BugSense crash handler: initAndStartSession supplies the key
 * constant, while the start and close calls pass only the context.
 */
package com.velrivex.temstem.utils;

import android.content.Context;

import com.bugsense.trace.BugSenseHandler;

public class ReleaseBugSenseHandler {
	public static final String BUGSENSE_API_KEY = "YOUR_BUGSENSE_API_KEY";
	
    public static void initAndStartSession(Context context){
        BugSenseHandler.initAndStartSession(context, BUGSENSE_API_KEY);
    }

    public static void startSession(Context context){
        BugSenseHandler.startSession(context);
    }

    public static void closeSession(Context context) {
        BugSenseHandler.closeSession(context);
    }
}
