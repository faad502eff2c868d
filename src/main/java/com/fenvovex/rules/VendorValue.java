/*
 * Extends the vendor display record with tab selection for a vendor form, three cached vendor
 * messages kept as related VendorMessage records, address formatting, year-to-date figures, and
 * lookups of vendor lists and released AP open items. Messages load lazily: the first message
 * getter that finds its field null loads all three at once. Saving replaces every related message
 * record and then writes only the non-empty ones. The percent-of-total figure depends on
 * setBilledAmountTotal having been called first.
 */
package com.fenvovex.rules;

import com.fenvovex.util.Address;
import com.fenvovex.util.SimpleChecks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;
import org.ofbiz.entity.condition.EntityComparisonOperator;
import org.ofbiz.entity.condition.EntityExpr;

public class VendorValue extends DisplayVendorValue {
	// tabs
	public static final int ADDRESS = 1;
	/**
	 * Tab numbers run 1 to 4 in this order, and switchTab sets the same literal values, so
	 * renumbering here must be matched there.
	 */
	public static final int BILLING = ADDRESS + 1;
	public static final int PURCHASE = BILLING + 1;
	public static final int MESSAGE = PURCHASE + 1;
    /**
     * A new instance starts on the address tab.
     */
    public int tab = 1;
    
    public int getAddressTab(){
        return ADDRESS;
    }

    public int getBillingTab(){
        return BILLING;
    }

    public int getPurchasingTab(){
        return PURCHASE;
    }

    public int getMessageTab(){
        return MESSAGE;
    }
    
    public int getTab(){
    	return tab;
    }
    
    public void setTab(int t){
    	tab = t;
    }
    
    /**
     * Null, empty, "address" or "1" select tab 1. Any string not matched, such as "xyz", falls
     * through to tab 4, the message tab.
     */
    public void switchTab(String tabString){
    	if (tabString == null || tabString.length() == 0 || tabString.equals("address") || tabString.equals("1")){
    		setTab(1);
    	}
    	else if (tabString.equals("billing") || tabString.equals("2")){
    		setTab(2);
    	}
    	else if (tabString.equals("purchasing") || tabString.equals("3")){
    		setTab(3);
    	}
    	else {
    		setTab(4);
    	}
    }
    
    // Message Fields
    private String voucherMessage;
    private String poMessage;
    private String poPrintMessage;
    
    public String getClassName() {
    	return this.getClass().getName();
    }
    
    private GenericValue vendor;
	
    public VendorValue() {
        super();
    }

    /**
     * A null field means the messages are not loaded yet. The call below fills all three message
     * fields, not just this one.
     */
    public String getVoucherMessage() throws GenericEntityException {
    	if (voucherMessage == null) getVendorMessages();
    	return voucherMessage;
    }

    public String getPoMessage() throws GenericEntityException {
    	if (poMessage == null) getVendorMessages();
    	return poMessage;
    }

    public String getPoPrintMessage() throws GenericEntityException {
    	if (poPrintMessage == null) getVendorMessages();
    	return poPrintMessage;
    }
    
    /**
     * Each field is reset to "" before reading, so after any call every field is non-null and the
     * getters stop reloading. A type with no record reads as "".
     */
    public void getVendorMessages() throws GenericEntityException {
    	// Set the defaults
    	voucherMessage = "";
    	poMessage = "";
    	poPrintMessage = "";
    	
    	List msgs = getRelated("VendorMessage");
    	
    	// If two records share a type, the later one in the list wins. Records with a blank type
    	// or any code other than "V", "E" or "P" are ignored.
    	for (int i = 0; i < msgs.size(); i++ ) {
    		GenericValue tmp = (GenericValue)msgs.get(i);
    		String type = tmp.getString("type");
    		String msg = tmp.getString("message");
    		if (msg == null)
    			msg = "";
    		
    		if (!SimpleChecks.isZeroLength(type)) {
    			if (type.equals("V"))
    				voucherMessage = msg;
    			if (type.equals("E"))
    				poMessage = msg;
    			if (type.equals("P"))
    				poPrintMessage = msg;
    		}
    	}
    }

    /**
     * Writes the currently cached fields, so they should be loaded or set before this is called.
     */
    public void saveVendorMessages() throws GenericEntityException {
    	saveVendorMessages(voucherMessage, poMessage, poPrintMessage);
    }
    
    /**
     * All related VendorMessage records are removed first and one is created per non-empty
     * argument. Passing an empty string for a message therefore deletes it, and it reads back as
     * "".
     */
    public void saveVendorMessages(String vch, String po, String prt) throws GenericEntityException {
    	
    	// Delete Old Messages
    	removeRelated("VendorMessage");
    	
    	// Save the new ones
    	if (!SimpleChecks.isZeroLength(vch))
    		saveVendorMessage("V", vch);
    	
    	if (!SimpleChecks.isZeroLength(po))
    		saveVendorMessage("E", po);
    	
    	if (!SimpleChecks.isZeroLength(prt))
    		saveVendorMessage("P", prt);    	
    }
    
    public void saveVendorMessage(String type, String msg) throws GenericEntityException {

    	// The cached field also receives the uppercased text, so a later getter returns the
    	// message as it was stored.
    	msg = msg.toUpperCase();
    	
        // Build the fields of the new message record
    	HashMap map = new HashMap();

    	// The new record is tied to this vendor through its vendorCode.
    	map.put("vendorCode", this.get("vendorCode"));
    	map.put("type", type);
    	map.put("message", msg);    	
		
    	if (type.equals("V"))
			voucherMessage = msg;    	
		if (type.equals("E"))
			poMessage = msg;
		if (type.equals("P"))
			poPrintMessage = msg;
        
        // Save
        GenericDelegator delegator = getDelegator();
        GenericValue msgRec = delegator.create("VendorMessage", map);    	
        msgRec.store();
    }
    
