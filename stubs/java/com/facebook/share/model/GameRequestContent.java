/*
 * Stand-in for the Facebook SDK's GameRequestContent: a game request (invite) to send.
 */
package com.facebook.share.model;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Lacks the SDK's data, action type, object id and suggestions.
 */
public class GameRequestContent {
    public enum Filters {
        APP_USERS, APP_NON_USERS
    }

    private final Builder mBuilder;

    /**
     * Keeps the builder itself, so setters called after build() change this content; the SDK's
     * GameRequestContent copies the builder's fields when built.
     */
    private GameRequestContent(Builder builder) {
        mBuilder = builder;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("title", mBuilder.mTitle);
        bundle.putString("message", mBuilder.mMessage);
        if (mBuilder.mRecipients != null) {
            bundle.putStringArrayList("to", new ArrayList<>(mBuilder.mRecipients));
        }
        if (mBuilder.mFilters != null) {
            bundle.putString("filters", mBuilder.mFilters.name());
        }
        return bundle;
    }

    public static class Builder {
        private String mTitle;
        private String mMessage;
        private List<String> mRecipients;
        private Filters mFilters;

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public Builder setRecipients(List<String> recipients) {
            mRecipients = recipients;
            return this;
        }

        public Builder setFilters(Filters filters) {
            mFilters = filters;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
