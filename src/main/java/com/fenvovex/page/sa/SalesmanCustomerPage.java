/*
 * Backs a salesman sales report page: it holds the report options, chooses the Jasper layout, and
 * in setCurrentList turns a record list into report parameters, running totals and CSV/XLS rows.
 * Totals and flags live in the page's own key/value store through put, get, addAsDouble and
 * addAsInt. The sale option picks which salesman field drives grouping and output, and the report
 * option "Detail" separates per-invoice output from per-customer summaries. setGroupMap reorders
 * the shared record list by salesman and then by customer, and records where each group ends.
 * Static helpers compute discount and profit figures and format them with the delegator's percent
 * format.
 */
package com.fenvovex.page.sa;

import com.fenvovex.page.Page;
import com.fenvovex.rules.BaseValue;
import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.rules.OrderOrInvoiceHeaderValue;
import com.fenvovex.util.JspFunctions;
import com.fenvovex.util.LocalizationUtils;
import com.fenvovex.util.MapComparator;
import com.fenvovex.util.SortField;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;

public class SalesmanCustomerPage extends Page {
    /**
     * Selects the salesman field used for output and grouping: 1 uses salesmanCode, 2 uses
     * salesman1 and 3 uses salesman2. getProcessedList and setAllCsvFields also handle a literal
     * 4, which splits commission across a team.
     */
    public static final int SALE_OPTION_ONE = 1;
    public static final int SALE_OPTION_TWO = 2;
    public static final int SALE_OPTION_THREE = 3;

    public String REPORT_OPTION_DETAIL = "D";
    public String REPORT_OPTION_SUMMARY = "S";
    public String REPORT_OPTION_TOTAL = "T";
    public String REPORT_OPTION_GROUP = "G";

    /**
     * Values for mode, read by getDetailMode, getResultsMode and getSummarizeMode; each of these
     * getters compares mode with exactly one constant.
     */
    public static final int SEARCH_OPTION_MODE = 1;
    public static final int DETAIL_MODE = 2;
    public static final int RESULTS_MODE = 3;
    public static final int SUMMARIZE_MODE = 4;
    
    public static final int DETAIL_TYPE = 0;
    public static final int SUMMARY_TYPE = 1;

    /**
     * Works as a stack of query maps: addQueryMap pushes, removeLastQueryMap pops, getLastQueryMap
     * peeks and clearQueryMaps empties it.
     */
    public List queryMapList = new ArrayList();
    /**
     * When true, setAllCsvFields adds cost and profit columns, and setCurrentList passes the flag
     * to the report as showCost.
     */
    public boolean includeShowCostFlag = false;
    /**
     * True for the commission report type and false for the customer type; setReportTypeFlag keeps
     * it in step with salesmanReportType.
     */
    public boolean reportTypeFlag = true;
    /**
     * Name of the field a summarize-mode report groups on; setAllCsvFields writes it as the first
     * CSV column.
     */
    public String summaryField = "";
    public String summaryTable = "";
    
    /**
     * Rebuilt by setGroupMap on every setCurrentList call: "groupList1" holds salesmanCode groups,
     * and "groupList2" holds customerCode groups nested inside them.
     */
    private Map groupMap = new HashMap();
    
    private List totalsList = new LinkedList();
    private List customerCodeList = new LinkedList();
    private List salesmanList = new LinkedList();
    
    /**
     * Defaults to detail mode, so getDetailMode is true until setMode changes it.
     */
    private int mode = DETAIL_MODE; 
    private int saleOption = SALE_OPTION_ONE;
    /**
     * The exact value "Detail" selects the per-invoice layouts and columns; any other value is
     * treated as a summary by setReportFile, setCurrentList and setAllCsvFields.
     */
    private String reportOption = "Detail";
    /**
     * Kept apart from reportOption; none of the report logic here reads it.
     */
    private String reportOptionString = "D";
    public String query = "";

    /**
     * setDelegator defaults these two dates to the first and last day of the business date's
     * month.
     */
    Date dateTo;
    Date dateFrom;
    private boolean loadFactored = false;
    
    private static final String salesmanCustomer = "salesmanCustomer";
    private static final String salesmanCommission = "salesmanCommission";
    
    /**
     * Holds one of the two keys above and starts as the commission type.
     */
    public String salesmanReportType = salesmanCommission;

    /**
     * Sent to the report as the onePerPage parameter.
     */
    public boolean onePerPageFlag = false;
    
    /**
     * sortOption is checked only while this is true.
     */
    public boolean addSortOption = false;
	public boolean getAddSortOption() {
		return addSortOption;
	}
	public void setAddSortOption(boolean addSortOption) {
		this.addSortOption = addSortOption;
	} // sortOption 1 = Sort By Salesman ; sortOption 2 = Sort By Customer Salesman
	  
    /**
     * The code acts only on the value 2: with sale option 2 or 3, salesman1 or salesman2 then
     * replaces salesmanCode for summaries and for the order label.
     */
    public int sortOption = 0;
	public int getSortOption() {
		return sortOption;
	}
	public void setSortOption(int sortOption) {
		this.sortOption = sortOption;
	}
    
	public boolean getOnePerPageFlag() {
        return onePerPageFlag;
    }
    
    /**
     * 
     * @param onePerPageFlag string of "Y" or "N"
     * if "Y" then onePerPageFlag.
     */
    public void setOnePerPageFlag(String onePerPageFlag) {
        // A null value, or any text other than "Y" in any letter case, clears the flag.
        if (onePerPageFlag != null && onePerPageFlag.equalsIgnoreCase("Y")) {
            this.onePerPageFlag = true;
        } else {
            this.onePerPageFlag = false;
        }
    }
    
