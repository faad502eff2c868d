/*
 * Creates a theme and checks that the menu links to the theme page. It picks the theme for the
 * logged-in tester operator, then saves a changed colorOdd. It checks the operator's theme code,
 * the stored colour, and the menu's heading style.
 */
package com.fenvovex.join;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;

import com.fenvovex.TestSupport;

/** The operator's theme, util/theme.jsp, reached from the menu. */
public class ThemeTest {

    @Test
    public void operatorPicksAndChangesTheTheme() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        GenericDelegator d = TestSupport.delegator();
        Long code = d.getNextSeqIdLong("Theme");
        d.create("Theme", UtilMisc.toMap("themeCode", code, "description", "JN BLUE", "defaultTheme", "N",
                "colorOdd", "#ffffff"));
        try {
            assertTrue(b.get("/menu.jsp").contains("/util/theme.jsp"));
            String page = b.post("/util/theme.jsp", "action=pick&themeCode=" + code);
            assertTrue(page, page.contains("Theme chosen.") && page.contains("value=\"JN BLUE\""));
            assertEquals(code.longValue(), d.findByPrimaryKey("Operator", UtilMisc.toMap("loginName", "tester"))
                    .getLong("themeCode").longValue());

            // The save carries no theme code and changes the theme picked above. %23 is the URL
            // encoding of #, so colorOdd becomes #0000ff.
            page = b.post("/util/theme.jsp", "action=save&description=JN+BLUE&colorOdd=%230000ff");
            assertTrue(page, page.contains("Theme saved."));
            assertEquals("#0000ff", d.findByPrimaryKey("Theme", UtilMisc.toMap("themeCode", code)).getString("colorOdd"));
            page = b.get("/menu.jsp");
            assertTrue(page, page.contains("h2 { background: #0000ff; }"));
        } finally {
            // Posting the pick action with an empty theme code in finally runs even after a failed
            // assertion. It acts on the tester operator, whose login the other tests share.
            b.post("/util/theme.jsp", "action=pick&themeCode=");
        }
    }
}
