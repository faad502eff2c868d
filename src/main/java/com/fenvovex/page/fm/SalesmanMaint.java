/*
 * Supports the salesman maintenance screen. A numeric sort option becomes entity order-by fields,
 * and the main field is remembered for the table display. The CSV column list is rebuilt whenever
 * the current list is replaced. setReportFile sets up the salesman master list report with company
 * info, a date and time stamp and the address flag. showAddress drives both the CSV address
 * columns and that report parameter, so it must be set before setCurrentList or setReportFile for
 * either to follow it.
 */
package com.fenvovex.page.fm;

import com.fenvovex.page.Maint;
import com.fenvovex.util.JspFunctions;

import java.util.LinkedList;
import java.util.List;

public class SalesmanMaint extends Maint {
    public String tableSortOption = "salesmanCode";
    public Boolean showAddress = Boolean.TRUE;
    private String query = "";
    private String orderSet = "";

    /**
     * Only the exact string "Y" turns addresses on; "y", "N" or "" turn them off, and null throws
     * NullPointerException.
     */
    public void setShowAddress(String showAddress) {
        if (showAddress.equals("Y")) {
            this.showAddress = Boolean.TRUE;
        } else {
           this.showAddress = Boolean.FALSE;
        }
    }

    public Boolean getShowAddress() {
        return showAddress;
    }

    public String getTableSortOption() {
        return tableSortOption;
    }

    /**
     * sortOption must parse as an integer or a NumberFormatException is thrown. Options 3 and 4
     * both sort by territory, then salesman code. Any other number, e.g. 5, returns an empty list
     * and leaves tableSortOption at its previous value.
     */
    public List getOrderByList(String sortOption) {
        int option = Integer.parseInt(sortOption);
        LinkedList orderBy = new LinkedList();
        switch (option) {
            case 1:
                orderBy.add("salesmanCode");
                tableSortOption = "salesmanCode";
                break;
            case 2:
                orderBy.add("name");
                tableSortOption = "name";
                break;
            case 3:
                orderBy.add("territory");
                orderBy.add("salesmanCode");
                tableSortOption = "territory";
                break;
            case 4:
                orderBy.add("territory");
                orderBy.add("salesmanCode");
                tableSortOption = "territory";
                break;
        }
        return orderBy;
    }

    public void setCurrentList(List list) {
	    // Rebuilding the CSV fields after each list change keeps the columns in step with the
	    // current showAddress setting.
	    super.setCurrentList(list);
	    setAllCsvFields();
    }
    
    public void setReportFile() {
        setReportFileName("salesmanMasterList.jasper");
	    setLandscape(false);
        reportType = "salesmanMaster";
	    outputType = "B";
	    faxOk = "Y";
	    textOk = "Y";
        addParameter("companyInfo", getCompanyInfo());
        // Joins the company's business date with the current clock time, so the two halves can
        // describe different days.
        addParameter("dateAndTime", getLocalizationUtils().getDateFormat8Chars().format(getCompanyInfo().getBusinessDate()) + " " + getLocalizationUtils().getTimeFormat().format(new java.util.Date()));
        addParameter("showAddress", showAddress);
    }

    public void setAllCsvFields() {
        List csvFields = new LinkedList();
        csvFields.add(setCsvField("salesmanCode"));
        csvFields.add(setCsvField("name"));
        // When showAddress is true, the five address columns sit between name and phone; otherwise
        // phone follows name directly.
        if (showAddress.booleanValue()) {
	        csvFields.add(setCsvField("address1"));
            csvFields.add(setCsvField("address2"));
            csvFields.add(setCsvField("city"));
            csvFields.add(setCsvField("state"));
            csvFields.add(setCsvField("zip"));
	    }
        csvFields.add(setCsvField("phone"));
        csvFields.add(setCsvField("commission"));
        // Only monthlyQuota gets an explicit header key and currency formatting; the other columns
        // pass just the field name.
        csvFields.add(setCsvField("monthlyQuota", "monthlyQuota", null, JspFunctions.CURRENCY));
        csvFields.add(setCsvField("territory"));
        setCsvFields(csvFields);
    }
}
