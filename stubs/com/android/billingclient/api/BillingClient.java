// Stand-in for the Play Billing Library class com.android.billingclient.api.BillingClient, used because
// the real SDK is not available here. It talks to no store: every callback runs synchronously on the
// calling thread. The user owns nothing unless a test calls setTestPurchase and then a billing flow
// for that sku is launched. Owned purchases are static, so they outlive a client like a store account.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    private static Purchase testPurchase;
    private static final List<Purchase> ownedPurchases = new ArrayList<>();

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Test only: the next launchBillingFlow for this purchase's sku completes with it; null clears. */
    public static void setTestPurchase(Purchase purchase) {
        testPurchase = purchase;
    }

    /** Test only: clears the pending test purchase and all owned purchases. */
    public static void resetTestState() {
        testPurchase = null;
        ownedPurchases.clear();
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK),
                new ArrayList<>(ownedPurchases));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus()) {
            details.add(new SkuDetails(sku));
        }
        responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        SkuDetails details = params.skuDetails();
        Purchase purchase = testPurchase;
        if (purchase == null || details == null || !purchase.getSku().equals(details.getSku())) {
            BillingResult cancelled = new BillingResult(BillingResponseCode.USER_CANCELED);
            notifyListener(cancelled, null);
            return cancelled;
        }
        testPurchase = null;
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PENDING) {
            ownedPurchases.add(purchase);
        }
        BillingResult ok = new BillingResult(BillingResponseCode.OK);
        notifyListener(ok, Collections.singletonList(purchase));
        return ok;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    AcknowledgePurchaseResponseListener responseListener) {
        Purchase owned = findOwned(params.token());
        if (owned != null) {
            owned.markAcknowledged();
        }
        responseListener.onAcknowledgePurchaseResponse(new BillingResult(
                owned != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        Purchase owned = findOwned(params.token());
        if (owned != null) {
            ownedPurchases.remove(owned);
        }
        responseListener.onConsumeResponse(new BillingResult(
                owned != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED), params.token());
    }

    private static Purchase findOwned(String token) {
        for (Purchase purchase : ownedPurchases) {
            if (purchase.getPurchaseToken().equals(token)) {
                return purchase;
            }
        }
        return null;
    }

    private void notifyListener(BillingResult result, List<Purchase> purchases) {
        if (listener != null) {
            listener.onPurchasesUpdated(result, purchases);
        }
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
