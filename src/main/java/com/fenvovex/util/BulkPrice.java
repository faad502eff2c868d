/*
 * Computes prices for a batch of items sold to one customer, reading contract price and
 * quantity-break candidates for the whole batch up front so that each item can be priced mostly
 * from memory. The constructor resolves the customer and job, then runs one ContractPrice query
 * and one QuantityBreak query covering every item in the "items" list. For each item, callers call
 * setNewItem, which clears the per-item results and loads the quantity, item, warehouse and item
 * price; they then call the getters. The contract price and quantity break are looked up lazily
 * and held in fields until the next setNewItem. Unless priceClassOnly is set, each getter tries
 * the contract price first, then the quantity break, then the item price, and elapsed times are
 * printed to standard output along the way.
 */
package com.fenvovex.util;

import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.rules.ContractPriceValue;
import com.fenvovex.rules.CustomerValue;
import com.fenvovex.rules.ItemPriceValue;
import com.fenvovex.rules.ItemValue;
import com.fenvovex.rules.JobValue;
import com.fenvovex.rules.QuantityBreakValue;
import com.fenvovex.rules.WarehouseItemValue;
import com.fenvovex.rules.WarehouseValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.condition.EntityConditionList;
import org.ofbiz.entity.condition.EntityExpr;
import org.ofbiz.entity.condition.EntityJoinOperator;
import org.ofbiz.entity.condition.EntityOperator;

/**
 * Holds both the batch-wide candidate lists and the state of the item currently being priced, so
 * one instance serves one batch and is not meant to price two items at once.
 */
public class BulkPrice {
	private CustomerValue customer; 
	private ItemValue item;
	private WarehouseValue warehouse;
	private WarehouseItemValue warehouseItem;
	private ContractPriceValue contractPrice;
	private QuantityBreakValue quantityBreak;
	private JobValue job;
	private ItemPriceValue itemPrice;
	private double quantity;
	private GenericDelegator delegator;
	/**
	 * Price class given by the caller; it takes precedence over the customer's own class in
	 * setItemPrice and getPriceClassCode.
	 */
	private String passedInPriceClassCode = null;
	/**
	 * Set to "Y" only when getUnitPrice returns a nonzero contract price, and reset to "N" by
	 * setNewItem, so it is only meaningful after getUnitPrice has been called for the current
	 * item.
	 */
	private String contractPriceFlag = "N";
	/**
	 * When true, the price getters skip the contract price and quantity break and read only the
	 * item price.
	 */
	private boolean priceClassOnly = false;
	/**
	 * Construction time; getUnitPriceNetDiscount reports elapsed time measured from this instant.
	 */
	private Date createTime = new Date();
	/**
	 * Every QuantityBreak row whose item code matches a break code of any batch item, loaded once
	 * by loadQuantityBreakRecords and filtered per item by getQuantityBreakMap.
	 */
	private List quantityBreaks = null;
	/**
	 * Every candidate ContractPrice row for the batch, loaded once by loadContractPriceRecords and
	 * scanned in memory by getContractPrice(String, String).
	 */
	private List contractPrices = null;
	private List items = null;
	/**
	 * Filled with the item code of each batch item while the contract price query is built; it is
	 * the IN list for the item-level conditions.
	 */
	private List itemCodeList = new LinkedList();
	
	/**
	 * Separates "not searched yet" from "searched and nothing found", because a null contractPrice
	 * alone cannot tell the two apart; setNewItem clears it.
	 */
	private boolean alreadyCheckedForContractPrice = false;

