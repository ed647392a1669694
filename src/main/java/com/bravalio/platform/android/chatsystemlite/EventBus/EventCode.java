/*
 * Integer event codes that key the EventBus listener lists. A code only links whoever posts it
 * with whoever registered for it, so each value must differ from all the others, or listeners for
 * unrelated events would fire together. The values are not in numeric order, so a new code needs a
 * number that is not yet taken.
 */
package com.bravalio.platform.android.chatsystemlite.EventBus;

public class EventCode {
    // channel input room
    public final static int ADD_EMOJI = 1;
    public final static int CHANGE_EMOJI_VIEW = 2;
    public final static int CHANGE_KEYBOARD = 3;
    public final static int INPUT_FOCUS = 4;
    public final static int ADD_INPUT_TEXT = 5;

    // chat main view, chat view
    public final static int PUSH_MESSAGES_SCROLL = 16;
    public final static int SHOW_SCROLL_BOTTOM_ICON = 18;
    public final static int CHAT_IMAGE_DOWNLOADED = 20;

    public final static int TEST = 10000;

    public final static int HIDE_CHANNEL_VIEW = 101;
    public final static int REFRESH_LISTVIEW_HEARDERVIEW = 103;
    public final static int SHOW_CHANNEL_VIEW_REAL = 107;
    public final static int HIDE_CHANNEL_VIEW_REAL = 108;
    public final static int REFRESH_TOP_POST_VIEW = 111;
    public static final int CONTENT_SELECTOR_CLICK = 105;
    
    public static final int USER_SEND_MESSAGE = 6;
    public static final int WATCH_SHARE_SEND = 17;
    public static final int UPDATE_RESPONSE_TIP = 19;

    public final static int ADD_CHANNELS = 7;
    public final static int SHOW_CHANNEL_VIEW = 100;
    public final static int SCROLL_TO_BOTTOM = 102;
    public final static int SHOW_OR_HIDE_GUILD_POST_VIEW = 110;
    public final static int SCROLL_POST_BY_MESSAGE = 114;
    /**
     * The payload carries an "index" key holding the number of posts that ChatChannel.pullPosts
     * just put at the front of the list.
     */
    public final static int SCROLL_POST_BY_INDEX = 115;
    public final static int CHANGE_EMOJI_GROUP = 8;
    public static final int UPDATE_CHANNEL_LIST = 11;
    /**
     * Posted with a null payload, as is every code ChatChannel posts except SCROLL_POST_BY_INDEX,
     * so listeners must not assume data is present.
     */
    public static final int UPDATE_MESSAGE_LIST = 10;
    public static final int CHANGE_CURRENT_CHANNEL = 9;
    public static final int UPDATE_TAB_UNREAD = 12;
    public static final int UPDATE_CURRENT_UNREAD = 13;
    public static final int INIT_PERSONAL_TAB_ID = 109;
    public static final int SHOW_TOAST_VIEW = 106;
    public static final int UDPATE_POST_UNREAD_TOTAL = 113;
    public static final int UPDATE_CHANNEL_NO_DISTURB = 112;
    public static final int REFRESH_COMPLETE = 104;
    public static final int UPDATE_GM_UNREAD_INFO = 117;
    public static final int UPDATE_POST_VIEW = 116;
    public static final int UPDATE_DEFAULT_EMOJIS = 15;
    public static final int DELETE_POST_MESSAGE = 118;
}
