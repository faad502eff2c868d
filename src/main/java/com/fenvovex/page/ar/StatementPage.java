/*
 * Builds accounts-receivable customer statements and delivers each one by email, fax, printer or a
 * shared spreadsheet export, depending on the customer's send method. A caller sets the delegator
 * first, which seeds the statement date and the cover-sheet flag. It then fills in the aging
 * cutoffs, column headers, per-customer send methods and addresses, and the isSend flags before
 * calling generateStatements. That method counts the customer list and then walks it. For each
 * customer, processCustomer sets report parameters through processCustomerAddress and getItemList,
 * which ages every open item, builds the detail rows and writes the aging totals back to the
 * customer record. The rows are then either added to the spreadsheet list or rendered once with
 * the default report files, or once for each qualifying MultiPage record.
 */
package com.fenvovex.page.ar;

import com.fenvovex.page.Page;
import com.fenvovex.page.util.FaxPage;
import com.fenvovex.page.util.SendEmailPage;
import com.fenvovex.rules.ArOpenItemValue;
import com.fenvovex.rules.ArTransactionValue;
import com.fenvovex.rules.BaseValue;
import com.fenvovex.rules.CustomerContactViewValue;
import com.fenvovex.rules.CustomerValue;
import com.fenvovex.rules.MultiPageValue;
import com.fenvovex.rules.PrinterAssignmentValue;
import com.fenvovex.rules.TaxValue;
import com.fenvovex.util.JspFunctions;
import com.fenvovex.util.MapComparator;
import com.fenvovex.util.MapMaker;
import com.fenvovex.util.SimpleChecks;
import com.fenvovex.util.SortField;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRException;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;
import org.ofbiz.entity.condition.EntityExpr;
import org.ofbiz.entity.condition.EntityOperator;

/**
 * All choices are kept in fields between requests, so a statement run works with whatever the
 * setters last stored; the page compares mode only against the two constants below.
 */
public class StatementPage extends Page
{
  public static final int INITIAL_PAGE = 1;
  public static final int RESULTS_MODE = 2;

  /**
   * Starts on the initial page; any value other than the two constants makes both
   * getInitialPageMode and getResultsMode return false.
   */
  int mode = INITIAL_PAGE;

  private boolean doSend = false;

  /**
   * "Y" selects the OVER-days column headers and any other value selects the BEFORE-date headers,
   * but only when the company does not age by due date.
   */
  private String statementAging = "Y";
  /**
   * The four cutoff texts fall back to 30, 60, 90 and 120 when the setter gets blank or null
   * input; the text is stored as typed, without parsing.
   */
  private String daysOne = "30";
  private String daysTwo = "60";
  private String daysThree = "90";
  private String daysFour = "120";
  private String dateOne = "";
  private String dateTwo = "";
  private String dateThree = "";
  private String dateFour = "";
  /**
   * The yes/no flags hold "Y" or "N", and their setters turn blank input back into the default;
   * "Y" here makes generateStatements filter customers through anyItemToCheck.
   */
  private String overDueDaysRange = "N";
  private String includeZeroBalance = "N";
  /**
   * With "N", open items with a negative balance or account type O or T go to the credit and
   * current columns; any other value lets them be aged by date like other items.
   */
  private String ageCredits = "N";
  /**
   * Passed to the report as a parameter; any value other than "N" also adds longPoNumber to each
   * item row in getItemList.
   */
  private String ifPrintLongPo = "N";
  /**
   * Empty means all divisions; otherwise getItemList and anyItemToCheck both restrict the
   * open-item query to this division.
   */
  private String divisionCode = "";

  /**
   * Defaults to the company business date in setDelegator; items dated after it are counted as
   * future, and it is written to the customer as lastStatementDate and endOfPeriodDate.
   */
  private Date statementDate = null;
  /**
   * startDate and endDate bound the window tested by anyItemToCheck; a null startDate makes that
   * check compare the statement date against each item's due date instead.
   */
  private Date startDate = null;
  private Date endDate = null;

  /**
   * Aging cutoffs used by getItemList; an aging column can only hold items when each cutoff is no
   * later than the one before it and no later than the statement date.
   */
  private Date date1 = null;
  private Date date2 = null;
  private Date date3 = null;
  private Date date4 = null;
  /**
   * These header texts are appended after "OVER " or "BEFORE " in generateStatements and are
   * ignored when the company ages by due date.
   */
  private String column1HeaderDays = null;
  private String column2HeaderDays = null;
  private String column3HeaderDays = null;
  private String column4HeaderDays = null;
  private String column1HeaderDate = null;
  private String column2HeaderDate = null;
  private String column3HeaderDate = null;
  private String column4HeaderDate = null;


  private String startingDays = "CUR";
  private String endingDays = "120";

  /**
   * "1" orders items by division and reference; "3" orders by job, transaction date, division and
   * reference; any other value orders by job, division and reference.
   */
  private String sortOption = "1";

  private String sendMethodQueryString =  "";

  /**
   * Printer used when there are no MultiPage records, or when a MultiPage record's printer is "?";
   * a null or empty code falls through to the printer assignment for the report type.
   */
  private String printerCode = null;

  // control which method(email, fax or print) should be applied to which customer
  private String currentCustomerCode = null;
  /**
   * Maps a customer code to "E", "F", "P" or "X"; a customer missing from this map is never
   * processed by generateStatements, and an empty map makes every send action available.
   */
  private Map customerSendMethod = new HashMap();
  /**
   * A customer with no matching contact gets an empty string here, and sendOneEmailOrFax then
   * returns false for that customer.
   */
  private Map sendTo = new HashMap(); // will save the customerCode to emailAddress or faxNumber map
  /**
   * Recomputed from the "faxCover" entry before each send, so the value put by setDelegator
   * decides it.
   */
  private boolean doCover = false;

  // whether do the sent of a specific way
  private boolean isSendEmail = false;
  /**
   * A customer is processed only when its method letter and the matching flag here are both set,
   * so clearing a flag skips every customer with that method.
   */
  private boolean isSendFax = false;
  private boolean isSendXLS = false;
  private boolean isSendPrint = false;

  // will decide display of which types buttons, email button, fax button, print button, none or any
  private boolean isAllowSendEmail = false;
  /**
   * Recomputed by setAllowSendMethods; while customerSendMethod is empty, the getters return true
   * whatever these hold.
   */
  private boolean isAllowSendFax = false;
  private boolean isAllowSendPrint = false;
  private boolean isAllowSendXLS = false;
  /**
   * Loaded from company info on first use and then cached.
   */
  private String internalCustomerCode = null;

  /**
   * Gathers rows from every "X" customer in one run; generateStatements replaces it at the start
   * and exports it once at the end.
   */
  private List currentListForXLS = new LinkedList();
  public List getCurrentListForXLS() {return currentListForXLS;}


  /**
   * The send-count getters read this list, while generateStatements works on the list passed to
   * it.
   */
  private List customerList = null;

  public void setPrinterCode(String printerCode)
  {
  	this.printerCode = printerCode;
  }

  public String getPrinterCode()
  {
  	return printerCode;
  }

  /** Constructor
   **/
  public StatementPage()
  {

  }
  /** Set the delegator
   **/
  public void setDelegator(GenericDelegator delegator)
  {
  	// The superclass must receive the delegator first so that getCompanyInfo can reach the
  	// database; the business date then becomes the default statement date, which setStatementDate
  	// may replace later.
  	super.setDelegator(delegator);
  	statementDate=getCompanyInfo().getBusinessDate();
    reportType = "arStatement";
    outputType = "B";
    faxOk = "Y";

    // Any failure while reading the cover flag is swallowed, leaving "faxCover" unset;
    // generateStatements and processCustomer treat a missing value as no cover sheet.
    MultiPageValue mpv = getStatementMultiPage();
    // reportType is not a primarykey, so there may be more than one records
    // findByPrimaryKey will throw exception out when there are more than one records
		               try
		               {

        	                if (mpv != null)
        	                {

        	                	doCover = mpv.getDoPrintCover();
        	                	// Stored as "Y" or "N" under "faxCover", which is the only cover
        	                	// setting the send code reads back.
        	                	put("faxCover", (doCover) ? "Y": "N");

        	                }

		               }catch(Exception e)
		               {
		               } // no cover sheet
  }

