/*
 * Acts as the per-website rules object for a web store: it seeds and reads per-field form rules,
 * validates and saves customer, contact, ship-to and credit-card forms, and chooses which page
 * definition, menu or special page to render. The form handlers share one pattern: getFromRequest
 * copies each parameter into request attributes and flags blank fields, the handler then checks
 * minimum lengths from WebFieldRule rows, and one Boolean "ok" request attribute, once cleared by
 * a failure, blocks any write. Session state passes through the "webOrderPage" attribute, which
 * holds the customer, contact and cart. Page lookups try database rows first and fall back to the
 * Template given to setTemplate. Item lists are cached until init reads the website's cacheItems
 * setting.
 */
package com.fenvovex.rules;

import com.fenvovex.page.store.WebOrderPage;
import com.fenvovex.shipping.ShippingService;
import com.fenvovex.util.Address;
import com.fenvovex.util.CompanyRulesFactory;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.EmailUtil;
import com.fenvovex.util.JspFunctions;
import com.fenvovex.util.MapMaker;
import com.fenvovex.util.TempTable;
import com.fenvovex.web.DetailContent;
import com.fenvovex.web.InvoiceListManager;
import com.fenvovex.web.OrderListManager;
import com.fenvovex.web.PageDefinition;
import com.fenvovex.web.Template;
import com.fenvovex.web.WebFunctions;
import com.fenvovex.web.WebUtil;
import com.fenvovex.web.filter.WebFilterUtil;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.condition.EntityComparisonOperator;
import org.ofbiz.entity.condition.EntityExpr;
import org.ofbiz.service.GenericDispatcher;

/**
 * Field reads such as getLong("websiteId") and getString("hostName") come from the inherited
 * value; the websiteId scopes the field rules, pages, catalogs and redirects looked up below.
 */
public class WebsiteValue extends BaseValue {


    /**
     * Password written to contacts created without one and used by getNewCustomer to pass the
     * password checks in anonymous mode; being public and static, a change reaches every instance
     * in the JVM.
     */
    public static String anonymousPwd = "an0nym0u5";
	/**
	 * Fallback source of pages for getPageDefinition and getSpecialPage when no database row
	 * matches; it stays null until setTemplate is called.
	 */
	Template template = null;
	/**
	 * Per-instance attribute store behind getAttribute and setAttribute; init replaces it with an
	 * empty map, dropping earlier entries.
	 */
	private Map cache = new HashMap();
    /**
     * Maps a catalogNodeId to the item list built for that node; getItemList fills it only while
     * cacheItems is on, and init empties it.
     */
    private Map itemListCache = new HashMap ();
    /**
     * Starts true, so item lists are cached until init reads the "cacheItems" column and keeps
     * caching only for the value "1".
     */
    private boolean cacheItems = true;
    
	/**
	 * Seeds the WebFieldRule rows the form handlers rely on. A minimum length of -1 means no
	 * minimum, since the handlers test "minimum greater than trimmed length" and -1 never exceeds
	 * a length. Rows that already exist are left as they are, so rules edited for a website
	 * survive repeated calls.
	 */
	public  void setDefaultWebFieldRules() throws   GenericEntityException {
		setDefaultWebFieldRule("Customer", "name1", "Y", new Long(-1l));
		setDefaultWebFieldRule("Customer", "name2", "Y", new Long(-1l));
		setDefaultWebFieldRule("Customer", "address1", "Y", new Long(-1l));
		setDefaultWebFieldRule("Customer", "address2", "N", new Long(-1l));
		setDefaultWebFieldRule("Customer", "city", "Y", new Long(-1l));
		setDefaultWebFieldRule("Customer", "state", "Y", new Long(-1l));
		setDefaultWebFieldRule("Customer", "zip", "Y", new Long(-1l));
		setDefaultWebFieldRule("Customer", "phone1", "Y", new Long(-1l));
		setDefaultWebFieldRule("Contact", "emailAddress", "Y", new Long(-1l));
        // With minimum 6, a password "abc12" trims to 5 characters, 6 > 5, so getNewCustomer sets
        // passwordTooShort and fails the form.
        setDefaultWebFieldRule("Contact", "password", "Y", new Long(6l));
        setDefaultWebFieldRule("Contact", "confirmPassword", "Y", new Long(6l));
		setDefaultWebFieldRule("Contact", "contactName", "N", new Long(-1l));
		setDefaultWebFieldRule("ShipTo", "address1", "Y", new Long(-1l));
		setDefaultWebFieldRule("ShipTo", "address2", "Y", new Long(-1l));
		setDefaultWebFieldRule("ShipTo", "address3", "N", new Long(-1l));
		setDefaultWebFieldRule("ShipTo", "extraAddressLine", "Y", new Long(-1l));
		setDefaultWebFieldRule("ShipTo", "city", "Y", new Long(-1l));
		setDefaultWebFieldRule("ShipTo", "state", "Y", new Long(-1l));
		setDefaultWebFieldRule("ShipTo", "zip", "Y", new Long(-1l));
		setDefaultWebFieldRule("ShipTo", "phone", "N", new Long(-1l));
		setDefaultWebFieldRule("CustomerCreditCard", "nameOnCard", "Y", new Long(-1l));
		setDefaultWebFieldRule("CustomerCreditCard", "creditCompanyCode", "Y", new Long(-1l));
		setDefaultWebFieldRule("CustomerCreditCard", "creditCardNumber", "Y", new Long(-1l));
		setDefaultWebFieldRule("CustomerCreditCard", "securityCode", "Y", new Long(-1l));
		// The "newContact" rules are read by checkActivate, which decides account activation from
		// customer code, phone and invoice code.
		setDefaultWebFieldRule("newContact", "customerCode", "Y", new Long( -1L));
		setDefaultWebFieldRule("newContact", "phone", "Y", new Long( -1L));
		setDefaultWebFieldRule("newContact", "invoiceCode", "Y", new Long( -1L));
		
	}

    /**
     * Seeding runs first because isRequired treats a missing rule as optional and getMinimumLength
     * treats it as no minimum.
     */
    public void init() throws   GenericEntityException {
    	setDefaultWebFieldRules();
    	cache = new HashMap();
        itemListCache = new HashMap ();
        // Any value other than "1" after trimming, null included, turns item-list caching off.
        String cacheItems = getString("cacheItems");
        if ( cacheItems != null && cacheItems.trim().equals("1")) {
            this.cacheItems = true;
        } else {
            this.cacheItems = false;
        }
    }
    
    public Object getAttribute(String key) {
    	return cache.get(key);
    }
    
    /**
     * Returns the value previously stored under the key, or null when there was none.
     */
    public Object setAttribute(String key, Object obj) {
    	return cache.put(key, obj);
    }
    
	/**
	 * Looks up a rule by entity, field and this website; only when none exists does it take the
	 * next WebFieldRule sequence id and create a row with the given required flag ("Y" or "N") and
	 * minimum length. The lookup map is reused as the create map, so the new row carries the same
	 * entityName, fieldName and websiteId.
	 */
	public void setDefaultWebFieldRule(String entityName, String fieldName, String required, Long minLength) throws   GenericEntityException {
		Map m = new HashMap();
		m.put("entityName", entityName);
		m.put("fieldName", fieldName);
		m.put("websiteId", getLong("websiteId"));
		List l = getDelegator().findByAnd("WebFieldRule", m );
		if ( l.size() == 0 ) {
			m.put("webFieldRuleId", getDelegator().getNextSeqIdLong("WebFieldRule"));
			m.put("required", required);
			m.put("minimumLength", minLength);
			WebFieldRuleValue webFieldRule = (WebFieldRuleValue) getDelegator().create("WebFieldRule", m);
		}
	}
	
	public void setTemplate(Template template) { 
		this.template = template;
	}
	
	public Template getTemplate() {
		return template;
	}

	/**
	 * doc names a relation from this website to a Document row; with no related row the result is
	 * null, which the slot getters below pass straight on.
	 */
	public String getTilesUrl(String doc  ) throws   GenericEntityException {
		DocumentValue document = (DocumentValue) getRelatedOne(doc);
		if (document != null) {
			return document.getTilesUrl();
		}
		return null;
	}
	
	public String getLayout() throws   GenericEntityException {
		return getTilesUrl ("layoutDocument");
	}

	public String getHead() throws   GenericEntityException {
		return getTilesUrl ("headDocument");
	}

	public String getBody() throws   GenericEntityException {
		return getTilesUrl ("bodyDocument");
	}

	public String getTop() throws   GenericEntityException {
		return getTilesUrl ("topDocument");
	}

	public String getLeftBar() throws   GenericEntityException {
		return getTilesUrl ("leftBarDocument");
	}

	public String getRightBar() throws   GenericEntityException {
		return getTilesUrl ("rightBarDocument");
	}

	public String getFooter() throws   GenericEntityException {
		return getTilesUrl ("footerDocument");
	}

	public String getNavBar() throws   GenericEntityException {
		return getTilesUrl ("navBarDocument");
	}

	/**
	 * A WebsitePage row of this website with this url wins, and only the first match is used.
	 * Otherwise the Template supplies the page, so setTemplate must have been called before a url
	 * with no row is asked for.
	 */
	public PageDefinition getPageDefinition(String url  ) throws   GenericEntityException {
		Map m = new HashMap();
		m.put("url", url);
		m.put("websiteId", getLong("websiteId"));
		List l = getDelegator().findByAndCache("WebsitePage", m );
		if ( l.size() > 0 ) {
			WebsitePageValue websitePage = (WebsitePageValue)l.get(0);
			return websitePage;
		}
		PageDefinition p = getTemplate().getPage(url);
		return p;
	}


	/**
	 * Passing no order page makes getMenu filter as for a visitor with no user and an empty cart.
	 */
	public List getMenu(String description  ) throws   GenericEntityException {
		return getMenu ((WebOrderPage) null, description);
	}
	
	
	/**
	 * Returns the child catalog nodes of the described catalog that are
	 * active for the current login and cart state
	 * 
	 * @param webOrder
	 * @param description
	 * @return List
	 * @throws GenericEntityException
	 */
	public List getMenu(WebOrderPage webOrder, String description  ) throws   GenericEntityException {
		
		// The menu is the direct children of the root node of the CartCatalog found by description
		// and website, sorted by displayOrder. Any exception, including no matching catalog, is
		// printed and turned into a null result, so callers must handle null as well as an empty
		// list.
		System.out.println("MENU DESCRIPTION "+description);
		
	    try {
            DatabaseUtil databaseUtil = DatabaseUtil.getDatabaseUtil(getDelegator());
            Map m = new HashMap();
            m.put("description", description);
            m.put("websiteId", getString("websiteId"));
            CartCatalogValue cartCatalog = (CartCatalogValue)databaseUtil.getJustOne("CartCatalog", m, true);
            CatalogNodeValue catalogNode = (CatalogNodeValue) cartCatalog.getRelatedOneCache("CatalogNode");
            List orderBy = new LinkedList();
            orderBy.add("displayOrder");
            List l = catalogNode.getRelatedCache("CatalogNode", orderBy );
            boolean haveUser = false;
            boolean userOk = false ;
            if ( webOrder != null ) {
            	boolean isAnonymous = false;
            	Object obj = webOrder.get("isAnonymous");
            	if ( obj != null ) {
            		// A missing isAnonymous value counts as not anonymous.
            		isAnonymous = (Boolean) obj;
            	}
            	System.out.println("CHECK TO SEE IF HAVE USER: "+webOrder.getIsLoggedIn() +" " + !isAnonymous );
            	System.out.println("CHECK TO SEE IF HAVE USER: "+(webOrder.getIsLoggedIn() & !isAnonymous) );
            	// A user counts only when logged in and not anonymous; the non-short-circuit &
            	// gives the same result as && here since both sides are plain booleans.
            	haveUser = ( webOrder.getIsLoggedIn() & ! isAnonymous );
            }
            boolean haveCart = false;
            boolean cartOk = false ;
            if ( webOrder != null ) {
            	// Without an order page the cart counts as empty.
            	haveCart =  ! webOrder.getIsCartEmpty();
            }
            List returnList = new LinkedList();       
            Iterator it = l.iterator();
            
            // Each child must pass both tests: its user flag matching haveUser and its cart flag
            // matching haveCart. Example: a logged-in, non-anonymous user with an empty cart keeps
            // a node only when getIsActiveWithUser and getIsActiveWithoutCart are both true.
            while ( it.hasNext() ) {
            	// Both flags are reset per node so one node's result cannot carry into the next.
            	cartOk = false ;
            	userOk = false ;
            	catalogNode = (CatalogNodeValue) it.next();
            	if ( haveUser ) {
            		if ( catalogNode.getIsActiveWithUser() ) userOk=true;
            	} else {
            		if ( catalogNode.getIsActiveWithoutUser() ) userOk=true;
            	}
                if ( haveCart ) {
                	if ( catalogNode.getIsActiveWithCart() ) cartOk=true;
	            } else {
	            	if ( catalogNode.getIsActiveWithoutCart() ) cartOk=true;
	            }
                if ( cartOk && userOk ) {
                	returnList.add(catalogNode);
                }
            	
            }
          return returnList;
         
        } catch (Exception e) {
            System.out.println("EXCEPTION "+e.getMessage());
            e.printStackTrace();
            return null;
        }
	}
	

	
	
