/*
 * Draws a fixed 84×86 send button with a background drawable and one child text label. Unless it
 * is disabled, a click reports "send" through ChatSystem.onButtonClickCallUnity, posts
 * USER_SEND_MESSAGE on the EventBus, and then calls ChatImageHelper.sendImage, in that order.
 * setStatus decides, from the ChatInputStatus type, whether the label shows and how it is styled,
 * and whether the button is enabled. setDisabled greys the background with a zero-saturation
 * colour filter.
 */
package com.bravalio.platform.android.chatsystemlite.widget.contentView.chatInput.inputView;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravalio.platform.android.chatsystemlite.ChatImageHelper;
import com.bravalio.platform.android.chatsystemlite.ChatSystem;
import com.bravalio.platform.android.chatsystemlite.EventBus.EventBus;
import com.bravalio.platform.android.chatsystemlite.EventBus.EventCode;
import com.bravalio.platform.android.chatsystemlite.model.ChatInputStatus;
import com.bravalio.platform.android.chatsystemlite.model.ChatResources;
import com.bravalio.platform.android.chatsystemlite.utils.AsyncImageLoader;
import com.bravalio.platform.android.chatsystemlite.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystemlite.widget.common.ChatTextView;

public class CSChatInputSendButton extends RelativeLayout implements View.OnClickListener {
    /**
     * Set only by setDisabled. While it is true, onClick returns before any callback or event.
     */
    private boolean mDisabled;
    /**
     * Created in initChildView, which the constructor runs, so it exists before setStatus can
     * dereference it.
     */
    TextView textView;

    private Context mContext;

    public CSChatInputSendButton(final Context context) {
        super(context);
        mContext = context;
        initView();
        initChildView();
        setOnClickListener(this);
    }

    private void initChildView() {
        textView = new ChatTextView(mContext);
        addView(textView);
    }

    private void initView() {
        int width = ChatSystemUtils.ui2px(84);
        int height = ChatSystemUtils.ui2px(86);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        layoutParams.setMargins(0, 0, 0, ChatSystemUtils.ui2px(27));
        setLayoutParams(layoutParams);
        setPadding(0, 0, 0, 0);
        setGravity(Gravity.CENTER);
        setBackground(ChatSystemUtils.getLocalDrawable("projectg_chat_input_send_btn"));
    }

    @Override
    public void onClick(View view) {
        // A disabled click is ignored completely: no call, no event and no image send.
        if(mDisabled){
            return;
        }

        ChatSystem.onButtonClickCallUnity("send");
        EventBus.getDefault().postMessage(EventCode.USER_SEND_MESSAGE, null);
        ChatImageHelper.sendImage();
    }

    /**
     * The drawable must be non-null, because both branches call setColorFilter on it before
     * installing it as the background.
     */
    public void setDisabled(boolean disabled, Drawable drawable){
        mDisabled = disabled;
        if(mDisabled) {
            // A saturation of 0 maps each pixel to grey while keeping its brightness, which gives
            // the disabled look.
            ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(0); //设置饱和度
            ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(cm);
            drawable.setColorFilter(colorFilter);
            setBackground(drawable);
        }else {
            drawable.setColorFilter(new ColorFilter());
            setBackground(drawable);
        }
    }

    /**
     * Each branch sets both the label visibility and the disabled state, so no status inherits
     * these from the one before it.
     */
    public void setStatus(ChatInputStatus chatInputStatus) {
        switch(chatInputStatus.getType()){
            // Disabled hides the label and greys the background, so the button shows only its grey
            // image.
            case ChatInputStatus.DISABLE:
                textView.setVisibility(View.GONE);
                setDisabled(true, ChatSystemUtils.getLocalDrawable("projectg_chat_input_send_btn"));
                break;
            case ChatInputStatus.TEXT:
                textView.setVisibility(View.VISIBLE);
                // Clears any icon left on the label by an earlier ICON_TEXT status.
                textView.setCompoundDrawables(null,null,null,null);
                setDisabled(false, ChatSystemUtils.getLocalDrawable("projectg_chat_input_send_btn"));
                textView.setTextColor(0xffffffff);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(40));
                textView.setText(chatInputStatus.getSendText());
                break;
            case ChatInputStatus.ICON_TEXT:
                textView.setVisibility(View.VISIBLE);
                setDisabled(false, ChatSystemUtils.getLocalDrawable("projectg_chat_input_send_btn"));
                // The icon URL is a plain concatenation of ChatResources.getResURL() and the icon
                // name, with no separator added. The icon loads asynchronously at 56 units, so it
                // can appear after the text is set.
                AsyncImageLoader.getInstance().setTextViewLeftDrawable(textView, ChatResources.getResURL() + chatInputStatus.getSendIcon(),ChatSystemUtils.ui2px(56));
                textView.setCompoundDrawablePadding(ChatSystemUtils.ui2px(10));
                textView.setTextColor(0xfffbe579);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(36));
                textView.setText(chatInputStatus.getSendText());
                break;
            // Unknown status types hide the label but leave the button enabled and clickable.
            default:
                textView.setVisibility(View.GONE);
                setDisabled(false, ChatSystemUtils.getLocalDrawable("projectg_chat_input_send_btn"));
                break;
        }
    }
}
