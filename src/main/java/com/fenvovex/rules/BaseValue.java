/*
 * Extends the OFBiz GenericValue so that names which are not columns still resolve: get tries JSON
 * date pseudo fields, then cached relations, then reflective getters, and set falls back to a
 * setter taking Object. For real fields, set converts String and Boolean input to the field's Java
 * type. set records a failed name in a per-instance field that updateValueFromRequest reads after
 * each call, so the two must run in sequence on one instance. The document, web content, record
 * link and redirect helpers identify a record by getEntityNameForLinking plus a Long key, by
 * default named by guessPk, and read or write rows through the delegator. JSON export turns a list
 * of values into a JSONArray, using the field list of the first value.
 */
package com.fenvovex.rules;

import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.FeedBackMessage;
import com.fenvovex.util.LocalizationUtils;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ofbiz.base.util.Debug;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;
import org.ofbiz.entity.condition.EntityConditionList;
import org.ofbiz.entity.condition.EntityExpr;
import org.ofbiz.entity.condition.EntityJoinOperator;
import org.ofbiz.entity.condition.EntityOperator;
import org.ofbiz.entity.jdbc.SqlJdbcUtil;
import org.ofbiz.entity.model.DynamicViewEntity;
import org.ofbiz.entity.model.ModelEntity;
import org.ofbiz.entity.model.ModelField;
import org.ofbiz.entity.model.ModelFieldType;
import org.ofbiz.entity.model.ModelViewEntity;

/**
 * Several methods cast delegator results to BaseValue or to its subclasses, so the entity engine
 * must create values of these classes for the entities involved.
 */
public class BaseValue extends GenericValue {
    
    public static final String module = BaseValue.class.getName();    
    
    /**
     * Name of the field that the last set() call could not take, either an unknown non-field name
     * or a failed string conversion. Each set() call clears it first, so it only ever describes
     * the most recent call.
     */
    private String        setFieldValueErrorField       = null;
    

    
    /**
     * These three fetch the helper for this value's delegator on every call instead of keeping a
     * reference in the value.
     */
    public DatabaseUtil getDatabaseUtil() { return DatabaseUtil.getDatabaseUtil(getDelegator()); }    
    public CompanyInfo getCompanyInfo() { return CompanyInfo.getCompanyInfo(getDelegator()); }
    public LocalizationUtils getLocalizationUtils() { return LocalizationUtils.getLocalizationUtils(getDelegator()); }
    
    /**
    * Returns the field value; for names that are not fields, resolves JSONDate/JSONDateTime
    * pseudo fields, relations and getter methods of the value class.
    */
    public Object get(String name) {
        // Real fields go straight to the raw field map. Any other name tries JSON pseudo fields,
        // then relations, then a getter, in that order, so a relation wins over a getter with the
        // same property name.
        if (getModelEntity().getField(name) == null) {
            // Names shorter than two characters skip all fallbacks and are rejected at once.
            if ((name == null) || (name.length() <= 1)) {
                throw new IllegalArgumentException("[GenericEntity.get] \"" + name + "\" is not a field of " + getEntityName());
            } else {
                // Both replacements are tried on the same name. JSONDateorderDate yields orderDate
                // from the first. JSONDateTimeshipDate yields TimeshipDate from the first, which
                // is used only if that is a field; otherwise the second replacement gives
                // shipDate.
                if (name.indexOf("JSONDate") != -1) {
                    String jsonDateField = name.replaceFirst("JSONDate", "");
                    String jsonDateTimeField = name.replaceFirst("JSONDateTime", "");



                    if (getModelEntity().getField(jsonDateField) != null) {
                        java.util.Date tmpDate = getDate(jsonDateField);
                        if (tmpDate != null) {
                            // Date fields are returned in whole seconds since the epoch, with the
                            // remainder dropped: a date at 1000500 ms gives 1000. The date-time
                            // branch below returns milliseconds instead.
                            return tmpDate.getTime() / 1000;
                        }
                    }  else if (getModelEntity().getField(jsonDateTimeField) != null) {
                        java.sql.Timestamp tmpDate = getTimestamp(jsonDateTimeField);
                        if (tmpDate != null) {
                            return tmpDate.getTime();
                        }
                    } 
                    // A pseudo field whose base field is missing or holds null yields null rather
                    // than an exception.
                    return null;
               } else if (getModelEntity().getRelation(name) != null) {
                    try {
                        // A relation name returns the related value through the entity cache, so
                        // the result may be a shared, immutable copy. getLongCustomerName and
                        // getLongSalesmanName below reach their related values this way.
                        return getRelatedOneCache(name);
                    } catch (GenericEntityException e) {
                        e.printStackTrace();
                        throw new IllegalStateException("OrderPoint: Error trying relation " + name);
                    }
                } else  {
                    java.lang.reflect.Method m = null;
                    Class[] ca = new Class[0];

                    try {
                       // Builds a bean-style name, so totalPrice becomes getTotalPrice, and calls
                       // it with no arguments. A missing method falls through to the not-a-field
                       // error below, while a method that exists but fails is wrapped in
                       // IllegalStateException.
                       String methodName = "get" + name.substring(0,1).toUpperCase() + name.substring(1);
                       m=this.getClass().getMethod(methodName, ca);
                       Object[] oa = new Object[0];
                       return  m.invoke(this, oa);
                    } catch (java.lang.NoSuchMethodException e) {
                    } catch (java.lang.IllegalAccessException e) {
                        e.printStackTrace();
                        throw new IllegalStateException("Sunbelt: Error Calling method for field: " + name + " See tomcat log for details\n ***** This is most likely an error in the method in the value class. *****");
                    } catch (java.lang.reflect.InvocationTargetException e) {
                        e.printStackTrace();
                        throw new IllegalStateException("Sunbelt: Error Calling method for field: " + name + " See tomcat log for details\n ***** This is most likely an error in the method in the value class. *****");
                    }
                }
                throw new IllegalArgumentException("[GenericEntity.get] \"" + name + "\" is not a field of " + getEntityName());
            }
        } else {
            // Real fields are returned exactly as stored, with no type conversion.
            return this.fields.get(name);
        }
    }


