/*
 * Builds an item ranking report: records are filtered by numeric conditions, ranked by descending
 * value of one period measure, re-ordered for printing, optionally grouped, and described to the
 * report engine through parameters. checkCondition queues conditions that reCreateList applies and
 * then discards. sortListOnRankOption derives sortField, pageTitle and accountingPeriod from the
 * option fields, ranks the list, and leaves sortField holding the print key that setGroupList
 * groups on. For sortOption 2 to 5, setSortOption must run first, since the final ordering reads
 * orderByList's first key; setReportFile shows a period-specific title and period only after
 * ranking.
 */
package com.fenvovex.page.sa;

import com.fenvovex.page.Page;
import com.fenvovex.rules.BaseValue;
import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.rules.ItemRankingViewValue;
import com.fenvovex.util.FeedBack;
import com.fenvovex.util.FeedBackMessage;
import com.fenvovex.util.JspFunctions;
import com.fenvovex.util.MapComparator;
import com.telesoft.util.TStringTokenizer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;

public class ItemRankingPage extends Page
{
   /**
    * Values of mode; getDetailMode and getResultsMode test mode against these, and any other value
    * makes both return false.
    */
   public static final int DETAIL_MODE = 1;
   public static final int RESULTS_MODE = 2;

   /**
    * Pending filter conditions, each a map with field, operator and either value or leftValue and
    * rightValue; filled by checkCondition and emptied by reCreateList.
    */
   private List conditionList = new LinkedList();
   private int mode = DETAIL_MODE;
   /**
    * Option codes parsed from request strings; a default stays in force when its setter receives
    * an empty string or is never called. sortOption picks the print order, rankOption the ranked
    * measure, periodOption the period.
    */
   public int sortOption = 1;
   public int rankOption = 1;
   public int periodOption = 1;
   /**
    * Period number sent to the report; sortListOnRankOption overwrites it from periodOption, so
    * the default 1 only stands until ranking runs or when periodOption is outside 1 to 5.
    */
   public int accountingPeriod = 1;   
   /**
    * D, S or I; selects the jasper file, the CSV columns and which of the layout flags below
    * setCurrentList raises.
    */
   public String reportOption = "S";
   /**
    * Key the list is sorted on; sortListOnRankOption first sets it to the ranked measure and then
    * to the print-order key, so after ranking it names rank or the first orderByList key rather
    * than a measure.
    */
   public String sortField="yearToDateSales";   
   public boolean detailSortOption4 = false;   
   /**
    * Layout flags raised by setCurrentList: the short ones for reportOption S, the detail ones for
    * I, each split into rank option 5, rank option 6 and all other ranks.
    */
   public boolean shortRankOption5 = false;
   public boolean shortRankOption6 = false;
   public boolean shortRankOption = false;
   public boolean shortDetailRankOption5 = false;
   public boolean shortDetailRankOption6 = false;
   public boolean shortDetailRankOption = false;

   /**
    * Field names for the print order, rebuilt by setSortOption; empty for sortOption 1 or any code
    * outside 2 to 5.
    */
   public LinkedList orderByList = new LinkedList();
   /**
    * Group summaries built by setGroupList, each a map with groupField, groupCount and listIndex.
    */
   private ArrayList groupList = new ArrayList();
   /**
    * Raw field-to-value maps for selected filter fields, kept only so setQuerySet can print them;
    * unlike conditionList they are recorded even when the value later fails to parse.
    */
   private List reportCondition = new LinkedList();
   /**
    * Scratch buffers that setQuerySet and setOrderSet build a parameter in and then reset to
    * empty.
    */
   public String query="";
   public String orderSet="";
   /**
    * Localization key for the title; sortListOnRankOption appends period and measure suffixes to
    * it.
    */
   public String pageTitle="itemRankingReport";

   public boolean getDetailMode()
   {
      if (getMode() == ItemRankingPage.DETAIL_MODE) return true;
      return false;
   }

   public boolean getResultsMode()
   {
      if (getMode() == ItemRankingPage.RESULTS_MODE) return true;
      return false;
   }

   /**
    * @return variable mode
    */
   public int getMode()
   {
      return mode;
   }

   /**
    * Sets variable mode
    * @param mode is int
    */
   public void setMode(int mode)
   {
      this.mode = mode;
   }

