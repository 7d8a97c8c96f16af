package com.fenvitix.api.webview;

/**
 * API facade that one of INTLSDK's nested classes extends; its calls are served by the core.
 */
public class INTLWebView {
}
