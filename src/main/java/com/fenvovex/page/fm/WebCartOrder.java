/*
 * Backs a booking report page that takes sales order or invoice headers one at a time. Each
 * header's amounts go into the inherited totals map under a group key and a matching "tot" grand
 * key. Booking, net booking, commission rate and profit percent are then derived from the running
 * grand totals. setCurrentList, reached through setDetailList and setHeaderList, publishes the
 * list, company info, a timestamp, the totals and a subtitle as report parameters, and
 * setReportFile picks the full or summary layout from reportOption. insertBookingRecord writes one
 * BookingHistory row per header, and processOrder marks a header printed; static helpers format
 * derived figures with the locale's formats.
 */
package com.fenvovex.page.fm;

import com.fenvovex.page.TotalPage;
import com.fenvovex.rules.BookingHistoryValue;
import com.fenvovex.rules.InvoiceHeaderValue;
import com.fenvovex.rules.SalesOrderHeaderValue;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.LocalizationUtils;
import com.fenvovex.util.MapComparator;
import com.fenvovex.util.SortField;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;

public class WebCartOrder extends TotalPage
{
  
  public static final int INVOICE_PRINT = 1;
  public static final int SHIPPER_PRINT = 2;

  /**
   * Page states read by getQueryMode, getResultsMode and getSummarizeMode; mode starts at
   * QUERY_MODE until setMode changes it.
   */
  public static final int QUERY_MODE = 1;
  public static final int RESULTS_MODE = 2;
  public static final int SUMMARIZE_MODE = 3;
  
  private int mode = QUERY_MODE;

  /**
   * Used as a stack: addQueryMap pushes, getLastQueryMap peeks and returns null when empty,
   * removeLastQueryMap pops.
   */
  public List queryMapList = new ArrayList();
  /**
   * Filled lazily by getDetailList from the current sales order; processOrder sets it back to null
   * so the next header's detail is fetched again.
   */
  public List detailList = null;
  public List headerList = null;
  /**
   * Compared against "P", "R", "H" and "Y" below; any other value leaves the subtitle "Print" and
   * skips setting the printed flag.
   */
  public String reprintOption = "P";
  /**
   * setReportFile chooses the full layout for "F" and the summary for "S"; any other value leaves
   * the report file name unchanged.
   */
  public String reportOption = "F";
  public String query = ""; //this is use to parse the query map for the jasper file.
  public String orderSet = ""; //this is used to parse the order map for the jasper file.
  private List groupList = null;
  
  /**
   * Set by setSalesOrderHeader and read by getDetailList, which needs it non-null whenever
   * detailList is still null.
   */
  private SalesOrderHeaderValue salesOrder = null;
  private InvoiceHeaderValue invoice = null;

  public WebCartOrder()
  {
    super();
  }
  
  public void setDelegator(GenericDelegator d)
  {
    super.setDelegator(d);
    // Report and output types are fixed here, so every setDelegator call resets them to these
    // values.
    reportType="webCartOrder";
    outputType="B";
  }
  
  public String getReportOption()
  {
    return this.reportOption;
  }
  
  public void setReportOption(String option)
  {
    // A null option is ignored, keeping the current value, which defaults to "F".
    if(option != null)
    {
      this.reportOption = option;
    }
  }

  public boolean getIsReprint()
  {
    // Only the exact string "Y" counts; a null option gives false instead of throwing.
    return reprintOption != null && reprintOption.equals("Y"); 
  }

  public String getReprintOption()
  {
    return reprintOption;
  }

  public void setReprintOption(String reprint)
  {
    // Null is accepted, but processOrder then throws NullPointerException on equals, and
    // setCurrentList skips its parameters through its catch.
    reprintOption = reprint;
  }

  public void setDetailList(List list)
  {
    detailList = list;
    // A null list is stored but not published, so parameters from the previous list stay in place.
    if(list != null)
    {
      setCurrentList(list);
    }
  }

  public boolean getHasDetail() throws GenericEntityException
  {
    // Goes through getDetailList, so the first call may load the detail from the database.
    if(getDetailList() == null || getDetailList().size() <= 0)
    {
      return false;
    }
    return true;
  }

