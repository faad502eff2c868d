/*
 * Inserts two sales invoices and one credit for one state tax code, across counties K1 and K2. It
 * runs the sales tax report for that state and checks that detail lines come before each county
 * subtotal. It also checks the grand totals and the PDF.
 */
package com.fenvovex.ar2;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;

import com.fenvovex.TestSupport;

/** Sales tax report, ar/salestax.jsp (ar6050). */
public class SalesTaxTest {

    /**
     * Every invoice has city C1 and a taxable amount equal to its subtotal; discounts, freight and
     * other charges are zero.
     */
    private static void invoice(GenericDelegator d, String code, String type, String state, String county, double subTotal,
            double tax) throws Exception {
        d.create("InvoiceHeader", UtilMisc.toMap("divisionCode", "01", "invoiceCode", code, "customerCode", "ST100",
                "orderType", type, "stateTaxCode", state, "countyTaxCode", county, "cityTaxCode", "C1",
                "subTotal", new Double(subTotal), "discountAmount", new Double(0), "tradeDiscAmount", new Double(0),
                "freightAmount", new Double(0), "otherCharges", new Double(0), "taxableAmount", new Double(subTotal),
                "nonTaxableAmount", new Double(0), "salesTax", new Double(tax),
                "invoiceDate", java.sql.Date.valueOf("2026-03-02")));
    }

    @Test
    public void invoicesSubtotalledByTaxCodeWithCreditsApart() throws Exception {
        TestSupport.webapp();
        GenericDelegator d = TestSupport.delegator();
        invoice(d, "ST1", "O", "TX", "K1", 100, 8);
        // Order type C carries negative amounts and is totalled apart from sales.
        invoice(d, "ST2", "C", "TX", "K1", -20, -1.6);
        invoice(d, "ST3", "O", "TX", "K2", 50, 4);

        TestSupport.Browser b = TestSupport.browser();
        b.get("/ar/salestax.jsp");
        String page = b.post("/ar/salestax.jsp", "action=query&historyOption=mtd&summaryOption=D&stateTaxCode=tx");
        // detail lines, then the county K1 subtotal before the K2 invoice
        int st2 = page.indexOf(">ST2<"), k1 = page.indexOf(">TX-K1<"), st3 = page.indexOf(">ST3<");
        assertTrue(page, st2 > 0 && k1 > st2 && st3 > k1);
        // Sales count only the O invoices, 100 + 50 = 150. The credit's -20 goes to grandCredits
        // instead.
        assertTrue(page, page.contains("<span id=\"grandSales\">150.0</span>"));
        assertTrue(page, page.contains("<span id=\"grandCredits\">-20.0</span>"));
        // The tax total includes the credit's tax: 8 - 1.6 + 4 = 10.4.
        assertTrue(page, page.contains("<span id=\"grandSalesTax\">10.4</span>"));
        String pdf = b.get("/rpt/salesTax.pdf");
        assertTrue(pdf.length() > 300 ? pdf.substring(0, 300) : pdf, b.status == 200 && pdf.startsWith("%PDF"));
    }
}
