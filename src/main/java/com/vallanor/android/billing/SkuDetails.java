/*
 * Parses a product's JSON description once in the constructor. It keeps the raw text and the item
 * type it was fetched for alongside the extracted fields.
 */
package com.vallanor.android.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    String productType;
    String price; // formatted price
    String title; // name of product
    String description; // description of product

    String json; // raw json
    String itemType; // type of billing product
    String productId; // unique id for product

    public SkuDetails(String itemType, String json) throws JSONException {
        this.itemType = itemType;
        this.json = json;
        // Malformed JSON throws JSONException out of the constructor. optString turns any missing
        // field into an empty string rather than null, so productId can be empty.
        JSONObject o = new JSONObject(this.json);
        this.productId = o.optString("productId");
        this.productType = o.optString("type");
        this.price = o.optString("price");
        this.title = o.optString("title");
        this.description = o.optString("description");
    }

    public String getProductId() {
        return productId;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + json;
    }
}
