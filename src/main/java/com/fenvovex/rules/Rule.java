/*
 * Validates request form fields for an entity table and gathers the accepted values into a
 * caller's map as dates, numbers or strings, while writing keyed error messages to a FeedBack. The
 * check overloads fill in defaults and pass everything to the eleven-argument check. That method
 * reads the raw value, runs each check whose bit is set in checkFor, calls optional reflective
 * getXxxOk validators and then stores the value. The overloads steer the core through the instance
 * flags applyDefault and checkDoubleRange, so those flags are state shared between calls. Separate
 * helpers check file paths, unique codes and foreign keys, and they reach the database through the
 * delegator, which must be set before any database method runs.
 */
package com.fenvovex.rules;

import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.FeedBack;
import com.fenvovex.util.FeedBackMessage;
import com.fenvovex.util.SimpleChecks;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.ofbiz.base.util.Debug;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;
import org.ofbiz.entity.model.ModelFieldType;

public class Rule {
    public static final String module = Rule.class.getName();
    /**
     * Check flags are distinct powers of two, so callers combine them with bitwise OR. For example
     * NOT_BLANK | INTEGER is 17, and check tests each bit with (checkFor & FLAG) == FLAG.
     */
    public static final int NO_CHECK = 0;
    public static final int NOT_BLANK = 1;
    public static final int VALID_DATE = 2;
    public static final int POSITIVE_DECIMAL = 4;
    public static final int Y_OR_N = 8;
    public static final int INTEGER = 16;
    public static final int DECIMAL = 32;
    public static final int NON_ZERO = 64;
    public static final int VALID_DATE_RANGE = 128;
    public static final int POSITIVE_OR_ZERO_DECIMAL = 256;
    /**
     * Passed only to the VALID_DATE parse; the VALID_DATE_RANGE branch parses with the
     * two-argument getAsDate and does not use it.
     */
    private String dateFormat = "";
    private String dateTimeFormat = "";
    /**
     * Used as the default message key prefix and for the field type lookup in check; since it
     * starts non-null, that lookup runs unless the name is set to null.
     */
    private String tableName = "None";
    /**
     * Both flags are read only by the core check; most overloads change them before delegating and
     * set them back to true afterwards.
     */
    private boolean checkDoubleRange = true;
    private boolean applyDefault = true;
    private GenericDelegator delegator;

    public Rule() {
        super();
    }

    public Rule(GenericDelegator delegator) {
        super();
        this.delegator = delegator;
    }

    public Rule(String tableName, GenericDelegator delegator) {
        super();
        this.delegator = delegator;
        setTableName(tableName);
    }

    /**
     * Throws instead of returning null, so every database-backed method fails early with
     * IllegalStateException when no delegator was given.
     */
    public GenericDelegator getDelegator() {
        if (delegator == null) {
            throw new IllegalStateException("Delegator was not set before call to getDelegator()");
        }
        return delegator;
    }

    public DatabaseUtil getDatabaseUtil() {
        GenericDelegator delegator = getDelegator();
        if (delegator == null) {
            throw new IllegalStateException("Delegator was not set before call to getDatabaseUtil()");
        }
        return DatabaseUtil.getDatabaseUtil(delegator);
    }

    public CompanyInfo getCompanyInfo() {
        GenericDelegator delegator = getDelegator();
        if (delegator == null) {
            throw new IllegalStateException("Delegator was not set before call to getCompanyInfo()");
        }
        return CompanyInfo.getCompanyInfo(delegator);
    }

    public void setDelegator(GenericDelegator delegator) {
        this.delegator = delegator;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }

    /**
     * Lower-cases only the first letter, for example "SalesOrder" becomes "salesOrder"; the table
     * name must be non-empty or substring throws.
     */
    public String getMessageTableName(String table) {
        // return the message table entry: the table name with a lower case first letter
        return table.substring(0, 1).toLowerCase() + table.substring(1, table.length());
    }

    public String getMessageTableName() {
        return getMessageTableName(tableName);
    }

    public boolean isLocalFile(String field, FeedBack feedBack, HttpServletRequest request) throws GenericEntityException {

        // Defaults to an optional field that must name a regular file.
        return isLocalFile(field, feedBack, request, true, false);

    }

