/*
 * Text view that renders one chat message's content as styled HTML. setMessage chooses the
 * original or translated text and picks position and mention colors from the message's bubble. It
 * runs the text through a MessageContentParser chain, whose steps differ for normal and system
 * messages, then converts the result with Html.fromHtml, using an image getter bound to this view.
 * onUrlClick reports a hero link tap to Unity using the message last passed to setMessage.
 * setTranslationMode turns the view into a translation line with a separator drawn on top.
 */
package com.bravalio.platform.android.chatsystemlite.widget.contentView.chatMessage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.util.TypedValue;
import android.widget.LinearLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.chatsystemlite.ChatSystem;
import com.bravalio.platform.android.chatsystemlite.ChatSystemStatus;
import com.bravalio.platform.android.chatsystemlite.model.ChatMessage;
import com.bravalio.platform.android.chatsystemlite.model.ChatResources;
import com.bravalio.platform.android.chatsystemlite.model.resource.ChatBubble;
import com.bravalio.platform.android.chatsystemlite.utils.ChatSystemUtils;
import com.bravalio.platform.android.chatsystemlite.utils.MessageContentParser;
import com.bravalio.platform.android.chatsystemlite.widget.common.ChatTextView;
import com.bravalio.platform.android.utils.XinydUtils;

import org.json.JSONObject;

public class CSMessageContent extends ChatTextView {

    private Context mContext;
    private MessageContentParser.ContentImageGetter mImageGetter;
    LinearLayout.LayoutParams mLp;

    private ChatMessage message;
    private boolean tMode = false;

    /**
     * One static drawable is shared by every instance, so a setAlpha or setColorFilter call on it
     * affects all translation separators at once.
     */
    private static LineDrawable lineDrawable = new LineDrawable();

    private static class LineDrawable extends Drawable {
        Paint mPaint = new Paint();

        @Override
        public void draw(Canvas canvas) {
            mPaint.setColor(0xff334d5f);
            mPaint.setStrokeWidth(1f);
            // Two 1-pixel lines at y 0 and y 1 make a 2-pixel separator. Its width is fixed at
            // 1000 pixels, not taken from the drawable bounds, and the view clips it.
            canvas.drawLine(0,0,1000,0,mPaint);

            mPaint.setColor(0xff334d5f);
            canvas.drawLine(0,1,1000,1,mPaint);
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
            return PixelFormat.TRANSLUCENT;
        }
    }

    public CSMessageContent(Context context){
        super(context);
        mContext = context;
        mImageGetter = new MessageContentParser
                .ContentImageGetter(this);

        initView();
    }

    private void initView(){
        mLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        setLayoutParams(mLp);
        // Text size is set in raw pixels from ui2px(36), so the system font-scale setting is not
        // applied.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, ChatSystemUtils.ui2px(36));
        setTextColor(Color.BLACK);

        setMaxWidth(ChatSystemUtils.ui2px(643));
        setPadding(0, 0, 0, 0);

        // The link handler is a shared singleton that receives the touch events of every content
        // view.
        setOnTouchListener(MessageContentParser.ContentLinkHandler.getInstance());

        // Reads the font from Constant.activity's assets on each construction, so
        // Constant.activity must already be set.
        Typeface typeface = Typeface.createFromAsset(Constant.activity.getAssets(), "fonts/everlegion_font.ttf");
        setTypeface(typeface);

        setIncludeFontPadding(false);
    }

    /**
     * url carries the hero id and des the hero name. If setMessage has not run yet, message is
     * null; the exception is caught and nothing is sent.
     */
    public void onUrlClick(String url, String des){
        XinydUtils.logE("url ->  " + url + ", des -> " + des);
        JSONObject cData = new JSONObject();
        try {
            cData.put("channel_id",message.getChannelId());
            cData.put("chat_id",message.getChatId());
            cData.put("key",message.getKey());
            cData.put("hero_name", des);
            cData.put("hero_id", url);
            ChatSystem.onMsgClickHeroCallUnity(cData);
        }catch (Exception e){
        }

    }

    public void setMessage(ChatMessage info){
        this.message = info;

        String commonContent = info.getCommonContent();

        //判断是否显示翻译
        if(message.getChatType() == ChatMessage.NORMAL &&
                ChatSystemStatus.getShowTranslation() &&
                message.getTranslateStatus() == CSMessageTranslateButton.SHOW){
            // The translation replaces the text only for normal messages, when translation display
            // is on and this message's translate state is SHOW.
            commonContent = info.getTranslation();
        }

        //根据气泡皮肤改变字体颜色和@颜色
        String posColor = "#000bb0";
        // These defaults apply when the bubble id has no resource. In that case the text color is
        // not touched and stays whatever was last set.
        String atColor = "#2665b2";
        ChatBubble bubble = ChatResources.getChatBubble(info.getChatBubbleId());

        if(bubble != null){
            posColor = bubble.getPosColor();
            atColor = bubble.getAtColor();

            // Post messages keep their current text color even when the bubble defines one.
            if(!this.message.isPost()){
                setTextColor(Color.parseColor(bubble.getTextColor()));
            }
        }

        MessageContentParser contentParser = new MessageContentParser(commonContent);

        if(info.getChatType()  == ChatMessage.NORMAL){
            // Normal messages strip raw HTML first so user-typed tags are not rendered.
            // Coordinates such as S:12 X:34 Y:56 are then wrapped as (S:12 X:34 Y:56) in the
            // position color.
            contentParser
                    .banRawHtml()
                    .doEmoji()
                    .doNewLine()
                    .doColor("S:\\d+ X:\\d+ Y:\\d+", "($0)", posColor)
                    .doColor("C:\\d+ X:\\d+ Y:\\d+", "($0)", posColor)
                    .doAt(info.getAtNameArray(), atColor)
                    .doHero(info.getHeroNameArray(), info.getHeroHashMap())
            .toString();
        }else{
            // Non-normal messages skip banRawHtml and start with a system icon, then apply the
            // same coordinate, mention and hero markup.
            contentParser
                    .doSystemIcon(info.getSystemIconName())
                    .doNewLine()
                    .doEmoji()
                    .doColor("C:\\d+ X:\\d+ Y:\\d+", "($0)", posColor)
                    .doColor("S:\\d+ X:\\d+ Y:\\d+", "($0)", posColor)
                    .doAt(info.getAtNameArray(), atColor)
                    .doHero(info.getHeroNameArray(), info.getHeroHashMap())
                    .toString();
        }

        Spannable sp = (Spannable)Html.fromHtml(contentParser.toString(),
                mImageGetter,
                null);
        // Link spans are restyled with the mention color after conversion.
        MessageContentParser.handleLinkStyle(sp, atColor);

        setText(sp);
    }

    /**
     * 添加翻译的情况下修改
     */
    public void setTranslationMode(){
        // Nothing in this class reverses translation mode, so a view put in it stays that way.
        tMode = true;

        setBackground(lineDrawable);

        // The 15-unit top margin and 10-unit top padding push the text below the 2-pixel separator
        // the background draws at y 0.
        mLp.setMargins(0, ChatSystemUtils.ui2px(15),0,0);
        setPadding(0,ChatSystemUtils.ui2px(10),0,0);
    }
}
