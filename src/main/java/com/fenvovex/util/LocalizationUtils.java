/*
 * Supplies US-English date, time and number formatters and resource-bundle messages, with one
 * shared instance per entity delegator name. addLocalizationUtilsToCache must run for a delegator
 * before getLocalizationUtils returns anything other than null. Number formatters are built on
 * first request and then kept in fields; three of them take decimal counts from CompanyInfo for
 * the instance's delegator. reset drops four of them so they are rebuilt. Messages come from the
 * com.fenvovex.resource.messages bundle and are filled in with MessageFormat.
 */
package com.fenvovex.util;

import com.fenvovex.rules.CompanyInfo;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.ofbiz.entity.GenericDelegator;

public class LocalizationUtils {

    /**
     * This locale drives the parsing number format, the date formats built with a locale and
     * message lookup; the formats declared without a locale argument use the JVM default locale
     * instead.
     */
    public Locale currencyLocale = new Locale("en", "us");
    public NumberFormat numberFormat = NumberFormat.getInstance(currencyLocale);
    public SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", currencyLocale);
    public SimpleDateFormat dateFormat8Chars = new SimpleDateFormat("MM/dd/yy", currencyLocale);
    public SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm:ss aa", currencyLocale);
    public SimpleDateFormat timeFormatMilitary = new SimpleDateFormat("HH:mm:ss", currencyLocale);    
    public SimpleDateFormat shortMonthYearFormat = new SimpleDateFormat("MMM yy", currencyLocale);
    public SimpleDateFormat dateAndTimeToMinute = new SimpleDateFormat("MM/dd/yy hh:mm aa");
    public SimpleDateFormat dateAndTimeToSecond = new SimpleDateFormat("MM/dd/yy hh:mm:ss aa");    
    public SimpleDateFormat monthOnlyFormat = new SimpleDateFormat("MM");
    public SimpleDateFormat yearOnlyFormat = new SimpleDateFormat("yyyy");
    public SimpleDateFormat hourOnlyFormat = new SimpleDateFormat("HH");//HH is 24 hour format
    public SimpleDateFormat minuteOnlyFormat = new SimpleDateFormat("mm");
    /**
     * These stay null until their getter first builds them.
     */
    public NumberFormat inventoryQuantityFormat = null;
    public NumberFormat inventoryPriceFormat = null;
    public NumberFormat inventoryCostFormat = null;
    public NumberFormat unitCostFormat = null;
    public NumberFormat weightFormat = null;
    public NumberFormat itemShippingWeightFormat = null;
    public NumberFormat currencyFormat = null;
    public NumberFormat percentFormat = null;
    public NumberFormat integerFormat = null;
    public NumberFormat discountPercentFormat = null;
    public NumberFormat commissionPercentFormat = null;
    /** formatter for integers padded to at least 2 digits. eg: 7 format is: 07 */
    public static NumberFormat twoDigitWithZero = new DecimalFormat("00");

    /**
     * Keyed by delegator name, so delegators that share a name share one instance.
     */
    private static Map<String,LocalizationUtils> localizationUtilsCache = new HashMap<String,LocalizationUtils>();
    private GenericDelegator delegator;

    public static LocalizationUtils getLocalizationUtils(GenericDelegator delegator) {
        return localizationUtilsCache.get(delegator.getDelegatorName());
    }

    /**
     * A name already in the cache keeps its first instance, and the new delegator is not stored.
     */
    public static void addLocalizationUtilsToCache(GenericDelegator delegator) {
        if (getLocalizationUtils(delegator) == null) {
            System.out.println("ADD LOCALIZATION UTIL: "+delegator.getDelegatorName());        
            LocalizationUtils localizationUtils = new LocalizationUtils();
            localizationUtilsCache.put(delegator.getDelegatorName(), localizationUtils);
            localizationUtils.setDelegator(delegator);
        } else {
            System.out.println("DO NOT ADD LOCALIZATION UTIL: "+delegator.getDelegatorName());
        }
    }

    public GenericDelegator getDelegator() {
        return delegator;
    }

    public void setDelegator(GenericDelegator delegator) {
        this.delegator = delegator;
    }

    /**
     * Only these four are cleared, so the next price, quantity, currency or percent getter
     * rebuilds them from current settings; cost, weight and the other cached formats are kept.
     */
    public void reset() {
        inventoryPriceFormat = null;
        inventoryQuantityFormat = null;
        currencyFormat = null;
        percentFormat = null;
    }

    /**
     * Return the "raw" current time as HH:MM (24 hour), without the
     * preformatted strings used for display in the UI.
     */
    public static String getTimeHHMM() {
        // Uses the default time zone: 9:05 in the evening gives 21:05 and 9:05 in the morning
        // gives 09:05.
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(new Date());
        String time = 
            twoDigitWithZero.format(cal.get(Calendar.HOUR_OF_DAY))+":"+
            twoDigitWithZero.format(cal.get(Calendar.MINUTE));
        return time;
    }

