/*
 * BaseValue subclass adding no fields or methods of its own.
 */
package com.fenvovex.rules;

public class WarehouseItemActivityValue extends BaseValue {
}
