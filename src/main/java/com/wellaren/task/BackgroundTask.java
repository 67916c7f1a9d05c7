/*
 * Exposes its progress through state: RUNNING from execute onwards, FINISHED once onPostExecute
 * has returned.
 */
package com.wellaren.task;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs doInBackground on a background thread between onPreExecute on the caller's thread and
 * onPostExecute on the main thread.
 */
public abstract class BackgroundTask {
    public enum TaskState {
        PENDING, RUNNING, FINISHED
    }

    public volatile TaskState state = TaskState.PENDING;

    public final void execute(final Object... params) {
        // Set before onPreExecute, so a check made during it already sees RUNNING; nothing stops
        // execute from being called twice.
        state = TaskState.RUNNING;
        onPreExecute();
        // Bound to the main looper, so onPostExecute runs there whichever thread called execute.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // If this throws, nothing is posted and state stays RUNNING.
                final Object result = doInBackground();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                        // Set after onPostExecute returns, so code inside it still sees RUNNING.
                        state = TaskState.FINISHED;
                    }
                });
            }
        }).start();
    }

    protected void onPreExecute() {
    }

    protected abstract Object doInBackground();

    protected void onPostExecute(final Object result) {
    }

    protected void onCancelled() {
    }
}
