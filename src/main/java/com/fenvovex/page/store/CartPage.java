/*
 * Backs a web shopping cart. It keeps one sales order header in memory as the cart, creates that
 * header in the database the first time an item is added, and stores each item as a
 * SalesOrderDetail row keyed by the header's division and order codes. Customer defaults, entry
 * mode, BCC addresses and purge age come from the first WebControl row, which is kept in a field
 * once found. Submitting moves the header from status E to W and writes special instructions,
 * while emptying or deleting removes detail rows before the header. Order mail fills report
 * parameters from the header, customer and ship-to, then sends the rendered text report.
 */
package com.fenvovex.page.store;

import com.fenvovex.page.Page;
import com.fenvovex.page.util.SendEmailPage;
import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.rules.CustomerValue;
import com.fenvovex.rules.ItemValue;
import com.fenvovex.rules.OperatorValue;
import com.fenvovex.rules.SalesOrderDetailValue;
import com.fenvovex.rules.SalesOrderHeaderValue;
import com.fenvovex.rules.SopSpecialInstructionsValue;
import com.fenvovex.rules.WebControlValue;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.LocalizationUtils;
import com.fenvovex.util.MapMaker;
import com.fenvovex.util.SalesOrderUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import net.sf.jasperreports.engine.JRException;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;
import org.ofbiz.entity.condition.EntityExpr;
import org.ofbiz.entity.condition.EntityOperator;
import org.ofbiz.service.GenericDispatcher;
import org.ofbiz.service.GenericServiceException;
import org.ofbiz.service.ServiceValidationException;

public class CartPage extends Page {
	/**
	 * The cart's order, null until createOrder runs or a pending order is loaded; deleteLine,
	 * getDetailLine, submitCart and setCurrentList read it without a null check, so they need it
	 * set.
	 */
	SalesOrderHeaderValue header;

	private CustomerValue customer;

	/**
	 * Next line number handed out by getAddNewLine, starting at 1 and advanced once per added
	 * line; it belongs to this page instance and is not taken from the header's nextLineNumber.
	 */
	int lineNumber = 1;

	private boolean quickEntryMode = false;

	/**
	 * When null, getCurrentShipToCode falls back to the header's shipToCode, which createOrder
	 * sets to "SM**".
	 */
	private String currentShipToCode = null;

	private WebControlValue webControl;

	@Override
	public void setDelegator(GenericDelegator delegator) {
		super.setDelegator(delegator);
		// super.setDelegator must run first because setDefaultEntryMode reaches the database
		// through getWebControl. The wanted date is seeded as today, formatted by the localization
		// date format, and submitCart later parses it back from the page values.
		put("wantedDate", getLocalizationUtils().getDateFormat().format(new Date()));
		setDefaultEntryMode();
		reportType = "cartEmail";
		outputType = "B";
		faxOk = "N";

	}

