/*
 * Drives the bank account screen, which keeps checking accounts and credit-card accounts in
 * separate lists, chosen by action=bank or action=credit. The list chosen decides the account type
 * a new account gets: B for one added from the bank list, C from the credit list. The test adds
 * accounts, checks two refusals, and changes an account by finding its row number in the listed
 * links.
 */
package com.fenvovex.fm2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;

/**
 * fm/bankaccount.jsp (BankPage): a checking account and a credit-card account added to their own
 * lists, the checking account changed; a check print order other than A/D is refused and a bank
 * code already on file is refused.
 */
public class BankAccountScreenTest {

    private static final String URL = "/fm/bankaccount.jsp";

    /**
     * Reads the Bank row straight from the database; the test expects null when the code is not on
     * file.
     */
    private static GenericValue bank(String code) throws Exception {
        return TestSupport.delegator().findByPrimaryKey("Bank", UtilMisc.toMap("bankCode", code));
    }

    @Test
    public void addCheckingAndCreditAccounts() throws Exception {
        // H7B0 is made directly so the list has a row ahead of H7B1 and a code on file to refuse
        // later.
        TestSupport.delegator().create("Bank", UtilMisc.toMap("bankCode", "H7B0", "name", "Old bank", "accountType", "B", "glCode", "1000"));
        TestSupport.Browser b = TestSupport.browser();
        // Choosing the bank list first makes the adds that follow checking accounts of type B.
        b.get(URL + "?action=bank");
        b.post(URL, "action=new");
        String page = b.post(URL, "action=save&bankCode=H7B1&name=First+National&glCode=1010&lastCheckNumber=1000&checkPrintOrder=X");
        assertTrue(page, page.contains("The check print order is not valid: X"));
        assertNull(bank("H7B1"));
        // The same form with print order A is accepted, and the list on the returned page shows
        // H7B0 above H7B1.
        page = b.post(URL, "action=save&bankCode=H7B1&name=First+National&glCode=1010&lastCheckNumber=1000&checkPrintOrder=A&activeFlag=Y");
        assertTrue(page, page.contains("H7B1 added."));
        assertEquals("B", bank("H7B1").getString("accountType"));
        assertTrue(page, page.indexOf(">H7B0<") < page.indexOf(">H7B1<"));

        b.post(URL, "action=new");
        page = b.post(URL, "action=save&bankCode=H7B0&name=Again&glCode=1010");
        assertTrue(page, page.contains("It is already on file: H7B0"));

        page = b.get(URL + "?action=credit");
        // The credit list leaves out the checking account H7B1.
        assertTrue(page, !page.contains("H7B1"));
        b.post(URL, "action=new");
        page = b.post(URL, "action=save&bankCode=H7C1&name=Card+clearing&glCode=1150");
        assertTrue(page, page.contains("H7C1 added."));
        assertEquals("C", bank("H7C1").getString("accountType"));

        page = b.get(URL + "?action=bank");
        // Row numbers depend on what else is on file, so the row= number is taken from H7B1's link
        // and used to select it.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("row=(\\d+)\">H7B1<").matcher(page);
        assertTrue(page, m.find());
        b.get(URL + "?action=select&row=" + m.group(1));
        page = b.post(URL, "action=save&name=First+National+Bank&glCode=1010&lastCheckNumber=1200&checkPrintOrder=D");
        assertTrue(page, page.contains("H7B1 saved."));
        assertEquals("First National Bank", bank("H7B1").getString("name"));
        // The stored print order is compared after trim, so padding in the column does not matter.
        assertEquals("D", bank("H7B1").getString("checkPrintOrder").trim());
    }
}
