/*
 * Backs the accounts payable voucher screens, which share one page object. A numeric mode picks
 * the active view, and the getXxxMode predicates and getShowMenu read it. The page holds at most
 * one selected vendor, either a regular VendorValue or a MiscVendorValue, which address, name and
 * code getters read in that order. It keeps an in-memory list of GL distribution lines whose
 * running total is held in "totalDistAmount". Posting runs the "postVoucher" and
 * "postDailyExpDist" dispatcher services, and reportMode chooses the report file and CSV columns.
 * setDelegator must run first because it creates databaseUtil, which the vendor lookups use, and
 * loads the posting defaults.
 */
package com.fenvovex.page.ap;

import com.fenvovex.page.Page;
import com.fenvovex.rules.ApVoucherValue;
import com.fenvovex.rules.AutoExpenseValue;
import com.fenvovex.rules.BaseValue;
import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.rules.DisplayVendorValue;
import com.fenvovex.rules.GeneralLedgerValue;
import com.fenvovex.rules.MiscVendorValue;
import com.fenvovex.rules.VendorValue;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.JspFunctions;
import com.fenvovex.util.MapMaker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.ofbiz.base.util.Debug;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;
import org.ofbiz.service.GenericDispatcher;
import org.ofbiz.service.GenericServiceException;

/**
 * Keeps per-session state for voucher entry, distribution, posting and batch handling on top of
 * the Page argument map reached through put/get.
 */
public class VoucherEntryPage extends Page{

  	/**
  	 * Starts in voucher entry. Every mode predicate compares this value with one of the constants
  	 * below, so each constant must stay distinct.
  	 */
  	private int mode = VOUCHER_ENTRY_MODE;
  	/**
  	 * Only written by setPrevMode and read by getPrevMode; nothing else in this class switches
  	 * modes on it.
  	 */
  	private int mode_prev = VOUCHER_ENTRY_MODE;

  	public static final int VOUCHER_ENTRY_MODE = 1;
  	public static final int VOUCHER_POST_MODE = 2;
  	public static final int RECURRING_VOUCHER_MODE = 3;
  	public static final int VOUCHER_LIST_MODE = 4;
    public static final int VOUCHER_UPDATE_MODE = 6;
  	public static final int DISTRIBUTION_ENTRY_MODE = 5;
  	public static final int VOUCHER_POST_REPORT_MODE = 7;
  	public static final int DAILYEXP_LIST_MODE = 8;
  	public static final int VOUCHER_FIND_MODE = 9;

	/**
	 * Kept equal to distributionList.size() by the add, delete, set and clear methods;
	 * updateDistributionList replaces an entry in place and leaves it unchanged.
	 */
	private int distributionEntryCount = 0;
	private int updateEntryCount = -1; //for checking distribution entries on updating vouchers
	/**
	 * 1 orders vendors by vendorCode and 2 by name then vendorCode; setSortOption rebuilds
	 * orderByList from this value.
	 */
	public int sortOption = 1;

	/**
	 * Rebuilt by setSortOption. getOrderByList returns this same list, so callers that change it
	 * change the sort order.
	 */
	private LinkedList orderByList = new LinkedList();
	private String tableSortOption = "VendorCode";

	private double billedTotal = 0;

	private int totalVendors = 0;
	private int voucherTotal = 0;
	/**
	 * Null until setDelegator runs. setVendorCode dereferences it, so vendor lookups before that
	 * call fail.
	 */
	private DatabaseUtil databaseUtil = null;
  	/**
  	 * Replaced by each postVouchers run. It holds the service response maps for vouchers whose
  	 * post came back as "error" or "bypassed".
  	 */
  	private List errorList = new LinkedList();

  	/**
  	 * Maps a field name to its message text. clearArgs swaps in a new map, so a map obtained
  	 * earlier from getMessages no longer reflects the page.
  	 */
  	Map messages = new HashMap();

  	/**
  	 * Each entry is a Map, from a plain HashMap or an ApVoucherDist value, that must hold a Double
  	 * "distAmount" and usually a Long "lineNumber" equal to its 1-based position.
  	 */
  	private List distributionList = new LinkedList();

    private boolean newVoucherEntry = false;
    private String divisionCode = null;
    private String liabilityAccount = null;

