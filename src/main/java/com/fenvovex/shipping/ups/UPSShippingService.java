/*
 * Implements the UPS carrier for the shipping framework over the UPS XML interface, offering
 * address validation and rate shopping. Both calls build two DOM documents, an access document
 * holding the credentials and a request document, serialize them back to back into one HTTP POST
 * body, and send it to the base URL from the dcs3.ups.url setting with /AV or /Rate appended.
 * UPSShippingServiceDigester turns each response into addresses or ShippingRates. Credentials come
 * from getLicenseInfo, which reads the warehouse's UPS carrier record and falls back to
 * company-wide attributes. Rate results are then filtered by the inherited hazardous shipping
 * rules and given box types and an address type.
 */
package com.fenvovex.shipping.ups;

import com.sun.org.apache.xerces.internal.dom.DocumentImpl;
import com.sun.org.apache.xml.internal.serialize.OutputFormat;
import com.sun.org.apache.xml.internal.serialize.XMLSerializer;
import com.fenvovex.rules.BaseValue;
import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.rules.OperatorValue;
import com.fenvovex.rules.SalesOrderHeaderValue;
import com.fenvovex.rules.ShipmentTrackingValue;
import com.fenvovex.rules.VendorValue;
import com.fenvovex.rules.WarehouseCarrierValue;
import com.fenvovex.shipping.PackagingCalculatorFactory;
import com.fenvovex.shipping.RatedPackage;
import com.fenvovex.shipping.ShippingPackage;
import com.fenvovex.shipping.ShippingRates;
import com.fenvovex.shipping.ShippingService;
import com.fenvovex.util.Address;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.ofbiz.entity.GenericEntityException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Wraps communication to United Parcel service web services using XML based API.
 *
 */
public class UPSShippingService extends ShippingService {

	/** Daily Pickup */
	public static String DAILY_PICKUP = "01";
	/** Customer Counter */
	public static String CUSTOMER_COUNTER = "03";
	/** One Time Pickup */
	public static String ONE_TIME_PICKUP = "06";
	/** On Call Air */
	public static String ON_CALL_AIR = "07";
	/** Suggested Retail */
	public static String SUGGESTED_RETAIL = "11";
	/** Letter Center */
	public static String LETTER_CENTER = "19";
	/** Air Service Center */
	public static String AIR_SERVICE = "20";

	/**
	 * Registers the pickup codes and label formats with the base class. Whatever getRateType
	 * returns is used as the default pickup type in rate requests, unless a warehouse carrier
	 * record overrides it.
	 */
	@SuppressWarnings("unchecked")
	public UPSShippingService() {
		// DAILY_PICKUP becomes the default rate type, so rate requests carry "01" as their
		// PickupType code unless setRateType changes it or the warehouse carrier has a
		// rateTypeCode.
		super.setRateType(DAILY_PICKUP);
        // The seven pickup constants are offered as the selectable rate types, in the order they
        // are declared above.
        super.setRateTypeList(Arrays.asList(new String[] {DAILY_PICKUP, CUSTOMER_COUNTER,ONE_TIME_PICKUP, ON_CALL_AIR,SUGGESTED_RETAIL,LETTER_CENTER,AIR_SERVICE}) );
        
        // These label format names are handed to the base class as-is; the code here never builds
        // labels from them.
        super.setLabelTypes(Arrays.asList(new String[] {
        		"PAPER_4X6",
        		"PAPER_4X8",
        		"PAPER_4X9",
        		"PAPER_7X4.75",
        		"PAPER_8.5X11_BOTTOM_HALF_LABEL",
        		"PAPER_8.5X11_TOP_HALF_LABEL",
        		"PAPER_LETTER",
        		"STOCK_4X6",
        		"STOCK_4X6.75_LEADING_DOC_TAB",
        		"STOCK_4X6.75_TRAILING_DOC_TAB",
        		"STOCK_4X8",
        		"STOCK_4X9_LEADING_DOC_TAB",
        		"STOCK_4X9_TRAILING_DOC_TAB"}));

        // The default label type must be one of the names in the list just registered.
        super.setLabelType("PAPER_4X6");
	}

    /**
     * Looks the code up in a freshly built map, so an unknown or null code returns null rather
     * than failing; for example "03" gives "GND" and "05" gives null.
     */
    public static String getWorldShipServiceCode(String numericCode){
        return getWorldShipServiceMap().get(numericCode);
    }

    /**
     * A new HashMap is built on every call, so callers may change the returned map without
     * affecting later lookups. The keys are two-digit numeric service codes and the values are
     * short WorldShip service codes.
     */
    public static Map<String,String> getWorldShipServiceMap(){
        Map<String,String> m = new HashMap<String,String>();
        m.put("01","1DA");
        m.put("02","2DA");
        m.put("03","GND");
        m.put("07","ND");
        m.put("08","EX");
        m.put("11","ST");
        m.put("12","3DS");
        m.put("13","1DP");
        m.put("14","1DM");
        m.put("54","EP");
        m.put("59","2DM");
        m.put("65","SV");
        return m;
    }

