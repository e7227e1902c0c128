/*
 * Downloads a URL to a file on a background thread through one shared OkHttp client, reporting
 * progress, completion or failure through DownloadCallback. getInstance lazily creates the single
 * instance. download checks the URL and enqueues the request, and when the response arrives it
 * creates the target directory and copies the body in 2 KB chunks.
 */
package com.jallevel.speed.utils;

import android.webkit.URLUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * okhttp封装的下载
 */

public class Downloader {
    private static Downloader instance;
    private final OkHttpClient client = new OkHttpClient();

    private Downloader() {

    }

    public static Downloader getInstance() {
        if (instance == null) {
            instance = new Downloader();
        }
        return instance;
    }

    /**
     * 通过url获取文件名，带后缀
     * @param fileUrl
     * @return
     */
    public static String getFileName(String fileUrl) {
        // Keeps everything after the last '/', so "a/b/app.apk" gives "app.apk", a string without
        // a slash is returned whole, and a query string stays attached.
        return fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
    }

    /**
     * 确保目标文件存在，即其上层目录都存在。如果不存在则创建
     * @param dirPath
     * @return 返回文件绝对路径
     * @throws IOException
     */
    private String ensureDirectory(String dirPath) throws IOException {
        File filePath = new File(dirPath);
        // mkdirs returns false when the directory already exists; createNewFile then finds the
        // path present and does nothing.
        if (!filePath.mkdirs()) {
            filePath.createNewFile();
        }
        return filePath.getAbsolutePath();
    }

    /**
     * 下载文件
     * @param fileUrl 下载文件的路径
     * @param dirPath 存储路径
     * @param fileName 文件名
     * @param callback 下载结果回调
     */
    public void download(String fileUrl, final String dirPath, final String fileName, final DownloadCallback callback) {
        // An invalid URL returns without calling any callback method.
        if (!URLUtil.isValidUrl(fileUrl)) {
            return;
        }
        Request request = new Request.Builder().url(fileUrl).build();
        // enqueue runs asynchronously, so the callbacks run on OkHttp's worker thread, not the
        // caller's.
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                try {
                    is = response.body().byteStream();
                    // A non-2xx status becomes an IOException so the catch below reports it
                    // through onFailure.
                    if (!response.isSuccessful()) { // 服务器返回错误
                        throw new IOException("HTTP " + response.code());
                    }
                    String path = ensureDirectory(dirPath);
                    long total = response.body().contentLength();
                    File file = new File(path, fileName);
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // Example: with total 4096 and 2048 bytes received, 2048 / 4096 * 100
                        // gives 50; contentLength is -1 when the size is unknown, hence the guard
                        // below.
                        int progress = (int) (sum * 1.0f / total * 100);
                        // 下载中 (no percentage without a content length)
                        if (total > 0) callback.onProgress(progress);
                    }
                    // Flushed before onComplete so the file content is written out when the
                    // callback receives it.
                    fos.flush();
                    // 下载完成
                    callback.onComplete(file);
                } catch (Exception e) {
                    callback.onFailure();
                } finally {
                    try {
                        if (is != null) is.close();
                    } catch (IOException e) {
                    }
                    try {
                        if (fos != null) fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        });
    }

    /**
     * onProgress values are percentages from 0 to 100 and arrive only when the server reports a
     * length.
     */
    public interface DownloadCallback {
        void onFailure();
        void onProgress(int progress);
        void onComplete(File file);
    }
}
