/*
 * Wraps a Division row with derived values: numbering-mode flags, address and customer lookups,
 * child divisions found through parentDivisionId, and a tax code built from three tax-code fields
 * and written back to them. The payment gateway is kept as a PaymentGateway link record, not a
 * field. getJSONElementList adds three computed properties so serialisation includes them.
 */
package com.fenvovex.rules;

import com.fenvovex.util.Address;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.MapMaker;
import com.fenvovex.util.SalesOrderUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericEntityException;

public class DivisionValue extends BaseValue {

    /**
     * Lives only on this Java object; no shown code reads or writes it as an entity field. Starts
     * at zero.
     */
    private double retainedEarnings = 0d;
    /**
     * Last tax code passed to setTaxCode; getTaxCode refreshes it on every call.
     */
    private String taxCode = null;

    public double getRetainedEarnings() {
        return retainedEarnings;
    }

    public void setRetainedEarnings(double retainedEarnings) {
        this.retainedEarnings = retainedEarnings;
    }

    /**
     * Removes every existing PaymentGateway link before adding the new one, so this method leaves
     * one gateway linked; passing the current id removes it and links it again.
     */
    public void setPaymentGatewayId(Long paymentGatewayId) throws GenericEntityException {
        List linkedRecords = getLinkedRecords("PaymentGateway");
        if (linkedRecords.size() > 0) {
            for (int i = 0; i < linkedRecords.size(); i++) {
                BaseValue val = (BaseValue) linkedRecords.get(i);
                removeLinkedRecord("PaymentGateway",val.getLong("paymentGatewayId"));
            }
        }
        makeRecordLinkValue("PaymentGateway", paymentGatewayId,true);
    }

    /**
     * Returns the id from the first PaymentGateway link, or null when there is none; any further
     * links are ignored.
     */
    public Long getPaymentGatewayId() throws GenericEntityException {
        Long payGatewayId= null;
        List linkedRecords = getLinkedRecords("PaymentGateway");
        if (linkedRecords.size() > 0) {
            BaseValue val = (BaseValue) linkedRecords.get(0);
            payGatewayId = val.getLong("paymentGatewayId");
        }
        return payGatewayId;
    }

     public void removePaymentGateway()  throws GenericEntityException{
         List linkedRecords = getLinkedRecords("PaymentGateway");
        if (linkedRecords.size() > 0) {
            for (int i = 0; i < linkedRecords.size(); i++) {
                BaseValue val = (BaseValue) linkedRecords.get(i);
                removeLinkedRecord("PaymentGateway",val.getLong("paymentGatewayId"));
            }
        }
     }

     /**
      * Null or any value other than exactly "M" means automatic numbering. The comparison is
      * case-sensitive.
      */
     public boolean getSalesOrderCodeAuto()
    {
        String method = this.getString("orderNumberingMethod");

        if(method==null) return true;

        if(method.equals("M")) return false;

        return true;
    }
     /**
      * Uses the same rule on invoiceNumberingMethod, so a stored "m" reads as automatic here but
      * as manual in isInvoiceNumberingManual, which ignores case.
      */
     public boolean getInvoiceCodeAuto()
    {
        String method = this.getString("invoiceNumberingMethod");

        if(method==null) return true;

        if(method.equals("M")) return false;

        return true;
    }

     /**
      * Builds a new Address from this row on each call, and each line getter below builds its own.
      */
     public Address getAddress()
     {
         Address a = new Address(this);

         return a;
     }

     public String getAddressLine1()
     {
         Address a = getAddress();

         return a.getLine1();
     }

     public String getAddressLine2()
     {
         Address a = getAddress();

         return a.getLine2();
     }
     /**
      * Finds the Customer with this division's customerCode and returns its name1, or an empty
      * string when none matches.
      */
     public String getCustomerName()  throws Exception {
         Map condition = new HashMap();
         condition.put("customerCode",this.getString("customerCode"));
         BaseValue customer= (BaseValue)getDatabaseUtil().getJustOne("Customer",condition);
        if(customer==null) return "";
        return customer.getString("name1");
     }
     public boolean isInvoiceNumberingManual()
     {
         String method = this.getString("invoiceNumberingMethod");

         return (method!=null && method.equalsIgnoreCase("M"));
     }
     public boolean isPurchaseOrderNumberingManual()
     {
         String method = this.getString("poNumberingMethod");

         return (method!=null && method.equalsIgnoreCase("M"));
     }

