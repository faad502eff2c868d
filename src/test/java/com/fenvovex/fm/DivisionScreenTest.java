/*
 * Drives division maintenance in two tests. The first adds a division under an NC tax authority,
 * checks the stored tax code and a divisionId above zero, finds the division by state sorted by
 * name, and renames it through the selected row. The second shows that a Tax row with allowUse N
 * gets a different message from a tax code with no Tax row, and that neither save writes the
 * division.
 */
package com.fenvovex.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;

/**
 * fm/division.jsp (Maint with rules.Division): a division added with its tax authority, found and
 * changed; a tax authority that may not be used is refused.
 */
public class DivisionScreenTest {

    private static final String URL = "/fm/division.jsp";

    @Test
    public void addFindAndChangeDivision() throws Exception {
        // The county and city codes are blank; the division form sends only the state tax code,
        // NC.
        TestSupport.delegator().create("Tax", UtilMisc.toMap("stateTaxCode", "NC", "countyTaxCode", "", "cityTaxCode", "",
                "authorityName", "North Carolina", "allowUse", "Y"));
        TestSupport.Browser b = TestSupport.browser();
        b.post(URL, "action=new");
        String page = b.post(URL, "action=save&divisionCode=D1&name=Raleigh+branch&city=Raleigh&state=NC&stateTaxCode=NC&repDivisionFlag=Y");
        assertTrue(page, page.contains("D1 added."));
        GenericValue d1 = TestSupport.delegator().findByPrimaryKey("Division", UtilMisc.toMap("divisionCode", "D1"));
        assertEquals("NC", d1.getString("stateTaxCode"));
        // The divisionId is not in the form; it is filled in on save and checked only as being
        // above zero.
        assertTrue(d1.getLong("divisionId").longValue() > 0);

        // The query filters on state NC and sorts by name, and the select then takes row 0 of that
        // result.
        page = b.post(URL, "action=query&state=NC&sort=name");
        assertTrue(page, page.contains("<td>Raleigh branch</td>"));
        b.get(URL + "?action=select&row=0");
        // This save sends no divisionCode, so it changes the selected D1; only the name text
        // differs from what was stored.
        page = b.post(URL, "action=save&name=Raleigh+main&city=Raleigh&state=NC&stateTaxCode=NC&repDivisionFlag=N");
        assertTrue(page, page.contains("D1 saved."));
        assertEquals("Raleigh main", TestSupport.delegator().findByPrimaryKey("Division", UtilMisc.toMap("divisionCode", "D1")).getString("name"));
    }

    @Test
    public void taxAuthorityNotForUseRefused() throws Exception {
        // The SC authority exists but has allowUse N, which is refused with a message of its own.
        TestSupport.delegator().create("Tax", UtilMisc.toMap("stateTaxCode", "SC", "countyTaxCode", "", "cityTaxCode", "",
                "authorityName", "Closed", "allowUse", "N"));
        TestSupport.Browser b = TestSupport.browser();
        b.post(URL, "action=new");
        String page = b.post(URL, "action=save&divisionCode=D2&name=Columbia&stateTaxCode=SC");
        assertTrue(page, page.contains("The tax authority is not in use."));
        // Posted without new, so the same D2 add is retried with ZZ, which has no Tax row at all.
        page = b.post(URL, "action=save&divisionCode=D2&name=Columbia&stateTaxCode=ZZ");
        assertTrue(page, page.contains("The tax authority is not valid."));
        // Neither refused save may leave a D2 row.
        assertNull(TestSupport.delegator().findByPrimaryKey("Division", UtilMisc.toMap("divisionCode", "D2")));
    }
}
