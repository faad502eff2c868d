/*
 * Tests the EDI screen end to end. Documents and a trading partner are set up through the screen.
 * An inbound 850 purchase order is imported either as posted text or by the retreiveEDI service
 * from the partner's SFTP folder. Processing the transaction then makes a quotation sales order.
 * Static helpers build the operator, division, warehouse, customer and items, and the invoice hook
 * test also calls baseData. IDs the screen assigns are read back from the database and posted in
 * later requests, so the steps within each test must run in order.
 */
package com.fenvovex.edi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.apache.sshd.server.SshServer;
import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;
import com.fenvovex.doc.DocumentStore;
import com.fenvovex.rules.EdiTransactionValue;

/** The EDI screen (EDI): documents, a partner and its documents, then an inbound 850 imported, acknowledged and made a sales order. */
public class EdiScreenTest {

    private static final String EDI = "/jsui/jsp/fm/edi.jsp";

    /**
     * Holds one interchange with one group and one 850 set from sender EDIPTN1 for purchase order
     * PO12345. It has two PO1 lines, 10 of EDI-ITEM1 at 5.25 and 3 of EDI-ITEM2 at 2.00, and CTT
     * gives the line count 2. The SFTP test rewrites the sender and item codes to make a partner
     * and items of its own.
     */
    static final String X850 = "ISA*00*          *00*          *ZZ*EDIPTN1        *ZZ*OURCO          *261212*1200*U*00401*000000101*0*P*>\n"
            + "GS*PO*EDIPTN1*OURCO*20261212*1200*101*X*004010\n"
            + "ST*850*0001\n"
            + "BEG*00*SA*PO12345**20261212\n"
            + "PO1*1*10*EA*5.25*PE*BP*EDI-ITEM1\n"
            + "PO1*2*3*EA*2.00*PE*BP*EDI-ITEM2\n"
            + "CTT*2\n"
            + "SE*7*0001\n"
            + "GE*1*101\n"
            + "IEA*1*000000101\n";

    /**
     * Creates the shared rows only when they are absent, so tests sharing one database can each
     * call it.
     */
    static void baseData(GenericDelegator d) throws Exception {
        TestSupport.webapp();
        if (d.findByPrimaryKey("Operator", UtilMisc.toMap("loginName", "sunbelt")) == null) {
            d.create("Operator", UtilMisc.toMap("loginName", "sunbelt", "fullName", "EDI", "securityCode", "Z9",
                    "status", "A", "operatorId", d.getNextSeqIdLong("Operator")));
        }
        // The division check alone guards the division, warehouse and customer, so those three are
        // created together or not at all.
        if (d.findByPrimaryKey("Division", UtilMisc.toMap("divisionCode", "ED")) == null) {
            d.create("Division", UtilMisc.toMap("divisionCode", "ED", "name", "EDI DIVISION", "lastOrderCode", new Long(0),
                    "lastQuotationOrderCode", new Long(0), "lastInvoiceCode", new Long(0), "repDivisionFlag", "N"));
            d.create("Warehouse", UtilMisc.toMap("warehouseCode", "EDW", "name", "EDI WAREHOUSE"));
            // EDICUST1 uses price class 0001, the class the item helper creates prices under, and
            // warehouse EDW, where the helper puts stock.
            d.create("Customer", UtilMisc.toMap("customerCode", "EDICUST1", "name1", "EDI CUSTOMER", "status", "A",
                    "balance", new Double(0), "creditLimit", new Double(100000), "lineDiscountRate", new Double(0),
                    "commissionRate", new Double(0), "defaultTaxableFlag", "N", "warehouseCode", "EDW", "priceClassCode", "0001"));
        }
    }

    /**
     * Creates an item with its price in class 0001 and 100 on hand in EDW. The rows are created
     * without checking for existing ones, so each test passes item codes of its own.
     */
    static void item(GenericDelegator d, String itemCode, double price) throws Exception {
        d.create("Item", UtilMisc.toMap("itemCode", itemCode, "description1", "EDI " + itemCode,
                "sellingUomCode", "EA", "pricingUomCode", "EA", "status", "A", "serialLotFlag", "N"));
        d.create("ItemPrice", UtilMisc.toMap("itemCode", itemCode, "priceClassCode", "0001",
                "unitPrice", new Double(price), "discount", new Double(0)));
        // The posted values are laid over the map from getNewWhItemMap with putAll, so the given
        // keys replace any values it already holds.
        Map m = com.fenvovex.rules.WarehouseItemValue.getNewWhItemMap();
        m.putAll(UtilMisc.toMap("itemCode", itemCode, "warehouseCode", "EDW", "stockingUomCode", "EA",
                "quantity", new Double(100), "averageCost", new Double(1), "lastCost", new Double(1), "standardCost", new Double(1)));
        d.create("WarehouseItem", m);
    }

