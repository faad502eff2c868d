/*
 * Wraps an AR transaction record and turns its raw columns into display text through the BaseValue
 * field accessors. It produces currency-formatted amounts, short and long labels for one-letter
 * transaction and payment codes, and references prefixed by the division code. Each getter reads
 * its fields fresh and nothing is cached.
 */
package com.fenvovex.rules;

import java.sql.Date;
import java.text.NumberFormat;

public class ArTransactionValue extends ArAgingValue
{
    public String getAmountFmt() {
        // Both amount getters format through the currency NumberFormat supplied by
        // getLocalizationUtils().
        NumberFormat fmt = getLocalizationUtils().getCurrencyFormat();
        return fmt.format(getAsDouble("amount"));

    }

    public String getDiscountAllowedFmt() {
        NumberFormat fmt = getLocalizationUtils().getCurrencyFormat();
        return fmt.format(getAsDouble("discountAllowed"));
    }

    /**
     * Example: division "D1" and reference "1234" give "D1-1234". A null or empty division returns
     * the reference unchanged, with no hyphen.
     */
    public static String doReferenceFormat(String divisionCode, String reference) {
        if(divisionCode == null || divisionCode.length() == 0)
            return reference;
        else
            return divisionCode + "-" + reference;
    }

    public Date getWorkDate() {
      return getDate("transactionDate");
    }

    public String getPoReference() {
        return getString("transactionReferenceNumber");
    }

    public String getDetailAccountType() {
        return "";
    }

    /**
     * Maps the one-letter transactionType to a short label (P→PAY, A→ADJ, C→C/R, D→D/R, L→APL). A
     * null or unrecognized code yields an empty string.
     */
    public String getDetailTransactionType() {
        String type = getString("transactionType");
        String detailedType = "";

        if (type == null) {
            return detailedType;
        }

        if (type.equals("P")) {
            detailedType = "PAY";
        } else if (type.equals("A")) {
            detailedType = "ADJ";
        } else if (type.equals("C")) {
            detailedType = "C/R";
        } else if (type.equals("D")) {
            detailedType = "D/R";
        } else if (type.equals("L")) {
            detailedType = "APL";
        }

        return detailedType;
    }
	
	/**
	 * Uses the same codes as getDetailTransactionType but spells them out, e.g. "C" gives "CREDIT
	 * MEMO". Null or unknown codes give "".
	 */
	public String getTransactionTypeDescription()
	{
        String type = getString("transactionType");
        String detailedType = "";
		
		if( type != null )
			{
	        if (type.equals("P")) {
	            detailedType = "PAYMENT";
	        } else if (type.equals("A")) {
	            detailedType = "ADJUSTMENT";
	        } else if (type.equals("C")) {
	            detailedType = "CREDIT MEMO";
	        } else if (type.equals("D")) {
	            detailedType = "DEBIT MEMO";
	        } else if (type.equals("L")) {
	            detailedType = "APPLY";
	        }
			}
			
        return detailedType;
		
	}

    /**
     * Only payment transactions (type "P") get a label: K is Check, $ is Cash and C is Charge. Any
     * other transaction type, or a null or unknown paymentType, gives "".
     */
    public String getDetailPaymentType() {
        String type = getString("paymentType");
        String trasactionType = getString("transactionType");
        String detailedType = "";

        if (trasactionType != null && type != null && trasactionType.equals("P")) {
            if (type.equals("K")) {
                detailedType = "Check";
            } else if (type.equals("$")) {
                detailedType = "Cash";
            } else if (type.equals("C")) {
                detailedType = "Charge";
            }
        }
        return detailedType;
    }

    /**
     * Returns the raw transactionReferenceNumber. The view subclass reaches this unformatted value
     * through super.
     */
    public String getFormatedRef() {
        return getString("transactionReferenceNumber");
    }

    /**
     * Applies the same prefixing rule as doReferenceFormat to this record's divisionCode and
     * reference fields.
     */
    public String getDetailReference() {
        if(getString("divisionCode") == null || getString("divisionCode").length() == 0)
            return getString("reference");
        else
            return getString("divisionCode") + "-" + getString("reference");
    }

}
