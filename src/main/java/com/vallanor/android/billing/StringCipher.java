/*
 * Decodes a Base64 string and decrypts it with AES under the static key, returning the plaintext,
 * or null on failure.
 */
package com.vallanor.android.billing;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class StringCipher {
    // placeholder: the 24-byte AES key goes here
    private static byte[] key = new byte[24];


    public static String decrypt(String encrypted) {

        SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
        String decrypted = null;
        try {
            Cipher instance = Cipher.getInstance("AES");
            instance.init(Cipher.DECRYPT_MODE, secretKey);
            // Any failure, such as bad Base64, bad padding or a wrong key, is printed and
            // swallowed, so callers get null instead of an exception.
            decrypted = new String(instance.doFinal(Base64.decode(encrypted.getBytes(), Base64.DEFAULT)));

        } catch (Exception e){
            e.printStackTrace();
        }
        return decrypted;
    }
}