  /** return the flag indicating if user is on the initial page
   **/
  public boolean getInitialPageMode()
  {
  	// True only when mode equals INITIAL_PAGE.
  	if(mode==INITIAL_PAGE){return true;}else{return false;}

  }

  /** Set page to results mode
   ** @param mode the mode flag to set
   **/
  public void setMode(int mode)
  {
  	this.mode=mode;
  }

  /** Check for results mode
   ** @return statement for mode
   **/
  public boolean getResultsMode()
  {
  	if(mode==RESULTS_MODE){return true;}else{return false;}
  }

  public boolean getIfMultiPageExist()
  {
  	List<MultiPageValue> l = null;
    // Runs the MultiPage query on every call, since getStatementMultiPage keeps no result.
    if (getStatementMultiPage() != null)
    {
      return true;
    }else
    {
      return false;
    }
  }

  /**
   * Chooses one statement MultiPage record: the single record if there is exactly one, else the
   * first hard-copy record, else the last record read; for example, with two records and neither a
   * hard copy, the second is returned.
   */
  public MultiPageValue getStatementMultiPage()
  {
    List<MultiPageValue> l =null;
    MultiPageValue mpvSave = null;
    try{
		 // On a query failure the message is printed and mpvSave is still null, so the caller sees
		 // the same result as when no records exist.
		 l = getDelegator().findByAnd("MultiPage", MapMaker.get("reportType", "arStatement"));
     if (l.size() == 1) return (MultiPageValue)l.get(0);

     for(MultiPageValue mpv: l)
     {
       mpvSave = mpv;
       if (mpv.getIsHardCopy()) return mpv;
     }

    } catch( GenericEntityException gee)
    {
  	  System.out.println("EXCEPTION!!! IN getMultiPageExist(), findByAnd of MultiPage records");
    }

    // Null when the query returned no rows; otherwise the last record, because no hard-copy record
    // was found.
    return mpvSave;
  }

  /** Return the statement date
   ** @return the statement date
   **/
  public Date getStatementDate()
  {
  	return statementDate;
  }
  /** Set the statement date
   ** @param value the date string to set
   **/
  public void setStatementDate(String value)
  {
    // Text that does not convert to a date leaves the previous statement date in place, instead of
    // clearing it.
    Date tempDate=getDatabaseUtil().getAsDate(value);
    if(tempDate!=null){statementDate=tempDate;}
  }

  public void setStartDate(Date value)
  {
	  startDate = value;
  }
  public void setEndDate(Date value)
  {
	  endDate = value;
  }

  // for date headers start
  public void setDate1(Date value)
  {
	  date1 = value;
  }
  public void setDate2(Date value)
  {
	  date2 = value;
  }
  public void setDate3(Date value)
  {
	  date3 = value;
  }
  public void setDate4(Date value)
  {
	  date4 = value;
  }
  public void setColumnHeaderDays(String column1days, String column2days, String column3days, String column4days)
  {
	  // The day texts are shown after "OVER " in the three aging headers when statementAging is
	  // "Y".
	  column1HeaderDays = column1days;
	  column2HeaderDays = column2days;
	  column3HeaderDays = column3days;
	  column4HeaderDays = column4days;
  }
  public void setColumnHeaderDate(String column1date, String column2date, String column3date, String column4date)
  {
	  // The date texts are shown after "BEFORE " in the three aging headers when statementAging is
	  // not "Y".
	  column1HeaderDate = column1date;
	  column2HeaderDate= column2date;
	  column3HeaderDate = column3date;
	  column4HeaderDate = column4date;
  }
  // for date headers end


  /** return the Over Due Days Range
   ** @return the Over Due Days Range
   **/
  public String getOverDueDaysRange()
  {
  	return overDueDaysRange;
  }

  public void setOverDueDaysRange(String value)
  {
  	// Null or blank input becomes "N", so generateStatements can call equals on the field without
  	// a null check.
  	if(value==null||value.trim().length()==0){value="N";}
  	overDueDaysRange=value;
  }
  public String getIncludeZeroBalance()
  {
  	return includeZeroBalance;
  }

  public void setIncludeZeroBalance(String value)
  {
  	if(value==null||value.trim().length()==0){value="N";}
  	includeZeroBalance=value;
  }

  public String getAgeCredits()
  {
  	return ageCredits;
  }

  public void setAgeCredits(String value)
  {
  	if(value==null||value.trim().length()==0){value="N";}
  	ageCredits=value;
  }

  public String getIfPrintLongPo()
  {
  	return ifPrintLongPo;
  }

  public void setIfPrintLongPo(String value)
  {
  	if(value==null||value.trim().length()==0){value="N";}
  	ifPrintLongPo=value;
  }

  /** return the statement aging value
   ** @return the statement aging value
   **/
  public String getStatementAging()
  {
  	return statementAging;
  }

  /** Set the aging value
   ** @param value the value to set
   **/
  public void setStatementAging(String value)
  {
  	// Blank input restores "Y", the OVER-days header style.
  	if(value==null||value.trim().length()==0){value="Y";}
  	statementAging=value;
  }

  /** return the division code
   ** @return the divisin code
   **/
  public String getDivisionCode()
  {
  	return divisionCode;
  }

  /** set the division code
   ** @param value the value to set
   **/
  public void setDivisionCode(String value)
  {
  	// Null becomes empty so that getItemList and anyItemToCheck can call length() to decide
  	// whether to filter by division.
  	if(value==null){value="";}
  	divisionCode=value;
  }

  /** return the days forecast one
   ** @return the days forecast one
   **/
  public String getDaysOne()
  {
  	return daysOne;
  }

  /** Set the days forecaste one
   ** @param value the value to set
   **/
  public void setDaysOne(String value)
  {
  	if(value==null||value.trim().length()==0){value="30";}
  	daysOne=value;
  }

  /** return the days forecast two
   ** @return the days forecast two
   **/
  public String getDaysTwo()
  {
  	return daysTwo;
  }

  /** Set the days forecaste two
   ** @param value the value to set
   **/
  public void setDaysTwo(String value)
  {
  	if(value==null||value.trim().length()==0){value="60";}
  	daysTwo=value;
  }

  /** return the days forecast three
   ** @return the days forecast three
   **/
  public String getDaysThree()
  {
  	return daysThree;
  }

  /** Set the days forecaste three
   ** @param value the value to set
   **/
  public void setDaysThree(String value)
  {
  	if(value==null||value.trim().length()==0){value="90";}
  	daysThree=value;
  }

  /** return the days forecast four
   ** @return the days forecast four
   **/
  public String getDaysFour()
  {
  	return daysFour;
  }

  /** Set the days forecaste four
   ** @param value the value to set
   **/
  public void setDaysFour(String value)
  {
  	if(value==null||value.trim().length()==0){value="120";}
  	daysFour=value;
  }

  /** return the starting days
   ** @return the starting days
   **/
  public String getStartingDays()
  {
  	return startingDays;
  }

  /** Set the starting days
   ** @param value the starting days
   **/
  public void setStartingDays(String value)
  {
  	// Blank input restores "CUR".
  	if(value==null||value.trim().length()==0){value="CUR";}
  	startingDays=value;
  }

  /** return the ending days
   ** @return the ending days
   **/
  public String getEndingDays()
  {
  	return endingDays;
  }

  /** Set the endingDays
   ** @param value the days to set
   **/
  public void setEndingDays(String value)
  {
  	if(value==null||value.trim().length()==0){value="120";}
  	endingDays=value;
  }


