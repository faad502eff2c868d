/*
 * Builds the data for a salesman commission summary report over three periods: month to date, year
 * to date and the whole previous year. setDelegator fills each period's start and end dates from
 * the company business date and sets the report defaults. setCurrentList then sorts the salesman
 * rows by sortOption, sums their figures into page-level totals, and writes percent-of-total and
 * profit-percent values back into each row. The loadFactorReport flag adds the load amount, loaded
 * cost and loaded profit figures and picks the second report file, so it must be set before
 * setCurrentList and setReportFile. The static helpers turn a sales and profit pair into a
 * formatted profit percent.
 */
package com.fenvovex.page.sa;

import com.fenvovex.page.Page;
import com.fenvovex.util.LocalizationUtils;
import com.fenvovex.util.MapComparator;
import com.fenvovex.util.SortField;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;

import org.ofbiz.entity.GenericDelegator;

/**
 * Report dates and totals live in the page's own map; each CommissionSummarySalesman row keeps its
 * figures in its own entries, read with getAsDouble and written with put.
 */
public class CommissionSummaryPage extends Page {

    // Whether the cost/commission report is shown.
    public boolean showCostReport = false;

    /**
     * When true, setCurrentList also sums and spreads the load-factor figures and setReportFile
     * picks salesmanSummaryLoadFactor.jasper; it stays false unless setLoadFactorReport is called.
     */
    public boolean loadFactorReport = false;


    // Default query string to empty.
    public String query = "";

    // Default order string to empty.
    public String orderSet = "";


    /**
     * Picks the row order in setCurrentList: "1" salesman code, "2" name, "3" territory then
     * salesman code, "4" territory then name; any other value falls back to salesman code.
     */
    public String sortOption = "1";
    /**
     * Changes only when setSummaryField runs, so after setSortOption the caller must also call
     * setSummaryField for this to follow the new option.
     */
    public String summaryField = "salesmanCode";

    /**
     * Constructor.
     */
    public CommissionSummaryPage()
    {
        // Starts the page in query mode; the entry holds a Boolean object, not the string "true".
        put("queryMode", new Boolean("true"));
    }

    public void setShowCostReport (String option)
    {
    	// Only the exact string "Y" turns the cost report on; "y", "N" or anything else turns it
    	// off, and a null option throws NullPointerException.
    	if (option.equals("Y")) {
    		showCostReport = true;
    	}
    	else {
    		showCostReport = false;
    	}
    }

    public boolean getIsLoadFactorReport()
    {
        return loadFactorReport;
    }

    /**
     * Takes effect on the next setReportFile and setCurrentList calls, both of which read the
     * flag.
     */
    public void setLoadFactorReport(boolean loadFactorReport)
    {
    	this.loadFactorReport = loadFactorReport;
    }

    /**
     * Returns month-to-date profit as a percent of sales, formatted with the percent format
     * LocalizationUtils gives for the delegator. Example: profit 250 on sales 1000 gives 250 /
     * 1000 * 100 = 25.0 before formatting. Zero sales gives 0 instead of a division by zero, and a
     * null argument throws NullPointerException on unboxing.
     */
    public static String getMtProfitPercentTotal (Double rTotalsMtdSalesTotal, Double rTotalMtdSumProfit,
    		GenericDelegator delegator)
    {
    	double mtProfitPercentTotal = 0;
    	if (rTotalsMtdSalesTotal.doubleValue() != 0)
        {
    		mtProfitPercentTotal = rTotalMtdSumProfit/rTotalsMtdSalesTotal * 100;
        }
    	// The number handed to the format has already been multiplied by 100.
    	NumberFormat fmt = LocalizationUtils.getLocalizationUtils (delegator).getPercentFormat();
        return fmt.format (mtProfitPercentTotal);
    }

    /**
     * Same calculation as getMtProfitPercentTotal, applied to year-to-date sales and profit.
     */
    public static String getYtProfitPercentTotal (Double rTotalsYtdSumSales, Double rTotalYtdSumProfit,
    		GenericDelegator delegator)
    {
    	double ytProfitPercentTotal = 0;
    	if (rTotalsYtdSumSales.doubleValue() != 0)
        {
    		ytProfitPercentTotal = rTotalYtdSumProfit/rTotalsYtdSumSales * 100;
        }
    	NumberFormat fmt = LocalizationUtils.getLocalizationUtils (delegator).getPercentFormat();
        return fmt.format (ytProfitPercentTotal);
    }

