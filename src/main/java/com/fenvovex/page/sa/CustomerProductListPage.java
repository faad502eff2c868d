/*
 * Backs a customer-by-product sales report page: it holds the search, sort and display options,
 * filters records by customer contact, sorts them, groups them on two levels, and hands the groups
 * and parameters to a Jasper report. setDelegator sets a default date range to the business month.
 * setSalesmanOption and setSortOption then decide the sort fields. processListToGroups filters the
 * records, calls setGroupMap and publishes header and flag parameters. setReportFile picks the
 * template from action. Stacks of query maps and result lists let the page step back through
 * earlier searches, a totals map accumulates sums, and doSummarizeOnDetail uses GroupSummaryPage
 * for one-level summaries.
 */
package com.fenvovex.page.sa;

import com.fenvovex.page.GroupSummaryPage;
import com.fenvovex.page.Page;
import com.fenvovex.rules.BaseValue;
import com.fenvovex.util.MapComparator;
import com.fenvovex.util.MiscUtil;
import com.fenvovex.util.SortField;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;
import org.ofbiz.entity.condition.EntityConditionList;
import org.ofbiz.entity.condition.EntityJoinOperator;

public class CustomerProductListPage extends Page
{
   /**
    * Values for mode; each get...Mode method below tests mode against one of these.
    */
   public static final int SEARCH_OPTION_MODE = 1;
   public static final int DETAIL_MODE = 2;
   public static final int RESULTS_MODE = 3;
   public static final int SUMMARIZE_MODE = 4;

   public static final int DETAIL_TYPE = 0;
   public static final int SUMMARY_TYPE = 1;

   // There are currently 4 different modes that the main screen can be in.
   private int mode = DETAIL_MODE;

   // value 1 means to display if the customer bought products during the period
   public int action = 1;

   /**
    * Chooses which salesman field sorts 3 and 4 use; setSalesmanOption keeps salesmanOptionStr in
    * step with it.
    */
   public int salesmanOption = 1;
   public String salesmanOptionStr = "salesman1";
   public int sortOption = 1;
   /**
    * Stack of earlier search maps, newest last; addQueryMap pushes, removeLastQueryMap pops and
    * getLastQueryMap peeks.
    */
   public List queryMapList = new ArrayList();
   /**
    * Stack of earlier result lists, kept in step with queryMapList by callers so a step back can
    * restore both.
    */
   public List currentListList = new ArrayList();
   public String summaryField = "";

   public String summaryTable = "";
   public String sortField = "";

   /**
    * Starts null, so clearTotals must run before any addToTotal call, or the map lookup fails.
    */
   public Map totals = null;

   public Map getTotals()
   {
      return totals;
   }

   public void clearTotals()
   {
      totals = new HashMap();
   }

   public void addToTotal(String field, Double amount)
   {
      if (amount != null)
         addToTotal(field,amount.doubleValue());
   }

   /**
    * Adds to the running sum for field, or starts the sum if the field has none yet; e.g. adding
    * 2.5 then 1.0 stores 3.5. A field must keep one numeric type, since the Long overloads cast
    * the stored value to Long.
    */
   public void addToTotal(String field, double amount)
   {
      Double d = (Double)totals.get(field);
      if (d == null)
         d = new Double(amount);
      else
         d = new Double(amount + d.doubleValue());
      totals.put(field,d);
   }

   public void addToTotal(String field, Long amount)
   {
      if (amount != null)
         addToTotal(field,amount.longValue());
   }

   public void addToTotal(String field, long amount)
   {
      Long d = (Long)totals.get(field);
      if (d == null)
         d = new Long(amount);
      else
         d = new Long(amount + d.longValue());
      totals.put(field,d);
   }

   /**
    * True with two or more saved searches, meaning there is an earlier search to go back to
    * besides the current one.
    */
   public boolean getHaveHistory()
   {
      if (queryMapList.size() >= 2)
         return true;
      else
         return false;
   }

   public String getSummaryTable()
   {
      return summaryTable;
   }

   public void setSummaryTable(String summaryTable)
   {
      this.summaryTable = summaryTable;
   }