  /**
   * Returns how many customers processCustomer reported as sent without error; customers that are
   * filtered out or not enabled for their send method are not counted.
   */
  public int generateStatements(List customerList)
         throws Exception
  {
  	// A new list for each run keeps spreadsheet rows from an earlier run from being exported
  	// again.
  	currentListForXLS = new LinkedList();

  	boolean processFlag = false;
    int count = 0;
    int successCount = 0;
    CustomerValue customer = null;
    int willSendCount = 0;

    for(count=0; count<customerList.size(); count++)
    {
      customer = (CustomerValue)customerList.get(count);
      processFlag = true;
      if(overDueDaysRange.equals("Y"))
      {
        // Only with the overdue-range option does a customer need an item in the date window;
        // otherwise every customer passes this filter.
        processFlag = anyItemToCheck(customer);
      }

      String sendMethod = (String)getCustomerSendMethod().get(customer.getString("customerCode"));
      boolean willSendFlag = false;

      // Example: a customer mapped to "F" is skipped when isSendFax is false, even if it has a fax
      // number; a customer with no entry is always skipped.
      if ( sendMethod != null &&
      		 ((sendMethod.equals("E") && isSendEmail)
          || (sendMethod.equals("F") && isSendFax)
          || (sendMethod.equals("P") && isSendPrint)
          || (sendMethod.equals("X") && isSendXLS))
          )

      { willSendFlag = true;}

      if (willSendFlag && processFlag) willSendCount++;
    }

    // The count comes from the same filter the second loop applies, so changing one condition
    // without the other makes the displayed count, such as "12 Customers", disagree with the
    // customers actually processed.
    setBatchReferenceThree(willSendCount + " Customers"); // display only those will be sent
    setBatchRun(true);

    // setup date and time parameter
    SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yy hh:mm:ss");
    addParameter("companyInfo",getCompanyInfo());
    addParameter("dateAndTime",dateformat.format(new Date()));
    addParameter("statementDate",statementDate);
    addParameter("ifPrintLongPo",ifPrintLongPo);

    String faxCover = (String)get("faxCover");
    // A missing or non-"Y" "faxCover" value means no cover sheet.
    doCover = ((faxCover == null || !faxCover.equals("Y"))) ? false : true;

    String companyAddress = getCompanyInfo().getCompanyName();
    String companyAddress1 = getCompanyInfo().getAddress1();
    String companyAddress2 = getCompanyInfo().getAddress2();
    String companyAddress3 = getCompanyInfo().getCity() + " " + getCompanyInfo().getState() + " " + getCompanyInfo().getZip();
    String companyAddress4 = "Phone: " + getCompanyInfo().getPhone();
    String companyAddress5 = "Fax: " + getCompanyInfo().getFax();

    //get rid of empty address line
    if (companyAddress1 == null || companyAddress1.length() == 0) { companyAddress1 = companyAddress2; companyAddress2 = ""; }
    // Each check moves the next line up one slot, and the moved line is tested by the following
    // statement. Example: with address2 blank, slot 2 receives the city line, slot 3 the phone
    // line, slot 4 the fax line, and slot 5 becomes empty.
    if (companyAddress2 == null || companyAddress2.length() == 0) { companyAddress2 = companyAddress3; companyAddress3 = ""; }
    if (companyAddress3 == null || companyAddress3.length() == 0) { companyAddress3 = companyAddress4; companyAddress4 = ""; }
    if (companyAddress4 == null || companyAddress4.length() == 0) { companyAddress4 = companyAddress5; companyAddress5 = ""; }


    addParameter("companyAddress1", companyAddress1);
    addParameter("companyAddress2", companyAddress2);
    addParameter("companyAddress3", companyAddress3);
    addParameter("companyAddress4", companyAddress4);
    addParameter("companyAddress5", companyAddress5);
    addParameter("companyAddress",companyAddress);

    // Due-date aging uses fixed headers; otherwise the headers are built from either the day texts
    // or the date texts, depending on statementAging.
    if(!getCompanyInfo().getArAgingMethod().equals("D"))
    {

      if (getStatementAging().equals("Y"))
      {
          addParameter("column1header","OVER "+column1HeaderDays);
          addParameter("column2header","OVER "+column2HeaderDays);
          addParameter("column3header","OVER "+column3HeaderDays);
      }else
      {
          addParameter("column1header","BEFORE "+column1HeaderDate);
          addParameter("column2header","BEFORE "+column2HeaderDate);
          addParameter("column3header","BEFORE "+column3HeaderDate);
      }
    }else
    {
      addParameter("column1header","1-30");
      addParameter("column2header","31-60");
      addParameter("column3header","61andover");
    }

    // The second pass applies the same filter and renders each qualifying customer; an exception
    // from processCustomer ends the run and propagates to the caller.
    for(count=0; count<customerList.size(); count++)
    {
      customer = (CustomerValue)customerList.get(count);

      processFlag = true;

      if(overDueDaysRange.equals("Y"))
      {
        processFlag = anyItemToCheck(customer);
      }

      // check if we will do screen display, email and fax, or print
      String sendMethod = (String)getCustomerSendMethod().get(customer.getString("customerCode"));
      boolean willSendFlag = false;

      if ( sendMethod != null &&
      		 ((sendMethod.equals("E") && isSendEmail)
          || (sendMethod.equals("F") && isSendFax)
          || (sendMethod.equals("P") && isSendPrint)
          || (sendMethod.equals("X") && isSendXLS))
          )
      {  willSendFlag = true;}

      if (willSendFlag && processFlag)
      {
        if(processCustomer(customer))
        {
          successCount++;
        }
        System.out.println("\n!!!!!!!!!!!!!after processCustomer: " + customer.getString("customerCode") + " success count= " + successCount);
      }

    }

    // The spreadsheet is built once, after every customer has been seen, so a single file holds
    // the rows of all "X" customers in list order.
    if (currentListForXLS != null && currentListForXLS.size() > 0)
    {
    	System.out.println("XLS REPORT GENERATING");
    	clearReport(); //Release the the previous created objects
    	setAllCsvFields();
	    setCsvXlsDataSource(currentListForXLS);
	    getListAsXLS();
    }
    setBatchRun(false);

    return successCount;
  }

