/*
 * Drives the deferred price change screen end to end over HTTP. It seeds two items with prices in
 * classes PC and PD and a quantity break, then creates four groups through the create action. It
 * prints a proof list for one group, runs the update, and checks the stored prices, the kept prior
 * price, the change date and each group's status code. The helpers write ItemPrice rows through
 * the delegator and read them back by primary key, and groupOf turns a group description into its
 * id for later posts. The posts must run in this order, since each one depends on groups created
 * earlier through the same browser.
 */
package com.fenvovex.ic2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Map;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;
import com.fenvovex.rules.CompanyInfo;

/** Deferred price change, jsui/jsp/ic/pc/deferredpricechange.jsp: groups, proof list, update on the effective date. */
public class DeferredPriceChangeScreenTest {

    private static final String URL = "/jsui/jsp/ic/pc/deferredpricechange.jsp";

    /**
     * Creates an ItemPrice row priced per EA with a discount of 5 and markupFlag N. The discount
     * is asserted again after the update to show that the price change leaves it untouched.
     */
    private static void price(String itemCode, String priceClass, double unitPrice) throws Exception {
        Map m = UtilMisc.toMap("itemCode", itemCode, "priceClassCode", priceClass, "pricingUomCode", "EA",
                "unitPrice", new Double(unitPrice), "discount", new Double(5), "markupFlag", "N");
        Ic2TestData.delegator().create("ItemPrice", m);
    }

    private static GenericValue itemPrice(String itemCode, String priceClass) throws Exception {
        return Ic2TestData.delegator().findByPrimaryKey("ItemPrice", UtilMisc.toMap("itemCode", itemCode, "priceClassCode", priceClass));
    }

    /**
     * Takes the groupId of the first PriceChangeLog row with this description. If no group has it,
     * get(0) throws, so call this only after the create post for that group.
     */
    private static long groupOf(String description) throws Exception {
        return ((GenericValue) Ic2TestData.delegator().findByAnd("PriceChangeLog",
                UtilMisc.toMap("groupDescription", description)).get(0)).getLong("groupId").longValue();
    }

