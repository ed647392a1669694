/*
 * Shows a bar above the chat input that quotes a chat message: a coloured strip on the left, a
 * close button on the right, and two single-line rows between them with the sender name and the
 * rendered message content. setRefChatMessage fills both rows and shows the bar for a message, or
 * hides it for null. The close button does not hide the bar itself. It only clears the reference
 * through ChatInputManager.setRefChatMessage(null), so the bar stays visible until
 * setRefChatMessage(null) is called on it.
 */
package com.bravalio.platform.android.chatsystemlite.widget.contentView.chatInput.inputView;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.bravalio.platform.android.chatsystemlite.ChatInputManager;
import com.bravalio.platform.android.chatsystemlite.ChatSystemViewID;
import com.bravalio.platform.android.chatsystemlite.model.ChatMessage;
import com.bravalio.platform.android.chatsystemlite.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystemlite.utils.MessageContentParser;

public class CSChatInputRefView extends RelativeLayout {
    private TextView nameText;
    private TextView contentText;
    private ImageView closeBtn;
    /**
     * Bound to contentText and set to a 28-unit image size in initView. It is passed to
     * Html.fromHtml so that images inside the content are resolved for that view at that size.
     */
    private MessageContentParser.ContentImageGetter mImageGetter;
    private ChatMessage message;

    private Context mContext;

    public CSChatInputRefView(final Context context) {
        super(context);
        mContext = context;
        // initView must run before initEvents, because initEvents attaches the listener to
        // closeBtn, which only exists once initView has created it.
        initView();
        initEvents();
    }

