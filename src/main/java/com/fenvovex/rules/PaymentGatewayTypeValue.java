/*
 * Typed value for payment gateway type rows, adding nothing to BaseValue.
 */
package com.fenvovex.rules;

public class PaymentGatewayTypeValue extends BaseValue {
}
