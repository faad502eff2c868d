/*
 * Reads warehouse rows from a database cursor like its parent does, but fetches three FIFO-layer
 * fields through the warehouse record itself.
 */
package com.fenvovex.report;

import com.fenvovex.rules.WarehouseItemValue;

import java.util.LinkedList;
import java.util.List;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

import org.ofbiz.entity.util.EntityListIterator;

/**
 * Iterator datasource for FifoLayerBalance
 */
public class FifoLayerBalanceDatasource extends EntityListIteratorDataSource {

   List<String> bypassedValues = new LinkedList<String>();

    public FifoLayerBalanceDatasource(EntityListIterator entityListIterator) {
        super(entityListIterator);
        bypassedValues.add("fifoQuantity");
        bypassedValues.add("fifoLayerCount");
        bypassedValues.add("isFifoLayerQuantityInBalance");
    }

    public Object getFieldValue(JRField field) throws JRException {

        // Only the three names listed in the constructor take this path, and for them the current
        // row must be a WarehouseItemValue. Every other field uses the parent's Map lookup.
        if (bypassedValues.indexOf(field.getName()) > -1) {
            WarehouseItemValue warehouseItemValue = (WarehouseItemValue)getCurrentRecord();
            return warehouseItemValue.get(field.getName());
        }
        else {
            return super.getFieldValue(field);
        }
    }

}
