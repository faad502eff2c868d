package com.fenvovex.page.fm;

import com.fenvovex.page.Page;
import com.fenvovex.rules.MultiPageValue;
import com.fenvovex.util.MapComparator;
import com.fenvovex.util.MapMaker;
import com.fenvovex.util.SortField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;

/**
 * Page over MultiPage records, the per-report copy layouts (hard, email and fax copies) used when
 * printing shippers, invoices, cash sales and purchase orders.
 */
public class MultiPage extends Page
{
    public static final int NEW_MODE    = 0;
    public static final int UPDATE_MODE = 1;
    public static final int QUERY_MODE  = 2;
    public static final int DIRTY_MODE  = 3;
    public static final int LIST_MODE   = 4;
    public static final int RESULT_MODE = 5;

    protected List shipperMultiPages;

    protected List invoiceMultiPages;

    protected int mode = QUERY_MODE;

    /** The record number of the lower range when in range mode. */
    public int lowerLimit = 0;

    /** The record number of the upper range when in range mode. */
    public int upperLimit = 0;

    public String reportOption = "D";

    private String websiteId = "";

    private String divisionCode = "";

    public int getUpdateMode() {
        return UPDATE_MODE;
    }

    public int getNewMode() {
        return NEW_MODE;
    }

    public int getListMode() {
        return LIST_MODE;
    }

    public boolean getResultsMode() {
        if (getMode()==RESULT_MODE){
            return true;
        } else {
            return false;
        }
    }

    public int getQueryMode() {
        return QUERY_MODE;
    }

