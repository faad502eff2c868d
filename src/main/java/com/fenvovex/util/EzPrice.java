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
 * Resolves price, discount and commission for one item, in the order contract, quantity break,
 * item price. Lookups are cached on the instance, so build a new one when the inputs change.
 */
public class EzPrice {
	//value objects
	private CustomerValue customer;
	private ItemValue item;
	private WarehouseValue warehouse;
	private WarehouseItemValue warehouseItem;
	private ContractPriceValue contractPrice;
	private QuantityBreakValue quantityBreak;
	private JobValue job;
	private ItemPriceValue itemPrice;
	
	//input variables
	private double quantity;
	private GenericDelegator delegator;
	
	private String passedInPriceClassCode = null;
	private String contractPriceFlag = "N";  //'Y' means we have a contract price
	private boolean priceClassOnly = false;
	
	private Date createTime = new Date();  //just for timing
	
	/**
	* Construct priceQuote/ezPrice object.
	* 
	* The following keys can be used:
	* 
	*  <ul>
	*  <li><code>businessDate:</code> Date (optional)</li>
	*
	*  <li><code>quantity:</code> quantity (optional)</li>
	*
	*  <li><code>priceClassOnly:</code> Boolean, only use the price class price (optional)</li>
	*  <li><code>priceClassCode:</code> priceClassCode (optional)</li>
	*
	*  <li><code>customer:</code> CustomerValue object (preferred,or optional)</li>
	*  <li><code>customerCode:</code> customerCode to build a CustomerValue (optional)</li>
	*
	*  <li><code>item:</code> ItemValue object (preferred, or optional)</li>
	*  <li><code>itemCode:</code> itemCode to build an ItemValue (optional)</li>
	*
	*  <li><code>warehouse:</code> WarehouseValue object (preferred, or optional)</li>
	*  <li><code>warehouseCode:</code> optional</li>
	*  
	*  <li><code>job:</code> JobValue object (optional)</li>
	*  <li><code>jobCode:</code> will be used to build a JobValue if job is null and a customer was found (optional)</li>
	*  
	*  <li><code>itemPrice:</code> ItemPriceValue object (optional)</li>
	*  </ul>  
	* 
	* 
	*/
	public EzPrice(Map p, GenericDelegator d) throws GenericEntityException {
		setDelegator(d);
		CompanyInfo rulesCompanyInfo = CompanyInfo.getCompanyInfo(d);
		
		Date businessDate = (Date) p.get("businessDate");
		if (businessDate == null)
			businessDate = rulesCompanyInfo.getDate(true, 1, 1);
		
		rulesCompanyInfo.useContractPriceForJobs();

		Boolean tmp = (Boolean) p.get("priceClassOnly");
		if (tmp != null && tmp)
			priceClassOnly = true;
		else
			priceClassOnly = false;
		
		//could be null if none found
		passedInPriceClassCode = (String) p.get("priceClassCode");

		// Order matters: the item, the warehouse and the customer must be set before setItemPrice,
		// and the customer before setJob, because those setters read them.
		setQuantity( (Double)p.get("quantity") );
		setCustomer(p);				//can resolve to null fine
		setItem(p);					//can resolve to null fine
		setWarehouse(p);
		// Throws NullPointerException when an item price is found but the warehouse is null, since
		// getWarehouseItem reads the warehouse code.
		setItemPrice(p);  //takes the item + warehouse to make warehouseItem
		// A jobCode is ignored unless a customer was resolved above, because the Job key needs the
		// customerCode.
		setJob(p);  //can set to null, if none found and valid
		
		Date createDone = new Date();
		long totalCreate = createDone.getTime() - createTime.getTime();
	}
	
	
	
	public void setDelegator(GenericDelegator d) {
		delegator = d;
	}
	public GenericDelegator getDelegator() {
		return delegator;
	}

	
	