   /**
    * Stores the list, then derives the layout flags from reportOption, ignoring case, and
    * rankOption, and publishes them with the options, a timestamp and company data. For example,
    * reportOption s with rankOption 3 makes this call raise only shortRankOption, while D raises
    * none. The options must be set before this call for the flags to reflect them.
    */
   public void setCurrentList(List l)
   {
      super.setCurrentList(l);

      // The hh pattern gives a twelve-hour hour, and the pattern has no AM/PM field.
      SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yy hh:mm:ss");

      if (reportOption.equalsIgnoreCase("S") && rankOption==5 ) shortRankOption5 = true;

      if (reportOption.equalsIgnoreCase("S") && rankOption==6 ) shortRankOption6 = true;

      // Any rank code other than 5 and 6 lands here, including codes outside 1 to 7.
      if (reportOption.equalsIgnoreCase("S") && rankOption!=6 && rankOption!=5 )
      {
          System.out.println("rank option is 1..4  + Short mode");
          shortRankOption = true;
      }

      if (reportOption.equalsIgnoreCase("I") && rankOption==5) shortDetailRankOption5 = true;
      if (reportOption.equalsIgnoreCase("I") && rankOption==6) shortDetailRankOption6 = true;
      if (reportOption.equalsIgnoreCase("I") && rankOption!=6 && rankOption!=5) shortDetailRankOption = true;

      addParameter("companyInfo",getCompanyInfo());
      addParameter("dateAndTime",dateformat.format(new Date()));
      addParameter("sortOption",sortOption);
      // This is the raw key; setReportFile adds pageTitle again in localized form.
      addParameter("pageTitle",pageTitle);
      addParameter("reportOption",reportOption);
      addParameter("periodOption",periodOption);
      addParameter("rankOption",rankOption);
      addParameter("shortRankOption5",new Boolean(shortRankOption5));
      addParameter("shortRankOption6",new Boolean(shortRankOption6));
      addParameter("shortRankOption",new Boolean(shortRankOption));
      addParameter("shortDetailRankOption5",new Boolean(shortDetailRankOption5));
      addParameter("shortDetailRankOption6",new Boolean(shortDetailRankOption6));
      addParameter("shortDetailRankOption",new Boolean(shortDetailRankOption));
   }

   /**
    * Chooses the compiled report by reportOption, compared case-sensitively; any other value
    * leaves the previously set file name. Also publishes the localized pageTitle and
    * accountingPeriod, both computed by sortListOnRankOption.
    */
   public void setReportFile()
   {
////////////////////////  report mapping  ///////////////////////////////////////////////
     if(reportOption.equals("D"))
     {
        setReportFileName("itemRankingReport_detail_period1.jasper");     	
     }
     else if(reportOption.equals("S"))
     {
        setReportFileName("itemRankingReport_Short.jasper");     	
     }
     else if(reportOption.equals("I"))
     {
        setReportFileName("itemRankingReport_Short_And_detail.jasper");
     }
//////////////////////////////////////////////////////////////////////////////////////////
     addParameter("pageTitle",getLocalizationUtils().getMessage(pageTitle));     
     addParameter("accountingPeriod", accountingPeriod);
   }

   /**
    * Parses the code and rebuilds orderByList, whose first entry becomes the grouping and print
    * key after ranking. An empty string keeps the current code and non-numeric text throws
    * NumberFormatException. For example, 3 yields warehouseCode then itemCode, published as
    * orderSet "warehouseCode, itemCode, ". Code 1 and any code outside 2 to 5 leave the list
    * empty.
    */
   public void setSortOption (String sort)
   {
      if (sort.length() != 0) sortOption = Integer.parseInt(sort);

      // Cleared first so that repeated calls do not stack keys.
      orderByList.clear();

      switch (sortOption)
      {
         case 2:
            orderByList.add("itemCode");
            orderByList.add("warehouseCode");
            break;
         case 3:
            orderByList.add("warehouseCode");
            orderByList.add("itemCode");
            break;
         case 4:
            orderByList.add("merchandiseClassCode");
            orderByList.add("itemCode");
            break;
         case 5:
            orderByList.add("vendorCode");
            orderByList.add("itemCode");
            break;
      }

      setOrderSet(orderByList);

   }

   public int getSortOption ()
   {
      return sortOption;
   }

   public LinkedList getOrderByList()
   {
      return orderByList;
   }

   public String getSortField ()
   {
      return sortField;
   }

   /**
    * Empty input keeps the previous rank code and non-numeric text throws NumberFormatException;
    * setPeriodOption below follows the same rule.
    */
   public void setRankOption (String option)
   {
      if (option.length() != 0) rankOption = Integer.parseInt(option);
   }

   public int getRankOption ()
   {
      return rankOption;
   }

   public void setPeriodOption (String option)
   {
      if (option.length() != 0) periodOption = Integer.parseInt(option);
   }

   public int getPeriodOption ()
   {
      return periodOption;
   }

   /**
    * Stored without checking; setReportFile and setCsv compare it case-sensitively, while
    * setCurrentList ignores case.
    */
   public void setReportOption (String value)
   {
      reportOption = value;
   }

