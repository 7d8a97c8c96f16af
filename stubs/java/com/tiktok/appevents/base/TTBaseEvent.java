/*
 * Stand-in for the TikTok business SDK's TTBaseEvent: an event name with its properties.
 */
package com.tiktok.appevents.base;

import org.json.JSONException;
import org.json.JSONObject;

public class TTBaseEvent {
    public final String eventName;
    public final JSONObject properties;

    protected TTBaseEvent(String eventName, JSONObject properties) {
        this.eventName = eventName;
        this.properties = properties;
    }

    public static Builder newBuilder(String eventName) {
        return new Builder(eventName);
    }

    public static class Builder {
        protected final String mEventName;
        protected final JSONObject mProperties = new JSONObject();

        protected Builder(String eventName) {
            mEventName = eventName;
        }

        public Builder addProperty(String key, Object value) {
            try {
                mProperties.put(key, value);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
            return this;
        }

        public TTBaseEvent build() {
            return new TTBaseEvent(mEventName, mProperties);
        }
    }
}
