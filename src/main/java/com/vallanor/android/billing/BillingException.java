/*
 * Checked exception for billing failures, created either without a message or with one.
 */
package com.vallanor.android.billing;

/**
 * Used to throw billing related exceptions to the client
 */
public class BillingException extends Exception {
    public BillingException() {
        super();
    }

    public BillingException(String message) {
        super(message);
    }
}
