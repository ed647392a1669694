/*
 * Draws the quoted-reply header above a chat message: a thin colored bar, the quoted sender's
 * name, and one line of quoted content rendered from HTML with emoji images. setMessage hides it
 * when the message has no reference; otherwise it takes colors from the message's chat bubble or
 * built-in defaults. A tap asks the current message list to jump to the quoted message, or shows a
 * tip when the quote is expired or has no target id.
 */
package com.bravalio.platform.android.chatsystemlite.widget.contentView.chatMessage;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.bravalio.platform.android.chatsystemlite.ChatSystem;
import com.bravalio.platform.android.chatsystemlite.ChatSystemViewID;
import com.bravalio.platform.android.chatsystemlite.model.ChatChannel;
import com.bravalio.platform.android.chatsystemlite.model.ChatMessage;
import com.bravalio.platform.android.chatsystemlite.model.message.RefMessage;
import com.bravalio.platform.android.chatsystemlite.model.resource.ChatBubble;
import com.bravalio.platform.android.chatsystemlite.utils.ChatChannelUtils;
import com.bravalio.platform.android.chatsystemlite.utils.ChatMessageUtils;
import com.bravalio.platform.android.chatsystemlite.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystemlite.utils.MessageContentParser;
import com.bravalio.platform.android.chatsystemlite.widget.contentView.chatContent.CSMessageListView;

public class CSMessageRefView extends RelativeLayout implements View.OnClickListener {
    private Context mContext;
    /**
     * Renders images inside the quoted content at 26 px to match the content text size.
     */
    private MessageContentParser.ContentImageGetter mImageGetter;
    private LinearLayout tipView;
    private TextView nameText;
    private TextView contentText;

    //color info
    private String textColor;
    private String nameColor;
    private String bgColor;
    private String decColor;

    //ref info
    private long originalChatId;
    private RefMessage mRefMessage;

    public CSMessageRefView(Context context) {
        super(context);
        mContext = context;
        initView();
        setOnClickListener(this);
    }


    public void initView(){
        // Fixed 629x90 ui-unit box; the name is pinned to the top and the content to the bottom.
        setLayoutParams(new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(629), ChatSystemUtils.ui2px(90)));

        tipView = new LinearLayout(mContext);
        // A 4x75 bar centered vertically at the left; the texts' 25-unit left margin leaves a gap
        // after it.
        LayoutParams params = new LayoutParams(ChatSystemUtils.ui2px(4), ChatSystemUtils.ui2px(75));
        params.addRule(CENTER_VERTICAL);
        params.addRule(ALIGN_PARENT_LEFT);
        params.setMargins(ChatSystemUtils.ui2px(8), 0, 0 , 0);
        tipView.setLayoutParams(params);
        addView(tipView);

