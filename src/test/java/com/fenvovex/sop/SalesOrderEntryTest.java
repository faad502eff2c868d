package com.fenvovex.sop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;

/** Sales order entry, sop/sop.jsp?entry=true (sp1010): an order with two stock lines. */
public class SalesOrderEntryTest {

    private static final String URL = "/sop/sop.jsp";

    @Test
    public void enterAnOrderWithTwoPricedLines() throws Exception {
        SopTestData.division("E1");
        SopTestData.customer("SE100", "ENTRY CUSTOMER");
        SopTestData.item("SEITEM1", "ENTRY ITEM ONE", "SEW", 100, 4, 12.5);
        SopTestData.item("SEITEM2", "ENTRY ITEM TWO", "SEW", 50, 2, 3);

        TestSupport.Browser b = SopTestData.browser();
        String page = b.get(URL + "?entry=true");
        assertTrue(page, page.contains("New order"));
        page = b.post(URL, "action=new&divisionCode=E1&customerCode=se100&warehouseCode=SEW&orderType=O&poNumber=PO-SE1");
        assertTrue(page, page.contains("started"));
        String orderCode = page.replaceAll("(?s).*<span id=\"orderCode\">([^<]*)</span>.*", "$1");
        GenericValue header = SopTestData.header("E1", orderCode);
        assertEquals("E", header.getString("status"));
        assertEquals("SE100", header.getString("customerCode"));

        page = b.post(URL, "action=addLine&lineType=S&itemCode=seitem1&warehouseCode=SEW&quantity=4");
        assertTrue(page, page.contains("Line 1 added"));
        page = b.post(URL, "action=addLine&lineType=S&itemCode=SEITEM2&warehouseCode=SEW&quantity=10");
        assertTrue(page, page.contains("Line 2 added"));
        assertTrue(page, page.contains("ENTRY ITEM TWO"));

        List lines = SopTestData.details("E1", orderCode);
        assertEquals(2, lines.size());
        GenericValue one = (GenericValue) lines.get(0);
        assertEquals("SEITEM1", one.getString("itemCode"));
        assertEquals(12.5, one.getDouble("unitPrice").doubleValue(), 0.001);
        assertEquals(50.0, one.getDouble("lineValue").doubleValue(), 0.001);
        assertEquals(4.0, SopTestData.warehouseItem("SEITEM1", "SEW").getDouble("quantityAllocated").doubleValue(), 0.001);

        page = b.post(URL, "action=exit");
        assertTrue(page, page.contains("saved"));
        header = SopTestData.header("E1", orderCode);
        assertEquals("W", header.getString("status"));
        assertEquals(80.0, header.getDouble("orderValue").doubleValue(), 0.001);
    }
}
