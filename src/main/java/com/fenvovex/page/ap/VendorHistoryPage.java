/*
 * Builds export data for a vendor history report. It tracks a page mode and a grouping choice,
 * either invoice-date month or fiscal year and period. setCurrentList flattens each HistoryData
 * into twelve rows of vendor details plus one period's billed, paid and voucher count. The period
 * label is formatted according to groupBy, so setGroupByOption should run before setCurrentList
 * and setAllCsvFields, which both read it.
 */
package com.fenvovex.page.ap;

import com.fenvovex.page.Page;
import com.fenvovex.util.JspFunctions;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;

public class VendorHistoryPage extends Page
{
   private int mode=1;

   public static final int QUERY_MODE = 1;
   public static final int RESULT_MODE = 2;
   public static final int SUMMARY_MODE = 3;

   private int groupBy = 1;

   public static final int GROUPBY_INVOICEDATE = 1;
   public static final int GROUPBY_FISCALYEAR_PERIOD = 2;

   public int getGroupBy()
   {
       return groupBy;
   }

   public void setGroupByOption(String option)
   {
       // Only "1" selects invoice-date grouping; any other value selects fiscal year/period, and a
       // null option throws NullPointerException.
       if (option.equals("1"))
           groupBy = GROUPBY_INVOICEDATE;
       else
           groupBy = GROUPBY_FISCALYEAR_PERIOD;
   }

   public int getMode()
   {
      return mode;
   }

   public void setMode(int mode)
   {
      this.mode = mode;
   }

   public boolean getQueryMode()
   {
      if (mode == QUERY_MODE) return true;
         return false;
   }
   public boolean getResultMode()
   {
      if (mode == RESULT_MODE) return true;
         return false;
   }

   @Override
   public void setDelegator(GenericDelegator delegator)
   {
      super.setDelegator(delegator);

      reportType = "vendorHistory";
      outputType = "B";
      faxOk      = "Y";
   }

   @Override
   public void setCurrentList(List l)
   {
      super.setCurrentList(l);

      // Each row gets a new map, so rows do not share state.
      List outputList = new LinkedList(); // rows for the CSV/XLS export
      Map outputMap   = new HashMap();

      for (int i = 0; i < l.size(); i++)
      {
         HistoryData data = (HistoryData)l.get(i);
         List historyList = data.getHistoryList();
         Map val = null;

         // Reads exactly twelve entries, indices 0 to 11. A shorter history list throws
         // IndexOutOfBoundsException, and any entries after the twelfth are ignored. Three vendors
         // produce 36 rows.
         for (int j = 0; j <= 11; j++)
         {
            val = (Map)historyList.get(j);

            outputMap = new HashMap();
            outputMap.put("vendorCode", (data.getVendor().getString("vendorCode")));
            outputMap.put("name", (data.getVendor().getString("name")));
            outputMap.put("address1", (data.getVendor().getString("address1")));
            outputMap.put("address2", (data.getVendor().getString("address2")));
            outputMap.put("city", (data.getVendor().getString("city")));
            outputMap.put("state", (data.getVendor().getString("state")));
            if (getGroupBy() == GROUPBY_INVOICEDATE)
               outputMap.put("yearPeriod", (getLocalizationUtils().getMessage("month.short." + val.get("period")) + " " + val.get("year")));
            else
               outputMap.put("yearPeriod", (val.get("year") + " " + JspFunctions.zeroFill(val.get("period"), 2)));
            outputMap.put("billed", (val.get("billedAmount")));
            outputMap.put("paid", (val.get("paidAmount")));
            // This key must match the CSV field name set in setAllCsvFields.
            outputMap.put("number.of.vouchers", (val.get("noOfVouchers")));

            outputList.add(outputMap);
         }
      }

      setCsvXlsDataSource(outputList);
      addParameter("companyInfo", getCompanyInfo());
      // Combines the business date with the current clock time, not a time stored with the
      // business date.
      addParameter("dateAndTime", (getLocalizationUtils().getDateFormat8Chars().format(getCompanyInfo().getBusinessDate()) + " " + getLocalizationUtils().getTimeFormat().format(new Date())));
      addParameter("groupBy", new Integer(groupBy));
   }

   public void setReportFile()
   {
      setReportFileName("vendorHistory.jasper");
   }

   public void setAllCsvFields()
   {
      List l = new ArrayList();

      l.add(setCsvField("vendorCode"));
      l.add(setCsvField("name"));
      l.add(setCsvField("address1"));
      l.add(setCsvField("address2"));
      l.add(setCsvField("city"));
      l.add(setCsvField("state"));
      // Same field and type either way; only the header key differs with the grouping.
      if (getGroupBy() == GROUPBY_INVOICEDATE)
         l.add(setCsvField("yearPeriod", "monthYear", null, JspFunctions.STRING));
      else
         l.add(setCsvField("yearPeriod", "fiscalYearPeriod", null, JspFunctions.STRING));
      l.add(setCsvField("billed", null, null, JspFunctions.CURRENCY));
      l.add(setCsvField("paid", null, null, JspFunctions.CURRENCY));
      l.add(setCsvField("number.of.vouchers", null, null, JspFunctions.INTEGER));

      setCsvFields(l);
   }


  public String query ="";
  public void setQuerySet(List l)
  {
      for (int count = 0; count < l.size(); count++)
          query += l.get(count) + ", ";

          addParameter("querySet", query);
          query = "";
  }

  public String orderSet = "";
  public void setOrderSet(List l)
  {
      for (int count = 0; count < l.size(); count++)
          orderSet += l.get(count) + ", ";

          addParameter("orderSet",orderSet);
          orderSet = "";
  }

}
