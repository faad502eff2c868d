/*
 * Drives the back-office page fm/webcategorymaster.jsp through a TestSupport browser and checks
 * the rows it writes through the delegator. One test builds a two-level web category tree and
 * checks that a category cannot be moved under its own child or deleted while it has one. The same
 * test attaches an item and produces the master list as PDF and HTML. The other test adds a node
 * and an item to the website's store catalog, checks that the store front shows them, and then
 * removes the item link.
 */
package com.fenvovex.store2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;
import com.fenvovex.store.StoreSupport;

/**
 * Web category master (webcatlist, fm/webcategorymaster.jsp): web categories and their items, the
 * master list report, and the store catalog's categories and items, which the store then shows.
 */
public class WebCategoryMasterTest {

    /**
     * Every action in both tests is a GET or POST on this page, and the page keeps the opened
     * category or node between requests.
     */
    private static final String PAGE = "/fm/webcategorymaster.jsp";

    /**
     * Fails unless the query returns exactly one row, with the entity and fields in the message,
     * and returns that row.
     */
    private static GenericValue one(GenericDelegator delegator, String entity, Map fields) throws Exception {
        List l = delegator.findByAnd(entity, fields);
        assertEquals(entity + " " + fields, 1, l.size());
        return (GenericValue) l.get(0);
    }

    @Test
    public void webCategoriesAreKeptAsATreeWithTheirItems() throws Exception {
        GenericDelegator delegator = TestSupport.delegator();
        TestSupport.Browser b = TestSupport.browser();
        // The report action needs a ReportType named webCategoryMaster, which is created only when
        // it is missing.
        if (delegator.findByAnd("ReportType", UtilMisc.toMap("reportType", "webCategoryMaster")).isEmpty()) {
            delegator.create("ReportType", UtilMisc.toMap("reportTypeCode", delegator.getNextSeqIdLong("ReportType"),
                    "reportType", "webCategoryMaster", "reportGroup", "1", "description", "Web category master",
                    "permanent", "N", "multiPage", "N"));
        }
        StoreSupport.item("WEBCAT1", "CATEGORY SAW", 9.00);

        String page = b.get(PAGE);
        assertEquals(200, b.status);
        assertTrue(page, page.contains("Web Category Master"));
        b.get(PAGE + "?action=new");
        // parentWebCategoryCode=0 saves the category at the top level, stored as parent 0.
        page = b.post(PAGE, "action=save&mainCode=HT&subCode=&title=Hand+tools&webOrder=01&publishFlag=Y&parentWebCategoryCode=0");
        GenericValue hand = one(delegator, "WebCategory", UtilMisc.toMap("title", "Hand tools"));
        assertEquals(0L, hand.getLong("parentWebCategoryCode").longValue());
        String handCode = hand.get("webCategoryCode").toString();
        assertTrue(page, page.contains("id=\"category-" + handCode + "\""));

        // With Hand tools opened, a new category saved with a blank parent is placed under the
        // opened one, as the parent check on Saws shows.
        b.get(PAGE + "?action=open&code=" + handCode);
        b.get(PAGE + "?action=new");
        page = b.post(PAGE, "action=save&mainCode=HT&subCode=SW&title=Saws&webOrder=02&publishFlag=Y&parentWebCategoryCode=");
        GenericValue saws = one(delegator, "WebCategory", UtilMisc.toMap("title", "Saws"));
        assertEquals(handCode, saws.get("parentWebCategoryCode").toString());
        String sawsCode = saws.get("webCategoryCode").toString();

        // a category is not moved under its own sub-category, nor deleted while it has one
        b.get(PAGE + "?action=up&level=0");
        b.get(PAGE + "?action=change&code=" + handCode);
        // Makes Saws, a child of Hand tools, its parent; the save is refused and the stored parent
        // stays 0.
        page = b.post(PAGE, "action=save&mainCode=HT&subCode=&title=Hand+tools&webOrder=01&publishFlag=Y&parentWebCategoryCode=" + sawsCode);
        assertTrue(page, page.contains("cannot be moved under itself"));
        assertEquals(0L, delegator.findByPrimaryKey("WebCategory", UtilMisc.toMap("webCategoryCode", hand.get("webCategoryCode")))
                .getLong("parentWebCategoryCode").longValue());
        page = b.get(PAGE + "?action=delete&code=" + handCode);
        assertTrue(page, page.contains("has sub-categories"));

        b.get(PAGE + "?action=items&code=" + sawsCode);
        // The item code is typed in lower case but found as WEBCAT1, and the item's
        // webCategoryCode becomes the Saws category.
        page = b.post(PAGE, "action=addItem&itemCode=webcat1");
        assertTrue(page, page.contains("CATEGORY SAW"));
        assertEquals(sawsCode, delegator.findByPrimaryKey("Item", UtilMisc.toMap("itemCode", "WEBCAT1")).get("webCategoryCode").toString());

        // With sortOption=2, the parent is listed before its child, and the page links to the
        // generated PDF.
        page = b.get(PAGE + "?action=report&sortOption=2");
        assertTrue(page, page.indexOf("Hand tools") < page.indexOf("Saws"));
        assertTrue(page, page.contains("/rpt/webCategoryMasterPage.pdf"));
        page = b.get("/rpt/webCategoryMasterPage.pdf");
        assertEquals(200, b.status);
        assertTrue(page.startsWith("%PDF"));
        page = b.get("/rpt/webCategoryMasterPage.html");
        // The HTML form of the report carries the subCode SW and the webOrder 02 that were saved
        // for Saws.
        assertTrue(page, page.contains("Hand tools") && page.contains("SW") && page.contains("02"));
    }

