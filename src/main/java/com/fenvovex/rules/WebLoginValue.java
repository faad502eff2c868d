/*
 * Represents a web login over a contact: it holds the current website, an optional customer
 * override, a cached contact-website link and a logged-in flag. The contact is found from
 * contactId, and the link is found from the contact and website pair, so setWebsite must be called
 * before registration, login status or the default customer can resolve. getCustomer prefers a
 * customer set through setCustomer and otherwise asks the link. Login requires registration, which
 * is read from the link. Invoice, open-order and pending-order lists are queried by this record's
 * own customerCode.
 */
package com.fenvovex.rules;

import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.MapMaker;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.condition.EntityExpr;
import org.ofbiz.entity.condition.EntityOperator;

public class WebLoginValue extends BaseValue {
		
	/**
	 * This is the override set through setCustomer; when it is null, getCustomer falls back to the
	 * contact-website link's customer.
	 */
	private CustomerValue customer = null;
	private WebsiteValue website;
	/**
	 * Filled by the first successful lookup in getContactWebsite and kept afterwards; setWebsite
	 * does not clear it, and a failed lookup leaves it null so the next call queries again.
	 */
	private ContactWebsiteValue contactWebsite = null;
	/**
	 * getIsLoggedIn ignores this flag whenever no registered contact-website link exists.
	 */
	private boolean loggedIn = false;

	public void setWebsite(WebsiteValue website) {
		this.website = website;	
	}
	
	public WebsiteValue getWebsite() {
		return website;	
	}
	
	
	/**
	 * A true loggedIn flag still reports false when the contact is not registered for the current
	 * website.
	 */
	public boolean getIsLoggedIn() throws GenericEntityException {
		if (!getIsRegistered()) return false;
		return loggedIn;
	}
	
