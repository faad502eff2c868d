/*
 * Resolves each storefront request into the page to render, acting as a URL rewrite rule. init
 * pulls the entity delegator and service dispatcher from the servlet context, and matches hands
 * each request to one of two handlers according to a flag left by earlier filters. The older
 * handler strips the context path, splits the decoded URI into segments and runs a long chain of
 * checks on the last segment. Many of those actions (login, account activation, password reset,
 * ship-to and card editing, cart and checkout steps) pop that segment, so the next check sees the
 * one before it. Cart and login state live in the session's WebOrderPage, while session attributes
 * such as afterLoginSpecialPage, activateCustomer and useShipToWhere carry a choice from one
 * request to a later one. The chosen page, catalog node, paging data and helpers are left as
 * request attributes, with the page wrapped in a PageDocumentFinder under "websitePage".
 */
package com.fenvovex.web;

import com.fenvovex.page.store.WebOrderPage;
import com.fenvovex.rules.CartCatalogValue;
import com.fenvovex.rules.CartCategoryValue;
import com.fenvovex.rules.CatalogNodeValue;
import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.rules.ContactValue;
import com.fenvovex.rules.CustomerCreditCardValue;
import com.fenvovex.rules.CustomerValue;
import com.fenvovex.rules.DocumentValue;
import com.fenvovex.rules.ItemAttributeGroupValue;
import com.fenvovex.rules.ItemValue;
import com.fenvovex.rules.OperatorValue;
import com.fenvovex.rules.SalesOrderDetailValue;
import com.fenvovex.rules.WebsitePageValue;
import com.fenvovex.rules.WebsiteValue;
import com.fenvovex.shipping.RatedShipment;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.EmailUtil;
import com.fenvovex.web.search.WebSearchBean;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import java.util.Enumeration;
import org.ofbiz.base.util.BshUtil;
import org.ofbiz.base.util.Debug;
import org.ofbiz.base.util.HttpClient;
import org.ofbiz.base.util.HttpClientException;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.condition.EntityComparisonOperator;
import org.ofbiz.entity.condition.EntityExpr;
import org.ofbiz.service.GenericDispatcher;
import org.tuckey.web.filters.urlrewrite.extend.RewriteRule;

/**
 * Extends the urlrewrite RewriteRule, whose filter treats a non-null match from matches as this
 * rule applying and null as no match; the null returns below are how template, temp,
 * document-store and static paths are left to be served as they are.
 */
public class WebsitePageFinderRule extends RewriteRule {
	
    /**
     * Entity delegator read from the servlet context attribute "delegator" in init; the lookups in
     * matchesOld and addToCart go through it, so init has to have run before requests arrive.
     */
    private GenericDelegator delegator;
    /**
     * Service dispatcher from the "dispatcher" context attribute; here it is only handed to
     * WebFunctions to send the password-reset and order-confirmation emails.
     */
    private GenericDispatcher dispatcher;
    
    /**
     * WebUtil built for the latest request by either handler and also stored as the "webUtil"
     * request attribute; the order-confirmation email passes this field, while the superuser and
     * shipping branches read the attribute back instead.
     */
    private WebUtil webUtil;
    
    /**
     * Servlet context saved by init; matchesNew passes it to the redirect script as "application",
     * and both handlers pass it to each new WebUtil.
     */
    ServletContext context;
	
    /**
     * Performs no setup and reports success; the fields are filled in init instead.
     */
    public boolean initialise(ServletConfig sc) {
    	    	
    	return true;
    	
    }
    
	/**
	 * Stores the context, prints every context attribute name to standard out, then reads the
	 * delegator and dispatcher from their attributes. If an attribute is absent the cast yields
	 * null and that field stays null.
	 */
	public boolean init(ServletContext context) {
		this.context = context;
		
		System.out.println("CONTEXT: " + context.getAttributeNames());
		Enumeration e = context.getAttributeNames();
		while (e.hasMoreElements()) {
			System.out.println("HERE WE GO: " + e.nextElement());
		}
		
		delegator = (GenericDelegator) context.getAttribute("delegator");
		dispatcher = (GenericDispatcher) context.getAttribute("dispatcher");
		
		return true;
	}

	/**
	 * Holds no resources of its own, so there is nothing to release.
	 */
	public void destroy() {
	}
    
    public GenericDelegator getDelegator() {
	return this.delegator;
    }
        
    /**
     * Only a Boolean TRUE under "newFiltersFlag" selects matchesNew; an absent attribute or FALSE
     * falls through to matchesOld.
     */
    @Override
    public WebsitePageFinderMatch matches(HttpServletRequest request, HttpServletResponse response) {
    	
    	// Requests flagged by the newer filters take the new handling path.
    	Boolean newFiltersFlag = (Boolean)request.getAttribute("newFiltersFlag");
    	if (newFiltersFlag != null && newFiltersFlag) {
    		return matchesNew(request, response);
    	} else {
    		return matchesOld(request, response);
    	}
    }
    
    /**
     * Handles requests whose page was resolved earlier in the filter chain. Static content returns
     * null so it is served as is. When no "websitePage" attribute is present, it first tries a
     * scripted redirect and then falls back to a 404 rendered from the site's errorPage. It
     * otherwise ends by installing a fresh WebUtil and returning a match.
     */
    public WebsitePageFinderMatch matchesNew(HttpServletRequest request, HttpServletResponse response) {
    	
    	Boolean staticContent = (Boolean)request.getAttribute("staticContentFlag");
    	if (staticContent != null && staticContent) {
    		return null;
    	}
    	
    	// The website is expected to be on the request already; nothing in this method loads it,
    	// and the redirect and error branches dereference it.
    	WebsiteValue website = (WebsiteValue) request.getAttribute("website");
    	
		Enumeration parameterNames = request.getParameterNames();
		while (parameterNames.hasMoreElements()) {
			String element = (String) parameterNames.nextElement();
			System.out.println("PARAMETER: " + element);
		}
		
		if (request.getAttribute("websitePage") == null) {
			
			// A TRUE "redirected" attribute, set below after a successful scripted redirect, skips
			// both the script and the 404 page.
			Boolean redirected = (Boolean)request.getAttribute("redirected");
			
			if (redirected == null || !redirected) {
				//let's try to run a redirect bsh
				try {
					// The BeanShell script is a document related to the website. It is evaluated
					// with the request and servlet context in its namespace, and may return a map
					// holding a Boolean "doRedirect" and a String "url".
					DocumentValue doc = website.getRelatedDocument("PRE-ERROR-REDIRECT.BSH");
					if (doc != null) {
						Map context = new HashMap();
						context.put("request",request);
						context.put("application",this.context);
						Map result = (Map)BshUtil.eval(doc.getAsText(),context);
						if (result != null) {
							Boolean doRedirect = (Boolean)result.get("doRedirect");
							// A returned map without "doRedirect" fails here on unboxing; the
							// catch below only logs it, and the request then goes on to the 404
							// page.
							if (doRedirect) {
								String url = (String)result.get("url");
								HttpServletResponse httpServletResponse = (HttpServletResponse) response;
								// Sends a 301 with the script's URL as Location and closes the
								// connection; the local flag is also updated so the 404 branch
								// just below is skipped.
								httpServletResponse.setStatus(httpServletResponse.SC_MOVED_PERMANENTLY);
								httpServletResponse.setHeader("Location", url);
								httpServletResponse.setHeader("Connection", "close");
				                request.setAttribute("redirected",Boolean.TRUE);
				                redirected = new Boolean(true);
							}
						}
					}
				} catch (Exception e) {
					System.out.println("ERROR: error bsh redirect " + e.getMessage());
					e.printStackTrace();
				}	
				
				
				// Reached when there is no script, the script declined, or it failed. The status
				// becomes 404, but a full page is still rendered from the website's errorPage
				// special page with the site template.
				if (redirected == null || !redirected) {
					
					
					response.setStatus(404);
					
					try {
						
						System.out.println("HERE WE TO 404!!!");
						
						PageDefinition websitePage = website.getSpecialPage("errorPage");
						
						PageDocumentFinder pdf = new PageDocumentFinder();
						pdf.setTemplate(website.getTemplate());
						pdf.setWebsite(website);
						pdf.setPageDefinition(websitePage);
						
						request.setAttribute("websitePage",pdf);
						
					} catch (GenericEntityException e) {
						Logger.getLogger(WebsitePageFinderRule.class.getName()).log(Level.SEVERE, null, e);
					}
				}
				
				
				
			}
		}
		
		// Runs for non-static requests, including redirected and 404 ones, so templates find
		// "webUtil" and "velocityRequest" on the request.
		webUtil = new WebUtil(this.context, request, response);
		request.setAttribute("velocityRequest", request);
		request.setAttribute("webUtil", webUtil);
	
    	return new WebsitePageFinderMatch();
    }
    
