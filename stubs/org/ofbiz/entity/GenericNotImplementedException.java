/* Stands in for the OFBiz entity engine, written from the application's calls. */
package org.ofbiz.entity;

public class GenericNotImplementedException extends GenericEntityException {
    public GenericNotImplementedException() { super(); }
    public GenericNotImplementedException(String msg) { super(msg); }
    public GenericNotImplementedException(Throwable nested) { super(nested); }
    public GenericNotImplementedException(String msg, Throwable nested) { super(msg, nested); }
}
