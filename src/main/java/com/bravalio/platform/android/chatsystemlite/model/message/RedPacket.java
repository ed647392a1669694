/*
 * Holds a red packet's content, the icons for its opened and unopened states, an integer clicked
 * flag and a separate fixed content string.
 */
package com.bravalio.platform.android.chatsystemlite.model.message;

public class RedPacket {
    /**
     * The constructor does not set this, so it stays null until setFixedContent is called.
     */
    private String fixedContent;
    private String content; //红包内容
    private String openIcon;
    private String unOpenIcon;
    /**
     * Integer flag taken from the constructor's clicked argument. The class only stores it and
     * gives no meaning to its values.
     */
    private int isClicked;

    public RedPacket(String content,String openIcon,String unOpenIcon, int clicked){
        this.content = content;
        this.openIcon = openIcon;
        this.unOpenIcon = unOpenIcon;
        isClicked = clicked;
    }

    public String getContent() {
        return content;
    }

    public String getFixedContent() {
        return fixedContent;
    }

    public int getIsClicked() {
        return isClicked;
    }

    public String getOpenIcon() {
        return openIcon;
    }

    public String getUnOpenIcon() {
        return unOpenIcon;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFixedContent(String fixedContent) {
        this.fixedContent = fixedContent;
    }

    public void setIsClicked(int isClicked) {
        this.isClicked = isClicked;
    }

    public void setOpenIcon(String openIcon) {
        this.openIcon = openIcon;
    }

    public void setUnOpenIcon(String unOpenIcon) {
        this.unOpenIcon = unOpenIcon;
    }
}
