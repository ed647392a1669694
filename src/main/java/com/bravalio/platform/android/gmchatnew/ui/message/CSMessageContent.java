package com.bravalio.platform.android.gmchatnew.ui.message;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.gmchatnew.GMChatSystem;
import com.bravalio.platform.android.gmchatnew.model.ChatBubble;
import com.bravalio.platform.android.gmchatnew.model.ChatMessage;
import com.bravalio.platform.android.gmchatnew.ui.common.ChatTextView;
import com.bravalio.platform.android.gmchatnew.utils.ChatConst;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.gmchatnew.utils.MessageContentParser;
import com.bravalio.platform.android.utils.XinydUtils;

/**
 * Text of a chat row, or in translation mode its translation, rendered from the GM markup
 * (colours, images, links, emoji) by MessageContentParser. Player text is escaped first, so it
 * shows as typed.
 */
public class CSMessageContent extends ChatTextView {

    private final MessageContentParser.ContentImageGetter mImageGetter;
    private final LinearLayout.LayoutParams mLp;
    private boolean tMode = false;
    private ForegroundColorSpan pressSpan;

    public CSMessageContent(Context context) {
        super(context, 36, Color.BLACK);
        mImageGetter = new MessageContentParser.ContentImageGetter(this);
        mLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        setLayoutParams(mLp);
        setMaxWidth(ChatSystemUtils.ui2px(643));
        setOnTouchListener(MessageContentParser.ContentLinkHandler.getInstance());
    }

    /**
     * Turns this view into the translation line under the text.
     */
    public void setTranslationMode() {
        tMode = true;
        mLp.setMargins(0, ChatSystemUtils.ui2px(10), 0, 0);
        setLayoutParams(mLp);
    }

    public void setMessage(ChatMessage message) {
        ChatBubble bubble = message.isFromUser() ? ChatConst.getUserBubble() : ChatConst.getGmbubble();
        setTextColor(bubble.getTextColor());
        String text = message.getMessage() == null ? "" : message.getMessage();
        if (tMode) {
            // Only a shown translation is drawn; otherwise the line is hidden.
            if (message.getTranslateStatus() != CSMessageTranslateButton.SHOW) {
                setVisibility(View.GONE);
                return;
            }
            setVisibility(View.VISIBLE);
            text = message.getTranslation();
        }
        MessageContentParser parser = new MessageContentParser(text);
        if (message.isFromUser()) {
            parser.banRawHtml().doEmoji().doNewLine();
        } else {
            parser.doGiftbagId().doImage().doUrl().doColor().doEmoji().doNewLine().replaceSpecialSymbols();
        }
        Spannable sp = (Spannable) Html.fromHtml(parser.toString(), mImageGetter,
                new MessageContentParser.ContentTagHandler(getContext()));
        MessageContentParser.handleLinkStyle(sp, "#2665b2", message.isFromUser());
        setText(sp);
    }

    /**
     * Colours the pressed link with the click colour until the finger is lifted.
     */
    public void changeURLColor(boolean down, String text, int start, int end) {
        SpannableString sp = new SpannableString(getText());
        if (pressSpan != null) {
            sp.removeSpan(pressSpan);
            pressSpan = null;
        }
        if (down) {
            pressSpan = new ForegroundColorSpan(MessageContentParser.CLICK_COLOR);
            sp.setSpan(pressSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(sp);
    }

    /**
     * Web links open in the browser. Any other link is "type:target" (from #goto[target] or
     * #url[target]{type:text}) and asks the game to jump there; a numeric target is sent as the
     * id.
     */
    public void onUrlClick(String url, String text) {
        XinydUtils.logD("onUrlClick url: " + url + ", text: " + text);
        if (url.startsWith("http")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Constant.activity.startActivity(intent);
            return;
        }
        int colon = url.indexOf(':');
        String jumpType = colon < 0 ? url : url.substring(0, colon);
        String target = colon < 0 ? "" : url.substring(colon + 1);
        long id = 0;
        try {
            id = Long.parseLong(target);
        } catch (NumberFormatException e) {
            XinydUtils.logD("jump target is not an id: " + target);
        }
        GMChatSystem.jumpToGame(jumpType, id, target);
    }
}
