/*
 * Renders one row of the channel list and handles its gestures. The row is a horizontal
 * LinearLayout holding a card (icon, unread badge, name, last message, time, pin and mute tags)
 * followed by a CSChannelTopPanel. Sliding the whole row left by the panel width reveals the
 * panel's actions. updateViewData binds a ChatChannel, resets the row to closed and fills every
 * child; the touch handler and the panel then rely on that stored channel. onTouchEvent turns
 * quick taps into a channel switch, and turns horizontal drags and a long press near the top left
 * into setShowTopId requests to ChatChannelUtils.
 */
package com.bravalio.platform.android.chatsystemlite.widget.channelView;

import static com.bravalio.platform.android.chatsystemlite.utils.ChatSystemUtils.getLocalDrawable;
import static com.bravalio.platform.android.chatsystemlite.utils.ChatSystemUtils.getMessage;
import static com.bravalio.platform.android.chatsystemlite.utils.ChatSystemUtils.log;
import static com.bravalio.platform.android.chatsystemlite.utils.ChatSystemUtils.ui2px;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravalio.platform.android.chatsystemlite.ChatSystemStatus;
import com.bravalio.platform.android.chatsystemlite.ChatSystemViewID;
import com.bravalio.platform.android.chatsystemlite.model.ChatChannel;
import com.bravalio.platform.android.chatsystemlite.model.ChatMessage;
import com.bravalio.platform.android.chatsystemlite.model.ChatResources;
import com.bravalio.platform.android.chatsystemlite.utils.AsyncImageLoader;
import com.bravalio.platform.android.chatsystemlite.utils.ChatChannelUtils;
import com.bravalio.platform.android.chatsystemlite.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystemlite.utils.EmojiConfig;
import com.bravalio.platform.android.chatsystemlite.utils.MessageContentParser;
import com.bravalio.platform.android.chatsystemlite.widget.common.ChatTextView;
import com.bravalio.platform.android.chatsystemlite.widget.contentView.chatUnread.CSUnreadNumberView;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CSChannelView extends LinearLayout {

    /**
     * A finger may drift this many raw pixels before a pending long press is cancelled; the value
     * is not scaled by ui2px.
     */
    private static final float CLICK_RANGE = 20;
    private Context mContext;
    /**
     * Tracks whether translationX is at the open position; slideLeft and slideRight check it and
     * skip redundant animations.
     */
    private boolean isOpen = false;

    private LinearLayout.LayoutParams mLp;
    private RelativeLayout mainPart;
    private CSChannelIconView iconView;

    private TextView nameView, timeView;
    private ChatTextView contentView;
    private CSUnreadNumberView numberView;
    private ImageView topTagView, muteTagView;

    private ChatChannel channel;

    /**
     * This handler only holds the delayed long-press runnable, so clearing all of its callbacks
     * cancels just that runnable.
     */
    private Handler mHandler = new Handler();
    private float startX, startRawX, startY, startRawY;
    private long startTime;
    private CSChannelTopPanel topPanel;
    /**
     * isMove marks a drag in the current gesture so UP does not treat it as a tap. isLongClick
     * marks that the long press already fired, so later drags do not override its setShowTopId
     * request.
     */
    private boolean isMove, isLongClick;

    private MessageContentParser.ContentImageGetter mImageGetter;

    private ObjectAnimator mSlideAnimator;

    public CSChannelView(Context context) {
        super(context);
        mContext = context;
        initView();
        initChildView();
        initEvents();
    }

    /**
     * Switches the current channel and hides the channel list; passing -1 rather than a channel id
     * asks ChatChannelUtils to hide any open strip.
     */
    private void changeChannel() {
        ChatSystemStatus.changeCurChannel(channel.getChannelId());
        ChatSystemStatus.hideChannelView();
        ChatChannelUtils.setShowTopId(-1,true);
    }

    /**
     * Builds HTML for the last-message line and returns an empty string when the channel has no
     * latest message.
     */
    private String getMsgText() {
        ChatMessage msg = channel.getLatestMsg();
        if (msg == null)
            return "";

        String text = "";

        // When getShowChannelAt() is 1, a localized at_me label in orange comes first.
        if( channel.getShowChannelAt() == 1 ) {
            text += "<font color=\"#ffa63e\">[" + getMessage("at_me") + "]</font> ";
        }

        if (msg.getChatType() != ChatMessage.SYSTEM) {     // system messages are shown without the sender name
            // The sender name and the content are HTML-encoded, so their own < > & ' " characters
            // show as text instead of becoming markup for Html.fromHtml.
            text += htmlText(msg.getAvatarName());
            text += ": ";
            text += htmlText(msg.getCommonContent());
        } else {
            text += htmlText(msg.getCommonContent());
        }
        // Emoji tokens such as [#12] contain no characters that htmlEncode escapes, so they can
        // still be matched after encoding; "hi [#12]" becomes "hi <img src=\"...\" >" when id 12
        // has a URL.
        Pattern pattern = Pattern.compile("\\[#(\\d+)\\]");
        Matcher matcher = pattern.matcher(text);
        StringBuffer stringBuffer = new StringBuffer(text.length());
        while (matcher.find()) {
            int ind;
            String emoUrl = "";
            try {
                ind = Integer.parseInt(matcher.group(1));
                emoUrl = EmojiConfig.getEmojiUrl(ind);
            } catch (NumberFormatException nfe) {
                log("Invalid Emoji ID");
            }
            if (!TextUtils.isEmpty(emoUrl)) {
                matcher.appendReplacement(stringBuffer, "<img src=\"" + emoUrl + "\" >");
            } else {
                // Ids without a URL also keep their original [#N] text.
                matcher.appendReplacement(stringBuffer, matcher.group(0));
            }
        }
        // Copies the text after the last match; without this step, everything after the final
        // token would be lost.
        matcher.appendTail(stringBuffer);

        return stringBuffer.toString();
    }

    private static String htmlText(String value) {
        // A null value becomes the literal text "null" instead of throwing.
        return value == null ? "null" : TextUtils.htmlEncode(value);
    }

    private void initChildView() {
        mainPart = new RelativeLayout(mContext);
        // The card is 1020 wide after a 30 left margin; 30 + 1020 + 350 (the strip width) = 1400,
        // the row width set in initView, so the strip sits just past the card's right edge.
        LinearLayout.LayoutParams params = new LayoutParams(ui2px(1020), ui2px(167));
        params.setMargins(ui2px(30), 0, 0, 0);
        mainPart.setLayoutParams(params);
        mainPart.setClipChildren(false);
        mainPart.setBackground(getLocalDrawable("el_chat_channel_item_bg"));
        addView(mainPart);

        setChannelIcon();

        setNumberView();

        setNameView();

        setContentView();

        topTagView = new ImageView(mContext);
        topTagView.setImageDrawable(getLocalDrawable("projectg_chat_toptag_icon"));
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ui2px(28), ui2px(28));
        params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        topTagView.setLayoutParams(params1);
        mainPart.addView(topTagView);

        muteTagView = new ImageView(mContext);
        muteTagView.setImageDrawable(getLocalDrawable("projectg_chat_channel_mute_tag"));
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ui2px(22), ui2px(28));
        params2.setMargins(0, 0, ui2px(20), ui2px(20));
        params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        muteTagView.setLayoutParams(params2);
        mainPart.addView(muteTagView);

        timeView = new ChatTextView(mContext);
        timeView.setId(ChatSystemViewID.CHANNEL_TIME_VIEW);
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(ui2px(700), ui2px(50));
        // The time sits under the content view, which sits under the name view, giving three
        // stacked text lines that each start 261 from the left.
        params3.addRule(RelativeLayout.BELOW,ChatSystemViewID.CHANNEL_CONTENT_VIEW);
        params3.setMargins(ui2px(261), 0, 0, 0);
        timeView.setLayoutParams(params3);
        timeView.setSingleLine();
        timeView.setTextColor(-4727572);
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ui2px(30));
        mainPart.addView(timeView);

        // The strip is added after mainPart, so it follows the card horizontally in this
        // LinearLayout.
        setTopPanel();
    }

    private void initEvents() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatSystemStatus.changeCurChannel(channel.getChannelId());
            }
        });
    }

    private void initView() {
        setClickable(true);
        setClipChildren(false);
        mLp = new LinearLayout.LayoutParams(ui2px(1400), ui2px(192));
        setLayoutParams(mLp);
    }

    /**
     * Runs 500 ms after a still press near the top left. If the row is open it asks to hide every
     * strip; otherwise it asks to show this channel's strip.
     */
    private void onIconLongClick() {
        isLongClick = true;
        XinydUtils.logE("onIconLongClick");
        if(isOpen) {
            ChatChannelUtils.setShowTopId(-1,true);
        } else {
            ChatChannelUtils.setShowTopId(channel.getChannelId(),true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                XinydUtils.logE("ACTION_DOWN");
                isLongClick = false;
                startX = event.getX();
                startY = event.getY();
                startRawX = event.getRawX();
                startRawY = event.getRawY();
                startTime = System.currentTimeMillis();
                isMove = false;

                // A long press is armed only for presses between DEFAULT_WIDTH and DEFAULT_WIDTH +
                // ui2px(156) from the left, and within ui2px(156) of the top.
                if (startX > CSChannelTopPanel.DEFAULT_WIDTH && startX < CSChannelTopPanel.DEFAULT_WIDTH + ui2px(156) && startY < ui2px(156)) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onIconLongClick();
                        }
                    }, 500);
                }

                // Returning true on DOWN keeps this view receiving the MOVE and UP events of the
                // same gesture.
                return true;
            case MotionEvent.ACTION_MOVE:
                float curX = event.getX();
                float curY = event.getY();
                float rawX = event.getRawX();
                float rawY = event.getRawY();

                // This check uses raw screen coordinates, which do not shift when the row's
                // translationX changes during a slide.
                if (Math.abs(rawX - startRawX) > CLICK_RANGE || Math.abs(rawY - startRawY) > CLICK_RANGE) {
                    removeLongClickHandler();
                }
                // A drag of more than ui2px(50) to the right, with less than ui2px(50) vertical
                // drift, asks to hide the strip; the left-drag branch below asks to show this
                // channel's strip.
                if (curX - startX > ui2px(50) && Math.abs(startY - curY) < ui2px(50)) {
                    // After a long press the drag still counts as movement, but it no longer
                    // overrides the request made by onIconLongClick.
                    if(!isLongClick) {
                        XinydUtils.logE("setShowTopId: hide");
                        ChatChannelUtils.setShowTopId(-1,true);
                    }
                    isMove = true;
                }
                if (curX - startX< -ui2px(50) && Math.abs(startY - curY) < ui2px(50)) {
                    if(!isLongClick) {
                        XinydUtils.logE("setShowTopId: show");
                        ChatChannelUtils.setShowTopId(channel.getChannelId(),true);
                    }
                    isMove = true;
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                XinydUtils.logE("ACTION_CANCEL");
                removeLongClickHandler();
                // CANCEL falls through to super.onTouchEvent after dropping the pending long
                // press.
                break;
            case MotionEvent.ACTION_UP:
                XinydUtils.logE("ACTION_UP");
                removeLongClickHandler();

                long endTime = System.currentTimeMillis();
                log(endTime + "----------" + startTime + " ,isMove:" + isMove + ", isLongClick: " + isLongClick);
                // For example, a 120 ms press with no drag switches channel, while a 700 ms press
                // never does.
                if (endTime - startTime < 500 && !isMove) {
                    XinydUtils.logE("changeChannel: ");
                    changeChannel();
                }
                // Presses longer than 500 ms report the event as consumed; shorter ones, and
                // exactly 500 ms, return false.
                if(endTime - startTime > 500) {
                    return true;
                }
                return false;
        }
        return super.onTouchEvent(event);
    }

    private void removeLongClickHandler() {
        XinydUtils.logE("remove longClick handler");
        // Passing null clears every pending runnable and message on mHandler.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void setChannelIcon() {
        if (iconView == null) {
            iconView = new CSChannelIconView(mContext);
            mainPart.addView(iconView);
        }
    }

    private void setContentView() {
        if (contentView == null) {
            contentView = new ChatTextView(mContext);
            contentView.setId(ChatSystemViewID.CHANNEL_CONTENT_VIEW);
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ui2px(700), ui2px(45));

            params2.setMargins(ui2px(261), ui2px(0), 0, 0);
            params2.addRule(RelativeLayout.BELOW,ChatSystemViewID.CHANNEL_NAME_VIEW);
            contentView.setLayoutParams(params2);
            contentView.setSingleLine();
            contentView.setEllipsize(TextUtils.TruncateAt.END);
            contentView.setTextColor(-4727572);
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ui2px(30));
            contentView.setGravity(Gravity.CENTER_VERTICAL);
            mainPart.addView(contentView);
        }

        // A new getter bound to contentView is made on each call; Html.fromHtml in updateViewData
        // uses it to load emoji img tags at ui2px(30).
        mImageGetter = new MessageContentParser.ContentImageGetter(contentView);
        mImageGetter.setImageSize(ui2px(30));
    }

    private void setNameView() {
        if (nameView == null) {
            nameView = new ChatTextView(mContext);
            nameView.setId(ChatSystemViewID.CHANNEL_NAME_VIEW);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ui2px(700), ui2px(50));
            params.setMargins(ui2px(261), ui2px(5), 0, 0);
            nameView.setLayoutParams(params);
            nameView.setTextColor(-4727572);
            nameView.setSingleLine();
            nameView.setEllipsize(TextUtils.TruncateAt.END);
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ui2px(36));
            mainPart.addView(nameView);
        }
    }

    private void setNumberView() {
        if (numberView == null) {
            numberView = new CSUnreadNumberView(mContext);
            numberView.setRightPosition(ui2px(15), ui2px(20));
            mainPart.addView(numberView);
        }
    }

    public void setTopPanel() {
        topPanel = new CSChannelTopPanel(mContext, this);
        addView(topPanel);
    }

    /**
     * Cancels any running slide first so two animators never write translationX at once; a
     * duration of 0 jumps straight to endX.
     */
    private void slideTo(int startX, int endX, int duration) {
        if (mSlideAnimator != null) {
            mSlideAnimator.cancel();
        }
        mSlideAnimator = ObjectAnimator.ofFloat(this, "translationX", startX, endX).setDuration(duration);
        mSlideAnimator.start();
    }

    /**
     * Closes the row by moving translationX from minus the strip width back to 0, and does nothing
     * when already closed; with isAnim false the move is instant.
     */
    public void slideLeft(boolean isAnim) {
        if (!isOpen)
            return;
        slideTo(-CSChannelTopPanel.getPanelWidth(channel.isRemovable()), 0, isAnim ? 300 : 0);
        isOpen = false;
    }

    /**
     * Opens the row by moving it left by the strip width over 300 ms, and does nothing when
     * already open.
     */
    public void slideRight() {
        if (isOpen)
            return;
        slideTo(0, -CSChannelTopPanel.getPanelWidth(channel.isRemovable()), 300);
        isOpen = true;

    }

    /**
     * Repeats the mute-tag and badge logic of updateViewData so the strip can refresh them after
     * toggling no-disturb; channel must already be bound.
     */
    public void updateMute() {
        boolean isNormal;
        if(channel.isNoDisturb()) {
            isNormal = false;
            muteTagView.setVisibility(View.VISIBLE);
        } else {
            isNormal = true;
            muteTagView.setVisibility(View.GONE);
        }
        numberView.setBgColor(isNormal);
        numberView.setNumber(channel.getUnreadTotal());
    }

    /**
     * This must be called before any touch or strip use, since both read channel. The row is first
     * forced closed without animation, so a row last opened for another channel starts closed.
     */
    public void updateViewData(ChatChannel channel) {
        this.isOpen = false;
        this.channel = channel;

        boolean isNormal;
        slideTo(-CSChannelTopPanel.getPanelWidth(channel.isRemovable()), 0, 0);

        if (channel.getIsTop() == 1) {
            topTagView.setVisibility(View.VISIBLE);
        } else {
            topTagView.setVisibility(View.GONE);
        }

        topPanel.setVisibility(View.VISIBLE);
        // updateStatus gives the strip this channel's id and icon states.
        topPanel.updateStatus(this.channel);

        iconView.updateViewData(this.channel);

        if(channel.isNoDisturb()) {
            isNormal = false;
            muteTagView.setVisibility(View.VISIBLE);
        } else {
            isNormal = true;
            muteTagView.setVisibility(View.GONE);
        }

        numberView.setBgColor(isNormal);
        numberView.setNumber(this.channel.getUnreadTotal());

        String name = this.channel.getChannelName();
        if (!TextUtils.isEmpty(this.channel.getTeamName())) {
            // For example, team "Alpha" and channel "General" give "[Alpha] General".
            name = "[" + this.channel.getTeamName() + "] " + name;
        }
        nameView.setText(name);
        if (!TextUtils.isEmpty(this.channel.getChannelNameIcon())) {
            String resUrl = ChatResources.getResURL();
            // The icon path is appended to the resource base URL and drawn left of the name at
            // ui2px(38).
            String iconUrl = resUrl + this.channel.getChannelNameIcon();
            int textSize = ui2px(38);
            AsyncImageLoader.getInstance().setTextViewLeftDrawable(nameView, iconUrl, textSize);
            nameView.setCompoundDrawablePadding(ui2px(10));
        } else {
            // Clears any icon left over from a previously bound channel.
            nameView.setCompoundDrawables(null, null, null, null);
        }
        contentView.setText(Html.fromHtml(getMsgText(),mImageGetter,null));
        timeView.setText(ChatSystemUtils.timeFormat(this.channel.getTime()));
    }

    /**
     * Fills a ui2px(560) by ui2px(180) rectangle with the given color, then draws two
     * ui2px(850)-long lines: one 3 pixels above that height and one 1 pixel from the top.
     */
    private static class ChannelBgDrawable extends Drawable {
        private Paint mPaint;
        private String mColor;

        public ChannelBgDrawable(String color) {
            this.mPaint = new Paint();
            mColor = color;
        }

        @Override
        public void draw(Canvas canvas) {
            // Color.parseColor throws IllegalArgumentException on an unparseable string, so mColor
            // must be a valid color string.
            mPaint.setColor(Color.parseColor(mColor));
            canvas.drawRect(0, 0, ui2px(560), ui2px(180), mPaint);
            mPaint.setColor(Color.parseColor("#74582d"));
            canvas.drawLine(0, ui2px(180) - 3, ui2px(850), ui2px(180) - 3, mPaint);
            mPaint.setColor(Color.parseColor("#d0af7c"));
            canvas.drawLine(0, 1, ui2px(850), 1, mPaint);
        }

        @Override
        public void setAlpha(int alpha) {
            mPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            mPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // The drawable is reported as translucent whatever its colors are.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
