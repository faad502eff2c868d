/*
 * Hands out codes from the delegator sequence "SequenceCustomerCode", skipping values already used
 * as a customerCode. Each pass of the loop draws a new value and returns it as soon as no Customer
 * matches it. The string "ERROR" is returned once a taken value exceeds 9999999, or on an entity
 * exception.
 */
package com.fenvovex.fm;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;

public class SequenceCustomerCodeGenerator implements CustomerCodeGenerator {
    
    public List getErrors(){
        return new LinkedList();
    }
    
    public boolean hasErrors(){
        return false;
    }
    
    public String getIncrementedCustomerCode(Map param, GenericDelegator delegator){
        boolean quit = false;
        try {
            Map customerCodeFilter = new HashMap();
            List customers = null;
            while (!quit) {
                Long nextSeq = delegator.getNextSeqIdLong("SequenceCustomerCode");

                customerCodeFilter.put("customerCode", nextSeq.toString());
                customers = delegator.findByAnd("Customer", customerCodeFilter);

                if (customers.size() == 0) {
                    return nextSeq.toString();
                } else if (nextSeq > 9999999) {
                    quit = true;
                }
            }
            return "ERROR";
        } catch (GenericEntityException e) {
            e.printStackTrace();
            return "ERROR";
        }
    }
}
