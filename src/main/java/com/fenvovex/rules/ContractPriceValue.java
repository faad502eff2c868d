/*
 * Wraps a contract price row for one customer and item, and derives figures from it: the effective
 * unit price, discount, commission and pricing unit. It also works out the balance left against
 * the contract maximum, and the committed quantity, which is sold-to-date plus open
 * contract-priced order lines. Price resolution falls through in order from the row's own unit
 * price to an item price for its price class, then a quantity break for class Q, and finally a
 * cost-plus figure from warehouse cost. Callers set the item, warehouse item and customer through
 * the setters before the calculation methods run, since those methods read the fields directly.
 * createContractPriceValue inserts a row with default values and reads it back.
 */
package com.fenvovex.rules;

import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.MapMaker;
import com.fenvovex.util.SimpleChecks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;

public class ContractPriceValue extends BaseValue {

  /* class level initializations */
  public Double openOrderQuantity=null;
  /**
   * Customer code that marks the sale contract; getIsSaleContract and getDiscountCalc compare
   * customerCode against it.
   */
  public static String SALE_CODE = "9999999";
  private GenericValue itemContract;
  private String itemDescription;
  
  public ItemValue getItem() throws GenericEntityException {
    return (ItemValue)getRelatedOneCache("Item");
  }

 @Override
 public String getClassName () {
  return getClass().getName();
 } 
  
  
  public Double getUnitPrice() {
  	if (this == null) return new Double("0"); 	
  	return getUnitPrice(getDouble("unitPrice"));
  } 
  
  /**
   * Adds the open contract-priced order quantity to the quantity sold to date; for example, 40
   * sold plus 15 still due gives 55.
   */
  public Double getCommittedQuantity() {
  	double quantitySoldToDate = getAsDouble("quantitySoldToDate");
  	quantitySoldToDate += getOpenOrderQuantity();
  	return new Double(quantitySoldToDate);
  }
  
  /**
   * Sums quantityDue over the stocked detail lines of every order related to the contract's
   * customer, counting only lines whose itemCode equals this row's and that are flagged as
   * contract priced. The total, zero when no customer is related, is kept in openOrderQuantity so
   * later calls skip the queries. If any step throws, the field stays null, null is returned, and
   * the next call tries again.
   */
  public Double getOpenOrderQuantity() {
  	double totalOpen=0;
  	if (openOrderQuantity==null)  {
  	  try {
        CustomerValue customer = (CustomerValue)getRelatedOneCache("Customer");
        if (customer != null) {
			List openOrders = customer.getRelatedCache("SalesOrderHeader");
			for (int i=0; i<openOrders.size(); i++) {
			  SalesOrderHeaderValue order = (SalesOrderHeaderValue) openOrders.get(i);
			  List<SalesOrderDetailValue> stockedLines = order.findStockedDetail();
			  for (SalesOrderDetailValue line: stockedLines) {
			  	String itemCode = line.getString("itemCode");
				if ((itemCode != null) && itemCode.equals(getString("itemCode"))) {
					if (line.getIsContractPrice())totalOpen += line.getAsDouble("quantityDue");
				}
			  }
			}
		}
        openOrderQuantity = new Double(totalOpen);
	  } catch (Exception e) {
	    // drop through
	  }
    }
	return openOrderQuantity;
  }  
  
  /**
   * Clamps a missing or negative price to zero and passes any other value through unchanged, so
   * -2.5 becomes 0 and 3.1 stays 3.1.
   */
  public static Double getUnitPrice(Double price) {
  	if ((price == null) || price.compareTo(new Double("0")) < 0)  price = new Double("0");
  	return price;
  }
  
  
	/**
	 * Upper-cases the item code and looks for an Item with it, using that item's full description.
	 * Failing that, it treats the code as a merchandise class and uses the class description,
	 * blank if that column is null. A code matching neither yields ASSUME PRICE GROUP, and a null
	 * or empty code yields an empty string.
	 */
	public String getItemDescription() throws GenericEntityException  {
			String itemCode = getString("itemCode");
			if (itemCode == null || itemCode.length() == 0) return "";
			String description = "ASSUME PRICE GROUP";
			if (itemCode != null) itemCode = itemCode.toUpperCase();
			List l = getDelegator().findByAnd("Item", MapMaker.get("itemCode", itemCode) );
			if (l.size() > 0) {
				ItemValue item = (ItemValue) l.get(0);
				description = item.getFullDescription().trim();
			} else {
				l = getDelegator().findByAnd("MerchandiseClass", MapMaker.get("merchandiseClassCode", itemCode) );
				if (l.size() > 0) {
					BaseValue merchandiseClass = (BaseValue) l.get(0);
                    description = (merchandiseClass.get("description") == null ? "" : merchandiseClass.getString("description").trim());
				}
			}
			return description;
   }

