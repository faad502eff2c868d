package com.fenvovex.report;

/**
 * Purpose : This class is to be used as a utility to
 *           keep track of a report line count
 */
public class ReportLineCounter {

   private int reportLineCounter = 0;

   /**
    * With increment set, the count goes up before it is returned, so the first value is 1.
    */
   public Integer getReportLineCounter(boolean increment) {
      if (increment) {
         reportLineCounter++;
      }
      return new Integer(reportLineCounter);
   }

   public void reset() {
      reportLineCounter = 0;
   }
}
