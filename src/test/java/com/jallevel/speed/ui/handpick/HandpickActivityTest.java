/*
 * Robolectric tests drive the handpick page the way a user reaches it: MainActivity opens on tab
 * index 1, its handpick entry is clicked, and HandpickActivity is built from the intent that click
 * started. Before each test, the server is started through AppHarness and every .apk file is
 * deleted from AppConfig.APK_DIR. The helpers scroll the list, read a row's name, click a row's
 * download button and set the active network type. The tests check the item count after each
 * load-more, the toasts, the files in the APK folder and the install intent built through the
 * FileProvider. The `list` field is filled by open() and read by the row helpers, so open() must
 * run first.
 */
package com.jallevel.speed.ui.handpick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.jallevel.speed.AppHarness;
import com.jallevel.speed.R;
import com.jallevel.speed.ui.MainActivity;
import com.jallevel.speed.utils.AppConfig;
import com.jallevel.speed.utils.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HandpickActivityTest {

    /**
     * Set only in open(). scrollToEnd, name and download all read it.
     */
    private RecyclerView list;

    @Before
    public void startServer() {
        AppHarness.server();
        // The folder is emptied so that every download test starts with nothing downloaded.
        // Otherwise a first tap would take the path where an existing file installs at once.
        FileUtils.deleteFilesWithExt(AppConfig.APK_DIR, ".apk");
        // the app's folders were fixed by the first test: the file provider must see that storage
        ShadowEnvironment.setExternalStorageDirectory(new File(AppConfig.APK_DIR).getParentFile().getParentFile().toPath());
    }

    /** The user tab's handpick entry, as a user taps it; the page is built from the intent it sends. */
    private ActivityController<HandpickActivity> fromUserTab() {
        // Tab index 1 is the user tab, which holds tv_handpick. settle() lets the main activity's
        // startup requests finish before the click.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("TAB_INDEX", 1)).setup().get();
        AppHarness.settle();
        main.findViewById(R.id.tv_handpick).performClick();
        // The controller is returned without any lifecycle step. The reopening check calls only
        // create(), so it can read the saved list before any request settles.
        return Robolectric.buildActivity(HandpickActivity.class, shadowOf(main).getNextStartedActivity());
    }

    /**
     * setup() runs create through resume. The first settle() lets the page-0 request answer.
     */
    private HandpickActivity open() {
        HandpickActivity page = fromUserTab().setup().get();
        list = page.findViewById(R.id.rv_handpick);
        AppHarness.settle();
        AppHarness.advance(100); // load-more is checked 50 ms after the rows are shown
        return page;
    }

    private void scrollToEnd() {
        // 100000 pixels is far past 10 to 25 rows, so the last row comes into view and load-more
        // is checked. settle() lets the next page's request answer.
        list.scrollBy(0, 100000);
        AppHarness.settle();
        AppHarness.advance(100);
    }

    private String name(int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so the row
        // is scrolled to first and the looper is advanced before the lookup.
        list.scrollToPosition(position);
        AppHarness.advance(100);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_handpick_name)).getText().toString();
    }

    private void download(int position) {
        list.scrollToPosition(position);
        AppHarness.advance(100);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_download_game).performClick();
        AppHarness.settle();
    }

    /**
     * Only the shadow's active network is changed and no broadcast is sent. Code sees the new type
     * only where it reads the active network, as at a download click.
     */
    private static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The package installer the app opened for path, or fails. */
    private static void assertInstalls(String fileName) {
        // getNextStartedActivity removes the intent it returns, so each call checks the next
        // activity started. It returns null when none is left.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Comparing the whole content URI proves the installer points at the file inside APK_DIR,
        // not just at a matching name.
        assertEquals(FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "com.jallevel.speed.fileprovider", new File(AppConfig.APK_DIR + fileName)), install.getData());
    }

    private static String[] apkDir() {
        // File.list gives null when the folder does not exist, so null becomes an empty array.
        // Sorting makes the Arrays.toString text independent of listing order.
        String[] files = new File(AppConfig.APK_DIR).list();
        files = files == null ? new String[0] : files;
        Arrays.sort(files);
        return files;
    }

    @Test
    public void listShowsPageZeroThenLoadsPagesAtTheEndUntilTheServerHasNoMore() {
        assertEquals("精选应用", open().getTitleBar().getTitle().toString());
        // The rows carry exactly one item decoration.
        assertEquals(1, list.getItemDecorationCount());
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("精选应用01", name(0));

        // Counts traced: page 0 gives 10 rows, the next page adds 10 for 20, and the last adds 5
        // for 25.
        scrollToEnd();
        assertEquals(20, list.getAdapter().getItemCount());
        scrollToEnd();
        assertEquals(25, list.getAdapter().getItemCount()); // the server's last page has 5
        scrollToEnd();
        assertEquals(25, list.getAdapter().getItemCount()); // the short page ended load-more: it is not asked for again
        assertEquals("精选应用20", name(19));
        assertEquals("精选应用25", name(24));

        // opened again: the saved list first, then page 0 in its place
        HandpickActivity again = fromUserTab().create().get();
        // Before any settle, the freshly created page already shows all 25 saved rows. After
        // settling, page 0's 10 rows replace them.
        assertEquals(25, ((RecyclerView) again.findViewById(R.id.rv_handpick)).getAdapter().getItemCount());
        AppHarness.settle();
        assertEquals(10, ((RecyclerView) again.findViewById(R.id.rv_handpick)).getAdapter().getItemCount());
    }

    @Test
    public void onWifiADownloadShowsProgressThenInstallsAndADownloadedFileInstallsAtOnce() {
        // On Wi-Fi no confirmation dialog is expected, so the download starts with the click.
        network(ConnectivityManager.TYPE_WIFI);
        open();
        // A baseline is taken because opening the page may already have shown toasts.
        int toasts = ShadowToast.shownToastCount();
        download(0);
        assertEquals(toasts + 2, ShadowToast.shownToastCount()); // 开始下载, then the progress
        assertEquals("下载进度：100%", ShadowToast.getTextOfLatestToast());
        // Only row 0's package is in the folder: the row at position p downloads app(p+1).apk.
        assertEquals("[app1.apk]", Arrays.toString(apkDir()));
        assertInstalls("app1.apk");

        // The file now exists, so the second tap opens the installer again and adds no toast: the
        // count stays at baseline plus 2.
        download(0);
        assertInstalls("app1.apk");
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
    }

    @Test
    public void onMobileDataADownloadAsksFirst() {
        // Mobile data makes the download ask first, so nothing may start before the dialog is
        // answered.
        network(ConnectivityManager.TYPE_MOBILE);
        open();
        download(2);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("当前为移动网络，下载将消耗流量", shadowOf(ask).getMessage().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Confirming starts the download of row 2, which lands as app3.apk and then opens the
        // installer.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.settle();
        assertInstalls("app3.apk");
    }

    @Test
    public void aDownloadTheServerRefusesIsReportedAndALaterOneStarts() {
        network(ConnectivityManager.TYPE_WIFI);
        open();
        download(6); // app 7 is withdrawn: the server breaks its package off
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        download(8); // app 9's package is not found: the server's 404 page is no package
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        download(1);
        assertInstalls("app2.apk");
        // Both refused downloads leave no file behind, while the later successful one is written
        // with a non-zero length.
        assertFalse(new File(AppConfig.APK_DIR + "app7.apk").exists());
        assertFalse(new File(AppConfig.APK_DIR + "app9.apk").exists());
        assertTrue(new File(AppConfig.APK_DIR + "app2.apk").length() > 0);
    }
}
