/*
 * Carries one error report from a Builder to SdkReport.reportSdkError, which reads these
 * package-private fields directly. Both display flags are off unless set, and showErrorInfo has an
 * effect only when showToast is on.
 */
package com.bravalio.platform.android.log;

/**
 * What to report of one SDK error, and whether the player is shown it.
 */
public class ReportConfig {

    final String message;
    final int code;
    final SdkErrorType type;
    final boolean showToast;
    final boolean showErrorInfo;

    private ReportConfig(Builder builder) {
        message = builder.message;
        code = builder.code;
        type = builder.type;
        showToast = builder.showToast;
        showErrorInfo = builder.showErrorInfo;
    }

    public static class Builder {
        private final String message;
        private final int code;
        private final SdkErrorType type;
        private boolean showToast = false;
        private boolean showErrorInfo = false;

        public Builder(String message, int code, SdkErrorType type) {
            // A null message becomes an empty string, so the log line, the toast and the JSON that
            // is sent never hold null for it.
            this.message = message != null ? message : "";
            this.code = code;
            this.type = type;
        }

        public Builder showToast(boolean showToast) {
            this.showToast = showToast;
            return this;
        }

        /** Adds the error code to the toast. */
        public Builder showErrorInfo(boolean showErrorInfo) {
            this.showErrorInfo = showErrorInfo;
            return this;
        }

        public ReportConfig build() {
            return new ReportConfig(this);
        }
    }
}
