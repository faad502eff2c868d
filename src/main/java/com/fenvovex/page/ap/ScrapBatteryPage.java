/*
 * Prints checks for scrap purchases and posts the purchase to the ledgers. The setters hold the
 * check number, bank, vendor, date and voucher code. setDelegator seeds the check date from the
 * company business date and sets the report type. setCurrentList sorts the check elements by check
 * number and loads bank and company report parameters, so setBankCode must be called before it.
 * postData runs in one user transaction: it reads up to eight pounds/price lines from the request,
 * writes stock register rows, updates the warehouse item's cost and quantity, then writes the AP
 * voucher, its distribution and the AP batch, rolling back on any exception. getMicrLine fills the
 * bank's MICR template for the printed check.
 */
package com.fenvovex.page.ap;

import com.fenvovex.page.Page;
import com.fenvovex.rules.ApVoucherDistValue;
import com.fenvovex.rules.ApVoucherValue;
import com.fenvovex.rules.BankValue;
import com.fenvovex.rules.BaseValue;
import com.fenvovex.rules.ItemValue;
import com.fenvovex.rules.OperatorValue;
import com.fenvovex.rules.StockRegisterValue;
import com.fenvovex.rules.VendorValue;
import com.fenvovex.rules.WarehouseItemValue;
import com.fenvovex.rules.WarehouseValue;
import com.fenvovex.util.Address;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.MapComparator;
import com.fenvovex.util.SortField;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.transaction.SystemException;
import javax.transaction.UserTransaction;

import org.ofbiz.base.util.Debug;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.transaction.TransactionFactory;

public class ScrapBatteryPage extends Page
{
   private String  checkNumber   = null;
   private String  bankCode      = null;
   private String  vendor        = null;
   /**
    * Stays null until setDelegator or a parseable setCheckDate sets it; getCheckDate covers the
    * null case.
    */
   private Date    checkDate     = null;
  
   private String  voucherCode   = null;


   public void setCheckNumber(String s)
   {
      checkNumber = s;
   }

   public String getCheckNumber()
   {
      return checkNumber;
   }

   public void setBankCode(String s)
   {
      bankCode = s;
   }

   public String getBankCode()
   {
      return bankCode;
   }

   public void setVendor(String vendor)
   {
      this.vendor = vendor;
   }

   public String getVendor()
   {
      return vendor;
   }
      
   public Date getCheckDate()
   {
      // Falls back to the company business date whenever no date is stored.
      if (checkDate != null)
         return checkDate;
      else
         return getCompanyInfo().getBusinessDate();
   }

   public void setCheckDate(String s)
   {
      getDatabaseUtil();
      // If the text does not parse to a date, the previously stored date is kept rather than
      // cleared.
      Date tempDate = DatabaseUtil.getAsDate(s);
      if (tempDate != null)
         checkDate = tempDate;
   }
   
   public void setVoucherCode(String voucherCode)
   {
      this.voucherCode = voucherCode;
   }   
   
   public String getVoucherCode()
   {
      return voucherCode;
   }
   
   public void setReportFile()
   {
      setReportFile("checkPrintMark.jasper");
   }

   /**
    * Always portrait; a null or blank format name falls back to checkPrintMark.jasper, the same
    * file the no-argument overload uses.
    */
   public void setReportFile(String checkFormat)
   {
      setLandscape(false);

      if (checkFormat == null || checkFormat.trim().length() == 0)
         setReportFileName("checkPrintMark.jasper");
      else
         setReportFileName(checkFormat);
   }

   @Override
   public void setDelegator(GenericDelegator delegator)
   {
      super.setDelegator(delegator);

      try
      {
         // Any failure reading the business date becomes an IllegalStateException with no message,
         // so the page cannot be set up without company info.
         checkDate = getCompanyInfo().getBusinessDate();
      }
      catch (Exception e)
      {
         throw new IllegalStateException();
      }

      reportType = "checkPrint";
      outputType = "B";
      faxOk      = "Y";
   }

