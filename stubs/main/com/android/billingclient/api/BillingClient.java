// Stand-in for Google Play Billing (com.android.billingclient, Billing Library 1.x), which no
// registry serves: only the members the app calls. It connects at once and answers unpaid: it
// never reports a purchase.
package com.android.billingclient.api;

import android.content.Context;

public class BillingClient {

    /** BillingResponse.OK */
    static final int OK = 0;

    private BillingClient() {
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        listener.onBillingSetupFinished(OK);
    }

    public void endConnection() {
    }

    public static final class Builder {

        private Builder() {
        }

        /** Nothing can be bought here, so the listener is never called. */
        public Builder setListener(PurchasesUpdatedListener listener) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient();
        }
    }
}
