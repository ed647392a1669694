/*
 * Holds a bitmap waiting to be sent and shows it as a small preview card with a hint line above
 * it. show() stores the bitmap and makes the card visible. A tap anywhere on the card writes the
 * bitmap to a JPEG file and passes that file and the bitmap's size to ChatMessageUtils to upload
 * and send. It then clears the preview and hides the card again.
 */
package com.bravalio.platform.android.gmchatnew.ui.everlegion;

import static com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils.getLocalDrawable;
import static com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils.getMessage;
import static com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils.ui2px;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.gmchatnew.utils.ChatMessageUtils;
import com.bravalio.platform.android.headicon.LocalPictureHelper;

public class EverSendImageView  extends LinearLayout implements View.OnClickListener{


    private Context mContext;

    TextView tipView;
    ImageView imageView;

    Bitmap bitmap;

    public EverSendImageView(Context context) {
        super(context);
        mContext = context;
        initView();
        initChildView();
        this.setOnClickListener(this);
    }

    public void initChildView(){
        tipView = new EverChatTextView(mContext);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        tipView.setLayoutParams(lp);
        tipView.setPadding(ui2px(15),ui2px(5),ui2px(15),0);
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ui2px(36));
        tipView.setTextColor(Color.WHITE);
        tipView.setText(getMessage("send_image_tip"));
        addView(tipView);

        imageView = new ImageView(mContext);
        LayoutParams imageViewlp = new LayoutParams(ui2px(230),ui2px(215));
        // The 15-unit left margin plus the 230-unit image width use 245 of the card's 270 units.
        imageViewlp.setMargins(ui2px(15),ui2px(10),0,ui2px(20));
        imageView.setLayoutParams(imageViewlp);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView);

        // The card stays hidden until show() is called.
        setVisibility(GONE);
    }

    public void initView(){
        // These are FrameLayout params, so the card expects a FrameLayout parent, where it is
        // pinned to the bottom-right corner.
        FrameLayout.LayoutParams parentLp = new FrameLayout.LayoutParams(ui2px(270), LayoutParams.WRAP_CONTENT);
        parentLp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        parentLp.setMargins(0,0, ui2px(5), ui2px(15));
        this.setLayoutParams(parentLp);
        this.setBackground(getLocalDrawable("projectg_chat_recent_image_bg"));
        this.setOrientation(VERTICAL);
    }

    @Override
    public void onClick(View v) {
        // Expects show() to have stored a bitmap first; the file goes in the app's external
        // pictures folder, named by the current time in milliseconds with a .jpg suffix.
        String imagePathPNG = Constant.activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath()
                + "/" + System.currentTimeMillis() + ".jpg";
        // Saved at JPEG quality 80; the width and height sent below come from the in-memory
        // bitmap, not from the saved file.
        LocalPictureHelper.saveBitmapToJpeg(bitmap, imagePathPNG, 80);
        ChatMessageUtils.uploadAndSendImageMessage(bitmap.getWidth(), bitmap.getHeight(), imagePathPNG);
        // Clearing the reference after sending ties each send to one show() call.
        bitmap = null;
        imageView.setImageBitmap(null);
        setVisibility(GONE);


    }

    public void show(Bitmap bitmap){
        setVisibility(VISIBLE);
        this.bitmap = bitmap;
        imageView.setImageBitmap(bitmap);
    }
}
