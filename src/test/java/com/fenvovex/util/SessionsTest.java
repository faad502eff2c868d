/*
 * Creates an operator and logs it in on the back-office webapp with a raw HTTP post. The test then
 * finds the matching entry in the company's Sessions list and checks its IP address, its id
 * against the session cookie, and its operator. Logging out with the same cookie must remove the
 * entry.
 */
package com.fenvovex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.fenvovex.TestSupport;
import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.rules.OperatorValue;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.ofbiz.entity.GenericDelegator;

/**
 * An operator's login keeps a SessionInfo in the web session, which registers it with the
 * application's Sessions; the end of the web session drops it again.
 */
public class SessionsTest {

    /**
     * Walks the session maps in order and returns the first whose loginName matches. Returns null
     * when none matches, which is what the logout check relies on.
     */
    private static Map findSession(Sessions sessions, String loginName) {
        List l = sessions.getSessionObjectsAsList();
        for (int i = 0; i < l.size(); i++) {
            Map m = (Map) l.get(i);
            if (loginName.equals(m.get("loginName"))) return m;
        }
        return null;
    }

    @Test
    public void aLoginIsRegisteredAndLogoutDropsIt() throws Exception {
        String base = TestSupport.webapp();
        GenericDelegator delegator = TestSupport.delegator();
        Map op = new HashMap();
        op.put("loginName", "JDOE");
        op.put("fullName", "Jane Doe");
        // The password is stored in its crypted form, and the login below posts the plain text
        // s3cret.
        op.put("password", OperatorValue.crypt("s3cret"));
        op.put("securityCode", "Z9");
        op.put("status", "A");
        op.put("operatorId", delegator.getNextSeqIdLong("Operator"));
        delegator.create("Operator", op);

        HttpURLConnection login = (HttpURLConnection) new URL(base + "/login.jsp").openConnection();
        // With redirects off, the login's 302 and its Set-Cookie header are read from this
        // response itself.
        login.setInstanceFollowRedirects(false);
        login.setRequestMethod("POST");
        login.setDoOutput(true);
        login.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = login.getOutputStream()) {
            out.write("loginName=JDOE&password=s3cret".getBytes("UTF-8"));
        }
        assertEquals(302, login.getResponseCode());
        // Keeps only the name=value part of the cookie, which the logout request sends back.
        String cookie = login.getHeaderField("Set-Cookie").split(";")[0];

        Sessions sessions = CompanyInfo.getCompanyInfo(delegator).getSessions();
        Map registered = findSession(sessions, "JDOE");
        assertNotNull("no session registered for the login", registered);
        assertEquals("127.0.0.1", registered.get("ipAddress"));
        // The registered id is the cookie value up to its first dot. For example, a value 4F2A.n1
        // gives 4F2A.
        assertEquals(cookie.substring(cookie.indexOf('=') + 1).replaceAll("\\..*$", ""), registered.get("id"));
        assertEquals("JDOE", ((SessionInfo) sessions.getSession((String) registered.get("id"))).getOperator().getString("loginName"));

        HttpURLConnection logout = (HttpURLConnection) new URL(base + "/logout.jsp").openConnection();
        logout.setInstanceFollowRedirects(false);
        logout.setRequestProperty("Cookie", cookie);
        assertEquals(302, logout.getResponseCode());
        // The same Sessions object is asked again, and after the logout it must hold no entry for
        // the login.
        assertNull("the ended session is still registered", findSession(sessions, "JDOE"));
    }
}
