/*
 * Runs the item price build page once for each build source and checks its summary line and the
 * stored price or cost. Each test writes its items, prices, costs and vendor rows straight through
 * the delegator, posts one build request naming the source, the target and the change, then reads
 * the changed field back by primary key. The helpers fix changeAmount at 0, rounding at two
 * decimals and a blank last digit, unless a test posts its own form. actionMode is sent as Build,
 * Update, Both or Copy.
 */
package com.fenvovex.fm3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;

/** Item price build (sbcitp): each build source of the page. */
public class ItemPriceBuildScreenTest {

    @Test
    public void priceClassBuiltFromPriceClassPlusTenPercent() throws Exception {
        GenericDelegator d = TestSupport.delegator();
        d.create("Item", UtilMisc.toMap("itemCode", "PB-ITEM1", "merchandiseClassCode", "PBMC"));
        d.create("Item", UtilMisc.toMap("itemCode", "PB-ITEM2", "merchandiseClassCode", "PBMC"));
        d.create("ItemPrice", UtilMisc.toMap("itemCode", "PB-ITEM1", "priceClassCode", "1", "unitPrice", new Double(10)));
        d.create("ItemPrice", UtilMisc.toMap("itemCode", "PB-ITEM2", "priceClassCode", "1", "unitPrice", new Double(20)));
        // PB-ITEM2 already has a class 2 price of 5, and PB-ITEM1 has none.
        d.create("ItemPrice", UtilMisc.toMap("itemCode", "PB-ITEM2", "priceClassCode", "2", "unitPrice", new Double(5)));

        TestSupport.Browser b = TestSupport.browser();
        // No buildSource is posted here, unlike the tests that go through build.
        String page = b.post("/jsui/jsp/fm/itempricebuild/itempricebuild.jsp", "action=build&merchandiseClassCode=PBMC"
                + "&fromPriceClassCode=1&toPriceClassCode=2&changePercent=10&changeAmount=0&roundToDecimal=2&lastDigit=&actionMode=Both");
        // Class 1 prices of 10 and 20 raised by 10 percent give 11, built as a new class 2 price,
        // and 22, replacing the old 5, which makes 1 built and 1 updated.
        assertTrue(page, page.contains("Price class 2: 1 prices built, 1 prices updated."));
        assertEquals(11.0, d.findByPrimaryKey("ItemPrice", UtilMisc.toMap("itemCode", "PB-ITEM1", "priceClassCode", "2")).getDouble("unitPrice").doubleValue(), 0.0001);
        assertEquals(22.0, d.findByPrimaryKey("ItemPrice", UtilMisc.toMap("itemCode", "PB-ITEM2", "priceClassCode", "2")).getDouble("unitPrice").doubleValue(), 0.0001);
    }

    /**
     * Shared by the helpers below, and the first test posts to the same path written out.
     */
    static final String URL = "/jsui/jsp/fm/itempricebuild/itempricebuild.jsp";

    /**
     * Posts one build request in a fresh browser session, with the fixed changeAmount, rounding
     * and last digit placed before the test's own arguments.
     */
    static String build(String args) throws Exception {
        return TestSupport.browser().post(URL, "action=build&changeAmount=0&roundToDecimal=2&lastDigit=&" + args);
    }

    /**
     * Builds the key map from alternating name and value arguments, so key needs an even length,
     * since an odd count throws ArrayIndexOutOfBoundsException on the last pair. Returns the
     * field's value, or null when no row has that key, which tests use to show that nothing was
     * built.
     */
    static Object value(String entity, String field, Object... key) throws Exception {
        Map m = new HashMap();
        for (int i = 0; i < key.length; i += 2) {
            m.put(key[i], key[i + 1]);
        }
        GenericValue v = TestSupport.delegator().findByPrimaryKey(entity, m);
        return v == null ? null : v.get(field);
    }

