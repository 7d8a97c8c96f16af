/*
 * Stand-in for Google Play services' RuntimeExecutionException: Task.getResult's wrapper of the
 * task's failure.
 */
package com.google.android.gms.tasks;

public class RuntimeExecutionException extends RuntimeException {
    public RuntimeExecutionException(Throwable cause) {
        super(cause);
    }
}
