package com.bramerel.collage.musically.grid.task;

/**
 * A BackgroundTask under the loader's names: decodeBitmap runs in the background and showBitmap
 * gets its result on the main thread.
 */
public abstract class AsyncTaskBase<Params, Progress, Result> extends BackgroundTask<Params, Progress, Result> {

  protected abstract Result decodeBitmap(Params... params);

  protected abstract void showBitmap(Result result);

  @Override
  protected final Result doInBackground(Params... params) {
    return decodeBitmap(params);
  }

  @Override
  protected void onPostExecute(Result result) {
    showBitmap(result);
  }
}
