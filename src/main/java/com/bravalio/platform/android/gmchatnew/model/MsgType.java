package com.bravalio.platform.android.gmchatnew.model;

/**
 * Message format of a GM chat row. The string value is the server's msg_format, and the int value
 * is the row's view type in MessageAdapter (100 is taken by the refresh header).
 */
public enum MsgType {
    TEXT("text", 0),
    IMG("img", 1),
    STORYLINE_NEW("storyline_new", 2),
    STORYLINE_NEW_REPLY("storyline_new_reply", 3),
    QUESTION_ANSWER("question_answer", 4),
    QUESTION_ANSWER_REPLAY("question_answer_replay", 5),
    FORM_ANSWER("form_answer", 6),
    SHARE_HELP_CENTER("share_help_center", 7),
    SHARE_INFO_CENTER("share_info_center", 8),
    SHARE_GIFTBAG("share_giftbag", 9),
    SHARE_ACTIVITY("share_activity", 10),
    JUDGEMENT("judgement", 11);

    private final String strValue;
    private final int intValue;

    MsgType(String strValue, int intValue) {
        this.strValue = strValue;
        this.intValue = intValue;
    }

    /**
     * Unknown or missing formats are shown as text.
     */
    public static MsgType getByStrValue(String msgFormat) {
        for (MsgType type : values()) {
            if (type.strValue.equals(msgFormat)) {
                return type;
            }
        }
        return TEXT;
    }

    public String getStrValue() {
        return strValue;
    }

    public int getIntValue() {
        return intValue;
    }
}
