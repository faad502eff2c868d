/*
 * Represents a category entry that points either at an item attribute group or directly at an
 * item, and answers display questions about it: code, header, descriptions, link and status. Each
 * getter first calls init, which resolves the item, group and web content once and caches them in
 * fields; the no-argument getters pass a null website. Text getters use the web content value when
 * it is non-blank and otherwise fall back to the item's or group's own fields.
 */
package com.fenvovex.rules;

import com.fenvovex.util.DatabaseUtil;

import org.ofbiz.entity.GenericEntityException;

public class ItemCategoryValue extends BaseValue {
    /**
     * Set on the first init call; later calls return at once, so the website passed first decides
     * which web content every later getter sees.
     */
    private boolean didInit = false;
    private WebContentValue webContent = null;
    private ItemValue item = null;
    /**
     * Filled only on the direct-item path of init; on the group path it stays null, and the link
     * and item-id getters branch on that.
     */
    private ItemValue relatedItem = null;
    private ItemAttributeGroupValue itemAttributeGroup = null;
    
    public String getShortDescription() {
        return "";
    }
    
    public void init(WebsiteValue website) throws GenericEntityException {
        if (didInit) {
            return;
        }
        didInit = true;
        
        // Check if Id is for ItemAttributeGroup or Item
        long itemAttributeGroupId = this.getAsLong("itemAttributeGroupId");
        DatabaseUtil databaseUtil = DatabaseUtil.getDatabaseUtil(getDelegator());
        
        // A nonzero itemAttributeGroupId selects the group path: the group is loaded, its itemId
        // gives the item, and web content comes from the group. Otherwise the related Item row is
        // used along with its web content.
        if(itemAttributeGroupId != 0) {
            
            // Get the item related to ItemAttributeGroup
            itemAttributeGroup = (ItemAttributeGroupValue) databaseUtil.getJustOne("ItemAttributeGroup", "itemAttributeGroupId", this.getLong("itemAttributeGroupId"), true);
            item = (ItemValue) databaseUtil.getJustOne("Item", "itemId", itemAttributeGroup.getLong("itemId"), true);

            // Get the WebContent for Item/Group
            if (itemAttributeGroup != null) {
                webContent = itemAttributeGroup.getWebContent(website);
            }
            
        }
        else {
                 
            // Fetch the Item using ItemId of the ItemCategory 
            item = (ItemValue) this.getRelatedOneCache("Item");
            relatedItem = item;
            if(item != null) {
                // Get the WebContent for Item/Group
                webContent = item.getWebContent(website);
            } 
        } 
    }
    
    public String getItemCode() throws GenericEntityException {
        return getItemCode((WebsiteValue) null);
    }
    public String getItemCode(WebsiteValue website) throws GenericEntityException {
        init(website);
        if (item != null) {
            return (String) item.getString("itemCode");
        }
        
        if (itemAttributeGroup != null) {
            // Reached only when no item was resolved; returns the group id as text.
            return itemAttributeGroup.getStringBlankIfNull("itemAttributeGroupId");
        }
       
        return "";
    }  
    
    public String getHeader() throws GenericEntityException {
        return getHeader((WebsiteValue) null);
    }
    public String getHeader(WebsiteValue website) throws GenericEntityException {
        init(website);
        String result = "";
        if (webContent != null) {
            result = (String) webContent.getString("header");
            
        }
        
        // A null or blank header falls back to the itemCode, or to the group description when
        // there is no item.
        if (result == null || result.trim().length() == 0) {
            if (item != null) {
                return item.getString("itemCode");
            } else if (itemAttributeGroup != null) {
                return itemAttributeGroup.getString("description");
            }
        }
        
        return result;
    }
    
    public String getDescription1() throws GenericEntityException {
        return getDescription1((WebsiteValue) null);
    }
    public String getDescription1(WebsiteValue website) throws GenericEntityException {

        init(website);
        String result = "";
        if (webContent != null) {
            result = (String) webContent.getString("description1");
            
        }
        
        // Unlike getHeader, this fallback uses only the item; with no item, the blank web content
        // value is returned as is.
        if ((result == null || result.trim().length() == 0) && item != null) {
            return item.getString("description1");
        }
        
        return result;
    }
    
    public String getDescription2() throws GenericEntityException {
        return getDescription2((WebsiteValue) null);
    }
    public String getDescription2(WebsiteValue website) throws GenericEntityException {
        init(website);
        String result = "";
        if (webContent != null) {
            result = (String) webContent.getString("description2");
            
        }
        
        if ((result == null || result.trim().length() == 0) && item != null) {
            return item.getString("description2");
        }
        
        return result;
        
    }
    
    public String getLinkToDetail() throws GenericEntityException {
        return getLinkToDetail((WebsiteValue) null);
    }
    public String getLinkToDetail(WebsiteValue website) throws GenericEntityException {
        
        this.init(website);
        String tmp = "";

        // Group path gives ig-<itemAttributeGroupId>.html. Direct path gives the websiteUrl plus
        // .html, e.g. blue-widget.html, or i-<itemId>.html when websiteUrl is blank.
        if(itemAttributeGroup != null) {
            tmp = "ig-"+this.get("itemAttributeGroupId").toString() + ".html";
        }    
        else {
             tmp = relatedItem.getStringBlankIfNull("websiteUrl");
             // Fall back to an id based link when the item has no website URL
             if (tmp.isEmpty() == true) {
                 tmp = "i-"+this.getItemIdFromItemCode().toString()+ ".html";
             } else {
                 tmp = tmp + ".html";
             }
        }    
        return tmp;
    }
    
    public Long getItemIdFromItemCode() throws GenericEntityException {
        return getItemIdFromItemCode((WebsiteValue) null);
    }
    
    public Long getItemIdFromItemCode(WebsiteValue website) throws GenericEntityException {
        
        this.init(website);
        Long itemId;
    
        // Gives 0 on the group path, where relatedItem is never set, and when the direct path
        // found no Item row.
        if(relatedItem != null) {
            itemId = relatedItem.getLong("itemId");
        }
        else {
	        itemId = new Long(0);
	    }
        
        return itemId;
    }
    
    public String getStatus() throws GenericEntityException {
        return getStatus((WebsiteValue) null);
    }
    public String getStatus(WebsiteValue website) throws GenericEntityException {
        
        
        init(website);
        String status = null;
        
        // Status is null when no item was resolved.
        if (item != null) {
            status = item.getString("status");
        }
        return status;
    }
}
