/*
 * Returns true only when the package named by the upgrade_package resource is installed and one of
 * its signatures, in hex character form, equals the upgrade_cert resource. A package that is not
 * installed yields false.
 */
package com.vallanor.android.dc.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.vallanor.android.dc.AppResources;

/**
 * Checks that the upgrade package is installed and signed with the expected
 * certificate.
 */
public class SignatureVerifier {

	public static boolean isUpgradeInstalled(Context context) {

		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo info = pm.getPackageInfo(
					context.getString(AppResources.StringRes.upgrade_package),
					PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				// A single matching signature is enough; the remaining signatures are not checked.
				String candidate = signature.toCharsString();
				String requiredSignature = context
						.getString(AppResources.StringRes.upgrade_cert);
				if (candidate.equals(requiredSignature)) {
					return true;
				}

			}
		} catch (PackageManager.NameNotFoundException e) {

		}
		return false;

	}
}
