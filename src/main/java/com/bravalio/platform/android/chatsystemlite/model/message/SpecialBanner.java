package com.bravalio.platform.android.chatsystemlite.model.message;

/**
 * Banner of a chat type 2 message (special_banner).
 */
public class SpecialBanner {
    // banner 图标
    private String bannerIcon;
    // banner 标题
    private String bannerTitle;
    // banner 内容
    private String bannerContent;

    public SpecialBanner(String bannerIcon, String bannerTitle, String bannerContent) {
        this.bannerIcon = bannerIcon;
        this.bannerTitle = bannerTitle;
        this.bannerContent = bannerContent;
    }
}
