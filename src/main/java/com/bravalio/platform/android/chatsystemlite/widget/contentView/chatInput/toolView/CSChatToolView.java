/*
 * Tool panel for the chat input, holding a camera button and a photo button, and hidden until show
 * is called. The constructor first sets the panel's own bottom-anchored FrameLayout params and
 * background, then adds the camera button before the photo button, then wires both clicks to
 * ChatImageHelper. show and hide only switch visibility between VISIBLE and GONE.
 */
package com.bravalio.platform.android.chatsystemlite.widget.contentView.chatInput.toolView;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bravalio.platform.android.chatsystemlite.ChatImageHelper;
import com.bravalio.platform.android.chatsystemlite.utils.ChatSystemUtils;

public class CSChatToolView extends LinearLayout {

    CSChatToolImageButton cameraBtn;
    CSChatToolImageButton photoBtn;

    public static final int DEFAULT_HEIGHT = ChatSystemUtils.ui2px(422);

    private Context mContext;

    public CSChatToolView(Context context) {
        super(context);
        this.mContext = context;
        // The order matters: initEvent dereferences cameraBtn and photoBtn, which only exist after
        // initChildView has run.
        initView();
        initChildView();
        initEvent();
    }

    private void initChildView(){
        cameraBtn = new CSChatToolImageButton(mContext, "projectg_chat_tool_camera");
        addView(cameraBtn);
        photoBtn = new CSChatToolImageButton(mContext, "projectg_chat_tool_photo");
        addView(photoBtn);
    }

    private void initEvent(){
        cameraBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera button only asks ChatImageHelper to request image permissions; this
                // view does nothing further with the result.
                ChatImageHelper.requestImagePermissions();

            }
        });

        photoBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatImageHelper.getImageFromAlbum();
            }
        });
    }


    private void initView() {
        // FrameLayout params mean the panel expects a FrameLayout parent. BOTTOM gravity, with
        // 25-unit left and bottom margins, places it at the lower-left edge.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ChatSystemUtils.ui2px(1030),
                ChatSystemUtils.ui2px(420)
        );
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.setMargins(
                ChatSystemUtils.ui2px(25),
                0,
                0,
                ChatSystemUtils.ui2px(25)
        );
        this.setLayoutParams(layoutParams);
        this.setBackground(ChatSystemUtils.getLocalDrawable("projectg_new_chat_input_emoji_bg"));
        // Starts as GONE, so it takes no layout space until show is called.
        this.setVisibility(GONE);
    }

    public void hide(){
        this.setVisibility(GONE);
    }

    public void show(){
        this.setVisibility(VISIBLE);
    }
}
