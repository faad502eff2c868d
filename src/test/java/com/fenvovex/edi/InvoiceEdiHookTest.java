package com.fenvovex.edi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.sshd.server.SshServer;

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
 * the send tried: to a port where nothing listens the transaction ends FAILED with its file kept;
 * to the local SFTP server (LocalSftpServer) the file is put in the partner's folder.
 */
public class InvoiceEdiHookTest {

    /**
     * Invoice n (customer EDICUSTn, partner EDIPTNn sending the given X12 document Auto) put
     * through the invoice update hook, which the process hook screen joins; returns the
     * transaction, whose file is the document's text. The partner's SFTP server is 127.0.0.1 at
     * the given port; the transaction ends in the given status.
     */
    private static EdiTransactionValue invoiceThroughHook(int n, String x12Name, String className, int port, String status) throws Exception {
        GenericDelegator d = TestSupport.delegator();
        EdiScreenTest.baseData(d);
        TestSupport.Browser b = TestSupport.browser();
        if (d.findByAnd("ProcessHook", UtilMisc.toMap("hookName", "InvoiceUpdatePage.INVOICECREATE")).isEmpty()) {
            b.get("/util/processhook.jsp?action=new");
            String page = b.post("/util/processhook.jsp", "action=save&hookName=InvoiceUpdatePage.INVOICECREATE"
                    + "&className=com.fenvovex.edi.InvoiceUpdateEDIExportHook&activeFlag=Y");
            assertTrue(page, page.contains("InvoiceUpdatePage.INVOICECREATE-com.fenvovex.edi.InvoiceUpdateEDIExportHook added."));
        }
        CustomerValue customer = (CustomerValue) d.create("Customer", UtilMisc.toMap("customerCode", "EDICUST" + n,
                "customerId", d.getNextSeqIdLong("Customer"), "name1", "EDI GROCER", "status", "A"));
        Long docId = d.getNextSeqIdLong("EdiDoc");
        d.create("EdiDoc", UtilMisc.toMap("ediDocId", docId, "x12Name", x12Name, "docName", "Invoice " + x12Name, "className", className));
        EdiPartnerValue partner = (EdiPartnerValue) d.create("EdiPartner", UtilMisc.toMap("ediPartnerId", d.getNextSeqIdLong("EdiPartner"),
                "partnerCode", "EDIPTN" + n, "name", "Grocer", "customerCode", "EDICUST" + n, "divisionCode", "ED", "purchaseUomCode", "CA",
                "endPoint", "127.0.0.1", "tranmissionPort", "" + port, "authName", "edi", "authPassword", "edi", "outPath", "/in"));
        partner.makeRecordLinkValue(customer, true);
        d.create("PartnerDoc", UtilMisc.toMap("ediPartnerId", partner.get("ediPartnerId"), "ediDocId", docId,
                "direction", "OUT", "processMethod", "Auto", "status", "Active"));
        InvoiceHeaderValue invoice = (InvoiceHeaderValue) d.create("InvoiceHeader", UtilMisc.toMap("invoiceHeaderId", d.getNextSeqIdLong("InvoiceHeader"),
                "divisionCode", "ED", "invoiceCode", "EDINV" + n, "customerCode", "EDICUST" + n, "poNumber", "PO777", "invoiceTotal", new Double(52.5)));
        d.create("InvoiceDetail", UtilMisc.toMap("divisionCode", "ED", "invoiceCode", "EDINV" + n, "lineNumber", new Long(1), "lineType", "S",
                "itemCode", "EDI-ITEM9", "itemDescription", "CANNED PEAS", "quantityShipped", new Double(10), "shippingWeight", new Double(2),
                "extendedPrice", new Double(52.5), "miscChargeCost", new Double(1)));

        CompanyInfo.getCompanyInfo(d).runProcessHooks("InvoiceUpdatePage", "INVOICECREATE",
                UtilMisc.toMap("invoice", invoice, "operator", d.findByPrimaryKey("Operator", UtilMisc.toMap("loginName", "tester"))));

        List trans = d.findByAnd("EdiTransaction", UtilMisc.toMap("ediPartnerId", partner.get("ediPartnerId"), "ediDocId", docId));
        assertEquals(1, trans.size());
        EdiTransactionValue tran = (EdiTransactionValue) trans.get(0);
        assertEquals("ED-EDINV" + n, tran.getPrimaryRecordDisplay());
        assertEquals(status, tran.getString("status"));
        return tran;
    }

    @Test
    public void invoiceOfEdiCustomerMakesInvoiceFile() throws Exception {
        EdiTransactionValue tran = invoiceThroughHook(2, "880", "com.fenvovex.edi.EDI880", 1, "FAILED");
        String text = DocumentStore.getDocumentStore(TestSupport.delegator()).getAsText(tran.getDoc());
        assertTrue(text, text.contains("ST*880*" + tran.getString("controlNumber")));
        assertTrue(text, text.contains("*PO777") && text.contains("G17*10.0*CA*52.5****UP*EDI-ITEM9") && text.contains("IEA*1*" + tran.getString("controlNumber")));
        assertTrue(text, text.contains("G01**EDINV2**PO777") && text.contains("G33*52.5") && text.contains("G31*100*CA*20*LB"));
    }

    @Test
    public void invoiceOfEdiCustomerMakesX12Invoice810() throws Exception {
        EdiTransactionValue tran = invoiceThroughHook(3, "810", "com.fenvovex.edi.EDI810", 1, "FAILED");
        String text = DocumentStore.getDocumentStore(TestSupport.delegator()).getAsText(tran.getDoc());
        assertTrue(text, text.contains("ST*810*" + tran.getString("controlNumber")));
        assertTrue(text, text.contains("BIG**EDINV3**PO777") && text.contains("IT1*1*10.0*CA*5.25**VN*EDI-ITEM9")
                && text.contains("PID*F****CANNED PEAS") && text.contains("TDS*5250") && text.contains("CTT*1"));
        assertTrue(text, text.contains("SE*5*" + tran.getString("controlNumber")) && text.contains("IEA*1*" + tran.getString("controlNumber")));
    }

    /** With the partner's SFTP server up, sendEDI puts the invoice file in its folder and the transaction is COMPLETE. */
    @Test
    public void invoiceFileSentOverSftp() throws Exception {
        Path root = Files.createTempDirectory("edi-sftp");
        Files.createDirectories(root.resolve("in"));
        SshServer server = LocalSftpServer.start(root);
        try {
            invoiceThroughHook(5, "810", "com.fenvovex.edi.EDI810", server.getPort(), "COMPLETE");
        } finally {
            server.stop();
        }
        Path[] sent = Files.list(root.resolve("in")).toArray(Path[]::new);
        assertEquals(1, sent.length);
        String text = new String(Files.readAllBytes(sent[0]), "UTF-8");
        assertTrue(text, text.contains("ST*810*") && text.contains("BIG**EDINV5**PO777"));
    }
}