    @Test
    public void groupsDueByTheBusinessDateChangeThePrices() throws Exception {
        Ic2TestData.item("PC-1", "PC1", 1, 5.0);
        Ic2TestData.item("PC-2", "PC1", 1, 5.0);
        price("PC-1", "PC", 10);
        price("PC-2", "PC", 20);
        price("PC-1", "PD", 8);
        Ic2TestData.delegator().create("QuantityBreak", UtilMisc.toMap("itemCode", "PC-1", "priceClassCode", "PC",
                "level", new Double(10), "unitPrice", new Double(9)));
        // Both report types are given a printer assignment with no printer, so the proof list and
        // update reports are filed and the test can fetch the PDF.
        Ic2TestData.noPrinterFor("pcProofList");
        Ic2TestData.noPrinterFor("pcUpdate");
        // Effective dates come from the company business date, not the clock, because the update
        // releases the groups that are due by that date.
        java.sql.Date today = CompanyInfo.getCompanyInfo(Ic2TestData.delegator()).getBusinessDate();
        SimpleDateFormat f = new SimpleDateFormat("MM/dd/yy");
        String due = f.format(today);
        // 30L forces long arithmetic: 30 * 24 * 3600 * 1000 is 2,592,000,000 ms, which is more
        // than Integer.MAX_VALUE. This puts the LATER group 30 days past the business date.
        String later = f.format(new java.util.Date(today.getTime() + 30L * 24 * 3600 * 1000));
        TestSupport.Browser b = TestSupport.browser();

        // The class is sent as "pc" but the proof row shows PC. The range PC-1..PC-2 in class PC
        // holds 2 prices, and the PD price of PC-1 is not included. Ten percent of 10.0 at 2
        // decimals gives 11.0, and the row shows status D.
        String page = b.post(URL, "action=create&groupDescription=PC+SPRING&changeOption=1&priceClassCode=pc&itemFrom=PC-1&itemTo=PC-2"
                + "&percentOfChange=10&numberOfDecimalPlaces=2&effectiveDate=" + due);
        assertTrue(page, page.contains("created with 2 prices"));
        assertTrue(page, page.contains("<td>PC-1</td><td>PC</td><td>0.0</td><td>10.0</td><td>11.0</td><td>D</td>"));
        // The asserts after the update show the level-10 quantity break of PC-1 rising from 9 to
        // 10, while the item price only gets the 10 percent. So this amount-of-change group acts
        // on the break, and the overlap with PC SPRING is accepted.
        page = b.post(URL, "action=create&groupDescription=PC+BREAKS&changeOption=2&priceClassCode=PC&itemFrom=PC-1&itemTo=PC-1"
                + "&amountOfChange=1&effectiveDate=" + due);
        assertTrue(page, page.contains("created with 1 prices"));
        // The PD price is changed by 50 percent, but effective 30 days ahead. It is not due at
        // update time, so PD stays 8 and the group stays D.
        page = b.post(URL, "action=create&groupDescription=PC+LATER&changeOption=1&priceClassCode=PD&itemFrom=PC-1&itemTo=PC-1"
                + "&percentOfChange=50&effectiveDate=" + later);
        assertTrue(page, page.contains("created with 1 prices"));
        // This group covers the same PC items as PC SPRING, so the create is refused with no group
        // made.
        page = b.post(URL, "action=create&groupDescription=PC+AGAIN&changeOption=1&priceClassCode=PC&itemFrom=PC-1&itemTo=PC-2&effectiveDate=" + due);
        assertTrue(page, page.contains("All Items in selection exist in other GROUPS"));

        // The proof action answers with a link to the filed PDF, and fetching that link must
        // return a real PDF.
        page = b.post(URL, "action=proof&groupId=" + groupOf("PC SPRING"));
        assertTrue(page, page.contains("/rpt/priceChange.pdf"));
        assertTrue(b.get("/rpt/priceChange.pdf").startsWith("%PDF"));

        // The update takes no group id. It applies every group due by the business date: SPRING
        // and BREAKS count as 2 of 2, and LATER is not counted at all.
        page = b.post(URL, "action=update");
        assertTrue(page, page.contains("2 of 2 groups updated."));
        GenericValue p1 = itemPrice("PC-1", "PC");
        assertEquals(11.0, p1.getDouble("unitPrice").doubleValue(), 0.0001);
        // The old price 10 moves into priceChange1, and changDate1 records the business date.
        assertEquals(10.0, p1.getDouble("priceChange1").doubleValue(), 0.0001);
        assertEquals(today.toString(), p1.getDate("changDate1").toString());
        assertEquals(5.0, p1.getDouble("discount").doubleValue(), 0.0001);
        // PC-2 is the second item in the SPRING range: 20 * 1.10 = 22.
        assertEquals(22.0, itemPrice("PC-2", "PC").getDouble("unitPrice").doubleValue(), 0.0001);
        assertEquals(8.0, itemPrice("PC-1", "PD").getDouble("unitPrice").doubleValue(), 0.0001);
        GenericValue q = Ic2TestData.delegator().findByPrimaryKey("QuantityBreak", UtilMisc.toMap("itemCode", "PC-1",
                "priceClassCode", "PC", "level", new Double(10)));
        assertEquals(10.0, q.getDouble("unitPrice").doubleValue(), 0.0001);
        assertEquals(9.0, q.getDouble("priorPrice1").doubleValue(), 0.0001);
        // U marks an applied group, and the future group keeps D.
        assertEquals("U", Ic2TestData.delegator().findByPrimaryKey("PriceChangeLog",
                UtilMisc.toMap("groupId", new Long(groupOf("PC SPRING")))).getString("groupStatusCode"));
        assertEquals("D", Ic2TestData.delegator().findByPrimaryKey("PriceChangeLog",
                UtilMisc.toMap("groupId", new Long(groupOf("PC LATER")))).getString("groupStatusCode"));
    }
}
