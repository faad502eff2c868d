/*
 * Builds menu and lookup views of a cart catalog, a tree of CatalogNode rows below the catalog's
 * root node, each linked to a CartCategory. getCategoryHierarchyList flattens the tree in display
 * order into MenuHierarchyNode entries. It marks the path to a target node, given as a node or as
 * URL segments, as expanded, and stores that node and its category in the selected fields. getNode
 * resolves URL segments to a node, and getCatalogItems collects every item and attribute group
 * under the catalog into a temporary table. getCartItemCollection reads the selected node, so it
 * relies on an earlier hierarchy call or setter.
 */
package com.fenvovex.rules;

import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.MapMaker;
import com.fenvovex.util.TempTable;
import com.fenvovex.web.CartItemCollection;
import com.fenvovex.web.MenuHierarchyNode;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericEntityException;

public class CartCatalogValue extends BaseValue {

  /**
   * Written by the hierarchy methods and read by getCartItemCollection; holds whatever the last
   * hierarchy call chose.
   */
  private CartCategoryValue selectedCartCategory = null;
  private CatalogNodeValue selectedCatalogNode = null;
  /**
   * Holds the last isDefaultCatalog result; that method recomputes it on every call.
   */
  private Boolean isDefault = null;

  public void setSelectedCartCategory(CartCategoryValue cartCategory){
    this.selectedCartCategory = cartCategory;
  }

  public CartCategoryValue getSelectedCartCategory(){
    return this.selectedCartCategory;
  }

  public boolean isUsedByWebsite(WebsiteValue website) throws GenericEntityException {

  	// True when this catalog belongs to the website directly; otherwise any catalog that names
  	// this one as its altCartCatalogId and belongs to the website also counts.
  	if (getAsLong("websiteId") == website.getAsLong("websiteId")) {
  		return true;
  	}
  	Map conditionsMap = new HashMap();
  	conditionsMap.put("altCartCatalogId", getLong("cartCatalogId"));
  	List catalogs = getDelegator().findByAnd("CartCatalog", conditionsMap);
  	Iterator it = catalogs.iterator();
  	while (it.hasNext()) {
  		CartCatalogValue catalog = (CartCatalogValue)it.next();
  		if (catalog.getAsLong("websiteId") == website.getAsLong("websiteId")) {
  			return true;
  		}
  	}
  	return false;
  }

  public void setSelectedCatalogNode(CatalogNodeValue catalogNode){
    this.selectedCatalogNode = catalogNode;
  }

  public CatalogNodeValue getSelectedCatalogNode(){
    return this.selectedCatalogNode;
  }

  public List getCategoryHierarchyList(CatalogNodeValue catalogNode) throws GenericEntityException{

    DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(this.getDelegator());

    // get this node and its parents below the root
    List<CatalogNodeValue> openNodes = new LinkedList<CatalogNodeValue>();
    CatalogNodeValue tmpNode = catalogNode;
    // Walks up parent links, inserting each node at the front, until it reaches a node whose
    // parent id is 0, which is left out. With root R (parent 0), A under R and B under A, starting
    // at B gives [A, B], matching depths 0 and 1 in getKids.
    while(tmpNode.getAsLong("parentCatalogNodeId") != 0){
      openNodes.add(0, tmpNode);
      tmpNode= (CatalogNodeValue) dbUtil.getJustOne("CatalogNode", "catalogNodeId", tmpNode.getLong("parentCatalogNodeId"));
    }

    CatalogNodeValue rootNode = (CatalogNodeValue) this.getRelatedOneCache("CatalogNode");
    // An empty path, when the given node's own parent id is 0, selects the root and its category;
    // getKids then marks nothing as selected.
    if(openNodes == null || openNodes.size() == 0){
      this.selectedCatalogNode = rootNode;
      this.selectedCartCategory = (CartCategoryValue) rootNode.getRelatedOneCache("CartCategory");
    }
    String initURL = "";
    if (!isDefaultCatalog()){
    	initURL = "/" + this.getString("urlText");
    }
    List kids = new LinkedList();
    // Depth -1 makes the root's children depth 0, and expanded true lets the first level show.
    kids.addAll(getKids(rootNode, -1, true, true, openNodes));
    return kids;

  }

