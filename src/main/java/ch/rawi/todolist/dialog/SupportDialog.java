package ch.rawi.todolist.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import ch.rawi.todolist.R;
import ch.rawi.todolist.billing.BillingHandler;

/**
 * Offers the support products in the order of R.array.support_products and starts the purchase of
 * the one picked.
 */
public class SupportDialog extends DialogFragment {

    private static final String[] PRODUCTS = {"iap_support_coffee", "iap_support_snack", "iap_support_pizza"};

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.menu_support_developer)
                .setItems(R.array.support_products, (dialog, which) -> BillingHandler.getInstance().launchPurchaseFlow(PRODUCTS[which]))
                .create();
    }
}
