/*
 * Stand-in for Google Pay (play-services-wallet), which no registry here serves: this device has
 * no Google Pay. Only the members the SDK calls.
 */
package com.google.android.gms.wallet;

public final class WalletConstants {
    public static final int ENVIRONMENT_TEST = 3;

    private WalletConstants() {
    }
}
