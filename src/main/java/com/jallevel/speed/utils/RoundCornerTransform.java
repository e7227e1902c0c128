/*
 * A Glide bitmap transformation that center-crops an image to the requested size, then redraws it
 * with rounded corners. transform crops first, and roundCorners paints the cropped bitmap through
 * a shader onto a rounded rectangle covering the whole target. That target is an ARGB_8888 bitmap
 * from Glide's pool, or a new bitmap when the pool returns none.
 */
package com.jallevel.speed.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/**
 * glide 加载bitmap 圆角
 */
public class RoundCornerTransform extends BitmapTransformation {

    /**
     * 圆角大小
     */
    private final float radius;

    /**
     * Converts dp to pixels with the system display density: 8 dp at density 3.0 gives a 24 px
     * radius.
     */
    public RoundCornerTransform(Context context , int dp) {
        super();
        // 圆角像素
        radius = Resources.getSystem().getDisplayMetrics().density * dp;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Cropping first makes the source exactly outWidth by outHeight, so the corners fit the
        // final size.
        return roundCorners(pool, TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight));
    }

    private Bitmap roundCorners(BitmapPool pool, Bitmap source) {
        if (source == null) return null;
        // ARGB_8888 keeps an alpha channel for the area outside the rounded corners.
        Bitmap bitmap = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        //BitmapShader.TileMode.CLAMP ：超出原图范围时重复边缘像素.
        BitmapShader shader = new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0, 0, source.getWidth(), source.getHeight());
        // Equal x and y radii give circular corners; the rectangle matches the source size, so the
        // shader maps pixels one to one.
        canvas.drawRoundRect(rectF, radius, radius, paint);

        return bitmap;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
    }

}
