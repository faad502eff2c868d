/*
 * Builds requests for the FedEx ship web service from a sales order's tracking records, sends
 * them, and records the results. processShipment resets the static multi-package state and then
 * loops over the unprocessed packages. For each one, buildShipmentRequest assembles a
 * RequestedShipment and wraps it as a validate, process-shipment, process-tag or pending-shipment
 * request. printNotifications turns the reply into an error string, and when that string is empty
 * processShipmentReply stores the tracking number, expected date, charge and saved label
 * documents. Every static method reads the service settings held in the static fedex field, which
 * only the constructor assigns, so an instance must be built first. deleteShipment cancels a
 * shipment, return label or call tag.
 */
package com.fenvovex.shipping.fedex;

import com.fedex.ship.ClientDetail;
import com.fedex.ship.CodCollectionType;
import com.fedex.ship.CodDetail;
import com.fedex.ship.Commodity;
import com.fedex.ship.CompletedPackageDetail;
import com.fedex.ship.CompletedShipmentDetail;
import com.fedex.ship.ConfigurableLabelReferenceEntry;
import com.fedex.ship.Contact;
import com.fedex.ship.CreatePendingShipmentReply;
import com.fedex.ship.CreatePendingShipmentRequest;
import com.fedex.ship.CustomerReference;
import com.fedex.ship.CustomerReferenceType;
import com.fedex.ship.CustomerSpecifiedLabelDetail;
import com.fedex.ship.CustomsClearanceDetail;
import com.fedex.ship.DeleteShipmentRequest;
import com.fedex.ship.DeleteTagRequest;
import com.fedex.ship.DeletionControlType;
import com.fedex.ship.Dimensions;
import com.fedex.ship.DocTabContent;
import com.fedex.ship.DocTabContentType;
import com.fedex.ship.DropoffType;
import com.fedex.ship.EMailLabelDetail;
import com.fedex.ship.InternationalDocumentContentType;
import com.fedex.ship.LabelFormatType;
import com.fedex.ship.LabelPrintingOrientationType;
import com.fedex.ship.LabelSpecification;
import com.fedex.ship.LabelStockType;
import com.fedex.ship.LinearUnits;
import com.fedex.ship.Money;
import com.fedex.ship.Notification;
import com.fedex.ship.NotificationSeverityType;
import com.fedex.ship.PackageRateDetail;
import com.fedex.ship.PackageSpecialServiceType;
import com.fedex.ship.PackageSpecialServicesRequested;
import com.fedex.ship.PackagingType;
import com.fedex.ship.Party;
import com.fedex.ship.Payment;
import com.fedex.ship.PaymentType;
import com.fedex.ship.Payor;
import com.fedex.ship.PendingShipmentDetail;
import com.fedex.ship.PendingShipmentType;
import com.fedex.ship.PickupDetail;
import com.fedex.ship.PickupRequestSourceType;
import com.fedex.ship.PickupRequestType;
import com.fedex.ship.ProcessShipmentReply;
import com.fedex.ship.ProcessShipmentRequest;
import com.fedex.ship.ProcessTagReply;
import com.fedex.ship.ProcessTagRequest;
import com.fedex.ship.RateRequestType;
import com.fedex.ship.RequestedPackageDetailType;
import com.fedex.ship.RequestedPackageLineItem;
import com.fedex.ship.RequestedShipment;
import com.fedex.ship.ReturnEMailDetail;
import com.fedex.ship.ReturnShipmentDetail;
import com.fedex.ship.ReturnType;
import com.fedex.ship.Rma;
import com.fedex.ship.ServiceType;
import com.fedex.ship.ShipPortType;
import com.fedex.ship.ShipService_Impl;
import com.fedex.ship.ShipmentReply;
import com.fedex.ship.ShipmentSpecialServiceType;
import com.fedex.ship.ShipmentSpecialServicesRequested;
import com.fedex.ship.ShippingDocument;
import com.fedex.ship.ShippingDocumentImageType;
import com.fedex.ship.ShippingDocumentPart;
import com.fedex.ship.SignatureOptionDetail;
import com.fedex.ship.SignatureOptionType;
import com.fedex.ship.TrackingId;
import com.fedex.ship.TrackingIdType;
import com.fedex.ship.TransactionDetail;
import com.fedex.ship.ValidateShipmentRequest;
import com.fedex.ship.VersionId;
import com.fedex.ship.WebAuthenticationCredential;
import com.fedex.ship.WebAuthenticationDetail;
import com.fedex.ship.Weight;
import com.fedex.ship.WeightUnits;
import com.fenvovex.doc.DocumentStore;
import com.fenvovex.rules.DocumentTypeValue;
import com.fenvovex.rules.DocumentValue;
import com.fenvovex.rules.SalesOrderHeaderValue;
import com.fenvovex.rules.ShipmentTrackingValue;
import com.fenvovex.shipping.ShippingPackage;
import com.fenvovex.util.Address;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShipmentProcessing {
	/**
	 * Service settings read by every request builder: account, meter, key, password, label path
	 * and the lookups for addresses and rate types. The field is static but assigned in the
	 * constructor, so all static calls use whichever service was passed most recently.
	 */
	private static FedExShippingService fedex = null;
	/**
	 * Set by buildShipmentRequest for each non-validate build and read by getLabelExt. Saved label
	 * files therefore take the extension of the label stock chosen for the most recently built
	 * request.
	 */
	private static boolean isThermalLabel = false;
	
	/**
	 * Shared per-run state for multi-package shipments, reset at the start of processShipment.
	 * isMultiPackage is true when more than one unprocessed package exists. hasSignatureBeenSet
	 * limits the signature option to the first package that requires it. packageCount is the total
	 * number of unprocessed packages. currentPackageIndex is the 1-based sequence of the last
	 * shipment package built. masterTrackingNumber holds the first stored package's tracking
	 * number.
	 */
	private static boolean isMultiPackage = false;
	private static boolean hasSignatureBeenSet = false;
	private static int packageCount = 0;
	private static int currentPackageIndex = 0;
	private static String masterTrackingNumber = "";
	
	public ShipmentProcessing(FedExShippingService fedex) {
		this.fedex = fedex;
	}
	
	/**
	 * Cancels one tracking record. Shipments and return labels go through deleteShipment; call
	 * tags go through deleteTag. The method returns true whenever no exception is thrown, even if
	 * the reply carries an ERROR notification, because the string from printNotifications is
	 * discarded. A record that is none of the three types sends nothing and also returns true.
	 */
	public static boolean deleteShipment(ShipmentTrackingValue tracking) {
	    TransactionDetail transactionDetail = new TransactionDetail();
	    transactionDetail.setCustomerTransactionId("java sample - Delete Shipment Request Transaction"); //Optional
	    VersionId versionId = new VersionId("ship", 9, 0, 0);

	    String trackingNumber = tracking.getString("airTrackingNumber");
	    TrackingId id = new TrackingId();
	    id.setTrackingNumber(trackingNumber);
	    // The tracking id type is always EXPRESS here, whatever service the package was shipped
	    // with.
	    TrackingIdType idType = TrackingIdType.EXPRESS;
	    id.setTrackingIdType(idType);       	    
	    
	    try {     
	        Notification[] notifications = null;
			
	        ShipService_Impl service = new ShipService_Impl();
	        ShipPortType port = service.getShipServicePort();
	        
	        if (tracking.getIsShipment() || tracking.getIsReturnLabel()) {
				// Build the Delete Shipment Request
				DeleteShipmentRequest request = new DeleteShipmentRequest();
				request.setTrackingId(id);
			    request.setVersion(versionId);
			    request.setTransactionDetail(transactionDetail);
			    request.setClientDetail(createClientDetail());
			    request.setWebAuthenticationDetail(createWebAuthenticationDetail());
			    // DELETE_ONE_PACKAGE cancels only this package's tracking number, not the other
			    // packages under the same master tracking number.
			    request.setDeletionControl(DeletionControlType.DELETE_ONE_PACKAGE); //Set deletion type    
				
			    // Send Request
		        ShipmentReply reply = port.deleteShipment(request);

		        notifications = reply.getNotifications();
	        } else if (tracking.getIsCallTag()) { 
	        	// A call tag is cancelled with its confirmation number and dispatch date, billed
	        	// to the sender. The account is the one on the record, or the configured account
	        	// when that field is blank.
	        	Payment payment = new Payment();
	        	payment.setPaymentType(PaymentType.SENDER);
	        	
	        	Payor payor = new Payor();
	        	String accountNumber = tracking.getStringBlankIfNull("customerAccountNumber");
	        	if (accountNumber.isEmpty()) {
	        		accountNumber = fedex.accountNumber;
	        	}
	        	payor.setAccountNumber(accountNumber);
	        	payor.setCountryCode("US");
	        	payment.setPayor(payor);
	        	
				DeleteTagRequest request = new DeleteTagRequest();
				
	        	Calendar cal = Calendar.getInstance();
	        	// pickupDate is the same field completeCallTagRequest uses for the tag's ready
	        	// time and ship timestamp.
	        	cal.setTime(tracking.getDate("pickupDate"));
	        	
				request.setConfirmationNumber(trackingNumber);
				request.setDispatchDate(cal);
				request.setPayment(payment);
			    request.setVersion(versionId);
			    request.setTransactionDetail(transactionDetail);
			    request.setClientDetail(createClientDetail());
			    request.setWebAuthenticationDetail(createWebAuthenticationDetail());
			    
			    // Send Request
		        ShipmentReply reply = port.deleteTag(request);

		        notifications = reply.getNotifications();
	        }

	        printNotifications(notifications);
		    return true;
	    } catch (Exception e) {
	        System.out.println(e.getMessage());
		    return false;
	    }            	
	}	
	
	/**
	 * Creates a new service stub and port on every call; nothing is cached between requests.
	 */
	public static ShipPortType getPort() {
	    ShipService_Impl service = new ShipService_Impl();
	    return service.getShipServicePort();		
	}
	
	/**
	 * Completes a call-tag request. Its RequestedShipment must already be set, because the pickup
	 * window and ship timestamp are written into it. The final setSpecialServicesRequested
	 * replaces any shipment-level special services that buildShipmentRequest set, such as
	 * non-ground COD, with a single RETURN_SHIPMENT service of type FEDEX_TAG. The RMA number is
	 * the full order code.
	 */
	public static void completeCallTagRequest(ProcessTagRequest request, SalesOrderHeaderValue header, ShipmentTrackingValue tracking) {
        PickupDetail pud = new PickupDetail();
        pud.setRequestType(PickupRequestType.FUTURE_DAY);
        
        Calendar cal = Calendar.getInstance();
        cal.setTime(tracking.getDate("pickupDate"));
        // setTime copies every field of pickupDate, so only the hour becomes 15 and the minutes
        // and seconds of the stored date are kept. For example, 09:30 on a given pickup day
        // becomes 15:30 that day.
        cal.set(Calendar.HOUR_OF_DAY, 15);
        pud.setReadyDateTime(cal);
        System.out.println("READY TIME DATE: " + pud.getReadyDateTime().getTime());
	    
        request.getRequestedShipment().setShipTimestamp(cal);
        
        cal.setTime(tracking.getDate("expireDate"));
        // The latest pickup is 11:00 on expireDate, again keeping that date's own minutes.
        cal.set(Calendar.HOUR_OF_DAY, 11);
        pud.setLatestPickupDateTime(cal);
        System.out.println("LATEST PICKUP DATE: " + pud.getLatestPickupDateTime().getTime());
        
        pud.setCourierInstructions(fedex.getCourierInstructions());
        
        pud.setRequestSource(PickupRequestSourceType.AUTOMATION);
        
	    request.getRequestedShipment().setPickupDetail(pud);
	    
		ShipmentSpecialServicesRequested sssr = new ShipmentSpecialServicesRequested();
		ShipmentSpecialServiceType[] ssst = new ShipmentSpecialServiceType[1];
		
		ssst[0] = ShipmentSpecialServiceType.RETURN_SHIPMENT;
		sssr.setSpecialServiceTypes(ssst);
		
		ReturnShipmentDetail rsd = new ReturnShipmentDetail();
		Rma rma = new Rma();
		rma.setNumber(header.getFullOrderCode());
		rma.setReason(fedex.getReturnReason());
		rsd.setRma(rma);
		rsd.setReturnType(ReturnType.FEDEX_TAG);

		ReturnEMailDetail red = new ReturnEMailDetail();
		try {  // in clear paths, there is no shipto address set.
			red.setMerchantPhoneNumber(header.getShipToAddress().getPhone());
		} catch (Exception e) {}
		
		rsd.setReturnEMailDetail(red);
		
		sssr.setReturnShipmentDetail(rsd);	
		
		request.getRequestedShipment().setSpecialServicesRequested(sssr);
	    
	    
	}
	
	/**
	 * Flags the service for validation with record type "V", then sends a validate request for
	 * each shipment in turn. It returns the processValidationReply map for the first package whose
	 * request was built and whose call did not throw. If every package fails or the order has
	 * none, it returns an empty map.
	 */
	public static Map validateShipment(SalesOrderHeaderValue header) {
		Map requestMap = null;
		fedex.setRecordType("V");
		
		for (ShipmentTrackingValue pkg : header.getShipments()) {
			requestMap = buildShipmentRequest(header, pkg);
			ValidateShipmentRequest request = (ValidateShipmentRequest)requestMap.get("request");

			if (request != null) {
				try {
					ShipService_Impl service = new ShipService_Impl();
					ShipPortType port = service.getShipServicePort();
					
					ShipmentReply reply = port.validateShipment(request);
					printNotifications(reply.getNotifications());
					
					// The return ends the loop, so later packages are never validated once one
					// validation call succeeds.
					return processValidationReply(header, reply, new ShippingPackage(pkg));					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		return new HashMap();
	}
	
	/**
	 * Turns an internal Address into a ship Party, used for both shipper and recipient. address1
	 * becomes the company name and address2 the person name. A null phone gets a fixed number. The
	 * state is sent only when it is exactly two characters, so "TX" is kept and "Texas" is
	 * dropped. A null or empty country code becomes "US".
	 */
	public static Party getShipper(Address ourAddress) {
		Contact shipperContact = new Contact();
		
		shipperContact.setCompanyName(ourAddress.getAddress1());
		shipperContact.setPersonName(ourAddress.getAddress2());
		shipperContact.setPhoneNumber(ourAddress.getPhone());
		if (shipperContact.getPhoneNumber() == null) {
			shipperContact.setPhoneNumber("800-555-1212");
		}												
		
		Party shipper = new Party();
		com.fedex.ship.Address shipperAddress = new com.fedex.ship.Address();
		shipperAddress.setStreetLines(fedex.getAddressLines(ourAddress)); 
		shipperAddress.setCity(ourAddress.getCity());
		if (ourAddress.getState() != null && ourAddress.getState().length() == 2) {
			shipperAddress.setStateOrProvinceCode(ourAddress.getState());
		}
		shipperAddress.setPostalCode(ourAddress.getZip());
		String code = ourAddress.getCountryCode();
		if (code == null || code.isEmpty()) {
			code = "US";
		}
		shipperAddress.setCountryCode(code);
		shipperAddress.setResidential(ourAddress.getIsResidentialAddress());
		
	
		shipper.setContact(shipperContact);
		shipper.setAddress(shipperAddress);												

		// The debug print sits in its own try block, so a failure while printing, such as null
		// street lines, cannot stop the Party from being returned.
		try {
			System.out.println("\n------------------------------------------------------------------------");
			for (int i=0; i<shipperAddress.getStreetLines().length; i++) {
				System.out.println("add line " + i + ": " + shipperAddress.getStreetLines()[i]);
			}
			System.out.println("city: " + shipperAddress.getCity());
			System.out.println("st: " + shipperAddress.getStateOrProvinceCode());
			System.out.println("postal: " + shipperAddress.getPostalCode());
			System.out.println("country: " + shipperAddress.getCountryCode());
			
			System.out.println("\ncontact name: " + shipperContact.getPersonName());
			System.out.println("contact company: " + shipperContact.getCompanyName());
			System.out.println("contact phone: " + shipperContact.getPhoneNumber());
			System.out.println("residential: " + shipperAddress.getResidential());
			System.out.println("------------------------------------------------------------------------");
		} catch (Exception e) {}
				
		return shipper;	
	}
	
	/**
	 * Chooses who pays the shipping charges. When a customer account number is configured and
	 * non-empty, the payment type is RECIPIENT, billed to that account with the ship-to address's
	 * country. If reading that country throws, the error is printed and the payor has no country
	 * code. Otherwise the payment type is SENDER, billed to the configured account with the
	 * country of the from-address that fedex.getFromAddress returns for the order and its
	 * drop-ship vendor.
	 */
	private static Payment getPayment(SalesOrderHeaderValue header) {
		Payment payment = new Payment();
		
		Payor payor = new Payor();
		
		String customerAccountNumber = fedex.getCustomerAccountNumber();
		if (customerAccountNumber != null && !customerAccountNumber.isEmpty()) {			
			payment.setPaymentType(PaymentType.RECIPIENT);									

			payor.setAccountNumber(customerAccountNumber);
			try {
				payor.setCountryCode(header.getShipToAddress().getCountryCode());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}                   
		else {
			payment.setPaymentType(PaymentType.SENDER);									
		
			payor.setAccountNumber(fedex.accountNumber);
			
			payor.setCountryCode(fedex.getFromAddress(header, header.getDropShipVendor()).getCountryCode());
		} 
		
		payment.setPayor(payor);
		
		return payment;
	}
	
	/**
	 * Ships every unprocessed package of the order, one request per package. It stops at the first
	 * package whose reply carries an ERROR or FAILURE notification and returns a map whose "error"
	 * key holds that message. Otherwise, including when exceptions were printed and skipped, it
	 * returns an empty map.
	 */
	public static Map processShipment(SalesOrderHeaderValue header) {
		Map returnMap = new HashMap();
		Map requestMap = null;
		
		try {
			List<ShipmentTrackingValue> shipments = header.getUnProcessedPackages();
			// The state must be reset before the loop because buildShipmentRequest reads and
			// advances it. With three packages, packageCount is 3 and isMultiPackage is true; with
			// one package, isMultiPackage is false.
			currentPackageIndex = 0;
			masterTrackingNumber = "";
			hasSignatureBeenSet = false;
			packageCount = shipments.size();
			if (packageCount>1) {
				isMultiPackage = true;
			} else {
				isMultiPackage = false;
			}
			
			String errors = "";
			for (ShipmentTrackingValue pkg : shipments) {
				System.out.println("\n----------------------------------------------------------");
				System.out.println("Processing tracking record: " + pkg.get("airTrackingNumber"));
				System.out.println("----------------------------------------------------------\n");
				
				requestMap = buildShipmentRequest(header, pkg);
				// A missing "request" means the build failed early, and the package is skipped
				// silently; the map's "error" value is not checked here.
				Object requestObject = requestMap.get("request");
				if (requestObject != null) {
					try {						
						CompletedShipmentDetail csd = null;
						Notification[] notifications = null;
				        
						// The reply type is chosen by the same record-type flags that
						// buildShipmentRequest used to pick the request class, so the casts match.
						// In validate mode the request is a ValidateShipmentRequest, and these
						// casts throw into the per-package catch.
						if (pkg.getIsShipment()) {
					        ProcessShipmentRequest request = (ProcessShipmentRequest)requestObject;
					        ProcessShipmentReply reply = getPort().processShipment(request);
					        
					        errors = printNotifications(reply.getNotifications());
					        csd = reply.getCompletedShipmentDetail();
					        
						} else if (pkg.getIsReturnLabel()) {
					        CreatePendingShipmentRequest request = (CreatePendingShipmentRequest)requestObject;
					        CreatePendingShipmentReply reply = getPort().createPendingShipment(request);
					        
					        errors = printNotifications(reply.getNotifications());																
						    csd = reply.getCompletedShipmentDetail();				       
					    } else if (pkg.getIsCallTag()) {
					        ProcessTagRequest request = (ProcessTagRequest)requestObject;
					        ProcessTagReply reply = getPort().processTag(request);
					        
					        errors = printNotifications(reply.getNotifications());
					        csd = reply.getCompletedShipmentDetail();
					    }
						
						if (errors.isEmpty()) {
							ShipmentTrackingValue track = processShipmentReply(header, csd, pkg);
							if (track!=null) {
								// The first stored package's tracking number becomes the master.
								// Each later build then attaches it as the master tracking id with
								// a package count of 1. If the first reply is not stored, the
								// master stays empty and the next package is sent again as the
								// first of packageCount.
								if (isMultiPackage && masterTrackingNumber.isEmpty()) {
									masterTrackingNumber = track.getStringBlankIfNull("airTrackingNumber");
								}
							}
						} else {
							// The payor prefix is removed before the message is saved. For
							// example, "ShippingChargesPayment Payor - Invalid account" is stored
							// as "Invalid account". The record is stored before returning, so the
							// feedback survives the early exit.
							pkg.set("carrierFeedback", errors.replaceAll("ShippingChargesPayment Payor - ", ""));
							pkg.store();
							returnMap.put("error", errors);
							return returnMap;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return new HashMap();
	}

	/**
	 * Builds the carrier request for one tracking record and returns it under "request". When the
	 * ship via service code or the special services cannot be set up, it returns only the initial
	 * "error" text and no request. On success "error" is set to null. When the record is none of
	 * the three types and not in validate mode, there is no request at all.
	 */
	private static Map buildShipmentRequest(SalesOrderHeaderValue header, ShipmentTrackingValue tracking) {
		Map returnMap = new HashMap();
		Calendar theDate = Calendar.getInstance();
		
		returnMap.put("error", "There is a problem.");
	    
		if (masterTrackingNumber == null) {
			masterTrackingNumber = "";
		}
		
	    TransactionDetail transactionDetail = new TransactionDetail();
	    transactionDetail.setCustomerTransactionId(header.getFullOrderCode());
	    VersionId versionId = new VersionId("ship", 9, 0, 0);
	    RequestedShipment requestedShipment = new RequestedShipment();
	    
	    theDate.setTime(tracking.getDate("pickupDate"));
	    requestedShipment.setShipTimestamp(theDate);
	    requestedShipment.setDropoffType(DropoffType.REGULAR_PICKUP);
	    requestedShipment.setPackagingType(PackagingType.YOUR_PACKAGING);

	    String currentServiceCode = "";
	    // Any failure here, such as a missing ship via or a code ServiceType does not know,
	    // returns the map without a request.
	    try {
		    System.out.println("\nAfter Packaging Calc: " + header.getShipVia().getString("serviceCode") + "\n");
		    currentServiceCode = header.getShipVia().getString("serviceCode");
		    requestedShipment.setServiceType(ServiceType.fromString(currentServiceCode));
	    } catch (Exception e) {
	    	return returnMap;
	    }
	    
	    // COD is requested whenever codTypeCode is non-empty. Non-ground services receive it as a
	    // shipment-level service below; services whose code contains "GROUND" receive it on the
	    // package line item later.
	    String codType = tracking.getStringBlankIfNull("codTypeCode");
	    boolean doCod = !codType.isEmpty();
	    try {
			ShipmentSpecialServicesRequested shipmentSpecialServices = new ShipmentSpecialServicesRequested();
			ShipmentSpecialServiceType[] shipmentSpecialServiceType = null;
			shipmentSpecialServiceType = new ShipmentSpecialServiceType[1];
	
			// Return labels reverse the parties: the customer's ship-to address is the shipper,
			// and the from-address is the recipient. The shipment is a PENDING_SHIPMENT whose
			// label is emailed to the record's emailAddress and expires on expireDate.
			if (tracking.getIsReturnLabel()) {
				requestedShipment.setShipper(getShipper(header.getShipToAddress()));
				
				// for express returns, the ret label to address is the ship from address, not our on file address.
				requestedShipment.setRecipient(getShipper(fedex.getFromAddress(header, header.getDropShipVendor())));								
				
				shipmentSpecialServiceType[0] = ShipmentSpecialServiceType.PENDING_SHIPMENT;
				shipmentSpecialServices.setSpecialServiceTypes(shipmentSpecialServiceType);
				
				ReturnShipmentDetail rsd = new ReturnShipmentDetail();
				Rma rma = new Rma();
				rma.setNumber(header.getFullOrderCode());
				rma.setReason("This is why we are returning product.");
				rsd.setRma(rma);
				rsd.setReturnType(ReturnType.PENDING);
	
				ReturnEMailDetail red = new ReturnEMailDetail();
				System.out.println("phn1: " + requestedShipment.getShipper().getContact().getPhoneNumber());
				System.out.println("phn2: " + header.getShipToAddress().getPhone());
				
				// The ship-to phone is used as the merchant phone on the return email.
				red.setMerchantPhoneNumber(header.getShipToAddress().getPhone());
				rsd.setReturnEMailDetail(red);
				
				shipmentSpecialServices.setReturnShipmentDetail(rsd);
				
				PendingShipmentDetail psd = new PendingShipmentDetail();
				theDate.setTime(tracking.getDate("expireDate"));
	
				EMailLabelDetail eld = new EMailLabelDetail();
				eld.setNotificationEMailAddress(tracking.getStringBlankIfNull("emailAddress"));
				eld.setNotificationMessage("This is the shipment notification.");
				
				psd.setExpirationDate(theDate);
				psd.setType(PendingShipmentType.EMAIL);
				psd.setEmailLabelDetail(eld);
				
				shipmentSpecialServices.setPendingShipmentDetail(psd);
				
				requestedShipment.setSpecialServicesRequested(shipmentSpecialServices);
			} else {
				requestedShipment.setShipper(getShipper(fedex.getFromAddress(header, header.getDropShipVendor())));
				requestedShipment.setRecipient(getShipper(header.getShipToAddress()));
	
				// Non-ground COD is collected in USD for codAmount. The collection type is parsed
				// from codTypeCode, so that code must name a CodCollectionType.
				if (doCod && !currentServiceCode.contains("GROUND")) {
					shipmentSpecialServiceType[0] = ShipmentSpecialServiceType.COD;
					shipmentSpecialServices.setSpecialServiceTypes(shipmentSpecialServiceType);
					
					CodDetail codDetail = new CodDetail();		
					codDetail.setCollectionType(CodCollectionType.fromString(codType));
	
			     	Money codMoney = new Money();
			     	codMoney.setCurrency("USD");
			     	// new BigDecimal(double) keeps the double's exact binary value, so an amount
			     	// of 19.99 is sent as 19.989999999999998436805981327779591083526611328125.
			     	codMoney.setAmount(new BigDecimal(tracking.getDouble("codAmount").doubleValue()));
	
			     	codDetail.setCodCollectionAmount(codMoney);
				    shipmentSpecialServices.setCodDetail(codDetail);
				    
				    requestedShipment.setSpecialServicesRequested(shipmentSpecialServices);
				}						
			}
	    } catch (Exception e) {
	    	return returnMap;
	    }
	    
	    // Payment is set after the parties; customs below reuses its payor for duties.
	    requestedShipment.setShippingChargesPayment(getPayment(header));
	    
	    // Any service code containing "INTERNATIONAL" gets customs details built from fixed
	    // values. Duties are billed to the sender using the shipping-charges payor, the customs
	    // value is 100 USD, and there is one commodity line with fixed description, weight, price
	    // and harmonized code.
	    boolean isInternational = currentServiceCode.contains("INTERNATIONAL");
	    if (isInternational) {
			CustomsClearanceDetail customs = new CustomsClearanceDetail();
			customs.setDutiesPayment(new Payment());
			customs.getDutiesPayment().setPaymentType(PaymentType.SENDER);
			customs.getDutiesPayment().setPayor(requestedShipment.getShippingChargesPayment().getPayor());
			customs.setCustomsValue(new Money());
			customs.getCustomsValue().setAmount(new BigDecimal(100.0));
			customs.getCustomsValue().setCurrency("USD");
			customs.setDocumentContent(InternationalDocumentContentType.NON_DOCUMENTS);
			Commodity[] commodities = new Commodity[]{
					new Commodity()
				};
			commodities[0].setNumberOfPieces(new BigInteger("1"));
			commodities[0].setDescription("Books");
			commodities[0].setCountryOfManufacture("US");
			commodities[0].setWeight(new Weight());
			commodities[0].getWeight().setValue(new BigDecimal(1.0));
			commodities[0].getWeight().setUnits(WeightUnits.LB);
			commodities[0].setQuantity(new BigInteger("1"));
			commodities[0].setQuantityUnits("EA");
			commodities[0].setUnitPrice(new Money());
			commodities[0].getUnitPrice().setAmount(new BigDecimal(400.0));
			commodities[0].getUnitPrice().setCurrency("USD");
			commodities[0].setCustomsValue(new Money());
			commodities[0].getCustomsValue().setAmount(new BigDecimal(100.0));
			commodities[0].getCustomsValue().setCurrency("USD");
			commodities[0].setCountryOfManufacture("US");
			commodities[0].setHarmonizedCode("490199009100");
			
			customs.setCommodities(commodities);
			
			requestedShipment.setCustomsClearanceDetail(customs);
	    }
	    
		RequestedPackageLineItem rp = null;
	    // Each request carries exactly one package line item; multi-package shipments are sent as
	    // one request per package, tied together by the master tracking id.
	    RequestedPackageLineItem[] rps = new RequestedPackageLineItem[1];
	    rp = new RequestedPackageLineItem();
		Double insuredValue = tracking.getDouble("insuredValue");
		// A missing insured value is sent as 0 USD.
		if (insuredValue == null) { 
			insuredValue = new Double(0);
		}

		rp.setInsuredValue(new Money("USD", new BigDecimal(insuredValue)));
	    // weight, height, length and width must be non-null. Dimensions are truncated to whole
	    // inches through intValue, so 10.9 becomes 10.
	    rp.setWeight(new Weight(WeightUnits.LB, new BigDecimal(tracking.getDouble("weight").doubleValue())));
	    rp.setDimensions(
	        new Dimensions(
	            new BigInteger(new Integer(tracking.getDouble("height").intValue()).toString()),
	            new BigInteger(new Integer(tracking.getDouble("length").intValue()).toString()),
	            new BigInteger(new Integer(tracking.getDouble("width").intValue()).toString()),
	            LinearUnits.IN    
	        )
	    );
		
		// The signature option is built for every package but attached only in the branches below.
		// A blank code or "D" gives DIRECT, and I, A, N and S give their named types. Any other
		// code leaves the option type unset.
		PackageSpecialServicesRequested pssr = new PackageSpecialServicesRequested();
		PackageSpecialServiceType[] psst = new PackageSpecialServiceType[1];
		psst[0] = PackageSpecialServiceType.SIGNATURE_OPTION;
		pssr.setSpecialServiceTypes(psst);
	    
		SignatureOptionDetail sod = new SignatureOptionDetail();
		String signatureOption = tracking.getStringBlankIfNull("signatureOption");
		if (signatureOption.isEmpty() || signatureOption.equals("D")) {   // direct
			sod.setOptionType(SignatureOptionType.DIRECT);
		} else if (signatureOption.equals("I")) {    // indirect
			sod.setOptionType(SignatureOptionType.INDIRECT);
		} else if (signatureOption.equals("A")) {    // Adult
			sod.setOptionType(SignatureOptionType.ADULT);
		} else if (signatureOption.equals("N")) {    // no signature required
			sod.setOptionType(SignatureOptionType.NO_SIGNATURE_REQUIRED);
		} else if (signatureOption.equals("S")) {    // service default
			sod.setOptionType(SignatureOptionType.SERVICE_DEFAULT);
		} 
		pssr.setSignatureOptionDetail(sod);
		
		// Only shipments that belong to a multi-package run get incrementing sequence numbers; for
		// three packages they are 1, 2 and 3. The signature option goes only on the first package
		// that requires it. Return labels and call tags always go to the single-package branch.
		if (tracking.getIsShipment() && isMultiPackage) {
			currentPackageIndex++;
			
			rp.setSequenceNumber(new BigInteger("" + currentPackageIndex));
			
			if (tracking.getIsSignatureRequired() && !hasSignatureBeenSet) {
				rp.setSpecialServicesRequested(pssr);
				hasSignatureBeenSet = true;
			}
			
			// The first package announces the full package count. Later packages carry the master
			// tracking id with a count of 1. The id type is GROUND unless the service code
			// contains "EXPRESS", as in a code such as FEDEX_EXPRESS_SAVER.
			if (masterTrackingNumber.isEmpty()) {
				requestedShipment.setPackageCount(new BigInteger("" + packageCount));
			} else {
				System.out.println("\nSetting master tracking number: " + masterTrackingNumber + ".\n");
				
				TrackingId trackingId = new TrackingId();
				trackingId.setTrackingNumber(masterTrackingNumber);							
				trackingId.setTrackingIdType(TrackingIdType.GROUND);
				if (currentServiceCode.contains("EXPRESS")) {
					trackingId.setTrackingIdType(TrackingIdType.EXPRESS);
				}
				requestedShipment.setMasterTrackingId(trackingId);
				requestedShipment.setPackageCount(new BigInteger("1"));
			}
		} else {
			// A single package is always sequence 1 of 1 and gets the signature option whenever
			// the record requires one.
			rp.setSequenceNumber(new BigInteger("1"));							
			requestedShipment.setPackageCount(new BigInteger("1"));
					
			if (tracking.getIsSignatureRequired()) {
				rp.setSpecialServicesRequested(pssr);
			}
		}
        
		if (tracking.getIsCallTag() || tracking.getIsReturnLabel()) {
			rp.setItemDescription("Return");
		}
		
		System.out.println("\n\t-----------------------");
		System.out.println("\tShipment type: " + tracking.getRecordType());
		System.out.println("\tMulti Package: " + isMultiPackage);
		System.out.println("\tpackage seq: " + rp.getSequenceNumber());
		System.out.println("\tshipment pkg count: " + requestedShipment.getPackageCount());
		System.out.println("\ttracking: " + requestedShipment.getMasterTrackingId());
		System.out.println("\t-----------------------");
					
		// Three package references are attached: the shipment reference, the full order code as
		// invoice number, and the PO number. Missing values are sent as blanks.
		CustomerReference poNumber = new CustomerReference(CustomerReferenceType.P_O_NUMBER, header.getStringBlankIfNull("poNumber"));
		CustomerReference invoiceNumber = new CustomerReference(CustomerReferenceType.INVOICE_NUMBER, header.getFullOrderCode());
		CustomerReference customerReference = new CustomerReference(CustomerReferenceType.CUSTOMER_REFERENCE, tracking.getStringBlankIfNull("shipmentReference"));
	    rp.setCustomerReferences(new CustomerReference[]{customerReference, invoiceNumber, poNumber});
	    
		// Ground COD goes on the package. setSpecialServicesRequested replaces the signature
		// option set above, so a ground COD package carries no signature option.
		if (doCod && currentServiceCode.contains("GROUND")) {
			PackageSpecialServicesRequested codService = new PackageSpecialServicesRequested();
			PackageSpecialServiceType[] specialServiceType = null;
			specialServiceType = new PackageSpecialServiceType[1];																
			specialServiceType[0] = PackageSpecialServiceType.COD;
			codService.setSpecialServiceTypes(specialServiceType);
			
			CodDetail codDetail = new CodDetail();		
			codDetail.setCollectionType(CodCollectionType.fromString(codType));

     		Money codMoney = new Money();
     		codMoney.setCurrency("USD");
     		codMoney.setAmount(new BigDecimal(tracking.getDouble("codAmount").doubleValue()));

     		codDetail.setCodCollectionAmount(codMoney);
		    codService.setCodDetail(codDetail);
		    
		    rp.setSpecialServicesRequested(codService);
		} 

		System.out.println("\nCreating new tracking rec.\n");
		rps[0] = rp;
		System.out.println("\nPackaging Requests: " + rps.length + "\n");
	    requestedShipment.setRequestedPackageLineItems(rps);

		RateRequestType rt = null;
		try {
			// An unknown or missing rateTypeCode falls back to LIST rates.
			rt = RateRequestType.fromString(tracking.getString("rateTypeCode"));
		} catch (Exception e) {}
		if (rt == null) {
			rt = RateRequestType.LIST;
		}
		requestedShipment.setRateRequestTypes(new RateRequestType[]{rt});
	    requestedShipment.setPackageDetail(RequestedPackageDetailType.INDIVIDUAL_PACKAGES);
		System.out.println("\nSet total weight: " + tracking.get("weight") + "\n");
	    Weight weight = new Weight();
	    // The total weight equals this package's weight because each request holds a single
	    // package.
	    weight.setValue(new BigDecimal(tracking.getDouble("weight").doubleValue()));
	    weight.setUnits(WeightUnits.LB);
	    requestedShipment.setTotalWeight(weight);
	    
		// In validate mode a ValidateShipmentRequest is built with no label specification and
		// isThermalLabel is left unchanged.
		if (fedex.isValidate()) {
		    // Build the Validate Shipment Request
		    ValidateShipmentRequest request = new ValidateShipmentRequest();
		    request.setVersion(versionId);
		    request.setClientDetail(createClientDetail());
		    request.setWebAuthenticationDetail(createWebAuthenticationDetail());
		    request.setTransactionDetail(transactionDetail);
		    
		    request.setRequestedShipment(requestedShipment);
 			returnMap.put("request", request);
		} else {
			new HashMap();
			CustomerSpecifiedLabelDetail csld = new CustomerSpecifiedLabelDetail();
			
		    LabelSpecification labelSpecification = new LabelSpecification();
		    labelSpecification.setLabelFormatType(LabelFormatType.COMMON2D);
		    // A null or blank labelTypeCode falls back to LabelStockType.value6. An unrecognized
		    // code is not caught here and escapes to processShipment's per-package catch.
		    String labelType = tracking.getString("labelTypeCode");
		    LabelStockType label = null;
		    if (labelType != null && !labelType.isEmpty()) {
		    	label = LabelStockType.fromString(labelType);
		    }
		    if (label == null) {
		    	label = LabelStockType.value6;
		    }
		    
		    // Labels are PDF by default. A stock value containing "STOCK", such as STOCK_4X6,
		    // switches the label to EPL2 thermal output and sets isThermalLabel so the saved file
		    // ends in .epl. If that value also contains "DOC", a standard doc tab is added.
		    labelSpecification.setImageType(ShippingDocumentImageType.PDF);
		    isThermalLabel = false;
			if (label.getValue().contains("STOCK")) {
				isThermalLabel = true;
				labelSpecification.setImageType(ShippingDocumentImageType.EPL2); 
				labelSpecification.setLabelPrintingOrientation(LabelPrintingOrientationType.TOP_EDGE_OF_TEXT_FIRST);
				
				if (label.getValue().contains("DOC")) {
					DocTabContent dtc = new DocTabContent();
					dtc.setDocTabContentType(DocTabContentType.STANDARD);
					csld.setDocTabContent(dtc);
				}
			}

			// Three configurable label zones print the PO number, the full order code and the
			// shipment reference, each under a short header.
			ConfigurableLabelReferenceEntry clre1 = new ConfigurableLabelReferenceEntry();
			clre1.setZoneNumber(BigInteger.ONE);
			clre1.setHeader("Po");
			clre1.setLiteralValue(header.getStringBlankIfNull("poNumber"));
			
			ConfigurableLabelReferenceEntry clre2 = new ConfigurableLabelReferenceEntry();
			clre2.setZoneNumber(new BigInteger("2"));
			clre2.setHeader("Oid");
			clre2.setLiteralValue(header.getFullOrderCode());
			
			ConfigurableLabelReferenceEntry clre3 = new ConfigurableLabelReferenceEntry();
			clre3.setZoneNumber(new BigInteger("3"));
			clre3.setHeader("Ref");
			clre3.setLiteralValue(tracking.getStringBlankIfNull("shipmentReference"));
			
			csld.setConfigurableReferenceEntries(new ConfigurableLabelReferenceEntry[] {clre1, clre2, clre3});
			labelSpecification.setCustomerSpecifiedDetail(csld);
			labelSpecification.setLabelStockType(label);
			
			requestedShipment.setLabelSpecification(labelSpecification);

		    // The request class follows the record type. A call tag also gets its pickup window
		    // and return services through completeCallTagRequest, which must run after
		    // setRequestedShipment.
		    if (tracking.getIsShipment()) {
		        // Build the Process Shipment Request
		        ProcessShipmentRequest request = new ProcessShipmentRequest();
		        request.setVersion(versionId);
		        request.setClientDetail(createClientDetail());
		        request.setWebAuthenticationDetail(createWebAuthenticationDetail());
		        request.setTransactionDetail(transactionDetail);	        
		        request.setRequestedShipment(requestedShipment);
	 			returnMap.put("request", request);	
		    } else if (tracking.getIsCallTag()) {
		        // Build the Process Tag Request
		        ProcessTagRequest request = new ProcessTagRequest();
		        request.setVersion(versionId);
		        request.setClientDetail(createClientDetail());
		        request.setWebAuthenticationDetail(createWebAuthenticationDetail());
		        request.setTransactionDetail(transactionDetail);
		        
		        request.setRequestedShipment(requestedShipment);
		        completeCallTagRequest(request, header, tracking); 
	 			returnMap.put("request", request);
		    } else if (tracking.getIsReturnLabel()) {
		        CreatePendingShipmentRequest request = new CreatePendingShipmentRequest();
		        request.setVersion(versionId);
		        request.setClientDetail(createClientDetail());
		        request.setWebAuthenticationDetail(createWebAuthenticationDetail());
		        request.setTransactionDetail(transactionDetail);	        
		        request.setRequestedShipment(requestedShipment);
	 			returnMap.put("request", request);	
			}  	
		}
	    
		// The "error" key is cleared only once the build has got past every early return.
		returnMap.put("error", null);
		return returnMap;
	}
	
	private static void displayPackageInfo() {}

	/**
	 * Records the outcome of a shipment, return label or call-tag reply on the tracking record. It
	 * computes the expected delivery date, creates or updates the record with the tracking number,
	 * sets the charge, and saves the label files as linked documents. It returns the stored record
	 * for the first completed package. It returns null when the reply has no package details or
	 * any step throws, and that exception is printed.
	 */
	private static ShipmentTrackingValue processShipmentReply(SalesOrderHeaderValue header, CompletedShipmentDetail csd, ShipmentTrackingValue pkg) throws Exception {			
		System.out.println("Process Reply\n");
		try {
			
			String trackingNumber = "";
			String customerAccountNumber = fedex.getCustomerAccountNumber();
			if (customerAccountNumber == null) customerAccountNumber = "";
	
			DocumentStore documentStore = DocumentStore.getDocumentStore(header.getDelegator());
		
			CompletedPackageDetail[] cpd = csd.getCompletedPackageDetails();										
			Date expectedDate = null;
			Calendar tmpDate = null;
	
			// Ground transit time maps ONE_DAY through SIX_DAYS to 1 through 6 days added to
			// pickupDate. Any other value yields null, and unboxing it throws into the catch, so
			// the method returns null.
			if (pkg.getServiceCode().contains("GROUND")) {
				Map dayMap = new HashMap();
				dayMap.put("ONE_DAY", 1);
				dayMap.put("TWO_DAYS", 2);
				dayMap.put("THREE_DAYS", 3);
				dayMap.put("FOUR_DAYS", 4);
				dayMap.put("FIVE_DAYS", 5);
				dayMap.put("SIX_DAYS", 6);
				
				int days = (Integer)dayMap.get(csd.getRoutingDetail().getTransitTime().getValue());
				
				tmpDate = Calendar.getInstance();
				
				tmpDate.setTime(pkg.getDate("pickupDate"));
				tmpDate.add(Calendar.DAY_OF_YEAR, (Integer)days);
				
				// a delivery falling on a weekend moves to the following Monday
				if (tmpDate.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
					tmpDate.add(Calendar.DAY_OF_YEAR, 2);
				} else if (tmpDate.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
					tmpDate.add(Calendar.DAY_OF_YEAR, 1);		
				}
			
				expectedDate = tmpDate.getTime();
	
			} else {
				// Non-ground services take the delivery date from the reply's routing detail;
				// without one, expectedDate stays null.
				if (csd.getRoutingDetail() != null && csd.getRoutingDetail().getDeliveryDate() != null) {
					tmpDate = csd.getRoutingDetail().getDeliveryDate();
					tmpDate.add(Calendar.DAY_OF_YEAR, 1);
					expectedDate = csd.getRoutingDetail().getDeliveryDate().getTime();
				}
			}
			
			System.out.println("Package details: " + cpd.length + "\n");
	
			for (int i=0; i<cpd.length; i++) {
				// Only the first package in the response is stored.
				
				trackingNumber = cpd[i].getTrackingIds()[0].getTrackingNumber();
				System.out.println("Tracking # size: " + cpd[i].getTrackingIds().length);
				System.out.println("Tracking #: " + trackingNumber + " Form ID: " + cpd[i].getTrackingIds()[0].getFormId());
				System.out.println("\nRate details\n");
	
				// The record is created or updated by sequence number with the new tracking number
				// and expected date. pkg is replaced by the returned record, so the later set and
				// store calls act on it.
				Map m = new HashMap();
				m.put("rateType", pkg.get("rateTypeCode"));
				m.put("sequenceNumber", pkg.getLong("sequenceNumber"));
				m.put("trackingNumber", trackingNumber);
				m.put("expectedDate", expectedDate);
				
				pkg = header.createOrUpdateTrackingRecord(m);
	
				// rates from the reply are only taken when no customer account number is billed.
				if (customerAccountNumber.isEmpty()) {
	
					// Only shipments read rates. The first rate detail whose type
					// fedex.correctRateTypeCode accepts becomes totalShipCharge, and the loop then
					// stops.
					if (pkg.getIsShipment()) {
						PackageRateDetail[] prd = cpd[i].getPackageRating().getPackageRateDetails();
						System.out.println("Rate Details size: " + prd.length);
		
						for (int j=0; j < prd.length; j++) {						
							String fedexRateTypeCode = prd[j].getRateType().getValue();
							Money netChargeMoney = prd[j].getNetCharge();
					
							System.out.println(fedexRateTypeCode + " Net charge: " + netChargeMoney.getAmount().doubleValue());
							System.out.println("\tFedex charge: " + prd[j].getNetFedExCharge().getAmount());
							System.out.println("\tnet freight:  " + prd[j].getNetFreight().getAmount());
							System.out.println("\tsurcharges:   " + prd[j].getTotalSurcharges().getAmount());
							System.out.println("\ttaxes:        " + prd[j].getTotalTaxes().getAmount());
							
							if (fedex.correctRateTypeCode(fedexRateTypeCode) && netChargeMoney != null) {
								System.out.println(fedexRateTypeCode + " Net charge was: " + pkg.get("totalShipCharge") + "  is now: " + netChargeMoney.getAmount().doubleValue());
							
								pkg.set("totalShipCharge", new Double(netChargeMoney.getAmount().doubleValue()));
								break;
							} 
						}
					}
				} else {
					// When a customer account is billed, the charge is recorded as zero and that
					// account number is stored on the record.
					pkg.set("totalShipCharge", new Double("0"));
					pkg.set("customerAccountNumber", customerAccountNumber);
				}
	
				String fileName = "";
				// Labels are saved only for shipments and return labels; call tags get no label
				// document.
				if (pkg.getIsShipment() || pkg.getIsReturnLabel()) {
					System.out.println("Creating Shipping Label.");
					ShippingDocument sd = cpd[i].getLabel();
			        if (sd != null) {
			        	fileName = saveLabelToFile(sd, trackingNumber);
			        } 
					
			        // An empty file name means no label was returned or saving it failed, so no
			        // documents are created or linked.
			        if (!fileName.isEmpty()) {
						InputStream inputStream = new FileInputStream(fileName);
	
						// The document type comes from the file extension: "epl" maps to the EPL
						// content type, and anything else to PDF. addIfNeededDocumentType creates
						// the type when it does not yet exist.
						String suffix = fileName.substring(fileName.lastIndexOf(".") + 1);
						String contentType = "application/pdf";
						String typeName = "Portable Document Format";
						if (suffix.equalsIgnoreCase("epl")) {
							contentType = "text/epl";
							typeName = "Eltron Programming Language";
						} 
						
						DocumentTypeValue docType = documentStore.addIfNeededDocumentType(header.getDelegator(), suffix, typeName, contentType);
						
						System.out.println("Adding Shipping Label as Document: " + fileName);
						
						m = new HashMap();
						m.put("documentId", header.getDelegator().getNextSeqIdLong("Document"));
						m.put("fileName", fileName);							
						// The main label is identified by the tracking number plus "-ship", which
						// keeps it apart from the COD label stored under the bare tracking number.
						m.put("identifier", trackingNumber + "-ship");							
						m.put("documentTypeId", docType.getLong("documentTypeId"));
						m.put("operatorCode", "sunbelt");
						DocumentValue document = (DocumentValue)header.getDelegator().create("Document", m);
						System.out.println("\ncreated document:  " + m);
						
						documentStore.createNewDocument(document, inputStream);
						
						List<DocumentValue> shippingDocs = new ArrayList<DocumentValue>();
						shippingDocs.add(document);
						
						if (!pkg.getStringBlankIfNull("codTypeCode").isEmpty()) {
							System.out.println("Doing COD.: " + pkg.getServiceCode());
							
							ShippingDocument codLabel;
							// The COD return label is read from where COD was requested: the
							// package detail for ground services, and the shipment detail for all
							// others. It reuses the main label's document type because both files
							// get the same extension from getLabelExt.
							if (pkg.getServiceCode().contains("GROUND")) {
								codLabel = cpd[i].getCodReturnDetail().getLabel();
							} else {
								codLabel = csd.getCodReturnDetail().getLabel();
							}
							
							fileName = saveCodLabelToFile(codLabel, trackingNumber);
							
							inputStream = new FileInputStream(fileName);									
							m = new HashMap();
							m.put("documentId", header.getDelegator().getNextSeqIdLong("Document"));
							m.put("fileName", fileName);							
							m.put("identifier", trackingNumber);							
							m.put("documentTypeId", docType.getLong("documentTypeId"));
							m.put("operatorCode", "sunbelt-cod");
							document = (DocumentValue)header.getDelegator().create("Document", m);
							System.out.println("\ncreated document:  " + m);
							
							documentStore.createNewDocument(document, inputStream);
	
							shippingDocs.add(document);
						} 
	
						// All saved documents are linked to the tracking record before it is
						// stored.
						for (DocumentValue doc : shippingDocs) {
							pkg.linkToDocument(doc);
							System.out.println("Link Tracking record with detail lines.");
						}							
			        }
				}
				
				pkg.store();								
				return pkg;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			
		}
		
		return null;
	}
	
	private static Map processValidationReply(SalesOrderHeaderValue header, ShipmentReply reply, ShippingPackage pkg) throws Exception {
		Map returnMap = new HashMap();
				
		return returnMap;
	}
	
	/**
	 * Writes only the first part of the COD document to labelPath + "cod_label." + tracking number
	 * + "_0" + extension. For tracking number 123 with a thermal label, the name ends in
	 * "cod_label.123_0.epl". It returns "" when there are no parts. Write errors propagate to
	 * processShipmentReply's catch.
	 */
	private static String saveCodLabelToFile(ShippingDocument shippingDocument, String trackingNumber) throws Exception {										
	    ShippingDocumentPart[] sdparts = shippingDocument.getParts();
	    int index = 0;
        if(index < sdparts.length) {
            ShippingDocumentPart sdpart = sdparts[index];
            String codLabelFileName = new String (fedex.labelPath + "cod_label." + trackingNumber + "_" + index + ShipmentProcessing.getLabelExt());
            File codLabelFile = new File(codLabelFileName);
            FileOutputStream fos = new FileOutputStream(codLabelFile);
            fos.write(sdpart.getImage());
            fos.close();
            System.out.println("\nCod return label file name " + codLabelFile.getAbsolutePath());
            return codLabelFileName;
        } 
        return "";
	}
	
	/**
	 * Returns ".epl" when the last non-validate build chose thermal stock, and ".pdf" otherwise.
	 */
	private static String getLabelExt() {
		String ext = ".pdf";
		if (isThermalLabel) {
			ext = ".epl";
		}
		
		return ext;
	}
	
	/**
	 * Writes the first label part to labelPath + "shipping_label." + tracking number + "_0" +
	 * extension and returns that name. Any exception is printed and "" is returned, which makes
	 * processShipmentReply skip creating documents.
	 */
	private static String saveLabelToFile(ShippingDocument shippingDocument, String trackingNumber) throws Exception {										
		try {
		    ShippingDocumentPart[] sdparts = shippingDocument.getParts();
		    int index = 0;
	        if(index < sdparts.length) {
	            ShippingDocumentPart sdpart = sdparts[index];
	            String labelFileName = new String (fedex.labelPath + "shipping_label." + trackingNumber + "_" + index + getLabelExt());
	            File labelFile = new File(labelFileName);
	            FileOutputStream fos = new FileOutputStream(labelFile);
	            fos.write(sdpart.getImage());
	            fos.close();
	            System.out.println("\nlabel file name " + labelFile.getAbsolutePath());
	            return labelFileName;
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
			
		return "";
	}

	/**
	 * WARNING, NOTE and SUCCESS count as acceptable. A null severity, ERROR, FAILURE and any other
	 * severity return false.
	 */
	private static boolean isResponseOk(NotificationSeverityType notificationSeverityType) {
	    if (notificationSeverityType == null){
	        return false;
	    }
	    if (notificationSeverityType.equals(NotificationSeverityType.WARNING) 
		    ||	notificationSeverityType.equals(NotificationSeverityType.NOTE)
		    ||	notificationSeverityType.equals(NotificationSeverityType.SUCCESS)) {
	        return true;
	    }
	    return false;
	}
	
	/**
	 * Every request carries the configured account and meter numbers.
	 */
	private static ClientDetail createClientDetail() {
	    ClientDetail clientDetail = new ClientDetail();
	    clientDetail.setAccountNumber(fedex.accountNumber);
	    clientDetail.setMeterNumber(fedex.meterNumber);
	    return clientDetail;
	}
	
	/**
	 * The configured key and password authenticate every request.
	 */
	private static WebAuthenticationDetail createWebAuthenticationDetail() {	
	    WebAuthenticationCredential wac = new WebAuthenticationCredential();
	    wac.setKey(fedex.key);
	    wac.setPassword(fedex.password);
	    return new WebAuthenticationDetail(wac);
	}
	
	/**
	 * Prints each notification and returns the message of the first one with ERROR or FAILURE
	 * severity; later notifications are neither printed nor checked. A null or empty array, null
	 * entries and warnings all yield "", which callers read as success.
	 */
	private static String printNotifications(Notification[] notifications) {
	    System.out.println("Notifications:");
	    String errorMessage = "";
	    
	    if (notifications == null || notifications.length == 0) {
	        System.out.println("  No notifications returned");
	    }
	    for (int i = 0; notifications != null && i < notifications.length; i++) {
	        Notification n = notifications[i];
	        System.out.print("  Notification no. " + i + ": ");
	        if (n == null) {
	            System.out.println("null");
	            continue;
	        } else {
	            System.out.println("");
	        }
			NotificationSeverityType nst = n.getSeverity();
	
	        System.out.println("    Severity: " + (nst==null? "null" : nst.getValue()));
	        System.out.println("    Code: " + n.getCode());
	        System.out.println("    Message: " + n.getMessage());
	        System.out.println("    Source: " + n.getSource());
	        
	        String severity = (nst == null ? null : nst.getValue());
	        if (severity != null && (severity.equals("ERROR") || severity.equals("FAILURE"))) { 
	        	errorMessage = n.getMessage(); 
	        	break;
	        }
	    }    
	    return errorMessage;
	}
}
