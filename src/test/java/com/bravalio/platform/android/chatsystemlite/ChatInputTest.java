/*
 * Robolectric tests that drive the chat overlay the way a player and Unity would, then check both
 * what the views show and which JSON payloads reach Unity. Each test acts through ChatDriver: tap,
 * type and press work on views, call and push deliver Unity's calls and messages, and unity(name)
 * reads the payload Unity got under that method name, or null when there was none. UnityHost.run
 * advances time so that timeouts, scrolls and waits finish before an assertion, and several tests
 * depend on those waits. The 800 x 450 dp landscape screen at mdpi makes one dp one pixel, and the
 * pixel sizes checked below rely on that.
 */
package com.bravalio.platform.android.chatsystemlite;

import static com.bravalio.platform.android.chatsystemlite.ChatDriver.call;
import static com.bravalio.platform.android.chatsystemlite.ChatDriver.msg;
import static com.bravalio.platform.android.chatsystemlite.ChatDriver.press;
import static com.bravalio.platform.android.chatsystemlite.ChatDriver.push;
import static com.bravalio.platform.android.chatsystemlite.ChatDriver.tap;
import static com.bravalio.platform.android.chatsystemlite.ChatDriver.text;
import static com.bravalio.platform.android.chatsystemlite.ChatDriver.texts;
import static com.bravalio.platform.android.chatsystemlite.ChatDriver.textsIn;
import static com.bravalio.platform.android.chatsystemlite.ChatDriver.type;
import static com.bravalio.platform.android.chatsystemlite.ChatDriver.unity;
import static com.bravalio.platform.android.chatsystemlite.ChatDriver.view;
import static com.bravalio.platform.android.chatsystemlite.ChatDriver.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bravalio.platform.android.chatsystemlite.MockEnv.MockEnv;
import com.bravalio.platform.android.chatsystemlite.model.ChatMessage;
import com.bravalio.platform.android.chatsystemlite.model.resource.ChatBubble;
import com.bravalio.platform.android.chatsystemlite.utils.ChatChannelUtils;
import com.bravalio.platform.android.chatsystemlite.widget.common.SmoothImageView.SmoothImageView;
import com.bravalio.platform.android.chatsystemlite.widget.contentView.chatContent.CSChatSendImageView;
import com.bravalio.platform.android.chatsystemlite.widget.contentView.chatContent.CSMessageListView;
import com.bravalio.platform.android.chatsystemlite.widget.contentView.chatContent.CSTopPostView;
import com.bravalio.platform.android.chatsystemlite.widget.contentView.chatContent.guildPost.GuildPostListView;
import com.bravalio.platform.android.chatsystemlite.widget.contentView.chatContent.guildPost.PostMessageView;
import com.bravalio.platform.android.chatsystemlite.widget.contentView.chatContent.guildPost.PostRefreshView;
import com.bravalio.platform.android.chatsystemlite.widget.contentView.chatInput.emojiView.CSEmojiImageView;
import com.bravalio.platform.android.chatsystemlite.widget.contentView.chatInput.emojiView.CSEmojiLayout;
import com.bravalio.platform.android.chatsystemlite.widget.contentView.chatInput.emojiView.CSEmojiTabLayout;
import com.bravalio.platform.android.chatsystemlite.widget.contentView.chatInput.inputView.CSChatInputEditText;
import com.bravalio.platform.android.chatsystemlite.widget.contentView.chatInput.inputView.CSChatInputEmojiButton;
import com.bravalio.platform.android.chatsystemlite.widget.contentView.chatInput.inputView.CSChatInputRefView;
import com.bravalio.platform.android.chatsystemlite.widget.contentView.chatInput.inputView.CSChatInputSendButton;
import com.bravalio.platform.android.chatsystemlite.widget.contentView.chatInput.inputView.CSChatInputToolButton;
import com.bravalio.platform.android.chatsystemlite.widget.contentView.chatInput.toolView.CSChatToolImageButton;
import com.bravalio.platform.android.chatsystemlite.widget.contentView.chatMessage.CSMessageAvatarView;
import com.bravalio.platform.android.chatsystemlite.widget.contentView.chatMessage.CSMessageContent;
import com.bravalio.platform.android.chatsystemlite.widget.contentView.chatMessage.CSMessageImage;
import com.bravalio.platform.android.chatsystemlite.widget.contentView.chatMessage.CSMessageRefView;
import com.bravalio.platform.android.chatsystemlite.widget.contentView.chatMessage.CSMessageSendStatusView;
import com.bravalio.platform.android.chatsystemlite.widget.contentView.chatMessage.CSMessageTranslateButton;
import com.unity3d.player.UnityHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** Sending, emoji, pictures, message actions, translation, input, receipts, posts, screenshot, dev mock. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h450dp-land-mdpi")
public class ChatInputTest {

