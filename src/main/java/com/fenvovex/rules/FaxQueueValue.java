package com.fenvovex.rules;

import com.fenvovex.util.SimpleChecks;

import java.text.DateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericEntityException;

/**
 * The status and recipient-type codes are single letters compared against the "status" and
 * "recipientType" fields.
 */
public class FaxQueueValue extends BaseValue {
    //Fax queue status
    public static final String PENDING      = "P";
    public static final String FAILED       = "F";
    public static final String SENT         = "S";
    public static final String TRANSMITTING = "T";
    public static final String HOLD         = "H";

    public static final String CUSTOMER     = "C";
    public static final String VENDOR       = "V";
    public static final String OTHER        = "O";

    public boolean getVendorRecipient() {
        String recipientType = getString("recipientType");
        return (recipientType != null && recipientType.equals(VENDOR)) ? true : false;
    }

    public boolean getCustomerRecipient() {
        String recipientType = getString("recipientType");
        return ((recipientType != null) && (recipientType.equals(CUSTOMER))) ? true : false;
    }
    
    public boolean getOtherRecipient() {
        String recipientType = getString("recipientType");
        // A null or empty recipient type counts as OTHER, unlike the vendor and customer checks,
        // which require an exact match.
        return (SimpleChecks.isZeroLength(recipientType) || (recipientType.equals(OTHER))) ? true : false;
    }

    public ReportInfoValue getReport() throws GenericEntityException {
        return (ReportInfoValue) this.getRelatedOneCache("ReportInfo");
    }
    
    /**
     * Returns the first cached ReportInfo whose code matches coverSheetCode, or null when no cover
     * sheet is set or none matches.
     */
    public ReportInfoValue getCover() throws GenericEntityException {
        ReportInfoValue riv = null;
        Map conditions = new HashMap();
        String coverSheetCode = getString("coverSheetCode");
        
        if (coverSheetCode != null) {
            conditions.put("reportInfoCode", coverSheetCode);
            List l = getDelegator().findByAndCache("ReportInfo", getDatabaseUtil().convertConditionValues("ReportInfo", conditions));
            if (l.size() > 0) {
                riv = (ReportInfoValue) l.get(0);
            }
        }
        return riv;
    }

    /**
     * Formats queueTime in the default locale's short date and time style. A null queueTime makes
     * format throw.
     */
    public String getFaxQueueTime() {
        java.util.Date date = (java.util.Date) this.get("queueTime");
        String dateStr = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(date);
        return dateStr;
    }

    /**
     * Check the field status against the status passed.
     *
     * @param compareStatus The status check to see if field status equals it.
     * @return true, if field status = compareStatus, false otherwise
     */
    public boolean statusIs(String compareStatus) {
        String status = this.getString("status");
        // The comparison ignores case, so "p" also counts as pending. A null stored status is
        // never a match.
        if ((status != null) && status.equalsIgnoreCase(compareStatus)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Is faxQueue status "Pending"?
     *
     * @return True if the status of this queue entry is 'Pending', false otherwise
     */
    public boolean getIsPending() {
        return statusIs(PENDING);
    }

    /**
     * Is faxQueue status "Transmitting"?
     *
     * @return True if the status of this queue entry is 'Transmitting', false otherwise
     */
    public boolean getIsTransmitting() {
        return statusIs(TRANSMITTING);
    }

    /**
     * Is faxQueue status "Sent"?
     *
     * @return True if the status of this queue entry is 'Sent', false otherwise
     */
    public boolean getIsSent() {
        return statusIs(SENT);
    }
    
    /**
     * Is faxQueue status "Failed"?
     *
     * @return True if the status of this queue entry is 'Failed', false otherwise
     */
    public boolean getIsFailed() {
        return statusIs(FAILED);
    }
    
    /**
     * Is faxQueue status "On-Hold"?
     *
     * @return True if the status of this queue entry is 'On-Hold', false otherwise
     */
    public boolean getIsOnHold() {
        return statusIs(HOLD);
    }
}
