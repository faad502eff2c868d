/*
 * Loads, holds and sorts rows of one entity table for list pages. The table name, the AND-ed
 * condition list and the loaded list form the page's state: refreshList queries with the current
 * conditions and stores the result as the current list, and sortCurrentList reorders that list in
 * place. Changing to another table, or calling reset, discards both the list and the conditions.
 * Request parameters are kept as page arguments through the inherited put, and clearArgs empties
 * them again.
 */
package com.fenvovex.page;

import com.fenvovex.util.MapComparator;
import com.fenvovex.util.SortField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.ofbiz.base.util.Debug;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;
import org.ofbiz.entity.condition.EntityConditionList;
import org.ofbiz.entity.condition.EntityJoinOperator;
import org.ofbiz.entity.util.EntityListIterator;

/**
 * Parent class for pages that view data. Contains querying methods for
 * list based data display.
 */
public class Page extends Report {
    /**
     * Filter conditions for refreshList, combined with AND; null until first requested.
     */
    protected List          currentConditions = null;
    protected GenericValue  currentValue      = null;
    public String           tableName         = null;
    public static final String module         = Page.class.getName();
    private String          pageName          = null;
    private String          returnUrl         = null;
    private boolean         logCriteria       = false;
    
    /**
     * Creates the list lazily, so callers can add conditions to the returned list directly; reset
     * sets it back to null.
     */
    public List getCurrentConditions() {
        if (currentConditions == null) {
            currentConditions = new LinkedList();
        }
        return currentConditions;
    }

    public GenericValue getCurrentValue() {
        return currentValue;
    }

    public void setCurrentValue(GenericValue val) {
        currentValue = val;
    }

    public void setTableName(String tableName) {
        // The comparison ignores case, so "Vendor" after "VENDOR" keeps the loaded list. Any other
        // name drops the list and conditions, which belonged to the previous table.
        if(this.tableName==null || !this.tableName.equalsIgnoreCase(tableName)){
            reset();
            this.tableName = tableName;
            } 
    }

    public String getTableName() {
        return tableName;
    }

    /**
     * Clears the list held by the parent and the conditions; the table name is kept.
     */
    public void reset() {
        super.setCurrentList(null);
        currentConditions = null;
    }

    public void setCurrentConditions(List currentConditions) {
        this.currentConditions = currentConditions;
    }

    @Override
    public void addPageArg(String argument, String value) {
        // Arguments are stored in the page's own map, which clearArgs empties with clear.
        put(argument, value);
    }

    /**
     * Runs one query on tableName with all current conditions joined by AND, and copies rows into
     * a new list up to the company's maximum list size.
     */
    public void refreshList() throws GenericEntityException {
        List l = getCurrentConditions();
        if (l == null) {
            l = new ArrayList();
        }
        GenericDelegator delegator = getDelegator();
        EntityConditionList ecl = new EntityConditionList(l, EntityJoinOperator.AND);
        EntityListIterator eli = delegator.findListIteratorByCondition(tableName, ecl, null, null);
        Object o;
        int count = 0;
        l = new LinkedList();
        int maxListSize = getCompanyInfo().getMaxListSize();
        // The count test comes after next(), so the loop stops at the limit. With a maximum of 3,
        // the tests are 0<3, 1<3 and 2<3, which add three rows, and 3<3 then ends the loop.
        while ((o = eli.next()) != null && count++ < maxListSize) {
            l.add(o);
        }
        // Closing releases the iterator's database resources; the rows already copied stay in l.
        eli.close();
        setCurrentList(l);
    }
    
    @Override
    public void saveArgs(HttpServletRequest request) {
        // Every request parameter becomes a page argument. For a parameter with several values,
        // getParameter gives only the first.
        Enumeration e = request.getParameterNames();
        String name, value;
        while (e.hasMoreElements()) {
            name = (String)e.nextElement();
            value = request.getParameter(name);
            addPageArg(name, value);
            if (doLogCriteria()){
                Debug.log(getClass().getSimpleName() + ".saveArgs()  field: " + name + "  value: " + value);
            }
        }
    }

    @Override
    public void clearArgs() {
        super.clear();
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public String getPageName() {
        return pageName;
    }

    public void setReturnUrl(String value) {
        returnUrl = value;
    }

    public String getReturnUrl() {
        return returnUrl;
    }
 
    /**
     * Sort the loaded pageList according to the given fields.
     * @param orderBy           Comma separated list of fields of the list's entries.
     *                              No checking is being used so be sure of the names used.
     */
    public void sortCurrentList(String orderBy){
        //  split into a list ...
        String []options=orderBy.split(",");
        // Parts are not trimmed: "a, b" yields "a" and " b", so field names must be given without
        // spaces.
        List<String> orderByList=new ArrayList<String>(options.length);
        for (String option : options) {
            orderByList.add(option);
        }
        sortCurrentList(orderByList);
    }
        
    /**
     * Sort the loaded pageList according to the given fields.
     * @param orderBy           List of field names.
     *                              No checking is being used so be sure of the names used.
     */
    @SuppressWarnings("unchecked")
    public void sortCurrentList(List orderBy){
        //  if any fields are given, sort by the fields .
        if (getCurrentList() != null && getCurrentList().size() >0 && orderBy.size()>0) {
            try {
                MapComparator comparator=new MapComparator();
                List sortFields=new LinkedList();
                for (int k=0;k< orderBy.size();k++) {
                    // Every field gets the same short flag 1 in its SortField.
                    sortFields.add(new SortField((String)orderBy.get(k), (short)1));
                }
                comparator.setFieldList(sortFields);
                // Sorts the parent's current list in place, so later readers of getCurrentList see
                // the new order.
                Collections.sort(getCurrentList(), comparator);
            } catch (Exception e) {
                // Any failure while sorting is only logged and not rethrown.
                Debug.log("Could not sort - possibly a wrong sort order option");
            }
        }
    }

    /**
     * @return  <code>logCriteria</code> value.
     */
    public boolean doLogCriteria() {
        // Read by saveArgs to decide whether each stored parameter is logged.
        return logCriteria;
    }

    /**
     * @param logCriteria   Set <code>logCriteria</code> value.
     */
    public void setLogCriteria(boolean logCriteria) {
        this.logCriteria = logCriteria;
    }

}
