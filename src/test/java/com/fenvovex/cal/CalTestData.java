package com.fenvovex.cal;

import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;

import com.fenvovex.TestSupport;

/** Data the calibration screen tests share. */
final class CalTestData {

    private CalTestData() {
    }

    /** The CalibrationControl row of division 1 that numbers items, records, instructions and images. */
    static synchronized void control() throws Exception {
        GenericDelegator d = TestSupport.delegator();
        if (d.findByPrimaryKey("CalibrationControl", UtilMisc.toMap("divisionCode", "1")) == null) {
            d.create("CalibrationControl", UtilMisc.toMap("divisionCode", "1", "lastCalibrationItemNumber", new Long(0),
                    "lastCalibrationNumber", new Long(0), "lastWorkInstructionNumber", new Long(0), "lastEmployeeNumber", new Long(0),
                    "lastImageNumber", new Long(0), "lastTransactionNumber", new Long(0)));
        }
    }

    /** The text before " added." on a page, e.g. the number a new row was given. */
    static String added(String page) {
        int end = page.indexOf(" added.");
        int start = page.lastIndexOf('>', end) + 1;
        return page.substring(start, end).trim();
    }
}
