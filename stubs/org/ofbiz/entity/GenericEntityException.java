/* Stands in for the OFBiz entity engine, written from the application's calls. */
package org.ofbiz.entity;

public class GenericEntityException extends Exception {
    public GenericEntityException() { super(); }
    public GenericEntityException(String msg) { super(msg); }
    public GenericEntityException(Throwable nested) { super(nested); }
    public GenericEntityException(String msg, Throwable nested) { super(msg, nested); }
}
