package com.fenvovex.fm3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;

import com.fenvovex.TestSupport;

/** Item price build (sbcitp): a price class built and updated from another one. */
public class ItemPriceBuildScreenTest {

    @Test
    public void priceClassBuiltFromPriceClassPlusTenPercent() throws Exception {
        GenericDelegator d = TestSupport.delegator();
        d.create("Item", UtilMisc.toMap("itemCode", "PB-ITEM1", "merchandiseClassCode", "PBMC"));
        d.create("Item", UtilMisc.toMap("itemCode", "PB-ITEM2", "merchandiseClassCode", "PBMC"));
        d.create("ItemPrice", UtilMisc.toMap("itemCode", "PB-ITEM1", "priceClassCode", "1", "unitPrice", new Double(10)));
        d.create("ItemPrice", UtilMisc.toMap("itemCode", "PB-ITEM2", "priceClassCode", "1", "unitPrice", new Double(20)));
        d.create("ItemPrice", UtilMisc.toMap("itemCode", "PB-ITEM2", "priceClassCode", "2", "unitPrice", new Double(5)));

        TestSupport.Browser b = TestSupport.browser();
        String page = b.post("/jsui/jsp/fm/itempricebuild/itempricebuild.jsp", "action=build&merchandiseClassCode=PBMC"
                + "&fromPriceClassCode=1&toPriceClassCode=2&changePercent=10&changeAmount=0&roundToDecimal=2&lastDigit=&actionMode=Both");
        assertTrue(page, page.contains("Price class 2: 1 prices built, 1 prices updated."));
        assertEquals(11.0, d.findByPrimaryKey("ItemPrice", UtilMisc.toMap("itemCode", "PB-ITEM1", "priceClassCode", "2")).getDouble("unitPrice").doubleValue(), 0.0001);
        assertEquals(22.0, d.findByPrimaryKey("ItemPrice", UtilMisc.toMap("itemCode", "PB-ITEM2", "priceClassCode", "2")).getDouble("unitPrice").doubleValue(), 0.0001);
    }
}
