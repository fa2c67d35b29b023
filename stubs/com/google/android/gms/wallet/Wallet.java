/*
 * Stand-in for Google Pay (play-services-wallet), which no registry here serves: this device has
 * no Google Pay. Only the members the SDK calls.
 */
package com.google.android.gms.wallet;

import android.content.Context;

public final class Wallet {

    public static final class WalletOptions {
        final int environment;

        private WalletOptions(int environment) {
            this.environment = environment;
        }

        public static final class Builder {
            private int environment;

            public Builder setEnvironment(int environment) {
                this.environment = environment;
                return this;
            }

            public WalletOptions build() {
                return new WalletOptions(environment);
            }
        }
    }

    private Wallet() {
    }

    public static PaymentsClient getPaymentsClient(Context context, WalletOptions options) {
        return new PaymentsClient(context, options);
    }
}
