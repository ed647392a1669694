/*
 * Renders a centered system notice line in a chat message row. The constructor fixes its look and
 * its place under the time header, and setMessage fills it for each message. The text is built as
 * HTML so that an optional icon can sit inline before the message content, with images resolved
 * through a getter owned by this view. A non-empty background name is loaded asynchronously onto
 * the view, and an empty one clears it.
 */
package com.bravalio.platform.android.chatsystemlite.widget.contentView.chatMessage;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.chatsystemlite.ChatSystemViewID;
import com.bravalio.platform.android.chatsystemlite.model.ChatMessage;
import com.bravalio.platform.android.chatsystemlite.model.ChatResources;
import com.bravalio.platform.android.chatsystemlite.utils.AsyncImageLoader;
import com.bravalio.platform.android.chatsystemlite.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystemlite.utils.MessageContentParser;
import com.bravalio.platform.android.chatsystemlite.widget.common.ChatTextView;

public class CSMessageSystemView extends ChatTextView {

    private MessageContentParser.ContentImageGetter mImageGetter;

    public CSMessageSystemView(Context context) {
        super(context);

        // Each view builds its own getter, bound to this view.
        if (mImageGetter == null) {
            mImageGetter = new MessageContentParser.ContentImageGetter(this);
            mImageGetter.setImageSize(52);
        }

        initView();
    }

    public void initView() {
        // The width is fixed at 920 ui units, and every size here goes through ui2px. Gravity
        // centers the text inside that box.
        RelativeLayout.LayoutParams mLl = new RelativeLayout.LayoutParams(ChatSystemUtils.ui2px(920), RelativeLayout.LayoutParams.WRAP_CONTENT);
        // 6 is the id of the time view
        mLl.addRule(RelativeLayout.BELOW, ChatSystemViewID.CS_CHAT_MESSAGE_TIME_ID);
        mLl.addRule(RelativeLayout.CENTER_IN_PARENT);
        mLl.setMargins(0, ChatSystemUtils.ui2px(50), 0, ChatSystemUtils.ui2px(20));
        setLayoutParams(mLl);
        setGravity(Gravity.CENTER);
        setTextColor(0xFF738E9E);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(34));
        setAlpha(0.6f);
        setPadding(ChatSystemUtils.ui2px(100), ChatSystemUtils.ui2px(10), ChatSystemUtils.ui2px(100), ChatSystemUtils.ui2px(10));
    }

    public void setMessage(ChatMessage message) {

        // A null message leaves whatever text and background the view already shows.
        if (message == null) {
            return;
        }
        String bg = message.getSystemMsgBg();
        // Clearing the background means one set by an earlier setMessage call does not remain.
        if (bg.isEmpty()) {
            setBackground(null);
        } else {
            AsyncImageLoader.getInstance().setBackgroundAsync(this, bg);
        }

        String iconName = "";
        // Example: icon name "a.png" gives <img src="<res URL>a.png" >, which Html.fromHtml passes
        // to mImageGetter. With no icon the prefix stays empty and only the content is parsed.
        if (!TextUtils.isEmpty(message.getSystemIconName())) {
            iconName = "<img src=\"" + ChatResources.getResURL() + message.getSystemIconName() + "\" >";
        }
        String messageStr = iconName + message.getCommonContent();
        // The content is parsed as HTML too, so any tags inside it are rendered rather than shown
        // literally.
        setText(Html.fromHtml(messageStr, mImageGetter, null));
    }

}
