package com.fenvovex.edi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;

import com.fenvovex.TestSupport;
import com.fenvovex.doc.DocumentStore;
import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.rules.CustomerValue;
import com.fenvovex.rules.EdiPartnerValue;
import com.fenvovex.rules.EdiTransactionValue;
import com.fenvovex.rules.InvoiceHeaderValue;

/**
 * The invoice update hook (a ProcessHook row for InvoiceUpdatePage.INVOICECREATE): an invoice of an
 * EDI customer whose partner sends invoices Auto gets an EDI invoice transaction, its file built and
 * the send tried (no SFTP server here, so the transaction ends FAILED with its file kept).
 */
public class InvoiceEdiHookTest {

    @Test
    public void invoiceOfEdiCustomerMakesInvoiceFile() throws Exception {
        GenericDelegator d = TestSupport.delegator();
        EdiScreenTest.baseData(d);
        TestSupport.browser();
        d.create("ProcessHook", UtilMisc.toMap("processHookId", d.getNextSeqIdLong("ProcessHook"), "activeFlag", "Y",
                "className", "com.fenvovex.edi.InvoiceUpdateEDIExportHook", "hookName", "InvoiceUpdatePage.INVOICECREATE"));
        CustomerValue customer = (CustomerValue) d.create("Customer", UtilMisc.toMap("customerCode", "EDICUST2",
                "customerId", d.getNextSeqIdLong("Customer"), "name1", "EDI GROCER", "status", "A"));
        Long docId = d.getNextSeqIdLong("EdiDoc");
        d.create("EdiDoc", UtilMisc.toMap("ediDocId", docId, "x12Name", "880", "docName", "Grocery Invoice", "className", "com.fenvovex.edi.EDI880"));
        EdiPartnerValue partner = (EdiPartnerValue) d.create("EdiPartner", UtilMisc.toMap("ediPartnerId", d.getNextSeqIdLong("EdiPartner"),
                "partnerCode", "EDIPTN2", "name", "Grocer", "customerCode", "EDICUST2", "divisionCode", "ED", "purchaseUomCode", "CA",
                "endPoint", "127.0.0.1", "tranmissionPort", "1", "authName", "edi", "authPassword", "edi", "outPath", "/in"));
        partner.makeRecordLinkValue(customer, true);
        d.create("PartnerDoc", UtilMisc.toMap("ediPartnerId", partner.get("ediPartnerId"), "ediDocId", docId,
                "direction", "OUT", "processMethod", "Auto", "status", "Active"));
        InvoiceHeaderValue invoice = (InvoiceHeaderValue) d.create("InvoiceHeader", UtilMisc.toMap("invoiceHeaderId", d.getNextSeqIdLong("InvoiceHeader"),
                "divisionCode", "ED", "invoiceCode", "EDINV1", "customerCode", "EDICUST2", "poNumber", "PO777", "invoiceTotal", new Double(52.5)));
        d.create("InvoiceDetail", UtilMisc.toMap("divisionCode", "ED", "invoiceCode", "EDINV1", "lineNumber", new Long(1), "lineType", "S",
                "itemCode", "EDI-ITEM9", "itemDescription", "CANNED PEAS", "quantityShipped", new Double(10), "shippingWeight", new Double(2),
                "extendedPrice", new Double(52.5)));

        CompanyInfo.getCompanyInfo(d).runProcessHooks("InvoiceUpdatePage", "INVOICECREATE",
                UtilMisc.toMap("invoice", invoice, "operator", d.findByPrimaryKey("Operator", UtilMisc.toMap("loginName", "tester"))));

        List trans = d.findByAnd("EdiTransaction", UtilMisc.toMap("ediPartnerId", partner.get("ediPartnerId"), "ediDocId", docId));
        assertEquals(1, trans.size());
        EdiTransactionValue tran = (EdiTransactionValue) trans.get(0);
        assertEquals("ED-EDINV1", tran.getPrimaryRecordDisplay());
        assertEquals("FAILED", tran.getString("status"));
        String text = DocumentStore.getDocumentStore(d).getAsText(tran.getDoc());
        assertTrue(text, text.contains("ST*880*" + tran.getString("controlNumber")));
        assertTrue(text, text.contains("*PO777") && text.contains("G17*10.0*CA*52.5****UP*EDI-ITEM9") && text.contains("IEA*1*" + tran.getString("controlNumber")));
        assertTrue(text, text.contains("G01**EDINV1**PO777") && text.contains("G33*52.5") && text.contains("G31*100*CA*20*LB"));
    }
}