    /**
     * The steps must run in this order: setCustomer comes before setJob because the job key needs
     * the customer code, and both load methods need the items list and the customer.
     */
    public BulkPrice(Map args, GenericDelegator delegator) throws GenericEntityException {

        setDelegator(delegator);
        
        CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(delegator);
        Date businessDate = (Date)args.get("businessDate");
        if (businessDate==null) {
            businessDate = 
                companyInfo.getDate(true, 1, 1);
        }
        companyInfo.useContractPriceForJobs();
        Boolean tmp = (Boolean)args.get("priceClassOnly");
        // A missing or false "priceClassOnly" entry leaves full precedence in effect.
        if (tmp!=null && tmp.booleanValue()) {
            priceClassOnly = true;
        } else {
            priceClassOnly = false;
        }
        passedInPriceClassCode = (String)args.get("priceClassCode");
        setCustomer(args);
        
        items = (List)args.get("items");
        // The "items" entry is required here, since it is dereferenced at once. Only items in this
        // list get item-specific contract prices, because the contract query filters on their
        // codes.
        System.out.println("NUMBER OF ITEMS: " + items.size());
        setJob(args);
        // Fails with a NullPointerException if no customer was resolved, since the query builder
        // reads the customer's codes directly.
        loadContractPriceRecords();
        loadQuantityBreakRecords();                
        
        Date createDone = new Date();
        
        long totalCreate = createDone.getTime() - createTime.getTime();
        
        System.out.println("\n BULK PRICE CREATE TIME: " + totalCreate + "\n");
     }

    
    /**
     * Must be called before any getter for each item. It clears the cached contract price, its
     * searched flag and the cached quantity break, so the lazy lookups run again for the new item.
     */
    public void setNewItem(Map args) throws GenericEntityException {
        Date startTime = new Date();
        alreadyCheckedForContractPrice = false;
        contractPrice = null;
        quantityBreak = null;
        Date aTime = new Date();
        setQuantity((Double)args.get("quantity"));
        Date bTime = new Date();
        long diffTime = bTime.getTime() - aTime.getTime();
        System.out.println("TIME 1: " + diffTime);
        aTime = new Date();
        // The item and the warehouse must be set before setItemPrice, because setItemPrice keys
        // its lookups on the item and attaches the warehouse item found from both.
        setItem(args);
        bTime = new Date();
        diffTime = bTime.getTime() - aTime.getTime();
        System.out.println("TIME 2: " + diffTime);
        aTime = new Date();
        setWarehouse(args);
        bTime = new Date();
        diffTime = bTime.getTime() - aTime.getTime();
        System.out.println("TIME 3: " + diffTime);
        aTime = new Date();
        setItemPrice(args);
        bTime = new Date();
        diffTime = bTime.getTime() - aTime.getTime();
        System.out.println("TIME 4: " + diffTime);
        // Reset here so a "Y" from the previous item does not carry over.
        contractPriceFlag = "N";
        Date endTime = new Date();

        long totalTime = endTime.getTime() - startTime.getTime();        
        
        System.out.println("NEW ITEM TIME: " + totalTime);
    }
    


    public void setDelegator(GenericDelegator delegator) {
        this.delegator = delegator;
    }

    public GenericDelegator getDelegator() {
        return this.delegator;
    }


     public double getQuantity() {
          return quantity;
     }
    
      /**
       * Uses a CustomerValue passed under "customer" as given; otherwise it looks the customer up
       * by "customerCode". The result is null when neither entry is present or no row matches.
       */
      public void setCustomer(Map args) throws GenericEntityException {
        CustomerValue customer = (CustomerValue)args.get("customer");
        GenericDelegator delegator = getDelegator();
        if (customer==null) {
            String customerCode = (String)args.get("customerCode");
            if (customerCode!=null) {
                customer = 
                    (CustomerValue)delegator.findByPrimaryKey("Customer", 
                                                              MapMaker.get("customerCode", 
                                                                           customerCode));
            }
        } // else - customer exists
        this.customer = customer;
     }
    
      public CustomerValue getCustomer() {
          return customer;
     }

  
      /**
       * Same pattern as setCustomer: the passed "item" object wins, then the "itemCode" key
       * lookup, else null.
       */
      public void setItem(Map args) throws GenericEntityException {
        ItemValue item = (ItemValue)args.get("item");
        if (item==null) {
            GenericDelegator delegator = getDelegator();
            String itemCode = (String)args.get("itemCode");
            if (itemCode!=null) {
                item = 
                    (ItemValue)delegator.findByPrimaryKey("Item", 
                                                          MapMaker.get("itemCode", 
                                                                       itemCode));
            }
        } // else - item exists
        this.item = item;
     }
    
      public ItemValue getItem() {
          return item;
     }

      public WarehouseValue getWarehouse() {
          return warehouse;
     }


     
    /**
     * Same pattern: the passed "warehouse" object, then a lookup by "warehouseCode", else null.
     */
    public void setWarehouse(Map args) throws GenericEntityException {
        WarehouseValue warehouse = (WarehouseValue)args.get("warehouse");
        if (warehouse==null) {
            GenericDelegator delegator = getDelegator();
            String warehouseCode = (String)args.get("warehouseCode");
            if (warehouseCode!=null) {
                warehouse = 
                    (WarehouseValue)delegator.findByPrimaryKey("Warehouse", 
                                                          MapMaker.get("warehouseCode", 
                                                                       warehouseCode));
            }
        } // else - warehouse exists
        this.warehouse = warehouse;
     }  

    /**
     * Resolves the class used to select quantity breaks. In order it uses the loaded item price's
     * class, then the caller's class, then the customer's, then "001". For example, with no item
     * price, no passed class and a customer whose class is null, the result is "001".
     */
    public String getPriceClassCode() {
        ItemPriceValue itemPrice = getItemPrice();
        if (itemPrice!=null) {
            return itemPrice.getString("priceClassCode");
        }
        String priceClassCode = passedInPriceClassCode;
        if (priceClassCode==null) {
            CustomerValue customer = getCustomer();
            if (customer!=null) {
                priceClassCode = customer.getString("priceClassCode");
            }
        }
        if (priceClassCode==null) {
            priceClassCode = "001";
        }
        return priceClassCode;
    }

