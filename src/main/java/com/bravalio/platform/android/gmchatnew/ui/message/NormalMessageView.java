/*
 * Builds one chat row for a fixed message type and fills it from a ChatMessage on every bind. The
 * constructor creates the child views once: a time view, an avatar whose class depends on the
 * platform and the game id, a title, and a bubble layout that holds the bubble background, which
 * in turn holds the content view. Text rows also get translation content, a divider and a
 * translate button, and text and image rows get a send-status view. setMessage pushes the message
 * into each child and repeats the same type checks, because the optional children exist only for
 * those types.
 */
package com.bravalio.platform.android.gmchatnew.ui.message;

import android.app.Activity;
import android.content.Context;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.gmchatnew.model.ChatMessage;
import com.bravalio.platform.android.gmchatnew.model.MsgType;
import com.bravalio.platform.android.gmchatnew.ui.base.BaseMessageAvatarView;
import com.bravalio.platform.android.gmchatnew.ui.hollywood.HollywoodMessageAvatarView;
import com.bravalio.platform.android.gmchatnew.ui.mafiacity.MafiaMessageTitleView;
import com.bravalio.platform.android.gmchatnew.ui.merge.MergeMessageAvatarView;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.utils.XinydUtils;

public class NormalMessageView extends RelativeLayout {

    public Context mContext;

    /**
     * Set by casting the constructor's context, so constructing the view with a Context that is
     * not an Activity throws ClassCastException.
     */
    public Activity mActivity;

    private BaseMessageAvatarView avatarView;
    private MafiaMessageTitleView titleView;
    private CSMessageBubbleLayout bubbleLayout;
    private CSMessageBubbleView bubbleView;
    private CSMessageContentView contentView;
    private CSMessageTranslateButton translateButton;
    private CSMessageSendStatusView sendStatusView;
    private CSMessageTimeView timeView;

    private CSMessageContent translationView;
    private CSMessageDividerView messageDividerView;

    private ChatMessage message;

    /**
     * The view type given by the adapter. It never changes and decides which optional children are
     * created.
     */
    private int mType;

    public NormalMessageView(Context context, int type) {
        super(context);
        mContext = context;
        mActivity = (Activity) context;
        mType = type;
        initView();
    }

    private void initChildView() {

        // 时间
        timeView = new CSMessageTimeView(mContext);
        addView(timeView);

        // 头像
        if (XinydUtils.isHollywood()) {
            avatarView = new HollywoodMessageAvatarView(mContext);
        } else {
            if (Constant.gameID == 170) {
                avatarView = new MergeMessageAvatarView(mContext);
            } else {
                avatarView = new CSMessageAvatarView(mContext);
            }
        }
        avatarView.setId(2);
        addView(avatarView);

        // 标题
        titleView = new MafiaMessageTitleView(mContext);
        addView(titleView);

        // 气泡
        bubbleLayout = new CSMessageBubbleLayout(mContext);
        bubbleLayout.setId(3);
        addView(bubbleLayout);

        // 背景气泡
        bubbleView = new CSMessageBubbleView(mContext);
        bubbleView.setId(4);
        bubbleLayout.addView(bubbleView);

        // 内容
        contentView = new CSMessageContentView(mContext, mType);
        // The content view gets the type too, so its contents can differ by message type.
        bubbleView.addView(contentView);

        // Only TEXT and IMG rows get these children. For every other type, translationView,
        // messageDividerView, translateButton and sendStatusView stay null.
        if (mType == MsgType.TEXT.getIntValue() || mType == MsgType.IMG.getIntValue()) {

            if (mType == MsgType.TEXT.getIntValue()) {
                // 翻译内容
                translationView = new CSMessageContent(mContext);

                // 分隔线
                messageDividerView = new CSMessageDividerView(mContext);

                translationView.setTranslationMode();

                // Where the translation and divider go inside the content view depends on the game
                // id. In the first group they go before the existing children, at index 0 and 1.
                // In the second group they go at index 3 and 4, which needs at least three
                // children already in the content view, because addView with an index past the
                // child count throws IndexOutOfBoundsException. Otherwise only the translation is
                // added, at the end.
                if (Constant.gameID == 93 || Constant.gameID == 97 || Constant.gameID == 141 || Constant.gameID == 169
                        || Constant.gameID == 144 || Constant.gameID == 168 || Constant.gameID == 173) {
                    contentView.addView(translationView, 0);
                    contentView.addView(messageDividerView, 1);
                } else if (Constant.gameID == 133 || Constant.gameID == 170) {
                    contentView.addView(messageDividerView, 3);
                    contentView.addView(translationView, 4);
                } else {
                    contentView.addView(translationView);
                }

                // 翻译按钮
                translateButton = new CSMessageTranslateButton(mContext);
                bubbleLayout.addView(translateButton);
            }

            // 发送状态
            sendStatusView = new CSMessageSendStatusView(mContext);
            bubbleLayout.addView(sendStatusView);
        }
    }

    private void initView() {
        // Full width and content height, with 20 ui units of bottom padding between rows.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        this.setPadding(0, 0, 0, ChatSystemUtils.ui2px(20));
        this.setLayoutParams(layoutParams);

        // Turning off clipping lets children draw outside the row's bounds and padding.
        this.setClipChildren(false);
        this.setClipToPadding(false);
        initChildView();
    }

    /**
     * lastSendTime is the previous message's send time, or 0 for the first message, and is passed
     * to the time view.
     */
    public void setMessage(ChatMessage message, long lastSendTime) {
        this.message = message;

        boolean isUserMsg = message.isFromUser();

        timeView.setTime(message, lastSendTime);

        // Whether the message is from the user decides the side for both the bubble and the
        // avatar.
        bubbleLayout.updatePosition(isUserMsg);

        avatarView.setAvatarViewData(this.message.isFromUser());
        avatarView.setAvatarViewPosition(this.message.isFromUser());

        titleView.setTitleViewData(this.message);

        bubbleView.setChatBubble(this.message);

        contentView.setChatMessage(this.message);

        // These are the same checks as in initChildView, so the optional children are non-null
        // exactly when these branches run.
        if (mType == MsgType.TEXT.getIntValue() || mType == MsgType.IMG.getIntValue()) {

            if (mType == MsgType.TEXT.getIntValue()) {
                // 设置翻译内容
                translationView.setMessage(this.message);

                // 设置分割线
                messageDividerView.setMessage(this.message);

                // 设置翻译按钮状态
                translateButton.setStatus(this.message);
            }

            // 设置发送状态
            sendStatusView.setStatus(this.message.getSendStatus(), this.message);
        }
    }
}
