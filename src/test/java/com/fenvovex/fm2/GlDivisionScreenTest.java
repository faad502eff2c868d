/*
 * Creates two hierarchy codes and three unplaced divisions directly, then posts place actions to
 * the division screen. One placement succeeds and sets the child's parent id and hierarchy code.
 * Two placements are refused: one reuses the parent's hierarchy code and one would make a loop.
 * The last page is then scanned for the region's open link to show the tree beneath it.
 */
package com.fenvovex.fm2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;

/**
 * gl/gldivision.jsp (gl.DivisionPage): a branch placed under its region and found by opening the
 * region; a division under a parent of the same hierarchy code and a region under its own branch
 * are refused.
 */
public class GlDivisionScreenTest {

    private static final String URL = "/gl/gldivision.jsp";

    private static GenericValue division(String code) throws Exception {
        return TestSupport.delegator().findByPrimaryKey("Division", UtilMisc.toMap("divisionCode", code));
    }

    @Test
    public void placeDivisionsInTheTree() throws Exception {
        TestSupport.delegator().create("GlHierarchy", UtilMisc.toMap("hierCode", "H7R", "hierLevel", "Region"));
        TestSupport.delegator().create("GlHierarchy", UtilMisc.toMap("hierCode", "H7B", "hierLevel", "Branch"));
        // The division ids 7001 to 7003 are fixed so that parentDivisionId can be compared with a
        // known number.
        TestSupport.delegator().create("Division", UtilMisc.toMap("divisionCode", "H7DA", "name", "East region", "divisionId", Long.valueOf(7001)));
        TestSupport.delegator().create("Division", UtilMisc.toMap("divisionCode", "H7DB", "name", "Raleigh branch", "divisionId", Long.valueOf(7002)));
        TestSupport.delegator().create("Division", UtilMisc.toMap("divisionCode", "H7DC", "name", "Cary branch", "divisionId", Long.valueOf(7003)));
        TestSupport.Browser b = TestSupport.browser();

        String page = b.post(URL, "action=place&divisionCode=H7DB&parentDivisionCode=H7DA&hierCode=H7B");
        assertTrue(page, page.contains("H7DB placed."));
        assertEquals(7001L, division("H7DB").getLong("parentDivisionId").longValue());
        assertEquals("H7B", division("H7DB").getString("hierCode").trim());

        // H7DB now holds hierarchy code H7B, so placing H7DC under it with H7B again is refused.
        page = b.post(URL, "action=place&divisionCode=H7DC&parentDivisionCode=H7DB&hierCode=H7B");
        assertTrue(page, page.contains("The hierarchy code is the same as the division"));
        // H7DA is already H7DB's parent, so making H7DB the parent of H7DA would close a loop. The
        // check below expects H7DA's parentDivisionId to still be 0.
        page = b.post(URL, "action=place&divisionCode=H7DA&parentDivisionCode=H7DB&hierCode=H7R");
        assertTrue(page, page.contains("The parent division leads back to this division: "));
        assertEquals(0L, division("H7DA").getLong("parentDivisionId").longValue());

        // The open link id has the form open-0-<row>. The captured row is passed back on the open
        // action so that the page shows level 1 beneath that row.
        Matcher m = Pattern.compile("id=\"open-0-(\\d+)\"").matcher(page);
        assertTrue(page, m.find());
        page = b.get(URL + "?action=open&level=0&row=" + m.group(1));
        assertTrue(page, page.contains("Level 1"));
        // Searching only the text after the Level 1 heading confirms that the branch appears in
        // the opened level and not somewhere else on the page.
        assertTrue(page, page.substring(page.indexOf("Level 1")).contains("Raleigh branch"));
    }
}
