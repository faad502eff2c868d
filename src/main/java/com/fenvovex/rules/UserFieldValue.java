/*
 * Holds four short codes, one per field data type: string, date, decimal and integer.
 */
package com.fenvovex.rules;

public class UserFieldValue extends BaseValue
{
   public static final String STRING  = "STR";
   public static final String DATE    = "DTE";
   public static final String DECIMAL = "DEC";
   public static final String INTEGER = "INT";
}
