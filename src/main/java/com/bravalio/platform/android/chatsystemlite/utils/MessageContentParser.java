/*
 * Turns a raw chat message into an HTML string through chained steps, each of which rewrites
 * mContent and returns this; toString yields the result. banRawHtml escapes angle brackets, so it
 * has to run before the steps that insert font, link, img or br tags, or their tags would be
 * escaped too. The nested classes serve rendering of that HTML. ContentImageGetter supplies
 * drawables for img tags through the asynchronous loader, handleLinkStyle recolours URL spans, and
 * ContentLinkHandler turns taps on URL spans into onUrlClick calls.
 */
package com.bravalio.platform.android.chatsystemlite.utils;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bravalio.platform.android.chatsystemlite.model.ChatResources;
import com.bravalio.platform.android.chatsystemlite.widget.contentView.chatMessage.CSMessageContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 解析器
 * 1. 系统图标
 * 2. 换行
 * 3. @
 * 4. 关键字高亮 & 点击事件
 * 5. 表情
 * 6. 禁止原生HTML(防止注入)
 */
public class MessageContentParser {
    /**
     * Working text; every step replaces it with a rewritten copy.
     */
    private String mContent;

    /**
     * content must be non-null, since replace is called on it straight away.
     */
    public MessageContentParser(String content) {
        mContent = content;
        // 全角冒号替换为半角冒号
        mContent = mContent.replace("：", ":");
    }

    /**
     * 生成颜色标签
     */
    private String getFontHtml(String color, String content) {
        // Neither the colour nor the content is escaped here.
        return "<font color=\"" + color + "\">" + content + "</font>";
    }

    /**
     * 生成图片标签
     */
    private String getImgHtml(String url) {
        return "<img src=\"" + url + "\" >";
    }

    /**
     * 生成链接标签
     */
    private String getLinkHtml(String url, String content) {
        return "<a href=\"" + url + "\">" + content + "</a>";
    }

