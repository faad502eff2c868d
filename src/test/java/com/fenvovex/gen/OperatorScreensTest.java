/*
 * Checks security profiles, operator maintenance and the change of one's own password through
 * browser sessions. admin is the session logged in by TestSupport, and login opens a fresh Browser
 * for any other operator. On the operator screen, action=new comes before each save, and the
 * addMenuAccess posts carry no login name, so they rely on the operator the admin session saved
 * just before; the order of those posts matters. Codes are often typed in lower case and are
 * checked back in upper case.
 */
package com.fenvovex.gen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;

import com.fenvovex.TestSupport;
import com.fenvovex.ic.IcTestData;
import com.fenvovex.rules.OperatorValue;
import com.fenvovex.rules.SecurityValue;
import com.fenvovex.sop.SopTestData;

/**
 * Security profiles (fm/security.jsp), operators (fm/operator.jsp, OperatorPage) and change my
 * password (fm/changemypassword.jsp).
 */
public class OperatorScreensTest {

    private static GenericDelegator delegator;
    private static TestSupport.Browser admin;

    @BeforeClass
    public static void start() throws Exception {
        admin = TestSupport.browser();
        delegator = TestSupport.delegator();
    }

    /**
     * The login answer is ignored, so a failed login only shows when a later page is checked.
     */
    private static TestSupport.Browser login(String loginName, String password) throws Exception {
        TestSupport.Browser b = new TestSupport.Browser();
        b.post("/login.jsp", "loginName=" + loginName + "&password=" + password);
        return b;
    }

    @Test
    public void anOperatorMadeOnTheScreensLogsInAndChangesItsPassword() throws Exception {
        // clk is stored as CLK. The two flags posted as Y must read true, and
        // UpdateSecurityMaster, which is not posted, must read false.
        String page = admin.post("/fm/security.jsp", "action=save&create=Y&securityCode=clk&ManagerFunctions=Y&CancelSalesOrders=Y&runit=N");
        assertTrue(page, page.contains("Security code CLK created."));
        SecurityValue security = (SecurityValue) delegator.findByPrimaryKey("Security", UtilMisc.toMap("securityCode", "CLK"));
        assertTrue(security.getCheckManagerFunctions());
        assertTrue(security.getCheckCancelSalesOrders());
        assertFalse(security.getCheckUpdateSecurityMaster());

        // Starts a new operator, so the save below creates one rather than changing another.
        admin.get("/fm/operator.jsp?action=new");
        page = admin.post("/fm/operator.jsp", "action=save&loginName=clerk1&fullName=Pat+Clerk&securityCode=clk&status=A"
                + "&email=pat%40fenvovex.example&password=first1&confirmPassword=first1");
        assertTrue(page, page.contains("Operator clerk1 created."));
        // Adds menu ar, stored as AR at level 3, to clerk1, the operator the session saved last.
        page = admin.post("/fm/operator.jsp", "action=addMenuAccess&menuCode=ar&level=3");
        assertTrue(page, page.contains("Menu AR added."));
        page = admin.get("/fm/operator.jsp?action=list");
        assertTrue(page, page.contains("Pat Clerk"));

        OperatorValue clerk = (OperatorValue) delegator.findByPrimaryKey("Operator", UtilMisc.toMap("loginName", "clerk1"));
        // The stored password equals OperatorValue.crypt of the typed one, not the plain text.
        assertEquals(OperatorValue.crypt("first1"), clerk.getString("password"));
        assertEquals(Long.valueOf(3), clerk.getSecurityLevel("AR"));
        // Expected true for an operator whose profile CLK was saved with CancelSalesOrders.
        assertTrue(clerk.getCanCancelOrderInSoe());

        TestSupport.Browser user = login("clerk1", "first1");
        assertTrue(user.get("/menu.jsp").contains("<span id=\"operator\">clerk1</span>"));
        // The first two posts must fail and leave the password unchanged, which is why the third
        // still gives first1 as the current one.
        page = user.post("/fm/changemypassword.jsp", "currentPassword=wrong&newPassword=second2&confirmPassword=second2");
        assertTrue(page, page.contains("The current password is not correct."));
        page = user.post("/fm/changemypassword.jsp", "currentPassword=first1&newPassword=second2&confirmPassword=other");
        assertTrue(page, page.contains("The two new passwords are not the same."));
        page = user.post("/fm/changemypassword.jsp", "currentPassword=first1&newPassword=second2&confirmPassword=second2");
        assertTrue(page, page.contains("Your password has been changed."));

        // A fresh session must be refused with the old password and let in with the new one.
        assertTrue(new TestSupport.Browser().post("/login.jsp", "loginName=clerk1&password=first1")
                .contains("Login name or password is not correct."));
        assertTrue(login("clerk1", "second2").get("/menu.jsp").contains("<span id=\"operator\">clerk1</span>"));
    }

