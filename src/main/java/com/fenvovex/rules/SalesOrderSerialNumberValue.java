/*
 * BaseValue subtype that adds no behaviour of its own.
 */
package com.fenvovex.rules;

public class SalesOrderSerialNumberValue extends BaseValue {
}