   /**
    * Returns the related customer's name1, or an empty string when no customer row is related.
    */
   public String getCustomerName() throws GenericEntityException {
     GenericValue cust = getRelatedOneCache("Customer");
     if (cust == null) {
       return "";
     }
     return cust.getString("name1");
   }
   
   /**
    * Computes maxQuantity minus quantitySoldToDate, with each passed through
    * SimpleChecks.invQtyFix and floored at zero, then floors the difference at zero as well. The
    * subtraction uses intValue, so fractions are dropped: a max of 100.0 and sales of 37.6
    * subtract as 100 - 37 = 63 before the final invQtyFix.
    */
   public String getBalance() throws GenericEntityException {
     Double sales = SimpleChecks.invQtyFix(getAsDouble("quantitySoldToDate"), getDelegator());
     if (sales == null || sales.compareTo(new Double("0")) <= 0) {
        sales = new Double("0");
    }
     Double maxQuantity = SimpleChecks.invQtyFix(getAsDouble("maxQuantity"), getDelegator());
     if (maxQuantity == null || maxQuantity.compareTo(new Double("0")) < 0) {
        maxQuantity = new Double("0");
    }
     Double balance = SimpleChecks.invQtyFix(maxQuantity.intValue() - sales.intValue(), getDelegator());
     if (balance == null || balance.compareTo(new Double("0")) < 0) {
        balance = new Double("0");
    }
     return balance.toString();
   }
   
   public void setContractPriceValue(GenericValue itemContract) {
   	this.itemContract = itemContract;
   }
   
   public boolean isDynamic() {
   	return !isStatic();
   }
   
   public boolean isStatic()  {
   	String tmp=getString("dynamicStatic");
   	if (tmp == null) return true;
	if (tmp.equals("D")) return true;
	return false; 
   }
   
   
   /**
    * Any costPlusFlag other than null or N counts as cost plus; getUnitPriceCalc then reads A, L
    * or S to choose which cost column to use.
    */
   public boolean isCostPlus() {
   	String tmp=getString("costPlusFlag");
   	if (tmp == null) return false;
	if (tmp.equals("N")) return false;
	return true;    	
   }

   public boolean isFlatRate() {
   	return !isMarkup();
   }

   /**
    * Only a null flag or F means flat rate; any other markupFlag value counts as markup, including
    * the empty string that createContractPriceValue stores.
    */
   public boolean isMarkup()  {
   	String tmp=getString("markupFlag");
   	if (tmp == null) return false;
	if (tmp.equals("F")) return false;
	return true; 
   }
   
   /*
    * Logic that retrieves price from contract price or item price class
    */
   
    private ItemPriceValue itemPrice=null;
    /**
     * Set through setItem; getQuantityBreak and getItemPrice read its codes, so it must be set
     * before either is called.
     */
    private ItemValue item = null;
    private WarehouseItemValue warehouseItem=null;
    /**
     * Set through setCustomer and read by getDiscountCalc and the cost-plus branch for the
     * fallback lineDiscountRate; it is separate from the related Customer row that
     * getOpenOrderQuantity and getCustomerName query.
     */
    private CustomerValue customer = null;
    private QuantityBreakValue quantityBreak=null;
   
    
    public void setItem(ItemValue item) {
    	this.item=item;  	
    }
    
    public void setWarehouseItem(WarehouseItemValue warehouseItem) {
    	this.warehouseItem = warehouseItem;
    }
    
    public WarehouseItemValue getWarehouseItem() {
    	return warehouseItem;
    }
    
    public void setCustomer(CustomerValue customer) {
    	this.customer=customer;
    }
    
    public CustomerValue getCustomer() {
    	return customer;
    }
    
