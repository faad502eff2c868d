/*
 * Resolves the last path segment of each request URI to a catalog item or item attribute group,
 * and publishes what it finds as request attributes for later filters and pages. doFilter first
 * tries the segment as a stored websiteUrl on both entities, then falls back to the item-,
 * itemgroup-, i-, ig- and itemSearchPage patterns. When an item or group found by id has its own
 * websiteUrl, buildCustomUrl turns it into an absolute address and a 301 redirect is written
 * instead. After a match, doFilter also fills in a page definition, a session entry and a ViewItem
 * event map. The delegator is read from the servlet context on every call, so init must have
 * stored the context first.
 */
package com.fenvovex.web.filter;

import com.fenvovex.rules.ItemAttributeGroupValue;
import com.fenvovex.rules.ItemValue;
import com.fenvovex.rules.WebsiteValue;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.MapMaker;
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
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.ofbiz.entity.GenericDelegator;

/**
 * Select item or item group based on URL pattern or HTTP parameter
 * 
 */
public class ItemSelectionFilter implements Filter {
	/**
	 * Set once in init and used by each request to fetch the delegator.
	 */
	ServletContext context;
	/**
	 * Reassigned from the servlet context on every filtered request; getDelegator returns this
	 * field, so its value comes from the latest doFilter call.
	 */
	private GenericDelegator delegator;

	public void init(FilterConfig filterConfig) throws ServletException {
		context = filterConfig.getServletContext();
	}

	public GenericDelegator getDelegator() {
		return delegator;
	}

	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		HttpServletRequest httpRequest = (HttpServletRequest) request;

		// Expected to be placed on the request by an earlier filter; it feeds DetailContent and,
		// when no page is set, the detail page lookup.
		WebsiteValue website = (WebsiteValue) request.getAttribute("website");

