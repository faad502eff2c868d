/*
 * Seeds one warehouse, customers in price classes 02 and 03, and two items, one with a contract
 * price and one with a quantity break, then runs the getPrice service synchronously and checks
 * which price source wins. setUp runs once for the class, so every test reads the same rows. Only
 * contractPriceComesFirstWhileItRuns changes a row, the contract's expiry date, and no other test
 * prices item PA.
 */
package com.fenvovex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.sql.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericValue;
import org.ofbiz.service.GenericDispatcher;
import org.ofbiz.service.ServiceUtil;

import com.fenvovex.TestSupport;
import com.fenvovex.rules.Price;

/**
 * getPrice by name through the webapp's dispatcher: contract, then quantity break, then the
 * customer's price class, then class 0001.
 */
public class PricingServicesTest {

    private static GenericDelegator delegator;
    private static GenericDispatcher dispatcher;
    /**
     * The long literal makes the product long, so multiples such as 10 × DAY are also computed in
     * long.
     */
    private static final long DAY = 24L * 3600 * 1000;

    @BeforeClass
    public static void setUp() throws Exception {
        dispatcher = TestSupport.dispatcher();
        delegator = TestSupport.delegator();
        delegator.create("Warehouse", UtilMisc.toMap("warehouseCode", "PW1", "name", "Pricing warehouse"));
        delegator.create("Customer", UtilMisc.toMap("customerCode", "PC02", "name1", "Class two customer",
                "priceClassCode", "02", "lineDiscountRate", new Double(0)));
        delegator.create("Customer", UtilMisc.toMap("customerCode", "PC03", "name1", "Class three customer",
                "priceClassCode", "03", "lineDiscountRate", new Double(0)));
        // item PA: contract for PC02 at 8, class 02 at 10
        delegator.create("Item", UtilMisc.toMap("itemCode", "PA", "description", "Contract item", "merchandiseClassCode", "PMC"));
        // PA has only a class 02 price, 10, which is what a class 02 customer gets once the
        // contract no longer applies.
        itemPrice("PA", "02", 10.0);
        delegator.create("ContractPrice", UtilMisc.toMap("customerCode", "PC02", "itemCode", "PA",
                "unitPrice", new Double(8.0), "discount", new Double(0)));
        // item PB: quantity break at 10 for class 02, class 02 at 10, class 0001 at 11
        delegator.create("Item", UtilMisc.toMap("itemCode", "PB", "description", "Break item", "merchandiseClassCode", "PMC",
                "quantityBreakCode", "*"));
        itemPrice("PB", "02", 10.0);
        // Class 0001 gives PB a price for a customer whose own class, such as 03, has no ItemPrice
        // row for it.
        itemPrice("PB", "0001", 11.0);
        // The break is keyed by item and price class at level 10, so a class 02 customer ordering
        // 10 or more gets 7 instead of the class price of 10.
        delegator.create("QuantityBreak", UtilMisc.toMap("itemCode", "PB", "priceClassCode", "02", "level", new Double(10),
                "unitPrice", new Double(7.0), "discount", new Double(0)));
    }

    /**
     * Stores one ItemPrice row with zero discount, so the price a test expects equals unitPrice.
     */
    private static void itemPrice(String itemCode, String priceClassCode, double unitPrice) throws Exception {
        delegator.create("ItemPrice", UtilMisc.toMap("itemCode", itemCode, "priceClassCode", priceClassCode,
                "unitPrice", new Double(unitPrice), "discount", new Double(0)));
    }

    /**
     * Every call uses warehouse PW1 and today's date. The result map carries the Price under the
     * key price, or an error response.
     */
    private static Map getPrice(String customerCode, String itemCode, double quantity) throws Exception {
        Map args = new HashMap();
        args.put("customerCode", customerCode);
        args.put("itemCode", itemCode);
        args.put("warehouseCode", "PW1");
        args.put("quantity", new Double(quantity));
        // The business date is today, which the expired contract in the first test is compared
        // against.
        args.put("businessDate", new java.util.Date());
        return dispatcher.runSync("getPrice", args);
    }

    /**
     * Fails with the whole result map in the message when no Price came back, so a service error
     * shows its response rather than causing a NullPointerException later.
     */
    private static Price price(Map result) {
        Price price = (Price) result.get("price");
        assertNotNull("no price in " + result, price);
        return price;
    }

    @Test
    public void contractPriceComesFirstWhileItRuns() throws Exception {
        Price price = price(getPrice("PC02", "PA", 3));
        assertEquals(8.0, price.getPrice().doubleValue(), 0.0001);
        assertEquals("Y", price.getContractPriceFlag());

        // once the contract has expired the customer's price class applies
        GenericValue contract = delegator.findByPrimaryKey("ContractPrice", UtilMisc.toMap("customerCode", "PC02", "itemCode", "PA"));
        // Ten days before today puts the expiry before the business date getPrice sends. store()
        // writes the change before the next service call reads it.
        contract.set("expireDate", new Date(System.currentTimeMillis() - 10 * DAY));
        contract.store();
        price = price(getPrice("PC02", "PA", 3));
        assertEquals(10.0, price.getPrice().doubleValue(), 0.0001);
        // Testing for not Y also passes when the flag is null.
        assertFalse("Y".equals(price.getContractPriceFlag()));
    }

    @Test
    public void quantityBreakAppliesFromItsLevel() throws Exception {
        // 12 and 10 both get the break price of 7, so the level is inclusive. At 5 the quantity is
        // below it, and class 02's 10 applies.
        assertEquals(7.0, price(getPrice("PC02", "PB", 12)).getPrice().doubleValue(), 0.0001);
        assertEquals(7.0, price(getPrice("PC02", "PB", 10)).getPrice().doubleValue(), 0.0001);
        assertEquals(10.0, price(getPrice("PC02", "PB", 5)).getPrice().doubleValue(), 0.0001);
    }

    @Test
    public void classWithoutItemPriceFallsBackToClass0001() throws Exception {
        // PC03 is in class 03, which has no PB price and no PB break, so the lookup falls through
        // to class 0001's 11.
        assertEquals(11.0, price(getPrice("PC03", "PB", 5)).getPrice().doubleValue(), 0.0001);
    }

    @Test
    public void unknownItemIsAnError() throws Exception {
        // An unknown item gives an error response code in the result map and no price entry.
        Map result = getPrice("PC02", "NO-SUCH-ITEM", 1);
        assertEquals(ServiceUtil.RESPOND_ERROR, result.get(ServiceUtil.RESPONSE_MESSAGE));
        assertEquals(null, result.get("price"));
    }
}
