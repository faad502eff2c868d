/*
 * Backs a screen that puts one customer on credit hold or releases them, and shows that customer's
 * receivables. `setCustomer` must run first, because every query filters on the cached
 * `customerCode`. A non-empty `setDivisionCode` before a query also narrows it to that division.
 * The `set*List` methods fill the inherited current list and `totalItems` from open items, paid
 * history or aging buckets. `setCreditDetails` fills the last-payment fields.
 * `changeCreditHoldStatus` flips the stored customer status, and the `mode` field chooses which
 * view the `get*Mode` flags report.
 */
package com.fenvovex.page.sp;

import com.fenvovex.page.Page;
import com.fenvovex.rules.BaseValue;
import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.rules.CustomerValue;
import com.fenvovex.rules.SalesOrderHeaderViewValue;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.MapMaker;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.base.util.Debug;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.model.DynamicViewEntity;

public class CreditHoldReleasePage extends Page {

    public static final String module = CreditHoldReleasePage.class.getName();

    /**
     * View modes; `mode` holds one value, so at most one of the `get*Mode` flags is true at any
     * time.
     */
    public static final int INITIAL_PAGE = 1;
    public static final int FIND_MODE = 2;
    public static final int RELEASE_MODE = 3;
    public static final int AGING = 4;
    public static final int CREDIT = 5;

    /**
     * Starts on the initial page; `setMode` accepts any int, and a value outside 1 to 5 makes
     * every mode flag false.
     */
    int mode = INITIAL_PAGE;

    private CustomerValue customer = null;
    private String customerCode = null;
    /**
     * "All" is only a display default: queries add a division filter only once `divisionSet` is
     * true, so this value is never sent as a filter.
     */
    private String divisionCode = "All";
    private String orderCode = "";
    /**
     * Becomes true on the first non-empty `setDivisionCode` and never goes back, so from then on
     * every query is limited to that division.
     */
    private boolean divisionSet = false;
    private String address1;
    private int totalItems = 0;
    private String agingMethod = "";
    /**
     * Filled by `setAgingList` with five `Double` totals; the same map is reused, so each run
     * overwrites the keys.
     */
    private Map agingTotal = new HashMap();

    private SalesOrderHeaderViewValue currentRecord;

    /**
     * Written only by `setCreditDetails`, and only when both payment sources returned rows;
     * otherwise it keeps 0.0 and `check` keeps null.
     */
    double paymentAmount = 0.0;
    String check = null;

    public boolean getInitialPageMode() {
        if (this.mode == INITIAL_PAGE) {
            return true;
        }
        return false;
    }

    public boolean getFindMode() {
        if (this.mode == FIND_MODE) {
            return true;
        }
        return false;
    }

    public boolean getRelease() {
        if (this.mode == RELEASE_MODE) {
            return true;
        }
        return false;
    }

    public boolean getAgingMode() {
        if (this.mode == AGING) {
            return true;
        }
        return false;
    }

