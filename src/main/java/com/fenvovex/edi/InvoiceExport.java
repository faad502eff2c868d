/*
 * An EDIFile whose init keeps the parent's delimiter setup, names InvoiceHeader as the primary
 * table with fullInvoiceCode as its display method, and holds an invoice header.
 */
package com.fenvovex.edi;

import com.fenvovex.rules.InvoiceHeaderValue;

public class InvoiceExport extends EDIFile {

  private InvoiceHeaderValue invoice;

  public void init() {
    super.init();
    this.setPrimaryTable("InvoiceHeader");
    this.setPrimaryTableDisplayMethod("fullInvoiceCode");
  }

  /**
   * @return the invoice
   */
  public InvoiceHeaderValue getInvoiceHeader() {
    return invoice;
  }

  /**
   * @param invoice the invoice to set
   */
  public void setInvoiceHeader(InvoiceHeaderValue invoice) {
    this.invoice = invoice;
  }

}
