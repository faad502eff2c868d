/*
 * Stands in for the OFBiz service engine (org.ofbiz.service.ModelService), written from the
 * application's calls: one service definition read from servicedef/services.xml,
 *   <service name="getPrice" engine="java" location="com.fenvovex.service.PricingServices" invoke="getPrice"/>
 * optional attributes: use-transaction (default true), require-new-transaction (default false),
 * transaction-timeout (seconds, 0 = the default), description.
 */
package org.ofbiz.service;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.ofbiz.base.util.Debug;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ModelService {

    public static final String module = ModelService.class.getName();

    /** Classpath resource holding the service definitions. */
    public static final String SERVICES_RESOURCE = "servicedef/services.xml";

    public static final String RESPONSE_MESSAGE = ServiceUtil.RESPONSE_MESSAGE;
    public static final String RESPOND_SUCCESS = ServiceUtil.RESPOND_SUCCESS;
    public static final String RESPOND_ERROR = ServiceUtil.RESPOND_ERROR;
    public static final String RESPOND_FAIL = ServiceUtil.RESPOND_FAIL;
    public static final String ERROR_MESSAGE = ServiceUtil.ERROR_MESSAGE;
    public static final String SUCCESS_MESSAGE = ServiceUtil.SUCCESS_MESSAGE;

    public String name;
    public String engineName = "java";
    public String location;
    public String invoke;
    public String description;
    public boolean useTransaction = true;
    public boolean requireNewTransaction = false;
    public int transactionTimeout = 0;
    public String definitionLocation;

    private Method method;

    public String getName() {
        return name;
    }

    public String toString() {
        return name + " [" + engineName + ":" + location + "#" + invoke + "]";
    }

    /** The static (DispatchContext, Map) method that implements this service. */
    public synchronized Method getMethod(ClassLoader loader) throws GenericServiceException {
        if (method != null) return method;
        // Only the java engine can run in this stub, and a service naming any other engine fails
        // here; real OFBiz also dispatches other engines, such as simple and group services.
        if (!"java".equalsIgnoreCase(engineName)) {
            throw new GenericServiceException("Service [" + name + "] uses engine [" + engineName + "], only the java engine is available");
        }
        if (location == null || location.length() == 0 || invoke == null || invoke.length() == 0) {
            throw new GenericServiceException("Service [" + name + "] has no location or invoke");
        }
        Class c;
        try {
            c = Class.forName(location, true, loader != null ? loader : ModelService.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new GenericServiceException("Cannot find class [" + location + "] of service [" + name + "]", e);
        } catch (LinkageError e) {
            throw new GenericServiceException("Cannot load class [" + location + "] of service [" + name + "]: " + e, e);
        }
        Method m;
        try {
            m = c.getMethod(invoke, new Class[] {DispatchContext.class, Map.class});
        } catch (NoSuchMethodException e) {
            throw new GenericServiceException("Class [" + location + "] has no method " + invoke
                    + "(DispatchContext, Map) for service [" + name + "]", e);
        }
        if (!Modifier.isStatic(m.getModifiers())) {
            throw new GenericServiceException("Method " + location + "." + invoke + " of service [" + name + "] is not static");
        }
        method = m;
        return method;
    }

    /** Reads every servicedef/services.xml the loader sees; a name defined twice keeps its last definition. */
    public static Map readServices(ClassLoader loader) {
        Map services = new LinkedHashMap();
        if (loader == null) loader = ModelService.class.getClassLoader();
        try {
            Enumeration urls = loader.getResources(SERVICES_RESOURCE);
            int files = 0;
            while (urls.hasMoreElements()) {
                URL url = (URL) urls.nextElement();
                readServices(url, services);
                files++;
            }
            if (files == 0) {
                Debug.logWarning("No " + SERVICES_RESOURCE + " on the class path: no services are defined", module);
            }
        } catch (Exception e) {
            Debug.logError(e, "Cannot read service definitions", module);
        }
        Debug.logInfo("Loaded " + services.size() + " service definitions", module);
        return services;
    }

    /**
     * Definitions come only from the fixed classpath path servicedef/services.xml here, whereas
     * real OFBiz reads them through a separate reader from the service resources each component
     * declares.
     */
    private static void readServices(URL url, Map services) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(false);
        factory.setValidating(false);
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document doc;
        InputStream in = url.openStream();
        try {
            doc = builder.parse(in, url.toExternalForm());
        } finally {
            in.close();
        }
        // Only the service element's own attributes are read; real OFBiz also reads its nested
        // attribute and implements elements, which declare the service's parameters, and validates
        // calls against them.
        NodeList list = doc.getDocumentElement().getElementsByTagName("service");
        for (int i = 0; i < list.getLength(); i++) {
            Element e = (Element) list.item(i);
            ModelService ms = new ModelService();
            ms.name = e.getAttribute("name").trim();
            if (ms.name.length() == 0) continue;
            if (e.getAttribute("engine").length() > 0) ms.engineName = e.getAttribute("engine").trim();
            ms.location = e.getAttribute("location").trim();
            ms.invoke = e.getAttribute("invoke").trim();
            ms.description = e.getAttribute("description");
            if (e.getAttribute("use-transaction").length() > 0) {
                ms.useTransaction = !"false".equalsIgnoreCase(e.getAttribute("use-transaction").trim());
            }
            if (e.getAttribute("require-new-transaction").length() > 0) {
                ms.requireNewTransaction = "true".equalsIgnoreCase(e.getAttribute("require-new-transaction").trim());
            }
            if (e.getAttribute("transaction-timeout").length() > 0) {
                try {
                    ms.transactionTimeout = Integer.parseInt(e.getAttribute("transaction-timeout").trim());
                } catch (NumberFormatException nfe) {
                    Debug.logWarning("Bad transaction-timeout for service " + ms.name + " in " + url, module);
                }
            }
            ms.definitionLocation = url.toExternalForm();
            services.put(ms.name, ms);
        }
    }
}
