/*
 * Turns the day's invoice, cash receipt, stock movement, purchase-receipt and finance-charge
 * records into general-ledger transfer rows. Each posting goes through the postOneRecordToGl
 * service, run through the dispatcher. That service writes one GlTransfer row and returns a report
 * map that splits the signed amount into a debit (positive) or a credit (negative or zero).
 * Callers gather these maps into postReportList or ledgerPostList for the posting reports. A blank
 * or missing GL code usually falls back to the company suspense account, and postOneRecordToGl
 * applies that fallback again on its own. dailyStockTransactionPost calls the detail or group
 * stock posting directly, then stockHistoryTransaction, which moves the posted StockRegister rows
 * into StockHistory, so that step must come after the posting queries.
 */
package com.fenvovex.service.gl;

import com.fenvovex.page.gl.GlPostingPage;
import com.fenvovex.page.ic.DailyStockTransaction;
import com.fenvovex.rules.ArOpenItemValue;
import com.fenvovex.rules.ArTransactionValue;
import com.fenvovex.rules.BaseValue;
import com.fenvovex.rules.CashReceiptValue;
import com.fenvovex.rules.CashReceiptViewValue;
import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.rules.CustomerValue;
import com.fenvovex.rules.DailyInvoiceRegisterValue;
import com.fenvovex.rules.DailyInvoiceRegisterViewValue;
import com.fenvovex.rules.DivisionValue;
import com.fenvovex.rules.GeneralLedgerValue;
import com.fenvovex.rules.GlTransferValue;
import com.fenvovex.rules.InvoiceDetailViewValue;
import com.fenvovex.rules.ItemValue;
import com.fenvovex.rules.MerchandiseClassValue;
import com.fenvovex.rules.MerchandiseClassViewValue;
import com.fenvovex.rules.PurchaseOrderReceiptViewValue;
import com.fenvovex.rules.ServiceRunValue;
import com.fenvovex.rules.StockHistoryValue;
import com.fenvovex.rules.StockRegisterValue;
import com.fenvovex.rules.StockRegisterViewValue;
import com.fenvovex.rules.TaxValue;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.JspFunctions;
import com.fenvovex.util.MapMaker;

import java.io.PrintWriter;
import java.math.BigDecimal;
import java.sql.Date;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.transaction.Status;
import javax.transaction.Transaction;

import org.ofbiz.base.util.Debug;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;
import org.ofbiz.entity.condition.EntityConditionList;
import org.ofbiz.entity.condition.EntityExpr;
import org.ofbiz.entity.condition.EntityJoinOperator;
import org.ofbiz.entity.condition.EntityOperator;
import org.ofbiz.entity.model.DynamicViewEntity;
import org.ofbiz.entity.model.ModelKeyMap;
import org.ofbiz.entity.transaction.TransactionUtil;
import org.ofbiz.service.DispatchContext;
import org.ofbiz.service.GenericServiceException;
import org.ofbiz.service.LocalDispatcher;
import org.ofbiz.service.ServiceUtil;

public class GeneralLedgerServices {

    /**
     * Log category passed to every Debug.logError call in these services.
     */
    public static final String module = GeneralLedgerServices.class.getName();

    /**
     * Entry point for posting the daily stock register. It calls stockTransactionDetailPost or
     * stockTransactionGroupPost as plain Java calls with the same args map, not through the
     * dispatcher. So args must already carry warehouseCode, reportDate, fiscalYear and
     * accountingPeriod for those methods, besides logWriter, dailyStockTransaction and dstGlPage.
     * Any exception on the way is printed to the log writer and turned into a generic error
     * result.
     */
    public static Map dailyStockTransactionPost (DispatchContext dctx, Map args)
    {
      GenericDelegator delegator = dctx.getDelegator ();
      LocalDispatcher dispatcher = dctx.getDispatcher ();
      // Company settings supply the stock register number used in the report reference below.
      CompanyInfo company = CompanyInfo.getCompanyInfo (delegator);
      
      // Log writer shared by the caller. It is used before anything else, so the caller must
      // provide it.
      PrintWriter writer = (PrintWriter)args.get("logWriter");
      DailyStockTransaction dailyStockTransaction = (DailyStockTransaction) args.get ("dailyStockTransaction");
      GlPostingPage dstGlPage = (GlPostingPage)args.get ("dstGlPage");

      Map returnValue = new HashMap();
            
      try
      {
        
        writer.println("Begion");
        
        String serviceName = "stockTransactionGroupPost";

        // postOption "D" selects detail posting, with one debit/credit pair per StockRegister row.
        // Any other value selects group posting, with one pair per summed group.
        if (dailyStockTransaction.getPostOption().equals("D"))
        {
          returnValue = stockTransactionDetailPost(dctx, args);
        }else{
          returnValue = stockTransactionGroupPost(dctx, args);
        }
        // Both sub-services return a ServiceUtil map rather than throwing, so the "error"
        // responseMessage is the only signal that posting failed. When it is set, the page and
        // history steps below are skipped.
        String responseMessage = (String) returnValue.get("responseMessage");
        if (responseMessage.equals("error")) 
        {
          return ServiceUtil.returnError("Daily Stock Transaction post failed.");
        }
        
        // The collected report maps go to both the transaction object and the GL posting page. The
        // page renders them with the stockLedgerPostReport template.
        dailyStockTransaction.setLedgerPostList((List)returnValue.get ("postReportList"));
        dstGlPage.put("fiscalYear", dailyStockTransaction.getFiscalYear ());
        dstGlPage.put("postPeriod", dailyStockTransaction.getAccountingPeriod ());
        dstGlPage.setCurrentList((List)returnValue.get ("postReportList"));
        dstGlPage.setReportFileName("stockLedgerPostReport.jasper");
        dstGlPage.setReportType("stockTransactionGlPosting");
        // Reference one is the company's stock register number, formatted through
        // JspFunctions.fmtDoubleString.
        dstGlPage.setReferenceOne (JspFunctions.fmtDoubleString (company.getStockRegisterNumber ()));
        // Reference two joins fiscal year and accounting period with a slash, for example year
        // "24" and period "03" give "24/03".
        dstGlPage.setReferenceTwo (dailyStockTransaction.getFiscalYear () + "/" + dailyStockTransaction.getAccountingPeriod ());
        // The permanent flag is "P" only for the duration of this getReportPath call on the stock
        // transaction and is set back to "N" after it. The GL page keeps "P".
        dailyStockTransaction.setPermanent("P");
        dailyStockTransaction.getReportPath((short) 2);
        dailyStockTransaction.setPermanent("N");
        dstGlPage.setPermanent("P");
        dstGlPage.getReportPath((short) 2);
        
        // The args map is reused as the input for the history step. transactionList carries the
        // StockRegister rows held by the DailyStockTransaction.
        args.put ("transactionList", dailyStockTransaction.getStockTransactionList ());
        // The history step's success map replaces the posting result, so postReportList reaches
        // the caller only through dailyStockTransaction and dstGlPage.
        returnValue = stockHistoryTransaction (dctx, args);
        
        writer.println("Complete");
        
        return returnValue;
      }
      catch (Exception e)
      {
        
        // The trace goes both to the job log writer and to standard error.
        e.printStackTrace(writer);
        
        e.printStackTrace();
        return ServiceUtil.returnError("Daily Stock Transaction post failed.");
      }
    }


