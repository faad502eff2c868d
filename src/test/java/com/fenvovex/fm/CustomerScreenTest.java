/*
 * Exercises the customer maintenance screen through Browser sessions. Customers are added with the
 * add helper, which posts new and then save, and are read back through the delegator. The tests
 * run the list and detail reports and fetch their PDF, CSV and HTML outputs from /rpt. Other tests
 * check refusals (an unknown tax authority, a customer as its own master account, a warehouse not
 * on file, bad flag letters), each leaving no Customer row. One test links the screen to order
 * entry: the customer's back-order flag and line discount rate change how the sales order screen
 * treats a line.
 */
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
 * name and printed as the customer list; the tax authority, master account and default warehouse checks;
 * the settings order entry reads, kept and shown again.
 */
public class CustomerScreenTest {

    private static final String URL = "/fm/customer.jsp";

    /**
     * Created once for the class: every add below names stateTaxCode VA with blank county and city
     * codes, so this row is the authority they all resolve to.
     */
    @BeforeClass
    public static void taxAuthority() throws Exception {
        TestSupport.delegator().create("Tax", UtilMisc.toMap("stateTaxCode", "VA", "countyTaxCode", "", "cityTaxCode", "",
                "authorityName", "Virginia", "rate", new Double(5.3), "allowUse", "Y"));
    }

    /**
     * Posts new first so the save adds a fresh record rather than changing whatever this session
     * last selected; it returns the page from the save.
     */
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
        // C300 uses the VA tax authority but has state DE, so the report's state=VA filter has to
        // go by the customer's state to drop it.
        add(b, "customerCode=C300&name1=Other+State&city=Dover&state=DE&stateTaxCode=VA&countyTaxCode=&cityTaxCode=");
        assertEquals(5000.0, TestSupport.delegator().findByPrimaryKey("Customer", UtilMisc.toMap("customerCode", "C100"))
                .getDouble("creditLimit").doubleValue(), 0.001);