    public Map getMessages(){
        return this.messages;
    }
  	/**
  	 * Checks run in a fixed order: distribution mode first, then batch sequencing, then the
  	 * division prompt, then the vendor state. Example: batch sequencing "Y" with no batch code
  	 * gives "apBatchCode", and the same setting with a batch code in post mode gives "reportDate".
  	 */
  	public String getFocusField(){
  	    if(getDistributionEntryMode())
  	        return "glAccountNumber";
            
        try{
            //if batch sequencing then focus to Batch Number
            if(((getApBatchCode() == null) || getApBatchCode().isEmpty()) && (getCompanyInfo().getBatchSequencing().equals("Y")))
                return "apBatchCode";
            else if((getApBatchCode() != null && !getApBatchCode().isEmpty()) && (getVoucherPostMode()) && (getCompanyInfo().getBatchSequencing().equals("Y")))
                return "reportDate";
            
        } catch(GenericEntityException ex){
            // The error is only logged, and the method falls through to the vendor checks below.
            Logger.getLogger(VoucherEntryPage.class.getName()).log(Level.SEVERE, null, ex);
        }
	    
	      // Reached when neither a regular nor a miscellaneous vendor is selected.
	      if(vendor == null && miscVendor == null){
	          // These defaults stay in place when the company lookup throws; stopAtApDivision is
	          // then "" and the method returns "vendorCode".
	          String changeDivisionFlag = "Y";
	          String stopAtApDivision = "";
              try{
                  stopAtApDivision = getCompanyInfo().getStopAtApDivision();
                  changeDivisionFlag = getSessionInfo().getOperator().getString("changeDivisionFlag");
                  // Focus moves to the division only when the company setting and the operator's
                  // flag are both "Y", compared without case.
                  if(stopAtApDivision != null && stopAtApDivision.equalsIgnoreCase("Y") && changeDivisionFlag != null && changeDivisionFlag.equalsIgnoreCase("Y")){
                	  System.out.println("will focus on the divisionCode field");
              	  	  return "divisionCode";  
                  } 
              }catch(GenericEntityException gee){
            	  System.out.println("can't find CompanyInfo value, for recnum = 70, this primary key may have been changed for Account Payable Control page");
              }
	          return "vendorCode";
	      }
	      else{
	          // A miscellaneous vendor has an editable name, so focus goes there. A selected
	          // regular vendor always lands on invoiceCode.
	          if(getIsMiscVendor()){
	              return "vendorName";
	          }
	          else if((String)get("invoiceCode") == null){
	              return "invoiceCode";
	          }
	          else
	              return "invoiceCode";
	      }



  	}
  	public Collection getMessagesValues(){
  		return this.getMessages().values();
  	}

    /**
     * Only one message is kept per field; a second call for the same field replaces the first.
     */
    public void setErrorMessage(String field, String message){
      Map messages = getMessages();
      messages.put(field, message);
    }

    public void removeErrorMessage(String field){
      Map messages = getMessages();
      messages.remove(field);
    }

    /**
     * A field whose stored message is null counts as having no error, because only a non-null
     * lookup result returns true.
     */
    public boolean hasErrorMessage(String field){
      Map messages = getMessages();
      String x = (String) messages.get(field);
      return (x != null);
    }

    public int getMode(){
  		return mode;
  	}

  	public void setMode(int mode){
  		this.mode = mode;
  	}

    public int getPrevMode(){
        return mode_prev;
    }

    public void setPrevMode(int mode){
        this.mode_prev = mode;
    }

    /**
     * Each getXxxMode predicate below is true only when the current mode equals its single
     * constant.
     */
    public boolean getVoucherFindMode(){
        if (getMode() == VOUCHER_FIND_MODE)
            return true;
        else
            return false;
    }

    public boolean getVoucherEntryMode(){
  		if (getMode() == VOUCHER_ENTRY_MODE)
  			return true;
  		else
  			return false;
  	}

    public boolean getVoucherUpdateMode(){
        if (getMode() == VOUCHER_UPDATE_MODE)
            return true;
        else
            return false;
    }

  	public boolean getVoucherListMode(){
  		if (getMode() == VOUCHER_LIST_MODE)
  			return true;
  		else
  			return false;
  	}

  	public boolean getVoucherPostMode(){
  		if (getMode() == VOUCHER_POST_MODE)
  			return true;
  		else
  			return false;
  	}

  	public boolean getRecurringVoucherMode(){
  		if (getMode() == RECURRING_VOUCHER_MODE)
  			return true;
  		else
  			return false;
  	}

  	public boolean getDistributionEntryMode(){
  		if (getMode() == DISTRIBUTION_ENTRY_MODE)
  			return true;
  		else
  			return false;
  	}

  	public boolean getVoucherPostReportMode(){
  		if (getMode() == VOUCHER_POST_REPORT_MODE)
  			return true;
  		else
  			return false;
    }

  	public boolean getDailyExpListMode(){
  		if (getMode() == DAILYEXP_LIST_MODE)
  			return true;
  		else
  			return false;
    }

  	/**
  	 * The menu is shown only in the entry, post, recurring and find modes. It is hidden in the
  	 * list, distribution, update, post report and daily expense list modes.
  	 */
  	public boolean getShowMenu(){
        if (mode != VOUCHER_ENTRY_MODE
  		  && mode != VOUCHER_POST_MODE
  		  && mode != RECURRING_VOUCHER_MODE
  		  && mode != VOUCHER_FIND_MODE){
  			return false;
  		}
  		else
  			return true;
  	}

    public void setNewVoucherEntry(boolean newVoucher){
        newVoucherEntry = newVoucher;
    }

    public Boolean getIsNewVoucherEntry(){
        return newVoucherEntry;
    }

    public String getTableSortOption(){
         return tableSortOption;
    }

    /**
     * Sets the order in which lists of vendors will be returned
     */
    public void setSortOption(String option){
        // Null, empty or non-numeric input keeps the previous sortOption but still rebuilds
        // orderByList. Example: "2" gives ["name", "vendorCode"] and a tableSortOption of
        // "vendorDisplayName".
        if (option != null && !option.equals("")){
          try{
            sortOption = Integer.parseInt(option);
          } catch (NumberFormatException ex){
            System.err.println(">> Number Format Exception");
          }
      }
      // The list is cleared first so keys from the earlier choice do not pile up. Any option other
      // than 1 or 2 leaves it empty and keeps the old tableSortOption.
      orderByList.clear();
      switch (sortOption){
          case 1:
               orderByList.add("vendorCode");
               this.tableSortOption ="vendorCode";
              break;
          case 2:
               orderByList.add("name");
               orderByList.add("vendorCode");
               this.tableSortOption ="vendorDisplayName";
               break;
      }
    }

