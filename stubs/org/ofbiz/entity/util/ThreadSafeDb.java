/* Stands in for the OFBiz entity engine, written from the application's calls. */
package org.ofbiz.entity.util;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;

/** Runs store (1), remove (2) and refresh (3) of ThreadSafeEntity values under one lock. */
public class ThreadSafeDb {
    public static final int STORE = 1;
    public static final int REMOVE = 2;
    public static final int REFRESH = 3;

    private static final Object LOCK = new Object();

    public static void threadSafeDbOperation(int operation, ThreadSafeEntity entity, GenericDelegator delegator) throws GenericEntityException {
        synchronized (LOCK) {
            switch (operation) {
                case STORE: entity.superStore(); break;
                case REMOVE: entity.superRemove(); break;
                case REFRESH: entity.superRefresh(); break;
                default: throw new GenericEntityException("Unknown thread safe operation " + operation);
            }
        }
    }
}
