package com.fenvovex.web.filter;

import com.fenvovex.rules.WebsiteValue;
import com.fenvovex.web.WebUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.ofbiz.base.util.Debug;
import org.ofbiz.base.util.HttpClient;
import org.ofbiz.base.util.HttpClientException;
import org.ofbiz.entity.GenericEntityException;

/**
 * Helpers for the web filters.
 * 
 */
public class WebFilterUtil {
    /**
     * Request paths and action parameters that concern the cart or the
     * user's account.
     */
    static Map<String, Boolean> cartActionMap = null;
    
    /**
     * Request paths and action parameters that concern the cart or the
     * user's account, built on first use.
     * 
     * @return 
     */
    public static final Map<String, Boolean> getCartActionMap() {
        // Lazily built with no synchronisation, so two threads may both build it. Callers receive
        // the mutable map itself.
        if (cartActionMap == null) {
            cartActionMap = new HashMap();
            cartActionMap.put("viewCart", true);
            
            //paths
            cartActionMap.put("shippingConfirmationEmail", true);
            cartActionMap.put("editshipto", true);
            cartActionMap.put("myaccount", true);
            
            cartActionMap.put("deletecreditcard", true);
            cartActionMap.put("editcreditcard", true);
            
            //Action Parameters
            cartActionMap.put("addToCart", true); 
            cartActionMap.put("addFrequentToCart", true);
            cartActionMap.put("updatecart", true);
            cartActionMap.put("removefromcart", true);
            cartActionMap.put("emptycart", true);
            cartActionMap.put("order", true);
            cartActionMap.put("invoice", true);
            cartActionMap.put("orderlist", true);
            cartActionMap.put("invoicelist", true);
            cartActionMap.put("searchlist", true);
            cartActionMap.put("quickaddtocart", true);
            cartActionMap.put("quickentrymode", true);
            cartActionMap.put("abandonedorderlist", true);
            cartActionMap.put("reloadorder", true);   
            cartActionMap.put("abandonedorder", true);
            cartActionMap.put("advancedsearch", true);
            cartActionMap.put("recaptcha", true);
            cartActionMap.put("recaptchaoutput", true);
            
            cartActionMap.put("checkout", true);
            
            cartActionMap.put("estimateshipping", true);
            cartActionMap.put("proceedcheckout", true);
            cartActionMap.put("onepagecheckout", true);
            cartActionMap.put("runsearch", true);
            cartActionMap.put("advancedrunsearch", true);
            cartActionMap.put("useshipto", true);
            cartActionMap.put("shiptoselect", true);
            cartActionMap.put("useshiptovalid", true);
            cartActionMap.put("calculateshipping", true);
            cartActionMap.put("selectcreditcard", true);
            cartActionMap.put("proceedwithoutpayment", true);
            cartActionMap.put("proceedwithoutdeposit", true);
            cartActionMap.put("confirmcheckout", true);
            cartActionMap.put("placeconfirmedorder", true);
            cartActionMap.put("cancelorder", true);
            
            cartActionMap.put("setshipviacode", true);
            cartActionMap.put("catalogreport", true);
            
            //from activating web account
            cartActionMap.put("activatecontact", true);
            cartActionMap.put("doactivate", true);  
            
            //Logging in and account handling
            cartActionMap.put("dologin", true);
            cartActionMap.put("newaccount", true);
            cartActionMap.put("logout", true);
            cartActionMap.put("storenewpassword", true);
            cartActionMap.put("passwordReset", true);
            cartActionMap.put("resetpassword", true);  
            cartActionMap.put("activate", true);
      
            cartActionMap.put("changecontactcustomer", true);
            
            //speedy checkout
            cartActionMap.put("proceedspeedycheckout", true);
            cartActionMap.put("speedysignup", true);
            cartActionMap.put("speedyshipping", true);
            cartActionMap.put("speedyverifyshipping", true);
            cartActionMap.put("speedypayment", true);
            cartActionMap.put("speedyconfirm", true);
         
        }
        
        return cartActionMap;
    }
    
    /*
    * Same as the full getEmailBodyFromSpecialPage, taking the website from the
    * request.
    */
    public synchronized static String getEmailBodyFromSpecialPage(HttpServletRequest request, String sessionId,
            String specialPageName, boolean noContext) 
            throws GenericEntityException {
        // A null website makes the full method read the "website" request attribute.
        return getEmailBodyFromSpecialPage(request, sessionId, null, specialPageName, noContext);
    }

