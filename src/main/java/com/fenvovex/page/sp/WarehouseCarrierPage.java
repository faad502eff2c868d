/*
 * Maintenance page for WarehouseCarrier records, built on Maint. It keeps a list of records, a
 * position in that list and a selected record. Next and previous navigation wrap around the ends
 * of the list. setCurrentCount selects the record at a position and caches its trimmed original
 * codes.
 */
package com.fenvovex.page.sp;

import com.fenvovex.page.Maint;
import com.fenvovex.rules.BaseValue;
import com.fenvovex.rules.WarehouseCarrierValue;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;

public class WarehouseCarrierPage extends Maint {

    private int pageMode;
    private int currentCount = 0;

    private String currentCarrierCode;
    private String currentWarehouseCode;

    private WarehouseCarrierValue warehouseValue;

    public WarehouseCarrierPage() {
        super();
        
        setTableName( "WarehouseCarrier" );
    }
    
    @Override
    public void setDelegator( GenericDelegator delegator ) {
        super.setDelegator( delegator );
    }
    
    /**
     * Sets warehouseValue to new empty WarehouseCarrierValue if null with a delegator
     * @return WarehouseCarrierValue currently selected
     */
    public WarehouseCarrierValue getWarehouseCarrierValue() {
        // Needs the delegator set first; the empty record is created once and then reused.
        if ( warehouseValue == null ) {
            Map m = new HashMap();
            warehouseValue = (WarehouseCarrierValue) getDelegator().makeValue( "WarehouseCarrier", m );
        }
        return warehouseValue;
    }

    /**
     * Ordering by the single field that is passed in.
     */
    public List getOrderByList( String orderByField ) {
        LinkedList orderBy = new LinkedList();
        orderBy.add( orderByField );

        return orderBy;
    }

    /**
     * Example: in a list of 3 with current at index 2, the index becomes 3, which equals the size,
     * so it wraps to record 0. A record not in the list gives -1 + 1 = 0, the first record.
     */
    public void getNextRecord( WarehouseCarrierValue current ) {
        int index = getCurrentList().indexOf( current );
        index++;
        if ( index != getCurrentList().size() ) {
            warehouseValue = (WarehouseCarrierValue) getCurrentList().get( index );
        } else {
            warehouseValue = (WarehouseCarrierValue) getCurrentList().get( 0 );
        }
    }

    /**
     * At index 0, or for a record not in the list, the index goes negative and it wraps to the
     * last record.
     */
    public void getPrevRecord( WarehouseCarrierValue current ) {
        int index = getCurrentList().indexOf( current );
        index--;
        if ( index >= 0 ) {
            warehouseValue = (WarehouseCarrierValue) getCurrentList().get( index );
        } else {
            warehouseValue = (WarehouseCarrierValue) getCurrentList().get( getCurrentList().size() - 1 );
        }
    }

    @Override
    public int getCurrentCount() {
        return currentCount;
    }

    /**
     * The position must be a valid index. Nothing is selected when the list is empty.
     */
    @Override
    public void setCurrentCount( int currentCount ) {

        this.currentCount = currentCount;
        BaseValue warehouseCarrierRecord = null;
        if ( currentList.size() > 0 ) {
            warehouseCarrierRecord = (BaseValue) currentList.get( currentCount );
            setCurrentValue( warehouseCarrierRecord );
            try {
                // A null original value makes trim throw; the exception is swallowed and the
                // earlier code is kept. The carrier code is read from the customerCode field.
                setCurrentCarrierCode( ( (String) warehouseCarrierRecord.getOriginalDbValue( "customerCode" ) ).trim() );
            } catch ( NullPointerException e ) {
            }
            try {
                setCurrentWarehouseCode( ( (String) warehouseCarrierRecord.getOriginalDbValue( "warehouseCode" ) ).trim() );
            } catch ( NullPointerException e ) {
            }
        }

    }

    public String getCurrentWarehouseCode() {
        return currentWarehouseCode;
    }

    public void setCurrentWarehouseCode( String currentWarehouseCode ) {
        this.currentWarehouseCode = currentWarehouseCode;
    }

    public String getCurrentCarrierCode() {
        return currentCarrierCode;
    }

    public void setCurrentCarrierCode( String currentCarrierCode ) {
        this.currentCarrierCode = currentCarrierCode;
    }

    @Override
    public List getCurrentList() {
        return currentList;
    }

    @Override
    public void setCurrentList( List currentList ) {
        this.currentList = currentList;
    }

}
