package com.fenvovex.rules;

import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.MapMaker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;
import org.ofbiz.entity.condition.EntityConditionList;
import org.ofbiz.entity.condition.EntityExpr;
import org.ofbiz.entity.condition.EntityJoinOperator;
import org.ofbiz.entity.condition.EntityOperator;
import org.ofbiz.service.GenericDispatcher;

/**
 * A TableRules/Abstraction Layer object for the QUANTITY break file, which contains price bands
 * transactions.
 * 
 */
public class QuantityBreakValue extends BaseValue {
	private double price = 0;
	private GenericValue quantityBreak;
	private String itemDescription;
	private WarehouseItemValue warehouseItem;
	
	/**
	 * Explicitly defined, since it is a view entity. We cannot do an auto-relation.
	 * @return The ItemValue specified by i-number.
	 * @throws GenericEntityException Database Exceptions
	 */
	public ItemValue getItem() throws GenericEntityException {
		return (ItemValue) getRelatedOneCache("Item");
	}

	/**
	 * We store the String class name for use in building forms.
	 * @return The String class name for use in building forms.
	 */
	@Override
	public String getClassName() {
		/*******************************************************
		 * IMPORTANT NOTE: DO NO DELETE THIS METHOD!!!         *
		 * Incoming form fields ave no type label on them, and *
		 * we need to know the class name once we get them.    *
		 *******************************************************/
		return this.getClass().getName();
	}

	/**
	 * Tests the Unit Price for null, and tries to correct any problems.
	 * @return Returns 0.00 if the unit price doesn't exist, and can't be corrected.
	 */
	public Double getUnitPrice() {
		if(this==null) return new Double("0");
		return getUnitPrice(getDouble("unitPrice"));
	}
	/**
	 * Tests the Unit Price for null, and tries to correct any problems.
	 * @param shippingWeight the unit price/cost in question
	 * @return Returns 0.00 if the unit price doesn't exist, and can't be corrected.
	 */
	public static Double getUnitPrice(Double shippingWeight) {
		// A null or negative value becomes 0; zero and positive values pass through unchanged. For
		// example, -2.50 returns 0.0 and 4.75 returns 4.75.
		if( shippingWeight==null || 
			shippingWeight.compareTo(new Double("0"))<0 ) shippingWeight = new Double("0");
		return shippingWeight; 
	}

	
	/**
	 * Tries to find the item, and if it can't find the actual item, tries to find the 
	 * mdse class passed.
	 * 
	 * @return The Description of the item or mdse class, or "ASSUME PRICE GROUP" if
	 * neither is found or the description is blank
	 * @throws GenericEntityException thrown when fecthing
	 */
	public String getItemDescription() throws GenericEntityException {
		
		String description = "ASSUME PRICE GROUP";
		List l;
		String itemCode = getString("itemCode");
		if (itemCode != null) {
			// Both lookups below use the upper-cased code.
			itemCode = itemCode.toUpperCase();
		}

		// Item is tried first. The same code is looked up as a merchandise class code only when no
		// Item matches.
		l = getDelegator().findByAnd("Item", MapMaker.get("itemCode", itemCode));

		if (l.size() > 0) {
			BaseValue item = (BaseValue) l.get(0);
			description = item.getString("description1");
		} else {
			l =
				getDelegator().findByAnd(
					"MerchandiseClass",
					MapMaker.get("merchandiseClassCode", itemCode));
			if (l.size() > 0) {
				BaseValue merchandiseClass = (BaseValue) l.get(0);
				description = merchandiseClass.getString("description");
			}
		}
		// A blank description from either record also falls back to the default, so callers never
		// get null or blank.
		if (description == null || description.trim().length() == 0)
			description = "ASSUME PRICE GROUP";
		return description;
	}
	
	/**
	 * Used to set the GenericValue in the Action so and it can be used later.
	 * @param quantityBreak the GenericValue object of the quantity/price band
	 * 
	 */
	public void setQuantityBreakValue(GenericValue quantityBreak) {
		this.quantityBreak = quantityBreak;
	}

	/**
	 * Used to get the GenericValue Used in the Action.
	 * @param delegator The Generic Delegator used to fetch the objects
	 * @return return a List of QuantityBreakValues
	 * @throws GenericEntityException WHen fetching the objects
	 */
	public static List getQuantityBreakList(GenericDelegator delegator) throws GenericEntityException
	{
		List orderBy = new ArrayList(1);
		orderBy.add("itemCode");
		// Rows are read through the entity cache and ordered by item code.
		List smList = delegator.findAllCache("QuantityBreak", orderBy);
		return smList;
	}