    /** Sets a field value; names that are not fields are passed to a setter method of the value class.
    *   String values are converted to the field's java type where possible; a failed conversion
    *   is recorded in setFieldValueErrorField.
    */
    public synchronized Object set(String name, Object value, boolean setIfNull) {
        // Cleared first, so a caller that checks setFieldValueErrorField after this call sees only
        // this call's outcome.
        setFieldValueErrorField = null;
        // Values from the entity cache carry the immutable flag. This check runs before any
        // branch, including the setter fallback.
        if (!mutable) throw new IllegalStateException("This object has been flagged as immutable (unchangeable), probably because it came from an Entity Engine cache. Cannot set a value in an immutable entity object.");
        ModelField modelField = getModelEntity().getField(name);
        if (modelField == null) {
            if ((name != null) && (name.length() > 1)) {
                java.lang.reflect.Method m=null;
                // getMethod matches parameter types exactly, so the setter must be declared with a
                // single java.lang.Object parameter. A setter taking String or Long is not found,
                // and the name ends in the not-a-field error below.
                Class[] ca = new Class[1];

                try {
                    ca[0] = Class.forName("java.lang.Object");
                    String methodName = "set" + name.substring(0,1).toUpperCase() + name.substring(1);
                    m=this.getClass().getMethod(methodName,ca);

                    // A String is converted by DatabaseUtil.getInstance to the class given by the
                    // method's return type. A null result keeps the original String.
                    if (value.getClass().equals(String.class) && (!m.getReturnType().equals(String.class))) {
                        Object tmpValue = DatabaseUtil.getInstance(m.getReturnType(), value);
                        if (tmpValue != null)
                            value = tmpValue;
                    }

                    Object[] oa =new Object[1];
                    oa[0]=value;
                    m.invoke(this, oa);
                    // Observers are notified with the pseudo name. The result is read back through
                    // get(name), so the name also needs a field, relation or getter, or get
                    // throws.
                    setChanged(); notifyObservers(name);
                    return get(name);
                } catch (java.lang.NoSuchMethodException e) {
                } catch (java.lang.IllegalAccessException e) {
                    e.printStackTrace();
                    throw new IllegalStateException("Sunbelt: Error Calling method for field: " + name + " See tomcat log for details\n ***** This is most likely an error in the method in the value class. *****");
                } catch (java.lang.ClassNotFoundException e) {
                    e.printStackTrace();
                    throw new IllegalStateException("Sunbelt: Error Calling method for field: " + name + " See tomcat log for details\n ***** This is most likely an error in the method in the value class. *****");

                } catch (java.lang.reflect.InvocationTargetException e) {
                    e.printStackTrace();
                    throw new IllegalStateException("Sunbelt: Error Calling method for field: " + name + " See tomcat log for details\n ***** This is most likely an error in the method in the value class. *****");
                }

            }

            System.out.println("MY CLASS " + this.getClass().getName());


            // Recorded before the exception, so a caller that catches it can still tell which name
            // failed.
            setFieldValueErrorField = name;

            throw new IllegalArgumentException("[GenericEntity.set] \"" + name + "\" is not a field of " + getEntityName() + ", must be one of: " + getModelEntity().fieldNameString());
        }
        // With setIfNull false, a null value leaves the field as it is and returns its current
        // value rather than a previous one.
        if ((value == null) && !setIfNull) {
            return this.fields.get(name);
        }

        // Look up the field type so the value can be converted to match it
        ModelFieldType type = null;
        String javaType = null;
        // A failed type lookup is only logged and leaves type null. A Boolean value then throws
        // below, and a String value is stored unconverted.
        try { type = getDelegator().getEntityFieldType(getModelEntity(), modelField.getType()); } catch (GenericEntityException e) { Debug.logWarning(e, module); }

        if (value instanceof Boolean) {
            if (type != null) {
                try {
                    // SqlJdbcUtil.getType maps the field's Java type name to a numeric code. For
                    // every code other than 9 the Boolean is stored as the string Y or N; for code
                    // 9 it stays a Boolean.
                    int fieldType = SqlJdbcUtil.getType(type.getJavaType());
                    if (fieldType != 9)
                        value = ((Boolean)value).booleanValue() ? "Y" : "N";
                } catch (org.ofbiz.entity.GenericNotImplementedException e) {
                    throw new IllegalArgumentException(e.getMessage());
                }
            } else {
                throw new IllegalArgumentException("Type " + modelField.getType() + " not found for field " + modelField.getName());
            }
        } else if (value instanceof String) {
            if (type != null)
                javaType = type.getJavaType();

            // If the type is known and isn't a String, try to convert to a more specific type
            if ((javaType != null) && !javaType.contains("String")) {
                // For a non-String field an empty string is stored as null, even with setIfNull
                // false, because the null check above only saw the original empty string.
                if (value.toString().isEmpty()) {
                    value = null;
                } else {
                    // The short Java type name is qualified by package. Names containing Date or
                    // Time go to java.sql, so Timestamp becomes java.sql.Timestamp; all others go
                    // to java.lang, so Long becomes java.lang.Long.
                    if(javaType.contains("Date") || javaType.contains("Time")){
                        javaType = "java.sql." + javaType;
                    } else {
                        javaType = "java.lang." + javaType;
                    }
                    // If conversion fails, the original String is still stored below and the field
                    // name is recorded. The caller learns of the error only through
                    // setFieldValueErrorField.
                    try {
                        Object tmpValue = DatabaseUtil.getInstance(Class.forName(javaType), value);
                        if (tmpValue != null)
                            value = tmpValue;
                    }
                    catch (Exception e) {
                        System.out.println("BaseValue.set() CONVERSION error: " + e.toString());
                        setFieldValueErrorField = name;
                    }
                }
            }
        }
        // Returns the previous raw value and marks the value modified, so a later store writes it.
        // Observers are then told the field name.
        Object old = this.fields.put(name, value);
        modified = true;
        setChanged(); notifyObservers(name);
        return old;
    }


    /**
     * Visits every field. Fields whose type name contains numer get 0.0 when getDouble yields
     * null. Fields whose type contains date are set to null when empty or blank. Both tests are
     * case-sensitive substring matches.
     */
    public void checkForNullNumbers() {

        getDelegator();

        ModelEntity model = getModelEntity();

        List<String> fieldNames = model.getAllFieldNames();

        for (String fieldName : fieldNames) {
            ModelField field = model.getField(fieldName);
            String fieldType = field.getType();
            if ((fieldType != null) && (fieldType.indexOf("numer") != -1)) {
                // getDouble returns null both for a missing value and for text that fails to
                // parse, so an unparsable numeric value is also overwritten with 0.0.
                Double d = getDouble(fieldName);
                if (d == null) {
                    set(fieldName, new Double(0.0));
                }
            }

            // A blank string in a date field is replaced by a real null, so it is not passed on as
            // text.
            if ((fieldType != null) && (fieldType.indexOf("date") != -1)) {
                Object d = get(fieldName);
                if (d == null || d.toString().trim().length() == 0) {
                    set(fieldName, null);
                }
            }
        }

    }

    public String getClassName() {
        return this.getClass().getName();
    }

    /**
     * Returns null when deletion is allowed. Otherwise it prints each table named by
     * DatabaseUtil.getDependentTableList and returns an error FeedBackMessage keyed delete.denied,
     * so callers must treat any non-null result as a refusal.
     */
    public FeedBackMessage isOkToDelete() {
        List dependentTables = getDatabaseUtil().getDependentTableList(this);
        if (dependentTables.size() > 0) {
            for (int i=0; i < dependentTables.size(); i++) {
                System.err.println("\nCan not delete due to related data in table: " + (String)dependentTables.get(i));
            }
            FeedBackMessage fbm = new FeedBackMessage("delete.denied", FeedBackMessage.ERROR);
            return fbm;
        }
        return null;
    }

