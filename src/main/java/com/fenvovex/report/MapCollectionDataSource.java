package com.fenvovex.report;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRRewindableDataSource;

/**
 * Feeds a report from a collection of maps (entity values or plain maps) held in memory. Field
 * values are read from the current map by the field's name. The collection is walked from the
 * first record the report asks for, so a page may still sort it after handing it over.
 */
public class MapCollectionDataSource implements JRRewindableDataSource {

    private Collection collection = null;
    private Iterator iterator = null;
    private Map currentRecord = null;

    public MapCollectionDataSource(Collection collection) {
        this.collection = collection;
    }

    protected Iterator getIterator() {
        if (iterator == null && collection != null) {
            iterator = collection.iterator();
        }
        return iterator;
    }

    public boolean hasNext() throws JRException {
        return getIterator() != null && iterator.hasNext();
    }

    public boolean next() throws JRException {
        boolean hasNext = false;
        if (getIterator() != null) {
            hasNext = iterator.hasNext();
            if (hasNext) {
                currentRecord = (Map) iterator.next();
            }
        }
        return hasNext;
    }

    public Object getFieldValue(JRField field) throws JRException {
        Object value = null;
        if (currentRecord != null) {
            value = currentRecord.get(field.getName());
        }
        return value;
    }

    public void moveFirst() throws JRException {
        if (collection != null) {
            iterator = collection.iterator();
        }
        currentRecord = null;
    }

    protected void setCurrentRecord(Map currentRecord) {
        this.currentRecord = currentRecord;
    }

    public Map getCurrentRecord() {
        return currentRecord;
    }
}