	/**
	 * The UPS requests read their credentials per warehouse (getLicenseInfo), so nothing is
	 * stored; true when the warehouse carrier record (or the company settings) give them all.
	 */
	public boolean setCredentials(BaseValue creds) {
		// A WarehouseCarrierValue contributes its warehouseCode, so that warehouse's record is
		// tried first. Any other kind of value passes null, which leaves only the company
		// attributes as the source.
		Map li = getLicenseInfo(creds instanceof WarehouseCarrierValue ? creds.getString("warehouseCode") : null);
		// getLicenseInfo always puts all three keys with non-null values, blank ones becoming "",
		// so these casts and isEmpty calls cannot hit null. Each value must be non-empty for true.
		return !((String) li.get("license")).isEmpty() && !((String) li.get("userId")).isEmpty() && !((String) li.get("password")).isEmpty();
	}

	/**
	 * The same "UPS" text is used as the carrierCode key when getLicenseInfo looks up the
	 * WarehouseCarrier record.
	 */
	public String getCarrierCode() {
		return "UPS";
	}

	public boolean createCallTag(SalesOrderHeaderValue orderHeader) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public boolean cancelCallTag(SalesOrderHeaderValue orderHeader, String trackingNumber) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

    
    /**
     * Checks credentials for the order's own warehouseCode. getShippingRates instead prefers the
     * customer's warehouse code, so the two can consult different warehouse records for the same
     * order.
     */
    public boolean setCredentials(SalesOrderHeaderValue orderHeader) {
		String license = "";
		String userId = "";
		String password = "";
		// getLicenseInfo never returns null and never stores null values, so the null checks below
		// only matter if that method changes. Its IllegalStateException on a database error is not
		// caught here.
		Map li = getLicenseInfo(orderHeader.getString("warehouseCode"));
    	if( li != null ){
    		license = (String)li.get("license");
    		userId = (String)li.get("userId");
    		password = (String)li.get("password");
    	}
    	
    	// Each of the three values must be non-empty; the first empty one decides false, and a map
    	// with all three filled gives true.
    	if (license==null || license.isEmpty()) {
    		return false;
    	}
    	if (userId==null || userId.isEmpty()) {
    		return false;
    	}
    	if (password==null || password.isEmpty()) {
    		return false;
    	}
		return true;
    }

	public List trackShipment(String trackingNumber) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public boolean cancelShipment(SalesOrderHeaderValue orderHeader, Long sequenceNumber) {
		// Resolves the order's tracking record for this sequence number and cancels by its
		// airTrackingNumber. That number is blank rather than null when the field is unset. No
		// record means false without any further call.
		ShipmentTrackingValue tracking = orderHeader.getTrackingRecord(sequenceNumber);
		if( tracking != null ){
			String trackingNumber = tracking.getStringBlankIfNull("airTrackingNumber");
			return cancelShipment(orderHeader,trackingNumber);
		}
		return false;
	}

	public boolean cancelShipment(SalesOrderHeaderValue orderHeader, String trackingNumber) {
		// TODO get this function to cancel the connection with the UPS servers.
		try{
			// Only the local shipment record found by tracking number is removed. Any exception,
			// including a null result from the lookup, is reported as false.
			orderHeader.getShipmentByTrackingNumber(trackingNumber).remove();
		}catch(Exception ex){
			return false;
		}
		return true;
	}

	public boolean createShipments(SalesOrderHeaderValue orderHeader) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public Map close(OperatorValue operator) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
     * Checks the service code of the rated shipment against the hazardous shipping rules.
     *
     * @param ratedShipment
     * @param details
     * @return
     */
    protected boolean isValidForHazardousShipping(UPSRatedShipment ratedShipment, List details) {
        // Only the service code of the rated shipment is passed on, so the base class decides by
        // service which shipments may carry the given details.
        return super.isValidForHazardousShipping(ratedShipment.getServiceCode(), details);
    }