    @Test
    public void aCatalogCategoryAddedHereIsShownByTheStore() throws Exception {
        GenericDelegator delegator = TestSupport.delegator();
        GenericValue website = StoreSupport.website();
        StoreSupport.item("WEBCAT3", "ROOT ONLY HAMMER", 5.00);
        StoreSupport.item("WEBCAT2", "CORDLESS DRILL", 80.00);
        // The root catalog node comes from the CartCatalog named by the website's cartCatalogId.
        GenericValue catalog = delegator.findByPrimaryKey("CartCatalog", UtilMisc.toMap("cartCatalogId", website.get("cartCatalogId")));
        Object rootId = catalog.get("catalogNodeId");
        TestSupport.Browser b = TestSupport.browser();

        String page = b.get(PAGE + "?action=openNode&node=" + rootId);
        assertTrue(page, page.contains("id=\"nodeForm\""));
        // The urlText "Power Tools" is stored as "/power-tools", under the opened root node,
        // together with a CartCategory that holds the description.
        page = b.post(PAGE, "action=addNode&description=POWER+TOOLS&urlText=Power+Tools");
        GenericValue node = one(delegator, "CatalogNode", UtilMisc.toMap("urlText", "/power-tools"));
        assertEquals(rootId, node.get("parentCatalogNodeId"));
        GenericValue cartCategory = delegator.findByPrimaryKey("CartCategory", UtilMisc.toMap("cartCategoryId", node.get("cartCategoryId")));
        assertEquals("POWER TOOLS", cartCategory.getString("description"));
        assertTrue(page, page.contains("id=\"node-" + node.get("catalogNodeId") + "\""));

        b.get(PAGE + "?action=openNode&node=" + node.get("catalogNodeId"));
        // Adds the item to the opened node's category as an ItemCategory row; the lower-case code
        // is matched to WEBCAT2.
        page = b.post(PAGE, "action=addCatalogItem&itemCode=webcat2");
        assertTrue(page, page.contains("CORDLESS DRILL"));
        GenericValue itemCategory = one(delegator, "ItemCategory", UtilMisc.toMap("cartCategoryId", node.get("cartCategoryId")));
        assertEquals("WEBCAT2", itemCategory.getString("itemCode").trim());

        StoreSupport.Shopper shopper = new StoreSupport.Shopper();
        page = shopper.get("/");
        // The home page links to the new category under /store/power-tools.
        assertTrue(page, page.contains("/store/power-tools\">POWER TOOLS"));
        page = shopper.get("/power-tools");
        assertEquals(page, 200, shopper.status());
        assertTrue(page, page.contains("<h3 id=\"category\">POWER TOOLS</h3>"));
        assertTrue(page, page.contains("CORDLESS DRILL"));
        // Only items linked to this category are shown, so WEBCAT3, which was never linked, is
        // absent.
        assertFalse(page, page.contains("ROOT ONLY HAMMER"));

        // Removing the item deletes only the ItemCategory row; the catalog node itself remains.
        b.get(PAGE + "?action=removeCatalogItem&itemCategoryId=" + itemCategory.get("itemCategoryId"));
        assertNull(delegator.findByPrimaryKey("ItemCategory", UtilMisc.toMap("itemCategoryId", itemCategory.get("itemCategoryId"))));
        assertNotNull(delegator.findByPrimaryKey("CatalogNode", UtilMisc.toMap("catalogNodeId", node.get("catalogNodeId"))));
    }
}
