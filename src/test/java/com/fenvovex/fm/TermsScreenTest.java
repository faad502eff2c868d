/*
 * Drives the terms screen with one net-days terms (method N) and one fixed-date terms (method F).
 * It then reads the stored row back as a TermsValue and checks the report and its CSV. The second
 * test posts a bad method and a day count that is not a number together, and checks that both are
 * refused on one page and nothing is stored.
 */
package com.fenvovex.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;

import com.fenvovex.TestSupport;
import com.fenvovex.rules.TermsValue;

/**
 * fm/terms.jsp (TermsMaint): net-days and fixed-date terms added through the form, listed and
 * printed; the method and number checks.
 */
public class TermsScreenTest {

    private static final String URL = "/fm/terms.jsp";

    @Test
    public void addListAndPrintNetAndFixedTerms() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        b.post(URL, "action=new");
        // 2%25 decodes to "2%", so the description stored is "2% 10 net 30".
        String page = b.post(URL, "action=save&termsCode=T210&description=2%25+10+net+30&method=N&rate=2&daysAllowed=10&daysFromInvoice=30&cashFlag=N");
        assertTrue(page, page.contains("T210 added."));
        b.post(URL, "action=new");
        // Method F posts the due day, due month and discount month fields that the net terms leave
        // out.
        page = b.post(URL, "action=save&termsCode=TPROX&description=Prox&method=F&rate=1.5&daysAllowed=25&daysFromInvoice=30&dueDay=10&dueMonth=1&discountMonth=1");
        assertTrue(page, page.contains("TPROX added."));

        // The delegator returns the Terms row as a TermsValue, and termsId is positive even though
        // the form posted none.
        TermsValue net = (TermsValue) TestSupport.delegator().findByPrimaryKey("Terms", UtilMisc.toMap("termsCode", "T210"));
        assertEquals(10L, net.getLong("daysAllowed").longValue());
        assertEquals(2.0, net.getDouble("rate").doubleValue(), 0.0001);
        assertTrue(net.getLong("termsId").longValue() > 0);

        page = b.post(URL, "action=report&termsCode=T%25&sort=termsCode");
        assertTrue(page, page.contains("<td>T210</td>") && page.contains("<td>TPROX</td>"));
        assertTrue(page.contains("/rpt/termsMaint.pdf"));
        assertTrue(b.get("/rpt/termsMaint.pdf").startsWith("%PDF"));
        assertEquals(200, b.status);
        // net terms print discount and due days, fixed terms the invoiced-by day and day/month dates
        String csv = b.get("/rpt/termsMaint.csv");
        // (?s) lets .* cross lines, while [^\n]* keeps the rest on the T210 line, which must show
        // 10 and then 30.
        assertTrue(csv, csv.matches("(?s).*T210[^\\n]*10[^\\n]*30.*"));
        assertTrue(csv, csv.matches("(?s).*TPROX[^\\n]*25[^\\n]*10/1[^\\n]*30/1.*"));
    }

    @Test
    public void badMethodAndNumbersAreRefused() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        b.post(URL, "action=new");
        // Both messages appear, so a bad method does not stop the day count from being checked.
        String page = b.post(URL, "action=save&termsCode=TBAD&description=Bad&method=X&daysAllowed=ten");
        assertTrue(page, page.contains("The terms method is not valid: X"));
        assertTrue(page, page.contains("Discount days / invoiced by day is not valid: ten"));
        assertFalse(page.contains("TBAD added."));
        assertNull(TestSupport.delegator().findByPrimaryKey("Terms", UtilMisc.toMap("termsCode", "TBAD")));
    }
}
