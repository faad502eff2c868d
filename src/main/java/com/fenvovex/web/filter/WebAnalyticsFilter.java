package com.fenvovex.web.filter;

import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.rules.WebLoginValue;
import com.fenvovex.rules.WebappValue;
import com.fenvovex.rules.WebsiteEventValue;
import com.fenvovex.rules.WebsiteRequestValue;
import com.fenvovex.rules.WebsiteSessionValue;
import com.fenvovex.rules.WebsiteValue;
import com.fenvovex.util.DatabaseUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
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
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.condition.EntityComparisonOperator;
import org.ofbiz.entity.condition.EntityExpr;

/**
 * Records each request that is not bypassed by an earlier filter as web
 * analytics data: the visitor session, an optional website event taken from
 * the "eventMap" request attribute, and the request itself.
 */
public class WebAnalyticsFilter implements Filter {
    /**
     * Not read by any code in this class.
     */
    public static final int MAX_MOST_RECENT_HITS = 50;

    //the delegator, webapp and bot list are retrieved from here
    ServletContext context;
    
    //set by isSessionNew to whether the request carried an HttpSession
    boolean cookieBasedSessionFlag = false;

    /**
     * Keeps the servlet context, from which the delegator, webapp and bot list are read on each
     * request.
     */
    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        context = filterConfig.getServletContext();
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
        throws IOException, ServletException {
        try {
            // A missing flag counts as not bypassed, so requests that never passed
            // StaticContentFilter are still recorded.
            Boolean bypassRulesFlag = (Boolean) request.getAttribute("bypassSubsequentFilterFlag");
            if (bypassRulesFlag == null || bypassRulesFlag == false) {
                GenericDelegator delegator = (GenericDelegator) context.getAttribute("delegator");
               
                HttpServletRequest httpRequest = (HttpServletRequest) request;
                HttpServletResponse httpResponse = (HttpServletResponse) response;
                
                //Check whether the client sent back the __otHum marker cookie.
                //Hits are only grouped by HttpSession when it did.
                boolean supportsCookies = false;
                Cookie cookie = null;
                Cookie[] cookies = httpRequest.getCookies();
                
                if (cookies != null) {
                    for (int i = 0; i < cookies.length; i++) {
                        cookie = cookies[i];
                        // The loop does not stop at a match, so after it `cookie` holds the last
                        // cookie sent, not necessarily the marker.
                        if (cookie.getName().equals("__otHum")) {
                            supportsCookies = true;
                        }
                    }
                }
                
                //No marker cookie yet, so set one holding an encrypted value.
                if (supportsCookies == false) {
                    // The marker is sent again on every response until the client returns it, so
                    // the first hit from any client is never grouped by HttpSession.
                    CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(delegator);
                    // Only the marker's name is read back: without dcs3.crypt.key it goes out plain.
                    String marker = "IAmHuman";
                    try {
                        marker = companyInfo.encrypt("I Am Human");
                    } catch (IllegalStateException e) {
                    }
                    cookie = new Cookie("__otHum", marker);
                    httpResponse.addCookie(cookie);
                } 
                
                System.out.println("DO I SUPPORT COOKIES " + supportsCookies);
                
                //Retrieve the selected website
                WebsiteValue website = (WebsiteValue) request.getAttribute("website");
                
                String requestAddress = httpRequest.getRemoteAddr();
                String requestAgent = httpRequest.getHeader("User-Agent");
                    
                DatabaseUtil databaseUtil = DatabaseUtil.getDatabaseUtil(delegator);

                WebsiteSessionValue websiteSession = null;
                
                // getSession(false) never creates a session here, so recording hits does not start
                // one.
                HttpSession session = httpRequest.getSession(false);
                
                //If there is an HttpSession and the client keeps cookies,
                //look the session up by its session id.
                if (session != null && supportsCookies) {
                    System.out.println("\n\n\nSESSION IS NOT NULL!!!");
                    // findSessionBySessionId calls getSession(), which is safe here only because
                    // session is known to be non-null.
                    websiteSession = findSessionBySessionId(httpRequest);
                }
                
                //if the session is null then look for the session by address agent 
                //combo
                if (websiteSession == null) {
                    System.out.println("LOOK BY AGENT");
                    // Falls back to the "address:agent" pseudo session id. Hits from the same
                    // address and agent share one visitor session.
                    websiteSession = findSessionByAddressAgent(httpRequest);
                }
                
                //if we still do not have a session then we are going to 
                //add one.
                if (websiteSession == null) {
                    //No session exists. So we create one.
                    websiteSession = addSession(website, httpRequest);

                    if (checkForBot(httpRequest) == true) {
                        websiteSession.setString("visitorType", "Bot");
                    } else {
                        websiteSession.setString("visitorType", "Human");
                    }
                    websiteSession.store();

                } else {  //an existing visitor is found
                    // Only a cookie-backed session writes its real id into sessionId. After that,
                    // the address/agent lookup no longer matches this row.
                    if (session != null && supportsCookies) {
                        //Set the session id
                        websiteSession.set("sessionId", session.getId());
                        //Take the last accessed time from the HttpSession
                        Timestamp lastAccessedTimeStamp = new Timestamp(session.getLastAccessedTime());
                        websiteSession.put("lastAccessedTimestamp", lastAccessedTimeStamp);    
                    } else {
                        //Without an HttpSession use the current time
                        Date d = new Date();
                        websiteSession.put("lastAccessedTimestamp", new Timestamp(d.getTime()));
                    }
                    
                    websiteSession.store();
                }
                
                //Found or created the session. Now get the session id
                Long websiteSessionId = websiteSession.getLong("websiteSessionId");
                    
                // Runs for found sessions too, so a session can become "Bot" later but is never
                // switched back to "Human" here.
                if (checkForBot(httpRequest) == true) {
                    //mark the session as a bot
                    websiteSession.setString("visitorType", "Bot");
                    websiteSession.store();
                }
               
                Long websiteEventId = null;
                
                // Cast to HashMap, so any other Map type in "eventMap" throws a ClassCastException
                // that the catch below swallows.
                HashMap eventMap = (HashMap) request.getAttribute("eventMap");
                //do the event insert later after the session index is established
                if (eventMap != null && !eventMap.isEmpty()) {
                    WebsiteEventValue websiteEvent =
                            (WebsiteEventValue) databaseUtil.getJustOneNullIfAbsent(
                            "WebsiteEvent", eventMap);

                    if (websiteEvent != null) {
                        websiteEventId = websiteEvent.getLong("websiteEventId");
                    } else {
                        websiteEventId = delegator.getNextSeqIdLong("WebsiteEvent");
                        eventMap.put("websiteEventId", websiteEventId);
                        websiteEvent = (WebsiteEventValue) delegator.makeValue("WebsiteEvent", eventMap);
                        delegator.createOrStore(websiteEvent);
                    }
                    System.out.println(" Website Event Type : " + websiteEvent.getString("eventType"));
                    // Removed so that a forward through this filter again does not record the same
                    // event twice.
                    request.removeAttribute("eventMap");
                }
                
                /* insert visitor page request record */
                Map newValue = new HashMap();

                // The event id may be null, in which case the request row has no event.
                Long websiteRequestId = delegator.getNextSeqIdLong("WebsiteRequest");
                
                newValue.put("websiteRequestId", websiteRequestId);
                newValue.put("websiteSessionId", websiteSessionId);
                newValue.put("requestUri", httpRequest.getRequestURI());
                //Getting the referral URL which is the URL that sent you here due to a link
                newValue.put("referingUrl", httpRequest.getHeader("referer"));

                Calendar gregorianCalendar = GregorianCalendar.getInstance();
                Timestamp timestamp = new Timestamp(gregorianCalendar.getTimeInMillis());

                newValue.put("creationTimestamp", timestamp);
                newValue.put("websiteEventId", websiteEventId);
               
                WebsiteRequestValue websiteRequest = (WebsiteRequestValue)
                        delegator.makeValue("WebsiteRequest", newValue);
                delegator.createOrStore(websiteRequest);
                
                System.out.println(" Request URI : " + websiteRequest.getString("requestUri"));
           
            }

        } catch (Exception ex) {
            // Any failure, including a bad cast or a missing delegator, is only logged. The
            // request still proceeds in finally.
            Logger.getLogger(WebappFilter.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            //always continue through the chain, even when recording failed
            chain.doFilter(request, response);
        }
    }
    
    /**
     * Holds no resources of its own.
     */
    @Override
    public void destroy() {
    }
    
    /**
     * Looks to see if this address/agent combo is a new session
     * @param httpRequest
     * @return
     * @throws GenericEntityException
     */
    public boolean isSessionNew(HttpServletRequest httpRequest) throws GenericEntityException {
        boolean isNew = false;
        
        WebsiteSessionValue websiteSession = null;
        
        HttpSession session = httpRequest.getSession(false);
                
        //If there is an HttpSession, look the session up by its session id.
        if (session != null) {
            websiteSession = findSessionBySessionId(httpRequest);
            if (websiteSession == null)
                isNew = true;
            cookieBasedSessionFlag = true;
        } else {
            cookieBasedSessionFlag = false;
            websiteSession = findSessionByAddressAgent(httpRequest); 
            if (websiteSession == null) {
                isNew = true;
            } else {
                //Now check to see if this session has expired, meaning that
                //more than 20 minutes passed since the last hit from the same
                //address and agent
                Timestamp lastAccessedTime = websiteSession.getTimestamp("lastAccessedTimestamp");
                Calendar gregorianCalendar = GregorianCalendar.getInstance();
                //Subtract 20 minutes
                gregorianCalendar.add(Calendar.MINUTE, -20);
            
                
                //If the last hit is older than 20 minutes then it is a new 
                //session
                if (lastAccessedTime.before(new Timestamp(gregorianCalendar.getTimeInMillis())))
                    isNew = true;
            }
        }
        
        return isNew;
    }
    
    /**
     * This searches for the session by address and agent. It returns a null 
     * when it is not found
     * 
     * @param httpRequest
     * @return
     * @throws GenericEntityException 
     */
    public WebsiteSessionValue findSessionByAddressAgent(HttpServletRequest httpRequest) 
            throws GenericEntityException {
        GenericDelegator delegator = (GenericDelegator) context.getAttribute("delegator");
        DatabaseUtil databaseUtil = DatabaseUtil.getDatabaseUtil(delegator);
        
        WebsiteSessionValue websiteSession = null;
        
        List orderBy = new LinkedList();
        // Several rows can share one pseudo id, so the most recently accessed row is taken.
        orderBy.add("lastAccessedTimestamp DESC");
        
        List conditions = new LinkedList();
        //just set the session id = to the address/agent combo
        String pseudoSessionId = httpRequest.getRemoteAddr() + ":" + 
                httpRequest.getHeader("User-Agent");
        conditions.add(new EntityExpr("sessionId", 
                EntityComparisonOperator.EQUALS, pseudoSessionId));
        List l = databaseUtil.getList("WebsiteSession", conditions, orderBy);
        if (l.size() != 0)
            websiteSession = (WebsiteSessionValue) l.get(0);
        
        return websiteSession;
    }
    
    /**
     * This searches for the session by HttpSession sessionId only. 
     * It returns null when a session is not found.
     * 
     * @param httpRequest
     * @return
     * @throws GenericEntityException 
     */
    public WebsiteSessionValue findSessionBySessionId(HttpServletRequest httpRequest) 
            throws GenericEntityException {
        GenericDelegator delegator = (GenericDelegator) context.getAttribute("delegator");
        DatabaseUtil databaseUtil = DatabaseUtil.getDatabaseUtil(delegator);
        
        Map conditionsMap = new HashMap();
        // getSession() creates a session when none exists. Callers here only call it once a
        // session is present.
        conditionsMap.put("sessionId", httpRequest.getSession().getId());
        WebsiteSessionValue websiteSession = (WebsiteSessionValue)
                databaseUtil.getJustOneNullIfAbsent("WebsiteSession", conditionsMap);
        
        return websiteSession;
    }
    
    /**
     * Adds a session to the session table with an address and agent
     */
    public WebsiteSessionValue addSession(WebsiteValue website, HttpServletRequest httpRequest) 
            throws GenericEntityException {
        GenericDelegator delegator = (GenericDelegator) context.getAttribute("delegator");
        
        Map sessionMap = new HashMap();
        //get the next database value for this session sequence
        Long websiteSessionId = delegator.getNextSeqIdLong("WebsiteSession");
        sessionMap.put("websiteSessionId", websiteSessionId);
        sessionMap.put("websiteId", website.getLong("websiteId"));
        //a pseudo session id made of the address and agent
        String pseudoSessionId = httpRequest.getRemoteAddr() + ":" + 
                httpRequest.getHeader("User-Agent");
        sessionMap.put("sessionId", pseudoSessionId);
        // "Bot" is the default until the caller sets the real visitor type.
        sessionMap.put("visitorType", "Bot");
        sessionMap.put("requestAgent", httpRequest.getHeader("User-Agent"));
        sessionMap.put("requestAddress", httpRequest.getRemoteAddr());
        
        HttpSession session = httpRequest.getSession(false);
        
        if (session != null) {
            WebLoginValue webLoginValue = (WebLoginValue) session.getAttribute("webLogin");
            if (webLoginValue != null) {
                sessionMap.put("customerCode", webLoginValue.getString("customerCode"));
                sessionMap.put("contactId", webLoginValue.getString("contactId"));
            }
        }

        Date d = new Date();
        Timestamp creationTimeStamp = new Timestamp(d.getTime());
        Timestamp lastAccessedTimeStamp = new Timestamp(d.getTime());
        if (session != null) {
            // With an HttpSession, the times come from the container. Otherwise both are the
            // current time.
            creationTimeStamp = new Timestamp(session.getCreationTime());
            lastAccessedTimeStamp = new Timestamp(session.getLastAccessedTime());
        }
        
        sessionMap.put("creationTimestamp", creationTimeStamp);
        sessionMap.put("lastAccessedTimestamp", lastAccessedTimeStamp);
        
        WebsiteSessionValue websiteSession = (WebsiteSessionValue)
                delegator.makeValue("WebsiteSession", sessionMap);
        delegator.createOrStore(websiteSession);

        return websiteSession;  
    }
    
    /**
     * Looks in a linked list to see if this is a bot or not
     * @param httpRequest servlet that contains a header
     * @return true if a bot
     * @throws java.io.IOException file IO exception
     */
    public boolean checkForBot(HttpServletRequest httpRequest) throws IOException {
        boolean isBot = false;
       
        // Built from WEB-INF/BotLinks.txt once and cached in the servlet context. Concurrent first
        // calls may each read the file.
        LinkedList<String> botList = (LinkedList<String>) context.getAttribute("botList");
      
        if (botList == null) {
            botList = new LinkedList();

            WebappValue webapp = (WebappValue) context.getAttribute("webapp");

            // Without a webapp root, the folder the servlet context is served from.
            String root = webapp == null ? null : webapp.getString("webappRoot");
            if (root == null || root.trim().isEmpty()) {
                root = context.getRealPath("/");
            }
            String fileLoc = root + "/WEB-INF/BotLinks.txt";
    
            File file = new File(fileLoc);
                       
            BufferedReader input =  new BufferedReader(new FileReader(file));
            String line = null; //not declared within while loop
            while (( line = input.readLine()) != null){
                botList.add(line);
            }
            input.close();

            context.setAttribute("botList", botList);
       }
      
       // Sorting the shared list on every call is required before binarySearch. Concurrent sorts
       // of the same list are unsynchronised.
       Collections.sort(botList);
        
       // Only an exact, case-sensitive match of the whole User-Agent line counts as a bot. A
       // missing User-Agent header (null) makes the search throw.
       int i = Collections.binarySearch(botList, httpRequest.getHeader("User-Agent"));
       if (i >= 0)
           isBot = true;

       return isBot;
    }
    
    /**
     * Debug helper that prints every request attribute to standard output.
     */
    public void printRequestAttributes(final ServletRequest request) {
        System.out.println("**********************START OF ATTRIBUTES***********************************");
        Enumeration attributes = request.getAttributeNames();
        
        while (attributes.hasMoreElements()) {
            
            final Object attribute = attributes.nextElement();
            
            System.out.println(attribute + " : "
                   + request.getAttribute(attribute.toString()));
        }
        System.out.println("**********************END OF ATTRIBUTES***********************************");
    }
}
