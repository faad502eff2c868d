/*
 * Configures a delimited file for loading ShippingClose rows from a stream: one table and four
 * fields, whose column placement and options come from DelimitedFile's addField arguments.
 */
package com.fenvovex.load;

import java.io.InputStream;

import org.ofbiz.entity.GenericDelegator;

public class ShippingCloseFile extends DelimitedFile {
        
    public ShippingCloseFile(GenericDelegator del, InputStream inStream, String fileName) {
        setInStream(inStream);
        setFileName(fileName);
        setDelegator(del);
        setTableName("ShippingClose");

        addField("shippingCloseId", 1, 2, true, 16);
        addField("closeDate", 2, 2);
        addField("closeOperator", 4, true);
        addField("closeStatus", 5, true);

    }      
}
