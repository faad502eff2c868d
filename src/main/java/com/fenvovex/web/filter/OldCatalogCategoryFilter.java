/*
 * Works out, for websites whose filterVersion is below 2, which catalog, catalog node and category
 * a storefront request is browsing. It splits the request path into pieces and matches them
 * against catalog URL text, falling back to detail content, item or item group, and finally
 * session values. A trailing paging or sort piece is first parsed into a listing-info map by the
 * two private helpers. The results are published as request attributes for the pages, and the
 * catalog, node, category and listing info are mirrored into the session so later requests can
 * reuse them. Errors inside the lookup are printed and the request still continues down the chain.
 */
package com.fenvovex.web.filter;

import com.fenvovex.rules.CartCatalogValue;
import com.fenvovex.rules.CartCategoryValue;
import com.fenvovex.rules.CatalogNodeValue;
import com.fenvovex.rules.ItemAttributeGroupValue;
import com.fenvovex.rules.ItemValue;
import com.fenvovex.rules.WebsiteValue;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.MapMaker;
import com.fenvovex.web.CartCategoryItemList;
import com.fenvovex.web.DetailContent;
import com.fenvovex.web.PageDefinition;
import com.fenvovex.web.PageDocumentFinder;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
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
import javax.servlet.http.HttpSession;

import org.ofbiz.entity.GenericDelegator;

public class OldCatalogCategoryFilter implements Filter {

    /**
     * Set once in init; each request reads the delegator from its "delegator" attribute.
     */
    ServletContext context;
    /**
     * Reassigned from the servlet context on every request and shared by all requests through this
     * filter instance; getDelegator returns whatever was last stored.
     */
    private GenericDelegator delegator;
    Map<String, Boolean> cartActionMap = new HashMap<String, Boolean>();

    public void init(FilterConfig filterConfig) throws ServletException {
        this.context = filterConfig.getServletContext();
    }

    public GenericDelegator getDelegator() {
        return this.delegator;
    }