   public String getReportOption ()
   {
      return reportOption;
   }

   public String getPageTitle()
   {
      return pageTitle;
   }

   /**
    * Ranks the current list and re-orders it for printing. After a descending sort on sortField,
    * each record's rank is its 1-based position, so the largest value gets rank 1 and tied values
    * get consecutive, different ranks. Each record also receives the four option codes so the
    * report can print them. Finally the list is sorted ascending by rank for sortOption 1,
    * otherwise by orderByList's first key; Collections.sort is stable, so records sharing that key
    * stay in rank order. Every element must be an ItemRankingViewValue.
    */
   public void sortListOnRankOption ()
   {
       String period = "";
       String title = "";

       int companyPeriod = 0;      
       try
       {
          CompanyInfo companyInfo = getCompanyInfo();
          // Company accounting period minus one; for example, an AR period of 7 gives 6. If
          // reading company data throws GenericEntityException the value stays 0, while a
          // non-numeric period string propagates as NumberFormatException.
          companyPeriod = Integer.parseInt(companyInfo.getArAccountingPeriod()) - 1;          
       }
       catch (GenericEntityException e) {}

       // With an AR period of 7, option 2 yields accountingPeriod 6 and option 4 yields 18. Codes
       // outside 1 to 5 leave period and title empty and accountingPeriod unchanged, so sortField
       // becomes a bare suffix such as Cost.
       switch (periodOption)
       {
          case 1:
              period = "monthToDate";              
              title = ".monthToDate";
              accountingPeriod = 1;                                         
            break;

          case 2:
              period = "yearToDate";              
              title = ".yearToDate";
              accountingPeriod = companyPeriod;                           
            break;

          case 3:
              period = "priorYear";              
              title = ".priorYear";
              accountingPeriod = 12;                           
          break;

          case 4:
              period = "priorTwoYear";              
              title = ".priorTwoYear";
              accountingPeriod = companyPeriod + 12;                           
          break;

          case 5:
              period = "lastMonth";              
              title = ".lastMonth";
              accountingPeriod = 1;                           
          break;
        }

       // Reset before appending so that repeated calls do not accumulate suffixes.
       pageTitle = "itemRankingReport";

       // Builds the ranked field and title from the prefix. For example, periodOption 2 with
       // rankOption 2 gives sortField yearToDateGrossSales and title
       // itemRankingReport.yearToDateGrossSales. Options 6 and 7 ignore the period, and codes
       // outside 1 to 7 keep the previous sortField with the bare title.
       switch (rankOption)
       {
           case 1:
               sortField = period + "Cost";
               pageTitle = pageTitle + title + "Cost";
              break;

          case 2:
               sortField = period + "GrossSales";
               pageTitle = pageTitle + title + "GrossSales";                                                      
              break;

          case 3:
               sortField = period + "Profit";
               pageTitle = pageTitle + title + "Profit";                              
              break;

          case 4:
               sortField = period + "ProfitPercent";
               pageTitle = pageTitle + title + "ProfitPercent";                              
              break;

          case 5:
               sortField = period +  "SalesUnits";
               pageTitle = pageTitle + title + "SalesUnits";                              
              break;

          case 6:
               sortField = "extendedValue";
               pageTitle = pageTitle + ".valuation";                                           
             break;

           case 7:
               sortField = "quantity";
               pageTitle = pageTitle + ".onHandQuantity";                                           
             break;


        }

       List l = super.getCurrentList();

       MapComparator comparator = new MapComparator();

       comparator.setCompareKey(sortField);
       // Descending, so the largest value is ranked first.
       comparator.setAssending(false);
       Collections.sort(l, comparator);

       // Values are set on each record in place; the remove-and-add pair puts the same record back
       // at the same index, so the order from the descending sort is preserved.
       for (int count=0; count<l.size(); count++)
       {
           ItemRankingViewValue record = (ItemRankingViewValue)l.get(count);
           record.setRank((count+1));           
           //--- Set these value to print on report as report variables
           record.setPeriodOption(periodOption);           
           record.setSortOption(sortOption);           
           record.setReportOption(reportOption);        	
           record.setRankOption(rankOption);        	
           
           if (count == l.size()-1)
           {
              l.remove(count);
              l.add(record);
           }
           else
           {
              l.remove(count);
              l.add(count, record);
           }
       }

       // Switches sortField from the ranked measure to the print key, which setGroupList later
       // reads. For sortOption 2 to 5, setSortOption must already have filled orderByList,
       // otherwise get(0) throws IndexOutOfBoundsException.
       if (sortOption == 1)
          sortField = "rank";
       else
          sortField = (String)orderByList.get(0);

          
       comparator = new MapComparator();
       comparator.setCompareKey(sortField);
       comparator.setAssending(true);
       Collections.sort(l, comparator);

      super.setCurrentList(l);

   }

