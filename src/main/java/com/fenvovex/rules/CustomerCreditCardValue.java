package com.fenvovex.rules;

import com.fenvovex.util.LocalizationUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.ofbiz.entity.GenericEntityException;

/**
 * Customer Credit Card Values are considered expired once their expire date has passed.
 */

public class CustomerCreditCardValue extends BaseValue
{
	/**
	 * Returns "" when the card has no related CreditCompany or when the lookup throws; other
	 * failures are printed and swallowed.
	 */
	public String getCreditCardNumberTrimmed() throws GenericEntityException
	{
		try{
			CreditCompanyValue creditCompany = (CreditCompanyValue)this.getRelatedOne("CreditCompany");
			if(creditCompany == null)
			{
				return "";
			}
			return creditCompany.getCreditCardNumberTrimmed(this.getStringBlankIfNull("creditCardNumber").trim());
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return "";
	}

    /**
     * Returns the last 4 digits of the trimmed Credit Card Number.  If the trimmed
     * number could not be determined an empty string is returned.
     */

    public String getCreditCardNumberTrimmedSafe() throws GenericEntityException
    {
        // Keeps at most the last four characters; anything of four or fewer is returned whole,
        // including "".
        String ccNum = getCreditCardNumberTrimmed();
        if(ccNum.length() > 4)
        {
            ccNum = ccNum.substring(ccNum.length()-4);
        }
        return ccNum;
    }

    /**
     * A card expires once its expireDate is before now, so one dated today counts as expired after
     * its time of day; no date means never expired.
     */
    public boolean getIsExpired()
    {
        Date expireDate = this.getDate("expireDate")  ;
        if(expireDate != null)
        {
            Date today = new Date();
            if(expireDate.before(today))
                return true;
        }
            return false;
    }

    /**
     * Returns null if no expire value has been set.
     */
    public String getExpireMonthFmt()
    {
        GregorianCalendar cal = new GregorianCalendar();
        if(this.get("expireDate") != null)
        {
            cal.setTime((Date)this.get("expireDate"));
            // Calendar months are 0-based, hence the +1; the formatter pads to two digits, so
            // March gives "03".
            return LocalizationUtils.twoDigitWithZero.format(cal.get(Calendar.MONTH) + 1);
        }
        return null;
    }

    /**
     * Same as getExpireMonthFmt without padding, so March gives "3"; returns null when no date is
     * set.
     */
    public String getExpireMonth()
    {
        GregorianCalendar cal = new GregorianCalendar();
        if(this.get("expireDate") != null)
        {
            cal.setTime((Date)this.get("expireDate"));
            return ""+(cal.get(Calendar.MONTH) + 1);
        }
        return null;
    }

    /**
     * Returns null if no expire value has been set.
     */
    public String getExpireYear()
    {
        GregorianCalendar cal = new GregorianCalendar();
        if(this.get("expireDate") != null)
        {
            cal.setTime((Date)this.get("expireDate"));
            return ""+(cal.get(Calendar.YEAR));
        }
        return null;
    }

    /**
     * Flags the Credit Card as deleted and stores it.
     * @throws org.ofbiz.entity.GenericEntityException
     */
    public void markAsDeleted() throws GenericEntityException
    {
        // Soft delete: the row is kept and only its status flag becomes "D", then it is saved
        // immediately.
        this.setString("creditCardStatusFlag","D");
        store();
    }

    public boolean getIsDeleted()
    {
        return this.getStringBlankIfNull("creditCardStatusFlag").equalsIgnoreCase("D");
    }
}
