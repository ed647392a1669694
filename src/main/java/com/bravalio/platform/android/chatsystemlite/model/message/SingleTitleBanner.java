/*
 * Holds a banner's background image, icon and title, read from JSON. The image and icon are stored
 * as names and turned into full addresses only when read.
 */
package com.bravalio.platform.android.chatsystemlite.model.message;

import com.bravalio.platform.android.chatsystemlite.model.ChatResources;

import org.json.JSONObject;

public class SingleTitleBanner {

    private String bgImg;
    private String icon;
    private String title;

    /**
     * msg is dereferenced without a null check, so it must be non-null. Missing keys become empty
     * strings, in which case the URL getters return only the resource base.
     */
    public static SingleTitleBanner parseFromJSON(JSONObject msg) {
        SingleTitleBanner banner = new SingleTitleBanner();

        String bgImg = msg.optString("banner_bg", "");
        String icon = msg.optString("banner_icon", "");
        String title = msg.optString("banner_title", "");

        banner.setBgImg(bgImg);
        banner.setIcon(icon);
        banner.setTitle(title);

        return banner;
    }

    /**
     * Prefixes the stored name with ChatResources.getResURL(), reading that base again on every
     * call.
     */
    public String getBgImgUrl() {
        return ChatResources.getResURL() + bgImg;
    }

    public String getIconUrl() {
        return ChatResources.getResURL() + icon;
    }

    public String getTitle() {
        return title;
    }

    public void setBgImg(String bgImg) {
        this.bgImg = bgImg;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
