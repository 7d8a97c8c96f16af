/*
 * Stand-in for the TikTok business SDK's TTPurchaseEvent: the standard "Purchase" event.
 */
package com.tiktok.appevents.contents;

public class TTPurchaseEvent {
    public static TTContentsEvent.Builder newBuilder() {
        return new TTContentsEvent.Builder("Purchase");
    }
}
