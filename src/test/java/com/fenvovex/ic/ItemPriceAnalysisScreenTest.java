/*
 * Checks the item price analysis screen. Unit prices are put on file as ItemPrice rows of class
 * PA, or as a QuantityBreak row, against items seeded with a cost. Each query's rows show cost,
 * price and profit as a share of the price. The tests cover filtering by minimum profit, items
 * created through the item maintenance screen, and search by quantity break; the PDF report is
 * fetched after the last query.
 */
package com.fenvovex.ic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;

import com.fenvovex.TestSupport;

/** Item price analysis, ic/itempriceanalysis.jsp (ic6050): price and profit by price class, and the report. */
public class ItemPriceAnalysisScreenTest {

    private static final String URL = "/ic/itempriceanalysis.jsp";

    private static void price(String itemCode, double unitPrice) throws Exception {
        // Every price here is in class PA with pricing unit EA, so the queries that use this
        // helper select class PA.
        IcTestData.delegator().create("ItemPrice", UtilMisc.toMap("itemCode", itemCode, "priceClassCode", "PA",
                "pricingUomCode", "EA", "unitPrice", new Double(unitPrice)));
    }

    @Test
    public void profitByPriceClassAndRangeWithReport() throws Exception {
        IcTestData.item("PA-1", "PRICED ONE", "PA1", 1, 18.0);
        IcTestData.item("PA-2", "PRICED TWO", "PA1", 1, 9.0);
        IcTestData.item("PA-3", "NOT PRICED", "PA1", 1, 5.0);
        price("PA-1", 24);
        price("PA-2", 10);
        TestSupport.Browser b = TestSupport.browser();
        b.get(URL);
        // The price class is sent in lower case and still matches PA, and itemCode=PA takes in the
        // PA- items of warehouse PA1.
        String page = b.post(URL, "action=query&warehouseCode=PA1&itemCode=PA&priceClass1=pa&costMethod=S&reportOption=allItems&sortOption=1");
        // (24 - 18) / 24 = 25 %, (10 - 9) / 10 = 10 %; an item without a price is left out
        assertTrue(page, page.contains("<td>PA-1</td><td>PRICED ONE</td><td>18.0</td><td>24.0</td><td>25.0</td>"));
        assertTrue(page, page.contains("<td>PA-2</td>"));
        assertFalse(page, page.contains("PA-3"));

        // With a minimum profit of 20, PA-1 at 25 % stays and PA-2 at 10 % is dropped.
        page = b.post(URL, "action=query&warehouseCode=PA1&itemCode=PA&priceClass1=PA&costMethod=S&reportOption=allItems&sortOption=1&minimumProfit=20");
        assertTrue(page, page.contains("<td>PA-1</td>"));
        assertFalse(page, page.contains("PA-2"));
        assertTrue(page, page.contains("/rpt/itemPriceAnalysis.pdf"));
        assertTrue(b.get("/rpt/itemPriceAnalysis.pdf").startsWith("%PDF"));
        assertEquals(200, b.status);
    }

    @Test
    public void itemsAddedOnTheItemScreenArePriced() throws Exception {
        // The merchandise class is put on file first because each item save below names PAMC.
        IcTestData.delegator().create("MerchandiseClass", UtilMisc.toMap("merchandiseClassCode", "PAMC", "warehouseCode", "",
                "description", "Analysed"));
        TestSupport.Browser b = TestSupport.browser();
        for (int i = 1; i <= 2; i++) {
            b.post("/fm/item.jsp", "action=new");
            String page = b.post("/fm/item.jsp", "action=save&itemCode=PAS-" + i + "&description1=SCREEN+ITEM+" + i
                    + "&merchandiseClassCode=PAMC&sellingUomCode=EA&pricingUomCode=EA&priceCode=&taxFlag=Y");
            assertTrue(page, page.contains("PAS-" + i + " added."));
        }
        // The items made on the screen then get a quantity and cost in warehouse PA2 through
        // IcTestData, which gives the analysis a cost to set against the price.
        IcTestData.item("PAS-1", "SCREEN ITEM 1", "PA2", 1, 2.0);
        IcTestData.item("PAS-2", "SCREEN ITEM 2", "PA2", 1, 4.0);
        price("PAS-1", 10);
        price("PAS-2", 5);
        b.get(URL);
        String page = b.post(URL, "action=query&warehouseCode=PA2&itemCode=PAS&priceClass1=PA&costMethod=S&reportOption=allItems&sortOption=1");
        // (10 - 2) / 10 = 80 %, (5 - 4) / 5 = 20 %
        assertTrue(page, page.contains("<td>PAS-1</td><td>SCREEN ITEM 1</td><td>2.0</td><td>10.0</td><td>80.0</td>"));
        assertTrue(page, page.contains("<td>PAS-2</td><td>SCREEN ITEM 2</td><td>4.0</td><td>5.0</td><td>20.0</td>"));
    }

    @Test
    public void priceAndProfitByQuantityBreak() throws Exception {
        IcTestData.item("PAQ-1", "BREAK ITEM", "PAQ", 1, 15.0);
        // One break in class PQ at a level of 10 with a unit price of 20. There is no ItemPrice
        // row for this item, so the price shown can only come from the break.
        IcTestData.delegator().create("QuantityBreak", UtilMisc.toMap("itemCode", "PAQ-1", "priceClassCode", "PQ",
                "level", new Double(10), "pricingUomCode", "EA", "unitPrice", new Double(20)));
        TestSupport.Browser b = TestSupport.browser();
        // searchMode=Q with quantityLevel1=10 selects the break at level 10.
        String page = b.post(URL, "action=query&warehouseCode=PAQ&priceClass1=PQ&searchMode=Q&quantityLevel1=10&costMethod=S&reportOption=allItems&sortOption=1");
        // (20 - 15) / 20 = 25 % at a break of 10
        assertTrue(page, page.contains("<td>PAQ-1</td><td>BREAK ITEM</td><td>15.0</td><td>20.0</td><td>25.0</td>"));
    }
}