    public Long addTo(String field, long addAmount) {
        // The value comes from get and is cast to Number, so the field must hold a number or null.
        // Null counts as 0: null plus 5 stores 5, and 7 plus 5 stores 12 as a Long. Sums beyond
        // the long range wrap as in plain Java arithmetic.
        Number origAmountL = (Number)get(field);
        long origAmount = 0;
        if (origAmountL == null) {
            origAmount = 0L;
        } else {
            origAmount = (origAmountL).longValue();
        }

        Long newAmountL = new Long(origAmount+addAmount);
        set(field, newAmountL);

        return newAmountL;
    }

    public Double addTo(String field, double addAmount) {
        // Goes through getDouble, so a numeric string is accepted, and null or unparsable text
        // counts as 0. For example, 2.5 plus 1.25 stores 3.75 as a Double.
        Double origAmountD = getDouble(field);
        double origAmount = 0;
        if (origAmountD == null) {
            origAmount = 0f;
        } else {
            origAmount = (origAmountD).doubleValue();
        }

        Double newAmountD = new Double(origAmount+addAmount);
        set(field, newAmountD);

        return newAmountD;
    }
    /**
     * Writes one HTML row per entity field with the field name, its column name and the value from
     * get. Any exception is printed and the partly built markup is returned, possibly without its
     * closing table tag.
     */
    public String getAsHtmlTable(){
        StringBuffer buf = new StringBuffer();

        try {
            ModelEntity entity = getModelEntity();
            Iterator it = entity.getFieldsIterator();

            buf.append("<table border=\"1\">");
            while( it.hasNext() ){
                ModelField f = (ModelField) it.next();

                buf.append("<tr><td>");
                buf.append(f.getName());
                buf.append("</td><td>");
                buf.append(f.getColName());
                buf.append("</td><td>");
                buf.append(this.get( f.getName()));
                buf.append("</td></tr>");
            }
            buf.append("</table>");
        }catch(Exception e){
            System.out.println("WORKING ... " + e.getMessage());
            e.printStackTrace();

        }

        return buf.toString();
    }


    public long getAsLong(String field) {
        return getAsLong(field, 0L);
    }


    /**
     * A Long is returned as is, and any other non-blank value is parsed from its trimmed text.
     * Integer 7 or the string 42 work, but 12.5 throws, is logged and gives the default. Null and
     * blank give the default without logging.
     */
    public long getAsLong(String field, long defaultValue) {
        try {
            Object o = get(field);
            if (o != null && o instanceof Long) {
                return ((Long)o).longValue();
            } else if (o != null && o.toString().trim().length() > 0){

                Long d = new Long(o.toString().trim());

                return d == null ? defaultValue : d.longValue();
            }
            return defaultValue;
        } catch (Exception e) {
            Debug.logError(e, "Error getting as long (Primative): "+field, module);
            return defaultValue;
        }
    }

    public double getAsDouble(String field) {
        return getAsDouble(field, 0.0);
    }

    /**
     * Same scheme as getAsLong, for doubles. A Double is returned directly, and other non-empty
     * values are parsed from toString. Null, empty text or a parse error give defaultValue.
     */
    public double getAsDouble(String field, double defaultValue) {
        try {
            Object o = get(field);
            if (o != null && o instanceof Double) {
                return ((Double)o).doubleValue();
            } else if (o != null && o.toString().length() > 0){

                Double d = new Double(o.toString());

                return d == null ? defaultValue : d.doubleValue();
            }
            return defaultValue;
        } catch (Exception e) {
            Debug.logError(e, "Error getting as double (Primative): "+field, module);
            return defaultValue;
        }
    }

    /**
     * Sets value only if new value is NOT NULL
     */
    public void setNotNull(String field, Object value) {
      // Null skips the call entirely, so this method never clears an existing value.
      if (value != null) { set(field, value); }
    }

    /**
     * Null from getDouble, whether the value is missing or unparsable, is replaced by the given
     * default.
     */
    public Double getDouble(String field, Double defaultValue) {
        Double d = getDouble(field);
        if (d == null) d = defaultValue;
        return d;
    }

    public Double getDouble(String field, double defaultValue) {
        Double d = getDouble(field);
        if (d == null) d = new Double(defaultValue);
        return d;
    }

    /**
     * Returns a Double as is and parses the text of any other non-empty value, so Integer 3
     * becomes 3.0. Null, empty text or a parse failure give null; parse failures are logged.
     */
    public Double getDouble(String field) {
        try {
            Object o = get(field);
            if (o != null && o instanceof Double) {
                return ((Double)o);
            } else if (o != null && o.toString().length() > 0){

            Double d = new Double(o.toString());

            return d;
            }
            return null;
        } catch (Exception e) {
            Debug.logError(e, "Error getting as Double (Object): "+field, module);
            return null;
        }
    }

    /**
     * Same as getDouble, except that null becomes 0.0.
     */
    public Double getDoubleZeroIfNull(String field) {
        Double tmp = getDouble(field);
        return (tmp == null ? new Double("0") : tmp);
    }

    public BaseValue getMe() {
        return this;
    }

    /**
     * Every rounding overload passes straight to the CompanyInfo of this value's delegator, so
     * scale and rounding defaults come from there.
     */
    public Double round(int scale, Double d) {
        return getCompanyInfo().round(scale, d);
    }
    public Double round(int scale, double d) {
        return getCompanyInfo().round(scale, d);
    }
    public Double round(int scale, int roundingMethod, double d) {
        return getCompanyInfo().round(scale, roundingMethod, d);
    }
    public Double round(Double d) {
        return getCompanyInfo().round(d);
    }
    public Double round(double d) {
        return getCompanyInfo().round(d);
    }
    public BigDecimal round(BigDecimal bd) {
        return getCompanyInfo().round(bd);
    }
    public BigDecimal round(int scale, BigDecimal bd) {
        return getCompanyInfo().round(scale, bd);
    }



    public String getLongCustomerName() throws GenericEntityException {
        // When Customer is not a field, get resolves it as a cached relation and the result is
        // cast to CustomerValue. A missing related row gives Unknown.
        CustomerValue customer = (CustomerValue)get("Customer");
        if (customer != null) {
            return customer.getLongCustomerName();
        } else {
            return "Unknown";
        }
    }
    public String getLongSalesmanName() throws GenericEntityException {
        // Same relation lookup as above, through the Salesman relation cast to SalesmanValue.
        SalesmanValue salesman = (SalesmanValue)get("Salesman");
        if (salesman != null) {
            return salesman.getLongSalesmanName();
        } else {
            return "Unknown";
        }
    }


    public String getStringBlankIfNull(String field) {
        // Null becomes the empty string; other values come from GenericEntity.getString.
        String tmp = getString(field);
        return (tmp==null ? "" : tmp);
    }


    /**
     * A null operand counts as 0.0, so addDoubles(null, 2.5) is 2.5 and subDoubles(null, 2.5) is
     * -2.5.
     */
    public Double addDoubles(Double d1, Double d2) {
        if (d1 == null) d1 = new Double(0.0);
        if (d2 == null) d2 = new Double(0.0);

        return new Double(d1.doubleValue() + d2.doubleValue());
    }

