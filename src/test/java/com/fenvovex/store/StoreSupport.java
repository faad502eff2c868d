/*
 * Starts the /store web application in an embedded Jetty server once per JVM and seeds the ERP
 * data the store needs. That data is a warehouse, division, operator, tax row, anonymous customer,
 * a one-category catalog, the TEST STORE website (saved through the web control screen), items and
 * customers with logins. Every helper goes through delegator(), so TestSupport.webapp() runs
 * before any row is touched. item() needs website() to have run, since it files the item under the
 * website's catalog. After a test changes the website on the screen, readWebsites() makes the
 * running store read it again. Shopper is the store-side HTTP client; it keeps cookies and follows
 * redirects itself.
 */
package com.fenvovex.store;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;

/**
 * The store context (/store, WEB-INF/web-store.xml) started as `mvn jetty:run` starts it beside
 * the ERP, and the store's website, its warehouse, anonymous customer and an item, the website
 * added through the Web control screen.
 */
public class StoreSupport {

    /**
     * Shared with tests that resave the website form, so the fields they post match what website()
     * saved.
     */
    static final String WAREHOUSE = "SW1";
    static final String CUSTOMER = "990001";
    static final String DIVISION = "W1";
    static final String OPERATOR = "webop";

    /**
     * Set once by store() and reused by every later caller; nothing here stops it.
     */
    private static Server server;
    private static String baseUrl;

    protected StoreSupport() {
    }

    /**
     * Every helper gets its delegator here, so TestSupport.webapp() runs before the first row is
     * read or written.
     */
    static GenericDelegator delegator() throws Exception {
        TestSupport.webapp();
        return TestSupport.delegator();
    }

    /** The store's base URL, e.g. http://127.0.0.1:1234/store. */
    public static synchronized String store() throws Exception {
        // The null check runs under the class lock, so concurrent first callers start only one
        // server.
        if (server == null) {
            TestSupport.webapp();
            server = new Server();
            // No port is set, so Jetty binds a free one, which getLocalPort() reports once the
            // server has started.
            ServerConnector connector = new ServerConnector(server);
            connector.setHost("127.0.0.1");
            server.addConnector(connector);
            // Puts annotation scanning before jetty-web.xml processing in the server's
            // configuration list, so annotated components of the webapp are found.
            Configuration.ClassList.setServerDefault(server).addBefore(
                    JettyWebXmlConfiguration.class.getName(), AnnotationConfiguration.class.getName());
            WebAppContext context = new WebAppContext("src/main/webapp", "/store");
            context.setDescriptor("src/main/webapp/WEB-INF/web-store.xml");
            // With parent-first loading, classes on the test classpath come from the test's class
            // loader rather than being loaded again by the webapp's.
            context.setParentLoaderPriority(true);
            // Makes server.start() throw when the webapp fails to start, so the first caller fails
            // at once.
            context.setThrowUnavailableOnStartupException(true);
            server.setHandler(context);
            server.start();
            // Built only after start(), because the connector's local port is known only then.
            baseUrl = "http://127.0.0.1:" + connector.getLocalPort() + "/store";
        }
        return baseUrl;
    }

    /** Reads the websites again, as the store does when it starts. */
    public static void readWebsites() throws Exception {
        // Ensures the server exists before its handler is read.
        store();
        // The store keeps its websites in the "webapp" context attribute; calling init with the
        // context makes it read them again, so settings saved on the screen after startup take
        // effect.
        javax.servlet.ServletContext context = ((WebAppContext) server.getHandler()).getServletContext();
        ((com.fenvovex.rules.WebappValue) context.getAttribute("webapp")).init(context);
    }

    /** The store's website, added by the operator "tester" when there is none. */
    public static GenericValue website() throws Exception {
        return website(TestSupport.browser());
    }

