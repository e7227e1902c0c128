/*
 * Shows the version name and notes passed to setVersionResp; on the confirm tap it runs
 * download(), which disables the button and starts a Downloader job. The Downloader's callbacks
 * post their view changes through the handler. As a result, the progress text, the failure reset
 * and the final dismiss-and-install all happen on the main thread. setVersionResp must be called
 * before the confirm tap, because download reads the URL from the stored response.
 */
package com.jallevel.speed.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.jallevel.speed.GzApplication;
import com.jallevel.speed.R;
import com.jallevel.speed.data.user.GetVersionResp;
import com.jallevel.speed.utils.AppConfig;
import com.jallevel.speed.utils.Downloader;
import com.jallevel.speed.utils.ToastUtils;

import java.io.File;

/**
 * Offers a new version. "Update" downloads the release into AppConfig.APK_DIR, showing the progress
 * on the button, then hands the apk to the current activity's installer.
 */
public class UpdateDialog extends Dialog {

    private final TextView titleView;
    private final TextView contentView;
    private final TextView confirmView;
    // Created on the main thread; the Downloader calls back on an OkHttp thread.
    private final Handler handler = new Handler();
    private GetVersionResp versionResp;
    /**
     * Holds the last percentage posted and starts at -1, so even a first report of 0 is shown; it
     * is read and written in onProgress, on the callback thread.
     */
    private int shownProgress = -1;

    public UpdateDialog(Context context) {
        super(context, R.style.DlgTheme);
        setContentView(R.layout.dlg_common);
        titleView = findViewById(R.id.dlg_title);
        contentView = findViewById(R.id.dlg_content);
        TextView cancel = findViewById(R.id.dlg_cancel);
        cancel.setText(R.string.next_say);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirmView = findViewById(R.id.dlg_confirm);
        confirmView.setText("立即更新");
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                download();
            }
        });
    }

    public void setVersionResp(GetVersionResp versionResp) {
        this.versionResp = versionResp;
        titleView.setText("发现新版本 " + versionResp.getVersionName());
        contentView.setText(versionResp.getContent());
    }

    private void download() {
        // Disabling the button keeps a second tap from starting another download of the same file
        // while this one runs.
        confirmView.setEnabled(false);
        confirmView.setText("正在下载…");
        String url = versionResp.getUrl();
        Downloader.getInstance().download(url, AppConfig.APK_DIR, Downloader.getFileName(url), new Downloader.DownloadCallback() {
            @Override
            public void onFailure() {
                ToastUtils.showToast(R.string.download_fail);
                // Only the view reset is posted. Restoring the enabled state and the original text
                // lets the user start the download again.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        confirmView.setEnabled(true);
                        confirmView.setText("立即更新");
                    }
                });
            }

            @Override
            public void onProgress(final int progress) {
                // Skips the post when the percentage is unchanged, so a download that reports 42
                // many times in a row queues one text update instead of one per report.
                if (progress == shownProgress) {
                    return;
                }
                shownProgress = progress;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        confirmView.setText("正在下载 " + progress + "%");
                    }
                });
            }

            @Override
            public void onComplete(final File file) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is dismissed before the apk is handed over. With no installer
                        // registered, the dialog still closes and the downloaded file is left in
                        // APK_DIR.
                        dismiss();
                        if (GzApplication.getInstance().getApkInstaller() != null) {
                            GzApplication.getInstance().getApkInstaller().installApk(file.getAbsolutePath());
                        }
                    }
                });
            }
        });
    }
}