    public Double subDoubles(Double d1, Double d2) {
        if (d1 == null) d1 = new Double(0.0);
        if (d2 == null) d2 = new Double(0.0);

        return new Double(d1.doubleValue() - d2.doubleValue());
    }

    /**
     * Lower-cases the first letter of the entity name and appends Id, so OrderHeader gives
     * orderHeaderId. Callers in this class read that field as the record's single Long key.
     */
    public static String guessPk(String entityName) {
        String primaryKeyField = entityName.substring(0,1).toLowerCase() + entityName.substring(1) + "Id";
        return primaryKeyField;
    }

    public List<DocumentValue> getAllMyDocuments() throws GenericEntityException  {

        // Finds the DocumentLink rows for this entity name and guessed key, ordered by identifier.
        // It returns the cached Document of each in that order, including whatever the relation
        // lookup yields for a missing document.
        String entityName = getModelEntity().getEntityName();
        String referenceField = guessPk(entityName);

        Map m = new HashMap();
        m.put("entityName", entityName);
        m.put("referenceId", this.getLong(referenceField));

        List<DocumentValue> docList = new ArrayList<DocumentValue>();

        List l = getDelegator().findByAnd("DocumentLink", m, new ArrayList() { { this.add("identifier"); } });

        for (Iterator it=l.iterator(); it.hasNext(); ) {
            DocumentLinkValue docLink = (DocumentLinkValue)it.next();
            docList.add((DocumentValue)docLink.getRelatedOneCache("Document"));
        }
        return docList;
    }

    /**
     * Same lookup, without an identifier filter or ordering. It returns the document of the first
     * link the delegator returns, or null when there is none.
     */
    public DocumentValue getMyDocument(String identifier) throws GenericEntityException  {
        String entityName = getModelEntity().getEntityName();
        String referenceField = guessPk(entityName);

        Map m = new HashMap();
        m.put("entityName", entityName);
        m.put("referenceId", this.getLong(referenceField));

        List l = getDelegator().findByAnd("DocumentLink", m);

        if (l.size() > 0) {
            DocumentLinkValue documentLink = (DocumentLinkValue)l.get(0);
            return (DocumentValue)documentLink.getRelatedOneCache("Document");
        }
        return null;
    }

   /** Returns a JSONObject. */
    public JSONObject getJSONObject() throws JSONException, GenericEntityException  {
        // Uses the element list of this value's own entity, so date fields come out as numbers.
        return getJSONObject(getJSONElementList());
    }

    public JSONObject getJSONObject(List elements) throws JSONException  {
        JSONObject j = new JSONObject();
        for (Iterator i = elements.iterator(); i.hasNext(); ) {
            String s=(String)i.next();
            // Values are read through get, so JSON pseudo names yield epoch numbers. The key drops
            // every JSONDate occurrence: JSONDateorderDate becomes orderDate, and
            // JSONDateTimeshipDate becomes TimeshipDate.
            j.put(s.replaceAll("JSONDate", ""), this.get(s));
        }
        return j;
    }

    public static JSONArray getJSONArray(List valueList)  throws JSONException, GenericEntityException {
        return getJSONArray(valueList, (ModelViewEntity)null);
    }
    /**
     * Builds a model view from the dynamic view with the given delegator, so the fields of a
     * joined view can be exported.
     */
    public static JSONArray getJSONArray(List valueList, DynamicViewEntity dve, GenericDelegator delegator)  throws JSONException, GenericEntityException {
        ModelViewEntity mve = dve.makeModelViewEntity(delegator);
        return getJSONArray(valueList, mve);
    }


    public static JSONArray getJSONArray(List valueList, ModelViewEntity mve)  throws JSONException, GenericEntityException {
        // A null or empty list gives null rather than an empty array, so callers must check for
        // null.
        if (valueList == null || valueList.size() == 0) {
            return null;
        }
        // Only the first value supplies the element list, so every value must share its entity or
        // view fields. Each element must also be a BaseValue.
        BaseValue bv = (BaseValue)valueList.get(0);
        List elementList = null;
        if (mve != null) {
            elementList = bv.getJSONElementList(mve);
        } else {
            elementList = bv.getJSONElementList();
        }
        return getJSONArray(valueList, elementList);
    }
    public static JSONArray getJSONArray(List valueList, List elementList)  throws JSONException, GenericEntityException {
        JSONArray jsonArray = new JSONArray();
        for (Iterator it = valueList.iterator(); it.hasNext(); ) {
            BaseValue bv = (BaseValue)it.next();
            jsonArray.put(bv.getJSONObject(elementList));
        }
        return jsonArray;
    }



    public static List getJSONElementList(ModelEntity me, GenericDelegator delegator)  throws GenericEntityException {
        List fields = me.getAllFieldNames();
        List l = new LinkedList();
        for (Iterator it = fields.iterator(); it.hasNext(); ) {
            String fieldName = (String)it.next();
            ModelField mf = me.getField(fieldName);
            String fieldType = mf.getType();
            // Types equal to DATE, ignoring case, get the JSONDate prefix and export in seconds.
            // Other types containing upper-case DATE get JSONDateTime and export in milliseconds.
            // The contains test is case-sensitive, so a lower-case type other than date gets no
            // prefix and exports its raw value.
            if (fieldType.equalsIgnoreCase("DATE")) {
                fieldName = "JSONDate" + fieldName;
            } else if (fieldType.indexOf("DATE") != -1) {
                fieldName = "JSONDateTime" + fieldName;
            }
            l.add(fieldName);
        }
        return l;
    }

    public List getJSONElementList() throws GenericEntityException  {
        // Looks the model up again by entity name from the delegator. A null model is only printed
        // before the static overload uses it.
        ModelEntity me = getDelegator().getModelEntity(getEntityName());
        if(me == null){
            System.out.println("ME IS NULL");
        }
        List l = getJSONElementList(me, getDelegator());
        return l;
    }
    public List getJSONElementList(ModelViewEntity mve) throws GenericEntityException {
        // A ModelViewEntity is a ModelEntity, so view fields follow the same prefixing rules.
        List l = getJSONElementList(mve, getDelegator());
        return l;
    }
    
    public boolean isModelField(String fieldName){
        ModelEntity me = getDelegator().getModelEntity(getEntityName());
        List fields = me.getAllFieldNames();
        Boolean isModelField = false;
        for(int i=0; i < fields.size(); i++){
             String modelFieldName = (String)fields.get(i);
             // The match ignores case, unlike getModelEntity().getField, which get and set use. So
             // orderid counts as a field here while set would still treat it as a non-field.
             if (modelFieldName.equalsIgnoreCase(fieldName)) {
                 isModelField = true;
                 break;
             }
         }
        
        return isModelField;
    }

