package com.amazon.device.ads;

/**
 * Stand-in for the Amazon Mobile Ads SDK (not served by any registry): the controller an AdLayout keeps in its private "controller" field, holding the loaded
 * ad's data (none, since the stand-in never fills).
 */
class AdController {
    private AdData adData;

    AdData getAdData() {
        return adData;
    }
}
