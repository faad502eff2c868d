/*
 * Backs the purchase order purge report page. setDetailList does the purging: inside one user
 * transaction, each PO header either stays in place, when the company requires the PO register and
 * the order has not yet been printed on it, or has its detail lines, first ship-to row,
 * instructions and header copied into history entities and then removed. Every kept or purged
 * record becomes a map in the report's current list, and setCurrentList also adds the company info
 * and a timestamp as report parameters. The mode constants and the query map stack support moving
 * between search and result screens. The CSV columns depend on purgeflag, which holds the outcome
 * of the last order processed.
 */
package com.fenvovex.page.po;

import com.fenvovex.page.Page;
import com.fenvovex.rules.BaseValue;
import com.fenvovex.rules.PurchaseOrderDetailValue;
import com.fenvovex.rules.PurchaseOrderHeaderValue;
import com.fenvovex.util.JspFunctions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.transaction.UserTransaction;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.transaction.TransactionFactory;

public class PurchaseOrderPurge extends Page
{
  public static final int SEARCH_OPTION_MODE = 1;
  public static final int DETAIL_MODE = 2;
  public static final int RESULTS_MODE = 3;
  public static final int SUMMARIZE_MODE = 4;
  public static final int DETAIL_TYPE = 0;
  public static final int SUMMARY_TYPE = 1;
  /**
   * Starts in DETAIL_MODE; getSummarizeMode, getDetailMode and getResultsMode each compare this
   * value against one constant.
   */
  private int mode = DETAIL_MODE;
  public int sortOption = SEARCH_OPTION_MODE;
  /**
   * Used as a stack of search criteria maps: addQueryMap pushes, removeLastQueryMap pops and
   * getLastQueryMap peeks at the top.
   */
  public List queryMapList = new ArrayList();
  public String summaryField = "";
  public String summaryTable = "";
  public String sortField = "cogs";
  private boolean purgeflag = true;
  public int      mainSearch = SEARCH_OPTION_MODE;
  public int      reportOption1 = SEARCH_OPTION_MODE;
  public String   reportOption = "S";
  public int      displayOption = SEARCH_OPTION_MODE;
  public String   searchModeOption = "M";
  public String   update = "N";
  public String query="";
  public String orderSet="";
  public boolean includePriceFlag = true;
  public boolean includeUnitExtPriceFlag = false;
  public boolean includeProfitPercentFlag = false;
  public boolean pageStart = true;

/**********************************************************
   * Returns true if there is another query cycle to access
   *
   * @return - true if list of queries to access history exist
*********************************************************/
  public boolean getHaveHistory()
  {
    // True only when at least two maps are stacked, meaning an earlier query sits under the
    // current one; with a single map, for example, the result is false.
    if(queryMapList.size() >= 2)
    {
      //we have a next;
      return true;
    }

    return false;
  }

  public String getSummaryTable() {
    return summaryTable;
  }

  public void setSummaryTable(String string) {
    summaryTable = string;
  }

  public String getSortField() {
    return sortField;
  }

  public void setSortField(String string) {
    sortField = string;
  }


  public String getSummaryField() {
    return summaryField;
  }

  public void setSummaryField(String string) {
    summaryField = string;
  }

/**********************************************************
   * Add a map that contains the query fields entered by the user
   *
   * @param queryMap - map of criteria from searchPage
**********************************************************/
  public void addQueryMap(Map queryMap)
  {
    queryMapList.add(queryMap);
  }

  /**********************************************************
      * Remove the most recently entered query map from the list
   *
      * @return - the query map to process
    **********************************************************/
  public Map removeLastQueryMap()
  {
    // On an empty list this calls remove(-1), which ArrayList rejects with
    // IndexOutOfBoundsException.
    return (Map) queryMapList.remove(queryMapList.size() - 1);
  }

  /**********************************************************
   * Clear the query map list
  **********************************************************/
  public void clearQueryMaps()
  {
    // Replaces the list instead of emptying it, so a list reference obtained earlier keeps its old
    // maps.
    queryMapList = new ArrayList();
  }


  /**********************************************************
    * Get the last query map that contains the fields
    * used in the query.
   *
   * @return - query Map
  **********************************************************/
  public Map getLastQueryMap()
  {
    // Returns null rather than throwing when no query has been stored.
    if(queryMapList.size() > 0)
    {
      return (Map) queryMapList.get(queryMapList.size() - 1);
    }

    return null;
  }

