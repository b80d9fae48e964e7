// Stand-in for Google Play Billing (not served here): only what this app calls, with one
// in-memory store for the whole process. Answers reach listeners later, on the main Looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {
    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ITEM_NOT_OWNED = 8;
    }

    public interface ProductType {
        String INAPP = "inapp";
    }

    // The store, shared by every client like a real account: product id to type, token to purchase.
    private static final Map<String, String> productsOnSale = new HashMap<>();
    private static final Map<String, Purchase> ownedPurchases = new LinkedHashMap<>();
    private static boolean takesPayment;

    /** Test-only: the store sells this product. */
    public static void putOnSale(String productId, String productType) {
        productsOnSale.put(productId, productType);
    }

    /** Test-only: billing flows end paid instead of cancelled. */
    public static void takePayment(boolean take) {
        takesPayment = take;
    }

    /** Test-only: the store sells nothing, owns nothing and is paid for nothing. */
    public static void forgetAll() {
        productsOnSale.clear();
        ownedPurchases.clear();
        takesPayment = false;
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        purchasesUpdatedListener = listener;
    }

    /**
     * The context is ignored in this stub.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing in this stub; in Google Play Billing it enables pending purchases.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static BillingResult result(int responseCode) {
        return BillingResult.newBuilder().setResponseCode(responseCode).build();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener listener) {
        // Here the client is ready at once and setup always finishes OK, with no disconnect ever
        // reported; the library must first bind to the Play service, which can fail or drop.
        ready = true;
        mainHandler.post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public void endConnection() {
        ready = false;
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> purchases = new ArrayList<>();
        for (Purchase purchase : ownedPurchases.values()) {
            if (purchase.productType.equals(params.productType)) {
                purchases.add(purchase);
            }
        }
        mainHandler.post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), purchases));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            if (product.productType.equals(productsOnSale.get(product.productId))) {
                details.add(new ProductDetails(product.productId, product.productType));
            }
        }
        mainHandler.post(() -> listener.onProductDetailsResponse(result(BillingResponseCode.OK), details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (activity == null) {
            return result(BillingResponseCode.DEVELOPER_ERROR);
        }
        ProductDetails details = params.productDetailsParamsList.get(0).productDetails;
        // Without takePayment the flow ends cancelled at once; the library shows the Play purchase
        // screen and the user decides.
        if (!takesPayment) {
            mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
            return result(BillingResponseCode.OK);
        }
        Purchase purchase = new Purchase(UUID.randomUUID().toString(), details.productId,
                details.productType, params.obfuscatedAccountId);
        ownedPurchases.put(purchase.getPurchaseToken(), purchase);
        mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.OK),
                Collections.singletonList(purchase)));
        return result(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        // No readiness check here; the library answers SERVICE_DISCONNECTED once the connection
        // has ended.
        int responseCode = ownedPurchases.remove(params.getPurchaseToken()) != null
                ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        mainHandler.post(() -> listener.onConsumeResponse(result(responseCode), params.getPurchaseToken()));
    }
}
