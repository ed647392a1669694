package com.bravalio.platform.android.gmchatnew.utils;

import android.text.TextUtils;

import com.bravalio.platform.android.gmchatnew.model.MsgType;
import com.bravalio.platform.android.gmchatnew.model.message.ShareMessage;

/**
 * Local content of shared items. A gift bag is known by its price in the game's price_info
 * (setGMChatParams), keyed by gift bag id; nothing else is configured on the client, so other
 * shares count as expired.
 */
public class ShareMsgConfig {

    /**
     * Returns a new object on every call, so callers may change it; null when the item is unknown.
     */
    public static ShareMessage getShareResByMessage(MsgType msgType, long id) {
        if (msgType != MsgType.SHARE_GIFTBAG) {
            return null;
        }
        String price = ChatConst.getPriceInfo().optString(String.valueOf(id));
        if (TextUtils.isEmpty(price)) {
            return null;
        }
        ShareMessage shareMessage = new ShareMessage();
        shareMessage.setId(id);
        shareMessage.setTitle(price);
        shareMessage.setContent(price);
        return shareMessage;
    }
}