  public boolean getSummarizeMode() {
    if (getMode() == SUMMARIZE_MODE) {
      return true;
    }
    else {
      return false;
    }
  }

  public boolean getDetailMode() {
    if (getMode() == DETAIL_MODE) {
      return true;
    }
    else {
      return false;
    }
  }

  public boolean getResultsMode() {
    if (getMode() == RESULTS_MODE) {
      return true;
    }
    else {
      return false;
    }
  }

 public String getReportOption() {
   return reportOption;
 }

 public void setReportOption(String option) {
   this.reportOption= option;
 }

  public int getSortOption() {
    return sortOption;
  }

  /* **********************************************************
    * GETTERS AND SETTERS FOR INSTANCE VARIABLES                *
    **********************************************************/

  public int getMode() {
    return mode;
  }

  public void setMode(int mode) {
    this.mode = mode;
  }

  public void setCurrentList(List currentList) {
    // Every time the list is set, the company info and the current time are added as report
    // parameters alongside the list itself.
    super.setCurrentList( currentList );

    SimpleDateFormat dateformat = new SimpleDateFormat( "MM/dd/yy hh:mm:ss" );
    addParameter( "companyInfo", getCompanyInfo() );
    addParameter( "dateAndTime", dateformat.format(new Date()) );
  }