    /**
     * Parses the leading number, so '1,234.5' gives 1234.5 and '12abc' gives 12; text with no
     * leading number, or null, returns null.
     */
    public Double newDouble(String value) {
        try {
            Number n = numberFormat.parse(value);
            if (n==null) {
                return null;
            } else {
                return new Double(n.doubleValue());
            }
        } catch (Exception e) {
        }
        return null;
    }

    public DateFormat getDateAndTimeToMinuteFormat() {
        return dateAndTimeToMinute;
    }

    public DateFormat getDateAndTimeToSecondFormat() {
        return dateAndTimeToSecond;
    }
    
    public DateFormat getTimeFormat() {
        return timeFormat;
    }
    
    public DateFormat getTimeFormatMilitary() {
        return timeFormatMilitary;
    }
    
    public DateFormat getDateFormat8Chars() {
        return dateFormat8Chars;
    }

    public DateFormat getDateFormat() {
        return dateFormat;
    }

    /**
     * Expects MM/dd/yyyy, and unparseable or null input returns null. SimpleDateFormat is lenient
     * by default, so an out-of-range month such as 13/01/2020 rolls over into the next year.
     */
    public java.sql.Date newSqlDate(String date) {
        try {
            Date d = dateFormat.parse(date);
            java.sql.Date sqlDate = new java.sql.Date(d.getTime());
            return sqlDate;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * The pattern gets as many fraction digits as the company's unit-price decimals: 3 gives
     * #,##0.000 and formats 1234.5 as 1,234.500, while 0 leaves just #,##0. The result is cached,
     * so a later change to the decimals applies only after the field is cleared.
     */
    public NumberFormat getInventoryPriceFormat() {
        CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(getDelegator());
        if (inventoryPriceFormat == null) {
            StringBuffer buf = new StringBuffer("#,##0");
            int points = companyInfo.getDecimalsInUnitPrice();
            if (points > 0) {
                buf.append(".");
                for (int i=0; i < points; i++) {
                    buf.append("0");
                }
            }
            inventoryPriceFormat = new DecimalFormat(buf.toString());
        }
        return inventoryPriceFormat;
    }
    
    /**
     * Built the same way as the price format, also from the unit-price decimal count, but kept in
     * its own field, which reset does not clear.
     */
    public NumberFormat getInventoryCostFormat() {
        CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(getDelegator());
        if (inventoryCostFormat == null) {
            StringBuffer buf = new StringBuffer("#,##0");
            int points = companyInfo.getDecimalsInUnitPrice();
            if (points > 0) {
                buf.append(".");
                for (int i=0; i < points; i++) {
                    buf.append("0");
                }
            }
            inventoryCostFormat = new DecimalFormat(buf.toString());
        }
        return inventoryCostFormat;
    }
    
    /**
     * Fraction digits come from the company's inventory-quantity decimals; for example, 2 gives
     * #,##0.00.
     */
    public NumberFormat getInventoryQuantityFormat() {
        CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(getDelegator());
        if (inventoryQuantityFormat == null) {
            StringBuffer buf = new StringBuffer("#,##0");
            int i;
            int points = companyInfo.getDecimalsInInventoryQuantity();
            if (points > 0) {
                buf.append(".");
                for (i=0; i < points; i++) {
                    buf.append("0");
                }
            }
            inventoryQuantityFormat = new DecimalFormat(buf.toString());
        }
        return inventoryQuantityFormat;
    }

    public DateFormat getShortMonthYearFormat() {
        return shortMonthYearFormat;
    }

    /**
     * Shares the currencyFormat field with getCurrencyFormat, so both return the same two-decimal
     * object.
     */
    public NumberFormat getTotalCurrencyFormat() {
        if (currencyFormat == null) {
            currencyFormat = new DecimalFormat("#,##0.00");
        }
        return currencyFormat;
    }

    public NumberFormat getCurrencyFormat() {
        if (currencyFormat == null) {
            currencyFormat = new DecimalFormat("#,##0.00");
        }
        return currencyFormat;
    }

    public NumberFormat getUnitCostFormat() {
        if (unitCostFormat == null) {
            unitCostFormat = new DecimalFormat("#,##0.0000");
        }
        return unitCostFormat;
    }

    /**
     * A plain two-decimal number with no percent sign and no scaling by 100, so 0.5 prints as
     * 0.50.
     */
    public NumberFormat getPercentFormat() {
        if (percentFormat == null) {
            percentFormat = new DecimalFormat("#,##0.00");
        }
        return percentFormat;
    }

    public NumberFormat getDiscountPercentFormat() {
        if (discountPercentFormat == null) {
            discountPercentFormat = new DecimalFormat("#,##0.000");
        }
        return discountPercentFormat;
    }

    public NumberFormat getCommissionPercentFormat() {
        if (commissionPercentFormat == null) {
            commissionPercentFormat = new DecimalFormat("#,##0.000");
        }
        return commissionPercentFormat;
    }

    public NumberFormat getWeightFormat() {
        if (weightFormat == null) {
            weightFormat = new DecimalFormat("#,##0.00");
        }
        return weightFormat;
    }

    public NumberFormat getItemShippingWeightFormat() {
        if (itemShippingWeightFormat == null) {
            itemShippingWeightFormat = new DecimalFormat("#,##0.0000");
        }
        return itemShippingWeightFormat;
    }

    /**
     * Builds a new formatter on each call and overwrites integerFormat, the same field
     * getIntegerFormatPlain writes; here 1234567 gives 1,234,567.
     */
    public NumberFormat getIntegerFormat() {
        integerFormat = new DecimalFormat("#,##0");
        return integerFormat;
    }

    /**
     * No grouping, so 1234567 gives 1234567.
     */
    public NumberFormat getIntegerFormatPlain() {
        integerFormat = new DecimalFormat("###0");
        return integerFormat;
    }

    /**
     * A null date becomes an empty string rather than an error.
     */
    public String doDateFormat(Date value) {
        DateFormat fmt = getDateFormat();
        if (value==null) {
            return "";
        } else {
            return fmt.format(value);
        }
    }
    
    /**
     * Unlike the total formatters there is no null check here, so callers must pass a non-null
     * amount.
     */
    public String doInventoryQuantityFormat(Double amount) {
        NumberFormat fmt = getInventoryQuantityFormat();
        return fmt.format(amount);
    }
    
    /**
     * Returns null, not an empty string, for a null amount.
     */
    public String doTotalCurrencyFormat(Double amount) {
        NumberFormat fmt = getTotalCurrencyFormat();
        if (amount != null) {
            return fmt.format(amount);
        }
        return null;
    }

    public String doTotalPercentFormat(Double amount) {
        NumberFormat fmt = getPercentFormat();
        if (amount != null) {
            return fmt.format(amount);
        }
        return null;
    }

    public String getMessage(String key) {
        return getMessage(key, null, null, null, null);
    }

    public String getMessage(String key, Object arg0) {
        return getMessage(key, arg0, null, null, null);
    }

    public String getMessage(String key, Object arg0, Object arg1) {
        return getMessage(key, arg0, arg1, null, null);
    }

    public String getMessage(String key, Object arg0, Object arg1, Object arg2) {
        return getMessage(key, arg0, arg1, arg2, null);
    }

    /**
     * Missing arguments are padded with null, which MessageFormat prints as the text null wherever
     * the pattern refers to them.
     */
    public String getMessage(String key, Object arg0, Object arg1, Object arg2, Object arg3) {
        Object[] args = {arg0, arg1, arg2, arg3};
        return getMessage(key, args);
    }

    public String getMessage(String key, Collection collection) {
        return getMessage(key, collection.toArray());
    }

    public String getMessage(String key, List list) {
        return getMessage(key, list.toArray());
    }

    /**
     * The bundle is looked up on every call; a key not in it yields ???key??? instead of an
     * exception.
     */
    public String getMessage(String key, Object[] args) {
        MessageFormat formatter = new MessageFormat("");
        formatter.setLocale(currencyLocale);
        ResourceBundle bundle = ResourceBundle.getBundle("com.fenvovex.resource.messages", currencyLocale);
        if (bundle==null) {
            return "BUNDLE ERROR";
        }
        String returnValue = null;
        try {
            formatter.applyPattern(bundle.getString(key));
            returnValue = formatter.format(args);
        } catch (MissingResourceException e) {
            returnValue = "???"+key+"???";
        }
        return returnValue;
    }
    
    /**
     * A decimals value of 2 gives #,##0.00, so 1234.5 formats as 1,234.50; a new formatter is
     * built on every call.
     */
    public NumberFormat getFlexableNumberFormat(int decimals) {
        StringBuffer buf = new StringBuffer("#,##0.");
        for (int i=0; i < decimals; i++) {
            buf.append("0");
        }
        return new DecimalFormat(buf.toString());
    }
    
    /**
     * Turns user wildcards into a regular expression, so 'ab*c?' becomes 'ab.*c.?'. The star is
     * handled first and its replacement contains no question mark, so the two steps do not
     * interfere.
     */
    public String getConvertedRegularExpression(String regExp) {
        // convert the user's * wildcard to the regular expression ".*"
        if (regExp.contains("*")) {
            regExp = regExp.replaceAll("\\*", "\\.\\*");
        }
        // also convert the user's "?" wildcard, to ".?"
        if (regExp.contains("?")) {
            regExp = regExp.replaceAll("\\?", "\\.\\?");
        }
        return regExp;
    }
}