    /**
     * Each request parameter that exactly matches a field is passed to set with setIfNull false,
     * and the names that set flags are collected. The value is stored even when some fields
     * failed. The map holds success as a Boolean and errorFields as a list of names.
     */
    public Map updateValueFromRequest(HttpServletRequest request){
        boolean ifSuccess = true;

        ModelEntity me = getDelegator().getModelEntity(getEntityName());

        Enumeration parameters = request.getParameterNames();
        List errorFields = new ArrayList();



        ModelField mf = null;
        ModelFieldType mft = null;
        while(parameters.hasMoreElements()){
            String paramName = (String) parameters.nextElement();
            // getParameter returns only the first value of a multi-valued parameter.
            String value = request.getParameter(paramName);
            
            // Parameters that are not fields are ignored, so set never takes its setter fallback
            // here.
            if(me.isField(paramName)){

                String fieldName = paramName;

                mf = me.getField(fieldName);
              
                // do the set to the live value 
                set(fieldName, value, false);
                // Read right after each set because the next set clears it. A field that failed
                // conversion has still been set to its raw string.
                if (this.setFieldValueErrorField != null) {
                  ifSuccess = false;
                  errorFields.add(setFieldValueErrorField);
                }
            }
        }
        try {
            // store runs whatever the conversion errors were. A store failure only sets success to
            // false, and the exception itself is not returned.
            this.store();
        } catch (org.ofbiz.entity.GenericEntityException gee){
            ifSuccess = false;
            System.err.println("ERROR, CAN NOT store the base value in createValueFromRequest()!!!!!");
        }    
        Map returnObj = new HashMap();
        returnObj.put("success", ifSuccess);
        returnObj.put("errorFields", errorFields);
        
        return returnObj;
        
    }






    public WebContentValue getWebContent(WebsiteValue website, boolean createIfNull) throws GenericEntityException {

        String entityName = getEntityName();
        // Entity name, reference field and id come from this record's hooks, so subclasses that
        // override them change which content is found.
        String referenceField = getMyReferenceFieldName();
        Long referenceId = getMyReferenceId();
        return getWebContent(entityName, referenceField, referenceId, website, createIfNull);

    }

    public WebContentValue getWebContent(String entityName, String referenceField, Long referenceId, WebsiteValue website, boolean createIfNull) throws GenericEntityException {

        if (website != null) {
            System.out.println("GETTING WEB CONTENT " + entityName + " " + website.get("name"));
        } else {
            System.out.println("GETTING WEB CONTENT " + entityName + "Web site is null");
        }

        if (website == null) {
            // Without a website, the lookup uses this record's own name and id with a blank or
            // null identifier, ignoring the entity name and reference passed in.
            return getWebContent(createIfNull);
        } else {
            WebContentValue wc  = null;
            System.out.println("NEXT OF GET WEB CONTENT");

            // For the website with id 2, a site-specific identifier is tried first. If nothing is
            // found, and for every other site, content with a blank identifier is used. With
            // createIfNull true the first lookup already creates a row, so the fallback is never
            // reached for that site.
            if (website.getAsLong("websiteId") == 2) {
                System.out.println("NEXT OF GET WEB CONTENT 2");
                wc = getWebContent(entityName, referenceField, referenceId, "web-tronics", createIfNull);
                System.out.println("NEXT OF GET WEB CONTENT 2" + wc);
            }

            System.out.println("NEXT OF GET WEB CONTENT 3");
            if (wc == null) {
                wc = getWebContent(entityName, referenceField, referenceId, (String)null, createIfNull);
            }
            System.out.println("NEXT OF GET WEB CONTENT 4" + wc);
            return wc;

        }

        
    }


    public WebContentValue getWebContent(WebsiteValue website) throws GenericEntityException {
        return getWebContent(website, false);
    }

    public WebContentValue getWebContent(long websiteId) throws GenericEntityException {
        return getWebContent(websiteId, false);
    }

    public WebContentValue getWebContent(long websiteId, boolean createIfNull) throws GenericEntityException {
        Map m = new HashMap();
        m.put("websiteId", websiteId);

        // If no Website row has this id, website is null and the lookup falls back to content not
        // assigned to any site.
        WebsiteValue website = (WebsiteValue)getDelegator().findByPrimaryKey("Website", m);
        return getWebContent(website, createIfNull);

    }

    /** Use this method if you want all content from this entity that is not assigned to a specific web site */
    public WebContentValue getWebContent() throws GenericEntityException {
        return getWebContent((String)null, false);
    }

    /** Use this method if you want all content from this entity that is not assigned to a specific web site */
    public WebContentValue getWebContent(boolean createIfNull) throws GenericEntityException {
        return getWebContent((String)null, createIfNull);
    }


    public WebContentValue getWebContent(String identifier, boolean createIfNull) throws GenericEntityException {

        String entityName = getEntityName();
        String referenceField = getMyReferenceFieldName();
        Long referenceId = getMyReferenceId();

        // Entity name and reference id come from this record's hooks, and the five-argument lookup
        // does the work.
        return getWebContent(entityName, referenceField, referenceId, identifier, createIfNull);
    }





    public WebContentValue getWebContent(String entityName, String referenceField, Long referenceId, String identifier, boolean createIfNull) throws GenericEntityException {

        List tmpList = new LinkedList();        
        // A blank identifier matches stored identifiers that are a single space or null, so
        // content not assigned to a site can be stored either way.
        if ( identifier == null || identifier.trim().length() == 0) {
            List orList = new LinkedList();
            orList.add(new EntityExpr("identifier", EntityOperator.EQUALS, " "));
            orList.add(new EntityExpr("identifier", EntityOperator.EQUALS, null));
            EntityConditionList ecl = new EntityConditionList(orList, EntityJoinOperator.OR);
            tmpList.add(ecl);
        } else {
            tmpList.add(new EntityExpr("identifier", EntityOperator.EQUALS, identifier));            
        }
        tmpList.add(new EntityExpr("entityName", EntityOperator.EQUALS, entityName));
        tmpList.add(new EntityExpr("referenceId", EntityOperator.EQUALS, referenceId));
        EntityConditionList finalConditions = new EntityConditionList(tmpList, EntityJoinOperator.AND);
        // The query goes through the entity cache and the first match is taken. When several rows
        // match, the delegator's ordering decides which one is returned.
        List l = getDelegator().findByConditionCache("WebContent", finalConditions, null, null);
        if (l.size() > 0) {
            return (WebContentValue)l.get(0);
        } else {
            // With createIfNull, the missing row is created at once with the next WebContent
            // sequence id and the identifier exactly as passed, which may be null.
            if (createIfNull) {
                Map m = new HashMap();
                m.put("entityName", entityName);
                m.put("referenceId", referenceId);
                m.put("identifier", identifier);
                m.put("webContentId", getDelegator().getNextSeqIdLong("WebContent"));
                return (WebContentValue)getDelegator().create("WebContent", m);
            } else {
                return null;
            }

        }
    }




    public boolean getRelatedDocumentExists(String identifier) throws GenericEntityException  {
        Map m = new HashMap();
        String entityName = getEntityName();
        // The key comes from guessPk of the raw entity name, not from the reference hooks that
        // linkToDocument uses. Lookups and links therefore agree only while a subclass keeps the
        // default linking name and key field.
        String referenceField = guessPk(entityName);

        m.put("entityName", getEntityName());
        m.put("referenceId", this.getLong(referenceField));
        m.put("identifier", identifier);
        String returnString = "";
        List l = getDelegator().findByAndCache("DocumentLink", m);

        // True only when exactly one link matches; none or several both give false.
        if (l.size() == 1) {
            return true;
        }
        return false;
    }


