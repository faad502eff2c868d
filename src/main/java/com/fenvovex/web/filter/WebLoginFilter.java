/*
 * Routes account requests by the last segment of the request path: when that segment maps to TRUE
 * in WebFilterUtil's cart action map, one branch runs creating an account, the activation steps,
 * login, logout, password reset request and storage, or the quick entry toggle. Each branch leaves
 * flags and echoed form values as request attributes for the page template and usually picks a
 * special page of the website, which is then wrapped in a PageDocumentFinder under "websitePage".
 * State shared between requests lives in the session: "webOrderPage", "activateCustomer",
 * "activateContact", "afterLoginSpecialPage" and "quickEntryMode". Activation runs in order:
 * doactivate stores "activateCustomer", activatecontact without an action loads a contact into
 * "activateContact", and activatecontact with action=activate validates and saves that contact.
 * Whatever a branch does, including throwing, the finally block passes the request on down the
 * chain.
 */
package com.fenvovex.web.filter;

import com.fenvovex.page.store.WebOrderPage;
import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.rules.ContactValue;
import com.fenvovex.rules.ContactWebsiteValue;
import com.fenvovex.rules.CustomerValue;
import com.fenvovex.rules.OperatorValue;
import com.fenvovex.rules.WebsiteValue;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.EmailUtil;
import com.fenvovex.web.PageDefinition;
import com.fenvovex.web.PageDocumentFinder;
import com.fenvovex.web.WebFunctions;
import com.fenvovex.web.WebUtil;
import com.fenvovex.web.WebsitePageFinderRule;
import com.fenvovex.web.search.WebSearchBean;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.ofbiz.base.util.Debug;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.condition.EntityComparisonOperator;
import org.ofbiz.entity.condition.EntityExpr;
import org.ofbiz.service.GenericDispatcher;

/**
 * This filter handles login, account creation, contact activation and password reset
 * actions named by the last piece of the request URI.
 */
public class WebLoginFilter implements Filter {

    /**
     * Set once in init and read by doFilter for the "delegator" and "dispatcher" attributes, so
     * init must run before the first doFilter call.
     */
    ServletContext context;
    /**
     * Reassigned from the servlet context at the start of every doFilter call; getDelegator
     * returns whatever the latest call stored, or null before the first request.
     */
    private GenericDelegator delegator;
                
    /** Creates a new instance of WebLoginFilter */
    public WebLoginFilter() {
    }
    
    /**
     * Keeps the servlet context so that doFilter can look up shared services later.
     */
    public void init(FilterConfig filterConfig) throws ServletException {
        this.context = filterConfig.getServletContext();
    }
    
    /**
     * Returns the delegator stored by the most recent doFilter call; it is used when the session's
     * WebOrderPage is built and when ContactWebsite rows are looked up during a password reset.
     */
    public GenericDelegator getDelegator() { return delegator;}
    
