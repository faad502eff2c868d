/*
 * Adds no members; it inherits all production transaction behavior.
 */
package com.fenvovex.rules;

public class BomTransactionViewValue extends BomTransactionValue {
}
