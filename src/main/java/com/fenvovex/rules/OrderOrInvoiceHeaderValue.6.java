package com.fenvovex.rules;

import com.fenvovex.shipping.ShippingServiceFactory;
import com.fenvovex.util.Address;
import com.fenvovex.util.MapMaker;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.condition.EntityComparisonOperator;
import org.ofbiz.entity.condition.EntityConditionList;
import org.ofbiz.entity.condition.EntityExpr;
import org.ofbiz.entity.condition.EntityJoinOperator;

/**
 * Header figures shared by orders and invoices. Most totals are computed once by calculateFigures
 * and kept in the totals map, so getters only recalculate when their key is missing.
 */
public abstract class OrderOrInvoiceHeaderValue extends BaseValue {

	Map totals = new HashMap();
	private List suggestedAddresses = null;

	/**
	 * Amount still owed: invoice total less the deposit, rounded to 2 decimals.
	 */
	public Double getInvTotalDue() throws GenericEntityException {
		return round(2,subDoubles(getInvTotal(), getInvDeposit()));
	}

	public Double getInvDeposit() throws GenericEntityException {
		return getAsDouble("deposit");
	}

	/* Calculates Freight Amount on an Order Level (Header) */
	public Double getOrdFreight() throws GenericEntityException {
		double freight = getAsDouble("freightAmount");
		// The credit memo multiplier decides the sign of the freight, so a credit memo's freight
		// is reported with the multiplier applied.
		freight *= getCreditMemoMultiplyer();
		return new Double(freight);
	}

	/* Calculates Freight Amount on an Invoice Level (Header) */
	public Double getInvFreight() throws GenericEntityException {
		double freight = getAsDouble("freightAmount");
		freight *= getCreditMemoMultiplyer();
		return new Double(freight);
	}

	public Double getInvWeight() throws GenericEntityException {
		// A key is recalculated only while it is absent, so after calculateFigures has filled the
		// map, later changes to lines are not seen until the entry is removed.
		if (totals == null || totals.get("invWeight") == null) {
			calculateFigures();
		}
		return (Double) totals.get("invWeight");
	}

	public Double getOrdWeight() throws GenericEntityException {
		if (totals == null || totals.get("ordWeight") == null) {
			calculateFigures();
		}
		return (Double) totals.get("ordWeight");
	}

	public Double getInvProfit() throws GenericEntityException {
		
		Double netSales = getInvSalesNet();
	
		return subDoubles(netSales, getInvCostTotal());
		
	}
	
	/**
	 * Net sales = merchandise net + other charges - trade discount. Profit and profit percent are
	 * both based on this figure.
	 */
	public Double getInvSalesNet() throws GenericEntityException
	{
		Double sales =  addDoubles(getInvMerchandiseNet(), getInvOtherCharges());
		return subDoubles(sales, getInvTradeDiscount());
	}

	public Double getInvProfitPercent() throws GenericEntityException {

		return doProfitPercent(getInvProfit(), getInvSalesNet());
	}


	public Double getInvTaxableMerchandise() throws GenericEntityException {

		if (totals == null || totals.get("invTaxableMerchandise") == null) {
			calculateFigures();
		}
		// The cached figure is the gross taxable amount. The trade discount on it is taken off at
		// every call, not stored.
		Double tmpTotal = (Double)totals.get("invTaxableMerchandise");
		return subDoubles(tmpTotal,calculateTradeDiscount(tmpTotal));
	}


	public Double getInvTaxableOtherCharges() throws GenericEntityException {

		if (totals == null || totals.get("invTaxableOtherCharges") == null) {
			calculateFigures();
		}
		return (Double) totals.get("invTaxableOtherCharges");
	}


	public Double getInvNonTaxableMerchandise() throws GenericEntityException {

		if (totals == null || totals.get("invNonTaxableMerchandise") == null) {
			calculateFigures();
		}
		Double tmpTotal = (Double)totals.get("invNonTaxableMerchandise");
		return subDoubles(tmpTotal,calculateTradeDiscount(tmpTotal));
	}


	public Double getInvNonTaxableOtherCharges() throws GenericEntityException {

		if (totals == null || totals.get("invNonTaxableOtherCharges") == null) {
			calculateFigures();
		}
		return (Double) totals.get("invNonTaxableOtherCharges");
	}

