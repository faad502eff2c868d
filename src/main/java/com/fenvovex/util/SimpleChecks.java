package com.fenvovex.util;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.ofbiz.entity.GenericDelegator;

/**
 * Checking methods
 * 
 * 
 */
public class SimpleChecks {

    /**
     * Checks that the String DoM is a valid Day of Month
     * 
     * @param day
     * @return true if the day is valid
     */
    public static boolean dayOfMonth(String day) {
        // A string that does not parse as an int, including blank, padded or out-of-range text,
        // leaves intDay at 0, and the range test then rejects it.
        if (day == null)
            return false;
        int intDay = 0;
        try {
            intDay = Integer.parseInt(day);
        } catch (Exception e) {
            intDay = 0;
        }
        // Accepts 1 to 31 for any month, so "31" passes even for shorter months.
        if (intDay > 0 && intDay < 32)
            return true;
        else
            return false;
    }

    /**
     * Checks if String is between 1 - 12
     * 
     * @param month
     * @return true if month is between 1-12
     */
    public static boolean isMonth(String month) {
        if (month == null)
            return false;
        // A parse failure falls back to 0, which lies outside 1 to 12 and is rejected.
        int intMonth = 0;
        try {
            intMonth = Integer.parseInt(month);
        } catch (Exception e) {
            intMonth = 0;
        }
        if (intMonth > 0 && intMonth < 13)
            return true;
        else
            return false;
    }

    /**
     * Checks to see if the String is null or zero length when trimmed.
     * 
     * @param str
     * @return true if the passed String is null or zero length when trimmed.
     */
    public static boolean isZeroLength(String str) {
        // Whitespace-only strings count as zero length because trim removes all of their
        // characters.
        if (str == null)
            return true;
        if (str.trim().length() == 0)
            return true;
        return false;
    }

    /**
     * Checks to see if the provided String is a number (positive number up to a billion)
     * 
     * @param theNumber
     * @return true if the string is a number up to a billion
     */
    public static boolean isNumber(String theNumber) {
        // Both bounds are inclusive and fractions are allowed, so "0", "12.5" and "1000000000" all
        // pass.
        return isNumber(theNumber, 0, 1000000000);
    }

    /**
     * Checks to see if the String number is in the provided range. low <= number <= high
     * 
     * @param theNumber
     * @param low
     * @param high
     * @return true if the String can be converted to a number and in the range specified.
     */
    public static boolean isNumber(String theNumber, double low, double high) {
        // A null or unparseable string makes parseDouble throw, and the method returns false.
        // "NaN" parses but fails both comparisons. Grouped text such as "1,000" fails unless it
        // goes through makeParseable first.
        double num = 0;
        try {
            num = Double.parseDouble(theNumber);
        } catch (Exception e) {
            return false;
        }
        if (num >= low && num <= high)
            return true;
        else
            return false;
    }

    /**
     * Method used to straighten up inventory quantities. Many fields on the database store quantity
     * as Double. To adjust for rounding errors, we use the InventoryQuantity formatter.... and reparse
     * the value with one consistent format.
     * 
     * @param value
     * @param delegator
     * @return more stable Double value of the number
     */
    public static Double invQtyFix(Double value , GenericDelegator delegator) {
        // Rounds by formatting with the inventory quantity format and parsing the result back.
        // With a two-decimal format, 2.9999999 becomes "3.00" and then 3.0. Only commas are
        // stripped, so the parse expects '.' as the decimal separator.
        NumberFormat fmt = LocalizationUtils.getLocalizationUtils(delegator).getInventoryQuantityFormat();
        String tmp = fmt.format(value);
        return Double.parseDouble(makeParseable(tmp));
    }

    /**
     * Method used to straighten up inventory quantities. Many fields on the database store quantity
     * as Double. To adjust for rounding errors, we use the InventoryQuantity formatter.... and reparse
     * the value with one consistent format.
     * 
     * @param value
     * @param delegator
     * @return more stable double value of the number
     */
    public static double invQtyFix(double value , GenericDelegator delegator) {
        NumberFormat fmt = LocalizationUtils.getLocalizationUtils(delegator).getInventoryQuantityFormat();
        String tmp = fmt.format(value);
        return Double.parseDouble(makeParseable(tmp));
    }

    /**
     * Converts value to More Stable Double (locale aware quantity fix)
     *
     * @param value
     * @param delegator
     * @return more stable double value of the number
     */
    public static double invQtyFix(Object value, GenericDelegator delegator) {
        // The value's toString must be plain numeric text, and a null value throws.
        return invQtyFix(value.toString(), delegator);
    }

    /**
     * Converts value to More Stable Double (locale aware quantity fix)
     *
     * @param value
     * @param delegator
     * @return more stable double value of the number
     */
    public static double invQtyFix(String value, GenericDelegator delegator) {
        NumberFormat fmt = LocalizationUtils.getLocalizationUtils(delegator).getInventoryQuantityFormat();
        // The input string is parsed as given, so grouped input like "1,234" throws
        // NumberFormatException. Commas are stripped only from the formatted result.
        String tmp = fmt.format(new Double(value));
        return Double.parseDouble(makeParseable(tmp));
    }

