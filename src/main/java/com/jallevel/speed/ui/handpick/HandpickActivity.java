/*
 * Paged list of recommended apps with a download button on each row. The list first shows the
 * cached copy, then loadAppList fetches pages of 10, computing the page number from how many items
 * are already held. A download tap opens a confirmation dialog on mobile data, starts at once on
 * other networks, or shows an error when offline. startDownload rejects a download already in
 * progress, an empty URL or a name that leaves the APK folder. A file already present is installed
 * when it is an .apk. Otherwise it is fetched into a timestamped .data file, renamed to its real
 * name on completion and installed if it is an .apk.
 */
package com.jallevel.speed.ui.handpick;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jallevel.speed.GzApplication;
import com.jallevel.speed.R;
import com.jallevel.speed.base.TitleBarActivity;
import com.jallevel.speed.data.user.GetSetectAppResp;
import com.jallevel.speed.data.user.model.SelectAppInfo;
import com.jallevel.speed.network.ApiUrls;
import com.jallevel.speed.network.JsonParams;
import com.jallevel.speed.network.LoginRequestListener;
import com.jallevel.speed.network.OkHttpUtils;
import com.jallevel.speed.utils.AppConfig;
import com.jallevel.speed.utils.AppPrefs;
import com.jallevel.speed.utils.Downloader;
import com.jallevel.speed.utils.FileUtils;
import com.jallevel.speed.utils.LogUtils;
import com.jallevel.speed.utils.NetUtils;
import com.jallevel.speed.utils.ResUtils;
import com.jallevel.speed.utils.ToastUtils;
import com.jallevel.speed.view.DividerItemDecoration;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class HandpickActivity extends TitleBarActivity {
    RecyclerView appRecyclerView;
    AppListsAdapter appListsAdapter;
    List<SelectAppInfo> appList;
    /**
     * Static, so the flag is shared by every instance of this activity: a download still running
     * after the screen closes blocks new ones until its callback clears the flag.
     */
    private static boolean isDownloading = false;
    // 是否正在加载数据
    private boolean isLoading = false;
    // 是否显示下载提示
    private boolean showProgress = true;

    /**
     * The positive button re-checks the network and leaves the dialog open if it has dropped, so
     * the user can retry or cancel.
     */
    private void showDownloadDialog(final String downloadPath) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.is_use_4g);
        builder.setMessage(ResUtils.getStringById(R.string.download_will_used_4g));
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setPositiveButton(R.string.goto_download, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!NetUtils.isNetworkAvailable()) { // 无网络
                    ToastUtils.showToast(R.string.no_netWork);
                } else { // 有网络
                    dialog.dismiss();
                    startDownload(downloadPath);
                }
            }
        });
        builder.create().show();
    }

    /**
     * Canonical paths resolve ".." and links before comparing. The trailing separator stops a
     * sibling folder with the same prefix from passing: with base /d/apk, /d/apk2/x is rejected
     * and /d/apk/x accepted. Any IOException counts as outside.
     */
    private static boolean isInsideDownloadDir(String path) {
        try {
            String base = new File(AppConfig.APK_DIR).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private void startDownload(final String downloadUrl) {
        // 正在下载中
        if (isDownloading) {
            ToastUtils.showToast("正在下载中");
            return;
        }

        // 下载地址为空
        if (TextUtils.isEmpty(downloadUrl)) {
            ToastUtils.showToast("找不到下载地址");
            return;
        }

        // The name taken from the URL is the final file name. If it is empty, or resolves outside
        // the APK folder, the tap is treated like a missing URL.
        String fileName = Downloader.getFileName(downloadUrl);
        if (TextUtils.isEmpty(fileName) || !isInsideDownloadDir(AppConfig.APK_DIR + fileName)) {
            ToastUtils.showToast("找不到下载地址");
            return;
        }
        // 若文件已经下载
        if (FileUtils.fileExists(AppConfig.APK_DIR + fileName)) {
            // An existing file is only installed when an installer is present and the name ends in
            // .apk; any other file just shows a toast.
            if (GzApplication.getInstance().getApkInstaller() != null && fileName.endsWith(".apk")) { // 安装
                GzApplication.getInstance().getApkInstaller().installApk(AppConfig.APK_DIR + fileName);
            } else {
                ToastUtils.showToast("文件已下载");
            }
            return;
        }

        ToastUtils.showToast("开始下载");
        // Set before the download starts and cleared in both onFailure and onComplete.
        isDownloading = true;
        // The temporary name comes from the current time in milliseconds, and its .data extension
        // is what the cleanup calls match.
        final String downloadFileName = System.currentTimeMillis() + ".data";
        FileUtils.deleteFilesWithExt(AppConfig.APK_DIR, ".data"); // 先删除下载不完整的文件
        Downloader.getInstance().download(downloadUrl, AppConfig.APK_DIR, downloadFileName, new Downloader.DownloadCallback() {
            // Starts at 0, so the first progress event always shows a toast; after that, toasts
            // are at most one per second. Example: events at t, t+500 ms and t+1200 ms produce
            // toasts at t and at t+1200 ms.
            private long lastProgressTime;

            @Override
            public void onFailure() {
                ToastUtils.showToast(R.string.download_fail);
                isDownloading = false;
            }

            @Override
            public void onProgress(int progress) {
                if (showProgress && (System.currentTimeMillis() - lastProgressTime) > 1000) {
                    lastProgressTime = System.currentTimeMillis();
                    ToastUtils.showToast(ResUtils.getStringById(R.string.download_progress) + progress + "%");
                }
            }

            @Override
            public void onComplete(File jobFile) {
                // The final path is rebuilt from the URL, giving the same name that startDownload
                // checked before downloading.
                String fileSavePath = AppConfig.APK_DIR + Downloader.getFileName(downloadUrl);
                boolean isRenameSuccess = false;
                // The rename is only tried when the temporary file exists; otherwise
                // isRenameSuccess stays false and the cleanup branch runs.
                if (FileUtils.fileExists(AppConfig.APK_DIR + downloadFileName)) {
                    isRenameSuccess = jobFile.renameTo(new File(fileSavePath));
                }

                if (isRenameSuccess) {
                    // 安装
                    if (GzApplication.getInstance().getApkInstaller() != null && fileSavePath.endsWith(".apk")) {
                        GzApplication.getInstance().getApkInstaller().installApk(fileSavePath);
                    }
                } else {
                    // When the rename fails, all .data files are deleted, so no partial download
                    // is left behind for the next attempt.
                    FileUtils.deleteFilesWithExt(AppConfig.APK_DIR, ".data");
                }
                isDownloading = false;
            }
        });
    }

    private void loadAppList() {
        if (isLoading)
            return;

        // The page number is the item count divided by 10 using integer division: 20 items ask for
        // page 2, and so do 25 items. A null list asks for page 0.
        final int currentPage = appList == null ? 0 : appList.size()/10;

        OkHttpUtils.post(ApiUrls.buildUrl(ApiUrls.speedBaseUrl, "/getApp/list"),
                JsonParams.pageRequest(currentPage),
                new LoginRequestListener<GetSetectAppResp>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        // isLoading is set when the request starts and cleared in onFinish, so
                        // load-more events that come in between are ignored.
                        isLoading = true;
                    }

                    @Override
                    public void onSuccess(GetSetectAppResp resp) {
                        super.onSuccess(resp);
                        if (resp.getResult() == 0) {
                            // Page 0, or a null list, replaces the contents, which drops the
                            // cached list shown at startup; later pages are appended.
                            if (currentPage == 0 || appList == null) {
                                appList = resp.getGameList();
                            } else {
                                if (resp.getGameList() != null) {
                                    appList.addAll(resp.getGameList());
                                }
                            }
                            appListsAdapter.setNewData(appList);
                            // A page with fewer than 10 items, or none, is the last one, so the
                            // adapter stops asking for more.
                            if (resp.getGameList() == null || resp.getGameList().size() < 10) { // 最后一页
                                appListsAdapter.loadMoreEnd();
                            }
                            appListsAdapter.disableLoadMoreIfNotFullPage();
                            // The merged list is cached so the next visit can show it before the
                            // network answers.
                            AppPrefs.saveHandpickList(appList);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        if (currentPage != 0) { // 加载更多时才结束加载更多状态
                            appListsAdapter.loadMoreComplete();
                        }
                        // Cleared in onFinish rather than in onSuccess, so a response with a
                        // non-zero result still allows the next load.
                        isLoading = false;
                    }
                });
    }

    @Override
    public void initParams() {
        super.initParams();
        appRecyclerView = findViewById(R.id.rv_handpick);
        appRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        appRecyclerView.addItemDecoration(new DividerItemDecoration(
                1, 2, ResUtils.getDimenPixelSize(R.dimen.height_63dp),
                0, ResUtils.getColorById(R.color.window_background_white),true,true));
    }

    @Override
    public void initView() {
        super.initView();
        getTitleBar().setTitle(ResUtils.getStringById(R.string.handpick_app));
        getTitleBar().setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // the saved list is only shown; appList stays null until page 0 replaces it
        appListsAdapter = new AppListsAdapter(R.layout.item_handpick,AppPrefs.getHandpickList());
        appRecyclerView.setAdapter(appListsAdapter);
        // The empty layout shows while the adapter has no items, such as on a first visit with no
        // cache and no answer yet.
        appListsAdapter.setEmptyView(R.layout.layout_empty_advance, getRootView());

        // Runs after the adapter is set, because the callback writes to appListsAdapter.
        loadAppList();
    }

    @Override
    public void initData() {
        super.initData();

        // Each load-more request calls loadAppList, which takes the next page number from the size
        // of appList.
        appListsAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadAppList();
            }
        }, appRecyclerView);
        // Stops load-more from firing when the first items do not fill the screen.
        appListsAdapter.disableLoadMoreIfNotFullPage();

        appListsAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                LogUtils.debug("debug","onItemClick position = "+position);
            }
        });

        appListsAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                MobclickAgent.onEvent(view.getContext(), "dl_app");
                // The URL is read from the adapter's data at the tapped position, and an empty URL
                // is rejected later in startDownload.
                String downloadPath = ((SelectAppInfo)adapter.getData().get(position)).getAndroidUrl();
                // Mobile data is checked first, so a mobile connection always gets the
                // confirmation dialog before anything is downloaded.
                if (NetUtils.isMobileConnected()) { // 移动网络
                    showDownloadDialog(downloadPath);
                } else if (NetUtils.isNetworkAvailable()) { // 有网络
                    startDownload(downloadPath);
                } else { // 无网络
                    ToastUtils.showToast(R.string.can_not_connect_service);
                }
            }
        });
    }

    @Override
    public String getPageName() {
        return "HandpickActivity";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_handpick);
    }
}
