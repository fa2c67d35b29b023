package com.bravalio.platform.android.google.utils;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

/**
 * What Play Billing knows of one SKU: its product details and, when it was bought, the purchase.
 */
public class GoogleSKU {

    private Purchase parchase;
    private ProductDetails skuDetails;

    public GoogleSKU() {

    }

    public Purchase getParchase() {
        return parchase;
    }

    public void setParchase(Purchase parchase) {
        this.parchase = parchase;
    }

    public ProductDetails getSkuDetails() {
        return skuDetails;
    }

    public void setSkuDetails(ProductDetails skuDetails) {
        this.skuDetails = skuDetails;
    }
}