   public String getSortField()
   {
      return sortField;
   }

   public void setSortField(String sortField)
   {
      this.sortField = sortField;
   }

   public LinkedList getOrderByList()
   {
      return orderByList;
   }

   public String getSummaryField()
   {
      return summaryField;
   }

   public void setSummaryField(String summaryField)
   {
      this.summaryField = summaryField;
   }

   public void addQueryMap(Map queryMap)
   {
      queryMapList.add(queryMap);
   }

   /**
    * Pops the newest search map; on an empty stack ArrayList.remove throws
    * IndexOutOfBoundsException.
    */
   public Map removeLastQueryMap()
   {
      return (Map)queryMapList.remove(
              queryMapList.size() - 1);
   }

   public void clearQueryMaps()
   {
      queryMapList = new ArrayList();
   }

   /**
    * Peeks without removing; returns null rather than throwing when no search has been saved.
    */
   public Map getLastQueryMap()
   {
      if (queryMapList.size() > 0)
         return (Map)queryMapList.get(
                 queryMapList.size() - 1);
      else
         return null;
   }

   public void addCurrentListToHistory(List l)
   {
      currentListList.add(l);
   }

   /**
    * Drops the newest saved list; like removeLastQueryMap it throws when the history is empty.
    */
   public void removeLastCurrentList()
   {
      currentListList.remove(currentListList.size() - 1);
   }

   public void clearCurrentListHistory()
   {
      currentListList = new ArrayList();
   }

   public List getLastCurrentList()
   {
      if (currentListList.size() > 0)
         return (List)currentListList.get(
                 currentListList.size() - 1);
      else
         return null;
   }

   public boolean getSummarizeMode()
   {
      if (getMode() == SUMMARIZE_MODE)
         return true;
      else
         return false;
   }

   public boolean getDetailMode()
   {
      if (getMode() == DETAIL_MODE)
         return true;
      else
         return false;
   }

   public boolean getResultsMode()
   {
      if (getMode() == RESULTS_MODE)
         return true;
      else
         return false;
   }

   public boolean getSearchOptionMode()
   {
      if (getMode() == SEARCH_OPTION_MODE)
         return true;
      else
         return false;
   }

   public String getReportOption()
   {
      return reportOption;
   }

   public void setReportOption(String reportOption)
   {
      this.reportOption = reportOption;
   }

   public int getAction()
   {
      return action;
   }

   public void setAction(int option)
   {
      action = option;
   }

   public int getSalesmanOption()
   {
      return salesmanOption;
   }

   /**
    * Maps the option to a record field name: 2 gives salesman1, 3 gives salesman2, and 1 or any
    * other value gives orderEntrySalesMan. Call this before setSortOption, since sorts 3 and 4
    * copy salesmanOptionStr at that moment.
    */
   public void setSalesmanOption(int option)
   {
      salesmanOption = option;
      switch (salesmanOption)
      {
         case 1:
            salesmanOptionStr = "orderEntrySalesMan";
            break;
         case 2:
            salesmanOptionStr = "salesman1";
            break;
         case 3:
            salesmanOptionStr = "salesman2";
            break;
         default:
            salesmanOptionStr = "orderEntrySalesMan";
      }
   }

   public int getSortOption()
   {
      return sortOption;
   }

   public void setSortOption(int option)
   {
      sortOption = option;
   }

   /**
    * For the no-activity report (action 2) the list is replaced with customerCode twice, because
    * that report groups by customer alone; otherwise the list set by setSortOption is returned as
    * is.
    */
   public List getSortFieldList()
   {
      if (action == 2)
      {
         String sortField1 = "customerCode";
         String sortField2 = "customerCode";
         sortFieldList.clear();
         sortFieldList.add(sortField1);
         sortFieldList.add(sortField2);
      }
      return sortFieldList;
   }

