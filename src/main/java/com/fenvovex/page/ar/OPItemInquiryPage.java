/*
 * Backs an accounts-receivable inquiry for one customer, optionally narrowed to a division and a
 * job, by totalling and listing open items, paid history items and an aging breakdown, and by
 * finding the customer's latest payment. Callers set the customer, dates, division and job first;
 * the balance getters and list builders read those fields each time they build entity conditions.
 * The open and paid list builders fetch parent rows, then query each row's transactions and splice
 * them in right after it in one flat list handed to setCurrentList. That override also pushes
 * customer header values as report parameters. The mode field decides which balance getters
 * re-query instead of reusing a cached total, and the three item flags pick the report file.
 */
package com.fenvovex.page.ar;

import com.fenvovex.page.Page;
import com.fenvovex.rules.ArHistoryValue;
import com.fenvovex.rules.ArOpenItemValue;
import com.fenvovex.rules.ArTransactionViewValue;
import com.fenvovex.rules.BaseValue;
import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.rules.CustomerValue;
import com.fenvovex.rules.JobValue;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.MapComparator;
import com.fenvovex.util.MapMaker;
import com.fenvovex.util.QueryStatus;
import com.fenvovex.util.SortField;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.ofbiz.base.util.Debug;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.condition.EntityConditionList;
import org.ofbiz.entity.condition.EntityExpr;
import org.ofbiz.entity.condition.EntityJoinOperator;
import org.ofbiz.entity.condition.EntityOperator;
import org.ofbiz.entity.model.DynamicViewEntity;
import org.ofbiz.entity.model.ModelKeyMap;

public class OPItemInquiryPage extends Page {
    /**
     * Used as the module tag in the Debug.logError calls below.
     */
    public static final String module = OPItemInquiryPage.class.getName();

    /**
     * Page modes, compared only for equality by the getXxxMode methods; setMode accepts any int
     * without checking it against these values.
     */
    public static final int INITIAL_PAGE = 1;
    public static final int OPEN_INQUIRY = 2;
    public static final int PAID_INQUIRY = 3;
    public static final int AGING = 4;
    public static final int CREDIT = 5;
    public static final int RESULTS_MODE = 6;

   /**
    * Row cap put on queryStatus before the open-item list query; the paid-item list sets its own
    * cap of 50000 instead.
    */
   public static final int MAX_LIST_SIZE = 2000;

    // mode holds the "mode" for the page
    int mode = INITIAL_PAGE;

    private CustomerValue customer = null;
    private String customerCode = null;

    /**
     * Stays "All" until setDivisionCode receives a non-empty value; divisionSet, not this text,
     * decides whether queries filter by division.
     */
    private String divisionCode = "All";
    private boolean divisionSet = false;

    /**
     * Read by setReportFile, which checks paid first, then open, then aging; the paid and open
     * flags are also sent as report parameters by setCurrentList.
     */
    private boolean paidItemFlag = false;
    private boolean openItemFlag = false;
    private boolean agingFlag = false;

    /**
     * Count of parent rows in the last list built (open, paid or aging), excluding spliced
     * transaction rows; it is set before setCurrentList runs so the "totalItems" parameter
     * matches.
     */
    private int totalItems = 0;

    /**
     * Copied from company info by setAgingList; "I" ages items from transactionDate, any other
     * value ages them from dueDate.
     */
    private String agingMethod = "";
    /**
     * The same map is reused; each setAgingList run overwrites its five bucket totals.
     */
    private Map agingTotal = new HashMap();
    /**
     * Hold the unspliced parent rows from the last open or paid list build, so the reSort methods
     * can reorder them and rebuild the spliced list.
     */
    private List openItemList = null;
    private List paidItemList = null;
    /**
     * Cached totals; null means the next getter call queries the database. setCustomer clears all
     * three.
     */
    private Double openItemBalance = null;
    private Double paidItemBalance = null;
    private Double agingItemBalance = null;

    /**
     * Inclusive bounds: open items compare transactionDate against them, paid items compare
     * invoiceDate.
     */
    private Date startDate = null;
    private Date endDate = null;

    // last payment details
    double paymentAmount = 0;
    String check = null;

    //for job
    private JobValue job = null;
    /**
     * True when the selected job's code is "NONJOBS"; the queries then filter for rows without a
     * job code instead of matching that code.
     */
    private boolean isNonJobs = false;

    /**
     * Only stored and returned here; no other method in this class reads it.
     */
    private CustomerValue subCustomer = null;
    /**
     * Set only by setJob(-2); like isNonJobs, it makes queries keep rows whose jobCode is null (or
     * empty, in most queries).
     */
    private boolean isNonJobsOnly = false;

    @Override
    public void setDelegator(GenericDelegator delegator) {
        super.setDelegator(delegator);
        // default date range
        getDatabaseUtil();
        // The date range defaults to 01/01/1900 through the moment the delegator is set;
        // setStartDate and setEndDate overwrite it later.
        startDate = DatabaseUtil.getAsDate("01/01/1900");
        endDate = new java.util.Date();

        reportType = "openPaidItemInquiry";
        outputType = "B";
        faxOk = "Y";
    }
    
    /**
     * Shared by the open and paid list queries; each resets its size limit before querying, so a
     * caller reading the status sees the last query's result.
     */
    private QueryStatus queryStatus = new QueryStatus(); 
    public QueryStatus getQueryStatus(){
        return queryStatus;
    }
    
    /**
     * Each mode getter returns true only when mode holds exactly its constant, so at most one of
     * them is true at a time.
     */
    public boolean getInitialPageMode() {

        if (mode == INITIAL_PAGE) {
            return true;

        }

        return false;

    }

    public boolean getOpenInquiryMode() {

        if (mode == OPEN_INQUIRY) {
            return true;

        }

        return false;

    }

    public boolean getPaidInquiryMode() {

        if (mode == PAID_INQUIRY) {
            return true;

        }

        return false;

    }

    public boolean getAgingMode() {

        if (mode == AGING) {
            return true;

        }

        return false;

    }

    public boolean getCreditMode() {

        if (mode == CREDIT) {
            return true;

        }

        return false;

    }

    public boolean getResultsMode() {

        if (mode == RESULTS_MODE) {
            return true;

        }

        return false;

    }

    /**
     * Changing the mode changes whether getOpenItemBalance and getPaidItemBalance apply the date
     * range and bypass their caches.
     */
    public void setMode(int mode) {

        this.mode = mode;

    }

