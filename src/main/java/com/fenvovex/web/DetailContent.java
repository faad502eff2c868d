/*
 * Wraps either one item or one item attribute group, together with its web content for a given
 * website, to supply page text, detail links and the item's place in the catalog. Constructors
 * resolve the target from an ItemCategory row, a value object, or an entity name and id. The init
 * methods set the delegator, the target and the web content. Text getters read the web content
 * first and fall back to item fields when the value is blank. When a group is present, the link,
 * query and value getters use it ahead of the item.
 */
package com.fenvovex.web;

import com.fenvovex.rules.AttributeTypeValue;
import com.fenvovex.rules.BaseValue;
import com.fenvovex.rules.CartCategoryValue;
import com.fenvovex.rules.CatalogNodeValue;
import com.fenvovex.rules.ItemAttributeGroupValue;
import com.fenvovex.rules.ItemCategoryValue;
import com.fenvovex.rules.ItemValue;
import com.fenvovex.rules.WebContentValue;
import com.fenvovex.rules.WebsitePageValue;
import com.fenvovex.rules.WebsiteValue;
import com.fenvovex.util.DatabaseUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.condition.EntityComparisonOperator;
import org.ofbiz.entity.condition.EntityExpr;
import org.ofbiz.entity.model.DynamicViewEntity;
import org.ofbiz.entity.model.ModelKeyMap;

public class DetailContent {

    private WebContentValue webContent = null;
    private ItemValue item = null;
    /**
     * Set only when the content was built from an item rather than a group; getItemIdFromItemCode
     * reads it.
     */
    private ItemValue relatedItem = null;
    private ItemAttributeGroupValue itemAttributeGroup = null;
    private ItemCategoryValue itemCategoryValue = null;
    private GenericDelegator delegator = null;
    
    /**
     * An itemAttributeGroupId of 0 means the row points straight at an item. Otherwise both the
     * group and its item are loaded, and web content comes from the group.
     */
    public DetailContent(ItemCategoryValue itemCategory, WebsiteValue website) throws GenericEntityException {

      delegator = itemCategory.getDelegator();

      itemCategoryValue = itemCategory;

      long itemAttributeGroupId = itemCategory.getAsLong("itemAttributeGroupId");
 
      DatabaseUtil databaseUtil = DatabaseUtil.getDatabaseUtil(this.getDelegator());

      if (itemAttributeGroupId != 0L) { 

          this.itemAttributeGroup = (ItemAttributeGroupValue) databaseUtil.getJustOne("ItemAttributeGroup","itemAttributeGroupId",itemCategory.getLong("itemAttributeGroupId"), true);

	  // The item comes from the group's itemId.
	  this.item = (ItemValue) databaseUtil.getJustOne("Item","itemId",itemAttributeGroup.getLong("itemId"), true);

          if (itemAttributeGroup!=null) {
	      webContent = (WebContentValue)itemAttributeGroup.getWebContent(website);
	  }

      } else { 

	  // The related Item is read through the entity cache.
	  item = (ItemValue) (itemCategory.getRelatedOneCache("Item"));

	  relatedItem = item;

	  if (item!=null) {
	    webContent = (WebContentValue)item.getWebContent(website);
	  }
      }

    }

    public DetailContent(ItemValue item, WebsiteValue website) throws GenericEntityException {
	this.init(item,website);
    }

    public DetailContent(ItemAttributeGroupValue itemAttributeGroup, WebsiteValue website) throws GenericEntityException {
	this.init(itemAttributeGroup,website);
    }

    /**
     * Any entity name other than "Item" is treated as an ItemAttributeGroup id.
     */
    public DetailContent(GenericDelegator delegator, String entityName, Long referenceId, WebsiteValue website) throws GenericEntityException {
        DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(delegator);
	if (entityName.equals("Item")) {
	  ItemValue item = (ItemValue)dbUtil.getJustOne("Item","itemId",referenceId);
	  this.init(item,website);
	} else {
	  ItemAttributeGroupValue itemAttributeGroup = (ItemAttributeGroupValue)dbUtil.getJustOne("ItemAttributeGroup","itemAttributeGroupId",referenceId);
	  this.init(itemAttributeGroup,website);
	}
    }

    /**
     * The delegator is read from item before the null check, so item must not be null.
     */
    public void init(ItemValue item, WebsiteValue website) throws GenericEntityException {
        DatabaseUtil databaseUtil = DatabaseUtil.getDatabaseUtil(item.getDelegator());

        this.delegator = item.getDelegator();
        this.item = item;
	this.relatedItem = item;

        if (item!=null) {
          webContent = (WebContentValue)item.getWebContent(website,false);
        }
	
    }

