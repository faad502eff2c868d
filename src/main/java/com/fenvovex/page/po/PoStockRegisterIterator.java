/*
 * Loads the register-type ("R") stock history rows for one division and PO number, optionally
 * narrowed to one vendor and one daily register number. It groups those rows into PoStockRegister
 * objects keyed by trimmed daily register number and keeps a running total of their extended cost.
 * All loading and grouping happens in the constructor, so the map is fixed afterwards. Callers
 * then either step through the groups with the Iterator methods or look one up by register number
 * to update its AP-PO link.
 */
package com.fenvovex.page.po;

import com.fenvovex.rules.StockHistoryValue;
import com.fenvovex.util.SunbeltMap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.condition.EntityExpr;
import org.ofbiz.entity.condition.EntityOperator;

public class PoStockRegisterIterator extends SunbeltMap implements Iterator
{
  private GenericDelegator delegator;
  /**
   * Maps the trimmed dailyRegisterNumber string to the PoStockRegister that collects every history
   * row with that number.
   */
  private Map registerMap = null;
  /**
   * Created lazily by getIterator over the map's values; reset clears it so the next hasNext or
   * next starts over.
   */
  private Iterator iterator = null;

  /**
   * Sum of getExtendedCost over every row loaded by the constructor, across all registers.
   */
  private double extendedCost = 0;
  private int currentIndex = -1;

  private String poNumber = null;
  private String divisionCode = null;

  public PoStockRegisterIterator(GenericDelegator delegator, String divisionCode, String poNumber, String linkType ) throws GenericEntityException
  {
    // Chains to the five-argument constructor with no vendor, which in turn passes no daily
    // register number, so only division, PO number and type filter the rows.
    this(delegator, null, divisionCode, poNumber, linkType);
  }

  public PoStockRegisterIterator( GenericDelegator delegator, String vendorCode, String divisionCode, String poNumber, String linkType ) throws GenericEntityException
  {
    this(delegator, vendorCode, divisionCode, poNumber, linkType, null);
  }
  
  public PoStockRegisterIterator( GenericDelegator delegator, String vendorCode, String divisionCode, String poNumber, String linkType,
                                  Long dailyRegisterNumber  ) throws GenericEntityException
  {
    setPoNumber(poNumber);
    setDivisionCode(divisionCode);
    this.delegator = delegator;

    List conditions = new LinkedList(); //build the conditions to find the register records

    // The vendor filter is added only when the code has non-blank text, so null or whitespace-only
    // means any vendor.
    if ( vendorCode != null && !vendorCode.trim().isEmpty() )
    {
      conditions.add(new EntityExpr("vendorCode", EntityOperator.EQUALS, vendorCode));
    }

    conditions.add(new EntityExpr("divisionCode", EntityOperator.EQUALS, divisionCode));
    // The PO number is parsed with new Long, so a null or non-numeric value throws before any
    // query runs.
    conditions.add(new EntityExpr("poNumber", EntityOperator.EQUALS, new Long(poNumber)));
    conditions.add(new EntityExpr("transactionType", EntityOperator.EQUALS, "R")); //hard code register for this page

    // With a register number the result holds at most one group; without it every register on the
    // PO is loaded.
    if ( dailyRegisterNumber != null ) //we are looking for one register record
    {
      conditions.add(new EntityExpr("dailyRegisterNumber", EntityOperator.EQUALS, dailyRegisterNumber));
    }


    // Rows arrive by transaction date, then register number, so each PoStockRegister receives its
    // own rows in that order; the HashMap does not keep any order between registers.
    List orderBy = new LinkedList(); //build the sort order.
    orderBy.add("transactionDate");
    orderBy.add("dailyRegisterNumber");



    //get the list of stockHistory Records.
    List stockHistoryList = delegator.findByAnd("StockHistory", conditions, orderBy);
    System.out.println("\nconditions are: " + conditions + " \nfound Stock history record num: " + stockHistoryList.size() );


    registerMap = new HashMap(); //store the registers that make up the stockHistory list

    PoStockRegister poStockRegister = null;

    for (int i = 0; i < stockHistoryList.size(); i++)
    {
      StockHistoryValue stockHistory = (StockHistoryValue) stockHistoryList.get(i);

      // Trimmed so that padded and unpadded numbers, for example "  42" and "42", fall into the
      // same group and match the trimmed lookup in updateApPoLink.
      String stockRegisterNumber = stockHistory.getString("dailyRegisterNumber").trim();

      poStockRegister = (PoStockRegister) registerMap.get(stockRegisterNumber);

      // The first row seen for a register number creates its group; later rows with the same
      // number are added to it.
      if( poStockRegister == null ) //does this stockRegister exist
      {
        poStockRegister = new PoStockRegister();
        registerMap.put( stockRegisterNumber, poStockRegister );

        System.out.println("in poStockRegister.java, poStockRegister does not exist for: " + stockRegisterNumber + " add it to the register map" );

      }

      poStockRegister.addStockHistory(stockHistory);

      extendedCost += stockHistory.getExtendedCost();

    }
  }

  /**************************************************************************
  *  Accessor methods
  *
  * ************************************************************************/

  public String getDivisionCode(){
    return divisionCode;
  }


  public void setDivisionCode(String divisionCode){
    this.divisionCode = divisionCode;
  }

   public String getPoNumber(){
    return poNumber;
  }


  public void setPoNumber( String poNumber ){
    this.poNumber = poNumber;
  }


  public boolean hasNext(){
    return getIterator().hasNext();
  }

  public Object next(){
    return getIterator().next();
  }

  public Iterator getIterator(){
    // Iteration order follows HashMap values, which is unspecified and unrelated to the query's
    // sort order.
    if ( iterator == null ) iterator = registerMap.values().iterator();

    return iterator;
  }

  public void reset(){
    iterator = null;
  }

  public void remove(){

  }


  public Map getStockRegisterMap(){
    return registerMap;
  }

  public List getStockRegisterList(){
    // Returns a new list built from the map's values, so adding to or removing from it leaves the
    // map unchanged.
    return new LinkedList (registerMap.values());
  }

   public void updateApPoLink( String registerNumber, String voucherCode, String linkType ) throws GenericEntityException
  {
    System.out.println("in updateApPoLink(), VOUCHER:  " + voucherCode + " linkeType: " + linkType + " registerNumber: " + registerNumber);

    // Trimmed to match the keys built in the constructor; a null register number throws
    // NullPointerException here.
    registerNumber = registerNumber.trim();

    System.out.println("REGISTER NUMBER: " + registerNumber + "  the poRegister is: " + registerMap.get(registerNumber));

    PoStockRegister poStockRegister = (PoStockRegister) registerMap.get(registerNumber);

    // A register number not loaded by the constructor is logged and then rejected with
    // IllegalStateException, so no link is updated.
    if(poStockRegister == null )
    {
      System.out.println("ERROR: CANNOT find poStockRegister with reg#: " + registerNumber);
      throw new IllegalStateException ("Could not find poStockRegister: " + registerNumber);
    }

    System.out.println("FOUND IT: " + poStockRegister.getDailyRegisterNumber());

    poStockRegister.updateApPoLink (voucherCode, linkType);

  }

}