    /**
   	 * @return Returns the orderByList.
   	 */
  	public LinkedList getOrderByList() {
  		return orderByList;
  	}

  	/**
  	 * Stores the list through the superclass, then adds the report parameters that the error
  	 * report reads.
  	 */
  	public void setCurrentList(List list){
        super.setCurrentList(list);
        try{
            if(getCompanyInfo().getBatchSequencing().equals("Y")){
                
                String batchCode = "";
                //need the batchCode here to print in Invoice Entry Error Report
                if(list != null && list.size() > 0){
                    // The batch code comes only from the first element, so every value in the list
                    // is assumed to belong to that batch. An empty list yields "".
                    BaseValue val = (BaseValue) list.get(0);
                    batchCode = val.getString("batchCode");
                }
                addParameter("batchCode", batchCode);
            }
        } catch(GenericEntityException ex){
            
        }
        // These parameters are added whether or not batch sequencing is on. The timestamp joins
        // the company business date with the current clock time.
        addParameter("companyInfo", getCompanyInfo());
        addParameter("dateAndTime", getLocalizationUtils().getDateFormat8Chars()
                    .format(getCompanyInfo().getBusinessDate()) + " " 
                    + getLocalizationUtils().getTimeFormat().format(new Date()));
    }

    /**
     * Reads the stored register number as text, parses it as a Long, adds one and writes it back
     * as text. Example: "41" becomes "42".
     */
    public void incrementDailyExpenseDistributionRegisterCount(){
        CompanyInfo companyInfo = getCompanyInfo();
        try{
            String registerCountStr = companyInfo.getDailyExpenseDistributionRegister();
            Long registerCount = (new Long(registerCountStr)) + 1L;
            companyInfo.setDailyExpenseDistributionRegister(registerCount.toString());;
        } catch(GenericEntityException ex){
            ex.printStackTrace();
        }
    }
    
    /**
     * The count is parsed as a Double and stored through intValue, which truncates. Example: "40"
     * becomes 41.0 and is stored as "41", and "40.7" also becomes "41".
     */
    public void incrementAccountsPayableVoucher(){
        
        CompanyInfo companyInfo = getCompanyInfo();
        
        try{ 
        	
            String voucherCountStr = companyInfo.getAccountsPayableVoucher();
            Double voucherCount = (new Double(voucherCountStr)) + 1.0;
            companyInfo.setAccountsPayableVoucher(""+voucherCount.intValue());
            
        } catch(GenericEntityException ex){
        	
            ex.printStackTrace();
            
        }
        
    }

    // ============================================POST TO DAILY EXPENSE======================================================
    
    public String reportMode = "postVoucher";
    /**
     * setReportFile and setAllCsvFields test for "postVoucher" and "clearTransaction", ignoring
     * case; any other value falls back to the daily expense report file.
     */
    public void setReportMode(String value){
        this.reportMode = value;
    }
    public String getReportMode(){
        return this.reportMode;
    }

    /**
     * get("reportDate") must hold a Date, which setPostDefaults stores. Both date parameters
     * append the current clock time.
     */
    public void setReportFile(){
      addParameter("dateAndTime", getLocalizationUtils().getDateFormat8Chars()
                    .format(getCompanyInfo().getBusinessDate()) + " " 
                    + getLocalizationUtils().getTimeFormat().format(new Date()));
      addParameter("reportDate", getLocalizationUtils().getDateFormat8Chars()
                    .format((Date)get("reportDate")) + " " 
                    + getLocalizationUtils().getTimeFormat().format(new Date()));
      addParameter("period", (String)get("period"));
      addParameter("fiscalYear", (String)get("fiscalYear"));
      addParameter("dailyExpenseDistributionRegister", get("dailyExpenseDistributionRegister"));
      // When reportMode matches neither branch, this file name stays and reportType keeps its
      // previous value.
      setReportFileName("apDailyExpenseDistribution.jasper");//default if will not go in either reportMode.equalsIgnoreCase -clearTransactions
      if(reportMode.equalsIgnoreCase("postVoucher")){
          reportType = "voucherList";
          this.setReportFileName("apVoucherPost.jasper");
      }
      else if (reportMode.equalsIgnoreCase("clearTransaction")){
          reportType = "apDailyExpense";
          this.setReportFileName("apDailyExpenseDistribution.jasper");
      }
    }

