/*
 * Builds the back button for the upload-image screen and picks its size, placement and background
 * image from Constant.gameID while the view is being constructed. The constructor casts its
 * context to an Activity and stores it before calling initView, because every sizing branch
 * converts its design numbers to pixels through that activity. Each sizing branch creates a fresh
 * RelativeLayout.LayoutParams, so the button is meant to sit inside a RelativeLayout. An ID that
 * the switch does not list leaves the button as the base ImageButton constructor made it.
 */
package com.bravalio.platform.android.uploadImgToGM.widget;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydUtils;

public class GameImageBackButton extends ImageButton {
    /**
     * The context must be an Activity. Any other context makes the cast throw ClassCastException
     * before any layout is applied.
     */
    public GameImageBackButton(Context context) {
        super(context);
        mActivity = (Activity) context;
        initView();
    }

    /**
     * This field has no initializer and is assigned in the constructor before initView runs.
     * initView reads it for pixel conversion and drawable lookup.
     */
    private Activity mActivity;

    /**
     * Each sizing branch replaces the view's layout params with a new object instead of editing
     * the old one, so calling this again resets position and size.
     */
    public void initView(){
        switch (Constant.gameID){
            case 93:
            case 97:
            case 169: {
                // Width and height both come from getPXWidth(mActivity, 120), so for these IDs the
                // button is square.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(XinydUtils.getPXWidth(mActivity, 120), XinydUtils.getPXWidth(mActivity, 120));
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                setLayoutParams(layoutParams);
                setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "mafia_document_back"));
            }
            break;
            case 107:
            case 141: {
                // The width, height and left margin are all scaled with getPXHeight, so for these
                // IDs the button follows screen height and not width.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(XinydUtils.getPXHeight(mActivity, 94), XinydUtils.getPXHeight(mActivity, 70));
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams.setMargins(XinydUtils.getPXHeight(mActivity, 52), 0, 0, 0);
                setLayoutParams(layoutParams);
                setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "stoneage_document_back"));
            }
            break;
            case 172:
            case 127:
            case 140: {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(XinydUtils.getPXHeight(mActivity, 98), XinydUtils.getPXHeight(mActivity, 98));
                layoutParams.setMargins(XinydUtils.getPXHeight(mActivity, 12), 0, 0, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                setLayoutParams(layoutParams);
                setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "document_back"));
            }
            break;
            case 136:
            case 142: {
                // For these IDs the size and margins go through ui2pxMin instead of getPXWidth or
                // getPXHeight. The bottom margin of 90 units is the only bottom margin set in this
                // class.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(XinydUtils.ui2pxMin(mActivity, 36), XinydUtils.ui2pxMin(mActivity, 72));
                layoutParams.setMargins(XinydUtils.ui2pxMin(50), 0, 0, XinydUtils.ui2pxMin(90));
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                setLayoutParams(layoutParams);
                setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "nova_chat_del_channel_back_icon"));
            }
            break;
            case 134: {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(XinydUtils.getPXWidth(mActivity, 130), XinydUtils.getPXWidth(mActivity, 126));
                layoutParams.setMargins(XinydUtils.getPXWidth(mActivity, 12), 0, 0, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                setLayoutParams(layoutParams);
                setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "btn_back_new"));
            }
            break;
            case 174:
            case 173:
            case 168:
            case 144: {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(XinydUtils.getPXHeight(mActivity, 27), XinydUtils.getPXHeight(mActivity, 45));
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams.setMargins(XinydUtils.getPXHeight(mActivity, 45), 0, 0, 0);
                setLayoutParams(layoutParams);
                setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "dino_chat_title_back_btn"));
            }
            break;
            case 137:
            case 138: {
                // GONE hides the button and takes it out of layout, so this branch sets neither
                // layout params nor a background.
                setVisibility(GONE);
            }
            break;
            case 170: {
                setVisibility(GONE);
            }
            break;
            // This is the only branch that anchors the button to the parent's right edge, with a
            // right margin of 44 units. It shows a close image instead of a back image.
            case 143: {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(XinydUtils.getPXHeight(mActivity, 50), XinydUtils.getPXHeight(mActivity, 52));
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.setMargins(0, 0, XinydUtils.getPXHeight(mActivity, 44), 0);
                setLayoutParams(layoutParams);
                setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "aa_upload_image_close"));
            }
            break;
        }
    }
}
