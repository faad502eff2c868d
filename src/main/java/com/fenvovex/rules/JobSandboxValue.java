/*
 * Wraps a JobSandbox row and reports whether its recurring job still has runs left and which
 * status it holds. store, remove and refresh are overridden to hand the row to ThreadSafeDb
 * instead of writing directly. superStore, superRemove and superRefresh reach the inherited
 * BaseValue operations.
 */
package com.fenvovex.rules;

import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.util.ThreadSafeDb;
import org.ofbiz.entity.util.ThreadSafeEntity;

/**
 * Representation of Ofbiz JobSandbox.
 *
 */
public class JobSandboxValue extends BaseValue implements ThreadSafeEntity {

    public RecurrenceInfoValue getRecurrenceInfo() throws GenericEntityException {
        return (RecurrenceInfoValue) this.getRelatedOne("RecurrenceInfo");
    }

    public boolean getIsRunning() {
        return isRunning();
    }
    
    /**
     * This method evaluates the total repeat count Vs number of currently executed.
     * @return True if still running, False otherwise.
     */
    public boolean isRunning() {
        try {
            // True while recurrenceCount is at or below a positive countNumber, or when
            // countNumber is -1. For example, countNumber 5 gives true up to recurrenceCount 5 and
            // false at 6, and countNumber 0 gives false. A missing RecurrenceInfo, rule or count
            // raises an exception and yields false.
            int infoCount = this.getRecurrenceInfo().getLong("recurrenceCount").intValue();
            int ruleCount = this.getRecurrenceInfo().getRecurrenceRule().getLong("countNumber").intValue();
            if (ruleCount > 0 && infoCount <= ruleCount) {
                return true;
            } else if (ruleCount == -1) {
                return true;
            }
        } catch (Exception ex) {
            return false;
        }
        return false;
    }

    public boolean statusIs(String checkStatus) {
        String status = this.getString("statusId");
        // The comparison ignores case; a null statusId never matches.
        if (status != null && status.equalsIgnoreCase(checkStatus)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isCrashed() {
        return statusIs("SERVICE_CRASHED");
    }

/**
 * Thread safe methods, all are public.
 */

    public void store() throws GenericEntityException {
        // Each operation passes its own code and this row to ThreadSafeDb; the super methods below
        // perform the inherited call directly.
        ThreadSafeDb.threadSafeDbOperation(1, this, this.getDelegator());
    }

    public void remove() throws GenericEntityException {
        ThreadSafeDb.threadSafeDbOperation(2, this, this.getDelegator());
    }

    public void refresh() throws GenericEntityException {
        ThreadSafeDb.threadSafeDbOperation(3, this, this.getDelegator());
    }


    /**
     * Super methods, performing the operation directly on the database.
     */
     public void superStore() throws GenericEntityException {
        super.store();
     }

     public void superRemove() throws GenericEntityException {
        super.remove();
     }

     public void superRefresh() throws GenericEntityException {
        super.refresh();
     }

}
