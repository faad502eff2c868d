package com.fenvovex.rules;
import com.fenvovex.util.Address;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import org.ofbiz.entity.GenericEntityException;

public abstract class OrderOrInvoiceHeaderValue extends BaseValue {

	Address shipToAddress;
	Double totalInvoiceAmount = null;

	SalesOrderShipToValue manualShipTo;
	Map totals = new HashMap<>();

	public abstract Double getInvTaxable() throws GenericEntityException;

	public abstract Double getInvNonTaxable() throws GenericEntityException;

	public abstract Double getInvOtherCharges() throws GenericEntityException;

	public abstract Double getInvLineDiscount() throws GenericEntityException;

	public abstract Double getInvTradeDiscount() throws GenericEntityException;

	public abstract boolean getIsLongPoNumber();

	public abstract String getLongPoNumber();

	/**
	 * The getters below read a cached total and run calculateFigures on first use. A total that
	 * calculateFigures leaves null makes every later call recalculate, and the getter returns
	 * null.
	 */
	public Double getShippedNonTaxableAmount() throws GenericEntityException {
		if(totals == null || totals.get("shippedNonTaxableAmount") == null) {
			this.calculateFigures();
		}
		return (Double) totals.get("shippedNonTaxableAmount");
	}

	public Double getShippedTaxableAmount() throws GenericEntityException {
		if(totals == null || totals.get("shippedTaxableAmount") == null) {
			this.calculateFigures();
		}
		return (Double) totals.get("shippedTaxableAmount");
	}

	public Double getOrdCostMerchandise() throws GenericEntityException {
		if(totals == null || totals.get("ordCostMerchandise") == null) {
			this.calculateFigures();
		}
		return (Double) totals.get("ordCostMerchandise");
	}

	public Double getOrdCostMerchandiseByWarehouseCost() throws GenericEntityException {
		if(totals == null || totals.get("ordCostMerchandiseByWarehouseCost") == null) {
			this.calculateFigures();
		}
		return (Double) totals.get("ordCostMerchandiseByWarehouseCost");
	}

	public Double getOrdCostOtherCharges() throws GenericEntityException {
		if(totals == null || totals.get("ordCostOtherCharges") == null) {
			this.calculateFigures();
		}
		return (Double) totals.get("ordCostOtherCharges");
	}

	public Double getOrdCostOtherChargesByWarehouseCost() throws GenericEntityException {
		if(totals == null || totals.get("ordCostOtherChargesByWarehouseCost") == null) {
			this.calculateFigures();
		}
		return (Double) totals.get("ordCostOtherChargesByWarehouseCost");
	}

	/**
	 * The order and invoice cost totals add their two parts through addDoubles, which fetches and
	 * may calculate each part.
	 */
	public Double getOrdCostTotal() throws GenericEntityException {
		return addDoubles(getOrdCostMerchandise(), getOrdCostOtherCharges());
	}

	public Double getOrdCostTotalByWarehouseCost() throws GenericEntityException {
		return addDoubles(getOrdCostMerchandiseByWarehouseCost(), getOrdCostOtherChargesByWarehouseCost());
	}

	public Double getInvCostMerchandise() throws GenericEntityException {
		if(totals == null || totals.get("invCostMerchandise") == null) {
			this.calculateFigures();
		}
		return (Double) totals.get("invCostMerchandise");
	}

	public Double getInvCostOtherCharges() throws GenericEntityException {
		if(totals == null || totals.get("invCostOtherCharges") == null) {
			this.calculateFigures();
		}
		return (Double) totals.get("invCostOtherCharges");
	}

	public Double getInvCostTotal() throws GenericEntityException {
		return addDoubles(getInvCostMerchandise(), getInvCostOtherCharges());
	}

	public Double getOrderDiscountAmount() throws GenericEntityException {
		if(totals == null || totals.get("orderDiscount") == null) {
			this.calculateFigures();
		}
		return (Double) totals.get("orderDiscount");
	}

