/*
 * Represents an invoice header row and answers the header-level questions that order headers also
 * answer: its detail lines, ship-to address, special instructions and long PO number, payment
 * date, and money figures such as discount, profit and commission. Most money getters return
 * stored columns such as subTotal, discountAmount, merchandiseCost and commissionAmount directly.
 * The derived ones combine them; for example, net merchandise is subTotal minus discountAmount.
 * After the first successful lookup, the ship-to address and a found payment date are kept in
 * instance fields, so the same object does not see later changes to those rows. Special
 * instructions come from the detail row with line number 9999, which the display detail query
 * leaves out, and the long PO number is parsed from that text.
 */
package com.fenvovex.rules;

import com.fenvovex.util.Address;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;
import org.ofbiz.entity.condition.EntityComparisonOperator;
import org.ofbiz.entity.condition.EntityCondition;
import org.ofbiz.entity.condition.EntityConditionList;
import org.ofbiz.entity.condition.EntityExpr;
import org.ofbiz.entity.condition.EntityJoinOperator;

/**
 * invoicectl import table
 */
public class InvoiceHeaderValue extends OrderOrInvoiceHeaderValue {
	/**
	 * Cache for getShipToAddress; once set, it is returned without any further lookup.
	 */
	Address shipToAddress;
	//	-----------------------------------------------------------		
	public String getStatus() {
		return "U";
	}
	//	-----------------------------------------------------------		
	/**
	 * lookup associated invoice detail row by line number
	 */
	@Override
	public InvoiceDetailValue getDetailLine(String idx) {
		// The string is parsed as a long, so a non-numeric value throws NumberFormatException
		// here, outside the int overload's try block.
		return getDetailLine(new Long(idx).intValue());
	}
	//	-----------------------------------------------------------		
	/**
	 * lookup associated invoice detail row by line number
	 */
	@Override
	public InvoiceDetailValue getDetailLine(int idx) {
		try {
			Map map = new HashMap();
			map.put("lineNumber", new Long(idx));
			map.put("divisionCode", getString("divisionCode"));
			map.put("invoiceCode", getString("invoiceCode"));
			GenericDelegator delegator = getDelegator();
			List list = delegator.findByAnd("InvoiceDetail", map);
			// Zero matching rows and more than one matching row both yield null, as does any
			// exception from the query or the cast.
			if (list.size() != 1)
				return null;
			
			return (InvoiceDetailValue) list.get(0);
		} catch (Exception gee) {
			return null;
		}
	}
	//	-----------------------------------------------------------
	/**
	 * return this order's ship to address holder
	 * @return
	 */
	@Override
	public com.fenvovex.util.Address getShipToAddress()
		throws GenericEntityException {

		// Returns the cached holder, so shipToCode is examined only on the first call.
		if (shipToAddress != null) {
			return shipToAddress;
		}
		
		String shipToCode = getString("shipToCode");
		// A null shipToCode or the code SM** (in any case) uses the customer's own address.
		if (shipToCode == null || shipToCode.equalsIgnoreCase("SM**")) {
			shipToAddress = new Address(getCustomer());
			return shipToAddress;
		}

		if (shipToCode != null && shipToCode.equalsIgnoreCase("MN**")) {
			// For MN** the related HistoryShipTo row is tried first; if it is absent, it is
			// fetched again by primary key on the division and invoice codes, and the Address is
			// built from whichever lookup ran last.
			HistoryShipToValue manualShipTo = (HistoryShipToValue) getRelatedOne("HistoryShipTo");
			
			if (manualShipTo == null) {
				Map map = new HashMap();
				map.put("divisionCode", get("divisionCode"));
				map.put("invoiceCode", get("invoiceCode"));
				manualShipTo = (HistoryShipToValue) getDelegator()
						.findByPrimaryKey("HistoryShipTo", map);		
			}
			shipToAddress = new Address(manualShipTo);
			return shipToAddress;
		}

		// Any other code resolves through the cached ShipTo relation; when that finds nothing, the
		// customer's address is used, so every case except MN** falls back to the customer.
		ShipToValue shipTo = (ShipToValue) getRelatedOneCache("ShipTo");
		
		if (shipTo != null) {
			shipToAddress = new Address(shipTo);
			return shipToAddress;
		}
		shipToAddress = new Address(getCustomer());
		return shipToAddress;
	}
	//	-----------------------------------------------------------
	public List findDisplayInvoiceDetail() throws GenericEntityException {
		// Builds an AND of three conditions: same division, same invoice, and a line number other
		// than 9999, which is the line getSpecialInstructions reads. Results are sorted by
		// division, invoice and then line number.
		List conditions = new ArrayList();
		EntityExpr expr = new EntityExpr("divisionCode",
				EntityComparisonOperator.EQUALS, getString("divisionCode"));
		conditions.add(expr);

		expr = new EntityExpr("invoiceCode",
				EntityComparisonOperator.EQUALS, getString("invoiceCode"));
		conditions.add(expr);

		expr = new EntityExpr("lineNumber",
				EntityComparisonOperator.NOT_EQUAL, new Integer(9999));
		conditions.add(expr);

		EntityCondition entityCondition = new EntityConditionList(
				conditions, EntityJoinOperator.AND);

		List orderBy = new ArrayList();
		orderBy.add("divisionCode");
		orderBy.add("invoiceCode");
		orderBy.add("lineNumber");
		
		List returnList = getDelegator().findByCondition("InvoiceDetail",
				entityCondition, null, orderBy);
		return returnList;
	}
	//	-----------------------------------------------------------
	public Double getDiscountPer() {
		double value = 0.0;
		// A zero subTotal short-circuits to 0 to avoid dividing by zero. Example: discountAmount
		// 15 over subTotal 200 gives 15 / 200 * 100 = 7.5 before it is passed through round.
		if (getAsDouble("subTotal") == 0) {
			value = 0.0;
		} else {
			value = getAsDouble("discountAmount") / getAsDouble("subTotal")
					* 100;
		}
		return new Double(round(value).doubleValue());
	}
	//	-----------------------------------------------------------
	public Double getMsdeAmount() {
		double msdeAmount = 0.0;
		// Net amount before cost, e.g. subTotal 200 less discountAmount 20 gives 180; the
		// primitive is autoboxed to Double on return.
		msdeAmount = getAsDouble("subTotal")
				- getAsDouble("discountAmount");

		return msdeAmount;
	}
	//	-----------------------------------------------------------
	@Override
	public Double getLoadedCommissionAmount() throws GenericEntityException {
		// Commission on margin: net merchandise minus loaded cost, times the loaded rate as a
		// percentage, e.g. (180 - 120) * 5 / 100 = 3.0.
		return ((getMsdeAmount() - getLoadedCost())
				* getLoadedCommissionRate() / 100);
	}
	//	-----------------------------------------------------------	
	@Override
	public String getSpecialInstructions() throws GenericEntityException {
		String specialInstFlag = getString("specialInstructionsFlag");
		// Only a Y flag (in any case) triggers the lookup; otherwise, or when no 9999 row exists,
		// the result is the empty string.
		if(specialInstFlag != null && specialInstFlag.equalsIgnoreCase("Y")){
			Map map = new HashMap();
			map.put("lineNumber", new Long(9999));
			map.put("divisionCode",getString("divisionCode"));
			map.put("invoiceCode",getString("invoiceCode"));
			GenericDelegator delegator = getDelegator();
			List list = delegator.findByAnd("InvoiceDetail", map);
			if (list.size() > 0){
				GenericValue value = (GenericValue) list.get(list.size()-1);
	 			return value.getString("itemDescription");
	 		}
		}
		return "";
	}
	//	-----------------------------------------------------------	
	@Override
	public boolean getIsLongPoNumber() {
		String specialInstructions = "";
		try {
			// A lookup error is printed and the text stays empty, so the check returns false.
			specialInstructions = getSpecialInstructions();
		} catch (GenericEntityException gee) {
			System.out.println("Exception in getIsLongPoNumber() in InvoiceHeaderValue.java ");
		}
		String semiColonStr = ";";
		// True only when the semicolon is the very first character, as in ";PO12345"; text with a
		// semicolon elsewhere does not count.
		if (specialInstructions.indexOf(semiColonStr) == 0) {
			return true;
		}
		return false;
	}
	
