/*
 * Stand-in for the TikTok business SDK's EventName: standard event names.
 */
package com.tiktok.appevents.base;

public enum EventName {
    REGISTRATION("Registration"),
    LOGIN("Login");

    private final String mName;

    EventName(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
