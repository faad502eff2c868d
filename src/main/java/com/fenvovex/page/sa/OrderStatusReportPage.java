/*
 * Builds the rows behind a sales order status report, either one row per order (header option) or
 * one row per order line (detail option). Each row is a map of the input record's fields plus
 * amounts read from the stored SalesOrderHeader and, for detail rows, the matching
 * SalesOrderDetail. The cost option is stored first. Then setHeaderStatusList or
 * setDetailStatusList runs over the query result. After that, setReportFile and setAllCsvFields
 * pick the report template, parameters and CSV columns for the report option. Status counts
 * gathered while building header rows are kept in fields and read by setReportFile, so the list
 * setter must run first.
 */
package com.fenvovex.page.sa;

import com.fenvovex.page.Page;
import com.fenvovex.rules.BaseValue;
import com.fenvovex.rules.SalesOrderDetailValue;
import com.fenvovex.rules.SalesOrderHeaderValue;
import com.fenvovex.rules.WarehouseItemValue;
import com.fenvovex.util.JspFunctions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericEntityException;

public class OrderStatusReportPage extends Page
{
	/**
	 * Mode values. The page starts in QUERYINPUT_MODE, and getQueryMode and getResultMode only
	 * compare the current mode against these two.
	 */
	public static final int QUERYINPUT_MODE 						= 1;
	public static final int RESULTS_MODE 								= 2;
	/**
	 * Values stored by setReportOption. setReportFile and setAllCsvFields test the literal 1,
	 * which equals HEADER_REPORT_OPTION.
	 */
	public static final int HEADER_REPORT_OPTION			= 1;
	public static final int DETAIL_REPORT_OPTION  	    = 2;
	/**
	 * Shared by all instances, and used only for the dateAndTime report parameter.
	 */
	private static SimpleDateFormat dateformat 		= new SimpleDateFormat( "MM/dd/yy" );

	private int mode																= QUERYINPUT_MODE;
	private String query														= "";
	private String orderBy                          = "";
	private String orderSet                         = "";
	
	/**
	 * Stays 0 until setReportOption is called. Because 0 is not 1, setReportFile and
	 * setAllCsvFields treat an unset option as the detail report.
	 */
	public int reportOption;
	/**
	 * "W" selects warehouse-cost totals and profits; "O" and any other value select the order's
	 * own cost figures.
	 */
	public String costOption                        = "O";
	public List headerStatusList;
	public List detailStatusList;
	private List detailConditions										= null;
	/**
	 * Per-status order counts. setHeaderStatusList resets them and fills them in, and
	 * setReportFile passes them to the summary report.
	 */
	int enteredCount = 0 ;
	int waitingCount = 0 ;
	int printedCount = 0 ;
	int releasedCount = 0 ;
	int invoiceCount = 0 ;
	int backOrderedCount = 0 ;
	int creditHoldCount = 0 ;
	
	public int getMode( )
	{
		return mode;
	}

	public void setMode( int mode )
	{
		this.mode = mode;
	}

	public boolean getQueryMode( )
	{
		if ( getMode( ) == QUERYINPUT_MODE )
			return true;
		else
			return false;
	}

	public boolean getResultMode( )
	{
		if ( getMode( ) == RESULTS_MODE )
			return true;
		else
			return false;
	}

	/**
	 * Rebuilds the query description from scratch, joining each element with ", " and ending with
	 * the cost label. For example, ["Division: 01"] with cost option "W" gives "Division: 01, Cost
	 * Option: Warehouse Cost". The text is published as the queryConditions parameter.
	 */
	public void setQuerySet( List list )
	{
		query = "";
		int count;
		for ( count = 0; count < list.size( ); count++ )
			query += list.get( count ) + ", "; 
			
		query += "Cost Option: " + (( costOption != null && costOption.equals("W") )? "Warehouse Cost" : "Order Cost");
		this.addParameter( "queryConditions", query );
	}

    
	public String getOrderBy( )
	{
		return orderBy;
	}

