/*
 * Sets a finance charge rate on the tax screen and creates two customers that use it, only one
 * with the finance charge flag. Each customer gets the same old open invoice, and the assessment
 * runs for both. Only the flagged customer gets a new open item of type F, which also shows in its
 * customer balance, and the report PDF is fetched. Posting the same form a second time is refused,
 * so a reference is assessed only once.
 */
package com.fenvovex.ar2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;

/** Finance charge assessment, ar/financechargeassessment.jsp (ar3030). */
public class FinanceChargeAssessmentTest {

    @Test
    public void agedBalanceIsChargedAsAFinanceChargeOpenItemOnce() throws Exception {
        TestSupport.webapp();
        GenericDelegator d = TestSupport.delegator();
        // The ReportType row is added only when absent, so repeated runs against the same database
        // do not fail on a duplicate.
        if (d.findByAnd("ReportType", UtilMisc.toMap("reportType", "financeChargeAssessment")).isEmpty()) {
            Map m = UtilMisc.toMap("reportTypeCode", d.getNextSeqIdLong("ReportType"), "reportType",
                    "financeChargeAssessment", "reportGroup", "1", "description", "AR Finance Charges", "permanent", "N");
            m.put("multiPage", "N");
            d.create("ReportType", m);
        }
        // the rates on the tax screen; FC100 charged, FC101 left with the customer screen's default (no charge)
        TestSupport.Browser b = TestSupport.browser();
        b.post("/fm/tax.jsp", "action=new");
        b.post("/fm/tax.jsp", "action=save&stateTaxCode=FC&countyTaxCode=&cityTaxCode=&authorityName=FINANCE&rate=0"
                + "&financeChargeRate1=18&financeChargeLimit1=1000&financeChargeRate2=12");
        b.post("/fm/customer.jsp", "action=new");
        b.post("/fm/customer.jsp", "action=save&customerCode=FC100&name1=FINANCE+CUSTOMER&status=A&stateTaxCode=FC&countyTaxCode=&cityTaxCode=&financeChargeFlag=Y");
        b.post("/fm/customer.jsp", "action=new");
        b.post("/fm/customer.jsp", "action=save&customerCode=FC101&name1=NO+CHARGE&status=A&stateTaxCode=FC&countyTaxCode=&cityTaxCode=");
        Date old = Date.valueOf("2026-01-05");
        // The values i = 0 and 1 give customers FC100 and FC101 one invoice FI1 each. Each is
        // 63.60 open, dated 01/05/2026, before the accessInvoiceDate of 02/28/2026 posted below.
        for (int i = 0; i < 2; i++) {
            d.create("ArOpenItem", UtilMisc.toMap("customerCode", "FC10" + i, "divisionCode", "01", "reference", "FI1",
                    "accountType", "I", "transactionDate", old, "invoiceDate", old, "dueDate", old,
                    "invoiceAmount", new Double(63.6), "balance", new Double(63.6), "numberOfTransactions", new Long(1)));
        }

        String url = "/ar/financechargeassessment.jsp";
        // The dates go in month/day/year form, and the customer range spans both customers.
        String form = "action=assess&reportDate=03/31/2026&accessInvoiceDate=02/28/2026&startCustomer=FC100&endCustomer=FC101";
        String page = b.post(url, form);
        assertTrue(page, page.contains("reference 9F2603") && page.contains("FINANCE CUSTOMER"));
        assertTrue(page, page.contains("<span id=\"chargesAssessed\">0.95</span>"));
        // 63.60 x 18 / 1200 = 0.95 as a new "F" open item, added to the customer balance
        List charges = d.findByAnd("ArOpenItem", UtilMisc.toMap("customerCode", "FC100", "reference", "9F2603"));
        // Exactly one charge row exists for FC100 and none for FC101, which was saved without
        // financeChargeFlag=Y.
        assertEquals(1, charges.size());
        assertTrue(d.findByAnd("ArOpenItem", UtilMisc.toMap("customerCode", "FC101", "reference", "9F2603")).isEmpty());
        GenericValue charge = (GenericValue) charges.get(0);
        assertEquals("F", charge.getString("accountType"));
        assertEquals(0.95, charge.getDouble("balance").doubleValue(), 0.001);
        assertEquals(0.95, d.findByPrimaryKey("Customer", UtilMisc.toMap("customerCode", "FC100")).getDouble("balance").doubleValue(), 0.001);
        String pdf = b.get("/rpt/financeCharge.pdf");
        assertTrue(pdf.length() > 300 ? pdf.substring(0, 300) : pdf, b.status == 200 && pdf.startsWith("%PDF"));

        // Reposting the identical form is answered with the already-assessed message for 9F2603.
        page = b.post(url, form);
        assertTrue(page, page.contains("Finance charges 9F2603 are already assessed for these customers."));
    }
}
