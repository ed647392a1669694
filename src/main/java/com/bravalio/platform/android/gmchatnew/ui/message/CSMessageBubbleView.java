/*
 * Draws the bubble behind a chat message's content, choosing a background and padding per
 * Constant.gameID and per sender side. initView anchors the view to the right of the sibling with
 * id 6; for games 93, 97 and 169 it also adds a GM badge image. setChatBubble then sets the
 * background, the badge visibility and the padding for one message. A switch seeds per-game
 * padding, and the background branches that follow may overwrite it.
 */
package com.bravalio.platform.android.gmchatnew.ui.message;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.gmchatnew.model.ChatBubble;
import com.bravalio.platform.android.gmchatnew.model.ChatMessage;
import com.bravalio.platform.android.gmchatnew.model.MsgType;
import com.bravalio.platform.android.gmchatnew.utils.ChatConst;
import com.bravalio.platform.android.gmchatnew.utils.ChatResources;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.gmchatnew.utils.image.AsyncImageLoader;
import com.bravalio.platform.android.utils.XinydPictureUtils;

public class CSMessageBubbleView extends FrameLayout {

    /**
     * Created only for games 93, 97 and 169, and used only by the setChatBubble branches for those
     * games.
     */
    private ImageView gmIcon;
    private RelativeLayout.LayoutParams layoutParams;

    private Context mContext;
    private Activity mActivity;

    private boolean mFromUser;
    private boolean mInit = false;

    public CSMessageBubbleView(Context context) {
        super(context);

        this.mContext = context;
        mActivity = (Activity) context;
        initView();
    }

    private void initView() {
        // Clipping is turned off so the badge stays visible after it is shifted outside the
        // bubble's bounds.
        setClipChildren(false);
        setClipToPadding(false);
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.RIGHT_OF,6);
        setLayoutParams(layoutParams);