    /**
     * Posts the daily invoice register in three passes over rows with updateCode "P". The first
     * pass works per division and posts A/R, cash deposits and freight. The second works per
     * division and tax jurisdiction and posts sales tax. The third works per merchandise class,
     * warehouse, division and line type of the joined invoice detail, and posts sales, cost and
     * cost change. Only after all three succeed are the records passed in dailyInvoiceList
     * removed. An early error return leaves those records in place, while earlier GlTransfer rows
     * have already been written.
     */
    public static Map dailyInvoiceRegisterPost (DispatchContext dctx, Map args)
    {
      PrintWriter writer = (PrintWriter) args.get("logWriter");
      ServiceRunValue serviceRun = (ServiceRunValue) args.get("serviceRun");
      GenericDelegator delegator = dctx.getDelegator ();
      LocalDispatcher dispatcher = dctx.getDispatcher ();
      DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil (delegator);
      DatabaseUtil databaseUtil = DatabaseUtil.getDatabaseUtil (delegator);
      CompanyInfo company = CompanyInfo.getCompanyInfo (delegator);

      List postReportList = new LinkedList ();
      String divisionCode = (String) args.get ("divisionCode");
      // Every posting from this service is dated with the company business date, not a date from
      // args.
      Date reportDate = (Date) company.getBusinessDate ();
      String fiscalYear = (String) args.get ("fiscalYear");
      String accountingPeriod = (String) args.get ("accountingPeriod");
      // Records to remove at the end. They are not re-read, so the caller must pass the same rows
      // the queries below select.
      List deleteInvoiceList = (List) args.get ("dailyInvoiceList");
      
      // One condition list serves all three passes. The third pass appends a lineType exclusion to
      // it, so it has to stay last.
      List conditions = new LinkedList();
      try
      {
        // A failure building the division condition is only printed, and the query then runs on
        // the update-code condition alone.
        databaseUtil.addToConditionString("DailyInvoiceRegister","divisionCode", divisionCode, conditions, false, false);
        conditions.add(new EntityExpr("updateCode", EntityOperator.EQUALS, "P"));
      }
      catch (GenericEntityException ex) 
      {
        ex.printStackTrace(writer);
        ex.printStackTrace();
      }
      
      // The grouping list also serves as the order-by list, so rows come back sorted by division.
      List groupBy = new LinkedList();
      groupBy.add("divisionCode");
      // Each alias with "sum" becomes an aggregate column, so every result row is the total of one
      // division's register rows.
      DynamicViewEntity dve = databaseUtil.getStarterDve("DailyInvoiceRegisterView","DailyInvoiceRegister","DIR", groupBy);
      dve.addAlias("DIR","merchAmt","merchandiseAmount","merchAmt",Boolean.FALSE, Boolean.FALSE, "sum");
      dve.addAlias("DIR","freightAmt","freightAmount","freightAmt",Boolean.FALSE,Boolean.FALSE, "sum");
      dve.addAlias("DIR","netChanges","otherChanges","netChanges",Boolean.FALSE,Boolean.FALSE, "sum");
      dve.addAlias("DIR","taxAmt", "taxAmount","taxAmt",Boolean.FALSE, Boolean.FALSE, "sum");
      dve.addAlias("DIR","depositAmt","depositAmount","depositAmt",Boolean.FALSE, Boolean.FALSE, "sum");
      dve.addAlias("DIR","costAmt","costAmount","costAmt",Boolean.FALSE,Boolean.FALSE, "sum");

      List fieldsToSelect = new LinkedList();
      fieldsToSelect.add("divisionCode");
      fieldsToSelect.add("merchAmt");
      fieldsToSelect.add("freightAmt");
      fieldsToSelect.add("netChanges");
      fieldsToSelect.add("taxAmt");
      fieldsToSelect.add("depositAmt");
      fieldsToSelect.add("costAmt");

      // DatabaseUtil.getList reads the dynamic view, conditions, order and selected fields from
      // this map.
      Map getListMap = new HashMap();
      getListMap.put("dve", dve);
      getListMap.put("conditions", conditions);
      getListMap.put("orderBy", groupBy);
      getListMap.put("fieldsToSelect",fieldsToSelect);
      List list = new LinkedList();
      try
      {
        // A query failure aborts the service before any posting.
        list = dbUtil.getList(getListMap);
      }
      catch (GenericEntityException ex) 
      {
        writer.println("Error getting the list from daily invoice register");
        ex.printStackTrace(writer);
        
        Debug.logError(ex,"Error getting the list from daily invoice register",module);
        return ServiceUtil.returnError ("Error getting the list from daily invoice register");
      }      
      // Pass one: one A/R, one cash and one freight posting per division total.
      for (int count = 0; count < list.size (); count++)
      {
        DailyInvoiceRegisterViewValue value = (DailyInvoiceRegisterViewValue) list.get (count);

   writer.println("PASS 1 DINREG: "+ value);
        
        DivisionValue division = null;
        try
        {
           // The Division record supplies the A/R, cash and freight GL codes. A missing record
           // aborts the whole service, not just this division.
           division = (DivisionValue) delegator.findByPrimaryKey("Division",MapMaker.get("divisionCode", value.getString("divisionCode")));
        }
        catch (GenericEntityException ex) 
        {
          writer.println("Error getting the division details ");
          ex.printStackTrace(writer);
          Debug.logError(ex,"Error getting the division details", module);
          return ServiceUtil.returnError ("Error getting the division details");
        }
        
        if (division == null)
        {
          writer.println ("division is null");
          return ServiceUtil.returnError ("division value is nuil");
        }
        
        // repDivisionFlag "Y" marks a division whose amounts are netted against cost.
        String divisionFlag = division.getString("repDivisionFlag");
        // The A/R amount is the sum of merchandise, freight, other changes, tax and deposits. For
        // example 100 + 10 + 2.5 + 7.25 + 20 gives 139.75.
        double dailyInvRegTotal = value.getAsDouble("merchAmt") + value.getAsDouble("freightAmt") + value.getAsDouble("netChanges") + value.getAsDouble("taxAmt") + value.getAsDouble("depositAmt");
        // Rounds to two places half-up through BigDecimal before boxing, so binary double noise
        // does not reach the ledger.
        BigDecimal bigDInvRegTotal = new BigDecimal(dailyInvRegTotal).setScale(2,BigDecimal.ROUND_HALF_UP);
        Double dailyInvRegTotalDouble = new Double(bigDInvRegTotal.doubleValue());
        if (divisionFlag != null && divisionFlag.equals("Y")){dailyInvRegTotal = dailyInvRegTotal - value.getAsDouble("costAmt");}
        
        // A. Get the accounts receivable gl code (from division key) and post records to the gl
        String glCode = division.getString("arGlCode");
        // A blank A/R code falls back to the suspense account. If that lookup throws, the code
        // stays blank and postOneRecordToGl tries the suspense account again.
        if (glCode == null || glCode.length () == 0){try {glCode = company.getSuspenseGlCode();}catch (GenericEntityException e) {e.printStackTrace(writer);Debug.logError(e,"Error getting the suspense account", module);}}
        
        // postOneRecordToGl needs these keys. transactionAmount must be a Double, and its sign
        // selects debit (positive) or credit.
        Map passValue = new HashMap();
          passValue.put ("glCode", glCode);
          passValue.put ("divisionCode", value.getString ("divisionCode"));
          passValue.put ("transactionDate", reportDate);
          passValue.put ("transactionAmount", dailyInvRegTotalDouble);
          passValue.put ("sourceCode", "AR");
          passValue.put ("fiscalYear", fiscalYear);
          passValue.put ("accountingPeriod", accountingPeriod);
          passValue.put ("memo", "Daily Invoice Reg. - A/R for Div: " + value.getString ("divisionCode") );
          // The journal code and a reference are the same for every posting of this service. The
          // reference is the integer part of the company's daily invoice register total, for
          // example 1234.0 becomes "1234". A lookup failure is logged and the posting goes ahead
          // without the missing keys.
          try {passValue.put ("journalCode", company.getInvoiceRegisterJournalId());passValue.put ("reference",String.valueOf(new Double(company.getDailyInvoiceRegisterTotal()).intValue()));}catch(GenericEntityException e){writer.println("invoice journalId error");e.printStackTrace(writer);Debug.logError(e,"Error getting company details", module);}
          try
          {
            // The posting runs synchronously. postValue is the debit/credit report map, added to
            // the list only when present.
            Map ReturnValue = dispatcher.runSync ("postOneRecordToGl",passValue);
            if (ReturnValue.get("postValue") != null){postReportList.add(ReturnValue.get("postValue"));}
          }
          catch (GenericServiceException e)
          {
           e.printStackTrace(writer);
           Debug.logError(e, "Error running transaction of AR for Division to General Ledger",module);
           // A failed posting stops the service. Postings already made for earlier divisions are
           // not undone here.
           return ServiceUtil.returnError ("Error running transaction of AR for Division to General Ledger");
          }        
 
     
        // The cash line credits deposits: depositAmt 20 is sent as -20, which postOneRecordToGl
        // reports as a credit of 20.
        glCode = division.getString("cashGlCode");
        if (glCode == null || glCode.length () == 0){try {glCode = company.getSuspenseGlCode();}catch (GenericEntityException e) {e.printStackTrace(writer);Debug.logError(e, "Error getting the suspense account", module);}}
        passValue = new HashMap();
          passValue.put ("glCode", glCode);
          passValue.put ("divisionCode", value.getString ("divisionCode"));
          passValue.put ("transactionDate", reportDate);
          passValue.put ("transactionAmount", new Double(value.getAsDouble("depositAmt") * (double)-1));
          passValue.put ("sourceCode", "AR");
          passValue.put ("fiscalYear", fiscalYear);
          passValue.put ("accountingPeriod", accountingPeriod);
          passValue.put ("memo", "Daily Invoice Reg. - Cash for Div: " + value.getString ("divisionCode") );
          try {passValue.put ("journalCode", company.getInvoiceRegisterJournalId());passValue.put ("reference",String.valueOf(new Double(company.getDailyInvoiceRegisterTotal()).intValue()));}catch(GenericEntityException e){e.printStackTrace(writer);Debug.logError(e, "Error getting company details", module);}
          try
          {
            Map ReturnValue = dispatcher.runSync ("postOneRecordToGl",passValue);
            if (ReturnValue.get("postValue") != null){postReportList.add(ReturnValue.get("postValue"));}
          }
          catch (GenericServiceException e)
          {
           e.printStackTrace(writer);
           Debug.logError(e, "Error running transaction of Cash for Division  to General Ledger",module);
           return ServiceUtil.returnError ("Error running transaction of Cash for Division to General Ledger");
          }        
          
        // Freight is credited the same way, with its sum negated.
        glCode = division.getString("freightGlCode");
        if (glCode == null || glCode.length () == 0){try {glCode = company.getSuspenseGlCode();}catch (GenericEntityException e) {e.printStackTrace(writer);Debug.logError(e, "Error getting the suspense account", module);}}
        passValue = new HashMap();
          passValue.put ("glCode", glCode);
          passValue.put ("divisionCode", value.getString ("divisionCode"));
          passValue.put ("transactionDate", reportDate);
          passValue.put ("transactionAmount", new Double(value.getAsDouble("freightAmt") * (double)-1));
          passValue.put ("sourceCode", "AR");
          passValue.put ("fiscalYear", fiscalYear);
          passValue.put ("accountingPeriod", accountingPeriod);
          passValue.put ("memo", "Daily Invoice Reg. - Freight for Div: " + value.getString ("divisionCode") );
          try {passValue.put ("journalCode", company.getInvoiceRegisterJournalId());passValue.put ("reference",String.valueOf(new Double(company.getDailyInvoiceRegisterTotal()).intValue()));}catch(GenericEntityException e){e.printStackTrace(writer);Debug.logError(e, "Error getting company details", module);}
          try
          {
            Map ReturnValue = dispatcher.runSync ("postOneRecordToGl",passValue);
            if (ReturnValue.get("postValue") != null){postReportList.add(ReturnValue.get("postValue"));}
          }
          catch (GenericServiceException e)
          {
           e.printStackTrace(writer);
           Debug.logError(e, "Error running transaction of Freight for Division to General Ledger",module);
           return ServiceUtil.returnError ("Error running transaction of Freight for Division to General Ledger");
          }      
      }
      
      // Pass two: tax is summed per division and state/county/city tax code combination, with the
      // same conditions as pass one.
      groupBy = new LinkedList();
      groupBy.add("divisionCode");
      groupBy.add("stateTaxCode");
      groupBy.add("countyTaxCode");
      groupBy.add("cityTaxCode");
      // Only the tax amount is aggregated, because pass one already posted the other totals.
      dve = databaseUtil.getStarterDve("DailyInvoiceRegisterView","DailyInvoiceRegister","DIR", groupBy);
      dve.addAlias("DIR","taxAmt", "taxAmount","taxAmt",Boolean.FALSE, Boolean.FALSE, "sum");
      fieldsToSelect = new LinkedList();
      fieldsToSelect.add("divisionCode");
      fieldsToSelect.add("stateTaxCode");
      fieldsToSelect.add("countyTaxCode");
      fieldsToSelect.add("cityTaxCode");
      fieldsToSelect.add("taxAmt");

      getListMap = new HashMap();
      getListMap.put("dve", dve);
      getListMap.put("conditions", conditions);
      getListMap.put("orderBy", groupBy);
      getListMap.put("fieldsToSelect",fieldsToSelect);
      list = new LinkedList();
      try
      {
        list = dbUtil.getList(getListMap);
      }
      catch (GenericEntityException ex) 
      {
        ex.printStackTrace(writer);
        Debug.logError(ex,"Error getting the list from daily invoice register",module);
        return ServiceUtil.returnError ("Error getting the list from daily invoice register");
      } 

      // One tax credit per division and jurisdiction.
      for(int count = 0; count < list.size (); count++)
      {
        DailyInvoiceRegisterViewValue value = (DailyInvoiceRegisterViewValue) list.get (count);
   writer.println("PASS 2 Division Tax: " + value);
        //get GL code from tax records
        Map condition = new HashMap();
        // The three tax codes together form the Tax primary key. A combination with no Tax record
        // aborts the service.
        condition.put("stateTaxCode",value.getString("stateTaxCode"));
        condition.put("cityTaxCode",value.getString("cityTaxCode"));
        condition.put("countyTaxCode",value.getString("countyTaxCode"));
        TaxValue tax= null;
        try
        {
           tax = (TaxValue) delegator.findByPrimaryKey("Tax",condition);
        }
        catch (GenericEntityException ex) 
        {
          ex.printStackTrace(writer);
          Debug.logError(ex,"Error getting the Tax details", module);
          return ServiceUtil.returnError ("Error getting the Tax details");
        }
        
        if (tax == null) 
        {
          writer.println("TAX VALUE IS NULL "+condition);
          return ServiceUtil.returnError ("tax value is null");
        }
        
        // The GL code comes from the Tax record, with the same suspense fallback as the division
        // codes.
        String glCode = tax.getString("glCode");
        if (glCode == null || glCode.length() == 0){try {glCode = company.getSuspenseGlCode();}catch (GenericEntityException e) {e.printStackTrace(writer);Debug.logError(e, "Error getting the suspense account", module);}}
        Map passValue = new HashMap();
          passValue.put ("glCode", glCode);
          passValue.put ("divisionCode", value.getString ("divisionCode"));
          passValue.put ("transactionDate", reportDate);
          // The negated tax sum is autoboxed to a Double and posted as a credit.
          passValue.put ("transactionAmount", value.getAsDouble("taxAmt") * (double)-1);
          passValue.put ("sourceCode", "AR");
          passValue.put ("fiscalYear", fiscalYear);
          passValue.put ("accountingPeriod", accountingPeriod);
          passValue.put ("memo", "Daily Invoice Reg. - Tax for Div: " + value.getString ("divisionCode") );
          try {passValue.put("journalCode",company.getInvoiceRegisterJournalId());passValue.put ("reference",String.valueOf(new Double(company.getDailyInvoiceRegisterTotal()).intValue())); }catch(GenericEntityException e){e.printStackTrace(writer);Debug.logError(e, "Error getting company details", module);}
          try
          {
            Map ReturnValue = dispatcher.runSync ("postOneRecordToGl",passValue);
            if (ReturnValue.get("postValue") != null){postReportList.add(ReturnValue.get("postValue"));}
          }
          catch (GenericServiceException e)
          {
           e.printStackTrace(writer);
           Debug.logError(e, "Error running transaction of Tax for Division to General Ledger",module);
           return ServiceUtil.returnError ("Error running transaction of Tax for Division to General Ledger");
          }      
      }
            
      // Pass three: invoice detail lines summed per merchandise class, warehouse, division and
      // line type.
      groupBy = new LinkedList();
      groupBy.add("merchandiseClassCode");
      groupBy.add("warehouseCode");
      groupBy.add("divisionCode");
      groupBy.add("lineType");
      
      // InvoiceDetail is the main member. DailyInvoiceRegister is joined on division and invoice
      // code so that the shared updateCode condition filters the detail lines through their
      // register header.
      dve = databaseUtil.getStarterDve("InvoiceDetailView","InvoiceDetail","ID",groupBy);
      dve.addMemberEntity("DIR","DailyInvoiceRegister");
      dve.addViewLink("ID","DIR", Boolean.FALSE, UtilMisc.toList(new ModelKeyMap("divisionCode","divisionCode"),new ModelKeyMap("invoiceCode","invoiceCode")));
      // Exposes the register's updateCode under the same name, so the "P" condition built for the
      // register applies to this view.
      dve.addAlias("DIR","updateCode",null,null,Boolean.FALSE, Boolean.FALSE, null);    
      // Extended price and cost, plus misc charge amount and cost, are summed per group. Misc
      // charges replace price and cost for "M" lines further down.
      dve.addAlias("ID","groupExtendedPrice","extendedPrice","grpExtPrice",Boolean.FALSE,Boolean.FALSE,"sum");
      dve.addAlias("ID","groupExtendedCost","extendedCost","grpExtCost",Boolean.FALSE,Boolean.FALSE,"sum");
      dve.addAlias("ID","groupMiscChargeAmount","miscChargeAmount","grpMCAmount",Boolean.FALSE,Boolean.FALSE,"sum");
      dve.addAlias("ID","groupMiscChargeCost","miscChargeCost","gppMCCost",Boolean.FALSE,Boolean.FALSE,"sum");
      // Line types left out of this pass. They are added to the shared condition list, so nothing
      // after this pass may reuse that list.
      List lineType = new LinkedList();
      lineType.add("O");
      lineType.add("I");
      lineType.add("B");
      lineType.add("1");
      lineType.add("2");
      lineType.add("3");
      lineType.add("4");
      lineType.add("5");
      lineType.add("6");
      lineType.add("7");
      conditions.add(new EntityExpr("lineType",EntityOperator.NOT_IN,lineType));
      
      fieldsToSelect = new LinkedList();
      fieldsToSelect.add("merchandiseClassCode");
      fieldsToSelect.add("warehouseCode");
      fieldsToSelect.add("divisionCode");
      fieldsToSelect.add("lineType");
      fieldsToSelect.add("groupExtendedPrice");
      fieldsToSelect.add("groupExtendedCost");
      fieldsToSelect.add("groupMiscChargeAmount");
      fieldsToSelect.add("groupMiscChargeCost");
      
      getListMap = new HashMap();
      getListMap.put("dve", dve);
      getListMap.put("conditions",conditions);
      getListMap.put("orderBy",groupBy);
      getListMap.put("fieldsToSelect",fieldsToSelect);
      list = new LinkedList();
      
      try
      {
        list = dbUtil.getList(getListMap);
      }
      catch (GenericEntityException ex) 
      {
        ex.printStackTrace(writer);
        Debug.logError(ex,"Error getting the list from invoice detail table",module);
        return ServiceUtil.returnError ("Error getting the list from invoice detail table");
      } 

      // Each group posts a sales credit, a cost credit and a cost change debit.
      for (int count = 0; count < list.size (); count++)
      {
        InvoiceDetailViewValue value = (InvoiceDetailViewValue) list.get (count);
     writer.println("PASS 3 MERCHANDISE CLASS: " + value);
      
        String salesGlCode = null;
        String costGlCode = null;
        String costChangeGlCode = null;
        try
        {
          // A. get the merch class rec using the merch class code and warehouse (or division) as a key
          MerchandiseClassValue merchandiseClass = null;
          // The sales GL lookup uses the warehouse as the key, unless the company's sales posting
          // option is "D", which switches the key to the division.
          String searchCode = value.getString("warehouseCode");
          
          String word = company.getArPostSalesWorD();
          if (word != null && word.equals("D")){searchCode = value.getString("divisionCode");}
          
          // MerchandiseClass is keyed by class code plus a warehouseCode column, which holds a
          // warehouse or a division code depending on the lookup.
          merchandiseClass = (MerchandiseClassValue) delegator.findByPrimaryKey("MerchandiseClass",MapMaker.get("merchandiseClassCode",value.getString("merchandiseClassCode"),"warehouseCode",searchCode));
          // Fallback order: exact key, then the class with a blank warehouse code, then the first
          // record found for the class with any warehouse. The same chain is used for all three
          // lookups.
          if (merchandiseClass == null)
          {
            // no matching merch class & warehouse rec in db:
            // try the merch class code with a blank warehouse code, then any warehouse
            merchandiseClass = (MerchandiseClassValue) delegator.findByPrimaryKey("MerchandiseClass",MapMaker.get("merchandiseClassCode",value.getString("merchandiseClassCode"),"warehouseCode",""));
            
            if (merchandiseClass == null)
            {
              List l = delegator.findByAnd("MerchandiseClass",MapMaker.get("merchandiseClassCode",value.getString("merchandiseClassCode")));
              if (l.size() > 0) 
              { 
                merchandiseClass = (MerchandiseClassValue) l.get(0);
              }
                      
            }
          }          
          // A class found by none of the three lookups aborts the service.
          if (merchandiseClass == null) return ServiceUtil.returnError ("MerchandiseClass value is null");
          
          // Sales GL code from lookup A.
          salesGlCode = merchandiseClass.getString("salesGlCode");
          
          // B. get the merch class rec using the merch class code and warehouse as a key
          merchandiseClass = (MerchandiseClassValue) delegator.findByPrimaryKey("MerchandiseClass",MapMaker.get("merchandiseClassCode",value.getString("merchandiseClassCode"),"warehouseCode",value.getString("warehouseCode")));
          
          // Lookup B is always keyed by the line's warehouse and supplies the cost GL code.
          if (merchandiseClass == null) 
          {
            // no matching merch class & warehouse rec in db:
            // try the merch class code with a blank warehouse code, then any warehouse
            merchandiseClass = (MerchandiseClassValue) delegator.findByPrimaryKey("MerchandiseClass",MapMaker.get("merchandiseClassCode",value.getString("merchandiseClassCode"),"warehouseCode",""));
            
            if (merchandiseClass == null)
            {
              List l = delegator.findByAnd("MerchandiseClass",MapMaker.get("merchandiseClassCode",value.getString("merchandiseClassCode")));
              if (l.size() > 0) 
              { 
                merchandiseClass = (MerchandiseClassValue) l.get(0);
              }
              
            }
          }          
          // Lookup C is keyed by division by default. The cost-of-goods-sold option "W" switches
          // it to the warehouse, and it supplies the cost change GL code.
          if (merchandiseClass == null) return ServiceUtil.returnError ("MerchandiseClass value is null");
          costGlCode = merchandiseClass.getString("costGlCode");
          
          // C.get the merch class rec using the merchcode and div or whse as a key
          searchCode = value.getString("divisionCode");
          // This option is checked for "W", while the sales option above is checked for "D".
          word = company.getPostCostOfGoodsSoldWorD();
          
          if (word != null && word.equals("W")) {searchCode = value.getString("warehouseCode");}
          merchandiseClass = (MerchandiseClassValue) delegator.findByPrimaryKey("MerchandiseClass",MapMaker.get("merchandiseClassCode",value.getString("merchandiseClassCode"),"warehouseCode",searchCode));
          
          if (merchandiseClass == null) 
          {
            // no matching merch class & warehouse rec in db:
            // try the merch class code with a blank warehouse code, then any warehouse
            merchandiseClass = (MerchandiseClassValue) delegator.findByPrimaryKey("MerchandiseClass",MapMaker.get("merchandiseClassCode",value.getString("merchandiseClassCode"),"warehouseCode",""));
            
            if (merchandiseClass == null)
            {
              List l = delegator.findByAnd("MerchandiseClass",MapMaker.get("merchandiseClassCode",value.getString("merchandiseClassCode")));
              if (l.size() > 0) 
              { 
                merchandiseClass = (MerchandiseClassValue) l.get(0);
              }
              
            }
          }
          
          // Any lookup failure, whether a missing class or a query exception, ends the service
          // with an error.
          if (merchandiseClass == null) return ServiceUtil.returnError ("MerchandiseClass value is null");
          
          costChangeGlCode = merchandiseClass.getString("costChangeGlCode");
          
        } 
        catch (GenericEntityException ex)
        {
          ex.printStackTrace(writer);
          Debug.logError(ex,"Error getting the MerchandiseClass details",module);
          return ServiceUtil.returnError ("Error getting the MerchandiseClass details");
        }
        
        // get suspense code, if needed.
        if (salesGlCode == null)
        {
          // Only null codes are replaced here. A blank string goes through unchanged, and
          // postOneRecordToGl substitutes the suspense code for it.
          try { salesGlCode = company.getSuspenseGlCode(); }
          catch (GenericEntityException e) { e.printStackTrace(writer); Debug.logError(e,"Error getting the suspense account", module);}
        }
        if (costGlCode == null)
        {
          try { costGlCode = company.getSuspenseGlCode(); }
          catch (GenericEntityException e) { e.printStackTrace(writer); Debug.logError(e,"Error getting the suspense account", module);}
        }
        if (costChangeGlCode == null)
        {
          try { costChangeGlCode = company.getSuspenseGlCode(); }
          catch (GenericEntityException e) { e.printStackTrace(writer); Debug.logError(e,"Error getting the suspense account", module);}
        }
        
        // The cost posting's division is the warehouse code if a Division record with that code
        // exists, otherwise the line's own division. For example, warehouse "W1" with no Division
        // record posts cost under the line's division.
        String warehouseCode = value.getString ("warehouseCode");
        DivisionValue division = null;
        try {division = (DivisionValue) delegator.findByPrimaryKey("Division",MapMaker.get("divisionCode", warehouseCode));}
        catch (GenericEntityException ex) 
        { 
          ex.printStackTrace(writer); 
          Debug.logError(ex,"Error getting the division details",module);
          return ServiceUtil.returnError ("Error getting the division details");
        }
        if (division == null){ warehouseCode = value.getString ("divisionCode");}
        
        // repDivisionFlag stays "" when the line's division has no record, so no netting happens.
        String repDivisionFlag = "";
        try {division = (DivisionValue) delegator.findByPrimaryKey("Division",MapMaker.get("divisionCode", value.getString("divisionCode")));}
        catch (GenericEntityException ex)  
        { 
          ex.printStackTrace(writer);
          Debug.logError(ex,"Error getting the division details", module);
          return ServiceUtil.returnError ("Error getting the division details");
        }
        if (division != null) { repDivisionFlag = division.getString("repDivisionFlag");}
        // getAsDouble results are boxed Doubles. The arithmetic below unboxes them.
        Double amount = value.getAsDouble("groupExtendedPrice");
        Double cost = value.getAsDouble("groupExtendedCost");
        
        // Misc-charge lines ("M") post their misc charge amount and cost instead of extended price
        // and cost.
        if (value.getString("lineType") != null && value.getString("lineType").equals("M")) 
        {
          amount = value.getAsDouble("groupMiscChargeAmount");
          cost = value.getAsDouble("groupMiscChargeCost");
        }
        // Rep divisions post only the margin as sales. For example, price 500 and cost 300 post a
        // sales credit of 200, while cost is still posted in full.
        if (repDivisionFlag != null && repDivisionFlag.equals("Y"))  {amount = amount - cost;}
        
        // D. post to general ledger
        String memo = "Daily Sales Rpt. for Div: " + value.getString ("divisionCode") + " - " + value.getString ("merchandiseClassCode");

        // Sales posting: the amount is negated, so a positive sale is credited to the sales GL
        // code under the line's division.
        Map passValue = new HashMap();
    
        passValue.put ("glCode", salesGlCode);
        passValue.put ("divisionCode", value.getString ("divisionCode"));
        passValue.put ("transactionDate", reportDate);
        passValue.put ("transactionAmount", amount * (double)-1);
        passValue.put ("sourceCode", "AR");
        passValue.put ("fiscalYear", fiscalYear);
        passValue.put ("accountingPeriod", accountingPeriod);
        passValue.put ("memo", memo);              
        try {passValue.put("journalCode", company.getInvoiceRegisterJournalId());passValue.put("reference",String.valueOf(new Double(company.getDailyInvoiceRegisterTotal()).intValue()));}catch(GenericEntityException e){e.printStackTrace(writer);Debug.logError(e,"Error getting company details", module);}
        try
        {
          Map ReturnValue = dispatcher.runSync ("postOneRecordToGl",passValue);
          if (ReturnValue.get ("postValue") != null){postReportList.add(ReturnValue.get("postValue"));}
        }
        catch (GenericServiceException e)
        {
          e.printStackTrace(writer);
          Debug.logError(e,"Error running transaction using salesGlCode to General Ledger", module);
          return ServiceUtil.returnError ("Error running transaction using salesGlCode to General Ledger");
        }
        
        // Cost posting: the cost is credited to the cost GL code under the warehouse-or-division
        // code chosen above.
        passValue = new HashMap ();
        passValue.put("glCode", costGlCode);
        passValue.put("divisionCode", warehouseCode);
        passValue.put("transactionDate", reportDate);
        passValue.put("transactionAmount", cost * (double)-1);
        passValue.put("sourceCode", "AR");
        passValue.put("fiscalYear", fiscalYear);
        passValue.put("accountingPeriod", accountingPeriod);
        passValue.put("memo", memo);
        try{passValue.put("journalCode", company.getInvoiceRegisterJournalId()); passValue.put ("reference",String.valueOf(new Double(company.getDailyInvoiceRegisterTotal()).intValue())); }catch(GenericEntityException e){e.printStackTrace(writer);Debug.logError(e, "Error getting company details", module);}
        try
        {
          Map ReturnValue = dispatcher.runSync ("postOneRecordToGl",passValue);
          if (ReturnValue.get("postValue") != null){postReportList.add(ReturnValue.get("postValue"));}
        }
        catch (GenericServiceException e)
        {
          e.printStackTrace(writer);
          Debug.logError(e, "Error running transaction using costGlCode to General Ledger",module);
          return ServiceUtil.returnError (
            "Error running transaction using costGlCode to General Ledger"
            );
        }
        
        // Cost change posting: the cost is debited un-negated, balancing the cost credit. For
        // example, cost 300 gives a 300 credit to cost and a 300 debit to cost change.
        passValue = new HashMap ();
        passValue.put ("glCode", costChangeGlCode);
        passValue.put ("divisionCode", value.getString ("divisionCode"));
        passValue.put ("transactionDate", reportDate);
        passValue.put ("transactionAmount", cost);
        passValue.put ("sourceCode", "AR");
        passValue.put ("fiscalYear", fiscalYear);
        passValue.put ("accountingPeriod", accountingPeriod);
        passValue.put ("memo", memo);
        try {passValue.put ("journalCode", company.getInvoiceRegisterJournalId()); passValue.put ("reference", String.valueOf(new Double(company.getDailyInvoiceRegisterTotal()).intValue())); }catch(GenericEntityException e){e.printStackTrace(writer);Debug.logError(e, "Error getting company details", module);}
        try
        {
          Map ReturnValue = dispatcher.runSync ("postOneRecordToGl",passValue);
          if (ReturnValue.get("postValue") != null){postReportList.add(ReturnValue.get("postValue"));}
        }
        catch (GenericServiceException e)
        {
          e.printStackTrace(writer);
          Debug.logError (e, "Error running transaction using costChangeGlCode to General Ledger", module);
          return ServiceUtil.returnError ("Error running transaction using costGlCode to General Ledger");
        }                       
      }//end MerchandiseClass
 
      
      // Runs only after all three passes succeed. The rows are removed one by one, so a failure
      // partway leaves the earlier ones already removed.
      try {for (int count = 0; count < deleteInvoiceList.size (); count++){DailyInvoiceRegisterValue value = (DailyInvoiceRegisterValue)deleteInvoiceList.get (count);value.remove ();}}
      catch (GenericEntityException e){e.printStackTrace (writer);Debug.logError(e,"Error deleting the Daily Invoice sales records ", module);return ServiceUtil.returnError ("Error deleting the Daily Invoice sales records");}    

      writer.println("ALL DONE:");
      // The success map carries postReportList for the daily invoice posting report.
      Map Response = ServiceUtil.returnSuccess ("Done transfer of records from daily invoice register to general ledger");
      Response.put("postReportList", postReportList);
      return Response;
    }

 
    