	public Double getOrdTaxableMerchandise() throws GenericEntityException {

		if (totals == null || totals.get("ordTaxableMerchandise") == null) {
			calculateFigures();
		}
		Double tmpTotal = (Double)totals.get("ordTaxableMerchandise");
		return subDoubles(tmpTotal,calculateTradeDiscount(tmpTotal));
	}


	public Double getOrdTaxableOtherCharges() throws GenericEntityException {

		if (totals == null || totals.get("ordTaxableOtherCharges") == null) {
			calculateFigures();
		}
		return (Double) totals.get("ordTaxableOtherCharges");
	}


	public Double getOrdNonTaxableMerchandise() throws GenericEntityException {

		if (totals == null || totals.get("ordNonTaxableMerchandise") == null) {
			calculateFigures();
		}
		Double tmpTotal = (Double)totals.get("ordNonTaxableMerchandise");
		return subDoubles(tmpTotal,calculateTradeDiscount(tmpTotal));
	}


	public Double getOrdNonTaxableOtherCharges() throws GenericEntityException {

		if (totals == null || totals.get("ordNonTaxableOtherCharges") == null) {
			calculateFigures();
		}
		return (Double) totals.get("ordNonTaxableOtherCharges");
	}



	public Double getOrdMerchandiseGross() throws GenericEntityException {

		if (totals == null || totals.get("ordMerchandiseGross") == null) {
			calculateFigures();
		}
		return (Double) totals.get("ordMerchandiseGross");
	}



	public Double getInvMerchandiseGross() throws GenericEntityException {

		if (totals == null || totals.get("invMerchandiseGross") == null) {
			calculateFigures();
		}
		return (Double) totals.get("invMerchandiseGross");
	}


	public Double getOrdMerchandiseNet() throws GenericEntityException {

		if (totals == null || totals.get("ordMerchandiseNet") == null) {
			calculateFigures();
		}
		return (Double) totals.get("ordMerchandiseNet");
	}


	public Double getInvMerchandiseNet() throws GenericEntityException {

		if (totals == null || totals.get("invMerchandiseNet") == null) {
			calculateFigures();
		}
		return (Double) totals.get("invMerchandiseNet");
	}

	public Double getInvSalesTax() throws GenericEntityException {

		return calculateTax(getInvTaxable());
	}

	public Double getOrdCommission() throws GenericEntityException {

		if (totals == null || totals.get("ordCommission") == null) {
			calculateFigures();
		}
		return (Double) totals.get("ordCommission");
	}

	public Double getInvCommission() throws GenericEntityException {

		if (totals == null || totals.get("invCommission") == null) {
			calculateFigures();
		}
		return (Double) totals.get("invCommission");
	}


	public boolean getIsCustomerCarrier() throws GenericEntityException {
		return getIsCustomerCarrier(false);
	}
	
	/**
	 * With verification, a customer carrier counts only when the first current shipment has a
	 * customer account number. Without it, a matching CustomerCarrier row is enough.
	 */
	public boolean getIsCustomerCarrier(boolean verifyCustomerAccount) 
	throws GenericEntityException
	{
		if(verifyCustomerAccount)
			return usingCustomerCarrierAccount();
		else
			return getCustomerCarrier() != null;
	}
	
	
	public boolean usingCustomerCarrierAccount() throws GenericEntityException
	{
		// With no current shipments there is no account number to check, so the customer carrier
		// is treated as not in use.
		if( getShipments().size() == 0)
			return false;
		BaseValue shipment = (BaseValue) getShipments().get(0);
		String customerAccount = shipment.getStringBlankIfNull("customerAccountNumber");
		return !customerAccount.isEmpty();
	}

	public CarrierValue getCarrier() throws GenericEntityException
	{

		Map m = new HashMap();
		ShipViaValue via = (ShipViaValue) getRelatedOneCache("ShipVia");

		// Falls back to the default carrier when there is no ShipVia or its carrier is not found.
		if(via !=null && via.getRelatedOneCache("Carrier")!=null)
			return  (CarrierValue) via.getRelatedOneCache("Carrier");

		return  ShippingServiceFactory.getDefaultCarrier(getDelegator());
	}

