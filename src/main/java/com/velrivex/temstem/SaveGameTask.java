/*
 * Runs a subclass's save() on an AsyncTask background thread, skipping it when the task was
 * cancelled first or the context has since been collected.
 */
package com.velrivex.temstem;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.lang.ref.WeakReference;

public abstract class SaveGameTask extends AsyncTask<Void, Void, Void> {

    private WeakReference<Context> weakContext;

    public SaveGameTask(Context context) {
        weakContext = new WeakReference<Context>(context);
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (!isCancelled()) {

            Context context = weakContext.get();
            if (context != null) {
                // An IOException only prints its stack trace; the task still finishes normally
                // with a null result.
                try {
                    save();
                } catch (IOException e) {
                    e.printStackTrace();

                }
            }
        }
        return null;
    }

    protected abstract void save() throws IOException;
}