 public void setQuerySet(List list)
 {
   // Appends each element followed by ", ", so ["a","b"] gives "a, b, " and an empty list gives
   // "". The field is reset afterwards so a second call does not build on the first.
   for(int count = 0; count < list.size(); count++)
   {
     query += list.get(count) + ", ";
   }
   addParameter("querySet", query);
   query = "";
 }
 
 public void setOrderSet(List list)
 {
   // Same building pattern as setQuerySet, published as "orderSet" and then reset to "".
   for(int count = 0; count < list.size(); count++)
   {
     orderSet += list.get(count) + ", ";
   }
   addParameter("orderSet", orderSet);
   orderSet = "";
 }

 public void addQueryMap(Map queryMap)
 {
   queryMapList.add(queryMap);
 }
 
 public Map removeLastQueryMap()
 {
   // An empty stack throws IndexOutOfBoundsException here, whereas getLastQueryMap returns null.
   return (Map) queryMapList.remove(queryMapList.size() - 1);
 }
 
 public Map getLastQueryMap()
 {
   if(queryMapList.size() > 0)
   {
     return (Map) queryMapList.get(queryMapList.size() - 1);
   }
   return null;
 }
 
 public boolean getSummarizeMode()
 {
   if(getMode() == SUMMARIZE_MODE)
   {
     return true;
   }
   return false;
 }
 
 public boolean getQueryMode()
 {
   if(getMode() == QUERY_MODE)
   {
     return true;
   }
   return false;
 }
 
 public boolean getResultsMode()
 {
   if(getMode() == RESULTS_MODE)
   {
     return true;
   }
   return false;
 }

  public int getMode()
  {
    return this.mode;
  }

  public void setMode(int mode)
  {
    this.mode = mode;
  }
  
  /**
  * Method for processing the list of orders. Does nothing here.
  */
  public void processOrders()
  {
  
  }
  
  /**
    * If the report is for printing, set the order as having been
    * printed and attempt to update the entity.
    *
    * @param header the sales order header
    */
  public void processOrder(SalesOrderHeaderValue header)
  {
    // A null header is only logged, and detailList is left as it was in that case.
    if(header == null)
    {
      System.out.println("\n\n ERROR: WebCartOrder.processOrder() : " + 
                         "Error, header header is not set.");
    }
    else
    {
      // Only "P" marks the order printed and stores it; a store failure is logged and swallowed,
      // and detailList is still cleared.
      if(getReprintOption().equals("P"))
      {
        try
        {
          header.set("printedBooking", "Y");
          header.store();
        }
        catch(Exception e)
        {
          System.out.println("WebCartOrder.setCurrentList() : " + 
                             "Error updating order.");
        }
      }
      // Clearing forces getDetailList to reload detail for whichever header is set next.
      detailList = null;
    }
  }

 /**
  * Insert Warehouses Booking Records for Reports
  * 
  * @param orders The sales order headers
  */
 public void insertBookingRecord(List orders) throws GenericEntityException
 {
   SalesOrderHeaderValue hdr = null;
   Map cookedValues = null;
   
   // Writes one BookingHistory row per header in list order; every row gets the same bookDate, the
   // company business date.
   for(int i = 0; i < orders.size(); i++)
   {
     hdr = (SalesOrderHeaderValue) orders.get(i);
     cookedValues = new HashMap();
     cookedValues.put("divisionCode", hdr.get("divisionCode"));
     cookedValues.put("orderCode", hdr.get("orderCode"));
     cookedValues.put("warehouseCode", hdr.get("warehouseCode"));
     cookedValues.put("bookDate", getCompanyInfo().getBusinessDate());
     cookedValues.put("customerCode", hdr.get("customerCode"));     
     cookedValues.put("salesmanCode", hdr.get("salesmanCode"));
     try
     {
       // The cost and amount getters can throw GenericEntityException; any failure is logged and
       // rethrown, so rows created earlier in the loop remain and later headers are not attempted.
       cookedValues.put("orderCost", hdr.getOrderCost());
       cookedValues.put("orderAmount", hdr.getOrderedAmount());
       BookingHistoryValue value = (BookingHistoryValue) getDelegator().
                                      create("BookingHistory", cookedValues);
     }
     catch(GenericEntityException e)
     {
       System.out.println("Error inserting ... BookingHistory.");
       e.printStackTrace();
       throw e;
     }
   }
 }

