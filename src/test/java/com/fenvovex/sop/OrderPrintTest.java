package com.fenvovex.sop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;

/** Shipping paper and invoice print, sp/orderprint.jsp?mode=S|I (sp6020, sp6040), the invoice PDF and its e-mail copy. */
public class OrderPrintTest {

    private static final String URL = "/sp/orderprint.jsp";

    @Test
    public void printShipperThenInvoiceOfAnEnteredOrder() throws Exception {
        SopTestData.division("P1");
        SopTestData.customer("SP100", "PRINT CUSTOMER");
        SopTestData.item("SPITEM1", "PRINT ITEM ONE", "SPW", 100, 4, 12);
        TestSupport.Browser b = SopTestData.browser();
        String orderCode = SopTestData.enterOrder(b, "P1", "SP100", "SPW", "SPITEM1", 2);

        String page = b.get(URL + "?mode=S");
        assertTrue(page, page.contains("Shipping Paper Print"));
        page = b.post(URL, "action=print&divisionCode=P1&startOrder=" + orderCode);
        assertTrue(page, page.contains("1 records."));
        assertEquals("P", SopTestData.header("P1", orderCode).getString("status"));

        page = b.get(URL + "?mode=I");
        assertTrue(page, page.contains("Invoice Print"));
        page = b.post(URL, "action=print&divisionCode=P1&startOrder=" + orderCode + "&invoiceDate=03/02/2026");
        assertTrue(page, page.contains("/rpt/orderPrint.pdf"));
        GenericValue header = SopTestData.header("P1", orderCode);
        assertEquals("I", header.getString("status"));
        assertTrue(header.getString("invoiceCode") != null && header.getString("invoiceCode").trim().length() > 0);
        // Only the first ten characters, the date part, are compared, because the stored value's
        // text may carry a time as well.
        assertEquals(java.sql.Date.valueOf("2026-03-02").toString(), header.get("invoiceDate").toString().substring(0, 10));
        // 24.0 matches the 2 units entered times the 12 given to item.
        assertEquals(24.0, header.getDouble("totalMerchandiseAmount").doubleValue(), 0.001);
        String pdf = b.get("/rpt/orderPrint.pdf");
        assertTrue(b.status == 200 && pdf.startsWith("%PDF"));
        String html = b.get("/rpt/orderPrint.html");
        assertTrue(html, html.contains("SPITEM1") && html.contains(header.getString("invoiceCode")));
        // the customer and the totals once; the closing record is no second line
        assertTrue(html, html.contains("PRINT CUSTOMER") && html.contains("Total 24.00") && html.indexOf("SPITEM1") == html.lastIndexOf("SPITEM1"));
    }

    /**
     * A customer with pricePickFlag N is printed through a shipper layout whose PRINT_PRICING
     * argument is S. The paper must show the item without its 12.00 unit price or 24.00 extension.
     */
    @Test
    public void shipperWithoutPricesForACustomerWithoutPricePick() throws Exception {
        SopTestData.division("P1");
        SopTestData.customer("SPNOPRC", "NO PRICES CUSTOMER", "pricePickFlag", "N");
        SopTestData.item("SPNPITEM", "NO PRICES ITEM", "SPW", 100, 4, 12);
        TestSupport.Browser b = SopTestData.browser();
        String orderCode = SopTestData.enterOrder(b, "P1", "SPNOPRC", "SPW", "SPNPITEM", 2);
        // The layout is added under report type shipperPrint as row 0, and that row is opened for
        // arguments before the argument is added.
        b.post("/fm/multipage.jsp", "action=type&reportType=shipperPrint");
        b.post("/fm/multipage.jsp", "action=add&description=NP+Shipper");
        b.get("/fm/multipage.jsp?action=args&row=0");
        assertTrue(b.post("/fm/multipage.jsp", "action=addArg&argument=PRINT_PRICING&value=S").contains("PRINT_PRICING set."));
        b.get(URL + "?mode=S");
        b.post(URL, "action=print&divisionCode=P1&startOrder=" + orderCode);
        String html = b.get("/rpt/orderPrint.html");
        // Row 0 is deleted before the assertion, so the layout is removed even when the check
        // fails.
        b.get("/fm/multipage.jsp?action=delete&row=0");
        assertTrue(html, html.contains("SPNPITEM") && !html.contains("12.00") && !html.contains("24.00"));
    }

