/*
 * Stand-in for Google Play services' Task (play-services-tasks), which needs Google Play services
 * on a device: a task that the stand-ins complete with what their callers' input makes. Listeners
 * run when the task completes, or at once when it already has.
 */
package com.google.android.gms.tasks;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {
    private boolean mComplete;
    private boolean mCanceled;
    private TResult mResult;
    private Exception mException;
    private final List<Runnable> mPending = new ArrayList<>();

    Task() {
    }

    public boolean isComplete() {
        return mComplete;
    }

    public boolean isSuccessful() {
        return mComplete && !mCanceled && mException == null;
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    public Exception getException() {
        return mException;
    }

    public TResult getResult() {
        if (!mComplete) {
            throw new IllegalStateException("Task is not yet complete");
        }
        if (mCanceled) {
            throw new RuntimeExecutionException(new IllegalStateException("Task was canceled"));
        }
        if (mException != null) {
            throw new RuntimeExecutionException(mException);
        }
        return mResult;
    }

    public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        if (mComplete && exceptionType.isInstance(mException)) {
            throw exceptionType.cast(mException);
        }
        return getResult();
    }

    public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
        whenComplete(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
        return this;
    }

    public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
        whenComplete(new Runnable() {
            @Override
            public void run() {
                if (isSuccessful()) {
                    listener.onSuccess(mResult);
                }
            }
        });
        return this;
    }

    public Task<TResult> addOnFailureListener(final OnFailureListener listener) {
        whenComplete(new Runnable() {
            @Override
            public void run() {
                if (mException != null) {
                    listener.onFailure(mException);
                }
            }
        });
        return this;
    }

    /**
     * Runs the action on the thread that completes the task, or at once on the caller's thread if
     * the task is already complete. Google Play services' Task instead runs listeners added
     * without an executor on the main thread.
     */
    private void whenComplete(Runnable action) {
        synchronized (this) {
            if (!mComplete) {
                mPending.add(action);
                return;
            }
        }
        action.run();
    }

    void complete(TResult result, Exception exception, boolean canceled) {
        List<Runnable> pending;
        synchronized (this) {
            if (mComplete) {
                throw new IllegalStateException("Task is already complete");
            }
            mComplete = true;
            mResult = result;
            mException = exception;
            mCanceled = canceled;
            pending = new ArrayList<>(mPending);
            mPending.clear();
        }
        for (Runnable action : pending) {
            action.run();
        }
    }
}
