/*
 * Backs an item inquiry screen and its itemInquiry report. Page values read through get
 * (multiValue1/2, multiType1/2, priceClass1 to 4) decide which extra prices are shown: a multi
 * type of C treats the value as a customer code, and any other type treats it as a price class.
 * setReportFile turns the same values into report parameters and CSV columns, and recreateList
 * copies them onto each FullItemViewValue. The current item and warehouse code must be set before
 * the price getters are used.
 */
package com.fenvovex.page;

import com.fenvovex.rules.BaseValue;
import com.fenvovex.rules.FullItemViewValue;
import com.fenvovex.rules.Price;
import com.fenvovex.util.EzPrice;
import com.fenvovex.util.JspFunctions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;

public class ItemInquiryPage extends Page {
	private List itemList;
	private FullItemViewValue item;
	private String warehouseCode;
	private String itemDescription;
	private String itemCodeValue = "";
	private boolean showCost = false;
	/**
	 * Shared by both getSuperMultiValue methods; each call overwrites the same five keys before
	 * building an EzPrice from the map.
	 */
	private Map ezPriceMap = new HashMap();
	/**
	 * Null until the first setIsFirstVisit call.
	 */
	private Boolean isFirstVisit = null;
	private Boolean canOperatorViewCost = null;
	
	/**
	 * Y or N form of the bin-location flag, matching the strings setShowBinLocations accepts.
	 */
	public String getShowBinLocations() {
		if (showBinLocations.booleanValue() == false) {
			return "N";
		} else {
			return "Y";
		}
	}
	public void setShowBinLocations(String showBinLocations) {
		// Any value other than N, ignoring case and surrounding spaces, turns bin locations on.
		this.showBinLocations = !showBinLocations.trim().equalsIgnoreCase("N");
	}
	private Boolean showBinLocations = false;
	private int currentCount = 0;
	
	public void setDelegator(GenericDelegator del) {
		super.setDelegator(del);
		reportType="itemInquiry";
		outputType = "B";
		faxOk = "Y";
	}
	public List getItemList() {
		return itemList;
	}

	public void setItemList(List itemList) {
		this.itemList = itemList;
	}
	
	public void setCurrentItem(FullItemViewValue item) {
		this.item = item;
	}
	
	public void setItemCodeValue(String itemCodeValue) {
		this.itemCodeValue = itemCodeValue;
	}
	
	public String getItemCodeValue() {
		return itemCodeValue;
	}
	
	public void setItemDescription(String itemDescription) {
		this.itemDescription = itemDescription;
	}
	
	public String getItemDescription() {
		return itemDescription;
	}
	
	public void setShowCost(boolean showCost) {
		this.showCost = showCost;
	}
	
	public boolean getShowCost() {
		return showCost;
	}
	
	/**
	 * When multiType1 is C, returns the status of the customer found by the upper-cased
	 * multiValue1. Any other type, a missing customer or a lookup error yields an empty string,
	 * and errors are only printed. getStatusforMultiValue2 does the same for the second pair.
	 */
	public String getStatusforMultiValue1() {
		String status = "";
		String multiValue = (String) get("multiValue1");
		String multiType = (String) get("multiType1");
	
		if ((multiValue != null) && (multiType != null) && multiType.equals("C")) {
			HashMap map = new HashMap();
			map.put("customerCode", multiValue.toUpperCase());
			
			try {
				BaseValue value = (BaseValue) getDelegator().findByPrimaryKey("Customer", map);
				if (value != null) {
					status = value.getString("status");
				}
			} catch (GenericEntityException e) {
				e.printStackTrace();
			}
		}
		
		return status;
	}
	
	public String getStatusforMultiValue2() {
		String status = "";
		String multiValue = (String) get("multiValue2");
		String multiType = (String) get("multiType2");
		
		if ((multiValue != null) && (multiType != null) && multiType.equals("C")) {
			HashMap map = new HashMap();
			map.put("customerCode", multiValue.toUpperCase());
			try {
				BaseValue value = (BaseValue) getDelegator().findByPrimaryKey("Customer", map);
				if (value != null) {
					status = value.getString("status");
				}
			} catch (GenericEntityException e) {
				e.printStackTrace();
			}
		}
		
		return status;
	}
	
	/**
	 * multiValue1 must be present, since it is upper-cased before the type is checked. Type C
	 * prices the current item for that customer. Otherwise the value is a price class, and a new
	 * EzPrice is built at warehouseCode for quantity 1, restricted to that class.
	 */
	public Price getSuperMultiValue1() throws GenericEntityException {
		String multiValue = (String) get("multiValue1");
		multiValue = multiValue.toUpperCase();
		String multiType = (String) get("multiType1");
		if ((multiType != null) && multiType.equals("C")) {
			System.out.println("item type: " + item.getClass().getName());
			Price price = item.getPriceByCustomer(multiValue);
			return price;
		} else {
			ezPriceMap.put("warehouseCode", warehouseCode);
			ezPriceMap.put("itemCode", item.getString("itemCode"));
			ezPriceMap.put("priceClassCode", multiValue);
			ezPriceMap.put("quantity", new Double(1.0));
			ezPriceMap.put("priceClassOnly", new Boolean(true));
			Price p = new Price();
			p.setEzPrice(new EzPrice(ezPriceMap, getDelegator()));
			return p;
		} 
		
	}
	
