/*
 * Places a vendor's expense lines and one payment in the month before the company's business date,
 * then checks the vendor history row for that month and the PDF and HTML reports.
 */
package com.fenvovex.ap2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Date;
import java.util.Calendar;
import java.util.Map;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;

import com.fenvovex.TestSupport;
import com.fenvovex.rules.CompanyInfo;

/** ap/vendorhistory.jsp: a vendor's billing and payments in the months before the business date. */
public class VendorHistoryTest {

    @Test
    public void lastMonthsBillingAndPaymentsAreShown() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        Calendar cal = Calendar.getInstance();
        cal.setTime(CompanyInfo.getCompanyInfo(TestSupport.delegator()).getBusinessDate());
        // Setting the day to 5 before stepping back a month keeps the date inside the previous
        // month, whatever day the business date falls on.
        cal.set(Calendar.DAY_OF_MONTH, 5);
        cal.add(Calendar.MONTH, -1);
        Date lastMonth = new Date(cal.getTimeInMillis());
        // The label is year/month with the month numbered from 1, as the page prints it.
        String label = cal.get(Calendar.YEAR) + "/" + (cal.get(Calendar.MONTH) + 1);
        TestSupport.delegator().create("Vendor", UtilMisc.toMap("vendorCode", "VH1", "name", "History Vendor"));
        // voucher VHV0 has two expense lines: still two vouchers
        for (int i = 0; i < 3; i++) {
            // i % 2 gives vouchers VHV0, VHV1, VHV0 with amounts 100, 101 and 102.
            Map m = UtilMisc.toMap("vendorCode", "VH1", "voucherCode", "VHV" + (i % 2), "invoiceDate", lastMonth);
            m.put("invoiceAmount", new Double(100 + i));
            TestSupport.delegator().create("ApExpenseHistory", m);
        }
        Map m = UtilMisc.toMap("vendorCode", "VH1", "voucherCode", "VHV0", "dueDate", lastMonth, "partialPaidFlag", "I");
        m.put("checkAmount", new Double(80));
        TestSupport.delegator().create("ApHistory", m);

        String page = b.get("/ap/vendorhistory.jsp?run=Y&startVendor=VH1&endVendor=VH1&groupBy=1");
        // The row shows 100 + 101 + 102 = 303 billed, 80 paid and 2 distinct vouchers.
        assertTrue(page, page.contains("<td>VH1</td><td>History Vendor</td><td>" + label + "</td><td>303.0</td><td>80.0</td><td>2</td>"));
        assertTrue(page, page.contains("12 records."));
        String pdf = b.get("/rpt/vendorHistory.pdf");
        assertEquals(200, b.status);
        assertTrue(pdf.startsWith("%PDF"));
        String html = b.get("/rpt/vendorHistory.html");
        // The HTML report formats amounts with two decimals.
        assertTrue(html, html.contains("VH1") && html.contains("303.00") && html.contains("80.00"));
    }
}
