/*
 * Builds and fires an intent for posting a tweet. The Builder collects type, text, link and image,
 * and show picks between an ACTION_SEND intent aimed at the Twitter package and an ACTION_VIEW of
 * the web share URL, then starts it from the given context.
 */
package com.fenvitix.friend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fenvitix.api.tool.INTLTools;
import com.fenvitix.foundation.INTLLog;

import java.net.URL;

/**
 * Opens the tweet share screen: the Twitter app when it is installed, else its web share page.
 */
public class TweetComposer {
    private static final String TWITTER_PACKAGE = "com.twitter.android";
    private static final String WEB_INTENT = "https://twitter.com/intent/tweet";

    public static class Builder {
        private final Context mContext;
        /**
         * Defaults to 0, so without a call to type() the app is preferred when it is installed.
         */
        private int mType;
        private String mText;
        private URL mUrl;
        private Uri mImage;

        public Builder(Context context) {
            mContext = context;
        }

        /** 0: the app when installed, else the web page; any other type: the web page. */
        public Builder type(int type) {
            mType = type;
            return this;
        }

        public Builder text(String text) {
            mText = text;
            return this;
        }

        public Builder url(URL url) {
            mUrl = url;
            return this;
        }

        /** Only the app takes an image; the web page shares text and link. */
        public Builder image(Uri image) {
            mImage = image;
            return this;
        }

        public void show() {
            Intent intent = mType == 0 && INTLTools.isAppInstalled(mContext, TWITTER_PACKAGE) ? appIntent() : webIntent();
            // Starting an activity from a context that is not an Activity, such as the application
            // context, requires FLAG_ACTIVITY_NEW_TASK.
            if (!(mContext instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            INTLLog.i("TweetComposer show : " + intent);
            mContext.startActivity(intent);
        }

        private Intent appIntent() {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setPackage(TWITTER_PACKAGE);
            StringBuilder text = new StringBuilder(mText == null ? "" : mText);
            if (mUrl != null) {
                // The app intent has a single EXTRA_TEXT, so the link joins the text after one
                // space, or stands alone when there is no text.
                text.append(text.length() > 0 ? " " : "").append(mUrl);
            }
            intent.putExtra(Intent.EXTRA_TEXT, text.toString());
            if (mImage != null) {
                intent.putExtra(Intent.EXTRA_STREAM, mImage);
                intent.setType("image/jpeg");
                // Lets the Twitter app read the image's content URI without holding its own
                // permission to it.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                intent.setType("text/plain");
            }
            return intent;
        }

        private Intent webIntent() {
            Uri.Builder uri = Uri.parse(WEB_INTENT).buildUpon();
            // appendQueryParameter encodes the values; text is always sent, empty when none was
            // set, while url is added only when one is present.
            uri.appendQueryParameter("text", mText == null ? "" : mText);
            if (mUrl != null) {
                uri.appendQueryParameter("url", mUrl.toString());
            }
            return new Intent(Intent.ACTION_VIEW, uri.build());
        }
    }
}
