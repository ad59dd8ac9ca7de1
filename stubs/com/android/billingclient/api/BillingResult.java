// Stand-in for the Play Billing Library class com.android.billingclient.api.BillingResult, used
// because the real SDK is not available here. A small value class holding only a response code.
package com.android.billingclient.api;

public final class BillingResult {

    private final int responseCode;

    public BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
