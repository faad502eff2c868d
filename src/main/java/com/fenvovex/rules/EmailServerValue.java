/*
 * Gives a mail server's secure connection type, or "N" when the field is null.
 */
package com.fenvovex.rules;

public class EmailServerValue extends BaseValue {
    
    public String getSecureConnectionTypeSmart()
    {
        String secureConnectionType = getString("secureConnectionType");
        if(secureConnectionType==null) return "N";
        
        
        
        return secureConnectionType;
        
    }
}