 public SalesOrderHeaderValue getSalesOrderHeader()
 {
  return salesOrder;
 }
 
 public InvoiceHeaderValue getInvoiceHeader()
 {  
   return invoice;
 }

 public List getDetailList() throws GenericEntityException
 {
   if(detailList == null)
   {
     // Loaded from salesOrder.findDisplayDetail and passed through setDetailList, which also
     // republishes the report parameters.
     setDetailList(salesOrder.findDisplayDetail());
   }
   return detailList;
 }
 
 public List getHeaderList()
 {
   return headerList;
 }
 
 public void setHeaderList(List list)
 {
   // Unlike setDetailList, this passes a null list straight on to setCurrentList.
   headerList = list;
   setCurrentList(list);
 }

 /**
  * Sorts the list into a group by setup
  *
  * @param list The items to be sorted
  */
 public void requiredSort(List list)
 {
    // Sorts the given list in place by divisionCode, then warehouseCode, then orderCode, each with
    // direction flag 1, so rows of one division and warehouse sit next to each other.
    MapComparator mapComparator = new MapComparator();    
    List fieldList = new LinkedList();

    fieldList.add(new SortField("divisionCode", (short) 1));
    fieldList.add(new SortField("warehouseCode", (short) 1));
    fieldList.add(new SortField("orderCode", (short) 1));

    mapComparator.setFieldList(fieldList);

    Collections.sort(list, mapComparator);
 }


 /**
  * The argument is ignored; the setter form only lets a property assignment trigger the clear.
  */
 public void setClearGroupTotals(String dummy)
 {
   clearGroupTotals();
 }
 
 public void clearGroupTotals()
 {
  // Does nothing until a totals map exists; otherwise zeroes the group-level keys built up by the
  // header setters.
  if(totals != null)
  {
    zeroTotal("orderValue");
    zeroTotal("shippedAmount");
    zeroTotal("orderedAmount");
    zeroTotal("backOrderAmount");
    zeroTotal("discountAmount");
    zeroTotal("deposit");
    zeroTotal("grossProfit");
    zeroTotal("otherCharges");
    zeroTotal("freightAmount");
    zeroTotal("tradeDiscountAmount");
    zeroTotal("totalCost");
    zeroTotal("grossProfitPercent");
    zeroTotal("profitDivisor");
    zeroTotal("profitPer1");
    
  }

 }

 public void setClearGrandTotals(String dummy)
 {
   clearGrandTotals();
 }
 
 public void clearGrandTotals()
 {
  if(totals != null)
  {
  // Grand clearing first zeroes the group keys and then the "tot" keys.
  clearGroupTotals();
    zeroTotal("totOrderAmount");
    zeroTotal("totShippedAmount");
    zeroTotal("totOrderedAmount");
    zeroTotal("totBackOrderAmount");
    zeroTotal("totDiscountAmount");
    zeroTotal("totGrossProfit");
    zeroTotal("totOtherCharges");
    zeroTotal("totFreightAmount");
    zeroTotal("totTradeDiscountAmount");
    zeroTotal("totTotalCost");
    zeroTotal("totTotalCommissionAmount"); 
    zeroTotal("totTotalBookings");  
    zeroTotal("totNetBookings");
    zeroTotal("totCommissioinRate");    
    zeroTotal("totgrossProfitPercent");    
    zeroTotal("totProfitDivisor");
    zeroTotal("totOrderValue");

  }
 
 }

 
  