    /**
     * Posts the day's cash receipts. When the company A/R-GL interface flag is "D", it posts four
     * groups: receipts by division, by bank and division, A/R adjustments, and miscellaneous cash.
     * In every case it then back-fills bank code and register number on the related A/R
     * transactions and removes the receipt records passed in cashReceiptsList. Any running
     * transaction is suspended first and a new one begun with a 300-second timeout. Any exception
     * thrown in that block, including the data checks below, becomes an error result carrying its
     * message.
     */
    public static Map dailyCashReceiptsPost (DispatchContext dctx, Map args)
    {
      PrintWriter writer = (PrintWriter) args.get("logWriter");
      ServiceRunValue serviceRun = (ServiceRunValue) args.get ("serviceRun");
      GenericDelegator delegator = dctx.getDelegator ();
      LocalDispatcher dispatcher = dctx.getDispatcher ();        
      DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil (delegator);      
      DatabaseUtil databaseUtil = DatabaseUtil.getDatabaseUtil (delegator);
      CompanyInfo company = CompanyInfo.getCompanyInfo (delegator);

      List postReportList = new LinkedList ();
      String bankCode = (String)args.get ("bankCode");
      // Unlike the invoice posting, the posting date here comes from args.
      Date reportDate = (Date)args.get ("reportDate");
      String fiscalYear = (String)args.get ("fiscalYear");
      // The period is passed through JspFunctions.zeroFill with width 2 here, and
      // postOneRecordToGl applies the same call again.
      String accountingPeriod = JspFunctions.zeroFill(args.get ("accountingPeriod"), 2);
      // Receipt records to be back-filled and removed at the end, whatever the interface flag.
      List deleteList = (List)args.get ("cashReceiptsList");
      // Read once. It decides both whether anything is posted and the shape of the response.
      String arGLInterfaceFlag = company.getArGlInterface ();
      
      
      writer.println("Starting DailyCashReceiptsPost Service ");
      
      // parent holds the caller's suspended transaction, if any.
      Transaction parent = null;
      
      boolean beganTx1 = false;
      try
      {        
        // suspend any running transaction before starting our own
        if (TransactionUtil.getStatus() != Status.STATUS_NO_TRANSACTION) {
          // Suspending makes the work below run in its own transaction, apart from the caller's.
          parent = TransactionUtil.suspend();
        }
      
        // The timeout is set before begin so that it applies to the new transaction.
        TransactionUtil.setTransactionTimeout(300);
        // START THE TRANSACTION
        beganTx1 = TransactionUtil.begin();        
      
      writer.println("Starting DailyCashReceiptsPost Service ");        
        
      // Only the "D" setting (any case) posts to the ledger. Otherwise the method goes straight to
      // the back-fill and removal step.
      if (arGLInterfaceFlag.equalsIgnoreCase("D"))
      {
        // A. daily cash receipts by division (transactionType P or null)
        List orderBy = new LinkedList();
        // Section A sums A/R and discount amounts per division.
        orderBy.add( "divisionCode");
        List groupBy = new LinkedList();
        groupBy.add ("divisionCode");
        List fieldsToSelect = new LinkedList();
        fieldsToSelect.add ("divisionCode");
        fieldsToSelect.add ("totalArAmt");
        fieldsToSelect.add ("totalDiscAmt");
        // Each row of this view is one division's totals of arAmount and discountAmount.
        DynamicViewEntity dve = databaseUtil.getStarterDve ("CashReceiptView","CashReceipt","CR", groupBy);
        dve.addAlias( "CR", "totalArAmt","arAmount", "totalArAmt", Boolean.FALSE, Boolean.FALSE, "sum");
        dve.addAlias("CR","totalDiscAmt", "discountAmount", "totalDiscAmt", Boolean.FALSE, Boolean.FALSE, "sum");
        List conditions = new LinkedList ();
        // The bank filter comes from DatabaseUtil. If building it fails, the error is printed and
        // the query runs without it.
        try { databaseUtil.addToConditionString("CashReceipt", "bankCode",bankCode,conditions,false,false); }
        catch (GenericEntityException ex){ex.printStackTrace(writer);ex.printStackTrace();}
        // receiptType "1" selects A/R receipts. Misc cash uses "2" in section D.
        conditions.add (new EntityExpr ("receiptType", EntityOperator.EQUALS,"1")); 
              
        // Payment receipts are those with transactionType "P" or none. Both are matched through
        // one OR expression.
        EntityExpr join1 = new EntityExpr( "transactionType", EntityOperator.EQUALS, "P");
        EntityExpr join2 = new EntityExpr( "transactionType", EntityOperator.EQUALS, null);
        conditions.add (new EntityExpr (join1,EntityJoinOperator.OR,join2));
        // updcode "P" marks receipts pending posting. Sections A and B share this whole list.
        conditions.add (new EntityExpr ("updcode", EntityOperator.EQUALS, "P"));

        Map getListMap = new HashMap ();
        getListMap.put ("dve", dve);
        getListMap.put ("conditions", conditions);
        getListMap.put ("orderBy", orderBy);
        getListMap.put ("fieldsToSelect", fieldsToSelect);
        List cashReceiptsList = new LinkedList ();
        // A failed query is only printed and leaves the list empty, which the next check can
        // catch.
        try{cashReceiptsList = databaseUtil.getList (getListMap);}catch (GenericEntityException ex){ex.printStackTrace(writer); ex.printStackTrace();}        
        
   writer.println ("Number Of Divisions: " + cashReceiptsList.size ());
        // error condition, cashReceipts must contain records at this stage!
        if (cashReceiptsList.size() == 0)
        {
          // An empty summary is an error only if the removal list holds a payment-type ("P")
          // receipt. Throwing here reaches the outer catch before anything is posted or removed.
          for(int i=0; i < deleteList.size();i++)
          {
            CashReceiptValue rec = (CashReceiptValue)deleteList.get(i);
            String transactionType = rec.getString("transactionType");
            if ( transactionType != null &&  transactionType.equals("P")) 
            {
              writer.println ("conditions: " + conditions);
              writer.println ("rec"+i+": "+rec);            
              
              throw new IllegalStateException("Error: no bank summarized cshreg records found.");
            }                        
          }
        }
        
        // Per division: credit A/R for the gross received, and debit discounts given when there
        // are any.
        for (int count = 0; count < cashReceiptsList.size(); count++) 
        {
          CashReceiptViewValue value = (CashReceiptViewValue)cashReceiptsList.get (count);
          
          DivisionValue division = null;
          // Division lookup failures and missing divisions abort the service.
          try { division = (DivisionValue) delegator.findByPrimaryKey ("Division",MapMaker.get ("divisionCode", value.getString ("divisionCode")));}
          catch (GenericEntityException e){e.printStackTrace(writer);Debug.logError(e,"Error getting the division details", module);return ServiceUtil.returnError ("Error getting the division details");}
          if(division == null)
          { 
            writer.println("ERROR: division value is null ");
            return ServiceUtil.returnError ("division value is nuil");
          }
          
 writer.println("POSTING DIVISION: "+ division.get("divisionCode"));         
          
          // The division A/R code falls back to suspense when blank.
          String arGlCode = division.getString ("arGlCode");
          if(arGlCode == null || arGlCode.length () == 0)
          {
            try {arGlCode = company.getSuspenseGlCode();}catch(GenericEntityException e){writer.println("ERROR GETTING Suspense account");Debug.logError (e,"Error getting the suspense account", module);}
          }
          
          // The discount code is resolved up front even when there is no discount to post.
          String discountsGivenGlCode = division.getString("discountsGivenGlCode");
          if (discountsGivenGlCode == null || discountsGivenGlCode.length () == 0)
          {
            try {discountsGivenGlCode = company.getSuspenseGlCode();}catch(GenericEntityException e){writer.println("ERROR GETTING Suspense account 2");Debug.logError (e,"Error getting the suspense account", module);}
          }          
          
          String memo = "Daily Cash Receipts for Div " + (String)value.getString ("divisionCode");
          Map passValue = new HashMap ();
          passValue.put ("glCode", arGlCode);
          passValue.put ("divisionCode", value.getString ("divisionCode"));
          passValue.put ("fiscalYear", fiscalYear);
          passValue.put ("accountingPeriod", accountingPeriod);
          passValue.put ("transactionDate", reportDate);
          // Credits A/R for the gross receipts, for example totalArAmt 1000 is posted as -1000.
          passValue.put ("transactionAmount",new Double (value.getAsDouble("totalArAmt") * (double)-1));
          passValue.put ("sourceCode", "CR");
          passValue.put ("memo", memo);
          // The cash receipt journal and the integer part of the company daily cash journal number
          // act as journal code and reference for all cash postings.
          try { passValue.put ("journalCode", company.getCashReceiptJournalId());passValue.put ("reference", String.valueOf(new Double (company.getDailyCashJournal()).intValue()));}catch(GenericEntityException e){e.printStackTrace(writer);Debug.logError (e,"Error getting company details", module);}
          writer.println ("POSTING AR GL RECORD ["+arGlCode+"]");
          try
          {
            Map ReturnValue = dispatcher.runSync ("postOneRecordToGl", passValue);
            if (ReturnValue.get ("postValue") != null){postReportList.add (ReturnValue.get ("postValue"));}
          }
          catch(GenericServiceException e)
          {
            e.printStackTrace(writer);
            Debug.logError (e,"Error running transaction using arGlCodeo General Ledger", module);
            return ServiceUtil.returnError ("Error running transaction using arGlCode to General Ledger");            
          }    

          // getAsDouble returns a Double, and the discount is posted only when its sum is
          // non-zero.
          Double discountAmount = (Double)value.getAsDouble("totalDiscAmt");
          if(discountAmount.doubleValue() != 0.00)
          {
        
            passValue = new HashMap ();
            passValue.put ("glCode", discountsGivenGlCode);                  
            passValue.put ("divisionCode", value.getString ("divisionCode"));
            passValue.put ("fiscalYear", fiscalYear);
            passValue.put ("accountingPeriod", accountingPeriod);
            passValue.put ("transactionDate", reportDate);
            // A positive discount sum is a debit, so together with the bank debit in section B it
            // balances the A/R credit.
            passValue.put ("transactionAmount", value.getDouble("totalDiscAmt"));
            passValue.put ("sourceCode", "CR");
            passValue.put ("memo", memo);
            try{passValue.put ("journalCode", company.getCashReceiptJournalId());passValue.put ("reference", String.valueOf(new Double (company.getDailyCashJournal()).intValue()));}catch(GenericEntityException e){e.printStackTrace(writer);Debug.logError (e,"Error getting company details", module);}
            writer.println("Posting discount record ["+discountsGivenGlCode+"]");
            try
            {
              Map ReturnValue = dispatcher.runSync ("postOneRecordToGl", passValue);
              if(ReturnValue.get ("postValue") != null){postReportList.add (ReturnValue.get ("postValue"));}
            }
            catch (GenericServiceException e)
            {
              Debug.logError (e,"Error running transaction using discountsGivenGlCode to General Ledger",module);
              e.printStackTrace(writer);
              return ServiceUtil.returnError ("Error running transaction discountsGivenGlCode to General Ledger");
            }            
          }
        }    
        
        // B. the same receipts summarized by bank account and division
        orderBy = new LinkedList();
        // Section B re-sums the same receipts per bank and division to post cash to each bank's GL
        // account.
        orderBy.add("bankCode");
        orderBy.add("divisionCode");
        groupBy = new LinkedList();
        groupBy.add ("bankCode");
        groupBy.add ("divisionCode");
        fieldsToSelect = new LinkedList();
        fieldsToSelect.add("bankCode");
        fieldsToSelect.add("divisionCode");
        fieldsToSelect.add("totalArAmt");
        fieldsToSelect.add("totalDiscAmt");
        // Grouping by bank as well gives one row per bank/division pair. It reuses section A's
        // conditions.
        dve = databaseUtil.getStarterDve("CashReceiptView","CashReceipt","CR",groupBy);
        dve.addAlias("CR","totalArAmt","arAmount","totalArAmt",Boolean.FALSE,Boolean.FALSE,"sum");
        dve.addAlias("CR","totalDiscAmt","discountAmount","totalDiscAmt",Boolean.FALSE,Boolean.FALSE,"sum");
        getListMap = new HashMap ();
        getListMap.put ("dve", dve);
        getListMap.put ("conditions", conditions);
        getListMap.put ("orderBy", orderBy);
        getListMap.put ("fieldsToSelect", fieldsToSelect);
        cashReceiptsList = new LinkedList();
        try{cashReceiptsList = databaseUtil.getList(getListMap);}catch(GenericEntityException ex){ex.printStackTrace();} 

        // One bank debit per bank and division.
        for(int count=0; count<cashReceiptsList.size (); count++)
        {
          CashReceiptViewValue value = (CashReceiptViewValue)cashReceiptsList.get(count);

          GenericValue checkValue = null;
          // The Bank record supplies the cash GL code. A missing bank aborts the service.
          try {checkValue = delegator.findByPrimaryKey ("Bank",MapMaker.get("bankCode",value.getString ("bankCode")));}catch(GenericEntityException e){Debug.logError(e,"Error getting the bank account details", module);e.printStackTrace(writer);return ServiceUtil.returnError ("Error getting the bank account details");}          
          if (checkValue == null)
          {
            writer.println("ERROR: bank value is null");
            return ServiceUtil.returnError ("Bank value is nuil");
          }
          
          String glCode = checkValue.getString ("glCode");
          if (glCode == null || glCode.length() == 0)
          {
            try{glCode = company.getSuspenseGlCode();}catch(GenericEntityException e){Debug.logError(e,"Error getting the suspense account",module);}
          }
          
          
          // Net cash is gross minus discount. With 1000 received and 20 discount, the bank is
          // debited 980, which together with discount 20 balances the 1000 A/R credit from section
          // A.
          double amount = value.getAsDouble ("totalArAmt") - value.getAsDouble ("totalDiscAmt");
          String memo = "Daily Cash Receipts for Bank Account " + (String)value.getString ("bankCode");
          Map passValue = new HashMap ();
          passValue.put ("glCode",glCode);
          passValue.put ("divisionCode",value.getString ("divisionCode"));
          passValue.put ("fiscalYear",fiscalYear);
          passValue.put ("accountingPeriod",accountingPeriod);
          passValue.put ("transactionDate", reportDate);
          passValue.put ("transactionAmount",new Double (amount));
          passValue.put ("sourceCode", "CR");
          passValue.put ("memo", memo);
          try{passValue.put("journalCode", company.getCashReceiptJournalId());passValue.put("reference", String.valueOf(new Double (company.getDailyCashJournal()).intValue()));}catch(GenericEntityException e){e.printStackTrace(writer);Debug.logError(e,"Error getting company details", module);}
          if (value != null)
          {
            writer.println ("Posting Receipts for bank account -> " + value.getString ("bankCode") + " glCode: [" + glCode + "]");
          }
          else
          {
            writer.println ("Posting Receipts for bank account -> value is null  glCode: [" + glCode + "]");
          }          
          try
          {
            Map ReturnValue = dispatcher.runSync ("postOneRecordToGl", passValue);
            if (ReturnValue.get("postValue") != null){postReportList.add (ReturnValue.get ("postValue"));}
          }
          catch (GenericServiceException e)
          {
            e.printStackTrace(writer);
            Debug.logError(e,"Error running transaction using bank glCode to General Ledger",module);
            return ServiceUtil.returnError ("Error running transaction bank glCode to General Ledger");
          }
        }//end cash balance

        // C. daily A/R adjustments (transactionType A) by division
        orderBy = new LinkedList();
        // Section C posts A/R adjustments (transactionType "A") per division.
        orderBy.add ("divisionCode");
        groupBy = new LinkedList ();
        groupBy.add ("divisionCode");
        fieldsToSelect = new LinkedList();
        fieldsToSelect.add("divisionCode");
        fieldsToSelect.add("totalArAmt");
        dve = databaseUtil.getStarterDve ("CashReceiptView", "CashReceipt", "CR", groupBy);
        dve.addAlias ("CR", "totalArAmt","arAmount","totalArAmt",Boolean.FALSE,Boolean.FALSE,"sum");                
        // A new condition list: A/R receipts with type "A" pending posting, within the bank
        // filter.
        conditions = new LinkedList();
        try
        {
          databaseUtil.addToConditionString("CashReceipt","bankCode",bankCode,conditions,false,false);
        } 
        catch(GenericEntityException ex)
        {
          ex.printStackTrace(writer);
          ex.printStackTrace();
        }
        conditions.add (new EntityExpr ("receiptType",EntityOperator.EQUALS,"1"));

        conditions.add (new EntityExpr("transactionType",EntityOperator.EQUALS,"A"));
        conditions.add (new EntityExpr("updcode",EntityOperator.EQUALS,"P"));
        getListMap = new HashMap ();
        getListMap.put ("dve",dve);
        getListMap.put ("conditions",conditions);
        getListMap.put ("orderBy",orderBy);
        getListMap.put ("fieldsToSelect",fieldsToSelect);
        cashReceiptsList = new LinkedList();
        try{cashReceiptsList = databaseUtil.getList(getListMap);}catch(GenericEntityException e){e.printStackTrace(writer);e.printStackTrace();}        

        // Credits each division's A/R account with the adjustment total.
        for(int count = 0; count < cashReceiptsList.size (); count++)
        {
          CashReceiptViewValue value = (CashReceiptViewValue)cashReceiptsList.get (count);
          DivisionValue division = null;
          try 
          {
            division = (DivisionValue)delegator.findByPrimaryKey("Division",MapMaker.get("divisionCode",value.getString("divisionCode")));
          }
          catch(GenericEntityException e) 
          {
            Debug.logError(e,"Error getting the division details",module); 
            e.printStackTrace(writer);
            return ServiceUtil.returnError ("Error getting the division details");
          }
          if (division == null)
          {
            return ServiceUtil.returnError ("division value is nuil");
          }
          
          // Same A/R code and suspense fallback as section A.
          String arGlCode = division.getString ("arGlCode");
          if (arGlCode == null || arGlCode.length () == 0)
          {
            try {arGlCode = company.getSuspenseGlCode();}catch(GenericEntityException e){e.printStackTrace(writer);Debug.logError(e,"Error getting the suspense account",module);}
          }
          
          String memo = "Daily A/R Adjustments for Div " + value.getString ("divisionCode");
          Map passValue = new HashMap ();
          passValue.put ("glCode", arGlCode);
          passValue.put ("divisionCode", value.getString ("divisionCode"));
          passValue.put ("fiscalYear", fiscalYear);
          passValue.put ("accountingPeriod", accountingPeriod);
          passValue.put ("transactionDate", reportDate);
          // The adjustment total is negated, so a positive total credits A/R.
          passValue.put ("transactionAmount",new Double (value.getAsDouble("totalArAmt") * (double)-1));
          passValue.put ("sourceCode", "CR");
          passValue.put ("memo", memo);
          if (value != null)
          {
            writer.println ("(1) Daily A/R Adjustmenst for Div  -> " + value.getString ("divisionCode") + " glCode: [" + arGlCode + "]");
          }
          else
          {
            writer.println ("(1) Daily A/R Adjustmenst for Div - value is null glCode: [" + arGlCode + "]");
          }
          try {passValue.put("journalCode", company.getCashReceiptJournalId()); passValue.put("reference", String.valueOf(new Double(company.getDailyCashJournal()).intValue()));}catch(GenericEntityException e){e.printStackTrace(writer); Debug.logError(e,"Error getting company details", module);}
                  
          try
          {
            Map ReturnValue = dispatcher.runSync ("postOneRecordToGl",passValue);
            if (ReturnValue.get("postValue") != null){postReportList.add (ReturnValue.get("postValue"));}
          }
          catch (GenericServiceException e)
          {
            Debug.logError(e,"Error running transaction using arGlCode to General Ledger",module);
            e.printStackTrace(writer);
            return ServiceUtil.returnError ("Error running transaction using arGlCode to General Ledger");
          }               
        }

        // the same adjustments by division and gl code
        orderBy = new LinkedList();
        // The adjustments are then re-summed per division and the receipt's own glCode to post the
        // offsetting side.
        orderBy.add ("divisionCode");
        orderBy.add ("glCode");
        groupBy = new LinkedList ();
        groupBy.add ("divisionCode");
        groupBy.add ("glCode");
        fieldsToSelect = new LinkedList();
        fieldsToSelect.add("glCode");
        fieldsToSelect.add("divisionCode");
        fieldsToSelect.add("totalArAmt");
        // This view reuses section C's conditions, so it totals exactly the adjustments just
        // credited.
        dve = databaseUtil.getStarterDve ("CashReceiptView", "CashReceipt", "CR", groupBy);
        dve.addAlias ("CR", "totalArAmt","arAmount","totalArAmt",Boolean.FALSE,Boolean.FALSE,"sum");                
        getListMap = new HashMap ();
        getListMap.put ("dve",dve);
        getListMap.put ("conditions",conditions);
        getListMap.put ("orderBy",orderBy);
        getListMap.put ("fieldsToSelect",fieldsToSelect);
        cashReceiptsList = new LinkedList();
        try{cashReceiptsList = databaseUtil.getList(getListMap);}catch(GenericEntityException e){e.printStackTrace();e.printStackTrace(writer);}        

        for(int count = 0; count < cashReceiptsList.size (); count++)
        {
          CashReceiptViewValue value = (CashReceiptViewValue)cashReceiptsList.get (count);
          // The offsetting account is the GL code stored on the receipt rows, not a division or
          // bank code.
          String glCode = value.getString ("glCode");
          if (glCode == null || glCode.length () == 0)
          {
            try {glCode = company.getSuspenseGlCode();}catch(GenericEntityException e){e.printStackTrace(writer);Debug.logError(e,"Error getting the suspense account",module);}
          }
          
          String memo = "Daily A/R Adjustments for Div " + value.getString ("divisionCode");
          Map passValue = new HashMap ();
          passValue.put ("glCode", glCode);
          passValue.put ("divisionCode", value.getString ("divisionCode"));
          passValue.put ("fiscalYear", fiscalYear);
          passValue.put ("accountingPeriod", accountingPeriod);
          passValue.put ("transactionDate", reportDate);
          // Posted un-negated with source "AR". For example, an adjustment of 50 credits A/R by 50
          // and debits the receipt's GL code by 50.
          passValue.put ("transactionAmount",value.getDouble ("totalArAmt"));
          passValue.put ("sourceCode", "AR");
          passValue.put ("memo", memo);
          try {passValue.put("journalCode", company.getCashReceiptJournalId()); passValue.put("reference", String.valueOf(new Double(company.getDailyCashJournal()).intValue()));}catch(GenericEntityException e){e.printStackTrace(writer); Debug.logError(e,"Error getting company details", module);}
          if (value != null)
          {
            writer.println ("(2) Daily A/R Adjustmenst for Div -> " + value.getString ("divisionCode") + " glCode: [" + glCode + "]");
          }
          else
          {
            writer.println ("(2) Daily A/R Adjustmenst for Div - value is null glCode: [" + glCode + "]");
          }
                  
          try
          {
            Map ReturnValue = dispatcher.runSync ("postOneRecordToGl",passValue);
            if (ReturnValue.get("postValue") != null){postReportList.add (ReturnValue.get("postValue"));}
          }
          catch (GenericServiceException e)
          {
            Debug.logError(e,"Error running transaction using cash receipt glCode to General Ledger",module);
            e.printStackTrace(writer);
            return ServiceUtil.returnError ("Error running transaction using cash receipt glCode to General Ledger");
          }               
        }
        
        // D. Misc Cash Receipts (receiptType 2) by bank account and division
        orderBy = new LinkedList();
        // Section D posts misc cash receipts (receiptType "2") per bank and division.
        orderBy.add("bankCode");
        orderBy.add("divisionCode");
        groupBy = new LinkedList();
        groupBy.add ("bankCode");
        groupBy.add ("divisionCode");
        fieldsToSelect = new LinkedList();
        fieldsToSelect.add("bankCode");
        fieldsToSelect.add("divisionCode");
        fieldsToSelect.add("totalGlAmount");
        dve = databaseUtil.getStarterDve("CashReceiptView","CashReceipt","CR",groupBy);
        // The misc total is the sum of distributionGlAmount.
        dve.addAlias("CR","totalGlAmount","distributionGlAmount","totalGlAmount",Boolean.FALSE,Boolean.FALSE,"sum");
        // A new condition list for type "2" receipts pending posting, within the bank filter.
        conditions = new LinkedList();
        try { databaseUtil.addToConditionString("CashReceipt","bankCode",bankCode,conditions,false,false); }
        catch (GenericEntityException ex){ex.printStackTrace(writer);ex.printStackTrace();}
        conditions.add (new EntityExpr ("receiptType", EntityOperator.EQUALS, "2"));
        conditions.add (new EntityExpr ("updcode", EntityOperator.EQUALS, "P"));
        getListMap = new HashMap ();
        getListMap.put ("dve", dve);
        getListMap.put ("conditions", conditions);
        getListMap.put ("orderBy", orderBy);
        getListMap.put ("fieldsToSelect", fieldsToSelect);
        cashReceiptsList = new LinkedList();
        try{cashReceiptsList = databaseUtil.getList(getListMap);}catch(GenericEntityException ex){ex.printStackTrace(writer);ex.printStackTrace();} 
        // Debits each bank's GL account with its misc cash total.
        for (int count = 0; count < cashReceiptsList.size (); count++)
        {
          CashReceiptViewValue value = (CashReceiptViewValue)cashReceiptsList.get(count);   

          GenericValue bank = null;
          try{bank = delegator.findByPrimaryKey("Bank",MapMaker.get("bankCode",value.getString("bankCode")));}
          catch (GenericEntityException e) {e.printStackTrace(writer);Debug.logError(e,"Error getting the bank account details",module);return ServiceUtil.returnError ("Error getting the bank account details");}          
          if (bank == null)
          {
            writer.println ("BANK VALUE IS NULL");
            return ServiceUtil.returnError ("Bank value is nuil");
          }
          
          // Bank GL code, falling back to suspense when blank.
          String glCode = bank.getString("glCode");
          if(glCode == null || glCode.length() == 0)
          {
            try {glCode = company.getSuspenseGlCode();} 
            catch(GenericEntityException e) 
            {e.printStackTrace(writer); Debug.logError(e,"Error getting the suspense account", module);}
          }          

          String memo = "Daily Misc Cash Receipts  Bank Account " + value.getString("bankCode");
            
          Map passValue = new HashMap();      
          passValue.put("glCode", glCode);
          passValue.put("divisionCode", value.getString("divisionCode"));
          passValue.put("fiscalYear", fiscalYear);
          passValue.put("accountingPeriod", accountingPeriod);
          passValue.put("transactionDate", reportDate);
          // Posted as a positive amount, that is a debit to the bank.
          passValue.put("transactionAmount", value.getDouble("totalGlAmount"));

          passValue.put("sourceCode", "CR");
          passValue.put("memo", memo);
          try{passValue.put ("journalCode", company.getCashReceiptJournalId());passValue.put("reference", String.valueOf(new Double (company.getDailyCashJournal()).intValue()));}catch(GenericEntityException e){e.printStackTrace(writer);Debug.logError(e,"Error getting company details",module);}
          if (value != null)
          {
            writer.println ("(1) Daily Misc Cash for bank account -> " + value.getString ("bankCode") + " glCode: [" + glCode + "]");
          }
          else
          {
            writer.println ("(1) Daily Misc Cash for bank account -> value is null  glCode: [" + glCode + "]");
          }          
          try
          {
            Map ReturnValue = dispatcher.runSync ("postOneRecordToGl", passValue);
            if (ReturnValue.get ("postValue") != null){postReportList.add (ReturnValue.get ("postValue"));}
          }
          catch (GenericServiceException e)
          {
            e.printStackTrace(writer);
            Debug.logError(e,"Error running transaction using bank glcode to General Ledger",module);
            return ServiceUtil.returnError ("Error running transaction using  bank glcode to General Ledger");
          }              
        }
        
        // Misc Cash Receipts by division and distribution gl code
        orderBy = new LinkedList(); orderBy.add("divisionCode"); orderBy.add ("distributionGlCode");
        // The misc receipts are then re-summed per division and distribution GL code for the
        // credit side.
        groupBy = new LinkedList(); groupBy.add("divisionCode"); groupBy.add("distributionGlCode");
        fieldsToSelect = new LinkedList();
        fieldsToSelect.add ("distributionGlCode");
        fieldsToSelect.add ("divisionCode");
        fieldsToSelect.add ("totalGlAmount");

        // check that no selected record has a null or blank bankCode
        System.out.println("ORIGINAL CONDITIONS: " + conditions);
        
        // Matches a bankCode that is a single space, empty or null, combined by OR.
        List orList = new LinkedList();
        orList.add(new EntityExpr("bankCode",EntityOperator.EQUALS," "));
        orList.add(new EntityExpr("bankCode",EntityOperator.EQUALS,""));
        orList.add(new EntityExpr("bankCode",EntityOperator.EQUALS,null));
        EntityConditionList nullOrBlank = new EntityConditionList(orList,EntityJoinOperator.OR);           
        //add back in original conditions
        EntityConditionList originalConditions = new EntityConditionList(conditions,EntityJoinOperator.AND);
        // The blank-bank test is ANDed with the section D conditions, so only pending type "2"
        // receipts are checked.
        List tmpList = new LinkedList ();
        tmpList.add (nullOrBlank);
        tmpList.add (originalConditions);
        EntityConditionList finalConditions = new EntityConditionList(tmpList,EntityJoinOperator.AND);
        // Reads whole CashReceipt rows matching the combined condition, sorted like the summary.
        List badBankCode = delegator.findByCondition("CashReceipt",finalConditions,null,orderBy);
        System.out.println("FINAL CONDITIONS: " + finalConditions);
        // Any such row is logged and the service aborts through the outer catch before the
        // distribution credits are posted.
        if (badBankCode.size() > 0)
        {
          for(int i = 0; i < badBankCode.size (); i++)
          {
            writer.println("NULL bankCode for Cash Receipt (cshreg) record: " + badBankCode.get (i));
          }
          throw new IllegalStateException("Error: NULL bankCode for Cash Receipt (cshreg) record. ");
        }

        // This view reuses section D's conditions and groups by division and distribution code.
        dve = databaseUtil.getStarterDve("CashReceiptView","CashReceipt","CR",groupBy);
        dve.addAlias("CR","totalGlAmount","distributionGlAmount","totalGlAmount",Boolean.FALSE,Boolean.FALSE,"sum");
        getListMap = new HashMap ();
        getListMap.put ("dve", dve);
        getListMap.put ("conditions", conditions);
        getListMap.put ("orderBy", orderBy);
        getListMap.put ("fieldsToSelect", fieldsToSelect);
        cashReceiptsList = new LinkedList ();
        try
        {
          cashReceiptsList = databaseUtil.getList (getListMap);
        }
        catch (GenericEntityException ex)
        {
          ex.printStackTrace(writer);
          ex.printStackTrace ();
        }           
        
        // Credits each distribution GL code with the negated misc total, balancing the bank
        // debits.
        for(int count = 0; count < cashReceiptsList.size (); count++)
        {
          CashReceiptViewValue value = (CashReceiptViewValue)cashReceiptsList.get (count);
          
          // The distribution GL code comes from the receipt rows, with the suspense fallback.
          String glCode = value.getString ("distributionGlCode");
          if (glCode == null || glCode.length () == 0)
          {
            try {glCode = company.getSuspenseGlCode();}catch(GenericEntityException e){e.printStackTrace(writer);Debug.logError(e,"Error getting the suspense account",module);}
          }
          
          String memo = "Daily Misc Cash Receipts";
          Map passValue = new HashMap ();
          passValue.put ("glCode", glCode);
          passValue.put ("divisionCode", value.getString ("divisionCode"));
          passValue.put ("fiscalYear", fiscalYear);
          passValue.put ("accountingPeriod", accountingPeriod);
          passValue.put ("transactionDate", reportDate);
          passValue.put ("transactionAmount",new Double (value.getAsDouble ("totalGlAmount") * (double)-1));
          // Source "AR" here, against "CR" for the bank side of the same receipts.
          passValue.put ("sourceCode", "AR");
          passValue.put ("memo", memo);
          try {passValue.put("journalCode", company.getCashReceiptJournalId()); passValue.put("reference", String.valueOf(new Double(company.getDailyCashJournal()).intValue()));}catch(GenericEntityException e){e.printStackTrace(writer); Debug.logError(e,"Error getting company details", module);}
          if (value != null)
          {
            writer.println ("(2) Daily Misc Cash for bank account -> " + value.getString ("bankCode") + " glCode: [" + glCode + "]");
          }
          else
          {
            writer.println ("(2) Daily Misc Cash for bank account -> value is null  glCode: [" + glCode + "]");
          }
                  
          try
          {
            Map ReturnValue = dispatcher.runSync ("postOneRecordToGl",passValue);
            if (ReturnValue.get("postValue") != null){postReportList.add (ReturnValue.get("postValue"));}
          }
          catch (GenericServiceException e)
          {
            e.printStackTrace(writer);
            Debug.logError(e,"Error running transaction using cash receipt glcode to General Ledger",module);
            return ServiceUtil.returnError ("Error running transaction using cash receipt glcode to General Ledger");
          }               
        }
      } // end PostOption   

      // Runs for every interface setting. Each receipt's related A/R records are completed before
      // the receipt itself is removed.
      try {
writer.println("DELETING RECORDS: " + deleteList.size());            
      // The receipts come from the caller's list, not from the queries above.
      for(int count = 0; count < deleteList.size (); count++){
        CashReceiptValue value = (CashReceiptValue)deleteList.get (count);
        
          // fill in missing bank code / register number on the related transactions before deleting
          String tranType = dbUtil.getString(value.getString("receiptType"));
          // Misc receipts ("2") find their history rows by reference, transaction date and
          // division, because they are matched by those fields rather than through a relation.
          if (tranType.equals("2")) {
            Map m = new HashMap();
            m.put("reference",value.getString("reference"));
            m.put("transactionDate",value.getDate("transactionDate"));
            m.put("divisionCode",value.getString("divisionCode"));
            List<BaseValue> tranHistoryList = delegator.findByAnd("ArTransactionHistory",m);
  writer.println ("Removing misc cash " + value.getString("reference") + " " + tranHistoryList.size());            
            // A history row is stored only if a field was actually filled, so rows that are
            // already complete are left untouched.
            if (tranHistoryList.size() > 0) {
              for(BaseValue tranValue : tranHistoryList) {
                if (tranValue != null) {
                  boolean doStore = false;
                  String tmpBankCode = tranValue.getString("bankCode");                  
                  String tmpRegisterNumber = tranValue.getString("registerNumber");                                    
                  // A blank or whitespace-only bank code takes the receipt's bank code.
                  if (tmpBankCode == null || tmpBankCode.trim().length() == 0) {
                    tranValue.set("bankCode",value.getString("bankCode"));
                    doStore =  true;   
                  } 
                  if (tmpRegisterNumber == null || tmpRegisterNumber.trim().length() == 0) {
                    // A blank register number takes the integer part of the company daily cash
                    // journal number.
                    tranValue.set("registerNumber",new Integer(new Double (company.getDailyCashJournal()).intValue()));
                    doStore =  true;             
                  }
                  if (doStore) {
                    tranValue.store();  
                  }
                  
                }
              }
            }          
          } else if (tranType.equals("1")) {
            
            // A/R receipts ("1") reach their ArTransaction rows through the entity relation and
            // get the same back-fill.
            List<ArTransactionValue> tranList = value.getRelated("ArTransaction");
            if (tranList.size() > 0) {
  writer.println ("Removing AR cash " + value.getString("reference") + " " + tranList.size());
              for(ArTransactionValue tranValue : tranList) {
                if (tranValue != null) {
                  boolean doStore = false;
                  String tmpBankCode = tranValue.getString("bankCode");                  
                  String tmpRegisterNumber = tranValue.getString("registerNumber");                                    
                  if (tmpBankCode == null || tmpBankCode.trim().length() == 0) {
                    tranValue.set("bankCode",value.getString("bankCode"));
                    doStore =  true;   
                  } 
                  if (tmpRegisterNumber == null || tmpRegisterNumber.trim().length() == 0) {
                    tranValue.set("registerNumber",new Integer(new Double (company.getDailyCashJournal()).intValue()));
                    doStore =  true;             
                  }
                  if (doStore) {
                    tranValue.store();  
                  }
                }
              }
            }          
          }         
        // The receipt record is removed after its related rows are updated.
        value.remove ();
      }
      writer.println("FINISHED DELETING");
      } catch (GenericEntityException e) {
       e.printStackTrace(writer);
       Debug.logError (e, "Error deleting the cash receipts records ", module);
       return ServiceUtil.returnError ("Error deleting the cash receipts records");
      }     
      } catch (Exception e) {
        // Reached by any exception in the block, including the IllegalStateException data checks
        // above. The exception's message becomes the error text.
        Debug.logError (e, "Unable to suspend transaction; cannot complete daily cash reciepts !", module);
        return ServiceUtil.returnError(e.getMessage());
      }

      Map Response = null;
      // Only the "D" setting returns postReportList. Other settings return a plain success map.
      if (arGLInterfaceFlag.equalsIgnoreCase("D"))
      {
        Response = ServiceUtil.returnSuccess ("Done transfer of records from cash receipts to general ledger");
        Response.put ("postReportList", postReportList);     
      } 
      else
      {
        Response = ServiceUtil.returnSuccess();
      }
      
      writer.println("FINISHED");
      
      return Response;
    }