    /**
     * Creates a WarehouseItem with EA as both pricing and stocking unit and one cost field, named
     * by field, set to cost, leaving the other costs unset.
     */
    static void warehouseItem(String item, String warehouse, String field, double cost) throws Exception {
        TestSupport.delegator().create("WarehouseItem", UtilMisc.toMap("itemCode", item, "warehouseCode", warehouse,
                "pricingUomCode", "EA", "stockingUomCode", "EA", field, new Double(cost)));
    }

    @Test
    public void priceClassBuiltFromAverageCost() throws Exception {
        TestSupport.delegator().create("Item", UtilMisc.toMap("itemCode", "PBC-ITEM", "merchandiseClassCode", "PBCMC"));
        warehouseItem("PBC-ITEM", "PBC1", "averageCost", 4);
        // Average cost 4 raised 25 percent gives 5.0, built as a new class 7 price because the
        // item has none.
        String page = build("buildSource=priceClassFromCost&merchandiseClassCode=PBCMC&fromWarehouseCode=PBC1&fromCostMethod=A&toPriceClassCode=7&changePercent=25&actionMode=Both");
        assertTrue(page, page.contains("Price class 7: 1 prices built, 0 prices updated."));
        assertEquals(5.0, ((Number) value("ItemPrice", "unitPrice", "itemCode", "PBC-ITEM", "priceClassCode", "7")).doubleValue(), 0.0001);
    }

    @Test
    public void lastCostUpdatedFromPriceClass() throws Exception {
        GenericDelegator d = TestSupport.delegator();
        d.create("Item", UtilMisc.toMap("itemCode", "PBP-ITEM", "merchandiseClassCode", "PBPMC"));
        d.create("ItemPrice", UtilMisc.toMap("itemCode", "PBP-ITEM", "priceClassCode", "1", "unitPrice", new Double(8), "pricingUomCode", "EA"));
        warehouseItem("PBP-ITEM", "PBP1", "lastCost", 1);
        // Class 1 price 8 with no change replaces last cost 1, so the warehouse item ends at 8.0,
        // counted as one cost updated.
        String page = build("buildSource=costFromPriceClass&merchandiseClassCode=PBPMC&fromPriceClassCode=1&toWarehouseCode=PBP1&toCostMethod=L&changePercent=0&actionMode=Update");
        assertTrue(page, page.contains("Warehouse PBP1 cost: 0 costs built, 1 costs updated."));
        assertEquals(8.0, ((Number) value("WarehouseItem", "lastCost", "itemCode", "PBP-ITEM", "warehouseCode", "PBP1")).doubleValue(), 0.0001);
    }

    @Test
    public void standardCostUpdatedFromAnotherWarehouseCost() throws Exception {
        TestSupport.delegator().create("Item", UtilMisc.toMap("itemCode", "PBW-ITEM", "merchandiseClassCode", "PBWMC"));
        warehouseItem("PBW-ITEM", "PBW1", "averageCost", 10);
        warehouseItem("PBW-ITEM", "PBW2", "standardCost", 1);
        // Average cost 10 in PBW1 plus 10 percent gives 11.0, written as the standard cost of the
        // same item in PBW2.
        String page = build("buildSource=costFromItemCost&merchandiseClassCode=PBWMC&fromWarehouseCode=PBW1&fromCostMethod=A&toWarehouseCode=PBW2&toCostMethod=S&changePercent=10&actionMode=Update");
        assertTrue(page, page.contains("Warehouse PBW2 cost: 0 costs built, 1 costs updated."));
        assertEquals(11.0, ((Number) value("WarehouseItem", "standardCost", "itemCode", "PBW-ITEM", "warehouseCode", "PBW2")).doubleValue(), 0.0001);
    }

