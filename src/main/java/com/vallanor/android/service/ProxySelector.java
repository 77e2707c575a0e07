/*
 * Picks the ExtractorMode for the running device by checking, in order: the forced-proxy setting,
 * a few Build.DEVICE codenames, substring matches of Build.MODEL against modelModes, and on API 18
 * or later modelModesSdk18. PROXY_MODE is returned when the setting forces it or when nothing else
 * matches. Both maps are filled in the static initializer and read by detectMode.
 */
package com.vallanor.android.service;

import android.content.Context;
import android.os.Build;

import com.dranerex.kitchensink.settings.PlaybackSettings;

import java.util.HashMap;
import java.util.Map;

/**
 * selects the mode in which the proxy should run for the current device
 */
public class ProxySelector {

    /**
     * Result of detectMode; PROXY_MODE is both the forced choice and the fallback.
     */
    public enum ExtractorMode {
        PROXY_MODE,
        INTERNAL,
        MEDIA_EXTRACTOR,
        MEDIA_EXTRACTOR_PROXY_HYBRID
    }

    /**
     * Keys are matched as substrings of Build.MODEL, so "SM-" covers any model containing it.
     * HashMap order is unspecified, so when several keys match (a model "SGH-I337M" contains both
     * "SGH-I337" and "SGH-I337M"), which entry is returned is not fixed; every value here is
     * MEDIA_EXTRACTOR, so the result is the same.
     */
    static HashMap<String, ExtractorMode> modelModes = new HashMap<String, ExtractorMode>();
    /**
     * Consulted only when SDK_INT is at least JELLY_BEAN_MR2 and only after no key in modelModes
     * matched.
     */
    static HashMap<String, ExtractorMode> modelModesSdk18 = new HashMap<String, ExtractorMode>();


    static {
        modelModes.put("SM-", ExtractorMode.MEDIA_EXTRACTOR);
        modelModes.put("SAMSUNG", ExtractorMode.MEDIA_EXTRACTOR);
        modelModes.put("VS986", ExtractorMode.MEDIA_EXTRACTOR);
        modelModes.put("GT-I9", ExtractorMode.MEDIA_EXTRACTOR);
        modelModes.put("SHV-E300K/L/S", ExtractorMode.MEDIA_EXTRACTOR);
        modelModes.put("SHV-E330K/L/S", ExtractorMode.MEDIA_EXTRACTOR);
        modelModes.put("SGH-I337", ExtractorMode.MEDIA_EXTRACTOR);
        modelModes.put("SGH-M919", ExtractorMode.MEDIA_EXTRACTOR);
        modelModes.put("SCH-I545", ExtractorMode.MEDIA_EXTRACTOR);
        modelModes.put("SPH-L720", ExtractorMode.MEDIA_EXTRACTOR);
        modelModes.put("SCH-R970", ExtractorMode.MEDIA_EXTRACTOR);
        modelModes.put("SCH-I959", ExtractorMode.MEDIA_EXTRACTOR);
        modelModes.put("SGH-N045", ExtractorMode.MEDIA_EXTRACTOR);
        modelModes.put("SGH-I337M", ExtractorMode.MEDIA_EXTRACTOR);
        modelModes.put("SGH-M919V", ExtractorMode.MEDIA_EXTRACTOR);
        modelModes.put("SCH-R970X", ExtractorMode.MEDIA_EXTRACTOR);
        modelModes.put("SCH-R970C", ExtractorMode.MEDIA_EXTRACTOR);
        modelModes.put("SGH-I537", ExtractorMode.MEDIA_EXTRACTOR);

        // only used on SDK 18 and above
        modelModesSdk18.put("GT-I9300", ExtractorMode.MEDIA_EXTRACTOR);
        modelModesSdk18.put("SPH-L710", ExtractorMode.MEDIA_EXTRACTOR);
        modelModesSdk18.put("GT-I9305", ExtractorMode.MEDIA_EXTRACTOR);
        modelModesSdk18.put("SHV-E210K", ExtractorMode.MEDIA_EXTRACTOR);
        modelModesSdk18.put("SGH-T999", ExtractorMode.MEDIA_EXTRACTOR);
        modelModesSdk18.put("SGH-I747",ExtractorMode.MEDIA_EXTRACTOR);
        modelModesSdk18.put("SGH-N064", ExtractorMode.MEDIA_EXTRACTOR);
        modelModesSdk18.put("SGH-N035", ExtractorMode.MEDIA_EXTRACTOR);
        modelModesSdk18.put("SCH-J021", ExtractorMode.MEDIA_EXTRACTOR);
        modelModesSdk18.put("SCH-R530", ExtractorMode.MEDIA_EXTRACTOR);
        modelModesSdk18.put("SCH-I535", ExtractorMode.MEDIA_EXTRACTOR);
        modelModesSdk18.put("SCH-S960L", ExtractorMode.MEDIA_EXTRACTOR);
        modelModesSdk18.put("SCH-S968C", ExtractorMode.MEDIA_EXTRACTOR);
        modelModesSdk18.put("SCH-S968C", ExtractorMode.MEDIA_EXTRACTOR);
        modelModesSdk18.put("SCH-S968C", ExtractorMode.MEDIA_EXTRACTOR);

        modelModesSdk18.put("LG-D415", ExtractorMode.MEDIA_EXTRACTOR);

    }

    public static ExtractorMode detectMode(Context context) {


        // The user setting overrides every device and model rule below.
        if (PlaybackSettings.isProxyModeForced(context))
            return ExtractorMode.PROXY_MODE;

        // Device codename checks come before the model tables, so they win: a DEVICE of "jflteatt"
        // with MODEL "SGH-I337" returns MEDIA_EXTRACTOR_PROXY_HYBRID, not the table's
        // MEDIA_EXTRACTOR.
        if (Build.DEVICE.contains("octopus-bt1077")) {
            return ExtractorMode.MEDIA_EXTRACTOR;
        }

        if (Build.DEVICE.contains("SGH-I717")) {
            return ExtractorMode.INTERNAL;
        }

		if (Build.DEVICE.contains("hlteatt")) {
			return ExtractorMode.MEDIA_EXTRACTOR_PROXY_HYBRID;
		}
		if (Build.DEVICE.contains("klteatt")) {
			return ExtractorMode.MEDIA_EXTRACTOR_PROXY_HYBRID;
		}
        if (Build.DEVICE.contains("jflteatt")) {
            return ExtractorMode.MEDIA_EXTRACTOR_PROXY_HYBRID;
        }

        if (Build.DEVICE.contains("d2att")) {
            return ExtractorMode.MEDIA_EXTRACTOR_PROXY_HYBRID;
        }
        if (Build.DEVICE.contains("jactivelteatt")) {
            return ExtractorMode.MEDIA_EXTRACTOR_PROXY_HYBRID;
        }
		if (Build.DEVICE.contains("serranovolteatt")) {
			return ExtractorMode.MEDIA_EXTRACTOR_PROXY_HYBRID;
		}

        // model names are matched as substrings of Build.MODEL
        for (Map.Entry<String, ExtractorMode> entry : modelModes.entrySet()) {
            // contains is case-sensitive, so "samsung" in a model would not match "SAMSUNG".
            if (Build.MODEL.contains(entry.getKey()))
                return entry.getValue();
        }

        // JELLY_BEAN_MR2 is API level 18.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            for (Map.Entry<String, ExtractorMode> entry : modelModesSdk18.entrySet()) {
                if (Build.MODEL.contains(entry.getKey()))
                    return entry.getValue();
            }
        }

        return ExtractorMode.PROXY_MODE;

    }
}
