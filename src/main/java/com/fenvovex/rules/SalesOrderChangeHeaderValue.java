/*
 * Header record of a sales order change, with no members of its own.
 */
package com.fenvovex.rules;

public class SalesOrderChangeHeaderValue extends BaseValue {
}
