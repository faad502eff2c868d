/* Stands in for the OFBiz entity engine, written from the application's calls. */
package org.ofbiz.entity.transaction;

import org.ofbiz.entity.GenericEntityException;

public class GenericTransactionException extends GenericEntityException {
    public GenericTransactionException() { super(); }
    public GenericTransactionException(String msg) { super(msg); }
    public GenericTransactionException(Throwable nested) { super(nested); }
    public GenericTransactionException(String msg, Throwable nested) { super(msg, nested); }
}
