/*
 * Builds a service-level report from one record per order line. setDetailList turns each
 * ServiceLevelViewValue into a field map that holds the line counts, amounts, quantities and
 * order-to-ship days, and keeps the input records under "rawList". setSummarizedList sorts the
 * maps and sets up GroupSummaryPage grouping by customer and then invoice. The level getters then
 * add percentages, service levels and average days to each group summary, and
 * createGrandTotalSummaryList does the same for the inherited totals map. The order of calls
 * matters: rawList must exist before customer summaries are made, the customer list must be stored
 * under "groupByCustomerList" before grand totals are built, and grand totals must exist before
 * setAvgLinePerOrder.
 */
package com.fenvovex.page.sa;

import com.fenvovex.page.GroupSummaryPage;
import com.fenvovex.rules.BaseValue;
import com.fenvovex.rules.ServiceLevelViewValue;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.JspFunctions;
import com.fenvovex.util.MiscUtil;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ServiceLevelReportPage extends GroupSummaryPage {

    /**
     * Codes for the "salesmanOption" entry. getSalesmanOption falls back to "1", and
     * setAllCsvFields uses the code to pick which salesman column goes into the CSV.
     */
    public static String SALESMANE_OPTION_ORDERENTRY = "1";
    public static String SALESMANE_OPTION_CUSTOMERSALESMAN1 = "2";
    public static String SALESMANE_OPTION_CUSTOMERSALESMAN2 = "3";

    /**
     * Codes for the "subtotalOption" entry. "C" is the default in getSubtotalOption, and "G" makes
     * the CSV export only the grand-total row.
     */
    public static String SUBTOTAL_OPTION_CUSTOMERANDINVOICE = "I";
    public static String SUBTOTAL_OPTION_CUSTOMERONLY = "C";
    public static String SUBTOTAL_OPTION_GRANDONLY = "G";

    /**
     * Two-digit-year pattern, used for today's date in an open-ended range and for the report
     * timestamp.
     */
    private static SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yy");

    private static SimpleDateFormat invoiceDateFormat = new SimpleDateFormat("MM/dd/yyyy");

    /**
     * Comma-separated query conditions built by setQuerySet and passed to the report as
     * "queryConditions".
     */
    public String query = "";
    public String orderSet = "";
    public List totalsList = null;
    public List countDetailList = null;

    /**
     * Derived values filled by the setters below and passed to the report as parameters.
     */
    private int totalInvoiceNumber = 0;
    private int totalCreditMemoNumber = 0;

    private double avgLinePerOrder = 0;

    /**
     * @return Returns the totalsList.
     */
    public List getTotalsList() {
        return totalsList;
    }

    /**
     * @param list
     *            The totalsList to set.
     */
    public void setTotalsList(List list) {
        totalsList = list;
    }

    /**
     * Starts from the map returned by getAllFields and adds every summable key with a zero value,
     * as Double or as Integer for daysDiff, so each key exists before setDetailList overwrites it.
     */
    private Map initializeCountMap(BaseValue serviceVal) {
        Map newFieldMap = serviceVal.getAllFields();
        newFieldMap.put("fullyShippedCount", new Double(0));
        newFieldMap.put("partialShippedCount", new Double(0));
        newFieldMap.put("fullyBackOrderedCount", new Double(0));
        newFieldMap.put("extendedPrice", new Double(0));
        newFieldMap.put("miscChargeAmount", new Double(0));
        newFieldMap.put("quantityShipped", new Double(0));
        newFieldMap.put("quantityOrdered", new Double(0));
        newFieldMap.put("daysDiff", new Integer(0));
        return newFieldMap;
    }

    /**
     * Returns one map per input record, at the same index as the input. Each map carries the
     * record's fields plus the "final" quantities and amounts that the grouping sums. An empty
     * input gives an empty result, and rawList is still stored.
     */
    public List setDetailList(List list) {
        ServiceLevelViewValue serviceVal = null;
        Map newFieldsMap = null;
        Map newFieldMap = null;

        String invoiceCode_prev = null;
        String invoiceCode = null;

        List serviceList = new ArrayList();

        for (int i = 0; i < list.size(); i++) {
            serviceVal = (ServiceLevelViewValue) list.get(i);
            newFieldMap = initializeCountMap(serviceVal);
            newFieldMap.put("fullyShippedCount", serviceVal.getFullyShippedCount());
            newFieldMap.put("partialShippedCount", serviceVal.getPartialShippedCount());
            newFieldMap.put("fullyBackOrderedCount", serviceVal.getBackOrderedCount());
            newFieldMap.put("extendedPrice", serviceVal.getExtendedPriceFinal());
            newFieldMap.put("miscChargeAmount", serviceVal.getMiscChargeAmountFinal());
            newFieldMap.put("quantityOrdered", serviceVal.getQuantityOrderedFinal());
            newFieldMap.put("quantityShipped", serviceVal.getQuantityShippedFinal());
            // Order-to-ship days are stored per line; the summaries later divide the group sum of
            // daysDiff by a record count to get average days.
            newFieldMap.put("daysDiff", new Integer(serviceVal.getFromOrderToShipDays()));
            serviceList.add(newFieldMap);

            if (serviceVal.getString("invoiceCode").equalsIgnoreCase("027001")) {
                System.out.println("i=" + i + " qtyOrdered final = " + newFieldMap.get("quantityOrdered"));
            }
        }

        // getOneLevelSummarizedServiceList reads this original list back to check each record's
        // credit-memo flag inside a customer group.
        put("rawList", list);
        return serviceList;
    }

    /**
     * Sets up GroupSummaryPage grouping on the field maps from setDetailList. The first group
     * field (customer) becomes level 0 and the second (invoice) becomes level 1, which are the
     * levels the two summary getters ask for.
     */
    public void setSummarizedList(List list) {
        List detailedList = null;
        List groupFields = new ArrayList();
        List summaryFields = new ArrayList();
        groupFields.add("customerCode");
        groupFields.add("invoiceCode");
        setGroupFields(groupFields);
        // Only these keys are summed per group, so they must match the keys written in
        // setDetailList.
        summaryFields.add("fullyShippedCount");
        summaryFields.add("partialShippedCount");
        summaryFields.add("fullyBackOrderedCount");
        summaryFields.add("extendedPrice");
        summaryFields.add("miscChargeAmount");
        summaryFields.add("quantityOrdered");
        summaryFields.add("quantityShipped");
        summaryFields.add("daysDiff");
        setSummaryFields(summaryFields);
        List sortFields = new ArrayList();
        sortFields.add("customerCode");
        sortFields.add("divisionCode");
        sortFields.add("invoiceCode");
        // Sorting by customer, division and invoice puts the rows of one customer next to each
        // other before the group map is built.
        detailedList = MiscUtil.sortListOfMaps(list, sortFields);
        setGroupMap(detailedList);
        Map groupEntry = getGroupMap();
    }

    /**
     * Level 0 holds one summary per customer. Its groupCount is replaced with the non-credit-memo
     * count, which createGrandTotalSummaryList later adds up.
     */
    public List getServiceListSummarizedByCustomer() {
        List summarizedList = null;
        summarizedList = getLevelList(0);
        System.out.println("in getServiceListSummarizedByCustomer(), summarizedList size is: " + summarizedList.size());
        for (int i = 0; i < summarizedList.size(); i++) {
            Map m = (Map) summarizedList.get(i);
        }

        return getOneLevelSummarizedServiceList(summarizedList);
    }

    /**
     * Level 1 holds one summary per customer and invoice pair; the average days here divide by the
     * plain group record count.
     */
    public List getServiceListSummarizedByInvoiceNumber() {
        List summarizedList = null;
        summarizedList = getLevelList(1);
        System.out.println("in getServiceListSummarizedByInvoiceNumber(), summarizedList size is: " + summarizedList.size());

        return getOneLevelSummarizedServiceList(summarizedList);
    }

    /**
     * Changes each summary map in place and returns the same list. It adds countTotal, three count
     * percentages, quantity and value service levels, and averageDays, working from the summed
     * fields. The casts expect the summed values to be Double and the summed daysDiff to be Long.
     */
    private List getOneLevelSummarizedServiceList(List summarizedList) {
        double fullyShippedTotal = 0;
        double partialShippedTotal = 0;
        double fullyBackOrderedTotal = 0;
        double fullyShippedTotalPerc = 0;
        double partialShippedTotalPerc = 0;
        double fullyBackOrderedTotalPerc = 0;
        double countTotal = 0;
        double quantityOrderedTotal = 0;
        double quantityShippedTotal = 0;
        double extendedPriceTotal = 0;
        double miscChargeAmountTotal = 0;
        double serviceLevelQty = 0;
        double serviceLevelValue = 0;
        double averageDays = 0;
        Map oneSummary = null;
        for (int i = 0; i < summarizedList.size(); i++) {
            oneSummary = (Map) summarizedList.get(i);
            fullyShippedTotal = ((Double) oneSummary.get("fullyShippedCount")).doubleValue();
            partialShippedTotal = ((Double) oneSummary.get("partialShippedCount")).doubleValue();
            fullyBackOrderedTotal = ((Double) oneSummary.get("fullyBackOrderedCount")).doubleValue();
            // Percentages split the line count. With 6 fully shipped, 3 partial and 1
            // back-ordered, countTotal is 10 and the percentages are 60, 30 and 10. A zero total
            // gives zero for all three.
            countTotal = fullyShippedTotal + partialShippedTotal + fullyBackOrderedTotal;
            if (countTotal == 0) {
                fullyBackOrderedTotalPerc = 0;
                partialShippedTotalPerc = 0;
                fullyShippedTotalPerc = 0;
            } else {
                fullyShippedTotalPerc = fullyShippedTotal / countTotal * 100;
                partialShippedTotalPerc = partialShippedTotal / countTotal * 100;
                fullyBackOrderedTotalPerc = fullyBackOrderedTotal / countTotal * 100;
            }

            quantityOrderedTotal = ((Double) oneSummary.get("quantityOrdered")).doubleValue();
            quantityShippedTotal = ((Double) oneSummary.get("quantityShipped")).doubleValue();

            // because if qty backordered, qty ordered will not equal to
            // qty shipped, qty shipped can't > qty ordered so modified to
            // assign qty orderd = qty shipped if qty shipped > qty ordered
            if (quantityOrderedTotal < quantityShippedTotal) {
                // Example: 8 ordered and 10 shipped makes the ordered total 10, so serviceLevelQty
                // comes out as 100 rather than 125.
                quantityOrderedTotal = quantityShippedTotal;
            }

            extendedPriceTotal = ((Double) oneSummary.get("extendedPrice")).doubleValue();
            miscChargeAmountTotal = ((Double) oneSummary.get("miscChargeAmount")).doubleValue();

            // Shipped as a share of ordered. With 10 ordered and 8 shipped the result is 80. When
            // nothing was ordered the result is 0.
            serviceLevelQty = quantityOrderedTotal == 0 ? 0 : quantityShippedTotal / quantityOrderedTotal * 100;
            // Extended price as a share of price plus misc charges. With 900 and 100 the result is
            // 90. When the sum is zero the result is 0.
            if (extendedPriceTotal + miscChargeAmountTotal == 0)
                serviceLevelValue = 0;
            else
                serviceLevelValue = extendedPriceTotal / (extendedPriceTotal + miscChargeAmountTotal) * 100;

            // Reset for each group, so a summary whose groupCount is 0 reports 0 average days.
            averageDays = 0;

            if (((Integer) oneSummary.get("groupCount")).intValue() != 0) {
                // Customer summaries recount their records in rawList, using startIndex up to
                // endIndex but not including it, and divide the summed daysDiff by the records
                // that are not credit memos. Example: daysDiff 12 over 4 such records gives 3.0;
                // if every record is a credit memo the average stays 0.
                if (((String) oneSummary.get("dbField")).equalsIgnoreCase("customerCode")) {
                    // customer averages only count records that are not credit memos
                    int nonCreditMemoCount = 0;
                    int groupStart = ((Integer) oneSummary.get("startIndex")).intValue();
                    int groupEnd = ((Integer) oneSummary.get("endIndex")).intValue();
                    List rawList = (List) get("rawList");

                    for (int j = groupStart; j < groupEnd; j++) {
                        ServiceLevelViewValue serviceVal = (ServiceLevelViewValue) rawList.get(j);
                        if (!serviceVal.isCreditMemo()) {
                            nonCreditMemoCount++;
                        } else {
                            continue;
                        }
                    }

                    if (nonCreditMemoCount != 0)
                        averageDays = (double) ((Long) oneSummary.get("daysDiff")).longValue() / nonCreditMemoCount;
                    System.out.println("GROUP: " + oneSummary.get("groupField") + " non-credit Memo count=" + nonCreditMemoCount + " group start: " + groupStart + " end:"
                            + groupEnd);
                    // Overwrites groupCount with the non-credit-memo count, both for display and
                    // for the grand average built in createGrandTotalSummaryList.
                    oneSummary.put("groupCount", nonCreditMemoCount);

                } else {
                    // Invoice-level average: for example, summed daysDiff of 9 over a groupCount
                    // of 3 gives 3.0.
                    averageDays = (double) ((Long) oneSummary.get("daysDiff")).longValue() / ((Integer) oneSummary.get("groupCount")).intValue();
                    if (((Integer) oneSummary.get("groupCount")).intValue() == 0)
                        System.out.println("\nthis groupCount is ZERO, sth wrong, for groupfield val: " + oneSummary.get("groupField"));
                }
            }

            // These keys are the ones named in the CSV columns and read by the report for each
            // group.
            oneSummary.put("countTotal", countTotal);
            oneSummary.put("fullyShippedTotalPerc", fullyShippedTotalPerc);
            oneSummary.put("partialShippedTotalPerc", partialShippedTotalPerc);
            oneSummary.put("fullyBackOrderedTotalPerc", fullyBackOrderedTotalPerc);
            oneSummary.put("serviceLevelQty", serviceLevelQty);
            oneSummary.put("serviceLevelValue", serviceLevelValue);
            oneSummary.put("averageDays", averageDays);

        }

        return summarizedList;
    }

    /**
     * Applies the same calculations as the per-group summaries to the inherited totals map, whose
     * keys carry a "grand" prefix, and stores the results back into it. It expects
     * "groupByCustomerList" to hold the customer summaries after
     * getServiceListSummarizedByCustomer has replaced their groupCount values.
     */
    public void createGrandTotalSummaryList() {
        double grandfullyShippedTotalPerc = 0;
        double grandpartialShippedTotalPerc = 0;
        double grandfullyBackOrderedTotalPerc = 0;
        double grandcountTotal = 0;
        double grandquantityOrderedTotal = 0;
        double grandquantityShippedTotal = 0;
        double grandextendedPriceTotal = 0;
        double grandmiscChargeAmountTotal = 0;
        double grandserviceLevelQty = 0;
        double grandserviceLevelValue = 0;
        double grandaverageDays = 0;

        // Example: 50 fully shipped, 30 partial and 20 back-ordered give 100 lines in all and
        // percentages of 50, 30 and 20.
        grandcountTotal = ((Double) totals.get("grandfullyShippedCount")).doubleValue() + ((Double) totals.get("grandpartialShippedCount")).doubleValue()
                + ((Double) totals.get("grandfullyBackOrderedCount")).doubleValue();
        grandfullyShippedTotalPerc = ((Double) totals.get("grandfullyShippedCount")).doubleValue() / grandcountTotal * 100;
        grandpartialShippedTotalPerc = ((Double) totals.get("grandpartialShippedCount")).doubleValue() / grandcountTotal * 100;
        grandfullyBackOrderedTotalPerc = ((Double) totals.get("grandfullyBackOrderedCount")).doubleValue() / grandcountTotal * 100;

        grandquantityShippedTotal = ((Double) totals.get("grandquantityShipped")).doubleValue();
        grandquantityOrderedTotal = ((Double) totals.get("grandquantityOrdered")).doubleValue();

        // because if qty backordered, qty ordered will not equal to
        // qty shipped, qty shipped can't > qty ordered so modified to
        // assign qty orderd = qty shipped if qty shipped > qty ordered
        if (grandquantityOrderedTotal < grandquantityShippedTotal)
            grandquantityOrderedTotal = grandquantityShippedTotal;

        grandserviceLevelQty = grandquantityOrderedTotal == 0 ? 0 : grandquantityShippedTotal / grandquantityOrderedTotal * 100;

        grandextendedPriceTotal = ((Double) totals.get("grandextendedPrice")).doubleValue();
        grandmiscChargeAmountTotal = ((Double) totals.get("grandmiscChargeAmount")).doubleValue();

        if (grandextendedPriceTotal + grandmiscChargeAmountTotal == 0)
            grandserviceLevelValue = 0;
        else
            grandserviceLevelValue = grandextendedPriceTotal / (grandextendedPriceTotal + grandmiscChargeAmountTotal) * 100;

        // Adds up the customer groups' non-credit-memo counts, so the grand average uses the same
        // divisor as the customer rows.
        int grandNonCreditMemoCount = 0;
        Map summaryMap;
        List groupByCustomerList = (List) get("groupByCustomerList");
        for (int i = 0; i < groupByCustomerList.size(); i++) {
            summaryMap = (Map) groupByCustomerList.get(i);
            grandNonCreditMemoCount += ((Integer) summaryMap.get("groupCount")).intValue();
        }

        System.out.println("\n grand non-credit memo record count =" + grandNonCreditMemoCount);

        // If there are no such records, the grand average stays 0.
        if (grandNonCreditMemoCount != 0)
            grandaverageDays = (double) ((Long) totals.get("granddaysDiff")).longValue() / grandNonCreditMemoCount;

        totals.put("grandcountTotal", grandcountTotal);
        totals.put("grandfullyShippedTotalPerc", grandfullyShippedTotalPerc);
        totals.put("grandpartialShippedTotalPerc", grandpartialShippedTotalPerc);
        totals.put("grandfullyBackOrderedTotalPerc", grandfullyBackOrderedTotalPerc);
        totals.put("grandserviceLevelQty", grandserviceLevelQty);
        totals.put("grandserviceLevelValue", grandserviceLevelValue);
        totals.put("grandaverageDays", grandaverageDays);

    }

    /**
     * Accepts "start:end", ">date" (from that date to today), "<date" (from 01/01/1900 to that
     * date), or a single date (start and end the same). Each bound is formatted with
     * fmtDate8CharsD. The result is stored under invoiceDateRangeFormated as "start:end", plus
     * invoiceDateFrom and invoiceDateTo. A null or empty range stores an empty string and
     * "Infinite" for both bounds.
     */
    public void setInvoiceDateRange(String dateRange) {

        String startDate = "";
        String endDate = "";
        String invoiceDateRange = "";

        if (dateRange == null || dateRange.equals("")) {
            invoiceDateRange = "ALL Date";
            put("invoiceDateRangeFormated", "");
            put("invoiceDateFrom", "Infinite");
            put("invoiceDateTo", "Infinite");
        } else {
            if (dateRange.indexOf(":") != -1) {
                // Only the first two parts of the split are used as start and end.
                String[] dates = dateRange.split(":");
                java.sql.Date startwrkDate = DatabaseUtil.getAsDate(false, dates[0]);
                java.sql.Date endwrkDate = DatabaseUtil.getAsDate(false, dates[1]);

                startDate = JspFunctions.fmtDate8CharsD(startwrkDate, getDelegator());
                endDate = JspFunctions.fmtDate8CharsD(endwrkDate, getDelegator());
            } else {
                java.sql.Date wrkDate = null;

                if (dateRange.startsWith(">") || dateRange.startsWith("<")) {
                    wrkDate = DatabaseUtil.getAsDate(false, dateRange.substring(1));
                    // Today is formatted with the MM/dd/yy pattern rather than fmtDate8CharsD.
                    String curDate = dateformat.format(new java.util.Date());
                    String earliestDate = "01/01/1900";

                    if (dateRange.startsWith(">")) {
                        startDate = JspFunctions.fmtDate8CharsD(wrkDate, getDelegator());
                        endDate = curDate;
                    } else {
                        startDate = earliestDate;
                        endDate = JspFunctions.fmtDate8CharsD(wrkDate, getDelegator());
                    }

                } else {
                    wrkDate = DatabaseUtil.getAsDate(false, dateRange);
                    startDate = endDate = JspFunctions.fmtDate8CharsD(wrkDate, getDelegator());
                }
            }

            invoiceDateRange = startDate + ":" + endDate;
            put("invoiceDateRangeFormated", invoiceDateRange);
            put("invoiceDateFrom", startDate);
            put("invoiceDateTo", endDate);
        }

        System.out.println("\ninvoice Date range is: " + invoiceDateRange);

    }

    /**
     * Returns the stored "start:end" text, or "" when setInvoiceDateRange has not run. After a
     * call with an empty range it also returns "".
     */
    public String getInvoiceDateRange() {
        System.out.println("get invoice date range: " + get("invoiceDateRangeFormated"));
        if (get("invoiceDateRangeFormated") != null) {
            return (String) get("invoiceDateRangeFormated");
        }

        System.out.println("invoice date range has not been set");
        return "";
    }

    /**
     * Shows "All Date" both when no range was set and when the empty value from an empty range is
     * stored.
     */
    public String getInvoiceDateRangeForDisplay() {
        if (get("invoiceDateRangeFormated") == null || get("invoiceDateRangeFormated").equals(""))
            return "All Date";
        else
            return (String) get("invoiceDateRangeFormated");
    }

    /**
     * Counts the summary entries whose nested "record" map has orderType "C", ignoring case.
     * Entries without an orderType are not counted. This must run before setTotalInvoiceNumber,
     * which subtracts the result.
     */
    public void setTotalCreditMemoNumber(List summaryList) {
        int total = 0;
        Map serviceVal;
        for (int i = 0; i < summaryList.size(); i++) {
            serviceVal = (Map) ((Map) summaryList.get(i)).get("record");
            if (serviceVal.get("orderType") != null) {
                if (((String) serviceVal.get("orderType")).equalsIgnoreCase("C"))
                    total++;
            }
        }

        totalCreditMemoNumber = total;
    }

    public int getTotalCreditMemoNumber() {
        return totalCreditMemoNumber;
    }

    public void setTotalInvoiceNumber(List summaryList) {
        // Example: 25 summary entries with 5 credit memos give 20 invoices.
        totalInvoiceNumber = summaryList.size() - totalCreditMemoNumber;
    }

    public int getTotalInvoiceNumber() {
        return totalInvoiceNumber;
    }

    /**
     * Needs grandcountTotal from createGrandTotalSummaryList and both counts from the setters
     * above. The divisor is the summary list size. Example: 120 lines over 25 orders gives 4.8.
     */
    public void setAvgLinePerOrder() {
        avgLinePerOrder = ((Double) totals.get("grandcountTotal")).doubleValue() / (totalInvoiceNumber + totalCreditMemoNumber);
    }

    public double getAvgLinePerOrder() {
        return avgLinePerOrder;
    }

    @Override
    public void setCurrentList(List list) {
        super.setCurrentList(list);
    }

    /**
     * Returns "1" (order entry) when the option is absent or null.
     */
    public String getSalesmanOption() {
        String defaultOption = SALESMANE_OPTION_ORDERENTRY;
        if (containsKey("salesmanOption") && get("salesmanOption") != null) {
            return (String) get("salesmanOption");
        } else {
            return defaultOption;
        }

    }

    /**
     * Returns "C" (customer only) when the option is absent or null.
     */
    public String getSubtotalOption() {
        String defaultOption = SUBTOTAL_OPTION_CUSTOMERONLY;
        if (containsKey("subtotalOption") && get("subtotalOption") != null) {
            return (String) get("subtotalOption");
        } else {
            return defaultOption;
        }
    }

    @Override
    public void setQuerySet(List list) {
        // Appends every element followed by ", ", so the text keeps a trailing separator. An empty
        // list leaves an empty string.
        query = "";
        int count;
        for (count = 0; count < list.size(); count++) {
            query = query + list.get(count) + ", ";
        }
    }

    /**
     * Collects report parameters from the page entries and fields, so the date range, counts,
     * average and totals must be set first. The salesman and subtotal options are passed as
     * stored, without the defaults the getters apply.
     */
    public void setReportFile() {
        addParameter("companyInfo", getCompanyInfo());
        addParameter("dateAndTime", dateformat.format(new java.util.Date()));

        addParameter("invoiceDateFrom", get("invoiceDateFrom"));
        addParameter("invoiceDateTo", get("invoiceDateTo"));

        addParameter("invoiceDateRange", get("invoiceDateRangeFormated"));
        addParameter("totalInvoiceNumber", totalInvoiceNumber);
        addParameter("totalCreditMemoNumber", totalCreditMemoNumber);

        addParameter("avgLinePerOrder", avgLinePerOrder);
        addParameter("queryConditions", query);
        addParameter("salesmanOption", (String) get("salesmanOption"));
        addParameter("subTotalOption", (String) get("subtotalOption"));

        addParameter("groupByCustomerList", get("groupByCustomerList"));
        addParameter("grandTotal", totals);

        // Portrait layout for the compiled Jasper template named below.
        setLandscape(false);
        setReportType("serviceLevel");
        setReportFileName("serviceLevelReport.jasper");
    }

    /**
     * Builds the CSV column list. The salesman column depends on the salesman option, and the data
     * columns depend on whether only the grand total is exported. Both options must be stored,
     * since equals is called on them directly.
     */
    public void setAllCsvFields() {
        List csvFields = new ArrayList();
        csvFields.add(setCsvField("customerCode", "customer", null, null));

        // Option 1 uses the order-entry salesmanCode, option 2 uses salesman1 and option 3 uses
        // salesman2. Any other value adds no salesman column.
        if (get("salesmanOption").equals(ServiceLevelReportPage.SALESMANE_OPTION_ORDERENTRY))
            csvFields.add(setCsvField("salesmanCode", "salesman.short", null, null));
        else if (get("salesmanOption").equals(ServiceLevelReportPage.SALESMANE_OPTION_CUSTOMERSALESMAN1))
            csvFields.add(setCsvField("salesman1", "salesman.short", null, null));
        else if (get("salesmanOption").equals(ServiceLevelReportPage.SALESMANE_OPTION_CUSTOMERSALESMAN2))
            csvFields.add(setCsvField("salesman2", "salesman.short", null, null));

        csvFields.add(setCsvField("name1", "name", null, null));
        csvFields.add(setCsvField("customerClassCode", "salesClass.short", null, null));
        csvFields.add(setCsvField("routeCode", "routeCode", null, null));
        csvFields.add(setCsvField("phone1", "phone", null, null));

        // For any subtotal option other than grand-only, the group keys are exported. Only the
        // customer-only option switches the data source to the customer summaries here; the
        // invoice option leaves the data source as it is.
        if (!get("subtotalOption").equals(ServiceLevelReportPage.SUBTOTAL_OPTION_GRANDONLY)) {
            if (get("subtotalOption").equals(ServiceLevelReportPage.SUBTOTAL_OPTION_CUSTOMERONLY))
                setCsvXlsDataSource((List) get("groupByCustomerList"));

            csvFields.add(setCsvField("fullyShippedCount", "sa.servicelevel.fullyShippedQty", null, JspFunctions.QUANTITY));
            csvFields.add(setCsvField("fullyShippedTotalPerc", "sa.servicelevel.fullyShippedPercent", null, JspFunctions.PERCENT));
            csvFields.add(setCsvField("partialShippedCount", "sa.servicelevel.partialShippedQty", null, JspFunctions.QUANTITY));
            csvFields.add(setCsvField("partialShippedTotalPerc", "sa.servicelevel.partialShippedPercent", null, JspFunctions.PERCENT));
            csvFields.add(setCsvField("fullyBackOrderedCount", "sa.servicelevel.fullyBackOrderedQty", null, JspFunctions.QUANTITY));
            csvFields.add(setCsvField("fullyBackOrderedTotalPerc", "sa.servicelevel.fullyBackOrderedPercent", null, JspFunctions.PERCENT));
            csvFields.add(setCsvField("countTotal", "sa.servicelevel.totalCount", null, JspFunctions.QUANTITY));
            csvFields.add(setCsvField("serviceLevelQty", "sa.servicelevel.serviceLevelQuantity", null, JspFunctions.COST));
            csvFields.add(setCsvField("serviceLevelValue", "sa.servicelevel.serviceLevelValue", null, JspFunctions.COST));
            csvFields.add(setCsvField("averageDays", "sa.servicelevel.averageDays", null, JspFunctions.COST));
        } else if (get("subtotalOption").equals(ServiceLevelReportPage.SUBTOTAL_OPTION_GRANDONLY)) {
            List totalList = new ArrayList();
            totalList.add(totals);
            setCsvXlsDataSource(totalList);

            csvFields.add(setCsvField("grandfullyShippedCount", "sa.servicelevel.fullyShippedQty", null, JspFunctions.QUANTITY));
            csvFields.add(setCsvField("grandfullyShippedTotalPerc", "sa.servicelevel.fullyShippedPercent", null, JspFunctions.PERCENT));
            csvFields.add(setCsvField("grandpartialShippedCount", "sa.servicelevel.partialShippedQty", null, JspFunctions.QUANTITY));
            csvFields.add(setCsvField("grandpartialShippedTotalPerc", "sa.servicelevel.partialShippedPercent", null, JspFunctions.PERCENT));
            csvFields.add(setCsvField("grandfullyBackOrderedCount", "sa.servicelevel.fullyBackOrderedQty", null, JspFunctions.QUANTITY));
            csvFields.add(setCsvField("grandfullyBackOrderedTotalPerc", "sa.servicelevel.fullyBackOrderedPercent", null, JspFunctions.PERCENT));
            csvFields.add(setCsvField("grandcountTotal", "sa.servicelevel.totalCount", null, JspFunctions.QUANTITY));
            csvFields.add(setCsvField("grandserviceLevelQty", "sa.servicelevel.serviceLevelQuantity", null, JspFunctions.COST));
            csvFields.add(setCsvField("grandserviceLevelValue", "sa.servicelevel.serviceLevelValue", null, JspFunctions.COST));
            csvFields.add(setCsvField("grandaverageDays", "sa.servicelevel.averageDays", null, JspFunctions.COST));
        }

        setCsvFields(csvFields);
    }
}
