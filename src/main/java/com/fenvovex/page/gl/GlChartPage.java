/*
 * Maintains the GL chart of accounts and sets up its report. setReportFile picks the account
 * report, or the budget report when reportMode is "balance". setAllCsvFields picks the matching
 * CSV columns. setCurrentList runs both and adds company info and the business date as report
 * parameters, so reportMode must be set before setCurrentList is called. setCurrentCount moves to
 * a record in currentList and keeps its trimmed original glCode. areTransactionsPresent checks
 * three entities for rows that use a given code.
 */
package com.fenvovex.page.gl;

import com.fenvovex.page.Maint;
import com.fenvovex.util.JspFunctions;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;

public class GlChartPage extends Maint {
    /**
     * setQuerySet and setOrderSet build these strings and reset them to empty once the parameter
     * is added, so one call never carries text into the next.
     */
    public String orderSet = new String("");
    public String query = new String("");
    public boolean addFlag = false;
    public int currentCount = 0;
    public String currentGlCode = null;
    private List balanceList = new LinkedList();
    private List accountList = new LinkedList();

    public GlChartPage() {
    }

    /**
     * Starts with the portrait account report. A reportMode equal to "balance", in any case,
     * switches the type and file to the budget report. reportMode must be non-null here.
     */
    public void setReportFile()
    {
        this.setLandscape(false);
        this.setReportFileName("glChartAccounts.jasper");
        this.reportType = "glChartAccount";
        if(this.reportMode.equalsIgnoreCase("balance")) {
            this.reportType = "glBudget";
            this.setReportFileName("glChartBudget.jasper");
        }
    }

    @Override
    public void setDelegator(GenericDelegator delegator) {
        super.setDelegator(delegator);
        // The business date read here is never used. The next lines set the default report type,
        // output type "B" and faxOk "Y" after the superclass has the delegator.
        java.util.Date dateAndTime = getCompanyInfo().getBusinessDate();
        this.reportType = "glChartAccount";
        this.outputType = "B";
        this.faxOk = "Y";
    }
    
    @Override
    public void setCurrentList(List l) {
        super.setCurrentList(l);
        this.setReportFile();
        this.setAllCsvFields();
        // Formats the business date as two-digit month, day and year separated by slashes.
        SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yy");
        this.addParameter("companyInfo", getCompanyInfo());
        this.addParameter("dateAndTime", dateformat.format(getCompanyInfo().getBusinessDate()));
    }
    
    @Override
    public void setQuerySet(List l) {
        // Appends every element followed by ", ", including the last one, so a list of a and b
        // gives "a, b, ".
        for(int count=0; count<l.size(); count++)
            query+=l.get(count) + ", ";
        this.addParameter("querySet", query);
        query = "";
    }

    @Override
    public void setOrderSet(List l) {
        for(int count=0; count<l.size(); count++)
            orderSet+=l.get(count) + ", ";
        this.addParameter("orderSet", orderSet);
        orderSet = "";
    }
    
    public boolean getAddFlag() {
        return addFlag;
    }

    public void setAddFlag(boolean val) {
        addFlag = val;
    }
    
    /*
     * All 'cur" processing will have to be done here and this is not elegant but
     * works
     */
    @Override
    public void setCurrentCount(int currentCount) {
        // The index is stored even when the list is empty. A record is loaded only when the list
        // has entries, and the index must then be in range or get throws.
        this.currentCount = currentCount;
        GenericValue record = null;
    
        if (currentList.size()>0) {
            record = (GenericValue) currentList.get(currentCount);
            setCurrentValue(record);
            // Reads the value held in the database, not an edited value. It must be non-null
            // because trim is called on it.
            currentGlCode = (String) record.getOriginalDbValue("glCode");
            currentGlCode = currentGlCode.trim();
        }
    }

    @Override
    public int getCurrentCount() {
        return currentCount;
    }
    
    public String getCurrentGlCode() {
        return currentGlCode;
    }    

    /**
     * recreate the budgetChartOfAccounts list 
     */
    public void recreateBudget(List l)
    {
        Map myMap = new HashMap();
        // Stores each record's budgetAmount under "period" plus its 1-based position, so the third
        // record goes to "period3".
        for (int i = 0; i < l.size(); i++) {
            GenericValue record = (GenericValue) l.get(i);
            this.put("period"+(i+1),record.getDouble("budgetAmount"));
        }
    
    }
	
	public String reportMode = "account";

	public void setReportMode(String value) {
		reportMode = value;
	}
	
	public String getReportMode() {
		return reportMode;
	}
	
    public void setAllCsvFields() {
        List l = new LinkedList();        
        // The budget layout shows division, account, year, period and a currency budget amount.
        // The account layout shows code, description, type and a date-formatted last update.
        if(this.reportMode.equalsIgnoreCase("balance")) {
            l.add(this.setCsvField("divisionCode"));
            l.add(this.setCsvField("glCode"));
            l.add(this.setCsvField("glDescription"));
            l.add(this.setCsvField("fiscalYear"));
            l.add(this.setCsvField("fiscalPeriod"));
            l.add(this.setCsvField("budgetAmount", "gl.budget.amount", null, JspFunctions.CURRENCY));
        }
        else {
            l.add(this.setCsvField("glCode"));
            l.add(this.setCsvField("description"));
            l.add(this.setCsvField("type"));
            l.add(this.setCsvField("tranUpdateDate", "lastUpdate", null, JspFunctions.DATE));
        }
        this.setCsvFields(l);
    }
    public List getBalanceList() {
        return balanceList;
    }
    
    public void setBalanceList(List balanceList) {
        this.balanceList = balanceList;
    }
    
    public List getAccountList() {
        return accountList;
    }
    
    public void setAccountList(List accountList) {
         this.accountList = accountList;
    }
    
    public int getAccountListSize() {
        return accountList.size();
    }

    public boolean areTransactionsPresent(String glCode) throws GenericEntityException {
        Map m = new HashMap();
        m.put("glCode", glCode);
        // The && chain stops at the first count above zero. The method returns false only when
        // GlTransaction, GlWork and GlTransfer all have no rows for glCode, and true otherwise.
        if(getDelegator().findCountByAnd("GlTransaction", m) <=0 && getDelegator().findCountByAnd("GlWork", m) <=0 && getDelegator().findCountByAnd("GlTransfer", m) <=0)
            return false;
        else
            return true;
    }
}