	//	-----------------------------------------------------------	
	@Override
	public String getLongPoNumber() {
		if (getIsLongPoNumber()) {
			String specialInstructions = "";
			try {
				specialInstructions = getSpecialInstructions();
			} catch (GenericEntityException gee) {
				System.out.println("Exception in getLongPoNumber() in InvoiceHeaderValue.java ");
			}
			String semiColonStr = ";";
			String poNumber;
			// Skips the leading semicolon and keeps at most 24 characters: positions 1 to 24 when
			// the text is longer than 25, otherwise everything after the first character.
			if (specialInstructions.length() > 25) {
				poNumber = specialInstructions.substring(1, 25);
			} else {
				poNumber = specialInstructions.substring(1,
						specialInstructions.length());
			}
			// A second semicolon ends the PO number. Example: ";ABC123;rest" has length 12,
			// becomes "ABC123;rest" and is cut to "ABC123".
			if (poNumber.contains(semiColonStr)) {
				poNumber = poNumber.substring(0, poNumber.indexOf(semiColonStr));
			}
			System.out.println("\nhistorical invoice is using Long PO, PO# IS: " + poNumber + " the whole special instruction is: " + specialInstructions);
			return poNumber;

		}
		return "";
	}

	//	-----------------------------------------------------------	
	Date paymentDate = null;
	public Date getPaymentDate() throws GenericEntityException{
		// Only a non-null date is cached; when nothing was found, each call runs all the lookups
		// again.
		if (paymentDate != null) {
			return paymentDate;
		}
		Date returnDate = null;
		try {
			//first check in arhistorypayments
			Map map = new HashMap();
			// The master account is read up front so both tables can be retried under the master
			// customer's code when the invoice's own customer finds nothing.
			CustomerValue masterCustomer = getCustomer().getMasterAccount();
			map.put("customerCode",getString("customerCode"));
			map.put("divisionCode",getString("divisionCode"));
			map.put("invoiceCode",getString("invoiceCode"));
			GenericDelegator delegator = getDelegator();
			List list = delegator.findByAnd("ArHistoryPaymentDate", map);
			// A row counts only when exactly one matches; zero or several rows leave the date
			// unset and the search moves on to the next source.
			if (list.size() == 1){
				GenericValue value = (GenericValue) list.get(0);
				java.sql.Date sqlDate = value.getDate("paymentDate");
				if (sqlDate != null)
					returnDate = new Date(sqlDate.getTime());
			}
			if (masterCustomer != null && returnDate == null){
				// Reuses the same map and replaces only customerCode, so the division and invoice
				// codes stay in the condition.
				map.put("customerCode",masterCustomer.getString("customerCode"));
				List masterList = delegator.findByAnd("ArHistoryPaymentDate", map);
				if (masterList.size() == 1){
					GenericValue value = (GenericValue) masterList.get(0);
					java.sql.Date sqlDate = value.getDate("paymentDate");
					if (sqlDate != null)
						returnDate = new Date(sqlDate.getTime());
				}
			}
			//if not found, then looking on transaction table
			if (returnDate == null){
				// The transaction table holds the invoice code as reference and is limited to
				// transaction type P; a fresh map is needed because its key names differ from the
				// history table's.
				map = new HashMap();
				map.put("customerCode",getString("customerCode"));
				map.put("divisionCode",getString("divisionCode"));
				map.put("reference",getString("invoiceCode"));
				map.put("transactionType","P");
				list = delegator.findByAnd("ArTransactionPaymentDate", map);
				if (list.size() == 1) {
					GenericValue value = (GenericValue) list.get(0);
					java.sql.Date sqlDate = value.getDate("transactionDate");
					if (sqlDate != null)
						returnDate = new Date(sqlDate.getTime());
				}
				if (masterCustomer != null && returnDate == null){
					map.put("customerCode",masterCustomer.getString("customerCode"));
					list = delegator.findByAnd("ArTransactionPaymentDate", map);
					if (list.size() == 1){
						GenericValue value = (GenericValue) list.get(0);
						java.sql.Date sqlDate = value.getDate("transactionDate");
						if (sqlDate != null)
							returnDate = new Date(sqlDate.getTime());
					}
				}
			}
		} catch (Exception e){
			// Any exception is printed, and the method goes on to return whatever date was found
			// before it, possibly null.
			System.out.println("ERROR: "+ e.getMessage());
			e.printStackTrace();
		}
		paymentDate = returnDate;
		return paymentDate;
	}
	//	-----------------------------------------------------------	
	@Override
	public String getDivisionName() {

		DivisionValue division = null;

		try {
			// Uses the cached Division relation rather than a fresh primary-key query; a lookup
			// error or a missing row gives the empty string.
			division = (DivisionValue) getRelatedOneCache("Division");
		} catch (GenericEntityException e) {
		}
		if (division != null) {
			return division.getString("name");
		}

		return "";
	}
	//	-----------------------------------------------------------
	@Override
	public String getCustomerName() {

		CustomerValue custom = null;

		try {
			// Same cached-relation pattern as getDivisionName, reading name1 from the customer;
			// getSalesmanName below reads name from the salesman the same way.
			custom = (CustomerValue) getRelatedOneCache("Customer");
		} catch (GenericEntityException e) {
		}
		if (custom != null) {
			return custom.getString("name1");
		}
		return "";
	}
	//	-----------------------------------------------------------
	@Override
	public String getSalesmanName() {

		SalesmanValue salesmanname = null;

		try {
			salesmanname = (SalesmanValue) getRelatedOneCache("Salesman");
		} catch (GenericEntityException e) {
		}
		if (salesmanname != null) {
			return salesmanname.getString("name");
		}
		return "";
	}
	//	-----------------------------------------------------------
	/**
	 * returns the login name of the entry operator
	 */
	public String getEntryOperatorCode() {
		return getString("loginName");
	}
	//	-----------------------------------------------------------	
	public double getCommissionPercent() {
		double subTotal = getAsDouble("subTotal");
		double commissionPercent = 0.0;

		// Commission as a percentage of subTotal, e.g. 9 / 200 * 100 = 4.5; a zero subTotal
		// returns 0.0.
		if (subTotal != 0.0) {
			commissionPercent = getAsDouble("commissionAmount")
					/ subTotal * 100;
		}
		return commissionPercent;
	}
	//	-----------------------------------------------------------	
	public Double getProfitIgnoreDiscount() {
		double profitOut = 0.0;

		double netMoney = 0;
		// Profit before the line discount: subTotal minus merchandiseCost only.
		netMoney = getAsDouble("subTotal");
		profitOut = netMoney
				- getAsDouble("merchandiseCost");
		return new Double(profitOut);
	}

