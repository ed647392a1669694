/*
 * Sends SDK error details to the server, and reports SDK errors to the user with a toast and to
 * the local SDK log.
 */
package com.bravalio.platform.android.log;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.config.CommonResult;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.utils.XinydToastUtil;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.HashMap;

public class SdkReport {
    public static CommonResult receiveSdkErrorInfo(HashMap<String, String> params) {
        CommonResult result = XinydNetwork.makeApiRequestLoadBalance(params,"receive_sdk_error_info_new");
        XinydUtils.logD(result.toString());
        return result;
    }

    /**
     * sdk错误上报
     * */
    public static void reportSdkError(ReportConfig reportConfig) {
        if (reportConfig.showToast) {
            // No toast for game IDs 138 and 170. Otherwise the text is errorInfo when
            // showErrorInfo is set, else the text XinydUtils.getMessage gives for unknown_error,
            // plus the code in brackets: errorInfo timeout with code 12 shows timeout[12].
            if (Constant.gameID != 138 && Constant.gameID != 170) {
                String message = (reportConfig.showErrorInfo ? reportConfig.errorInfo : XinydUtils.getMessage("unknown_error")) + "[" + reportConfig.errorCode.getCode() + "]";
                XinydToastUtil.showMessage(Constant.activity, message);
            }
        }

        if (reportConfig.writeToFile) {
            SDKLog.writeTOFileLog(reportConfig.errorInfo, SDKLog.LogLevel.LOG_OTHER);
        }
    }
}
