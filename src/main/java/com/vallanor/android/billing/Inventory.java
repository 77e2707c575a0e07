/*
 * Collects fetched product details and purchases in two maps, keyed by product id and by SKU. The
 * maps are filled through the package-private add methods and queried by SKU or by item type.
 */
package com.vallanor.android.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds an inventory of purchases/skuProducts that have been fetched
 */
public class Inventory {

    Inventory() {
    }

    /**
     * A second entry with the same id or SKU replaces the first, so each key holds only the latest
     * object.
     */
    Map<String, SkuDetails> skuDetailsById = new HashMap<String, SkuDetails>();
    Map<String, Purchase> purchasesBySku = new HashMap<String, Purchase>();

    public boolean hasPurchase(String sku) {
        return purchasesBySku.containsKey(sku);
    }

    /**
     * Scans every purchase and keeps the SKUs whose item type equals the argument. Returns an
     * empty list when none match.
     */
    List<String> getPurchasedSkus(String itemType) {
        List<String> result = new ArrayList<String>();
        for (Purchase purchase : purchasesBySku.values()) {
            if (purchase.getItemType().equals(itemType)) {
                result.add(purchase.getSku());
            }
        }
        return result;
    }

    void addSkuDetails(SkuDetails skuDetails) {
        this.skuDetailsById.put(skuDetails.getProductId(), skuDetails);
    }

    void addPurchase(Purchase purchase) {
        this.purchasesBySku.put(purchase.getSku(), purchase);
    }


}