   public boolean getCheckCompanyDetails() throws GenericEntityException
   {
      //If all null, return true. Otherwise, false.
      if (getCompanyInfo().getCompanyName() == null
         && getCompanyInfo().getAddress1() == null
         && getCompanyInfo().getAddress2() == null
         && getCompanyInfo().getCity() == null
         && getCompanyInfo().getState() == null
         && getCompanyInfo().getZip() == null
         && getCompanyInfo().getBusinessDate() == null
         && getCompanyInfo().getCheckFlag() == null)
         return true;
      else
         return false;
   }

   @Override
   public void setCurrentList(List l)
   {
      // The same list object is then sorted in place, so the caller's list is reordered too.
      super.setCurrentList(l);

      //Now sort by checkNumber.
      MapComparator comparator = new MapComparator();
      List sortFields = new LinkedList();
      sortFields.add(new SortField("checkNumber", (short)0)); //you can add more than one
      comparator.setFieldList(sortFields);
      Collections.sort(l, comparator);
      
      for(int i=0;i<l.size();i++)
      {
    	  // Every element is cast to CheckElement here, so a list holding anything else fails with
    	  // ClassCastException.
    	  System.out.println("SORTING: "+((CheckElement)l.get(i)).getCheckNumber());
      }
      
      // Looks the bank up by the code from setBankCode, so that setter must run first; a missing
      // bank aborts before any report parameter is added.
      BankValue bank = (BankValue)getDatabaseUtil().getJustOne("Bank", "bankCode", getBankCode());

      if (bank == null)
         throw new IllegalStateException("Bank was not set");

      addParameter("companyInfo", getCompanyInfo());
      addParameter("companyAddress", getCompanyInfo().getAddress());
      addParameter("bankAddress", new Address(bank));
      addParameter("bank", bank);
      addParameter("databaseUtil", getDatabaseUtil());
      addParameter("delegator", getDelegator());

      // Passes the list already sorted by check number.
      addParameter("completeList",l);
   }

   public void setNextVoucherNumber() throws GenericEntityException
   {
      // Zero-pads to six digits: voucher "000123" parses to 123 and is saved as "000124". A null
      // or non-numeric voucherCode throws NumberFormatException before anything is saved. A value
      // past 999999 is written with seven digits, because DecimalFormat does not cut integer
      // digits.
      NumberFormat formatter = new DecimalFormat("000000");
      int voucherNumber = Integer.parseInt(voucherCode);
      String nextVoucherNumber = formatter.format(voucherNumber+1);
      getCompanyInfo().setNextVoucherNumber(nextVoucherNumber);
      getCompanyInfo().save();
   }
   