	/**
	 * Every element, including the last, is followed by ", ", so ["orderCode"] gives "orderCode,
	 * ". orderSet is cleared after the parameter is added so the next call starts empty.
	 */
	public void setOrderSet( List list )
	{
		int count;
		for ( count = 0; count < list.size( ); count++ )
			orderSet = orderSet + list.get( count ) + ", ";
		this.addParameter( "orderSet", orderSet );
		orderSet = "";
	}
	
	/**
	 * Only "Detail" (any letter case) selects the detail report; any other string, including an
	 * empty one, selects the header report. A null argument throws NullPointerException.
	 */
	public void setReportOption(String reportOption)
	{
		if( reportOption.equalsIgnoreCase( "Detail" ) )
		{
			 this.reportOption = DETAIL_REPORT_OPTION;
		}
		else
		{
			this.reportOption = HEADER_REPORT_OPTION;
		}
	}
	
	public int getReportOption()
	{
		return reportOption ;
	}  
		
	/**
	 * Null or blank input falls back to "O". Any other value is stored as given, so only an exact
	 * uppercase "W" later picks warehouse cost.
	 */
	public void setCostOption(String costOption)
	{
		if ( costOption == null || costOption.trim().isEmpty() )
			this.costOption = "O";
		else 
			this.costOption = costOption;
	}

	
	public String getCostOption()
	{
		return costOption ;
	}  
	
	/**
	 * Relies on setDetailConditions having supplied a non-null list, since detailConditions starts
	 * as null.
	 */
	public boolean getHasDetailConditions ( ) 
	{
	 return ( getDetailConditions().size() > 0 );
	}
	
	public List getDetailConditions( )
	{
		return detailConditions;
	}  
	
	public void setDetailConditions (List list ) 
	{
		detailConditions = list;
	}  
	
	/**
	 * Starts from the record's own fields and adds every computed key with 0.0. This way each row
	 * carries all the keys the report reads, even when the header lookup finds nothing. Both list
	 * setters then overwrite these defaults.
	 */
	private Map initializeStatusMap (BaseValue orderVal )
	{
		Map newFieldMap = orderVal.getAllFields( );
		//A map needs to be created to store the all the fields along with the fields that
		//have be calculated by the entities.
		newFieldMap.put("ordMerchandiseNet", new Double(0.0)); //order value
		newFieldMap.put("invMerchandiseNet", new Double(0.0)); //value shipped
		newFieldMap.put("backOrderAmount", new Double(0.0)); //backOrderValue
		newFieldMap.put("ordSalesTax", new Double(0.0)); //sales tax
		newFieldMap.put("invFreight", new Double(0.0)); //freight
		newFieldMap.put("profitPercent", new Double(0.0)); //profit percent
		newFieldMap.put("ordTradeDiscount", new Double(0.0));
		newFieldMap.put("orderDiscountTotal", new Double(0.0)); 
		newFieldMap.put("ordCommission", new Double(0.0));
		newFieldMap.put("ordCostTotal", new Double(0.0));
		newFieldMap.put("ordProfit", new Double(0.0));
		newFieldMap.put("ordProfitPercent", new Double(0.0));
		newFieldMap.put("invOtherCharges", new Double(0.0));
		//Default value is 1, if detail exists, set the value to number of details 
		newFieldMap.put("numberOfDetails", new Double(1.0)); 
		return newFieldMap;
	}
	
	public List getHeaderStatusList( )
	{
		return headerStatusList;
	}
	

