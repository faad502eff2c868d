/*
 * Tests the company control screens. Each screen's text inputs are read into a map, and the whole
 * map is posted back with one field changed, then the stored record is checked. changeAndRefuse
 * saves a good value and checks it is stored. It then saves a bad value in another field, checks
 * the refusal, and checks the good value is still stored. Its finally block posts the original
 * form back so later tests see the same settings. Two tests go on to place a sales order and show
 * the effect of a setting.
 */
package com.fenvovex.fm2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;
import com.fenvovex.sop.SopTestData;

/**
 * The company control screens on WEB-INF/jspf/fm/companyrecord.jspf: each stores a changed setting
 * on the company record (or IcCoin2) and refuses a value its check does not allow; the form is
 * posted whole, as a browser does, and put back afterwards.
 */
public class CompanyControlScreensTest {

    /**
     * Matches only text inputs whose attributes come in exactly this order: type, id, name, value.
     * Group 1 is the name and group 2 the value as it appears in the HTML.
     */
    private static final Pattern INPUT = Pattern.compile("<input type=\"text\" id=\"[^\"]*\" name=\"([^\"]*)\" value=\"([^\"]*)\">");

    /**
     * A LinkedHashMap keeps the fields in page order, and the five entities are turned back into
     * characters, so value="A &amp; B" reads as "A & B".
     */
    private static Map<String, String> form(String page) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        Matcher matcher = INPUT.matcher(page);
        while (matcher.find()) {
            m.put(matcher.group(1), matcher.group(2).replace("&amp;", "&").replace("&quot;", "\"").replace("&#39;", "'").replace("&lt;", "<").replace("&gt;", ">"));
        }
        return m;
    }

    /**
     * Builds action=save&name=value for every field, URL-encoded as UTF-8, and puts value in place
     * of the named field. For example, with {a=x, b=y}, field b and value "1 2" it builds
     * action=save&a=x&b=1+2. With field null no key equals it, so the map is posted as it stands.
     */
    private static String save(TestSupport.Browser b, String url, Map<String, String> form, String field, String value) throws Exception {
        StringBuilder s = new StringBuilder("action=save");
        for (Map.Entry<String, String> e : form.entrySet()) {
            String v = e.getKey().equals(field) ? value : e.getValue();
            s.append('&').append(e.getKey()).append('=').append(URLEncoder.encode(v, "UTF-8"));
        }
        return b.post(url, s.toString());
    }

    /**
     * The settings are on CompanyInfo row recnum 1.
     */
    private static GenericValue company() throws Exception {
        return TestSupport.delegator().findByPrimaryKey("CompanyInfo", UtilMisc.toMap("recnum", Long.valueOf(1)));
    }

    /** Saves field=value, checks it is stored, then saves bad and checks the refusal; puts the form back. */
    private static void changeAndRefuse(String url, String field, String value, String badField, String bad, String message)
            throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        Map<String, String> original = form(b.get(url));
        // Fails early, listing the field names found, if the screen has no input of that name.
        assertTrue(original.toString(), original.containsKey(field));
        try {
            String page = save(b, url, original, field, value);
            assertTrue(page, page.contains("Saved."));
            // The inventory control screen stores its settings on IcCoin2, and the first row found
            // is read; every other screen stores on the company record.
            GenericValue record = url.endsWith("inventorycontrol.jsp")
                    ? (GenericValue) TestSupport.delegator().findAll("IcCoin2").get(0) : company();
            // trim allows for padding in the stored column.
            assertEquals(value, record.getString(field).trim());
            // The bad save posts the form read from the page the good save returned, so it still
            // carries the good value; the message must end with the bad value itself.
            page = save(b, url, form(page), badField, bad);
            assertTrue(page, page.contains(message + bad));
            record = url.endsWith("inventorycontrol.jsp")
                    ? (GenericValue) TestSupport.delegator().findAll("IcCoin2").get(0) : company();
            // The refused save must have left the good value stored.
            assertEquals(value, record.getString(field).trim());
        } finally {
            // Posts the form as first read, whether or not the asserts passed.
            save(b, url, original, null, null);
        }
    }

    @Test
    public void arControl() throws Exception {
        changeAndRefuse("/fm/arcontrol.jsp", "dunning120MessageTwo", "H7 PLEASE PAY", "termsCodeOne", "H7NOTERMS",
                "Terms 1 is not valid: ");
    }

    @Test
    public void inventoryControl() throws Exception {
        changeAndRefuse("/fm/inventorycontrol.jsp", "poPriceClass", "H7", "physicalInventoryAdjustmentAccount", "H7NOGL",
                "Physical inventory adjustment GL account is not valid: ");
        TestSupport.Browser b = TestSupport.browser();
        Map<String, String> form = form(b.get("/fm/inventorycontrol.jsp"));
        // The bad value is put in the map and posted with field null, so X is what gets sent.
        form.put("outOfStockDecision", "X");
        String page = save(b, "/fm/inventorycontrol.jsp", form, null, null);
        assertTrue(page, page.contains("Out-of-stock decision is not valid: X"));
        try {
            // W is accepted, and the finally block below posts the setting as empty afterwards.
            page = save(b, "/fm/inventorycontrol.jsp", form, "outOfStockDecision", "W");
            assertTrue(page, page.contains("Saved."));
            // W: order entry takes no back order on a stock line of a customer who takes back orders.
            SopTestData.division("H7");
            SopTestData.customer("H7OS", "OUT OF STOCK CUSTOMER");
            SopTestData.item("H7OSITEM", "OUT OF STOCK ITEM", "H7W", 1, 4, 10);
            TestSupport.Browser sop = SopTestData.browser();
            sop.get("/sop/sop.jsp?entry=true");
            sop.post("/sop/sop.jsp", "action=new&orderType=O&divisionCode=H7&customerCode=H7OS&warehouseCode=H7W");
            // Under W, asking for 1 back ordered on a stock line is refused with this message.
            page = sop.post("/sop/sop.jsp", "action=addLine&lineType=S&itemCode=H7OSITEM&quantity=1&backOrdered=1");
            assertTrue(page, page.contains("No back orders on this line."));
            // Leaves the order entry open in this browser session no longer.
            sop.post("/sop/sop.jsp", "action=leave");
        } finally {
            save(b, "/fm/inventorycontrol.jsp", form, "outOfStockDecision", "");
        }
    }

    @Test
    public void glAccountAssignments() throws Exception {
        // The freight account must be a GL row on file; H7NOGL is never created, so the cash
        // account is refused.
        TestSupport.delegator().create("GeneralLedger", UtilMisc.toMap("glCode", "H7FRT", "description", "Freight out"));
        changeAndRefuse("/fm/glaccountassignments.jsp", "freightAccount", "H7FRT", "cashAccount", "H7NOGL",
                "Cash account is not valid: ");
    }

    @Test
    public void journalAssignments() throws Exception {
        // The finance charge journal must be on file, while H7NOJ is not, so it is refused.
        TestSupport.delegator().create("GlJournal", UtilMisc.toMap("journalCode", "H7FC", "description", "Finance charges"));
        changeAndRefuse("/fm/journalassignments.jsp", "financeChargeJournalId", "H7FC", "stockTransactionsJournalId", "H7NOJ",
                "Stock transactions journal is not valid: ");
    }

    @Test
    public void processSelection() throws Exception {
        changeAndRefuse("/fm/processselection.jsp", "printDateType", "I", "batchUpdateFlag", "X",
                "Batch update is not valid: ");
    }

    @Test
    public void apControl() throws Exception {
        // 000123 is stored as posted, and the trim in the check allows for any padding.
        changeAndRefuse("/fm/apcontrol.jsp", "monthlyCheckRegister", "000123", "checkReconciliation", "X",
                "Check reconciliation is not valid: ");
    }

    @Test
    public void salesOrderOptions() throws Exception {
        // "soon" is not a number of days, so it is refused.
        changeAndRefuse("/fm/salesorderoptions.jsp", "willCallMessage", "H7 CALL FIRST", "numberOfDaysForDelivery", "soon",
                "Days for delivery is not valid: ");
    }

    @Test
    public void salesOrderOptionsQuantityForFreightDWeighsTheDueQuantity() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        Map<String, String> form = form(b.get("/fm/salesorderoptions.jsp"));
        // X is put in the map and posted as is, which is refused.
        form.put("quantityForFreight", "X");
        String page = save(b, "/fm/salesorderoptions.jsp", form, null, null);
        assertTrue(page, page.contains("Quantity for freight is not valid: X"));
        try {
            // D is accepted, and the finally block posts the setting as empty afterwards.
            assertTrue(save(b, "/fm/salesorderoptions.jsp", form, "quantityForFreight", "D").contains("Saved."));
            // D: the package of 2 shipped and 3 back ordered, 2.5 lb each, weighs the 5 due
            SopTestData.division("H7");
            SopTestData.customer("H7QF", "FREIGHT CUSTOMER");
            SopTestData.item("H7QFITEM", "FREIGHT ITEM", "H7QW", 2, 4, 10);
            GenericValue item = TestSupport.delegator().findByPrimaryKey("Item", UtilMisc.toMap("itemCode", "H7QFITEM"));
            // Sets the weight per unit to 2.5 lb, so the package weight can be traced to the
            // quantity: 5 due times 2.5 is 12.5.
            item.set("shippingWeight", Double.valueOf(2.5));
            item.store();
            // The order's ship via H7FX names carrier FEDEX, which the warehouse H7QW also has
            // through a WarehouseCarrier row.
            TestSupport.createIfMissing("Carrier", "carrierCode", "FEDEX", "name", "FedEx");
            TestSupport.createIfMissing("ShipVia", "shipViaCode", "H7FX", "carrierCode", "FEDEX", "serviceCode", "FEDEX_GROUND", "description", "FedEx Ground");
            TestSupport.createIfMissing("WarehouseCarrier", "warehouseCode", "H7QW", "carrierCode", "FEDEX", "nextPickupNum", Long.valueOf(1));
            TestSupport.Browser sop = SopTestData.browser();
            sop.get("/sop/sop.jsp?entry=true");
            page = sop.post("/sop/sop.jsp", "action=new&orderType=O&divisionCode=H7&customerCode=H7QF&warehouseCode=H7QW");
            // Takes the new order code from the span with id orderCode; if no span matches,
            // replaceAll leaves the whole page unchanged.
            String orderCode = page.replaceAll("(?s).*<span id=\"orderCode\">([^<]*)</span>.*", "$1");
            // 2 shipped plus 3 back ordered gives the 5 due that D weighs.
            assertTrue(sop.post("/sop/sop.jsp", "action=addLine&lineType=S&itemCode=H7QFITEM&quantity=2&backOrdered=3").contains("added"));
            sop.post("/sop/sop.jsp", "action=saveHeader&shipViaCode=H7FX");
            sop.post("/sop/sop.jsp", "action=exit");
            // Packages the order through the shipping screen, which must report one package
            // weighing 12.5 (5 times 2.5).
            page = sop.post("/jsui/jsp/so/soshipping.jsp", "action=package&divisionCode=H7&orderCode=" + orderCode);
            assertTrue(page, page.contains("1 package(s) on the order.") && page.contains("<td>12.5</td>"));
        } finally {
            save(b, "/fm/salesorderoptions.jsp", form, "quantityForFreight", "");
        }
    }
}