	/**
	 * Same as getSuperMultiValue1, using the second value and type.
	 */
	public Price getSuperMultiValue2() throws GenericEntityException {
		String multiValue = (String) get("multiValue2");
		multiValue = multiValue.toUpperCase();
		
		String multiType = (String) get("multiType2");
		
		if ((multiType != null) && multiType.equals("C")) {
			Price price = item.getPriceByCustomer(multiValue);
			return price;
		} else {
			ezPriceMap.put("warehouseCode", warehouseCode);
			ezPriceMap.put("itemCode", item.getString("itemCode"));
			ezPriceMap.put("priceClassCode", multiValue);
			ezPriceMap.put("quantity", new Double(1.0));
			ezPriceMap.put("priceClassOnly", new Boolean(true));
			Price p = new Price();
			p.setEzPrice(new EzPrice(ezPriceMap, getDelegator()));
			
			return p;
		} 
		
	}
	
	
	/**
	 * Prices the current item at the class stored under priceClass1; the next three getters do the
	 * same for classes 2 to 4.
	 */
	public Price getPriceClass1Price() {
		String priceClass1 = (String) get("priceClass1");
		return item.getPriceByPriceClass(priceClass1);
	}
	
	public Price getPriceClass2Price() {
		String priceClass2 = (String) get("priceClass2");
		return item.getPriceByPriceClass(priceClass2);
	}
	
	public Price getPriceClass3Price() {
		String priceClass3 = (String) get("priceClass3");
		return item.getPriceByPriceClass(priceClass3);
	}
	
	public Price getPriceClass4Price() {
		String priceClass4 = (String) get("priceClass4");
		return item.getPriceByPriceClass(priceClass4);
	}
	
	/**
	 * Each multi value that is non-null and non-empty adds a true is-flag, the value itself as a
	 * parameter and a cost-formatted CSV column; otherwise only a false flag is added. Column
	 * order is fixed: the seven item columns, then superMultiValue1, then superMultiValue2.
	 */
	public void setReportFile() {
		SimpleDateFormat dateformat = new SimpleDateFormat ("MM/dd/yy hh:mm:ss");
		this.addParameter("companyInfo", getCompanyInfo());
		this.addParameter("dateAndTime", dateformat.format(new Date()));
		String multiValue1 = (String) get("multiValue1");
		String multiType1 = (String) get("multiType1");
		String multiValue2 = (String) get("multiValue2");
		String multiType2 = (String) get("multiType2");
		if (multiValue1 != null && multiValue1.length() > 0) {
			this.addParameter("isMultiValue1", true);
			this.addParameter("multiValue1", multiValue1);
			
				
		} else {
			this.addParameter("isMultiValue1", false);
		}
		if (multiValue2 != null && multiValue2.length() > 0) {
			this.addParameter("isMultiValue2", true);
			this.addParameter("multiValue2", multiValue2);	
		} else {
			this.addParameter("isMultiValue2", false);
		}
		List l = new ArrayList();
		l.add(setCsvField("warehouseCode"));
		l.add(setCsvField("itemCode"));
		l.add(setCsvField("description1"));
		l.add(setCsvField("description2"));
		l.add(setCsvField("quantityAvailable",null,null,JspFunctions.QUANTITY));
		l.add(setCsvField("quantity", "quantityOnHand", null,JspFunctions.QUANTITY));
		l.add(setCsvField("quantityOnOrder",null,null,JspFunctions.QUANTITY));

		if (multiValue1 != null && !multiValue1.isEmpty()) {
			l.add(setCsvField("superMultiValue1",null,null,JspFunctions.COST));			
		} 
		if (multiValue2 != null && !multiValue2.isEmpty()) {
			l.add(setCsvField("superMultiValue2",null,null,JspFunctions.COST));			
		} 
	
		setCsvFields(l);
		
		setReportFileName("itemInquiry.jasper");
	}
	
	/**
	 * Copies both multi values and types onto every row of l, changing the list in place and
	 * returning it. An empty value is stored as null and skips the setSuperMultiValue call, while
	 * the type is copied either way.
	 */
	public List recreateList(List l) {
		String multiValue1 = (String) get("multiValue1");
		String multiType1 = (String) get("multiType1");
		String multiValue2 = (String) get("multiValue2");
		String multiType2 = (String) get("multiType2");
		
		for (int count = 0; count < l.size(); count++) {
			FullItemViewValue value = (FullItemViewValue) l.get(count);
			if (multiValue1 != null && multiValue1.length() > 0) {
				value.setMultiValue1(multiValue1);
				value.setSuperMultiValue1();
			} else {
				value.setMultiValue1(null);
			}
			value.setMultiType1(multiType1);
			if (multiValue2 != null && multiValue2.length() > 0) {
				value.setMultiValue2(multiValue2);
				value.setSuperMultiValue2();
			} else {
				value.setMultiValue2(null);
			}
			value.setMultiType2(multiType2);
		}
	
		return l;
	}
	
	public void setWarehouseCode(String warehouseCode) {
		// An empty code is ignored, so any earlier warehouse is kept.
		if (warehouseCode.length() != 0) {
			this.warehouseCode = warehouseCode;
		}
	}
	
	public String getWarehouseCode() {
		return warehouseCode;
	}
	
	public int getCurrentCount() {
		return currentCount;
	}
	
	public void setCurrentCount(int currentCount) {
		this.currentCount = currentCount;
	}
	
	/**
	 * The first call records true and every later call false. Call it once per request before
	 * getIsFirstVisit, which unboxes the value and needs a prior call.
	 */
	public void setIsFirstVisit() {
		if (isFirstVisit == null) {
			isFirstVisit = true;
		} else {
			isFirstVisit = false;
		}
	}
	
	public boolean getIsFirstVisit() {
		return isFirstVisit;
	}
	public void setCanOperatorViewCost(Boolean ifCanView) {
		this.canOperatorViewCost = ifCanView;
	}
	
	/**
	 * Unboxes the stored flag, so setCanOperatorViewCost must have been given a non-null value
	 * first.
	 */
	public boolean getCanOperatorViewCost() {
		return canOperatorViewCost;
	}
	
	
}