  //
  // will return true when sent or print without any error. false if has errors
  private boolean processCustomer(CustomerValue customerContactVal)
          throws Exception
  {
    // use primary key to find the full customer record
    CustomerValue customer = (CustomerValue)getDelegator().findByPrimaryKey("Customer", MapMaker.get("customerCode", customerContactVal.getString("customerCode")));

    // The list entry may carry only part of the customer, so the full Customer row is read by code
    // first; jobCount is the number of Job rows for that customer.
    List jobList = getDelegator().findByAnd("Job", MapMaker.get("customerCode", customer.getString("customerCode")));
    addParameter("jobCount", new Integer(jobList.size()));

    GenericValue message =  getDelegator().findByPrimaryKey("CustomerMessage", MapMaker.get("customerCode", customer.getString("customerCode"), "messageType", "S"));

    // A missing message row becomes an empty string, so the report always receives a value for
    // statementMessage.
    if(message != null)
    {
      addParameter("statementMessage", message.getString("messageText"));
    } else
    {
      addParameter("statementMessage", "");
    }

    processCustomerAddress(customer);

    // getItemList also sets the aging totals and message parameters and stores the customer
    // record, so it must run before any rendering below.
    setCurrentList(getItemList(customer));

    addParameter("customerCode",customer.getString("customerCode"));
    addParameter("termsDescription", customer.getTermsDescription());
    pdfOk = "Y";
    htmlOk = "Y";
    faxOk = "Y";
    textOk = "Y";
    referenceOne = customer.getString("customerCode");
    referenceTwo = "";

    setLandscape(false);

    boolean sendSuccess =  true;

    setTxtReportFileName("arStatementText.jasper");
    setGfxReportFileName("arStatement.jasper");

    // The method is read again here because XLS customers only contribute rows and are never
    // rendered individually.
    String sendMethod = (String)getCustomerSendMethod().get(customer.getString("customerCode"));



    // The rows are only appended; sendSuccess stays true, and nothing is rendered until
    // generateStatements exports the combined list.
    if(sendMethod != null && sendMethod.equals("X") && isSendXLS)
    {
    	 currentListForXLS.addAll(getCurrentList());
    }
    else
    {
      // if there is no MultiPage records, only one statment per page
			List<MultiPageValue> l = getDelegator().findByAnd("MultiPage", MapMaker.get("reportType", "arStatement"));

			System.out.println("\n$$$$$$$$$$$$$$$$$$$$$$$$StatementPrint.java multipages size is: " + l.size());
			// Without MultiPage records, one output is made with the default report files: email
			// or fax when doSend is set, otherwise the page's printer code.
			if(l.size() ==0)
			{
				if(getDoSend())
				{
				   sendSuccess = sendOneEmailOrFax(customer);
				}else
				{
					String printerCode = getPrinterCode();
					sendSuccess = sendOneToPrinter(printerCode);
				}
			}// end of if there is no MultiPage records for AR_STATEMENT


    // Numbers the qualifying records so that reference three reads, for example, "2 " followed by
    // the second record's description.
    int mpvCounter = 0;

    // Runs only when MultiPage records exist; a record flagged for none of hard copy, email or fax
    // produces no output.
    for (MultiPageValue mpv: l) // there is MultiPage records
    {
    	// print statement from info saved on this MultiPage record
    	if (mpv.getIsHardCopy()  ||  mpv.getIsEmailCopy() || mpv.getIsFaxCopy())
    	{

          // Every report file name is set from this record, so the chosen output format renders
          // this record's report definition.
          mpvCounter ++;
          // setup the ReportFileName
          setReportFileName(mpv.getReportDefFromArgs());

          // may run TxtReportFileName as faxing, GfxReportFileName as email
          setTxtReportFileName(mpv.getReportDefFromArgs());
          setGfxReportFileName(mpv.getReportDefFromArgs());

          System.out.println("\n this Multipage report file name is: " + mpv.getReportDefFromArgs());

          if (mpv.getIsFaxCopy())
          {
          	 setTxtReportFileName(mpv.getReportDefFromArgs());
          }

          if (mpv.getIsEmailCopy())
          {
          	 setGfxReportFileName(mpv.getReportDefFromArgs());
          }

          //Here we need to check if this statement page config fax with cover or not.
          String faxCover = (String)get("faxCover");
          // Re-read on each pass so that the cover decision for this record follows the current
          // "faxCover" value.
          doCover = ((faxCover == null || !faxCover.equals("Y"))) ? false : true;

          setReferenceThree(mpvCounter + " " + mpv.getDescription());

          if(getDoSend())
          {
                 sendSuccess = sendOneEmailOrFax(customer);
          }else
          {
          	 // The session supplies a printer for this record; "?" falls back to the page printer,
          	 // and an empty or null result is passed on as null so the report-type assignment is
          	 // used.
          	 String printerCode = getSessionInfo().getPrinterCode(mpv);

             if (printerCode.equals("?") )  // printer has not been set for this multipage record, so get printer code from statements page
             {
             	  printerCode = getPrinterCode();
             }

             sendSuccess = sendOneToPrinter( (printerCode  !=null && !printerCode.isEmpty()) ? printerCode : null); //send to printer with printerCode
          }

				  // Runs after every output, before the next record sets its report files.
				  clearReportInfo();

        } // end of if hardCopy or emailCopy or faxCopy
      } // there are MultiPage records
    } // end of if not sent as XLS

    // Each output overwrites sendSuccess, so the value returned is the result of the last output
    // made for this customer.
    return sendSuccess;
  }

/**
 * Defines the spreadsheet columns; each key names an entry in the row maps built by getItemList,
 * and transaction detail rows carry no customer keys, so those columns have nothing to show on
 * them.
 */
public void setAllCsvFields()
{
    List l = new ArrayList();//17
    l.add(setCsvField("customerCode", "customer.code", null, null));
    l.add(setCsvField("statementDate", "statementDate", null, JspFunctions.DATE));
    l.add(setCsvField("name1", "customerList.name1", null, null));
    l.add(setCsvField("name2", "RolodexPage.name2", null, null));
    l.add(setCsvField("address1"));
    l.add(setCsvField("address2"));
    l.add(setCsvField("city"));
    l.add(setCsvField("state"));
    l.add(setCsvField("zip"));
    l.add(setCsvField("country"));
    l.add(setCsvField("termsDescription", null, "Terms Description", null));
    l.add(setCsvField("date", "date",null ,null));
    l.add(setCsvField("itemNumber", "itemNumber.short",null,null));
    l.add(setCsvField("itemDescription", "description",null,null));
    l.add(setCsvField("reference", "reference",null,null));
    l.add(setCsvField("discountAmount", "discount",null,JspFunctions.CURRENCY));
    l.add(setCsvField("invoiceAmount", "amount",null,JspFunctions.CURRENCY));
    l.add(setCsvField("balance", "balance",null,JspFunctions.CURRENCY));

    setCsvFields(l);
}


  private boolean sendOneEmailOrFax(CustomerValue customer)
            throws Exception
  {
  	 List contacts = null;

  	 // Both maps are keyed by customer code and filled earlier through setCustomerSendMethod and
  	 // setInitialSendTo.
  	 String sendMethod = (String)getCustomerSendMethod().get(customer.getString("customerCode"));
  	 String sendTo = (String)getSendTo().get(customer.getString("customerCode"));
  	 // Returns false only when no address or number was recorded; if the method letter does not
  	 // match an enabled flag, nothing is sent and true is still returned.
  	 if (!SimpleChecks.isZeroLength(sendTo))
  	 {

  	 	// The sender is the operator's email address, and the PDF attachment is named after the
  	 	// subject, for example "AR Statement: C100.pdf".
  	 	if (sendMethod.equals("E") && isSendEmail)
  	 	{
        SendEmailPage emailPage = new SendEmailPage();
        emailPage.setDelegator(getDelegator());
        emailPage.setSessionInfo(getSessionInfo());
        emailPage.setSendFrom(getSessionInfo().getOperator().getString("email"));

        emailPage.setSendTo(sendTo);
        emailPage.setSubject("AR Statement: " + customer.getString("customerCode"));
        emailPage.setAttachmentDisplay(emailPage.getSubject() +  ".pdf");
        emailPage.setMessage("");
        emailPage.setAttachmentList(Arrays.asList(new String[] {getReportAsPDF()}));

        emailPage.sendEmail(); // this will email

  	 	}

  	 	// The fax record is filled from the customer's AP contact, phone and name; the cover sheet
  	 	// follows doCover.
  	 	if (sendMethod.equals("F") && isSendFax)
  	 	{
        sendToPrinterByReportType("Q"); //have to call this before create a fax record, so reportInfoCode is setup.
        FaxPage fp = new FaxPage();
        fp.setDelegator(getDelegator());
        fp.setSessionInfo(getSessionInfo());
        fp.setReportInfoCode(getReportInfoCode());
        fp.put("from", getSessionInfo().getOperator().getString("fullName"));
        fp.put("faxNumber", sendTo);

        fp.put("attention",customer.getString("apContactName"));

        fp.put("phoneNumber",customer.getString("phone1"));
        fp.put("company", customer.getString("name1"));
        fp.put("subject","AR Statement: " + customer.getString("customerCode"));
        fp.put("message","");
        fp.put("recipientType","C");
        fp.put("recipient",customer.getString("name1"));
        fp.put("status","P");

        fp.setIncludeCover((doCover) ? "Y" : "N");

        fp.sendFax(); // this will fax
  	 	}

  	 	return true;
  	 }

  	 return false;
  }

