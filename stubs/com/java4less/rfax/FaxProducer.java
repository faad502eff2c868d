/*
 * Stands in for com.java4less.rfax.FaxProducer from the commercial RFax library (java4less),
 * which has no public artifact. The source of the pages a FaxModem sends.
 */
package com.java4less.rfax;

public interface FaxProducer {

    /**
     * The page with this zero-based index, or null when there are no more pages.
     */
    java.awt.Image getFaxPage(int pageIndex);
}
