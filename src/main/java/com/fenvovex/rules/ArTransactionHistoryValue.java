/*
 * Adds currency-formatted text for a transaction history row's amount and discount fields, using
 * the localization currency format.
 */
package com.fenvovex.rules;

import java.text.NumberFormat;

public class ArTransactionHistoryValue extends BaseValue
{

	public String getAmountFmt()
	{
		NumberFormat fmt = getLocalizationUtils().getCurrencyFormat();
		return fmt.format(getAsDouble("amount"));
	}

	public String getDiscountFmt()
	{
		NumberFormat fmt = getLocalizationUtils().getCurrencyFormat();
		return fmt.format(getAsDouble("discount"));
	}
}
