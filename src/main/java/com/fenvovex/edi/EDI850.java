/*
 * Configures a sales order import for asterisk-delimited X12 850 files, where each PO1 segment
 * becomes a SalesOrderDetail record. The element at position 1 names the segment and ISA element
 * 14 yields the control number. Division code, order code and line number are filled by named
 * method calls rather than read from file positions.
 */
package com.fenvovex.edi;

import com.fenvovex.load.MethodCall;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.ofbiz.entity.GenericDelegator;

public class EDI850 extends SalesOrderImport {
        
    public EDI850() {
        init();
    }
    
    /**
     * Stream, file name and delegator are set before init, which then registers the layout.
     */
    public EDI850(GenericDelegator del, InputStream inStream, String fileName) {
        setInStream(inStream);
        setFileName(fileName);
        setDelegator(del);
        init();
    }
    
    public void init() {
        super.init();

        setDelimiter("*");
        setIdentifierPosition(1);
        // Sets the post-create list to just afterProcess, instead of adding to whatever the parent
        // init registered.
        super.setPostCreateFunctions(Arrays.asList(new MethodCall("afterProcess", 1)));
        
        addTableLineType("EdiTransaction", null, "ISA", null, false, true, true);
        List methods = new ArrayList();
        methods.add(new MethodCall("afterDetail", 1));
        methods.add(new MethodCall("newDetailMap", 2));
        addTableLineType("SalesOrderDetail", "", "PO1", methods, false, true, false);

        methods = Arrays.asList(new MethodCall("controlNumber", 4));
        addField("controlNumber", "ISA", 1, 14, -1, new ArrayList(), methods);

        addField("quantityOrdered", "PO1", 1, 3);
        addField("sellingUomCode", "PO1", 1, 4);
        addField("ediPrice", "PO1", 1, 5);
        addField("pricingUomCode", "PO1", 1, 6);
        addField("itemCode", "PO1", 1, 8);        

        methods = Arrays.asList(new MethodCall("divisionCode", 3));
        addField("divisionCode", "PO1", methods);
        
        methods = Arrays.asList(new MethodCall("orderCode", 3));
        addField("orderCode", "PO1", methods);

        methods = Arrays.asList(new MethodCall("nextLineNumber", 3));
        addField("lineNumber", "PO1", methods);


    }
}