  /**
   * Processes each header in orderList in turn and builds the list that the report prints, one map
   * per held order or purged detail line.
   */
  public void setDetailList(List orderList) throws Exception
  {
    List poDetailList = new LinkedList();

    List orderBy = new LinkedList();

    // A single transaction covers every order, so an exception anywhere in the loop rolls back all
    // history rows created and all removals made. The exception is not rethrown, so setCurrentList
    // still runs with whatever maps were gathered before the failure.
    UserTransaction transaction = TransactionFactory.getUserTransaction();

    orderBy.add("divisionCode");
    orderBy.add("poCode");

    try {

      transaction.begin();

      if(orderList.size() > 0)
      {
        for (int i = 0; i < orderList.size(); i++) {
          //Process the orders into a cooked list
          PurchaseOrderHeaderValue order = (PurchaseOrderHeaderValue) orderList.get(i);

          //Orders not yet printed on the PO register are not purged
          //when the company requires the register.
          String poRegisterPrinted = "";
          poRegisterPrinted = order.getString("poRegisterPrinted");
          // A missing flag counts as not printed, so when the register is required such an order
          // is held back.
          if (poRegisterPrinted == null) poRegisterPrinted = "N";

          if ( (getCompanyInfo().getPoRegisterRequired().equals("Y")) &&  poRegisterPrinted.equals("N")  )
          {
            System.out.println("** NOT PURGED, NOT PRINTED ON REGISTER YET! **");
            // purgeflag is overwritten for every order, so after the loop it reflects only the
            // last order, and setAllCsvFields picks its columns from it.
            purgeflag = false;
            Map cookedValues = new HashMap();
            // A held order is reported with all of its header fields plus purgeCheckFlag false,
            // and nothing in the database is created or removed for it.
            cookedValues.putAll( order.getAllFields() );
            cookedValues.put("purgeCheckFlag", Boolean.valueOf(false));
            poDetailList.add(cookedValues);
            order.setPurgeCheckFlag(false);
          }
          else
          {
            purgeflag = true;
            LinkedList conditions2 = new LinkedList();

            getDatabaseUtil().addToConditionString("PurchaseOrderDetail","divisionCode",order.getString("divisionCode"),conditions2,true,true);
            getDatabaseUtil().addToConditionString("PurchaseOrderDetail","poCode",order.getString("poCode"),conditions2,true,true);

            // Detail lines for the order are sorted by division, PO code and then line number.
            orderBy.add("poLineNumber");
            List detailList = getDelegator().findByAnd("PurchaseOrderDetail",conditions2,orderBy);
            if(detailList.size() > 0)
            {
              for (int j = 0; j < detailList.size(); j++)
              {
                PurchaseOrderDetailValue value = (PurchaseOrderDetailValue) detailList.get(j);

                Map cookedValues = new HashMap();
                cookedValues.put("divisionCode",value.getString("divisionCode"));
                cookedValues.put("poCode",value.getDouble("poCode"));
                cookedValues.put("poLineNumber",value.getLong("poLineNumber"));
                cookedValues.put("lineType",value.getString("lineType"));
                cookedValues.put("warehouseCode",value.getString("warehouseCode"));
                cookedValues.put("itemCode",value.getString("itemCode"));
                cookedValues.put("vendorItemCode",value.getString("vendorItemCode"));
                cookedValues.put("vendorDescription",value.getString("vendorDescription"));
                cookedValues.put("vendorUomCode",value.getString("vendorUomCode"));
                cookedValues.put("conversionFactor",value.getDouble("conversionFactor"));
                cookedValues.put("lastVendorUnitCost",value.getDouble("lastVendorUnitCost"));
                cookedValues.put("merchandiseClassCode",value.getString("merchandiseClassCode"));
                cookedValues.put("quantityOrdered",value.getDouble("quantityOrdered"));
                cookedValues.put("quantityReceived",value.getDouble("quantityReceived"));
                cookedValues.put("dollarsReceived",value.getDouble("dollarsReceived"));
                cookedValues.put("lastStockUnitCost",value.getDouble("lastStockUnitCost"));
                cookedValues.put("commentDescription",value.getString("commentDescription"));
                cookedValues.put("boxWeight",value.getDouble("boxWeight"));
                cookedValues.put("unitsPerBox",value.getDouble("unitsPerBox"));
                // The wanted date comes from the header, not from the detail line.
                cookedValues.put("wantedDate",order.getDate("wantedDate"));


                // The history row is created before vendorCode, vendorName and purgeCheckFlag are
                // added to the map, so those three values go only to the report list and not into
                // PoDetailHistory.
                getDelegator().create("PoDetailHistory", cookedValues);

                value.setPurgeCheckFlag(true);

                value.setVendorCode();
                value.setVendorName();
                cookedValues.put("vendorCode",value.getVendorCode());
                cookedValues.put("vendorName",value.getVendorName());
                cookedValues.put("purgeCheckFlag",Boolean.valueOf(true));

                poDetailList.add(cookedValues);

                // The live detail line is removed only after its history copy has been created in
                // the same transaction.
                value.remove();
              }
            }

            LinkedList conditions3 = new LinkedList();

            getDatabaseUtil().addToConditionString("PurchaseOrderShipTo","divisionCode",order.getString("divisionCode"),conditions3,true,true);
            getDatabaseUtil().addToConditionString("PurchaseOrderShipTo","poCode",order.getString("poCode"),conditions3,true,true);

            List shipToList = getDelegator().findByAnd("PurchaseOrderShipTo",conditions3);
            if(shipToList.size() > 0)
            {
              // Only the first ship-to row found is archived and removed.
              BaseValue shipTo = (BaseValue) shipToList.get(0);

              Map cookedValues2 = new HashMap();

              cookedValues2.put("divisionCode",shipTo.getString("divisionCode"));
              cookedValues2.put("poCode",shipTo.getDouble("poCode"));
              cookedValues2.put("address1",shipTo.getString("address1"));
              cookedValues2.put("address2",shipTo.getString("address2"));
              cookedValues2.put("address3",shipTo.getString("address3"));
              cookedValues2.put("city",shipTo.getString("city"));
              cookedValues2.put("state",shipTo.getString("state"));
              cookedValues2.put("zip",shipTo.getString("zip"));

              getDelegator().create("PoShipToHistory", cookedValues2);

              shipTo.remove();
            }

            // Non-empty header instructions are archived as a comment detail line of type "C" with
            // line number 9999. This row goes to history only and is not added to the report list.
            if(order.getString("instructions") != null && order.getString("instructions").length() > 0)
            {
              Map cookedValues3 = new HashMap();
              cookedValues3.put("divisionCode", order.getString("divisionCode"));
              cookedValues3.put("poCode", order.getDouble("poCode"));
              cookedValues3.put("poLineNumber", new Integer("9999"));
              cookedValues3.put("lineType", "C");
              cookedValues3.put("warehouseCode", order.get("warehouseCode"));
              cookedValues3.put("commentDescription", order.getString("instructions"));

              getDelegator().create("PoDetailHistory", cookedValues3);
            }

            // The header fields are copied into PoHeaderHistory before the live header is removed,
            // after its detail lines and ship-to row have been handled.
            Map cookedValues4 = new HashMap();

            cookedValues4.put("divisionCode",order.getString("divisionCode"));
            cookedValues4.put("poCode",order.getDouble("poCode"));
            cookedValues4.put("vendorCode",order.getString("vendorCode"));
            cookedValues4.put("entryDate",order.getDate("entryDate"));
            cookedValues4.put("orderDate",order.getDate("orderDate"));
            cookedValues4.put("wantedDate",order.getDate("wantedDate"));
            cookedValues4.put("expectedDate",order.getDate("expectedDate"));
            cookedValues4.put("shipToCode",order.getString("shipToCode"));
            cookedValues4.put("warehouseCode",order.getString("warehouseCode"));
            cookedValues4.put("shipViaCode",order.getString("shipViaCode"));
            cookedValues4.put("fobCode",order.getString("fobCode"));
            cookedValues4.put("orderCode",order.getString("orderCode"));
            cookedValues4.put("totalWeight",order.getDouble("totalWeight"));
            cookedValues4.put("freight",order.getDouble("freight"));
            cookedValues4.put("customsPercent",order.getDouble("customsPercent"));
            cookedValues4.put("completionDate",order.getDate("completionDate"));
            cookedValues4.put("reference",order.getString("reference"));

            getDelegator().create("PoHeaderHistory", cookedValues4);

            order.remove();
          }
        }
      }
      transaction.commit();
    }
    catch(Exception e)
    {
      transaction.rollback();
    }

    // Runs whether the transaction committed or rolled back.
    setCurrentList(poDetailList);
  }

