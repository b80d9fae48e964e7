/*
 * Wraps Google Play Billing for one-time in-app products. startSetup builds the client with this
 * object as its purchase listener, connects it, and passes the setup result to the caller's
 * listener. launchPurchaseFlow looks up one product's details and opens the billing screen on the
 * shared game activity. The outcome arrives in onPurchasesUpdated, which adds a completed purchase
 * to the pending list and notifies the purchase listener. queryPurchases also fills that list from
 * unacknowledged purchases, consume sends consume requests for listed tokens, and
 * onConsumeResponse removes them. startSetup must run before any other method, because
 * billingClient is created there.
 */
package com.zentefen.purchaseV3;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.gamesofa.GSGameInstance;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a Play Billing client for one-time "inapp" products. Purchased but unconsumed items are
 * collected in zentefenPurchaseList. They leave that list only when a consume succeeds, and
 * isPurchasing goes back to false only on a failure path or after a consume response.
 */
public class ZenteFenIabHelper implements BillingClientStateListener, PurchasesUpdatedListener, ConsumeResponseListener
{
    /**
     * Set by startSetup and called from onBillingSetupFinished; it stays null if startSetup has
     * not run.
     */
    private OnIabSetupFinishedListener onIabSetupFinishedListener = null;
    private BillingClient billingClient;
    /**
     * Additions never check for an existing token, so the same purchase can be listed twice if
     * both onPurchasesUpdated and queryPurchases report it.
     */
    List<ZenteFenPurchase> zentefenPurchaseList = new ArrayList<>();
    Context mContext;
    /**
     * Set true when a purchase flow starts; callers read it through getIsPurchaseing.
     */
    private Boolean isPurchasing = false;
    /**
     * Replaced on every launchPurchaseFlow call, so only the most recent caller hears later
     * purchase updates.
     */
    private OnIabPurchaseFinishedListener mPurchaseListener;

    /**
     * Returns the live list rather than a copy, so a caller's changes affect what consume will
     * send.
     */
    public List<ZenteFenPurchase> getZenteFenPurchaseList()
    {
        return zentefenPurchaseList;
    }

    public ZenteFenIabHelper(Context context, String base64PublicKey)
    {
        // Keeps the application context, so the billing client does not hold on to the calling
        // activity.
        mContext = context.getApplicationContext();
    }

    public Boolean getIsPurchaseing() {
        return isPurchasing;
    }

    public interface OnIabPurchaseFinishedListener{
        public void onIabPurchaseFinished(BillingResult result, ZenteFenPurchase info);
    }

    public interface OnIabSetupFinishedListener{
        public void onIabSetupFinished(BillingResult result);
    }

    public interface QueryInventoryFinishedListener{
        public void onQueryInventoryFinished();
    }

    public void onDestroy()
    {
        if(billingClient.isReady()) {
            billingClient.endConnection();
        }
    }

