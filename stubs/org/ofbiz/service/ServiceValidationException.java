/*
 * Stands in for the OFBiz service engine (org.ofbiz.service.ServiceValidationException), written from the
 * application's calls: thrown when a service context or result is not acceptable.
 */
package org.ofbiz.service;

public class ServiceValidationException extends GenericServiceException {

    public ServiceValidationException() {
        super();
    }

    public ServiceValidationException(String msg) {
        super(msg);
    }

    public ServiceValidationException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public ServiceValidationException(Throwable cause) {
        super(cause);
    }
}
