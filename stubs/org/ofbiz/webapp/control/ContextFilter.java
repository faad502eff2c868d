/*
 * Stands in for the OFBiz web context filter (org.ofbiz.webapp.control.ContextFilter), written
 * from the application's calls: makes the delegator and the service dispatcher from the filter's
 * init-params and puts them into the servlet context as "delegator" and "dispatcher". Once it has
 * the delegator it loads the seed data files into the tables that are empty (EntityDataLoader),
 * the step the OFBiz install does, so that it is done before a subclass (config.WebAppInit) goes on.
 * Init-params: entityDelegatorName (default "default"), localDispatcherName (default: the
 * delegator's name), jobPoller ("false" keeps this context's dispatcher from polling for jobs).
 */
package org.ofbiz.webapp.control;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.ofbiz.base.util.Debug;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.util.EntityDataLoader;
import org.ofbiz.service.GenericDispatcher;

public class ContextFilter implements Filter {

    public static final String module = ContextFilter.class.getName();

    protected FilterConfig config = null;

    /** Set when this filter made the dispatcher, so that destroy stops it. */
    private GenericDispatcher madeDispatcher = null;

    public ContextFilter() {
    }

    public void init(FilterConfig config) throws ServletException {
        this.config = config;
        ServletContext context = config.getServletContext();

        GenericDelegator delegator = (GenericDelegator) context.getAttribute("delegator");
        if (delegator == null) {
            String delegatorName = initParameter(config, "entityDelegatorName", "default");
            try {
                delegator = GenericDelegator.getGenericDelegator(delegatorName);
            } catch (Exception e) {
                Debug.logError(e, "Cannot make the delegator [" + delegatorName + "]", module);
                throw new ServletException("Cannot make the delegator [" + delegatorName + "]: " + e.getMessage(), e);
            }
            if (delegator == null) {
                throw new ServletException("No delegator named [" + delegatorName + "]");
            }
            try {
                EntityDataLoader.loadSeedData(delegator);
            } catch (GenericEntityException e) {
                Debug.logError(e, "Cannot load the seed data", module);
                throw new ServletException("Cannot load the seed data: " + e.getMessage(), e);
            }
            context.setAttribute("delegator", delegator);
        }

        if (context.getAttribute("dispatcher") == null) {
            String dispatcherName = initParameter(config, "localDispatcherName", delegator.getDelegatorName());
            boolean poller = !"false".equalsIgnoreCase(initParameter(config, "jobPoller", "true"))
                    && !"false".equalsIgnoreCase(System.getProperty("service.poller.enabled", "true").trim());
            GenericDispatcher dispatcher = GenericDispatcher.getLocalDispatcher(dispatcherName, delegator,
                    Thread.currentThread().getContextClassLoader(), poller);
            madeDispatcher = dispatcher;
            context.setAttribute("dispatcher", dispatcher);
        }
    }

    private static String initParameter(FilterConfig config, String name, String defaultValue) {
        String value = config.getInitParameter(name);
        if (value == null || value.trim().length() == 0) return defaultValue;
        return value.trim();
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        if (config != null) {
            ServletContext context = config.getServletContext();
            if (request.getAttribute("delegator") == null) request.setAttribute("delegator", context.getAttribute("delegator"));
            if (request.getAttribute("dispatcher") == null) request.setAttribute("dispatcher", context.getAttribute("dispatcher"));
        }
        chain.doFilter(request, response);
    }

    public void destroy() {
        if (madeDispatcher != null) {
            madeDispatcher.deregister();
            if (config != null && config.getServletContext().getAttribute("dispatcher") == madeDispatcher) {
                config.getServletContext().removeAttribute("dispatcher");
            }
            madeDispatcher = null;
        }
        config = null;
    }
}