   /**
    * Builds groupList only for sortOption 4 or 5, grouping on the sortField left by ranking, which
    * is the first orderByList key. For other sort options groupList is neither rebuilt nor
    * cleared. Each entry gives the group key, its record count and listIndex, the 1-based position
    * of the group's last record. For keys A, A, B the entries are (A, 2, 2) and (B, 1, 3). An
    * empty list yields no entries.
    */
   public void setGroupList ()
   {
      if (sortOption == 4 || sortOption == 5)
      {
         List l = getCurrentList();
         int groupCount = 0;
         int index=0;
         groupList.clear();

         MapComparator comparator = new MapComparator();
         comparator.setCompareKey(sortField);
         comparator.setAssending(true);
         // After ranking the list is already in this order; because the sort is stable, rank order
         // within each group is kept.
         Collections.sort(l, comparator);

         for (int count=0; count<l.size(); count++)
         {
         //--- If are looking at the last record, and it's group is the
         //--- same as the next to last record, compare it with the last record.
         BaseValue record1=null;
         BaseValue record2=null;
         // Each record is compared with its successor. The last record has none, so it is paired
         // with its predecessor, and a single record is paired with itself. The last record always
         // closes a group through the count check below.
         if (count == l.size()-1)
         {
            record1 = (BaseValue)l.get(count);

            if(l.size()==1)
              record2 = (BaseValue)l.get(count);
            else
            record2 = (BaseValue)l.get(count - 1);
         }
         else
         {
            record1 = (BaseValue)l.get(count);
            if(l.size()==1)
              record2 = (BaseValue)l.get(count);
            else
            record2 = (BaseValue)l.get(count + 1);
         }

            // Both counters advance before the comparison, so a record whose comparison throws
            // NullPointerException still counts toward the next group emitted.
            groupCount++;
            index++;
			try
			{
               Object valueObj1 = record1.get(sortField);
			   Object valueObj2 = record2.get(sortField);

               // Keys are compared as strings, with a null key treated as an empty string; the
               // stored groupField keeps the raw value.
               String value1="", value2="";

               if(valueObj1!=null)
                   value1 = valueObj1.toString();
               if(valueObj2!=null)
                   value2 = valueObj2.toString();				   				   				   

               // Closes the current group at a key change or at the end of the list, then restarts
               // the count; index keeps running across groups.
               if (!value1.equals(value2) || count == l.size()-1)
               {
                  HashMap Item = new HashMap(3);
                  Item.put("groupField", record1.get(sortField));
                  Item.put("groupCount", groupCount);
                  Item.put("listIndex", index);
                  groupList.add(Item);
                  groupCount = 0;  
               }
               }
			 catch(NullPointerException e)
			 {
			     System.out.println("Null pointer exception");
			 }
         }
      }
   }
   
   /**
    * Returns the live list, which setGroupList clears and refills in place.
    */
   public ArrayList getGroupList()
   {
      return groupList;
   }

   public int getAccountingPeriod()
   {
     return accountingPeriod; 
   }