    /**
     * Converts value to More Stable Double (locale aware quantity fix)
     *
     * @param value
     * @param delegator
     * @return more stable Double value of the number
     */
    public static Double invQtyFixD(String value, GenericDelegator delegator) {
        NumberFormat fmt = LocalizationUtils.getLocalizationUtils(delegator).getInventoryQuantityFormat();
        String tmp = fmt.format(new Double(value));
        return Double.parseDouble(makeParseable(tmp));
    }

    /**
     * Method used to straighten up inventory costs. 
     *
     * @param value
     * @param delegator
     * @return more stable Double value of the number
     */
    public static Double invCostFix(Double value , GenericDelegator delegator) {
        // Same round trip as invQtyFix, but through the cost formatter, so results follow cost
        // precision rather than quantity precision.
        String tmp = JspFunctions.fmtInvCostD(value, delegator);
        return Double.parseDouble(makeParseable(tmp));
    }

    /**
     * Method used to straighten up inventory cost . 
     *
     * @param value
     * @param delegator
     * @return more stable double value of the number
     */
    public static double invCostFix(double value , GenericDelegator delegator) {
        String tmp = JspFunctions.fmtInvCostD(value, delegator);
        return Double.parseDouble(makeParseable(tmp));
    }

    /**
     * Converts an int value to a double. 
     *
     * @param value
     * @param delegator
     * @return double value of the number
     */
    public static double getAsDouble(int value , GenericDelegator delegator) {
        // There is no String overload, so this call resolves to the Object version and takes its
        // String branch, which does no rounding.
        String tmp = value + "";
        return getAsDouble(tmp, delegator);
    }

    /**
     * Converts value to More Stable Double (locale aware cost fix)
     *
     * @param value
     * @param delegator
     * @return more stable double value of the number
     */
    public static double getAsDouble(Object value, GenericDelegator delegator) {
        // Double, Long and String values come back without rounding, and Strings only lose their
        // commas. Every other type is rounded through the cost formatter.
        if (value instanceof Double )
            return ((Double)value).doubleValue();
        if (value instanceof Long )
            return ((Long)value).doubleValue();
        if (value instanceof String )
            return Double.parseDouble(makeParseable((String)value));
        String tmp = JspFunctions.fmtInvCostD(value, delegator);
        return Double.parseDouble(makeParseable(tmp));
    }

    /**
     *  Strips the Seperator Characters from the String to make it parseable:
     * <BR> test: String tmp = JspFunctions.fmtInvCost(1234567.89);
     * <BR> System.out.println(tmp+" "+makeParseable(tmp));
	 * <BR>				result: 1,234,567.89 1234567.89
     * 
     * @param str
     * @return Amount without Commas
     */
    public static String makeParseable(String str) {
        if (str == null)
            return str;
        // The first argument is a regular expression. Only commas are removed, and any other
        // grouping character stays.
        String returnString = str.replaceAll(",", "");
        return returnString;
    }

    /**
     * Returns a string formatted like this 'MM/dd/yy'
     * 
     * @return date as a string in 'MM/dd/yy'
     */
    public static String getCurrentDateString() {
        // A new formatter is made per call because SimpleDateFormat is not thread-safe. It uses
        // the default time zone.
        SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yy");
        return dateformat.format(new Date());
    }

    /**
     * Implemented to take a short, integer string (codes / vendors / etc.) and left pad it
     * with zeros to the given number of digits, keeping a leading non-digit character in front.
     * @param origValue
     * @param digits
     * @return the zero padded value
     */
    public static String getFmtCodeNumber(String origValue, int digits ) {
        // Always builds at least one zero, even when digits is zero or negative.
        String zeros = "0";
        for (int i=0;i<digits-1;i++){
            zeros += "0";
        }
        if (origValue == null)
            return zeros;
        origValue = origValue.trim();
        if (origValue.length() ==0)
            return zeros;
        // A trimmed value already at the target width or longer is returned unchanged and never
        // truncated.
        if (origValue.length() >= zeros.length())
            return origValue;
        char firstChar = '0';
        // A leading non-digit stays in front and counts toward the width: digits 6 and "A12" give
        // "A00012".
        if ( ! origValue.substring(0,1).matches("[0-9]")) {
            firstChar = origValue.charAt(0);
            origValue = origValue.substring(1);
        }
        int len = origValue.length();
        System.out.println("WORK... "+"["+firstChar+"]["+zeros.substring(len+1)+"]["+origValue+"]");
        // The default firstChar '0' supplies one pad zero, hence substring(len+1). For example,
        // digits 6 and "12" give "0" + "000" + "12" = "000012".
        String returnString = firstChar+zeros.substring(len+1)+origValue;
        return returnString;
    }

} /* EndClass: SimpleChecks */