  public void setCurrentList(List list)
  { 
    // Stays "Print" unless reprintOption is "R" or "H".
    String subtitle = "Print";
    
    try
    {
     // Any exception here or further down is logged and swallowed, so parameters after the failing
     // step are not set.
     super.setCurrentList(list);
     SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yy hh:mm:ss");

     if(getReprintOption().equals("R"))
     {
       subtitle = "Reprint";
     }
     else if(getReprintOption().equals("H"))
     {
       subtitle = "History";
     }
     
      addParameter("completeList", list);
      addParameter("companyInfo", getCompanyInfo());
      // Pattern uses hh, a 12-hour clock, with no AM/PM marker.
      addParameter("dateAndTime", dateformat.format(new Date()));
      addParameter("totals", totals);
      addParameter("subtitle", subtitle);
      // False only for the history option "H".
      addParameter("notHistory", new Boolean(!getReprintOption().equals("H")));
    }
    catch(Exception e)
    {
      System.out.println("WebCartOrder.setCurrentList() : " +
                         "Error setting up the report.");
    }
  }
  
 /**
  * Set a sales order header. When there is a header it is necessary
  * to accumulate the totals.
  */
  public void setSalesOrderHeader(SalesOrderHeaderValue head)
  {
   // Stores the header for getDetailList, then hands each amount to addToTotal under a group key
   // and under the matching "tot" key.
   SalesOrderHeaderValue salesOrder = head; 

   this.salesOrder = salesOrder;


    try
    {
      addToTotal("orderValue", salesOrder.getCalculatedOrderValue());
      addToTotal("shippedAmount", salesOrder.getShippedAmount());
      addToTotal("orderedAmount", salesOrder.getOrderedAmount());
      addToTotal("backOrderAmount", salesOrder.getBackOrderAmount());
      addToTotal("discountAmount", salesOrder.getOrderDiscountAmount());
      addToTotal("deposit", salesOrder.getDouble("deposit"));
      addToTotal("otherCharges", salesOrder.getCalculatedOtherCharges());
      addToTotal("freightAmount", salesOrder.getDouble("freightAmount"));
      addToTotal("tradeDiscountAmount", salesOrder.getTradeDiscountAmount());
      addToTotal("orderCost", salesOrder.getOrderCost());
      addToTotal("totalCost", salesOrder.getOrderCost());
      // The grossProfitPercent keys collect shipped profit, not a percentage; the percent comes
      // later from dividing by profitDivisor.
      addToTotal("orderProfit", salesOrder.getShippedOrderProfit());
      addToTotal("grossProfitPercent", salesOrder.getShippedOrderProfit());      
      addToTotal("profitDivisor", salesOrder.getOrderProfitDivisor());
      addToTotal("totOrderValue", salesOrder.getCalculatedOrderValue());
      addToTotal("totShippedAmount", salesOrder.getShippedAmount());
      addToTotal("totOrderedAmount", salesOrder.getOrderedAmount());
      addToTotal("totBackOrderAmount", salesOrder.getBackOrderAmount());
      addToTotal("totDiscountAmount", salesOrder.getOrderDiscountAmount());
      addToTotal("totOtherCharges", salesOrder.getCalculatedOtherCharges());
      addToTotal("totFreightAmount", salesOrder.getDouble("freightAmount"));
      addToTotal("totTradeDiscountAmount", salesOrder.getTradeDiscountAmount());
      addToTotal("totOrderCost", salesOrder.getOrderCost());
      addToTotal("totTotalCost", salesOrder.getOrderCost());
      addToTotal("totOrderProfit", salesOrder.getShippedOrderProfit());
      addToTotal("totgrossProfitPercent", salesOrder.getShippedOrderProfit());      
      addToTotal("totProfitDivisor", salesOrder.getOrderProfitDivisor());
      addToTotal("totTotalCommissionAmount", 
                 salesOrder.getDailyOrderCommissionAmount()); 
                 
                 
// Reads back the running grand totals; if a key is absent the unboxing throws, the catch logs it
// and the derived values for this header are skipped.
double tradeDiscount = ((Double) totals.get("totTradeDiscountAmount")).doubleValue();
double otherCharges = ((Double) totals.get("totOtherCharges")).doubleValue();
double backOrderAmount = ((Double) totals.get("totBackOrderAmount")).doubleValue();
double shippedAmount = ((Double) totals.get("totShippedAmount")).doubleValue();
double commissionAmount = ((Double) totals.get("totTotalCommissionAmount")).doubleValue();    
double totalBooking = 0;
double netBooking   = 0;
double commissionRate = 0; 

      // Example: shipped 800, back order 150, other charges 50 give total 1000; trade discount 100
      // gives net 900; commission 45 gives a rate of 45*100/900 = 5.
      totalBooking = shippedAmount + backOrderAmount + otherCharges;                 
      netBooking = totalBooking - tradeDiscount;            
      // Any non-zero net, negative included, yields a rate here; a zero net keeps the rate at 0.
      if(netBooking != 0)
      {
        commissionRate = (commissionAmount * 100) / (netBooking);
      }
                
       // Group profit over group divisor times 100, e.g. 30/120*100 = 25, passed to addToTotal
       // under profitPer1; a zero divisor skips it.
       double tmp  = getTotalAsDouble("profitDivisor");

       if(tmp != 0)
       {
         double profitPer = new Double(((getTotalAsDouble("grossProfitPercent")) / (tmp)) * 100);
         addToTotal("profitPer1", new Double(profitPer));
       }
      
      // The derived figures are put into totals, overwriting earlier values, so after each header
      // they reflect every header so far.
      addParameter("totNetBookings", new Double(netBooking));
      addParameter("totTotalBookings", new Double(totalBooking));      
      totals.put("totTotalBookings", new Double(totalBooking));
      totals.put("totNetBookings", new Double(netBooking));      
      totals.put("totCommissionRate", new Double(commissionRate)); 
    }
    catch(Exception e)
    {
      System.out.println("WebCartOrder.setHeader() : Error accumulating totals:" +
        e.toString());
      e.printStackTrace();
    }  
  }
  
