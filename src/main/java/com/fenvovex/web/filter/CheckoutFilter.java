/*
 * Routes shopping-cart, account, search, checkout and one-step ("speedy") checkout requests by the
 * last segment of the request path, then forwards every request down the filter chain. Each
 * request reads the website and helper objects from request attributes. It also reads a
 * per-session WebOrderPage that holds the cart, order header, payment and checkout flags between
 * requests. The handler for a recognised action updates that session state and picks a
 * PageDefinition. The chosen page is wrapped in a PageDocumentFinder and left on the request as
 * "websitePage" for later filters or views to render. The helper methods below add items, reload
 * orders, estimate shipping, send the confirmation email and build a text catalog report.
 */
package com.fenvovex.web.filter;

import com.fenvovex.page.store.WebOrderPage;
import com.fenvovex.rules.BaseValue;
import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.rules.ContactValue;
import com.fenvovex.rules.CustomerCreditCardValue;
import com.fenvovex.rules.CustomerValue;
import com.fenvovex.rules.ItemValue;
import com.fenvovex.rules.SalesOrderDetailValue;
import com.fenvovex.rules.SalesOrderHeaderValue;
import com.fenvovex.rules.ShipViaValue;
import com.fenvovex.rules.WebsitePageValue;
import com.fenvovex.rules.WebsiteValue;
import com.fenvovex.shipping.RatedShipment;
import com.fenvovex.util.Address;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.JspFunctions;
import com.fenvovex.web.InvoiceListManager;
import com.fenvovex.web.OrderListManager;
import com.fenvovex.web.PageDefinition;
import com.fenvovex.web.PageDocumentFinder;
import com.fenvovex.web.WebFunctions;
import com.fenvovex.web.WebUtil;
import com.fenvovex.web.search.WebSearchBean;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URLDecoder;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.condition.EntityConditionList;
import org.ofbiz.entity.condition.EntityJoinOperator;
import org.ofbiz.entity.util.EntityListIterator;
import org.ofbiz.service.GenericDispatcher;

/**
 * A servlet filter that is also a dispatcher. It keeps state in instance fields, so every request
 * handled by one filter instance shares them.
 */
public class CheckoutFilter implements Filter {

    /**
     * Captured once in init; doFilter and sendOrderConfirmEmail read the "delegator" and
     * "dispatcher" attributes from it.
     */
    ServletContext context;
    /**
     * Reassigned from the servlet context at the start of every doFilter call, so the helper
     * methods that use it, directly or through getDelegator, see the value loaded by the latest
     * request.
     */
    private GenericDelegator delegator;

    /**
     * Only stores the servlet context; the delegator is not read here but on each request.
     */
    public void init(FilterConfig config) throws ServletException {
        this.context = config.getServletContext();
    }

    /**
     * Gives helper methods and WebOrderPage construction the delegator loaded by the current
     * doFilter call; before the first request it returns null.
     */
    public GenericDelegator getDelegator() {
        return delegator;
    }