    /**
     * In "postVoucher" mode the list gets 10 columns: batch, vendor code, vendor name,
     * description, invoice, due date, division, voucher, amount and invoice date. In
     * "clearTransaction" mode it gets 8: the six shared columns plus invoice number and GL number.
     */
    public void setAllCsvFields(){
        List l = new ArrayList();
        l.add(setCsvField("batchCode", "batchNumber", null, null));
        l.add(setCsvField("vendorCode", "vendorCode", null, null));
        if(reportMode.equalsIgnoreCase("postVoucher")){
            l.add(setCsvField("vendorName", "vendorName", null, null));
            l.add(setCsvField("description", "description", null, null));
            l.add(setCsvField("invoiceCode", "invoiceCode", null, null));
            l.add(setCsvField("dueDate", "dueDate", null, JspFunctions.DATE));
        }
        l.add(setCsvField("divisionCode", "divisionCode", null, null));
        l.add(setCsvField("voucherCode", "voucher", null, null));
        l.add(setCsvField("invoiceAmount", "invoiceAmt", null, JspFunctions.CURRENCY));
        l.add(setCsvField("invoiceDate", "invoiceDate", null, JspFunctions.DATE));
        if(reportMode.equalsIgnoreCase("clearTransaction")){
            l.add(setCsvField("invoiceNumber", "invoiceCode", null, null));
            l.add(setCsvField("glNumber", "glcode", null, null));
        }
        setCsvFields(l);
    }

   /*
    * Injects the delegator into this object.
    */
  	public void setDelegator(GenericDelegator delegator){
      	super.setDelegator(delegator);
      	reportType = "voucherList";
      	outputType = "B";
        faxOk = "Y";
      	// The "miscVendor" argument starts false; clearArgs resets it to the same value.
      	put("miscVendor", new Boolean(false));
      	databaseUtil = DatabaseUtil.getDatabaseUtil(delegator);

        setPostDefaults();
  	}

    /**
     * Sets the default values for posting
     */
    public void setPostDefaults(){
        try{
            put("period", getCompanyInfo().getAccountingPeriod());
            put("fiscalYear", getCompanyInfo().getFiscalYear());
        }catch(GenericEntityException ex){
            ex.printStackTrace();
        }
        put("reportDate", getCompanyInfo().getBusinessDate());
    }
  /* ---------------------------------------------------------------------------------------
   * Distribution Entry methods
   * ---------------------------------------------------------------------------------------
   */

  	public void addtoDistributionList(Map map){
  		distributionList.add(map);

        addAsDouble("totalDistAmount", (Double)map.get("distAmount"));
  		incrementDistributionEntryCount();

  	}

    public void updateDistributionList(int index, Map map){
        Map apDist = getDistributionEntry(index);
        double oldAmount = ((Double)apDist.get("distAmount")).doubleValue();
        double newAmount = ((Double)map.get("distAmount")).doubleValue();
        apDist.put("glAccountNumber", map.get("glAccountNumber"));
        apDist.put("distAmount", new Double(newAmount));
        distributionList.set(index, apDist);
        double oldTotal = getAsDouble("totalDistAmount");
        double newTotal = oldTotal + newAmount - oldAmount;
        put("totalDistAmount", new Double(newTotal));
    }

    public List getDistributionList(){
    	return distributionList;
    }

  	/**
  	 * Takes the given list itself and recounts the total from zero, so every entry needs a
  	 * non-null Double "distAmount". Example: amounts 10.0 and 25.5 give a total of 35.5 and a
  	 * count of 2.
  	 */
  	public void setDistributionList(List list){
          distributionList = list;

          Double totalDistAmount = new Double(0);
          for(int i = 0; i < distributionList.size(); i++){
            Map distMap = (Map) distributionList.get(i);
            Double distAmount = (Double)distMap.get("distAmount");
            totalDistAmount = totalDistAmount + distAmount;
          }
          setDistributionEntryCount(distributionList.size());
          put("totalDistAmount", totalDistAmount);
  	}

    /**
     * get("voucher") must be a Map holding "invoiceAmount". The list is cleared first, so the
     * totals build up from zero through addtoDistributionList.
     */
    public void setDistributionList(AutoExpenseValue autoExpenseValue) throws GenericEntityException{
        clearDistributionList();

        List glCodeList = autoExpenseValue.getGlCodeList();
        Map  voucher  = (Map)get("voucher");
        Double        invoiceAmount = (Double)voucher.get("invoiceAmount");

        for(int i = 0; i < glCodeList.size(); i++){
            Map glMap = (Map)glCodeList.get(i);
            // Rows lacking a GL code or a rate are skipped, but line numbers still use i+1.
            // Example: valid rows at positions 0 and 2 get line numbers 1 and 3.
            if((glMap.get("glCode") != null) && (glMap.get("distributionRate") != null)){
                Map map = new HashMap();
                map.put("lineNumber", new Long(i+1));
                map.put("batchCode",  voucher.get("batchCode"));
                map.put("voucherCode",  voucher.get("voucherCode"));
                map.put("divisionCode",  voucher.get("divisionCode"));
                map.put("glAccountNumber", glMap.get("glCode"));
                // The rate is a percentage. Example: an invoice of 250.0 at rate 40.0 gives 100.0.
                Double distAmount = invoiceAmount * (Double)glMap.get("distributionRate") / 100;
                map.put("distAmount", distAmount);

                addtoDistributionList(getDelegator().makeValue("ApVoucherDist", map));
            }
        }
    }

