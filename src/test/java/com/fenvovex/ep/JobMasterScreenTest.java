/*
 * Drives the job maintenance screen through one Browser session. The action new clears the form,
 * and save adds a job keyed by customer and job code. A query followed by select of row 0 loads
 * the job back, and a save without key fields then changes it. A final add for a customer with no
 * Customer row must show the errors block and write no Job row.
 */
package com.fenvovex.ep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;

/**
 * jsui/jsp/fm/jobmaster.jsp (lm0010, Maint on Job): a job added for a customer and changed; a job
 * of a customer that does not exist is refused.
 */
public class JobMasterScreenTest {

    private static final String URL = "/jsui/jsp/fm/jobmaster.jsp";

    @Test
    public void addAndChangeJob() throws Exception {
        // The customer is created first because a job for a customer not on file is refused, as
        // the last part shows.
        TestSupport.delegator().create("Customer", UtilMisc.toMap("customerCode", "EPJC1", "name1", "Job Customer", "status", "A"));
        TestSupport.Browser b = TestSupport.browser();
        b.post(URL, "action=new");
        // Values are converted on save: 04/01/2030 is stored as the date 2030-04-01 and 5000 as
        // the double 5000.0.
        String page = b.post(URL, "action=save&customerCode=EPJC1&jobCode=J100&name=School+roof&city=Macon&startDate=04/01/2030&preliminaryAmount=5000");
        assertTrue(page, page.contains("EPJC1-J100 added."));
        GenericValue job = TestSupport.delegator().findByPrimaryKey("Job", UtilMisc.toMap("customerCode", "EPJC1", "jobCode", "J100"));
        assertEquals(5000.0, job.getDouble("preliminaryAmount").doubleValue(), 0.001);
        assertEquals("2030-04-01", job.getDate("startDate").toString());

        b.post(URL, "action=query&customerCode=EPJC1");
        b.get(URL + "?action=select&row=0");
        // This save carries no customerCode or jobCode, so it relies on the row selected just
        // before in this session; without the query and select there would be no job to change.
        page = b.post(URL, "action=save&name=School+roof&preliminaryAmount=5000&usedAmount=1250");
        assertTrue(page, page.contains("EPJC1-J100 saved."));
        job = TestSupport.delegator().findByPrimaryKey("Job", UtilMisc.toMap("customerCode", "EPJC1", "jobCode", "J100"));
        assertEquals(1250.0, job.getDouble("usedAmount").doubleValue(), 0.001);

        // The new action again makes the next save an add rather than a change to the J100 job
        // still selected.
        b.post(URL, "action=new");
        page = b.post(URL, "action=save&customerCode=EPNONE&jobCode=J1&name=Nobody");
        assertTrue(page, page.contains("id=\"errors\""));
        // EPNONE has no Customer row, so the refused save must leave no Job under that key.
        assertNull(TestSupport.delegator().findByPrimaryKey("Job", UtilMisc.toMap("customerCode", "EPNONE", "jobCode", "J1")));
    }
}