   public void setCsv ()
   {
      List csv = new ArrayList();

    // Case-sensitive: only an upper-case D takes this branch, and every other value, including S
    // and I, takes the else branch below.
    if (reportOption.equals("D"))
    {
       if (sortOption == 4 || sortOption == 5)
       {
         csv.add(setCsvField("warehouseCode", null, null, null));
         csv.add(setCsvField("itemCode", null, null, null));           
         csv.add(setCsvField("description1", null, null, null));
         csv.add(setCsvField("rank", null, null, null));         

         if (periodOption == 1)
         {
            csv.add(setCsvField("monthToDateGrossSales", null, null, JspFunctions.CURRENCY));
            csv.add(setCsvField("monthToDateCost", null, null, JspFunctions.COST));
            csv.add(setCsvField("monthToDateProfit", null, null, JspFunctions.CURRENCY));
            csv.add(setCsvField("monthToDateProfitPercent", null, null, JspFunctions.PERCENT));
            csv.add(setCsvField("monthToDateSalesUnits", null, null, JspFunctions.QUANTITY));           
         }
         else if (periodOption == 2)
         {
            csv.add(setCsvField("yearToDateGrossSales", null, null, JspFunctions.CURRENCY));
            csv.add(setCsvField("yearToDateCost", null, null, JspFunctions.COST));
            csv.add(setCsvField("yearToDateProfit", null, null, JspFunctions.CURRENCY));
            csv.add(setCsvField("yearToDateProfitPercent", null, null, JspFunctions.PERCENT));
            csv.add(setCsvField("yearToDateSalesUnits", null, null, JspFunctions.QUANTITY));           
         }
        else if (periodOption == 3)
        {
           csv.add(setCsvField("priorYearSales", null, null, JspFunctions.CURRENCY));
           csv.add(setCsvField("priorYearCost", null, null, JspFunctions.COST));
           csv.add(setCsvField("priorYearProfit", null, null, JspFunctions.CURRENCY));
           csv.add(setCsvField("priorYearProfitPercent", null, null, JspFunctions.PERCENT));
           csv.add(setCsvField("priorYearSalesUnits", null, null, JspFunctions.QUANTITY));           
        }
        else if (periodOption == 4)
        {
           csv.add(setCsvField("priorTwoYearGrossSales", "priorTwoYearSales", null, JspFunctions.CURRENCY));
           csv.add(setCsvField("priorTwoYearCost", null, null, JspFunctions.COST));
           csv.add(setCsvField("priorTwoYearProfit", null, null, JspFunctions.CURRENCY));
           csv.add(setCsvField("priorTwoYearProfitPercent", null, null, JspFunctions.PERCENT));
           csv.add(setCsvField("priorTwoYearSalesUnits", null, null, JspFunctions.QUANTITY));           
        }
        else if (periodOption == 5)
        {
           csv.add(setCsvField("lastMonthGrossSales", "lastMonthSales", null, JspFunctions.CURRENCY));
           csv.add(setCsvField("lastMonthCost", null, null, JspFunctions.COST));
           csv.add(setCsvField("lastMonthProfit", null, null, JspFunctions.CURRENCY));
           csv.add(setCsvField("lastMonthProfitPercent", null, null, JspFunctions.PERCENT));
           csv.add(setCsvField("lastMonthSalesUnits", null, null, JspFunctions.QUANTITY));
        }

        csv.add(setCsvField("quantity", "onHand", null, JspFunctions.QUANTITY));
        csv.add(setCsvField("extendedValue", "valuation", null, JspFunctions.QUANTITY));             
       }
       else
       {
        csv.add(setCsvField("warehouseCode", null, null, null));
        csv.add(setCsvField("itemCode", null, null, null));             
        csv.add(setCsvField("description1", null, null, null));
        csv.add(setCsvField("rank", null, null, null));         

         if (periodOption == 1)
         {
            csv.add(setCsvField("monthToDateGrossSales", null, null, JspFunctions.CURRENCY));
            csv.add(setCsvField("monthToDateCost", null, null, JspFunctions.COST));
            csv.add(setCsvField("monthToDateProfit", null, null, JspFunctions.CURRENCY));
            csv.add(setCsvField("monthToDateProfitPercent", null, null, JspFunctions.PERCENT));
            csv.add(setCsvField("monthToDateSalesUnits", null, null, JspFunctions.QUANTITY));           
         }
         else if (periodOption == 2)
         {
            csv.add(setCsvField("yearToDateGrossSales", null, null, JspFunctions.CURRENCY));
            csv.add(setCsvField("yearToDateCost", null, null, JspFunctions.COST));
            csv.add(setCsvField("yearToDateProfit", null, null, JspFunctions.CURRENCY));
            csv.add(setCsvField("yearToDateProfitPercent", null, null, JspFunctions.PERCENT));
            csv.add(setCsvField("yearToDateSalesUnits", null, null, JspFunctions.QUANTITY));           
         }
        else if (periodOption == 3)
        {
           csv.add(setCsvField("priorYearGrossSales", null, null, JspFunctions.CURRENCY));
           csv.add(setCsvField("priorYearCost", null, null, JspFunctions.COST));
           csv.add(setCsvField("priorYearProfit", null, null, JspFunctions.CURRENCY));
           csv.add(setCsvField("priorYearProfitPercent", null, null, JspFunctions.PERCENT));
           csv.add(setCsvField("priorYearSalesUnits", null, null, JspFunctions.QUANTITY));           
        }
        else if (periodOption == 4)
        {
           csv.add(setCsvField("priorTwoYearGrossSales", "priorTwoYearSales", null, JspFunctions.CURRENCY));
           csv.add(setCsvField("priorTwoYearCost", null, null, JspFunctions.COST));
           csv.add(setCsvField("priorTwoYearProfit", null, null, JspFunctions.CURRENCY));
           csv.add(setCsvField("priorTwoYearProfitPercent", null, null, JspFunctions.PERCENT));
           csv.add(setCsvField("priorTwoYearSalesUnits", null, null, JspFunctions.QUANTITY));           
        }
        else if (periodOption == 5)
        {
           csv.add(setCsvField("lastMonthGrossSales", "lastMonthSales", null, JspFunctions.CURRENCY));
           csv.add(setCsvField("lastMonthCost", null, null, JspFunctions.COST));
           csv.add(setCsvField("lastMonthProfit", null, null, JspFunctions.CURRENCY));
           csv.add(setCsvField("lastMonthProfitPercent", null, null, JspFunctions.PERCENT));
           csv.add(setCsvField("lastMonthSalesUnits", null, null, JspFunctions.QUANTITY));
        }

        csv.add(setCsvField("quantity", "onHand", null, JspFunctions.QUANTITY));
        csv.add(setCsvField("extendedValue", "valuation", null, JspFunctions.QUANTITY));             
       }
    }   
    else
     {
       if (sortOption != 4 && sortOption != 5)
       {
        csv.add(setCsvField("warehouseCode", null, null, null));
        csv.add(setCsvField("itemCode", null, null, null));
        if(reportOption.equals("I"))
           csv.add(setCsvField("description1", null, null, null));             
          csv.add(setCsvField("rank", null, null, null));

          if (periodOption == 1)
          {
             csv.add(setCsvField("monthToDateGrossSales", null, null, JspFunctions.CURRENCY));
             csv.add(setCsvField("monthToDateCost", null, null, JspFunctions.COST));
             csv.add(setCsvField("monthToDateProfit", null, null, JspFunctions.CURRENCY));
             csv.add(setCsvField("monthToDateProfitPercent", null, null, JspFunctions.PERCENT));
             csv.add(setCsvField("monthToDateSalesUnits", null, null, JspFunctions.QUANTITY));
          }
          else if (periodOption == 2)
          {
             csv.add(setCsvField("yearToDateGrossSales", null, null, JspFunctions.CURRENCY));
             csv.add(setCsvField("yearToDateCost", null, null, JspFunctions.COST));
             csv.add(setCsvField("yearToDateProfit", null, null, JspFunctions.CURRENCY));
             csv.add(setCsvField("yearToDateProfitPercent", null, null, JspFunctions.PERCENT));
             csv.add(setCsvField("yearToDateSalesUnits", null, null, JspFunctions.QUANTITY));
          }
         else if (periodOption == 3)
         {
            csv.add(setCsvField("priorYearGrossSales", null, null, JspFunctions.CURRENCY));
            csv.add(setCsvField("priorYearCost", null, null, JspFunctions.COST));
            csv.add(setCsvField("priorYearProfit", null, null, JspFunctions.CURRENCY));
            csv.add(setCsvField("priorYearProfitPercent", null, null, JspFunctions.PERCENT));
            csv.add(setCsvField("priorYearSalesUnits", null, null, JspFunctions.QUANTITY));
         }
         else if (periodOption == 4)
         {
            csv.add(setCsvField("priorTwoYearGrossSales", "priorTwoYearSales", null, JspFunctions.CURRENCY));
            csv.add(setCsvField("priorTwoYearCost", null, null, JspFunctions.COST));
            csv.add(setCsvField("priorTwoYearProfit", null, null, JspFunctions.CURRENCY));
            csv.add(setCsvField("priorTwoYearProfitPercent", null, null, JspFunctions.PERCENT));
            csv.add(setCsvField("priorTwoYearSalesUnits", null, null, JspFunctions.QUANTITY));
         }
         else if (periodOption == 5)
         {
            csv.add(setCsvField("lastMonthGrossSales", "lastMonthSales", null, JspFunctions.CURRENCY));
            csv.add(setCsvField("lastMonthCost", null, null, JspFunctions.COST));
            csv.add(setCsvField("lastMonthProfit", null, null, JspFunctions.CURRENCY));
            csv.add(setCsvField("lastMonthProfitPercent", null, null, JspFunctions.PERCENT));
            csv.add(setCsvField("lastMonthSalesUnits", null, null, JspFunctions.QUANTITY));
         }
       }
       else
       {
        csv.add(setCsvField("warehouseCode", null, null, null));
        csv.add(setCsvField("itemCode", null, null, null));
        if(reportOption.equals("I"))
          csv.add(setCsvField("description1", null, null, null));
         csv.add(setCsvField("rank", null, null, null));

          if (periodOption == 1)
          {
             csv.add(setCsvField("monthToDateGrossSales", null, null, JspFunctions.CURRENCY));
             csv.add(setCsvField("monthToDateCost", null, null, JspFunctions.COST));
             csv.add(setCsvField("monthToDateProfit", null, null, JspFunctions.CURRENCY));
             csv.add(setCsvField("monthToDateProfitPercent", null, null, JspFunctions.PERCENT));
             csv.add(setCsvField("monthToDateSalesUnits", null, null, JspFunctions.QUANTITY));				 
          }
          else if (periodOption == 2)
          {
             csv.add(setCsvField("yearToDateGrossSales", null, null, JspFunctions.CURRENCY));
             csv.add(setCsvField("yearToDateCost", null, null, JspFunctions.COST));
             csv.add(setCsvField("yearToDateProfit", null, null, JspFunctions.CURRENCY));
             csv.add(setCsvField("yearToDateProfitPercent", null, null, JspFunctions.PERCENT));
             csv.add(setCsvField("yearToDateSalesUnits", null, null, JspFunctions.QUANTITY));							
          }
         else if (periodOption == 3)
         {
            csv.add(setCsvField("priorYearSales", null, null, JspFunctions.CURRENCY));
            csv.add(setCsvField("priorYearCost", null, null, JspFunctions.COST));
            csv.add(setCsvField("priorYearProfit", null, null, JspFunctions.CURRENCY));
            csv.add(setCsvField("priorYearProfitPercent", null, null, JspFunctions.PERCENT));
            csv.add(setCsvField("priorYearSalesUnits", null, null, JspFunctions.QUANTITY));
         }
         else if (periodOption == 4)
         {
            csv.add(setCsvField("priorTwoYearGrossSales", "priorTwoYearSales", null, JspFunctions.CURRENCY));
            csv.add(setCsvField("priorTwoYearCost", null, null, JspFunctions.COST));
            csv.add(setCsvField("priorTwoYearProfit", null, null, JspFunctions.CURRENCY));
            csv.add(setCsvField("priorTwoYearProfitPercent", null, null, JspFunctions.PERCENT));
            csv.add(setCsvField("priorTwoYearSalesUnits", null, null, JspFunctions.QUANTITY));
         }
         else if (periodOption == 5)
         {
            csv.add(setCsvField("lastMonthGrossSales", "lastMonthSales", null, JspFunctions.CURRENCY));
            csv.add(setCsvField("lastMonthCost", null, null, JspFunctions.COST));
            csv.add(setCsvField("lastMonthProfit", null, null, JspFunctions.CURRENCY));
            csv.add(setCsvField("lastMonthProfitPercent", null, null, JspFunctions.PERCENT));
            csv.add(setCsvField("lastMonthSalesUnits", null, null, JspFunctions.QUANTITY));
         }
        }

     }
      setCsvFields(csv);
   }

