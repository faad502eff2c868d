/*
 * Prices and lists store items for web pages, using settings read from the first WebControl row.
 * Setting the delegator loads those settings and the default operator, then picks the warehouse.
 * The customer, warehouse code and price class held in fields feed every EzPrice built here, the
 * warehouse stock lookups and recreateList, which writes a web price onto each item it is given.
 * Customer and web control are loaded lazily and cached, so setCustomer must follow setDelegator
 * for its warehouse choice to see the loaded warehouse type.
 */
package com.fenvovex.page.store;

import com.fenvovex.page.Page;
import com.fenvovex.rules.CustomerValue;
import com.fenvovex.rules.ItemPriceValue;
import com.fenvovex.rules.ItemValue;
import com.fenvovex.rules.OperatorValue;
import com.fenvovex.rules.WarehouseItemValue;
import com.fenvovex.rules.WebCategoryValue;
import com.fenvovex.rules.WebControlValue;
import com.fenvovex.rules.WebLoginValue;
import com.fenvovex.util.EzPrice;
import com.fenvovex.util.MapMaker;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;
import org.ofbiz.entity.condition.EntityExpr;
import org.ofbiz.entity.condition.EntityOperator;

/**
 * ProductListPage is used to centralize item pricing logic, and provides an
 * encapsulation of the concept of a "web category". Each web category represents
 * a page displaying one or more items for sell over the web.
 */
public class ProductListPage extends Page {
    
	private List itemList;
	private CustomerValue customer;
	private WebLoginValue webCustomer;
	/**
	 * Cached first WebControl row; stays null while none exists, so each getWebControl call
	 * queries again.
	 */
	private WebControlValue webControl = null;
	/**
	 * Holds "Y" or "N"; stays "N" until defaults are loaded from the web control.
	 */
	private String showAvailableQuantity = "N";
	/**
	 * Warehouse used for every EzPrice and WarehouseItem lookup; chosen by setWarehouse or
	 * recreateList.
	 */
	private String warehouseCode = null;
	private String defaultPriceClassCode;
	private String pricingMethod;
	private String warehouseType;
	private OperatorValue defaultWebOperator;

