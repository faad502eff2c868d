/*
 * Opens the credit hold report to find its date range link and reads the Prior year row of the
 * date range page with a regex. It then follows that row's link back to the report and checks that
 * the dates arrive in the report's fields.
 */
package com.fenvovex.join;

import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import com.fenvovex.TestSupport;
import com.fenvovex.rules.CompanyInfo;

/** Date ranges, util/daterange.jsp, reached from the credit hold report's dates. */
public class DateRangeTest {

    @Test
    public void priorYearPickedForTheCreditHoldReport() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        // The expected year is the company's business calendar year minus one, so a business year
        // Y gives 01/01/(Y-1) to 12/31/(Y-1).
        int year = CompanyInfo.getCompanyInfo(TestSupport.delegator()).getBusinessCal().get(Calendar.YEAR) - 1;
        assertTrue(b.get("/sp/creditholdreport.jsp").contains("/util/daterange.jsp?target=/sp/creditholdreport.jsp"));
        String page = b.get("/util/daterange.jsp?target=/sp/creditholdreport.jsp");
        Matcher m = Pattern.compile("href=\"([^\"]*)\">Prior year</a></td>\\s*<td>([^<]*)</td><td>([^<]*)</td>").matcher(page);
        assertTrue(page, m.find());
        assertTrue(m.group(2) + ":" + m.group(3), m.group(2).equals("01/01/" + year) && m.group(3).equals("12/31/" + year));
        // The href comes HTML-escaped, so &amp; is turned back into & before the link is
        // requested.
        String report = b.get(m.group(1).replace("&amp;", "&"));
        assertTrue(report, report.contains("value=\"01/01/" + year + "\"") && report.contains("value=\"12/31/" + year + "\""));
    }
}
