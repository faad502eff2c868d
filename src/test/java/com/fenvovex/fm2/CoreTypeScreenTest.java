/*
 * Drives the core type screen through one browser session: a refused save, an add, then query,
 * select and save to change the record, and query, select and delete. Each step is checked against
 * the page text and against the CoreType row read straight from the delegator.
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
 * fm/coretype.jsp (Maint on CoreType): a core type added with its id and core item, changed and
 * deleted; a core item not on file is refused.
 */
public class CoreTypeScreenTest {

    private static final String URL = "/fm/coretype.jsp";

    private static GenericValue coreType(String code) throws Exception {
        return TestSupport.delegator().findByPrimaryKey("CoreType", UtilMisc.toMap("coreTypeCode", code));
    }

    @Test
    public void addChangeAndDeleteCoreType() throws Exception {
        // Only H7CORE is created, so the first save, which names H7NOCORE, must fail the item
        // lookup and leave no row behind.
        TestSupport.delegator().create("Item", UtilMisc.toMap("itemCode", "H7CORE", "description1", "Battery core"));
        TestSupport.Browser b = TestSupport.browser();
        b.post(URL, "action=new");
        String page = b.post(URL, "action=save&coreTypeCode=H7BAT&description=Battery&itemCode=H7NOCORE");
        assertTrue(page, page.contains("There is no item H7NOCORE."));
        assertNull(coreType("H7BAT"));
        page = b.post(URL, "action=save&coreTypeCode=H7BAT&description=Battery&itemCode=H7CORE");
        assertTrue(page, page.contains("H7BAT added."));
        GenericValue bat = coreType("H7BAT");
        assertEquals("H7CORE", bat.getString("itemCode").trim());
        // A positive coreTypeId shows that the add assigned an id the post did not supply.
        assertTrue(bat.getLong("coreTypeId").longValue() > 0);

        // Query followed by select of row 0 loads the record into the session, so the save that
        // follows carries only the changed fields and no coreTypeCode.
        b.post(URL, "action=query&coreTypeCode=H7BAT");
        b.get(URL + "?action=select&row=0");
        page = b.post(URL, "action=save&description=Car+battery&itemCode=H7CORE");
        assertTrue(page, page.contains("H7BAT saved."));
        assertEquals("Car battery", coreType("H7BAT").getString("description"));

        b.post(URL, "action=query&coreTypeCode=H7BAT");
        b.get(URL + "?action=select&row=0");
        page = b.post(URL, "action=delete");
        assertTrue(page, page.contains("Deleted."));
        assertNull(coreType("H7BAT"));
    }
}
