/*
 * Builds the look of an image button for the chat input bar. When the button is constructed, it
 * picks the size, margins, background drawable and an optional centred icon from Constant.gameID.
 * All sizes go through ChatSystemUtils.ui2px. The params are LinearLayout.LayoutParams, so the
 * button is sized for a LinearLayout parent, while its own icon child is placed with
 * RelativeLayout rules. Some branches also read Constant.language to mirror the horizontal
 * margins. initView runs only from the constructor, so Constant.gameID and Constant.language must
 * already be set when the button is created.
 */
package com.bravalio.platform.android.gmchatnew.ui.input;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;

public class SendImageButton extends RelativeLayout {
    private Context mContext;
    
    /**
     * Only the branches that add an icon assign this, so it stays null for gameIDs 141, 93, 97,
     * 169 and 133.
     */
    ImageView iconView;
    
    public SendImageButton(Context context) {
        super(context);
        
        mContext = context;
    
        initView();
    }
    
    private void initView() {
        // Each case builds its own LinearLayout.LayoutParams and background. Any gameID not listed
        // falls to the default branch, which also adds an icon.
        switch (Constant.gameID) {
            case 141: { //sscs
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(80), ChatSystemUtils.ui2px(80));
                lp.setMargins(ChatSystemUtils.ui2px(15), 0, ChatSystemUtils.ui2px(18), ChatSystemUtils.ui2px(0));
                setLayoutParams(lp);
                setBackground(ChatSystemUtils.getLocalDrawable("ss_chat_input_image_btn"));
                setSoundEffectsEnabled(false);
            }
                break;
            // These three IDs share one look: a 111×60 ui-unit button with 23 units of right
            // margin and 35 units of bottom margin, holding a 41×32 icon centred by
            // CENTER_IN_PARENT.
            case 144:
            case 168:
            case 173: {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(111), ChatSystemUtils.ui2px(60));
                lp.setMargins(0, 0, ChatSystemUtils.ui2px(23), ChatSystemUtils.ui2px(35));
                setLayoutParams(lp);
                setPadding(0, 0, 0, 0);
                setGravity(Gravity.CENTER);
                setBackground(ChatSystemUtils.getLocalDrawable("dino_send_btn_bg"));
        
                iconView = new ImageView(mContext);
                LayoutParams iconImg = new LayoutParams(ChatSystemUtils.ui2px(41), ChatSystemUtils.ui2px(32));
                iconImg.addRule(RelativeLayout.CENTER_IN_PARENT);
                iconView.setLayoutParams(iconImg);
                iconView.setImageDrawable(ChatSystemUtils.getLocalDrawable("dino_chat_input_send_img"));
                iconView.setScaleType(ImageView.ScaleType.FIT_XY);
                addView(iconView);
            }
                break;
            case 93:
            case 97:
            case 169: {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(72), ChatSystemUtils.ui2px(59));
                // For "ar_SA" the side margins swap: 32 on the left and 20 on the right, instead
                // of 20 left and 32 right. The bottom margin stays at 6.
                if (Constant.language.equals("ar_SA")) {
                    lp.setMargins(ChatSystemUtils.ui2px(32), 0, ChatSystemUtils.ui2px(20), ChatSystemUtils.ui2px(6));
                } else {
                    lp.setMargins(ChatSystemUtils.ui2px(20), 0, ChatSystemUtils.ui2px(32), ChatSystemUtils.ui2px(6));
                }
                setLayoutParams(lp);
                setPadding(0, 0, 0, 0);
                setBackground(ChatSystemUtils.getLocalDrawable("mafia_chat_input_image_btn"));
                setSoundEffectsEnabled(false);
            }
                break;
            case 133: {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(84), ChatSystemUtils.ui2px(86));
                lp.setMargins(0, 0, ChatSystemUtils.ui2px(25), ChatSystemUtils.ui2px(27));
                setLayoutParams(lp);
                setPadding(0, 0, 0, 0);
                // setBackground on the next line replaces this transparent colour, so the drawable
                // decides the final background.
                setBackgroundColor(Color.TRANSPARENT);
                setBackground(ChatSystemUtils.getLocalDrawable("el_gm_chat_send_img_btn"));
                setSoundEffectsEnabled(false);
            }
                break;
            case 138: {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(96), ChatSystemUtils.ui2px(96));
                lp.setMargins(0, 0, ChatSystemUtils.ui2px(46), ChatSystemUtils.ui2px(44));
                setLayoutParams(lp);
                setPadding(0, 0, 0, 0);
                setBackgroundColor(Color.TRANSPARENT);
                setBackground(ChatSystemUtils.getLocalDrawable("hollywood_chat_btn_send_bg"));
                setSoundEffectsEnabled(false);
                
                // A 60×60 icon inside a 96×96 button leaves 18 ui units on each side once centred.
                LayoutParams iconImg = new LayoutParams(ChatSystemUtils.ui2px(60), ChatSystemUtils.ui2px(60));
                iconImg.addRule(RelativeLayout.CENTER_IN_PARENT);
                iconView = new ImageView(mContext);
                iconView.setLayoutParams(iconImg);
                iconView.setScaleType(ImageView.ScaleType.FIT_XY);
                iconView.setImageDrawable(ChatSystemUtils.getLocalDrawable("hollywood_chat_input_send_image_btn"));
                addView(iconView);
            }
                break;
            case 170: {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(96), ChatSystemUtils.ui2px(96));
                lp.setMargins(0, 0, ChatSystemUtils.ui2px(30), ChatSystemUtils.ui2px(40));
                setLayoutParams(lp);
                setPadding(0, 0, 0, 0);
                setBackgroundColor(Color.TRANSPARENT);
                setBackground(ChatSystemUtils.getLocalDrawable("hm_chat_btn_send_bg"));
                setSoundEffectsEnabled(false);
                
                LayoutParams iconImg = new LayoutParams(ChatSystemUtils.ui2px(62), ChatSystemUtils.ui2px(48));
                iconImg.addRule(RelativeLayout.CENTER_IN_PARENT);
                iconView = new ImageView(mContext);
                iconView.setLayoutParams(iconImg);
                // FIT_XY stretches the drawable to the 62×48 box, ignoring its own aspect ratio.
                iconView.setScaleType(ImageView.ScaleType.FIT_XY);
                iconView.setImageDrawable(ChatSystemUtils.getLocalDrawable("hm_chat_input_send_image_btn"));
                addView(iconView);
            }
                break;
            // Every other gameID gets a 92×84 button with a 62×62 centred icon.
            default:
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(92), ChatSystemUtils.ui2px(84));
                // Only the side margin moves: 10 units on the left for "ar_SA", otherwise 10 on
                // the right. The bottom margin is 28 either way.
                if (Constant.language.equals("ar_SA")) {
                    lp.setMargins(ChatSystemUtils.ui2px(10), 0, 0, ChatSystemUtils.ui2px(28));
                } else {
                    lp.setMargins(0, 0, ChatSystemUtils.ui2px(10), ChatSystemUtils.ui2px(28));
                }
                setBackground(ChatSystemUtils.getLocalDrawable("grand_chat_red_btn_bg"));
                setLayoutParams(lp);
                setPadding(0, 0, 0, 0);
                setSoundEffectsEnabled(false);
        
                LayoutParams iconImg = new LayoutParams(ChatSystemUtils.ui2px(62), ChatSystemUtils.ui2px(62));
                iconImg.addRule(RelativeLayout.CENTER_IN_PARENT);
                iconView = new ImageView(mContext);
                iconView.setLayoutParams(iconImg);
                iconView.setScaleType(ImageView.ScaleType.FIT_XY);
                iconView.setImageDrawable(ChatSystemUtils.getLocalDrawable("grand_chat_input_image_btn"));
                addView(iconView);
                break;
        }
    }
}
