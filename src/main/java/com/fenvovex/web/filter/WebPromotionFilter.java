/*
 * Applies the promotion named by the applyPromo request parameter and then steers the request to
 * the cart. The promotion is looked up by that identifier on the session's order page and applied.
 * A page finder for the website's special cart page is then stored in the websitePage request
 * attribute for later stages to render. Requests flagged as static content, or without applyPromo,
 * pass through unchanged.
 */
package com.fenvovex.web.filter;

import com.fenvovex.page.store.WebOrderPage;
import com.fenvovex.rules.WebsiteValue;
import com.fenvovex.web.PageDefinition;
import com.fenvovex.web.PageDocumentFinder;
import com.fenvovex.web.promotion.Promotion;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.ofbiz.entity.GenericDelegator;

public class WebPromotionFilter implements Filter {
    ServletContext context;
    private GenericDelegator delegator;

    public void init(FilterConfig filterConfig) throws ServletException {
        context = filterConfig.getServletContext();
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        HttpServletRequest httpRequest = (HttpServletRequest) request;
        Boolean staticContentFlag = (Boolean) request.getAttribute("staticContentFlag");
        if (staticContentFlag == null || staticContentFlag == false) {
           delegator = (GenericDelegator) context.getAttribute("delegator");
           WebsiteValue website = (WebsiteValue) request.getAttribute("website");
           HttpSession session = httpRequest.getSession(true);
           WebOrderPage webOrderPage = (WebOrderPage) session.getAttribute("webOrderPage");

           String applyPromo = request.getParameter("applyPromo");
           PageDefinition nextPage;
           PageDocumentFinder pdf;
           // If the lookup or apply throws, the error is printed, websitePage is not set, and the
           // request continues normally.
           try {
           // Without applyPromo nothing on the order or the request is touched.
           if (applyPromo != null) {
               Promotion p = webOrderPage.getPromotion(applyPromo);
               p.apply();
               // Show the cart page.
               nextPage = null;
               // Setting websitePage below overwrites any page already chosen for this request, so
               // the cart page wins.
               nextPage = website.getSpecialPage("cart");
               pdf = new PageDocumentFinder();
               pdf.setTemplate(website.getTemplate());
               pdf.setWebsite(website);
               pdf.setPageDefinition(nextPage);
               request.setAttribute("websitePage", pdf);
           }
           } catch (Exception e) {e.printStackTrace();}
        }
        chain.doFilter(httpRequest, response);
    }

    public void destroy() {
    }
}
