/*
 * Adds invoice selection to the inherited list handling. After WebListManager processes the
 * request, a non-blank invoiceCode parameter is matched against the codes in the current list. The
 * first matching invoice is stored in the session as "invoice".
 */
package com.fenvovex.web;

import com.fenvovex.rules.InvoiceHeaderValue;
import com.fenvovex.rules.WebLoginValue;

import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.ofbiz.entity.GenericEntityException;

public class InvoiceListManager extends WebListManager {

    public InvoiceListManager() {
    }

    public InvoiceListManager(WebLoginValue webLogin, int listType) { 
	this.setWebLogin(webLogin);
        this.setListType(listType);
    }

    public void processRequest(HttpSession session, HttpServletRequest request) throws GenericEntityException { 

	super.processRequest((HttpServletRequest)request);
	String invoiceCode = request.getParameter("invoiceCode");

        if (invoiceCode!=null && invoiceCode.trim().length()>0) {
	    List l = this.getList();
	    Iterator it = l.iterator();
	    while (it.hasNext()) {
		InvoiceHeaderValue invoice = (InvoiceHeaderValue)it.next();
		String tmpCode = invoice.getString("invoiceCode");
		// With no match the session is left unchanged, so an earlier "invoice" attribute stays in
		// place.
		if (tmpCode!=null && tmpCode.equals(invoiceCode)) {
		    session.setAttribute("invoice",invoice);
		    return;
		}
	    }
	}
    }

}
