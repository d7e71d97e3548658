package elementx.test.musicplayer.billing

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener

/** Told of purchases made; the player offers nothing to buy, so there is nothing to do. */
class PurchaseUpdateListener : PurchasesUpdatedListener {
    override fun onPurchasesUpdated(responseCode: Int, purchases: MutableList<Purchase>?) {
    }
}
