package com.fenvovex;

import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.service.GenericDispatcher;

/**
 * The test run's database and webapp. The database named by dcs3.db.url (dcs3_test, set by the
 * build) is dropped and made anew on first use and dropped again when the run ends. The webapp is
 * src/main/webapp on Jetty, started once; its start seeds the database through InitData.
 */
public final class TestSupport {

    private static GenericDelegator delegator;
    private static Server server;
    private static String baseUrl;

    private TestSupport() {
    }

    public static synchronized GenericDelegator delegator() throws Exception {
        if (delegator == null) {
            String url = System.getProperty("dcs3.db.url");
            final String db = url.replaceAll("^.*/([^/?]+)(\\?.*)?$", "$1");
            final String admin = url.replaceAll("/[^/?]+(\\?.*)?$", "/postgres");
            dropDatabase(admin, db);
            Runtime.getRuntime().addShutdownHook(new Thread(() -> dropDatabase(admin, db)));
            delegator = GenericDelegator.getGenericDelegator("default");
        }
        return delegator;
    }

    /** The dispatcher that the started webapp made. */
    public static GenericDispatcher dispatcher() throws Exception {
        webapp();
        return (GenericDispatcher) ((WebAppContext) server.getHandler()).getServletContext().getAttribute("dispatcher");
    }

    /** Starts the webapp on a free port of 127.0.0.1 and returns its base URL. */
    public static synchronized String webapp() throws Exception {
        if (server == null) {
            delegator();
            server = new Server();
            ServerConnector connector = new ServerConnector(server);
            connector.setHost("127.0.0.1");
            server.addConnector(connector);
            Configuration.ClassList.setServerDefault(server).addBefore(
                    JettyWebXmlConfiguration.class.getName(), AnnotationConfiguration.class.getName());
            WebAppContext context = new WebAppContext("src/main/webapp", "/");
            context.setParentLoaderPriority(true);
            context.setThrowUnavailableOnStartupException(true);
            server.setHandler(context);
            server.start();
            baseUrl = "http://127.0.0.1:" + connector.getLocalPort();
        }
        return baseUrl;
    }

    private static void dropDatabase(String adminUrl, String db) {
        try (Connection c = DriverManager.getConnection(adminUrl, System.getProperty("dcs3.db.user", "postgres"), "");
             Statement s = c.createStatement()) {
            s.execute("DROP DATABASE IF EXISTS " + db + " WITH (FORCE)");
        } catch (Exception e) {
            System.err.println("Could not drop " + db + ": " + e.getMessage());
        }
    }
}
