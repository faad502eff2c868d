/*
 * Supports the terms maintenance page. The sort string passed in is used directly as the order-by
 * field and the displayed sort column. The CSV columns are rebuilt after each list change, and
 * setReportFile sets up the terms master list report with company info and a date and time stamp.
 */
package com.fenvovex.page.fm;

import com.fenvovex.page.Maint;
import com.fenvovex.util.JspFunctions;

import java.util.LinkedList;
import java.util.List;

public class TermsMaint extends Maint {

	public String tableSortOption = "termsCode";
        public Boolean showAddress = Boolean.TRUE;

	public boolean getReportListMode() {
		return mode == 4;
	}

    public String getTableSortOption() {
        return tableSortOption;
    }

    /**
     * Any string is accepted as is; "dueDays" sorts by dueDays and becomes tableSortOption.
     */
    public List getOrderByList(String sortOption) {
        LinkedList orderBy = new LinkedList();
        orderBy.add(sortOption);
        tableSortOption = sortOption;
        return orderBy;
    }

    public void setCurrentList(List list) {
        super.setCurrentList(list);
        setAllCsvFields();
    }

    public void setReportFile() {
        setReportFileName("termsMasterList.jasper");
	setLandscape(false);
        reportType = "termsMaster";
	outputType = "B";
	faxOk = "Y";
	textOk = "Y";
        addParameter("companyInfo", getCompanyInfo());
        addParameter("dateAndTime", getLocalizationUtils().getDateFormat8Chars().format(getCompanyInfo().getBusinessDate()) + " " + getLocalizationUtils().getTimeFormat().format(new java.util.Date()));
    }

    /**
     * The rate column is formatted as a percentage. The day and date columns take explicit label
     * keys, and invoicedDate is headed by the terms.fixed.allowed key.
     */
    public void setAllCsvFields() {
        List csvFields = new LinkedList();
        csvFields.add(setCsvField("termsCode"));
        csvFields.add(setCsvField("description"));
        csvFields.add(setCsvField("rate", "rate", null, JspFunctions.PERCENT));
	csvFields.add(setCsvField("discountDays", "discountDays.short", null, null));
	csvFields.add(setCsvField("dueDays", "dueDays", null, null));
	csvFields.add(setCsvField("invoicedDate", "terms.fixed.allowed", null, null));
	csvFields.add(setCsvField("discountDate", "discountDate.short", null, null));
        csvFields.add(setCsvField("dueDate", "dueDate", null, null));
        setCsvFields(csvFields);
    }
}
