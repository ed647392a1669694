/*
 * Converts a chat message's custom markup into an HTML string and provides the Html.fromHtml
 * helpers and touch handling that render it in a message view. A MessageContentParser is built
 * from the raw text, and its chained do* methods each rewrite the shared mContent string,
 * returning this; toString then yields the HTML. The order of the chain matters: banRawHtml
 * escapes angle brackets, so it has to run before any step that inserts tags. doImage stores each
 * image's size in static maps, and ClickableImage reads them back when an image added by
 * ContentTagHandler is tapped.
 */
package com.bravalio.platform.android.gmchatnew.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.gmchatnew.model.MsgType;
import com.bravalio.platform.android.gmchatnew.model.message.ImageMessage;
import com.bravalio.platform.android.gmchatnew.model.message.ShareMessage;
import com.bravalio.platform.android.gmchatnew.ui.message.CSMessageContent;
import com.bravalio.platform.android.gmchatnew.utils.image.AsyncImageLoader;
import com.bravalio.platform.android.gmchatnew.utils.image.ChatImagePreviewer;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.XMLReader;

public class MessageContentParser {

    /**
     * Span over an inline image. On click it builds a non-emotion ImageMessage from the URL and
     * the size recorded by doImage (or the 100-unit default) and opens the previewer.
     */
    private static class ClickableImage extends ClickableSpan {

        private Context context;
        private String url;

        public ClickableImage(Context c, String url) {
            context = c;
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            XinydUtils.logD("======ClickableImage======");

            ImageMessage message = new ImageMessage();
            message.setImgUrl(url);
            message.setHeight(getImgHeight(url));
            message.setWidth(getImgWidth(url));
            message.setEmotion(false);

            ChatImagePreviewer.preview(widget, message);
        }
    }

    /**
     * Supplies drawables for <img> tags. It returns an empty square placeholder at once and leaves
     * the async loader to fill it in later.
     */
    public static class ContentImageGetter implements Html.ImageGetter {

        private TextView textView;
        /**
         * Side of the placeholder square. setImageSize only affects drawables created after it is
         * called.
         */
        private int mSize = ChatSystemUtils.ui2px(50);

        public ContentImageGetter(TextView textView) {
            this.textView = textView;
        }

        @Override
        public Drawable getDrawable(String url) {
            ContentImageWrapper holder = new ContentImageWrapper(mSize);
            AsyncImageLoader.getInstance().setDrawableAsync(holder, textView, this, url);
            // 异步加载后，再更新一次，可显示新加载进来的图片
            textView.setText(textView.getText());
            return holder;
        }

        public void setImageSize(int size) {
            mSize = size;
        }

    }

    /**
     * Placeholder drawable that draws nothing until a real drawable is set. It keeps its own
     * bounds in step with the inner drawable's, so the text layout reserves the right space.
     */
    public static class ContentImageWrapper extends BitmapDrawable {

        private Drawable drawable;
        private Object mTag = null;
        private int mSize;

        public ContentImageWrapper(int size) {
            mSize = size;
        }

        @Override
        public void draw(Canvas canvas) {
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }

        public Object getTag() {
            return mTag;
        }

        /**
         * Fixed-size variant: both the wrapper and the inner drawable get an mSize by mSize box,
         * whatever the image's real size.
         */
        public void setDrawable(Drawable drawable) {
            this.drawable = drawable;
            setBounds(0, 0, mSize, mSize);
            this.drawable.setBounds(0, 0, mSize, mSize);
        }

