/*
 * Adds to BaseValue only a shared description constant, CORE.
 */
package com.fenvovex.rules;

public class CoreTypeValue extends BaseValue {

   static public final String CORE_DESCRIPTION = "CORE"; 
}
