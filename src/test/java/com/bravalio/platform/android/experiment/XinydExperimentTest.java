/*
 * Checks the experiment calls Unity makes. Group lookups by device, player and user each answer
 * with their own opCode. An experiment event ends up in the fake server's privacy log. The static
 * group split is deterministic per device. Replies are matched by the opCode at the head of the
 * JSON Unity receives, and the log check polls the server's experimentLogs list.
 */
package com.bravalio.platform.android.experiment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class XinydExperimentTest {

    // U8: Unity asks for the groups of a scene by device and by player, and logs an experiment
    // event; without a logged-in user the server refuses the user lookup.
    @Test
    public void groupsPerSubjectAndEventUpload() throws Exception {
        UnityHost.launch();
        UnityHost.command("UnityInterface.getExperimentalGroupsByDeviceId {\"scene\":\"login\"}");
        UnityHost.command("UnityInterface.getExperimentalGroupsByPlayerId {\"scene\":\"login\",\"playerID\":\"p77\",\"serverID\":\"3\"}");
        UnityHost.command("UnityInterface.getExperimentalGroupsByUserId {\"scene\":\"login\"}");
        // OpCodes 50 and 52 answer the device and player lookups. 51, the user lookup, is checked
        // on its own because no user is logged in.
        for (int opCode : new int[]{50, 52}) {
            JSONObject reply = new JSONObject(reply(opCode));
            assertEquals(1, reply.getInt("status"));
            JSONObject group = reply.getJSONArray("groupInfo").getJSONObject(0);
            assertEquals("3dkn2", group.getString("exp_id"));
            assertTrue(group.getString("group").matches("[AB]"));
        }
        JSONObject refused = new JSONObject(reply(51));
        assertEquals(0, refused.getInt("status"));
        assertEquals(7001, refused.getInt("errorCode"));

        UnityHost.command("UnityInterface.uploadTargetExperimentalLog {\"expID\":\"3dkn2\",\"playerID\":\"p77\","
                + "\"eventName\":\"participation\",\"eventValue\":\"1\",\"trackingGroup\":\"A\"}");
        // The upload does not finish at once, so the test polls up to five seconds until the
        // newest log carries player p77. Only then are its fields checked.
        assertTrue(UnityHost.waitFor(() -> lastLog() != null && "p77".equals(lastLog().get("player_id")), 5000));
        assertEquals("participation", lastLog().get("event_name"));
        assertEquals("A", lastLog().get("tracking_group"));
    }

    // U8: devideGroups puts a device in the same group of one experiment every time, spreads
    // devices over all groups, and answers "" without groups.
    @Test
    public void devideGroupIsStablePerDeviceAndCoversEveryGroup() {
        Set<String> seen = new HashSet<>();
        // Each of the sixty devices is asked twice, so the pick must depend only on its inputs.
        // The seen set must end up holding all three groups.
        for (int device = 0; device < 60; device++) {
            // The group list is comma-separated with stray spaces, which must be dropped, since
            // the seen set has to equal exactly A, B and C.
            String group = XinydExperiment.devideGroup("device" + device, "A, B,C", "exp1");
            assertEquals(group, XinydExperiment.devideGroup("device" + device, "A, B,C", "exp1"));
            seen.add(group);
        }
        assertEquals(new HashSet<>(java.util.Arrays.asList("A", "B", "C")), seen);
        // A list of only whitespace counts as no groups and yields the empty string.
        assertEquals("", XinydExperiment.devideGroup("device0", " ", "exp1"));
    }

    private static String reply(int opCode) {
        // The comma after the opCode pins the exact code: a wait for 5 looks for "opCode":5, which
        // "opCode":50, does not contain.
        String message = UnityHost.waitForMessage("{\"opCode\":" + opCode + ",", 5000);
        assertNotNull("no reply with opCode " + opCode, message);
        return message.substring(message.indexOf('{'));
    }

    /**
     * Returns the newest experiment log, or null while the fake server has none, so callers can
     * poll before anything is logged.
     */
    private static Map<String, String> lastLog() {
        int size = UnityHost.server.privacy.experimentLogs.size();
        return size == 0 ? null : UnityHost.server.privacy.experimentLogs.get(size - 1);
    }
}