    /**
     * All work happens inside one try block whose finally passes the request on. Whatever action
     * runs, or if processing throws, the chain still continues, and only the request attributes
     * set before that point are visible downstream.
     */
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {

        WebOrderPage webOrderPage = null;
        WebUtil webUtil = null;
        WebsiteValue website = null;
        Map eventMap = null;

        // The website attribute has to be placed on the request by earlier processing; most
        // branches below dereference it without a null check.
        HttpServletRequest httpRequest = (HttpServletRequest) request;
        website = (WebsiteValue) httpRequest.getAttribute("website");

        try {
            // getSession(true) creates a session if none exists, so the cart state below always
            // has a session to live in.
            HttpSession session = httpRequest.getSession(true);
            delegator = (GenericDelegator) context.getAttribute("delegator");

            // A request can opt out of every action by carrying this attribute as true; the empty
            // branch then skips straight to the finally block and the chain.
            Boolean bypassRulesFlag = (Boolean) httpRequest.getAttribute("bypassSubsequentFilterFlag");


            if (bypassRulesFlag != null && bypassRulesFlag == true) {
            } else {



                DatabaseUtil databaseUtil = DatabaseUtil.getDatabaseUtil(delegator);


                // Reuses a WebUtil that earlier processing left on the request, otherwise builds
                // one and publishes it so sendOrderConfirmEmail and later filters find the same
                // instance.
                webUtil = (WebUtil) httpRequest.getAttribute("webUtil");
                if (webUtil == null) {
                    webUtil = new WebUtil(context, httpRequest, (HttpServletResponse) response);
                    request.setAttribute("webUtil", webUtil);

                }



                // The cart lives in the session under "webOrderPage" and is built only on the
                // session's first request; every later request reuses it, and helper methods look
                // it up by the same key.
                webOrderPage = (WebOrderPage) session.getAttribute("webOrderPage");
                if (webOrderPage == null) {

                    webOrderPage = new WebOrderPage(getDelegator(), website);

                    session.setAttribute("webOrderPage", webOrderPage);

                    String crawlIndexPath = null;

                    // A GenericEntityException while reading the attribute is swallowed, leaving
                    // the session without a search bean; the searchlist and advanced search-list
                    // branches test for that null, but runsearch does not.
                    try {
                        // Changed to load different indexes based on the websiteId
                        crawlIndexPath = webUtil.getCompanyAttributeValue("crawlIndexPath" + website.getLong("websiteId"));
                        // The per-site attribute name is "crawlIndexPath" followed by the website
                        // id; an absent or empty value falls back to the plain "crawlIndexPath"
                        // attribute.
                        if (crawlIndexPath == null || crawlIndexPath.isEmpty()) {
                            crawlIndexPath = webUtil.getCompanyAttributeValue("crawlIndexPath");
                        }
                        webOrderPage.setWebSearchBean(new WebSearchBean(delegator, crawlIndexPath));

                    } catch (GenericEntityException ex) {
                    }
                }

                // CHECK THE URL - SEE IF IT IS AN ACTION WE KNOW



                PageDefinition nextPage = null;



                // Strips the context path so only the application-relative path remains. For
                // context "/shop" and URI "/shop/cart/addToCart" this gives "/cart/addToCart".
                // replaceFirst treats the context path as a regular expression.
                String useURI = httpRequest.getRequestURI().replaceFirst(httpRequest.getContextPath(), "");
                List uriPiecesList = new LinkedList();


                String lastPiece = null;
                Boolean isValidAction;


                //Additional settings for search
                if (request.getParameter("advancedsearch") != null && request.getParameter("advancedsearch").equalsIgnoreCase("true")) {
                    request.setAttribute("advancedsearch", true);
                }


                // Split happens on the raw path, so segments keep any percent escapes. Java's
                // split drops trailing empty strings, so "/cart/addToCart/" and "/cart/addToCart"
                // yield the same pieces.
                String[] uriPieces = useURI.split("/");

                // The decoded value is stored back in useURI only after the pieces were taken, so
                // the decoding does not reach lastPiece.
                useURI = URLDecoder.decode(useURI, "UTF-8");

                //Take out the first element which will be blank
                for (int i = 1; i < uriPieces.length; i++) {
                    uriPiecesList.add(uriPieces[i]);
                }

                isValidAction = Boolean.FALSE;

                // The action is the last path segment. It runs only if the cart action map holds
                // Boolean.TRUE for it; an empty path or an unmapped segment leaves isValidAction
                // false, so no handler runs and nextPage stays null.
                if (uriPiecesList.size() > 0) {
                    lastPiece = (String) uriPiecesList.get(uriPiecesList.size() - 1);
                    isValidAction = (Boolean) WebFilterUtil.getCartActionMap().get(lastPiece);
                    if (isValidAction == null) {
                        isValidAction = Boolean.FALSE;
                    }
                }

                // The handlers below are mostly separate if statements rather than one chain, so
                // for a given lastPiece more than one block can assign nextPage and the last
                // assignment wins. Segment names are case sensitive, and matches() here behaves
                // like equals because none of the literals contain regex metacharacters.
                if (isValidAction) {


                    // **********************************
                    // VIEWING DIFFERENT PARTS OF THE CART
                    // ***********************************

                    if (lastPiece.equals("viewCart")) {
                        System.out.println("\n\n\n\nviewCart: \n\n\n\n\n");
                        // The site's related "cartWebsitePage" record takes precedence; the
                        // generic "cartPage" special page is the fallback when no related record
                        // exists.
                        nextPage = (WebsitePageValue) website.getRelatedOneCache("cartWebsitePage");

                        //Set the sort order
                        if ((httpRequest.getParameter("cartSortOrder") != null)) {
                            webOrderPage.setSortOrder((String) httpRequest.getParameter("cartSortOrder"));
                        }

                        if (nextPage == null) {
                            nextPage = website.getSpecialPage("cartPage");
                        }
                    } else if (lastPiece.equals("shippingConfirmationEmail")) {
                        // Both codes arrive encrypted in the request and are decrypted with the
                        // company's CompanyInfo before use; a parameter that is absent stays null.
                        String orderCode = (String) request.getParameter("orderCode");
                        String divisionCode = (String) request.getParameter("divisionCode");

                        CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(delegator);

                        if (orderCode != null) {
                            orderCode = companyInfo.decrypt(orderCode);
                        }

                        if (divisionCode != null) {
                            divisionCode = companyInfo.decrypt(divisionCode);
                        }

                        // The header is looked up and exposed only when both codes are present.
                        // The standalone shippingConfirmationEmail check further down sets the
                        // same page in every case, so the page is chosen even without a header
                        // attribute.
                        if (orderCode != null && divisionCode != null) {

                            DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(delegator);
                            SalesOrderHeaderValue header = (SalesOrderHeaderValue) dbUtil.getJustOne("SalesOrderHeader", "divisionCode", divisionCode, "orderCode", orderCode);

                            request.setAttribute("header", header);

                            nextPage = website.getSpecialPage("shippingConfirmationEmail");
                        }

                    } else if (lastPiece.equals("myaccount")) {

                        //PUT ON THE INFO THAT WE ARE IN CHECK OUT Page
                        if (webOrderPage != null) {
                            // Entering the account area clears checkout mode, which the
                            // new-credit-card path reads to decide whether a new card feeds
                            // straight into the order.
                            webOrderPage.put("checkoutMode", new Boolean("false"));
                        }


                        // For a logged-in shopper the three list managers are expected in the
                        // session; clearing their lists makes the account pages reload fresh data.
                        // Anonymous shoppers go to login, and "afterLoginSpecialPage" remembers
                        // where to return.
                        if (webOrderPage != null && webOrderPage.getIsLoggedIn()) {
                            //Null the list manager to refresh data
                            OrderListManager orderListManager = (OrderListManager) session.getAttribute("orderList");
                            orderListManager.setList(null);
                            OrderListManager abandonedOrderListManager = (OrderListManager) session.getAttribute("abandonedOrderList");
                            abandonedOrderListManager.setList(null);
                            InvoiceListManager invoiceListManager = (InvoiceListManager) session.getAttribute("invoiceList");
                            invoiceListManager.setList(null);

                            nextPage = website.getSpecialPage("myAccount");
                        } else {
                            nextPage = website.getSpecialPage("login");
                            session.setAttribute("afterLoginSpecialPage", "myAccount");
                        }

                    } else if (lastPiece.equals("editshipto")) {
                        // The raw action parameter is copied to the request so the ship-to form
                        // can render the right mode.
                        request.setAttribute("action", request.getParameter("action"));
                        System.out.println("ACTION: " + request.getParameter("action"));

                        // The save and new actions both call updateShipToAddress, with the last
                        // argument false for an edit and true for a new address, then read the
                        // Boolean "shipToDataOk" request attribute to pick the success or failure
                        // page.
                        if (WebFilterUtil.requestParameter(httpRequest, "action", "save")) {

                            website.updateShipToAddress(httpRequest, session, false);
                            if (((Boolean) request.getAttribute("shipToDataOk")).booleanValue()) {
                                nextPage = website.getSpecialPage("editShipToSuccess");
                            } else {
                                nextPage = website.getSpecialPage("editShipToFailure");
                            }
                            uriPiecesList.remove(uriPiecesList.size() - 1);

                        } else if (WebFilterUtil.requestParameter(httpRequest, "action", "new")) {

                            System.out.println("ACTION IS NEW");

                            website.updateShipToAddress(httpRequest, session, true);
                            if (((Boolean) request.getAttribute("shipToDataOk")).booleanValue()) {
                                nextPage = website.getSpecialPage("newShipToSuccess");
                            } else {
                                nextPage = website.getSpecialPage("newShipToFailure");
                            }

                        } else if (WebFilterUtil.requestParameter(httpRequest, "action", "delete")) {
                            // The page shown depends on the boolean returned for the shipToCode
                            // parameter.
                            if (webOrderPage.deleteShipToAddress(httpRequest.getParameter("shipToCode"))) {
                                nextPage = website.getSpecialPage("deleteShipToSuccess");
                            } else {
                                nextPage = website.getSpecialPage("deleteShipToFailure");
                            }

                        } else if (!WebFilterUtil.requestParameter(httpRequest, "code", "")) {
                            website.loadShipToAddress(httpRequest, session);
                            session.setAttribute("currentShipToCode", (String) request.getParameter("code"));
                            request.setAttribute("action", "save");

                        } else {
                            request.setAttribute("action", "new");
                            nextPage = website.getSpecialPage("newShipTo");
                        }


                    } else if (lastPiece.equals("deletecreditcard")) {

                        uriPiecesList.remove(uriPiecesList.size() - 1);
                        // Either outcome lands on the card list; the deleteCardOK flag and the
                        // message tell the view which banner to show.
                        if (webOrderPage.deletePaymentCreditCard(request.getParameter("customerCreditCardId"))) {
                            nextPage = website.getSpecialPage("creditCardList");
                            request.setAttribute("deleteCardOK", Boolean.TRUE);
                            request.setAttribute("deleteOKMessage", "Succcessfully deleted the card");

                        } else {
                            nextPage = website.getSpecialPage("creditCardList");
                            request.setAttribute("deleteCardOK", Boolean.FALSE);
                            request.setAttribute("deleteOKMessage", "Could not delete this card as there are open transactions for this card. You should be able to delete this card soon. Please check back with us.");
                        }


                    } else if (lastPiece.equals("editcreditcard")) {


                        // Choosing an address for a card detours through the ship-to chooser. The
                        // form data is saved first, and "useShipToWhere" tells the useshipto
                        // handler to return to the card editor rather than continue checkout.
                        if (WebFilterUtil.requestParameter(httpRequest, "findAddress", "true")) {
                            // WE WANT TO PUT UP THE CHOOSE ADDRESS PAGE
                            nextPage = website.getSpecialPage("shipToSelect");
                            session.setAttribute("useShipToWhere", "editCreditCard");
                            webOrderPage.saveEditCreditCardData(httpRequest);

                        } else if (WebFilterUtil.requestParameter(httpRequest, "sameAsBilling", "true")) {
                            // Marks the address source as the customer address and copies the
                            // billing address into the card form; nextPage stays unset, so no page
                            // is chosen by this branch.
                            request.setAttribute("code", "customerAddress");
                            webOrderPage.saveEditCreditCardData(httpRequest);
                            website.loadCardAddressFromBilling(httpRequest, session);

                        } else {

                            // Every CreditCompany row is loaded for the card form's company list
                            // on all remaining edit paths.
                            List cclist = getDelegator().findAll("CreditCompany");
                            request.setAttribute("creditCompanies", cclist);
                            request.setAttribute("action", request.getParameter("action"));
                            if (WebFilterUtil.requestParameter(httpRequest, "action", "save")) {

                                website.updateCreditCard(httpRequest, session, false);
                                if (((Boolean) request.getAttribute("customerCreditCardOk")).booleanValue()) {
                                    nextPage = website.getSpecialPage("editCreditCardSuccess");
                                } else {
                                    nextPage = website.getSpecialPage("editCreditCardFailure");
                                }
                                uriPiecesList.remove(uriPiecesList.size() - 1);

                            } else if (WebFilterUtil.requestParameter(httpRequest, "action", "new")) {

                                // A new card is created with the last argument true. If checkout
                                // mode is on, the card becomes the order payment, is marked
                                // approved and the flow jumps to confirmation; outside checkout
                                // the plain success page is shown.
                                CustomerCreditCardValue creditCardValue = website.updateCreditCard(httpRequest, session, true);
                                if (((Boolean) request.getAttribute("customerCreditCardOk")).booleanValue() && creditCardValue != null) {
                                    // checkoutMode may be absent, so it is null-checked before
                                    // unboxing; it is read through booleanValue, so any Boolean
                                    // instance stored under the key works.
                                    if ((webOrderPage.get("checkoutMode") != null) && ((Boolean) webOrderPage.get("checkoutMode")).booleanValue()) {

                                        webOrderPage.setPaymentCreditCard((String) creditCardValue.getString("customerCreditCardId"));
                                        request.setAttribute("poRequiredAndBlank", Boolean.FALSE);
                                        webOrderPage.setIsCreditCardApproved(true);

                                        nextPage = website.getSpecialPage("confirmCheckout");
                                    } else {
                                        nextPage = website.getSpecialPage("newCreditCardSuccess");
                                    }
                                } else {
                                    nextPage = website.getSpecialPage("newCreditCardFailure");
                                }
                                uriPiecesList.remove(uriPiecesList.size() - 1);

                            } else if (!WebFilterUtil.requestParameter(httpRequest, "customerCreditCardId", "")) {
                                // Loads the chosen card into the form and remembers its id as a
                                // Long for the later save. A non-numeric customerCreditCardId
                                // makes parseLong throw, which ends processing in the outer catch.
                                website.loadCreditCard(httpRequest, session);
                                session.setAttribute("currentCustomerCreditCardId", Long.parseLong((String) request.getParameter("customerCreditCardId")));
                                request.setAttribute("action", "save");

                            } else {
                                request.setAttribute("action", "new");
                            }
                        }

                    } else if (lastPiece.equals("setshipviacode")) {

                        // The shipmethod parameter is treated as a carrier service code and mapped
                        // to the internal ship-via code through getShipViaCode; an empty or absent
                        // value leaves the header and page untouched.
                        String shipViaCode = request.getParameter("shipmethod");
                        String name = request.getParameter("shipmethodname");
                        System.out.println("ShipViaCode: " + shipViaCode + "NAME: " + name);
                        if (shipViaCode != null && !shipViaCode.isEmpty()) {
                            // If no ShipVia row matches, getShipViaCode returns null and null is
                            // stored in the header. The display name is kept on webOrderPage for
                            // later pages and for the default check in selectcreditcard.
                            webOrderPage.getHeader().set("shipViaCode", getShipViaCode(shipViaCode));
                            webOrderPage.put("shipViaName", name);
                            webOrderPage.getHeader().store();
                            nextPage = website.getSpecialPage("creditCardList");
                            uriPiecesList.remove(uriPiecesList.size() - 1);
                        }
                    }


                    // ********************************
                    // INVOICE LIST fir listing invoices
                    // *******************************
                    if ((!lastPiece.matches("invoicelist")) && (!lastPiece.matches("invoice"))) {

                        // This block covers the list views: invoices in the else branch, orders
                        // next, then search results, abandoned orders and reloaded orders. Each
                        // list manager comes from the session and first processes the request, for
                        // paging or selection, before its page is chosen.
                        if ((!lastPiece.matches("orderlist")) && (!lastPiece.matches("order"))) {
                            if (lastPiece.matches("searchlist")) {

                                // Search paging needs the session search bean created when the
                                // cart was first built; without it nextPage is not changed here.
                                if (webOrderPage.getWebSearchBean() != null && webOrderPage.getWebSearchBean().getSearchListManager() != null) {
                                    webOrderPage.getWebSearchBean().getSearchListManager().processRequest(httpRequest);

                                    nextPage = website.getSpecialPage("searchResultsPage");
                                }
                            } else if (lastPiece.matches("abandonedorderlist") || lastPiece.matches("abandonedorder")) {
                                // A missing manager is tolerated; the abandoned-order pages are
                                // chosen either way.
                                OrderListManager abandonedOrderListManager = (OrderListManager) session.getAttribute("abandonedOrderList");

                                if (abandonedOrderListManager != null) {
                                    abandonedOrderListManager.processRequest(session, httpRequest);

                                }

                                if (lastPiece.matches("abandonedorderlist")) {

                                    nextPage = website.getSpecialPage("abandonedOrderList");
                                } else if (lastPiece.matches("abandonedorder")) {
                                    nextPage = website.getSpecialPage("abandonedOrder");
                                }
                            } else if (lastPiece.matches("reloadorder")) {

                                // reloadOrder replaces the cart header only when an order matching
                                // the codes is found. The page falls back to "addToCartPage" when
                                // the site defines no "reloadOrder" special page.
                                reloadOrder(session, httpRequest, webOrderPage);

                                nextPage = website.getSpecialPage("reloadOrder");
                                if (nextPage == null) {
                                    nextPage = website.getSpecialPage("addToCartPage");
                                }
                            }


                        } else {
                            // Same pattern as the invoice branch: process the manager if present,
                            // then choose the list or single-order page by segment name.
                            OrderListManager orderListManager = (OrderListManager) session.getAttribute("orderList");

                            if (orderListManager != null) {
                                orderListManager.processRequest(session, httpRequest);

                            }

                            if (lastPiece.matches("orderlist")) {
                                nextPage = website.getSpecialPage("orderList");
                            } else {
                                nextPage = website.getSpecialPage("order");
                            }
                        }
                    } else {
                        // Reached only for the invoicelist and invoice segments.
                        InvoiceListManager invoiceListManager = (InvoiceListManager) session.getAttribute("invoiceList");

                        if (invoiceListManager != null) {
                            invoiceListManager.processRequest(session, httpRequest);

                        }

                        if (lastPiece.matches("invoicelist")) {
                            nextPage = website.getSpecialPage("invoiceList");
                        } else {
                            nextPage = website.getSpecialPage("invoice");
                        }
                    }

                    System.out.println("Last Piece: " + lastPiece);

                    // The remembered pre-add-to-cart URL survives only an addToCart request; every
                    // other action clears it here.
                    if (!lastPiece.equals("addToCart")) {
                        session.removeAttribute("previousUrlForAddToCart");
                    }

                    // ********************************
                    // ADDING TO CART WITH ADD TO CART
                    // ********************************

                    if (lastPiece.equals("addToCart")) {

                        // Items from the request are added first, then lines are re-sorted so the
                        // cart shows in the configured order.
                        addToCart(session, httpRequest, webOrderPage);
                        webOrderPage.sortLines();


                        // A site-level "addToCartPage" wins. Only without one is the redirect back
                        // to the previous URL considered, and search result URLs are excluded from
                        // that redirect.
                        String prevUrl = (String) session.getAttribute("previousUrlForAddToCart");
                        PageDefinition tmpPage = website.getSpecialPage("addToCartPage");
                        if (tmpPage != null) {
                            nextPage = tmpPage;
                        } else if (prevUrl != null && !prevUrl.toString().trim().isEmpty()
                                && !prevUrl.toString().equalsIgnoreCase("/runsearch")
                                && !prevUrl.toString().equalsIgnoreCase("/advancedrunsearch")) {
                            HttpServletRequest httpRequestTemp = (HttpServletRequest) request;


                            System.out.println("server Port" + request.getServerPort());
                            String url = session.getAttribute("previousUrlForAddToCart").toString().replaceFirst("/", "");
                            if (httpRequestTemp.getContextPath() != null && !httpRequestTemp.getContextPath().isEmpty() && !httpRequestTemp.getContextPath().equals("/")) {
                                url = httpRequestTemp.getContextPath().replaceFirst("/", "") + "/" + url;
                            }
                            // Ports 80 and 443, and -1 when the port is unknown, are left out of
                            // the URL; any other port is written after the server name.
                            if (request.getServerPort() != 80 && request.getServerPort() != 443 && request.getServerPort() != -1) {
                                url = request.getServerName() + ":" + request.getServerPort() + "/" + url;
                            } else {
                                url = request.getServerName() + "/" + url;
                            }

                            if (request.isSecure()) {
                                url = "https://" + url;
                            } else {
                                url = "http://" + url;
                            }
                            if (url.endsWith(".html") == false) {
                                url = url + ".html";
                            }

                            HttpServletResponse httpServletResponse = (HttpServletResponse) response;
                            // Sets a 301 status and Location header without returning. Processing
                            // continues, nextPage is still set below, and the "redirected"
                            // attribute tells downstream code the response already carries a
                            // redirect.
                            httpServletResponse.setStatus(HttpServletResponse.SC_MOVED_PERMANENTLY);
                            httpServletResponse.setHeader("Location", url);
                            request.setAttribute("redirected", Boolean.TRUE);
                        }
                        // The remembered URL is consumed, so it is used for at most one
                        // add-to-cart request.
                        session.removeAttribute("previousUrlForAddToCart");
                        nextPage = website.getSpecialPage("addToCartPage");

                        // Compared by identity with Boolean.TRUE; the branches in this filter
                        // store that constant, so the check matches them. When an estimate is
                        // showing, it is recomputed for the changed cart.
                        if (webOrderPage.get("showFreightEstimator") == Boolean.TRUE) {
                            reloadEstimatedShipping(httpRequest);
                        }

                    } else if (lastPiece.equals("addFrequentToCart")) {

                        // Same add-and-sort as addToCart, without the redirect logic or the
                        // estimate refresh.
                        addToCart(session, httpRequest, webOrderPage);

                        //Sorting lines
                        webOrderPage.sortLines();

                        nextPage = website.getSpecialPage("addToCartPage");


                        //Update the cart quantity
                    } else if (lastPiece.matches("updatecart")) {

                        // The action parameter is required in this branch. For updateOne, the line
                        // number comes from updateLine and the quantity from "item" plus that
                        // number; a value of "2.7" is truncated by the long cast to 2.
                        if (httpRequest.getParameter("action").equalsIgnoreCase("updateOne")) {
                            Long editRow = new Long(httpRequest.getParameter("updateLine"));
                            webOrderPage.updateLineQuantity(editRow, (long) Double.parseDouble(httpRequest.getParameter("item" + httpRequest.getParameter("updateLine"))));
                        } else if (httpRequest.getParameter("action").equalsIgnoreCase("updateAll")) {
                            //Logic to Update every item
                            for (int i = 0; i < webOrderPage.getLines().size(); i++) {
                                SalesOrderDetailValue detail = (SalesOrderDetailValue) webOrderPage.getLines().get(i);

                                Long lineNumber = detail.getLong("lineNumber");

                                if (httpRequest.getParameter("itemCode" + lineNumber) != null) {
                                    webOrderPage.checkForQuantityUpdate(httpRequest.getParameter("itemCode" + lineNumber), httpRequest.getParameter("item" + lineNumber));
                                }
                            }
                        } else if (httpRequest.getParameter("action").equalsIgnoreCase("removeLineByLineNumber")) {
                            // Despite its name this action passes the removeLineItemCode
                            // parameter, the same field the removeLine action uses.
                            webOrderPage.removeLineByLineNumber(httpRequest.getParameter("removeLineItemCode"));
                        } else if (httpRequest.getParameter("action").equalsIgnoreCase("removeLine")) {
                            System.out.println(" removing Line item + " + httpRequest.getParameter("removeLineItemCode"));
                            webOrderPage.removeLine(httpRequest.getParameter("removeLineItemCode"));

                            ItemValue item = (ItemValue) databaseUtil.getJustOne("Item", "itemCode", httpRequest.getParameter("removeLineItemCode"));
                        } else if (httpRequest.getParameter("action").equalsIgnoreCase("emptyCart")) {
                            // Emptying the cart also hides the freight estimator, so the refresh
                            // below is skipped for an empty cart.
                            webOrderPage.clearCart();
                            webOrderPage.put("showFreightEstimator", Boolean.FALSE);

                        }

                        // Any remaining cart change refreshes a visible estimate with the zip and
                        // residential flag saved by estimateshipping.
                        if (webOrderPage.get("showFreightEstimator") == Boolean.TRUE) {
                            reloadEstimatedShipping(httpRequest);
                        }
                        nextPage = website.getSpecialPage("cartPage");


                    } else if (lastPiece.matches("removefromcart")) {
                        // Standalone removal and emptying skip the freight estimate refresh that
                        // the updatecart actions do.
                        webOrderPage.removeLine(httpRequest.getParameter("removeLineItemCode"));
                        nextPage = website.getSpecialPage("cartPage");


                    } else if (lastPiece.matches("emptycart")) {

                        webOrderPage.clearCart();
                        nextPage = website.getSpecialPage("cartPage");

                    } else if (lastPiece.matches("quickaddtocart")) {
                        System.out.println("Quick Add To cart");
                        // Quick entry goes through the qItemCode path of addToCart, which records
                        // in "quickEntryItemFound" whether the code matched an item.
                        addToCart(session, httpRequest, webOrderPage);
                        webOrderPage.sortLines();

                        if (webOrderPage.get("showFreightEstimator") == Boolean.TRUE) {
                            reloadEstimatedShipping(httpRequest);
                        }
                        nextPage = website.getSpecialPage("cartPage");

                    }


                    if (lastPiece.matches("checkout")) {

                        // Starting checkout clears the ship-to, shipping rates, rated shipment and
                        // card so that earlier selections do not carry over into the new pass.
                        webOrderPage.put("checkoutMode", new Boolean("true"));
                        //Reset to handle going back to edit order
                        webOrderPage.setShipToCode(null);
                        webOrderPage.getHeader().setShippingRates(null);
                        webOrderPage.setRatedShipment((RatedShipment) null);
                        webOrderPage.setCreditCard(null);

                        // Anonymous shoppers must log in first and are sent back to the cart
                        // afterwards; logged-in shoppers see the cart in checkout mode. In both
                        // cases the estimator is hidden.
                        if (!webOrderPage.getIsLoggedIn()) {
                            nextPage = website.getSpecialPage("login");
                            session.setAttribute("afterLoginSpecialPage", "cartPage");
                        } else {
                            nextPage = website.getSpecialPage("cartPage");
                        }

                        webOrderPage.put("showFreightEstimator", Boolean.FALSE);

                        // *******************************************
                        // --------- ESTIMATE SHIPPING ---------------
                        // *******************************************
                    } else if (lastPiece.matches("estimateshipping")) {

                        // The checkbox value "on", in any case, marks a residential address; any
                        // other value or an absent box means commercial.
                        boolean isResidential = false;

                        if (httpRequest.getParameter("isResidential") != null && ((String) httpRequest.getParameter("isResidential")).equalsIgnoreCase("on")) {
                            isResidential = true;
                        }

                        // The zip code is also saved on webOrderPage together with the residential
                        // flag, so reloadEstimatedShipping can repeat the estimate after later
                        // cart changes without the form.
                        webOrderPage.getShippingEstimate(httpRequest.getParameter("zipCode"), isResidential, httpRequest);

                        //Setting zip code as request parameter to get the buttons to appear after estimate is made
                        httpRequest.setAttribute("zipCodeForEstimate", httpRequest.getParameter("zipCode"));  //Adding the zipcode to the request to calculate the estimated shipping charge after removing the cart item.


                        webOrderPage.put("showFreightEstimator", Boolean.TRUE);
                        webOrderPage.put("estimateZip", httpRequest.getParameter("zipCode"));
                        webOrderPage.put("estimateIsResidentialAddress", Boolean.valueOf(isResidential));
                        nextPage = website.getSpecialPage("cartPage");



                        //-----------------------
                        // PROCEED TO CHECK OUT
                        // ----------------------
                    } else if (lastPiece.matches("proceedcheckout")) {
                        // Same reset as checkout, but it goes straight to ship-to selection and
                        // applies a cart coupon on the way.
                        webOrderPage.put("checkoutMode", Boolean.TRUE);
                        //Reset to handle going back to edit order
                        webOrderPage.setShipToCode(null);
                        webOrderPage.getHeader().setShippingRates(null);
                        webOrderPage.setRatedShipment((RatedShipment) null);
                        webOrderPage.setCreditCard(null);
                        webOrderPage.put("showFreightEstimator", Boolean.FALSE);

                        nextPage = website.getSpecialPage("shipToSelect");

                        //**********************
                        // Handling CartCoupons
                        //**********************
                        try {
                            // The coupon applies only when the request's promoCode equals the
                            // company's configured promo code after trimming. A missing promoCode
                            // attribute or a non-numeric promoRate throws, and the catch below
                            // lets checkout proceed without a discount.
                            String promoCode = webUtil.getCompanyAttributeValue("promoCode");
                            if (WebFilterUtil.requestParameter(httpRequest, "promoCode", promoCode.trim())) {
                                // The same rate is written as the header discount rate and as
                                // every line's discountPercent; each line is stored and updated
                                // before the header totals are recalculated from them.
                                Double lineDiscountRate = Double.parseDouble(webUtil.getCompanyAttributeValue("promoRate"));
                                SalesOrderHeaderValue header = webOrderPage.getHeader();
                                header.set("headerDiscRate", lineDiscountRate);
                                header.store();
                                for (int i = 0; i < webOrderPage.getLines().size(); i++) {
                                    SalesOrderDetailValue detailValue = (SalesOrderDetailValue) webOrderPage.getLines().get(i);
                                    detailValue.set("discountPercent", lineDiscountRate);
                                    detailValue.store();
                                    detailValue.doUpdate();

                                }
                                header.calculateFigures();
                                request.setAttribute("promoCode", promoCode.trim());
                                request.setAttribute("promoRate", lineDiscountRate);
                                System.out.println("Applying Coupon Success " + promoCode + " disc : " + lineDiscountRate);
                            }
                        } catch (Exception exp) {
                            // Coupon failures are only logged; nextPage is already set to the
                            // ship-to chooser, so checkout continues.
                            System.out.println("Applying Coupon Failed" + exp.getMessage());
                        }

                    }

                    // **************************************
                    // Search with Search Box on top header
                    // **************************************

                    if (lastPiece.matches("runsearch")) {
                        // The query becomes a search expression matching either the full text or
                        // the prefixed item code. For "bolt" it builds all:"bolt"OR
                        // itemCodeWithPrefix:item_*bolt*. The untrimmed query is used in the
                        // item-code part, and the plain query is kept for display.
                        String query = httpRequest.getParameter("searchQuery");
                        String searchString = "";

                        if (query != null && query.trim().length() > 0) {
                            searchString = searchString + "all:\"" + query.trim() + "\"" + "OR itemCodeWithPrefix:" + "item_*" + query + "*";
                            webOrderPage.getWebSearchBean().runSearch(searchString);
                            webOrderPage.getWebSearchBean().setQueryString(query);
                        }

                        nextPage = website.getSpecialPage("searchResultsPage");
                    }


                    // advanced Search list
                    if (lastPiece.matches("advancedrunsearch") && request.getParameter("listType") != null) {

                        // With a listType parameter the request is paging through existing
                        // advanced results rather than running a new search, and nextPage changes
                        // only if a search bean and list manager exist.
                        if (webOrderPage.getWebSearchBean() != null && webOrderPage.getWebSearchBean().getSearchListManager() != null) {
                            webOrderPage.getWebSearchBean().getSearchListManager().processRequest(httpRequest);
                            request.setAttribute("advancedSearch", true);
                            nextPage = website.getSpecialPage("searchResultsPage");
                        }

                        // advanced run search
                    } else if (lastPiece.matches("advancedrunsearch")) {
                        // Each non-blank field adds one clause, and a separate display string is
                        // built for the results page. Keyword "bolt" with status "A" gives
                        // all:"bolt" AND status:"A" and the display text "Keyword: bolt Status:
                        // A".
                        String searchStringToDisplay = "";
                        String searchString = "";

                        String query = httpRequest.getParameter("keyword");
                        if (query != null && query.trim().length() > 0) {
                            searchString = searchString + "all:\"" + query.trim() + "\"";
                            searchStringToDisplay = searchStringToDisplay + "Keyword: " + query;
                        }

                        query = httpRequest.getParameter("status");
                        if (query != null && query.trim().length() > 0) {

                            // " AND " is inserted only once a clause already exists, so the first
                            // non-blank field starts the expression without a leading operator.
                            searchString = searchString + (searchString.trim().length() > 0 ? " AND " : "");
                            searchStringToDisplay = searchStringToDisplay + " Status: " + query.trim();
                            searchString = searchString + "status:\"" + query.trim() + "\"";
                        }

                        query = httpRequest.getParameter("category");
                        // The category value "All" means no category filter.
                        if (query != null && query.trim().length() > 0 && !query.trim().equals("All")) {
                            searchString = searchString + (searchString.trim().length() > 0 ? " AND " : "");
                            searchStringToDisplay = searchStringToDisplay + " Category: " + query;
                            searchString = searchString + " catalogNode:" + query;
                        }

                        query = httpRequest.getParameter("itemCode");
                        if (query != null && query.trim().length() > 0) {
                            searchString = searchString + (searchString.trim().length() > 0 ? " AND " : "");
                            searchStringToDisplay = searchStringToDisplay + " Item #: " + query;
                            searchString = searchString + " itemCodeWithPrefix:item_*" + query + "*";
                        }

                        query = httpRequest.getParameter("manufacturerSearch");
                        if (query != null && query.trim().length() > 0) {
                            searchString = searchString + (searchString.trim().length() > 0 ? " AND " : "");
                            searchStringToDisplay = searchStringToDisplay + " Manufacturer: " + query;
                            searchString = searchString + " manufacturerName:" + query;
                        }

                        query = httpRequest.getParameter("searchField");
                        if (query != null && query.trim().length() > 0) {
                            searchString = searchString + (searchString.trim().length() > 0 ? " AND " : "");
                            searchStringToDisplay = searchStringToDisplay + " Scale: " + query;
                            searchString = searchString + " searchField:" + query;
                        }

                        // If every field was blank no search runs, but the results page is still
                        // chosen and shows whatever results the bean already holds.
                        if (searchString != null && searchString.trim().length() > 0) {
                            webOrderPage.getWebSearchBean().runSearch(searchString);
                            webOrderPage.getWebSearchBean().setQueryString(searchStringToDisplay);
                            request.setAttribute("advancedSearch", true);
                        }

                        nextPage = website.getSpecialPage("searchResultsPage");
                    }


                    // **************************************
                    // Advanced search Page
                    // **************************************

                    if (lastPiece.matches("advancedsearch")) {
                        // Shows the advanced search form itself; the search runs under
                        // advancedrunsearch.
                        nextPage = website.getSpecialPage("advancedSearchPage");
                    }

                    if (lastPiece.matches("catalogreport")) {

                        boolean search = false;
                        // The report is generated only when the action parameter is "run"; other
                        // visits leave nextPage as earlier blocks set it.
                        if (request.getParameter("action") != null && request.getParameter("action").equals("run")) {
                            search = true;
                        }

                        if (search) {
                            String output = getItemCatalogReport(request);
                            if (output != null && output.length() > 0) {
                                request.setAttribute("outputStatus", Boolean.TRUE);
                                CompanyInfo company = CompanyInfo.getCompanyInfo(getDelegator());
                                try {
                                    // The report goes to itemCatalog.txt in the company temp
                                    // folder, created if needed and overwritten on each run. The
                                    // path is formed by plain concatenation, so the folder value
                                    // must end with a separator.
                                    File f = new File(company.getTempFolder());
                                    f.mkdirs();
                                    File file = new File(company.getTempFolder() + "itemCatalog.txt");
                                    file.createNewFile();
                                    request.setAttribute("filePath", company.getTempFolder() + "itemCatalog.txt");
                                    // filePath is set before writing, so if the write throws an
                                    // IOException, which is only printed, the attribute still
                                    // names the file.
                                    FileWriter fstream = new FileWriter(company.getTempFolder() + "itemCatalog.txt", false);
                                    BufferedWriter out = new BufferedWriter(fstream);
                                    out.write(output);
                                    out.close();
                                    fstream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                request.setAttribute("outputStatus", Boolean.FALSE);
                            }
                        }
                    }


                    if (lastPiece.matches("recaptcha")) {
                        nextPage = website.getSpecialPage("reCaptcha");
                    }

                    if (lastPiece.matches("recaptchaoutput")) {
                        nextPage = website.getSpecialPage("reCaptchaOutput");
                    }


                    // Repeats the page choice of the earlier shippingConfirmationEmail branch, so
                    // this page is chosen even when the decrypted codes were missing.
                    if (lastPiece.matches("shippingConfirmationEmail")) {
                        nextPage = website.getSpecialPage("shippingConfirmationEmail");
                    }



                    if (lastPiece.matches("onepagecheckout")) {
                        nextPage = website.getSpecialPage("onePageCheckout");
                        System.out.println("STARTING THE ONE PAGE CHECKOUT");
                    }


                    // ********************************
                    // USE SHIP TO
                    // ********************************
                    if (lastPiece.matches("useshipto")) {
                        // "useShipToWhere" is consumed here, whichever way it is used. The
                        // editCreditCard value set by the card editor returns the chosen address
                        // to that form instead of the order.
                        String useShipToWhere = (String) session.getAttribute("useShipToWhere");
                        session.removeAttribute("useShipToWhere");

                        if (useShipToWhere != null && useShipToWhere.equals("editCreditCard")) {
                            website.reLoadCreditCard(httpRequest, session);
                            nextPage = website.getSpecialPage("editCreditCard");
                        } else {
                            // The code parameter is required here; the willCall comparison
                            // dereferences it.
                            webOrderPage.setShipToCode(httpRequest.getParameter("code"));

                            //For Willcall order
                            if ((httpRequest.getParameter("code")).equals("willCall")) {

                                // A will-call order takes its ship-via code from the company
                                // attribute "willCallShipToCode", drops any card and skips
                                // shipping selection.
                                String shipViaCode = webUtil.getCompanyAttributeValue("willCallShipToCode");
                                webOrderPage.setWillCallOrder(shipViaCode);
                                webOrderPage.setCreditCard(null);
                                nextPage = website.getSpecialPage("creditCardList");
                            } else if (website.getBypassFreight()) {
                                // Sites that bypass freight store a zero freight amount and go
                                // straight to payment; otherwise the shipping options decide which
                                // page comes next.
                                webOrderPage.getHeader().set("freightAmount", new Double((double) 0));
                                webOrderPage.getHeader().store();
                                webOrderPage.setCreditCard(null);
                                nextPage = website.getSpecialPage("creditCardList");
                            } else {
                                nextPage = website.getSpecialPage(getShippingMethodPage(session, httpRequest));
                            }
                        }

                    } else if (lastPiece.equals("shiptoselect")) {
                        // Only a "newQuery" of true reruns the ship-to search from the request;
                        // otherwise the chooser shows the stored query's results.
                        if (WebFilterUtil.requestParameter(httpRequest, "newQuery", "true")) {
                            webOrderPage.setShipToQuery(httpRequest);
                        }
                        nextPage = website.getSpecialPage("shipToSelect");

                    } else if (lastPiece.matches("useshiptovalid")) {
                        // chooseLine selects among suggested addresses: "editMe" goes back to the
                        // chooser, "leaveIt" keeps the entered address, and a number picks a
                        // suggestion.
                        if (website.getBypassFreight()) {
                            webOrderPage.getHeader().set("freightAmount", new Double((double) 0));
                            webOrderPage.getHeader().store();
                            webOrderPage.setCreditCard(null);
                            nextPage = website.getSpecialPage("creditCardList");
                        } else {

                            int chooseLine = 0;

                            String line = (String) httpRequest.getParameter("chooseLine");

                            //Handles when edit me is clicked
                            if (line != null && line.equals("editMe")) {
                                nextPage = website.getSpecialPage("shipToSelect");
                            } else if (line != null && line.equals("leaveIt")) {
                                nextPage = website.getSpecialPage(getShippingMethodPage(session, httpRequest));
                            } else {

                                try {
                                    // The number is 1-based in the form and 0-based in the list,
                                    // so "2" picks index 1. A parse failure is only logged, and
                                    // rates and card are still reset below.
                                    chooseLine = Integer.parseInt((String) httpRequest.getParameter("chooseLine"));
                                    webOrderPage.fixShipToAsSuggested(chooseLine - 1);

                                } catch (Exception e) {
                                    System.out.println(" Error occurred to set correct ship to" + chooseLine + " - List was " + webOrderPage.getSuggestedAddresses());
                                }

                                //Reset for new shipping selected
                                webOrderPage.getHeader().setShippingRates(null);
                                webOrderPage.setRatedShipment((RatedShipment) null);
                                webOrderPage.setCreditCard(null);
                                nextPage = website.getSpecialPage(getShippingMethodPage(session, httpRequest));

                            }
                        }
                    }



                    // ********************************
                    // CALCULATE SHIPPING
                    // ********************************
                    if (lastPiece.matches("calculateshipping")) {
                        String shipVia = "";

                        // The rated shipment is set only when the shipping options accept the
                        // selected code; the header is stored in both cases.
                        String selectedCode = (String) httpRequest.getParameter("selectedShipping");

                        if (webOrderPage.getHeader().getShippingOptions().setSelectedShipViaCode(selectedCode)) {
                            webOrderPage.setRatedShipment(selectedCode);
                        }
                        webOrderPage.getHeader().store();
                        webOrderPage.setCreditCard(null);

                        // A PayPal payment that is already ready for confirmation skips the card
                        // list and goes to confirmation.
                        if (webOrderPage.getPaypalReadyForConfirm()) {
                            nextPage = website.getSpecialPage("confirmCheckout");
                        } else {
                            nextPage = website.getSpecialPage("creditCardList");
                        }

                    }


                    // ********************************
                    // CREDIT CARD SELECT
                    // ********************************

                    if (lastPiece.matches("selectcreditcard")) {

                        // Choosing a saved card makes it the payment and marks it approved;
                        // authorization happens later when the order is placed.
                        webOrderPage.setPaymentCreditCard((String) httpRequest.getParameter("customerCreditCardId"));
                        httpRequest.setAttribute("poRequiredAndBlank", Boolean.FALSE);
                        webOrderPage.setIsCreditCardApproved(true);


                        // Input the UPS Ground(US only) as the default shipping type in case the customer didn't choose one.
                        if (webOrderPage.get("saveShipViaCode") != null && webOrderPage.get("saveShipViaCode") == Boolean.TRUE) {

                            // When the saveShipViaCode flag is the Boolean.TRUE constant and no
                            // ship-via name was chosen, a default service code "03" is mapped and
                            // stored with its display name.
                            if (webOrderPage.getString("shipViaName") == null || webOrderPage.getString("shipViaName").isEmpty()) {

                                webOrderPage.getHeader().set("shipViaCode", getShipViaCode("03"));
                                webOrderPage.put("shipViaName", "UPS Ground(US Only)");
                                webOrderPage.getHeader().store();


                            }
                            System.out.println("ShipViaCode: " + webOrderPage.getHeader().getString("shipViaCode") + "NAME: " + webOrderPage.getString("shipViaName"));
                            uriPiecesList.remove(uriPiecesList.size() - 1);
                        }


                        nextPage = website.getSpecialPage("confirmCheckout");



                        // ********************************
                        // PROCEED WITHOUT PAYMENT
                        // ********************************
                    }
                    if (lastPiece.matches("proceedwithoutpayment")) {

                        // Without payment the card is cleared, so placing the order skips
                        // authorization.
                        httpRequest.setAttribute("poRequiredAndBlank", Boolean.FALSE);
                        webOrderPage.setCreditCard(null);
                        nextPage = website.getSpecialPage("confirmCheckout");


                        // ********************************
                        // PROCEED WITHOUT DEPOSIT
                        // ********************************
                    }
                    if (lastPiece.matches("proceedwithoutdeposit")) {

                        // Unlike proceedwithoutpayment, any selected card stays on the order.
                        httpRequest.setAttribute("poRequiredAndBlank", Boolean.FALSE);
                        nextPage = website.getSpecialPage("confirmCheckout");

                    }

                    if (lastPiece.matches("confirmcheckout")) {
                        // The confirmcheckout segment itself leads back to the cart page;
                        // confirmation is reached through the payment actions above.
                        nextPage = website.getSpecialPage("cartPage");
                    }
                    // ********************************
                    //  FINALIZE THE ORDER
                    // ******************************
                    if (lastPiece.matches("placeconfirmedorder")) {

                        // The PO number, reference and wanted date come from the confirmation
                        // form. The poRequiredAndBlank flag starts false and is set true only when
                        // a required PO is missing.
                        String poNumber = (String) httpRequest.getParameter("poNumber");
                        String customerReference = (String) httpRequest.getParameter("reference");
                        String wantedDateStr = (String) httpRequest.getParameter("wantedDate");

                        httpRequest.setAttribute("poRequiredAndBlank", Boolean.FALSE);

                        System.out.println("Before finalizing PO is " + poNumber + " spl inst " + customerReference);


                        // Customers flagged as requiring a PO are sent back to confirmation when
                        // the PO is absent or empty, and nothing is authorized or saved.
                        if (webOrderPage.getCustomer().getPoIsRequired() && (poNumber == null || poNumber.isEmpty())) {
                            httpRequest.setAttribute("poRequiredAndBlank", Boolean.TRUE);
                            nextPage = website.getSpecialPage("confirmCheckout");
                        } else {
                            if (poNumber == null) {
                                poNumber = "";
                            }
                            if (customerReference == null) {
                                customerReference = "";
                            }
                            // The wanted date must be in MM/dd/yyyy form. A value that does not
                            // parse is logged and treated as absent, and an absent date falls back
                            // to the company's business date.
                            SimpleDateFormat sf = new SimpleDateFormat("MM/dd/yyyy");
                            Date wantedDate = null;
                            if (wantedDateStr != null && !wantedDateStr.trim().isEmpty()) {
                                try {
                                    java.util.Date date = sf.parse(wantedDateStr);
                                    wantedDate = new Date(date.getTime());
                                    System.out.println("WANTED DATE ENTERED BY USER: " + wantedDate);
                                } catch (Exception e) {
                                    System.out.println("INVALID WANTED DATE ENTERED BY USER: " + wantedDateStr);
                                    wantedDate = null;
                                }

                            }
                            if (wantedDate == null) {
                                CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(getDelegator());
                                wantedDate = companyInfo.getBusinessDate();
                                System.out.println("WANTED DATE IS NULL SO USE COMAPNY DATE: " + wantedDate);
                            }
                            // Authorization runs only when a card is attached. A declined card
                            // returns the shopper to the card list before any header fields are
                            // saved, while a no-card order goes straight through.
                            if (!webOrderPage.getIsCreditCardNull()) {
                                webOrderPage.authorizeCreditCardPayment();
                            }
                            if (!webOrderPage.getIsCreditCardNull() && webOrderPage.getIsCreditCardApproved() == false) {
                                //The credit card isnot nul and declined so back to retry
                                nextPage = website.getSpecialPage("creditCardList");
                            } else {


                                // The reference is upper-cased and saved as special instructions,
                                // and the PO number is upper-cased into the header before the
                                // order is confirmed.
                                webOrderPage.getHeader().set("wantedDate", wantedDate);
                                webOrderPage.getHeader().setSpecialInstructions(customerReference.toUpperCase());
                                webOrderPage.getHeader().saveSpecialInstructions();
                                webOrderPage.getHeader().setString("poNumber", poNumber.toUpperCase());

                                SalesOrderHeaderValue header = webOrderPage.getHeader();
                                String orderCode = "IT IS NULL";
                                if (header != null) {
                                    orderCode = header.getString("orderCode");
                                }
                                System.out.println("SET CONFIRMED WEB ORDER: " + session.getId() + " " + webOrderPage.getCustomer().get("customerCode") + " OrderCode " + orderCode);
                                // Confirmation comes before the email, and the email subject reads
                                // the order code from the previous order. Checkout mode is cleared
                                // only on this success path.
                                webOrderPage.setConfirmedWebOrder();

                                sendOrderConfirmEmail(httpRequest);

                                nextPage = website.getSpecialPage("orderSuccess");

                                //Cleared the address for anonymous
                                session.removeAttribute("showAddressForAnonymous");
                                //Finished the check out process for all times
                                webOrderPage.put("checkoutMode", Boolean.FALSE);

                            }
                        }
                    }

                    // *************************************
                    // POST AUTHORIZE FAIL AND TRANSACTION FAIL GO HERE
                    // ***********************************
                    if (lastPiece.matches("cancelorder")) {

                        // Leaves checkout mode so the shopper is back to normal cart browsing.
                        webOrderPage.cancelCurrentOrder();
                        webOrderPage.put("checkoutMode", Boolean.FALSE);
                        nextPage = website.getSpecialPage("cartPage");
                    }

                    // ************************************
                    // PROCEED SPEEDY
                    // **************************************
                    if (lastPiece.matches("proceedspeedycheckout")) {

                        //RESET THE WEB ORDER PAGE

                        webOrderPage.resetForNewCheckout();

                        // The speedy flow starts from a reset order, sets both checkoutMode and
                        // speedyCheckout, and clears earlier shipping and payment choices.
                        webOrderPage.put("checkoutMode", new Boolean("true"));
                        webOrderPage.put("speedyCheckout", Boolean.TRUE);

                        //Reset to handle going back to edit order
                        webOrderPage.setShipToCode(null);
                        webOrderPage.getHeader().setShippingRates(null);
                        webOrderPage.setRatedShipment((RatedShipment) null);
                        webOrderPage.setCreditCard(null);
                        // Stored on the request rather than the session, unlike the login
                        // redirects above, so it is seen only by the page rendered for this
                        // request.
                        request.setAttribute("afterLoginSpecialPage", "speedyShipping");


                        // Refills the signup form from the address saved at a previous signup.
                        // Fields are shifted: the Address1 slot holds the name, Address2 and
                        // Address3 hold the street lines, and the sequence code holds the email,
                        // mirroring how speedysignup stores them.
                        if (session.getAttribute("showAddressForAnonymous") != null) {
                            Address address = (Address) session.getAttribute("showAddressForAnonymous");

                            request.setAttribute("name1", address.getAddress1());
                            request.setAttribute("address1", address.getAddress2());
                            request.setAttribute("address2", address.getAddress3());
                            request.setAttribute("city", address.get("city"));
                            request.setAttribute("state", address.get("state"));
                            request.setAttribute("zip", address.get("zip"));
                            request.setAttribute("emailAddress", address.getSequenceCode());
                            request.setAttribute("phone1", address.getPhone());
                        }

                        nextPage = website.getSpecialPage("speedySignup");
                        webOrderPage.put("showFreightEstimator", Boolean.FALSE);
                        //--------------------------------------
                        // FINISH THE STEP 1
                        //
                        // SHIPPING - PAYMENT - CONFIRM FROM HERE
                        //-------------------------------------

                        //-------------------------------------
                        // NEW SPEEDY ACCOUNTS
                        //-------------------------------------
                    }
                    // An isAnonymous value of "true" creates the customer through the anonymous
                    // variant and flags the order as anonymous.
                    if (lastPiece.equals("speedysignup")) {
                        System.out.println("DO NEW ACCOUNT SPEEDY");
                        Map newCustomerMap = null;

                        if (httpRequest.getParameter("isAnonymous") != null && httpRequest.getParameter("isAnonymous").equals("true")) {
                            newCustomerMap = website.getNewCustomer(httpRequest, true);
                            webOrderPage.put("isAnonymous", Boolean.TRUE);
                        } else {
                            newCustomerMap = website.getNewCustomer(httpRequest);
                        }


                        // getNewCustomer returns a map with the customer, contact,
                        // previous-anonymous flag and ship-to code; a null customer means signup
                        // failed.
                        CustomerValue customer = (CustomerValue) newCustomerMap.get("customer");
                        ContactValue contact = (ContactValue) newCustomerMap.get("contact");
                        Boolean previousCustomer = (Boolean) newCustomerMap.get("previouslyanonymous");
                        String shipToCode = (String) newCustomerMap.get("shipToCode");

                        System.out.println("CUSTOMER MAP: " + newCustomerMap);
                        if (customer != null) {
                            // SUCESS CUSTOMER CREATED
                            // APPARENTLY ITS ALL OK
                            website.processLogin(contact, null, session, true);

                            // After login the new ship-to becomes the order's ship-to and its
                            // addresses are validated before shipping is chosen.
                            request.setAttribute("newAccount", "success");

                            System.out.println("\n\n\n\nCHECKING TO SEE ABOUT SHIP TO ADDRESS " + previousCustomer);

                            webOrderPage.setShipToCode(shipToCode);
                            webOrderPage.getValidatedAddresses();

                            //So that name will show up for anonymous customers
                            Address address = new Address();
                            // The form is kept in the session with the same shifted field mapping
                            // that proceedspeedycheckout reads back, so a returning anonymous
                            // shopper sees their details.
                            address.setAddress1((String) request.getParameter("name1"));
                            address.setAddress2((String) request.getParameter("address1"));
                            address.setAddress3((String) request.getParameter("address2"));
                            address.setCity((String) request.getParameter("city"));
                            address.setState((String) request.getParameter("state"));
                            address.setZip((String) request.getParameter("zip"));
                            address.setPhone((String) request.getParameter("phone1"));
                            address.setSequenceCode((String) request.getParameter("emailAddress"));
                            session.setAttribute("showAddressForAnonymous", address);


                            // As in useshipto, sites that bypass freight set freight to zero and
                            // skip the shipping step.
                            if (website.getBypassFreight()) {
                                webOrderPage.getHeader().set("freightAmount", new Double((double) 0));
                                webOrderPage.getHeader().store();
                                webOrderPage.setCreditCard(null);
                                nextPage = website.getSpecialPage("speedyPayment");
                            } else {
                                nextPage = website.getSpecialPage("speedyShipping");
                            }
                        } else {
                            request.setAttribute("newAccount", "failure");
                            nextPage = website.getSpecialPage("speedySignupFailure");

                        }

                        // *****************************
                        // VALIDATE SHIPTO FOR SPEEDY
                        // *****************************
                    }

                    // The selected code is applied without the validity check calculateshipping
                    // uses; the header is stored and the card reset before payment.
                    if (lastPiece.matches("speedyshipping")) {

                        String selectedCode = (String) httpRequest.getParameter("selectedShipping");

                        webOrderPage.setRatedShipment(selectedCode);


                        webOrderPage.getHeader().store();
                        webOrderPage.setCreditCard(null);

                        nextPage = website.getSpecialPage("speedyPayment");

                    }

                    // Uses the same 1-based chooseLine convention as useshiptovalid; a parse
                    // failure is only logged and the shipping page is still shown.
                    if (lastPiece.matches("speedyverifyshipping")) {

                        int chooseLine = 0;
                        try {

                            chooseLine = Integer.parseInt((String) httpRequest.getParameter("chooseLine"));
                            webOrderPage.fixShipToAsSuggested(chooseLine - 1);

                        } catch (Exception e) {
                            System.out.println(" Error occurred to set correct ship to" + chooseLine + " - List was " + webOrderPage.getSuggestedAddresses());
                        }

                        nextPage = website.getSpecialPage("speedyShipping");

                    }

                    // ********************************
                    // CREDIT CARD SELECT
                    // ********************************
                    if (lastPiece.equals("speedypayment")) {
                        System.out.println("ACTION IS NEW AND SELECT");

                        // An existing card is looked for by company code, card number, customer
                        // code and name on card together; the first match is reused.
                        String creditCardNumber = request.getParameter("creditCardNumber");
                        String creditCardCompany = request.getParameter("creditCompanyCode");
                        String nameOnCard = request.getParameter("nameOnCard");
                        String customerCode = webOrderPage.getCustomer().getString("customerCode");

                        Map m = new HashMap();
                        m.put("creditCompanyCode", creditCardCompany);
                        m.put("creditCardNumber", creditCardNumber);
                        m.put("customerCode", customerCode);
                        m.put("nameOnCard", nameOnCard);

                        CustomerCreditCardValue creditCardValue = null;

                        // A match is updated in place by making it the current card before calling
                        // updateCreditCard with false; otherwise a new card is created with true.
                        List customerCards = getDelegator().findByAnd("CustomerCreditCard", m);

                        if (customerCards.size() > 0) {
                            creditCardValue = (CustomerCreditCardValue) customerCards.get(0);
                        }


                        // When the shopper asks for the card address to match shipping, the form
                        // is filled from the stored address before the card is saved.
                        if (WebFilterUtil.requestParameter(httpRequest, "sameAsShipping", "true")) {
                            website.loadCardAddressFromBilling(httpRequest, session);
                        }

                        if (creditCardValue == null) {
                            creditCardValue = website.updateCreditCard(httpRequest, session, true);
                        } else {
                            session.setAttribute("currentCustomerCreditCardId", creditCardValue.getLong("customerCreditCardId"));
                            creditCardValue = website.updateCreditCard(httpRequest, session, false);
                        }


                        if (creditCardValue != null) {
                            session.setAttribute("currentCustomerCreditCardId", creditCardValue.getLong("customerCreditCardId"));
                        }
                        System.out.println("IS CUSTOMER CREDITCARD OK? " + request.getAttribute("customerCreditCardOk"));
                        // Reads "customerCreditCardOk" as a Boolean, so the attribute has to be on
                        // the request by this point.
                        if (((Boolean) request.getAttribute("customerCreditCardOk")).booleanValue()) {
                            //DO SALES ORDER PAYMENT
                            webOrderPage.setPaymentCreditCard((String) creditCardValue.getString("customerCreditCardId"));
                            webOrderPage.setIsCreditCardApproved(true);

                            System.out.println("ABOUT TO VALIDATE is credit card null " + webOrderPage.getIsCreditCardNull());
                            if (!webOrderPage.getIsCreditCardNull()) {
                                System.out.println("ABOUT TO AUTHORISE PAYMENT");
                                webOrderPage.authorizeCreditCardPayment();
                            }
                            System.out.println("CREDIT CARD APPROVED? " + webOrderPage.getIsCreditCardApproved());
                            if (!webOrderPage.getIsCreditCardNull() && (webOrderPage.getIsCreditCardApproved() == false)) {
                                //The credit card isnot null and declined so back to retry
                                nextPage = website.getSpecialPage("speedyPaymentFailure");
                            } else {
                                // An approved or no-card payment confirms the order, clears the
                                // saved anonymous address and sends the email; a decline leads to
                                // the failure page.
                                webOrderPage.setConfirmedWebOrder(true);

                                //Clear the addres data for anonymous
                                session.removeAttribute("showAddressForAnonymous");

                                sendOrderConfirmEmail(httpRequest);

                                nextPage = website.getSpecialPage("speedyPaymentSuccess");
                            }
                        } else {
                            nextPage = website.getSpecialPage("speedyPaymentFailure");
                        }

                        // *********************************
                        // CONFIRM THE ACCOUNT AND GO TO THAN
                        // ***************************
                    }

                    if (lastPiece.matches("speedyconfirm")) {

                        // Authorizes again if a card is attached. A decline returns to payment;
                        // otherwise only the email is sent, with no confirm call in this branch.
                        if (!webOrderPage.getIsCreditCardNull()) {
                            webOrderPage.authorizeCreditCardPayment();
                        }
                        if (!webOrderPage.getIsCreditCardNull() && (webOrderPage.getIsCreditCardApproved() == false)) {
                            //The credit card isnot nul and declined so back to retry
                            nextPage = website.getSpecialPage("speedyPayment");
                        } else {
                            //Send Order Confirmation Email
                            sendOrderConfirmEmail(httpRequest);
                            nextPage = website.getSpecialPage("speedyPaymentSuccess");
                        }
                    }
                } //END VALID ACTION TRYING TO HAPPEN

                // The attribute is cleared earlier in every action branch, so this stores
                // lastPiece only when that value is present at this point.
                if (session.getAttribute("previousUrlForAddToCart") != null) {
                    session.setAttribute("previousUrlForAddToCart", lastPiece);
                    System.out.println("CHECK OUT URL: " + lastPiece);

                }

                //Check if a nextPage is in place, if no don't do anything
                if (nextPage != null) {
                    // nextPage is set only inside the valid-action block, so lastPiece is never
                    // null here. The finder combines the site template, the website and the chosen
                    // page for rendering.
                    PageDocumentFinder pdf = new PageDocumentFinder();
                    pdf.setTemplate(website.getTemplate());
                    pdf.setWebsite(website);
                    pdf.setPageDefinition(nextPage);

                    request.setAttribute("websitePage", pdf);
                    // addToCart keeps the existing uri and categoryUri attributes; every other
                    // action blanks them.
                    if (!lastPiece.equalsIgnoreCase("addToCart")) {
                        request.setAttribute("uri", "");
                        request.setAttribute("categoryUri", "");
                    }
                    request.setAttribute("eventMap", eventMap);
                }



            }
        } catch (Exception exc) {
            // Any exception during routing is printed and processing stops, but the finally block
            // below still runs.
            exc.printStackTrace();
            return;
        } finally {
            // Runs after normal completion, after the empty bypass branch and after the catch's
            // return, so the rest of the chain always sees the request.
            chain.doFilter(httpRequest, response);
        }
    }

    /**
     * Scans every request parameter; the prefixes itemId and qItemCode mark cart entries, and all
     * others are ignored.
     */
    public void addToCart(HttpSession session, HttpServletRequest httpRequest, WebOrderPage webOrderPage) throws GenericEntityException {
        // Without an existing cart, a new WebOrderPage is created and stored under the session key
        // that doFilter uses.
        if (webOrderPage == null) {
            webOrderPage = new WebOrderPage();
            webOrderPage.setDelegator(getDelegator());
            session.setAttribute("webOrderPage", webOrderPage);
        }


        Enumeration parameterNames = httpRequest.getParameterNames();
        while (parameterNames.hasMoreElements()) {
            String parameterName = (String) parameterNames.nextElement();
            System.out.println("ADD TO CART CHECKING PARAMETER NAME: " + parameterName);
            // The item id is encoded in the parameter name and the quantity in its value.
            // Parameter "itemId42" with value "3" adds 3.0 of item 42. A non-numeric id or
            // quantity throws NumberFormatException out of this method.
            if (parameterName.startsWith("itemId")) {
                System.out.println("   FOUND ONE");
                Long itemId = new Long(parameterName.replaceFirst("itemId", ""));
                Double quantity = new Double(httpRequest.getParameter(parameterName));
                System.out.println("   ADDING Q: " + quantity + " " + itemId);

                webOrderPage.addItemToCart(itemId, quantity);
            } else if (parameterName.startsWith("qItemCode")) {
                System.out.println("----------Found Quick Cart entry---------");
                System.out.println("ItemCode Parameter: " + parameterName);
                // Quick entry carries the item code in the value and the quantity in the shared
                // "qty" parameter, so every qItemCode parameter in one request uses the same
                // quantity.
                String itemCode = (String) httpRequest.getParameter(parameterName);
                System.out.println("ItemCode: " + itemCode);
                Double quantity = new Double(httpRequest.getParameter("qty"));
                System.out.println("Quantity: " + quantity);

                // The code is upper-cased before the lookup. A miss records "quickEntryItemFound"
                // as false and adds nothing.
                ItemValue item = (ItemValue) DatabaseUtil.getDatabaseUtil(delegator).getJustOne("Item", "itemCode", itemCode.toUpperCase());

                Long itemId = null;
                if (item != null) {
                    itemId = item.getAsLong("itemId");
                    webOrderPage.put("quickEntryItemFound", Boolean.TRUE);
                    webOrderPage.addItemToCart(itemId, quantity);
                } else {
                    webOrderPage.put("quickEntryItemFound", Boolean.FALSE);
                }
                System.out.println("ItemId: " + itemId);
            }
        }
    }

    /**
     * Builds shipping options from the order's formatted address and lets them name the next
     * special page, which callers pass to getSpecialPage.
     */
    public String getShippingMethodPage(HttpSession session, HttpServletRequest request) throws GenericEntityException {
        WebOrderPage webOrderPage = (WebOrderPage) session.getAttribute("webOrderPage");

        return webOrderPage.getHeader().getShippingOptions(webOrderPage.getFormattedAddress()).getNextPage(request);
    }

    /**
     * Renders the confirmation special page into an email body and sends it to the contact,
     * copying the customer's cart acknowledgement address and the company's bcc address.
     */
    public void sendOrderConfirmEmail(HttpServletRequest httpRequest) throws GenericEntityException {
        HttpSession session = httpRequest.getSession(true);
        WebOrderPage webOrderPage = (WebOrderPage) session.getAttribute("webOrderPage");
        WebsiteValue website = (WebsiteValue) httpRequest.getAttribute("website");
        WebUtil webUtil = (WebUtil) httpRequest.getAttribute("webUtil");

        // The page body names the special page to render; an empty or absent body falls back to
        // "/orderconfirmemail".
        PageDefinition emailConfirmationPage = website.getSpecialPage("emailConfirmation");

        String specialPageName = emailConfirmationPage.getBody();
        if (specialPageName == null || specialPageName.isEmpty()) {
            specialPageName = "/orderconfirmemail";
        }
        String body = WebFilterUtil.getEmailBodyFromSpecialPage(httpRequest, session.getId(), specialPageName);

        if (webOrderPage.getWebLoginValue() == null && session.getAttribute("activateContact") == null) {
            return; // an anonymous order of a shopper not logged in: no address to mail it to
        }
        // The contact address is used first; an empty one falls back to the session's
        // "activateContact", which is needed for that fallback.
        String sendTo = webOrderPage.getContact().getString("emailAddress");
        String sendCc = webOrderPage.getCustomer().getCartEmailAcknowledge();
        String sendBcc = webUtil.getCompanyAttributeValue("webBccEmail");
        if (sendTo.isEmpty()) {
            ContactValue contact = (ContactValue) session.getAttribute("activateContact");
            sendTo = contact.getString("emailAddress");
        }
        GenericDispatcher dispatcher = (GenericDispatcher) context.getAttribute("dispatcher");
        // The sender follows the crawlIndexPath pattern: a website-specific "webmasterEmail" plus
        // id, then the generic attribute.
        String sendFrom = webUtil.getCompanyAttributeValue("webmasterEmail" + website.getLong("websiteId"));
        if (sendFrom == null || sendFrom.trim().isEmpty()) {
            sendFrom = webUtil.getCompanyAttributeValue("webmasterEmail");
        }

        System.out.println("BCC EMAIL ADDRESSES: " + sendBcc + " sendCC " + sendCc + " from " + sendFrom);

        // The subject takes the order code from the previous order, so callers send the email
        // after confirming the order.
        String subject = " Order Confirmation #" + webOrderPage.getPreviousOrder().getString("orderCode") + " at " + website.getString("hostName") + " - " + website.getString("name");

        WebFunctions.sendSpecialPageAsEmailTo(dispatcher, sendTo, sendFrom, sendCc, sendBcc, subject, body, webUtil);
    }

    /**
     * Writes the event type, entity name and reference id into the given map under fixed keys.
     */
    public void putEventMap(String eventType, String entityName, Long referenceId, Map eventMap) {
        if (eventMap == null) {
            eventMap = new HashMap();
        }
        eventMap.put("eventType", eventType);
        eventMap.put("entityName", entityName);
        eventMap.put("referenceId", referenceId);
    }

    /**
     * Loads an order back into the cart only when both orderCode and divisionCode are non-blank.
     */
    public void reloadOrder(HttpSession session, HttpServletRequest httpRequest, WebOrderPage webOrderPage) throws GenericEntityException {

        String orderCode = (String) httpRequest.getParameter("orderCode");
        String divisionCode = (String) httpRequest.getParameter("divisionCode");

        if (orderCode != null && orderCode.trim().length() > 0 && divisionCode != null && divisionCode.trim().length() > 0) {
            // Loading the Divison Code & Order Code of the previous order to do working on the order
            DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(delegator);

            Map condition = new HashMap();
            condition.put("orderCode", orderCode);
            condition.put("divisionCode", divisionCode);
            // The match also requires status "E"; an order with any other status is not reloaded
            // and the cart is left as it was.
            condition.put("status", "E");

            SalesOrderHeaderValue salesOrder = (SalesOrderHeaderValue) dbUtil.getJustOne("SalesOrderHeader", condition);

            if (salesOrder != null) {
                webOrderPage.reloadHeader(salesOrder);
            }

        }


    }

    /**
     * Repeats the last freight estimate using the zip and residential flag saved by
     * estimateshipping, and exposes the zip so the cart page can show the estimate controls.
     */
    public void reloadEstimatedShipping(HttpServletRequest httpRequest) throws GenericEntityException {

        HttpSession session = httpRequest.getSession(true);
        WebOrderPage webOrderPage = (WebOrderPage) session.getAttribute("webOrderPage");
        String zipCode = webOrderPage.getString("estimateZip");
        httpRequest.setAttribute("zipCodeForEstimate", zipCode);
        // The residential flag is read through its string form; it has to be present, as it is
        // after any estimateshipping request.
        boolean isResidentialAddress = new Boolean(webOrderPage.get("estimateIsResidentialAddress").toString()).booleanValue();
        webOrderPage.getShippingEstimate(zipCode, isResidentialAddress);

    }

    /**
     * Maps a carrier service code to the internal ship-via code by looking for a ShipVia row with
     * carrier code "UPS" and this service code; no match returns null.
     */
    public String getShipViaCode(String serviceCode) {


        Map m = new HashMap();
        m.put("carrierCode", "UPS");
        m.put("serviceCode", serviceCode);

        ShipViaValue shipVia = (ShipViaValue) DatabaseUtil.getDatabaseUtil(getDelegator()).getJustOne("ShipVia", m);

        if (shipVia != null) {
            return shipVia.getString("shipViaCode");
        }

        return null;
    }

    /**
     * Produces a tagged plain-text catalog where book0 lines are manufacturer headings, book1
     * class lines, book2 first descriptions, book3 extra descriptions and book4 code, status and
     * price lines. A query failure is printed, and the text built so far, possibly empty, is
     * returned.
     */
    public String getItemCatalogReport(ServletRequest httpRequest) {
        DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(delegator);
        StringBuffer output = new StringBuffer();

        List conditions = new LinkedList();
        try {
            // The item code, merchandise class and manufacturer filters come from the request. The
            // status filter is the fixed value "A|I|L|N", passed to addToConditionString as it
            // stands.
            dbUtil.addToConditionString("Item", "itemCode", httpRequest.getParameter("itemCode"), conditions, false, true);
            dbUtil.addToConditionString("Item", "merchandiseClassCode", httpRequest.getParameter("merchandiseClassCode"), conditions, false, true);
            dbUtil.addToConditionString("Item", "manufacturer", httpRequest.getParameter("manufacturer"), conditions, false, true);
            dbUtil.addToConditionString("Item", "status", "A|I|L|N", conditions, false, true);


            // Sorting by manufacturer, then description2, then item code keeps rows with the same
            // manufacturer and description2 together, so the change checks below emit each heading
            // once per group.
            List orderBy = new LinkedList();
            orderBy.add("manufacturer");
            orderBy.add("description2");
            orderBy.add("itemCode");

            EntityConditionList finalConditions = new EntityConditionList(conditions, EntityJoinOperator.AND);

            // Rows are read through an iterator rather than a full list, and it is closed after
            // the loop.
            EntityListIterator resultList = delegator.findListIteratorByCondition("Item", finalConditions, null, orderBy);
            Map m = new HashMap();
            List order = new LinkedList();
            order.add("sequence");
            String manufacturer = "  ";
            String description2 = "  ";
            BaseValue val = null;
            while ((val = (BaseValue) (resultList.next())) != null) {
                double unitPrice = 0;
                // The unit price comes from the ItemPrice row with price class "0001"; without one
                // the price prints as zero.
                BaseValue itmPrc = (BaseValue) dbUtil.getJustOne("ItemPrice", "itemCode", val.getString("itemCode"), "priceClassCode", "0001");

                if (itmPrc != null) {
                    unitPrice = itmPrc.getAsDouble("unitPrice");
                }

                // The first row always gets a manufacturer heading. The tracker is updated here,
                // so the change check just below does not print the same heading again for that
                // row.
                if (resultList.currentIndex() == 1) {
                    manufacturer = (val.get("manufacturer") == null ? "" : val.getString("manufacturer"));
                    String manufact = String.format("%-7s", manufacturer);
                    output.append("<book0>" + (manufact));
                    output.append("\n\n");
                }
                // A new book0 heading starts whenever the manufacturer differs from the previous
                // row's; a null manufacturer counts as an empty string.
                if (!manufacturer.equals((val.get("manufacturer") == null ? "" : val.getString("manufacturer")))) {
                    manufacturer = (val.get("manufacturer") == null ? "" : val.getString("manufacturer"));
                    String manufact = String.format("%-7s", manufacturer);
                    output.append("<book0>" + (manufact));
                    output.append("\n\n");
                }
                // On a description2 change the class code is written, followed by "1/" and up to
                // four characters from position 5. For "ABCDE34" the characters at 5 and 6 are
                // "34", which is not two spaces, so the line gets "1/34  ", padded to four.
                if (!description2.equals((val.get("description2") == null ? "" : val.getString("description2")))) {
                    description2 = (val.get("description2") == null ? "" : val.getString("description2"));
                    output.append("<book1>" + val.getString("merchandiseClassCode").trim() + "\t");
                    if (description2.length() >= 7 && !description2.substring(5, 7).equals("  ")) {
                        String desc = description2.substring(5, description2.length() > 9 ? 9 : description2.length());
                        desc = String.format("%-4s", desc.trim());
                        output.append("1/" + desc);
                    }
                    output.append("\n");
                }
                // Descriptions and codes are padded to fixed widths: 30 for description1, 65 for
                // extra descriptions, 15 for the item code and 10 right-aligned for the price.
                String description1 = (val.getString("description1").trim());
                description1 = String.format("%-30s", description1);
                output.append("<book2>" + (description1));
                output.append("\n");
                m = new HashMap();
                m.put("itemCode", val.getString("itemCode"));
                // Extra descriptions for the item are read in sequence order; a null result is
                // treated as an empty list.
                List descList = this.getDelegator().findByAnd("ItemDescription", m, order);
                if (descList == null) {
                    descList = new LinkedList();
                }

                for (int j = 0; j < descList.size(); j++) {

                    BaseValue descVal = (BaseValue) descList.get(j);
                    String description = descVal.getString("description").trim();
                    description = String.format("%-65s", description);
                    output.append("<book3>" + description);
                    output.append("\n");
                }
                String itemCode = (val.get("itemCode") == null ? "" : val.getString("itemCode"));
                itemCode = String.format("%-15s", itemCode);
                String unitPriceStr = JspFunctions.fmtCurrencyD(unitPrice, getDelegator());
                unitPriceStr = (unitPriceStr == null ? "" : unitPriceStr);
                unitPriceStr = String.format("%10s", unitPriceStr);

                // Status is written unpadded between tabs, and the price is formatted as currency
                // through JspFunctions before padding.
                output.append("<book4>" + itemCode + "\t" + val.getString("status") + "\t" + unitPriceStr);
                output.append("\n");

            }
            resultList.close();

        } catch (GenericEntityException ex) {
            // Only GenericEntityException is caught; the iterator is not closed when the loop
            // throws.
            ex.printStackTrace();
        }


        return output.toString();
    }

    /**
     * Nothing to release; the filter holds no resources of its own.
     */
    public void destroy() {
    }
}