    /**
     * A null or empty value resets the start to 01/01/1900; any other text is parsed by
     * DatabaseUtil.getAsDate.
     */
    public void setStartDate(String value) {

        if ((value == null) || (value.length() <= 0)) {
            getDatabaseUtil();
            startDate = DatabaseUtil.getAsDate("01/01/1900");

        } else {
            getDatabaseUtil();
            startDate = DatabaseUtil.getAsDate(value);

        }

    }

    public Date getStartDate() {

        return startDate;

    }

    /**
     * A null or empty value sets the end to the current time at the moment of the call, not at
     * query time.
     */
    public void setEndDate(String value) {

        if ((value == null) || (value.length() <= 0)) {
            endDate = new java.util.Date();

        } else {
            getDatabaseUtil();
            endDate = DatabaseUtil.getAsDate(value);

        }

    }

    public Date getEndDate() {

        return endDate;

    }

    
    /**
     * Stores the value only; nothing in this class reads it back except getSubCustomer.
     */
    public void setSubCustomer(CustomerValue customer) {
        this.subCustomer = customer;
        
    }
    public CustomerValue getSubCustomer(){
        return subCustomer;
    }
    
    /**
     * The customer must not be null, since its code is read at once. Clearing the cached balances
     * makes the next getter calls query for the new customer.
     */
    public void setCustomer(CustomerValue customer) throws Exception {

        this.customer = customer;
        customerCode = customer.getString("customerCode");
        openItemBalance = null;
        paidItemBalance = null;
        agingItemBalance = null;

    }

    public CustomerValue getCustomer() {

        return customer;

    }

    public String getCustomerCode() {

        return customerCode;

    }

    /**
     * An empty value leaves the current division in place. Once a value is set, divisionSet stays
     * true, because no method here resets it to false.
     */
    public void setDivisionCode(String value) {

        if (value.length() > 0) {
            divisionCode = value;
            divisionSet = true;

        }

    }

    public String getDivisionCode() {

        return divisionCode;
    }

    public boolean getDivisionSet() {

        return divisionSet;
    }

    /**
     * Re-queries the Job rows for customerCode on every call, with no orderBy, so the index that
     * setJob takes refers to the order the database returns.
     */
    public List getJobList() throws Exception {
        List l = getDelegator().findByAnd("Job", MapMaker.get("customerCode", customerCode));
        return l;

    }

    public int getJobListSize() throws Exception {
        return getJobList().size();

    }

    /**
     * Picks a job by its index in getJobList. With three jobs, setJob(1) selects the second one
     * and setJob(3) clears the job. setJob(-2) always takes the non-jobs-only branch, because a
     * list size is never below zero and so always exceeds -2. isNonJobsOnly is reset first so that
     * only the -2 branch leaves it true.
     */
    public void setJob(int number) throws Exception {
        this.isNonJobsOnly = false;
        List l = getJobList();

        if ((l.size() > number) && (number >= 0)) {
            job = (JobValue) l.get(number);

            // The "NONJOBS" record stays in job, so getJobCode returns that code, but every query
            // tests isNonJobs before the job-code branch, so the code itself is never used as a
            // filter.
            if (job.getString("jobCode") != null && job.getString("jobCode").equals("NONJOBS")) {
                System.out.println("jobCode" + job.getString("jobCode"));
                this.isNonJobs = true;

            } else {
                this.isNonJobs = false;

            }

        } else if ((l.size() > number) && (number == -2)) {
            job = null;
            isNonJobs = false;
            isNonJobsOnly = true;

        } else {
            job = null;
            isNonJobs = false;

        }

    }

    public JobValue getJob() {

        return job;
    }

    public boolean getisNonJobs() {
        return isNonJobs;

    }

    public void setisNonJobs(boolean value) {
        this.isNonJobs = value;

    }

    public String getJobCode() {

        if (job != null) {
            return job.getString("jobCode");

        } else {
            return null;

        }

    }

    /**
     * Sums the balance column of matching ArOpenItem rows. It re-queries when nothing is cached or
     * when in open-inquiry mode, and only that mode adds the date range, so a cached total from
     * another mode covers all dates. If the query fails, the trace is printed and the previous
     * cached value, possibly null, is returned. A new total is also sent as the "openItemBalance"
     * report parameter.
     */
    public Double getOpenItemBalance() {
        double balance = 0;

        if ((openItemBalance == null) || getOpenInquiryMode()) {
            GenericDelegator delegator = getDelegator();

            try {

                List conditions = new LinkedList();

                conditions.add(new EntityExpr("customerCode", EntityOperator.EQUALS, customerCode));

                if (divisionSet) {
                    conditions.add(new EntityExpr("divisionCode", EntityOperator.EQUALS, divisionCode));
                }

                if (getOpenInquiryMode()) {
                    conditions.add(new EntityExpr("transactionDate", EntityOperator.GREATER_THAN_EQUAL_TO, startDate));
                    conditions.add(new EntityExpr("transactionDate", EntityOperator.LESS_THAN_EQUAL_TO, endDate));
                }


                // isNonJobs and isNonJobsOnly add the same OR filter for a null or empty jobCode.
                // Otherwise, a selected job adds an exact job-code match, and when no job is
                // selected every job is included.
                if (this.isNonJobs) {
                    List orList = new LinkedList();
                    orList.add(new EntityExpr("jobCode", false, EntityOperator.EQUALS, null, false));
                    orList.add(new EntityExpr("jobCode", EntityOperator.EQUALS, ""));
                    EntityConditionList jobCodeList = new EntityConditionList(orList, EntityJoinOperator.OR);
                    conditions.add(jobCodeList);
                } else if (isNonJobsOnly) {
                    List orList = new LinkedList();
                    orList.add(new EntityExpr("jobCode", false, EntityOperator.EQUALS, null, false));
                    orList.add(new EntityExpr("jobCode", EntityOperator.EQUALS, ""));
                    EntityConditionList jobCodeList = new EntityConditionList(orList, EntityJoinOperator.OR);
                    conditions.add(jobCodeList);
                } else if ((getJobCode() != null) && (getJobCode().length() > 0)) {
                    conditions.add(new EntityExpr("jobCode", EntityOperator.EQUALS, getJobCode()));
                }

                List customerList = delegator.findByAnd("ArOpenItem", conditions);
                int count = 0;
                BaseValue record = null;
                for (count = 0; count < customerList.size(); count++) {
                    record = (BaseValue) customerList.get(count);

                    double balancevalue = record.getAsDouble("balance");
                    balance += balancevalue;

                }

                openItemBalance = new Double(balance);
                addParameter("openItemBalance", openItemBalance);

            } catch (GenericEntityException e) {
                e.printStackTrace();
            }

        }

        return openItemBalance;
    }

