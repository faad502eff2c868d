package com.fenvovex.report;

import java.util.Collection;

import net.sf.jasperreports.engine.JRException;

/**
 * A map collection data source that returns one extra record
 * after the collection is exhausted
 */
public class MapCollectionPlusOneDataSource  extends MapCollectionDataSource {
    /**
     * Never reset, so moveFirst from the superclass does not bring the extra record back.
     */
    boolean didPlusOne = false;


    public MapCollectionPlusOneDataSource(Collection col) {
        super(col);
    }

    /**
     * Moves through the collection, then reports one more record
     * once the collection has no records left
     */
    public boolean next() throws JRException {
        boolean next = super.next();
        
        if(next)
            return true;
        else if(didPlusOne) {
            return false;
        }else{
            didPlusOne = true;
            return true;
        }
    }

    public boolean isPlusOne() {
        return didPlusOne;
    }
}
