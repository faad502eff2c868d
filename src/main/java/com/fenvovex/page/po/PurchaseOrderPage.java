/*
 * Receives purchase order lines into inventory and holds the page's editing state. poReceiveLines
 * reads the header, detail, an optional warehouse item and a JSON receive record from an argument
 * map. For stock lines shipped to a warehouse, it updates the warehouse item's quantities, average
 * and last cost, lead time and activity date, may add a FIFO lot row, and rolls year totals into
 * the item-vendor row. It then writes received quantity and dollars back to the detail and creates
 * receipt rows, one per serial or lot entry when the company supports both. Most store failures
 * are printed and skipped, but a failed FIFO insert throws IllegalStateException.
 */
package com.fenvovex.page.po;

import com.fenvovex.page.Page;
import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.rules.ItemVendorValue;
import com.fenvovex.rules.LotFifoValue;
import com.fenvovex.rules.PurchaseOrderDetailValue;
import com.fenvovex.rules.PurchaseOrderHeaderValue;
import com.fenvovex.rules.WarehouseItemValue;
import com.fenvovex.rules.WarehouseSerialNumberValue;
import com.fenvovex.util.DirtyPurchaseOrder;
import com.fenvovex.util.FeedBack;

import java.sql.Date;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.ofbiz.base.util.Debug;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;

/**
 * Page subclass that keeps the current mode, a drill-in header and a dirty order between requests,
 * and performs the database work for receiving a line.
 */
public class PurchaseOrderPage extends Page {

	/**
	 * Values meant for mode; setMode stores any int without checking it against these.
	 */
	public static final int LOOKUP_MODE = 1;
	public static final int NEWPO_MODE = 2;
	public static final int EDITING_MODE = 3;

	private PurchaseOrderHeaderValue header = null;
	/**
	 * Stays null until setDirtyOrder is called, and freeDirtyOrder sets it back to null.
	 */
	private DirtyPurchaseOrder dirtyOrder = null;

	/**
	 * Starts at 0, which matches none of the three mode constants until setMode is called.
	 */
	private int mode = 0;
	private PurchaseOrderHeaderValue drillInPOHeader = null;

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	// for format purchase order code to 6-digit string like 000125 for new po
	// code
	public String getPOCodeString(Double poCode) {
		// Truncates the code to an int, then left-pads with zeros to six characters: 125.0 becomes
		// "125" and then "000125". Codes of six or more digits are returned unpadded, and a null
		// argument throws on unboxing.
		String poCodeStr_tmp = Integer.toString(poCode.intValue());
		String poCodeStr = "";
		for (int i = 0; i < (6 - poCodeStr_tmp.length()); i++)
			poCodeStr += "0";
		poCodeStr += poCodeStr_tmp;
		return poCodeStr;
	}

	public void setDrillInPO(PurchaseOrderHeaderValue header) {
		this.drillInPOHeader = header;
	}

	public PurchaseOrderHeaderValue getDrillInPO() {
		return drillInPOHeader;
	}

	// for format purchase order lineNumber to 4-digit string like 0015 for new
	// PO detail new code
	public String getLineNumberString(String lineNumber) {
		// Left-pads the given text with zeros to four characters, so "15" becomes "0015". Strings
		// of four or more characters come back unchanged, and the content is not checked for
		// digits.
		String lineNumberStr_tmp = lineNumber;
		String lineNumberStr = "";
		for (int i = 0; i < (4 - lineNumberStr_tmp.length()); i++)
			lineNumberStr += "0";
		lineNumberStr += lineNumberStr_tmp;
		return lineNumberStr;
	}

