/*
 * Holds the item sales analysis screen's options and turns a list of sales rows into data and
 * parameters for a report template. For detail, setCurrentList sorts the rows and
 * setDetailListTotals fills detailList with per-item sums and the totals map. For summary,
 * setGroupedCurrentList folds rows into one map per item group with derived gross, discount, unit
 * price and profit, and setGroupMap records each group's size and position. Options reach the
 * report through addParameter, while setReportFile and setAllCsvFields pick the template and CSV
 * columns from reportOption. The default date range is only set once setDelegator runs.
 */
package com.fenvovex.page.sa;

import com.fenvovex.page.Page;
import com.fenvovex.rules.BaseValue;
import com.fenvovex.rules.WarehouseItemValue;
import com.fenvovex.util.JspFunctions;
import com.fenvovex.util.LocalizationUtils;
import com.fenvovex.util.MapComparator;
import com.fenvovex.util.SortField;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;

/**
 * Page class for the item sales analysis.
 */
public class ItemSalesAnalysisPage extends Page {
	/**
	 * Screen states; getMode returns one of these, and each get...Mode method tests mode against
	 * exactly one of them.
	 */
	public static final int SEARCH_OPTION_MODE = 1;
	public static final int DETAIL_MODE = 2;
	public static final int RESULTS_MODE = 3;
	public static final int SUMMARIZE_MODE = 4;
	public static final int DETAIL_TYPE = 0;
	public static final int SUMMARY_TYPE = 1;
	/**
	 * Starts in DETAIL_MODE until setMode changes it.
	 */
	private int mode = DETAIL_MODE;

	public int action = 1;
	public int salesmanOption = 1;
	//* 1: division | 2: quantity | 3: net sales
	public int sortOption = 1;
	/**
	 * Starts at the value setSortField gives for sortOption 1; call setSortField after changing
	 * sortOption so the two agree.
	 */
	public String sortField = "divisionCode";
	public String sortDirection = "asc";
	/**
	 * Stack of query maps: addQueryMap pushes, removeLastQueryMap pops and getLastQueryMap peeks
	 * at the top.
	 */
	public List queryMapList = new ArrayList();
	public String summaryField = "";
	public String summaryTable = "";
	/**
	 * Null until clearTotals runs, so any addToTotal call before that fails; setDetailListTotals
	 * clears it before accumulating.
	 */
	public Map totals = null;

	Date startingDate;
	Date endingDate;

	public int mainSearch = 1;

	public String query = "";
	public String orderSet = "";

	public int reportOption1 = 1;
	/**
	 * "D" = detail report | "S" = summary report
	 */
	public String reportOption = "S";
	/**
	 * setReportOption keeps this in step with reportOption: true for "D", false for "S".
	 */
	public boolean detailOrSummaryFlag = true;

	public int displayOption = 1;

	public String searchModeOption = "M";

	public int displayMenuOption = 1;

	public double profitFrom = 0;
	public double profitTo = 0;
	public boolean profitFromIsSet = false;
	public boolean profitToIsSet = false;

	public boolean includePriceFlag = true;
	public boolean includeUnitExtPriceFlag = false;
	public boolean includeProfitPercentFlag = false;

	public boolean pageStart = true;

	private ArrayList summaryList = new ArrayList();
	private ArrayList groupList = new ArrayList();
	private Map groupMap = new HashMap();
	/**
	 * Rebuilt by setDetailListTotals with one map per itemCode group; setDetailList swaps in a
	 * different list object, which later totals runs then clear and refill.
	 */
	private List detailList = new ArrayList();

	/**
	 * Only the exact value "Y" turns on the on-hand lookup in setGroupedCurrentList and the extra
	 * CSV column.
	 */
	public String showOnHandQuantity = "N";

	public String getShowOnHandQuantity() {
		return showOnHandQuantity;
	}

	public void setShowOnHandQuantity(String showOnHandQuantity) {
		this.showOnHandQuantity = showOnHandQuantity;
	}

	/**
	 * Maps sortOption to a record key: 2 gives quantityShipped, 3 gives netSales, and any other
	 * value, including 1, gives divisionCode.
	 */
	public void setSortField() {
		if (sortOption == 2) {
			sortField = "quantityShipped";
		} else if (sortOption == 3) {
			sortField = "netSales";
		} else {
			sortField = "divisionCode";
		}
	}

