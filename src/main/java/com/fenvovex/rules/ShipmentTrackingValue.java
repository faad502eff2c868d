package com.fenvovex.rules;

import java.util.Iterator;
import java.util.List;

import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;

public class ShipmentTrackingValue  extends BaseValue{

	private GenericValue shippingHistoryValue;



	/**
	 * fills in a name for each value in the list where the name is null or empty
	 * to avoid later problems
	 * @return
	 */
	
	public List<ShipmentTrackingValue> fixCustomerNoName (List<ShipmentTrackingValue>  list)
	{
		// Changes the given values in place and returns the same list.
		Iterator iterator = list.iterator();
		while (iterator.hasNext()) {
			ShipmentTrackingValue temp = (ShipmentTrackingValue)iterator.next();
			if (temp.getString("name") == null || temp.getString("name").equals("")) {
				temp.setString("name", "CUSTOMER NOT ON FILE");
			}
		}
		return list;
	}
	/**
	 * Any failure, including a missing ShipVia row, gives an empty string.
	 */
	public String getServiceCode() { 
		try {
			return ((BaseValue)getRelatedOneCache("ShipVia")).getStringBlankIfNull("serviceCode");
		}	
		catch(Exception E) {
			return ""; 
		}
	}

	/**
	 * getDetailTotalCharge
	 * looks to see if any of the flags are set on shipmentTracking then
	 * determines the proper charge needed
	 * @return
	 */
	
	public double getDetailTotalCharge() throws GenericEntityException {
		//need to get value for maifest ship charge 
		double detailTotalCharge = getAsDouble("manifestShipCharge");
		//get record from warehousecarrier table 
		WarehouseCarrierValue warehouseCarrierValue = (WarehouseCarrierValue)this.getRelatedOneCache("WarehouseCarrier");
		String field = "";
		// look for flags set for each type field and set value
		field = this.getString("codFlag");
		if ((field != null) && (warehouseCarrierValue != null)) {
			if (field.equals("Y"))  
			{ 
				String codCharge = warehouseCarrierValue.getString("codCharge");
				if (codCharge != null) {
					detailTotalCharge = Double.parseDouble(codCharge);
				}
			}
		}
		field = this.getString("aodFlag");
		if ((field != null) && (warehouseCarrierValue != null)) {
			if (field.equals("Y"))  // should be Y
			{ 
				//get aod charge from warehousecarrier
				String aodCharge = warehouseCarrierValue.getString("aodCharge");
				if (aodCharge != null) {
					detailTotalCharge = Double.parseDouble(aodCharge);
				}
			}
		}
		field = this.getString("callTagFlag");
		if ((field != null) && (warehouseCarrierValue != null)) {
			if (field.equals("Y"))  
			{ 
				String callTagCharge = warehouseCarrierValue.getString("callTagCharge");
				if (callTagCharge != null) {
					detailTotalCharge = Double.parseDouble(callTagCharge);
				}
			}
		}
		return detailTotalCharge;
	}
	/**
	 * gets the codCharge
	 * @return
	 */
	public double getCodCharge() throws GenericEntityException {
		double codCharge = 0.00;
		//get record from warehousecarrier table 
		WarehouseCarrierValue warehouseCarrierValue = (WarehouseCarrierValue)this.getRelatedOneCache("WarehouseCarrier");
		String field = "";
		// look for flags set for each type field and set value
		field = this.getString("codFlag");
		if ((field != null) && (warehouseCarrierValue != null)) {
			if (field.equals("Y"))  
			{ 
				// Throws NullPointerException when codCharge is null, before the null check below
				// is reached.
				String cod = warehouseCarrierValue.get("codCharge").toString();
				if (cod != null) {
					codCharge = Double.parseDouble(cod);
				}
			}
		}
		return codCharge;
	}
	/**
	 * gets the aodCharge
	 * @return
	 */
	public double getAodCharge() throws GenericEntityException {
		/// determine aod extra charge
		double aodCharge = 0.00;	
		WarehouseCarrierValue warehouseCarrierValue = (WarehouseCarrierValue)this.getRelatedOneCache("WarehouseCarrier");
		String field = "";
		field = this.getString("aodFlag");
		if ((field != null) && (warehouseCarrierValue != null)) {
			if (field.equals("Y"))  
			{ 
				//get aod charge from warehousecarrier
				String aod = warehouseCarrierValue.get("aodCharge").toString();
				if (aod != null) {
					aodCharge += Double.parseDouble(aod);
				}
			}
		}

		return 0.00;
	}
	/**
	 * gets Total Charge
	 */
	public void getSummaryTotalCharge() {
		/// sum all the total charges 
	}
	/**
	 * gets Total Revenue
	 */
	public void getSummaryTotalRevenue() {
		/// sum all the total charges 
	}
	
	/**
	 * gets COD Charge
	 */
	public void getSumaryNumberCODCharge() {
		/// sum all the total charges 
	}
	/**
	 * gets AOD Charge
	 */
	public void getSummaryNumberAODCharge() {
		/// sum all the total charges 
	}
	/**
	 * gets Insurance Charge
	 */
	public void getSummaryInsuranceCharge() {
		/// sum all the total charges 
	}