     /**
      * A null quantity counts as 1.0, so the quantity-break selection always has a number to
      * compare against.
      */
     public void setQuantity(Double quantity) {
          if (quantity==null) {
               this.quantity = 1.00;
          } else {
               this.quantity = quantity.doubleValue();
          }
     }

      /**
       * Stores the first lookup in the warehouseItem field, and later calls return that stored
       * value without querying. The item and warehouse must both be non-null on the first call, or
       * reading their codes throws.
       */
      public WarehouseItemValue getWarehouseItem()
         throws GenericEntityException {
         WarehouseItemValue warehouseItem = this.warehouseItem;
         if (warehouseItem==null) {
             ItemValue item = getItem();
             WarehouseValue warehouse = getWarehouse();
             warehouseItem = 
                     (WarehouseItemValue)
                     delegator.findByPrimaryKeyCache("WarehouseItem", 
                                                MapMaker.get("itemCode", 
                                                             item.getString("itemCode"),
                                                             "warehouseCode", 
                                                             warehouse.getString("warehouseCode")));
             this.warehouseItem = warehouseItem;
         }
         return warehouseItem;
     }

     
       /**
        * The job is looked up only when the job code is non-blank after trimming and a customer is
        * known, because the Job key pairs the job code with the customer code.
        */
       public void setJob(Map args) throws GenericEntityException {
        JobValue job = (JobValue)args.get("job");        
        if (job==null) {
            GenericDelegator delegator = getDelegator();
            String jobCode = (String)args.get("jobCode");
            if (jobCode!=null && jobCode.trim().length()>0) {
                CustomerValue customer = getCustomer();
                if (customer!=null) {
                    job = 
                        (JobValue)delegator.findByPrimaryKey("Job",
                                                             MapMaker.get("jobCode",
                                                                          jobCode, 
                                                                          "customerCode", 
                                                                          customer.get("customerCode")));
                }
            }
        } // else - job exists
        this.job = job;
     }
    
    /**
     * Finds the item's price row with up to three cached primary-key lookups, stopping at the
     * first hit. It tries the caller's price class, then the customer's final price class, then
     * the fixed class "0001". When a row is found, the warehouse item is attached to it.
     */
    public void setItemPrice(Map args) throws GenericEntityException {
        ItemPriceValue itemPrice = (ItemPriceValue)args.get("itemPrice");
        if (itemPrice==null) {
            String priceClassCode = passedInPriceClassCode;
            if (priceClassCode!=null && priceClassCode.trim().length()>0) {
                ItemValue item = getItem();
                if (item!=null) {
                    itemPrice = 
                        (ItemPriceValue)delegator.findByPrimaryKeyCache("ItemPrice", 
                                                                   MapMaker.get("priceClassCode",
                                                                                priceClassCode, 
                                                                                "itemCode",
                                                                                item.getString("itemCode")));
                }
            }
        } // else - item price exists, no need to retrieve it.
        
        // Reached only when the passed class was blank or had no row for this item.
        if (itemPrice==null) {
            CustomerValue customer = getCustomer();
            if (customer!=null) {
                String priceClassCode = customer.getFinalPriceClassCode();
                if (priceClassCode!=null && priceClassCode.trim().length()>0) {
                    ItemValue item = getItem();
                    if (item!=null) {
                        itemPrice = 
                            (ItemPriceValue)delegator.findByPrimaryKeyCache("ItemPrice", 
                                                                       MapMaker.get("priceClassCode",
                                                                                    priceClassCode, 
                                                                                    "itemCode",
                                                                                    item.getString("itemCode")));
                    }
                }
            }
        }
        
        // Last resort, so an item with no class-specific row can still get a price from class
        // "0001".
        if (itemPrice==null) {
            ItemValue item = getItem();
            if (item!=null) {
                itemPrice = 
                    (ItemPriceValue)delegator.findByPrimaryKeyCache("ItemPrice", 
                                                               MapMaker.get("priceClassCode", "0001", 
                                                                            "itemCode", item.getString("itemCode")));
            }            
        }
        // Calls getWarehouseItem, so the warehouse must already be set whenever an item price is
        // found.
        if (itemPrice!=null) {
            itemPrice.setWarehouseItem(getWarehouseItem());
        }
       this.itemPrice = itemPrice;
     }

    public ItemPriceValue getItemPrice() {
        return itemPrice;
    }
    