    /**
     * Finds the QuantityBreak whose level equals this contract's maxQuantity and whose price class
     * is four spaces. The lookup is keyed first by the item's itemCode and, if nothing matches, by
     * the item's quantityBreakCode. A break that is found receives the current warehouse item and
     * is also kept in the quantityBreak field.
     */
    public QuantityBreakValue getQuantityBreak() throws GenericEntityException {
      System.out.println("ITEMCODE ddd: "+item.getString("itemCode"));
      System.out.println("maxQuantity: "+get("maxQuantity"));
      System.out.println("maxQuantity: "+getDouble("maxQuantity"));

      
        QuantityBreakValue quantityBreak = (QuantityBreakValue)DatabaseUtil.getDatabaseUtil(getDelegator()).getJustOne("QuantityBreak", MapMaker.get("itemCode", item.getString("itemCode"), "level", get("maxQuantity"), "priceClassCode", "    "));
      System.out.println("ITEMCODE ddd: "+item.getString("itemCode"));

        System.out.println("maxQuantity: "+get("maxQuantity"));
        System.out.println("maxQuantity: "+getDouble("maxQuantity"));
    	if (quantityBreak == null)
    	  quantityBreak = (QuantityBreakValue)DatabaseUtil.getDatabaseUtil(getDelegator()).getJustOne("QuantityBreak", MapMaker.get("itemCode", item.getString("quantityBreakCode"), "level", get("maxQuantity"), "priceClassCode", "    "));
		if (quantityBreak != null)  quantityBreak.setWarehouseItem(getWarehouseItem());
        this.quantityBreak = quantityBreak;
    	return quantityBreak;
    }
    
    /**
     * Returns an item price only when the contract has a non-blank price class other than Q and a
     * unit price of zero. In that case getUsePriceClassCode returns the contract's own class, so
     * the lookup pairs the set item's code with that class; otherwise the result is null.
     */
    public ItemPriceValue getItemPrice() throws GenericEntityException {
    	String priceClassCode = getString("priceClassCode");
    	ItemPriceValue itemPrice = null;
    	if (priceClassCode != null && priceClassCode.trim().length()!=0 && !priceClassCode.equals("Q") && getAsDouble("unitPrice")==0d) {
    	   itemPrice = (ItemPriceValue)DatabaseUtil.getDatabaseUtil(getDelegator()).getJustOne("ItemPrice", MapMaker.get("itemCode", item.getString("itemCode"), "priceClassCode", getUsePriceClassCode()));
    	}
	  return itemPrice;
    }

    /**
     * Prefers the contract's non-blank price class and falls back to the related customer's class;
     * the result is null when neither is available.
     */
    public String getUsePriceClassCode() throws GenericEntityException {
       String priceClassCode = getString("priceClassCode");
       if (priceClassCode != null && priceClassCode.trim().length()!=0) return priceClassCode;
       
       CustomerValue customer = (CustomerValue)getRelatedOneCache("Customer");
       if (customer != null) priceClassCode = customer.getString("priceClassCode");
       return priceClassCode;
    }
    
    /**
     * Uses the matched item price's pricing unit when getItemPrice finds one, and the contract's
     * own pricingUomCode otherwise.
     */
    public String getPricingUomCodeCalc() throws GenericEntityException {
        ItemPriceValue itemPrice = getItemPrice();
        if (itemPrice != null) return itemPrice.getString("pricingUomCode");
        return getString("pricingUomCode");
    }

    /**
     * Resolves the price in order: a non-zero contract unit price, then a matching item price,
     * then for class Q the quantity break price, which is zero if no break exists, then cost plus.
     * A contract that fits none of these prices at zero.
     */
    public double getUnitPriceCalc() throws GenericEntityException {
        double unitPrice = getAsDouble("unitPrice");
        if (unitPrice != 0d) return unitPrice;
        
        ItemPriceValue itemPrice = getItemPrice();
        if (itemPrice != null) return itemPrice.getAsDouble("unitPrice");
        
        String priceClassCode = getString("priceClassCode");
        if (priceClassCode != null && priceClassCode.equals("Q")) {
          QuantityBreakValue quantityBreak=getQuantityBreak();
          if (quantityBreak == null) return 0d;
          return quantityBreak.getAsDouble("unitPrice");
        }
        
        
        // The A, L or S flag picks average, last or standard cost from the warehouse item set
        // through setWarehouseItem; any other flag keeps a cost of zero. The contract discount, or
        // the set customer's lineDiscountRate when that discount is zero, is then added as an
        // amount for flat rate or as a percentage for markup. For example, a cost of 20 with a
        // discount of 5 gives 25 flat or 21 markup.
        if (isCostPlus()) {
        	String costPlusFlag=getString("costPlusFlag");
        	Double cost = new Double(0d);
        	WarehouseItemValue warehouseItem=getWarehouseItem();
        	if (costPlusFlag.equals("A")) {
        		cost = warehouseItem.getDouble("averageCost");
        	} else if (costPlusFlag.equals("L")) {
        		cost = warehouseItem.getDouble("lastCost");
        	} else if (costPlusFlag.equals("S")) {
        		cost = warehouseItem.getDouble("standardCost");
        	}
        	double discount = getAsDouble("discount");
          if (discount == 0d) discount = getCustomer().getAsDouble("lineDiscountRate");
	  	double simpleCost = cost.doubleValue();
        	if (isFlatRate()) {
            	  cost = new Double(simpleCost + discount);
                } else {
            	  cost = new Double(simpleCost + (simpleCost * (discount/100d)));
                }
                return cost.doubleValue();
        }
        return 0d;
    }