  public void setInvoiceHeader(InvoiceHeaderValue invoiceHeader)
  {
    // Mirrors setSalesOrderHeader with the invoice's figures; getDetailList still reads the sales
    // order field, not this one.
    this.invoice = invoiceHeader;
    
    
    try
    {
      addToTotal("orderValue", invoice.getCalculatedOrderValue());
      addToTotal("shippedAmount", invoice.getShippedAmount());
      addToTotal("orderedAmount", invoice.getOrderedAmount());
      addToTotal("backOrderAmount", invoice.getBackOrderAmount());
      addToTotal("discountAmount", invoice.getOrderDiscountAmount());
      addToTotal("deposit", invoice.getDouble("deposit"));
      addToTotal("otherCharges", invoice.getCalculatedOtherCharges());
      addToTotal("freightAmount", invoice.getDouble("freightAmount"));
      addToTotal("tradeDiscountAmount", invoice.getTradeDiscountAmount());
      addToTotal("orderCost", invoice.getOrderCost());
      addToTotal("totalCost", invoice.getOrderCost());
      addToTotal("orderProfit", invoice.getShippedOrderProfit());
      addToTotal("grossProfitPercent", invoice.getShippedOrderProfit());      
      addToTotal("profitDivisor", invoice.getOrderProfitDivisor());
      addToTotal("totOrderValue", invoice.getCalculatedOrderValue());
      addToTotal("totShippedAmount", invoice.getShippedAmount());
      addToTotal("totOrderedAmount", invoice.getOrderedAmount());
      addToTotal("totBackOrderAmount", invoice.getBackOrderAmount());
      addToTotal("totDiscountAmount", invoice.getOrderDiscountAmount());
      addToTotal("totOtherCharges", invoice.getCalculatedOtherCharges());
      addToTotal("totFreightAmount", invoice.getDouble("freightAmount"));
      addToTotal("totTradeDiscountAmount", invoice.getTradeDiscountAmount());
      addToTotal("totOrderCost", invoice.getOrderCost());
      addToTotal("totTotalCost", invoice.getOrderCost());
      addToTotal("totOrderProfit", invoice.getShippedOrderProfit());
      addToTotal("totgrossProfitPercent", invoice.getShippedOrderProfit());      
      addToTotal("totProfitDivisor", invoice.getOrderProfitDivisor());
      addToTotal("totTotalCommissionAmount", 
                 invoice.getDailyOrderCommissionAmount());
                 
                 
double tradeDiscount = ((Double) totals.get("totTradeDiscountAmount")).doubleValue();
double otherCharges = ((Double) totals.get("totOtherCharges")).doubleValue();
double backOrderAmount = ((Double) totals.get("totBackOrderAmount")).doubleValue();
double shippedAmount = ((Double) totals.get("totShippedAmount")).doubleValue();
double commissionAmount = ((Double) totals.get("totTotalCommissionAmount")).doubleValue();    
double totalBooking = 0;
double netBooking   = 0;
double commissionRate = 0; 
                 
                 
                 
      totalBooking = shippedAmount + backOrderAmount + otherCharges;     
      netBooking   = totalBooking - tradeDiscount;            
      // Here only a positive net yields a rate; a zero or negative net keeps it at 0.
      if(netBooking > 0)
      {
        commissionRate = (commissionAmount * 100) / (netBooking);
      }
        
      double tmp  = getTotalAsDouble("profitDivisor");

      if(tmp != 0)
              {
                 double profitPer = new Double(((getTotalAsDouble("grossProfitPercent")) / (tmp)) * 100);
                 addToTotal("profitPer1", new Double(profitPer));
              }      

      addParameter("totTotalBookings", new Double(totalBooking)); 
      addParameter("totNetBookings", new Double(netBooking));
      totals.put("totTotalBookings", new Double(totalBooking));
      totals.put("totNetBookings", new Double(netBooking));    
      totals.put("totCommissionRate", new Double(commissionRate));  
    }
    catch(Exception e)
    {
      System.out.println("WebCartOrder.setHeader() : Error accumulating totals:" +
        e.toString());
      e.printStackTrace();
    }  
  }

