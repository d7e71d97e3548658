// Stand-in for Google Play Billing's connection listener (com.android.billingclient, Billing
// Library 1.x), which no registry serves.
package com.android.billingclient.api;

public interface BillingClientStateListener {

    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
