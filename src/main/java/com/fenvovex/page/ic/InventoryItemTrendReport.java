/*
 * Turns monthly sales-history rows for each warehouse and item pair into one report row per pair,
 * comparing the current 1-, 3- and 12-month totals with an earlier period. The caller sets month
 * and year, then calls setReportDate with null, which fixes the report month (lastMonth, lastYear)
 * and a 24-month span. getAnalysisList then walks an EntityListIterator, tests each history record
 * against date windows built from the report month, and sums matches into a per-pair map. When the
 * pair changes, calculate derives the percent changes and average usage, and the merged map is
 * added to the list. reportOption chooses the comparison period, and unitsOrSales chooses whether
 * units or sales amounts feed the percentages.
 */
package com.fenvovex.page.ic;

import com.fenvovex.page.Page;
import com.fenvovex.rules.ItemAnalysisViewValue;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.util.EntityListIterator;

public class InventoryItemTrendReport extends Page {
	/**
	 * Chooses what the 1- and 3-month figures are compared with: YEAR_TO_YEAR uses the same months
	 * one year earlier, and CONTINUOUS uses the months just before them.
	 */
	public int reportOption = YEAR_TO_YEAR;
	public static final int YEAR_TO_YEAR = 1;
	public static final int CONTINUOUS = 2;
	public boolean recommended = false;
	public boolean zeroSalesItem = false;
	/**
	 * When 1, calculate takes percent changes from the unit keys; any other value makes it use the
	 * sales-amount keys.
	 */
	public int unitsOrSales = 1;
	public Date reportDate = new Date();
	/**
	 * One-based month (1 to 12) and year of the report; setReportDate reads both, so they must be
	 * set before it is called with null.
	 */
	public int month = 0;
	public int year = 1900;
	/**
	 * Bounds of the reporting span, all 0 until setReportDate derives them; getAnalysisList treats
	 * lastMonth and lastYear as the report month.
	 */
	public int firstMonth = 0;
	public int lastMonth = 0;
	public int firstYear = 0;
	public int lastYear = 0;
	