    /**
     * Same calculation again, applied to the previous year's sales and profit.
     */
    public static String getPyProfitPercentTotal (Double rTotalPyrSumSales, Double rTotalPyrSumProfit,
    		GenericDelegator delegator)
    {
    	double pyProfitPercentTotal = 0;
    	if (rTotalPyrSumSales.doubleValue() != 0)
        {
    		pyProfitPercentTotal = rTotalPyrSumProfit/rTotalPyrSumSales * 100;
        }
    	NumberFormat fmt = LocalizationUtils.getLocalizationUtils (delegator).getPercentFormat();
        return fmt.format (pyProfitPercentTotal);
    }

    public void setReportFile()
    {

    	// Always portrait; the file name depends only on loadFactorReport, so setLoadFactorReport
    	// must run first to get the load-factor layout.
    	setLandscape(false);

        if (!getIsLoadFactorReport())
        {
            	setReportFileName ("salesmanCommissionSummary.jasper");
        }
        else
        {
            setReportFileName("salesmanSummaryLoadFactor.jasper");
        }

    }

    public boolean getShowCostReport()
    {

        return showCostReport;

    }


    /**
     *
     * @param delegator
     */
    @Override
    public void setDelegator(GenericDelegator delegator)
    {

        // Runs the base setup first, then derives every period date from the company business
        // date.
        super.setDelegator(delegator);

        // The business date, not the system clock, anchors the ranges. Example: a business date of
        // 15 March gives month to date 1 March to 15 March and year to date 1 January to 15 March.
        Date currentDate = getCompanyInfo().getBusinessDate();
        GregorianCalendar calendar = new GregorianCalendar();
	    calendar.setTime(currentDate);
	    // getActualMinimum is 1 for any Gregorian month, so both lines leave the calendar on the
	    // first of the month.
	    calendar.set(Calendar.DAY_OF_MONTH, 1);
	    calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
	    
	    // Stored as java.sql.Date, while the other dates put here are java.util.Date values.
	    put("mtdStartDate", new java.sql.Date (calendar.getTime ().getTime ()));


	    put("mtdEndDate", currentDate);
	    // A new calendar starts at the current clock time; set(year, month, day) changes only the
	    // date fields, so that time of day is kept.
	    GregorianCalendar tmpCal = new GregorianCalendar();
	    tmpCal.set(calendar.get(Calendar.YEAR), Calendar.JANUARY, 1);
	    put("ytdStartDate", tmpCal.getTime());
	    put("ytdEndDate", currentDate);
	    // One year back, Jan...
	    tmpCal = new GregorianCalendar();
	    // The previous-year range starts on 1 January of the year before the business date's year.
	    tmpCal.set(calendar.get(Calendar.YEAR) - 1, Calendar.JANUARY, 1);
	    put("pyrStartDate", tmpCal.getTime());
	    // One year back, Dec...
	    tmpCal.set(Calendar.MONTH, Calendar.DECEMBER);
	    // December always has 31 days, so the range ends on 31 December of that same year.
	    tmpCal.set(Calendar.DAY_OF_MONTH, tmpCal.getActualMaximum(Calendar.DAY_OF_MONTH));
	    put("pyrEndDate", tmpCal.getTime());

	    // Cost columns default to off; getShowCostFlag reads this entry.
	    put("showCost", "N");

	    // reportType, outputType and faxOk are inherited fields, set here as this report's
	    // defaults.
	    reportType = "salesmanCommissionSummary";

        outputType = "B";
        faxOk = "Y";

    }


    /**
     *
     */
    public void setSummaryField ()
    {

        // Options "3" and "4" both summarise by territory; a value outside "1" to "4" leaves
        // summaryField as it was.
        if (sortOption.equals("1"))
        {
        	summaryField = "salesmanCode";
        }
        else if (sortOption.equals("2"))
        {
        	summaryField = "name";
        }
        else if (sortOption.equals("3"))
        {
        	summaryField = "territory";
        }
        else if (sortOption.equals("4"))
        {
        	summaryField = "territory";
        }

    }


    /**
     *
     * @return
     */
    public String getSummaryField()
    {

        return summaryField;

    }


