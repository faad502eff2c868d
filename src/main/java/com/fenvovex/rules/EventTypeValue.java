/*
 * Entity row type that adds no fields or methods of its own to BaseValue.
 */
package com.fenvovex.rules;

public class EventTypeValue  extends BaseValue {

}
