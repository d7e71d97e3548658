// Stand-in for Google Play Billing's purchase listener (com.android.billingclient, Billing
// Library 1.x), which no registry serves.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