	/**
	 * Return a List of HashMaps with the item code as the
	 * map key, and the RECORD or GenericValue Object as the map value.
	 * The fields needed are as follows: the option keys on the return
	 * are "key", "value", and "optionString".
	 * 
	 * @param delegator OfBizContainer    A Generic Delegator Container
	 * @return Returns the List of Maps for the dropdown option list content.
	 */
	public static List getQuantityBreakOptionMenu(GenericDelegator delegator) throws GenericEntityException {
		
		List l = getQuantityBreakList(delegator);
		List returnList = new ArrayList(l.size());
		
		for(int i = 0; i < l.size(); i++) {
			
			GenericValue quantityBreak = (GenericValue) l.get(i);
			HashMap map = new HashMap(3);
			map.put("value", quantityBreak);
			// The key is the item code alone, so two bands for the same item share a key and
			// differ only in optionString, which joins item code and level with " - ".
			map.put("key", quantityBreak.get("itemCode"));
			map.put("optionString", quantityBreak.get("itemCode") + " - " + quantityBreak.get("level"));
			returnList.add(map);
		}
		
		return returnList;	

	}

	/**
	 * @return true if the Quantity Break record is cost plus. 
	 */
	public boolean isCostPlus()
	{
		// Any non-null value other than "N" counts as cost plus, including "A", "L", "S" and
		// blank. Null does not.
		String tmp = getString("costPlusFlag");
		if (tmp!=null && !tmp.equals("N"))
		{
			return true;
		}
		return false;
	}
	
	
/***************************************
 C - COST PLUS
***************************************/
	
	/**
	 * This method tests the Static Dynamic flag field and returns true if 
	 * DYNAMIC and false if STATIC.
	 * @return returns true if the price is a formula or DYNAMIC price and false if it is a STATIC price.
	 */
	public boolean isDynamic()
	{
		return !isStatic();
	}
	/***************************************
	 S - STATIC
	***************************************/
	/**
	 * This method tests the Static Dynamic flag field and returns true if 
	 * STATIC and false if DYNAMIC.
	 * @return returns true if the price is STATIC price and false if it is a formula or DYNAMIC price.
	 */
	public boolean isStatic()
	{
		// Null or "S" is static. Any other value, including the blank that
		// createQuantityBreakValue writes, is dynamic.
		String tmp = getString("dynamicStatic");
		if (tmp!=null && !tmp.equals("S"))
		{
			return false;
		}
		return true;
	}
	
	/**
	 * This method tests the Markup flag field and returns true if 
	 * FLAT RATE and false if MARKUP.
	 * @return returns true if the price is FLAT RATE price and false if it is PERCENTAGE price.
	 */
	public boolean isFlatRate()
	{
		return !isMarkup();
	}
	/******************************
	F - FLAT RATE
	
	******************************/
	/**
	 * This method tests the Markup flag field and returns true if 
	 * PERCENTAGE and false if FLAT RATE.
	 * @return returns true if the price is PERCENTAGE price and false if it is a FLAT RATE price.
	 */
	public boolean isMarkup()
	{
		// Null or "F" is flat rate. Any other value, including blank, is markup.
		String tmp = getString("markupFlag");
		if (tmp!=null && !tmp.equals("F"))
		{
			return true;
		}
		return false;
	}
	/**
	 * Used to set the Price in the Action so and it can be used later.
	 * @param customerCode The Customer code of the Quote we are adding lines to
	 * @param warehouseCode The code of the warehouse we are pricing for.
	 * @throws Exception This method might throw an exception, most likely if something goes
	 * wrong while fetching the objects, or and error is thrown during execution of
	 * the service.
	 */

