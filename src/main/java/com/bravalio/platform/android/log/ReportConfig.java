package com.bravalio.platform.android.log;

/**
 * What SdkReport does with one error: show a toast (with the raw text or a generic message) and
 * write the text to the SDK log file.
 */
public class ReportConfig {
    public boolean showToast;
    public boolean showErrorInfo;
    public boolean writeToFile;
    public String errorInfo;
    public XinydErrorCode errorCode;
    public SdkErrorType errorType;

    private ReportConfig(Builder builder) {
        showToast = builder.showToast;
        showErrorInfo = builder.showErrorInfo;
        writeToFile = builder.writeToFile;
        errorInfo = builder.errorInfo;
        errorCode = builder.errorCode;
        errorType = builder.errorType;
    }

    /**
     * By default no toast is shown and the error is written to the log file.
     */
    public static class Builder {
        private boolean showToast = false;
        private boolean showErrorInfo = false;
        private boolean writeToFile = true;
        private final String errorInfo;
        private final XinydErrorCode errorCode;
        private final SdkErrorType errorType;

        public Builder(String errorInfo, XinydErrorCode errorCode, SdkErrorType errorType) {
            this.errorInfo = errorInfo;
            this.errorCode = errorCode;
            this.errorType = errorType;
        }

        public Builder showToast(boolean showToast) {
            this.showToast = showToast;
            return this;
        }

        public Builder showErrorInfo(boolean showErrorInfo) {
            this.showErrorInfo = showErrorInfo;
            return this;
        }

        public ReportConfig build() {
            return new ReportConfig(this);
        }
    }
}
