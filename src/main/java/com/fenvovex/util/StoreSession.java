package com.fenvovex.util;

import com.fenvovex.rules.CustomerValue;
import com.fenvovex.rules.WebLoginValue;
import com.telesoft.web.SessionObject;

/**
 * Holds the customer and the web login for one session. Both stay null until their setters run.
 */
public class StoreSession extends SessionObject {

    private CustomerValue customer;
    private WebLoginValue webCustomer;

    /**
     * @return the customer
     */
    public CustomerValue getCustomer() {
        return customer;
    }

    /**
     * @param customer the customer to set
     */
    public void setCustomer(CustomerValue customer) {
        this.customer = customer;
    }
    
    /**
     * @return the webCustomer
     */
    public WebLoginValue getWebCustomer() {
        return webCustomer;
    }

    /**
     * @param webCustomer the webCustomer to set
     */
    public void setWebCustomer(WebLoginValue webCustomer) {
        this.webCustomer = webCustomer;
    }

}