    /**
     * ChatDriver.start runs before each test, and the counts asserted below, such as one
     * sendMessage after one send, take each test as starting with no recorded calls to Unity.
     */
    @Before
    public void start() throws Exception {
        ChatDriver.start();
    }

    // C6: typed text goes to Unity and into the feed; an empty input or a send inside the channel's cooldown is refused with a tip.
    @Test
    public void sendTextGoesToUnityUnlessEmptyOrTooSoon() throws Exception {
        // With nothing typed, the send button only shows a tip and never calls Unity.
        tap(view(CSChatInputSendButton.class));
        assertTrue(texts().contains("You haven't written anything!"));
        assertNull(unity("sendMessage"));
        // Unity's second init rebuilds the input; the one it replaced no longer sends its draft
        type("draft");
        // ChatDriver.WIDTH and 450 are the overlay width and height, the same pair the overlay
        // tests find after start.
        UnityHost.command("ChatSystem.initChatSystem [$activity," + ChatDriver.WIDTH + ",450,0,0]");
        tap(view(CSChatInputSendButton.class));
        assertNull(unity("sendMessage"));

        // msg_cd is the channel's cooldown between sends; 60000 is far longer than any gap here,
        // since nothing in this test advances UnityHost's clock between the two sends.
        call("setChannels", "{'channels':[{'channel_id':1,'channel_type':1,'channel_name':'World','msg_cd':60000}]}");
        type("hello");
        tap(view(CSChatInputSendButton.class));
        // The payload names channel 1 and carries the typed text unchanged.
        assertEquals(1, unity("sendMessage").getInt("channel_id"));
        assertEquals("hello", unity("sendMessage").getString("content"));
        // A send that goes out clears the input and adds the message to the feed at once, before
        // Unity answers.
        assertEquals("", view(CSChatInputEditText.class).getText().toString());
        // The trailing newline ties the match to the end of one shown text in the list.
        assertTrue(textsIn(list()).contains("hello\n"));

        type("again");
        tap(view(CSChatInputSendButton.class));
        // The second send falls inside the cooldown, so only the tip appears and the text is not
        // sent.
        assertTrue(texts().contains("Don't be a chatterbox!"));
        // The count is still 1, so the refused send never reached Unity.
        assertEquals(1, ChatDriver.count("sendMessage"));
    }

    // C6 rule: a send Unity does not answer shows loading, then failed; a tap on the failed mark resends it.
    @Test
    public void unansweredSendFailsAndResendsOnTap() throws Exception {
        // No setChannels here, so channel 1 keeps the setup from ChatDriver.start.
        type("lost");
        tap(view(CSChatInputSendButton.class));
        // The key names the pending message; the resend below must carry the same one.
        String key = unity("sendMessage").getString("key");
        // After 1200 ms with no answer, the latest message of channel 1 is still waiting with
        // LOADING.
        UnityHost.run(1200);
        assertEquals(CSMessageSendStatusView.LOADING, ChatChannelUtils.getChatChannel(1).getLatestMsg().getSendStatus());
        // Another 5200 ms, 6400 in all, and the status view shows the failed mark as a drawable.
        UnityHost.run(5200);
        CSMessageSendStatusView failed = view(CSMessageSendStatusView.class);
        assertNotNull(failed.getDrawable());
        // A tap on the failed mark goes out as resendMessage with the original key and text, not
        // as a new send.
        tap(failed);
        assertEquals(key, unity("resendMessage").getString("key"));
        assertEquals("lost", unity("resendMessage").getString("content"));
    }

