/*
 * Checks how ApkChannelReader takes a distribution channel from a block at the end of a package
 * file, and that requests made during app start carry it. apk() writes a temporary file ending in
 * such a block, and installedFrom points the running application's code path at that file by
 * reflection. Tests read the channel directly through readChannel, or through getChannel and
 * GzApplication. Only version 1.1 blocks give a channel, and flag 1 marks a payload encrypted with
 * the reader's DES cipher under the given key.
 */
package com.jallevel.speed.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.jallevel.speed.AppHarness;
import com.jallevel.speed.GzApplication;
import com.jallevel.speed.ui.MainActivity;
import com.jallevel.speed.ui.SplashActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import javax.crypto.Cipher;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ApkChannelReaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A package ending in a channel block: payload, its length, the flag, the version, its length, "MCPT". */
    private File apk(String version, int flag, byte[] payload) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Leading bytes only pad the file; the channel block sits at its end.
        out.write("PK stand-in package".getBytes(StandardCharsets.UTF_8));
        // A null version writes no block, leaving a file with no channel; payload may then be
        // null.
        if (version != null) {
            byte[] v = version.getBytes(StandardCharsets.UTF_8);
            out.write(payload);
            // The payload length takes two bytes, low byte first, so at most 65535; a 9-byte
            // payload writes 9, 0 and then the flag.
            out.write(new byte[]{(byte) payload.length, (byte) (payload.length >> 8), (byte) flag});
            out.write(v);
            // The version length is written the same way, so "1.1" writes 3, 0.
            out.write(new byte[]{(byte) v.length, (byte) (v.length >> 8)});
            // MCPT is the last four bytes of the file and marks the block.
            out.write("MCPT".getBytes(StandardCharsets.UTF_8));
        }
        File file = folder.newFile();
        Files.write(file.toPath(), out.toByteArray());
        return file;
    }

    /** The installed package the app reads its code path from. */
    private static GzApplication installedFrom(File apk) {
        GzApplication app = (GzApplication) RuntimeEnvironment.getApplication();
        // getPackageCodePath reads mAppDir of the base context's mPackageInfo, as the assert after
        // this confirms.
        ReflectionHelpers.setField(ReflectionHelpers.getField(app.getBaseContext(), "mPackageInfo"), "mAppDir", apk.getPath());
        assertEquals(apk.getPath(), app.getPackageCodePath());
        return app;
    }

    @Test
    public void everyRequestFromTheAppsStartCarriesThePackagesChannel() throws IOException {
        StandInServer server = AppHarness.server();
        installedFrom(apk("1.1", 0, "qd-store7".getBytes(StandardCharsets.UTF_8)));
        // Counts already recorded before this test are taken here and subtracted below.
        Map<String, Integer> before = server.channelRequests();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advancing the looper 2 s lets the splash screen's delayed start of MainActivity happen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Intent main = shadowOf(splash).getNextStartedActivity();
        Robolectric.buildActivity(MainActivity.class, main).setup();
        AppHarness.settle();

        Map<String, Integer> sent = server.channelRequests();
        for (Map.Entry<String, Integer> e : before.entrySet()) {
            // merge subtracts each earlier count, and channels left at 0 are removed, so only
            // channels used since remain.
            if (sent.merge(e.getKey(), -e.getValue(), Integer::sum) == 0) {
                sent.remove(e.getKey());
            }
        }
        // Just one channel remains: every new request used the package's channel.
        assertEquals(1, sent.size());
        assertTrue(sent.get("qd-store7") >= 4); // launch report, version check, speed info, games...
    }

    @Test
    public void onlyAVersionOneOneBlockIsRead() throws IOException {
        byte[] channel = "qd-11".getBytes(StandardCharsets.UTF_8);
        assertEquals("qd-11", ApkChannelReader.readChannel(apk("1.1", 0, channel), "CHANNEL_KEY"));
        // Versions 1.0 and 1.2 give null even when the payload is valid.
        assertNull(ApkChannelReader.readChannel(apk("1.0", 0, channel), "CHANNEL_KEY"));
        assertNull(ApkChannelReader.readChannel(apk("1.2", 0, channel), "CHANNEL_KEY"));
    }

    @Test
    public void anEncryptedPayloadIsReadWithTheChannelKey() throws Exception {
        // built by the reader's own cipher, in the other direction
        Method cipher = ApkChannelReader.class.getDeclaredMethod("desCipher", int.class, String.class, byte[].class);
        // desCipher is private, so it is reached by reflection and run in encrypt mode to build a
        // payload the reader's decrypt path accepts.
        cipher.setAccessible(true);
        byte[] secret = (byte[]) cipher.invoke(null, Cipher.ENCRYPT_MODE, "CHANNEL_KEY", "qd-secret".getBytes(StandardCharsets.UTF_8));

        assertEquals("qd-secret", ApkChannelReader.readChannel(apk("1.1", 1, secret), "CHANNEL_KEY"));
        // getChannel reads the installed package; "100" is the fallback, unused here because a
        // channel is found.
        assertEquals("qd-secret", ApkChannelReader.getChannel(installedFrom(apk("1.1", 1, secret)), "100"));
    }

    @Test
    public void withoutAFooterThereIsNoChannelAndTheAppTakesTheDefault() throws IOException {
        File plain = apk(null, 0, null);
        assertNull(ApkChannelReader.readChannel(plain, "CHANNEL_KEY"));
        // With no block, getChannelId falls back to 100.
        assertEquals("100", installedFrom(plain).getChannelId());
    }
}