	public Double getShippedDiscountAmount() throws GenericEntityException {
		if(totals == null || totals.get("shippedDiscount") == null) {
			this.calculateFigures();
		}
		return (Double) totals.get("shippedDiscount");
	}

	public Double getOrderCommissionAmount() throws GenericEntityException {
		if(totals == null || totals.get("orderCommission") == null) {
			this.calculateFigures();
		}
		return (Double) totals.get("orderCommission");
	}

	public Double getShippedCommissionAmount() throws GenericEntityException {
		if(totals == null || totals.get("shippedCommission") == null) {
			this.calculateFigures();
		}
		return (Double) totals.get("shippedCommission");
	}

	public Double getDailyOrderCommissionAmount() throws GenericEntityException {
		if(totals == null || totals.get("dailyOrderCommission") == null) {
			this.calculateFigures();
		}
		return (Double) totals.get("dailyOrderCommission");
	}

	public Double getOrderTax() throws GenericEntityException {
		if(totals == null || totals.get("orderTax") == null) {
			this.calculateFigures();
		}
		return (Double) totals.get("orderTax");
	}

	public Double getShippedTax() throws GenericEntityException {
		if(totals == null || totals.get("shippedTax") == null) {
			this.calculateFigures();
		}
		return (Double) totals.get("shippedTax");
	}

	public Double getDueTax() throws GenericEntityException {
		if(totals == null || totals.get("dueTax") == null) {
			this.calculateFigures();
		}
		return (Double) totals.get("dueTax");
	}

	public Double getDeposit() throws GenericEntityException {
		// Read directly from the record, not from the calculated totals.
		double d = this.getAsDouble("deposit");
		return new Double(d);
	}

	public Double getTotalAmount() throws GenericEntityException {
		if(totals == null || totals.get("totalAmount") == null) {
			this.calculateFigures();
		}
		return (Double) totals.get("totalAmount");
	}

	public Double getBackOrderAmount() throws GenericEntityException {
		if(totals == null || totals.get("backOrderAmount") == null) {
			this.calculateFigures();
		}
		return (Double) totals.get("backOrderAmount");
	}

	public Double getShippedAmount() throws GenericEntityException {
		if(totals == null || totals.get("shippedAmount") == null) {
			this.calculateFigures();
		}
		return (Double) totals.get("shippedAmount");
	}

	public Double getOrderedAmount() throws GenericEntityException {
		if(totals == null || totals.get("orderAmount") == null) {
			this.calculateFigures();
		}
		return (Double) totals.get("orderAmount");
	}

	public Double getDueAmount() throws GenericEntityException {
		if(totals == null || totals.get("dueAmount") == null) {
			this.calculateFigures();
		}
		return (Double) totals.get("dueAmount");
	}

	public Double getDueWeight() throws GenericEntityException {
		if(totals == null || totals.get("dueWeight") == null) {
			this.calculateFigures();
		}
		return (Double) totals.get("dueWeight");
	}

	public Double getShippedWeight() throws GenericEntityException {
		if(totals == null || totals.get("shippedWeight") == null) {
			this.calculateFigures();
		}
		return (Double) totals.get("shippedWeight");
	}

	public Double getBackOrderWeight() throws GenericEntityException {
		if(totals == null || totals.get("backOrderWeight") == null) {
			this.calculateFigures();
		}
		return (Double) totals.get("backOrderWeight");
	}

	public Double getDisplayShipWeight() throws GenericEntityException {
		// A missing ship weight shows as 0.
		Double ship_weight = getDouble("shipWeight");
		if(ship_weight == null) {
			ship_weight = new Double("0");
		}
		return ship_weight;
	}

	public Double getOrderCost() throws GenericEntityException {
		if(totals == null || totals.get("orderCost") == null) {
			this.calculateFigures();
		}
		return (Double) totals.get("orderCost");
	}

