/*
 * Reads an email queue row's status, queue time and attachments. Status is stored as a one-letter
 * code from the constants below, and each getIs method compares it ignoring case.
 */
package com.fenvovex.rules;

import com.fenvovex.util.MapMaker;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import org.ofbiz.entity.GenericEntityException;

public class EmailQueueValue extends BaseValue {

    public static final String PENDING = "P";
    public static final String FAILED = "F";
    public static final String SENT = "S";
    public static final String TRANSMITTING = "T";
    public static final String HOLD = "H";

    /**
     * A null status or a null argument gives false, so a row with no status is in none of the
     * states.
     */
    public boolean statusIs(String compareStatus) {
        String status = this.getString("status");
        if (status != null && status.equalsIgnoreCase(compareStatus)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean getIsPending() {
        return statusIs(PENDING);
    }

    public boolean getIsTransmitting() {
        return statusIs(TRANSMITTING);
    }

    public boolean getIsSent() {
        return statusIs(SENT);
    }

    public boolean getIsFailed() {
        return statusIs(FAILED);
    }

    public boolean getIsOnHold() {
        return statusIs(HOLD);
    }

    /**
     * Formats queueTime with the default locale's short date and short time styles.
     */
    public String getEmailQueueTime() {
        Date date = (Date) this.get("queueTime");
        String dateStr = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(date);
        return dateStr;
    }

    /**
     * Runs the same attachment query as getEmailAttachment and is true when at least one row
     * matches this emailQueueId.
     */
    public boolean getHasEmailAttachments() throws GenericEntityException {

        List attachments = getDelegator().findByAnd("EmailAttachment", MapMaker.get("emailQueueId", this.getAsLong("emailQueueId")));
        if (attachments != null && attachments.size() > 0) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Returns the first matching attachment in whatever order findByAnd gives, or null when there
     * is none.
     */
    public EmailAttachmentValue getEmailAttachment() throws GenericEntityException {

        List attachments = getDelegator().findByAnd("EmailAttachment", MapMaker.get("emailQueueId", this.getAsLong("emailQueueId")));
        if (attachments != null && attachments.size() > 0) {
            EmailAttachmentValue value = (EmailAttachmentValue) attachments.get(0);
            return value;
        } else {
            return null;
        }
    }
}