   /**
    * A null option means sort 1; a non-numeric string makes Integer.parseInt throw
    * NumberFormatException. An unknown number such as 6 matches no case and keeps the defaults
    * customerCode then itemCode.
    */
   public void setSortOption(String optionStr)
   {
      if (optionStr != null)
         sortOption = Integer.parseInt(optionStr);
      else
         sortOption = 1;
      String sortField1 = "customerCode";
      String sortField2 = "itemCode";
      String sortField3 = "";
      String sortField4 = "";
      switch (sortOption)
      {
         case 1: // Customer "CustomerCode" followed by Item
            sortField1 = "customerCode";
            sortField2 = "itemCode";
            break;
         case 2: // CustomerName "Name1" followed by Item
            sortField1 = "name1";
            sortField2 = "itemCode";
            break;
         case 3: // salesman, CustomerCode, ProductLine, Item
            sortField1 = salesmanOptionStr;
            sortField2 = "customerCode";
            sortField3 = "merchandiseClassCode";
            sortField4 = "itemCode";
            break;
         case 4: // salesman, CustomerName, ProductLine, Item
            sortField1 = salesmanOptionStr;
            sortField2 = "name1";
            sortField3 = "merchandiseClassCode";
            sortField4 = "itemCode";
            break;
         case 5: // A to Z - Customers then Ship Tos
            sortField1 = "customerCode";
            sortField2 = "shipToCode";
            sortField3 = "itemCode";
      }

      // This will set the summary field
      summaryField = sortField1;

      sortFieldList.clear();
      sortFieldList.add(sortField1);
      sortFieldList.add(sortField2);
      // Only non-empty third and fourth keys are added, so sorts 1 and 2 sort on two fields, sort
      // 5 on three, and sorts 3 and 4 on four.
      if (sortField3.equals("") == false)
         sortFieldList.add(sortField3);
      if (sortField4.equals("") == false)
         sortFieldList.add(sortField4);
   }

   public int getMode()
   {
      return mode;
   }

   public void setMode(int mode)
   {
      this.mode = mode;
   }

   public void setMainSearch(int option)
   {
      mainSearch = option;
   }

   public int getMainSearch()
   {
      return mainSearch;
   }

   /**
    * Picks the detail template by default, the no-activity template when action is 2 and the
    * ship-to template when action is 3. With one customer per page, the report's data source
    * becomes the whole list rather than the grouped page list.
    */
   public void setReportFile()
   {
      setLandscape(false);

      addParameter("ifOneCustomerPerPage", ifOneCustomerPerPage);
      addParameter("includeDetailInfo", includeDetailInfo);
      // Unboxes the Boolean, so setIfOneCustomerPerPage must have been called before this runs.
      if (ifOneCustomerPerPage)
         setDataSource(wholeList);

      setReportFileName("customerProductListDetail.jasper");

      if (action == 2)
         setReportFileName("customerProductListNoActivity.jasper");
      else if (action == 3)
         setReportFileName("customerProductListShipTo.jasper");
   }

   public void setCurrentCount(int count)
   {
      currentCount = count;
   }

   public int getCurrentCount()
   {
      return currentCount;
   }

   public void setIfOneCustomerPerPage(boolean ifOne)
   {
      ifOneCustomerPerPage = new Boolean(ifOne);
   }

   public Boolean getIfOneCustomerPerPage()
   {
      return ifOneCustomerPerPage;
   }

   public void setCurrentList(List l)
   {
      super.setCurrentList(l);
   }

   public void setWholeCurrentList(List l)
   {
      wholeList = l;
   }

   public List getWholeCurrentList()
   {
      return wholeList;
   }

   public void setRawList(List l)
   {
      rawList = l;
   }

   public List getRawList()
   {
      return rawList;
   }