	/**
	 * Resolves a named special page for this website. When the row names an altSpecialPage the
	 * lookup starts again under that name, so one special page can point to another; otherwise the
	 * row's related WebsitePage is returned. With no row the Template's special page of that name
	 * is used.
	 */
	public PageDefinition getSpecialPage(String specialPage  ) throws   GenericEntityException {
		DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(getDelegator());
		Map m = new HashMap();
		m.put("specialPage", specialPage);
		m.put("websiteId", getLong("websiteId"));
		WebsiteSpecialPageValue websiteSpecialPage = (WebsiteSpecialPageValue)dbUtil.getJustOne("WebsiteSpecialPage", m , true);
		if ( websiteSpecialPage != null ) {
			String altSpecialPage = websiteSpecialPage.getString("altSpecialPage");
			// A blank or whitespace-only altSpecialPage means no redirection.
			if ( altSpecialPage != null && altSpecialPage.trim().length() > 0 ) {
				return getSpecialPage(altSpecialPage);
			}
			return (WebsitePageValue) websiteSpecialPage.getRelatedOneCache("WebsitePage");
		}
		return getTemplate().getSpecialPage(specialPage);
	}
	

    
    /**
     * get next customerCode for website creation from the company's
     * customer code generator
     * @param customerCodePrefix
     * @param customerCodeLength
     * @return
     */
    public String getGeneratedCustomerCode(String customerCodePrefix, String customerCodeLength) {
        // Null or empty prefix and length fall back to "W" and "6" and are passed as strings to
        // the company's code generator. Any Throwable from the generator is printed and the method
        // returns the empty string, so callers get "" rather than an exception.
        String code = "";
        

        if ( customerCodePrefix == null || customerCodePrefix.isEmpty() ) customerCodePrefix = "W";
        if ( customerCodeLength == null || customerCodeLength.isEmpty() ) customerCodeLength = "6";
        
        Map param = new HashMap();
        param.put("customerCodePrefix", customerCodePrefix);
        param.put("customerCodeLength", customerCodeLength);
        
        try {
             code = CompanyRulesFactory.getCustomerCodeGenerator(getDelegator()).getIncrementedCustomerCode(param, getDelegator());
            // Empty or not, the generated code is what reaches a return.
            if ( code.isEmpty() )
            return code;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return code;
    } 
    

	/**
	 * Validates the credit-card form and saves it only if it passes. The ok attribute starts true
	 * and getFromRequest or any too-short check may set it false; nothing sets it back. A customer
	 * keeps one card per credit company: an existing row with the same customerCode and
	 * creditCompanyCode is overwritten, else a new row is created. Returns null when validation
	 * fails. Needs "webOrderPage" in the session with a customer.
	 */
	public CustomerCreditCardValue updateCreditCard(HttpServletRequest request, HttpSession session, boolean newCreditCard ) throws   GenericEntityException {
		DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(getDelegator());
		WebOrderPage webOrderPage  = (WebOrderPage)session.getAttribute("webOrderPage");
		CustomerValue customer = webOrderPage.getCustomer();

		Long creditCompanyId = new Long(0l);

        CustomerCreditCardValue creditCard = null;
		
		String okAttribute = "customerCreditCardOk";

		request.setAttribute(okAttribute, new Boolean("true"));

		boolean success = true;
		
		boolean companyNameRequired = false;
		boolean name1Required = true;
		
		// Each getFromRequest call has to come before the matching "...Blank" read below, because
		// that attribute is set only there and unboxing a missing one throws NullPointerException.
		String nameOnCard = getFromRequest (request, "CustomerCreditCard", "nameOnCard",  okAttribute);
		String creditCompanyCode = getFromRequest (request, "CustomerCreditCard", "creditCompanyCode",  okAttribute);
		String securityCode = getFromRequest (request, "CustomerCreditCard", "securityCode",  okAttribute);
		String address1 = getFromRequest (request, "CustomerCreditCard", "address1",  okAttribute);
		String address2 = getFromRequest (request, "CustomerCreditCard", "address2",  okAttribute);
		String city = getFromRequest (request, "CustomerCreditCard", "city",  okAttribute);
		String state = getFromRequest (request, "CustomerCreditCard", "state",  okAttribute);
		String zip = getFromRequest (request, "CustomerCreditCard", "zip",  okAttribute);
		String phone = getFromRequest (request, "CustomerCreditCard", "phone",  okAttribute);
		String creditCardNumber = getFromRequest (request, "CustomerCreditCard", "creditCardNumber",  okAttribute);

		String expireMonth = getFromRequest (request, "CustomerCreditCard", "expireMonth",  okAttribute);
		String expireYear = getFromRequest (request, "CustomerCreditCard", "expireYear",  okAttribute);
		
		// Length checks run only for filled fields; blank ones were already judged by the required
		// rule inside getFromRequest.
		boolean creditCompanyCodeBlank = ((Boolean) request.getAttribute("creditCompanyCodeBlank")).booleanValue();
		if ( ! creditCompanyCodeBlank ) {
			// Example: a rule minimum of 3 with input "AB" gives 3 > 2, so
			// creditCompanyCodeTooShort is true and the form fails; a minimum of -1 never fails.
			boolean creditCompanyCodeTooShort = getMinimumLength("CustomerCreditCard", "creditCompanyCode").intValue()  > creditCompanyCode.trim().length();
			request.setAttribute("creditCompanyCodeTooShort", new Boolean(creditCompanyCodeTooShort));
			if ( creditCompanyCodeTooShort ) {
				request.setAttribute(okAttribute, new Boolean(  ! creditCompanyCodeTooShort));
			}
		}
		
		boolean creditCardNumberBlank = ((Boolean) request.getAttribute("creditCardNumberBlank")).booleanValue();
		if ( ! creditCardNumberBlank ) {
			boolean creditCardNumberTooShort = getMinimumLength("CustomerCreditCard", "creditCardNumber").intValue()  > creditCardNumber.trim().length();
			request.setAttribute("creditCardNumberTooShort", new Boolean(creditCardNumberTooShort));
			if ( creditCardNumberTooShort ) {
				request.setAttribute(okAttribute, new Boolean(  ! creditCardNumberTooShort));
			}
		}
		
		boolean nameOnCardBlank = ((Boolean) request.getAttribute("nameOnCardBlank")).booleanValue();
		if ( ! nameOnCardBlank ) {
			boolean nameOnCardTooShort = getMinimumLength("CustomerCreditCard", "nameOnCard").intValue()  > nameOnCard.trim().length();
			request.setAttribute("nameOnCardTooShort", new Boolean(nameOnCardTooShort));
			if ( nameOnCardTooShort ) {
				request.setAttribute(okAttribute, new Boolean(  ! nameOnCardTooShort));
			}
		}

		boolean securityCodeBlank = ((Boolean) request.getAttribute("securityCodeBlank")).booleanValue();
		if ( ! securityCodeBlank ) {
			boolean securityCodeTooShort = getMinimumLength("CustomerCreditCard", "securityCode").intValue()  > securityCode.trim().length();
			request.setAttribute("securityCodeTooShort", new Boolean(securityCodeTooShort));
			if ( securityCodeTooShort ) {
				request.setAttribute(okAttribute, new Boolean(  ! securityCodeTooShort));
			}
		}

		boolean address1Blank = ((Boolean) request.getAttribute("address1Blank")).booleanValue();
		if ( ! address1Blank ) {
			boolean address1TooShort = getMinimumLength("CustomerCreditCard", "address1").intValue()  > address1.trim().length();
			request.setAttribute("address1TooShort", new Boolean(address1TooShort));
			if ( address1TooShort ) {
				request.setAttribute(okAttribute, new Boolean(  ! address1TooShort));
			}
		}

		boolean address2Blank = ((Boolean) request.getAttribute("address2Blank")).booleanValue();
		if ( ! address2Blank ) {
			boolean address2TooShort = getMinimumLength("CustomerCreditCard", "address2").intValue()  > address2.trim().length();
			request.setAttribute("address2TooShort", new Boolean(address2TooShort));
			if ( address2TooShort ) {
				request.setAttribute(okAttribute, new Boolean(  ! address2TooShort));
			}
		}

		boolean cityBlank = ((Boolean) request.getAttribute("cityBlank")).booleanValue();
		System.out.println("cityBlank: " + cityBlank);
		if ( ! cityBlank ) {
			boolean cityTooShort = getMinimumLength("CustomerCreditCard", "city").intValue()  > city.trim().length();
			request.setAttribute("cityTooShort", new Boolean(cityTooShort));
			if ( cityTooShort ) {
				request.setAttribute(okAttribute, new Boolean(  ! cityTooShort));
			}
		}
		
		boolean stateBlank = ((Boolean) request.getAttribute("stateBlank")).booleanValue();
		if ( ! stateBlank ) {
			boolean stateTooShort = getMinimumLength("CustomerCreditCard", "state").intValue()  > state.trim().length();
			request.setAttribute("stateTooShort", new Boolean(stateTooShort));
			if ( stateTooShort ) {
				request.setAttribute(okAttribute, new Boolean(  ! stateTooShort));
			}
		}

		
		boolean zipBlank = ((Boolean) request.getAttribute("zipBlank")).booleanValue();
		if ( ! zipBlank ) {
			boolean zipTooShort = getMinimumLength("CustomerCreditCard", "zip").intValue()  > zip.trim().length();
			request.setAttribute("zipTooShort", new Boolean(zipTooShort));
			if ( zipTooShort ) {
				request.setAttribute(okAttribute, new Boolean(  ! zipTooShort));
			}
		}
		
		boolean phoneBlank = ((Boolean) request.getAttribute("phoneBlank")).booleanValue();
		if ( ! phoneBlank ) {
			boolean phoneTooShort = getMinimumLength("CustomerCreditCard", "phone").intValue()  > phone.trim().length();
			request.setAttribute("phoneTooShort", new Boolean(phoneTooShort));
			if ( phoneTooShort ) {
				request.setAttribute(okAttribute, new Boolean(  ! phoneTooShort));
			}
		}

		// Re-reading the attribute picks up failures from getFromRequest as well as from the
		// length checks above.
		if ( ((Boolean) request.getAttribute(okAttribute)).booleanValue() ) {
			List conditions = new LinkedList();
			// The match is on customer plus credit company, not card number, so a second card of
			// the same company replaces the first.
			dbUtil.addToConditionString ("CustomerCreditCard", "customerCode", customer.getString("customerCode"),  conditions, false);
			dbUtil.addToConditionString ("CustomerCreditCard", "creditCompanyCode", creditCompanyCode,  conditions, false);
			List l = dbUtil.getList("CustomerCreditCard", conditions);
			if ( l.size() == 0 ) { // add the card
				Map m = new HashMap();
				System.out.println("CUSTOMER CREDT CORD CUSTOEMR: "+customer.getString("customerCode"));
				m.put("customerCreditCardId", getDelegator().getNextSeqIdLong("CustomerCreditCard"));
				m.put("customerCode", customer.getString("customerCode"));
				// makeValue only builds the row in memory; create() below writes it.
				creditCard  = (CustomerCreditCardValue)customer.getDelegator().makeValue("CustomerCreditCard",m);
				creditCard.set("creditCardNumber", dbUtil.getString(creditCardNumber));
				creditCard.set("nameOnCard", dbUtil.getString(nameOnCard));
				creditCard.set("address1", dbUtil.getString(address1));
				creditCard.set("address2", dbUtil.getString(address2));
				creditCard.set("city", dbUtil.getString(city));
				creditCard.set("state", dbUtil.getString(state));
				creditCard.set("zip", dbUtil.getString(zip));
				creditCard.set("phone", dbUtil.getString(phone));
				creditCard.set("securityCode", dbUtil.getString(securityCode));
				creditCard.set("creditCompanyCode", dbUtil.getString(creditCompanyCode));
				// The expiry is stored as the first day of the given month, built as month +
				// "/01/" + year and parsed by DatabaseUtil.getAsDate.
				creditCard.set("expireDate", DatabaseUtil.getAsDate(true,expireMonth + "/" + "01/" + expireYear));
                creditCard.create();
				System.out.println("CREATED THIS CARTD: " + creditCard.get("customerCreditCardId"));
			} else {
				// When several rows match, the first one returned is updated.
				creditCard = (CustomerCreditCardValue)l.get(0);
				creditCard.set("creditCardNumber", dbUtil.getString(creditCardNumber));
				creditCard.set("nameOnCard", dbUtil.getString(nameOnCard));
				creditCard.set("address1", dbUtil.getString(address1));
				creditCard.set("address2", dbUtil.getString(address2));
				creditCard.set("city", dbUtil.getString(city));
				creditCard.set("state", dbUtil.getString(state));
				creditCard.set("zip", dbUtil.getString(zip));
				creditCard.set("phone", dbUtil.getString(phone));
				creditCard.set("securityCode", dbUtil.getString(securityCode));
				creditCard.set("creditCompanyCode", dbUtil.getString(creditCompanyCode));
				creditCard.set("expireDate", DatabaseUtil.getAsDate(true,expireMonth + "/" + "01/" + expireYear));
				creditCard.store();
				System.out.println("FOUND THIS CARD " + creditCard.get("customerCreditCardId"));
			}
		} 
		
		return creditCard;
	}

	
	
	/**
	 * Refills the card form after a round trip. Card fields parked on webOrderPage are copied into
	 * request attributes and removed, so they show only once. The masked number of the card in
	 * "currentCustomerCreditCardId" is added when that id is positive, along with the
	 * CreditCompany list and the pending action, and the address comes from the customer or a
	 * ship-to according to the "code" parameter.
	 */
	public void reLoadCreditCard(HttpServletRequest request, HttpSession session) throws   GenericEntityException {
		DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(getDelegator());
		WebOrderPage webOrderPage  = (WebOrderPage)session.getAttribute("webOrderPage");
		CustomerValue customer = webOrderPage.getCustomer();

		request.setAttribute("nameOnCard", webOrderPage.get("nameOnCard"));
		webOrderPage.remove("nameOnCard");
		request.setAttribute("creditCompanyCode", webOrderPage.get("creditCompanyCode"));
		webOrderPage.remove("creditCompanyCode");
		request.setAttribute("securityCode", webOrderPage.get("securityCode"));
		webOrderPage.remove("securityCode");
		request.setAttribute("creditCardNumber", webOrderPage.get("creditCardNumber"));
		webOrderPage.remove("creditCardNumber");
		request.setAttribute("expireMonth", webOrderPage.get("expireMonth"));
		webOrderPage.remove("expireMonth");
		request.setAttribute("expireYear", webOrderPage.get("expireYear"));
		webOrderPage.remove("expireYear");
		
		Long customerCreditCardId = (Long)session.getAttribute("currentCustomerCreditCardId");
		if ( customerCreditCardId != null && customerCreditCardId.longValue() > 0) {
			CustomerCreditCardValue creditCard = (CustomerCreditCardValue) dbUtil.getJustOne("CustomerCreditCard", "customerCreditCardId", customerCreditCardId);
			request.setAttribute("creditCardNumberTrimmed", creditCard.getCreditCardNumberTrimmedSafe());
		}
		
    	List cclist = getDelegator().findAll("CreditCompany");
		request.setAttribute("creditCompanies", cclist);
		
	    // "creditCardAction" is consumed here as well, so a second reload without it being parked
	    // again gets a null action.
	    request.setAttribute("action", webOrderPage.get("creditCardAction"));
		webOrderPage.remove("creditCardAction");
		String shipToCode = request.getParameter("code");
		// For the customer address the card's two address lines take name1 and address1; for a
		// ship-to they take address2 and address3, and only that path sets residentialFlag.
		if ( shipToCode != null && shipToCode.equals("customerAddress")) {
			request.setAttribute("address1", customer.getString("name1"));
			request.setAttribute("address2", customer.getString("address1"));
			request.setAttribute("city", customer.getString("city"));
			request.setAttribute("state", customer.getString("state"));
			request.setAttribute("zip", customer.getString("zip"));
			request.setAttribute("phone", customer.getString("phone1"));
		}else {
			// Any other code, null included, is passed to getShipTo unchanged.
			ShipToValue shipTo = customer.getShipTo(shipToCode);
			request.setAttribute("address1", shipTo.getString("address2"));
			request.setAttribute("address2", shipTo.getString("address3"));
			request.setAttribute("city", shipTo.getString("city"));
			request.setAttribute("state", shipTo.getString("state"));
			request.setAttribute("zip", shipTo.getString("zip"));
			request.setAttribute("phone", shipTo.getString("phone"));
			request.setAttribute("residentialFlag", new Boolean(shipTo.getIsResidentialAddress()));
		}
	}

	/**
	 * Rebuilds the card form from the card fields just posted plus the customer's billing address.
	 * getFromRequest may clear the ok attribute for blank required fields, but the last step sets
	 * it true again, so the redisplayed form shows no overall failure while the per-field
	 * "...Blank" flags remain.
	 */
	public void loadCardAddressFromBilling(HttpServletRequest request, HttpSession session) throws   GenericEntityException {
		String okAttribute = "customerCreditCardOk";
		DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(getDelegator());
		WebOrderPage webOrderPage  = (WebOrderPage)session.getAttribute("webOrderPage");
		CustomerValue customer = webOrderPage.getCustomer();
	
		String nameOnCard = getFromRequest (request, "CustomerCreditCard", "nameOnCard",  okAttribute);
		String creditCompanyCode = getFromRequest (request, "CustomerCreditCard", "creditCompanyCode",  okAttribute);
		String securityCode = getFromRequest (request, "CustomerCreditCard", "securityCode",  okAttribute);
		String creditCardNumber = getFromRequest (request, "CustomerCreditCard", "creditCardNumber",  okAttribute);

		String expireMonth = getFromRequest (request, "CustomerCreditCard", "expireMonth",  okAttribute);
		String expireYear = getFromRequest (request, "CustomerCreditCard", "expireYear",  okAttribute);

		Long customerCreditCardId = (Long)session.getAttribute("currentCustomerCreditCardId");
		if ( customerCreditCardId != null && customerCreditCardId.longValue() > 0) {
			CustomerCreditCardValue creditCard = (CustomerCreditCardValue) dbUtil.getJustOne("CustomerCreditCard", "customerCreditCardId", customerCreditCardId);
			request.setAttribute("creditCardNumberTrimmed", creditCard.getCreditCardNumberTrimmedSafe());
		}
		
    	List cclist = getDelegator().findAll("CreditCompany");
		request.setAttribute("creditCompanies", cclist);
		
	    request.setAttribute("action", webOrderPage.get("creditCardAction"));
		webOrderPage.remove("creditCardAction");

		request.setAttribute("nameOnCard", nameOnCard);
		request.setAttribute("creditCompanyCode", creditCompanyCode);
		request.setAttribute("securityCode", securityCode);
		request.setAttribute("creditCardNumber", creditCardNumber);
		request.setAttribute("expireMonth", expireMonth);
		request.setAttribute("expireYear", expireYear);
		
		// These lines map the customer's address1 and address2 straight across, not the name1 and
		// address1 used by reLoadCreditCard.
		request.setAttribute("address1", customer.getString("address1"));
		request.setAttribute("address2", customer.getString("address2"));
		request.setAttribute("city", customer.getString("city"));
		request.setAttribute("state", customer.getString("state"));
		request.setAttribute("zip", customer.getString("zip"));
		request.setAttribute("phone", customer.getString("phone1"));
		request.setAttribute(okAttribute, new Boolean(  "true"));
	}
	
	
	/**
	 * Loads a saved card into the form. The card is looked up by the id parameter together with
	 * the session customer's code, so an id of another customer's card finds nothing and the
	 * method returns without setting attributes. A missing or non-numeric id makes Long.parseLong
	 * throw NumberFormatException.
	 */
	public void loadCreditCard(HttpServletRequest request, HttpSession session) throws   GenericEntityException {
		DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(getDelegator());
		WebOrderPage webOrderPage  = (WebOrderPage)session.getAttribute("webOrderPage");

		CustomerValue customer = webOrderPage.getCustomer();

		Long customerCreditCardId = Long.parseLong(request.getParameter("customerCreditCardId"));
		Map m = new HashMap();
		m.put("customerCreditCardId", customerCreditCardId);
		m.put("customerCode", customer.getString("customerCode"));
		CustomerCreditCardValue creditCard = (CustomerCreditCardValue) dbUtil.getJustOne("CustomerCreditCard", m);
		if ( creditCard == null ) {
			return;
		}
		request.setAttribute("creditCardNumberTrimmed", creditCard.getCreditCardNumberTrimmedSafe());
		request.setAttribute("creditCardNumber", creditCard.getString("creditCardNumber"));
		request.setAttribute("creditCompanyCode", creditCard.getString("creditCompanyCode"));
		request.setAttribute("securityCode", creditCard.getString("securityCode"));
		request.setAttribute("nameOnCard", creditCard.getString("nameOnCard"));
		
		
		request.setAttribute("address1", creditCard.getString("address1"));
		request.setAttribute("address2", creditCard.getString("address2"));
		request.setAttribute("city", creditCard.getString("city"));
		request.setAttribute("state", creditCard.getString("state"));
		request.setAttribute("zip", creditCard.getString("zip"));
		request.setAttribute("phone", creditCard.getString("phone"));
		// Month and year come from the card's formatters, splitting the single expiry date built
		// in updateCreditCard.
		request.setAttribute("expireMonth", creditCard.getExpireMonthFmt());
		request.setAttribute("expireYear", creditCard.getExpireYear());
	}

	/**
	 * Fills the four address lines of the ship-to form. This field order is the one
	 * updateShipToAddress writes back: for the customer it is name1, name2, address1, address2;
	 * for a ship-to it is address1, extraAddressLine, address2, address3.
	 */
	public void loadShipToAddress(HttpServletRequest request, HttpSession session) throws   GenericEntityException {
		WebOrderPage webOrderPage  = (WebOrderPage)session.getAttribute("webOrderPage");
		String shipToCode = request.getParameter("code");
		CustomerValue customer = webOrderPage.getCustomer();
		if ( shipToCode != null && shipToCode.equals("customerAddress")) {
			request.setAttribute("address1", customer.getString("name1"));
			request.setAttribute("address2", customer.getString("name2"));
			request.setAttribute("address3", customer.getString("address1"));
			request.setAttribute("address4", customer.getString("address2"));
			request.setAttribute("city", customer.getString("city"));
			request.setAttribute("state", customer.getString("state"));
			request.setAttribute("zip", customer.getString("zip"));
			request.setAttribute("phone", customer.getString("phone1"));
			request.setAttribute("residentialFlag", new Boolean(customer.getIsResidentialAddress()));
		}else {
			ShipToValue shipTo = customer.getShipTo(shipToCode);
			request.setAttribute("address1", shipTo.getString("address1"));
			request.setAttribute("address2", shipTo.getString("extraAddressLine"));
			request.setAttribute("address3", shipTo.getString("address2"));
			request.setAttribute("address4", shipTo.getString("address3"));
			request.setAttribute("city", shipTo.getString("city"));
			request.setAttribute("state", shipTo.getString("state"));
			request.setAttribute("zip", shipTo.getString("zip"));
			request.setAttribute("phone", shipTo.getString("phone"));
			request.setAttribute("residentialFlag", new Boolean(shipTo.getIsResidentialAddress()));
		}
	}


	/**
	 * Validates the ship-to form and saves it to the customer row or to a ShipTo row. With
	 * newShipTo the next free "W" code is taken and an unsaved ShipTo is built; otherwise the code
	 * comes from the session's "currentShipToCode". Nothing is stored unless the ok attribute is
	 * still true after every check.
	 */
	public ShipToValue updateShipToAddress(HttpServletRequest request, HttpSession session, boolean newShipTo ) throws   GenericEntityException {
		WebOrderPage webOrderPage  = (WebOrderPage)session.getAttribute("webOrderPage");
        WebUtil webUtil = (WebUtil)request.getAttribute("webUtil");
		CustomerValue customer = webOrderPage.getCustomer();
		String shipToCode = null;
		ShipToValue shipTo = null;
		
		if ( newShipTo ) {
			shipToCode = getNextWebShipToCode (customer);
			Map m = new HashMap();
				m.put("shipToCode", shipToCode);
				m.put("customerCode", customer.getString("customerCode"));
			shipTo  = (ShipToValue)customer.getDelegator().makeValue("ShipTo",m);
		} else {
			shipToCode = (String) session.getAttribute("currentShipToCode");
			shipTo = customer.getShipTo(shipToCode);
		}
		String okAttribute = "shipToDataOk";
	
		request.setAttribute(okAttribute, new Boolean(  "true"));
	
		boolean success = true;
		
		boolean companyNameRequired = false;
		boolean name1Required = true;
		
		String address1 = getFromRequest (request, "ShipTo", "address1",  okAttribute);
		String address2 = getFromRequest (request, "ShipTo", "address2",  okAttribute);
		String address3 = getFromRequest (request, "ShipTo", "address3",  okAttribute);
		String address4 = getFromRequest (request, "ShipTo", "address4",  okAttribute);
		String city = getFromRequest (request, "ShipTo", "city",  okAttribute);
		String state = getFromRequest (request, "ShipTo", "state",  okAttribute);
		String zip = getFromRequest (request, "ShipTo", "zip",  okAttribute);
		String phone = getFromRequest (request, "ShipTo", "phone",  okAttribute);
		// Any submitted residentialFlag value, even a blank one, is non-null and so counts as
		// residential below; only an absent parameter counts as business.
		String residentialFlag = getFromRequest (request, "ShipTo", "residentialFlag",  okAttribute);

		boolean address1Blank = ((Boolean) request.getAttribute("address1Blank")).booleanValue();
		if ( ! address1Blank ) {
			boolean address1TooShort = getMinimumLength("ShipTo", "address1").intValue()  > address1.trim().length();
			request.setAttribute("address1TooShort", new Boolean(address1TooShort));
			if ( address1TooShort ) {
				request.setAttribute(okAttribute, new Boolean(  ! address1TooShort));
			}
		}
		
		boolean address2Blank = ((Boolean) request.getAttribute("address2Blank")).booleanValue();
		if ( ! address2Blank ) {
			boolean address2TooShort = getMinimumLength("ShipTo", "address2").intValue()  > address2.trim().length();
			request.setAttribute("address2TooShort", new Boolean(address2TooShort));
			if ( address2TooShort ) {
				request.setAttribute(okAttribute, new Boolean(  ! address2TooShort));
			}
		}
		
		boolean address3Blank = ((Boolean) request.getAttribute("address3Blank")).booleanValue();
		if ( ! address3Blank ) {
			boolean address3TooShort = getMinimumLength("ShipTo", "address3").intValue()  > address3.trim().length();
			request.setAttribute("address3TooShort", new Boolean(address3TooShort));
			if ( address3TooShort ) {
				request.setAttribute(okAttribute, new Boolean(  ! address3TooShort));
			}
		}
		
		boolean address4Blank = ((Boolean) request.getAttribute("address4Blank")).booleanValue();
		if ( ! address4Blank ) {
			boolean address4TooShort = getMinimumLength("ShipTo", "address4").intValue()  > address4.trim().length();
			request.setAttribute("address4TooShort", new Boolean(address4TooShort));
			if ( address4TooShort ) {
				request.setAttribute(okAttribute, new Boolean(  ! address4TooShort));
			}
		}
		
		boolean cityBlank = ((Boolean) request.getAttribute("cityBlank")).booleanValue();
		if ( ! cityBlank ) {
			boolean cityTooShort = getMinimumLength("ShipTo", "city").intValue()  > city.trim().length();
			request.setAttribute("cityTooShort", new Boolean(cityTooShort));
			if ( cityTooShort ) {
				request.setAttribute(okAttribute, new Boolean(  ! cityTooShort));
			}
		}
		
		boolean stateBlank = ((Boolean) request.getAttribute("stateBlank")).booleanValue();
		if ( ! stateBlank ) {
			boolean stateTooShort = getMinimumLength("ShipTo", "state").intValue()  > state.trim().length();
			request.setAttribute("stateTooShort", new Boolean(stateTooShort));
			if ( stateTooShort ) {
				request.setAttribute(okAttribute, new Boolean(  ! stateTooShort));
			}
		}

		
		boolean zipBlank = ((Boolean) request.getAttribute("zipBlank")).booleanValue();
		if ( ! zipBlank ) {
			boolean zipTooShort = getMinimumLength("ShipTo", "zip").intValue()  > zip.trim().length();
			request.setAttribute("zipTooShort", new Boolean(zipTooShort));
			if ( zipTooShort ) {
				request.setAttribute(okAttribute, new Boolean(  ! zipTooShort));
			}
		}
		
		boolean phoneBlank = ((Boolean) request.getAttribute("phoneBlank")).booleanValue();
		if ( ! phoneBlank ) {
			boolean phoneTooShort = getMinimumLength("ShipTo", "phone").intValue()  > phone.trim().length();
			request.setAttribute("phoneTooShort", new Boolean(phoneTooShort));
			if ( phoneTooShort ) {
				request.setAttribute(okAttribute, new Boolean(  ! phoneTooShort));
			}
		}
		
		// Diagnostic dump of the request parameters and attributes to standard output; it does not
		// affect the result.
		System.out.println("CHECKING ADDRESS IS OK: ");
			Enumeration e = request.getParameterNames();
				while ( e.hasMoreElements() ) {
					String x = (String)e.nextElement();
					System.out.println("PARAMETER: " + x + " " + request.getParameter(x));
					}

					e = request.getAttributeNames();
					while ( e.hasMoreElements() ) {
						String x = (String)e.nextElement();
						System.out.println("ATTRIBUTE: " + x + " " + request.getAttribute(x));
						}
		if ( ((Boolean) request.getAttribute(okAttribute)).booleanValue() ) {
			DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(getDelegator());
			// "customerAddress" stands for the billing address on the customer row, so that row is
			// updated instead of a ShipTo, using the same four-line layout as loadShipToAddress.
			if ( shipToCode != null && shipToCode.equals("customerAddress")) {
				customer.set("name1", dbUtil.getString(address1));
				customer.set("name2", dbUtil.getString(address2));
				customer.set("address1", dbUtil.getString(address3));
				customer.set("address2", dbUtil.getString(address4));
				customer.set("city", dbUtil.getString(city));
				customer.set("state", dbUtil.getString(state));
				customer.set("zip", dbUtil.getString(zip));
				customer.set("phone1", dbUtil.getString(phone));
				if ( residentialFlag != null) {
					customer.setResidentialAddress();
				}else {
					customer.setBusinessAddress();
				}
				customer.store();
			} else	{
				shipTo.set("address1", dbUtil.getString(address1));
				shipTo.set("extraAddressLine", dbUtil.getString(address2));
				shipTo.set("address2", dbUtil.getString(address3));
				shipTo.set("address3", dbUtil.getString(address4));
				shipTo.set("city", dbUtil.getString(city));
				shipTo.set("state", dbUtil.getString(state));
				if ( residentialFlag != null ) {
					shipTo.setResidentialAddress();
				} else {
					shipTo.setBusinessAddress();
				}
                //-- new shipTo state tax code now same as state
				shipTo.set("stateTaxCode", dbUtil.getString(state));
				shipTo.set("cityTaxCode", ""); 
                shipTo.set("countyTaxCode", webUtil.getCompanyAttributeValue("webCountyTaxCode"));
				shipTo.set("zip", dbUtil.getString(zip));
				shipTo.set("phone", dbUtil.getString(phone));
				// create() inserts the row built for a new code; store() updates the existing one.
				if ( newShipTo ) {
					shipTo.create();
				} else {
					shipTo.store();
				}
			}
		} 
	
		return shipTo;
	}
	

	/**
	 * Verify that the data is suffient to activate an account
	 * 
	 * Need a customer code or invoice code and the phone number 
	 * 
	 * Retrieve the customer from the method
	 * 
	 * @param request
	 * @return CustomerValue
	 * @throws GenericEntityException
	 */
	public CustomerValue checkActivate(HttpServletRequest request) throws   GenericEntityException {
		
		// Each of customer code, invoice code and phone is either matched against stored data or,
		// when blank, accepted only if its "newContact" rule makes it optional. The customer is
		// found by code or else through the invoice. The customer is returned only if every check
		// passes and it allows web login; otherwise null, with the per-check outcomes left in
		// request attributes.
		CustomerValue customer = null;
		InvoiceHeaderValue invoice = null;
		DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(getDelegator());
		
		boolean customerCodeOk = false;
		boolean invoiceCodeOk = false;
		boolean phoneOk = false;
		
		String customerCode = dbUtil.getString(request.getParameter("customerCode"));
		String invoiceCode = dbUtil.getString(request.getParameter("invoiceCode"));
		String phone = dbUtil.getString(request.getParameter("phone"));
		
		if ( customerCode != null && customerCode.trim().length() > 0 ) {
			Map m = new HashMap();
			m.put("customerCode", customerCode);
			customer = (CustomerValue)dbUtil.getJustOne("Customer", m);

			if ( customer != null ) {
				customerCodeOk = true;
			}
		} else {
			if ( ! isRequired("newContact", "customerCode") ) {
				customerCodeOk = true;
			}
		}
		if ( invoiceCode != null && invoiceCode.trim().length() > 0 ) {			
			// The code from getInvoiceCodeChars is split into the last six characters as the
			// invoice number and the rest as the division. Example: "AB123456" has 8 characters,
			// giving division "AB" and invoice "123456"; fewer than 7 characters leaves
			// invoiceCodeOk false.
			String tmpInvoiceCode = JspFunctions.getInvoiceCodeChars(invoiceCode);
			if ( tmpInvoiceCode.length() >= 7 ) {
				int invoiceCodeLength = tmpInvoiceCode.length();
				String divisionCode = tmpInvoiceCode.substring(0, invoiceCodeLength- 6 );
				String invoiceCodePart  = tmpInvoiceCode.substring(invoiceCodeLength - 6 );

				Map m = new HashMap();
				m.put("divisionCode", divisionCode);
				m.put("invoiceCode", invoiceCodePart);
				// When a customer code was given, the invoice must also belong to that customer.
				if ( customerCode != null && customerCode.trim().length() > 0 ) {
					m.put("customerCode", customerCode);
				}
				invoice  = (InvoiceHeaderValue)dbUtil.getJustOne("InvoiceHeader", m);
				if ( invoice != null ) {
					invoiceCodeOk = true;
				}
			}
		} else {
			if ( ! isRequired("newContact", "invoiceCode") ) {
				invoiceCodeOk = true;
			}
		}

		// Without a customer code the invoice's customer is used, so the phone can still be
		// compared.
		if ( customer == null && invoice!= null ) {
			customer = (CustomerValue)invoice.getRelatedOne("Customer");
		}
		
		if ( phone != null && phone.trim().length() != 0 ) {
			if ( customer != null ) {
				// Both numbers pass through getJustNumbers and must then be equal; a phone given
				// when no customer was found stays not ok.
				String customerPhone =  JspFunctions.getJustNumbers(customer.getString("phone1"));
				String tmpPhone = JspFunctions.getJustNumbers(phone);
				if ( customerPhone != null && tmpPhone != null ) {
					if ( customerPhone.equals(tmpPhone) ) {
						phoneOk = true;
					}
				}
			}
				
		} else {
			if ( ! isRequired("newContact", "phone") ) {
				phoneOk = true;
			}
		}
		
		/**
		 * now check the size of the fields
		 */
		boolean okAttribute = true;
		
		if ( customerCodeOk ) {
			boolean customerCodeTooShort = getMinimumLength("newContact", "customerCode").intValue()  > customerCode.trim().length();
			request.setAttribute("customerCodeTooShort", new Boolean(customerCodeTooShort));
			if ( customerCodeTooShort ) {
				okAttribute = false;;
			} 
			 
		} 
		if ( invoiceCodeOk ) {
			boolean invoiceCodeTooShort = getMinimumLength("newContact", "invoiceCode").intValue()  > invoiceCode.trim().length();
			request.setAttribute("invoiceCodeTooShort", new Boolean(invoiceCodeTooShort));
			if ( invoiceCodeTooShort ) {
				okAttribute = false;;
			}
		}
		if ( phoneOk ) {
			boolean phoneTooShort = getMinimumLength("newContact", "phone").intValue()  > phone.trim().length();
			request.setAttribute("phoneTooShort", new Boolean(phoneTooShort));
			if ( phoneTooShort ) {
				okAttribute = false;;
			}

		}
		
		// These flags are set even on failure so the page can mark which input did not match.
		request.setAttribute("invoiceCodeOk", new Boolean(invoiceCodeOk));
		request.setAttribute("customerCodeOk", new Boolean(customerCodeOk));
		request.setAttribute("phoneOk", new Boolean(phoneOk));
		
		if ( customer != null && customer.getIsWebLoginAllowed() && invoiceCodeOk && phoneOk && customerCodeOk && okAttribute) {
			return customer; 
		} 
		
		return null;
	}
	
	/**
	 * Logs the contact in as anonymous.
	 */
	public Map processLogin(ContactValue contact, CustomerValue customer, HttpSession session) throws   GenericEntityException {
		return processLogin (contact, customer, session, true);
	}
	
	
	
	/**
	 * Ties a contact, and optionally a customer, to a WebLogin and installs it in the session. The
	 * session then gets a webOrderPage (created if absent), the invoice, order and abandoned-order
	 * list managers, and "webLogin". The returned map is always empty.
	 */
	public Map processLogin(ContactValue contact, CustomerValue customer, HttpSession session, boolean anonymous ) throws   GenericEntityException {
		Map returnMap = new HashMap();
		WebOrderPage webOrderPage = (WebOrderPage) session.getAttribute("webOrderPage");
		Map m = new HashMap();
        m.put("contactId", contact.get("contactId"));
        if ( customer != null ) {
        	m.put("customerCode", customer.getString("customerCode"));
        }
		// customerCode joins the lookup only when a customer is given, so without one any WebLogin
		// of the contact matches.
		List l = getDelegator().findByAnd("WebLogin",m);
        WebLoginValue webLogin = null;
        
		if ( l.size() == 0 )  {
			Map tmpMap = new HashMap();
			tmpMap.put("contactId", contact.getLong("contactId") );
			// Without a customer the contact's own cvCode becomes the login's customer code.
			String customerCode = contact.getString("cvCode");
			if ( customer != null ) {
				customerCode = customer.getString("customerCode");
			}
			tmpMap.put("customerCode",customerCode );
			 
			// A new login's user name is the contact id as text, with password "NONE" and access
			// level 1, the same defaults getNewWebLogin uses.
			tmpMap.put("user", contact.getLong("contactId").toString());
			
			tmpMap.put("password", "NONE");
			tmpMap.put("accessLevel", new Long(1));
			webLogin = (WebLoginValue)getDelegator().create("WebLogin", tmpMap);

		} else {
			// When several logins match, the first one returned is used.
			webLogin = (WebLoginValue)l.get(0);			
		}		
		
 		if ( webLogin != null ) {
 			// A session without an order page gets a new one bound to this delegator, so
 			// setWebLogin below has a target.
 			if ( webOrderPage  == null ) {
				webOrderPage = new WebOrderPage();
				webOrderPage.setDelegator(getDelegator());
				session.setAttribute("webOrderPage", webOrderPage);
			}
			webLogin.setCustomer(customer);
			session.setAttribute("invoiceList", 
			           		new InvoiceListManager (webLogin, 1));
			session.setAttribute("orderList", 
			           		new OrderListManager (webLogin, 2));
			session.setAttribute("abandonedOrderList", 
		               		new OrderListManager (webLogin, 3));

			webOrderPage.setWebLogin(webLogin);
			session.setAttribute("webLogin" , webLogin);
			// The logged-in flag is the inverse of anonymous, so the default two-argument call
			// leaves the login not logged in.
			webLogin.setLoggedIn(!anonymous);
 		}
		return returnMap;
	}
	
	
	/**
	 * Registration as a full, non-anonymous customer.
	 */
	public Map getNewCustomer (HttpServletRequest request ) throws   GenericEntityException {
		return getNewCustomer(request,false);
	}
	
	/**
	 * Validates the registration form and returns a map with "customer", "contact",
	 * "previouslyanonymous" and "shipToCode". Valid input with no contact holding the email
	 * creates a Customer and a Contact, with shipToCode "customerAddress". In anonymous mode a
	 * known email reuses that contact and its customer, and the posted address is matched against
	 * the customer and its ship-tos, creating a new ShipTo when nothing matches. Invalid input
	 * returns null customer and contact.
	 */
	public Map getNewCustomer (HttpServletRequest request , boolean isAnonymous) throws   GenericEntityException {
        DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(getDelegator());
		String okAttribute = "customerDataOk";
		request.setAttribute(okAttribute, new Boolean(  "true"));
		boolean success = true;

		boolean companyNameRequired = false;

		boolean name1Required = true;

		CustomerValue customer = null;
		ContactValue contact = null;
		
		String shipToCode = "customerAddress";
		
		String name1 = getFromRequest (request, "Customer", "name1",  okAttribute);
		String name2 = getFromRequest (request, "Customer", "name2",  okAttribute);
        String routeCode = getFromRequest (request, "Customer", "routeCode",  okAttribute);
		String address1 = getFromRequest (request, "Customer", "address1",  okAttribute);
		String address2 = getFromRequest (request, "Customer", "address2",  okAttribute);
		
		String city = getFromRequest (request, "Customer", "city",  okAttribute);
		String state = getFromRequest (request, "Customer", "state",  okAttribute);
		String zip = getFromRequest (request, "Customer", "zip",  okAttribute);
		String phone1 = getFromRequest (request, "Customer", "phone1",  okAttribute);

		String emailAddress = getFromRequest (request, "Contact", "emailAddress",  okAttribute);
		String contactName = getFromRequest (request, "Contact", "contactName",  okAttribute);
		
		Boolean previouslyanonymous = Boolean.FALSE;
		// Anonymous callers never read the password fields, so both keep anonymousPwd.
		String password = anonymousPwd;
		String confirmPassword = anonymousPwd;
		if ( ! isAnonymous ) {
		password = getFromRequest (request, "Contact", "password",  okAttribute);
		confirmPassword = getFromRequest (request, "Contact", "confirmPassword",  okAttribute);
		} else { // need to bypass the need for the password
			// These flags are preset because the reads below unbox them and getFromRequest was not
			// called for the password fields.
			request.setAttribute("passwordBlank", Boolean.FALSE);
			request.setAttribute("confirmPasswordBlank", Boolean.FALSE);
		}
		
		boolean emailAddressBlank = ((Boolean) request.getAttribute("emailAddressBlank")).booleanValue();
		boolean passwordBlank = ((Boolean) request.getAttribute("passwordBlank")).booleanValue();
		boolean confirmPasswordBlank = ((Boolean) request.getAttribute("confirmPasswordBlank")).booleanValue();

		//-- check for password similarity, length/size and email format
		if ( !emailAddressBlank ) {
			// A badly formed address fails the form, but the duplicate check below still runs.
			if ( EmailUtil.getIsValidEmailAddressFormat(emailAddress)) {
				request.setAttribute("emailAddressFormatOk", Boolean.TRUE);
			} else {
				request.setAttribute("emailAddressFormatOk", Boolean.FALSE);
				request.setAttribute(okAttribute, Boolean.FALSE);
			}
			emailAddress = dbUtil.getString(emailAddress);
			List conditions = new LinkedList();
			conditions.add(new EntityExpr ("emailAddress", EntityComparisonOperator.EQUALS, emailAddress));
			List results = getDelegator().findByAnd("Contact", conditions);
			// Any Contact with this address counts. For a full registration that fails the form;
			// in anonymous mode the first such contact is taken over and its customer found
			// through cvCode, which sends the flow to the existing-customer branch below.
			if ( results.size() > 0) {
				request.setAttribute("emailAddressAssignedToOtherActiveContact", Boolean.TRUE);
				
				if ( ! isAnonymous ) {
					request.setAttribute(okAttribute, Boolean.FALSE);
				} else {
					contact = (ContactValue)results.get(0);
					previouslyanonymous = Boolean.TRUE;
					// A missing customer gives null, which sends the flow back to creating a new
					// customer.
					customer   = (CustomerValue) getDatabaseUtil().getJustOneNullIfAbsent("Customer", MapMaker.get("customerCode", contact.getString("cvCode")));
				}
				
			} else { 
				request.setAttribute("emailAddressAssignedToOtherActiveContact", Boolean.FALSE);
			}
		}
		
		if ( ! isAnonymous ) {
			if ( ! passwordBlank && ! confirmPasswordBlank ) {
			
				// Checked only when both fields are filled, and case-sensitive because
				// getFromRequest leaves password fields in their original case. Example: with
				// minimum 6, "Abc123" and "abc123" pass the length test but fail equality.
				boolean passwordTooShort = getMinimumLength("Contact", "password").intValue()  > password.trim().length();
				request.setAttribute("passwordTooShort", new Boolean(passwordTooShort));
				
				boolean passwordsNotEqual = ! password.equals(confirmPassword);
				request.setAttribute("passwordsNotEqual", new Boolean(passwordsNotEqual));
				if (  passwordsNotEqual || passwordTooShort) {
					request.setAttribute(okAttribute, Boolean.FALSE);
				}
			}
		}

		if ( ! emailAddressBlank ) {
			// Length is checked only for a well-formed address.
			boolean emailAddressFormat = ((Boolean) request.getAttribute("emailAddressFormatOk")).booleanValue();
			if ( emailAddressFormat) {
				boolean emailAddressTooShort = getMinimumLength("Contact", "emailAddress").intValue()  > emailAddress.trim().length();
				request.setAttribute("emailAddressTooShort", new Boolean(emailAddressTooShort));
				if ( emailAddressTooShort ) {
					request.setAttribute(okAttribute, new Boolean(  ! emailAddressTooShort));
				}
			}
		}

		
		boolean name1Blank = ((Boolean) request.getAttribute("name1Blank")).booleanValue();
		if ( ! name1Blank ) {
			boolean name1TooShort = getMinimumLength("Customer", "name1").intValue()  > name1.trim().length();
			request.setAttribute("name1TooShort", new Boolean(name1TooShort));
			if ( name1TooShort ) {
				request.setAttribute(okAttribute, new Boolean(  ! name1TooShort));
			}
		}
		
		boolean name2Blank = ((Boolean) request.getAttribute("name2Blank")).booleanValue();
		if ( ! name2Blank ) {
			boolean name2TooShort = getMinimumLength("Customer", "name2").intValue()  > name2.trim().length();
			request.setAttribute("name2TooShort", new Boolean(name2TooShort));
			if ( name2TooShort ) {
				request.setAttribute(okAttribute, new Boolean(  ! name2TooShort));
			}
		}

		/**
		 * check the street address for PO boxes
		 */
		Address tempAddress = new Address();
		// The two street lines go into address3 and address4 of an Address for the PO box check; a
		// result flagged insufficient fails the form and sets "poBoxMessage" to its first address
		// error or a fixed text.
		tempAddress.setAddress3(address1);
		tempAddress.setAddress4(address2);
		tempAddress = ShippingService.checkForPoBox(tempAddress);

		if ( tempAddress != null && tempAddress.getIsInsufficient() ) {
			request.setAttribute(okAttribute, new Boolean(false));

			request.setAttribute("addressContainsPOBox", new Boolean(true));
			String addressError = (tempAddress.getAddressErrors().size() > 0) ?  (String) tempAddress.getAddressErrors().get(0) : "Can not ship to PO Boxes.";
			request.setAttribute("poBoxMessage", addressError);
		}

		
		boolean address1Blank = ((Boolean) request.getAttribute("address1Blank")).booleanValue();
		if ( ! address1Blank ) {
			boolean address1TooShort = getMinimumLength("Customer", "address1").intValue()  > address1.trim().length();
			request.setAttribute("address1TooShort", new Boolean(address1TooShort));
			if ( address1TooShort ) {
				request.setAttribute(okAttribute, new Boolean(  ! address1TooShort));
			}
		}

		
		boolean address2Blank = ((Boolean) request.getAttribute("address2Blank")).booleanValue();
		if ( ! address2Blank ) {
			boolean address2TooShort = getMinimumLength("Customer", "address2").intValue()  > address2.trim().length();
			request.setAttribute("address2TooShort", new Boolean(address2TooShort));
			if ( address2TooShort ) {
				request.setAttribute(okAttribute, new Boolean(  ! address2TooShort));
			}
		}
		
		boolean cityBlank = ((Boolean) request.getAttribute("cityBlank")).booleanValue();
		if ( ! cityBlank ) {
			boolean cityTooShort = getMinimumLength("Customer", "city").intValue()  > city.trim().length();
			request.setAttribute("cityTooShort", new Boolean(cityTooShort));
			if ( cityTooShort ) {
				request.setAttribute(okAttribute, new Boolean(  ! cityTooShort));
			}
		}
		
		boolean stateBlank = ((Boolean) request.getAttribute("stateBlank")).booleanValue();
		if ( ! stateBlank ) {
			boolean stateTooShort = getMinimumLength("Customer", "state").intValue()  > state.trim().length();
			request.setAttribute("stateTooShort", new Boolean(stateTooShort));
			if ( stateTooShort ) {
				request.setAttribute(okAttribute, new Boolean(  ! stateTooShort));
			}
		}

		
		boolean zipBlank = ((Boolean) request.getAttribute("zipBlank")).booleanValue();
		if ( ! zipBlank ) {
			boolean zipTooShort = getMinimumLength("Customer", "zip").intValue()  > zip.trim().length();
			request.setAttribute("zipTooShort", new Boolean(zipTooShort));
			if ( zipTooShort ) {
				request.setAttribute(okAttribute, new Boolean(  ! zipTooShort));
			}
		}
		
		boolean phone1Blank = ((Boolean) request.getAttribute("phone1Blank")).booleanValue();
		if ( ! phone1Blank ) {
			boolean phone1TooShort = getMinimumLength("Customer", "phone1").intValue()  > phone1.trim().length();
			request.setAttribute("phone1TooShort", new Boolean(phone1TooShort));
			if ( phone1TooShort ) {
				request.setAttribute(okAttribute, new Boolean(  ! phone1TooShort));
			}
		}
		
		WebUtil webUtil = (WebUtil)request.getAttribute("webUtil");
		// A failed form discards any contact and customer found by email, so the returned map
		// holds nulls.
		if ( ! ((Boolean) request.getAttribute(okAttribute)).booleanValue() ) {
			customer = null;
			contact = null;
		} 
		if ( customer == null) {
			if ( ((Boolean) request.getAttribute(okAttribute)).booleanValue() ) {
	
				// The website's related Customer value serves as the template of the new record:
				// tax codes, generated code and form fields are set on it, and it is created as a
				// new Customer under the next sequence id.
				customer = (CustomerValue) getRelatedOne("Customer");
                Map tmp = getTaxAuthority(customer, state, webUtil);
			    
			    customer.set("stateTaxCode", tmp.get("stateCode"));
			    customer.set("countyTaxCode", tmp.get("countyCode"));
				customer.set("cityTaxCode", tmp.get("cityCode"));
				
				// These company attributes feed getGeneratedCustomerCode, which falls back to "W"
				// and "6" when they are blank.
				String customerCodePrefix = webUtil.getCompanyAttributeValue("customerCodePrefix");
				String customerCodeLength = webUtil.getCompanyAttributeValue("customerCodeLength");
					                

				// If the generator fails, the empty string comes back and is stored as the
				// customer code.
				customer.set("customerCode", getGeneratedCustomerCode (customerCodePrefix, customerCodeLength));
				// alphaCode takes the first nine characters when name1 is longer than ten,
				// otherwise the whole trimmed name. Example: an 11-character name yields its first
				// 9; a 10-character name is kept whole.
				if (dbUtil.getString(request.getParameter("name1")).length() > 10) {
					customer.set("alphaCode", dbUtil.getString(request.getParameter("name1")).substring(0,9));
				} else {
					customer.set("alphaCode", dbUtil.getString(request.getParameter("name1")).trim());
				}
                customer.set("routeCode", dbUtil.getString(request.getParameter("routeCode")));
				// These fields read the raw request parameters rather than the upper-cased values
				// from getFromRequest, so the customer row keeps the case the visitor typed.
				customer.set("name1", dbUtil.getString(request.getParameter("name1")));
				customer.set("name2", dbUtil.getString(request.getParameter("name2")));
				customer.set("address1", dbUtil.getString(request.getParameter("address1")));
				customer.set("address2", dbUtil.getString(request.getParameter("address2")));
				customer.set("city", dbUtil.getString(request.getParameter("city")));
				customer.set("state", dbUtil.getString(request.getParameter("state")));
				customer.set("zip", dbUtil.getString(request.getParameter("zip")));
				customer.set("phone1", dbUtil.getString(request.getParameter("phone1")));
                Date date = new Date();
                customer.set("openDate", new java.sql.Date(date.getTime()));
                customer.set("dateApproved", new java.sql.Date(date.getTime()));
                
                customer.set("customerId", getDelegator().getNextSeqIdLong("Customer"));
                customer = (CustomerValue)getDelegator().create("Customer", customer);
                
	            // The contact is created after the customer so its cvCode can take the new
	            // customer code.
	            contact = getNewContact (customer, request);
				request.setAttribute("completedCustomerRegistration", Boolean.TRUE);
				System.out.println("Created new customer " + customer + "and contact " + contact.get("contactId"));
			}
				
		}  else {
			System.out.println("\n\n\n\nEXISTING CUSTOMER FIGURE OUT SHIP TO ADDRESS "+ ((Boolean) request.getAttribute(okAttribute)).booleanValue() );
			// Existing-customer path: the ship-to for this order is found by comparing the posted
			// address, with its computed tax codes, first to the billing address and then to each
			// ShipTo; the first equal one wins.
			if ( ((Boolean) request.getAttribute(okAttribute)).booleanValue() ) {
				shipToCode = null;
				Address customerAddress = new Address (customer);
				Address formAddress = new Address();
				formAddress.setAddress1(name1);
				formAddress.setAddress2(name2);
				formAddress.setAddress3(address1);
				formAddress.setAddress4(address2);
				formAddress.setCity(city);
				formAddress.setState(state);
				formAddress.setZip(zip);
				formAddress.setPhone(phone1);
				formAddress.setFullAddress();
                Map tmp = getTaxAuthority(customer, state, webUtil);
                formAddress.setStateTaxCode((String)tmp.get("stateCode"));
                formAddress.setCountyTaxCode((String)tmp.get("countyCode"));
                formAddress.setCityTaxCode((String)tmp.get("cityCode"));
				System.out.println("ADDRSS A: "+customerAddress);
				System.out.println("ADDRSS B: "+formAddress);
				
				if ( customerAddress.equals(formAddress) ) {
					System.out.println("THYE ARE EQUAL");
					shipToCode = "customerAddress";
				} 
				
				if ( shipToCode == null ) {
					System.out.println("STILL LOOKEN");	
					Map m = new HashMap();
					m.put("customerCode", customer.getString("customerCode"));
					List l = getDelegator().findByAnd("ShipTo", m);
					Iterator it = l.iterator();
					while ( it.hasNext() ) {
						ShipToValue shipTo = (ShipToValue) it.next();
						customerAddress = new Address (shipTo);
						System.out.println("CHECKIN "+ customerAddress);
						if ( customerAddress.equals(formAddress) ) {
							shipToCode = shipTo.getString("shipToCode");
							System.out.println("THEY ARE EQUAL "+ shipToCode);
							break;
						}
					}
				}
				
				if ( shipToCode == null ) {

					// With no match, a new ShipTo is created under the next free "W" code, using
					// the line layout of updateShipToAddress: name1 into address1, name2 into
					// extraAddressLine, street lines into address2 and address3.
					shipToCode = getNextWebShipToCode (customer);
					System.out.println("MAKE A NEW SHIP TO " + shipToCode);
					Map m = new HashMap();
						m.put("customerCode", customer.getString("customerCode"));
						m.put("shipToCode", shipToCode);
						m.put("address1", name1);
						m.put("extraAddressLine", name2);
						m.put("address2", address1);
						m.put("address3", address2);
						m.put("city", city);
						m.put("state", state);
						m.put("zip", zip);
						m.put("phone", phone1);
                        // Recomputed with the same inputs as above, so the codes equal those the
                        // form address was compared with.
                        tmp = getTaxAuthority(customer, state, webUtil);
                        m.put("stateTaxCode", tmp.get("stateCode"));
                        m.put("countyTaxCode", tmp.get("countyCode"));
                        m.put("cityTaxCode", tmp.get("cityCode"));
					ShipToValue shipTo = (ShipToValue)getDelegator().create("ShipTo",m);
				}
			}
		}
		Map returnMap = new HashMap();
		returnMap.put("customer", customer);
		returnMap.put("contact", contact);
		returnMap.put("previouslyanonymous", previouslyanonymous);
		System.out.println("SETTING HISP TO CODE: "+shipToCode);
		// shipToCode stays "customerAddress" for a newly created customer and when validation
		// failed; the existing-customer path leaves the matched or new code.
		returnMap.put("shipToCode", shipToCode);
		return returnMap;
	}	

    /**
     * Method that gets tax authority
     * @param customer
     * @param state
     * @param webUtil
     * @return map with stateCode, countyCode and cityCode
     * @throws GenericEntityException
     */
    public Map getTaxAuthority(CustomerValue customer, String state, WebUtil webUtil) throws GenericEntityException {
        // A Tax row for the state with blank county and city confirms the state; the county code
        // is then the company's "webCountyTaxCode" only if a Tax row exists for that state and
        // county, and the city stays blank. Without the state row the website's default Customer
        // supplies all three codes, or the given customer when the website has none. Example: a
        // state with no Tax row and a website customer present returns that customer's three
        // codes.
        DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(getDelegator());
        Map taxConditions = new HashMap();
        String stateCode = "";
        String countyCode = "";
        String cityCode = "";
        
        taxConditions.put("countyTaxCode", "");
        taxConditions.put("cityTaxCode", "");
        taxConditions.put("stateTaxCode", state);
        TaxValue tax = (TaxValue)dbUtil.getJustOneNullIfAbsent("Tax", taxConditions);
        if ( tax != null ) {
            stateCode = state;

            //-- see if custom webCountyTaxCode is available
            String webCountyTaxCode = webUtil.getCompanyAttributeValue("webCountyTaxCode");
            if (webCountyTaxCode != null && !webCountyTaxCode.isEmpty()) {
                taxConditions.clear();
                taxConditions.put("countyTaxCode", webCountyTaxCode);
                taxConditions.put("stateTaxCode", state);
                List l = getDelegator().findByAnd("Tax", taxConditions);
                if (l.size()>0) {
                    countyCode = webCountyTaxCode;
                } 
            } 
        } else {
            //-- use the website's default customer tax codes if not found
            CustomerValue defaultWebCustomer   = (CustomerValue) getRelatedOne("Customer");
            if (defaultWebCustomer != null) {
                stateCode = defaultWebCustomer.getString("stateTaxCode");
                countyCode = defaultWebCustomer.getString("countyTaxCode");
                cityCode = defaultWebCustomer.getString("cityTaxCode");
            } else {
                stateCode = customer.getString("stateTaxCode");
                countyCode = customer.getString("countyTaxCode");
                cityCode = customer.getString("cityTaxCode");
            }
        }
        Map returnMap = new HashMap();
        returnMap.put("stateCode", stateCode);
        returnMap.put("countyCode", countyCode);
        returnMap.put("cityCode", cityCode);
        return returnMap;
    }
	
	public String getRequiredText(String entityName, String fieldName) { 
		// Gives the label text the form shows beside a field.
		return isRequired(entityName, fieldName) ? "required" : "optional" ;
	}
	
	/**
	 * No rule for the field means it is optional.
	 */
	public boolean isRequired(String entityName, String fieldName) { 
		DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(getDelegator());
		Map m = new HashMap();
		m.put("entityName", entityName);
		m.put("fieldName", fieldName);
		m.put("websiteId", getLong("websiteId"));
		WebFieldRuleValue webFieldRule = (WebFieldRuleValue) dbUtil.getJustOne("WebFieldRule", m, false);
		if ( webFieldRule == null ) {
			return false;
		} else {
			return webFieldRule.getIsRequired();
		}
	}

	/**
	 * No rule gives -1, which makes every "minimum greater than length" test false.
	 */
	public Integer getMinimumLength(String entityName, String fieldName) {
		DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(getDelegator());
		Map m = new HashMap();
		m.put("entityName", entityName);
		m.put("fieldName", fieldName);
		m.put("websiteId", getLong("websiteId"));
		WebFieldRuleValue webFieldRule = (WebFieldRuleValue) dbUtil.getJustOne("WebFieldRule", m, true);
		if ( webFieldRule == null ) {
			return new Integer(-1);
		} else {
			return webFieldRule.getMinimumLength();
		}
	}

	
	/**
	 * Records the raw value under the field name, "<field>Blank" as a Boolean, and a false
	 * okAttribute when a required field is null or whitespace. The returned value is upper-cased
	 * except for password and confirmPassword, while the attribute keeps the typed case. Example:
	 * " " for a required "city" sets cityBlank true and the ok attribute false, and returns " ".
	 */
	public String getFromRequest (HttpServletRequest request, String entityName, String fieldName , String okAttribute) {
		String tmp = request.getParameter(fieldName);
		request.setAttribute(fieldName,tmp);
		if ( tmp == null || tmp.trim().length() == 0) {
			if (isRequired(entityName, fieldName)) {
				request.setAttribute(okAttribute, new Boolean(  "false"));
			}
			request.setAttribute(fieldName+"Blank", new Boolean(  true));
		} else {
			request.setAttribute(fieldName+"Blank", new Boolean(  false));
		}
		if ( !fieldName.equalsIgnoreCase("password") && !fieldName.equalsIgnoreCase("confirmPassword") ) 
		{
			if (tmp != null) tmp = tmp.toUpperCase();
		}
		return tmp;
	}
    
    /**
     * Returns a single space when there is no WebUtil, no "defaultContactType" value or any
     * exception, so the caller always gets a non-null type.
     */
    public String getDefaultContactType(HttpServletRequest request) throws GenericEntityException {
        try  {
            WebUtil webUtil = (WebUtil)request.getAttribute("webUtil");
            if (webUtil == null) return " ";
            String temp = webUtil.getCompanyAttributeValue("defaultContactType");
            if(temp == null || temp.isEmpty())
                return " ";
            else return temp;
        } catch (Exception e) {
            return " ";
        }
    }
    
	/**
	 * Creates the Contact for a new customer from request parameters, then a ContactWebsite row
	 * linking it to this website. A blank password gets anonymousPwd and registered "N"; a
	 * supplied one is kept and marks registered "Y". The same password goes on both rows.
	 */
	public ContactValue getNewContact(CustomerValue customer, HttpServletRequest request ) throws GenericEntityException {
		DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(getDelegator());
		HttpSession session = request.getSession();
		GenericDelegator delegator = getDelegator();
		ContactValue contact = null;
		Map m = new HashMap();
        String registered = "N";
        m.put("contactId", delegator.getNextSeqIdLong("Contact"));
		m.put("cvCode", customer.getString("customerCode"));
		m.put("contactType", getDefaultContactType(request));
		m.put("cvFlag", "C");
		// contactName falls back to name2 when dbUtil.getString yields null for the contactName
		// parameter.
		if(dbUtil.getString(request.getParameter("contactName")) == null ) {
			m.put("contactName", dbUtil.getString(request.getParameter("name2")));
		} else {
			m.put("contactName", dbUtil.getString(request.getParameter("contactName")));
		}
        m.put("lastContactDate", new Date());
		m.put("phone", dbUtil.getString(request.getParameter("phone1")));
		m.put("emailAddress", dbUtil.getString(request.getParameter("emailAddress")));
		
		String pwd = (String)request.getParameter("password");
		if ( pwd == null || pwd.isEmpty() ) {
			pwd =  anonymousPwd;
            registered = "N";
		} else {
            registered = "Y";
        }
		m.put("password", pwd); 

		contact = (ContactValue)delegator.create("Contact", m );
        
		m.clear();
        m.put("contactWebsiteId", delegator.getNextSeqIdLong("ContactWebsite"));
		m.put("contactId", contact.getLong("contactId"));
        m.put("websiteId", get("websiteId"));
        // The link row's customerId is always 0 here.
        m.put("customerId", new Long(0));
        m.put("password", pwd);
        m.put("registered", registered);
        ContactWebsiteValue contactWebsite = (ContactWebsiteValue)delegator.create("ContactWebsite", m );

		return contact;
	}

	/**
	 * Creates a login with the same defaults as processLogin; the customer must not be null.
	 */
	public WebLoginValue getNewWebLogin(ContactValue contact, CustomerValue customer) throws GenericEntityException {
		Map tmpMap = new HashMap();
		tmpMap.put("contactId", contact.getLong("contactId") );
		tmpMap.put("customerCode",customer.get("customerCode") );
		tmpMap.put("user", contact.getLong("contactId").toString());
		
		tmpMap.put("password", "NONE");
		tmpMap.put("accessLevel", new Long(1));
		WebLoginValue webLogin = (WebLoginValue)getDelegator().create("WebLogin", tmpMap); 
		return webLogin;
	}
	
	/**
	 * Returns the first "W" code with three digits that the customer does not use yet. Example:
	 * with W000 and W001 taken, W002 is returned.
	 */
	public String getNextWebShipToCode(CustomerValue customer ) throws   GenericEntityException {
		DecimalFormat fmt = new DecimalFormat ("000");
		String shipToCode = null;
		ShipToValue shipTo = null;
		int i;
		for (i=0; i<1000; i++)
		{
			shipToCode = "W" + fmt.format(i);
			shipTo = customer.getShipTo(shipToCode);
			if ( shipTo == null ) break;
		}
		return shipToCode;
	}

	/**
	 * Falls back in order: the catalog node's web content page, the node's CartCategory web
	 * content page, the cart catalog's default category page, then the "categoryPage" special
	 * page. Node and catalog come from request attributes, and either may be absent.
	 */
	public PageDefinition getCategoryPage(HttpServletRequest request) throws GenericEntityException {
		DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(getDelegator());
		PageDefinition pageDef = null;
        CatalogNodeValue catalogNode = (CatalogNodeValue) request.getAttribute("catalogNode");
        
        if ( catalogNode != null) {
			WebContentValue webContent = catalogNode.getWebContent(this, false);
			if ( webContent != null) {
				pageDef = (PageDefinition) webContent.getRelatedOneCache("WebsitePage");
			}
			if ( pageDef != null) return pageDef;
			CartCategoryValue cartCategory = (CartCategoryValue) catalogNode.getRelatedOneCache("CartCategory");
	        if ( cartCategory != null ) {
				webContent = cartCategory.getWebContent(this, false);
				if ( webContent != null) {
					pageDef = (PageDefinition) webContent.getRelatedOneCache("WebsitePage");
				}
				if ( pageDef != null) return pageDef;
	        }
        }
        CartCatalogValue cartCatalog = (CartCatalogValue) request.getAttribute("cartCatalog");
        if ( cartCatalog != null ) {
        	pageDef = (PageDefinition)cartCatalog.getRelatedOneCache("defaultCategoryWebsitePage");
        	if ( pageDef != null) return pageDef;
        }
        pageDef = getSpecialPage("categoryPage");
     
        return pageDef;
	}

	/**
	 * Chooses the item or item-group detail page. With detail content, a search flag sends it to
	 * the "itemSearchPage" special page; otherwise the content's own page, then the catalog node's
	 * and the cart catalog's item or item-group page, then special pages are tried.
	 * "detailPageFrom" records which step chose the page.
	 */
	public PageDefinition getDetailPage(HttpServletRequest request) throws GenericEntityException {
		PageDefinition pageDef = null;
        
        DetailContent detailContent = (DetailContent)request.getAttribute("detailContent");
        boolean itemSearchPage = false;
        Boolean tmpBoolean = (Boolean)request.getAttribute("itemSearchPage");
        if (tmpBoolean != null) itemSearchPage = tmpBoolean.booleanValue();
        
        if (detailContent != null) {
            if (itemSearchPage) {System.out.println("ITEM SEARCH PAGE: " + getSpecialPage("itemSearchPage"));return getSpecialPage("itemSearchPage");}
	        pageDef = detailContent.getWebsitePage();
            if ( pageDef != null) {
                request.setAttribute("detailPageFrom", "detailContent - webContent");
                return pageDef;
            }
        }
        
		CatalogNodeValue catalogNode = (CatalogNodeValue) request.getAttribute("catalogNode");
        if ( catalogNode != null) {
            if (detailContent != null) {
                if(detailContent.getIsItem()) {
                    pageDef = (PageDefinition) catalogNode.getRelatedOneCache("itemWebsitePage");
                } else {
                    pageDef = (PageDefinition) catalogNode.getRelatedOneCache("itemGroupWebsitePage");
                }
            }
            
            if (pageDef != null) {
                request.setAttribute("detailPageFrom", "Catalog Node "+ catalogNode.get("catalogNodeId"));
                return pageDef;
            }
        }
        
        CartCatalogValue cartCatalog = (CartCatalogValue) request.getAttribute("cartCatalog");
        if ( cartCatalog != null ) {
            if (detailContent != null) {
                if(detailContent.getIsItem()) {
                    pageDef = (PageDefinition)cartCatalog.getRelatedOneCache("defaultItemWebsitePage");
                } else { 
                    pageDef = (PageDefinition)cartCatalog.getRelatedOneCache("defaultItemGroupWebsitePage");
                }
            }

            if (pageDef != null) {
                request.setAttribute("detailPageFrom", "Cart Catalog "+ cartCatalog.get("cartCatalogId"));
                return pageDef;
            }
        }
        
        // With no detail content the node and catalog steps never set a page, so this default is
        // reached.
        if (detailContent == null) {
            request.setAttribute("detailPageFrom", "detailContent is null using defaultItem");
            return getSpecialPage("defaultItem");
        } 
        
        if(detailContent.getIsItem()) {
            request.setAttribute("detailPageFrom", "using special page itemPage");
            return getSpecialPage("itemPage");
        } else {
            request.setAttribute("detailPageFrom", "using special page itemGroupPage");
            return getSpecialPage("itemGroupPage");
        }
	}
	
	/**
	 * Only the Webapp row with id 1 is read; null when it is absent.
	 */
	public WebappValue getWebapp() {
        DatabaseUtil databaseUtil = DatabaseUtil.getDatabaseUtil(getDelegator());
        return (WebappValue)databaseUtil.getJustOneNullIfAbsent("Webapp", MapMaker.get("webappId", new Long(1)));
	}
	
	
	/**
	 * Gives the port to put in URLs, or -1 for the default port 80 or when none is known. A Webapp
	 * row, when present, replaces the website's own value even if its column is null. Example:
	 * 8080 returns 8080, 80 returns -1.
	 */
	public int getWebsitePortHttp() {
		int retPort = -1;
		Long port = getLong("websitePortHttp");
		WebappValue webappValue = getWebapp();
		
		if(webappValue != null) {
			port = webappValue.getLong("websitePortHttp");
		}
		
		if(port != null && port.intValue() != 80) {
			retPort = port.intValue();
		}
		return retPort;
	}
	
	
	/**
	 * Same rule for https, with 443 as the default port that yields -1.
	 */
	public int getWebsitePortHttps() {
		int retPort = -1;
		Long port = getLong("websitePortHttps");
		WebappValue webappValue = getWebapp();
		if(webappValue != null) {
			port = webappValue.getLong("websitePortHttps");
		}
		
		if(port != null && port.intValue() != 443) {
			retPort = port.intValue();
		} 
		return retPort;
	}

	/**
	 * "1" after trimming enables; null or any other value disables.
	 */
	public boolean doVelocityCache () {
		String tmp = getString("velocityCache");
		if ( tmp == null ) {
			return false;
		}
		return  tmp.trim().equals("1");
	}
	
	public CartCategoryValue getCategory(Long cartCategoryId ) throws   GenericEntityException {
		Map m = new HashMap();
		m.put("cartCategoryId", cartCategoryId);
		// The first row from the cached lookup is returned; null when none matches.
		List l = getDelegator().findByAndCache("CartCategory", m);
		if ( l.size() > 0 ) {
			return (CartCategoryValue) l.get(0);
		}
		return null;
	}
	
	public CartCategoryValue getCategory(String description ) throws   GenericEntityException {
		Map m = new HashMap();
		m.put("description", description);
		// Descriptions are not scoped by website here, so the first cached match by description is
		// returned.
		List l = getDelegator().findByAndCache("CartCategory", m);
		if ( l.size() > 0 ) {
			return (CartCategoryValue) l.get(0);
		}
		return null;
	}
	
	public String getDisplayString() {
		return getString("websiteId") +"-"+ getString("name");
	}
	
	/**
	 * Only redirects of type "M" for this website, in ascending ruleCheckOrder, so callers can
	 * test rules in that order.
	 */
	public List getRedirectList() throws   GenericEntityException {
		Map m = new HashMap();
		m.put("websiteId", getLong("websiteId"));
		m.put("type", "M");
		List orderBy = new LinkedList();
		orderBy.add("ruleCheckOrder ASC");
		return getDelegator().findByAnd("WebsiteRedirect", m , orderBy);
	}
	
	public TempTable getAllItems() throws   GenericEntityException {
		Map m = new HashMap();
		m.put("websiteId", getLong("websiteId"));
		m.put("catalogType", "C");
		List l = getDelegator().findByAnd("CartCatalog", m);
		// Requires at least one catalog of type "C" for this website; the first one returned
		// supplies the items, and an empty result makes List.get throw.
		CartCatalogValue catalog = (CartCatalogValue)l.get(0);
		TempTable tempTable = catalog.getCatalogItems();
		return tempTable;
	}
	
	public String getQuantityForFreight(){
		String quantityForFreight = null;
		quantityForFreight = getString("quantityForFreight");

		if(quantityForFreight == null || quantityForFreight.isEmpty()){
			// "S" is the default when the column is unset.
			quantityForFreight = "S";
		}
		
		return quantityForFreight;
	}
	
	public OperatorValue getOperator()  throws   GenericEntityException {
		return (OperatorValue) getRelatedOne("Operator");
	}
	
	public boolean isShowQtyAvailable() {
		String tmp = getString("showQtyAvailable");
		if ( tmp == null ) {
			return false;
		}
		return  tmp.trim().equals("1");
	}
	
	public boolean getBypassFreight () {
		String tmp = getString("bypassFreight");
		if ( tmp == null ) {
			return false;
		}
		return  tmp.trim().equals("1");
	}

	public boolean getBypassGateway () {
		String tmp = getString("bypassGateway");
		if ( tmp == null ) {
			return false;
		}
		return  tmp.trim().equals("1");
	}
	
	/*
	 * This method is use to caching the item list...to improve the speed.
	 */
    public List getItemList(CartCatalogValue cartCatalog) throws GenericEntityException {

		// Returns the item list of the catalog's selected node, filtered by the catalog's
		// itemStatus. While cacheItems is on the list is kept under the node id, and a cached list
		// is returned as it stands until init clears the cache.
		CatalogNodeValue catalogNode = cartCatalog.getSelectedCatalogNode();

	    List itemList = (List) itemListCache.get (catalogNode.getLong("catalogNodeId"));
	    if ( itemList == null ) {
    		System.out.println("GETTING LIST " + catalogNode.getLong("catalogNodeId"));
    		itemList = catalogNode.getCartItemCollection().getItemList(cartCatalog.getString("itemStatus"));
            if (cacheItems) {
           		itemListCache.put (catalogNode.getLong("catalogNodeId"), itemList);
            } else System.out.println("DO NOT CACHE " + catalogNode.getLong("catalogNodeId"));
	    } else {
	    	System.out.println("USING CACHED LIST"+catalogNode.getLong("catalogNodeId"));
	    }

		return itemList;
	}
	
	/**
	 * Returns a string with each catalogNode as an option
	 * @return
	 */
	public String getAllCatalogNodes(){
		// Builds HTML option tags: "All Categories" first, then one per direct child of the root
		// node of this website's first catalog of type "C". Lookup errors are swallowed and leave
		// only the first option.
		StringBuffer buf = new StringBuffer();
		Map m = new HashMap();
		m.put("websiteId",getLong("websiteId"));
		m.put("catalogType", "C");
		List l = new LinkedList();
		try {
			l = getDelegator().findByAnd("CartCatalog", m);
		} catch (GenericEntityException e) {
		}
		
		List catalogNodeList = new LinkedList();
		
		if(l.size()>0){
			System.out.println("FOUND THAT WE ARE ON THE ROOT OF A CATALOG");

			CartCatalogValue cartCatalog = (CartCatalogValue)l.get(0);

			m = new HashMap();
			m.put("parentCatalogNodeId", cartCatalog.getAsLong("catalogNodeId"));
			try {
				catalogNodeList = getDelegator().findByAnd("CatalogNode", m);
			} catch (GenericEntityException e) {
			}	
		}
	
		buf.append("<option value='All' > All Categories </option>\n");
		for(int i=0 ; i<catalogNodeList.size() ; i++){
			CatalogNodeValue catalogNode = (CatalogNodeValue)catalogNodeList.get(i);
		    buf.append("<option value='"+catalogNode.getAsLong("catalogNodeId")+"' >"+catalogNode.getString("description")+"</option>\n");
		}

		return buf.toString();
	}

    /**
     * Method that sends email acknoledgement.
     * 
     * @param HttpServletRequest httpRequest
     * @throws GenericEntityException 
     */
    public void sendOrderConfirmEmail(HttpServletRequest httpRequest) throws GenericEntityException {
        // Renders the "emailConfirmation" special page body, or "/orderconfirmemail" when that is
        // blank, into the email body. It reads "webOrderPage" from the session and "website" and
        // "webUtil" from the request, so all three must be set. The recipient is the order
        // contact's email, or the session's "activateContact" email when blank; the customer's
        // acknowledgement address is copied in.
        HttpSession session = httpRequest.getSession(true);
        WebOrderPage webOrderPage = (WebOrderPage)session.getAttribute("webOrderPage");
        WebsiteValue website = (WebsiteValue) httpRequest.getAttribute("website");
        WebUtil webUtil = (WebUtil) httpRequest.getAttribute("webUtil");
        
        PageDefinition emailConfirmationPage = website.getSpecialPage("emailConfirmation");
        String specialPageName = emailConfirmationPage.getBody();
        
        if (specialPageName == null || specialPageName.isEmpty()) specialPageName = "/orderconfirmemail";
        String body = WebFilterUtil.getEmailBodyFromSpecialPage(httpRequest, session.getId(), specialPageName);
        
		String sendTo = webOrderPage.getContact().getString("emailAddress");
		String sendCc = webOrderPage.getCustomer().getCartEmailAcknowledge();
        String sendBcc  = webUtil.getCompanyAttributeValue("webBccEmail");
        if (sendTo == null || sendTo.isEmpty()) {
            ContactValue contact = (ContactValue)session.getAttribute("activateContact");
            sendTo = contact.getString("emailAddress");
        }
        
        
        DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(getDelegator());
        GenericDispatcher dispatcher = (GenericDispatcher)dbUtil.getDispatcher();
        
        // A per-website sender attribute wins: for website id 3 the key is "webmasterEmail3"; a
        // blank value falls back to "webmasterEmail".
        String sendFrom = webUtil.getCompanyAttributeValue("webmasterEmail" + website.getLong("websiteId"));
        if(sendFrom == null || sendFrom.trim().isEmpty())
        {
            sendFrom = webUtil.getCompanyAttributeValue("webmasterEmail");
        }
        
        System.out.println("BCC EMAIL ADDRESSES: "+sendBcc+" sendCC "+sendCc+" from "+sendFrom);
		// The subject combines the order code with this website's host name and name.
		String subject =  " Order Confirmation #" + webOrderPage.getHeader().getString("orderCode") + 
                " at " + website.getString("hostName") + " - " + website.getString("name");

        WebFunctions.sendSpecialPageAsEmailTo (dispatcher , 
     			sendTo, 
     			sendFrom, 
     			sendCc, 
     			sendBcc, 
     			subject, 
     			body, webUtil);
    }


    /**
     * Method that tells if rateZipOnly is used for 
     * residetial only
     * @return True for residental flag
     */
    public boolean isRateZipOnlyResidential(){
    	// True only for "R" after trimming.
    	String tmp = getString("rateByZipOnly");
        if ( tmp != null && tmp.trim().equals("R")) {
        	return true;
        }
    	return false;
    }
    
    
    /**
     * Method that tells if rateZipOnly is used for 
     * Commercial only
     * @return True for commercial flag
     */
    public boolean isRateZipOnlyCommercial(){
    	// True only for "C" after trimming.
    	String tmp = getString("rateByZipOnly");
        if ( tmp != null && tmp.trim().equals("C")) {
        	return true;
        }
    	return false;
    }
    
    
    public boolean isRateZipOnly() {
    	String tmp = getString("rateByZipOnly");
        if ( tmp == null ) {
        	return false;
        }
        // Any value other than "R" or "C" counts as not rating by zip only.
        if ( ! isRateZipOnlyResidential() &&  !isRateZipOnlyCommercial()){
           	return false;
        }
        return true;
    }


    public String makeFullUrl(String url, boolean secure) {
        WebappValue webapp = getWebapp();
        String protocal = "http";
        Long port = webapp.getLong("localPortHttp");
        if ( port == null) port = webapp.getLong("websitePortHttp");
        
        if (secure) {
            protocal = "https";
            port = webapp.getLong("localPortHttps");
            if ( port == null) port = webapp.getLong("websitePortHttps");
        }
        String context = webapp.getString("context");
        if ( context == null ) context = "";
        context = "/"+context+"/"+url;
        // Collapses doubled slashes from an empty context or a url that starts with "/".
        // replaceAll does not rescan its output, so "///x" (empty context, url "/x") becomes
        // "//x", and the startsWith check then trims it to "/x".
        context = context.replaceAll("//", "/");
        if (context.startsWith("//")) {
            context = context.substring(1);
        }
        url = protocal+"://"+getString("hostName").trim() + ":"+port+context;
        return url;
    }
}
