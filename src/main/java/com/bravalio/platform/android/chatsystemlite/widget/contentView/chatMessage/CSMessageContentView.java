/*
 * Builds one chat message body as a vertical stack whose children depend on the type passed to the
 * constructor. That stack is either an image view alone, or text content with a quoted-reply
 * header and translation line, or text content followed by a banner image and a recruit row with
 * two buttons. setChatMessage must then get a message of that same type, because each branch fills
 * only the sub-views that type created, and the image type never creates the text content view. A
 * GestureDetector fed from onTouchEvent turns long presses into the content selector and single
 * taps into a ChatSystem callback for the current message.
 */
package com.bravalio.platform.android.chatsystemlite.widget.contentView.chatMessage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.chatsystemlite.ChatContentSelector;
import com.bravalio.platform.android.chatsystemlite.ChatSystem;
import com.bravalio.platform.android.chatsystemlite.model.ChatMessage;
import com.bravalio.platform.android.chatsystemlite.model.resource.ChatBubble;
import com.bravalio.platform.android.chatsystemlite.utils.AsyncImageLoader;
import com.bravalio.platform.android.chatsystemlite.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystemlite.widget.common.ChatTextView;

public class CSMessageContentView extends LinearLayout{
    private Context mContext;
    private Activity mActivity;
    /**
     * Text body; created for every type except IMAGE and updated last in setChatMessage.
     */
    private CSMessageContent csMessageContent;
    private CSMessageImage csMessageImage;
    private CSMessageRefView csMessageRefView;
    private TranslationSourceTextView translationSource;
    //recruit info
    private LinearLayout recruitView;
    private ImageView banner;
    private ImageView memberImg;
    private ChatTextView memberText;
    private LinearLayout infoImg;
    private ChatTextView infoText;
    private ChatTextView joinText;

    /**
     * Null until the first setChatMessage; the recruit button handlers check for that, while a
     * single tap passes it on as it is.
     */
    private ChatMessage mMessage;

    private GestureDetector mDetector;

    public CSMessageContentView(Context context, int type) {
        super(context);
        mContext = context;
        // The cast requires an Activity context; any other Context throws ClassCastException here.
        mActivity = (Activity) context;
        initGestureDetector();
        initView(type);
    }

