/*
 * Stand-in for the Facebook SDK's GamingImageUploader: "uploads" an image to the player's media
 * library by encoding it as the real one does, and answers the callback with what was uploaded
 * (no server: the response JSON is the caption and the encoded size).
 */
package com.facebook.gamingservices;

import android.content.Context;
import android.graphics.Bitmap;

import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;

public class GamingImageUploader {
    public GamingImageUploader(Context context) {
    }

    public void uploadToMediaLibrary(String caption, Bitmap image, boolean shouldLaunchMediaDialog, GraphRequest.Callback callback) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!image.compress(Bitmap.CompressFormat.PNG, 100, out)) {
            callback.onCompleted(new GraphResponse(null, new FacebookRequestError(-1, "image can't be encoded")));
            return;
        }
        callback.onCompleted(new GraphResponse(uploaded(caption, out.size()), null));
    }

    static JSONObject uploaded(String caption, long size) {
        try {
            return new JSONObject().put("caption", caption).put("size", size);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