    /**
     * Writes one GlTransfer row and reports it. Input keys: glCode, divisionCode, transactionDate,
     * transactionAmount (a Double whose sign gives debit or credit), sourceCode, memo, fiscalYear,
     * accountingPeriod, journalCode and reference. The result's postValue map holds the code,
     * division, GL description and the amount split into debit and credit columns, which the
     * posting reports list.
     */
    public static Map postOneRecordToGl (DispatchContext dctx, Map args)
    {
      GenericDelegator delegator = dctx.getDelegator ();
      CompanyInfo company = CompanyInfo.getCompanyInfo (delegator);
      // The cast requires a Double. A primitive double put into the map by a caller is autoboxed
      // to Double.
      Double amount = (Double)args.get ("transactionAmount");
      Map ledgerValue = new HashMap ();
      String glCode = (String)args.get ("glCode");      
      // A blank or missing GL code is replaced by the suspense account. If that lookup fails, the
      // row is written with whatever code came in.
      if(glCode == null || glCode.length() == 0)
      {
        try {glCode = company.getSuspenseGlCode();} 
        catch(GenericEntityException e) {Debug.logError (e,"Error getting the suspense account", module);}
      }      
      ledgerValue.put ("glCode", glCode);
      ledgerValue.put ("divisionCode", args.get ("divisionCode"));
      // Every GlTransfer row gets transactionType "D" and line number 0.
      ledgerValue.put ("transactionType", "D");
      ledgerValue.put ("transactionDate", args.get ("transactionDate"));
      // The signed amount is stored as given. The debit/credit split exists only in the report
      // map.
      ledgerValue.put ("amount", args.get ("transactionAmount"));
      ledgerValue.put ("source", args.get ("sourceCode"));
      ledgerValue.put ("memo", args.get ("memo"));
      ledgerValue.put ("lineNumber",new Long (0));
      ledgerValue.put ("fiscalYear",args.get ("fiscalYear"));
      // The period is zero-filled to width 2 here, even if the caller already did it.
      ledgerValue.put ("accountingPeriod",JspFunctions.zeroFill(args.get ("accountingPeriod"), 2));
      ledgerValue.put ("journalCode",args.get ("journalCode"));
      ledgerValue.put ("reference",args.get ("reference"));
      
      Map Response = ServiceUtil.returnSuccess ("Done processing of one record to general ledger transfer");
      GlTransferValue value = null;
      try
      {
        // The insert comes before the description lookup, so the row exists even when the lookup
        // below fails.
        value = (GlTransferValue)delegator.create ("GlTransfer", ledgerValue);
      } 
      catch (GenericEntityException e)
      {
        Debug.logError (e,"Error inserting into GlTransfer",module);
        // An insert failure throws rather than returning an error map.
        throw new IllegalStateException ("ROLLBACK");
      }
      
      // A positive amount is a debit. Zero or negative is a credit of its absolute value, for
      // example -250 gives credit 250 and debit 0, and 0 gives both 0.
      double debitAmount = 0, creditAmount = 0;
      
      if (amount.doubleValue() > 0){debitAmount = amount.doubleValue();}
      else{creditAmount = (amount.doubleValue()) * (double)-1;}
      String glDescription = "";      
      GeneralLedgerValue ledger;
      try
      {
        // The description is only for the report. An unknown code reads "G/L Account Not In
        // Master" and is still posted.
        ledger = (GeneralLedgerValue) delegator.findByPrimaryKey ("GeneralLedger",MapMaker.get ("glCode",glCode));
        if(ledger == null)
        {
          glDescription = "G/L Account Not In Master"; 
        }
        else
        {
          glDescription = ledger.getString ("description");
        }
      } 
      catch(GenericEntityException e)
      {
        Debug.logError (e,"Error getting the ledger details",module);
        return ServiceUtil.returnError ("Error getting the ledger details");
      }
      
      Map postValue = new HashMap ();
      // The key is lower-case "glcode", and report templates reading postValue depend on that
      // spelling.
      postValue.put ("glcode", glCode);
      postValue.put ("divisionCode", args.get ("divisionCode"));
      postValue.put ("glDescription", glDescription);
      postValue.put ("debitAmount", new Double (debitAmount));
      postValue.put ("creditAmount", new Double (creditAmount));
      
      Response.put("postValue",postValue);
      
      return Response;
    }    
    