		try {

			// Creates a session if none exists, because a match later stores the last path piece
			// in it.
			HttpSession session = httpRequest.getSession(true);

			// An earlier filter can set this to TRUE to skip all selection; null or FALSE lets
			// selection run.
			Boolean bypassRulesFlag = (Boolean) request
					.getAttribute("bypassSubsequentFilterFlag");

			delegator = (GenericDelegator) context
					.getAttribute("delegator");


			if (bypassRulesFlag == null || bypassRulesFlag.booleanValue() == false) {
				DatabaseUtil databaseUtil = DatabaseUtil
						.getDatabaseUtil(delegator);

				// Strips the context path, so /shop/catalog/i-42.html under context /shop becomes
				// /catalog/i-42.html.
				String useURI = httpRequest.getRequestURI().replaceFirst(
						httpRequest.getContextPath(), "");

				List uriPiecesList = new LinkedList();
				String lastPiece = null;
				String uriPieces[] = useURI.split("/");
				String itemCode = null;
				Long itemId = null;
				// Starts at 1 because splitting a path that begins with a slash yields an empty
				// first element; /catalog/i-42.html gives catalog and i-42.html.
				for (int i = 1; i < uriPieces.length; i++) {
					uriPiecesList.add(uriPieces[i]);
				}
				ItemValue item = null;
				ItemAttributeGroupValue itemAttribGroupValue = null;

				Long itemAttributeGroupId = null;

				if (uriPiecesList.size() != 0) {
					lastPiece = (String) uriPiecesList
							.get(uriPiecesList.size() - 1);

					// Drops the extension before the lookups, so i-42.html becomes i-42.
					lastPiece = lastPiece.replaceAll(".html", "");

					// The same one-key map serves both lookups, matching the segment against
					// websiteUrl on Item and on ItemAttributeGroup.
					Map urlMap=MapMaker.get("websiteUrl", lastPiece);

					item = (ItemValue) databaseUtil.getJustOneNullIfAbsent(
							"Item", urlMap);
					itemAttribGroupValue = (ItemAttributeGroupValue) databaseUtil
							.getJustOneNullIfAbsent("ItemAttributeGroup",
									urlMap);

					// A websiteUrl match on an item wins over one on a group; the pattern branches
					// below are tried only when neither matched.
					if (item != null) {
						//an item
						httpRequest.setAttribute("item", item);
						httpRequest.setAttribute("itemCode", item.getString("itemCode"));

						httpRequest.setAttribute("detailContent",
							new DetailContent(item, website));

					} else if (itemAttribGroupValue != null) {
						httpRequest.setAttribute("itemGroup",
								itemAttribGroupValue);
						httpRequest.setAttribute("detailContent",
								new DetailContent(itemAttribGroupValue, website));
						// No id was parsed on this path, so this stores null, and the ViewItem
						// event below also gets a null referenceId.
						httpRequest.setAttribute("itemAttributeGroupId",
							itemAttributeGroupId);
					} else if (lastPiece.matches("item-[0-9a-zA-Z -]+.html")
							|| lastPiece.matches("item-[0-9a-zA-Z -]+")) {
						// item-ABC-1 gives the code ABC-1, which is looked up as the Item primary
						// key through the cache.
						itemCode = lastPiece.replaceFirst("item-", "");
						itemCode = itemCode.replaceFirst(".html", "");
						httpRequest.setAttribute("itemCode", itemCode);
						Map m = new HashMap();
						m.put("itemCode", itemCode);
						item = (ItemValue) getDelegator().findByPrimaryKeyCache(
								"Item", m);

						if (item != null) {
							String url = item
									.getStringBlankIfNull("websiteUrl");
							// An item with its own websiteUrl is sent there with a 301; the chain
							// still runs afterwards from the finally block, and the redirected
							// attribute tells later code.
							if (!url.isEmpty()) {
								url = buildCustomUrl(url, httpRequest); 
								HttpServletResponse httpServletResponse = (HttpServletResponse)response;
								httpServletResponse.setStatus(HttpServletResponse.SC_MOVED_PERMANENTLY);
								httpServletResponse.setHeader("Location", url);
								httpServletResponse
										.setHeader("Connection", "close");
								request.setAttribute("redirected", true);
							} else {
								httpRequest.setAttribute("item", item);
								httpRequest.setAttribute("detailContent",
										new DetailContent(item, website));
							}
						}

					} else if (lastPiece.matches("itemgroup-[0-9a-zA-Z -]+.html")
							|| lastPiece.matches("itemgroup-[0-9a-zA-Z -]+")) {
						String tmpStr = lastPiece
								.replaceFirst("itemgroup-", "");
						tmpStr = tmpStr.replaceFirst(".html", "");
						// The pattern allows letters and spaces, but the remainder must parse as a
						// long; otherwise the exception is caught below and logged, and the chain
						// continues with nothing selected.
						itemAttributeGroupId = new Long(tmpStr);
						Map m = new HashMap();
						m.put("itemAttributeGroupId", new Long(
								itemAttributeGroupId.longValue()));
						itemAttribGroupValue = (ItemAttributeGroupValue) getDelegator()
								.findByPrimaryKeyCache("ItemAttributeGroup", m);
						httpRequest.setAttribute("itemGroup",
								itemAttribGroupValue);
						httpRequest.setAttribute("detailContent",
								new DetailContent(itemAttribGroupValue, website));
						httpRequest.setAttribute("itemAttributeGroupId",
							itemAttributeGroupId);
					} else if (lastPiece.matches("i-[0-9]+.html")
							|| lastPiece.matches("i-[0-9]+")) {
						itemCode = lastPiece.replaceFirst("i-", "");
						itemCode = itemCode.replaceFirst(".html", "");
						// i-42 gives itemId 42; with digits only, parsing fails only past the
						// range of long.
						itemId = new Long(itemCode);

						Map m = new HashMap();
						m.put("itemId", itemId);
						item = (ItemValue) databaseUtil.getJustOneNullIfAbsent("Item", m);

						if (item != null) {
							String url = item
									.getStringBlankIfNull("websiteUrl");
							if (!url.isEmpty()) {
								url = buildCustomUrl(url, httpRequest); 
								HttpServletResponse httpServletResponse = (HttpServletResponse)response;
								httpServletResponse.setStatus(HttpServletResponse.SC_MOVED_PERMANENTLY);
								httpServletResponse.setHeader("Location", url);
								httpServletResponse
										.setHeader("Connection", "close");
								request.setAttribute("redirected", true);
							} else {
								httpRequest.setAttribute("itemCode", item
										.getString("itemCode"));
								httpRequest.setAttribute("item", item);

								httpRequest.setAttribute("detailContent",
										new DetailContent(item, website));
							}
						}
					} else if (lastPiece.matches("ig-[0-9]+.html")
							|| lastPiece.matches("ig-[0-9]+")) {
						String tmpStr = lastPiece.replaceFirst("ig-", "");
						tmpStr = tmpStr.replaceFirst(".html", "");

						itemAttributeGroupId = new Long(tmpStr);
						Map m = new HashMap();
						m.put("itemAttributeGroupId", new Long(
								itemAttributeGroupId.longValue()));
						// Looked up by primary key through the cache; a group with its own
						// websiteUrl is redirected the same way as an item.
						itemAttribGroupValue = (ItemAttributeGroupValue) getDelegator()
								.findByPrimaryKeyCache("ItemAttributeGroup", m);

						if (itemAttribGroupValue != null) {
							String url = itemAttribGroupValue
									.getStringBlankIfNull("websiteUrl");
							if (!url.isEmpty()) {
								url = buildCustomUrl(url, httpRequest); 
								HttpServletResponse httpServletResponse = (HttpServletResponse)response;
								httpServletResponse.setStatus(HttpServletResponse.SC_MOVED_PERMANENTLY);
								httpServletResponse.setHeader("Location", url);
								httpServletResponse
										.setHeader("Connection", "close");
								request.setAttribute("redirected", true);
							} else {
								httpRequest.setAttribute("itemGroup",
										itemAttribGroupValue);
								httpRequest.setAttribute("detailContent",
										new DetailContent(
												itemAttribGroupValue, website));
								httpRequest.setAttribute("itemAttributeGroupId",
										itemAttributeGroupId);
							}
						}
					} else if (lastPiece.matches("itemSearchPage")) {

						// Here the id comes from the itemId request parameter; if it is absent or
						// not numeric, the constructor throws and the catch below logs it. Only
						// the first matching row is used.
						itemId = new Long(request.getParameter("itemId"));
						Map m = new HashMap();
						m.put("itemId", itemId);
						List l = delegator.findByAnd("Item", m);
						if (l.size() > 0) {
							item = (ItemValue) l.get(0);

							httpRequest.setAttribute("item", item);
							httpRequest.setAttribute("itemCode", item
									.getString("itemCode"));

							httpRequest.setAttribute("detailContent",
									new DetailContent(item, website));
							httpRequest.setAttribute("itemSearchPage",
									Boolean.TRUE);
						}
					}

					// Defaults to FALSE on every request with a non-empty path, and is set to TRUE
					// only when something was selected.
					request.setAttribute("usePreviousCatalogNodeIfAvailable",
							Boolean.FALSE);
					if (item != null || itemAttribGroupValue != null) {
						request.setAttribute(
								"usePreviousCatalogNodeIfAvailable",
								Boolean.TRUE);
						PageDefinition websitePage = (PageDefinition) request
								.getAttribute("websitePage");
						// A page set by an earlier filter is kept; otherwise the website's detail
						// page is wrapped in a PageDocumentFinder along with the website's
						// template.
						if (websitePage == null) {
							//can't find a set page, try and get it attached to the website
							websitePage = website.getDetailPage(httpRequest);

							PageDocumentFinder pdf = new PageDocumentFinder();
							pdf.setTemplate(website.getTemplate());
							pdf.setWebsite(website);
							pdf.setPageDefinition(websitePage);

							request.setAttribute("websitePage", pdf);

						} 
						System.out.println("ITEM SELECTION  URL: LAST PIECE::::::::::::::::::::::::;  " + lastPiece);
						// Keeps the extension-less last piece, such as i-42, in the session for
						// add-to-cart.
						session.setAttribute("previousUrlForAddToCart",
								lastPiece);
						
						Map eventMap=new HashMap();
						eventMap.put("eventType","ViewItem");

						// referenceId is the item's itemId or, for a group, the parsed id, which
						// is null when the group was found by websiteUrl.
						if (item != null) {
							eventMap.put("entityName", "Item");
							eventMap.put("referenceId", item.getLong("itemId"));
						} else {
							eventMap.put("entityName", "ItemAttributeGroup");
							eventMap.put("referenceId",
									itemAttributeGroupId);
						}
						request.setAttribute("eventMap", eventMap);
					}
				}
			}

		} catch (Exception ex) {
			// Any failure is printed and the method returns, but the finally block still passes
			// the request down the chain with whatever attributes were set before the failure.
			ex.printStackTrace();
			return;
		} finally {
			chain.doFilter(request, response);
		}
	}

	private String buildCustomUrl(String itemSpecificPortion, 
			HttpServletRequest request) {
		System.out.println("server Port"+request.getServerPort());
		String url=itemSpecificPortion;
		if(!url.endsWith(".html") && !url.endsWith(".htm")){
			url= url + ".html";
		}
		// A null, empty or / context path adds nothing to the URL.
		if (request.getContextPath() != null && !request.getContextPath().isEmpty() && !(request.getContextPath().equals("/"))) {
			url = request.getContextPath().replaceFirst("/", "") + "/" + url;
		}
		if(request.getServerPort()!=80 && request.getServerPort()!=443 && request.getServerPort()!=-1){
			url = request.getServerName() + ":" + request.getServerPort() + "/"
					+ url;
		}else {
			url = request.getServerName()+"/"+url;
		}
		
		if(request.isSecure()){
			url="https://"+url;
		} else{
			url="http://"+url;
		}
		return url;
	}

	public void destroy() {
	}
}