        public void setDrawable(Drawable drawable, int contentWidth, int contentHeight) {
            this.drawable = drawable;

            XinydUtils.logD("width: " + contentWidth + ", height: " + contentHeight);
            XinydUtils.logD("dwidth: " + drawable.getIntrinsicWidth() + ", dheight: " + drawable.getIntrinsicHeight());

            // Wide images are clamped to ui2px(700) and the height is scaled by the same ratio. If
            // that limit were 700 px, a 1400x600 image would show as 700x300; narrower images keep
            // their given size.
            int showWidth = contentWidth;
            int showHeight = contentHeight;
            if (contentWidth > ChatSystemUtils.ui2px(700)) {
                showWidth = ChatSystemUtils.ui2px(700);
                showHeight = (int) Math.floor(showWidth / (double) contentWidth * contentHeight);
            }

            XinydUtils.logD("after width: " + showWidth + ", height: " + showHeight);

            setBounds(0, 0, showWidth, showHeight);
            this.drawable.setBounds(0, 0, showWidth, showHeight);
        }

        public void setTag(Object mTag) {
            this.mTag = mTag;
        }

    }

    /**
     * Touch listener for message views that maps a touch point to a link span and drives its press
     * colour and click. A single shared instance is created lazily.
     */
    public static class ContentLinkHandler implements View.OnTouchListener {

        public static ContentLinkHandler mHandler;

