/*
 * Manages in-app purchases through the Play Billing client as a single shared handler bound to one
 * activity. initialize stores the activity and preferences, builds the client with this object as
 * its purchase listener, and connects. On success it loads existing purchases and the details of
 * four products. Each owned purchase goes through onPurchasesUpdated: the ad-removal product is
 * acknowledged and then recorded in shared preferences, while support products are consumed and
 * answered with a thank-you dialog. Calls that need the service go through runWhenConnected, which
 * reconnects first when the connection flag has been cleared.
 */
package ch.rawi.todolist.billing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import ch.rawi.todolist.R;
import ch.rawi.todolist.overview.ThemeManager;
import ch.rawi.todolist.view.activity.MainActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.List;

public class BillingHandler implements PurchasesUpdatedListener {

    /**
     * Set by initialize; it supplies the context for toasts, preferences and the thank-you dialog,
     * and it is the activity the purchase flow is launched from.
     */
    private Activity activity;
    /**
     * True only between a successful setup callback and a disconnect callback; runWhenConnected
     * reads it to decide whether to reconnect first.
     */
    private boolean connected;
    private BillingClient billingClient;
    /**
     * Empty until the asynchronous details query answers, so launchPurchaseFlow finds nothing and
     * does nothing before then.
     */
    private List<SkuDetails> skuDetails = new ArrayList<>();
    private SharedPreferences prefs;
    private static BillingHandler instance;

    private BillingHandler() {
    }