   /**
    * The returned list is also the one setGroupMap sorted, so callers receive it in report order.
    * When a contact type is set, the records come back as plain maps of their fields plus
    * contactType and customerContactName, not as BaseValue objects.
    */
   public List processListToGroups(List l) throws GenericEntityException
   {
      // Remove the customers that do not have the correct contact type. Leaves the customers with the right customer contact
      List filteredList = null;

      // customerContactTypeCondition has no initial value, so setCustomerContactType must run
      // before this method; an empty type skips filtering and groups the list as given.
      if (!customerContactTypeCondition.equals(""))
      {
         String type = customerContactTypeCondition;
         filteredList = new ArrayList();
         List conditions = new ArrayList();
         EntityConditionList entityConditions = null;

         for (int i = 0; i < l.size(); i++)
         {
            BaseValue custVal = (BaseValue)l.get(i);
            String customerCode = (String)custVal.get("customerCode");
            // The condition list is reused for each customer, so it is cleared before the three
            // AND terms for that customer are added.
            conditions.clear();
            getDatabaseUtil().addToConditionString("Contact", "contactType", type, conditions, false, true);
            getDatabaseUtil().addToConditionString("Contact", "cvCode", customerCode, conditions, false, true);
            getDatabaseUtil().addToConditionString("Contact", "cvFlag", "C", conditions, false, true);
            entityConditions = new EntityConditionList(conditions, EntityJoinOperator.AND);

            try
            {
               List contactList = getDelegator().findByCondition("Contact", entityConditions, null, null);
               // A customer is kept only if at least one customer contact (cvFlag C) of the wanted
               // type exists; the type is read back from the first match.
               if (contactList.size() > 0)
               {
                  String contactType = ( (GenericValue)contactList.get(0)).getString("contactType");
                  String contactName = getCustomerContactName(customerCode, type);
                  Map custValMap = custVal.getAllFields();
                  custValMap.put("contactType", contactType);
                  custValMap.put("customerContactName", contactName);
                  filteredList.add(custValMap);
               }
            }
            catch (GenericEntityException gee)
            {
               System.out.println("CustomerProductListPage.java Can't find this CONTACT by findByCondition, conditions: " + entityConditions);
            }
         }
      }
      else
         filteredList = l;

      // Publish the sorted groups
      setGroupMap(filteredList);
      addParameter("companyInfo", getCompanyInfo());
      SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yy hh:mm:ss");
      addParameter("dateAndTime", dateformat.format(new Date()));
      // Header text follows action: 1 gives the product list title, 3 the ship-to title, and any
      // other value the no-activity title.
      if (action == 1)
      {addParameter("header", getLocalizationUtils().getMessage("customerproductlist.title") );}
      else if (action == 3)
      {
        addParameter("header", getLocalizationUtils().getMessage("customerproductlist.shipToTitle") );
      }
      else
      {addParameter("header", getLocalizationUtils().getMessage("noActivityCustomer") );}
      addParameter("action", new Integer(action));
      addParameter("companyInfo", getCompanyInfo());
      addParameter("dateAndTime", dateformat.format(new Date()));
      addParameter("includePrice", includePriceFlag);
      addParameter("includeUnitExtPrice", includeUnitExtPriceFlag);
      addParameter("includeProfitPercent", includeProfitPercentFlag);
      // True when either unit/extended prices or profit percent are shown, so the report can show
      // or hide their shared area with one flag.
      addParameter("includeUnitExtPriceOrProfit", includeUnitExtPriceFlag || includeProfitPercentFlag);
      addParameter("contactType", new String(customerContactTypeCondition));
      return filteredList;
   }

   public ArrayList getSummaryList()
   {
      return summaryList;
   }

   public Map getGroupMap()
   {
      return groupMap;
   }