	public boolean validateShipments(SalesOrderHeaderValue orderHeader) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * Returns a single-element list for a PO box address, and otherwise the UPS suggestions that
	 * differ from the input in city, state or zip. Each suggestion carries the input's street
	 * lines and a sequence code counting from "0". Only IOException is caught: the list holds
	 * whatever was built when it was thrown, and other exceptions propagate.
	 */
	public List getValidatedAddresses(Address shipToAddress) {
		List addresses = new LinkedList();
		try{
			Element e = null;
	        Element e1 = null;
	        Element e2 = null;
	        Node n = null;
			
			// The inherited PO box check short-circuits the UPS call entirely; its result becomes
			// the only entry of a fixed-size list.
			Address poAddress = checkForPoBox(shipToAddress);
			if(poAddress!=null){
				return Arrays.asList(new Address[] {poAddress});
			}
			Document xmlAccess = new DocumentImpl();
        	Document xmlRequest = new DocumentImpl();

        	// With no warehouse code, getLicenseInfo skips the warehouse lookup, so only the
        	// company attributes UPSLicense, UPSUserId and UPSPassword supply these values.
        	Map<String, String> m = getLicenseInfo();
			String licence = m.get("license");
			String userId = m.get("userId");
			String password = m.get("password");
			Element accessRoot = xmlAccess.createElement("AccessRequest");
            accessRoot.setAttribute("xml:lang", "en-US");


            //######## Ups access Request Element #######
            e = xmlAccess.createElementNS(null,"AccessLicenseNumber");
            n = xmlAccess.createTextNode(licence);
            e.appendChild(n);
            accessRoot.appendChild(e);
            e = xmlAccess.createElementNS(null,"UserId");
            n = xmlAccess.createTextNode(userId);
            e.appendChild(n);
            accessRoot.appendChild(e);

            e = xmlAccess.createElementNS(null,"Password");
            n = xmlAccess.createTextNode(password);
            e.appendChild(n);
            accessRoot.appendChild(e);
            xmlAccess.appendChild(accessRoot);

            //######## AddressValidationRequest Element
            Element requestRoot = xmlRequest.createElement("AddressValidationRequest");
            //---- Transaction Reference ----/
            e = xmlRequest.createElementNS(null,"Request");
            e1 = xmlRequest.createElementNS(null,"TransactionReference");
            e2 = xmlRequest.createElementNS(null,"CustomerContext");
            n = xmlRequest.createTextNode("Address Service");
            e2.appendChild(n);
            e1.appendChild(e2);
            e2 = xmlRequest.createElementNS(null,"XpciVersion");
            n = xmlRequest.createTextNode("1.0001");
            e2.appendChild(n);
            e1.appendChild(e2);
            e.appendChild(e1);
            requestRoot.appendChild(e);

            //----- RequestAction ----//
            e1 = xmlRequest.createElementNS(null,"RequestAction");
            n = xmlRequest.createTextNode("AV");
            e1.appendChild(n);
            e.appendChild(e1);
            // The Request element is already a child of requestRoot; under DOM rules appending an
            // existing child moves it, so the document still holds one Request element, now
            // containing RequestAction.
            requestRoot.appendChild(e);

            //---- Address ----/
            e = xmlRequest.createElementNS(null,"Address");
            e1 = xmlRequest.createElementNS(null,"City");
            // Only city, state and zip are sent for validation, and the same three fields are
            // compared in sameAddress when filtering the suggestions.
            n = xmlRequest.createTextNode(shipToAddress.getCity());
            e1.appendChild(n);
            e.appendChild(e1);

            e1 = xmlRequest.createElementNS(null,"StateProvinceCode");
            n = xmlRequest.createTextNode(shipToAddress.getState());
            e1.appendChild(n);
            e.appendChild(e1);

            e1 = xmlRequest.createElementNS(null,"PostalCode");
            n = xmlRequest.createTextNode(shipToAddress.getZip());
            e1.appendChild(n);
            e.appendChild(e1);
            requestRoot.appendChild(e);

            xmlRequest.appendChild(requestRoot);


            OutputFormat of = new OutputFormat("XML", null, true);
            // set indent mode to 1 else default is 4
            of.setIndent(1);
            of.setIndenting(true);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // create a serializer
            XMLSerializer serializer = new XMLSerializer(bos, of);
            serializer.asDOMSerializer();
            serializer.serialize(xmlAccess.getDocumentElement());
            // Both documents are serialized into the same buffer, one after the other. Measuring
            // the buffer after the access element gives the offset where the validation request
            // text starts.
            int accessLength = bos.toString().length();
            serializer.serialize(xmlRequest.getDocumentElement() );
            // This string holds the access XML followed by the request XML, and it becomes the
            // whole POST body.
            String generatedRequest = bos.toString();
            // the access part carries the credentials and stays out of the log
            System.out.println("The address verificn request XML is \n" + generatedRequest.substring(accessLength));

            //------------------------------------------------------
            //##### Connect to UPS and send the request ########
            URL url = new URL(CompanyInfo.getSetting("dcs3.ups.url", "https://wwwcie.ups.com/ups.app/xml") + "/AV");
            // The endpoint is the configured base URL plus "/AV". The default points at a UPS test
            // host when the dcs3.ups.url setting is absent.
            HttpURLConnection conn =  (HttpURLConnection) url.openConnection();
        	conn.setRequestMethod("POST");
        	conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setDoOutput(true);
            OutputStream outputStream = conn.getOutputStream();
            for(int i = 0 ; i < generatedRequest.length(); i++) {
                  outputStream.write(generatedRequest.charAt(i));
            }
            // Reading the response stream is what completes the exchange; an HTTP error status
            // surfaces here as an IOException, which the catch below logs.
            addresses = UPSShippingServiceDigester.digestAddress(conn.getInputStream() );
            List<Address> addList = (List<Address>)addresses;
            // The digested list is kept in addList while addresses is replaced by a new list that
            // collects only the suggestions that pass the filter below.
            addresses = new ArrayList<Address>();
            boolean first = true;
            int sequence = 0;
            
            // the first digested address is skipped, the rest are offered as suggestions
            for (Address add : addList) {
            	if (first) {
            	  first = false;
            	  continue;
            	}
            	// Suggestions equal to the input in city, state and zip, compared without case,
            	// are dropped. Example: input Springfield IL 62701 with digested entries [A,
            	// Springfield IL 62701, Shelbyville IL 62565]. A is skipped as the first entry,
            	// the second is dropped as identical, and the third is kept with sequence code
            	// "0".
            	if(!sameAddress(add, shipToAddress)){
	            	// UPS validates only city, state and zip, so the street lines are copied from
	            	// the input before setFullAddress rebuilds the combined text.
	            	add.setAddress1(shipToAddress.getAddress1());
	            	add.setAddress2(shipToAddress.getAddress2());
	            	add.setAddress3(shipToAddress.getAddress3());
	            	add.setAddress4(shipToAddress.getAddress4());
	            	add.setSequenceCode("" + sequence);
	            	add.setFullAddress();
	            	addresses.add(add);
	            	sequence = sequence + 1;
            	}
            }
		}catch(IOException ex){
		    Logger.getLogger(UPSShippingService.class.getName()).log(Level.SEVERE, null, ex);
		    System.out.println("error in digesting" + addresses.toString());
		}
		System.out.println("Digested addresses: " + addresses.size() + "  "  + addresses.toString() );
		return addresses;
	}
	
