/*
 * Stand-in for the Facebook SDK's SharePhotoContent: the photos to share (bitmaps as extras).
 */
package com.facebook.share.model;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class SharePhotoContent extends ShareContent {
    private final List<SharePhoto> mPhotos;

    private SharePhotoContent(Builder builder) {
        super(builder);
        mPhotos = new ArrayList<>(builder.mPhotos);
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = super.toBundle();
        ArrayList<Bitmap> bitmaps = new ArrayList<>();
        for (SharePhoto photo : mPhotos) {
            bitmaps.add(photo.getBitmap());
        }
        bundle.putParcelableArrayList("photos", bitmaps);
        return bundle;
    }

    /**
     * Offers only addPhoto; the SDK's builder also has addPhotos and setPhotos.
     */
    public static class Builder extends ShareContent.Builder<Builder> {
        private final List<SharePhoto> mPhotos = new ArrayList<>();

        public Builder addPhoto(SharePhoto photo) {
            if (photo != null) {
                mPhotos.add(photo);
            }
            return this;
        }

        @Override
        public SharePhotoContent build() {
            return new SharePhotoContent(this);
        }
    }
}
