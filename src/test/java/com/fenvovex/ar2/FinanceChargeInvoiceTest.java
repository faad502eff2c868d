/*
 * Inserts one customer with an address and one type F open item under reference 9F2604, then
 * prints the finance charge invoices for that reference. It follows the page's link to the stored
 * report in both PDF and HTML form to check the printed fields. It then checks the message for a
 * reference with nothing to print. Last, it sets the operator's printer assignment to FCX for one
 * post and checks the message for a missing report group row.
 */
package com.fenvovex.ar2;

import static org.junit.Assert.assertTrue;

import java.sql.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;

import com.fenvovex.TestSupport;

/** Finance charge invoices, ar/financechargeinvoice.jsp (ar3030). */
public class FinanceChargeInvoiceTest {

    @Test
    public void eachFinanceChargeOfTheReferenceIsPrintedAsAStoredInvoice() throws Exception {
        TestSupport.webapp();
        GenericDelegator d = TestSupport.delegator();
        d.create("Customer", UtilMisc.toMap("customerCode", "FI200", "name1", "CHARGED CUSTOMER", "status", "A",
                "address1", "1 MAIN ST", "city", "TOWN", "state", "ST", "zip", "12345"));
        // operators without an assignment (999) file report group 1 without printing it (seed data)
        Date day = Date.valueOf("2026-04-30");
        d.create("ArOpenItem", UtilMisc.toMap("customerCode", "FI200", "divisionCode", "01", "reference", "9F2604",
                "accountType", "F", "transactionDate", day, "dueDate", day, "invoiceAmount", new Double(12.5),
                "balance", new Double(12.5), "numberOfTransactions", new Long(1)));

        TestSupport.Browser b = TestSupport.browser();
        String url = "/ar/financechargeinvoice.jsp";
        // The reference is posted in lowercase and still matches 9F2604.
        String page = b.post(url, "action=print&reference=9f2604&invoiceDate=04/30/2026&startCustomer=FI200&endCustomer=FI200");
        assertTrue(page, page.contains("<span id=\"count\">1</span>") && page.contains("FI200"));
        // The stored report's numeric id is taken from the page's link and used for both the PDF
        // and the HTML rendering.
        Matcher m = Pattern.compile("/rpt/(\\d+)\\.pdf\\?existingReport=true").matcher(page);
        assertTrue(page, m.find());
        String pdf = b.get("/rpt/" + m.group(1) + ".pdf?existingReport=true");
        assertTrue(pdf.length() > 300 ? pdf.substring(0, 300) : pdf, b.status == 200 && pdf.startsWith("%PDF"));
        String html = b.get("/rpt/" + m.group(1) + ".html?existingReport=true");
        // The HTML joins the address as address1 / city, state zip. It shows the 12.5 balance with
        // two decimals, 12.50, both on the line and in the total.
        assertTrue(html, html.contains(">FI200<") && html.contains(">CHARGED CUSTOMER<") && html.contains("1 MAIN ST / TOWN, ST 12345")
                && html.contains(">9F2604<") && html.contains(">04/30/2026<") && html.contains(">12.50<") && html.contains(">Total 12.50<"));

        page = b.post(url, "action=print&reference=9F1101&startCustomer=FI200&endCustomer=FI200");
        assertTrue(page, page.contains("No finance charges 9F1101 to print."));

        // an operator whose printer assignment has no row for report group 1 is told so
        org.ofbiz.entity.GenericValue op = d.findByPrimaryKey("Operator", UtilMisc.toMap("loginName", "tester"));
        op.set("printerAssignmentCode", "FCX");
        op.store();
        // The finally block sets printerAssignmentCode back to null even if the post throws, so
        // later posts as operator tester are not left with FCX.
        try {
            page = TestSupport.browser().post(url, "action=print&reference=9F2604&startCustomer=FI200&endCustomer=FI200");
        } finally {
            op.set("printerAssignmentCode", null);
            op.store();
        }
        assertTrue(page, page.contains("The invoices were not printed: Invalid printer assignment FCX 1"));
    }
}
