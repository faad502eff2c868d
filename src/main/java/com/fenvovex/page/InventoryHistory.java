/*
 * Builds inventory planning figures for one warehouse item from its monthly ItemHistory rows and
 * its WarehouseItem quantities. Both constructors end by running init. init loads the twelve
 * months before the business calendar's current month and lays them out as a thirteen-slot month
 * series in priorTwelveMonths. From that series and the raw rows it derives usage averages, days
 * of supply, turns and a recommended purchase quantity, which the getters then return.
 * calculatePriorYearTotals is a separate step the caller must invoke before the prior-year and
 * prior year-to-date getters return anything but zero. It reruns the same query and replaces
 * itemHistoryList and priorTwelveMonths.
 */
package com.fenvovex.page;

import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.rules.ItemHistoryValue;
import com.fenvovex.rules.WarehouseItemValue;
import com.fenvovex.util.MapMaker;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;

import org.ofbiz.base.util.Debug;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.condition.EntityExpr;
import org.ofbiz.entity.condition.EntityJoinOperator;
import org.ofbiz.entity.condition.EntityOperator;

public class InventoryHistory {

	/**
	 * Used only to fetch CompanyInfo; both history queries go through warehouseItem's own
	 * delegator instead.
	 */
	GenericDelegator delegator;
	
    public static final String module = InventoryHistory.class.getName();
    
    
    private String itemCode;
    private String warehouseCode;
    /**
     * Supplies the item keys and every quantity, balance and cost init reads; it stays null if the
     * lookup in the second constructor fails.
     */
    private WarehouseItemValue warehouseItem;
    /**
     * Raw ItemHistory rows from the latest query, newest first; each of init and
     * calculatePriorYearTotals replaces it.
     */
    private List itemHistoryList;
    private List newItemList;
    private double totalQuantitySold = 0.0;
    private double totalCostOfGoodsSold = 0.0;
    private double totalQuantityReturned = 0.0;
    /**
     * Truncated to a whole number from the integer-divided monthly average computed in init.
     */
    private int averageUsePerMonth = 0;
    private int weightedAverageUsePerMonth = 0;
    
    private double averageUsePerDayDisplay = 0.0;
    private double averageUsePerDay = 0.0;
     
    
    /**
     * Day counts are truncated to whole days and capped at 999.
     */
    private long daysSupplyOnHand = 0;
    private long daysSupplyAvailable = 0;
    private long minDaysTurnaround = 0;
    private long maxDaysTurnaround = 0;
    private double turnsPerYear = 0.0;
    private int recommendedPurchaseQuantity = 0;
    
  	/**
  	 * Filled by init from series slots whose year is the previous calendar year.
  	 */
  	private double ytdQuantitySold = 0.0;
   	private double ytdCostOfGoodsSold = 0.0;
    private double ytdSalesAmount = 0.0;
    
    /**
     * These and the prior-year fields below are set only by calculatePriorYearTotals, so they read
     * 0 until it runs.
     */
    private double priorYtdQuantitySold = 0.0;
   	private double priorYtdCostOfGoodsSold = 0.0;
    private double priorYtdSalesAmount = 0.0;
    
    private double priorYearQuantitySold = 0.0;
   	private double priorYearCostOfGoodsSold = 0.0;
    private double priorYearSalesAmount = 0.0;
    
    /**
     * Sum of history cost over all thirteen slots of the init series; it is the numerator of
     * turnsPerYear.
     */
    private double cost = 0.0;
    private double onHandValue = 0.0;
    /**
     * Thirteen ItemHistoryWork entries: index 0 is the current month and each later index is one
     * month earlier.
     */
    private List priorTwelveMonths = null;
    
    
    /**
     * Returns the list from whichever of init or calculatePriorYearTotals ran last.
     */
    public List getPriorTwelveMonths() {
		return priorTwelveMonths;
	}

	public Double getPriorYearToDateProfit() {
	  return new Double(priorYtdSalesAmount - priorYtdCostOfGoodsSold);
    }
    