	/**
	 * Null is treated as the empty string and case is ignored, so null matches "" and
	 * "springfield" matches "SPRINGFIELD".
	 */
	private static boolean matchingStrings(String s1, String s2) {
		if (s1 == null) {
			s1 = "";
		}
		if (s2 == null) {
			s2 = "";
		}
		return s1.equalsIgnoreCase(s2);
	}
	
	/**
	 * Two nulls count as the same address and one null as different. Otherwise only city, state
	 * and zip are compared, through matchingStrings, and the street lines never affect the result.
	 */
	private static boolean sameAddress(Address currentAdd, Address suggestedAdd ){
		if ((currentAdd == null && suggestedAdd == null)) {
			return true;
		} else if ((currentAdd == null && suggestedAdd != null)) {
			return false;
		} else if ((currentAdd != null && suggestedAdd == null)) {
			return false;
		}
		if  (!matchingStrings(currentAdd.getCity(),suggestedAdd.getCity())) {
			return false;
	    }
	    if (!matchingStrings(currentAdd.getState(),suggestedAdd.getState())) {
	    	return false;
	    }
	    if (!matchingStrings(currentAdd.getZip(),suggestedAdd.getZip())) {
	    	return false;
	    }
		return true;	
	}

    /**
     * Sends a Shop rate request covering every package the packaging calculator makes from the
     * order details. Services not allowed by the hazardous rules are removed from the digested
     * rates, and box types are copied onto the rated packages. Any exception before digesting
     * leaves the method returning null. The first remaining shipment also rewrites the caller's
     * shipToAddress address type.
     */
    public ShippingRates getShippingRates(SalesOrderHeaderValue orderHeader, Address shipToAddress, VendorValue vendor) {
    	ShippingRates sRates = null;
    	Address companyAddress = null;
    	Address tempAddress = null;
    	List details = new LinkedList();
    	try {
    		// The origin address comes from the inherited getFromAddress and depends on the
    		// vendor; it fills the Shipper address below, whose country is always sent as US.
    		companyAddress = getFromAddress(orderHeader, vendor);
    		
    		// The customer's warehouse code takes precedence, and the order's own code is used
    		// only when the customer's is blank. That code selects the credentials.
    		String warehouseCode = orderHeader.getCustomer().getStringBlankIfNull("warehouseCode");
    		if( warehouseCode.isEmpty() ){
    			warehouseCode = orderHeader.getStringBlankIfNull("warehouseCode");
    		}
    		
    		// The vendor only narrows the packages being rated. The hazardous check further down
    		// uses orderHeader.getDetail(), not this filtered list.
    		if( vendor == null ){
    			// No selected vendor, include all shipping details
    			details.addAll(orderHeader.getShippingDetail());
    		}else{
    			// Just include details for the selected vendor
    			details = orderHeader.getDetailsFromVendor(vendor);
    		}
    	    Element e = null;
            Element e1 = null;
            Element e2 = null;
            Element e3 = null;
            Element e4 = null;
            Node n = null;
            Document xmlAccess = new DocumentImpl();
            Document xmlRequest = new DocumentImpl();

            // getLicenseInfo returns blank strings rather than nulls for missing values, so the
            // text nodes below always get a non-null argument.
            Map<String, String> m = getLicenseInfo(warehouseCode);
            String licence = m.get("license");
			String userId = m.get("userId");
			String password = m.get("password");
			WarehouseCarrierValue warehouseCarrier = orderHeader.getWarehouseCarrier();
			String shipperNumber = null;
			// The pickup type starts as the service's rate type and is replaced by the warehouse
			// carrier's rateTypeCode when that field is non-blank after trimming. The untrimmed
			// value is what gets sent.
			String pickupType = getRateType();
			
			if( warehouseCarrier != null ){
				shipperNumber = warehouseCarrier.getString("shipperNumber");
				if( warehouseCarrier.getString("rateTypeCode") != null && !warehouseCarrier.getString("rateTypeCode").trim().isEmpty() ){
					pickupType = warehouseCarrier.getString("rateTypeCode");
				}
			}
			// The warehouse carrier's shipperNumber is used when present. Otherwise the fixed text
			// shown goes into the ShipperNumber element.
			if( shipperNumber == null || shipperNumber.isEmpty() )shipperNumber = "SHIPPER_NUMBER";
            Element accessRoot = xmlAccess.createElement("AccessRequest");
            accessRoot.setAttribute("xml:lang", "en-US");


            //######## Ups access Request Element #######
            e = xmlAccess.createElementNS(null,"AccessLicenseNumber");
            n = xmlAccess.createTextNode(licence);
            e.appendChild(n);
            accessRoot.appendChild(e);

            e = xmlAccess.createElementNS(null,"UserId");
            n = xmlAccess.createTextNode(userId);
            e.appendChild(n);
            accessRoot.appendChild(e);

            e = xmlAccess.createElementNS(null,"Password");
            n = xmlAccess.createTextNode(password);
            e.appendChild(n);
            accessRoot.appendChild(e);
            xmlAccess.appendChild(accessRoot);

            //######## RatingServiceSelectionRequest Element
            Element requestRoot = xmlRequest.createElement("RatingServiceSelectionRequest");
            //---- Transaction Reference ----/
            e = xmlRequest.createElementNS(null,"Request");
            e1 = xmlRequest.createElementNS(null,"TransactionReference");
            e2 = xmlRequest.createElementNS(null,"CustomerContext");
            n = xmlRequest.createTextNode("Rating and Service");
            e2.appendChild(n);
            e1.appendChild(e2);
            e2 = xmlRequest.createElementNS(null,"XpciVersion");
            n = xmlRequest.createTextNode("1.0");
            e2.appendChild(n);
            e1.appendChild(e2);
            e.appendChild(e1);

            //----- RequestAction ----//
            e1 = xmlRequest.createElementNS(null,"RequestAction");
            n = xmlRequest.createTextNode("Rate");
            e1.appendChild(n);
            e.appendChild(e1);
            //----- RequestOption ----//
            e1 = xmlRequest.createElementNS(null,"RequestOption");
            // The "Shop" option asks for rates across the available services rather than one named
            // service, which is why the response is a list of rated shipments to filter.
            n = xmlRequest.createTextNode("Shop");
            e1.appendChild(n);
            e.appendChild(e1);
            requestRoot.appendChild(e);

            //----- PickupType -------//
            e = xmlRequest.createElementNS(null,"PickupType");
            e1 = xmlRequest.createElementNS(null,"Code");
            n = xmlRequest.createTextNode(pickupType);
            e1.appendChild(n);
            e.appendChild(e1);
            e1 = xmlRequest.createElementNS(null,"Description");
            n = xmlRequest.createTextNode("Daily Pickup");
            e1.appendChild(n);
            e.appendChild(e1);
            requestRoot.appendChild(e);

            //------ Shipment ------- //
            e = xmlRequest.createElementNS(null,"Shipment");
            e1 = xmlRequest.createElementNS(null,"Description");

            n = xmlRequest.createTextNode(orderHeader.getString("poNumber") + " Via Online Purchase");
            e1.appendChild(n);
            e.appendChild(e1);
            //--------- Shipper
           
            e1 = xmlRequest.createElementNS(null,"Shipper");
            e2 = xmlRequest.createElementNS(null,"ShipperNumber");
            n = xmlRequest.createTextNode(shipperNumber);
            e2.appendChild(n);
            e1.appendChild(e2);
            e2 = xmlRequest.createElementNS(null,"Address");
            e3 = xmlRequest.createElementNS(null,"AddressLine1");
            n = xmlRequest.createTextNode(companyAddress.getAddress1());
            e3.appendChild(n);
            e2.appendChild(e3);
            e3 = xmlRequest.createElementNS(null,"AddressLine2");
            n = xmlRequest.createTextNode(companyAddress.getAddress2());
            e3.appendChild(n);
            e2.appendChild(e3);
            e3 = xmlRequest.createElementNS(null,"AddressLine3");
            n = xmlRequest.createTextNode(companyAddress.getAddress3());
            e3.appendChild(n);
            e2.appendChild(e3);
            e3 = xmlRequest.createElementNS(null,"City");
            n = xmlRequest.createTextNode(companyAddress.getCity());
            e3.appendChild(n);
            e2.appendChild(e3);
            e3 = xmlRequest.createElementNS(null,"StateProvinceCode");
            n = xmlRequest.createTextNode(companyAddress.getState());
            e3.appendChild(n);
            e2.appendChild(e3);
            e3 = xmlRequest.createElementNS(null,"PostalCode");
            n = xmlRequest.createTextNode(companyAddress.getZip());
            e3.appendChild(n);
            e2.appendChild(e3);
            e3 = xmlRequest.createElementNS(null,"CountryCode");
            n = xmlRequest.createTextNode("US");
            e3.appendChild(n);
            e2.appendChild(e3);
            e1.appendChild(e2);
            e.appendChild(e1);
            //---------- ShipTo
            e1 = xmlRequest.createElementNS(null,"ShipTo");
            e2 = xmlRequest.createElementNS(null,"CompanyName");
            n = xmlRequest.createTextNode(shipToAddress.getLine0());
            e2.appendChild(n);
            e1.appendChild(e2);
            e2 = xmlRequest.createElementNS(null,"AttentionName");
            n = xmlRequest.createTextNode(shipToAddress.getLine1());
            e2.appendChild(n);
            e1.appendChild(e2);
            e2 = xmlRequest.createElementNS(null,"PhoneNumber");
            n = xmlRequest.createTextNode(shipToAddress.getPhone());
            e2.appendChild(n);
            e1.appendChild(e2);
            e2 = xmlRequest.createElementNS(null,"Address");
            e3 = xmlRequest.createElementNS(null,"AddressLine1");
            n = xmlRequest.createTextNode(shipToAddress.getAddress1());
            e3.appendChild(n);
            e2.appendChild(e3);
            e3 = xmlRequest.createElementNS(null,"AddressLine2");
            n = xmlRequest.createTextNode(shipToAddress.getAddress2());
            e3.appendChild(n);
            e2.appendChild(e3);
            e3 = xmlRequest.createElementNS(null,"AddressLine3");
            n = xmlRequest.createTextNode(shipToAddress.getAddress3());
            e3.appendChild(n);
            e2.appendChild(e3);
            e3 = xmlRequest.createElementNS(null,"City");
            n = xmlRequest.createTextNode(shipToAddress.getCity());
            e3.appendChild(n);
            e2.appendChild(e3);
            e3 = xmlRequest.createElementNS(null,"StateProvinceCode");
            n = xmlRequest.createTextNode(shipToAddress.getState());
            e3.appendChild(n);
            e2.appendChild(e3);
            e3 = xmlRequest.createElementNS(null,"PostalCode");
            n = xmlRequest.createTextNode(shipToAddress.getZip());
            e3.appendChild(n);
            e2.appendChild(e3);
            e3 = xmlRequest.createElementNS(null,"CountryCode");
            n = xmlRequest.createTextNode(shipToAddress.getCountryCode());
            e3.appendChild(n);
            e2.appendChild(e3);
            // UPS reads the residential flag from the mere presence of this empty element, so it
            // is added only for residential addresses and omitted otherwise.
            if (shipToAddress.getIsResidentialAddress()) {
            	e3 = xmlRequest.createElementNS(null,"ResidentialAddressIndicator");
            	e2.appendChild(e3);
            }
            e1.appendChild(e2);
            e.appendChild(e1);
            // The order of this list matters: after digesting, rated package j is matched to
            // package j of this list by position to copy its box type.
            List packages = PackagingCalculatorFactory.getPackagingCalculator().getShippingPackages(details);
            for( int i = 0; i < packages.size(); i++ ){
            	ShippingPackage shippedPackage = (ShippingPackage)packages.get(i);
            	//-----------Package
            	e1 = xmlRequest.createElementNS(null,"Package");
            	e2 = xmlRequest.createElementNS(null,"PackagingType");
            	e3 = xmlRequest.createElementNS(null,"Code");
            	n = xmlRequest.createTextNode("02");
            	e3.appendChild(n);
            	e2.appendChild(e3);
            	e3 = xmlRequest.createElementNS(null,"Description");
            	n = xmlRequest.createTextNode("Some Items Online Purchase");
            	e3.appendChild(n);
            	e2.appendChild(e3);
            	e1.appendChild(e2);
            	e2 = xmlRequest.createElementNS(null,"Description");
            	n = xmlRequest.createTextNode("Orderpoint system - Packaging");
            	e2.appendChild(n);
            	e1.appendChild(e2);
            	
            	// A ship-ready box gets Dimensions only when length, width and depth are all
            	// non-null and non-zero; a 12 x 0 x 8 box is sent by weight alone. Any other
            	// package gets Dimensions as soon as it has a box type.
            	boolean addDimensions = false;
            	if( shippedPackage.getIsShipReadyBox() ){
            		Double length = shippedPackage.getBoxLength();
            		Double width = shippedPackage.getBoxWidth();
            		Double depth = shippedPackage.getBoxDepth();
            		if( length != null && length != 0.0d && width != null && width != 0.0d && depth != null && depth != 0.0d ){addDimensions = true;}
            	}else if( shippedPackage.getBoxType()!= null ){
            		addDimensions = true;
            	}
            	if( addDimensions ){
	            	e2 = xmlRequest.createElementNS(null,"Dimensions");
	            	e3 = xmlRequest.createElementNS(null,"UnitOfMeasurement");
	            	e4 = xmlRequest.createElementNS(null,"Code");
	            	n = xmlRequest.createTextNode("IN");
	            	e4.appendChild(n);
	            	e3.appendChild(e4);
	            	e2.appendChild(e3);
	            	e3 = xmlRequest.createElementNS(null,"Length");
	            	n = xmlRequest.createTextNode(Double.toString(shippedPackage.getBoxLength()));
	            	e3.appendChild(n);
	            	e2.appendChild(e3);
	            	e3 = xmlRequest.createElementNS(null,"Width");
	            	n = xmlRequest.createTextNode(Double.toString(shippedPackage.getBoxWidth()));
	            	e3.appendChild(n);
	            	e2.appendChild(e3);
	            	e3 = xmlRequest.createElementNS(null,"Height");
	            	n = xmlRequest.createTextNode(Double.toString(shippedPackage.getBoxDepth()));
	            	e3.appendChild(n);
	            	e2.appendChild(e3);
	            	e1.appendChild(e2);
            	}
            	e2 = xmlRequest.createElementNS(null,"PackageWeight");
            	e3 = xmlRequest.createElementNS(null,"UnitOfMeasurement");
            	e4 = xmlRequest.createElementNS(null,"Code");
            	n = xmlRequest.createTextNode("LBS");
            	e4.appendChild(n);
            	e3.appendChild(e4);
            	e2.appendChild(e3);
            	e3 = xmlRequest.createElementNS(null,"Weight");
            	Double weight = shippedPackage.getBoxWeight();
            	// Weights of one pound or less are sent as 1. For example 0.4 becomes 1.0 before
            	// it is passed to CompanyInfo.round with a precision argument of 2, and the
            	// result's double value becomes the Weight text.
            	if( weight <= 1d )weight = 1d;
            	n = xmlRequest.createTextNode(Double.toString(orderHeader.getCompanyInfo().round(2,weight).doubleValue()));
            	e3.appendChild(n);
            	e2.appendChild(e3);
            	e1.appendChild(e2);
            	
            	// The empty AdditionalHandling element is what marks the package for special
            	// handling; packages without the flag omit it.
            	if( shippedPackage.getIsSpecialHandlingNeeded() ){
            		e2 = xmlRequest.createElementNS(null,"AdditionalHandling");
            		e1.appendChild(e2);
            	}
            	e.appendChild(e1);
            }

            // An empty ShipmentServiceOptions element is still added, so no optional services are
            // requested.
            e1 = xmlRequest.createElementNS(null,"ShipmentServiceOptions");
            e.appendChild(e1);
            requestRoot.appendChild(e);
            
            xmlRequest.appendChild(requestRoot);


            OutputFormat of = new OutputFormat("XML", null, true);
            // set indent mode to 1 else default is 4
            of.setIndent(1);
            of.setIndenting(true);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // create a serializer
            XMLSerializer serializer = new XMLSerializer(bos, of);
            serializer.asDOMSerializer();
            serializer.serialize(xmlAccess.getDocumentElement());
            // The offset where the rating request starts in the shared buffer; the log line below
            // prints only the text after it.
            int accessLength = bos.toString().length();
            serializer.serialize(xmlRequest.getDocumentElement() );
            String generatedRequest = bos.toString();
            // the access part carries the credentials and stays out of the log
            System.out.println("The request XML is \n" + generatedRequest.substring(accessLength));

            //------------------------------------------------------
            //##### Connect to UPS and send the request ########
            URL url = new URL(CompanyInfo.getSetting("dcs3.ups.url", "https://wwwcie.ups.com/ups.app/xml") + "/Rate");
            // Same base URL setting as address validation, with "/Rate" appended.
            HttpURLConnection conn =  (HttpURLConnection) url.openConnection();
        	conn.setRequestMethod("POST");
        	conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setDoOutput(true);
            OutputStream outputStream = conn.getOutputStream();
            for(int i = 0 ; i < generatedRequest.length(); i++) {
                  outputStream.write(generatedRequest.charAt(i));
            }

            // Each response line is echoed to stdout and appended without its line break. The
            // joined text is then turned back into bytes with the platform charset for the
            // digester.
            StringBuffer buff1 = new StringBuffer();
            BufferedReader in =        new BufferedReader( new InputStreamReader( conn.getInputStream() ) );
            String lineIn     = null;
            while( (lineIn = in.readLine()) != null )
            {
               System.out.println(lineIn);
               buff1.append(lineIn);
            }
            InputStream bis  = new ByteArrayInputStream(buff1.toString().getBytes());
            sRates = UPSShippingServiceDigester.digestRates(bis);

            // drop rated shipments whose service is not valid for hazardous shipping
            ListIterator iterator = sRates.getRatedShipments().listIterator();
            while (iterator.hasNext()) {
            	UPSRatedShipment rShip = (UPSRatedShipment) iterator.next();
            	if(!isValidForHazardousShipping(rShip,orderHeader.getDetail())){
            	   sRates.setHazardousShippingMessage(true); // flag so an appropriate message can be displayed for the removed shipment
            	   iterator.remove();
            	}
            }
            for( int i = 0; i < sRates.getRatedShipments().size(); i++ ){
            	UPSRatedShipment rShip = (UPSRatedShipment)sRates.getRatedShipments().get(i);
            	// Only the first shipment left after filtering sets the address type, so when
            	// every service was removed the caller's address is left unchanged.
            	if( i == 0 ){
            		try{
            			rShip.setAddressType(( shipToAddress.getIsResidentialAddress() ? "R" : "B" ));
            			// when shipToAddress was created from customer make sure we have it right.
            			rShip.getValidHTMLWarnings(); //forces our translation of the residential indicator
            			// The shipment's translated address type is written back into the caller's
            			// shipToAddress, so the caller's object changes as a side effect. A
            			// failure here is printed and the rates are still returned.
            			shipToAddress.setAddressType(rShip.getAddressType());
            			System.out.println(" Changing the Ship To Address Type to " + rShip.getAddressType());
            			
            		}catch(Exception exc){System.out.println("ERROR In setting ship to address type " + exc.getMessage());}
            	}
        		// Box types are copied by position, relying on UPS returning rated packages in the
        		// same order the Package elements were written.
        		for( int j = 0; j < rShip.getRatedPackages().size(); j++ ){
        			ShippingPackage shippedPackage = (ShippingPackage)packages.get(j);
        			((RatedPackage)rShip.getRatedPackages().get(j)).setBoxType(shippedPackage.getBoxType());
        		}
            }
            System.out.println("Digested "  + sRates.toString() );
            System.out.println("Digested Errors ? response " + sRates.getResponseDescription() + " codes " + sRates.getErrorCodes()  + "errors" + sRates.getErrors());
    	} catch (SocketTimeoutException toe) {
    		System.out.println("Connection to UPS timed out - internet connection issue or server at UPS down");
    		toe.printStackTrace();
        } catch (Exception e) {
    		System.out.println("ERROR OCCURED IN SHIP INFO retrival");
    		e.printStackTrace();
    	}
    	return sRates;
    }

