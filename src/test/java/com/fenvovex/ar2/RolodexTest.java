package com.fenvovex.ar2;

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
        op.set("viewNoteTypes", "A-C");
        op.set("updateNoteTypes", "A");
        op.store();
        d.create("Customer", UtilMisc.toMap("customerCode", "RX100", "name1", "ROLODEX CUSTOMER", "status", "A"));
        d.create("Contact", UtilMisc.toMap("contactId", new Long(9101), "cvFlag", "C", "cvCode", "RX100",
                "contactName", "JANE BUYER", "phone", "555-0100"));
        d.create("CvNotes", UtilMisc.toMap("cvFlag", "C", "cvCode", "RX100", "sequence", new Long(900),
                "noteType", "Z", "noteText", "SECRET TERMS"));

        TestSupport.Browser b = TestSupport.browser();
        String page = b.post(URL, "action=search&cvFlag=C&cvCode=rx");
        assertTrue(page, page.contains("cvCode=RX100") && page.contains("ROLODEX CUSTOMER"));

        page = b.post(URL, "action=addNote&cvFlag=C&cvCode=RX100&noteType=B&noteText=NOT+MINE");
        assertTrue(page, page.contains("You may not add notes of type B."));
        page = b.post(URL, "action=addNote&cvFlag=C&cvCode=RX100&noteType=A&noteText=CALLED+ABOUT+ORDER");
        assertTrue(page, page.contains("Note added."));
        page = b.post(URL, "action=addNote&cvFlag=C&cvCode=RX100&noteType=A&noteText=SENT+QUOTE");
        assertTrue(page, page.contains("JANE BUYER") && page.contains("CALLED ABOUT ORDER") && page.contains("SENT QUOTE"));
        assertFalse(page, page.contains("SECRET TERMS") || page.contains("NOT MINE"));

        page = b.post(URL, "action=addNote&cvFlag=C&cvCode=RX999&noteType=A&noteText=NOBODY");
        assertTrue(page, page.contains("Customer RX999 is not on file.") && !page.contains("Note added."));
        assertTrue(d.findByAnd("CvNotes", UtilMisc.toMap("cvCode", "RX999")).isEmpty());

        String pdf = b.get("/rpt/rolodex.pdf");
        assertTrue(pdf.length() > 300 ? pdf.substring(0, 300) : pdf, b.status == 200 && pdf.startsWith("%PDF"));
    }
}