    /**
     * Returns a field of the first matching row as text, for posting in a later request; with no
     * match, get(0) on the empty list throws.
     */
    static String id(GenericDelegator d, String entity, String field, Map by) throws Exception {
        return ((GenericValue) d.findByAnd(entity, by).get(0)).get(field).toString();
    }

    @Test
    public void inbound850BecomesSalesOrderWith997() throws Exception {
        GenericDelegator d = TestSupport.delegator();
        baseData(d);
        item(d, "EDI-ITEM1", 5.25);
        item(d, "EDI-ITEM2", 2.0);
        TestSupport.Browser b = TestSupport.browser();

        // Each document names the class that handles it, and a class name that is not an EDI file
        // class is refused.
        String page = b.post(EDI, "action=saveDoc&x12Name=850&docName=Purchase+Order&className=com.fenvovex.edi.EDI850");
        assertTrue(page, page.contains("EDI document 850 added."));
        b.post(EDI, "action=saveDoc&x12Name=997&docName=Acknowledgment&className=com.fenvovex.edi.EDI997");
        page = b.post(EDI, "action=saveDoc&x12Name=999&className=com.fenvovex.edi.NoSuchClass");
        assertTrue(page, page.contains("is not an EDI file class."));
        page = b.post(EDI, "action=savePartner&partnerCode=EDIPTN1&name=Edi+Partner&customerCode=EDICUST1&divisionCode=ED&warehouseCode=EDW");
        assertTrue(page, page.contains("Partner EDIPTN1 added."));
        String partner = id(d, "EdiPartner", "ediPartnerId", UtilMisc.toMap("partnerCode", "EDIPTN1"));
        String doc850 = id(d, "EdiDoc", "ediDocId", UtilMisc.toMap("x12Name", "850"));
        String doc997 = id(d, "EdiDoc", "ediDocId", UtilMisc.toMap("x12Name", "997"));
        // Linking the 850 as IN and the 997 as OUT sets up the import to accept the purchase order
        // and to write its acknowledgment, which the later checks expect.
        b.post(EDI, "action=savePartnerDoc&ediPartnerId=" + partner + "&ediDocId=" + doc850 + "&direction=IN&processMethod=Manual&status=Active");
        b.post(EDI, "action=savePartnerDoc&ediPartnerId=" + partner + "&ediDocId=" + doc997 + "&direction=OUT&processMethod=Manual&status=Active");

        // The X12 text is URL-encoded because its spaces, newlines and the > separator would
        // otherwise corrupt the form body.
        page = b.post(EDI, "action=import&fileName=po101.x12&fileText=" + URLEncoder.encode(X850, "UTF-8"));
        assertTrue(page, page.contains("Successfully downloaded file po101.x12."));
        List trans = d.findByAnd("EdiTransaction", UtilMisc.toMap("ediPartnerId", new Long(partner), "ediDocId", new Long(doc850)));
        assertEquals(1, trans.size());
        EdiTransactionValue in = (EdiTransactionValue) trans.get(0);
        // The import only stores the 850 and leaves it PENDING for manual processing, while its
        // 997 child is already COMPLETE.
        assertEquals("PENDING", in.getString("status"));
        EdiTransactionValue ack = (EdiTransactionValue) d.findByAnd("EdiTransaction", UtilMisc.toMap("parentTransactionId", in.get("ediTransactionId"))).get(0);
        assertEquals("COMPLETE", ack.getString("status"));
        String ackText = DocumentStore.getDocumentStore(d).getAsText(ack.getDoc());
        // AK9*A*1*1*1 reports the group accepted, with one set included, one received and one
        // accepted.
        assertTrue(ackText, ackText.contains("ST*997*") && ackText.contains("AK2*850*") && ackText.contains("AK9*A*1*1*1"));

        // Processing is a GET carrying the transaction ID. The expected message begins ED-Q,
        // matching an order of division ED and the order type Q used by the next lookup.
        page = b.get(EDI + "?action=process&ediTransactionId=" + in.get("ediTransactionId"));
        assertTrue(page, page.contains("Transaction " + in.get("ediTransactionId") + " processed: ED-Q"));
        List orders = d.findByAnd("SalesOrderHeader", UtilMisc.toMap("customerCode", "EDICUST1", "orderType", "Q"));
        assertEquals(1, orders.size());
        GenericValue header = (GenericValue) orders.get(0);
        assertEquals("ED", header.getString("divisionCode"));
        assertEquals("EDW", header.getString("warehouseCode"));
        // Sorting by lineNumber puts the first PO1 line at index 0.
        List lines = d.findByAnd("SalesOrderDetail", UtilMisc.toMap("divisionCode", "ED", "orderCode", header.getString("orderCode")), UtilMisc.toList("lineNumber"));
        assertEquals(2, lines.size());
        assertEquals("EDI-ITEM1", ((GenericValue) lines.get(0)).getString("itemCode"));
        assertEquals(10.0, ((GenericValue) lines.get(0)).getDouble("quantityOrdered"), 0.001);
        // The PO1 price 5.25 is kept as ediPrice and is also expected as the unit price, which
        // equals the item's class 0001 price.
        assertEquals(5.25, ((GenericValue) lines.get(0)).getDouble("ediPrice"), 0.001);
        assertEquals(5.25, ((GenericValue) lines.get(0)).getDouble("unitPrice"), 0.001);
        assertEquals("EDI-ITEM2", ((GenericValue) lines.get(1)).getString("itemCode"));
        // After processing, the inbound transaction moves from PENDING to COMPLETE.
        assertEquals("COMPLETE", d.findByPrimaryKey("EdiTransaction", UtilMisc.toMap("ediTransactionId", in.get("ediTransactionId"))).getString("status"));
    }