    /**
     * Posts each pending StockRegister row in the warehouse filter as a debit to the merchandise
     * class cost account and an equal credit to its cost change account. Both postings are dated
     * with the row's transaction date and tagged with the row's warehouse in the report. Some
     * transaction types go to the PO liability account or to the row's own GL code instead of cost
     * change, and some are not posted at all. A missing merchandise class or a failed posting ends
     * the service with an error.
     */
    public static Map stockTransactionDetailPost (DispatchContext dctx, Map args)
    {
      GenericDelegator delegator = dctx.getDelegator ();
      LocalDispatcher dispatcher = dctx.getDispatcher ();      
      DatabaseUtil databaseUtil = DatabaseUtil.getDatabaseUtil (delegator);
      CompanyInfo company = CompanyInfo.getCompanyInfo(delegator);

      // Report maps from every posting, in row order.
      List postReportList = new LinkedList ();
      String warehouseCode = (String)args.get ("warehouseCode");
      Date reportDate = (Date)args.get ("reportDate");
      String fiscalYear = (String)args.get ("fiscalYear");
      String accountingPeriod = (String)args.get ("accountingPeriod");
      DivisionValue division = null;

      try
      {
        // The company default division supplies the PO liability code used for receipt-type rows.
        // A lookup failure is only logged.
        division = (DivisionValue) delegator.findByPrimaryKey("Division",MapMaker.get("divisionCode", company.getDefaultDivision()));
      } 
      catch(GenericEntityException e)
      {
        Debug.logError (e,"Error getting the dafult division details", module);
      }      
      
      String poLiabilityDivisionGlCode = null;
      boolean liabiliyFlag = true;
      // A liability code is used only when it is non-blank. Otherwise liabiliyFlag stays false and
      // receipts use the class's cost change code.
      if (division != null && division.getString("poLiabilityDivisionGlCode") != null && division.getString("poLiabilityDivisionGlCode").length() != 0)
      {
        poLiabilityDivisionGlCode = division.getString("poLiabilityDivisionGlCode");
      } 
      else
      {
        liabiliyFlag = false;
      }
      
      List conditions = new LinkedList ();
      try
      {
        // Pending rows for the requested warehouse. The condition is built by DatabaseUtil with
        // its final flag set true, unlike the division filters elsewhere.
        databaseUtil.addToConditionString("StockRegister","warehouseCode",warehouseCode,conditions,false,true);
        conditions.add (new EntityExpr ("updateFlag", EntityOperator.EQUALS, "P"));
      }
      catch(GenericEntityException ex){ex.printStackTrace();}
      Map getListMap = new HashMap();
      getListMap.put ("entityName","StockRegister");
      getListMap.put ("conditions",conditions);
      List list = new LinkedList();
      
      try{list = databaseUtil.getList (getListMap);}
      catch (GenericEntityException e)
      {
        Debug.logError (e,"Error getting the list from stock register",module);
        return ServiceUtil.returnError ("Error getting the list from stock register");
      } 
      
      // Each register row is posted on its own, so one item can produce several pairs.
      for (int count = 0; count < list.size (); count++)
      {
        StockRegisterValue value = (StockRegisterValue)list.get (count);
        ItemValue item = null;
        // The item's own merchandise class code is kept for the fallback lookup used when sales
        // posting is by division.
        try {item = (ItemValue) delegator.findByPrimaryKey ("Item",MapMaker.get("itemCode",value.getString("itemCode")));}
        catch (GenericEntityException e)
        {
          Debug.logError (e, "Error getting the item details", module);
          return ServiceUtil.returnError ("Error getting the item details");
        }        
        
        String tempMerchClassCode = null;
        if (item != null)
        {
          tempMerchClassCode = item.getString("merchandiseClassCode");
        }
        
        String merchandiseClassCode = null;
        String costGlCode = null;
        String costChangeGlCode = null;

        // MerchandiseClass joined to Item on class code, so the class can be found from an item
        // code.
        DynamicViewEntity dve = databaseUtil.getStarterDve ("MerchandiseClassView","MerchandiseClass","M");
        dve.addMemberEntity ("I", "Item");
        dve.addViewLink ("M", "I", Boolean.FALSE, UtilMisc.toList (new ModelKeyMap ("merchandiseClassCode", "merchandiseClassCode")));
        // itemCode comes from the Item side, so the conditions below can filter by it.
        dve.addAlias ("I", "itemCode", null, null, Boolean.FALSE, Boolean.FALSE, null);
        List tempList = new LinkedList();    
        
        try
        {
          // Fallback order: the row's warehouse, then a blank warehouse, then any warehouse, for
          // the item's class.
          conditions = new LinkedList ();
          conditions.add (new EntityExpr("itemCode", EntityOperator.EQUALS, value.getString("itemCode")));
          conditions.add (new EntityExpr("warehouseCode", EntityOperator.EQUALS, value.getString("warehouseCode")));
          getListMap = new HashMap ();
          getListMap.put ("dve", dve);
          getListMap.put ("conditions", conditions);
          tempList = databaseUtil.getList(getListMap);
          
          if (tempList.size () == 0)
          {
            conditions = new LinkedList ();
            conditions.add (new EntityExpr("itemCode", EntityOperator.EQUALS, value.getString ("itemCode")));
            conditions.add (new EntityExpr("warehouseCode", EntityOperator.EQUALS, ""));
            getListMap = new HashMap();
            getListMap.put ("dve", dve);
            getListMap.put ("conditions", conditions);
            tempList = databaseUtil.getList(getListMap);
            
            if (tempList.size()==0)
            {
              conditions = new LinkedList ();
              conditions.add(new EntityExpr ("itemCode", EntityOperator.EQUALS, value.getString ("itemCode")));
              getListMap = new HashMap();
              getListMap.put ("dve", dve);
              getListMap.put ("conditions", conditions);
              tempList = databaseUtil.getList(getListMap);
            }
          }
        } 
        catch(GenericEntityException e)
        {
          // A query failure is only logged. An empty result then ends the service below.
          Debug.logError (e, "Error getting value from merchandise class", module);  
          e.printStackTrace();
        }
        
        MerchandiseClassViewValue merchandiseClass = null;
        // The first matching class supplies the codes.
        if (tempList.size () > 0)
        {
          merchandiseClass = (MerchandiseClassViewValue)tempList.get (0); 
          merchandiseClassCode = merchandiseClass.getString ("merchandiseClassCode");
        }
        else
        {
          return ServiceUtil.returnError ("Error getting value from merchandise class");
        }
        
        //get the class code values
        costGlCode = merchandiseClass.getString("costGlCode");
        // Cost change code from the same class, possibly replaced below.
        costChangeGlCode = merchandiseClass.getString("costChangeGlCode");

        String word = company.getArPostSalesWorD();
        // With sales posting by division, the cost change code is read again using the default
        // division as the warehouse key.
        if (word != null && word.equals("D"))
        {    
          try
          {
            conditions = new LinkedList();
            conditions.add (new EntityExpr("itemCode", EntityOperator.EQUALS, value.getString("itemCode")));
            conditions.add (new EntityExpr("warehouseCode", EntityOperator.EQUALS, company.getDefaultDivision()));
            getListMap = new HashMap();
            getListMap.put ("dve", dve);
            getListMap.put ("conditions", conditions);
            tempList = databaseUtil.getList(getListMap);
            
            if (tempList.size () > 0)
            {
              merchandiseClass = (MerchandiseClassViewValue)tempList.get(0);
              costChangeGlCode = merchandiseClass.getString("costChangeGlCode");
            }
            else
            {
              MerchandiseClassValue merchClass = null;
              // The fallback uses the item's class code: blank warehouse first, then the first
              // record for any warehouse.
              merchClass = (MerchandiseClassValue) delegator.findByPrimaryKey ("MerchandiseClass", MapMaker.get ("merchandiseClassCode",tempMerchClassCode,"warehouseCode",""));
              if(merchClass == null)
              {
                List l = delegator.findByAnd("MerchandiseClass",MapMaker.get("merchandiseClassCode",tempMerchClassCode));
                if (l.size() > 0) 
                { 
                  merchClass = (MerchandiseClassValue) l.get(0);
                }
              }
              
              // If no class is found here, the code from the first lookup stays.
              if (merchClass != null)
              {
                costChangeGlCode = merchClass.getString("costChangeGlCode");
              }
            }
          }
          catch (GenericEntityException e)
          {
            Debug.logError(e, "Error getting value from merchandise class", module);
          }
        } 

        // transactionFlag false means the row is skipped. Types not matched below keep it true
        // with both amounts zero, and then two zero-amount lines are posted.
        boolean transactionFlag = true;
        String type = value.getString("transactionType");
        // A missing type becomes "" so the regex checks below do not fail on null.
        if (type == null){type = "";}
        double debitAmount = 0, creditAmount = 0;
        // R, C, D and T debit cost and credit the other side. When the default division has a PO
        // liability code, that code replaces cost change.
        if (type.matches ("[RCDT]"))
        {
          debitAmount = value.getAsDouble("changeInInventoryValue");
          creditAmount = value.getAsDouble("changeInInventoryValue") * (double)-1;
          // For example, a change of +40 debits cost 40 and credits the liability account 40.
          if (liabiliyFlag)
          {
            costChangeGlCode = poLiabilityDivisionGlCode;
          }
        }
        else if(type.matches("[IS]"))
        {
          debitAmount = value.getAsDouble("changeInInventoryValue");
          creditAmount = value.getAsDouble("changeInInventoryValue") * (double)-1;
        }
        else if (type.matches("[H]"))
        {
          // H rows are skipped when the on-hand adjustment setting is present and not "Y". When it
          // is absent, they are posted.
          String onhandAdj = company.getOnHandAdjAffectGL();
          if(onhandAdj != null && !onhandAdj.equals("Y"))
          {
            transactionFlag = false;
          }
          else
          {
            debitAmount = value.getAsDouble("changeInInventoryValue");
            creditAmount = value.getAsDouble("changeInInventoryValue") * (double)-1;
            // A GL code stored on the register row overrides the cost change code for this row.
            if(value.getString("glCode") != null){costChangeGlCode = value.getString("glCode");}
          }
        }
        else if(type.matches("[VABON]"))
        {
          // V, A, B, O and N are never posted.
          transactionFlag = false;
        }
        if (transactionFlag)
        {
          // The memo identifies item, warehouse and reference.
          String memo = value.getString("itemCode") + " W/H: " + value.getString("warehouseCode") + " " + value.getString("reference");
          
          // post debit and credit to general ledger
          
          String warehouseOrDivisionCode = value.getString ("warehouseCode");
          
          try
          {
            // The posting division is the warehouse code when a Division record with that code
            // exists, otherwise the default division. This reuses the variable that held the
            // default division.
            division = (DivisionValue) delegator.findByPrimaryKey("Division",MapMaker.get ("divisionCode",value.getString ("warehouseCode")));
          }
          catch(GenericEntityException e)
          {
            Debug.logError (e,"Error getting the division details for warehouse code", module);
          }          
          
          if (division == null)
          {
            warehouseOrDivisionCode = company.getDefaultDivision();
          }
          
          // The suspense fallback is applied only to rows that are actually posted.
          if (costGlCode == null || costGlCode.length () == 0)
          {
            try {costGlCode = company.getSuspenseGlCode();}catch(GenericEntityException e){Debug.logError (e, "Error getting the suspense account", module);}
          }
          
          Map passValue = new HashMap ();
          passValue.put ("glCode", costGlCode);
          passValue.put ("divisionCode", warehouseOrDivisionCode);
          passValue.put ("transactionDate", (Date)value.getDate("transactionDate"));
          // debitAmount carries the signed change, so a negative change turns this cost line into
          // a credit.
          passValue.put ("transactionAmount", debitAmount);
          // Stock postings use source "15".
          passValue.put ("sourceCode", "15");
          passValue.put ("fiscalYear", fiscalYear);
          passValue.put ("accountingPeriod", accountingPeriod);
          passValue.put ("memo", memo);              
          // The journal is the stock transactions journal, and the reference is the company stock
          // register number. Any exception here is logged and the posting continues without them.
          try{passValue.put("journalCode", company.getStockTransactionsJournalId());passValue.put("reference", new Long(company.getStockRegisterNumber()).toString());}
          catch(Exception e){Debug.logError (e, "Error getting company details", module);}
          
          try
          {
            Map ReturnValue = dispatcher.runSync ("postOneRecordToGl", passValue);
            if (ReturnValue.get("postValue") != null)
            {
              // The report map is cast to HashMap and gets the warehouse added for the stock
              // report.
              Map postValue = (HashMap)ReturnValue.get("postValue");
              postValue.put("warehouseCode", value.getString("warehouseCode"));
              postReportList.add(postValue);
            }

          }
          catch (GenericServiceException e)
          {
            Debug.logError (e,"Error running stock transaction of debit amount for itemcode to General Ledger",module);
            return ServiceUtil.returnError ("Error running stock transaction of debit amount for itemcode to General Ledger");
          }

          if(costChangeGlCode == null || costChangeGlCode.length () == 0)
          {
            try {costChangeGlCode = company.getSuspenseGlCode();}catch(GenericEntityException e){Debug.logError (e, "Error getting the suspense account", module);}
          }
          
          passValue = new HashMap ();
          passValue.put ("glCode", costChangeGlCode);
          passValue.put ("divisionCode", warehouseOrDivisionCode);
          passValue.put ("transactionDate", value.getDate("transactionDate"));
          // creditAmount is the negated change, so the two lines of each pair always sum to zero.
          passValue.put ("transactionAmount", creditAmount);
          passValue.put ("sourceCode", "15");
          passValue.put ("fiscalYear", fiscalYear);
          passValue.put ("accountingPeriod", accountingPeriod);
          passValue.put ("memo", memo);              
          try{passValue.put("journalCode", company.getStockTransactionsJournalId());passValue.put("reference", new Long(company.getStockRegisterNumber()).toString());}
          catch(Exception e){Debug.logError (e, "Error getting company details", module);}
          
          try 
          {
            Map ReturnValue = dispatcher.runSync ("postOneRecordToGl", passValue);
            if (ReturnValue.get("postValue") != null)
            {
              Map postValue = (HashMap)ReturnValue.get("postValue");
              postValue.put("warehouseCode", value.getString("warehouseCode"));
              postReportList.add (postValue);
            }
          } 
          catch (GenericServiceException e)
          {
            Debug.logError (e, "Error running stock transaction of credit amount for warehouse to General Ledger", module);
            return ServiceUtil.returnError ("Error running stock transaction of credit amount for warehouse to General Ledger");
          }                
        }
        
      }//end StockRegister 

      // Returns every pair's report maps, which dailyStockTransactionPost hands to the report
      // page.
      Map Response = ServiceUtil.returnSuccess ("Done transfer from stock transaction in detail to general ledger");
      Response.put("postReportList",postReportList);
      return Response;
    }    
    