  /**
   * Recursive pre-order walk: each child is emitted followed by its whole subtree, so the flat
   * list reads top to bottom as the menu. Nodes under collapsed parents are still emitted, with
   * show taken from the parent's expanded flag.
   */
  private List getKids(CatalogNodeValue parentCatalogNode, int depth, boolean selected, 
      boolean expanded, List<CatalogNodeValue> openNodes) throws GenericEntityException {

    List returnList = new LinkedList();

    // get the kids
    List orderBy = new LinkedList();
    orderBy.add("displayOrder");
    List kids = parentCatalogNode.getRelatedCache("CatalogNode", orderBy);

    depth++;
    
    //See if need to expand this particular node
    for (int i = 0; i<kids.size(); i++) {
      CatalogNodeValue catalogNode = (CatalogNodeValue) kids.get(i);
      CartCategoryValue cartCategory = (CartCategoryValue) catalogNode.getRelatedOneCache("CartCategory");
      MenuHierarchyNode node = new MenuHierarchyNode();
      node.setCatalogNode(catalogNode);
      if(cartCategory != null){
        node.setLinkText(catalogNode.get("catalogNodeId") + " " + cartCategory.getString("description"));
      }
      node.setDepth(depth);

      // determine if this node should be expanded
      boolean tmpExpanded = expanded;

      String nodeUrlText = "";
      CatalogNodeValue nodeAtDepth = null;
      // Past the end of the path there is nothing to match, so these children stay collapsed.
      if(depth <= (openNodes.size()-1)){
    	  nodeAtDepth = openNodes.get(depth);
      }
      // A child expands only when it is the path node at this depth and its parent expanded; the
      // last path entry becomes the selection.
      if(depth <= (openNodes.size()-1) && catalogNode.getAsLong("catalogNodeId") == nodeAtDepth.getAsLong("catalogNodeId") && expanded){
        tmpExpanded = true;
        if(depth == (openNodes.size()-1)){
          this.setSelectedCatalogNode(catalogNode);
          this.setSelectedCartCategory(cartCategory);
          node.setSelected(true);
        }
      }else{
        tmpExpanded = false;
      }
      node.setExpanded(tmpExpanded);
      node.setShow(expanded);

      // set the URL
      nodeUrlText = catalogNode.getStringBlankIfNull("urlText");
      node.setUrl(nodeUrlText);

      returnList.add(node);
      returnList.addAll(getKids(catalogNode, depth, selected, tmpExpanded, openNodes));
    }
    return returnList;
  }

  public List getCategoryHierarchyList(List urlText) throws GenericEntityException{

    CatalogNodeValue rootNode = (CatalogNodeValue) this.getRelatedOneCache("CatalogNode");
    // With no URL segments the root node and its category are selected up front.
    if(urlText == null || urlText.size() == 0){
      this.selectedCatalogNode = rootNode;
      this.selectedCartCategory = (CartCategoryValue) rootNode.getRelatedOneCache("CartCategory");
    }
    String initURL = "";
    if (!isDefaultCatalog()){
    	initURL = "/" + this.getString("urlText");
    }

    List kids = new LinkedList();
    // The base URL is empty for the default catalog and "/" plus the catalog's urlText otherwise.
    kids.addAll(getKids(rootNode, -1, true, true, initURL, urlText));

    return kids;

  }

