package com.jallevel.speed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import server.StandInServer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Test and launcher helpers: lets the server's answers reach the main thread, and shows what a
 * screen holds.
 */
public class AppHarness {

    private static StandInServer server;
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /**
     * The stand-in server, started once for all tests on a free port of 127.0.0.1; the app is
     * pointed at it before its URLs are first read.
     */
    public static StandInServer server() {
        if (server == null) {
            try {
                // Port 0 lets the system pick a free port.
                server = StandInServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            // Set only on the first start; it must come before the app first reads its URLs, so
            // call server() before opening a screen.
            System.setProperty("speed.server", server.baseUrl());
        }
        return server;
    }

    /**
     * Runs the main looper until nothing new has arrived from the network for a while and no
     * request is still running: OkHttp names the thread of a call after its URL until the answer is
     * handed on, and a slow first request can outlast a quiet spell.
     */
    public static void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // At most 50 rounds, so a request that never finishes cannot hang the test.
        for (int round = 0; round < 50; round++) {
            int quiet = 0;
            // A round ends after 6 idle checks in a row (about 300 ms with nothing new) or after
            // 100 checks.
            for (int i = 0; i < 100 && quiet < 6; i++) {
                if (looper.isIdle()) {
                    quiet++;
                    sleep(50);
                } else {
                    // Any new message starts the quiet count again.
                    quiet = 0;
                    looper.idle();
                }
            }
            // Thread names of the whole JVM are checked; while such a thread exists, another round
            // runs.
            if (!Thread.getAllStackTraces().keySet().toString().contains("OkHttp http")) {
                return;
            }
        }
    }

    /** Builds the activity through its whole start, lets answers arrive, and keeps it for closeAll. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        settle();
        return controller.get();
    }

    /** Destroys the opened screens that have finished, as the system would. */
    public static void destroyFinished() {
        for (ActivityController<?> c : opened) {
            // Only screens that called finish; live ones are left for closeAll.
            if (c.get().isFinishing() && !c.get().isDestroyed()) c.pause().stop().destroy();
        }
    }

    /** Closes the opened screens, so none stays on the event bus for the next test. */
    public static void closeAll() {
        for (ActivityController<?> c : opened) {
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
        // Cleared so the next test starts tracking from nothing.
        opened.clear();
    }

    /** Advances the app's clock, running what falls due, then lets answers arrive. */
    public static void advance(long millis) {
        // Runs what falls due within the window; settle then waits for the network calls that work
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Keeps the interrupt flag set for the caller.
            Thread.currentThread().interrupt();
        }
    }

    /** The shown views, one a line, indented by depth, with their id names and texts. */
    public static String tree(View view) {
        StringBuilder out = new StringBuilder();
        tree(view, "", out);
        return out.toString();
    }

    private static void tree(View view, String indent, StringBuilder out) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        out.append(indent).append(view.getClass().getSimpleName());
        // NO_ID (-1) prints nothing; an id with no resource name prints as its number.
        if (view.getId() > 0) {
            try {
                out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                out.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Newlines are escaped so each view stays on one line.
            out.append(" \"").append(((TextView) view).getText().toString().replace("\n", "\\n")).append('"');
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                tree(group.getChildAt(i), indent + "  ", out);
            }
        }
    }

    /** Draws the view into a PNG file (real pixels need @GraphicsMode(NATIVE)). */
    public static void screenshot(View view, String file) throws IOException {
        // The view must be laid out: a width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
