/*
 * Wraps a catalog node row in a tree where each node points to its parent through
 * parentCatalogNodeId, and a parent id of 0 marks a root that sits under the CartCatalog row
 * sharing its catalogNodeId. Most methods walk this chain upward one parent at a time through
 * DatabaseUtil to work out depth, owning catalog, URLs and breadcrumbs. Others read the linked
 * CartCategory, Manufacturer, ItemCategory or child rows. No state is kept on the object between
 * calls; each method does its own lookups.
 */
package com.fenvovex.rules;

import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.web.CartItemCollection;
import com.fenvovex.web.WebUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;

public class CatalogNodeValue extends BaseValue {

	/**
	 * Takes the first non-blank value in a fixed order: the node's description, the category's
	 * description, the node's urlText, the category's urlText, and finally a marker carrying the
	 * node id.
	 */
	public String getDisplayDescription() throws GenericEntityException {
		String description = this.getString("description"); 
		if (description != null && description.trim().length() > 0) {
			return description; 
		}
		
		CartCategoryValue cartCategory = (CartCategoryValue) this.getRelatedOne("CartCategory");		
		if (cartCategory != null) {
			description = cartCategory.getString("description");
			if (description != null && description.trim().length() > 0) {
				return description;
			}
		}

		description = this.getString("urlText");
		if (description != null && description.trim().length() > 0) {
			return description;
		}

		if (cartCategory != null) {
			description = cartCategory.getString("urlText");
			if (description != null && description.trim().length() > 0) {
				return description;
			}
		}
		
		return "NO DESCRIPTION - " + this.get("catalogNodeId");
	}

	/**
	 * Recurses to the parent until it reaches a node with parent id 0, which counts as depth 1, so
	 * a node two levels below such a root returns 3.
	 */
	public int getDepth() throws GenericEntityException {
		DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(this.getDelegator()); 
		if (this.getAsLong("parentCatalogNodeId") == 0) {
			return 1; 
		} else {			
			CatalogNodeValue catalogNode = (CatalogNodeValue) dbUtil.getJustOne(
					"CatalogNode", "catalogNodeId", this.getLong("parentCatalogNodeId")); 
			return catalogNode.getDepth() + 1;
		}
	}

	/**
	 * Recurses up the parent chain and, at the root, loads the CartCatalog keyed by that root's
	 * catalogNodeId.
	 */
	public CartCatalogValue getCartCatalog() throws GenericEntityException {
		long parentNodeId = this.getLong("parentCatalogNodeId"); 
		DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(this.getDelegator());
		if (parentNodeId == 0) {
				CartCatalogValue cartCatalog = (CartCatalogValue) dbUtil.getJustOne("CartCatalog", 
						"catalogNodeId", this.getLong("catalogNodeId")); 
				return cartCatalog; 
		} else {
			CatalogNodeValue catalogNode = (CatalogNodeValue) dbUtil.getJustOne("CatalogNode",
					"catalogNodeId", this.getLong("parentCatalogNodeId")); 
			return catalogNode.getCartCatalog();
		}
	}
	
	/**
	 * Returns the WebsitePage of the first ItemCategory matching this node's cartCategoryId and
	 * the group. With no match or no page, it falls back to the catalog's defaultItemWebsitePage,
	 * so it returns null only when both are absent.
	 */
	public WebsitePageValue getWebsitePageByItemGroup(Long itemAttributeGroupId, CartCatalogValue cartCatalog) throws GenericEntityException {
		CartCategoryValue cartCategory = (CartCategoryValue) this.getRelatedOneCache("CartCategory");
		Map criteria = new HashMap(); 
		criteria.put("cartCategoryId", this.get("cartCategoryId")); 
		criteria.put("itemAttributeGroupId", itemAttributeGroupId); 
		List itemCategories = this.getDelegator().findByAnd("ItemCategory", criteria); 
		System.out.println("LIST SIZE: " + itemCategories.size()); 
		System.out.println("MAP: " + criteria); 
		WebsitePageValue websitePage = null; 
		if (itemCategories.size() > 0) {		
			ItemCategoryValue itemCategory = (ItemCategoryValue)itemCategories.get(0); 
			websitePage = (WebsitePageValue)itemCategory.getRelatedOneCache("WebsitePage");
		}
		if (websitePage == null) {
			websitePage = (WebsitePageValue)cartCatalog.getRelatedOneCache("defaultItemWebsitePage");
		}
		return websitePage;
	}

