/*
 * A servlet filter that works out which catalog node, catalog and category belong to each
 * storefront request, and publishes them as request and session attributes for later filters and
 * pages. For category URLs it resolves the node from the path, reads an optional trailing "page-N"
 * piece for paging, and builds a CartCategoryItemList. For item or item-group requests it reuses
 * the node kept in the session from the previous category visit if that node's collection holds
 * the item. Failing that, it falls back through the customer's catalog, the session and the
 * website default. Any exception is printed and the chain still proceeds.
 */
package com.fenvovex.web.filter;

import com.fenvovex.page.store.WebOrderPage;
import com.fenvovex.rules.CartCatalogValue;
import com.fenvovex.rules.CartCategoryValue;
import com.fenvovex.rules.CatalogNodeValue;
import com.fenvovex.rules.CustomerValue;
import com.fenvovex.rules.ItemAttributeGroupValue;
import com.fenvovex.rules.ItemValue;
import com.fenvovex.rules.WebsiteValue;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.MapMaker;
import com.fenvovex.web.CartCategoryItemList;
import com.fenvovex.web.CartItemCollection;
import com.fenvovex.web.DetailContent;
import com.fenvovex.web.PageDefinition;
import com.fenvovex.web.PageDocumentFinder;

import java.io.IOException;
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
import javax.servlet.http.HttpSession;

import org.ofbiz.entity.GenericDelegator;

public class CatalogCategoryFilter implements Filter {
	
