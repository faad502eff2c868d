/*
 * Backs the cash sales report page: it keeps the page mode, a stack of query maps and running
 * totals, loads sales order headers through the delegator, and reshapes per-transaction rows into
 * one map per sales order for printing. processList is the core: it calls clearTotals, reassigns
 * the salesOrder field for every row, and filters rows out of the caller's list. It groups
 * consecutive rows of one order into a node holding a nested transaction list, and sums deposits
 * into payment buckets and credit transaction statuses. It finishes with setCurrentList, which
 * adds report parameters that read reprint, subTotalsFlag and whichever order was loaded last.
 * setHeaderRecord writes invoice status and report flags back to the database unless reprinting.
 */
package com.fenvovex.page.sp;

import com.fenvovex.page.Page;
import com.fenvovex.rules.BaseValue;
import com.fenvovex.rules.CreditCompanyValue;
import com.fenvovex.rules.CreditTransactionValue;
import com.fenvovex.rules.SalesOrderHeaderValue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;

public class CashSalesPage extends Page
{		
	/**
	 * Mode values compared by getQueryMode, getResultsMode and getSummarizeMode; the page starts
	 * in QUERY_MODE.
	 */
	public static final int QUERY_MODE = 1, RESULTS_MODE = 2,
		SUMMARIZE_MODE = 3;
	
	public static final int DETAIL_TYPE = 0, SUMMARY_TYPE = 1;
		
	private int mode = QUERY_MODE;
	/**
	 * Current sales order header, set by setSalesOrderHeaderRecord and overwritten for every row
	 * in processList, so after processList it holds the last processed row's order; the amount
	 * getters below dereference it and throw NullPointerException while it is null.
	 */
	private SalesOrderHeaderValue salesOrder = null;	
	private CreditTransactionValue credTrans = null;
	
	/**
	 * Used as a stack: addQueryMap pushes, getLastQueryMap peeks and removeLastQueryMap pops.
	 */
	public List queryMapList = new ArrayList();
	public List detailList = null;
	/**
	 * Replaced on every processList run by maps holding a display status and its summed amount.
	 */
	public List creditTransactionStatusList = new LinkedList();
	public List headerList = null;
	public String summaryField = "";
	public String summaryTable = "";
	/**
	 * Null until clearTotals runs, so clearTotals must come before any addToTotal call.
	 */
	public Map totals = null;
	public Map cashSalesView = null;
	/**
	 * Taken from the amount of the row given to setSalesOrderHeaderRecord; processList declares a
	 * local of the same name that hides it.
	 */
	public Double depositReceived = null;
	/**
	 * Decides whether setHeaderRecord writes anything, which rows processList drops, and the value
	 * of the reprint report parameter.
	 */
	public boolean reprint = false;
	/**
	 * Consulted by processList only when reprint is true.
	 */
	public boolean invoicedOrdersOnly = false;
	public boolean subTotalsFlag = false;
	/**
	 * Scratch buffer for setQuerySet, emptied again at the end of each call.
	 */
	public String query = "";
	public int reportOption = 1;
	private String sortOption = null;
	private List groupList = null;
	
	public Map getTotals()
	{
		return totals;
	}
	
	public void setReprint( boolean value )
	{
		reprint = value;
	}
	
	public boolean getReprint()
	{
		return reprint;
	}
	
	public boolean getInvoicedOrdersOnly()
	{
		return invoicedOrdersOnly;
	}
	
	public void setInvoicedOrdersOnly( boolean value )
	{
		invoicedOrdersOnly = value;
	}
	
	public boolean getSubTotalsFlag()
	{
		return subTotalsFlag;
	}
	
	public void setSubTotalsFlag( boolean value )
	{
		subTotalsFlag = value;
	}
	
	public List getCreditTransactionStatusList() 
	{
		return creditTransactionStatusList;
	}
	
	public void setCreditTransactionStatusList(List creditTransactionStatusList) 
	{
		this.creditTransactionStatusList = creditTransactionStatusList;
	}
	
	public void setDetailList( List dl )
	{
		detailList = dl;
	}

