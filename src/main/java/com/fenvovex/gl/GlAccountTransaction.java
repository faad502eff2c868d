package com.fenvovex.gl;

import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.rules.GlTransactionValue;
import com.fenvovex.util.DatabaseUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;
import org.ofbiz.entity.condition.EntityConditionList;
import org.ofbiz.entity.condition.EntityJoinOperator;
import org.ofbiz.entity.model.DynamicViewEntity;
import org.ofbiz.entity.util.EntityListIterator;

/**
 * 
 * This Class gets a list of transactions for one Gl Account for aspecified period 
 * and calculates various sums and other attributes such as create dates, created by and so on.
 * <p>Sometimes we don't want to display every record in a list but just want to know the total numbers involved
 * We could have two types of lists - one for the total and one for the list. For now it seems we are oK with one instance 
 * and depending on the version of the constructor invoked the list of records is conditionally populated. 
 * 
 * 
 */

public class GlAccountTransaction extends GlTransactionBase {
    
    public  int MAX_LIST_SIZE  = 100000;
	
	private String glCode;

	private String divisionCode;

	private String divisionDesc;


	private double periodBeginningBalance;

	private double periodCurrentBalance;

	private double yearToDateBeginningBalance;

	private double yearToDateActivity;

	private double yearToDateCredits;

	private double yearToDateDebits;

	private double netActivity;

	private int glWorkCount;

