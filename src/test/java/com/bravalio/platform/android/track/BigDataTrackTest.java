package com.bravalio.platform.android.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.UnityInterface;
import com.bravalio.platform.android.database.PubSubDataDBManager;
import com.bravalio.platform.android.privacy.PrivacyPolicyDialogTest;
import com.unity3d.player.UnityHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import platformserver.StartMids;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h450dp-land-mdpi")
public class BigDataTrackTest {

    // U9: game events wait until batch_event_num (20) of them are logged, then go out as one message.
    @Test
    public void logProtoEventSendsAFullBatchAtOnce() throws Exception {
        start();
        String[] events = log("count", 19);
        UnityHost.run(300);
        assertEquals(0, sends(events[18]));
        String last = log("count", 1)[0];
        assertTrue(UnityHost.waitFor(() -> sends(last) == 1, 10000));
        assertEquals(1, sends(events[0]));
    }

    // U9: once the start-up window is closed, tracking sends what was logged every batch_time_interval.
    @Test
    public void logProtoEventSendsWhenTheBatchTimePasses() throws Exception {
        UnityHost.server.start.batchTimeInterval = 1;
        try {
            start();
            String[] events = log("time", 2);
            assertTrue(UnityHost.waitFor(() -> sends(events[1]) == 1, 10000));
        } finally {
            UnityHost.server.start.batchTimeInterval = 10;
        }
    }

    // U9: going to the background sends what is queued at once, and keeps it in the database
    // only until the send succeeded.
    @Test
    public void pauseFlushesTheQueue() throws Exception {
        start();
        String[] events = log("pause", 1);
        UnityHost.controller.pause();
        assertTrue(UnityHost.waitFor(() -> sends(events[0]) == 1, 10000));
        UnityHost.run(300);
        assertEquals(0, stored(events[0]));
        UnityHost.controller.resume();
    }

    // U9: a batch that fails is retried after the next send that succeeds, once; a batch that
    // fails on pause stays in the database and is sent and deleted after login.
    @Test
    public void failedSendsAreRetriedOnceAndStoredOnesAfterLogin() throws Exception {
        start();
        BigDataTrack.topic = "lost-topic";
        String[] failed = log("failed", 20);
        assertTrue(UnityHost.waitFor(() -> refused(failed[0]), 10000));
        BigDataTrack.topic = StartMids.TOPIC;
        log("next", 20);
        assertTrue(UnityHost.waitFor(() -> sends(failed[0]) == 1, 10000));
        UnityHost.run(300);
        String[] last = log("last", 20);
        assertTrue(UnityHost.waitFor(() -> sends(last[0]) == 1, 10000));
        UnityHost.run(300);
        assertEquals(1, sends(failed[0]));

        BigDataTrack.topic = "lost-topic";
        String[] paused = log("paused", 1);
        UnityHost.controller.pause();
        assertTrue(UnityHost.waitFor(() -> refused(paused[0]), 10000));
        UnityHost.run(300);
        assertEquals(1, stored(paused[0]));
        UnityHost.controller.resume();
        BigDataTrack.topic = StartMids.TOPIC;
        BigDataTrack.trackOnAfterLogin();
        assertTrue(UnityHost.waitFor(() -> sends(paused[0]) == 1, 10000));
        UnityHost.run(300);
        assertEquals(0, stored(paused[0]));
    }

    /** The game starts; tracking starts when the start-up window is closed. */
    private static void start() throws Exception {
        PrivacyPolicyDialogTest.launchUntilShown("Accept");
        PrivacyPolicyDialogTest.tap("Accept");
    }

    /** Logs count protobuf payloads (base64, as Unity sends them) named after the test. */
    private static String[] log(String name, int count) throws Exception {
        String[] events = new String[count];
        for (int i = 0; i < count; i++) {
            events[i] = Base64.encodeToString((name + i + "-" + System.nanoTime()).getBytes(), Base64.NO_WRAP);
            UnityInterface.logProtoEvent(events[i]);
        }
        return events;
    }

    /** How many messages the server took on the game topic that carry the event. */
    private static int sends(String event) {
        int found = 0;
        for (String message : messages(UnityHost.server.start.pubMessages.getOrDefault(StartMids.TOPIC, new ArrayList<String>()))) {
            found += message.contains(event) ? 1 : 0;
        }
        return found;
    }

    /** Whether a send_pub_msg carrying the event reached the server and was refused. */
    private static boolean refused(String event) {
        List<String> msgs = new ArrayList<>();
        for (platformserver.PlatformServer.Request request : UnityHost.server.requestsTo("apis/sdk/send_pub_msg")) {
            if (request.param("topic").equals("lost-topic")) {
                msgs.add(request.param("msg"));
            }
        }
        return String.valueOf(messages(msgs)).contains(event);
    }

    /** How many database rows, waiting to be resent, carry the event. */
    private static int stored(String event) {
        int found = 0;
        for (PubSubData data : PubSubDataDBManager.getAllData(Constant.activity)) {
            List<String> one = new ArrayList<>();
            one.add(data.getData());
            found += String.valueOf(messages(one)).contains(event) ? 1 : 0;
        }
        return found;
    }

    /** The decoded data of each {"messages":[{"data": base64}]} message. */
    private static List<String> messages(List<String> msgs) {
        List<String> decoded = new ArrayList<>();
        synchronized (msgs) {
            for (String msg : msgs) {
                try {
                    JSONArray messages = new JSONObject(msg).getJSONArray("messages");
                    for (int i = 0; i < messages.length(); i++) {
                        decoded.add(new String(Base64.decode(messages.getJSONObject(i).getString("data"), Base64.NO_WRAP)));
                    }
                } catch (Exception e) {
                    decoded.add(msg);
                }
            }
        }
        return decoded;
    }
}