    /** The store's website; added through fm/webcontrol.jsp when there is none. */
    public static synchronized GenericValue website(TestSupport.Browser b) throws Exception {
        GenericDelegator delegator = delegator();
        // Looks the website up by name, so later calls reuse the one the first call saved.
        List l = delegator.findByAnd("Website", UtilMisc.toMap("name", "TEST STORE"));
        if (l.isEmpty()) {
            // The save form names WAREHOUSE, CUSTOMER and OPERATOR, so their rows are created
            // first.
            warehouse();
            Long catalogId = catalog();
            b.get("/fm/webcontrol.jsp?action=new");
            // Saves through the screen as an operator would. The result page is not checked; the
            // lookup below tells whether the row was added.
            b.post("/fm/webcontrol.jsp", "action=save&name=TEST+STORE&hostName=127.0.0.1&templateName=basic"
                    + "&bypassFreight=1&cartCatalogId=" + catalogId + "&warehouseCode=" + WAREHOUSE + "&customerCode=" + CUSTOMER + "&loginName=" + OPERATOR + "&filterVersion=2");
            l = delegator.findByAnd("Website", UtilMisc.toMap("name", "TEST STORE"));
            // The catalog was created before the website had an id, so it is linked back here. If
            // the save failed, the catalog stays unlinked and null is returned.
            if (!l.isEmpty()) {
                GenericValue catalog = delegator.findByPrimaryKey("CartCatalog", UtilMisc.toMap("cartCatalogId", catalogId));
                catalog.set("websiteId", ((GenericValue) l.get(0)).get("websiteId"));
                catalog.store();
            }
        }
        return l.isEmpty() ? null : (GenericValue) l.get(0);
    }

    /** A catalog of one category, its root node at "/". */
    private static Long catalog() throws Exception {
        GenericDelegator delegator = delegator();
        // Each call creates a new category, node and catalog with fresh sequence ids; website()
        // calls it only when no website is found.
        Long categoryId = delegator.getNextSeqIdLong("CartCategory");
        delegator.create("CartCategory", UtilMisc.toMap("cartCategoryId", categoryId, "description", "ALL ITEMS", "urlText", "/"));
        Long nodeId = delegator.getNextSeqIdLong("CatalogNode");
        delegator.create("CatalogNode", UtilMisc.toMap("catalogNodeId", nodeId, "cartCategoryId", categoryId,
                "parentCatalogNodeId", new Long(0), "description", "ALL ITEMS", "urlText", "/"));
        Long catalogId = delegator.getNextSeqIdLong("CartCatalog");
        delegator.create("CartCatalog", UtilMisc.toMap("cartCatalogId", catalogId, "catalogNodeId", nodeId,
                "description", "WEB CATALOG", "urlText", "", "catalogType", "C"));
        return catalogId;
    }

    private static void warehouse() throws Exception {
        GenericDelegator delegator = delegator();
        // Each row is created only when its key is missing, so repeated calls leave existing rows
        // and their values untouched.
        if (delegator.findByPrimaryKey("Warehouse", UtilMisc.toMap("warehouseCode", WAREHOUSE)) == null) {
            delegator.create("Warehouse", UtilMisc.toMap("warehouseCode", WAREHOUSE, "name", "WEB WAREHOUSE"));
        }
        if (delegator.findByPrimaryKey("Division", UtilMisc.toMap("divisionCode", DIVISION)) == null) {
            // The division's order and invoice counters start at 0.
            delegator.create("Division", UtilMisc.toMap("divisionCode", DIVISION, "name", "WEB DIVISION",
                    "lastOrderCode", new Long(0), "lastInvoiceCode", new Long(0)));
        }
        if (delegator.findByPrimaryKey("Operator", UtilMisc.toMap("loginName", OPERATOR)) == null) {
            // The operator is placed in DIVISION; WebControlTest shows the screen refusing an
            // operator with no division.
            delegator.create("Operator", UtilMisc.toMap("loginName", OPERATOR, "fullName", "Web Operator",
                    "securityCode", "Z9", "status", "A", "divisionCode", DIVISION,
                    "operatorId", delegator.getNextSeqIdLong("Operator")));
        }
        // The key (state WT, empty county and city) matches the tax codes given to every customer
        // created here, with a rate of 0.
        if (delegator.findByPrimaryKey("Tax", UtilMisc.toMap("stateTaxCode", "WT", "countyTaxCode", "", "cityTaxCode", "")) == null) {
            delegator.create("Tax", UtilMisc.toMap("stateTaxCode", "WT", "countyTaxCode", "", "cityTaxCode", "",
                    "authorityName", "WEB TAX", "rate", new Double(0)));
        }
        if (delegator.findByPrimaryKey("Customer", UtilMisc.toMap("customerCode", CUSTOMER)) == null) {
            // Price class 0001 matches the ItemPrice rows that item() creates, so this customer
            // finds a price.
            delegator.create("Customer", UtilMisc.toMap("customerCode", CUSTOMER, "name1", "WEB CUSTOMER", "status", "A",
                    "balance", new Double(0), "creditLimit", new Double(100000), "stateTaxCode", "WT",
                    "countyTaxCode", "", "cityTaxCode", "", "lineDiscountRate", new Double(0),
                    "commissionRate", new Double(0), "acceptBackOrderFlag", "Y", "priceClassCode", "0001", "defaultTaxableFlag", "N"));
        }
    }

