/*
 * Stands in for the OFBiz service engine (org.ofbiz.service.DispatchContext), written from the
 * application's calls: handed to every service method with the delegator, the dispatcher and
 * the service definitions.
 */
package org.ofbiz.service;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.TreeSet;

import org.ofbiz.entity.GenericDelegator;

public class DispatchContext {

    private final String name;
    private final GenericDispatcher dispatcher;
    private final ClassLoader loader;
    private Map services;

    public DispatchContext(String name, ClassLoader loader, GenericDispatcher dispatcher) {
        this.name = name;
        this.loader = loader;
        this.dispatcher = dispatcher;
    }

    public String getName() {
        return name;
    }

    public GenericDelegator getDelegator() {
        return dispatcher.getDelegator();
    }

    public LocalDispatcher getDispatcher() {
        return dispatcher;
    }

    public ClassLoader getClassLoader() {
        return loader;
    }

    /** The service definitions, read from servicedef/services.xml on first use. */
    public synchronized Map getServices() {
        if (services == null) {
            services = Collections.unmodifiableMap(ModelService.readServices(loader));
        }
        return services;
    }

    /** The definition of one service, or null when no service has this name. */
    public ModelService getModelService(String serviceName) {
        if (serviceName == null) return null;
        return (ModelService) getServices().get(serviceName);
    }

    /** The names of all defined services, sorted. */
    public Collection getAllServiceNames() {
        return new TreeSet(getServices().keySet());
    }

    /** Reads the service definitions again. */
    public synchronized void reload() {
        services = null;
    }
}
