/*
 * Creates the full-screen root view of the upload-image screen; it fills its parent and takes its
 * background from Constant.gameID. Some IDs load a background image through Constant.activity and
 * the rest use a solid or translucent colour. An ID that is not listed gets a fixed colour built
 * with Color.rgb.
 */
package com.bravalio.platform.android.uploadImgToGM.widget;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utils.XinydPictureUtils;

public class GameImageMainLayout extends RelativeLayout {
    public GameImageMainLayout(Context context) {
        super(context);

        initView();
    }

    private void initView(){
        // The view matches its parent in both directions, so the background covers all the space
        // the parent gives it.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        setLayoutParams(layoutParams);
        switch (Constant.gameID){
            case 141: {
                setBackground(XinydPictureUtils.getDrawableFromResource(Constant.activity, "ss_upload_image_bg"));
            }
            break;
            case 168: {
                setBackgroundColor(0xFF4C463F);
            }
            break;
            case 170: {
                // The top byte is alpha: 0xCC leaves the black about 80 percent opaque, so content
                // behind the view shows through faintly.
                setBackgroundColor(0xCC000000);
            }
            break;
            case 142: {
                setBackgroundColor(0xFF000000);
            }
            break;
            case 134: {
                setBackground(XinydPictureUtils.getDrawableFromResource(Constant.activity, "bg_upload_image"));
            }
            break;
            case 143: {
                setBackground(XinydPictureUtils.getDrawableFromResource(Constant.activity, "aa_upload_image_bg"));
            }
            break;
            case 173:
            case 174: {
                setBackgroundColor(0xFF4C463F);
            }break;
            case 138: {
                setBackgroundColor(0xCC000000);
            }break;
            case 136: {
                setBackgroundColor(0xFF000000);
            }break;
            case 137: {
                // Alpha 0x7F makes this black roughly half transparent.
                setBackgroundColor(0x7F000000);
            }break;
            case 144: {
                setBackgroundColor(0xFF4C463F);
            }break;
            case 172:
            case 127:
            case 140: {
                setBackgroundColor(0xFFA0917D);
            }break;
            // Every ID not listed above gets this opaque colour.
            default:{
                setBackgroundColor(Color.rgb(0x48, 0x41, 0x38));
            }
        }

    }
}
