/*
 * Stands in for OFBiz base utilities (org.ofbiz.base.util.HttpClientException), written from
 * the application's calls.
 */
package org.ofbiz.base.util;

public class HttpClientException extends Exception {

    public HttpClientException() {
        super();
    }

    public HttpClientException(String msg) {
        super(msg);
    }

    public HttpClientException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public HttpClientException(Throwable cause) {
        super(cause);
    }
}
