/*
 * Supplies the default header values for an order-entry screen: order type, warehouse, division,
 * order date and wanted date. Each getter fills its field on first read, from the operator record
 * or from company info, and reuses it afterwards unless a setter has stored a value. The wanted
 * date is derived from the order date plus the company's delivery days. setTabOrder writes a
 * running tab index per field into the page, skipping optional stops according to company flags.
 * The operator should be set before the operator-based getters are called.
 */
package com.fenvovex.page.sop;

import com.fenvovex.page.Page;
import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.rules.OperatorValue;

import java.sql.Date;

import org.ofbiz.entity.GenericEntityException;

public class SopDefaultsPage extends Page {

    private String orderType = null;
    private String warehouseCode = null;
    private String divisionCode = null;
    private Date orderDate = null;
    private OperatorValue operator = null;
    
    public OperatorValue getOperator() {
        return operator;
    }

    public void setOperator(OperatorValue operator) {
        this.operator = operator;
    }

    public String getOrderType() {
        try
        {
            // Only the first read computes the type; a value from either setter is returned as is.
            if ( orderType == null ) {
                String docTypes = operator.getString("documentTypes");
                if (docTypes==null || docTypes.length()==0) {
                    CompanyInfo companyInfo = getCompanyInfo();
                    orderType = companyInfo.getDefaultSOPDocumentType();
                } else {
                    // Uses the first character of the operator's document types, so "ABC" yields
                    // "A".
                    orderType = docTypes.substring(0, 1);
                }
            }
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
        return orderType;
    }
    
    public void setOrderType(Object orderType) {
        // A null argument leaves the current type unchanged; anything else is stored as its
        // toString.
        if(orderType != null) {
        	setOrderType(orderType.toString());
        }
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }
    
    public String getWarehouseCode() {
        if (warehouseCode == null) {
            if (operator != null) {
                // If the operator has no warehouse code the field stays null, so the next call
                // reads the operator again.
                warehouseCode = operator.getString("warehouseCode");
            } else {
                System.out.println("OPERATOR IS NULL");
            }
        }
        return warehouseCode;
    }

    /*
     * This method exists so that it won't cause an error when the setter was called
     * but nothing was passed in. So, unfortunately, if Object is not a String, then 
     * it won't be set.
     */
    public void setWarehouseCode( Object o ){
    	if( o instanceof String ){
    		setWarehouseCode((String) o);
    	}
    }
    
    public void setWarehouseCode(String warehouseCode) {
        this.warehouseCode = warehouseCode;
    }
    
    public String getDivisionCode() {
        if (divisionCode == null) {
            if (operator != null) {
                divisionCode = operator.getString("divisionCode");
            } else {
                System.out.println("OPERATOR IS NULL");
            }
        }
        return divisionCode;
    }

    public void setDivisionCode(String divisionCode) {
        this.divisionCode = divisionCode;
    }
    
    public Date getOrderDate(){
    	if(orderDate == null){
    		// Defaults to the company business date and keeps it until setOrderDate replaces it.
    		orderDate = getCompanyInfo().getBusinessDate();
    	}
    	return orderDate;
    }
    
    public Date getWantedDate() {
    	Date wantedDate =getOrderDate(); 
    	try {
    		CompanyInfo companyInfo = getCompanyInfo();
    		String addDays = companyInfo.getNumberOfDaysForDelivery();
    		// A null or "0" day count returns the order date itself.
    		if ((addDays != null) && !(addDays.equals("0"))){
    			long tmpLong = new Long(addDays).longValue();
    			// 86400000 is milliseconds per day, so "2" moves the date forward by 172800000 ms;
    			// a non-numeric count throws and the order date is returned.
    			tmpLong = (tmpLong*86400000) + wantedDate.getTime();
    			wantedDate = new Date(tmpLong);
    		}
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	return wantedDate;       
    }

    public void setOrderDate(Date orderDate) {
        this.orderDate = orderDate;
    }
    
    public void setTabOrder() throws GenericEntityException {
        // With both flags on, division gets 1, customer 2, job 3, wanted date 4, salesman 5, PO 6,
        // save 7, defaults 8, exit 9; with both off, customer starts at 1 and exit gets 7.
        int index = 1;
        if (getCompanyInfo().getDoCursorStopAtDivsionInSOE()) {
            put("divisionCodeTabIndex", "" + index);
            index++;
        }
        put("customerCodeTabIndex", "" + index);
        index++;
        put("jobCodeTabIndex", "" + index);
        index++;
        put("wantedDateTabIndex", "" + index);
        index++;
        if (getCompanyInfo().getDoStopAtSalesmanInOrderEntry()) {
            put("salesmanCodeTabIndex", "" + index);
            index++;
        }
        put("poNumberTabIndex", "" + index);
        index++;
        put("saveButtonTabIndex", "" + index);
        index++;
        put("defaultsButtonTabIndex", "" + index);
        index++;
        put("exitButtonTabIndex", "" + index);
    }

}