	/**
	 * Replaces the map, dropping all earlier sums; processList calls this before summing.
	 */
	public void clearTotals()
	{
		totals = new HashMap();
	}
	
	public void setProcessAndPrintOrder( SalesOrderHeaderValue header )
	{
		// Not really implemented in this report
	}
	
	/**
	 * A null amount is ignored and leaves the field absent or unchanged.
	 */
	public void addToTotal( String field, Double amount )
	{
		if ( amount != null )
			addToTotal( field, amount.doubleValue() );
	}
	
	/**
	 * The first call stores the amount itself and later calls add to it, e.g. 5.0 then 2.5 leaves
	 * 7.5. A field must keep one numeric type, because a Long stored by the long overload makes
	 * the Double cast throw ClassCastException.
	 */
	public void addToTotal( String field, double amount )
	{
		Double d = (Double)totals.get( field );
		if ( d == null )
			d = new Double( amount );
		else
			d = new Double( amount + d.doubleValue() );
		totals.put( field, d );
	}
	
	public void addToTotal( String field, Long amount )
	{
		if ( amount != null )
			addToTotal( field, amount.longValue() );
	}

	/**
	 * Same accumulation for whole numbers; a field first filled with a Double makes this Long cast
	 * throw ClassCastException.
	 */
	public void addToTotal( String field, long amount )
	{
		Long d = (Long)totals.get( field );
		if ( d == null )
			d = new Long( amount );
		else
			d = new Long( amount + d.longValue() );
		totals.put( field, d );
	}
	
	/**
	 * True when the list held by Page is non-null and has at least one entry.
	 */
	public boolean getHasResults()
	{
		if ( getCurrentList() != null && getCurrentList().size() > 0 )
			return true;
		
		return false;
	}
	
	/**
	 * @return the summaryTable
	 */
	public String getSummaryTable()
	{
		return summaryTable;
	}
	
	/**
	 * @param summaryTable the summaryTable to set
	 */
	public void setSummaryTable( String summaryTable )
	{
		this.summaryTable = summaryTable;
	}
	
	/**
	 * @return the summaryField
	 */
	public String getSummaryField()
	{
		return summaryField;
	}
	
	/**
	 * @param summaryField the summaryField to set
	 */
	public void setSummaryField( String summaryField )
	{
		this.summaryField = summaryField;
	}

	public void addQueryMap( Map queryMap )
	{
		queryMapList.add( queryMap );
	}
	
	public Map removeLastQueryMap()
	{
		// Throws IndexOutOfBoundsException on an empty stack, whereas getLastQueryMap returns
		// null.
		return (Map)queryMapList.remove( queryMapList.size() - 1 );
	}
	
	public Map getLastQueryMap()
	{
		if ( queryMapList.size() > 0 )
			return (Map)queryMapList.get( queryMapList.size() - 1 );
		
		return null;
	}
	
	public boolean getSummarizeMode()
	{
		if ( getMode() == SUMMARIZE_MODE )
			return true;
		
		return false;
	}
	
	public boolean getQueryMode()
	{
		if ( getMode() == QUERY_MODE )
			return true;
		
		return false;
	}
	
	public boolean getResultsMode()
	{
		if ( getMode() == RESULTS_MODE )
			return true;
		
		return false;
	}
	
	public int getMode()
	{
		return mode;
	}
	
	public void setMode( int mode )
	{
		this.mode = mode;
	}
	