    /**
     * Sales of 200 with cost 150 give profit 50 and a result of 25; zero prior sales returns 0
     * instead of dividing.
     */
    public Double getPriorYearToDateProfitPercent() {
  	  double pYtdProfit = getPriorYearToDateProfit();
  	  double pYtdGrossSales = getPriorYtdSalesAmount();
  	  
  	  return (pYtdGrossSales == 0) ? 0 : ((pYtdProfit/pYtdGrossSales) * 100);
    }
    
  
    
    public double getYtdSalesAmount() {
		return ytdSalesAmount;
	}

	public double getYtdCostOfGoodsSold() {
		return ytdCostOfGoodsSold;
	}

	public double getYtdQuantitySold() {
		return ytdQuantitySold;
	}

	public double getPriorYtdQuantitySold() {
		return priorYtdQuantitySold;
	}

	public double getPriorYtdCostOfGoodsSold() {
		return priorYtdCostOfGoodsSold;
	}

	public double getPriorYtdSalesAmount() {
		return priorYtdSalesAmount;
	}

	public double getPriorYearCostOfGoodsSold() {
		return priorYearCostOfGoodsSold;
	}

	public double getPriorYearSalesAmount() {
		return priorYearSalesAmount;
	}

	public double getPriorYearQuantitySold() {
		return priorYearQuantitySold;
	}

	public double getRecommendedPurchaseQuantity() {
		return recommendedPurchaseQuantity;
	}

	public long getMinDaysTurnaround() {
		return minDaysTurnaround;
	}

	public long getMaxDaysTurnaround() {
		return maxDaysTurnaround;
	}

	public long getDaysSupplyAvailable() {
		return daysSupplyAvailable;
	}

	public long getDaysSupplyOnHand() {
		return daysSupplyOnHand;
	}

	public int getAverageUsePerMonth() {
		return averageUsePerMonth;
	}

	public double getTurnsPerYear() {
		return turnsPerYear;
	}
    
    public double getCost() {
        return this.cost;
    }
    
    public double getOnHandValue() {
        return this.onHandValue;
    }
    
    public int getWeightedAverageUsePerMonth() {
        return this.weightedAverageUsePerMonth;
    }
    
      public InventoryHistory(WarehouseItemValue warehouseItem, GenericDelegator delegator) {
            this.delegator = delegator;
            this.warehouseItem = warehouseItem;
            this.init();
      }

        /**
         * Looks the item up by warehouse and item code, then runs init.
         */
        public InventoryHistory(String warehouseCode, String itemCode, GenericDelegator delegator) {
                this.delegator = delegator;
                try {
                this.warehouseItem =
                    (WarehouseItemValue) delegator.findByPrimaryKey(
                        "WarehouseItem",
                        MapMaker.get(
                            "warehouseCode",
                            warehouseCode,
                            "itemCode",
                            itemCode));
                } catch (GenericEntityException e) {
                    // The error is only logged here, and init below still runs with whatever
                    // warehouseItem holds.
                    Debug.logError(e, "Error getting warehouseItem", module);
                }
            
            
                this.init();
        }
    
