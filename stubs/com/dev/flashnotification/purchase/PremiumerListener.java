/*
 * Stand-in for the in-app billing library's listener (see Premiumer.java): the answers that the
 * screens override.
 */
package com.dev.flashnotification.purchase;

import android.content.Intent;

public interface PremiumerListener {
    void onShowAds();

    void onHideAds();

    void onBillingUnavailable();

    void onSkuDetails(SkuDetails skuDetails);

    void onSkuConsumed();

    void onFailedToConsumeSku();

    void onPurchaseSuccessful(Purchase purchase);

    void onPurchaseBadResult(int responseCode, Intent data);

    void onPurchaseBadResponse(Intent data);

    void onPurchaseInvalidPayload(Purchase purchase, String signature, String signedData);
}