    @Test
    public void lastCostUpdatedFromVendorCostPerUnit() throws Exception {
        GenericDelegator d = TestSupport.delegator();
        d.create("Item", UtilMisc.toMap("itemCode", "PBV-ITEM", "merchandiseClassCode", "PBVMC", "vendorCode", "PBV"));
        // The vendor cost of 24 covers 12 units, so the cost per unit is 24 / 12 = 2.0, which
        // replaces last cost 1; fromVendorCode is posted blank, and the item names PBV as its
        // vendor.
        d.create("ItemVendor", UtilMisc.toMap("itemCode", "PBV-ITEM", "vendorCode", "PBV", "cost", new Double(24), "eachVendor", new Long(12)));
        warehouseItem("PBV-ITEM", "PBV1", "lastCost", 1);
        String page = build("buildSource=costFromItemVendor&merchandiseClassCode=PBVMC&fromVendorCode=&toWarehouseCode=PBV1&toCostMethod=L&changePercent=0&actionMode=Both");
        assertTrue(page, page.contains("Warehouse PBV1 cost: 0 costs built, 1 costs updated."));
        assertEquals(2.0, ((Number) value("WarehouseItem", "lastCost", "itemCode", "PBV-ITEM", "warehouseCode", "PBV1")).doubleValue(), 0.0001);
    }

    @Test
    public void itemVendorBuiltFromPriceClass() throws Exception {
        GenericDelegator d = TestSupport.delegator();
        d.create("Item", UtilMisc.toMap("itemCode", "PBIV-ITEM", "merchandiseClassCode", "PBIVMC"));
        d.create("ItemPrice", UtilMisc.toMap("itemCode", "PBIV-ITEM", "priceClassCode", "1", "unitPrice", new Double(6)));
        // Price 6 becomes a new PBIV vendor cost of 6.0. startingPosition 6 takes vendorItem from
        // the sixth character of the item code, so PBIV-ITEM gives ITEM.
        String page = build("buildSource=itemVendorFromPriceClass&merchandiseClassCode=PBIVMC&fromPriceClassCode=1&toVendorCode=PBIV&startingPosition=6&changePercent=0&actionMode=Build");
        assertTrue(page, page.contains("Item vendor PBIV: 1 vendor costs built, 0 vendor costs updated."));
        assertEquals(6.0, ((Number) value("ItemVendor", "cost", "itemCode", "PBIV-ITEM", "vendorCode", "PBIV")).doubleValue(), 0.0001);
        assertEquals("ITEM", value("ItemVendor", "vendorItem", "itemCode", "PBIV-ITEM", "vendorCode", "PBIV"));
    }

    @Test
    public void itemVendorUpdatedFromWarehouseCostTimesEachVendor() throws Exception {
        GenericDelegator d = TestSupport.delegator();
        d.create("Item", UtilMisc.toMap("itemCode", "PBIC-ITEM", "merchandiseClassCode", "PBICMC", "vendorCode", "PBIC"));
        d.create("ItemVendor", UtilMisc.toMap("itemCode", "PBIC-ITEM", "vendorCode", "PBIC", "cost", new Double(1), "eachVendor", new Long(2)));
        warehouseItem("PBIC-ITEM", "PBIC1", "averageCost", 3);
        // With toVendorCode blank the summary names the default vendor, and the row updated is the
        // one for the item's vendorCode PBIC: average cost 3 times eachVendor 2 gives 6.0.
        String page = build("buildSource=itemVendorFromItemCost&merchandiseClassCode=PBICMC&fromWarehouseCode=PBIC1&fromCostMethod=A&toVendorCode=&changePercent=0&actionMode=Update");
        assertTrue(page, page.contains("Item vendor (default vendor): 0 vendor costs built, 1 vendor costs updated."));
        assertEquals(6.0, ((Number) value("ItemVendor", "cost", "itemCode", "PBIC-ITEM", "vendorCode", "PBIC")).doubleValue(), 0.0001);
    }

    @Test
    public void itemVendorCostRaisedByPercentAndAmountPerUnit() throws Exception {
        GenericDelegator d = TestSupport.delegator();
        d.create("Item", UtilMisc.toMap("itemCode", "PBVV-ITEM", "merchandiseClassCode", "PBVVMC"));
        d.create("ItemVendor", UtilMisc.toMap("itemCode", "PBVV-ITEM", "vendorCode", "PBVV", "cost", new Double(20), "eachVendor", new Long(2)));
        // This form has no merchandise class or from fields. Cost 20 for 2 units is 10 per unit,
        // plus 10 percent is 11, plus 0.50 is 11.50, and times 2 units is 23.0; adding the amount
        // before the percent would give 23.1 instead.
        String page = TestSupport.browser().post(URL, "action=build&buildSource=itemVendorFromItemVendor&toVendorCode=PBVV&changePercent=10&changeAmount=0.50&roundToDecimal=2");
        assertTrue(page, page.contains("Item vendor PBVV: 0 vendor costs built, 1 vendor costs updated."));
        assertEquals(23.0, ((Number) value("ItemVendor", "cost", "itemCode", "PBVV-ITEM", "vendorCode", "PBVV")).doubleValue(), 0.0001);
    }

