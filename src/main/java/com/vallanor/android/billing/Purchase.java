/*
 * Holds one purchase record and checks it against a public key. The constructor reads productId
 * from the JSON at once, so a record without it throws JSONException and no object is made.
 * isSignedWith is package-private, and BillingHelper uses it to decide whether to keep or drop
 * each record.
 */
package com.vallanor.android.billing;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * One purchase as the store reports it: the purchase JSON and the store's signature over it.
 */
public class Purchase {
    private final String itemType;
    private final String json;
    private final String signature;
    private final String sku;

    public Purchase(String itemType, String json, String signature) throws JSONException {
        this.itemType = itemType;
        this.json = json;
        this.signature = signature;
        this.sku = new JSONObject(json).getString("productId");
    }

    public String getSku() {
        return sku;
    }

    public String getItemType() {
        return itemType;
    }

    /**
     * True only when the signature is a SHA1withRSA signature of the purchase JSON that verifies
     * with the given Base64 X.509 public key. A missing or unreadable key or signature verifies
     * nothing.
     */
    boolean isSignedWith(String base64PublicKey) {
        if (base64PublicKey == null || signature == null) {
            return false;
        }
        try {
            // The key text is Base64-decoded and read as an X.509 RSA public key; a malformed key
            // throws and ends in false.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // Verification runs over the exact UTF-8 bytes of the JSON as received; serialising
            // the parsed object again could change the bytes and make the check fail.
            verifier.update(json.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }
}
