/*
 * Seeds one login event with two page views, then drives the login-events pages through a browser
 * session. The logged-in page must link to them, and a find by user name over a one-day range must
 * list the single event with its address. The view action, keyed by the event's code, must then
 * list both page views.
 */
package com.fenvovex.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Date;
import java.sql.Timestamp;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;

import com.fenvovex.TestSupport;

/**
 * Login events from the logged-in users: the tester's login event of a day with its page views.
 */
public class LoginEventViewTest {

    @Test
    public void theTestersLoginEventIsListedWithItsPageViews() throws Exception {
        GenericDelegator d = TestSupport.delegator();
        // This one sequence value is the LoginEvent key and also each PageView's loginCode, which
        // is what ties the two views to the event on the view page.
        Long code = d.getNextSeqIdLong("LoginEvent");
        d.create("LoginEvent", UtilMisc.toMap("loginCode", code, "loginName", "tester", "ipAddress", "10.9.8.7",
                "loginDate", Date.valueOf("2001-03-04"), "loginTime", Timestamp.valueOf("2001-03-04 08:00:00")));
        d.create("PageView", UtilMisc.toMap("pageViewCode", d.getNextSeqIdLong("PageView"), "loginCode", code,
                "pageViewTime", Timestamp.valueOf("2001-03-04 08:01:00"), "url", "/ic/lev1page.jsp"));
        d.create("PageView", UtilMisc.toMap("pageViewCode", d.getNextSeqIdLong("PageView"), "loginCode", code,
                "pageViewTime", Timestamp.valueOf("2001-03-04 08:02:00"), "url", "/sa/lev2page.jsp"));

        TestSupport.Browser b = TestSupport.browser();
        String page = b.get("/util/loggedin.jsp");
        assertTrue(page, page.contains("/util/loginevents.jsp\">Login events</a>"));
        // fromDate and toDate are both the event's day, so the range is a single day, and the text
        // "1 login events." requires that no other tester event exists on that day in the shared
        // database.
        page = b.post("/util/loginevents.jsp", "action=find&loginName=tester&fromDate=2001-03-04&toDate=2001-03-04");
        assertEquals(200, b.status);
        assertTrue(page, page.contains("10.9.8.7"));
        assertTrue(page, page.contains("1 login events."));
        page = b.get("/util/loginevents.jsp?action=view&loginCode=" + code);
        assertTrue(page, page.contains("/ic/lev1page.jsp") && page.contains("/sa/lev2page.jsp"));
        assertTrue(page, page.contains("2 page views."));
        // Cross-checks the page's count against the table: after viewing, exactly the two seeded
        // PageView rows exist for the event.
        assertEquals(2, d.findByAnd("PageView", UtilMisc.toMap("loginCode", code)).size());
    }
}
