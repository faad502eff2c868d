/*
 * Holds one line of a sales order change and fills in fields that belong to its parent
 * SalesOrderChangeHeader. Most getters fetch that header through the cached relation
 * "SalesOrderChangeHeader" and return one of its fields. When the lookup fails or finds no header,
 * they return a default: "" for text, null for dates and times, and 0 for amounts. A few methods
 * read only the line itself: its own cancel date and time, its cancel flag, and a total price
 * built from its quantity, price and conversion factor. SimpleDateFormat's "k:mm" pattern formats
 * every cancel time, so midnight is shown as hour 24.
 */
package com.fenvovex.rules;

import java.sql.Date;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;

import org.ofbiz.entity.GenericEntityException;

public class SalesOrderChangeDetailValue extends BaseValue {
    /**
     * All of the header getters follow the same steps: fetch the related header, report any entity
     * error on the console, then read one field or fall back to a default.
     */
    public String getInvoiceCode() {
        SalesOrderChangeHeaderValue value = null;
        try {
            // getRelatedOneCache reads through the entity cache, so the many getters that each
            // fetch the header again need not each query the database.
            value = (SalesOrderChangeHeaderValue)getRelatedOneCache("SalesOrderChangeHeader");
        } catch (GenericEntityException e) {
            // The error is printed and value stays null, so a failed lookup yields the default
            // value instead of throwing to the page.
            System.out.println("Error getting SalesOrderChangeHeaderValue");
            e.printStackTrace();
        }
        if (value != null) {
            // The "" default applies only when no header is found; a header whose invoiceCode is
            // null still returns null.
            return value.getString("invoiceCode");
        }
        else
            return "";
    }

    public String getCustomerCode() {
        SalesOrderChangeHeaderValue value = null;
        try {
            value = (SalesOrderChangeHeaderValue)getRelatedOneCache("SalesOrderChangeHeader");
        } catch (GenericEntityException e) {
            System.out.println("Error getting SalesOrderChangeHeaderValue");
            e.printStackTrace();
        }
        if (value != null) {
            return value.getString("customerCode");
        }
        else
            return "";
    }
    
    public String getOrderType() {
        SalesOrderChangeHeaderValue value = null;
        try {
            value = (SalesOrderChangeHeaderValue)getRelatedOneCache("SalesOrderChangeHeader");
        } catch (GenericEntityException e) {
            System.out.println("Error getting SalesOrderChangeHeaderValue");
            e.printStackTrace();
        }
        if (value != null) {
            return value.getString("orderType");
        }
        else
            return "";
    }
    
    public String getStatus() {
        SalesOrderChangeHeaderValue value = null;
        try {
            value = (SalesOrderChangeHeaderValue)getRelatedOneCache("SalesOrderChangeHeader");
        } catch (GenericEntityException e) {
            System.out.println("Error getting SalesOrderChangeHeaderValue");
            e.printStackTrace();
        }
        if (value != null) {
            return value.getString("status");
        }
        else
            return "";
    }
    
    public String getSalesmanCode() {
        SalesOrderChangeHeaderValue value = null;
        try {
            value = (SalesOrderChangeHeaderValue)getRelatedOneCache("SalesOrderChangeHeader");
        } catch (GenericEntityException e) {
            System.out.println("Error getting SalesOrderChangeHeaderValue");
            e.printStackTrace();
        }
        if (value != null) {
            return value.getString("salesmanCode");
        }
        else
            return "";
    }
    
    public String getShipToCode() {
        SalesOrderChangeHeaderValue value = null;
        try {
            value = (SalesOrderChangeHeaderValue)getRelatedOneCache("SalesOrderChangeHeader");
        } catch (GenericEntityException e) {
            System.out.println("Error getting SalesOrderChangeHeaderValue");
            e.printStackTrace();
        }
        if (value != null) {
            return value.getString("shipToCode");
        }
        else
            return "";
    }
    
    public Date getOrderDate() {
        SalesOrderChangeHeaderValue value = null;
        try {
            value = (SalesOrderChangeHeaderValue)getRelatedOneCache("SalesOrderChangeHeader");
        } catch (GenericEntityException e) {
            System.out.println("Error getting SalesOrderChangeHeaderValue");
            e.printStackTrace();
        }
        if (value != null) {
            // Unlike the text getters, a missing header gives null here, so callers must check for
            // null before formatting the date.
            return value.getDate("orderDate");
        }
        else
            return null;
    }

    public Double getDeposit() {
        SalesOrderChangeHeaderValue value = null;
        try {
            value = (SalesOrderChangeHeaderValue)getRelatedOneCache("SalesOrderChangeHeader");
        } catch (GenericEntityException e) {
            System.out.println("Error getting SalesOrderChangeHeaderValue");
            e.printStackTrace();
        }
        if (value != null) {
            // A missing header gives 0 for amounts, so sums over many lines still add up without a
            // null check.
            return value.getAsDouble("deposit");
        }
        else
            return new Double(0);
    }
    
