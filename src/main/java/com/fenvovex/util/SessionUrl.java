/*
 * Holds a URI, a parameter map and a session id, and joins them into a URL. The session id goes in
 * as a ;jsessionid path parameter and the map becomes the query string.
 */
package com.fenvovex.util;

import java.util.Iterator;
import java.util.Map;

public class SessionUrl {
	public String uri;
	public Map parameters;
	public String sessionId;
	public void setSessionId (String sessionId){
		this.sessionId = sessionId;
	}
	public String getSessionId (){
		return sessionId;
	}
	public void setParameters (Map parameters) {
		this.parameters = parameters;
	}
	public Map getParameters () {
		return parameters;
	}
	public void setUri (String uri) {
		this.uri = uri;
	}
	public String getUri () {
		return uri;
	}
	/**
	 * Gives an empty string for an empty map; otherwise it writes ?key=value pairs joined by &, in
	 * the map's key order, using each value's string form as it is.
	 */
	public String getParameterString () {
		StringBuffer buf = new StringBuffer ();
		Map parameters = getParameters ();
		Iterator iterator = parameters.keySet ().iterator ();
		if (iterator.hasNext ())
			buf.append ("?");
		while (iterator.hasNext ()) {
			String key = (String)iterator.next ();
			buf.append (key);
			buf.append ("=");
			buf.append (parameters.get (key));
			if (iterator.hasNext ())
				buf.append ("&");
		}
		return buf.toString ();
	}
	/**
	 * For uri /a, id s1 and one parameter x=1 this gives /a;jsessionid=s1?x=1.
	 */
	public String getUrl () {
		StringBuffer buf = new StringBuffer (getUri ());
		buf.append (";jsessionid=");
		buf.append (getSessionId ());
		buf.append (getParameterString ());
		return buf.toString ();
	}
	public SessionUrl (String uri, Map parameters, String sessionid) {
		setUri (uri);
		setParameters (parameters);
		setSessionId (sessionid);
	}
}