    /**
     * Loads the stored ApVoucherDist rows for the current voucher in lineNumber order. Without a
     * current value it installs an empty list, and setDistributionList then rebuilds the total and
     * count.
     */
    public void loadDistributionList()
              throws GenericEntityException {

        List list = null;
        List orderBy = new LinkedList();
        orderBy.add("lineNumber");

        ApVoucherValue value = (ApVoucherValue)getCurrentValue();
        if(value != null){
          list = getDelegator().findByAnd("ApVoucherDist", MapMaker.get("voucherCode", value.getString("voucherCode")), orderBy);
        }
        if(list == null)
          list = new LinkedList();

  		setDistributionList(list);
  	}

    public void clearDistributionList(){
        // A new list is assigned instead of clearing the old one, so a list handed out earlier by
        // getDistributionList keeps its entries.
        distributionList = new LinkedList();
        put("totalDistAmount", new Double(0));
        setDistributionEntryCount(0);
    }

    public Map getDistributionEntry(int index){
        return (Map)distributionList.get(index);
    }

    /**
     * The entry's amount is taken off the total before the entry is removed, and the count goes
     * down by one.
     */
    public void deleteDistributionEntry(int index){
        Map apDist = getDistributionEntry(index);
        double oldAmount = ((Double)apDist.get("distAmount")).doubleValue();

        double oldTotal = getAsDouble("totalDistAmount");
        put("totalDistAmount", new Double(oldTotal - oldAmount));
        distributionList.remove(index);
        decrementDistributionEntryCount();
        //RESET LINE NUMBERS AFTER INDEX
        for(int i = index; i < distributionList.size(); i++){
            getDistributionEntry(i).put("lineNumber", new Long(i+1));
        }
    }


	public int getDistributionEntryCount(){
		return distributionEntryCount;
	}

	public void setDistributionEntryCount(int count){
		distributionEntryCount = count;
	}

	public void incrementDistributionEntryCount(){
	    distributionEntryCount ++;
	}

	public void decrementDistributionEntryCount(){
        distributionEntryCount --;
    }

    public int getUpdateEntryCount(){
        return updateEntryCount;
    }

    public void setUpdateEntryCount(int updateEntryCount) {
        this.updateEntryCount = updateEntryCount;
    }

    /**
     * Each side is rounded with the company's rounding before subtracting, and the difference is
     * rounded again. The result is 0 when fully distributed and negative when the lines exceed the
     * invoice.
     */
    public double getUnDistributedAmount(){
        CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(getDelegator());
        double invoiceAmount = companyInfo.round(getAsDouble("invoiceAmount"));
        double totalDistAmount = companyInfo.round(getAsDouble("totalDistAmount"));
        return companyInfo.round(invoiceAmount - totalDistAmount);
    }

    /**
     * Runs "postVoucher" synchronously once per voucher from getAllVouchers. The same args map is
     * reused, so only "voucher" changes between calls while fiscalYear and accountingPeriod stay.
     */
    public void postVouchers(){
        GenericDispatcher dispatcher = getDatabaseUtil().getDispatcher();
        Map args = new HashMap();
        List voucherList= getAllVouchers();
        errorList = new LinkedList();
        args.put("fiscalYear",get("fiscalYear"));
        args.put("accountingPeriod",get("period"));
        for(int i=0;i<voucherList.size();i++){
        	GenericValue apVoucher = (GenericValue) voucherList.get(i);
        	args.put("voucher", apVoucher);

        	/*
        	 * Responses look like this:
        	 *   ({voucherCode=00000000040, hideMessage=Y, successMessage=Post Voucher failed for Voucher# 00000000040, responseMessage=bypassed})
        	 */
        	try{
        		Map response = dispatcher.runSync("postVoucher", args);
                System.out.println("Response : " + response);
                String message = (String)response.get("responseMessage");
                // Only "error" and "bypassed" responses are kept, tagged with the voucher code. A
                // service exception is logged and adds nothing to errorList.
                if(message.equals("error") || message.equals("bypassed")){
                	response.put("voucherCode",apVoucher.getString("voucherCode"));
                	errorList.add(response);
                }
        	}
        	catch(GenericServiceException ex){
                System.out.println("---------------ERROR in Post Voucher Service---------------");
                String error = "Error in Post Voucher Service for Voucher # : "+apVoucher.getString("voucherCode");
                Debug.logError(ex, error, module);
            }
        }
    }

    /**
     * Restricted to the active batch when apBatchCode is non-blank, otherwise every ApVoucher row
     * is read, ordered by division and then voucher code. Returns null when the lookup throws.
     */
    public List getAllVouchers(){
        List orderBy = new LinkedList();
        orderBy.add("divisionCode");
        orderBy.add("voucherCode");
        List voucherList = null;
        try{
            if(getApBatchCode() != null && !getApBatchCode().trim().isEmpty()){
                Map m = new HashMap();
                m.put("batchCode", getApBatchCode());
                
                voucherList = getDelegator().findByAnd("ApVoucher", m, orderBy);
            }
            else
                voucherList = getDelegator().findAll("ApVoucher", orderBy);
        } catch(GenericEntityException ex){
            ex.printStackTrace();
        }
        return voucherList;
    }

