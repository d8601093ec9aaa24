/**
 * Small replacement for the AsyncJob library (not served here): runs work on a background
 * thread and posts results to the main looper.
 */
package com.arasthel.asyncjob;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncJob<JobResult> {

    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final Handler uiHandler = new Handler(Looper.getMainLooper());

    private AsyncAction<JobResult> actionInBackground;
    private AsyncResultAction<JobResult> actionOnMainThread;

    /**
     * Runs the job on the shared cached pool above, not on a new Thread for each call as the
     * AsyncJob library's one-argument doInBackground does.
     */
    public static void doInBackground(final OnBackgroundJob job) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                job.doOnBackground();
            }
        });
    }

    public static void doOnMainThread(final OnMainThreadJob job) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                job.doInUIThread();
            }
        });
    }

    public void start() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final JobResult result = actionInBackground != null ? actionInBackground.doAsync() : null;
                if (actionOnMainThread != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            actionOnMainThread.onResult(result);
                        }
                    });
                }
            }
        });
    }

    public interface OnBackgroundJob {
        void doOnBackground();
    }

    public interface OnMainThreadJob {
        void doInUIThread();
    }

    public interface AsyncAction<ActionResult> {
        ActionResult doAsync();
    }

    public interface AsyncResultAction<ActionResult> {
        void onResult(ActionResult result);
    }

    public static class AsyncJobBuilder<JobResult> {

        private AsyncAction<JobResult> asyncAction;
        private AsyncResultAction<JobResult> asyncResultAction;

        public AsyncJobBuilder<JobResult> doInBackground(AsyncAction<JobResult> action) {
            asyncAction = action;
            return this;
        }

        public AsyncJobBuilder<JobResult> doWhenFinished(AsyncResultAction<JobResult> action) {
            asyncResultAction = action;
            return this;
        }

        public AsyncJob<JobResult> create() {
            AsyncJob<JobResult> job = new AsyncJob<>();
            job.actionInBackground = asyncAction;
            job.actionOnMainThread = asyncResultAction;
            return job;
        }
    }
}