    /**
     * Builds a single OR of seven AND groups matching the seven searches in getContractPrice. One
     * query fetches every contract row any batch item could use, and each item is then resolved
     * without further database calls.
     */
    public void loadContractPriceRecords() throws GenericEntityException {
      List items = this.items;
        CustomerValue customer = getCustomer();
        
        List orList = new LinkedList();
        List tmpList = new LinkedList();

        // Keyed by merchandise class code, so duplicate classes collapse to one entry and each
        // class appears once in the IN list.
        Map merchandiseClassCodeMap = new HashMap();
        ItemValue item = null;
        for (Iterator it = items.iterator(); it.hasNext();) {
            item = (ItemValue)it.next();
            itemCodeList.add(item.getString("itemCode"));
            merchandiseClassCodeMap.put(item.getString("merchandiseClassCode"), item);
        }

        List merchandiseClassCodes = new LinkedList(merchandiseClassCodeMap.keySet());
        
        System.out.println("NUMBER OF MERCHANDISE CLASS CODES: " + merchandiseClassCodes.size());
                        
        // specific item for given customer
        tmpList.add(new EntityExpr("itemCode", EntityOperator.IN, itemCodeList));
        tmpList.add(new EntityExpr("customerCode", EntityOperator.EQUALS, 
            customer.getString("customerCode")));
        orList.add(new EntityConditionList(tmpList, EntityJoinOperator.AND));

        // item record - generic customer
        tmpList = new LinkedList();
        tmpList.add(new EntityExpr("itemCode", EntityOperator.IN, itemCodeList));
        tmpList.add(new EntityExpr("customerCode", EntityOperator.EQUALS, "9999999"));
        orList.add(new EntityConditionList(tmpList, EntityJoinOperator.AND));

        // class record - generic customer
        tmpList = new LinkedList();
        // In class records the merchandise class code is stored in the itemCode column, which is
        // why class codes are matched against itemCode here.
        tmpList.add(new EntityExpr("itemCode", EntityOperator.IN, merchandiseClassCodes));
        tmpList.add(new EntityExpr("customerCode", EntityOperator.EQUALS, "9999999"));
        orList.add(new EntityConditionList(tmpList, EntityJoinOperator.AND));

        // class record - customer for given customer
        tmpList = new LinkedList();
        tmpList.add(new EntityExpr("itemCode", EntityOperator.IN, merchandiseClassCodes));
        tmpList.add(new EntityExpr("customerCode", EntityOperator.EQUALS, 
            customer.getString("customerCode")));
        orList.add(new EntityConditionList(tmpList, EntityJoinOperator.AND));
        
        // class record - price class for given customer
        tmpList = new LinkedList();
        tmpList.add(new EntityExpr("itemCode", EntityOperator.IN, merchandiseClassCodes));
        // Price class and customer class codes are matched against the customerCode column, so
        // contract rows for a whole class are keyed the same way as rows for one customer.
        tmpList.add(new EntityExpr("customerCode", EntityOperator.EQUALS, 
            customer.getString("priceClassCode")));
        orList.add(new EntityConditionList(tmpList, EntityJoinOperator.AND));
        
        // class record - customer class for given customer
        tmpList = new LinkedList();
        tmpList.add(new EntityExpr("itemCode", EntityOperator.IN, merchandiseClassCodes));
        tmpList.add(new EntityExpr("customerCode", EntityOperator.EQUALS, 
            customer.getString("customerClassCode")));
        orList.add(new EntityConditionList(tmpList, EntityJoinOperator.AND));
        
        // generic item record (item code of "9999") for given price class
        tmpList = new LinkedList();
        tmpList.add(new EntityExpr("itemCode", EntityOperator.EQUALS, "9999"));
        tmpList.add(new EntityExpr("customerCode", EntityOperator.EQUALS, 
            customer.getString("priceClassCode")));

        orList.add(new EntityConditionList(tmpList, EntityJoinOperator.AND));

        // Rows matching any one group are returned. No ordering is requested, so when two rows
        // match the same pair, which one is found first depends on the order the database returns
        // them in.
        EntityConditionList finalConditions = new EntityConditionList(orList, EntityJoinOperator.OR);

        contractPrices = 
            getDelegator().findByCondition("ContractPrice", finalConditions, 
                                           null, null);

        System.out.println("CONTRACT PRICES: " + contractPrices.size());
    }

    
    /**
     * Tries seven (item code, customer code) pairs from most to least specific and keeps the first
     * match. The order is: item for this customer, item for the generic customer, class for the
     * generic customer, then class for this customer, its price class and its customer class, and
     * finally the generic item for the price class. The result, including a null result, is kept
     * until setNewItem.
     */
    public ContractPriceValue getContractPrice() throws GenericEntityException {
        Date startTime = new Date();

        if (this.contractPrice!=null) {
            return this.contractPrice;
        }
        // A null contractPrice with this flag set means the search already ran and found nothing,
        // so it is not repeated.
        if (alreadyCheckedForContractPrice) {
            return null;
        } else {
            alreadyCheckedForContractPrice = true;
        }
        
        ContractPriceValue contractPrice = null;

        // With no candidates loaded, none of the searches can match, so they are skipped and null
        // is stored.
        if (contractPrices.size()>0) {
            ItemValue item = getItem();
            CustomerValue customer = getCustomer();

            // specific item for given customer
            contractPrice = 
                    getContractPrice(item.getString("itemCode"), customer.getString("customerCode"));

            // item record - generic customer
            if (contractPrice == null) {
                contractPrice = 
                        getContractPrice(item.getString("itemCode"), "9999999");
            }

            // class record - generic customer
            if (contractPrice == null) {
                contractPrice = 
                    
                        getContractPrice(item.getStringBlankIfNull("merchandiseClassCode"), "9999999");
            }

            // class record for given customer
            if (contractPrice == null) {
                    contractPrice = 
                
                            getContractPrice(item.getStringBlankIfNull("merchandiseClassCode"), 
                                                  customer.getStringBlankIfNull("customerCode"));

                }

            // with class for the price class
            if (contractPrice == null) {
                contractPrice = 
                        getContractPrice(item.getStringBlankIfNull("merchandiseClassCode"), 
                                                      customer.getStringBlankIfNull("priceClassCode"));
         }
                // with class for the customer class
                if (contractPrice == null) {
                    contractPrice = 
                            
                                getContractPrice(item.getStringBlankIfNull("merchandiseClassCode"), 
                                                      customer.getStringBlankIfNull("customerClassCode"));
                }
                
                // generic item record for the price class
                if (contractPrice == null) {
                    contractPrice = 
                            getContractPrice("9999", 
                                                           customer.getStringBlankIfNull("priceClassCode"));
                }
            // Before the match is stored, the customer, item and warehouse item are set on it,
            // which also requires a warehouse to be set.
            if (contractPrice!=null) {
                contractPrice.setCustomer(getCustomer());
                contractPrice.setItem(getItem());
                contractPrice.setWarehouseItem(getWarehouseItem());
            }
        }
        this.contractPrice = contractPrice;
        Date endTime = new Date();

        long totalTime = endTime.getTime() - startTime.getTime();        
        
        System.out.println("CONTRACT PRICE TIME: " + totalTime);
        return contractPrice;
    }

