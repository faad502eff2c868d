package com.fenvovex.rules;

/**
 * A TableRules/Abstraction Layer object for the QUANTITY break file, which contains price bands
 * transactions.
 * 
 */
public class QuantityBreakViewValue extends QuantityBreakValue {




}
