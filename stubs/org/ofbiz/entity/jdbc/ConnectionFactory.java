/* Stands in for the OFBiz entity engine, written from the application's calls. */
package org.ofbiz.entity.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/** JDBC connections to PostgreSQL, with a small pool of idle autocommit connections. */
public class ConnectionFactory {
    private static final int MAX_IDLE = 16;
    private static final long CHECK_AFTER_MILLIS = 30000L;
    private static final Map pools = new HashMap();   // key -> LinkedList of Object[] {Connection, Long idleSince}
    private static final Map keys = new java.util.WeakHashMap();   // Connection -> key

    static {
        try { Class.forName("org.postgresql.Driver"); } catch (ClassNotFoundException e) { System.err.println("PostgreSQL JDBC driver not found: " + e); }
    }

    /**
     * A new connection, not pooled; the caller closes it. Inside a transaction a failed
     * statement is rolled back alone (autosave), so the transaction can go on.
     */
    public static Connection newConnection(String url, String user, String password) throws SQLException {
        java.util.Properties props = new java.util.Properties();
        props.setProperty("user", user == null ? "" : user);
        props.setProperty("password", password == null ? "" : password);
        if (url.indexOf("autosave=") < 0) props.setProperty("autosave", "always");
        return DriverManager.getConnection(url, props);
    }

    /** A pooled autocommit connection; give it back with release. */
    public static Connection getConnection(String url, String user, String password) throws SQLException {
        String key = url + "|" + user;
        while (true) {
            Object[] idle = null;
            synchronized (pools) {
                LinkedList pool = (LinkedList) pools.get(key);
                if (pool != null && !pool.isEmpty()) idle = (Object[]) pool.removeFirst();
            }
            if (idle == null) break;
            Connection c = (Connection) idle[0];
            try {
                long since = ((Long) idle[1]).longValue();
                if (c.isClosed()) continue;
                if (System.currentTimeMillis() - since > CHECK_AFTER_MILLIS && !c.isValid(2)) { c.close(); continue; }
                return c;
            } catch (SQLException e) {
                try { c.close(); } catch (SQLException e2) { }
            }
        }
        Connection c = newConnection(url, user, password);
        synchronized (pools) { keys.put(c, key); }
        return c;
    }

    /** Returns a connection got from getConnection; it is closed when it is not reusable. */
    public static void release(Connection c) {
        if (c == null) return;
        try {
            if (c.isClosed()) return;
            if (!c.getAutoCommit()) {
                try { c.rollback(); } catch (SQLException e) { }
                c.setAutoCommit(true);
            }
            synchronized (pools) {
                String key = (String) keys.get(c);
                if (key != null) {
                    LinkedList pool = (LinkedList) pools.get(key);
                    if (pool == null) { pool = new LinkedList(); pools.put(key, pool); }
                    if (pool.size() < MAX_IDLE) {
                        pool.addFirst(new Object[] { c, Long.valueOf(System.currentTimeMillis()) });
                        return;
                    }
                }
            }
            c.close();
        } catch (SQLException e) {
            try { c.close(); } catch (SQLException e2) { }
        }
    }
}
