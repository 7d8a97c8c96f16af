/*
 * Shares text, a link and an optional image to Twitter through a tweet composer; sendMessage and
 * queryFriends only report a fixed unsupported result. share accepts three request types and picks
 * an image source in this order: no image path, Twitter app missing, a readable local file, then
 * an asynchronous bitmap query whose callbacks finish the work. Every path that reaches
 * composeTwitter ends there. composeTwitter shows the composer when anything is left to share and
 * reports the outcome through IT.onPluginRetCallback with the request's sequence ID. getFileUri
 * turns a queried bitmap into a content Uri under this class's FileProvider authority.
 */
package com.fenvitix.friend;

import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.friend.INTLFriendReqInfo;
import com.fenvitix.common.TwitterUtil;
import com.fenvitix.core.INTLInnerCallback;
import com.fenvitix.core.friend.FriendInterface;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

import java.io.File;
import java.net.URL;
import java.util.HashMap;

public class TwitterFriend implements FriendInterface {

    private final String TWITTER_PACKAGE = "com.twitter.android";

    private final String TWITTER_SHARE_DIRECTORY = "twitter_share";
    private final String TWITTER_SHARE_FILE = "image";
    private final int IMAGE_COMPRESSION_QUALITY = 100;
    /**
     * Evaluated when the object is built, so INTLSDK.getActivityCur() must return an activity at
     * construction time; the authority is the app's package name followed by ".twitter.provider"
     * and must match a FileProvider declared for the app.
     */
    private final String TWITTER_PROVIDER_AUTH = INTLSDK.getActivityCur().getPackageName() + ".twitter.provider";

    public TwitterFriend(final String seqID) {
        INTLLog.i("[" + seqID + "]" + " TwitterFriend init");
        TwitterUtil.initialize(seqID);
    }


    @Override
    public void share(final INTLBaseParams baseParams, final INTLFriendReqInfo reqInfo) {
        final String seqID = baseParams.seq_id_;
        INTLLog.i("[" + seqID + "] with args reqInfo : " + reqInfo.toString());
        // Types 10000, 10001 and 10002 share one path; any other type falls to the default branch
        // and is answered with a fixed error result.
        switch (reqInfo.type_) {
            case 10000:
            case 10001:
            case 10002: {
                final String text = reqInfo.description_;
                final String imagePath = reqInfo.image_path_;
                final String url = reqInfo.link_;

                // Without an image path only text and link are used, so an empty description and
                // link make composeTwitter report that nothing could be shared.
                if(EmptyUtils.isEmpty(imagePath)) {
                    composeTwitter(text, url, null, seqID);
                    return;
                }

                // Images are attached only when the Twitter app is installed; without it, text and
                // link are still composed, and if both are empty the request ends with result 15
                // instead.
                if (!IT.isAppInstalledNative(TWITTER_PACKAGE)) {
                    INTLLog.w("twitter app not installed, cannot share image");
                    if(EmptyUtils.isEmpty(text) && EmptyUtils.isEmpty(url)) {
                        IT.onPluginRetCallback(201, new INTLResult(201, 15), seqID);
                    } else {
                        composeTwitter(text, url, null,seqID);
                    }
                    return;
                }

                File imgFile = new File(imagePath);
                try {
                    // A path naming an existing regular file is attached directly as a file Uri; a
                    // missing file, or an exception from the check, falls through to the bitmap
                    // query below.
                    if(imgFile.isFile()) {
                        composeTwitter(text, url, Uri.fromFile(imgFile), seqID);
                        return;
                    }
                } catch (Exception e) {
                    INTLLog.e("check image exception, msg = " + e.getMessage());
                }

                // The bitmap is loaded asynchronously; onNotify receives a map keyed by path and
                // onResult covers the other outcome, and both end in composeTwitter so each
                // callback yields one result.
                IT.queryBitmap(new INTLInnerCallback<HashMap<String, Bitmap>>() {
                    @Override
                    public void onNotify(HashMap<String, Bitmap> result) {
                        Uri imgUri = null;
                        if(EmptyUtils.isEmpty(result)) {
                            INTLLog.w("[" + seqID + "] query bitmap onNotify has empty result");
                        } else {
                            // The bitmap is looked up by the same path that was queried; a missing
                            // entry gives null, getFileUri then returns null, and the tweet is
                            // composed without an image.
                            Bitmap bitmap = result.get(imagePath);
                            imgUri = getFileUri(bitmap, seqID);
                            if(imgUri == null) {
                                INTLLog.w("[" + seqID + "] fail to create image Uri");
                            }
                        }
                        composeTwitter(text, url, imgUri, seqID);
                    }
                    @Override
                    public void onResult(INTLResult intlResult) {
                        INTLLog.i("[ " + seqID + " ] queryBitmap onResult: " + intlResult.toString());
                        composeTwitter(text, url, null, seqID);
                    }
                }, imagePath);

                // Nothing is reported here; the result is sent later from the query callbacks.
                break;
            }
            default:
                INTLLog.e("[" + baseParams.seq_id_ + "]" + ", no support for system share type : " + reqInfo.type_);
                IT.onPluginRetCallback(201, new INTLResult(201, 7), baseParams.seq_id_);
                break;
        }
    }