   //=========================================================
   // l                           list of maps
   // sortFieldList               fields the list is sorted on
   //---------------------------------------------------------
   //       This method sorts the list of maps on the sort field
   //   list and then groups it on two levels.
   //       The resulting map holds the key groupList1 for the
   //   higher level groups and groupList2 for the lower level
   //   groups (swapped for the ship-to report when not printing
   //   one customer per page).  Each group is a map as built by
   //   getGroupList.
   //=========================================================
   public void setGroupMap(List l)
   {
      // Clear the group map, then recreate
      groupMap.clear();
      // The fields the groups are formed on
      String groupField1 = "customerCode";
      String groupField2 = "merchandiseClassCode";

      // Ship-to report
      if (action == 3)
      {
         groupField1 = "customerCode";
         groupField2 = "shipToCode";
      }

      // "No Activity" report
      if (action == 2)
      {
         groupField1 = "customerCode";
         groupField2 = "customerCode";
         // The no-activity report overwrites the sort fields with its own two keys, which also
         // changes what getSortFieldList returns later.
         sortFieldList.clear();
         sortFieldList.add(groupField1);
         sortFieldList.add(groupField2);

      }


      // Sort the list
      MapComparator comparator = new MapComparator();
      List sortFields = new LinkedList();
      for (int i = 0; i < sortFieldList.size(); i++)
      {
         String field = (String)sortFieldList.get(i);
         if (field.equals("") == false)
            sortFields.add(new SortField (field,(short) 1));
      }
      comparator.setFieldList(sortFields);

      // Sorts the caller's list in place, so processListToGroups returns the sorted list and the
      // indexes in the groups refer to that order.
      Collections.sort(l,comparator);

      // Get the high level groups
      List groupList1 = getGroupList(l, groupField1, 0);

      // Get the low level groups
      List groupList2 = getInnerGroupList(l, groupList1, groupField2);

      // For the ship-to report printed as one list, the lists swap keys, so groupList1 holds the
      // per-ship-to groups. getIfOneCustomerPerPage is unboxed here, so it must be set whenever
      // action is 3.
      if (action == 3 && getIfOneCustomerPerPage() == false)
      {
        groupMap.put("groupList1", groupList2);
        groupMap.put("groupList2", groupList1);
      }
      else
      {
         groupMap.put("groupList1", groupList1);
         groupMap.put("groupList2", groupList2);
      }
   }


   //=========================================================
   // l                           list of maps, sorted
   // groupField                  field the groups are formed on
   // start                       offset of l in the whole list
   //---------------------------------------------------------
   //       This method takes in a sorted list of maps and
   //   creates one map per run of equal groupField values,
   //   holding customerCode, groupField, groupCount, listIndex
   //   (end index) and startIndex, which locate the group in
   //   the whole list.
   //=========================================================
   private List getGroupList(List l, String groupField, int start)
   {
      // groupCount counts records since the last closed group; index counts all records seen and
      // so becomes the exclusive end of each group.
      int groupCount = 0;
      int index = 0;
      List groupList = new LinkedList();

      // Compare each record with its neighbour
      for (int count = 0; count < l.size(); count++)
      {
         // Select adjacent records to be compared
         Map record1 = null;
         Map record2 = null;
         // For the last record the neighbour is the previous one, but the group is closed on that
         // pass regardless, so the comparison does not matter there; a single record is compared
         // with itself.
         if (count == l.size() - 1)
         {
            record1 = (Map) l.get(count);
            if (l.size() == 1)
            {
               record2 = (Map) l.get(count);
            }
            else
            {
               record2 = (Map) l.get(count - 1);
            }
         }
         else
         {
            record1 = (Map) l.get(count);
            if (l.size() == 1)
            {
               record2 = (Map) l.get(count);
            }
            else
            {
               record2 = (Map) l.get(count + 1);
            }
         }

         // Count all the identical records
         groupCount++;
         index++;

         // Compare for difference
         try
         {
            // Values of the group field in both records
            String value1 = (String) (record1.get(groupField));
            String value2 = (String) (record2.get(groupField));

            if (value1 == null) value1 = "";
            if (value2 == null) value2 = "";

            // Trace for values A, A, B with start 0: pass 0 sees A = A and continues. Pass 1 sees
            // A against B and closes a group with count 2, listIndex 2 and startIndex 0. Pass 2 is
            // the last and closes a group with count 1, listIndex 3 and startIndex 2. An empty
            // list yields no groups.
            if (!value1.equals(value2) || count == l.size() - 1)
            {
               HashMap Item = new HashMap(3);
               Item.put("customerCode", (String) record1.get("customerCode"));
               Item.put("groupField", (String) record1.get(groupField));
               Item.put("groupCount", new Integer(groupCount));
               // Adding start turns positions inside a sublist into positions in the whole sorted
               // list.
               Item.put("listIndex", new Integer(start + index));
               Item.put("startIndex", new Integer(start + index - groupCount));
               groupList.add(Item);
               groupCount = 0;
            }
         }
         catch (NullPointerException e)
         {
            // A null record is skipped after its counts have already been bumped, so it is counted
            // into the next group closed.
            System.out.println("Null pointer exception");
         }
      }

      return groupList;
   }