    /**
     * Returns the Division rows whose parentDivisionId is this divisionId. On a lookup error it
     * prints the trace and returns an empty list, so failure looks the same as having no children.
     */
    public List getSubCategories()
    {
        List subCategoryList = new LinkedList();
        try
        {
            subCategoryList = getDelegator().findByAnd("Division",MapMaker.get("parentDivisionId",this.getString("divisionId")));
        }
        catch(org.ofbiz.entity.GenericEntityException ex)
        {
            ex.printStackTrace();
        }
        return subCategoryList;
    }
    public int getSubCategoriesCount()
      throws GenericEntityException
    {
        List subCategoryList = getSubCategories();
        return subCategoryList.size();
    }
    public String getDisplayString()
    {
        return this.getString("divisionCode") +" - " + this.getString("name");
    }
    /**
     * Uses the company-wide message when this division's willCallMessage is null, empty or only
     * whitespace; otherwise the stored text is returned untrimmed.
     */
    public String getWillCallMessage()
    {
        String willCallMsgStr = this.getString("willCallMessage");
        
        if(willCallMsgStr==null || willCallMsgStr.trim().equals("") )
        {
            return getWillCallMessageFromCompanyInfo();
        }
        else
        {
            return this.getString("willCallMessage");
        }
    }
    private String getWillCallMessageFromCompanyInfo()
    {
        return getCompanyInfo().getWillCallMessage();
    }

    /**
     * Combines the state, county and city codes through Tax.getTaxCode, then hands the result to
     * setTaxCode, which splits it again and writes the three fields back, so reading the code also
     * updates this row.
     */
    public String getTaxCode()
    {
        String taxCode = Tax.getTaxCode(getString("stateTaxCode"),getString("countyTaxCode"),
                getString("cityTaxCode"));
        
        setTaxCode(taxCode);
        
        return this.taxCode;
    }
    
    public TaxValue getTax()
      throws GenericEntityException
    {
        return TaxValue.getTax(getString("stateTaxCode"),getString("countyTaxCode"),
                getString("cityTaxCode"),getDelegator());
    }
    
    /**
     * Splits the code into its state, county and city parts, passes each through
     * DatabaseUtil.getString and sets all three with one setFields call.
     */
    public void setTaxCode(String taxCode)
    {
        this.taxCode = taxCode;
        
        HashMap taxCompMap = Tax.getTaxCodeComponents(taxCode);
        
        HashMap taxCodeMap = new HashMap();
        
        DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(getDelegator());
        taxCodeMap.put("stateTaxCode", dbUtil.getString((String)taxCompMap.get("stateTaxCode")));
        taxCodeMap.put("countyTaxCode", dbUtil.getString((String)taxCompMap.get("countyTaxCode")));
        taxCodeMap.put("cityTaxCode", dbUtil.getString((String)taxCompMap.get("cityTaxCode")));
        
        this.setFields(taxCodeMap);
    }
    
    /**
     * A missing flag means active; only "N", in either case, marks the division inactive.
     */
    public boolean getIsActive()
    {
        String activeFlag = this.getString("activeFlag");
        
        if(activeFlag==null) return true;
        if(activeFlag.equalsIgnoreCase("N")) return false;
        
        return true;
    }

    public boolean isManualPoNumberOk(String poNumber)
    {
        return true;
    }

    public String getNextPurchaseOrderNumber()
         throws GenericEntityException
    {
        return SalesOrderUtil.getNextPurchaseOrderNumber(this);
    }
    public String getDivisionDisplay()
    {
        return this.getString("divisionCode") + " - " + this.getString("name");
    }
        
     /**
      * Adds three computed property names, matching getDivisionDisplay, getSalesOrderCodeAuto and
      * getInvoiceCodeAuto.
      */
     @Override
     public List getJSONElementList()
         throws GenericEntityException
    {
        List l = super.getJSONElementList();
        l.add("divisionDisplay");
        l.add("salesOrderCodeAuto");
        l.add("invoiceCodeAuto");
        return l;
    }

}