    /**
     * A customer stored with a null ship-via must still get an invoice; this invoice print is
     * posted without an invoice date.
     */
    @Test
    public void invoiceOfAnOrderWithNoShipVia() throws Exception {
        SopTestData.division("P1");
        SopTestData.customer("SPNOVIA", "NO SHIP VIA CUSTOMER", "shipViaCode", null);
        SopTestData.item("SPNVITEM", "NO SHIP VIA ITEM", "SPW", 100, 4, 12);
        TestSupport.Browser b = SopTestData.browser();
        String orderCode = SopTestData.enterOrder(b, "P1", "SPNOVIA", "SPW", "SPNVITEM", 2);
        b.get(URL + "?mode=S");
        b.post(URL, "action=print&divisionCode=P1&startOrder=" + orderCode);
        b.get(URL + "?mode=I");
        String page = b.post(URL, "action=print&divisionCode=P1&startOrder=" + orderCode);
        assertTrue(page, page.contains("/rpt/orderPrint.pdf"));
        assertTrue(b.get("/rpt/orderPrint.html").contains("SPNVITEM"));
    }

    /**
     * Creates state tax authority TQ at a rate of 10 with freight not taxable, then enters an
     * order with a freight amount of 7 for a taxable customer in that state.
     */
    @Test
    public void freightNotTaxedByAStateAuthorityMadeOnItsScreen() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        b.post("/fm/tax.jsp", "action=new");
        String page = b.post("/fm/tax.jsp", "action=save&stateTaxCode=TQ&authorityName=TQ STATE&rate=10&freightTaxableFlag=N&allowUse=Y");
        assertTrue(page, page.contains("TQ added."));
        SopTestData.division("P1");
        SopTestData.customer("SPTAX", "TAXED CUSTOMER", "stateTaxCode", "TQ", "defaultTaxableFlag", "Y");
        SopTestData.item("SPTXITEM", "TAXED ITEM", "SPW", 100, 4, 12);
        b = SopTestData.browser();
        b.get("/sop/sop.jsp?entry=true");
        page = b.post("/sop/sop.jsp", "action=new&orderType=O&divisionCode=P1&customerCode=SPTAX&warehouseCode=SPW");
        String orderCode = page.replaceAll("(?s).*<span id=\"orderCode\">([^<]*)</span>.*", "$1");
        b.post("/sop/sop.jsp", "action=addLine&lineType=S&itemCode=SPTXITEM&quantity=2");
        // Freight is set with saveHeader after the line is added and before exit.
        b.post("/sop/sop.jsp", "action=saveHeader&freightAmount=7");
        b.post("/sop/sop.jsp", "action=exit");
        b.get(URL + "?mode=S");
        b.post(URL, "action=print&divisionCode=P1&startOrder=" + orderCode);
        b.get(URL + "?mode=I");
        b.post(URL, "action=print&divisionCode=P1&startOrder=" + orderCode);
        GenericValue header = SopTestData.header("P1", orderCode);
        assertEquals(7.0, header.getDouble("freightAmount").doubleValue(), 0.001);
        // 2.4 is 10 percent of the 24 of merchandise alone; taxing the 7 of freight as well would
        // give 3.1.
        assertEquals(2.4, header.getDouble("salesTax").doubleValue(), 0.001);
    }

    /** One field of SALES ORDER OPTIONS changed on its screen, the others saved as shown. */
    static void salesOrderOption(TestSupport.Browser b, String field, String value) throws Exception {
        // Only inputs whose markup has name followed directly by value match this pattern and are
        // sent back.
        StringBuilder form = new StringBuilder("action=save");
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(b.get("/fm/salesorderoptions.jsp"));
        while (m.find()) {
            // The page's own action field is skipped, because the form already begins with
            // action=save.
            if (!m.group(1).equals("action")) {
                // The given value replaces the page value for the named field only, and every
                // value is URL-encoded as UTF-8.
                form.append('&').append(m.group(1)).append('=').append(java.net.URLEncoder.encode(m.group(1).equals(field) ? value : m.group(2), "UTF-8"));
            }
        }
        assertTrue(b.post("/fm/salesorderoptions.jsp", form.toString()).contains("Saved."));
    }

    /**
     * Invoice e-mail output is turned on through a second browser and turned off again in a
     * finally block, so a failing print does not leave it on for later tests.
     */
    @Test
    public void anInvoiceToBeEmailedGoesToTheEmailQueueWithItsDocument() throws Exception {
        SopTestData.division("P1");
        SopTestData.customer("SPMAIL", "MAILED INVOICE CUSTOMER");
        SopTestData.item("SPMLITEM", "MAILED ITEM", "SPW", 100, 4, 12);
        TestSupport.Browser b = SopTestData.browser();
        String orderCode = SopTestData.enterOrder(b, "P1", "SPMAIL", "SPW", "SPMLITEM", 2);
        TestSupport.Browser admin = TestSupport.browser();
        salesOrderOption(admin, "invoiceOutputEmail", "Y");
        String page;
        try {
            b.get(URL + "?mode=I");
            page = b.post(URL, "action=print&divisionCode=P1&startOrder=" + orderCode);
        } finally {
            salesOrderOption(admin, "invoiceOutputEmail", "N");
        }
        // The compose link is cut out of the anchor that names the order, and its &amp; entities
        // are turned back into & before the link is followed.
        String link = page.replaceAll("(?s).*<a href=\"([^\"]*)\">Send order " + orderCode + " by email.*", "$1").replace("&amp;", "&");
        assertTrue(page, link.startsWith("/gen/emailqueue.jsp?action=compose&reportInfoCode="));
        assertTrue(admin.get(link).contains("name=\"reportInfoCode\""));
        // Sending reuses the link's query string with compose replaced by send, adding recipient,
        // subject, message and format.
        admin.post("/gen/emailqueue.jsp", link.substring(link.indexOf('?') + 1).replace("compose", "send")
                + "&sendTo=buyer%40example.com&subject=Invoice+" + orderCode + "&message=Attached&format=pdf");
        // One EmailQueue row with that recipient and subject shows that the mail was queued.
        assertEquals(1, SopTestData.delegator().findByAnd("EmailQueue", org.ofbiz.base.util.UtilMisc.toMap("sendTo",
                "buyer@example.com", "subject", "Invoice " + orderCode)).size());
    }

    /**
     * Two invoice layouts for division PB both force printer SPBAT0. Printing two orders must make
     * one library batch of 2 docs, which is then reprinted to SPBAT1 and deleted.
     */
    @Test
    public void invoicesOfTwoOrdersOnTwoLayoutsPrintAndDeleteAsOneBatchOfTheReportLibrary() throws Exception {
        SopTestData.division("PB");
        SopTestData.customer("SPBATCH", "BATCH CUSTOMER");
        SopTestData.item("SPBTITEM", "BATCH ITEM", "SPW", 100, 4, 12);
        TestSupport.Browser b = SopTestData.browser();
        String first = SopTestData.enterOrder(b, "PB", "SPBATCH", "SPW", "SPBTITEM", 1);
        String second = SopTestData.enterOrder(b, "PB", "SPBATCH", "SPW", "SPBTITEM", 1);
        // One temporary directory per printer; printer i's web command copies each printed file
        // into directory i, so files can be counted per printer.
        File[] printed = {Files.createTempDirectory("invoices").toFile(), Files.createTempDirectory("invoicebatch").toFile()};
        b.post("/fm/multipage.jsp", "action=type&reportType=invoicePrint&divisionCode=PB");
        for (int i = 0; i < 2; i++) {
            SopTestData.delegator().create("Printer", UtilMisc.toMap("printerCode", "SPBAT" + i, "printerType", "DMU",
                    "systemPrinterName", "sp-batch", "webCommand", "cp {FILE_NAME} " + printed[i] + "/"));
            b.post("/fm/multipage.jsp", "action=add&description=PB+copy+" + i);
            b.get("/fm/multipage.jsp?action=args&row=" + i);
            b.post("/fm/multipage.jsp", "action=addArg&argument=DIV&value=PB");
            // Both layouts force SPBAT0, the same printer named in the print post.
            b.post("/fm/multipage.jsp", "action=addArg&argument=FORCE_PRINTER&value=SPBAT0");
        }
        b.get(URL + "?mode=I");
        b.post(URL, "action=print&divisionCode=PB&startOrder=" + first + "&endOrder=" + second + "&printerCode=SPBAT0");

        String library = b.get("/gen/reportinfo.jsp?action=query");
        // The batch number comes from the library row showing 2 Docs; if no row matches,
        // replaceAll returns the page unchanged and the digit check fails.
        String batch = library.replaceAll("(?s).*<td>Batch (\\d+)</td><td>[^<]*</td><td>2 Docs</td>.*", "$1");
        assertTrue(library, batch.matches("\\d+"));
        assertTrue(b.post("/gen/reportinfo.jsp", "action=print&batchCode=" + batch + "&printerCode=SPBAT1").contains("sent to printer SPBAT1"));
        // 4 files match two orders printed on each of the two layouts.
        assertEquals(4, printed[1].list().length);
        String page = b.post("/gen/reportinfo.jsp", "action=delete&batchCode=" + batch);
        assertTrue(page, page.contains("Batch " + batch + " deleted."));
        // No ReportBatch row may still name the deleted batch as its parent.
        assertTrue(SopTestData.delegator().findByAnd("ReportBatch", UtilMisc.toMap("parentBatchCode", new Long(batch))).isEmpty());
    }
}