	/**
	 * Ascending only for sortOption 1; every other value, even one out of range, gives "dsc".
	 */
	public void setSortDirection() {
		if (sortOption == 1) {
			sortDirection = "asc";
		} else {
			sortDirection = "dsc";
		}
	}

	public String getSortDirection() {
		return sortDirection;
	}

	public String getSortField() {
		return sortField;
	}

	public Map getTotals() {
		return totals;
	}

	public void clearTotals() {
		totals = new HashMap();
	}

	/**
	 * A null amount is ignored, so the key is not created for it.
	 */
	public void addToTotal(String field, Double amount) {
		if (amount != null) {
			addToTotal(field, amount.doubleValue());
		}
	}

	/**
	 * Adds into a Double under the key, creating the entry on the first amount. A key must always
	 * receive doubles, since a Long already stored there would fail the cast.
	 */
	public void addToTotal(String field, double amount) {
		Double d = (Double) totals.get(field);
		if (d == null) {
			d = new Double(amount);
		} else {
			d = new Double(amount + d.doubleValue());
		}
		totals.put(field, d);
	}

	public void addToTotal(String field, Long amount) {
		if (amount != null) {
			addToTotal(field, amount.longValue());
		}
	}

	/**
	 * Long counterpart; an int argument such as a group count resolves here by widening, so that
	 * key is kept as a Long.
	 */
	public void addToTotal(String field, long amount) {
		Long d = (Long) totals.get(field);
		if (d == null) {
			d = new Long(amount);
		} else {
			d = new Long(amount + d.longValue());
		}
		totals.put(field, d);
	}

	/**
	 * True when two or more query maps are stacked, meaning at least one map lies below the
	 * current one.
	 */
	public boolean getHaveHistory() {
		if (queryMapList.size() >= 2) {
			return true;
		} else {
			return false;
		}
	}

	public List getDetailList() {
		return detailList;
	}

	public void setDetailList(List detailList) {
		this.detailList = detailList;
	}

	public String getSummaryTable() {
		return summaryTable;
	}

	public void setSummaryTable(String summaryTable) {
		this.summaryTable = summaryTable;
	}

	public String getSummaryField() {
		return summaryField;
	}

	public void setSummaryField(String summaryField) {
		this.summaryField = summaryField;
	}

	public void addQueryMap(Map queryMap) {
		queryMapList.add(queryMap);
	}

	/**
	 * Throws IndexOutOfBoundsException when the stack is empty, so check getLastQueryMap or
	 * getHaveHistory first.
	 */
	public Map removeLastQueryMap() {
		return (Map) queryMapList.remove(queryMapList.size() - 1);
	}

	public void clearQueryMaps() {
		queryMapList = new ArrayList();
	}

	public Map getLastQueryMap() {
		if (queryMapList.size() > 0) {
			return (Map) queryMapList.get(queryMapList.size() - 1);
		} else {
			return null;
		}
	}

	public boolean getSummarizeMode() {
		if (getMode() == SUMMARIZE_MODE) {
			return true;
		} else {
			return false;
		}
	}

	public boolean getDetailMode() {
		if (getMode() == DETAIL_MODE) {
			return true;
		} else {
			return false;
		}
	}

	public boolean getResultsMode() {
		if (getMode() == RESULTS_MODE) {
			return true;
		} else {
			return false;
		}
	}

	public boolean getSearchOptionMode() {
		if (getMode() == SEARCH_OPTION_MODE) {
			return true;
		} else {
			return false;
		}
	}

	public String getReportOption() {
		return reportOption;
	}

	/**
	 * Setting the option also refreshes detailOrSummaryFlag so the two stay in step.
	 */
	public void setReportOption(String reportOption) {
		this.reportOption = reportOption;
		setDetailOrSummaryFlag();
	}

	/**
	 * Any value other than "D" or "S" leaves the flag as it was.
	 */
	public void setDetailOrSummaryFlag() {
		if (reportOption.equals("D")) {
			detailOrSummaryFlag = true;
		} else if (reportOption.equals("S")) {
			detailOrSummaryFlag = false;
		}
	}

	public boolean getDetailOrSummaryFlag() {
		return detailOrSummaryFlag;
	}

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public int getSalesmanOption() {
		return salesmanOption;
	}

	public void setSalesmanOption(int salesmanOption) {
		this.salesmanOption = salesmanOption;
	}

