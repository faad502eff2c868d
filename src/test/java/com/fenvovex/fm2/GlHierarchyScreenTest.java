/*
 * Runs the hierarchy code screen through a refused add, an add, a change and a delete in one
 * browser session. Each outcome is checked on the returned page and on the GlHierarchy row read by
 * its key.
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
 * gl/glhiermaint.jsp (Maint on GlHierarchy): a hierarchy code added, a blank level refused, the
 * level changed and the code deleted.
 */
public class GlHierarchyScreenTest {

    private static final String URL = "/gl/glhiermaint.jsp";

    private static GenericValue hier(String code) throws Exception {
        return TestSupport.delegator().findByPrimaryKey("GlHierarchy", UtilMisc.toMap("hierCode", code));
    }

    @Test
    public void addChangeAndDeleteHierarchyCode() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        b.post(URL, "action=new");
        String page = b.post(URL, "action=save&hierCode=H7REG&hierLevel=");
        // A blank hierLevel must put the field's name on the page as an error. The null check that
        // follows shows that nothing was stored.
        assertTrue(page, page.contains("hierLevel"));
        assertNull(hier("H7REG"));
        page = b.post(URL, "action=save&hierCode=H7REG&hierLevel=Region");
        assertTrue(page, page.contains("H7REG added."));

        // Query followed by select of row 0 loads the saved code, so the next save posts only the
        // changed level.
        b.post(URL, "action=query&hierCode=H7REG");
        b.get(URL + "?action=select&row=0");
        page = b.post(URL, "action=save&hierLevel=Sales+region");
        assertTrue(page, page.contains("H7REG saved."));
        assertEquals("Sales region", hier("H7REG").getString("hierLevel").trim());

        b.post(URL, "action=query&hierCode=H7REG");
        b.get(URL + "?action=select&row=0");
        page = b.post(URL, "action=delete");
        assertTrue(page, page.contains("Deleted."));
        assertNull(hier("H7REG"));
    }
}
