// Stand-in for Google Play Billing (not served here): only what this app calls.
package com.android.billingclient.api;

import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

public class Purchase {
    public interface PurchaseState {
        int PURCHASED = 1;
    }

    private final String purchaseToken;
    private final String productId;
    final String productType;
    private final AccountIdentifiers accountIdentifiers;

    Purchase(String purchaseToken, String productId, String productType, String obfuscatedAccountId) {
        this.purchaseToken = purchaseToken;
        this.productId = productId;
        this.productType = productType;
        this.accountIdentifiers = new AccountIdentifiers(obfuscatedAccountId);
    }

    public int getPurchaseState() {
        // Always PURCHASED here; the library can also report PENDING or UNSPECIFIED_STATE.
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        // Always false here, even after acknowledgement; the library reports the store's state.
        return false;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return accountIdentifiers;
    }

    public String getOriginalJson() {
        return "{\"productId\":" + JSONObject.quote(productId)
                + ",\"purchaseToken\":" + JSONObject.quote(purchaseToken)
                + ",\"purchaseState\":" + getPurchaseState()
                + ",\"acknowledged\":" + isAcknowledged()
                + ",\"obfuscatedAccountId\":" + JSONObject.quote(accountIdentifiers.getObfuscatedAccountId()) + "}";
    }

    public static class AccountIdentifiers {
        private final String obfuscatedAccountId;

        AccountIdentifiers(String obfuscatedAccountId) {
            this.obfuscatedAccountId = obfuscatedAccountId;
        }

        public String getObfuscatedAccountId() {
            return obfuscatedAccountId;
        }
    }
}
