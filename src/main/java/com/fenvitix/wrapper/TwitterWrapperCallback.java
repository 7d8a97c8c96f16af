package com.fenvitix.wrapper;

/**
 * Outcome of a Twitter web login started with TwitterWrapper.login.
 */
public interface TwitterWrapperCallback {
    void onSuccess(TwitterWrapperSession session);

    /** code: the page's or the login screen's code (0 or -2 cancelled, 1501 no web view). */
    void onFailure(int code, String msg);
}