    /**
     * Flips the value stored in the page map under "salesmanReportType", not the
     * salesmanReportType field. A missing key or any non-commission value becomes the commission
     * type, and the commission type becomes the customer type.
     */
    public void toggleSalesmanReportType() {
        if (get("salesmanReportType") == null) {
            put("salesmanReportType", salesmanCommission);
        } else {
            if (get("salesmanReportType").equals(salesmanCommission)) {
                put("salesmanReportType", salesmanCustomer);
            } else {
                put("salesmanReportType", salesmanCommission);
            }
        }
    }
    
    
    public String getSalesmanReportType() {
        return salesmanReportType;
    }
    
    /**
     * Returns "S" only when the company's commission method trims to "P" (any case) and its
     * commission cost method trims to non-empty text; every other case gives "M". Callers use it
     * to pick between merchandise cost and standard cost.
     */
    public String getUseWhichCostForSummary() throws GenericEntityException {
		String retVal = "M";
		CompanyInfo ci = CompanyInfo.getCompanyInfo(this.getDelegator());
		String cMethod = ci.getCommissionMethod();
		if (cMethod.trim().equalsIgnoreCase("P")) {
	    	String cCostMethod = ci.getCommissionCostMethod();
	    	if (cCostMethod.trim().equals("") || cCostMethod.trim().equals(" ")) {
	    		retVal = "M";
	    	} else {
	    		retVal = "S";
	    	}
		} else {
			retVal = "M";
		}
		return retVal;
    }
    
    /**
     * Also refreshes reportTypeFlag, so the flag and the type cannot drift apart through this
     * setter.
     */
    public void setSalesmanReportType(String salesmanReportType) {
        this.salesmanReportType = salesmanReportType;
        setReportTypeFlag();
    }
    
    public void setReportTypeFlag() {
        // A value that matches neither key leaves reportTypeFlag as it was.
        if (salesmanReportType.equals(salesmanCustomer)) {
            reportTypeFlag = false;
        } else if (salesmanReportType.equals(salesmanCommission)) {
            reportTypeFlag = true;
        }
    }
    
    public boolean getReportTypeFlag() {
        return reportTypeFlag;
    }
    
    public int getMode() {
        return mode;
    }
    
    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getSaleOption() {
        return saleOption;
    }
    
    public void setSaleOption(int option) {
        System.out
                .println("in setSaleOption(), option is: " + option);
        this.saleOption = option;
    }

    public String getReportOptionString() {
        return reportOptionString;
    }

    /**
     * A null value falls back to "D".
     */
    public void setReportOptionString(String reportOption_Str) {
        if (reportOption_Str == null) {
            reportOptionString = "D";
        } else {
            reportOptionString = reportOption_Str;
        }
    }

    public String getReportOption() {
        return reportOption;
    }

    public void setReportOption(String reportOption) {
        this.reportOption = reportOption;
    }

