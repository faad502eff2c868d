/*
 * Declares no members of its own; behavior comes entirely from BaseValue.
 */
package com.fenvovex.rules;

public class BookingHistoryValue extends BaseValue {
}