    /**
     * Same posting as the detail version, but on StockRegister rows summed per warehouse,
     * transaction type, GL code, item, date and merchandise class. One debit/credit pair is posted
     * per group, with the class codes looked up by class code instead of item. The type rules
     * differ from the detail posting: only R and T use the PO liability code, while C and D are
     * treated like H as on-hand adjustments.
     */
    public static Map stockTransactionGroupPost (DispatchContext dctx, Map args)
    {
      GenericDelegator delegator = dctx.getDelegator ();
      LocalDispatcher dispatcher = dctx.getDispatcher ();      
      DatabaseUtil databaseUtil = DatabaseUtil.getDatabaseUtil (delegator);
      CompanyInfo company = CompanyInfo.getCompanyInfo(delegator);

      List postReportList = new LinkedList ();
      String warehouseCode = (String)args.get ("warehouseCode");
      Date reportDate = (Date)args.get ("reportDate");
      String fiscalYear = (String)args.get ("fiscalYear");
      String accountingPeriod = (String)args.get ("accountingPeriod");
      DivisionValue division = null;

      
      // The default division supplies the PO liability code, as in the detail posting.
      try
      {
        division = (DivisionValue) delegator.findByPrimaryKey ("Division",MapMaker.get ("divisionCode",company.getDefaultDivision()));
      }
      catch(GenericEntityException e)
      {
        Debug.logError (e, "Error getting the dafult division details", module);
      } 
      
      String poLiabilityDivisionGlCode = null;
      boolean liabiliyFlag = true;
      if (division != null && division.getString("poLiabilityDivisionGlCode") != null && division.getString("poLiabilityDivisionGlCode").length() != 0)
      {
        poLiabilityDivisionGlCode = division.getString("poLiabilityDivisionGlCode");
      } 
      else
      {
        liabiliyFlag = false;
      }

      List conditions = new LinkedList ();
      try
      {
        // Pending rows for the requested warehouse, with the same condition as the detail posting.
        databaseUtil.addToConditionString ("StockRegister","warehouseCode",warehouseCode,conditions,false,true);
        conditions.add(new EntityExpr ("updateFlag", EntityOperator.EQUALS, "P"));
      } 
      catch (GenericEntityException ex){ex.printStackTrace();}
      
      List groupBy = new LinkedList();

      // Grouping by date as well keeps each day's movements in a separate pair.
      groupBy.add ("warehouseCode");
      groupBy.add ("transactionType");
      groupBy.add ("glCode");
      groupBy.add ("itemCode");
      groupBy.add ("transactionDate");
      DynamicViewEntity dve = databaseUtil.getStarterDve ("StockRegisterView","StockRegister","SR",groupBy);
      // inventoryValue is the summed changeInInventoryValue of the group.
      dve.addAlias ("SR", "inventoryValue", "changeInInventoryValue", "inventoryVal", Boolean.FALSE, Boolean.FALSE, "sum");
      dve.addMemberEntity ("I","Item");

      // Joins Item on itemCode to bring in the merchandise class.
      dve.addViewLink ("SR","I", Boolean.FALSE, UtilMisc.toList (new ModelKeyMap ("itemCode", "itemCode")));
      // The sixth argument marks this alias as a group-by column, so the class code is part of
      // each group.
      dve.addAlias ("I","merchandiseClassCode", "merchandiseClassCode", "merchCode", Boolean.FALSE, Boolean.TRUE, null);
      List fieldsToSelect = new LinkedList();
      fieldsToSelect.add ("warehouseCode");
      fieldsToSelect.add ("merchandiseClassCode");
      fieldsToSelect.add ("transactionType");
      fieldsToSelect.add ("inventoryValue");
      fieldsToSelect.add ("glCode");
      fieldsToSelect.add ("itemCode");
      fieldsToSelect.add ("transactionDate");      
      // Ordered by warehouse, class, type and GL code for the report.
      List orderBy = new LinkedList ();
      orderBy.add ("warehouseCode");
      orderBy.add ("merchandiseClassCode");
      orderBy.add ("transactionType");
      orderBy.add ("glCode");
      Map getListMap = new HashMap();
      getListMap.put ("dve", dve);
      getListMap.put ("conditions", conditions);
      getListMap.put ("orderBy", orderBy);
      getListMap.put ("fieldsToSelect", fieldsToSelect);
      List list = new LinkedList();
      
      try{list = databaseUtil.getList (getListMap);} 
      catch(GenericEntityException e)
      {
        Debug.logError (e, "Error getting the list from stock register", module);
        return ServiceUtil.returnError ("Error getting the list from stock register");
      }
      
      // One debit/credit pair per group.
      for (int count = 0; count < list.size (); count++)
      {
        StockRegisterViewValue value = (StockRegisterViewValue)list.get(count);
        
        String costGlCode = null;
        String costChangeGlCode = null; 
        // get merchclass code and values
        String searchCode = value.getString("warehouseCode");
        
        // With sales posting by division, the class is looked up under the default division
        // instead of the warehouse.
        String word = company.getArPostSalesWorD();
        if (word != null && word.equals("D")){searchCode = company.getDefaultDivision();}        
        try
        {
           MerchandiseClassValue merchandiseClass = null;          
          // value.merchandiseClassCode comes from the join with Item
           merchandiseClass = (MerchandiseClassValue) delegator.findByPrimaryKey("MerchandiseClass",MapMaker.get("merchandiseClassCode",value.getString("merchandiseClassCode"),"warehouseCode",searchCode));
           // Fallback order: blank warehouse code, then the first record for the class under any
           // warehouse.
           if (merchandiseClass == null)
           {
             // no matching merch class & warehouse rec in db:
             // try the merch class code with a blank warehouse code, then any warehouse
             merchandiseClass = (MerchandiseClassValue) delegator.findByPrimaryKey("MerchandiseClass",MapMaker.get("merchandiseClassCode",value.getString("merchandiseClassCode"),"warehouseCode",""));
            
             if (merchandiseClass == null)
             {
               List l = delegator.findByAnd("MerchandiseClass",MapMaker.get("merchandiseClassCode",value.getString("merchandiseClassCode")));
               if (l.size() > 0) 
               { 
                 merchandiseClass = (MerchandiseClassValue) l.get(0);
               }
             }
           }
           
            // A missing class or a failed lookup aborts the service.
            if (merchandiseClass == null) 
            {
              return ServiceUtil.returnError ("MerchandiseClass value is null");
            }
            
            costGlCode = merchandiseClass.getString("costGlCode");
            costChangeGlCode = merchandiseClass.getString("costChangeGlCode"); 
        } 
        catch(GenericEntityException e)
        {
          Debug.logError (e, "Error getting the MerchandiseClass details", module);
          return ServiceUtil.returnError ("Error getting the MerchandiseClass details");
        }
  
        boolean transactionFlag = true;
        String type = value.getString("transactionType");
        if (type == null){type = "";}
        double debitAmount = 0, creditAmount = 0;
        // Receipts and transfers (R, T) credit the PO liability code when the default division has
        // one.
        if (type.matches("[RT]"))
        {
          debitAmount = value.getAsDouble ("inventoryValue");
          creditAmount = value.getAsDouble ("inventoryValue") * (double)-1;
          if(liabiliyFlag)
          {
            costChangeGlCode = poLiabilityDivisionGlCode;
          }
        } 
        else if(type.matches("[IS]"))
        {
          debitAmount = value.getAsDouble ("inventoryValue");
          creditAmount = value.getAsDouble ("inventoryValue") * (double)-1;
          
        }
        else if (type.matches("[CDH]"))
        {
          // C, D and H are skipped when the on-hand adjustment setting is present and not "Y".
          // Otherwise the group's GL code overrides cost change.
          String onhandAdj = company.getOnHandAdjAffectGL();
          if(onhandAdj != null && !onhandAdj.equals("Y"))
          {
            transactionFlag = false;
          }
          else
          {
            debitAmount = value.getAsDouble ("inventoryValue");
            creditAmount = value.getAsDouble ("inventoryValue") * (double)-1;
            if(value.getString("glCode") != null){costChangeGlCode = value.getString("glCode");}
          }
        }
        else if(type.matches("[VABON]"))
        {
          // V, A, B, O and N are not posted. Other unmatched types keep zero amounts and are still
          // posted.
          transactionFlag = false;
        }
        if(transactionFlag)
        {
          // The memo names the warehouse and transaction type, because a group covers many items.
          String memo = "Daily Stock Transaction For W/H " + value.getString("warehouseCode") + " - " + value.getString("transactionType");
          
          // post debit and credit to general ledger
          String warehouseOrDivisionCode = value.getString ("warehouseCode");
          // The posting division is chosen as in the detail posting: the warehouse if it is a
          // division, otherwise the default division.
          try {division = (DivisionValue) delegator.findByPrimaryKey("Division",MapMaker.get ("divisionCode",value.getString("warehouseCode")));}
          catch(GenericEntityException e){Debug.logError (e, "Error getting the division details for warehouse code", module);}
          if (division == null){warehouseOrDivisionCode = company.getDefaultDivision();}
          
          if (costGlCode == null || costGlCode.length () == 0)
          {
            try{costGlCode = company.getSuspenseGlCode();}catch(GenericEntityException e){Debug.logError (e, "Error getting the suspense account", module);}
          }
          
          Map passValue = new HashMap ();
          passValue.put ("glCode", costGlCode);
          passValue.put ("divisionCode", warehouseOrDivisionCode);
          passValue.put ("transactionDate", value.getDate("transactionDate"));
          // The signed group total is posted to cost: positive is a debit, negative a credit.
          passValue.put ("transactionAmount", debitAmount);
          passValue.put ("sourceCode", "15");
          passValue.put ("fiscalYear", fiscalYear);
          passValue.put ("accountingPeriod", accountingPeriod);
          passValue.put ("memo", memo);              
          try{passValue.put("journalCode", company.getStockTransactionsJournalId());passValue.put("reference", new Long(company.getStockRegisterNumber()).toString());}
          catch(Exception e){Debug.logError (e, "Error getting company details", module);}
          
          try 
          {
            Map ReturnValue = dispatcher.runSync ("postOneRecordToGl", passValue);
            if (ReturnValue.get("postValue") != null)
            {
              Map postValue = (HashMap)ReturnValue.get("postValue");
              postValue.put("warehouseCode", value.getString("warehouseCode"));
              postReportList.add(postValue);
            }
          }
          catch (GenericServiceException e)
          {
            Debug.logError (e, "Error running stock transaction of debit amount for warehouse to General Ledger", module);
            return ServiceUtil.returnError ("Error running stock transaction of debit amount for warehouse to General Ledger");
          }
          
          if (costChangeGlCode == null || costChangeGlCode.length () == 0)
          {
            try{costChangeGlCode = company.getSuspenseGlCode();}catch(GenericEntityException e){Debug.logError (e, "Error getting the suspense account", module);}
          }
          
          passValue = new HashMap ();
          passValue.put ("glCode", costChangeGlCode);
          passValue.put ("divisionCode", warehouseOrDivisionCode);
          passValue.put ("transactionDate", value.getDate("transactionDate"));
          // The negated total goes to cost change, liability or the group's GL code, so each pair
          // balances.
          passValue.put ("transactionAmount", creditAmount);
          passValue.put ("sourceCode", "15");
          passValue.put ("fiscalYear", fiscalYear);
          passValue.put ("accountingPeriod", accountingPeriod);
          passValue.put ("memo", memo);              
          try{passValue.put("journalCode", company.getStockTransactionsJournalId());passValue.put("reference", new Long(company.getStockRegisterNumber()).toString());}
          catch(Exception e){Debug.logError (e, "Error getting company details", module);}
          
          try 
          {
            Map ReturnValue = dispatcher.runSync ("postOneRecordToGl", passValue);
            if (ReturnValue.get("postValue") != null)
            {
              Map postValue = (HashMap)ReturnValue.get("postValue");
              postValue.put("warehouseCode", value.getString("warehouseCode"));
              postReportList.add(postValue);
              
            }
            
          } 
          catch (GenericServiceException e)
          {
            Debug.logError (e,"Error running stock transaction of credit amount for warehouse to General Ledger", module);
            return ServiceUtil.returnError("Error running stock transaction of credit amount for warehouse to General Ledger");
          }      
        }   
      } 

      // Returns every pair's report maps for the caller's report page.
      Map Response = ServiceUtil.returnSuccess ("Done transfer from stock transaction in group to general ledger");
      Response.put("postReportList",postReportList);
      return Response;
    }
    
    /**
     * Moves each StockRegister row in transactionList into a new StockHistory row stamped with the
     * fiscal year, period, company stock register number and the item's class and vendor, then
     * removes the register row. A failed insert or removal throws
     * IllegalStateException("ROLLBACK") instead of returning an error map.
     */
    public static Map stockHistoryTransaction (DispatchContext dctx, Map args)
    {
      GenericDelegator delegator = dctx.getDelegator ();
      LocalDispatcher dispatcher = dctx.getDispatcher ();
      DatabaseUtil databaseUtil = DatabaseUtil.getDatabaseUtil (delegator);
      CompanyInfo company = CompanyInfo.getCompanyInfo (delegator);
      String warehouseCode = (String)args.get ("warehouseCode");
      Date reportDate = (Date)args.get ("reportDate");
      String fiscalYear = (String)args.get ("fiscalYear");
      String accountingPeriod = (String)args.get ("accountingPeriod");      
      // A missing list is treated as empty, so nothing is moved and success is returned.
      List transactionList = (List)args.get ("transactionList");
      if(transactionList == null){transactionList = new LinkedList ();}
      
      for (int count = 0; count < transactionList.size (); count++)
      {
        StockRegisterValue value =(StockRegisterValue) transactionList.get(count);
        
        // Fields copied unchanged from the register row, plus the posting period taken from args.
        Map cookedValues = new HashMap ();
        
        cookedValues.put ("fiscalYear", fiscalYear);
        cookedValues.put ("accountingPeriod", accountingPeriod);
        cookedValues.put ("warehouseCode", value.getString ("warehouseCode"));
        cookedValues.put ("itemCode", value.getString ("itemCode"));
        cookedValues.put ("toFromWarehouseCode",value.getString("toFromWarehouseCode"));
        cookedValues.put ("transactionDate",value.getDate("transactionDate"));
        cookedValues.put ("transactionType",value.getString("transactionType"));
        cookedValues.put ("reference",value.getString("reference"));
        cookedValues.put ("stockingUomCode",value.getString("stockingUomCode"));
        cookedValues.put ("quantity",value.getDouble ("quantity"));
        cookedValues.put ("unitCost",value.getDouble ("unitCost"));
        cookedValues.put ("changeInInventoryValue",value.getDouble ("changeInInventoryValue"));
        cookedValues.put ("costMethodChange",value.getString("costMethodChange"));
        // Every history row from one run gets the same daily register number.
        cookedValues.put ("dailyRegisterNumber",new Long (company.getStockRegisterNumber ()));
        cookedValues.put ("glCode",value.getString ("glCode")  );
        cookedValues.put ("lotNumber",value.getString("lotNumber"));
        
        try
        {
          // The class and vendor are added only if the item still exists. A lookup error is logged
          // and the row is stored without them.
          ItemValue item = (ItemValue) delegator.findByPrimaryKey ("Item", MapMaker.get("itemCode", value.getString("itemCode")));
          if(item != null)
          {
            cookedValues.put("merchandiseClassCode", item.getString ("merchandiseClassCode"));
            cookedValues.put("vendorCode", item.getString ("vendorCode"));        
          }
        } 
        catch(GenericEntityException e)
        {
          Debug.logError (e, "Error getting values from item", module);
        }
        
        try 
        {
          // The history row is inserted before the register row is removed, so a failed insert
          // leaves the register row in place.
          StockHistoryValue history = (StockHistoryValue)delegator.create ("StockHistory", cookedValues);
        }
        catch (GenericEntityException e)
        {
          Debug.logError (e, "Error inserting into StockHistory", module);
          throw new IllegalStateException("ROLLBACK");
        }
                
        try
        {
          value.remove ();// delete the StockRegister record
        }
        catch (GenericEntityException e)
        {
          Debug.logError (e, "Error removing record from into StockRegister", module);
          throw new IllegalStateException("ROLLBACK");
        }
      }
      
      // The returned message is the same text as the group posting's.
      Map Response = ServiceUtil.returnSuccess ("Done transfer from stock transaction in group to general ledger");
      
      return Response;
    }
    
