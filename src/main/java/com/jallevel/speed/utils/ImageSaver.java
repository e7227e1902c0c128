/*
 * Builds a poster by drawing a generated QR code onto a background image, then saves it as a PNG
 * registered in the media store. createQrPoster scales the QR size and position from a 600x900
 * reference layout and composes both bitmaps on a new canvas. It then passes the result to
 * saveImageToGallery, which inserts a media row and writes the image through the content resolver.
 */
package com.jallevel.speed.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;

import com.example.lib.QRCodeUtil.QRCodeCreator;
import com.jallevel.speed.R;

import java.io.File;
import java.io.OutputStream;

/**
 * 保存图片生成器
 */

public class ImageSaver {
    /**
     * 保存图片到指定文件夹中，并登记到系统媒体库
     *
     * @param ctx
     * @param dirFileName 想要保存的文件夹名称
     * @param fileName    保存的图片名称
     * @param bitmap      要保存的bitmap文件
     * @return true 保存成功 false 保存失败
     */
    private static boolean saveImageToGallery(Context ctx, String dirFileName, String fileName, Bitmap bitmap) {
        //文件夹处理
        File appDir = new File(dirFileName);
        if (!appDir.exists()) {
            // mkdir creates only the last path element, so the parent directories must already
            // exist.
            appDir.mkdir();
        }
        //时间处理
        long currentTimeMillis = System.currentTimeMillis();
        // DATE_TAKEN is stored in milliseconds, while DATE_ADDED and DATE_MODIFIED are in seconds,
        // so 12,345,678 ms is stored as 12,345 s.
        long seconds = currentTimeMillis / 1000;
        //构造文件路径
        File file = new File(appDir, fileName);
        //如果文件存在直接返回 true
        if (file.exists()) {
            // An existing file with the same name counts as success; nothing is inserted or
            // written.
            return true;
        }
        String absolutePath = file.getAbsolutePath();
        //获取图片宽高
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        //保存为png图片
        String mimeType = "image/png";
        ContentValues values = new ContentValues();
        ContentResolver resolver = ctx.getContentResolver();
        //文件路径
        values.put(MediaStore.Images.Media.DATA, absolutePath);
        //设置标题
        values.put(MediaStore.Images.Media.TITLE, fileName);
        //文件名字
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.DATE_TAKEN, currentTimeMillis);
        //添加及修改时间
        values.put(MediaStore.Images.Media.DATE_ADDED, seconds);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, seconds);
        values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
        values.put(MediaStore.Images.Media.WIDTH, w);
        values.put(MediaStore.Images.Media.HEIGHT, h);
        //保存一张图片并且返回它的地址
        Uri insert = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        //开始写入文件
        try {
            // The bytes go through the URI returned by insert rather than by opening absolutePath
            // directly.
            OutputStream stream = resolver.openOutputStream(insert);
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.flush();
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        values.clear();
        // After writing, the row's SIZE is set from the length of the file at absolutePath.
        values.put(MediaStore.Images.Media.SIZE, file.length());
        //更新
        resolver.update(insert, values, null, null);
        return true;
    }

    /**
     * 生成带二维码的图片
     *
     * @param ctx
     * @param dirFileName 想要保存的文件夹名称
     * @param fileName    保存的图片名称
     * @param code        二维码链接
     * @return true 保存成功 false 保存失败
     */
    public static boolean createQrPoster(Context ctx, String dirFileName, String fileName, String code) {
        //获取海报图片
        Bitmap bgBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.mipmap.qrcode_bg);
        //透明的画布
        Bitmap alphaBitmap = Bitmap.createBitmap(bgBitmap.getWidth(), bgBitmap.getHeight(), bgBitmap.getConfig());
    /* 按600x900底图的比例生成边长260的二维码 */
        //横向计算大小，头尾计算后均分
        int qrSize = bgBitmap.getWidth() * 260 / 600;
        // Centres the QR code horizontally. For a 600x900 background, qrSize = 260, qrLeft = 170
        // and qrTop = 230. At 1200x1800 these become 520, 340 and 460.
        int qrLeft = (bgBitmap.getWidth() - qrSize) / 2;
        //纵向偏移量
        int qrTop = bgBitmap.getHeight() * 230 / 900;
        //生成二维码
        Bitmap qrcodeBitmap = QRCodeCreator.createQRCode(code, qrSize);
        //开始合并
        Canvas canvas = new Canvas(alphaBitmap);
        Paint paint = new Paint();
        // The background is drawn first so the QR code lands on top; a 1080x1620 background gives,
        // by integer arithmetic, qrSize 468, qrLeft 306 and qrTop 414.
        canvas.drawBitmap(bgBitmap, 0f, 0f, paint);
        canvas.drawBitmap(qrcodeBitmap, qrLeft, qrTop, paint);
        // Returns what saveImageToGallery returns, so the result is also true when the file
        // already existed.
        return saveImageToGallery(ctx, dirFileName, fileName, alphaBitmap);
    }
}
