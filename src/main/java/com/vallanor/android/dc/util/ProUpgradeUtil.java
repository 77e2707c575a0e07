/*
 * Decides the ad/upgrade state from two checks. An upgrade counts as available when the market URL
 * resource is non-empty. It counts as installed when the package named by a resource is present
 * and signed with the certificate string from another resource.
 */
package com.vallanor.android.dc.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.vallanor.android.dc.base.AdUpgradeState;
import com.vallanor.android.tsp.R;

public class ProUpgradeUtil {

	/**
	 * Available and installed gives UPGRADE_INSTALLED, and available only gives UPGRADE_AVAILABLE.
	 * Neither gives NO_UPGRADE_AVAILABLE, while installed without available throws a
	 * RuntimeException.
	 */
	public static AdUpgradeState getAdUpgradeState(final Context ctx) {
		AdUpgradeState rval;
		
		final boolean isUpgradeInstalled = isProUpgradeInstalled(ctx);
		final boolean isUpgradeAvail = isProUpgradeAvailable(ctx);
		if (isUpgradeAvail) {
			rval = (isUpgradeInstalled) ? AdUpgradeState.UPGRADE_INSTALLED : AdUpgradeState.UPGRADE_AVAILABLE;
		} else {
			if (isUpgradeInstalled) {
				// this just shouldn't happen
				throw new RuntimeException("How can you install an upgrade that isn't available!");
			}
			rval = AdUpgradeState.NO_UPGRADE_AVAILABLE;
		}
		
		return rval;
	}
	
	/**
	 * One matching signature is enough to return true. A missing package lands in the catch and
	 * yields false.
	 */
	public static boolean isProUpgradeInstalled(final Context ctx) {
		boolean rval = false;
		final PackageManager mgr = ctx.getPackageManager();
		try {
			PackageInfo pkg = mgr.getPackageInfo(ctx.getString(R.string.upgrade_package), PackageManager.GET_SIGNATURES);
			for (Signature sig : pkg.signatures) {
				if (sig.toCharsString().equals(ctx.getString(R.string.upgrade_cert))) {
					rval = true;
					break;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			// upgrade package not installed
		}
		
		return rval;
	}
	
	public static boolean isProUpgradeAvailable(final Context ctx) {
		return !TextUtils.isEmpty(ctx.getString(R.string.config_market_upgrade_url));
	}
	
}