	public String getCarrierCode() throws GenericEntityException{
		CarrierValue cv = getCarrier();
		if(cv!=null)
			return cv.getString("carrierCode");
		else
			return "";
	}

	public CustomerCarrierValue getCustomerCarrier() throws GenericEntityException {

		Map m = new HashMap();
		ShipViaValue via = (ShipViaValue) getRelatedOneCache("ShipVia");
		m.put("customerCode", getString("customerCode"));
		m.put("carrierCode", via.getString("carrierCode"));

		// Takes the first cached match for this customer and the ShipVia's carrier. Returns null
		// when none exists.
		List l = getDelegator().findByAndCache("CustomerCarrier", m);
		if(l.size() > 0)
			return (CustomerCarrierValue)l.get(0);
		return null;
	}

	public WarehouseCarrierValue getWarehouseCarrier() throws GenericEntityException{
		Map m = new HashMap();
		ShipViaValue via = (ShipViaValue) getRelatedOneCache("ShipVia");

		m.put("warehouseCode", getString("warehouseCode"));
		m.put("carrierCode", via.getString("carrierCode"));

		return (WarehouseCarrierValue)getDelegator().findByPrimaryKey("WarehouseCarrier", m);
	}
	
	/**
	 * Zero whenever a verified customer carrier account is used, the warehouse carrier lookup
	 * fails, or no markup is stored.
	 */
	public Double getShippingMarkupPercentage()
	{
		Double freightMarkupPercentage = new Double(0);
		try{
			if(!getIsCustomerCarrier(true))
				freightMarkupPercentage = getWarehouseCarrier().getDouble("freightMarkupPercentage");
		
		}catch(Exception e){
		}
		if(freightMarkupPercentage == null)
			freightMarkupPercentage = new Double(0);
		return freightMarkupPercentage;
	}
	
	public Double getInternalShippingCharges()
	{
		// The package count defaults to the number of current, non-historical shipments.
		return getInternalShippingCharges(getShipments().size(), false);
	}
	
	public Double getInternalShippingCharges(int numOfPackages)
	{
		return getInternalShippingCharges(numOfPackages, false);
	}
	
