/*
 * Checks that the employee screen is linked from the CALIBRATION section of the menu. Saving a new
 * employee must give a five-character code. Selecting that employee from a query and saving again
 * must change the same record rather than add another. No calibration test data is set up first.
 */
package com.fenvovex.cal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;

/** cal/employee.jsp (EmployeePage): reached from the CALIBRATION menu; an employee added and changed. */
public class EmployeeScreenTest {

    private static final String URL = "/cal/employee.jsp";

    @Test
    public void addFromMenuAndChange() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        String menu = b.get("/menu.jsp");
        assertTrue(menu, menu.contains("<a href=\"#menu-CAL\">CALIBRATION</a>"));
        // The page escapes the ampersand in the link, so the assertion has to match &amp; rather
        // than a bare ampersand.
        assertTrue(menu, menu.contains("/cal/employee.jsp?returnUrl=none&amp;firstVisit=true\">EMPLOYEES</a>"));

        // The first GET uses the same query string as the menu link, so the screen opens as it
        // would from the menu before any post.
        b.get(URL + "?returnUrl=none&firstVisit=true");
        b.post(URL, "action=new");
        String page = b.post(URL, "action=save&firstName=Ann&lastName=Calempl&loginName=annc&supervisorCode=");
        assertEquals(200, b.status);
        String code = CalTestData.added(page);
        // The code is compared after trim on the stored key, so the stored value may carry padding
        // beyond these five characters.
        assertEquals(5, code.length());
        List l = TestSupport.delegator().findByAnd("Employee", UtilMisc.toMap("lastName", "Calempl"));
        assertEquals(1, l.size());
        assertEquals(code, ((GenericValue) l.get(0)).getString("employeeCode").trim());
        assertEquals("annc", ((GenericValue) l.get(0)).getString("loginName"));

        page = b.post(URL, "action=query&lastName=Calempl");
        assertTrue(page, page.contains(">" + code + "</a>"));
        b.post(URL, "action=select&row=0");
        // Saving after select updates the selected employee; the saved message and the new first
        // name under the same key confirm it.
        page = b.post(URL, "action=save&firstName=Anne&lastName=Calempl&loginName=annc&supervisorCode=");
        assertTrue(page, page.contains(code + " saved."));
        assertEquals("Anne", TestSupport.delegator().findByPrimaryKey("Employee", UtilMisc.toMap("employeeCode", code)).getString("firstName"));
    }
}
