/*
 * Drives a credit-hold report that can be queried and then shown as results. Query maps are kept
 * as a stack, and per-field totals are accumulated as `Double` or `Long`. The current list can be
 * cut to an order-date range, sorted by `sortField` and split into groups with counts and end
 * positions. Setting the list also adds the company info and a timestamp as report parameters.
 */
package com.fenvovex.page.sp;

import com.fenvovex.page.Page;
import com.fenvovex.rules.BaseValue;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.MapComparator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreditHoldReport extends Page {

    public static final int QUERY_MODE = 1;
    public static final int RESULTS_MODE = 2;
    public static final int SUMMARIZE_MODE = 3;
    public static final int DETAIL_TYPE = 0;
    public static final int SUMMARY_TYPE = 1;

    /**
     * `getQueryMode` and `getResultsMode` compare against literals 1 and 2, which equal
     * `QUERY_MODE` and `RESULTS_MODE`.
     */
    private int mode = QUERY_MODE;
    public List queryMapList = new ArrayList();

    private String summaryField = "divisionCode";
    private String summaryTable = "";
    /**
     * A field's total is a `Double` or a `Long`, depending on the first overload used; feeding the
     * other kind later throws `ClassCastException` on the cast.
     */
    private Map totals = new HashMap();

    private int reportOption = SUMMARY_TYPE;

    private ArrayList groupList = new ArrayList();
    public String sortField = "divisionCode";

    private Date startDate;
    private Date endDate;

    public Map getTotals() {
        return totals;
    }

    public String getSortField() {
        return sortField;
    }

    public void clearTotals() {
        totals = new HashMap();
    }

    /**
     * A null amount is skipped, so the field stays absent if nothing else was added.
     */
    public void addToTotal(String field, Double amount) {
        if (amount != null) {
            addToTotal(field, amount.doubleValue());
        }
    }

    /**
     * Example: 10.5 then 4.5 for the same field leaves 15.0; the first amount creates the entry.
     */
    public void addToTotal(String field, double amount) {
        Double d = (Double) totals.get(field);
        if (d == null) {
            d = new Double(amount);
        } else {
            d = new Double(amount + d.doubleValue());
        }
        totals.put(field, d);
    }

    public void addToTotal(String field, Long amount) {
        if (amount != null) {
            addToTotal(field, amount.longValue());
        }
    }

    public void addToTotal(String field, long amount) {
        Long d = (Long) totals.get(field);
        if (d == null) {
            d = new Long(amount);
        } else {
            d = new Long(amount + d.longValue());
        }
        totals.put(field, d);
    }

    public boolean getHasResults() {
        if ((getCurrentList() != null) && getCurrentList().size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    public void addQueryMap(Map queryMap) {
        queryMapList.add(queryMap);
    }

    /**
     * On an empty stack `remove(-1)` throws `IndexOutOfBoundsException`; `getLastQueryMap` returns
     * null instead.
     */
    public Map removeLastQueryMap() {
        return (Map) queryMapList.remove(queryMapList.size() - 1);
    }

    public Map getLastQueryMap() {
        if (queryMapList.size() > 0) {
            return (Map) queryMapList.get(queryMapList.size() - 1);
        } else {
            return null;
        }

    }

    public boolean getQueryMode() {
        if (getMode() == 1) {
            return true;
        } else {
            return false;
        }
    }

    public boolean getResultsMode() {
        if (getMode() == 2) {
            return true;
        } else {
            return false;
        }
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    // set report type
    public void setReportOption(String option) {
        // An empty option keeps `SUMMARY_TYPE`; a non-numeric one throws `NumberFormatException`.
        if (option.length() != 0) {
            this.reportOption = Integer.parseInt(option);
        }
    }

    // get report type
    public int getReportOption() {
        return reportOption;
    }

    // start date accessors
    public String getStartDate() {
        // `startDate` must have been set, since formatting a null date throws.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        System.out.println(dateFormat.format(startDate));
        return dateFormat.format(startDate);
    }

    /**
     * Empty input, or input that `getAsDate` turns into null, keeps the previous start date.
     */
    public void setStartDate(String value) {
        if (value.length() > 0) {
            Date tempDate = DatabaseUtil.getAsDate(value);
            if (tempDate != null) {
                this.startDate = tempDate;
            }
        }
    }

    // end date accessors
    public String getEndDate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        return dateFormat.format(endDate);
    }

    public void setEndDate(String value) {
        if (value.length() > 0) {
            Date tempDate = DatabaseUtil.getAsDate(value);
            if (tempDate != null) {
                this.endDate = tempDate;
            }
        }
    }

    // current list setter
    @Override
    public void setCurrentList(List l) {
        // Each new list also stamps the current time, so the timestamp shows when the results were
        // set, not when they were viewed.
        super.setCurrentList(l);
        SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yy hh:mm:ss");
        addParameter("companyInfo", getCompanyInfo());
        addParameter("dateAndTime", dateformat.format(new Date()));

    }

    // set Report File Name
    public void setReportFile() {
        setReportFileName("creditHoldReport.jasper");
    }

    /**
     * Removes in place the rows whose `orderDate` is outside the range; both ends are inclusive.
     * Both dates must be set. After a removal, `count--` makes the next pass read the row that
     * shifted into the gap.
     */
    public List reCreateListOnDate(List l) {
        for (int count = 0; count < l.size(); count++) {
            BaseValue record = (BaseValue) l.get(count);
            Date orderDate = record.getDate("orderDate");
            if (startDate.after(orderDate) || endDate.before(orderDate)) {
                l.remove(count);
                count--;
            }
        }
        return l;
    }

    // create group list for the report
    public void setGroupList() {
        // Sorts the current list in place by `sortField`, then starts a new group wherever the
        // value changes. Values are compared as strings, with null as "". Example: [A,A,B] gives
        // {A, 2, 2} and {B, 1, 3}, where `listIndex` is the 1-based position of the group's last
        // row.
        List l = getCurrentList();
        int groupCount = 0;
        int index = 0;
        groupList.clear();

        MapComparator comparator = new MapComparator();
        comparator.setCompareKey(sortField);
        comparator.setAssending(true);
        Collections.sort(l, comparator);

        for (int count = 0; count < l.size(); count++) {
            BaseValue record1 = null;
            BaseValue record2 = null;
            // The last row always closes a group, whatever the comparison, and a one-row list
            // compares the row with itself.
            if (count == l.size() - 1) {
                record1 = (BaseValue) l.get(count);
                if (l.size() == 1) {
                    record2 = (BaseValue) l.get(count);
                } else {
                    record2 = (BaseValue) l.get(count - 1);
                }
            } else {
                record1 = (BaseValue) l.get(count);
                if (l.size() == 1) {
                    record2 = (BaseValue) l.get(count);
                } else {
                    record2 = (BaseValue) l.get(count + 1);
                }
            }
            groupCount++;
            index++;
            try {
                Object valueObj1 = record1.get(sortField);
                Object valueObj2 = record2.get(sortField);
                String value1 = "";
                String value2 = "";
                if (valueObj1 != null) {
                    value1 = valueObj1.toString();
                }
                if (valueObj2 != null) {
                    value2 = valueObj2.toString();
                }

                if ((!value1.equals(value2)) || (count == l.size() - 1)) {
                    HashMap Item = new HashMap(3);
                    Item.put("groupField", record1.get(sortField));
                    Item.put("groupCount", groupCount);
                    Item.put("listIndex", index);
                    groupList.add(Item);
                    groupCount = 0;
                }
            } catch (NullPointerException e) {
                System.out.println("Null pointer exception");
            }

        }
    }

    public ArrayList getGroupList() {
        return groupList;
    }
}
