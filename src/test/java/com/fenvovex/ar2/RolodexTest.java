/*
 * Holds four tests of the rolodex screen. The first limits operator tester to viewing note types A
 * through C and adding type A, then checks the search, adding notes and which notes show. The
 * second saves, edits and validates a contact. The third stores a vendor message and finds it on
 * voucher entry. The fourth checks the contact list across customers.
 */
package com.fenvovex.ar2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;

/** Rolodex, cvr/rolodex.jsp (sbcrdx). */
public class RolodexTest {

    private static final String URL = "/cvr/rolodex.jsp";

    @Test
    public void contactsAndOnlyTheNotesTheOperatorMayViewOrAdd() throws Exception {
        TestSupport.webapp();
        GenericDelegator d = TestSupport.delegator();
        TestSupport.browser();
        GenericValue op = d.findByPrimaryKey("Operator", UtilMisc.toMap("loginName", "tester"));
        // Type B lies inside the view range A-C but outside the update list, so adding it is
        // refused. Type Z lies outside both, so its note stays hidden.
        op.set("viewNoteTypes", "A-C");
        op.set("updateNoteTypes", "A");
        op.store();
        d.create("Customer", UtilMisc.toMap("customerCode", "RX100", "name1", "ROLODEX CUSTOMER", "status", "A"));
        d.create("Contact", UtilMisc.toMap("contactId", new Long(9101), "cvFlag", "C", "cvCode", "RX100",
                "contactName", "JANE BUYER", "phone", "555-0100"));
        d.create("CvNotes", UtilMisc.toMap("cvFlag", "C", "cvCode", "RX100", "sequence", new Long(900),
                "noteType", "Z", "noteText", "SECRET TERMS"));

        TestSupport.Browser b = TestSupport.browser();
        // The lowercase prefix rx still finds RX100, which the page links by cvCode.
        String page = b.post(URL, "action=search&cvFlag=C&cvCode=rx");
        assertTrue(page, page.contains("cvCode=RX100") && page.contains("ROLODEX CUSTOMER"));

        page = b.post(URL, "action=addNote&cvFlag=C&cvCode=RX100&noteType=B&noteText=NOT+MINE");
        assertTrue(page, page.contains("You may not add notes of type B."));
        page = b.post(URL, "action=addNote&cvFlag=C&cvCode=RX100&noteType=A&noteText=CALLED+ABOUT+ORDER");
        assertTrue(page, page.contains("Note added."));
        page = b.post(URL, "action=addNote&cvFlag=C&cvCode=RX100&noteType=A&noteText=SENT+QUOTE");
        // Both added notes and the contact show. The type Z note and the refused type B text do
        // not.
        assertTrue(page, page.contains("JANE BUYER") && page.contains("CALLED ABOUT ORDER") && page.contains("SENT QUOTE"));
        assertFalse(page, page.contains("SECRET TERMS") || page.contains("NOT MINE"));

        // A note for a customer that is not on file is refused and leaves no CvNotes row.
        page = b.post(URL, "action=addNote&cvFlag=C&cvCode=RX999&noteType=A&noteText=NOBODY");
        assertTrue(page, page.contains("Customer RX999 is not on file.") && !page.contains("Note added."));
        assertTrue(d.findByAnd("CvNotes", UtilMisc.toMap("cvCode", "RX999")).isEmpty());

        String pdf = b.get("/rpt/rolodex.pdf");
        assertTrue(pdf.length() > 300 ? pdf.substring(0, 300) : pdf, b.status == 200 && pdf.startsWith("%PDF"));
    }

    @Test
    public void aContactIsAddedAndChangedButNotWithoutAName() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        // createIfMissing lets this test and the later ones run whether or not the row already
        // exists.
        TestSupport.createIfMissing("Customer", "customerCode", "RX200", "name1", "CONTACT CUSTOMER", "status", "A");
        // In form encoding + is a space, so the contact name is blank and the save is refused.
        String page = b.post(URL, "action=saveContact&cvFlag=C&cvCode=RX200&contactName=+&phone=555-0101");
        assertTrue(page, page.contains("Enter the contact name."));
        page = b.post(URL, "action=saveContact&cvFlag=C&cvCode=RX200&contactName=AL+BUYER&phone=555-0101");
        assertTrue(page, page.contains("Contact saved.") && page.contains("<td>AL BUYER</td>"));
        // Editing row 0 loads the saved contact into the form, with its phone.
        assertTrue(b.get(URL + "?action=editContact&row=0&cvFlag=C&cvCode=RX200").contains("value=\"555-0101\""));
        // Saved after the edit, the contact is changed in place: only the new phone shows, and one
        // Contact row remains for RX200.
        page = b.post(URL, "action=saveContact&cvFlag=C&cvCode=RX200&contactName=AL+BUYER&phone=555-0202");
        assertTrue(page, page.contains("<td>555-0202</td>") && !page.contains("555-0101"));
        assertEquals(1, TestSupport.delegator().findByAnd("Contact", UtilMisc.toMap("cvCode", "RX200")).size());
    }

    @Test
    public void aVendorMessageShowsInVoucherEntry() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        TestSupport.createIfMissing("Security", "securityCode", "Z9", "privileges", "YYYYYYYYYYYYYYY");
        TestSupport.createIfMissing("Vendor", "vendorCode", "RXV1", "name", "MESSAGE VENDOR");
        // The message goes in messageV with the other two message fields left empty, and the page
        // echoes it in its textarea.
        String page = b.post(URL, "action=saveMessages&cvFlag=V&cvCode=RXV1&messageV=CHECK+FREIGHT&messageE=&messageP=");
        assertTrue(page, page.contains("Messages saved.") && page.contains(">CHECK FREIGHT</textarea>"));
        b.post("/ap/voucherentry.jsp", "action=new");
        // Picking the vendor on voucher entry shows the saved message.
        page = b.post("/ap/voucherentry.jsp", "action=vendor&vendorCode=RXV1");
        assertTrue(page, page.contains("<span id=\"vendorMessage\">CHECK FREIGHT</span>"));
    }

    @Test
    public void theContactListCoversEveryCustomer() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        TestSupport.createIfMissing("Customer", "customerCode", "RX300", "name1", "LIST ONE", "status", "A");
        TestSupport.createIfMissing("Customer", "customerCode", "RX301", "name1", "LIST TWO", "status", "A");
        b.post(URL, "action=saveContact&cvFlag=C&cvCode=RX300&contactName=ANN+ONE");
        b.post(URL, "action=saveContact&cvFlag=C&cvCode=RX301&contactName=BOB+TWO");
        String page = b.post(URL, "action=contactList&cvFlag=C");
        // Each customer's row joins its code, its name1 from Customer and its contact name.
        assertTrue(page, page.contains("<td>RX300</td><td>LIST ONE</td><td>ANN ONE</td>") && page.contains("<td>RX301</td><td>LIST TWO</td><td>BOB TWO</td>"));
        assertTrue(b.get("/rpt/rolodex.pdf").startsWith("%PDF"));
    }
}