	/**
	 * For each input record, fetches the SalesOrderHeader by division and order code, copies its
	 * amounts into a new row and tallies the header's status. The row list and all seven counters
	 * are rebuilt on every call, so counts never carry over between runs.
	 */
	public void setHeaderStatusList( List list )
	{
		headerStatusList  =  null;
		headerStatusList  =  new ArrayList(); 
		SalesOrderHeaderValue orderHeaderVal = null;
		List orderDetailList = null;
		String status = null;
		enteredCount = 0 ;
		waitingCount = 0 ;
		printedCount = 0 ;
		releasedCount = 0 ;
		invoiceCount = 0 ;
		backOrderedCount = 0 ;
		creditHoldCount = 0 ;
		for(int i = 0; i < list.size(); i ++)
		{	
			//Add fields to the order status list
			BaseValue orderVal = (BaseValue)list.get(i);
			Map newFieldMap = initializeStatusMap (orderVal);
			//Set the values for the additional fields
			String divisionCode = (String)orderVal.get("divisionCode");
			String orderCode = (String)orderVal.get("orderCode");
			Map keyMap = new HashMap();
			keyMap.put("divisionCode", divisionCode);
			keyMap.put("orderCode", orderCode);
			
			// A lookup failure is only printed; the loop continues and the row is still added.
			try 
			{
				// Retrieve the sales order header records
			    orderHeaderVal = 
				(SalesOrderHeaderValue)getDelegator().findByPrimaryKey("SalesOrderHeader", keyMap);
					
			} catch ( GenericEntityException gee )
			{
				System.out.println("can't find the salesOrderHeader record in DB for divCode: " + divisionCode + " orderCode: " + orderCode );
			}
				
			if (orderHeaderVal == null)
			{
				System.out.println("\n\nSales order header is NULL for divCode: " + divisionCode + " orderCode: " + orderCode);
			}
			if (orderHeaderVal != null)	
			{
				orderDetailList = orderHeaderVal.getDetail();
				// ifDetailExist is true when the header has at least one detail line. It is set
				// only when the header was found, so rows without a header carry no ifDetailExist
				// key.
				if (orderDetailList == null || orderDetailList.size() == 0)
					newFieldMap.put("ifDetailExist", new Boolean(false));
				else
					newFieldMap.put("ifDetailExist", new Boolean(true));
					
				// Set all the field values for the additional fields specific to sales order status report
				newFieldMap.put("ordMerchandiseNet", orderHeaderVal.get("ordMerchandiseNet"));
				newFieldMap.put("invMerchandiseNet", orderHeaderVal.get("invMerchandiseNet"));
				newFieldMap.put("backOrderAmount", orderHeaderVal.get("backOrderAmount"));
				newFieldMap.put("ordSalesTax", orderHeaderVal.get("ordSalesTax"));
				newFieldMap.put("invFreight", orderHeaderVal.get("invFreight"));
				newFieldMap.put("invOtherCharges", orderHeaderVal.get("invOtherCharges"));
				newFieldMap.put("ordTradeDiscount", orderHeaderVal.get("ordTradeDiscount"));
				// The discount total is the order discount plus the trade discount, for example
				// 5.00 + 2.50 = 7.50. Both are unboxed as Double, so a null in either field throws
				// NullPointerException.
				newFieldMap.put("orderDiscountTotal", (Double) orderHeaderVal.get("orderDiscountAmount") + (Double) orderHeaderVal.get("ordTradeDiscount") ); 
				newFieldMap.put("ordCommission", orderHeaderVal.get("ordCommission"));
				
				
				System.out.println("COST OPTION: " + getCostOption());
				// Exact "W" copies the warehouse-cost variants of cost, profit and profit percent;
				// every other option copies the order-cost fields.
				if ( getCostOption().equals("W") )
				{
					newFieldMap.put("ordCostTotal", orderHeaderVal.get("ordCostTotalByWarehouseCost"));
					newFieldMap.put("ordProfit", orderHeaderVal.get("ordProfitByWarehouseCost"));
					newFieldMap.put("ordProfitPercent", orderHeaderVal.get("ordProfitPercentByWarehouseCost"));
				}
				else
				{
					newFieldMap.put("ordCostTotal", orderHeaderVal.get("ordCostTotal"));
					newFieldMap.put("ordProfit", orderHeaderVal.get("ordProfit"));
					newFieldMap.put("ordProfitPercent", orderHeaderVal.get("ordProfitPercent"));
				}
				
				
				//calculating status counts for the header view
				 status = orderHeaderVal.getString("status");
				// Each of the seven status letters feeds one counter. A status outside these
				// letters adds to no counter, but its row is still listed.
				if (status.equals( "E" ) ) enteredCount ++ ;
					
					else if (status.equals("W"))	waitingCount ++ ;
					
					else if (status.equals("P"))	printedCount ++;
				
					else if (status.equals("S"))	releasedCount ++ ; 
				
					else if (status.equals("I"))	invoiceCount ++; 
				
					else if (status.equals("U"))	backOrderedCount ++; 
				
					else if (status.equals("H"))	creditHoldCount ++ ; 
				
				
			}
			// Added whether or not the header was found; a missing header leaves the zero defaults
			// from initializeStatusMap.
			headerStatusList.add(newFieldMap);
		}
	}
	
