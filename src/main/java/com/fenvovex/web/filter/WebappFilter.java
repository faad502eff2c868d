/*
 * Redirects a request to another host when a configured host redirect rule matches it, and
 * otherwise passes it down the chain. Rules come from the webapp object in the servlet context or,
 * if it has none, from the cached HostRedirect records. They are tried in order, and the first
 * match sends the redirect and ends processing. Only the first segment of the request path is
 * compared with a rule's source URI.
 */
package com.fenvovex.web.filter;

import com.fenvovex.rules.BaseValue;
import com.fenvovex.rules.WebappValue;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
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

import org.ofbiz.entity.GenericDelegator;

 public class WebappFilter implements Filter {
    ServletContext context;

    public void init(FilterConfig filterConfig) throws ServletException {
        context = filterConfig.getServletContext();
    }

      /**
       * Redirects the request to another host when a host redirect rule matches
       * the request host and the first segment of the request URI.
       */
      public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
         // Set just before a redirect so the finally block does not also forward the request; the
         // early return still runs finally.
         boolean breakChain = false;
         try {
            GenericDelegator delegator = (GenericDelegator) context.getAttribute("delegator");
            WebappValue webapp = (WebappValue) context.getAttribute("webapp");
            List hostRedirects = webapp.getHostRedirects();
            if (hostRedirects == null) {
                  List orderBy = new LinkedList();
                  orderBy.add("ruleCheckOrder ASC");
                  // Ascending ruleCheckOrder decides which rule wins when several match, since the
                  // loop stops at the first redirect.
                  hostRedirects = delegator.findAllCache("HostRedirect", orderBy);
            }

            HttpServletRequest httpRequest = (HttpServletRequest) request;
            String requestHost = httpRequest.getServerName();
            String uri = httpRequest.getRequestURI();
            if (uri.startsWith("/")) {
               uri = uri.replaceFirst("/", "");
            }
            // Only the first path segment is kept: "/store/item/5" becomes "store", and a bare "/"
            // leaves an empty string.
            String[] uriPieces = uri.split("/");
            if (uriPieces.length > 0)
               uri = uriPieces[0];

            for (int i = 0; i < hostRedirects.size(); i++) {
               BaseValue hostRedirectValue = (BaseValue) hostRedirects.get(i);
               String destinationHost = hostRedirectValue.getString("redirectHost");
               String destinationURI = hostRedirectValue.getStringBlankIfNull("redirectURI");
               String sourceHost = hostRedirectValue.getString("sourceHost");
               String sourceURI = hostRedirectValue.getStringBlankIfNull("sourceURI");
               // turn the wildcard patterns into regular expressions
               sourceHost = sourceHost.replaceAll("\\.", "\\\\.");
               sourceURI = sourceURI.replaceAll("\\.", "\\\\.");
               sourceHost = sourceHost.replaceAll("\\*", "\\.\\*");
               sourceURI = sourceURI.replaceAll("\\*", "\\.\\*");
               if (requestHost.matches(sourceHost)) {
                  // Skips a rule that would send the request to the host and segment it already
                  // has, which would otherwise redirect in a loop.
                  if (!(requestHost.equalsIgnoreCase(destinationHost) && uri.equalsIgnoreCase(destinationURI))) {
                     // NOCHANGE and SAME-AS-SOURCE keep the request's own segment, so on the same
                     // host they would also point back at this request.
                     if (!(requestHost.equalsIgnoreCase(destinationHost) && (destinationURI.equalsIgnoreCase("NOCHANGE") || destinationURI.equalsIgnoreCase("SAME-AS-SOURCE")))) {
                        String url = "http://";
                        if (request.isSecure()) {
                           url = "https://";
                        }
                        if (sourceURI.isEmpty() || uri.matches(sourceURI)) {
                           if (destinationURI.equalsIgnoreCase("SAME-AS-SOURCE") || destinationURI.equalsIgnoreCase("NOCHANGE")) {
                              // Only the first segment is carried over, so "/store/item/5"
                              // redirected this way lands on "/store".
                              url = url + destinationHost + "/" + uri;
                           } else {
                              url = url + destinationHost + "/" + destinationURI;
                           }
                           ((HttpServletResponse) response).sendRedirect(url);
                           breakChain = true;
                           return;
                        }
                     }
                  }
               }
            }
         } catch (Exception ex) {
            // A failed lookup or bad pattern is logged, and through finally the request still goes
            // down the chain.
            Logger.getLogger(WebappFilter.class.getName()).log(Level.SEVERE, null, ex);
         } finally {
            if (!breakChain)
               chain.doFilter(request, response);
         }
      }

       @Override
      public void destroy() {
      }
}
