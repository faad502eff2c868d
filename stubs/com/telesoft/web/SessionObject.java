/*
 * Stands in for com.telesoft.web.SessionObject from the Telesoft web toolkit, which is not
 * published anywhere. A session-scoped bean: when it is stored as an HttpSession attribute it
 * remembers its session and registers with the application's SessionObjectManager; when it is
 * unbound (removed, replaced, or the session ends) it is dropped from that manager.
 */
package com.telesoft.web;

import java.io.Serializable;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

public class SessionObject implements HttpSessionBindingListener, Serializable {

    private transient HttpSession session;
    private String sessionId;
    private transient SessionObjectManager sessionObjectManager;

    public SessionObject() {
    }

    /** The HttpSession this object is bound to, or null before it is bound. */
    public HttpSession getSession() {
        return session;
    }

    /** The id of the HttpSession this object is bound to, or null before it is bound. */
    public String getSessionId() {
        return sessionId;
    }

    /** The manager this object is registered with, or null when it is not registered. */
    public SessionObjectManager getSessionObjectManager() {
        return sessionObjectManager;
    }

    void setSessionObjectManager(SessionObjectManager sessionObjectManager) {
        this.sessionObjectManager = sessionObjectManager;
    }

    public void valueBound(HttpSessionBindingEvent event) {
        HttpSession boundSession = event.getSession();
        if (boundSession == null) {
            return;
        }
        this.session = boundSession;
        this.sessionId = boundSession.getId();
        SessionObjectManager manager = SessionObjectManager.findManager(boundSession.getServletContext());
        if (manager != null) {
            manager.addSessionObject(this);
        }
    }

    public void valueUnbound(HttpSessionBindingEvent event) {
        SessionObjectManager manager = sessionObjectManager;
        // When the attribute is replaced by another object of the same session, the new object
        // has already taken this id in the manager and must stay.
        if (manager != null && sessionId != null && manager.getServerAdmin().get(sessionId) == this) {
            manager.setRemovedObject(sessionId);
        }
    }
}