    public DocumentValue getRelatedDocument(String identifier) throws GenericEntityException  {
        Map m = new HashMap();
        DocumentValue document = null;
        String entityName = getEntityName();
        String referenceField = guessPk(entityName);

        m.put("entityName", getEntityName());
        m.put("referenceId", this.getLong(referenceField));
        m.put("identifier", identifier);
        String returnString = "";
        List l = getDelegator().findByAndCache("DocumentLink", m);

        // Follows the same exactly-one rule: none or several links give null, and the document is
        // read through the cache.
        if (l.size() == 1) {
            DocumentLinkValue documentLink = (DocumentLinkValue)l.get(0);
            document = (DocumentValue)documentLink.getRelatedOneCache("Document");
        }
        return document;
    }

    public String getRelatedDocumentUrl(String identifier, int size) throws GenericEntityException  {
        DocumentValue document = getRelatedDocument(identifier);
        // The file name falls back from fileName to identifier to the literal document.
        String fileName = "document"; // if we don't have any file name, at least we have this
        String returnString = null;
        if (document != null) {
            String tmp = document.getString("fileName");
            if (tmp != null && tmp.trim().length() >0) {
                fileName = tmp;
            } else {
                tmp = document.getString("identifier");
                if (tmp != null && tmp.trim().length() >0) {
                    fileName = tmp;
                }
            }
        }
        if (document != null) {
            // With documentId 42 and fileName logo.png, size 100 gives
            // /content/image/42/100/logo.png. Size 0 or less gives /temp/42.jsp for a
            // compile-render document whose type or suffix is missing, and /content/42/logo.png
            // for any other document.
            if (size > 0) {
                returnString = "/content/image/" + document.getLong("documentId") + "/" + size + "/" + fileName.trim();
            } else {
                if (document.isCompileRenderType()  ) {
                    DocumentTypeValue documentType = (DocumentTypeValue)document.getRelatedOneCache("DocumentType");
                    String defaultSuffix = "jsp";
                    String suffix = defaultSuffix;
                    if (documentType != null) {
                        suffix = documentType.getString("suffix");
                        if (suffix == null) { suffix = defaultSuffix; }
                    }
                    returnString = "/temp/" + document.getLong("documentId") + "." + suffix;
                } else {

                    returnString = "/content/" + document.getLong("documentId") + "/" + fileName.trim();
                }
            }
        }
        return returnString;
    }




    public DocumentLinkValue linkToDocument(DocumentValue doc) throws GenericEntityException {
        return linkToDocument(doc , null);

    }


    /**
     * Inserts a new DocumentLink with the next sequence id and this record's linking name and
     * reference id, without checking for an existing link. Calling it twice with one identifier
     * leaves two rows, after which the exactly-one lookups above give false or null for it.
     */
    public DocumentLinkValue linkToDocument(DocumentValue doc, String identifier ) throws GenericEntityException {
        Map m = new HashMap();
        m.put("documentLinkId", getDelegator().getNextSeqIdLong("DocumentLink"));
        m.put("entityName", getEntityName());
        m.put("referenceId", getMyReferenceId());
        m.put("documentId", doc.get("documentId"));
        m.put("identifier", identifier);
        return (DocumentLinkValue)getDelegator().create("DocumentLink", m);
    }

    public String getRelatedDocumentUrl(String identifier, String defaultUrl) throws GenericEntityException  {
        String returnUrl = getRelatedDocumentUrl(identifier);
        // A null or blank URL, which includes the no-document case, is replaced by defaultUrl.
        if (returnUrl == null || returnUrl.trim().length() == 0) {
            returnUrl = defaultUrl;
        }
        return returnUrl;
    }

    public String getRelatedDocumentUrl(String identifier) throws GenericEntityException  {
        // Passes size -1, so the image path form is never produced here.
        return getRelatedDocumentUrl(identifier, -1);
    }

    public String toString() {

        // Prints each key padded to 26 characters followed by its value from get. Any Throwable
        // while formatting falls back to GenericEntity's own toString.
        List keys = new ArrayList(getAllKeys());

        String retVal = "\n";

        try {
            for ( int i=0; i<keys.size(); i++ ) {
                String key = (String)keys.get( i);
                retVal += String.format("%-26s -> %s\n", key, get(key));
            }
        } catch (Throwable t) { // safety net
            retVal = super.toString();
        }

        return retVal;
    }

    /**
     * Hook for the entity name written to link, document, web content and redirect rows. It
     * defaults to the real entity name.
     */
    public String getEntityNameForLinking() {
      return this.getEntityName();
    }

    /** Override the getMyReferenceFieldName() if you need a more specific field then the primary key: getEntityName + Id */
    public String makeReferenceField(String entityName) {
        String primaryKeyField = guessPk(entityName);
        return primaryKeyField;
    }
    /**
     * With the defaults, an OrderHeader record is identified for linking by the Long in its
     * orderHeaderId field.
     */
    public String getMyReferenceFieldName() {
        return makeReferenceField(getEntityNameForLinking());
    }
    /** Override the getMyReferenceId() if you need a more specific field then the primary key */
    public Long getMyReferenceId() {
        return getLong(getMyReferenceFieldName());
    }


    /**
     * Finds a link from this record to the given target in that direction only, so a link stored
     * the other way round is not found. Exactly one match is required; otherwise the result is
     * null. The source id is read via makeReferenceField, so an override of getMyReferenceId alone
     * is not seen here.
     */
    public RecordLinkValue getRecordLink(String entityName, Long referenceId) throws GenericEntityException {
        Map m = new HashMap();
        m.put("entityName", getEntityNameForLinking());
        m.put("referenceId", getLong(makeReferenceField(getEntityNameForLinking())));
        m.put("linkEntityName", entityName);
        m.put("linkReferenceId", referenceId);
        List l = getDelegator().findByAnd("RecordLink", m);
        if (l.size() == 1) {
            return (RecordLinkValue)l.get(0);
        }
        return null;
    }

    public RecordLinkValue makeRecordLinkValue(String entityName, Long referenceId, boolean nullIfAlreadyExists) throws GenericEntityException {
         Map m = new HashMap();
         // The target is looked up by the key that makeReferenceField gives for its entity, and it
         // must resolve to exactly one row before it is linked.
         m.put(makeReferenceField(entityName), referenceId);
         List l = getDelegator().findByAnd(entityName, m);
         BaseValue baseValue = null;
         if (l.size() == 1) {
             baseValue = (BaseValue)l.get(0);
         }
         return makeRecordLinkValue(baseValue, nullIfAlreadyExists);
     }

