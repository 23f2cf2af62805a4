// Stand-in for com.android.billingclient.api.BillingClient of the Google Play Billing Library (not served here).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A billing client for a store that sells nothing to this user: the connection succeeds, no
 * product is offered, the user owns no purchase, and a purchase flow ends with the user backing
 * out (USER_CANCELED, no purchases). Every answer reaches its listener on the main thread, later
 * (posted), as the real library's do. A call made before the connection is set up answers
 * SERVICE_DISCONNECTED.
 *
 * <p>Only a test may change what the store holds, through the static methods marked "Test only"
 * ({@link #setTestProducts}, {@link #setTestPurchases}, {@link #setTestFlowResult},
 * {@link #getTestAcknowledgedTokens}, {@link #resetTestState}). The app never calls them.
 */
public class BillingClient {

    // What the store holds; shared by every client, as the Play store is.
    private static final List<ProductDetails> storeProducts = new ArrayList<>();
    private static final List<Purchase> storePurchases = new ArrayList<>();
    private static final List<String> acknowledgedTokens = new ArrayList<>();
    private static int nextFlowCode = BillingResponseCode.USER_CANCELED;
    private static Purchase nextFlowPurchase;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * Nothing here ever calls onBillingServiceDisconnected, and once the posted setup runs, the
     * client stays ready for good. The real client can lose its service connection and reports
     * that through that callback.
     */
    public void startConnection(BillingClientStateListener listener) {
        mainHandler.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params,
                                         ProductDetailsResponseListener listener) {
        if (!ready) {
            mainHandler.post(() -> listener.onProductDetailsResponse(disconnected(), new ArrayList<>()));
            return;
        }
        List<ProductDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (ProductDetails details : storeProducts) {
                for (QueryProductDetailsParams.Product product : params.getProductList()) {
                    if (product.getProductId().equals(details.getProductId())
                            && product.getProductType().equals(details.getProductType())) {
                        found.add(details);
                        break;
                    }
                }
            }
        }
        mainHandler.post(() -> listener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), found));
    }

    /** The user's purchases of the given type (the store's purchases are subscriptions). */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        if (!ready) {
            mainHandler.post(() -> listener.onQueryPurchasesResponse(disconnected(), new ArrayList<>()));
            return;
        }
        List<Purchase> found = new ArrayList<>();
        if (ProductType.SUBS.equals(params.getProductType())) {
            synchronized (BillingClient.class) {
                found.addAll(storePurchases);
            }
        }
        mainHandler.post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), found));
    }

    /** Records the token as acknowledged; the user's purchase with that token reads acknowledged from then on. */
    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    AcknowledgePurchaseResponseListener listener) {
        if (!ready) {
            mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(disconnected()));
            return;
        }
        String token = params.getPurchaseToken();
        synchronized (BillingClient.class) {
            acknowledgedTokens.add(token);
            for (int i = 0; i < storePurchases.size(); i++) {
                if (token.equals(storePurchases.get(i).getPurchaseToken())) {
                    storePurchases.set(i, storePurchases.get(i).acknowledged());
                }
            }
        }
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK, "")));
    }

    /**
     * Starts the purchase flow and answers OK (the flow is shown). Its end reaches the
     * PurchasesUpdatedListener: by default the user backs out (USER_CANCELED, null purchases);
     * after {@link #setTestFlowResult} the next flow ends as the test set it.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            BillingResult result = disconnected();
            mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(result, null));
            return result;
        }
        // The activity and params are never read. Whatever product, offer or replaced subscription
        // is asked for, the outcome is the one setTestFlowResult set, while Play shows its
        // purchase screen for the requested product.
        int code;
        Purchase purchase;
        synchronized (BillingClient.class) {
            code = nextFlowCode;
            purchase = nextFlowPurchase;
            nextFlowCode = BillingResponseCode.USER_CANCELED;
            nextFlowPurchase = null;
            if (code == BillingResponseCode.OK && purchase != null) {
                removeStorePurchase(purchase.getPurchaseToken());
                storePurchases.add(purchase);
            }
        }
        List<Purchase> purchases = purchase == null ? null : new ArrayList<>(Collections.singletonList(purchase));
        mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(result(code, ""), purchases));
        return result(BillingResponseCode.OK, "");
    }

    // ---- Test only: nothing in the app or its start calls these. ----

    /** Test only: the products the store offers from now on (default none). */
    public static synchronized void setTestProducts(List<ProductDetails> products) {
        storeProducts.clear();
        storeProducts.addAll(products);
    }

    /** Test only: the subscriptions the user owns from now on (default none). */
    public static synchronized void setTestPurchases(List<Purchase> purchases) {
        storePurchases.clear();
        storePurchases.addAll(purchases);
    }

    /**
     * Test only: how the next purchase flow ends (default USER_CANCELED with no purchase). With
     * OK and a purchase, the listener gets that purchase and the user owns it from then on.
     */
    public static synchronized void setTestFlowResult(int responseCode, Purchase purchase) {
        nextFlowCode = responseCode;
        nextFlowPurchase = purchase;
    }

    /** Test only: the purchase tokens acknowledged so far, in order. */
    public static synchronized List<String> getTestAcknowledgedTokens() {
        return new ArrayList<>(acknowledgedTokens);
    }

    /** Test only: back to the unpaid store (no products, no purchases, flows cancelled). */
    public static synchronized void resetTestState() {
        storeProducts.clear();
        storePurchases.clear();
        acknowledgedTokens.clear();
        nextFlowCode = BillingResponseCode.USER_CANCELED;
        nextFlowPurchase = null;
    }

    private static void removeStorePurchase(String token) {
        for (int i = storePurchases.size() - 1; i >= 0; i--) {
            if (storePurchases.get(i).getPurchaseToken().equals(token)) {
                storePurchases.remove(i);
            }
        }
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Service connection is disconnected.");
    }

    private static BillingResult result(int code, String debugMessage) {
        return new BillingResult(code, debugMessage);
    }

    public static final class Builder {

        private PurchasesUpdatedListener listener;
        private boolean pendingPurchasesEnabled;

        /**
         * The context is only checked for null and then dropped, whereas the real builder keeps it
         * to bind to the Play service.
         */
        private Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            pendingPurchasesEnabled = true;
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (!pendingPurchasesEnabled) {
                throw new IllegalArgumentException("Support for pending purchases must be enabled. Enable this by calling 'enablePendingPurchases()' on BillingClientBuilder.");
            }
            return new BillingClient(listener);
        }
    }

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ERROR = 6;
    }

    public @interface ProductType {
        String SUBS = "subs";
    }
}
