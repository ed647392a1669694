/*
 * Holds the reply sent after a user fills in a form, made of a form id and a login-failure type.
 * Only the id crosses JSON, under the key "form_id", in both the constructor and toJson. The type
 * exists only in memory through the four-argument constructor or its setter.
 */
package com.bravalio.platform.android.gmchatnew.model.message;

import com.bravalio.platform.android.log.SDKLog;

import org.json.JSONObject;

/**
 * 用户填写表单后回执
 */
public class FormAnswerMessage {

    private long formId;
    private String loginFailedType;

    public FormAnswerMessage(long formId, String loginFailedType) {
        this.formId = formId;
        this.loginFailedType = loginFailedType;
    }

    public FormAnswerMessage(JSONObject jsonObject){
        super();
        // A null object leaves formId at 0 and loginFailedType null.
        if (jsonObject == null) {
            return;
        }
        // optLong gives 0 when "form_id" is missing or cannot be read as a number.
        setFormId(jsonObject.optLong("form_id",0));
    }

    public long getFormId() {
        return formId;
    }

    public String getLoginFailedType() {
        return loginFailedType;
    }

    public void setFormId(long formId) {
        this.formId = formId;
    }

    public void setLoginFailedType(String loginFailedType) {
        this.loginFailedType = loginFailedType;
    }

    public JSONObject toJson(){
        JSONObject message=new JSONObject();
        try {
            message.put("form_id", getFormId());
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
        return message;
    }
}
