/*
 * Journal row helper that formats its flags as Y/N, lists the recurring journal rows sharing its
 * journalCode, and totals their amounts by sign.
 */
package com.fenvovex.rules;

import com.fenvovex.util.MapMaker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericEntityException;

public class GlJournalValue extends BaseValue {

    public String getDisplayString() {
        return getString("journalCode") + " - " + getString("description");
    }

    /**
     * Each flag getter passes its stored field through getFlagAsString.
     */
    public String getRecurringFlagAsString() {
        return getFlagAsString(getString("recurringFlag"));
    }

    public String getRequiredFlagAsString() {
        return getFlagAsString(getString("requiredFlag"));
    }

    public String getPostingFlagAsString() {
        return getFlagAsString(getString("postingFlag"));
    }

    public String getActivityFlagAsString() {
        return getFlagAsString(getString("activityFlag"));
    }

    /**
     * Maps "1" to "Y", "0" to "N" and anything else to "".
     */
    public String getFlagAsString(String flag) {
        if (flag != null) {
            if (flag.equals("1")) {
                return "Y";
            }
            else if (flag.equals("0")) {
                return "N";
            }
        }
        return "";
    }

    /**
     * Finds every RecurringJournal row whose journalCode matches this journal's.
     */
    public List getRecurringJournalList() throws GenericEntityException {
        List list = new ArrayList();
        list = getDelegator().findByAnd("RecurringJournal", MapMaker.get("journalCode", getString("journalCode")));
        return list;
    }

    /**
     * Returns a map with count, creditTotal and debitTotal. Positive amounts go to debitTotal;
     * zero or negative ones go to creditTotal, which therefore stays at or below zero. For
     * example, amounts 100, -40 and 0 give count 3, debitTotal 100.0 and creditTotal -40.0. A null
     * list leaves all three at zero.
     */
    public Map getRecurringJournalListData() throws GenericEntityException {
        Map totals = new HashMap();
        List l = getRecurringJournalList();
        Double creditTotal = new Double(0.0);
        Double debitTotal = new Double(0.0);
        Integer count = new Integer(0);
        if (l != null) {
            count = l.size();
            for (int i = 0; i < l.size(); i++) {
                BaseValue value = (BaseValue) l.get(i);
                double amount = value.getAsDouble("amount");
                if (amount > 0.0) {
                    debitTotal = debitTotal + amount;
                }
                else {
                    creditTotal = creditTotal + amount;
                }
            }
        }
        totals.put("count", count);
        totals.put("creditTotal", creditTotal);
        totals.put("debitTotal", debitTotal);
        return totals;
    }

    /**
     * Runs the query again instead of using getRecurringJournalListData, and returns 0 for a null
     * list.
     */
    public Integer getRecurringJournalListCount() throws GenericEntityException {
        List l = getRecurringJournalList();
        if (l != null) {
            return l.size();
        }
        return 0;
    }
}