	public double getQuantity() {
		return quantity;
	}
	
	
	/**
	 * A passed CustomerValue wins over customerCode. With neither, or with no matching row, the
	 * customer is null.
	 */
	public void setCustomer(Map p) throws GenericEntityException {
		CustomerValue cv = (CustomerValue) p.get("customer");
		if (cv == null) {
			String customerCode = (String) p.get("customerCode");
			if (customerCode != null)
				cv = (CustomerValue) delegator.findByPrimaryKey("Customer", MapMaker.get("customerCode",customerCode));
		}
		customer = cv;
	}
	public CustomerValue getCustomer() {
		return customer;
	}


	public void setItem(Map p) throws GenericEntityException {
		ItemValue iv = (ItemValue) p.get("item");
		if (iv == null) {
			String itemCode = (String) p.get("itemCode");
			if (itemCode != null)
				iv = (ItemValue) delegator.findByPrimaryKey("Item", MapMaker.get("itemCode",itemCode));
		}
		item = iv;
	}
	public ItemValue getItem() {
		return item;
	}



	/**
	 * Get the warehouse object.
	 * Note the warehouse object may be null if one wasnt provided
	 */
	public WarehouseValue getWarehouse() {
		return warehouse;
	}
	public void setWarehouse(Map p) throws GenericEntityException {
		WarehouseValue wv = (WarehouseValue) p.get("warehouse");
		if (wv == null) {
			String warehouseCode = (String) p.get("warehouseCode");
			if (warehouseCode != null)
				wv = (WarehouseValue) delegator.findByPrimaryKey("Warehouse", MapMaker.get("warehouseCode",warehouseCode));
		}
		warehouse = wv;
	}

	
	
	
	
	
	/**
	* Return the priceClassCode (may be null)
	*/
	public String getPriceClassCode() {
		// A passed-in code wins. Otherwise the customer's code is used, then the item price's
		// code. The result may still be null.
		String priceClassCode = passedInPriceClassCode;
		if (priceClassCode == null) {
			//try to get one from the customer class
			CustomerValue cv = getCustomer();
			if (cv != null) {
				priceClassCode = (String) cv.getString("priceClassCode");
				if (priceClassCode != null)
					return priceClassCode;
			}

			//try the itemPrice
			ItemPriceValue ipv = getItemPrice();
			if (ipv != null)
				return (String) ipv.getString("priceClassCode");
				// This only runs when there is no item price, and then priceClassCode is already
				// null, so "001" is returned.
				if (priceClassCode == null)
					priceClassCode = "001";
		}			
		
		return priceClassCode;
	}


	/**
	* quantity may be null, in which case it set to 1.0
	*/
	public void setQuantity(Double quantity) {
		// A null quantity counts as one unit, so the quantity-break levels compare against 1.0.
		if (quantity == null)
			this.quantity = 1;
		else
			this.quantity = quantity.doubleValue();
	}
	

    
    
    
    /**
     * Lazily loads the warehouse item and caches it. Throws NullPointerException when either the
     * item or the warehouse is null.
     */
    public WarehouseItemValue getWarehouseItem() throws GenericEntityException {
    	WarehouseItemValue retVal = warehouseItem;
    	
        if(retVal==null){
    		ItemValue item = getItem();
    		WarehouseValue warehouse = getWarehouse();
            retVal  = (WarehouseItemValue) delegator.findByPrimaryKeyCache("WarehouseItem",  MapMaker.get("itemCode",item.getString("itemCode"), "warehouseCode",warehouse.getString("warehouseCode")));
    		warehouseItem = retVal;
        }
        return retVal;
    }
    
    
    
	
	/**
	* Set the jobValue.
	* Prefers to use the actual jobValue (did the user pass one?) but will
	* accept a jobCode string.  If both a jobValue and a jobCode are found,
	* the jobValue will trump the jobCode.
	* <br><b>Note:</b> a jobCode can only be used if a 
	* customerCode was also found.
	*
	*/
	public void setJob(Map p) throws GenericEntityException {
		JobValue jv = (JobValue) p.get("job");
		if (jv == null) {
			String jobCode = (String) p.get("jobCode");
			if (jobCode != null && jobCode.trim().length() > 0) {
				CustomerValue customer = getCustomer();
				if (customer != null)
					jv = (JobValue) delegator.findByPrimaryKey("Job", MapMaker.get("jobCode",jobCode, "customerCode",customer.get("customerCode")));
			}
		}
		job = jv;
	}