  public boolean isDefaultCatalog() throws GenericEntityException {

    try {
      WebsiteValue website = (WebsiteValue) this.getRelatedOneCache("Website");
      DatabaseUtil databaseUtil = DatabaseUtil.getDatabaseUtil(getDelegator());
      // The default catalog is the one that the related website names in its cartCatalogId.
      CartCatalogValue defaultCartCatalogValue = (CartCatalogValue) databaseUtil.getJustOneNullIfAbsent("CartCatalog", MapMaker.get("cartCatalogId",website.getLong("cartCatalogId")));

      long lhs = defaultCartCatalogValue.getLong("cartCatalogId");
      long rhs = this.getLong("cartCatalogId");
      isDefault = new Boolean(lhs == rhs);
    }catch(Exception e){
      isDefault = Boolean.FALSE;
    }

    return isDefault.booleanValue();
  }

  /**
   * Same walk as the node-based overload, but each level matches against a urlText segment and a
   * URL is built for every node.
   */
  private List getKids(CatalogNodeValue parentCatalogNode, int depth, boolean selected, boolean expanded, String url, 
      List urlText) throws GenericEntityException {

    List returnList = new LinkedList();

    // get the kids
    List orderBy = new LinkedList();
    orderBy.add("displayOrder");
    List kids = parentCatalogNode.getRelatedCache("CatalogNode", orderBy);

    depth++;

    //See if need to expand this particular node
    for (int i = 0; i<kids.size(); i++) {
      CatalogNodeValue catalogNode = (CatalogNodeValue) kids.get(i);
      CartCategoryValue cartCategory = (CartCategoryValue) catalogNode.getRelatedOneCache("CartCategory");
      MenuHierarchyNode node = new MenuHierarchyNode();
      node.setCatalogNode(catalogNode);
      if(cartCategory != null){
        node.setLinkText(catalogNode.get("catalogNodeId") + " " + cartCategory.getString("description"));
      }
      node.setDepth(depth);

      // determine if this node should be expanded
      boolean tmpExpanded = expanded;

      String nodeUrlText = "";
      if(depth <= (urlText.size()-1)){
        nodeUrlText = (String) urlText.get(depth);
      }
      // Match is by suffix: a node urlText of "/tools" matches the segment "tools".
      if(depth <= (urlText.size()-1) && catalogNode.getStringBlankIfNull("urlText").endsWith(nodeUrlText) && expanded){
        tmpExpanded = true;
        if(depth == (urlText.size()-1)){
          this.setSelectedCatalogNode(catalogNode);
          this.setSelectedCartCategory(cartCategory);
          node.setSelected(true);
        }
      }else{
        tmpExpanded = false;
      }
      node.setExpanded(tmpExpanded);
      node.setShow(expanded);

      // set the URL
      nodeUrlText = catalogNode.getStringBlankIfNull("urlText");
      // A urlText starting with "/" is used as is; otherwise it is appended to the parent URL, so
      // with base "" the children "tools" then "saws" get "/tools" and "/tools/saws", and under a
      // non-default catalog "pro" the first becomes "/pro/tools".
      if(nodeUrlText.startsWith("/")){
        node.setUrl(nodeUrlText);
      }else{
        node.setUrl(url + "/" + catalogNode.getString("urlText"));
      }


      returnList.add(node);
      // Passing node.getUrl() makes each child's URL build on its parent's.
      returnList.addAll(getKids(catalogNode, depth, selected, tmpExpanded, node.getUrl(), urlText));
    }
    return returnList;
  }

