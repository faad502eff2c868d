package com.fenvovex.util;

import com.fenvovex.rules.PurchaseOrderHeaderValue;

/**
 * <P class="intro">Holds a purchase order header together with the session that changed it.
 */
public class DirtyPurchaseOrder {

	/**
	 * 
	 * @param header
	 * @param session
	 */
	public DirtyPurchaseOrder(PurchaseOrderHeaderValue header, SessionInfo session) {
		this.header = header;
		this.session=session;
	}

	/**
	 * Members
	 */
	private PurchaseOrderHeaderValue header;
	private SessionInfo session;
	/**
	 * This field is set only through setOperatorLoginName; the constructor leaves it null.
	 */
	private String loginName;
	/**
	 * @return the header
	 */
	public PurchaseOrderHeaderValue getHeader() {
		return header;
	}
	/**
	 * @param header the header to set
	 */
	public void setHeader(PurchaseOrderHeaderValue header) {
		this.header = header;
	}
	
	/**
	 * @return the loginName
	 */
	public String getOperatorLoginName() {
		return loginName;
	}

	/**
	 * @param loginName the loginName to set
	 */
	public void setOperatorLoginName(String loginName) {
		this.loginName = loginName;
	}
	
	/**
	 * @return the session
	 */
	public SessionInfo getSession() {
		return session;
	}

	/**
	 * @param session the session to set
	 */
	public void setSession(SessionInfo session) {
		this.session = session;
	}
	
	
	/**
	 * To check whether the session is active or not..(i.e. whether session invalidated or not)
	 *
	 */
	public Boolean getIsSessionInvalid(){
		try{
			// Accessing attributes of an invalidated HttpSession throws IllegalStateException.
			// That exception is the only signal used here. A null session or null inner session
			// would raise a NullPointerException instead.
			this.session.getSession().getAttributeNames();
		}catch(IllegalStateException ise){
			return true;
		}
		return false;
	}


	  public String toString()
	  {
	    String returnString = "";

	    if(this.header != null) {
	    	// The result is "divisionCode-poCode", followed by the session id when a session is
	    	// present. It is empty when both the header and the session are null.
	    	returnString = this.header.getString("divisionCode") + "-" + this.header.getString("poCode");
	    }

	    if(this.session != null) {
	    	returnString = returnString+" "+this.session.getSessionId();
	    }
	    
	    return returnString;
	  }
}