	public Double getShippedCost() throws GenericEntityException {
		if(totals == null || totals.get("shippedCost") == null) {
			this.calculateFigures();
		}
		return (Double) totals.get("shippedCost");
	}

	public Double getLoadedCost() throws GenericEntityException {

		Double tmp_dub = addDoubles(getLoadCost(), getShippedCost());
		return tmp_dub;
	}

	public Double getLoadCost() throws GenericEntityException {

		if(totals == null || totals.get("loadCost") == null) {
			this.calculateFigures();
		}
		return (Double) totals.get("loadCost");
	}

	/**
	 * Percent of load cost over shipped cost, with 0 when load cost is 0. A nonzero load cost with
	 * a zero shipped cost divides by zero and yields Infinity or NaN, not an exception.
	 */
	public Double getLoadFactorPercent() throws GenericEntityException {
		double shipped_cost = getShippedCost();
		double load_cost = getLoadCost();
		if(load_cost != 0) {
			// Example: a load cost of 5 on a shipped cost of 50 gives 10.0.
			return new Double((load_cost / shipped_cost) * 100.0);
		}
		else {
			return new Double("0");
		}
	}

	public Double getDueCost() throws GenericEntityException {
		if(totals == null || totals.get("dueCost") == null) {
			this.calculateFigures();
		}
		return (Double) totals.get("dueCost");
	}

	public Double getBackOrderCost() throws GenericEntityException {
		if(totals == null || totals.get("backOrderCost") == null) {
			this.calculateFigures();
		}
		return (Double) totals.get("backOrderCost");
	}

	public Double getMiscChargeCost() throws GenericEntityException {
		if(totals == null || totals.get("miscChargeCost") == null) {
			this.calculateFigures();
		}
		return (Double) totals.get("miscChargeCost");
	}

	public Double getCalculatedStandardCost() throws GenericEntityException {
		if(totals == null || totals.get("standardCost") == null) {
			this.calculateFigures();
		}
		return (Double) totals.get("standardCost");
	}

	public Double getTotalInvoiceAmount() throws GenericEntityException {
		// This is a field of its own, not an entry in totals, so it is recalculated until
		// calculateFigures sets the field.
		if(totalInvoiceAmount == null) {
			this.calculateFigures();
		}
		return totalInvoiceAmount;
	}

	public Double getLaborAmount() throws GenericEntityException {
		if(totals == null || totals.get("laborAmount") == null) {
			this.calculateFigures();
		}
		return (Double) totals.get("laborAmount");
	}

	public Double getPartsAmount() throws GenericEntityException {
		if(totals == null || totals.get("partsAmount") == null) {
			this.calculateFigures();
		}
		return (Double) totals.get("partsAmount");
	}

	public Double calculateTradeDiscount(double value) {
		double oneHundred = Double.parseDouble("100");

		double trade_discount_1 = this.getAsDouble("tradeDiscount1");
		double trade_discount_2 = this.getAsDouble("tradeDiscount2");
		double trade_discount_3 = this.getAsDouble("tradeDiscount3");
		// Rounding here makes the cascade work from the same 2-place base that the tax uses.
		value = round(value);
		// Trade discounts cascade: each one applies to what is left after the earlier ones,
		// rounded to 3 places at each step. Example: 100.00 at 10, 5 and 2 gives 10.000, 4.500 and
		// 1.710, for a total of 16.210.
		double trade_amount_1 = round(3, value * (trade_discount_1 / oneHundred));
		double trade_amount_2 = round(3, (value - trade_amount_1) * (trade_discount_2 / oneHundred));
		double trade_amount_3 = round(3, (value - trade_amount_1 - trade_amount_2) * (trade_discount_3 / oneHundred));
		double trade_discount = round(3, trade_amount_1 + trade_amount_2 + trade_amount_3);

		return new Double(trade_discount);
	}

