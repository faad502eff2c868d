/*
 * Plain holder for a unit code, a numeric quantity and a type string. A constructor fills these,
 * and setters can change them later.
 */
package com.fenvovex.rules;

public class Uom 
{
	private int        recordNumber;
	private String     uomCode;
	private double     quantity;
	private String     type;
	
	/**
	 * The instantiation of a class requires passing in the values first
	 */
	public Uom(String uomCode, double quantity, String type) {
		super();
		this.uomCode       = uomCode;
		this.quantity      = quantity;
		this.type          = type;
	}
	
	/**
	 * If the text cannot be parsed, for example null or "abc", quantity keeps its default of 0.0.
	 * "2.5" gives 2.5.
	 */
	public Uom(String uomCode, String quantity, String type) {
		super();
		try {
			this.quantity = Double.parseDouble(quantity);
		} catch (Exception e) {}
		this.uomCode       = uomCode;
		this.type          = type;
	}

	public String getUomCode() {
		return uomCode;
	}

	public void setUomCode(String uomCode) {
		this.uomCode = uomCode;
	}

	public double getQuantity() {
		return quantity;
	}

	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
	
	
}
