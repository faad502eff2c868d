/*
 * Derives report values for a daily invoice register row: the related customer, division and
 * salesman records, amount totals, profit percentages and short labels for coded fields. The
 * related-record getters catch any lookup failure, print its message and return null, and the
 * customer-based field getters turn that null into an empty string. The static helpers work on
 * boxed numbers passed in rather than on a row.
 */
package com.fenvovex.rules;

public class DailyInvoiceRegisterValue extends BaseValue {

	public DailyInvoiceRegisterValue() {
		super();
	}

	public CustomerValue getCustomer() {
		try {
			// getRelatedOne follows this entity's Customer relation; any exception, including a
			// failed cast, yields null.
			return (CustomerValue) this.getRelatedOne("Customer");
		} catch (Exception e) {
			System.out
					.println("\n\n DailyInvoiceRegisterValue.getCustomer(): Exception: "
							+ e.getMessage());
			return null;
		}
	}

	public DivisionValue getDivision() {
		try {
			return (DivisionValue) this.getRelatedOne("Division");
		} catch (Exception e) {
			System.out
					.println("\n\n DailyInvoiceRegisterValue.getDivision(): Exception: "
							+ e.getMessage());
			return null;
		}
	}

	public SalesmanValue getSalesman() {
		try {
			return (SalesmanValue) this.getRelatedOne("Salesman");
		} catch (Exception e) {
			System.out
					.println("\n\n DailyInvoiceRegisterValue.getSalesman(): Exception: "
							+ e.getMessage());
			return null;
		}
	}

	// ---------------------------------------------------------------------------
	// Fields
	// ---------------------------------------------------------------------------
	public String getCustomerClassCode() {
		// A missing customer gives an empty string instead of null, as getCustomerName does below.
		CustomerValue customer = this.getCustomer();
		if (customer != null) {
			return customer.getString("customerClassCode");
		} else {
			return "";
		}
	}

	public String getCustomerName() {
		CustomerValue customer = this.getCustomer();
		if (customer != null) {
			return customer.getString("name1");
		} else {
			return "";
		}
	}

	public Double getArAmount() {
		// Sum of five amount fields; e.g. merchandise 100, freight 10, tax 8, deposit 0 and other
		// charges 2 give 120.
		double arAmount = (this.getAsDouble("otherChanges")
				+ this.getAsDouble("freightAmount")
				+ this.getAsDouble("taxAmount")
				+ this.getAsDouble("depositAmount") + this
				.getAsDouble("merchandiseAmount"));
		return new Double(arAmount);
	}

	public Double getProfitPercent() {
		// Zero merchandise returns 0 so the division below never divides by zero; otherwise the
		// margin over merchandise, e.g. merchandise 200 and cost 150 give 25.
		if (this.getAsDouble("merchandiseAmount") == 0)
			return new Double(0);
		double profitPercent = ((this.getAsDouble("merchandiseAmount") - this
				.getAsDouble("costAmount")) * 100)
				/ this.getAsDouble("merchandiseAmount");
		return new Double(profitPercent);
	}

	public String getDetailedDepositType() {
		String depositType = this.getString("depositType");
		if (depositType == null) {
			return "";
		}
		String detailType = "";
		if (depositType.equals("K")) {
			detailType = "CHCK";
		} else if (depositType.equals("$")) {
			detailType = "CASH";
		} else if (depositType.equals("C")) {
			detailType = "C/CD";
		}
		// The label appears only when depositAmount is non-zero; a deposit type other than K, $ or
		// C still yields "PAID BY: " with nothing after it.
		if (this.getAsDouble("depositAmount") != 0) {
			return "PAID BY: " + detailType;
		}
		return "";
	}

	public String getDetailedEntrySource() {
		String entrySource = this.getString("entrySource");
		// Only "O" maps to O/I; null and every other code give UPD.
		if (entrySource != null && entrySource.equals("O")) {
			return "O/I";
		}
		return "UPD";
	}

	public String getDetailedDocumentType() {
		String documentType = this.getString("documentType");
		if (documentType == null) {
			return "";
		}
		String detailType = "";
		// Codes other than I, C, D and $ give an empty string.
		if (documentType.equals("I")) {
			detailType = "Invoices";
		} else if (documentType.equals("C")) {
			detailType = "Credit Memos";
		} else if (documentType.equals("D")) {
			detailType = "Debit Memos";
		} else if (documentType.equals("$")) {
			detailType = "Cash Sales";
		}
		return detailType;
	}

	public Integer getIsInvoice() {
		// Each of these four flags returns 1 when documentType equals its code and 0 otherwise,
		// including when the field is null.
		if (this.getString("documentType") != null
				&& this.getString("documentType").equals("I")) {
			return new Integer(1);
		}
		return new Integer(0);
	}

	public Integer getIsCreditMemo() {
		if (this.getString("documentType") != null
				&& this.getString("documentType").equals("C")) {
			return new Integer(1);
		}
		return new Integer(0);
	}

	public Integer getIsDebitMemo() {
		if (this.getString("documentType") != null
				&& this.getString("documentType").equals("D")) {
			return new Integer(1);
		}
		return new Integer(0);
	}

	public Integer getIsCashSales() {
		if (this.getString("documentType") != null
				&& this.getString("documentType").equals("$")) {
			return new Integer(1);
		}
		return new Integer(0);
	}

	public static Boolean isGreaterThanZero(Integer value) {
		// value must not be null, since it is unboxed here.
		if (value.intValue() > 0) {
			return new Boolean(true);
		}
		return new Boolean(false);
	}

	public static Double doProfitPercent(Double price, Double cost) {
		double profitPercent = 0;
		// A zero price yields 0; e.g. price 50 and cost 40 give 20. Both arguments must be
		// non-null.
		if (price.doubleValue() != 0) {
			profitPercent = ((price - cost) * 100) / (price);
		}
		return new Double(profitPercent);
	}

	public static Double doDifference(Double value1, Double value2) {
		// Returns value1 minus value2; both must be non-null.
		return new Double(value1.doubleValue() - value2.doubleValue());
	}
}