	/**
	 * @see Page#setDelegator(GenericDelegator)
	 */
	@Override
	public void setDelegator(GenericDelegator delegator) {
		super.setDelegator(delegator);
		try {
			// Runs here because the defaults are queried through the delegator just set; a lookup
			// failure is printed and the fields keep their values.
			setDefaults();
		} catch (GenericEntityException ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Extracts and stores default fields from the web control.
	 * @throws GenericEntityException
	 */
	public void setDefaults() throws GenericEntityException {
		WebControlValue webctrl = getWebControl();
		if (webctrl != null) {
			pricingMethod = webctrl.getString("pricingMethod");
			defaultPriceClassCode = webctrl.getString("defaultPriceClassCode");
			showAvailableQuantity=webctrl.getString("showAvailableQuantity");
			String operatorCode = webctrl.getString("loginName");
			defaultWebOperator = (OperatorValue) getDelegator().findByPrimaryKey("Operator", MapMaker.get("loginName",operatorCode));
			warehouseType = webctrl.getString("warehouseType"); 
		}
		// Runs even without a web control, in which case warehouseType is null and only the
		// default operator could supply a warehouse.
		setWarehouse();
	}

	/**
	 * Returns the web control record.
	 */

	public WebControlValue getWebControl() {
		if(webControl==null) {
			try {
				List list =getDelegator().findAll("WebControl");
				if(list!=null && list.size()>0){
					webControl=(WebControlValue)list.get(0);
				}
			} catch (GenericEntityException ex) {
				System.out.println("Error..!!");
			} 
		}
		return webControl;
	}

	/**
	 * Returns the customer
	 */
	public CustomerValue getCustomer() {
		if (customer == null) {
			try {
				// The key comes from the web control's customerCode, looked up fresh on each load;
				// the result is kept for later calls.
				customer = (CustomerValue) getDelegator().findByPrimaryKey("Customer", MapMaker.get("customerCode", getDefaultCustomerCode()));
			} catch (GenericEntityException ex) {
				ex.printStackTrace();
			}
		}
		return customer;
	}

	/**
	 * Sets the customer
	 */
	public void setCustomer(CustomerValue val) {
		customer = val;
		setWarehouse();
	}

	public WebLoginValue getWebCustomer() {
		return webCustomer;
	}

	public void setWebCustomer(WebLoginValue val) {
		webCustomer = val;
	}

	private void setWarehouse() {
		// A customer's own warehouse is used only when the warehouse type is "C"; otherwise the
		// default operator's warehouse applies, and with neither, warehouseCode keeps its previous
		// value.
		if(getCustomer() != null  && warehouseType != null && warehouseType.equals("C"))
			warehouseCode = getCustomer().getString("warehouseCode");
		else if (defaultWebOperator  != null) 
			warehouseCode = defaultWebOperator.getString("warehouseCode");
	}

	/**
	 * Returns the web price method for the customer: List or Custom
	 */
	public String getPricingMethod() {
		return pricingMethod;
	}
	
	
	/**
	 * Retrieves the quantity breaks for the specified item, based on the
	 * customer's price class.
	 */
	public List getQuantityBreaks(String itemCode) throws GenericEntityException {
		String priceClassCode=null;
		HashMap condition = new HashMap();
		condition.put("itemCode", itemCode);
		if (getCustomer() != null) {
			// Reads the field directly, which getCustomer has just filled.
			priceClassCode = customer.getString("priceClassCode");
			condition.put("priceClassCode",priceClassCode);
		} else {
			// With no customer the breaks for price class "1" are returned, ordered by class and
			// then level.
			condition.put("priceClassCode","1");
		}
		LinkedList orderBy = new LinkedList();
		orderBy.add("priceClassCode");
		orderBy.add("level");
		return getDelegator().findByAnd("QuantityBreak", condition, orderBy);
	}
	

	/**
	 * 
	 * Returns the web price for the passed item, according to the pricing method.
	 */
	public double getWebPrice(ItemValue item) throws GenericEntityException {
		// Only "L" selects list pricing; any other value, including null, uses the customer price.
		if(getPricingMethod() != null && getPricingMethod().equals("L")) {
			return getListPrice(item);
		} else {
			return getCustomerPrice(item);
		}
	}
	
	/**
	 * Returns the custom price for the current customer on this store.
	 */
	public double getCustomerPrice(ItemValue item) throws GenericEntityException {
		return getCustomerPrice(item, getCustomer());
	}

	/**
	 * Returns the custom price for this web customer on this store.
	 */
	public double getCustomerPrice(ItemValue item, CustomerValue customer) throws GenericEntityException {
		EzPrice ezPrice = getEzPrice(item, customer, customer.getString("priceClassCode"));
		return ezPrice.getUnitPriceNetDiscount(item.getWebDiscount());
	}

	/**
	 * Returns the list price for the item.
	 * 
	 */
	public double getListPrice(ItemValue item) throws GenericEntityException {
		double price = 0;
		EzPrice ezPrice = getEzPrice(item);
		ItemPriceValue itemPrice = ezPrice.getItemPrice();
		if (itemPrice != null) {
			price = itemPrice.getDouble("unitPrice");
		}
		// Stays 0 when EzPrice finds no item price record.
		return price;
	}

	/**
	 * Returns an EzPrice object with the default price class, taking the current customer.
	 */
	public EzPrice getEzPrice(ItemValue item) throws GenericEntityException {
		return getEzPrice(item, defaultPriceClassCode);
	}

	/**
	 * Returns an EzPrice object with customer information set.
	 */
	public EzPrice getEzPrice(ItemValue item, CustomerValue customer) throws GenericEntityException {
		return getEzPrice(item, customer, defaultPriceClassCode);
	}

	/**
	 * Returns an EzPrice object with the passed priceClassCode, taking default customer.
	 */
	public EzPrice getEzPrice(ItemValue item, String priceClassCode) throws GenericEntityException {
		return getEzPrice(item, getCustomer(), priceClassCode);
	}
	
	/**
	 * Returns an EzPrice object with the passed priceClassCode.
	 */
	public EzPrice getEzPrice(ItemValue item, CustomerValue customer, String priceClassCode) throws GenericEntityException {
		// All getEzPrice overloads end here; quantity is fixed at 1, so the price is a unit price
		// at the current warehouse.
		HashMap priceMap = new HashMap();
		priceMap.put("customer", customer);
		priceMap.put("priceClassCode", priceClassCode);
		priceMap.put("item", item);
		priceMap.put("warehouseCode",warehouseCode);
		priceMap.put("quantity", new Double(1));
		EzPrice ezPrice = new EzPrice(priceMap, getDelegator());
		return ezPrice;
	}

	/**
	 * Resets the passed items price for display, based on the
	 * pricing method.
	 * 
	 */
	public void resetWebPrice(ItemValue item) throws GenericEntityException {
		List itemList = new LinkedList();
		itemList.add(item);
		// Prices the item in place through recreateList, so it follows the same warehouse and
		// price class rules as a full page.
		recreateList(itemList);
	}

	/**
	 * Returns the default web customer, to use for pricing.
	 */
	public String getDefaultCustomerCode() {
		String customerCode = "";
		try {
			// Queries the WebControl table again instead of using the cached row; returns an empty
			// code when no row exists.
			List list = getDelegator().findAll("WebControl");
			if(list != null && list.size() > 0){
				WebControlValue webctl = (WebControlValue) list.get(0);
				customerCode = webctl.getString("customerCode");
			}
		} catch (GenericEntityException ex) {
			ex.printStackTrace();
		}
		return customerCode;
	}
	

	public boolean getShowAvailableQuantity(){
		if(showAvailableQuantity.equals("Y"))
			return true;
		else
			return false;
	}

	public boolean getDisplayPicture() {
		try {
			boolean display = true;
			// Any failure, such as no web control row or a null flag, falls to the catch and shows
			// pictures.
			if (!getWebControl().getString("displayPicture").equals("Y"))
				display = false;
			return display;

		} catch (Exception e) {
			return true;
		}

	}	
	
	
	public Double getAvailableQuantity(String itemCode){
		try{
			WarehouseItemValue warehouseItem = null;
			warehouseItem = (WarehouseItemValue) getDelegator().findByPrimaryKey("WarehouseItem",MapMaker.get("itemCode",
					itemCode, "warehouseCode", warehouseCode));
			// A missing warehouse row or any other failure is printed and reported as 0 available.
			return warehouseItem.getQuantityAvailable();
		}catch(Exception ex){
			System.out.println("Error : "+ex.getMessage());
			return new Double(0);
		}
	}

	public void updateAvailableQuantity(String itemCode, Double quantity){
		try{
			WarehouseItemValue warehouseItem = null;
			warehouseItem = (WarehouseItemValue) getDelegator().findByPrimaryKey("WarehouseItem",MapMaker.get("itemCode",
					itemCode, "warehouseCode", warehouseCode));
			Double quantityAllocated=warehouseItem.getDouble("quantityAllocated"); 
			// Adds the quantity to what is already allocated, e.g. 5 allocated plus 2 stores 7;
			// failures are printed, not thrown.
			warehouseItem.set("quantityAllocated", new Double(quantityAllocated.doubleValue()+quantity.doubleValue()));
			warehouseItem.store();
		}catch(Exception ex){
			System.out.println("Error : "+ex.getMessage());
		}
	}	
	
	
	public List getSearchItems(String searchItem, String searchDesc) throws GenericEntityException{
		List conditions = new LinkedList();
		getDatabaseUtil().addToConditionString("Item","itemCode", searchItem, conditions,true,true);
		getDatabaseUtil().addToConditionString("Item","description1", searchDesc, conditions,true,true);
		List itemList = getDelegator().findByAnd("Item", conditions);
		if(itemList!=null){
			for(int i=0;i<itemList.size();i++) {
				ItemValue item = (ItemValue)itemList.get(i);
				WebCategoryValue category = (WebCategoryValue)item.getRelatedOne("WebCategory");
				// Items with no web category or with publishFlag "N" are dropped from the results.
				if(category==null || category.getString("publishFlag").equals("N")) {
					itemList.remove(item);
					// Steps back after a removal so the item that moved into this index is checked
					// too.
					i--;
				}
			}	
		}		
		return itemList;
	}

	public List getAllSalesItems() throws GenericEntityException{
		LinkedList conditions=new LinkedList();
		List resultList=new LinkedList();
		getDatabaseUtil().addToConditionString("ContractPrice","customerCode","9999999",conditions);
		// Only contract prices whose start and expire dates include the current moment are
		// returned.
		conditions.add(new EntityExpr("startDate", EntityOperator.LESS_THAN_EQUAL_TO, new Date()));
		conditions.add(new EntityExpr("expireDate",EntityOperator.GREATER_THAN_EQUAL_TO, new Date()));
		List list=getDelegator().findByAnd("ContractPrice",conditions);
		for(int i=0;i<list.size();i++){
			GenericValue value=(GenericValue)list.get(i);
			// Each matching contract price contributes its related Item, fetched through the
			// cache.
			resultList.add(value.getRelatedOneCache("Item"));
		}

		return resultList;
	}
	
	
	/**
	 * Returns the default page to display for the specificied category.
	 */
	public static String getDefaultPage(WebControlValue webControl, WebCategoryValue category) {
		// Entry mode "Q" sends every visitor to the cart, whatever the category; with a category
		// whose subCode is ABC the page is ABC/spricep1to12.html.
		if (webControl != null && webControl.getString("defaultEntryMode") != null && webControl.getString("defaultEntryMode").equals("Q"))
			return "cart.jsp";
		if (category != null)
			return category.getString("subCode") + "/spricep1to12.html";
		else{ 
			return "index.jsp";
		}			
	}

	/**
	 * @returns Returns the itemList.
	 */
	public List getItemList() {
		return itemList;
	}

	/**
	 * @param itemList The itemList to set.
	 */
	public void setItemList(List itemList) {
		this.itemList = itemList;
	}

	/**
	 * Creates list of items for display on this web page, and sets the
	 * web price on each item.
	 * 
	 * @throws GenericEntityException
	 */
	public List recreateList(List l) throws GenericEntityException {
		
		// These locals shadow the fields of the same names, so the loaded warehouse type and
		// operator login are not kept on the page; the other settings below do refresh their
		// fields.
		String warehouseType=null,divisionCode=null,divisionType=null,defaultWebOperator=null;
		WebControlValue webctrl = getWebControl();
		if(webctrl!=null){
			showAvailableQuantity=webctrl.getString("showAvailableQuantity"); 
			defaultWebOperator=webctrl.getString("loginName"); 
			defaultPriceClassCode=webctrl.getString("defaultPriceClassCode");
			warehouseType=webctrl.getString("warehouseType"); 
			divisionType=webctrl.getString("divisionType"); 
			divisionCode=webctrl.getString("divisionCode"); 
			pricingMethod	= webctrl.getString("pricingMethod");
			
			HashMap oprMap=new HashMap();
			oprMap.put("loginName",defaultWebOperator);
			OperatorValue operator=(OperatorValue)getDelegator().findByPrimaryKey("Operator",oprMap);
			if(operator!=null) {
				// Warehouse type "O" takes the default operator's warehouse; "C" is handled below
				// once a customer is known.
				if(warehouseType!=null && warehouseType.equals("O")) {
					warehouseCode=operator.getString("warehouseCode");
				}	
				if(divisionType!=null && divisionType.equals("O")) {
					divisionCode=operator.getString("divisionCode"); 
				}	
			}	
			
		}
		
		
		
		// Reads the customer field directly, so a customer is priced here only if it was already
		// set or loaded by getCustomer.
		if(customer!=null) {
			//Customer associated with web - use custom web price 
			String customerPriceClass=null;
			if(warehouseType!=null && warehouseType.equals("C"))
				warehouseCode=customer.getString("warehouseCode"); 
			
			// List pricing ("L") prices a customer at the default class; any other method uses the
			// customer's own price class.
			if(!pricingMethod.equals("L")) { 
				customerPriceClass=customer.getString("priceClassCode");
			} else {
				customerPriceClass=defaultPriceClassCode;
			}
			
			String customerCode=customer.getString("customerCode");
			for(int count =0;count<l.size();count++){
				ItemValue value=(ItemValue)l.get(count);
				 
				
				HashMap map=new HashMap();
				map.put("warehouseCode",warehouseCode);
				map.put("itemCode",value.getString("itemCode"));
				
				WarehouseItemValue warehouseItem=null;
				try{
					warehouseItem=(WarehouseItemValue)this.getDelegator().findByPrimaryKey("WarehouseItem",map);
				} catch(GenericEntityException ex) {
					// A failed lookup leaves warehouseItem null, so the item falls back to the
					// default web price.
					System.out.println("Error..!! failed to get pricing..");
				}

				if(warehouseItem!=null && warehouseCode!=null) {
					// A warehouse row and a warehouse code are both needed for customer-specific
					// pricing.
					value.setWebPrice(warehouseItem.getPriceByCustomer(customerCode, null, null,customerPriceClass));
				} else {
					value.setDefaultWebPrice(customerPriceClass);
				}	
				
			}
		} else {
			
			for(int count =0;count<l.size();count++){
				ItemValue value=(ItemValue)l.get(count);
				// Without a customer, every item gets the default price class.
				value.setDefaultWebPrice(defaultPriceClassCode);
			}	
		}

		return l;    
	}
	
	

	/**
	 * Creates list of items for display on this web page, and sets the
	 * web price on each item.
	 */
	public List recreateListForPage(List l, int start, int end)
			throws GenericEntityException {
		// The bounds are clamped and end is inclusive: for 10 items, start -2 and end 15 give
		// indexes 0 through 9; start must not exceed end + 1 after clamping, or subList throws.
		if(start < 0)
			start = 0;
		if(end > l.size() - 1)
			end = l.size() - 1;
		// The sublist is a view of the passed list, and its items are priced in place.
		List newList = l.subList(start, end + 1);
		return recreateList(newList);
	}

	
	
}
