/*
 * Creates an EDI transaction for an invoice passed in the args map under "invoice", together with
 * the "operator" used for processing. It finds the invoice partner doc for the customer's EDI
 * partner. If one exists, it stores a transaction with the next "EdiControlNumber" value, links
 * the invoice as its record, sends a notification, and processes it at once when the partner doc
 * is automatic. A null invoice does nothing. Any failure is reported as a notification that names
 * the invoice code and error message.
 */
package com.fenvovex.edi;

import com.fenvovex.rules.CustomerValue;
import com.fenvovex.rules.EdiTransactionValue;
import com.fenvovex.rules.InvoiceHeaderValue;
import com.fenvovex.rules.OperatorValue;
import com.fenvovex.rules.PartnerDocValue;
import com.fenvovex.service.EDIServices;
import com.fenvovex.util.ProcessHook;

import java.util.Map;

public class InvoiceUpdateEDIExportHook implements ProcessHook {

    public void run(Map args) {
        InvoiceHeaderValue invoice = (InvoiceHeaderValue) args.get("invoice");
        OperatorValue operator = (OperatorValue) args.get("operator");
        String notificationText = "";
        System.out.println("InvoiceUpdateEDIExportHook.run() invoice:  " + invoice);
        if (invoice != null) {
            try {
                CustomerValue customer = invoice.getCustomer();
                PartnerDocValue partnerDoc = EDIServices.getInvoicePartnerDoc(customer.getEdiPartner());
                System.out.println("InvoiceUpdateEDIExportHook.run() customer:  " + customer + "  partner doc: " + partnerDoc);
                if (partnerDoc != null) {
                    // The transaction is stored with its control number before the invoice link is
                    // made, and the notification text is built from that link's display value.
                    EdiTransactionValue transaction = EDIServices.createEDITransaction(customer.getEdiPartner(), partnerDoc.getEdiDoc(), customer.getDelegator());
                    transaction.set("controlNumber", transaction.getDelegator().getNextSeqIdLong("EdiControlNumber"));
                    transaction.store();
                    transaction.makeRecordLinkValue(invoice, true);
                    notificationText += "Created " + transaction.getEdiDoc().getString("docName") + " Transaction from " + transaction.getPrimaryRecordDisplay() + " for Partner " + transaction.getEdiPartner().getString("name");
                    EDIServices.sendNotification(notificationText, invoice.getDelegator());
                    if (transaction.getPartnerDoc().getIsAuto()) {
                        // The operator comes straight from args, so a missing "operator" entry
                        // passes null here.
                        transaction.process(operator);
                    }
                }
            } catch (Exception e) {
                System.out.println("InvoiceUpdateEDIExportHook.run() ERROR:  " + e.getMessage());
                e.printStackTrace();
                notificationText = "Error creating EDI transactoin for " + invoice.getFullInvoiceCode() + "  Error: " + e.getMessage();
                EDIServices.sendNotification(notificationText, invoice.getDelegator());
            }
        }
    }
}