    /**
     * Returns true only when the parameter names an existing file, or an existing directory when
     * isDir is set. A blank value with ignoreBlank returns false without any message, so false
     * does not always mean an error was reported.
     */
    public boolean isLocalFile(String field, FeedBack feedBack, HttpServletRequest request, boolean ignoreBlank,
            boolean isDir) throws GenericEntityException {

        // Message key is prefix plus field, for example "generic.error.invalid.dir." followed by
        // the field name when isDir is set.
        String messagePrefix = "generic.error.invalid.file.";
        if (isDir) {
            messagePrefix
                    = "generic.error.invalid.dir.";
        }

        String value = request.getParameter(field);
        // not mandatory and not there just return
        if ((value == null || value.length() == 0) && ignoreBlank) {
            return false;
        }

        // do a file test for local location
        File theFile = new File(value);

        System.out.println("isLocalFile()  file: " + theFile + "  is file? " + theFile.isFile());

        // A value that exists but is the wrong kind, such as a directory when a file is wanted,
        // also fails here.
        if (theFile == null || isDir && !theFile.isDirectory() || !isDir && !theFile.isFile()) {
            feedBack.addKeyedMessage(field, new FeedBackMessage(messagePrefix + field, FeedBackMessage.ERROR));
            return false;
        }

        return true;
    }

    public void checkUniqueCode(String field, FeedBack feedBack, Map values, HttpServletRequest request) throws GenericEntityException {
        List tmp = new ArrayList();
        tmp.add(field);
        // Single-field and list forms default to upshifting and to rejecting blanks.
        checkUniqueCode(tmp, feedBack, values, request, true);
    }

    public void checkUniqueCode(List fields, FeedBack feedBack, Map values, HttpServletRequest request) throws GenericEntityException {
        checkUniqueCode(fields, feedBack, values, request, true);
    }

    public void checkUniqueCode(String field, FeedBack feedBack, Map values, HttpServletRequest request, boolean upshift) throws GenericEntityException {
        List tmp = new ArrayList();
        tmp.add(field);
        this.checkUniqueCode(tmp, feedBack, values, request, upshift);
    }

    public void checkUniqueCode(List fields, FeedBack feedBack, Map values, HttpServletRequest request, boolean upshift) throws
            GenericEntityException {
        checkUniqueCode(fields, feedBack, values, request, upshift, false);
    }

    /**
     * Builds a primary key from every listed field's request value and looks it up in the current
     * table. A hit reports a duplicate, and a miss copies only the last field's value into values.
     * For fields [companyId, code], both go into the key but only code is stored.
     */
    public void checkUniqueCode(List fields, FeedBack feedBack, Map values, HttpServletRequest request, boolean upshift,
            boolean allowBlank) throws GenericEntityException {
        boolean ok = true;
        HashMap map = new HashMap();
        String field = null;
        String newValue = null;
        // The ok test in the loop condition never stops the loop early, because the blank branch
        // returns directly.
        for (int i = 0; i < fields.size() && ok; i++) {
            field = (String) fields.get(i);
            newValue = request.getParameter(field);
            // value must be entered no blanks allowed
            if (newValue == null || newValue.length() == 0) {
                // A blank value with allowBlank still goes into the key map, as null or an empty
                // string.
                if (!allowBlank) {
                    feedBack.addKeyedMessage(field, new FeedBackMessage(getMessageTableName() + ".error.blank" + "." + field,
                            FeedBackMessage.ERROR));
                    // Returns before any lookup, so nothing is added to values.
                    ok = false;
                    return;
                }
            } else {
                // upshift if necessary
                if (upshift) {
                    // Upshifting goes through DatabaseUtil.getString; the other branch only trims.
                    newValue = getDatabaseUtil().getString(newValue);
                } else {
                    newValue = newValue.trim();
                }
            }
            // add to key map
            map.put(field, newValue);
        }
        // attempt to find this guy
        GenericDelegator delegator = getDelegator();
        // Runs after the loop, so every field in the list is part of one composite key.
        GenericValue gv = delegator.findByPrimaryKey(getTableName(), map);
        if (ok && gv != null) {
            // field and newValue still hold the last loop entry, so the duplicate message is keyed
            // to the last field and shows that field's value.
            feedBack.addKeyedMessage(field, new FeedBackMessage(getMessageTableName() + ".error.duplicateCode",
                    FeedBackMessage.ERROR, newValue));
            ok = false;
            return;
        }
        // no errors passed back the value so it can get put in database
        if (ok) {
            // Only the last field is stored; the earlier key fields are expected to be in values
            // already or set by the caller.
            values.put(field, newValue);
        }
    }