  private boolean sendOneToPrinter(String printerCode)
  {
  	// With no printer code, the report goes to the printer assigned to this report type; otherwise
  	// it goes to the named printer.
  	if (printerCode ==null)
    {
               try
               {
          	      sendToPrinterByReportType("5");
               } catch(GenericEntityException gee)
               {
               	 // Entity and report failures are logged and reported as false; other exceptions
               	 // propagate to processCustomer.
               	 System.out.println("\ngee Excption IN sendToPrinterByReportType(AR_STATEMENTS)!!");
               	 return false;
               } catch( JRException jre)
               {
               	 System.out.println("\njre Excption IN sendToPrinterByReportType(AR_STATEMENTS)!!");
               	 return false;
               }
               System.out.println("printerCode is null for this multipage record, will use the printer set for AR_STATEMENTS in printer assignment");
    }
    else                                   // printerCode was found based on this multipage record
    {
		       try{
	     	         System.out.println("PrinterCode is: " + printerCode);
			         sendToPrinter(printerCode);

			      } catch (GenericEntityException ex)
			      {
			      	System.out.println("\nin sendOneToPrinter() of StatementPage, Printer: " + printerCode + " Throws GenericEntityException") ;
			      	return false;
			      } catch( JRException  ex)
			      {
			      	System.out.println("\nin sendOneToPrinter() of StatementPage, Printer: " + printerCode + " Throws JRException") ;
			      	return false;
			      }

    }//end of if printerCode not null

    return true;

  }

  private void processCustomerAddress(CustomerValue customer)
          throws Exception
  {
    // name1 and name2 fill the first two slots, and the street lines and city/state/zip move up to
    // close gaps.
    String address1 = customer.getString("name1");
    String address2 = customer.getString("name2");
    String address3 = customer.getString("address1");
    String address4 = customer.getString("address2");
    String city = customer.getStringBlankIfNull("city");
    String state = customer.getStringBlankIfNull("state");
    String zip = customer.getStringBlankIfNull("zip");
    String country = customer.getStringBlankIfNull("country");

    //get rid of empty address line
    if (address2 == null || address2.length() == 0) { address2 = address3; address3 = ""; }
    // Example: with name2 blank, address1 "12 Main" and address2 blank, the parameters become
    // name1, "12 Main", the city line, and an empty slot 4. The separate city, state and zip
    // parameters are cleared whenever the city line has been moved into a slot.
    if (address3 == null || address3.length() == 0) { if (address4 != null && address4.length() > 0) {address3 = address4; address4 = city + " " + state + " " + zip; city = ""; state = ""; zip = ""; } else{ address3 = city + " " + state + " " + zip; city = ""; state = ""; zip = "";} }
    else if (address4 == null || address4.length() == 0) { address4 = city + " " + state + " " + zip; city = ""; state = ""; zip = ""; }

    addParameter("address1",address1);
    addParameter("address2",address2);
    addParameter("address3",address3);
    addParameter("address4",address4);

    // City, state and zip keep their own values only when all four address slots are filled, so
    // the report shows them on their own line in that case.
    addParameter("country",country);
    addParameter("city",city);
    addParameter("state",state);
    addParameter("zip",zip);
  }

