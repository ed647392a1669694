/*
 * A full-size dimming layer with a centred warning image, created hidden and toggled only by the
 * GM chat EventBus: code 4 shows it and brings it to the front, code 5 hides it. Both listeners
 * are registered in the constructor, so an instance reacts from the moment it is created.
 * EventBus.postMessage calls them directly on the posting thread.
 */
package com.bravalio.platform.android.gmchatnew.ui.savagesurvival;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.gmchatnew.utils.EventBus.EventBus;

import org.json.JSONObject;

/**
 * Warning that the savage survival game lays over its whole chat (showWarnningView) and removes
 * again (hideWarnningView). While shown it takes every touch.
 */
public class SSGMChatWarnningView extends FrameLayout {

    public SSGMChatWarnningView(Context context) {
        super(context);
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        setLayoutParams(lp);
        // An alpha byte of 0xB3 makes the black about 70% opaque, so the chat stays faintly
        // visible behind the warning.
        setBackgroundColor(0xB3000000);
        // A clickable layer consumes taps itself, so views beneath it do not react while it is
        // shown.
        setClickable(true);
        ImageView warning = new ImageView(context);
        LayoutParams warningLp = new LayoutParams(ChatSystemUtils.ui2px(800), ChatSystemUtils.ui2px(500));
        warningLp.gravity = Gravity.CENTER;
        warning.setLayoutParams(warningLp);
        warning.setImageDrawable(ChatSystemUtils.getLocalDrawable("ss_gm_chat_warnning"));
        addView(warning);
        setVisibility(GONE);
        EventBus.getDefault().registerListener(4, new EventBus.EventListener() {
            @Override
            public void registerMessage(JSONObject data) {
                setVisibility(VISIBLE);
                // Raises the layer above siblings added after it, which would otherwise draw over
                // it.
                bringToFront();
            }
        });
        EventBus.getDefault().registerListener(5, new EventBus.EventListener() {
            @Override
            public void registerMessage(JSONObject data) {
                setVisibility(GONE);
            }
        });
    }
}