	public Double calculateTax(Double value) throws GenericEntityException {
		// Each rate is rounded to 4 places before dividing by 100, and the amount to 2 places,
		// half up. Example: rate 8.25 and value 19.995 give a multiplier of 0.0825 on an amount of
		// 20.00, so the tax is 1.65.
		BigDecimal rate_mult = new BigDecimal(getTaxRate().doubleValue()).setScale(4, BigDecimal.ROUND_HALF_UP).divide(new BigDecimal(100));
		BigDecimal bd_val = new BigDecimal(value.doubleValue()).setScale(2, BigDecimal.ROUND_HALF_UP);
		BigDecimal tax_amount = bd_val.multiply(rate_mult).setScale(2, BigDecimal.ROUND_HALF_UP);
		Double tax_double = new Double(tax_amount.doubleValue());
		return tax_double;
	}

	public boolean getDoAffectInventory() {
		String affect_inventory = this.getString("affectInventory");
		// A missing flag counts as affecting inventory; only "Y" counts otherwise.
		return (affect_inventory == null) || affect_inventory.equals("Y");
	}

	public String getDefaultRateType() {
		// logically used shipment first, then warehouse data
		String default_rate_type = "";
		// The last shipment wins, even when its rate type is blank. Blank falls through to the
		// warehouse carrier, then the carrier.
		for (final ShipmentTrackingValue shipment : getShipments()) {
			default_rate_type = shipment.getStringBlankIfNull("rateTypeCode");
		}
		try {
			if (default_rate_type.isEmpty() && getWarehouseCarrier() != null) {
				default_rate_type = getWarehouseCarrier().getStringBlankIfNull("rateTypeCode");
			}
			if (default_rate_type.isEmpty() && getCarrier() != null) {
				default_rate_type = getCarrier().getStringBlankIfNull("rateTypeCode");
			}
		} catch (final GenericEntityException e) {
		}
		return default_rate_type;
	}

	public String getDefaultTaxFlag() {
		// a tax flag on the header takes precedence over the customer's default
		String header_tax_flag = this.getString("taxFlag");
		// A header flag of "Z" is mapped to "N"; any other non-null flag is passed on as it
		// stands.
		if (header_tax_flag != null) {
			// a 'Z' flag means non taxable
			if (header_tax_flag.equals("Z")) {
				return "N";
			}
			else {
				return header_tax_flag;
			}
		}
		CustomerValue customer = getCustomer();
		// The customer is needed only when the header has no tax flag; this fails with the
		// division and order codes so the record can be found.
		if(customer == null) {
			throw new IllegalStateException("customer is null in salesorder or invoice header " + this.get("divisionCode") + " - " + this.get("orderCode")); 
		}
		if(customer.getForceNonTaxable()) {
			return "N";
		}
		else {
			return customer.getString("defaultTaxableFlag");
		}
	}

	public void copyFromCustomer() throws GenericEntityException {
		this.copyFromCustomer(false);
	}

	public void copyFromCustomer(boolean copySalesman) throws GenericEntityException {
		this.copyFromCustomer(copySalesman, true, true);
	}