    private Map<String, String> getLicenseInfo(){return getLicenseInfo(null);}

	/**
	 * Warehouse credentials are used only when all three fields are non-blank. If the record is
	 * missing or any field is blank, each company attribute that is non-blank overwrites its
	 * field. Example: the record has accessUserId and accessPassword but no license, and the
	 * company has UPSLicense and UPSUserId; the result is the company license and user id with the
	 * warehouse password. Values that are still missing stay "".
	 */
	private Map<String, String> getLicenseInfo(String warehouseCode) {
    	String licence = "";
		String userId = "";
		String password = "";
    	CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(getDelegator());
		try {
			WarehouseCarrierValue value = null;
			if( warehouseCode != null && !warehouseCode.isEmpty() ){
				Map m = new HashMap();
				m.put("carrierCode", "UPS");
				m.put("warehouseCode", warehouseCode);
				// The WarehouseCarrier row is keyed by carrier code and warehouse code together,
				// so each warehouse can hold its own UPS credentials.
				value = (WarehouseCarrierValue)getDelegator().findByPrimaryKey("WarehouseCarrier", m);
			}
			
			boolean invalid = false;
			if (value != null) {
				String tmpString = value.getString("accessUserId");
				// A value counts as present only when non-blank after trimming, but the untrimmed
				// value is what is kept.
				if ((tmpString != null) && (tmpString.trim().length() > 0)) {
					userId = tmpString;
				} else invalid = true;
				tmpString = value.getString("accessPassword");
				if ((tmpString != null) && (tmpString.trim().length() > 0)) {
					password = tmpString;
				} else invalid = true;
				tmpString = value.getString("accessLicenseCode");
				if ((tmpString != null) && (tmpString.trim().length() > 0)) {
					licence = tmpString;
				} else invalid = true;
			}
			
			// fall back to the company wide UPS settings
			if(value == null || invalid) {
				String tmpString = companyInfo.getAttributeValue("UPSLicense");
				if ((tmpString != null) && (tmpString.trim().length() > 0)) {
					licence = tmpString;
				}
				tmpString = companyInfo.getAttributeValue("UPSUserId");
				if ((tmpString != null) && (tmpString.trim().length() > 0)) {
					userId = tmpString;
				}
				tmpString = companyInfo.getAttributeValue("UPSPassword");
				if ((tmpString != null) && (tmpString.trim().length() > 0)) {
					password = tmpString;
				}
			}
		} catch (GenericEntityException exp) {
			System.out.println("Error Access Database " + exp.getMessage());
			exp.printStackTrace();
			// Database errors are printed and rethrown as IllegalStateException, which callers
			// such as setCredentials do not catch.
			throw new IllegalStateException("Error Access Database " + exp.getMessage());
		}
		// All three keys are always present with non-null values, which callers rely on when they
		// call isEmpty or create text nodes without checks.
		Map<String, String> m = new HashMap<String, String>();
		m.put("license", licence);
		m.put("userId", userId);
		m.put("password", password);
		return m;
	}
}
