/*
 * Splits one emoji group's id list into pages for three panel layouts: rows*cols per page
 * (optionally preceded by a mixed page of default emojis), cols per page, and nine per page. The
 * constructors build the pages at once. setPanelNums and setDefaultEmojis clear and rebuild the
 * first two layouts, while the nine-per-page list is built only by the constructor without
 * defaults and otherwise stays null.
 */
package com.bravalio.platform.android.gmchatnew.model;

import com.bravalio.platform.android.gmchatnew.utils.EmojiConfig;

import java.util.ArrayList;

public class EmojiGroup {
    private String icon;
    private int id;
    private int rows = 4;
    private int cols = 7;

    public EmojiGroup(int id, ArrayList<Integer> emojis) {
        this.id = id;
        this.emojis = emojis;

        setEmojiPages();
        setSsEmojiPages();
        setElEmojiPages();
    }

    public EmojiGroup(int id, ArrayList<Integer> emojis, ArrayList<Integer> defaultEmojis) {
        this.id = id;
        this.emojis = emojis;
        this.defaultEmojis = defaultEmojis;

        setEmojiPages();
        setSsEmojiPages();
    }

    // 每行前3个为默认表情，其余为普通表情
    private ArrayList<Integer> getDefaultPage() {
        ArrayList<Integer> page = new ArrayList<>();
        int num = rows * cols;
        int i = 0;
        while (i < num) {
            int row = i / cols;
            int col = i % cols;
            if (col < 3) {
                page.add(defaultEmojis.get(row * 3 + col));
            } else {
                page.add(emojis.get(row * 4 + col - 3));
            }
            i++;
        }
        return page;
    }

    private void setElEmojiPages() {
        if (elEmojiPages == null) {
            elEmojiPages = new ArrayList<>();
        }
        ArrayList<Integer> page = new ArrayList<>();
        for (int i=0;i<emojis.size();i++) {
            // A page closes every nine items; for example, 20 emojis give pages of 9, 9 and 2.
            if (i % 9 == 0 && i != 0) {
                elEmojiPages.add(page);
                page = new ArrayList<>();
            }
            page.add(emojis.get(i));
        }
        elEmojiPages.add(page);
    }

    private void setEmojiPages() {
        if (emojiPages == null) {
            emojiPages = new ArrayList<>();
        }
        int num = rows * cols;
        // The mixed default page goes first, and the ordinary pages that follow restart from
        // emojis[0], so the emojis on that page appear again after it.
        if (hasDefault()) {
            emojiPages.add(getDefaultPage());
        }
        int len = emojis.size();
        ArrayList<Integer> page = new ArrayList<>();
        for (int i = 0; i < len; i++) {
            // With a 4x7 panel (28 per page), 30 emojis give pages of 28 and 2. The final add
            // always runs, so an empty list still gives one empty page.
            if (i % num == 0 && i != 0) {
                emojiPages.add(page);
                page = new ArrayList<>();
            }
            page.add(emojis.get(i));
        }
        emojiPages.add(page);
    }

    private void setSsEmojiPages() {
        if (ssEmojiPages == null) {
            ssEmojiPages = new ArrayList<>();
        }
        ArrayList<Integer> page = new ArrayList<>();
        for (int i=0;i<emojis.size();i++) {
            // Pages here hold one row each, cols items; for example, 15 emojis with 7 columns give
            // pages of 7, 7 and 1.
            if (i % cols == 0 && i != 0) {
                ssEmojiPages.add(page);
                page = new ArrayList<>();
            }
            page.add(emojis.get(i));
        }
        ssEmojiPages.add(page);
    }

    private ArrayList<Integer> emojis;
    private ArrayList<ArrayList<Integer>> emojiPages;
    private ArrayList<ArrayList<Integer>> ssEmojiPages;
    private ArrayList<ArrayList<Integer>> elEmojiPages;
    private int width;
    private int height;
    private ArrayList<Integer> defaultEmojis;

    public ArrayList<Integer> getEmojis() {
        return emojis;
    }

    public ArrayList<ArrayList<Integer>> getElEmojiPages() {
        return elEmojiPages;
    }

    public ArrayList<ArrayList<Integer>> getEmojiPages() {
        return emojiPages;
    }

    public ArrayList<ArrayList<Integer>> getSsEmojiPages() {
        return ssEmojiPages;
    }

    public int getID() {
        return id;
    }

    public int getPageSize() {
        return emojiPages.size();
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIcon() {
        return icon;
    }

    public boolean hasDefault() {
        return defaultEmojis != null;
    }

    public void setPanelNums(int rows, int cols) {
        this.rows = rows;
        this.cols = cols;
        // The pages must be cleared first, because setEmojiPages and setSsEmojiPages append to the
        // existing lists.
        emojiPages.clear();
        ssEmojiPages.clear();
        setEmojiPages();
        setSsEmojiPages();
    }

    public void setDefaultEmojis(ArrayList<Integer> defaultEmojis) {
        if (defaultEmojis == null) {
            return;
        }
        // The first time defaults arrive, a full rebuild inserts the mixed page in front. Later
        // calls only replace page 0, because the mixed page already exists there.
        if (this.defaultEmojis == null) {
            this.defaultEmojis = defaultEmojis;
            emojiPages.clear();
            ssEmojiPages.clear();
            setEmojiPages();
            setSsEmojiPages();
        } else {
            this.defaultEmojis = defaultEmojis;
            emojiPages.set(0, getDefaultPage());
            EmojiConfig.getCurGroup().equals(this);
        }
    }
}