   /**
    * Sets the report type, output type and fax flag after the parent call, so these values are the
    * ones in place when it returns.
    */
   public void setDelegator(GenericDelegator delegator)
   {
      super.setDelegator(delegator);
      reportType = "itemRanking";
      outputType = "B";
      faxOk = "Y";
   }

   /**
    * Parses one filter entry and queues it for reCreateList. An empty value adds nothing and
    * returns true. It returns false, with an error keyed by the field, when a number fails to
    * parse or a range does not have exactly two parts. Accepted forms are a prefix of >, <, >= or
    * <= followed by a number, a low:high range, or a plain number meaning equality. For example,
    * >=100 gives operator >= with value 100.0, and 5:9 gives operator : with bounds 5.0 and 9.0. A
    * prefix with no number compares against 0.
    */
   public boolean checkCondition (String field, String value, FeedBack feedBack)
   {
      if (value.length() == 0) return true;

      String operation  = "=";

      HashMap condition = new HashMap();
      HashMap map = new HashMap();
      // These fields are also remembered in reportCondition for setQuerySet to display, before the
      // value is parsed.
      if (field!=null && ( field.equals("rank") || field.equals("extendedValue") || field.equals("lastMonthGrossSales") || field.equals("lastMonthCost") || field.equals("lastMonthSalesUnits") || field.equals("monthToDateProfitPercent") || field.equals("yearToDateProfitPercent") || field.equals("priorYearProfitPercent")  ) )
      {
      map.put(field,value);
      reportCondition.add(map);       
      }
      condition.put("field", field);

      double v = 0;

      new HashSet();
      try
      {
         if (value.length() >= 1 && (value.substring(0,1).equals(">") || value.substring(0,1).equals("<")) )
         {

             // A second character of = makes a two-character operator, >= or <=; otherwise the
             // single first character is the operator.
             if (value.length() >= 2 && value.substring(1, 2).equals("="))
             {
                operation = value.substring(0,2);

                if (value.substring(2).length() > 0)
                   v = new Double(value.substring(2)).doubleValue();
             }
             else
             {
                operation = value.substring(0,1);

                if (value.substring(1).length() > 0)
                   v = new Double(value.substring(1)).doubleValue();
             }

             condition.put("operator", operation);
             condition.put("value", new Double(v));
         }
         else if (value.indexOf(":") > -1)
         {
            double startValue=0;
            double endValue=0;
            List tempList = TStringTokenizer.getList(value, ":");
            // Rejects anything that does not split into exactly two parts around the colon.
            if (tempList.size() != 2)
            {
               feedBack.addKeyedMessage(field, new FeedBackMessage("generic.error." + field, FeedBackMessage.ERROR));
               return false;
            }

            String valueStr1 = (String)tempList.get(0);
            String valueStr2 = (String)tempList.get(1);
            if (valueStr1.length() > 0) startValue = new Double(valueStr1).doubleValue();
            if (valueStr2.length() > 0)      endValue = new Double(valueStr2).doubleValue();

            // The operator becomes : only when both bounds are present; a missing bound defaults
            // to 0 and the operator stays =.
            if (valueStr1.length() > 0 && valueStr2.length() > 0) operation = ":";

            condition.put("operator", operation);
            condition.put("leftValue", new Double(startValue));
            condition.put("rightValue", new Double(endValue));
         }
         else
         {
            v = new Double(value).doubleValue();
            condition.put("operator", operation);
            condition.put("value", new Double(v));
         }
      }
      catch(NumberFormatException e)
      {
         // A failed parse is reported and not queued, though reportCondition may already hold the
         // raw value.
         feedBack.addKeyedMessage(field, new FeedBackMessage("generic.error." + field, FeedBackMessage.ERROR));
         return false;
      }

      conditionList.add(condition);

      return true;
   }

