/*
 * Stand-in for the Facebook SDK's ShareContent: what every share carries (tagged people, hashtag),
 * as the extras a dialog stand-in starts its screen with.
 */
package com.facebook.share.model;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Carries only tagged people and a hashtag; the SDK's ShareContent also holds a content URL, place
 * id, page id and ref.
 */
public abstract class ShareContent {
    private final List<String> mPeopleIds;
    private final ShareHashtag mShareHashtag;

    protected ShareContent(Builder<?> builder) {
        mPeopleIds = builder.mPeopleIds;
        mShareHashtag = builder.mShareHashtag;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        if (mPeopleIds != null) {
            bundle.putStringArrayList("people_ids", new ArrayList<>(mPeopleIds));
        }
        if (mShareHashtag != null) {
            bundle.putString("hashtag", mShareHashtag.getHashtag());
        }
        return bundle;
    }

    public abstract static class Builder<E extends Builder<E>> {
        private List<String> mPeopleIds;
        private ShareHashtag mShareHashtag;

        @SuppressWarnings("unchecked")
        public E setPeopleIds(List<String> peopleIds) {
            mPeopleIds = peopleIds;
            return (E) this;
        }

        @SuppressWarnings("unchecked")
        public E setShareHashtag(ShareHashtag shareHashtag) {
            mShareHashtag = shareHashtag;
            return (E) this;
        }

        public abstract ShareContent build();
    }
}
