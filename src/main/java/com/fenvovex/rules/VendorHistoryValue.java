package com.fenvovex.rules;

/**
 * Represents a single VendorHistory message in the Database
 */
public class VendorHistoryValue extends com.fenvovex.rules.BaseValue {
}
