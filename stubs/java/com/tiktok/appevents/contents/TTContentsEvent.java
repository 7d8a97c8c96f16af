/*
 * Stand-in for the TikTok business SDK's TTContentsEvent: a standard event about content (e.g. a
 * purchase) with its properties.
 */
package com.tiktok.appevents.contents;

import com.tiktok.appevents.base.TTBaseEvent;

import org.json.JSONObject;

public class TTContentsEvent extends TTBaseEvent {
    TTContentsEvent(String eventName, JSONObject properties) {
        super(eventName, properties);
    }

    public static class Builder extends TTBaseEvent.Builder {
        Builder(String eventName) {
            super(eventName);
        }

        @Override
        public Builder addProperty(String key, Object value) {
            super.addProperty(key, value);
            return this;
        }

        @Override
        public TTContentsEvent build() {
            return new TTContentsEvent(mEventName, mProperties);
        }
    }
}