    /**
     * Works out the page by itself from the path. Order matters: a handler that pops the last
     * segment exposes the previous one to later checks, and a later handler that sets nextPage
     * replaces an earlier choice. The catalog lookup at the end then uses whatever segments
     * remain. For example, "/tools/drills/addToCart" adds to the cart, pops "addToCart", and, when
     * "tools" is a catalog's urlText, renders that catalog at node "drills".
     */
    public WebsitePageFinderMatch matchesOld(HttpServletRequest request, HttpServletResponse response) {
    	
    	// Created before anything else, so the branches below that read "webUtil" back from the
    	// request find it.
    	webUtil = new WebUtil(context, request, response);
    	request.setAttribute("velocityRequest", request);
    	request.setAttribute("webUtil", webUtil);

		Enumeration parameterNames = request.getParameterNames();
		while (parameterNames.hasMoreElements()) {
			String element = (String) parameterNames.nextElement();
			System.out.println("PARAMETER: " + element);
		}
    	
		WebsiteValue website = (WebsiteValue) request.getAttribute("website");
		
		HttpSession session = request.getSession(true);
		
		// The session's WebOrderPage carries the cart, login state, checkout mode and search bean
		// across requests. It is created on the first request of a session and removed by logout.
		WebOrderPage webOrderPage = (WebOrderPage) session.getAttribute("webOrderPage");
		if (webOrderPage == null) {
		    webOrderPage = new WebOrderPage();
		    webOrderPage.setWebsite(website);
		    webOrderPage.setDelegator(getDelegator());
		    String crawlIndexPath = null;
		    try {
				// The crawl index path is first looked up per website, so websiteId 7 gives the
				// key "crawlIndexPath7"; only a null or empty result falls back to the shared
				// "crawlIndexPath" key. A GenericEntityException leaves the path null, and the
				// search bean is still built with it.
				crawlIndexPath = (String)webUtil.getCompanyAttributeValue("crawlIndexPath" + website.getLong("websiteId"));
				if (crawlIndexPath == null || crawlIndexPath.isEmpty()) {
					crawlIndexPath = (String)webUtil.getCompanyAttributeValue("crawlIndexPath");
				}
			  }catch (GenericEntityException e) {
				
			}
		    webOrderPage.setWebSearchBean(new WebSearchBean(delegator, crawlIndexPath));
		    session.setAttribute("webOrderPage", webOrderPage);
		}
		
		String useURI = request.getRequestURI().replaceFirst(request.getContextPath(), "");
		String contextPath = request.getContextPath();
		useURI = URLDecoder.decode(useURI);
		
		// A path starting with "/" splits into an empty first element, so uriPieces[1] is the
		// first real segment: "/tools/item-A1.html" gives ["", "tools", "item-A1.html"].
		String[] uriPieces = useURI.split("/");
		for (int i=0; i<uriPieces.length; i++){
		}
		
		// A first segment equal to the website's trimmed templateName, "temp",
		// "documentStoreContentServlet" or "static" returns null, so the filter serves the file
		// directly; templateName has to be non-null for the trim.
		if (uriPieces.length > 1 && uriPieces[1].equals(website.getString("templateName").trim())) {
			System.out.println("THIS IS TEMPLATE CONTENT... JUST RENDER AS IS " + useURI);
			return null;
		}
		
		if (uriPieces.length > 1 && uriPieces[1].equals("temp")) {
	    	System.out.println("THIS IS TEMP CONTENT... JUST RENDER AS IS " + useURI);
	    	return null;
	    }
		
		if (uriPieces.length > 1 && uriPieces[1].equals("documentStoreContentServlet")) {
	    	System.out.println("CONTENT FROM THE DOCUMENT STORE.... JUST RENDER AS IS " + useURI);
	    	return null;
	    }
		
		if (uriPieces.length > 1 && uriPieces[1].equals("static")) {
	    	System.out.println("CONTENT FROM THE DOCUMENT STORE.... JUST RENDER AS IS " + useURI);
	    	return null;
	    }
		
		DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(getDelegator());
		
	    PageDefinition nextPage = null;
		
	    CartCatalogValue cartCatalog = null;
	    
		try {
			
			// Working copy of the segments without the empty leading one; the handlers below read
			// and pop its last element.
			List uriPiecesList = new LinkedList();
			for (int i=1; i<uriPieces.length; i++){
				uriPiecesList.add(uriPieces[i]);
			}
			
			// An empty path skips every last-segment handler below, so the indexPage chosen here
			// is the page that gets rendered.
			if (uriPiecesList.size() == 0) {
				nextPage = website.getSpecialPage("indexPage");
			}
			
			String lastPiece = null;
			
			
			if (uriPiecesList.size() != 0) {
				lastPiece = (String)uriPiecesList.get(uriPiecesList.size() - 1);
				if (lastPiece.equals("newcontact")){
				}
				
			}
			
			if (uriPiecesList.size() != 0) {
				lastPiece = (String)uriPiecesList.get(uriPiecesList.size() - 1);
				// Activating a contact spans several requests and relies on "activateCustomer",
				// which doactivate puts in the session. With no action, contactId picks the
				// contact to activate; action=newContact shows the new-user form; action=activate
				// validates the submitted form and logs in.
				if (lastPiece.equals("activatecontact")){
					ContactValue contact = null;
					if (requestParameter(request, "action", "activate")) {
						contact = (ContactValue) session.getAttribute("activateContact");
						String emailAddress = (String) request.getParameter("emailAddress");
						String password = (String) request.getParameter("password");
						String confirmPassword = (String) request.getParameter("confirmPassword");
						String contactName = (String) request.getParameter("contactName");
						String phone = (String) request.getParameter("phone");
						String mode = (String) request.getParameter("mode");
						// requestParameter with "" acts as a blank test: it is true when the
						// parameter is absent or exactly empty, so a value of spaces counts as
						// filled in.
						boolean contactNameBlank = requestParameter(request, "contactName", "");
						boolean phoneBlank = requestParameter(request, "phone", "");
						boolean passwordsNotEqual = true;
						boolean emailAddressBlank = requestParameter(request, "emailAddress", "");
						boolean passwordBlank = requestParameter(request, "password", "");
						boolean confirmPasswordBlank = requestParameter(request, "confirmPassword", "");
						boolean emailAddressFormatOk = true;
						// passwordsNotEqual and emailAddressAssignedToOtherActiveContact start
						// true and are only cleared by the checks below, so a blank password or a
						// blank email leaves them true and the final test fails.
						boolean emailAddressAssignedToOtherActiveContact = true;
						
						request.setAttribute("passwordBlank", new Boolean(passwordBlank));
						request.setAttribute("confirmPasswordBlank", new Boolean(confirmPasswordBlank));
						request.setAttribute("emailAddressBlank", new Boolean(emailAddressBlank));
						request.setAttribute("contactNameBlank", new Boolean(contactNameBlank));
						request.setAttribute("phoneBlank", new Boolean(phoneBlank));
						request.setAttribute("phone", phone);
						request.setAttribute("contactName", contactName);
						// With a blank email, the contact's stored email is put back into the
						// form; this reads the session's activateContact, which the no-action step
						// sets.
						if (emailAddressBlank) {
							request.setAttribute("emailAddress", contact.getString("emailAddress"));
						} else {
							request.setAttribute("emailAddress", emailAddress);
							if (EmailUtil.getIsValidEmailAddressFormat(emailAddress)) {
								emailAddressFormatOk = true;
								request.setAttribute("emailAddressFormatOk", new Boolean(true));
							} else {
								emailAddressFormatOk = false;
							}
							
							request.setAttribute("emailAddressFormatOk", emailAddressFormatOk);
							emailAddress = dbUtil.getString(emailAddress);
							
							List conditions = new LinkedList();
							conditions.add(new EntityExpr("emailAddress", EntityComparisonOperator.EQUALS, emailAddress));
							// Any Contact row already holding this email sets
							// emailAddressAssignedToOtherActiveContact and blocks activation; the
							// query filters on the email alone.
							List results = delegator.findByAnd("Contact",conditions);
							if (results.size() > 0) {
								emailAddressAssignedToOtherActiveContact = true;
							} else {
								emailAddressAssignedToOtherActiveContact = false;
							}
							request.setAttribute("emailAddressAssignedToOtherActiveContact", new Boolean(emailAddressAssignedToOtherActiveContact));
						}
						if ((!passwordBlank) && (!confirmPasswordBlank)) {
							if (!password.equals(confirmPassword)) {
								passwordsNotEqual = true;
							} else {
								passwordsNotEqual = false;
							}
						}
						request.setAttribute("passwordsNotEqual", new Boolean(passwordsNotEqual));

						contact = (ContactValue) session.getAttribute("activateContact");
						
						boolean newContactFieldsOk = true;
						
						// Contact name and phone are required only in newContact mode; otherwise
						// newContactFieldsOk stays true.
						if (mode != null && mode.equals("newContact"))  {
							newContactFieldsOk = (( !contactNameBlank) && (!phoneBlank));
						}
						
						// All checks must pass: both passwords present and equal, the email
						// present, well formed and not on any Contact, plus the newContact fields.
						if ((!passwordsNotEqual) && (!passwordBlank) && (!confirmPasswordBlank) && (!emailAddressBlank) && emailAddressFormatOk && (!emailAddressAssignedToOtherActiveContact) && newContactFieldsOk) {
							
							
							CustomerValue customer = (CustomerValue) session.getAttribute("activateCustomer");
							
							
							// newContact mode creates a Contact under the activated customer, with
							// the next sequence id, cvFlag "C" and the default contact type from
							// the company attributes. Otherwise the new email and password are set
							// on the contact picked in the earlier step.
							if (mode != null && mode.equals("newContact") ) {
								Map m = new HashMap();
								m.put("contactId", delegator.getNextSeqIdLong("Contact"));
								m.put("cvCode", customer.getString("customerCode"));
								m.put("cvFlag","C");
								m.put("contactType", webUtil.getCompanyAttributeValue("defaultContactType"));
								m.put("contactName", dbUtil.getString(contactName));
								m.put("phone",phone);
								m.put("emailAddress", dbUtil.getString(emailAddress));
								m.put("password", password);
								contact = (ContactValue)delegator.create("Contact", m);
							} else {
								contact.set("emailAddress", dbUtil.getString(emailAddress));
								contact.set("password", password);
							}
								
							website.processLogin(contact, null, session);
							// afterLoginSpecialPage, left by myaccount or checkout when login was
							// required, takes precedence over the default success page. It is
							// removed once used, so it steers only one login.
							if (session.getAttribute("afterLoginSpecialPage") != null) {
								nextPage = website.getSpecialPage((String)session.getAttribute("afterLoginSpecialPage"));
								session.removeAttribute("afterLoginSpecialPage");
							} 
							if (nextPage == null) {
								nextPage = website.getSpecialPage("activateContactSuccess");
							}
						} else {
							nextPage = website.getSpecialPage("activateContactFailure");
						}
						request.setAttribute("mode", request.getParameter("mode"));
					} else if (requestParameter(request, "action", "newContact")) {
						//displays form of new contact on "Create New User" tab
						request.setAttribute("mode","newContact");
					} else {
						// The no-action step needs a numeric contactId; otherwise Long.parseLong
						// throws NumberFormatException, which the GenericEntityException catch at
						// the end does not handle. The contact is kept only if its cvCode equals
						// the activating customer's customerCode.
						Long contactId = Long.parseLong(request.getParameter("contactId"));
						contact = (ContactValue)dbUtil.getJustOne("Contact", "contactId", contactId);
						CustomerValue activateCustomer = (CustomerValue) session.getAttribute("activateCustomer");
						if (contact != null && activateCustomer != null
								&& activateCustomer.getString("customerCode") != null
								&& activateCustomer.getString("customerCode").equals(contact.getString("cvCode"))) {
							request.setAttribute("emailAddress", contact.getString("emailAddress"));
							session.setAttribute("activateContact",contact);
						} else {
							session.removeAttribute("activateContact");
							nextPage = website.getSpecialPage("activateContactFailure");
						}
					}
				}
				
				
			}

			if (uriPiecesList.size() != 0) {
				lastPiece = (String)uriPiecesList.get(uriPiecesList.size() - 1);
				// Checks the submitted phone, customerCode and invoiceCode, which are also echoed
				// back for the form, through website.checkActivate. On success the customer is
				// kept as "activateCustomer" for the activatecontact steps. On failure the segment
				// is popped, so the remaining path no longer ends in doactivate.
				if (lastPiece.equals("doactivate")){
					request.setAttribute("phone", request.getParameter("phone"));
					request.setAttribute("customerCode", request.getParameter("customerCode"));
					request.setAttribute("invoiceCode", request.getParameter("invoiceCode"));
					
					CustomerValue customer = website.checkActivate(request);
					
					if (customer != null) {
						session.setAttribute("activateCustomer", customer);
						nextPage = website.getSpecialPage("activateSuccess");
						System.out.println("CUSTOMER IS NOT NULL");
					}  else {
						System.out.println("CUSTOMER IS NULL - activation failed");
						nextPage = website.getSpecialPage("activateFailure");
						uriPiecesList.remove(uriPiecesList.size() - 1);
					}
				}

			}

			if (uriPiecesList.size() != 0) {
				lastPiece = (String)uriPiecesList.get(uriPiecesList.size() - 1);
				// Only newQuery=true replaces the stored ship-to query; the segment is not popped,
				// so the page is still looked up from the path.
				if (lastPiece.equals("shiptoselect") && (requestParameter(request, "newQuery", "true"))){
					webOrderPage.setShipToQuery(request);
					
				}
			}
			
			if (uriPiecesList.size() != 0) {
				lastPiece = (String)uriPiecesList.get(uriPiecesList.size() - 1);
				// The segment is popped first. Both outcomes return to creditCardList, with
				// deleteCardOK and a message telling the page which result to show.
				if (lastPiece.equals("deletecreditcard")){
				    uriPiecesList.remove(uriPiecesList.size() - 1);
				    if (webOrderPage.deletePaymentCreditCard(request.getParameter("customerCreditCardId"))) {
			    	nextPage = website.getSpecialPage("creditCardList");
			    	request.setAttribute("deleteCardOK", Boolean.TRUE);
			    	request.setAttribute("deleteOKMessage", "Succcessfully deleted the card");
				    } else {
				    	nextPage = website.getSpecialPage("creditCardList");
				    	request.setAttribute("deleteCardOK", Boolean.FALSE);
				    	request.setAttribute("deleteOKMessage", "Could not delete this card as there are open transactions for this card. You should be able to delete this card soon. Please check back with us.");
				    }						
				}
			}
			
			if (uriPiecesList.size() != 0) {
				lastPiece = (String)uriPiecesList.get(uriPiecesList.size() - 1);
				if (lastPiece.equals("editcreditcard")){
					// findAddress=true saves the half-filled card form on the order page and sends
					// the user to pick an address. useShipToWhere="editCreditCard" makes the next
					// useshipto request reload the card and come back here, instead of setting the
					// order's ship-to.
					if (requestParameter(request, "findAddress", "true")) {
						nextPage = website.getSpecialPage("shipToSelect");
						uriPiecesList.remove(uriPiecesList.size() - 1);
						session.setAttribute("useShipToWhere", "editCreditCard");
						webOrderPage.saveEditCreditCardData(request);
					} else if (requestParameter(request, "sameAsBilling", "true")) {
						request.setAttribute("code","customerAddress");
						webOrderPage.saveEditCreditCardData(request);
						website.loadCardAddressFromBilling(request, session);
					} else {
						List cclist = getDelegator().findAll("CreditCompany");
						request.setAttribute("creditCompanies", cclist);
						request.setAttribute("action", request.getParameter("action"));
						// updateCreditCard reports its result through the "customerCreditCardOk"
						// request attribute, which is unboxed here and so has to be set.
						if (requestParameter(request, "action", "save")) {
							website.updateCreditCard(request, session, false);
							if ((Boolean)request.getAttribute("customerCreditCardOk")){
								nextPage = website.getSpecialPage("editCreditCardSuccess");
							} else {
								nextPage = website.getSpecialPage("editCreditCardFailure");
							}
							uriPiecesList.remove(uriPiecesList.size() - 1);
						} else if (requestParameter(request, "action", "new")) {
							CustomerCreditCardValue creditCardValue = website.updateCreditCard(request, session, true);
							if ((Boolean)request.getAttribute("customerCreditCardOk") && creditCardValue != null){
								// During checkout, a newly added card is selected for payment at
								// once and the user goes straight to confirmCheckout, the same
								// steps selectcreditcard takes; outside checkout a success page is
								// shown.
								if (webOrderPage.get("checkoutMode") != null && (Boolean)webOrderPage.get("checkoutMode")) {
									webOrderPage.setPaymentCreditCard(creditCardValue.getString("customerCreditCardId"));
									request.setAttribute("poRequiredAndBlank", Boolean.FALSE);
									webOrderPage.setIsCreditCardApproved(true);
									nextPage = website.getSpecialPage("confirmCheckout");
								} else {
									nextPage = website.getSpecialPage("newCreditCardSuccess");
								}
							} else {
								nextPage = website.getSpecialPage("newCreditCardFailure");
							}
							uriPiecesList.remove(uriPiecesList.size() - 1);
						} else {
							// With no action, a non-blank customerCreditCardId loads that card for
							// editing and is kept in the session as a Long, so it has to be
							// numeric; a blank id opens an empty form in "new" mode.
							if (! requestParameter(request, "customerCreditCardId", "")) {
								website.loadCreditCard(request, session);
								session.setAttribute("currentCustomerCreditCardId", Long.parseLong(request.getParameter("customerCreditCardId")));
								request.setAttribute("action", "save");
							} else {
								request.setAttribute("action", "new");
							} 
						}
					}
				}
			}
			
			if (uriPiecesList.size() != 0) {
				lastPiece = (String)uriPiecesList.get(uriPiecesList.size() - 1);
				// Follows the card-editing pattern. save and new report through "shipToDataOk" and
				// pop the segment, and delete uses shipToCode. With no action, a non-blank code
				// loads that address, while a blank one switches to the newShipTo page.
				if (lastPiece.equals("editshipto")){
					request.setAttribute("action", request.getParameter("action"));
					System.out.println("ACTION: " + request.getParameter("action"));
					
					if (requestParameter(request, "action", "save")) {
						website.updateShipToAddress(request, session, false);
						if ((Boolean)request.getAttribute("shipToDataOk")){
							nextPage = website.getSpecialPage("editShipToSuccess");
						} else {
							nextPage = website.getSpecialPage("editShipToFailure");
						}
						uriPiecesList.remove(uriPiecesList.size() - 1);
					} else if (requestParameter(request, "action", "new")) {
						System.out.println("ACTION IS NEW");
						website.updateShipToAddress(request, session, true);
						if ((Boolean)request.getAttribute("shipToDataOk")){
							nextPage = website.getSpecialPage("newShipToSuccess");
						} else {
							nextPage = website.getSpecialPage("newShipToFailure");
						}
						uriPiecesList.remove(uriPiecesList.size() - 1);
					} else if (requestParameter(request, "action", "delete") ) {
						if (webOrderPage.deleteShipToAddress(request.getParameter("shipToCode"))) {
							nextPage = website.getSpecialPage("deleteShipToSuccess");
						} else {
							nextPage = website.getSpecialPage("deleteShipToFailure");
						}
					} else {
						if (!requestParameter(request, "code", "")) {
							website.loadShipToAddress(request, session);
							session.setAttribute("currentShipToCode", request.getParameter("code"));
							request.setAttribute("action", "save");
						} else {
							request.setAttribute("action", "new");
							nextPage = website.getSpecialPage("newShipTo");
							uriPiecesList.remove(uriPiecesList.size() - 1);
						} 					
					}
				}
			}
			
			if (uriPiecesList.size() != 0) {
				lastPiece = (String)uriPiecesList.get(uriPiecesList.size() - 1);
				if (lastPiece.equals("myaccount")){
					// A guest is sent to login, and afterLoginSpecialPage="myAccount" brings them
					// to the account page once a login succeeds.
					if (webOrderPage != null && webOrderPage.getIsLoggedIn()) {
						nextPage = website.getSpecialPage("myAccount");
					} else {
						nextPage = website.getSpecialPage("login");
						uriPiecesList.remove(uriPiecesList.size() - 1);
						session.setAttribute("afterLoginSpecialPage", "myAccount");
					}								
				}
			}
			
			if (uriPiecesList.size() != 0) {
				lastPiece = (String)uriPiecesList.get(uriPiecesList.size() - 1);
				// The segment is always popped and only action=save creates anything.
				// website.getNewCustomer returns a map whose "customer" entry decides success; on
				// success its "contact" is logged in straight away.
				if (lastPiece.equals("newaccount")){
					uriPiecesList.remove(uriPiecesList.size() - 1);
					if (requestParameter(request, "action", "save")) {
						System.out.println("DO NEW ACCOUNT");
						Map newCustomerMap = website.getNewCustomer(request);
						CustomerValue customer = (CustomerValue) newCustomerMap.get("customer");
						ContactValue contact = (ContactValue) newCustomerMap.get("contact");

						if (customer != null ) {
							website.processLogin(contact, null, session);
							request.setAttribute("newAccount", "success");
							if (session.getAttribute("afterLoginSpecialPage") != null) {
								nextPage = website.getSpecialPage((String)session.getAttribute("afterLoginSpecialPage"));
								session.removeAttribute("afterLoginSpecialPage");
							} else {
								nextPage = website.getSpecialPage("newAccountSuccess");
							}
						} else {
							request.setAttribute("newAccount", "failure");
							nextPage = website.getSpecialPage("newAccountFailure");
						}
					} else {
						nextPage = website.getSpecialPage("newAccount");
					}
				}
			}
			
			if (uriPiecesList.size() != 0) {
				System.out.println("FIRST PIECES: " + uriPiecesList);
				lastPiece = (String)uriPiecesList.get(uriPiecesList.size() - 1);
				// Handles the login form, with loginAction picking the flow. The blank flags and
				// the entered login code are echoed for the form, and the segment is popped before
				// branching.
				if (lastPiece.equals("dologin")){
					
					request.setAttribute("loginCodeBlank", new Boolean(requestParameter (request, "loginCode", "")));
					request.setAttribute("passwordBlank", new Boolean(requestParameter (request, "password", "")));
					request.setAttribute("loginCode", request.getParameter("loginCode"));
					
					uriPiecesList.remove(uriPiecesList.size() - 1);
					if (requestParameter (request, "loginAction", "existing")) {
						request.setAttribute("lastAction", "existing");
						String loginCode = request.getParameter("loginCode");
						String password = request.getParameter("password");
						if (requestParameter (request, "loginCode", "") || requestParameter (request, "password", "")) {
							System.out.println("\n\n\n\nLOGIN FAILED\n\n\n\n");
							request.setAttribute("loginFailed", "true");
							nextPage = website.getSpecialPage("loginFail");
						} else {
							// The login code is upper-cased before matching the stored
							// emailAddress, and the password is matched as given; a contact is
							// found only when one row matches both.
							Map m = new HashMap();
							m.put("emailAddress", loginCode.toUpperCase());
							m.put("password",password);
							
							ContactValue contact = (ContactValue) dbUtil.getJustOne("Contact", m); 
							
							if (contact != null) {
								// A contact may log in only if its customer allows web login
								Map tempMap = new HashMap();
								tempMap.put("customerCode",contact.getString("cvCode"));
								CustomerValue customerValue = (CustomerValue) dbUtil.getJustOne("Customer", tempMap);
								if (customerValue !=null && customerValue.getIsWebLoginAllowed()) {
									website.processLogin(contact, null, session);
									if (session.getAttribute("afterLoginSpecialPage") != null) {
										nextPage = website.getSpecialPage((String)session.getAttribute("afterLoginSpecialPage"));
										session.removeAttribute("afterLoginSpecialPage");
									} else {
										nextPage = website.getSpecialPage("myAccount");
									}
								} else {
									nextPage = website.getSpecialPage("activateFailure");
									System.out.println("LOGIN FAILE as contact is forbidden");
									request.setAttribute("loginFailed", "true");
								}
							} else {
								System.out.println("\n\n\n\nLOGIN FAILED\n\n\n\n");
								request.setAttribute("loginFailed","true");
								nextPage = website.getSpecialPage("loginFail");
							}
							
						} 
					} else if (requestParameter (request, "loginAction", "new")) {
						request.setAttribute("lastAction", "new");
						// For a new account, each of the four blank or filled combinations of
						// loginCode and password picks its own special page. When only the
						// password is blank, the entered address is kept in the session as
						// "emailAddress".
						if (requestParameter (request, "loginCode", "") && requestParameter (request, "password", "") ) {
							nextPage = website.getSpecialPage("newAccountBlankLoginBlankPassword");
						} else if (! requestParameter (request, "loginCode", "") && ! requestParameter (request, "password", "") ) { 
							nextPage = website.getSpecialPage("newAccount");
						} else if (requestParameter (request, "loginCode", "") && ! requestParameter (request, "password", "") ) {
							nextPage = website.getSpecialPage("newAccountBlankLogin");
						} else if (! requestParameter (request, "loginCode", "") && requestParameter (request, "password", "")) {
							session.setAttribute("emailAddress",request.getParameter("loginCode"));
							nextPage = website.getSpecialPage("newAccountBlankPassword");
						}
					} else if (requestParameter (request, "loginAction", "forgotPassword")) {
						nextPage = website.getSpecialPage("passwordForgot");
					} else if (requestParameter (request, "loginAction", "superUser")) {
						String loginCode = request.getParameter("loginCode");
						String password = request.getParameter("password");
						// Superuser login needs both fields filled. The password is compared with
						// the company attribute webSuperUserPassword, and the upper-cased
						// loginCode names the customer to act for. That customer is logged in
						// together with the contact found below, and the order page is marked as a
						// superuser login.
						if (! requestParameter (request, "loginCode", "") && ! requestParameter (request, "password", "")) {
							// Search for a contact with cvFlag = 'C' and contactType = '@'
							Map m = new HashMap();
							m.put("cvFlag", "C");
							m.put("contactType", "@");
							ContactValue contact = (ContactValue) dbUtil.getJustOneNullIfAbsent("Contact", m);
							// Check that the password matches the superuser password
							WebUtil webUtil = (WebUtil)request.getAttribute("webUtil");
							// activateFail is set in advance, so every failed check below leaves
							// it as the page; only a full match replaces it.
							nextPage = website.getSpecialPage("activateFail");
							if (contact != null) {
								if (password.equals( webUtil.getCompanyAttributeValue("webSuperUserPassword") )) {
									// Super user password successfully matched, now retrieve the selected customer
									Map tempMap = new HashMap();
									tempMap.put("customerCode", loginCode.toUpperCase() );
									CustomerValue customerValue = (CustomerValue) dbUtil.getJustOne("Customer", tempMap);
									if (customerValue !=null) {
										website.processLogin(contact, customerValue, session);
										((WebOrderPage)webOrderPage).setWebLoginAsSuperUser(true);
										if (session.getAttribute("afterLoginSpecialPage") != null) {
											nextPage = website.getSpecialPage((String)session.getAttribute("afterLoginSpecialPage"));
											session.removeAttribute("afterLoginSpecialPage");
										} else {
											nextPage = website.getSpecialPage("myAccount");
										}
									}
								} else {
									System.out.println("Wrong SuperUser login!");
								}
							} else {
								System.out.println("Wrong SuperUser login!");
							}
						}
					}
				} else if (lastPiece.equals("logout")){
					session.removeAttribute("webOrderPage");
					session.removeAttribute("invoiceList");
					session.removeAttribute("orderList");
				}
			}
			
			if (uriPiecesList.size() != 0) {
				lastPiece = (String)uriPiecesList.get(uriPiecesList.size() - 1);
				// Emails a reset link when loginCode is filled in. The contact is looked up by
				// email, upper-cased unless the company uses mixed case; no match, or any
				// exception, sets resetRequestFailed. In both branches the passwordForgot page is
				// shown with resetRequestCompleted set.
				if (lastPiece.equals("resetpassword")){
					// Checks if any email. if not enter one 
					if (! requestParameter (request, "loginCode", "")) {
						request.setAttribute("emailAddress",request.getParameter("loginCode"));
						// Sending a message to the entered email address
						String sendTo = (String) request.getAttribute("emailAddress");
						//send an email to the user with link to reset the password
						URL url = null;
					    
						try {
					    /*
					     * Check if customer exists
					     */
							Map m = new HashMap();
							
							String contactEmail = request.getParameter("loginCode");
							
							if (! CompanyInfo.getCompanyInfo(delegator).isMixCase()) {
								m.put("emailAddress", contactEmail.toUpperCase());
							} else {
								m.put("emailAddress", contactEmail);
							}
							
							ContactValue contactToReset = (ContactValue)dbUtil.getJustOne("Contact", m);
							
							System.out.println(" contact to reset is " + contactToReset);
							
							if (contactToReset == null) {
								request.setAttribute("resetRequestFailed", new Boolean(true));
							} else {
								String hostName=null;
								// The link host comes from the website's hostName, then the
								// websiteHostName company attribute, then the server's local
								// address. The scheme is https and the port is the local port the
								// request arrived on.
								hostName = website.getStringBlankIfNull("hostName");
								if (hostName.isEmpty()) {
									hostName = (String)webUtil.getCompanyAttributeValue("websiteHostName");	
								}
								if (hostName==null || hostName.isEmpty()) {
									hostName = request.getLocalAddr();
								}
								url = new URL("https", hostName, request.getLocalPort(), request.getContextPath());
								long timeResetRequested = (new Date()).getTime();
								
					    /*
					     *  This URL carries the encrypted contact id and request time together
					     *  with their hashes.
					     */
								
								String contactId = contactToReset.getString("contactId");
								
								// The link carries four values. uuid and tuid are crypt hashes of
								// the contact id and of the request time in milliseconds, while
								// cid and tid are the same two values encrypted through
								// CompanyInfo, so storenewpassword can decrypt them and check them
								// against the hashes.
								String contactIdHash = OperatorValue.crypt(contactId);
								String timeIdHash = OperatorValue.crypt(Long.toString(timeResetRequested));
								
								contactId = CompanyInfo.getCompanyInfo(delegator).encrypt(contactId);
								
								String timeId = CompanyInfo.getCompanyInfo(delegator).encrypt(Long.toString(timeResetRequested));
								
								url = new URL(url.toString() + "/passwordreset?uuid=" +
										URLEncoder.encode(contactIdHash,"UTF-8") +
										"&cid=" + URLEncoder.encode(contactId,"UTF-8") + 
										"&tid=" + URLEncoder.encode(timeId,"UTF-8") +
										"&tuid=" + URLEncoder.encode(timeIdHash,"UTF-8"));
								
								System.out.println(" URL inside email is for host " + url.getHost());
								// The URL is put in the session before getEmailBodyFromSpecialPage
								// fetches /passwordresetemail with this session's id, so that page
								// can read it.
								session.setAttribute("passwordResetURL",url);
								String body;
								//Get email body from the 'Password Reset Email' special page
								
								body = getEmailBodyFromSpecialPage(request, session.getId(), 
										"/passwordresetemail");
								// An empty or missing rendered page falls back to a fixed HTML
								// body containing the reset link.
								if (body == null || body.isEmpty()) {
									body ="You requested a change in the password." +
											"Click the following link to reset your password. <a href=" +
											url.toExternalForm() + ">RESET LINK </a><br>"
											+ "(If the link does not work, select the above link and paste in your browser's address bar)";
								}
								// The subject starts with the website's hostName, or the company
								// name when that is blank.
								String subject = website.getString("hostName");
								if (subject==null || subject.isEmpty()) {
									subject = CompanyInfo.getCompanyInfo(delegator).getCompanyName();
								}
								
								WebFunctions.sendSpecialPageAsEmailTo(dispatcher, sendTo, (String)webUtil.getCompanyAttributeValue("webmasterEmail"), subject + " Password Forgotten Information ", body);
								request.setAttribute("resetRequestFailed", Boolean.FALSE);
							}
						} catch (Exception e) {
							System.out.println("ERROR IN URL");
							Debug.logWarning(e, "Sending reset password email failed");
							request.setAttribute("resetRequestFailed", new Boolean(true));
						}
					} else {
						// No email address entered
						request.setAttribute("resetRequestFailed", new Boolean(true));
					}
					nextPage = website.getSpecialPage("passwordForgot");
					request.setAttribute("resetRequestCompleted", Boolean.TRUE);
					}
				}
				
				if (uriPiecesList.size() != 0) {
					lastPiece = (String)uriPiecesList.get(uriPiecesList.size() - 1);
					// Completes a reset from the emailed link, popping the segment and showing the
					// passwordReset page. The blank flags go to the form. The final resetFailed
					// value comes from the mismatch test, which runs after the blank checks and
					// assigns it either way, and from the length test, which can only set it.
					if (lastPiece.equals("storenewpassword")) {
						request.setAttribute("passwordBlank", new Boolean(requestParameter (request, "password", "")));
						request.setAttribute("confirmPasswordBlank", new Boolean(requestParameter (request, "confirmPassword", "")));
						boolean resetFailed = false;
						String pwd1 = "";
						String pwd2 = "";
						
						
						//Checking Blank Password and Confirm password fields
						if (! requestParameter (request, "password", "")) {
							pwd1=request.getParameter("password");
							resetFailed = true; 
						} else {resetFailed = false;} 
						
						if (! requestParameter (request, "confirmPassword", "")) {
							pwd2=request.getParameter("confirmPassword");
							resetFailed = true;
						} else {resetFailed = false;} 
						
						
						//Checking whether password mismatches
						if (! pwd1.equals(pwd2)) {
							request.setAttribute("passwordsNotEqual", new Boolean(true)); 
							resetFailed = true;
						} else {
							request.setAttribute("passwordsNotEqual", new Boolean(false)); 
							resetFailed = false;
						}
						
						
						//Checks whether Password field is of valid length
						if (website.getMinimumLength("Contact","password").intValue() > pwd1.trim().length()) {
							resetFailed = true;
							request.setAttribute("passwordTooShort", new Boolean(true));
						}
						
						request.setAttribute("resetFailed", new Boolean(resetFailed));
						
						if (! resetFailed) {
						    
							CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(delegator);
							String contactIdStr = request.getParameter("cid");
							// cid and tid are decrypted back into the contact id and the
							// millisecond request time, while uuid and tuid stay as received and
							// are compared with hashes computed from the stored contact.
							contactIdStr = companyInfo.decrypt(contactIdStr);
							
							String contactIdHashStr = request.getParameter("uuid");
							String requestTime = request.getParameter("tid");
							requestTime = companyInfo.decrypt(requestTime);
							String requestTimeHash = request.getParameter("tuid");
							
							try {
								//Get the contact value from the user id
								Map m = new HashMap();
								Long contactId = Long.parseLong(contactIdStr);
								m.put("contactId", contactId);
								ContactValue contact = (ContactValue)dbUtil.getJustOne("Contact", m);	
								String contactIdHashStrOrig = contact.getHashedID();
								//check that the request time has not expired
								Long elapsed = (long)(new Date()).getTime() - Long.parseLong(requestTime);
								elapsed = elapsed/1000;
								System.out.println("Recovered contact " + contact +  " chash" + contactIdHashStrOrig  + " time elapsed in seconds" +  elapsed  + "Hash" + contact.getHashedTime(Long.parseLong(requestTime)) + " hmatch" + contact.getHashedTime(Long.parseLong(requestTime)).equals(requestTimeHash));
								// An id-hash mismatch, and any other exception such as a missing
								// contact or an unparseable time, set resetFailed on the session
								// rather than on the request.
								if (contactIdHashStrOrig.equals(contactIdHashStr)){
									if (contact.getHashedTime(Long.parseLong(requestTime)).equals(requestTimeHash) && elapsed.intValue() < 24*60*60){
										// The new password is stored on the contact only when both
										// hashes match within the time window.
										contact.setString("password", pwd1);
										contact.store();
										request.setAttribute("resetFailed", new Boolean(false));
										System.out.println("New saved  contact " +contact);
									} else {
										request.setAttribute("resetFailed", new Boolean(true));
										request.setAttribute("resetTimeOut", new Boolean(true));
									}
								} else {
									session.setAttribute("resetFailed", new Boolean(true));
								}
							} catch (NoSuchAlgorithmException ex) {
								Logger.getLogger(WebsitePageFinderRule.class.getName()).log(Level.SEVERE, null, ex);
							} catch (UnsupportedEncodingException ex) {
								Logger.getLogger(WebsitePageFinderRule.class.getName()).log(Level.SEVERE, null, ex);
							}
							catch (Exception e) {
								session.setAttribute("resetFailed", new Boolean(true));
								}
						}
						request.setAttribute("resetCompleted", new Boolean(true));
						uriPiecesList.remove(uriPiecesList.size() - 1);
						
						nextPage = website.getSpecialPage("passwordReset");
					}
				}

			// Any invoice list, order list or search list manager present in the session gets
			// processRequest on each request that reaches this point, whatever the last segment
			// was.
			InvoiceListManager invoiceListManager = (InvoiceListManager) session.getAttribute("invoiceList");
			if (invoiceListManager != null){
				invoiceListManager.processRequest(session, request);
			}
			OrderListManager orderListManager = (OrderListManager) session.getAttribute("orderList");
			if (orderListManager != null){
				orderListManager.processRequest(session, request);
			}
			
			if (webOrderPage.getWebSearchBean() != null && webOrderPage.getWebSearchBean().getSearchListManager() != null) {
				webOrderPage.getWebSearchBean().getSearchListManager().processRequest(request);
			}    
			
			PageDefinition cartPage = null;
			
			if (uriPiecesList.size() != 0) {
			    lastPiece = (String)uriPiecesList.get(uriPiecesList.size() - 1);
			    if (lastPiece.equals("viewCart")){
					uriPiecesList.remove(uriPiecesList.size() - 1);
					System.out.println("\n\n\n\nviewCart: \n\n\n\n\n");
					
					// A website may have its own cart page related as "cartWebsitePage", with the
					// cartPage special page as the fallback; a cartSortOrder parameter changes the
					// cart's sort order.
					nextPage = (WebsitePageValue)website.getRelatedOneCache("cartWebsitePage");
					if (request.getParameter("cartSortOrder") != null) {
						webOrderPage.setSortOrder(request.getParameter("cartSortOrder"));
					}
					
					if (nextPage == null){
						nextPage = website.getSpecialPage("cartPage");
					}
				}
			}
				
			if (uriPiecesList.size() != 0) {
			    lastPiece = (String)uriPiecesList.get(uriPiecesList.size() - 1);
			    // Adds the posted itemId quantities and re-sorts the lines. nextPage is not set,
			    // so the remaining path decides the page.
			    if (lastPiece.equals("addToCart")){
					uriPiecesList.remove(uriPiecesList.size() - 1);
					addToCart(session, request, webOrderPage);
					webOrderPage.sortLines();
				}
			}
			
			if (uriPiecesList.size() != 0) {
			    lastPiece = (String)uriPiecesList.get(uriPiecesList.size() - 1);
			    if (lastPiece.equals("addFrequentToCart")){
			    	uriPiecesList.remove(uriPiecesList.size() - 1);
			    	addToCart(session, request, webOrderPage);
			    	webOrderPage.sortLines();
			    	// Same as addToCart, but it then shows the frequentOrderedItems page.
			    	nextPage = website.getSpecialPage("frequentOrderedItems");
			    }
			}
			
			String itemCode = null;
			ItemValue item = null;
			
			if (uriPiecesList.size() != 0) {
				lastPiece = (String)uriPiecesList.get(uriPiecesList.size() - 1);
				// Item detail segments look like "item-<code>" with an optional ".html", so
				// "item-AB 12.html" yields itemCode "AB 12". The item is read from the cache by
				// primary key; the detail page itself is chosen only in the catalog branch below,
				// and only when no handler set nextPage.
				if (lastPiece.matches("item-[0-9a-zA-Z -]+.html") || lastPiece.matches("item-[0-9a-zA-Z -]+")){
					uriPiecesList.remove(uriPiecesList.size() - 1);
					itemCode = lastPiece.replaceFirst("item-", "");
					itemCode = itemCode.replaceFirst(".html", "");
					request.setAttribute("itemCode", itemCode);
					Map m = new HashMap();
					m.put("itemCode", itemCode);
					item = (ItemValue)getDelegator().findByPrimaryKeyCache("Item", m);
					request.setAttribute("item", item);
					
					request.setAttribute("detailContent", new DetailContent(item, website));
				}
			}
			
			Long itemAttributeGroupId = null;
			ItemAttributeGroupValue itemGroup = null;
			
			if (uriPiecesList.size() != 0) {
				lastPiece = (String)uriPiecesList.get(uriPiecesList.size() - 1);
				// Works like the item segment, but the id is parsed as a Long. A segment such as
				// "itemgroup-abc" matches the pattern yet throws NumberFormatException, which the
				// GenericEntityException catch does not handle.
				if (lastPiece.matches("itemgroup-[0-9a-zA-Z -]+.html") || lastPiece.matches("itemgroup-[0-9a-zA-Z -]+")){
					uriPiecesList.remove(uriPiecesList.size() - 1);
					String tmpStr = lastPiece.replaceFirst("itemgroup-", "");
					tmpStr = tmpStr.replaceFirst(".html", "");
					itemAttributeGroupId = new Long(tmpStr);
					Map m = new HashMap();
					m.put("itemAttributeGroupId", new Long(itemAttributeGroupId));
					itemGroup = (ItemAttributeGroupValue)getDelegator().findByPrimaryKeyCache("ItemAttributeGroup", m);
					request.setAttribute("itemGroup", itemGroup);
					
					request.setAttribute("detailContent", new DetailContent(itemGroup, website));
				}
			}
			
			if (uriPiecesList.size() != 0) {
			    lastPiece = (String)uriPiecesList.get(uriPiecesList.size() - 1);
			    // Entering checkout clears any ship-to, shipping rates, rated shipment and card
			    // chosen before. A guest goes to login with afterLoginSpecialPage="cartPage", so
			    // they come back to the cart after logging in.
			    if (lastPiece.matches("checkout")){
					uriPiecesList.remove(uriPiecesList.size() - 1);
					webOrderPage.put("checkoutMode", new Boolean("true"));
					webOrderPage.setShipToCode(null);
					webOrderPage.getHeader().setShippingRates(null);
					webOrderPage.setRatedShipment((RatedShipment)null);
					webOrderPage.setCreditCard(null);
					if (! webOrderPage.getIsLoggedIn()) {
					    nextPage = website.getSpecialPage("login");
					    session.setAttribute("afterLoginSpecialPage", "cartPage");
					} else {
					    nextPage = website.getSpecialPage("cartPage");
					}
				}
			}
			
			if (uriPiecesList.size() != 0) {
			    lastPiece = (String)uriPiecesList.get(uriPiecesList.size() - 1);
			    if (lastPiece.matches("removefromcart")){
					uriPiecesList.remove(uriPiecesList.size() - 1);
					nextPage = website.getSpecialPage("cartPage");
				}
			}
			
			if (uriPiecesList.size() != 0) {
			    lastPiece = (String)uriPiecesList.get(uriPiecesList.size() - 1);
			    if (lastPiece.matches("emptycart")){
					uriPiecesList.remove(uriPiecesList.size() - 1);
					webOrderPage.clearCart();
					nextPage = website.getSpecialPage("cartPage");
				}
			}
			
			if (uriPiecesList.size() != 0) {
			    lastPiece = (String)uriPiecesList.get(uriPiecesList.size() - 1);
			    // A missing, empty or whitespace-only searchQuery skips the search but still shows
			    // searchResultsPage.
			    if (lastPiece.matches("runSearch")){
					uriPiecesList.remove(uriPiecesList.size() - 1);
					String query = (String)request.getParameter("searchQuery");
					if (query != null && query.trim().length() > 0) {
					    webOrderPage.getWebSearchBean().runSearch(query);
					}
					nextPage = website.getSpecialPage("searchResultsPage");
				}
			}
			
			if (uriPiecesList.size() != 0) {
			    lastPiece = (String)uriPiecesList.get(uriPiecesList.size() - 1);
			    if (lastPiece.matches("estimateshipping")){
					uriPiecesList.remove(uriPiecesList.size() - 1);
					boolean isResidential = false;
					// The residential flag comes from a checkbox; only the value "on", in any
					// letter case, counts.
					if (request.getParameter("isResidential") != null && request.getParameter("isResidential").equalsIgnoreCase("on")) {
					    isResidential = true;
					}
					webOrderPage.getShippingEstimate(request.getParameter("zipCode"), isResidential);
					nextPage = website.getSpecialPage("cartPage");
				}
			}
			
			if (uriPiecesList.size() != 0) {
			    lastPiece = (String)uriPiecesList.get(uriPiecesList.size() - 1);
			    // Resets the shipping and card choices as checkout does and moves to shipToSelect.
			    // A posted promoCode equal to the company's trimmed promoCode attribute applies
			    // the promoRate attribute as the header discount and as each line's
			    // discountPercent, then recalculates; promoRate "10" sets 10.0 everywhere. Any
			    // exception, such as a missing attribute, is only logged, and the discount is
			    // skipped.
			    if (lastPiece.matches("proceedcheckout")){
					uriPiecesList.remove(uriPiecesList.size() - 1);
					webOrderPage.setShipToCode(null);
					webOrderPage.getHeader().setShippingRates(null);
					webOrderPage.setRatedShipment((RatedShipment)null);
					webOrderPage.setCreditCard(null);
					nextPage = website.getSpecialPage("shipToSelect");

					try {
						String promoCode = (String)webUtil.getCompanyAttributeValue("promoCode");
						if (requestParameter(request, "promoCode", promoCode.trim())) {						
							Double lineDiscountRate = Double.parseDouble((String)webUtil.getCompanyAttributeValue("promoRate"));
							webOrderPage.getHeader().set("headerDiscRate",lineDiscountRate);
							webOrderPage.getHeader().store();
							for (int i=0; i<webOrderPage.getLines().size(); i++){
								SalesOrderDetailValue detailValue = (SalesOrderDetailValue)webOrderPage.getLines().get(i);
								detailValue.set("discountPercent",lineDiscountRate);
								detailValue.store();
								detailValue.doUpdate();
							}
							
							webOrderPage.getHeader().calculateFigures();
							
							request.setAttribute("promoCode",promoCode.trim());
							request.setAttribute("promoRate", lineDiscountRate);
							System.out.println("Applying Coupon Success" + promoCode + " disc : " + lineDiscountRate);
						}
					} catch (Exception exp) {
						System.out.println("Applying Coupon Failed" + exp.getMessage());
					}
				}
			}
			
			if (uriPiecesList.size() != 0) {
			    lastPiece = (String)uriPiecesList.get(uriPiecesList.size() - 1);
			    if (lastPiece.matches("updatecart")){
					uriPiecesList.remove(uriPiecesList.size() - 1);
					if (request.getParameter("action").equalsIgnoreCase("updateOne")) {
						Long editRow = new Long(request.getParameter("updateLine"));
						webOrderPage.updateLineQuantity(editRow, (long)Double.parseDouble(request.getParameter("item" + request.getParameter("updateLine"))));
					} else if (request.getParameter("action").equalsIgnoreCase("updateAll")) {
						for (int i=0; i<webOrderPage.getLines().size(); i++){
							SalesOrderDetailValue detail = (SalesOrderDetailValue)webOrderPage.getLines().get(i);
							Long lineNumber = detail.getLong("lineNumber");
							if (request.getParameter("itemCode" + lineNumber) != null) {
								webOrderPage.checkForQuantityUpdate(request.getParameter("itemCode" + lineNumber),request.getParameter("item" + lineNumber));
							}
						}
					} else if (request.getParameter("action").equalsIgnoreCase("removeLine")) {
						System.out.println(" removing Line item + " + request.getParameter("removeLineItemCode") );
						webOrderPage.removeLine(request.getParameter("removeLineItemCode"));
					} else if (request.getParameter("action").equalsIgnoreCase("emptyCart")) {
						webOrderPage.clearCart();
					}
					nextPage = website.getSpecialPage("cartPage");
				}
			}
			
			if (uriPiecesList.size() != 0) {
			    lastPiece = (String)uriPiecesList.get(uriPiecesList.size() - 1);
			    if (lastPiece.matches("useshipto")){
					uriPiecesList.remove(uriPiecesList.size() - 1);
					// useShipToWhere is read and removed at once, so the return to card editing
					// happens only once per setting. Otherwise the chosen code becomes the order's
					// ship-to; if address checking produced suggestions the user picks one, and if
					// not, the shipping options name the next page.
					String useShipToWhere = (String)session.getAttribute("useShipToWhere");
					session.removeAttribute("useShipToWhere");
					if (useShipToWhere != null && useShipToWhere.equals("editCreditCard")) {
						website.reLoadCreditCard(request, session);
						nextPage = website.getSpecialPage("editCreditCard");
					} else {
						webOrderPage.setShipToCode(request.getParameter("code"));
						if (webOrderPage.hasSuggestedAddresses()) {
							nextPage = website.getSpecialPage("selectVerifiedShipTo");
						} else {
							nextPage = website.getSpecialPage(getShippingMethodPage(session,request));
						}
					}
				}
			}
			
			if (uriPiecesList.size() != 0) {
			    lastPiece = (String)uriPiecesList.get(uriPiecesList.size() - 1);
			    if (lastPiece.matches("useshiptovalid")){
			    	uriPiecesList.remove(uriPiecesList.size() - 1);
			    	int chooseLine = 0;
			    	String line = request.getParameter("chooseLine");
			    	// chooseLine is 1-based on the page, so chooseLine=2 fixes the ship-to to
			    	// suggested address index 1. editMe goes back to address selection and leaveIt
			    	// keeps the entered address. A non-numeric value is only logged, and the rates
			    	// and card are still cleared.
			    	if (line != null && line.equals("editMe") ) {
			    		//handles editMe button on selectverifiedshipto page
			    		nextPage = website.getSpecialPage("shipToSelect");
			    	} else if (line != null && line.equals("leaveIt") ){
			    		//handles leaveIt button on selectverifiedshiptopage
			    		nextPage = website.getSpecialPage(getShippingMethodPage(session,request));
			    	} else {
			    		try {
			    			chooseLine = Integer.parseInt(request.getParameter("chooseLine"));
			    			webOrderPage.fixShipToAsSuggested(chooseLine - 1);
			    		} catch (Exception e) {
			    			System.out.println(" Error occurred to set correct ship to" + chooseLine + " - List was " + webOrderPage.getSuggestedAddresses());
			    		}
			    		webOrderPage.getHeader().setShippingRates(null);
			    		webOrderPage.setRatedShipment((RatedShipment)null);
			    		webOrderPage.setCreditCard(null);
			    		nextPage = website.getSpecialPage(getShippingMethodPage(session,request));
			    	}
			    }
			}
			
			if (uriPiecesList.size() != 0) {
			    lastPiece = (String)uriPiecesList.get(uriPiecesList.size() - 1);
			    if (lastPiece.matches("calculateshipping")){
			    	String shipVia = "";
					WebUtil webUtil = (WebUtil)request.getAttribute("webUtil");
					uriPiecesList.remove(uriPiecesList.size() - 1);

			    	String selectedCode =  request.getParameter("selectedShipping");
			    	// Proceed after saving the selected value
			    	if (webOrderPage.getHeader().getShippingOptions().setSelectedShipViaCode(selectedCode)) {
			    		webOrderPage.setRatedShipment(selectedCode);
			    	}
			    	webOrderPage.getHeader().store();
			    	webOrderPage.setCreditCard(null);
			    	nextPage = website.getSpecialPage("creditCardList");
				}
			}
					
			if (uriPiecesList.size() != 0) {
				lastPiece = (String)uriPiecesList.get(uriPiecesList.size() - 1);
				if (lastPiece.matches("selectcreditcard")){
					// Selects the posted card for payment and marks it approved before
					// confirmCheckout; placeconfirmedorder then still runs
					// authorizeCreditCardPayment when a card is present.
					webOrderPage.setPaymentCreditCard(request.getParameter("customerCreditCardId"));
					uriPiecesList.remove(uriPiecesList.size() - 1);
					request.setAttribute("poRequiredAndBlank", Boolean.FALSE);
					webOrderPage.setIsCreditCardApproved(true);
					nextPage = website.getSpecialPage("confirmCheckout");
				}
			}
			
			if (uriPiecesList.size() != 0) {
				lastPiece = (String)uriPiecesList.get(uriPiecesList.size() - 1);
				// Both proceed-without paths only clear the PO flag and go to confirmCheckout.
				if (lastPiece.matches("proceedwithoutpayment")){
					uriPiecesList.remove(uriPiecesList.size() - 1);
					request.setAttribute("poRequiredAndBlank", Boolean.FALSE);
					nextPage = website.getSpecialPage("confirmCheckout");
				}
			}
			
			if (uriPiecesList.size() != 0) {
				lastPiece = (String)uriPiecesList.get(uriPiecesList.size() - 1);
				if (lastPiece.matches("proceedwithoutdeposit")) {
					uriPiecesList.remove(uriPiecesList.size() - 1);
					request.setAttribute("poRequiredAndBlank", Boolean.FALSE);
					nextPage = website.getSpecialPage("confirmCheckout");
				}
			}
			
			if (uriPiecesList.size() != 0) {
				lastPiece = (String)uriPiecesList.get(uriPiecesList.size() - 1);
				// Confirming from the checkout page returns the user to the cart page.
				if (lastPiece.matches("confirmcheckout")){
					uriPiecesList.remove(uriPiecesList.size() - 1);
					nextPage = website.getSpecialPage("cartPage");
				}
			}
			
			if (uriPiecesList.size() != 0) {
				lastPiece = (String)uriPiecesList.get(uriPiecesList.size() - 1);
				// Places the order from the confirm page. When the customer requires a PO and none
				// was sent, the confirm page shows again with poRequiredAndBlank. Otherwise a
				// selected card is authorized first, and the order goes ahead only with no card or
				// an approved one; a declined card sends the user back to creditCardList.
				if (lastPiece.matches("placeconfirmedorder")){
				    uriPiecesList.remove(uriPiecesList.size() - 1);
				    String poNumber = request.getParameter("poNumber");
				    String customerReference = request.getParameter("reference");
				    request.setAttribute("poRequiredAndBlank", Boolean.FALSE);
				    System.out.println("Before finalizing PO is " + poNumber + " spl inst " + customerReference);
				    
				    if (webOrderPage.getCustomer().getPoIsRequired() && (poNumber == null || poNumber.isEmpty())) {
					request.setAttribute("poRequiredAndBlank", Boolean.TRUE);
					nextPage = website.getSpecialPage("confirmCheckout");
				    } else {
				    	if (poNumber == null) {
				    		poNumber = "";
				    	}
				    	if (customerReference == null) {
				    		customerReference = "";
				    	}
				    	if (! webOrderPage.getIsCreditCardNull() ) {
					    	webOrderPage.authorizeCreditCardPayment();
					    }
					    
					    if (webOrderPage.getIsCreditCardNull() || webOrderPage.getIsCreditCardApproved()) {
					    	
						// The reference and PO number are stored upper-cased; null values became
						// "" above, so toUpperCase cannot fail on them.
						webOrderPage.getHeader().setSpecialInstructions(customerReference.toUpperCase());
						
						webOrderPage.getHeader().saveSpecialInstructions();
						
						webOrderPage.getHeader().setString("poNumber", poNumber.toUpperCase());

						// The body is fetched over HTTP from /orderconfirmemail in this session
						// before setConfirmedWebOrder runs. An empty response falls back to a
						// built-in HTML summary of the order.
						String body = getEmailBodyFromSpecialPage(request, session.getId(), 
							"/orderconfirmemail");
						String subject = website.getString("hostName");
						if (subject==null || subject.isEmpty()) {
							subject = CompanyInfo.getCompanyInfo(delegator).getCompanyName();
						}
						if (body==null || body.isEmpty()) {
							body =  "<h4>This is a confirmation for your order from " +
									subject + "</h4>" + " <br/> Here is a summary of your order " + "<br/>";
							body += webOrderPage.getOrderSummaryAsHtml();
						}
						//Get contact email address and cc email address
						String sendTo = webOrderPage.getContact().getString("emailAddress");
						// The order contact's email is used first, then the session's
						// activateContact email when that is empty. The customer's cart
						// acknowledgement address and the webBccEmail attribute are also passed to
						// sendSpecialPageAsEmailTo.
						if (sendTo.isEmpty()) {
							ContactValue contact = (ContactValue)session.getAttribute("activateContact");
							sendTo = contact.getString("emailAddress");
						}
					    webOrderPage.setConfirmedWebOrder();
					    System.out.println("BCC EMAIL ADDRESSES: " + (String)webUtil.getCompanyAttributeValue("webBccEmail") + "  " + (String)webUtil.getCompanyAttributeValue("webmasterEmail"));
					    System.out.println("CC EMAIL ADDRESSES: " + webOrderPage.getCustomer().getCartEmailAcknowledge());
					    WebFunctions.sendSpecialPageAsEmailTo(dispatcher, ((String)webUtil.getCompanyAttributeValue("webmasterEmail")),
					    						 sendTo, webOrderPage.getCustomer().getCartEmailAcknowledge(), ((String)webUtil.getCompanyAttributeValue("webBccEmail")), 
					    						 CompanyInfo.getCompanyInfo(delegator).getCompanyName() + " Order Confirmation ", 
					    						 body, this.webUtil );
						nextPage = website.getSpecialPage("orderSuccess");
						// checkoutMode is switched off only here, after a successful order, so a
						// declined card leaves the session in checkout.
						webOrderPage.put("checkoutMode", Boolean.FALSE);
					    } else {
					    	nextPage = website.getSpecialPage("creditCardList");
					    }
				    }
				    
				}
			}
			
			if (uriPiecesList.size() != 0) {
				lastPiece = (String)uriPiecesList.get(uriPiecesList.size() - 1);
				// Cancels the current order through the order page, leaves checkout mode and
				// returns to the cart.
				if (lastPiece.matches("cancelorder")){
					webOrderPage.cancelCurrentOrder();
					webOrderPage.put("checkoutMode", Boolean.FALSE);
					
				    uriPiecesList.remove(uriPiecesList.size() - 1);
				    nextPage = website.getSpecialPage("cartPage");
				}
			}
			
			System.out.println("PIECES AFTER ITEM: " + uriPiecesList);
			Map productListingInfo = null;
			int itemsPerPage = 10;
			String productInfoString = "";
			if (uriPiecesList.size() != 0) {
			    lastPiece = (String)uriPiecesList.get(uriPiecesList.size() - 1);
			    // Paging segments look like "s<sort>p<first>to<last>" with an optional ".html", as
			    // in "snamep20to29.html". They are popped and kept without the suffix in
			    // productInfoString so the page URI can rebuild them. Any other last segment, or
			    // an empty path, uses the default "spricep0to9" built from itemsPerPage 10.
			    if  (lastPiece.matches("s[a-zA-Z0-9 ]+p[0-9]+to[0-9]+.html")) {
			    	productListingInfo = getProductListInfo(lastPiece);
			    	uriPiecesList.remove(uriPiecesList.size() - 1);
			    	productInfoString = (String)lastPiece.replaceAll(".html","");
			    } else if  (lastPiece.matches("s[a-zA-Z0-9 ]+p[0-9]+to[0-9]+")) {
			    	productListingInfo = getProductListInfo(lastPiece);
			    	uriPiecesList.remove(uriPiecesList.size() - 1);
			    	productInfoString = (String)lastPiece.replaceAll(".html","");
			    } else {
							    	
			    	String tmpLastPiece = "spricep0to" + (itemsPerPage - 1);
			    	productListingInfo = getProductListInfo(tmpLastPiece);
			    }
				
			} else {
	    	String tmpLastPiece = "spricep0to" + (itemsPerPage - 1);
	    	productListingInfo = getProductListInfo(tmpLastPiece);
				
			}
			
			String catalogUrlText = "";
			// The first remaining segment is matched against CartCatalog.urlText. On a hit it is
			// popped and the rest is the path to a catalog node, so ["tools","drills"] gives
			// catalog "tools" and node path ["drills"]. The catalog, node and category are also
			// kept in the session as the current ones.
			if (uriPiecesList != null && uriPiecesList.size() >= 1) {
				Map m = new HashMap();
				catalogUrlText = (String)uriPiecesList.get(0);
				m.put("urlText", uriPiecesList.get(0));
			    List l = getDelegator().findByAnd("CartCatalog", m);
			    if (l.size() > 0) {
			    	cartCatalog = (CartCatalogValue)l.get(0);
			        uriPiecesList.remove(0);
			        session.setAttribute("currentCartCatalog", cartCatalog);
				}
			}
			if (cartCatalog != null) {
				CatalogNodeValue catalogNode = (CatalogNodeValue)cartCatalog.getNode(uriPiecesList);
				request.setAttribute("categoryHierarchy", cartCatalog.getCategoryHierarchyList(uriPiecesList));
				request.setAttribute("catalogNode", catalogNode);
				
				session.setAttribute("currentCatalogNode", catalogNode);
				
				if (catalogNode != null) {
					CartCategoryValue cartCategory = (CartCategoryValue)catalogNode.getRelatedOne("CartCategory");
					request.setAttribute("cartCategory", catalogNode.getRelatedOneCache("CartCategory"));
					session.setAttribute("currentCartCategory", catalogNode.getRelatedOneCache("CartCategory"));
				}
				request.setAttribute("cartCatalog", cartCatalog);
				
				// In catalog mode, a page chosen by a handler wins; next comes the detail page for
				// an item or item group, and otherwise the category page.
				PageDefinition websitePage = null;
				
				if (cartPage != null) {
					websitePage = cartPage;
				} else if (nextPage != null) {
					websitePage = nextPage;
				} else if (itemCode != null) {
					websitePage = website.getDetailPage(request);
				} else if (itemAttributeGroupId != null) {
					websitePage = website.getDetailPage(request);
				} else {
					websitePage = website.getCategoryPage(request);
				}
				
				PageDocumentFinder pdf = new PageDocumentFinder();
				pdf.setTemplate(website.getTemplate());
				pdf.setWebsite(website);
				pdf.setPageDefinition(websitePage);
				
				request.setAttribute("websitePage",pdf);
				
			} else {
				// Outside a catalog, the page comes from a handler, or from the website's page
				// definition for the decoded path without its leading slash, so "/about-us" looks
				// up "about-us". The default catalog still supplies the top-level category
				// hierarchy.
				if (useURI.startsWith("/")) {
					useURI = useURI.replaceFirst("/", "");
				}
				
				cartCatalog = (CartCatalogValue)website.getRelatedOneCache("defaultCartCatalog");
				
				if (cartCatalog != null) {
					request.setAttribute("categoryHierarchy", cartCatalog.getCategoryHierarchyList(new LinkedList()));
				}
				
				PageDocumentFinder pdf = new PageDocumentFinder();
				pdf.setTemplate(website.getTemplate());
				pdf.setWebsite(website);
				if (nextPage != null) {
					pdf.setPageDefinition(nextPage);
				} else {
					pdf.setPageDefinition(website.getPageDefinition(useURI));
				}
				
				request.setAttribute("websitePage",pdf);
				
			}
			
			// categoryUri is rebuilt from the context path, catalogUrlText and the segments still
			// left after the handlers, and uri adds the paging segment. With context "/app",
			// catalog "tools", remaining ["drills"] and paging "snamep20to29", this gives
			// "/app/tools/drills" and "/app/tools/drills/snamep20to29".
			Iterator iterator = uriPiecesList.iterator();
			StringBuffer uriPrefix = new StringBuffer();
			uriPrefix.append(request.getContextPath());
			uriPrefix.append("/");
			uriPrefix.append(catalogUrlText); 
			while (iterator.hasNext()) {
			    uriPrefix.append("/");
			    uriPrefix.append(iterator.next());
			}
			request.setAttribute("categoryUri", uriPrefix.toString());
			if (productInfoString != null && productInfoString.length() > 0) {
			    uriPrefix.append("/");
			    uriPrefix.append( productInfoString);
			}
			request.setAttribute("uri", uriPrefix.toString());
			// The category item list gets the catalog (the matched one, the default one, or null),
			// the parsed sort-and-range map and the page size of 10.
			request.setAttribute("cartCategoryItemList", new CartCategoryItemList(cartCatalog, productListingInfo, itemsPerPage));
			
		} catch (GenericEntityException e) {
		    // An entity error from any handler ends up here. The stack trace is printed and the
		    // method still returns a match with whatever attributes were set so far.
		    e.printStackTrace();
		}

		request.setAttribute("useURI", useURI);
		
		return new WebsitePageFinderMatch();
    }
    
    
    