    /**
     * Sums invoiceAmount over matching ArHistory rows. It re-queries when nothing is cached or in
     * paid-inquiry mode, and only that mode limits invoiceDate to the date range. A failed query
     * prints the trace and returns the previous cached value.
     */
    public Double getPaidItemBalance() {
        double balance = 0;

        if ((paidItemBalance == null) || getPaidInquiryMode()) {
            GenericDelegator delegator = getDelegator();

            try {

                List conditions = new LinkedList();
                // In the entity engine's five-argument EntityExpr, the true flags upper-case both
                // sides, so customer and division codes here match regardless of case, unlike the
                // exact matches in getOpenItemBalance.
                conditions.add(new EntityExpr("customerCode", false, EntityOperator.EQUALS, customerCode, true));

                if (divisionSet) {
                    conditions.add(new EntityExpr("divisionCode", false, EntityOperator.EQUALS, divisionCode, true));
                }

                if (this.isNonJobs) {
                    List orList = new LinkedList();
                    orList.add(new EntityExpr("jobCode", false, EntityOperator.EQUALS, null, false));
                    orList.add(new EntityExpr("jobCode", EntityOperator.EQUALS, ""));
                    EntityConditionList jobCodeList = new EntityConditionList(orList, EntityJoinOperator.OR);
                    conditions.add(jobCodeList);
                } else if (this.isNonJobsOnly) {
                    List orList = new LinkedList();
                    orList.add(new EntityExpr("jobCode", false, EntityOperator.EQUALS, null, false));
                    orList.add(new EntityExpr("jobCode", EntityOperator.EQUALS, ""));
                    EntityConditionList jobCodeList = new EntityConditionList(orList, EntityJoinOperator.OR);
                    conditions.add(jobCodeList);
                } else if ((getJobCode() != null) && (getJobCode().length() > 0)) {
                    conditions.add(new EntityExpr("jobCode", EntityOperator.EQUALS, getJobCode()));
                }

                if (getPaidInquiryMode()) {
                    conditions.add(new EntityExpr("invoiceDate", EntityOperator.GREATER_THAN_EQUAL_TO, startDate));
                    conditions.add(new EntityExpr("invoiceDate", EntityOperator.LESS_THAN_EQUAL_TO, endDate));
                }

                List customerList = delegator.findByAnd("ArHistory", conditions);

                int count = 0;

                for (count = 0; count < customerList.size(); count++) {
                    BaseValue record = (BaseValue) customerList.get(count);

                    double balanceValue = record.getAsDouble("invoiceAmount");
                    balance += balanceValue;

                }

                paidItemBalance = new Double(balance);
                addParameter("paidItemBalance", paidItemBalance);


            } catch (GenericEntityException e) {
                e.printStackTrace();

            }

        }

        return paidItemBalance;

    }

    /**
     * Sums balance over ArOpenItem rows with no date filter. It queries only while the cache is
     * null, and only setCustomer clears it, so changing the job or division afterward does not
     * change the returned total.
     */
    public Double getAgingItemBalance() {
        double balance = 0;

        if ((agingItemBalance == null)) {
            GenericDelegator delegator = getDelegator();

            try {

                List conditions = new LinkedList();

                conditions.add(new EntityExpr("customerCode", EntityOperator.EQUALS, customerCode));

                if (divisionSet) {
                    conditions.add(new EntityExpr("divisionCode", EntityOperator.EQUALS, divisionCode));
                }

                // Unlike the OR filters elsewhere, both non-job flags here add a single
                // equals-null condition, so rows whose jobCode is an empty string are not matched.
                if (this.isNonJobs) {
                    conditions.add(new EntityExpr("jobCode", EntityOperator.EQUALS, null));
                } else if (this.isNonJobsOnly) {
                    conditions.add(new EntityExpr("jobCode", false, EntityOperator.EQUALS, null, false));
                } else if ((getJobCode() != null) && (getJobCode().length() > 0)) {
                    conditions.add(new EntityExpr("jobCode", EntityOperator.EQUALS, getJobCode()));
                }

                List customerList = delegator.findByAnd("ArOpenItem", conditions);
                int count = 0;
                BaseValue record = null;
                for (count = 0; count < customerList.size(); count++) {
                    record = (BaseValue) customerList.get(count);

                    double balancevalue = record.getAsDouble("balance");
                    balance += balancevalue;
                }

                agingItemBalance = new Double(balance);

                addParameter("agingItemBalance", agingItemBalance);
            } catch (GenericEntityException e) {
                e.printStackTrace();

            }

        }

        return agingItemBalance;

    }

    public int getTotalItems() {

        return totalItems;

    }

