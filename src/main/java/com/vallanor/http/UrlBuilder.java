package com.vallanor.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * UrlBuilder to help you build a GET based URL for use over HTTP.  Parameter values are URL-encoded.  Does NOT
 * support any special parameters like repeated parameters, etc...  a strict GET based parameter interface to be
 * simple and usable.
 */
public class UrlBuilder {
    private String        mBase;
    private Map<String, String> mMap = new HashMap<String, String>();

    public UrlBuilder(final String base) {
        mBase = base;
    }

    /**
     * Adds a parameter.  Note that parameters are strictly unique.  Adding more than one with the same key will overwrite their values.
     * Null or empty values are ignored.
     *
     * @param key the key to insert
     * @param val the value to pair with the key
     * @return an instance of this object, delicious chained.
     */
    public UrlBuilder appendParam(final String key, final String val) {
        // Null or empty values are dropped, so no key appears with an empty value; a repeated key
        // keeps the latest non-empty value.
        if ((val != null) && (val.length() > 0)) {
            mMap.put(key, val);
        }
        return this;
    }

    public UrlBuilder appendParam(final String key, final int val) {
        // An int always converts to a non-empty string, so int values are never dropped.
        return this.appendParam(key, Integer.toString(val));
    }

    public String getUrl() {
        // With no parameters the base is returned unchanged, without a trailing "?".
        if (mMap.size() == 0) {
            return mBase;
        }

        StringBuilder url = new StringBuilder(mBase + "?");
        // HashMap iteration order, so parameter order in the output is not fixed.
        Iterator<String> iterator = mMap.keySet().iterator();
        while (iterator.hasNext()) {
            final String key = iterator.next();
            try {
                // Only values are encoded; keys are appended as given. For example, "a b" becomes
                // "a+b".
                url.append(key + "=" + URLEncoder.encode(mMap.get(key), "UTF-8") + "&");
            } catch (UnsupportedEncodingException ignore) {
                //this should never happen as we're providing UTF-8 as our encoder in English...
            }
        }
        String out = url.toString();
        // Drops the final "&"; for example, "base?a=1&" becomes "base?a=1".
        return url.toString().substring(0, out.length() - 1);
    }

    @Override
    public String toString() {
        return this.getUrl();
    }
}