    public void init(ItemAttributeGroupValue itemAttributeGroup, WebsiteValue website) throws GenericEntityException {

        this.delegator = itemAttributeGroup.getDelegator();
        DatabaseUtil databaseUtil = DatabaseUtil.getDatabaseUtil(itemAttributeGroup.getDelegator());
        this.itemAttributeGroup = itemAttributeGroup;
        webContent = (WebContentValue)databaseUtil.getJustOne("WebContent","referenceId",itemAttributeGroup.getLong("itemAttributeGroupId"),"entityName","ItemAttributeGroup",true);

        if (itemAttributeGroup!=null) {
          webContent = (WebContentValue)itemAttributeGroup.getWebContent(website,false);
        }
    	
    }

    public ItemAttributeGroupValue getItemGroup() throws GenericEntityException {
	return itemAttributeGroup;
    }

    /**
     * True whenever an item is held. This includes a group built from an ItemCategory row, because
     * that path also loads the group's item.
     */
    public boolean getIsItem() {
	if (item!=null) {
	    return true;
	} else {
	    return false;
	}
    }

    /**
     * Finds the item's or group's categories on this website by joining ItemCategory to
     * CartCategory on cartCategoryId. It then loads the catalog nodes of those categories and
     * returns the deepest one. Only a strictly greater depth replaces the pick, so with depths 1,
     * 3, 3 the first depth-3 node wins. Nodes of depth 0 are never returned, and null comes back
     * when nothing qualifies.
     */
    public CatalogNodeValue getPrimaryCatalogNode(WebsiteValue website) throws GenericEntityException {
	ItemCategoryValue icv = null;
	CatalogNodeValue cnv = null;
	List cnvs = new LinkedList();
	DatabaseUtil databaseUtil = null;
        List conditions = new LinkedList();

	if (itemAttributeGroup!=null) {
	    conditions.add(new EntityExpr("itemAttributeGroupId",EntityComparisonOperator.EQUALS,itemAttributeGroup.getLong("itemAttributeGroupId")));
            databaseUtil = DatabaseUtil.getDatabaseUtil(itemAttributeGroup.getDelegator());
	} else {
	    conditions.add(new EntityExpr("itemCode",EntityComparisonOperator.EQUALS,item.getString("itemCode")));
            databaseUtil = DatabaseUtil.getDatabaseUtil(item.getDelegator());
	}

	DynamicViewEntity dve = databaseUtil.getStarterDve("WebsiteCategories", "ItemCategory", "IC");

	dve.addMemberEntity("CC","CartCategory");

	dve.addAlias("CC","cartCategoryId","cartCategoryId",null,null,Boolean.FALSE,null);
	dve.addAlias("CC","websiteId","websiteId",null,null,Boolean.FALSE,null);
	// The view link pairs each ItemCategory row with its CartCategory so the websiteId alias can
	// filter it.
	dve.addViewLink("IC","CC",Boolean.FALSE, UtilMisc.toList(new ModelKeyMap("cartCategoryId","cartCategoryId")));

        conditions.add(new EntityExpr("websiteId",EntityComparisonOperator.EQUALS,website.getLong("websiteId")));

        Map getListMap = new HashMap();

	getListMap.put("dve",dve);
	getListMap.put("conditions",conditions);

	List l = databaseUtil.getList(getListMap);

	List inList = new LinkedList();

	for (int i=0;i<l.size();i++) {
	  BaseValue bv = (BaseValue)l.get(i);
	  inList.add(bv.getLong("cartCategoryId"));
	}

	conditions = new LinkedList();

	conditions.add(new EntityExpr("cartCategoryId",EntityComparisonOperator.IN,inList));

	l = databaseUtil.getList("CatalogNode",conditions);

	int currentDepth = 0;
	int maxDepth = 0;
	CatalogNodeValue returnValue = null;

	for (int i=0;i<l.size();i++) {
	    cnv = (CatalogNodeValue)l.get(i);
	    currentDepth = cnv.getDepth();
	    if (currentDepth>maxDepth) {
		maxDepth = currentDepth;
		returnValue = cnv;
	    }
	}

	return returnValue;

    }

    /**
     * Scans the ItemCategory rows for the group or item code in cartCategoryId order. Returns the
     * first CartCategory that belongs to the website, or null when none does.
     */
    public CartCategoryValue getPrimaryCartCategory(WebsiteValue website) throws GenericEntityException {
	CartCategoryValue cartCategory = null;
        Map m = new HashMap();
        DatabaseUtil databaseUtil = null;

	if (itemAttributeGroup!=null) {
	    m.put("itemAttributeGroupId", itemAttributeGroup.getLong("itemAttributeGroupId"));
            databaseUtil = DatabaseUtil.getDatabaseUtil(itemAttributeGroup.getDelegator());
	} else {
	    m.put("itemCode", item.getString("itemCode"));
            databaseUtil = DatabaseUtil.getDatabaseUtil(item.getDelegator());
	}

        List orderBy = new LinkedList();
        orderBy.add("cartCategoryId");

        List l = delegator.findByAnd("ItemCategory", m, orderBy);

        for (int i=0;i<l.size();i++) {

	    ItemCategoryValue itemCategory = (ItemCategoryValue)l.get(i);

	    Long cartCategoryId = itemCategory.getLong("cartCategoryId");

            // The ItemCategory query has already run, so the map is reused for the CartCategory
            // lookup.
            m.clear();
	    m.put("cartCategoryId",cartCategoryId);
	    m.put("websiteId",website.getLong("websiteId"));

            cartCategory = (CartCategoryValue)databaseUtil.getJustOneNullIfAbsent("CartCategory",m);
	    if (cartCategory!=null) {
		break;
	    }
	}

	return cartCategory;
    }