    /**
     * Splits a paging segment into sortField, firstNumber and lastNumber, all kept as strings, so
     * "spricep0to9.html" gives "price", "0" and "9". The numbers are found by removing "s", the
     * sort field and "p" from the front, then cutting at "to".
     */
    private Map getProductListInfo(String listingPiece){
    	Map m = new HashMap();
    	listingPiece = listingPiece.replaceAll(".html", "");
    	String sortField = listingPiece.replaceFirst("s", "");
    	sortField = sortField.replaceFirst("p[0-9]+to[0-9]+", "");
    	String numbers = listingPiece.replaceFirst("s" + sortField + "p", "");
    	String firstNumber = numbers.replaceFirst("to[0-9]+", "");
    	String lastNumber= numbers.replaceFirst("[0-9]+to", "");
    	
    	m.put("sortField", sortField);
    	m.put("firstNumber" , firstNumber);
    	m.put("lastNumber", lastNumber);
    	
		System.out.println("SORT FIELD: " + m.get("sortField"));
		System.out.println("FIRST NUMBER: " + m.get("firstNumber"));
		System.out.println("LAST NUMBER: " + m.get("lastNumber"));
    	
    	return m;
    }
    
    /**
     * Asks the session order's shipping options for the name of the special page that follows
     * address selection; the order page has to be in the session already.
     */
    public String getShippingMethodPage(HttpSession session, HttpServletRequest request) throws GenericEntityException {
		WebOrderPage webOrderPage = (WebOrderPage)session.getAttribute("webOrderPage");
		return (String)webOrderPage.getHeader().getShippingOptions().getNextPage(request);
    }
    
