/*
 * Runs three foundation master-list reports through a browser against rows created in each test.
 * It checks filtering, sort order and record counts, and for credit cards also the masking of the
 * number and the PDF. Each query passes a colon-separated code range, so only the test's own rows
 * fall inside.
 */
package com.fenvovex.rpt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;

import com.fenvovex.TestSupport;

/**
 * The master-list reports of the foundation menu: credit cards (fm6170, with its PDF), vendors
 * (fm6050) and item selling units (fm6200).
 */
public class MasterListReportsTest {

    /**
     * Starts the webapp as well as returning the delegator, since every test here posts to a page.
     */
    private static GenericDelegator delegator() throws Exception {
        TestSupport.webapp();
        return TestSupport.delegator();
    }

    @Test
    public void creditCardsWithoutTheDeletedOnesAndThePdf() throws Exception {
        GenericDelegator d = delegator();
        d.create("CreditCompany", UtilMisc.toMap("creditCompanyCode", "RCV", "name", "RC VISA"));
        d.create("CustomerCreditCard", UtilMisc.toMap("customerCreditCardId", new Long(916001), "customerCode", "RC100",
                "creditCompanyCode", "RCV", "creditCardNumber", "4111111111111111", "nameOnCard", "RC FIRST HOLDER",
                "expireDate", java.sql.Date.valueOf("2031-07-01"), "creditCardStatusFlag", "A"));
        d.create("CustomerCreditCard", UtilMisc.toMap("customerCreditCardId", new Long(916002), "customerCode", "RC100",
                "creditCompanyCode", "RCV", "creditCardNumber", "4012888888881881", "nameOnCard", "RC DELETED HOLDER",
                "creditCardStatusFlag", "D"));
        // This card has no status flag and is still listed; only the card with status D is left
        // out.
        d.create("CustomerCreditCard", UtilMisc.toMap("customerCreditCardId", new Long(916003), "customerCode", "RC200",
                "creditCompanyCode", "RCV", "creditCardNumber", "5555555555554444", "nameOnCard", "RC SECOND HOLDER"));

        TestSupport.Browser b = TestSupport.browser();
        // customerCode takes a from:to range, and sorting by nameOnCard puts the FIRST holder
        // before the SECOND.
        String page = b.post("/jsui/jsp/fm/creditcardmasterreport.jsp", "action=query&customerCode=RC100:RC200&sort=nameOnCard");
        assertTrue(page, page.contains("RC FIRST HOLDER") && page.contains("RC SECOND HOLDER"));
        assertTrue(page, page.indexOf("RC FIRST HOLDER") < page.indexOf("RC SECOND HOLDER"));
        assertFalse(page, page.contains("RC DELETED HOLDER"));
        // The number is shown only as its last four digits, and the expiry as month and year in
        // separate cells.
        assertTrue(page, page.contains("<td>1111</td>") && page.contains("<td>07</td>") && page.contains("<td>2031</td>"));
        assertFalse(page, page.contains("4111111111111111"));
        // The PDF of the last query is served under /rpt; a body starting with %PDF shows that a
        // PDF came back.
        String pdf = b.get("/rpt/creditCardMasterList.pdf");
        assertEquals(200, b.status);
        assertTrue(pdf.startsWith("%PDF"));
    }

    @Test
    public void vendorsByName() throws Exception {
        GenericDelegator d = delegator();
        d.create("Vendor", UtilMisc.toMap("vendorCode", "RV100", "name", "RV ZULU SUPPLY", "city", "RVTOWN"));
        d.create("Vendor", UtilMisc.toMap("vendorCode", "RV200", "name", "RV ALPHA SUPPLY", "city", "RVTOWN"));
        d.create("Vendor", UtilMisc.toMap("vendorCode", "RV300", "name", "RV ELSEWHERE", "city", "OTHERTOWN"));

        TestSupport.Browser b = TestSupport.browser();
        // RV300 falls inside the code range but is removed by the city filter, which leaves 2
        // records.
        String page = b.post("/jsui/jsp/fm/vendormasterreport.jsp", "action=query&vendorCode=RV100:RV300&city=RVTOWN&sort=name");
        // indexOf > 0 also proves that ALPHA is present before it is compared with ZULU.
        assertTrue(page, page.indexOf("RV ALPHA SUPPLY") > 0 && page.indexOf("RV ALPHA SUPPLY") < page.indexOf("RV ZULU SUPPLY"));
        assertFalse(page, page.contains("RV ELSEWHERE"));
        assertTrue(page, page.contains("<p>2 records.</p>"));
    }

    @Test
    public void sellingUnitsWithTheItemDescription() throws Exception {
        GenericDelegator d = delegator();
        d.create("Item", UtilMisc.toMap("itemCode", "RU-ITEM1", "description1", "RU carriage bolt"));
        d.create("ItemUnit", UtilMisc.toMap("itemCode", "RU-ITEM1", "unitCode", "BX", "baseUnitCode", "EA",
                "quantity", new Double(50), "unitPrice", new Double(12.5)));
        // The CS unit has no unitPrice and still appears as a record.
        d.create("ItemUnit", UtilMisc.toMap("itemCode", "RU-ITEM1", "unitCode", "CS", "baseUnitCode", "EA",
                "quantity", new Double(500)));

        TestSupport.Browser b = TestSupport.browser();
        String page = b.post("/jsui/jsp/fm/itemsellinguomreportviewport.jsp", "action=query&itemCode=RU-ITEM1");
        // The row joins in the item's description1 and shows the BX quantity 50 as 50.0.
        assertTrue(page, page.contains("<td>RU-ITEM1</td><td>RU carriage bolt</td><td>BX</td><td>EA</td><td>50.0</td>"));
        // Within the item, BX is listed before CS.
        assertTrue(page, page.indexOf("<td>BX</td>") < page.indexOf("<td>CS</td>"));
        assertTrue(page, page.contains("<p>2 records.</p>"));
    }
}