    /*
    * Same as the full getEmailBodyFromSpecialPage, taking the website from the
    * request and keeping the context path.
    */
    public synchronized static String getEmailBodyFromSpecialPage(HttpServletRequest request, String sessionId,
            String specialPageName) 
            throws GenericEntityException {
        return getEmailBodyFromSpecialPage(request, sessionId, specialPageName, false);
    }

    /*
    * Fetches a page of this website over http, falling back to https and then
    * to the local access port, and returns its body. The body is empty when
    * every attempt fails.
    */
     public synchronized static String getEmailBodyFromSpecialPage(HttpServletRequest request, String sessionId,
            WebsiteValue website, String specialPageName, boolean noContext) 
            throws GenericEntityException {
        URL url = null;
        URL urlSecure = null;
        URL urlLocal = null;
        
        //Only look the website up if it is not passed in.
        if (website == null)
            website = (WebsiteValue) request.getAttribute("website");

        // A null website here, whether passed in or missing from the request, throws a
        // NullPointerException.
        int port = website.getWebsitePortHttp();
        int portSecure = website.getWebsitePortHttps();

        WebUtil webUtil = (WebUtil) request.getAttribute("webUtil");

        //set this to 8080 by default
        int portLocal = 8080;

        if (webUtil != null) {
            // Without a numeric company attribute, the port the request came in on.
            try {
                portLocal = Integer.parseInt(webUtil.getCompanyAttributeValue("localAccessPort"));
            } catch (NumberFormatException e) {
                portLocal = request.getLocalPort();
            }
        }

        //translate defaults of 80 and 443 to -1 so the URL uses the protocol default.
        if (port == 80) {
            port = -1;
        }

        if (portSecure == 443) {
            portSecure = -1;
        }

        try {
            String contextPath = request.getContextPath();
            String serverName = website.getString("hostName");
            if (serverName == null || serverName.isEmpty())
                serverName = request.getServerName();
      
            if (noContext) {
                // With noContext the path becomes "/" + specialPageName, which gives "//page" when
                // the page name starts with "/".
                contextPath = "/";
            }
            
            url = new URL("http", serverName, port,
                    contextPath + specialPageName);
            urlSecure = new URL("https", serverName, portSecure,
                    contextPath + specialPageName);
            urlLocal = new URL("http", serverName, portLocal,
                    contextPath + specialPageName);
            
            //Append the session id
            url = new URL(url.toString() + ";jsessionid=" + sessionId);
            urlSecure = new URL(urlSecure.toString() + ";jsessionid=" + sessionId);
            urlLocal = new URL(urlLocal.toString() + ";jsessionid=" + sessionId);
            
            System.out.println("EMAIL PAGE URLS ARE \n" + url.toString().replace(";jsessionid=" + sessionId, "")
                    + "\n" + urlSecure.toString().replace(";jsessionid=" + sessionId, ""));

        } catch (MalformedURLException e) {
            Debug.logWarning(e, "Sending confirmation email");
        }

        
        // If URL building failed, url may be null when it is passed here.
        HttpClient httpClient = new HttpClient(url);
        //set this so case of failure the email body will be empty.
        String body = "";
        try {
            // The fallbacks run in order: http, then https, then the local port. Each later one is
            // tried only when the previous one threw.
            body = httpClient.get();

        } catch (HttpClientException e) {
            Debug.logWarning(e, "Getting email body as http failed");
            
            httpClient.setUrl(urlSecure);
            
            try {
                body = httpClient.get();
            } catch (HttpClientException ex) {
                Debug.logWarning(ex, "Getting email body as https also failed");
                httpClient.setUrl(urlLocal);
                
                try {
                    body = httpClient.get();
                } catch (HttpClientException ex1) {
                    Debug.logWarning(ex1, "Getting email body as Local also failed");
                }
            }
        }
        
        // Empty when all three fetches fail.
        return body;
    }
     
    /**
    * Returns whether the request parameter equals the given value. A missing
    * parameter matches a null or blank value.
    * 
    * @param httpRequest
    * @param parameter
    * @param value
    * @return 
    */
    public synchronized static boolean requestParameter(HttpServletRequest httpRequest,
            String parameter, String value) {

        // A null or blank value matches an absent parameter. A present parameter must equal the
        // value exactly, so "" does not match " ".
        String tmp = httpRequest.getParameter(parameter);
        if (tmp == null) {
            System.out.println("PARAM IS NULL! " + parameter);
            if (value == null || value.trim().length() == 0) {
                System.out.println("IT IS TRUE " + parameter + " " + value);
                return true;
            } else {
                System.out.println("IT IS FALSE " + parameter + " " + value);
                return false;
            }
        }

        return tmp.equals(value);
    }
}
