package com.fenvovex.rules;

/**
 * Represents a single VendorMessage record in the Database
 */
public class VendorMessageValue extends com.fenvovex.rules.BaseValue {
}