    public void setReportFile(){
      // Names the compiled report layout used for this page.
      setReportFileName("purchaseOrderPurge.jasper");
    }

  /*************************************************************
   * setQuerySet
   *
   * Record last passed list of queried columns in local string
   *************************************************************/
  public void setQuerySet(List values)
  {
    int count;

    // Appends each value followed by ", ", so ["a", "b"] becomes "a, b, ". The field is then reset
    // so the next call starts from empty.
    for(count=0;count<values.size();count++)
    {
      query += values.get(count) + ", ";
    }

    addParameter( "querySet", query );
    query = "";
  }

  /*************************************************************
   * setOrderSet
   *
   * Record last passed list of sorted columns in local string
   *************************************************************/
  public void setOrderSet(List values)
  {
    int count;

    // Built the same way as querySet, for example ["poCode"] gives "poCode, ", and orderSet is
    // reset after being added as a parameter.
    for(count=0;count<values.size();count++)
    {
      orderSet += values.get(count) + ", ";
    }

    addParameter( "orderSet", orderSet );
    orderSet = "";
  }

  /**************************************************************
  * Sets all of the fields that will be included on the PoPurge CSV file.
  **************************************************************/
  public void setAllCsvFields()
  {
    List csvFieldList = new ArrayList();

    // When the last order processed was purged, the CSV uses detail-line columns with cost
    // formatting on quantities and amounts. Otherwise it uses only the header-level columns that a
    // held order's map carries.
    if(getPurgeflag())
    {
      csvFieldList.add( setCsvField( "divisionCode", "division.code.short", null, null ) );
      csvFieldList.add( setCsvField( "poCode", "poNumber", null, null ) );
      csvFieldList.add( setCsvField( "vendorCode", "vendorCode", null, null ) );
      csvFieldList.add( setCsvField( "lineType", null, null, null ) );
      csvFieldList.add( setCsvField( "itemCode", "itemCode", null, null ) );
      csvFieldList.add( setCsvField( "quantityOrdered", "quantityOrdered.short", null, JspFunctions.COST ) );
      csvFieldList.add( setCsvField( "quantityReceived", "quantityReceived.short", null, JspFunctions.COST ) );
      csvFieldList.add( setCsvField( "lastVendorUnitCost", "unitCost", null, JspFunctions.COST ) );
      csvFieldList.add( setCsvField( "dollarsReceived", "purchaseorderpurge.valueRecd", null, JspFunctions.COST ) );
    }
    else
    {
      csvFieldList.add( setCsvField( "divisionCode", "division.code.short", null, null ) );
      csvFieldList.add( setCsvField( "poCode", "poNumber", null, null ) );
      csvFieldList.add( setCsvField( "vendorCode", "vendorCode", null, null ) );
      csvFieldList.add( setCsvField( "warehouseCode", "warehouse.short", null, null ) );

    }

    setCsvFields(csvFieldList);
  }

  public void setDelegator( GenericDelegator delegator )
  {
    // The parent's delegator is set first, then the report type, output type and fax setting for
    // this page are fixed whenever a delegator is assigned.
    super.setDelegator(delegator);

    reportType = "purchaseOrderPurge";
    outputType = "B";
    faxOk = "Y";
  }

  public boolean getPurgeflag() {
    return purgeflag;
  }
  public void setPurgeflag(boolean purgeflag) {
    this.purgeflag = purgeflag;
  }
}
