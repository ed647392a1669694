/*
 * Describes an avatar frame: its id, image name and scale, parsed from JSON, with the image
 * resolved against the resource base.
 */
package com.bravalio.platform.android.chatsystemlite.model.resource;

import com.bravalio.platform.android.chatsystemlite.model.ChatResources;

import org.json.JSONObject;

public class ChatAvatarBox {
    private int boxId;
    private String boxImg;
    private Double scale;
    public ChatAvatarBox(int boxId, String boxImg, Double scale){
        this.boxId = boxId;
        this.boxImg = boxImg;
        this.scale = scale;
    }

    /**
     * Returns null for null input, or when box_id is missing or equal to -1, since -1 marks an
     * absent id. A missing scale becomes 1.0 and a missing image becomes an empty string.
     */
    public static ChatAvatarBox parseFromJSON(JSONObject msg) {
        if (msg == null) {
            return null;
        }

        int boxId = msg.optInt("box_id", -1);
        if (boxId == -1) {
            return null;
        }
        String boxImg = msg.optString("box_img", "");
        Double scale = msg.optDouble("scale",1);
        ChatAvatarBox box = new ChatAvatarBox(boxId, boxImg, scale);
        return box;
    }

    public int getBoxId() {
        return boxId;
    }

    public String getBoxImg() {
        return boxImg;
    }

    public String getBoxImgUrl() {
        return ChatResources.getResURL() + boxImg;
    }

    public Double getScale() {
        return scale;
    }
}
