/*
 * Stands in for the OFBiz service engine (org.ofbiz.service.GenericServiceException), written from the
 * application's calls: thrown when a service cannot be found, run or completed.
 */
package org.ofbiz.service;

public class GenericServiceException extends Exception {

    public GenericServiceException() {
        super();
    }

    public GenericServiceException(String msg) {
        super(msg);
    }

    public GenericServiceException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public GenericServiceException(Throwable cause) {
        super(cause);
    }
}
