package com.fenvovex.web.filter;

import com.fenvovex.rules.WebsiteValue;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.ofbiz.entity.GenericDelegator;

/**
 * Marks each request as static content or not and publishes the result as request attributes for
 * later filters. A request without a "website" attribute counts as static and is not passed down
 * the chain.
 */
public class StaticContentFilter implements Filter {
    //the delegator is retrieved from here
    ServletContext context;
    private GenericDelegator delegator;

    public StaticContentFilter() {
    }

    /**
     *
     * @param filterConfig is the filter configuration object used by a servlet
     *                     container to pass information to a filter during
     *                     initialization.
     */
    public void init(FilterConfig filterConfig) throws ServletException {
        context = filterConfig.getServletContext();
    }
    
    /**
     * The doFilter method of the Filter is called by the container each time a
     * request/response pair is passed through the chain due to a client request
     * for a resource at the end of the chain.
     * 
     * @param request 
     * @param response
     * @param chain
     * 
     * @throws java.io.IOException
     * @throws javax.servlet.ServletException
     */
    @Override
    public void doFilter(javax.servlet.ServletRequest request, javax.servlet.ServletResponse response, javax.servlet.FilterChain chain)
        throws IOException, ServletException {
        HttpServletRequest httpRequest = (HttpServletRequest) request;
        WebsiteValue website = (WebsiteValue) request.getAttribute("website");
                
        Boolean staticContent = Boolean.FALSE;
        if (website == null) {
            staticContent = Boolean.TRUE;
        } else {

            // Read again on every request because the delegator lives in the servlet context, not
            // in this filter. It is stored in a field shared by every request thread.
            delegator = (GenericDelegator) context.getAttribute("delegator");

            // replaceFirst treats the context path as a regular expression, and an empty context
            // path matches at the start. For example, "/shop/images/a.png" with context "/shop"
            // becomes "/images/a.png".
            String useURI = httpRequest.getRequestURI().replaceFirst(httpRequest.getContextPath(),"");
            
            // remove lead double //
            if (useURI != null && useURI.startsWith("//")) {
                // Drops one leading slash so that "//images/x" still splits with the first segment
                // at index 1.
                useURI = useURI.substring(1);
            }            
            // A leading "/" makes uriPieces[0] empty, so the first path segment sits at index 1.
            // For example, "/static/a.css" gives ["", "static", "a.css"].
            String[] uriPieces = useURI.split("/");
            
            //the website's template folder, holding template favicons,
            //images and css
            if (uriPieces.length > 1 && uriPieces[1].equals(website.getString("templateName").trim())) {
                staticContent = Boolean.TRUE;
            }

            //any other path that starts with template
            if (uriPieces.length > 1 && uriPieces[1].startsWith("template")) {
                staticContent = Boolean.TRUE;
            }

           //the site favicon
            if (uriPieces.length > 1 && uriPieces[1].equals("favicon.ico")) {
                staticContent = Boolean.TRUE;
            }
            
           //any temp things that we upload
            if (uriPieces.length > 1 && uriPieces[1].equals("temp")) {
                staticContent = Boolean.TRUE;
            }
            
            //user uploaded content such as icons and such
            if (uriPieces.length > 1 && uriPieces[1].equals("content")) {
                staticContent = Boolean.TRUE;
            }
            
            //document storage content
            if (uriPieces.length > 1 && uriPieces[1].equals("documentStoreContentServlet")) {
                staticContent = Boolean.TRUE;
            }
            
            //static content
            if (uriPieces.length > 1 && uriPieces[1].equals("static")) {
                staticContent = Boolean.TRUE;
            }
            
            //images
            if (uriPieces.length > 1 && uriPieces[1].equals("images")) {
                staticContent = Boolean.TRUE;
            }
            
            //pdf files
            if (uriPieces.length > 1 && uriPieces[1].equals("pdf")) {
                staticContent = Boolean.TRUE;
            }
            
            //product files
            if (uriPieces.length > 1 && uriPieces[1].equals("products")) {
                staticContent = Boolean.TRUE;
            }
        // useURI is only in scope inside this branch, so the log line stays in the else block.
        System.out.println(useURI + " BYPASS FILTER " + staticContent);
        }
               
         //let future filters know that this filter has been processed 
        request.setAttribute("bypassSubsequentFilterFlag", staticContent);
        // All three flags are set on every request, including ones with no website, so later
        // filters always find them.
        request.setAttribute("staticContentFlag", staticContent);
        request.setAttribute("newFiltersFlag", Boolean.TRUE);
        
        //only continue through the chain when a website was found
        if (website != null) {
            chain.doFilter(request, response);
        }
    }
    
    /**
     * Called when the filter is taken out of service, or when the container
     * expires the filter. Provides a hook for closing database connections,
     * pools ands any state that may be open in any resource in a filter chain
     */
    @Override
    public void destroy() {
    }
    
}
