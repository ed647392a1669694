/*
 * Drives the speed-test and recommended-CDN commands through the Unity host against the local test
 * server. Each answer is read back as the JSON params of the named callback. Each test launches
 * the host first, because the commands and the server URL both come from it.
 */
package com.bravalio.platform.android.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XinydNetworkCdnTest {

    /**
     * Waits up to ten seconds for a message that contains the method name. If none comes, it fails
     * and shows every message seen so far. It parses from the first '{', so any prefix before the
     * JSON is dropped.
     */
    private static JSONObject params(String method) throws Exception {
        String message = UnityHost.waitForMessage(method, 10000);
        assertNotNull("no " + method + " in " + UnityHost.messages, message);
        return new JSONObject(message.substring(message.indexOf('{'))).getJSONObject("params");
    }

    // U17: each URL's download time reaches Unity (-1 for one that fails), and the recommended
    // CDN is the fastest of the platform's list.
    @Test
    public void speedTestTimesUrlsAndTheFastestCdnIsRecommended() throws Exception {
        UnityHost.launch();
        // All three probes share one base; the moon path is expected to fail, so its time comes
        // back as -1.
        String cdn = UnityHost.server.url() + "cdn/";
        UnityHost.command("UnityInterface.testSpeedFromUrls {\"urls\":[\"" + cdn + "us/probe\",\"" + cdn + "eu/probe\",\"" + cdn + "moon/probe\"]}");
        JSONArray times = params("testSpeedFromUrlsCallback").getJSONArray("data");
        assertEquals(cdn + "us/probe", times.getJSONObject(0).getString("url"));
        // The us time can be no lower than the latency the fake server adds for that region. The
        // eu time must beat it, which is why eu is the recommendation checked below.
        assertTrue(times.getJSONObject(0).getLong("time") >= UnityHost.server.device.cdnLatencies.get("us"));
        assertTrue(times.getJSONObject(1).getLong("time") < times.getJSONObject(0).getLong("time"));
        assertEquals(-1, times.getJSONObject(2).getLong("time"));

        UnityHost.command("UnityInterface.recommendedCDN {}");
        JSONObject recommended = params("recommendedCDNCallback");
        // Status 1 marks a successful recommendation.
        assertEquals(1, recommended.getInt("status"));
        assertEquals(cdn + "eu/probe", recommended.getString("url"));
    }

    // U17: a speed test without URLs is refused.
    @Test
    public void speedTestWithoutUrlsFails() throws Exception {
        UnityHost.launch();
        UnityHost.command("UnityInterface.testSpeedFromUrls {}");
        // An empty params object has no urls key. The refusal comes back as errorMsg inside the
        // same callback, not as a separate message.
        assertEquals("urls is empty", params("testSpeedFromUrlsCallback").getString("errorMsg"));
    }
}