	//	-----------------------------------------------------------	
	public Double getProfit() {
		// Same value as getOrderProfit, which does subtract discountAmount, unlike
		// getProfitIgnoreDiscount.
		return getOrderProfit();
	}

	@Override
	public Double getOrderProfit(){
		double profitOut = 0.0;
		double netMoney = 0;
		netMoney = getAsDouble("subTotal")
				- getAsDouble("discountAmount");
		profitOut = netMoney
				- getAsDouble("merchandiseCost");
		return new Double(profitOut);
	}
	//	-----------------------------------------------------------	
	public Double getProfitPrecent() {
		return getOrderProfitPercent();
	}
	//	-----------------------------------------------------------	
	/**
	 * returns the profit %
	 */
	public Double getProfitPer() {
		return getOrderProfitPercent();
	}
	//	-----------------------------------------------------------	
	/**
	 * returns the profit %
	 */
	@Override
	public Double getOrderProfitPercent() {
		double profitPerOut = 0.0;
		double profitOut = 0.0;
		double netMoney = 0;
		// Example: subTotal 200, discountAmount 20 and merchandiseCost 120 give a net of 180, a
		// profit of 60 and 60 / 180 * 100, about 33.33; a net of zero returns 0.0 instead of
		// dividing.
		netMoney = getAsDouble("subTotal")
				- getAsDouble("discountAmount");
		profitOut = netMoney
				- getAsDouble("merchandiseCost");
		if (netMoney == 0) {
			profitPerOut = 0.0;
		} else {
			profitPerOut = (profitOut / netMoney) * 100;
		}
		return new Double(profitPerOut);
	}
	//	-----------------------------------------------------------	
	@Override
	public Double getOrderCost() throws GenericEntityException {
		// This getter and the ones after it return stored header columns through getDouble without
		// combining them with other fields, unless they are noted otherwise.
		return getDouble("merchandiseCost");
	}
	//	-----------------------------------------------------------	
	@Override
	public Double getOrderCommissionAmount()
			throws GenericEntityException {
		return getDouble("commissionAmount");
	}
	//	-----------------------------------------------------------	
	@Override
	public Double getMerchandiseAmount() throws GenericEntityException {
		return getDouble("subTotal");
	}
	//	-----------------------------------------------------------	
	@Override
	public Double getTradeDiscountAmount()
			throws GenericEntityException {
		return getDouble("tradeDiscAmount");
	}
	//	-----------------------------------------------------------	
	@Override
	public Double getCalculatedNonTaxableAmount()
			throws GenericEntityException {
		return getDouble("nonTaxableAmount");
	}
	//	-----------------------------------------------------------	
	@Override
	public Double getCalculatedTaxableAmount()
			throws GenericEntityException {
		return getDouble("taxableAmount");
	}
	//	-----------------------------------------------------------	
	@Override
	public Double getOrderTax() throws GenericEntityException {
		return getDouble("salesTax");
	}
	//	-----------------------------------------------------------	
	@Override
	public Double getCalculatedMerchandiseCost()
			throws GenericEntityException {
		return getDouble("merchandiseCost");
	}
	//	-----------------------------------------------------------	
	/**
	 * this is an attribute
	 */
	@Override
	public Double getCalculatedStandardCost()
			throws GenericEntityException {
		return getDouble("standardCost");
	}
	//	-----------------------------------------------------------	
	@Override
	public Double getCalculatedOtherCharges()
			throws GenericEntityException {
		return getDouble("otherCharges");
	}
	//	-----------------------------------------------------------	
	@Override
	public Double getCalculatedOrderValue()
			throws GenericEntityException {
		return getDouble("orderValue");
	}
	//	-----------------------------------------------------------	
	public Double getNetMerchandiseAmount()
			throws GenericEntityException {
		// Same arithmetic as getMsdeAmount, wrapped explicitly in a Double.
		return new Double(getAsDouble("subTotal")
				- getAsDouble("discountAmount"));
	}
	//	-----------------------------------------------------------	
	//-------------------------------------------------
	