        nameText = new TextView(mContext);
        params = new LayoutParams(LayoutParams.MATCH_PARENT, ChatSystemUtils.ui2px(40));
        params.addRule(ALIGN_PARENT_LEFT);
        params.addRule(ALIGN_PARENT_TOP);
        params.setMargins(ChatSystemUtils.ui2px(25), ChatSystemUtils.ui2px(10), 0, 0);
        nameText.setLayoutParams(params);
        nameText.setPadding(0, 0, 0, 0);
        nameText.setSingleLine();
        nameText.setGravity(Gravity.CENTER_VERTICAL);
        nameText.setEllipsize(TextUtils.TruncateAt.END);
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(30));
        nameText.setId(ChatSystemViewID.REF_NAME_TEXT_VIEW);
        // Auto-size lets a long name shrink from 30 down to 12 px in 1 px steps to fit the single
        // line, so the 30 px set above acts as the upper bound.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(nameText,ChatSystemUtils.ui2px(12),ChatSystemUtils.ui2px(30),1, TypedValue.COMPLEX_UNIT_PX);
        addView(nameText);

        contentText = new TextView(mContext);
        params = new LayoutParams(LayoutParams.MATCH_PARENT, ChatSystemUtils.ui2px(40));
        params.addRule(ALIGN_PARENT_LEFT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.setMargins(ChatSystemUtils.ui2px(25), 0, 0, ChatSystemUtils.ui2px(10));
        contentText.setLayoutParams(params);
        contentText.setPadding(0, 0, 0, 0);
        contentText.setSingleLine();
        contentText.setGravity(Gravity.CENTER_VERTICAL);
        contentText.setEllipsize(TextUtils.TruncateAt.END);
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(26));
        addView(contentText);

        mImageGetter = new MessageContentParser.ContentImageGetter(contentText);
        mImageGetter.setImageSize(ChatSystemUtils.ui2px(26));
    }


    @Override
    public void onClick(View v) {
        // With no reference, no list view or no current channel, the tap does nothing.
        if(mRefMessage == null) return;

        CSMessageListView listView = ChatMessageUtils.getListView();
        ChatChannel channel = ChatChannelUtils.getCurChannel();
        if (listView == null || channel == null)
            return;
        // An expired quote and a missing target id (-1) both give the same tip and no jump.
        if(mRefMessage.getExpire() == 1) {
            ChatSystem.showTipView(ChatSystemUtils.getMessage("reply_tips_1"));
            return;
        }
        int refChatId = mRefMessage.getRefChatId();
        if (refChatId == -1) {
            ChatSystem.showTipView(ChatSystemUtils.getMessage("reply_tips_1"));
            return;
        }
        // Jumps using the target chat id together with the id of the quoting message.
        listView.jumpToRef(true,refChatId, originalChatId);
    }

    /**
     * Fills all four color strings, from the defaults when there is no bubble, so setMessage can
     * parse them right after; a bubble's values are used as they are, and a malformed one makes
     * Color.parseColor throw.
     */
    public void setColorInfo(ChatBubble chatBubble){
        if(chatBubble == null) {
            textColor = ChatBubble.DEFAULT_REF_COLOR;
            nameColor = ChatBubble.DEFAULT_REF_NAME_COLOR;
            bgColor = ChatBubble.DEFAULT_REF_BG_COLOR;
            decColor = ChatBubble.DEFAULT_REF_DEC_COLOR;
        }else{
            textColor = chatBubble.getRefColor();
            nameColor = chatBubble.getRefNameColor();
            bgColor = chatBubble.getRefBgColor();
            decColor = chatBubble.getRefDecColor();
        }
    }

    /**
     * Needs a non-null message. The quoting chat id is stored even when there is no quote, and
     * colors are reapplied on each call, so a reused view takes on the new bubble.
     */
    public void setMessage(ChatMessage mMessage) {
        mRefMessage = mMessage.getRefMessage();
        originalChatId = mMessage.getChatId();
        if(mRefMessage == null) {
            setVisibility(GONE);
        }
        else {
            setVisibility(VISIBLE);
            ChatBubble chatBubble = mMessage.getChatBubble();
            setColorInfo(chatBubble);
            setBackgroundColor(Color.parseColor(bgColor));
            tipView.setBackgroundColor(Color.parseColor(decColor));
            nameText.setTextColor(Color.parseColor(nameColor));
            contentText.setTextColor(Color.parseColor(textColor));

            //load text for each type
            nameText.setText(mRefMessage.getName() + ":");
            SpannableString sb = new SpannableString("");
            MessageContentParser contentParser = new MessageContentParser(mRefMessage.getContent());
            // Raw HTML is banned only for quoted type 0; other types keep their markup when
            // Html.fromHtml renders it.
            if(mRefMessage.getRefChatType() == 0)
                contentParser.banRawHtml();
            // doEmoji runs after the ban step, and fromHtml resolves any images in the result
            // through mImageGetter.
            contentParser.doEmoji();
            contentText.setText(TextUtils.concat(sb, new SpannableString(Html.fromHtml(contentParser.toString(), mImageGetter, null))));
        }

    }
}
