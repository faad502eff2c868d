/*
 * Treats history ship-to records exactly as ManualShipToValue, adding nothing.
 */
package com.fenvovex.rules;

public class HistoryShipToValue extends ManualShipToValue
{
}
