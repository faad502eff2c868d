/*
 * Builds the next customer code from a configured prefix and the number that follows it, found by
 * scanning existing codes. The public method checks the prefix and length parameters and records
 * message keys in lastErrors when either is blank. Otherwise it asks the private helper for the
 * next number. The helper copies every numeric suffix into a scratch entity, reads their maximum
 * through a dynamic view and adds one.
 */
package com.fenvovex.fm;

import com.fenvovex.rules.CustomerValue;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.JspFunctions;
import com.fenvovex.util.TempTable;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;
import org.ofbiz.entity.model.DynamicViewEntity;

public class InitialMaskCustomerCodeGenerator implements CustomerCodeGenerator {
    /**
     * Message keys from the most recent call; cleared at the start of each
     * getIncrementedCustomerCode, so getErrors and hasErrors describe only that call.
     */
    private List lastErrors = new LinkedList();

    public List getErrors() {
        return lastErrors;
    }

    public boolean hasErrors() {
        if (lastErrors.size() > 0) {
            return true;
        }
        return false;
    }

    public String getIncrementedCustomerCode(Map param, GenericDelegator delegator) {
        lastErrors.clear();
        // A null map is treated as empty, which then fails the blank checks below.
        if (param == null) {
            param = new HashMap();
        }
        String customerCodePrefix = (String)param.get("customerCodePrefix");
        String customerCodeLength = (String)param.get("customerCodeLength");
        // Both keys must be non-blank strings; if either is missing, two error keys are recorded
        // and an empty string is returned instead of a code.
        if (customerCodePrefix == null || customerCodePrefix.trim().length() == 0 || customerCodeLength == null || customerCodeLength.trim().length() == 0) {
            lastErrors.add("customer.error.blank.customerCode");
            lastErrors.add("customer.error.alpha.numeric.not.configured");
            return "";
        }

        // new Integer throws NumberFormatException for a non-numeric length, and it is not caught
        // here; lengths above 7 are capped at 7.
        int codeLength = new Integer(customerCodeLength).intValue();
        if (codeLength > 7) {
            codeLength = 7;
        }

        // The width passed to zeroFill is the total length minus the prefix length, e.g. prefix
        // "AB", length "6" and a highest existing suffix of 41 give zeroFill(42, 4) appended to
        // "AB".
        return customerCodePrefix + JspFunctions.zeroFill(getNextSeqIdCustomerCode(customerCodePrefix, delegator), codeLength - customerCodePrefix.length());
    }

    private Long getNextSeqIdCustomerCode(String customerCodePrefix, GenericDelegator delegator) {
        // Default used when no numeric suffix exists or the query fails, so the first code for a
        // prefix uses 1.
        Long nextSeqId = new Long(1);

        DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(delegator);
        try {

            String customerCode = null;

            Long seqId = new Long(0);
            Map seqIdValues = new HashMap();

            // Scratch entity with a single integer seqId column that collects the numeric suffixes
            // so the database can take their maximum.
            TempTable tempTable = new TempTable(delegator);
            tempTable.addField("seqId", "numeric-int", false);
            tempTable.create();

            Map custMap = new HashMap();
            custMap.put("customerCode", customerCodePrefix + "%");

            // Every customer whose code starts with the prefix, found with a LIKE pattern of the
            // prefix followed by %.
            List customers = delegator.findByLike("Customer", custMap);

            for (int index = 0; index < customers.size(); index++) {
                CustomerValue customer = (CustomerValue) customers.get(index);
                customerCode = customer.getString("customerCode");
                // Removes the first occurrence of the prefix, leaving the suffix, e.g. "AB0041"
                // becomes "0041", which parses to 41.
                customerCode = customerCode.replaceFirst(customerCodePrefix, "");
                try {
                    seqId = new Long(customerCode);
                    seqIdValues.clear();
                    seqIdValues.put("seqId", seqId);
                    delegator.create(tempTable.getEntityName(), seqIdValues);
                } catch (Exception exp) {
                    System.out.println("Most likely a numbeformat exception");
                }
            }

            DynamicViewEntity dve = dbUtil.getStarterDve(tempTable.getEntityName(), tempTable.getEntityName(), "CDVE");
            // Alias maxSeqId applies the max function to seqId, so the query returns one
            // aggregated row.
            dve.addAlias("CDVE", "maxSeqId", "seqId", "maxSeqId", Boolean.FALSE, Boolean.FALSE, "max");
            dbUtil.addAllFields(dve, tempTable.getEntityName(), "CDVE");

            List fieldsToSelectList = new LinkedList();
            fieldsToSelectList.add("maxSeqId");

            Map getListMap = new HashMap();
            getListMap.put("dve", dve);
            getListMap.put("fieldsToSelect", fieldsToSelectList);

            List list = dbUtil.getList(getListMap);

            System.out.println("Found max customer" + list);

            if (list.size() > 0) {
                GenericValue value = (GenericValue) list.get(0);
                Long lastSeqId = value.getLong("maxSeqId");
                // max over an empty table yields null, which leaves the default of 1.
                if (lastSeqId != null) {
                    nextSeqId = lastSeqId.longValue() + 1;
                }
                System.out.println("incremented - max customer" + nextSeqId);

            }

            // The scratch entity is dropped after the maximum has been read.
            tempTable.drop();
        } catch (GenericEntityException ex) {
            Logger.getLogger(InitialMaskCustomerCodeGenerator.class.getName()).log(Level.SEVERE, null, ex);
        }
        return nextSeqId;
    }
}
