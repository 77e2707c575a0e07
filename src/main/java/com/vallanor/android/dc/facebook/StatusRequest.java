/*
 * A Facebook SDK Request with an extra cancelled flag. The flag is false after either constructor
 * and becomes true only through markCancelled.
 */
package com.vallanor.android.dc.facebook;

import android.os.Bundle;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Session;

public class StatusRequest extends Request {
    private boolean cancelled;

    public StatusRequest() {
        super();
        cancelled = false;
    }

    public StatusRequest(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        super(session, graphPath, parameters, httpMethod, callback);
        cancelled = false;
    }

    /**
     * StatusFeedFragment calls this from onStop on its current feed request.
     */
    public void markCancelled() {
        cancelled = true;
    }
}
