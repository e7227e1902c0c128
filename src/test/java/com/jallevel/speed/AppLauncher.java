package com.jallevel.speed;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.jallevel.speed.ui.MainActivity;
import com.jallevel.speed.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric (the host) from its launcher, against the server given as the
 * first argument; a second argument opens the user tab. Prints the screen's views and writes
 * target/screen.png. Not a test: its name keeps Surefire away.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // Read by the app as its server URL; without arguments, port 8086 on this machine.
        System.setProperty("speed.server", args.length > 0 ? args[0] : "http://127.0.0.1:8086");
        // Any second argument, whatever its value, selects tab 1.
        System.setProperty("launch.tab", args.length > 1 ? "1" : "0");
        boolean ok = new JUnitCore().run(Request.method(AppLauncher.class, "launch")).wasSuccessful();
        // Exit code 0 only when launch passed.
        System.exit(ok ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Moves the clock 2 s so the splash screen's pending start runs; if nothing was started,
        // intent is null and the next line throws.
        AppHarness.advance(2000);
        Intent intent = shadowOf(splash).getNextStartedActivity();
        intent.putExtra("TAB_INDEX", Integer.parseInt(System.getProperty("launch.tab", "0")));
        // The main screen is built from that intent here; the splash screen does not run it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        AppHarness.settle();
        View screen = main.getWindow().getDecorView();
        System.out.print(AppHarness.tree(screen));
        AppHarness.screenshot(screen, "target/screen.png");
        System.out.println("screenshot: target/screen.png");
    }
}