	public GlAccountTransaction() {
		super();

	}
	public GlAccountTransaction(GenericDelegator delegator, String glCode, String fiscalYear,
			String accountingPeriod) throws GenericEntityException {
this(delegator, glCode, fiscalYear, accountingPeriod, null, null, false);
	}
	public GlAccountTransaction(GenericDelegator delegator, String glCode, String journalCode) throws GenericEntityException {
		this(delegator, glCode, null, null, journalCode, null, false);


	}
	public GlAccountTransaction(GenericDelegator delegator, String glCode, String fiscalYear,
			String accountingPeriod, String journalCode, String divisionCode )
			throws GenericEntityException {
this(delegator, glCode, fiscalYear, accountingPeriod, journalCode, divisionCode, false);
	}
	public GlAccountTransaction(GenericDelegator delegator, String glCode, String fiscalYear,
			String accountingPeriod, String journalCode, String divisionCode, boolean noList )
			throws GenericEntityException {

		this.setDelegator(delegator);
		DatabaseUtil databaseUtil = DatabaseUtil.getDatabaseUtil(getDelegator());

        List whereConditions = new LinkedList(); 
		Map m = new HashMap ();
		this.setDivisionCode(divisionCode);
		
		// Division and glCode are added with the false flag while journal, period and year use the
		// default form; the filters are ANDed, so a different flag changes how these values are
		// matched.
		databaseUtil.addToConditionString("GlTransaction","divisionCode", divisionCode, whereConditions, false );

		this.setJournalCode(journalCode);
		databaseUtil.addToConditionString("GlTransaction","journalCode", journalCode, whereConditions);
		this.setAccountingPeriod(accountingPeriod);
		databaseUtil.addToConditionString("GlTransaction","accountingPeriod", accountingPeriod, whereConditions);
		
		this.setFiscalYear(fiscalYear);
		
		databaseUtil.addToConditionString("GlTransaction","fiscalYear", fiscalYear, whereConditions);
		
		this.setGlCode(glCode);
		
		databaseUtil.addToConditionString("GlTransaction","glCode", glCode, whereConditions, false );

		// Now create the list of transactions for further analysis of teh account
		EntityConditionList whereECL = new EntityConditionList (whereConditions, EntityJoinOperator.AND );

		// With noList false every matching row is loaded and the totals are summed in memory;
		// otherwise only aggregate queries run and glWorks is left untouched.
		if (noList == false) {
			List orderBy = new LinkedList();
			orderBy.add("glCode");
			orderBy.add("divisionCode");
			orderBy.add("fiscalYear");
			orderBy.add("accountingPeriod");
            orderBy.add("transactionType");
            orderBy.add("transactionNumber");
			List l 	=  getDelegator().findByCondition("GlTransaction", whereECL, null, orderBy);
			this.glWorks=l;
		
			// The count is taken from the fetched list here; getGlWorkCount recomputes it from
			// glWorks whenever that list is non-empty.
			this.glWorkCount=l.size();
			this.calculateTotals();
		}
		else {
			// Don't populate the full List of glWorks  but just get the totals
			List orderBy = new LinkedList();
			 DynamicViewEntity dve = databaseUtil.getStarterDve("GTSA", "GlTransaction", "GTSA");
			 
			 List selectList = new LinkedList();
			 selectList.add("sumAmount");
			 selectList.add("tranCount");
			 // Both aliases read the amount column: sumAmount applies sum and tranCount applies
			 // count, so one query returns the net total and the row count.
			 dve.addAlias("GTSA","sumAmount","amount","sumAmount",Boolean.FALSE,Boolean.FALSE,"sum");
			 dve.addAlias("GTSA","tranCount","amount","tranCount",Boolean.FALSE,Boolean.FALSE,"count");

			 m.put("dve", dve);
			 m.put("fieldsToSelect", selectList);    	

             // Totals start at zero so a query that matches no rows, or returns a null sum, leaves
             // them at zero rather than stale.
             this.sumAmount=0;
             this.sumCredits=0;
             this.sumDebits=0; 
             this.glWorkCount=0;

             m.put("conditions", whereConditions);

             List tranList = databaseUtil.getList(m);
             if (tranList.size() > 0) {
                 GenericValue value = (GenericValue) tranList.get(0);
                 if (value.getDouble("sumAmount") != null)
                     this.sumAmount = value.getDouble("sumAmount").doubleValue();
                 if (value.getLong("tranCount") != null)
                     this.glWorkCount = value.getLong("tranCount").intValue();
             }

        
            // The list is rebuilt from scratch with the same filters plus an amount test; reusing
            // it without the clear would AND the earlier conditions in twice.
            whereConditions.clear();
            databaseUtil.addToConditionString("GlTransaction","divisionCode", divisionCode, whereConditions, false );
            
    		databaseUtil.addToConditionString("GlTransaction","journalCode", journalCode, whereConditions);

    		databaseUtil.addToConditionString("GlTransaction","accountingPeriod", accountingPeriod, whereConditions);
    		
    		databaseUtil.addToConditionString("GlTransaction","fiscalYear", fiscalYear, whereConditions);
    		
    		databaseUtil.addToConditionString("GlTransaction","glCode", glCode, whereConditions, false );
    		
    		// Only negative amounts are summed here; the sign is flipped so sumCredits is
    		// positive, e.g. rows of -40 and -60 give 100.
    		databaseUtil.addToConditionString("GlTransaction","amount", "< 0.0", whereConditions, false );
    		
            m.put("conditions", whereConditions);



                tranList = databaseUtil.getList(m);
                if (tranList.size() > 0) {
                        GenericValue value = (GenericValue) tranList.get(0);
                        if (value.getDouble("sumAmount") != null) {
                            this.sumCredits = -1.0 * value.getDouble("sumAmount").doubleValue();
                        }

                }
                
                
                whereConditions.clear();
                databaseUtil.addToConditionString("GlTransaction","divisionCode", divisionCode, whereConditions, false );
                
        		databaseUtil.addToConditionString("GlTransaction","journalCode", journalCode, whereConditions);

        		databaseUtil.addToConditionString("GlTransaction","accountingPeriod", accountingPeriod, whereConditions);
        		
        		databaseUtil.addToConditionString("GlTransaction","fiscalYear", fiscalYear, whereConditions);
        		
 
        		databaseUtil.addToConditionString("GlTransaction","glCode", glCode, whereConditions, false );

        		// Only positive amounts count as debits, so zero-amount rows fall into neither the
        		// credit nor the debit sum but still count in tranCount.
        		databaseUtil.addToConditionString("GlTransaction","amount", "> 0.0", whereConditions, false );

                m.put("conditions", whereConditions);
                
                
                tranList = databaseUtil.getList(m);
                if (tranList.size() > 0) {
                        GenericValue value = (GenericValue) tranList.get(0);
                        if (value.getDouble("sumAmount") != null)
                            this.sumDebits = value.getDouble("sumAmount").doubleValue();
                }
				
                
                
			}
	
	}
	
	
	
	
	/**
	 * Get the value of PeriodBeginningBalance.
	 * @return value of PeriodBeginningBalance.
	 */
	public double getPeriodBeginningBalance()
	{
		return periodBeginningBalance;
	}
	
	/**
	 * Set the value of PeriodBeginningBalance.
	 * @param periodBeginningBalance  Value to assign to PeriodBeginningBalance.
	 */
	public void setPeriodBeginningBalance(double periodBeginningBalance)
	{
		this.periodBeginningBalance = periodBeginningBalance;
	}
	
	/**
	 * Get the value of PeriodCurrentBalance.
	 * @return value of PeriodCurrentBalance.
	 */
	public double getPeriodCurrentBalance()
	{
		return periodCurrentBalance;
	}
	
	/**
	 * Set the value of PeriodCurrentBalance.
	 * @param periodCurrentBalance  Value to assign to PeriodCurrentBalance.
	 */
	public void setPeriodCurrentBalance(double periodCurrentBalance)
	{
		this.periodCurrentBalance = periodCurrentBalance;
	}
	