    /** The scheduled retreiveEDI service fetches the partner's 850 from its SFTP folder and imports it; the screen makes it an order. */
    @Test
    public void inbound850FetchedOverSftp() throws Exception {
        GenericDelegator d = TestSupport.delegator();
        baseData(d);
        // A customer of its own means the order found later can only come from this test.
        d.create("Customer", UtilMisc.toMap("customerCode", "EDICUST4", "name1", "EDI SFTP CUSTOMER", "status", "A",
                "balance", new Double(0), "creditLimit", new Double(100000), "lineDiscountRate", new Double(0),
                "commissionRate", new Double(0), "defaultTaxableFlag", "N", "warehouseCode", "EDW", "priceClassCode", "0001"));
        item(d, "EDI-ITEM41", 5.25);
        item(d, "EDI-ITEM42", 2.0);
        Path root = Files.createTempDirectory("edi-sftp");
        Files.createDirectories(root.resolve("out"));
        // The file in the out folder is the 850 rewritten for partner EDIPTN4; EDI-ITEM becomes
        // EDI-ITEM4, so EDI-ITEM1 becomes EDI-ITEM41, matching the items just created.
        Files.write(root.resolve("out/po401.x12"), X850.replace("EDIPTN1", "EDIPTN4").replace("EDI-ITEM", "EDI-ITEM4").getBytes("UTF-8"));
        SshServer server = LocalSftpServer.start(root);
        try {
            TestSupport.Browser b = TestSupport.browser();
            b.post(EDI, "action=saveDoc&x12Name=850&docName=Purchase+Order&className=com.fenvovex.edi.EDI850");
            // The port comes from getPort because the server binds a random one, and inPath=/out
            // names the folder the file was written to under the server root.
            b.post(EDI, "action=savePartner&partnerCode=EDIPTN4&name=Sftp+Partner&customerCode=EDICUST4&divisionCode=ED&warehouseCode=EDW"
                    + "&endPoint=127.0.0.1&tranmissionPort=" + server.getPort() + "&authName=edi&authPassword=edi&inPath=/out");
            String partner = id(d, "EdiPartner", "ediPartnerId", UtilMisc.toMap("partnerCode", "EDIPTN4"));
            List docs = d.findByAnd("EdiDoc", UtilMisc.toMap("x12Name", "850"));
            // The last 850 document is taken because an earlier test may already have added one
            // with the same X12 name.
            String doc850 = ((GenericValue) docs.get(docs.size() - 1)).get("ediDocId").toString();
            b.post(EDI, "action=savePartnerDoc&ediPartnerId=" + partner + "&ediDocId=" + doc850 + "&direction=IN&processMethod=Manual&status=Active");

            // The service runs synchronously with an empty map, so the fetched transaction exists
            // when the next line reads it.
            TestSupport.dispatcher().runSync("retreiveEDI", new java.util.HashMap());
            List trans = d.findByAnd("EdiTransaction", UtilMisc.toMap("ediPartnerId", new Long(partner)));
            assertTrue(trans.size() > 0);
            EdiTransactionValue in = (EdiTransactionValue) trans.get(0);
            // The stored file name is expected to end in the remote name after a hyphen, as in
            // something-po401.x12.
            assertTrue(in.getDoc().getString("fileName").endsWith("-po401.x12"));
            String page = b.get(EDI + "?action=process&ediTransactionId=" + in.get("ediTransactionId"));
            assertTrue(page, page.contains("Transaction " + in.get("ediTransactionId") + " processed: ED-Q"));
            GenericValue header = (GenericValue) d.findByAnd("SalesOrderHeader", UtilMisc.toMap("customerCode", "EDICUST4")).get(0);
            assertEquals(2, d.findByAnd("SalesOrderDetail", UtilMisc.toMap("divisionCode", "ED", "orderCode", header.getString("orderCode"))).size());
        } finally {
            // The server is stopped in finally so that a failed assertion does not leave it
            // listening.
            server.stop();
        }
    }
}
