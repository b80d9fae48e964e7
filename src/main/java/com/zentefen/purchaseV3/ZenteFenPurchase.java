/*
 * Pairs a Billing library Purchase with its item type and reads state, token and product id
 * straight from that Purchase.
 */
package com.zentefen.purchaseV3;

import com.android.billingclient.api.Purchase;

/**
 * A purchased item that ZenteFenIabHelper keeps until it is consumed.
 */
public class ZenteFenPurchase
{
    String mItemType;
    Purchase mPurchase;

    public ZenteFenPurchase(String itemType, Purchase purchase)
    {
        mItemType = itemType;
        mPurchase = purchase;
    }

    public int getPurchaseState()
    {
        return mPurchase.getPurchaseState();
    }

    public String getSku()
    {
        // A purchase of several products reports only the first.
        return mPurchase.getProducts().get(0);
    }

    public String getToken()
    {
        return mPurchase.getPurchaseToken();
    }
}