	/**
	 * Set the value of GlCode.
	 * @param glCode  Value to assign to GlCode.
	 */
	public void setGlCode(String glCode)
	{
		this.glCode = glCode;
	}

	
	/**
	 * Get the value of GlCode.
	 * @return value of GlCode.
	 */
	public String getGlCode()
	{
		return glCode;
	}
	
	/**
	 * Get the value of YearToDateBeginningBalance.
	 * @return value of YearToDateBeginningBalance.
	 */
	public double getYearToDateBeginningBalance()
	{
		return yearToDateBeginningBalance;
	}
	
	/**
	 * Set the value of YearToDateBeginningBalance.
	 * @param yearToDateBeginningBalance  Value to assign to YearToDateBeginningBalance.
	 */
	public void setYearToDateBeginningBalance(double yearToDateBeginningBalance)
	{
		this.yearToDateBeginningBalance = yearToDateBeginningBalance;
	}
	

	
	public int getGlWorkCount() {
		if ((this.glWorks != null) && (this.glWorks.size() > 0) ) {
			this.glWorkCount = this.glWorks.size() ;		
		}
		return glWorkCount;
	}
	public void setYearToDateActivity(double yearToDateActivity) {
		this.yearToDateActivity = yearToDateActivity;
	}
	/**
	 * Get the value of YearToDateCredits.
	 * @return value of YearToDateCredits.
	 */
	public double getYearToDateCredits()
	{
		return yearToDateCredits;
	}
	
	/**
	 * Set the value of YearToDateCredits.
	 * @param yearToDateCredits  Value to assign to YearToDateCredits.
	 */
	public void setYearToDateCredits(double yearToDateCredits)
	{
		this.yearToDateCredits = yearToDateCredits;
	}
	
	
	/**
	 * Get the value of YearToDateActivity.
	 * @return value of YearToDateActivity.
	 */
	public double getYearToDateActivity()
	{
		return yearToDateActivity;
	}
	
	/**
	 * Get the value of YearToDateDebits.
	 * @return value of YearToDateDebits.
	 */
	public double getYearToDateDebits()
	{
		return yearToDateDebits;
	}
	
	/**
	 * Set the value of YearToDateDebits.
	 * @param yearToDateDebits  Value to assign to YearToDateDebits.
	 */
	public void setYearToDateDebits(double yearToDateDebits)
	{
		this.yearToDateDebits = yearToDateDebits;
	}
	
	

	
	
  /**
   * The stored year-to-date figure plus this instance's debit sum, rounded to 2 places, e.g.
   * 1000.00 + 250.255 gives 1250.26 under half-up rounding.
   */
  public double getUpdatedYearToDateDebits() {
  	
  	CompanyInfo coInfo= CompanyInfo.getCompanyInfo(this.getDelegator());

    return 	coInfo.round(2,  yearToDateDebits + this.getSumDebits()) ;   }
	public double getUpdatedYearToDateCredits() {
		
		CompanyInfo coInfo= CompanyInfo.getCompanyInfo(this.getDelegator());

		return  coInfo.round(2,this.yearToDateCredits + this.getSumCredits()) ;
	}
	public double getUpdatedYearToDateActivity() {
		
		CompanyInfo coInfo= CompanyInfo.getCompanyInfo(this.getDelegator());

		return  coInfo.round(2, this.yearToDateActivity + this.getSumAmount()) ; 
	
	}
	public String getDivisionCode() {
		return divisionCode;
	}
	public void setDivisionCode(String divisionCode) {
		this.divisionCode = divisionCode;
	}
	

	public double getNetActivity() {
		return netActivity;
	}
	
	public String getDivisionDesc() {
		return divisionDesc;
	}
	public void setDivisionDesc(String divisionDesc) {
		this.divisionDesc = divisionDesc;
	}
	/**
	 * Calculate the monetary sums totalled from the list.
	 * Note that since this Account list will be in a creditDebit type we need to look at the credit debit amounts
	 * and also calculate the balance.
	 * 
	 * 
	 */
	public void calculateTotals() {

		// The base totals are recomputed from the list, an empty one giving zero sums, so
		// periodBeginningBalance must be set before this is called.
		super.calculateTotals();
			 
		// Current balance is beginning balance plus net activity, e.g. 500.00 + -120.50 gives
		// 379.50, rounded to 2 places.
		this.periodCurrentBalance = this.periodBeginningBalance + this.getSumAmount();
		this.netActivity = this.getSumAmount();
    	CompanyInfo coInfo= CompanyInfo.getCompanyInfo(this.getDelegator());
    	this.periodCurrentBalance = coInfo.round(2, this.periodCurrentBalance);


	}

	


	/**
	 * Drops the rows but not the sums, until calculateTotals runs again.
	 */
	public void removeTransactionListButKeepTotals()	{
		List empty = new LinkedList();
		this.glWorks = empty;
	}

