/*
 * Sets one timeout, given in seconds, for both connecting and socket reads on an Apache
 * HttpClient.
 */
package com.vallanor.http;

import org.apache.http.client.HttpClient;
import org.apache.http.params.HttpConnectionParams;

public class HttpTimeouts {

    public static void setTimeouts(HttpClient client, int duration) {
        // Seconds become milliseconds: 30 becomes 30000.
        HttpConnectionParams.setConnectionTimeout(client.getParams(), duration * 1000);
        HttpConnectionParams.setSoTimeout(client.getParams(), duration * 1000);

    }

}
