package com.fenvovex.util;

import com.fenvovex.rules.BaseValue;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordListUtil {

    /**
     * @param processList(List)-A list
     * @param conditions(List)- a list of maps
     * @return the filtered list
     * @throws Exception
     */
    public static List filter(List processList, List conditions) throws Exception {
        HashMap params = new HashMap();
        params.put("processList", processList);
        params.put("conditions", conditions);
        return filter(params);
    }

    /**
     * @param params(Map)- holds "processList" (a list) and "conditions" (a list of maps)
     * @return the filtered list
     * @throws Exception
     */
    public static List filter(Map params) throws Exception {
        List processList = (List) params.get("processList");
        List conditions = (List) params.get("conditions");
        if (processList == null) {
            processList = new ArrayList();
        }
        // With no conditions the list comes back untouched; a null processList comes back as a new
        // empty list.
        if (conditions == null) {
            return processList;
        }
        // The list is edited in place and returned, so the caller's list loses the records that
        // fail. Stepping count back after a remove keeps the record that slides into this slot
        // from being skipped.
        for (int count=0; count<processList.size(); count++) {
            BaseValue record = (BaseValue) processList.get(count);
            boolean deleteRecord = checkCondtion(record,conditions);
            if (deleteRecord) {
                processList.remove(count);
                count--;
            }
        }
        return processList;
    }

    /**
     * @param record(BaseValue)-A value
     * @param conditions(List)- a list of maps
     * @return true if the record should be deleted
     * @throws Exception
     */
    private static boolean checkCondtion(BaseValue record, List conditions) throws Exception{
        // Conditions are combined with AND: a record is dropped as soon as one condition with a
        // value fails to match it.
        BaseValue recMap = record;
        boolean deleteRecord = false;

        //go through the list of conditions
        //if any of these conditions return true, then delete the record
        for (int count=0; count<conditions.size(); count++) {

            // Each condition starts out as "delete" and a matching check clears it. Conditions
            // that are skipped with continue (blank value, missing field, parse failure) leave it
            // cleared or set according to the branch, so they never remove the record by
            // themselves.
            deleteRecord = true;

            //Get condition and decode it
            Map condition = (HashMap) conditions.get(count);

            String field = (String) condition.get("field");
            String value = (String) condition.get("value");
            boolean addPercent = new Boolean(true);
            boolean doUpShift = new Boolean(true);
            if (condition.get("addPercent")!=null){
                addPercent = (Boolean) condition.get("addPercent");
            }
            if (condition.get("doUpShift")!=null){
                doUpShift = (Boolean) condition.get("doUpShift");
            }
            // A blank filter value keeps the record for this condition, even if an earlier
            // condition had set the flag.
            if ((value==null) || (value.trim().length()==0)) {
                //if there is nothing in the filter, DON'T delete this record
                deleteRecord = false;
                continue;
            }

            //Get whatever value we are filtering by
            Object tmpVal = recMap.get(field);
            //Skip this condition if the record has no value for the field
            if (tmpVal==null) {continue;}

            // The operator branches below are chosen by the runtime class of the field value, so
            // only String, Date, Double and Long fields are filtered. Any other type leaves
            // deleteRecord true and drops the record.
            String type = tmpVal.getClass().getName();

            value = value.trim();//Sometimes a search will be thrown in lower-case, shift it up
            if (doUpShift) {
                value = value.toUpperCase();
            }

            // Operators are tested in the order |, :, <, >, !, =. A value that contains '|' after
            // its first character is always read as an OR, even if it also holds ':' or starts
            // with '<'.
            int position1 = value.indexOf('|');
            int position2 = value.indexOf(':');
            int position3 = value.indexOf('<');
            int position4 = value.indexOf('>');
            int position5 = value.indexOf('!');
            int position6 = value.indexOf('=');

            if (type.equals("java.lang.String")) {
                Collator collator = Collator.getInstance();

                String fieldValue = null;
                try {fieldValue = (String) recMap.get(field);}
                catch (Exception e) {e.printStackTrace();continue;}

                //NULL cannot be regexe'd, so set it to blank if NULL
                if (fieldValue==null) {fieldValue="";}
                fieldValue = fieldValue.trim();

                //These are the various comparison checks
                if ((position1>0) && ((position1+1)<value.length())) {
                    //value matches left OR right
                    String tmpLeft = value.substring(0,position1).trim();
                    String tmpRight = value.substring(position1+1).trim();
                    if (addPercent) {
                        if (fieldValue.matches("^"+tmpLeft+".*")) {deleteRecord = false;}
                        if (fieldValue.matches("^"+tmpRight+".*")) {deleteRecord = false;}
                    } else {
                        if (fieldValue.matches(tmpLeft)) {deleteRecord = false;}
                        if (fieldValue.matches(tmpRight)) {deleteRecord = false;}
                    }

                } else if ((position2>0) && ((position2+1)<value.length())) {
                    //value lies between left AND right
                    String tmpLeft = value.substring(0,position2).trim();
                    String tmpRight = value.substring(position2+1).trim();
                    // "A:B" is an inclusive range in Collator order, so the bounds and the result
                    // depend on the default locale.
                    if ((collator.compare(tmpLeft,fieldValue)<=0) && (collator.compare(fieldValue,tmpRight)<=0)) {
                        deleteRecord = false;
                    }

                } else if (position3==0) {
                    //less than, or less than or equal to
                    if ((value.length()>2) && (value.charAt(1)=='=')) {
                        value = value.substring(position3+2).trim();
                        if (collator.compare(fieldValue,value)<=0) {deleteRecord = false;}
                    } else {
                        value = value.substring(position3+1).trim();
                        if (collator.compare(fieldValue,value)<0) {deleteRecord = false;}
                    }

                } else if (position4==0) {
                        if ((value.length()>2) && (value.charAt(1)=='=')) {
                        value = value.substring(position4+2).trim();
                        if (collator.compare(fieldValue,value)>=0) {deleteRecord = false;}
                    } else {
                        value = value.substring(position4+1).trim();
                        if (collator.compare(fieldValue,value)>0) {deleteRecord = false;}
                    }

                } else if (position5==0) {
                    double tmpRight = (double) 0;
                    //value is not equal to the field
                    if ((value.length()>2) && (value.charAt(1)=='=')) {
                        value = value.substring(position5+2).trim();
                        if (!fieldValue.equals(value)) {deleteRecord = false;}
                    }

                } else if (position6==0) {
                    //Equal To Search
                    value = value.substring(position6+1).trim();
                    if (fieldValue.equals(value)) {deleteRecord = false;}

                } else {//Regular Substring compare

                    // The value is used as a regular expression, so characters such as '.' or '('
                    // in user input act as regex syntax and a malformed pattern throws out of
                    // filter.
                    if (addPercent) {
                        if (fieldValue.matches("^"+value+".*")) {deleteRecord = false;}
                    } else {
                        if (fieldValue.matches(value)) {deleteRecord = false;}
                    }
                }
            } else if (type.equals("java.util.Date")) {
                Date fieldValue = null;

                try {fieldValue = (Date) recMap.get(field);}
                catch (Exception e) {e.printStackTrace();continue;}

                //These are the various comparison checks
                if ((position1>0) && ((position1+1)<value.length())) {
                    //value equals left OR right
                    Date tmpLeft = DatabaseUtil.getAsDate(value.substring(0,position1).trim());
                    Date tmpRight = DatabaseUtil.getAsDate(value.substring(position1+1).trim());
                    if ((tmpLeft!=null) && (fieldValue.equals(tmpLeft))) {deleteRecord = false;}
                    if ((tmpRight!=null) && (fieldValue.equals(tmpRight))) {deleteRecord = false;}

                } else if ((position2>0) && ((position2+1)<value.length())) {
                    //value lies between left AND right
                    Date tmpLeft = DatabaseUtil.getAsDate(value.substring(0,position2).trim());
                    Date tmpRight = DatabaseUtil.getAsDate(value.substring(position2+1).trim());
                    if ((tmpLeft!=null) && (fieldValue.after(tmpLeft) || fieldValue.equals(tmpLeft))) {
                        if ((tmpRight!=null) && (fieldValue.before(tmpRight) || fieldValue.equals(tmpRight))) {
                            deleteRecord = false;
                        }
                    }

                } else if (position3==0) {
                    //less than, or less than or equal to
                    if ((value.length()>2) && (value.charAt(1)=='=')) {
                        Date dateValue = DatabaseUtil.getAsDate(value.substring(position3+2).trim());
                        if ((dateValue!=null) && (!fieldValue.after(dateValue))) {deleteRecord = false;}
                    } else {
                        Date dateValue = DatabaseUtil.getAsDate(value.substring(position3+1).trim());
                        if ((dateValue!=null) && (fieldValue.before(dateValue))) {deleteRecord = false;}
                    }

                } else if (position4==0) {
                        if ((value.length()>2) && (value.charAt(1)=='=')) {
                        Date dateValue = DatabaseUtil.getAsDate(value.substring(position4+2).trim());
                        if ((dateValue!=null) && (!fieldValue.before(dateValue))) {deleteRecord = false;}
                    } else {
                        Date dateValue = DatabaseUtil.getAsDate(value.substring(position4+1).trim());
                        if ((dateValue!=null) && (fieldValue.after(dateValue))) {deleteRecord = false;}
                    }

                } else if (position5==0) {
                    double tmpRight = (double) 0;
                    //value is not equal to the field
                    if ((value.length()>2) && (value.charAt(1)=='=')) {
                        Date dateValue = DatabaseUtil.getAsDate(value.substring(position5+2).trim());
                        if ((dateValue!=null) && (!fieldValue.equals(dateValue))) {deleteRecord = false;}
                    } //no else, as the numeric ! doesn't make sense by itself

                } else {//Regular compare
                    if (position6==0) {
                        //Equal To Search
                        value = value.substring(position6+1).trim();
                    }
                    Date dateValue = DatabaseUtil.getAsDate(value);
                    if ((dateValue!=null) && (fieldValue.equals(dateValue))) {deleteRecord = false;}
                }
            } else if (type.equals("java.lang.Double") || type.equals("java.lang.Long")) {
                double fieldValue = (double) 0;

                // Long and Double values both become double before comparing. Longs above 2^53 can
                // lose precision, so equal tests may match neighbouring values.
                try {fieldValue = Double.parseDouble(recMap.get(field).toString());}
                catch (Exception e) {e.printStackTrace();continue;}

                //These are the various comparison checks
                if ((position1>0) && ((position1+1)<value.length())) {
                    //value equals left OR right
                    double tmpLeft = (double) 0;
                    double tmpRight = (double) 0;

                    try {
                        tmpLeft = (double) new Double(value.substring(0,position1).trim());
                        tmpRight = (double) new Double(value.substring(position1+1).trim());
                    } catch (Exception e) {e.printStackTrace();continue;}

                    // Equality on doubles is exact: "0.1" matches only a field whose parsed value
                    // is the same double.
                    if (fieldValue==tmpLeft) {deleteRecord = false;}
                    if (fieldValue==tmpRight) {deleteRecord = false;}

                } else if ((position2>0) && ((position2+1)<value.length())) {
                    //value lies between left AND right
                    double tmpLeft = (double) 0;
                    double tmpRight = (double) 0;
                    try {
                        tmpLeft = (double) new Double(value.substring(0,position2).trim());
                        tmpRight = (double) new Double(value.substring(position2+1).trim());
                    } catch (Exception e) {e.printStackTrace();continue;}

                    if ((fieldValue>=tmpLeft) && (fieldValue<=tmpRight)) {deleteRecord = false;}

                } else if (position3==0) {
                    //less than, or less than or equal to
                    double tmpRight = (double) 0;
                    if ((value.length()>2) && (value.charAt(1)=='=')) {
                        try {tmpRight = (double) new Double(value.substring(position3+2).trim());}
                        catch (Exception e) {e.printStackTrace();continue;}
                        if (fieldValue<=tmpRight) {deleteRecord = false;}
                    } else {
                        try {tmpRight = (double) new Double(value.substring(position3+1).trim());}
                        catch (Exception e) {e.printStackTrace();continue;}
                        if (fieldValue<tmpRight) {deleteRecord = false;}
                    }

                } else if (position4==0) {
                    double tmpRight = (double) 0;
                    if ((value.length()>2) && (value.charAt(1)=='=')) {
                        try {tmpRight = (double) new Double(value.substring(position4+2).trim());}
                        catch (Exception e) {e.printStackTrace();continue;}
                        if (fieldValue>=tmpRight) {deleteRecord = false;}
                    } else {
                        try {tmpRight = (double) new Double(value.substring(position4+1).trim());}
                        catch (Exception e) {e.printStackTrace();continue;}
                        if (fieldValue>tmpRight) {deleteRecord = false;}
                    }

                } else if (position5==0) {
                    double tmpRight = (double) 0;
                    //value is not equal to the field
                    if ((value.length()>2) && (value.charAt(1)=='=')) {
                        try {tmpRight = (double) new Double(value.substring(position5+2).trim());}
                        catch (Exception e) {e.printStackTrace();continue;}
                        if (fieldValue!=tmpRight) {deleteRecord = false;}
                    } //no else, as the numeric ! doesn't make sense by itself

                } else {
                    double tmpRight = (double) 0;
                    if (position6==0) {
                        //Equal To Search
                        value = value.substring(position6+1).trim();
                    }
                    try {tmpRight = (double) new Double(value);}
                    catch (Exception e) {e.printStackTrace();continue;}
                    if (fieldValue==tmpRight) {deleteRecord = false;}
                }
            }

            // Return on the first failing condition. Later conditions are not evaluated.
            if (deleteRecord) {
                //return is as soon as we get a TRUE
                return deleteRecord;
            }

        }

        return deleteRecord;
    }

    /* Trims the original DB value of a String field to trimTo characters
     * on every record of the list and puts it back into the records.
     */

    public static List recreateListUsingTrimField(List l, String field, int trimTo) {
        //Do some error checking
        if (l==null) { return l;}
        if (l.size()==0) {return l;}

        //Test first object to see if result makes sense
        BaseValue record = (BaseValue) l.get(0);
        //Get whatever value we are filtering by
        //VERY IMPORTANT...get the original as you are going to put it back in the DB and not just into
        //The class object
        Object valueObj = record.getOriginalDbValue(field);
        // Only the first record decides whether to go on. Later records whose original value is
        // null are set to "", and other types are trimmed through toString.
        if (valueObj==null) {return l;}

        //For now, we are going to stick with Strings, we can do more later
        if (!valueObj.getClass().getName().equals("java.lang.String")) {return l;}

        //Ok, lets do this to the list
        for (int count=0;count<l.size();count++) {
            //Get the record and its original value that we are going to need to
            //trim
            record = (BaseValue) l.get(count);
            valueObj = record.getOriginalDbValue(field);
            //If valueObj is null, we need to set it to a blank
            String value = "";
            if (valueObj!=null) {
                String original = valueObj.toString();
                // Example: "ABCDEF" with trimTo 3 becomes "ABC"; with trimTo 10 it stays "ABCDEF".
                // A negative trimTo throws.
                value = original.substring(0, Math.min(trimTo, original.length()));
            }
            //Finally put it back into the Value Object
            record.set(field,value);
            l.set(count, record);
        }

        return l;
    }
}
