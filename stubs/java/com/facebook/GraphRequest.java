/*
 * Stand-in for the Facebook SDK's GraphRequest (facebook-core): only the callbacks through which
 * a request (here the gaming uploaders) reports its response and progress.
 */
package com.facebook;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface OnProgressCallback extends Callback {
        void onProgress(long current, long max);
    }
}
