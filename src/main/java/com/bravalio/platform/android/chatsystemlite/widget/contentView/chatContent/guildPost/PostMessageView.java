/*
 * Builds one guild post row for a chat list in code: a timestamp line above a fixed-height card.
 * The card holds the post text, an optional translation-source line, and a bottom row with the
 * author name, a translate button and a like counter. The constructor builds the views and wires
 * clicks once; setMessage then binds a ChatMessage and can be called again to reuse the row for
 * another message. A tap on the like control edits the bound message in place, redraws the counter
 * and forwards the message to ChatSystem, and a tap elsewhere on the row forwards it as well.
 */
package com.bravalio.platform.android.chatsystemlite.widget.contentView.chatContent.guildPost;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.chatsystemlite.ChatSystem;
import com.bravalio.platform.android.chatsystemlite.ChatSystemViewID;
import com.bravalio.platform.android.chatsystemlite.model.ChatMessage;
import com.bravalio.platform.android.chatsystemlite.utils.AsyncImageLoader;
import com.bravalio.platform.android.chatsystemlite.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystemlite.widget.common.ChatTextView;
import com.bravalio.platform.android.chatsystemlite.widget.contentView.chatMessage.CSMessageContent;
import com.bravalio.platform.android.chatsystemlite.widget.contentView.chatMessage.CSMessageTranslateButton;
import com.bravalio.platform.android.utils.XinydPictureUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class PostMessageView extends LinearLayout {

    private Context mContext;
    /**
     * Set only by setMessage; both click handlers and the like updates read it, so they rely on
     * setMessage having run first.
     */
    private ChatMessage message;
    private RelativeLayout main;
    private LinearLayout likeLayout;
    private ImageView likeView;
    private ChatTextView likeText;

    private ChatTextView timeText, nameText, translationSource;
    private CSMessageContent content;
    private CSMessageTranslateButton translateButton;

    public PostMessageView(Context context) {
        super(context);
        mContext = context;
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        this.setOrientation(LinearLayout.VERTICAL);

        initChildView();
        initEvents();

    }

    /**
     * Toggles the like flag with 1 - old, which flips 0 and 1, and moves the count the same way:
     * isLike 0 with 5 likes becomes isLike 1 with 6, and a second tap returns to 0 with 5. The
     * view is redrawn before ChatSystem is told, so the change shows at once.
     */
    private void changeLikePostStatus(){
        int oldIsLike = message.getIsLike();
        int newIsLike = 1 - oldIsLike;
        message.setIsLike(newIsLike);
        message.setLikeNum(oldIsLike > newIsLike ? message.getLikeNum() - 1 : message.getLikeNum() + 1);
        changeLikeView();
        ChatSystem.changePostLikeStatusCallUnity(message);
    }

    /**
     * Picks the selected or unselected icon from the flag and caps the label at two digits: 99
     * shows "99", while 100 or 150 show "99+".
     */
    private void changeLikeView(){
        likeView.setImageDrawable(ChatSystemUtils.getLocalDrawable(
                message.getIsLike() == 1 ? "el_post_like_btn_selected" :
                        "el_post_like_btn_unselected"
        ));
        int likeNum = message.getLikeNum();
        if(likeNum > 99){
            likeText.setText("99+");
        }else {
            likeText.setText(String.valueOf(likeNum));
        }
    }

    private void initChildView() {
        timeText = new ChatTextView(mContext);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        timeText.setLayoutParams(lp);
        // Sizes go through ChatSystemUtils.ui2px, so the numbers here and below are design units
        // rather than raw pixels.
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(32));
        timeText.setTextColor(0xFFB4E3FF);
        timeText.setPadding(ChatSystemUtils.ui2px(20), 0, 0, 0);
        addView(timeText);

        main = new RelativeLayout(mContext);
        // The card has a fixed height of 230 units, which is why setMessage caps the post text at
        // a few lines so it fits beside the bottom row and the optional translation line.
        LayoutParams lp2 = new LayoutParams(LayoutParams.MATCH_PARENT,
                ChatSystemUtils.ui2px(230));
        lp2.setMargins(0, 0, 0, ChatSystemUtils.ui2px(30));
        main.setLayoutParams(lp2);
        main.setBackground(AsyncImageLoader.getInstance().bitmapToNinePatchDrawable(false, XinydPictureUtils.getBitmapFromAssets("el_guild_post_msg_bg.9.png")));
        addView(main);

        LinearLayout detailLayout = new LinearLayout(mContext);
        // Bottom row pinned to the card's bottom edge; its ID is the anchor that translationSource
        // is placed above.
        RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ChatSystemUtils.ui2px(70));
        lp4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        detailLayout.setLayoutParams(lp4);
        detailLayout.setPadding(ChatSystemUtils.ui2px(20),0, ChatSystemUtils.ui2px(20), 0);
        detailLayout.setGravity(Gravity.CENTER_VERTICAL);
        detailLayout.setOrientation(HORIZONTAL);
        detailLayout.setId(ChatSystemViewID.POST_MESSAGE_BOTTOM_LAYOUT);
        main.addView(detailLayout);

        nameText = new ChatTextView(mContext);
        LayoutParams lp3 = new LayoutParams(ChatSystemUtils.ui2px(750), LayoutParams.MATCH_PARENT);
        nameText.setLayoutParams(lp3);
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(32));
        nameText.setTextColor(0xFF8694A0);
        nameText.setGravity(Gravity.BOTTOM);
        detailLayout.addView(nameText);

        translateButton = new CSMessageTranslateButton(mContext, false);
        detailLayout.addView(translateButton);

        likeLayout = new LinearLayout(mContext);
        LayoutParams lp10 = new LayoutParams(ChatSystemUtils.ui2px(124), ChatSystemUtils.ui2px(50));
        lp10.setMargins(ChatSystemUtils.ui2px(15),0,0,0);
        likeLayout.setLayoutParams(lp10);
        likeLayout.setOrientation(HORIZONTAL);
        likeLayout.setBackground(ChatSystemUtils.getLocalDrawable("el_post_like_view_bg"));
        likeLayout.setGravity(Gravity.CENTER_VERTICAL);
        detailLayout.addView(likeLayout);

        likeView = new ImageView(mContext);
        LayoutParams lp11 = new LayoutParams(ChatSystemUtils.ui2px(36), ChatSystemUtils.ui2px(32));
        lp11.setMargins(ChatSystemUtils.ui2px(14),0,0,0);
        likeView.setLayoutParams(lp11);
        likeLayout.addView(likeView);

        likeText = new ChatTextView(mContext);
        LayoutParams lp12 = new LayoutParams(ChatSystemUtils.ui2px(60), ChatSystemUtils.ui2px(50));
        likeText.setLayoutParams(lp12);
        likeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(32));
        likeText.setTextColor(Color.WHITE);
        likeText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        likeText.setPadding(0,0,0, ChatSystemUtils.ui2px(3));
        likeLayout.addView(likeText);

        translationSource = new ChatTextView(mContext);
        RelativeLayout.LayoutParams lp6 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Sits just above the bottom row, and its own ID is in turn the anchor for content,
        // stacking content, translation line and bottom row from top to bottom.
        lp6.addRule(RelativeLayout.ABOVE, ChatSystemViewID.POST_MESSAGE_BOTTOM_LAYOUT);
        lp6.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        translationSource.setLayoutParams(lp6);
        translationSource.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(30));
        translationSource.setTextColor(Color.WHITE);
        translationSource.setId(ChatSystemViewID.POST_MESSAGE_TRANSLATION_RESOURCE_VIEW);
        translationSource.setPadding(ChatSystemUtils.ui2px(20), 0, 0, 0);
        // Hidden until setMessage finds a translation to show; while it is GONE, RelativeLayout
        // follows its ABOVE anchor, so content reaches down to the bottom row.
        translationSource.setVisibility(GONE);
        main.addView(translationSource);

        content = new CSMessageContent(mContext);
        // Spans from the card top down to the translation line, so its height is whatever the
        // fixed card leaves over.
        RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp5.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp5.addRule(RelativeLayout.ABOVE, ChatSystemViewID.POST_MESSAGE_TRANSLATION_RESOURCE_VIEW);
        content.setLayoutParams(lp5);
        content.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(32));
        content.setTextColor(Color.WHITE);
        content.setPadding(ChatSystemUtils.ui2px(20), ChatSystemUtils.ui2px(10), ChatSystemUtils.ui2px(20), 0);
        main.addView(content);
    }

    private void initEvents(){
        // The like area has its own listener, so a tap on it toggles the like and is not also
        // reported as a post click.
        likeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                changeLikePostStatus();
            }
        });
        // Any other tap on the row hands the bound message to ChatSystem.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ChatSystem.onPostClickCallUnity(message);
            }
        });
    }

    /**
     * Takes a timestamp in seconds and returns it as month/day/two-digit year and 24-hour time in
     * the device's default zone; zero or negative input gives an empty string.
     */
    public static String timeFormat(long time) {
        if(time <= 0){
            return "";
        }else {
            // Seconds to milliseconds: 1,700,000,000 becomes 1,700,000,000,000.
            time = time * 1000;
        }
        try {
            long currentTime = System.currentTimeMillis();
            Calendar current = Calendar.getInstance();
            current.setTimeInMillis(currentTime);

            Calendar messageTime = Calendar.getInstance();
            messageTime.setTimeInMillis(time);

            SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yy HH:mm");
            return formatter.format(time);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * A non-zero needMargin adds a top gap of 40 ui units above the time line. A zero value gives
     * the time line no top gap.
     */
    public void setMessage(ChatMessage message, int needMargin) {
        this.message = message;

        // Rows are reused, so each branch sets the time line's params fully; without the plain
        // params in the else branch, a margin from an earlier message would carry over.
        if(needMargin != 0){
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0,ChatSystemUtils.ui2px(40),0,0);
            timeText.setLayoutParams(lp);
        } else {
            timeText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        // getTimeStamp is passed as seconds; timeFormat does the conversion.
        timeText.setText(timeFormat(message.getTimeStamp()));


        content.setMessage(message);
        // With END ellipsizing, text beyond the line cap chosen below ends in an ellipsis.
        content.setEllipsize(TextUtils.TruncateAt.END);
        nameText.setText(message.getAvatarName());
        translateButton.setStatus(message);

        String translation = message.getTranslationSource();
        // A visible translation line takes space inside the fixed-height card, so the post text
        // drops from three lines to two.
        if (!TextUtils.isEmpty(translation) && message.getTranslateStatus() == CSMessageTranslateButton.SHOW || message.getTranslateStatus() == CSMessageTranslateButton.SAME) {
            translationSource.setText(translation);
            translationSource.setVisibility(VISIBLE);
            content.setMaxLines(2);
        } else {
            content.setMaxLines(3);
            // The text is cleared as well as hidden so a reused row keeps no translation from an
            // earlier message.
            translationSource.setText("");
            translationSource.setVisibility(GONE);
        }
        // Redraws the like icon and count from the newly bound message.
        changeLikeView();
    }
}