    public boolean getDetailMode() {
        if (getMode() == DETAIL_MODE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Pushes onto the history that getLastQueryMap and removeLastQueryMap read from the end.
     */
    public void addQueryMap(Map queryMap) {
        queryMapList.add(queryMap);
    }

    public boolean getResultsMode() {
        if (getMode() == RESULTS_MODE) {
            return true;
        } else {
            return false;
        }
    }
    
    public boolean getIsLoadFactored() {
        return loadFactored;
    }
    
    public void setLoadFactored(boolean loadFactored) {
        this.loadFactored = loadFactored;
    }
    
    /**
     * Reads mode, reportOption and loadFactored, so set those first. Summarize mode uses portrait
     * and the detail report uses landscape; both have a load-factored variant. Any non-"Detail"
     * option gets the one landscape summary layout, whatever the load-factored setting.
     */
    public void setReportFile() {
        if (getSummarizeMode()) {
            setLandscape(false);
            if (getIsLoadFactored()) {
                setReportFileName("salesmanCustomerSummarizeLoadFactored.jasper");
            } else {
                setReportFileName("salesmanCustomerSummarize.jasper");
            }
        } else {
            if (getReportOption().equals("Detail")) {
                setLandscape(true);
                if (getIsLoadFactored()) {
                    setReportFileName("salesmanCustomerDetailLoadFactored.jasper");
                } else {
                    setReportFileName("salesmanCustomerDetail.jasper");
                }
            } else {
                setLandscape(true);
                setReportFileName("salesmanCustomerSummary.jasper");
            }
        }
    }
    
    public void clearQueryMaps() {
        // Replaces the list, so the query history is lost and getHaveHistory becomes false.
        queryMapList = new ArrayList();
    }

    public void setIncludeShowCostFlag(String option) {
        // option must be non-null; only the exact, case-sensitive "Y" sets the flag.
        if (option.equals("Y")) {
            includeShowCostFlag = true;
        } else {
            includeShowCostFlag = false;
        }
    }
    
    public boolean getIncludeShowCostFlag() {
        return includeShowCostFlag;
    }

    @Override
    public void setDelegator(GenericDelegator delegator) {
        super.setDelegator(delegator);

        // Builds the default date range from the company's business date. gc.set changes only the
        // day, so both dates keep the business date's time of day.
        Date currentDate = getCompanyInfo().getBusinessDate();
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTime(currentDate);

        // Set date from to the first day of the month.
        gc.set(GregorianCalendar.DAY_OF_MONTH, 1);
        // Example: a business date of the 14th gives dateFrom as the 1st of that month.
        dateFrom = gc.getTime();

        // Set date to to the last day of the month.
        gc.set(gc.DAY_OF_MONTH, gc.getActualMaximum(gc.DAY_OF_MONTH));
        dateTo = gc.getTime();

        // reportType, outputType and faxOk are inherited page settings, defaulted here to the
        // current report type, "B" and "Y".
        reportType = getSalesmanReportType();
        outputType = "B";
        faxOk = "Y";

        // Seeds the page-map entry that toggleSalesmanReportType reads and flips.
        put("salesmanReportType", getSalesmanReportType());
    }

    public Date getDateTo() {
        return dateTo;
    }

    public void setDateTo(Date dateTo) {
        this.dateTo = dateTo;
    }

    public Date getDateFrom() {
        return dateFrom;
    }

    public void setDateFrom(Date dateFrom) {
        this.dateFrom = dateFrom;
    }

    public boolean getSummarizeMode() {
        if (getMode() == SUMMARIZE_MODE) {
            return true;
        } else {
            return false;
        }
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

    public Map removeLastQueryMap() {
        // The list must not be empty: on an empty list remove(-1) throws
        // IndexOutOfBoundsException. getLastQueryMap returns null instead in that case.
        return (Map) queryMapList.remove(queryMapList.size() - 1);
    }

    public Map getLastQueryMap() {
        if (queryMapList.size() > 0) {
            return (Map) queryMapList.get(queryMapList.size() - 1);
        }
        return null;
    }
    
    public Map getGroupMap() {
        return groupMap;
    }
    
    public boolean getHaveHistory() {
        // Needs at least two maps, so that after the last is removed one earlier query is still
        // left.
        if (queryMapList.size() >= 2) {
            return true;
        }
        return false;
    }

    @Override
    public void setCurrentList(List records) {
        // Treats the records as invoice-level rows, not pre-grouped summary rows.
        setCurrentList(records, 'N');
    }
 
    /**
     * isSummaryType 'Y' means each record is a group row with group* fields; any other char means
     * each record is an invoice header. After the superclass call, the method rebuilds the group
     * map, sets the report parameters and zeroes the totals. It then walks the records to add up
     * totals and CSV rows, and finally derives the percentage totals.
     */
    public void setCurrentList(List records, char isSummaryType) {
        super.setCurrentList(records);
        
        boolean summary = false;
        if (isSummaryType == 'Y') {
            summary = true;
        }
        
        
        // This sorts the records list in place by salesmanCode, and then by customerCode inside
        // each salesman run. The loop below depends on that order, because it detects
        // customer/salesman runs between neighbouring records.
        setGroupMap(records);
        reportType = getSalesmanReportType();

        SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yy hh:mm:ss");
        addParameter("customerSalesmanSort", Boolean.FALSE);
        addParameter("companyInfo", getCompanyInfo());
        addParameter("dateAndTime", dateformat.format(new Date()));
        addParameter("showCost", new Boolean(includeShowCostFlag));
        addParameter("onePerPage", new Boolean(onePerPageFlag));
        addParameter("reportTypeFlag", new Boolean(reportTypeFlag));
        addParameter("summaryField", summaryField);
        addParameter("salesmanOption", saleOption);
        // The default order label; it changes only when addSortOption is on, sortOption is 2 and
        // the sale option is 2 or 3.
        String os = "Order Entry Salesman, Customer#"; 
        if (getAddSortOption()) {
            if (getSortOption() == 2) {
            	if (getSaleOption() == 2 || getSaleOption() == 3) {
            	    os = "Customer Salesman, Customer#";
            	}
            }
        }
        addParameter("orderBySet", os);
    	// If the company settings cannot be read, the stack trace is printed and
    	// useWhichCostForSummary is left unset.
    	try { 
 	        addParameter("useWhichCostForSummary", getUseWhichCostForSummary());
    	} catch (GenericEntityException geEE) {geEE.printStackTrace();}
    	
        System.out.println("\nthis.addParameter is called, saleOption is: " + saleOption);
        
        // Totals for detail reports
        put("totalNetMsde", new Double(0));
        // The totals are reset on every call because the loop adds to them with addAsDouble and
        // addAsInt, and would otherwise pile up across calls.
        put("totalSubTotal", new Double(0));
        put("totalDiscount", new Double(0));
        put("totalDiscountPer", new Double(0));
        put("totalStd", new Double(0));
        put("totalMer", new Double(0));
        put("totalProfit", new Double(0));
        put("totalProfitPer", new Double(0));
        put("totalCommission", new Double(0));
        put("totalInvoice", new Integer(0));
        
        // Group fields for report
        put("groupsubTotal", new Double(0));
        // The group sums are filled only by summary rows.
        put("groupDiscountAmount", new Double(0));
        put("groupCommission", new Double(0));
        put("groupProfit", new Double(0));
        
        // Load factored totals
         put("totalLoadCost", new Double(0));
         // The loop adds to these only for invoice rows.
         put("totalLoadedCost", new Double(0));
         put("totalLoadedProfit", new Double(0));
         put("totalLoadedProfitPercent", new Double(0));
         put("totalLoadedCommission", new Double(0));
         put("totalLoadedCommissionRate", new Double(0));

        // Special for csv xls file, to guarantee match on output, the
        // values are regenerated here
        List xlsOutputList = new LinkedList();
        // Running state for the current customer/salesman run; it is written into a row and reset
        // each time a run closes.
        String customerCode = "";
        String salesmanCode = "";
        int count = 0;
        double msdeAmount = 0.0D;
        double commissionAmount = 0.0D;
        double subTotal = 0.0D;
        double discountAmount = 0.0D;
        double discountPer = 0.0D;
        double cost = 0.0D;
        double commissionProfit = 0.0D;
        double commissionProfitPer = 0.0D;
        boolean addNew = false;

        // The row being built for the current run. It is added to xlsOutputList only when the next
        // run starts or after the loop ends.
        Map xlsOutputMap = new HashMap();
        String sumFieldValue = "";
        String sumField = getSummaryField();
        if (sumField == null || sumField.isEmpty()) {
        	sumField = "salesmanCode";
        	if (getAddSortOption()) {
	        	if (getSortOption() == 2) {
	            	if (getSaleOption() == 2) {
	            		sumField = "salesman1";
	            	} else if (getSaleOption() == 3) { 
	            		sumField = "salesman2";
	            	}
	        	}
        	}
        }
        for (int i = 0; i < records.size(); i++) {
            BaseValue tmp = (BaseValue) records.get(i);
            // Rows for CSV/XLS are built per customer only outside summarize mode, for non-summary
            // input and for a report option other than "Detail".
            if (!getSummarizeMode() && !summary) {
                if (!getReportOption().equals("Detail")) {    
                	// The salesmanCode on the record itself is overwritten here, so both the run
                	// detection and the output salesman follow salesman1 or salesman2.
                	if (getAddSortOption()) {
	            		if (getSortOption() == 2) {
	                    	if (getSaleOption() == 2) {
	                    		tmp.set("salesmanCode", tmp.getString("salesman1"));
	                    	} else if (getSaleOption() == 3) { 
	                    		tmp.set("salesmanCode", tmp.getString("salesman2"));
	                    	}
	            		}
					}
                    // Seeds the current keys from the first record, so that record does not close
                    // an empty run.
                    if (i == 0) {
                        xlsOutputMap = new HashMap();
                        customerCode = tmp.getString("customerCode");
                        salesmanCode = tmp.getString("salesmanCode");
                    }
                    // A change in either key closes the previous run. Example: with (S1,C1),
                    // (S1,C1), (S1,C2), the third record writes the S1/C1 row with theCount 2,
                    // resets the sums, and starts a new row.
                    if (!customerCode.equals(tmp.getString("customerCode")) || !salesmanCode.equals(tmp.getString("salesmanCode"))) {
                        customerCode = tmp.getString("customerCode");
                        salesmanCode = tmp.getString("salesmanCode");
                        addNew = true;
                    }
                    if (addNew) {
                        xlsOutputMap.put("theCount", count);
                        xlsOutputMap.put("subTotal", subTotal);
                        xlsOutputMap.put("discountAmount", discountAmount);
                        xlsOutputMap.put("discountPer", discountPer);
                        xlsOutputMap.put("msdeAmount", msdeAmount);
                        xlsOutputMap.put("commissionAmount", commissionAmount);
                        xlsOutputMap.put("merchandiseCost", cost);
                        xlsOutputMap.put("commissionProfit", commissionProfit);
                        xlsOutputMap.put("commissionProfitPer",
                                commissionProfitPer);
                        xlsOutputList.add(xlsOutputMap);

                        count = 0;
                        msdeAmount = 0.0D;
                        commissionAmount = 0.0D;
                        subTotal = 0.0D;
                        discountAmount = 0.0D;
                        discountPer = 0.0D;
                        cost = 0.0D;
                        commissionProfit = 0.0D;
                        commissionProfitPer = 0.0D;
                        addNew = false;
                        xlsOutputMap = new HashMap();
                    }
                    // Only the salesman column for the current sale option is written; any other
                    // option adds no salesman code.
                    if (getSaleOption() == SALE_OPTION_ONE) {
                        xlsOutputMap
                                .put("salesmanCode", tmp
                                        .getString("salesmanCode"));
                    } else if (getSaleOption() == SALE_OPTION_TWO) {
                        xlsOutputMap.put("salesman1", tmp
                                .getString("salesman1"));
                    } else if (getSaleOption() == SALE_OPTION_THREE) {
                        xlsOutputMap.put("salesman2", tmp
                                .getString("salesman2"));
                    }
                    // Each record of the run overwrites the descriptive fields; within one run
                    // they share the same customer and salesman keys.
                    xlsOutputMap
                            .put("salesmanName", tmp.getString("salesmanName"));
                    xlsOutputMap
                            .put("divisionCode", tmp.getString("divisionCode"));
                    xlsOutputMap
                            .put("customerCode", tmp.getString("customerCode"));
                    xlsOutputMap.put("name1", tmp.getString("name1"));
                    // The percentages are recomputed from the running sums after each record, so
                    // they end as ratios of the totals and not as averages. Example: subTotal 200
                    // with discount 10 gives discountPer 5.0, and a profit of 38 on a net of 190
                    // gives commissionProfitPer 20.0.
                    subTotal += tmp.getAsDouble("subTotal");
                    discountAmount += tmp.getAsDouble("discountAmount");
                    if (subTotal != 0.0D) {
                        discountPer = discountAmount / subTotal * 100D;
                    }
                    msdeAmount += tmp.getAsDouble("msdeAmount");
                    commissionAmount += tmp.getAsDouble("commissionAmount");
                    cost += tmp.getAsDouble("invCommissionCost");
                    commissionProfit += tmp.getAsDouble("commissionProfit");
                    if (subTotal != 0.0D) {
                        commissionProfitPer = commissionProfit
                                / (subTotal - discountAmount) * 100D;
                    }
                    count++;
                }
            }
            // For group rows, the group sums are added into the page totals, and each row gets its
            // own discount and commission percentages of groupsubTotal; a zero groupsubTotal gives
            // 0 for both.
            if (summary) {
            	addAsDouble("groupsubTotal", tmp.getAsDouble("groupsubTotal"));
            	// theCount is read as a Long and added to totalInvoice as an int, so it counts
            	// invoices and not group rows.
            	addAsInt("totalInvoice", tmp.getLong("theCount").intValue());
            	addAsDouble("groupDiscountAmount", tmp.getAsDouble("groupDiscountAmount"));
            	addAsDouble("groupCommission", tmp.getAsDouble("groupCommission"));
                // Each cost is rounded before it is added, so the total is a sum of rounded
                // values.
                addAsDouble("totalStd", tmp.round(tmp.getAsDouble("groupStandardCost")));
                addAsDouble("totalMer", tmp.round(tmp.getAsDouble("groupMerchandiseCost")));            
                addAsDouble("totalDiscount", tmp.getAsDouble("groupDiscountAmount"));
                addAsDouble("totalCommission", tmp.getAsDouble("groupCommission"));
                addAsDouble("totalProfit", tmp.getAsDouble("groupProfit"));
				if (tmp.getAsDouble("groupsubTotal") == 0.0D) {
					tmp.put("groupDiscountPercent", new Double(0.0D));
				} else {
					tmp.set("groupDiscountPercent", new Double(tmp.getAsDouble("groupDiscountAmount")
							/ tmp.getAsDouble("groupsubTotal") * 100D));
				}
				if (tmp.getAsDouble("groupsubTotal") == 0.0D) {
					tmp.put("groupCommissionPercent", new Double(0.0D));
				} else {
					tmp.put("groupCommissionPercent", new Double(tmp.getAsDouble("groupCommission")
							/ tmp.getAsDouble("groupsubTotal") * 100D));
				}
            } else {
            	// Each record here must be an OrderOrInvoiceHeaderValue, or the cast throws
            	// ClassCastException; every record counts as one invoice.
            	OrderOrInvoiceHeaderValue inhv = (OrderOrInvoiceHeaderValue) tmp;
            	addAsDouble("totalSubTotal", tmp.getAsDouble("subTotal"));
            	addAsDouble("totalDiscount", tmp.getAsDouble("discountAmount"));
                addAsDouble("totalStd", tmp.round(tmp.getAsDouble("InvCommissionCost")));
                addAsDouble("totalMer", tmp.round(tmp.getAsDouble("merchandiseCost")));
                addAsDouble("totalCommission", tmp.getAsDouble("commissionAmount"));
            	addAsInt("totalInvoice", 1);
            	addAsDouble("totalProfit", tmp.getAsDouble("commissionProfit"));
                // Load-based totals come from the header's load methods. A GenericEntityException
                // is caught and ignored, and any load totals added before it stay in place.
                try {
					addAsDouble("totalLoadAmount", inhv.getLoadCost());
					addAsDouble("totalLoadedCost", tmp.getAsDouble("invCommissionCost") + inhv.getLoadCost()); 
					// Loaded profit is subTotal minus the header's loaded cost; for example, 1000
					// - 820 adds 180.
					addAsDouble("totalLoadedProfit", new Double(
							tmp.getAsDouble("subTotal") - inhv.getLoadedCost().doubleValue()));
					addAsDouble("totalLoadedCommission", inhv.getLoadedCommissionAmount());
				} catch (GenericEntityException gee ) {}
            }
        }
        if (!getSummarizeMode() && !summary) {
            if (!getReportOption().equals("Detail")) {
                // Writes the last open run, which no later key change could close. The isEmpty
                // check skips the write when no record reached the aggregation branch.
                if (!xlsOutputMap.isEmpty()) {
                    xlsOutputMap.put("theCount", count);
                    xlsOutputMap.put("subTotal", subTotal);
                    xlsOutputMap.put("discountAmount", discountAmount);
                    xlsOutputMap.put("discountPer", discountPer);                  
                    xlsOutputMap.put("msdeAmount", msdeAmount);                        
                    xlsOutputMap.put("commissionAmount", commissionAmount);                          
                    xlsOutputMap.put("merchandiseCost", cost);
                    xlsOutputMap.put("commissionProfit", commissionProfit);
                    xlsOutputMap.put("commissionProfitPer", commissionProfitPer);
                    xlsOutputList.add(xlsOutputMap);

                }
            } 
        }
        // Detail, summary and summarize runs build no rows, so the data source becomes null.
        if (xlsOutputList != null && xlsOutputList.size() != 0 ) {
            setCsvXlsDataSource(xlsOutputList);
        } else {
            setCsvXlsDataSource(null);
        }
       
        // Stores the totals from above as values for the reports
        if (getAsDouble("totalSubTotal") != 0.0D) {
            // Summary rows never add to totalSubTotal, so in that case totalDiscountPer stays at
            // the zero it was reset to.
            put("totalDiscountPer", new Double((getAsDouble("totalDiscount") / getAsDouble("totalSubTotal")) * 100));
        }
        if (summary) {
            // Summary percentages use groupsubTotal as the base. totalProfitPer divides by
            // groupsubTotal minus totalDiscount; for example, profit 190 on 1000 - 50 gives 20.0.
            if (getAsDouble("groupsubTotal") == 0.0D) {
                put("groupCommissionPercent", new Double(0D));
                put("groupProfitPercent", new Double(0D));
            } else {
                put("groupCommissionPercent", new Double(getAsDouble("groupCommission") / getAsDouble("groupsubTotal") * 100D));
                put("groupDiscountPercent", new Double((getAsDouble("groupDiscountAmount") / getAsDouble("groupsubTotal")) * 100));
            }

            put("totalProfitPer", new Double(getAsDouble("totalProfit") / (getAsDouble("groupsubTotal") - getAsDouble("totalDiscount")) * 100));
           
        } else {
			// For invoice rows, a zero subtotal sets the commission and profit percentages to 0.
			// Otherwise, for example, commission 25 on a subtotal of 500 gives 5.0.
			if (getAsDouble("totalSubTotal") == 0.0D) {
				put("totalCommissionPercent", new Double(0));
				put("totalProfitPer", new Double(0));
			} else {
				put("totalCommissionPercent", new Double(getAsDouble("totalCommission") / getAsDouble("totalSubTotal") * 100D));
				put("totalLoadedCommissionPercent", new Double(getAsDouble("totalLoadedCommission") / getAsDouble("totalSubTotal") * 100D));
				put("totalLoadedProfitPercent", new Double(getAsDouble("totalLoadedProfit") / getAsDouble("totalSubTotal") * 100D));
				put("totalProfitPer", new Double(getAsDouble("totalProfit") / (getAsDouble("totalSubTotal") - getAsDouble("totalDiscount")) * 100));
			}
			// Net merchandise is subtotal minus discount, and it is set for invoice rows even when
			// the subtotal is zero.
			put("totalNetMsde", new Double(getAsDouble("totalSubTotal") - getAsDouble("totalDiscount")));
        }
    }
    
    public List getSalesmanList() {
        return salesmanList;
    }
    
    /**
     * subTotal must be non-null, because it is unboxed; a zero subtotal gives 0. Example: 200 and
     * 10 give 5.0, which is then passed to the delegator's percent format.
     */
    public static String getDiscountPer(Double subTotal, Double discountAmount, GenericDelegator delegator) {
        double discountPer = 0.0D;
        if (subTotal.doubleValue() == 0.0D) {
            discountPer = 0.0D;
        } else {
            discountPer = (discountAmount / subTotal) * 100;
        }
        
        NumberFormat fmt = LocalizationUtils.getLocalizationUtils(delegator).getPercentFormat();
        return fmt.format(discountPer);
    }
    
    /**
     * Subtracts the discount from the merchandise total, so 1000 and 50 give 950, and formats it
     * with the percent format.
     */
    public static String getDifference(Double rTotalDiscount, Double rTotalMdse, GenericDelegator delegator) {
        double difference = 0.0D;
        difference = rTotalMdse - rTotalDiscount;
        
        NumberFormat fmt = LocalizationUtils.getLocalizationUtils(delegator).getPercentFormat();
        return fmt.format(difference);
    }
    
    /**
     * Formats subTotal minus discountAmount with the percent format; for example, 1000 and 50 give
     * 950.
     */
    public static String getProfit(Double subTotal, Double discountAmount, GenericDelegator delegator) {
        double profit = 0.0D;
        double netMoney = 0.0D;
        profit = subTotal - discountAmount;

        NumberFormat fmt = LocalizationUtils.getLocalizationUtils(delegator).getPercentFormat();
        return fmt.format(profit);
    }    
    
    /**
     * Profit percent is measured on the net: (subTotal - discount - cost) / (subTotal - discount)
     * * 100. Example: 1000, 50 and 760 give 190 / 950, which is 20.0; a zero net gives 0.
     */
    public static String getProfitPer(Double subTotal, Double discountAmount, Double merchandiseCost, GenericDelegator delegator) {
        double profitPer = 0.0D;
        double profitOut = 0.0D;
        double netMoney = 0.0D;
        
        netMoney = subTotal - discountAmount;
        
        profitOut = netMoney - merchandiseCost;

        if (netMoney == 0.0D) {
            profitPer = 0.0D;
        } else {
            profitPer = (profitOut / netMoney) * 100;
        }
       
        NumberFormat fmt = LocalizationUtils.getLocalizationUtils(delegator).getPercentFormat();
        return fmt.format(profitPer);
    }

    /**
     * Only rTotalMdse is checked against zero; the divisor is rTotalMdse minus totalDiscount.
     * Example: 190 / (1000 - 50) * 100 gives 20.0.
     */
    public static String getTotalProfitPer(Double rTotalProfit, Double rTotalMdse, Double totalDiscount, GenericDelegator delegator) {
        double totalProfitPer = 0.0D;
        if (rTotalMdse.doubleValue() != 0.0D) {
            totalProfitPer = rTotalProfit / (rTotalMdse - totalDiscount) * 100;
        }
        
        NumberFormat fmt = LocalizationUtils.getLocalizationUtils(delegator).getPercentFormat();
        return fmt.format(totalProfitPer);
    }

    /**
     * The discount as a percent of merchandise; 50 on 1000 gives 5.0, and a zero mdseAmount gives
     * 0.
     */
    public static String getTotalDiscountPer(Double mdseAmount, Double discountAmount, GenericDelegator delegator) {
        double totalDiscountPercent = 0.0D;
        if (mdseAmount.doubleValue() != 0.0D) {
            totalDiscountPercent = discountAmount / mdseAmount * 100;
        }

        NumberFormat fmt = LocalizationUtils.getLocalizationUtils(delegator).getPercentFormat();
        return fmt.format(totalDiscountPercent);
    }

    
    /**
     * Both lists describe the same record order, which getGroupList sets by sorting the records in
     * place: first by salesmanCode, then by customerCode within each salesman range.
     */
    public void setGroupMap(List records) {
        groupMap.clear();
        List groupList1 = getGroupList(records, "salesmanCode", 0);
        groupMap.put("groupList1", groupList1);
        List groupList2 = getInnerGroupList(records, groupList1, "customerCode");
        groupMap.put("groupList2", groupList2);
    }
    
    /**
     * Sorts the records in place with a MapComparator keyed on field. It then compares each record
     * with the next one, and the last record with the one before it. A group closes on a change of
     * value or at the last record. listIndex is start plus the number of records seen, which is
     * the group's exclusive end index. Example: values A, A, B with start 0 give {A,2,2} and
     * {B,1,3}.
     */
    private List getGroupList(List records, String field, int start) {
        int groupCount = 0;
        int index = 0;
        List groupList = new LinkedList();
        MapComparator comparator = new MapComparator();
        comparator.setCompareKey(field);
        comparator.setAssending(true);
        Collections.sort(records, comparator);
        for (int count = 0; count < records.size(); count++) {
            BaseValue record1 = null;
            BaseValue record2 = null;
            // The last record is compared with the one before it, and a one-record list is
            // compared with itself; the count check below closes the final group in either case.
            if (count == records.size() - 1) {
                record1 = (BaseValue)records.get(count);
                if (records.size() == 1) {
                    record2 = (BaseValue)records.get(count);
                } else {
                    record2 = (BaseValue)records.get(count - 1);
                }
            } else {
                record1 = (BaseValue)records.get(count);
                if (records.size() == 1) {
                    record2 = (BaseValue)records.get(count);
                } else {
                    record2 = (BaseValue)records.get(count + 1);
                }
            }
            groupCount++;
            index++;
            try {
                String value1 = record1.getString(field);
                String value2 = record2.getString(field);
                // A null field value is compared as "", but the raw value is what gets stored as
                // groupField.
                if (value1 == null) value1 = "";
                if (value2 == null) value2 = "";
                if (!value1.equals(value2) || count == records.size() - 1) {
                    HashMap Item = new HashMap(3);
                    Item.put("groupField", record1.getString(field));
                    Item.put("groupCount", new Integer(groupCount));
                    Item.put("listIndex", new Integer(start + index));
                    groupList.add(Item);
                    groupCount = 0;
                }
            } catch (NullPointerException e) {
                System.out.println("Null pointer exception");
            }
        }
        return groupList;
    }

    /**
     * Each outer group covers the range from listIndex - groupCount to listIndex in mainList. That
     * range is grouped again by field, and start is passed so the inner listIndex values are
     * positions in the whole list. Sorting a subList view reorders only that range of the backing
     * list.
     */
    private List getInnerGroupList(List mainList, List groupList, String field) {
        int start;
        int end;
        List newList = new LinkedList();
        for (int count = 0; count < groupList.size(); count++) {
	        Map value = (HashMap) groupList.get(count);
	        Integer listIndex = (Integer) value.get("listIndex");
	        Integer groupCount = (Integer) value.get("groupCount");
	        start = listIndex.intValue() - groupCount.intValue();
	        end = listIndex.intValue();
            newList.addAll(getGroupList(mainList.subList(start, end), field, start));
        }
        return newList;

    }
    
    @SneakyThrows
    public List getProcessedList(List records) throws GenericEntityException {
        List list = new LinkedList();
        Map tempMap = new HashMap();
        // Option 4 reads the record's salesmanCode as a team code and splits the commission among
        // the matching SalesmanTeam rows. Example: a commission of 200 with member rates 60 and 40
        // gives one record of 120 and one of 80.
        if (this.getSaleOption() == 4) {
            for (int i = 0; i < records.size(); i ++) {
                 BaseValue value = (BaseValue)records.get(i);
                 tempMap = new HashMap();
                 tempMap.put("teamCode", value.getString("salesmanCode"));
                 System.out.println("SALESMANCODE: " + value.getString("salesmanCode"));
                 GenericDelegator delegator = getDelegator();
                 List teamList = delegator.findByAnd("SalesmanTeam", tempMap);
                 double commissionAmount = value.getAsDouble("commissionAmount");
                 System.out.println("SIZE: " + teamList.size());
                 if (teamList != null) {
                     for (int j = 0; j < teamList.size(); j++) {
                         BaseValue teamVal = (BaseValue) teamList.get(j);
                         BaseValue temp = (BaseValue) records.get(i);
                         // Each team member gets a clone of the record, carrying that member's
                         // salesmanCode and a share of commission times rate over 100.
                         BaseValue val = (BaseValue) temp.clone();
                         val.set("salesmanCode", teamVal.getString("salesmanCode"));
                         val.set("commissionAmount", new Double((commissionAmount * teamVal.getAsDouble("rate")) /100)); 
                         list.add(val);
                         
                     }    
                 }
                 // A record with no team rows is kept unchanged, so its commission is not lost.
                 if (teamList == null || teamList.size() == 0) {
                     list.add(value);
                 }    
            }
        } else {
            list.addAll(records);
        }
        return list;
    }
    
	/*
	 * Called before running the report. Define the way that the records will be
	 * sorted and uses a comparator designed to sort certain fields in various
	 * directions.
	 */
    @Override
    public void requiredSort(List records) {
        MapComparator comparator = new MapComparator();
        List<SortField> sortFields = new LinkedList<SortField>();
        sortFields.add(new SortField("salesmanCode", (short) 1));
        sortFields.add(new SortField("customerCode", (short) 1));
        sortFields.add(new SortField("divisionCode", (short) 1));
        sortFields.add(new SortField("invoiceCode", (short) 1));
        comparator.setFieldList(sortFields);
        Collections.sort(records, comparator);
    }

    public void setQuerySet(List records) {
        for (int count = 0; count < records.size(); count++) {
            // Joins the string form of each element with ", ", which leaves a trailing separator;
            // any text already in query is kept as a prefix.
            query += (records.get(count) + ", ");
        }
        // Strips every "%" and replaces each "LIKE" with a space, so "name LIKE %AB%" becomes
        // "name" and "AB" separated by spaces.
        String q = query.replaceAll("%", "");
        q = q.replaceAll("LIKE", " ");
        addParameter("querySet", q);
        // Resetting query stops a later call from repeating this call's text.
        query = "";
    }
    
    public void setAllCsvFields() {
        // If the cost-method lookup fails for any reason, the stack trace is printed and
        // merchandise cost ("M") is used.
        String whichCost = "M";
		try {
			whichCost = getUseWhichCostForSummary();
		} catch (Exception e) {
			e.printStackTrace();
			whichCost = "M";
		}
        List records = new ArrayList();
        // Outside summarize mode, the columns follow the row layout: the salesman field for the
        // sale option, the customer fields, and then invoice details for "Detail" or a count for
        // the summary rows built in setCurrentList.
        if (!getSummarizeMode()) {
            if (getSaleOption() == SALE_OPTION_ONE) {
                records.add(setCsvField("salesmanCode"));
            } else if (getSaleOption() == SALE_OPTION_TWO) {
                records.add(setCsvField("salesman1"));
            } else if (getSaleOption() == SALE_OPTION_THREE) {
                records.add(setCsvField("salesman2"));
            } else if (getSaleOption() == 4) {
                records.add(setCsvField("salesmanCode"));
                records.add(setCsvField("salesmanName"));            
            }
            if (getReportOption().equals("Detail")) {
                records.add(setCsvField("divisionCode"));
            }
            records.add(setCsvField("customerCode"));
            records.add(setCsvField("name1"));
            if (getReportOption().equals("Detail")) {
                records.add(setCsvField("invoiceCode"));
                records.add(setCsvField("invoiceDate",null,null,JspFunctions.DATE));
                records.add(setCsvField("orderType"));
            } else {
                records.add(setCsvField("theCount","count",null,null));
            }
            // Money columns depend on the report type: the customer type gets subtotal and
            // discount, and the commission type gets net merchandise and commission. A value
            // matching neither key adds no money columns.
            if (getSalesmanReportType().equals(salesmanCustomer)) {
                records.add(setCsvField("subTotal",null,null,JspFunctions.CURRENCY));
                records.add(setCsvField("discountAmount",null,null,JspFunctions.CURRENCY));
                records.add(setCsvField("discountPer",null,null,JspFunctions.PERCENT));
            } else if (getSalesmanReportType().equals(salesmanCommission)) {
                records.add(setCsvField("msdeAmount","netmdse",null,JspFunctions.CURRENCY));
                records.add(setCsvField("commissionAmount","commission",null,JspFunctions.CURRENCY));
            }
	        if (getIncludeShowCostFlag()) {
				if (whichCost.equals("M")) {
					records.add(setCsvField("merchandiseCost","merchandiseCost",null,JspFunctions.CURRENCY));
				} else {
					// With the "S" cost method, the cost column reads standardCost instead of
					// merchandiseCost.
					records.add(setCsvField("standardCost","merchandiseCost",null,JspFunctions.CURRENCY));
				}
		        records.add(setCsvField("commissionProfit","profit",null,JspFunctions.CURRENCY));
		        records.add(setCsvField("commissionProfitPer","profitPer",null,JspFunctions.PERCENT));
	        }
	    } else {
            // In summarize mode the first column is the summary field, followed by the group count
            // and the group totals.
            records.add(setCsvField(getSummaryField()));
            records.add(setCsvField("theCount","count",null,null));
            records.add(setCsvField("groupsubTotal","total",null,JspFunctions.CURRENCY));
            if (getSalesmanReportType().equals(salesmanCustomer)) {
                records.add(setCsvField("groupDiscountAmount","discount",null,JspFunctions.CURRENCY));
                records.add(setCsvField("groupDiscountPercent","discountPercent.short",null,JspFunctions.PERCENT));
            } else if (getSalesmanReportType().equals(salesmanCommission)) {
                records.add(setCsvField("groupCommission","commission",null,JspFunctions.CURRENCY));
            }
            if (getIncludeShowCostFlag()) {
				if (whichCost.equals("M")) {
					records.add(setCsvField("groupMerchandiseCost","merchandiseCost",null,JspFunctions.CURRENCY));
				} else {
					records.add(setCsvField("groupStandardCost","merchandiseCost",null,JspFunctions.CURRENCY));
				}
		        records.add(setCsvField("groupProfit","profit",null,JspFunctions.CURRENCY));
		        records.add(setCsvField("groupProfitPercent","profitPer",null,JspFunctions.PERCENT));
            }
	    }
	    setCsvFields(records);
    }

}