  private List getItemList(CustomerValue customer)
          throws Exception
  {

    List newList = new LinkedList();
    Map newNode = null;

    List condition = new LinkedList();

    // Only this customer's open items, and only the chosen division when divisionCode is not
    // empty.
    condition.add(new EntityExpr("customerCode",EntityOperator.EQUALS,customer.getString("customerCode")));

    if(divisionCode.length() > 0)
      condition.add(new EntityExpr("divisionCode",EntityOperator.EQUALS,divisionCode));

    // The database order follows the same keys as the sortOption rules, with the customer code
    // always first.
    List orderBy = new LinkedList();
    orderBy.add("customerCode");
    if (getSortOption().equals("1") )
    {
      orderBy.add("divisionCode");
      orderBy.add("reference");
    }else
    {
      orderBy.add("jobCode");
      if (getSortOption().equals("3")) orderBy.add("transactionDate");
      orderBy.add("divisionCode");
      orderBy.add("reference");
    }

    Map getListMap = new HashMap();

    getListMap = new HashMap();
    getListMap.put("entityName","ArOpenItem");
    getListMap.put("conditions",condition);
    getListMap.put("orderBy",orderBy);

    List openItemList = getDatabaseUtil().getList(getListMap);


    double totalFutureInvoiceAmount = 0;
    double totalAmountCredit = 0;
    double totalAmountCurrent = 0;
    double totalAmount30Days = 0;
    double totalAmount60Days = 0;
    double totalAmount90Days = 0;
    double totalAmount120Days = 0;
    double totalAmountBalance = 0;

    int openItem = 0;
    int invoiceFuture = 0;
    int invoiceCurrent = 0;
    int invoiceCredit = 0;
    int invoice30Days = 0;
    int invoice60Days = 0;
    int invoice90Days = 0;
    int invoice120Days = 0;


    // Null job codes become empty strings before the in-memory sort, which repeats the same key
    // order.
    for(int count=0; count<openItemList.size(); count++)
    {
      ArOpenItemValue item = (ArOpenItemValue)openItemList.get(count);
      if (item.get("jobCode") == null)
      {
      	  item.set("jobCode", "");
      }
    }

    List sortFields = new ArrayList();
    MapComparator comparator = new MapComparator();
    sortFields.add(new SortField("customerCode" , (short) 1));
    if (getSortOption().equals("1") )
    {
      sortFields.add(new SortField("divisionCode" , (short) 1));
      sortFields.add(new SortField("reference" , (short) 1));

    } else
    {
      sortFields.add(new SortField("jobCode" , (short) 1));
      if (getSortOption().equals("3")) sortFields.add(new SortField("transactionDate" , (short) 1));
      sortFields.add(new SortField("divisionCode" , (short) 1));
      sortFields.add(new SortField("reference" , (short) 1));
    }

    comparator.setFieldList(sortFields);

    Collections.sort(openItemList, comparator);


    boolean financeCharge = false;
    boolean processFlag = false;


    // Each item goes into at most one column; processFlag stops later tests once a column has
    // taken it, so the tests must stay in this order.
    for(int count=0; count<openItemList.size(); count++)
    {
      ArOpenItemValue item = (ArOpenItemValue)openItemList.get(count);
      processFlag = false;

      double balance = item.getAsDouble("balance");
      String accountType = item.getString("accountType");
      Date agDate=item.getDate("transactionDate");
      // Due-date aging ("D") uses the due date; items with no aging date use the company's BOT
      // date.
      if(getCompanyInfo().getArAgingMethod().equals("D")){agDate=item.getDate("dueDate");}
      if(agDate==null){agDate=getCompanyInfo().getBotDate();}

      Date printDate = item.getDate("transactionDate");
      // The printed date is the due date when the company print-date type is "D"; otherwise it is
      // the transaction date.
      if(getCompanyInfo().getPrintDateType().equals("D")){printDate=item.getDate("dueDate");}


      // age the item into the future, credit, current or one of the overdue columns

      if(agDate.after(statementDate))
      {
        // A future item is counted in invoiceFuture, but its balance is also added to the current
        // and balance totals.
        invoiceFuture++;
        totalAmountCurrent +=balance;
        totalFutureInvoiceAmount+=balance;
        totalAmountBalance +=balance;
        processFlag=true;
      }

      if(!processFlag)
      {
        // openItem counts every item that is not in the future, including items that no column
        // takes.
        openItem ++;
        // Credits are counted as both credit and current, and their balance is added to the
        // current and overall totals.
        if((balance<0 || accountType.matches("[OT]")) && ageCredits.equals("N"))
        {
          invoiceCredit++ ;
          invoiceCurrent ++;
          totalAmountCredit+=balance;
          totalAmountCurrent+=balance;
          totalAmountBalance+=balance;
          processFlag=true;
        }
      }

      // Without due-date aging, the item is current when its date lies from date1 through
      // statementDate; for example, with statementDate 31 May and date1 1 May, an item dated 10
      // May is current.
      if(!processFlag)
      {
       // current column: date is between statementDate and date1
       Date tempStartDate=statementDate;
       Date tempEndDate=date1;
       Date checkDate=agDate;
        // With due-date aging, the test checks that the statement date lies between date1 and the
        // item's due date, so an item due on the statement date counts as current.
        if(getCompanyInfo().getArAgingMethod().equals("D"))
        {
          checkDate=statementDate;
          tempStartDate=item.getDate("dueDate");
        }
        boolean checkFlag=false;
        if(tempStartDate!=null)
        {
                  if(!checkDate.after(tempStartDate) && !checkDate.before(tempEndDate)){checkFlag=true;}
                  if(tempEndDate==null){checkFlag=true;}
        }
       if(checkFlag)
       {
         invoiceCurrent++;
         totalAmountCurrent +=balance;
         totalAmountBalance +=balance;
         processFlag=true;
        }

      }

      // Without due-date aging, the 30-day column holds dates from date2 through date1; with it,
      // due dates from date1 through statementDate, one cutoff later.
      if(!processFlag && isDateCheckOk(statementDate,date1,date2,agDate))
      {
        invoice30Days++;
        totalAmount30Days +=balance;
        totalAmountBalance +=balance;
        processFlag=true;
      }

      // The 60-day column holds dates from date3 through date2, or due dates from date2 through
      // date1 with due-date aging.
      if(!processFlag && isDateCheckOk(date1,date2,date3,agDate))
      {
        invoice60Days++;
        totalAmount60Days +=balance;
        totalAmountBalance +=balance;
        processFlag=true;
      }

      // The 90-day column holds dates from date4 through date3, or due dates from date3 through
      // date2 with due-date aging.
      if(!processFlag && isDateCheckOk(date2,date3,date4,agDate))
      {
        invoice90Days++;
        totalAmount90Days +=balance;
        totalAmountBalance +=balance;
        processFlag=true;
      }
      // The last column holds dates from the fixed lower bound up to date4, or up to date3 with
      // due-date aging, so date4 plays no part in due-date aging. An item outside every range adds
      // to no total.
      if(!processFlag)
      {  // if period is set aging over 120  date is between date4 and 01/01/66
         Date tempStartDate=date4;
         Date tempEndDate=getDatabaseUtil().getAsDate("01/01/66");
         Date checkDate=agDate;
        if(getCompanyInfo().getArAgingMethod().equals("D"))
        {
          tempStartDate=date3;
        }
        boolean checkFlag=false;
        if(tempStartDate!=null)
        {
                  if(!checkDate.after(tempStartDate) && !checkDate.before(tempEndDate)){checkFlag=true;}
                  if(tempEndDate==null){checkFlag=true;}
        }
        if(checkFlag)
        {
          invoice120Days++ ;
          totalAmount120Days+=balance;
          totalAmountBalance+=balance;
         processFlag=true;
        }
       }
       // Any finance-charge item with a non-zero balance turns on the finance-charge message
       // below.
       if(accountType.equals("F") && balance!=0){financeCharge=true;}

      newNode = new HashMap();
      newNode.put("date",JspFunctions.fmtDateD(printDate,getDelegator()));
      newNode.put("customerCode",customer.getString("customerCode"));
      newNode.put("statementDate",getStatementDate());
      newNode.put("termsDescription", customer.getTermsDescription());
      newNode.put("name1", customer.getString("name1"));
      newNode.put("name2", customer.getString("name2"));
      newNode.put("address1", customer.getString("address1"));
      newNode.put("address2", customer.getString("address2"));
      newNode.put("city", customer.getStringBlankIfNull("city"));
      newNode.put("state", customer.getStringBlankIfNull("state"));
      newNode.put("zip", customer.getStringBlankIfNull("zip"));
      newNode.put("country", customer.getStringBlankIfNull("country"));

      // The same statement message row is read again for every item row so that spreadsheet rows
      // each carry it.
      GenericValue  message =  getDelegator().findByPrimaryKey("CustomerMessage", MapMaker.get("customerCode", customer.getString("customerCode"), "messageType", "S"));

      if(message != null)
      {
        newNode.put("statementMessage", message.getString("messageText"));
      } else
      {
        newNode.put("statementMessage", "");
      }
      // Combines division and reference, for example "02-INV100", to identify the item on the
      // statement.
      newNode.put("itemNumber",item.getString("divisionCode") + "-" + item.getString("reference"));
      newNode.put("itemDescription",item.getAccountTypeDescription());
      newNode.put("reference",item.getString("poReference"));

      newNode.put("jobCode",item.getString("jobCode"));

      newNode.put("balance",JspFunctions.fmtCurrencyD(balance, getDelegator()));
      newNode.put("discountAmount","");
      newNode.put("invoiceAmount", JspFunctions.fmtCurrencyD(item.getDouble("invoiceAmount"), getDelegator()));

      if (!ifPrintLongPo.equals("N")) newNode.put("longPoNumber",item.getLongPoNumber());

      newList.add(newNode);

      List transOrderBy = new LinkedList();
      transOrderBy.add("transactionDate");

      // The item's transactions follow its row in date order, so the list holds each item row
      // followed by its detail rows, which show no balance.
      List transactionList = getDelegator().findByAnd("ArTransaction", MapMaker.get("customerCode", item.getString("customerCode"),
                                                        "divisionCode", item.getString("divisionCode"),
                                                        "reference", item.getString("reference")), transOrderBy);

      for(int count1=0;count1<transactionList.size();count1++)
      {

        ArTransactionValue transaction = (ArTransactionValue)transactionList.get(count1);

        newNode = new HashMap();
        newNode.put("date",JspFunctions.fmtDateD(transaction.getDate("transactionDate"), getDelegator()));
        newNode.put("itemNumber","");
        newNode.put("itemDescription",transaction.getTransactionTypeDescription());
        newNode.put("balance","");

        // Payments ("P") show their reference number and discount, adjustments ("A") show their
        // reference number only, and any other or null type shows the item's PO reference.
        if((transaction.getString("transactionType") != null) && transaction.getString("transactionType").equals("P"))
        {
          newNode.put("reference",transaction.getString("transactionReferenceNumber"));
          newNode.put("discountAmount",JspFunctions.fmtCurrencyD(transaction.getDouble("discountAllowed"), getDelegator()));
        }
        else if((transaction.getString("transactionType") != null) && transaction.getString("transactionType").equals("A"))
        {
          newNode.put("reference",transaction.getString("transactionReferenceNumber"));
          newNode.put("discountAmount","");
        }
        else
        {
          newNode.put("reference",item.getString("poReference"));
          newNode.put("discountAmount","");
        }

        double amount = transaction.getAsDouble("amount");
        newNode.put("invoiceAmount",JspFunctions.fmtCurrencyD(new Double(amount), getDelegator()));

        newList.add(newNode);
      }

    }

    addParameter("totalFutureInvoiceAmount",new Double(totalFutureInvoiceAmount));
    addParameter("totalAmountCredit",new Double(totalAmountCredit));
    addParameter("totalAmountCurrent",new Double(totalAmountCurrent));
    addParameter("totalAmount30Days",new Double(totalAmount30Days));
    addParameter("totalAmount60Days",new Double(totalAmount60Days));
    // The 90-day total passed to the report also includes the over-120 amount, which matches the
    // over90 value stored on the customer.
    addParameter("totalAmount90Days",new Double(totalAmount90Days + totalAmount120Days));
    addParameter("totalAmountBalance",new Double(totalAmountBalance));
    addParameter("openItem",new Integer(openItem));
    addParameter("invoiceFuture",new Integer(invoiceFuture));
    addParameter("invoiceCurrent",new Integer(invoiceCurrent));
    addParameter("invoiceCredit",new Integer(invoiceCredit));
    addParameter("invoice30Days",new Integer(invoice30Days));
    addParameter("invoice60Days",new Integer(invoice60Days));
    addParameter("invoice90Days",new Integer(invoice90Days));
    addParameter("invoice120Days",new Integer(invoice120Days));

    // The finance-charge lookup uses the Tax row for the customer's state tax code with blank city
    // and county codes; when no such row exists, the percent shown is zero.
    if(financeCharge && getCompanyInfo().getDoPrintFinanceChargeMessage())
    {
      addParameter("financeChargeFlag",new Boolean(true));

      Map map = new HashMap();
      map.put("cityTaxCode","");
      map.put("countyTaxCode","");
      map.put("stateTaxCode",customer.getString("stateTaxCode"));

      TaxValue tax = (TaxValue)getDatabaseUtil().getJustOne("Tax",map);

      double financeChargePercent = 0;
      if(tax != null){financeChargePercent = tax.getAsDouble("financeChargeRate1");}

      addParameter("financeChargePercent",JspFunctions.fmtPercentD(new Double(financeChargePercent), getDelegator()));

      if(getCompanyInfo().getArAgingMethod().equals("D")){addParameter("financeChargeStatement","onAllChargesPastDueDate");}
      else{addParameter("financeChargeStatement","onAllChargesOver30DaysOld");}

      if(getCompanyInfo().getMinimumFinanceCharge() != 0){addParameter("minimumFinanceChargeNotZero",new Boolean(true));}
      else{addParameter("minimumFinanceChargeNotZero",new Boolean(false));}
    }else{addParameter("financeChargeFlag",new Boolean(false));}

    // The customer's aging fields are written on every call, so building a statement also changes
    // the stored record; a storage failure is rethrown and stops the run.
    try
    {
                                        // set date and amount info to customer
      customer.set("lastStatementDate",statementDate);
      customer.set("endOfPeriodDate",statementDate);
      customer.set("over30",new Double(totalAmount30Days));
      customer.set("over60",new Double(totalAmount60Days));
      customer.set("over90",new Double(totalAmount90Days + totalAmount120Days));
      customer.store();

    } catch(GenericEntityException e)
    {
      System.out.println("Error updating customer values");
      e.printStackTrace();
      throw e;
    }



    String displayMessage1 = "";
    String displayMessage2 = "";

    String termsCode = customer.getString("termsCode");
    processFlag=false;
    boolean messageFlag=false;

    // A terms message applies when the flag is "Y" and the customer's terms code matches one of
    // the company's four terms codes; it then takes precedence over dunning.
    if(termsCode != null && termsCode.length() > 0 && !getCompanyInfo().getTermsMessageFlag().equals("N")
      && (termsCode.equals(getCompanyInfo().getTermsCodeOne()) || termsCode.equals(getCompanyInfo().getTermsCodeTwo())
      || termsCode.equals(getCompanyInfo().getTermsCodeThree())|| termsCode.equals(getCompanyInfo().getTermsCodeFour()))
      && getCompanyInfo().getTermsMessageFlag().equals("Y"))
    {
      displayMessage1=getCompanyInfo().getTermsMessageOne();
      displayMessage2=getCompanyInfo().getTermsMessageTwo();
      processFlag=true;
      messageFlag=true;
    }


    // Dunning applies when the flag is "D" and the aged total is not negative. Any over-90 or
    // over-120 amount selects the 120 message; otherwise the oldest non-zero column decides. When
    // every column is zero, the messages stay empty but the flag is still set.
    if(!processFlag && getCompanyInfo().getTermsMessageFlag().equals("D") && (totalAmountCurrent+totalAmount30Days+totalAmount60Days+totalAmount90Days+totalAmount120Days) >= 0)
    {
      if(totalAmount120Days==0 && totalAmount90Days==0)
      {
       if(totalAmount60Days !=0)
       {
         displayMessage1 = getCompanyInfo().getDunning60MessageOne();
         displayMessage2 = getCompanyInfo().getDunning60MessageTwo();
       } else if(totalAmount30Days !=0)
       {
         displayMessage1 = getCompanyInfo().getDunning30MessageOne();
         displayMessage2 = getCompanyInfo().getDunning30MessageTwo();
       } else if(totalAmountCurrent !=0)
       {
         displayMessage1 = getCompanyInfo().getDunningCurrentMessageOne();
         displayMessage2 = getCompanyInfo().getDunningCurrentMessageTwo();
       }
      }else
      {
        displayMessage1 = getCompanyInfo().getDunning120MessageOne();
        displayMessage2 = getCompanyInfo().getDunning120MessageTwo();
      }
     messageFlag = true;
    }


    addParameter("displayMessage1",displayMessage1);
    addParameter("displayMessage2",displayMessage2);



     addParameter("displayMessageFlag", new Boolean(messageFlag));
    return newList;
  }


