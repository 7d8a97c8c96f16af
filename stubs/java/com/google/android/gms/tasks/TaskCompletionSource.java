/*
 * Stand-in for Google Play services' TaskCompletionSource: how the stand-ins complete a Task.
 */
package com.google.android.gms.tasks;

public class TaskCompletionSource<TResult> {
    private final Task<TResult> mTask = new Task<>();

    public Task<TResult> getTask() {
        return mTask;
    }

    public void setResult(TResult result) {
        mTask.complete(result, null, false);
    }

    public void setException(Exception exception) {
        mTask.complete(null, exception, false);
    }

    public void setCanceled() {
        mTask.complete(null, null, true);
    }
}
