package com.bravalio.platform.android.apm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.bravalio.platform.android.Constant;
import com.unity3d.player.UnityHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h450dp-land-mdpi")
public class ApmTest {
    private static final String INIT_OK = "\"method\":\"apmInitContext\",\"params\":{\"status\":1}";
    private int scenesBefore;

    @Before
    public void start() throws Exception {
        // XydApm lives once a process, and each test starts the program anew
        Field instance = XydApm.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        UnityHost.launch();
        scenesBefore = UnityHost.server.apm.scenes().size();
    }

    // U18: a scene's frame rate, cpu, memory, battery and ping samples and the player's states reach
    // the platform when the scene ends.
    @Test
    public void sceneDataReachesThePlatform() throws Exception {
        UnityHost.command("UnityInterface.initContext {}");
        assertNotNull(UnityHost.waitForMessage(INIT_OK, 10000));
        UnityHost.command("UnityInterface.markSceneLoadWithMaxTime {\"sceneId\":\"battle\",\"maxTime\":5}");
        UnityHost.command("UnityInterface.addPlayerState {\"sceneName\":\"battle\",\"timestamp\":1700000000,\"state\":\"fight\"}");
        UnityHost.run(2500);
        UnityHost.command("UnityInterface.markSceneFin {\"playerStateLength\":1}");

        JSONObject scene = scene(0);
        assertEquals("battle", scene.getString("type"));
        assertEquals(Constant.deviceID, scene.getString("device_id"));
        assertEquals("[{\"timestamp\":1700000000,\"state\":\"fight\"}]", scene.getString("player_state"));
        assertTrue(scene.getString("req_id").matches("(\\d+)-\\1"));
        assertTrue(scene.getDouble("fps_avg") > 0);
        // each frame's duration, not its timestamp, reaches the jank count
        assertEquals(0, scene.getInt("jank") + scene.getInt("big_jank"));
        for (String samples : new String[]{"fps_info", "app_used_cpu_info", "app_used_memory_info", "ping_info"}) {
            assertTrue(samples, new JSONArray(scene.getString(samples)).length() > 0);
        }
        assertTrue(scene.getInt("power_percent") >= 0 && scene.getInt("power_percent") <= 100);
    }

    // U18: maxTime stops the monitors that long after the scene starts, an absent maxTime lets them
    // gather on, they sample at the config's interval, and a scene under a second uploads nothing.
    @Test
    public void sceneLengthAndIntervalBoundTheSamples() throws Exception {
        UnityHost.server.apm.monitorInterval = 500;
        try {
            UnityHost.command("UnityInterface.initContext {}");
            assertNotNull(UnityHost.waitForMessage(INIT_OK, 10000));
            for (String scene : new String[]{"{\"sceneId\":\"short\",\"maxTime\":1}", "{\"sceneId\":\"long\"}"}) {
                UnityHost.command("UnityInterface.markSceneLoadWithMaxTime " + scene);
                UnityHost.run(2500);
                UnityHost.command("UnityInterface.markSceneFin {}");
            }
            JSONObject stopped = scene(0);
            JSONObject gathering = scene(1);
            assertTrue(stopped.getLong("end_time") - stopped.getLong("start_time") <= 2);
            assertTrue(new JSONArray(stopped.getString("app_used_memory_info")).length() <= 3);
            assertTrue(new JSONArray(gathering.getString("app_used_memory_info")).length() >= 4);

            UnityHost.command("UnityInterface.markSceneLoadWithMaxTime {\"sceneId\":\"blink\"}");
            UnityHost.run(500);
            UnityHost.command("UnityInterface.markSceneFin {}");
            UnityHost.run(1000);
            assertEquals(scenesBefore + 2, UnityHost.server.apm.scenes().size());
        } finally {
            UnityHost.server.apm.monitorInterval = 1000;
        }
    }

    // U18: with gathering off in the platform's config, init still answers 1 and a scene uploads nothing.
    @Test
    public void gatheringOffUploadsNothing() throws Exception {
        UnityHost.server.apm.gather = false;
        try {
            UnityHost.command("UnityInterface.initContext {}");
            assertNotNull(UnityHost.waitForMessage(INIT_OK, 10000));
            UnityHost.command("UnityInterface.markSceneLoadWithMaxTime {\"sceneId\":\"battle\",\"maxTime\":5}");
            UnityHost.run(1500);
            UnityHost.command("UnityInterface.markSceneFin {}");
            UnityHost.run(1000);
            assertEquals(scenesBefore, UnityHost.server.apm.scenes().size());
        } finally {
            UnityHost.server.apm.gather = true;
        }
    }

    /** The n-th scene uploaded since this test's launch, once it has arrived. */
    private JSONObject scene(int n) throws Exception {
        assertTrue(UnityHost.waitFor(() -> {
            try {
                return UnityHost.server.apm.scenes().size() > scenesBefore + n;
            } catch (Exception e) {
                return false;
            }
        }, 10000));
        return UnityHost.server.apm.scenes().get(scenesBefore + n);
    }
}