   /**
    * Applies every queued condition in turn to the current list and removes records that fail.
    * Each condition filters the survivors of the previous one, so all conditions must hold for a
    * record to stay. For example, condition < 10 drops a record whose value is 10, and range 5:9
    * keeps values from 5 to 9 inclusive. Fields are read through getAsDouble, and an unrecognized
    * operator removes nothing.
    */
   public void reCreateList()
   {
      double v = 0;

      List l = getCurrentList();

      for (int i=0; i<conditionList.size(); i++)
      {
         HashMap condition = (HashMap)conditionList.get(i);
         String field = (String)condition.get("field");
         String operation = (String)condition.get("operator");

         for (int count=0; count<l.size(); count++)
         {
            boolean removeFlag = false;
            ItemRankingViewValue record = (ItemRankingViewValue)l.get(count);
            double recordValue = record.getAsDouble(field);

            if (operation.equals("="))
            {
               v = ((Double)condition.get("value")).doubleValue();
               if (recordValue != v) removeFlag = true;
            }
            else if (operation.equals("<"))
            {
               v = ((Double)condition.get("value")).doubleValue();
               if (recordValue >= v) removeFlag = true;
            }
            else if (operation.equals(">"))
            {
               v = ((Double)condition.get("value")).doubleValue();
               if (recordValue <= v) removeFlag = true;
            }
            else if (operation.equals("<="))
            {
               v = ((Double)condition.get("value")).doubleValue();
               if (recordValue > v) removeFlag = true;
            }
            else if (operation.equals(">="))
            {
               v = ((Double)condition.get("value")).doubleValue();
               if (recordValue < v) removeFlag = true;
            }
            else if (operation.equals(":"))
            {
               double leftValue = 0;
               double rightValue = 0;
               leftValue = ((Double)condition.get("leftValue")).doubleValue();
               rightValue = ((Double)condition.get("rightValue")).doubleValue();

               if (recordValue < leftValue || recordValue > rightValue)
                  removeFlag = true;
            }

            if (removeFlag)
            {
              l.remove(count);
              // Steps back because the removal shifts the next record into the current index;
              // without this, that record would be skipped.
              count--;
            }
         }
      }
      //--- Remove the conditions from the list so they don't get applied again
      conditionList.clear();
      super.setCurrentList(l);
   }
   
  /**
   * Publishes querySet as each element of l followed by each remembered raw condition in map form,
   * such as {rank=<5}, with ", " after every item. reportCondition and the query buffer are
   * emptied afterwards, so each call reflects only the conditions recorded since the previous
   * call.
   */
  public void setQuerySet(List l)
  {
	  
  for(int count=0;count<l.size();count++)  
  {	  
   query = query + l.get(count) + ", ";
  }
  
  for(int count=0;count<reportCondition.size();count++)  
  {	  
	  query = query + reportCondition.get(count) + ", ";	  
  }
  
  reportCondition.clear();
  addParameter("querySet",query);
  query="";
  } 
  
  /**
   * Publishes orderSet as the keys joined with ", ", for example "itemCode, warehouseCode, ", or
   * just rank when sortOption is 1. The buffer is then reset so that calls do not accumulate.
   */
  public void setOrderSet(List l)
  {
  	  
  for(int count=0;count<l.size();count++)  
  {	  
   orderSet = orderSet + l.get(count) + ", ";
  }
  
  if(sortOption==1)
      orderSet = "rank";
  
  addParameter("orderSet",orderSet);
  orderSet="";
  }   
}
