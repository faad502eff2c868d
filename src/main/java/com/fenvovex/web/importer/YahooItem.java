/*
 * Holds one product or category from the store export, filled in by Digester rules as the XML is
 * parsed. An entry is a category when it has no code or its code is "none", and an item otherwise.
 * Quantity price breaks are built in two steps, linked by lastQuantityPrice: a minimum quantity
 * opens a break and the next price fills it.
 */
package com.fenvovex.web.importer;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class YahooItem {
   String code = null;
   String description = null;
   String url = null;
   String orderable = null;
   String taxable = null;
   String pictureUrl = null;
   String productRef = null;
   String productRefId = null;
   String id = null;
   List refIds;
   String caption = null;
   List<YahooItem> items = new LinkedList();
   List<YahooItem> categories = new LinkedList();
   Double basePrice = null;
   /**
    * Each entry is a map with "quantity" and, once its price arrives, "price", both Double.
    */
   List quantityBreak = new LinkedList();
   /**
    * The break awaiting its price; null when none is open.
    */
   Map lastQuantityPrice;

   public YahooItem() {
   }

   public void setBasePrice(String basePrice) {
      try {
         // An unparseable price is printed and leaves basePrice unchanged, null if never set.
         this.basePrice = new Double(Double.parseDouble(basePrice));
      } catch (Exception e) {System.out.println("\n\nERROR!!!! base price "+basePrice);}
   }

   public Double getBasePrice() {
      return this.basePrice;
   }

   public void setQuantityPrice(String price) {
        // A price with no open break is dropped, and the open break is closed either way, so a
        // second price needs a new minimum quantity first.
        if (lastQuantityPrice != null) {
           // put in double for price.
           try {
              lastQuantityPrice.put("price", Double.parseDouble(price));
           } catch (Exception e) {
              System.out.println("BAD QUANTITY PRICE");
           }
        }
        lastQuantityPrice = null;
   }

   public void setMinimumQuantity(String quantity) {
        Map m = new HashMap();
        try {
           m.put("quantity", Double.parseDouble(quantity));
        } catch (Exception e) {
           System.out.println("BAD QUANTITY");
        }
        // The break is added even when the quantity fails to parse, then lacking a "quantity" key.
        quantityBreak.add(m);
        lastQuantityPrice = m;
   }

   public boolean isTopLevelCategory() {
      if (isItem())
         return false;
      if (this.getRefIds().size() == 0)
         return true;
      return false;
   }

   public boolean isCategory() {
      // A code of " NONE " counts as a category, while "A12" makes this an item.
      return (code == null || code.trim().equalsIgnoreCase("none")) ? true : false;
   }

   public boolean isItem() {
      return (!isCategory()) ? true : false;
   }

   public void addYahooItem(YahooItem item) {
     if (item.isCategory())
            categories.add(item);
        else
            items.add(item);
   }

   public List getItems() {
       return items;
   }

   public List getCategories() {
       return categories;
   }

   public void setCaption(String caption) {
        this.caption = caption;
   }

   public String getCaption() {
       return caption;
   }

   public String getLastRefId() {
      List l = this.getRefIds();
      if (l.size() == 0)
         return null;
      // The ref id from the last ProductRef seen, or null when there were none.
      return (String) l.get(l.size()-1);
   }

   public List getRefIds() {
      // Created on first use so callers never get null; an empty list makes a category top-level.
      if (this.refIds == null)
         refIds = new LinkedList();
      return refIds;   
   }
   
   public void setId(String id) {
       this.id = id;
   }

   public String getId() {
       return this.id;
   }

   public void setProductRefId(String productRefId) {
       List l = getRefIds();
       // Appends rather than replaces, so an item under several ProductRefs keeps every ref id in
       // order.
       l.add(productRefId);
   }

   public String getProductRefId() {
       return this.productRefId;
   }

  public void setProductRef(String productRef) {
       this.productRef = productRef;
  }

   public String getProductRef() {
       return this.productRef;
   }

   public void setPictureUrl(String pictureUrl) {
       this.pictureUrl = pictureUrl;
   }

   public String getPictureUrl() {
       return this.pictureUrl;
   }

   public void setTaxable(String taxable) {
       this.taxable = taxable;
   }

   public String getTaxable() {
       return this.taxable;
   }

   public void setOrderable(String Orderable) {
       this.orderable = Orderable;
   }

   public String getOrderable() {
       return this.orderable;
   }

   public void setUrl(String url) {
      this.url = url;
   }

   public String getUrl() {
       return this.url;
   }

   public void setDescription(String description) {
       this.description = description;
   }

   public String getDescription() {
       return this.description;
   }
   public void setCode(String code) {
       this.code = code;
   }
   public String getCode() {
       return this.code;
   }
}