    /**
     * Builds the open-item display list. It fetches up to MAX_LIST_SIZE ArOpenItem rows in the
     * date range, ordered by customer, division and reference. Then, for each row, it queries that
     * row's transactions, attaches them to the row, and inserts them after it. A
     * GenericEntityException is logged and rethrown; openItemList then keeps its earlier value,
     * because it is assigned only after the loop.
     */
    public void setOpenItemsList() throws Exception {
        getDelegator();
        List conditions = null;
        List orderBy = null;
        List newList = null;

        try {
            conditions = new LinkedList();
            conditions.add(new EntityExpr("customerCode", EntityOperator.EQUALS, customerCode));

            if (divisionSet) {
                conditions.add(new EntityExpr("divisionCode", EntityOperator.EQUALS, divisionCode));
            }

            conditions.add(new EntityExpr("transactionDate", EntityOperator.GREATER_THAN_EQUAL_TO, startDate));
            conditions.add(new EntityExpr("transactionDate", EntityOperator.LESS_THAN_EQUAL_TO, endDate));

            if (this.isNonJobs) {
                List orList = new LinkedList();
                orList.add(new EntityExpr("jobCode", EntityOperator.EQUALS, null));
                orList.add(new EntityExpr("jobCode", EntityOperator.EQUALS, ""));
                EntityConditionList jobCodeList = new EntityConditionList(orList, EntityJoinOperator.OR);
                conditions.add(jobCodeList);
            } else if (isNonJobsOnly) {
                List orList = new LinkedList();
                orList.add(new EntityExpr("jobCode", false, EntityOperator.EQUALS, null, false));
                orList.add(new EntityExpr("jobCode", EntityOperator.EQUALS, ""));
                EntityConditionList jobCodeList = new EntityConditionList(orList, EntityJoinOperator.OR);
                conditions.add(jobCodeList);
            } else if ((getJobCode() != null) && (getJobCode().length() > 0)) {
                conditions.add(new EntityExpr("jobCode", EntityOperator.EQUALS, getJobCode()));
            }

            // Prints the condition list to standard output on every call.
            System.out.println("\n\n>>OpenItem Condition : " + conditions);

            orderBy = new LinkedList();
            orderBy.add("customerCode");
            orderBy.add("divisionCode");
            orderBy.add("reference");

           Map getListMap = new HashMap();

            getListMap.put("entityName", "ArOpenItem");
            getListMap.put("conditions", conditions);
            getListMap.put("orderBy", orderBy);

            queryStatus.setListSizeLimit(MAX_LIST_SIZE);
            // l holds the parent rows only, and newList starts as a copy that gets transactions
            // inserted. l is kept unspliced as openItemList for the reSort method.
            List l = getDatabaseUtil().getList(getListMap, queryStatus);
            totalItems = l.size();
            newList = new LinkedList(l);

           int count = 0;
            int newCount = 0;
            ArOpenItemValue record = null;

            // insert each open item's transactions right after it in the display list
            while (count < l.size()) {
                record = (ArOpenItemValue) l.get(count);
                String reference = record.getString("reference");

                orderBy = new LinkedList();
                orderBy.add("customerCode");
                orderBy.add("reference");

                conditions = new LinkedList();
                // Transactions are matched to their parent on customer, reference and the parent
                // row's own division, so a reference that appears in two divisions is not mixed.
                getDatabaseUtil().addToConditionString("ArTransaction", "customerCode", customerCode, conditions, false, true);
                getDatabaseUtil().addToConditionString("ArTransaction", "reference", reference, conditions, false, true);
                getDatabaseUtil().addToConditionString("ArTransaction", "divisionCode", record.getString("divisionCode"), conditions, false, true, true);

               // The view joins ArTransaction (ATV) to ArOpenItem (AOI) on customer, division and
               // reference. The aliases rename transactionType, amount and cashDiscount to
               // accountType, invoiceAmount and discount, so transaction rows offer the same field
               // names as the parent rows they sit under.
               DynamicViewEntity dve = getDatabaseUtil().getStarterDve("ArTransactionView", "ArTransaction", "ATV");

                dve.addMemberEntity("AOI", "ArOpenItem");
                dve.addViewLink("ATV", "AOI", false, UtilMisc.toList(
                        new ModelKeyMap("customerCode", "customerCode"),
                        new ModelKeyMap("divisionCode", "divisionCode"),
                 new ModelKeyMap("reference", "reference")));
                dve.addAlias("ATV", "accountType", "transactionType", null, null, Boolean.FALSE, null);
                dve.addAlias("ATV", "invoiceAmount", "amount", null, null, Boolean.FALSE, null);
                dve.addAlias("ATV", "transactionDate", "transactionDate", null, null, Boolean.FALSE, null);
                dve.addAlias("AOI", "discount", "cashDiscount", null, null, Boolean.FALSE, null);
                dve.addAlias("AOI", "discountDate", "discountDate", null, null, Boolean.FALSE, null);

                getListMap = new HashMap();

                getListMap.put("dve", dve);
                getListMap.put("conditions", conditions);
                getListMap.put("queryType", "detail");
                getListMap.put("orderBy", orderBy);


                // Each parent record also keeps its own transaction list through
                // setTransactionList, separate from the flat list built here.
                List<ArTransactionViewValue> transList = (List<ArTransactionViewValue>) getDatabaseUtil().getList(getListMap);

                record.setTransactionList(transList);


                // newCount is the parent's index in newList. For parents A and B, where A has
                // transactions t1 and t2 and B has u1, the steps run as follows. With newList
                // [A,B], A at index 0 gets t1 and t2 inserted at index 1, giving [A,t1,t2,B].
                // newCount moves by 2 and then by 1, reaching 3, which is B's index. B is last, so
                // u1 is appended.
                if (transList.size() > 0) {
                    if (newCount == newList.size() - 1) {
                        newList.addAll(transList);

                    } else {
                        newList.addAll(newCount + 1, transList);

                    }

                    newCount += transList.size();

                }

                count++;
                newCount++;

            }

            // setCurrentList is overridden below; it needs customer set and reads totalItems,
            // which is why totalItems is assigned first.
            setCurrentList(newList);
            openItemList = l;
           // The job, possibly null, goes to the report as a parameter.
           addParameter("job", job);

        } catch (GenericEntityException e) {
            Debug.logError(e, "Error getting open item list", module);
            throw e;

        }

    }

