/*
 * Supports the warehouse maintenance page. A numeric sort option becomes order-by fields, with the
 * main field kept for display. The CSV columns, optionally including the address, are reset on
 * each list change. Report settings come from two places: setDelegator sets orientation, report
 * type, output type and the fax and text flags, and setReportFile sets the file name and
 * parameters. Both must run before the report is produced.
 */
package com.fenvovex.page.fm;

import com.fenvovex.page.Maint;

import java.util.LinkedList;
import java.util.List;

import org.ofbiz.entity.GenericDelegator;

public class WarehouseMaint extends Maint {

	public String tableSortOption = "warehouseCode";
        public Boolean showAddress = Boolean.TRUE;
	private String query = "";
    	private String orderSet = "";

	/**
	 * True only when the inherited mode equals 4.
	 */
	public boolean getReportListMode() {
		return mode == 4;
	}

        /**
         * Only the exact string "Y" turns addresses on; other strings turn them off, and null
         * throws NullPointerException.
         */
        public void setShowAddress(String showAddress) {
                if (showAddress.equals("Y")) {
                        this.showAddress = Boolean.TRUE;
                } else {
                        this.showAddress = Boolean.FALSE;
                }
        }

        public String getTableSortOption() {
                return tableSortOption;
        }

    /**
     * Option 3 sorts by FOB code, then warehouse code; 4 by ship-via code, then warehouse code.
     * Non-numeric input throws NumberFormatException, and other numbers return an empty list and
     * keep the previous tableSortOption.
     */
    public List getOrderByList(String sortOption) {
        int option = Integer.parseInt(sortOption);
        LinkedList orderBy = new LinkedList();
        switch (option) {
            case 1:
                orderBy.add("warehouseCode");
                tableSortOption = "warehouseCode";
                break;
            case 2:
                orderBy.add("name");
                tableSortOption = "name";
                break;
            case 3:
                orderBy.add("fobCode");
                orderBy.add("warehouseCode");
                tableSortOption = "fobCode";
                break;
            case 4:
                orderBy.add("shipViaCode");
                orderBy.add("warehouseCode");
                tableSortOption = "shipViaCode";
                break;
        }
        return orderBy;
    }

    public void setCurrentList(List list) {
        super.setCurrentList(list);
        setAllCsvFields();
    }
    
    public void setReportFile() {
        setReportFileName("warehouseMasterList.jasper");
        addParameter("companyInfo", getCompanyInfo());
        addParameter("dateAndTime", getLocalizationUtils().getDateFormat8Chars().format(getCompanyInfo().getBusinessDate()) + " " + getLocalizationUtils().getTimeFormat().format(new java.util.Date()));
        // showAddress is passed as it is when setReportFile runs, so setShowAddress must come
        // first for the report to follow it.
        addParameter("showAddress", showAddress);
    }

   /**
    * The fixed report settings are made here after the superclass has the delegator, so they apply
    * before setReportFile adds its parameters.
    */
   public void setDelegator(GenericDelegator delegator) {
        super.setDelegator(delegator);
	setLandscape(false);
        reportType = "warehouseMaster";
	outputType = "B";
	faxOk = "Y";
	textOk = "Y";
   }

   public void setAllCsvFields() {
        List csvFields = new LinkedList();
        csvFields.add(setCsvField("warehouseCode"));
        csvFields.add(setCsvField("name"));
        // When showAddress is true, the five address columns sit between name and fobCode.
        if (showAddress.booleanValue()) {
  	    		csvFields.add(setCsvField("address1"));
            csvFields.add(setCsvField("address2"));
            csvFields.add(setCsvField("city"));
            csvFields.add(setCsvField("state"));
            csvFields.add(setCsvField("zip"));
  		}
      	csvFields.add(setCsvField("fobCode"));
      	csvFields.add(setCsvField("shipViaCode"));
      	csvFields.add(setCsvField("phone"));
      	csvFields.add(setCsvField("fax"));
       	csvFields.add(setCsvField("customerCode"));
       	setCsvFields(csvFields);
   }
}