  /**
   * Return the Total of commission rate as a percentage
   * 
   * @return The total commission rate
   */
  public Double getTotalCommissioinRate()
  {
    // When the key is absent it calls calculateGrandTotals and then returns whatever sits under
    // the key, which may be null.
    if(totals.get("totTotalCommissionRate") == null)
    {
      calculateGrandTotals();
    }
    return (Double) totals.get("totTotalCommissionRate");
  }
  
  public void calculateGrandTotals()
  {
    
    
    
    
    
  }

  /**
   * Return the Total of Gross profitas a percentage
   * 
   * @return The gross profit as a percentage of the profit divisor
   */
  public Double getTotalGrossProfitPercent()
  {
    Double retVal = new Double(0);
    // Grand profit percent: totgrossProfitPercent over totProfitDivisor times 100; a zero or
    // missing divisor gives 0, since getTotalAsDouble reads missing keys as 0.
    double tmp = getTotalAsDouble("totProfitDivisor");
    
    if(tmp != 0)
    {
      retVal = new Double(((getTotalAsDouble("totgrossProfitPercent")) / (tmp)) * 100);
    }

    return retVal;    
  }

  /**
   * Return the division total of Gross profitas a percentage
   * 
   * @return The gross profit as a percentage of the profit divisor
   */
  public Double getDivisionGrossProfitPercent()
  {
    Double retVal = new Double(0);
    // Same calculation on the group keys, e.g. profit 30 over divisor 120 gives 25; a zero divisor
    // gives 0.
    double tmp = getTotalAsDouble("profitDivisor");
    double profit = 0;
    
    if(tmp != 0)
    {
      profit = getTotalAsDouble("grossProfitPercent");
      retVal = new Double((profit / tmp) * 100);
      profit = 0;
    }
    return retVal;        
  }
  
  
  