  /**
   * Returns true as soon as one open item falls in the window; it also returns true when no
   * overdue range is in force, and false when no item qualifies.
   */
  public boolean anyItemToCheck(CustomerValue customer)
           throws Exception
  {
    if(getOverDueDaysRange()!=null && !getOverDueDaysRange().equals("N"))
    {

      Date tempStartDate=startDate;
      Date tempEndDate=endDate;

      List condition = new LinkedList();

      condition.add(new EntityExpr("customerCode",EntityOperator.EQUALS,customer.getString("customerCode")));

      if(divisionCode.length() > 0){condition.add(new EntityExpr("divisionCode",EntityOperator.EQUALS,divisionCode));}

      Map getListMap = new HashMap();
      getListMap.put("entityName","ArOpenItem");
      getListMap.put("conditions",condition);
      List openItemList = getDatabaseUtil().getList(getListMap);

      for(int count=0; count<openItemList.size(); count++)
      {

        ArOpenItemValue item = (ArOpenItemValue)openItemList.get(count);
        // The due date is the aging date unless the company ages by invoice ("I") or the item is
        // on account; in those cases the transaction date is used.
        Date agDate=item.getDate("dueDate");
        if(getCompanyInfo().getArAgingMethod().equals("I") || item.isOnAccount()){agDate=item.getDate("transactionDate");}
	      Date checkDate=agDate;
	      // With no startDate, each item's own due date becomes the window start and the statement
	      // date is the value tested.
	      if(startDate==null)
	      {
	        tempStartDate=item.getDate("dueDate");
	        checkDate=statementDate;
	      }

        // Items without a start date are skipped; a null endDate accepts the first item that has
        // one.
        if(tempStartDate==null){continue;}
        if(tempEndDate==null){return true;}
        // Inclusive on both ends, with the start later than the end. Example: startDate 1 Mar,
        // endDate 1 Feb and an item due 15 Feb give true.
        if((checkDate.before(tempStartDate)||checkDate.equals(tempStartDate)) && (checkDate.after(tempEndDate)||checkDate.equals(tempEndDate)))
        {
          return true;
        }
      }
    } else{System.out.println("NO OVER DUE CHECK"); return true;}
    return false;
  }

  /**
   * Returns true when agDate lies from tempDate3 through tempDate2, or from tempDate2 through
   * tempDate1 under due-date aging. Example: a call with date1, date2, date3 and an item dated
   * between date3 and date2 returns true without due-date aging.
   */
  private boolean isDateCheckOk(Date tempDate1,Date tempDate2,Date tempDate3,Date agDate)
           throws Exception
  {
    Date startDate=tempDate2;
    Date endDate=tempDate3;
    boolean checkFlag=false;
    Date checkDate=agDate;
    if(getCompanyInfo().getArAgingMethod().equals("D"))
    {
      startDate=tempDate1;
      endDate=tempDate2;
    }
    if(startDate!=null)
    {
      if(!checkDate.after(startDate) && !checkDate.before(endDate)){checkFlag=true;}
      if(endDate==null){checkFlag=true;}
    }
    return checkFlag;
  }


  public boolean getDoSend()
  {
    return this.doSend;
  }

  public void setDoSend(boolean doSend)
  {
    this.doSend = doSend;
  }

  public boolean getIsSendEmail() {
  	return isSendEmail;
  }

  public void setIsSendEmail(boolean isSend) {
  	isSendEmail = isSend;
  }

