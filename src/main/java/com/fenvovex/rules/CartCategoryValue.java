package com.fenvovex.rules;

import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.MapMaker;
import com.fenvovex.web.CartItemCollection;
import com.fenvovex.web.DetailContent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericEntityException;

/**
 * This object represent the Category for a DistributionCart
 */
public class CartCategoryValue extends BaseValue implements CartItemCollection {

	/** map containing the key and values from the listing.jsp for this category  */
	private java.util.Map itemListingInfo = null;
	
	/**
	 * Set the map that holds the key and values that appear on the listing.jsp page
	 * for this category
	 * @param listingInfo map from listing.jsp for this category 
	 */
	public void setItemListingInfo(Map listingInfo )
	{
		this.itemListingInfo = listingInfo;
	}
	
	/**
	 * Get a List of DetailContent objects for all the items in this category
	 * telling how they appear in a list.
	 * 
	 * @return list of DetailContent objects for the items in this category
	 * @throws GenericEntityException
	 */
	public List getItemList() throws GenericEntityException
	{
		// A null status and an amount of zero mean no filter and no limit: the count after the
		// first item is already 1, so it never equals 0.
		return getItemList((String)null,0);
	}
	
	/**
	 * Get a List of at most itemCount DetailContent objects for items in this category
	 * telling how they appear in a list.
	 * 
	 * @param itemCount the max number of items that this method will return
	 * @return list of DetailContent objects, max of 'itemCount', for the items in this category
	 * @throws GenericEntityException
	 */
	public List getItemList( int itemCount ) throws GenericEntityException
	{	
		return getItemList((String)null,itemCount);		
	}
	
	/**
	 * Get a List of DetailContent objects for all the items in this category
	 * telling how they appear in a list.  Only return items with an ItemCategoryValue 
	 * status that matches the String regular expression
	 * 
	 * @param status a regular expression.
	 * @return list of DetailContent objects for the items in this category that match the regular expression
	 * @throws GenericEntityException
	 */
	public List getItemList( String status ) throws GenericEntityException
    {
		int amount = 0;
		return getItemList( status , amount );
    }
	
	/**
	 * True when at least one ItemCategory row links this category's cartCategoryId to the item's
	 * itemCode. Only the direct link is checked, so an item that belongs only through an attribute
	 * group is not found here.
	 */
	public boolean isElement( ItemValue item ) throws GenericEntityException
	{
		Map args = new HashMap();
		args.put("cartCategoryId", this.getLong("cartCategoryId"));
		args.put("itemCode",item.getString("itemCode"));
		List found = getDelegator().findByAnd("ItemCategory", args );
		return found.size() > 0;	
	}
		
	/**
	 * Same check as for a single item, but it matches the group's itemAttributeGroupId, not the
	 * codes of the items inside the group.
	 */
	public boolean isElement( ItemAttributeGroupValue itemGroup) throws GenericEntityException
	{
		Map args = new HashMap();
		args.put("cartCategoryId", this.getLong("cartCategoryId"));
		args.put("itemAttributeGroupId", itemGroup.getLong("itemAttributeGroupId"));
		List found = getDelegator().findByAnd("ItemCategory", args );
		return found.size() > 0;
	}
	
	/**
	 * Get a List of DetailContent objects for the amount of items in this category
	 * telling how they appear in a list.  Only return items with an ItemCategoryValue
	 * status that matches the String regular expression.  
	 * 
	 * @param status a regular expression
	 * @param amount the max number of items that this method will return
	 * @return list of DetailContent objects for the items in this category
	 * @throws GenericEntityException
	 */
	public List getItemList( String status, int amount ) throws GenericEntityException 
	{		
		return getItemList( status, amount, (WebsiteValue)null );		
	}
	
	/**
	 * Items come in displayOrder from the cached ItemCategory relation. An item whose status is
	 * null is always kept, even when a status pattern is given. A negative amount behaves like
	 * zero, so every matching item is returned.
	 */
	public List getItemList( String status, int amount, WebsiteValue website ) throws GenericEntityException 
	{
		 List orderBy = new LinkedList();
		 orderBy.add("displayOrder");
		 List itemList = getRelatedCache("ItemCategory", orderBy);
		 List result = new LinkedList();
		 
		 // status check is a regular expression
		 String itemStatus;
		 Iterator itemIterator = itemList.iterator();
		 int count = 0;
		 ItemCategoryValue itemCategory = null;
		 boolean addItem = true;
		 
		 while(  itemIterator.hasNext() )
		 {			 			 			 
		 	addItem = true;		 	
			itemCategory = (ItemCategoryValue)itemIterator.next();
		 	// A blank or all-whitespace status turns the filter off. Any other status is a
		 	// full-string regular expression, so "A" does not match "AB" but "A.*" does.
		 	if ( status != null && status.trim().length() > 0 )		 	
		 	{		 			 
		 		itemStatus = itemCategory.getStatus();
		 		if ( itemStatus != null )
		 		{
		 			if ( !itemStatus.matches(status) )
		 			{
		 				addItem = false;
		 			}
		 		}		 		
		 	}
		 	
		 	if ( addItem )
		 	{
		 		result.add(new DetailContent( itemCategory, website));
		 		count ++;
		 		// The limit is checked only after an item is added, so items that fail the status
		 		// test do not use up the amount.
		 		if ( count == amount)
		 			break;
		 	}
		 }
		 
		 return result;		 
	}

