// Stand-in for the Play Billing Library interface com.android.billingclient.api.BillingClientStateListener,
// used because the real SDK is not available here. Same callbacks; the stand-in client calls them synchronously.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
