package com.fenvovex.ic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;

import com.fenvovex.TestSupport;

/** Stock receipts, ic/stockreceipts.jsp (ic1010): receipts listed, then updated through stockRegisterUpdate. */
public class StockReceiptsScreenTest {

    private static final String URL = "/ic/stockreceipts.jsp";

    @Test
    public void receiptsAreListedAndUpdated() throws Exception {
        IcTestData.item("SR-1", "RECEIPT ITEM", "SR1", 5, 2.0);
        TestSupport.Browser b = TestSupport.browser();
        b.get(URL);
        String page = b.post(URL, "action=add&warehouseCode=SR1&itemCode=sr-1&quantity=10&cost=2.5");
        assertTrue(page, page.contains("<td>SR-1</td>") && page.contains("<td>10.0</td>") && page.contains("<td>2.5</td>"));
        page = b.post(URL, "action=update&reference=PO77");
        assertTrue(page, page.contains("1 receipts updated."));
        assertTrue(page, page.contains("id=\"noRecords\""));
        assertEquals(15.0, IcTestData.quantity("SR-1", "SR1"), 0.0001);
        List register = IcTestData.delegator().findByAnd("StockRegister", UtilMisc.toMap("itemCode", "SR-1", "reference", "PO77"));
        assertEquals(1, register.size());
        assertEquals("R", ((org.ofbiz.entity.GenericValue) register.get(0)).getString("transactionType"));
    }

    @Test
    public void itemNotInWarehouseIsReported() throws Exception {
        IcTestData.warehouse("SR2");
        TestSupport.Browser b = TestSupport.browser();
        b.get(URL);
        String page = b.post(URL, "action=add&warehouseCode=SR2&itemCode=NOPE&quantity=1&cost=1");
        assertTrue(page, page.contains("Item NOPE is not stocked in warehouse SR2."));
    }
}
