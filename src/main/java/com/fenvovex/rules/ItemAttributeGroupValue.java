/*
 * Wraps an item attribute group record and exposes the group's items, its attribute types, and
 * JSON and price views built from them. Items are found through the related ItemGroup rows,
 * ordered by displayOrder, and each Item is loaded by its itemId. Attribute types are reached
 * through GroupAttributeType rows. The JSON, unique-value and price methods call getItems again
 * for their data, so each one rebuilds the item list and its DetailContent wrappers. The price
 * methods take each cart price from the WebOrderPage passed in.
 */
package com.fenvovex.rules;

import com.fenvovex.page.store.WebOrderPage;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.JSONUtil;
import com.fenvovex.util.MapMaker;
import com.fenvovex.web.DetailContent;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;
import org.ofbiz.entity.GenericEntityException;

public class ItemAttributeGroupValue extends BaseValue {

    public void init() throws GenericEntityException {
    }
    
    /**
     * Follows each cached GroupAttributeType row to its AttributeType and keeps the order of the
     * related rows; a type linked by two rows appears twice.
     */
    public List getAttributeTypes() throws GenericEntityException {
        List groupAttributeTypes = getRelatedCache("GroupAttributeType");
        List returnList = new LinkedList();
        Iterator it = groupAttributeTypes.iterator();
        while (it.hasNext()) {
            GroupAttributeTypeValue gat = (GroupAttributeTypeValue) it.next();
            
            returnList.add(gat.getRelatedOneCache("AttributeType"));
        }    
        return returnList;
    }
    
    /**
     * Returns the bare ItemValue objects in displayOrder, while getItems wraps each one in
     * DetailContent; both resolve items through the ItemGroup link rows.
     */
    public List getItemsAsItemValues() throws GenericEntityException {
        DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(getDelegator());
        
        List orderBy = new LinkedList();
        orderBy.add("displayOrder");
        List l = getRelatedCache("ItemGroup", orderBy);
        System.out.println("GETTING ITEMS " + l.size());
        List returnList = new LinkedList();
        Iterator it = l.iterator();
        while (it.hasNext()) {
            ItemGroupValue itemGroup = (ItemGroupValue) it.next();     
            ItemValue item = (ItemValue) dbUtil.getJustOne("Item", "itemId", itemGroup.getLong("itemId"), true);
            returnList.add(item);
        }
        return returnList;      
    }  
    
    public List getItems() throws GenericEntityException {
        // Without a website, the DetailContent wrappers are built with a null website.
        return getItems((WebsiteValue) null);
    }
    public List getItems(WebsiteValue website) throws GenericEntityException {
        // The timestamps bracket the related-row fetch and the whole method; the elapsed
        // milliseconds are only printed.
        Date aTime = new Date();        
        DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(getDelegator());
        
        List orderBy = new LinkedList();
        orderBy.add("displayOrder");
        List l = getRelatedCache("ItemGroup", orderBy);
   
        Date bTime = new Date();
        long diffTime = bTime.getTime() - aTime.getTime();
        System.out.println("GETTING ITEMS " + l.size() + " " + diffTime);        
        List returnList = new LinkedList();
        Iterator it = l.iterator();
        while (it.hasNext()) {
            ItemGroupValue itemGroup = (ItemGroupValue) it.next();     
            ItemValue item = (ItemValue) dbUtil.getJustOne("Item", "itemId", itemGroup.getLong("itemId"), true);
            // Callers such as getUniqueAttributesValues unwrap each entry with getItem.
            returnList.add(new DetailContent(item, website));
        }
        System.out.println("RETURN LIST: " + returnList.size());
        bTime = new Date();
        diffTime = bTime.getTime() - aTime.getTime();
        System.out.println("TIME 1: " + diffTime);
        
        return returnList;     
    }    
    
    public List getUniqueAttributesValues(String attributeTypeCode) throws GenericEntityException {
          DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(getDelegator());
          // Resolves the code to its AttributeType record and delegates to the overload that takes
          // the record.
          AttributeTypeValue attributeType = (AttributeTypeValue) dbUtil.getJustOne("AttributeType", "attributeTypeCode", attributeTypeCode, true);
          return this.getUniqueAttributesValues(attributeType);
    }
    
    /**
     * Collects the distinct values of one attribute by using each item's value as a HashMap key,
     * so equal values collapse into one key. The list follows HashMap key order, not displayOrder.
     * For example, items coloured red, blue and red give a two-element list of red and blue.
     */
    public List getUniqueAttributesValues(AttributeTypeValue attributeType) throws GenericEntityException {
     
          Map m = new HashMap();
          List l = null;
          
          List items = this.getItems();
          Iterator itemIterator = items.iterator();
          while (itemIterator.hasNext()) {
              ItemValue item = ((DetailContent)itemIterator.next()).getItem();         
              m.put(item.getAttributeValueObject(attributeType), item);
          }
          l = new LinkedList(m.keySet());
          return l;   
    }    
    
    
    // Get the Cart Category based on Attribute Group
    public CartCategoryValue getCartCategory() {
        // Returns null when no ItemCategory row references this group's itemAttributeGroupId, or
        // when that category's CartCategory row is absent.
        CartCategoryValue cartCategory = null;
        
        // get the Item Category
        ItemCategoryValue itemCategoryValue = (ItemCategoryValue) getDatabaseUtil().getJustOneNullIfAbsent("ItemCategory", MapMaker.get("itemAttributeGroupId", this.getString("itemAttributeGroupId")));
        if (itemCategoryValue != null) {
            // get the cart category
            cartCategory = (CartCategoryValue) getDatabaseUtil().getJustOneNullIfAbsent("CartCategory", MapMaker.get("cartCategoryId", itemCategoryValue.getLong("cartCategoryId")));
        }
        
        return cartCategory;
    }
    
