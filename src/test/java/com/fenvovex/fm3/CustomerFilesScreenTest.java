/*
 * Tests three small pages through a scripted browser: customer ship-to addresses, customer print
 * messages and the list of logged-in users. Saves are checked by the message in the returned page
 * and by reading the row back through the delegator, and refused saves by the row being absent.
 */
package com.fenvovex.fm3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;

import com.fenvovex.TestSupport;

/** Customer ship-tos (fm6112), special print messages (fm6113) and the logged-in users page. */
public class CustomerFilesScreenTest {

    @Test
    public void shipToAddedForACustomerOnly() throws Exception {
        GenericDelegator d = TestSupport.delegator();
        d.create("Customer", UtilMisc.toMap("customerCode", "ST-CUST", "name1", "Ship-to customer"));
        String url = "/jsui/jsp/fm/customershipto.jsp";
        TestSupport.Browser b = TestSupport.browser();
        b.post(url, "action=new");
        String page = b.post(url, "action=save&customerCode=ST-CUST&shipToCode=WH2&address1=Back+Dock&city=Tulsa&state=OK&zip=74101");
        // The confirmation joins the two key parts with a hyphen, customer code first and ship-to
        // code second.
        assertTrue(page, page.contains("ST-CUST-WH2 added."));
        assertEquals("Tulsa", d.findByPrimaryKey("ShipTo", UtilMisc.toMap("customerCode", "ST-CUST", "shipToCode", "WH2")).getString("city"));

        b.post(url, "action=new");
        // A ship-to for a customer not on file is refused, and nothing is written under that key.
        page = b.post(url, "action=save&customerCode=ST-NONE&shipToCode=WH2&address1=Nowhere");
        assertTrue(page, page.contains("There is no customer ST-NONE."));
        assertNull(d.findByPrimaryKey("ShipTo", UtilMisc.toMap("customerCode", "ST-NONE", "shipToCode", "WH2")));
    }

    @Test
    public void invoiceMessageAddedAndUsed() throws Exception {
        GenericDelegator d = TestSupport.delegator();
        d.create("Customer", UtilMisc.toMap("customerCode", "SM-CUST", "name1", "Message customer"));
        String url = "/jsui/jsp/fm/customerspecialmessage.jsp";
        TestSupport.Browser b = TestSupport.browser();
        b.post(url, "action=new");
        String page = b.post(url, "action=save&customerCode=SM-CUST&messageType=X&messageText=Hello");
        assertTrue(page, page.contains("is not O, I, E or S."));
        page = b.post(url, "action=save&customerCode=SM-CUST&messageType=I&messageText=Deliver+to+rear+door");
        assertTrue(page, page.contains("SM-CUST-I added."));
        assertEquals("Deliver to rear door", d.findByPrimaryKey("CustomerMessage", UtilMisc.toMap("customerCode", "SM-CUST", "messageType", "I")).getString("messageText"));
    }

    @Test
    public void loggedInUsersListed() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        String page = b.get("/util/loggedin.jsp");
        // The browser session's user, tester, appears as a table cell in the full list and as link
        // text in the summary view.
        assertTrue(page, page.contains("<td>tester</td>"));
        page = b.get("/util/loggedin.jsp?action=summary");
        assertTrue(page, page.contains(">tester</a>"));
    }
}
