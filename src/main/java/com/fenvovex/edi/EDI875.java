/*
 * Configures a sales order import for X12 875 files: ST supplies the transaction control number,
 * G50, G62 and N1 fill the SalesOrderHeader, and each G68 segment becomes a SalesOrderDetail. The
 * wanted date is read through a multi-line field with the yyyyMMdd pattern, while division code,
 * order code and line number come from named method calls. setAfterShipTo reshapes an N1 record
 * map so its party code ends up in shipToCode or billToCode according to the qualifier.
 */
package com.fenvovex.edi;

import com.fenvovex.load.MethodCall;
import com.fenvovex.load.MultiLineDelimitedField;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;

public class EDI875 extends SalesOrderImport {

    public EDI875() {
        init();
    } 
    
    public EDI875(GenericDelegator del, InputStream inStream, String fileName) {
        setInStream(inStream);
        setFileName(fileName);
        setDelegator(del);
        init();
    }
    
    @Override
    public void init() {        
        List methods = new ArrayList();
        MultiLineDelimitedField mlpField;
                    
        super.init();
        // Appends afterProcess to the list the parent init built, keeping that list's existing
        // entries.
        getPostCreateFunctions().add(new MethodCall("afterProcess", 1));
        super.setItemTranslationField("searchField");
        
        addTableLineType("EdiTransaction", null, "ST", null, false, true, true);
        addTableLineType("SalesOrderHeader", null, "G50", null, false, true, true);
        addTableLineType("SalesOrderHeader", null, "G62", null, false, true, true);
        methods = new ArrayList();
        methods.add(new MethodCall("afterShipTo", 1));
        addTableLineType("SalesOrderHeader", null, "N1", methods, false, true, true);
        methods = new ArrayList();
        methods.add(new MethodCall("afterDetail", 1));
        methods.add(new MethodCall("newDetailMap", 2));
        addTableLineType("SalesOrderDetail", null, "G68", methods, false, true, false);

        methods = Arrays.asList(new MethodCall("controlNumber", 4));
        addField("controlNumber", "ST", 1, 3, -1, new ArrayList(), methods);

        addField("poNumber", "G50", 1, 4);
        // Takes element 3 of G62 and parses it with the yyyyMMdd pattern into wantedDate.
        mlpField = new MultiLineDelimitedField(this, "wantedDate", "G62", 3);
        mlpField.setCheckFor(2);
        mlpField.setDateFormat("yyyyMMdd");
        super.addField(mlpField);
        // Every N1 yields both codeType and shipToCode; setAfterShipTo decides afterwards which of
        // them the header keeps.
        addField("codeType", "N1", 1, 2);
        addField("shipToCode", "N1", 1, 5);
        addField("quantityOrdered", "G68", 1, 2);
        addField("sellingUomCode", "G68", 1, 3);
        addField("ediPrice", "G68", 1, 4);
        addField("itemCode", "G68", 1, 5);        
        
        methods = Arrays.asList(new MethodCall("divisionCode", 3));
        addField("divisionCode", "G68", methods);
        
        methods = Arrays.asList(new MethodCall("orderCode", 3));
        addField("orderCode", "G68", methods);

        methods = Arrays.asList(new MethodCall("nextLineNumber", 3));
        addField("lineNumber", "G68", methods);
    }

    /**
     * Leaves the map untouched when either value is missing. Otherwise it drops codeType and keeps
     * shipToCode only for "ST", moves it to billToCode for "BT", and removes it for any other
     * qualifier. For example, codeType "BT" with shipToCode "123" leaves billToCode "123" and
     * neither original key.
     */
    public Map setAfterShipTo(Object o) throws GenericEntityException {
        System.out.println("EDI875.setAfterShipTo() start");
        Map recMap = (Map)o;
        try {
            String codeType = (String)recMap.get("codeType");
            String shipToCode = (String)recMap.get("shipToCode");
            
            System.out.println("EDI875.setAfterShipTo() codeType: " + codeType + " shipToCode: " + shipToCode);

            if (codeType != null && shipToCode != null) {
                recMap.remove("codeType");
                if (!codeType.equals("ST")) {
                    if (codeType.equals("BT")) {
                        recMap.put("billToCode", shipToCode);                            
                        recMap.remove("shipToCode");
                    } else
                        recMap.remove("shipToCode");
                }
            }
        } catch (Exception e) {
            // A non-String value fails the cast; the error text is recorded and the map is
            // returned with whatever changes were already made.
            super.setErrorText(e.getMessage());
            e.printStackTrace();
        }
        
        System.out.println("EDI875.setAfterShipTo() end: " + recMap);
        
        return recMap;
    }
}
