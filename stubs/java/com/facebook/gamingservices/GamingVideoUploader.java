/*
 * Stand-in for the Facebook SDK's GamingVideoUploader: "uploads" a local video to the player's
 * media library by reading it in chunks (progress per chunk), then answers with what was uploaded
 * (no server: the response JSON is the caption and the size). A missing file throws, as the
 * real one does.
 */
package com.facebook.gamingservices;

import android.content.Context;
import android.net.Uri;

import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class GamingVideoUploader {
    public GamingVideoUploader(Context context) {
    }

    public void uploadToMediaLibrary(String caption, Uri videoUri, boolean shouldLaunchMediaDialog, GraphRequest.OnProgressCallback callback) throws FileNotFoundException {
        File file = new File(videoUri.getPath());
        long total = file.length();
        long sent = 0;
        try (InputStream in = new FileInputStream(file)) {
            byte[] chunk = new byte[64 * 1024];
            for (int n; (n = in.read(chunk)) > 0; ) {
                sent += n;
                callback.onProgress(sent, total);
            }
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            callback.onCompleted(new GraphResponse(null, new FacebookRequestError(-1, e.getMessage())));
            return;
        }
        callback.onCompleted(new GraphResponse(GamingImageUploader.uploaded(caption, sent), null));
    }
}