	//always call this method after getQuantityBreak returns a non null quantityBreak, or the quantityBreak
	//will not be correctly priced
	public void setPrice(String customerCode, String warehouseCode) throws Exception{
			ItemValue item =
				(ItemValue) this.getDelegator().findByPrimaryKey(
					"Item", MapMaker.get( "itemCode", getString("itemCode")));
			WarehouseValue warehouse =
				(WarehouseValue) this.getDelegator().findByPrimaryKey(
					"Warehouse", MapMaker.get("warehouseCode", warehouseCode));
			
			DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(getDelegator()); 
			GenericDispatcher dispatcher = dbUtil.getDispatcher();
			// If the item or warehouse is not found, no price is requested and the price keeps its
			// earlier value, which is 0 on a fresh object.
			if (item != null && warehouse != null) {
				Map priceMap = new HashMap();
				priceMap.put("priceClassCode", getString("priceClassCode"));
				priceMap.put("customerCode", customerCode);
				priceMap.put("item", item);
				priceMap.put("warehouse", warehouse);
				priceMap.put("businessDate", getCompanyInfo().getBusinessDate());
				// The band's level is sent as the quantity, so the price is for buying exactly at
				// this break.
				priceMap.put("quantity", get("level"));
				try {
					Map resultMap = dispatcher.runSync("getPrice", priceMap);
					Price priceValue = (Price) resultMap.get("price");
					// A missing price in the result leaves the earlier price in place.
					if (priceValue != null) {
						price = priceValue.getPrice();
					}
				} catch (Exception e) {
					e.printStackTrace();
					throw e;
				}
			}
	}

	/**
	 * Returns the price set by setPrice(customerCode, warehouseCode).
	 * 
	 * @return The price with item and date info.
	 */
	public Double getPrice() {
		// Returns 0 until setPrice has stored a price.
		return new Double(price);
	}


	public void setWarehouseItem(WarehouseItemValue warehouseItem) {
		this.warehouseItem = warehouseItem;
	}

	public WarehouseItemValue getWarehouseItem() {
		return warehouseItem;
	}

/**
 * @return the unit price including COST PLUS factoring
 * @throws GenericEntityException
*/
	public double getUnitPriceCalc() throws GenericEntityException
	{
		// A price is derived from cost only for cost-plus bands that are not static. Every other
		// band returns the stored unitPrice.
		if (isCostPlus() && isStatic() == false)
		{
			double simpleCost = 0.0f;
			if( isCostPlus() ) {
				String costPlusFlag = getString("costPlusFlag");
				Double cost = new Double(0.0d);
				WarehouseItemValue warehouseItem = this.getWarehouseItem();
				// setWarehouseItem must be called first. A flag other than A, L or S keeps cost at
				// 0, so the result is the discount alone (flat rate) or 0 (markup).
				if (costPlusFlag.equals("A"))
				{
					cost = warehouseItem.getDouble("averageCost");
				} else if (costPlusFlag.equals("L"))
				{
					cost = warehouseItem.getDouble("lastCost");
				} else if (costPlusFlag.equals("S"))
				{
					cost = warehouseItem.getDouble("standardCost");
				}
				
				double  discount = getAsDouble("discount");
				simpleCost = cost.doubleValue();
		
				// The discount field is the amount added. For example, cost 10.00 with discount 2
				// gives 12.00 as flat rate, and discount 15 gives 10 + 1.50 = 11.50 as markup.
				if( isFlatRate() )
				{
					cost = new Double(simpleCost + discount);
				} else 
				{ // MARKUP
					cost = new Double(simpleCost + simpleCost * (discount/100));
				}
				
				return cost.doubleValue();
			} 
			else {
				return 0;
			}
			
		}
		else
		{
			return getAsDouble("unitPrice");
		}
	}

	/**
	 * @return the discount, which is zero if cost plus or the actual dollar discount
	 */
	public double getDiscountCalc() 
	{
		// Any cost-plus flag zeroes the discount. This holds even for static bands, where
		// getUnitPriceCalc returns the stored unitPrice and the discount is not applied at all.
		if (isCostPlus())  
		{
			return 0;
		} 
		else
		{
			return getAsDouble("discount");
		}
	}
	
	/**
	 * Commission info is stored on the record, but does not affect in anyway
	 * the pricing of the item.
	 * The method essentially removes commission, and returns 0,
	 * if the COMMISSION YN flag is set to N.
	 * 
	 * @return a commission dollar amount as a double
	 */
	public double getCommissionCalc()
	{	
		double commission = getAsDouble("commission");
		String commissionFlag = getString("commissionFlag");
		// A null or blank flag reads as "N". Only an exact "Y" returns the commission, so "y"
		// returns 0.
		commissionFlag = commissionFlag == null || commissionFlag.trim().length() == 0 ? "N" : commissionFlag;
		if (commissionFlag.equals("Y")) {
			return commission;
		}
		else {
			return 0;
		}		 
	}

