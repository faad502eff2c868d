/*
 * Feeds a report exactly one row in which every field reads as null; moveFirst lets that single
 * row be served again.
 */
package com.fenvovex.report;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRRewindableDataSource;

/**
 * A data source that returns exactly one record with no field values
 */
public class OneRecordDataSource implements JRRewindableDataSource {
    /**
     * Set by the first next(); the next call to next() then returns false until moveFirst clears
     * it.
     */
    private boolean calledOnce = false;



    public boolean next() throws JRException {


        if(calledOnce) {
            return false;
        } else {
            calledOnce = true;
            return true;
        }

    }

    public Object getFieldValue(JRField field) throws JRException {
        return null;
    }

    public void moveFirst() throws JRException {
        calledOnce = false;
    }
}
