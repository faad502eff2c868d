/*
 * Stands in for the OFBiz service engine (org.ofbiz.service.ServiceAuthException), written from the
 * application's calls: thrown when a caller may not run a service.
 */
package org.ofbiz.service;

public class ServiceAuthException extends GenericServiceException {

    public ServiceAuthException() {
        super();
    }

    public ServiceAuthException(String msg) {
        super(msg);
    }

    public ServiceAuthException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public ServiceAuthException(Throwable cause) {
        super(cause);
    }
}
