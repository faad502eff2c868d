/*
 * Provides a per-delegator helper that builds OFBiz entity queries from typed search text, runs
 * them with row caps, fetches single records, turns strings into dates, numbers and field-typed
 * values, and assembles dynamic view entities. Instances live in a static map keyed by delegator
 * name. addDatabaseUtilToCache creates an instance, and setDelegator copies the company's mix-case
 * setting into upShift, which later decides whether text and search values are upper-cased.
 * addToConditionString passes each entry through stringEntityExpr, which reads a small syntax (=,
 * !=, a:b ranges, a|b lists, comparison prefixes, * wildcards), reports bad input to the shared
 * FeedBack, and appends the result to a list that getList accepts as conditions. The date helpers
 * pad timestamps to the start or end of a day for those searches.
 */
package com.fenvovex.util;

import com.fenvovex.page.Page;
import com.fenvovex.rules.BaseValue;
import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.rules.UserFieldValue;
import com.fenvovex.service.CommonServices;
import com.telesoft.util.TStringTokenizer;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ofbiz.base.util.Debug;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntity;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;
import org.ofbiz.entity.condition.EntityComparisonOperator;
import org.ofbiz.entity.condition.EntityConditionList;
import org.ofbiz.entity.condition.EntityExpr;
import org.ofbiz.entity.condition.EntityJoinOperator;
import org.ofbiz.entity.condition.EntityOperator;
import org.ofbiz.entity.model.DynamicViewEntity;
import org.ofbiz.entity.model.ModelEntity;
import org.ofbiz.entity.model.ModelField;
import org.ofbiz.entity.model.ModelFieldType;
import org.ofbiz.entity.model.ModelReader;
import org.ofbiz.entity.model.ModelRelation;
import org.ofbiz.entity.model.ModelViewEntity;
import org.ofbiz.entity.model.ModelViewEntity.ComplexAlias;
import org.ofbiz.entity.model.ModelViewEntity.ComplexAliasConstant;
import org.ofbiz.entity.model.ModelViewEntity.ComplexAliasField;
import org.ofbiz.entity.util.EntityFindOptions;
import org.ofbiz.entity.util.EntityListIterator;
import org.ofbiz.service.GenericDispatcher;
import org.ofbiz.service.GenericServiceException;
import org.ofbiz.service.ServiceValidationException;

/**
 * Holds one delegator's query-building state. getDatabaseUtil returns the cached instance, while a
 * plain new DatabaseUtil starts with upShift true and no delegator until setDelegator runs.
 */
public class DatabaseUtil {
    
    /**
     * Log category passed to the Debug.logError calls below.
     */
    public final static String module = DatabaseUtil.class.getName();
    /**
     * Shared across the JVM and keyed by delegator name; addDatabaseUtilToCache only adds entries
     * and never replaces one.
     */
    private static Map<String,DatabaseUtil> databaseUtilCache = new HashMap<String, DatabaseUtil>();
    
    /**
     * When true, getString, getNotNullString and stringEntityExpr upper-case text; setDelegator
     * overwrites it with the inverse of the company's mix-case setting.
     */
    public boolean upShift = true;
    /**
     * Source of model metadata and queries for every query helper here; it stays null until
     * setDelegator runs.
     */
    public GenericDelegator delegator;
    /**
     * Used here only to run the sendMail service in emailStackTrace.
     */
    public GenericDispatcher dispatcher;
    /**
     * Receives keyed error messages when stringEntityExpr cannot parse a search value, so it must
     * be set before such values are searched.
     */
    public FeedBack feedBack;
    /**
     * Base prefix that getRealPath joins to a sub-path by plain string concatenation, so it must
     * carry its own trailing separator when one is needed.
     */
    private String realPath;
    /**
     * Second base prefix, joined the same way by getDcs3RealPath(String).
     */
    private String dcs3RealPath;
    
    // app server wide cache, one instance per delegator so it's not made over and over again
    public static DatabaseUtil getDatabaseUtil(GenericDelegator delegator) {
        // Returns null when no instance has been cached under this delegator's name.
        return (DatabaseUtil)databaseUtilCache.get(delegator.getDelegatorName());
    }
    
    public void setDcs3RealPath(String realPath) {
        this.dcs3RealPath = realPath;
    }
    public String getDcs3RealPath() {
        return dcs3RealPath;
    }
    
    /**
     * Creates and registers an instance for a delegator name only once; later calls for the same
     * name just log. The dispatcher, feedback and paths are not set here and must be assigned by
     * the caller afterwards.
     */
    public static void addDatabaseUtilToCache(GenericDelegator delegator) {
        if (DatabaseUtil.getDatabaseUtil(delegator) == null) { // IF CACHED ALREADY, LEAVE
            System.out.println("ADDING DATABASE UTIL: "+ delegator.getDelegatorName());
            DatabaseUtil databaseUtil = new DatabaseUtil();
            databaseUtilCache.put(delegator.getDelegatorName(), databaseUtil);
            // Assigning the delegator also reads CompanyInfo to set upShift for this instance.
            databaseUtil.setDelegator(delegator);
        } else {
            System.out.println("ALREADY HAVE A DATABASE UTIL "+ delegator.getDelegatorName());
        }
    }

    public GenericDispatcher getDispatcher() {
        return dispatcher;
    }

    public void setDispatcher(GenericDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }
    public FeedBack getFeedBack() {
        return feedBack;
    }

    public void setFeedBack(FeedBack feedBack) {
        this.feedBack = feedBack;
    }
    
    
    public void setRealPath(String realPath) {
        this.realPath = realPath;
    }
    /**
     * Joins the base path and the sub-path, with a null sub-path giving the base path alone; a
     * base of /srv/app/ and the sub-path reports give /srv/app/reports.
     */
    public String getRealPath(String subPath) {
        if (subPath == null) {
            subPath = "";
        }
        return realPath + subPath;
    }
    /**
     * Same joining rule as getRealPath, using the second base prefix.
     */
    public String getDcs3RealPath(String subPath) {
        if (subPath == null) {
            subPath = "";
        }
        return dcs3RealPath + subPath;
    }
    /**
     * The regex \\\\ matches one backslash, so every backslash becomes a forward slash: a base of
     * C:\app\ with rpt\a.txt becomes C:/app/rpt/a.txt.
     */
    public String getRealPathForwardSlash(String subPath) {
        String tmpPath = getRealPath(subPath);
        tmpPath = tmpPath.replaceAll("\\\\","/");
        return tmpPath;
    }

    public GenericDelegator getDelegator() {
        return delegator;
    }

    /**
     * Upper-casing stays on unless CompanyInfo says the company stores mixed case. The delegator
     * must be set before any query helper runs, since they all read it.
     */
    public void setDelegator(GenericDelegator delegator) {
        this.delegator = delegator;
        upShift = !CompanyInfo.getCompanyInfo(delegator).isMixCase();
    }
    
    /**
     * Returns null for null, otherwise the trimmed value, upper-cased first when upShift is on; a
     * blank value comes back as an empty string rather than null.
     */
    public String getString(String value) {
        if (value == null)
            return value;
        if (upShift)
            value = value.toUpperCase();
        return value.trim();
    }
    /**
     * Always asks for upper-casing, which still only happens while upShift is on.
     */
    public String getString(String value, boolean ifReturnNull) {
        return this.getString(value, ifReturnNull, true); // defaults to uppercase
    }
    /**
     * Returns null both for null input and for text Double cannot parse, such as 12a, so callers
     * cannot tell those two cases apart.
     */
    public Double getDouble(String value) {
        if (value == null)
            return null;
        Double returnDouble = null;
        
        try {
            returnDouble = new Double(value);
        } catch (Exception e) {
            return null;
        }
        return returnDouble;
    }
    /**
     * Same contract as getDouble: 42 gives 42, while 4.2 or x give null.
     */
    public Long getLong(String value) {
        if (value == null)
            return null;
        Long returnLong = null;
        
        try {
            returnLong = new Long(value);
        } catch (Exception e) {
            return null;
        }
        return returnLong;
    }
    /**
     * Trims, and upper-cases when toUpperCase is set, but only while upShift is on; with upShift
     * off the value is returned untouched, so a single space stays a space and counts as
     * non-empty. An empty result gives null when ifReturnNull is set and an empty string
     * otherwise, so a single space with upShift on and ifReturnNull false returns an empty string.
     */
    public String getString(String value, boolean ifReturnNull, boolean toUpperCase) {
        if (value != null && upShift) // to uppercase if this db uses uppercase and the toUpperCase flag is true           
        {
            if (toUpperCase)
                value = value.toUpperCase();
            value = value.trim();
        }
        
        if ( (value != null) && (value.length() != 0) )
        {
            return value;
        }
        else     
        {
            if (ifReturnNull)
                return null;
            else
                return "";
        }
    }
    /**
     * Like getString(String) but maps null to an empty string, so the result can be used without a
     * null check.
     */
    public String getNotNullString(String value) {
        if (value == null)
            return "";
        if (upShift)
            value = value.toUpperCase();
        return value.trim();
    }