    /**
     * 处理链接样式(颜色、去下划线)
     */
    public static void handleLinkStyle(Spannable regTxt, final String atColor) {
        // Each URLSpan is kept so taps can still find it. An extra span drawn over the same range
        // sets the colour and removes the underline. atColor must be parseable by
        // Color.parseColor, such as "#FF8800", or drawing throws IllegalArgumentException.
        URLSpan[] spans = regTxt.getSpans(0, regTxt.length(), URLSpan.class);
        for (URLSpan span : spans) {
            UnderlineSpan underlineSpan = new UnderlineSpan(){
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(Color.parseColor(atColor));
                    ds.setUnderlineText(false);
                }
            };
            regTxt.setSpan(underlineSpan, regTxt.getSpanStart(span), regTxt.getSpanEnd(span), 0);
        }
    }

    /**
     * <  --> &lt;
     * >  --> &gt;
     */
    public MessageContentParser banRawHtml() {
        // Example: "a<b>" becomes "a&lt;b&gt;". The characters have no special regex meaning, and
        // ampersands are left as they are.
        mContent = mContent.replaceAll("<", "&lt;");
        mContent = mContent.replaceAll(">", "&gt;");
        return this;
    }

    /**
     * 关键字
     */
    public MessageContentParser doColor(String regex, String key, String color) {
        // Every match of regex is replaced by the same key text, not by the matched text.
        // replaceAll also treats $ and \ in the built tag as replacement syntax.
        mContent = mContent.replaceAll(regex, getFontHtml(color, key));
        return this;
    }

    /**
     * @at
     */
    public MessageContentParser doAt(ArrayList<String> mAtList, String highLightColor) {
        // @Chat
        if (mAtList != null && mAtList.size() > 0) {
            // Names are applied in list order with plain text replace. A later name is wrapped
            // only where its full "@name" still appears after the earlier replacements.
            for (int namePos = 0; namePos < mAtList.size(); namePos++) {
                String at = "@" + mAtList.get(namePos);
                mContent = mContent.replace(at, getFontHtml(highLightColor, at));
            }
        }
        return this;
    }

    /**
     * 关键字
     */
    public MessageContentParser doHero(ArrayList<String> heros, HashMap<String, String> heroMap) {
        // 替换关键字
        if (heros != null && heros.size() > 0) {
            for (int i = 0; i < heros.size(); i++) {
                String heroName = heros.get(i);
                String id = heroMap.get(heroName);
                // The name is compiled as a regex with case-insensitive matching, so regex
                // metacharacters in a name take effect.
                Pattern content = Pattern.compile("(?i)" + heroName);
                Matcher noRegMatcher = content.matcher(mContent);
                StringBuffer sb = new StringBuffer();
                while (noRegMatcher.find()) {
                    String hero = noRegMatcher.group();
                    // A match that is not equal to the name is not replaced; its text stays
                    // pending and is copied unchanged by the next appendReplacement or by
                    // appendTail.
                    if (hero.equalsIgnoreCase(heroName)) {
                        // Each match, e.g. "ABC" or "abc", is replaced by a link whose href is
                        // the id from heroMap.
                        noRegMatcher.appendReplacement(sb, Matcher.quoteReplacement(getLinkHtml(id, hero)));
                    }
                }
                // Copies the text after the last match, or the whole text when nothing matched.
                noRegMatcher.appendTail(sb);
                mContent = sb.toString();
            }
        }
        return this;
    }

    /**
     * 系统图标
     */
    public MessageContentParser doSystemIcon(String pic) {
        if (!TextUtils.isEmpty(pic)) {
            // The icon goes in front of the message, with its URL formed as the resource base URL
            // plus pic.
            mContent = getImgHtml(ChatResources.getResURL() + pic) + mContent;
        }
        return this;
    }

    /**
     * 表情
     */
    public MessageContentParser doEmoji() {
        // Matches tokens such as "[#12]" and captures the digits.
        final Pattern REG_EMOJI = Pattern.compile("\\[#(\\d+)\\]");
        Matcher matcher = REG_EMOJI.matcher(mContent);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            String emojiId = "";
            try {
                // A digit run too long for int throws NumberFormatException, which is logged and
                // leaves emojiId empty.
                int id = Integer.parseInt(matcher.group(1));
                emojiId = EmojiConfig.getEmojiUrl(id);
            } catch (NumberFormatException e) {
                ChatSystemUtils.log("Invalid Emoji ID");
            }

            // An id with no URL keeps the original token: "[#12]" has no $ or \, so it is copied
            // literally.
            if (TextUtils.isEmpty(emojiId)) {
                matcher.appendReplacement(sb, matcher.group(0));
            } else {
                matcher.appendReplacement(sb, getImgHtml(emojiId));
            }


        }
        matcher.appendTail(sb);
        mContent = sb.toString();
        return this;
    }

    /**
     * \n \\n
     */
    public MessageContentParser doNewLine() {
        // The first pass replaces a backslash followed by n, and the second a real newline
        // character. Example: "a\nb" written with a literal backslash becomes "a<br>b".
        mContent = mContent.replaceAll("\\\\n", "<br>");
        mContent = mContent.replaceAll("\\n", "<br>");
        return this;
    }

    /**
     * 返回内容
     */
    public String toString() {
        return mContent;
    }

    /**
     * 图片加载包装
     */
    public static class ContentImageWrapper {
        /**
         * setDrawable sizes any drawable to an mSize by mSize square; the drawable passed must be
         * non-null.
         */
        private Object mTag = null;
        private int mSize;
        private Drawable drawable;

        public ContentImageWrapper(int size) {
            mSize = size;
        }

        public Object getTag() {
            return mTag;
        }

        public void setTag(Object mTag) {
            this.mTag = mTag;
        }

        public void setDrawable(Drawable d) {
            drawable = d;
            drawable.setBounds(0, 0, mSize, mSize);
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }

    public static class ContentImageGetter implements Html.ImageGetter {
        /**
         * Defaults to 50 ui units in pixels; setImageSize must be called before getDrawable for a
         * new size to apply.
         */
        private int mSize = ChatSystemUtils.ui2px(50);
        private TextView textView;

        public ContentImageGetter(TextView textView) {
            this.textView = textView;
        }

        @Override
        public Drawable getDrawable(String url) {
            // The load is requested asynchronously, so the returned drawable is whatever the
            // wrapper holds at that moment and may be null. Setting the view's current text again
            // makes the view lay out and render once more.
            ContentImageWrapper contentWrapper = new ContentImageWrapper(mSize);
            AsyncImageLoader.getInstance().setDrawableAsync(contentWrapper, url);
            textView.setText(textView.getText());
            return contentWrapper.getDrawable();
        }

        public void setImageSize(int mSize) {
            this.mSize = mSize;
        }
    }

    public static class ContentLinkHandler implements View.OnTouchListener {
        /**
         * Created on the first getInstance call and then shared by every view that uses it.
         */
        public static com.bravalio.platform.android.chatsystemlite.utils.MessageContentParser.ContentLinkHandler mHandler;

        // 单例
        public static com.bravalio.platform.android.chatsystemlite.utils.MessageContentParser.ContentLinkHandler getInstance() {
            if (mHandler == null) {
                mHandler = new com.bravalio.platform.android.chatsystemlite.utils.MessageContentParser.ContentLinkHandler();
            }
            return mHandler;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            try {
                final CSMessageContent contentView = (CSMessageContent) v;
                // Wraps the text as a Spannable so its URL spans can be queried whatever type the
                // text has.
                Spannable intercept = Spannable.Factory.getInstance().newSpannable(contentView.getText());
                if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    // Removing the padding moves the touch point into text layout coordinates.
                    // Example: a touch at (120, 40) with padding left 10 and top 8 becomes (110,
                    // 32), which then gives a line and a character offset.
                    x -= contentView.getTotalPaddingLeft();
                    y -= contentView.getTotalPaddingTop();

                    Layout layout = contentView.getLayout();
                    int line = layout.getLineForVertical(y);
                    int off = layout.getOffsetForHorizontal(line, x);

                    URLSpan[] link = intercept.getSpans(off, off, URLSpan.class);

                    // DOWN and UP over a link are both consumed so the view does not handle them
                    // itself, but onUrlClick fires only on UP. Other actions, and touches outside
                    // links, return false.
                    if (link.length > 0) {
                        String text = contentView.getText().subSequence(intercept.getSpanStart(link[0]), intercept.getSpanEnd(link[0])).toString();
                        if (action == MotionEvent.ACTION_UP) {
                            contentView.onUrlClick(link[0].getURL(), text);
                        }
                        // 拦截
                        return true;
                    }
                }
            } catch (Exception e) {
                // Failures such as v not being a CSMessageContent, or a null layout, are printed,
                // and the touch is not consumed.
                e.printStackTrace();
            }
            return false;
        }
    }

}