	/** List of ItemValues in display order */
	private List orderedItemList = null;
	
	/** List of distinct ItemValues */
	private List uniqueItemList = null;
	
	/**
	 * This method returns all of the ItemValues in this list.
	 * If the list contains an ItemAttributeGroup then a list of all of
	 * its members is added instead of an actual item
	 * @return a list of all the ItemValues in this cart category
	 * @throws GenericEntityException
	 */
	public List getAllItems() throws GenericEntityException
	{
		 // Keeps the items in display order; fullMap keeps them unique by item code
		 orderedItemList = new LinkedList();
		 Map fullMap = new HashMap();
		 
		 DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil( getDelegator() );
		 
		 List orderBy = new LinkedList();
		 orderBy.add("displayOrder");
		 List topLevel = getRelatedCache("ItemCategory", orderBy);		 
		 
		  Iterator it = topLevel.iterator();
		  while ( it.hasNext() )
		  {
		  	ItemCategoryValue itemCategory = (ItemCategoryValue)it.next();
		  	long itemAttributeGroupId = itemCategory.getAsLong("itemAttributeGroupId");
		  	// A positive itemAttributeGroupId makes the row a group, so the group's member items
		  	// are added instead of one item. Zero or below means the row points at a single Item.
		  	if ( itemAttributeGroupId > 0 )
		  	{
		  		//ItemAttributeGroup
		  		ItemAttributeGroupValue itemAttributeGroup = (ItemAttributeGroupValue)dbUtil.getJustOne("ItemAttributeGroup", "itemAttributeGroupId", new Long(itemAttributeGroupId) );
		  		// A group id with no matching ItemAttributeGroup row, or a row with no related
		  		// Item, is skipped without error.
		  		if ( itemAttributeGroup != null )
		  		{
			  		List tmp = itemAttributeGroup.getItemsAsItemValues();
			  		Iterator tmpIt = tmp.iterator();
			  		ItemValue item;
			  		while( tmpIt.hasNext() )
			  		{
			  			item = (ItemValue)tmpIt.next();			  			
			  			// A later item with the same itemCode replaces the earlier one in fullMap.
			  			// orderedItemList still keeps both, so it can hold duplicates.
			  			fullMap.put(item.getString("itemCode"), item );
			  			orderedItemList.add(item);
			  		}
		  		}
		  	}
		  	else
		  	{
		  		ItemValue item = (ItemValue)itemCategory.getRelatedOneCache("Item");
		  		if ( item != null )
		  		{		  			
		  			fullMap.put(item.getString("itemCode"), item );
		  			orderedItemList.add(item);
		  		}
		  	}		  	
		  }
		  
		  // The values come from a HashMap, so this list has no display order. Callers that need
		  // order read orderedItemList.
		  uniqueItemList = new LinkedList(fullMap.values());
		  return uniqueItemList;
	}
	
	/**
	 * This method builds a list of all the unique AttributeValues for a particular category.
	 * @param attributeTypeCode the code for the Attribute to use
	 * @return a List of AttributeValueValues
	 */
	public List getUniqueAttributesValues(String attributeTypeCode ) throws GenericEntityException
	{		
		DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil( getDelegator() );
		// A missing AttributeType gives null, which is passed on to the overload unchanged.
		AttributeTypeValue attributeType = (AttributeTypeValue)dbUtil.getJustOne( "AttributeType","attributeTypeCode", attributeTypeCode, true );
		return getUniqueAttributesValues( attributeType );
	}
	
		
	
	/**
	 * This method builds a list of all the unique AttributeValues for a particular category.
	 * @param attributeType the AttributeType to use
	 * @return a List of AttributeValueValues
	 */
	public List getUniqueAttributesValues( AttributeTypeValue attributeType ) throws GenericEntityException
	{
		Map map = new HashMap();
		List l = new LinkedList();
		
		// Called only to refresh orderedItemList. Its returned unique list is ignored here, so the
		// output follows display order and can be longer than that list.
		getAllItems();		
		ItemValue item;
		AttributeValueValue attributeValue;
		Iterator itemIterator = orderedItemList.iterator();
		boolean foundIt;
		while ( itemIterator.hasNext())
		{
			item = (ItemValue)itemIterator.next();
			attributeValue = (AttributeValueValue)item.getAttributeValueObject(attributeType);
			
			// Linear search keeps the values in display order
			foundIt = false;
			for (int i = 0; i < l.size(); i++)
			{
				AttributeValueValue attributeValueExisting = (AttributeValueValue)l.get(i);
				// Values are compared by attributeValueId, so two items with the same value add it
				// only once. This costs O(n squared) over the items.
				if ( attributeValueExisting.getAsLong("attributeValueId") == attributeValue.getAsLong("attributeValueId") )
				{
					foundIt = true;
					break;
				}
			}
			
			if ( !foundIt )
				l.add(attributeValue);
			
		}
		
		return l;
		
	}
	
	  
    public CatalogNodeValue getFirstCatalogNode() throws GenericEntityException
    {    	
        CatalogNodeValue catalogNodeValue = null;        
        // Returns the first CatalogNode tied to this category, or null when there is none. No
        // order is requested, so which one is "first" depends on the query result.
        List l = getDelegator().findByAnd("CatalogNode", MapMaker.get("cartCategoryId", getLong("cartCategoryId")) );        	       
        if ( l.size() > 0)
        	catalogNodeValue = (CatalogNodeValue)l.get(0);        
        return catalogNodeValue;
    }    
}
