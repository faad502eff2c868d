/*
 * Builds nested group summaries over a list of records that is already ordered by the grouping
 * fields. setGroupMap walks the group fields in order. The first field splits the whole list into
 * runs of equal values, and each later field splits every run of the level above, so each level's
 * group records carry absolute start and end indexes into the same list. While grouping,
 * doSumFields adds summary fields into the inherited running totals, copies each group's subtotal
 * into its group record and, on the first level only, builds "grand"-prefixed totals. Callers then
 * read levels from groupMap by field name, slice the current list with a group's indexes, and use
 * groupHistory as a stack of earlier group states.
 */
package com.fenvovex.page;

import com.fenvovex.rules.BaseValue;
import com.fenvovex.util.LocalizationUtils;
import com.fenvovex.util.SimpleChecks;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class GroupSummaryPage extends TotalPage {

    /**
     * Mode values tested by the getXxxMode checks; mode starts at 0, so a new page is in query
     * mode.
     */
    public static final int QUERY_MODE = 0;
    public static final int DETAIL_MODE = 1;
    public static final int RESULTS_MODE = 2;
    public static final int SUMMARIZE_MODE = 3;
    public static final int PRODUCE_MODE = 4;

    public static final int DETAIL_TYPE = 0;
    public static final int SUMMARY_TYPE = 1;


    private int mode = 0;

    public String query = "";
    public String orderBy = "";
    public List queryMapList = new ArrayList();

    public String groupField = "";
    public String groupValue = "";
    /**
     * Used as a stack of group-state maps, each read for its "groupField" key.
     */
    public List groupHistory = new ArrayList();

    /**
     * Keyed by group field name; each value is the list of group records built for that level.
     */
    public Map groupMap = new HashMap();

    private List groupList = new ArrayList();
    /**
     * Names of the fields summed into totals; for a complex field the name is the total's name and
     * its dbField may differ.
     */
    private List summaryFields = new ArrayList();
    /**
     * Maps with keys summaryField, conditionField, dbField, condition and conditionValue;
     * complexFields holds their summaryField names in the same order, so a name's index in one
     * list finds its map in the other.
     */
    private List complexSummaryFields = new ArrayList();
    private List complexFields = new ArrayList();
    private List subTotalFields = new ArrayList();
    /**
     * Ordered outermost first, so index 0 is the top level and the last entry the lowest.
     */
    private List groupFields = new ArrayList();

    /**
     * True only while the first group field is being grouped, which is the only pass that sums
     * grand totals.
     */
    public boolean isStartingList = true;

    public String getGroupField() {
        return this.groupField;
    }

    public void setGroupField(String groupField) {
        // Only the first field set this way seeds groupFields; later calls change the current
        // field without adding a level.
        if (groupFields == null || groupFields.size() == 0)
            groupFields.add(groupField);
        this.groupField = groupField;
    }

    public void setSubTotalFields(String groupField) {
        setGroupField(groupField);
        subTotalFields.add(groupField);
    }

    public String getGroupValue() {
        return this.groupValue;
    }

    public void setGroupValue(String groupValue) {
        this.groupValue = groupValue;
    }

    /**
     * groupFields is replaced after setGroupField, so it ends empty even if the blank field was
     * added to the old list.
     */
    public void reset() {
        this.clearHistory();
        this.clearTotals();
        this.setGroupField("");
        this.setGroupValue("");
        this.groupMap = new HashMap();
        this.groupList = new ArrayList();
        this.summaryFields = new ArrayList();
        this.complexSummaryFields = new ArrayList();
        this.complexFields = new ArrayList();
        this.groupFields = new ArrayList();
        this.groupHistory = new ArrayList();
        this.queryMapList = new ArrayList();
        this.subTotalFields = new ArrayList();
    }

    /**
     * Null when there is no current group field, or when no level has been built for it.
     */
    public List getCurrentGroup() {
        if (groupField != null && groupField.length() > 0)
            return (List) this.getGroupMap().get(this.groupField);
        else
            return null;
    }

    public void setLastGroup(Map groupMap) {
        groupHistory.add(groupMap);
    }

    public List getHistory() {
        return this.groupHistory;
    }

    /**
     * Pops the newest history entry; with no history an empty map is returned, so callers need not
     * check first.
     */
    public Map getLastGroup() {
        Map m = new HashMap();
        if (getHaveHistory()) {
            int topIndex = groupHistory.size() - 1;
            m = (Map) groupHistory.get(topIndex);
            groupHistory.remove(topIndex);
        }
        return m;
    }

    /**
     * Distinct non-blank group fields in history order, e.g. entries with fields a, b, a give [a,
     * b].
     */
    public List getCurrentGroupingByList() {
        List<String> gList = new ArrayList();
        if (getHaveHistory()) {
            List<Map> l = this.groupHistory;
            for (Map m : l) {
                String groupField = (String) m.get("groupField");
                if (groupField != null && groupField.trim().length() > 0) {
                    boolean doAdd = true;
                    for (String f : gList) {
                        if (groupField.equals(f)) {
                            doAdd = false;
                            break;
                        }
                    }
                    if (doAdd) gList.add(groupField);
                }
            }
        }
        return gList;
    }

    public boolean currentlyGroupingBy(String field) {
        if (field != null && getHaveHistory()) {
            List<Map> l = this.groupHistory;
            for (Map m : l) {
                String groupField = (String) m.get("groupField");
                // Both sides are trimmed, so a field stored with spaces still matches.
                if (groupField != null && groupField.trim().equals(field.trim())) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public void clearHistory() {
        groupHistory = new ArrayList();
    }

    public boolean getHaveHistory() {
        if (groupHistory.isEmpty())
            return false;
        return true;
    }

    public boolean getQueryMode() {
        if (this.getMode() == QUERY_MODE)
            return true;
        return false;
    }

    public boolean getSummarizeMode() {
        if (this.getMode() == SUMMARIZE_MODE)
            return true;
        return false;
    }

    public boolean getDetailMode() {
        if (this.getMode() == DETAIL_MODE)
            return true;
        return false;
    }

    public boolean getResultsMode() {
        if (this.getMode() == RESULTS_MODE)
            return true;
        return false;
    }

    public boolean getProduceMode() {
        if (this.getMode() == PRODUCE_MODE)
            return true;
        return false;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Each level getter indexes groupFields directly and throws IndexOutOfBoundsException when
     * fewer levels exist.
     */
    public List getLevelListOne() {
        return this.getSummarizedList((String) groupFields.get(0));
    }

    public List getLevelListTwo() {
        return this.getSummarizedList((String) groupFields.get(1));
    }

    public List getLevelListThree() {
        return this.getSummarizedList((String) groupFields.get(2));
    }

    public List getLevelListFour() {
        return this.getSummarizedList((String) groupFields.get(3));
    }

    public List getLevelListFive() {
        return this.getSummarizedList((String) groupFields.get(4));
    }

    public List getTopLevelList() {
        return this.getSummarizedList((String) groupFields.get(0));
    }

    public List getBottomLevelList() {
        // Returns null rather than throwing when no group fields are set.
        int level = groupFields.size();
        List returnList = null;
        if (level > 0) {
            level = level - 1; //array is numbered from 0
            returnList = this.getSummarizedList((String) groupFields.get(level));
        }
        return returnList;
    }

    public List getLevelList(int level) {
        return this.getSummarizedList((String) groupFields.get(level));
    }

    public List getSubGroupList() {
        return getSubGroupList(getGroupValue());
    }

    /**
     * Finds the current field's group record whose value matches and returns that group's slice of
     * the current list; a null or empty value, or no match, gives an empty list.
     */
    public List getSubGroupList(String groupCodeValue) {
        LocalizationUtils localizationUtils = LocalizationUtils.getLocalizationUtils(getDelegator());
        List returnList = new ArrayList();
        List<Map> gList;
        if (groupCodeValue != null && groupCodeValue.length() > 0) {
            gList = (List) groupMap.get(groupField);
            for (Map groupRec : gList) {
                Object val = groupRec.get("groupField");
                if (val != null) {
                    String compare1 = groupCodeValue.trim();
                    String compare2 = val.toString().trim();
                    //if the row key object is a java.util.Date, do
                    //date formatting for both side to get the compare working.
                    if ((val.getClass().getName().equals("java.util.Date")) ||
                            val.getClass().getName().equals("java.sql.Date")) {
                        compare2 = localizationUtils.doDateFormat((Date) val);
                    }

                    // The loop does not stop on a match, so if several records match, the last one
                    // decides the result.
                    if (compare1.equals(compare2)) {
                        int start = Integer.parseInt(groupRec.get("startIndex").toString());
                        int end = Integer.parseInt(groupRec.get("endIndex").toString());
                        // Example: startIndex 2 and endIndex 5 on a list of 5 records give
                        // elements 2 to 4.
                        if (start < getCurrentList().size() && end <= getCurrentList().size()) {
                            returnList = getCurrentList().subList(start, end);
                        } else {
                            //index out of bound
                            returnList = null;
                            System.out.println("!!!!!!index out of bound for getting the sublist,list start: " + start + " end: " + end + " whole list size: " + getCurrentList().size());
                        }
                    }
                }
            }
        }
        return returnList;
    }

    public List getGroupList() {
        return this.groupList;
    }

    public void setSummaryFields(String field) {
        summaryFields.add(field);
    }

    public void setSummaryFields(List summaryFields) {
        this.summaryFields = summaryFields;
    }

    public List getSummaryFields() {
        return this.summaryFields;
    }

    public void setGroupFields(String field) {
        groupFields.add(field);
    }

    public void setGroupFields(List groupFields) {
        this.groupFields = groupFields;
    }

    public List getGroupFields() {
        return this.groupFields;
    }

    public List getGroupFieldsReverse() {
        List l = new ArrayList();
        // Example: [a, b, c] gives [c, b, a].
        for (int i = groupFields.size() - 1; i >= 0; i--) {
            l.add(groupFields.get(i));
        }
        return l;
    }

    /* Return the last group field in the group fields list, or "" if there is none */
    public String getLowestGroupField() {
        int tmp = groupFields.size();
        if (tmp > 0)
            return (String) groupFields.get(tmp - 1);
        else
            return "";
    }

    /**
     * Replaces the levels with one field before grouping; setGroupField then adds nothing since
     * the list is no longer empty.
     */
    public void createSummary(String groupField, List summarizeList) {
        groupFields = new ArrayList();
        groupFields.add(groupField);
        this.setGroupField(groupField);
        this.setGroupMap(summarizeList);
    }

    public List getSummarizedList() {
        return this.getSummarizedList(this.getGroupField());
    }

    public void setSummarizedList(String groupField, List sumList) {
        this.groupMap.put(groupField, sumList);
    }

    public List getSummarizedList(String groupCode) {
        return (List) this.groupMap.get(groupCode);
    }

    public void setGroupMap() {
        this.setGroupMap(getCurrentList());
    }

    public void setGroupMap(Map groupMap) {
        this.groupMap = groupMap;
    }

    public void setGroupMap(List summarizeList) {

        // groupMap is cleared in place rather than replaced, so any map handed in through
        // setGroupMap(Map) is emptied too.
        this.groupMap.clear();
        isStartingList = true;
        List grpList = new ArrayList();
        List prevList = new ArrayList();
        List groupFields = getGroupFields();
        List summaryFields = getSummaryFields();

        //Initialize the grand and group totals for summary fields (the group totals hold the last run's grand totals)
        for (String summaryField : (List<String>) summaryFields) {
            // Both grand and running totals start from zero for each summary field.
            this.zeroTotal("grand" + summaryField);
            this.zeroTotal(summaryField);
        }

        for (Map complexMap : getComplexSummaryFields()) {
            // Names are appended on every call, in complexSummaryFields order.
            complexFields.add((String) complexMap.get("summaryField"));
        }

        Iterator<String> gI;
        for (gI = groupFields.iterator(); gI.hasNext(); ) {
            String groupField = gI.next();
            if (isStartingList) {
                // The first level splits the whole list starting at index 0.
                grpList = getGroupList(summarizeList, groupField, 0);
                isStartingList = false;
            } else {
                // Later levels split each group of the level above, so a group never crosses its
                // parent's bounds.
                grpList = getInnerGroupList(summarizeList, prevList, groupField);
            }
            groupMap.put(groupField, grpList);
            // A copy is kept so the next level reads this level's records, not a list that is
            // changed later.
            prevList = new ArrayList();
            prevList.addAll(grpList);
        }

        //Set the grand totals to totals
        for (String summaryField : (List<String>) summaryFields) {
            this.zeroTotal(summaryField);
            this.addToTotal(summaryField, totals.get("grand" + summaryField));
        }
    }

    public List getGroupLists() {
        return new ArrayList(this.getGroupMap().values());
    }

    public Map getGroupMap() {
        return this.groupMap;
    }

    /**
     * Splits l into runs of equal values of field, comparing each record with the next one.
     * Example with values A, A, B and start 0: the first A adds to the running total; the second A
     * closes a group with groupCount 2 and indexes 0 to 2; B closes a group with groupCount 1 and
     * indexes 2 to 3.
     */
    private List getGroupList(List l, String field, int start) {
        int groupCount = 0;
        int index = 0;
        int nextStart = start;

        List localGroupList = new LinkedList();
        for (int count = 0; count < l.size(); count++) {
            Map record1 = null;
            Map record2 = null;
            Object ob1 = null;
            Object ob2 = null;
            // The last record is compared with the one before it, and a lone record with itself,
            // because there is no next record.
            if (count == l.size() - 1) {
                ob1 = l.get(count);
                if (l.size() == 1)
                    ob2 = l.get(count);
                else
                    ob2 = l.get(count - 1);
            } else {
                ob1 = l.get(count);
                if (l.size() == 1)
                    ob2 = l.get(count);
                else
                    ob2 = l.get(count + 1);
            }

            // A class name containing "Map" after its first character, such as java.util.HashMap,
            // is read as a map; anything else is read as a BaseValue.
            if (ob1.getClass().getName().equals("java.util.Map") || ob1.getClass().getName().indexOf("Map") > 0) {
                record1 = (Map) ob1;
                record2 = (Map) ob2;
            } else {
                try {
                    record1 = ((BaseValue) ob1).getAllFields();
                    record2 = ((BaseValue) ob2).getAllFields();
                } catch (Exception e) {
                    // record1 stays null here, so the lookups below throw and the catch skips this
                    // record, though it is still counted.
                    System.out.println("GroupSummaryPage.getGroupList() list record value is not a Map or a BaseValue: " + e.toString());
                }
            }

            groupCount++;
            index++;
            try {
                String value1 = "";
                String value2 = "";
                // Missing values compare as the empty string, so nulls group together.
                if (record1.get(field) != null)
                    value1 = record1.get(field).toString();
                if (record2.get(field) != null)
                    value2 = record2.get(field).toString();

                // Same value as the next record and not the last: only add to the running group
                // total.
                if (value1.equals(value2) && (count != l.size() - 1)) {
                    if (value1.equals(value2))
                        this.doSumFields(record1, null, null);
                } else {
                    // The group closes here, and the group record starts as a copy of the group's
                    // last record.
                    HashMap groupRecord = new HashMap();
                    try {
                        groupRecord.putAll(record1);
                    } catch (Exception e) {
                        System.out.println("Error doing bean copy: " + e.toString());
                        e.printStackTrace();
                    }
                    groupRecord.put("dbField", field);
                    groupRecord.put("groupField", record1.get(field));
                    groupRecord.put("groupCount", new Integer(groupCount));
                    // Indexes are offset by start, so inner levels still index the whole list;
                    // endIndex is exclusive.
                    groupRecord.put("listIndex", new Integer(start + index));
                    groupRecord.put("startIndex", new Integer(nextStart));
                    groupRecord.put("endIndex", new Integer(start + index));
                    groupRecord.put("record", ob1);

                    nextStart = start + index;

                    // Adds the closing record too, then copies each running subtotal into the
                    // group record.
                    this.doSumFields(record1, groupRecord, null);

                    localGroupList.add(groupRecord);
                    groupCount = 0;

                    //Initialize the totals for next group totals
                    for (String summaryField : (List<String>) summaryFields) {
                        this.zeroTotal(summaryField);
                    }

                }
                //Grand totals are only summed on the first grouping pass
                if (isStartingList) {
                    // Runs only on the first level, since later levels pass the same records
                    // again.
                    this.doSumFields(record1, null, "grand");
                    this.addToTotal("grandGroupCount", new Integer(1));
                }
            } catch (NullPointerException e) {
                System.out.println("\n\n Null pointer exception in getGroupList() of GroupSummaryPage.java !!!!");
            }
        }
        return localGroupList;
    }

    /**
     * Adds each summary field of one record into its running total, or into the prefixed total
     * when prefix is given, e.g. "grand".
     */
    private void doSumFields(Map record, Map groupRecord, String prefix) {
        for (String summaryField : (List<String>) summaryFields) {
            boolean doAdd = true;
            String dbField = "";
            String totalName = summaryField;

            if (complexFields.size() > 0 && complexFields.contains(summaryField)) {
                Map complexRec = (Map) complexSummaryFields.get(complexFields.indexOf(summaryField));
                String conditionField = (String) complexRec.get("conditionField");
                dbField = (String) complexRec.get("dbField");
                String condition = (String) complexRec.get("condition");
                Object conditionValue = complexRec.get("conditionValue");
                Object compareValue = (String) record.get(conditionField);
                if (condition == null)
                    condition = "=";
                // With the default "=" a record counts only when its condition field equals
                // conditionValue; any other condition text counts only records where it differs.
                if ((conditionValue.equals(compareValue) && (!condition.equals("="))) || ((!(conditionValue.equals(compareValue)) && (condition.equals("=")))))
                    doAdd = false;
            }
            if (doAdd) {
                // A non-complex field, or a complex one without dbField, reads the record field of
                // the same name.
                if (SimpleChecks.isZeroLength(dbField))
                    dbField = summaryField;

                if (!SimpleChecks.isZeroLength(prefix))
                    totalName = prefix + totalName;

                // A record without the field adds 0.0, so the total still exists.
                if (record.containsKey(dbField)) {
                    this.addToTotal(totalName, record.get(dbField));
                } else {
                    this.addToTotal(totalName, new Double("0"));
                }
            }
            // The unprefixed running total is stored even for a record the condition skipped.
            if (groupRecord != null)
                groupRecord.put(summaryField, this.getTotals().get(summaryField));
        }
    }

    /**
     * Regroups each parent group's span by field. Example: a parent with listIndex 5 and
     * groupCount 3 covers elements 2 to 4, and its children get indexes offset by 2.
     */
    private List getInnerGroupList(List mainList, List groupList, String field) {
        int start;
        List newList = new LinkedList();
        for (int count = 0; count < groupList.size(); count++) {
            Integer listIndex;
            Integer groupCount;
            Map value = (HashMap) groupList.get(count);
            listIndex = (Integer) value.get("listIndex");
            groupCount = (Integer) value.get("groupCount");
            start = listIndex.intValue() - groupCount.intValue();
            int end = listIndex;
            List innerList = getGroupList(mainList.subList(start, end), field, start);
            newList.addAll(innerList);
        }
        return newList;
    }

    /**
     * Lowest level first, top level last; each group field must have a level in groupMap.
     */
    public List getComboSummaryList() {
        List l = new ArrayList();
        List<String> fields = getGroupFieldsReverse();
        for (String field : fields) {
            l.addAll(getSummarizedList(field));
        }
        return l;
    }


    /**
     * Narrows one level per call: finds the group record within the parent's index range whose
     * value matches the first field value, then recurses with the next field inside that group's
     * range.
     */
    private List getDetailListForOneSubGroup(List groupFields, List fieldValues, int superStartIndex, int superEndIndex) {
        List subDetailList = null;
        int startIndex = 0;
        int endIndex = 0;
        List grpList = null;

        String groupField = (String) groupFields.get(0);
        Object fieldValue = fieldValues.get(0);
        System.out.println("\n groupField value is: " + fieldValue);
        if (groupMap == null) {
            return null;
        } else {
            grpList = (List) groupMap.get(groupField);
            for (int i = 0; i < grpList.size(); i++) {
                Map groupRecord = (Map) grpList.get(i);
                startIndex = (Integer) groupRecord.get("startIndex");
                endIndex = (Integer) groupRecord.get("endIndex");
                // Only groups inside the parent's range are checked, since the same value can
                // occur under another parent.
                if (startIndex >= superStartIndex && endIndex <= superEndIndex) {
                    Object curFieldVal = groupRecord.get("groupField");
                    String curFieldValStr = curFieldVal.toString().trim();
                    String fieldValStr = fieldValue.toString().trim();
                    if (fieldValStr.equals(curFieldValStr)) {
                        System.out.println("i=" + i + " find group list for groupField val = " + fieldValStr);
                        break;
                    } else {
                        System.out.println("i=" + i + " startIndex= " + startIndex + " endIndex= " + endIndex + " ,curField value: " + curFieldValStr + " this fieldVal: " + fieldValStr);
                    }
                }
            }
        }

        // At the last field the found indexes slice the current list.
        if (groupFields.size() == 1) {
            if (this.getCurrentList() == null) {
                System.out.println("the detail data: this.getCurrentList is null!!! can not find subDetailList in groupSummaryPage");
            } else {
                subDetailList = this.getCurrentList().subList(startIndex, endIndex);
            }
            return subDetailList;
        } else { // groupFields.size() > 1
            // The caller's lists are shortened in place, so they are consumed by the call.
            groupFields.remove(0);
            fieldValues.remove(0);
            return getDetailListForOneSubGroup(groupFields, fieldValues, startIndex, endIndex);
        }
    }

    public List getDetailListForOneGroup(List groupFields, List fieldValues) {
        // The search starts with the whole current list as range.
        return getDetailListForOneSubGroup(groupFields, fieldValues, 0, getCurrentList().size());
    }


    /**
     * Each element is followed by ", ", so ["a", "b"] gives "a, b, " and an empty list gives "".
     */
    public void setQuerySet(List l) {
        this.query = "";
        for (int count = 0; count < l.size(); count++) {
            this.query += l.get(count) + ", ";
        }
    }

    public void setOrderBySet(List l) {
        this.orderBy = "";
        for (int count = 0; count < l.size(); count++) {
            this.orderBy += l.get(count) + ", ";
        }
    }

    public List<Map> getComplexSummaryFields() {
        return complexSummaryFields;
    }

    /**
     * Appended in order; this order must line up with complexFields, which doSumFields looks up by
     * index.
     */
    public void setComplexSummaryFields(Map summaryFieldMap) {
        if (this.complexSummaryFields == null)
            this.complexSummaryFields = new ArrayList();
        this.complexSummaryFields.add(summaryFieldMap);
    }

    public void setComplexSummaryFields(List complexSummaryFields) {
        this.complexSummaryFields = complexSummaryFields;
    }
}