	public void copyFromCustomer(boolean copySalesman, boolean setDiscount, boolean setCommission)
			throws GenericEntityException {

		CustomerValue customer = getCustomer();
		// With no customer nothing is copied and no field on the header changes.
		if(customer == null) {
			return;
		}
		this.set("countyTaxCode", customer.get("countyTaxCode"));
		this.set("cityTaxCode", customer.get("cityTaxCode"));
		this.set("stateTaxCode", customer.get("stateTaxCode"));
		this.set("shipViaCode", customer.get("shipViaCode"));
		this.set("fobCode", customer.get("fobCode"));
		this.set("termsCode", customer.get("termsCode"));
		this.set("routeCode", customer.get("routeCode"));
		this.set("sequence", customer.get("sequenceCode"));
		this.set("pricePickFlag", customer.get("pricePickFlag"));

		this.set("tradeDiscount1", customer.getDouble("tradeDiscount1", 0.00));
		this.set("tradeDiscount2", customer.getDouble("tradeDiscount2", 0.00));
		this.set("tradeDiscount3", customer.getDouble("tradeDiscount3", 0.00));
		if(setDiscount == true) {
			this.set("headerDiscRate", customer.getDouble("lineDiscountRate", 0.00));
		}

		double commission_d = customer.getAsDouble("commissionRate");
		// The salesman is replaced only when asked to, or when none resolves yet. This runs before
		// the commission fallback below, so that fallback reads the salesman just set.
		if (copySalesman || this.getSalesman() == null) {
			this.set("salesmanCode", customer.get("salesman1"));
		}

		// A customer commission rate of exactly 0 counts as "not set" and falls back to the
		// salesman's rate. With no salesman it stays 0.
		if(commission_d == 0.0) {
			SalesmanValue salesman = this.getSalesman();
			if(salesman != null) {
				commission_d = salesman.getAsDouble("commission");
			}
		}
		// The commission rate is worked out even when it is not stored, so both flags must be
		// false to leave both header rates as they were.
		if(setCommission == true) {
			this.set("headerCommisRate", new Double(commission_d));
		}

	}

	public String getDetailedOrderType() {
		final String type = this.getString("orderType");
		String detailed_type = "";

		// This throws a NullPointerException when orderType is null. Unknown codes give an empty
		// string.
		if (type.equals("O")) {
			detailed_type = "SALES ORDER";
		}
		else if (type.equals("B")) {
			detailed_type = "BILLING";
		}
		else if (type.equals("C")) {
			detailed_type = "CREDIT MEMO";
		}
		else if (type.equals("D")) {
			detailed_type = "DEBIT MEMO";
		}
		else if (type.equals("K")) {
			detailed_type = "BACK ORDER";
		}
		else if (type.equals("$")) {
			detailed_type = "CASH SALES";
		}
		else if (type.equals("Q")) {
			detailed_type = "QUOTATION";
		}
		return detailed_type;
	}

	public void clearShipToAddress() {
		this.clearShipToAddress(false);
	}

	/**
	 * Tax codes are never cleared here, whatever taxCodesToo is; only the cached address is
	 * dropped.
	 */
	public void clearShipToAddress(boolean taxCodesToo) {
		shipToAddress = null;
	}

	public void copyTaxAuthority() throws GenericEntityException {

		ShipToValue shipTo = (ShipToValue)this.getRelatedOne("ShipTo");
		if (shipTo != null) {
			this.set("cityTaxCode", shipTo.getStringBlankIfNull("cityTaxCode"));
			this.set("countyTaxCode", shipTo.getStringBlankIfNull("countyTaxCode"));
			this.set("stateTaxCode", shipTo.getStringBlankIfNull("stateTaxCode"));
		}
	}

	public boolean getHasValidTaxAuthority() throws GenericEntityException {
		// check that there is a real sales tax authority by checking for
		// a TaxValue object
		return getTax() != null;
	}

	public Address getBillToAddress() throws GenericEntityException {
		String bill_to_code = this.getStringBlankIfNull("billToCode");
		if(bill_to_code.isEmpty()) {
			// A blank bill-to code falls back to the customer's own address.
			bill_to_code = "SM**"; // default to same as bill to flag
		}
		return getAddress(bill_to_code);
	}

	public Address getShipToAddress() throws GenericEntityException {
		return getAddress(this.getString("shipToCode"));
	}

	public Address getAddress(String code) throws GenericEntityException {

		// A null code is read as "SM**", the customer's own address. Each branch also replaces the
		// cached shipToAddress field.
		if(code == null || code.equalsIgnoreCase("SM**")) {
			// user wants the customer address
			CustomerValue customer = getCustomer();
			shipToAddress = new Address(customer);
			return shipToAddress;
		}
		else if(code != null && code.equals("MN**")) {
			// user wants the manually entered address which is in a child object
			shipToAddress = new Address(getManualShipTo());
			return shipToAddress;
		}
		else { // user wants a specific address
			// Any other code resolves through the cached ShipTo relation, not by the code passed
			// in, so the code only chooses the branch.
			ShipToValue shipTo = (ShipToValue) this.getRelatedOneCache("ShipTo");
			if(shipTo != null) {
				shipToAddress = new Address(shipTo);
				return shipToAddress;
			}
			else {
				// no ship-to record: fall back to the customer address
				shipToAddress = new Address(getCustomer());
				return shipToAddress;

			}
		}
	}

