/*
 * Drives the quote control and quote purge screens through a test browser, then checks the stored
 * rows directly. The control test saves a days-to-expire value. It then sends a value that is not
 * a number and expects an error, with the earlier value still in the company record. The purge
 * test seeds quote and order headers straight through the delegator, lists and then purges them
 * for one division and purge date, and checks which headers and detail lines remain.
 */
package com.fenvovex.so;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;

import com.fenvovex.TestSupport;
import com.fenvovex.rules.CompanyInfo;

/** Quote control (qp0010) and quote purge (qp3010). */
public class QuoteScreenTest {

    /**
     * Path prefix of the sales order screens; each request below appends a page name to it.
     */
    private static final String SO = "/jsui/jsp/so/";

    @Test
    public void quoteControlSavesDaysToExpire() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        String page = b.post(SO + "quotecontrol.jsp", "action=save&daysExpire=45&addressToPrint=S");
        assertTrue(page, page.contains("Saved."));
        GenericDelegator d = TestSupport.delegator();
        // The value is read back from the company record rather than the page, so the check proves
        // it was stored and not only shown.
        assertEquals(45L, CompanyInfo.getCompanyInfo(d).getQuoteControl().getLong("daysExpire").longValue());
        // A value that is not a number must bring back the errors block naming the field, and the
        // stored value must stay at 45.
        page = b.post(SO + "quotecontrol.jsp", "action=save&daysExpire=soon&addressToPrint=S");
        assertTrue(page, page.contains("id=\"errors\"") && page.contains("daysExpire"));
        assertEquals(45L, CompanyInfo.getCompanyInfo(d).getQuoteControl().getLong("daysExpire").longValue());
    }

    @Test
    public void purgeRemovesOnlyExpiredQuotes() throws Exception {
        GenericDelegator d = TestSupport.delegator();
        TestSupport.Browser b = TestSupport.browser();
        // Three headers in division QP cover the cases: a quote dated before the purge date with
        // one detail line, a quote dated after it, and an order of type O dated before it. Only
        // the first should count as expired.
        d.create("SalesOrderHeader", UtilMisc.toMap("divisionCode", "QP", "orderCode", "Q90001", "orderType", "Q", "customerCode", "QPCUST",
                "invoiceDate", java.sql.Date.valueOf("2020-01-31")));
        d.create("SalesOrderDetail", UtilMisc.toMap("divisionCode", "QP", "orderCode", "Q90001", "lineNumber", new Long(100), "itemCode", "QPITEM"));
        d.create("SalesOrderHeader", UtilMisc.toMap("divisionCode", "QP", "orderCode", "Q90002", "orderType", "Q", "customerCode", "QPCUST",
                "invoiceDate", java.sql.Date.valueOf("2099-01-31")));
        d.create("SalesOrderHeader", UtilMisc.toMap("divisionCode", "QP", "orderCode", "090003", "orderType", "O", "customerCode", "QPCUST",
                "invoiceDate", java.sql.Date.valueOf("2020-01-31")));

        String page = b.post(SO + "quotepurge.jsp", "action=list&purgeDate=06/30/2021&divisionCode=QP");
        assertTrue(page, page.contains("1 expired quotes.") && page.contains("Q90001"));
        page = b.post(SO + "quotepurge.jsp", "action=purge&purgeDate=06/30/2021&divisionCode=QP");
        // The purge response also reports 0 expired quotes, so the remaining list is shown again
        // after the delete.
        assertTrue(page, page.contains("1 quotes purged.") && page.contains("0 expired quotes."));
        assertNull(d.findByPrimaryKey("SalesOrderHeader", UtilMisc.toMap("divisionCode", "QP", "orderCode", "Q90001")));
        // The detail line of the purged quote must be removed along with its header.
        assertEquals(0, d.findByAnd("SalesOrderDetail", UtilMisc.toMap("divisionCode", "QP", "orderCode", "Q90001")).size());
        assertNotNull(d.findByPrimaryKey("SalesOrderHeader", UtilMisc.toMap("divisionCode", "QP", "orderCode", "Q90002")));
        assertNotNull(d.findByPrimaryKey("SalesOrderHeader", UtilMisc.toMap("divisionCode", "QP", "orderCode", "090003")));
    }
}