	public int getMonth() {
		return month;
	}
	public void setMonth( int month ) {
		this.month = month;
	}
	public int getYear() {
		return year;
	}
	public void setYear( int year ) {
		this.year = year;
	}
	public Date getReportDate() {
		return reportDate;
	}
	/**
	 * Only a null argument triggers the derivation from month and year; a non-null date is stored
	 * as given and leaves the four span fields untouched. Day of month and time of day come from
	 * the current clock.
	 */
	public void setReportDate( Date reportDate ) {
		if( reportDate == null ) {
			Calendar cal = Calendar.getInstance();
			cal.set( Calendar.MONTH, month - 1 );
			cal.set( Calendar.YEAR, year );
			reportDate = cal.getTime();
			firstMonth = 0;
			lastMonth = 0;
			firstYear = 0;
			lastYear = 0;
			// Works on a copy so that subtracting 24 months does not move cal, which still
			// supplies lastMonth and lastYear. For example, month 3 gives firstMonth 3 with
			// firstYear two below lastYear. Calendar months are zero-based, hence the +1 when
			// reading them back.
			Calendar temp = Calendar.getInstance();
			temp.set( cal.get( Calendar.YEAR), cal.get( Calendar.MONTH), cal.get( Calendar.DAY_OF_MONTH ) );
			System.out.println( "CAL BEFORE 24 _ " + (temp.get( Calendar.MONTH ) + 1) + " " + temp.get( Calendar.YEAR ) );
			temp.add( Calendar.MONTH, -24 );
			System.out.println( "CAL BEFORE 24 _ " + (temp.get( Calendar.MONTH ) + 1) + " " + temp.get( Calendar.YEAR ) );
			firstMonth = temp.get( Calendar.MONTH ) + 1;
			firstYear = temp.get( Calendar.YEAR );
			lastMonth = cal.get( Calendar.MONTH ) + 1;
			lastYear = cal.get( Calendar.YEAR );
		}
		this.reportDate = reportDate;
	}
	public int getFirstMonth() {
		return firstMonth;
	}	
	public int getFirstYear() {
		return firstYear;
	}
	public int getLastMonth() {
		return lastMonth;
	}	
	public int getLastYear() {
		return lastYear;
	}
	public boolean isZeroSalesItem() {
		return zeroSalesItem;
	}
	public void setZeroSalesItem( boolean zeroSalesItem ) {
		this.zeroSalesItem = zeroSalesItem;
	}
	public boolean isRecommended() {
		return recommended;
	}
	public void setRecommended( boolean recommended ) {
		this.recommended = recommended;
	}
	public int getUnitsOrSales() {
		return unitsOrSales;
	}
	public void setUnitsOrSales( int unitsOrSales ) {
		this.unitsOrSales = unitsOrSales;
	}
	/**
	 * @return Returns the reportOption.
	 */
	public int getReportOption() {
		return reportOption;
	}
	/**
	 * @param reportOption The reportOption to set.
	 */
	public void setReportOption(int reportOption) {
		this.reportOption = reportOption;
	}
	@Override
	public void setDelegator(GenericDelegator delegator) {
		// Runs the parent setup first, then sets the inherited report settings for this report on
		// every delegator assignment.
		super.setDelegator(delegator);
		reportType = "itemAnalysis";
		outputType = "B";
		faxOk = "Y";
	}
	/**
	 * Assumes the iterator yields all rows of a warehouse and item pair one after another. A
	 * change of warehouse code (exact match) or item code (case ignored) closes the current map,
	 * so a pair that reappears later produces a second output row. Reading stops at the first null
	 * from next(), and an empty iterator returns an empty list.
	 */
	public List getAnalysisList( EntityListIterator itemListIterator ) throws Exception {
		List outputList = new LinkedList();
		ItemAnalysisViewValue warehouseItem = null;
		int count = 0;
		// Starts empty so that the size check after the loop adds nothing when there were no rows.
		Map outputMap = new HashMap();
		String warehouseCode = "";
		String itemCode = "";
		while( (warehouseItem = (ItemAnalysisViewValue)itemListIterator.next()) != null) {
			System.out.println("ITEM: " + warehouseItem.getString("itemCode") + " WAREHOUSE: " + warehouseItem.getString("warehouseCode") + " MONTH: " + warehouseItem.getString("month") + " YEAR: " + warehouseItem.getString("year"));
			// The first row only seeds the header fields; the change test below then finds equal
			// codes and falls through to the accumulation.
			if(count == 0) {
				warehouseCode = warehouseItem.getStringBlankIfNull("warehouseCode");
				itemCode = warehouseItem.getStringBlankIfNull("itemCode");
				outputMap = new HashMap();
				outputMap.put("itemCode",itemCode);
				outputMap.put("warehouseCode",warehouseCode);	
				outputMap.put("description1",warehouseItem.getString("description1"));
				outputMap.put("description2",warehouseItem.getString("description1"));
				outputMap.put("merchandiseClassCode",warehouseItem.getString("merchandiseClassCode"));
				outputMap.put("monthsOfHistory",warehouseItem.getAsLong("monthsOfHistory"));
				outputMap.put("onHandAvail",warehouseItem.getDouble("quantity").toString() + "/" + warehouseItem.getQuantityAvailable().toString());
			}
			if(!warehouseCode.equals(warehouseItem.getStringBlankIfNull("warehouseCode")) || !itemCode.equalsIgnoreCase(warehouseItem.getStringBlankIfNull("itemCode")) ) {
				warehouseCode = warehouseItem.getStringBlankIfNull("warehouseCode");
				itemCode = warehouseItem.getStringBlankIfNull("itemCode");
				// The finished map receives the derived values from calculate before it is stored.
				// The row that caused the switch is then counted into the new map.
				outputMap.putAll(calculate(outputMap));
				outputList.add(outputMap);
				outputMap = new HashMap();
				outputMap.put("itemCode",itemCode);
				outputMap.put("warehouseCode",warehouseCode);	
				outputMap.put("description1",warehouseItem.getString("description1"));
				outputMap.put("description2",warehouseItem.getString("description1"));
				outputMap.put("merchandiseClassCode",warehouseItem.getString("merchandiseClassCode"));
				outputMap.put("monthsOfHistory",warehouseItem.getAsLong("monthsOfHistory"));
				outputMap.put("onHandAvail",warehouseItem.getDouble("quantity").toString() + "/" + warehouseItem.getQuantityAvailable().toString());
			}
			
			Calendar cal = Calendar.getInstance();
			cal.set( Calendar.YEAR, (int)warehouseItem.getLong("year").intValue() - 1 );
			int currentMonth = warehouseItem.getLong("month").intValue(); 
			int currentYear = warehouseItem.getLong("year").intValue(); 
			// These locals shadow the month and year fields and hold the report month from
			// setReportDate, not the row's own month.
			int year = lastYear;
			int month = lastMonth;
			// Example: report month 1 wraps to previousMonth 12 in the year before.
			int previousMonth = lastMonth - 1;
			int previousYear = year;
			// months are 1-based, so January's previous month is December of the prior year
			if( previousMonth == 0 ) {
				previousMonth = 12;
				previousYear--;
			}
			// Current Month
			if( currentMonth == month && currentYear == year ) {
				// A plain put, so if two rows of a pair share the report month, the last one wins.
				// avgUsePerMo1 takes the same units as currentMonth1Units and becomes the first
				// value of the average string in calculate.
				outputMap.put("avgUsePerMo1",warehouseItem.getAsDouble("quantitySold"));
				outputMap.put("currentMonth1Units",warehouseItem.getAsDouble("quantitySold"));
				outputMap.put("currentMonth1Sales",warehouseItem.getAsDouble("salesAmount"));
			}
			// Previous Month
			if( reportOption == YEAR_TO_YEAR && currentMonth == month && currentYear == lastYear - 1 ) {
				// Year to year compares against the report month one year back.
				outputMap.put("previousMonth1Units",warehouseItem.getAsDouble("quantitySold"));
				outputMap.put("previousMonth1Sales",warehouseItem.getAsDouble("salesAmount"));
			} else if( reportOption == CONTINUOUS && currentMonth == previousMonth && currentYear == previousYear ) {
				outputMap.put("previousMonth1Units",warehouseItem.getAsDouble("quantitySold"));
				outputMap.put("previousMonth1Sales",warehouseItem.getAsDouble("salesAmount"));
			}
			
			
			// calculate Current Month start and end date for averaging
			Calendar currentEndDate = Calendar.getInstance();
			// The end bound is the last day of the report month; Calendar months are zero-based,
			// hence month - 1.
			currentEndDate.set( Calendar.MONTH, month - 1 );
			currentEndDate.set( Calendar.YEAR, year );
			currentEndDate.set( Calendar.DAY_OF_MONTH, currentEndDate.getActualMaximum( Calendar.DATE ) );
			Calendar currentStartDate = Calendar.getInstance();
			currentStartDate.setTimeInMillis( currentEndDate.getTimeInMillis() );
			// Going back two months and then to day 1 gives a three-month window ending with the
			// report month; report month 3 covers months 1 to 3.
			currentStartDate.add( Calendar.MONTH, -2 );
			currentStartDate.set( Calendar.DAY_OF_MONTH, 1 );
			// Current Date of History record
			Calendar checkMonth = Calendar.getInstance();
			checkMonth.set( Calendar.MONTH, currentMonth - 1 );
			checkMonth.set( Calendar.YEAR, currentYear );
			// A history month is tested by its fifth day. That day lies inside any window covering
			// the month, whatever the time fields or the day clamping of the bounds.
			checkMonth.set( Calendar.DAY_OF_MONTH, 5 );
			// Current Month -3 and Previous Month-3		
			if( (checkMonth.after(currentStartDate) || checkMonth.equals(currentStartDate)) && (checkMonth.before(currentEndDate) || checkMonth.equals(currentEndDate)) ) {
				// Sums rather than replaces, starting from 0 the first time a key appears for the
				// pair. avgUsePerMo3 and the three-month totals grow with each row inside the
				// window.
				double avgUsePerMo3 = outputMap.get("avgUsePerMo3") == null ? 0: ((Double)outputMap.get("avgUsePerMo3")).doubleValue();
				double currentMonth3Units = outputMap.get("currentMonth3Units") == null ? 0: ((Double)outputMap.get("currentMonth3Units")).doubleValue();
				double currentMonth1Sales = outputMap.get("currentMonth3Sales") == null ? 0: ((Double)outputMap.get("currentMonth3Sales")).doubleValue();
				outputMap.put("avgUsePerMo3", avgUsePerMo3 + warehouseItem.getAsDouble("quantitySold"));
				outputMap.put("currentMonth3Units",currentMonth3Units + warehouseItem.getAsDouble("quantitySold"));
				outputMap.put("currentMonth3Sales", currentMonth1Sales + warehouseItem.getAsDouble("salesAmount"));
			}
			// Previous three months for the Continuous report
			Calendar previousStartDate = Calendar.getInstance();
			// Shifting both bounds back three months gives the three months just before the
			// current window; report month 3 yields months 10 to 12 of the prior year. Adding
			// months to a last day clamps it to the shorter month, which the day-5 test tolerates.
			previousStartDate.setTimeInMillis( currentStartDate.getTimeInMillis() );
			previousStartDate.add( Calendar.MONTH, -3 );
			Calendar previousEndDate = Calendar.getInstance();
			previousEndDate.setTimeInMillis( currentEndDate.getTimeInMillis() );
			previousEndDate.add( Calendar.MONTH, -3 );
			// same three months one year earlier for the Year to Year report
			currentStartDate.add( Calendar.YEAR, -1 );
			currentEndDate.add( Calendar.YEAR, -1 );
			// Previous Month - 3 for year to year report
			if( reportOption == YEAR_TO_YEAR && (checkMonth.after(currentStartDate) || checkMonth.equals(currentStartDate)) && (checkMonth.before(currentEndDate) || checkMonth.equals(currentEndDate)) ) {
				// calculation for previous 3 months
				double previousMonth3Units = outputMap.get("previousMonth3Units") == null ? 0: ((Double)outputMap.get("previousMonth3Units")).doubleValue();
				// Only one of the two previous-period branches runs for a row, chosen by
				// reportOption.
				double previousMonth3Sales = outputMap.get("previousMonth3Sales") == null ? 0: ((Double)outputMap.get("previousMonth3Sales")).doubleValue();
				outputMap.put("previousMonth3Units", previousMonth3Units + warehouseItem.getAsDouble("quantitySold"));	
				outputMap.put("previousMonth3Sales", previousMonth3Sales + warehouseItem.getAsDouble("salesAmount"));
			}
			// Previous Month - for Continuous report
			else if( reportOption == CONTINUOUS && (checkMonth.after(previousStartDate) || checkMonth.equals(previousStartDate)) && (checkMonth.before(previousEndDate) || checkMonth.equals(previousEndDate)) ) {
				// calculation for previous 3 months
				double previousMonth3Units = outputMap.get("previousMonth3Units") == null ? 0: ((Double)outputMap.get("previousMonth3Units")).doubleValue();
				double previousMonth3Sales = outputMap.get("previousMonth3Sales") == null ? 0: ((Double)outputMap.get("previousMonth3Sales")).doubleValue();
				outputMap.put("previousMonth3Units", previousMonth3Units + warehouseItem.getAsDouble("quantitySold"));	
				outputMap.put("previousMonth3Sales", previousMonth3Sales + warehouseItem.getAsDouble("salesAmount"));
			}
			// Current Month -12 and Previous Month-12
			currentEndDate.set( Calendar.MONTH, month - 1 );
			currentEndDate.set( Calendar.YEAR, year );
			currentEndDate.set( Calendar.DAY_OF_MONTH, currentEndDate.getActualMaximum( Calendar.DATE ) );
			currentStartDate.setTimeInMillis( currentEndDate.getTimeInMillis() );
			// Going back 11 months to day 1 makes a 12-month window; report month 3 covers month 4
			// of the prior year through month 3.
			currentStartDate.add( Calendar.MONTH, -11 );
			currentStartDate.set( Calendar.DAY_OF_MONTH, 1 );
			previousStartDate = Calendar.getInstance();
			previousStartDate.setTimeInMillis( currentStartDate.getTimeInMillis() );
			// The previous 12-month window is the current one moved back a year, for both report
			// options.
			previousStartDate.add( Calendar.YEAR, -1 );
			previousEndDate = Calendar.getInstance();
			previousEndDate.setTimeInMillis( currentEndDate.getTimeInMillis() );
			previousEndDate.add( Calendar.YEAR, -1 );
			if( (checkMonth.after(currentStartDate) || checkMonth.equals(currentStartDate))&& (checkMonth.before(currentEndDate) || checkMonth.equals(currentEndDate)) ) {
				// Twelve-month usage and totals accumulate the same way as the three-month ones.
				double avgUsePerMo12 = outputMap.get("avgUsePerMo12") == null ? 0: ((Double)outputMap.get("avgUsePerMo12")).doubleValue();
				double currentMonth12Units = outputMap.get("currentMonth12Units") == null ? 0: ((Double)outputMap.get("currentMonth12Units")).doubleValue();
				double currentMonth12Sales = outputMap.get("currentMonth12Sales") == null ? 0: ((Double)outputMap.get("currentMonth12Sales")).doubleValue();
				outputMap.put("avgUsePerMo12", avgUsePerMo12 + warehouseItem.getAsDouble("quantitySold"));
				outputMap.put("currentMonth12Units", currentMonth12Units + warehouseItem.getAsDouble("quantitySold"));
				outputMap.put("currentMonth12Sales",currentMonth12Sales + warehouseItem.getAsDouble("salesAmount"));
			}
			// Previous Month - 12 for 12 and previous 12
			if( (checkMonth.after(previousStartDate) || checkMonth.equals(previousStartDate)) && (checkMonth.before(previousEndDate) || checkMonth.equals(previousEndDate)) ) {
				// calculation for the 12 months one year before the current 12 months
				double previousMonth12Units = outputMap.get("previousMonth12Units") == null ? 0: ((Double)outputMap.get("previousMonth12Units")).doubleValue();	
				// Accumulates the 12 months that lie one year before the current 12-month window.
				double previousMonth12Sales = outputMap.get("previousMonth12Sales") == null ? 0: ((Double)outputMap.get("previousMonth12Sales")).doubleValue();	
				outputMap.put("previousMonth12Units", previousMonth12Units + warehouseItem.getAsDouble("quantitySold"));
				outputMap.put("previousMonth12Sales", previousMonth12Sales + warehouseItem.getAsDouble("salesAmount"));
			}
			// Only the first iteration is special; count has no other use.
			count++;
		} // while loop
		// Flushes the last pair, since only a change of pair inside the loop closes a map.
		if( outputMap.size() > 0 ) {
			outputMap.putAll(calculate(outputMap));
			outputList.add(outputMap);
		}
		return outputList;
	}
	/**
	 * Reads the accumulated keys of one pair's map and returns a new map of derived values; the
	 * caller merges the result. Missing keys count as 0.
	 */
	public Map calculate( Map outputMap ) {
		Map m = new HashMap();
		// **************************************************
		// *** CALCULATIONS **** 
		// **************************************************
		// month 1 calculations
		double currentMonth1 = 0;
		double previousMonth1 = 0;
		double month1Percent= 0;
		// month 3 calculations
		double currentMonth3 = 0;
		double previousMonth3 = 0;
		double month3Percent= 0;
		// month 12 calculations
		double currentMonth12 = 0;
		double previousMonth12 = 0;
		double month12Percent= 0;
		// Calculate % change from the previous period for selected key set
		// a percent is always 0 when its previous value is 0
		if( unitsOrSales == 1 ) {
			// month 1 calculations - Units
			currentMonth1 = outputMap.get("currentMonth1Units") != null ? ((Double)outputMap.get("currentMonth1Units")).doubleValue() : 0;
			// Percent change is (current - previous) / previous * 100; current 150 and previous
			// 100 give 50. A previous value of 0 yields 0 instead of an infinite or NaN result.
			previousMonth1 = outputMap.get("previousMonth1Units") != null ? ((Double)outputMap.get("previousMonth1Units")).doubleValue() : 0;
			month1Percent = previousMonth1 == 0 ? 0 : ((currentMonth1 - previousMonth1)/ previousMonth1) * 100;
			// month 3 calculations
			currentMonth3 = outputMap.get("currentMonth3Units") != null ? ((Double)outputMap.get("currentMonth3Units")).doubleValue() : 0;
			previousMonth3 = outputMap.get("previousMonth3Units") != null ? ((Double)outputMap.get("previousMonth3Units")).doubleValue() : 0;
			month3Percent = previousMonth3 == 0 ? 0 : ((currentMonth3 - previousMonth3)/ previousMonth3) * 100;
			// month 12 calculations
			currentMonth12 = outputMap.get("currentMonth12Units") != null ? ((Double)outputMap.get("currentMonth12Units")).doubleValue() : 0;
			previousMonth12 = outputMap.get("previousMonth12Units") != null ? ((Double)outputMap.get("previousMonth12Units")).doubleValue() : 0;
			month12Percent = previousMonth12 == 0 ? 0 : ((currentMonth12 - previousMonth12)/ previousMonth12) * 100;
		} else {
			// month 1 calculations - Sales Dollars
			currentMonth1 = outputMap.get("currentMonth1Sales") != null ? ((Double)outputMap.get("currentMonth1Sales")).doubleValue() : 0;
			// The same three comparisons are made on the sales-amount keys.
			previousMonth1 = outputMap.get("previousMonth1Sales") != null ? ((Double)outputMap.get("previousMonth1Sales")).doubleValue() : 0;
			month1Percent = previousMonth1 == 0 ? 0 : ((currentMonth1 - previousMonth1)/ previousMonth1) * 100;
			// month 3 calculations
			currentMonth3 = outputMap.get("currentMonth3Sales") != null ? ((Double)outputMap.get("currentMonth3Sales")).doubleValue() : 0;
			previousMonth3 = outputMap.get("previousMonth3Sales") != null ? ((Double)outputMap.get("previousMonth3Sales")).doubleValue() : 0;
			month3Percent = previousMonth3 == 0 ? 0 : ((currentMonth3 - previousMonth3)/ previousMonth3) * 100;
			// month 12 calculations
			currentMonth12 = outputMap.get("currentMonth12Sales") != null ? ((Double)outputMap.get("currentMonth12Sales")).doubleValue() : 0;
			previousMonth12 = outputMap.get("previousMonth12Sales") != null ? ((Double)outputMap.get("previousMonth12Sales")).doubleValue() : 0;
			month12Percent = previousMonth12 == 0 ? 0 : ((currentMonth12 - previousMonth12)/ previousMonth12) * 100;			
		}
		
		// month 1 data
		m.put("currentMonth1",currentMonth1);
		// The output keys are the same for units and sales, so the printout reads one set whatever
		// unitsOrSales holds.
		m.put("previousMonth1",previousMonth1);
		m.put("month1Percent",month1Percent);
		
		// month 3 data
		m.put("currentMonth3",currentMonth3);
		m.put("previousMonth3",previousMonth3);
		m.put("month3Percent",month3Percent);
		
		// month 12 data
		m.put("currentMonth12",currentMonth12);
		m.put("previousMonth12",previousMonth12);
		m.put("month12Percent",month12Percent);
		
		// key for printout of average units with 1,3, and 12
		Double avgUsePerMo1 = outputMap.get("avgUsePerMo1") != null ? ((Double)outputMap.get("avgUsePerMo1")).doubleValue() : 0;
		// Missing usage keys become 0. monthsOfHistory comes from the first row of the pair.
		Double avgUsePerMo3 = outputMap.get("avgUsePerMo3") != null ? ((Double)outputMap.get("avgUsePerMo3")).doubleValue() : 0;
		Double avgUsePerMo12 = outputMap.get("avgUsePerMo12") != null ? ((Double)outputMap.get("avgUsePerMo12")).doubleValue() : 0;
		Long monthsOfHistory = outputMap.get("monthsOfHistory") != null ? ((Long)outputMap.get("monthsOfHistory")).longValue() : 0L;
		int activeMonths = monthsOfHistory.intValue();	
		
		// intValue truncates, so 12.9 units prints as 12.
		String userPerMonth1 = new Integer(avgUsePerMo1.intValue()).toString();
		int monthsToDivide = activeMonths;
		// The 3-month sum is divided by the months of history capped at 3, using integer division
		// after truncation. A sum of 10.7 with 2 months of history gives 10 / 2 = 5, and 0 months
		// gives "0".
		if( monthsToDivide > 3 ) {
			monthsToDivide = 3;
		}
		String userPerMonth3 = monthsToDivide == 0 ? "0" : new Integer( avgUsePerMo3.intValue() / monthsToDivide).toString();
		monthsToDivide = activeMonths;
		// The 12-month average uses the same cap at 12; with 20 months of history the sum is
		// divided by 12.
		if( monthsToDivide > 12 ) {
			monthsToDivide = 12;
		}
		String userPerMonth12 = monthsToDivide == 0 ? "0" : new Integer( avgUsePerMo12.intValue() / monthsToDivide).toString();
		// Stored as one comma-separated string of the 1-, 3- and 12-month figures, for example
		// "4,5,6".
		m.put("avgUsePerMo",userPerMonth1 + "," + userPerMonth3 + "," + userPerMonth12);
		return m;
	}

}
