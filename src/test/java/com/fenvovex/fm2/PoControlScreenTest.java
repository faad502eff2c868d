/*
 * Drives the PO control maintenance page through a scripted browser session and checks each
 * outcome twice: once in the returned page and once in the PoControl row read straight from the
 * delegator. The test seeds a division, shows that a save for a division not on file is refused
 * with no row written, then adds the control. It then changes the last PO number by requerying,
 * selecting the first result row and saving.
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
 * jsui/jsp/fm/pocontrol.jsp (Maint on PoControl): a division's PO control added and its last PO
 * number changed; a division not on file is refused.
 */
public class PoControlScreenTest {

    private static final String URL = "/jsui/jsp/fm/pocontrol.jsp";

    /**
     * Looks up the PoControl row by its divisionCode key and returns null when no row has that
     * key, which the refusal check depends on.
     */
    private static GenericValue poControl(String division) throws Exception {
        return TestSupport.delegator().findByPrimaryKey("PoControl", UtilMisc.toMap("divisionCode", division));
    }

    @Test
    public void addAndChangePoControl() throws Exception {
        // The Division row must exist before the save, or the page refuses H7PO the same way it
        // refuses H7NODIV.
        TestSupport.delegator().create("Division", UtilMisc.toMap("divisionCode", "H7PO", "name", "PO division"));
        TestSupport.Browser b = TestSupport.browser();
        b.post(URL, "action=new");
        String page = b.post(URL, "action=save&divisionCode=H7NODIV&lastPoCode=100");
        assertTrue(page, page.contains("There is no division H7NODIV."));
        assertNull(poControl("H7NODIV"));
        page = b.post(URL, "action=save&divisionCode=H7PO&description=Main+warehouse+POs&lastPoCode=100");
        assertTrue(page, page.contains("H7PO added."));

        b.post(URL, "action=query&divisionCode=H7PO");
        b.get(URL + "?action=select&row=0");
        page = b.post(URL, "action=save&description=Main+warehouse+POs&lastPoCode=250");
        assertTrue(page, page.contains("H7PO saved."));
        assertEquals(250L, poControl("H7PO").getLong("lastPoCode").longValue());
    }
}