    // C6 rule: in a paid channel Unity is asked first and the text goes out only when it agrees; a shared text goes out as a share.
    @Test
    public void paidChannelAsksUnityFirstAndSharesGoOutAsShares() throws Exception {
        // need_pay 1 makes channel 1 paid, so the send button first asks Unity through
        // checkIfSend.
        call("setChannels", "{'channels':[{'channel_id':1,'channel_type':1,'channel_name':'World','need_pay':1}]}");
        type("paid words");
        tap(view(CSChatInputSendButton.class));
        assertEquals(1, unity("checkIfSend").getInt("channel_id"));
        // Until Unity agrees, nothing is sent and the typed text stays in the input.
        assertNull(unity("sendMessage"));
        assertEquals("paid words", view(CSChatInputEditText.class).getText().toString());
        // if_send 1 is the agreement; only then does sendMessage go out with the kept text and the
        // input clear.
        call("checkIfSend", "{'channel_id':1,'if_send':1}");
        assertEquals("paid words", unity("sendMessage").getString("content"));
        assertEquals("", view(CSChatInputEditText.class).getText().toString());

        // watchShareSend fills the input with Unity's share text; sending that text is reported as
        // sendShare, not sendMessage.
        call("watchShareSend", "{'channel_id':1,'text':'Look at my hero!'}");
        assertEquals("Look at my hero!", view(CSChatInputEditText.class).getText().toString());
        tap(view(CSChatInputSendButton.class));
        assertEquals(1, unity("sendShare").getInt("channel_id"));
        // The count stays at the one paid message, so the share did not also go out as a plain
        // message.
        assertEquals(1, ChatDriver.count("sendMessage"));
    }

    // C7: the emoji panel puts an emoji's code in the input and sends a sticker at once.
    @Test
    public void emojiPanelInsertsEmojiAndSendsSticker() throws Exception {
        // The emoji button reports itself to Unity with type "emoji" and opens the panel.
        tap(view(CSChatInputEmojiButton.class));
        assertEquals("emoji", unity("onButtonClick").getString("type"));
        assertNotNull(view(CSEmojiLayout.class));
        // The panel may hold emoji views that are not on screen, so the helper taps the first
        // visible one.
        tap(onScreen(CSEmojiImageView.class));
        // A plain emoji goes into the input as its code in brackets, [#1] for emoji 1, and Unity
        // hears which emoji was used.
        assertEquals("[#1]", view(CSChatInputEditText.class).getText().toString());
        assertEquals(1, unity("updateDefaultEmoji").getInt("emoji_id"));

        // The panel's second tab is picked, and the 300 ms wait lets the switch settle before the
        // next tap looks for a visible view.
        tap(view(CSEmojiTabLayout.class).getChildAt(1));
        UnityHost.run(300);
        tap(onScreen(CSEmojiImageView.class));
        // A sticker skips the input and goes out at once as sendImage, flagged with is_sticker 1
        // and carrying its id and image path.
        JSONObject sticker = unity("sendImage");
        assertEquals(1, sticker.getInt("is_sticker"));
        assertEquals(21, sticker.getInt("sticker_id"));
        assertTrue(sticker.getString("image_uri").endsWith("chat_res/s1.png"));
    }

    // C7 rule: a known emoji code in a message becomes its image, an unknown one stays as typed.
    @Test
    public void messageShowsKnownEmojiAsImageAndKeepsUnknownCode() throws Exception {
        // msg builds a message from chat id, channel id, avatar id, content and a time in seconds.
        // [#2] names a configured emoji and [#99] does not; getEmojiUrl(99) gives "" in the
        // overlay tests.
        push("pushMessages", 1, msg(11, 1, 8, "hi [#2] and [#99]", 1700000100));
        String shown = view(CSMessageContent.class).getText().toString();
        // The known code no longer appears in the text because an image stands in its place.
        assertFalse(shown.contains("[#2]"));
        assertTrue(shown.contains("[#99]"));
    }

