/*
 * Splits a list of emoji ids into panel pages of rows × cols entries, 3 × 9 by default. An
 * optional first page mixes default emojis into its first three columns. Both constructors and
 * setPanelNums rebuild the pages through setEmojiPages. setDefaultEmojis either rebuilds them or
 * replaces only page 0, and it posts to the EventBus when this group is the one EmojiConfig
 * reports as current.
 */
package com.bravalio.platform.android.chatsystemlite.model.resource;

import com.bravalio.platform.android.chatsystemlite.EventBus.EventBus;
import com.bravalio.platform.android.chatsystemlite.EventBus.EventCode;
import com.bravalio.platform.android.chatsystemlite.utils.EmojiConfig;

import java.util.ArrayList;

public class EmojiGroup {
    public static final int EMOTION_TYPE_EMOJI   = 1;
    public static final int EMOTION_TYPE_STICKER = 2;
    private int id;
    private ArrayList<Integer> emojis;
    private ArrayList<Integer> defaultEmojis;
    private ArrayList<ArrayList<Integer>> emojiPages;
    private int rows = 3;
    private int cols = 9;
    private int groupType = EMOTION_TYPE_EMOJI;
    private String icon;
    private int width ;
    private int height;

    public EmojiGroup(int id, ArrayList<Integer> emojis, int type) {
        this.id = id;
        this.emojis = emojis;
        this.groupType = type;
        setEmojiPages();
    }

    public EmojiGroup(int id, ArrayList<Integer> emojis, ArrayList<Integer> defaultEmojis, int type) {
        this.id = id;
        this.emojis = emojis;
        this.defaultEmojis = defaultEmojis;
        this.groupType = type;
        setEmojiPages();
    }

    /**
     * Needs at least rows × 3 default emojis and rows × (cols − 3) regular ones; otherwise get
     * throws IndexOutOfBoundsException. On a 3 × 9 panel, i = 13 gives row 1, col 4 and takes
     * emojis.get(1 × 6 + 1), which is emojis.get(7). i = 10 gives col 1 and takes
     * defaultEmojis.get(4).
     */
    private ArrayList<Integer> getDefaultPage(){
        ArrayList<Integer> pages = new ArrayList<>();
        int total = rows * cols;
        for (int i = 0; i < total; i++) {
            int row = i / cols;
            int col = i % cols;
            // first three columns hold default emojis, the rest regular ones
            if (col < 3) {
                pages.add(defaultEmojis.get(row * 3 + col));
            } else {
                pages.add(emojis.get(row * (cols - 3) + col - 3));
            }
        }
        return pages;
    }

    /**
     * Clears and refills the existing page list when there is one. With 30 emojis on a 3 × 9
     * panel, i = 27 closes a 27-entry page and the last 3 emojis form a second page. A default
     * page adds one more page in front. Emojis shown on the default page appear again in the
     * regular pages. The final add runs even for an empty emoji list, so there is always at least
     * one page.
     */
    private void setEmojiPages(){
        if(emojiPages == null){
            emojiPages = new ArrayList<>();
        } else {
            emojiPages.clear();
        }
        int per = rows * cols;
        if(hasDefault()){
            ArrayList<Integer> defaultPage= getDefaultPage();
            emojiPages.add(defaultPage);
        }

        int total = emojis.size();
        ArrayList<Integer> page = new ArrayList<>();
        for(int i  = 0; i < total; i++){
            if(i % per == 0 && i != 0){
                emojiPages.add(page);
                page = new ArrayList<>();
            }
            page.add(emojis.get(i));
        }
        emojiPages.add(page);
    }

    public ArrayList<ArrayList<Integer>> getEmojiPages(){
        return emojiPages;
    }

    public ArrayList<Integer> getEmojis() {
        return emojis;
    }

    public int getGroupType(){
        return groupType;
    }

    public int getID() {
        return id;
    }

    public String getIcon() {
        return icon;
    }

    public int getPageSize() {
        return emojiPages.size();
    }

    public boolean hasDefault() {
        return defaultEmojis != null;
    }

    public boolean isStickerGroup(){
        return groupType == EMOTION_TYPE_STICKER;
    }

    public void setDefaultEmojis(ArrayList<Integer> defaults) {
        if(defaults == null) return;
        if (defaultEmojis == null) {
            defaultEmojis = defaults;
            setEmojiPages();
        } else {
            defaultEmojis = defaults;
            ArrayList<Integer> defaultPage = getDefaultPage();
            // Reached only when defaultEmojis was already non-null. In that case page 0 was built
            // as the default page, so it can be swapped in place without a full rebuild.
            emojiPages.set(0, defaultPage);
            if (EmojiConfig.getCurGroup().equals(this)) {
                EventBus.getDefault().postMessage(EventCode.UPDATE_DEFAULT_EMOJIS, null);
            }
        }
    }

    public void setGroupType(int type) {
        groupType = type;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * Rebuilds every page, so the default page must still fit the new size, as getDefaultPage
     * requires.
     */
    public void setPanelNums(int rows, int cols){
        this.rows = rows ;
        this.cols = cols;
        setEmojiPages();
    }

}
