/*
 * Stands in for org.apache.taglibs.velocity.JSPContext from the Jakarta Taglibs sandbox
 * "velocity" taglib, which was never released. A Velocity Context over the scopes of a JSP page:
 * get looks a name up in page, request, session and application scope, in that order; put stores
 * into page scope; remove takes the name out of the scope where get would find it.
 */
package org.apache.taglibs.velocity;

import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.servlet.jsp.PageContext;

import org.apache.velocity.context.Context;

public class JSPContext implements Context {

    private static final int[] SCOPES = {
        PageContext.PAGE_SCOPE, PageContext.REQUEST_SCOPE, PageContext.SESSION_SCOPE, PageContext.APPLICATION_SCOPE
    };

    private final PageContext pageContext;

    public JSPContext(PageContext pageContext) {
        this.pageContext = pageContext;
    }

    public PageContext getPageContext() {
        return pageContext;
    }

    public Object put(String key, Object value) {
        if (key == null || pageContext == null) {
            return null;
        }
        Object old = pageContext.getAttribute(key, PageContext.PAGE_SCOPE);
        if (value == null) {
            pageContext.removeAttribute(key, PageContext.PAGE_SCOPE);
        } else {
            pageContext.setAttribute(key, value, PageContext.PAGE_SCOPE);
        }
        return old;
    }

    public Object get(String key) {
        if (key == null || pageContext == null) {
            return null;
        }
        int scope = findScope(key);
        return scope == 0 ? null : pageContext.getAttribute(key, scope);
    }

    public boolean containsKey(Object key) {
        if (!(key instanceof String) || pageContext == null) {
            return false;
        }
        return findScope((String) key) != 0;
    }

    public Object[] getKeys() {
        Set keys = new LinkedHashSet();
        if (pageContext != null) {
            for (int i = 0; i < SCOPES.length; i++) {
                Enumeration names = attributeNames(SCOPES[i]);
                while (names != null && names.hasMoreElements()) {
                    keys.add(names.nextElement());
                }
            }
        }
        return keys.toArray();
    }

    public Object remove(Object key) {
        if (!(key instanceof String) || pageContext == null) {
            return null;
        }
        int scope = findScope((String) key);
        if (scope == 0) {
            return null;
        }
        Object old = pageContext.getAttribute((String) key, scope);
        pageContext.removeAttribute((String) key, scope);
        return old;
    }

    /** The first scope holding the name, or 0 when none does. */
    private int findScope(String key) {
        for (int i = 0; i < SCOPES.length; i++) {
            if (SCOPES[i] == PageContext.SESSION_SCOPE && pageContext.getSession() == null) {
                continue;
            }
            try {
                if (pageContext.getAttribute(key, SCOPES[i]) != null) {
                    return SCOPES[i];
                }
            } catch (IllegalStateException e) {
                // an invalidated session holds nothing
            }
        }
        return 0;
    }

    private Enumeration attributeNames(int scope) {
        if (scope == PageContext.SESSION_SCOPE && pageContext.getSession() == null) {
            return null;
        }
        try {
            return pageContext.getAttributeNamesInScope(scope);
        } catch (IllegalStateException e) {
            return null;
        }
    }
}