    /**
     * Builds the paid-item display list. It fetches ArHistory rows in the invoiceDate range,
     * newest first, with a cap of 50000. Each row's ArTransactionHistory rows, matched on
     * customer, division and invoiceCode and ordered by transactionDate, are spliced in after it
     * with the same index steps as the open list. Entity errors are logged and rethrown, and
     * paidItemList is assigned only on success.
     */
    public void setPaidItemsList() throws Exception {
        getDelegator();
        List conditions = null;
        List orderBy = null;

        try {
            conditions = new LinkedList();
            conditions.add(new EntityExpr("customerCode", EntityOperator.EQUALS, customerCode));

            if (divisionSet) {
                conditions.add(new EntityExpr("divisionCode", EntityOperator.EQUALS, divisionCode));
            }

            conditions.add(new EntityExpr("invoiceDate", EntityOperator.GREATER_THAN_EQUAL_TO, startDate));
            conditions.add(new EntityExpr("invoiceDate", EntityOperator.LESS_THAN_EQUAL_TO, endDate));

            if (this.isNonJobs) {
                List orList = new LinkedList();
                orList.add(new EntityExpr("jobCode", EntityOperator.EQUALS, null));
                orList.add(new EntityExpr("jobCode", EntityOperator.EQUALS, ""));
                EntityConditionList jobCodeList = new EntityConditionList(orList, EntityJoinOperator.OR);
                conditions.add(jobCodeList);
            } else if (isNonJobsOnly) {
                List orList = new LinkedList();
                orList.add(new EntityExpr("jobCode", false, EntityOperator.EQUALS, null, false));
                orList.add(new EntityExpr("jobCode", EntityOperator.EQUALS, ""));
                EntityConditionList jobCodeList = new EntityConditionList(orList, EntityJoinOperator.OR);
                conditions.add(jobCodeList);
            } else if ((getJobCode() != null) && (getJobCode().length() > 0)) {
                conditions.add(new EntityExpr("jobCode", EntityOperator.EQUALS, getJobCode()));
            }

            orderBy = new LinkedList();
            orderBy.add("invoiceDate DESC");
            
           Map getListMap = new HashMap();

            getListMap.put("entityName", "ArHistory");
            getListMap.put("conditions", conditions);
            getListMap.put("orderBy", orderBy);
            
            queryStatus.setListSizeLimit(50000);
            List l = getDatabaseUtil().getList(getListMap, queryStatus);
            totalItems = l.size();
            List newList = new LinkedList(l);
            
            int count = 0;
            int newCount = 0;
            ArHistoryValue record = null;

            // insert each paid item's transactions right after it in the display list
            while (count < l.size()) {

                record = (ArHistoryValue) l.get(count);

                orderBy = new LinkedList();
                orderBy.add("transactionDate");

                conditions = new LinkedList();
                getDatabaseUtil().addToConditionString("ArTransactionHistory", "customerCode", customerCode, conditions, false, true);
                getDatabaseUtil().addToConditionString("ArTransactionHistory", "divisionCode", record.getString("divisionCode"), conditions, false, true);
                getDatabaseUtil().addToConditionString("ArTransactionHistory", "invoiceCode", record.getString("invoiceCode"), conditions, false, true);
                // The history view renames transactionType, transactionDate, amount and discount
                // to accountType, invoiceDate, invoiceAmount and creditAmount, so detail rows line
                // up with the ArHistory parent fields.
                DynamicViewEntity dve = getDatabaseUtil().getStarterDve("ArTransactionHistoryView", "ArTransactionHistory", "ATH");
                
                dve.addAlias("ATH","accountType","transactionType",null,null,Boolean.FALSE,null);
                dve.addAlias("ATH","invoiceDate","transactionDate",null,null,Boolean.FALSE,null);
                dve.addAlias("ATH","invoiceAmount","amount",null,null,Boolean.FALSE,null);
                dve.addAlias("ATH","creditAmount","discount",null,null,Boolean.FALSE,null);
                dve.addAlias("ATH","daysFromDue","daysFromDue",null,null,Boolean.FALSE,null);
                dve.addAlias("ATH","reference","reference",null,null,Boolean.FALSE,null);
                
                getListMap = new HashMap();
                
                getListMap.put("dve", dve);
                getListMap.put("conditions", conditions);
                getListMap.put("queryType", "detail");
                getListMap.put("orderBy", orderBy);

                List transList = (List) getDatabaseUtil().getList(getListMap);

                record.setTransactionList(transList);
                
                if (transList.size() > 0) {
                    if (newCount == newList.size() - 1) {
                        newList.addAll(transList);

                    } else {
                        newList.addAll(newCount + 1, transList);

                    }

                    newCount += transList.size();

                }

                count++;
                newCount++;

            }
            setCurrentList(newList);
            this.paidItemList = l;
            addParameter("job", job);

        } catch (GenericEntityException e) {
            Debug.logError(e, "Error getting open item list", module);
            throw e;

        }

    }

    /**
     * Builds one map per open item that has a nonzero balance and places its balance in one of
     * five age buckets, while accumulating bucket totals into agingTotal. It has no date range and
     * no row cap, and it queries through the delegator directly. Entity errors are only logged, so
     * the current list and the totals keep their previous contents.
     */
    public void setAgingList() {
        List list = new ArrayList();

        GenericDelegator delegator = getDelegator();

        try {
            List conditions = new LinkedList();

            conditions.add(new EntityExpr("customerCode", EntityOperator.EQUALS, customerCode));

            if (divisionSet) {
                conditions.add(new EntityExpr("divisionCode", EntityOperator.EQUALS, divisionCode));
            }

            if (this.isNonJobs) {
                conditions.add(new EntityExpr("jobCode", EntityOperator.EQUALS, null));
            } else if (isNonJobsOnly) {
                conditions.add(new EntityExpr("jobCode", false, EntityOperator.EQUALS, null, false));
            } else if ((getJobCode() != null) && (getJobCode().length() > 0)) {
                conditions.add(new EntityExpr("jobCode", EntityOperator.EQUALS, getJobCode()));
            }

            List orderBy = new LinkedList();
           
            CompanyInfo companyInfo = getCompanyInfo();
            // agedBy chooses the sort column here. agingMethod is read again below from the same
            // company info, and the bucket logic uses that copy.
            String agedBy = companyInfo.getArAgingMethod();
            if (agedBy.equals("I")) {
                orderBy.add("transactionDate");
            } else {
                orderBy.add("dueDate");

            }
            orderBy.add("divisionCode");
            orderBy.add("reference");

            List l = delegator.findByAnd("ArOpenItem", conditions, orderBy);
            BaseValue record = null;
            
           
            // The company's business date, not the system clock, is the reference point for every
            // age. An item with no date falls back to it, which gives an age of 0 days and places
            // the item in the current bucket.
            java.util.Date businessDate = companyInfo.getBusinessDate();


            agingMethod = companyInfo.getArAgingMethod();

           
            double totalCurrentBalance = 0;
            double totalBalance30days = 0;
            double totalBalance60days = 0;
            double totalBalance90days = 0;
            double totalBalance120days = 0;

            for (int count = 0; count < l.size(); count++) {
                record = (BaseValue) l.get(count);
                Double balance = record.getAsDouble("balance");

                // A null or zero balance is skipped. A negative balance (nonzero) is kept and
                // bucketed like any other.
                if ((balance != null) && (balance.doubleValue() != 0)) {
                    java.util.Date date = new java.util.Date();

                    if (agingMethod.equals("I")) {
                        date = record.getDate("transactionDate");
                    } else {
                        date = record.getDate("dueDate");


                    }

                    if (date == null) {
                        date = businessDate;

                    }


                    String accountType = record.getString("accountType");

                    // Each map is prefilled with zero in all five buckets, so the report sees
                    // every key; the balance is then written into exactly one of them.
                    Map value = new HashMap();
                    value.put("divisionCode", record.getString("divisionCode"));
                    value.put("invoiceCode", record.getString("reference"));
                    value.put("accountType", accountType);
                    value.put("date", date);

                    value.put("currentBalance", new Double(0));
                    value.put("balance30days", new Double(0));
                    value.put("balance60days", new Double(0));
                    value.put("balance90days", new Double(0));
                    value.put("balance120days", new Double(0));
                 
                    // Whole days, truncated by integer division. A date later than the business
                    // date gives a negative count, which lands in the current bucket under either
                    // method.
                    long days = (businessDate.getTime() - date.getTime()) / (1000 * 60 * 60 * 24);
                    // Transaction-date aging: 0 to 30 days is current, 31 to 60 goes to
                    // balance30days, 61 to 90 to balance60days, 91 to 120 to balance90days, and
                    // more goes to balance120days. For example, an item 100 days old goes to
                    // balance90days. Account types "O" and "T" count as current at any age.
                    if (agingMethod.equals("I")) {
                        if (accountType.equals("O") || (accountType.equals("T")) || (days <= 30)) {
                            totalCurrentBalance += balance.doubleValue();
                            value.put("currentBalance", balance);
                        } else if (days <= 60) {
                            totalBalance30days += balance.doubleValue();
                            value.put("balance30days", balance);
                        } else if (days <= 90) {
                            totalBalance60days += balance.doubleValue();
                            value.put("balance60days", balance);
                        } else if (days <= 120) {
                            totalBalance90days += balance.doubleValue();
                            value.put("balance90days", balance);
                        } else {
                            totalBalance120days += balance.doubleValue();
                            value.put("balance120days", balance);
                        }
                    } else // aged by due date
                    if (accountType.equals("O") || (accountType.equals("T")) || (days <= 0)) {
                            totalCurrentBalance += balance.doubleValue();
                            value.put("currentBalance", balance);
                        } else if (days <= 30) {
                            totalBalance30days += balance.doubleValue();
                            value.put("balance30days", balance);
                        } else if (days <= 60) {
                            totalBalance60days += balance.doubleValue();
                            value.put("balance60days", balance);
                        } else if (days <= 90) {
                            totalBalance90days += balance.doubleValue();
                            value.put("balance90days", balance);
                        } else {
                            totalBalance120days += balance.doubleValue();
                            value.put("balance120days", balance);

                        }

                    list.add(value);

                }

            }

            // The primitive totals are autoboxed to Double in the shared map that getAgingTotal
            // returns.
            agingTotal.put("totalCurrentBalance", totalCurrentBalance);
            agingTotal.put("totalBalance30days", totalBalance30days);
            agingTotal.put("totalBalance60days", totalBalance60days);
            agingTotal.put("totalBalance90days", totalBalance90days);
            agingTotal.put("totalBalance120days", totalBalance120days);

            // totalItems counts only items with a nonzero balance and is set before setCurrentList
            // so the report parameter matches.
            totalItems = list.size();
            setCurrentList(list);

        } catch (GenericEntityException e) {
            Debug.logError(e, "Error getting open item list", module);

        }

    }

