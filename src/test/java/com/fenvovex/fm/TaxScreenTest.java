/*
 * Drives the tax authority screen, whose key is the state, county and city tax codes together.
 * Blank county and city codes give a state authority, and a county code gives a county authority
 * under that state. The tests add authorities, report them, check the refusal of codes that are
 * too long, and check that an authority a warehouse points to is not deleted. The delete uses the
 * query, select row 0, delete sequence.
 */
package com.fenvovex.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;

import com.fenvovex.TestSupport;

/**
 * fm/tax.jsp (TaxMaint): state and county authorities added, listed by rate and printed; the
 * tax-code length rule and the delete of an authority a warehouse uses.
 */
public class TaxScreenTest {

    private static final String URL = "/fm/tax.jsp";

    /**
     * Opens a new form, then saves the given fields and returns the page of the save.
     */
    private static String add(TestSupport.Browser b, String form) throws Exception {
        b.post(URL, "action=new");
        return b.post(URL, "action=save&" + form);
    }

    @Test
    public void addListByRateAndPrint() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        // The empty county and city codes are posted as empty strings, and the key lookup below
        // finds the county row with cityTaxCode "".
        String page = add(b, "stateTaxCode=GA&countyTaxCode=&cityTaxCode=&authorityName=Georgia&rate=4&freightTaxableFlag=N&allowUse=Y");
        assertTrue(page, page.contains("GA added."));
        // The added message joins the state and county codes with a hyphen: GA-FUL.
        page = add(b, "stateTaxCode=GA&countyTaxCode=FUL&cityTaxCode=&authorityName=Fulton&rate=7.75&freightTaxableFlag=Y&allowUse=Y");
        assertTrue(page, page.contains("GA-FUL added."));
        // The rate 7.75 comes back as a double, compared within 0.0001.
        assertEquals(7.75, TestSupport.delegator().findByPrimaryKey("Tax",
                UtilMisc.toMap("stateTaxCode", "GA", "countyTaxCode", "FUL", "cityTaxCode", "")).getDouble("rate").doubleValue(), 0.0001);

        // option 3: by rate, so the state authority (4%) comes before the county (7.75%)
        page = b.post(URL, "action=report&stateTaxCode=GA&sort=3");
        assertTrue(page, page.indexOf("<td>Georgia</td>") > 0 && page.indexOf("<td>Georgia</td>") < page.indexOf("<td>Fulton</td>"));
        assertTrue(b.get("/rpt/taxMaint.pdf").startsWith("%PDF"));
        assertEquals(200, b.status);
        assertTrue(b.get("/rpt/taxMaint.csv").contains("Fulton"));
    }

    @Test
    public void longCodesRefusedAndUsedAuthorityKept() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        // FLA is refused as a state code, while FL in the next add gets as far as the county
        // check, where DADE is refused and nothing is stored.
        String page = add(b, "stateTaxCode=FLA&authorityName=Florida");
        assertTrue(page, page.contains("The state tax code is not valid."));
        page = add(b, "stateTaxCode=FL&countyTaxCode=DADE&authorityName=Dade");
        assertTrue(page, page.contains("The county tax code is not valid."));
        assertNull(TestSupport.delegator().findByPrimaryKey("Tax", UtilMisc.toMap("stateTaxCode", "FL", "countyTaxCode", "DADE", "cityTaxCode", "")));

        add(b, "stateTaxCode=TX&countyTaxCode=&cityTaxCode=&authorityName=Texas&rate=6.25");
        // This warehouse refers to the TX authority by all three codes, which is why the delete
        // below is refused.
        TestSupport.delegator().create("Warehouse", UtilMisc.toMap("warehouseCode", "TXW", "name", "Texas warehouse",
                "stateTaxCode", "TX", "countyTaxCode", "", "cityTaxCode", ""));
        b.post(URL, "action=query&stateTaxCode=TX");
        b.get(URL + "?action=select&row=0");
        page = b.post(URL, "action=delete");
        assertTrue(page, page.contains("It cannot be deleted: other records refer to it."));
        // The refusal replaces the Deleted message, and the TX row stays on file.
        assertFalse(page.contains("Deleted."));
        assertNotNull(TestSupport.delegator().findByPrimaryKey("Tax", UtilMisc.toMap("stateTaxCode", "TX", "countyTaxCode", "", "cityTaxCode", "")));
    }
}
