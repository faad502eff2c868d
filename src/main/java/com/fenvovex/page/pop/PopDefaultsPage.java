/*
 * Holds the default values for purchase order entry. When the delegator is set, the order, wanted,
 * expected and receipt dates are seeded from the company business date. The warehouse and division
 * are copied from the operator when one is set, and the ship-to code falls back to "W" when it is
 * read unset.
 */
package com.fenvovex.page.pop;

import com.fenvovex.page.Page;
import com.fenvovex.rules.OperatorValue;

import java.sql.Date;

import org.ofbiz.entity.GenericDelegator;

public class PopDefaultsPage extends Page {

    private String shipToCode = null;
    private String divisionCode = null;
    /**
     * These four dates are java.sql.Date, the type returned by getBusinessDate.
     */
    private Date orderDate = null;
    private Date wantedDate = null;
    private Date expectedDate = null;
    private OperatorValue operator = null;
    private String warehouseCode = null;
    private Date receiptDate = null;
    private String addFreightCustomers = null;

    public OperatorValue getOperator() {
        return operator;
    }

    @Override
    public void setDelegator(GenericDelegator delegator) {
        super.setDelegator(delegator);

        // Each date is filled by its own getBusinessDate call, so the four fields can be changed
        // independently afterwards.
        orderDate = getCompanyInfo().getBusinessDate();
        wantedDate = getCompanyInfo().getBusinessDate();
        expectedDate = getCompanyInfo().getBusinessDate();
        receiptDate = getCompanyInfo().getBusinessDate();
        // Defaults to "Y" once a delegator is set, and stays null before that.
        addFreightCustomers = "Y";
    }

    public void setOperator(OperatorValue operator) {
        this.operator = operator;

        // A null operator is stored, but the warehouse and division keep their previous values.
        if(this.operator != null) {
            String warehouseCode = operator.getString("warehouseCode");
            this.warehouseCode = warehouseCode;
            String divisionCode = operator.getString("divisionCode");
            this.divisionCode = divisionCode;
        } else {
            System.out.println("OPERATOR IS NULL");
        }
    }

    /**
     * A null value is ignored, and any other object is stored through its toString.
     */
    public void setShipToCode(Object value) {
        if (value != null) {
            setShipToCode(value.toString());
        }
    }
    public void setShipToCode(String value) {
        shipToCode = value;
    }
    public String getShipToCode() {
        // The "W" default is written back into the field, so later reads and any check on the
        // field see "W" rather than null.
        if (shipToCode == null) {
            shipToCode = "W";
        }
        return shipToCode;
    }

    public String getDivisionCode() {
        return divisionCode;
    }
    public void setDivisionCode(String divisionCode) {
        this.divisionCode = divisionCode;
    }

    public Date getOrderDate() {
        return orderDate;
    }
    public void setOrderDate(Date orderDate) {
        this.orderDate = orderDate;
    }
    public Date getWantedDate() {
        return wantedDate;
    }
    public void setWantedDate(Date wantedDate) {
        this.wantedDate = wantedDate;
    }
    public Date getExpectedDate() {
        return expectedDate;
    }
    public void setExpectedDate(Date expectedDate) {
        this.expectedDate = expectedDate;
    }

    public String getWarehouseCode() {
        return warehouseCode;
    }

    /**
     * Only String arguments are stored. Null and any other type leave the warehouse code
     * unchanged.
     */
    public void setWarehouseCode(Object o){
        if (o instanceof String){
            setWarehouseCode((String)o);
        }
    }

    public void setWarehouseCode(String warehouseCode) {
        this.warehouseCode = warehouseCode;
    }
    
    public Date getReceiptDate() {
    	return receiptDate;
    }
    
    public void setReceiptDate(Date value) {
    	receiptDate = value;
    }
    
    public String getAddFreightCustomers() {
    	return addFreightCustomers;
    }
    
    public void setAddFreightCustomers(String value) {
    	addFreightCustomers = value;
    }
} // public class PopDefaultsPage extends Page
