/*
 * Checks that a fresh launch pushes the anti-cheat data to the fake platform server with a
 * timestamp, a signature and an Android report in JSON. It empties the server's device lists so
 * the launch counts as a new install, then waits for the first data_push request and reads its
 * fields.
 */
package com.bravalio.platform.android.antispam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import platformserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h450dp-land-mdpi")
public class XinydAntiSpamTest {

    // S1: a new install sends the device's anti-cheat checks and signing hashes at the start.
    @Test
    public void newInstallReportsTheDeviceChecksAtStart() throws Exception {
        // The server may not exist before the first launch. Clearing its devices and sub-devices
        // makes this launch look like a new install.
        if (UnityHost.server != null) {
            UnityHost.server.devices.clear();
            UnityHost.server.subDevices.clear();
        }
        UnityHost.launch();
        // The push may arrive after launch returns, so the test polls for it with a limit of
        // 10000.
        assertTrue(UnityHost.waitFor(() -> !UnityHost.server.requestsTo("apis/anticheat/data_push").isEmpty(), 10000));
        PlatformServer.Request request = UnityHost.server.requestsTo("apis/anticheat/data_push").get(0);
        assertFalse(request.param("ts").isEmpty());
        assertFalse(request.param("sig").isEmpty());
        JSONObject report = new JSONObject(request.param("android"));
        assertEquals("com.eldero.everlegion", report.getString("package_name"));
        assertFalse(report.getString("cpu_info").isEmpty());
        // is_vap arrives as a string and must read exactly true or false.
        assertTrue(report.getString("is_vap").matches("true|false"));
    }
}
