/*
 * Walks the credit company screen through an add, a refused change, an accepted change and a
 * delete that must be blocked. Each result is checked on the page and on the CreditCompany row
 * fetched by its key.
 */
package com.fenvovex.fm2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;

/**
 * fm/creditcompany.jsp (Maint with rules.CreditCompany): a company added and changed; a rate over
 * 100 is refused, and a company that credit transactions use is not deleted.
 */
public class CreditCompanyScreenTest {

    private static final String URL = "/fm/creditcompany.jsp";

    private static GenericValue company(String code) throws Exception {
        return TestSupport.delegator().findByPrimaryKey("CreditCompany", UtilMisc.toMap("creditCompanyCode", code));
    }

    @Test
    public void addChangeAndKeepCompanyInUse() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        b.post(URL, "action=new");
        String page = b.post(URL, "action=save&creditCompanyCode=H7CC&name=Visa&creditRate=2.5&glCode=1150");
        assertTrue(page, page.contains("H7CC added."));
        assertEquals(2.5, company("H7CC").getDouble("creditRate").doubleValue(), 0.0001);

        b.post(URL, "action=query&creditCompanyCode=H7CC");
        b.get(URL + "?action=select&row=0");
        // 150 is over the limit, so this save is refused. The next save, with 3, is then checked
        // to have replaced the 2.5.
        page = b.post(URL, "action=save&name=Visa&creditRate=150");
        assertTrue(page, page.contains("The credit rate is out of range: 150"));
        page = b.post(URL, "action=save&name=Visa+card&creditRate=3");
        assertTrue(page, page.contains("H7CC saved."));
        assertEquals(3.0, company("H7CC").getDouble("creditRate").doubleValue(), 0.0001);

        // The credit transaction is written straight through the delegator, not through the
        // screen, to give the company a referring record before the delete is tried.
        TestSupport.delegator().create("CreditTransaction", UtilMisc.toMap("transactionCode", Long.valueOf(77001), "creditCompanyCode", "H7CC", "amount", Double.valueOf(10)));
        b.post(URL, "action=query&creditCompanyCode=H7CC");
        b.get(URL + "?action=select&row=0");
        page = b.post(URL, "action=delete");
        assertTrue(page, page.contains("It cannot be deleted: other records refer to it."));
        // The row must still exist after the refused delete.
        assertNotNull(company("H7CC"));
    }
}
