package com.fenvovex;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;

import com.fenvovex.rules.OperatorValue;
import org.ofbiz.base.util.UtilMisc;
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
            // report files are numbered from the database: those of an earlier run would be served again
            java.nio.file.Path data = java.nio.file.Paths.get(System.getProperty("dcs3.data.dir"));
            if (java.nio.file.Files.exists(data)) {
                try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(data)) {
                    files.sorted(java.util.Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
                }
            }
            Runtime.getRuntime().addShutdownHook(new Thread(() -> dropDatabase(admin, db)));
            delegator = GenericDelegator.getGenericDelegator("default");
        }
        return delegator;
    }

    /** Creates the row unless one with its primary key is on file. */
    public static void createIfMissing(String entity, Object... pairs) throws Exception {
        Map m = new HashMap();
        for (int i = 0; i < pairs.length; i += 2) m.put(pairs[i], pairs[i + 1]);
        createIfMissing(entity, m);
    }

    public static void createIfMissing(String entity, Map m) throws Exception {
        if (delegator().findByPrimaryKey(entity, delegator().makeValue(entity, m).getPrimaryKey().getAllFields()) == null) delegator().create(entity, m);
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

    /**
     * A browser logged in to the webapp as operator "tester" (security code Z9), made the way the
     * login page makes the first operator when it is missing.
     */
    public static Browser browser() throws Exception {
        webapp();
        if (delegator.findByPrimaryKey("Operator", UtilMisc.toMap("loginName", "tester")) == null) {
            Map m = new HashMap();
            m.put("loginName", "tester");
            m.put("fullName", "Tester");
            m.put("password", OperatorValue.crypt("tester"));
            m.put("securityCode", "Z9");
            m.put("status", "A");
            m.put("operatorId", delegator.getNextSeqIdLong("Operator"));
            delegator.create("Operator", m);
        }
        Browser browser = new Browser();
        browser.post("/login.jsp", "loginName=tester&password=tester");
        return browser;
    }

    /** HTTP to the webapp with one session cookie; redirects are followed. */
    public static final class Browser {
        private String cookie;
        public int status;

        public String get(String path) throws Exception {
            return send(path, null);
        }

        public String post(String path, String form) throws Exception {
            return send(path, form);
        }

        private String send(String path, String form) throws Exception {
            HttpURLConnection c = (HttpURLConnection) new URL(path.startsWith("http") ? path : webapp() + path).openConnection();
            c.setInstanceFollowRedirects(false);
            if (cookie != null) {
                c.setRequestProperty("Cookie", cookie);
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
            String setCookie = c.getHeaderField("Set-Cookie");
            if (setCookie != null) {
                cookie = setCookie.split(";", 2)[0];
            }
            if (status == 302 || status == 301) {
                return send(c.getHeaderField("Location"), null);
            }
            try (InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream()) {
                return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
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