    /**
     * Returns the service response, or null when the service throws.
     */
    public Map clearTransactions() throws GenericEntityException{
        GenericDispatcher dispatcher = getDatabaseUtil().getDispatcher();
        Map response = null;
        Map args = new HashMap();
        args.put("reportDate",get("reportDate"));
        args.put("fiscalYear",get("fiscalYear"));
        args.put("period",get("period"));
        args.put("batchCode",getApBatchCode());
        try{
            // The register is incremented and copied into the arguments before the service runs,
            // so setReportFile passes the new number to the report. The increment also stands when
            // the service then fails.
            incrementDailyExpenseDistributionRegisterCount();
            put("dailyExpenseDistributionRegister", getCompanyInfo().getDailyExpenseDistributionRegister());
            response = dispatcher.runSync("postDailyExpDist", args);
            System.out.println("Response : " + response);
        } catch(GenericServiceException ex){
            System.out.println("---------------ERROR in Clear Transactions Service for Voucher---------------");
            String error = "Error in postGlTransfer Service";
            Debug.logError(ex, error, module);
        }
        return response;
    }

    public List getErrorList(){
        return errorList;
    }

    //  ============ Voucher Update related methods  ============
    public void loadVoucher(int index){
        List vouchers = getCurrentList();
        if (index >= 0 && index < vouchers.size()){
            clearArgs();
            setCurrentValue((ApVoucherValue)vouchers.get(index));

            // Stored 1-based for display. Example: index 0 is shown as voucher 1.
            put("currentVoucherNumber", index+1);
            loadVoucher((ApVoucherValue)vouchers.get(index));
        } else {
            throw new IllegalStateException("loadVoucher not enough vouchers:  "+vouchers.size()+" requesting "+index);
        }
    }

    /**
     * Copies the voucher fields into the argument map, mirrors the division and liability codes
     * into their own fields, then resolves the vendor.
     */
    public void loadVoucher(ApVoucherValue apVoucher){
        put("invoiceCode",      apVoucher.getString("invoiceCode"));
        put("voucherCode",      apVoucher.getString("voucherCode"));

        put("invoiceDate",      apVoucher.getDate("invoiceDate"));               //may be null
        put("invoiceAmount",    apVoucher.getDouble("invoiceAmount"));
        put("nonDiscountAmount",apVoucher.getDouble("nonDiscountAmount"));
        put("discountPercent",  apVoucher.getDouble("discountPercent"));
        put("discountAmount",   apVoucher.getDouble("discountAmount"));
        put("discountDate",     apVoucher.getDate("discountDate"));              //may be null
        put("dueDate",          apVoucher.getDate("dueDate"));                   //may be null
        put("checkNumber",      apVoucher.getString("checkNumber"));
        put("lineNumber",       apVoucher.getString("lineNumber"));
        put("termsCode",        apVoucher.getString("termsCode"));
        put("bankCode",         apVoucher.getString("bankCode"));

        put("divisionCode",     apVoucher.getString("divisionCode"));
        put("liabilityCode",    apVoucher.getString("liabilityCode"));

        put("description",      apVoucher.getString("description"));

        setDivision(apVoucher.getString("divisionCode"));
        setLiabilityAccount(apVoucher.getString("liabilityCode"));
        // The voucher code goes along because miscellaneous vendor rows are looked up by
        // voucherCode rather than vendorCode.
        setVendorCode(apVoucher.getString("vendorCode"), apVoucher.getString("voucherCode"));
        
    }
    /**
     * Reads the plain vendorCode field, not getVendorCode, so a selected vendor object alone does
     * not count. A blank field falls back to the code saved by clearArgs.
     */
    public String getDefaultVendorCode(){
    	
      if(vendorCode == null || vendorCode.trim().length() == 0)
        return getPreviousVendorCode();

      return vendorCode;
    	
    }
    /**
     * Set only in clearArgs, from the vendor code in effect just before the arguments are cleared.
     */
    private String previousVendorCode = null;
    public String getPreviousVendorCode(){
    	
    	return previousVendorCode;
    	
    }

    public String apBatchCode;
    public String getApBatchCode(){
        return apBatchCode;
    }
    public void setApBatchCode(String batchCode){
        this.apBatchCode = batchCode;
    }

    /**
     * The current vendor code must be captured before super.clearArgs and before the vendor fields
     * are nulled below, or previousVendorCode would be lost. A null code leaves the earlier saved
     * value in place.
     */
    public void clearArgs(){
        System.out.println("VENDOR CODES START:  "+previousVendorCode+" "+getVendorCode()+" "+getPreviousVendorCode());
        if (getVendorCode() != null)
            previousVendorCode = getVendorCode();
        super.clearArgs();

    	put("miscVendor", new Boolean(false));
    	vendor = null;
    	miscVendor = null;
        vendorName = null;
        vendorCode = null;
        messages = new HashMap();
        System.out.println("VENDOR CODES END:  "+previousVendorCode+" "+getVendorCode()+" "+getPreviousVendorCode());
   }
   /**
    * getVendorCode returns "9999999" whenever a miscellaneous vendor is set, so that case is
    * covered as well as a typed code.
    */
   public boolean getIsMiscVendor(){

      if(getVendorCode() != null && getVendorCode().equals("9999999")){
        return true;
      }
      return false;
   }

    /**
     * Picks the overload by runtime type and clears the other kind, so at most one vendor is set.
     * A null or any other subtype changes nothing.
     */
    public void setVendor(DisplayVendorValue vendor){
        if (vendor instanceof MiscVendorValue){
            this.vendor = null;
            setVendor((MiscVendorValue) vendor);
        } else if (vendor instanceof VendorValue) {
            this.miscVendor = null;
            setVendor((VendorValue) vendor);
        }
    }

