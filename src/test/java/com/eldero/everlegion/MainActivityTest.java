/*
 * Robolectric tests that launch the app through UnityHost against its test PlatformServer and
 * check what the start leaves behind: the game view in the activity's content frame, and the SDK
 * state in Constant, XinydConfig and BigDataTrack filled from the init reply. The second test
 * changes the server held in the static UnityHost.server and relaunches, so each change is undone
 * in a finally block before the test ends.
 */
package com.eldero.everlegion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.config.XinydConfig;
import com.bravalio.platform.android.track.BigDataTrack;
import com.unity3d.player.UnityHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import platformserver.PlatformServer;
import platformserver.StartMids;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    // S1: the start puts the game view on screen and fills the SDK's state from the init reply.
    @Test
    public void startShowsGameAndTakesInitReply() throws Exception {
        MainActivity activity = UnityHost.launch();
        PlatformServer server = UnityHost.server;

        // The first child of the content frame must be the UnityPlayerWrapper, and it must be on
        // screen.
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayerWrapper);
        assertTrue(content.getChildAt(0).isShown());
        assertTrue(XinydConfig.isGetGamePackageInfoFinished);
        assertEquals(server.url(), Constant.platformURL);
        // The lookup goes by the device id the SDK stored, so a null here means the SDK kept an id
        // the server never handed out.
        JSONObject device = server.devices.get(Constant.deviceID);
        assertNotNull("the device id is the one the server gave", device);
        assertEquals(device.getString("country"), Constant.deviceCreateCountryCode);
        assertEquals("127.0.0.1", Constant.localIp);
        assertEquals(StartMids.TOPIC, BigDataTrack.topic);
        // requestsTo returns a list, so taking its last entry picks the most recent init when more
        // than one was recorded.
        PlatformServer.Request init = server.requestsTo("home_api/init").get(server.requestsTo("home_api/init").size() - 1);
        assertEquals(UnityHost.ANDROID_ID, init.param("sub_device_id"));
        assertEquals("com.eldero.everlegion", init.param("package_name"));
    }

    // S1 error paths: an init the server refuses, and a server that is not there, leave the
    // package info unfetched.
    @Test
    public void initFailsOnErrorReplyAndWithoutServer() throws Exception {
        // This first launch sets up UnityHost.server, whose flag is switched off just below.
        UnityHost.launch();
        PlatformServer server = UnityHost.server;
        server.servesGame = false;
        try {
            UnityHost.launch();
            assertFalse(XinydConfig.isGetGamePackageInfoFinished);
            assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).contains("unknown game"));
        } finally {
            server.servesGame = true;
        }

        server.stop();
        try {
            UnityHost.launch();
            // Both flags false show that the fetch ended instead of being left in progress.
            assertFalse(XinydConfig.isGetGamePackageInfoFinished);
            assertFalse(XinydConfig.isGetGamePackageInfoing);
        } finally {
            // After this, later tests no longer reach the stopped server through UnityHost.server.
            UnityHost.server = null;
        }
    }
}
