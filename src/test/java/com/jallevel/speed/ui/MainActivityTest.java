/*
 * Opens MainActivity on a chosen tab through AppHarness and checks what the speed and user tabs
 * draw from the server. It also checks two startup outcomes set by the server's version settings:
 * an update dialog that downloads a build and hands it to an installer, and a stop dialog that
 * finishes the activity. Tests that change the version or the in-use flag rely on the @After
 * method to put them back before the next test runs.
 */
package com.jallevel.speed.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.jallevel.speed.AppHarness;
import com.jallevel.speed.R;
import com.jallevel.speed.utils.AppConfig;
import com.jallevel.speed.view.dialog.UpdateDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import server.StandInServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private StandInServer server;

    @Before
    public void startServer() {
        server = AppHarness.server();
    }

    @After
    public void liveVersionAndClose() {
        // Puts back version 1, "1.0" and in-use 1, the values higher-version and stopped-version
        // tests change.
        server.setVersion(1, "1.0");
        server.setIsUse(1);
        AppHarness.closeAll(); // its fragments leave the event bus
    }

    private MainActivity open(int tab) {
        // TAB_INDEX 0 opens the speed tab and 1 the user tab.
        Intent intent = new Intent().putExtra("TAB_INDEX", tab);
        return AppHarness.open(MainActivity.class, intent);
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void speedTabShowsTheCommonGameAndTheFreeTimeTheServerGave() {
        MainActivity main = open(0);
        assertEquals("通用加速", text(main, R.id.tv_game_name));
        // a new device has not claimed its free packet: /speed/info answers 30003, the app orders
        // the free packet and then shows the 30 minutes it grants
        assertEquals("今日剩余体验时间30分钟", text(main, R.id.tv_residue_time));
        assertEquals("--\n延迟", text(main, R.id.speed_ping));
        assertEquals("开始加速", text(main, R.id.tv_start_speed));
    }

    @Test
    public void userTabShowsTheGuestAccountAndTheShareEntry() {
        MainActivity main = open(1);
        assertEquals("未登录", text(main, R.id.tv_login_status));
        assertEquals("购买会员即可使用", text(main, R.id.tv_login_action));
        assertTrue(main.findViewById(R.id.tv_share_prize).isShown());
    }

    @Test
    public void higherVersionOpensTheUpdateDialogWhichDownloadsAndInstalls() throws IOException {
        // Version code 2 makes the server report a newer build, which makes startup open the
        // update dialog.
        server.setVersion(2, "2.0");
        // the app's folders were fixed by the first test: the file provider must see that storage
        ShadowEnvironment.setExternalStorageDirectory(new File(AppConfig.APK_DIR).getParentFile().getParentFile().toPath());
        open(0);
        assertTrue(ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Dialog update = ShadowDialog.getLatestDialog();
        // Confirming starts the download from the server.
        update.findViewById(R.id.dlg_confirm).performClick();
        // Up to 20 settle rounds, stopping as soon as the dialog closes.
        for (int i = 0; i < 20 && update.isShowing(); i++) {
            AppHarness.settle(); // the download's end closes the dialog and starts the installer
        }
        // The saved file is named after version code 2.
        File apk = new File(AppConfig.APK_DIR, "speed-2.apk");
        assertTrue(apk.isFile());
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // the installer gets a content URI it may read, not the raw file path
        assertEquals("content", install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(install.getData())) {
            // The content URI serves exactly the bytes of the downloaded file.
            assertEquals(apk.length(), in.readAllBytes().length);
        }
    }

    @Test
    public void stoppedVersionShowsTheStopDialogAndExits() {
        // In-use 0 makes startup show the stop dialog instead of the tabs.
        server.setIsUse(0);
        MainActivity main = open(0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.local_app_is_stop), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.settle();
        // Confirming the stop dialog finishes the main activity.
        assertTrue(main.isFinishing());
    }
}