    /**
     * Linear scan over the preloaded rows that returns the first whose item and customer codes
     * both equal the arguments exactly. The record fields are read blank-if-null, but the
     * arguments are dereferenced, so a null itemCode throws.
     */
    public ContractPriceValue getContractPrice(String itemCode, String customerCode) {
        for (Iterator it = contractPrices.iterator(); it.hasNext();) {
            ContractPriceValue contractPrice = (ContractPriceValue)it.next();
            String cpItemCode = contractPrice.getStringBlankIfNull("itemCode");
            String cpCustomerCode = contractPrice.getStringBlankIfNull("customerCode");
            if (itemCode.equals(cpItemCode) && 
                customerCode.equals(cpCustomerCode)) {
                return contractPrice;
            }
        }
        return null;
    }
    
    /**
     * Collects the distinct final quantity-break codes of the batch items, using the map keys only
     * to remove duplicates, and loads all their break rows in one cached query.
     */
    public void loadQuantityBreakRecords() throws GenericEntityException {
       Map quantityBreakCodeMap = new HashMap();
       ItemValue item = null;
       for (Iterator it = items.iterator(); it.hasNext();) {
           item = (ItemValue)it.next();
           quantityBreakCodeMap.put(item.getFinalQuantityBreakCode(), item);
        }
        
               List quantityBreakCodes = new LinkedList(quantityBreakCodeMap.keySet());
               
               List conditions = new LinkedList();

               conditions.add(new EntityExpr("itemCode", EntityOperator.IN, 
                                             quantityBreakCodes));

               EntityConditionList finalConditions = 
                   new EntityConditionList(conditions, EntityJoinOperator.AND);

        quantityBreaks = 
            
                delegator.findByConditionCache("QuantityBreak", finalConditions, null, null);
               System.out.println("QUANTITY BREAKS COUNT: " + quantityBreaks.size());
    }
    

    /**
     * Group map used only by getQuantityBreakBulk. It is built on the first call and reused on
     * later calls, and setNewItem does not clear it.
     */
    private Map quantityBreakMap = null;

