/*
 * Decides whether activities hide the banner area, show the upgrade banner, or show ads.
 */
package com.vallanor.android.dc.base;

public enum AdUpgradeState {
    UPGRADE_INSTALLED,
    UPGRADE_AVAILABLE,
    NO_UPGRADE_AVAILABLE;
}
