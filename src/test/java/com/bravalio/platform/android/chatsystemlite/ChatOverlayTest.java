/*
 * Robolectric tests of the overlay as a whole: where it sits and how it follows Unity's size and
 * visibility, the tabs and emoji groups Unity configures, the channel list and its row actions,
 * channel switching, the message feed, Unity's updates to single messages, and tips. Like the
 * input tests, each starts from ChatDriver.start, feeds Unity's side in through call and push,
 * reads what reached Unity through unity(name), and advances time with UnityHost.run where layout,
 * queued work or movement must finish. The helpers at the end find tabs, channel rows and their
 * swipe panels by the texts they show.
 */
package com.bravalio.platform.android.chatsystemlite;

import static com.bravalio.platform.android.chatsystemlite.ChatDriver.call;
import static com.bravalio.platform.android.chatsystemlite.ChatDriver.msg;
import static com.bravalio.platform.android.chatsystemlite.ChatDriver.push;
import static com.bravalio.platform.android.chatsystemlite.ChatDriver.text;
import static com.bravalio.platform.android.chatsystemlite.ChatDriver.texts;
import static com.bravalio.platform.android.chatsystemlite.ChatDriver.unity;
import static com.bravalio.platform.android.chatsystemlite.ChatDriver.view;
import static com.bravalio.platform.android.chatsystemlite.ChatDriver.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bravalio.platform.android.chatsystemlite.EventBus.EventBus;
import com.bravalio.platform.android.chatsystemlite.EventBus.EventCode;
import com.bravalio.platform.android.chatsystemlite.model.ChatChannel;
import com.bravalio.platform.android.chatsystemlite.model.ChatMessage;
import com.bravalio.platform.android.chatsystemlite.utils.ChatChannelUtils;
import com.bravalio.platform.android.chatsystemlite.utils.EmojiConfig;
import com.bravalio.platform.android.chatsystemlite.widget.channelView.CSChannelTopPanel;
import com.bravalio.platform.android.chatsystemlite.widget.channelView.CSChannelView;
import com.bravalio.platform.android.chatsystemlite.widget.contentView.channelTab.CSChannelButton;
import com.bravalio.platform.android.chatsystemlite.widget.contentView.channelTab.CSChannelTabLayout;
import com.bravalio.platform.android.chatsystemlite.widget.contentView.channelTab.CSShowChannelButton;
import com.bravalio.platform.android.chatsystemlite.widget.contentView.chatContent.CSMessageListView;
import com.bravalio.platform.android.chatsystemlite.widget.contentView.chatMessage.CSMessageSendStatusView;
import com.bravalio.platform.android.chatsystemlite.widget.contentView.chatUnread.CSUnreadNumberView;
import com.unity3d.player.UnityHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/** The overlay, its configuration, channels, switching and the message feed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h450dp-land-mdpi")
public class ChatOverlayTest {

    @Before
    public void start() throws Exception {
        // The setup from ChatDriver.start gives the World and Guild tabs and the channel 3 named
        // Bob that these tests expect.
        ChatDriver.start();
    }

    // C1: the overlay lies on the game's content view at Unity's size; Unity's calls from its own thread run on the UI thread; Unity resizes, hides, shows and rebuilds it.
    @Test
    public void overlaySitsOnTheGameAndFollowsUnity() throws Exception {
        // mChatMainView is the overlay's root, added straight to the activity's content view.
        View overlay = ChatSystem.mChatMainView;
        assertEquals(UnityHost.activity.findViewById(android.R.id.content), overlay.getParent());
        assertEquals(ChatDriver.WIDTH, overlay.getWidth());
        // onScreenResize changes the overlay height; the 100 ms run lets layout happen before the
        // height is read.
        call("onScreenResize", "{'height':400}");
        UnityHost.run(100);
        assertEquals(400, overlay.getHeight());

        // A one-slot array lets the listener record the thread it ran on.
        Thread[] ranOn = new Thread[1];
        EventBus.getDefault().registerListener(EventCode.SHOW_TOAST_VIEW, data -> ranOn[0] = Thread.currentThread());
        // callNative takes a URI-encoded JSON call, here from a thread other than the main one.
        Thread unityThread = new Thread(() -> ChatSystem.callNative(Uri.encode("{\"method\":\"showTipView\",\"params\":{}}")));
        unityThread.start();
        unityThread.join();
        // The run lets queued main-thread work execute, and the listener then reports the main
        // looper's thread.
        UnityHost.run(100);
        assertEquals(Looper.getMainLooper().getThread(), ranOn[0]);

        // The first toggle hides the overlay with INVISIBLE, so it keeps its place in the layout.
        UnityHost.command("ChatSystem.showOrHideChatView");
        assertFalse(ChatSystem.isShown());
        assertEquals(View.INVISIBLE, overlay.getVisibility());

        // clearAndInit and a new init at 450 x 450 rebuild the chat, and the tabs then come only
        // from the new setChatTabs.
        call("clearAndInit", "{}");
        UnityHost.command("ChatSystem.initChatSystem [$activity,450,450,0,0]");
        call("setChatTabs", "{'tabs':[{'channel_id':1,'tab_name':'Lobby'}]}");
        // Shown again, the rebuilt chat has the Lobby tab and no Guild tab.
        UnityHost.command("ChatSystem.showOrHideChatView");
        assertTrue(ChatSystem.isShown());
        assertTrue(texts().contains("Lobby"));
        assertFalse(texts().contains("Guild"));
    }

    // C2: Unity's tabs, player, emoji groups and default emojis reach the chat.
    @Test
    public void configurationShowsTabsAndEmojiGroups() throws Exception {
        assertEquals(Arrays.asList("World", "Guild"), tabNames());
        // Group 3 is added and group 2 deleted, leaving groups 1 and 3 in that order.
        call("addEmojiGroup", "{'emoji_groups':[{'id':3,'group_type':1,'icon':'g.png','emojis':[{'id':31,'img':'e31.png'}]}]}");
        call("deleteEmojiGroup", "{'emoji_group_ids':[2]}");
        assertEquals(Arrays.asList(1, 3), EmojiConfig.getEmojiGroups());
        // Emoji image names resolve to URLs under chat_res; an unknown id gives the empty string.
        assertTrue(EmojiConfig.getEmojiUrl(31).endsWith("chat_res/e31.png"));
        assertEquals("", EmojiConfig.getEmojiUrl(99));
    }

    // C2 rule: the default page has three default columns, then the group's emojis in order, none twice.
    @Test
    public void defaultEmojiPageListsEachEmojiOnce() throws Exception {
        StringBuilder emojis = new StringBuilder();
        // 18 emojis with ids 100 to 117, all in group 4.
        for (int id = 100; id < 118; id++) {
            emojis.append(id == 100 ? "" : ",").append("{'id':").append(id).append(",'img':'e.png'}");
        }
        call("addEmojiGroup", "{'emoji_groups':[{'id':4,'emojis':[" + emojis + "]}]}");
        call("setDefaultEmojis", "{'emoji_group_id':4,'default_emojis':[1,2,3,4,5,6,7,8,9]}");
        ArrayList<Integer> page = EmojiConfig.findEmojiGroupById(4).getEmojiPages().get(0);
        // Rows are nine wide: the defaults fill three columns over three rows and the group fills
        // the other six. Row one is 1, 2, 3 and 100 to 105; row two starts 4, 5, 6, 106.
        assertEquals(Arrays.asList(1, 2, 3, 100, 101, 102, 103, 104, 105, 4, 5, 6, 106), page.subList(0, 13));
        // Row three is 7, 8, 9 and 112 to 117, so the 27th entry, index 26, is 117.
        assertEquals(Integer.valueOf(117), page.get(26));
    }

    // C3: the channel list shows the channels, the latest first, with the unread count Unity gives and the date of older messages.
    @Test
    public void channelListShowsChannelsLatestFirstWithUnread() throws Exception {
        // Three channels get a message each; Bob's, on channel 3 from avatar 9, is dated a month
        // back so that its row shows a full date.
        push("pushMessages", 2, msg(21, 2, 8, "guild hello", 1700000300));
        push("pushMessages", 1, msg(11, 1, 8, "world hello", 1700000100));
        Calendar monthAgo = Calendar.getInstance();
        monthAgo.add(Calendar.MONTH, -1);
        push("pushMessages", 3, msg(31, 3, 9, "old", monthAgo.getTimeInMillis() / 1000));
        // Unity's unread total for Guild shows on its tab badge.
        call("updateUnreadInfo", "{'channel_id':2,'unread_total':5,'unread_id':21}");
        // Opening the channel list is reported to Unity with is_open true.
        ChatDriver.tap(view(CSShowChannelButton.class));
        assertEquals(true, unity("onChannelViewChange").get("is_open"));
        assertEquals(Arrays.asList("Bob", "Guild", "World"), rowNames());
        // A row previews its latest message with the sender's name in front.
        assertTrue(texts().contains("Ann: guild hello"));
        // The date pattern is three two-digit groups split by slashes, then hours and minutes.
        assertTrue(ChatDriver.textsIn(rowView("Bob")).matches("(?s).*\\d\\d/\\d\\d/\\d\\d \\d\\d:\\d\\d.*"));
        CSUnreadNumberView tabBadge = ChatDriver.viewsIn(view(CSChannelTabLayout.class), CSUnreadNumberView.class).get(0);
        assertEquals("5", tabBadge.getText().toString());
    }

    // C3: a row swiped left offers pin, delete and mute; each tells Unity and changes the list.
    @Test
    public void channelRowPinsDeletesAndMutes() throws Exception {
        push("pushMessages", 2, msg(21, 2, 8, "guild hello", 1700000300));
        // showChannelView opens the list from Unity's side.
        call("showChannelView", "{}");
        // In the swiped row's panel, child 0 pins, 1 deletes and 2 mutes; pinning Bob reports
        // is_top 1 and keeps him first.
        topPanel("Bob").getChildAt(0).performClick();
        assertEquals(3, unity("setTopChannel").getInt("channel_id"));
        assertEquals(1, unity("setTopChannel").getInt("is_top"));
        assertEquals(Arrays.asList("Bob", "Guild", "World"), rowNames());

        // Muting World reports no_disturb true and marks channel 1 as muted.
        topPanel("World").getChildAt(2).performClick();
        assertEquals(1, unity("setDisturbChannel").getInt("channel_id"));
        assertEquals(true, unity("setDisturbChannel").get("no_disturb"));
        assertTrue(ChatChannelUtils.getChatChannel(1).isNoDisturb());

        // Deleting Guild reports channel 2 and drops its row.
        topPanel("Guild").getChildAt(1).performClick();
        assertEquals(2, unity("deleteChannel").getInt("channel_id"));
        assertEquals(Arrays.asList("Bob", "World"), rowNames());
    }

    // C3 rule: a message in a pinned channel ends the last pin's lead; unread and mute updates reach the tab badge.
    @Test
    public void pinnedChannelsLeadAndUpdatesReachTheBadge() throws Exception {
        push("pushMessages", 1, msg(11, 1, 8, "old", 1700000100));
        push("pushMessages", 2, msg(21, 2, 8, "new", 1700000300));
        // Pinning channels 1 and 3 puts both ahead of 2, giving 3, 1, 2.
        ChatChannelUtils.getChatChannel(1).setIsTop(1);
        ChatChannelUtils.getChatChannel(3).setIsTop(1);
        assertEquals(Arrays.asList(3, 1, 2), ChatChannelUtils.getChannelList());
        // A message in pinned channel 3, dated earlier than both others, changes the order to 1,
        // 3, 2; channel 2, not pinned, stays last.
        push("pushMessages", 3, msg(31, 3, 9, "pinned news", 1700000050));
        assertEquals(Arrays.asList(1, 3, 2), ChatChannelUtils.getChannelList());

        // The unread total reaches World's tab badge, and a total of 0 hides it.
        call("updateUnreadInfo", "{'channel_id':1,'unread_total':3,'unread_id':11}");
        call("updateChannelDisturb", "{'channel_id':1,'no_disturb':1}");
        CSUnreadNumberView badge = ChatDriver.viewIn(view(CSChannelTabLayout.class), CSUnreadNumberView.class);
        assertEquals("3", badge.getText().toString());
        assertTrue(ChatChannelUtils.getChatChannel(1).isNoDisturb());
        call("updateUnreadInfo", "{'channel_id':1,'unread_total':0}");
        assertFalse(badge.isShown());
    }

    // C4: Unity, a tab and a channel row switch the channel; Unity hears of each switch.
    @Test
    public void tabsRowsAndUnitySwitchTheChannel() throws Exception {
        // A tap on the Guild tab switches to channel 2, tells Unity and shows the header "Guild
        // Chat".
        ChatDriver.tap(tab("Guild"));
        assertEquals(2, unity("changeChannel").getInt("channel_id"));
        assertEquals(2, ChatSystemStatus.getCurChannelId());
        assertNotNull(text("Guild Chat"));

        call("showChannelView", "{}");
        // A tap on Bob's row switches to channel 3 and closes the list, and both are reported.
        ChatDriver.tap(rowView("Bob"));
        assertEquals(3, unity("changeChannel").getInt("channel_id"));
        assertEquals(false, unity("onChannelViewChange").get("is_open"));

        // A switch ordered by Unity is still reported back, and the World tab takes the selected
        // text colour.
        call("changeChannel", "{'channel_id':1}");
        assertEquals(1, unity("changeChannel").getInt("channel_id"));
        assertEquals(0xFFFFF5B0, tab("World").getCurrentTextColor());
    }

    // C4 rule: Unity's inactive switch points the private tab at the channel, with its name and
    // unread count; the current channel stays.
    @Test
    public void inactiveSwitchPointsThePrivateTab() throws Exception {
        // The second tab, with channel_id 0 and is_changeable 1, is the slot the inactive switch
        // can fill.
        call("setChatTabs", "{'tabs':[{'channel_id':1,'tab_name':'World'},{'channel_id':0,'is_changeable':1}]}");
        call("updateUnreadInfo", "{'channel_id':3,'unread_total':2}");
        // active 0 points that tab at channel 3 without making it current.
        call("changeChannel", "{'channel_id':3,'active':0}");
        assertEquals(1, ChatSystemStatus.getCurChannelId());
        assertEquals(Arrays.asList("World", "Bob"), tabNames());
        // The tab takes Bob's name, and the badge beside it shows his unread count of 2.
        assertEquals("2", ChatDriver.viewIn((View) tab("Bob").getParent(), CSUnreadNumberView.class).getText().toString());
    }

    // C5: pushed messages become rows in time order; a pull at the top asks Unity for older ones, which go first.
    @Test
    public void feedShowsMessagesAndPullsOlderOnes() throws Exception {
        // Messages arrive newest first but show in time order, 11 before 12.
        push("pushMessages", 1, msg(12, 1, 8, "second", 1700000200), msg(11, 1, 8, "first", 1700000100));
        ListView list = view(CSMessageListView.class);
        String rows = ChatDriver.textsIn(list);
        assertTrue(rows.contains("first\n") && rows.indexOf("first\n") < rows.indexOf("second\n"));

        // A 250 pixel drag down at the top asks Unity for older messages of channel 1.
        ChatDriver.swipe(list, 0, 250);
        assertEquals(1, unity("pullMessages").getInt("channel_id"));
        // The pulled message 9 goes ahead of the rest: 9, 11, 12.
        push("pullMessages", 1, msg(9, 1, 8, "older", 1700000000));
        assertEquals(Arrays.asList(9, 11, 12), chatIds(1));
        assertTrue(ChatDriver.textsIn(list).contains("older\n"));

        // clearMessages empties both the channel's list and the feed.
        call("clearMessages", "{'channel_id':1}");
        assertTrue(ChatChannelUtils.getChatChannel(1).getMsgList().isEmpty());
        assertFalse(ChatDriver.textsIn(list).contains("older\n"));
    }

    // C5 rule: Unity's answer to a send updates the waiting message in place; delivery and red packets change their message.
    @Test
    public void sendAnswerDeliveryAndRedPacketUpdateTheirMessage() throws Exception {
        // The send comes from the channel object, not from the input; Unity sees a sendMessage
        // with a key.
        ChatChannelUtils.getChatChannel(3).userSendMessage("hi Bob");
        String key = unity("sendMessage").getString("key");
        // Unity's answer with that key gives the waiting message chat id 31 and status SEND
        // without adding a second entry.
        call("sendMessage", "{'key':'" + key + "','msg':" + msg(31, 3, 1, "hi Bob", 1700000400) + "}");
        ChatChannel bob = ChatChannelUtils.getChatChannel(3);
        assertEquals(1, bob.getMsgList().size());
        assertEquals(31, bob.getMsgList().get(0).getChatId());
        assertEquals(CSMessageSendStatusView.SEND, bob.getMsgList().get(0).getSendStatus());
        // messageReach moves message 31 to REACH.
        call("messageReach", "{'channel_id':3,'chat_ids':[31]}");
        assertEquals(CSMessageSendStatusView.REACH, bob.getMsgList().get(0).getSendStatus());

        // chat_type 3 with red_packet data makes a red packet message; openRedPacket then marks it
        // clicked.
        push("pushMessages", 1, "{'chat_type':3,'chat_id':15,'channel_id':1,'time_stamp':1700000500,"
                + "'red_packet':{'red_packet_content':'Gold','open_icon':'o.png','unopen_icon':'u.png','is_clicked':0}}");
        call("openRedPacket", "{'channel_id':1,'chat_id':15}");
        assertEquals(1, ChatChannelUtils.getChatChannel(1).getChatMessageFromId(15).getRedPacket().getIsClicked());
    }

    // C15: Unity's tip shows as a toast; the same tip again while it shows is dropped.
    @Test
    public void tipShowsOnceAsToast() throws Exception {
        // The same tip sent twice in a row shows once, and after 3100 ms more the toast is gone.
        call("showTipView", "{'alert_msg':'Saved!'}");
        call("showTipView", "{'alert_msg':'Saved!'}");
        UnityHost.run(100);
        assertEquals(1, occurrences(texts(), "Saved!"));
        UnityHost.run(3100);
        assertFalse(texts().contains("Saved!"));
    }

    /**
     * Tab labels in view order.
     */
    private static ArrayList<String> tabNames() {
        ArrayList<String> names = new ArrayList<>();
        for (CSChannelButton button : views(CSChannelButton.class)) {
            names.add(button.getText().toString());
        }
        return names;
    }

    /**
     * The first tab whose label equals name, or null.
     */
    private static CSChannelButton tab(String name) {
        for (CSChannelButton button : views(CSChannelButton.class)) {
            if (button.getText().toString().equals(name)) {
                return button;
            }
        }
        return null;
    }

    /**
     * Channel names in the model's list order, kept only where a row for that name is shown, so
     * the result checks order and visibility together.
     */
    private static ArrayList<String> rowNames() {
        ArrayList<String> names = new ArrayList<>();
        for (int id : ChatChannelUtils.getChannelList()) {
            if (rowView(ChatChannelUtils.getChatChannel(id).getChannelName()) != null) {
                names.add(ChatChannelUtils.getChatChannel(id).getChannelName());
            }
        }
        return names;
    }

    /**
     * The newline on both sides makes name match one whole shown text: "Bob" matches a text "Bob"
     * but not "Bobby". The leading "\n" lets the first text match too.
     */
    private static CSChannelView rowView(String name) {
        for (CSChannelView row : views(CSChannelView.class)) {
            if (("\n" + ChatDriver.textsIn(row)).contains("\n" + name + "\n")) {
                return row;
            }
        }
        return null;
    }

    /** Swipes a channel row left and answers the panel it uncovers (pin, delete, mute). */
    private static ViewGroup topPanel(String name) {
        // The short run lets the list settle before the row is found; the 200 pixel drag to the
        // left opens the panel, and the 500 ms run lets it finish opening.
        UnityHost.run(100);
        CSChannelView row = rowView(name);
        ChatDriver.swipe(row, -200, 0);
        UnityHost.run(500);
        return ChatDriver.viewIn(row, CSChannelTopPanel.class);
    }

    /**
     * Chat ids of the channel in the model's order.
     */
    private static ArrayList<Integer> chatIds(int channelId) {
        ArrayList<Integer> ids = new ArrayList<>();
        for (ChatMessage message : ChatChannelUtils.getChatChannel(channelId).getMsgList()) {
            ids.add(message.getChatId());
        }
        return ids;
    }

    /**
     * Splitting with limit -1 keeps trailing empty pieces, so a match at the very end still
     * counts: "a Saved! b Saved!" splits into three pieces, giving 2. Pattern.quote makes the part
     * literal.
     */
    private static int occurrences(String all, String part) {
        return all.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }
}
