/*
 * Stand-in for the droid-fu library's checked async task, which no registry serves: a small
 * working replacement. before() runs on the UI thread when the task is started, the work runs in
 * the background; its result goes to after(), or its exception to handleError(), on the UI thread.
 */
package com.github.droidfu.concurrent;

import android.content.Context;
import android.os.AsyncTask;

public abstract class BetterAsyncTask<ParameterT, ProgressT, ReturnT>
        extends AsyncTask<ParameterT, ProgressT, ReturnT> {

    private final Context context;

    private Exception error;

    public BetterAsyncTask(Context context) {
        this.context = context;
    }

    protected abstract ReturnT doCheckedInBackground(Context context, ParameterT... params)
            throws Exception;

    protected abstract void after(Context context, ReturnT result);

    protected abstract void handleError(Context context, Exception error);

    protected void before(Context context) {
    }

    @Override
    protected final void onPreExecute() {
        before(context);
    }

    @Override
    protected final ReturnT doInBackground(ParameterT... params) {
        try {
            return doCheckedInBackground(context, params);
        } catch (Exception e) {
            error = e;
            return null;
        }
    }

    @Override
    protected final void onPostExecute(ReturnT result) {
        if (error != null) {
            handleError(context, error);
        } else {
            after(context, result);
        }
    }
}