    /**
     * Cost-plus contracts report no discount. Otherwise a zero contract discount falls back to the
     * set customer's lineDiscountRate, except on the sale contract, whose trimmed customerCode
     * equals SALE_CODE.
     */
    public double getDiscountCalc() {
    	if (isCostPlus()) return 0d;
    	double discount = getAsDouble("discount");
        if (discount == 0d && !getString("customerCode").trim().equals(SALE_CODE)) discount = getCustomer().getAsDouble("lineDiscountRate");
    	return discount;
    }

    /**
     * A null or blank commissionFlag is read as N; only Y releases the stored commission, and
     * every other value gives zero.
     */
    public double getCommissionCalc() {
        double commission = getAsDouble("commission");
        String commissionFlag = getString("commissionFlag");
        commissionFlag = (commissionFlag != null && commissionFlag.trim().length() != 0) ? commissionFlag : "N";
       if (commissionFlag.equals("Y")) return commission;
       return 0d;
    }


   /**
    * Builds two sort choices, each a map whose key is a comma-separated column order and whose
    * optionString is its label.
    */
   public static List getSortOrder() throws GenericEntityException {
     List l = new ArrayList(2);
     HashMap m = new HashMap(2);
     m.put("key", "customerCode,itemCode");
     m.put("optionString", "Customer, Item");
     l.add(m);
     m = new HashMap(2);
     m.put("key", "itemCode,customerCode");
     m.put("optionString", "Item, Customer");
     l.add(m);
     return l;
   }
   
   /**
    * Compares the untrimmed customerCode with SALE_CODE, unlike getDiscountCalc, which trims
    * first.
    */
   public boolean getIsSaleContract() throws GenericEntityException {
    return getString("customerCode").equals(SALE_CODE);
   }
   
   
   /**
    * Fills every ContractPrice column for the given customer and item with defaults: zero amounts,
    * the EA pricing unit, N for the commission and cost-plus flags, and empty markup and dynamic
    * flags. It then inserts or updates the row. A store failure is only printed, after which the
    * method reads back and returns the row matching the same field map.
    */
   public static ContractPriceValue createContractPriceValue(String customerCode, String itemCode, GenericDelegator delegator) {
     Map m = new HashMap();   
     ContractPriceValue contractPriceVal=null;
     m.put("itemCode", itemCode);
     m.put("customerCode", customerCode);
     m.put("unitPrice", new Double(0d));
     m.put("priceClassCode", null);
     m.put("discount", new Double(0d));
     m.put("expireDate", null);
     m.put("quantitySoldToDate", new Double(0d));
     m.put("startDate", null);
     m.put("reference", null);
     m.put("pricingUomCode", "EA");
     m.put("commission", new Double(0d));
     m.put("commissionFlag", "N");
     m.put("costPlusFlag", "N");
     m.put("dynamicStatic", "");
     m.put("markupFlag", "");
     m.put("unused1", null);
     m.put("unused2", null);
     m.put("unused3", null);
     m.put("unused4", null);
     m.put("maxQuantity",new Long(0));
     m.put("corePrice", new Double(0d));
     m.put("changeOperator", null);
     m.put("changeDate", null);
        
     contractPriceVal = (ContractPriceValue)delegator.makeValue("ContractPrice", m);
     try {
       delegator.createOrStore(contractPriceVal);
     } catch (GenericEntityException gee) {
       System.out.println("EXCEPTION in ContractPriceValue.java, createContractPriceValue(), cannot createOrStore CTRPRC val: " + contractPriceVal);
   }
       return (ContractPriceValue)DatabaseUtil.getDatabaseUtil(delegator).getJustOne("ContractPrice", m); 
  } 
   
}
