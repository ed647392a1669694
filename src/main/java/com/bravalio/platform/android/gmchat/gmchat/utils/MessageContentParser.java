/*
 * Builds an HTML string from raw chat text through chained rewrites, then styles and handles the
 * links once that HTML is shown as spanned text. Each do* and banRawHtml call rewrites the one
 * held string and returns the same parser, so calls chain and their order matters; toString yields
 * the result. handleLinkStyle recolors the URLSpans that rendered anchors become, and
 * ContentLinkHandler maps touches on a CSMessageContent to those spans.
 */
package com.bravalio.platform.android.gmchat.gmchat.utils;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.View;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.gmchat.gmchat.ui.message.CSMessageContent;

import java.util.ArrayList;

public class MessageContentParser {
    /**
     * Color int used for links whose URL does not start with @; public and static, so any later
     * assignment affects every link drawn afterwards.
     */
    public static int LINK_COLOR;

    // link color depends on the running game
    static {
        // Default kept when Constant.gameID matches no branch below; the ID is read once, when the
        // class is first loaded.
        LINK_COLOR = -14260814;
        int gameID = Constant.gameID;
        if (gameID == 93 || gameID == 97) {
            LINK_COLOR = -16296070;
        } else if (gameID == 127) {
            LINK_COLOR = -14260814;
        } else if (gameID == 133 || gameID == 138) {
            LINK_COLOR = -11669519;
        }
    }

    private String mContent ;

    public MessageContentParser(String content){
        mContent = content;

        // Full-width colons become ASCII colons, so a tag written as #url[x]{form：y} still matches
        // the form: pattern in doUrl. A null content throws NullPointerException here.
        mContent = mContent.replace("：",":");
    }

    public String toString(){
        return mContent;
    }

    public MessageContentParser doUrl(){
        mContent = mContent.replaceAll("#url\\[(.+?)\\]\\{form:(.+?)\\}",getLinkHtml("$1","$2"));
        mContent = mContent.replaceAll("#url\\[(.+?)\\]\\{(.+?)\\}",getLinkHtml("$1","$2"));
        // A bare #url[x] uses x as both href and text; the earlier rewrites have already removed
        // their #url[ prefixes, so their output is not matched again.
        mContent = mContent.replaceAll("#url\\[(.+?)\\]",getLinkHtml("$1","$1"));
        // The href is the literal marker click_auto_reply and the braces' content becomes the
        // visible text, so the touch handler passes that marker to onUrlClick as the URL.
        mContent = mContent.replaceAll("#click_auto_reply\\{(.+?)\\}",getLinkHtml("click_auto_reply","$1"));

        return this;
    }

    public MessageContentParser doColor(String colorTagPrefix,String colorTagSuffix,String hexColor){
        // colorTagPrefix is a regex and colorTagSuffix lands in a replacement template, so $n in
        // the suffix refers to groups of the prefix and a literal $ or backslash must be escaped.
        mContent = mContent.replaceAll(colorTagPrefix,getFontHtml(hexColor,colorTagSuffix));

        return this;
    }

    public MessageContentParser doAt(ArrayList<String> alias,String color){
        if (alias != null && alias.size() > 0){
            for (int i=0;i < alias.size();i++){
                String key = "@" + alias.get(i);
                // Plain text replace, not regex; the href keeps the leading @, which
                // handleLinkStyle uses to pick atColor.
                mContent = mContent.replace(key,getLinkHtml(key,key));
            }
        }

        return this;
    }

    public MessageContentParser doNewLine(){
        // First turns the two-character sequence backslash then n into <br>, then real newline
        // characters.
        mContent = mContent.replaceAll("\\\\n","<br>");
        mContent = mContent.replaceAll("\\n","<br>");

        return this;
    }

    public MessageContentParser banRawHtml(){
        // Only < and > are escaped; run this before the methods that insert tags, or their markup
        // is escaped as well.
        mContent = mContent.replaceAll("<","&lt;");
        mContent = mContent.replaceAll(">","&gt;");

        return this;
    }

    private String getFontHtml(String color,String content){
        return "<font color=\"" + color + "\">"+ content  + "</font>";
    }