        /**
         * On first use, it queries the breaks for the current item's break code, ordered by level
         * descending, and groups them by price class. It then returns the first break, which is
         * the highest level not above the quantity, from the item's price class, and otherwise
         * from the blank group. For example, with levels 100, 50 and 10 and a quantity of 60, it
         * returns the level-50 break.
         */
        public QuantityBreakValue getQuantityBreakBulk() throws GenericEntityException {
            if (quantityBreak!=null) {
                return quantityBreak;
            }

            Date startTime = new Date();

        if (quantityBreakMap==null) {
            ItemValue item = getItem();
            String quantityBreakCode = item.getFinalQuantityBreakCode();
             QuantityBreakValue quantityBreak = null;
            // An item that is not marked for quantity breaks gets no break, and the map is left
            // unbuilt.
            if (!item.getIsQuantityBreak()) {
                this.quantityBreak = null;
                return null;
            }
             
               // Sorting on level descending is what makes the first break with level <= quantity
               // the largest one that still applies.
               List orderBy = new ArrayList();   
               orderBy.add("itemCode");
               orderBy.add("level DESC");
               orderBy.add("priceClassCode");

               List conditions = new LinkedList();

               conditions.add(new EntityExpr("itemCode", EntityOperator.EQUALS, 
                                             quantityBreakCode));

               EntityConditionList finalConditions = 
                   new EntityConditionList(conditions, EntityJoinOperator.AND);
            List l = null;

               List tmpList = new LinkedList();

               tmpList = delegator.findByConditionCache("QuantityBreak", finalConditions, null, orderBy);
            
            // group the breaks by price class code, blank codes under "blank"
            quantityBreakMap = new HashMap();
            QuantityBreakValue qb = null;
            
            for (Iterator it = tmpList.iterator(); it.hasNext();) {
                qb = (QuantityBreakValue)it.next();
                
                String tmpPriceClassCode = qb.getStringBlankIfNull("priceClassCode");
                
                // Breaks with an empty or whitespace-only price class are filed under the key
                // "blank", which serves as the fallback group for every price class.
                if (tmpPriceClassCode.trim().length() == 0) {
                    tmpPriceClassCode = "blank";
                }

                l = (List)quantityBreakMap.get(tmpPriceClassCode);
                
                if (l == null) {
                    l = new LinkedList();
                    quantityBreakMap.put(tmpPriceClassCode, l);
                }
                l.add(qb);
            }
        }
        
        double quantity = getQuantity();
        String priceClassCode = getPriceClassCode();
        
        // Uses getPriceClassCode, so the item price set by setNewItem decides which group is
        // searched first.
        List l = (List)quantityBreakMap.get(priceClassCode);
        
        if (l != null) {
            for (Iterator it = l.iterator(); it.hasNext();) {
                QuantityBreakValue qb = (QuantityBreakValue)it.next();
                double level = qb.getAsDouble("level");
                if (level <= quantity) {
                    this.quantityBreak = qb;
                    Date endTime = new Date();
                    long totalTime = endTime.getTime() - startTime.getTime();        
                    
                    System.out.println("QUANTITY BREAK PRICE TIME: " + totalTime);
                    return qb;
                }
            }
        }
        
        // now the blank
        
        l = (List)quantityBreakMap.get("blank");
        
                // The blank group is searched only when the price class group has no break with a
                // level at or below the quantity.
                if (l != null) {
                    for (Iterator it = l.iterator(); it.hasNext();) {
                        QuantityBreakValue qb = (QuantityBreakValue)it.next();
                        double level = qb.getAsDouble("level");
                        if (level <= quantity) {
                            this.quantityBreak = qb;
                            Date endTime = new Date();
                            long totalTime = endTime.getTime() - startTime.getTime();        
                            
                            System.out.println("QUANTITY BREAK PRICE TIME: " + totalTime);
                            return qb;
                        }
                    }
                }
                Date endTime = new Date();
                long totalTime = endTime.getTime() - startTime.getTime();        
                
                System.out.println("QUANTITY BREAK PRICE TIME: " + totalTime);
                // The field was null on entry, or the method would have returned early, so this
                // returns null when no break applies.
                return quantityBreak;
            }
            
            


