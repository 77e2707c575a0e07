/*
 * Immutable value passed to every BillingHelper listener. Success means a response of exactly 0,
 * so every other code, from the store or from the helper, reads as failure.
 */
package com.vallanor.android.billing;

/**
 * Outcome of a billing operation: the store's response code (or one of BillingHelper's own
 * negative codes) and a message.
 */
public class BillingResult {
    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == BillingHelper.RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // For example, new BillingResult(3, "x") prints "BillingResult: x (response 3)".
        return "BillingResult: " + message + " (response " + response + ")";
    }
}
