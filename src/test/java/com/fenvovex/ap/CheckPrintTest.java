/*
 * Drives the check printing page against one bank, with open items released for two vendors.
 * Printing groups each vendor's released items into one check and numbers the checks in six
 * zero-padded digits from the starting check. It marks the items printed and writes a register row
 * per check. Voiding, the number proposed on a plain page view and the refusals are checked after
 * that. The cases share the bank and vendors made once in setUp. Items a case leaves released are
 * set back to open so later print runs in the class do not pick them up.
 */
package com.fenvovex.ap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;

/** ap/checkprint.jsp: one check per vendor for the released items, numbered on the bank, with the checks PDF. */
public class CheckPrintTest {

    /**
     * Set once in setUp and shared by the helpers and the cases to read what the pages wrote.
     */
    private static GenericDelegator delegator;

    @BeforeClass
    public static void setUp() throws Exception {
        delegator = TestSupport.delegator();
        // lastCheckNumber 1000 is what the page reads to propose the next starting check, 001001.
        Map bank = UtilMisc.toMap("bankCode", "CB1", "name", "Check Bank", "activeFlag", "Y", "lastCheckNumber", "1000",
                "preNumberedChecks", "N", "checkPrintOrder", "A");
        bank.put("accountType", "B");
        delegator.create("Bank", bank);
        ApTestData.vendor("CP1");
        ApTestData.vendor("CP2");
    }

    /**
     * Creates an open item for the vendor in division CP and sets its type to 1. That is the
     * released state the print run picks up, the same value the release page gives in
     * PaymentReleaseTest.
     */
    private static void released(String vendor, String voucher, double amount) throws Exception {
        GenericValue item = ApTestData.openItem(vendor, voucher, "I" + voucher, "2026-11-01", "2026-12-01", amount, "CP");
        item.set("openItemType", "1");
        item.store();
    }

    /**
     * Returns the first open item with that voucher code; get(0) throws if there is none.
     */
    private static GenericValue item(String voucher) throws Exception {
        return (GenericValue) delegator.findByAnd("ApOpenItem", UtilMisc.toMap("voucherCode", voucher)).get(0);
    }

    @Test
    public void releasedItemsArePaidByOneCheckPerVendor() throws Exception {
        released("CP1", "CPV1", 100.0);
        released("CP1", "CPV2", 50.0);
        released("CP2", "CPV3", 40.0);
        TestSupport.Browser b = TestSupport.browser();
        b.get("/ap/checkprint.jsp?bankCode=CB1");
        String page = b.post("/ap/checkprint.jsp", "action=print&bankCode=CB1&startingCheck=1001&checkDate=12/15/26");
        // CP1's two items make one check and CP2's single item another, so there are two numbers,
        // 1001 and 1002, padded to six digits.
        assertTrue(page, page.contains("2 checks printed, 001001 to 001002."));
        // The cells are check, vendor, name, item count 2, gross 150 (100 + 50), discount 0 and
        // net 150.
        assertTrue(page, page.matches("(?s).*<td>001001</td><td>CP1</td><td>Vendor CP1</td><td>2</td><td>150.0</td><td>0.0</td><td>150.0</td>.*"));
        // Printing moves the item from type 1 to 3 and stamps it with its check number.
        assertEquals("3", item("CPV2").getString("openItemType"));
        assertEquals("001001", item("CPV2").getString("checkNumber"));
        assertEquals("001002", item("CPV3").getString("checkNumber"));
        // There is exactly one register row for the second check.
        assertEquals(1, delegator.findByAnd("CheckPrintRegister", UtilMisc.toMap("bankCode", "CB1", "checkNumber", "001002")).size());
        String pdf = b.get("/rpt/checkPrint.pdf");
        assertEquals(200, b.status);
        assertTrue(pdf.startsWith("%PDF"));
    }

    @Test
    public void misprintedChecksAreVoided() throws Exception {
        released("CP1", "CPV5", 20.0);
        released("CP2", "CPV6", 30.0);
        TestSupport.Browser b = TestSupport.browser();
        String page = b.post("/ap/checkprint.jsp", "action=print&bankCode=CB1&startingCheck=3001&checkDate=12/15/26");
        assertTrue(page, page.contains("2 checks printed, 003001 to 003002."));
        // 003003 was never printed, so the whole range is refused and nothing is voided.
        page = b.post("/ap/checkprint.jsp", "action=void&bankCode=CB1&firstCheck=003002&lastCheck=003003");
        assertTrue(page, page.contains("Checks 003002 to 003003 are not among the printed checks 003001 to 003002."));
        page = b.post("/ap/checkprint.jsp", "action=void&bankCode=CB1&firstCheck=003001&lastCheck=003002");
        assertTrue(page, page.contains("Checks 003001 to 003002 voided"));
        page = b.post("/ap/checkregister.jsp", "action=run&bankCodeFrom=CB1&bankCodeTo=CB1&reportSelection=1&reportOption=D&reportDate=12/15/26");
        // The register lists the voided check with empty vendor and amount cells and true in its
        // last cell.
        assertTrue(page, page.contains("<td>CB1</td><td>003002</td><td>2026-12-15</td><td></td><td></td><td>  </td><td></td><td></td><td></td><td></td><td>true</td>"));
        // the voided checks' items are released again: back to open for the other cases
        for (String voucher : new String[] {"CPV5", "CPV6"}) {
            GenericValue item = item(voucher);
            assertEquals("1", item.getString("openItemType"));
            item.set("openItemType", "0");
            item.store();
        }
    }

    @Test
    public void showingThePageDoesNotTakeACheckNumber() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        String last = delegator.findByPrimaryKey("Bank", UtilMisc.toMap("bankCode", "CB1")).getString("lastCheckNumber");
        // The page pads the next number to six digits. Prefixing 00 matches only while last + 1
        // has four digits, as 1000 gives 001001.
        String shown = "name=\"startingCheck\" value=\"00" + (Long.parseLong(last) + 1) + "\"";
        assertTrue(b.get("/ap/checkprint.jsp?bankCode=CB1").contains(shown));
        String page = b.get("/ap/checkprint.jsp?bankCode=CB1");
        assertTrue(page, page.contains(shown));
        // Two plain views must leave lastCheckNumber where it was.
        assertEquals(last, delegator.findByPrimaryKey("Bank", UtilMisc.toMap("bankCode", "CB1")).getString("lastCheckNumber"));
    }

    @Test
    public void usedCheckNumbersAndUnknownBanksAreRefused() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        String page = b.post("/ap/checkprint.jsp", "action=print&bankCode=NOBANK&startingCheck=1&checkDate=12/15/26");
        assertTrue(page, page.contains("Bank NOBANK not found or not active."));

        released("CP2", "CPV9", 10.0);
        // A register row for 002001 marks that number as used, so a run starting at 2001 collides
        // with it.
        delegator.create("CheckPrintRegister", UtilMisc.toMap("checkType", "P", "bankCode", "CB1", "checkNumber", "002001",
                "vendorCode", "CP1", "voucherCode", "CPVX"));
        page = b.post("/ap/checkprint.jsp", "action=print&bankCode=CB1&startingCheck=2001&checkDate=12/15/26");
        assertTrue(page, page.contains("Checks already used: [002001]"));
        // The refused run leaves CPV9 released at type 1, so it is put back to open by hand.
        assertEquals("1", item("CPV9").getString("openItemType"));
        GenericValue left = item("CPV9");
        left.set("openItemType", "0");
        left.store();
    }
}