    // C8: a picture from the album or the camera waits as a thumbnail; a tap sends it to Unity.
    @Test
    public void pictureFromAlbumOrCameraIsSentFromItsThumbnail() throws Exception {
        // An 800 x 200 JPEG in a temporary file plays the part of the picture a picker returns.
        File photo = photo();
        // The tool button reports type "tool" to Unity and opens the tool buttons; the second one
        // is the album.
        tap(view(CSChatInputToolButton.class));
        assertEquals("tool", unity("onButtonClick").getString("type"));
        tap(views(CSChatToolImageButton.class).get(1));
        // The result command answers the album with -1, the value of Activity.RESULT_OK, and the
        // photo, which then waits as a thumbnail.
        UnityHost.command("result 10000 -1 " + photo);
        tap(view(CSChatSendImageView.class));
        JSONObject image = unity("sendImage");
        // The sent size is the photo's own 800 x 200, not a scaled one.
        assertEquals(800, image.getInt("width"));
        assertEquals(200, image.getInt("height"));
        assertTrue(new File(image.getString("image_uri")).isFile());
        // Sending removes the thumbnail. The feed row decodes the file at sample 4, since 800 / 4
        // = 200 still covers 141 pixels while 800 / 8 = 100 would not, hence the width of 200
        // checked next.
        assertNull(view(CSChatSendImageView.class));
        // the row decodes it at a power-of-two sample that still covers its 141 x 35 pixels
        assertEquals(200, ((BitmapDrawable) ChatDriver.viewIn(list(), CSMessageImage.class).getDrawable()).getBitmap().getWidth());

        // The first tool button is the camera; it needs the grant before its result is taken, and
        // its picture also waits as a thumbnail.
        tap(views(CSChatToolImageButton.class).get(0));
        UnityHost.command("grant");
        UnityHost.command("result 10001 -1 " + photo);
        assertNotNull(view(CSChatSendImageView.class));
    }

