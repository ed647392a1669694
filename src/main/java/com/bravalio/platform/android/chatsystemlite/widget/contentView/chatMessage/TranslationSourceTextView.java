/*
 * A text line under a message that shows the translation source while the message's translation is
 * expanded. Its text, visibility and color are recomputed on every setMessage call from the
 * message's translate status and chat bubble.
 */
package com.bravalio.platform.android.chatsystemlite.widget.contentView.chatMessage;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.chatsystemlite.model.ChatMessage;
import com.bravalio.platform.android.chatsystemlite.model.ChatResources;
import com.bravalio.platform.android.chatsystemlite.model.resource.ChatBubble;
import com.bravalio.platform.android.chatsystemlite.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystemlite.widget.common.ChatTextView;

public class TranslationSourceTextView extends ChatTextView {

    private LinearLayout.LayoutParams mLp;

    public TranslationSourceTextView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        mLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        setLayoutParams(mLp);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(30));
        setTextColor(0xFF492A23);
        // The width is capped at 643 ui units so long text wraps. When the interface language is
        // "ar_SA", the text direction switches to right-to-left.
        setMaxWidth(ChatSystemUtils.ui2px(643));
        setPadding(0,ChatSystemUtils.ui2px(10),0,0);
        if(Constant.language.equals("ar_SA")){
            setTextDirection(TEXT_DIRECTION_RTL);
        }
    }

    public void setMessage(ChatMessage message) {

        String translationSource = message.getTranslationSource();
        // The line shows for SHOW only when the source is non-empty, but for SAME even when the
        // source is empty. In every other case the text is cleared and the line hidden.
        if ((!TextUtils.isEmpty(translationSource) && message.getTranslateStatus() == CSMessageTranslateButton.SHOW)
            || message.getTranslateStatus() == CSMessageTranslateButton.SAME) {
            setText(translationSource);
            setVisibility(View.VISIBLE);
            ChatBubble bubble = ChatResources.getChatBubble(message.getChatBubbleId());
            // Falls back to the default translation color when no bubble matches the message's
            // bubble id.
            setTextColor(Color.parseColor(bubble == null ? ChatBubble.DEFAULT_TRL_COLOR : bubble.getTrlColor()));
        } else {
            setText("");
            setVisibility(View.GONE);
        }
    }
}