	public boolean getIsCustomerShipTo() {

		String ship_to_code = this.getString("shipToCode");
		// True only for a real ship-to record code; null, "SM**" and "MN**" are all false.
		return (ship_to_code != null) && !ship_to_code.equals("SM**") && !ship_to_code.equals("MN**");
	}

	public boolean getIsSameShipTo() {
		String ship_to_code = this.getString("shipToCode");
		return (ship_to_code != null) && ship_to_code.equals("SM**");
	}

	public boolean getIsOrderManualShipTo() {
		String ship_to_code = this.getString("shipToCode");
		return (ship_to_code != null) && ship_to_code.equals("MN**");
	}

	public JobValue getJob() throws GenericEntityException {

		return (JobValue)this.getRelatedOneCache("Job");
	}

	/**
	 * Job address and tax codes are copied into the manual ship-to and stored. The header then
	 * switches to "MN**", takes the same tax codes and is stored too. With no job, the ship-to is
	 * returned unchanged and nothing is stored.
	 */
	public SalesOrderShipToValue setJobShipTo() throws GenericEntityException {

		SalesOrderShipToValue ship_to = getManualShipTo();
		JobValue job = (JobValue)this.getRelatedOneCache("Job");
		if(job != null) {
			ship_to.set("address1", job.getString("name"));
			ship_to.set("address2", job.getString("address1"));
			ship_to.set("address3", job.getString("address2"));
			ship_to.set("city", job.getString("city"));
			ship_to.set("state", job.getString("state"));
			ship_to.set("zip", job.getString("zip"));
			ship_to.set("phone", job.getString("phone"));
			ship_to.set("fax", job.getString("fax"));
			ship_to.set("cityTaxCode", job.getString("cityTaxCode"));
			ship_to.set("countyTaxCode", job.getString("countyTaxCode"));
			ship_to.set("stateTaxCode", job.getString("stateTaxCode"));
			ship_to.store();
			this.set("shipToCode", "MN**");
			this.set("cityTaxCode", ship_to.get("cityTaxCode"));
			this.set("countyTaxCode", ship_to.get("countyTaxCode"));
			this.set("stateTaxCode", ship_to.get("stateTaxCode"));
			this.store();
		}
		return ship_to;
	}

