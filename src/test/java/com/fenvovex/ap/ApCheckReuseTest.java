/*
 * Voids check 000700 of a new bank RU1 through BankValue, then frees the number through the reuse
 * screen and checks that a second request is refused.
 */
package com.fenvovex.ap;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Date;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;

import com.fenvovex.TestSupport;
import com.fenvovex.rules.BankValue;

/** ap/apcheckreuse.jsp: a voided check number is freed for printing; a check that is not void is refused. */
public class ApCheckReuseTest {

    @Test
    public void aVoidCheckNumberIsFreed() throws Exception {
        BankValue bank = (BankValue) TestSupport.delegator().create("Bank", UtilMisc.toMap("bankCode", "RU1",
                "name", "Reuse Bank", "activeFlag", "Y", "lastCheckNumber", "700"));
        // Once voided, the number counts as used, which is what the screen must undo.
        bank.voidCheck("000700", Date.valueOf("2026-12-01"));
        assertTrue(bank.isCheckNumberAlreadyUsed("000700"));
        TestSupport.Browser b = TestSupport.browser();
        b.get("/ap/apcheckreuse.jsp");
        String page = b.post("/ap/apcheckreuse.jsp", "bankCode=RU1&checkNumber=000700");
        assertTrue(page, page.contains("Check 000700 of bank RU1 can be used again."));
        assertFalse(bank.isCheckNumberAlreadyUsed("000700"));

        // The freed number is no longer a void check, so the same request is now turned away.
        page = b.post("/ap/apcheckreuse.jsp", "bankCode=RU1&checkNumber=000700");
        assertTrue(page, page.contains("Check 000700 of bank RU1 is not a void check."));
    }
}