    /**
     * Lists the names of related entities that hold at least one row linked to the given value,
     * following each relation of its model except those of type one-nofk. A relation whose lookup
     * throws is logged and skipped, so the list may be partial.
     */
    public List getDependentTableList(GenericValue entity) {
        List tmpList = new ArrayList();
        List tables = new ArrayList();
        Iterator relations = delegator.getModelEntity(entity.getEntityName()).getRelationsIterator();
        // Related rows are fetched through the value's own delegator, while the relation list
        // above came from this instance's delegator.
        GenericDelegator delegator = entity.getDelegator();
        while (relations.hasNext()) {
            try {
                ModelRelation mr = (ModelRelation)relations.next();
                if (!mr.getType().equalsIgnoreCase("one-nofk")) {          
                    String relatedTable = mr.getRelEntityName();
                    
                    tmpList = delegator.getRelated(relatedTable, entity);
                    // Only related entities that currently have matching rows are reported.
                    if (tmpList.size() > 0) {
                        tables.add(relatedTable);
                    }
                }
            } catch (GenericEntityException ee) {
                System.out.println("DatabaseUtil.getDependentTables(): GenericEntityException: " +ee.getMessage());
            }
        }
        return tables;
    }

    /**
     * The overloads below fill in defaults of addPercent true, doUpshift true, ignoreBlank true
     * and no alias, all ending in the eight-argument form.
     */
    public void addToConditionString(String table, String field, String value, List conditions) throws GenericEntityException {
        this.addToConditionString(table, field, value, conditions, true);
    }
    public void addToConditionString(String table, String field, String alias, String value, List conditions) throws GenericEntityException {
        this.addToConditionString(table, field, alias, value, conditions, true);
    }

    public void addToConditionString(String table, String field, String value, List conditions, boolean addPercent) throws GenericEntityException {
        this.addToConditionString(table, field, value, conditions, addPercent, true);
    }
    public void addToConditionString(String table, String field, String alias, String value, List conditions, boolean addPercent) throws GenericEntityException {
        this.addToConditionString(table, field, alias, value, conditions, addPercent, true);
    }

    public void addToConditionString(String table, String field, String value, List conditions, boolean addPercent, boolean doUpshift) throws GenericEntityException {
        this.addToConditionString(table, field, value, conditions, addPercent, doUpshift, true); // true = ignoreBlank
    }

    public void addToConditionString(String table, String field, String alias, String value, List conditions, boolean addPercent, boolean doUpshift) throws GenericEntityException {
        this.addToConditionString(table, field, alias, value, conditions, addPercent, doUpshift, true); // true = ignoreBlank
    }
    public void addToConditionString(String table, String field, String value, List conditions, boolean addPercent, boolean doUpshift, boolean ignoreBlank) throws GenericEntityException {
        this.addToConditionString(table, field, (String)null, value, conditions, addPercent, doUpshift, ignoreBlank); // alias is null
    }

    /**
     * Appends one condition built by stringEntityExpr. A null value adds nothing, and a value
     * blank after trimming adds nothing unless ignoreBlank is false; in that case an empty entry
     * on a plain text column becomes LIKE '%' when addPercent is set.
     */
    public void addToConditionString(String table, String field, String alias, String value, List conditions, boolean addPercent, boolean doUpshift, boolean ignoreBlank) throws GenericEntityException {
        if (value == null)
            return;
        value = value.trim();
        
        if (value.length() == 0 && ignoreBlank)
            return;
        
        // The caller's list is changed in place; if the value could not be parsed, the expression
        // is still appended and an error is already recorded in feedBack.
        conditions.add(stringEntityExpr(table, field, alias, value, addPercent, doUpshift));
        }