    public boolean getCreditMode() {
        if (this.mode == CREDIT) {
            return true;
        }
        return false;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * `customer` must be non-null because its code is read at once; the cached code is what every
     * later query filters on.
     */
    public void setCustomer(CustomerValue customer) {
        this.customer = customer;
        customerCode = customer.getString("customerCode");
    }

    public CustomerValue getCustomer() {
        return customer;
    }

    public String getCustomerCode() {
        return customerCode;
    }

    /**
     * An empty string is ignored and keeps the previous division; a null value throws
     * `NullPointerException` from `length()`.
     */
    public void setDivisionCode(String value) {
        if (value.length() > 0) {
            this.divisionCode = value;
            divisionSet = true;
        }
    }

    /**
     * An empty string keeps the previous order code, which starts as "".
     */
    public void setOrderCode(String value) {
        if (value.length() > 0) {
            this.orderCode = value;
        }
    }

    public String getOrderCode() {
        return orderCode;
    }

    public String getDivisionCode() {
        return divisionCode;
    }

    public boolean getDivisionSet() {
        return divisionSet;
    }

    /**
     * Takes the first row of the current list; when the list is empty the previous record stays,
     * which is null before any row was seen.
     */
    public void setCurrentRecord() {
        List l = getCurrentList();
        if (l.size() > 0) {
            currentRecord = (SalesOrderHeaderViewValue) l.get(0);
        }
    }

    public SalesOrderHeaderViewValue getCurrentRecord() {
        return currentRecord;
    }

    // get total unpaid amount
    public Double getOpenItemBalance() {
        // Sums `balance` over every `ArOpenItem` row for the customer (and division when set),
        // e.g. rows 100.0 and -25.5 give 74.5. On a query error the stack trace is printed and 0
        // is returned, autoboxed to `Double`.
        double balance = 0;
        GenericDelegator delegator = getDelegator();
        try {
            // get list of open ar balances
            Map condition = new HashMap();
            List customerList;
            // `findByAnd` matches all map entries, so adding `divisionCode` narrows the same
            // customer query to one division.
            if (divisionSet) {
                condition = MapMaker.get("customerCode", customerCode, "divisionCode", divisionCode);
            } else {
                condition = MapMaker.get("customerCode", customerCode);
            }
            customerList = delegator.findByAnd("ArOpenItem", condition);

            // loop through each value
            int count = 0;
            for (count = 0; count < customerList.size(); count++) {
                BaseValue record = (BaseValue) customerList.get(count);
                double balanceValue = record.getAsDouble("balance");
                balance += balanceValue;
            }
        } catch (GenericEntityException e) {
            e.printStackTrace();
        }
        return balance;
    }

    // get total paid of amount
    public Double getPaidItemBalance() {
        // Same summing as `getOpenItemBalance`, but over `invoiceAmount` of `ArHistory` rows.
        double balance = 0;
        GenericDelegator delegator = getDelegator();
        try {
            // get list of paid ar history
            Map condition = new HashMap();
            List customerList;
            if (divisionSet) {
                condition = MapMaker.get("customerCode", customerCode, "divisionCode", divisionCode);
            } else {
                condition = MapMaker.get("customerCode", customerCode);
            }
            customerList = delegator.findByAnd("ArHistory", condition);

            // loop through each value
            int count = 0;
            for (count = 0; count < customerList.size(); count++) {
                BaseValue record = (BaseValue) customerList.get(count);
                double balanceValue = record.getAsDouble("invoiceAmount");
                balance += balanceValue;
            }
        } catch (GenericEntityException e) {
            e.printStackTrace();
        }
        return balance;
    }

    // get total items
    public int getTotalItems() {
        return totalItems;
    }

    // set open item list
    public void setOpenItemsList() {
        // Builds one flat list: each open item is followed at once by its `ArTransaction` rows.
        // `totalItems` is taken before the list grows, so it counts open items only. On a query
        // error the current list is left as it was.
        GenericDelegator delegator = getDelegator();
        try {
            // get list of open ar balances
            Map condition = new HashMap();
            List l;
            if (divisionSet) {
                condition = MapMaker.get("customerCode", customerCode, "divisionCode", divisionCode);
            } else {
                condition = MapMaker.get("customerCode", customerCode);
            }
            // create list for sort order
            List orderBy = new LinkedList();
            orderBy.add("customerCode");
            orderBy.add("divisionCode");
            orderBy.add("reference");
            l = delegator.findByAnd("ArOpenItem", condition);

            // set total items
            totalItems = l.size();

            // loop through each value
            for (int count = 0; count < l.size(); count++) {
                // `l.size()` grows as transactions are inserted; the loop still lands only on open
                // items because `count` skips past each inserted block.
                BaseValue record = (BaseValue) l.get(count);

                // get invoice code for further search
                String reference = record.getString("reference");

                // create list for sort order
                orderBy = new LinkedList();
                orderBy.add("customerCode");
                orderBy.add("reference");

                // create condition list for query
                LinkedList conditions = new LinkedList();
                // Matching on customer, reference and this row's own division ties each
                // transaction to exactly this open item.
                getDatabaseUtil().addToConditionString("ArTransaction", "customerCode", customerCode, conditions, false, true);
                getDatabaseUtil().addToConditionString("ArTransaction", "reference", reference, conditions, false, true);
                getDatabaseUtil().addToConditionString("ArTransaction", "divisionCode", record.getString("divisionCode"), conditions, false, true);
                // create dve entity
                DynamicViewEntity dve = getDatabaseUtil().getStarterDve("ArTransactionView", "ArTransaction", "ATV");
                // Exposes `transactionType` as `accountType` and `amount` as `invoiceAmount`, so
                // transaction rows carry field names also read from the other receivable rows on
                // this page.
                dve.addAlias("ATV", "accountType", "transactionType", null, null, Boolean.FALSE, null);
                dve.addAlias("ATV", "invoiceAmount", "amount", null, null, Boolean.FALSE, null);

                // create map for methods
                Map getListMap = new HashMap();
                getListMap.put("dve", dve);
                getListMap.put("conditions", conditions);
                getListMap.put("queryType", "detail");
                getListMap.put("orderBy", orderBy);

                DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(getDelegator());

                // Runs the dynamic view with the conditions above as a detail query, sorted by
                // customer and reference.
                List transList = dbUtil.getList(getListMap);

                // if returned list has transactions then append the list to
                // existing list
                if (transList.size() > 0) {
                    // At the last open item the rows are appended; otherwise they are inserted
                    // just after the current item. Example: [A,B] with A having a1 and a2 gives
                    // [A,a1,a2,B].
                    if (count == l.size() - 1) {
                        l.addAll(transList);
                    } else {
                        l.addAll(count + 1, transList);
                    }
                    // Example: A at 0 gains 2 rows, so `count` becomes 2 and the loop's ++ moves
                    // it to 3, which is B.
                    count += transList.size();
                }

            }

            setCurrentList(l);

        } catch (GenericEntityException e) {
            Debug.logError(e, "Error getting open item list", module);
        }

    }

    // set pay item list
    public void setPaidItemsList() {

        // Like `setOpenItemsList`, but over `ArHistory` with the newest invoice first. Each
        // history row is followed by its `ArTransactionHistory` rows in transaction-date order,
        // matched by invoice code and division.
        GenericDelegator delegator = getDelegator();
        try {
            // create list for sort order
            List orderBy = new LinkedList();
            orderBy.add("invoiceDate DESC");

            // get list of paid balances
            List l;
            Map condition = new HashMap();
            if (divisionSet) {
                condition = MapMaker.get("customerCode", customerCode, "divisionCode", divisionCode);
            } else {
                condition = MapMaker.get("customerCode", customerCode);
            }
            l = delegator.findByAnd("ArHistory", condition, orderBy);

            // set total items
            totalItems = l.size();

            // loop through each value
            for (int count = 0; count < l.size(); count++) {
                BaseValue record = (BaseValue) l.get(count);

                // create list for sort order
                orderBy = new LinkedList();
                orderBy.add("transactionDate");

                // create condition list for query
                LinkedList conditions = new LinkedList();
                getDatabaseUtil().addToConditionString("ArTransactionHistory", "customerCode", customerCode, conditions, false, true);
                getDatabaseUtil().addToConditionString("ArTransactionHistory", "divisionCode", record.getString("divisionCode"), conditions, false, true);
                getDatabaseUtil().addToConditionString("ArTransactionHistory", "invoiceCode", record.getString("invoiceCode"), conditions, false, true);

                // create dve entity
                DynamicViewEntity dve = getDatabaseUtil().getStarterDve("ArTransactionHistoryView", "ArTransactionHistory", "ATH");
                // Renames the history columns (`transactionType`, `transactionDate`, `amount`,
                // `discount`) to `accountType`, `invoiceDate`, `invoiceAmount` and `creditAmount`,
                // the names the paid-item rows use.
                dve.addAlias("ATH", "accountType", "transactionType", null, null, Boolean.FALSE, null);
                dve.addAlias("ATH", "invoiceDate", "transactionDate", null, null, Boolean.FALSE, null);
                dve.addAlias("ATH", "invoiceAmount", "amount", null, null, Boolean.FALSE, null);
                dve.addAlias("ATH", "creditAmount", "discount", null, null, Boolean.FALSE, null);

                // create map for methods
                Map getListMap = new HashMap();
                getListMap.put("dve", dve);
                getListMap.put("conditions", conditions);
                getListMap.put("queryType", "detail");
                getListMap.put("orderBy", orderBy);

                DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(getDelegator());

                List transList = dbUtil.getList(getListMap);

                // if returned list has transactions then append the list to
                // existing list
                if (transList.size() > 0) {
                    // Same insert-and-skip step as in `setOpenItemsList`, so `totalItems` counts
                    // only the history rows.
                    if (count == l.size() - 1) {
                        l.addAll(transList);
                    } else {
                        l.addAll(count + 1, transList);
                    }
                    count += transList.size();
                }

            }

            setCurrentList(l);

        } catch (GenericEntityException e) {
            Debug.logError(e, "Error getting open item list", module);
        }
    }

    // set aging list
    public void setAgingList() {

        // Places each non-zero open balance into exactly one of five age buckets and also sums
        // each bucket. The result is a list of maps rather than entity rows; on a query error the
        // current list and totals keep their old values.
        List list = new ArrayList();
        GenericDelegator delegator = getDelegator();

        try {

            // get list of open ar balances
            List l;
            Map condition = new HashMap();
            if (divisionSet) {
                condition = MapMaker.get("customerCode", customerCode, "divisionCode", divisionCode);
            } else {
                condition = MapMaker.get("customerCode", customerCode);
            }

            l = delegator.findByAnd("ArOpenItem", condition);

            CompanyInfo companyInfo = getCompanyInfo();
            // Age is measured from the company's business date, not the system clock, so rerunning
            // on another day gives the same buckets until that date changes.
            Date businessDate = companyInfo.getBusinessDate();
            // With method "I" age runs from `transactionDate`, otherwise from `dueDate`; the same
            // flag also selects the thresholds below.
            agingMethod = companyInfo.getArAgingMethod();

            // create variables for totals
            double totalCurrentBalance = 0;
            double totalBalance30days = 0;
            double totalBalance60days = 0;
            double totalBalance90days = 0;
            double totalBalance120days = 0;

            // loop through each open ar item
            for (int count = 0; count < l.size(); count++) {

                BaseValue record = (BaseValue) l.get(count);

                // get balance from the database
                Double balance = record.getAsDouble("balance");

                // if balance present and not zero then continue
                if ((balance != null) && (balance.doubleValue() != 0.0)) {

                    // The new `Date` is only a placeholder; both branches below replace it.
                    Date date = new Date();
                    // get transaction date based on aging method
                    if (agingMethod.equals("I")) {
                        date = record.getDate("transactionDate");
                    } else {
                        date = record.getDate("dueDate");
                    }

                    String accountType = record.getString("accountType");

                    // Every bucket starts as "" and exactly one is overwritten with the balance,
                    // so the report shows a single amount per row.
                    Map value = new HashMap();
                    value.put("divisionCode", record.getString("divisionCode"));
                    value.put("invoiceCode", record.getString("reference"));
                    value.put("date", date);
                    value.put("currentBalance", "");
                    value.put("balance30days", "");
                    value.put("balance60days", "");
                    value.put("balance90days", "");
                    value.put("balance120days", "");

                    // get difference in days
                    long days = (businessDate.getTime() - date.getTime()) / (1000 * 60 * 60 * 24);

                    if (agingMethod.equals("I")) {
                        // Types "O" and "T" always count as current, whatever their age; any other
                        // row is bucketed by days, e.g. 45 goes to `balance30days`.
                        if ((accountType.equals("O")) || (accountType.equals("T")) || days <= 30) {

                            totalCurrentBalance += balance;
                            value.put("currentBalance", balance);

                        } else if (days <= 60) {
                            totalBalance30days += balance;
                            value.put("balance30days", balance);

                        } else if (days <= 90) {
                            totalBalance60days += balance;
                            value.put("balance60days", balance);

                        } else if (days <= 120) {
                            totalBalance90days += balance;
                            value.put("balance90days", balance);

                        } else {
                            totalBalance120days += balance;
                            value.put("balance120days", balance);

                        }
                    } else {

                        // Due-date thresholds sit 30 days lower: anything not yet past due (days
                        // <= 0) is current, and 45 days lands in `balance60days` rather than
                        // `balance30days`.
                        if ((accountType.equals("O")) || (accountType.equals("T")) || days <= 0) {

                            totalCurrentBalance += balance;
                            value.put("currentBalance", balance);

                        } else if (days <= 30) {
                            totalBalance30days += balance;
                            value.put("balance30days", balance);

                        } else if (days <= 60) {
                            totalBalance60days += balance;
                            value.put("balance60days", balance);

                        } else if (days <= 90) {
                            totalBalance90days += balance;
                            value.put("balance90days", balance);

                        } else {
                            totalBalance120days += balance;
                            value.put("balance120days", balance);

                        }
                    }

                    list.add(value);

                }
            }

            // The `double` totals are autoboxed to `Double` when stored in the shared map.
            agingTotal.put("totalCurrentBalance", totalCurrentBalance);
            agingTotal.put("totalBalance30days", totalBalance30days);
            agingTotal.put("totalBalance60days", totalBalance60days);
            agingTotal.put("totalBalance90days", totalBalance90days);
            agingTotal.put("totalBalance120days", totalBalance120days);

            // set total items
            totalItems = list.size();

            setCurrentList(list);

        } catch (GenericEntityException e) {
            Debug.logError(e, "Error getting open item list", module);
        }

    }

    // get aging method
    public String getAgingMethod() {
        return agingMethod;
    }

    // get aging Total
    public Map getAgingTotal() {
        return agingTotal;
    }

    // set credit details from the customer's payments
    public void setCreditDetails() {
        // Reads payments (type "P") from open transactions and from history. The first row of each
        // list gives a date and reference, and the rows that pass the filter give a summed amount.
        // The source with the later first date wins; the date is set on the in-memory customer
        // only and is not stored here.
        GenericDelegator delegator = getDelegator();
        try {

            List l = delegator.findByAnd("ArTransaction", MapMaker.get("customerCode", customerCode, "transactionType", "P"));

            Date paymentDate1 = null;
            double paymentAmount1 = 0;
            String referenceNumber1 = null;
            for (int count = 0; count < l.size(); count++) {

                BaseValue value = (BaseValue) l.get(count);

                // The first row is whatever `findByAnd` returns first, because no sort order is
                // given.
                if (count == 0) {
                    paymentDate1 = value.getDate("transactionDate");
                    referenceNumber1 = value.getString("transactionReferenceNumber");
                }

                String reference = value.getString("transactionReferenceNumber");
                // Example: references "123" (50.0), "O" (20.0) and null (5.0) sum to 50.0.
                if ((reference != null) && (!reference.equals("O"))) {
                    paymentAmount1 += value.getAsDouble("amount");
                }

            }

            l = delegator.findByAnd("ArTransactionHistory", MapMaker.get("customerCode", customerCode, "transactionType", "P"));

            Date paymentDate2 = null;
            double paymentAmount2 = 0;
            String referenceNumber2 = null;
            for (int count = 0; count < l.size(); count++) {

                BaseValue value = (BaseValue) l.get(count);

                if (count == 0) {
                    paymentDate2 = value.getDate("transactionDate");
                    referenceNumber2 = value.getString("reference");
                }
                String invoice = value.getString("invoiceCode");
                // The history filter tests `invoiceCode` rather than the reference field, but uses
                // the same rule: non-null and not "O".
                if ((invoice != null) && (!invoice.equals("O"))) {
                    paymentAmount2 += value.getAsDouble("amount");
                }

            }

            // If either source has no payment rows, neither the customer nor the payment fields
            // change.
            if ((paymentDate1 != null) && (paymentDate2 != null)) {

                // Equal dates make `after` false, so history wins a tie.
                if (paymentDate1.after(paymentDate2)) {
                    customer.set("lastPaymentDate", paymentDate1);
                    this.paymentAmount = paymentAmount1;
                    this.check = referenceNumber1;
                } else {
                    customer.set("lastPaymentDate", paymentDate2);
                    this.paymentAmount = paymentAmount2;
                    this.check = referenceNumber2;
                }
            }

        } catch (GenericEntityException e) {
            Debug.logError(e, "Error setting credit values for customer", module);
        }
    }

    // get last payment amount
    public double getPaymentAmount() {
        return paymentAmount;
    }

    // get check
    public String getCheck() {
        return check;
    }

    // get customer status
    public String getCustomerStatus() {
        // Reads the in-memory customer, so it reflects any status set but not yet stored.
        return customer.getString("status");
    }

    // change Credit Hold Status
    public int changeCreditHoldStatus() {
        // Toggles "A" to "H" and returns 1, or "H" to "A" and returns 2. It returns 0 for any
        // other status or when `store` fails, and in that case the in-memory status has already
        // changed. A null status throws `NullPointerException` from `equals`.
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
}
