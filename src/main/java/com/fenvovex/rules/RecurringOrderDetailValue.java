package com.fenvovex.rules;

/**
 * OrderDetail implementation for recurring orders.
 */
public class RecurringOrderDetailValue extends BaseValue {

}
