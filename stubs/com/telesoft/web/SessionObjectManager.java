/*
 * Stands in for com.telesoft.web.SessionObjectManager from the Telesoft web toolkit, which is not
 * published anywhere. It keeps the SessionObject of every live HttpSession, keyed by session id.
 * A SessionObject registers itself when it is bound into an HttpSession and is dropped again when
 * it is unbound (attribute removed or session invalidated / timed out).
 */
package com.telesoft.web;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletContext;

public class SessionObjectManager {

    /** Servlet context attribute under which the application keeps its manager. */
    public static final String CONTEXT_ATTRIBUTE = "sessions";

    private final Hashtable serverAdmin = new Hashtable();

    public SessionObjectManager() {
    }

    /** The live table of session id to SessionObject. */
    public Hashtable getServerAdmin() {
        return serverAdmin;
    }

    /** A snapshot of the registered session objects; an empty array when there are none. */
    public SessionObject[] getSessionObjects() {
        synchronized (serverAdmin) {
            return (SessionObject[]) serverAdmin.values().toArray(new SessionObject[serverAdmin.size()]);
        }
    }

    /** Drops the session object kept for this session id, if any. */
    public void setRemovedObject(String sessionId) {
        if (sessionId != null) {
            SessionObject removed = (SessionObject) serverAdmin.remove(sessionId);
            if (removed != null && removed.getSessionObjectManager() == this) {
                removed.setSessionObjectManager(null);
            }
        }
    }

    void addSessionObject(SessionObject sessionObject) {
        String sessionId = sessionObject.getSessionId();
        if (sessionId != null) {
            serverAdmin.put(sessionId, sessionObject);
            sessionObject.setSessionObjectManager(this);
        }
    }

    /**
     * The manager of a web application: the one stored under "sessions" in the servlet context,
     * else the first SessionObjectManager found among the context attributes, else null.
     */
    static SessionObjectManager findManager(ServletContext context) {
        if (context == null) {
            return null;
        }
        Object o = context.getAttribute(CONTEXT_ATTRIBUTE);
        if (o instanceof SessionObjectManager) {
            return (SessionObjectManager) o;
        }
        Enumeration names = context.getAttributeNames();
        while (names != null && names.hasMoreElements()) {
            o = context.getAttribute((String) names.nextElement());
            if (o instanceof SessionObjectManager) {
                return (SessionObjectManager) o;
            }
        }
        return null;
    }
}
