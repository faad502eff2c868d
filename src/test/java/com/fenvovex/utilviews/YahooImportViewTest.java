/*
 * Writes a small store export to a temporary XML file and posts its path to the import screen with
 * buildCatalog=Y. It then checks through the delegator what the import stored. The export holds a
 * category product uvycat and an item UVY1 that a ProductRef path places under it. The item has a
 * base price and a price for a minimum of three. The page must report one category and one item
 * and say the catalog was not built because catalog node 12 does not exist, yet the imported rows
 * are still stored.
 */
package com.fenvovex.utilviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.net.URLEncoder;
import java.util.List;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;

/**
 * Store XML import: a category and an item with a base price and a quantity price become a cart
 * category, an Item, its "0001" price and a quantity break.
 */
public class YahooImportViewTest {

    @Test
    public void anExportFileMakesItemsPricesAndCategories() throws Exception {
        File f = File.createTempFile("uvyahoo", ".xml");
        // deleteOnExit removes the file when the JVM ends.
        f.deleteOnExit();
        FileWriter w = new FileWriter(f);
        w.write("<?xml version=\"1.0\"?>\n<StoreExport><Products>"
                + "<Product Id=\"uvycat\"><Code>None</Code><Description>Yahoo Tools</Description><Caption>All tools</Caption></Product>"
                + "<Product Id=\"uvyitem\"><Code>UVY1</Code><Description>Yahoo Hammer</Description><Caption>A hammer</Caption>"
                + "<Path><ProductRef Id=\"uvycat\">Yahoo Tools</ProductRef></Path>"
                + "<Pricing><BasePrice>12.50</BasePrice><QuantityPrice MinimumQuantity=\"3\">24.00</QuantityPrice></Pricing></Product>"
                + "</Products></StoreExport>\n");
        // The writer is closed before the post so the file is complete when the screen reads it.
        w.close();

        TestSupport.Browser b = TestSupport.browser();
        // The path travels as a form value, so it is URL-encoded in UTF-8.
        String page = b.post("/util/yahooimport.jsp", "exportName=" + URLEncoder.encode(f.getPath(), "UTF-8") + "&buildCatalog=Y");
        assertEquals(200, b.status);
        assertTrue(page, page.contains("Imported categories: 1, items: 1. The catalog was not built: it is built under catalog node 12, which does not exist."));

        GenericDelegator d = TestSupport.delegator();
        GenericValue item = d.findByPrimaryKey("Item", UtilMisc.toMap("itemCode", "UVY1"));
        assertNotNull(item);
        // websiteUrl takes the item code UVY1.
        assertEquals("UVY1", item.getString("websiteUrl"));
        GenericValue price = d.findByPrimaryKey("ItemPrice", UtilMisc.toMap("itemCode", "UVY1", "priceClassCode", "0001"));
        assertEquals(12.5, price.getDouble("unitPrice").doubleValue(), 0.001);
        List breaks = d.findByAnd("QuantityBreak", UtilMisc.toMap("itemCode", "UVY1", "priceClassCode", "0001"));
        assertEquals(1, breaks.size());
        // The quantity price is stored per unit: 24.00 for a minimum of 3 gives 24.00 / 3 = 8.00.
        assertEquals(8.0, ((GenericValue) breaks.get(0)).getDouble("unitPrice").doubleValue(), 0.001);
        // The category is found under website 1 by urlText, which holds the export's Id uvycat.
        List cats = d.findByAnd("CartCategory", UtilMisc.toMap("websiteId", new Long(1), "urlText", "uvycat"));
        assertEquals(1, cats.size());
        assertEquals("Yahoo Tools", ((GenericValue) cats.get(0)).getString("description"));
        // The Path entry links the item to that category through one ItemCategory row.
        assertEquals(1, d.findByAnd("ItemCategory", UtilMisc.toMap("itemCode", "UVY1",
                "cartCategoryId", ((GenericValue) cats.get(0)).get("cartCategoryId"))).size());
    }
}