    /**
     *
     * @param value
     */
    public void setSortOption(String value)
    {
    	// Neither recomputes summaryField nor re-sorts; setSummaryField and setCurrentList read
    	// this value later.
    	sortOption = value;
    }


    /**
     *
     * @return
     */
    public String getSortOption ()
    {
    	return sortOption;
    }

    /**
     * Takes the salesman rows, sorts them, sums page totals and writes per-row percents;
     * sortOption and loadFactorReport must be set first, since both steer it.
     */
    @Override
    public void setCurrentList (List list)
    {

        // The base handling runs before the sort; the same list object is then sorted in place
        // below.
        super.setCurrentList (list);

        // Sort by the fields chosen through the sort option; defaults to salesman code.
        MapComparator comparator = new MapComparator ();

        // Each SortField names a row key with the short 1 this code passes for every field; later
        // fields only break ties left by earlier ones.
        List sortFields = new LinkedList();

        if (sortOption.equals("1"))
        {

        	sortFields.add(new SortField("salesmanCode", (short) 1));

        }
        else if (sortOption.equals("2"))
        {

        	sortFields.add(new SortField("name", (short) 1));

        }
        else if (sortOption.equals("3"))
        {

        	// Territory first, then salesman code within the same territory.
        	sortFields.add(new SortField("territory", (short) 1));
        	sortFields.add(new SortField("salesmanCode", (short) 1));

        }
        else if (sortOption.equals("4"))
        {

        	sortFields.add(new SortField("territory", (short) 1));
        	sortFields.add(new SortField("name", (short) 1));

        }
        else {
        	sortFields.add(new SortField("salesmanCode", (short) 1));
        }

        comparator.setFieldList(sortFields);

        // Sorts the caller's list in place, so the rows are in report order before totals and
        // percents are added.
        Collections.sort (list, comparator);

        // Two-digit year and 12-hour clock with no AM/PM marker; the stamp uses the current clock,
        // not the business date.
        SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yy hh:mm:ss");

        addParameter ("companyInfo", getCompanyInfo ());

        // Set date and time into parameter map.
        addParameter("dateAndTime", dateformat.format(new Date()));

        // Sets these page entries to zero before the loop adds each row's figures to them.
        put ("mtdSubTotalTotal", new Double(0));
        put ("mtdSalesTotal", new Double(0));
        put ("mtdMerchandiseCostTotal", new Double(0));
        put ("mtdCommissionAmount", new Double(0));

        put ("mtdProfitTotal", new Double(0));

        put ("mtdProfitPercent", new Double(0));

        put ("ytdSubTotalTotal", new Double(0));
        put ("ytdSalesTotal", new Double(0));
        put ("ytdMerchandiseCostTotal", new Double(0));
        put ("ytdCommissionAmount", new Double(0));

        put ("ytdProfitTotal", new Double(0));

        put ("ytdProfitPercent", new Double(0));

        // last year.
        put ("pyrSubTotalTotal", new Double(0));
        put ("pyrSalesTotal", new Double(0));
        put ("pyrMerchandiseCostTotal", new Double(0));
        put ("pyrCommissionAmount", new Double(0));

        put ("pyrProfitTotal", new Double(0));
        put ("pyrProfitPercent", new Double(0));

        // The boolean field autoboxes to Boolean for the parameter map.
        addParameter ("showCostReport", showCostReport);

        // Load-factor totals are zeroed even for a normal report, so the report sees zeros rather
        // than missing entries.
        put ("mtdSumLoadAmountTotal", new Double(0));
        put ("mtdSumLoadedCostTotal", new Double(0));
        put ("mtdSumLoadedProfitTotal", new Double(0));
        put ("mtdSumLoadedProfitPerTotal", new Double(0));
        put ("ytdSumLoadAmountTotal", new Double(0));
        put ("ytdSumLoadedCostTotal", new Double(0));
        put ("ytdSumLoadedProfitTotal", new Double(0));
        put ("ytdSumLoadedProfitPerTotal", new Double(0));
        put ("pyrSumLoadAmountTotal", new Double(0));
        put ("pyrSumLoadedCostTotal", new Double(0));
        put ("pyrSumLoadedProfitTotal", new Double(0));
        put ("pyrSumLoadedProfitPerTotal", new Double(0));
        put("mtdMerchandiseCostTotal", new Double(0));

        // Loop once and collect all totals.
        for (int count = 0; count < list.size (); count++) {

            // Every element must be a CommissionSummarySalesman; anything else throws
            // ClassCastException.
            CommissionSummarySalesman css = (CommissionSummarySalesman) list.get(count);

            addAsDouble("mtdSubTotalTotal", css.getAsDouble("mtdSumSubTotal"));
            addAsDouble("mtdSalesTotal", css.getAsDouble("mtdSumSales"));
            addAsDouble("mtdMerchandiseCostTotal", css.getAsDouble("mtdSumMerchandiseCost"));

            // Commission figures go into keys ending in AmountTotal, which are the keys the
            // per-row percent step later divides by.
            addAsDouble("mtdCommissionAmountTotal", css.getAsDouble("mtdSumCommissionAmount"));

            addAsDouble("mtdProfitTotal", css.getAsDouble("mtdSumProfit"));
            addAsDouble("ytdSubTotalTotal", css.getAsDouble("ytdSumSubTotal"));
            addAsDouble("ytdSalesTotal", css.getAsDouble("ytdSumSales"));
            addAsDouble("ytdMerchandiseCostTotal", css.getAsDouble("ytdSumMerchandiseCost"));
            addAsDouble("ytdCommissionAmountTotal", css.getAsDouble("ytdSumCommissionAmount"));

            addAsDouble("ytdProfitTotal", css.getAsDouble("ytdSumProfit"));
            addAsDouble("pyrSubTotalTotal", css.getAsDouble("pyrSumSubTotal"));
            addAsDouble("pyrSalesTotal", css.getAsDouble("pyrSumSales"));
            addAsDouble("pyrMerchandiseCostTotal", css.getAsDouble("pyrSumMerchandiseCost"));
            addAsDouble ("pyrCommissionAmountTotal", css.getAsDouble("pyrSumCommissionAmount"));

            addAsDouble("pyrProfitTotal", css.getAsDouble("pyrSumProfit"));

            // Load-factor sums are gathered only when the flag is on; otherwise those totals keep
            // the zeros put above.
            if (getIsLoadFactorReport ())
            {
            	addAsDouble("mtdSumLoadAmountTotal", css.getAsDouble ("mtdSumLoadAmount"));
            	// Loaded cost is built as load amount plus merchandise cost; for example a 40 load
            	// on 960 of cost adds 1000.
            	addAsDouble("mtdSumLoadedCostTotal", css.getAsDouble ("mtdSumLoadAmount") + css.getAsDouble ("mtdSumMerchandiseCost"));
            	addAsDouble("mtdSumLoadedProfitTotal", css.getAsDouble ("mtdSumLoadedProfit"));
            	addAsDouble("ytdSumLoadAmountTotal", css.getAsDouble ("ytdSumLoadAmount"));
            	addAsDouble("ytdSumLoadedCostTotal", css.getAsDouble ("ytdSumLoadAmount") + css.getAsDouble ("ytdSumMerchandiseCost"));
            	addAsDouble("ytdSumLoadedProfitTotal", css.getAsDouble ("ytdSumLoadedProfit"));
            	addAsDouble("pyrSumLoadAmountTotal", css.getAsDouble ("pyrSumLoadAmount"));
            	addAsDouble("pyrSumLoadedCostTotal", css.getAsDouble ("pyrSumLoadAmount") + css.getAsDouble ("pyrSumMerchandiseCost"));
            	addAsDouble("pyrSumLoadedProfitTotal", css.getAsDouble ("pyrSumLoadedProfit"));
            }

        }

        // Profit %.
        if (getAsDouble("mtdSalesTotal") != 0) {
            // Example: a profit total of 250 on a sales total of 1000 stores 25.0; the else branch
            // stores 0, so an empty list or zero sales yields no NaN.
            put("mtdProfitPercentTotal", getAsDouble("mtdProfitTotal") / getAsDouble("mtdSalesTotal") * 100);
        }
        else {
        	 put("mtdProfitPercentTotal", new Double(0));
        }

        // Profit %.
        if (getAsDouble("ytdSalesTotal") != 0) {
            put("ytdProfitPercentTotal", getAsDouble("ytdProfitTotal") / getAsDouble("ytdSalesTotal") * 100);
        }
        else {
        	 put("ytdProfitPercentTotal", new Double(0));
        }

        // New total %.
        if (getAsDouble("pyrSalesTotal") != 0) {
            put("pyrProfitPercentTotal", getAsDouble("pyrProfitTotal") / getAsDouble("pyrSalesTotal") * 100);
        }
        else {
        	 put("pyrProfitPercentTotal", new Double(0));
        }

        // Loaded profit percent uses the plain sales total as its base; for example loaded profit
        // 200 on sales 1000 gives 20.0.
        if (getIsLoadFactorReport ())
        {
            if (getAsDouble("mtdSalesTotal") != 0)
            {
            	put("mtdSumLoadedProfitPerTotal", new Double (getAsDouble("mtdSumLoadedProfitTotal") / getAsDouble("mtdSalesTotal") * 100));
            }
            else
            {
            	put("mtdSumLoadedProfitPerTotal", new Double(0));
            }

            if (getAsDouble("ytdSalesTotal") != 0)
            {
            	put("ytdSumLoadedProfitPerTotal", new Double(getAsDouble("ytdSumLoadedProfitTotal") / getAsDouble("ytdSalesTotal") * 100));
            }
            else
            {
            	put("ytdSumLoadedProfitPerTotal", new Double(0));
            }

            if (getAsDouble("pyrSalesTotal") != 0)
            {
            	put("pyrSumLoadedProfitPerTotal", new Double(getAsDouble("pyrSumLoadedProfitTotal") / getAsDouble("pyrSalesTotal") * 100));
            }
            else
            {
            	put("pyrSumLoadedProfitPerTotal", new Double(0));
            }

        }

        // This second pass needs the finished totals from the first, so the two loops cannot be
        // merged.
        for (int count = 0; count < list.size (); count++) {

            CommissionSummarySalesman css = (CommissionSummarySalesman) list.get(count);

            // Share of the period total: a salesman with 300 of 1000 in sales gets 30.0; a zero
            // total gives 0 for every row.
            if (getAsDouble("mtdSalesTotal") != 0) {
                css.put("mtdSumSalesPercent", css.getAsDouble("mtdSumSales") / getAsDouble("mtdSalesTotal") * 100);
            }
            else {
            	 css.put("mtdSumSalesPercent", new Double(0));
            }

            if (getAsDouble("mtdMerchandiseCostTotal") != 0) {
                css.put("mtdSumMerchandiseCostPercent", css.getAsDouble("mtdSumMerchandiseCost") / getAsDouble("mtdMerchandiseCostTotal") * 100);
            }
            else {
            	 css.put("mtdSumMerchandiseCostPercent", new Double(0));
            }

            if (getAsDouble("mtdCommissionAmountTotal") != 0) {
                css.put("mtdSumCommissionAmountPercent", css.getAsDouble("mtdSumCommissionAmount") / getAsDouble("mtdCommissionAmountTotal") * 100);
            }
            else {
            	 css.put("mtdSumCommissionAmountPercent", new Double(0));
            }

            if (getAsDouble("mtdProfitTotal") != 0) {
                css.put("mtdSumProfitPercent", css.getAsDouble("mtdSumProfit") / getAsDouble("mtdProfitTotal") * 100);
            }
            else {
            	 css.put("mtdSumProfitPercent", new Double(0));
            }

            // The row's own margin, profit over its own sales, unlike the share-of-total values
            // around it.
            if (css.getAsDouble("mtdSumSales") != 0) {
                css.put("mtdProfitPercent", css.getAsDouble("mtdSumProfit") / css.getAsDouble("mtdSumSales") * 100);
            }
            else {
            	 css.put("mtdProfitPercent", new Double(0));
            }

            if (getAsDouble("ytdSalesTotal") != 0) {
                css.put("ytdSumSalesPercent", css.getAsDouble("ytdSumSales") / getAsDouble("ytdSalesTotal") * 100);
            }
            else {
            	 css.put("ytdSumSalesPercent", new Double(0));
            }

            if (getAsDouble("ytdMerchandiseCostTotal") != 0) {
                css.put("ytdSumMerchandiseCostPercent", css.getAsDouble("ytdSumMerchandiseCost") / getAsDouble("ytdMerchandiseCostTotal") * 100);
            }
            else {
            	 css.put("ytdSumMerchandiseCostPercent", new Double(0));
            }

            if (getAsDouble("ytdCommissionAmountTotal") != 0) {
                css.put("ytdSumCommissionAmountPercent", css.getAsDouble("ytdSumCommissionAmount") / getAsDouble("ytdCommissionAmountTotal") * 100);
            }
            else {
            	 css.put("ytdSumCommissionAmountPercent", new Double(0));
            }

            if (getAsDouble("ytdProfitTotal") != 0) {
                css.put("ytdSumProfitPercent", css.getAsDouble("ytdSumProfit") / getAsDouble("ytdProfitTotal") * 100);
            }
            else {
            	 css.put("ytdSumProfitPercent", new Double(0));
            }

            if (css.getAsDouble("ytdSumSales") != 0) {
                css.put("ytdProfitPercent", css.getAsDouble("ytdSumProfit") / css.getAsDouble("ytdSumSales") * 100);
            }
            else {
            	 css.put("ytdProfitPercent", new Double(0));
            }

            // new total %.
            if (getAsDouble("pyrSalesTotal") != 0) {
                css.put("pyrSumSalesPercent", css.getAsDouble("pyrSumSales") / getAsDouble("pyrSalesTotal") * 100);
            }
            else {
            	 css.put("pyrSumSalesPercent", new Double(0));
            }

            if (getAsDouble("pyrMerchandiseCostTotal") != 0) {
                css.put("pyrSumMerchandiseCostPercent", css.getAsDouble("pyrSumMerchandiseCost") / getAsDouble("pyrMerchandiseCostTotal") * 100);
            }
            else {
            	 css.put("pyrSumMerchandiseCostPercent", new Double(0));
            }

            // new total %.
            if (getAsDouble("pyrCommissionAmountTotal") != 0) {
                css.put("pyrSumCommissionAmountPercent", css.getAsDouble("pyrSumCommissionAmount") / getAsDouble("pyrCommissionAmountTotal") * 100);
            }
            else {
            	 css.put("pyrSumCommissionAmountPercent", new Double(0));
            }

            // new total %.
            if (getAsDouble("pyrProfitTotal") != 0) {
                css.put("pyrSumProfitPercent", css.getAsDouble("pyrSumProfit") / getAsDouble("pyrProfitTotal") * 100);
            }
            else {
            	 css.put("pyrSumProfitPercent", new Double(0));
            }

            // new total %.
            if (css.getAsDouble("pyrSumSales") != 0) {
                css.put("pyrProfitPercent", css.getAsDouble("pyrSumProfit") / css.getAsDouble("pyrSumSales") * 100);
            }
            else {
            	 css.put("pyrProfitPercent", new Double(0));
            }

            // Load-factor percents are written only when the flag is on, so in a normal report
            // this loop sets no such keys on the rows.
            if (getIsLoadFactorReport ())
            {
                if (getAsDouble("mtdSumLoadAmountTotal") != 0) {
                    css.put("mtdSumLoadAmountPercent", css.getAsDouble("mtdSumLoadAmount") / getAsDouble("mtdSumLoadAmountTotal") * 100);
                }
                else {
                	 css.put("mtdSumLoadAmountPercent", new Double(0));
                }

                if (getAsDouble("mtdSumLoadedCostTotal") != 0) {
                    css.put("mtdSumLoadedCostPercent", css.getAsDouble("mtdSumLoadedCost") / getAsDouble("mtdSumLoadedCostTotal") * 100);
                }
                else {
                	 css.put("mtdSumLoadedCostPercent", new Double(0));
                }

                if (getAsDouble("mtdSumLoadedProfitTotal") != 0) {
                    css.put("mtdSumLoadedProfitPercent", css.getAsDouble("mtdSumLoadedProfit") / getAsDouble("mtdSumLoadedProfitTotal") * 100);
                }
                else {
                	 css.put("mtdSumLoadedProfitPercent", new Double(0));
                }

                if (getAsDouble("mtdSumSales") != 0) {
                    css.put("mtdSumLoadedProfitPerPercent", css.getAsDouble("mtdSumLoadedProfitTotal") / getAsDouble("mtdSumSales") * 100);
                }
                else {
                	 css.put("mtdSumLoadedProfitPerPercent", new Double(0));
                }

                if (getAsDouble("ytdSumLoadAmountTotal") != 0) {
                    css.put("ytdSumLoadAmountPercent", css.getAsDouble("ytdSumLoadAmount") / getAsDouble("ytdSumLoadAmountTotal") * 100);
                }
                else {
                	 css.put("ytdSumLoadAmountPercent", new Double(0));
                }

                if (getAsDouble("ytdSumLoadedCostTotal") != 0) {
                    css.put("ytdSumLoadedCostPercent", css.getAsDouble("ytdSumLoadedCost") / getAsDouble("ytdSumLoadedCostTotal") * 100);
                }
                else {
                	 css.put("ytdSumLoadedCostPercent", new Double(0));
                }

                if (getAsDouble("ytdSumLoadedProfitTotal") != 0) {
                    css.put("ytdSumLoadedProfitPercent", css.getAsDouble("ytdSumLoadedProfit") / getAsDouble("ytdSumLoadedProfitTotal") * 100);
                }
                else {
                	 css.put("ytdSumLoadedProfitPercent", new Double(0));
                }

                if (getAsDouble("ytdSumSales") != 0) {
                    css.put("ytdSumLoadedProfitPerPercent", css.getAsDouble("ytdSumLoadedProfitTotal") / getAsDouble("ytdSumSales") * 100);
                }
                else {
                	 css.put("ytdSumLoadedProfitPerPercent", new Double(0));
                }

                if (getAsDouble("pyrSumLoadAmountTotal") != 0) {
                    css.put("pyrSumLoadAmountPercent", css.getAsDouble("pyrSumLoadAmount") / getAsDouble("pyrSumLoadAmountTotal") * 100);
                }
                else {
                	 css.put("pyrSumLoadAmountPercent", new Double(0));
                }

                if (getAsDouble("pyrSumLoadedCostTotal") != 0) {
                    css.put("pyrSumLoadedCostPercent", css.getAsDouble("pyrSumLoadedCost") / getAsDouble("pyrSumLoadedCostTotal") * 100);
                }
                else {
                	 css.put("pyrSumLoadedCostPercent", new Double(0));
                }

                if (getAsDouble("pyrSumLoadedProfitTotal") != 0) {
                    css.put("pyrSumLoadedProfitPercent", css.getAsDouble("pyrSumLoadedProfit") / getAsDouble("pyrSumLoadedProfitTotal") * 100);
                }
                else {
                	 css.put("pyrSumLoadedProfitPercent", new Double(0));
                }

                if (getAsDouble("pyrSumSales") != 0) {
                    css.put("pyrSumLoadedProfitPerPercent", css.getAsDouble("pyrSumLoadedProfitTotal") / getAsDouble("pyrSumSales") * 100);
                }
                else {
                	 css.put("pyrSumLoadedProfitPerPercent", new Double(0));
                }
            }

        }

    }

