/*
 * Builds an outbound X12 880 invoice from the transaction's primary invoice. init registers the
 * segment layout and its fields, mixing values read from record maps with fixed constants.
 * createFile rebuilds that layout and then assembles one record map per segment: G01 and G27 from
 * the invoice, G17, G69 and G20 for each stocked detail line, a G31 map with quantity and weight
 * totals, and G33 from the invoice. The inherited createFile formats the list, EDIServices stores
 * the text as an export document linked to the transaction, and the returned map reports
 * messageText and success.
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

public class EDI880 extends InvoiceExport {
    /**
     * Only the parent layout is built here; the 880 segments are registered when createFile calls
     * the overriding init.
     */
    public EDI880() {
        super.init();
    }

    public void init() {
    	// Left empty if the partner lookup throws, so G17 then carries an empty UOM element.
    	String uomCode = "";
    	
    	try {
    		uomCode = this.getEdiTransaction().getPartnerDoc().getEdiPartner().getString("purchaseUomCode"); 
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
        
        // Drops earlier line types so the 880 list is registered fresh, in segment order, on each
        // init.
        setTableLineTypes(new ArrayList());

        addTableLineType( "InvoiceHeader", "G01" );

        addTableLineType( "InvoiceHeader", "G27" );
        
        addTableLineType( "Terms", "G23" );
        
        addTableLineType( "Fob", "G25" );
        
        addTableLineType( "", "N1" );
        
        addTableLineType( "InvoiceDetail", "G17" );
        
        addTableLineType( "InvoiceDetail", "G69" );
        
        addTableLineType( "InvoiceDetail", "G20" );
        
        addTableLineType( "", "G31" );        
        

        addTableLineType( "InvoiceHeader", "G33" );
        
        
        createEnvelope("880");
        
        
        addField("invoiceDate", "G01", 1, 1);
        
        addField("invoiceCode", "G01", 1, 2);
        
        addField("orderDate", "G01", 1, 3);
        
        addField("poNumber", "G01", 1, 4);
        
        addStaticField("vendorOrderNumber", "", "G01", 5);
        
        addStaticField("masterReference", "", "G01", 6);
        
        addStaticField("sequenceNumber", "", "G01", 7);
        
        addStaticField("tranType", "", "G01", 8);
        
        
        
        // Every G27 element is a fixed value, so the invoice map that createFile tags as G27
        // contributes nothing beyond its lineIdentifier.
        addStaticField("transportType", "M", "G27", 1);
        
        addStaticField("equipmentInitial", "", "G27", 2);
        
        addStaticField("equipmentNmber", "", "G27", 3);
        
        addStaticField("scac", "SCAC", "G27", 4);
        
        addStaticField("routing", "", "G27", 5);
        
        addStaticField("status", "Some Carrier", "G27", 6);
        
       
        
        // Terms use fixed codes except for startDate and rate, which are read from the record map.
        addStaticField("typeCode", "01", "G23", 1);
        
        addStaticField("basisCode", "2", "G23", 2);
        
        addField("startDate", "G23", 1, 3);
        
        addStaticField("dueQualifier", "", "G23", 4);
        
        addField("rate", "G23", 1, 5);
        
        addStaticField("discountDueDate", "", "G23", 6);
        
        addStaticField("discountDueDays", "", "G23", 7);
        
        addStaticField("netDueDate", "", "G23", 8);
        
        addStaticField("netDays", "", "G23", 9);
        
        addStaticField("discountAmount", "", "G23", 10);
        
        addStaticField("discountedAmountDue", "", "G23", 11);
        
        addStaticField("discountableAmount", "", "G23", 12);
        
        addStaticField("installmentDue", "", "G23", 13);
       
        
        addStaticField("paymentMethod", "PP", "G25", 1);
        
        addStaticField("fobCode", "PP", "G25", 2);
        
        
        addStaticField("entityId", "ST", "N1", 1);
        
        addField("name1", "N1", 1, 2);
       
        addStaticField("entityId", "9", "N1", 3);
        
        addField("idCode", "N1", 1, 4);
        
              
        
        // G17 reads quantityShipped, extendedPrice and itemCode from each detail map, while the
        // UOM is the partner value read above.
        addField("quantityShipped", "G17", 1, 1);
        
        addStaticField("uomCode", uomCode, "G17", 2);
        
        addField("extendedPrice", "G17", 1, 3);
        
        addStaticField("caseCode", "", "G17", 4);
        
        addStaticField("productQualifier", "", "G17", 5);
        
        addStaticField("productId", "", "G17", 6);
        
        addStaticField("serviceQualifier", "UP", "G17", 7);
        
        addField("itemCode", "G17", 1, 8);
        
        
        
        addField("itemDescription", "G69", 1, 1);
        
        
        addField("pack", "G20", 1, 1);
        
        addStaticField("G20Dummy1", "", "G20", 1);
        
        addStaticField("G20Dummy2", "", "G20", 1);
        
        addStaticField("G20Dummy3", "", "G20", 1);
        
        addStaticField("G20Dummy4", "", "G20", 1);
        
        
        // createFile supplies quantityTotal and weightTotal in the G31 map.
        addField("quantityTotal", "G31", 1, 1);
        
        addStaticField("quantityUom", "CA", "G31", 1);
        
        addField("weightTotal", "G31", 1, 3);
        
        addStaticField("weightUom", "LB", "G31", 1);
        
        
        // Read from the invoice field map that createFile tags as G33.
        addField("invoiceTotal", "G33", 1, 1);
        
        // Exceptions while forming the name are swallowed, leaving the previous file name in
        // place.
        try {
            setFileName(getEdiTransaction().getEdiPartner().getStringBlankIfNull(new String()) + "-EDI880");
        } catch (Exception e) {
            
        }
    }

    public Map createFile() {
        Map recMap;
        // Starts as a failure result; success becomes true only after the document step completes,
        // so a missing invoice returns this default.
        Map returnMap = new HashMap();
        Map m;
        returnMap.put("messageText", "Error during EDI880 export");
        returnMap.put("success", Boolean.valueOf(false));
        
        List<Map> recList = new ArrayList();
        // Running sums over stocked lines only, written to G31 after the loop.
        Double totalQty = new Double("0");
        Double totalWeight = new Double("0");
        
        int segments = 0;
        
        try {
    
            InvoiceHeaderValue invoice = (InvoiceHeaderValue)this.getEdiTransaction().getPrimaryRecord();
              
            if (invoice != null) {  
                // Rebuilt per call so the static UOM and the file name reflect this transaction's
                // partner.
                this.init();
                
                System.out.println("createFile() invoice: " + invoice.getFullInvoiceCode());
            
                //header
                recList.addAll(getEnvelopeOpeningLines());
                
                // G01 and G27 each get their own invoice field map, tagged with a different
                // lineIdentifier.
                recMap = invoice.getAllFields();
                recMap.put("lineIdentifier", "G01");            
                recList.add(recMap);            
                
                recMap = invoice.getAllFields();
                recMap.put("lineIdentifier", "G27");
                recList.add(recMap);          
                
                //detail            
                System.out.println("createFile() detail lines: " + invoice.getDetail().size());
                
                for (InvoiceDetailValue detail : (List<InvoiceDetailValue>)invoice.getDetail()) {
                    
                    // Non-stocked lines add no segments and do not count toward the G31 totals.
                    if (detail.getIsStockedLine()) {
                        recMap = detail.getAllFields();
                        recMap.put("lineIdentifier", "G17");
                        recList.add(recMap);
                        
                        recMap = detail.getAllFields();
                        recMap.put("lineIdentifier", "G69");
                        recList.add(recMap);
                        
                        recMap = detail.getAllFields();
                        recMap.put("lineIdentifier", "G20");
                        recList.add(recMap);
                        
                        System.out.println("createFile() detail map: " + recMap);
                        
                        // Unboxes the stored values, so a missing quantityShipped or
                        // shippingWeight throws a NullPointerException and the export ends in the
                        // failure result.
                        totalQty = totalQty + detail.getDouble("quantityShipped");
                        totalWeight = totalWeight + detail.getDouble("shippingWeight");
                    }
                }
                
                recMap = new HashMap();
                recMap.put("lineIdentifier", "G31");
                // Strips the decimal point from the Double.toString output: a total of 12.5 is
                // written as "125", and 7.25 as "725".
                recMap.put("quantityTotal", totalQty.toString().replaceAll(",", "").replaceAll("\\.", ""));
                recMap.put("weightTotal", totalWeight.toString().replaceAll(",", "").replaceAll("\\.", ""));
                recList.add(recMap); 
                  
                //footer  
                recMap = invoice.getAllFields();
                System.out.println("createFile() inv map: " + recMap);
                recMap.put("lineIdentifier", "G33");
                recList.add(recMap);          
                            
                // The record count less three is passed as the segment count for the closing
                // envelope lines.
                segments = recList.size() - 3;
                recList.addAll(getEnvelopeClosingLines(segments));
                
                System.out.println("createFile() file lines: " + recList.size());            
                m = super.createFile(recList);
                
                DocumentValue document = EDIServices.createExportDocument(this, m.get("fileText").toString() );
                // Without a document the result still reports success, but it has no document
                // entry.
                if (document != null) {                
                    getEdiTransaction().linkToDocument(document);
                    returnMap.put("document", document);
                }
                
                returnMap.put("messageText", "Successfully created EDI880 export document from " + invoice.getFullInvoiceCode());
                returnMap.put("success", Boolean.valueOf(true));
            }
        } catch (Exception e) {            
            // success keeps its default of false; only the message is replaced.
            returnMap.put("messageText", "Failed to created EDI880 export document: " + e.getMessage());         
            
            e.printStackTrace();
        }  
        return returnMap;
    }
}
