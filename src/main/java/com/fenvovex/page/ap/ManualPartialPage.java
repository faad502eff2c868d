/*
 * Sets up the report page for manual partial payments. The page starts in query mode, names its
 * Jasper report, and adds the company info and a date-and-time stamp as parameters whenever a
 * result list is set. It also lists the CSV export columns and, once a delegator is set, fills in
 * the report type and the allowed output flags.
 */
package com.fenvovex.page.ap;

import com.fenvovex.page.Page;
import com.fenvovex.util.JspFunctions;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ofbiz.entity.GenericDelegator;

public class ManualPartialPage extends Page 
{
    
    public ManualPartialPage() 
    {
        // The mode is stored as the string "query" in the page's own map, not as a numeric field.
        put("mode","query");
    }
    
    public void setReportFile() 
    {
        setReportFileName("apManualPartialPayment.jasper");    
    }
    
    public void setCurrentList(List list)
    {
        super.setCurrentList(list);
        addParameter("companyInfo", this.getCompanyInfo());
        // The date part is the company business date and the time part is the current clock time,
        // so the two can fall on different days.
        addParameter("dateAndTime", getLocalizationUtils().getDateFormat8Chars().format(getCompanyInfo().getBusinessDate()) + " " +
                                    getLocalizationUtils().getTimeFormat().format ( new Date()));
    }
    
    public void setAllCsvFields()
    {
        List l = new ArrayList();
        String mainheader = "vendorCode";
        l.add(setCsvField("vendorCode"));
        l.add(setCsvField("vendorDisplayName", "name", null, null));
        l.add(setCsvField("voucherCode", "voucher", null, null));
        l.add(setCsvField("invoiceDate"));
        l.add(setCsvField("dueDate"));
        l.add(setCsvField("checkDate"));
        l.add(setCsvField("invoiceAmount", "invAmt", null, JspFunctions.CURRENCY));
        l.add(setCsvField("discountAmount", "invoiceDiscount.short", null, JspFunctions.CURRENCY));
        l.add(setCsvField("paymentAmount", "paymentAmount.short", null, JspFunctions.CURRENCY));
        l.add(setCsvField("paymentDiscount", "paymentDiscount.short", null, JspFunctions.CURRENCY));
        l.add(setCsvField("netPaymentAmount", "netAmount.short", null, JspFunctions.CURRENCY));
        l.add(setCsvField("openItemTypeDisplayName", "status", null, null));
        setCsvFields(l);
    }
    
    public void setDelegator(GenericDelegator delegator) 
    {
        // The report settings are assigned after the superclass call, so these are the values left
        // in place for this page.
        super.setDelegator(delegator);
        reportType = "manualPartial";
        outputType = "B";
        faxOk = "Y";
        textOk = "Y";
    }
}