    /**
     * Posts each purchase-order receipt summary row in newList as a debit to the merchandise class
     * cost account and an equal credit to the class's cost change account, or to the PO liability
     * account of the receipt's division when that division has one. Both lines are dated with the
     * company business date and use source "45" and the receive register as reference. Each report
     * map is tagged with the receipt's warehouse and division.
     */
    public static Map purchaseOrderReceiptPostSummary (DispatchContext dctx, Map args)
    {
      GenericDelegator delegator = dctx.getDelegator ();
      LocalDispatcher dispatcher = dctx.getDispatcher ();      
      DatabaseUtil databaseUtil = DatabaseUtil.getDatabaseUtil (delegator);
      CompanyInfo company = CompanyInfo.getCompanyInfo (delegator);
      Date reportDate = (Date)args.get ("reportDate");
      String fiscalYear = (String)args.get ("fiscalYear");
      String postPeriod = (String)args.get ("postPeriod");
      List poList = (List)args.get ("newList");
      List postReportList = new LinkedList ();
      DivisionValue division = null;

      // A missing list posts nothing and returns an empty report list.
      if (poList == null){poList = new LinkedList ();}
      
      for (int count =0;count<poList.size (); count++)
      {
        PurchaseOrderReceiptViewValue value = (PurchaseOrderReceiptViewValue)poList.get (count);
        String costChangeGlCode = "";
        String costGlCode = "";
        String warehouseCode = value.getString("warehouseCode");
        MerchandiseClassValue merchandiseClass_cr = null;
        MerchandiseClassValue merchandiseClass_dr = null;
        
        // The credit-side class is keyed by warehouse, unless the cost-of-goods-sold option is
        // "D", which switches to the receipt's division.
        String searchCode = value.getString("warehouseCode");
        String word = company.getPostCostOfGoodsSoldWorD();
        if(word != null && word.equals("D")){searchCode = value.getString("divisionCode");}        
        
        try
        {
          // Fallback order: exact key, blank warehouse, then any warehouse for the class. A query
          // error is only logged, and a class that stays null aborts.
          merchandiseClass_cr = (MerchandiseClassValue) delegator.findByPrimaryKey("MerchandiseClass",MapMaker.get("merchandiseClassCode",value.getString("merchandiseClassCode"),"warehouseCode",searchCode));
          if (merchandiseClass_cr == null)
          {
            // no matching merch class & warehouse rec in db:
            // try the merch class code with a blank warehouse code, then any warehouse
            merchandiseClass_cr = (MerchandiseClassValue) delegator.findByPrimaryKey("MerchandiseClass",MapMaker.get("merchandiseClassCode",value.getString("merchandiseClassCode"),"warehouseCode",""));
            
            if (merchandiseClass_cr == null)
            {
              List l = delegator.findByAnd("MerchandiseClass",MapMaker.get("merchandiseClassCode",value.getString("merchandiseClassCode")));
              if (l.size() > 0) 
              { 
                merchandiseClass_cr = (MerchandiseClassValue) l.get(0);
              }         
            }
          }
        }
        catch(GenericEntityException e)
        {
          Debug.logError (e, "Error getting the MerchandiseClass", module);
        } 
        
        if (merchandiseClass_cr == null) {return ServiceUtil.returnError ("MerchandiseClass value is null");}

        // The credit side defaults to the class's cost change code.
        costChangeGlCode = merchandiseClass_cr.getString ("costChangeGlCode"); 
        
        try
        {
          // The debit-side class is always keyed by warehouse, with the same fallback chain.
          searchCode = value.getString("warehouseCode");
          merchandiseClass_dr = (MerchandiseClassValue) delegator.findByPrimaryKey("MerchandiseClass",MapMaker.get("merchandiseClassCode",value.getString("merchandiseClassCode"),"warehouseCode",searchCode));
          if (merchandiseClass_dr == null){
            // no matching merch class & warehouse rec in db:
            // try the merch class code with a blank warehouse code, then any warehouse
            merchandiseClass_dr = (MerchandiseClassValue) delegator.findByPrimaryKey("MerchandiseClass",MapMaker.get("merchandiseClassCode",value.getString("merchandiseClassCode"),"warehouseCode",""));
            
            if (merchandiseClass_dr == null) {
              List l = delegator.findByAnd("MerchandiseClass",MapMaker.get("merchandiseClassCode",value.getString("merchandiseClassCode")));
              if (l.size() > 0) 
              { 
                merchandiseClass_dr = (MerchandiseClassValue) l.get(0);
              }
            }
          }          
        }
        catch(GenericEntityException e)
        {
          Debug.logError (e,"Error getting the MerchandiseClass",module);
        }      
        
        if (merchandiseClass_dr == null) 
        {
          return ServiceUtil.returnError ("MerchandiseClass value is null");
        }    
        
        // The debit side uses the cost code of the warehouse class.
        costGlCode = merchandiseClass_dr.getString ("costGlCode");
        // drAmount is debited and its negation credited, so each receipt's pair sums to zero. For
        // example, 150 gives +150 to cost and -150 to the credit side.
        double drAmount = value.getAsDouble ("drAmount");
        double crAmount = value.getAsDouble ("drAmount") * (double)-1;
        division = null;
        
        try
        {
          // A PO liability code on the receipt's division replaces the credit-side code.
          division = (DivisionValue) delegator.findByPrimaryKey("Division",MapMaker.get ("divisionCode",value.getString ("divisionCode")));
        }
        catch(GenericEntityException e)
        {
          Debug.logError (e, "Error getting the dafult division details", module);
        } 
        
        String poLiabilityDivisionGlCode = "";
        boolean liabiliyFlag = true;
        if (division != null && division.getString("poLiabilityDivisionGlCode") != null && division.getString("poLiabilityDivisionGlCode").length() != 0)
        {
          poLiabilityDivisionGlCode = division.getString("poLiabilityDivisionGlCode");
          costChangeGlCode = poLiabilityDivisionGlCode;
        } 
        else
        {
          liabiliyFlag = false;
        }
        
        // Holds the receipt's warehouse code before it may be replaced below.
        String delWarehouseCode = warehouseCode;
        try 
        {
          // The warehouse code is kept as the posting division only if it is itself a Division
          // with a PO liability code. Otherwise the receipt's division is used.
          division = (DivisionValue) delegator.findByPrimaryKey("Division",MapMaker.get ("divisionCode",warehouseCode));
        }
        catch(GenericEntityException e)
        {
          Debug.logError (e, "Error getting the dafult division details", module);
        } 
        
        if (division == null || (division.getString("poLiabilityDivisionGlCode") == null || division.getString("poLiabilityDivisionGlCode").length() == 0))
        {
          warehouseCode = value.getString ("divisionCode");
        }          
        
        // The memo shows the code chosen as posting division, which may be the division rather
        // than the warehouse.
        String memo = "PO Receiving For W/H " + warehouseCode + " - mdes: " + (String)merchandiseClass_dr.getString ("merchandiseClassCode");
        
        // A blank cost code falls back to suspense before posting.
        if (costGlCode == null || costGlCode.length() == 0){try {costGlCode = company.getSuspenseGlCode();}catch(GenericEntityException e) {Debug.logError (e, "Error getting the suspense account", module);}}
        
        Map passValue = new HashMap ();
        passValue.put ("glCode", costGlCode);
        passValue.put ("divisionCode", warehouseCode);
        passValue.put ("fiscalYear", fiscalYear);
        passValue.put ("accountingPeriod", postPeriod);
        // The posting date is the company business date. The reportDate in args is not used for
        // it.
        passValue.put ("transactionDate", (Date)company.getBusinessDate ());
        passValue.put ("transactionAmount", drAmount);
        passValue.put ("sourceCode", "45");
        passValue.put ("memo", memo);              
        // Any exception from the company lookups is logged and the posting continues without
        // journal or reference.
        try {passValue.put("journalCode", company.getStockTransactionsJournalId()); passValue.put("reference", company.getReceiveRegister());}catch(Exception e){Debug.logError (e, "Error getting company details", module);}
        
        try 
        {
          Map ReturnValue = dispatcher.runSync ("postOneRecordToGl", passValue);
          if (ReturnValue.get("postValue") != null)
          {
            Map postValue = (HashMap)ReturnValue.get("postValue");
            postValue.put("warehouseCode", value.getString("warehouseCode"));
            // The report map carries the receipt's own warehouse and division, even when the
            // posting used another division code.
            postValue.put("divisionCode", value.getString("divisionCode"));
            
            
            postReportList.add(postValue);
          }  
        }
        catch(GenericServiceException e)
        {
          Debug.logError (e, "Error running post summary of Purchase Order Receipt to General Ledger", module);
          return ServiceUtil.returnError ("Error running post summary of Purchase Order Receipt to General Ledger");            
        }    
        
        // credit the cost change (or PO liability) gl code

        if (costChangeGlCode == null || costChangeGlCode.length () == 0){try {costChangeGlCode = company.getSuspenseGlCode();}catch(GenericEntityException e){Debug.logError (e, "Error getting the suspense account", module);}}        
        
        passValue = new HashMap();
        passValue.put ("glCode", costChangeGlCode);
        passValue.put ("divisionCode", warehouseCode);
        passValue.put ("fiscalYear", fiscalYear);
        passValue.put ("accountingPeriod", postPeriod);
        passValue.put ("transactionDate", (Date)company.getBusinessDate());
        // The credit line is the negated drAmount.
        passValue.put ("transactionAmount", crAmount);
        passValue.put ("sourceCode", "45");
        passValue.put ("memo", memo);              
        try{passValue.put("journalCode", company.getStockTransactionsJournalId());passValue.put("reference", company.getReceiveRegister());}catch(Exception e){Debug.logError (e, "Error getting company details", module);}
        
        try 
        {
          Map ReturnValue= dispatcher.runSync ("postOneRecordToGl", passValue);
          if(ReturnValue.get("postValue") != null)
          {
            Map postValue = (HashMap)ReturnValue.get("postValue");
            postValue.put("warehouseCode", value.getString("warehouseCode"));
            postValue.put("divisionCode", value.getString("divisionCode"));
          
            postReportList.add(postValue);
          }        
        }
        catch(GenericServiceException e)
        {
          Debug.logError (e, "Error running post summary of Purchase Order Receipt to General Ledger", module);
          return ServiceUtil.returnError ("Error running post summary of Purchase Order Receipt to General Ledger");            
        }          
      }//end PurchaseOrderReceiptViewValue

      // The message reuses the stock group posting text.
      Map Response = ServiceUtil.returnSuccess ("Done transfer from stock transaction in group to general ledger");
      
      Response.put("postReportList",postReportList);
      
      return Response;
    }
    
