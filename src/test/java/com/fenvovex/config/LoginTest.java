/*
 * Checks the first start of the web application with an empty operator table. The root page offers
 * to create the first operator, and only one first operator may be made. A wrong password is
 * refused, and the right one leads to the menu with a logout link.
 */
package com.fenvovex.config;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.fenvovex.TestSupport;

/** The start: a fresh database, InitData's menu, the first operator, login and the menu. */
public class LoginTest {

    @Test
    public void firstOperatorLogsInAndSeesTheMenuAndAWrongPasswordIsRefused() throws Exception {
        TestSupport.webapp();
        // Removing every Operator row puts the application into its no-operators state; a new
        // Browser starts a session of its own.
        TestSupport.delegator().removeByCondition("Operator", null);
        TestSupport.Browser browser = new TestSupport.Browser();

        assertTrue(browser.get("/").contains("Create the first operator"));
        assertTrue(browser.post("/login.jsp", "action=createFirstOperator&loginName=admin&fullName=Admin"
                + "&password=s3cret&confirmPassword=s3cret").contains("Operator admin created"));
        // Once an operator exists, the first-operator action is refused even with matching
        // passwords.
        assertTrue(browser.post("/login.jsp", "action=createFirstOperator&loginName=other"
                + "&password=x&confirmPassword=x").contains("There are operators already"));

        assertTrue(browser.post("/login.jsp", "loginName=admin&password=wrong").contains("Login name or password is not correct."));
        // After the failed login, asking for the menu still returns a page with a loginName field
        // rather than the menu.
        assertTrue(browser.get("/menu.jsp").contains("loginName"));

        String menu = browser.post("/login.jsp", "loginName=admin&password=s3cret");
        assertTrue(menu, menu.contains("CARRIER MASTER"));
        assertTrue(menu.contains("/logout.jsp"));
    }
}
