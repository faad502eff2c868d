/*
 * Exercises the units maintenance page in one browser session: add, refusal of a duplicate code, a
 * range check on quantity, a change and a delete. Each step is confirmed by a message in the
 * returned page and by reading the Units row back. Changes and deletes follow the same query,
 * select row 0, then act sequence, so the page acts on whichever record was selected last.
 */
package com.fenvovex.fm2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;

/**
 * fm/units.jsp (UnitsMaint with rules.Units): a unit added, its quantity changed, a code already
 * on file refused and the unit deleted.
 */
public class UnitsScreenTest {

    private static final String URL = "/fm/units.jsp";

    /**
     * Returns null when no Units row has the code, which the final delete check relies on.
     */
    private static GenericValue units(String code) throws Exception {
        return TestSupport.delegator().findByPrimaryKey("Units", UtilMisc.toMap("unitCode", code));
    }

    @Test
    public void addChangeRefuseDuplicateAndDelete() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        b.post(URL, "action=new");
        String page = b.post(URL, "action=save&unitCode=H7DZ&description=Dozen&quantity=12&type=C");
        assertTrue(page, page.contains("H7DZ added."));
        b.post(URL, "action=new");
        // Posting new and then saving an existing code is refused, and the description read back
        // is still Dozen, so the first record was not overwritten.
        page = b.post(URL, "action=save&unitCode=H7DZ&description=Again&quantity=6");
        assertTrue(page, page.contains("The unit code is already on file: H7DZ"));
        assertEquals("Dozen", units("H7DZ").getString("description"));

        b.post(URL, "action=query&unitCode=H7DZ");
        b.get(URL + "?action=select&row=0");
        // A quantity of zero is rejected as out of range, while 13 on the next save is accepted
        // and stored as 13.0.
        page = b.post(URL, "action=save&description=Dozen&quantity=0");
        assertTrue(page, page.contains("Quantity is out of range: "));
        page = b.post(URL, "action=save&description=Baker+dozen&quantity=13&type=C");
        assertTrue(page, page.contains("H7DZ saved."));
        assertEquals(13.0, units("H7DZ").getDouble("quantity").doubleValue(), 0.001);

        b.post(URL, "action=query&unitCode=H7DZ");
        b.get(URL + "?action=select&row=0");
        page = b.post(URL, "action=delete");
        assertTrue(page, page.contains("Deleted."));
        assertNull(units("H7DZ"));
    }
}
