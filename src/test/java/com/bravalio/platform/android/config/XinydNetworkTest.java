package com.bravalio.platform.android.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bravalio.platform.android.Constant;
import com.unity3d.player.UnityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class XinydNetworkTest {

    // The load-balanced requests the jobs make move to the platform's origin URL when the main
    // one gives no answer, and keep to the one that answered; with no other URL the failure
    // reaches the caller.
    @Test
    public void loadBalancedRequestMovesToTheUrlThatAnswers() throws Exception {
        UnityHost.launch();
        String origin = UnityHost.server.url();
        String silent;
        try (ServerSocket socket = new ServerSocket(0)) {
            silent = "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
        Constant.platformURL = silent;
        Constant.balancePlatformURL = silent;
        Constant.origPlatformURL = origin;
        XinydNetwork.phpServerCanRetry();

        assertTrue(XinydNetwork.makeApiRequestLoadBalance(new HashMap<String, String>(), "get_sdk_log_config").isSuccess());
        assertEquals(origin, Constant.balancePlatformURL);

        Constant.origPlatformURL = silent;
        Constant.balancePlatformURL = silent;
        XinydNetwork.phpServerCanRetry();
        assertFalse(XinydNetwork.makeApiRequestLoadBalance(new HashMap<String, String>(), "get_sdk_log_config").isSuccess());
    }
}
