/*
 * Models a bank account (checking or credit card) that hands out check numbers and guards against
 * their reuse. Each getNextCheckNumber() call advances lastCheckNumber and saves it at once, and
 * voidNextCheck uses a number this way before writing a void entry. Used-number checks query AP
 * history, open-item, check-register and voucher tables for this bankCode, optionally ignoring one
 * voucher. The remaining getters turn optional flag columns into booleans or defaults.
 */
package com.fenvovex.rules;

import com.fenvovex.util.JspFunctions;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.condition.EntityComparisonOperator;
import org.ofbiz.entity.condition.EntityExpr;

public class BankValue
extends BaseValue
{
    public static final String CHECKING_ACCOUNT = "B";
	public static final String CREDIT_CARD_ACCOUNT = "C";
	
    public static final String ASCENDING = "A";
    public static final String DESCENDING = "D";
    public static final String DEFAULT_CHECK_PRINT_ORDER = ASCENDING;
    /**
     * Sets the width that formatCheckNumber zero-fills check numbers to.
     */
    public final int checkNumberLength = 6;

    /**
     * Increments the lastCheckNumber and returns it.
     */
    public String getNextCheckNumber()
    throws GenericEntityException {
        long checkAsNumber = 0;

        String checkNumber =
        getString("lastCheckNumber");
        // A null or non-numeric lastCheckNumber makes parsing throw, which restarts the sequence
        // at 0 instead of failing.
        try {
            checkAsNumber = Long.parseLong(checkNumber);
            checkAsNumber++;
        }
        catch (Exception e) {
            checkAsNumber = 0;
        }
        // The new number is stored right away, so a second call yields the next number even if the
        // caller never saves. For example, last 123 becomes 124 and is returned through
        // formatCheckNumber.
        Long checkNumberAsLong = new Long(checkAsNumber);
        set("lastCheckNumber",checkNumberAsLong);
		//persist the incremented number right away
		store();
        return formatCheckNumber(getString("lastCheckNumber"));
    }


    /**
     * Add 1 to given check number.
     */
	
	public String getNextCheckNumber(String checkNumber)
	{
	    long checkAsNumber = 0;

	    // Pure calculation that neither reads nor stores lastCheckNumber. Returns null when the
	    // input is not a number.
	    try {
	        checkAsNumber = Long.parseLong(checkNumber);
	        checkAsNumber++;

            String tmpNumber = String.valueOf(checkAsNumber);
            tmpNumber = formatCheckNumber(tmpNumber);
	        return tmpNumber;
	    }
	    catch (Exception e) {
	        checkAsNumber = 0;
	    }
	    return null;
	}


    public String formatCheckNumber(long checkNumber) {
        return formatCheckNumber((new Long(checkNumber)).toString());
    }

    public String formatCheckNumber(Long checkNumber) {
        return formatCheckNumber((
        checkNumber.toString()));
    }
    /**
     * All overloads end here and pad through JspFunctions.zeroFill to checkNumberLength.
     */
    public String formatCheckNumber(
    String checkNumber) {
        return JspFunctions.zeroFill(
        checkNumber,checkNumberLength);
    }

    /**
    * check to make sure that any given pre printed check number has not
    * been used for this bank.
    */
    public boolean isCheckNumberAlreadyUsed( String checkNumber)
    throws GenericEntityException {
        return isCheckNumberAlreadyUsed(checkNumber,null);
    }
    /**
    * check to make sure that any given pre printed check number has not
    * been used for this bank, ignoring entries of the given voucher.
    */
    public boolean isCheckNumberAlreadyUsed(
    String checkNumber,
    String voucherCode)
    throws GenericEntityException {
        // Conditions are ANDed: same bank and same number. When voucherCode is given, the match
        // must also come from a different voucher, so a voucher rechecking its own number is not a
        // clash.
        List conditions =
        new LinkedList();
        conditions.add(
        new EntityExpr(
        "bankCode",
        EntityComparisonOperator.EQUALS,
        getString("bankCode")));
        conditions.add(
        new EntityExpr(
        "checkNumber",
        EntityComparisonOperator.EQUALS,
        checkNumber));
        if (voucherCode != null) {
            conditions.add(
            new EntityExpr(
            "voucherCode",
			EntityComparisonOperator.NOT_EQUAL,
            voucherCode));
        }
		// Tables are searched in turn, and the first non-empty result returns true.
		List l =
		getDelegator().findByAnd("ApHistory",conditions);
		if (l.size() != 0) return true;

		l =
		getDelegator().findByAnd("ApOpenItem",conditions);
		if (l.size() != 0) return true;

		l =
		getDelegator().findByAnd("CheckPrintRegister",conditions);
		if (l.size() != 0) return true;

		l =
		getDelegator().findByAnd("ApVoucher",conditions);
		if (l.size() != 0) return true;

        return false;
    }

	/**
	 * same as that above but instead of a boolean return the value itself
	 */
	public Map checkNumberNotUsed(String checkNumber) throws GenericEntityException {
        return checkNumberNotUsed(checkNumber, null);
	}

	/**
	 * same as that above but instead of a boolean return the value itself
	 */
	public Map checkNumberNotUsed(String checkNumber, String voucherCode) throws GenericEntityException {
		// Returns the first record already using the number, or null when none is found. It
		// searches CheckPrintRegister, ApHistory and ApOpenItem but not ApVoucher.
		List conditions = new LinkedList();
		conditions.add(new EntityExpr("bankCode",
			EntityComparisonOperator.EQUALS, getString("bankCode")));
		conditions.add(new EntityExpr("checkNumber",
			EntityComparisonOperator.EQUALS, checkNumber));
        if (voucherCode != null) {
            conditions.add(
            new EntityExpr(
            "voucherCode",
			EntityComparisonOperator.NOT_EQUAL,
            voucherCode));
        }
		List l = getDelegator().findByAnd("CheckPrintRegister", conditions);
		if (l.size() != 0) return (Map)l.get(0);

		l =	getDelegator().findByAnd("ApHistory", conditions);
		if (l.size() != 0) return (Map)l.get(0);

		l =	getDelegator().findByAnd("ApOpenItem", conditions);
		if (l.size() != 0) return (Map)l.get(0);

        return null;
	}

	/**
	 * does not check to see if check number is used it merely checks format
	 * consistency
	 */
	public boolean checkCheckNumberFormatOk(String checkNumber) {
		if (checkNumber == null) return true;
		if (checkNumber.trim().length() == checkNumberLength) {
			return false;
		}
		return true;
    }
    public String getDisplayString()
    {
        return getString("bankCode")+" - "+getString("name");
    }


    /**
     * void the given check number with the given date.
     */
    public void voidCheck(String checkNumber, Date checkDate) throws GenericEntityException {
        // Creates a CheckPrintRegister row marking the number void: type and flag V, vendor VOID,
        // voucher V, page 1, dated checkDate.
        Map tmpMap = new HashMap();
        tmpMap.put("checkType","V");
        tmpMap.put("bankCode",getString("bankCode"));
        tmpMap.put("checkNumber",checkNumber);
        tmpMap.put("vendorCode","VOID");
        tmpMap.put("voucherCode","V");
        tmpMap.put("checkDate",checkDate);
        tmpMap.put("checkFlag","V");
        tmpMap.put("voucherPageNumber", new Integer(1));
        CheckPrintRegisterValue checkPrintRegister = (CheckPrintRegisterValue) getDelegator().create("CheckPrintRegister",tmpMap);
    }

    /**
     * void the next check number with the given date.
     */
    public void voidNextCheck(Date checkDate) throws GenericEntityException {
        // getNextCheckNumber() stores the advanced number before the void row is written, so that
        // method will not hand out the voided number again.
        voidCheck(getNextCheckNumber(),checkDate);
    }

	/**
	 * returns true if pre-numbered checks are used
	 */
	public boolean usePreNumberedChecks() {
		// A missing flag counts as yes. Only a non-null value other than "Y", such as "N" or "y",
		// turns pre-numbered checks off.
		String preNumberedChecks = getString("preNumberedChecks");
		if (preNumberedChecks != null) {
            if (!preNumberedChecks.equals("Y")) {
                return false;
            }
		}
		return true;
	}

    public String getUseCheckPrintOrder() {
        String tmp = getString("checkPrintOrder");
        // A null or blank checkPrintOrder falls back to ascending ("A").
        if ( tmp == null || tmp.trim().length() == 0) {
            tmp = DEFAULT_CHECK_PRINT_ORDER;
        }
        return tmp;
    }

    public boolean getIsActive() {
        String activeFlag = getString("activeFlag");
        // Strict test: blank means active, but otherwise only an exact "Y" is active, so "y" or
        // "X" count as inactive.
        if ( activeFlag == null || activeFlag.trim().length() == 0) {
            activeFlag = "Y";
        }
        return activeFlag.equals("Y");
    }

    public boolean getIsActiveStatus() {
        // Lenient counterpart: only "N" in either case means inactive. Null, blank and any other
        // value count as active.
        String activeFlag = getString("activeFlag");
        if (activeFlag != null && activeFlag.equalsIgnoreCase("N"))
           return false;
        else
           return true;
   }

}
