/*
 * Produces the next purely numeric customer code by asking the database for the greatest
 * customerCode on Customer and adding one. The maximum comes from a dynamic view with a max alias
 * and leaves out the code "ZZZZZZZ". The incremented number is passed to zeroFill with width 6. No
 * errors are ever recorded, so getErrors is always empty and hasErrors always false.
 */
package com.fenvovex.fm;

import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.JspFunctions;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;
import org.ofbiz.entity.condition.EntityComparisonOperator;
import org.ofbiz.entity.condition.EntityConditionList;
import org.ofbiz.entity.condition.EntityExpr;
import org.ofbiz.entity.condition.EntityJoinOperator;
import org.ofbiz.entity.model.DynamicViewEntity;

public class NumericCustomerCodeGenerator implements CustomerCodeGenerator {

    public List getErrors() {
        // A new empty list on each call, so callers cannot learn of failures through it.
        return new LinkedList();
    }

    public boolean hasErrors() {
        return false;
    }

    public String getIncrementedCustomerCode(Map param, GenericDelegator delegator) {
        String customerCode = "";
        
        DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(delegator);
        
        Map functionMap = new HashMap();
        functionMap.put("max", "customerCode");

        DynamicViewEntity dve = dbUtil.getStarterDve("Customer", "Customer", "CDVE");
        // Alias maxCustomerCode applies max to customerCode; because the column holds strings, the
        // database's string ordering decides which code is greatest.
        dve.addAlias("CDVE", "maxCustomerCode", "customerCode", "maxCustomerCode", Boolean.FALSE, Boolean.FALSE, "max");
        dbUtil.addAllFields(dve, "Customer", "CDVE");

        List fieldsToSelectList = new LinkedList();
        fieldsToSelectList.add("maxCustomerCode");


        List conditions = new LinkedList();
        // Leaves the code "ZZZZZZZ" out of the maximum.
        conditions.add(new EntityExpr("customerCode", EntityComparisonOperator.NOT_EQUAL, "ZZZZZZZ"));
        EntityConditionList ecl = new EntityConditionList(conditions, EntityJoinOperator.AND);


        Map getListMap = new HashMap();
        getListMap.put("dve", dve);
        getListMap.put("fieldsToSelect", fieldsToSelectList);
        getListMap.put("conditions", ecl);

        try {
            List list = dbUtil.getList(getListMap);
            System.out.println("Found max customer" + list);
            
            // With no rows, the method returns the empty string.
            if (list.size() > 0) {
                GenericValue value = (GenericValue) list.get(0);
                customerCode = value.getString("maxCustomerCode");
                try {
                    // Example: a maximum of "000123" parses to 123, becomes "124", and is passed
                    // to zeroFill with width 6.
                    Long customerNum = Long.parseLong(customerCode);
                    customerCode = Long.toString(customerNum.longValue() + 1);
                    customerCode = JspFunctions.zeroFill(customerCode.toString(),6);
                    System.out.println("incremented - max customer" + list);
                } catch (NumberFormatException nfe){
                    nfe.printStackTrace();
                }
                
            }

        } catch (GenericEntityException ex) {
            // A query failure is logged and the empty string is returned.
            Logger.getLogger(NumericCustomerCodeGenerator.class.getName()).log(Level.SEVERE, null, ex);
        }

        return customerCode;
    }
}
