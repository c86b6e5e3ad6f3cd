package com.bramerel.collage.musically.grid.task;

import android.os.AsyncTask;

/**
 * The project's background task. The work runs in doInBackground off the main thread, and
 * onPreExecute and onPostExecute run on it, as android.os.AsyncTask does the work.
 */
public abstract class BackgroundTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
