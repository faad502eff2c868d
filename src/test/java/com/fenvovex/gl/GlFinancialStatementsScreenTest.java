/*
 * Drives the financial report layout screen and the statements printed from it through a
 * TestSupport browser, checking the HTML each page returns and the PDF or CSV it writes under
 * /rpt. Each test creates its own accounts and posts journals under its own division code, FS or
 * DP, so the statements see only that data. It then stores a layout header with its
 * account-pattern groups and runs the statements for the current fiscal year and period taken from
 * CompanyInfo. The last test checks that an unknown layout, a malformed pattern and a deleted
 * layout are each refused.
 */
package com.fenvovex.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvovex.TestSupport;
import com.fenvovex.rules.CompanyInfo;

import org.junit.Test;

/**
 * The financial report layouts gl/financialreportfilemaint.jsp (gl.FinancialReportFileMaintPage)
 * and the statements printed from them: gl/balancesheet.jsp (gl.BalanceSheetPage),
 * gl/incomestatement.jsp and gl/compincomestatement.jsp (gl.IncomeStatementPage),
 * gl/budgetvariancestatement.jsp (gl.BudgetVarianceStatementPage).
 */
public class GlFinancialStatementsScreenTest {

    /**
     * Builds the query-string tail shared by the statement runs: the current GL fiscal year and
     * division FS. It starts with '&' so it can follow other parameters. Only the division code
     * holds "FS" in capitals, since the rest is a lower-case name and digits, so replace("FS",
     * "DP") in the second test changes only the division.
     */
    private static String period() throws Exception {
        CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(TestSupport.delegator());
        return "&fiscalYear=" + companyInfo.getCurrentGlFiscalYear() + "&divisionCode=FS";
    }

    @Test
    public void layoutsAreKeptAndTheStatementsShowTheLedger() throws Exception {
        TestSupport.Browser browser = TestSupport.browser();
        GlData.account(browser, "FS1000", "Bank", 1);
        GlData.account(browser, "FS4000", "Service income", 4);
        GlData.account(browser, "FS5000", "Wages", 5);
        // The first journal debits bank 500 against income, and the second pays 100 wages out of
        // bank. That leaves FS1000 at 400, FS4000 at -500 and FS5000 at 100.
        GlData.postJournal(browser, "FS", "FS1000", "500", "FS4000", "-500");
        GlData.postJournal(browser, "FS", "FS5000", "100", "FS1000", "-100");
        // The statements below run for this current period number, which is also the period read
        // by period() and the postings above.
        int p = CompanyInfo.getCompanyInfo(TestSupport.delegator()).getCurrentPeriodNumber();

        // The id is sent in lower case as bsfs and the reply names BSFS, so ids are upper-cased on
        // save. The group calls after it use BSFS.
        assertTrue(browser.post("/gl/financialreportfilemaint.jsp", "action=saveHeader&reportId=bsfs&reportTitle=Position&reportType=B").contains("Report BSFS stored."));
        // FS1* picks up the bank account. reverseSignFlag N keeps its debit balance of 400
        // positive.
        browser.post("/gl/financialreportfilemaint.jsp", "action=saveGroup&reportId=BSFS&seqNumber=1&accountPattern=FS1*&titleLevelTwo=Assets&reverseSignFlag=N");
        browser.post("/gl/financialreportfilemaint.jsp", "action=saveHeader&reportId=ISFS&reportTitle=Results&reportType=I");
        // reverseSignFlag Y turns the -500 credit balance of FS4000 into the 500.0 shown in the
        // revenue span below.
        browser.post("/gl/financialreportfilemaint.jsp", "action=saveGroup&reportId=ISFS&seqNumber=1&accountPattern=FS4*&titleLevelTwo=Revenue&reverseSignFlag=Y");
        browser.post("/gl/financialreportfilemaint.jsp", "action=saveGroup&reportId=ISFS&seqNumber=2&accountPattern=FS5*&titleLevelTwo=Expenses&reverseSignFlag=N");
        String page = browser.get("/gl/financialreportfilemaint.jsp");
        assertTrue(page, page.contains("BSFS - Position (balance sheet)"));
        assertTrue(page.contains("ISFS - Results (income statement)"));
        assertTrue(page.contains("<td>FS5*</td><td>Expenses</td>"));

        page = browser.post("/gl/balancesheet.jsp", "action=run&reportId=BSFS&accountingPeriod=" + p + period());
        // Bank is 500 - 100 = 400.0, listed under the Assets group title with its code and
        // description.
        assertTrue(page, page.contains("<td>Assets</td><td>FS1000</td><td>Bank</td><td>400.0</td>"));
        // Running the page writes the PDF, which the same browser then fetches from /rpt.
        assertTrue(browser.get("/rpt/balanceSheet.pdf").startsWith("%PDF"));

        page = browser.post("/gl/incomestatement.jsp", "action=run&reportId=ISFS&startAccountingPeriod=" + p + "&endAccountingPeriod=" + p + period());
        assertTrue(page, page.contains("<span id=\"revenue\">500.0</span>"));
        assertTrue(page.contains("<td>Expenses</td><td>FS5000</td><td>Wages</td><td>100.0</td>"));
        assertTrue(browser.get("/rpt/incomeStatement.pdf").startsWith("%PDF"));

        // The comparative statement uses the same ISFS layout and period range. Only the revenue
        // row and a PDF served with status 200 are checked.
        page = browser.post("/gl/compincomestatement.jsp", "action=run&reportId=ISFS&startAccountingPeriod=" + p + "&endAccountingPeriod=" + p + period());
        assertTrue(page, page.contains("<td>Revenue</td><td>FS4000</td>"));
        String pdf = browser.get("/rpt/compIncomeStatement.pdf");
        assertEquals(200, browser.status);
        assertTrue(pdf.startsWith("%PDF"));

        int year = CompanyInfo.getCompanyInfo(TestSupport.delegator()).getCurrentGlFiscalYear();
        // Stores a budget of 150 for FS5000 in fiscal period 3 of the current year. The reply
        // confirms it was stored.
        assertTrue(browser.post("/gl/glchart.jsp", "action=budget&glCode=FS5000&divisionCode=FS&fiscalYear=" + year
                + "&fiscalPeriod=3&budgetAmount=150").contains("Budget of FS5000 stored."));
        // For the current period the variance statement lists the wages row and shows revenue at
        // 500.0, the same as the income statement.
        page = browser.post("/gl/budgetvariancestatement.jsp", "action=run&reportId=ISFS&accountingPeriod=" + p + period());
        assertTrue(page, page.contains("<td>Expenses</td><td>FS5000</td><td>Wages</td>"));
        assertTrue(page, page.contains("<span id=\"revenue\">500.0</span>"));
        assertTrue(browser.get("/rpt/budgetVarianceStatement.pdf").startsWith("%PDF"));
        // A second run for period 3, where the budget was stored, rewrites the CSV. Its Wages line
        // then carries 150.0.
        browser.post("/gl/budgetvariancestatement.jsp", "action=run&reportId=ISFS&accountingPeriod=3" + period());
        assertTrue(browser.get("/rpt/budgetVarianceStatement.csv").contains("Wages,150.0"));
    }