	/**
	 * @return the List of Maps with the Composite Keys
	 *         (key with info fields) and display text.
	 */
	public static List getSortOrder() throws GenericEntityException
	{
		List l = new ArrayList(2);
		HashMap m = new HashMap(2);
		// Keys are comma-separated field names, sorted in the order listed.
		m.put("key", "itemCode,level");
		m.put("optionString", "Item Number, Qty. Level");
		l.add(m);
		m = new HashMap(2);
		m.put("key", "itemDescription,level");
		m.put("optionString", "Item Desc, Qty. Level ");
		l.add(m);
		return l;
	}
	/*
	 * Creates or stores a quantity break with default field values, then
	 * fetches it back by item code, level and price class.
	 */
	public static QuantityBreakValue createQuantityBreakValue(String itemCode, Double level,String priceClassCode,GenericDelegator delegator)
	{
		// New bands get zero prices, cost plus "N", and blank dynamicStatic and markupFlag.
		// isStatic and isMarkup read those blanks as dynamic and markup.
		Map m = new HashMap();
		QuantityBreakValue quantityBreakVal = null;

			m.put("itemCode", itemCode);
			m.put("level", level);
			m.put("unitPrice", new Double(0.0f));
			m.put("priceClassCode", priceClassCode);
			m.put("pricingUomCode", "EA");
			m.put("discount", new Double(0.0f));
			m.put("commission", new Double(0.0f));
			m.put("commissionFlag", "N");
			m.put("costPlusFlag", "N");
			m.put("dynamicStatic", "");
			m.put("markupFlag", "");
			m.put("priorPrice1", "");
			m.put("changeDate1", null);
			m.put("priorPrice2", "");
			m.put("changeDate2", null);

			quantityBreakVal = (QuantityBreakValue) delegator.makeValue("QuantityBreak", m);
		try
		{
			// createOrStore overwrites an existing row with the same key with these defaults. A
			// failure is only printed, and the row is still re-read below.
			delegator.createOrStore(quantityBreakVal);
		}
		catch (GenericEntityException gee) 
		{
			System.out.println ("EXCEPTION in QuantityBreakValue.java, createQuantityBreakValue(), " 
					+"cannot createOrStore QTYBRK val: " + quantityBreakVal);
		}


			// The stored row is re-read by item, level and price class, so the caller gets it as
			// the database holds it.
			m.clear();
			m.put("itemCode", itemCode);
			m.put("level", level);
			m.put("priceClassCode", priceClassCode);

		return (QuantityBreakValue) DatabaseUtil.getDatabaseUtil(delegator).getJustOne("QuantityBreak", m);
	}
	public static QuantityBreakValue getQuantityBreakSmart (String itemCode, Double level,String priceClassCode,GenericDelegator delegator)throws GenericEntityException
	{
		//build lookup criteria
		if(itemCode==null ||itemCode.trim().length()==0 || level==null ) return null;
		List conditions = new LinkedList();
		List orderBy = new LinkedList();
		conditions.add(new EntityExpr("itemCode", EntityOperator.EQUALS, itemCode ));
		conditions.add(new EntityExpr("level", EntityOperator.EQUALS, level ));
		//match either the given price class, or the direct band (blank price class)
		List orList = new LinkedList();
		// A blank price class matches rows stored with either " " or "". A null price class is not
		// treated as blank and goes to the single equality test.
		if(priceClassCode!=null && priceClassCode.trim().length()<=0){
			orList.add(new EntityExpr("priceClassCode", EntityOperator.EQUALS, " " ));
			orList.add(new EntityExpr("priceClassCode", EntityOperator.EQUALS,"" ));
		}
		else{
			orList.add(new EntityExpr("priceClassCode", EntityOperator.EQUALS,priceClassCode));
		}

		EntityConditionList qtyBrkList = new EntityConditionList ( orList , EntityJoinOperator.OR );
		conditions.add(qtyBrkList);

		// orderBy is empty, so when several rows match, which one comes first is not defined.
		List tmpList =  delegator.findByAnd("QuantityBreak", conditions, orderBy);
		if( tmpList.size() > 0)
		{
			return (QuantityBreakValue)tmpList.get(0);
		}
		else return null;
	
	}
}
