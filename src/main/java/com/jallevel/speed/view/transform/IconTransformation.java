package com.jallevel.speed.view.transform;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/**
 * Glide transformation for game icons: crops the icon to a circle of the target size, so it fills
 * the round icon view of the disc.
 */
public class IconTransformation extends BitmapTransformation {

    private static final String ID = "com.jallevel.speed.view.transform.IconTransformation";

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight);
    }

    /**
     * Every instance transforms the same way, so any two are equal. equals, hashCode and the disk
     * key must agree for Glide to reuse cached results.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof IconTransformation;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Changing ID makes icons cached under the old key unreachable.
        messageDigest.update(ID.getBytes(CHARSET));
    }
}