  public CatalogNodeValue getNode(List urlText) throws GenericEntityException {
    CatalogNodeValue catalogNode = null;

    // set this catalog as the parent node
    CatalogNodeValue parentNode = (CatalogNodeValue) this.getRelatedOneCache("CatalogNode");

    if(urlText == null || urlText.size() == 0){
      return parentNode;
    }
    // First tries a direct lookup of "/" plus the last segment, so ["tools","saws"] looks for
    // urlText "/saws" anywhere in the table.
    String tmpUrl = "/" + (String) urlText.get(urlText.size()-1);
    catalogNode = (CatalogNodeValue) this.getDatabaseUtil().getJustOne("CatalogNode", "urlText", tmpUrl);

    if(catalogNode == null){
      //catalogNode starting with the root node going down the hierarchical structure
      for(int i = 0; i < urlText.size(); i++){
        Map conditionsMap = new HashMap();
        List tmpList = new LinkedList();

        // tmpList was just created empty, so this query runs on every step.
        if(tmpList.size() == 0){
          conditionsMap.put("parentCatalogNodeId", parentNode.get("catalogNodeId"));
          conditionsMap.put("urlText", urlText.get(i));
          tmpList = this.getDelegator().findByAndCache("CatalogNode", conditionsMap);
        }

        if(tmpList.size() > 0){
          parentNode = (CatalogNodeValue) tmpList.get(0);
        }else{
          parentNode = null;
        }
        if(parentNode == null){
          // cannot find hierarchy therefore return a null node
          catalogNode = null;
          break;
        }else{
          catalogNode = parentNode;
        }
      }
    }

    return catalogNode;
  }
  
  
  /**
   * returns a temp table of all items in the website
   * @return
   * @throws GenericEntityException
   */
  public TempTable getCatalogItems() throws GenericEntityException {
	  
	  System.out.println ("GETTING ALL CATALOG ITEMS OF WEBSITE ");
	  
	  TempTable catalogItems = new TempTable(this.getDelegator());
	  catalogItems.addField("entityName", "char60", true);
	  catalogItems.addField("referenceId", "numeric-int", true);
	  // The table must exist before the rows below are inserted.
	  catalogItems.create();

	  // Covers every node below this catalog's catalogNodeId, at any depth.
	  List nodesList = this.getNodes(this.getLong("catalogNodeId"));
	  Map categoriesMap = getCategories(nodesList);
	  Map items = getItems(categoriesMap);
	  
      List itemList = new LinkedList();
      itemList.addAll(items.values());
	  
	  for (int i=0; i < itemList.size(); i++){
		  Map item = (HashMap) itemList.get(i);
	      // Each map holds just the entityName and referenceId keys, matching the table's two
	      // fields.
	      getDelegator().create(catalogItems.getEntityName(), item);	      
	  }
	  
	  System.out.println ("TOTAL ITEMS FOUND : "+ itemList.size());
	  
	  return catalogItems;
	  
  }
  
  /**
   * Direct children only, ordered by displayOrder and read without the cache.
   */
  public List getMyNodes() throws GenericEntityException{
      Map conditionsMap = new HashMap();
      conditionsMap.put("parentCatalogNodeId", get("catalogNodeId"));
      List orderBy =  new LinkedList();
      orderBy.add("displayOrder");
      List catalogNodes = getDelegator().findByAnd("CatalogNode",conditionsMap,orderBy);
      return catalogNodes;
  }
  
  /**
   * Returns a list of catalog nodes under a parent catalog node
   * @param parentCatalogNodeId
   * @return
   * @throws GenericEntityException
   */
  public List getNodes(Long parentCatalogNodeId) throws GenericEntityException{
	  
	  List returnList = new LinkedList();

      Map conditionsMap = new HashMap();
      conditionsMap.put("parentCatalogNodeId", parentCatalogNodeId);
      List newNodes = this.getDelegator().findByAnd("CatalogNode",conditionsMap);
      
      for (int i = 0; i < newNodes.size(); i++){
    	  CatalogNodeValue catalogNode = (CatalogNodeValue) newNodes.get(i);
    	  returnList.add(newNodes.get(i));
    	  returnList.addAll(getNodes(catalogNode.getLong("catalogNodeId")));
      }

      return returnList;
  }
  
  
  private Map getCategories(List nodes) throws GenericEntityException{
	  
	  Map returnCategories = new HashMap();

 	  // Keyed by cartCategoryId, so a category reached through several nodes appears once; nodes
 	  // whose category is missing are logged and skipped.
 	  for (int i = 0; i < nodes.size(); i++){	  		  

	      Map conditionsMap = new HashMap();
		  CatalogNodeValue node = (CatalogNodeValue) nodes.get(i);
	      conditionsMap.put("cartCategoryId", node.getLong("cartCategoryId"));
	      CartCategoryValue category = (CartCategoryValue) getDatabaseUtil().getJustOneNullIfAbsent("CartCategory", conditionsMap);	      

	      if (category != null) {
	    	  System.out.println ("Cart Category Id: "+ category.getLong("cartCategoryId") +" - "+ category.getString("description"));
	    	  returnCategories.put(category.get("cartCategoryId"),category);
	      } else {
	    	  System.out.println ("CART CATEGORY NOT FOUND FOR  cartCategoryId "+ node.getLong("cartCategoryId"));
	      }
	      
 	  }
 	  
 	  return returnCategories;
 	  
  }
  