	/**
	 * Same lookup as getWebsitePageByItemGroup, keyed by item code.
	 */
	public WebsitePageValue getWebsitePageByItemCode(String itemCode, CartCatalogValue cartCatalog) throws GenericEntityException {
		CartCategoryValue cartCategory = (CartCategoryValue) this.getRelatedOneCache("CartCategory");
		Map criteria = new HashMap(); 
		criteria.put("cartCategoryId", this.get("cartCategoryId")); 
		criteria.put("itemCode", itemCode); 
		List itemCategories = this.getDelegator().findByAnd("ItemCategory", criteria); 
		WebsitePageValue websitePage = null; 
		if (itemCategories.size() > 0) {		
			ItemCategoryValue itemCategory = (ItemCategoryValue)itemCategories.get(0); 
			websitePage = (WebsitePageValue)itemCategory.getRelatedOneCache("WebsitePage");
		}
		if (websitePage == null) {
			websitePage = (WebsitePageValue)cartCatalog.getRelatedOneCache("defaultItemWebsitePage");
		}
		return websitePage;
	}
	
	/**
	 * Any failure is printed and replaced by a fixed placeholder, so callers of this override
	 * never see an exception.
	 */
	@Override
	public String getRelativeUrl() {
		try {
			return this.getCustomUrl();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return "UNKNOW URL"; 
	}

	public String getCustomUrl() throws GenericEntityException {
		return this.getCustomUrl(null); 
	}
	
	/**
	 * A urlText starting with / is a complete path that only gets paging and .html. Otherwise the
	 * path is rebuilt from the ancestors by getMyUrl, and an empty result stays empty. For /shoes
	 * with pageNumber 3 the result is /shoes/page-3.html, while page 1 or an unparsable number
	 * gives /shoes.html.
	 */
	public String getCustomUrl(Map productListingInfo) throws GenericEntityException {
		String returnUrl = "/"; 
		String url = this.getString("urlText"); 
		if (url == null || url.trim().length() <= 0 || !url.substring(0, 1).equals("/")) {
			if (this.getMyUrl() == null || this.getMyUrl().trim().length() == 0) {
				return ""; 
			} else {
				return this.getMyUrl().trim() + ".html"; 
			}
		} else {
			if (productListingInfo != null) {
				String pageNumber = (String)productListingInfo.get("pageNumber"); 
				if (pageNumber != null) {
					int i = 1;
					try {
						i = Integer.parseInt(pageNumber);
					} catch (Exception ex) {
						i = 1; 
					}
					if (i > 1) {
						url = url.trim() + "/page-" + pageNumber.trim(); 
					}
				}
			}
			if (url == null || url.trim().length() == 0) {
				return ""; 
			} else {
				return url.trim() + ".html"; 
			}
		}		
	}

	/**
	 * Builds a slash-joined path from the catalog down, with no leading slash. For catalog text
	 * store and nodes tools and saws below the root it returns store/tools/saws, because a root
	 * contributes its catalog's urlText instead of its own.
	 */
	public String getMyUrl() throws GenericEntityException {
		DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(this.getDelegator()); 
		String url = this.getString("urlText");
		CatalogNodeValue parentCatalogNode = 
			(CatalogNodeValue)dbUtil.getJustOne("CatalogNode", "catalogNodeId", this.getLong("parentCatalogNodeId"), true);
		if (parentCatalogNode == null) {
			CartCatalogValue cartCatalog = (CartCatalogValue)dbUtil.getJustOne("CartCatalog", "catalogNodeId", this.getLong("catalogNodeId"), true); 	
			url = cartCatalog.getString("urlText");
		} else {			
			url = parentCatalogNode.getMyUrl() + "/" + url; 
		}
		return url; 
	}

	public List getMyChildren() throws GenericEntityException {
		Map criteria = new HashMap(); 
		criteria.put("parentCatalogNodeId", this.get("catalogNodeId")); 
		List orderBy = new LinkedList(); 
		orderBy.add("displayOrder"); 
		List children = this.getDelegator().findByAnd("CatalogNode", criteria, orderBy); 		
		return children; 
	}
	
	/**
	 * Recurses into each related node before removing it, so descendants go before their
	 * ancestors; this node itself is not removed.
	 */
	public void deleteMyChildren() throws GenericEntityException {
		List children = this.getRelated("CatalogNode");
		Iterator it = children.iterator(); 
		while (it.hasNext()) {
			CatalogNodeValue catalogNode = (CatalogNodeValue)it.next(); 
			catalogNode.deleteMyChildren(); 
			catalogNode.remove(); 
		}
	}
	
	/**
	 * Each of the four activity flags treats a missing value as 1, so a node is active by default;
	 * any other stored value, such as 0, makes it inactive.
	 */
	public boolean getIsActiveWithUser() {
		long flag = this.getAsLong("activeWithUser", 1L); 
		if (flag == 1) {
			return true; 
		} else {
			return false; 
		}
	}
	
	public boolean getIsActiveWithoutUser() {
		long flag = this.getAsLong("activeWithoutUser", 1L); 
		if (flag == 1) {
			return true; 
		} else {
			return false; 
		}
	}
	
	public boolean getIsActiveWithCart() {
		long flag = this.getAsLong("activeWithCart", 1L); 
		if (flag == 1) {
			return true; 
		} else {
			return false; 
		}		
	}

	public boolean getIsActiveWithoutCart() {
		long flag = this.getAsLong("activeWithoutCart", 1L); 
		if (flag == 1) {
			return true; 
		} else {
			return false; 
		}		
	}
	
	/**
	 * A missing securePage counts as not secure; only WebUtil.URL_SECURE_ONLY returns true.
	 */
	public boolean getIsSecurePage() {
		Long flag = this.getAsLong("securePage"); 
		if (flag != null && flag.intValue() == WebUtil.URL_SECURE_ONLY) {
			return true; 
		} else {
			return false; 
		}
	}

	/**
	 * Returns the urlText of the last breadcrumb, which is the entry nearest this node and already
	 * ends in .html. The list is rebuilt from the database on each call, and an empty list gives
	 * an empty string.
	 */
	public String getURLUpToRoot() throws GenericEntityException {
		String ret = ""; 
		if (this.getBreadCrumbUpToRoot().size() > 0) {
			Map breadLast = (Map)this.getBreadCrumbUpToRoot().get(this.getBreadCrumbUpToRoot().size() - 1);
			ret = (String)breadLast.get("urlText"); 
		}
		return ret; 
	}
	
	/**
	 * Collects one entry per level from this node upward, then reverses the list so the root comes
	 * first and turns relative pieces into cumulative paths. For catalog store above nodes tools
	 * and saws it yields /store.html, /store/tools.html and /store/tools/saws.html.
	 */
	public List<Map> getBreadCrumbUpToRoot() throws GenericEntityException {
		List<Map> ret = new LinkedList<Map>(); 
		DatabaseUtil dbUtil = this.getDatabaseUtil();
		CatalogNodeValue current = this; 
		Map criteria = null; 
		
		String curr = "/"; 
		while (current != null) {
			criteria = new HashMap<String, Object>(); 
			Map retMap = new HashMap<String, Object>(); 
			if (current != null) {
				// A root adds its catalog's entry instead of its own, and nothing when that
				// catalog is the default.
				if (current.getLong("parentCatalogNodeId") == 0) {				
					criteria.clear(); 
					criteria.put("catalogNodeId", current.getLong("catalogNodeId")); 
					CartCatalogValue value = (CartCatalogValue)dbUtil.getJustOne("CartCatalog", criteria); 
					if (value != null && !value.isDefaultCatalog()) {
						retMap = new HashMap<String, Object>(); 
						retMap.put("urlText", value.getString("urlText")); 
						retMap.put("displayText", "Catalog: " + value.getString("description")); 
						ret.add(retMap); 
					}
				} else {
					retMap = new HashMap<String, Object>(); 
					retMap.put("urlText", current.getString("urlText")); 
					retMap.put("displayText", current.getString("description")); 
					ret.add(retMap); 
				}
			}
			// The loop ends once no CatalogNode matches the parent id being looked up.
			criteria.put("catalogNodeId", current.getLong("parentCatalogNodeId")); 
			current = (CatalogNodeValue)dbUtil.getJustOne("CatalogNode", criteria);
		}

		Collections.reverse(ret); 
		
		// A piece starting with / stays absolute and does not extend the prefix used by later
		// pieces.
		for (int i = 0; i < ret.size(); i++) {
			Map pieceMap = ret.get(i); 
			String pieceUrl = (String)pieceMap.get("urlText"); 
			if (pieceUrl.startsWith("/")) {
				pieceMap.put("urlText", pieceUrl + ".html"); 
			} else {
				pieceMap.put("urlText", curr + pieceUrl + ".html"); 
				curr = curr + pieceUrl + "/"; 
			}
		}
		
		return ret; 
	}
	
	/**
	 * Returns raw urlText pieces from this node up to the catalog, unreversed and unjoined. This
	 * node's text always comes first, and a root ancestor adds its catalog's text even when that
	 * catalog is the default.
	 */
	public List<String> getURLPiecesUpToRoot() throws GenericEntityException {
		List<String> ret = new LinkedList<String>(); 
		ret.add(this.getString("urlText")); 
		DatabaseUtil dbUtil = this.getDatabaseUtil();
		CatalogNodeValue current = this; 
		while (current != null) {
			Map criteria = new HashMap<String, Object>();
			criteria.put("catalogNodeId", current.getLong("parentCatalogNodeId"));
			current = (CatalogNodeValue)dbUtil.getJustOne("CatalogNode", criteria);
			if (current != null) {
				if (current.getLong("parentCatalogNodeId") == 0) {
					criteria.clear(); 
					criteria.put("catalogNodeId", current.getLong("catalogNodeId")); 
					GenericValue value = (GenericValue)dbUtil.getJustOne("CartCatalog", criteria); 
					if (value != null) {
						ret.add(value.getString("urlText")); 	
					}					
				} else {
					ret.add(current.getString("urlText")); 
				}
			}
		}
		return ret; 
	}

	public CatalogNodeValue getParentCatalogNode() {
		CatalogNodeValue parentCatalogNode = null; 
		DatabaseUtil dbUtil = this.getDatabaseUtil();
        parentCatalogNode = (CatalogNodeValue)dbUtil.getJustOne("CatalogNode", "catalogNodeId", this.getLong("parentCatalogNodeId")); 
        return parentCatalogNode; 
	}
	
	/**
	 * Prefers the CartCategory, then the Manufacturer, skipping any id of 0 or less; returns null
	 * when neither resolves.
	 */
	public CartItemCollection getCartItemCollection() throws GenericEntityException {
		long cartCategoryId = this.getAsLong("cartCategoryId"); 
		long manufacturerId = this.getAsLong("manufacturerId"); 
		if (cartCategoryId > 0) {
			CartCategoryValue cartCategory = (CartCategoryValue)this.getRelatedOne("CartCategory"); 
			if (cartCategory != null) {
				return cartCategory; 
			}
		}
		if (manufacturerId > 0) {
			ManufacturerValue manufacturer = (ManufacturerValue)this.getRelatedOne("Manufacturer"); 
			if (manufacturer != null) {
				return manufacturer; 
			}
		}
		return null; 
	}

}
