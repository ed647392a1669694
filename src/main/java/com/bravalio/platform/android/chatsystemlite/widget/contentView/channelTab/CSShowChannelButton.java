/*
 * Image button that toggles the chat channel view. A click passes "channel_view" to
 * ChatSystem.onButtonClickCallUnity and then toggles ChatSystemStatus. The icon follows
 * SHOW_CHANNEL_VIEW and HIDE_CHANNEL_VIEW events from the default EventBus rather than the click
 * itself.
 */
package com.bravalio.platform.android.chatsystemlite.widget.contentView.channelTab;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.bravalio.platform.android.chatsystemlite.ChatSystem;
import com.bravalio.platform.android.chatsystemlite.ChatSystemStatus;
import com.bravalio.platform.android.chatsystemlite.EventBus.EventBus;
import com.bravalio.platform.android.chatsystemlite.EventBus.EventCode;
import com.bravalio.platform.android.chatsystemlite.utils.ChatSystemUtils;

import org.json.JSONObject;

public class CSShowChannelButton extends AppCompatImageView implements View.OnClickListener {

    public CSShowChannelButton(Context context) {
        super(context);

        setOnClickListener(this);
        initView();
        initEvent();
        setClickable(true);
    }

    private void initView(){

        // 117 by 94 ui units, vertically centred with a 25-unit left margin. The padding insets
        // the image, and FIT_XY stretches it to fill what remains, ignoring its aspect ratio.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ChatSystemUtils.ui2px(117), ChatSystemUtils.ui2px(94));
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.setMargins(ChatSystemUtils.ui2px(25),0,0,0);
        setPadding(ChatSystemUtils.ui2px(20),ChatSystemUtils.ui2px(5),ChatSystemUtils.ui2px(20),ChatSystemUtils.ui2px(5));
        setLayoutParams(lp);
        setImageDrawable(ChatSystemUtils.getLocalDrawable("projectg_chat_show_channel_btn"));
        setScaleType(ImageView.ScaleType.FIT_XY);
    }

    private void initEvent(){

        // Each new button adds its own pair of listeners to the shared bus, and each listener
        // holds this button. The hide icon therefore shows whenever the channel view is shown.
        EventBus.getDefault().registerListener(EventCode.SHOW_CHANNEL_VIEW, new EventBus.EventListener() {
            @Override
            public void registerMessage(JSONObject message) {
                CSShowChannelButton.this.setImageDrawable(ChatSystemUtils.getLocalDrawable("projectg_chat_hide_channel_btn"));
            }
        });
        EventBus.getDefault().registerListener(EventCode.HIDE_CHANNEL_VIEW, new EventBus.EventListener() {
            @Override
            public void registerMessage(JSONObject message) {
                CSShowChannelButton.this.setImageDrawable(ChatSystemUtils.getLocalDrawable("projectg_chat_show_channel_btn"));
            }
        });

    }

    @Override
    public void onClick(View view) {
        ChatSystem.onButtonClickCallUnity("channel_view");
        // The icon is not changed here; it switches only when the bus delivers the show or hide
        // event.
        ChatSystemStatus.triggerChannelView();
    }
}