    private String getFontHtmlWithUnderline(String color,String content){
        return String.format("<u color=\"%s\">%s</u>",color,content);
    }

    private String getImgHtml(String src){
        return "<img style=\"vertical-align: middle;\" src=\"" + src + "\" >";
    }

    private String getLinkHtml(String url,String text){
        return "<a href=\"" + url + "\">" + text + "</a>";
    }

    public static void handleLinkStyle(Spannable text, final String atColor){
        URLSpan[] urlSpans = text.getSpans(0, text.length(), URLSpan.class);

        for (final URLSpan urlSpan: urlSpans) {
            // Adds an UnderlineSpan over each link's exact range rather than replacing the
            // URLSpan, so the link stays clickable while this span's paint decides its color.
            text.setSpan(new UnderlineSpan(){
                public void updateDrawState(TextPaint ds) {
                    if (urlSpan.getURL().startsWith("@")){
                        // Color.parseColor throws IllegalArgumentException for a malformed
                        // atColor, and it does so at draw time rather than here.
                        ds.setColor(Color.parseColor(atColor));
                    }
                    else {
                        ds.setColor(MessageContentParser.LINK_COLOR);
                    }

                    ds.setUnderlineText(false);
                }
            }, text.getSpanStart(urlSpan), text.getSpanEnd(urlSpan),0);
        }
    }

    public static class ContentImageWrapper {
        private Drawable drawable ;
        private int mSize;

        public ContentImageWrapper(int size){
            mSize = size;
        }

        public Drawable getDrawable() {
            return drawable;
        }

        public void setDrawable(Drawable drawable) {
            this.drawable = drawable;
            // Bounds are an mSize square set here, so a drawable gets its size only through this
            // setter; a null drawable throws NullPointerException.
            drawable.setBounds(0,0, mSize, mSize);
        }

        private Object mTag = null;

        public void setTag(Object tag){
            mTag = tag;
        }

        public Object getTag() { return mTag; }
    }

    public static class ContentLinkHandler implements View.OnTouchListener {
        public static ContentLinkHandler mHandler;
        /**
         * Created on first call and then reused for every view, so it keeps no per-view state.
         */
        public static ContentLinkHandler getInstance(){
            if (mHandler == null) mHandler = new ContentLinkHandler();

            return mHandler;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();

            try {
                // Any other view type throws ClassCastException, caught below, so the touch is not
                // consumed.
                CSMessageContent content = (CSMessageContent) v;
                Spannable spannable = Spannable.Factory.getInstance().newSpannable(content.getText());

                if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP){
                    int x = (int) event.getX();
                    int y = (int) event.getY();

                    // Touch coordinates are view-relative; subtracting total padding makes them
                    // relative to the text layout, as getLineForVertical and
                    // getOffsetForHorizontal expect.
                    x -= content.getTotalPaddingLeft();
                    y -= content.getTotalPaddingTop();

                    Layout layout = content.getLayout();
                    int line = layout.getLineForVertical(y);
                    int off = layout.getOffsetForHorizontal(line,x);

                    // A zero-length range returns the spans covering that character offset, so
                    // only a touch on a link's own text finds it.
                    final URLSpan[] firstLink = spannable.getSpans(off,off,URLSpan.class);

                    if (firstLink.length > 0){
                        String linkText = content.getText().subSequence(spannable.getSpanStart(firstLink[0]),spannable.getSpanEnd(firstLink[0])).toString();

                        // DOWN draws the link as pressed; UP below restores it and fires the click
                        // with the URL and the visible text.
                        if (action == MotionEvent.ACTION_DOWN){
                            content.changeURLColor(true,linkText,spannable.getSpanStart(firstLink[0]),spannable.getSpanEnd(firstLink[0]));
                        }

                        if (action == MotionEvent.ACTION_UP){
                            content.changeURLColor(false,linkText,spannable.getSpanStart(firstLink[0]),spannable.getSpanEnd(firstLink[0]));
                            content.onUrlClick(firstLink[0].getURL(),linkText);
                        }

                        // Consuming DOWN keeps the rest of the gesture coming to this listener,
                        // which UP needs; touches off links and other actions return false.
                        return true;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }
    }
}
