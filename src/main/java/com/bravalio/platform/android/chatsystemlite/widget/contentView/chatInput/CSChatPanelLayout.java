/*
 * Hosts the emoji picker and the tool view in one bottom-anchored frame and switches between them
 * by the panel id read from ChatSystemStatus. The constructor sizes the frame, builds both
 * children, starts hidden and then registers with ChatViewManager, after which show() is called to
 * apply the current panel id.
 */
package com.bravalio.platform.android.chatsystemlite.widget.contentView.chatInput;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.bravalio.platform.android.chatsystemlite.ChatSystemStatus;
import com.bravalio.platform.android.chatsystemlite.ChatViewManager;
import com.bravalio.platform.android.chatsystemlite.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystemlite.widget.contentView.chatInput.emojiView.CSEmojiLayout;
import com.bravalio.platform.android.chatsystemlite.widget.contentView.chatInput.toolView.CSChatToolView;

public class CSChatPanelLayout extends FrameLayout {
    private Context mContext;
    private CSEmojiLayout mEmojiLayout;
    private CSChatToolView mToolView;

    /**
     * initView must run before initChildView so the frame's own size and background are set before
     * children are added.
     */
    public CSChatPanelLayout(@NonNull Context context) {
        super(context);
        this.mContext = context;
        initView();
        initChildView();
        // Registration comes last, so the panel handed to ChatViewManager already holds both
        // children and is hidden.
        ChatViewManager.bindPanel(this);
    }

    public void initChildView(){
        mEmojiLayout = new CSEmojiLayout(mContext);
        addView(mEmojiLayout);

        mToolView = new CSChatToolView(mContext);
        addView(mToolView);

        setVisibility(GONE);
    }

    public void initView(){
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, ChatSystemUtils.ui2px(442));
        layoutParams.gravity = Gravity.BOTTOM;
        setLayoutParams(layoutParams);
        setBackground(ChatSystemUtils.getLocalDrawable("projectg_chat_panel_bg"));
    }

    /**
     * Both children are reset first, so moving from emoji to tools or back starts from a blank
     * frame; an id other than 0, 1 or 2 matches no case and leaves both children reset with the
     * frame's visibility unchanged.
     */
    public void show(){
        mToolView.hide();
        mEmojiLayout.setVisibility(GONE);
        // panel ids: 0 = none, 1 = emoji, 2 = tools
        switch (ChatSystemStatus.getCurPanel()){
            case 0:
                setVisibility(GONE);
                break;
            case 1:
                // Both children fill the same FrameLayout, so bringChildToFront makes the chosen
                // one draw above the other.
                bringChildToFront(mEmojiLayout);
                mEmojiLayout.setVisibility(VISIBLE);
                setVisibility(VISIBLE);
                break;
            case 2:
                bringChildToFront(mToolView);
                setVisibility(VISIBLE);
                mToolView.show();
                break;
        }
    }
}