    /**
     * Splits the path, looks up its last segment as an action, runs the matching branch to choose
     * nextPage, and publishes that page for the later filters; an exception in any branch is
     * printed, and the chain still continues with whatever attributes were already set.
     */
    @SuppressWarnings("unchecked")
	public void doFilter (ServletRequest request, ServletResponse response, FilterChain chain)  throws IOException, ServletException{
        HttpServletRequest httpRequest = (HttpServletRequest) request;
        // Read from a request attribute named "website"; nearly every branch below dereferences
        // it, so it must already be present when an action is handled.
        WebsiteValue website = (WebsiteValue) request.getAttribute("website");
                
        try {
            // Creates a session if none exists, because every branch reads or writes session state
            // such as the order page and activation values.
            HttpSession session = httpRequest.getSession(true);
            delegator = (GenericDelegator) context.getAttribute("delegator");
            
            // A TRUE "bypassSubsequentFilterFlag" attribute skips all work here and goes straight
            // to the chain; a null or FALSE value lets processing go on.
            Boolean bypassRulesFlag = (Boolean) request.getAttribute("bypassSubsequentFilterFlag");
            if (bypassRulesFlag == null || bypassRulesFlag.booleanValue() == false) {
                PageDefinition nextPage = null;
                // Reuses a WebUtil already stored on this request so that everything handling the
                // request shares one instance; only the first filter to need it builds and stores
                // it.
                WebUtil webUtil = (WebUtil) httpRequest.getAttribute("webUtil");
                if(webUtil==null) {
                    webUtil = new WebUtil(context, httpRequest, (HttpServletResponse)response);
                    request.setAttribute("webUtil", webUtil);
                }
                
                // The WebOrderPage is built once per session, so the crawl index lookup and
                // WebSearchBean creation below run only on a session's first request or after
                // logout has removed it.
                WebOrderPage webOrderPage = (WebOrderPage) session.getAttribute("webOrderPage");
                if(webOrderPage == null) {
                    webOrderPage = new WebOrderPage(getDelegator(), website);
                    session.setAttribute("webOrderPage", webOrderPage);
                    String crawlIndexPath = null;
                    try {
                        // The website-specific key is tried first, for example websiteId 3 gives
                        // "crawlIndexPath3"; a null or empty result falls back to the plain
                        // "crawlIndexPath" key.
                        crawlIndexPath = webUtil.getCompanyAttributeValue("crawlIndexPath" + website.getLong("websiteId"));
                        if(crawlIndexPath == null || crawlIndexPath.isEmpty()) {
                            crawlIndexPath = webUtil.getCompanyAttributeValue("crawlIndexPath");
                        }
                    }catch (GenericEntityException ex){
                        
                    }
                    // If a company attribute lookup threw, crawlIndexPath keeps whatever value it
                    // held at that point, possibly null, and the search bean is still built with
                    // it.
                    webOrderPage.setWebSearchBean(new WebSearchBean(delegator, crawlIndexPath));
                }
                // Supplies string normalization through getString and single-row lookups through
                // getJustOne for the branches below.
                DatabaseUtil databaseUtil = DatabaseUtil.getDatabaseUtil(delegator);
                // Removes the context path from the URI, for example "/shop/account/dologin" with
                // context "/shop" becomes "/account/dologin".
                String useURI = httpRequest.getRequestURI().replaceFirst(httpRequest.getContextPath(), "");
                List uriPiecesList = new LinkedList();
                String lastPiece = null;
                // Element 0 of the split is the empty text before the leading slash, so the loop
                // starts at 1; "/account/dologin" yields the list [account, dologin], and since
                // split drops trailing empty strings, "/account/" yields just [account].
                String[] uriPieces = useURI.split("/");
                for (int i = 1; i < uriPieces.length; i++) {
                    uriPiecesList.add(uriPieces[i]);
                }
                
                // Defaults to FALSE so that a root path with no segments, or a segment the map
                // does not know, handles no action.
                Boolean isValidAction = Boolean.FALSE;
                if (uriPiecesList.size() > 0) {
                    lastPiece = (String) uriPiecesList.get(uriPiecesList.size() - 1);
                    // A segment absent from the map gives null, which the next check turns into
                    // FALSE; only segments mapped to TRUE reach the branches below.
                    isValidAction = (Boolean) WebFilterUtil.getCartActionMap().get(lastPiece);
                    if (isValidAction == null) {
                        isValidAction = Boolean.FALSE;
                    }
                }
                
                // Branches compare lastPiece with exact literal names; a segment that the map
                // allows but that matches no branch leaves nextPage null, so no page is published.
                if (isValidAction.booleanValue()) {
                    // Creates an account when action=save is posted; any other request to this
                    // path just shows the "newAccount" form.
                    if (lastPiece.equals("newaccount")) {
                        uriPiecesList.remove(uriPiecesList.size() - 1);
                        if (WebFilterUtil.requestParameter(httpRequest, "action", "save" )) {   
                            System.out.println("DO NEW ACCOUNT");
                            // getNewCustomer builds the records from the request parameters and
                            // returns them in a map under "customer" and "contact"; a null
                            // customer is treated as failure.
                            Map newCustomerMap = website.getNewCustomer(httpRequest);
                            CustomerValue customer = (CustomerValue) newCustomerMap.get("customer");
                            ContactValue contact = (ContactValue) newCustomerMap.get("contact");
                            if (customer != null) {
                                // Logs the new contact in, passing null as the customer argument.
                                website.processLogin(contact, null, session, false);                                    
                                request.setAttribute("newAccount", "success");
                                // "afterLoginSpecialPage" is a one-shot redirect: it is read and
                                // then removed, so it affects only the first successful login
                                // after it was set.
                                if(session.getAttribute("afterLoginSpecialPage") != null) {
                                    nextPage = website.getSpecialPage((String) session.getAttribute("afterLoginSpecialPage"));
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
                    } else if (lastPiece.equals("activatecontact")) {
                        ContactValue contact = null;
                        if (WebFilterUtil.requestParameter(httpRequest, "action", "activate" )) {   
                            // The contact being edited comes from the session, where the loading
                            // step of this same action stored it.
                            contact = (ContactValue) session.getAttribute("activateContact");
                            String emailAddress = request.getParameter("emailAddress");
                            String password = request.getParameter("password");
                            String confirmPassword = request.getParameter("confirmPassword");
                            String contactName = request.getParameter("contactName");
                            String phone = request.getParameter("phone");
                            String mode = request.getParameter("mode");       
                            
                            // Each blank flag comes from comparing the parameter with the empty
                            // string; the flags are both published for the form and used in the
                            // final acceptance check.
                            boolean contactNameBlank = WebFilterUtil.requestParameter(httpRequest, "contactName", "");
                            boolean phoneBlank = WebFilterUtil.requestParameter(httpRequest, "phone", ""); 
                            // Starts as true so that a blank password or confirmation still counts
                            // as a mismatch, even though the comparison below runs only when both
                            // are present.
                            boolean passwordsNotEqual = true; 
                            boolean emailAddressBlank = WebFilterUtil.requestParameter(httpRequest, "emailAddress", ""); 
                            boolean passwordBlank = WebFilterUtil.requestParameter(httpRequest, "password", "");
                            boolean confirmPasswordBlank = WebFilterUtil.requestParameter(httpRequest, "confirmPassword", "");
                            // Starts as true and is tested only for a non-blank address; a blank
                            // address already fails the acceptance check through
                            // emailAddressBlank.
                            boolean emailAddressFormatOk = true;
                            boolean emailAddressAssignedToOtherActiveContact = false;
                            httpRequest.setAttribute("passwordBlank", new Boolean(passwordBlank));
                            httpRequest.setAttribute("confirmPasswordBlank", new Boolean(confirmPasswordBlank));
                            httpRequest.setAttribute("emailAddressBlank", new Boolean(emailAddressBlank));
                            httpRequest.setAttribute("contactNameBlank", new Boolean(contactNameBlank));
                            httpRequest.setAttribute("phoneBlank", new Boolean(phoneBlank));                            
                            // check lengths                            
                            boolean okAttribute = true;
                            if(contactNameBlank==false) {
                                // Compares the trimmed length with the configured minimum, for
                                // example a minimum of 3 and input " Al " trims to length 2 and is
                                // too short; contactName's minimum is looked up under "Contact"
                                // and the other fields under "newContact".
                                boolean contactNameTooShort = website.getMinimumLength("Contact", "contactName").intValue()>contactName.trim().length();
                                request.setAttribute("contactNameTooShort",new Boolean( contactNameTooShort ) );
                                if(contactNameTooShort) okAttribute=false;
                            }
                            if(phoneBlank==false) {
                                boolean phoneTooShort = website.getMinimumLength("newContact", "phone").intValue()>phone.trim().length();
                                request.setAttribute("phoneTooShort",new Boolean( phoneTooShort ) );
                                if(phoneTooShort) okAttribute=false;
                            }
                            if(emailAddressBlank==false) {
                                boolean emailAddressTooShort = website.getMinimumLength("newContact", "emailAddress").intValue()>emailAddress.trim().length();
                                request.setAttribute("emailAddressTooShort",new Boolean( emailAddressTooShort ) );
                                if(emailAddressTooShort) okAttribute=false;    
                            }
                            if(passwordBlank==false) {
                                boolean passwordTooShort = website.getMinimumLength("newContact", "password").intValue()>password.trim().length();
                                request.setAttribute("passwordTooShort", new Boolean(passwordTooShort) );                    
                                if(passwordTooShort) okAttribute=false;    
                            }
                            
                            // Echoes the raw input back so the form can be shown again with what
                            // the user typed.
                            httpRequest.setAttribute("phone", phone);
                            httpRequest.setAttribute("contactName", contactName);
                            
                            // A blank address is shown again as the contact's stored address
                            // instead of the empty input.
                            if(emailAddressBlank) {
                                httpRequest.setAttribute("emailAddress", contact.getString("emailAddress"));
                            } else {
                                httpRequest.setAttribute("emailAddress", emailAddress);
                                if ( EmailUtil.getIsValidEmailAddressFormat(emailAddress)) {
                                    emailAddressFormatOk = true;
                                    httpRequest.setAttribute("emailAddressFormatOk", new Boolean(true));
                                } else {
                                    emailAddressFormatOk = false;   
                                }
                                httpRequest.setAttribute("emailAddressFormatOk", emailAddressFormatOk);
                                // The address is normalized through getString before the
                                // uniqueness lookup, and the saves below use the same
                                // normalization.
                                emailAddress = databaseUtil.getString(emailAddress);   
                                List conditions = new LinkedList();
                                conditions.add( new EntityExpr("emailAddress", EntityComparisonOperator.EQUALS, emailAddress));
                                // Looks for any Contact already holding this address; only the
                                // first row is compared, and it conflicts only when its contactId
                                // differs from that of the contact being activated.
                                List results = delegator.findByAnd("Contact", conditions);
                                if( results.size()>0) {
                                    ContactValue foundContact = (ContactValue) results.get(0);
                                    if(contact.getLong("contactId").longValue()!=foundContact.getLong("contactId").longValue()) {
                                        emailAddressAssignedToOtherActiveContact = true;    
                                   }
                                } else {
                                    emailAddressAssignedToOtherActiveContact = false;    
                                }
                                httpRequest.setAttribute("emailAddressAssignedToOtherActiveContact", new Boolean(emailAddressAssignedToOtherActiveContact));
                            }
 
                            // Passwords are compared only when both fields are filled; otherwise
                            // passwordsNotEqual keeps its initial true.
                            if(passwordBlank==false && confirmPasswordBlank==false) {
                                passwordsNotEqual = (password.equals(confirmPassword)==false);
                            }
                            httpRequest.setAttribute("passwordsNotEqual", new Boolean(passwordsNotEqual));
                            // Reads the same session contact again right before the save decision.
                            contact = (ContactValue) session.getAttribute("activateContact");
                            
                            boolean newContactFieldsOk = true;
                            // Only newContact mode requires a name and phone and obeys the length
                            // checks; in the other mode, too-short flags are published but do not
                            // block saving.
                            if(mode!=null && mode.equals("newContact")) {
                                newContactFieldsOk = (!contactNameBlank && !phoneBlank && okAttribute);
                            }
                            
                            // Every listed condition must hold for the save to run; otherwise the
                            // "activateContactFailure" page is shown with the flags set above
                            // driving its messages.
                            if( passwordsNotEqual==false && 
                                passwordBlank==false && 
                                confirmPasswordBlank==false && 
                                emailAddressBlank==false && 
                                emailAddressFormatOk==true && 
                                emailAddressAssignedToOtherActiveContact==false &&
                                newContactFieldsOk==true
                                )
                            {
                                // The customer checked in the doactivate step is preferred;
                                // without it, the customer is found by the contact's cvCode used
                                // as customerCode.
                                CustomerValue customer = (CustomerValue) session.getAttribute("activateCustomer");
                                if(customer==null) {
                                    Map tempMap = new HashMap();
                                    tempMap.put("customerCode", contact.getString("cvCode") );
                                    customer = (CustomerValue) databaseUtil.getJustOne("Customer", tempMap);  
                                }                                
                                 
                                // newContact mode inserts a Contact with the next sequence id,
                                // linked to the customer through cvCode and cvFlag "C" and typed
                                // by the "defaultContactType" company attribute; otherwise the
                                // session contact is updated in place and stored.
                                if(mode!=null && mode.equals("newContact")) {
                                    Map m = new HashMap();
                                    m.put("contactId", delegator.getNextSeqIdLong("Contact"));
                                    m.put("cvCode", customer.getString("customerCode") );
                                    m.put("cvFlag", "C");
                                    m.put("contactType", webUtil.getCompanyAttributeValue("defaultContactType"));
                                    m.put("contactName", databaseUtil.getString(contactName));
                                    m.put("phone", phone); 
                                    m.put("emailAddress", databaseUtil.getString(emailAddress));   
                                    m.put("password", password);  
                                    contact = (ContactValue) delegator.create("Contact", m);  
                                } else {
                                    contact.set("contactName", databaseUtil.getString(contactName) );                                 
                                    contact.set("phone", phone  );
                                    contact.set("emailAddress", databaseUtil.getString(emailAddress));   
                                    contact.set("password", password);  
                                    contact.store();
                                } 
                                // Makes sure this contact has a registered ContactWebsite row for
                                // the current website carrying the new password; any failure is
                                // printed and ignored, so the login below still happens.
                                try{
                                    Map m = new HashMap();      
                                    m.put("websiteId", website.getLong("websiteId"));
                                    m.put("contactId", contact.getLong("contactId"));
                                    List l = delegator.findByAnd("ContactWebsite", m);
                                    System.out.println("CONTACT WEBSITE FOUND::: " + l.size());
                                    if(l.size()>0) {
                                        ContactWebsiteValue contactWebsite = (ContactWebsiteValue)l.get(0);                                 
                                        contactWebsite.set("password", password);
                                        contactWebsite.set("registered", "Y");
                                        contactWebsite.store();       
                                        System.out.println("UPDATING THE CONTACT WEBSITE VALUE:");                         
                                    } else {
                                        // The map already holds websiteId and contactId from the
                                        // query, so the new row gets those along with the
                                        // password, registered "Y", customerId 0 and a new
                                        // sequence id.
                                        m.put("password", password);
                                        m.put("registered", "Y");  
                                        m.put("customerId", new Long(0));
                                        m.put("contactWebsiteId", delegator.getNextSeqIdLong("ContactWebsite"));
                                        ContactWebsiteValue contactWebsite = (ContactWebsiteValue) delegator.create("ContactWebsite", m);             
                                        System.out.println("CREATING THE CONTACT WEBSITE VALUE:");
                                    }
                                }  catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Logs the saved contact in with a null customer argument, then
                                // applies the one-shot redirect if one is set.
                                website.processLogin(contact, null, session, false);                                    
                                if(session.getAttribute("afterLoginSpecialPage") != null) {
                                    nextPage = website.getSpecialPage((String) session.getAttribute("afterLoginSpecialPage"));   
                                    session.removeAttribute("afterLoginSpecialPage");
                                }                                                  
                                // Falls back to "activateContactSuccess" when no redirect was set
                                // or the redirect name gave no page.
                                if(nextPage==null) {
                                    nextPage =  website.getSpecialPage("activateContactSuccess");  
                                }                                
                            } else {
                                nextPage =  website.getSpecialPage("activateContactFailure");
                            }
                            
                            // Echoes the mode parameter so the result page can keep showing the
                            // same form variant.
                            httpRequest.setAttribute("mode", httpRequest.getParameter("mode"));
                        } else  if (WebFilterUtil.requestParameter(httpRequest, "action", "newContact" )) {   
                            // Shows the activation form in newContact mode without loading or
                            // saving a contact.
                            httpRequest.setAttribute("mode", "newContact");
                            nextPage =  website.getSpecialPage("activateContact");            
                            
                        } else {
                            
                            // parseLong throws NumberFormatException when contactId is missing or
                            // not numeric; the outer catch then prints the error, and nextPage
                            // stays null.
                            Long contactId = Long.parseLong(httpRequest.getParameter("contactId"));
                            contact =  (ContactValue) databaseUtil.getJustOne("Contact", "contactId", contactId);
                            CustomerValue activateCustomer = (CustomerValue) session.getAttribute("activateCustomer");
                            
                            // The contact is accepted only if it belongs to the customer verified
                            // in the doactivate step, meaning its cvCode equals that customer's
                            // customerCode; otherwise any previously stored activation contact is
                            // cleared.
                            if (contact != null && activateCustomer != null
                                    && contact.getString("cvCode") != null
                                    && contact.getString("cvCode").equals(activateCustomer.getString("customerCode"))) {
                                httpRequest.setAttribute("contactName", contact.getString("contactName"));
                                httpRequest.setAttribute("phone", contact.getString("phone"));
                                httpRequest.setAttribute("emailAddress",contact.getString("emailAddress"));                            
                                session.setAttribute("activateContact", contact);
                                nextPage =  website.getSpecialPage("activateContact");      
                            } else {
                                session.removeAttribute("activateContact");
                                nextPage =  website.getSpecialPage("activateFailure");
                            }
                        }
                    } else if (lastPiece.equals("doactivate")) {                        
                        // Echoes the activation inputs so a failure page can show them again;
                        // checkActivate then decides whether they identify a customer.
                        request.setAttribute("phone", request.getParameter("phone"));
                        request.setAttribute("customerCode", request.getParameter("customerCode"));
                        request.setAttribute("invoiceCode", request.getParameter("invoiceCode"));                        
                        CustomerValue customer = website.checkActivate(httpRequest); 
                        if (customer != null) {        
                            // Stores the verified customer for the activatecontact and login steps
                            // that follow.
                            session.setAttribute("activateCustomer", customer);                                
                            nextPage =  website.getSpecialPage("activateSuccess");
                            System.out.println("CUSTOMER IS NOT NULL" );
                       } else {
                            System.out.println("CUSTOMER IS NULL - activation failed" );
                            nextPage =  website.getSpecialPage("activateFailure");
                            uriPiecesList.remove(uriPiecesList.size() - 1);
                        }
                    } else if (lastPiece.equals("dologin")  || lastPiece.equals("changecontactcustomer")) {
                        boolean isChangeContactCustomer = false;
                        if (lastPiece.equals("changecontactcustomer")) {
                            isChangeContactCustomer = true;
                        }
                        
                        // Publishes blank flags and the typed login code before branching, so
                        // every outcome of the login form can show them.
                        httpRequest.setAttribute("loginCodeBlank", new Boolean(WebFilterUtil.requestParameter(httpRequest, "loginCode", "")));
                        request.setAttribute("passwordBlank", new Boolean(WebFilterUtil.requestParameter(httpRequest, "password", "")));
                        request.setAttribute("loginCode", httpRequest.getParameter("loginCode"));                     
                        uriPiecesList.remove(uriPiecesList.size() - 1);
                        
                        CustomerValue customerValue = null;
                        ContactValue contact = null;
                        if (WebFilterUtil.requestParameter(httpRequest, "loginAction", "existing") || isChangeContactCustomer) {
                            httpRequest.setAttribute("lastAction", "existing");
                            String loginCode = request.getParameter("loginCode");
                            String password = httpRequest.getParameter("password");
                            // Continues when neither loginCode nor password is blank, or whenever
                            // the action is changecontactcustomer; otherwise the result is
                            // "loginFail".
                            if((WebFilterUtil.requestParameter(httpRequest, "loginCode", "") ||
                                WebFilterUtil.requestParameter(httpRequest, "password", ""))==false ||
                                isChangeContactCustomer) {                                         
                                if(isChangeContactCustomer) {
                                    contact = (ContactValue) session.getAttribute("activateContact");
                                    String tmp = httpRequest.getParameter("customerId");
                                    // new Long throws NumberFormatException when customerId is
                                    // missing or not numeric, which ends the request in the outer
                                    // catch with no page chosen.
                                    Long customerId = new Long(tmp);
                                    Map xx = new HashMap();
                                    xx.put("customerId", customerId);
                                    // Takes the first matching Customer row and prints an error
                                    // message when more than one row shares the id.
                                    List ll = delegator.findByAnd("Customer", xx);
                                    if(ll.size()>0) {
                                        if(ll.size()>1) System.out.println("\n\n\n\n\n\nERROR: " + customerId + " There are more then one customers with this id.  shoudl never happen \n\n\n\n\n");
                                        customerValue = (CustomerValue)ll.get(0);                                            
                                    }
                                } else {                                                 
                                    Map m = new HashMap();
                                    if(website.getCompanyInfo().isMixCase()) {                                
                                        m.put("emailAddress", loginCode);
                                    } else {
                                        m.put("emailAddress", loginCode.toUpperCase());
                                    }
                                    contact = (ContactValue) databaseUtil.getJustOne("Contact", m);
                                    if(contact==null) {
                                        m.put("emailAddress", loginCode.toUpperCase());
                                        contact = (ContactValue) databaseUtil.getJustOne("Contact", m);                                 
                                    }
                                    if (contact != null) {    
                                        m.clear();
                                        m.put("contactId", contact.getLong("contactId"));
                                        m.put("websiteId", website.getLong("websiteId"));
                                        // The contact's ContactWebsite row for this website must
                                        // exist, be registered and accept the password; only then
                                        // is the contact stored in the session and its customer
                                        // taken from that row.
                                        ContactWebsiteValue  contactWebsite = (ContactWebsiteValue) databaseUtil.getJustOne("ContactWebsite", m);
                                        if(contactWebsite!=null && contactWebsite.isRegistered() && contactWebsite.checkPassword(password)) {                                     
                                            session.setAttribute("activateContact", contact);                                    
                                            customerValue = contactWebsite.getCustomer();
                                       }
                                    } 
                                }    
                                System.out.println("\n\n\n\n CHANGING CUSTOMER " + httpRequest.getParameter("customerId"));
                                // Login succeeds only when a customer was found and that customer
                                // allows web login; the customer is also saved as
                                // "activateCustomer" for a later changecontactcustomer request.
                                if(customerValue!=null && customerValue.getIsWebLoginAllowed()) {
                                    System.out.println("FOUND A CUSTOMER: " + customerValue.get("customerCode"));
                                    session.setAttribute("activateCustomer", customerValue);
                                    
                                    website.processLogin(contact, customerValue, session, false);                                    
                                    String afterLoginSpecialPage = (String) session.getAttribute("afterLoginSpecialPage");                                   
                                    
                                    if(afterLoginSpecialPage != null) {
                                        System.out.println( "AFTER LOGIN SPECIAL PAGES IS SET>>>> TO "+afterLoginSpecialPage);  
                                        // The "speedyShipping" redirect first sets the ship-to
                                        // code to "customerAddress".
                                        if (afterLoginSpecialPage.equals("speedyShipping")) {
                                            webOrderPage.setShipToCode("customerAddress");  
                                        }  
                                        nextPage =  website.getSpecialPage((String) session.getAttribute("afterLoginSpecialPage"));
                                        session.removeAttribute("afterLoginSpecialPage");                       
                                    } else {
                                        System.out.println( "AFTER LOING IS NOT SET:");
                                        // With no redirect, checkout mode continues to
                                        // "shipToSelect"; otherwise the user goes to "myAccount"
                                        // and the catalog is set to the customer's cartCatalogId
                                        // when above 0, else to the website's cartCatalogId.
                                        if (webOrderPage.isCheckoutMode()) {
                                            System.out.println( "CHECKOUT MODE IS YES");
                                            nextPage =  website.getSpecialPage("shipToSelect");
                                        } else {
                                            System.out.println( "CHECKOUT MODE IS NOT SET");
                                            nextPage =  website.getSpecialPage("myAccount");
                                            long cartCatalogId = customerValue.getAsLong("cartCatalogId");
                                            if (cartCatalogId > 0) {
                                                webOrderPage.setCatalog(request, session, cartCatalogId);
                                            } else {
                                                webOrderPage.setCatalog(request, session, website.getAsLong("cartCatalogId"));
                                            }
                                        }
                                    }
                                    // Existing cart lines are recalculated after login, because
                                    // the order page now belongs to the logged-in customer.
                                    if (webOrderPage.getLines().size()>0) {
                                        System.out.println("Recalculate Lines and Order");
                                        webOrderPage.calculateOnWarehouseChange();
                                    }
                                    // Marks the order page as belonging to a logged-in user.
                                    webOrderPage.put("isAnonymous", Boolean.FALSE);
                                } else {
                                    // The failure page depends on the action: dologin shows
                                    // "loginFail" and changecontactcustomer shows "activateFail".
                                    if(lastPiece.equals("dologin")) {
                                        nextPage = website.getSpecialPage("loginFail");
                                    } else {
                                        nextPage = website.getSpecialPage("activateFail");
                                    }
                                    request.setAttribute("loginFailed", "true" );
                                } 
                                
                            } else {
                                // Reached when loginCode or password is blank in a dologin
                                // request.
                                request.setAttribute("loginFailed", "true" ); 
                                nextPage = website.getSpecialPage("loginFail");
                            }
                        } else if (WebFilterUtil.requestParameter(httpRequest, "loginAction", "create")) {
                            // Handles the create-login form: a blank or whitespace-only
                            // "loginCodeCreate" returns to the login page with a flag.
                            String loginCode = request.getParameter("loginCodeCreate");                            
                            if (loginCode == null || loginCode.trim().length() == 0) {
                                request.setAttribute("loginCodeCreateBlank", Boolean.TRUE);
                                nextPage = website.getSpecialPage("login");
                            } else {
                                request.setAttribute("loginCodeCreateBlank", Boolean.FALSE);
                                Map m = new HashMap();      
                                request.setAttribute("loginCodeCreate", loginCode);
                                // This lookup always uses the uppercased address, whatever the
                                // mixed-case setting.
                                m.put("emailAddress", loginCode.toUpperCase());
                                List l = delegator.findByAnd("Contact", m);
                                if (l.size() > 0) {
                                    contact = (ContactValue) l.get(0);
                                    request.setAttribute("emailExists", Boolean.TRUE);
                                    m.clear();
                                    m.put("contactId", contact.getLong("contactId")); 
                                    m.put("websiteId", website.get("websiteId"));
                                    l = delegator.findByAnd("ContactWebsite", m);
                                    ContactWebsiteValue contactWebsite = null;
                                    // Exactly one ContactWebsite row is required; zero or several
                                    // rows are treated as not registered.
                                    if(l.size()==1) contactWebsite = (ContactWebsiteValue) l.get(0); 
                                    if (contactWebsite != null  &&  contactWebsite.isRegistered()) {
                                        request.setAttribute("emailRegistered", Boolean.TRUE);   
                                        request.setAttribute("loginCode", loginCode);
                                    } else {
                                        request.setAttribute("emailRegistered", Boolean.FALSE);
                                    }
                                    // An existing address always returns to the login page, with
                                    // emailExists and emailRegistered telling the page which
                                    // message to show.
                                    nextPage = website.getSpecialPage("login");
                                } else {
                                    request.setAttribute("emailExists", Boolean.FALSE);                                    
                                    request.setAttribute("emailRegistered", Boolean.FALSE);
                                    // An unknown address goes to the new account form prefilled
                                    // with the uppercased address; removing "passwordBlank" drops
                                    // the flag set above for this request.
                                    request.setAttribute("emailAddress", loginCode.toUpperCase());
                                    request.removeAttribute("passwordBlank");    
                                    nextPage = website.getSpecialPage("newAccount");;
                                }
                            }
                        } else if (WebFilterUtil.requestParameter(httpRequest, "loginAction", "new")) {
                            // Covers the four combinations of blank and filled login and password,
                            // each with its own new-account page; when only the password is blank,
                            // the typed login is kept in the session as "emailAddress".
                            request.setAttribute("lastAction", "new");
                            if (WebFilterUtil.requestParameter(httpRequest, "loginCode", "") && WebFilterUtil.requestParameter(httpRequest, "password", "")) {
                                nextPage =  website.getSpecialPage("newAccountBlankLoginBlankPassword");                                    
                            } else if (WebFilterUtil.requestParameter(httpRequest, "loginCode", "") == false && WebFilterUtil.requestParameter(httpRequest, "password", "") == false) {
                                nextPage =  website.getSpecialPage("newAccount");
                            } else if (WebFilterUtil.requestParameter(httpRequest, "loginCode", "") && WebFilterUtil.requestParameter(httpRequest, "password", "") == false) {
                                nextPage =  website.getSpecialPage("newAccountBlankLogin");
                            } else if (WebFilterUtil.requestParameter(httpRequest, "loginCode", "") == false && WebFilterUtil.requestParameter(httpRequest, "password", "")) {
                                session.setAttribute("emailAddress", httpRequest.getParameter("loginCode"));
                                nextPage =  website.getSpecialPage("newAccountBlankPassword");                                    
                            }
                        } else if (WebFilterUtil.requestParameter(httpRequest, "loginAction", "forgotPassword")) {
                            // Just shows the "passwordForgot" page; the reset email itself is sent
                            // by the resetpassword action.
                            nextPage = website.getSpecialPage("passwordForgot");                                
                        } else if (WebFilterUtil.requestParameter(httpRequest, "loginAction", "superUser")) {
                            // Requires both fields and a Contact with cvFlag "C" and contactType
                            // "@"; if either field is blank, nextPage stays null.
                            String loginCode = request.getParameter("loginCode");
                            String password = request.getParameter("password");
                            if((WebFilterUtil.requestParameter(httpRequest, "loginCode", "")) == false && (WebFilterUtil.requestParameter(httpRequest, "password", "")) == false) {
                                Map m = new HashMap();      
                                m.put("cvFlag", "C");  
                                m.put("contactType","@");      
                                contact = (ContactValue) databaseUtil.getJustOneNullIfAbsent("Contact", m);
                                // Set as the default outcome first, so only the full success path
                                // below replaces it.
                                nextPage = website.getSpecialPage("activateFail");  
                                // The typed password is compared with the "webSuperUserPassword"
                                // company attribute, and the customer is found by the uppercased
                                // loginCode used as customerCode.
                                if(contact!=null && password.equals(webUtil.getCompanyAttributeValue("webSuperUserPassword"))) { 
                                    Map tempMap = new HashMap();
                                    tempMap.put("customerCode", loginCode.toUpperCase() );
                                    customerValue = (CustomerValue) databaseUtil.getJustOne("Customer", tempMap);                                   
                                    if(customerValue!=null) {                                                                                
                                        website.processLogin(contact, customerValue, session, false);
                                        // Logs in as that customer through the special contact and
                                        // marks the order page as a super user login.
                                        webOrderPage.setWebLoginAsSuperUser(true);
                                        if(session.getAttribute("afterLoginSpecialPage") != null) {
                                            nextPage =  website.getSpecialPage((String) session.getAttribute("afterLoginSpecialPage"));
                                            session.removeAttribute("afterLoginSpecialPage");                       
                                        } else {
                                            nextPage =  website.getSpecialPage("myAccount");
                                        }
                                    } 
                                } else System.out.println("Wrong SuperUser login!");
                            }
                        }
                    } else if (lastPiece.equals("logout")) {
                        // Resets the catalog to the website default on the old order page before
                        // every session key is removed; the next request then builds a fresh
                        // WebOrderPage, and because nextPage stays null, no page is published
                        // here.
                        webOrderPage.setCatalog(request, session, website.getAsLong("cartCatalogId"));
                        session.removeAttribute("webOrderPage");
                        session.removeAttribute("webLogin");
                        session.removeAttribute("invoiceList");
                        session.removeAttribute("orderList");
                        session.removeAttribute("quickEntryMode");
                        session.removeAttribute("abandonedOrderList");
                        session.removeAttribute("activateContact");
                        session.removeAttribute("activateCustomer");                        
                    } else if (lastPiece.equals("storenewpassword")) {
                        request.setAttribute("passwordBlank", new Boolean(WebFilterUtil.requestParameter(httpRequest, "password", "")));
                        request.setAttribute("confirmPasswordBlank", new Boolean(WebFilterUtil.requestParameter(httpRequest, "confirmPassword", "")));

                        // Both values default to the empty string, so a blank field takes part in
                        // the comparison as "".
                        String pwd1="";
                        String pwd2="";
                        boolean resetFailed = false;
                        if (!WebFilterUtil.requestParameter(httpRequest, "password", "")) {
                            pwd1 = request.getParameter("password");
                            resetFailed=true;
                        } else resetFailed=false;

                        if (!WebFilterUtil.requestParameter(httpRequest, "confirmPassword", "")) {
                            pwd2 = request.getParameter("confirmPassword");
                            resetFailed=true;
                        } else resetFailed=false;

                        if(!pwd1.equals(pwd2)) { 
                            request.setAttribute("passwordsNotEqual", new Boolean(true));
                            resetFailed=true;
                        } else {
                            request.setAttribute("passwordsNotEqual", new Boolean(false));
                            resetFailed=false;
                        }

                        // The minimum length is looked up under "Contact" and "password" and
                        // compared with the trimmed new password.
                        if(website.getMinimumLength("Contact", "password").intValue()>pwd1.trim().length()) { 
                            resetFailed=true;                                   
                            request.setAttribute("passwordTooShort", new Boolean(true)); 
                        }
                        
                        // Published before token checking; the branches below may overwrite it on
                        // this request or record a failure in the session.
                        request.setAttribute("resetFailed", new Boolean(resetFailed));
                        if(resetFailed==false) {
                            
                            // cid and tid are decrypted with the company's cipher, while uuid and
                            // tuid are compared with the contact's hashes of its id and of the
                            // decrypted request time.
                            CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(delegator);
                            String contactIdStr = request.getParameter("cid");
                            contactIdStr=companyInfo.decrypt(contactIdStr);
                            String contactIdHashStr = request.getParameter("uuid");
                            String requestTime = request.getParameter("tid");
                            requestTime=companyInfo.decrypt(requestTime);
                            String requestTimeHash = request.getParameter("tuid");
                            try {
                                Map m = new HashMap();
                                Long contactId = Long.parseLong(contactIdStr);
                                m.put("contactId", contactId);
                                ContactValue contact = (ContactValue) databaseUtil.getJustOne("Contact", m);
                                String contactIdHashStrOrig=contact.getHashedID();
                                // Converts the age of the request time from milliseconds to whole
                                // seconds by integer division, for example 90061500 ms becomes
                                // 90061 s.
                                Long elapsed=(new Date().getTime()-Long.parseLong(requestTime));
                                elapsed = elapsed/1000L;
                                System.out.println("Recovered contact " + contactId 
                                        + " time elapsed in seconds" + elapsed
                                        + " hmatch" + contact.getHashedTime(Long.parseLong(requestTime)).equals(requestTimeHash)
                                        );
                                // A contactId hash that does not match records resetFailed in the
                                // session rather than on the request; for the time check, a link
                                // made 90000 seconds ago fails because that is not below 86400,
                                // and the request then gets resetTimeOut.
                                if(contactIdHashStrOrig.equals(contactIdHashStr)) {
                                    // the reset link is valid for one day
                                    if(contact.getHashedTime(Long.parseLong(requestTime)).equals(requestTimeHash) && elapsed.intValue()<(24*60*60)) {
                                        // m already holds contactId, and adding websiteId selects
                                        // this contact's row for this website; that row is updated
                                        // or, when absent, created, and in the create case the
                                        // Contact's own password is set too.
                                        m.put("websiteId", website.get("websiteId"));
                                        List l = getDelegator().findByAnd("ContactWebsite", m);
                                        if(l.size()>0) {
                                            ContactWebsiteValue contactWebsite = (ContactWebsiteValue)l.get(0);                                 
                                            contactWebsite.set("password", pwd1);
                                            contactWebsite.set("registered", "Y");
                                            contactWebsite.store();                                 
                                        } else {
                                            m.put("password", pwd1);
                                            m.put("registered", "Y");  
                                            m.put("customerId", new Long(0));
                                            m.put("contactWebsiteId", delegator.getNextSeqIdLong("ContactWebsite"));
                                            ContactWebsiteValue contactWebsite = (ContactWebsiteValue) delegator.create("ContactWebsite", m);
                                            contact.setString("password", pwd1);
                                            contact.store();                                 
                                        }
                                        request.setAttribute("resetFailed", new Boolean(false));
                                        System.out.println("New saved  contact " + contactId );
                                    } else {
                                        request.setAttribute("resetFailed", new Boolean(true));
                                        request.setAttribute("resetTimeOut", new Boolean(true));
                                    }
                                } else session.setAttribute("resetFailed", new Boolean(true));
                            } catch (NoSuchAlgorithmException ex) {
                                // Hashing and encoding failures are logged under the
                                // WebsitePageFinderRule logger name without setting a failure
                                // flag.
                                Logger.getLogger(WebsitePageFinderRule.class.getName()).log(Level.SEVERE, null, ex);
                            } catch (UnsupportedEncodingException ex) {
                                Logger.getLogger(WebsitePageFinderRule.class.getName()).log(Level.SEVERE, null, ex);
                            } catch (Exception e) {
                                // Any other failure, such as a decrypted id or time that is not
                                // numeric, records resetFailed in the session.
                                session.setAttribute("resetFailed", new Boolean(true));
                            }
                        }       
                        // The "passwordReset" page is shown with resetCompleted set no matter how
                        // the checks above turned out.
                        request.setAttribute("resetCompleted", new Boolean(true));
                        uriPiecesList.remove( uriPiecesList.size() - 1);
                        nextPage = website.getSpecialPage("passwordReset");  
                    } else if (lastPiece.equals("resetpassword")) {
                        // Needs a non-blank loginCode; the sender is the website-specific
                        // "webmasterEmail" attribute followed by the websiteId, falling back to
                        // the plain "webmasterEmail" key.
                        if( !WebFilterUtil.requestParameter(httpRequest, "loginCode", "") ) {
                            request.setAttribute("emailAddress", request.getParameter("loginCode")); 
                            String sendTo = (String) request.getAttribute("emailAddress");     
                            String sendFrom = webUtil.getCompanyAttributeValue("webmasterEmail" +  website.getLong("websiteId")); 
                            if(sendFrom==null || sendFrom.trim().isEmpty()) {
                                sendFrom = webUtil.getCompanyAttributeValue("webmasterEmail");     
                            }
                            URL url = null;
                            try {
                                Map m = new HashMap();
                                String contactEmail=request.getParameter("loginCode");
                                // The address is uppercased unless the company uses mixed case; no
                                // matching contact sets resetRequestFailed, and no email is sent.
                                if(CompanyInfo.getCompanyInfo(delegator).isMixCase()==false) {
                                    m.put("emailAddress", contactEmail.toUpperCase());
                                } else {
                                    m.put("emailAddress", contactEmail);
                                }
                                ContactValue contactToReset = (ContactValue) databaseUtil.getJustOne("Contact", m);
                                System.out.println(" contact to reset is " + contactToReset);
                                if(contactToReset == null) {
                                    request.setAttribute("resetRequestFailed", new Boolean(true));
                                } else {                             
                                    
                                    String hostName=null;
                                    // getStringBlankIfNull keeps isEmpty from failing; the host
                                    // falls back from the website's hostName to the
                                    // "websiteHostName" attribute and then to the server's local
                                    // address.
                                    hostName=website.getStringBlankIfNull("hostName");
                                    if(hostName.isEmpty())hostName=webUtil.getCompanyAttributeValue("websiteHostName");
                                    if(hostName==null || hostName.isEmpty()) hostName=request.getLocalAddr();
                                    // The base URL is https on the port the request arrived on,
                                    // plus the context path.
                                    url = new URL("https", hostName, request.getLocalPort(), httpRequest.getContextPath());
                                    
                                    // The contact id and the request time are each hashed with
                                    // OperatorValue.crypt and encrypted with the company cipher,
                                    // and storenewpassword reads them back under the same four
                                    // parameter names.
                                    long timeResetRequested = new Date().getTime();
                                    String contactId = contactToReset.getString("contactId");
                                    String contactIdHash = OperatorValue.crypt(contactId);
                                    String timeIdHash =  OperatorValue.crypt(Long.toString(timeResetRequested));
                                    contactId = CompanyInfo.getCompanyInfo(delegator).encrypt(contactId);
                                    String timeId =  CompanyInfo.getCompanyInfo(delegator).encrypt(Long.toString(timeResetRequested));
                                    
                                    // Each token is URL-encoded with UTF-8 so that characters
                                    // produced by the cipher or the hash survive in the query
                                    // string.
                                    url = new URL(url.toString() +
                                        "/passwordreset"                
                                        + "?uuid=" + URLEncoder.encode(contactIdHash, "UTF-8")
                                        + "&cid=" +  URLEncoder.encode(contactId, "UTF-8")
                                        + "&tid=" +  URLEncoder.encode(timeId, "UTF-8")
                                        + "&tuid=" + URLEncoder.encode(timeIdHash, "UTF-8")
                                    );
                                    System.out.println(" URL inside email is created");
                                    // The link is placed in the session before the email body is
                                    // rendered from the "/passwordresetemail" special page with
                                    // this session's id.
                                    session.setAttribute("passwordResetURL", url);  
                                    
                                    String body = WebFilterUtil.getEmailBodyFromSpecialPage(httpRequest, session.getId(), "/passwordresetemail");    
                                    GenericDispatcher dispatcher = (GenericDispatcher) context.getAttribute("dispatcher");    
                                    // Sent through the dispatcher from the servlet context, with a
                                    // subject made of the company name followed by " Password
                                    // Assistance ".
                                    WebFunctions.sendSpecialPageAsEmailTo(dispatcher, sendTo, sendFrom, CompanyInfo.getCompanyInfo(delegator).getCompanyName() + " Password Assistance ", body);
                                    request.setAttribute("resetRequestFailed", Boolean.FALSE);         
                                }
                            } catch (Exception e) {
                                System.out.println("ERROR IN URL");
                                Debug.logWarning(e, "Sending reset password email failed");
                                // Any failure while building or sending the email is logged as a
                                // warning and reported through resetRequestFailed.
                                request.setAttribute("resetRequestFailed", new Boolean(true));
                            }
                            
                        } else {                
                            request.setAttribute("resetRequestFailed", new Boolean(true));
                        } 
                        // Always returns to the "passwordForgot" page, with resetRequestCompleted
                        // set so it can show the result.
                        nextPage = website.getSpecialPage("passwordForgot");
                        request.setAttribute("resetRequestCompleted", Boolean.TRUE);
                    } else if (lastPiece.equals("quickentrymode")) {
                        Boolean quickEntryMode = (Boolean) session.getAttribute("quickEntryMode");
                        // toggle quick entry mode
                        if ( quickEntryMode != null && quickEntryMode.booleanValue() != Boolean.FALSE.booleanValue() ) {
                            quickEntryMode = Boolean.FALSE;
                        } else {
                            quickEntryMode = Boolean.TRUE;
                        }
                        nextPage = website.getSpecialPage("cartPage");
                        session.setAttribute("quickEntryMode", quickEntryMode);  
                        // The mode and the website's showQtyAvailable setting are copied into the
                        // order page alongside the session flag.
                        webOrderPage.put("quickEntryMode", quickEntryMode.booleanValue());
                        webOrderPage.put("showQtyAvailable", website.isShowQtyAvailable());
                    } else if (lastPiece.equals("activate")){  
                        nextPage = website.getSpecialPage("activate");                        
                    }

                    // Printed for every handled action, not just the quick entry toggle.
                    System.out.println("Quick Entry mode : " + session.getAttribute("quickEntryMode"));
                }
                
                // lastPiece is never null here, because a page can only be chosen after a valid
                // action was read from a segment.
                if(nextPage!=null) {
                    PageDocumentFinder pdf = new PageDocumentFinder();
                    pdf.setTemplate(website.getTemplate());
                    pdf.setWebsite(website);
                    pdf.setPageDefinition(nextPage);
                    request.setAttribute("websitePage", pdf);                    
                    // Any chosen page except one reached through "addToCart" (compared
                    // case-insensitively) clears the "uri" and "categoryUri" attributes.
                    if (!lastPiece.equalsIgnoreCase("addToCart")) {
                        request.setAttribute("uri", "");
                        request.setAttribute("categoryUri", "");
                    }
                }                
            }
        } catch (Exception exc) {
            // Exceptions from any branch are printed and otherwise ignored; request attributes
            // already set stay in place.
            exc.printStackTrace();
        } finally {
            // Runs on every path, including the bypass case and exceptions, so downstream filters
            // and the servlet always receive the request.
            chain.doFilter(request, response);
        }
    }
    
    /**
     * Holds no resources, so there is nothing to release.
     */
    public void destroy() {
        
    }
    
    
}
