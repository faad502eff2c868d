/*
 * Adds no members; it inherits ContactValue's helpers unchanged.
 */
package com.fenvovex.rules;

public class ContactViewValue extends ContactValue {

}
