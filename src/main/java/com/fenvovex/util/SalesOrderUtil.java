package com.fenvovex.util;

import com.fenvovex.rules.DivisionValue;

import java.util.HashMap;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.condition.EntityComparisonOperator;
import org.ofbiz.entity.condition.EntityExpr;

public class SalesOrderUtil {
    public static final String module = SalesOrderUtil.class.getName();

    /**
     * This method retrieves the last sales order number for a division from its record
     * in the Division entity.  It then increments that number and updates it on the
     * Division entity for the next time this method is called.
     *
     * @param divisionCode The Division Code to retrieve the 'lastOrderCode' for and update.
     * @return      A String object containing the next available 'number suffix' for the given Division. 
     */ 
    public static String getNextSalesOrderNumber(String divisionCode, GenericDelegator delegator) throws GenericEntityException {
        return getNextSalesOrderNumber(divisionCode, "O", delegator);
    }
    
    public synchronized static String getNextSalesOrderNumber(String divisionCode, String orderType, GenericDelegator delegator) throws GenericEntityException {
        DivisionValue division = (DivisionValue) DatabaseUtil.getDatabaseUtil(delegator).getJustOne("Division", "divisionCode", divisionCode);
        char prefix = '0';
        Long newNumber = new Long(0);
        String fieldToUpdate = null;
        
        if (orderType.equals("$")) {
            fieldToUpdate = "lastCashOrderCode";
            newNumber = division.addTo(fieldToUpdate, 1L);
            prefix = '$';
        } else if (orderType.equals("Q")) {
            fieldToUpdate = "lastQuotationOrderCode";
            newNumber = division.addTo(fieldToUpdate, 1L);
            prefix = 'Q';
        } else {
            fieldToUpdate = "lastOrderCode";
            newNumber = division.addTo(fieldToUpdate, 1L);
            prefix = '0';
        }
        Map updates = new HashMap();
        updates.put(fieldToUpdate, newNumber);
        EntityExpr expr = new EntityExpr("divisionCode", EntityComparisonOperator.EQUALS, division.getString("divisionCode"));
        delegator.storeByCondition("Division", updates, expr, true);
        return getFmtSalesOrderNumber(newNumber.toString(), prefix);
    }

    /**
     * This method retrieves the last invoice (or credit/debit memo or cash order) number for a division
     * from its record in the Division entity, chosen by the order type.  It then increments that number
     * and updates it on the Division entity for the next time this method is called.
     *
     * @param divisionCode The Division Code to retrieve the 'lastInvoiceCode' for and update.
     * @return      A String object containing the next available 'number suffix' for the given Division. 
     **/ 
    public synchronized static String getNextInvoiceNumber(String divisionCode, String orderType, GenericDelegator delegator) throws GenericEntityException {
        DivisionValue division = (DivisionValue) DatabaseUtil.getDatabaseUtil(delegator).getJustOne("Division", "divisionCode", divisionCode);
        char prefix = '0';
        String fieldToUpdate = null;
        Long newNumber = new Long(0);

        if (orderType.equals("O") || orderType.equals("B") || orderType.equals("K")) {
            fieldToUpdate = "lastInvoiceCode";
            newNumber = division.addTo(fieldToUpdate, 1L);
            prefix = '0';
        } else if (orderType.equals("C")) {
            fieldToUpdate = "lastCreditMemoCode";
            newNumber = division.addTo(fieldToUpdate, 1L);
            prefix = 'C';
        } else if (orderType.equals("D")) {
            fieldToUpdate = "lastDebitMemoCode";
            prefix = 'D';
            newNumber = division.addTo(fieldToUpdate, 1L);
        } else if (orderType.equals("$")) {
            fieldToUpdate = "lastCashOrderCode";
            newNumber = division.addTo(fieldToUpdate, 1L);
            prefix = '$';
        }
        
        Map updates = new HashMap();
        updates.put(fieldToUpdate, newNumber);
        EntityExpr expr = new EntityExpr("divisionCode", EntityComparisonOperator.EQUALS, division.getString("divisionCode"));
        delegator.storeByCondition("Division", updates, expr, true);
        return getFmtSalesOrderNumber(newNumber.toString(), prefix);
    }


    /**
     * This method defers to the similar method that requires 'orderType' 
     * @param divisionCode The Division Code to retrieve the 'lastInvoiceCode' for and update.
     * @return      A String object containing the next available 'number suffix' for the given Division. 
     **/ 
    public static String getNextInvoiceNumber(String divisionCode, GenericDelegator delegator) throws GenericEntityException {
       return getNextInvoiceNumber(divisionCode, "O", delegator);
    }
    
    
    /**
     * This method will format the short order code in the Division entity for use in a sales order number.
     * @param origValue The origValue for the sales order number.
     * @return Returns a String object containing the formatted 'number suffix' for the given Division. Will not be null. 
     **/ 
    public static String getFmtSalesOrderNumber(String origValue) {
        return getFmtSalesOrderNumber(origValue, '0');
    }
    
    
    /**
     * This method will format the short order code in the Division entity for use in a sales order number.
     * If the first character of the original sales order number is not a digit then that character
     * will end up as the first char.  Otherwise the given default character is used for the first char.
     * @param origValue The origValue for the sales order number.
     * @param firstChar The first character to use if the first char of origValue is a digit.
     * @return Returns a String object containing the formatted 'number suffix' for the given Division. Will not be null. 
     **/ 
    public static String getFmtSalesOrderNumber(String origValue, char firstChar) {
        final String zeros = "000000";
        if (origValue == null) {
            return zeros;
        }
        
        // remove any whitespace from both sides of the string
        origValue = origValue.trim();
        if (origValue.length() == 0) {
            return zeros;
        }
        if (origValue.length() >= zeros.length()) {
            return origValue;
        }
        
        // A leading non-digit replaces the default first character
        if (!origValue.substring(0, 1).matches("[0-9]")) {
            firstChar = origValue.charAt(0);
            origValue = origValue.substring(1);
        }
        
        // get the number of 0s to left pad the origValue with.
        int len = origValue.length();
        
        // Format the return string.
        String returnString = firstChar + zeros.substring(len + 1) + origValue; 
        
        return returnString;
    }

    /**
     * Use this method to retrieve a PO Number for a Division.
     * @param division The DivisionValue for the Division to generate the next PO for.
     * @return Returns a String containing the formatted PO Number ready to use on a Purchase Order.  Never returns null.
     * @throws GenericEntityException
     */
    public synchronized static String getNextPurchaseOrderNumber(DivisionValue division) throws GenericEntityException {
        char ch = '0';
        
        Long newNumber = division.addTo("lastPoCode", 1L);
        
        // If it has exceeded the length of the field then reset the number to 1.
        if (newNumber > 999999L) {
            newNumber = new Long(1);
            division.set("lastPoCode", newNumber);
        }
        division.store();

        Map updates = new HashMap();
        updates.put("lastPoCode", newNumber);
        EntityExpr expr = new EntityExpr("divisionCode", EntityComparisonOperator.EQUALS, division.getString("divisionCode"));
        division.getDelegator().storeByCondition("Division", updates, expr, true);

        return SalesOrderUtil.getFmtSalesOrderNumber(newNumber.toString());
        
    }
}