    @Test
    public void contractPricesBuiltForAnotherCustomer() throws Exception {
        GenericDelegator d = TestSupport.delegator();
        d.create("Customer", UtilMisc.toMap("customerCode", "PBK-FROM", "name1", "From"));
        d.create("Customer", UtilMisc.toMap("customerCode", "PBK-TO", "name1", "To"));
        d.create("Item", UtilMisc.toMap("itemCode", "PBK-ITEM"));
        d.create("Item", UtilMisc.toMap("itemCode", "PBK-OTHER"));
        d.create("ContractPrice", UtilMisc.toMap("customerCode", "PBK-FROM", "itemCode", "PBK-ITEM", "unitPrice", new Double(10)));
        d.create("ContractPrice", UtilMisc.toMap("customerCode", "PBK-FROM", "itemCode", "PBK-OTHER", "unitPrice", new Double(30)));
        // Only the PBK-ITEM price is selected by itemCode: 10 plus 10 percent gives 11.0 for
        // PBK-TO, and PBK-OTHER is not copied, so its lookup returns null.
        String page = build("buildSource=contractPriceFromContractPrice&itemCode=PBK-ITEM&fromCustomerCode=PBK-FROM&toCustomerCode=PBK-TO&changePercent=10&actionMode=Both");
        assertTrue(page, page.contains("Contract prices: 1 prices built, 0 prices updated."));
        assertEquals(11.0, ((Number) value("ContractPrice", "unitPrice", "customerCode", "PBK-TO", "itemCode", "PBK-ITEM")).doubleValue(), 0.0001);
        assertEquals(null, value("ContractPrice", "unitPrice", "customerCode", "PBK-TO", "itemCode", "PBK-OTHER"));
    }

    @Test
    public void contractPricesBuiltForAnotherCustomerByMerchandiseClass() throws Exception {
        GenericDelegator d = TestSupport.delegator();
        d.create("Customer", UtilMisc.toMap("customerCode", "PBM-FROM", "name1", "From"));
        d.create("Customer", UtilMisc.toMap("customerCode", "PBM-TO", "name1", "To"));
        d.create("MerchandiseClass", UtilMisc.toMap("merchandiseClassCode", "PBMMC", "warehouseCode", "PBM1"));
        d.create("Item", UtilMisc.toMap("itemCode", "PBM-ITEM", "merchandiseClassCode", "PBMMC"));
        d.create("Item", UtilMisc.toMap("itemCode", "PBM-OTHER", "merchandiseClassCode", "PBMOT"));
        d.create("ContractPrice", UtilMisc.toMap("customerCode", "PBM-FROM", "itemCode", "PBM-ITEM", "unitPrice", new Double(10)));
        d.create("ContractPrice", UtilMisc.toMap("customerCode", "PBM-FROM", "itemCode", "PBM-OTHER", "unitPrice", new Double(30)));
        // This third price uses the class code PBMMC as its itemCode. Selecting class PBMMC builds
        // it and the PBM-ITEM price, which are the 2 built, while PBM-OTHER, in class PBMOT, is
        // left out.
        d.create("ContractPrice", UtilMisc.toMap("customerCode", "PBM-FROM", "itemCode", "PBMMC", "unitPrice", new Double(40)));
        String page = build("buildSource=contractPriceFromContractPrice&merchandiseClassCode=PBMMC&fromCustomerCode=PBM-FROM&toCustomerCode=PBM-TO&changePercent=0&actionMode=Both");
        assertTrue(page, page.contains("Contract prices: 2 prices built, 0 prices updated."));
        assertEquals(40.0, ((Number) value("ContractPrice", "unitPrice", "customerCode", "PBM-TO", "itemCode", "PBMMC")).doubleValue(), 0.0001);
        assertEquals(null, value("ContractPrice", "unitPrice", "customerCode", "PBM-TO", "itemCode", "PBM-OTHER"));
    }

