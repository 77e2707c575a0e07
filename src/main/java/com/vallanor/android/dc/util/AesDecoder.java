/*
 * Decrypts Base64 text with AES under the fixed key held in keyBytes and returns the plaintext as
 * a String, or null when decoding or decryption throws.
 */
package com.vallanor.android.dc.util;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import android.util.Base64;

public class AesDecoder {

	private static byte[] keyBytes = "AES_KEY_PLACEHOLDER_0000".getBytes();

	public static String decrypt(String text) {
		Key key = new SecretKeySpec(keyBytes, "AES");
		String out = null;
		try {
			// The bare algorithm name leaves the mode and padding to the provider's default.
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.DECRYPT_MODE, key);

			byte[] decoded = Base64.decode(text.getBytes(), Base64.DEFAULT);

			byte[] decrypted = cipher.doFinal(decoded);

			out = new String(decrypted);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return out;
	}

}