	/**
	 * Reloads the header by divisionCode and orderCode instead of using hdr's other fields. When
	 * not reprinting, a cash sale is marked status "I" with the business date as invoice date, and
	 * every related CreditTransaction gets cashSalesReportFlag "Y", each stored separately.
	 */
	public void setHeaderRecord( BaseValue hdr )
		throws GenericEntityException
	{
		System.out.println("INSIDE SET HEADER RECORD");
		
		Map key = new HashMap();
		key.put( "divisionCode", hdr.getString( "divisionCode" ) );
		key.put( "orderCode", hdr.getString( "orderCode" ) );
		
		GenericDelegator delegator = getDelegator();
		
		SalesOrderHeaderValue salesOrderVal = (SalesOrderHeaderValue)delegator.findByPrimaryKey( "SalesOrderHeader", key );
		
		if ( !reprint )
		{
			if ( salesOrderVal.getIsCashSale() )
			{
				salesOrderVal.set( "invoiceDate", getCompanyInfo().getBusinessDate() );
				salesOrderVal.set( "status", "I" );
				salesOrderVal.store();				
			}
			
			@SuppressWarnings("unchecked")
			List<CreditTransactionValue> transactions = salesOrderVal.getRelated("CreditTransaction");
			for (CreditTransactionValue creditTransaction: transactions) 
			{
				creditTransaction.set("cashSalesReportFlag", "Y");
				creditTransaction.store();
			}
		}
		
		// Clears the cached detail rows so the next getDetailList queries again.
		detailList = null;		
	}

	/**
	 * Loads the header used by the amount getters and getDetailList, and keeps the row's own
	 * amount as depositReceived.
	 */
	public void setSalesOrderHeaderRecord( BaseValue hdr )
		throws GenericEntityException
	{
		Map key = new HashMap();
		key.put( "divisionCode", hdr.getString( "divisionCode" ) );
		key.put( "orderCode", hdr.getString( "orderCode" ) );
		
		GenericDelegator delegator = getDelegator();
		
		salesOrder = (SalesOrderHeaderValue)delegator.findByPrimaryKey( "SalesOrderHeader", key );	
		depositReceived = hdr.getDouble( "amount" );
		detailList = null;
	}
	
	public SalesOrderHeaderValue getHeader()
	{
		return salesOrder;
	}
	
	public boolean getIsCreditMemo()
	{
		// No loaded order counts as not a credit memo.
		if ( salesOrder == null )
			return false;
		
		return salesOrder.getIsCreditMemo();
	}
	
	/**
	 * Compares the order's paymentMethod case-insensitively; a null method or any exception,
	 * including a null salesOrder, yields false.
	 */
	public boolean isPaymentType( String type )
	{
		try 
		{
			String paymentMethod = salesOrder.getString( "paymentMethod" );
			if ( paymentMethod == null )
				return false;
			
			if ( paymentMethod.equalsIgnoreCase( type ) )
				return true;
		}
		catch( Exception e ) {}
		
		return false;
	}
	
	public boolean getIsCashPaymentSalesOrder()
		throws GenericEntityException
	{
		return isPaymentType( "$" );
	}
	
	public boolean getIsCreditPayment(String paymentMethod)
		throws GenericEntityException
	{
		// matches needs the whole string to be CA or CK, so every other code, e.g. "PP" or "CAX",
		// counts as credit; a null argument throws NullPointerException.
		if ( paymentMethod.matches( "CA|CK" ) )
			return false;
			
		return true;		
	}
	
	public boolean getIsCashPayment(String paymentMethod)
		throws GenericEntityException
	{
		if (paymentMethod.equals( "CA" ) )
			return true;
			
		return false;		
	}
	
	public boolean getIsCheckPayment(String paymentMethod)
		throws GenericEntityException
	{
		if ( paymentMethod.equals( "CK" ) )
			return true;
			
		return false;		
	}
	
	public Double getSalesAmount()
		throws GenericEntityException
	{
		return salesOrder.getShippedAmount();
	}
	
	public Double getSalesTax()
		throws GenericEntityException
	{
		return salesOrder.getOrderTax();
	}
	
	public Double getReceivedAmount()
		throws GenericEntityException
	{
		return salesOrder.getDeposit();
	}
	
	/**
	 * Shipped amount plus tax, with calculated other charges added only for orderType "$": shipped
	 * 100, tax 8, charges 5 gives 113 for "$" and 108 otherwise.
	 */
	public Double getTotalAmount()
		throws GenericEntityException
	{
		double amount = salesOrder.getShippedAmount();
		amount += salesOrder.getOrderTax();
		
		if ( salesOrder.getString( "orderType" ).equals( "$" ) )
			amount += salesOrder.getCalculatedOtherCharges();
		
		return new Double( amount );
	}
	
