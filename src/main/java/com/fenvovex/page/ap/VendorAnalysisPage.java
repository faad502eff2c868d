/*
 * Supports a vendor analysis report over a list of vendors. setSortOption turns the chosen option
 * into order-by fields and a table sort key. recreateList totals year-to-date billed amounts and
 * voucher counts, then calls setCurrentList, which stores the billed total on each vendor and adds
 * the report parameters. setAllCsvFields defines the export columns.
 */
package com.fenvovex.page.ap;

import com.fenvovex.page.SummaryPage;
import com.fenvovex.rules.VendorValue;
import com.fenvovex.util.JspFunctions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.ofbiz.entity.GenericDelegator;

public class VendorAnalysisPage extends SummaryPage
{
   private LinkedList orderByList = new LinkedList();
   public int sortOption = 1;

   /**
    * Updated only by setSortOption, and only for options 1 and 2.
    */
   private String tableSortOption = "VendorCode";

   private double billedTotal = 0;
   private int totalVendors = 0;
   private int voucherTotal = 0;

   /**
    * Counted from the current list size, not from the totalVendors field.
    */
   public int getTotalVendors()
   {
      return getCurrentList().size();
   }

   public int getVoucherTotal() {
           return voucherTotal;
   }

   public String getTableSortOption()
   {
      return tableSortOption;
   }

   public void setBilledTotal(double billedTotal)
   {
       this.billedTotal = billedTotal;
   }

   public double getBilledTotal()
   {
       return billedTotal;
   }

   public double getPercentOfTotal()
   {
      double percentTotal = 0;

      return percentTotal;
   }

   public int getSortOption()
   {
      return sortOption;
   }

   public void setSortOption(String option)
   {
   	  // A null, empty or non-numeric option keeps the previous sortOption, but the order-by list
   	  // is still rebuilt from it.
   	  if(option != null && !option.equals(""))
   	  {
	      try 
	      {
			sortOption = Integer.parseInt(option);
	      }
	      catch (NumberFormatException ex)
	      {
	         System.err.println(">> Number Format Exception");
	      }
   	  }
   	  
      orderByList.clear();

      switch (sortOption)
      {
         case 1:
            orderByList.add("vendorCode");
            tableSortOption = "vendorCode";
            break;
         // Sorts by name, with vendor code breaking ties. Any option other than 1 or 2 leaves the
         // list empty and tableSortOption unchanged.
         case 2:
            orderByList.add("name");
            orderByList.add("vendorCode");
            tableSortOption = "vendorDisplayName";
            break;
         default:
            break;
      }
   }

   public LinkedList getOrderByList()
   {
      return orderByList;
   }

   public void recreateList(List l)
   {
      // The totals are reset so that repeated calls do not accumulate. For example, vendors billed
      // 100 and 250 with 2 and 3 vouchers give 350 and 5.
      billedTotal = 0;
      voucherTotal = 0;

      for (int i = 0; i < l.size(); i++)
      {
          VendorValue v = (VendorValue)l.get(i);
          billedTotal += v.getAsDouble("yearToDateBilled");
          voucherTotal += (int) v.getAsLong("yearToDateVouchers");
      }
      setCurrentList(l);
   }

   @Override
   public void setCurrentList(List list)
   {
      super.setCurrentList(list);

      for (int i = 0; i < list.size(); i++)
      {
          VendorValue vendor = (VendorValue)list.get(i);
          // Each vendor receives whatever billedTotal currently holds, so a list set without
          // recreateList gets the previous or zero total.
          vendor.setBilledAmountTotal(billedTotal);
      }

      // Uses 12-hour hh with no AM/PM marker.
      SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yy hh:mm:ss");

      addParameter("companyInfo", getCompanyInfo());
      addParameter("dateAndTime", dateformat.format(getCompanyInfo().getBusinessDate()));
      addParameter("billedTotal", new Double(billedTotal));
      addParameter("totalVendors", new Integer(totalVendors));
   }

   public void setReportFile()
   {
      setReportFileName("vendorAnalysis.jasper");
   }

   @Override
   public void setDelegator(GenericDelegator delegator)
   {
      super.setDelegator(delegator);

      reportType = "vendorAnalysis";
      outputType = "B";
      faxOk      = "Y";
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

   public void setAllCsvFields()
   {
      List l = new ArrayList();

      l.add(setCsvField("vendorCode"));
      l.add(setCsvField("vendorDisplayName", "name", null, null));
      l.add(setCsvField("yearToDateBilled", "totalBillYTD", null, JspFunctions.CURRENCY));
      l.add(setCsvField("percentOfTotal", "totalPercent", null, JspFunctions.CURRENCY));
      l.add(setCsvField("yearToDateVouchers", "voucherCount", null, null));
      l.add(setCsvField("averageAmount", "averageAmount", null, JspFunctions.CURRENCY));

      setCsvFields(l);
   }
}
