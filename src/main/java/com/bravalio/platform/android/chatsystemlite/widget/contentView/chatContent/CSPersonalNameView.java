package com.bravalio.platform.android.chatsystemlite.widget.contentView.chatContent;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.chatsystemlite.ChatSystemViewID;
import com.bravalio.platform.android.chatsystemlite.EventBus.EventBus;
import com.bravalio.platform.android.chatsystemlite.EventBus.EventCode;
import com.bravalio.platform.android.chatsystemlite.model.ChatChannel;
import com.bravalio.platform.android.chatsystemlite.utils.ChatChannelUtils;
import com.bravalio.platform.android.chatsystemlite.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystemlite.widget.common.ChatTextView;

import org.json.JSONObject;

public class CSPersonalNameView extends RelativeLayout {
    private Context mContext;
    private ChatTextView nameText;

    public CSPersonalNameView(Context context) {
        super(context);
        mContext = context;

        LayoutParams layoutParams = new LayoutParams(ChatSystemUtils.ui2px(1044),
                ChatSystemUtils.ui2px(66));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        setLayoutParams(layoutParams);
        setId(ChatSystemViewID.PERSONAL_NAME_VIEW);
        setBackground(ChatSystemUtils.getLocalDrawable("el_personal_name_bg"));
        initChildView();
        initEvents();
    }

    private void initChildView() {
        nameText = new ChatTextView(mContext);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        nameText.setLayoutParams(layoutParams);
        nameText.setPadding(ChatSystemUtils.ui2px(50), 0,
                ChatSystemUtils.ui2px(50), 0);
        nameText.setGravity(Gravity.CENTER);
        nameText.setTextColor(0xFFB7DCEC);
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(46));
        addView(nameText);
    }

    private void initEvents() {
        setVisibility(GONE);
        EventBus.getDefault().registerListener(EventCode.CHANGE_CURRENT_CHANNEL, new EventBus.EventListener() {
            @Override
            public void registerMessage(JSONObject data) {
                try {
                    int channelID = data.optInt("channel_id", -1);
                    if(channelID == -1)
                        return;
                    ChatChannel channel = ChatChannelUtils.getChatChannel(channelID);
                    showOrHideView(channel.getFixed() > 0 ? "" : channel.getChannelName());
                } catch (Exception e) {}
            }
        });
    }

    private void showOrHideView(String str) {
        setVisibility(TextUtils.isEmpty(str) ? GONE : VISIBLE);
        nameText.setText(str);
    }
}