    /**
     * An item stocked in the store's warehouse, priced for every customer, in the category of the
     * website's catalog; returns its itemId.
     */
    public static Long item(String itemCode, String description, double price) throws Exception {
        GenericDelegator delegator = delegator();
        warehouse();
        // An existing item is returned as it is: the price, stock and category from the first call
        // remain, whatever price is passed now.
        GenericValue item = delegator.findByPrimaryKey("Item", UtilMisc.toMap("itemCode", itemCode));
        if (item == null) {
            item = delegator.create("Item", UtilMisc.toMap("itemCode", itemCode, "itemId", delegator.getNextSeqIdLong("Item"),
                    "description1", description, "sellingUomCode", "EA", "pricingUomCode", "EA", "status", "A",
                    "serialLotFlag", "N"));
            // A single price, for class 0001, the class given to every customer created in this
            // class.
            delegator.create("ItemPrice", UtilMisc.toMap("itemCode", itemCode, "priceClassCode", "0001",
                    "unitPrice", new Double(price), "discount", new Double(0)));
            // Starts from the rules class's default warehouse-item fields, then sets 100 on hand
            // and costs of 1.
            Map m = com.fenvovex.rules.WarehouseItemValue.getNewWhItemMap();
            m.putAll(UtilMisc.toMap("itemCode", itemCode, "warehouseCode", WAREHOUSE, "stockingUomCode", "EA",
                    "quantity", new Double(100), "averageCost", new Double(1), "lastCost", new Double(1),
                    "standardCost", new Double(1)));
            delegator.create("WarehouseItem", m);
            // Requires the TEST STORE website; with none, get(0) throws IndexOutOfBoundsException.
            // The chain website, catalog, node yields the category the item is filed under, so the
            // item shows in the store's catalog.
            GenericValue website = (GenericValue) delegator.findByAnd("Website", UtilMisc.toMap("name", "TEST STORE")).get(0);
            GenericValue catalog = delegator.findByPrimaryKey("CartCatalog", UtilMisc.toMap("cartCatalogId", website.get("cartCatalogId")));
            GenericValue node = delegator.findByPrimaryKey("CatalogNode", UtilMisc.toMap("catalogNodeId", catalog.get("catalogNodeId")));
            delegator.create("ItemCategory", UtilMisc.toMap("itemCategoryId", delegator.getNextSeqIdLong("ItemCategory"),
                    "cartCategoryId", node.get("cartCategoryId"), "itemCode", itemCode, "itemId", item.get("itemId"),
                    "displayOrder", new Long(0)));
        }
        return item.getLong("itemId");
    }

    /** A customer with a web login (Contact and ContactWebsite, registered) on the website. */
    public static void customerWithLogin(GenericValue website, String customerCode, String email, String password) throws Exception {
        GenericDelegator delegator = delegator();
        // An existing customer code returns at once, so a later call does not change its e-mail or
        // password.
        if (delegator.findByPrimaryKey("Customer", UtilMisc.toMap("customerCode", customerCode)) != null) {
            return;
        }
        Long customerId = delegator.getNextSeqIdLong("Customer");
        delegator.create("Customer", UtilMisc.toMap("customerCode", customerCode, "customerId", customerId, "name1", "PAT BUYER",
                "address1", "1 MAIN ST", "city", "SPRINGFIELD", "state", "IL", "zip", "62701", "status", "A",
                "balance", new Double(0), "creditLimit", new Double(100000), "stateTaxCode", "WT", "countyTaxCode", "",
                "cityTaxCode", "", "lineDiscountRate", new Double(0), "commissionRate", new Double(0),
                "acceptBackOrderFlag", "Y", "priceClassCode", "0001", "defaultTaxableFlag", "N"));
        Long contactId = delegator.getNextSeqIdLong("Contact");
        // The e-mail is stored upper-cased in both Contact and ContactWebsite; the password is
        // stored as given.
        delegator.create("Contact", UtilMisc.toMap("contactId", contactId, "cvCode", customerCode, "cvFlag", "C",
                "contactName", "PAT BUYER", "emailAddress", email.toUpperCase(), "password", password));
        // Ties the contact to this website and customer, marked as registered.
        delegator.create("ContactWebsite", UtilMisc.toMap("contactWebsiteId", delegator.getNextSeqIdLong("ContactWebsite"),
                "contactId", contactId, "websiteId", website.getLong("websiteId"), "customerId", customerId,
                "cvCode", customerCode, "cvFlag", "C", "emailAddress", email.toUpperCase(), "registered", "Y", "password", password));
    }

