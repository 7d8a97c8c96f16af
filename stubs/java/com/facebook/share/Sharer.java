/*
 * Stand-in for the Facebook SDK's Sharer: the result of a share or message dialog.
 */
package com.facebook.share;

public interface Sharer {
    class Result {
        private final String mPostId;

        public Result(String postId) {
            mPostId = postId;
        }

        @Override
        public String toString() {
            return "Sharer.Result{postId=" + mPostId + "}";
        }
    }
}
