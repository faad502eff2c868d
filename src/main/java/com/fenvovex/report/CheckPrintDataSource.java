package com.fenvovex.report;

import com.fenvovex.page.ap.CheckElement;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import net.sf.jasperreports.engine.JRException;

/**
 * Feeds one check to the report several times, once per page, before it moves on to the next check
 * in the collection.
 */
public class CheckPrintDataSource extends MapCollectionDataSource {


    /**
     * A way of taking a collection of tmp_Checknumber records and printing multiple pages
     * @param col
     */
    public CheckPrintDataSource(Collection col) {
        super(col);
    }

    /**
     * Each call counts one more printed page of the current check and only takes the next record
     * once the check reports finishedPrinting.
     */
    public boolean next() throws JRException{
        //the check currently being printed, if any
        CheckElement checkElement = (CheckElement) getCurrentRecord();
        System.out.println("CHECK ELEMNT 1 " + checkElement);
        boolean hasNext = false;

        if(checkElement != null ) {
            //check if it's finished printing
            System.out.println("CHECK NUMBER BEING PRINTED: " + checkElement.getCheckNumber());
            System.out.println("VENDOR " + checkElement.getVendorCode());
            System.out.println("BEFORE PAGES PRINTED " + checkElement.getPagesPrinted() + " " + checkElement.getNumberOfPages());
            checkElement.incrementPagePrintCount();
            System.out.println("AFTER PAGES PRINTED " + checkElement.getPagesPrinted());
            if(checkElement.finishedPrinting()) {
                System.out.println("FINISHDED PRINTING");
                // Clearing the element here sends control into the branch below, which fetches the
                // next check.
                checkElement = null;
            }
        }

        if(checkElement == null) {
            //get the next item off of the iterator
            Iterator iterator = getIterator();
            if(iterator!=null) {
                hasNext = iterator.hasNext();
                if(hasNext) {
                    // The map from the iterator is cast to CheckElement on the next call, so the
                    // collection has to hold CheckElement objects.
                    setCurrentRecord((Map) iterator.next());
                }
            }
        }else{
            // The same check still has pages left, so this returns true without moving the
            // iterator.
            hasNext = true;  //need to continue through the collection of checks
        }

        return hasNext;
    }

}
