package com.fenvovex.fm2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;
import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.store.StoreSupport;

/**
 * jsui/jsp/fm/company/fixedcompany.jsp (CompanyTabPage): the fax tab's settings stored on the
 * company record and read back by CompanyInfo; a list size that is not a number is refused on the
 * miscellaneous tab. On the company tab a customer code method other than M or A is refused, and A
 * gives a new store account a code of the prefix W and a number.
 */
public class FixedCompanyScreenTest {

    private static final String URL = "/jsui/jsp/fm/company/fixedcompany.jsp";

    private static GenericValue company() throws Exception {
        return TestSupport.delegator().findByPrimaryKey("CompanyInfo", UtilMisc.toMap("recnum", Long.valueOf(1)));
    }

    /** The form of the page as the browser posts it, with the given fields changed. */
    private static String form(String page, String changes) throws Exception {
        StringBuilder form = new StringBuilder("action=save&" + changes);
        Matcher m = Pattern.compile("name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(page);
        while (m.find()) {
            if (!("&" + changes).contains("&" + m.group(1) + "=")) {
                form.append('&').append(m.group(1)).append('=').append(URLEncoder.encode(m.group(2).replace("&amp;", "&"), "UTF-8"));
            }
        }
        return form.toString();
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

    @Test
    public void customerCodeMethodRefusedThenGivesStoreAccountsAPrefixCode() throws Exception {
        StoreSupport.website();
        TestSupport.Browser b = TestSupport.browser();
        String main = b.get(URL + "?tab=main");
        String page = b.post(URL, form(main, "customerCodeMethod=X"));
        assertTrue(page, page.contains("Customer code method is not valid: X"));
        page = b.post(URL, form(main, "customerCodeMethod=A&dailyBookingReportRequired=Y"));
        try {
            assertTrue(page, page.contains("Saved.") && page.contains("name=\"customerCodeMethod\" value=\"A\"")
                    && page.contains("name=\"dailyBookingReportRequired\" value=\"Y\""));
            StoreSupport.Shopper shopper = new StoreSupport.Shopper();
            page = shopper.post("/newaccount", "action=save&name1=CODE+METHOD&name2=ANN+CODE&address1=9+ELM+ST&city=SPRINGFIELD&state=WT&zip=62703"
                    + "&phone1=2175550909&contactName=ANN+CODE&emailAddress=code9%40buyer.example&password=opensesame&confirmPassword=opensesame");
            assertTrue(page, page.contains("newAccount: success"));
            List l = TestSupport.delegator().findByAnd("Customer", UtilMisc.toMap("name1", "CODE METHOD"));
            assertTrue(l.toString(), ((GenericValue) l.get(0)).getString("customerCode").trim().matches("W[0-9]{5}"));
        } finally {
            assertTrue(b.post(URL, form(main, "")).contains("Saved."));
        }
    }
}
