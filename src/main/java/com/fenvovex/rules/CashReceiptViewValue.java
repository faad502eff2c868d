/*
 * Adds no members; inherits every lookup and report amount from CashReceiptValue.
 */
package com.fenvovex.rules;

public class CashReceiptViewValue extends CashReceiptValue{


}
