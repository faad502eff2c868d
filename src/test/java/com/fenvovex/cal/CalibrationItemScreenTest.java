/*
 * Drives the calibration item screen through one browser session and checks both the page text and
 * the rows the delegator finds. It adds a piece of equipment, finds and selects it, and reassigns
 * it to an operator who also has an employee record. It then tries a reassignment that must be
 * refused and must write nothing.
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

/**
 * cal/calibrationitem.jsp (CalibrationItemPage): equipment added with the next asset number and
 * reassigned to an operator who is an employee (an EquipmentTransaction); an operator who is no
 * employee is refused.
 */
public class CalibrationItemScreenTest {

    private static final String URL = "/cal/calibrationitem.jsp";

    @Test
    public void addAndReassign() throws Exception {
        CalTestData.control();
        GenericDelegator d = TestSupport.delegator();
        // The Operator and Employee rows share the login name calown, so the later reassignment to
        // calown passes the employee check.
        d.create("Operator", UtilMisc.toMap("loginName", "calown", "fullName", "Cal Owner", "securityCode", "A1", "status", "A",
                "operatorId", d.getNextSeqIdLong("Operator")));
        d.create("Employee", UtilMisc.toMap("employeeCode", "CI001", "firstName", "Cal", "lastName", "Owner", "loginName", "calown"));

        TestSupport.Browser b = TestSupport.browser();
        b.post(URL, "action=new");
        String page = b.post(URL, "action=save&description=Caltest+Torque+Gauge&workInstCode=&ownerOperator=");
        // The asset code is read from the confirmation message rather than predicted, and it keys
        // every later lookup.
        String asset = CalTestData.added(page);
        assertEquals(1, d.findByAnd("CalibrationItem", UtilMisc.toMap("assetCode", asset, "description", "Caltest Torque Gauge")).size());

        // The query, select, reassign and saveReassign posts rely on the session keeping the
        // current item between requests, so their order matters.
        b.post(URL, "action=query&description=Caltest+Torque+Gauge");
        b.post(URL, "action=select&row=0");
        b.post(URL, "action=reassign");
        page = b.post(URL, "action=saveReassign&ownerOperator=calown&comments=to+lab");
        assertTrue(page, page.contains("Reassigned to calown."));
        List trans = d.findByAnd("EquipmentTransaction", UtilMisc.toMap("assetCode", asset));
        assertEquals(1, trans.size());
        assertEquals("calown", ((GenericValue) trans.get(0)).getString("ownerOperator"));
        assertEquals("to lab", ((GenericValue) trans.get(0)).getString("comments"));
        // The reassignment must also show as a table row, with owner and comments side by side.
        assertTrue(page, page.contains("<td>calown</td><td>to lab</td>"));

        // The screen refuses tester as not being an operator who is also an employee, and the
        // count staying at one shows that the refusal stored no transaction.
        page = b.post(URL, "action=saveReassign&ownerOperator=tester&comments=");
        assertTrue(page, page.contains("Not an operator who is also an employee: tester"));
        assertEquals(1, d.findByAnd("EquipmentTransaction", UtilMisc.toMap("assetCode", asset)).size());
    }
}
