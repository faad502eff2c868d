package com.fenvovex.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;

import com.fenvovex.TestSupport;

/**
 * fm/customer.jsp (CustomerList with rules.Customer): customers added through the form, listed by
 * name and printed as the customer list; the tax authority, master account and default warehouse checks.
 */
public class CustomerScreenTest {

    private static final String URL = "/fm/customer.jsp";

    @BeforeClass
    public static void taxAuthority() throws Exception {
        TestSupport.delegator().create("Tax", UtilMisc.toMap("stateTaxCode", "VA", "countyTaxCode", "", "cityTaxCode", "",
                "authorityName", "Virginia", "rate", new Double(5.3), "allowUse", "Y"));
    }

    private static String add(TestSupport.Browser b, String form) throws Exception {
        b.post(URL, "action=new");
        return b.post(URL, "action=save&" + form);
    }

    @Test
    public void addListByNameAndPrint() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        String page = add(b, "customerCode=C100&name1=Zenith+Supply&city=Norfolk&state=VA&phone1=555-0100&stateTaxCode=VA&countyTaxCode=&cityTaxCode=&creditLimit=5000&buyerName=Ann&shipViaCode=UPS");
        assertTrue(page, page.contains("C100 added."));
        // ship via as entered; A/R method, finance charge flag and the rest from the customer defaults
        org.ofbiz.entity.GenericValue c100 = TestSupport.delegator().findByPrimaryKey("Customer", UtilMisc.toMap("customerCode", "C100"));
        assertEquals("UPS O N M", c100.getString("shipViaCode") + " " + c100.getString("arCode") + " "
                + c100.getString("financeChargeFlag") + " " + c100.getString("accountTypeFlag"));
        add(b, "customerCode=C200&name1=Acme+Builders&city=Richmond&state=VA&stateTaxCode=VA&countyTaxCode=&cityTaxCode=");
        add(b, "customerCode=C300&name1=Other+State&city=Dover&state=DE&stateTaxCode=VA&countyTaxCode=&cityTaxCode=");
        assertEquals(5000.0, TestSupport.delegator().findByPrimaryKey("Customer", UtilMisc.toMap("customerCode", "C100"))
                .getDouble("creditLimit").doubleValue(), 0.001);

        // sort option 2 is the name: Acme before Zenith; the Delaware customer is left out
        page = b.post(URL, "action=report&state=VA&sort=2&reportOption=1&lineSpacing=S");
        assertTrue(page, page.indexOf("<td>Acme Builders</td>") > 0 && page.indexOf("<td>Acme Builders</td>") < page.indexOf("<td>Zenith Supply</td>"));
        assertFalse(page.contains("Other State"));
        assertTrue(page.contains("/rpt/customerList.pdf"));
        assertTrue(b.get("/rpt/customerList.pdf").startsWith("%PDF"));
        assertEquals(200, b.status);
        String csv = b.get("/rpt/customerList.csv");
        assertTrue(csv, csv.contains("Zenith Supply") && csv.contains("Virginia"));
    }

    @Test
    public void unknownTaxAuthorityAndOwnMasterAccountRefused() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        String page = add(b, "customerCode=C900&name1=Nine&stateTaxCode=XX&countyTaxCode=&cityTaxCode=");
        assertTrue(page, page.contains("The tax authority is not valid: "));
        page = b.post(URL, "action=save&customerCode=C900&name1=Nine&stateTaxCode=VA&countyTaxCode=&cityTaxCode=&masterAccountCode=C900");
        assertTrue(page, page.contains("The master account is the customer itself: "));
        assertNull(TestSupport.delegator().findByPrimaryKey("Customer", UtilMisc.toMap("customerCode", "C900")));
    }

    @Test
    public void defaultWarehouseOnFileKeptUnknownRefused() throws Exception {
        TestSupport.delegator().create("Warehouse", UtilMisc.toMap("warehouseCode", "CW1", "name", "Customer warehouse"));
        TestSupport.Browser b = TestSupport.browser();
        String page = add(b, "customerCode=C500&name1=Five&stateTaxCode=VA&countyTaxCode=&cityTaxCode=&warehouseCode=CW9");
        assertTrue(page, page.contains("warehouseCode: There is no warehouse CW9."));
        assertNull(TestSupport.delegator().findByPrimaryKey("Customer", UtilMisc.toMap("customerCode", "C500")));
        page = b.post(URL, "action=save&customerCode=C500&name1=Five&stateTaxCode=VA&countyTaxCode=&cityTaxCode=&warehouseCode=CW1");
        assertTrue(page, page.contains("C500 added."));
        assertEquals("CW1", TestSupport.delegator().findByPrimaryKey("Customer", UtilMisc.toMap("customerCode", "C500")).getString("warehouseCode"));
        b.post(URL, "action=query&customerCode=C500");
        page = b.get(URL + "?action=select&row=0");
        assertTrue(page, page.contains("name=\"warehouseCode\" value=\"CW1\""));
    }

    @Test
    public void customerWithNoHistoryIsDeleted() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        String page = add(b, "customerCode=C777&name1=Short+Lived&state=VA&stateTaxCode=VA&countyTaxCode=&cityTaxCode=");
        assertTrue(page, page.contains("C777 added."));
        b.post(URL, "action=query&customerCode=C777");
        b.get(URL + "?action=select&row=0");
        page = b.post(URL, "action=delete");
        assertTrue(page, page.contains("Deleted."));
        assertNull(TestSupport.delegator().findByPrimaryKey("Customer", UtilMisc.toMap("customerCode", "C777")));
    }
}