    // C9: taps on a message and its avatar go to Unity; a long press offers copy, report and reply; a picture opens the preview.
    @Test
    public void messageActionsCopyReportReplyAndTaps() throws Exception {
        // Message 21 is text from avatar 8, and message 22 is a 64 x 64 picture served by
        // UnityHost's local server under chat_res.
        push("pushMessages", 1, msg(21, 1, 8, "guild hello", 1700000100), "{'chat_type':8,'chat_id':22,'channel_id':1,'avatar_id':8,"
                + "'time_stamp':1700000200,'image_message':{'img_url':'" + UnityHost.server.url() + "chat_res/pic.png','width':64,'height':64}}");
        // The picture loads over the network, so the test waits up to 5000 ms for its bitmap
        // before tapping it.
        UnityHost.waitFor(() -> ((BitmapDrawable) view(CSMessageImage.class).getDrawable()).getBitmap() != null, 5000);
        UnityHost.run(500); // the list's scroll to the new rows ends
        // A tap on the picture opens the full-size preview; the 500 ms waits let it open and
        // close.
        tap(view(CSMessageImage.class));
        UnityHost.run(500);
        SmoothImageView preview = view(SmoothImageView.class);
        assertNotNull(preview.getDrawable());
        // A tap on the preview closes it, and after the wait no preview view remains.
        tap(preview);
        UnityHost.run(500);
        assertNull(view(SmoothImageView.class));

        // Taps on the text and on the avatar each go to Unity with the message's chat id, 21.
        tap(view(CSMessageContent.class));
        assertEquals(21, unity("onMsgClick").getInt("chat_id"));
        ChatDriver.viewIn(list(), CSMessageAvatarView.class).performClick();
        assertEquals(21, unity("onAvatarClick").getInt("chat_id"));

        // Each action below starts from its own long press on the message.
        press(view(CSMessageContent.class));
        tap(text("Copy"));
        // Copy puts the message text on the system clipboard.
        ClipboardManager clipboard = (ClipboardManager) UnityHost.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("guild hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        press(view(CSMessageContent.class));
        tap(text("Report"));
        assertEquals(21, unity("reportMessage").getInt("chat_id"));
        press(view(CSMessageContent.class));
        // Reply shows the quote above the input and starts the text with the author's name, Ann
        // for avatar 8.
        tap(text("Reply"));
        assertNotNull(view(CSChatInputRefView.class));
        assertEquals("@Ann ", view(CSChatInputEditText.class).getText().toString());
        ChatDriver.type("hi");
        tap(view(CSChatInputSendButton.class));
        // The reply carries the quoted chat id 21, and its content joins the "@Ann " prefix and
        // the typed "hi".
        assertEquals(21, unity("sendMessage").getInt("ref_chat_id"));
        assertEquals("@Ann hi", unity("sendMessage").getString("content"));

    }

    // C9 rule: a tap on a quote whose message is gone shows the reply tip.
    @Test
    public void quoteOfAGoneMessageShowsTip() throws Exception {
        // expire 1 marks the quoted message 5 as gone.
        push("pushMessages", 1, "{'chat_type':0,'chat_id':23,'channel_id':1,'avatar_id':8,'chat_content':'answer','time_stamp':1700000300,"
                + "'ref_message':{'ref_chat_id':5,'ref_chat_type':0,'name':'Cid','content':'old words','expire':1}}");
        // A tap on the quote then shows the tip instead of opening the message.
        tap(view(CSMessageRefView.class));
        assertTrue(texts().contains("The quoted message can no longer be viewed."));
    }

    // C10: the translate button asks Unity; its answer replaces the text, a "same" answer keeps it; Unity can hide translations.
    @Test
    public void translationShowsUnitysAnswer() throws Exception {
        push("pushMessages", 1, msg(21, 1, 8, "bonjour", 1700000100), msg(22, 1, 8, "hello", 1700000200));
        // The first translate button belongs to message 21, the earlier row.
        tap(views(CSMessageTranslateButton.class).get(0));
        assertEquals(21, unity("getTranslation").getInt("chat_id"));
        // A real translation replaces the original text in its row.
        call("getTranslation", "{'channel_id':1,'chat_id':21,'translation':'good day','is_same':0,'translation_source':'fr'}");
        // is_same 1 with an empty translation keeps "hello" and only sets the message's status to
        // SAME.
        call("getTranslation", "{'channel_id':1,'chat_id':22,'translation':'','is_same':1,'translation_source':'en'}");
        String rows = textsIn(list());
        assertTrue(rows.contains("good day\n") && !rows.contains("bonjour\n"));
        // The source language "fr" is shown in ChatBubble's default translation colour.
        assertEquals(Color.parseColor(ChatBubble.DEFAULT_TRL_COLOR), text("fr").getCurrentTextColor());
        assertEquals(CSMessageTranslateButton.SAME, ChatChannelUtils.getChatChannel(1).getChatMessageFromId(22).getTranslateStatus());

        // if_show 0 puts the original texts back and removes every translate button.
        call("showOrHideTranslation", "{'if_show':0}");
        rows = textsIn(list());
        assertTrue(rows.contains("bonjour\n"));
        assertTrue(views(CSMessageTranslateButton.class).isEmpty());
    }

    // C11: "@" asks Unity for a player, whose name Unity puts in; typing goes to Unity and Unity's typing shows on the tab.
    @Test
    public void mentionsAndTyping() throws Exception {
        // Typing "@" asks Unity to pick a player in channel 1 and also reports that the input is
        // no longer empty.
        type("@");
        assertEquals(1, unity("atPlayer").getInt("channel_id"));
        assertEquals(false, unity("onTyping").get("empty"));
        // Unity's pick inserts "@Bob ", then addInputText appends "gg" as plain text, since is_at
        // is false.
        call("atPlayer", "{'name':'Bob'}");
        call("addInputText", "{'text':'gg','is_at':false}");
        assertEquals("@Bob gg", view(CSChatInputEditText.class).getText().toString());

        // Unity's typing report for channel 2 shows "Typing…"; the report with empty true removes
        // it.
        call("onTyping", "{'channel_id':2,'empty':false}");
        assertNotNull(text("Typing…"));
        call("onTyping", "{'channel_id':2,'empty':true}");
        assertNull(text("Typing…"));
    }

    // C12: Unity closes a channel's input with a tip and labels its send button.
    @Test
    public void unitySetsTheInputOfEachChannel() throws Exception {
        // type -1 closes channel 1's input and shows its tip as the input text; type 1 leaves
        // channel 2 open with "Go" on its send button.
        call("setChatInput", "{'status_list':[{'channel_id':1,'type':-1,'input_tip':'Muted here'},{'channel_id':2,'type':1,'send_text':'Go'}]}");
        assertEquals("Muted here", view(CSChatInputEditText.class).getText().toString());
        // The closed input cannot take focus, and its send button sends nothing to Unity.
        assertFalse(view(CSChatInputEditText.class).isFocusable());
        tap(view(CSChatInputSendButton.class));
        assertNull(unity("onButtonClick"));

        // Each channel keeps its own status, applied on a switch, so channel 2 shows its own
        // settings.
        call("changeChannel", "{'channel_id':2}");
        assertTrue(view(CSChatInputEditText.class).isFocusable());
        assertEquals("Go", textsIn(view(CSChatInputSendButton.class)).trim());
    }

    // C13: messages seen in the shown chat are reported read once, in one batch a channel; one sent here is not.
    @Test
    public void readReceiptsComeInOneBatchOnlyWhileShown() throws Exception {
        // The first toggle hides the chat, so the two messages arrive while it is hidden and
        // produce no receipt.
        UnityHost.command("ChatSystem.showOrHideChatView");
        push("pushMessages", 1, msg(11, 1, 8, "one", 1700000100), msg(12, 1, 8, "two", 1700000200));
        UnityHost.run(500);
        assertNull(unity("updateReadStatus"));
        // Showing the chat again reports both messages once, in one updateReadStatus with ids 11
        // and 12.
        UnityHost.command("ChatSystem.showOrHideChatView");
        UnityHost.run(500);
        assertEquals(ChatDriver.ids(11, 12).toString(), unity("updateReadStatus").getJSONArray("chat_ids").toString());
        assertEquals(1, ChatDriver.count("updateReadStatus"));

        // A message in channel 2 is reported when that channel is shown, in its own batch.
        push("pushMessages", 2, msg(21, 2, 8, "guild", 1700000300));
        call("changeChannel", "{'channel_id':2}");
        UnityHost.run(500);
        assertEquals(2, unity("updateReadStatus").getInt("channel_id"));
        // A message sent from here adds no receipt: the count stays at 2.
        type("mine");
        tap(view(CSChatInputSendButton.class));
        UnityHost.run(500);
        assertEquals(2, ChatDriver.count("updateReadStatus"));
    }

    // C14: the posts tab shows Unity's posts; like, tap, publish, pull and the pinned card go to Unity; a deleted post goes.
    @Test
    public void guildPostsScreen() throws Exception {
        // Posts live in channel 2, so the test switches there first.
        call("changeChannel", "{'channel_id':2}");
        // Post 51 is pinned with three likes; post 52 comes from msg with avatar 7.
        push("pushPosts", 2, "{'chat_type':0,'chat_id':51,'channel_id':2,'avatar_id':8,'avatar_name':'Ann','chat_content':'Raid at nine',"
                + "'time_stamp':1700001000,'read_status':0,'like_num':3,'is_top':1}", msg(52, 2, 7, "Bring potions", 1700002000));
        CSTopPostView pinned = view(CSTopPostView.class);
        assertTrue(textsIn(pinned).contains("Raid at nine"));
        // "Announcement" opens the posts screen, which lists both posts.
        tap(text("Announcement"));
        assertEquals(2, views(PostMessageView.class).size());
        // After 400 ms the shown posts are reported read, newest first: 52 at time 1700002000
        // before 51 at 1700001000.
        UnityHost.run(400);
        assertEquals(ChatDriver.ids(52, 51).toString(), unity("updatePostReadStatus").getJSONArray("chat_ids").toString());

        // The text "3" is post 51's like count; its parent is the like control, and this first tap
        // reports is_like 1.
        tap((View) text("3").getParent());
        assertEquals(51, unity("changePostLikeStatus").getInt("chat_id"));
        assertEquals(1, unity("changePostLikeStatus").getInt("is_like"));
        tap(text("Bring potions"));
        assertEquals(52, unity("onPostClick").getInt("chat_id"));
        tap(text("Publish"));
        assertNotNull(unity("openPostEditing"));
        // A 300 pixel drag down on the list pulls for more, and after 700 ms Unity is asked
        // through pullPosts for channel 2.
        ChatDriver.swipe(view(GuildPostListView.class), 0, 300);
        UnityHost.run(700);
        assertEquals(2, unity("pullPosts").getInt("channel_id"));

        // deletePost removes post 52 from the screen after a 300 ms wait.
        call("deletePost", "{'channel_id':2,'chat_id':52}");
        UnityHost.run(300);
        assertFalse(texts().contains("Bring potions"));
    }

    // C14 rule: pulled posts go under the refresh header; a tap on the pinned card closes it and opens the posts.
    @Test
    public void pulledPostsGoUnderTheHeaderAndPinnedCardOpensPosts() throws Exception {
        call("changeChannel", "{'channel_id':2}");
        // One pinned post, so the card shows it.
        push("pushPosts", 2, "{'chat_type':0,'chat_id':51,'channel_id':2,'avatar_id':8,'chat_content':'Raid','time_stamp':1700001000,'is_top':1}");
        // A tap on the card tells Unity to close it and opens the posts screen with its single
        // post.
        tap(view(CSTopPostView.class));
        assertEquals(51, unity("closeTopPost").getInt("chat_id"));
        assertEquals(1, views(PostMessageView.class).size());

        // Pulled posts go between the refresh header and the posts already shown.
        push("pullPosts", 2, msg(53, 2, 7, "Older", 1700000500));
        UnityHost.run(300);
        RecyclerView list = view(GuildPostListView.class);
        // Adapter position 0 is the refresh header, 1 the pulled post 53 and 2 the pinned post 51.
        assertTrue(list.findViewHolderForAdapterPosition(0).itemView instanceof PostRefreshView);
        assertTrue(textsIn(list.findViewHolderForAdapterPosition(1).itemView).contains("Older"));
        assertTrue(textsIn(list.findViewHolderForAdapterPosition(2).itemView).contains("Raid"));
    }

    // C16: Unity gets the overlay as a PNG of its size.
    @Test
    public void screenshotIsThePngOfTheOverlay() throws Exception {
        // At scale 1 the PNG has the overlay's own width and height.
        byte[] png = ChatSystem.getScreenShot(1f);
        Bitmap shot = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(ChatDriver.WIDTH, shot.getWidth());
        assertEquals(450, shot.getHeight());
        // A pixel 5 pixels in from the top-right corner matches the expected colour.
        assertEquals(0xff1b2533, shot.getPixel(ChatDriver.WIDTH - 5, 5));
    }

    // C17: in dev mode every call to Unity also reaches the mock server, whose answers come back as Unity's.
    @Test
    public void devMockAnswersSendsThroughItsWebsocket() throws Exception {
        // The connection count taken before dev mode lets the wait below see a new connection
        // rather than an old one.
        int connections = UnityHost.server.chat.mock.getConnections().size();
        // The command builds a MockEnv with the websocket path and player parameters, and the next
        // one turns dev mode on.
        UnityHost.command("new " + MockEnv.class.getName() + " [\"$chatws?avatar_id=1&avatar_name=Me\"]");
        UnityHost.command("ChatSystem.setDevMode [true]");
        try {
            assertTrue(UnityHost.waitFor(() -> UnityHost.server.chat.mock.getConnections().size() > connections, 5000));
            UnityHost.run(300);
            // The array lets the lambda below read the messages set inside the loop.
            ChatMessage[] sent = new ChatMessage[2];
            for (int i = 0; i < 2; i++) {
                type("mocked " + i);
                tap(view(CSChatInputSendButton.class));
                sent[i] = ChatChannelUtils.getChatChannel(1).getLatestMsg();
            }
            // The mock server's answers give each sent message a chat id above zero; the wait
            // allows up to 5000 ms.
            assertTrue(UnityHost.waitFor(() -> sent[0].getChatId() > 0 && sent[1].getChatId() > 0, 5000));
            UnityHost.run(1200);
            // The two sends got different ids, and both end as sent by the user with no send
            // status left.
            assertTrue(sent[0].getChatId() != sent[1].getChatId());
            for (ChatMessage message : sent) {
                assertEquals(CSMessageSendStatusView.NONE, message.getSendStatus());
                assertTrue(message.isFromUser());
            }
        } finally {
            // Dev mode is switched off even when an assertion fails, so it is not left on for
            // later tests.
            ChatSystem.setDevMode(false);
        }
    }

    /**
     * The chat screen's message list, the first CSMessageListView found.
     */
    private static CSMessageListView list() {
        return view(CSMessageListView.class);
    }

    /**
     * Returns the first view of the type that ChatDriver counts as on screen, or null when none
     * is; used where more views exist than are visible.
     */
    private static <T extends View> T onScreen(Class<T> type) {
        for (T view : views(type)) {
            if (ChatDriver.onScreen(view)) {
                return view;
            }
        }
        return null;
    }

    /** An 800 x 200 JPEG, as a camera or the album gives one. */
    private static File photo() throws Exception {
        // The photo is one blue 800 x 200 bitmap, so its decoded size is known.
        Bitmap bitmap = Bitmap.createBitmap(800, 200, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(Color.BLUE);
        File file = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The JPEG keeps the 800 x 200 size that the picture test checks in the sent payload.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
