package com.fenvovex.rules;

import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.EzPrice;
import com.fenvovex.util.JspFunctions;
import com.fenvovex.util.MapMaker;
import com.fenvovex.web.DetailContent;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.base.util.Debug;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;
import org.ofbiz.entity.condition.EntityConditionList;
import org.ofbiz.entity.condition.EntityExpr;
import org.ofbiz.entity.condition.EntityJoinOperator;
import org.ofbiz.entity.condition.EntityOperator;

public class ItemValue extends BaseValue {

	public static final String module = ItemValue.class.getName();

	private Price webPrice;

	/**
		Returns true if the item is "force taxable". These items will always
		be taxed.
	*/
	public boolean getForceTaxable() {
		if (getTaxableFlag().equals("F")) return true;
		return false;
	}

    /**
     * Returns true if the taxFlag is Y, or F, false if anything else
     * @return
     */
    public boolean getTaxable() {
        if (getTaxableFlag().equals("Y") || getTaxableFlag().equals("F")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true if the taxFlag is O (optionally taxable)
     * @return
     */
    public boolean getOptionalTaxable() {
        if (getTaxableFlag().equals("O")) {
            return true;
        }
        return false;
    }

    /**
     * Checks the tax flag, and converts empty to Y
     * @return
     */
    public String getTaxableFlag() {
        String tmp = getString("taxFlag");
        if (tmp == null || tmp.trim().length() == 0) {
             tmp = "Y";
        }
        return tmp;
    }

	public String getCategory() throws GenericEntityException {
		if (this == null) {
			System.out.println("this is null");
			return null;
		}
		String catCode = getString("webCategoryCode");

		if (catCode == null) {
			System.out.println("Category code is null");
			return null;
		}
		GenericValue webCat = getRelatedOne("WebCategory");
		if (webCat == null) {
			System.out.println("Web Category is null");
			return null;
		}
		return webCat.getString("mainCode");
	}

	public String getSubCategory() throws GenericEntityException {
		if (this == null) return null;
		String catCode = getString("webCategoryCode");
		if (catCode == null) return null;
		GenericValue webCat = getRelatedOne("WebCategory");
		if (webCat == null) return null;
		return webCat.getString("subCode");
	}

	/**
	*	Returns the supersede item
	*/
	public ItemValue getSupersedeItem() throws GenericEntityException {
		if (this == null) {
            return null;
        }
		String supersedeItemCode = getString("supersedeItemCode");
		if (supersedeItemCode == null) {
            return null;
        }
		GenericValue superItem = (ItemValue) getDatabaseUtil().getJustOne("Item",MapMaker.get("itemCode",supersedeItemCode));
		if (superItem == null) {
            return null;
        }
		return (ItemValue) superItem;
	}

	/**
		Finds the merchandise class for the item, matching either one of the
		item's warehouses or a blank warehouse. Returns null if none is found.
	*/
	public MerchandiseClassValue getMerchandiseClass() throws GenericEntityException {

		String merchandiseClassCode = getString("merchandiseClassCode");
		if (merchandiseClassCode == null || merchandiseClassCode.trim().length() == 0) return null;

		List conditions = new LinkedList();
        List orderBy = new LinkedList();
		conditions.add(new EntityExpr("merchandiseClassCode", EntityOperator.EQUALS, merchandiseClassCode));
		List orList = new LinkedList();
		List<WarehouseItemValue> warehouseItemList = this.getWarehouseItems();
		if (warehouseItemList != null) {
			for (WarehouseItemValue warehouseItem : warehouseItemList){
				orList.add(new EntityExpr("warehouseCode",EntityOperator.EQUALS, warehouseItem.getString("warehouseCode")));
			}
		}
		orList.add(new EntityExpr("warehouseCode",EntityOperator.EQUALS," "));
		orList.add(new EntityExpr("warehouseCode",EntityOperator.EQUALS,""));
		orList.add(new EntityExpr("warehouseCode",EntityOperator.EQUALS,null));
		EntityConditionList warehouseCodeList = new EntityConditionList(orList,EntityJoinOperator.OR);
        orderBy.add("warehouseCode");
		conditions.add(warehouseCodeList);
		List tmpList = getDelegator().findByAnd("MerchandiseClass", conditions, orderBy);
		if (tmpList.size() > 0) {
            return (MerchandiseClassValue) tmpList.get(0);
        }

		return null;
	}

	public MerchandiseClassValue getMdseClassNullWarehouse() throws GenericEntityException {
		String merchandiseClassCode = getString("merchandiseClassCode");
		return MerchandiseClassValue.getMerchandiseClassNullWarehouse(merchandiseClassCode, getDelegator());
	}

	public MerchandiseClassValue getMdseClassForWarehouseOrDivision(String warehouseOrDivisionCode) throws GenericEntityException {
		List conditions = new LinkedList();
		String merchandiseClassCode = getString("merchandiseClassCode");
		conditions.add(new EntityExpr("merchandiseClassCode", EntityOperator.EQUALS, merchandiseClassCode));
		conditions.add(new EntityExpr("warehouseCode", EntityOperator.EQUALS, warehouseOrDivisionCode));
		MerchandiseClassValue mc = (MerchandiseClassValue) getDatabaseUtil().getJustOne("MerchandiseClass", conditions);
		return mc;
	}

	/**
		Returns the merchandise class for this item, according to the warehouse or division
	*/
	public MerchandiseClassValue getMdseClass(String warehouseCode, String divisionCode) throws GenericEntityException {
		MerchandiseClassValue mc = getMdseClassNullWarehouse();
		if (mc != null) return mc;
		mc = getMdseClassForWarehouseOrDivision(warehouseCode);
		if (mc != null) return mc;
		mc = getMdseClassForWarehouseOrDivision(divisionCode);
		return mc;
	}

	/**
		Returns the easy description of the merchandise class
	*/
	public String getMerchandiseDescription() throws GenericEntityException {
		MerchandiseClassValue merchClass = getMerchandiseClass();
		if (merchClass == null) {
            return null;
        }
		return merchClass.getString("description");
	}

	/**
		Returns the web category title
	*/
	public String getWebCategoryTitle() throws GenericEntityException {
		GenericValue webCat = getRelatedOne("WebCategory");
		if (webCat == null) {
            return null;
        }
		return webCat.getString("title");
	}

	/**
		Returns the vendor for this item
	*/
	public VendorValue getVendor() throws GenericEntityException {
		return (VendorValue) getRelatedOne("Vendor");
	}

	/**
		Returns true if this item is a finished good. This will check if the item is in the Bomheader table
	*/
	public boolean getIsFinishedGood() throws GenericEntityException {
		List l = getRelated("BomHeader");
		if (l.size() > 0) {
            return true;
        }
		return false;
	}

	public String getWebCategoryDisplayCode() throws GenericEntityException {
		String code = "";
		GenericValue webCat = getRelatedOne("WebCategory");
		if (webCat == null) return null;
		code = webCat.getString("mainCode");
		if (webCat.getString("subCode") != null) {
			code += webCat.getString("subCode");
		}
		return code;
	}

	public static List getItemList(GenericDelegator delegator) throws GenericEntityException {
		List orderBy = new ArrayList(1);
		orderBy.add("itemCode");
		List smList = delegator.findAllCache("Item", orderBy);
		return smList;
	}

	public static List getItemOptionMenu(GenericDelegator delegator) throws GenericEntityException {
		List l = getItemList(delegator);
		List returnList = new ArrayList(l.size());
		for (int i=0;i < l.size();i++) {
			GenericValue item = (GenericValue) l.get(i);
			HashMap map = new HashMap(3);
			map.put("value",item);
			map.put("key",item.get("itemCode"));
			map.put("optionString", item.get("itemCode") + " - " + item.get("name"));
			returnList.add(map);
		}
		return returnList;
	}

	public static List getsubstitutionFlagOptionMenu() throws GenericEntityException {
		List l = new ArrayList(3);
		HashMap m = new HashMap();
		m.put("key", "N");
		l.add(m);
		m = new HashMap();
		m.put("key", "O");
		l.add(m);
		m = new HashMap();
		m.put("key", "A");
		l.add(m);
		return l;
	}

	public static List getTaxFlagOptionMenu() throws GenericEntityException {
		List l = new ArrayList(4);
		HashMap m = new HashMap();
		m.put("key", "Y");
		l.add(m);
		m = new HashMap();
		m.put("key", "N");
		l.add(m);
		m = new HashMap();
		m.put("key", "F");
		l.add(m);
		m = new HashMap();
		m.put("key", "O");
		l.add(m);
		return l;
	}

	public static List getItemStatusOptionMenu() throws GenericEntityException {
		List l = new ArrayList(5);
		HashMap m = new HashMap();
		m.put("key", "A");
		l.add(m);
		m = new HashMap();
		m.put("key", "N");
		l.add(m);
		m = new HashMap();
		m.put("key", "I");
		l.add(m);
		m = new HashMap();
		m.put("key", "D");
		l.add(m);
		m = new HashMap();
		m.put("key", "L");
		l.add(m);
		return l;
	}

	public boolean getIsSerialNumberItem() {
		String serialLotFlag = getString("serialLotFlag");
		if (serialLotFlag != null && serialLotFlag.equals("S"))  {
            return true;
        }
		return false;
	}

	public boolean getIsLotItem() {
		String serialLotFlag = getString("serialLotFlag");
		if (serialLotFlag != null && serialLotFlag.equals("L")) {
            return true;
        }
		return false;
	}

	public boolean getIsSerialItem() {
		if (this == null) return false;
		String serialLotFlag = getString("serialLotFlag");
		if (serialLotFlag != null && (!serialLotFlag.equals("N"))) {
            return true;
        }
		return false;
	}

    public static List getSerialLotFlagOptionMenu() throws GenericEntityException {
		List l = new ArrayList(3);
		HashMap m = new HashMap();
		m.put("key", "N");
		l.add(m);
		m = new HashMap();
		m.put("key", "S");
		l.add(m);
		m = new HashMap();
		m.put("key", "L");
		l.add(m);
		return l;
	}

    public static List getCoreItemFlagOptionMenu() throws GenericEntityException {
		List l = new ArrayList(2);
		HashMap m = new HashMap();
		m.put("key", "Y");
		l.add(m);
		m = new HashMap();
		m.put("key", "N");
		l.add(m);
		return l;
	}

    public boolean getHasQuantityBreaks() {
        if (this == null) return false;
        try {
            List qtyBreaks = getRelatedCache("QuantityBreak");
            if (qtyBreaks.size() > 0) {
                return true;
            }
        } catch (GenericEntityException e) {
            return false;
        }
        return false;
    }

    public CoreTypeValue getCore() {
        try {
            return (CoreTypeValue) getRelatedOne("CoreType");
        } catch (GenericEntityException e) {}
        return null;
    }

    public boolean getHasCore() {
        return getCore() != null;
    }

    public CoreTypeValue getIsItemForCoreType() {
        List l = new ArrayList();
        try {
            l = getDelegator().findByAnd("CoreType", MapMaker.get("itemCode", getString("itemCode")));
            if (l.size() > 1) System.out.println("Anything can happen, but this should never happen.");
            if(l.size() > 0) return (CoreTypeValue) l.get(0);
            else return null;
        } catch (GenericEntityException e) {
            return null;
        }
    }

    public boolean getIsCore() {
        return getIsItemForCoreType() != null;
    }


    public boolean getHasContracts() {
        if (this == null) {
            return false;
        }
        try {
            List tmpList = getRelatedCache("ContractPrice");
            if (tmpList.size() > 0) {
                return true;
            }
        } catch (GenericEntityException e) {
        }
        return false;
    }

    public boolean getIsQuantityBreak() {
        return isQuantityBreak();
    }

    public List getQuantityBreaks(String priceClassCode) throws GenericEntityException {
        String quantityBreakCode = getFinalQuantityBreakCode();
        if (!getIsQuantityBreak()) return null;
        List orderBy = new ArrayList();
        orderBy.add("itemCode");
        orderBy.add("level ASC");
        List conditions = new LinkedList();
        conditions.add(new EntityExpr("itemCode", EntityOperator.EQUALS, quantityBreakCode));
        conditions.add(new EntityExpr("priceClassCode", EntityOperator.EQUALS, priceClassCode));
        EntityConditionList finalConditions = new EntityConditionList(conditions, EntityJoinOperator.AND);
        List tmpList = getDelegator().findByConditionCache("QuantityBreak", finalConditions, null, orderBy);
        return tmpList;
    }

    public boolean isQuantityBreak() {
        String tmp = getString("quantityBreakCode");
        if (tmp == null || tmp.trim().length() == 0) return false;
        return true;
    }

    public String getFinalQuantityBreakCode() {
        String tmp = getString("quantityBreakCode");

        if(!isQuantityBreak()) return "  ";

        CompanyInfo companyInfo = getCompanyInfo();
        if(tmp.trim().equals("*") || companyInfo.isAccumulatedQtyBreakPricingSupported())
            tmp = getString("itemCode");

        return tmp;
    }


    public List getWarehouseItemsWithQuantityAvaliable() {
        List l = getWarehouseItems();
        List returnList = new ArrayList();
        for (int i=0; i< l.size(); i++) {
            WarehouseItemValue warehouseItem = (WarehouseItemValue) l.get(i);
            if (warehouseItem.getQuantityAvailable() > 0) {
                returnList.add(warehouseItem);
            }
        }
        return returnList;
    }

    public WarehouseItemValue getWarehouseItemValue(String warehouseCode) {
        for (int i=0; i< getWarehouseItems().size(); i++) {
            WarehouseItemValue warehouseItem = (WarehouseItemValue) getWarehouseItems().get(i);
            if (warehouseCode.equals(warehouseItem.getString("warehouseCode"))) {
                return warehouseItem;
            }
        }
        return null;
    }

    public List getWarehouseItems() {
        try {
            return getRelated("WarehouseItem");
        } catch (GenericEntityException e) {
            Debug.logError(e,"Error getting warhouseItem from SalesOrderDetail: ",module);
        } return new ArrayList();
    }

    public List getSuggestedItems() {
        try {
            return getRelatedCache("SuggestedItem");
        } catch (GenericEntityException e) {
            Debug.logError(e,"Error getting SuggestedItem from SalesOrderDetail: ",module);
        } return new ArrayList();
    }

    public List getSuggestedItemValues() {
        List suggestedItems = new LinkedList();
        try {

            List suggested = getRelatedCache("SuggestedItem");
            for (int i = 0; i < suggested.size(); i++) {
                BaseValue suggestedItem = (BaseValue) suggested.get(i);
                ItemValue item = (ItemValue) getDelegator().findByPrimaryKey("Item", MapMaker.get("itemCode",suggestedItem.getString("suggestedItemCode")));
                if (item != null) suggestedItems.add(item);
            }

        } catch (GenericEntityException e) {
            Debug.logError(e,"Error getting SuggestedItem from SalesOrderDetail: ",module);
        }
        return suggestedItems;
    }

    public List getSuggestedItemValuesAsDetail() {
        return getSuggestedItemValuesAsDetail((String)null);
    }

    public List getSuggestedItemValuesAsDetail(String status) {
        return getSuggestedItemValuesAsDetail(status, (WebsiteValue)null);
    }

    public List getSuggestedItemValuesAsDetail(String status, WebsiteValue website) {
        List suggestedItems = new LinkedList();
        try {
            List orderBy = new LinkedList();
            orderBy.add("displayOrder");
            List suggested = getRelatedCache("SuggestedItem", orderBy);
            for (int i = 0; i < suggested.size(); i++) {
                BaseValue suggestedItem = (BaseValue) suggested.get(i);
                ItemValue item = (ItemValue) getDelegator().findByPrimaryKey("Item", MapMaker.get("itemCode",suggestedItem.getString("suggestedItemCode")));
                if ( (item != null) && (status == null || item.getString("status").matches(status.trim())) )
                    suggestedItems.add(new DetailContent(item, website));
            }
        } catch (GenericEntityException e) {
            Debug.logError(e,"Error getting SuggestedItem from SalesOrderDetail: ",module);
        }
        return suggestedItems;
    }

    public boolean getIsAutoSubstitute() {
        String sub = getString("substitutionFlag");
        if (sub != null && sub.equals("A")) return true;
        return false;
    }


    public boolean getIsOptionalSubstitute() {
        String sub = getString("substitutionFlag");
        if (sub != null && sub.equals("O")) return true;
        return false;
    }

    public Boolean getHasSubstituteItems() {
            if (getSubstituteItems().size() > 0) {
                return true;
            } else {
                return false;
            }
    }

    public List getSubstituteItems() {
            GenericDelegator delegator = getDelegator();
            SubstituteItemValue subItem = null;
            List l = new ArrayList();
            List itemList = new ArrayList();
            List subList = new ArrayList();
            boolean isPrimary = false;
            try {
                l = delegator.findByAndCache("SubstituteItem", MapMaker.get("itemCode", getString("itemCode") ));
                if (l.size() > 0) {
                    subItem = (SubstituteItemValue) l.get(0);
                    if (subItem != null) subList = l;
                } else {
                    l = delegator.findByAndCache("SubstituteItem", MapMaker.get("substituteItemCode", getString("itemCode") ));
                    if (l.size() > 0) {
                        subItem =  (SubstituteItemValue) l.get(0);
                        if (subItem != null) {
                            String itemCode = (String) subItem.get("itemCode");
                            l = delegator.findByAndCache("SubstituteItem", MapMaker.get("itemCode", itemCode));
                            if (l.size() > 0) subList = l;
                        }
                    }
                }
                ItemValue item = null;
                for(int i=0; i< subList.size(); i++) {
                    subItem = (SubstituteItemValue) subList.get(i);
                    if (subItem != null) {
                        if (i == 0) {
                            item = subItem.getPrimaryItem();
                            if (item != null) itemList.add(item);
                        }
                        item = subItem.getSubItem();
                        if (item != null) itemList.add(item);
                    }
                }
            } catch(GenericEntityException e){
                System.out.println("ItemValue.getSubstituteItems() Error: " + e.toString()); 
            }
            return itemList;
    }

    public ItemValue getPrimarySubstituteItem() {
        List l = getSubstituteItems();
        if (l.size() > 0) {
            return (ItemValue) l.get(0);
        } else {
            return null;
        }
    }

    public URL getPictureUrl() {
        try {
            File tmp = new File(getString("picturePath"));
            if (!tmp.exists()) {
                return null;
            }
            return tmp.toURI().toURL();
        } catch (Exception e){
            Debug.logError(e, "Error getting pic uri: ", module);
            return null;
        }
    }

    public void setExtendedDescription(String description){
        try{
            removeRelated("ItemDescription");
        } catch (Exception e){
            e.printStackTrace();
        }

        if (description == null) return;

        Map m = new HashMap();
        m.put("itemCode",getString("itemCode"));

        StringBuffer buf = new StringBuffer();
        GenericDelegator delegator = getDelegator();
        for(int i=0, seq=1; i<description.length(); i++){
            char c = description.charAt(i);
            if ( c!='\n' && c!='\r' ) {
                buf.append(c);
            }
            if ( c=='\n' || buf.length()==65 || i==description.length()-1){
                // wraps at spaces
                if ( description.length()-1 > i ){
                    int nextChar = description.charAt(i+1);
                    if ( nextChar!='\n' && nextChar!='\r' && nextChar!=' ' && nextChar!='\u000B' && c!='\n' && c!='\r' && c!=' ' ){
                        StringBuffer wrkBuf = new StringBuffer();
                        wrkBuf.append(buf);
                        for ( int j=i; j>=0; j-- ){
                            if ( description.charAt(j)==' ' ){
                                i = j;
                                buf = wrkBuf;
                                break;
                            }
                            if ( wrkBuf.length()>1 )
                                wrkBuf.deleteCharAt(wrkBuf.length()-1);
                            if ( wrkBuf.length()==1 && buf.length()>1 ){
                                wrkBuf = buf;
                                break;
                            }
                        }
                    } // end wraps at spaces
                }

                m.put("sequence",new Integer(seq++));
                m.put("description",buf.toString());
                buf = new StringBuffer();
                try{
                    delegator.create("ItemDescription",m);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
    }


    /**
        Gets the item's description as many lines of 65 characters.
    */
    public String getExtendedDescription() {

        List orderBy = new ArrayList();
        orderBy.add("sequence");
        StringBuffer buf = new StringBuffer();

        try {
            List lines = getRelated("ItemDescription", orderBy);

            for (int i = 0; i < lines.size(); i++){
                ItemDescriptionValue line = (ItemDescriptionValue) lines.get(i);
                String tmp = line.getString("description");
                if (tmp != null) buf.append(tmp.trim());
                buf.append("\n");
            }
        } catch(Exception e){
            e.printStackTrace();
        }

        return buf.toString();
    }

    public String getExtendedHTMLDescription() {

        List orderBy = new ArrayList();
        orderBy.add("sequence");
        StringBuffer buf = new StringBuffer();

        try {
            List lines = getRelated("ItemDescription", orderBy);

            for (int i = 0; i < lines.size(); i++){
                ItemDescriptionValue line = (ItemDescriptionValue) lines.get(i);
                String tmp = line.getString("description");
                if (tmp != null) buf.append(tmp.trim());
                buf.append("<br>");
            }
        } catch(Exception e){
            e.printStackTrace();
        }

        return buf.toString();
    }


    /**
        Returns the combined description fields
    */
    public String getCatBothDescriptions() {
        String description1 = getString("description1");
        String description2 = getString("description2");
        StringBuffer buf = new StringBuffer();

        if (description2 != null && description2.trim().length() > 0){
           buf = new StringBuffer(JspFunctions.spaceFill(description1,31,true));
           buf.append(description2);
        } else {
            if (description1 == null) description1 = "";
            buf = new StringBuffer(description1);
        }
        return buf.toString();
    }

    public String getDefaultPicturePath() {
        String path = getString("picturePath");
        if (path == null || path.trim().length() == 0) {
            return "defaultImage.jpg";
        }
        return path.trim();
    }

    public String getFullDescription() {
        String itemDescription = "";

        if(getString("description1") != null) {
            itemDescription = getString("description1");
        }
        if(getString("description2") != null) {
            itemDescription += " " + getString("description2");
        }
        return itemDescription;
    }

    public Price getWebPrice() {
        return this.webPrice;
    }

    public void setWebPrice(Price price) {
        webPrice = price;
    }

    public void setDefaultWebPrice() {
        webPrice = getDefaultPrice();
    }

    public void setDefaultWebPrice(String defaultpriceClassCode) {
        webPrice = getDefaultPrice(defaultpriceClassCode);
    }

    public void setDefaultWebPrice(String defaultpriceClassCode, String warehouseCode) {
        webPrice = getDefaultPrice(defaultpriceClassCode, warehouseCode);
    }

    public Price getDefaultPrice() {
        return getDefaultPrice("1");
    }

    public Price getDefaultPrice(String priceClassCode) {
        return getDefaultPrice(priceClassCode, "w");
    }

    public Price getDefaultPrice(String priceClassCode, String warehouseCode) {
        getDatabaseUtil().getDispatcher();
        Map args = new HashMap();

        args.put("priceClassCode", priceClassCode);
        args.put("warehouseCode", warehouseCode);
        args.put("itemCode", getString("itemCode"));
        args.put("priceFlow", new LinkedList());
        args.put("quantity", new Double(1));

        EzPrice ezPrice = null;
        try {
            ezPrice = new EzPrice(args, getDelegator());
        } catch (Exception e) {
            String error = "Error getting price by customer";
            Debug.logError(e, error, module);
        }

        Price price = null;
        try {
            if ((ezPrice.getItemPrice() != null)
             || (ezPrice.getQuantityBreak() != null))  {
                price = new Price();
                price.setEzPrice(ezPrice);
            }
            return price;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public double getWebDiscount() throws GenericEntityException {
        String applyWebDiscount = "";
        double discount = 0.0;
        List merchList = getDelegator().findByAnd("MerchandiseClass", MapMaker.get("merchandiseClassCode", getString("merchandiseClassCode")));
        if (merchList.size() > 0) {
            BaseValue merch = (BaseValue) merchList.get(0);
            if (merch != null) {
                applyWebDiscount = merch.getString("applyWebDiscount");
                if (applyWebDiscount != null && applyWebDiscount.length() > 0 ) {
                    if (applyWebDiscount.equalsIgnoreCase("Y")) {
                        discount = getCompanyInfo().getWebControl().getAsDouble("webDiscount");
                    }
                }
            }
        }
        return discount;
    }

    public void checkHints(AttributeTypeValue attributeType) throws GenericEntityException {
        List attributeValues = attributeType.getRelatedCache("AttributeValue");
        Iterator attributeValuesIterator = attributeValues.iterator();
        while (attributeValuesIterator.hasNext()) {
            AttributeValueValue attributeValue = (AttributeValueValue) attributeValuesIterator.next(); // At this point, we really aren't concerned about what value out of the attributeValues we are looking at.  At this point, we are looking for a hint to assign the item to the right value.
            System.out.println("VALUE: " + attributeValue.getString("attributeValue"));
            List attributeHints = attributeValue.getRelatedCache("AttributeHint");
            Iterator attributeHintsIterator = attributeHints.iterator();
            while (attributeHintsIterator.hasNext()) {
                AttributeHintValue attributeHint = (AttributeHintValue) attributeHintsIterator.next();
                System.out.println("  HINT: " + attributeHint.getString("field") + " " + attributeHint.getString("hint"));
                String field = attributeHint.getString("field").trim();
                String hint = attributeHint.getString("hint").trim();
                boolean foundMatch = false;
                if (field.equals("itemCode")) {
                    if (this.getStringBlankIfNull("itemCode").toUpperCase().indexOf(hint.trim().toUpperCase()) != -1) {
                        System.out.println("ITEM CODE - FOUND IT! ");
                        foundMatch = true;
                    }
                } else if (field.equals("description1")) {
                    if (this.getStringBlankIfNull("description1").toUpperCase().indexOf(hint.trim().toUpperCase()) != -1) {
                        System.out.println("DESCRIPTION 1 - FOUND IT! ");
                        foundMatch = true;
                    }
                } else if (field.equals("description2")) {
                    if (this.getStringBlankIfNull("description2").toUpperCase().indexOf(hint.trim().toUpperCase()) != -1) {
                        System.out.println("DESCRIPTION 2 - FOUND IT! ");
                        foundMatch = true;
                    }
                } 

                // Store the hinted value on the item's attribute, creating the attribute if needed
                if (foundMatch) {
                    Map m = new HashMap();
                    m.put("referenceId", this.getLong("itemId"));
                    m.put("attributeTypeId", attributeType.getLong("attributeTypeId"));
                    List l = getDelegator().findByAnd("Attribute", m);
                    if (l.size() > 0) {
                        AttributeValue attribute = (AttributeValue) l.get(0);
                        attribute.set("attributeValueId", attributeHint.getLong("attributeValueId"));
                        attribute.store();
                    } else {
                        m.put("attributeId", getDelegator().getNextSeqIdLong("Attribute"));
                        m.put("attributeValueId", attributeHint.getLong("attributeValueId"));
                        AttributeValue attribute = (AttributeValue) getDelegator().create("Attribute", m);
                    }
                    return;
                }
            }
        }
    }

    public String getDisplayString() {
        return this.getString("itemCode").trim() + " - " + this.getString("description1").trim();
    }

    public String getAttributeValue(String attributeTypeCode) throws GenericEntityException {
        DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(getDelegator());
        Map m = new HashMap();
        m.put("entityName", "Item");
        m.put("attributeTypeCode", attributeTypeCode);
        AttributeTypeValue attributeType = (AttributeTypeValue) dbUtil.getJustOne("AttributeType", m);
        AttributeValueValue attributeValue = getAttributeValueObject(attributeType);
        if (attributeValue != null) {
            return attributeValue.getString("attributeValue");
        } else {
            return "";
        }

    }

    public String getAttributeValue(AttributeTypeValue attributeType) throws GenericEntityException {
        AttributeValueValue attributeValue = getAttributeValueObject(attributeType);
        if (attributeValue != null) {
            return attributeValue.getString("attributeValue");
        } else {
            return "";
        }

    }

    /**
     * Pass in the attribute type code, get the corresponding AttributeValue
     * @param attributeTypeCode
     * @return
     * @throws GenericEntityException
     */
    public AttributeValueValue getAttributeValueObject(String attributeTypeCode) throws GenericEntityException {
        DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(getDelegator());
        Map m = new HashMap();
        m.put("entityName", "Item");
        m.put("attributeTypeCode", attributeTypeCode);
        AttributeTypeValue attributeType = (AttributeTypeValue) dbUtil.getJustOne("AttributeType", m);
        return getAttributeValueObject(attributeType);
    }

    /**
     * Pass in the attribute type, get the corresponding AttributeValue
     * @param attributeType
     * @return
     * @throws GenericEntityException
     */
    public AttributeValueValue getAttributeValueObject(AttributeTypeValue attributeType) throws GenericEntityException {
        DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(getDelegator());
        AttributeValue attribute = (AttributeValue) dbUtil.getJustOne("Attribute", "referenceId", this.getLong("itemId"), "attributeTypeId", attributeType.getLong("attributeTypeId"), true);
        if (attribute != null) {
            AttributeValueValue attributeValue = (AttributeValueValue) attribute.getRelatedOneCache("AttributeValue");
            return attributeValue;
        } else {
            return null;
        }
    }

    public boolean getIsShipReady() {
        return this.getStringBlankIfNull("shipReadyFlag").equalsIgnoreCase("Y");
    }

    public boolean getIsLocalDeliveryOnly() {
        return this.getStringBlankIfNull("localDeliveryOnlyFlag").equalsIgnoreCase("Y");
    }

    public boolean getIsSpecialHandling() {
        return this.getStringBlankIfNull("specialHandlingFlag").equalsIgnoreCase("Y");
    }

    public void cloneRelatedValues(String relatedEntity, Object cloneId) {
        GenericDelegator delegator = getDelegator();
        DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(delegator);
        if (relatedEntity.equals("ItemBoxType")) {
            try {
                Map m = new HashMap();// Map to find all of the ItemBoxType entries associated with the clone
                m.put("itemId", cloneId);
                List itemBoxTypeAttribs = delegator.findByAnd("ItemBoxType", m);
                Map value = new HashMap(); // Map to contain the values for the cloned entries
                for (int i = 0; i < itemBoxTypeAttribs.size(); i++) {
                    ItemBoxTypeValue itemBoxType = (ItemBoxTypeValue)itemBoxTypeAttribs.get(i);// One of the boxTypes
                    m.clear();
                    m.put("itemId", this.getLong("itemId"));
                    m.put("boxTypeId", itemBoxType.getLong("boxTypeId"));
                    GenericValue gValue = dbUtil.getJustOne("ItemBoxType", m); // get our specific box type
                    if (gValue == null) { // If, for this item, there hasn't been an ItemBoxType for this boxtype, create a new one
                        value.put("itemBoxTypeId", new Long(delegator.getNextSeqId("ItemBoxType")));
                        value.put("boxTypeId", itemBoxType.getLong("boxTypeId"));
                        value.put("itemId", this.getLong("itemId").toString());
                        value.put("quantity", itemBoxType.getDouble("quantity"));
                        gValue = delegator.makeValue("ItemBoxType", value);
                        gValue.create();
                    } else { // We are just applying the quantity to the existing record
                        gValue.set("quantity", itemBoxType.getDouble("quantity"));
                        gValue.store();
                    }
                }
            } catch (GenericEntityException ex) {
                System.out.println("Big Error in Applying box type values from clone");
                ex.printStackTrace();
            }
        }

    }


    @Override
    public List getJSONElementList() throws GenericEntityException{
        List l = super.getJSONElementList();
        l.add("catBothDescriptions");
        return l;
    }

    public boolean getHasSpecialUnits() throws GenericEntityException{
        List l = getSpecialUnits();
        if(l != null && l.size() > 0) return true;
        else return false;
    }
	public List getSpecialUnits() throws GenericEntityException{
        return getRelated("ItemUnit");
    }
  
	public boolean getHasItemLineBomDetail() throws GenericEntityException {
		return getBomDetailList("I").size() > 0;
	}
	public List<BomDetailValue> getLineItemBomDetailList() throws GenericEntityException {
		return getBomDetailList("I");
	}

	public List<BomDetailValue> getBomDetailList(String type) throws GenericEntityException {
		if(type == null) type = "I";
		List l = getRelatedByAnd("BomDetail", MapMaker.get("lineType", type));
		if (l == null) l = new ArrayList<BomDetailValue>();
		return l;
	}
    public CartCategoryValue getCartCategory(){
        CartCategoryValue cartCategory = null;
        ItemCategoryValue itemCategoryValue = (ItemCategoryValue) getDatabaseUtil().getJustOneNullIfAbsent("ItemCategory", MapMaker.get("itemCode",getString("itemCode")));
        if (itemCategoryValue == null)
            itemCategoryValue = (ItemCategoryValue) getDatabaseUtil().getJustOneNullIfAbsent("ItemCategory", MapMaker.get("itemId",getLong("itemId")));
        if (itemCategoryValue != null)
            cartCategory = (CartCategoryValue) getDatabaseUtil().
                    getJustOneNullIfAbsent("CartCategory", MapMaker.get("cartCategoryId", itemCategoryValue.getLong("cartCategoryId")));
        return cartCategory;
    }

    public boolean isWebDropShip() {
        boolean dropShipFlag = false;
        String flag = getString("webDropShip");
        if (flag != null && flag.equalsIgnoreCase("Y")) dropShipFlag = true;
        return dropShipFlag;
    }

    public String getExtendedDescriptionLineOne() {
        return getExtendedDescriptionLineOne(false);
    }
    public String getSupercedeExtendedDescriptionLineOne() {
        return getExtendedDescriptionLineOne(true);
    }

    public String getExtendedDescriptionLineOne(boolean supercedeItem) {
        try {
            String relationName = "ItemDescription";
            if (supercedeItem) relationName = "SupercedeItemDescription";
            List<ItemDescriptionValue> lines = getRelated(relationName, Arrays.asList("sequence"));
            if (lines != null && lines.size() > 0) {
                ItemDescriptionValue line = lines.get(0);
                return line.getString("description");
            }
        } catch (GenericEntityException ex) {
            System.out.println("Big Error in Applying box type values from clone");
            ex.printStackTrace();
        }
        return "";
    }

    public boolean getIsHazardousItem() {
        String isHazardousFlag = this.getString("isHazardous");
        if (isHazardousFlag != null && isHazardousFlag.equals("Y")) {
            return true;
        } else {
            return false;
        }
    }

    public ManufacturerValue getManufacturer() {
        ManufacturerValue manufacturer = null;
        String manufacturerCode = (String) this.getString("manufacturer");
        if (manufacturerCode != null && !manufacturerCode.isEmpty()) {
            manufacturer = (ManufacturerValue) getDatabaseUtil().getJustOne("Manufacturer", "manufacturerCode", manufacturerCode);
        }
        return manufacturer;
    }

    public double getItemRetailPrice() {
        double price = 0.0;
        ItemPriceValue priceVal = (ItemPriceValue) getDatabaseUtil().getJustOne("ItemPrice", "itemCode", this.getString("itemCode"), "priceClassCode", "0001");
        if (priceVal != null) {
            price = priceVal.getAsDouble("unitPrice");
        }
        return price;
    }

    @Override
    public String getRelativeUrl() {
        String tmp = getStringBlankIfNull("websiteUrl");
        if (tmp.isEmpty()) {
            Long itemId = (Long)getLong("itemId");
            if (itemId == null) itemId = new Long(0);
            tmp = "i-" + itemId.toString();
        }
        if (!tmp.startsWith("/")) tmp = "/" + tmp;
        return tmp.trim() + ".html";
    }
    
	public boolean getIsSellable() {
		String tmp = this.getString("canSell");
		if (tmp != null && tmp.equalsIgnoreCase("N"))
			return false;
		return true;
	}
	
	public boolean getIsPurchasable() {
		String tmp = this.getString("canPurchase");
		if (tmp != null && tmp.equalsIgnoreCase("N"))
			return false;
		return true;
	}

 	public boolean isMap() {
		String map = this.getString("mapFlag");
		return map != null && map.equalsIgnoreCase("Y");
	}
	
	public static Map getNewItemMap() {
		Map m = new HashMap();
		m.put("substitutionFlag", "N");
		m.put("priceCode", "*");
		m.put("description1", "");
		m.put("description2", "");
		m.put("searchField", "");
		m.put("vendorCode", "");
		m.put("manufacturer", "");
		m.put("buyer", "");
		m.put("sellingUomCode", "EA");
		m.put("pricingUomCode", "EA");
		m.put("supersedeItemCode", "");
		m.put("priceGroupCode", "");
		m.put("quantityBreakCode", "");
		m.put("catalogPage", "");
		m.put("taxFlag", "Y");
		m.put("canPurchase", "Y");
		m.put("canSell", "Y");
		m.put("status", "A");
		m.put("serialLotFlag", "N");
		m.put("costDecisionFlag", "");
		m.put("sequence", "");
		m.put("groupFlag", "");
		m.put("exciseTaxFlag", "");
		m.put("coreItemFlag", "N");
		m.put("picturePath", "");
		m.put("webDropShip", "N");
		m.put("height", new Double(0.0));
		m.put("width", new Double(0.0));
		m.put("depth", new Double(0.0));
		m.put("shelfLifeDays", new Double(0.0));
		m.put("coreTypeId", new Double(0.0));
		m.put("shippingWeight", new Double(0.0));
		m.put("packingCost", new Double(0.0));
		m.put("packingCost", new Double(0.0));
		m.put("cartonsPerCube", new Double(0.0));
		m.put("unitsPerCarton", new Long(1));
		m.put("itemAttributeGroupId", new Long(0));
        m.put("weightPerUnit", new Double(0.0));
        return m;
    }
}