    /**
     * Each call builds a new client and replaces the old one in billingClient without ending the
     * old connection. Pending purchases are enabled, but later code keeps only items in the
     * PURCHASED state.
     */
    public void startSetup(OnIabSetupFinishedListener listener)
    {
        onIabSetupFinishedListener = listener;
        billingClient = BillingClient.newBuilder(mContext)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        if (!billingClient.isReady()) {
            billingClient.startConnection(this);
        }
    }

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult result)
    {
        logDebug("ZenteFenIabHelper/onBillingSetupFinished/Billing service connected.");
        // Called for both successful and failed setups, so the listener must check the response
        // code itself.
        if(onIabSetupFinishedListener != null)
            onIabSetupFinishedListener.onIabSetupFinished(result);
    }

    @Override
    public void onBillingServiceDisconnected() { logDebug("ZenteFenIabHelper/onBillingServiceDisconnected/Billing service disconnected."); }

    /**
     * Adds to zentefenPurchaseList without clearing it first. The listener is called only for an
     * OK response with a non-null list, and only when the whole list is non-empty afterwards.
     */
    public void queryPurchases(QueryInventoryFinishedListener listener)
    {
        if (!billingClient.isReady()) {
            logDebug("ZenteFenIabHelper/queryPurchases/BillingClient is not ready");
            return;
        }
        logDebug("ZenteFenIabHelper/queryPurchases/start queryPurchases");
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, List<Purchase> list) {
                        int responseCode = billingResult.getResponseCode();
                        if(responseCode == BillingClient.BillingResponseCode.OK) {
                            if(list != null) {
                                for(Purchase item : list) {
                                    // Skips purchases that are already acknowledged; the rest are
                                    // checked for their state next.
                                    if(!item.isAcknowledged())
                                    {
                                        ZenteFenPurchase zentefenPurchase = new ZenteFenPurchase(BillingClient.ProductType.INAPP,item);
                                        // A purchase still in the PENDING state is left out and
                                        // can be picked up by a later query once it completes.
                                        if(zentefenPurchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
                                        {
                                            zentefenPurchaseList.add(zentefenPurchase);
                                        }
                                    }
                                }
                                // This counts the whole list, not just this query's additions. For
                                // example, one entry left from an earlier flow triggers the
                                // callback even if this query added nothing.
                                if(zentefenPurchaseList.size() >0)
                                {
                                    if(listener != null)
                                    {
                                        listener.onQueryInventoryFinished();
                                    }
                                }
                            }
                        }
                    }
                }
        );
    }

    public void launchPurchaseFlow(String productID, String uid, OnIabPurchaseFinishedListener onIabPurchaseFinishedListener)
    {
        mPurchaseListener = onIabPurchaseFinishedListener;
        isPurchasing = true;
        ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productID)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build());

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();
        billingClient.queryProductDetailsAsync(params,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(@NonNull BillingResult billingResult,
                                                         @Nullable List<ProductDetails> productDetailsList)
                    {
                        int responseCode = billingResult.getResponseCode();
                        if(responseCode == BillingClient.BillingResponseCode.OK)
                        {//billingSuccess
                            // Only one product was requested, so one result means it was found. A
                            // result of any size other than zero or one leads to no callback.
                            if(productDetailsList.size() == 1)
                            {
                                // If the client disconnected during the query, no flow starts, no
                                // callback is made, and isPurchasing stays true.
                                if (billingClient.isReady())
                                {
                                    ProductDetails productDetails = productDetailsList.get(0);
                                    ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = ImmutableList.of(
                                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                                    .setProductDetails(productDetails)
                                                    .build()
                                    );

                                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                            .setProductDetailsParamsList(productDetailsParamsList)
                                            .setObfuscatedAccountId(uid)
                                            .build();
                                    // Launch needs an activity, taken from the shared game
                                    // instance. The purchase result is delivered later to
                                    // onPurchasesUpdated, not to this callback.
                                    billingClient.launchBillingFlow(GSGameInstance.getSharedInstance().getActivity(), billingFlowParams);
                                    logDebug("ZenteFenIabHelper/onSkuDetailsResponse()/SkuDetails物件回傳的內容:"+productDetails.toString());
                                }
                            }
                            else if(productDetailsList.size() == 0)
                            {
                                isPurchasing = false;
                                // A product that is not found is reported as ITEM_UNAVAILABLE with
                                // a locally built result and a null purchase.
                                BillingResult.Builder builder = BillingResult.newBuilder();
                                builder.setResponseCode(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE);
                                builder.setDebugMessage("can not find skuDetail");
                                mPurchaseListener.onIabPurchaseFinished(builder.build(), null);
                            }
                        }
                        else
                        {
                            isPurchasing = false;
                            // Any non-OK query result, such as a network error, is passed through
                            // unchanged.
                            mPurchaseListener.onIabPurchaseFinished(billingResult, null);
                        }
                    }
                });
        logDebug("ZenteFenIabHelper/launchPurchaseFlow()/儲值productID:"+ productID);
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list)
    {
        // Only the first purchase in the list is examined; any further entries are ignored.
        ZenteFenPurchase zentefenPurchase = null;
        boolean isPurchased = false;
        if(list != null && list.size() > 0)
        {
            Purchase item = list.get(0);
            if(item.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                isPurchased = true;
            }
            logDebug("ZenteFenIabHelper/onPurchasesUpdated()/Purchase物件回傳的內容 getOriginalJson:"+item.getOriginalJson());
            logDebug("ZenteFenIabHelper/onPurchasesUpdated()/Purchase自訂的訊息 getObfuscatedProfileId:"+item.getAccountIdentifiers().getObfuscatedAccountId());
            // Both conditions are needed. For example, an OK response carrying a PENDING purchase
            // leaves zentefenPurchase null and adds nothing.
            if( billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && isPurchased)
            {
                zentefenPurchase = new ZenteFenPurchase(BillingClient.ProductType.INAPP, item);
                zentefenPurchaseList.add(zentefenPurchase);
            }
            if(mPurchaseListener != null)
            {
                // The listener is called whenever the list is non-empty, even when
                // zentefenPurchase is null, for instance for a pending item while an older
                // purchase awaits consumption. If the list is empty, no callback is made and
                // isPurchasing stays true.
                if(zentefenPurchaseList.size() > 0) {
                    mPurchaseListener.onIabPurchaseFinished(billingResult, zentefenPurchase);
                }
            }
        }
        else
        {
            // A null or empty list, as with a cancel or error response, is reported with a null
            // purchase and ends the purchasing state.
            if(mPurchaseListener != null)
            {
                mPurchaseListener.onIabPurchaseFinished(billingResult, null);
            }
            isPurchasing = false;
        }
    }

    /**
     * With isAll false, only the first entry whose sku matches is consumed; with isAll true, one
     * request is sent per entry. Entries stay in the list until onConsumeResponse succeeds, so
     * calling this twice before a response sends the same token twice.
     */
    public void consume(String sku, boolean isAll)
    {
        if (!billingClient.isReady()) {
            logDebug("ZenteFenIabHelper/consume/BillingClient is not ready");
            return;
        }
        if(!isAll)
        {
            for(ZenteFenPurchase purchase : zentefenPurchaseList)
            {
                if(purchase.getSku().equals(sku))
                {
                    ConsumeParams consumeParams =
                            ConsumeParams.newBuilder()
                                    .setPurchaseToken(purchase.getToken())
                                    .build();

                    billingClient.consumeAsync(consumeParams, this);
                    logDebug("ZenteFenIabHelper/consume/消耗訂單 consumeParams:"+consumeParams.getPurchaseToken());
                    break;
                }
            }
        }
        else
        {
            for(ZenteFenPurchase purchase : zentefenPurchaseList)
            {
                ConsumeParams consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(purchase.getToken())
                                .build();

                billingClient.consumeAsync(consumeParams, this);
                logDebug("ZenteFenIabHelper/consume/消耗訂單(isAll) consumeParams:"+consumeParams.getPurchaseToken());
            }
        }
    }

    @Override
    public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken)
    {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        if (responseCode == BillingClient.BillingResponseCode.OK)
        {
            // Runs backwards so that removing an entry does not shift the entries still to be
            // checked. It removes every entry carrying the consumed token, including duplicates.
            for(int i = zentefenPurchaseList.size()-1; i >= 0; i--) {
                ZenteFenPurchase purchase = zentefenPurchaseList.get(i);
                if(purchase.getToken().equals(purchaseToken))
                {
                    zentefenPurchaseList.remove(purchase);
                }
            }
            logDebug("ZenteFenIabHelper/onConsumeResponse/Success");
        }
        else
        {
            // On failure the entry stays in the list, so a later consume call can retry it.
            logDebug("ZenteFenIabHelper/onConsumeResponse/fail response code:" + responseCode + ",message:" + debugMessage);
        }
        // Cleared after every response, success or failure. With isAll and several entries, the
        // first response clears it while other requests are still outstanding.
        isPurchasing = false;
    }
    /**
     * Writes the message to Android's debug log under the tag ZenteFenIabHelper.
     */
    private void logDebug(String msg)
    {
        Log.d("ZenteFenIabHelper", msg);
    }
}