	public void setVendorValue(GenericValue v) {
		vendor = v;
	}

	public static List getVendorList(GenericDelegator delegator) throws GenericEntityException {
		List orderBy = new ArrayList(1);
		orderBy.add("vendorCode");
		// Read through the entity cache and sorted by vendorCode.
		List smList = delegator.findAllCache("Vendor", orderBy);
		return smList;
	}

	/**
	 * Each entry map holds the whole record under "value", the vendorCode under "key" and the name
	 * under "optionString". Entries keep the vendorCode order of getVendorList.
	 */
	public static List getVendorOptionMenu(GenericDelegator delegator) throws GenericEntityException {
		List l = getVendorList(delegator);
		List returnList = new ArrayList(l.size());
		for (int i = 0; i < l.size(); i++) {
			GenericValue vendor = (GenericValue) l.get(i);
			HashMap map = new HashMap(3);
			map.put("value", vendor);
			map.put("key", vendor.get("vendorCode"));
			map.put("optionString", vendor.get("name"));
			returnList.add(map);
		}
		return returnList;
	}

	
	/**
	 * Returns "Misc. Vendors" for the miscellaneous vendor code 9999999,
	 * otherwise the vendor's name.
	 */
	public String getVendorDisplayName() throws Exception{
		String name = "Misc. Vendors";
		String vendorCode = getString("vendorCode");
		if(!vendorCode.equals("9999999")){
			name = getString("name");
		}
		return name;
	}
	
	/**
	 * Billed divided by voucher count, for example 1500.0 over 3 vouchers gives 500.0. With zero
	 * vouchers it returns 0.0 without dividing.
	 */
	public double getAverageAmount() {
		double average = 0.0;
		if (getAsDouble("yearToDateVouchers") != 0.0)
			average = getAsDouble("yearToDateBilled") / getAsDouble("yearToDateVouchers");
		return average;
	}

    Address address = null;
    /**
     * The Address is built from this record on the first call and the same instance is returned
     * afterwards.
     */
    public Address getFormattedAddress(){
        if(address == null) address = new Address(this);
        return address;
    }

    public String getAddressLine0(){
        return getFormattedAddress().getLine0();
    }

    public String getAddressLine1(){
        return getFormattedAddress().getLine1();
    }

    public String getAddressLine2(){
        return getFormattedAddress().getLine2();
    }

    public String getAddressLine3(){
        return getFormattedAddress().getLine3();
    }

    public String getAddressLine4(){
        return getFormattedAddress().getLine4();
    }

    public List getReleasedApOpenItems() throws GenericEntityException{
        return getReleasedApOpenItems((String)null);
    }

    /**
     * A null or blank division adds no division filter. The openItemType "1" and this vendor's
     * vendorCode conditions are always applied.
     */
    public List getReleasedApOpenItems(String divisionCode) throws GenericEntityException{
        List conditions = new LinkedList();
        if(divisionCode != null && divisionCode.trim().length()>0) {
        	conditions.add(new EntityExpr("divisionCode",EntityComparisonOperator.EQUALS, divisionCode));
        }
        conditions.add(new EntityExpr("openItemType",EntityComparisonOperator.EQUALS, "1"));
        conditions.add(new EntityExpr("vendorCode",EntityComparisonOperator.EQUALS, this.getString("vendorCode")));
        List l = this.getDatabaseUtil().getList("ApOpenItem", conditions);
        return l;
    }
    
    /**
     * The caller sets this to the billed total across the vendors being compared before calling
     * getPercentOfTotal.
     */
    public double billedAmountTotal = 0 ;

	public void setBilledAmountTotal(double value) {
    	billedAmountTotal = value;
    }
    
    public double getBilledAmountTotal() {
    	return billedAmountTotal;
    }
    
	/**
	 * Yields yearToDateBilled as a percentage of billedAmountTotal, for example 250.0 of 1000.0
	 * gives 25.0. A zero year-to-date billed amount returns 0.0 without dividing.
	 */
	public Double getPercentOfTotal() {
		double yearToDateBilled = this.getAsDouble("yearToDateBilled");
		if (yearToDateBilled != 0.0) {
			return new Double((yearToDateBilled * 100) / getBilledAmountTotal());
		}
		return new Double(0.0);
	}
    
    
    /**
     * Any failure is printed and turned into a null result, so callers must handle null.
     */
    public TermsValue getTermsValue(){
    	try {
            return (TermsValue)this.getRelatedOneCache("Terms");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * Clears the two counters that getAverageAmount and getPercentOfTotal read, then stores the
     * record.
     */
    public void updateEndOfYear() throws GenericEntityException{
    	set("yearToDateBilled", new Double(0.0));
		set("yearToDateVouchers", new Double(0.0));
    	store();
	}

    /**
     * Appends poMessage to the parent's element list so it is listed along with the parent's
     * entries.
     */
    public List getJSONElementList() throws GenericEntityException{
        List l = super.getJSONElementList();
        l.add("poMessage");
        return l;
    }

    /**
     * Only a value that trims to "Y" gives true. Null, "N" or anything else gives false.
     */
    public boolean getUseWarehouseAddressForPo(){
        String tmp = this.getString("poWhAddressFlag");
        if (tmp == null || !tmp.trim().matches("[YN]"))
            return false;
        return tmp.trim().equals("Y");
    }
    
}