      /**
       * Picks the break for the current item from the preloaded rows without a query. It keeps
       * rows for the item's break code, first for its exact price class and then for blank
       * classes, and returns the first, in the comparator's order by level, whose level does not
       * exceed the quantity. Only a non-null result is stored, so when no break applies every call
       * computes it again.
       */
      public QuantityBreakValue getQuantityBreak() throws GenericEntityException {
        Date startTime = new Date();         
        if (quantityBreak!=null) {
            return quantityBreak;
        }
          String priceClassCode = getPriceClassCode();
          ItemValue item = getItem();
          String quantityBreakCode = item.getFinalQuantityBreakCode();
        double quantity = getQuantity();
          QuantityBreakValue quantityBreak = null;
          // Items not marked for quantity breaks return null before any filtering.
          if (!item.getIsQuantityBreak()) {
              this.quantityBreak = null;
              return null;
          }
          
          System.out.println("QUANTIYT BREAK: " + item.getString("itemCode") + " " 
                             + quantityBreakCode + " " + priceClassCode);
          
          // The map built here always has exactly two keys, the price class code and "blank", each
          // mapped to a list that may be empty.
          Map quantityBreakMap = getQuantityBreakMap(quantityBreakCode, priceClassCode);
        
        List l = (List)quantityBreakMap.get(priceClassCode);
        
        if (l != null) {
            for (Iterator it = l.iterator(); it.hasNext();) {
                QuantityBreakValue qb = (QuantityBreakValue)it.next();
                double level = qb.getAsDouble("level");
                if (level <= quantity) {
                    this.quantityBreak = qb;
                    Date endTime = new Date();
                    long totalTime = endTime.getTime() - startTime.getTime();        
                    
                    System.out.println("QUANTITY BREAK PRICE TIME: " + totalTime);
                    return qb;
                }
            }
        }
        
        // now the blank
        
        l = (List)quantityBreakMap.get("blank");
        
                // Falls back to breaks that carry no price class only after the price class list
                // yields nothing.
                if (l != null) {
                    for (Iterator it = l.iterator(); it.hasNext();) {
                        QuantityBreakValue qb = (QuantityBreakValue)it.next();
                        double level = qb.getAsDouble("level");
                        if (level <= quantity) {
                            this.quantityBreak = qb;
                            Date endTime = new Date();
                            long totalTime = endTime.getTime() - startTime.getTime();        
                            
                            System.out.println("QUANTITY BREAK PRICE TIME: " + totalTime);
                            return qb;
                        }
                    }
                }
                Date endTime = new Date();
                long totalTime = endTime.getTime() - startTime.getTime();        
                
                System.out.println("QUANTITY BREAK PRICE TIME: " + totalTime);
                return quantityBreak;
          }

    /**
     * Splits the preloaded breaks for one break code into an exact price-class list and a
     * blank-class list, then sorts each by level using MapComparator. Rows for other break codes,
     * or for other non-blank classes, are dropped.
     */
    private Map getQuantityBreakMap(String quantityBreakCode, String priceClassCode) {
               MapComparator comparator = new MapComparator();
               
               List fieldList = new LinkedList();

                fieldList.add(new SortField("level", (short) 0));

               comparator.setFieldList(fieldList);
               
        Map quantityBreakMap = new HashMap();
        List priceClassCodeList = new LinkedList();
        List blankList = new LinkedList();
        
        for (Iterator it = quantityBreaks.iterator(); it.hasNext();) {
            QuantityBreakValue quantityBreak = (QuantityBreakValue)it.next();
            String qbPriceClassCode = quantityBreak.getStringBlankIfNull("priceClassCode");
            String qbItemCode = quantityBreak.getStringBlankIfNull("itemCode");
            // Both tests require the break code to match, so a row for another item is never
            // placed in either list.
            if (qbItemCode.equals(quantityBreakCode) &&
                qbPriceClassCode.equals(priceClassCode)) {
                priceClassCodeList.add(quantityBreak);
            } else if (qbItemCode.equals(quantityBreakCode) &&
                qbPriceClassCode.trim().length() == 0) {
                blankList.add(quantityBreak);
            }
        }
        
        Collections.sort(priceClassCodeList, comparator);
        quantityBreakMap.put(priceClassCode, priceClassCodeList);
        Collections.sort(blankList, comparator);
        // The "blank" key is always present, so callers get an empty list rather than null when no
        // blank-class row exists.
        quantityBreakMap.put("blank", blankList);
        return quantityBreakMap;
    }
 
      /**
       * Applies the usual precedence, but it returns the unit of the first source that exists,
       * whatever its value. Only when neither a contract price nor a break exists, or
       * priceClassOnly is set, does it fall to the item price, and then to "EA" when that is
       * missing too.
       */
      public String getPricingUomCode() throws GenericEntityException {
          if (!priceClassOnly) {  
              ContractPriceValue contractPrice = getContractPrice();
              if (contractPrice!=null) {
                  return contractPrice.getPricingUomCodeCalc();
              }
              QuantityBreakValue quantityBreak = getQuantityBreak();
              if (quantityBreak!=null) {
                  return quantityBreak.getString("pricingUomCode");
              }
         }         
        ItemPriceValue itemPrice = getItemPrice();
        if (itemPrice!=null) {
            return itemPrice.getString("pricingUomCode");
        }         
        return "EA";
     } 	    

