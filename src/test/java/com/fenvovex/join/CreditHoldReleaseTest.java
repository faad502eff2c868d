/*
 * Seeds a customer on hold with one held order and one open receivable, then runs the credit hold
 * report to reach the release page. It walks the release page's actions in order: find, aging,
 * release of the order, and release of the customer. The later actions post no keys, so they act
 * on the order that find loaded into the same browser session.
 */
package com.fenvovex.join;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Date;
import java.util.Map;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;

import com.fenvovex.TestSupport;

/** Credit hold release, sp/creditholdrelease.jsp, reached from the credit hold report. */
public class CreditHoldReleaseTest {

    @Test
    public void heldOrderReleasedFromTheReport() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        GenericDelegator d = TestSupport.delegator();
        // The creditHoldReport report type is created only when it is missing, so the test also
        // runs against a database that already has it.
        if (d.findByAnd("ReportType", UtilMisc.toMap("reportType", "creditHoldReport")).isEmpty()) {
            Map t = UtilMisc.toMap("reportTypeCode", d.getNextSeqIdLong("ReportType"), "reportType", "creditHoldReport",
                    "reportGroup", "1", "description", "SP Credit Hold Report", "permanent", "N");
            t.put("multiPage", "N");
            d.create("ReportType", t);
        }
        // Status H on both the customer and the order, with holdFlag S on the header, is the held
        // state that the report and the release page start from.
        d.create("Customer", UtilMisc.toMap("customerCode", "JNHOLD1", "name1", "HELD CUSTOMER", "status", "H"));
        Map h = UtilMisc.toMap("divisionCode", "J1", "orderCode", "JH001", "customerCode", "JNHOLD1",
                "orderDate", Date.valueOf("2026-05-04"), "orderType", "O", "status", "H");
        h.put("holdFlag", "S");
        h.put("orderValue", new Double(120));
        d.create("SalesOrderHeader", h);
        d.create("SalesOrderDetail", UtilMisc.toMap("divisionCode", "J1", "orderCode", "JH001", "lineNumber", new Long(1),
                "lineType", "S", "itemCode", "JNITEM", "quantityDue", new Double(2)));
        // The open item's balance of 75.5 is what the release page shows as the open balance, and
        // its reference JINV1 is what the aging action lists.
        Map o = UtilMisc.toMap("customerCode", "JNHOLD1", "divisionCode", "J1", "reference", "JINV1", "accountType", "I",
                "balance", new Double(75.5), "invoiceAmount", new Double(75.5));
        o.put("transactionDate", Date.valueOf("2026-04-01"));
        o.put("dueDate", Date.valueOf("2026-05-01"));
        d.create("ArOpenItem", o);

        String report = b.post("/sp/creditholdreport.jsp", "action=query&startDate=05/01/2026&endDate=05/31/2026");
        assertTrue(report, report.contains("creditholdrelease.jsp?action=find&amp;divisionCode=J1&amp;orderCode=JH001"));
        String page = b.get("/sp/creditholdrelease.jsp?action=find&divisionCode=J1&orderCode=JH001");
        assertTrue(page, page.contains("HELD CUSTOMER") && page.contains("<td id=\"openBalance\">75.5</td>"));
        page = b.post("/sp/creditholdrelease.jsp", "action=aging");
        assertTrue(page, page.contains("JINV1"));

        // Release moves the order's status from H to S, which is checked both on the page and in
        // the database. Releasing the customer then moves its status from H to A.
        page = b.post("/sp/creditholdrelease.jsp", "action=release");
        assertTrue(page, page.contains("released, status S"));
        assertEquals("S", d.findByPrimaryKey("SalesOrderHeader",
                UtilMisc.toMap("divisionCode", "J1", "orderCode", "JH001")).getString("status"));

        page = b.post("/sp/creditholdrelease.jsp", "action=customerHold");
        assertTrue(page, page.contains("released from credit hold"));
        assertEquals("A", d.findByPrimaryKey("Customer", UtilMisc.toMap("customerCode", "JNHOLD1")).getString("status"));
    }
}