    /**
     * Runs the catalog lookup only when the bypass flag is absent or false and the website's
     * filterVersion is below 2. Every other case goes straight to the rest of the chain.
     */
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        WebsiteValue website = (WebsiteValue) request.getAttribute("website");
        Boolean bypassRulesFlag = (Boolean) request.getAttribute("bypassSubsequentFilterFlag");
        if (bypassRulesFlag == null || !bypassRulesFlag) {
            // Reads the website attribute without a null check, so an earlier filter must have set
            // it.
            if (website.getAsLong("filterVersion") < 2) {
                HttpServletRequest httpRequest = (HttpServletRequest) request;
                try {
                    // The session is created if needed because the resolved catalog, node,
                    // category and listing info are stored in it.
                    HttpSession session = httpRequest.getSession(true);
                    this.delegator = (GenericDelegator) this.context.getAttribute("delegator");
                    if (bypassRulesFlag != null && bypassRulesFlag) {
                        return;
                    }

                    DatabaseUtil databaseUtil = DatabaseUtil.getDatabaseUtil(this.delegator);
                    // Removes the context path. For example, "/shop/tools/hammers/page-2.html"
                    // with context "/shop" becomes "/tools/hammers/page-2.html".
                    String useURI = httpRequest.getRequestURI().replaceFirst(httpRequest.getContextPath(), "");
                    List uriPiecesList = new LinkedList();
                    String lastPiece = null;
                    // The split happens before the leading slash is dropped, so element 0 is empty
                    // and the loop starts at 1. The example gives the list [tools, hammers,
                    // page-2].
                    String[] uriPieces = useURI.split("/");
                    // The slash-free form of useURI is later the key for
                    // website.getPageDefinition.
                    if (useURI.startsWith("/")) {
                        useURI = useURI.replaceFirst("/", "");
                    }
                    for (int i = 1; i < (uriPieces.length); i++) {
                        uriPiecesList.add(uriPieces[i].replaceAll(".html", ""));
                    }

                    // A filter running earlier (such as the ItemFilter) may have set the "item" and
                    // "itemGroup" attributes; depending on the filter order they may be absent.
                    ItemValue item = (ItemValue) request.getAttribute("item");
                    ItemAttributeGroupValue itemGroup = (ItemAttributeGroupValue) request.getAttribute("itemGroup");

                    // Fixed page size handed to CartCategoryItemList at the end.
                    int itemsPerPage = 10;
                    Map productListingInfo = null;
                    PageDefinition websitePage = null;
                    CartCatalogValue cartCatalog = null;
                    CartCatalogValue storedCartCatalog = null;
                    // Stays empty unless the first path piece is read as catalog URL text; when
                    // empty, the built uri leaves it out.
                    String catalogUrlText = "";
                    String productInfoString = "";

                    // A bare root path has no catalog pieces, so the site's index page is used
                    // directly.
                    if (uriPiecesList.size() == 0) {
                        websitePage = website.getSpecialPage("indexPage");
                    } else {
                        lastPiece = (String) uriPiecesList.get(uriPiecesList.size() - 1);
                        // A piece such as "page-3" becomes {pageNumber="3"} and is taken off the
                        // list before the catalog walk.
                        if (lastPiece.matches("page-[0-9]+\\.html") || lastPiece.matches("page-[0-9]+")) {
                            productListingInfo = getProductListPageBasedInfo(lastPiece);
                            // Remove this element so that processing will continue on just the catalog hierarchy.
                            // Plus, this last piece is about PRODUCT LISTING, NOT CATALOG STUFF!
                            uriPiecesList.remove(uriPiecesList.size() - 1);

                        } else if (lastPiece.matches("s[a-zA-Z0-9 ]+p[0-9]+to[0-9]+.html") || lastPiece.matches("s[a-zA-Z0-9 ]+p[0-9]+to[0-9]+")) {
                            productListingInfo = getProductListInfo(lastPiece);
                            uriPiecesList.remove(uriPiecesList.size() - 1);
                            productInfoString = lastPiece.replaceAll(".html","");
                        } else {
                            // Add default page info so the productListingInfo always has some content.
                            String tmpLastPiece = "page-1";
                            productListingInfo = getProductListPageBasedInfo(tmpLastPiece);
                        }
                        Boolean isValidAction = Boolean.FALSE;
                        // The cart action map comes from WebFilterUtil. When the last piece names
                        // an action, one more element is removed from the end of the list.
                        isValidAction = (Boolean)WebFilterUtil.getCartActionMap().get(lastPiece);
                        if (isValidAction != null && isValidAction.booleanValue()) {
                            // Remove this element as its NOT part of the catalog path, its a cart action
                            // and needs to be scrapped
                            uriPiecesList.remove(uriPiecesList.size() - 1);
                        }
                    }
                    // The website's own catalog, or null when none is stored; used only as the
                    // last fallback when nothing else yields a catalog.
                    CartCatalogValue defaultCartCatalogValue = (CartCatalogValue) databaseUtil.getJustOneNullIfAbsent("CartCatalog", MapMaker.get("cartCatalogId", website.getLong("cartCatalogId")));

                    CatalogNodeValue storedCatalogNode = null;
                    List uriIndicatorList = new LinkedList();
                    // The first remaining piece is tried as a catalog's urlText and consumed only
                    // on a match. catalogUrlText keeps it either way.
                    if (uriPiecesList != null && uriPiecesList.size() >= 1) {
                        Map m = new HashMap();
                        catalogUrlText = (String) uriPiecesList.get(0);
                        m.put("urlText", uriPiecesList.get(0));
                        List l = this.getDelegator().findByAnd("CartCatalog", m);
                        if (l.size() > 0) {
                            cartCatalog = (CartCatalogValue) l.get(0);
                            uriPiecesList.remove(0);
                        }
                        // From here lastPiece holds the first remaining piece, which is what the
                        // item-detail prefix test checks.
                        if (uriPiecesList.size() > 0) {
                            lastPiece = (String) uriPiecesList.get(0);
                        }
                        // Item-detail branch: an "i-" or "ig-" piece, or an item or item group set
                        // by an earlier filter. The node is sought in this order: previous session
                        // node when allowed, the detail content's primary node, the first node of
                        // the item's or group's category, then session values.
                        if ((lastPiece != null && (lastPiece.startsWith("i-") || lastPiece.startsWith("ig-"))) ||
                            item != null || itemGroup != null) {
                            catalogUrlText = "";
                            // The final piece names the detail, not a catalog level, so it is
                            // dropped from the catalog path.
                            uriPiecesList.remove(uriPiecesList.size() - 1);

                            CartCategoryValue storedCatergory = null;
                            Boolean usePreviousCatalogNodeIfAvailable = (Boolean) request.getAttribute("usePreviousCatalogNodeIfAvailable");
                            // Got catalogNode if usePreviousCatalogNodeIfAvailable is TRUE OR we've been provided
                            // a catalogNode via the DetailContent.
                            boolean gotCatalogNode = false;
                            // Reusing the previous node also restores the listing info saved with
                            // it, so paging state survives a visit to a detail page.
                            if (usePreviousCatalogNodeIfAvailable != null && usePreviousCatalogNodeIfAvailable) {
                                storedCatalogNode = (CatalogNodeValue) session.getAttribute("currentCatalogNode");
                                if (storedCatalogNode != null) {
                                    productListingInfo = (Map) session.getAttribute("lastProductListingInfo");
                                    gotCatalogNode = true;
                                }
                            }
                            if (gotCatalogNode == false) {
                                DetailContent detailContent = (DetailContent) request.getAttribute("detailContent");
                                if (detailContent != null) {
                                    // The detail content's primary node also replaces any catalog
                                    // matched from the path with that node's own catalog.
                                    storedCatalogNode = detailContent.getPrimaryCatalogNode(website);
                                    cartCatalog = storedCatalogNode.getCartCatalog();
                                }
                                if (storedCatalogNode != null) {
                                    gotCatalogNode = true;
                                }
                            }
                            if (gotCatalogNode == false) {
                                if (item != null) {
                                    storedCatergory = item.getCartCategory();
                                } else if (itemGroup != null) {
                                    storedCatergory = itemGroup.getCartCategory();
                                }
                                if (storedCatergory != null) {
                                    storedCatalogNode = storedCatergory.getFirstCatalogNode();
                                }
                            }
                            // Session fallback: a stored category's first node takes precedence
                            // over the stored node itself.
                            if (storedCatalogNode == null) {
                                storedCartCatalog = (CartCatalogValue) session.getAttribute("currentCartCatalog");
                                storedCatalogNode = (CatalogNodeValue) session.getAttribute("currentCatalogNode");
                                storedCatergory = (CartCategoryValue) session.getAttribute("currentCartCategory");
                                if (storedCatergory != null) {
                                    storedCatalogNode = storedCatergory.getFirstCatalogNode();
                                }
                            }
                            // Whichever source gave the node, its catalog becomes
                            // storedCartCatalog and fills cartCatalog when the path matched none.
                            if (storedCatalogNode != null) {
                                storedCartCatalog = storedCatalogNode.getCartCatalog();
                            }
                            if (storedCatalogNode != null) {
                                if (cartCatalog == null) {
                                    cartCatalog = storedCartCatalog;
                                }

                                // A node urlText starting with "/" stands on its own, so the
                                // indicator path is just [catalog urlText, node urlText without
                                // the slash]. Otherwise the node's pieces up to the root are
                                // reversed into top-down order.
                                if (storedCatalogNode.getStringBlankIfNull("urlText").startsWith("/")) {
                                    if (cartCatalog != null) {
                                        uriIndicatorList.add(cartCatalog.getStringBlankIfNull("urlText"));
                                    } else if (storedCartCatalog != null) {
                                        uriIndicatorList.add(storedCartCatalog.getStringBlankIfNull("urlText"));
                                    }
                                    uriIndicatorList.add(storedCatalogNode.getStringBlankIfNull("urlText").replaceFirst("/", ""));
                                } else {
                                    uriIndicatorList = storedCatalogNode.getURLPiecesUpToRoot();
                                    Collections.reverse(uriIndicatorList);
                                }
                            }
                        }

                        // This applies when either the matched or the stored catalog is the
                        // default one.
                        if ((cartCatalog != null && cartCatalog.isDefaultCatalog()) || (storedCartCatalog != null && storedCartCatalog.isDefaultCatalog())) {
                            if (!uriIndicatorList.isEmpty()) {
                                // remove root node in path as its the DEFAULT catalog, and will NOT be part of web path
                                uriIndicatorList.remove(0);
                            }
                        }
                    }
                    // With no catalog from the path or the detail lookups, the catalog remembered
                    // in the session is used.
                    if (cartCatalog == null) {
                        cartCatalog = (CartCatalogValue) session.getAttribute("currentCartCatalog");
                        if (useURI.startsWith("/")) {
                            useURI = useURI.replaceFirst("/", "");
                        }
                    }
                    // Last ditch effort. If not yet found the cartCatalog just put the default catalog into
                    // the cartCatalog "spot".
                    if (cartCatalog == null && defaultCartCatalogValue != null) {
                        if (useURI.startsWith("/")) {
                            useURI = useURI.replaceFirst("/", "");
                        }
                        cartCatalog = defaultCartCatalogValue;
                        catalogUrlText = "";
                    }
                    // Kept in the session so a later request without a catalog piece still
                    // resolves to this catalog.
                    if (cartCatalog != null) {
                        request.setAttribute("cartCatalog", cartCatalog);
                        session.setAttribute("currentCartCatalog", cartCatalog);
                    }

                    // If storedCatalogNode was set above then use that node, since it obviously has the larger context
                    // (say by getting data from the DetailContent.getPrimaryCatalogNode call).
                    CatalogNodeValue catalogNode = null;
                    // A node found through detail or session lookups wins; otherwise the catalog
                    // walks the remaining path pieces with getNode.
                    if (storedCatalogNode != null) {
                        catalogNode = storedCatalogNode;
                    } else {
                        catalogNode = cartCatalog.getNode(uriPiecesList);
                    }
                    // For a standalone node the request pieces move to uriIndicatorList for
                    // building the uri. The hierarchy is rebuilt from the node's own path, minus
                    // the root for the default catalog.
                    if (catalogNode != null && catalogNode.getStringBlankIfNull("urlText").startsWith("/")) {
                        // In this case, the uriPiecesList is NOT part of the direct catalog hierarchy, so we don't want it messing up
                        // the categoryHierarchyList.  Set it aside.
                        uriIndicatorList = new LinkedList(uriPiecesList);
                        uriPiecesList = catalogNode.getURLPiecesUpToRoot();
                        Collections.reverse(uriPiecesList);
                        if (cartCatalog != null && cartCatalog.isDefaultCatalog()) {
                            // remove root node in path as its the DEFAULT catalog, and will NOT be part of web path
                            uriPiecesList.remove(0);
                        }
                    }
                    // The breadcrumb hierarchy is built from the pieces as adjusted above.
                    request.setAttribute("categoryHierarchy", cartCatalog.getCategoryHierarchyList(uriPiecesList));
                    // The index page chosen for an empty path is kept; otherwise the slash-free
                    // URI is looked up as a page definition.
                    if (websitePage == null) {
                        websitePage = website.getPageDefinition(useURI);
                    }
                    request.setAttribute("catalogNode", catalogNode);
                    // Overwritten even with null, so the session always reflects the node of the
                    // latest catalog request.
                    session.setAttribute("currentCatalogNode", catalogNode);
                    if (catalogNode != null) {
                        CartCategoryValue cartCategory = (CartCategoryValue) catalogNode.getRelatedOne("CartCategory");
                        if (cartCategory != null) {
                            request.setAttribute("cartCategory", cartCategory);
                            session.setAttribute("currentCartCategory", cartCategory);
                            System.out.println("OLD CATEGORY URL: LAST PIECE::::::::::: " + lastPiece);
                            // The last piece is remembered so an add-to-cart action can return to
                            // this listing.
                            session.setAttribute("previousUrlForAddToCart", lastPiece);
                            // An event map set earlier in the request is left unchanged; a
                            // ViewCategory event is only created when none exists.
                            Map eventMap = (HashMap) request.getAttribute("eventMap");
                            if (eventMap == null) {
                                eventMap = new HashMap();
                                eventMap.put("eventType", "ViewCategory");
                                eventMap.put("entityName", "CartCategory");
                                eventMap.put("referenceId", cartCategory.getLong("cartCategoryId"));
                                request.setAttribute("eventMap", eventMap);
                            }

                        }
                        // When no page definition matched the URI, the website picks its category
                        // page for this request.
                        if (websitePage == null) {
                            websitePage = website.getCategoryPage(httpRequest);
                        }
                    }
                    // A websitePage set by an earlier filter is not replaced.
                    PageDefinition prevWebsitePage = (PageDefinition) request.getAttribute("websitePage");
                    if (prevWebsitePage == null && websitePage != null) {
                        PageDocumentFinder pdf = new PageDocumentFinder();
                        pdf.setTemplate(website.getTemplate());
                        pdf.setWebsite(website);
                        pdf.setPageDefinition(websitePage);
                        request.setAttribute("websitePage", pdf);
                    }
                    // If there was some URL stuff that was NOT part of the catalog set(s), then use that
                    // instead of what we just figured out for call path.
                    if (!uriIndicatorList.isEmpty()) {
                        uriPiecesList = uriIndicatorList;
                    }
                    Iterator iterator = uriPiecesList.iterator();
                    StringBuffer uriPrefix = new StringBuffer();
                    uriPrefix.append(httpRequest.getContextPath());
                    // Only add the catalog's own URL text when one was taken from the path.
                    if (!catalogUrlText.isEmpty()) {
                        uriPrefix.append("/");
                        uriPrefix.append(catalogUrlText);
                    }
                    while (iterator.hasNext()) {
                        uriPrefix.append("/");
                        uriPrefix.append(iterator.next());
                    }
                    // categoryUri omits the sort/range piece and uri includes it. For example,
                    // context "/shop", catalog "tools", pieces [hammers] and "snamep11to20" give
                    // "/shop/tools/hammers" and "/shop/tools/hammers/snamep11to20".
                    request.setAttribute("categoryUri", uriPrefix.toString());
                    if(productInfoString != null && productInfoString.length() > 0){
                        uriPrefix.append("/");
                        uriPrefix.append(productInfoString);
                    }
                    // Saved so a later detail request with usePreviousCatalogNodeIfAvailable can
                    // restore the same listing state.
                    session.setAttribute("lastProductListingInfo", productListingInfo);
                    request.setAttribute("cartCategoryItemList", new CartCategoryItemList(cartCatalog, productListingInfo, itemsPerPage));
                    request.setAttribute("uri", uriPrefix.toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    chain.doFilter(request, response);
                }
            } else {
                // The skip message is printed only when the flag is explicitly false.
                if ((bypassRulesFlag != null && !bypassRulesFlag) && (website != null)) {
                    System.out.println("Skip OLD Category Filter " + website.getAsLong("filterVersion"));
                }
                chain.doFilter(request, response);
            }
        } else {
            chain.doFilter(request, response);
        }
    }

    public void destroy() {
    }

    /**
     * Strips ".html" and "page-", so "page-7.html" gives {pageNumber="7"}. The number is kept as a
     * string.
     */
    private Map getProductListPageBasedInfo(String str){
        Map m = new HashMap();
        str = str.replaceAll(".html","");
        String number = str.replaceFirst("page-","");

        m.put("pageNumber", number);

        return m;
    }

    /**
     * Trace for "snamep11to20": dropping the first "s" gives "namep11to20", and removing "p11to20"
     * leaves sortField "name". Removing "snamep" leaves "11to20", which splits into firstNumber
     * "11" and lastNumber "20". All values are strings.
     */
    private Map getProductListInfo(String str) {
        Map m = new HashMap();
        str = str.replaceAll(".html", "");
        String sortField = str.replaceFirst("s", "");
        sortField = sortField.replaceFirst("p[0-9]+to[0-9]+", "");
        String numbers = str.replaceFirst("s"+sortField+"p", "");
        String firstNumber = numbers.replaceFirst("to[0-9]+", "");
        String lastNumber = numbers.replaceFirst("[0-9]+to","");

        m.put("sortField", sortField);
        m.put("firstNumber", firstNumber);
        m.put("lastNumber", lastNumber);

        return m;
    }

}
