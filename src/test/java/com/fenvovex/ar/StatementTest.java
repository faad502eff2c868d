package com.fenvovex.ar;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.fenvovex.TestSupport;

/** Customer statements, ar/statement.jsp (ar6135). */
public class StatementTest {

    private static final String URL = "/ar/statement.jsp";

    @Test
    public void spreadsheetStatementsListEachCustomersOpenItems() throws Exception {
        ArTestData.division("01");
        ArTestData.customer("ST100", "STATEMENT ONE", 130);
        ArTestData.invoice("ST100", "01", "S1", "2026-03-10", 100, 100);
        ArTestData.invoice("ST100", "01", "S2", "2026-01-10", 30, 30);
        ArTestData.customer("ST200", "STATEMENT ZERO", 0);
        ArTestData.invoice("ST200", "01", "S9", "2026-03-10", 5, 0);

        TestSupport.Browser b = TestSupport.browser();
        b.get(URL);
        String page = b.post(URL, "action=generate&statementDate=03/31/2026&fromCustomer=ST100&toCustomer=ST299&sendMethod=X");
        assertTrue(page, page.contains("1 customers, 1 statements done."));
        assertTrue(page, page.contains("<td>01-S1</td>") && page.contains("<td>01-S2</td>"));
        assertTrue(page, page.contains("<td>100.00</td><td>100.00</td>"));
        assertFalse(page, page.contains("01-S9"));
    }

    @Test
    public void noCustomerInRangeIsReported() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        String page = b.post(URL, "action=generate&statementDate=03/31/2026&fromCustomer=SX000&toCustomer=SX999&sendMethod=X");
        assertTrue(page, page.contains("No customers to send statements to."));
    }
}
