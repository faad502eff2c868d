/*
 * Invoice header subclass that reports its runtime class name and refuses deletion while dependent
 * rows exist.
 */
package com.fenvovex.rules;

import com.fenvovex.util.FeedBackMessage;

import java.util.List;

/**
 * header detail entity
 */
public class InvoiceHeaderDetailValue extends InvoiceHeaderValue {
    //	-------------------------------------------------------	
    public InvoiceHeaderDetailValue() {
        super();
    }
    //	-------------------------------------------------------	
    @Override
    public String getClassName() {
        return this.getClass().getName();
    }
    //	-------------------------------------------------------	
    @Override
    public FeedBackMessage isOkToDelete() {
        // check dependent tables
        List dependentTables = getDatabaseUtil().getDependentTableList(this);
        // add other checks here
        if (dependentTables.size() > 0) {
            // Any dependent table listed for this row denies the delete with an error message
            // keyed delete.denied; a null return means the delete may go ahead.
            return new FeedBackMessage("delete.denied", FeedBackMessage.ERROR);
        }
        return (FeedBackMessage) null;
    }
    //	-------------------------------------------------------	
}
