package com.fenvovex.report;

import com.fenvovex.rules.OrderOrInvoiceDetailValue;

import java.util.Collection;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

/**
 * A data source that keeps returning blank rows after the records run out
 * until the current page is filled
 */
public class FullPageDataSource extends MapCollectionDataSource {
    /**
     * Page size counts print lines, not records; one record can use several lines, given by
     * getPrintLineCount.
     */
    private int pageSize = 10;
    private int pageCounter = 0;
    private int recordCounter = 0;
    private boolean endReached = false;

    public FullPageDataSource(Collection col) {
        super(col);
    }

    public FullPageDataSource(Collection col, int size) {
        super(col);
        pageSize = size;
    }

    //ugly logic overload.  This needs to be re-written
    //to look at the super, and determine if the accumulated pageLineSize's from
    //the collection is larger than the pageLineSize passed in
    public boolean next() throws JRException {

        String descrip = "";

        boolean next = true;
        boolean hasNext = true;
        int increment = 1;
        if(!endReached)
            //test if we are at the end 
            endReached = !(super.next());

        recordCounter++;

        if(endReached) {
            pageCounter++;
        } else {
            // Each record must hold an OrderOrInvoiceDetailValue under the key "me".
            OrderOrInvoiceDetailValue detail = (OrderOrInvoiceDetailValue) super.getCurrentRecord().get("me");
            descrip = detail.getString("itemDescription");
            increment = detail.getPrintLineCount();
            pageCounter += increment;
        }

        //test that the page line count is not exceeded
        if(endReached) {
            // Blank padding rows go on only while the filled line count still fits within the
            // page.
            next = pageCounter <= pageSize;
        }

        //test if there is another row
         hasNext = super.hasNext();

        //have we reached the end of the page?
        if( pageCounter >= pageSize) {
            // The counter restarts at the size of the row that overflowed; at the end of the data
            // increment stays 1.
            pageCounter = increment;
            if(endReached) {
                //this only happens when we run out of records
                next = hasNext;
            }
            System.out.println("End of page...has next: " + hasNext);
        }


            System.out.println("count:" + recordCounter + " " + pageCounter + "   endReached: " + endReached + "   pageSize: " + pageSize +
                    "  increment: " + increment + "   next: " + next + "   hasNext: " + hasNext + "  descrip: " + descrip);
        return next;
    }

    public Object getFieldValue(JRField field) throws JRException {
        Object value = super.getFieldValue(field);
        // Padding rows blank every field except lineType.
        if(endReached && !field.getName().equals("lineType")) {
            return null;
        }

        return value;
    }

    public void moveFirst() throws JRException {
        recordCounter = 0;
        super.moveFirst();    
    }
}
