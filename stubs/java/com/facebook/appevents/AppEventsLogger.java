/*
 * Stand-in for the Facebook SDK's AppEventsLogger (facebook-core), an app-events service that is
 * not rebuilt here: it records the events and purchases it is given; the anonymous device id is
 * made once per install and kept in the app's preferences.
 */
package com.facebook.appevents;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.UUID;

public class AppEventsLogger {
    /** What every logger logged, in order. */
    public static final List<Event> loggedEvents = new ArrayList<>();

    /** A logged event; a purchase has no name but an amount and a currency. */
    public static final class Event {
        public final String name;
        public final BigDecimal amount;
        public final Currency currency;
        public final Bundle parameters;

        Event(String name, BigDecimal amount, Currency currency, Bundle parameters) {
            this.name = name;
            this.amount = amount;
            this.currency = currency;
            this.parameters = new Bundle(parameters);
        }
    }

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        loggedEvents.add(new Event(eventName, null, null, parameters));
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        loggedEvents.add(new Event(null, purchaseAmount, currency, parameters));
    }

    public static String getAnonymousAppDeviceGUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("com.facebook.sdk.appEventPreferences", Context.MODE_PRIVATE);
        String id = prefs.getString("anonymousAppDeviceGUID", null);
        if (id == null) {
            id = "XZ" + UUID.randomUUID();
            prefs.edit().putString("anonymousAppDeviceGUID", id).apply();
        }
        return id;
    }
}
