/*
 * FedEx implementation of the shipping service, holding carrier credentials and a label path in
 * public fields. It hands itself to the Close, Track, GetRates, AddressValidation and
 * ShipmentProcessing helpers, which do the carrier calls. Methods that work on an order first load
 * credentials from the order's warehouse carrier or carrier, so each such call overwrites what an
 * earlier one stored. close, trackShipment and getValidatedAddresses load none and use whatever
 * the fields already hold. The constructor fixes the defaults for rate type, label type and COD
 * choices.
 */
package com.fenvovex.shipping.fedex;

import com.fenvovex.rules.BaseValue;
import com.fenvovex.rules.OperatorValue;
import com.fenvovex.rules.SalesOrderHeaderValue;
import com.fenvovex.rules.ShipmentTrackingValue;
import com.fenvovex.rules.VendorValue;
import com.fenvovex.shipping.ShippingRates;
import com.fenvovex.shipping.ShippingService;
import com.fenvovex.util.Address;
import com.fenvovex.util.SimpleChecks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class FedExShippingService extends ShippingService{

	/**
	 * Credentials filled by setCredentials and read directly by the request builders; they start
	 * empty.
	 */
	public String accountNumber = "";
	public String meterNumber = "";
	public String key = "";
	public String password = "";
	/**
	 * Path prefix for files written by Close; nothing in this class assigns it beyond the empty
	 * default.
	 */
	public String labelPath = "";

	public FedExShippingService() {
		// LIST is the default rate type, and correctRateTypeCode matches carrier rate codes
		// against whichever type is current.
		super.setRateType("LIST");
		super.setRateTypeList(Arrays.asList("LIST","ACCOUNT"));
		super.setLabelTypes(Arrays.asList("PAPER_4X6","PAPER_4X8","PAPER_4X9","PAPER_7X4.75","PAPER_8.5X11_BOTTOM_HALF_LABEL","PAPER_8.5X11_TOP_HALF_LABEL",
		"PAPER_LETTER","STOCK_4X6","STOCK_4X6.75_LEADING_DOC_TAB","STOCK_4X6.75_TRAILING_DOC_TAB","STOCK_4X8","STOCK_4X9_LEADING_DOC_TAB","STOCK_4X9_TRAILING_DOC_TAB"));
		super.setCodTypes(Arrays.asList(" ", "ANY","CASH","COMPANY_CHECK","GUARANTEED_FUNDS","PERSONAL_CHECK"));
		super.setLabelType("PAPER_4X6");
		super.setMaxBoxWeight(1000000000);
		super.setMaxTotalWeight(1000000000);
	}

	@Override
	public String getCarrierCode() {
		return "FEDEX";
	}

	@Override
	public boolean createCallTag(SalesOrderHeaderValue orderHeader) {
		System.out.println("\n\nFEDEX createCallTag().............................................\n\n");
		setCredentials(orderHeader);
		setTrackingLabelAndRateType(orderHeader);
		ShipmentProcessing sp = new ShipmentProcessing(this);
		Map trackingInfo = ShipmentProcessing.processShipment(orderHeader);
		if(!trackingInfo.isEmpty()) {
			return false;
		}
		return true;
	}

	@Override
	public boolean cancelCallTag(SalesOrderHeaderValue orderHeader,String trackingNumber) {
		System.out.println("\n\nFEDEX cancelCallTag().........................................."+trackingNumber+"...\n\n");
		// A call tag is deleted at the carrier like a package (ShipmentProcessing.deleteShipment
		// sends a call tag's delete as a tag delete).
		return cancelShipment(orderHeader,trackingNumber);
	}

	@Override
	public List trackShipment(String trackingNumber) {
		System.out.println("\n\nFEDEX trackShipment()..............................................\n\n");
		Track track = new Track(this);
		return track.track(trackingNumber);
	}

	@Override
	public boolean cancelShipment(SalesOrderHeaderValue orderHeader,Long sequenceNumber) {
		System.out.println("\n\nFEDEX cancelShipment().........................................."+sequenceNumber+"...\n\n");
		setCredentials(orderHeader);
		ShipmentTrackingValue tracking = orderHeader.getTrackingRecord(sequenceNumber);
		if(tracking != null) {
			String trackingNumber = tracking.getStringBlankIfNull("airTrackingNumber");
			return cancelShipment(orderHeader,trackingNumber);
		}
		return false;
	}

	@Override
	public boolean cancelShipment(SalesOrderHeaderValue orderHeader,String trackingNumber) {
		System.out.println("\n\nFEDEX cancelShipment().........................................."+trackingNumber+"...\n\n");
		setCredentials(orderHeader);
		boolean deleteOurTracking = true;
		ShipmentTrackingValue tracking = orderHeader.getShipmentByTrackingNumber(trackingNumber);
		// The carrier delete is skipped when the tracking number is empty or equals the record's
		// sequence number as text, and the local record is then removed directly. For example, a
		// record with sequence number 3 and tracking number "3" is only removed locally.
		if((!trackingNumber.isEmpty() && !tracking.getLong("sequenceNumber").toString().equals(trackingNumber))) {
			ShipmentProcessing sp = new ShipmentProcessing(this);
			deleteOurTracking = ShipmentProcessing.deleteShipment(tracking);
		}
		// A failed carrier delete keeps the local record and returns false, and a remove that
		// throws also returns false.
		if(deleteOurTracking) {
			try {
				orderHeader.getShipmentByTrackingNumber(trackingNumber).remove();
				return true;
			} catch(Exception ex) {
				return false;
			}
		}
		return false;
	}

	@Override
	public boolean createShipments(SalesOrderHeaderValue orderHeader) {
		System.out.println("\n\nFEDEX createShipments()..............................................\n\n");
		setCredentials(orderHeader);
		setTrackingLabelAndRateType(orderHeader);
		ShipmentProcessing sp = new ShipmentProcessing(this);
		Map trackingInfo = ShipmentProcessing.processShipment(orderHeader);
		if(!trackingInfo.isEmpty()) {
			return false;
		}
		return true;
	}

	@Override
	public boolean validateShipments(SalesOrderHeaderValue orderHeader) {
		System.out.println("\n\nFEDEX validateShipments()..............................................\n\n");
		setCredentials(orderHeader);
		ShipmentProcessing sp = new ShipmentProcessing(this);
		Map trackingInfo = ShipmentProcessing.validateShipment(orderHeader);
		if(!trackingInfo.isEmpty()) {
			return true;
		}
		return true;
	}

	@Override
	public Map close(OperatorValue operator) {
		System.out.println("\n\nFEDEX close()..............................................\n\n");
		Close close = new Close(this);
		return close.close(operator);
	}

	@Override
	public ShippingRates getShippingRates(SalesOrderHeaderValue orderHeader,Address shipToAddress,VendorValue vendor) {
		System.out.println("\n\nFEDEX getShippingRates()..............................................\n\n");
		setCredentials(orderHeader);
		GetRates getRates = new GetRates(this);
		return getRates.getShippingRates(orderHeader,shipToAddress,vendor);
	}

	@Override
	public List getValidatedAddresses(Address shipToAddress)  {
		System.out.println("\n\nFEDEX getValidatedAddresses()..............................................\n\n");
		AddressValidation addressValidator = new AddressValidation(this);
		return addressValidator.validateAddress(shipToAddress,doCheckPlusFourZip());
	}

	@Override
	public boolean setCredentials(SalesOrderHeaderValue orderHeader) {
		try {
			BaseValue creds = orderHeader.getWarehouseCarrier();
			if(creds == null || creds.getStringBlankIfNull("accountNumber").isEmpty()) {
				creds = orderHeader.getCarrier();
			}
			return setCredentials(creds);
		} catch(Exception ex) {
			return false;
		}
	}

	@Override
	public boolean setCredentials(BaseValue creds) {
		try {
			if(creds == null) {
				return false;
			}
			// All four fields are assigned before any is checked, so even a false return leaves
			// the service holding the new values. A null from getString makes isEmpty throw, which
			// the catch turns into false. Key and password are masked in the log.
			accountNumber = creds.getStringBlankIfNull("accountNumber");
			meterNumber = creds.getString("accessLicenseCode");
			key = creds.getString("accessUserId");
			password = creds.getString("accessPassword");
			System.out.println("\n\nSet Credentials..............................................");
			System.out.println("accountNumber: "+accountNumber);
			System.out.println("meterNumber: "+meterNumber);
			System.out.println("key: "+(key == null ? "null" : "********"));
			System.out.println("password: "+(password == null ? "null" : "********"));
			System.out.println("Set Credentials..............................................\n\n");
			if(accountNumber.isEmpty()) {
				return false;
			}
			if(meterNumber.isEmpty()) {
				return false;
			}
			if(key.isEmpty()) {
				return false;
			}
			if(password.isEmpty()) {
				return false;
			}
		} catch(Exception ex) {
			return false;
		}
		return true;
	}

	/**
	 * True only when the code contains both the current rate type and PAYOR. With rate type LIST,
	 * PAYOR_LIST_PACKAGE passes and PAYOR_ACCOUNT_PACKAGE is skipped.
	 */
	public boolean correctRateTypeCode(String fedexRateTypeCode) {
		if(fedexRateTypeCode.contains(this.getRateType()) && fedexRateTypeCode.contains("PAYOR")) {
			return true;
		} else {
			System.out.println("\t\tSkipping rate type: "+fedexRateTypeCode +" looking for rate type: "+getRateType());
			return false;
		}
	}

	public static Address ourAddressFromTheirAddress( com.fedex.validation.Address theAddress ) {
		return new Address(theAddress);
	}

	/**
	 * Returns only the third and fourth address lines that are not zero-length, in that order.
	 * When both are zero-length the array is empty.
	 */
	public static String[] getAddressLines(Address theAddress) {
		List addLines = new ArrayList();
		if(!SimpleChecks.isZeroLength(theAddress.getAddress3())) addLines.add(theAddress.getAddress3());
		if(!SimpleChecks.isZeroLength(theAddress.getAddress4())) addLines.add(theAddress.getAddress4());
		return (String[]) addLines.toArray(new String[addLines.size()]);
	}

}