  /**
   * Set the current order code for the report detail.
   *
   * @param divisionCode The division code
   * @param orderCode The order code
   */
  public void setOrderCode(String divisionCode, String orderCode)
  {
    // Looks the header up by the division and order code primary key; a missing order raises
    // IllegalStateException, which is caught and printed like any lookup error, so the method
    // always returns normally.
    DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(getDelegator());
    GenericDelegator delegator = dbUtil.getDelegator();
    SalesOrderHeaderValue salesOrder = null;

    //Get the current order
    try
    {
      Map pkData = new HashMap();

      pkData.put("divisionCode", divisionCode);
      pkData.put("orderCode", orderCode);

      salesOrder = (SalesOrderHeaderValue)
      delegator.findByPrimaryKey("SalesOrderHeader", pkData);
      
      if(salesOrder == null)
      {
        throw new IllegalStateException("Trying to get a sales order " +
          "that does not exist " + divisionCode + " " + orderCode);
      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }
  
  

 public void setReportFile()
  {
    // The title is always added; the layout changes only for "F" or "S", and "S" also turns
    // landscape off while "F" leaves that setting as it is.
    addParameter("pageTitle", getLocalizationUtils().getMessage("webcartorder.report"));
    
    if(reportOption.equals("F"))
    {
      setReportFileName("dailyBookingReports.jasper");
    }
    else if(reportOption.equals("S"))
    {
      setLandscape(false);
      setReportFileName("dailyBookingReportsSummary.jasper");
    }
  } 
  
  
  /**
   * Unboxes both arguments, so a null throws NullPointerException; a zero divisor formats 0
   * through the locale percent format.
   */
  public static String doGrossProfitPercent(Double profit, Double profitDivisor, GenericDelegator d)
  {
    Double retVal = new Double(0);
    double tmp = profitDivisor;                                            
    
    if(tmp != 0)
    {
     retVal = new Double((profit / tmp) * 100);
    }
    NumberFormat fmt = LocalizationUtils.getLocalizationUtils(d).getPercentFormat();
    return fmt.format(retVal);
  }

  public static String doAdd(Double retVal1, Double retVal2, GenericDelegator d)
  {
    // Sums both values and formats the result as currency; a null argument throws on unboxing.
    NumberFormat fmt = LocalizationUtils.getLocalizationUtils(d).getCurrencyFormat();
    return fmt.format((retVal1.doubleValue() + retVal2.doubleValue()));
  }  
  
 public double getTotalAsDouble(String field) 
 {
   // A missing key is read as 0; a value that is not a Double fails the cast.
   Double amount = (Double)totals.get(field);
   if (amount == null) return 0d;
   return amount.doubleValue();
 }
 
  
  
  public static String getTotalBooking(Double grandShippedAmount, Double grandBackOrderAmount,
                                       Double grandOtherCharges, GenericDelegator d)
  {
    double totalBooking = 0.0;                                  
    
    // Shipped plus back order plus other charges, the same totalBooking the header setters
    // compute, formatted with the locale's percent format.
    totalBooking = grandShippedAmount.doubleValue() + grandBackOrderAmount.doubleValue() +
                     grandOtherCharges.doubleValue();
                                         
    NumberFormat fmt = LocalizationUtils.getLocalizationUtils(d).getPercentFormat();
    return fmt.format(totalBooking);
  }  


  public static String getNetBooking(Double grandShippedAmount, Double grandBackOrderAmount,
                                     Double grandOtherCharges, Double grandTradeDiscountAmount,
                                     GenericDelegator d)
  {
    double netBooking = 0.0;
    double totalBooking = 0.0;                                  
    
    totalBooking = grandShippedAmount.doubleValue() + grandBackOrderAmount.doubleValue() + 
                    grandOtherCharges.doubleValue();
    // Net booking is total booking minus the trade discount, as in the header setters.
    netBooking = totalBooking - grandTradeDiscountAmount.doubleValue();
                                         
    NumberFormat fmt = LocalizationUtils.getLocalizationUtils(d).getPercentFormat();
    return fmt.format(netBooking);
  }


  public static String getCommission(Double grandShippedAmount, Double grandBackOrderAmount,
                                     Double grandOtherCharges, Double grandTradeDiscountAmount,
                                     Double grandCommissionAmount, GenericDelegator d)
  {
    double netBooking = 0.0;
    double totalBooking = 0.0;                                  
    double commission = 0.0;
    
    totalBooking = grandShippedAmount.doubleValue() + grandBackOrderAmount.doubleValue() + 
                    grandOtherCharges.doubleValue();
    netBooking = totalBooking - grandTradeDiscountAmount.doubleValue();
            
    // Same rule as setSalesOrderHeader: any non-zero net yields a rate, e.g. 45*100/900 = 5; a
    // zero net formats 0.
    if(netBooking != 0.0)
    {                                    
      commission = (grandCommissionAmount.doubleValue() * 100) / 
                     (netBooking);
    }                
                                  
    NumberFormat fmt = LocalizationUtils.getLocalizationUtils(d).getPercentFormat();
    return fmt.format(commission);
  }  
  
}
