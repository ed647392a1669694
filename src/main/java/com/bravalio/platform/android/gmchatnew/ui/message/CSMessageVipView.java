/*
 * Draws a VIP badge row for a small set of game IDs: a VIP label image followed by up to two digit
 * images, or a GM badge instead. initView builds the children only for those IDs, so for any other
 * ID the row stays empty and setVipLevel just hides it. setVipLevel caches the last level and
 * returns early when it is unchanged, so repeated binds with the same level skip reloading the
 * asset bitmaps. The constructor casts the context to Activity, so it must be given an Activity.
 */
package com.bravalio.platform.android.gmchatnew.ui.message;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.gmchatnew.utils.image.AsyncImageLoader;
import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydUtils;

public class CSMessageVipView extends LinearLayout {
    private ImageView vImg;
    private ImageView firstImageView;
    private ImageView secondImageView;
    private ImageView gmImg;
    /**
     * Start value that differs from -1, -2 and any non-negative level, so the first setVipLevel
     * call with those values always redraws.
     */
    private int mVip = -255;
    private Context mContext;
    private Activity mActivity;

    public CSMessageVipView(Context context) {
        super(context);
        mContext = context;
        mActivity = (Activity) context;
        initView();
    }

    /**
     * Only valid after initView ran its matching case, because the child views are null for other
     * game IDs.
     */
    private void hideAllViews(){
        vImg.setVisibility(GONE);
        firstImageView.setVisibility(GONE);
        secondImageView.setVisibility(GONE);
        gmImg.setVisibility(GONE);
    }

    private void initView(){
        switch (Constant.gameID){
            case 127:
            case 140:
            case 172:{
                // A fixed 90 by 38 unit box with a background image and its children centered in a
                // horizontal row, with a 10-unit margin on its right.
                LinearLayout.LayoutParams lp = new LayoutParams(ChatSystemUtils.ui2px(90), ChatSystemUtils.ui2px(38));
                lp.setMargins(0, 0, ChatSystemUtils.ui2px(10), 0);
                setLayoutParams(lp);
                setOrientation(HORIZONTAL);
                setGravity(Gravity.CENTER);
                setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "vip_bg"));

                vImg = new ImageView(mActivity);
                LinearLayout.LayoutParams viplp= new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, ChatSystemUtils.ui2px(26));
                vImg.setLayoutParams(viplp);
                vImg.setAdjustViewBounds(true);
                // The VIP label comes from an assets bitmap, while the GM badge and the background
                // come from named resources.
                vImg.setImageDrawable(AsyncImageLoader.getInstance().bitmapToDrawable(XinydPictureUtils.getBitmapFromAssets("vip.png")));
                addView(vImg);

                firstImageView = new ImageView(mActivity);
                LinearLayout.LayoutParams firstlp= new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, ChatSystemUtils.ui2px(26));
                firstImageView.setLayoutParams(firstlp);
                firstImageView.setAdjustViewBounds(true);
                addView(firstImageView);

                secondImageView = new ImageView(mActivity);
                LinearLayout.LayoutParams secondlp= new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, ChatSystemUtils.ui2px(26));
                secondImageView.setLayoutParams(secondlp);
                secondImageView.setAdjustViewBounds(true);
                addView(secondImageView);

                // The GM badge is built up front and shown only for level -1.
                gmImg = new ImageView(mContext);
                lp= new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, ChatSystemUtils.ui2px(30));
                gmImg.setLayoutParams(lp);
                gmImg.setImageDrawable(XinydPictureUtils.getDrawableFromResource(mActivity,
                        "grand_chat_message_gm"));
                gmImg.setAdjustViewBounds(true);
                gmImg.setScaleType(ImageView.ScaleType.FIT_XY);
                addView(gmImg);
            }
            break;
            default:break;
        }
    }

    public void setVipLevel(int vipLevel){
        switch (Constant.gameID){
            case 127:
            case 140:
            case 172:{
                // Skips all work when the level is unchanged. Otherwise the row is made visible
                // before the special cases, and -2 hides it again.
                if(mVip == vipLevel){
                    return;
                }else {
                    mVip = vipLevel;
                    setVisibility(VISIBLE);
                }
                hideAllViews();
                XinydUtils.logD("vipLevel: " + vipLevel);
                // -1 shows only the GM badge, -2 hides the whole row, and any other value shows
                // the VIP label plus digits.
                if(vipLevel == -1) {
                    gmImg.setVisibility(VISIBLE);
                }else if(vipLevel == -2) {
                    gmImg.setVisibility(GONE);
                    setVisibility(GONE);
                }else {
                    vImg.setVisibility(VISIBLE);
                    // each digit of the level is drawn with its own asset image
                    String vipStr = String.valueOf(vipLevel);
                    // For example, level 15 becomes "15" and loads vip_1.png, then vip_5.png.
                    // Level 7 loads only vip_7.png and leaves the second image hidden by
                    // hideAllViews.
                    char first = vipStr.charAt(0);
                    firstImageView.setImageDrawable(AsyncImageLoader.getInstance().bitmapToDrawable(XinydPictureUtils.getBitmapFromAssets("vip_"+first+".png")));
                    firstImageView.setVisibility(VISIBLE);
                    if(vipLevel > 9){
                        char second = vipStr.charAt(1);
                        secondImageView.setImageDrawable(AsyncImageLoader.getInstance().bitmapToDrawable(XinydPictureUtils.getBitmapFromAssets("vip_"+second+".png")));
                        secondImageView.setVisibility(VISIBLE);
                    }
                }
            }
            break;
            default:{
                // Other game IDs have no children, so the row is only hidden.
                setVisibility(GONE);
            }
            break;
        }
    }

}