    public Double getFreight() {
        SalesOrderChangeHeaderValue value = null;
        try {
            value = (SalesOrderChangeHeaderValue)getRelatedOneCache("SalesOrderChangeHeader");
        } catch (GenericEntityException e) {
            System.out.println("Error getting SalesOrderChangeHeaderValue");
            e.printStackTrace();
        }
        if (value != null) {
            return value.getAsDouble("freight");
        }
        else
            return new Double(0);
    }
    
    public String getPoNumber() {
        SalesOrderChangeHeaderValue value = null;
        try {
            value = (SalesOrderChangeHeaderValue)getRelatedOneCache("SalesOrderChangeHeader");
        } catch (GenericEntityException e) {
            System.out.println("Error getting SalesOrderChangeHeaderValue");
            e.printStackTrace();
        }
        if (value != null) {
            return value.getString("poNumber");
        }
        else
            return "";
    }
    
    public String getCancelFlag() {
        SalesOrderChangeHeaderValue value = null;
        try {
            value = (SalesOrderChangeHeaderValue)getRelatedOneCache("SalesOrderChangeHeader");
        } catch (GenericEntityException e) {
            System.out.println("Error getting SalesOrderChangeHeaderValue");
            e.printStackTrace();
        }
        if (value != null) {
            // This is the header's cancel flag; getIsCancelFlagH instead tests the line's own
            // cancelFlag field.
            return value.getString("cancelFlag");
        }
        else
            return "";
    }  
  
    /**
     * @return the header's cancel date
     */
    public Date getHeaderCancelDate() {
        SalesOrderChangeHeaderValue value = null;
        
        try {
            value = (SalesOrderChangeHeaderValue)getRelatedOneCache("SalesOrderChangeHeader");
        } catch (GenericEntityException e) {
            System.out.println("Error getting SalesOrderChangeHeaderValue");
            e.printStackTrace();
        }
        if (value != null) {
            // The header keeps a single timestamp, cancelDateTime; getHeaderCancelDate and
            // getHeaderCancelTime each read it and show a different part of it.
            Timestamp cancelDate = value.getTimestamp("cancelDateTime");
            if (cancelDate != null)
                return new Date(cancelDate.getTime());
            else
                return null;
        }
        else
            return null;
    }

    /**
     * @return the header's cancel time
     */
    public String getHeaderCancelTime() {
        SalesOrderChangeHeaderValue value = null;
        
        try {
            value = (SalesOrderChangeHeaderValue)getRelatedOneCache("SalesOrderChangeHeader");
        } catch (GenericEntityException e) {
            System.out.println("Error getting SalesOrderChangeHeaderValue");
            e.printStackTrace();
        }
        if (value != null) {
            Timestamp cancelTime = value.getTimestamp("cancelDateTime");
            if (cancelTime != null) {
                // "k" counts hours from 1 to 24, so 14:30 is shown as "14:30" and five past
                // midnight as "24:05"; the minutes are always two digits.
                SimpleDateFormat dateFormat = new SimpleDateFormat("k:mm");
                return dateFormat.format(new Date(cancelTime.getTime()));
            }
            else
                return null;
        }
        else
            return null;
    }

    /**
     * @return the header's operator code
     */
    public String getHeaderOperator() {
       SalesOrderChangeHeaderValue value = null;
       // Starts as "" so that a missing header gives an empty operator code.
       String operator = "";

       try {
           value = (SalesOrderChangeHeaderValue)getRelatedOneCache("SalesOrderChangeHeader");
       } catch (GenericEntityException e) {
           System.out.println("Error getting SalesOrderChangeHeaderValue");
           e.printStackTrace();
       }
       if (value != null) {
           operator = value.getString("operatorCode");
       }

       return new String(operator);
    }
    
    /**
     * @return the cancel date
     */
    public Date getCancelDate() {
        // Reads the line's own cancelDateTime, not the header's; getHeaderCancelDate reads the
        // header.
        java.sql.Timestamp cancelDate = this.getTimestamp("cancelDateTime");
        if (cancelDate != null)
            return new Date(cancelDate.getTime());
        else
            return null;
    }
    
    /**
     * @return the cancel time
     */
    public String getCancelTime() {
        java.sql.Timestamp cancelTime = this.getTimestamp("cancelDateTime");
        if (cancelTime != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("k:mm");
            return dateFormat.format(new Date(cancelTime.getTime()));
        }
        else
            return null;
    }
    
    /**
     * @return the total price
     */
    public Double getTotalPrice() {
        // Total price is quantity due * unit price * pricing conversion factor; for example 3 *
        // 2.50 * 1.0 gives 7.5.
        return (new Double(this.getAsDouble("quantityDue") * this.getAsDouble("unitPrice") * this.getAsDouble("pricingConversionFactor")));
    }
    
    
    public boolean getIsCancelFlagH() {
        // The null check comes first so that a line with no cancelFlag returns false. The test is
        // exact and case-sensitive, so "h" does not count.
        if (getString("cancelFlag") != null && getString("cancelFlag").equals("H")) {
            return true;
        }
        else
            return false;
    }          
}
