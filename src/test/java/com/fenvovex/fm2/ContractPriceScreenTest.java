/*
 * Sets up a customer, an item with a class price of 10 and a quantity break of 8, then enters a
 * contract price of 7 through the screen and asks the getPrice service for that customer and item.
 * The assertions expect 7 back with the contract flag Y, so the contract saved on the screen has
 * to outrank both of the other prices.
 */
package com.fenvovex.fm2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;

import com.fenvovex.TestSupport;
import com.fenvovex.rules.Price;

/** fm/contractprice.jsp: a contract made on the screen prices an order line before the quantity break and the class price. */
public class ContractPriceScreenTest {

    @Test
    public void contractMadeOnScreenComesFirst() throws Exception {
        GenericDelegator d = TestSupport.delegator();
        d.create("Warehouse", UtilMisc.toMap("warehouseCode", "CPW", "name", "Contract warehouse"));
        // The customer's price class 02 matches the ItemPrice and QuantityBreak rows below, so
        // those rows would set the price if no contract existed. The line discount rate of zero
        // keeps any discount from changing the expected 7.
        d.create("Customer", UtilMisc.toMap("customerCode", "CPC1", "name1", "Contract customer", "priceClassCode", "02", "lineDiscountRate", new Double(0)));
        d.create("Item", UtilMisc.toMap("itemCode", "CPI1", "description", "Contract item", "quantityBreakCode", "*"));
        d.create("ItemPrice", UtilMisc.toMap("itemCode", "CPI1", "priceClassCode", "02", "unitPrice", new Double(10), "discount", new Double(0)));
        d.create("QuantityBreak", UtilMisc.toMap("itemCode", "CPI1", "priceClassCode", "02", "level", new Double(1), "unitPrice", new Double(8), "discount", new Double(0)));

        TestSupport.Browser b = TestSupport.browser();
        // action=new is posted first so that the browser session starts on an empty form before
        // the save.
        b.post("/fm/contractprice.jsp", "action=new");
        String page = b.post("/fm/contractprice.jsp", "action=save&customerCode=CPC1&itemCode=CPI1&unitPrice=7.00&discount=0");
        assertTrue(page, page.contains("CPC1-CPI1 added."));

        Map args = new HashMap();
        args.put("customerCode", "CPC1");
        args.put("itemCode", "CPI1");
        args.put("warehouseCode", "CPW");
        // A quantity of 5 is past break level 1, so the break price of 8 would apply if the
        // contract did not come first.
        args.put("quantity", new Double(5));
        args.put("businessDate", new java.util.Date());
        Price price = (Price) TestSupport.dispatcher().runSync("getPrice", args).get("price");
        assertEquals(7.0, price.getPrice().doubleValue(), 0.0001);
        assertEquals("Y", price.getContractPriceFlag());
    }
}