    public void checkValidPrimaryKey(FeedBack feedBack, HttpServletRequest request, Map values, String tableName,
            String fieldName, boolean doUpShift) {
        // Uses the form field name as the table column name.
        checkValidPrimaryKey(feedBack, request, values, tableName, null, fieldName, doUpShift);
    }

    /**
     * Confirms that the request value exists as a primary key in another table and stores it under
     * the form field name only if it does.
     */
    public void checkValidPrimaryKey(FeedBack feedBack, HttpServletRequest request, Map values, String tableName,
            String tableFieldName, String fieldName, boolean doUpShift) {
        // A null or empty column name falls back to the form field name.
        if (tableFieldName == null || tableFieldName.length() == 0) {
            tableFieldName = fieldName;
        }
        String value = request.getParameter(fieldName);
        // Upper-cases with String.toUpperCase, unlike checkUniqueCode, which uses
        // DatabaseUtil.getString.
        if (doUpShift && value != null) {
            value = value.toUpperCase();
        }
        GenericDelegator delegator = getDelegator();
        Map m = new HashMap();
        m.put(tableFieldName, value);
        try {
            GenericValue gv = delegator.findByPrimaryKey(tableName, m);
            if (gv == null) {
                // For table "Customer" and field "customerId", the message is keyed "customerId"
                // and its text key is "customer.error.invalid.customerId".
                feedBack.addKeyedMessage(getMessageTableName(fieldName),
                        new FeedBackMessage(getMessageTableName(tableName) + ".error.invalid." + fieldName,
                        FeedBackMessage.ERROR, value));
            } else {
                values.put(fieldName, value);
            }
        } catch (GenericEntityException e) {
            // A lookup error is only logged; neither feedBack nor values changes.
            Debug.logError(e, "Error removing sales order detail", module);
        }

    }

    public void check(String field, FeedBack feedBack, Map values, HttpServletRequest request, int checkFor, Map args) throws
            GenericEntityException {
        // Turns off defaults and the range check for this call. The flags are set back only when
        // the inner call returns normally, and an exception leaves them false.
        applyDefault = false;
        checkDoubleRange = false;
        CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(getDelegator());
        // Values are upshifted unless the company allows mixed case.
        boolean upshift = (!companyInfo.isMixCase());
        check(field, feedBack, values, request, checkFor, 0.0, 0.0, null, upshift, args);
        applyDefault = true;
        checkDoubleRange = true;
    }

    /**
     * Same as the args form, but with an empty args map, so there is no keyPrefix override and no
     * rulesObject.
     */
    public void check(String field, FeedBack feedBack, Map values, HttpServletRequest request, int checkFor) throws
            GenericEntityException {
        // disable default value set and double value checks
        applyDefault = false;
        checkDoubleRange = false;
        Map map = new HashMap();
        CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(getDelegator());
        boolean upshift = (!companyInfo.isMixCase());
        check(field, feedBack, values, request, checkFor, 0.0, 0.0, null, upshift, map);
        applyDefault = true;
        checkDoubleRange = true;
    }

    public void check(String field, FeedBack feedBack, Map values, HttpServletRequest request, int checkFor, String defaultValue,
            Map args) throws GenericEntityException {
        // applyDefault is left as it is, normally true, so defaultValue replaces a blank input;
        // only the range check is turned off.
        checkDoubleRange = false;
        CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(getDelegator());
        boolean upshift = (!companyInfo.isMixCase());
        check(field, feedBack, values, request, checkFor, 0.0, 0.0, defaultValue, upshift, args);
        checkDoubleRange = true;
    }

    public void check(String field, FeedBack feedBack, Map values, HttpServletRequest request, int checkFor, String defaultValue) throws
            GenericEntityException {
        checkDoubleRange = false;
        Map m = new HashMap();
        CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(getDelegator());
        boolean upshift = (!companyInfo.isMixCase());
        check(field, feedBack, values, request, checkFor, 0.0, 0.0, defaultValue, upshift, m);
        checkDoubleRange = true;
    }

    public void check(String field, FeedBack feedBack, Map values, HttpServletRequest request, int checkFor, double low, double high, Map args) throws
            GenericEntityException {
        // disable default value set
        applyDefault = false;
        // Turns on the range check with the caller's bounds and disables defaults.
        // checkDoubleRange is left true afterwards, which matches its starting value.
        checkDoubleRange = true;
        CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(getDelegator());
        boolean upshift = (!companyInfo.isMixCase());
        check(field, feedBack, values, request, checkFor, low, high, null, upshift, args);
        applyDefault = true;
    }