	public int getSortOption() {
		return sortOption;
	}

	public void setSortOption(int sortOption) {
		this.sortOption = sortOption;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setMainSearch(int option) {
		mainSearch = option;
	}

	public int getMainSearch() {
		return mainSearch;
	}

	/**
	 * sortOption is always passed to the report; the template name changes only for "D" or "S",
	 * otherwise the earlier name stays.
	 */
	public void setReportFile() {
		addParameter("sortOption", new Integer(sortOption));

		if (reportOption.equals("D")) {
			setReportFileName("itemSalesAnalysisDetail.jasper");
		} else if (reportOption.equals("S")) {
			setReportFileName("itemSalesAnalysisSummary.jasper");
		}
	}

	/**
	 * Detail report path: stores the list, orders it, builds per-item group sums and totals, then
	 * passes the display options to the report.
	 */
	@Override
	public void setCurrentList(List l) {
		super.setCurrentList(l);

		// Sorts the caller's list in place by division, merchandise class, then item code, the
		// same order setDetailListTotals sorts into.
		MapComparator comparator = new MapComparator();
		List sortFields = new LinkedList();
		sortFields.add(new SortField("divisionCode", (short) 1));
		sortFields.add(new SortField("merchandiseClassCode", (short) 1));
		sortFields.add(new SortField("itemCode", (short) 1));
		comparator.setFieldList( sortFields );
		Collections.sort(l, comparator);

		// the report needs group details and totals at its end
		setDetailListTotals(l);

		// The stamp uses the server's current time, not the company business date.
		SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yy");

		addParameter("companyInfo", getCompanyInfo());
		addParameter("dateAndTime", dateformat.format(new java.util.Date()));
		addParameter("includePrice", new Boolean(includePriceFlag));
		addParameter("includeUnitExtPrice", new Boolean(includeUnitExtPriceFlag));
		addParameter("includeProfitPercent", new Boolean(includeProfitPercentFlag));
		// Combined flag so the template can test a single boolean for the extra price and profit
		// columns.
		addParameter("includeUnitExtPriceOrProfit", new Boolean(includeUnitExtPriceFlag || includeProfitPercentFlag));
		addParameter("detailOrSummaryFlag", new Boolean(detailOrSummaryFlag));
		addParameter("sortOption", new Integer(sortOption));
		// This path always hides on-hand quantity, whatever showOnHandQuantity holds.
		addParameter("showOnHandQuantity", new Boolean(false));
	}

	public ArrayList getSummaryList() {
		return summaryList;
	}

	/**
	 * Summary report path: collapses the sorted rows into one map per group and installs that list
	 * as the current list.
	 */
	public void setGroupedCurrentList(List l) {
		String field = "itemCode";
		int groupCount = 0;
		int index = 0;
		List gList = new LinkedList();
		MapComparator comparator = new MapComparator();
		List sortFields = new LinkedList();
		// Division and class keys are only added for sortOption 1; otherwise rows are ordered and
		// grouped by itemCode alone.
		if (sortOption == 1) {
			sortFields.add(new SortField("divisionCode", (short) 1));
			sortFields.add(new SortField("merchandiseClassCode", (short) 1));
		}
		sortFields.add(new SortField("itemCode", (short) 1));
		comparator.setFieldList( sortFields );
		Collections.sort(l, comparator);

		//summary variables:
		double quantityShipped 	= 0;
		// Running sums for the open group; they return to zero each time a group map is emitted.
		double quantityOnHand 	= 0;
		double originalPrice 	= 0;
		double discountAmount 	= 0;
		double netSales 		= 0;
		double extendedCost		= 0;

		// determines which warehouse item to get for quantity on hand
		String warehouseCodeStr = "";
		String itemCodeStr		= "";
		WarehouseItemValue warehouseItem = null;

		
		// Each row is compared with the next one to decide whether its group closes after it; the
		// last row is compared with the previous one, and a single row with itself, which does not
		// matter because the last row always closes a group.
		for (int count = 0; count < l.size(); count++) {
			BaseValue record1 = null;
			BaseValue record2 = null;

			if (count == l.size() - 1) {
				record1 = (BaseValue) l.get(count);
				if (l.size() == 1) {
					record2 = (BaseValue) l.get(count);
				} else {
					record2 = (BaseValue) l.get(count - 1);
				}
			} else {
				record1 = (BaseValue) l.get(count);
				if (l.size() == 1) {
					record2 = (BaseValue) l.get(count);
				} else {
					record2 = (BaseValue) l.get(count + 1);
				}
			}

			groupCount++;
			index++;
			try {
				String value1 = record1.getString(field);
				String value2 = record2.getString(field);
				String value3 = record1.getString("divisionCode");
				String value4 = record2.getString("divisionCode");
				String value5 = record1.getString("merchandiseClassCode");
				String value6 = record2.getString("merchandiseClassCode");
				if (value1 == null) { value1 = ""; }
				if (value2 == null) { value2 = ""; }
				if (value3 == null) { value3 = ""; }
				if (value4 == null) { value4 = ""; }

				// Every row is added before the boundary test, so the row that closes a group is
				// counted in it.
				quantityShipped += ((BaseValue) record1).getAsDouble("quantityShipped");
				quantityOnHand += ((BaseValue) record1).getAsDouble("quantity");
				
				double discountPercent = ((BaseValue) record1).getAsDouble("discountPercent");
				double extendedPrice = ((BaseValue) record1).getAsDouble("extendedPrice");
				
				// Rebuilds the pre-discount price from the net line price: extendedPrice 90 at
				// discountPercent 10 gives 90 / 0.9 = 100, so originalPrice grows by 100 and
				// discountAmount by 10. A 100 percent discount adds nothing to originalPrice.
				if (discountPercent != 100) {
					originalPrice += extendedPrice / ((100-discountPercent)/100);
				}
				discountAmount += (extendedPrice / ((100-discountPercent)/100)) - extendedPrice;
				netSales += extendedPrice;
				extendedCost += ((BaseValue) record1).getAsDouble("extendedCost");

				// A group closes when itemCode changes or on the last row; under sortOption 1 it
				// also closes when division or merchandise class changes, so one item seen in two
				// classes yields two maps.
				if ((!value1.equals(value2) || count == l.size() - 1)
					|| (value1.equals(value2) && !value3.equals(value4) && sortOption == 1)
					|| (value1.equals(value2) && !value5.equals(value6) && sortOption == 1)) {

					double avgDisc = 0;
					// Average discount as a percent of gross: discountAmount 10 over originalPrice
					// 100 gives 10; a zero gross leaves 0.
					if (originalPrice != 0) {
						avgDisc = (discountAmount / originalPrice) * 100;
					}
					
					double unitPrice = 0; 
					// netSales 250 over 10 shipped gives a unit price of 25; zero shipped leaves
					// 0.
					if (quantityShipped != 0) {
						unitPrice = netSales / quantityShipped;
					}
					
					double unitCost = 0;
					if (originalPrice != 0) {
						unitCost = extendedPrice / quantityShipped;
					}
					
					double profit = netSales - extendedCost;
					
					double profitPercent = 0;
					// A profit of 50 on netSales 250 gives 20 percent; zero sales leaves 0.
					if (netSales != 0) {
						profitPercent = (profit / netSales) * 100;
					}
					
					String merchandiseDescription = "";
					String merchandiseClassCode = record1.getString("merchandiseClassCode");
					HashMap map = new HashMap();
					map.put("merchandiseClassCode",merchandiseClassCode);
					try {
						List list = getDelegator().findByAnd("MerchandiseClass", map);
						if (list != null && !list.isEmpty()) {
							BaseValue value = (BaseValue) list.get(0);
							if (value != null) {
								merchandiseDescription = value.getString("description");
							}
						}
					} catch (GenericEntityException e) {}
					
					String divisionName = "";
					String divisionCode = record1.getString("divisionCode");
					HashMap map1 = new HashMap();
					map1.put("divisionCode",divisionCode);
					try {
						List list = getDelegator().findByAnd("Division", map1);
						if (list != null && !list.isEmpty()) {
							BaseValue value = (BaseValue) list.get(0);
							if (value != null) {
								divisionName = value.getString("name");
							}
						}
					} catch (GenericEntityException e) {}
					
					String itemCode = record1.getString("itemCode");
					// Kept as the description when no Item row matches the code or the lookup
					// throws.
					String itemDescription = "NON-STOCK ITEM";
					HashMap map2 = new HashMap();
					map2.put("itemCode",itemCode);
					try {
						// Looked up by primary key, so at most one row comes back.
						GenericValue value = getDelegator().findByPrimaryKey("Item", map2);
						if (value != null) {
							itemDescription = value.getString("description1");
						}
					} catch (GenericEntityException e) {}
					
					//end get item description
					
					//get quantity on hand for an item within each warehouse
					if((!itemCodeStr.equals(record1.getString("itemCode"))) || warehouseCodeStr.equals(record1.getString("warehouseCode")) || warehouseItem == null){
						
						// warehouseItem carries over from group to group; a new lookup runs only
						// under the condition above and only for "Y", and a lookup that throws
						// leaves the earlier value in place.
						if (showOnHandQuantity != null && showOnHandQuantity.equals("Y")) {
							try{
								// can return null
								warehouseItem =(WarehouseItemValue) 
									getDatabaseUtil().getJustOne(
										"WarehouseItem", 
										"warehouseCode", 
										record1.getStringBlankIfNull("warehouseCode"), 
										"itemCode", 
										record1.getStringBlankIfNull("itemCode"));
							}
							catch (Exception ex){}
						}
					}

					// Codes come from the group's last row and the figures from the sums above;
					// the primitive doubles are boxed to Double as they are stored.
					HashMap Item = new HashMap(10);
					Item.put("divisionName",record1.getString("divisionName"));
					Item.put("merchandiseDescription",record1.getString("merchandiseDescription"));
					Item.put("itemCode",record1.getString("itemCode"));
					Item.put("warehouseCode",record1.getString("warehouseCode"));
					Item.put("divisionCode",record1.getString("divisionCode"));
					Item.put("sellingUomCode",record1.getString("sellingUomCode"));
					Item.put("merchandiseClassCode",record1.getString("merchandiseClassCode"));
					Item.put("itemDescription",itemDescription);
					Item.put("quantityShipped", new Double(quantityShipped));
					// Zero when no warehouse item has been loaded.
					Item.put("quantityOnHand", warehouseItem!=null? new Double(warehouseItem.getAsDouble("quantity")) : new Double(0));
					Item.put("originalPrice", originalPrice);
					Item.put("discountAmount", discountAmount);
					Item.put("avgDisc", avgDisc);
					Item.put("netSales", netSales);
					Item.put("unitCost",unitCost);
					Item.put("unitPrice",unitPrice);
					Item.put("extendedPrice", extendedPrice);
					Item.put("extendedCost",extendedCost);
					Item.put("profit", profit);
					Item.put("profitPercent", profitPercent);
					gList.add(Item);

					// Resetting here starts the next group from zero.
					quantityShipped = 0;
					quantityOnHand	= 0;
					originalPrice 	= 0;
					discountAmount 	= 0;
					netSales 		= 0;
					extendedCost 	= 0;
				}
			} catch (Exception e) {
				// A failure in one row prints a line and moves to the next row; sums added before
				// the failure stay in the open group.
				System.out.println("Exception");
			}
		}

		// Installs the grouped maps, then builds groupMap from that same list.
		super.setCurrentList(gList);
		setGroupMap(gList);
		
		// Unlike setCurrentList, the summary report receives the "Y"/"N" string itself.
		addParameter("showOnHandQuantity", showOnHandQuantity);
	}

	//The report requires groups which can be defined and checked.
	//This Map holds information about the group fields. groupMap.get("groupList1") is for divisions and groupMap.get("groupList2") is merchandiseClassCode
	public Map getGroupMap() {
		return groupMap;
	}

	/**
	 * Rebuilds groupMap from scratch. Under sortOption 1 it stores division groups in groupList1
	 * and class groups nested within each division in groupList2; otherwise only item-code groups
	 * go in groupList1.
	 */
	public void setGroupMap(List l) {
		String field;
		List groupList1;
		groupMap.clear();

		if (sortOption == 1)
		{
			field = "divisionCode";
			groupList1 = getGroupList(l, field, 0);

			groupMap.put("groupList1", groupList1);

			List groupList2 = getInnerGroupList(l, groupList1, "merchandiseClassCode");

			groupMap.put("groupList2", groupList2);
		}
		else
		{
			field = "itemCode";
			groupList1 = getGroupList(l, field, 0);

			groupMap.put("groupList1", groupList1);
		}
	}

	//Gets the list of group fields for the report.
	//This is used the set up the group field information.
	private List getGroupList(List l, String field, int start)
	{
		int groupCount = 0;
		int index = 0;
		List groupList = new LinkedList();
		MapComparator comparator = new MapComparator();

		// Sorts the given list in place by the single field; for a subList this reorders the
		// matching range of the backing list.
		comparator.setCompareKey(field);
		comparator.setAssending(true);
		Collections.sort(l, comparator);

		for (int count = 0; count < l.size(); count++) {
			Map record1 = null;
			Map record2 = null;

			if (count == l.size() - 1) {
				record1 = (Map) l.get(count);
				if (l.size() == 1) {
					record2 = (Map) l.get(count);
				} else {
					record2 = (Map) l.get(count - 1);
				}
			} else {
				record1 = (Map) l.get(count);
				if (l.size() == 1) {
					record2 = (Map) l.get(count);
				} else {
					record2 = (Map) l.get(count + 1);
				}
			}

			groupCount++;
			index++;
			try {
				String value1 = (String) record1.get(field);
				String value2 = (String) record2.get(field);
				if (value1 == null) { value1 = ""; }
				if (value2 == null) { value2 = ""; }

				// With start 0 and values X, X, Y, X closes with groupCount 2 and listIndex 2 and
				// Y with groupCount 1 and listIndex 3, so listIndex is one past the group's last
				// row and listIndex minus groupCount is its first row.
				if (!value1.equals(value2) || count == l.size() - 1) {
					HashMap Item = new HashMap(3);
					Item.put("groupField", record1.get(field));
					Item.put("groupCount", new Integer(groupCount));
					// Adding start makes groups found in a sublist report positions in the
					// enclosing list.
					Item.put("listIndex", new Integer(start+index));
					groupList.add(Item);

					groupCount = 0;
				}
			} catch (NullPointerException e) {
				System.out.println("Null pointer exception");
			}
		}

		return groupList;
	}

	//Gets the list of inner group fields for the report.
	//This is invoked once at the situation if the report is sorted by divisionCode and would like to have the
	//merchandiseClassCode sorted within the divisionCode group.
	private List getInnerGroupList(List mainList, List groupList, String field)
	{
		List newList = new LinkedList();

		for (int count = 0; count < groupList.size(); count++) {
			Map value = (HashMap) groupList.get(count);

			Integer listIndex = (Integer) value.get("listIndex");
			Integer groupCount = (Integer) value.get("groupCount");

			// A division group with listIndex 5 and groupCount 3 covers rows 2 to 4, so subList(2,
			// 5) is grouped and its entries carry positions starting at 2.
			int start = listIndex.intValue() - groupCount.intValue();
			int end = ((Integer)listIndex).intValue();

			System.out.println("GROUP STARTS AS " + start + "AND ENDS AT " + end);

			List subList = mainList.subList(start, end);
			// The inner call sorts that slice by merchandise class, which writes through to
			// mainList.
			newList.addAll(getGroupList(subList, field, start));
		}

		return newList;
	}


	/**
	 * Besides storing the delegator, sets the default range to the whole month of the company
	 * business date: a business date of 15 April gives 1 April to 30 April, both keeping the
	 * business date's time of day. The delegator is stored before getCompanyInfo runs.
	 */
	@Override
	public void setDelegator(GenericDelegator delegator) {
		super.setDelegator(delegator);
		java.util.Date currentDate = getCompanyInfo().getBusinessDate();
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTime(currentDate);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		startingDate = calendar.getTime();
		calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		endingDate = calendar.getTime();
		// Fixed report settings inherited from Page, set here for this report.
		reportType = "itemSalesAnalysis";
		
		outputType = "B";
		faxOk = "Y";
	}

	public java.util.Date getEndingDate() {
		return endingDate;
	}

	public void setEndingDate(java.util.Date endingDate) {
		this.endingDate = endingDate;
	}

	public java.util.Date getStartingDate() {
		return startingDate;
	}

	public void setStartingDate(java.util.Date startingDate) {
		this.startingDate = startingDate;
	}

	//Fills detailList with a summary of each itemCode group of the report
	//and accumulates the report totals.
	public void setDetailListTotals(List l) {
		// Groups always by itemCode, whatever sortOption is.
		summaryField = "itemCode";

		int groupCount = 0;
		int index = 0;

		double groupQuantityShipped = 0;
		double groupExtendedPrice = 0;
		double groupExtendedCost = 0;
		double groupProfitPercent = 0;
		double groupProfit = 0;
		double totalProfit = 0;

		// Totals and detailList are emptied first, so repeated calls do not add up across runs.
		clearTotals();
		detailList.clear();

		MapComparator comparator = new MapComparator();
		List sortFields = new LinkedList();
		sortFields.add(new SortField("divisionCode", (short) 1));
		sortFields.add(new SortField("merchandiseClassCode", (short) 1));
		sortFields.add(new SortField("itemCode", (short) 1));
		comparator.setFieldList( sortFields );
		// Same three-key order as setCurrentList, so rows of one item within a class are adjacent.
		Collections.sort(l, comparator);

		for (int count = 0; count < l.size(); count++) {

			groupCount++;
			index++;

			BaseValue record1 = null;
			BaseValue record2 = null;

			//get the next record so we can see if we should group up these two records.
			if (count == l.size() - 1) {
				record1 = (BaseValue) l.get(count);
				if (l.size() == 1) {
					record2 = (BaseValue) l.get(count);
				} else {
					record2 = (BaseValue) l.get(count - 1);
				}
			} else {
				record1 = (BaseValue) l.get(count);
				if (l.size() == 1) {
					record2 = (BaseValue) l.get(count);
				} else {
					record2 = (BaseValue) l.get(count + 1);
				}
			}

			String value1 = record1.getString(summaryField);
			String value2 = record2.getString(summaryField);
			if (value1 == null) { value1 = ""; }
			if (value2 == null) { value2 = ""; }

			groupQuantityShipped += ((BaseValue) record1).getAsDouble("quantityShipped");

			groupExtendedPrice += ((BaseValue) record1).getAsDouble("extendedPrice");
			groupExtendedCost += ((BaseValue) record1).getAsDouble("extendedCost");
			// Per-row profit is price minus cost, so groupProfit matches groupExtendedPrice minus
			// groupExtendedCost.
			groupProfit += (((BaseValue) record1).getAsDouble("extendedPrice") - ((BaseValue) record1).getAsDouble("extendedCost"));

			// Items A, A, B: the first A stays open, the second A closes group A with groupCount 2
			// and listIndex 2, and B, the last row, closes with groupCount 1 and listIndex 3.
			if (!value1.equals(value2) || count == l.size() - 1) {

				//create and add new group to detailList
				HashMap Item = new HashMap(2);
				Item.put("groupField", record1.getString(summaryField));
				// The int count is autoboxed to an Integer here.
				Item.put("groupCount", groupCount);
				Item.put("listIndex", new Integer(index));
				Item.put("groupQuantityShipped", groupQuantityShipped);

				Item.put("groupExtendedPrice", groupExtendedPrice);
				Item.put("groupExtendedCost", groupExtendedCost);
				Item.put("groupProfit", groupProfit);

				detailList.add(Item);

				// Every row lands in exactly one closed group, so theCount ends as the number of
				// rows in l.
				addToTotal("theCount", groupCount);

				addToTotal("quantityShipped", groupQuantityShipped);
				addToTotal("extendedPrice", groupExtendedPrice);
				addToTotal("extendedCost", groupExtendedCost);
				addToTotal("profit", groupProfit);

				groupCount = 0;
				groupQuantityShipped = 0;

				groupExtendedPrice = 0;
				groupExtendedCost = 0;
				groupProfit = 0;
			}
		}
	}

	/**
	 * Chooses CSV columns by reportOption: detail columns for "D", summary columns for "S", and an
	 * empty list for any other value. The summary keys are the ones setGroupedCurrentList puts in
	 * each map.
	 */
	public void setAllCsvFields() {
		List l = new ArrayList();
		if (reportOption.equals("D")) {

			l.add(setCsvField("itemCode", "itemCode", null, null));
			l.add(setCsvField("divisionCode"));
			l.add(setCsvField("invoiceCode"));
			l.add(setCsvField("customerCode"));
			l.add(setCsvField("quantityShipped", "itemsalesanalysis.quantityShipped1", null, JspFunctions.QUANTITY));
			l.add(setCsvField("unitPrice", null, null, JspFunctions.CURRENCY));
			l.add(setCsvField("unitCost", null, null, JspFunctions.CURRENCY));
			l.add(setCsvField("extendedPrice", null, null, JspFunctions.CURRENCY));
			l.add(setCsvField("extendedCost", null, null, JspFunctions.CURRENCY));
			l.add(setCsvField("profit", null, null, JspFunctions.CURRENCY));
			l.add(setCsvField("profitPercent", null, null, JspFunctions.PERCENT));
		}
		else if (reportOption.equals("S"))
		{
			l.add(setCsvField("itemCode", "itemCode", null, null));
			l.add(setCsvField("itemDescription", "description", null, null));
			l.add(setCsvField("sellingUomCode", "invoice.sellingUomCode", null, null));
			l.add(setCsvField("quantityShipped", "itemsalesanalysis.quantityShipped1", null, JspFunctions.QUANTITY));
			l.add(setCsvField("originalPrice", "itemsalesanalysis.grossSales1", null, JspFunctions.CURRENCY));

			// The on-hand column appears only for "Y", the same setting that enables the warehouse
			// lookup.
			if (showOnHandQuantity != null && showOnHandQuantity.equals("Y")) {
				l.add(setCsvField("quantityOnHand", "quantityOnHand", null, JspFunctions.QUANTITY));
			}

			l.add(setCsvField("discountAmount", null, null, JspFunctions.CURRENCY));
			l.add(setCsvField("avgDisc", null, null, JspFunctions.PERCENT));
			l.add(setCsvField("netSales", "netsales", null, JspFunctions.CURRENCY));
			l.add(setCsvField("unitPrice", null, null, JspFunctions.CURRENCY));
			l.add(setCsvField("extendedCost", null, null, JspFunctions.COST));

			l.add(setCsvField("profit", null, null, JspFunctions.CURRENCY));
			l.add(setCsvField("profitPercent", null, null, JspFunctions.PERCENT));

		}

		setCsvFields(l);
	}

	/**
	 * Appends each element followed by a separator, so [a, b] becomes "a, b, ", then clears query
	 * so the next call starts empty.
	 */
	public void setQuerySet(List l) {
		for (int count=0; count<l.size(); count++) {
			query = query + l.get(count) + ", ";
		}
		addParameter("querySet", query);
		query = "";
	}

	/**
	 * Sets the "orderSet" report parameter according to the sort option.
	 */
	public void setOrderSet(List l) {
		// Net sales and quantity sorts use fixed descending orders; any other option joins the
		// given list the same way setQuerySet does.
		if (sortOption == 3) {
			addParameter("orderSet", "netSales desc, divisionCode");
		}
		else if (sortOption == 2) {
			addParameter("orderSet", "quantityShipped desc, divisionCode");
		}
		else {
			for (int count=0; count<l.size(); count++) {
				orderSet = orderSet + l.get(count) + ", ";
			}
			addParameter("orderSet", orderSet);
		}
		orderSet = "";
	}


	/**
	 * Returns the percent for a number.
	 * Usage: <code>ItemSalesAnalysisPage.getPerCentage()</code>
	 * @return     String
	 *             a <code>String</code> representing percent.
	 */
	public static String getPerCentage(Double totalAmount, Double totalCount, GenericDelegator delegator) {
		double profitPer = 0.0;
		NumberFormat fmt = LocalizationUtils.getLocalizationUtils(delegator).getPercentFormat();
		// A zero count returns 0 formatted; otherwise 25 over 200 gives 12.5 before formatting
		// with the percent format from LocalizationUtils.
		if (totalCount.doubleValue() != 0) {
			profitPer = (totalAmount.doubleValue() * 100) / totalCount.doubleValue();
		}
		return fmt.format(profitPer);
	}
	
	/**
	 * Returns the unit price (net sales / quantity shipped), formatted with the percent format.
	 * Usage: <code>ItemSalesAnalysisPage.getUnitPrice()</code>
	 * @return     String
	 *             a <code>String</code> representing the unit price.
	 */
	public static String getUnitPrice(Double netsales, Double quantityShipped, GenericDelegator delegator) {
		double unitPrice = 0.0;
		
		// The Double arguments are unboxed, so a null throws; a zero quantity yields 0.
		if(quantityShipped.doubleValue() != 0){
			unitPrice = netsales / quantityShipped;
		}
		
		NumberFormat fmt = LocalizationUtils.getLocalizationUtils(delegator).getPercentFormat();
		return fmt.format(unitPrice);
	}
	
	
}