    /**
     * Ad removal is a one-time product, so it is acknowledged rather than consumed. A purchase
     * that is already acknowledged, such as one found again at startup, is granted at once without
     * another call.
     */
    private void acknowledgeRemoveAds(Purchase purchase) {
        if (purchase.isAcknowledged()) {
            grantRemoveAds();
            return;
        }
        AcknowledgePurchaseParams.Builder acknowledgeParams =
                AcknowledgePurchaseParams.newBuilder();
        acknowledgeParams.setPurchaseToken(purchase.getPurchaseToken());
        AcknowledgePurchaseParams acknowledgePurchaseParams = acknowledgeParams.build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, this::onRemoveAdsAcknowledged);
    }

    /**
     * Consuming a support purchase lets the same product be bought again; the thank-you dialog
     * appears only in the consume callback.
     */
    private void consumeSupport(Purchase purchase) {
        ConsumeParams.Builder consumeParams =
                ConsumeParams.newBuilder();
        consumeParams.setPurchaseToken(purchase.getPurchaseToken());
        ConsumeParams consumeParams2 = consumeParams.build();
        billingClient.consumeAsync(consumeParams2, this::onSupportConsumed);
    }

    /**
     * When the flag is false, the task is handed to the setup callback of a fresh connection and
     * runs only if that setup returns 0; otherwise it is dropped.
     */
    private void runWhenConnected(Runnable execute) {
        if (connected) {
            execute.run();
        } else {
            startConnection(execute);
        }
    }

    /**
     * Returns the singleton instance of the {@link BillingHandler}
     *
     * @return The singleton instance
     */
    public static BillingHandler getInstance() {
        // Created lazily on the first call; the new object cannot be used until initialize is
        // called on it.
        if (instance == null) {
            instance = new BillingHandler();
        }
        return instance;
    }

    private void onRemoveAdsAcknowledged(BillingResult billingResult) {
        // 0 is the library's OK response code.
        if (billingResult.getResponseCode() == 0) {
            grantRemoveAds();
        } else {
            Log.w("BillingHandler", "Acknowledging purchase failed. ResultCode: " + billingResult.getResponseCode());
        }
    }

    private void grantRemoveAds() {
        // The preference flag makes the grant happen once. Later calls, for example from the
        // purchase query at each startup, show no toast and change nothing.
        if (!prefs.getBoolean("removed_ads", false)) {
            Context appContext = activity.getApplicationContext();
            Toast.makeText(appContext, appContext.getString(R.string.message_ads_removed), Toast.LENGTH_LONG).show();
            prefs.edit().putBoolean("removed_ads", true).apply();
            // Only MainActivity has an ad view to hide; invalidating the options menu lets the
            // menu be rebuilt after the flag is set.
            if (activity != null && activity instanceof MainActivity) {
                ViewGroup adView = ((MainActivity) activity).getAdView();
                if (adView != null) {
                    adView.setVisibility(View.GONE);
                }
                activity.invalidateOptionsMenu();
            }
        }
    }

    private void onSupportConsumed(BillingResult billingResult, String purchaseToken) {
        int response = billingResult.getResponseCode();
        // Nothing is shown when consuming fails.
        if (response == 0) {
            showThanksDialog(activity);
        }
    }

    /**
     * Runs from the initial connection, so connected is already true and both queries start at
     * once.
     */
    private void onSetupSuccess() {
        Log.d("BillingHandler", "Setup successful. Querying inventory.");
        queryPurchasesWhenConnected();
        querySkuDetailsWhenConnected();
    }

    /**
     * Replaces the stored list with whatever the library returns, without looking at the result
     * code.
     */
    private void onSkuDetailsLoaded(BillingResult billingResult, List skuDetailsList) {
        skuDetails = skuDetailsList;
    }

    /**
     * Synchronously queries owned one-time products. A good result is fed through the same handler
     * as new purchases, so earlier purchases are acknowledged or consumed again at startup.
     */
    private void queryPurchases() {
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases("inapp");
        int resultCode = purchasesResult.getResponseCode();
        if (billingClient == null || resultCode != 0) {
            Log.w("BillingHandler", "Billing client was null or result code (" + resultCode
                    + ") was bad - quitting");
            return;
        }

        Log.d("BillingHandler", "Query inventory was successful.");
        onPurchasesUpdated(purchasesResult.getBillingResult(), purchasesResult.getPurchasesList());
    }

    private void querySkuDetails(List skuList) {
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList);
        params.setType("inapp");
        billingClient.querySkuDetailsAsync(params.build(), this::onSkuDetailsLoaded);
    }

    private void queryPurchasesWhenConnected() {
        runWhenConnected(this::queryPurchases);
    }

    /**
     * The four product ids asked for here are the same ones onPurchasesUpdated recognises.
     */
    private void querySkuDetailsWhenConnected() {
        List skuList = new ArrayList();
        skuList.add("iap_remove_ads");
        skuList.add("iap_support_coffee");
        skuList.add("iap_support_snack");
        skuList.add("iap_support_pizza");
        runWhenConnected(() -> querySkuDetails(skuList));
    }

    /**
     * The dialog background follows the theme's primary colour for the given context.
     */
    private void showThanksDialog(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.dialog_thanks_for_support);

        LinearLayout layout = dialog.findViewById(R.id.dialog_support_thank_holder);
        layout.setBackgroundColor(ThemeManager.getInstance().getPrimaryColor(context));

        dialog.show();
    }

    /**
     * The callback may arrive after this call returns; on a non-zero code the task is not run and
     * connected keeps its previous value.
     */
    private void startConnection(Runnable executeOnSuccess) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                Log.d("BillingHandler", "Setup finished. Response code: " + responseCode);
                if (responseCode == 0) {
                    connected = true;
                    executeOnSuccess.run();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Clearing the flag makes the next runWhenConnected start a new connection.
                connected = false;
            }
        });
    }

    /**
     * Only drops the static reference; the next getInstance builds a new handler that needs
     * initialize again.
     */
    public void clearInstance() {
        instance = null;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        if (responseCode == 0) {
            if (purchases == null) {
                return;
            }

            for (Purchase purchase : purchases) {
                Log.d("BillingHandler", "Got a purchase: " + purchase);
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                    continue;
                }
                String sku = purchase.getSku();
                if (sku.equals("iap_remove_ads")) {
                    acknowledgeRemoveAds(purchase);
                } else if (sku.equals("iap_support_coffee") || sku.equals("iap_support_snack") || sku.equals("iap_support_pizza")) {
                    consumeSupport(purchase);
                }
            }
        } else {
            Log.w("BillingHandler", "Purchase canceled or failed. ResultCode: " + responseCode);
        }
    }

    /**
     * Looks up the stored details by product id; if several match, the last one wins. An unknown
     * id, or details not yet loaded, means no flow is launched.
     */
    public void launchPurchaseFlow(String sku) {
        SkuDetails selectedSku = null;
        for (SkuDetails skuIterate : skuDetails) {
            if (skuIterate.getSku().equals(sku)) {
                selectedSku = skuIterate;
            }
        }
        if (selectedSku != null) {
            BillingFlowParams.Builder flowParams =
                    BillingFlowParams.newBuilder();
            flowParams.setSkuDetails(selectedSku);
            BillingFlowParams flowParams2 = flowParams.build();
            billingClient.launchBillingFlow(activity, flowParams2);
        }
    }

    /**
     * Must run before any other instance method, since it sets the activity, preferences and
     * client they use. Pending purchases are enabled on the builder, and this object receives
     * purchase updates as the listener.
     */
    public void initialize(Activity activity) {
        this.activity = activity;
        prefs = activity.getSharedPreferences("ch.rawi.todolist", Context.MODE_PRIVATE);
        // Establish connection to billing client
        Log.d("BillingHandler", "Creating Billing client.");
        BillingClient.Builder builder = BillingClient.newBuilder(this.activity);
        builder.enablePendingPurchases();
        builder.setListener(this);
        this.billingClient = builder.build();

        Log.d("BillingHandler", "Starting setup.");
        startConnection(this::onSetupSuccess);
    }
}