	/**
	* If an itemPrice wasn't passed in, tries to find one for the item:
	* first by the passed in priceClassCode, then (unless priceClassOnly)
	* by the customer's priceClassCode, then by the default priceClassCode.
	* This may cause a GenericEntityException.
	*/
	public void setItemPrice(Map p) throws GenericEntityException {
		ItemPriceValue ipv = (ItemPriceValue) p.get("itemPrice");
		if (ipv == null) {
			// A blank passed-in code is treated the same as a missing one.
			String priceClassCode = passedInPriceClassCode;
			if (priceClassCode != null && priceClassCode.trim().length() > 0) {
				ItemValue itemObj = getItem();
				if (itemObj != null) {
					ipv = (ItemPriceValue)  delegator.findByPrimaryKeyCache("ItemPrice", MapMaker.get("priceClassCode",priceClassCode,"itemCode",itemObj.getString("itemCode")));
				}
			}
		}

		//if priceClassOnly is true and we havent found a price, stop here (no price available)
		if (ipv == null) {
			// With priceClassOnly set, only the passed-in price class is tried. itemPrice stays
			// null and no warehouse item is attached.
			if (priceClassOnly)
				return;
		}
		
		
		//if still none found, try again with the customer's priceClass code
		if (ipv == null) {
			CustomerValue customer = getCustomer();
			if (customer != null) {
				String priceClassCode = customer.getFinalPriceClassCode();
				if (priceClassCode != null && priceClassCode.trim().length() > 0) {
					ItemValue itemObj = getItem();
					if (itemObj != null) {
						ipv = (ItemPriceValue)  delegator.findByPrimaryKeyCache("ItemPrice", MapMaker.get("priceClassCode",priceClassCode,"itemCode",itemObj.getString("itemCode")));
					}
				}
			}
		}
			
		if (ipv == null) {
			//grab the default, which is priceClassCode=0001
			ItemValue itemObj = getItem();
			if (itemObj != null) {
				// This default lookup uses "0001", which is a different string from the "001"
				// fallback in getPriceClassCode.
				ipv = (ItemPriceValue)  delegator.findByPrimaryKeyCache("ItemPrice", MapMaker.get("priceClassCode","0001", "itemCode",itemObj.getString("itemCode")));
			}
		}	
	
		if (ipv != null)
			ipv.setWarehouseItem(getWarehouseItem());


		itemPrice = ipv;
	}
	
	
	public ItemPriceValue getItemPrice() {
		return itemPrice;
	}
	
	
	/**
	 * Marks a miss so that later callers return null without repeating the six queries.
	 */
	boolean alreadyCheckedForContractPrice = false;
	
