/*
 * Holds one carrier rate quote: a service code, a description, the carrier's messages, non-carrier
 * charges and the rated packages. It extends RatedPackage, whose carrier charges and billing
 * weight it reuses. Total charges are the inherited carrier charges plus the non-carrier charges.
 * getValidHTMLWarnings filters the messages into an HTML fragment and also rewrites addressType.
 * So addressType reflects the messages only after that method has run.
 */
package com.fenvovex.shipping;

import com.fenvovex.shipping.ups.UPSServiceCodes;

import java.util.LinkedList;
import java.util.List;

public class RatedShipment extends RatedPackage {
	private String serviceCode;
	private String description;
	/**
	 * Starts as an empty list, so addSpecialMessage works without a setter call.
	 * setSpecialMessages replaces the list itself, and a null passed there makes addSpecialMessage
	 * and getValidHTMLWarnings throw NullPointerException.
	 */
	private List<String> specialMessages = new LinkedList<String>();
	
	/**
	 * Zero by default, so getTotalCharges equals the carrier charges until this is set.
	 */
	private double nonCarrierCharges = 0.0;
	
	private List<RatedPackage> ratedPackages = new LinkedList<RatedPackage>();
	
	// "B" or "R"; updated from the carrier's residential/commercial messages
	private String addressType = "B";
	
	public String getAddressType() {
		return addressType;
	}

	public void setAddressType(String addressType) {
		this.addressType = addressType;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}
	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	/**
	 * @return the serviceCode
	 */
	public String getServiceCode() {
		return serviceCode;
	}
	/**
	 * @param serviceCode the serviceCode to set
	 */
	public void setServiceCode(String serviceCode) {
		this.serviceCode = serviceCode;
	}
	/**
	 * @return the specialMessages
	 */
	public List<String> getSpecialMessages() {
		return specialMessages;
	}
	/**
	 * @param specialMessages the specialMessages to set
	 */
	public void setSpecialMessages(List<String> specialMessages) {
		this.specialMessages = specialMessages;
	}
	public void addSpecialMessage(String specialMessage) {
		this.specialMessages.add(specialMessage);
	}
	
	public void addRatedPackage(RatedPackage ratedPackage) {
		this.ratedPackages.add(ratedPackage);
	}
	
	public List<RatedPackage> getRatedPackages() {
		return this.ratedPackages;
	}
	
	public void setRatedPackages(List<RatedPackage> ratedPackages) {
		this.ratedPackages = ratedPackages;
	}
	
	/**
	 * Keeps only messages that mention both "Residential" and "Commercial", or both "Large" and
	 * "Package". Kept messages are joined with no separator and wrapped in red font; when none
	 * match, an empty string is returned. Every message, kept or not, is printed to standard
	 * error.
	 */
	public String getValidHTMLWarnings() {
		String ret = "";
		
		for(String temp: getSpecialMessages()) {
			System.err.println("Msg "+temp);
			if ((temp.contains("Residential") && temp.contains("Commercial")) || 
					(temp.contains("Large") && temp.contains("Package"))){
				ret += temp+ "";
				// A message containing "Residential to Commercial" sets "B" and one containing
				// "Commercial to Residential" sets "R". Other matching messages leave addressType
				// alone, and the last deciding message wins.
				if (temp.contains("Residential to Commercial") || 
						temp.contains("residential to commercial")) {
					this.addressType = "B";
				} else if (temp.contains("Commercial to Residential") ||
						temp.contains("commercial to residential")) {
					this.addressType = "R";
				}
			}
		}
		
		if(!ret.isEmpty()) {
			ret = " Messages : <font color='red'>"+ret+"</font>";
		}
		
		return ret;
	}
	
	public String toString() {
		// The service name comes from the UPSServiceCodes singleton, looked up by the stored code.
		return "\n\tRated Shipment SERVICE TYPE: "+serviceCode+" - " + UPSServiceCodes.getInstance().get(serviceCode)+ 
				"\n\tRated Shipment TOTAL WEIGHT: "+this.getBillingWeight()+
				"\n\tRated Shipment CARRIER CHARGES: "+this.getCarrierCharges()+
				"\n\tRated Shipment NON CARRIER CHARGES: "+this.nonCarrierCharges+
				"\n\tRated Shipment TOTAL CHARGES: "+this.getTotalCharges()+
				"\n\tRated Shipment Messages :"+this.specialMessages.toString()+
				"\n\tRated Shipment Rated Packages:"+this.ratedPackages.toString();
	}
	
	/**
	 * For example, carrier charges of 12.50 plus non-carrier charges of 2.00 give 14.50.
	 */
	public double getTotalCharges() {
		return super.getCarrierCharges() + this.nonCarrierCharges;
	}

	/**
	 * @return the nonCarrierCharges
	 */
	public double getNonCarrierCharges() {
		return nonCarrierCharges;
	}

	/**
	 * @param nonCarrierCharges the nonCarrierCharges to set
	 */
	public void setNonCarrierCharges(double nonCarrierCharges) {
		this.nonCarrierCharges = nonCarrierCharges;
	}
}
