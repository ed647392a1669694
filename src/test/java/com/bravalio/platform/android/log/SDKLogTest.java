/*
 * Checks that a line written to the SDK's file log and a crash passed to CrashHandler reach the
 * platform server at the following launch. Both are observed through the StartMids state the
 * server keeps.
 */
package com.bravalio.platform.android.log;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bravalio.platform.android.Constant;
import com.unity3d.player.UnityHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import platformserver.StartMids;

@RunWith(RobolectricTestRunner.class)
public class SDKLogTest {

    // S5: the SDK's file log goes up at the next start when the platform asks for this device's
    // log, and a crash is reported at the next start.
    @Test
    public void logAndCrashReachPlatformAtNextStart() throws Exception {
        UnityHost.launch();
        StartMids start = UnityHost.server.start;
        String deviceId = Constant.deviceID;
        // The device is marked as wanted before anything is logged, so the second launch's start
        // exchange asks for its log.
        start.logWantedDevices.add(deviceId);
        SDKLog.writeTOFileLog("log line for the platform", SDKLog.LogLevel.LOG_OTHER);
        // The handler is called directly instead of throwing, so the test thread keeps running.
        CrashHandler.getInstance().uncaughtException(Thread.currentThread(), new IllegalStateException("crash for the platform"));

        UnityHost.launch();
        assertTrue(UnityHost.waitFor(() -> start.uploadedLogs.containsKey(deviceId), 5000));
        assertTrue(new String(start.uploadedLogs.get(deviceId), StandardCharsets.UTF_8).contains("log line for the platform"));
        assertTrue(UnityHost.waitFor(() -> !start.sdkErrors.isEmpty(), 5000));
        // The last entry is the most recent error recorded.
        JSONObject crash = start.sdkErrors.get(start.sdkErrors.size() - 1);
        assertTrue(crash.getString("error_info").contains("crash for the platform"));
        assertFalse("the upload clears the request for this device's log", start.logWantedDevices.contains(deviceId));
    }
}
