package com.fenvovex.rules;

import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.FeedBackMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;

/**
 * Wraps one row of the Terms entity and derives display text, method keys and clamped field values
 * from it; most instance getters return an empty string or zero when no row is set.
 */
public class Terms extends Rule {
    private GenericValue terms;
    public static final String MSG_F                = "All charges invoiced on or before the var1 th day of the current month will be entitled to a var2 % discount if paid by the var3 th day of the var4 th month. The invoice is due by the var6 th day of the var6 th month (31 for end of month).";
    public static final String MSG_N                = "Customer is entitled to var1 % discount if paid within var2 days from invoice.  Net invoice is due in var3 days.";
    public String getMethodKey() {
        if (terms == null) {
            return "terms.method.fixed";
        }
        String meth = (String) terms.get("method");
        // A null method maps to the fixed key here, while getMethod maps null or blank to "N", so
        // the two key methods can disagree for the same row.
        if (meth == null || meth.equalsIgnoreCase("F")) {
            return "terms.method.fixed";
        }
        return "terms.method.days";
    }
    public Terms() {
    }
    public Terms(GenericDelegator delegator) {
        super(delegator);
    }
    public Terms(GenericValue terms) {
        super(terms.getDelegator());
        this.terms = terms;
    }
    public GenericValue getTerms(){
        return terms;
    }
    public void setTerms(GenericValue terms){
        this.terms = terms;
    }
    /**
     * Gets a message showing the fixed or net days allowed discount.
     */
    public String getTermsMessage() {
        if (terms == null) {
            return "";
        }
        String message = null;
        // Any method other than "N" (case-insensitive), including lowercase "f" or an unknown
        // code, falls into the fixed-date branch; blank or null takes the net-days branch.
        if (getMethod(terms.getString("method")).equals("N")) {
            message = MSG_N;
            // Raw field values are used here, not the clamped getters, and a null field throws a
            // NullPointerException on toString.
            message = message.replaceAll("var1", terms.getLong("rate").toString());
            message = message.replaceAll("var2", terms.getLong("daysAllowed").toString());
            message = message.replaceAll("var3", terms.getLong("daysFromInvoice").toString());
        } else {
            // The fixed template has no "var5" placeholder, so the daysFromInvoice replacement
            // never changes the text and both trailing placeholders show discountMonth.
            message = MSG_F;
            message = message.replaceAll("var1", terms.getLong("daysAllowed").toString());
            message = message.replaceAll("var2" , terms.getLong("rate").toString());
            message = message.replaceAll("var3" , terms.getLong("dueDay").toString());
            message = message.replaceAll("var4" , terms.getLong("dueMonth").toString());
            message = message.replaceAll("var5" , terms.getLong("daysFromInvoice").toString());
            message = message.replaceAll("var6" , terms.getLong("discountMonth").toString());
        }
        return message;
    }
    /**
     * Gets the fixed or days allowed method key.
     */
    public String getMethodTableKey() {
        if (terms == null) {
            return "";
        }
        String method = getMethod();
        if (method.equals("F")) {
            return "terms.method.fixed";
        }
        if (method.equals("N")) {
            return "terms.method.days";
        }
        // Unreachable while getMethod only returns "F" or "N", because the blank case already
        // returned above.
        return null;
    }
    /**
     * Gets the method field or days allowed if the field is blank
     */
    public String getMethod() {
        if (terms == null) {
            return "";
        }    
        return getMethod(terms.getString("method"));
    }
    /**
     * Gets either fixed "F" or days allowed "N".
     */
    public static String getMethod(String method) {
        // Blank or null is treated as net days, and any value other than "N" counts as fixed, so
        // an unrecognised code becomes "F".
        if (method == null || method.length() == 0 || method.equalsIgnoreCase("N")) {
            return "N";
        }
        return "F";
    }
    /**
     * Gets the discount rate (in %) or 0
     */
    public Long getRate() {
        if (terms == null) {
            return new Long("0");
        }
        return getRate(terms.getLong("rate"));
    }
    /**
     * Adjusts the discount rate to between 0 and 100
     */
    public static Long getRate(Long rate) {
        // Clamps to 0..100 without changing a value inside the range; for example -5 becomes 0,
        // 150 becomes 100 and null becomes 0.
        if (rate == null || rate.compareTo(new Long("0")) < 0) {
            rate = new Long("0");
        } else if (rate.compareTo(new Long("100")) > 0) {
            rate = new Long("100");
        }
        return rate;
    }
    /**
     * Number of days allowed for discount or 0
     */
    public Long getDaysAllowed() {
        if (terms == null) {
            return new Long("0");
        }
        return getDaysAllowed(terms.getLong("daysAllowed"));
    }
    /**
     * Adjusts "days allowed for discount" to between 1 and 31
     */
    public static Long getDaysAllowed(Long daysAllowed) {
        // The floor is 1, not 0, so a stored 0 or null reads as one day; for example 45 becomes
        // 31.
        if (daysAllowed == null || daysAllowed.compareTo(new Long("1")) < 0) {
            daysAllowed = new Long("1");
        } else if (daysAllowed.compareTo(new Long("31")) > 0) {
            daysAllowed = new Long("31");
        }
        return daysAllowed;
    }
    /**
     * Number of days from the invoice date that the discount date occurs.  If the invoice date
     * is after the daysAllowed day of the month then add on the discountMonth.
     */
    public Long getDaysFromInvoice() {
        if (terms == null) {
            return new Long("0");
        }        
        return getDaysFromInvoice(terms.getLong("daysFromInvoice"));
    }
    /**
     * Adjusts days from invoice to between 1 and 31
     */
    public static Long getDaysFromInvoice(Long daysFromInvoice) {
        if ( daysFromInvoice == null || daysFromInvoice.compareTo(new Long("1")) < 0) {
            daysFromInvoice = new Long("1");
        } else if (daysFromInvoice.compareTo(new Long("31")) > 0) {
            daysFromInvoice = new Long("31");
        }
        return daysFromInvoice;
    }
    /**
     * Number of the day of the month (dueDay of dueMonth) that is the due date.
     */
    public Long getDueDay() {
        if (terms == null) {
            return new Long("0");
        }
        return getDueDay(terms.getLong("dueDay"));
    }
    /**
     * Adjusts the due day to 1 through 31.
     */
    public static Long getDueDay(Long dueDay) {
        // Clamps to a calendar day 1..31 without checking month length; day 31 is only capped to
        // the real month end later, when dates are computed.
        if (dueDay == null || dueDay.compareTo(new Long("1")) < 0) {
            dueDay = new Long("1");
        } else if (dueDay.compareTo(new Long("31")) > 0) {
            dueDay = new Long("31");
        }     
        return dueDay;   
    }
    /**
     * The month of the year from (and including) that the due date is calculated.
     * If the invoice date is after the daysAllowed day of the month then 
     * add on the dueMonth.
     */
    public Long getDueMonth() {
        if (terms == null) {
            return new Long("0");
        }
        return getDueMonth(terms.getLong("dueMonth"));
    }
    /**
     * Adjusts the month to 1 through 12.
     */
    public static Long getDueMonth(Long dueMonth) {
        // Clamps to 1..12, so a stored 0 reads as 1 here even though the date computation in
        // TermsValue adds the raw stored value.
        if (dueMonth == null || dueMonth.compareTo(new Long("1")) < 0) {
            dueMonth = new Long("1");
        } else if (dueMonth.compareTo(new Long("12")) > 0) {
            dueMonth = new Long("12");
        }
        return dueMonth;
    }
    /**
     * The month of the invoice date from (and including) that the discount date 
     * is calculated for a fixed date method.
     */
    public Long getDiscountMonth() {
        if (terms == null) {
            return new Long("0");
        }
        return getDiscountMonth(terms.getLong("discountMonth"));
    }
    /**
     * Adjusts the month to 1 through 12.
     */
    public static Long getDiscountMonth(Long discountMonth) {
        if (discountMonth == null || discountMonth.compareTo(new Long("1")) < 0) {
            discountMonth = new Long("1");
        } else if (discountMonth.compareTo(new Long("12")) > 0) {
            discountMonth = new Long("12");
        }
        return discountMonth;
    }
    /**
     * Determines if it is ok to delete the terms.  Returns a FeedBackMessage indicating
     * a problem if the terms cannot be deleted.
     */
    public FeedBackMessage isOkToDelete() throws GenericEntityException {
        if (terms == null) {
            throw new IllegalStateException("terms is null: Terms.isOkToDelete");
        }
        // Looks the row up again by its code instead of using the held value, so the dependency
        // check sees the stored state.
        return isOkToDelete(terms.getString("termsCode"), getDelegator());
    } 
     /**
     * Determines if it is ok to delete the terms.  Returns a FeedBackMessage indicating
     * a problem if the terms cannot be deleted.
     */
    public static FeedBackMessage isOkToDelete(String termsCode, GenericDelegator delegator) throws GenericEntityException {
        HashMap map = new HashMap();
        map.put("termsCode", termsCode);
        GenericValue terms = delegator.findByPrimaryKey("Terms", map);
        // The result of findByPrimaryKey is passed on unchecked, even when no row with that code
        // exists.
        List dependentTables = DatabaseUtil.getDatabaseUtil(delegator).getDependentTableList(terms);
        if (dependentTables.size() > 0) {
            return new FeedBackMessage("delete.denied", FeedBackMessage.ERROR, termsCode);
        }
        return null;
    }    
    /** 
     * Gets a terms by code.
     */
    public static GenericValue getTerms(String termsCode, GenericDelegator delegator) throws GenericEntityException {
        HashMap map = new HashMap();
        // The code is passed through DatabaseUtil.getString before lookup, unlike isOkToDelete, so
        // both paths must agree on how codes are normalised.
        map.put("termsCode",  DatabaseUtil.getDatabaseUtil(delegator).getString(termsCode));
        return delegator.findByPrimaryKey("Terms", map);
    }
    /**
     * Determines if the new code can be added. Returns a FeedBackMessage indicating a problem if the code cannot be added.
     */
    public static FeedBackMessage getCodeOk(String newCode, GenericDelegator delegator) throws GenericEntityException {
        // Returns null when the code may be added; any non-null message means it may not.
        if (newCode == null || newCode.length() == 0) {
            return new FeedBackMessage( "terms.error.blankCode", FeedBackMessage.ERROR);
       }
        GenericValue terms = getTerms(newCode, delegator);
        if (terms != null) {
            return new FeedBackMessage( "terms.error.duplicateCode", FeedBackMessage.ERROR, newCode);
        } 
        return null;
    }
    /**
     * Gets "N" or "Y" for the N/Y cashFlag or "N" if blank.
     */
    public String getCashFlag() {
        if (terms == null) {
            return "";
        }    
        return getCashFlag(terms.getString("cashFlag"));
    }
    /**
     * Gets "N" or "Y" for the N/Y cashFlag or "N" if blank.
     */
    public static String getCashFlag(String cash) {
        if (cash == null || cash.length() == 0) {
            return "N";
        } 
        // Any non-blank value passes through unchanged, so lowercase "y" or other values come back
        // as they were stored.
        return cash;
    }
    /**
     * Gets "YES" or "NO"
     */
    public String getCashKey() {
        if (terms == null) {
            return null;
        } 
        return getCashKey(terms.getString("cashFlag"));
    }
    /**
     * Gets "YES" or "NO"
     */
    public static String getCashKey(String cash) {
        // Only an exact "Y" gives "YES"; everything else, including null and lowercase "y", gives
        // "NO".
        if (getCashFlag(cash).equals("Y")) {
            return "YES";
        } 
        return "NO";
    }      
    /**
     * Gets the entire terms table ordered by code.
     */
    public static List getTermsList(GenericDelegator delegator) throws GenericEntityException {
        List orderBy = new ArrayList(1);
        orderBy.add("termsCode");
        // The cached lookup may return rows that lag behind recent writes to the table.
        return delegator.findAllCache("Terms", orderBy);
    }
    /**
     * Gets the entire terms table ordered by code as option menu entries.
     */
    public static List getTermsOptionMenu(GenericDelegator delegator) throws GenericEntityException {
        List l = getTermsList(delegator);
        List returnList = new ArrayList(l.size());
        for(int i = 0; i < l.size(); i++) {
            GenericValue terms = (GenericValue) l.get(i);
            HashMap map = new HashMap(3);
            map.put("value", terms);
            map.put("key", terms.get("termsCode"));       
            // A null description appears as the text "null" in the option label.
            map.put("optionString", terms.get("termsCode") + " - " + terms.get("description"));  
            returnList.add(map);
        }
        return returnList;
    }
}