	/**
	 * Does nothing when a header already exists, so every line added in a session goes onto the
	 * same order. The map fills every numeric header field with zero and takes warehouse, customer
	 * and salesman from getCustomer(). If create throws, the exception is printed and header stays
	 * null.
	 */
	private void createOrder() throws GenericEntityException {
		if (header == null) {
			Double discountRate = new Double("0");
			Map m = new HashMap();
			m.put("divisionCode", "1");
			m.put("warehouseCode", getCustomer().getString("warehouseCode"));
			m.put("customerCode", getCustomer().getString("customerCode"));
			m.put("salesmanCode", getCustomer().getString("salesman1"));
			Date date = new Date();
			m.put("orderDate", new java.sql.Date(date.getTime()));
			m.put("wantedDate", new java.sql.Date(date.getTime()));
			m.put("entryDate", new java.sql.Date(date.getTime()));
			m.put("orderType", "O");
			m.put("isCartOrder", new Long(1));
			m.put("dropShipStatus", "N");
			m.put("affectInventory", "Y");
			m.put("orderTime", getLocalizationUtils().getTimeHHMM());
			m.put("freightAmount", "0");
			// "SM**" is the code that setCurrentList treats as shipping to the customer's own
			// address.
			m.put("shipToCode", "SM**");
			m.put("status", "E");
			m.put("timesInvoiced", "0");
			m.put("nextLineNumber", "0");
			m.put("specialInstructionsFlag", "N");
			m.put("printedBooking", "N");
			m.put("entryOperatorCode", "sunbelt");
			// These puts replace the string values placed earlier under freightAmount,
			// timesInvoiced and nextLineNumber, so the numeric values are the ones stored.
			m.put("freightAmount", new Double(0));
			m.put("timesInvoiced", new Integer(0));
			m.put("tradeDiscount1", new Double(0));
			m.put("tradeDiscount2", new Double(0));
			m.put("tradeDiscount3", new Double(0));
			m.put("deposit", new Double(0));
			m.put("headerCommisRate", new Double(0));
			m.put("headerDiscRate", discountRate);
			m.put("totalMerchandiseAmount", new Double(0));
			m.put("discountAmount", new Double(0));
			m.put("commissionAmount", new Double(0));
			m.put("taxableAmount", new Double(0));
			m.put("nonTaxableAmount", new Double(0));
			m.put("salesTax", new Double(0));
			m.put("merchandiseCost", new Double(0));
			m.put("otherCharges", new Double(0));
			m.put("tradeDiscAmount", new Double(0));
			m.put("orderValue", new Double(0));
			m.put("shipWeight", new Double(0));
			m.put("shipValue", new Double(0));
			m.put("nextLineNumber", new Integer(0));
			m.put("intField2", new Integer(0));
			m.put("intField2", new Integer(0));
			m.put("remoteOrderCode", new Integer(0));
			// The order code is drawn for division "1", which matches the fixed division used by
			// createOrderFromPendingOrder(String).
			m.put("orderCode", SalesOrderUtil.getNextSalesOrderNumber("1", getDelegator()));
			try {
				header = (SalesOrderHeaderValue) getDelegator().create("SalesOrderHeader", m);
				// Replaces the zero commission rate with the value the created header computes;
				// this changes only the in-memory value, and getAddNewLine copies it into each
				// line's commissionPercent.
				header.set("headerCommisRate", header.getCommissionRate());
				System.out.println("\n\n>>>>>>>>>>>>>>>>>>>>>>>>>>>New Order : " + m.get("orderCode") + "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<\n\n\n");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * True once any header is held, whether created here or loaded from a pending order.
	 */
	public boolean getHasUnfinishedOrders() {
		return header != null;
	}

	public WebControlValue getWebControl() {
		if (webControl == null) {
			try {
				// Only the first WebControl row is used. If the table is empty or the lookup
				// fails, the field stays null and the next call queries again.
				List list = getDelegator().findAll("WebControl");
				if (list != null && list.size() > 0) {
					webControl = (WebControlValue) list.get(0);
				}
			} catch (GenericEntityException ex) {
				ex.printStackTrace();
			}
		}
		return webControl;
	}

	public OperatorValue getOperator() throws GenericEntityException {
		// Needs a WebControl row; the Operator is looked up by that row's loginName.
		WebControlValue webctl = getWebControl();
		String defaultWebOperator = webctl.getString("loginName");
		OperatorValue operator = (OperatorValue) getDelegator().findByPrimaryKey("Operator", MapMaker.get("loginName", defaultWebOperator));
		return operator;
	}

	/**
	 * returns the default customer Code specified in webcontrol table.
	 */
	public String getDefaultCustomerCode() {
		// Stays "" when there is no WebControl row, and getCustomer then looks up a customer with
		// an empty code.
		String customerCode = "";
		WebControlValue webctl = getWebControl();
		if (webctl != null) {
			customerCode = webctl.getString("customerCode");
		}
		return customerCode;
	}

	/**
	 * gets the customer of the cart, falling back to the default customer
	 * from the webcontrol table.
	 */
	public CustomerValue getCustomer() {

		// Lazily loads the default customer. If the lookup fails or finds nothing, the field stays
		// null and the next call tries again.
		if (customer == null) {
			String customerCode = getDefaultCustomerCode();

			try {
				customer = (CustomerValue) getDelegator().findByPrimaryKey("Customer", MapMaker.get("customerCode", customerCode));
			} catch (GenericEntityException ex) {
				ex.printStackTrace();
			}
		}
		return customer;
	}

	// stores the Customer that is logged into the cart

	public void setCustomer(CustomerValue customer) {
		// A null argument is ignored and the current customer is kept.
		if (customer != null) {
			this.customer = customer;

			// Only when a cart already exists under a different customer are the header's customer
			// and warehouse switched and stored, so the cart follows the customer who logs in; the
			// header's customerCode must be non-null here.
			if (header != null && !header.getString("customerCode").equals(customer.getString("customerCode"))) {
				header.put("customerCode", customer.getString("customerCode"));
				header.put("warehouseCode", customer.getString("warehouseCode"));
				try {
					header.store();
				} catch (GenericEntityException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Needs a header. It copies the PO number and wanted date from the page values, sets status
	 * "W" so the order no longer counts as a pending cart (pending lookups and purging match
	 * status "E"), and copies terms, ship-via, FOB and tax codes from the current customer.
	 */
	public void submitCart() throws GenericEntityException {
		header.put("poNumber", (String) get("poNumber"));
		header.put("wantedDate", getDatabaseUtil().getAsDate((String) get("wantedDate")));
		header.put("status", "W");
		header.put("shipToCode", getCurrentShipToCode());
		header.put("customerCode", getCustomer().getString("customerCode"));
		header.put("salesmanCode", getCustomer().getString("salesman1"));
		header.put("termsCode", getCustomer().getString("termsCode"));
		header.put("shipViaCode", getCustomer().getString("shipViaCode"));
		header.put("fobCode", getCustomer().getString("fobCode"));
		header.put("stateTaxCode", getCustomer().getString("stateTaxCode"));
		header.put("countyTaxCode", getCustomer().getString("countyTaxCode"));
		header.put("cityTaxCode", getCustomer().getString("cityTaxCode"));

		// The special instructions flag becomes "Y" only for non-empty text; otherwise it keeps
		// the "N" set by createOrder.
		String instructionText = getDatabaseUtil().getString(getString("instructionText"));
		if (instructionText != null && instructionText.length() > 0) {
			header.put("specialInstructionsFlag", "Y");
		}

		header.store();

		// A SopSpecialInstructions row keyed by division and order code is created whether or not
		// any text was entered; a failure is printed and does not undo the stored header.
		Map m = new HashMap();
		m.put("divisionCode", (String) header.get("divisionCode"));
		m.put("orderCode", (String) header.get("orderCode"));
		m.put("instructionText", instructionText);
		try {
			SopSpecialInstructionsValue value = (SopSpecialInstructionsValue)getDelegator().create("SopSpecialInstructions", m);
		} catch (GenericEntityException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * This will delete both header and salesorderdetail records
	 */
	public void deleteCart() throws GenericEntityException {
		// Detail rows are removed through emptyCart before the header itself. Without a header
		// nothing happens.
		if (header != null) {
			emptyCart();
			header.doDelete();
			header.remove();
		}
	}

	/**
	 * This will empty the cart (the header is kept), so that after the Cart
	 * CheckOut people can continue to shop.
	 * 
	 * This also empties the entire cart
	 */
	public void emptyCart() throws GenericEntityException {
		// Deletes every SalesOrderDetail row matching the header's division and order code. The
		// header is left in place, and without a header the method does nothing.
		Map m = new HashMap();
		if (header != null) {
			m.put("divisionCode", header.get("divisionCode"));
			m.put("orderCode", header.get("orderCode"));
			List resultList = getDelegator().findByAnd("SalesOrderDetail", m);
			if (resultList != null && resultList.size() > 0) {
				for (int i = 0; i < resultList.size(); i++) {
					SalesOrderDetailValue line = (SalesOrderDetailValue) resultList.get(i);
					line.doDelete();
					line.remove();
				}
			} else {
				System.out.println("No Cart Entries with " + m);
			}
		}
	}

	/**
	 * Matches on the stored lineNumber field, not on the line's position in the list. It throws
	 * IllegalStateException when no such line exists and needs a header.
	 */
	public void deleteLine(int lineNumber) throws GenericEntityException {
		Map m = new HashMap();
		m.put("divisionCode", header.get("divisionCode"));
		m.put("orderCode", header.get("orderCode"));
		m.put("lineNumber", new Integer(lineNumber));
		DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(getDelegator());
		SalesOrderDetailValue line = (SalesOrderDetailValue) dbUtil.getJustOne("SalesOrderDetail", m);
		if (line == null) {
			System.out.println("THE MAP " + m);
			throw new IllegalStateException("tried to delete line: " + lineNumber + " that does not exist");
		}
		line.doDelete();
		line.remove();
	}

	public void getAddNewLine(ItemValue item) throws GenericEntityException {
		getAddNewLine(item, 1);
	}

	/**
	 * One quantity fills ordered, shipped and due, with nothing back-ordered; for example a
	 * quantity of 3 gives 3, 3, 3 and 0.
	 */
	public void getAddNewLine(ItemValue item, long quantity) throws GenericEntityException {
		getAddNewLine(item, quantity, quantity, quantity, 0);
	}

	/**
	 * Adds a new line to our salesorderheader
	 */
	public void getAddNewLine(ItemValue item, long quantityOrdered, long quantityShipped, long quantityDue, long quantityBackOrdered) throws GenericEntityException {
		// createOrder runs first so the header fields read below exist. Any failure reading the
		// item's web discount is ignored and the discount defaults to 0.
		createOrder();
		GenericDelegator delegator = getDelegator();
		Map m = new HashMap();
		Double discountRate = null;

		try {
			discountRate = item.getWebDiscount();
		} catch (GenericEntityException ex) {
		}
		if (discountRate == null) {
			discountRate = new Double("0");
		}

		m.put("lineType", "S");
		m.put("serialLotFlag", item.getString("serialLotFlag"));
		m.put("dropShipFlag", "N");
		// Post-increment: the first line added to a page gets number 1 and the counter moves to 2.
		m.put("lineNumber", new Integer(lineNumber++));
		m.put("orderCode", header.get("orderCode"));
		m.put("divisionCode", header.get("divisionCode"));
		m.put("commissionPercent", header.get("headerCommisRate"));
		m.put("discountPercent", discountRate);
		m.put("warehouseCode", header.get("warehouseCode"));
		// The line's wanted date is the header's order date, not the wantedDate page value.
		m.put("wantedDate", header.getDate("orderDate"));
		m.put("itemCode", item.getString("itemCode"));
		m.put("itemDescription", item.get("description1"));
		m.put("vendorCode", item.getString("vendorCode"));
		m.put("manufacturerCode", item.getString("manufacturer"));
		m.put("sellingUomCode", item.getString("sellingUomCode"));
		m.put("pricingUomCode", item.getString("pricingUomCode"));
		m.put("merchandiseClassCode", item.getString("merchandiseClassCode"));
		m.put("substituteLine", new Double(0));
		m.put("timesInvoiced", new Integer(0));
		m.put("associatedCommentLine", new Integer(0));
		m.put("poLineNumber", new Integer(0));
		// Quantities are created as zero and set to the real values after the row is created, just
		// before the price is calculated.
		m.put("quantityOrdered", new Double(0));
		m.put("quantityShipped", new Double(0));
		m.put("quantityDue", new Double(0));
		m.put("quantityBackOrdered", new Double(0));
		m.put("previousShippedQuantity", new Double(0));
		m.put("pricingConversion", new Double(1));
		m.put("unitCost", new Double(0));
		m.put("shippingWeight", new Double(0));
		m.put("sellingConversion", new Double(0));
		m.put("costUomCode", "EA");
		m.put("detailTaxFlag", getCustomer().getString("defaultTaxableFlag"));
		m.put("contractPriceFlag", "N");
		try {
			// The contract price flag turns "Y" when at least one ContractPrice row exists for
			// this customer and item; a lookup failure leaves it "N".
			List l = getDelegator().findByAnd("ContractPrice", MapMaker.get("customerCode", getCustomer().getString("customerCode"), "itemCode", item.getString("itemCode")));
			if (l != null && l.size() > 0) {
				m.put("contractPriceFlag", "Y");
			}
		} catch (GenericEntityException ex) {
			System.out.println("Unable to get the ContractPrice ");
		}
		try {
			// all the static values are put into the map, now set the
			// price related fields.

			ProductListPage productListPage = new ProductListPage();
			productListPage.setDelegator(getDelegator());
			productListPage.setCustomer(getCustomer());
			double price = productListPage.getWebPrice(item);

			m.put("unitPrice", new Double(price));
			m.put("lineValue", new Double(price));
			m.put("grossPrice", new Double(price));
			SalesOrderDetailValue detailLine = (SalesOrderDetailValue) delegator.create("SalesOrderDetail", m);

			detailLine.set("quantityOrdered", new Double(quantityOrdered));
			detailLine.set("quantityShipped", new Double(quantityShipped));
			detailLine.set("quantityDue", new Double(quantityDue));
			detailLine.set("quantityBackOrdered", new Double(quantityBackOrdered));
			// The price calculation may change unitPrice for the customer's price class and
			// ordered quantity, so lineValue is recomputed afterwards; for example a unit price of
			// 2.50 and 4 ordered gives 10.0.
			detailLine.getCalculatePrice(getCustomer().getString("priceClassCode"), true, quantityOrdered);
			detailLine.set("lineValue", new Double(detailLine.getAsDouble("unitPrice") * quantityOrdered));
			detailLine.doUpdate();

		} catch (Exception e) {
			// Any failure from pricing onward is printed and swallowed. By then lineNumber has
			// already advanced, so the next line skips that number.
			e.printStackTrace();
		}

	}

	public void getAddNewLine(String itemCode) throws GenericEntityException {
		getDelegator();
		new HashMap();

		DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(getDelegator());
		// Looks up a single Item by its code and adds it with quantity 1.
		ItemValue item = (ItemValue) dbUtil.getJustOne("Item", "itemCode", itemCode);
		getAddNewLine(item);
	}

	/**
	 * Sets quantities as Long values and then reprices the same way getAddNewLine does: lineValue
	 * = recalculated unitPrice × quantityOrdered, saved with doUpdate.
	 */
	public void updateLineItem(SalesOrderDetailValue line, long quantityOrdered, long quantityShipped, long quantityDue, long quantityBackOrdered) throws GenericEntityException {

		line.set("quantityDue", new Long(quantityDue));
		line.set("quantityOrdered", new Long(quantityOrdered));
		line.set("quantityShipped", new Long(quantityShipped));
		line.set("quantityBackOrdered", new Long(quantityBackOrdered));

		line.getCalculatePrice(getCustomer().getString("priceClassCode"), true, quantityOrdered);
		line.set("lineValue", new Double(line.getAsDouble("unitPrice") * quantityOrdered));
		line.doUpdate();
	}

	/**
	 * Returns the header's lines ordered by lineNumber. Without a header, or when the query
	 * throws, the result is an empty list.
	 */
	public List getDetailLines() {
		Map m = new HashMap();
		List returnList = new LinkedList();
		if (header != null) {
			m.put("divisionCode", header.get("divisionCode"));
			m.put("orderCode", header.get("orderCode"));
			List orderBy = new ArrayList();
			orderBy.add("lineNumber");
			GenericDelegator delegator = getDelegator();
			try {
				returnList = delegator.findByAnd("SalesOrderDetail", m, orderBy);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return returnList;
	}

	/**
	 * Lines of the cart with the given item code, ordered by lineNumber; null when the query
	 * throws. Needs a header.
	 */
	public List getDetailLine(String itemCode) {
		Map m = new HashMap();
		m.put("divisionCode", header.get("divisionCode"));
		m.put("orderCode", header.get("orderCode"));
		m.put("itemCode", itemCode);
		List orderBy = new ArrayList();
		orderBy.add("lineNumber");
		GenericDelegator delegator = getDelegator();
		List returnList = null;
		try {
			returnList = delegator.findByAnd("SalesOrderDetail", m, orderBy);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnList;
	}

	/**
	 * Counts the current detail lines; 0 without a header.
	 */
	public int getCartListSize() {
		List l = getDetailLines();
		if (l != null) {
			return l.size();
		}
		return 0;
	}

	/**
	 * Returns the line number of the duplicate Item, if no duplicate entries
	 * are found, returns 0
	 */
	public int getDuplicateEntry(String itemCode) {
		// Without a header the list is empty and 0 is returned. Otherwise the result is the
		// 1-based position of the first matching line in lineNumber order.
		List list = getDetailLines();
		for (int i = 0; i < list.size(); i++) {
			SalesOrderDetailValue line = (SalesOrderDetailValue) list.get(i);
			String lineItemCode = line.getString("itemCode");
			if (itemCode.equals(lineItemCode)) {
				return i + 1; // we want to return lineNumber which is in synch
				// with iterator
			}
		}
		return 0;
	}

	/**
	 * Load the Cart from the pending cart orders for the customer.
	 */
	public void createOrderFromPendingOrders() throws GenericEntityException {
		// Finds this customer's cart orders still at status "E", sorted by orderCode. Each one in
		// turn replaces the header, so the one sorted last ends up as the cart.
		Map map = new HashMap();
		map.put("customerCode", getCustomer().getString("customerCode"));
		map.put("isCartOrder", new Long("1"));
		map.put("status", "E");
		List orderBy = new LinkedList();
		orderBy.add("orderCode");
		List headerList = getDelegator().findByAnd("SalesOrderHeader", map, orderBy);
		if (headerList != null && headerList.size() > 0) {
			System.out.println("\n\n**********************************Loading Cart*****************************************\nHeader Size : " + headerList.size());
			for (int i = 0; i < headerList.size(); i++) {
				SalesOrderHeaderValue salesHeader = (SalesOrderHeaderValue) headerList.get(i);
				createOrderFromPendingOrder(salesHeader);
			}
		}
	}

	/**
	 * Swaps the header without any checks; lineNumber is not reset.
	 */
	public void createOrderFromPendingOrder(SalesOrderHeaderValue salesHeader) {
		// replace the current order
		header = salesHeader;
	}

	/**
	 * Loads the pending order with the given order code into the cart
	 */
	public void createOrderFromPendingOrder(String orderCode) throws GenericEntityException {
		// The division is fixed at "1". The order is loaded only when it exists and belongs to the
		// cart's customer; otherwise the cart is left unchanged without any error.
		Map map = new HashMap();
		map.put("divisionCode", "1");
		map.put("orderCode", orderCode);
		SalesOrderHeaderValue salesHeader = (SalesOrderHeaderValue) getDelegator().findByPrimaryKey("SalesOrderHeader", map);

		if (salesHeader != null && belongsToCustomer(salesHeader)) {
			createOrderFromPendingOrder(salesHeader);
		}

	}

	/**
	 * False when there is no customer or the customer has no code, so such headers are never
	 * loaded.
	 */
	private boolean belongsToCustomer(SalesOrderHeaderValue salesHeader) {
		CustomerValue cartCustomer = getCustomer();
		if (cartCustomer == null) {
			return false;
		}
		String customerCode = cartCustomer.getString("customerCode");
		return customerCode != null && customerCode.equals(salesHeader.getString("customerCode"));

	}

	/**
	 * Orders can be done in 2 modes. If the customer shopped before she knows
	 * the part numbers, look through the catalog and give it. if the QuickEntry
	 * mode is used, new line will be added for the corresponding item code and
	 * the quantity update required on the next screen
	 */
	public boolean isQuickEntryMode() {
		return quickEntryMode;
	}

	public boolean getQuickEntryMode() {
		return quickEntryMode;
	}

	public void setQuickEntryMode(boolean cartEntryMode) {
		this.quickEntryMode = cartEntryMode;
	}

	/**
	 * when entering orders, we can choose to have multiple shipTo locations
	 * current shipto is where the order will be shipped.
	 **/

	public String getCurrentShipToCode() {
		// An explicitly set code wins. Otherwise the header's code is used, which needs a header.
		if (currentShipToCode == null) {
			return (String) header.get("shipToCode");
		}
		return currentShipToCode;
	}

	/**
	 * when entering orders, we can choose to have multiple shipTo locations
	 * current shipto is where the order will be shipped.
	 **/

	public void setCurrentShipToCode(String s) {
		currentShipToCode = s;
	}

	/**
	 * Gets the current ship to address for the customer after the current shipto code.
	 */
	public GenericValue getCurrentShipToAddress() throws GenericEntityException {
		// Reads the customer field directly rather than through getCustomer, so a customer must
		// already be loaded or set. Returns null when no ShipTo row matches.
		HashMap map = new HashMap();
		map.put("customerCode", customer.get("customerCode"));
		map.put("shipToCode", getCurrentShipToCode());
		return getDelegator().findByPrimaryKey("ShipTo", map);
	}

	/**
	 * gets all the shipto's for the customer.
	 * 
	 */
	public List getAllShipToAddress() throws GenericEntityException {
		HashMap map = new HashMap();
		// Like getCurrentShipToAddress, this reads the customer field directly, so a customer must
		// already be loaded or set.
		map.put("customerCode", customer.get("customerCode"));
		return getDelegator().findByAnd("ShipTo", map);
	}

	/**
	 * Quick entry is switched on only when defaultEntryMode is exactly "Q"; any other value, or no
	 * WebControl row, leaves the false default.
	 */
	private void setDefaultEntryMode() {
		WebControlValue webControl = getWebControl();
		if (webControl != null) {
			String mode = webControl.getString("defaultEntryMode");
			if (mode != null && mode.equals("Q")) {
				quickEntryMode = true;
			}
		}
	}

	public List getContactList() throws GenericEntityException {
		String customerCode = getCustomer().getString("customerCode");
		// Contacts are matched by cvCode equal to the customer code and contact type "W"; blank or
		// missing addresses are skipped.
		List list = getDelegator().findByAnd("Contact", MapMaker.get("cvCode", customerCode, "contactType", "W"));
		List emailList = new LinkedList();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				GenericValue val = (GenericValue) list.get(i);
				String email = val.getString("emailAddress");
				if (email != null && email.trim().length() > 0) {
					emailList.add(email);
				}
			}
		}
		return emailList;
	}

	/**
	 * Returns All BCC Email addresses configured in WebControl for cart
	 * ordering.
	 */
	private List getBCCEmailAcknowledgeList() {
		// Needs a WebControl row with a non-null bccEmailAcknowledge. Tokens are not trimmed, so
		// "a@x, b@y" yields "a@x" and " b@y".
		WebControlValue webControl = getWebControl();
		String bccEmailAcknowledge = webControl.getString("bccEmailAcknowledge");
		StringTokenizer st = new StringTokenizer(bccEmailAcknowledge, ",");
		List bccList = new LinkedList();
		while (st.hasMoreTokens()) {
			bccList.add(st.nextToken());
		}
		return bccList;
	}

	/**
	 * Returns List As a Comma seperated String For Email
	 */
	public static String getListAsCsvString(List<String> theList) {
		// For example ["a","b"] builds "a,b," and the trailing comma is then cut to give "a,b"; an
		// empty list gives "".
		String theListString = "";
		for (String element : theList) {
			theListString += element + ",";
		}
		if (theListString.endsWith(",")) {
			theListString = theListString.substring(0, theListString.length() - 1);
		}
		return theListString;
	}

	/**
	 * method to send mail
	 */
	public void sendMail(String email, Map args, GenericDispatcher dispatcher) throws ServiceValidationException, GenericServiceException, GenericEntityException {
		// With no explicit address, the first web contact becomes the recipient and is removed
		// from the CC list; if there are no contacts, get(0) throws IndexOutOfBoundsException.
		List<String> ccList = getContactList();
		if (email == null || email.trim().length() == 0) {
			email = ccList.get(0);
			ccList.remove(0);
		}
		// The operator comes from the WebControl value's own getOperator, not from this page's
		// getOperator.
		OperatorValue operator = getWebControl().getOperator();
		CompanyInfo companyInfo = getCompanyInfo();
		String subject = companyInfo.getCompanyName() + " Order " + header.getString("orderCode") + " has been received";
		List orderList = getDetailLines();
		// setCurrentList must run before the report is rendered, because it loads the detail lines
		// and the header, customer and ship-to parameters the report uses.
		setCurrentList(orderList);
		double totalAmount = 0;
		String body = "Your Order Details from " + companyInfo.getCompanyName();
		List l = new ArrayList();
		try {
			// If rendering fails, the error is printed and the mail is still sent with an empty
			// report list.
			l.add(getReportAsTEXT());
		} catch (GenericEntityException ex) {
			ex.printStackTrace();
		} catch (JRException ex) {
			ex.printStackTrace();
		}
		System.out.println("Sending mail to " + email + "\nSubject : " + subject);
		SendEmailPage.sendEmail(companyInfo.getEmailContact(), email, getListAsCsvString(ccList), getListAsCsvString(getBCCEmailAcknowledgeList()), subject, body, l, "Order", operator);
	}

	@Override
	public void setCurrentList(List l) {
		super.setCurrentList(l);
		SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yy hh:mm:ss");
		addParameter("companyInfo", getCompanyInfo());
		addParameter("dateAndTime", dateformat.format(new Date()));
		addParameter("orderCode", header.getString("orderCode"));
		addParameter("orderDate", header.getDate("orderDate"));
		addParameter("buyerName", (String) get("buyerName"));
		addParameter("customer", getCustomer());
		addParameter("email", (String) get("email"));
		addParameter("shippingComment", (String) get("shippingComment"));
		addParameter("shipToCode", getCurrentShipToCode());

		// "SM**" ships to the customer's own address
		if (getCurrentShipToCode() != null && getCurrentShipToCode().equals("SM**")) {
			addParameter("shipToAddress1", getCustomer().getAddressLine1());
			addParameter("shipToAddress2", getCustomer().getAddressLine2());
			addParameter("shipToCity", getCustomer().getAddress().getCity());
			addParameter("shipToState", getCustomer().getAddress().getState());
			addParameter("shipToZip", getCustomer().getAddress().getZip());
			addParameter("shipToPhone", getCustomer().getAddress().getPhone());

		} else {
			try {
				if (getCurrentShipToAddress() != null) {
					addParameter("shipToAddress1", getCurrentShipToAddress().getString("address1"));
					addParameter("shipToAddress2", getCurrentShipToAddress().getString("address2"));
					addParameter("shipToCity", getCurrentShipToAddress().getString("city"));
					addParameter("shipToState", getCurrentShipToAddress().getString("state"));
					addParameter("shipToZip", getCurrentShipToAddress().getString("zip"));
					addParameter("shipToPhone", getCurrentShipToAddress().getString("phone"));
				}
			} catch (GenericEntityException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * The cart mail always uses the portrait cartOrderMail.jasper report.
	 */
	public void setReportFile() {
		setLandscape(false);
		setReportFileName("cartOrderMail.jasper");
	}

	/**
	 * This method gets the CartOrders which have a status of E. it then
	 * finds all the cartOrders in the list that are older than the
	 * autoPurgeHour
	 */
	public List getOrdersToPurge() throws GenericEntityException, Exception {
		Date now = new Date();
		System.out.println(" Now  : " + now);
		// The cutoff is now minus autoPurgeHours; for example 48 hours moves it back 48 × 3600 ×
		// 1000 = 172,800,000 ms. The multiplication is done in long, and a WebControl row is
		// needed.
		long autoPurgeHours = getWebControl().getAsLong("autoPurgeHours");
		now.setTime(now.getTime() - (autoPurgeHours * 3600 * 1000));
		System.out.println(" Now - autoPurgeHours  : " + now);

		List conditions = new LinkedList();
		DatabaseUtil databaseUtil = getDatabaseUtil();
		// Selects headers flagged as cart orders (isCartOrder other than 0) that are still at
		// status "E", that is, never submitted.
		conditions.add(new EntityExpr("isCartOrder", EntityOperator.NOT_EQUAL, new Long("0")));
		databaseUtil.addToConditionString("SalesOrderHeader", "status", "E", conditions);
		List orderList = getDelegator().findByAnd("SalesOrderHeader", conditions);

		System.out.println(">>>List Size " + orderList.size());
		for (int i = 0; i < orderList.size(); i++) {
			SalesOrderHeaderValue order = (SalesOrderHeaderValue) orderList.get(i);

			// The order date and HH:mm order time are joined and parsed as "yyyy-MM-dd HH:mm"; a
			// value that does not parse throws ParseException out of the method.
			String dateStr = order.getString("orderDate") + " " + order.getString("orderTime");
			DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Date orderDate = format.parse(dateStr);
			System.out.println(format.format(now) + "  after " + format.format(orderDate) + "   :  " + orderDate.before(now));
			// Orders newer than the cutoff are dropped, and i is decremented so the element that
			// shifts into slot i is checked next. An order exactly at the cutoff is kept.
			if (orderDate.after(now)) {
				orderList.remove(i);
				i--;
			}
		}
		System.out.println(">>>New List Size " + orderList.size());
		return orderList;
	}
}