    /**
     * Renders a site page into a string for an email body by requesting it over HTTP from this
     * same server, falling back to HTTPS when that fails. The session id is appended as
     * ";jsessionid=" so the page is rendered within the caller's session. If both requests fail
     * the empty string is returned, and the callers then use their own fallback text.
     */
    public String getEmailBodyFromSpecialPage(HttpServletRequest request, String sessionId, String specialPageName) throws GenericEntityException {
		URL url = null;
		URL urlSecure = null;
		
		WebsiteValue website = (WebsiteValue) request.getAttribute("website");
		
		int port = website.getWebsitePortHttp();
		int portSecure = website.getWebsitePortHttps();
		
		// Default ports become -1, which java.net.URL leaves out, so port 80 or 443 does not
		// appear in the URL text.
		if (port == 80 ) port = -1;
		if (portSecure == 443) portSecure = -1;
		
		try {
			url = new URL("http", request.getServerName(),port , request.getContextPath() + specialPageName);
			urlSecure = new URL("https", request.getServerName(),portSecure , request.getContextPath() + specialPageName);
		    url = new URL(url.toString() + ";jsessionid=" + sessionId);
		    urlSecure = new URL(urlSecure.toString() + ";jsessionid=" + sessionId);
		    System.out.println("EMAIL PAGE URLS ARE " + "\n" + url.toString() + "\n" + urlSecure.toString());
		} catch (MalformedURLException e) {
			Debug.logWarning(e, "Sending confirmation email");
		}
		
		HttpClient httpClient = new HttpClient(url);
		String body = "";
		try {
		    body = httpClient.get();
		} catch (HttpClientException e) {
			e.printStackTrace();
			Debug.logWarning(e, "Getting email body as http failed");
			httpClient.setUrl(urlSecure);
			try {
			    body = httpClient.get();
			} catch (HttpClientException ex) {
			    Debug.logWarning(e, "Getting email body as https also failed");
			}
		}
		return body;
	}
    
