/* Stands in for the OFBiz entity engine, written from the application's calls. */
package org.ofbiz.entity.util;

import org.ofbiz.entity.GenericEntityException;

/** A value whose store/remove/refresh are serialised through ThreadSafeDb. */
public interface ThreadSafeEntity {
    public void superStore() throws GenericEntityException;
    public void superRemove() throws GenericEntityException;
    public void superRefresh() throws GenericEntityException;
}
