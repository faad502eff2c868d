/*
 * Supports the ship-via maintenance page. The sort string passed in is used directly as the single
 * order-by field and as the displayed sort column. The CSV columns are reset each time the current
 * list is replaced, and setReportFile sets up the ship-via master list report with company info
 * and a date and time stamp.
 */
package com.fenvovex.page.fm;

import com.fenvovex.page.Maint;

import java.util.LinkedList;
import java.util.List;

public class ShipViaMaint extends Maint {

	public String tableSortOption = "shipViaCode";
    public Boolean showAddress = Boolean.TRUE;

	/**
	 * True only when the inherited mode equals 4.
	 */
	public boolean getReportListMode() {
		return mode == 4;
	}

    public String getTableSortOption() {
        return tableSortOption;
    }

    /**
     * The string is not checked: "description" sorts by description and also becomes
     * tableSortOption.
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
        setReportFileName("shipViaMasterList.jasper");
 	    setLandscape(false);
        reportType = "shipViaMaster";
 	    outputType = "B";
 	    faxOk = "Y";
 	    textOk = "Y";
        addParameter("companyInfo", getCompanyInfo());
        addParameter("dateAndTime", getLocalizationUtils().getDateFormat8Chars().format(getCompanyInfo().getBusinessDate()) + " " + getLocalizationUtils().getTimeFormat().format(new java.util.Date()));
    }

    public void setAllCsvFields() {
        List csvFields = new LinkedList();
 	    // Ship-via code and shipper code take explicit label keys; the other three columns pass
 	    // only the field name.
 	    csvFields.add(setCsvField("shipViaCode", "shipVia.code", null, null));
        csvFields.add(setCsvField("description"));
        csvFields.add(setCsvField("zip"));
        csvFields.add(setCsvField("shipperCode", "shipVia.header.shipper", null, null));
        csvFields.add(setCsvField("postageOrFreight"));
        setCsvFields(csvFields);
    }
 
}
