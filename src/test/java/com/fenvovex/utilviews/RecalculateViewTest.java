/*
 * Seeds customer UVR1 with a stale balance of 999 and two open invoice items of 100 and 50. It
 * then posts option 1 to the recalculate screen and expects the balance to become the items' sum.
 * An unknown option must be refused with a message. Because option 1 rewrites every customer, all
 * customers are read first and the others are stored back afterwards.
 */
package com.fenvovex.utilviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Date;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;

/**
 * Recalculate balances: option 1 sets each customer's balance to the sum of its open items.
 */
public class RecalculateViewTest {

    @Test
    public void theArBalanceIsRecalculatedFromTheOpenItems() throws Exception {
        GenericDelegator d = TestSupport.delegator();
        d.create("Customer", UtilMisc.toMap("customerCode", "UVR1", "name1", "RECALC CUSTOMER", "status", "A",
                "balance", new Double(999)));
        // One date serves as transaction, invoice and due date, since the test checks only the
        // balances.
        Date day = Date.valueOf("2026-02-10");
        d.create("ArOpenItem", UtilMisc.toMap("customerCode", "UVR1", "divisionCode", "01", "reference", "UVR1A",
                "accountType", "I", "transactionDate", day, "invoiceDate", day, "dueDate", day,
                "invoiceAmount", new Double(100), "balance", new Double(100), "numberOfTransactions", new Long(1)));
        d.create("ArOpenItem", UtilMisc.toMap("customerCode", "UVR1", "divisionCode", "01", "reference", "UVR1B",
                "accountType", "I", "transactionDate", day, "invoiceDate", day, "dueDate", day,
                "invoiceAmount", new Double(50), "balance", new Double(50), "numberOfTransactions", new Long(1)));

        // the run covers every customer: the others get their balances back afterwards
        List before = d.findAll("Customer");

        TestSupport.Browser b = TestSupport.browser();
        String menu = b.get("/menu.jsp");
        // The same menu check also covers the links to the catalog conversion and store XML import
        // screens.
        assertTrue(menu, menu.contains("/util/recalculate.jsp?returnUrl=none&amp;firstVisit=true\">RECALCULATE BALANCES AND HISTORY</a>"));
        assertTrue(menu, menu.contains("/util/categorycatalogconversion.jsp?returnUrl=none&amp;firstVisit=true\">MERCHANDISE CLASSES TO WEB CATALOG</a>"));
        assertTrue(menu, menu.contains("/util/yahooimport.jsp?returnUrl=none&amp;firstVisit=true\">STORE XML IMPORT</a>"));
        // The count after "Customers processed" is not checked, since it depends on the whole
        // customer table.
        String page = b.post("/util/recalculate.jsp", "runOption=1");
        assertEquals(200, b.status);
        assertTrue(page, page.contains("Done: Customers processed : "));
        page = b.post("/util/recalculate.jsp", "runOption=x");
        // An option that is not in the list gets the failure message.
        assertTrue(page, page.contains("Failed: Pick a recalculation from the list."));
        // 150 = 100 + 50, the two open items' balances; the seeded 999 is replaced, not added to.
        assertEquals(150.0, d.findByPrimaryKey("Customer", UtilMisc.toMap("customerCode", "UVR1"))
                .getDouble("balance").doubleValue(), 0.001);

        // Every customer except UVR1 is written back from the snapshot, and this only happens once
        // all the asserts above have passed.
        for (Iterator it = before.iterator(); it.hasNext(); ) {
            GenericValue c = (GenericValue) it.next();
            if (!"UVR1".equals(c.getString("customerCode"))) {
                // store writes the whole earlier value back, restoring the balance and any other
                // field the run changed.
                d.store(c);
            }
        }
    }
}