  /**
   * returns list of items and item attribute groups
   * @param categories
   * @return
   * @throws GenericEntityException
   */
  private Map getItems(Map categories) throws GenericEntityException{
	  
	  Map returnItems = new HashMap();
	  
	  Collection categoryValues = categories.values();
      List categoryList = new LinkedList();
      categoryList.addAll(categoryValues);
      
	  // Header printed before the per-item not-found lines below.
	  System.out.println ("ITEMS NOT FOUND ---------------  ");

	  for (int i = 0; i < categoryList.size(); i++){
		  
	      CartCategoryValue category = (CartCategoryValue) categoryList.get(i);

          Map conditionsMap = new HashMap();
          conditionsMap.put("cartCategoryId", category.getLong("cartCategoryId"));

	      List itemCategories = getDelegator().findByAnd("ItemCategory", conditionsMap);
	      
	      for (int j=0; j < itemCategories.size(); j++){
	    	  ItemCategoryValue itemCategory = (ItemCategoryValue) itemCategories.get(j);
	    	  
	    	  long itemAttributeGroupId = itemCategory.getAsLong("itemAttributeGroupId");
	    	  
		      DatabaseUtil databaseUtil = DatabaseUtil.getDatabaseUtil(getDelegator());
	    	  
	    	  Map itemMap = new HashMap();
		      	    	  
	    	  // Rows with a non-zero itemAttributeGroupId become ItemAttributeGroup entries; the
	    	  // others are resolved by itemCode to an Item.
	    	  if (itemAttributeGroupId != 0){
	    		  itemMap.put("referenceId", itemAttributeGroupId);
	    		  itemMap.put("entityName", "ItemAttributeGroup");
	    		  // Keyed by the map's hash, which depends only on its entries, so the same group
	    		  // or item listed in several categories collapses to one entry.
	    		  returnItems.put(itemMap.hashCode(), itemMap);
	    	  } else {	    		  
			      ItemValue item = (ItemValue) databaseUtil.getJustOne("Item", "itemCode", itemCategory.getString("itemCode"));
			      
			      if (item != null) {
			          itemMap.put("referenceId", item.getLong("itemId"));
			    	  itemMap.put("entityName", "Item");
			          returnItems.put(itemMap.hashCode(), itemMap);
			      } else {
			    	  System.out.println ("ITEM NOT FOUND FOR itemCode "+ itemCategory.getString("itemCode") + " IN cartCategoryId "+ category.getLong("cartCategoryId"));		    	  
			      }	    		  	    		  
	    	  }
	      }	      
      	  
	  }
	  
	  return returnItems;
	  
  }
  
  /**
   * Gets the cart item collection of the selected catalog node
   * @return
   * @throws GenericEntityException
   */
  public CartItemCollection getCartItemCollection() throws GenericEntityException{
	  // Returns null until a hierarchy call or setter has chosen a node.
	  CatalogNodeValue catalogNode = this.getSelectedCatalogNode();
	  if (catalogNode != null) {
		  return this.getSelectedCatalogNode().getCartItemCollection();
	  } else {
		  return null;
	  }
  }
  
}
