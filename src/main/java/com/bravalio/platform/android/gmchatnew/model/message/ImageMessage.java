/*
 * Models an image chat payload with pixel width and height, a remote URL, a local path and an
 * emotion flag. It is read from and written to JSON. The JSON constructor fills every field
 * through the setters, defaulting to empty strings, zero sizes and false. toJson writes width,
 * height, img_url and local_url but not the flag, so an object rebuilt from toJson output always
 * has isEmotion false.
 */
package com.bravalio.platform.android.gmchatnew.model.message;

import com.bravalio.platform.android.log.SDKLog;

import org.json.JSONObject;

public class ImageMessage {
    private int width;
    private int height;
    private String imgUrl;
    private String localUrl;
    private boolean isEmotion;

    public ImageMessage(){}

    public ImageMessage(JSONObject jsonObject){
        super();
        // A null object leaves both strings null and the numbers zero, unlike a present object,
        // whose missing strings become "".
        if (jsonObject == null) {
            return;
        }
        String img_url=jsonObject.optString("img_url","");
        String local_url=jsonObject.optString("local_url","");
        // True only when is_emotion is exactly 1; 0, 2 or a missing key all give false.
        boolean is_emotion=jsonObject.optInt("is_emotion",0)==1;
        int width=jsonObject.optInt("width",0);
        int height=jsonObject.optInt("height",0);
        setImgUrl(img_url);
        setLocalUrl(local_url);
        setEmotion(is_emotion);
        setWidth(width);
        setHeight(height);
    }

    public int getHeight() {
        return height;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public int getWidth() {
        return width;
    }

    public boolean isEmotion() {
        return isEmotion;
    }

    public void setEmotion(boolean emotion) {
        isEmotion = emotion;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public JSONObject toJson(){
        JSONObject message=new JSONObject();
        try {
            message.put("width", getWidth());
            message.put("height", getHeight());
            // JSONObject.put removes the key when the value is null, so a default-constructed
            // image serializes with only width and height.
            message.put("img_url",getImgUrl());
            message.put("local_url",getLocalUrl());
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
        return message;
    }
}
