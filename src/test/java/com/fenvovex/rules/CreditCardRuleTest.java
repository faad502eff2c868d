/*
 * Checks CreditCardRule's card number check as a form would post it. checkNumber builds a fresh
 * rule and FeedBack, passes the number through a proxy request, and returns the FeedBack; the
 * tests then read its errors and the values map the rule fills.
 */
package com.fenvovex.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenvovex.TestSupport;
import com.fenvovex.util.FeedBack;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

/**
 * The card number entered on a payment form is checked by CreditCardRule (through Rule.check,
 * which calls getCompanyNumberOk, which uses CheckCreditCard), as the form posts it.
 */
public class CreditCardRuleTest {

    /** The posted form of the payment page: one parameter. */
    private static HttpServletRequest postedForm(final String name, final String value) {
        // The dynamic proxy answers getParameter for the one name given with value; any other
        // name, and any other method, gets null.
        return (HttpServletRequest) Proxy.newProxyInstance(CreditCardRuleTest.class.getClassLoader(),
                new Class[] {HttpServletRequest.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getName().equals("getParameter")) return name.equals(args[0]) ? value : null;
                        return null;
                    }
                });
    }

    private static FeedBack checkNumber(String number, Map values) throws Exception {
        CreditCardRule rule = new CreditCardRule("CreditCompany", TestSupport.delegator());
        FeedBack feedBack = new FeedBack();
        // On success the rule puts the posted value into values under the field name.
        rule.check("companyNumber", feedBack, values, postedForm("companyNumber", number), Rule.NOT_BLANK);
        return feedBack;
    }

    @Test
    public void aValidCardNumberIsAccepted() throws Exception {
        Map values = new HashMap();
        // Spaces and hyphens between digit groups are accepted, and values keeps the number
        // exactly as typed.
        FeedBack feedBack = checkNumber("4111 1111-1111 1111", values);
        assertFalse(feedBack.getHasErrors());
        assertNull(feedBack.getKeyedMessage("companyNumber"));
        assertEquals("4111 1111-1111 1111", values.get("companyNumber"));
    }

    @Test
    public void cardNumbersFailingTheCheckAreRefused() throws Exception {
        // The first number differs from the accepted one only in its last digit; the others are
        // too short, contain a letter, or are too long.
        String[] bad = {"4111111111111112", "41111111111", "4111-1111-1111-111X", "41111111111111111111"};
        for (int i = 0; i < bad.length; i++) {
            FeedBack feedBack = checkNumber(bad[i], new HashMap());
            assertTrue(bad[i], feedBack.getHasErrors());
            // Every refusal is reported under the companyNumber key with the same message key.
            assertEquals(bad[i], "generic.error.invalid.companyNumber", feedBack.getKeyedMessage("companyNumber").getMessageKey());
        }
    }
}
