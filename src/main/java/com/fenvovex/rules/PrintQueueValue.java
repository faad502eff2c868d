/*
 * Wraps a queued print job row. It reaches its related ReportInfo and Printer rows through cached
 * one-to-one lookups, formats its queue time, and tests its status against one-letter codes
 * without regard to case.
 */
package com.fenvovex.rules;

import java.text.DateFormat;
import java.util.Date;

import org.ofbiz.entity.GenericEntityException;

public class PrintQueueValue extends BaseValue {
    public static final String PENDING = "P";
    public static final String COMPLETED = "C";
    public static final String HOLD = "H";

    public ReportInfoValue getReport() throws GenericEntityException {
        return (ReportInfoValue) getRelatedOneCache("ReportInfo");
    }

    public PrinterValue getPrinter() throws GenericEntityException {
        return (PrinterValue) getRelatedOneCache("Printer");
    }

    /**
     * The value 3 is DateFormat.SHORT for both date and time; the formatting uses the default
     * locale.
     */
    public String getPrintQueueTime() {
        Date date = (Date) get("queueTime");
        String dateStr = DateFormat.getDateTimeInstance(3, 3).format(date);
        return dateStr;
    }

    /**
     * Returns false when either side is null; otherwise the comparison ignores case, so a stored
     * "p" counts as PENDING.
     */
    public boolean statusIs(String compareStatus) {
        String status = getString("status");
        if ((status != null) && (compareStatus != null) && (status.equalsIgnoreCase(compareStatus))) {
            return true;
        }

        return false;
    }

    public boolean getIsPending() {
        return statusIs("P");
    }

    public boolean getIsCompleted() {
        return statusIs("C");
    }

    public boolean getIsOnHold() {
        return statusIs("H");
    }
}
