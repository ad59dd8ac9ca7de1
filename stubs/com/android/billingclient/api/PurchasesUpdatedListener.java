// Stand-in for the Play Billing Library interface com.android.billingclient.api.PurchasesUpdatedListener,
// used because the real SDK is not available here. Same callback; the stand-in client calls it synchronously.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