	/**
	 * Set once in init; doFilter reads the "delegator" attribute from it on every request, so init
	 * must run before any filtering.
	 */
	ServletContext context;
	/**
	 * Overwritten on each request that passes the version and bypass checks; getDelegator returns
	 * whichever value was fetched most recently.
	 */
	private GenericDelegator delegator;
	Map<String, Boolean> cartActionMap = new HashMap<String, Boolean>();
	
	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		context = filterConfig.getServletContext();
	}
	
	public GenericDelegator getDelegator() {
		return delegator;
	}
	
	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		// Websites whose filterVersion is below 2 are passed straight through; the log line is
		// written only when the bypass flag is explicitly false.
		WebsiteValue website = (WebsiteValue)request.getAttribute("website");
		
		Boolean bypassRulesFlag = (Boolean) request.getAttribute("bypassSubsequentFilterFlag");
		if(website.getAsLong("filterVersion") < 2) {
			if(bypassRulesFlag != null && bypassRulesFlag == false)
				System.out.println("Skip NEW Category Filter "  + website.getAsLong("filterVersion"));
			chain.doFilter(request, response);
			return;
		}


		HttpServletRequest httpRequest = (HttpServletRequest)request;
		try {
			HttpSession session = httpRequest.getSession(true);
			delegator = (GenericDelegator)context.getAttribute("delegator");

			// All catalog work runs only when no earlier filter has set the bypass flag to true;
			// otherwise the finally block just continues the chain.
			if(bypassRulesFlag == null || bypassRulesFlag == false) {
				System.out.println("\n\nSTARTING CART CATEGORY FILTER " + session);
				DatabaseUtil databaseUtil = DatabaseUtil.getDatabaseUtil(delegator);
				
				// Strips the context path, so "/ctx/shoes/red/page-2.html" becomes
				// "/shoes/red/page-2.html".
				String useURI = httpRequest.getRequestURI().replaceFirst(httpRequest.getContextPath(), "");
	
				
				List uriPiecesList = new LinkedList();	
				String lastPiece = null;
				boolean isDisplayCategoryPage = false;
				boolean pageNumberWasPresent = false;
					
				// Splitting on "/" gives a leading empty piece, which the loop skips by starting
				// at 1: the example yields [shoes, red, page-2]. The leading slash is then removed
				// from useURI for the later getPageDefinition fallback.
				String[] uriPieces = useURI.split("/");
				if(useURI.startsWith("/"))
					useURI = useURI.replaceFirst("/", "");
				for(int i = 1; i < uriPieces.length; i++) {
					uriPiecesList.add(uriPieces[i].replaceAll(".html", ""));
				}
				
				ItemValue item = (ItemValue)request.getAttribute("item");
				ItemAttributeGroupValue itemGroup = (ItemAttributeGroupValue)request.getAttribute("itemGroup");
				int itemsPerPage = 10;
				Map productListingInfo = null;
				PageDefinition websitePage = null;
				CartCatalogValue cartCatalog = null;
				CartCatalogValue storedCartCatalog = null;
				
				
				String catalogUrlText = "";
				String productInfoString = "";
				// An empty path is the site root and uses the special index page.
				if(uriPiecesList.size() == 0) {
					websitePage = website.getSpecialPage("indexPage"); 
				} else {
					// A trailing "page-2" piece is turned into paging info ({pageNumber: "2"}) and
					// removed, so the node lookup below uses "/shoes/red".
					lastPiece = (String)uriPiecesList.get(uriPiecesList.size()-1);
					if(lastPiece.matches("page-[0-9]+\\.html") || lastPiece.matches("page-[0-9]+")) {
						productListingInfo = getProductListPageBasedInfo(lastPiece);
						uriPiecesList.remove(uriPiecesList.size()-1);
						pageNumberWasPresent = true;
					}
				}
							
				CatalogNodeValue storedCatalogNode = null;
				// Upstream code sets item or itemGroup only on item pages; without either, the
				// path is treated as a category URL.
				if(item == null && itemGroup == null) {
					System.out.println("IT IS NOT AN ITEM PAGE.");
					
					DatabaseUtil.getDatabaseUtil(delegator);
					StringBuffer buf = new StringBuffer();
					for(int i = 0; i < uriPiecesList.size(); i++) {
						buf.append("/");
						buf.append(uriPiecesList.get(i));
					}
		
					Map criteria = new HashMap();
					criteria.put("urlText", buf.toString());
					if(buf.toString() != null && buf.toString().trim().length() > 0) {
						System.out.println("LOOKING FOR NODE: URLTEXT: " + buf.toString());
						
						// Among nodes with this urlText, the first whose catalog is used by the
						// current website and has catalogType "C" is taken as the category being
						// listed.
						List nodes = delegator.findByAnd("CatalogNode", criteria);
						System.out.println("HOW MANY DID WE FIND? " + nodes.size());
		
						for(int i = 0; i < nodes.size(); i++) {
							CatalogNodeValue node = (CatalogNodeValue)nodes.get(i);
		
							CartCatalogValue catalog = node.getCartCatalog();
							if(catalog != null) {
		
								System.out.println("CART CATALOG VALUE WEBISTE: " + catalog.getAsLong("websiteId"));
								System.out.println("CURRENT WESB VALUE WEBISTE: " + website.getAsLong("websiteId"));
								System.out.println(" CATALOG TYPE NEES TO BE P: " + catalog.getString("catalogType"));
								if(catalog.isUsedByWebsite(website) && catalog.getString("catalogType").equals("C")) {
									System.out.println("FOUND A CATEGORY NODE OF THE CORRECT TYPE AND WEBSITE.  It is a category listing");
									isDisplayCategoryPage = true;
									cartCatalog = catalog;
									storedCatalogNode = node;
									if(uriPiecesList.size() > 0) {
										uriPiecesList.remove(uriPiecesList.size() - 1);
									}
									break;
								}
							}
						}
					}
					
					if(storedCatalogNode == null) {
						System.out.println("CHECK IF WE ARE ON THE ROOT OF A CATALOG");
						// The criteria map still holds urlText, so the root check looks for a type
						// "C" catalog of this website with the same urlText. The first match's own
						// node is used.
						criteria.put("websiteId", website.getLong("websiteId"));
						criteria.put("catalogType", "C");
						List catalogs = delegator.findByAnd("CartCatalog", criteria);
						if(catalogs.size() > 0) {
							System.out.println("FOUND THAT WE ARE ON THE ROOT OF A CATALOG");
							cartCatalog = (CartCatalogValue)catalogs.get(0);
							storedCatalogNode = (CatalogNodeValue)cartCatalog.getRelatedOne("CatalogNode");
							isDisplayCategoryPage = true;
						}
					}
				} else {
					System.out.println("IT IS A ITEM OR ITEM GROUP.");
					
					// Category visits store these three session attributes further down, so an
					// item page inherits the catalog context the shopper arrived from.
					storedCatalogNode = (CatalogNodeValue)session.getAttribute("currentCatalogNode");
					cartCatalog = (CartCatalogValue)session.getAttribute("currentCartCatalog");
					productListingInfo = (Map)session.getAttribute("lastProductListingInfo");
					
					if(storedCatalogNode != null) {
						
						CartItemCollection cartItemCollection = storedCatalogNode.getCartItemCollection();
						// The inherited node is dropped only when it has an item collection that
						// does not contain this item or group. With no collection it is kept.
						if(cartItemCollection != null) {
							boolean isElement = false;
							if(item != null)
								isElement = cartItemCollection.isElement(item);
							else
								isElement = cartItemCollection.isElement(itemGroup);
								
							if(!isElement)
								storedCatalogNode = null;
						}
					} 
					if(storedCatalogNode == null ) {
						
						// When no usable session node exists, the item's detail content may name a
						// primary node for this website.
						DetailContent detailContent = (DetailContent)request.getAttribute("detailContent");
						if(detailContent != null) {
							storedCatalogNode = detailContent.getPrimaryCatalogNode(website);
							if(storedCatalogNode != null) {
								System.out.println("FOUND A PRIMARY CATALOG NODE TO USE");
								cartCatalog = storedCatalogNode.getCartCatalog();
							} 
						}
						
					}
					// Only when no websitePage attribute exists is the detail page wrapped in a
					// PageDocumentFinder and stored. The local variable keeps the bare
					// PageDefinition.
					websitePage = (PageDefinition)request.getAttribute("websitePage");
					if(websitePage == null) {
						websitePage = website.getDetailPage(httpRequest);
						PageDocumentFinder pdf = new PageDocumentFinder();
						pdf.setTemplate(website.getTemplate());
						pdf.setWebsite(website);
						pdf.setPageDefinition(websitePage);
						request.setAttribute("websitePage", pdf);
					}
				}
				if(storedCatalogNode != null) {
					System.out.println("WE FOUND A CATALOG NODE FROM THE URL " + storedCatalogNode.get("urlText"));
				} else {
					// Fallback order: a logged-in customer's assigned catalog node, then the
					// session's current node, then the website's default catalog.
					System.out.println("STILL DON'T HAVE A CATALOG NODE.  NOW WE JUST GET IF FROM THE SESSION ELSE DEFAULT");
					WebOrderPage webOrderPage = (WebOrderPage)session.getAttribute("webOrderPage");
					if(webOrderPage != null && webOrderPage.getWebLoginValue() != null) {
						CustomerValue customer = webOrderPage.getCustomer();
						System.out.println("\n\n\n\n\n\nGET CATALOG FROM CUSTOMER: " + customer.get("cartCatalogId"));
						CartCatalogValue customerCartCatalog = (CartCatalogValue)databaseUtil.getJustOneNullIfAbsent(
								"CartCatalog", MapMaker.get("cartCatalogId", customer.getLong("cartCatalogId")));
						if(customerCartCatalog != null) {
							storedCatalogNode = (CatalogNodeValue)databaseUtil.getJustOne(
									"CatalogNode", "catalogNodeId", customerCartCatalog.getLong("catalogNodeId"));
						} else {
							storedCatalogNode = (CatalogNodeValue)session.getAttribute("currentCatalogNode");
						}
					}else {
						storedCatalogNode = (CatalogNodeValue)session.getAttribute("currentCatalogNode");
					}
					if(storedCatalogNode == null) {
						System.out.println("STILL NOT CATALOG NODE IN THE SESSION SO WE GET THE DEFAULT");
						CartCatalogValue defaultCartCatalog = (CartCatalogValue)databaseUtil.getJustOneNullIfAbsent(
								"CartCatalog", MapMaker.get("cartCatalogId", website.getLong("cartCatalogId")));
						if(defaultCartCatalog != null) {
							System.out.println("FOUND THE DEFAULT CATALOG");
							// When the default catalog has an altCartCatalogId above zero, that
							// alternate catalog replaces it before its node is loaded.
							Long altCartCatalogId = defaultCartCatalog.getAsLong("altCartCatalogId");
							if(altCartCatalogId > 0) {
								System.out.println("THE DEFAULT HAS AN ALT. " + altCartCatalogId);
								defaultCartCatalog = (CartCatalogValue)databaseUtil.getJustOneNullIfAbsent(
										"CartCatalog", MapMaker.get("cartCatalogId", new Long(altCartCatalogId)));
							}
							
							storedCatalogNode = (CatalogNodeValue)databaseUtil.getJustOne(
									"CatalogNode", "catalogNodeId", defaultCartCatalog.getLong("catalogNodeId"));
							System.out.println("FOUND THE NODE: " + storedCatalogNode.get("catalogNodeId"));
						} else
							System.out.println("NO DEFAULT CATALOG");
					} else {
						System.out.println("GOT THE CATALOG FROM THE SESSION");
					}
				}
				
	
	
				CatalogNodeValue catalogNode = null;
				CartCategoryValue cartCategory = null;
				if(storedCatalogNode != null) {
					System.out.println("FOUND A CATALOG NODE!!! ALL DONE TIME TO MOVE ON");
					// The catalog is re-read from the chosen node rather than taken from the
					// lookups above, so request and session always hold a catalog that matches the
					// node.
					catalogNode = storedCatalogNode;
					cartCatalog = catalogNode.getCartCatalog();
					cartCategory = (CartCategoryValue)databaseUtil.getJustOne("CartCategory", "cartCategoryId", catalogNode.getLong("cartCategoryId"));
					
					request.setAttribute("cartCatalog", cartCatalog);
					request.setAttribute("catalogNode", catalogNode);
					request.setAttribute("cartCategory", cartCategory);
					// These session values are what the item branch above reads on the next
					// request.
					session.setAttribute("currentCartCatalog", cartCatalog);
					session.setAttribute("currentCatalogNode", catalogNode);
					session.setAttribute("currentCartCategory", cartCategory);
					request.setAttribute("categoryHierarchy", cartCatalog.getCategoryHierarchyList(catalogNode));

					// Category listings without a page piece default to page 1. Pages are fixed at
					// 10 items.
					if(isDisplayCategoryPage) {
						if(!pageNumberWasPresent) {
							String tmpLastPiece = "page-1";
							productListingInfo = getProductListPageBasedInfo(tmpLastPiece);
						}
						System.out.println("\n\n\n\n SETTING CART CATEGOR ITEM LIST CATALOG CATEGORY FILTER\n\n\n\n\n\n\n\n\n");
						request.setAttribute("cartCategoryItemList", new CartCategoryItemList(website, cartCatalog, productListingInfo, itemsPerPage));
						System.out.println("WE HAVE A CATEGORY PAGE AND ALL IS SET.... LETS FIND THE PAGE " + websitePage);
						if(websitePage == null) {
							System.out.println("GO FIND THE PAGE.");
							websitePage = website.getCategoryPage(httpRequest);
							System.out.println("DO THIS PAGE: " + websitePage);
						}
						
						// An eventMap set earlier in the request is left as is; otherwise a
						// ViewCategory event keyed by the category id is recorded.
						Map eventMap = (HashMap)request.getAttribute("eventMap");
						if(eventMap == null) {
							eventMap = new HashMap();
							eventMap.put("eventType", "ViewCategory");
							eventMap.put("entityName", "CartCategory");
							if(cartCategory != null)
								eventMap.put("referenceId", cartCategory.getLong("cartCategoryId"));
							request.setAttribute("eventMap", eventMap);
						}
						
						request.setAttribute("categoryUri", catalogNode.getString("urlText"));
	
						
						// Saved so a following item page can restore the listing position;
						// lastPiece is still the raw last URI piece, possibly the "page-N" text.
						session.setAttribute("lastProductListingInfo", productListingInfo);
						System.out.println("CATEGORY URL: LAST PIECE::::::::::::::::::::::::::::::::;; " + lastPiece);
						session.setAttribute("previousUrlForAddToCart", lastPiece);
					}
				} else {
					System.out.println("COULD NOT FIND ANY CATALOG.  NOT EVEN A DEFAULT CATALOG.");
					
				}
				
				// When nothing else chose a page, the page definition is looked up by the path
				// without its leading slash.
				if(websitePage == null)
					websitePage = website.getPageDefinition(useURI);
				
				// A websitePage set by an earlier filter or by the item branch is never replaced.
				PageDefinition prevWebsitePage = (PageDefinition)request.getAttribute("websitePage");
				if(prevWebsitePage == null && websitePage != null) {
					PageDocumentFinder pdf = new PageDocumentFinder();
					pdf.setTemplate(website.getTemplate());
					pdf.setWebsite(website);
					pdf.setPageDefinition(websitePage);
					request.setAttribute("websitePage", pdf);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			chain.doFilter(request, response);
		}
	}
	
	@Override
	public void destroy() {}
	
	/**
	 * "page-3.html" becomes "page-3", then "3"; the page number is stored as a String, not parsed.
	 */
	private Map getProductListPageBasedInfo(String pageText) {
		Map info = new HashMap();
		pageText = pageText.replaceAll(".html","");
		String number = pageText.replaceFirst("page-","");
		info.put("pageNumber", number);
		return info;
	}
	
	/**
	 * Trace for "spricep10to20.html": the suffix is removed, the first "s" and the "p10to20" range
	 * give sortField "price", and removing "spricep" leaves "10to20". That splits into firstNumber
	 * "10" and lastNumber "20", all stored as Strings.
	 */
	private Map getProductListInfo(String listText) {
		Map info = new HashMap();
		listText = listText.replaceAll(".html","");
		String sortField = listText.replaceFirst("s","");
		sortField = sortField.replaceFirst("p[0-9]+to[0-9]+", "");
		String numbers = listText.replaceFirst("s" + sortField + "p","");
		
		String firstNumber =  numbers.replaceFirst("to[0-9]+", "");
		String lastNumber = numbers.replaceFirst("[0-9]+to", "");
		
		info.put("sortField", sortField);
		info.put("firstNumber", firstNumber);
		info.put("lastNumber", lastNumber);
		
		return info;
	}
}