    @Override
    public void sendMessage(INTLBaseParams baseParams, INTLFriendReqInfo reqInfo) {
        INTLLog.e("[" + baseParams.seq_id_ + "]" + ", no support for twitter sendMessage");
        IT.onPluginRetCallback(201, new INTLResult(baseParams.method_id_, 7), baseParams.seq_id_);
    }



    @Override
    public void queryFriends(INTLBaseParams baseParams, int page, int count, boolean isInGame) {
        INTLLog.e("[" + baseParams.seq_id_ + "]" + ", no support for twitter queryFriends");
        IT.onPluginRetCallback(201, new INTLResult(baseParams.method_id_, 7), baseParams.seq_id_);
    }



    @Override
    public boolean needChannelUid(INTLBaseParams baseParams, INTLFriendReqInfo reqInfo) {
        return false;
    }

    @Override
    public boolean isBackendSupported(INTLBaseParams baseParams, int type) {
        return false;
    }

    /**
     * Returns null for a null or recycled bitmap; otherwise saves it under the fixed directory and
     * file names at quality 100 and wraps the saved file in a content Uri for the provider
     * authority.
     */
    private Uri getFileUri(final Bitmap bitmap, final String seqID) {
        if (bitmap == null || bitmap.isRecycled()) {
            INTLLog.w("[" + seqID + "] saveBitmapToFile invalid bitmap");
            return null;
        }

        File file = IT.saveBitmapToLocal(INTLSDK.getActivityCur(), bitmap, TWITTER_SHARE_DIRECTORY, TWITTER_SHARE_FILE, IMAGE_COMPRESSION_QUALITY);
        INTLLog.i("[ " + seqID + " ] providerAuth path : " + TWITTER_PROVIDER_AUTH);
        return FileProvider.getUriForFile(INTLSDK.getActivityCur(), TWITTER_PROVIDER_AUTH, file);
    }

    private void composeTwitter(final String text, final String link, final Uri image, final String seqID) {
        TweetComposer.Builder builder = new TweetComposer.Builder(INTLSDK.getActivityCur());
        builder.type(0);
        // Set when at least one of text, a parsable link or an image is added; it decides between
        // showing the composer and reporting result 11.
        boolean share = false;
        if (!EmptyUtils.isEmpty(text)) {
            builder.text(text);
            share = true;
        }

        if (!EmptyUtils.isEmpty(link)) {
            try {
                builder.url(new URL(link));
                share = true;
            } catch (Exception e) {
                INTLLog.e("link to url error, msg = " + e.getMessage());
            }
        }

        if (image != null) {
            builder.image(image);
            share = true;
        }

        if (share) {
            builder.show();
            // Result 0 is sent right after the composer is shown, so it reflects that the composer
            // opened, not that a tweet was posted.
            IT.onPluginRetCallback(201, new INTLResult(201, 0), seqID);
        } else {
            INTLLog.e("[" + seqID + "] : " + "no data to share");
            IT.onPluginRetCallback(201, new INTLResult(201, 11), seqID);
        }
    }
}