    public String getAgingMethod() {

        return agingMethod;

    }

    public Map getAgingTotal() {

        return agingTotal;
    }

    /**
     * Finds the latest payment in two sources, current ArTransaction and ArTransactionHistory,
     * both filtered to transactionType "P". From each source it takes the newest row's date and
     * reference, then sums the amounts of every row with that same date and reference. The results
     * feed the selection below, which updates paymentAmount, check and the customer's
     * lastPaymentDate. The customer value is set in memory only and is not stored. Entity errors
     * are logged, and the fields keep whatever they held before.
     */
    public void setCreditDetails() {
        getDelegator();

        try {
             Date paymentDate1 = null;
            double paymentAmount1 = 0;
            String referenceNumber1 = null;

            List conditions1 = new LinkedList();
            conditions1.add(new EntityExpr("customerCode", EntityOperator.EQUALS, customerCode));
            conditions1.add(new EntityExpr("transactionType", EntityOperator.EQUALS, "P"));
            conditions1.add(new EntityExpr("reference", EntityOperator.NOT_EQUAL, "O"));

            List orderBy1 = new LinkedList();
            orderBy1.add("transactionDate DESC");

            List groupBy1 = new LinkedList();
            groupBy1.add("transactionReferenceNumber");
            groupBy1.add("transactionDate");

           Map getListMap1 = new HashMap();

            getListMap1.put("entityName", "ArTransaction");
            getListMap1.put("conditions", conditions1);
            getListMap1.put("orderBy", orderBy1);
            getListMap1.put("groupBy", groupBy1);

            // No queryStatus is passed, so this query sets no list size limit here.
            List paymentList1 = getDatabaseUtil().getList(getListMap1);

         if (paymentList1.size() > 0) {
                BaseValue value = (BaseValue) paymentList1.get(0);

                 paymentDate1 = value.getDate("transactionDate");
                 referenceNumber1 = value.getString("transactionReferenceNumber");

            // With rows of 100 and 50 that share the newest date and check reference, followed by
            // an older row of 75, paymentAmount1 becomes 150.
            for (int i = 0; i < paymentList1.size(); i++) {
                    value = (BaseValue) paymentList1.get(i);
                    String referenceNumberList1 = value.getString("transactionReferenceNumber");
                    Date dateList1 = value.getDate("transactionDate");
                    if (referenceNumber1.equals(referenceNumberList1) && dateList1.equals(paymentDate1))
                        paymentAmount1 += value.getAsDouble("amount");
                }
            }

            Date paymentDate2 = null;
            double paymentAmount2 = 0;
            String referenceNumber2 = null;

            List conditions2 = new LinkedList();
            conditions2.add(new EntityExpr("customerCode", EntityOperator.EQUALS, customerCode));
            conditions2.add(new EntityExpr("transactionType", EntityOperator.EQUALS, "P"));
            conditions2.add(new EntityExpr("invoiceCode", EntityOperator.NOT_EQUAL, "O"));

            List orderBy2 = new LinkedList();
            orderBy2.add("transactionDate DESC");

            List groupBy2 = new LinkedList();
            groupBy2.add("reference");
            groupBy2.add("transactionDate");

           Map getListMap2 = new HashMap();

            getListMap2.put("entityName", "ArTransactionHistory");
            getListMap2.put("conditions", conditions2);
            getListMap2.put("orderBy", orderBy2);
            getListMap1.put("groupBy", groupBy2);

            List paymentList2 = getDatabaseUtil().getList(getListMap2);

            if (paymentList2.size() > 0) {
                BaseValue value = (BaseValue) paymentList2.get(0);
                paymentDate2 = value.getDate("transactionDate");
                referenceNumber2 = value.getString("reference");

                for (int count = 0; count < paymentList2.size(); count++) {
                    BaseValue value2 = (BaseValue) paymentList2.get(count);
                    String referenceNumberList2 = value2.getString("reference");
                    Date dateList2 = value2.getDate("transactionDate");
                    if (referenceNumber2.equals(referenceNumberList2) && dateList2.equals(paymentDate2))
                        paymentAmount2 += value2.getAsDouble("amount");

                }

            }

 // The newer date wins. When both dates are equal and the references match (ignoring case, or both
 // null), the amounts add up: 150 and 40 give 190. When the dates are equal but the references
 // differ, the history result is used. When only one source has a payment, that source is used,
 // and when neither has one, nothing changes.
 if ((paymentDate1 != null) && (paymentDate2 != null)) {
                if (paymentDate1.after(paymentDate2)) {
                    customer.set("lastPaymentDate", paymentDate1);
                    paymentAmount = paymentAmount1;
                    check = referenceNumber1;
                } else if ((paymentDate1.equals(paymentDate2)) && ((referenceNumber1 == null && referenceNumber2 == null) || (referenceNumber1 != null && referenceNumber1.equalsIgnoreCase(referenceNumber2)))) {
                    customer.set("lastPaymentDate", paymentDate2);
                    paymentAmount = paymentAmount2 + paymentAmount1;
                    check = referenceNumber2;
                } else {
                    customer.set("lastPaymentDate", paymentDate2);
                    paymentAmount = paymentAmount2;
                    check = referenceNumber2;
                }
            } else if ((paymentDate1 == null) && (paymentDate2 != null)) {
                customer.set("lastPaymentDate", paymentDate2);
                paymentAmount = paymentAmount2;
                check = referenceNumber2;
            } else if ((paymentDate1 != null) && (paymentDate2 == null)) {
                customer.set("lastPaymentDate", paymentDate1);
                paymentAmount = paymentAmount1;
                check = referenceNumber1;
            }
           
        } catch (GenericEntityException e) {
            Debug.logError(e, "Error setting credit values for customer", module);

        }
              
    }