    /** Sets a company setting (AttributeType/AttributeValue of entity Company). */
    public static void companyAttribute(String code, String value) throws Exception {
        GenericDelegator delegator = delegator();
        // The attribute type is found by code for entity Company, or created if missing.
        List l = delegator.findByAnd("AttributeType", UtilMisc.toMap("attributeTypeCode", code, "entityName", "Company"));
        Long typeId;
        if (l.isEmpty()) {
            typeId = delegator.getNextSeqIdLong("AttributeType");
            delegator.create("AttributeType", UtilMisc.toMap("attributeTypeId", typeId, "attributeTypeCode", code, "entityName", "Company"));
        } else {
            typeId = ((GenericValue) l.get(0)).getLong("attributeTypeId");
        }
        // All earlier values of the type are removed first, so exactly one value remains after the
        // create.
        delegator.removeByAnd("AttributeValue", UtilMisc.toMap("attributeTypeId", typeId));
        delegator.create("AttributeValue", UtilMisc.toMap("attributeValueId", delegator.getNextSeqIdLong("AttributeValue"),
                "attributeTypeId", typeId, "attributeTypeCode", code, "attributeValue", value, "entityName", "Company"));
    }

    /**
     * A shopper's browser on the store: one session cookie, redirects followed. The store writes
     * its own addresses as https (or http) on the website's ports; they are read as addresses of
     * the store started here, as a TLS front would pass them on. Other addresses (the payment
     * stand-in) are fetched as they are.
     */
    public static final class Shopper {
        /**
         * Maps each cookie name to its "name=value" text. A later Set-Cookie with the same name
         * replaces the value, and the map keeps the order names were first seen.
         */
        private final Map<String, String> cookies = new java.util.LinkedHashMap<String, String>();
        /**
         * Status of the last response, after any redirects.
         */
        int status;
        /** The last address fetched. */
        String url;

        public String get(String path) throws Exception {
            return send(path, null);
        }

        public String post(String path, String form) throws Exception {
            return send(path, form);
        }

        public int status() {
            return status;
        }

        /** The last address fetched. */
        public String url() {
            return url;
        }

        private String send(String path, String form) throws Exception {
            url = path.startsWith("http") ? path.replaceFirst("^https?://127\\.0\\.0\\.1(:[0-9]+)?/store(?=/|$)", store()) : store() + path;
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            // Redirects are followed by hand below, so cookies set on a redirect response are kept
            // and its Location is rewritten like any other address.
            c.setInstanceFollowRedirects(false);
            // Cookies go only to store addresses, never to other hosts such as the local PayPal
            // server.
            if (!cookies.isEmpty() && url.startsWith(store())) {
                c.setRequestProperty("Cookie", String.join("; ", cookies.values()));
            }
            if (form != null) {
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            status = c.getResponseCode();
            // Only the name=value part of each Set-Cookie is kept; attributes such as Path are
            // dropped.
            List<String> setCookies = c.getHeaderFields().get("Set-Cookie");
            if (setCookies != null && url.startsWith(store())) {
                for (String setCookie : setCookies) {
                    String cookie = setCookie.split(";", 2)[0];
                    cookies.put(cookie.split("=", 2)[0], cookie);
                }
            }
            // Only 301 and 302 are followed, always as a GET without the form; status and url then
            // describe the final response.
            if (status == 302 || status == 301) {
                return send(c.getHeaderField("Location"), null);
            }
            // Error statuses are read from the error stream, which may be null, giving an empty
            // page.
            try (InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream()) {
                return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
    }
}
