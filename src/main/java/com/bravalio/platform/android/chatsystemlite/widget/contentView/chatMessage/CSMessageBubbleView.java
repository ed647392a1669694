/*
 * Background and padding for a single chat bubble, whose look comes from the message's ChatBubble
 * resource. Stickers get no bubble at all. Every other message first gets the default nine-patch
 * from assets, which is then replaced by the bubble's local asset or, asynchronously, by its
 * remote image. Padding is then set so the content clears the bubble edges, mirrored by fromUser.
 * The last bubble, side and an init flag let repeated calls with the same input return early.
 */
package com.bravalio.platform.android.chatsystemlite.widget.contentView.chatMessage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.chatsystemlite.ChatSystemViewID;
import com.bravalio.platform.android.chatsystemlite.model.ChatMessage;
import com.bravalio.platform.android.chatsystemlite.model.resource.ChatBubble;
import com.bravalio.platform.android.chatsystemlite.utils.AsyncImageLoader;
import com.bravalio.platform.android.chatsystemlite.utils.ChatSystemUtils;
import com.bravalio.platform.android.utils.XinydPictureUtils;

public class CSMessageBubbleView extends RelativeLayout {

    private RelativeLayout.LayoutParams layoutParams;

    private Context mContext;
    private Activity mActivity;

    private ChatBubble mBubble;
    private boolean mFromUser;

    private boolean mInit = false;

    public CSMessageBubbleView(Context context){
        super(context);
        mContext = context;
        mActivity = (Activity)context;

        initView();
    }

    private void initView(){
        setGravity(Gravity.CENTER);

        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Placed right of the send-status view id, which must be a sibling in the same
        // RelativeLayout.
        layoutParams.addRule(RelativeLayout.RIGHT_OF, ChatSystemViewID.CS_CHAT_MESSAGE_SEND_STATUS_ID);

        this.setLayoutParams(layoutParams);
    }

    public void setChatBubble(ChatMessage chatMessage, boolean fromUser){
        // 8 为图片消息，表情贴图不使用气泡背景
        if(chatMessage.getChatType() == ChatMessage.IMAGE && chatMessage.getImageMessage().isSticker()){
            // mInit is cleared so the next non-sticker message always reapplies a bubble, even if
            // it reuses the previous ChatBubble object. Padding from an earlier bubble is left as
            // it was.
            setBackground(null);
            mBubble = null;
            mInit = false;
            return;
        }

        ChatBubble bubble = chatMessage.getChatBubble();

        // Bubbles are compared by reference, so an equal but separate ChatBubble instance still
        // triggers a reload.
        if(mBubble == bubble && mFromUser == fromUser && mInit){
            return;
        }

        mInit = true;
        mBubble = bubble;
        mFromUser = fromUser;

        // The default bubble is applied first, so a message with no ChatBubble keeps it, and a
        // remote bubble shows it until its image arrives.
        setBackground(AsyncImageLoader.getInstance().bitmapToNinePatchDrawable(
                fromUser,XinydPictureUtils.getBitmapFromAssets("bubble_2.9.png")));

        if(bubble != null){
            if(bubble.isLocal()){
                Bitmap bmp = XinydPictureUtils.getBitmapFromAssets(bubble.getBubbleImg());
                setBackground(AsyncImageLoader.getInstance().bitmapToNinePatchDrawable(fromUser, bmp));
            }else{
                Rect area = bubble.getEdgePaddingRect();
                // The edge rect is handed to the async loader together with the URL, so it can
                // build the nine-patch when the image loads.
                AsyncImageLoader.getInstance().setNinePathImageAsyncPadding(this, bubble.getBubbleURL(), fromUser, area);
            }

            // The edge rect is in design units, so each side is converted with ui2px before being
            // used as padding.
            Rect condtent = bubble.getEdgePaddingRect();
            //左右的padding要特别处理一下
            if(fromUser){
                if(bubble.isLocal()){
                    // Local bubbles use fixed padding, with the wider 45-unit side on the right
                    // for the user's own messages and on the left for others.
                    setPadding(
                            ChatSystemUtils.ui2px(20),
                            ChatSystemUtils.ui2px(20),
                            ChatSystemUtils.ui2px(45),
                            ChatSystemUtils.ui2px(20));
                }else{
                    setPadding(
                            ChatSystemUtils.ui2px(condtent.left),
                            ChatSystemUtils.ui2px(condtent.top),
                            ChatSystemUtils.ui2px(condtent.right),
                            ChatSystemUtils.ui2px(condtent.bottom));
                }
            }else{
                if(bubble.isLocal()){
                    setPadding(
                            ChatSystemUtils.ui2px(45),
                            ChatSystemUtils.ui2px(20),
                            ChatSystemUtils.ui2px(20),
                            ChatSystemUtils.ui2px(20));
                }else {
                    // For others' messages the rect's left and right are swapped. Example: a rect
                    // with left 10 and right 30 pads a user bubble 10 on the left and 30 on the
                    // right, but another sender's bubble 30 on the left and 10 on the right.
                    setPadding(
                            ChatSystemUtils.ui2px(condtent.right),
                            ChatSystemUtils.ui2px(condtent.top),
                            ChatSystemUtils.ui2px(condtent.left),
                            ChatSystemUtils.ui2px(condtent.bottom));
                }
            }
        }
    }
}
