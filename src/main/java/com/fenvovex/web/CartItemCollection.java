/*
 * Contract for a set of cart items: membership tests for an item or an item attribute group, plus
 * item lists that may be sorted by an order string, limited to a count, or both.
 */
package com.fenvovex.web;

import com.fenvovex.rules.ItemAttributeGroupValue;
import com.fenvovex.rules.ItemValue;

import java.util.List;

import org.ofbiz.entity.GenericEntityException;

public interface CartItemCollection {

  public boolean isElement(ItemValue item) throws GenericEntityException;

  public boolean isElement(ItemAttributeGroupValue itemAttributeGroup) throws GenericEntityException;
  
  public List getItemList() throws GenericEntityException;
  
  public List getItemList(int numberOfElements) throws GenericEntityException;
  
  public List getItemList(String sortOrder) throws GenericEntityException;
  
  public List getItemList(String sortOrder,int numberOfElements) throws GenericEntityException;
  
}