    private void initGestureDetector(){
        // Creates the detector only once; an existing one is kept.
        if (mDetector == null){
            mDetector = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener(){
                @Override
                public void onLongPress(MotionEvent e) {
                    showSelector();
                }
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // onSingleTapUp fires on the lift of the first tap without waiting to rule out
                    // a double tap; returning true marks the tap consumed.
                    ChatSystem.onMsgClickCallUnity(mMessage);
                    return true;
                }
            });
        }
    }

    /**
     * Lays out a horizontal row: member icon and count, then an info button and a join button,
     * each a LinearLayout with a background image that centers one bold label. Its 642 ui-unit
     * width matches the banner. Only the BANNER branch of initView calls it, right after adding
     * the banner, so the row sits beneath the banner.
     */
    private void initRecruitView(){
        recruitView = new LinearLayout(mContext);
        LayoutParams params = new LinearLayoutCompat.LayoutParams(ChatSystemUtils.ui2px(642), ChatSystemUtils.ui2px(60));
        params.setMargins(0, ChatSystemUtils.ui2px(20), 0 , 0);
        recruitView.setLayoutParams(params);
        recruitView.setGravity(Gravity.CENTER_VERTICAL);
        addView(recruitView);

        memberImg = new ImageView(mContext);
        params = new LinearLayoutCompat.LayoutParams(ChatSystemUtils.ui2px(29), ChatSystemUtils.ui2px(38));
        params.setMargins(0, 0, 0 , 0);
        memberImg.setLayoutParams(params);
        memberImg.setImageDrawable(ChatSystemUtils.getLocalDrawable("projectg_chat_recruit_member"));
        recruitView.addView(memberImg);

        memberText = new ChatTextView(mContext);
        params = new LinearLayoutCompat.LayoutParams(ChatSystemUtils.ui2px(180), LayoutParams.WRAP_CONTENT);
        params.setMargins(ChatSystemUtils.ui2px(10), 0, 0 , 0);
        memberText.setLayoutParams(params);
        memberText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(36));
        recruitView.addView(memberText);

        infoImg = new LinearLayout(mContext);
        params = new LinearLayoutCompat.LayoutParams(ChatSystemUtils.ui2px(194), ChatSystemUtils.ui2px(58));
        params.setMargins(0, 0, 0 , 0);
        infoImg.setLayoutParams(params);
        infoImg.setGravity(Gravity.CENTER);
        infoImg.setBackground(ChatSystemUtils.getLocalDrawable("projectg_chat_recruit_info"));
        recruitView.addView(infoImg);
        // Both buttons report the same channel and chat ids and differ only in the name string, so
        // the receiver tells info from join by that name; before any message is set, a click does
        // nothing.
        infoImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMessage != null){
                    String name = "recruitInfoClick";
                    ChatSystem.onRecruitButtonClickCallUnity(mMessage.getChannelId(), mMessage.getChatId(), name);
                }
            }
        });

        infoText = new ChatTextView(mContext);
        params = new LinearLayoutCompat.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The negative top margin nudges the label 2 ui units up inside its button image.
        params.setMargins(0, -ChatSystemUtils.ui2px(2), 0 , 0);
        infoText.setLayoutParams(params);
        infoText.setTextColor(Color.BLACK);
        infoText.setGravity(Gravity.CENTER);
        infoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(38));
        // The font comes from Constant.activity's assets rather than mContext, so that static must
        // be set before a banner view is built.
        infoText.setTypeface(Typeface.createFromAsset(Constant.activity.getAssets(), "fonts/everlegion_font.ttf"), Typeface.BOLD);
        infoImg.addView(infoText);

        // Kept local because only its label changes later.
        LinearLayout joinImg = new LinearLayout(mContext);
        params = new LinearLayoutCompat.LayoutParams(ChatSystemUtils.ui2px(194), ChatSystemUtils.ui2px(58));
        params.setMargins(ChatSystemUtils.ui2px(30), 0, 0 , 0);
        joinImg.setLayoutParams(params);
        joinImg.setGravity(Gravity.CENTER);
        joinImg.setBackground(ChatSystemUtils.getLocalDrawable("projectg_chat_recruit_join"));
        recruitView.addView(joinImg);
        joinImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mMessage != null) {
                    String name = "recruitJoinClick";
                    ChatSystem.onRecruitButtonClickCallUnity(mMessage.getChannelId(), mMessage.getChatId(), name);
                }
            }
        });

        joinText = new ChatTextView(mContext);
        params = new LinearLayoutCompat.LayoutParams(ChatSystemUtils.ui2px(194), ChatSystemUtils.ui2px(58));
        params.setMargins(0, -ChatSystemUtils.ui2px(2), 0 , 0);
        joinText.setLayoutParams(params);
        joinText.setTextColor(Color.BLACK);
        joinText.setGravity(Gravity.CENTER);
        joinText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(38));
        joinText.setTypeface(Typeface.createFromAsset(Constant.activity.getAssets(), "fonts/everlegion_font.ttf"), Typeface.BOLD);
        joinImg.addView(joinText);

    }

    //type 0: message view with reference, 1: share view, 8: image
    private void initView(int type){
        // Children stack top to bottom in the order they are added below: NORMAL gives quote
        // header, text, translation source; BANNER gives text, banner, recruit row.
        setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);
        // IMAGE builds only the image child; no text view exists for it.
        if(type == ChatMessage.IMAGE) {
            csMessageImage = new CSMessageImage(mContext);
            addView(csMessageImage);
        } else {
            if(type == ChatMessage.NORMAL) {
                csMessageRefView = new CSMessageRefView(mContext);
                addView(csMessageRefView);
            }
            csMessageContent = new CSMessageContent(mContext);
            addView(csMessageContent);
            if(type == ChatMessage.NORMAL) {
                translationSource = new TranslationSourceTextView(mContext);
                addView(translationSource);
            }
            if(type == ChatMessage.BANNER) {
                banner = new ImageView(mContext);
                // 642x164 ui units, the same width as the recruit row added after it.
                LayoutParams bannerParams = new LayoutParams(ChatSystemUtils.ui2px(642), ChatSystemUtils.ui2px(164));
                bannerParams.setMargins(0, ChatSystemUtils.ui2px(5), 0 , 0);
                banner.setLayoutParams(bannerParams);
                addView(banner);
                initRecruitView();
            }
        }
    }

    private void showSelector(){
        ChatContentSelector.show(mMessage, this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Logs every event, including each MOVE.
        ChatSystemUtils.log("content touch "+event.toString());

        if (mDetector != null){
            // The detector sees every event, including DOWN, which it needs to start timing a long
            // press and to recognise the later UP as a tap.
            mDetector.onTouchEvent(event);
        }

        // Claiming DOWN makes this view the touch target, so the rest of the gesture is delivered
        // here; a non-clickable LinearLayout would otherwise return false and never receive the
        // MOVE and UP.
        if (event.getAction() == MotionEvent.ACTION_DOWN){
            return true;
        }

        return super.onTouchEvent(event);
    }

    /**
     * Needs a non-null message whose chat type matches the constructor type, since the NORMAL and
     * BANNER branches dereference children created only for that type.
     */
    public void setChatMessage(ChatMessage message) {
        mMessage = message;
        switch (mMessage.getChatType())
        {
            case ChatMessage.NORMAL:
                csMessageRefView.setMessage(mMessage);
                translationSource.setMessage(mMessage);
                break;
            case ChatMessage.IMAGE:
                if(csMessageImage != null) {
                    csMessageImage.setMessage(mMessage);
                }
                // Returns rather than breaks: the image layout has no csMessageContent, so the
                // final text update must be skipped.
                return;
            case ChatMessage.BANNER:
                // Visibility is decided by the banner name, while the bitmap is fetched
                // asynchronously from the banner URL into the same view.
                if (!TextUtils.isEmpty(message.getShareBannerName())) {
                    AsyncImageLoader.getInstance().setImageBitmapAsync(banner, message.getShareBannerUrl());
                    banner.setVisibility(View.VISIBLE);
                } else {
                    banner.setVisibility(View.GONE);
                }

                if (message.getRecruitInfo() == null){
                    recruitView.setVisibility(View.GONE);
                }else{
                    recruitView.setVisibility(View.VISIBLE);
                    ChatBubble chatBubble = message.getChatBubble();

                    // Color.parseColor throws IllegalArgumentException on a malformed string, and
                    // a null bubble throws NullPointerException, so a recruit message needs a
                    // bubble with a valid text color.
                    memberText.setTextColor(Color.parseColor(chatBubble.getTextColor()));
                    if (!TextUtils.isEmpty(message.getRecruitInfo().getRecruitNum())) {
                        memberImg.setVisibility(View.VISIBLE);
                        memberText.setVisibility(View.VISIBLE);
                        memberText.setText(message.getRecruitInfo().getRecruitNum());
                    } else {
                        // INVISIBLE, not GONE: hidden parts still take their width in the row, so
                        // the info and join buttons keep their positions.
                        memberImg.setVisibility(View.INVISIBLE);
                        memberText.setVisibility(View.INVISIBLE);
                    }

                    if (!TextUtils.isEmpty(message.getRecruitInfo().getInfoText())) {
                        infoImg.setVisibility(View.VISIBLE);
                        infoText.setVisibility(View.VISIBLE);
                        infoText.setText(message.getRecruitInfo().getInfoText());
                    } else {
                        infoImg.setVisibility(View.INVISIBLE);
                        infoText.setVisibility(View.INVISIBLE);
                    }
                    // The join label is set from the recruit info whatever its value.
                    joinText.setText(message.getRecruitInfo().getJoinText());
                }
                break;
        }
        // NORMAL and BANNER reach here after their cases; any other type has no case and only gets
        // this update.
        csMessageContent.setMessage(mMessage);
    }
}
