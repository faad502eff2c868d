/*
 * Seeds open items with set due and discount dates, runs the cash-flow page from a fixed report
 * date with 7-day payment intervals, and checks how the balances land in its four columns. Runs
 * cover discounts not taken and taken, detail and a summary by vendor, and each is followed by the
 * PDF, or the CSV, of that run.
 */
package com.fenvovex.ap2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Date;
import java.util.Map;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;

import com.fenvovex.TestSupport;

/** ap/cashflowanalysis.jsp: open items spread over the payment weeks by due date or discount date. */
public class CashFlowAnalysisTest {

    /**
     * Short form for the first test: vendor CF1 and division CFD.
     */
    private static void item(String voucher, String due, String discountDate, double balance, double discount) throws Exception {
        item("CF1", "CFD", voucher, due, discountDate, balance, discount);
    }

    /**
     * Invoice amount and balance get the same value, as do the discount and its balance, so every
     * item is fully open; a null discount date is stored as null.
     */
    private static void item(String vendor, String division, String voucher, String due, String discountDate, double balance, double discount) throws Exception {
        Map m = UtilMisc.toMap("vendorCode", vendor, "voucherCode", voucher, "invoiceCode", "I" + voucher, "dueDate", Date.valueOf(due),
                "invoicePartialFlag", "I", "openItemType", "0", "divisionCode", division);
        m.put("discountDate", discountDate == null ? null : Date.valueOf(discountDate));
        m.put("invoiceAmount", new Double(balance));
        m.put("invoiceBalance", new Double(balance));
        m.put("discountAmount", new Double(discount));
        m.put("discountBalance", new Double(discount));
        TestSupport.delegator().create("ApOpenItem", m);
    }

    @Test
    public void itemsFallInThePaymentColumns() throws Exception {
        TestSupport.delegator().create("Vendor", UtilMisc.toMap("vendorCode", "CF1", "name", "Cash Flow Vendor"));
        // Due dates fall 2, 8 and 15 days after the report date, one item in each of the first
        // three columns.
        item("CFV1", "2026-12-03", null, 100, 0);
        item("CFV2", "2026-12-09", "2026-12-02", 200, 4);
        item("CFV3", "2026-12-16", null, 300, 0);
        TestSupport.Browser b = TestSupport.browser();
        // Without discount advantage, each item sits at its due date, and CFV2's discount of 4 is
        // counted as lost.
        String page = b.get("/ap/cashflowanalysis.jsp?run=Y&reportDate=12/01/26&paymentInterval=7&discountAdvantage=N&divisionCode=CFD&sortOption=1");
        assertTrue(page, page.contains("<span id=\"totals\">100.0 / 200.0 / 300.0 / 0.0</span>"));
        assertTrue(page, page.contains("<span id=\"discountLost\">4.0</span>"));
        assertTrue(page, page.contains("<td>CF1</td><td>Cash Flow Vendor</td><td>CFV2</td>"));

        // With discount advantage, CFV2 moves to its discount date, one day after the report date,
        // paying 200 - 4 = 196 in the first column beside CFV1's 100, for 296, and nothing is
        // lost.
        page = b.get("/ap/cashflowanalysis.jsp?run=Y&reportDate=12/01/26&paymentInterval=7&discountAdvantage=Y&divisionCode=CFD&sortOption=1");
        assertTrue(page, page.contains("<span id=\"totals\">296.0 / 0.0 / 300.0 / 0.0</span>"));
        assertTrue(page, page.contains("<span id=\"discountLost\">0.0</span>"));
        String pdf = b.get("/rpt/cashFlowAnalysis.pdf");
        assertEquals(200, b.status);
        assertTrue(pdf.startsWith("%PDF"));
    }

    @Test
    public void summarizeByVendorTotalsTheColumns() throws Exception {
        item("CS1", "CFS", "CSV1", "2026-12-03", null, 100, 0);
        item("CS1", "CFS", "CSV2", "2026-12-10", null, 50, 2);
        item("CS2", "CFS", "CSV3", "2026-12-16", null, 300, 0);
        TestSupport.Browser b = TestSupport.browser();
        // CS1's items fall in the first two columns, 100 + 50 = 150 with 2 of discount over 2
        // items; CS2's 300 is due 15 days out, in the third column.
        String page = b.get("/ap/cashflowanalysis.jsp?run=Y&reportDate=12/01/26&paymentInterval=7&discountAdvantage=N&divisionCode=CFS&summaryField=vendorCode");
        assertTrue(page, page.contains("<td>CS1</td><td>150.0</td><td>100.0</td><td>50.0</td><td>0.0</td><td>0.0</td><td>2.0</td><td>2</td>"));
        assertTrue(page, page.contains("<td>CS2</td><td>300.0</td><td>0.0</td><td>0.0</td><td>300.0</td><td>0.0</td><td>0.0</td><td>1</td>"));
        String pdf = b.get("/rpt/cashFlowAnalysis.pdf");
        assertEquals(200, b.status);
        assertTrue(pdf.startsWith("%PDF"));
        // The CSV writes amounts with two decimals, as 150.00.
        String csv = b.get("/rpt/cashFlowAnalysis.csv");
        assertTrue(csv, csv.contains("CS1") && csv.contains("150.00") && csv.contains("300.00"));
    }
}
