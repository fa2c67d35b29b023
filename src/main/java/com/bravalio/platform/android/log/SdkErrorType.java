package com.bravalio.platform.android.log;

/**
 * The part of the SDK an error report comes from; its name is the report's type.
 */
public enum SdkErrorType {
    purchase
}