	/**
	 * Each input record is one order line. The header and the order's full detail list are fetched
	 * only when the division or order code differs from the previous record, and the header
	 * amounts are cached in orderHeaderCalcFieldsMap. Grouping records by order therefore saves
	 * lookups. Each line's own SalesOrderDetail is fetched by division, order and line number.
	 */
	public void setDetailStatusList( List list )
	{
		detailStatusList  =  null;
		detailStatusList  =  new ArrayList(); 
		// Empty starting values make the first record trigger a header fetch unless both of its
		// codes are empty strings.
		String divisionCode_prev = "";
		String orderCode_prev = "";
		SalesOrderHeaderValue orderHeaderVal = null;
		SalesOrderDetailValue orderDetailVal = null;
		// Reused across iterations; holds the header amounts of the most recently fetched order so
		// later lines of the same order copy them without another lookup.
		Map orderHeaderCalcFieldsMap = new HashMap();
		List orderDetailValueLst = null;
	
		for(int i = 0; i < list.size(); i ++)
		{	
			//Add fields to the order status list
			BaseValue orderVal = (BaseValue)list.get(i);
			Map newFieldMap = initializeStatusMap (orderVal);
			//Set the values for the additional fields
			String divisionCode = (String)orderVal.get("divisionCode");
			String orderCode = (String)orderVal.get("orderCode");
			Long lineNumber = (Long)orderVal.get("lineNumber");
			Map keyMap = new HashMap();
			keyMap.put("divisionCode", divisionCode);
			keyMap.put("orderCode", orderCode);
			
			try 
			{
				if (!divisionCode_prev.equals(divisionCode) || !orderCode_prev.equals(orderCode))
				{
					// Retrieve the sales order header records
				    orderHeaderVal = 
					(SalesOrderHeaderValue)getDelegator().findByPrimaryKey("SalesOrderHeader", keyMap);
					// The order's full set of detail lines; only its size is used, as
					// numberOfDetails.
					orderDetailValueLst = getDelegator().findByAnd("SalesOrderDetail", keyMap);
				}
				// lineNumber is added only after the header lookups, which need just division and
				// order code. The same map then serves as the detail primary key.
				keyMap.put("lineNumber", lineNumber);
				orderDetailVal = (SalesOrderDetailValue)getDelegator().
				findByPrimaryKey("SalesOrderDetail",keyMap );
			} catch (GenericEntityException e) 
			{
				e.printStackTrace();
				System.out.println("can't find the salesOrderHeader or salesOrderDetail");
			}
			if (orderHeaderVal == null)
			{
				System.out.println("\n\nSales order header is NULL for divCode: " + divisionCode + " orderCode: " + orderCode);
			}
			// The cache is refreshed only on a new order whose header was found, so lines of the
			// same order share one set of values.
			if ((!divisionCode_prev.equals(divisionCode) || !orderCode_prev.equals(orderCode)) && orderHeaderVal != null )
			{
				orderHeaderCalcFieldsMap.put("ordMerchandiseNet", orderHeaderVal.get("ordMerchandiseNet"));
				orderHeaderCalcFieldsMap.put("invMerchandiseNet", orderHeaderVal.get("invMerchandiseNet"));
				orderHeaderCalcFieldsMap.put("backOrderAmount", orderHeaderVal.get("backOrderAmount"));
				orderHeaderCalcFieldsMap.put("ordSalesTax", orderHeaderVal.get("ordSalesTax"));
				orderHeaderCalcFieldsMap.put("invFreight", orderHeaderVal.get("invFreight"));
				orderHeaderCalcFieldsMap.put("ordTradeDiscount", orderHeaderVal.get("ordTradeDiscount"));
				orderHeaderCalcFieldsMap.put("orderDiscountTotal", (Double) orderHeaderVal.get("orderDiscountAmount") + (Double) orderHeaderVal.get("ordTradeDiscount") ); 
				orderHeaderCalcFieldsMap.put("ordCommission", orderHeaderVal.get("ordCommission"));
				
				if ( getCostOption().equals("W") )
				{
					orderHeaderCalcFieldsMap.put("ordCostTotal", orderHeaderVal.get("ordCostTotalByWarehouseCost"));
					orderHeaderCalcFieldsMap.put("ordProfit", orderHeaderVal.get("ordProfitByWarehouseCost"));
					orderHeaderCalcFieldsMap.put("ordProfitPercent", orderHeaderVal.get("ordProfitPercentByWarehouseCost"));
				}
				else
				{
					orderHeaderCalcFieldsMap.put("ordCostTotal", orderHeaderVal.get("ordCostTotal"));
					orderHeaderCalcFieldsMap.put("ordProfit", orderHeaderVal.get("ordProfit"));
					orderHeaderCalcFieldsMap.put("ordProfitPercent", orderHeaderVal.get("ordProfitPercent"));
				}
				
				orderHeaderCalcFieldsMap.put("invOtherCharges", orderHeaderVal.get("invOtherCharges"));
			}
				
			// Copies the cached header amounts into this line's row so every line of an order
			// repeats the order-level totals.
			if (orderHeaderVal != null)
			{
				newFieldMap.put("ordMerchandiseNet", orderHeaderCalcFieldsMap.get("ordMerchandiseNet"));
				newFieldMap.put("invMerchandiseNet", orderHeaderCalcFieldsMap.get("invMerchandiseNet"));
				newFieldMap.put("backOrderAmount", orderHeaderCalcFieldsMap.get("backOrderAmount"));
				newFieldMap.put("ordSalesTax", orderHeaderCalcFieldsMap.get("ordSalesTax"));
				newFieldMap.put("invFreight", orderHeaderCalcFieldsMap.get("invFreight"));
				newFieldMap.put("ordTradeDiscount", orderHeaderCalcFieldsMap.get("ordTradeDiscount"));
				newFieldMap.put("orderDiscountTotal", orderHeaderCalcFieldsMap.get("orderDiscountTotal")); 
				newFieldMap.put("ordCommission", orderHeaderCalcFieldsMap.get("ordCommission"));
				
				newFieldMap.put("ordCostTotal", orderHeaderCalcFieldsMap.get("ordCostTotal"));
				newFieldMap.put("ordProfit", orderHeaderCalcFieldsMap.get("ordProfit"));
				newFieldMap.put("ordProfitPercent", orderHeaderCalcFieldsMap.get("ordProfitPercent"));
				
				newFieldMap.put("invOtherCharges", orderHeaderCalcFieldsMap.get("invOtherCharges"));
			}
			// A found line record sets profitPercent, numberOfDetails and ifDetailExist. When no
			// line record is found, ifDetailExist is false and numberOfDetails keeps its default
			// of 1.0.
			if (orderDetailVal != null)
			{
				//Set all the field values for the additional fields specific to sales order status report
				newFieldMap.put("profitPercent", orderDetailVal.get("profitPercent"));
				
				// Warehouse cost applies only to lines whose lineType is "S", and only when the
				// line has a warehouse item. Otherwise the line keeps its own unitCost field and
				// order-cost profitPercent.
				if ( getCostOption().equals("W") && orderDetailVal.getStringBlankIfNull("lineType").equals( "S"))
				{
					WarehouseItemValue warehouseItem = orderDetailVal.getWarehouseItem( );
					if ( warehouseItem != null )
					{
						//assign cost per costing method
						String costingMethod = getCompanyInfo().getPrimaryCostingMethod();
						
						// lastCost is the starting value; the costing method below may replace it.
						// For example, method "A" with lastCost 4.00 and averageCost 3.50 gives a
						// unitCost of 3.50.
						double costValue = warehouseItem.getAsDouble("lastCost");
			
						// costing methods F and G keep the last cost
						if (costingMethod != null && !costingMethod.matches("[FG]"))
						{						
							if (costingMethod.equals("A"))
							{
								costValue = warehouseItem.getAsDouble("averageCost");
							}
							else if (costingMethod.equals("S"))
							{
								costValue = warehouseItem.getAsDouble("standardCost");
							}
							else if (costingMethod.equals("L"))
							{
								costValue = warehouseItem.getAsDouble("lastCost");
							}
						}						
						newFieldMap.put("unitCost", costValue); 
						// With warehouse cost, the line's profit percent comes from its
						// warehouse-cost variant, replacing the value set above.
						newFieldMap.put("profitPercent", orderDetailVal.get("profitPercentByWarehouseCost")); 
					}
				}
				
				// Every line of an order gets the order's total line count. For example, an order
				// with 3 lines gives 3.0 on each of its 3 rows. The count stays 0 if the detail
				// list was never fetched.
				int numberOfDetails = 0;
				
				if (orderDetailValueLst != null)
				{
					numberOfDetails = orderDetailValueLst.size();
				}
				newFieldMap.put("numberOfDetails", new Double(numberOfDetails)); 
				newFieldMap.put("ifDetailExist", new Boolean(true));
				
			}
			else
			{
				newFieldMap.put("ifDetailExist", new Boolean(false));
			}
			detailStatusList.add(newFieldMap);
			// Remembered after the row is built so the next record can tell whether it belongs to
			// the same order.
			divisionCode_prev = divisionCode;
			orderCode_prev = orderCode;
		}
	}