    /**
     * The shorter forms default doUpshift to true and the alias to null.
     */
    public EntityExpr stringEntityExpr(String table, String field, String value, boolean addPercent) throws GenericEntityException {
        return this.stringEntityExpr(table, field, value, addPercent, true);
    }
    public EntityExpr stringEntityExpr(String table, String field, String value, boolean addPercent, boolean doUpshift) throws GenericEntityException {
        return this.stringEntityExpr(table, field, (String)null, value, addPercent, doUpshift);
    }
    /**
     * Turns one search entry into an expression, choosing the form from the value's syntax and the
     * column's model types: = and != test for empty, a:b is an inclusive range, a|b|c an IN list,
     * a leading >, <, >=, <= or != a comparison, and anything else an equality, a whole-day range
     * or a LIKE. Parse failures are reported to feedBack keyed by the field name and are not
     * thrown.
     */
    public EntityExpr stringEntityExpr(String table, String field, String alias, String value, boolean addPercent, boolean doUpshift) throws GenericEntityException {
        // A blank alias falls back to the field name, so after the later swap the expression
        // always names the alias while the type lookup uses the real field.
        if (alias == null || alias.trim().length() == 0)
            alias = field;
        // A null value yields a plain equality against null without consulting the model.
        if (value == null)
            return new EntityExpr(field,false,EntityOperator.EQUALS,value,upShift);            
        
        // The model types are read from the real table and field, before the alias replaces the
        // field name below.
        ModelFieldType fieldType = getFieldType(table, field);
        String sqlType = fieldType.getSqlType();
        String ofbizType = fieldType.getType();
        
        field = (alias == null || alias.trim().length() == 0) ? field : alias;
        // Upper-casing applies only when the caller asks for it and this database also uses it.
        doUpshift = (doUpshift) ? upShift : doUpshift;
        value = value.trim();
        
        //Spec - #= : Search for Empty values (or null for character fields). 
        if (value.equals("=")) {
            // An = entry matches rows where the column is null or equals the empty string.
            EntityExpr eqlNullExpr = new EntityExpr(field, EntityOperator.EQUALS, GenericEntity.NULL_FIELD);
            EntityExpr eqlEmpty = new EntityExpr(field, EntityOperator.EQUALS, "");
            EntityExpr and = new EntityExpr(eqlNullExpr, EntityOperator.OR, eqlEmpty);
            return and;
        }
        
        //Spec - #!= : Search for Non-Empty values (and non-null for character fields).
        if ( value.equals( "!=" ) ){
            // A != entry excludes nulls; columns whose model type starts with char must also be
            // non-empty, while other types only need to be non-null.
            EntityExpr notEqlNullExpr = new EntityExpr(field, EntityOperator.NOT_EQUAL, GenericEntity.NULL_FIELD);
            EntityExpr notEqlEmptyExpr = new EntityExpr(field, EntityOperator.NOT_EQUAL, "");
            if (ofbizType.substring(0,4).equalsIgnoreCase("char")) {
                EntityExpr left = notEqlNullExpr;
                EntityExpr right = notEqlEmptyExpr;
                EntityExpr and = new EntityExpr(left, EntityJoinOperator.AND, right);
                return and;
            } else {
                return notEqlNullExpr;
            }
        }
            
        // NOTE:  To qualify a query on a date it is assumed that 00:00:00 would be the start of the day and 23:59:59 would be the end of the day, if a border is made with the following format
        // NOTE:  also, no <=,>= or another limit would be needed: t1:t2, field >= t1 && field <= t2...
        // handle ranges
        int colonPosition = value.indexOf((int)':');
        // A colon marks a range only when it is neither the first nor the last character, so :5
        // and 5: fall through to later branches. Both ends are inclusive; on date-time columns the
        // left end moves to the first millisecond of its day and the right end to the last, so the
        // range covers both whole days. For example 100:200 on a numeric column gives field >=
        // 100.0 AND field <= 200.0.
        if (colonPosition > 0 && colonPosition+1 < value.length()) {
            Object leftSide = null;
            Object rightSide = null;
                String tmpLeft = value.substring(0,colonPosition).trim();
                String tmpRight = value.substring(colonPosition+1).trim();
                try {
                            if (ofbizType.equalsIgnoreCase("date-time")) {
                                leftSide = getAsTimestampStrict(true, TIMESTAMP_MIN, tmpLeft);
                                rightSide = getAsTimestampStrict(true, TIMESTAMP_MAX, tmpRight);
                            } else if (sqlType.equalsIgnoreCase("DATE")) {
                                leftSide = getAsDateStrict(tmpLeft);
                                rightSide = getAsDateStrict(tmpRight);
                            } else if (sqlType.toUpperCase().startsWith( "NUMERIC" ) || sqlType.startsWith("decimal")) {
                                leftSide = Double.parseDouble(tmpLeft);
                                rightSide = Double.parseDouble(tmpRight);
                            } else if (sqlType.toUpperCase().startsWith( "INT" )) {
                                leftSide = Long.parseLong( tmpLeft );
                                rightSide = Long.parseLong(tmpRight);
                            } else {
                                leftSide = tmpLeft;
                                rightSide = tmpRight;
                            }
                } catch (Exception e) {
                    // The bad entry is recorded for the field, and the range below is built in
                    // either case.
                    feedBack.addKeyedMessage(field,new FeedBackMessage("generic.error.invalid.expression",FeedBackMessage.ERROR,value,field));
                }
                List conditions = new ArrayList();
                EntityExpr left = new EntityExpr(field, false, EntityOperator.GREATER_THAN_EQUAL_TO, leftSide, doUpshift);
                EntityExpr right = new EntityExpr(field, false, EntityOperator.LESS_THAN_EQUAL_TO, rightSide, doUpshift);
                EntityExpr and = new EntityExpr(left, EntityJoinOperator.AND, right);
                return and;
        } else if (value.indexOf("|") > -1) {
            // Splits the entry at each | and converts every piece to the column's type: DATE and
            // date-time columns get java.sql.Date values, numeric and decimal columns Double, INT
            // columns Long, and other columns upper-cased text when doUpshift holds. For example
            // ab|cd on an upshifted text column gives field IN ("AB","CD").
            List l = TStringTokenizer.getList(value,"|");
            try {
                //Spec - #|#|# : Search for multiple values.
                List newList = new ArrayList();
                if (sqlType.equalsIgnoreCase("DATE") || ofbizType.equalsIgnoreCase("date-time")) {
                    for (int i = 0; i < l.size();i++) {
                        newList.add(getAsDateStrict((String) l.get(i)));
                    }
                    l = newList;
                } else if (sqlType.toUpperCase().startsWith( "NUMERIC" ) || sqlType.startsWith("decimal")) {
                    for (int i = 0; i < l.size();i++) {
                        newList.add(Double.parseDouble((String) l.get(i)));
                    }
                    l = newList;
                } else if (sqlType.toUpperCase().startsWith( "INT" )) {
                    for (int i = 0; i < l.size();i++) {
                        newList.add(Long.parseLong((String) l.get(i)));
                    }
                    l = newList;
                } else if  (doUpshift) { // was a String, convert to uppercase
                    for (int i = 0; i < l.size();i++) {
                        String tmpString = (String)l.get(i);
                        newList.add( (tmpString==null) ? null : tmpString.toUpperCase());
                    }
                    l = newList;
                }
                    
            } catch (Exception e) {
                // The converted list replaces the raw pieces only after a loop completes, so when
                // a piece fails to parse the IN below uses the unconverted text pieces.
                feedBack.addKeyedMessage(field,new FeedBackMessage("generic.error.invalid.expression",FeedBackMessage.ERROR,value,field));
            }
            
            return new EntityExpr(field, false, EntityOperator.IN, l, doUpshift);
        } else if (value.length() >= 1 &&
                (value.substring(0,1).equals(">") ||
                value.substring(0,1).equals("<") ||
                value.substring(0,1).equals("!"))) {
            // Handles a leading >, <, >=, <= or != on the rest of the value. On date-time columns
            // the day is padded so the comparison honours whole days: > and <= compare against the
            // last millisecond of the day, >= and < against the first, so >=d includes all of day
            // d and >d starts after it. For example <=50 on an INT column gives field <= 50.
            EntityComparisonOperator entityComparisonOperator = null;
            String subValue = value.substring(1);
            int timestampFlag = TIMESTAMP_MIN;
            if (value.substring(0,1).equals(">")) { 
                entityComparisonOperator = EntityOperator.GREATER_THAN;
                timestampFlag = TIMESTAMP_MAX;
            }
            else if (value.substring(0,1).equals("<")) { 
                entityComparisonOperator = EntityOperator.LESS_THAN;
                timestampFlag = TIMESTAMP_MIN;
            }
            // A second character of = turns > or < into its inclusive form, or ! into not-equal,
            // and the operand then starts after both characters.
            if ( (value.length() >= 2 && value.substring(1,2).equals("=")) )  {
                if (value.substring(0,1).equals(">")) { 
                    entityComparisonOperator = EntityOperator.GREATER_THAN_EQUAL_TO;
                    timestampFlag = TIMESTAMP_MIN;
                }
                else if (value.substring(0,1).equals("<")) { 
                    entityComparisonOperator = EntityOperator.LESS_THAN_EQUAL_TO;
                    timestampFlag = TIMESTAMP_MAX;
                }
                else if (value.substring(0,1).equals("!")) { 
                    entityComparisonOperator = EntityOperator.NOT_EQUAL;
                    timestampFlag = TIMESTAMP_MAX;
                }
                subValue = value.substring(2);
            }
                    
            // DATE columns are tested before date-time here, the reverse of the range branch; a
            // column matching neither falls through to numbers and then plain text.
            try {
                Object useValue;
                if (sqlType.equalsIgnoreCase("DATE")) {
                    useValue = getAsDateStrict(subValue);
                } else if (ofbizType.equalsIgnoreCase("date-time")) {
                    useValue = getAsTimestampStrict(true, timestampFlag, subValue);
                } else if (sqlType.toUpperCase().startsWith( "NUMERIC" ) || sqlType.startsWith("decimal")) {
                    useValue = Double.parseDouble(subValue);
                } else if (sqlType.toUpperCase().startsWith( "INT" )) {
                    useValue =  Long.parseLong( subValue );
                } else
                    useValue = subValue;
                        
                return new EntityExpr(field, false, entityComparisonOperator, useValue, doUpshift);
            } catch (Exception e) {
                // After a parse failure, control drops to the plain equality at the end of the
                // method.
                feedBack.addKeyedMessage(field,new FeedBackMessage("generic.error.invalid.expression",FeedBackMessage.ERROR,value,field));
                // set the feedback message and continue to next section
            }
        } else { // make a like statement.................
            // With no operator syntax, DATE columns match one day exactly, date-time columns match
            // their whole day from its first to its last millisecond, and numeric columns match
            // the parsed number. Text becomes a LIKE pattern when it ends up containing %,
            // otherwise an equality on the value converted to the field's Java type.
            Object useValue = value;
            try {
                if (sqlType.equalsIgnoreCase("DATE")) {
                    useValue = getAsDateStrict(value);
                    return new EntityExpr(field, false, EntityOperator.EQUALS, useValue, doUpshift);
                } else if (ofbizType.equalsIgnoreCase("date-time")) {
                    boolean lenient = true;
                    Object leftSide = getAsTimestampStrict(lenient, TIMESTAMP_MIN, value);
                    Object rightSide = getAsTimestampStrict(lenient, TIMESTAMP_MAX, value);
                    EntityExpr left = new EntityExpr(field, false, EntityOperator.GREATER_THAN_EQUAL_TO, leftSide, doUpshift);
                    EntityExpr right = new EntityExpr(field, false, EntityOperator.LESS_THAN_EQUAL_TO, rightSide, doUpshift);
                    EntityExpr and = new EntityExpr(left, EntityJoinOperator.AND, right);
                    return and;
                } else if (sqlType.startsWith("int")) {
                    return new EntityExpr(field, false, EntityOperator.EQUALS, new Long(value), doUpshift);
                } else if (sqlType.toUpperCase().startsWith( "NUMERIC" ) || sqlType.startsWith("decimal")) {
                    return new EntityExpr(field, false, EntityOperator.EQUALS, new Double(value), doUpshift);
                } else {
                    // Each * typed by the user becomes the SQL wildcard %, and with addPercent a
                    // trailing % is added when missing, so AB*CD becomes AB%CD% and ABC becomes
                    // ABC%.
                    value = value.replace('*','%');
                    if (addPercent) {
                        value = value.trim();
                        if (!value.endsWith("%")){
                            value = value.trim() + "%"; // was not ending with a percent sign, add one at the end
                        }
                    }
                    
                    // escape "_" directly before a "%" so it is not taken as a wildcard
                    String replaceStr_1 = "%\\_";
                    // The replace escapes an underscore that follows a %, and the loop then
                    // escapes one that precedes a %, unless a backslash already stands before it,
                    // so the underscore matches itself rather than any single character. For
                    // example AB_ with addPercent becomes AB_% and then AB\_%.
                    String replaceStr_2 = "\\_%";
                    value = value.replace("%_", replaceStr_1);
                    StringBuffer buff = new StringBuffer();
                    for (int i = 0; i < value.length(); i++) {
                        char c = value.charAt(i);
                        Character c_prev = null;
                        Character c_next = null;
                        if (i != 0) {
                            c_prev = value.charAt(i-1);
                        }
                        if (i != (value.length()-1)) {
                            c_next = value.charAt(i+1);
                        }
                        
                        Boolean ifAddBackSlash = false;
                        if (c == '_' && c_next != null && c_next == '%') {
                            if (c_prev != null && c_prev == '\\') {
                                // already escaped
                            } else {
                                ifAddBackSlash = true;
                                buff.append('\\');
                                buff.append(c);
                            }
                        }
                              
                        if (!ifAddBackSlash) {
                            buff.append(c);
                        }
                    }
                    value = buff.toString();
                    if (value.indexOf("%") != -1) { // IF IT STILL HAS "%" IT WILL ENTER IT IS "LIKE" MODE
                        return new EntityExpr(field, false, EntityOperator.LIKE, value, doUpshift);
                    } else { // no wildcard, compare with the value converted to the field's type
                        useValue = convertConditionValue(table, field, value);
                        
                        return new EntityExpr(field, false, EntityOperator.EQUALS, useValue, doUpshift);
                    }
                }
                
            } catch (Exception e) {
                feedBack.addKeyedMessage(field,new FeedBackMessage("generic.error.invalid.expression",FeedBackMessage.ERROR,value,field));
            }
        }
        
        // if an exception was thrown, fall back to a plain "=" search on the value
        return new EntityExpr(field, false, EntityOperator.EQUALS, value, doUpshift);
    }
    
