/*
 * Page for a printer dialog that holds a report info code.
 */
package com.fenvovex.page.util;

import com.fenvovex.page.Page;

import org.ofbiz.entity.GenericDelegator;

public class PrinterDialogPage extends Page {

        
    public String reportInfoCode;
    
    public void setReportInfoCode(String reportInfoCode) { 
        this.reportInfoCode = reportInfoCode;
    }
    
    @Override
    public String getReportInfoCode() { 
        return this.reportInfoCode;
    }
    
    @Override
    public void setDelegator(GenericDelegator delegator) {
        super.setDelegator(delegator);
        // Attaching a delegator also stores printerType "bothPrinter" through the inherited put.
        put("printerType", "bothPrinter");
    }
    
}
