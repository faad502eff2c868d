/*
 * Creates an EDIFile handler from the class named in the className field.
 */
package com.fenvovex.rules;

import com.fenvovex.edi.EDIFile;

public class EdiDocValue extends BaseValue {
    
    /**
     * Makes a new instance on each call; any reflection or cast failure prints the error and
     * returns null.
     */
    public EDIFile getEdiFile()
    {  
        String className = getStringBlankIfNull("className");
        try
        {
           
            Class ediFileClass = Class.forName(className);
            return (EDIFile)ediFileClass.newInstance();
        }
        catch(Exception e)
        {
            System.out.println("PROCESS TRANSACTION error: " + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }
}