	/**
	 * Tries six keys in turn and stops at the first match: item with customer, item with
	 * SALE_CODE, merchandise class with SALE_CODE, merchandise class with customer, merchandise
	 * class with price class, merchandise class with customer class, and finally "9999" with price
	 * class. Needs a non-null item and customer.
	 */
	public ContractPriceValue getContractPrice() throws GenericEntityException {
		ContractPriceValue retVal = contractPrice; //if it was set previously
		
		if (retVal != null)
			return retVal;

		if (alreadyCheckedForContractPrice)
			return null;
		alreadyCheckedForContractPrice = true;
		
		Date startTime = new Date();
		DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(getDelegator());
		ContractPriceValue cpv = null;
		ItemValue item = getItem();
		CustomerValue customer = getCustomer();
		
		//get the first contract based on these loose non-rules
		cpv = (ContractPriceValue) dbUtil.getJustOne("ContractPrice", MapMaker.get("itemCode",item.getString("itemCode"), "customerCode",customer.getString("customerCode") ), true );
		
		//If there is no match for the custName as custCode then check ALL
		if (cpv == null) {
			cpv = (ContractPriceValue) dbUtil.getJustOne("ContractPrice", MapMaker.get("itemCode",item.getString("itemCode"), "customerCode",ContractPriceValue.SALE_CODE ), true );
		}

		//If there is no match for the itemCode then check for a merchandise class match for ALL
		if (cpv == null) {
			cpv = (ContractPriceValue) dbUtil.getJustOne("ContractPrice", MapMaker.get("itemCode",item.getString("merchandiseClassCode"), "customerCode",ContractPriceValue.SALE_CODE ), true );
		}
		
		//If there is no match for the custName as custCode then check for a merchandise class match for custCode
		if (cpv == null) {
			cpv = (ContractPriceValue) dbUtil.getJustOne("ContractPrice", MapMaker.get("itemCode",item.getString("merchandiseClassCode"), "customerCode",customer.getString("customerCode") ), true );
		}
		
		//If there is no match for the custCode then check for a merchandise class match for priceClassCode
		if (cpv == null) {
			cpv = (ContractPriceValue) dbUtil.getJustOne("ContractPrice", MapMaker.get("itemCode",item.getString("merchandiseClassCode"), "customerCode",customer.getString("priceClassCode") ), true );
		}

		//If there is no match for the custCode then check for a merchandise class match for customerClassCode
		if (cpv == null) {
			cpv = (ContractPriceValue) dbUtil.getJustOne("ContractPrice", MapMaker.get("itemCode",item.getString("merchandiseClassCode"), "customerCode",customer.getString("customerClassCode") ), true );
		}

		//If there is still no match then check for itemCode 9999 with the customer's priceClassCode
		if (cpv == null) {
			cpv = (ContractPriceValue) dbUtil.getJustOne("ContractPrice", MapMaker.get("itemCode","9999", "customerCode",customer.getString("priceClassCode") ), true );
		}
		
		if (cpv != null) {
				cpv.setCustomer(getCustomer());             //get customer set
				cpv.setItem(getItem());                     //get item set
				cpv.setWarehouseItem(getWarehouseItem());   //get warehouseItem set
		}
		
		//contractPrice is set to null if no contract found
		retVal = contractPrice = cpv;
		
		Date endTime = new Date();
		long totalTime = endTime.getTime() - startTime.getTime();
		
		return retVal;
	}
	
	

	private Map quantityBreakMap = null;	
	