    @Test
    public void aLayoutSavedAgainKeepsItsDepartmentsAndTheIncomeStatementFiltersByThem() throws Exception {
        TestSupport.Browser browser = TestSupport.browser();
        GlData.account(browser, "DP1000", "Bank", 1);
        GlData.account(browser, "DP4010", "Sales east", 4);
        GlData.account(browser, "DP4020", "Sales west", 4);
        // DP4010 is credited 300 and DP4020 is credited 200, so the department filter below must
        // pick 300 out of 500.
        GlData.postJournal(browser, "DP", "DP1000", "300", "DP4010", "-300");
        GlData.postJournal(browser, "DP", "DP1000", "200", "DP4020", "-200");
        int p = CompanyInfo.getCompanyInfo(TestSupport.delegator()).getCurrentPeriodNumber();
        // the department is the two characters from the fifth of the account code
        browser.post("/gl/financialreportfilemaint.jsp", "action=saveHeader&reportId=ISDP&reportTitle=Sales&reportType=I&deptStart=5&deptLength=2");
        // DP4* takes in both sales accounts, and reverseSignFlag Y shows their credits as positive
        // revenue.
        browser.post("/gl/financialreportfilemaint.jsp", "action=saveGroup&reportId=ISDP&seqNumber=1&accountPattern=DP4*&titleLevelTwo=Revenue&reverseSignFlag=Y");
        // The header is saved again with a new title but no deptStart or deptLength. The reply
        // still shows start 5 and length 2, so the stored department fields survive a save that
        // leaves them out.
        String page = browser.post("/gl/financialreportfilemaint.jsp", "action=saveHeader&reportId=ISDP&reportTitle=Sales+by+department&reportType=I");
        assertTrue(page, page.contains("<p id=\"header-ISDP\">Department start 5, length 2;"));
        // Department 10 is characters 5 and 6 of DP4010. DP4020 gives 20 instead, so only the 300
        // is counted.
        page = browser.post("/gl/incomestatement.jsp", "action=run&reportId=ISDP&startAccountingPeriod=" + p + "&endAccountingPeriod=" + p
                + period().replace("FS", "DP") + "&departmentCode=10");
        assertTrue(page, page.contains("<span id=\"revenue\">300.0</span>"));
    }

    @Test
    public void aWrongLayoutOrPatternIsRefused() throws Exception {
        TestSupport.Browser browser = TestSupport.browser();
        // A group cannot be saved under a layout that was never stored.
        assertTrue(browser.post("/gl/financialreportfilemaint.jsp", "action=saveGroup&reportId=NONE&seqNumber=1&accountPattern=1*").contains("Report NONE does not exist."));
        browser.post("/gl/financialreportfilemaint.jsp", "action=saveHeader&reportId=BAD&reportTitle=Bad&reportType=B");
        // "1[" has an unclosed bracket and is refused as an account pattern.
        assertTrue(browser.post("/gl/financialreportfilemaint.jsp", "action=saveGroup&reportId=BAD&seqNumber=1&accountPattern=1[").contains("The account pattern 1[ is not valid."));
        assertTrue(browser.post("/gl/financialreportfilemaint.jsp", "action=deleteHeader&reportId=BAD").contains("Report BAD deleted."));
        // After the delete, a balance sheet run for BAD reports that it does not exist, which
        // shows the header is really gone.
        assertTrue(browser.post("/gl/balancesheet.jsp", "action=run&reportId=BAD&fiscalYear=2030&accountingPeriod=1").contains("Balance sheet BAD does not exist."));
    }
}