    @Test
    public void contractPricesUpdatedInPlace() throws Exception {
        GenericDelegator d = TestSupport.delegator();
        d.create("ContractPrice", UtilMisc.toMap("customerCode", "PBU-CUST", "itemCode", "PBU-ITEM", "unitPrice", new Double(20)));
        // No target customer is given, so the PBU-CUST price itself is updated: 20 less 50 percent
        // is 10.0. No Customer or Item row exists for this test.
        String page = build("buildSource=contractPriceFromContractPrice&fromCustomerCode=PBU-CUST&changePercent=-50&actionMode=Update");
        assertTrue(page, page.contains("Contract prices: 0 prices built, 1 prices updated."));
        assertEquals(10.0, ((Number) value("ContractPrice", "unitPrice", "customerCode", "PBU-CUST", "itemCode", "PBU-ITEM")).doubleValue(), 0.0001);
    }

    @Test
    public void contractPricesCopiedToAnotherCustomer() throws Exception {
        GenericDelegator d = TestSupport.delegator();
        d.create("Customer", UtilMisc.toMap("customerCode", "PBY-TO", "name1", "To"));
        d.create("ContractPrice", UtilMisc.toMap("customerCode", "PBY-FROM", "itemCode", "PBY-ITEM", "unitPrice", new Double(7)));
        // Copy writes 7 plus 10 percent, 7.7, under PBY-TO, although the source customer PBY-FROM
        // has only a contract price and no Customer row.
        String page = build("buildSource=contractPriceFromContractPrice&fromCustomerCode=PBY-FROM&toCustomerCode=PBY-TO&changePercent=10&actionMode=Copy");
        assertTrue(page, page.contains("Contract prices: 1 prices built, 0 prices updated."));
        assertEquals(7.7, ((Number) value("ContractPrice", "unitPrice", "customerCode", "PBY-TO", "itemCode", "PBY-ITEM")).doubleValue(), 0.0001);
    }

    @Test
    public void quantityBreaksCopiedFromAnotherItem() throws Exception {
        GenericDelegator d = TestSupport.delegator();
        d.create("Item", UtilMisc.toMap("itemCode", "PBQ-FROM", "merchandiseClassCode", "PBQMC"));
        d.create("Item", UtilMisc.toMap("itemCode", "PBQ-TO", "merchandiseClassCode", "PBQMC"));
        d.create("QuantityBreak", UtilMisc.toMap("itemCode", "PBQ-FROM", "level", new Double(10), "priceClassCode", "1", "unitPrice", new Double(5)));
        // PBQ-TO gets the level 10, class 1 break at 5 plus 10 percent, 5.5. The count of 1 built
        // and 0 updated shows the source item, though in the same class, is neither rebuilt nor
        // updated.
        String page = build("buildSource=quantityBreakFromQuantityBreak&merchandiseClassCode=PBQMC&fromItemCode=PBQ-FROM&changePercent=10&actionMode=Both");
        assertTrue(page, page.contains("Quantity breaks: 1 breaks built, 0 breaks updated."));
        assertEquals(5.5, ((Number) value("QuantityBreak", "unitPrice", "itemCode", "PBQ-TO", "level", new Double(10), "priceClassCode", "1")).doubleValue(), 0.0001);
    }

