/*
 * Checks the inventory purchase calendar query for one item in warehouse CA1. The item has 30 on
 * hand, 12 months of history holding 120 sold in the business month, and one open PO line due for
 * 20 on the business date. The query row must show use per month, months of supply and the
 * asterisk months. A second row must list the open PO line, and both the PDF and HTML reports must
 * be produced.
 */
package com.fenvovex.ic2;

import static org.junit.Assert.assertTrue;

import java.util.GregorianCalendar;
import java.util.Map;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;
import com.fenvovex.rules.CompanyInfo;

/** Inventory purchase calendar, ic/inventorypurchasecalendar.jsp (sbcipc): months of supply against open POs. */
public class InventoryPurchaseCalendarScreenTest {

    private static final String URL = "/ic/inventorypurchasecalendar.jsp";

    @Test
    public void monthsOfSupplyAndOpenOrders() throws Exception {
        Ic2TestData.item("CA-1", "CA1", 30, 2.0);
        GenericValue wi = Ic2TestData.warehouseItem("CA-1", "CA1");
        // The usage is spread over 12 months, so 120 sold gives 10 a month.
        wi.set("monthsOfHistory", new Long(12));
        wi.store();
        GregorianCalendar business = CompanyInfo.getCompanyInfo(Ic2TestData.delegator()).getBusinessCal();
        // The history row falls in the business month. GregorianCalendar.MONTH is zero-based,
        // hence the + 1.
        Ic2TestData.delegator().create("ItemHistory", UtilMisc.toMap("itemCode", "CA-1", "warehouseCode", "CA1",
                "year", new Long(business.get(GregorianCalendar.YEAR)), "month", new Long(business.get(GregorianCalendar.MONTH) + 1),
                "quantitySold", new Double(120)));
        // The PO header is keyed by division and a numeric poCode, and it is expected on the
        // business date.
        Ic2TestData.delegator().create("PurchaseOrderHeader", UtilMisc.toMap("divisionCode", "CA", "poCode", new Double(7001),
                "warehouseCode", "CA1", "vendorCode", "CAV", "expectedDate", new java.sql.Date(business.getTimeInMillis())));
        Map line = UtilMisc.toMap("divisionCode", "CA", "poCode", new Double(7001), "poLineNumber", new Long(1), "lineType", "S",
                "itemCode", "CA-1", "warehouseCode", "CA1", "quantityOrdered", new Double(20), "quantityDue", new Double(20));
        Ic2TestData.delegator().create("PurchaseOrderDetail", line);
        // The calendar report is filed instead of printed, so it can be fetched below.
        Ic2TestData.noPrinterFor("inventoryPOCalendar");
        TestSupport.Browser b = TestSupport.browser();
        b.get(URL);
        String page = b.post(URL, "action=query&itemCode=CA");
        // asked a second time in the session, the group totals start again from zero
        page = b.post(URL, "action=query&itemCode=CA");
        // 120 used over 12 months is 10 a month: 30 on hand last 3 months, four asterisks a month
        assertTrue(page, page.contains("<td>CA-1</td><td></td><td>ITEM CA-1</td><td>EA</td><td>30.0</td><td>10.0</td><td>3.0</td><td>20.0</td>"
                + "<td>****</td><td>****</td><td>****</td><td></td>"));
        assertTrue(page, page.contains("<td>CA-1</td><td>7001</td><td>1</td><td>CA1</td><td>20.0</td>"));
        assertTrue(b.get("/rpt/inventoryPurchaseCalendar.pdf").startsWith("%PDF"));
        String html = b.get("/rpt/inventoryPurchaseCalendar.html");
        // The HTML report prints quantities with two decimals. The absence of "[Ljava" shows that
        // no Java array was written through its default toString.
        assertTrue(html, html.contains("CA-1") && html.contains("30.00") && html.contains("****") && !html.contains("[Ljava"));
    }
}