	public void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}
	
	
	public List getInvoiceHistory() throws GenericEntityException {
		List orderBy = new LinkedList();
		orderBy.add("invoiceDate DESC");
		List conditions = new LinkedList();
		// Filters by this login record's customerCode field, not by getCustomer, and returns the
		// newest invoice first.
		conditions.add(new EntityExpr("customerCode",EntityOperator.EQUALS,get("customerCode") ));
		List invoices = getDelegator().findByAnd("InvoiceHeader",conditions,orderBy);
		return invoices;
	}
	
	public List getOpenOrders() throws GenericEntityException {
		List orderBy = new LinkedList();
		orderBy.add("orderDate DESC");
		List conditions = new LinkedList();
		conditions.add(new EntityExpr("customerCode",EntityOperator.EQUALS,get("customerCode") ));
		// No status condition is added, so every SalesOrderHeader for customerCode is returned,
		// newest order date first.
		List orders = getDelegator().findByAnd("SalesOrderHeader",conditions,orderBy);
                System.out.println("GET OPEN ORDERS: "+conditions);
                System.out.println("LIST SIZE: "+orders.size());
		
		return orders;
		
	}
        
        /* pending orders: cart orders of this customer with status E */
	public List getPendingOrders() throws GenericEntityException {
		List orderBy = new LinkedList();
		orderBy.add("orderDate DESC");
		List conditions = new LinkedList();
		DatabaseUtil databaseUtil=getDatabaseUtil();
		databaseUtil.addToConditionString("SalesOrderHeader", "customerCode", getString("customerCode"), conditions, false, true);
                // should be a cart order...
                conditions.add(new EntityExpr("isCartOrder",EntityOperator.NOT_EQUAL,new Long("0")));
                // and should not be null
                conditions.add(new EntityExpr("isCartOrder",EntityOperator.NOT_EQUAL,null));
                databaseUtil.addToConditionString("SalesOrderHeader", "status", "E", conditions, false, true);
		// Results are sorted newest first by orderDate.
		List returnList = getDelegator().findByAnd("SalesOrderHeader",conditions,orderBy);
		return returnList;
		
	}
        
        
	
	public WebCategoryValue getDefaultCategory() throws GenericEntityException {
		WebCategoryValue category = null;
		String defaultWebCategoryCode = getString("defaultWebCategoryCode");
		// Only a null code skips the lookup; the result is null when the code is absent or no row
		// matches, and the cast requires the delegator to return a WebCategoryValue.
		if (defaultWebCategoryCode != null) {
			Map code = new HashMap();
			code.put("webCategoryCode",defaultWebCategoryCode);
			category = (WebCategoryValue)getDelegator().findByPrimaryKey("WebCategory",code);
		}
		
		return category;
	}
	
	
	
	public List getWebOrders() throws GenericEntityException {
		return null;
	}
	
	
	
	
	public ContactValue getContact() throws GenericEntityException {
		ContactValue contact = null;
		// The long from getAsLong is boxed for the lookup; only the first matching contact is
		// used, and null is returned when none match.
		List l = getDelegator().findByAnd("Contact",MapMaker.get("contactId",new Long(getAsLong("contactId"))));
		if (l.size() > 0) {
			contact = (ContactValue)l.get(0);
		}
		return contact;
	}
	
        // the customer can be set once as a general caching optimization...
        public void clearCustomer() {
            customer=null;
        }
        
	public void setCustomer(CustomerValue customer) throws GenericEntityException {
            System.out.println("SETTING CUSTOMER");
            // Clearing first makes getCustomer below report the link's customer, and passing null
            // simply removes any override.
            clearCustomer();
            if (customer == null) {
                    System.out.println("SETTING TO NULL DON't SET IT");
                    return;
            }
            CustomerValue tmp = getCustomer();
            if(tmp != null)
            {
                System.out.println("GET CUSTOMER IS NOT NULL "+tmp.getStringBlankIfNull("customerCode")+"  "+customer.getStringBlankIfNull("customerCode"));
                // When the new customer's code matches the link customer's code, no override is
                // kept and getCustomer keeps delegating. For example, both having code C100 leaves
                // customer null, while C200 against C100 stores the new customer.
                if(tmp.getStringBlankIfNull("customerCode").equals(customer.getStringBlankIfNull("customerCode")))
                {
                    System.out.println("THEY ARE EQUSL SO JUST BAIL");
                    return;
                }
            }
            System.out.println("SETTING CUSTOMER "+customer.getString("customerCode"));
            this.customer = customer;
	}
	
	public CustomerValue getCustomer() throws GenericEntityException {
            System.out.println("GETTING CUSTOMER: ");
            if (customer != null)
            {
                    // we want to use this instead of the sold to
                    System.out.println("IT IS NOT NULL");
                    return customer;
            }
            // Without an override, null is returned when no website is set, no contact is found or
            // no link row exists; this local shadows the field, which getContactWebsite still
            // fills.
            ContactWebsiteValue contactWebsite = getContactWebsite();
            System.out.println("CONTACT WEBSITE: "+contactWebsite);
            if (contactWebsite == null) return null;
            System.out.println("RETURNING CONSTACT WEBSITE GET CUSTOMER");
            return contactWebsite.getCustomer();
	}
	
	public String getEmailAddress() throws GenericEntityException {
		ContactValue contact = getContact();
		// A missing contact gives an empty string, while a contact without an email gives null.
		if (contact == null) return "";
		return contact.getString("emailAddress");
	}
        // determines whether there are any pending orders
    public boolean getHasPendingOrders() throws GenericEntityException {
        boolean hasPendingOrder = false;
        List orderList =new LinkedList();
        // Runs the full pending-order query and tests only its size.
        orderList=getPendingOrders();

        if(orderList.size() > 0) {
            hasPendingOrder = true;
        }
        return hasPendingOrder;
    }
    


	/**
	 * This can return null!!!!
	 * @return
	 * @throws GenericEntityException
	 */
	public ContactWebsiteValue getContactWebsite() throws GenericEntityException {
		// if we have this set return this value...
		if (contactWebsite != null) return contactWebsite;
		
		// Both the website from setWebsite and the contact from contactId are needed; if either is
		// missing, null is returned and nothing is cached.
		WebsiteValue website = getWebsite();
		ContactValue contact = getContact();
		
		if (website == null || contact == null) return null;
		
		Map m = new HashMap();
		m.put("contactId",contact.get("contactId"));
		m.put("websiteId",website.get("websiteId"));
		

		List l = getDelegator().findByAnd("ContactWebsite",m);
		
		// Only the first matching link is kept; when there is none, the field stays null and is
		// looked up again on the next call.
		if (l.size() > 0) {
			contactWebsite = (ContactWebsiteValue) l.get(0);
		}

		return contactWebsite;
	}
    
	
	public boolean getIsRegistered() throws GenericEntityException {
		ContactWebsiteValue contactWebsite = getContactWebsite();
		if (contactWebsite == null) return false;
		// Registered only when the link's registered flag is exactly Y, case-sensitive; a blank or
		// missing flag counts as not registered.
		return contactWebsite.getStringBlankIfNull("registered").equals("Y");
	}


}
