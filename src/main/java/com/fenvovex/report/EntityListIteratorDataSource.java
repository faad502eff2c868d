/*
 * Feeds a report straight from a database cursor, one row per next() call, keeping only the
 * current row as a Map so the whole result never sits in memory. next() advances the cursor and
 * stores the row, getFieldValue reads that row by field name, and moveFirst rewinds the cursor.
 * The caller owns the cursor and should close it through closeIterator once the report is filled.
 */
package com.fenvovex.report;

import java.util.Iterator;
import java.util.Map;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRRewindableDataSource;

import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.util.EntityListIterator;

public class EntityListIteratorDataSource implements JRRewindableDataSource {

    private EntityListIterator iterator = null;
    private Map currentRecord = null;
    /**
     * Count of rows read since the last rewind; used only for progress logging.
     */
    private int position = 0;

    /**
     * A way of taking a database collection and using the entity list iterator
     * "scrolling" through to save DB overhead of loading the entire collection
     * into memory.
     *
     * @param entityListIterator from a Find 
     */
    public EntityListIteratorDataSource(EntityListIterator entityListIterator) {
       iterator = entityListIterator;
    }

    protected Iterator getIterator() {
        return iterator;
    }


    public void closeIterator() throws GenericEntityException {
        if(iterator!=null)
            iterator.close();
    }

    public boolean hasNext() throws JRException {

        if (iterator != null) {
            try {
                // The answer comes from the cursor's last() call, and any entity error counts as
                // no further record.
                return !iterator.last();
            } catch (GenericEntityException ex) {
              return false;
            }
        }

        return false;
    }


    public boolean next() throws JRException {
        boolean hasNext = false;
        if(iterator!=null) {
            // A null row from the cursor ends the report: next() then returns false and
            // currentRecord is left null.
            currentRecord = (Map)iterator.next();
            if(currentRecord != null){
                position++;
                // Logs once every 100 rows, for example at row 300 it prints record 3.
                if((position%100) == 0){
                    System.out.println("Processing next 100 records - record " + (position/100) + "th");
                }
                hasNext = true;
            }
        }

        return hasNext;
    }


    public Object getFieldValue(JRField field) throws JRException {
        Object value = null;
        // Before the first next() or after the cursor runs out, every field reads as null.
        if (currentRecord != null) {
           value = currentRecord.get(field.getName());
        }


        return value;
    }

    public void moveFirst() throws JRException {
        try {
            // Rewinding resets the progress count as well; an entity error is only printed, so the
            // cursor keeps whatever position it had.
            iterator.beforeFirst();
            position = 0;
        } catch (GenericEntityException ex) {
            ex.printStackTrace();
        }
    }


    protected void setCurrentRecord(Map currentRecord) {
        this.currentRecord = currentRecord;
    }

    public Map getCurrentRecord() {
        return currentRecord;
    }
    

}
