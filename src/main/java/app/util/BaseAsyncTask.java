package app.util;

import android.os.AsyncTask;

import androidx.annotation.MainThread;

/**
 * A typed async task with a callback hook
 */
public abstract class BaseAsyncTask<Params, Progress, Result>
    extends AsyncTask<Params, Progress, Result> {

  private Callback<Result> callback;
  
  public interface Callback<T> {
    void onResult(T result);
  }

  @Override
  protected void onPostExecute(Result result) {
    super.onPostExecute(result);

    // The callback is optional; without one the result is discarded after onPostExecute.
    if (callback != null) {
      callback.onResult(result);
    }
  }

  /**
   * Starts the task on the thread pool executor.
   *
   * @param params Parameters for task execution.
   * @return Task reference.
   */
  @MainThread
  public BaseAsyncTask<Params, Progress, Result> executeOnThreadPool(Params... params) {
    // THREAD_POOL_EXECUTOR lets tasks run in parallel instead of on the default serial executor.
    // The cast holds because executeOnExecutor returns this same task.
    return (BaseAsyncTask<Params, Progress, Result>)
        super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
  }
}