   /**
    * Returns true only if every write committed. Any exception is logged, the transaction is
    * rolled back, and false is returned.
    */
   public boolean postData(HttpServletRequest request)
   {
      UserTransaction ut = TransactionFactory.getUserTransaction();
      Boolean success = true;
      ApVoucherValue apVoucher = null;
      ApVoucherDistValue apVoucherDist = null;      
      
      try
      {
    	  // Reserve a stock register row id for every line with non-zero pounds and price
    	  List rowIds = new LinkedList();
    	  Long rowId = null;
    	  for(int i=1;i<=8;i++)
    	  {
	    	  try
	    	  {
	    		  Double pounds 	= new Double(request.getParameter("pounds"+i));
	    		  Double price 		= new Double(request.getParameter("unitPrice"+i));
		    	  if(pounds.doubleValue()!=0.0 && price.doubleValue()!=0.0) 
		    	  {
		    		  rowId = getDelegator().getNextSeqIdLong("StockRegister");
		    		  rowIds.add(rowId);
		    	  }
	    	  }
	    	  catch(Exception ex)
	    	  {
	    		  
	    	  }
    	  }
    	  
    	  
    	
          
         System.out.println("STARTED POSTING THE CHCK PRINT DATA");
    	 ut.begin();
    	 
    	 OperatorValue operator = getSessionInfo().getOperator();
    	 
    	 /*
    	  * Now check if there exist a ScrapDivision with the users division code
    	  */
    	 
    	 Map m = new HashMap();
    	 m.put("divisionCode", operator.getString("divisionCode"));
    	 BaseValue scrapDivision = (BaseValue)(getDatabaseUtil().getJustOneNullIfAbsent("ScrapDivision", m)) ;
    	 
    	 List l = getDelegator().findAll("ScrapControl");
         // Takes the first ScrapControl row, or null when the table is empty.
         BaseValue scrapControl = (l != null && l.size() > 0 ? (BaseValue)l.get(0) : null);
         
         /*
          * Now update the stock transaction table and warehouse item data
          */
         
         ItemValue item = (ItemValue)(getDatabaseUtil().getJustOne("Item", "itemCode",  request.getParameter("itemCode"))); 
         
         WarehouseValue warehouse =(WarehouseValue)getDatabaseUtil().getJustOne("Warehouse", "warehouseCode", operator.getString("warehouseCode"));
         
         WarehouseItemValue warehouseItem = WarehouseItemValue.getWarehouseItemValue(
        		 		item.getString("itemCode"), warehouse.getString("warehouseCode"), getDelegator());
        		 
        		      
         System.out.println("CREATING THE STOCK TRANSACTION RECORD: ");
         Double quantity 	= new Double(request.getParameter("pounds1"));
         Double unitPrice 	= new Double(request.getParameter("unitPrice1"));
         
         Map stockRegisterMap = new HashMap();
         // Second pass. A line whose values both parse takes the next reserved id from the head of
         // the list. Quantity and price change only when both are non-zero; otherwise the values
         // from the previous line carry over. A parse failure, or get(0) on an exhausted id list,
         // throws and is skipped by continue.
         for(int i=1;i<=8;i++)
         {
        	 try
	    	  {
	    		  Double pounds 	= new Double(request.getParameter("pounds"+i));
	    		  Double price 		= new Double(request.getParameter("unitPrice"+i));
		    	  if(pounds.doubleValue()!=0.0 && price.doubleValue()!=0.0) 
		    	  {
		    		  quantity 		= pounds;
		    		  unitPrice		= price;
		    	  }
		    	  rowId = (Long) rowIds.get(0);
		    	  rowIds.remove(0);
	    	  }
	    	  catch(Exception ex)
	    	  {
	    		  continue;
	    	  }
         
	         // The map is reused across iterations, but every key is overwritten on each pass, so
	         // no value from a previous line survives.
	         stockRegisterMap.put("rowid", rowId);
	         stockRegisterMap.put("warehouseCode", operator.getString("warehouseCode"));
	         stockRegisterMap.put("itemCode", request.getParameter("itemCode"));
	         stockRegisterMap.put("transactionDate", getCompanyInfo().getBusinessDate());
	         stockRegisterMap.put("quantity", quantity);
	         stockRegisterMap.put("unitCost", unitPrice);
	         // Auto-unboxed product, for example 50 pounds at 0.40 gives 20.0.
	         stockRegisterMap.put("changeInInventoryValue", (quantity * unitPrice));
	         stockRegisterMap.put("transactionType", "R");
	         // Built from request parameters as bank code, a dash, then check number, for example
	         // B1 and 1001 give "B1-1001".
	         stockRegisterMap.put("reference", request.getParameter("bankCode")+"-"+request.getParameter("checkNumber"));
	         stockRegisterMap.put("stockingUomCode", (item != null ? item.getString("sellingUomCode") : ""));
	         
	         StockRegisterValue stockRegister = (StockRegisterValue)getDelegator().create("StockRegister", stockRegisterMap);
	         System.out.println("CREATED THE STOCK TRANSACTION RECORD: "+stockRegister);
	         
	         System.out.println("UPDATING THE WAREHOUSE ITEM RECORD: ");
	         
	         Double newAverageCostD = new Double("0");
	         // The cost restarts at the unit price when stock on hand is zero or negative, or when
	         // the receipt would bring the quantity to exactly zero. This also avoids dividing by
	         // zero below.
	         if (warehouseItem.getDouble("quantity") <= 0 || (warehouseItem.getDouble("quantity").doubleValue() + quantity.doubleValue()) == 0)
	         {
	            newAverageCostD = unitPrice.doubleValue();
	         }
	         else
	         {
	            double onHandQuantity = warehouseItem.getDouble("quantity");
	            double averageCost    = warehouseItem.getDouble("averageCost");
	
	            // Weighted average cost: 100 on hand at 0.30 plus 50 received at 0.40 gives (30 +
	            // 20) / 150 = 0.3333.
	            newAverageCostD = new Double(((averageCost * onHandQuantity) + (quantity.doubleValue() * unitPrice.doubleValue())) / (onHandQuantity + quantity.doubleValue()));
	         }
	         warehouseItem.set("averageCost", newAverageCostD);
	         // The item is updated and stored on every line, so the next line's average is
	         // computed against the quantity that now includes this receipt.
	         warehouseItem.addTo("quantity", quantity.doubleValue());
	         warehouseItem.addTo("monthToDateReceipts", quantity.doubleValue());
	         warehouseItem.set("lastCost", unitPrice);
	         warehouseItem.set("lastActivityDate", getCompanyInfo().getBusinessDate());
	         warehouseItem.store();
         }
         
         /*
          * Post information in the ap voucher table
          */
         System.out.println("CREATING AP VOUCHER RECORD: ");
         
         // Uses the division's batch code and falls back to the ScrapControl batch code when it is
         // blank.
         String batchCode = scrapDivision.getStringBlankIfNull("batchCode");
         
         if(scrapDivision != null && scrapDivision.getStringBlankIfNull("batchCode").isEmpty())
        	 batchCode = scrapControl.getString("batchCode");
         
         Map apVoucherMap = new HashMap();
         apVoucherMap.put("batchCode", batchCode);
         // The voucher code doubles as the invoice code. Both amounts come from the extendedPrice
         // parameter, not from a sum of the posted lines.
         apVoucherMap.put("voucherCode", voucherCode);
         apVoucherMap.put("vendorCode", request.getParameter("vendorCode"));
         VendorValue vendor = (VendorValue)getDatabaseUtil().getJustOne("Vendor", "vendorCode", request.getParameter("vendorCode"));
         apVoucherMap.put("vendorName", (vendor != null ? vendor.getString("name") : ""));
         apVoucherMap.put("invoiceCode", voucherCode);
         apVoucherMap.put("invoiceDate", getCompanyInfo().getBusinessDate());
         apVoucherMap.put("invoiceAmount", new Double(request.getParameter("extendedPrice")));
         apVoucherMap.put("nonDiscountAmount", new Double(request.getParameter("extendedPrice")));
         apVoucherMap.put("discountPercent", new Double("0.0"));
         apVoucherMap.put("discountAmount", new Double("0.0"));
         apVoucherMap.put("discountDate", null);
         apVoucherMap.put("dueDate", getCompanyInfo().getBusinessDate());
         apVoucherMap.put("checkNumber", request.getParameter("checkNumber"));
         apVoucherMap.put("lineNumber", new Long("1"));
         apVoucherMap.put("termsCode", scrapControl.getString("termsCode"));
         apVoucherMap.put("bankCode", request.getParameter("bankCode"));
         apVoucherMap.put("divisionCode", operator.getString("divisionCode"));
         apVoucherMap.put("liabilityCode", getCompanyInfo().getDefaultLiabilityAccount());
         apVoucherMap.put("description", request.getParameter("itemCode"));
         
         apVoucher = (ApVoucherValue)getDelegator().create("ApVoucher", apVoucherMap);
         System.out.println("CREATED THE AP VOUCHER RECORD: "+apVoucher);
         
         System.out.println("CREATING AP VOUCHER DIST RECORD: ");
         
         Map voucherDistMap = new HashMap();
         voucherDistMap.put("lineNumber", new Long("1"));
         voucherDistMap.put("batchCode", batchCode);
         voucherDistMap.put("voucherCode", voucherCode);
         voucherDistMap.put("divisionCode", operator.getString("divisionCode"));
         voucherDistMap.put("glAccountNumber", scrapDivision.getString("glCode"));
         voucherDistMap.put("distAmount", new Double(request.getParameter("extendedPrice")));
         
         apVoucherDist = (ApVoucherDistValue)getDelegator().create("ApVoucherDist", voucherDistMap);
         System.out.println("CREATED THE AP VOUCHER DIST RECORD: "+apVoucherDist);
         
         /*
          * Update the AP Batch table
          */
         
         m = new HashMap();
    	 m.put("batchCode", batchCode);
         BaseValue batchVal = (BaseValue)(getDatabaseUtil().getJustOneNullIfAbsent("ApBatch", m));
         String operatorName = operator.getString("loginName");
         // Keeps at most the first 8 characters, for example "jsmithson2" becomes "jsmithso";
         // shorter names pass through unchanged.
         operatorName = operatorName.substring(0,(operatorName.length() > 8 ? 8 : operatorName.length()));
         
         // Creates the ApBatch row if it is absent, otherwise updates it; both paths set the same
         // status, last voucher, operator and busy values.
         if(batchVal == null) //The record does not exist
         {
        	 m = new HashMap();
        	 m.put("batchCode", batchCode);
        	 m.put("status", "1");
        	 m.put("lastOperatorCode", operatorName);
        	 m.put("lastVoucherCode", voucherCode);
        	 m.put("lastDateUpdated", new java.util.Date());
        	 m.put("batchBusy", "N");
        	 
        	 BaseValue batch = (BaseValue)getDelegator().makeValue("ApBatch", m);
        	 batch.create();
         }
         else
         {
        	 batchVal.set("status", "1");
        	 batchVal.set("lastOperatorCode", operatorName);
        	 batchVal.set("lastVoucherCode", voucherCode);
        	 batchVal.set("lastDateUpdated", new java.util.Date());
        	 batchVal.set("batchBusy", "N");
        	 batchVal.store();
         }
         
         // Commits only after the stock, warehouse, voucher, distribution and batch writes all
         // succeed.
         ut.commit();
      }
      catch (Exception e)
      {
         e.printStackTrace();
         System.out.println("---------------EXCEPTION IN CREATING AP VOUCHER---------------");
         String error = "Exception in creating AP Voucher";
         Debug.logError(e, error, module);
         
         try
         {
            // success is cleared before the rollback is attempted, so the method returns false
            // even if the rollback itself throws.
            success = false;
            ut.rollback();
         }
         catch(IllegalStateException ex)
         {
            ex.printStackTrace();
         }
         catch(SecurityException ex)
         {
            ex.printStackTrace();
         }
         catch(SystemException ex)
         {
            ex.printStackTrace();
         }
      }
      
      return success;
   }
   
   
   /**
    * Throws IllegalStateException when the bank is null or has no micrLine template.
    */
   public String getMicrLine(BankValue bank) throws GenericEntityException
   {
      if (bank == null)
         throw new IllegalStateException("No Bank for: " + getString("checkingAccountNumber"));

      String micrLine = bank.getString("micrLine");

      if (micrLine == null)
         throw new IllegalStateException("Micr Line has not been setup.");

      System.out.println("MICR LINE: " + bank.getString("micrLine"));
      System.out.println("ABA CODE: " + bank.getString("abaCode"));
      System.out.println("ACCOUNT CODE: " + bank.getString("accountCode"));
      System.out.println("CHECK NUMBER: " + getString("checkNumber"));

      // Replaces each placeholder with the bank field. replaceAll treats the replacement as a
      // pattern, so a null field throws NullPointerException and a "$" or "\" in a value is read
      // specially.
      micrLine = micrLine.replaceAll("\\{ABA_CODE\\}", bank.getString("abaCode"));
      micrLine = micrLine.replaceAll("\\{ACCOUNT_CODE\\}", bank.getString("accountCode"));
      micrLine = micrLine.replaceAll("\\{TRANSIT_CODE\\}", bank.getString("transit"));
      // Uses the checkNumber field set on this page.
      micrLine = micrLine.replaceAll("\\{CHECK_NUMBER\\}", checkNumber);
      // replace dashes with "D" for the MICR font
      micrLine = micrLine.replaceAll("-", "D");

      System.out.println("MICR " + micrLine);
      return micrLine;
   }
}
