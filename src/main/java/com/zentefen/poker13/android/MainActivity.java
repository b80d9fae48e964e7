package com.zentefen.poker13.android;

import android.app.Activity;
import android.os.Bundle;

import com.android.billingclient.api.BillingClient;
import com.gamesofa.GSGameInstance;
import com.zentefen.purchaseV3.ZenteFenIabHelper;

/**
 * The app's start: makes itself the game's current Activity and sets up billing. Once setup
 * succeeds, purchases left unconsumed are gathered into the helper's list.
 */
public class MainActivity extends Activity
{
    ZenteFenIabHelper iabHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        GSGameInstance.getSharedInstance().setActivity(this);
        iabHelper = new ZenteFenIabHelper(this, "");
        iabHelper.startSetup(result -> {
            if(result.getResponseCode() == BillingClient.BillingResponseCode.OK)
                iabHelper.queryPurchases(null);
        });
    }

    @Override
    protected void onDestroy()
    {
        iabHelper.onDestroy();
        super.onDestroy();
    }
}
