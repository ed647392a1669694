/*
 * Shows a one-line quote of the message that a chat message refers to, as "name : content", over a
 * two-color background. setMessage takes the referenced message from the chat message and hides
 * the view when there is none, or when shared content cannot be resolved. Otherwise it colors the
 * name part and parses the content for emoji and HTML, with inline images loaded through
 * ContentImageGetter. Colors come from the user bubble and are passed to RefBgDrawable, which
 * paints a side stripe and a background. Clicking scrolls the message list to the referenced chat
 * id.
 */
package com.bravalio.platform.android.gmchatnew.ui.message;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.bravalio.platform.android.gmchatnew.model.ChatBubble;
import com.bravalio.platform.android.gmchatnew.model.ChatMessage;
import com.bravalio.platform.android.gmchatnew.model.MsgType;
import com.bravalio.platform.android.gmchatnew.model.message.RefMessage;
import com.bravalio.platform.android.gmchatnew.model.message.ShareMessage;
import com.bravalio.platform.android.gmchatnew.utils.ChatConst;
import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;
import com.bravalio.platform.android.gmchatnew.utils.MessageContentParser;
import com.bravalio.platform.android.gmchatnew.utils.ShareMsgConfig;
import com.bravalio.platform.android.gmchatnew.viewmodel.MsgListViewModel;

public class CSMessageRefView extends AppCompatTextView implements View.OnClickListener {

    private Context mContext;
    private RefMessage mRefMessage;
    private RefBgDrawable bgDrawable;
    private String textColor, nameColor;
    private long originalChatId;

    /**
     * Paints at fixed coordinates: a 9-unit stripe in decColor, then the background from 9 to 629
     * units, both 60 units tall to match the size set in initView. setColor must be called before
     * the first draw because both colors are parsed from strings.
     */
    private class RefBgDrawable extends Drawable {

        private Paint mPaint = new Paint();

        private String decColor, bgColor;

        public RefBgDrawable() {
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            mPaint.setColor(Color.parseColor(decColor));
            canvas.drawRect(0, 0, ChatSystemUtils.ui2px(9), ChatSystemUtils.ui2px(60), mPaint);
            mPaint.setColor(Color.parseColor(bgColor));
            canvas.drawRect(ChatSystemUtils.ui2px(9), 0, ChatSystemUtils.ui2px(629), ChatSystemUtils.ui2px(60), mPaint);
        }

        @Override
        public void setAlpha(int alpha) {
            mPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(@Nullable ColorFilter colorFilter) {
            mPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Reported as translucent, so the views behind it are not treated as covered.
            return PixelFormat.TRANSLUCENT;
        }

        public void setColor(String decColor, String bgColor) {
            this.decColor = decColor;
            this.bgColor = bgColor;
        }

    }

    public CSMessageRefView(Context context) {
        super(context);
        this.mContext = context;
        // Inline images produced by Html.fromHtml in setMessage are scaled to 40 units through
        // this getter.
        mImageGetter = new MessageContentParser.ContentImageGetter(this);
        mImageGetter.setImageSize(ChatSystemUtils.ui2px(40));
        initView();
        setOnClickListener(this);
    }

    public void initView() {
        setLayoutParams(new LinearLayout.LayoutParams(ChatSystemUtils.ui2px(629), ChatSystemUtils.ui2px(60)));
        // A single line with an end ellipsis keeps long quotes within the 60-unit height,
        // truncating them with a trailing ellipsis.
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(32));
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(ChatSystemUtils.ui2px(20), 0, ChatSystemUtils.ui2px(20), 0);
    }

    private MessageContentParser.ContentImageGetter mImageGetter;

    @Override
    public void onClick(View view) {
        if (mRefMessage == null) {
            return;
        }
        MsgListViewModel.scrollToMsgId(mRefMessage.getRefChatId());
    }

    /**
     * Requires bgDrawable to exist already; setMessage creates it just before calling this method.
     */
    public void setColorInfo(ChatBubble bubble) {
        textColor = bubble.getRefColor();
        nameColor = bubble.getRefNameColor();
        bgDrawable.setColor(bubble.getRefDecColor(), bubble.getRefBgColor());
    }

    public void setMessage(ChatMessage chatMessage) {
        mRefMessage = chatMessage.getRefMessage();
        originalChatId = chatMessage.getMsgId();
        if (mRefMessage == null) {
            setVisibility(View.GONE);
            return;
        }
        String who;
        String message;
        // The label is the avatar name for messages the user sent and "GM" for all others.
        if (mRefMessage.isFromUser()) {
            who = ChatConst.getAvatarName();
        } else {
            who = "GM";
        }
        MsgType msgType = mRefMessage.getRefMsgType();
        // Shared content types are looked up by share id in ShareMsgConfig; if nothing is found
        // the view hides and returns before any text or colors change.
        switch (msgType) {
            case SHARE_HELP_CENTER:
            case SHARE_GIFTBAG:
            case SHARE_INFO_CENTER:
            case SHARE_ACTIVITY:
                ShareMessage shareMessage = ShareMsgConfig.getShareResByMessage(msgType, mRefMessage.getRefShareId());
                if (shareMessage == null) {
                    setVisibility(View.GONE);
                    return;
                }
                message = shareMessage.getContent();
                break;
            default:
                message = mRefMessage.getContent();
                break;
        }
        setVisibility(View.VISIBLE);
        // Created once and reused on later binds, so only its colors change.
        if (bgDrawable == null) {
            bgDrawable = new RefBgDrawable();
        }
        // Colors always come from the user bubble, whoever sent the quoted message.
        setColorInfo(ChatConst.getUserBubble());
        setBackground(bgDrawable);
        setTextColor(Color.parseColor(textColor));
        setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(32));
        SpannableString whoString = new SpannableString(who + " : ");
        // The span runs to who.length()+2, which covers the name and " :" but not the trailing
        // space; for example "GM : " has length 5 and the span colors indices 0 to 4, that is "GM
        // :".
        whoString.setSpan(new ForegroundColorSpan(Color.parseColor(nameColor)), 0, who.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        MessageContentParser messageContentParser = new MessageContentParser(message);
        messageContentParser.doEmoji();
        // Emoji codes are converted to markup first, then the HTML is parsed with the image
        // getter, and the result is appended after the colored name.
        SpannableString messageString = new SpannableString(Html.fromHtml(messageContentParser.toString(), mImageGetter, null));
        setText(TextUtils.concat(whoString, messageString));
    }

}
