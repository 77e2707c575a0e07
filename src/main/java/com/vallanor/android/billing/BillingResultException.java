/*
 * Checked exception that carries a BillingResult. Every constructor funnels into the
 * (BillingResult, Exception) one, which reuses the result's message as its own and keeps the
 * result for getError.
 */
package com.vallanor.android.billing;

public class BillingResultException extends Exception {
    BillingResult error;

    public BillingResultException(BillingResult inner){
        this(inner, null);
    }

    public BillingResultException(int code, String message){
        this(new BillingResult(code, message));
    }

    /**
     * Reads inner.getMessage() before the field is set, so a null inner throws
     * NullPointerException here.
     */
    public BillingResultException(BillingResult inner, Exception e){
        super(inner.getMessage(), e);
        this.error = inner;
    }

    public BillingResultException(int code, String message, Exception e){
        this(new BillingResult(code, message), e);
    }

    public BillingResult getError(){
        return this.error;
    }
}
