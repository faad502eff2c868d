/*
 * Exercises two price report screens. Each test ensures its report type row exists, stores the
 * items, customers and prices it needs, and posts a query to the screen. It then checks the
 * returned table row and fetches the rendered report in other formats from the same browser
 * session. reportType is also called by the mailing label test in this package.
 */
package com.fenvovex.fm3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;

import com.fenvovex.TestSupport;

/** The price reports: item price list by price class (fm6320) and customer price list (fm6330). */
public class PriceReportScreenTest {

    /**
     * Creates a ReportType row for type unless one already matches; its code comes from the
     * delegator's ReportType sequence, and the row is marked non-permanent and single-page in
     * group 1. Calling it again for the same type adds nothing.
     */
    static void reportType(String type) throws Exception {
        GenericDelegator d = TestSupport.delegator();
        if (d.findByAnd("ReportType", UtilMisc.toMap("reportType", type)).isEmpty()) {
            Map m = UtilMisc.toMap("reportTypeCode", d.getNextSeqIdLong("ReportType"), "reportType", type,
                    "reportGroup", "1", "description", type, "permanent", "N");
            m.put("multiPage", "N");
            d.create("ReportType", m);
        }
    }

    @Test
    public void itemPriceListShowsEachPriceClass() throws Exception {
        reportType("priceClassPricing");
        GenericDelegator d = TestSupport.delegator();
        d.create("Item", UtilMisc.toMap("itemCode", "PR-ITEM1", "description1", "Price list item", "merchandiseClassCode", "PRMC"));
        // Two price classes for one item: the screen shows them as adjacent cells, 12.5 then
        // 11.25, while the HTML report prints two decimals, so 12.5 appears as 12.50.
        d.create("ItemPrice", UtilMisc.toMap("itemCode", "PR-ITEM1", "priceClassCode", "1", "unitPrice", new Double(12.5), "pricingUomCode", "EA"));
        d.create("ItemPrice", UtilMisc.toMap("itemCode", "PR-ITEM1", "priceClassCode", "2", "unitPrice", new Double(11.25), "pricingUomCode", "EA"));

        TestSupport.Browser b = TestSupport.browser();
        String page = b.post("/jsui/jsp/fm/itempriceclassreport.jsp", "action=query&merchandiseClassCode=PRMC&reportOption=S");
        assertTrue(page, page.contains("<td>PR-ITEM1</td><td>Price list item</td><td>EA</td><td>12.5</td><td>11.25</td>"));
        assertTrue(b.get("/rpt/itemPriceClassList.pdf").startsWith("%PDF"));
        String html = b.get("/rpt/itemPriceClassList.html");
        assertTrue(html, html.contains("12.50") && html.contains("11.25"));
    }

    @Test
    public void customerPriceListShowsContractPrice() throws Exception {
        reportType("itemContractPriceSummary");
        GenericDelegator d = TestSupport.delegator();
        d.create("Customer", UtilMisc.toMap("customerCode", "CPL-CUST", "name1", "Price List Customer"));
        d.create("Item", UtilMisc.toMap("itemCode", "CPL-ITEM", "description1", "Contract item"));
        d.create("ContractPrice", UtilMisc.toMap("customerCode", "CPL-CUST", "itemCode", "CPL-ITEM", "unitPrice", new Double(9.75)));

        TestSupport.Browser b = TestSupport.browser();
        String page = b.post("/jsui/jsp/fm/customerpricelistreport.jsp", "action=query&customerCode=CPL-CUST&reportOption=S");
        assertTrue(page, page.contains("<td>CPL-CUST</td><td>Price List Customer</td><td>CPL-ITEM</td><td>Contract item</td><td>9.75</td>"));
        assertTrue(b.get("/rpt/customerPriceList.pdf").startsWith("%PDF"));
        // status holds the HTTP code of the browser's latest request, here the PDF fetch just
        // made.
        assertEquals(200, b.status);
        assertTrue(b.get("/rpt/customerPriceList.csv").contains("9.75"));
    }
}