   //=========================================================
   // mainList                    list of maps, sorted
   // groupList                   list from high level
   // field                       field the sub groups are formed on
   //---------------------------------------------------------
   //       This method takes in the top grouped list created
   //   by the method getGroupList and groups the records of
   //   each top group again on the given field.
   //       All sub groups are returned in one LinkedList, with
   //   indexes relative to the whole list.
   //=========================================================
   private List getInnerGroupList(List mainList, List groupList, String field)
   {
      List newList = new LinkedList();
      for (int count = 0; count < groupList.size(); count++)
      {
         // Get the index and size of high level list
         Map value = (HashMap) groupList.get(count);

         Integer listIndex = (Integer) value.get("listIndex");
         Integer groupCount = (Integer) value.get("groupCount");
         // listIndex minus groupCount is the group's first position, e.g. listIndex 3 with count 1
         // gives sublist 2 to 3. Passing start as the offset keeps inner indexes absolute.
         int start = listIndex.intValue() - groupCount.intValue();
         int end = listIndex;
         newList.addAll(getGroupList(mainList.subList(start, end), field, start));
      }
      return newList;
   }

   /***************************************************
    *    Method that will summarize given a detail list
    ***************************************************/
   public List doSummarizeOnDetail(List detailList, String groupField)
   {
      // The summarized records
      List resultList = new ArrayList();

      // Sort the list
      List sortKeys = new ArrayList();
      sortKeys.add(groupField);
      // Sorted on the group field alone, so each value forms a single run before GroupSummaryPage
      // groups it.
      List sortedList = MiscUtil.sortListOfMaps(detailList, sortKeys);

      // Begin creating the summarizing page that will perform the computation
      List summarizedList = new ArrayList();
      summarizedList.add("extendedPrice");      // default fields to summarize

      GroupSummaryPage groupSummary = new GroupSummaryPage();
      groupSummary.reset();
      groupSummary.setGroupFields(groupField);
      groupSummary.setSummaryFields(summarizedList);
      groupSummary.setGroupMap(sortedList);
      groupSummary.getGroupMap();
      // Level 0 is taken as the only level, matching the single group field set above.
      List summaryList = groupSummary.getLevelList(0);

      for (int i = 0; i < summaryList.size(); i++)
      {
         Map record = (Map)summaryList.get(i);

         Map m = new HashMap();
         m.put(groupField, record.get("groupField"));
         m.put("theCount", record.get("groupCount"));
         m.put("theTotal", record.get("extendedPrice"));
         resultList.add(m);
      }

      return resultList;
   }

   /**
    * Counts the entries under groupList1, which after the ship-to swap are ship-to groups.
    * setGroupMap must have run first, or the lookup returns null.
    */
   public int getCustomerGroupCount()
   {
      return ((List)groupMap.get("groupList1")).size();
   }

   /**
    * Beside storing the delegator, this defaults the date range to the month of the company's
    * business date. E.g. a business date on the 15th of a 30-day month gives the 1st and the 30th,
    * with the time of day carried over. Company info is read after super.setDelegator, so the
    * delegator is set before that lookup.
    */
   public void setDelegator(GenericDelegator d)
   {
     super.setDelegator(d);
     Date currentDate = getCompanyInfo().getBusinessDate();    // defaults the dates to the current month
     GregorianCalendar calendar = new GregorianCalendar();
     calendar.setTime(currentDate);
     calendar.set(calendar.DATE,1);
     startingDate = calendar.getTime();
     calendar.set(calendar.DATE,calendar.getActualMaximum(calendar.DATE));
     endingDate = calendar.getTime();

     reportType = "customerProductListDetail";
     outputType = "B";
     faxOk = "Y";
   }