        if (Constant.gameID == 93 || Constant.gameID == 97 || Constant.gameID == 169) {
            gmIcon = new ImageView(mContext);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ChatSystemUtils.ui2px(103),ChatSystemUtils.ui2px(30));
            params.gravity = Gravity.TOP | Gravity.RIGHT;
            gmIcon.setLayoutParams(params);
            gmIcon.setImageDrawable(ChatSystemUtils.getLocalDrawable("mafia_bubble_gm_icon"));
            // Moves the badge 39 units right and 28 units up from the top-right corner, so it sits
            // partly outside the bubble.
            gmIcon.setTranslationX(ChatSystemUtils.ui2px(39));
            gmIcon.setTranslationY(-ChatSystemUtils.ui2px(28));
            addView(gmIcon);
        }
    }

    public void setChatBubble(ChatMessage message) {
        // fromUser selects between the player look and the GM look in every branch below.
        boolean fromUser = message.isFromUser();

        mInit = true;
        mFromUser = fromUser;

        String resId = "";
        String imgUrl = "";
        // games without their own case keep the current padding
        boolean applyPadding = true;
        // Base padding in UI units (left 30, right 15, top 15, bottom 15), kept by any case that
        // does not change it.
        int padLeft = ChatSystemUtils.ui2px(30);
        int padRight = ChatSystemUtils.ui2px(15);
        int padTop = ChatSystemUtils.ui2px(15);
        int padBottom = ChatSystemUtils.ui2px(15);

        switch (Constant.gameID) {
            case 93:
            case 97:
            case 169:
                padLeft = ChatSystemUtils.ui2px(40);
                padRight = ChatSystemUtils.ui2px(27);
                padTop = ChatSystemUtils.ui2px(15);
                padBottom = ChatSystemUtils.ui2px(43);
                if (fromUser) {
                    padLeft = ChatSystemUtils.ui2px(27);
                    padRight = ChatSystemUtils.ui2px(40);
                    padTop = ChatSystemUtils.ui2px(18);
                    padBottom = ChatSystemUtils.ui2px(30);
                }
                break;
            // Game 133 keeps the base values here. Its branch below sets only left and right, so a
            // player bubble ends with left 25, right 50, and 15 at top and bottom.
            case 133:
                break;
            case 141:
                if (fromUser) {
                    padLeft = ChatSystemUtils.ui2px(15);
                    padRight = ChatSystemUtils.ui2px(30);
                } else {
                    padLeft = ChatSystemUtils.ui2px(30);
                    padRight = ChatSystemUtils.ui2px(15);
                }
                padTop = ChatSystemUtils.ui2px(15);
                padBottom = ChatSystemUtils.ui2px(15);
                break;
            case 144:
            case 168:
            case 173:
                if (fromUser) {
                    padLeft = ChatSystemUtils.ui2px(15);
                    padRight = ChatSystemUtils.ui2px(40);
                } else {
                    padLeft = ChatSystemUtils.ui2px(40);
                    padRight = ChatSystemUtils.ui2px(15);
                }
                padTop = ChatSystemUtils.ui2px(15);
                padBottom = ChatSystemUtils.ui2px(15);
                break;
            case 138:
            case 170:
                padLeft = ChatSystemUtils.ui2px(48);
                padRight = ChatSystemUtils.ui2px(48);
                padTop = ChatSystemUtils.ui2px(30);
                padBottom = ChatSystemUtils.ui2px(30);
                break;
            // Unlisted games still reach the last background branch below; only the padding is
            // skipped for them.
            default:
                applyPadding = false;
                break;
        }

        // For games 93 and 97 the badge is hidden first and shown again only for a GM bubble that
        // is not an emotion image.
        if (Constant.gameID == 93 || Constant.gameID == 97) {
            gmIcon.setVisibility(GONE);

            // Emotion images get no bubble background, and their padding stays at the switch
            // values for this side.
            if(message.isImgMsg() && message.getImageMessage().isEmotion()){
                setBackground(null);

            } else {
                if (fromUser) {
                    resId = "mafia_bubble_player1.9.png";
                    padLeft = ChatSystemUtils.ui2px(27);
                    padRight = ChatSystemUtils.ui2px(40);
                    padTop = ChatSystemUtils.ui2px(18);
                    padBottom = ChatSystemUtils.ui2px(30);
                } else {
                    gmIcon.setVisibility(VISIBLE);
                    resId = "mafia_bubble_gm1.9.png";
                    padLeft = ChatSystemUtils.ui2px(40);
                    padRight = ChatSystemUtils.ui2px(27);
                    padTop = ChatSystemUtils.ui2px(15);
                    padBottom = ChatSystemUtils.ui2px(43);
                }

                // Loads the nine-patch asset and converts it using the sender side, so the bubble
                // can stretch around its content.
                Bitmap bmp = XinydPictureUtils.getBitmapFromAssets(resId);
                setBackground(AsyncImageLoader.bitmapToNinePatchDrawable(fromUser, bmp));
            }
        } else if (Constant.gameID == 133) {
            if (fromUser) {
                resId = "bubble_player.9.png";
                padLeft = ChatSystemUtils.ui2px(25);
                padRight = ChatSystemUtils.ui2px(50);
            } else {
                resId = "bubble_gm.9.png";
                padLeft = ChatSystemUtils.ui2px(50);
                padRight = ChatSystemUtils.ui2px(25);
            }

            Bitmap bmp = XinydPictureUtils.getBitmapFromAssets(resId);
            setBackground(AsyncImageLoader.bitmapToNinePatchDrawable(fromUser, bmp));
        } else if (Constant.gameID == 169 ){
            gmIcon.setVisibility(GONE);

            if(message.isImgMsg() && message.getImageMessage().isEmotion()){
                setBackground(null);

            } else {
                if (fromUser) {
                    resId = "mafia_bubble_player1.9.png";
                    padLeft = ChatSystemUtils.ui2px(27);
                    padRight = ChatSystemUtils.ui2px(40);
                    padTop = ChatSystemUtils.ui2px(18);
                    padBottom = ChatSystemUtils.ui2px(30);
                } else {
                    gmIcon.setVisibility(VISIBLE);
                    resId = "mafia_bubble_gm1.9.png";
                    padLeft = ChatSystemUtils.ui2px(40);
                    padRight = ChatSystemUtils.ui2px(27);
                    padTop = ChatSystemUtils.ui2px(15);
                    padBottom = ChatSystemUtils.ui2px(43);
                }

                Bitmap bmp = XinydPictureUtils.getBitmapFromAssets(resId);
                setBackground(AsyncImageLoader.bitmapToNinePatchDrawable(fromUser, bmp));
            }
        } else if (Constant.gameID == 138 || Constant.gameID == 170) {
            // Storyline messages get a bottom padding of 10 instead of 30; left 48, right 48 and
            // top 30 are the same in both cases.
            if (message.getMsgType() == MsgType.STORYLINE_NEW){
                padLeft = ChatSystemUtils.ui2px(48);
                padRight = ChatSystemUtils.ui2px(48);
                padTop = ChatSystemUtils.ui2px(30);
                padBottom = ChatSystemUtils.ui2px(10);
            }else {
                padLeft = ChatSystemUtils.ui2px(48);
                padRight = ChatSystemUtils.ui2px(48);
                padTop = ChatSystemUtils.ui2px(30);
                padBottom = ChatSystemUtils.ui2px(30);
            }
            // A plain rounded rectangle with 15-unit corners: blue (79, 119, 227) for the player
            // and white for the GM.
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setCornerRadius(ChatSystemUtils.ui2px(15));
            if (fromUser){
                gradientDrawable.setColor(Color.rgb(79, 119, 227));
            }else{
                gradientDrawable.setColor(Color.rgb(255, 255, 255));
            }
            setBackground(gradientDrawable);
        } else  {
            // For other games, a local player bubble is read from assets. A remote one is loaded
            // asynchronously onto this view from the resource URL plus the image path. The GM
            // bubble always comes from assets.
            if (fromUser) {
                ChatBubble userBubble = ChatConst.getUserBubble();
                imgUrl = userBubble.getBubbleImg();
                if(userBubble.isLocal()){
                    Bitmap bmp = XinydPictureUtils.getBitmapFromAssets(ChatConst.userBubble.getBubbleImg());
                    setBackground(AsyncImageLoader.bitmapToNinePatchDrawable(fromUser, bmp));
                } else {
                    AsyncImageLoader.getInstance().setNinePathImageAsync(this, ChatResources.getResURL() + imgUrl, true);
                }
            } else {
                Bitmap bmp = XinydPictureUtils.getBitmapFromAssets(ChatConst.gmbubble.getBubbleImg());
                setBackground(AsyncImageLoader.bitmapToNinePatchDrawable(fromUser, bmp));
            }
        }

        // Padding is applied last so each branch's overrides take effect. Games 141, 144, 168 and
        // 173 reach this point with their switch values and the backgrounds from the last branch.
        if (applyPadding) {
            setPadding(padLeft, padTop, padRight, padBottom);
        }
    }
}