    /**
     * Null when no web content was found.
     */
    public WebsitePageValue getWebsitePage() throws GenericEntityException {
	if (webContent!=null) {
	    return (WebsitePageValue)webContent.getRelatedOneCache("WebsitePage");
	} 
        return null;
    }

    public GenericDelegator getDelegator() {
        return delegator;
    }

    /**
     * Always returns an empty string.
     */
    public String getShortDescription() {
	return "";
    }

    /**
     * Falls back to the item code when the header is missing or blank. If the header is null and
     * there is no item, the result is null.
     */
    public String getHeader() throws GenericEntityException { 
	String result = "";
	if (webContent != null) {
	  result = (String)webContent.getString("header");
        }
	if ((result==null || result.trim().length()==0) && item!=null) {
	    result = (String)item.getString("itemCode"); 
	}
        return result;
    }

    public String getDescription1() throws GenericEntityException { 
	String result = "";
	if (webContent != null) {
	    result = (String)webContent.getString("description1");
	}

	if ((result==null || result.trim().length()==0) && item!=null) {
	    result = (String)item.getString("description1");
	}

        return result;

    }

    /**
     * Unlike the other text getters, this starts from null, so it returns null when there is
     * neither web content nor an item.
     */
    public String getBody() throws GenericEntityException { 
	String result = null;

	if (webContent != null) {
	    result =  webContent.getString("body");
	}

	if ((result==null || result.trim().length()==0) && item!=null) {
	    result = item.getExtendedHTMLDescription();
	}

        return result;
    }

    public String getDescription2() throws GenericEntityException { 
	String result = "";
	if (webContent != null) {
	    result = (String)webContent.getString("description2");
        }

	if ((result==null || result.trim().length()==0) && item!=null) {
	    result = (String)item.getString("description2");
	}

        return result;

    }

    public String getLinkToDetail() throws GenericEntityException { 
	return getLinkToDetail(false);
    }

    /**
     * Plain links are "itemgroup-<id>.html" or "item-<trimmed code>.html", and "UNKNOWN" with no
     * suffix when there is no target. Special links use the stored websiteUrl, else "ig-<id>" or
     * "i-<itemId>", and always end in ".html": group 42 without a websiteUrl gives "ig-42.html".
     * The special branch reads item whenever no group is set.
     */
    public String getLinkToDetail(boolean isSpecialLink) throws GenericEntityException {

	if (isSpecialLink==false) { 
          if (itemAttributeGroup!=null) {
            String tmp = "itemgroup-" + itemAttributeGroup.get("itemAttributeGroupId").toString() + ".html";
            return tmp;
	  } else if (item!=null) {
            String tmp = "item-" + item.getString("itemCode").trim() + ".html";
            return tmp;
	  } else {
	    return "UNKNOWN";
	  }
        } else {
	  String tmp = "UNKNOWN";
          if (itemAttributeGroup!=null) {
	      tmp = itemAttributeGroup.getStringBlankIfNull("websiteUrl");
	      if (tmp.isEmpty()) { 
	        tmp = "ig-" + itemAttributeGroup.get("itemAttributeGroupId").toString();
	      }
          } else {
	      tmp = item.getStringBlankIfNull("websiteUrl");
	      if (tmp.isEmpty()) { 
	        tmp = "i-" + getItemIdFromItemCode().toString();
	      }
          }

          return tmp + ".html";
        }
    }

    /**
     * Returns the related item's id, or 0 when none was recorded.
     */
    public Long getItemIdFromItemCode() throws GenericEntityException { 

	if (relatedItem != null) { 
	   return relatedItem.getLong("itemId");
	} 

	return new Long(0L);
    }

    public ItemValue getItem() {
        return item;
    }

    /**
     * Empty when there is no item, for example content built from a group through its own
     * constructor.
     */
    public String getAttributeValue(AttributeTypeValue attributeType) throws GenericEntityException {
	if (item==null) {
	    return "";
	}
	return item.getAttributeValue(attributeType);
    }
   
    /**
     * The group takes precedence over the item; null when neither is set.
     */
    public BaseValue getValueObject() { 
	if (itemAttributeGroup!=null) {
	    return itemAttributeGroup;
	} else if (item!=null) { 
	    return item;
	} else { 
	    return null;
	}
    }

    
}
