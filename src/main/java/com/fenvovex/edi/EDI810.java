/*
 * Builds an outbound X12 810 invoice from the transaction's primary invoice record. createFile
 * calls init to rebuild the segment layout, with the partner's purchase UOM as a fixed IT1
 * element. It then assembles a list of record maps, each tagged through lineIdentifier with its
 * segment name, and hands the list to the inherited createFile for formatting. EDIServices stores
 * the resulting text as an export document linked back to the transaction, and a map with
 * messageText and success reports the outcome.
 */
package com.fenvovex.edi;

import com.fenvovex.rules.DocumentValue;
import com.fenvovex.rules.InvoiceDetailValue;
import com.fenvovex.rules.InvoiceHeaderValue;
import com.fenvovex.service.EDIServices;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Outbound invoice export: the X12 810 (BIG, IT1, PID per stocked line, TDS, CTT) inside the
 * envelope of InvoiceExport.init().
 */
public class EDI810 extends InvoiceExport {
    /**
     * Runs only the InvoiceExport layout; the 810 segments are registered later, when createFile
     * calls the overriding init.
     */
    public EDI810() {
        super.init();
    }

    /**
     * Builds the 810 layout; the partner purchase UOM is written into every IT1, as the 880 does.
     */
    public void init() {
        // Stays empty if the partner lookup throws, so IT1 then carries an empty UOM element
        // instead of the layout being abandoned.
        String uomCode = "";

        try {
            uomCode = this.getEdiTransaction().getPartnerDoc().getEdiPartner().getString("purchaseUomCode");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Drops line types registered by the parent or by a previous call, so the 810 ones are
        // added fresh, in segment order.
        setTableLineTypes(new ArrayList());

        addTableLineType( "InvoiceHeader", "BIG" );

        addTableLineType( "InvoiceDetail", "IT1" );

        addTableLineType( "InvoiceDetail", "PID" );

        addTableLineType( "InvoiceHeader", "TDS" );

        addTableLineType( "", "CTT" );

        createEnvelope("810");

        addField("invoiceDate", "BIG", 1, 1);

        addField("invoiceCode", "BIG", 1, 2);

        addField("orderDate", "BIG", 1, 3);

        addField("poNumber", "BIG", 1, 4);

        addField("lineNumber", "IT1", 1, 1);

        addField("quantityShipped", "IT1", 1, 2);

        // A static field takes a fixed value rather than reading a key from the record map; here
        // that value is the UOM read above.
        addStaticField("uomCode", uomCode, "IT1", 3);

        addField("unitPrice", "IT1", 1, 4);

        addStaticField("priceBasis", "", "IT1", 5);

        addStaticField("productQualifier", "VN", "IT1", 6);

        addField("itemCode", "IT1", 1, 7);

        addStaticField("descriptionType", "F", "PID", 1);

        addStaticField("characteristicCode", "", "PID", 2);

        addStaticField("agencyCode", "", "PID", 3);

        addStaticField("descriptionCode", "", "PID", 4);

        addField("itemDescription", "PID", 1, 5);

        // TDS01 carries the amount in cents (two implied decimals)
        addField("totalCents", "TDS", 1, 1);

        addField("lineCount", "CTT", 1, 1);

        // An exception while forming the name is swallowed, leaving the file name as it was.
        try {
            setFileName(getEdiTransaction().getEdiPartner().getStringBlankIfNull(new String()) + "-EDI810");
        } catch (Exception e) {

        }
    }

    /**
     * Writes one invoice as an 810 file and links it to the transaction. Returns success=false
     * with an error text if there is no primary invoice or any step throws.
     */
    public Map createFile() {
        Map recMap;
        // Starts as a failure result and only a completed run sets success to true, so a null
        // primary invoice returns this default error text.
        Map returnMap = new HashMap();
        returnMap.put("messageText", "Error during EDI810 export");
        returnMap.put("success", Boolean.valueOf(false));

        List<Map> recList = new ArrayList();
        int lines = 0;

        try {
            InvoiceHeaderValue invoice = (InvoiceHeaderValue)this.getEdiTransaction().getPrimaryRecord();

            if (invoice != null) {
                // Rebuilt on every call so the static UOM and the file name follow the current
                // transaction's partner.
                this.init();

                recList.addAll(getEnvelopeOpeningLines());

                recMap = invoice.getAllFields();
                recMap.put("lineIdentifier", "BIG");
                recList.add(recMap);

                for (InvoiceDetailValue detail : (List<InvoiceDetailValue>)invoice.getDetail()) {
                    // Non-stocked lines produce no IT1 or PID and are left out of the CTT count.
                    if (detail.getIsStockedLine()) {
                        lines++;
                        recMap = detail.getAllFields();
                        // Replaces the stored field with the value from getUnitPrice, which is
                        // what IT1 element 4 reads.
                        recMap.put("unitPrice", detail.getUnitPrice());
                        recMap.put("lineIdentifier", "IT1");
                        recList.add(recMap);

                        recMap = detail.getAllFields();
                        recMap.put("lineIdentifier", "PID");
                        recList.add(recMap);
                    }
                }

                recMap = new HashMap();
                recMap.put("lineIdentifier", "TDS");
                // Rounds to whole cents: an invoiceTotal of 123.456 becomes 12345.6 and is written
                // as "12346"; a null total throws and ends in the failure result.
                recMap.put("totalCents", "" + Math.round(invoice.getDouble("invoiceTotal").doubleValue() * 100));
                recList.add(recMap);

                recMap = new HashMap();
                recMap.put("lineIdentifier", "CTT");
                // Equals the number of stocked detail lines, so two stocked lines give "2".
                recMap.put("lineCount", "" + lines);
                recList.add(recMap);

                // Passes the number of records built so far, less three, as the count for the
                // closing envelope lines.
                recList.addAll(getEnvelopeClosingLines(recList.size() - 3));

                Map m = super.createFile(recList);

                DocumentValue document = EDIServices.createExportDocument(this, m.get("fileText").toString());
                // If no document is created the result still reports success, only without a
                // document entry.
                if (document != null) {
                    getEdiTransaction().linkToDocument(document);
                    returnMap.put("document", document);
                }

                returnMap.put("messageText", "Successfully created EDI810 export document from " + invoice.getFullInvoiceCode());
                returnMap.put("success", Boolean.valueOf(true));
            }
        } catch (Exception e) {
            // success keeps its default of false; only the message text is replaced.
            returnMap.put("messageText", "Failed to created EDI810 export document: " + e.getMessage());

            e.printStackTrace();
        }
        return returnMap;
    }
}
