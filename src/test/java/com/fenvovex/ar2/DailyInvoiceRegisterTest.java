/*
 * Covers two modes of one screen. The first test inserts register rows for divisions D1 and D2,
 * queries D1 for its counts and invoice total and fetches the PDF. It then posts update and checks
 * that the queried rows are marked printed and no longer listed. The second test builds a real
 * invoiced order through the sales order entry, print and invoice update screens, then checks the
 * sales report's amount, cost and profit percent for that division.
 */
package com.fenvovex.ar2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;

import com.fenvovex.TestSupport;

/** Daily invoice register and daily merchandise sales report, ar/dailyinvoicesalesreport.jsp (ar6015). */
public class DailyInvoiceRegisterTest {

    /**
     * The AR amount is merchandise plus tax; freight, other charges and deposit stay at zero.
     */
    private static void row(GenericDelegator d, String division, String invoice, String type, double merch, double tax)
            throws Exception {
        d.create("DailyInvoiceRegister", UtilMisc.toMap("divisionCode", division, "invoiceCode", invoice,
                "documentType", type, "customerCode", "DI100", "invoiceDate", java.sql.Date.valueOf("2026-03-02"),
                "merchandiseAmount", new Double(merch), "freightAmount", new Double(0), "otherChanges", new Double(0),
                "taxAmount", new Double(tax), "depositAmount", new Double(0), "arAmount", new Double(merch + tax)));
    }

    @Test
    public void registerOfADivisionWithTotalsThenUpdateMarksItPrinted() throws Exception {
        TestSupport.webapp();
        GenericDelegator d = TestSupport.delegator();
        row(d, "D1", "DI1", "I", 100, 8);
        // The C row is the one counted as a credit memo. Its amounts are negative, so it lowers
        // the division total.
        row(d, "D1", "DI2", "C", -20, -1.5);
        row(d, "D2", "DI3", "I", 40, 0);

        TestSupport.Browser b = TestSupport.browser();
        String url = "/ar/dailyinvoicesalesreport.jsp";
        b.get(url);
        // The lowercase d1 still selects the D1 rows, and DI3 of division D2 stays out.
        String page = b.post(url, "action=query&divisionCode=d1");
        assertTrue(page, page.contains("DI1") && page.contains("DI2") && !page.contains("DI3"));
        assertTrue(page, page.contains("<span id=\"invoices\">1</span>") && page.contains("<span id=\"creditMemos\">1</span>"));
        // This is the sum of the two D1 AR amounts: (100 + 8) + (-20 - 1.5) = 86.5.
        assertTrue(page, page.contains("<span id=\"invoiceAmount\">86.5</span>"));
        String pdf = b.get("/rpt/dailyInvoice.pdf");
        assertTrue(pdf.length() > 300 ? pdf.substring(0, 300) : pdf, b.status == 200 && pdf.startsWith("%PDF"));

        // Update acts on the two D1 rows just queried. Afterwards they carry updateCode P, and a
        // new D1 query finds nothing.
        page = b.post(url, "action=update");
        assertTrue(page, page.contains("2 invoices updated."));
        assertEquals(2, d.findByAnd("DailyInvoiceRegister", UtilMisc.toMap("divisionCode", "D1", "updateCode", "P")).size());
        page = b.post(url, "action=query&divisionCode=D1");
        assertTrue(page, page.contains("id=\"noRecords\""));
    }

    @Test
    public void merchandiseSalesOfTheInvoicedLinesWithCostAndProfit() throws Exception {
        com.fenvovex.sop.SopTestData.division("DS");
        com.fenvovex.sop.SopTestData.customer("DS100", "SALES REPORT CUSTOMER");
        com.fenvovex.sop.SopTestData.item("DSITEM", "SALES REPORT ITEM", "DSW", 100, 4, 10);
        TestSupport.Browser b = com.fenvovex.sop.SopTestData.browser();
        String order = com.fenvovex.sop.SopTestData.enterOrder(b, "DS", "DS100", "DSW", "DSITEM", 3);
        // The order is printed as an invoice dated 03/02/2026. Invoice update then runs for just
        // that order and division, over a date range that brackets that date.
        b.get("/sp/orderprint.jsp?mode=I");
        b.post("/sp/orderprint.jsp", "action=print&divisionCode=DS&startOrder=" + order + "&invoiceDate=03/02/2026");
        b.get("/sp/invoiceupdate.jsp");
        b.post("/sp/invoiceupdate.jsp", "action=update&updateOption=1&startDivision=DS&endDivision=DS&startOrder=" + order
                + "&endOrder=" + order + "&startDate=03/01/2026&endDate=03/03/2026");

        String url = "/ar/dailyinvoicesalesreport.jsp";
        b.get(url);
        String page = b.post(url, "action=salesReport&divisionCode=DS");
        // From the asserted figures, a total of 30.0 and a cost of 12.0 give (30 - 12) / 30 x 100
        // = 60.0 percent profit.
        assertTrue(page, page.contains("<td>DS</td><td>DSW</td>") && page.contains("<span id=\"totalAmount\">30.0</span>")
                && page.contains("<span id=\"calculatedCost\">12.0</span>") && page.contains("<span id=\"profitPercent\">60.0</span>"));
        String pdf = b.get("/rpt/dailyInvoice.pdf");
        assertTrue(pdf.length() > 300 ? pdf.substring(0, 300) : pdf, b.status == 200 && pdf.startsWith("%PDF"));
    }
}
