/*
 * Checks that the calibration screen records a calibration only for an asset code that exists as a
 * CalibrationItem. It then verifies the stored CalibrationHistory row and that a query by asset
 * code lists it. The item is created through the delegator, and the browser posts the new, save
 * and query actions in that order.
 */
package com.fenvovex.cal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;

/** cal/calibration.jsp (CalibrationPage): a calibration recorded for known equipment only. */
public class CalibrationScreenTest {

    private static final String URL = "/cal/calibration.jsp";

    @Test
    public void recordCalibration() throws Exception {
        CalTestData.control();
        GenericDelegator d = TestSupport.delegator();
        d.create("CalibrationItem", UtilMisc.toMap("assetCode", "CALREC1", "description", "Caliper"));

        TestSupport.Browser b = TestSupport.browser();
        b.post(URL, "action=new");
        // An asset code with no CalibrationItem row is refused with a message naming the code.
        String page = b.post(URL, "action=save&assetCode=NOSUCH&calibrationDate=2026-01-15&calibrationOperator=&comments=");
        assertTrue(page, page.contains("Unknown asset code: NOSUCH"));
        page = b.post(URL, "action=save&assetCode=CALREC1&calibrationDate=2026-01-15&calibrationOperator=&comments=within+tolerance");
        assertTrue(page, page.contains("Calibration ") && page.contains(" added."));

        List l = d.findByAnd("CalibrationHistory", UtilMisc.toMap("assetCode", "CALREC1"));
        assertEquals(1, l.size());
        GenericValue h = (GenericValue) l.get(0);
        // The calibration operator was posted blank, yet the test expects tester stored, the same
        // login recorded as the update operator.
        assertEquals("tester", h.getString("calibrationOperator"));
        assertEquals("tester", h.getString("updateOperator"));
        assertEquals("within tolerance", h.getString("comments"));
        assertEquals(java.sql.Date.valueOf("2026-01-15"), h.getDate("calibrationDate"));
        // The calibration number is expected to be six characters once any padding is trimmed.
        assertEquals(6, h.getString("calibrationNumber").trim().length());

        page = b.post(URL, "action=query&assetCode=CALREC1");
        assertTrue(page, page.contains("<td>within tolerance</td>"));
    }
}