	public Double getOtherCharges()
		throws GenericEntityException
	{
		// Calculated other charges plus freightAmount regardless of order type, e.g. 5 + 12 = 17.
		return new Double( salesOrder.getCalculatedOtherCharges().doubleValue() + salesOrder.getAsDouble( "freightAmount" ) );
	}
	
	public Double getDepositReceived()
		throws GenericEntityException
	{		
		return depositReceived;
	}
	
	/**
	 * Loads the display detail of the current order once and caches it until setHeaderRecord,
	 * setSalesOrderHeaderRecord or setDetailList replaces it.
	 */
	public List getDetailList()
		throws GenericEntityException
	{
		if ( salesOrder == null )
			throw new IllegalStateException("CashSalesPage.getDetailList() ERROR NULL SalesOrder");
		
		if ( detailList == null )
		{
			detailList = salesOrder.findDisplayDetail();
		}
		
		return detailList;
	}
	
	/**
	 * Parameters are re-added on each call, so they reflect the page state at that moment;
	 * creditMemoConversion follows the currently loaded salesOrder and is 1 when none is loaded.
	 */
	public void setCurrentList( List list )
	{
		super.setCurrentList( list );
		SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yy hh:mm:ss");
		
		//add these every time the current list is set to make sure they get set
		addParameter( "companyInfo", getCompanyInfo() );
		addParameter( "dateAndTime", dateformat.format( new Date() ) );
		
		if ( getIsCreditMemo() )
			addParameter( "creditMemoConversion", new Integer( -1 ) );
		else
			addParameter( "creditMemoConversion", new Integer( 1 ) );
			
		if ( reprint )
			addParameter( "reprint", "reprintOption" );
		else
			addParameter( "reprint", "Print" );
			
		addParameter( "subTotalsFlag", new Boolean( subTotalsFlag ) );
	}
	
	public void setHeaderList( List list )
	{
		headerList = list;
	}
	
	public List getHeaderList()
	{
		return headerList;
	}
	
