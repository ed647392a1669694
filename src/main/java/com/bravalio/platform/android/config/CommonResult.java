/*
 * Holds the outcome of one network call: a success flag, error code and message, an optional data
 * object, the call's mid and the raw response text. parseCommonResult builds one from a JSON
 * reply, and setErrorCode keeps the success flag in step with the code, so code 0 means success.
 */
package com.bravalio.platform.android.config;

import com.bravalio.platform.android.log.SDKLog;
import com.bravalio.platform.android.utils.XinydUtils;

import org.json.JSONObject;

public class CommonResult {
	private boolean success;
	private int errorCode;
	private String errorMsg;
	private JSONObject data;
	private String mid;
	private String originalString;

	public CommonResult() {

	}

	/**
	 * This constructor stores success and errorCode independently, so callers must pass a
	 * consistent pair themselves.
	 */
	public CommonResult(boolean success, int errorCode, String errorMsg, JSONObject data) {
		super();
		this.success = success;
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
		this.data = data;
	}

	public JSONObject getData() {
		return data;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public String getMid() {
		return mid;
	}

	public String getOriginalString() {
		return originalString;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setData(JSONObject data) {
		this.data = data;
	}

	/**
	 * Any nonzero code, including the -1 used for parse failures, clears success; 0 sets it.
	 */
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
		if (errorCode != 0) {
			// not success
			setSuccess(false);
		} else {
			setSuccess(true);
		}
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public void setOriginalString(String originalString) {
		this.originalString = originalString;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	/**
	 * Reads error_code, error_msg and data from the reply. A missing error_code becomes -1 and so
	 * not successful, a missing error_msg becomes the localized "unknown_error" text, and data is
	 * null when absent or not an object; for example {"error_code":0} yields success with null
	 * data.
	 */
	public static CommonResult parseCommonResult(String mid, String result) {
		CommonResult commonResult = new CommonResult();
		try {
			JSONObject jsonObject = new JSONObject(result);
			int errorCode = jsonObject.optInt("error_code", -1);
			String errorMsg = jsonObject.optString("error_msg",
					XinydUtils.getMessage("unknown_error"));

			JSONObject data = jsonObject.optJSONObject("data");

			commonResult.setMid(mid);
			commonResult.setErrorCode(errorCode);
			commonResult.setErrorMsg(errorMsg);
			commonResult.setData(data);
			commonResult.setOriginalString(result);
		} catch (Exception e) {
			// Reached when result cannot be parsed; mid and originalString stay null because they
			// are set only after a successful parse.
			commonResult.setErrorCode(-1);
			commonResult.setErrorMsg(e.getMessage());
			SDKLog.writeTOFileLog(e, "SDK_EXCEPTION_LOG");
		}
		return commonResult;
	}

	@Override
	public String toString() {
		// Includes the raw reply text, so it can be long when logged.
		return "network mid: " + mid + ", result: " + originalString
				+ ", errorMsg: " + errorMsg;
	};

}
