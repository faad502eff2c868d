/*
 * Wraps a MenuAccess row, adding only a module constant holding its class name.
 */
package com.fenvovex.rules;

public class MenuAccessValue extends BaseValue {
    public static final String module = MenuAccessValue.class.getName();
}