	// update the warehouse item, create polotfifo value, and create po receipt
	// values
	// Update item Vendor
	public void poReceiveLines(Map args, GenericDelegator delegator,
			CompanyInfo companyInfo, FeedBack feedBack) throws JSONException {
		// Expects args to hold poHeader, poDetail, receiveRecord, receiveDate, and the Doubles
		// landedCost and moneyExchangeRate; a missing Double throws on unboxing. warehouseItem may
		// be absent, and serialNumberList or lotNumberList is read only for serial or lot items.
		System.out.println("\n\nIn calling poReceiveLines()..................");
		String landedCostMethod = (String) args.get("landedCostMethod");
		PurchaseOrderHeaderValue header = (PurchaseOrderHeaderValue) args
				.get("poHeader");
		PurchaseOrderDetailValue detail = (PurchaseOrderDetailValue) args
				.get("poDetail");
		WarehouseItemValue warehouseItemVal = args.get("warehouseItem") == null ? null
				: (WarehouseItemValue) args.get("warehouseItem");
		JSONObject record = (JSONObject) args.get("receiveRecord");

		String headerWarehouse = header.getString("warehouseCode");
		double landedCost = ((Double) args.get("landedCost")).doubleValue();
		double moneyExchangeRateClient = ((Double) args
				.get("moneyExchangeRate")).doubleValue();
		Double quantityDue_last = detail.getDouble("quantityDue");
		Double quantityOrdered = detail.getDouble("quantityOrdered");
		Double quantityReceived_last = detail.getDouble("quantityReceived");
		// With no stored due quantity, the open quantity is used instead: ordered 10 and received
		// 4 gives 6. Ordered and received must then both be non-null.
		if (quantityDue_last == null) {
			quantityDue_last = quantityOrdered - quantityReceived_last;
		}

		// get all the information from record
		String poLineNumber = record.getString("poLineNumber");
		// Uppercased so the item-vendor lookup and the receipt rows all use the same case.
		String itemCode = record.getString("itemCode").toUpperCase();
		String lineType = record.getString("lineType");
		String isSerialOrLot = record.getString("isSerialOrLot");
		Double quantityDue = record.getDouble("quantityDue");
		Double conversionFactor = null;
		try {
			// A record with no conversion factor is treated as a factor of 1, so vendor and stock
			// unit costs come out equal.
			conversionFactor = record.getDouble("conversionFactor");
		} catch (JSONException jsone) {
			conversionFactor = new Double(1);
		}

		double quantityReceiving = 0;
		try {
			// A missing quantity leaves 0. workQty is then zero, which skips cost averaging, the
			// FIFO lot and the item-vendor totals.
			quantityReceiving = record.getDouble("quantityReceiving");
		} catch (JSONException jsone) {
		}
		// Put the primary cost in currentStockUnitCost
		double currentStockUnitCost = record.getDouble("lastStockUnitCost");
		// Put the vendor cost in currentVendorUnitCost
		double currentVendorUnitCost = currentStockUnitCost * conversionFactor;
		// The vendor unit cost above is the stock unit cost times the conversion factor: 2.50 per
		// stock unit with a factor of 12 gives 30.00 per vendor unit.
		System.out.println("currentVendorUnitCost is: "
				+ currentVendorUnitCost + " currentStockUnitCost="
				+ currentStockUnitCost);
		// quantityDue, currentStockUnitCost
		Date receiveDate = (Date) args.get("receiveDate");

		// workQty is this receipt's quantity. workValue prices it at stock unit cost, so 5 units
		// at 2.50 give 12.50, which is added to dollarsReceived and yearAmountBilled.
		double workQty = quantityReceiving;
		double workValue = workQty * currentStockUnitCost;
		double customerPercent = header.getDouble("customsPercent") == null ? 0
				: header.getDouble("customsPercent").doubleValue();
		double freight = header.getDouble("freight") == null ? 0 : header
				.getDouble("freight").doubleValue();
		String vendorCode = header.getString("vendorCode");

		// Starts as the unconverted landed cost, so it keeps that value if the vendor lookup below
		// throws.
		double foreignCost = landedCost; // temporary set the local landedcost

		// here we also calculate the money exchange rate
		GenericValue vendorVal = null;
		double moneyExchangeRate = 1.0;
		try {
			// A nonzero client rate wins. Otherwise the vendor's rate is used, with null or zero
			// read as 1. foreignCost is landed cost times rate: 4.00 at 1.35 gives 5.40.
			if (moneyExchangeRateClient == 0) {
				vendorVal = delegator.findByPrimaryKey("Vendor", UtilMisc.toMap(
						"vendorCode", vendorCode));
				moneyExchangeRate = vendorVal.getDouble("moneyExchangeRate") == null ? 1.00
						: vendorVal.getDouble("moneyExchangeRate").doubleValue();
				if (moneyExchangeRate == 0)
					moneyExchangeRate = 1;
			} else {
				moneyExchangeRate = moneyExchangeRateClient;
			}
			foreignCost = landedCost * moneyExchangeRate;
		} catch (GenericEntityException gee) {
			System.out.println("Error, Can not find the vendor value");
			gee.printStackTrace();
		}

		System.out.println("landedCost =" + landedCost + " freight: " + freight
				+ " customer%: " + customerPercent + " VendorCode is:"
				+ vendorCode);

		// Warehouse, update warehouse_item
		String shipToCode = header.getString("shipToCode");
		Double lastCost = null;
		// Only stock lines ("S") shipped to a warehouse ("W") touch the warehouse item, so
		// warehouseItemVal must be non-null for them. A null shipToCode skips this block.
		if (lineType.equalsIgnoreCase("S")
				&& (shipToCode != null && shipToCode.equalsIgnoreCase("W"))) {
			// Missing numeric fields on the warehouse item are read as zero.
			double onHandQty = warehouseItemVal.getDouble("quantity") == null ? 0
					: warehouseItemVal.getDouble("quantity").doubleValue();
			double onOrderQty = warehouseItemVal.getDouble("quantityOnOrder") == null ? 0
					: warehouseItemVal.getDouble("quantityOnOrder")
							.doubleValue();
			double averageCost = warehouseItemVal.getDouble("averageCost") == null ? 0
					: warehouseItemVal.getDouble("averageCost").doubleValue();
			long leadTime = warehouseItemVal.getLong("purchaseLeadTime") == null ? 0
					: warehouseItemVal.getLong("purchaseLeadTime").longValue();
			lastCost = warehouseItemVal.getDouble("lastCost") == null ? 0
					: warehouseItemVal.getDouble("lastCost").doubleValue();
			Date lastActivityDate = warehouseItemVal.getDate("lastActivityDate");
			double averageCost_new;
			long leadTime_new = leadTime;
			Date lastActivityDate_new;
			System.out.println("onOrderQty " + onOrderQty);
			// With nothing received, average cost, activity date and lead time stay as they were.
			// landedCost is swapped for the item's last cost, so lastCost is stored unchanged and
			// the receipt reports that cost.
			if (workQty == 0) {
				// since lastCost will be trusted here
				averageCost_new = averageCost;
				if (lastActivityDate == null) // first time ever saved
					lastActivityDate_new = receiveDate;
				else
					lastActivityDate_new = lastActivityDate;
				leadTime_new = leadTime;
				// sets landedcost to lastCost for the rest of the up commit
				landedCost = lastCost;
			} else {
				// averageCost calculation
				if (onHandQty <= 0 || (onHandQty + workQty) == 0) {
					// With zero or negative stock on hand, the average restarts at the landed cost
					// instead of blending with that stock. This also avoids dividing by zero.
					averageCost_new = landedCost;
				} else {
					// Weighted average of old stock and this receipt: 10 on hand at 3.00 plus 5
					// received at 4.50 gives (30 + 22.5) / 15 = 3.50.
					averageCost_new = ((onHandQty * averageCost) + (workQty * landedCost))
							/ (onHandQty + workQty);
				}

				// lastActivityDate
				// receive date is later than last save date
				if (lastActivityDate == null || receiveDate.after(lastActivityDate))
					lastActivityDate_new = receiveDate;
				else
					lastActivityDate_new = lastActivityDate;

				// leadTime_new----po leadtime
				Date orderDate = header.getDate("orderDate");
				// The new lead time averages the old lead time and the days from order to receipt,
				// truncated: old 10 and 15 days give 25 / 2 = 12.
				leadTime_new = (long) (leadTime + getDatabaseUtil()
						.getDaysDifference(orderDate, receiveDate)) / 2;
			}

			// onOrderQty: if qty due is same as last time, then qty received
			// will usually also be same, so no need to update the warehouse
			// item onOrder quantity
			double onOrderQty_new;
			System.out.println("qty due_last is: " + quantityDue_last
					+ " qty due this time is: " + quantityDue);
			// If the due quantity did not change since the last save, on-order stays as it is,
			// even when units were received.
			if (quantityDue_last.doubleValue() == quantityDue.doubleValue()) {
				onOrderQty_new = onOrderQty;
				System.out
						.println("quantitDue last time is the same as this time, won't change the onOrder Qty of the item");
			}
			// if qtyDue > (qtyOrder-qtyReceived), then onOrdeQty should use
			// (qtyOred-gtyReceived)
			else {
				// useQty is normally this receipt. When the open quantity left after it still
				// exceeds the new due quantity, the due quantity was cut, so the whole open
				// quantity is used instead: ordered 10, received 2, receiving 3, due 2 gives 5 >
				// 2, so useQty = 8.
				double useQty = workQty;
				if (quantityOrdered - quantityReceived_last - workQty > quantityDue)
					useQty = quantityOrdered - quantityReceived_last;
				if (quantityOrdered > 0) {
					// Over-receipt case. On-order drops by the open quantity when that is
					// positive, otherwise by useQty. With on-order 20, ordered 10, received 8 and
					// 5 received now, the open quantity is 2, so on-order becomes 18.
					if (useQty > (quantityOrdered - quantityReceived_last)) {
						if ((quantityOrdered - quantityReceived_last) <= 0) {
							onOrderQty_new = onOrderQty - useQty;
						} else {
							onOrderQty_new = onOrderQty
									- (quantityOrdered - quantityReceived_last);
						}

						System.out
								.println("over-receipt, the receipt Qty is more than qtyDue, now onOrder Qty for this item is:"
										+ onOrderQty_new
										+ "prior onOrder Qty ="
										+ onOrderQty + " useQty=" + useQty);
					} else {
						double addInQuantityOrdered = 0;
						if (quantityDue_last <= 0) // means qty received = qty
													// ordered
							addInQuantityOrdered = quantityOrdered;
						System.out.println("Addin: " + addInQuantityOrdered);
						// Within the open quantity, on-order moves by the change in due quantity:
						// 20 - 6 + 3 = 17.
						onOrderQty_new = onOrderQty - quantityDue_last
								+ quantityDue;
					}
				} else {
					// Zero or negative ordered quantity: the same open-quantity tests apply, but
					// the adjustments differ below.
					if (useQty > (quantityOrdered - quantityReceived_last)) {
						if ((quantityOrdered - quantityReceived_last) <= 0) {
							// When nothing was due last time, on-order drops by the new due
							// quantity instead of by useQty.
							if (quantityDue_last.doubleValue() == 0) { // redundant
																		// receipt
								onOrderQty_new = onOrderQty - quantityDue;
							} else
								onOrderQty_new = onOrderQty - useQty;
						} else {
							onOrderQty_new = onOrderQty
									- (quantityOrdered - quantityReceived_last);

						}
					} else {
						// Within the open quantity, on-order simply drops by useQty.
						onOrderQty_new = onOrderQty - useQty;
					}
					System.out
							.println("qty ordered is negative, now new onOrder Qty of this item is: "
									+ onOrderQty_new);
				}

			}

			// monthToDateReceipts
			double mtdReceipt = warehouseItemVal
					.getDouble("monthToDateReceipts") == null ? 0
					: warehouseItemVal.getDouble("monthToDateReceipts")
							.doubleValue();
			// On-hand quantity and month-to-date receipts both grow by workQty, which adds nothing
			// on the zero-quantity path.
			double onHandQty_new = onHandQty + workQty;
			warehouseItemVal.set("quantity", new Double(onHandQty_new));
			warehouseItemVal.set("quantityOnOrder", new Double(onOrderQty_new));
			warehouseItemVal.set("monthToDateReceipts", new Double(mtdReceipt
					+ workQty));
			warehouseItemVal.set("averageCost", new Double(averageCost_new));
			// Holds the landed cost, which on the zero-quantity path is the previous last cost.
			warehouseItemVal.set("lastCost", new Double(landedCost));
			// update new po lead time
			warehouseItemVal.set("purchaseLeadTime", new Long(leadTime_new));
			warehouseItemVal.set("lastActivityDate", lastActivityDate_new);
			try {
				// A failed store is only printed, so the detail and receipts below are still
				// written.
				warehouseItemVal.store();
				System.out
						.println("new WarehouseItem is stored, prior avgCost= "
								+ averageCost
								+ " new avgCost="
								+ averageCost_new
								+ " landedCost="
								+ landedCost
								+ "prior OnHandQty= "
								+ onHandQty
								+ " new onHandQty= "
								+ onHandQty_new
								+ " prior onOrderQty="
								+ onOrderQty
								+ " new onOrderQty="
								+ onOrderQty_new
								+ " PoLeadTime= "
								+ leadTime_new);
			} catch (GenericEntityException gee) {
				System.out
						.println("\nException!!!!!!!!!!, can store the warehouseItem in poDetail");
			}

			/********************************************************************************
			 * Need to make sure received quantity != 0
			 *******************************************************************************/
			if ((getCompanyInfo().getIsLifoFifo()
					|| getCompanyInfo().isPrimaryCostingMethodLifoFifo())
					&& workQty != 0) {
				// Reference has the form division-code-line, with a six-digit code and a
				// four-digit line, e.g. "01-000125-0015". A lot row is made only under a LIFO/FIFO
				// setting and with a nonzero receipt.
				String fifoRef = header.getString("divisionCode") + "-"
						+ getPOCodeString(header.getDouble("poCode")) + "-"
						+ getLineNumberString(poLineNumber);

				Map lotFifoMap = new HashMap();
				lotFifoMap.put("itemCode", warehouseItemVal.getString(
						"itemCode"));
				lotFifoMap.put("warehouseCode", warehouseItemVal
						.getString("warehouseCode"));
				// Lot number is fixed at 0. quantity and quantityOriginal both start at workQty,
				// and the unit cost is the landed cost.
				lotFifoMap.put("lotNumber", new Long(0));
				lotFifoMap.put("unitOfMeasure", null);
				lotFifoMap.put("reference", fifoRef);
				lotFifoMap.put("quantity", workQty);
				lotFifoMap.put("quantityOriginal", workQty);
				lotFifoMap.put("quantityAllocated", null);
				lotFifoMap.put("quantityBackOrdered", null);
				lotFifoMap.put("unitCost", landedCost);
				lotFifoMap.put("dateReceived", receiveDate);
				lotFifoMap
						.put("dateLastUpdated", getCompanyInfo().getTodayDate());

				LotFifoValue lotFifo = null;
				try {
					lotFifo = (LotFifoValue) delegator.create("LotFifo",
							lotFifoMap);
				} catch (GenericEntityException e) {
					Debug.logError(e, "Error inserting into lotfifo", module);
					System.out.println("Exception is: ");
					e.printStackTrace();
					// Unlike other failures here, a failed lot insert ends the method, so no
					// detail update or receipt follows. The warehouse item has already been stored
					// at this point.
					throw new IllegalStateException("YO... ROLLBACK");
				}
				System.out.println("\n new LotFifo has been created. for item: "
						+ lotFifoMap.get("itemCode") + "fifoRef: " + fifoRef
						+ " dateLastUpdated: "
						+ lotFifoMap.get("dateLastUpdated") + " todayDate: "
						+ getCompanyInfo().getTodayDate());
			}
			// now process the item vendor
			// only when workQty !=0, will go on
			if (workQty != 0) {
				ItemVendorValue itemVendorVal = null;
				try {
					// Keyed by item and vendor. When no row exists, none is created and the totals
					// are skipped.
					itemVendorVal = (ItemVendorValue) delegator
							.findByPrimaryKey("ItemVendor", UtilMisc
									.toMap("itemCode", itemCode, "vendorCode",
											vendorCode));
				} catch (GenericEntityException gee) {
					System.out
							.println("Can not find the item Vendor value for item: "
									+ itemCode);
				}
				if (itemVendorVal != null) {
					double yearQuantityReceived = itemVendorVal
							.getDouble("yearQuantityReceived") == null ? 0
							: itemVendorVal.getDouble("yearQuantityReceived")
									.doubleValue();
					double yearAmountBilled = itemVendorVal
							.getDouble("yearAmountBilled") == null ? 0
							: itemVendorVal.getDouble("yearAmountBilled")
									.doubleValue();
					// Year quantity grows by workQty and year amount by workValue. A failed store
					// at the next step is ignored silently.
					itemVendorVal.put("yearQuantityReceived",
							yearQuantityReceived + workQty);
					itemVendorVal.put("yearAmountBilled", yearAmountBilled
							+ workValue);
					try {
						itemVendorVal.store();
					} catch (GenericEntityException gee) {
					}
					System.out
							.println("\titemVendor has been updated with yearQuantityReceived ="
									+ itemVendorVal
											.get("yearQuantityReceived")
									+ "yearAmountBilled = "
									+ itemVendorVal.get("yearAmountBilled")
									+ " cost = "
									+ itemVendorVal.get("cost"));
				}
			}
		}

		// now here we will update the poDetail value in all cases
		Double dollarsReceived = detail.getDouble("dollarsReceived") == null ? 0
				: detail.getDouble("dollarsReceived").doubleValue();
		System.out.println("\n\n\n\n\nUPDATING QUANTITY DUE IN PO: "
				+ quantityDue + "\n\n\n\n\n");
		// The detail is updated for every line type, even with zero received. quantityReceived
		// adds workQty (4 + 5 = 9), and dollarsReceived adds workValue.
		detail.put("quantityDue", quantityDue);
		detail.put("lastStockUnitCost", currentStockUnitCost);
		detail.put("lastVendorUnitCost", currentVendorUnitCost);
		detail.put("quantityReceived", quantityReceived_last + workQty);
		detail.put("dollarsReceived", dollarsReceived + workValue);
		try {
			detail.store();
			System.out.println("po Detail is storeed, quantityDue= "
					+ quantityDue + " quantityReceived= "
					+ detail.get("quantityReceived") + " dollarsReceived= "
					+ detail.get("dollarsReceived") + " lastStockUnitCost= "
					+ currentStockUnitCost + " lastVendorUnitCost= "
					+ currentVendorUnitCost);
		} catch (GenericEntityException gee) {
			System.out
					.println("Exception!!! Can not store the poDetail for some reason for po: "
							+ detail.getString("poCode"));
		}

		// purchaseOrderReceipt value; for serial/lot items the receipts are
		// created in the serial/lot checks below
		// for serial item, we need to get the warehouseCode for warehouse item
		String warehouseCode = headerWarehouse;
		// The header warehouse is blanked for lines shipped somewhere other than a warehouse, then
		// replaced by the warehouse item's code whenever one was passed.
		if (!(shipToCode == null) && !shipToCode.equalsIgnoreCase("W")) {
			warehouseCode = "";
		}
		if (warehouseItemVal != null) {
			warehouseCode = warehouseItemVal.getString("warehouseCode");
		}
		String divisionCode = header.getString("divisionCode");
		String poCode = header.getString("poCode");
		String reference = header.getString("reference");
		String vendorItemCode = detail.getString("vendorItemCode");
		String merchandiseClassCode = detail
				.getString("merchandiseClassCode");
		// Re-read from the detail, where the record's cost was just put.
		currentStockUnitCost = detail.getDouble("lastStockUnitCost");

		// note: here receivedQty should be workQty
		Map cookedValue = new HashMap();
		cookedValue.put("warehouseCode", warehouseCode);
		cookedValue.put("shipToCode", shipToCode);
		cookedValue.put("divisionCode", divisionCode);
		// Both codes are parsed from strings, so non-numeric values throw NumberFormatException
		// here, after the detail and warehouse item are already stored.
		cookedValue.put("purchaseOrderCode", Double.parseDouble(poCode));
		cookedValue.put("lineNumber", Long.parseLong(poLineNumber));
		cookedValue.put("receiptType", lineType);// non-stock, item, cost
		cookedValue.put("vendorCode", vendorCode);
		cookedValue.put("itemCode", itemCode);
		cookedValue.put("vendorItemCode", vendorItemCode);
		cookedValue.put("merchandiseClassCode", merchandiseClassCode);
		cookedValue.put("receivedDate", receiveDate);
		cookedValue.put("receivedQuantity", workQty);
		cookedValue.put("dueQuantity", quantityDue); // new quantity due
		// Null unless the stock warehouse branch ran, since only that branch sets lastCost.
		cookedValue.put("priorLastCost", lastCost);
		// Converts back by the exchange rate: 5.40 at 1.35 gives 4.00. The rate is never zero
		// here, because a zero vendor rate becomes 1 and a zero client rate triggers the vendor
		// lookup.
		cookedValue.put("unitCost", currentStockUnitCost / moneyExchangeRate);
		cookedValue.put("landedCost", landedCost);
		cookedValue.put("foreignCost", foreignCost);
		cookedValue.put("status", "N");
		cookedValue.put("lotCode", null);
		cookedValue.put("reference", reference);

		String serialSupportFlag = "";
		try {
			// The flag stays empty if the lookup fails, which takes the single-receipt path below.
			serialSupportFlag = getCompanyInfo().getSerialLotNumberSupport();
		} catch (GenericEntityException gee) {
			System.out
					.println("\n!!!!!Exception, can not get serial/lot number Support flag in companyInfo");
		}
		// Unless the flag is "B", one receipt row holds the whole workQty, whatever the item's
		// serial or lot setting.
		if (!serialSupportFlag.equals("B")) {
			// creates a purchase Order receipt object
			try {
				delegator.create("PurchaseOrderReceipt", cookedValue);
			} catch (GenericEntityException gee) {
				System.out
						.println("\n!!!!!Exception, can not create new PurchaseOrderReceipt Value for the item:"
								+ itemCode + " in po: " + poCode);
				gee.printStackTrace();
			}

		} else { // supports both serial/lot
			// create a receipt object if item is not serial/lot, non-stock line
			// or not shipped to warehouse
			if (isSerialOrLot.equals("N")
					|| lineType.equals("N")
					|| (!(shipToCode == null) && !shipToCode
							.equalsIgnoreCase("W"))) {
				// A plain receipt is made for items that are neither serial nor lot, non-stock
				// lines, or lines not shipped to a warehouse. Other serial and lot lines get
				// receipts only from the loops below.
				try {
					delegator.create("PurchaseOrderReceipt", cookedValue);
				} catch (GenericEntityException gee) {
					System.out
							.println("\n!!!!!Exception, can not create new PurchaseOrderReceipt Value for the item:"
									+ itemCode + " in po: " + poCode);
					gee.printStackTrace();
				}
			}

			if (isSerialOrLot.equals("S")) { // serial
				// Each entry is a map with serialNumber, quantity, location, reference and
				// expireDate. A null list creates nothing.
				List serialNumberList = (List) args.get("serialNumberList");
				if (serialNumberList != null) {
					for (int i = 0; i < serialNumberList.size(); i++) {
						Map serialAddingMap = (Map) serialNumberList.get(i);
						String serialNumber = (String) serialAddingMap
								.get("serialNumber");
						Double receivedQty = (Double) serialAddingMap
								.get("quantity");
						String location = (String) serialAddingMap
								.get("location");
						String serialReference = (String) serialAddingMap
								.get("reference");
						java.util.Date expireDate = (java.util.Date) serialAddingMap
								.get("expireDate");
						// Default expiry is one year after the company's today date. A blank
						// reference becomes "PO Receive".
						java.util.Calendar cal = getCompanyInfo().getTodayCal();
						cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) + 1);

						if (expireDate == null)
							expireDate = new Date(cal.getTimeInMillis());
						if (serialReference == null
								|| serialReference.trim().length() == 0)
							serialReference = "PO Receive";

						// cookedValue is reused, so each receipt row takes this entry's quantity
						// and number and shares every other field.
						cookedValue.put("receivedQuantity", receivedQty);
						cookedValue.put("lotCode", serialNumber);

						// creates a purchase Order receipt object
						try {
							delegator.create("PurchaseOrderReceipt",
									cookedValue);
						} catch (GenericEntityException gee) {
							System.out
									.println("\n!!!!!Exception, can not create new PurchaseOrderReceipt Value for item: "
											+ itemCode
											+ " in po: "
											+ poCode
											+ " for serialNumber: "
											+ serialNumber);
							gee.printStackTrace();
						}
						Map m = new HashMap();
						m.put("itemCode", itemCode);
						m.put("warehouseCode", warehouseCode);
						m.put("serialNumber", serialNumber);
						WarehouseSerialNumberValue wsvalue = null;
						try {
							wsvalue = (WarehouseSerialNumberValue) delegator
									.findByPrimaryKey("WarehouseSerialNumber",
											m);
						} catch (GenericEntityException gee) {
							System.out
									.println("\nException!!!!!!!, Can not find the warehouseSerialNumber value");
							gee.printStackTrace();
						}
						// Existing row: on-hand grows by the entry quantity (2 + 1 = 3), location
						// is cleared, and expiry is set to one year from today whatever date the
						// entry carried.
						if (wsvalue != null) {
							// update the value
							double currentQty = wsvalue
									.getAsDouble("onHandQuantity");
							currentQty = currentQty + receivedQty.doubleValue();
							wsvalue.put("onHandQuantity", new Double(
									currentQty));
							wsvalue.put("location", "");

							wsvalue.put("expireDate", new Date(cal
									.getTimeInMillis()));
							try {
								wsvalue.store();
							} catch (GenericEntityException gee) {
								System.out
										.println("Error, Can not store the warehouseSerialNumber value for serial#: "
												+ serialNumber);
								gee.printStackTrace();
							}

						} else {
							// create new value
							m.put("receivedQuantity", receivedQty);
							// New row: on-hand starts equal to the received quantity, with type R
							// and the entry's location, reference and expiry.
							m.put("onHandQuantity", receivedQty);
							m.put("receivedDate", receiveDate);
							m.put("type", "R"); // R for receipt
							m.put("reference", serialReference);
							m.put("location", location);
							m.put("expireDate", expireDate);
							try {
								delegator.create("WarehouseSerialNumber", m);
							} catch (GenericEntityException gee) {
								System.out
										.println("Error, Can not create a warehouseSerialNumber value for serial#: "
												+ serialNumber);
								gee.printStackTrace();
							}
						}
					}
				}
			} else if (isSerialOrLot.equals("L")) {
				// Lots follow the same steps as serials, reading lotNumber entries from
				// lotNumberList.
				List lotNumberList = (List) args.get("lotNumberList");
				if (lotNumberList != null)
					for (int i = 0; i < lotNumberList.size(); i++) {
						Map lotAddingMap = (Map) lotNumberList.get(i);
						String lotNumber = (String) lotAddingMap
								.get("lotNumber");
						Double receivedQty = (Double) lotAddingMap
								.get("quantity");
						String location = (String) lotAddingMap.get("location");
						String serialReference = (String) lotAddingMap
								.get("reference");
						java.util.Date expireDate = (java.util.Date) lotAddingMap
								.get("expireDate");
						if (serialReference == null
								|| serialReference.trim().length() == 0)
							serialReference = "PO Receive";

						java.util.Calendar cal = getCompanyInfo().getTodayCal();
						cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) + 1);
						if (expireDate == null)
							expireDate = new Date(cal.getTimeInMillis());

