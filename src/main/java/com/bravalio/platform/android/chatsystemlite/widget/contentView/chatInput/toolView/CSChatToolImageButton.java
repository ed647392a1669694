/*
 * Image button for the chat input tool panel, built by the name-taking constructor. That
 * constructor gives it a fixed 160×160-unit square with margins for a LinearLayout parent, clears
 * its padding and background, and loads a named local drawable with CENTER_INSIDE scaling.
 */
package com.bravalio.platform.android.chatsystemlite.widget.contentView.chatInput.toolView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageButton;

import com.bravalio.platform.android.chatsystemlite.utils.ChatSystemUtils;

public class CSChatToolImageButton extends AppCompatImageButton {
    public CSChatToolImageButton(Context context) {
        super(context);
    }

    /**
     * Only this constructor calls initView. The one-argument constructor leaves layout params,
     * padding and image at their defaults, so a caller using it must call initView itself.
     */
    public CSChatToolImageButton(Context context, String name){
        super(context);
        initView(name);
    }

    public void initView(String res){

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ChatSystemUtils.ui2px(160),
                ChatSystemUtils.ui2px(160)
        );
        layoutParams.setMargins(
                ChatSystemUtils.ui2px(40),
                ChatSystemUtils.ui2px(45),
                ChatSystemUtils.ui2px(65),
                ChatSystemUtils.ui2px(15)
        );
        this.setLayoutParams(layoutParams);
        this.setPadding(0,0,0,0);
        this.setBackgroundColor(Color.TRANSPARENT);
        try {
            setImageDrawable(ChatSystemUtils.getLocalDrawable(res));
        } catch (Exception e) {
            // If the drawable lookup throws, an opaque white ColorDrawable fills the button so it
            // still shows, and the trace is printed.
            setImageDrawable(new ColorDrawable(0xffffffff));
            e.printStackTrace();
        }
        // CENTER_INSIDE shrinks a larger image to fit the 160-unit square but never enlarges a
        // smaller one.
        setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }
}
