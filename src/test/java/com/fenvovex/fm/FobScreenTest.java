/*
 * Adds a FOB code, then adds freight levels to the selected record out of value order. It checks
 * that the Fob row stores the levels sorted by orderValueMax in numbered fields such as
 * orderValueMax1 and serviceCharge1. A level that repeats the value 500 is refused. Removing the
 * first level moves the next one into slot 1, after which Fob.getFobDetail reports one level.
 */
package com.fenvovex.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;
import com.fenvovex.rules.Fob;

/**
 * fm/fob.jsp (Maint with rules.Fob): a FOB code added, its freight levels added in value order and
 * removed; a level that repeats an order value is refused.
 */
public class FobScreenTest {

    private static final String URL = "/fm/fob.jsp";

    private static GenericValue fob(String code) throws Exception {
        // Reads the Fob row fresh each time, so the checks see what the screen stored rather than
        // an earlier copy.
        return TestSupport.delegator().findByPrimaryKey("Fob", UtilMisc.toMap("fobCode", code));
    }

    @Test
    public void addFobAndKeepItsLevelsInOrder() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        b.post(URL, "action=new");
        String page = b.post(URL, "action=save&fobCode=DEST&description=Destination&billToCustomerFlag=Y&customerCarrierFlag=N");
        assertTrue(page, page.contains("DEST added."));

        b.post(URL, "action=query&fobCode=DEST");
        // The level actions send no fobCode and work on the FOB selected here.
        b.get(URL + "?action=select&row=0");
        b.post(URL, "action=addLevel&orderValueMax=500&serviceCharge=10&minFreightAmount=5");
        // The level 500 went in first and 100 second; the 100 level still lands in slot 1 with
        // charge 20 and the 500 level in slot 2, so the levels are kept in ascending order.
        page = b.post(URL, "action=addLevel&orderValueMax=100&serviceCharge=20&minFreightAmount=8");
        assertTrue(page, page.contains("Level 100 added."));
        GenericValue dest = fob("DEST");
        assertEquals(100.0, dest.getDouble("orderValueMax1").doubleValue(), 0.001);
        assertEquals(20.0, dest.getDouble("serviceCharge1").doubleValue(), 0.001);
        assertEquals(500.0, dest.getDouble("orderValueMax2").doubleValue(), 0.001);

        // The charges differ from the stored 500 level, but the same order value alone is enough
        // to refuse it.
        page = b.post(URL, "action=addLevel&orderValueMax=500&serviceCharge=1&minFreightAmount=1");
        assertTrue(page, page.contains("The level is already on file: "));

        // Level 0 is the first stored level, the 100 one; once it is removed, 500 with charge 10
        // moves up to slot 1.
        b.get(URL + "?action=removeLevel&level=0");
        dest = fob("DEST");
        assertEquals(500.0, dest.getDouble("orderValueMax1").doubleValue(), 0.001);
        assertEquals(10.0, dest.getDouble("serviceCharge1").doubleValue(), 0.001);
        // A Fob built on the reread row reports one level left.
        assertEquals(1, new Fob(dest).getFobDetail().size());
    }
}
