/*
 * Seeds menu MMV1 with two items at orders 10 and 20, then adds an item above order 20 and moves
 * it down through the browser. After each step it reads the MenuItem table back. The texts helper
 * renders the rows sorted by order, so each assertion pins both the sequence and the renumbered
 * order values.
 */
package com.fenvovex.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;

/**
 * Menu maintenance from the menu: an item is added above another of the menu, then moved down.
 */
public class MenuMaintenanceViewTest {

    @Test
    public void anItemIsAddedAboveAndMovedDown() throws Exception {
        GenericDelegator d = TestSupport.delegator();
        d.create("Menu", UtilMisc.toMap("menuCode", "MMV1", "accessCode", "MMV1"));
        d.create("MenuItem", UtilMisc.toMap("menuCode", "MMV1", "order", new Long(10), "text", "FIRST ITEM", "type", "P"));
        d.create("MenuItem", UtilMisc.toMap("menuCode", "MMV1", "order", new Long(20), "text", "SECOND ITEM", "type", "P"));

        TestSupport.Browser b = TestSupport.browser();
        String menu = b.get("/menu.jsp");
        assertTrue(menu, menu.contains("/menumaint.jsp\">Maintain menus</a>"));
        String page = b.get("/menumaint.jsp?menuCode=MMV1");
        assertEquals(200, b.status);
        assertTrue(page, page.contains("SECOND ITEM"));

        // Inserting above order 20 gives the new item that slot and pushes the old one to 30, so
        // 10, 20 become 10, 20 (new), 30 (old). The url and securityLevel sent here are checked
        // again after the move.
        page = b.post("/menumaint.jsp", "action=save&menuCode=MMV1&order=20&where=above&text=NEW+ITEM&type=P&url=x.jsp&securityLevel=5");
        assertTrue(page, page.contains("Item added."));
        assertEquals("[FIRST ITEM@10, NEW ITEM@20, SECOND ITEM@30]", texts(d));

        // Moving the item at 20 down swaps it with the next one at 30, so the two texts trade
        // order values.
        page = b.get("/menumaint.jsp?action=down&menuCode=MMV1&order=20");
        assertTrue(page, page.contains("Item moved."));
        assertEquals("[FIRST ITEM@10, SECOND ITEM@20, NEW ITEM@30]", texts(d));
        // The lookup by the new order 30 gets the moved item, and its url and security level show
        // that the move carried the whole row, not only the text.
        GenericValue moved = (GenericValue) d.findByAnd("MenuItem", UtilMisc.toMap("menuCode", "MMV1", "order", new Long(30))).get(0);
        assertEquals("x.jsp", moved.getString("url"));
        assertEquals(5L, moved.getLong("securityLevel").longValue());
    }

    /**
     * Renders the MMV1 rows sorted by order as "[text@order, ...]", e.g. [FIRST ITEM@10, NEW
     * ITEM@20]. Comparing one string gives a single readable failure message for the whole list.
     */
    private static String texts(GenericDelegator d) throws Exception {
        List items = d.findByAnd("MenuItem", UtilMisc.toMap("menuCode", "MMV1"), UtilMisc.toList("order"));
        StringBuilder s = new StringBuilder("[");
        for (int i = 0; i < items.size(); i++) {
            GenericValue v = (GenericValue) items.get(i);
            s.append(i > 0 ? ", " : "").append(v.getString("text")).append("@").append(v.get("order"));
        }
        return s.append("]").toString();
    }
}