	/*
	Load all quantity breaks for the item once, grouped by priceClassCode,
	then pick the first one whose level fits the quantity.
	*/	
	public QuantityBreakValue getQuantityBreakBulk() throws GenericEntityException {
		QuantityBreakValue retVal = quantityBreak; //if it was set previously

		if (retVal != null)
			return retVal;

		Date startTime = new Date();
		
		// Quantity breaks are loaded once per instance, but the chosen break is cached only when
		// one matches. A miss therefore only repeats the in-memory scan.
		if(quantityBreakMap == null){
				
				//step1 find qtyBreaks.  Note: may be null
				ItemValue iv = getItem();
				String quantityBreakCode = iv.getFinalQuantityBreakCode();
				
				QuantityBreakValue qbv = null;
				
				//Only do this if this is a quantity break!!
				if (!iv.getIsQuantityBreak()) {
					retVal = quantityBreak = null;
					return null;
				}
	
	
				List orderBy = new ArrayList();
				orderBy.add("itemCode");
				// Levels are sorted descending, so the first level that is at most the quantity is
				// the highest tier reached. For example, with levels 100, 50 and 10 and a quantity
				// of 60, the break at 50 is picked.
				orderBy.add("level DESC");
				orderBy.add("priceClassCode");
				
				List conditions = new LinkedList();
				conditions.add( new EntityExpr("itemCode",EntityOperator.EQUALS, quantityBreakCode ) );
				EntityConditionList finalConditions = new EntityConditionList(conditions, EntityJoinOperator.AND);
			
				List l = null;
				List tmpList = new LinkedList();
				tmpList = delegator.findByConditionCache("QuantityBreak", finalConditions, null, orderBy );
				
				// put them all in li-map by priceClassCode
				quantityBreakMap = new HashMap();
				QuantityBreakValue qb = null;
				Iterator it = tmpList.iterator();
				while (it.hasNext()) {
					qb = (QuantityBreakValue) it.next();
					String tmpPriceClassCode = qb.getStringBlankIfNull("priceClassCode");
					if (tmpPriceClassCode.trim().length() == 0)
						tmpPriceClassCode = "blank";
					l = (List) quantityBreakMap.get(tmpPriceClassCode);
					if (l == null) {
						l = new LinkedList();
						quantityBreakMap.put(tmpPriceClassCode, l);
					}
					l.add(qb);
				}	
		}
		
		double quantity = getQuantity();
		
		// This uses the resolved price class, including the customer and item-price fallbacks, not
		// just the passed-in code.
		String priceClassCode = this.getPriceClassCode();
		//queryLevel
			List l = (List) quantityBreakMap.get(priceClassCode);
			if (l != null) {
				Iterator it = l.iterator();
				while (it.hasNext()) {
					QuantityBreakValue qb = (QuantityBreakValue) it.next();
					double level = qb.getAsDouble("level");

					if (level <= quantity) {
						retVal = quantityBreak = qb;
						Date endTime = new Date();
						long totalTime = endTime.getTime() - startTime.getTime();
						return qb;
					}
				}
			}

		//none in there for the priceClassCode, so check for blanks...
			l = (List) quantityBreakMap.get("blank");
			if (l != null) {
				Iterator it = l.iterator();
				while (it.hasNext()) {
					QuantityBreakValue qb = (QuantityBreakValue) it.next();
					double level = qb.getAsDouble("level");

					if (level <= quantity) {
						retVal = quantityBreak = qb;
						Date endTime = new Date();
						long totalTime = endTime.getTime() - startTime.getTime();
						return qb;
					}
				}
			}

		//none in there, so give up
		Date endTime = new Date();
		long totalTime = endTime.getTime() - startTime.getTime();
		return retVal;  //no quantity break met the qty requirements
	}
	
	
	/**
	* Gets and returns any available quantity breaks (see usual logic).
	* (Its possible for no valid quantity break to be found, in which case this method will return null).
	* 
	* This method is "stateful" in that when a quantityBreak
	* is found it will be kept for subsequent calls.
	* 
	* @return null if non available
	*/
	public QuantityBreakValue getQuantityBreak() throws GenericEntityException {
		return getQuantityBreakBulk();
	}	
	
		

	//figure out uomCode
	public String getPricingUomCode() throws GenericEntityException {
		ContractPriceValue cnt = null;
		ItemPriceValue ipv = null;
		QuantityBreakValue b = null;
		String pricingUomCode = null;  //go in heirarchy order: contract, quantity break, item price

		if (!priceClassOnly) {
			cnt = getContractPrice();
			if (cnt != null) {
				// A contract always decides the unit of measure, even when its price is 0 and
				// getUnitPrice falls through to a lower level.
				pricingUomCode = cnt.getPricingUomCodeCalc();
				return pricingUomCode;
			}
		
			b = getQuantityBreak();
			if (b != null) { 
				return (String) b.getString("pricingUomCode");
			}		
		}
		
		ipv = getItemPrice();
		if (ipv == null) {
			// Defaults to "EA" when there is no item price.
			pricingUomCode = "EA";
		} else {
			pricingUomCode = (String) ipv.getString("pricingUomCode");
		}
		
		return pricingUomCode;
	}


