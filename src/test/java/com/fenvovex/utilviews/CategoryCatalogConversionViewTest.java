/*
 * Checks the merchandise-class conversion screen from build to commit. A root catalog node, a cart
 * catalog and a website are created first so the conversion has a parent to hang the new category
 * under. Then one merchandise class with two active items is built and committed through the page.
 * Build must report four values and show both item names. After the commit, the test reads back
 * the category, the child node and the item categories through the delegator.
 */
package com.fenvovex.utilviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;

/**
 * Merchandise classes to web catalog: build lists one category and node per class and one item
 * category per item; commit stores them under the website's catalog.
 */
public class CategoryCatalogConversionViewTest {

    @Test
    public void aMerchandiseClassBecomesACategoryWithItsItems() throws Exception {
        GenericDelegator d = TestSupport.delegator();
        // The node, the cart catalog and the website all use id 930011 and point at each other, so
        // the website's catalog resolves to this node as the parent.
        d.create("CatalogNode", UtilMisc.toMap("catalogNodeId", new Long(930011), "description", "ROOT", "urlText", "/uvroot"));
        d.create("CartCatalog", UtilMisc.toMap("cartCatalogId", new Long(930011), "catalogNodeId", new Long(930011),
                "websiteId", new Long(930011)));
        d.create("Website", UtilMisc.toMap("websiteId", new Long(930011), "cartCatalogId", new Long(930011)));
        d.create("MerchandiseClass", UtilMisc.toMap("merchandiseClassCode", "UVC", "warehouseCode", "01",
                "description", "PIPE FITTINGS"));
        d.create("Item", UtilMisc.toMap("itemCode", "UVC2", "description1", "ELBOW", "merchandiseClassCode", "UVC", "status", "A"));
        d.create("Item", UtilMisc.toMap("itemCode", "UVC1", "description1", "TEE", "merchandiseClassCode", "UVC", "status", "A"));

        TestSupport.Browser b = TestSupport.browser();
        String url = "/util/categorycatalogconversion.jsp";
        // Two items give 4 values: 1 category + 1 node + 2 item categories, and the empty status
        // and itemCode filters keep both items in.
        String page = b.post(url, "action=build&websiteId=930011&merchandiseClass=UVC&status=&itemCode=");
        assertEquals(200, b.status);
        assertTrue(page, page.contains("Values to store: 4"));
        assertTrue(page, page.contains("ELBOW") && page.contains("TEE"));

        // Commit sends no other parameters, so it is posted through the same browser b that ran
        // the build.
        page = b.post(url, "action=commit");
        assertTrue(page, page.contains("Values stored: 4"));
        List cats = d.findByAnd("CartCategory", UtilMisc.toMap("websiteId", new Long(930011)));
        assertEquals(1, cats.size());
        GenericValue cat = (GenericValue) cats.get(0);
        assertTrue(cat.getString("description"), cat.getString("description").startsWith("UVC-"));
        List nodes = d.findByAnd("CatalogNode", UtilMisc.toMap("parentCatalogNodeId", new Long(930011)));
        assertEquals(1, nodes.size());
        // The expected URL text comes from the class description PIPE FITTINGS, not from the code
        // UVC.
        assertEquals("/pipe-fittings", ((GenericValue) nodes.get(0)).getString("urlText"));
        List items = d.findByAnd("ItemCategory", UtilMisc.toMap("cartCategoryId", cat.getLong("cartCategoryId")),
                UtilMisc.toList("displayOrder"));
        assertEquals(2, items.size());
        // UVC2 was created before UVC1, yet UVC1 sorts first by displayOrder, so the display order
        // here follows item code and not creation order.
        assertEquals("UVC1", ((GenericValue) items.get(0)).getString("itemCode"));
        assertEquals("UVC2", ((GenericValue) items.get(1)).getString("itemCode"));
    }
}