	@Override
	public Double getInvTaxable() throws GenericEntityException {
		return getDouble("taxableAmount");
	}
	
	//-------------------------------------------------
	
	@Override
	public Double getInvNonTaxable() throws GenericEntityException {
		return getDouble("nonTaxableAmount");
	}
	
	//-------------------------------------------------
	@Override
	public Double getInvOtherCharges() throws GenericEntityException {
		return getDouble("otherCharges");
	}
	//-------------------------------------------------
	
	@Override
	public Double getInvTradeDiscount() throws GenericEntityException {
		return getDouble("tradeDiscAmount");
	}
	//-----------------------------------------------------------

	@Override
	public Double getInvSalesTax() throws GenericEntityException {
		return getDouble("salesTax");
	}
	//-----------------------------------------------------------

	@Override
	public Double getInvLineDiscount() throws GenericEntityException {
		return getDouble("discountAmount");
	}
	//-----------------------------------------------------------

	@Override
	public Double getInvMerchandiseGross() throws GenericEntityException {
		return getDouble("subTotal");
	}
	//-----------------------------------------------------------

	@Override
	public Double getInvMerchandiseNet() throws GenericEntityException {
		// Gross subTotal minus discountAmount, combined through subDoubles and then passed to
		// round with 2 as its first argument.
		return round(2, subDoubles(getInvMerchandiseGross(), getInvLineDiscount()));
	}
	//-----------------------------------------------------------

