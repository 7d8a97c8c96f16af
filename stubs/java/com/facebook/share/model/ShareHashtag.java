/*
 * Stand-in for the Facebook SDK's ShareHashtag.
 */
package com.facebook.share.model;

public class ShareHashtag {
    private final String mHashtag;

    private ShareHashtag(String hashtag) {
        mHashtag = hashtag;
    }

    public String getHashtag() {
        return mHashtag;
    }

    public static class Builder {
        private String mHashtag;

        public Builder setHashtag(String hashtag) {
            mHashtag = hashtag;
            return this;
        }

        public ShareHashtag build() {
            return new ShareHashtag(mHashtag);
        }
    }
}