    /**
     * Assesses finance charges for each customer in customerList and posts their net change to the
     * ledger. For each customer whose flag is not "N", it works out the aged A/R balance. It
     * computes a tiered charge from the state Tax record, then updates or creates the "F" open
     * item under the run's reference. It adjusts the customer balance by the change in the charge
     * and builds report rows for the aged open items. Totals over all customers feed a report and,
     * when the A/R-GL interface flag is D or M, a single A/R debit and finance-charge credit.
     */
    public static Map assessFinancialChargesPost (DispatchContext dctx, Map args) 
    {
      GenericDelegator delegator = dctx.getDelegator ();
      LocalDispatcher dispatcher = dctx.getDispatcher ();      
      DatabaseUtil databaseUtil = DatabaseUtil.getDatabaseUtil (delegator);
      CompanyInfo company = CompanyInfo.getCompanyInfo (delegator);
      String arAgingMethod = "";
      // The aging method decides which date ages an open item: "D" uses the due date, "I" the
      // transaction date, and other values skip the aging test.
      try {arAgingMethod = company.getArAgingMethod();}catch (GenericEntityException e)
      {
        Debug.logError (e, "Error getting ar aging method from company info", module);
        return ServiceUtil.returnError ("Error getting ar aging method from company info");            
      }
      List customerList = (List)args.get ("customerList");
      String divisionCode = (String)args.get ("divisionCode");
      String reference = (String)args.get ("reference");
      // The cutoff for aging. Items dated after it are not assessed, and it must be set whenever
      // the aging method is "D" or "I".
      Date accessInvoiceDate = (Date)args.get ("accessInvoiceDate");
      Date reportDate = (Date)args.get ("reportDate");
      String fiscalYear = (String)args.get ("fiscalYear");
      String postPeriod = (String)args.get ("postPeriod");
      // New finance charge items and the ledger posting use this division, which defaults when
      // none is given.
      String useDivisionCode = divisionCode;
      if(divisionCode == null || divisionCode.length () == 0) 
      {
        useDivisionCode = company.getDefaultDivision();
      }
      
      // Running count of report rows over all customers. It gives each group's end position in
      // assessmentList.
      int index = 0;
      List assessmentList = new LinkedList ();
      List ledgerPostList = new LinkedList ();
      List groupList = new LinkedList ();
      // Report totals, filled once after all customers are processed.
      Map totals = new HashMap ();
      
      // The single* values end up holding the last customer's figures.
      double singleFinancialChargesAssessed = 0;
      double singleAssessedArBalance = 0;
      double totalAssessedArBalance = 0;
      double totalNotAssessedArBalance = 0;
      double totalFinancialChargesAssessed = 0;
      double totalFinancialChargesDeducted = 0;
      double totalArBalance = 0;
      // The customer* accumulators are reset at the end of every customer iteration.
      double customerAssessedArBalance = 0;
      double customerNotAssessedArBalance = 0;
      double customerFinancialChargesAssessed = 0;
      double customerFinancialChargesDeducted = 0;
      double customerArBalance = 0;
      // Previous amount of the customer's existing finance charge item, if one was overwritten.
      double customeroldBalance = 0;

      for (int count =0; count < customerList.size (); count++)
      {
        CustomerValue customer = (CustomerValue)customerList.get (count);
  System.out.println ("assessFinancialChargesPost  customer: " + customer.getString ("customerCode"));
        // Customers flagged "N" are not assessed. Their stored balance is counted as not assessed.
        if (!customer.getString ("financeChargeFlag").equals("N"))
        {
          List condition = new LinkedList ();
          try
          {
            condition.add (new EntityExpr ("customerCode", EntityOperator.EQUALS,((String)customer.getString ("customerCode"))));
            // Open items are limited to the requested division only when one is given, through
            // DatabaseUtil.
            databaseUtil.addToConditionString ("ArOpenItem","divisionCode",divisionCode,condition,false,false);
          }
          catch (GenericEntityException ex) 
          {
            Debug.logError (ex, "Error getting open item list 1", module);
            return ServiceUtil.returnError ("Error getting open item list 1");
          }
          List orderBy = new LinkedList();
          orderBy.add ("customerCode");
          orderBy.add ("divisionCode");
          orderBy.add("reference");
          Map getListMap = new HashMap ();
          getListMap.put ("entityName","ArOpenItem");
          getListMap.put ("conditions", condition);
          getListMap.put ("orderBy", orderBy);
          List openItemList = new LinkedList();
          
          try
          {
            openItemList = databaseUtil.getList (getListMap);
            double creditBalance = 0;
            double debitBalance = 0;
            for(int count1 = 0; count1 < openItemList.size (); count1++)
            {
              ArOpenItemValue openItem = (ArOpenItemValue)openItemList.get (count1);
              // Credits (negative balances) always reduce the assessable amount. Debits count only
              // if they are aged past the cutoff and are not themselves finance charge ("F")
              // items.
              double balance = openItem.getAsDouble ("balance");
              if (balance< 0){creditBalance += balance;}
              // customerArBalance is the total of all the customer's open item balances, used for
              // the report and totals.
              customerArBalance += balance;
              boolean addFlag = true;
              
              // Under due-date aging, an item with no due date or a due date after the cutoff is
              // not assessed.
              if (arAgingMethod.equals("D") && (openItem.getDate ("dueDate") == null || accessInvoiceDate.before (openItem.getDate ("dueDate")))) {addFlag = false;}
              if (arAgingMethod.equals("I") && (openItem.getDate ("transactionDate") == null || accessInvoiceDate.before (openItem.getDate ("transactionDate")))) {addFlag = false;}
              // Finance charge items are never charged again.
              if (openItem.getString ("accountType").equals("F")){addFlag = false;}
              
              if (addFlag && balance > 0) {debitBalance += balance;}   
            }
            // For example, debits 900 past due and credits -100 give 800 assessable.
            customerNotAssessedArBalance = company.round (2, creditBalance + debitBalance);
            
            boolean checkFlag = true;
            // A zero or negative net means no charge. The not-assessed amount stays equal to that
            // net.
            if (customerNotAssessedArBalance <= 0)
            { 
              customerFinancialChargesAssessed = 0;
              customerFinancialChargesDeducted = 0;
              customerAssessedArBalance = 0;
            }
            else
            {
              // A positive net becomes the assessed balance.
              customerAssessedArBalance = company.round (2, creditBalance + debitBalance);
              customerNotAssessedArBalance = 0;
              // The rate table is the Tax record with the customer's state code and blank county
              // and city codes.
              Map map = new HashMap();
              map.put ("cityTaxCode", "");
              map.put ("countyTaxCode", "");
              map.put ("stateTaxCode",customer.getString ("stateTaxCode"));
              TaxValue tax = null;

              try {tax = (TaxValue)databaseUtil.getJustOne ("Tax", map);}
              catch(Exception e){Debug.logError (e, "Error getting tax value", module);return ServiceUtil.returnError ("Error getting tax value");}
              if (tax != null)
              {
                // Tiered charge: rates are divided by 1200, that is 100 for a percentage times 12
                // for the months.
                if (customerAssessedArBalance <= tax.getAsDouble ("financeChargeLimit1"))
                {
                  // For example, balance 400 at rate1 18 gives 400 * 18 / 1200 = 6.
                  customerFinancialChargesAssessed = (customerAssessedArBalance * tax.getAsDouble ("financeChargeRate1")) / 1200;
                } 
                else
                {
                  // Above the limit, the excess uses rate2. With limit 500, rate1 18, rate2 12 and
                  // balance 800: 500*18/1200 + 300*12/1200 = 7.5 + 3 = 10.5.
                  customerFinancialChargesAssessed = ((tax.getAsDouble ("financeChargeLimit1") * tax.getAsDouble ("financeChargeRate1")) / 1200) + (((customerAssessedArBalance - tax.getAsDouble ("financeChargeLimit1")) * tax.getAsDouble ("financeChargeRate2")) / 1200);
                }
                
                // A charge below the company minimum is raised to it, including a computed charge
                // of zero.
                try {if (customerFinancialChargesAssessed < company.getMinimumFinanceCharge()){customerFinancialChargesAssessed = company.getMinimumFinanceCharge();}}
                catch(GenericEntityException e){Debug.logError (e, "Error getting companyInfo MinimumFinanceCharge", module);return ServiceUtil.returnError ("Error getting companyInfo MinimumFinanceCharge");}
              }
              else
              {
                // With no rate record, the positive balance is reported as not assessed and no
                // item is written.
                customerFinancialChargesAssessed = 0;
                customerFinancialChargesDeducted = 0;
                customerNotAssessedArBalance = customerAssessedArBalance;
                customerAssessedArBalance = 0;
                checkFlag = false;
              }
            }

            // The charge is rounded through company.round before it is stored or compared.
            customerFinancialChargesAssessed = company.round (2, 0, customerFinancialChargesAssessed);
            
            if (checkFlag)
            {
              // Looks for an existing open item carrying this run's reference, so running again
              // with the same reference replaces the charge instead of adding a second one.
              condition = new LinkedList ();
              condition.add (new EntityExpr ("customerCode", EntityOperator.EQUALS, ((String)customer.getString ("customerCode"))));
              condition.add (new EntityExpr ("reference", EntityOperator.EQUALS, reference));
              try{databaseUtil.addToConditionString ("ArOpenItem","divisionCode",divisionCode,condition,false,false);}
              catch(GenericEntityException e){Debug.logError (e, "Error getting open item list 3", module);return ServiceUtil.returnError ("Error getting open item list 3");}
              getListMap = new HashMap ();
              getListMap.put ("entityName","ArOpenItem");
              getListMap.put ("conditions", condition);

System.out.println ("assessFinancialChargesPost  get count: " + condition);
              try
              {
                openItemList = databaseUtil.getList(getListMap);
              }
              catch (GenericEntityException e)
              {
                Debug.logError (e, "Error getting open item list 4", module);
                return ServiceUtil.returnError ("Error getting open item list 4");
              }
              
              // The first match is used. A match that is not a finance charge ("F") item is left
              // alone and nothing is recorded for the customer.
              if (openItemList.size () != 0)// there is an exisiting finance Charge
              {
                ArOpenItemValue openItem = (ArOpenItemValue)openItemList.get(0);             
                if (!openItem.getString("accountType").equals("F")){checkFlag = false;}
                if (checkFlag)
                {
                  // The old charge is kept so that only the difference is added to the customer
                  // balance below.
                  customeroldBalance = openItem.getAsDouble ("invoiceAmount");
                  // The existing item is overwritten with the new charge, which also serves as its
                  // balance and merchandise amount.
                  openItem.set ("transactionDate", reportDate);
                  openItem.set ("invoiceAmount", new Double (customerFinancialChargesAssessed));
                  openItem.set ("balance", new Double (customerFinancialChargesAssessed));
                  openItem.set ("merchandiseAmount", new Double (customerFinancialChargesAssessed));
                  // The amount is counted as recorded only after a successful store.
                  try {openItem.store();customerFinancialChargesDeducted += customerFinancialChargesAssessed;}
                  catch(GenericEntityException e){Debug.logError (e, "Error inserting the open item value", module); e.printStackTrace();return ServiceUtil.returnError ("Error inserting the open item value");}                    
                }
              }
              else
              {
                // no existing finance charge: create one when the new charge is larger than zero
                if (customerFinancialChargesAssessed > 0)
                {
                  // A new "F" item, due on the report date, is created only for a positive charge.
                  Map cookedValues = new HashMap ();
                  cookedValues.put ("customerCode", customer.getString("customerCode"));
                  // New items go under the given division or the default division.
                  cookedValues.put ("divisionCode", useDivisionCode);
                  cookedValues.put ("reference", reference);
                  cookedValues.put ("accountType", "F");
                  cookedValues.put ("transactionDate", reportDate);
                  cookedValues.put ("discount", new Double (0));
                  cookedValues.put ("merchandiseAmount", new Double (0));
                  cookedValues.put ("dueDate", reportDate);
                  cookedValues.put ("discountDate", reportDate);
                  cookedValues.put ("invoiceAmount", new Double (customerFinancialChargesAssessed));
                  cookedValues.put ("balance", new Double (customerFinancialChargesAssessed));
                  cookedValues.put ("numberOfTransactions", new Long (1));
                  cookedValues.put ("arMethodCode", customer.getString ("arCode"));

                  try
                  {
                    ArOpenItemValue openItem = (ArOpenItemValue) delegator.create ("ArOpenItem", cookedValues);
                    customerFinancialChargesDeducted += customerFinancialChargesAssessed;
                  } catch(GenericEntityException e){Debug.logError (e, "Error inserting the open item value", module);e.printStackTrace(); return ServiceUtil.returnError ("Error inserting the open item value");}
                }
              } //end open item
            } //end checkFlag
          }
          catch(GenericEntityException e){Debug.logError (e,"Error getting open item list 2",module); return ServiceUtil.returnError ("Error getting open item list 2");}
        }
        else
        {
          // Unassessed customers report their stored balance as both A/R and not-assessed amounts.
          customerFinancialChargesAssessed = 0;
          customerFinancialChargesDeducted = 0;
          customerArBalance = (customer.getAsDouble("balance"));
          customerNotAssessedArBalance = (customer.getAsDouble("balance"));
        }// end financeChargeFlag flag Check
        // customerFinancialChargesDeducted holds the charge actually written for this customer, or
        // 0 if nothing was written.
        customerFinancialChargesDeducted = company.round (2, customerFinancialChargesDeducted);  
        
        int itemCount = 0; // group total
        // Second pass over the same open items, to build the report rows of assessed customers.
        if(!customer.getString("financeChargeFlag").equals("N"))
        {
          List condition = new LinkedList ();
          condition.add (new EntityExpr (
            "customerCode", EntityOperator.EQUALS, ((String)customer.getString ("customerCode"))));
              
          try
          {
            databaseUtil.addToConditionString ("ArOpenItem", "divisionCode",divisionCode, condition, false, false);
          }          
          catch (GenericEntityException ex) 
          {
            Debug.logError (ex, "Error getting open item list 3", module);
            return ServiceUtil.returnError ("Error getting open item list 3");
          }
          List orderBy = new LinkedList();
          orderBy.add("customerCode");
          orderBy.add("divisionCode");
          orderBy.add("reference");
          
          Map getListMap = new HashMap();
          getListMap.put("entityName","ArOpenItem");
          getListMap.put("conditions", condition);
          getListMap.put("orderBy", orderBy);
                
          List openItemList = new LinkedList ();
          try
          {
            openItemList = databaseUtil.getList(getListMap);
            double creditBalance = 0;
            double debitBalance = 0;
            int count1 = 0;
            while (count1 < openItemList.size ())
            {
              ArOpenItemValue openItem = (ArOpenItemValue)openItemList.get(count1);
              double balance = openItem.getAsDouble ("balance");
                         
              // Zero-balance items are left out of the report.
              if (balance != 0.0)// the record will be displayed
              {
                // Under due-date aging, only items with a due date on or before the cutoff are
                // listed.
                if (!arAgingMethod.equals("D") || (openItem.getDate ("dueDate") != null && !accessInvoiceDate.before (openItem.getDate ("dueDate"))))
                {
                  // Under transaction-date aging, only items dated on or before the cutoff are
                  // listed.
                  if (!arAgingMethod.equals("I") || (openItem.getDate ("transactionDate") != null && !accessInvoiceDate.before (openItem.getDate ("transactionDate"))))
                  {
                    // skip the finance charge item being assessed
                    if (!(balance > 0 && openItem.getString ("accountType").equals("F") && openItem.getString ("reference").equals(reference)))
                    {
                    
                     // Rows are built only when a charge was computed for the customer. Otherwise
                     // the customer contributes no report rows.
                     if (customerFinancialChargesAssessed != 0)
                     {
                      // The aging date is the due date, or the transaction date when there is no
                      // due date or aging is by transaction date.
                      Date agDate = openItem.getDate ("dueDate");
                      if (agDate == null || arAgingMethod.equals("I")) {agDate = openItem.getDate ("transactionDate");}

                        // Both dates are turned into epoch milliseconds through the same calendar.
                        Calendar calendar = new GregorianCalendar();

                        calendar.setTime(reportDate);
                        long reportTime = calendar.getTimeInMillis();
                        calendar.setTime(agDate);
                        long checkTime = calendar.getTimeInMillis();

                        // Whole days between the aging date and the report date, truncated toward
                        // zero. For example, 45 days and 6 hours give 45.
                        long overDueDays = (reportTime - checkTime)/(1000*60*60*24);
                        // Credit items are never shown as overdue.
                        if(balance < 0) { overDueDays = 0; }
                                
                        // Each row repeats the customer's figures next to the item's own, for the
                        // grouped report.
                        Map newNode = new HashMap();
                        newNode.put ("customerCode", customer.getString("customerCode"));
                        newNode.put ("customerName", customer.getString("name1"));
                        newNode.put ("stateTaxCode", customer.getString("stateTaxCode"));
                        newNode.put ("customeroldBalance", new Double (customeroldBalance));
                        newNode.put ("customerFinancialChargesAssessed", new Double (customerFinancialChargesAssessed));
                        newNode.put ("customerAssessedArBalance", new Double (customerAssessedArBalance));
                        newNode.put ("overDueDays", new Long (overDueDays));
                        newNode.put ("agDate", agDate);
                        newNode.put ("divisionCode", openItem.getString ("divisionCode"));
                        newNode.put ("reference",openItem.getString ("reference"));
                        newNode.put ("balance",openItem.getDouble ("balance"));
                        newNode.put ("accountType",openItem.getString ("accountType"));
                        newNode.put ("customerArBalance", new Double (customerArBalance));
                        newNode.put ("customerFinancialChargesDeducted", new Double (customerFinancialChargesDeducted));
                        newNode.put ("customerNotAssessedArBalance", new Double (customerNotAssessedArBalance));                        
                          // itemCount counts rows for this customer. index counts rows across all
                          // customers.
                          itemCount ++;
                          ++index;
                          assessmentList.add (newNode);
                        }
                      }
                    }
                  }
                }
              count1++;
            }// end open item           
          }catch(GenericEntityException e){Debug.logError (e, "Error getting open item list 3", module); return ServiceUtil.returnError ("Error getting open item list 3");}        
        }

        // These keep only the current customer's values, so at the end they describe the last
        // customer.
        singleAssessedArBalance = customerAssessedArBalance;
        singleFinancialChargesAssessed = customerFinancialChargesDeducted;
        // This line and the "+= notAssessed" below net to adding arBalance minus assessed. For
        // example, A/R 1000 with 800 assessed adds 200.
        totalNotAssessedArBalance += customerArBalance - customerNotAssessedArBalance - customerAssessedArBalance;
        // The charges written this run add to the assessed total. The replaced old charges add to
        // the deducted total.
        totalFinancialChargesAssessed += customerFinancialChargesDeducted;
        totalFinancialChargesDeducted += customeroldBalance;
        totalAssessedArBalance += customerAssessedArBalance;
        totalNotAssessedArBalance += customerNotAssessedArBalance;
        totalNotAssessedArBalance = company.round (2, totalNotAssessedArBalance);
        totalFinancialChargesAssessed = company.round (2, totalFinancialChargesAssessed);
        totalFinancialChargesDeducted = company.round (2, totalFinancialChargesDeducted);
        totalAssessedArBalance = company.round (2, totalAssessedArBalance);      
        totalNotAssessedArBalance = company.round (2, totalNotAssessedArBalance);      

        // The customer balance moves by the new charge minus the old one, for example old 12 and
        // new 10.5 give -1.5, but only when either is non-zero and the assessed balance is not
        // negative.
        if((customerFinancialChargesDeducted != 0 || customeroldBalance != 0) && customerAssessedArBalance >= 0)
        {  
          try
          {
            // apply the change in finance charge to the customer balance
            Double difference = company.round (2,(customerFinancialChargesDeducted - customeroldBalance));
            // The difference is added to the stored customer balance and saved at once.
            customer.addTo("balance",difference.doubleValue());  
            customer.store();          
          }
          catch(GenericEntityException e)
          {
            Debug.logError (e, "Error updating customer balance", module);
            e.printStackTrace();
            return ServiceUtil.returnError ("Error updating customer balance");
          }    
        }

        // Resets the per-customer figures so that nothing carries into the next customer.
        customerAssessedArBalance = 0;
        customerNotAssessedArBalance = 0;
        customerFinancialChargesAssessed = 0;
        customerFinancialChargesDeducted = 0;
        customerArBalance = 0;
        customeroldBalance = 0;

        // A group entry is added only for customers with report rows.
        if (itemCount > 0)
        {
          HashMap groupNode = new HashMap(3);
          groupNode.put("groupField", customer.getString ("customerCode"));
          groupNode.put("groupCount", new Integer (itemCount));
          // listIndex is the running row count after this customer. For example, 3 rows then 2
          // rows give 3 and then 5.
          groupNode.put("listIndex", new Integer(index));
          groupList.add(groupNode);
        }
      }// end customer loop

      // Overall A/R is new charges plus assessed plus not-assessed balances, minus the replaced
      // old charges.
      totalArBalance = totalFinancialChargesAssessed + totalAssessedArBalance + totalNotAssessedArBalance - totalFinancialChargesDeducted;
      
      // The totals are rounded to two places for the report.
      totals.put("singleFinancialChargesAssessed", company.round (2, singleFinancialChargesAssessed));
      totals.put("singleAssessedArBalance", company.round (2, singleAssessedArBalance));
      totals.put("financialChargesAssessed", company.round (2, totalFinancialChargesAssessed));
      totals.put("financialChargesDeducted", company.round (2, totalFinancialChargesDeducted));
      totals.put("assessedArBalance", company.round (2, totalAssessedArBalance));
      totals.put("notAssessedArBalance", company.round (2, totalNotAssessedArBalance));
      totals.put("arBalance", company.round (2, totalArBalance));
      
      // Only the D and M interface settings post to the ledger. Otherwise the totals and report
      // lists are still returned.
      if (company.getArGlInterface ().matches("[DM]"))
      {
        // The GL codes come from the division used for the new items. A missing division leaves
        // them null, and postOneRecordToGl then uses suspense.
        DivisionValue division = null;
        try 
        { 
          division = (DivisionValue) delegator.findByPrimaryKey("Division",MapMaker.get ("divisionCode", useDivisionCode));
        } 
        catch(GenericEntityException e)
        {
          Debug.logError (e, "Error getting division value", module);
          return ServiceUtil.returnError ("Error getting division value");
        }
        
        String arGlCode = null;
        String financeChargeGlCode = null;
        
        if (division != null)
        {
          arGlCode = division.getString ("arGlCode");
          financeChargeGlCode = division.getString ("financeChargeGlCode");
        }
        
        String memo = "FINANCE CHARGE ASSESMENT " + reference;
        // Only the net change in charges is posted. For example, 40 new and 25 replaced give 15.
        double totalAmount = company.round (2,(totalFinancialChargesAssessed - totalFinancialChargesDeducted));
        
        Map passValue = new HashMap ();
        // A positive net debits A/R under the finance charge source "FC".
        passValue.put ("glCode",arGlCode);
        passValue.put ("divisionCode",useDivisionCode);
        passValue.put ("transactionDate",reportDate);
        passValue.put ("transactionAmount",new Double (totalAmount));
        passValue.put ("sourceCode","FC");
        passValue.put ("fiscalYear",fiscalYear);
        passValue.put ("accountingPeriod",postPeriod);
        passValue.put ("memo",memo);              
        // The run's reference is passed straight through as the GL reference.
        passValue.put ("reference",reference);
        
        try {passValue.put("journalCode", company.getFinanceChargeJournalId());}
        catch(GenericEntityException e)
        {
          Debug.logError (e,"Error getting Finance Charge Journal Id", module);
          return ServiceUtil.returnError ("Error getting Finance Charge Journal Id");
        }
        
        try
        {
          Map ReturnValue = dispatcher.runSync ("postOneRecordToGl", passValue);
          // These report maps go to ledgerPostList, not postReportList.
          if(ReturnValue.get("postValue") != null){ledgerPostList.add (ReturnValue.get ("postValue"));}
        }
        catch(GenericServiceException e)
        {
          Debug.logError(e,"Error running Finanacial charge assessment to post to  General Ledger", module);
          return ServiceUtil.returnError ("Error running Finanacial charge assessment to post to General Ledger");
        }        
        
        // The offsetting line credits the finance charge income code with the negated net, so the
        // pair balances.
        passValue = new HashMap ();
        passValue.put("glCode",financeChargeGlCode);
        passValue.put("divisionCode",useDivisionCode);
        passValue.put("transactionDate",reportDate);
        passValue.put("transactionAmount",new Double (totalAmount * (double)-1));
        passValue.put("sourceCode","FC");
        passValue.put("fiscalYear",fiscalYear);
        passValue.put("accountingPeriod",postPeriod);
        passValue.put("memo",memo);
        passValue.put("reference",reference);
        try {passValue.put("journalCode",company.getFinanceChargeJournalId());}
        catch (GenericEntityException e)
        {
          Debug.logError (e, "Error getting Finance Charge Journal Id", module);
          return ServiceUtil.returnError ("Error getting Finance Charge Journal Id");
        }
        
        try 
        {
          Map ReturnValue = dispatcher.runSync ("postOneRecordToGl", passValue);
          if (ReturnValue.get ("postValue") != null){ledgerPostList.add (ReturnValue.get ("postValue"));}
        }
        catch(GenericServiceException e)
        {
          Debug.logError (e, "Error running Finanacial charge assessment to post to  General Ledger", module);
          return ServiceUtil.returnError ("Error running Finanacial charge assessment to post to General Ledger");
        }        
      }
      
      // The result holds the ledger report maps, the per-item assessment rows, the customer group
      // index and the totals.
      Map Response = ServiceUtil.returnSuccess ("Done transfer to general ledger for financial charge assessment");
      Response.put ("ledgerPostList", ledgerPostList);
      Response.put ("assessmentList", assessmentList);
      Response.put ("groupList", groupList);
      Response.put ("totals", totals);
      
      return Response;
    }
}
