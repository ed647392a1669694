/*
 * Shows a chat image or sticker inside a message, sizing its own layout params from the image's
 * dimensions before asking ChatImageHelper for a bitmap at that size. An EventBus listener for the
 * image-downloaded event refetches the bitmap at the same size whenever the event's url matches
 * the current image url. isLoaded records whether a non-null bitmap has been set. A tap previews
 * the image only when it is loaded and not a sticker, and a long press opens the content selector.
 */
package com.bravalio.platform.android.chatsystemlite.widget.contentView.chatMessage;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.bravalio.platform.android.chatsystemlite.ChatContentSelector;
import com.bravalio.platform.android.chatsystemlite.ChatImageHelper;
import com.bravalio.platform.android.chatsystemlite.ChatImagePreviewer;
import com.bravalio.platform.android.chatsystemlite.EventBus.EventBus;
import com.bravalio.platform.android.chatsystemlite.EventBus.EventCode;
import com.bravalio.platform.android.chatsystemlite.model.ChatMessage;
import com.bravalio.platform.android.chatsystemlite.model.message.ImageMessage;
import com.bravalio.platform.android.chatsystemlite.utils.ChatSystemUtils;

import org.json.JSONObject;

public class CSMessageImage extends AppCompatImageView implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Set by setImageBitmap for any non-null bitmap and cleared in setMessage; gates the preview
     * tap.
     */
    private boolean isLoaded = false;
    private ChatMessage mMessage;
    private ImageMessage mImageMessage;
    private Context mContext;
    private LinearLayout.LayoutParams mLp;
    /**
     * Computed once when the class loads, using ui2px's scale at that moment.
     */
    private static final int MAX_WIDTH = ChatSystemUtils.ui2px(340);
    private static final int MAX_HEIGHT = ChatSystemUtils.ui2px(610);
    /**
     * Target size for the current message, reused by the download listener so the refetched bitmap
     * matches the laid-out size.
     */
    private int mWidth;
    private int mHeight;
    private EventBus.EventListener mOnImageDownloaded;

    public CSMessageImage(Context context){
        super(context);
        mContext = context;
        initView();
        setOnClickListener(this);
        setOnLongClickListener(this);

        // event 20: a chat image finished downloading
        EventBus.getDefault().registerListener(EventCode.CHAT_IMAGE_DOWNLOADED, mOnImageDownloaded = new EventBus.EventListener() {
            @Override
            public void registerMessage(JSONObject json) {
                if(mImageMessage == null) return;

                String url = mImageMessage.getImgUrl();
                // A payload without a url reads as "-1", which is not equal to a normal image url.
                String loadedUrl = json.optString("url","-1");

                if(url != null && url.equals(loadedUrl)) {
                    setImageBitmap(ChatImageHelper.getChatImage(mImageMessage.getImgUrl(),mWidth,mHeight));
                }
            }
        });
    }

    // The list drops rows it no longer needs; a dropped row stops listening, and one added again
    // listens again.
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().registerListener(EventCode.CHAT_IMAGE_DOWNLOADED, mOnImageDownloaded);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unRegisterListenr(EventCode.CHAT_IMAGE_DOWNLOADED, mOnImageDownloaded);
    }

    private void initView(){
        mLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        setLayoutParams(mLp);
        setMaxWidth(MAX_WIDTH);
        setMaxHeight(MAX_HEIGHT);
        setAdjustViewBounds(true);
        setScaleType(ImageView.ScaleType.FIT_XY);
    }

    @Override
    public void onClick(View v) {
        if(mImageMessage == null) return;
        if(isLoaded && !mImageMessage.isSticker()) {
            ChatImagePreviewer.preview(this, mImageMessage.getImgUrl());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // With no message it returns false, leaving the long press unconsumed.
        if (mMessage != null){
            ChatContentSelector.show(mMessage, this);
            return true;
        }
        return false;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Only a non-null bitmap marks the image loaded; passing null leaves the flag as it was.
        if(bm!=null) isLoaded = true;
        super.setImageBitmap(bm);
    }

    public void setMessage(ChatMessage message) {
        // Hides the view but keeps the previous message fields.
        if(message == null || message.getImageMessage() == null) {
            setVisibility(GONE);
            return;
        }

        setVisibility(VISIBLE);
        mMessage = message;
        mImageMessage = mMessage.getImageMessage();
        // Clearing the flag and the old bitmap first means a reused view neither shows nor
        // previews the previous message's image.
        isLoaded = false;
        setImageBitmap(null);
        // With an empty url the view stays visible but blank, keeping the previous size.
        if(!TextUtils.isEmpty(mImageMessage.getImgUrl())) {
            if(mImageMessage.isSticker()){
                mWidth = ChatSystemUtils.ui2px(262);
                mHeight = ChatSystemUtils.ui2px(262);
                setScaleType(ImageView.ScaleType.FIT_XY);
            }else{
                //宽度先设为最大值，按比例算出高度；高度超过最大高度时居中裁剪，否则拉伸填充
                mWidth = MAX_WIDTH;
                // Example: a 1000x2000 image gives 2000/1000 times MAX_WIDTH, 680 ui units, above
                // MAX_HEIGHT's 610, so it is clamped and center-cropped; 1000x500 gives 170 ui
                // units and is stretched with FIT_XY. A width of 0 makes the division infinite or
                // NaN, which the int cast turns into Integer.MAX_VALUE (then clamped) or 0.
                mHeight = (int)((double)(mImageMessage.getHeight())/mImageMessage.getWidth() * mWidth);
                if(mHeight > MAX_HEIGHT) {mHeight = MAX_HEIGHT; setScaleType(ImageView.ScaleType.CENTER_CROP);}
                else { setScaleType(ImageView.ScaleType.FIT_XY);}
            }

            updateView(mWidth,mHeight);
            setImageBitmap(ChatImageHelper.getChatImage(mImageMessage.getImgUrl(),mWidth,mHeight));
        }
    }

    /**
     * Edits the params object set in initView in place; requestLayout makes the new size take
     * effect.
     */
    public void updateView(int width, int height){
        mLp.width = width;
        mLp.height = height;
        requestLayout();
    }
}