    private void initEvents() {
        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatSystemUtils.log("Chat Input Ref Close");
                // Clearing goes through the manager, not through setVisibility here, so other
                // input state that depends on the reference is updated in the same place.
                ChatInputManager.setRefChatMessage(null);
            }
        });
    }

    private void initView() {
        // Width -1 is MATCH_PARENT and the height is 100 units. LinearLayout params only take
        // effect when the parent is a LinearLayout.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, ChatSystemUtils.ui2px(100));
        layoutParams.setMargins(0, 0, 0, ChatSystemUtils.ui2px(15));
        setLayoutParams(layoutParams);
        setBackgroundColor(0x772A3C4D);
        // Starts hidden, and becomes visible only when setRefChatMessage receives a non-null
        // message.
        setVisibility(View.GONE);

        LinearLayout refMark = new LinearLayout(mContext);
        RelativeLayout.LayoutParams refMarkParams = new RelativeLayout.LayoutParams(ChatSystemUtils.ui2px(4), ChatSystemUtils.ui2px(75));
        refMarkParams.addRule(RelativeLayout.CENTER_VERTICAL);
        refMarkParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        refMarkParams.setMargins(ChatSystemUtils.ui2px(25), 0, 0, 0);
        refMark.setLayoutParams(refMarkParams);
        refMark.setBackgroundColor(0xff3393de);
        // This ID is the anchor for the RIGHT_OF rules of both text rows, so it must be set before
        // those rules resolve at layout time.
        refMark.setId(ChatSystemViewID.REF_TIP_VIEW);
        addView(refMark);

        closeBtn = new ImageView(mContext);
        RelativeLayout.LayoutParams closeBtnParams = new RelativeLayout.LayoutParams(ChatSystemUtils.ui2px(40), ChatSystemUtils.ui2px(40));
        closeBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeBtnParams.addRule(RelativeLayout.CENTER_VERTICAL);
        closeBtnParams.setMargins(0, 0, ChatSystemUtils.ui2px(25), 0);
        closeBtn.setLayoutParams(closeBtnParams);
        closeBtn.setPadding(0, 0, 0, 0);
        closeBtn.setScaleType(ImageView.ScaleType.FIT_XY);
        closeBtn.setImageDrawable(ChatSystemUtils.getLocalDrawable("projectg_chat_input_ref_close"));
        // Anchor for the LEFT_OF rules of both text rows.
        closeBtn.setId(ChatSystemViewID.REF_CLOSE_VIEW);
        addView(closeBtn);

        nameText = new TextView(mContext);
        nameText.setTextColor(Color.rgb(183, 220, 236));
        // MATCH_PARENT width is clipped by the LEFT_OF and RIGHT_OF rules, so the row fills only
        // the gap between the strip and the close button.
        RelativeLayout.LayoutParams nameTextParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, ChatSystemUtils.ui2px(40));
        nameTextParams.addRule(RelativeLayout.LEFT_OF, ChatSystemViewID.REF_CLOSE_VIEW);
        nameTextParams.addRule(RelativeLayout.RIGHT_OF, ChatSystemViewID.REF_TIP_VIEW);
        nameTextParams.setMargins(0, ChatSystemUtils.ui2px(10), 0, 0);
        nameText.setLayoutParams(nameTextParams);
        nameText.setPadding(ChatSystemUtils.ui2px(15), 0, 0, 0);
        nameText.setSingleLine();
        nameText.setGravity(Gravity.CENTER_VERTICAL);
        nameText.setEllipsize(TextUtils.TruncateAt.END);
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(30));
        // Anchor for contentText's BELOW rule, which stacks the content under the name.
        nameText.setId(ChatSystemViewID.REF_NAME_TEXT_VIEW);
        // Uniform auto-size lets the name shrink from 30 px down to 12 px in 1 px steps before the
        // end ellipsis applies.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(nameText, ChatSystemUtils.ui2px(12), ChatSystemUtils.ui2px(30), 1, TypedValue.COMPLEX_UNIT_PX);
        addView(nameText);

        contentText = new TextView(mContext);
        contentText.setTextColor(Color.rgb(183, 220, 236));
        RelativeLayout.LayoutParams contentTextParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, ChatSystemUtils.ui2px(40));
        contentTextParams.addRule(RelativeLayout.LEFT_OF, ChatSystemViewID.REF_CLOSE_VIEW);
        contentTextParams.addRule(RelativeLayout.RIGHT_OF, ChatSystemViewID.REF_TIP_VIEW);
        contentTextParams.addRule(RelativeLayout.BELOW, ChatSystemViewID.REF_NAME_TEXT_VIEW);
        contentTextParams.setMargins(0, 0, 0, ChatSystemUtils.ui2px(10));
        contentText.setLayoutParams(contentTextParams);
        contentText.setPadding(ChatSystemUtils.ui2px(15), 0, 0, 0);
        contentText.setSingleLine();
        contentText.setGravity(Gravity.CENTER_VERTICAL);
        contentText.setEllipsize(TextUtils.TruncateAt.END);
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(28));
        addView(contentText);

        mImageGetter = new MessageContentParser.ContentImageGetter(contentText);
        mImageGetter.setImageSize(ChatSystemUtils.ui2px(28));
    }

    public void setRefChatMessage(ChatMessage m) {
        // Null only hides the bar. The previous name, content and message stay in place until the
        // next non-null call.
        if(m == null) {
            setVisibility(View.GONE);
        }else {
            setVisibility(View.VISIBLE);
            message = m;
            String content = m.getCommonContent();
            String name = m.getAvatarName();
            // The colon is appended directly, so a name X shows as "X:". A null name would show as
            // "null:".
            nameText.setText(name + ":");

            SpannableString prefix = new SpannableString("");
            MessageContentParser parser = new MessageContentParser(content);
            // chat type 0 may not carry raw html
            if (m.getChatType() == ChatMessage.NORMAL) {
                // Only NORMAL messages have raw HTML banned. Other chat types keep it in the
                // parser output that Html.fromHtml renders below.
                parser.banRawHtml();
            }
            parser.doEmoji();
            // The parser output is parsed as HTML, with image tags resolved by mImageGetter. The
            // null tag handler leaves unknown tags to the default handling.
            SpannableString nameContent = new SpannableString(Html.fromHtml(parser.toString(), mImageGetter, null));
            contentText.setText(TextUtils.concat(prefix, nameContent));
        }

    }



}
