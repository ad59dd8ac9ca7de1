// Stand-in for the Play Billing Library interface com.android.billingclient.api.ConsumeResponseListener,
// used because the real SDK is not available here. Same callback; the stand-in client calls it synchronously.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