	public List getDetailStatusList( )
	{
		return detailStatusList;
	}

	/**
	 * Publishes the parameters the report template needs. detailConditions must be set beforehand
	 * or the size check fails on null. The header option adds the status counts from the last
	 * setHeaderStatusList call and selects the summary template; any other option selects the
	 * detail template.
	 */
	public void setReportFile()
	{
	//set header fields and parameters common to both results modes
		this.addParameter( "companyInfo", this.getCompanyInfo( ) );
		this.addParameter( "dateAndTime", dateformat.format( new Date( ) ) );
	//add header/footer based on which modes are selected
		this.addParameter( "ifDetailConditions", ( ( getDetailConditions().size() > 0 )? Boolean.TRUE: Boolean.FALSE ) );
	// landscape view for both sales order header and sales order details
		this.setLandscape(true) ;
		
		if ( this.reportOption == 1 )
		{
			this.addParameter("enteredStatusCount", enteredCount);
			this.addParameter("waitingStatusCount", waitingCount);
			this.addParameter("printedStatusCount", printedCount);
			this.addParameter("releasedStatusCount", releasedCount);
			this.addParameter("invoicedStatusCount", invoiceCount);
			this.addParameter("backOrderedStatusCount", backOrderedCount);
			this.addParameter("creditHoldStatusCount", creditHoldCount);
			this.setReportFileName ("orderStatusReportSummary.jasper" ) ;
			System.out.println("will generate sales order status report for SUMMARY mode\n\n");
			System.out.println("Number of order in status--entered: " + enteredCount + " waiting: " + waitingCount + " printed: " + printedCount + " released: " + releasedCount + " invoice: " + invoiceCount + " backOrder: " + backOrderedCount + " credit Hold: " + creditHoldCount);
		}
		else
		{
			this.setReportFileName("orderStatusReportDetail.jasper" );
		}
		this.setReportType("salesOrderStatus");
	}