	@Override
	public Double getInvCostTotal() throws GenericEntityException {
		return getDouble("merchandiseCost");
	}
	//-----------------------------------------------------------

	@Override
	public Double getInvCommission() throws GenericEntityException {
		return getDouble("commissionAmount");
	}
	//---------------------------------------------------------------------

	@Override
	public Double getInvFreight() throws GenericEntityException {
		return getDouble("freightAmount");
		
	}
	
	//---------------------------------------------------------------------

	public Double getInvCommissionCost() throws GenericEntityException {
		Double commissionCost = null;
		CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(getDelegator());
		String commissionMethod = companyInfo.getCommissionMethod();
		// With commission method P (any case, surrounding spaces ignored), a blank commission cost
		// method uses the merchandise cost total and any other value uses the standard cost; every
		// other commission method uses the merchandise cost total.
		if (commissionMethod.trim().equalsIgnoreCase("P")) {
			String commissionCostMethod = companyInfo
					.getCommissionCostMethod();
			if (commissionCostMethod.trim().equals("")
					|| commissionCostMethod.trim().equals(" ")) {
				commissionCost = getInvCostTotal();
			} else {
				commissionCost = getCalculatedStandardCost();
			}
		} else {
			commissionCost = getInvCostTotal();
		}
		return commissionCost;
	}
	//-------------------------------------------------------------------------------

	public Double getInvCommissionProfit() throws GenericEntityException {
		// Net merchandise less the commission cost chosen by getInvCommissionCost, e.g. 180 - 120
		// = 60.
		Double merchandiseSales = getInvMerchandiseNet();
		Double commissionCost = getInvCommissionCost();
		return subDoubles(merchandiseSales, commissionCost);
	}
	//-----------------------------------------------------------

	public Double getInvCommissionProfitPercent()
			throws GenericEntityException {
		// doProfitPercent receives the commission profit and the net merchandise amount, in that
		// order.
		return doProfitPercent(getInvCommissionProfit(),
			getInvMerchandiseNet());
	}
	@Override
	public boolean getHasShipments(){
		// getShipments returns an empty list instead of throwing, so this check only fails on a
		// null list from the relation itself.
		return this.getShipments().size() > 0;
	}
	
	@Override
	public List<ShipmentTrackingValue> getShipments(){
		try {
			// Reads the cached ShipmentTracking relation; any exception is printed and replaced by
			// an empty list, so a lookup failure looks the same as having no shipments.
			return this.getRelatedCache("ShipmentTracking");
		}catch (Exception e){
			e.printStackTrace();
			return new ArrayList();
		}
	}


}