  //=================================================================
  // This method is to set up the main query part of the report
  //=================================================================

  public String query = "";
  /**
   * Joins the items with a trailing separator, e.g. a and b give "a, b, ". The field is reset
   * afterwards so the next call starts empty, and an empty list publishes "".
   */
  public void setQuerySet(List l)
  {
    for (int count = 0; count < l.size(); count++)
    {
       query += l.get(count)+", ";
    }
    addParameter("querySet",query);
    query = "";
  }

  public List recreateList(List l) throws GenericEntityException
  {
     List conditions = new LinkedList();
     String divisionCode = "";
     getDatabaseUtil().addToConditionString("InvoiceDetail", "divisionCode", divisionCode, conditions, true, true);

        return null;
  }

  /**
   * Stores the type upper-cased, e.g. "ship" becomes "SHIP"; a null argument throws
   * NullPointerException.
   */
  public void setCustomerContactType(String conType)
  {
    customerContactTypeCondition = conType;
    customerContactTypeCondition = customerContactTypeCondition.toUpperCase();
  }

  public String getCustomerContactType()
  {
    return customerContactTypeCondition;
  }

  /**
   * The lookup matches cvCode and the stored contact-type condition, not the conType argument.
   * Results are ordered by rowid, so the earliest matching row supplies the name, and an entity
   * lookup failure gives an empty name.
   */
  public String getCustomerContactName(String customerCode, String conType)
  {
    String contactType = customerContactTypeCondition.toUpperCase();
    String contactName;
    List orderBy = new ArrayList();
    orderBy.add("rowid");
    try
    {
      List contactLst = getDelegator().findByAnd("Contact",UtilMisc.toMap("cvCode",customerCode,"contactType",contactType),orderBy);
      GenericValue contactVal = (GenericValue)contactLst.get(0);
      contactName = contactVal.getString("contactName");
    }
    catch (GenericEntityException gee)
    {
      System.out.println("Can't find the contact list in CustomerProductListPage");
      contactName = "";
    }
    return contactName;
  }

  public void setIfIncludeDetailInfo(boolean ifInclude)
  {
    includeDetailInfo = new Boolean(ifInclude);
  }

  public Boolean getIfIncludeDetailInfo()
  {
    return includeDetailInfo;
  }

  private ArrayList summaryList = new ArrayList();
  private ArrayList groupList = new ArrayList();
  /**
   * Holds the current sort keys in order; setSortOption fills it, and the no-activity paths in
   * getSortFieldList and setGroupMap overwrite it.
   */
  private ArrayList<String> sortFieldList = new ArrayList<String>();
  /**
   * Filled by setGroupMap with groupList1 and groupList2. Each holds group maps with customerCode,
   * groupField, groupCount, startIndex and an exclusive listIndex.
   */
  private Map groupMap = new HashMap();

  Date startingDate, endingDate;
  public int mainSearch = 1;
  public int reportOption1 = 1;
  public String reportOption = "S";
  public int displayOption = 1;
  public String searchModeOption = "M";
  public int displayMenuOption = 1;
  public double profitFrom = 0;
  public double profitTo = 0;
  public boolean profitFromIsSet = false;
  public boolean profitToIsSet = false;
  private int currentCount = 0;
  /**
   * Left null until setIfOneCustomerPerPage runs, yet setReportFile and the ship-to branch of
   * setGroupMap unbox it.
   */
  private Boolean ifOneCustomerPerPage = null;  // default is ALL one list.
  private Boolean includeDetailInfo = null;  // default is don't include
  /**
   * The full list used as the report data source when one customer is printed per page.
   */
  private List wholeList = null;
  private List rawList = null;

  public boolean includePriceFlag = true;               // default is to allow price
  public boolean includeUnitExtPriceFlag = false;       // default is to not allow unit prices
  public boolean includeProfitPercentFlag = false;      // default is not to include profit
  public boolean pageStart = true;
  public LinkedList orderByList = new LinkedList();
  public String customerContactTypeCondition;           // upper-cased contact type the customers are filtered on
}
