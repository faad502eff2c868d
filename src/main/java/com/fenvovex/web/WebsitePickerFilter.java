package com.fenvovex.web;

import com.fenvovex.rules.BaseValue;
import com.fenvovex.rules.DocumentValue;
import com.fenvovex.rules.WebappValue;
import com.fenvovex.rules.WebsiteRedirectValue;
import com.fenvovex.rules.WebsiteValue;

import java.io.IOException;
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

import org.ofbiz.base.util.BshUtil;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.condition.EntityConditionList;
import org.ofbiz.entity.condition.EntityExpr;
import org.ofbiz.entity.condition.EntityJoinOperator;
import org.ofbiz.entity.condition.EntityOperator;

public class WebsitePickerFilter implements Filter {
    /**
     * Set in init and read by doFilter for the "webapp" and "delegator" attributes; the redirect
     * script also receives it as "application".
     */
    ServletContext context;

    public void init(FilterConfig filterConfig) throws ServletException {
        context = filterConfig.getServletContext();
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        // The webapp is read from a context attribute; when it is absent, the first row that
        // findAll("Webapp") returns is taken and initialised against the context.
        WebappValue webapp = (WebappValue)context.getAttribute("webapp");
        if (webapp == null) {
            GenericDelegator delegator = (GenericDelegator)context.getAttribute("delegator");
            List orderBy = new LinkedList();
            orderBy.add("webappId");
            try {
                List webapps = delegator.findAll("Webapp");
                if (webapps.size() > 0) {
                    webapp = (WebappValue)webapps.get(0);
                    webapp.init(context);
                }
            }
            catch (Exception e) {
                // A failed lookup is only printed, and webapp keeps whatever value it had.
                e.printStackTrace();
            }
        }
        HttpServletRequest httpRequest = (HttpServletRequest)request;
        // Read once here; both redirect passes hand this same map to checkParameters.
        Map parameterMap = httpRequest.getParameterMap();

        // Everything below applies only when the webapp has at least one website.
        if (!webapp.getWebsites().isEmpty()) {
            List<String> hostNames = webapp.getHostNames();
            String serverName = request.getServerName();
            // A single blank host name means any host is accepted: the website is looked up by
            // server name and the request passes on with no host check and no redirect.
            if (hostNames.size() == 1) {
                String tmpHostName = hostNames.get(0);
                if (tmpHostName == null || tmpHostName.trim().length() == 0) {
                    WebsiteValue website = webapp.getWebsite(serverName);
                    request.setAttribute("website", website);
                    chain.doFilter(request, response);
                    return;
                }
            }
            // firstIndex equals lastIndex when serverName holds this character at most once, with
            // both being -1 when it is absent.
            int firstIndex = serverName.indexOf(46);
            int lastIndex = serverName.lastIndexOf(46);
            //if it's first or last, then the bare domain name with no www was provided.
            //WE need to convert this into a www version using 301 redirect.
            boolean didRedirect = false;
            if (!serverName.toLowerCase().startsWith("www.") && firstIndex == lastIndex && isHostName(hostNames, "www." + serverName.trim())) {
                String url = ((HttpServletRequest) request).getRequestURL().toString();
                url = url.replaceFirst(serverName.trim(), "www." + serverName.trim() );

                HttpServletResponse httpServletResponse = (HttpServletResponse) response;
                httpServletResponse.setStatus(HttpServletResponse.SC_MOVED_PERMANENTLY);
                httpServletResponse.setHeader( "Location", url );
                httpServletResponse.setHeader( "Connection", "close" );
                // The attribute marks the redirect, and this branch then leaves the method without
                // calling the chain, so only the 301 goes back.
                request.setAttribute("redirected", Boolean.TRUE);
                didRedirect = true;
            }

            if (!didRedirect) {
                boolean isValidHost = false;
                // Host validation is the same case-insensitive exact match that isHostName does.
                // An unlisted host skips the website lookup and every redirect, but still goes
                // down the chain.
                for(int i = 0 ; i < hostNames.size(); i++) {
                    String hostName = hostNames.get(i);
                    if (serverName.equalsIgnoreCase(hostName) ) {
                        isValidHost = true;
                        break;
                    }
                }

                if (isValidHost) {
                    //From the serverName we should be able to get the website
                    httpRequest = (HttpServletRequest) request;

                    String requestHost = httpRequest.getServerName();

                    WebsiteValue website = webapp.getWebsite(serverName);
                    request.setAttribute("website", website);


                    String uri = httpRequest.getRequestURI();

                    String tmpUri = uri;
                    String[] uriPieces = tmpUri.split("/");
                    String tacOn = null;
                    if (uriPieces.length > 1) {
                        String lastPiece = uriPieces[uriPieces.length - 1];
                        System.out.println("LAST: " + lastPiece);
                        // For "/shop/widgets/page-3" the last piece is "page-3", so tmpUri becomes
                        // "/shop/widgets.html" and tacOn becomes "/page-3". The exact lookup below
                        // then uses the rewritten form.
                        if (lastPiece.matches("page-[0-9]+\\.html") || lastPiece.matches("page-[0-9]+")) {
                            //accept both "page-345.html" and "page-345"
                            tmpUri = tmpUri.replace("/" + lastPiece, ".html");
                            tacOn = "/" + lastPiece;
                        }

                    }

                    //This is probably a category or item, look for a redirect that matches exactly
                    Map condition = new HashMap();
                    condition.put("sourceURI", tmpUri);
                    condition.put("type", "E");

                    List conditions = new LinkedList();
                    // Exact redirects are WebsiteRedirect rows whose sourceURI equals tmpUri,
                    // whose type is "E" and whose entityName is CatalogNode or Item, with all
                    // three conditions joined by AND.
                    conditions.add( new EntityExpr("sourceURI", EntityOperator.EQUALS, tmpUri ) );
                    conditions.add( new EntityExpr("type", EntityOperator.EQUALS, "E" ) );

                    List entities = new LinkedList();
                    entities.add("CatalogNode");
                    entities.add("Item");
                    conditions.add( new EntityExpr("entityName", EntityOperator.IN, entities ) );

                    List exactRedirects = null;
                    try {
                        exactRedirects = website.getDelegator().findByCondition("WebsiteRedirect", new EntityConditionList(conditions, EntityJoinOperator.AND), null, null );
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Rows are tried in the order the query returns them, since no ordering is
                    // given; the first row whose parameters match wins and ends the loop.
                    for(int i = 0 ; i < exactRedirects.size(); i++) {
                        WebsiteRedirectValue redirect = (WebsiteRedirectValue) exactRedirects.get(i);
                        try {
                            if (checkParameters(website.getDelegator(), parameterMap, redirect.getAsLong("websiteRedirectId"))) {

                                String url = "http://";
                                // Scheme and port follow request.isSecure(), which picks the
                                // webapp's HTTP or HTTPS port text.
                                String port = webapp.getHttpPortOnURL();
                                if (request.isSecure()) {
                                    url = "https://";
                                    port = webapp.getHttpsPortOnURL();
                                }
                                String redirectUrl = redirect.getRedirectUrl();
                                if (tacOn != null) {
                                    // This puts the page suffix back: "/widgets.html" becomes
                                    // "/widgets/page-3" when tacOn is "/page-3". replaceAll reads
                                    // ".html" as a pattern.
                                    redirectUrl = redirectUrl.replaceAll(".html", tacOn);
                                }
                                // The port value from the webapp is inserted right after the host,
                                // so it has to carry its own leading colon, or be empty. The page
                                // address is one of the store's, below its context path.
                                url += requestHost + port + httpRequest.getContextPath() + redirectUrl;

                                HttpServletResponse httpServletResponse = (HttpServletResponse) response;
                                httpServletResponse.setStatus(HttpServletResponse.SC_MOVED_PERMANENTLY);
                                httpServletResponse.setHeader("Location", url);
                                httpServletResponse.setHeader("Connection", "close");
                                request.setAttribute("redirected", Boolean.TRUE);
                                didRedirect = true;
                                break;
                            }
                        }
                        catch (GenericEntityException e) {
                            // A failed parameter lookup skips only this row, and the loop goes on
                            // to the next.
                            e.printStackTrace();
                        }
                    }

                    if (!didRedirect) {
                        // Wildcard redirects run only when no exact redirect fired, and they cover
                        // the website's whole redirect list. If loading the list fails, the empty
                        // list is kept.
                        List websiteRedirects = new LinkedList();
                        try {
                            websiteRedirects = website.getRedirectList();
                        } catch (GenericEntityException ex) {
                            Logger.getLogger(WebsitePickerFilter.class.getName()).log(Level.SEVERE, null, ex);
                        }
                        for(int i = 0 ; i < websiteRedirects.size(); i++) {
                            BaseValue hostRedirectValue = (BaseValue) websiteRedirects.get(i);
                            String destinationURI = hostRedirectValue.getStringBlankIfNull("redirectURI").trim();
                            String sourceURI = hostRedirectValue.getStringBlankIfNull("sourceURI").trim();

                            sourceURI = sourceURI.replaceAll("\\.", "\\\\."); // protect any .
                            sourceURI = sourceURI.replaceAll("\\*", "\\.\\*"); //change the starwldcard to .*  that's the java reg ex way...

                            // String.matches needs the whole original uri to match, so page
                            // suffixes are not stripped for this pass.
                            if (uri.matches(sourceURI)) {
                                try {
                                    if (checkParameters(website.getDelegator(), parameterMap, hostRedirectValue.getAsLong("websiteRedirectId"))) {

                                        String url = "http://";
                                        String port = webapp.getHttpPortOnURL();
                                        if (request.isSecure()) {
                                            url = "https://";
                                            port = webapp.getHttpsPortOnURL();
                                        }

                                        // Unlike exact redirects, the destination is appended
                                        // without the context path, so redirectURI must hold the
                                        // full path that follows the host and port.
                                        url += requestHost + port + destinationURI;
                                        HttpServletResponse httpServletResponse = (HttpServletResponse) response;
                                        httpServletResponse.setStatus(HttpServletResponse.SC_MOVED_PERMANENTLY);
                                        httpServletResponse.setHeader("Location", url);
                                        httpServletResponse.setHeader("Connection", "close");
                                        request.setAttribute("redirected", Boolean.TRUE);
                                        didRedirect = true;
                                        break;
                                    }
                                }
                                catch (GenericEntityException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    if ( !didRedirect ) {
                        //No redirect via html documents did it, let's look at the documents for a redirect.bsh
                        try {
                            // As a last resort, a document named REDIRECT.BSH is evaluated as
                            // BeanShell with "request" and "application" bound. The local map
                            // shadows the context field, hence this.context.
                            DocumentValue doc = website.getRelatedDocument("REDIRECT.BSH");

                            if (doc != null) {
                                Map context = new HashMap();
                                context.put("request", request );
                                context.put("application", this.context);
                                Map result = (Map) BshUtil.eval(doc.getAsText(),context);
                                if (result != null) {
                                    // The script's result map must hold a Boolean "doRedirect"
                                    // and, when it is true, a "url" that becomes the Location
                                    // header unchanged.
                                    Boolean doRedirect = (Boolean) result.get("doRedirect");
                                    if (doRedirect) {
                                        String url = (String) result.get("url");
                                        HttpServletResponse httpServletResponse = (HttpServletResponse) response;
                                        httpServletResponse.setStatus(HttpServletResponse.SC_MOVED_PERMANENTLY);
                                        httpServletResponse.setHeader("Location", url);
                                        httpServletResponse.setHeader("Connection", "close");
                                        request.setAttribute("redirected", Boolean.TRUE);
                                        didRedirect = true;
                                    }
                                }
                            }
                        }
                        catch (Exception e) {
                            // Script errors are printed, and the request carries on down the chain
                            // without a redirect.
                            System.out.println("ERROR: error bsh redirect " + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }
                // Reached for listed and unlisted hosts alike. After a redirect the chain still
                // runs, with the 301 status, Location header and "redirected" attribute already
                // set.
                chain.doFilter(request, response);
                return;
            }
        }
    }


    /**
     * Case-insensitive membership test; an empty list gives false.
     */
    private static boolean isHostName(List<String> hostNames, String name) {
        for (String hostName : hostNames) {
            if (name.equalsIgnoreCase(hostName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Parameters match only when the request has exactly as many parameter names as the redirect
     * has WebsiteRedirectParameter rows, and each row's key has a single request value equal to
     * the row's value after trimming. With rows {color=red}, "?color=red" matches,
     * "?color=red&size=2" fails on count, and "?color=red&color=blue" fails on the two values. No
     * rows and no parameters also match.
     */
    public boolean checkParameters(GenericDelegator delegator, Map parameterMap, long websiteRedirectId) throws GenericEntityException {
        Map criteria = new HashMap();
        criteria.put("websiteRedirectId",websiteRedirectId);
        List parameters = delegator.findByAnd("WebsiteRedirectParameter", criteria );
        //compare the values in the url with the values in the db
        boolean parametersMatch = true;
        if (parameterMap.size() == parameters.size() ) {
            System.out.println("SIZE IS THE SAME " + parameterMap.size() );

            for(int i = 0 ; i < parameters.size(); i++) {
                BaseValue parameter = (BaseValue) parameters.get(i);
                String key = parameter.getString("key");
                String[] urlValues = (String[]) (String[])parameterMap.get(key);

                System.out.println("URL VALUE: " + (urlValues == null ? 0 : urlValues.length) );


                if (urlValues != null && urlValues.length == 1) {
                    String urlValue = urlValues[0];
                    String dbValue = parameter.getString("value");
                    System.out.println("URL " + urlValue + " DB " + dbValue );
                    // A null on either side fails the match.
                    if (urlValue == null || dbValue == null || !urlValue.trim().equals(dbValue.trim())) {
                        parametersMatch = false;
                        break;
                    }
                }
                else {
                    parametersMatch = false;
                    break;
                }
            }
        }
        else {
            parametersMatch = false;
        }

        System.out.println("Parameters Match? " + parametersMatch );
        return parametersMatch;
    }

    public void destroy() {
    }
}
