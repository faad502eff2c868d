package com.fenvovex.edi;

/**
 * Outbound invoice export; layout comes entirely from the inherited InvoiceExport.init().
 */
public class EDI810 extends InvoiceExport {
    public EDI810() {
        super.init();
    }
}