    /**
     * True only when the "showCost" entry is the string "Y"; a missing entry gives false and a
     * non-String value throws ClassCastException. setDelegator stores "N", so the result stays
     * false unless something later puts "Y".
     */
    public boolean getShowCostFlag ()
    {
    	if (get ("showCost") == null) {
    		return false;
    	}
    	else {
        	String showCost = (String) get ("showCost");
            if (showCost.equals("Y"))
                return true;
            else
                return false;
        }
    }

    /**
     * Takes in a list of objects and creates comma delimited string.
     */

    public void setQuerySet (List l)
    {
        // Appends each element's string form followed by ", ", so [A, B] gives "A, B, " with a
        // trailing separator; an empty list gives an empty string.
        for (int count = 0; count < l.size (); count++)
        {
            this.query = this.query + l.get(count) + ", ";
        }

        // The joined text is passed on only as the "querySet" parameter; clearing the field
        // afterwards keeps the next call from appending to it.
        this.addParameter ("querySet", this.query);

        // Reset string to empty for any calls after the
        // first.
        this.query = "";
    }


    /**
     * Takes in a list of objects and creates comma delimited string.
     */
    public void setOrderSet (List l)
    {
        // Same joining as setQuerySet, passed on as the "orderSet" parameter and cleared
        // afterwards so each call starts empty.
        for (int count = 0; count < l.size (); count++)
        {
            this.orderSet = this.orderSet + l.get(count) + ", ";
        }

        this.addParameter ("orderSet", this.orderSet);

        // Reset string to empty for any calls after the
        // first.
        this.orderSet = "";
    }

}