    MiscVendorValue miscVendor = null;
    /**
     * Unlike the DisplayVendorValue overload, this does not clear a regular vendor. getVendorCode
     * and getVendorName check miscVendor first, so it wins when both are set.
     */
    public void setVendor   (MiscVendorValue miscVendor){
        this.miscVendor = miscVendor;
    }

    VendorValue vendor = null;
    public void setVendor(VendorValue vendor){
        this.vendor = vendor;
    }
    private String vendorName;

    private String vendorCode;

    /**
     * Joins the trimmed parts as "code - name". Example: "V100 " and "Paper Supply " give "V100 -
     * Paper Supply". Returns "" when the code is null, even if a name exists.
     */
    public String getVendorDisplayName(){

      String vendorCode = getVendorCode();
      String vendorName = getVendorName();
      if(vendorCode != null && vendorName != null)
        return vendorCode.trim() + " - " + vendorName.trim();
      else if(vendorCode != null && vendorName == null)
        return vendorCode;
      return "";

    }


    /**
     * With a regular vendor selected, the value goes into the field, but getVendorName keeps
     * returning the vendor's own name.
     */
    public void setVendorName(String vendorName){
        if (miscVendor != null)
            miscVendor.setString("vendorName", vendorName);
        else
            this.vendorName = vendorName;
    }
    public String getVendorName(){
        if (miscVendor != null)
            return miscVendor.getString("vendorName");
        else if (vendor != null)
            return vendor.getString("name");

        return vendorName;
    }
    /**
     * Order of precedence: the miscellaneous vendor's fixed code, then the regular vendor's code,
     * then the plain field.
     */
    public String getVendorCode(){
    	
      if(miscVendor != null)
          return "9999999";

      if(vendor != null)
          return vendor.getString("vendorCode");

      return vendorCode;
    }

    /**
     * Does nothing for a null vendor code, or for "9999999" with a blank voucher code. The
     * overloads it calls do not clear the other vendor kind; loadVoucher(int) empties both through
     * clearArgs first.
     */
    public void setVendorCode(String vendorCode, String voucherCode) {

    	if (vendorCode != null && vendorCode.equals("9999999")) {

    		if (voucherCode != null && voucherCode.trim().length() != 0) {
    			setVendor((MiscVendorValue) databaseUtil.getJustOne("MiscVendor", "voucherCode", voucherCode));
    		}

    	} else if (vendorCode != null && !vendorCode.equals("9999999")){

    		setVendor((VendorValue) databaseUtil.getJustOne("Vendor", "vendorCode", vendorCode));;

    	}

    }

    /**
     * Null clears everything. "9999999" drops only the regular vendor. The code of the already
     * selected vendor just stores the field and skips the lookup. Any other code looks up the
     * Vendor row, drops the miscellaneous vendor and leaves the field as it was.
     */
    public void setVendorCode(String vendorCode){

      if(vendorCode == null){
          miscVendor = null;
          vendor = null;
          this.vendorCode = null;
      }
      else if(vendorCode.equals("9999999")) {
          vendor = null;
      }
      else{
          if(vendor != null && vendorCode.equals(vendor.getString("vendorCode"))){
            this.vendorCode = vendorCode;
            return;
          }
          miscVendor = null;
          vendor = (VendorValue) databaseUtil.getJustOne("Vendor", "vendorCode", vendorCode);
      }

    }
    /**
     * Returns the regular vendor's auto expense code only when an AutoExpense row with that key
     * exists. It returns null with no regular vendor, with no row, or when the lookup throws.
     */
    public String getVendorAutoExpenseCode(){
    	if (vendor != null){
	    	String autoExpenseCode = vendor.getString("autoExpenseCode");

	    	try {
	    		GenericValue value = getDelegator().findByPrimaryKey("AutoExpense", MapMaker.get("autoExpenseCode",autoExpenseCode));
	    		if (value == null) {
	    			return null;
	    		}

	    	} catch (GenericEntityException ex){
	    		return null;
	    	}

	    	return autoExpenseCode;
    	}

    	return null;

    }

