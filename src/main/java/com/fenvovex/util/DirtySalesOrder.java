package com.fenvovex.util;

import com.fenvovex.rules.SalesOrderHeaderValue;

/**
 * <P class="intro">Holds a sales order header together with the session that changed it.
 */
public class DirtySalesOrder {

	/**
	 * 
	 * @param header
	 * @param session
	 */
	public DirtySalesOrder(SalesOrderHeaderValue header, SessionInfo session) {
		this.header = header;
		this.session=session;
	}

	/**
	 * Members
	 */
	private SalesOrderHeaderValue header;
	private SessionInfo session;
	/**
	 * @return the header
	 */
	public SalesOrderHeaderValue getHeader() {
		return header;
	}
	/**
	 * @param header the header to set
	 */
	public void setHeader(SalesOrderHeaderValue header) {
		this.header = header;
	}
	
	public SessionInfo getSession() {
		return session;
	}

	public void setSession(SessionInfo session) {
		this.session = session;
	}
	

	  public String toString()
	  {
	    String returnString = "";

	    if(this.header != null) {
	    	// The result is "divisionCode-orderCode", followed by the session id when a session is
	    	// present.
	    	returnString = this.header.getString("divisionCode") + "-" + this.header.getString("orderCode");
	    }
	    if(this.session != null) {
	    	returnString = returnString+" "+this.session.getSessionId();
	    }
	    return returnString;
	  }
}
