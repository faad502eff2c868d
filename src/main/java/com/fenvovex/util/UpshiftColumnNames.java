/*
 * Copies an XML entity model file line by line, upper-casing the value of the first table-name and
 * the first col-name attribute found on each line. The whole rewrite runs inside the constructor,
 * which main calls once, and any exception is reported on the console.
 */
package com.fenvovex.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;

public class UpshiftColumnNames {
    /** Creates a new instance of UpshiftColumnNames */
    public UpshiftColumnNames() {
        
        
        System.out.println("Upshifting ColumnNames");
        
        try {
            BufferedReader in = new BufferedReader(new FileReader("/home/jdoe/dcs3/dcs3-0-5/conf/entitymodel.xml"));
            BufferedWriter out = new BufferedWriter(new FileWriter("/home/jdoe/dcs3/dcs3-0-5/conf/entitymodel2.xml"));
            
            String line;
            int counter = 0;
            while ((line = in.readLine()) != null) {
                // Each attribute is converted independently, so one line can have both its
                // table-name and its col-name value upper-cased.
                line = convertUpper("table-name=\"",line);
                line = convertUpper("col-name=\"",line);
                out.write(line);
                out.newLine();
            }
            

            in.close();
            out.close();
        } catch (Exception e) {
            System.out.println("ERROR " + e.getMessage());
            e.printStackTrace();
        }
        

    }
    
    public String convertUpper(String findString,String line) {
                
        int tableNamePos = line.indexOf(findString);
        if (tableNamePos > -1) {
            // Only the first occurrence on a line is changed. For example, table-name="order_item"
            // becomes table-name="ORDER_ITEM", and the rest of the line is kept from the closing
            // quote on.
            int endQuotePos = line.indexOf('\"',tableNamePos+findString.length()+1);
            String tableName = line.substring(tableNamePos+findString.length(),endQuotePos).toUpperCase();
            return line.substring(0,tableNamePos+findString.length()) +
                   tableName +
                   line.substring(endQuotePos);
        } else {
            return line;
        }
    }
    
    public static void main(String args[]) {
        new UpshiftColumnNames();
    }
}
