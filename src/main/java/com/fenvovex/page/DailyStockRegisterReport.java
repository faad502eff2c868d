/*
 * Report bound to dailystockregister.jasper; setting its current list also passes that list and
 * the header values to the report as parameters.
 */
package com.fenvovex.page;

import java.util.List;

public class DailyStockRegisterReport extends Report {
    
    public double afterDiscountTotal, costTotal, stockRegisterNumber;

    public String dateAndTime;
    
    public DailyStockRegisterReport() {
        setReportFileName("dailystockregister.jasper");
    }

    public void setCurrentList(List l) {
        super.setCurrentList(l);
        addParameter("completeList", l);
        addParameter("companyInfo", getCompanyInfo());
        addParameter("dateAndTime", "DATE AND TIME");
        // The value is read when the list is set, so stockRegisterNumber must be assigned before
        // that call.
        addParameter("stockRegisterNumber", new Double(stockRegisterNumber));
        
    }

}