    /**
     * The address, city, state and zip setters write only into a miscellaneous vendor and throw
     * IllegalStateException when none is set.
     */
    public void setAddressLine1(String addressLine1){
        if (miscVendor == null)
            throw new IllegalStateException("Setting address line 1 when miscVendor is null");

        miscVendor.set("address1", addressLine1);
    }
    /**
     * A miscellaneous vendor gives its raw address1 field, a regular vendor gives its formatted
     * address line, and no vendor gives "".
     */
    public String getAddressLine1(){
        if (miscVendor != null){
            return miscVendor.getString("address1");
        } else if (vendor != null){
            return vendor.getFormattedAddress().getLine1();
        }

        else return "";
    }
    public void setAddressLine2(String addressLine2){
        if (miscVendor == null)
            throw new IllegalStateException("Setting address line 2 when miscVendor is null");

        miscVendor.set("address2", addressLine2);
    }
    public String getAddressLine2(){
        if (miscVendor != null){
            return miscVendor.getString("address2");
        } else if (vendor != null){
            return vendor.getFormattedAddress().getLine2();
        }


        else return "";
    }
    public String getAddressLine3(){
        if (vendor != null){
            return vendor.getFormattedAddress().getLine3();
        }

        else return "";
    }
    public String getAddressLine4(){
        if (vendor != null){
            return vendor.getFormattedAddress().getLine4();
        }
        else return "";
    }
    public void setCity(String city){
        if (miscVendor == null)
            throw new IllegalStateException("Setting city when miscVendor is null");

        miscVendor.set("city", city);
    }
    /**
     * Unlike the address-line getters, the city, state and zip getters throw when no miscellaneous
     * vendor is set instead of returning "".
     */
    public String getCity(){
        if (miscVendor == null)
            throw new IllegalStateException("Getting city when miscVendor is null");

        return miscVendor.getString("city");
    }
    public void setState(String state){
        if (miscVendor == null)
            throw new IllegalStateException("Setting state when miscVendor is null");

        miscVendor.set("state", state);
    }
    public String getState(){
        if (miscVendor == null)
            throw new IllegalStateException("Getting state when miscVendor is null");

        return miscVendor.getString("state");
    }
    public void setZip(String zip){
        if (miscVendor == null)
            throw new IllegalStateException("Setting zip when miscVendor is null");

        miscVendor.set("zip", zip);
    }
    public String getZip(){
        if (miscVendor == null)
            throw new IllegalStateException("Getting zip when miscVendor is null");

        return miscVendor.getString("zip");
    }



    /**
    *   Method getDefaultGLAccount
    *   Gets the default glAccount based on the vendor code.
    */
    public GeneralLedgerValue getDefaultGLAccount() throws GenericEntityException{
    	GeneralLedgerValue ledger = null;
		String vendorCode = getVendorCode();
		GenericValue vendor = getDelegator().findByPrimaryKey("Vendor", MapMaker.get("vendorCode",vendorCode));
		if (vendor != null){
			ledger = (GeneralLedgerValue)getDelegator().findByPrimaryKey("GeneralLedger",MapMaker.get("glCode",vendor.getString("expenseCode")));
		}
		return ledger;
	}
    /**
     * Set by loadVoucher alongside the "divisionCode" argument, but kept apart from the argument
     * map, so clearArgs does not reset it.
     */
    public String getDivision(){
        return divisionCode;
    }
    public void setDivision(String divisionCode){
        this.divisionCode = divisionCode;
    }
    public String getLiabilityAccount(){
        return liabilityAccount;
    }
    public void setLiabilityAccount(String liabilityAccount){
        this.liabilityAccount = liabilityAccount;
    }

    /**
     *	Method getVendorMessage
     *	gets the vendor message
     */
    public String getVendorMessage() throws GenericEntityException{
    	String message = null;
    	GenericValue vendorMesg = getDelegator().findByPrimaryKey("VendorMessage",MapMaker.get("vendorCode",getVendorCode(),"type","V"));
    	if (vendorMesg != null){
    		message = vendorMesg.getString("message");
    	}
    	return message;
    }

    /**
     * @param vendorCode -  Vendor Code Value
     * @param poNumber - PO Number value (optional)
     * @param dailyRegisterNumber- DailyRegister Number Value (optional)
     * @param divisionCode - Division Code value (optional)
     * @param type - Transaction type (should be specified)
     * @return - List of StockHistory Values (Empty list if no results)
     */
    public List getPoreceivings(String vendorCode, Long poNumber, Long dailyRegisterNumber,
        String divisionCode, String type){
        List returnList = new LinkedList();
        Map m = new HashMap();
        m.put("vendorCode", vendorCode);
        m.put("poNumber", poNumber);
        m.put("dailyRegisterNumber", dailyRegisterNumber);
        m.put("divisionCode", divisionCode);
        m.put("transactionType", type);
        try{
          returnList = getDelegator().findByAnd("StockHistory", m);
        return returnList;
      } catch (GenericEntityException ex){
            ex.printStackTrace();
        }
        return new LinkedList();
    }

    /**
     * Releases the current batch (apBatch): clears its busy flag if it has vouchers,
     * otherwise removes it from the database
     */
    public void clearBatch(){
        System.out.println("CLEARING THE BATCH FROM AP VOUCHER");
        if((apBatchCode != null) && (!apBatchCode.toString().trim().isEmpty())){
            System.out.println("BATCH CODE: " + apBatchCode);
            Map m = new HashMap();
            m.put("batchCode", apBatchCode);
            BaseValue batchVal = (BaseValue)getDatabaseUtil().getJustOneNullIfAbsent("ApBatch", m);
            try{
                if(batchVal != null){
                    List voucherList = getDelegator().findByAnd("ApVoucher", m);
                    if(voucherList != null && voucherList.size() > 0){
                       batchVal.set("batchBusy", null);
                       batchVal.store();
                        System.out.println("BATCH FOUND AND CLEARED.");
                    } else {
                       batchVal.remove();
                        System.out.println("BATCH FOUND AND DELETED.");
                    }
                } else {
                    System.out.println("NO BATCH FOUND!!");
                }
                apBatchCode = null;
            } catch(GenericEntityException ex){
                System.out.println("Exception: ");
                ex.printStackTrace();
            }
        } else {
            System.out.println("NO ACTIVE BATCH CODE FOUND!!");
        }
    }

}
