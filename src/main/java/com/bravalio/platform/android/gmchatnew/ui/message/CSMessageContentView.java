/*
 * Builds the inside of a chat bubble once, from the message type given at construction.
 * setChatMessage then refills those children on each bind. An image row has only the picture. A
 * text row has the quote and the text, plus extra parts chosen by type. Every bind stores the
 * message, so a later tap or long press acts on the message currently shown. A view should only be
 * bound to messages of the type it was built for, because setChatMessage picks its path by which
 * children exist.
 */
package com.bravalio.platform.android.gmchatnew.ui.message;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bravalio.platform.android.gmchatnew.model.ChatMessage;
import com.bravalio.platform.android.gmchatnew.model.MsgType;
import com.bravalio.platform.android.gmchatnew.model.message.ImageMessage;
import com.bravalio.platform.android.gmchatnew.ui.message.selectorView.ChatContentSelector;
import com.bravalio.platform.android.gmchatnew.ui.message.viewInterface.MessageFeedbackView;
import com.bravalio.platform.android.gmchatnew.ui.message.viewInterface.MessageStarJudgementView;
import com.bravalio.platform.android.gmchatnew.ui.message.viewInterface.MessageStorylineView;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.gmchatnew.utils.image.AsyncImageLoader;
import com.bravalio.platform.android.gmchatnew.utils.image.ChatImagePreviewer;

/**
 * Body of a chat row inside its bubble. An image row holds the picture, which opens the preview
 * when tapped. Every other row holds the quoted message, the text, then the game's option list
 * (storyline and Q&A), star rating (rating request) and solved/unsolved feedback. A long press
 * opens the copy popup.
 */
public class CSMessageContentView extends LinearLayout {

    /**
     * Size in ui units, converted to pixels with ui2px before use.
     */
    private static final int MAX_IMAGE_SIZE = 400;

    /**
     * Which of these children are null depends on the type given to the constructor; imageView and
     * the text parts never both exist.
     */
    private ImageView imageView;
    private CSMessageRefView refView;
    private CSMessageContent content;
    private MessageStorylineView storylineView;
    private MessageStarJudgementView starJudgementView;
    private MessageFeedbackView feedbackView;

    /**
     * Null until the first bind; read by the image click and the long press.
     */
    private ChatMessage mMessage;
    private final GestureDetector mDetector;

    public CSMessageContentView(Context context, int type) {
        super(context);
        setOrientation(VERTICAL);
        setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        if (type == MsgType.IMG.getIntValue()) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads mMessage when the tap happens, so the preview matches the message
                    // bound at that time.
                    ChatImagePreviewer.preview(imageView, mMessage.getImageMessage());
                }
            });
            addView(imageView);
        } else {
            refView = new CSMessageRefView(context);
            addView(refView);
            content = new CSMessageContent(context);
            addView(content);
            // Option lists go only on STORYLINE_NEW and QUESTION_ANSWER rows, and stars only on
            // JUDGEMENT rows.
            if (type == MsgType.STORYLINE_NEW.getIntValue() || type == MsgType.QUESTION_ANSWER.getIntValue()) {
                storylineView = MessageStorylineView.getInstance(context);
                addPart(storylineView);
            } else if (type == MsgType.JUDGEMENT.getIntValue()) {
                starJudgementView = MessageStarJudgementView.getInstance(context);
                addPart(starJudgementView);
            }
            // Every non-image row gets a feedback part, if the skin factory supplies one.
            feedbackView = MessageFeedbackView.getInstance(context);
            addPart(feedbackView);
        }
        mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                // A long press before any message is bound does nothing.
                if (mMessage != null) {
                    ChatContentSelector.show(mMessage, CSMessageContentView.this);
                }
            }
        });
    }

    /**
     * The skin factories have no view for unknown games.
     */
    private void addPart(View view) {
        if (view != null) {
            addView(view);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event reaches the detector before the normal handling, so it can time the press.
        mDetector.onTouchEvent(event);
        // Taking the down event lets the detector see the rest of the press.
        return event.getAction() == MotionEvent.ACTION_DOWN || super.onTouchEvent(event);
    }

    public void setChatMessage(ChatMessage message) {
        mMessage = message;
        // Image rows bind only the picture and skip all the text parts.
        if (imageView != null) {
            setImage(message.getImageMessage());
            return;
        }
        refView.setMessage(message);
        content.setMessage(message);
        // These parts may be null: they exist only for some types, and the factories can return
        // none.
        if (storylineView != null) {
            storylineView.setChatMessage(message);
        }
        if (starJudgementView != null) {
            starJudgementView.setChatMessage(message);
        }
        if (feedbackView != null) {
            feedbackView.setChatMessage(message);
        }
    }

    /**
     * Shown at most MAX_IMAGE_SIZE ui units on its longer side, keeping its shape. The player's own
     * copy is used while it is on the device.
     */
    private void setImage(ImageMessage image) {
        // Missing or zero sizes fall back to max. Example with max = 800 px: a 1600×1200 image
        // gets scale 0.5 and shows as 800×600. A 300×200 image keeps scale 1, since small images
        // are never enlarged.
        int max = ChatSystemUtils.ui2px(MAX_IMAGE_SIZE);
        int width = image.getWidth() > 0 ? image.getWidth() : max;
        int height = image.getHeight() > 0 ? image.getHeight() : max;
        float scale = Math.min(1f, max / (float) Math.max(width, height));
        imageView.setLayoutParams(new LayoutParams((int) (width * scale), (int) (height * scale)));
        // Clears the previous picture, so a rebound view does not show another message's image
        // while the new one loads.
        imageView.setImageDrawable(null);
        if (!TextUtils.isEmpty(image.getLocalUrl())) {
            // Asked at the full width and height, not the scaled ones. A null result falls through
            // to loading from the remote URL.
            Bitmap bitmap = AsyncImageLoader.getInstance().getChatImage(image.getLocalUrl(), width, height);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                return;
            }
        }
        AsyncImageLoader.getInstance().setImageBitmapAsync(imageView, image.getImgUrl());
    }
}
