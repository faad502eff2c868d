package com.fenvovex.fm2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;
import com.fenvovex.rules.CompanyInfo;

/**
 * jsui/jsp/fm/company/fixedcompany.jsp (CompanyTabPage): the fax tab's settings stored on the
 * company record and read back by CompanyInfo; a list size that is not a number is refused on the
 * miscellaneous tab.
 */
public class FixedCompanyScreenTest {

    private static final String URL = "/jsui/jsp/fm/company/fixedcompany.jsp";

    private static GenericValue company() throws Exception {
        return TestSupport.delegator().findByPrimaryKey("CompanyInfo", UtilMisc.toMap("recnum", Long.valueOf(1)));
    }

    @Test
    public void faxTabSavedAndListSizeRefused() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        String page = b.get(URL + "?tab=fax");
        assertTrue(page, page.contains("Dial prefix"));
        page = b.post(URL, "action=save&faxingMethod=H&faxDialPrefix=9&faxAttempts=3&faxPurgeDays=30&passiveFax=N&createCoverPage=Y&faxWatermarkStaticString=H7+COPY");
        assertTrue(page, page.contains("Saved."));
        assertEquals("9", company().getString("faxDialPrefix").trim());
        assertEquals("H7 COPY", company().getString("faxWatermarkStaticString").trim());

        b.get(URL + "?tab=misc");
        int before = CompanyInfo.getCompanyInfo(TestSupport.delegator()).getMaxListSize();
        page = b.post(URL, "action=save&maxListSize=lots");
        assertTrue(page, page.contains("Maximum rows in a list is not valid: lots"));
        assertEquals(before, CompanyInfo.getCompanyInfo(TestSupport.delegator()).getMaxListSize());
    }
}