        public void init() {

              CompanyInfo companyInfo  = CompanyInfo.getCompanyInfo(delegator);
             
              // get the current year/month
              GregorianCalendar businessCal = companyInfo.getBusinessCal();
              
              // Calendar.MONTH is zero-based, so adding 1 gives 1 to 12, matching the month column
              // compared below.
              int month = businessCal.get(Calendar.MONTH)+ 1;
              int year = businessCal.get(Calendar.YEAR);
              
            try {
                List conditions = new LinkedList();
                conditions.add(
                        new EntityExpr(
                                "warehouseCode",
                                EntityOperator.EQUALS,
                                (String) warehouseItem.getString("warehouseCode")));
                conditions.add(
                        new EntityExpr(
                                "itemCode",
                                EntityOperator.EQUALS,
                                (String) warehouseItem.getString("itemCode")));
                                
                // With current month 3 of year Y, join3 matches Y months 1 and 2 and join6 matches
                // Y-1 months 3 to 12. The rows therefore cover the twelve months before the
                // current one and leave out the current month itself.
                EntityExpr join1 = new EntityExpr("year",EntityOperator.EQUALS, year);
                EntityExpr join2 = new EntityExpr("month",EntityOperator.LESS_THAN, month);
           
                EntityExpr join3 = new EntityExpr( join1,EntityJoinOperator.AND,join2 );
       


                EntityExpr join4 = new EntityExpr( "year", EntityOperator.EQUALS, year - 1 ) ;
                EntityExpr join5 = new EntityExpr( "month", EntityOperator.GREATER_THAN_EQUAL_TO, month ) ;
                EntityExpr join6 = new EntityExpr( join4, EntityJoinOperator.AND, join5 );
 
                // findByAnd ANDs this OR of the two windows with the warehouse and item
                // conditions.
                conditions.add(new EntityExpr( join3, EntityJoinOperator.OR, join6 ));


   
                List orderBy = new LinkedList();
                
                // Newest-first order is required by the slot-filling loop below, which walks the
                // rows with a single forward cursor.
                orderBy.add("year DESC");
                orderBy.add("month DESC");
                
                GenericDelegator delegator = warehouseItem.getDelegator();

                
                itemHistoryList =
                    delegator.findByAnd(
                        "ItemHistory",
                        conditions,orderBy);
                        

                        
            } catch (Exception e) {
                Debug.logError(e, "Error getting item history", module);
            }

              int nextYearLastMonth = month;
              List fullItemHistoryList = new LinkedList();
              int curItemHistory = 0;
              int currentMonth = businessCal.get(Calendar.MONTH) + 1;
              int currentYear = businessCal.get(Calendar.YEAR);
              // Runs thirteen times, starting at the current month and stepping back, with month 0
              // wrapping to December of the year before. Because the query leaves out the current
              // month, slot 0 gets an empty placeholder.
              for( int i=0; i<=12; ++i, --currentMonth ) {
                  if( currentMonth == 0) {
                      currentMonth = 12;
                      currentYear = currentYear - 1;
                  }


                  if( curItemHistory < itemHistoryList.size() ) {
                        ItemHistoryValue itemHistory = (ItemHistoryValue) itemHistoryList.get( curItemHistory );
                        // A row is consumed only when it matches the slot's month and year.
                        // Otherwise the slot gets an empty ItemHistoryWork and the same row is
                        // tried against the next, earlier slot, which fills gaps in the history.
                        if( itemHistory.getLong("month").longValue() ==  currentMonth &&
                            itemHistory.getLong("year").longValue() ==  currentYear ) {
                            fullItemHistoryList.add( new ItemHistoryWork( itemHistory ) );
                            ++curItemHistory;
                            
                        } else {
                            fullItemHistoryList.add( new ItemHistoryWork( currentMonth, currentYear ) );
                        }
                    } else {
                         fullItemHistoryList.add( new ItemHistoryWork( currentMonth, currentYear ) );
                    }
              }
              
              priorTwelveMonths = fullItemHistoryList;
              
            // Reset before summing, so rerunning init does not add onto an earlier cost total.
            cost = 0.0;
              for(int i=0; i< fullItemHistoryList.size(); ++i) {
                    ItemHistoryWork ihw = (ItemHistoryWork)fullItemHistoryList.get(i);
                    totalQuantitySold += ihw.getQuantitySold();
                    totalCostOfGoodsSold += ihw.getCost();
                    totalQuantityReturned += ihw.getQuantityReturned();
                    
                    cost += ihw.getCost();
                    
                    
                    // For current month 3 this picks slots 3 to 12, which are last year's months 3
                    // through 12; the current year's months and placeholder do not count.
                    if( ihw.getYear() == year - 1 ) {
                      
                      ytdQuantitySold += ihw.getQuantitySold();
                      ytdCostOfGoodsSold += ihw.getCost();
                      ytdSalesAmount += ihw.getSalesAmount();
                        
                    } 
              }
              
              
 
              totalQuantitySold = companyInfo.round( 0, totalQuantitySold );
              totalCostOfGoodsSold = companyInfo.round( 0, totalCostOfGoodsSold );
              totalQuantityReturned = companyInfo.round( 0, totalQuantityReturned );
              
              ytdQuantitySold = companyInfo.round( 0, ytdQuantitySold );
              ytdCostOfGoodsSold = companyInfo.round( 0, ytdCostOfGoodsSold  );
              ytdSalesAmount = companyInfo.round( 0, ytdSalesAmount );
              
              
              
        // Sums the raw rows rather than the slot series: at most the first twelve, newest first,
        // with each quantitySold truncated to a whole number before adding.
        long netQuantitySold = 0;
        
        for( int count = 0; count < itemHistoryList.size() && count < 12; ++count ) {
            ItemHistoryValue itemHistory = (ItemHistoryValue)itemHistoryList.get( count );

            netQuantitySold += (long) itemHistory.getAsDouble("quantitySold");
        }
        
        
        // monthsOfHistory defaults to 1 when unset and is clamped to 1 to 12. It is the divisor of
        // the monthly average and fixes the weights in the loop below.
        long monthsOfHistory = (warehouseItem.getLong("monthsOfHistory") != null) ? warehouseItem.getLong("monthsOfHistory") : 1l;
        if( monthsOfHistory < 1l) monthsOfHistory = 1l; 
        if( monthsOfHistory > 12l) monthsOfHistory = 12l; 

         
        System.out.println(" TOTAL SOLD and MONTHS " + netQuantitySold + " / " + monthsOfHistory);
         // Both operands are long, so the division is integer and drops the remainder before
         // widening: 25 sold over 12 months gives 2.0, not about 2.08.
         double averageUsePerMonthCalc = (netQuantitySold / monthsOfHistory);
         averageUsePerMonth = (int )averageUsePerMonthCalc;
         // The monthly figure is spread over 23 days to give daily use.
         averageUsePerDay = (averageUsePerMonthCalc / 23);
         
        averageUsePerDay = companyInfo.round( 6, averageUsePerDay);
        // A zero daily use becomes 1, so the day-of-supply divisions below never divide by zero
        // and an item with no sales reports its quantities as days.
        averageUsePerDay = (averageUsePerDay == 0) ? 1 : averageUsePerDay;
        
        double quantitySoldAddUp = 0.0;
        double totalWeights = 0.0;
        // The loop below runs twelve times. Its weight, index, falls from monthsOfHistory-1 while
        // count rises from 1, so slot 1 (last month) gets the largest weight and slot 0 (the
        // current month) is not read. Only positive weights count. With monthsOfHistory 4 and
        // slots 1 to 3 selling 6, 3 and 0, the sum is 6*3+3*2+0*1 = 24 over weights 6, giving 4.
        int count = 0;
        
        // more recent months get larger weights
        for( int index = (int)(monthsOfHistory - 1l); index >= (int)(monthsOfHistory - 12l); --index ) {
            ++count;
            if( count < 0 || count >= fullItemHistoryList.size() ) {
                continue;
            }
            
            ItemHistoryWork ihw = (ItemHistoryWork)fullItemHistoryList.get(count);

            if( index > 0 ) {
                quantitySoldAddUp += (ihw.getQuantitySold() * index);
                totalWeights += index;
            }
        }

        // With monthsOfHistory 1 the first weight is already 0 and nothing is added; this floor of
        // 1 makes the weighted average 0 rather than a division by zero.
        if( totalWeights < 1 ) {
            totalWeights = 1;
        }
        // The int cast truncates, so 4.9 becomes 4.
        weightedAverageUsePerMonth = (int)(quantitySoldAddUp/totalWeights);


                double onHandQuantity = (double) warehouseItem.getAsDouble(
                    "quantity");
                double quantityAvailable = (double) warehouseItem.getAsDouble(
                    "quantityAvailable");
                double quantityAllocated = (double) warehouseItem.getAsDouble(
                    "quantityAllocated");
                 double quantityOnOrder = (double) warehouseItem.getAsDouble(
                    "quantityOnOrder");
                 double minimumBalance = (double) warehouseItem.getAsDouble(
                    "minimumBalance");
                 double maximumBalance = (double) warehouseItem.getAsDouble(
                    "maximumBalance");
                 double averageCost = (double) warehouseItem.getAsDouble(
                    "averageCost");
                 // This figure from getQuantityAvailable drives the purchase calculation, while
                 // the stored quantityAvailable column above drives daysSupplyAvailable.
                 double available = 
                    (double) warehouseItem.getQuantityAvailable();
                    
                 double position = 
                    (double) warehouseItem.getPosition().doubleValue();   

                double purchasePackageUnits = 
                    (double) warehouseItem.getAsDouble("purchasePackageUnits");
                    
                // A package size of 0 becomes 1 so the divisions and multiplications by it below
                // stay defined.
                if( purchasePackageUnits == 0 ) purchasePackageUnits = 1;

         
                // 100 on hand at 0.5 a day gives 200 days; the cast truncates toward zero, and
                // results above 999 are capped.
                daysSupplyOnHand = (long)(onHandQuantity / averageUsePerDay);
                daysSupplyOnHand = (daysSupplyOnHand > 999) ? 999 : daysSupplyOnHand;
            
                daysSupplyAvailable = (long)(quantityAvailable / averageUsePerDay);
                daysSupplyAvailable = (daysSupplyAvailable > 999) ? 999 : daysSupplyAvailable;


                
                // Minimum and maximum balances are turned into days of use the same way, with the
                // same 999 cap.
                minDaysTurnaround = (long)(minimumBalance / averageUsePerDay);
                minDaysTurnaround = (minDaysTurnaround > 999) ? 999 : minDaysTurnaround;
                    
                maxDaysTurnaround = (long)(maximumBalance / averageUsePerDay);
                maxDaysTurnaround = (maxDaysTurnaround > 999) ? 999 : maxDaysTurnaround;
    

                onHandValue = onHandQuantity * averageCost;

                // Stays 0 when nothing is on hand or averageCost is 0, which avoids dividing by
                // zero.
                turnsPerYear = 0;
                if( onHandValue != 0 ) {
                    turnsPerYear = (cost / onHandValue);
                }
    
                
                
    available = companyInfo.round( 4, available );
    quantityOnOrder = companyInfo.round( 4, quantityOnOrder );
            // Both branches aim at the midpoint of minimum and maximum balance, net of available
            // stock and stock on order, and compute the same formula.
            if( available < minimumBalance ) {
            
                    double reorderPoint = ((minimumBalance + maximumBalance) / 2);
                    reorderPoint = companyInfo.round( 4, reorderPoint );

                    
                    // Adding .999999 before truncation rounds the package count up unless the
                    // shortfall is within a millionth of a whole package. With min 10, max 30,
                    // available 5, on order 3 and packages of 6, this gives (20-5-3)/6+.999999 =
                    // 2.999999, so 2 packages or 12 units. A shortfall of 13 gives 3.17, so 18
                    // units.
                    double tmp =  
                    ((reorderPoint - available - quantityOnOrder) / purchasePackageUnits) + .999999;
                    // A negative result, when available plus on order already exceeds the
                    // midpoint, is clamped to 0 so nothing is recommended.
                    tmp = (tmp < 0) ? 0 : tmp;
                     // The package count is truncated first, then multiplied back into units
                     // before the final int cast.
                     recommendedPurchaseQuantity = (int) (((int)tmp) * purchasePackageUnits);
                    
            } else {
  
                 double reorderPoint = ((minimumBalance + maximumBalance) / 2);
                reorderPoint = companyInfo.round( 4, reorderPoint );

                double tmp = 0.0;
                if( purchasePackageUnits == 0 ) {
                    tmp = .999999;
                } else {

                     // Same rounding-up formula as the other branch, with available and on order
                     // grouped together.
                     tmp =  
                    ((reorderPoint - (available + quantityOnOrder)) / purchasePackageUnits ) + .999999;                                      
                }
                tmp = (tmp < 0) ? 0 : tmp;
                recommendedPurchaseQuantity = (int) (((int)tmp) * purchasePackageUnits);
            }
                
        }
        
        
        /**
         * Uses the same twelve-month window as init. It builds the thirteen-slot series by
         * searching every row for each month rather than relying on row order. It then sums
         * prior-year figures and derives prior year-to-date totals from the WarehouseItem's stored
         * year, month and prior-year counters.
         */
        public void calculatePriorYearTotals() {
            CompanyInfo companyInfo  = CompanyInfo.getCompanyInfo(delegator);
           
            // get the current year/month
            GregorianCalendar businessCal = companyInfo.getBusinessCal();
            
            int month = businessCal.get(Calendar.MONTH)+ 1;
            int year = businessCal.get(Calendar.YEAR);
            
          try {
              List conditions = new LinkedList();
              conditions.add(
                      new EntityExpr(
                              "warehouseCode",
                              EntityOperator.EQUALS,
                              (String) warehouseItem.getString("warehouseCode")));
              conditions.add(
                      new EntityExpr(
                              "itemCode",
                              EntityOperator.EQUALS,
                              (String) warehouseItem.getString("itemCode")));
              
         // With current month 3 of year Y, this is Y-1 months 3 to 12 plus Y months 1 and 2, the
         // same rows init loads.
         EntityExpr expr1 = new EntityExpr( "year", EntityOperator.EQUALS, year-1 );
         EntityExpr expr2 = new EntityExpr( "month", EntityOperator.GREATER_THAN_EQUAL_TO, month );
         
         EntityExpr expr3 = new EntityExpr( "year", EntityOperator.EQUALS, year );
         EntityExpr expr4 = new EntityExpr( "month", EntityOperator.LESS_THAN, month );
         
         EntityExpr expr5 = new EntityExpr( expr1, EntityOperator.AND, expr2 );
         EntityExpr expr6 = new EntityExpr( expr3, EntityOperator.AND, expr4 );
         
         conditions.add( 
         new EntityExpr( 
             expr5, 
             EntityOperator.OR, 
             expr6 ) );


System.out.println("\n\nC : " + conditions);
              
              List orderBy = new LinkedList();
              orderBy.add("year DESC");
              orderBy.add("month DESC");

              
              GenericDelegator delegator = warehouseItem.getDelegator();
System.out.println("ITEM HISTOYR: " + conditions);
              itemHistoryList =
                  delegator.findByAnd(
                      "ItemHistory",
                      conditions,orderBy);
                      
          } catch (GenericEntityException e) {
              Debug.logError(e, "Error getting item history", module);
              
          }

            List fullItemHistoryList = new LinkedList();
            
        ItemHistoryValue itemHistory = null;
        int count = 0;
          
          // month and year are decremented in place, so after the thirteen passes they hold one
          // month before the starting month, a year earlier: starting at month 3 of year Y leaves
          // month 2 of year Y-1.
          for( int pass=0; pass<=12; ++pass ) {
            boolean foundIt=false;
            // A linear scan of all rows that stops at the first match, so a duplicate month after
            // the first is ignored and row order does not matter.
            for( int i=0; i< itemHistoryList.size(); ++i ) {
                
                itemHistory = (ItemHistoryValue) itemHistoryList.get( i );
                long checkYear = itemHistory.getAsLong("year");
                long checkMonth = itemHistory.getAsLong("month");
              
                if( checkYear == year && checkMonth == month ) {
                    fullItemHistoryList.add( new ItemHistoryWork( itemHistory ) );
                    foundIt=true;
                    break;
                }
          
            }
            
            if( !foundIt )
            fullItemHistoryList.add( new ItemHistoryWork( month, year ) );
            
            // Month 0 wraps to December and the year steps back, matching the slot order used in
            // init.
            if( --month == 0 ) {
                month = 12;
                year = year - 1;
            }
          }
      priorTwelveMonths = fullItemHistoryList;
            for( int i=0; i< fullItemHistoryList.size(); ++i ) {
                
        ItemHistoryWork ihw = (ItemHistoryWork)fullItemHistoryList.get(i);
        
        System.out.print(">> "  + ihw.getMonth() + "/" + ihw.getYear() );
        
        
        System.out.print("\t" + ihw.getQuantitySold() );
        System.out.print("\t" + ihw.getCost() );
        System.out.println("\t" + ihw.getSalesAmount() );

                  // Compares against the month left over from the loop above, not the business
                  // month. Starting at month 3 the limit is 3, so slots with months 1 to 3 from
                  // either year count. Starting in January the leftover month is 12, so every slot
                  // passes.
                  if( ihw.getMonth() <= month + 1 ) {
                        priorYtdQuantitySold += ihw.getQuantitySold();
                        priorYtdCostOfGoodsSold += ihw.getCost();
                        priorYtdSalesAmount += ihw.getSalesAmount();
                 
                  }
                  // All thirteen slots, including the current-month placeholder, feed these
                  // totals. They add with += onto values kept from any earlier call, so a second
                  // call doubles them.
                  priorYearQuantitySold += ihw.getQuantitySold();
                  priorYearCostOfGoodsSold += ihw.getCost();
                  priorYearSalesAmount += ihw.getSalesAmount();
        }
        
            System.out.print("\n\n");

   // These Double values are unboxed in the arithmetic below.
   Double ytdSalesUnits = warehouseItem.getDouble("yearToDateSalesUnits");
   Double mtdSalesUnits = warehouseItem.getDouble("monthToDateSalesUnits");
   Double pySalesUnits = warehouseItem.getDouble("priorYearSalesUnits");

   Double ytdGrossSales = warehouseItem.getDouble("yearToDateGrossSales");
   Double mtdGrossSales = warehouseItem.getDouble("monthToDateGrossSales");
   Double pyGrossSales = warehouseItem.getDouble("priorYearGrossSales");


   Double ytdCost = warehouseItem.getDouble("yearToDateCost");
   Double mtdCost = warehouseItem.getDouble("monthToDateCost");
   Double pyCost = warehouseItem.getDouble("priorYearCost");
            
// With thirteen slots this is 12, the slot for the current month one year back.
int index = fullItemHistoryList.size() - 1;
          // Prior-year units 1200, month-to-date 40, window total 1100 and year-to-date 300 give
          // 1200-(40+1100-300) = 360. Adding that slot's sales, say 90, yields 450. The sales
          // amount and cost lines follow the same formula with their own columns.
          priorYtdQuantitySold = (pySalesUnits) -  (mtdSalesUnits + priorYearQuantitySold - ytdSalesUnits ) + ( ( (ItemHistoryWork)fullItemHistoryList.get(index)).getQuantitySold() );
        priorYtdSalesAmount = (pyGrossSales) -  (mtdGrossSales + priorYearSalesAmount - ytdGrossSales ) + ( ( (ItemHistoryWork)fullItemHistoryList.get(index)).getSalesAmount() );
        priorYtdCostOfGoodsSold = (pyCost) -  (mtdCost + priorYearCostOfGoodsSold - ytdCost) + ( ((ItemHistoryWork)fullItemHistoryList.get(index)).getCost() );
 
        System.out.println(pySalesUnits + " - (" + mtdSalesUnits + " + " + priorYearQuantitySold + " - " + ytdSalesUnits + ") +" + ( ( (ItemHistoryWork)fullItemHistoryList.get(index)).getQuantitySold() )  + " = " + priorYtdQuantitySold);
        System.out.println(pyGrossSales + " - (" + mtdGrossSales + " + " + priorYearSalesAmount + " - " + ytdGrossSales + ") +" + ( ( (ItemHistoryWork)fullItemHistoryList.get(index)).getSalesAmount() )  + " = " + priorYtdSalesAmount);
        System.out.println(pyCost + " - (" + mtdCost + " + " +  priorYearCostOfGoodsSold + " - " + ytdCost + ") +" + ( ( (ItemHistoryWork)fullItemHistoryList.get(index)).getCost() ) + " = " + priorYtdCostOfGoodsSold);

 System.out.println("Profit  : " + (priorYtdSalesAmount - priorYtdCostOfGoodsSold) );
    }
    
}
