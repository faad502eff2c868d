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
        if (d.findByAnd("ReportType", UtilMisc.toMap("reportType", "financeChargeAssessment")).isEmpty()) {
            Map m = UtilMisc.toMap("reportTypeCode", d.getNextSeqIdLong("ReportType"), "reportType",
                    "financeChargeAssessment", "reportGroup", "1", "description", "AR Finance Charges", "permanent", "N");
            m.put("multiPage", "N");
            d.create("ReportType", m);
        }
        d.create("Tax", UtilMisc.toMap("stateTaxCode", "FC", "countyTaxCode", "", "cityTaxCode", "",
                "financeChargeLimit1", new Double(1000), "financeChargeRate1", new Double(18), "financeChargeRate2", new Double(12)));
        d.create("Customer", UtilMisc.toMap("customerCode", "FC100", "name1", "FINANCE CUSTOMER", "status", "A",
                "accountTypeFlag", "M", "financeChargeFlag", "Y", "stateTaxCode", "FC", "balance", new Double(800)));
        Date old = Date.valueOf("2026-01-05");
        d.create("ArOpenItem", UtilMisc.toMap("customerCode", "FC100", "divisionCode", "01", "reference", "FI1",
                "accountType", "I", "transactionDate", old, "invoiceDate", old, "dueDate", old,
                "invoiceAmount", new Double(800), "balance", new Double(800), "numberOfTransactions", new Long(1)));

        TestSupport.Browser b = TestSupport.browser();
        String url = "/ar/financechargeassessment.jsp";
        String form = "action=assess&reportDate=03/31/2026&accessInvoiceDate=02/28/2026&startCustomer=FC100&endCustomer=FC100";
        String page = b.post(url, form);
        assertTrue(page, page.contains("reference 9F2603") && page.contains("FINANCE CUSTOMER"));
        assertTrue(page, page.contains("<span id=\"chargesAssessed\">12.0</span>"));
        // 800 x 18 / 1200 = 12.00 as a new "F" open item, added to the customer balance
        List charges = d.findByAnd("ArOpenItem", UtilMisc.toMap("customerCode", "FC100", "reference", "9F2603"));
        assertEquals(1, charges.size());
        GenericValue charge = (GenericValue) charges.get(0);
        assertEquals("F", charge.getString("accountType"));
        assertEquals(12.0, charge.getDouble("balance").doubleValue(), 0.001);
        assertEquals(812.0, d.findByPrimaryKey("Customer", UtilMisc.toMap("customerCode", "FC100")).getDouble("balance").doubleValue(), 0.001);
        String pdf = b.get("/rpt/financeCharge.pdf");
        assertTrue(pdf.length() > 300 ? pdf.substring(0, 300) : pdf, b.status == 200 && pdf.startsWith("%PDF"));

        page = b.post(url, form);
        assertTrue(page, page.contains("Finance charges 9F2603 are already assessed for these customers."));
    }
}
