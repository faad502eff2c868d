/*
 * Holds a rate response: a numeric code and description, the rated shipments, lists of error
 * messages and error codes, and a hazardous-message flag. The lists start empty so the add methods
 * work directly; the setters replace the lists outright.
 */
package com.fenvovex.shipping;

import java.util.LinkedList;
import java.util.List;

public class ShippingRates {
	private String responseDescription;
	private int responseCode;
	/**
	 * These lists are package-private, so classes in this package can change them without the
	 * accessors.
	 */
	List<RatedShipment> ratedShipments = new LinkedList<RatedShipment>();
	List<String> errors = new LinkedList<String>();
	List<String> errorCodes = new LinkedList<String>();
	private boolean containsHazardousItemMessage = false;

	public int getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	/**
	 * Integer.parseInt stores "1" as 1. It throws NumberFormatException for null, blank or
	 * non-numeric text, leaving the old code in place.
	 */
	public void setResponseCode(String responseCode) {
		this.responseCode = Integer.parseInt(responseCode);
	}

	public String getResponseDescription() {
		return responseDescription;
	}

	public void setResponseDescription(String responseDescription) {
		this.responseDescription = responseDescription;
	}

	public List<RatedShipment> getRatedShipments() {
		return ratedShipments;
	}

	public void setRatedShipments(List<RatedShipment> ratedShipments) {
		this.ratedShipments = ratedShipments;
	}

	public void addRatedShipment(RatedShipment ratedShipment) {
		ratedShipments.add(ratedShipment);
	}

	public void addErrorMessage(String errorMsg) {
		errors.add(errorMsg);
	}

	public void addErrorCode(String errorCode) {
		errorCodes.add(errorCode);
	}

	/**
	 * @return the errorCodes
	 */
	public List<String> getErrorCodes() {
		return errorCodes;
	}

	/**
	 * @param errorCodes
	 *            the errorCodes to set
	 */
	public void setErrorCodes(List<String> errorCodes) {
		this.errorCodes = errorCodes;
	}

	public List<String> getErrors() {
		return errors;
	}

	public void setErrors(List<String> errors) {
		this.errors = errors;
	}

	@Override
	public String toString() {
		// Error codes and the hazardous flag are left out of this text.
		return "\nResponse Code : " + this.getResponseCode() + "\nDescription  : " + this.getResponseDescription()
				+ "\nRated Shipments : " + ratedShipments.toString() + "\nErrors : " + errors.toString();
	}

	/**
	 * The flag is false until setHazardousShippingMessage is called; nothing else in this class
	 * changes it.
	 */
	public boolean getHazardousShippingMessage() {
		return containsHazardousItemMessage;
	}

	public void setHazardousShippingMessage(boolean msg) {
		containsHazardousItemMessage = msg;
	}

}