	/**
	 * Count up the deposits by method of payment and build the list for printing out the cash sales report
	 * ==============================================================================================
	 * For each transaction in the given list:
	 *    a> For Cash, PayPal and Check method of payment record the deposit amount
	 *    b> For all other methods of payments, record deposit amount, masked credit card number, approval number.  
	 * Orders that should not be printed are removed from the given list, which is returned.
	 * ==============================================================================================
	 */
	public List processList( List list )
		throws GenericEntityException
	{
		// initialize payment deposits totals - these are totals that report print at the end of the report
		double cash = 0.0;
		double payPal = 0.0;
		double checks = 0.0;
		double creditCards = 0.0;				
		double cashSales = 0.0;
		double orderDeposit = 0.0;
		double orderValue = 0.0;
		double salesTax = 0.0;
		// The three report totals are derived after the loop from the bucket sums.
		double reportTotal1 = 0.0;
		double reportTotal2 = 0.0;
		double reportTotal3 = 0.0;
		
		List creditCardTransactionList = new LinkedList();
		// Maps a raw transaction status code, or "none" for blank, to the summed deposit of rows
		// outside the CA, CK and PP buckets.
		Map creditTransactionsByStatus = new HashMap();
		clearTotals();
		// newList gets one map per order; newNode is the order being filled and stays empty until
		// the first kept row.
		List newList = new LinkedList();
		Map newNode = new HashMap();
		
		String divisionCode = "";
		String orderCode = "";
		boolean newValue = false;
				
		// list.size() is reread each pass because rows are removed from list inside the loop.
		for (int count = 0; count < list.size(); count++)
		{
			newValue = false;
			BaseValue value = (BaseValue)list.get( count  );
			
			// The first row always opens a group, and a later row opens one when either code
			// changes. Grouping relies on an order's rows being adjacent: a sequence A, A, B, A
			// yields three nodes.
			if ( count == 0 )
			{
				divisionCode = value.getStringBlankIfNull( "divisionCode" );
				orderCode = value.getStringBlankIfNull( "orderCode" );
				newValue = true;
			}
			else
			{
				if ( !divisionCode.equals( value.getStringBlankIfNull( "divisionCode" ) ) || !orderCode.equals( value.getStringBlankIfNull( "orderCode" ) ) )
				{
					divisionCode = value.getStringBlankIfNull( "divisionCode" );
					orderCode = value.getStringBlankIfNull( "orderCode" );
					newValue = true;
				}
			}
						
			Map key = new HashMap();
			key.put( "divisionCode", value.getString( "divisionCode" ) );
			key.put( "orderCode", value.getString( "orderCode" ) );
			
			// Each row reloads its header into the salesOrder field, which the getter calls below
			// read, so this must happen before them.
			salesOrder = (SalesOrderHeaderValue)getDelegator().findByPrimaryKey( "SalesOrderHeader", key );
					
			String status = salesOrder.getString( "status" );
			if (status == null)
				status = "";
								
			// Every filter reads only the header and page flags, so all rows of one order are kept
			// or dropped together. The count-- after each remove keeps the row shifted into this
			// index from being skipped, and the caller's list loses the dropped rows.
			if ( salesOrder.getString( "orderType" ) == null )
			{
				list.remove( count );
				count--;
			}
			else if ( reprint && !status.equals( "I" ) && invoicedOrdersOnly )
			{
				list.remove( count );
				count--;
			}				
			else if ( !reprint && status.equals( "I" ) && salesOrder.getString( "orderType" ).equals( "$" ) )
			{
				list.remove( count );
				count--;
			}				
			else
			{				
				String paymentMethod = value.getString( "creditCompanyCode" );
				String creditCardNumber = value.getString( "creditCardNumber" );
				// This local hides the field; a null amount makes the += unboxing below throw
				// NullPointerException.
				Double depositReceived = value.getDouble( "amount" );
	
				// Distribute the deposits into appropriate totals buckets
				if (paymentMethod.equals( "CA" )){
					cash += depositReceived;				
				}else if (paymentMethod.equals( "CK" )){
					checks += depositReceived;
				}else if (paymentMethod.equals( "PP" )){
					payPal += depositReceived;
				}
				else
				{
					// group the deposits by transaction status
					String transactionStatus = value.getString( "status" );

					// A null or empty status is keyed as "none", which the summary later shows as
					// N/A.
					if(transactionStatus == null || transactionStatus.isEmpty())
						transactionStatus = "none";

					double deposit = depositReceived.doubleValue();

					// Amounts for the same status add up, e.g. two rows with status C of 40 and 60
					// give C = 100.
					if(transactionStatus != null && creditTransactionsByStatus.get(transactionStatus) != null)
					    deposit = new Double(creditTransactionsByStatus.get(transactionStatus).toString()).doubleValue() + depositReceived.doubleValue();

					creditTransactionsByStatus.put(transactionStatus, deposit);										

					creditCards += depositReceived;
					// If the credit company is found, the number is trimmed by its rule and
					// left-padded to 12 with spaces that become X, so "1234" becomes
					// "XXXXXXXX1234". A blank result stays "", and without a company the raw
					// number is kept.
					CreditCompanyValue creditCompany = (CreditCompanyValue)getDatabaseUtil().getJustOne( "CreditCompany", "creditCompanyCode", paymentMethod );
					if ( creditCompany != null )
					{
						creditCardNumber = creditCompany.getCreditCardNumberTrimmed( value.getStringBlankIfNull( "creditCardNumber" ) );
						String format = creditCardNumber.trim().isEmpty() ? "" : String.format( "%12s", creditCardNumber );
						creditCardNumber = format.replaceAll( " ", "X" );
					}
				}
				
				// Every kept deposit also goes into cashSales or orderDeposit, so reportTotal2
				// always equals reportTotal1.
				if ( salesOrder.getIsCashSale() )
					cashSales += depositReceived;
				else
					orderDeposit += depositReceived;
	
				// Order value and tax are counted once per group, on its first kept row.
				if (newValue)
				{
					orderValue += salesOrder.getShippedAmount() + salesOrder.getCalculatedOtherCharges();	
					salesTax += salesOrder.getOrderTax();
				}
				
				if ( newValue )
				{
					// Flushes the previous order's node before starting a new one.
					if ( newNode.size() > 0 )
						newList.add( newNode );
	
					// create the node for the a new sales order
					newNode = new HashMap();
					newNode.put( "divisionCode", salesOrder.getString( "divisionCode" ) );
					newNode.put( "orderCode", salesOrder.getString( "orderCode" ) );
					newNode.put( "entryDate", salesOrder.getDate( "entryDate" ) );
					newNode.put( "customerCode", salesOrder.getString( "customerCode" ) );
					newNode.put( "salesmanCode", salesOrder.getString( "salesmanCode" ) );
					newNode.put( "entryOperatorCode", salesOrder.getString( "entryOperatorCode" ) );
					newNode.put( "orderType", salesOrder.getString( "orderType" ) );	
					newNode.put( "terminal", salesOrder.getString( "terminal" ) );
					newNode.put( "receivedAmount", getReceivedAmount() );				
					newNode.put( "deposit", salesOrder.getDouble( "deposit" ) );
					newNode.put( "releaseOperatorCode", salesOrder.getString( "releaseOperatorCode" ) );
	
					boolean flag = false;
					
					double deposit = 0;
					
					// The deposit compared with the total is the header deposit for orderType "$"
					// orders and this row's amount otherwise.
					if ( salesOrder.getString( "orderType" ).equals( "$" ) )
						deposit = getReceivedAmount().doubleValue();
					else
						deposit = value.getDouble( "amount" ).doubleValue();
	
					// Credit memos get negated amounts and no totalFlag.
					if ( getIsCreditMemo() )
					{
						newNode.put( "creditMemoConversion", new Integer( -1 ) );
	
						newNode.put( "salesAmount", new Double( getSalesAmount().doubleValue() * -1 ) );				
						newNode.put( "salesTax", new Double( getSalesTax().doubleValue() * -1 ) );				
						newNode.put( "totalAmount", new Double( getTotalAmount().doubleValue() * -1 ) );
						newNode.put( "otherCharges", new Double( getOtherCharges().doubleValue() * -1 ) );						
					}
					else
					{
						newNode.put( "creditMemoConversion", new Integer( 1 ) );
						
						newNode.put( "salesAmount", getSalesAmount() );
						newNode.put( "salesTax", getSalesTax() );
						newNode.put( "totalAmount", getTotalAmount() );
						newNode.put( "otherCharges", getOtherCharges() );						
						double total = getTotalAmount().doubleValue();

						// totalFlag marks a mismatch by exact double comparison: a total of 108
						// against a deposit of 100 gives true.
						if ( total != deposit )
							flag = true;
						
						newNode.put( "totalFlag", new Boolean( flag ) );					
					}					
					
					// map the transaction status code to its display name
					String tranStatus = value.getStringBlankIfNull( "status" );
					
					// Known codes become display names, blank becomes N/A, and any other code
					// passes through unchanged.
					if(tranStatus.equals("E"))
						tranStatus = "Entry";
					else if(tranStatus.equals("C"))
						tranStatus = "Captured";
					else if(tranStatus.equals("S"))
						tranStatus = "Settled";
					else if(tranStatus.equals("V"))
						tranStatus = "Voided";
					else if(tranStatus.equals("A"))
						tranStatus = "Authorized";
					else if(tranStatus.isEmpty())
						tranStatus = "N/A";

					System.out.println("STATUS: " + tranStatus);

					/*
					 * the transaction list documents the payments made against the order;
					 * start a new one for this order and push the transaction onto it.
					 */
					List transList = new LinkedList();
					Map transMap = new HashMap();
					transMap.put( "creditCompanyCode", value.getString( "creditCompanyCode" ) );
					transMap.put( "transactionStatus", tranStatus );		
					transMap.put( "amount", value.getDouble( "amount" ) );		
					transMap.put( "depositReceived", value.getDouble( "amount" ) );	
					transMap.put( "approvalNumber", value.getString( "approvalNumber" ) );	
					// Holds the masked form only when the credit company lookup succeeded; other
					// rows carry the row's raw value.
					transMap.put( "creditCardNumber", creditCardNumber );
					transMap.put( "isCheckPayment", new Boolean( getIsCheckPayment( paymentMethod ) ) );
					transMap.put( "isCreditPayment", new Boolean( getIsCreditPayment( paymentMethod ) ) );
					transMap.put( "isCashPayment", new Boolean( getIsCashPayment( paymentMethod ) ) );
					
					transList.add( transMap );
					newNode.put( "transactionList", transList );

					newNode.put( "me", salesOrder.getMe() );
				}
				else
				{
					// A continuation row appends its transaction and rewrites the header fields;
					// for non-"$" orders totalFlag is recomputed against this row's amount, so the
					// group's last kept row decides it.
					String tranStatus = value.getStringBlankIfNull( "status" );				
					if(tranStatus.equals("E"))
						tranStatus = "Entry";
					else if(tranStatus.equals("C"))
						tranStatus = "Captured";
					else if(tranStatus.equals("S"))
						tranStatus = "Settled";
					else if(tranStatus.equals("V"))
						tranStatus = "Voided";
					else if(tranStatus.equals("A"))
						tranStatus = "Authorized";
					else if(tranStatus.isEmpty())
						tranStatus = "N/A";

					System.out.println("STATUS: " + tranStatus);

					// Falls back to a new list when the node has none.
					List transList = (LinkedList)newNode.get( "transactionList" );
					if ( transList == null )
						transList = new LinkedList();
					
					Map transMap = new HashMap();
					transMap.put( "creditCompanyCode", value.getString( "creditCompanyCode" ) );
					transMap.put( "transactionStatus", tranStatus );		
					transMap.put( "amount", value.getDouble( "amount" ) );							
					transMap.put( "depositReceived", value.getDouble( "amount" ) );	
					transMap.put( "approvalNumber", value.getString( "approvalNumber" ) );	
					transMap.put( "creditCardNumber", creditCardNumber );
					transMap.put( "isCheckPayment", new Boolean( getIsCheckPayment( paymentMethod ) ) );
					transMap.put( "isCreditPayment", new Boolean( getIsCreditPayment( paymentMethod ) ) );
					transMap.put( "isCashPayment", new Boolean( getIsCashPayment( paymentMethod ) ) );
					
					transList.add( transMap );
					newNode.put( "transactionList", transList );					

					newNode.put( "deposit", salesOrder.getDouble( "deposit" ) );
					newNode.put( "releaseOperatorCode", salesOrder.getString( "releaseOperatorCode" ) );
					boolean flag = false;
					
					double deposit = 0;
					
					if ( salesOrder.getString( "orderType" ).equals( "$" ) )
						deposit = getReceivedAmount().doubleValue();
					else
						deposit = value.getDouble( "amount" ).doubleValue();
	
					if ( getIsCreditMemo() )
					{
						newNode.put( "creditMemoConversion", new Integer( -1 ) );
	
						newNode.put( "salesAmount", new Double( getSalesAmount().doubleValue() * -1 ) );				
						newNode.put( "salesTax", new Double( getSalesTax().doubleValue() * -1 ) );				
						newNode.put( "totalAmount", new Double( getTotalAmount().doubleValue() * -1 ) );
						newNode.put( "otherCharges", new Double( getOtherCharges().doubleValue() * -1 ) );
					}
					else
					{
						newNode.put( "creditMemoConversion", new Integer( 1 ) );
						
						newNode.put( "salesAmount", getSalesAmount() );
						newNode.put( "salesTax", getSalesTax() );
						newNode.put( "totalAmount", getTotalAmount() );
						newNode.put( "otherCharges", getOtherCharges() );
						double total = getTotalAmount().doubleValue();
						
						if ( total != deposit )
							flag = true;
						
						newNode.put( "totalFlag", new Boolean( flag ) );
					}
						
					newNode.put( "me", salesOrder.getMe() );
				}			
			}
		}
		
		// add the node of the last order, even when the trailing rows were filtered out
		if ( newNode.size() > 0 )
		{
			newList.add( newNode );
		}
		
		/*
		 * Total the credit card deposits by transaction status
		 * for display in the report summary section
		 */
		setCreditTransactionStatusList(new LinkedList());
		if(creditTransactionsByStatus.size() > 0) {
			// HashMap iteration order is unspecified, so the order of summary rows can differ
			// between runs.
			Iterator iterator = creditTransactionsByStatus.keySet().iterator();
			String key = null;
			while (iterator.hasNext())
			{
				key = (String)iterator.next();
				Map m = new HashMap();
				m.put("amount", new Double(creditTransactionsByStatus.get(key).toString()));

				// Same code-to-name mapping as for transactions, with the "none" key shown as N/A.
				if(key.equals("E"))
					key = "Entry";
				else if(key.equals("C"))
					key = "Captured";
				else if(key.equals("S"))
					key = "Settled";
				else if(key.equals("V"))
					key = "Voided";
				else if(key.equals("A"))
					key = "Authorized";
				else if(key.equals("none"))
					key = "N/A";

				m.put("status", key);
				creditCardTransactionList.add(m);
			}
		}

		// The same list object is exposed both as a report parameter and through
		// getCreditTransactionStatusList.
		addParameter( "creditTransactionDetailList", creditCardTransactionList);
		setCreditTransactionStatusList(creditCardTransactionList);
				
		// Runs after the loop, so the creditMemoConversion parameter reflects the last processed
		// row's order.
		setCurrentList( newList );
		
		// Example: cash 50, checks 20, payPal 0 and cards 100 give reportTotal1 170; if 120 of
		// that is cash sales and 50 order deposits, reportTotal2 is also 170.
		reportTotal1 = (cash + payPal + checks + creditCards);
		reportTotal2 = (cashSales + orderDeposit);
		reportTotal3 = (orderValue + salesTax);
		
		totals.put( "cash", new Double( cash ) );
		totals.put( "checks", new Double( checks ) );
		totals.put( "payPal", new Double( payPal ) );		
		totals.put( "creditCards", new Double( creditCards ) );			
		totals.put( "cashSales", new Double( cashSales ) );		
		totals.put( "orderDeposit", new Double( orderDeposit ) );
		totals.put( "orderValue", new Double( orderValue ) );
		totals.put( "salesTax", new Double( salesTax ) );
		totals.put( "reportTotal1", new Double( reportTotal1 ) );
		totals.put( "reportTotal2", new Double( reportTotal2 ) );
		totals.put( "reportTotal3", new Double( reportTotal3 ) );
		
		addParameter( "totals", totals );		
		// Returns the filtered input list; the grouped newList reaches the report only through
		// setCurrentList.
		return list;
	}

	public void setReportFile()
	{
		setReportFileName( "cashSales.jasper" );
	}
	
	public static Double multiplyValues( Double fieldvalue, Integer creditMemoConversion )
	{
		// Both arguments are unboxed, so a null throws NullPointerException; 12.5 with -1 gives
		// -12.5.
		return (fieldvalue) * creditMemoConversion;
	}
	
	public void setDelegator( GenericDelegator delegator )
	{
		super.setDelegator( delegator );		
		// Every delegator assignment also sets these report settings inherited from Page.
		reportType = "cashSales";
		outputType = "B";
		faxOk = "Y";
	}
	
	public void setQuerySet( List list )
	{		
		for( int count = 0; count < list.size(); count++ )
		{
			// Each item is followed by ", ", the last one included, so ["a", "b"] gives "a, b, ".
			query += (list.get( count )) + ", ";			
		}
		
		addParameter( "querySet", query );		
		query = "";	
	}

	public void SetSortOption(String option)
	{
		sortOption = option;
	}

	public String getSortOption()
	{
		return sortOption;
	}
	
}