  public boolean getIsSendFax() {
  	return isSendFax;
  }

  public void setIsSendFax(boolean isSend) {
  	isSendFax = isSend;
  }
  public boolean getIsSendPrint() {
  	return isSendPrint;
  }
  public void setIsSendPrint(boolean isSend) {
  	isSendPrint = isSend;
  }
  public boolean getIsSendXLS() {
  	return isSendXLS;
  }

  public void setIsSendXLS(boolean isSend) {
  	isSendXLS = isSend;
  }


  public String getSortOption()
  {
    return sortOption;
  }

  public void setSortOption(String sortOption)
  {
    this.sortOption = sortOption;
  }


  public boolean getIsEmailSend()
  {
  	// True only when a current customer code is set and its method is "E", compared
  	// case-insensitively.
  	if (getCurrentCustomerCode() != null)
  	{
  		String meth = (String)getCustomerSendMethod().get(getCurrentCustomerCode());
  		return (meth != null && meth.equalsIgnoreCase("E"));
  	}
  		return false;
  }


  public void setCustomerList(List l)
  {
  	customerList = l;
  }

  public List getCustomerList()
  {
  	return customerList;
  }

  public String getCurrentCustomerCode()
  {
  	return currentCustomerCode;
  }

  public void setCurrentCustomerCode(String currentCustomerCode)
  {
  	this.currentCustomerCode = currentCustomerCode;
  }

  public String getCurrentSendTo()
  {
  	// Returns null when no current customer code is set or it has no recorded address.
  	return (String)sendTo.get(getCurrentCustomerCode());
  }

  public Map getSendTo()
  {
  	return sendTo;
  }

  public void setSendTo(Map sendTo)
  {
  	this.sendTo = sendTo;
  }

  //actually email or fax
  public void setInitialSendTo(CustomerContactViewValue customerContactVal, String sendMethod)
  {

  	 // Records the first email contact's address for "E" or the first fax contact's number for
  	 // "F"; any other method, or no contact, records an empty string, which makes a later send
  	 // return false.
  	 String customerCode = customerContactVal.getString("customerCode");
  	 String sendTo = "";
  	 if (sendMethod != null && sendMethod.equals("E")) // email statement
  	 {
  	   List contacts = customerContactVal.getEmailContacts();
  	   if (contacts != null && contacts.size() > 0)
  	   {
  	     sendTo = ((BaseValue)contacts.get(0)).getString("emailAddress");
  	   }

  	 }else if (sendMethod != null && sendMethod.equals("F")) // fax statement
  	 {
  	   List contacts = customerContactVal.getFaxContacts();
  	   if (contacts != null && contacts.size() > 0)
  	   {
  	     sendTo = ((BaseValue)contacts.get(0)).getString("fax");
  	   }
  	 }


  	 getSendTo().put(customerCode, sendTo);

  }

  //sendMethod is P, E, F or X
  public void setAllowSendMethods()
  {

    // An empty method map allows every action; otherwise only the methods present among the
    // customers are allowed, for example only email and print when the map holds just "E" and "P".
    if (customerSendMethod.size() == 0) // initial display
    {
      isAllowSendEmail = true;
      isAllowSendFax = true;
      isAllowSendPrint = true;
      isAllowSendXLS = true;
    }else
      {
        isAllowSendEmail = false;
        isAllowSendFax = false;
        isAllowSendPrint = false;
        isAllowSendXLS = false;

        for (Object key : customerSendMethod.keySet())
        {
          String sendMethod = (String)customerSendMethod.get(key);

          if (sendMethod.equals("E"))
          {
             isAllowSendEmail = true;
          } else if (sendMethod.equals("F"))
          {
             isAllowSendFax = true;
          } else if (sendMethod.equals("P"))
          {
             isAllowSendPrint = true;
          } else if (sendMethod.equals("X"))
          {
             isAllowSendXLS = true;
          }
        }
      }// end of if initial display

         System.out.println("\n\n in setAllowSendMethods(), allow Email? " + isAllowSendEmail + " allow Fax? " + isAllowSendFax
        		                  + " allow Print?" + isAllowSendPrint);
  }

  public boolean getAllowSendEmail()
  {
    // While no send methods are set, every action is offered, whatever setAllowSendMethods or the
    // setters stored.
    if (customerSendMethod.size() == 0)
    {
      return true;
    } else
    {
            return isAllowSendEmail;
    }
  }


  public boolean getAllowSendFax()
  {
  	if (customerSendMethod.size() == 0)
  	{
  		return true;
  	}else
  	{
  	           return isAllowSendFax;
  	}
  }

  public boolean getAllowSendPrint()
  {
  	if (customerSendMethod.size() == 0)
  	{
  		return true;
  	}else
  	{
  	           return isAllowSendPrint;
  	}
  }

  public boolean getAllowSendXLS()
  {
    if (customerSendMethod.size() == 0)
    {
            return true;
    }else
    {
             return isAllowSendXLS;
    }
  }



  public void setAllowSendEmail(boolean isAllowed)
  {
    isAllowSendEmail = isAllowed;
  }

  public void setAllowSendFax(boolean isAllowed)
  {
    isAllowSendFax = isAllowed;
  }

  public void setAllowSendPrint(boolean isAllowed)
  {
  	isAllowSendPrint = isAllowed;
  }

  public void setAllowSendXLS(boolean isAllowed)
  {
    isAllowSendXLS = isAllowed;
  }

  public Map getCustomerSendMethod()
  {
  	return customerSendMethod;
  }

  public void setCustomerSendMethod(Map customerSendMethod)
  {
  	this.customerSendMethod = customerSendMethod;
  }


  /**
   * Counts the customers in customerList whose method equals the given letter; setCustomerList
   * must have been called before, because the list is read without a null check.
   */
  private int getSendCustomerNumber(String sendMethod)
  {
  	int customerNumber = 0;
  	   for(int i=0; i<getCustomerList().size();i++)
           {
              String customerCode = ((GenericValue)getCustomerList().get(i)).getString("customerCode");
              String customerSendMethod = (String)getCustomerSendMethod().get(customerCode);
      	          if ( (customerSendMethod != null) && customerSendMethod.equals(sendMethod))
      	          {
                    customerNumber ++;
      	          }
           } // end of for loop

           return customerNumber;
  }

  public int getSendEmailCustomerNumber()
  {
  	return getSendCustomerNumber("E");
  }

  public int getSendFaxCustomerNumber()
  {
  	return getSendCustomerNumber("F");
  }

  public int getSendPrintCustomerNumber()
  {
  	return getSendCustomerNumber("P");
  }

  public int getSendXLSCustomerNumber()
  {
    return getSendCustomerNumber("X");
  }



  public void setSendMethodQueryString(String queryString)
  {
  	sendMethodQueryString = queryString;
  }

  public String getSendMethodQueryString()
  {
  	return sendMethodQueryString;
  }

  public String getInternalCustomerCode()
  {
  	// Read from company info once; later calls return the cached code.
  	if (internalCustomerCode == null){ internalCustomerCode = getCompanyInfo().getInternalCustomerCode();
  	}

  	  System.out.println("\n our internal customer code is: " + internalCustomerCode);

  	return internalCustomerCode;

  }

  //return the printer code for the operator related
  //printer record, or "" if no such record
  public String getOperatorPrinterCode()
  {

    // Looks up the printer assigned to the operator's printer assignment code for report type "5";
    // a lookup failure or a missing row gives an empty string, and a found code is trimmed.
    String printerAssignmentCode = getSessionInfo().getOperator().getString("printerAssignmentCode");
    PrinterAssignmentValue printer = null;

    try{
          printer = (PrinterAssignmentValue)(getDelegator()).findByPrimaryKey("PrinterAssignment", MapMaker.get("printerAssignmentCode", printerAssignmentCode, "reportType", "5"));
    } catch(GenericEntityException ex)
    {
    	return "";
    }

    return (printer == null) ? "" : printer.getString("printerCode").trim();
  }

}
