// Stand-in for the Play Billing Library interface
// com.android.billingclient.api.AcknowledgePurchaseResponseListener, used because the real SDK is not
// available here. Same callback; the stand-in client calls it synchronously.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
