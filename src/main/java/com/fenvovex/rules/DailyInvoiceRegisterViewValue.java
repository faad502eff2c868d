/*
 * Adds line-level values for a row of the invoice register view on top of the register's header
 * values. Line type M marks an other-charge line, whose price and cost come from the misc charge
 * fields instead of the extended fields; the tax flags then place that price in either the taxable
 * or the non-taxable part, and the total adds the two back together. Merchandise class
 * descriptions come from a chain of fallback lookups.
 */
package com.fenvovex.rules;

import com.fenvovex.util.MapMaker;

import java.util.List;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;

/**
 * A class that reflects the DailyInvoiceRegisterView view entity
 */
public class DailyInvoiceRegisterViewValue extends DailyInvoiceRegisterValue {

	public DailyInvoiceRegisterViewValue() {
		super();
	}

	// -----------------------------------------------------------------------------
	// Access Methods
	// -----------------------------------------------------------------------------

	/**
	 * @return the local value of the field titled "Record Type"
	 */
	public String getRecordType() {
		String lineType = this.getString("lineType");
		// Only line type M is an other-charge line; null and every other type count as
		// merchandise.
		if (lineType != null && lineType.equals("M"))
			return "OTHER CHG";

		return "MERCH";
	}

	/**
	 * @return the local value of the field titled "Description" from the
	 *         MerchandiseClass table
	 */
	public String getMerchandiseDescription() {
		MerchandiseClassValue merchandiseClass = null;
		try {
			GenericDelegator delegator = this.getDelegator();
			// First tries the exact key: this row's merchandise class together with its warehouse.
			merchandiseClass = (MerchandiseClassValue) delegator
					.findByPrimaryKey("MerchandiseClass", MapMaker.get(
							"merchandiseClassCode", this
									.getString("merchandiseClassCode"),
							"warehouseCode", this.getString("warehouseCode")));

			if (merchandiseClass == null) {
				// Next retries with an empty warehouseCode, then falls back to the first
				// MerchandiseClass row with the same class code in any warehouse. A lookup error
				// is printed and leaves the result unresolved.
				merchandiseClass = (MerchandiseClassValue) delegator
						.findByPrimaryKey("MerchandiseClass", MapMaker.get(
								"merchandiseClassCode", this
										.getString("merchandiseClassCode"),
								"warehouseCode", ""));
				if (merchandiseClass == null) {
					List l = delegator.findByAnd("MerchandiseClass", MapMaker
							.get("merchandiseClassCode", this
									.getString("merchandiseClassCode")));
					if (l.size() > 0) {
						merchandiseClass = (MerchandiseClassValue) l.get(0);
					}
				}
			}
		} catch (GenericEntityException e) {
			e.printStackTrace();
		}
		// When none of the three lookups finds a row, the text is "Not Found".
		if (merchandiseClass == null)
			return "Not Found";
		return merchandiseClass.getString("description");
	}

	public Double getCalculatedPrice() {
		String lineType = this.getString("lineType");
		// M lines use miscChargeAmount; all other lines use extendedPrice.
		if (lineType != null && lineType.equals("M")) {
			return this.getAsDouble("miscChargeAmount");
		}
		return this.getAsDouble("extendedPrice");
	}

	public Double getCalculatedCost() {
		String lineType = this.getString("lineType");
		if (lineType != null && lineType.equals("M")) {
			return this.getAsDouble("miscChargeCost");
		}
		return this.getAsDouble("extendedCost");
	}

	public Double getCalculatedTaxableAmount() {
		String detailTaxFlag = this.getString("detailTaxFlag");
		String headerTaxFlag = this.getString("headerTaxFlag");
		if (detailTaxFlag == null) {
			detailTaxFlag = "";
		}
		if (headerTaxFlag == null) {
			headerTaxFlag = "";
		}
		// Taxable when both detail and header flags are Y, or when the detail flag alone is F;
		// e.g. detail Y with header N falls through to 0. Null flags match neither case.
		if ((detailTaxFlag.equals("Y") && headerTaxFlag.equals("Y"))
				|| detailTaxFlag.equals("F")) {
			return this.getCalculatedPrice();
		}
		return new Double(0);
	}

	public Double getCalculatedNonTaxableAmount() {
		String detailTaxFlag = this.getString("detailTaxFlag");
		String headerTaxFlag = this.getString("headerTaxFlag");
		if (detailTaxFlag == null) {
			detailTaxFlag = "";
		}
		if (headerTaxFlag == null) {
			headerTaxFlag = "";
		}
		// The same test as the taxable amount, inverted, so exactly one of the two returns the
		// calculated price and the other returns 0.
		if ((detailTaxFlag.equals("Y") && headerTaxFlag.equals("Y"))
				|| detailTaxFlag.equals("F")) {
			return new Double(0);
		}
		return this.getCalculatedPrice();
	}

	public Double getTotalAmount() {
		// Because the two parts are complementary, this sum equals getCalculatedPrice for the same
		// field values.
		return this.getCalculatedTaxableAmount()
				+ this.getCalculatedNonTaxableAmount();
	}
}