	/**
	 * method getInsuranceCharge()<br/>
	 * gets the amount of insurance needed for a shipment
	 * @return
	 */
	public double getInsuranceCharge() throws GenericEntityException
	{
		// Sales order header is tried first, and the invoice header only when no sales order
		// header is related.
		BaseValue header = (BaseValue)this.getRelatedOne("SalesOrderHeader");
		if(header == null)
		{
			header = (InvoiceHeaderValue)this.getRelatedOne("InvoiceHeader");
		}
		System.out.println("header:  " + header);
		if(header != null)
		{
			return header.getAsDouble("internalCharges");
		}else
			return 0.00;
		
	}	

	/**
	 * getInsuranceCharge4GLMethod
	 * instead of the simple getInsuranceCharge method, this one looks at the
	 * declaredValue and fields on the warehousecarrier table and uses them and some
	 * constants to find the insurance amount for the item
	 * @return
	 */
	
	public double getInsuranceCharge4GLMethod() throws GenericEntityException
	{
		// Example: declared value 250 with multiplier 0.5 and constant 0.25 gives 0.5 * 2.5 - 0.25
		// = 1.00. Values under 100 give 0. A non-numeric declared value throws
		// NumberFormatException.
		double insurance = 0.00;
		double insuranceAmount = 0.00;
		// set the insurance value
		double strdvl = 0.00;
		String strdvl_temp = this.getString("declaredValue");
		if (strdvl_temp != null) {
			strdvl = Double.parseDouble(strdvl_temp);			
		}
		// if the value is less than 100 then no insurance is needed
		//so get out with a zero
		if (strdvl < 100.00) { return insuranceAmount; }
		
		// No null check here, so a missing WarehouseCarrier row throws NullPointerException once
		// the declared value is 100 or more.
		WarehouseCarrierValue warehouseCarrierValue = (WarehouseCarrierValue)this.getRelatedOneCache("WarehouseCarrier");
		// now based on item get multiplier to use
		String insurMult = warehouseCarrierValue.getString("insuranceMultiplier");
		if (insurMult != null) {
			double multiplier = 0.00;
			multiplier = Double.parseDouble(insurMult);
			insurance = strdvl / 100.00;
			insuranceAmount = (multiplier * insurance) - warehouseCarrierValue.getAsDouble("insuranceConstant");
		}
		return insuranceAmount;		
	}
	/**
	 * gets number of pieces for an item
	 * @return
	 */
	public double getPieces()
	{
		double pieces = 0.00;
		return pieces;
	}
	/**
	 * gets number of AOD charges
	 * @return
	 */
	public int getNumberAOD()
	{
		int numberAOD = 1;
		return numberAOD;
	}
	
	/**
	 * gets the number of COD charges
	 * @return
	 */
	public int getNumberCOD()
	{
		int numberCOD = 1;
		return numberCOD;
	}
	/**
	 *gets the total insurance charge for all the goods in the shipment
	 * @return
	 */
	public double getTotalInsurance() throws GenericEntityException
	{
		double insuranceCharge = 0.00;
		WarehouseCarrierValue warehouseCarrierValue = (WarehouseCarrierValue)this.getRelatedOneCache("WarehouseCarrier");
		if (warehouseCarrierValue != null) {
			String declaredOrZeroForInsurAmt = "";
			declaredOrZeroForInsurAmt = warehouseCarrierValue.getString("declaredOrZeroForInsurAmt");
			// A null setting is treated the same as "D", so the declared-value calculation is used
			// by default; any other value gives 0.
			if ((declaredOrZeroForInsurAmt ==null) || (declaredOrZeroForInsurAmt.equals("D"))) {
				insuranceCharge = getInsuranceCharge4GLMethod();
			} else {
				insuranceCharge = 0.00;
			}
		}
		return insuranceCharge;
	}
	/**
	 * gets the total revenue for a particular shipment
	 * @return
	 */
	public double getTotalRevenue()
	{
		double totalRevenue = 0.00;
		return totalRevenue;
	}
		/**
		 *checks and returns to screen the value of codFlag.
		 */	
	public String getCODFlag()
	{
		String tagValue = getString("codFlag");
		// Null or empty gives "NO"; every other path also ends in "NO", so this always returns
		// "NO".
		if (tagValue == null || tagValue.length() == 0) {
			return "NO";
		}						
		else {
			if (tagValue.equals("YES")) {  //expects value
				if (tagValue.equals("NO"))  //expects value
					return tagValue;
			}
			return "NO";
		}
	}
	/**
	 * checks if item is tagged oversized
	 * @return
	 */
	public String getTagOversizedFlag()
	{
		String tagValue = getString("oversized");
		if (tagValue == null || tagValue.length() == 0) {
			return "NO";
		}						
		else {
			if (tagValue.equals("YES")) {  
				if (tagValue.equals("NO"))  
					return tagValue;
			}
			return "NO";
		}		
	}