    public RecordLinkValue makeRecordLinkValue(BaseValue baseValue, boolean nullIfAlreadyExists) throws GenericEntityException {
        RecordLinkValue recordLink = getRecordLink(baseValue.getEntityNameForLinking(), baseValue.getMyReferenceId());
        // For an existing link, nullIfAlreadyExists chooses between null, telling the caller
        // nothing was created, and the existing link itself.
        if (recordLink != null) {
            if (nullIfAlreadyExists) {
              return null;
            } else {
              return recordLink;
            }

        }
        GenericDelegator delegator = getDelegator();

        Map m = new HashMap();
        // Otherwise a one-way link from this record to baseValue is created with the next
        // RecordLink sequence id.
        m.put("recordLinkId", delegator.getNextSeqIdLong("RecordLink"));
        m.put("entityName", getEntityNameForLinking());
        m.put("referenceId", getMyReferenceId());
        m.put("linkEntityName", baseValue.getEntityNameForLinking());
        m.put("linkReferenceId", baseValue.getMyReferenceId());
        recordLink = (RecordLinkValue)delegator.create("RecordLink", m);
        return recordLink;
    }

    public boolean removeLinkedRecord(String entityName, Long referenceId) throws GenericEntityException {
        GenericDelegator delegator = getDelegator();
        Map m = new HashMap();
        m.put("entityName", getEntityNameForLinking());
        m.put("referenceId", getMyReferenceId());
        m.put("linkEntityName", entityName);
        m.put("linkReferenceId", referenceId);
        System.out.println("REMOVE: " + m);
        // Removes links from this record to the given target in that direction only, and reports
        // whether at least one row went.
        int count = delegator.removeByAnd("RecordLink", m, true);
        System.out.println("HOW MANY: " + count);
        if (count > 0) {
            return true;
        }
        return false;
    }

    public BaseValue getLinkedRecord(String entityName, Long referenceId) throws GenericEntityException {
        RecordLinkValue recordLink = getRecordLink(entityName, referenceId);
        if (recordLink != null) {
            return getLinkedRecord(recordLink);
        }
        return null;
    }

    public BaseValue getLinkedRecord(RecordLinkValue recordLink) throws GenericEntityException {
        Map m = new HashMap();
        String entityName = recordLink.getString("linkEntityName");
        // The target is found through the cache by guessPk of the stored linkEntityName, not by
        // its class's reference hooks. The result is null unless exactly one row matches.
        String primaryKeyField = guessPk(entityName);

        m.put(primaryKeyField, recordLink.get("linkReferenceId"));
        List l = getDelegator().findByAndCache(entityName, m);
        if (l.size() == 1) {
            return (BaseValue)l.get(0);
        }
        return null;
    }

    public List getLinkedRecords() throws GenericEntityException {
        return getLinkedRecords((String)null);
    }

    public List getLinkedRecords(String linkEntityName) throws GenericEntityException {
        Map m = new HashMap();
        String entityName = getEntityNameForLinking();
        // Follows outgoing links only, optionally limited to one target entity, reading the source
        // id by guessPk. Targets that no longer resolve to one row are skipped silently.
        String referenceField = guessPk(entityName);

        m.put("entityName", getEntityNameForLinking());
        m.put("referenceId", this.getLong(referenceField));
        if (linkEntityName != null) {
            m.put("linkEntityName", linkEntityName);
        }
        List l = getDelegator().findByAnd("RecordLink", m);
        List valuesList = new LinkedList();
        BaseValue bv = null;
        for (int i =0; i < l.size(); i++ ) {
            bv = (BaseValue)getLinkedRecord((RecordLinkValue)l.get(i));
            if (bv != null) {
               valuesList.add(bv);
            }
        }
        return valuesList;
    }

    public List getRecordsLinkedToMe(String entityName) throws GenericEntityException {
        Map m = new HashMap();
        String referenceField = null;

        getEntityNameForLinking();
        referenceField = getMyReferenceFieldName();
        // Follows incoming links. It finds RecordLink rows whose target is this record, optionally
        // only those from the given source entity, and loads each source with
        // DatabaseUtil.getJustOne by its guessed key.
        m.put("linkEntityName", getEntityNameForLinking());
        m.put("linkReferenceId", this.getLong(referenceField));
        if (entityName != null) {
                m.put("entityName", entityName);
        }
        DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(getDelegator());
        List l = getDelegator().findByAndCache("RecordLink", m);
        List valuesList = new LinkedList();
        BaseValue bv = null;
        for (int i =0; i < l.size(); i++ ) {
             RecordLinkValue rlv = (RecordLinkValue)l.get(i);
            // The map and entityName are reused here only after the link query has already run, so
            // the filter they held is no longer needed.
            m.clear();

            entityName = rlv.getString("entityName");
            referenceField = guessPk(entityName);
            m.put(referenceField, rlv.get("referenceId"));

            bv = (BaseValue)dbUtil.getJustOne(rlv.getString("entityName"), m);
            if (bv != null) {
               valuesList.add(bv);
            }
        }
        return valuesList;
    }


    public String getAttributeAsString(AttributeTypeValue attributeType) throws GenericEntityException {
        // Formats the attribute of this type for this record's reference id; the formatting itself
        // lives in AttributeTypeValue.
        return attributeType.toString(getMyReferenceId());
    }

    /** Copies the record links of this record, in both directions, onto newEntity, skipping links to newEntity itself. */
    public void fullLinkCopy(BaseValue newEntity) throws GenericEntityException {
        long myReferenceId = getAsLong(getMyReferenceFieldName());
        long newReferenceId = newEntity.getAsLong(newEntity.getMyReferenceFieldName());


        // getAsLong returns 0 for a missing or unparsable key, so nothing is copied unless both
        // records have a positive id.
        if (myReferenceId <= 0 ||  newReferenceId <= 0 ){ return; }


        GenericDelegator delegator = getDelegator();

        Map m = new HashMap();
        m.put("entityName", getEntityNameForLinking());
        m.put("referenceId", getMyReferenceId());
        // First pass covers links where this record is the source. Each fetched row object becomes
        // the template of a new row, keeping its target and changing only the id and the source.
        List<RecordLinkValue> recordLinks = delegator.findByAnd("RecordLink", m);
        for (RecordLinkValue recordLink : recordLinks) {
            // A link is skipped when either end already matches newEntity. The match uses the
            // value from newEntity.getString("entityName") together with newEntity's reference id.
            if (
                (recordLink.getString("linkEntityName").equals(newEntity.getString("entityName"))
                 && recordLink.getAsLong("linkReferenceId") == newEntity.getMyReferenceId().longValue())
                ||
                (recordLink.getString("entityName").equals(newEntity.getString("entityName"))
                 && recordLink.getAsLong("referenceId") == newEntity.getMyReferenceId().longValue())
               ) {
                System.out.println("DON'T LINK TO MYSELF");
                continue;
            }
            // make a secondary link to a new entity
            recordLink.set("recordLinkId", delegator.getNextSeqIdLong("RecordLink"));
            recordLink.set("entityName", newEntity.getEntityNameForLinking());
            recordLink.set("referenceId", newEntity.getMyReferenceId());
            // create inserts a new row under the new recordLinkId; the fetched link's own row is
            // not changed by this call.
            recordLink.create();
        }



        // Second pass copies the links where this record is the target, making newEntity the
        // target and keeping their sources.
        m.clear();
        m.put("linkEntityName", getEntityNameForLinking());
        m.put("linkReferenceId", getMyReferenceId());
        recordLinks = delegator.findByAnd("RecordLink", m);
        for (RecordLinkValue recordLink : recordLinks) {
            if (
                (recordLink.getString("linkEntityName").equals(newEntity.getString("entityName")) && recordLink.getAsLong("linkReferenceId") == newEntity.getMyReferenceId().longValue()) ||
                (recordLink.getString("entityName").equals(newEntity.getString("entityName")) && recordLink.getAsLong("referenceId") == newEntity.getMyReferenceId().longValue())
              ) {
                System.out.println("DON'T LINK TO MYSELF");
                continue;
            }
            // make a secondary link to a new entity
            recordLink.set("recordLinkId", delegator.getNextSeqIdLong("RecordLink"));
            recordLink.set("linkEntityName", newEntity.getEntityNameForLinking());
            recordLink.set("linkReferenceId", newEntity.getMyReferenceId());
            recordLink.create();
        }
    }

