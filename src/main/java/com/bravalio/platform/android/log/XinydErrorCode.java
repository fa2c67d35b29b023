/*
 * Defines the numeric codes used as the code of a purchase ReportConfig. Where two codes share an
 * operation, the lower one marks an error answer from the platform and the next one an exception.
 */
package com.bravalio.platform.android.log;

/**
 * Codes of the errors the SDK reports through {@link SdkReport#reportSdkError(ReportConfig)}.
 */
public class XinydErrorCode {
    public static final int INIT_GOOGLE_ORDER_PLATFORM_ERROR = 10001;
    public static final int INIT_GOOGLE_ORDER_EXCEPTION = 10002;
    public static final int PURCHASE_SERVICE_DISCONNECT = 10003;
    public static final int PURCHASE_COMPLETE_ORDER_PLATFORM_ERROR = 10004;
    public static final int OFFER_SPECIAL_ORDER_PLATFORM = 10005;
    public static final int OFFER_SPECIAL_ORDER_EXCEPTION = 10006;
    public static final int CREATE_REFILL_ORDER_PLATFORM = 10007;
    public static final int CREATE_REFILL_ORDER_EXCEPTION = 10008;
}