	/**
	 *checks and returns to screen the value of aodFlag.
	 */	
	public String getAODFlag()
	{
		String tagValue = getString("aodFlag");
		if (tagValue == null || tagValue.length() == 0) {
			return "NO";
		}						
		else {
			if (tagValue.equals("YES")) {  //expects value
				if (tagValue.equals("NO"))  //expects value
					return tagValue;
			}
			return "NO";
		}
	}		
			
	/**
	 * checks and returns to screen the value of callTagFlag.
	 * @return
	 */
	public String getTagCallTagFlag()
	{
		String tagValue = getString("callTagFlag");
		if (tagValue == null || tagValue.length() == 0) {
			return "NO";
		}						
		else {
			if (tagValue.equals("YES")) {  //expects value
				if (tagValue.equals("NO"))  //expects value
					return tagValue;
			}
			return "NO";
		}
	}
	/**
	 * gets the COD amount.
	 * @return
	 */
	public double getCODAmount()
	{
		double aodAmount = 0.00;
		return aodAmount;
	}
	/**
	 * gets the related warehouse carrier
	 * @return
	 */
	public WarehouseCarrierValue getWarehouseCarrier() throws GenericEntityException
	{
		WarehouseCarrierValue warehouseCarrierValue = (WarehouseCarrierValue)this.getRelatedOne("WarehouseCarrier");
		return warehouseCarrierValue;
	}

	
	/**
	 * updates manifest of shipment tracking table with the pickup date and
	 * the next pickup number from the warehouse carrier
	 */
	public void manifestUpdate()	throws GenericEntityException
	{
		//get the next pickup record from warehousecarrier and apply to shiptrack record as reference
		WarehouseCarrierValue warehouseCarrierValue = this.getWarehouseCarrier();
		if (warehouseCarrierValue != null) {
			
			// The pickup date comes from the company business date, not the system clock.
			this.set("pickupDate", CompanyInfo.getCompanyInfo(this.getDelegator()).getBusinessDate()); //set business date to document
			String pickupRecord = warehouseCarrierValue.get("nextPickupNum").toString();
			if (pickupRecord != null) {
				// The next pickup number is copied but not advanced on the carrier row; store()
				// saves only this tracking row.
				this.set("pickupRecord",  new Double((double)Double.parseDouble(pickupRecord)));
			}
			store();
		}
	
	}
	/**
	 * @return the shippingHistoryValue entity
	 */
	public GenericValue getShippimentTrackingValue(){
		return shippingHistoryValue;
	}
	
	/**
	 * Set the the shippingHistoryValue for this entity object
	 * @param shippingHistoryValue The shippingHistoryValue to set
	 */
	public void setShippimentTrackingValue(GenericValue shippingHistoryValue){
		this.shippingHistoryValue = shippingHistoryValue;
	}
	/**
	 * @return Whether this value is hazardous
	 */
	public boolean getIsHazardous() {
		return getStringBlankIfNull("hazardous").equals("Y");
	}
	/**
	 * @return Whether this value is oversized
	 */
	public boolean getIsOversized() {
		return getStringBlankIfNull("oversized").equals("Y");
	}
	/**
	 * @return Whether this value has a related invoice header
	 */
	public boolean getIsHistorical() {
		// A blank invoiceCode short-circuits without a lookup; otherwise the row must really
		// exist, and lookup errors give false.
		if(!getStringBlankIfNull("invoiceCode").isEmpty()) {
			try {
				return getRelatedOneCache("InvoiceHeader") != null;				
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}
	
	public boolean getIsProcessed() {
		// A tracking number counts as processed only when it is longer than 4 characters.
		return getStringBlankIfNull("airTrackingNumber").length() > 4;
	}
	/// is the carton a call tag?
	public boolean getIsCallTag() {
		return getStringBlankIfNull("recordType").equals("C");
	}	
	/// is the carton a return label
	public boolean getIsReturnLabel() {
		return getStringBlankIfNull("recordType").equals("R");
	}
	/// is the carton a shipment
	public boolean getIsShipment() {
		return getStringBlankIfNull("recordType").equals("S");
	}
	/**
	 * A blank record type is reported as "S", though getIsShipment still returns false for a blank
	 * value.
	 */
	public String getRecordType() {
		String s = getStringBlankIfNull("recordType");
		if (s.isEmpty()) s="S";
		return s;
	}
	
	/**
	 * Determines if there is any signature required for this shipment.
	 * @return boolean 
	 */
	public boolean getIsSignatureRequired() {
		String s = getStringBlankIfNull("signatureOption");
		// True only for a single character among D, I, A or S; blank or longer values give false.
		return s.matches("[DIAS]");
	}
	
	public List getJSONElementList() throws GenericEntityException
	{
		List l = super.getJSONElementList();
		l.add("isOversized");
		l.add("isHazardous");
		l.add("isHistorical");
		l.add("isProcessed");
		return l;
	}
}
