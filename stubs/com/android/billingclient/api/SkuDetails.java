// Stand-in for the Play Billing Library class com.android.billingclient.api.SkuDetails, used because
// the real SDK is not available here. It holds only the product id (no price or title data).
package com.android.billingclient.api;

public final class SkuDetails {

    private final String sku;

    public SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
