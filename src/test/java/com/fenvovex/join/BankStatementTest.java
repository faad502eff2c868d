/*
 * Seeds a bank with an opening balance and three statement lines, then finds the bank's row in the
 * bank account list and follows its link to the statement page. It queries one month and checks
 * the carried-forward opening balance, the running balances, and the PDF.
 */
package com.fenvovex.join;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Date;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;

import com.fenvovex.TestSupport;

/** Bank statement, fm/bankstatement.jsp, reached from the bank accounts. */
public class BankStatementTest {

    /**
     * Writes one BankStatementView row for bank JSTMT with a signed amount: the C lines below are
     * negative and the D line is positive.
     */
    private static void line(GenericDelegator d, String date, String type, String reference, double amount) throws Exception {
        Map m = UtilMisc.toMap("bankCode", "JSTMT", "date", Date.valueOf(date), "transactionType", type, "reference", reference);
        m.put("amount", new Double(amount));
        d.create("BankStatementView", m);
    }

    @Test
    public void statementFromTheOpeningBalance() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        GenericDelegator d = TestSupport.delegator();
        d.create("Bank", UtilMisc.toMap("bankCode", "JSTMT", "name", "STATEMENT BANK", "accountType", "B",
                "glCode", "1000", "openingBalance", new Double(1000), "activeFlag", "Y"));
        line(d, "2026-03-31", "C", "JS-OLD", -250);
        line(d, "2026-04-02", "D", "JS-DEP", 500);
        line(d, "2026-04-05", "C", "JS-CHK", -120);

        String list = b.get("/fm/bankaccount.jsp?action=bank");
        // The list row's id carries the row number that the select action needs.
        Matcher m = Pattern.compile("id=\"row-(\\d+)\"[^>]*>JSTMT<").matcher(list);
        assertTrue(list, m.find());
        String page = b.get("/fm/bankaccount.jsp?action=select&row=" + m.group(1));
        assertTrue(page, page.contains("bankstatement.jsp?bankCode=JSTMT"));

        page = b.post("/fm/bankstatement.jsp", "action=query&bankCode=JSTMT&startDate=04/01/2026&endDate=04/30/2026");
        // The line before the start date folds into the opening balance: 1000 - 250 = 750. The
        // running balance then goes 750 + 500 = 1250 and 1250 - 120 = 1130, and the earlier line
        // itself is not listed.
        assertTrue(page, page.contains("Opening balance: 750.00"));
        assertTrue(page, page.contains("JS-DEP") && page.contains("<td>1250.0</td>") && page.contains("<td>1130.0</td>"));
        assertTrue(page, !page.contains("JS-OLD"));
        String pdf = b.get("/rpt/bankStatement.pdf");
        assertEquals(200, b.status);
        assertTrue(pdf.startsWith("%PDF"));
    }
}
