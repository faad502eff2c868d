/*
 * A recurrence info record whose store, remove and refresh are routed through ThreadSafeDb instead
 * of running directly. The superStore, superRemove and superRefresh methods expose the inherited
 * operations that these overrides bypass.
 */
package com.fenvovex.rules;

import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.util.ThreadSafeDb;
import org.ofbiz.entity.util.ThreadSafeEntity;

public class RecurrenceInfoValue extends BaseValue implements ThreadSafeEntity {
	
	public RecurrenceInfoValue() {
		
	}
	
	public RecurrenceRuleValue getRecurrenceRule() throws GenericEntityException {
		// This lookup is uncached, so each call reads the related RecurrenceRule again.
		return (RecurrenceRuleValue) getRelatedOne ("RecurrenceRule");
	}
	
	/**
	* @see org.ofbiz.entity.GenericEntity#store()
	 */
	@Override
	public void store() throws GenericEntityException {
		// The integer picks the operation passed to ThreadSafeDb; store, remove and refresh each
		// pass their own code.
		ThreadSafeDb.threadSafeDbOperation(1, this, getDelegator());
	}
	
	/**
	* @see org.ofbiz.entity.GenericEntity#remove()
	*/
	@Override
	public void remove() throws GenericEntityException {
		ThreadSafeDb.threadSafeDbOperation(2, this, getDelegator());
	}
	
	/**
	* @see org.ofbiz.entity.GenericEntity#refresh()
	*/
	@Override
	public void refresh() throws GenericEntityException {
		ThreadSafeDb.threadSafeDbOperation(3, this, getDelegator());
	}
	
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
