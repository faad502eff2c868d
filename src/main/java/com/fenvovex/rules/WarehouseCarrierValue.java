/*
 * BaseValue subclass holding one GenericValue, set by setWarehouseCarrierValue and returned by
 * warehouseCarrierValue().
 */
package com.fenvovex.rules;

import org.ofbiz.entity.GenericValue;

public class WarehouseCarrierValue extends BaseValue{
    private GenericValue warehouseCarrierValue;

    public WarehouseCarrierValue(){
        super();
    }

    public GenericValue warehouseCarrierValue(){
        return this.warehouseCarrierValue;
    }

    public void setWarehouseCarrierValue(GenericValue v){
        this.warehouseCarrierValue = v;
    }

}