      /**
       * Walks contract price, quantity break and item price, and skips any source whose calculated
       * price is exactly 0.0. For example, a contract price of 0.0 with a break price of 12.5
       * returns 12.5 and leaves the flag at "N". It returns 0.0 when every source is missing or
       * zero.
       */
      public double getUnitPrice() throws GenericEntityException {
        double unitPrice = 0.0;
          if (!priceClassOnly) {     	  
              ContractPriceValue contractPrice = getContractPrice();
              if (contractPrice!=null) {
                  unitPrice = contractPrice.getUnitPriceCalc();         
                  if (unitPrice != 0.0) {
                      // The flag marks that the returned price came from a contract price, which
                      // getContractPriceFlag then reports.
                      contractPriceFlag = "Y";
                      return unitPrice;
                  }
              }                           
              QuantityBreakValue quantityBreak = getQuantityBreak();
              if (quantityBreak!=null) {
                  unitPrice = quantityBreak.getUnitPriceCalc();         
                  if (unitPrice != 0.0) {
                      return unitPrice;
                  }
              }                                         
          }     
        // Reached when priceClassOnly is set or when neither higher source gave a nonzero price.
        ItemPriceValue itemPrice = getItemPrice();
        if (itemPrice!=null) {
            unitPrice = itemPrice.getUnitPriceCalc();
            if (unitPrice != 0.0) {
                return unitPrice;
            }
        }             
        return 0.0;
     } 	
    
          /**
           * Uses the same precedence and zero-skipping as getUnitPrice, but independently, so the
           * discount can come from a different source than the price. For example, a contract
           * price with a 0.0 discount and a quantity break with 5.0 gives the contract's price
           * with the break's 5.0 discount.
           */
          public double getDiscount() throws GenericEntityException {
        double discount = 0.0;
          if (!priceClassOnly) {     
            ContractPriceValue contractPrice = getContractPrice();
            if (contractPrice!=null) {
                discount = contractPrice.getDiscountCalc();         
                if (discount != 0.0) {
                    return discount;
                }
            }                           
            QuantityBreakValue quantityBreak = getQuantityBreak();
            if (quantityBreak!=null) {
                discount = quantityBreak.getDiscountCalc();         
                if (discount != 0.0) {
                    return discount;
                }
            }                         
          }
        ItemPriceValue itemPrice = getItemPrice();
        if (itemPrice!=null) {
            discount = itemPrice.getDiscountCalc();
            if (discount != 0.0) {
                return discount;
            }
        }             
        return 0.0;
     } 	

    
          /**
           * Same independent precedence and zero-skipping as getDiscount, applied to the
           * commission.
           */
          public double getCommission() throws GenericEntityException {
        double commission = 0.0;
          if (!priceClassOnly) {     
            ContractPriceValue contractPrice = getContractPrice();
            if (contractPrice!=null) {
                commission = contractPrice.getCommissionCalc();         
                if (commission != 0.0) {
                    return commission;
                }
            }                           
            QuantityBreakValue quantityBreak = getQuantityBreak();
            if (quantityBreak!=null) {
                commission = quantityBreak.getCommissionCalc();         
                if (commission != 0.0) {
                    return commission;
                }
            }                          
          }
        ItemPriceValue itemPrice = getItemPrice();
        if (itemPrice!=null) {
            commission = itemPrice.getCommissionCalc();
            if (commission != 0.0) {
                return commission;
            }
        }             
        return 0.0;
     } 	    

    public String getContractPriceFlag() {
        return contractPriceFlag;
    }

      /**
       * Reports whether any source exists and the resolved unit price is nonzero. The presence
       * check asks for the contract price and quantity break even when priceClassOnly is set,
       * while getUnitPrice ignores those two in that case.
       */
      public boolean getHavePrice() throws GenericEntityException {
        if (getContractPrice() == null && 
            getItemPrice() == null && 
            getQuantityBreak() == null) {
            return false;
        }
        
        // A source can exist and still give no price, for example an item price row whose
        // calculated price is 0.0, and that case counts as having no price.
        if (getUnitPrice() == 0.0) {
            return false;
        }
        return true;
    }

      public double getUnitPriceNetDiscount() throws GenericEntityException {
          return getUnitPriceNetDiscount(0.0);       
     } 	
    
          /**
           * Treats the discount as a percentage and adds addToDiscount to it before applying it.
           * For example, a unit price of 20.0 with a 10 percent discount and addToDiscount of 5
           * gives 20.0 * (1 - 15 / 100.0) = 17.0.
           */
          public double getUnitPriceNetDiscount(double addToDiscount) throws GenericEntityException {
            Date start = new Date();            
        double unitPrice = getUnitPrice();
        double discount = getDiscount() + addToDiscount;
        double unitPriceNetDiscount = unitPrice;
        // When the total discount is zero the unit price is returned unchanged, with no
        // multiplication step.
        if (discount != 0) {           
            unitPriceNetDiscount = (unitPrice * (1 - (discount / 100.0)));
        }
        Date end = new Date();            
        
        long totalTime = end.getTime() - start.getTime();
        
        // Measured from construction rather than from the start of this call, so the printed
        // figure is the time spent on the whole batch so far.
        long fromCreate = end.getTime() - createTime.getTime();
        
        System.out.println(new StringBuilder().append("\n\n                  TOTAL TIME: ").append(fromCreate).append(" ")
            .append(" ").append(getQuantity())
            .append("\n\n ").toString());
        
        return unitPriceNetDiscount;
     } 	    

}