	/**
	 * Chooses CSV columns to match the report option: order-level amounts for the header report,
	 * and line-level fields for the detail report.
	 */
	public void setAllCsvFields()
	{
		List csv = new ArrayList();
		if ( reportOption == 1 )
		{
			csv.add( this.setCsvField( "customerCode", "customer.code", null, null ) );
			csv.add( this.setCsvField( "divisionCode", "division.short", null, null ) );
			csv.add( this.setCsvField( "orderCode", null, null, null ) );
			csv.add( this.setCsvField( "orderDate", null, null, JspFunctions.DATE ) );
			csv.add( this.setCsvField( "ordMerchandiseNet", "valueOrdered", null, JspFunctions.QUANTITY ) );
			csv.add( this.setCsvField( "invMerchandiseNet", "valueShipped", null, JspFunctions.QUANTITY ) );
			csv.add( this.setCsvField( "backOrderAmount", "valuesBackOrdered", null, JspFunctions.QUANTITY ) );
			csv.add( this.setCsvField( "ordSalesTax", "salesTax", null, JspFunctions.CURRENCY ) );
			csv.add( this.setCsvField( "invFreight", "freight", null, JspFunctions.CURRENCY ) );
			csv.add( this.setCsvField( "invOtherCharges", "otherCharges", null, JspFunctions.CURRENCY ) );
			csv.add( this.setCsvField( "orderDiscountTotal", "discount", null, JspFunctions.CURRENCY ) );
			csv.add( this.setCsvField( "ordCommission", "commission", null, JspFunctions.CURRENCY ) );
			csv.add( this.setCsvField( "ordCostTotal", "totalcost", null, JspFunctions.CURRENCY ) );
			csv.add( this.setCsvField( "ordProfit", "grossProfit", null, JspFunctions.CURRENCY ) );
			csv.add( this.setCsvField( "ordProfitPercent", "grossProfitPercent", null, JspFunctions.QUANTITY ) );
			
		}
		else //Detail view
		{
			// unitCost and profitPercent in these columns may hold the warehouse-cost values
			// written by setDetailStatusList for stock lines.
			csv.add( this.setCsvField( "customerCode", "customer.code", null, null ) );
			csv.add( this.setCsvField( "divisionCode", "division.short", null, null ) );
			csv.add( this.setCsvField( "orderCode", null, null, null ) );
			csv.add( this.setCsvField( "orderDate", null, null, JspFunctions.DATE ) );
			csv.add( this.setCsvField( "status", null, null, null ) );
			csv.add( this.setCsvField( "orderType", null, null, null ) );
			csv.add( this.setCsvField( "lineNumber", null, null, null ) );
			csv.add( this.setCsvField( "lineType", null, null, null ) );
			csv.add( this.setCsvField( "itemCode", null, null, null ) );
			csv.add( this.setCsvField( "itemDescription", "description", null, null ) );
			csv.add( this.setCsvField( "quantityOrdered", null, null, JspFunctions.QUANTITY ) );
			csv.add( this.setCsvField( "quantityShipped", null, null, JspFunctions.QUANTITY ) );
			csv.add( this.setCsvField( "quantityBackOrdered", null, null, JspFunctions.QUANTITY ) );
			csv.add( this.setCsvField( "unitPrice", null, null, JspFunctions.CURRENCY ) );
			csv.add( this.setCsvField( "unitCost", null, null, JspFunctions.CURRENCY ) );
			csv.add( this.setCsvField( "profitPercent", null, null, JspFunctions.CURRENCY ) );
		}
		// Stores the assembled column list; the columns appear in the order they were added above.
		this.setCsvFields(csv);
		}
}
