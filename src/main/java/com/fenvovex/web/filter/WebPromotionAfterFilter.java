/*
 * Re-checks, on each request not flagged as static, the promotions already linked to the lines of
 * the session's order, and removes any that no longer qualify before the request goes on down the
 * chain. Each line's linked Promotion records are rebuilt as live Promotion objects against the
 * whole order page and asked whether they still qualify.
 */
package com.fenvovex.web.filter;

import com.fenvovex.page.store.WebOrderPage;
import com.fenvovex.rules.PromotionValue;
import com.fenvovex.rules.SalesOrderDetailValue;
import com.fenvovex.rules.WebsiteValue;
import com.fenvovex.web.promotion.Promotion;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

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

public class WebPromotionAfterFilter implements Filter {
    ServletContext context;
    private GenericDelegator delegator;

    public void init(FilterConfig filterConfig) throws ServletException {
        context = filterConfig.getServletContext();
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        HttpServletRequest httpRequest = (HttpServletRequest) request;
        Boolean staticContentFlag = (Boolean) request.getAttribute("staticContentFlag");
        // A missing flag counts as dynamic content, so only requests flagged true skip the check.
        if (staticContentFlag == null || staticContentFlag == false) {
            // Get the web page object from the session.
            delegator = (GenericDelegator) context.getAttribute("delegator");
            WebsiteValue website = (WebsiteValue) request.getAttribute("website");
            HttpSession session = httpRequest.getSession(true);
            WebOrderPage webOrderPage = (WebOrderPage) session.getAttribute("webOrderPage");
System.out.println("\n\n\n\n\nAFTER PROMOTIONT CHECK");
            // Loop through items to check to see if any existing promotions no longer qualify.
             List details = webOrderPage.getLines();
            Iterator it = details.iterator();
            try {
                while (it.hasNext()) {
                    SalesOrderDetailValue detail = (SalesOrderDetailValue) it.next();
System.out.println("CHECKING "+detail.get("itemCode"));
                    // check any promotions.
                    List promotions = detail.getLinkedRecords("Promotion");
                    Iterator promoIt = promotions.iterator();
                    while (promoIt.hasNext()) {
                        PromotionValue p = (PromotionValue) promoIt.next();
System.out.println("CHEKCING PROMOTIONTL "+p.get("identifier"));
                        // The promotion is built against the whole order page, not just this line,
                        // so its check sees the current state of the full order.
                        Promotion promotion = p.getPromotion(webOrderPage);
                        if (promotion.qualifies()) {
System.out.println("STILL QUALIFIES");
                            // good.
                        } else {
System.out.println("DOES NOT QUALIFY!!!!!");
                            // Removal is per line: the promotion comes off only this detail, and
                            // the loop goes on with the line's other linked promotions.
                            promotion.remove(detail);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        chain.doFilter(httpRequest, response);
    }

    public void destroy() {
    }
}
