/*
 * Stands in for the OFBiz service engine (org.ofbiz.service.LocalDispatcher), written from the
 * application's calls: what a service can ask of the dispatcher that runs it.
 */
package org.ofbiz.service;

import java.util.Map;

import org.ofbiz.entity.GenericDelegator;

public interface LocalDispatcher {

    String getName();

    GenericDelegator getDelegator();

    DispatchContext getDispatchContext();

    Map runSync(String serviceName, Map context) throws GenericServiceException;

    Map runSync(String serviceName, Map context, int transactionTimeout, boolean requireNewTransaction) throws GenericServiceException;

    void runAsync(String serviceName, Map context) throws GenericServiceException;

    void runAsync(String serviceName, Map context, boolean persist) throws GenericServiceException;

    void schedule(String serviceName, Map context, long startTime) throws GenericServiceException;

    void schedule(String serviceName, Map context, long startTime, int frequency, int interval, int count) throws GenericServiceException;
}