    public int getDirtyMode(){
        return DIRTY_MODE;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    // Sorts the multipage records by sequence number and sets them as the current list
    public void setCurrentList(List l){
        // Sorts the passed list itself in place by sequenceNumber, so callers see their own list
        // reordered.
        MapComparator comp = new MapComparator(); //Comparator to order multipages
        super.setTableName("MultiPage");
        List sortFields = new LinkedList();
        sortFields.add(new SortField("sequenceNumber", (short) 1));
        comp.setFieldList(sortFields);
        Collections.sort(l, comp);
        super.setCurrentList(l);
    }

    // marks the record at index as the EMAIL_COPY and clears the flag on the other records of the current list
    public void setAsEmailCopy(int index) throws GenericEntityException
    {
        // At most one record keeps EMAIL_COPY true: all are cleared and only the one at index is
        // set. An index out of range clears them all.
        List l = this.getCurrentList();
        for (int i=0;i<l.size();i++)
        {
            MultiPageValue record = (MultiPageValue)l.get(i);

            if (record!=null)
            {
                if ( ((MultiPageValue)record).getIsEmailCopy() )
                    record.setArg("EMAIL_COPY","false");

                if (i==index)
                    record.setArg("EMAIL_COPY","true");
            }
        }
    }

    // marks the record at index as the FAX_COPY and clears the flag on the other records of the current list
    public void setAsFaxCopy(int index) throws GenericEntityException
    {
        // The same single-choice rule as setAsEmailCopy, for FAX_COPY.
        List l = this.getCurrentList();
        for (int i=0;i<l.size();i++)
        {
            MultiPageValue record = (MultiPageValue)l.get(i);

            if (record!=null)
            {
                if (record.getIsFaxCopy() )
                    record.setArg("FAX_COPY","false");

                if (i==index)
                    record.setArg("FAX_COPY","true");
            }
        }
    }

    // gets the email copy record of the current list or null if no record exists.
    public MultiPageValue getEmailCopy() throws GenericEntityException
    {
        List<MultiPageValue> l = this.getCurrentList();
        // Returns the first match in sequence order; a null entry here throws, unlike the null
        // checks in the setters.
        for (MultiPageValue record : l)
        {
            if (record.getIsEmailCopy())
                return record;
        }

        return null;
    }

    // toggles the "Hard Copy" record on the current multipage list...
    public void setToggleHardCopy(int index) throws GenericEntityException
    {
        // An index out of range throws IndexOutOfBoundsException, because get comes before the
        // null check.
        MultiPageValue record = (MultiPageValue)this.getCurrentList().get(index);
        if (record!=null)
        {
            String setTo = "true";
            if (record.getIsHardCopy())
                setTo ="false";
            record.setArg("HARD_COPY",setTo);
        }
    }

    public boolean getIsShipper()
    {
        return isReportType("shipperPrint");
    }

    public boolean getIsInvoice()
    {
        return isReportType("invoicePrint");
    }

    public boolean getIsCashSale()
    {
        return isReportType("cashSalesReceipt");
    }

    public boolean getIsInvoiceReprint()
    {
        return isReportType("invoiceReprint");
    }

    public boolean getIsPoPrint()
    {
        return isReportType("purchaseOrderPrint");
    }

    // true if the current record is of the specified reportType
    public boolean isReportType(String type)
    {
        String reportType = (String)get("reportType");
        if (reportType!=null && reportType.equals(type))
            return true;
        return false;
    }

    /**
     * True when any MultiPage record of this report type has a report group or a forced printer. A
     * database error is swallowed and reported as false.
     */
    static public boolean hasPrintDirectives(String reportType,GenericDelegator delegator)
    {
        try {
            List<MultiPageValue> l = delegator.findByAnd("MultiPage",MapMaker.get("reportType",reportType));

            // CHECK IF PRINT_DIRECTIVES EXIST...
            for (MultiPageValue mpv : l)
            {
                if (mpv.getReportGroup()!=null)
                    return true;
                if (mpv.getForcePrinter()!=null)
                    return true;
            }

            return false;
        } catch (GenericEntityException ex) { }

        return false;
    }

    public List getCashSalesList()
    {
        return getReportList("cashSalesReceipt");
    }

    public List getShipperList()
    {
        return getReportList("shipperPrint");
    }

    public List getInvoiceList()
    {
        return getReportList("invoicePrint");
    }

    public List getHistoricalInvoiceList()
    {
        return getReportList("invoiceReprint");
    }

    public List getReportList(String whichReport)
    {
        List orderBy = new LinkedList();
        orderBy.add("sequenceNumber");

        List conditions = new LinkedList();
        List<MultiPageValue> l = new ArrayList<MultiPageValue>();

        // Any error, including one in the location filter, is swallowed; the method then returns
        // the unfiltered or empty list.
        try {
            this.getDatabaseUtil().addToConditionString("MultiPage","reportType", whichReport, conditions, false, false);
            l = this.getDelegator().findByAnd("MultiPage",conditions,orderBy);

            // ELIMINATE MULTI-PAGE RECORDS NOT FOR THIS LOCATION
            boolean separateCartMultipages = getCompanyInfo().getWebControl() != null && getCompanyInfo().getWebControl().getDoSeparateCartMultipages();
            List<MultiPageValue> tmp = new ArrayList<MultiPageValue>();
            for (MultiPageValue mpv : l)
            {
                // EMAIL COPY & FAX COPY LAYOUTS ARE KEPT REGARDLESS OF LOCATION
                if (mpv.getIsEmailCopy() || mpv.getIsFaxCopy())
                {
                    tmp.add(mpv);
                    continue;
                }

                // keep only records matching both the website and the division code
                if ( !separateCartMultipages  ||   mpv.getWebsiteId().equals(this.getWebsiteId()) )
                {
                    if (mpv.getDivisionCode().isEmpty()  || getDivisionCode().equals(mpv.getDivisionCode()))
                        tmp.add(mpv);
                }
            }
            l=tmp;
        } catch(Exception e) {
        }
        return l;
    }

    public String getWebsiteId() {
        // Null is turned into "" so callers can compare the website id without a null check.
        if (this.websiteId==null)
            this.websiteId="";
        return websiteId;
    }

    public void setWebsiteId(String websiteId) {
        this.websiteId = websiteId;
    }

    public String getDivisionCode() {
        return this.divisionCode;
    }

    public void setDivisionCode(String divisionCode) {
        this.divisionCode = divisionCode;
    }
}