		/**
		 * Sums amounts posted before the given period. Types 1 to 3 scan every year of the account
		 * and also count earlier years; any other type is limited to the given fiscal year. Both
		 * scans stop after MAX_LIST_SIZE rows, so a larger history gives a partial balance.
		 */
		public void calculateBeginningBalance (String glCode, String fiscalYear, String accountingPeriod, String divisionCode, int  iType )
		throws GenericEntityException			
		{
			
	    DatabaseUtil databaseUtil = DatabaseUtil.getDatabaseUtil(getDelegator());
			
			this.periodBeginningBalance = 0.0;
			double amount=0.0;
			double credits=0.0;
			double debits=0.0;
			double periodBeginningBalance =0.0;
			EntityListIterator eli = null;
	        List whereConditions = new LinkedList();
			List orderBy = new LinkedList();
			int startAcctPdNum =0;
			int acctPdNum = 0;
			int fiscalYearNum = 0;
			int currentFiscalYear= 0;
			int count = 0;
			
		// Non-numeric period or year strings throw NumberFormatException here, before any query
		// runs.
		startAcctPdNum  = Integer.parseInt(accountingPeriod);
		currentFiscalYear  = Integer.parseInt(fiscalYear);

		databaseUtil.addToConditionString("GlTransaction", "glCode", glCode, whereConditions, false);
		databaseUtil.addToConditionString("GlTransaction", "divisionCode", divisionCode, whereConditions, false);	


		if ( (iType == 1) || (iType == 2) || (iType == 3) )	{
			 
			EntityConditionList whereECL = new EntityConditionList (whereConditions, EntityJoinOperator.AND );
			eli = this.getDelegator().findListIteratorByCondition("GlTransaction", whereECL, null, orderBy);
			GlTransactionValue glTransactionEntry = null;
			// The row is fetched before count is checked, so at the limit one extra row is read
			// but not added.
			while(   (null != (glTransactionEntry = (GlTransactionValue)eli.next()))  && (count++ < MAX_LIST_SIZE ))	{
					

			amount = glTransactionEntry.getAsDouble("amount");
			            		
			credits = glTransactionEntry.getCreditAmount().doubleValue();
			debits = glTransactionEntry.getDebitAmount().doubleValue();

			 // Values that cannot be parsed stay at zero
			 fiscalYearNum= 0;
			 acctPdNum= 0;
			 try	{
				 // A row whose year or period will not parse counts as year 0, so it falls into an
				 // earlier year and is added to the balance.
				 fiscalYearNum= Integer.parseInt(glTransactionEntry.getString("fiscalYear"));
				 acctPdNum= Integer.parseInt(glTransactionEntry.getString("accountingPeriod"));
			 }	catch(NumberFormatException e)	{
			 }
			 if (fiscalYearNum < currentFiscalYear)     {
	          periodBeginningBalance = periodBeginningBalance + amount;
			 }	else	{
				 if ( (fiscalYearNum == currentFiscalYear) && ( acctPdNum < startAcctPdNum) )	  {
	    	      periodBeginningBalance = periodBeginningBalance + amount;
				 }			
			}
			}
		
		}
		else 	{
		
			databaseUtil.addToConditionString("GlTransaction", "fiscalYear", fiscalYear, whereConditions, false);	

			EntityConditionList whereECL = new EntityConditionList (whereConditions, EntityJoinOperator.AND );
		    eli = this.getDelegator().findListIteratorByCondition("GlTransaction", whereECL, null, orderBy);
			GlTransactionValue glTransactionEntry = null;
			while(   (null != (glTransactionEntry = (GlTransactionValue)eli.next()))  && (count++ < MAX_LIST_SIZE ))	{
			amount = glTransactionEntry.getAsDouble("amount");            		
			credits = glTransactionEntry.getCreditAmount().doubleValue();
			debits = glTransactionEntry.getDebitAmount().doubleValue();

			 // Unlike the scan across all years, a non-numeric value here is not caught and ends
			 // the scan with an exception, leaving the iterator open.
			 fiscalYearNum= Integer.parseInt(glTransactionEntry.getString("fiscalYear"));
			 acctPdNum= Integer.parseInt(glTransactionEntry.getString("accountingPeriod"));

			 if ( (fiscalYearNum == currentFiscalYear) && ( acctPdNum < startAcctPdNum) )	  {
	           periodBeginningBalance = periodBeginningBalance + amount;
			 }
			}
			
		} 
		// The iterator is closed on both branches because eli is always assigned in one of them.
		eli.close();
	    this.periodBeginningBalance = periodBeginningBalance;	
		System.out.println("Processing Calculate Balances NEW : for account " + glCode +" transactions " + count +"  conditions were -  " + whereConditions );
		}	
}