    public String getItemAttributesListedAsJSON()throws GenericEntityException, JSONException  {
        ItemAttributeGroupValue itemGroup = (ItemAttributeGroupValue) this;
        System.out.println("Item group is"+itemGroup);
        JSONObject json = new JSONObject();
        if(itemGroup != null){ 
            List jsonMapList = new LinkedList();
            // Builds one map per item: itemId plus one entry per attribute type, keyed by
            // attributeTypeCode. For example, two items with attribute types SIZE and COLOR give
            // two maps of three keys each.
            for(int i = 0 ;i < itemGroup.getItems().size(); i++) {
                Map valueMap  = new HashMap();
                DetailContent itemDet=  (DetailContent)itemGroup.getItems().get(i);
                ItemValue item= itemDet.getItem();
                valueMap .put("itemId", item.getLong("itemId"));
                for(int j = 0; j<itemGroup.getAttributeTypes().size(); j++) {
                    AttributeTypeValue attributeTypeValue = (AttributeTypeValue) itemGroup.getAttributeTypes().get(j);
                    valueMap.put(attributeTypeValue.getString("attributeTypeCode"), item.getAttributeValue(attributeTypeValue));
                }
                jsonMapList.add(valueMap);                 
            }
            System.out.println("Value map"+jsonMapList);
            // recordCount is the item count, which matches the number of maps in
            // itemAttributeList.
            json.put("recordCount",itemGroup.getItems().size() );
            json.put("itemAttributeList",JSONUtil.getJSONArrayFromMap(jsonMapList) );
            
            return json.toString();
        }
        
        return "";
    }

   /**
    * Emits only each attribute type's attributeTypeCode, wrapped as an attributeType map, with the
    * count alongside.
    */
   public String getAttributeTypesAsJSON()throws GenericEntityException, JSONException {
       List jsonMapList = new LinkedList();
        JSONObject json = new JSONObject();   
        for(int i = 0; i<getAttributeTypes().size(); i++) {
           Map valueMap = new HashMap();
           AttributeTypeValue attributeTypeValue = (AttributeTypeValue) getAttributeTypes().get(i);
           valueMap.put("attributeType", attributeTypeValue.getString("attributeTypeCode"));
           jsonMapList.add(valueMap);
        }
       
       json.put("recordCount", getAttributeTypes().size());
       json.put("attributeTypeList", JSONUtil.getJSONArrayFromMap(jsonMapList));
       return json.toString();
   }

  /**
   * Compares each item's cart price with the first item's price using Objects.equals, so two null
   * prices count as equal, and stops at the first difference. The group needs at least one item,
   * because get(0) on an empty list throws IndexOutOfBoundsException. For example, prices 10.0,
   * 10.0 and 12.5 return true at the third item.
   */
  public boolean getIsPriceAffectedByAttribute(AttributeTypeValue attributeType, WebOrderPage webOrderPage) throws GenericEntityException {
      boolean priceDifferent = false;
      // get the first item and compare its price with all other item's price
      DetailContent itemDetail = (DetailContent)getItems().get(0);      
      Double firstUnitPrice = webOrderPage.getCartPrice(itemDetail.getItem());
      System.out.println(" Price is " + firstUnitPrice);
      for(int i=1; i < getItems().size(); i++) {
          itemDetail = (DetailContent)getItems().get(i);
          if(!Objects.equals(webOrderPage.getCartPrice(itemDetail.getItem()), firstUnitPrice)) {
              System.out.println(" Price is " + webOrderPage.getCartPrice(itemDetail.getItem()));
              priceDifferent = true;
              break;
          }
      }

      return priceDifferent;
  }   

  /**
   * Scans every item without stopping, so if several items carry the requested value, the last
   * one's cart price wins. Both values are trimmed before comparing. For example, items A (red,
   * 10.0) and B (blue, 12.0) with value blue give 12.0.
   */
  public Double getPriceOfItemByAttribute(AttributeTypeValue attributeTypeValue, String attributeValue, WebOrderPage webOrderPage) throws GenericEntityException {
      System.out.println(" in getting spl price by attr" + attributeTypeValue + " val " + attributeValue);
      Double itemPrice = 0.0;
      ItemValue firstItem = null;
      
      for(int i=0; i < getItems().size(); i++) {
          DetailContent itemDetail = (DetailContent)getItems().get(i);
          ItemValue itemValue = itemDetail.getItem();     
          if (i == 0){
              firstItem = itemValue;
          }
          
          if (itemValue.getAttributeValue(attributeTypeValue).trim().equals(attributeValue.trim())) {  
                itemPrice = webOrderPage.getCartPrice(itemValue);
          } 
      }
      
      // When none specified explicitly use first one
      if(itemPrice == 0.0 && firstItem != null){
          // A result still at 0.0 means no item matched or the matching price was 0.0; either way
          // the first item's price is used, so value green in the example above gives 10.0.
          itemPrice = webOrderPage.getCartPrice(firstItem);
      }
      
      return itemPrice;
  }

    
}