        /**
         * 单例
         */
        public static ContentLinkHandler getInstance() {
            if (mHandler == null) {
                mHandler = new ContentLinkHandler();
            }

            return mHandler;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int eventAction = event.getAction();

            try {
                // The cast fails for any view that is not a CSMessageContent; the catch then makes
                // the method return false.
                CSMessageContent widget = (CSMessageContent) v;
                // Span lookups and offsets are read from this Spannable copy of the view's text.
                Spannable buffer = Spannable.Factory.getInstance()
                        .newSpannable(widget.getText());

                if (eventAction == MotionEvent.ACTION_DOWN
                        || eventAction == MotionEvent.ACTION_UP) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();

                    // Subtracts the padding so the coordinates are relative to the text layout,
                    // which is what getLineForVertical and getOffsetForHorizontal expect.
                    x -= widget.getTotalPaddingLeft();
                    y -= widget.getTotalPaddingTop();

                    Layout layout = widget.getLayout();
                    int line = layout.getLineForVertical(y);
                    int clickPosition = layout.getOffsetForHorizontal(line, x);

                    URLSpan[] links = buffer.getSpans(clickPosition, clickPosition,
                            URLSpan.class);

                    // Only the first link at the touched offset is used. Only DOWN and UP are
                    // handled: DOWN shows the pressed colour, and UP restores it and reports the
                    // click. Returning true consumes the event; a touch that misses every link
                    // returns false.
                    if (links.length > 0) {
                        URLSpan urlSpan = links[0];
                        String url = urlSpan.getURL();

                        String displayText = widget
                                .getText()
                                .subSequence(buffer.getSpanStart(links[0]),
                                        buffer.getSpanEnd(links[0]))
                                .toString();
                        if (eventAction == MotionEvent.ACTION_DOWN) {
                            ((CSMessageContent) v).changeURLColor(true,
                                    displayText, buffer.getSpanStart(links[0]),
                                    buffer.getSpanEnd(links[0]));
                        }

                        if (eventAction == MotionEvent.ACTION_UP) {
                            ((CSMessageContent) v).changeURLColor(false,
                                    displayText, buffer.getSpanStart(links[0]),
                                    buffer.getSpanEnd(links[0]));
                            ((CSMessageContent) v).onUrlClick(url, displayText);
                        }

                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }

    }

    /**
     * After Html calls it for an img tag, it looks at the ImageSpan covering the last character of
     * the output. If that span's source carries the "#[image]" marker written by doImage, it adds
     * a ClickableImage over the same range, with the URL stripped of the marker so it matches the
     * keys in the size maps.
     */
    public static class ContentTagHandler implements Html.TagHandler {

        private Context mContext;

        public ContentTagHandler(Context c) {
            // Keeps the application context rather than the one passed in.
            mContext = c.getApplicationContext();
        }

        @Override
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
            if (tag.toLowerCase(Locale.getDefault()).equals("img")) {
                int len = output.length();
                int start = len - 1;
                ImageSpan[] list = output.getSpans(start, len, ImageSpan.class);
                String url = list[0].getSource();
                if (url.startsWith("#[image]")) {
                    output.setSpan(new ClickableImage(mContext, url.replace("#[image]", "")), start, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

    }

    /**
     * Image sizes keyed by URL, filled by doImage and shared by every parser instance. Entries are
     * only ever added, never removed.
     */
    private static HashMap<String, Integer> imgWidths = new HashMap<String, Integer>();
    private static HashMap<String, Integer> imgHeights = new HashMap<String, Integer>();

    public static int LINK_COLOR;
    public static int CLICK_COLOR;

    static {
        // 按游戏区分聊天界面的链接配色
        switch (Constant.gameID) {
            case 93:
            case 97:
            case 169:
                LINK_COLOR = 0xff00bfff;
                CLICK_COLOR = 0xff006080;
                break;

            case 127:
            case 140:
            case 172:
                LINK_COLOR = 0xff2665b2;
                CLICK_COLOR = 0xffff4444;
                break;

            case 133:
                LINK_COLOR = 0xffffb056;
                CLICK_COLOR = 0xffffb056;
                break;

            case 138:
            case 170:
                LINK_COLOR = 0xff1bdcba;
                CLICK_COLOR = 0xffff4444;
                break;

            case 141:
                LINK_COLOR = 0xff2c9513;
                CLICK_COLOR = 0xff2c9513;
                break;

            case 144:
            case 168:
            case 173:
                LINK_COLOR = 0xffcbb475;
                CLICK_COLOR = 0xffcbb475;
                break;
        }
    }

    private String mContent;

    public MessageContentParser(String content) {
        mContent = content;
        // Normalises the full-width colon to ASCII, so that colon-based patterns such as those in
        // doUrl also match text typed with it.
        mContent = mContent.replace("：", ":");
    }

    private String getFontHtml(String color, String word) {
        String formatStr = "<font color=\"%s\">%s</font>";
        return String.format(formatStr, color, word);
    }

    private String getFontHtmlWithUnderline(String color, String word) {
        String formatStr = "<u color=\"%s\">%s</u>";
        return String.format(formatStr, color, word);
    }

    private String getImgHtml(String url) {
        return "<img style=\"vertical-align: middle;\" src=\"" + url + "\" >";
    }

    private String getImgHtmlString(String url) {
        return "<img src=\"" + url + "\" >";
    }

    /**
     * Falls back to ui2px(100) when doImage has not recorded this URL.
     */
    public static int getImgWidth(String url) {
        Integer width = imgWidths.get(url);

        return width != null ? width : ChatSystemUtils.ui2px(100);
    }

    public static int getImgHeight(String url) {
        Integer height = imgHeights.get(url);

        return height != null ? height : ChatSystemUtils.ui2px(100);
    }

    private String getLinkHtml(String strUrl, String strTitle) {
        return "<a href=\"" + strUrl + "\">" + strTitle
                + "</a>";
    }

    public MessageContentParser banRawHtml() {
        mContent = mContent.replaceAll("<", "&lt;");
        mContent = mContent.replaceAll(">", "&gt;");
        return this;
    }

    public MessageContentParser doAt(ArrayList<String> atList, String atColor) {
        if (atList != null && atList.size() > 0) {
            for (int i = 0; i < atList.size(); i++) {
                String linkHtml = "@" + atList.get(i);
                mContent = mContent.replace(linkHtml,
                        getLinkHtml(linkHtml, linkHtml));
            }
        }

        return this;
    }

    /**
     * 颜色风格匹配
     */
    public MessageContentParser doColor() {
        // 第一次替换[ffffff]xxxx[-]
        String regColor = "\\[([0-9a-fA-F]{6})\\](.+?)\\[-\\]";
        // The matcher scans the content as it was before the loop. Each match's full text is then
        // replaced everywhere in the current content, so "[ff0000]hi[-]" becomes <font
        // color="#ff0000">hi</font>. Since the match is reluctant, a tag pair is not nested: each
        // [-] closes the nearest colour opener before it.
        Pattern patternColor = Pattern.compile(regColor);
        Matcher matcherColor = patternColor.matcher(mContent);
        while (matcherColor.find()) {
            String group0 = matcherColor.group(0);
            String group1 = matcherColor.group(1);
            String group2 = matcherColor.group(2);

            mContent = mContent.replace(group0, getFontHtml("#" + group1, group2));
        }

        return this;
    }

    public MessageContentParser doColor(String match, String word, String colorHex) {
        // match is a regular expression, and every match is replaced with word wrapped in a font
        // tag of the given colour.
        mContent = mContent.replaceAll(match, getFontHtml(colorHex, word));
        return this;
    }

    /**
     * 匹配表情
     */
    public MessageContentParser doEmoji() {
        String regEmoji = "\\[#(\\d+)\\]";
        Pattern patternEmoji = Pattern.compile(regEmoji);
        Matcher matcherEmoji = patternEmoji.matcher(mContent);
        StringBuffer sbEmoji = new StringBuffer();

        // "[#12]" is looked up as emoji 12. If no URL comes back, the original text is kept.
        while (matcherEmoji.find()) {
            String keyCode = matcherEmoji.group(1);
            String strEmojiUrl = "";

            try {
                int index = Integer.parseInt(keyCode);
                strEmojiUrl = EmojiConfig.getEmojiUrl(index);
            } catch (NumberFormatException e) {

            }

            if (!TextUtils.isEmpty(strEmojiUrl)) {
                matcherEmoji.appendReplacement(sbEmoji, getImgHtml(strEmojiUrl));
            } else {
                matcherEmoji.appendReplacement(sbEmoji, matcherEmoji.group(0));
            }
        }
        matcherEmoji.appendTail(sbEmoji);
        mContent = sbEmoji.toString();

        return this;
    }

    public MessageContentParser doGiftbagId() {
        // 第一次匹配show_price
        String regGiftbanId = "#show_price\\[giftbag_id:(\\d+)\\]";
        Pattern patternGiftbagId = Pattern.compile(regGiftbanId);
        Matcher matcherGiftbagId = patternGiftbagId.matcher(mContent);

        // Only the first giftbag token is looked up, but replace swaps every occurrence of that
        // exact token for the share title. If there is no share, the token stays.
        if (matcherGiftbagId.find()) {
            String rawString = matcherGiftbagId.group(0);
            String giftbagId = matcherGiftbagId.group(1);

            ShareMessage share = ShareMsgConfig.getShareResByMessage(MsgType.SHARE_GIFTBAG, Long.valueOf(giftbagId));
            if (share != null) {
                mContent = mContent.replace(rawString, share.getTitle());
            }
        }

        return this;
    }

    /**
     * 匹配图片
     */
    public MessageContentParser doImage() {
        String regImg = "#image\\[(.*?)\\]\\{w:(\\d+),h:(\\d+)\\}";
        Pattern patternImg = Pattern.compile(regImg);
        Matcher matcherImg = patternImg.matcher(mContent);
        StringBuffer sbImg = new StringBuffer();

        // "#image[u]{w:300,h:200}" becomes an img tag with source "#[image]u", and 300 and 200 are
        // recorded under u. The URL is quoted for appendReplacement because it may contain $ or
        // backslashes.
        while (matcherImg.find()) {
            String strUrl = "";
            String width = "";
            String height = "";

            try {
                strUrl = matcherImg.group(1);
                width = matcherImg.group(2);
                height = matcherImg.group(3);
            } catch (NumberFormatException e) {

            }

            if (!TextUtils.isEmpty(strUrl)) {
                matcherImg.appendReplacement(sbImg,
                        Matcher.quoteReplacement(getImgHtmlString("#[image]" + strUrl)));

                imgWidths.put(strUrl, Integer.valueOf(width));
                imgHeights.put(strUrl, Integer.valueOf(height));
            } else {
                matcherImg.appendReplacement(sbImg, matcherImg.group(0));
            }
        }
        matcherImg.appendTail(sbImg);
        mContent = sbImg.toString();

        return this;
    }

    /**
     * 匹配换行
     */
    public MessageContentParser doNewLine() {
        // First turns the two-character sequence backslash-n into <br>, then real newline
        // characters.
        mContent = mContent.replaceAll("\\\\n", "<br>");
        mContent = mContent.replaceAll("\\n", "<br>");

        return this;
    }

    /**
     * 匹配链接
     */
    public MessageContentParser doUrl() {
        // Braced forms with a colon are rewritten first, before the generic patterns below can see
        // them.
        handleSpecialContent();
        mContent = mContent.replaceAll("#url\\[(.+?)\\]\\{(.+?):\\}",
                getLinkHtml("$1", "$1"));
        // Longer forms are matched before the bare #url[x] pattern. Run first, the bare pattern
        // would consume "#url[x]" and leave "{title}" behind as plain text. #goto links get a
        // "goto:" prefix on the href.
        mContent = mContent.replaceAll("#url\\[(.+?)\\]\\{(.+?)\\}",
                getLinkHtml("$1", "$2"));
        mContent = mContent.replaceAll("#url\\[(.+?)\\]",
                getLinkHtml("$1", "$1"));
        mContent = mContent.replaceAll("#goto\\[(.+?)\\]\\{(.+?)\\}",
                getLinkHtml("goto:$1", "$2"));

        return this;
    }

    /**
     * The replacements are applied in sequence, so "%%-" becomes "%-" after the first step and "-"
     * after the second.
     */
    public MessageContentParser replaceSpecialSymbols() {
        mContent = mContent.replaceAll("%%", "%");
        mContent = mContent.replaceAll("%-", "-");
        mContent = mContent.replace("%+", "+");

        return this;
    }

    private void handleSpecialContent() {
        // 第一次匹配:http://www.baidu.com]{http://www.baidu.com}
        String regSpecial = "#url\\[(.+?)\\]\\{(.+?):(.*?)\\}";
        Pattern patternSpecial = Pattern.compile(regSpecial);
        Matcher matcherSpecial = patternSpecial.matcher(mContent);
        while (matcherSpecial.find()) {
            String group0 = matcherSpecial.group(0);
            String group1 = matcherSpecial.group(1);
            String group2 = matcherSpecial.group(2);
            String group3 = matcherSpecial.group(3);

            if (group2.startsWith("http")) {
                // #url[http://www.baidu.com]{http://www.baidu.com}
                group3 = group2 + ":" + group3;
            } else {
                // #url[地址]{xxx:http://www.baidu.com}
                group1 = group2 + ":" + group1;
            }
            XinydUtils.logE("before -> " + mContent);
            mContent = mContent.replace(group0,
                    getLinkHtml(group1, group3));
            XinydUtils.logE("after -> " + mContent);
        }
    }

    /**
     * Adds an UnderlineSpan over each URLSpan, but only to set the colour and switch underlining
     * off. Mentions use atColor, links in user messages for three game IDs use a fixed colour, and
     * all other links use LINK_COLOR.
     */
    public static void handleLinkStyle(Spannable spannable, String atColor, boolean isFromUser) {
        URLSpan[] spans = spannable.getSpans(0, spannable.length(), URLSpan.class);
        for (final URLSpan urlSpan : spans) {
            spannable.setSpan(new UnderlineSpan() {
                @Override
                public void updateDrawState(TextPaint textPaint) {
                    if (urlSpan.getURL().startsWith("@")) {
                        textPaint.setColor(Color.parseColor(atColor));
                    } else if ((Constant.gameID == 144
                            || Constant.gameID == 168
                            || Constant.gameID == 173) && isFromUser) {
                        textPaint.setColor(0xff923b22);
                    } else {
                        textPaint.setColor(LINK_COLOR);
                    }

                    textPaint.setUnderlineText(false);
                }
            }, spannable.getSpanStart(urlSpan), spannable.getSpanEnd(urlSpan), 0);
        }
    }

    /**
     * Returns the content with every transformation applied so far.
     */
    @Override
    public String toString() {
        return mContent;
    }

}
