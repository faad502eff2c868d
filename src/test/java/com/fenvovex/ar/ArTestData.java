/*
 * Static helpers that seed and read back entity rows for the receivables screen tests. All of them
 * go through delegator(), which calls TestSupport.webapp() before every delegator access. Bank and
 * division rows are created only when absent, so tests can share codes such as B1 and 01.
 * Customers and open items are always created, so each test needs codes that no other test uses.
 * companyField changes one company setting and returns the old value, which callers put back in a
 * finally block.
 */
package com.fenvovex.ar;

import java.sql.Date;

import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;

import com.fenvovex.TestSupport;

/** Customers, banks and open items for the receivables screens, made through the delegator. */
final class ArTestData {

    /**
     * No instances; every member is static.
     */
    private ArTestData() {
    }

    static GenericDelegator delegator() throws Exception {
        TestSupport.webapp();
        return TestSupport.delegator();
    }

    /**
     * Status A and a credit limit of 5000 are fixed. The balance is stored as given and is not
     * summed from the customer's items.
     */
    static void customer(String code, String name, double balance) throws Exception {
        delegator().create("Customer", UtilMisc.toMap("customerCode", code, "name1", name,
                "balance", new Double(balance), "status", "A", "creditLimit", new Double(5000)));
    }

    static void bank(String code) throws Exception {
        if (delegator().findByPrimaryKey("Bank", UtilMisc.toMap("bankCode", code)) == null) {
            delegator().create("Bank", UtilMisc.toMap("bankCode", code));
        }
    }

    static void division(String code) throws Exception {
        if (delegator().findByPrimaryKey("Division", UtilMisc.toMap("divisionCode", code)) == null) {
            delegator().create("Division", UtilMisc.toMap("divisionCode", code, "name", "DIVISION " + code));
        }
    }

    static void invoice(String customer, String division, String reference, String date, double amount,
            double balance) throws Exception {
        // Date.valueOf needs a yyyy-mm-dd string and throws IllegalArgumentException otherwise.
        // The one date fills the transaction, invoice and due dates alike.
        Date d = Date.valueOf(date);
        delegator().create("ArOpenItem", UtilMisc.toMap("customerCode", customer, "divisionCode", division,
                "reference", reference, "accountType", "I", "transactionDate", d, "invoiceDate", d, "dueDate", d,
                "invoiceAmount", new Double(amount), "balance", new Double(balance),
                "numberOfTransactions", new Long(1)));
    }

    /** Sets a field of the company record; gives the value it had, to be put back the same way. */
    static Object companyField(String field, Object value) throws Exception {
        // Requires the CompanyInfo row with recnum 1 to exist.
        org.ofbiz.entity.GenericValue company = delegator().findByPrimaryKey("CompanyInfo", UtilMisc.toMap("recnum", Long.valueOf(1)));
        Object old = company.get(field);
        company.set(field, value);
        company.store();
        return old;
    }

    /**
     * pk is read as alternating field names and values, so "customerCode", "CR100" becomes a
     * one-entry key map.
     */
    static double balance(String entity, Object... pk) throws Exception {
        return delegator().findByPrimaryKey(entity, UtilMisc.toMap(pk)).getDouble("balance").doubleValue();
    }
}
