package com.amazon.device.ads;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Amazon Mobile Ads SDK (not served by any registry): targeting values sent with a banner request.
 */
public class AdTargetingOptions {
    private final Map<String, String> advancedOptions = new HashMap<String, String>();
    private int age = -1;
    private boolean geoLocationEnabled;

    public AdTargetingOptions setAdvancedOption(String key, String value) {
        advancedOptions.put(key, value);
        return this;
    }

    public AdTargetingOptions setAge(int age) {
        this.age = age;
        return this;
    }

    public AdTargetingOptions enableGeoLocation(boolean enable) {
        geoLocationEnabled = enable;
        return this;
    }
}
