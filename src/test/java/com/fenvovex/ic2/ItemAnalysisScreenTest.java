/*
 * Checks the item analysis report with report option B over items whose codes start with IA. IA-1
 * is below its minimum and gets a suggested buy, while IA-2 is above its minimum and is left out.
 * The PDF must also be produced. The calc helper sets the warehouse-item fields the suggestion is
 * derived from.
 */
package com.fenvovex.ic2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;

/** Item analysis, ic/itemanalysisreport.jsp (ic6030): use per month, days of supply, quantity to buy. */
public class ItemAnalysisScreenTest {

    private static final String URL = "/ic/itemanalysisreport.jsp";

    /**
     * Overwrites the non-key fields of the row made by Ic2TestData.item. Nothing is allocated or
     * on order, purchases come in packages of 5, and there are 12 months of history with zero lead
     * time and no back orders. With these values the buy quantity depends only on available,
     * minimum and maximum.
     */
    private static void calc(String itemCode, double available, double minimum, double maximum) throws Exception {
        Ic2TestData.item(itemCode, "IA1", available, 2.0);
        Map m = UtilMisc.toMap("itemCode", itemCode, "warehouseCode", "IA1", "quantity", new Double(available),
                "quantityAllocated", new Double(0), "quantityOnOrder", new Double(0),
                "minimumBalance", new Double(minimum), "maximumBalance", new Double(maximum));
        m.put("purchasePackageUnits", new Long(5));
        m.put("monthsOfHistory", new Long(12));
        m.put("averageCost", new Double(2.0));
        m.put("purchaseLeadTime", new Double(0));
        m.put("monthBackOrdered", new Double(0));
        m.put("yearBackOrdered", new Double(0));
        GenericValue wi = Ic2TestData.warehouseItem(itemCode, "IA1");
        wi.setNonPKFields(m);
        wi.store();
    }

    @Test
    public void itemsBelowMinimumAreBoughtUpToTheReorderPoint() throws Exception {
        calc("IA-1", 10, 20, 40);
        calc("IA-2", 50, 20, 40);
        TestSupport.Browser b = TestSupport.browser();
        b.get(URL);
        // itemCode=IA selects both items by prefix, and no ItemHistory exists for them.
        String page = b.post(URL, "action=query&warehouseCode=IA1&itemCode=IA&reportOption=B&sortOption=1&monthsOfHistory=12");
        // reorder point (20 + 40) / 2 = 30, less 10 available, in packages of 5: 20
        assertTrue(page, page.contains("<td>IA1</td><td>IA-1</td><td>ITEM IA-1</td><td>10.0</td><td>10.0</td><td>0</td><td>0</td><td>999</td><td>20</td>"));
        // IA-2 has 50 available, above its minimum of 20, so it is not listed.
        assertFalse(page, page.contains("IA-2"));
        assertTrue(b.get("/rpt/itemAnalysis.pdf").startsWith("%PDF"));
    }
}
