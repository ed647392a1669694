/*
 * Describes a banner with an icon, title, content and background. It is built either from four
 * strings or from a JSON object whose missing keys become empty strings. getBannerIconUrl turns
 * the stored icon into a full address by prefixing the resource base from ChatResources. All other
 * getters return what was stored.
 */
package com.bravalio.platform.android.gmchatnew.model.message;

import android.text.TextUtils;

import com.bravalio.platform.android.gmchatnew.utils.ChatResources;

import org.json.JSONObject;

public class SpecialBanner {

    // banner 图标
    private String bannerIcon;
    // banner 标题
    private String bannerTitle;
    // banner 内容
    private String bannerContent;
    // banner底板
    private String bannerBg;

    public SpecialBanner(String bannerIcon, String bannerTitle,
                         String bannerContent,String bannerBg) {
        this.bannerIcon = bannerIcon;
        this.bannerTitle = bannerTitle;
        this.bannerContent = bannerContent;
        this.bannerBg = bannerBg;
    }

    public SpecialBanner(JSONObject bannerObj) {
        super();
        // A null object leaves all four fields null rather than empty.
        if (bannerObj == null) {
            return;
        }
        bannerIcon = bannerObj.optString("banner_icon", "");
        // The background is stored as given and, unlike the icon, never gets the resource prefix.
        bannerBg = bannerObj.optString("banner_bg", "");

        bannerTitle = bannerObj.optString("banner_title",
                "");
        bannerContent = bannerObj.optString("banner_content",
                "");
    }

    public String getBannerBg() {
        return bannerBg;
    }

    public String getBannerContent() {
        return bannerContent;
    }

    public String getBannerIcon() {
        return bannerIcon;
    }

    /**
     * Returns "" for a null or empty icon, so callers never get the bare base. With base R and
     * icon x the result is Rx.
     */
    public String getBannerIconUrl() {
        if (TextUtils.isEmpty(bannerIcon)) {
            return "";
        }
        return ChatResources.getResURL() + bannerIcon;
    }


    public String getBannerTitle() {
        return bannerTitle;
    }

    public void setBannerBg(String bannerBg) {
        this.bannerBg = bannerBg;
    }

    public void setBannerContent(String bannerContent) {
        this.bannerContent = bannerContent;
    }

    public void setBannerIcon(String bannerIcon) {
        this.bannerIcon = bannerIcon;
    }

    public void setBannerTitle(String bannerTitle) {
        this.bannerTitle = bannerTitle;
    }


}
