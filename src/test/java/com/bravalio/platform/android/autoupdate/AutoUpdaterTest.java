package com.bravalio.platform.android.autoupdate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.unity3d.player.UnityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;

import platformserver.DeviceMids;

@RunWith(RobolectricTestRunner.class)
public class AutoUpdaterTest {

    /** Waits for the install screen the update starts, and answers the APK it was handed. */
    private static byte[] installedApk() throws Exception {
        Intent[] install = new Intent[1];
        assertTrue("no install screen", UnityHost.waitFor(() -> {
            Intent started = shadowOf(UnityHost.activity).getNextStartedActivity();
            if (started != null && Intent.ACTION_VIEW.equals(started.getAction())) {
                install[0] = started;
            }
            return install[0] != null;
        }, 10000));
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        ByteArrayOutputStream apk = new ByteArrayOutputStream();
        try (InputStream in = UnityHost.activity.getContentResolver().openInputStream(install[0].getData())) {
            in.transferTo(apk);
        }
        return apk.toByteArray();
    }

    // U24: the platform's APK is downloaded with a progress notification, then handed to the installer.
    @Test
    public void updateDownloadsTheApkAndOpensTheInstaller() throws Exception {
        UnityHost.launch();
        UnityHost.command("UnityInterface.updateAppBySDK {}");
        assertArrayEquals(DeviceMids.apk(UnityHost.server.device.latestVersion), installedApk());
        NotificationManager manager = (NotificationManager) UnityHost.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification done = shadowOf(manager).getNotification(100000);
        assertEquals("Download complete", done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    /**
     * Leaves the first 70000 bytes of the latest APK where an earlier, cut-off download stopped,
     * and answers the whole APK.
     */
    private static byte[] partialDownload() throws Exception {
        String name = "everlegion-" + UnityHost.server.device.latestVersion + ".apk";
        byte[] apk = DeviceMids.apk(UnityHost.server.device.latestVersion);
        File dir = new File(UnityHost.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "apk");
        dir.mkdirs();
        try (FileOutputStream part = new FileOutputStream(new File(dir, name + ".tmp"))) {
            part.write(apk, 0, 70000);
        }
        return apk;
    }

    // U24: a download cut off earlier goes on from where it stopped.
    @Test
    public void interruptedDownloadResumes() throws Exception {
        UnityHost.launch();
        byte[] apk = partialDownload();
        UnityHost.command("UnityInterface.updateAppBySDK {}");
        assertArrayEquals(apk, installedApk());
        assertTrue(UnityHost.server.requestsTo("apk/everlegion-" + UnityHost.server.device.latestVersion + ".apk").stream().anyMatch(r -> "bytes=70000-".equals(r.param("Range"))));
    }

    // U24: a server that ignores the range sends the whole file, which replaces the part instead
    // of following it.
    @Test
    public void interruptedDownloadStartsOverWhenTheServerSendsTheWholeFile() throws Exception {
        UnityHost.launch();
        byte[] apk = partialDownload();
        UnityHost.server.servesRanges = false;
        try {
            UnityHost.command("UnityInterface.updateAppBySDK {}");
            assertArrayEquals(apk, installedApk());
        } finally {
            UnityHost.server.servesRanges = true;
        }
    }
}
