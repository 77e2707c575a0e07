package com.vallanor.android.dc.base;

/**
 * represents the current purchase state or unknown of the given product
 */
public enum PurchaseState {
    /**
     * purchased
     */
    PURCHASED,
    /**
     * not purchased or unknown
     */
    NOT_PURCHASED_OR_UNKNOWN;
}