						cookedValue.put("receivedQuantity", receivedQty);
						cookedValue.put("lotCode", lotNumber);

						// creates a purchase Order receipt object for lot
						// number
						try {
							delegator.create("PurchaseOrderReceipt",
									cookedValue);
							System.out
									.println("Create new PurchaseOrderReceipt value with the lotNumber: "
											+ lotNumber
											+ " and recvQty="
											+ receivedQty);
						} catch (GenericEntityException gee) {
							System.out
									.println("\n!!!!!Exception, can not create new PurchaseOrderReceipt Value for item: "
											+ itemCode
											+ " in po: "
											+ poCode
											+ " for lotNumber: " + lotNumber);
							gee.printStackTrace();
						}

						Map m = new HashMap();
						m.put("itemCode", itemCode);
						m.put("warehouseCode", warehouseCode);
						// The lot number goes into the serialNumber key, so lots and serials share
						// one table and key.
						m.put("serialNumber", lotNumber);
						WarehouseSerialNumberValue wsvalue = null;
						try {
							wsvalue = (WarehouseSerialNumberValue) delegator
									.findByPrimaryKey("WarehouseSerialNumber",
											m);
						} catch (GenericEntityException gee) {
							System.out
									.println("\nException!!!!!!!, Can not find the warehouseSerialNumber value for the Lot item");
							gee.printStackTrace();
						}
						if (wsvalue != null) {
							// update the value
							double currentQty = wsvalue
									.getAsDouble("onHandQuantity");
							currentQty = currentQty + receivedQty.doubleValue();
							wsvalue.put("onHandQuantity", new Double(
									currentQty));
							wsvalue.put("location", "");
							wsvalue.put("expireDate", new Date(cal
									.getTimeInMillis()));
							try {
								wsvalue.store();
								System.out
										.println("Update existing warehouseSerialNumber Value, lot Number: "
												+ lotNumber
												+ " and onHand Qty="
												+ currentQty);
							} catch (GenericEntityException gee) {
								System.out
										.println("Error, Can not store the warehouseSerialNumber value for lot#: "
												+ lotNumber);
								gee.printStackTrace();
							}
						} else {
							// create new value
							m.put("receivedQuantity", receivedQty);
							m.put("onHandQuantity", receivedQty);
							m.put("receivedDate", receiveDate);
							m.put("type", "R"); // R for receipt
							m.put("reference", serialReference);
							m.put("location", location);
							m.put("expireDate", expireDate);
							try {
								delegator.create("WarehouseSerialNumber", m);
								System.out
										.println("Create new warehouseSerialNumber Value, serialNumber(lotNumber): "
												+ lotNumber
												+ " and onHand Qty="
												+ receivedQty);
							} catch (GenericEntityException gee) {
								System.out
										.println("Error, Can not create a warehouseSerialNumber value for lot#: "
												+ lotNumber);
								gee.printStackTrace();
							}
						}

					}

			}
		}
	}

	/**
	 * Drops the page's dirty order, so getDirtyOrder returns null until a new one is set.
	 */
	public void freeDirtyOrder() {
		this.dirtyOrder = null;
	}

	public DirtyPurchaseOrder getDirtyOrder() {
		return dirtyOrder;
	}

	public void setDirtyOrder(DirtyPurchaseOrder dirtyOrder) {
		this.dirtyOrder = dirtyOrder;
	}

}