    /**
     * Adds each posted parameter named "itemId<n>" to the cart, so "itemId1234=2" adds item id
     * 1234 with quantity 2.0. Both the suffix and the value must be numeric, or the constructors
     * throw NumberFormatException. A null order page is replaced with a new one stored in the
     * session.
     */
    public void addToCart(HttpSession session, HttpServletRequest request, WebOrderPage webOrderPage) throws GenericEntityException {
		
    	if (webOrderPage == null) {
    		webOrderPage = new WebOrderPage();
    		webOrderPage.setDelegator(getDelegator());
    		session.setAttribute("webOrderPage", webOrderPage);
    	}
    	
		Enumeration parameterNames = request.getParameterNames();
		
		while (parameterNames.hasMoreElements()) {
		    
		    String parameterName = (String)parameterNames.nextElement();
		    System.out.println("ADD TO CART CHECKING PARAMETER NAME: " + parameterName);
		    
		    if (parameterName.startsWith("itemId")) {
				System.out.println("   FOUND ONE");
				
		    	Long itemId = new Long(parameterName.replaceFirst("itemId", ""));
		    	Double quantity = new Double(request.getParameter(parameterName));
				System.out.println("   ADDING Q: " + quantity + " " + itemId);
				webOrderPage.addItemToCart(itemId, quantity);
		    }
		}
		
	}
    
    /**
     * Tests a request parameter against a value. A present parameter must equal the value exactly,
     * while an absent one matches only a null or blank value. So ("action","save") is false when
     * action is missing, and ("password","") is true when password is missing or empty but false
     * for a value of spaces.
     */
    public boolean requestParameter(HttpServletRequest request, String parameter, String value) {
    	String tmp = request.getParameter(parameter);
    	
    	if (tmp == null) {
    		System.out.println("PARAM IS NULL! " + parameter);
    	    if (value == null || value.trim().length() == 0){
    	    	System.out.println("IT IS TRUE " + parameter + " " + value);
    	    	return true;
    	    } else {
    	    	System.out.println("IT IS FALSE " + parameter + " " + value);
    	    	return false;
    	    }
    	} else {
    		return tmp.equals(value);
    	}
        
    }
    
}