	/**
	 * For a customer carrier the charge is its extraCharge. Otherwise it is the warehouse
	 * insuranceConstant plus perPackageFee times packages. For example, 2.00 + 1.50 * 3 packages =
	 * 6.50. Any lookup failure and any null result give 0.
	 */
	public Double getInternalShippingCharges(int numOfPackages, boolean verifyCustomerAccount)
	{
		Double charges = new Double("0"); 
		double packageFee = 0.0;
		
		try{
			
			WarehouseCarrierValue whCarrier = getWarehouseCarrier();
			
			if(getIsCustomerCarrier(verifyCustomerAccount))
			{	
				charges = getCustomerCarrier().getDouble("extraCharge");
				System.out.println("this is a customer carrier 1. verify: " +verifyCustomerAccount +" charge: " + charges);
			}
			else if(whCarrier != null)
			{
				charges = whCarrier.getDouble("insuranceConstant");
				packageFee = whCarrier.getAsDouble("perPackageFee");
				
				// A zero or negative per-package fee adds nothing, whatever the package count.
				if(packageFee > 0.0)
				{
					Double pFee = new Double((double)packageFee * numOfPackages);	
					charges = addDoubles(charges, pFee);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		if(charges == null)
			charges = new Double("0");
		
		System.out.println("\tnumber of pkgs: " + numOfPackages  + " charges: " + charges);
		
		return charges;
	}
	
	public Double getShippingInsurance() throws GenericEntityException{
		// Any failure, such as a missing ShipVia or warehouse carrier, is reported as zero
		// insurance instead of an exception.
		try{
			if(getIsCustomerCarrier())
				return getCustomerCarrier().getDouble("extraCharge");
			else
				return getWarehouseCarrier().getDouble("insuranceConstant");
		
		}catch(Exception e){
			System.out.println("CANNOT FIND A WAREHOUSE CARRIER OR CUSTOMER CARRIER ASSOCIATED WITH THIS SALES ORDER");
			return new Double("0");
		}
	}

	public boolean getHasPayments() {
		return getDepositPayments().size() > 0;
	}
	/**
	 * All payments for this order and division, newest first. Lookup errors are rethrown
	 * unchecked, so callers such as getHasPayments fail rather than see an empty list.
	 */
	public List getDepositPayments(){
		List l = null;
		List orderBy = new ArrayList();
		Map m = new HashMap();
		m.put("divisionCode", get("divisionCode"));
		m.put("orderCode", get("orderCode"));
		orderBy.add("paymentDate DESC");
		try{
			l = getDelegator().findByAnd("CreditTransaction", m,orderBy);
		}catch(GenericEntityException e){
			e.printStackTrace();
			throw new IllegalStateException(e);
		}
		return l;
	}

	/**
	 * Two groups are combined with OR. The first is card payments (not cash, check or PayPal) tied
	 * to this invoice. The second is PayPal payments for the whole order, whatever invoice they
	 * carry. On a lookup error an empty list is returned.
	 */
	public List getCreditCardDepositPaymentsForInvoiceAndPayPal()
	{
		List payments;
		try{
			List creditCardConditions = new LinkedList();
			List orderBy = new ArrayList();
			
			orderBy.add("paymentDate DESC");
			   
			List tmp = new LinkedList();
			tmp.add("CA");
			tmp.add("CK");
			tmp.add("PP");
			creditCardConditions.add(new EntityExpr("creditCompanyCode", EntityComparisonOperator.NOT_IN, tmp ));
			creditCardConditions.add(new EntityExpr("orderCode", EntityComparisonOperator.EQUALS, getString("orderCode")));
			creditCardConditions.add(new EntityExpr("divisionCode", EntityComparisonOperator.EQUALS, getString("divisionCode")));
			creditCardConditions.add(new EntityExpr("invoiceCode", EntityComparisonOperator.EQUALS, getString("invoiceCode")));
			
			List paypalConditions = new LinkedList();
			paypalConditions.add(new EntityExpr("creditCompanyCode", EntityComparisonOperator.EQUALS, "PP"));
			paypalConditions.add(new EntityExpr("orderCode", EntityComparisonOperator.EQUALS, getString("orderCode")));
			paypalConditions.add(new EntityExpr("divisionCode", EntityComparisonOperator.EQUALS, getString("divisionCode")));
			
			List orList = new LinkedList();
			orList.add(new EntityConditionList(creditCardConditions, EntityJoinOperator.AND));
			orList.add(new EntityConditionList(paypalConditions, EntityJoinOperator.AND));
			
			EntityConditionList finalConditions = new EntityConditionList(orList, EntityJoinOperator.OR); 
		   
			payments = getDelegator().findByCondition("CreditTransaction", finalConditions, null, orderBy);
		   
			return payments;
		
		}catch(GenericEntityException ex){
			ex.printStackTrace();
		}
		return new LinkedList();
	}


	/**
	 * Excludes only cash and check, so PayPal rows are included here. On a lookup error the result
	 * is an empty list.
	 */
	public List getCreditCardDepositPayments() {
		List l = new ArrayList();
		try{
			List orderBy = new ArrayList();
			orderBy.add("paymentDate DESC");

			List conditions = new LinkedList();

			getDatabaseUtil().addToConditionString("CreditTransaction",
					"creditCompanyCode",
					"!=CA",
					conditions,
					false, true);
			getDatabaseUtil().addToConditionString("CreditTransaction",
					"creditCompanyCode",
					"!=CK",
					conditions,
					false, true);
			getDatabaseUtil().addToConditionString("CreditTransaction",
					"orderCode",
					getString("orderCode"),
					conditions,
					false, true);
			getDatabaseUtil().addToConditionString("CreditTransaction",
					"divisionCode",
					getString("divisionCode"),
					conditions,
					false, true);

			l = getDelegator().findByAnd("CreditTransaction", conditions, orderBy);
		}catch(GenericEntityException ex){
			ex.printStackTrace();
		}
		return l;
	}

	/**
	 * Gives a display name such as "PAYPAL (Captured)" for code PP with a last payment in status
	 * C. Other codes are shown as they are.
	 */
	public String getCreditCompanyCodeWithStatus(){
		String creditComapnyCode = getStringBlankIfNull("creditCompanyCode");
		CreditCompanyValue creditCompany = null;
		try{
			creditCompany = getCreditCompany();
		}catch(GenericEntityException ex){
			ex.printStackTrace();
		}
		String creditCompanyName = creditComapnyCode;
		if(creditComapnyCode.equals("CA")){
			creditCompanyName = "CASH";
		}else if(creditComapnyCode.equals("CK")){
			creditCompanyName = "CHECK";
		}else if(creditComapnyCode.equals("PP")){
			creditCompanyName = "PAYPAL";
		}
		// A status is appended only when the related credit company matches this header's code and
		// the last payment has a known status letter.
		if(creditCompany !=null &&
				creditCompany.getStringBlankIfNull("creditCompanyCode").equals(creditComapnyCode)){
			CreditTransactionValue transaction = getLastDepositPayment();
			String statusFull = "";
			if(transaction != null){
				String status = transaction.getStringBlankIfNull("status");
				if(status.equals("A")){
					statusFull = "Authorized";
				}else if(status.equals("E")){
					statusFull = "Entry";
				}else if(status.equals("C")){
					statusFull = "Captured";
				}else if(status.equals("S")){
					statusFull = "Settled";
				}else if(status.equals("V")){
					statusFull = "Voided";
				}
				if(!statusFull.isEmpty()){
					statusFull = " (" +statusFull + ")";
				}
			}
			creditCompanyName += statusFull;
		}
		return creditCompanyName;
	}

	public List getSuggestedAddresses(){
		return suggestedAddresses;
	}

	/**
	 * Returns null when no list is set or the index is past the end.
	 */
	public Address getSuggestedAddress(int index){
		if(
				suggestedAddresses != null &&
				(suggestedAddresses.size() -1) >= index){
			return (Address)suggestedAddresses.get(index);
		}
		return null;
	}

	public void setSuggestedAddresses(List suggestedAddresses){
		this.suggestedAddresses = suggestedAddresses;
	}
	
	/**
	 * If the shipping service fails, the previous suggestions are kept and returned.
	 */
	public List getValidatedAddresses() throws GenericEntityException
	{
		try{
			suggestedAddresses = ShippingServiceFactory.getShippingService(this).getValidatedAddresses(getShipToAddress());
		}catch(Exception e)
		{
		}
		
		return suggestedAddresses;
	}

	public boolean hasSuggestedAddresses() throws GenericEntityException
	{
		return hasSuggestedAddresses(false);
	}
	
	/**
	 * Without callService this only reports what an earlier validation or setter left.
	 */
	public boolean hasSuggestedAddresses(boolean callService) throws GenericEntityException
	{
		if(callService)
			getValidatedAddresses();
		
		return suggestedAddresses != null && suggestedAddresses.size()> 0;
	}
	
	public ShipmentTrackingValue getShipmentByTrackingNumber(String trackingNumber)
	{
		ShipmentTrackingValue shipped = null;
		try{
			// Returns null when no shipment has this tracking number, because the failed get(0) is
			// swallowed.
			shipped = (ShipmentTrackingValue) getRelatedByAnd("ShipmentTracking", MapMaker.get("airTrackingNumber", trackingNumber)).get(0);
		}catch (Exception e) {
		}
		return shipped;
	}
	
	public boolean getHasShipments()
	{
		return getHasShipments(false);
	}
	
	public boolean getHasShipments(boolean includeHistorical)
	{
		return getShipments(includeHistorical).size() > 0 ;
	}

	public boolean getAllShipmentsProcessed()
	{
		int count=0;
		// An order with no current shipments is not considered processed.
		for(ShipmentTrackingValue track:getShipments()) {
			count++;
			if( !track.getIsProcessed() )
				return false;
		}
		return count > 0 ;

	}

	public List getProcessedShipments()
	{
		return getShipments("S", true);
	}

	public List getUnProcessedShipments()
	{
		return getShipments("S", false);
	}
	
	/**
	 * An empty type matches every record type, so this returns all unprocessed current shipments.
	 */
	public List getUnProcessedPackages() {
		return getShipments("", false);
	}

	public List getProcessedCallTags()
	{
		return getShipments("C", true);
	}

	public List getUnProcessedCallTags()
	{
		return getShipments("C", false);
	}

	public List getProcessedReturnLabels()
	{
		return getShipments("R", true);
	}

	public List getUnProcessedReturnLabels()
	{
		return getShipments("R", false);
	}

	public List getInvoiceShipments()
	{
		List returnShipments = new ArrayList();
		try {
			returnShipments = getRelatedByAndCache("ShipmentTracking",
					MapMaker.get("invoiceCode", getStringBlankIfNull("invoiceCode")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnShipments;
	}
	
	/**
	 * Shipments of any kind, historical included, that are not yet tied to an invoice.
	 */
	public List<ShipmentTrackingValue> getPreInvoicedShipments() {
		List returnShipments = new ArrayList();
		try {
			for(ShipmentTrackingValue track : getAllShipments()){
				if(track.getStringBlankIfNull("invoiceCode").isEmpty())
					returnShipments.add(track);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnShipments;
	}

	/**
	 * Lookup errors are swallowed, so an empty list may also mean the related lookup failed.
	 */
	public List<ShipmentTrackingValue> getShipments(boolean includeHistorical) {
		List returnShipments = new ArrayList();
		try {
			List<ShipmentTrackingValue> l = getRelatedCache("ShipmentTracking");
			for(ShipmentTrackingValue track : l){
				if(track.getIsHistorical() && !includeHistorical)
					continue;
				returnShipments.add(track);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnShipments;
	}

	public List<ShipmentTrackingValue> getShipments(String type, boolean processed)
	{
		List shipments = new ArrayList();
		for(ShipmentTrackingValue track:getShipments()){
			//record type 'S' for regular shipments, 'R' for return labels and 'C' for call tags; empty type matches all.

			if((type.isEmpty() || track.getRecordType().equals(type)) &&
					track.getIsProcessed() == processed)
				shipments.add(track);
		}
		return shipments;
	}

	public List<ShipmentTrackingValue> getHistoricalShipments() {
		List shipments = new ArrayList();
		for(ShipmentTrackingValue track:getAllShipments()){
			if(track.getIsHistorical()){
				shipments.add(track);
			}
		}
		return shipments;
	}

	/**
	 * Current shipments only. Historical ones are left out.
	 */
	public List<ShipmentTrackingValue> getShipments()
	{
		List shipments = new ArrayList();
		for(ShipmentTrackingValue track:getShipments(false)){
			if(!track.getIsHistorical()){
				shipments.add(track);
			}
		}
		return shipments;
	}
	
	public List<ShipmentTrackingValue> getAllShipments()
	{
		return getShipments(true);
	}

	
	/**
	 * Returns an empty string when there is no warehouse carrier or the lookup fails.
	 */
	public String getShipperNumber(){
		System.out.println("\n\n getShipperNumber()..............................................\n\n");
		String shipperNumber = "";
		WarehouseCarrierValue warehouseCarrier = null;
		try{
			warehouseCarrier = getWarehouseCarrier();
			if(warehouseCarrier!=null){
				shipperNumber = warehouseCarrier.getString("shipperNumber");
			}
		}catch(Exception e){

		}
		return shipperNumber;
	}

	
	public boolean printShipmentLabels(String labelPrinterCode)
	{
		System.out.println("\n\nprintShipmentLabels()..............................................\n\n");
		boolean printed = false;
		try{
			// The first failing label stops the remaining ones. The failure is only logged.
			for(ShipmentTrackingValue shipment : getShipments()){
				System.out.println("Tracking rec: "+shipment.getLong("sequenceNumber"));
				printShipmentLabel(labelPrinterCode,
						shipment.getLong("sequenceNumber"));
			}
		}catch(Exception e){
			System.out.println("ERROR OCCURED IN SHIPPING LABEL PRINT.");
		}
		return printed;
	}

	
	public String getLabelPrinterCode() throws GenericEntityException{
		String printerCode = "";
		BaseValue bv = getWarehouseCarrier();
		if(bv != null)
			printerCode = bv.getString("printerCode");

		// Falls back to the carrier master only when the warehouse code is empty. A null code is
		// returned as it is.
		if(printerCode!=null && printerCode.isEmpty()){
			//look for printerCode on carrier master
			bv = getCarrier();
			printerCode = bv.getString("printerCode");
		}
		return printerCode;
	}
	
}
