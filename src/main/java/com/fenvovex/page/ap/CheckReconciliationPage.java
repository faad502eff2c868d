/*
 * Holds the filters, sort choice and screen mode for a page that queries, purges and reports
 * reconciled checks. It also loads the Jasper report parameters when a result list is set. The
 * mode decides what sort choice 2 means, so setMode should come before setSortOption. setQuerySet
 * and setOrderSet turn lists into comma-joined report parameters, and setCurrentList adds company,
 * date and report-option parameters.
 */
package com.fenvovex.page.ap;

import com.fenvovex.page.Page;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.ofbiz.entity.GenericDelegator;

/**
 * Page for querying, purging and reporting reconciled checks
 */
public class CheckReconciliationPage extends Page {
   /**
    * No constant uses 2, so a mode of 2 makes every mode getter false.
    */
   public static final int QUERY_MODE = 0;

   public static final int RESULTS_MODE = 1;

   public static final int PURGE_MODE = 3;

   public static final int REPORT_MODE = 4;

   /**
    * Holds the field name that setSortOption picked, not the number passed to it.
    */
   private String sortOption;

   private LinkedList orderByList = new LinkedList();
   
   private double totalReconciledCheckAmount = 0;
   
   /**
    * Scratch buffer for setQuerySet, emptied after each call.
    */
   public String query = "";

   public String orderSet = "";

   private String bankCode = "";

   public String startDate = "";

   public String endDate = "";

   public String reportOption = "";
   
   private List reconciliedCheckList;
   
   public CheckReconciliationPage() {
      super();
   }

   private int mode = QUERY_MODE;

   public boolean getQueryMode() {
      if (getMode() == QUERY_MODE)
         return true;
      return false;
   }

   public boolean getResultsMode() {
      if (getMode() == RESULTS_MODE) {
         return true;
      } else {
         return false;
      }
   }

   public boolean getPurgeMode() {
      if (getMode() == PURGE_MODE) {
         return true;
      } else {
         return false;
      }
   }

   public boolean getReportMode() {
      if (getMode() == REPORT_MODE) {
         return true;
      } else {
         return false;
      }
   }

   public int getMode() {
      return mode;
   }

   /**
    * @param mode Set the screen mode for the page
    */
   public void setMode(int mode) {
      this.mode = mode;
   }

   /**
    * @return Returns the String Sort Option
    */
   public String getSortOption() {
      return sortOption;
   }

   public LinkedList getOrderByList() {
      return orderByList;
   }

   /**
    * @param option Set the Sort Option for the page, 1 or 2
    */
   public void setSortOption(String option) {

      // Option 1 orders by check number. Option 2 orders by check date on the query and results
      // screens, but by bank then check number in purge or report mode. Other numbers leave the
      // order empty and sortOption unchanged, and a non-numeric option makes parseInt throw.
      orderByList.clear();
      int index = Integer.parseInt(option);

      switch (index) {
      case 1:
         orderByList.add("checkNumber");
         sortOption = "checkNumber";
         break;
      case 2:
         if (!getPurgeMode() && !getReportMode()) {
            orderByList.add("checkDate");
            sortOption = "checkDate";
            break;
         } else {
            orderByList.add("bankCode");
            orderByList.add("checkNumber");
            sortOption = "bankCode";
            break;
         }
      }
   }

   public String getBankCode() {
      return bankCode;
   }

   /**
    * @param id The bank code to set
    */
   public void setBankCode(String id) {
      this.bankCode = id;
   }

   /**
    * @param value The value to set
    */
   public void setStartDate(String value) {
      this.startDate = value;
   }

   public String getStartDate() {
      return startDate;
   }

   public void setEndDate(String value) {
      this.endDate = value;
   }

   public String getEndDate() {
      return endDate;
   }

   /**
    * @param value The report option
    */
   public void setReportOption(String value) {
      this.reportOption = value;
   }

   public String getReportOption() {
      return reportOption;
   }

   /**
    * @return Returns the totalReconciledCheckAmount.
    */   
   public double getTotalReconciledCheckAmount() {
      return totalReconciledCheckAmount;
   }

   /**
    * @param totalReconciledCheckAmount The totalReconciledCheckAmount to set.
    */
   public void setTotalReconciledCheckAmount(double totalReconciledCheckAmount) {
      this.totalReconciledCheckAmount = totalReconciledCheckAmount;
   }

   public void setReportFile() {
      setReportFileName("checkReconcilation.jasper");
   }

   @Override
   public void setDelegator(GenericDelegator delegator) {
      super.setDelegator(delegator);
      reportType = "checkReconcilation";
      outputType = "B";
      faxOk = "Y";
   }

   public void setQuerySet(List items) {
      // Each item is followed by ", ", so ["A", "B"] becomes "A, B, " with the trailing separator.
      // The field is cleared afterward so repeated calls don't accumulate.
      for (int count = 0; count < items.size(); count++) {
         query = query + items.get(count) + ", ";
      }
      addParameter("querySet", query);
      query = "";
   }

   public void setOrderSet(List items) {
      // Same joining as setQuerySet; orderSet is emptied after the parameter is added.
      for (int count = 0; count < items.size(); count++) {
         orderSet = orderSet + items.get(count) + ", ";
      }
      addParameter("orderSet", orderSet);
      orderSet = "";
   }

   @Override
   public void setCurrentList(List list) {
      // dateAndTime pairs the company business date with the current clock time. dateRange joins
      // the raw strings, so two empty dates give " - ".
      super.setCurrentList(list);
      addParameter("companyInfo", getCompanyInfo());
      addParameter("dateAndTime", getLocalizationUtils().getDateFormat8Chars().format(
               getCompanyInfo().getBusinessDate())
               + " " + getLocalizationUtils().getTimeFormat().format(new Date()));
      addParameter("dateRange", startDate + " - " + endDate);
      addParameter("reportOption", reportOption);

      // reportFlag is true only when no report option is set (null or empty).
      if (this.reportOption == null || reportOption.length() == 0) {
         addParameter("reportFlag", new Boolean(true));
      } else {
         addParameter("reportFlag", new Boolean(false));
      }
   }
   
   public void setReconciliedCheckList(List reconciliedCheckList) {
      this.reconciliedCheckList = reconciliedCheckList;
   }
   
   public List getReconciliedCheckList() {
      return this.reconciliedCheckList;
   }
}