	/**
	 * The record is loaded once and kept. If none exists, it is created with the header's division
	 * and order codes. On any failure the stack trace is printed and null may come back, so
	 * callers such as setJobShipTo can throw a NullPointerException.
	 */
	public SalesOrderShipToValue getManualShipTo() {

		try {
			if(manualShipTo == null) {
				manualShipTo = (SalesOrderShipToValue)this.getRelatedOne("SalesOrderShipTo");
				if(manualShipTo == null) {
					Map m = new HashMap();
					m.put("divisionCode", this.get("divisionCode"));
					m.put("orderCode", this.get("orderCode"));
					manualShipTo = (SalesOrderShipToValue)this.getDelegator().create("SalesOrderShipTo", m);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return manualShipTo;

	}

	public void setManualShipTo(SalesOrderShipToValue manualShipTo) {

		this.manualShipTo = manualShipTo;

	}

	/**
	 * The name lookups below swallow lookup failures and return an empty string, the same as a
	 * missing record.
	 */
	public String getDivisionName() {

		DivisionValue division = null;
		try {
			division = (DivisionValue) this.getRelatedOneCache("Division");
		} catch (GenericEntityException e) {
		}
		if (division != null) {
			return division.getString("name");
		}
		else {
			return "";
		}

	}

	public String getCustomerName() {

		CustomerValue custom = null;
		try {
			custom = (CustomerValue) this.getRelatedOneCache("Customer");
		} catch (GenericEntityException e) {
		}
		if (custom != null) {
			return custom.getString("name1");
		}
		else {
			return "";
		}

	}

	public String getWarehouseName() {

		WarehouseValue warehousename = null;
		try {
			warehousename = (WarehouseValue) this.getRelatedOneCache("Warehouse");
		} catch (GenericEntityException e) {
		}
		if (warehousename != null) {
			return warehousename.getString("name");
		}
		else {
			return "";
		}

	}

	public String getTermsDescription() {

		TermsValue termsdes = null;
		try {
			termsdes = (TermsValue) this.getRelatedOneCache("Terms");
		} catch (GenericEntityException e) {
		}
		if (termsdes != null) {
			return termsdes.getString("description");
		}
		else {
			return "";
		}

	}

	/**
	 * This throws a NullPointerException when no terms record resolves.
	 */
	public Double getTermsDiscountAmount() throws GenericEntityException {
		return getTerms().getDiscountAmount(getInvMerchandiseNet());
	}

	public Double getTermsDiscountedNetAmount() throws GenericEntityException {
		return new Double(this.getInvTotal().doubleValue() - this.getTermsDiscountAmount().doubleValue());
	}

	public Date getTermsDueDate() throws GenericEntityException {
		return getTerms().getDueDate(getDate("invoiceDate"));
	}

	public Date getTermsDiscountDate() throws GenericEntityException {
		return getTerms().getDiscountDate(getDate("invoiceDate"));
	}

	public String getFobDescription() {

		FobValue fobpointer = null;
		try {
			fobpointer = (FobValue) this.getRelatedOneCache("Fob");
		} catch (GenericEntityException e) {
		}
		if (fobpointer != null) {
			return fobpointer.getString("fobCode") + "-" + fobpointer.getString("description");
		}
		else {
			return "";
		}

	}

	public String getSpecialInstructions() throws GenericEntityException {

		return null;
	}

	public String getFullInvoiceCode() {

		String divisionCode = this.getString("divisionCode");
		String invoiceCode = this.getString("invoiceCode");

		return divisionCode + "-" + invoiceCode;
	}

	public String getFullOrderCode() {

		String divisionCode = this.getString("divisionCode");
		String invoiceCode = this.getString("orderCode");

		return divisionCode + "-" + invoiceCode;
	}

	public Double getCalculatedFreightAmount() {
		try {
			// Credit memos that are not history show freight as a negative. In every other case,
			// or when the check fails, the stored value is returned and may be null.
			if(getIsCreditMemo() && !isHistory()) {
				return new Double(this.getAsDouble("freightAmount") * -1.0);
			}
		} catch (Exception e) {
			System.out.println("Error: " + this.get("divisionCode") + "  " + this.get("orderCode") + "  frt: " + this.get("freightAmount") + "  " + e.toString());
			e.printStackTrace();
		}
		return getDouble("freightAmount");
	}

	public int getCreditMemoMultiplyer() throws GenericEntityException {
		if(getIsCreditMemo()) {
			return -1;
		}
		else {
			return 1;
		}
	}

	/**
	 * Invoice total is net merchandise plus other charges, freight and sales tax, less trade
	 * discount. Tax is rounded to 2 places before it is added and the result is rounded again. An
	 * order or any other value that calls this adds up rounded pieces, so it can differ by a cent
	 * from rounding the unrounded sum.
	 */
	public Double getInvTotal() throws GenericEntityException {
		Double total = addDoubles(getInvMerchandiseNet(), getInvOtherCharges());
		total = addDoubles(total, getInvFreight());
		total = addDoubles(total, round(2, getInvSalesTax()));
		return round(2, subDoubles(total, getInvTradeDiscount()));
	}

}