        // sort option 2 is the name: Acme before Zenith; the Delaware customer is left out
        page = b.post(URL, "action=report&state=VA&sort=2&reportOption=1&lineSpacing=S");
        // The first indexOf must be above 0 so Acme is present, and it must be below Zenith's
        // index so Acme comes first in the name sort.
        assertTrue(page, page.indexOf("<td>Acme Builders</td>") > 0 && page.indexOf("<td>Acme Builders</td>") < page.indexOf("<td>Zenith Supply</td>"));
        assertFalse(page.contains("Other State"));
        assertTrue(page.contains("/rpt/customerList.pdf"));
        // The PDF is checked only by its %PDF header, and status holds the HTTP code of that last
        // get.
        assertTrue(b.get("/rpt/customerList.pdf").startsWith("%PDF"));
        assertEquals(200, b.status);
        String csv = b.get("/rpt/customerList.csv");
        // The text Virginia appears in the seeded data only as the Tax row's authority name, so
        // the CSV must carry data taken from that row.
        assertTrue(csv, csv.contains("Zenith Supply") && csv.contains("Virginia"));
    }

    @Test
    public void unknownTaxAuthorityAndOwnMasterAccountRefused() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        // XX has no Tax row, so the add is refused and the message is followed by the code that
        // failed.
        String page = add(b, "customerCode=C900&name1=Nine&stateTaxCode=XX&countyTaxCode=&cityTaxCode=");
        assertTrue(page, page.contains("The tax authority is not valid: "));
        // There is no new before this post, so it retries the same add with a valid tax code but
        // names C900 itself as master account.
        page = b.post(URL, "action=save&customerCode=C900&name1=Nine&stateTaxCode=VA&countyTaxCode=&cityTaxCode=&masterAccountCode=C900");
        assertTrue(page, page.contains("The master account is the customer itself: "));
        // Neither refused save may leave a C900 row.
        assertNull(TestSupport.delegator().findByPrimaryKey("Customer", UtilMisc.toMap("customerCode", "C900")));
    }

    @Test
    public void defaultWarehouseOnFileKeptUnknownRefused() throws Exception {
        // CW1 is on file and CW9 is not, so only the second save below can succeed.
        TestSupport.delegator().create("Warehouse", UtilMisc.toMap("warehouseCode", "CW1", "name", "Customer warehouse"));
        TestSupport.Browser b = TestSupport.browser();
        String page = add(b, "customerCode=C500&name1=Five&stateTaxCode=VA&countyTaxCode=&cityTaxCode=&warehouseCode=CW9");
        // The error is prefixed with the field name, here warehouseCode.
        assertTrue(page, page.contains("warehouseCode: There is no warehouse CW9."));
        assertNull(TestSupport.delegator().findByPrimaryKey("Customer", UtilMisc.toMap("customerCode", "C500")));
        // Posted without new: after the refusal the session is still adding C500, now with
        // warehouse CW1.
        page = b.post(URL, "action=save&customerCode=C500&name1=Five&stateTaxCode=VA&countyTaxCode=&cityTaxCode=&warehouseCode=CW1");
        assertTrue(page, page.contains("C500 added."));
        assertEquals("CW1", TestSupport.delegator().findByPrimaryKey("Customer", UtilMisc.toMap("customerCode", "C500")).getString("warehouseCode"));
        b.post(URL, "action=query&customerCode=C500");
        page = b.get(URL + "?action=select&row=0");
        // Selecting the customer fills the warehouse field with the stored CW1.
        assertTrue(page, page.contains("name=\"warehouseCode\" value=\"CW1\""));
    }

    @Test
    public void orderSettingsKeptAndBackOrderHeldAtZero() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        // The base form is shared by both saves and the later change; the two flag fields are
        // appended only where a test needs them.
        String form = "customerCode=C600&name1=Six&stateTaxCode=VA&countyTaxCode=&cityTaxCode=&discountOrMarkup=D&typeOfCost=L"
                + "&typeOfMarkup=P&contactDayFri=Y&lineDiscountRate=15&tradeDiscount1=10&splitCommission1=10";
        String page = add(b, form + "&acceptBackOrderFlag=X&poRequiredFlag=Q");
        // Both bad letters are reported on one page, so one save reports every failing field
        // rather than stopping at the first.
        assertTrue(page, page.contains("acceptBackOrderFlag: Accepts back orders is not valid: X")
                && page.contains("poRequiredFlag: PO required is not valid: Q"));
        // Without the two flags the add succeeds, and the flags are stored as Y for back orders
        // and N for PO required.
        page = b.post(URL, "action=save&" + form);
        assertTrue(page, page.contains("C600 added."));
        org.ofbiz.entity.GenericValue c600 = TestSupport.delegator().findByPrimaryKey("Customer", UtilMisc.toMap("customerCode", "C600"));
        // Compared as one string: the two flags, then the packed discount and markup setting with
        // trailing blanks trimmed.
        assertEquals("Y N DLP    X", c600.getString("acceptBackOrderFlag") + " " + c600.getString("poRequiredFlag") + " "
                + c600.getString("discountMarkupInfo").trim());
        assertEquals(10.0, c600.getDouble("splitCommission1").doubleValue(), 0.001);

        // a blank flag takes back orders; the line discount rate takes 15% off the item's 20.00
        com.fenvovex.sop.SopTestData.division("CS");
        // CSITEM is created in warehouse CSW with the price 20 that the line discount is applied
        // to.
        com.fenvovex.sop.SopTestData.item("CSITEM", "CUSTOMER SCREEN ITEM", "CSW", 100, 4, 20);
        TestSupport.Browser sop = com.fenvovex.sop.SopTestData.browser();
        sop.get("/sop/sop.jsp?entry=true");
        // The order is opened for C600 so the line added next takes C600's settings.
        sop.post("/sop/sop.jsp", "action=new&orderType=O&divisionCode=CS&customerCode=C600&warehouseCode=CSW");
        // The line asks for 3 with 4 back ordered, and the page shows the price 17.0, which is 20
        // × (1 − 0.15).
        page = sop.post("/sop/sop.jsp", "action=addLine&lineType=S&itemCode=CSITEM&quantity=3&backOrdered=4");
        assertTrue(page, page.contains("<td>3.0</td><td>4.0</td>\n<td class=\"price\">17.0</td>"));

        // shown again when selected; then set to no back orders: a change of the line keeps its back order at 0
        b.post(URL, "action=query&customerCode=C600");
        page = b.get(URL + "?action=select&row=0");
        // All four fields come back, and contactDayMon, left off the form, is shown empty.
        assertTrue(page, page.contains("name=\"discountOrMarkup\" value=\"D\"") && page.contains("name=\"contactDayFri\" value=\"Y\"")
                && page.contains("name=\"contactDayMon\" value=\"\"") && page.contains("name=\"splitCommission1\" value=\"10.0\""));
        page = b.post(URL, "action=save&" + form + "&acceptBackOrderFlag=N");
        assertTrue(page, page.contains("C600 saved."));
        sop.post("/sop/sop.jsp", "action=editLine&lineNumber=1");
        page = sop.post("/sop/sop.jsp", "action=updateLine&quantity=3&backOrdered=4.0&unitPrice=17.0");
        // The change posts back order 4.0, yet the line shows 0.0 because C600 was just saved with
        // acceptBackOrderFlag N.
        assertTrue(page, page.contains("Line 1 changed") && page.contains("<td>3.0</td><td>0.0</td>"));
    }

    @Test
    public void customerWithNoHistoryIsDeleted() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        String page = add(b, "customerCode=C777&name1=Short+Lived&state=VA&stateTaxCode=VA&countyTaxCode=&cityTaxCode=");
        assertTrue(page, page.contains("C777 added."));
        b.post(URL, "action=query&customerCode=C777");
        b.get(URL + "?action=select&row=0");
        // The delete carries no key and acts on the row chosen by the query and select above.
        page = b.post(URL, "action=delete");
        assertTrue(page, page.contains("Deleted."));
        // After the delete, no C777 row remains.
        assertNull(TestSupport.delegator().findByPrimaryKey("Customer", UtilMisc.toMap("customerCode", "C777")));
    }

    @Test
    public void detailReportListsTheWholeCustomerRecord() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        add(b, "customerCode=C410&name1=Detail+Supply&state=VA&stateTaxCode=VA&countyTaxCode=&cityTaxCode=&creditLimit=7500");
        // The report is limited to C410 with reportOption 3, which builds the detailed layout.
        String page = b.post(URL, "action=report&customerCode=C410&sort=1&reportOption=3&lineSpacing=S");
        assertTrue(page, page.contains("/rpt/customerList.pdf"));
        String html = b.get("/rpt/customerList.html");
        // The HTML names the customerMasterDetail layout and shows the credit limit as 7500.0.
        assertTrue(html, html.contains("customerMasterDetail") && html.contains("Detail Supply") && html.contains("7500.0"));
        // The detail CSV includes the Trade Chain Dsc 1 column.
        assertTrue(b.get("/rpt/customerList.csv").contains("Trade Chain Dsc 1"));
    }
}