    public void check(String field, FeedBack feedBack, Map values, HttpServletRequest request, int checkFor, double low, double high) throws
            GenericEntityException {
        // disable default value set
        applyDefault = false;
        checkDoubleRange = true;
        Map m = new HashMap();
        CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(getDelegator());
        boolean upshift = (!companyInfo.isMixCase());
        check(field, feedBack, values, request, checkFor, low, high, null, upshift, m);
        applyDefault = true;
    }

    public void check(String field, FeedBack feedBack, Map values, HttpServletRequest request, int checkFor, String defaultValue,
            boolean upshift, Map args) throws GenericEntityException {
        // The caller chooses upshift here instead of reading the company mixed-case setting.
        checkDoubleRange = false;
        check(field, feedBack, values, request, checkFor, 0.0, 0.0, defaultValue, upshift, args);
        checkDoubleRange = true;
    }

    public void check(String field, FeedBack feedBack, Map values, HttpServletRequest request, int checkFor, String defaultValue,
            boolean upshift) throws GenericEntityException {
        checkDoubleRange = false;
        Map m = new HashMap();
        check(field, feedBack, values, request, checkFor, 0.0, 0.0, defaultValue, upshift, m);
        checkDoubleRange = true;
    }

    /**
     * Leaves both flags as they are. They start true, so on a fresh Rule the range check runs with
     * the given low and high.
     */
    public void check(String field, FeedBack feedBack, Map values, HttpServletRequest request, int checkFor, double low, double high,
            String defaultValue, boolean upshift) throws GenericEntityException {
        Map m = new HashMap();
        check(field, feedBack, values, request, checkFor, low, high, defaultValue, upshift, m);
    }

    public void check(String field, FeedBack feedBack, Map values, HttpServletRequest request, int checkFor, double low, double high,
            String defaultValue, boolean upshift, Map args) throws GenericEntityException {
        // Passes a null requestMap, so the value is always read from the request.
        check(field, feedBack, values, request, null, checkFor, low, high, defaultValue, upshift, args);
    }

    /**
     * Reads the value from the newValues map instead of a request and passes a null FeedBack, so
     * it relies on the value passing every flagged check.
     */
    public void check(String field, Map values, Map newValues, int checkFor) throws GenericEntityException {
        // disable default value set and double value checks
        applyDefault = false;
        checkDoubleRange = false;
        Map map = new HashMap();
        CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(getDelegator());
        boolean upshift = (!companyInfo.isMixCase());
        check(field, null, values, null, newValues, checkFor, 0.0, 0.0, null, upshift, map);
        applyDefault = true;
        checkDoubleRange = true;
    }