    public double getPaymentAmount() {
        return paymentAmount;
    }

    public String getCheck() {
        return check;
    }

    /**
     * Reads the status from the customer object, so setCustomer must have been called first.
     */
    public String getCustomerStatus() {

        return customer.getString("status");

    }

    /**
     * Toggles the credit hold: status "A" becomes "H" and returns 1, "H" becomes "A" and returns
     * 2, and any other status returns 0 without changes. set runs before store, so if store fails
     * the in-memory status is already changed while the method returns 0.
     */
    public int changeCreditHoldStatus() {

        try {

            if (getCustomerStatus().equals("A")) {
                customer.set("status", "H");
                customer.store();

                return 1;

            } else if (getCustomerStatus().equals("H")) {
                customer.set("status", "A");
                customer.store();

                return 2;

            }

        } catch (GenericEntityException e) {
            Debug.logError(e, "Error changing credit hold status", module);

        }

        return 0;
    }

    /**
     * Returns the unspliced parent rows from the last successful setOpenItemsList, or null before
     * one has run; reSortOpenCurrentList sorts this same list in place.
     */
    public List getOpenItemList() {

        return openItemList;

    }

    public List getPaidItemList() {

        return paidItemList;

    }

    /**
     * Paid takes priority over open, and open over aging. When none of the flags is set, the
     * report file name is left unchanged. Only the aging report also calls setLandscape(false).
     */
    public void setReportFile() {

        if (this.paidItemFlag) {
            this.setReportFileName("PaidItemEnquiry.jasper");
        } else if (this.openItemFlag) {
            this.setReportFileName("openPaidItemEnquiry.jasper");
        } else if (this.agingFlag) {
            setLandscape(false);
            this.setReportFileName("openItemAging.jasper");
        }

    }
    @Override
    public void setCurrentList(List l) {
        // The base list is set first; the parameters below are added afterward on every call,
        // including the calls from the reSort methods.
        super.setCurrentList(l);

        // divisionCode starts as "All" and only setDivisionCode changes it, so the header normally
        // shows either "All" or the chosen division.
        if ((divisionCode != null) && (divisionCode != "")) {
            addParameter("divisionCodeHeader", divisionCode);

        } else {
            addParameter("divisionCodeHeader", "All");

        }
      
         double creditLimit = 0;
        String name = "";
        String ApCode = "";
        String phone = "";
        String customerCodeHeader = "";



        // customer must be non-null here, so every list builder and reSort method requires
        // setCustomer to have run before it.
        creditLimit = customer.getAsDouble("creditLimit");
        name = customer.getString("name1");
        ApCode = customer.getString("apContactName");
        phone = customer.getString("phone1");
        customerCodeHeader = customer.getString("customerCode");


        SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yy hh:mm:ss");

        addParameter("companyInfo", getCompanyInfo());
        addParameter("dateAndTime", dateformat.format(new java.util.Date()));
        addParameter("paidItemFlag", new Boolean(paidItemFlag));
        addParameter("openItemFlag", new Boolean(openItemFlag));
        addParameter("totalItems", new Integer(totalItems));
        // The customer code is recorded as the page's first reference value as well as a header
        // parameter.
        setReferenceOne(customer.getString("customerCode"));
        addParameter("creditLimit", creditLimit);
        addParameter("name", name);
        addParameter("ApCode", ApCode);
        addParameter("phone", phone);
        addParameter("customerCodeHeader", customerCodeHeader);


    }

    public void setPaidItemFlag(boolean vlaue) {

        paidItemFlag = vlaue;

    }

    public boolean getPaidItemFlag() {

        return paidItemFlag;

    }

    public void setAgingFlag(boolean vlaue) {

        agingFlag = vlaue;

    }

    public boolean getAgingFlag() {

        return agingFlag;

    }

    public void setOpenItemFlag(boolean vlaue) {

        openItemFlag = vlaue;

    }

    public boolean getOpenItemFlag() {

        return openItemFlag;

    }

    /**
     * Delegates to the customer value's getValueOrdersQuick with the current job code, which is
     * null when no job is selected. Without a customer it returns 0.
     */
    public Double getCustomerOrderValue() throws Exception {
        if (customer != null) {

 return new Double(customer.getValueOrdersQuick(getJobCode()));

        }

        return new Double(0);

    }