    /**
     * Lenient parse that returns null instead of throwing.
     */
    public static Date getAsDate(String value) {
        return getAsDate(true, value); // need "true" or a format exception is thown and null returned
    }

    /**
     * Non-lenient parse that throws when neither the short locale style nor the digits-only
     * fallback accepts the value.
     */
    public static Date getAsDateStrict(String value) throws Exception {
        return getAsDateStrict(false, value);
    }
    
    public static Date getAsDate(boolean lenient, String value) {
        return getAsDate(lenient, value, "");
    }
    /**
     * Wraps the strict parse and turns any failure into null.
     */
    public static Date getAsDate(boolean lenient, String value, String format) {
        try {
            return getAsDateStrict(lenient, value, format);
        } catch (Exception e) {
            return null;
        }
    }
    
    
    // "strict" convert, throws if the value can not be parsed
    public static Date getAsDateStrict(boolean lenient, String value) throws Exception {
        return getAsDateStrict(lenient, value, "");
    }
    
    // "strict" convert, also allows a passed format
    public static Date getAsDateStrict(boolean lenient, String value, String format) throws Exception {        
        // Tries the default locale's short date style first; only when that fails does it fall
        // back to the explicit format, to MMddyy for six-character values, or to MMddyyyy
        // otherwise, and the fallback's ParseException propagates. The fallback patterns have no
        // separators, so six- or eight-digit strings are read by position.
        DateFormat fmt = SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT);
        // Leniency applies to both attempts: lenient parsing rolls out-of-range parts over, such
        // as month 13 into the next year, while strict parsing rejects them.
        fmt.setLenient(lenient);
        java.util.Date tmpDate = null;
        Date returnDate = null;
        try {
            tmpDate = fmt.parse(value);
            // Keeps the parsed instant, which is midnight in the default time zone because neither
            // pattern has a time part.
            returnDate = new Date(tmpDate.getTime());
        } catch (Exception e) {
            
        }
        if (returnDate == null) {
            if (!format.isEmpty()) {
                fmt = new SimpleDateFormat(format);
            } else if (value != null && value.length() == 6) {
                fmt = new SimpleDateFormat("MMddyy");
            } else {
                fmt = new SimpleDateFormat("MMddyyyy");
            }
            fmt.setLenient(lenient);
            tmpDate = fmt.parse(value);
            returnDate = new Date(tmpDate.getTime());
        }
        return returnDate;
    }
    
    /**
     * Parses only the yyyy-MM-dd HH:mm:ss form; on failure it prints the error and returns null.
     */
    public static Timestamp getTimestampFromString(String value) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        java.util.Date parsedDate = null;
        Timestamp ts = null;
        try {
        
          parsedDate = sdf.parse(value);
          ts = new java.sql.Timestamp(parsedDate.getTime());
        } catch (Exception e) { 
          
          System.out.println("Error: "+ e.getMessage());
          e.printStackTrace();
        }return ts;
    }
    
    /**
     * tries to parse any format date
     * @param value String that contains the data 
     * @return matching date, null if it can not be parsed
     */
    public static Timestamp getAsTimestamp(String value)  {
        // The returned timestamp is set to the first millisecond of the day.
        return getAsTimestamp(true, TIMESTAMP_MIN, value); // need "true" or a format exception is thown and null returned
    }
    
    /**
     * tries to parse any format date
     * @param value String that contains the data 
     * @return matching date, null if it can not be parsed
     */
    public static Timestamp getAsTimestampStrict(String value) throws Exception {
        // Delegates to the catching getAsTimestamp, so a parse failure yields null rather than an
        // exception.
        return getAsTimestamp(true, TIMESTAMP_MIN, value);
    }
    
    
    
    public static Timestamp getAsTimestamp(boolean lenient, int timePart, String value)  {
        try {
            // Parses leniently to the start of the day and returns null on any failure.
            return getAsTimestampStrict(true, TIMESTAMP_MIN, value); // need "true" or a format exception is thown and null returned
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * Parses the date part with getAsDateStrict and then sets the clock fields to the day's actual
     * minimum, 00:00:00.000, for TIMESTAMP_MIN, or for any other flag to the maximum,
     * 23:59:59.999. The range and comparison searches rely on this padding to cover whole days.
     */
    public static Timestamp getAsTimestampStrict(boolean lenient, int timePart, String value) throws Exception {
        Timestamp timestamp = null;
        Date d = getAsDateStrict(lenient, value);
            
        if (d != null) {
            GregorianCalendar cal = new GregorianCalendar();
            cal.setTime(d);

            if (timePart == TIMESTAMP_MIN) {
                cal.set(Calendar.HOUR_OF_DAY, cal.getActualMinimum(Calendar.HOUR_OF_DAY));
                cal.set(Calendar.MINUTE, cal.getActualMinimum(Calendar.MINUTE));
                cal.set(Calendar.SECOND, cal.getActualMinimum(Calendar.SECOND));
                cal.set(Calendar.MILLISECOND, cal.getActualMinimum(Calendar.MILLISECOND));
            } else {
                cal.set(Calendar.HOUR_OF_DAY, cal.getActualMaximum(Calendar.HOUR_OF_DAY));
                cal.set(Calendar.MINUTE, cal.getActualMaximum(Calendar.MINUTE));
                cal.set(Calendar.SECOND, cal.getActualMaximum(Calendar.SECOND));
                cal.set(Calendar.MILLISECOND, cal.getActualMaximum(Calendar.MILLISECOND));
            }

            timestamp = new Timestamp(cal.getTimeInMillis());
        }
        return timestamp;
    }
    
    /**
     * Returns whole days from start to end, truncated toward zero by integer division, so 36 hours
     * gives 1 and an end before the start gives a negative count. Long.MAX_VALUE signals that
     * either argument is not a date.
     */
    public long getDaysDifference( Object startDate, Object endDate ){
        long daysDifference = Long.MAX_VALUE;
        if ( (startDate instanceof java.util.Date && endDate instanceof java.util.Date) ||
             (startDate instanceof java.sql.Date && endDate instanceof java.sql.Date) ) {
            java.util.Date startD = (java.util.Date)startDate;
            java.util.Date endD = (java.util.Date)endDate;
            long startMillis = startD.getTime();
            long endTMillis = endD.getTime();
            long diffMillis = endTMillis - startMillis;
            long diffDays = diffMillis / 86400000L; // milliseconds per day
            daysDifference = diffDays;
        }           
        return daysDifference;
    }
    
    // this doesn't change the time of the date passed in.
    public java.util.Date clearTime(java.util.Date date) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, cal.getActualMinimum(Calendar.HOUR_OF_DAY));
        cal.set(Calendar.MINUTE, cal.getActualMinimum(Calendar.MINUTE));
        cal.set(Calendar.SECOND, cal.getActualMinimum(Calendar.SECOND));
        cal.set(Calendar.MILLISECOND, cal.getActualMinimum(Calendar.MILLISECOND));
        return cal.getTime();
    }
    
    /**
     * Resolves the ModelFieldType for a field through the delegator's model reader, returning null
     * when the field is not on the entity.
     */
    public ModelFieldType getFieldType(String table, String field) throws GenericEntityException {
        GenericDelegator delegator = getDelegator();
        ModelReader mr = delegator.getModelReader();
        ModelEntity me = mr.getModelEntity(table);
        ModelField mf = me.getField(field);
        if (me == null || mf == null)
            return null;
        
        ModelFieldType mft = delegator.getEntityFieldType(me, mf.getType());
        return mft;
    }
    
    /**
     * Chains the expressions left to right with AND, so [a, b, c] becomes ((a AND b) AND c); a
     * single entry is returned as is and an empty or null list gives null. Every element must be
     * an EntityExpr.
     */
    public EntityExpr makeEntityExprFromList(List l) {
        if (l == null || l.size() == 0)
            return null;
        
        if (l.size() == 1) { // ONLY ONE.......
            return (EntityExpr)l.get(0);
        }
        EntityExpr prev = (EntityExpr)l.get(0);
        for (int i = 1;i < l.size();i++) {
            prev = new EntityExpr(prev,EntityJoinOperator.AND,(EntityExpr)l.get(i));
        }
        return prev;
    }
    
    /**
     * Treats a null column as zero.
     */
    public static double getDouble(GenericValue gv, String field) {
        Double d = gv.getDouble(field);
        if (d == null)
            return 0;
        else
            return d.doubleValue();
    }

    public List getList(String entityName, List conditions) throws GenericEntityException {
        return getList(entityName, conditions, null);
    }
    
    public List getList(String entityName, List conditions, List orderBy) throws GenericEntityException {
        return getList(entityName, (DynamicViewEntity)null, conditions, orderBy);
    }
    
    private List getList(String entityName, DynamicViewEntity dve, List conditions) throws GenericEntityException {
        return getList(entityName, dve, conditions, null);
}
    
    private List getList(String entityName, DynamicViewEntity dve, List conditions, List orderBy) throws GenericEntityException {
        HashMap m = new HashMap();
        m.put("entityName",entityName);
        m.put("dve",dve);
        m.put("conditions",conditions);
        m.put("orderBy",orderBy);
        return getList(m);
    }
    
    
    public List getList(Map m) throws GenericEntityException {
        return getList(m, null);
    }
    /**
     * Runs a query described by map keys: entityName for a plain entity, or dve for a dynamic view
     * when entityName is empty. conditions may be an EntityConditionList, a single EntityExpr or a
     * list that is ANDed, and havingConditions, fieldsToSelect and entityFindOptions apply only to
     * the view query.
     */
    public List getList(Map m, QueryStatus queryStatus) throws GenericEntityException {
        String entityName = (String)m.get("entityName");
        DynamicViewEntity dve = (DynamicViewEntity)m.get("dve");
        List havingConditions = (List)m.get("havingConditions");
        List orderBy = (List)m.get("orderBy");
        List fieldsToSelect = (List)m.get("fieldsToSelect");
        EntityFindOptions entityFindOptions = (EntityFindOptions)m.get("entityFindOptions");
        // The company's row cap applies unless the page's report type opts out, in which case the
        // cap becomes MAX_LIST_SIZE.
        int maxListSize = CompanyInfo.getCompanyInfo(getDelegator()).getMaxListSize();
        Page page = (Page)m.get("page");
        if (page != null && page.getReportTypeObj() != null && !page.getReportTypeObj().getDoObeyMaxSize()) {
            maxListSize = this.MAX_LIST_SIZE;;
        }
        Object tmp = m.get("conditions");
        // Missing conditions become an empty AND list, which places no restriction on the rows.
        if (tmp == null)
            tmp = new ArrayList();
        EntityConditionList whereECL = null;
        EntityExpr whereExpr = null;
        if (tmp instanceof EntityConditionList) {
            whereECL = (EntityConditionList)tmp;
        } else if (tmp instanceof EntityExpr) {
            whereExpr = (EntityExpr)tmp;
        } else {
            whereECL = new EntityConditionList((List)tmp,EntityJoinOperator.AND);
        }
        GenericDelegator delegator = getDelegator();
        EntityListIterator eli = null;
        EntityConditionList havingECL = null;
        if (havingConditions != null)
            havingECL = new EntityConditionList(havingConditions, EntityJoinOperator.AND);
        try{
            // A non-empty entityName takes priority over any dve in the map.
            if (entityName != null && entityName.length() > 0) {
                if (whereECL != null)
                    eli = delegator.findListIteratorByCondition(entityName, whereECL, null, orderBy);
                else
                    eli = delegator.findListIteratorByCondition(entityName, whereExpr, null, orderBy);
            } else {
                if (whereECL != null)
                    eli = delegator.findListIteratorByCondition(dve, whereECL, havingECL, fieldsToSelect, orderBy, entityFindOptions);
                else
                    eli = delegator.findListIteratorByCondition(dve, whereExpr, havingECL, fieldsToSelect, orderBy, entityFindOptions);
            }
        } catch (Exception e) {
            Debug.logError("DatabaseUtil.getList(): Exception:" +e.getMessage(),module);
            // Query failures are logged and rethrown unchecked, so callers see
            // IllegalStateException rather than GenericEntityException.
            throw new IllegalStateException(e);
        }
        
        int count = 0;
        List l = new LinkedList();
        Object o;
        // Reads rows until the iterator ends or maxListSize rows are kept; because count is tested
        // before the increment, a cap of 3 keeps rows 1 to 3 and stops on reading the fourth. With
        // a QueryStatus, the row that pushes count past its limit is dropped, the status gets an
        // error key and reading stops, so a limit of 100 returns exactly 100 rows.
        while ((o = eli.next()) != null && count++ < maxListSize) {
            if (queryStatus != null && count > queryStatus.getListSizeLimit()) { // was set, check if should add status and or exit;;;
                queryStatus.setErrorFlag(true);
                queryStatus.setErrorMessage("generic.error.exceeds.resultLimit");
                break;
            }
            l.add(o);
        }
        // Closes the iterator once reading stops, which releases its result set.
        eli.close();
        return l;
    }
    
    public List getList(DynamicViewEntity dynamicViewEntity, List conditions) throws GenericEntityException {
        return getList((String)null, dynamicViewEntity, conditions);
    }

    /**
     * Returns the first matching row or null and does not fail on duplicates; any lookup error is
     * logged and also yields null.
     */
    public GenericValue getJustOneNullIfAbsent(String entityName, Map conditions) {
        try {
            List l = delegator.findByAnd(entityName, conditions); // no error if more then one
            
            if (l == null || l.size() < 1)
                return null;
            return (GenericValue)l.get(0); // returns the first one
        } catch (Exception e) {
            Debug.logError("GETTING JUST ONE Lenient: return more then one: "+ "table: " + entityName + " " + conditions,module);
            return null;
        }
    }
    /**
     * Expects at most one row: one row is returned, none gives null, and more than one is logged
     * and thrown as IllegalStateException.
     */
    public GenericValue getJustOne(String entityName, List conditions) throws GenericEntityException {
        List l = delegator.findByAnd(entityName, conditions);
        if (l != null && l.size() == 1) {
            return (GenericValue)l.get(0);
        } else if (l != null && l.size() > 0) {
            Debug.logError("Error GETTING JUST ONE: return more then one: " + l.size() + " table: " + entityName+ " " + conditions,module);
            throw new IllegalStateException("getJustOne returned more then one row "+ l.size());
        } else {
            return (GenericValue) null;
        }
    }
    /**
     * These shortcuts pass their field and value pairs to MapMaker.get and reach the Map-based
     * lookup.
     */
    public GenericValue getJustOne(String entityName, String field1, Object value1, String field2, Object value2, boolean fromCache) {
        return getJustOne(entityName, MapMaker.get(field1,value1,field2,value2),fromCache);
    }
    public GenericValue getJustOne(String entityName, String field1, Object value1, String field2, Object value2) {
        return getJustOne(entityName, MapMaker.get(field1,value1,field2,value2));
    }
    public GenericValue getJustOne(String entityName, String field, Object value, boolean fromCache) {
        return getJustOne(entityName, MapMaker.get(field,value),fromCache);
    }
    public GenericValue getJustOne(String entityName, String field, Object value) {
        return getJustOne(entityName, MapMaker.get(field,value));
    }
    /**
     * Reads from the database, not from the entity cache.
     */
    public GenericValue getJustOne(String entityName, Map conditions) {
        return getJustOne(entityName, conditions, false);
    }
    
    /**
     * Replaces each non-empty String value in the given map with one typed for its field, changing
     * the caller's map in place; values that cannot be converted stay as they were. The keys are
     * copied first so the map can be updated while looping.
     */
    public Map convertConditionValues(String entityName, Map conditions) {
        if (conditions == null)
            return null;
        
        List keys = Arrays.asList(conditions.keySet().toArray());
        Object value = null;
        Object tmpValue = null;
        
        for (Iterator it = keys.iterator(); it.hasNext(); ) {
            Object key = it.next();
            try {
                value = conditions.get(key);
                if (value != null && value instanceof String && !value.toString().isEmpty()) {
                    tmpValue = convertConditionValue(entityName, key.toString(), value.toString());
                    if (tmpValue != null)
                        conditions.put(key, tmpValue);
                }
            } catch (Exception e) {}
        }
        return conditions;
    }
    
    /**
     * Builds a typed value by prefixing the model's Java type name with java.lang., loading that
     * class and calling its one-String constructor through getInstance, so for a Long field 42
     * becomes Long 42. Text types, names that do not resolve and any failure return the original
     * string, and an empty value returns null.
     */
    public Object convertConditionValue(String entityName, String fieldName, String value) {
        if (SimpleChecks.isZeroLength(value)) {
            return null;
        }
        
        ModelEntity me = this.delegator.getModelEntity(entityName);
        Object tmpValue = null;
        String javaType = null;
        ModelField modelField = null;
        try {
            modelField = me.getField(fieldName);
            javaType = "java.lang."+ this.getDelegator().getEntityFieldType(me, modelField.getType()).getJavaType();
            if (javaType == null || javaType.contains("String")) {
                return value;
            }
            Class theClass = Class.forName(javaType);
            tmpValue = this.getInstance(theClass, value);
            if (tmpValue == null) {
                return value;
            }
        } catch (Exception e) {
            return value;
        }
        return tmpValue;
    }
    
    /**
     * Converts the condition values first, so the string 42 can match a numeric column, then
     * queries the cache or the database. Exactly one row is returned, none yields null, and
     * several rows or a query error end in IllegalStateException.
     */
    public GenericValue getJustOne(String entityName, Map conditions, boolean fromCache) {
        try {
            // The caller's map is changed by this conversion.
            conditions = convertConditionValues(entityName, conditions);
            
            List l = null;
            if (fromCache)
                l = delegator.findByAndCache(entityName, conditions);
            else
                l = delegator.findByAnd(entityName, conditions);
            if (l != null && l.size() == 1) {
                return (GenericValue)l.get(0);
            } else if (l != null && l.size() > 0) {
                Debug.logError("Error GETTING JUST ONE: return more then one: " + l.size() + " table: " + entityName+ " " + conditions,module);
                throw new IllegalStateException("getJustOne returned more then one row "+ l.size());
            }
        } catch (GenericEntityException e) {
            Debug.logError(e, "Error GETTING JUST ONE: table: " + entityName+ " " + conditions,module);
            throw new IllegalStateException("Error GETTING JUST ONE: table: " + entityName+ " " + conditions,e);
        }
        
        return (GenericValue) null;
    }
        
    /**
     * The shorter forms supply empty group-by, function and removal collections.
     */
    public DynamicViewEntity getStarterDve(String dveName, String entity, String alias) {
        return getStarterDve(dveName,entity,alias,new LinkedList(),new HashMap());
    }
        
    public DynamicViewEntity getStarterDve(String dveName, String entity, String alias, List groupByFields) {
        return getStarterDve(dveName,entity,alias,groupByFields,new HashMap());
    }
    
    public DynamicViewEntity getStarterDve(String dveName, String entity, String alias, List groupByFields, List removeFields) {
        return getStarterDve(dveName,entity,alias,groupByFields,new HashMap(),removeFields);
    }
    
    public DynamicViewEntity getStarterDve(String dveName, String entity, String alias, List groupByFields, Map functions) {
        return getStarterDve(dveName,entity,alias,groupByFields,functions,new LinkedList());
    }
        
    /**
     * Builds a one-member dynamic view that exposes every field of entity under the member alias,
     * except those in removeFields, and copies all of the entity's relations. Fields listed in
     * groupByFields are grouped, and functions maps a field name to the function applied to it.
     * removeFields and functions must not be null, while a null groupByFields is allowed.
     */
    public DynamicViewEntity getStarterDve(String dveName, String entity, String alias, List groupByFields, Map functions, List removeFields) {
        HashMap groupByMap = new HashMap();
        if (groupByFields != null) {
            for (int i = 0;i < groupByFields.size();i++) {
                groupByMap.put(groupByFields.get(i),groupByFields.get(i));
            }
        }      
        DynamicViewEntity dve = new DynamicViewEntity();
        dve.setEntityName(dveName);
        dve.addMemberEntity(alias, entity);
        boolean groupBy = false;
        String tmp,shortTmp;
        ModelEntity me = delegator.getModelEntity(entity);
        List fields = me.getAllFieldNames();
        for (int i = 0;i < fields.size();i++) {
            tmp = (String)fields.get(i);
            shortTmp = tmp;
            // Names over 15 characters get a column alias of their first 10 characters plus the
            // field's index, so customerAccountNumber at index 7 becomes customerAc7; the index
            // keeps two long names with the same prefix distinct.
            if (tmp.length() > 15) {
                shortTmp = tmp.substring(0,10)+i;
            }
            if (groupByMap.get(tmp) != null)
                groupBy = true;
            else
                groupBy = false;
            if (!removeFields.contains(tmp))
                dve.addAlias(alias,tmp,tmp,shortTmp,null,Boolean.valueOf(groupBy), (String)functions.get(tmp));
        }
        Iterator relations = me.getRelationsIterator();
        while (relations.hasNext()) {
            ModelRelation relation = (ModelRelation)relations.next();
            // Relation key maps are copied into a list because addRelation takes a list.
            List keyMapList = new LinkedList();
            Iterator keyMaps = relation.getKeyMapsIterator();
            while (keyMaps.hasNext()) {
                keyMapList.add(keyMaps.next());
            }
            dve.addRelation(relation.getType(),relation.getTitle(),relation.getRelEntityName(), keyMapList);
        }
        return dve;
    }
    
    public void addAllFields(DynamicViewEntity dve, String entity, String alias) {
        addAllFields(dve, entity, alias, new LinkedList(), new HashMap());
    }
    
    // field names longer than 15 characters get a shortened column alias
    public void addAllFields(DynamicViewEntity dve, String entity, String alias, List groupByFields, Map functions) {
        // Unlike getStarterDve, this method does not accept a null groupByFields.
        HashMap groupByMap = new HashMap();
        for (int i = 0;i < groupByFields.size();i++) {
            groupByMap.put(groupByFields.get(i),groupByFields.get(i));
        }
        // Builds the current model of the view to learn which field names it already exposes.
        ModelViewEntity mve = dve.makeModelViewEntity(delegator);
        List currentDveFields = mve.getAllFieldNames();
        String tmp,shortTmp;
        boolean groupBy = false;
        ModelEntity me = delegator.getModelEntity(entity);
        List fields = me.getAllFieldNames();
        for (int i = 0;i < fields.size();i++) {
            tmp = (String)fields.get(i);

            // A field is skipped when any current view field has the same name ignoring case, so
            // fields added earlier from another member keep their place.
            boolean addField = true;
            for (int j = 0;j < currentDveFields.size();j++) { // loop through and only add if it is not ALREADY IN THE DVE...........,
                String dveFieldName = (String)currentDveFields.get(j);
                if (dveFieldName.equalsIgnoreCase(tmp)) {
                    addField = false;
                }
            }
            
            if (addField) {
                shortTmp = tmp;
                if (tmp.length() > 15) {
                    shortTmp = tmp.substring(0,10)+i;
                }
                if (groupByMap.get(tmp) != null)
                    groupBy = true;
                else
                    groupBy = false;
                dve.addAlias(alias,tmp,tmp,shortTmp,null,Boolean.valueOf(groupBy),(String)functions.get(tmp));
            }
        }
        // All relations of the entity are added on every call, even when its fields were already
        // present.
        Iterator relations = me.getRelationsIterator();
        while (relations.hasNext()) {
            ModelRelation relation = (ModelRelation)relations.next();
            List keyMapList = new LinkedList();
            Iterator keyMaps = relation.getKeyMapsIterator();
            while (keyMaps.hasNext()) {
                keyMapList.add(keyMaps.next());
            }
            dve.addRelation(relation.getType(),relation.getTitle(),relation.getRelEntityName(), keyMapList);
        }
        
    }
    
    /**
     * Combines two fields of one table with operator, such as * for a product, with no function
     * applied to either field.
     */
    public ComplexAlias getComplexAlias(String table, String field1, String field2, String operator) {
        return getComplexAlias(table, field1, (String)null, table, field2, (String)null, operator);
    }
    
    public ComplexAlias getComplexAlias(String table, String field1, String field2, String field3, String operator) {
        return getComplexAlias(table, field1, (String)null, table, field2, (String)null, table, field3, (String)null, operator);
    }
    
    public ComplexAlias getComplexAlias(String table, String field1, String function1, String field2, String function2, String operator) {
        return getComplexAlias(table, field1, function1, table, field2, function2, operator);
    }


    public ComplexAlias getComplexAlias(String table1, String field1, String function1, String table2, String field2, String function2, String operator) {
        return getComplexAlias(table1, field1, function1, table2, field2, function2, null, null, null, operator);
    }
    
    /**
     * Members are added in argument order, which matters for operators such as - or /; the third
     * member is included only when both table3 and field3 are given.
     */
    public ComplexAlias getComplexAlias(String table1, String field1, String function1, String table2, String field2, String function2, String table3, String field3, String function3, String operator) {
        ComplexAliasField cam1 = new ComplexAliasField(table1,field1,function1);
        ComplexAliasField cam2 = new ComplexAliasField(table2,field2,function2);
        ComplexAlias ca = new ComplexAlias(operator);
        ca.addComplexAliasMember(cam1);
        ca.addComplexAliasMember(cam2);
        if (table3 != null && field3 != null) {
            ComplexAliasField cam3 = new ComplexAliasField(table3,field3,function3);
            ca.addComplexAliasMember(cam3);
        }
        return ca;
    }
    
    /**
     * Puts the constant before the field, so with - the alias computes constant minus field.
     */
    public ComplexAlias getComplexAliasConstantFirst(String constant, String table, String field, String function, String operator) {
        ComplexAliasField cam1 = new ComplexAliasField(table,field,function);
        ComplexAliasConstant cam2 = new ComplexAliasConstant(constant);
        ComplexAlias ca = new ComplexAlias(operator);
        ca.addComplexAliasMember(cam2);
        ca.addComplexAliasMember(cam1);
        return ca;
    }
    
    /**
     * Puts the field before the constant, so with - the alias computes field minus constant.
     */
    public ComplexAlias getComplexAliasConstantSecond(String table, String field, String function, String constant, String operator) {
        ComplexAliasField cam1 = new ComplexAliasField(table,field,function);
        ComplexAliasConstant cam2 = new ComplexAliasConstant(constant);
        ComplexAlias ca = new ComplexAlias(operator);
        ca.addComplexAliasMember(cam1);
        ca.addComplexAliasMember(cam2);
        return ca;
    }

    /**
     * Joins month and year as MM/yyyy text.
     */
    public static java.util.Date makeExpireDate(String month, String year) {
        String dateStr = month+"/"+year;
        return makeExpireDate(dateStr);
    }
    
    /**
     * Parses MM/yyyy and moves to the last day of that month, so month 02 of a leap year ends on
     * day 29 and month 04 on day 30, with the time left at midnight. An unparseable value prints
     * its stack trace and yields null.
     */
    public static java.util.Date makeExpireDate(String dateStr) {
        SimpleDateFormat m = new SimpleDateFormat("MM/yyyy");
        java.util.Date tmpdate;
        Date date = null;
        try {
            tmpdate = m.parse(dateStr);
            GregorianCalendar c = new GregorianCalendar();
            c.setTime(tmpdate);
            c.set(Calendar.DATE, c.getActualMaximum(Calendar.DATE));
            date = new Date(c.getTimeInMillis());
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        return date;
    }
    
    /**
     * Finds rows whose fieldName is null or not above zero and gives each the next id from the
     * entity's own sequence, storing rows one at a time and printing progress every 1000. The
     * sequence id must parse as an int, and every row is cast to BaseValue.
     */
    public void setIdField(String entity, String fieldName) throws GenericEntityException {
        BaseValue record = null;
        List conditions = new LinkedList();
        
        List orList = new LinkedList();
        orList.add(new EntityExpr(fieldName,EntityOperator.LESS_THAN_EQUAL_TO,new Double(0)));
        orList.add(new EntityExpr(fieldName,EntityOperator.EQUALS,null));
        EntityConditionList ecl = new EntityConditionList(orList,EntityJoinOperator.OR);

        EntityListIterator listIterator = null; 
        listIterator = delegator.findListIteratorByCondition(entity, ecl, null, null);
        System.out.println("FIXING "+fieldName+" on Entity: " + entity );
        
        Long itemId = new Long(0);
        int count = 0, groupFix = 0;
        while ((record = (BaseValue)listIterator.next()) != null) {
            count++;
            if (count%1000 == 0)
                System.out.println("UPDATED " + count + " items");
            record.set(fieldName,Integer.parseInt(delegator.getNextSeqId(entity)));
            record.store();
        }
        System.out.println("TOTAL "+entity+" Fixed " +count);
    }
    
    /**
     * Calls the public constructor whose single parameter type is exactly the runtime class of
     * instanceValue, or the no-argument constructor when it is null, so getInstance(Long.class,
     * "7") calls Long(String). Any failure is printed and null is returned.
     */
    public static Object getInstance(Class theClass, Object instanceValue) {
        Object o = null;
        Class[] classArgs = new Class[0];
        Object[] args = new Object[0];
        if (instanceValue != null) {
            classArgs = new Class[1];
            classArgs[0] = instanceValue.getClass();
            args = new Object[1];
            args[0] = instanceValue;
        }
        try {
            return theClass.getConstructor(classArgs).newInstance(args);
        } catch ( Exception e ) {
            System.out.println("getInstance() ERROR: "+ e.toString() +
                               "  args: "+ (args.length > 0 ? args[0] : args) +
                               "  classArgs: "+ (classArgs.length > 0 ? classArgs[0] : classArgs));
            e.printStackTrace();
        }
        return o;
    }
    
    public boolean isUpShift() {
        return upShift;
    }

    public void setUpShift(boolean upShift) {
        this.upShift = upShift;
    }
    
    /**
     * Row cap used by getList when a page's report type does not obey the company limit.
     */
    public static int MAX_LIST_SIZE = 50000;
    
    
    /**
     * Flags for getAsTimestampStrict: MIN sets the first millisecond of the day, and any other
     * value, such as MAX, sets the last.
     */
    public static int TIMESTAMP_MIN = 0;
    public static int TIMESTAMP_MAX = 1;
    
    // rounds Double values with more than 8 decimal places to a scale of 8
    public static Map fixDoubles(Map conditions) {
        // Values are judged by their toString form, so 0.123456789 has nine decimals and becomes
        // 0.12345679 under half-up rounding. The map is changed in place, and a failure leaves
        // that value alone.
        if (conditions == null)
            return null;
        
        int roundingMethod = BigDecimal.ROUND_HALF_UP;
        int roundingScale = 8;
        List keys = Arrays.asList(conditions.keySet().toArray());
        Object value = null;
        BigDecimal bd = null;
        
        String strVal = null;
        String decPortion = null;
        
        for (Iterator it = keys.iterator(); it.hasNext(); ) {
            Object key = it.next();
            try {
                value = conditions.get(key);
                if (value != null && value instanceof Double) {
                    strVal = value.toString();
                    if (strVal.contains(".")) { // skip values without a decimal part
                        decPortion = strVal.substring(strVal.indexOf(".")+1);
                        if (decPortion.length() > 8) {
                            bd = new BigDecimal(value.toString());
                            bd = bd.setScale(roundingScale, roundingMethod);
                            conditions.put(key, new Double(bd.doubleValue()));
                        }
                    }
                }
            } catch (Exception e) { }
        }
        return conditions;
    }
    
    // adds the user defined fields to the matching entity, whose name is the entity name with "UD" appended
    public void addUserDefinedEntities() throws GenericEntityException {
        addUserDefinedEntity("PreventMaintMaster");
        addUserDefinedEntity("Customer");
    }
    /**
     * Reads the UserField rows for entityName and adds a ModelField for each one not yet on the
     * entityName plus UD model entity, using fieldName as both name and column and fieldType as
     * its type. Existing fields are left unchanged, so repeated calls add nothing new.
     */
    public void addUserDefinedEntity(String entityName) throws GenericEntityException {
        GenericDelegator delegator = this.getDelegator();
        ModelEntity entity = delegator.getModelEntity(entityName+"UD");
        Map m = new HashMap();
        m.put("entityName", entityName);
        List l = this.delegator.findByAnd("UserField", m);
        ModelField field = null;
        for (int i = 0; i < l.size(); i++) {
            UserFieldValue userField = (UserFieldValue)l.get(i);
            field = entity.getField(userField.getString("fieldName"));
            if (field == null) {
                System.out.println("ADD FIELD: "+ userField.getString("fieldName") +" TO "+entityName+"UD");
                field = new ModelField(userField.getString("fieldName"), userField.getString("fieldType"), userField.getString("fieldName"), false, false);
                entity.addField(field);
            }
        }
    }
    
    public EntityConditionList getOrListForField(String fieldName) {
        return this.getOrListForField(fieldName, null, true, true);
    }
    public EntityConditionList getOrListForField(String fieldName, String value) {
        return this.getOrListForField(fieldName, value, true, true);
    }
    /**
     * Builds an OR of equality tests: a single space and the empty string when includeBlank is
     * set, null when includeNull is set, and value when one is given. With the defaults,
     * getOrListForField("code", "X") matches a space, an empty string, null or X.
     */
    public EntityConditionList getOrListForField(String fieldName, String value, boolean includeBlank, boolean includeNull) {
        List orList = new LinkedList();
        
        if (includeBlank) {
            orList.add(new EntityExpr(fieldName,EntityOperator.EQUALS," "));
            orList.add(new EntityExpr(fieldName,EntityOperator.EQUALS,""));
        }
        if (includeNull)
            orList.add(new EntityExpr(fieldName,EntityOperator.EQUALS,null));
        
        if (value != null)
            orList.add(new EntityExpr(fieldName,EntityOperator.EQUALS,value));
        
        return new EntityConditionList(orList,EntityJoinOperator.OR);
    }
    /**
     * Sends a mail through the dispatcher's sendMail service with constant connection settings,
     * recipients and one CC; the body is bodyStart followed by one line per frame of the current
     * call stack. The dispatcher must be set, and service errors are printed, not rethrown.
     */
    public void emailStackTrace(String subj, String bodyStart) {
        System.out.println("EMAIL A STACK TRACE!!!!");
        Map args = new HashMap();
        
        args.put("sendVia","smtp.gmail.com");
        args.put("sendPort","587");
        args.put("sendTo","stacktrace@mail.example");
        args.put("sendFrom","auto@mail.example");
        
        CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(getDelegator());
        
        args.put("authUser","auto@mail.example");
        args.put("authPass","<SMTP_PASSWORD>");
        args.put("secureConnectionType", CommonServices.TLS);
        
        StringBuffer body = new StringBuffer();
        body.append(bodyStart);
        body.append("\n\n");
        
        try {
            
            // The exception is thrown and caught at once only to capture the current stack trace.
            throw new Exception("SALESMAN BEING SET TO BLANK");
        } catch (Exception e) {
            StackTraceElement[] stackTrace = e.getStackTrace();
            for (int i = 0; i < stackTrace.length; i++) {
                body.append("STACK: "+ stackTrace[i].toString() + "\n");
            }
        }
        
        args.put("body",body.toString());
        List l = new ArrayList();
        
        args.put("attachments",l);
        // The attachments entry keeps the first, empty list; the variable is then reused for the
        // CC list.
        l = new ArrayList();
        
        l.add("support@mail.example");
        args.put("ccList",l);

        
        try {
            // The subject is prefixed with the company name.
            args.put("subject",companyInfo.getCompanyName() + " "+ subj);
            dispatcher.runSync("sendMail", args);
        } catch (ServiceValidationException e1) {
            e1.printStackTrace();
        } catch (GenericServiceException e1) {
            e1.printStackTrace();
        } catch (GenericEntityException e1) {
            e1.printStackTrace();
        }
        System.out.println("sent email...");
    }
    
    public boolean isInformix() {
        org.ofbiz.entity.jdbc.DatabaseUtil ofbizDbUtil = null;
        if (ofbizDbUtil == null) {
            // Asks OFBiz's own database helper for the datasource of the com.fenvovex group and
            // checks its join style; a new helper is created on every call.
            ofbizDbUtil = new org.ofbiz.entity.jdbc.DatabaseUtil(delegator.getGroupHelperName("com.fenvovex"));
            String joinStyle = ofbizDbUtil.getDatasourceInfo().joinStyle;
            if (joinStyle != null && joinStyle.equals("theta-informix"))
                return true;
        }
        return false;
    }
    
    /**
     * Any datasource that is not Informix is treated as Postgres.
     */
    public boolean isPostgres() {
        return !isInformix();
    }
    
    public static JSONArray getJSONArray( List valueList )
    throws JSONException
{
    return getJSONArray( valueList, null );
}

/**
 * Turns a list of beans into a JSON array of objects; when no property names are given, they are
 * taken from the first bean with BeanUtils.describe and used for every bean. An empty or null list
 * gives an empty array, while any failure is printed and yields null.
 */
public static JSONArray getJSONArray( List valueList, List elementList )
    throws JSONException
{
    JSONArray jsonArray = new JSONArray();
    Object o = null;
    if ( valueList == null || valueList.size() == 0 )
    {
        return jsonArray;
    }

    try
    {
        o = valueList.get( 0 );

        if ( elementList == null || elementList.size() == 0 )
        {
            // gets all the fields from the bean.
            Map elements = BeanUtils.describe( o );
            // The first bean determines the key set, so later beans contribute only those
            // properties.
            elementList = new ArrayList( elements.keySet() );
        }

        for ( Iterator it = valueList.iterator(); it.hasNext(); )
        {
            o = it.next();
            jsonArray.put( getJSONObject( BeanUtils.describe( o ),
                                          elementList ) );
        }
    } catch ( Exception e )
    {
        System.out.println( "Unable to get json array: " + e.getMessage() );
        return null;
    }

    return jsonArray;
}

/**
 * Copies only the listed keys, in list order, from the map into a new JSON object; keys whose
 * value is missing or null are not added, since org.json's put removes a key given null.
 */
public static JSONObject getJSONObject( Map valueMap, List elements )
    throws JSONException
{
    JSONObject j = new JSONObject();

    String s;
    for ( Iterator i = elements.iterator(); i.hasNext(); )
    {
        s = (String) i.next();
        j.put( s, valueMap.get( s ) );
    }

    return j;
}
    
}
