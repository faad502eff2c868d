package com.fenvovex.rules;

/**
 * Wrapper for a GenericValue Object.
 * This wrapper does not have any extra methods.
 */
public class MiscVendorValue extends DisplayVendorValue {

    /**
     * Only the no-argument constructor is declared; all behavior comes from DisplayVendorValue.
     */
    public MiscVendorValue() {
    }


}
