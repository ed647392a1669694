/*
 * Fixed integer ids for the chat system's layouts and message, channel, quote and guild-post
 * views.
 */
package com.bravalio.platform.android.chatsystemlite;

public class ChatSystemViewID {
    public static final int CS_CHANNEL_TAB_LAYOUT_ID = 1;
    public static final int CS_CHAT_CONTENT_LAYOUT_ID = 2;
    public static final int CS_CHAT_INTPUT_LAYOUT_ID = 3;

    public static final int CS_CHAT_MESSAGE_BASE_CHAT_AVATAR_ID = 4;
    public static final int CS_CHAT_MESSAGE_BUBBLE_ID = 5;
    public static final int CS_CHAT_MESSAGE_TIME_ID = 6;
    /**
     * The numbers are not contiguous: 7 and 10 to 15 are skipped.
     */
    public static final int CS_CHAT_MESSAGE_BUBBLE_LAYOUT_ID = 8;

    public static final int CS_CHAT_MESSAGE_SEND_STATUS_ID = 9;

    /**
     * 17 is declared before 16, so order in the file does not follow value.
     */
    public static final int CS_CHAT_MESSAGAE_TITLE_ID = 17;
    public static final int CS_CHAT_CHANNEL_TIP_VIEW = 16;

    public static final int CHANNEL_NAME_VIEW = 18;
    public static final int CHANNEL_CONTENT_VIEW = 19;
    public static final int CHANNEL_TIME_VIEW = 20;

    public static final int REF_TIP_VIEW = 21;
    public static final int REF_CLOSE_VIEW = 22;
    public static final int REF_NAME_TEXT_VIEW = 23;
    public static final int PERSONAL_NAME_VIEW = 24;
    public static final int SECONDARY_MENU_VIEW = 25;

    /**
     * Values jump from 25 to 32 here.
     */
    public static final int GUILD_POST_TEXT_VIEW = 32;
    public static final int POST_MESSAGE_BOTTOM_LAYOUT = 33;
    public static final int POST_MESSAGE_TRANSLATION_RESOURCE_VIEW = 34;
}