    public void removeAllLinks() throws GenericEntityException {
        System.out.println("IN REMOVE");

        List primary = new LinkedList();
        primary.add(new EntityExpr("entityName", EntityOperator.EQUALS, getEntityNameForLinking()));
        primary.add(new EntityExpr("referenceId", EntityOperator.EQUALS, getMyReferenceId()));
        List secondary = new LinkedList();
        secondary.add(new EntityExpr("linkEntityName", EntityOperator.EQUALS, getEntityNameForLinking()));
        secondary.add(new EntityExpr("linkReferenceId", EntityOperator.EQUALS, getMyReferenceId()));

        List orList = new LinkedList();
        orList.add(new EntityConditionList(primary, EntityJoinOperator.AND));
        orList.add(new EntityConditionList(secondary, EntityJoinOperator.AND));

        // Removes every RecordLink where this record is either the source or the target, in a
        // single delete by condition.
        EntityConditionList conditions = new EntityConditionList(orList, EntityJoinOperator.OR);

        getDelegator().removeByCondition("RecordLink", conditions, true);

    }






    public String getRelativeUrl()  {
        return "getRelativeUrl NOT IMPLEMNTED FOR " + getEntityName();
    }




    public static String getMethodName(String fieldName, String methType) {
        // Adds the prefix and capitalizes the first letter of the field, so price with get gives
        // getPrice.
        String theName = methType + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);
        return theName;
    }

    public static Object callGetter(Object rec, String field) {
        Object o = null;
        Class[] classArgs = null;
        Object[] args = null;

        try {
            // Calls a public no-argument getter, since a null parameter-type array means no
            // parameters. Any failure, including a missing getter, is printed and gives null, so
            // null cannot tell a missing getter from a null value.
            o = rec.getClass().getMethod(getMethodName(field, "get"), classArgs).invoke(rec, args) ;

        } catch (Exception e) {
            System.out.println("callGetter() ERROR: " + e.toString());
            e.printStackTrace();
        }
        return o;
    }



    public Object callGetter(String field) {
        Object o = null;
        Class[] classArgs = null;
        Object[] args = null;

        try {
            // Instance form of the static callGetter, with the same error handling.
            o = this.getClass().getMethod(getMethodName(field, "get"), classArgs).invoke(this, args) ;

        } catch (Exception e) {
            System.out.println("callGetter() ERROR: " + e.toString());
            e.printStackTrace();
        }
        return o;
    }


    public static void callSetter(Object rec, String field, Object value) {
        Object o = null;
        List<Method> methods = null;
        String methName = null;
        Object[] args = new Object[1];
        Class[] classArgs = new Class[1];

        if (value != null) {
           classArgs[0] = value.getClass();
        }


        try {
            methName = getMethodName(field, "set");
            // Invokes the first public method with the setter name and one parameter, whatever its
            // type, in the order getMethods returns them. No match does nothing. A type mismatch
            // or a failing setter is printed and swallowed.
            methods = Arrays.asList(rec.getClass().getMethods());
            for (Iterator methodIterator = methods.iterator(); methodIterator.hasNext(); ) {
                Method meth = (Method)methodIterator.next();
                if (meth.getParameterTypes().length == 1 && meth.getName().equals(methName)) {
                    args[0] = value;
                    meth.invoke(rec, args);
                    return;
                }
            }

        } catch (Exception e) {
            System.out.println("callSetter() field: " + field + "  val: " + value + "  class: " + (value == null ? null : value.getClass()) + "  rec: " + rec );
            e.printStackTrace();
        }
    }

    /** Override this method to create a way to redirect a URL to the this object.  Redirect rules are kept for all
     *  previous URls of this object;  So you can do redirects for SEO by calling this method every time you set a URL.
     *  Example might look like:
     *
     * public void makeRedirect(String newUrl) throws GenericEntityException {
     *    makeRedirect((String)get("exchangedUrl"), newUrl);
     *    set("exchangedUrl", newUrl);
     *}
     */
    public void makeRedirect(String currentUrl, String newUrl) throws GenericEntityException {
        // A blank current URL leaves nothing to redirect from, so the method returns before newUrl
        // is touched.
        if (currentUrl == null || currentUrl.trim().length() == 0) { return; }
        // Both URLs get a leading slash and an .html ending, so widgets/blue becomes
        // /widgets/blue.html.
        if (!currentUrl.endsWith(".html"))  { currentUrl = currentUrl.trim()+".html";}
        if (!currentUrl.startsWith("/"))  { currentUrl = "/"+currentUrl;}

        if (!newUrl.endsWith(".html"))  { newUrl = newUrl.trim()+".html";}
        if (!newUrl.startsWith("/"))  { newUrl = "/"+newUrl;}


        Map tmpMap = new HashMap();
        tmpMap.put("entityName", getEntityNameForLinking());
        tmpMap.put("referenceId", getMyReferenceId());
        tmpMap.put("sourceURI", newUrl);

        // First removes this record's redirects whose source is the new URL, so the address now in
        // use is not redirected away from.
        getDelegator().removeByAnd("WebsiteRedirect", tmpMap);

        tmpMap.put("sourceURI", currentUrl);

        if (currentUrl != null && currentUrl.trim().length() > 0 && !currentUrl.equals(newUrl)) {

          // A redirect from the old URL is added only when it differs from the new one and this
          // record has no rule for that source yet.
          List tmpList = getDelegator().findByAnd("WebsiteRedirect", tmpMap);

          if (tmpList.size() == 0) {
              // The new rule gets the next sequence id, website id 0, type E and rule check order
              // 0.
              tmpMap.put("websiteRedirectId", getDelegator().getNextSeqIdLong("WebsiteRedirect"));
              tmpMap.put("websiteId", new Long(0));
              tmpMap.put("type", "E");
              tmpMap.put("ruleCheckOrder", new Long(0));
              WebsiteRedirectValue websiteRedirect = (WebsiteRedirectValue)getDelegator().create("WebsiteRedirect", tmpMap);
          }
      }

    }

}
