/*
 * Walks a work instruction through one screen session: a header with its first revision, a line,
 * the next revision with its lines copied, and an approval. Each post acts on the instruction and
 * revision the session currently holds, so the steps must run in this order. The database is
 * checked after each step through the delegator.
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
 * cal/workinstruction.jsp (WorkInstructionPage): a work instruction added at revision 1.0 with a
 * line, a revision 1.1 made with the lines copied and approved.
 */
public class WorkInstructionScreenTest {

    private static final String URL = "/cal/workinstruction.jsp";

    @Test
    public void addLineNewRevisionApprove() throws Exception {
        CalTestData.control();
        GenericDelegator d = TestSupport.delegator();
        TestSupport.Browser b = TestSupport.browser();
        b.post(URL, "action=new");
        String page = b.post(URL, "action=save&title=Caltest+Torque&description=Torque+wrench+check&imageId=&intervalDays=90");
        String code = CalTestData.added(page);
        GenericValue hdr = d.findByPrimaryKey("WorkInstructionHeader", UtilMisc.toMap("workInstCode", code));
        assertEquals("Caltest Torque", hdr.getString("title"));
        // intervalDays is posted as the text 90 and read back as a Long, so the screen stores it
        // as a number.
        assertEquals(90L, hdr.getLong("intervalDays").longValue());
        GenericValue rev = d.findByPrimaryKey("WorkInstructionRev", UtilMisc.toMap("workInstCode", code, "revision", "1.0"));
        assertEquals("I", rev.getString("statusFlag"));
        assertEquals("tester", rev.getString("authorOperator"));

        // The first line added to a revision is numbered 1 and shows up in the line table straight
        // away.
        page = b.post(URL, "action=addLine&instructionText=Set+to+50+Nm&lineImageId=");
        assertTrue(page, page.contains("Line 1 added.") && page.contains("<td>Set to 50 Nm</td>"));
        // From revision 1.0 the next revision is 1.1. copyLines=Y carries the single line over, so
        // 1.1 has exactly one WorkInstructionDetail row.
        page = b.post(URL, "action=newRev&copyLines=Y");
        assertTrue(page, page.contains("Revision 1.1 added."));
        assertEquals(1, d.findByAnd("WorkInstructionDetail", UtilMisc.toMap("workInstCode", code, "revision", "1.1")).size());
        // Approve acts on the revision made last, 1.1, setting its flag to A and recording tester
        // as the approving operator.
        b.post(URL, "action=approve");
        assertEquals("A", d.findByPrimaryKey("WorkInstructionRev", UtilMisc.toMap("workInstCode", code, "revision", "1.1")).getString("statusFlag"));
        assertEquals("tester", d.findByPrimaryKey("WorkInstructionRev", UtilMisc.toMap("workInstCode", code, "revision", "1.1")).getString("approvalOperator"));

        page = b.post(URL, "action=query&title=Caltest+Torque");
        // Making 1.1 keeps 1.0, so two revision rows exist and the query lists both.
        List rows = d.findByAnd("WorkInstructionRev", UtilMisc.toMap("workInstCode", code));
        assertEquals(2, rows.size());
        assertTrue(page, page.contains("<td>1.0</td>") && page.contains("<td>1.1</td>"));
    }
}