    @Test
    public void wrongCodesAndProfilesInUseAreRefused() throws Exception {
        // The first save's answer is ignored; the second, with the same code, must be refused as
        // existing.
        admin.post("/fm/security.jsp", "action=save&create=Y&securityCode=WH&runit=N");
        String page = admin.post("/fm/security.jsp", "action=save&create=Y&securityCode=WH&runit=N");
        assertTrue(page, page.contains("Security code WH exists already."));

        admin.get("/fm/operator.jsp?action=new");
        // An unknown security code is refused.
        page = admin.post("/fm/operator.jsp", "action=save&loginName=picker&securityCode=NOPE&password=a&confirmPassword=a");
        assertTrue(page, page.contains("Security code NOPE does not exist."));
        // An existing login name is refused.
        page = admin.post("/fm/operator.jsp", "action=save&loginName=tester&securityCode=WH&password=a&confirmPassword=a");
        assertTrue(page, page.contains("Operator tester exists already."));
        page = admin.post("/fm/operator.jsp", "action=save&loginName=picker&securityCode=WH&password=a&confirmPassword=a");
        assertTrue(page, page.contains("Operator picker created."));
        // IC is added at level 1; the second post gives ic in lower case and must be refused as a
        // duplicate of IC.
        page = admin.post("/fm/operator.jsp", "action=addMenuAccess&menuCode=IC&level=1");
        page = admin.post("/fm/operator.jsp", "action=addMenuAccess&menuCode=ic&level=2");
        assertTrue(page, page.contains("Menu code IC is given to this operator already."));

        // Deletion is refused while picker uses WH, and the row stays.
        page = admin.post("/fm/security.jsp", "action=delete&securityCode=WH");
        assertTrue(page, page.contains("Security code WH is used by 1 operator(s): not deleted."));
        assertTrue(delegator.findByPrimaryKey("Security", UtilMisc.toMap("securityCode", "WH")) != null);
    }

    @Test
    public void orderTypesAndChangeDivisionAreCheckedStoredAndStartAnOrder() throws Exception {
        SopTestData.division("OP1");
        SopTestData.customer("OPC1", "OPERATOR CUSTOMER");
        IcTestData.warehouse("OPW");
        admin.get("/fm/operator.jsp?action=new");
        // The shared form is posted three times; only the third, without a bad value, creates
        // entry1.
        String form = "action=save&loginName=entry1&securityCode=Z9&divisionCode=OP1&password=e1&confirmPassword=e1";
        // In OX the X is refused as not an order type.
        String page = admin.post("/fm/operator.jsp", form + "&documentTypes=OX");
        assertTrue(page, page.contains("Document type X is not an order type"));
        // Only Y, N or blank are accepted for change division.
        page = admin.post("/fm/operator.jsp", form + "&changeDivisionFlag=X");
        assertTrue(page, page.contains("Change division must be Y, N or blank."));
        // %24 encodes '$'; q$ must come back as Q$ and n must be stored as N.
        page = admin.post("/fm/operator.jsp", form + "&documentTypes=q%24&changeDivisionFlag=n");
        assertTrue(page, page.contains("Operator entry1 created.") && page.contains("value=\"Q$\""));
        OperatorValue entry = (OperatorValue) delegator.findByPrimaryKey("Operator", UtilMisc.toMap("loginName", "entry1"));
        assertEquals("N", entry.getString("changeDivisionFlag"));

        TestSupport.Browser user = login("entry1", "e1");
        user.get("/sop/sop.jsp?entry=true");
        page = user.post("/sop/sop.jsp", "action=new&divisionCode=OP1&customerCode=OPC1&warehouseCode=OPW");
        // The order entered by entry1 must start in division OP1 as type Q.
        assertTrue(page, page.contains("division OP1, type Q,"));
        // Leaves order entry so the session ends outside the order.
        user.post("/sop/sop.jsp", "action=leave");
    }
}
