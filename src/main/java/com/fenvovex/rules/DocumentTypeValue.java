/*
 * Reads a document type's flags: viewable and editable are true only for "Y" in either case, null
 * counts as false, and getIsPdf matches suffix "pdf" in any case.
 */
package com.fenvovex.rules;

public class DocumentTypeValue extends BaseValue {
    
    public boolean getIsViewable() {
        
        String viewable = getString("viewable");
        if (viewable!=null && viewable.equalsIgnoreCase("Y")) {
            return true;
        } else {
            return false;
        }
    }
    public boolean getIsPdf() {
      return getStringBlankIfNull("suffix").equalsIgnoreCase("pdf");
    }
    
    public boolean getIsEditable() {
        
        String editable = getString("editable");
        if (editable!=null && editable.equalsIgnoreCase("Y")) {
            return true;
        } else {
            return false;
        }
    }
}