	//figure out the price to use
	public double getUnitPrice() throws GenericEntityException {
		double unitPrice = 0;
		ContractPriceValue cnt = null;
		ItemPriceValue ipv = null;
		QuantityBreakValue b = null;

		if (!priceClassOnly) {
			cnt = getContractPrice();
			if (cnt != null) {
				unitPrice = cnt.getUnitPriceCalc();
				//if unitPrice is 0, then we need to look at the qbreak + itemPrice!!
				if (unitPrice != 0) {
					// The flag is set only here, so it reads "N" until getUnitPrice has been
					// called with a nonzero contract price.
					contractPriceFlag = "Y";
					return unitPrice;
				}
			}
	
			b = getQuantityBreak();
			if (b != null) {
				unitPrice = b.getUnitPriceCalc();
				//if unitPrice is 0, then we need to look at the itemPrice
				if (unitPrice != 0)
					return unitPrice;
			}		
		}

		ipv = getItemPrice();
		if (ipv != null) {
			unitPrice = ipv.getUnitPriceCalc();
			if (unitPrice != 0)
				return unitPrice;
		}
	
		// A result of 0 means no source gave a nonzero price. getHavePrice relies on this.
		return 0; 
	}

			
	public double getDiscount() throws GenericEntityException {
		double discount = 0;
		ContractPriceValue cnt = null;
		ItemPriceValue ipv = null;
		QuantityBreakValue b = null;

		if (!priceClassOnly) {
		
			cnt = getContractPrice();
			if (cnt != null) {
				// A nonzero contract discount overrides quantity-break and item discounts, and a
				// sale contract's discount applies even when it is 0.
				discount = cnt.getDiscountCalc();
				//a sale contract keeps its discount even if it is 0
				if (discount != 0 || cnt.getIsSaleContract())
					return discount;
			}
			
			b = getQuantityBreak();
			if (b != null) {
				discount = b.getDiscountCalc();
				if (discount != 0) {
					return discount;
				}
			}		
		}

		ipv = getItemPrice();
		if (ipv != null) {
			discount = ipv.getDiscountCalc();
			if (discount != 0)
				return discount;
		}

		return 0;
	}
			
			
	public double getCommission() throws GenericEntityException {
		double commission = 0;
		ContractPriceValue cnt = null;
		ItemPriceValue ipv = null;
		QuantityBreakValue b = null;

		if (!priceClassOnly) {
			cnt = getContractPrice();
			if (cnt != null) {
				commission = cnt.getCommissionCalc();
				//if commission is 0, then we need to look at the qbreak + itemPrice!!
				if (commission != 0)
					return commission;
			}
		
			b = getQuantityBreak();
			if (b != null) {
				commission = b.getCommissionCalc();
				//if commission is 0, then we need to look at the itemPrice
				if (commission != 0)
					return commission;
			}		
		}
			
		ipv = getItemPrice();
		if (ipv != null) {
			commission = ipv.getCommissionCalc();
			if (commission != 0)
				return commission;
		}
			
		return 0;
	}



	/**
	* Get contract price flag.
	* return "Y" if you had a contract price when you did getUnitPrice()
	*/
	public String getContractPriceFlag() {
		return contractPriceFlag;
	}

	

    public boolean getHavePrice() throws GenericEntityException {
		// getHavePrice can trigger the contract and quantity-break queries even when
		// priceClassOnly is set.
		if(getContractPrice() == null && getItemPrice() == null && getQuantityBreak() == null)
			return false;
		if(getUnitPrice() == 0)
			return false;
		return true;
    }


	public double getUnitPriceNetDiscount() throws GenericEntityException	{
		return getUnitPriceNetDiscount(0);
	}
	
	public double getUnitPriceNetDiscount(double addToDiscount) throws GenericEntityException	{
		Date start = new Date();
		double unitPrice = getUnitPrice();
		// Discounts are percentages. For example, a price of 20.00 with a 15 discount and
		// addToDiscount of 5 gives 20 × (1 − 0.20) = 16.00.
		double discount = getDiscount() + addToDiscount;
		double unitPriceNetDiscount = unitPrice;
		// A total discount of 0 returns the unit price unchanged. A total above 100 yields a
		// negative price.
		if(discount != 0)
			unitPriceNetDiscount = unitPrice * (1 - (discount/100));
		Date end = new Date();
		long totalTime = end.getTime() - start.getTime();
		long fromCreate = end.getTime() - createTime.getTime();
		return unitPriceNetDiscount;
	}
	

}