    /**
     * Reads the raw value from the request, or from requestMap when the request is null, and
     * applies the default, then trims it. A non-blank value goes through every flagged check; a
     * blank one goes through the NOT_BLANK rule. If nothing failed, optional getXxxOk validators
     * run and the value is stored in its converted form.
     */
    public void check(String field, FeedBack feedBack, Map values, HttpServletRequest request, Map requestMap, int checkFor,
            double low, double high, String defaultValue, boolean upshift, Map args) throws GenericEntityException {
        ModelFieldType fieldType = null;
        String keyPrefix = "generic";
        // get the type of the field
        if (tableName != null) {
            fieldType = getDatabaseUtil().getFieldType(tableName, field);
            // Message keys come from the table name with its first letter lowered, for example
            // table "SalesOrder" and field "qty" give "salesOrder.error.invalid.qty".
            keyPrefix = tableName;
        }
        // An args entry keyPrefix replaces the table-based prefix for message keys only; the field
        // type is still looked up from tableName.
        String tmp = (String) args.get("keyPrefix");
        if (tmp != null) {
            keyPrefix = tmp;
        }
        // get the value for the field from the request or the request map
        String newValue = "";
        // The request wins when both sources are given.
        if (request != null) {
            newValue = request.getParameter(field);
        } else if (requestMap != null) {
            newValue = (String) requestMap.get(field);
        }
        String sqlType = "Unknown";
        if (fieldType != null) {
            sqlType = fieldType.getSqlType();
        }
        boolean ok = true;
        boolean valueSet = false;
        Double valueAsDouble = null;
        Integer valueAsInteger = null;
        // no value given, take the default value
        if ((newValue == null || newValue.length() == 0) && applyDefault) {
            newValue = defaultValue;
        }
        if (newValue != null) {
            newValue = newValue.trim();
        }
        // value must be entered no blanks allowed
        if (newValue != null && newValue.length() != 0) {
            // A valid date is stored right away as java.sql.Date and marked as set, so the final
            // store step does not overwrite it with the string.
            if ((checkFor & VALID_DATE) == VALID_DATE) {
                // check that we have a valid date
                Date wrkDate = getDatabaseUtil().getAsDate(false, newValue, getDateFormat());

                if (wrkDate == null) {
                    feedBack.addKeyedMessage(field, new FeedBackMessage(getMessageTableName(keyPrefix) + ".error.invalid."
                            + field, FeedBackMessage.ERROR, newValue));
                    ok = false;
                } else {
                    values.put(field, wrkDate);
                    valueSet = true;
                }
            }
            if ((checkFor & VALID_DATE_RANGE) == VALID_DATE_RANGE) {
                // check that we have a valid date or date range
                boolean valid = true;


                // A colon means a range "start:end". Both parts must parse as dates, and more than
                // two parts make the value invalid.
                if (newValue.indexOf(":") != -1) {
                    // yes it is a date range
                    String[] dates = newValue.split(":");
                    if (dates.length > 2) {
                        valid = false;
                    }
                    String startDate = dates[0];
                    String endDate = dates[1];
                    Date startwrkDate = DatabaseUtil.getAsDate(false, startDate);
                    Date endwrkDate = DatabaseUtil.getAsDate(false, endDate);

                    if (startwrkDate == null || endwrkDate == null || (valid == false)) {
                        valid = false;
                        feedBack.addKeyedMessage(field, new FeedBackMessage(getMessageTableName(keyPrefix) + ".error.invalid."
                                + field, FeedBackMessage.ERROR, newValue));
                    }

                } else {
                    // no it is not
                    Date wrkDate = null;

                    // A single date may start with ">" or "<", which is removed before parsing.
                    if (!(newValue.startsWith(">") || newValue.startsWith("<"))) {
                        wrkDate = DatabaseUtil.getAsDate(false, newValue);
                    } else {
                        wrkDate = DatabaseUtil.getAsDate(false, newValue.substring(1));
                    }
                    if (wrkDate == null) {
                        feedBack.addKeyedMessage(field, new FeedBackMessage(getMessageTableName(keyPrefix) + ".error.invalid."
                                + field, FeedBackMessage.ERROR, newValue));
                        valid = false;
                    }
                }

                // A valid date or range is marked as set, although this branch puts nothing into
                // values, so the final store step skips the field.
                if (valid == false) {
                    ok = false;
                } else {
                    valueSet = true;
                }

            }
            if (checkDoubleRange == true) {
                // Bounds that are reversed are treated as a programming error and thrown, not
                // reported as user feedback.
                if (low > high) {
                    throw new IllegalStateException("Rule: check: Low: " + low + " is greater then High: "
                            + high);
                }
                try {
                    double tmpDouble = Double.parseDouble(SimpleChecks.makeParseable(newValue));
                    // With INTEGER also set, the parsed double is not kept, so the integer
                    // conversion decides what is stored.
                    if ((checkFor & INTEGER) != INTEGER) {
                        valueAsDouble = new Double(tmpDouble);
                    }
                    // With low 1 and high 10, input "12" adds an outOfRange message that carries
                    // the value and both bounds, and ok becomes false.
                    if (tmpDouble < low || tmpDouble > high) {
                        // out of range
                        feedBack.addKeyedMessage(field, new FeedBackMessage(getMessageTableName(keyPrefix) + ".error.outOfRange."
                                + field, FeedBackMessage.ERROR, newValue, new Double(low), new Double(high)));
                        ok = false;
                    }
                } catch (NumberFormatException numberFormatException) {
                    // string isn't a double
                    feedBack.addKeyedMessage(field, new FeedBackMessage(getMessageTableName(keyPrefix) + ".error.invalid." + field,
                            FeedBackMessage.ERROR, newValue, new Double(low), new Double(high)));
                    ok = false;
                }
            }
            // Zero and negative values are rejected, for example "0" gives an outOfRange message;
            // the text passes through SimpleChecks.makeParseable before parsing.
            if ((checkFor & POSITIVE_DECIMAL) == POSITIVE_DECIMAL) {
                // check that we have a numeric value
                try {
                    double tmpDouble = Double.parseDouble(SimpleChecks.makeParseable(newValue));
                    valueAsDouble = new Double(tmpDouble);
                    if (tmpDouble <= 0) {
                        // out of range
                        feedBack.addKeyedMessage(field, new FeedBackMessage(getMessageTableName(keyPrefix) + ".error.outOfRange."
                                + field, FeedBackMessage.ERROR, newValue));
                        ok = false;
                    }
                } catch (NumberFormatException numberFormatException) {
                    // string isn't a double
                    feedBack.addKeyedMessage(field, new FeedBackMessage(getMessageTableName(keyPrefix) + ".error.invalid." + field,
                            FeedBackMessage.ERROR, newValue));
                    ok = false;
                }
            }
            // Parses the trimmed text directly, without makeParseable. Zero is accepted and only
            // negative values are flagged.
            if ((checkFor & POSITIVE_OR_ZERO_DECIMAL) == POSITIVE_OR_ZERO_DECIMAL) {
                // check that we have a numeric value
                try {
                    double tmpDouble = Double.parseDouble(newValue);
                    valueAsDouble = new Double(tmpDouble);
                    if (tmpDouble < 0) {
                        // out of range
                        feedBack.addKeyedMessage(field, new FeedBackMessage(getMessageTableName(keyPrefix) + ".error.outOfRange."
                                + field, FeedBackMessage.ERROR, newValue));
                        ok = false;
                    }
                } catch (NumberFormatException numberFormatException) {
                    // string isn't a double
                    feedBack.addKeyedMessage(field, new FeedBackMessage(getMessageTableName(keyPrefix) + ".error.invalid." + field,
                            FeedBackMessage.ERROR, newValue));
                    ok = false;
                }
            }
            // Exactly one character, Y or N in either case: "y" passes, while "Yes" and "X" are
            // invalid.
            if ((checkFor & Y_OR_N) == Y_OR_N) {
                // check that we have a Y or N value
                if (newValue instanceof String) {
                    if ((newValue.trim().length() != 1)
                            || (((newValue.toUpperCase().charAt(0) != 'N') && (newValue.toUpperCase().charAt(0) != 'Y')))) {
                        feedBack.addKeyedMessage(field, new FeedBackMessage(getMessageTableName(keyPrefix) + ".error.invalid."
                                + field, FeedBackMessage.ERROR, newValue));
                        ok = false;
                    }
                } else {
                    // value isn't a string
                    feedBack.addKeyedMessage(field, new FeedBackMessage(getMessageTableName(keyPrefix) + ".error.invalid." + field,
                            FeedBackMessage.ERROR, newValue));
                    ok = false;
                }
            }
            // The text must parse as both a double and an int. "7" gives Integer 7, while "3.0"
            // makes Integer.parseInt throw and is reported as invalid.
            if ((checkFor & INTEGER) == INTEGER) {
                // check that we have a numeric integer
                try {
                    double tmpDouble = Double.parseDouble(newValue);
                    int tmpInt = Integer.parseInt(newValue);
                    if (tmpDouble != tmpInt) {
                        feedBack.addKeyedMessage(field, new FeedBackMessage(getMessageTableName(keyPrefix) + ".error.invalid."
                                + field, FeedBackMessage.ERROR, newValue));
                        ok = false;
                    }
                    if (ok) {
                        valueAsInteger = new Integer(tmpInt);
                    }
                } catch (NumberFormatException numberFormatException) {
                    // string isn't an integer
                    feedBack.addKeyedMessage(field, new FeedBackMessage(getMessageTableName(keyPrefix) + ".error.invalid." + field,
                            FeedBackMessage.ERROR, newValue));
                    ok = false;
                }
            }
            // Only conversion is done here, with no range test; a later flag that sets
            // valueAsDouble overwrites this one.
            if ((checkFor & DECIMAL) == DECIMAL) {
                // check that we have a numeric value
                try {
                    double tmpDouble = Double.parseDouble(SimpleChecks.makeParseable(newValue));
                    valueAsDouble = new Double(tmpDouble);
                } catch (NumberFormatException numberFormatException) {
                    // string isn't a double
                    feedBack.addKeyedMessage(field, new FeedBackMessage(getMessageTableName(keyPrefix) + ".error.invalid." + field,
                            FeedBackMessage.ERROR, newValue));
                    ok = false;
                }
            }
            // Any numeric zero, such as "0.00", gives a cantBeZero message; text that is not a
            // number is reported as invalid.
            if ((checkFor & NON_ZERO) == NON_ZERO) {
                // check that we have a numeric value
                try {
                    double tmpDouble = Double.parseDouble(newValue);
                    if (tmpDouble == 0) {
                        // out of range
                        feedBack.addKeyedMessage(field, new FeedBackMessage(getMessageTableName(keyPrefix) + ".error.cantBeZero."
                                + field, FeedBackMessage.ERROR, newValue));
                        ok = false;
                    }
                } catch (NumberFormatException numberFormatException) {
                    // string isn't a double
                    feedBack.addKeyedMessage(field, new FeedBackMessage(getMessageTableName(keyPrefix) + ".error.invalid." + field,
                            FeedBackMessage.ERROR, newValue));
                    ok = false;
                }
            }
        } else {
            // no value set
            if ((checkFor & NOT_BLANK) == NOT_BLANK) {
                feedBack.addKeyedMessage(field,
                        new FeedBackMessage(getMessageTableName(keyPrefix) + ".error.blank" + "." + field, FeedBackMessage.ERROR));
                ok = false;
            } else {
                newValue = "";
            }
            // A blank value for a DATE column silently clears ok, so nothing is stored and no
            // message is added.
            if (sqlType.equalsIgnoreCase("DATE")) {
                ok = false;
            }
        }
        // Runs only when the field name is longer than two characters and no check has failed. The
        // method name comes from the field name, so "code" looks for getCodeOk(String). A message
        // returned by it is reported but does not clear ok, so the value is still stored.
        if (field != null && field.length() > 2 && ok) {
            // call local method to check that the type conforms to an acceptable value
            try {
                Class myClass = this.getClass();
                Class[] parameters = {Class.forName("java.lang.String")};
                Method validateMethod = myClass.getMethod("get" + field.substring(0, 1).toUpperCase() + field.substring(1) + "Ok",
                        parameters);
                Object[] arguments = {newValue};
                // A missing method and any error from the call are caught and ignored, so a Rule
                // subclass needs a getXxxOk only for the fields it wants to validate.
                FeedBackMessage message = (FeedBackMessage) validateMethod.invoke(this, arguments);
                if (message != null) {
                    feedBack.addKeyedMessage(field, message);
                }
            } catch (ClassNotFoundException classNotFound) {
            } catch (NoSuchMethodException noSuchMethod) {
            } catch (Exception exception) {
            }

            // call the rules object's method to check that the type conforms to an acceptable value
            Object rulesObject = args.get("rulesObject");
            // The same lookup is repeated on an optional args entry rulesObject, which lets a
            // separate object add validators.
            if (rulesObject != null) {
                try {
                    Class myClass = rulesObject.getClass();
                    Class[] parameters = {Class.forName("java.lang.String")};
                    Method validateMethod = myClass.getMethod("get" + field.substring(0, 1).toUpperCase() + field.substring(1) + "Ok",
                            parameters);
                    Object[] arguments = {newValue};
                    FeedBackMessage message = (FeedBackMessage) validateMethod.invoke(rulesObject, arguments);
                    if (message != null) {
                        feedBack.addKeyedMessage(field, message);
                    }
                } catch (ClassNotFoundException classNotFound) {
                } catch (NoSuchMethodException noSuchMethod) {
                } catch (IllegalAccessException illegalAccessException) {
                } catch (InvocationTargetException invocationTargetException) {
                }

            }
        }
        // no errors passed back the value so it can get put in database
        if (ok && !valueSet && newValue != null) {
            // Stored types in order of precedence: the parsed Double, then the Integer, then the
            // upshifted string, then the trimmed string.
            if (valueAsDouble != null) {
                values.put(field, valueAsDouble);
            } else if (valueAsInteger != null) {
                values.put(field, valueAsInteger);
            } else if (upshift) {
                // Upshifting is applied only to values stored as text.
                values.put(field, getDatabaseUtil().getString(newValue));
            } else {
                values.put(field, newValue);
            }
        }
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    /**
     * dateTimeFormat is kept only for callers; no check in this class reads it.
     */
    public String getDateTimeFormat() {
        return dateTimeFormat;
    }

    public void setDateTimeFormat(String dateTimeFormat) {
        this.dateTimeFormat = dateTimeFormat;
    }

}
