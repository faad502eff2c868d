/*
 * Tracks the contents of one packing box of a given box type while items are assigned to it. Each
 * add appends an item/quantity record and adds weight times quantity to boxWeight. It also
 * subtracts quantity divided by the per-box capacity from boxResidueFraction, where the capacity
 * is the ItemBoxType row for this item and box type. A box starts at fraction 1 (empty) and weight
 * 0, and clearVars restores that state so the same value can be refilled. getCurrentFitQty turns
 * the remaining fraction back into a unit count for one item.
 */
package com.fenvovex.rules;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericEntityException;

public class BoxTypeValue extends BaseValue {

  public final static double PADDING_FACTOR = 0d;
  public final static double PACKAGING_WEIGHT = 0.25d;
  
  private List itemQuantityPairs = new LinkedList();
  private double boxWeight = 0d;
  /**
   * Share of the box still free, 1 when empty; it drops by quantity/capacity per add and can go
   * below zero when more is added than fits, which getBoxResidueFractionModulus reports as a
   * positive size.
   */
  private double boxResidueFraction = 1d;

  public String getDisplayString() throws GenericEntityException{
    return this.getString("boxTypeId") + " - " + this.getString("description");
  }

  public double getBoxResidueFraction(){
    return boxResidueFraction;
  }
  
  public double getBoxResidueFractionModulus(){
    return Math.abs(boxResidueFraction);
  }
  
  public void setBoxResidueFraction(double boxResidueFraction){
    this.boxResidueFraction = boxResidueFraction;
  }
  
  public List getItemQuantityPairs(){
    return itemQuantityPairs;
  }

  public void setItemQuantityPairs(List itemQuantityPairs){
    this.itemQuantityPairs = itemQuantityPairs;
  }

  public double getBoxWeight(){
    return boxWeight;
  }
  
  public void setBoxWeight(double boxWeight){
    this.boxWeight = boxWeight;
  }
  
  /**
   * Adds the item and quantity as a map to the box and updates weight and free space.
   * @param item
   * @param quantity
   */
  public void addItemsToPackage(ItemValue item, double quantity) throws GenericEntityException{
    Map itemQuantityPair = new HashMap();
    itemQuantityPair.put("itemId", (Long) item.getLong("itemId"));
    itemQuantityPair.put("quantityInBox", new Double(quantity));
    this.getItemQuantityPairs().add(itemQuantityPair);

    // Weight is added before the capacity lookup, so it counts even when the capacity is zero or
    // less.
    this.boxWeight += (item.getAsDouble("shippingWeight") * quantity);

    Map conditionsMap = new HashMap();
    conditionsMap.put("itemId",(Long) item.getLong("itemId"));
    conditionsMap.put("boxTypeId",(Long) this.getLong("boxTypeId"));
    ItemBoxTypeValue itemBoxType = (ItemBoxTypeValue) getDatabaseUtil().getJustOne("ItemBoxType", conditionsMap);
    double capacity = itemBoxType.getAsDouble("quantity");
    // A capacity of zero or less leaves the free fraction unchanged; for example capacity 12 and
    // quantity 3 take the fraction from 1 to 0.75.
    if(capacity > 0) {
      this.boxResidueFraction -= (quantity/capacity);
    }
  }

  public void addItemsToPackage(Map itemQuantityMap) throws GenericEntityException {

   ItemValue item = (ItemValue) itemQuantityMap.get("item");
   Double quantity = (Double) itemQuantityMap.get("quantity");
   // Weight here comes from the map's detailShippingWeight entry rather than from the item record.
   Double shippingWeight = (Double) itemQuantityMap.get("detailShippingWeight");

   this.boxWeight += (shippingWeight * quantity);

   Map conditionsMap = new HashMap();
   conditionsMap.put("itemId", item.getLong("itemId"));
   conditionsMap.put("boxTypeId", (Long) this.getLong("boxTypeId"));
   ItemBoxTypeValue itemBoxType = (ItemBoxTypeValue) getDatabaseUtil().getJustOne("ItemBoxType", conditionsMap);
   // Unlike the other overload, the record is stored only when an ItemBoxType row exists with a
   // positive capacity, while the weight above is added in every case.
   if(itemBoxType != null){
     double capacity = itemBoxType.getAsDouble("quantity");
     if(capacity > 0) {
       this.getItemQuantityPairs().add(itemQuantityMap);
       this.boxResidueFraction -= (quantity / capacity);
     }
   }
 }

  public void clearVars(){
    this.itemQuantityPairs = new LinkedList();
    this.boxResidueFraction = 1;
    this.boxWeight = 0d;
  }

  public double getCurrentFitQty(ItemValue item) throws GenericEntityException{
   Map conditionsMap = new HashMap();
   conditionsMap.put("itemId",(Long) item.getLong("itemId"));
   conditionsMap.put("boxTypeId",(Long) this.getLong("boxTypeId"));
   ItemBoxTypeValue itemBoxType = (ItemBoxTypeValue) getDatabaseUtil().getJustOne("ItemBoxType", conditionsMap);
   // Remaining fraction times capacity; with 0.75 free and capacity 12 this gives 9 more units.
   return this.boxResidueFraction * itemBoxType.getAsDouble("quantity");
  }
  
  @Override
  public String toString(){
    String ret = this.getString("description") + "\n"
    +" "
    + "Fraction of space empty " + this.boxResidueFraction + "\n"
    + " "
    + "Number of Item types " + this.itemQuantityPairs.size() + "\n"
    + " "
    + "Weight of package box " + this.boxWeight;

    for(int i = 0; i < this.getItemQuantityPairs().size(); i++){
      // Each record is read by its "item" and "quantity" keys, the keys of the maps passed to the
      // map overload of addItemsToPackage.
      Map itemQty = (Map) this.getItemQuantityPairs().get(i);
      ItemValue item = (ItemValue) itemQty.get("item");
      ret += "\n" + " Item#" + (i + 1) + " in box - " + item.getDisplayString() + "\t\t " + "Quantity: " + itemQty.get("quantity");
    }
    return ret;
  }
}
