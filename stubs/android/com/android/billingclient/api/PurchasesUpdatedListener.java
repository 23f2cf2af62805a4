// Stand-in for com.android.billingclient.api.PurchasesUpdatedListener of the Google Play Billing Library (not served here).
package com.android.billingclient.api;

import java.util.List;

/** Told the outcome of a purchase flow; purchases is null unless the flow ended with a purchase. */
public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