 /**
  * Sorts openItemList in place on one field through MapComparator; the SortField flag is 1 for
  * ascending and 0 otherwise. It then re-queries every row's transactions and rebuilds the spliced
  * display list with the same index steps as setOpenItemsList. setOpenItemsList must have run
  * first, or openItemList is null. If a query fails, the error is logged and setCurrentList still
  * runs, so rows after the failure appear without their transactions.
  */
 public void reSortOpenCurrentList(String fieldName, boolean isAscending) {
        List openlist = getOpenItemList();
        MapComparator mapComparator = new MapComparator();
        List fieldList = new LinkedList();

        SortField sf = new SortField(fieldName, isAscending ? (short) 1 : (short) 0);
        fieldList.add(sf);

        mapComparator.setFieldList(fieldList);

        Collections.sort(openlist, mapComparator);
        
        // The copy is taken after sorting, so parent rows appear in the new order and transactions
        // are inserted relative to it.
        List newList = new LinkedList(openlist);

        try {
            int count = 0;
            int newCount = 0;
            ArOpenItemValue record = null;

            while (count < openlist.size()) {
                record = (ArOpenItemValue) openlist.get(count);
                String reference = record.getString("reference");

                List orderBy = new LinkedList();
                orderBy.add("customerCode");
                orderBy.add("reference");

               List conditions = new LinkedList();
                getDatabaseUtil().addToConditionString("ArTransaction", "customerCode", customerCode, conditions, false, true);
                getDatabaseUtil().addToConditionString("ArTransaction", "reference", reference, conditions, false, true);
                getDatabaseUtil().addToConditionString("ArTransaction", "divisionCode", record.getString("divisionCode"), conditions, false, true, true);

                DynamicViewEntity dve = getDatabaseUtil().getStarterDve("ArTransactionView", "ArTransaction", "ATV");

                dve.addMemberEntity("AOI", "ArOpenItem");
                dve.addViewLink("ATV", "AOI", false, UtilMisc.toList(
                        new ModelKeyMap("customerCode", "customerCode"),
                        new ModelKeyMap("divisionCode", "divisionCode"),
                 new ModelKeyMap("reference", "reference")));
                dve.addAlias("ATV", "accountType", "transactionType", null, null, Boolean.FALSE, null);
                dve.addAlias("ATV", "invoiceAmount", "amount", null, null, Boolean.FALSE, null);
                dve.addAlias("ATV", "transactionDate", "transactionDate", null, null, Boolean.FALSE, null);
                dve.addAlias("AOI", "discount", "cashDiscount", null, null, Boolean.FALSE, null);
                dve.addAlias("AOI", "discountDate", "discountDate", null, null, Boolean.FALSE, null);

                Map getListMap = new HashMap();

                getListMap.put("dve", dve);
                getListMap.put("conditions", conditions);
                getListMap.put("queryType", "detail");
                getListMap.put("orderBy", orderBy);


                List<ArTransactionViewValue> transList = (List<ArTransactionViewValue>) getDatabaseUtil().getList(getListMap);

                record.setTransactionList(transList);


                if (transList.size() > 0) {
                    if (newCount == newList.size() - 1) {
                        newList.addAll(transList);

                    } else {
                        newList.addAll(newCount + 1, transList);

                    }

                    newCount += transList.size();

                }

                count++;
                newCount++;

            }



        } catch (GenericEntityException ex) {
            Logger.getLogger(OPItemInquiryPage.class.getName()).log(Level.SEVERE, null, ex);
        }
        
       setCurrentList(newList); 
        
    }
    /**
     * The paid-list counterpart: it sorts paidItemList in place, re-queries each row's history
     * transactions by customer, division and invoiceCode, and rebuilds the spliced list.
     * setPaidItemsList must have run first. A failed query is logged, and the list passed on holds
     * transactions only for rows processed before the failure.
     */
    public void reSortPaidCurrentList(String fieldName, boolean isAscending){
        List paidlist = getPaidItemList();
        MapComparator mapComparator = new MapComparator();
        List fieldList = new LinkedList();

        SortField sf = new SortField(fieldName, isAscending ? (short) 1 : (short) 0);
        fieldList.add(sf);

        mapComparator.setFieldList(fieldList);

        Collections.sort(paidlist, mapComparator);

        // The copy is taken after sorting so that transaction rows are inserted after their
        // parents in the new order.
        List newList = new LinkedList(paidlist);

        try {
            int count = 0;
            int newCount = 0;
            ArHistoryValue record = null;

            while (count < paidlist.size()) {
                record = (ArHistoryValue) paidlist.get(count);

                List orderBy = new LinkedList();
                orderBy.add("transactionDate");
                    
                List conditions = new LinkedList();
                getDatabaseUtil().addToConditionString("ArTransactionHistory", "customerCode", customerCode, conditions, false, true);
                getDatabaseUtil().addToConditionString("ArTransactionHistory", "divisionCode", record.getString("divisionCode"), conditions, false, true);
                getDatabaseUtil().addToConditionString("ArTransactionHistory", "invoiceCode", record.getString("invoiceCode"), conditions, false, true);
                DynamicViewEntity dve = getDatabaseUtil().getStarterDve("ArTransactionHistoryView", "ArTransactionHistory", "ATH");
                
                dve.addAlias("ATH","accountType","transactionType",null,null,Boolean.FALSE,null);
                dve.addAlias("ATH","invoiceDate","transactionDate",null,null,Boolean.FALSE,null);
                dve.addAlias("ATH","invoiceAmount","amount",null,null,Boolean.FALSE,null);
                dve.addAlias("ATH","creditAmount","discount",null,null,Boolean.FALSE,null);
                dve.addAlias("ATH","daysFromDue","daysFromDue",null,null,Boolean.FALSE,null);
                dve.addAlias("ATH","reference","reference",null,null,Boolean.FALSE,null);
                
                Map getListMap = new HashMap();
                
                getListMap.put("dve", dve);
                getListMap.put("conditions", conditions);
                getListMap.put("queryType", "detail");
                getListMap.put("orderBy", orderBy);

                List transList = (List) getDatabaseUtil().getList(getListMap);

                record.setTransactionList(transList);
                
                if (transList.size() > 0) {
                    if (newCount == newList.size() - 1) {
                        newList.addAll(transList);

                    } else {
                        newList.addAll(newCount + 1, transList);

                    }

                    newCount += transList.size();

                }

                count++;
                newCount++;

            }
            


        } catch (GenericEntityException ex) {
            Logger.getLogger(OPItemInquiryPage.class.getName()).log(Level.SEVERE, null, ex);
        }
        setCurrentList(newList); 
    }
}
