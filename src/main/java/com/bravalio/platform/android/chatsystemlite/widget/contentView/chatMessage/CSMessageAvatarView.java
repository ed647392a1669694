/*
 * Round avatar with an optional decorative frame, sized for one chat message row inside a
 * RelativeLayout under the message time. setAvatarViewData loads the avatar image asynchronously
 * and reloads the frame only when the frame id changes. setAvatarViewPosition flips the view
 * between the left and right edges. Both methods skip work when the input matches the last state,
 * so a reused row is not redrawn twice. origSize, fixed at construction, picks the small or large
 * frame dimensions in updateBoxPosition.
 */
package com.bravalio.platform.android.chatsystemlite.widget.contentView.chatMessage;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.chatsystemlite.ChatSystemViewID;
import com.bravalio.platform.android.chatsystemlite.model.ChatAvatar;
import com.bravalio.platform.android.chatsystemlite.model.ChatResources;
import com.bravalio.platform.android.chatsystemlite.model.resource.ChatAvatarBox;
import com.bravalio.platform.android.chatsystemlite.utils.AsyncImageLoader;
import com.bravalio.platform.android.chatsystemlite.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystemlite.widget.common.CSCircleImageView;
import com.bravalio.platform.android.utils.XinydUtils;

public class CSMessageAvatarView extends FrameLayout {

    private CSCircleImageView avatarView;
    private ImageView avatarBoxView;
    public RelativeLayout.LayoutParams layoutParams;

    private Context mContext;
    private Activity mActivity;

    private boolean mFromUser;
    private ChatAvatar mAvatar;
    private int size;

    private boolean disableBox = false;
    private boolean mInit = false;


    /**
     * Replaced by the constructor argument. It is kept in design units, not pixels, so
     * updateBoxPosition can test it against 100.
     */
    private int origSize = 150;

    public CSMessageAvatarView(Context context, int size){
        super(context);
        mContext = context;
        // The context must be an Activity, or this cast throws ClassCastException. The Activity is
        // later needed by XinydUtils.getPXHeight.
        mActivity = (Activity)context;
        origSize = size;
        this.size = ChatSystemUtils.ui2px(origSize);
        initView();
    }

    private void initView(){
        layoutParams = new RelativeLayout.LayoutParams(size,size);
        layoutParams.setMargins(0, ChatSystemUtils.ui2px(20), 0, 0);
        layoutParams.addRule(RelativeLayout.BELOW, ChatSystemViewID.CS_CHAT_MESSAGE_TIME_ID);

        this.setLayoutParams(layoutParams);
        // The frame child is laid out larger than this view, for example 204×222 units around a
        // 150×150 avatar, so child clipping is turned off here.
        this.setClipChildren(false);

        avatarView = new CSCircleImageView(mContext);

        FrameLayout.LayoutParams avatarLp = new FrameLayout.LayoutParams(size, size);
        avatarLp.gravity = Gravity.CENTER;
        avatarView.setLayoutParams(avatarLp);

        this.addView(avatarView);

        avatarBoxView = new ImageView(mContext);
        // The frame is added after the avatar so it draws on top of it.
        addView(avatarBoxView);
    }

    /**
     * Clears any frame already shown. The flag also stops setAvatarViewData from requesting frames
     * later, although the avatar image still updates.
     */
    public void disableBox(){
        disableBox = true;
        avatarBoxView.setImageDrawable(null);
    }

    /**
     * A null avatar is ignored. An avatar equal to the current one returns early without reloading
     * anything.
     */
    public void setAvatarViewData(ChatAvatar avatar){
        if(avatar == null){
            return;
        }

        if(mAvatar != null && mAvatar.equals(avatar)){
            return;
        }

        boolean sameBox = false;
        if(mAvatar != null && mAvatar.equalsBox(avatar)){
            sameBox = true;
        }

        //防止在一个状态吧上两次重复刷新
        mAvatar = avatar;

        //头像刷新
        AsyncImageLoader.getInstance().setImageBitmapAsync(avatarView, avatar.getAvatarURL());

        //如果背景框值无变化，不必更新背景框数据
        if(sameBox){
            // When only the avatar changed and the frame id is the same, the frame already on
            // screen is kept.
            return;
        }

        //清空背景框显示
        avatarBoxView.setImageDrawable(null);

        //重新绘制背景框
        updateBoxPosition(-1);
        ChatAvatarBox box = ChatResources.getChatAvatarBox(avatar.getAvatarBox());
        // If the frame id has no ChatAvatarBox resource, or frames are disabled, the frame stays
        // cleared from the line above.
        if(box != null && !disableBox){
            AsyncImageLoader.getInstance()
                    .setAvatarBoxDrawable(avatarBoxView, box.getBoxImgUrl(), this, avatar.getAvatarBox());
        }
    }

    public void setAvatarViewPosition(boolean fromUser){
        // mInit forces the first call to apply even when fromUser equals the default false.
        if(mFromUser == fromUser && mInit){
            return;
        }

        mInit = true;

        mFromUser = fromUser;
        if(fromUser){
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // setMargins replaces every margin, so the 20-unit top margin from initView becomes 0
            // once a side is chosen. Only the outer side keeps a 20-pixel gap, measured through
            // getPXHeight.
            layoutParams.setMargins(
                    0,0,
                    XinydUtils.getPXHeight(mActivity, 20),0
            );
        }else{

            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.setMargins(
                    XinydUtils.getPXHeight(mActivity, 20),
                    0, 0, 0
            );
        }
        this.setLayoutParams(layoutParams);
    }

    /**
     * Resizes this view's own params in place; the inner avatar keeps the size set in initView.
     * msgHeight is passed on to updateBoxPosition, which does not read it.
     */
    public void setSize(int size, int msgHeight){
        this.size = size;
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = size;
        layoutParams.height = size;


        updateBoxPosition(msgHeight);

    }

    public void updateBoxPosition(int msgHeight){
        if(avatarBoxView == null){
            return;
        }
        //更改背景框
        boolean small = origSize == 100;

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ChatSystemUtils.ui2px(small ? 135 : 204),
                ChatSystemUtils.ui2px(small ? 148 : 222)
        );
        params.gravity = Gravity.CENTER;
        avatarBoxView.setLayoutParams(params);
    }
}