    @Test
    public void quantityBreakBuiltFromPriceClass() throws Exception {
        GenericDelegator d = TestSupport.delegator();
        d.create("Item", UtilMisc.toMap("itemCode", "PBR-ITEM", "merchandiseClassCode", "PBRMC"));
        d.create("ItemPrice", UtilMisc.toMap("itemCode", "PBR-ITEM", "priceClassCode", "1", "unitPrice", new Double(20), "pricingUomCode", "EA"));
        // Class 1 price 20 less 10 percent gives 18.0 at break level 5, price class 2, and the
        // level posted as 5 is read back with the Double key 5.0.
        String page = build("buildSource=quantityBreakFromPriceClass&merchandiseClassCode=PBRMC&fromPriceClassCode=1&toPriceClassCode=2&level=5&changePercent=-10&actionMode=Both");
        assertTrue(page, page.contains("Quantity break level 5, price class 2: 1 breaks built, 0 breaks updated."));
        assertEquals(18.0, ((Number) value("QuantityBreak", "unitPrice", "itemCode", "PBR-ITEM", "level", new Double(5), "priceClassCode", "2")).doubleValue(), 0.0001);
    }

    @Test
    public void coreCostsBuildOnlyTheItemsMarkedCore() throws Exception {
        GenericDelegator d = TestSupport.delegator();
        // PBCO-Y is flagged as a core item and PBCO-N is not, and both get core cost 4 in PBCO1
        // below.
        d.create("Item", UtilMisc.toMap("itemCode", "PBCO-Y", "merchandiseClassCode", "PBCOMC", "pricingUomCode", "EA", "coreItemFlag", "Y"));
        d.create("Item", UtilMisc.toMap("itemCode", "PBCO-N", "merchandiseClassCode", "PBCOMC", "pricingUomCode", "EA", "coreItemFlag", "N"));
        d.create("WarehouseItem", UtilMisc.toMap("itemCode", "PBCO-Y", "warehouseCode", "PBCO1", "stockingUomCode", "EA", "coreCost", new Double(4)));
        d.create("WarehouseItem", UtilMisc.toMap("itemCode", "PBCO-N", "warehouseCode", "PBCO1", "stockingUomCode", "EA", "coreCost", new Double(4)));
        // an item saved on the item screen with the core item field blank is not a core item
        TestSupport.createIfMissing("MerchandiseClass", "merchandiseClassCode", "PBCOMC", "warehouseCode", "", "description", "Cores");
        TestSupport.Browser b = TestSupport.browser();
        b.post("/fm/item.jsp", "action=new");
        assertTrue(b.post("/fm/item.jsp", "action=save&itemCode=PBCO-B&description1=Blank+core&merchandiseClassCode=PBCOMC&pricingUomCode=EA&coreItemFlag=")
                .contains("PBCO-B added."));
        d.create("WarehouseItem", UtilMisc.toMap("itemCode", "PBCO-B", "warehouseCode", "PBCO1", "stockingUomCode", "EA", "coreCost", new Double(4)));
        // PBCO-B already has a class 8 price of 9, so it would count as updated if the build
        // treated it as a core item.
        d.create("ItemPrice", UtilMisc.toMap("itemCode", "PBCO-B", "priceClassCode", "8", "unitPrice", new Double(9), "pricingUomCode", "EA"));
        // fromCostMethod C reads core cost: 4 plus 50 percent is 6.0 for PBCO-Y alone, which gives
        // 1 built and 0 updated, with PBCO-N and PBCO-B skipped.
        String page = build("buildSource=priceClassFromCost&merchandiseClassCode=PBCOMC&fromWarehouseCode=PBCO1&fromCostMethod=C&toPriceClassCode=8&changePercent=50&actionMode=Both");
        assertTrue(page, page.contains("Price class 8: 1 prices built, 0 prices updated."));
        assertEquals(6.0, ((Number) value("ItemPrice", "unitPrice", "itemCode", "PBCO-Y", "priceClassCode", "8")).doubleValue(), 0.0001);
        // Both PBCO-Y and PBCO-B have class 8 prices, yet only one cost is updated, so the item
        // with the blank flag is skipped in this direction too.
        page = build("buildSource=costFromPriceClass&merchandiseClassCode=PBCOMC&fromPriceClassCode=8&toWarehouseCode=PBCO1&toCostMethod=C&changePercent=0&actionMode=Update");
        assertTrue(page, page.contains("Warehouse PBCO1 cost: 0 costs built, 1 costs updated."));
    }
}
