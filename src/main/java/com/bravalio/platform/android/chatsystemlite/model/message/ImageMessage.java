/*
 * Describes an image or sticker in a chat message. An instance can be built from a JSON object,
 * copied field by field, or filled through setters. isLocal tells a local path from an http(s)
 * address.
 */
package com.bravalio.platform.android.chatsystemlite.model.message;

import android.text.TextUtils;

import org.json.JSONObject;

public class ImageMessage {

    private String imgUrl;
    private int width;
    private int height;
    private boolean isSticker;
    private int stickerId;

    /**
     * Starts imgUrl as an empty string, so a freshly built instance holds no null URL.
     */
    public ImageMessage(){
        imgUrl = "";
    }

    /**
     * Returns null for null input; otherwise returns a new instance with all five fields copied,
     * including stickerId.
     */
    public static ImageMessage clone(ImageMessage imageMessage) {
        if (imageMessage == null) {
            return null;
        }

        ImageMessage res = new ImageMessage();
        res.setImgUrl(imageMessage.imgUrl);
        res.setWidth(imageMessage.getWidth());
        res.setHeight(imageMessage.getHeight());
        res.setSticker(imageMessage.isSticker());
        res.setStickerId(imageMessage.getStickerId());
        return res;
    }

    /**
     * Missing keys fall back to an empty URL, zero sizes and not-a-sticker. Only an is_sticker
     * value of exactly 1 gives true. stickerId is not read here, so it stays 0.
     */
    public static ImageMessage parseFromJson(JSONObject msg) {
        if (msg == null) {
            return null;
        }

        String imgUrl = msg.optString("img_url", "");
        int width = msg.optInt("width", 0);
        int height = msg.optInt("height", 0);
        int isSticker = msg.optInt("is_sticker", 0);

        ImageMessage res = new ImageMessage();
        res.setImgUrl(imgUrl);
        res.setWidth(width);
        res.setHeight(height);
        res.setSticker(isSticker == 1);

        return res;
    }

    public int getHeight() {
        return height;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getStickerId() {
        return stickerId;
    }

    public int getWidth() {
        return width;
    }

    public boolean isLocal() {
        return !TextUtils.isEmpty(imgUrl) && !imgUrl.matches("^https?://(.*)");
    }

    public boolean isSticker() {
        return isSticker;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setSticker(boolean sticker) {
        isSticker = sticker;
    }

    public void setStickerId(int stickerId) {
        this.stickerId = stickerId;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
