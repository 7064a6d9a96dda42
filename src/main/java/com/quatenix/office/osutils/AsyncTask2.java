package com.quatenix.office.osutils;

import android.os.AsyncTask;

/**
 * The app's background task type. It is the platform's AsyncTask: subclasses override
 * doInBackground and start it with executeOnExecutor.
 */
public abstract class AsyncTask2<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
