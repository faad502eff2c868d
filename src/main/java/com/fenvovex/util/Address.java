/*
 * Holds one postal address as separate fields and turns it into a printable block of up to six
 * lines. Each constructor copies columns from one kind of record (bank, company, vendor, customer,
 * division, warehouse, several ship-to kinds, or a validated street address) into address1–4,
 * city, state, zip, country and tax or route codes, then calls setFullAddress to build the
 * fullAddress line list. The line getters, getJSONObject and the phone/fax add methods all read or
 * extend that list, so it must be built before they are used; the no-argument constructor leaves
 * it null. Phone and fax lines are either appended or dropped into the lowest blank of six slots,
 * and flags stop each from being added twice. setAddressType writes a residential or business
 * choice back to the customer or ship-to record kept by the matching constructor.
 */
package com.fenvovex.util;

import com.fenvovex.rules.BankValue;
import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.rules.CountryValue;
import com.fenvovex.rules.CustomerValue;
import com.fenvovex.rules.DisplayVendorValue;
import com.fenvovex.rules.DivisionValue;
import com.fenvovex.rules.HistoryShipToValue;
import com.fenvovex.rules.MiscVendorValue;
import com.fenvovex.rules.MultiPageValue;
import com.fenvovex.rules.PurchaseOrderShipToValue;
import com.fenvovex.rules.SalesOrderShipToValue;
import com.fenvovex.rules.ShipToValue;
import com.fenvovex.rules.VendorValue;
import com.fenvovex.rules.WarehouseValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.ofbiz.entity.GenericEntityException;

public class Address extends SunbeltMap {
    
    /**
     * Values for setPhoneFaxPosition: NEXT_LINE appends phone/fax lines right after the address
     * lines, and any other value, including this default, places them in the lowest blank slot of
     * a six-line block.
     */
    public static int LAST_LINE = 0;
    public static int NEXT_LINE = 1;
    
    private String address1;
    private String address2;
    private String address3;
    private String address4;
    private String city;
    private String state;
    private String zip;
    private String stateTaxCode;
    private String countyTaxCode;
    private String cityTaxCode;
    private String routeCode;
    private String sequenceCode;
    private String countryCode = "US";
    private String phone;
    private String fax;
    /**
     * Set once the combined phone/fax line has been handled, even if that line was empty; while
     * set, the separate phone and fax adds do nothing.
     */
    private boolean addedPhoneFax = false;
    private boolean addedPhone = false;
    private boolean addedFax = false;
    private boolean residentialAddress = false;
    private boolean insufficient = false;
    private int phoneFaxPosition = LAST_LINE;
    /**
     * Printable lines built by setFullAddress, holding only non-blank parts, so a missing address2
     * does not leave a gap. It stays null until setFullAddress runs, and the phone/fax add methods
     * grow it afterwards.
     */
    List fullAddress;
    private List<String> addressErrors = new ArrayList<String>();
    /**
     * Kept only by the customer and generic ship-to constructors so setAddressType can store the
     * address type back on that record.
     */
    CustomerValue customerValue = null;
    ShipToValue shipToValue = null;
    
    /**
     * Compares the four street lines, the three tax codes, city, state, zip and phone through the
     * lenient string test below. Fax, country, route and sequence codes and the residential flag
     * are not part of the comparison.
     */
    public boolean equals(Address address) {
        if (!equals(this.getAddress1(), address.getAddress1())) {
            return false;
        }
        if (!equals(this.getAddress2(), address.getAddress2())) {
            return false;
        }
        if (!equals(this.getAddress3(), address.getAddress3())) {
            return false;
        }
        if (!equals(this.getAddress4(), address.getAddress4())) {
            return false;
        }
        if (!equals(this.getCityTaxCode(), address.getCityTaxCode())) {
            return false;
        }
        if (!equals(this.getCountyTaxCode(), address.getCountyTaxCode())) {
            return false;
        }
        if (!equals(this.getStateTaxCode(), address.getStateTaxCode())) {
            return false;
        }
        if (!equals(this.getCity(), address.getCity())) {
            return false;
        }
        if (!equals(this.getState(), address.getState())) {
            return false;
        }
        if (!equals(this.getZip(), address.getZip())) {
            return false;
        }
        if (!equals(this.getPhone(), address.getPhone())) {
            return false;
        }
        return true;
    }
    
    /**
     * Treats null and blank as equal and ignores surrounding spaces and letter case. For example,
     * null vs "  " is true, " Main St" vs "MAIN ST" is true, and null vs "x" is false.
     */
    public boolean equals(String s1, String s2) {
        if (s1 == null && s2 == null) {
            return true;
        }
        if (s1 == null && s2.trim().length() == 0) {
            return true;
        }
        if (s2 == null && s1.trim().length() == 0) {
            return true;
        }
        if (s1 == null) {
            return false;
        }
        if (s2 == null) {
            return false;
        }
        if (s1.trim().equalsIgnoreCase(s2.trim())) {
            return true;
        }
        return false;
    }
    
    /**
     * Clear all the address data.
     */
    public void reset() {
        address1 = null;
        address2 = null;
        address3 = null;
        address4 = null;
        city = null;
        state = null;
        zip = null;
        countryCode = null;
        stateTaxCode = null;
        countyTaxCode = null;
        cityTaxCode = null;
        routeCode = null;
        sequenceCode = null;
        phone = null;
        fax = null;
        fullAddress = null;
    }
    
    /**
     * Creates an address with blank fields.
     */
    public Address() {
        // Country goes through setCountry, which converts the text to a code via Country, unlike
        // the other fields, which are stored as given. No line list is built here.
        setAddress1("");
        setAddress2("");
        setAddress3("");
        setAddress4("");
        setCity("");
        setCountry("");
        setState("");
        setZip("");
        setPhone("");
        setFax("");
    }
    
    public Address(BankValue bank) {
        // The bank name takes the first line and its two street lines move down to address2 and
        // address3; phone and fax are not copied.
        setAddress1(bank.getString("name"));
        setAddress2(bank.getString("address1"));
        setAddress3(bank.getString("address2"));
        setCity(bank.getString("city"));
        setState(bank.getString("state"));
        setZip(bank.getString("zipCode"));
        setCountryCode(Country.getCountryCode(bank));
        setFullAddress();
    }
    
    public Address(CompanyInfo companyInfo) {
        // The company name and its second name fill the first two lines, and the street lines fill
        // address3 and address4. A lookup failure is rethrown unchecked with only its message, so
        // the original stack trace is lost.
        try {
            setAddress1(companyInfo.getCompanyName());
            setAddress2(companyInfo.getName2());
            setAddress3(companyInfo.getAddress1());
            setAddress4(companyInfo.getAddress2());
            setCity(companyInfo.getCity());
            setState(companyInfo.getState());
            setZip(companyInfo.getZip());
            setPhone(companyInfo.getPhone());
            setFax(companyInfo.getFax());
            setCountryCode("");
        } catch (GenericEntityException ex) {
            throw new IllegalStateException(ex.getMessage());
        }
        setFullAddress();
    }
    
    public Address(DisplayVendorValue vendor) {
        // Any vendor type other than the misc kind is cast to VendorValue, so a third subtype
        // would fail with a ClassCastException here.
        if (vendor instanceof MiscVendorValue) {
            buildAddress((MiscVendorValue) vendor);
        } else {
            buildAddress((VendorValue) vendor);
        }
    }
    
    public Address(MiscVendorValue miscVendor) {
        buildAddress(miscVendor);
    }
    
    public void buildAddress(MiscVendorValue miscVendor) {
        // Misc vendors have no second name or phone/fax columns, so the street lines fill address2
        // and address3.
        setAddress1(miscVendor.getString("vendorName"));
        setAddress2(miscVendor.getString("address1"));
        setAddress3(miscVendor.getString("address2"));
        setCity(miscVendor.getString("city"));
        setState(miscVendor.getString("state"));
        setZip(miscVendor.getString("zip"));
        setCountryCode(Country.getCountryCode(miscVendor));
        setFullAddress();
    }
    
    public Address(VendorValue vendor) {
        buildAddress(vendor);
    }
    
    public Address(VendorValue vendor, boolean whAddress) {
        buildAddress(vendor, whAddress);
    }
    
    public void buildAddress(VendorValue vendor) {
        buildAddress(vendor, false);
    }
    
    public void buildAddress(VendorValue vendor, boolean whAddress) {
        setAddress1(vendor.getString("name"));
        setAddress2(vendor.getString("name2"));
        // With whAddress set, the vendor's wh-prefixed columns replace the ordinary street, city,
        // state, zip, phone and fax. The country is looked up by id in the Country entity rather
        // than through Country.getCountryCode.
        if (whAddress) {
            setAddress3(vendor.getString("whAddress1"));
            setAddress4(vendor.getString("whAddress2"));
            setCity(vendor.getString("whCity"));
            setState(vendor.getString("whState"));
            setZip(vendor.getString("whZip"));
            String countryCode = null;
            try {
                Map<String, Object> m = new HashMap<String, Object>();
                m.put("countryId", vendor.getAsLong("whCountryId"));
                CountryValue country = (CountryValue) vendor.getDatabaseUtil().getJustOne("Country", m);
                if (country != null) {
                    countryCode = country.getString("countryCode");
                }
            } catch (Exception e) {
                System.out.println("ERRROR setting CountryCode");
                e.printStackTrace();
            }
            setCountryCode(countryCode);
            setPhone(vendor.getString("whPhone"));
            setFax(vendor.getString("whFax"));
        } else {
            setAddress3(vendor.getString("address1"));
            setAddress4(vendor.getString("address2"));
            setCity(vendor.getString("city"));
            setState(vendor.getString("state"));
            setZip(vendor.getString("zip"));
            setCountryCode(Country.getCountryCode(vendor));
            setPhone(vendor.getString("phone"));
            setFax(vendor.getString("fax"));
        }
        setFullAddress();
    }
    
    public Address(CustomerValue customer) {
        
        // Both customer names fill the first two lines, and the tax, route and sequence codes are
        // copied for later use by callers.
        setAddress1(customer.getString("name1"));
        setAddress2(customer.getString("name2"));
        setAddress3(customer.getString("address1"));
        setAddress4(customer.getString("address2"));
        setCity(customer.getString("city"));
        setState(customer.getString("state"));
        setZip(customer.getString("zip"));
        setCountryCode(Country.getCountryCode(customer));
        setStateTaxCode(customer.getString("stateTaxCode"));
        setCountyTaxCode(customer.getString("countyTaxCode"));
        setCityTaxCode(customer.getString("cityTaxCode"));
        setRouteCode(customer.getString("routeCode"));
        setSequenceCode(customer.getString("sequenceCode"));
        setPhone(customer.getString("phone1"));
        setFax(customer.getString("fax"));
        setFullAddress();
        // Set after setFullAddress because the residential flag plays no part in the printed
        // lines.
        setResidentialAddress(customer.getIsResidentialAddress());
        customerValue = customer;
    }
    
    public Address(DivisionValue division) {
        setAddress1(division.getString("name"));
        setAddress2(division.getString("address1"));
        setAddress3(division.getString("address2"));
        setCity(division.getString("city"));
        setState(division.getString("state"));
        setZip(division.getString("zip"));
        setCountryCode(Country.getCountryCode(division));
        setPhone(division.getString("phone"));
        setFax(division.getString("fax"));
        setFullAddress();
    }
    
    public Address(WarehouseValue warehouse) {
        // Same layout as the customer mapping. The country code is set to an empty code rather
        // than looked up from the record.
        setAddress1(warehouse.getString("name"));
        setAddress2(warehouse.getString("name2"));
        setAddress3(warehouse.getString("address1"));
        setAddress4(warehouse.getString("address2"));
        setCity(warehouse.getString("city"));
        setState(warehouse.getString("state"));
        setZip(warehouse.getString("zip"));
        setStateTaxCode(warehouse.getString("stateTaxCode"));
        setCountyTaxCode(warehouse.getString("countyTaxCode"));
        setCityTaxCode(warehouse.getString("cityTaxCode"));
        setCountryCode("");
        setPhone(warehouse.getString("phone"));
        setFax(warehouse.getString("fax"));
        setFullAddress();
    }
    
    public Address(ShipToValue shipTo) {
        // The extra address line is placed in address2, between the first line and the remaining
        // street lines. For example, address1 "Dock 4", extraAddressLine "Attn Receiving" and
        // address2 "1 Main St" print in that order.
        setAddress1(shipTo.getString("address1"));
        setAddress3(shipTo.getString("address2"));
        setAddress4(shipTo.getString("address3"));
        setAddress2(shipTo.getString("extraAddressLine"));
        setCity(shipTo.getString("city"));
        setState(shipTo.getString("state"));
        setZip(shipTo.getString("zip"));
        setCountryCode(Country.getCountryCode(shipTo));
        setStateTaxCode(shipTo.getString("stateTaxCode"));
        setCountyTaxCode(shipTo.getString("countyTaxCode"));
        setCityTaxCode(shipTo.getString("cityTaxCode"));
        setRouteCode(shipTo.getString("routeCode"));
        // The ship-to column is named sequence, not sequenceCode.
        setSequenceCode(shipTo.getString("sequence"));
        setPhone(shipTo.getString("phone"));
        setFax(shipTo.getString("fax"));
        setResidentialAddress(shipTo.getIsResidentialAddress());
        setFullAddress();
        shipToValue = shipTo;
    }
    
    public Address(SalesOrderShipToValue shipTo) {
        // Same layout as the generic ship-to mapping except route and sequence codes. The record
        // is not kept, so setAddressType has no effect on addresses built this way.
        setAddress1(shipTo.getString("address1"));
        setAddress3(shipTo.getString("address2"));
        setAddress4(shipTo.getString("address3"));
        setAddress2(shipTo.getString("extraAddressLine"));
        setCity(shipTo.getString("city"));
        setState(shipTo.getString("state"));
        setZip(shipTo.getString("zip"));
        setCountryCode(Country.getCountryCode(shipTo));
        setStateTaxCode(shipTo.getString("stateTaxCode"));
        setCountyTaxCode(shipTo.getString("countyTaxCode"));
        setCityTaxCode(shipTo.getString("cityTaxCode"));
        setPhone(shipTo.getString("phone"));
        setFax(shipTo.getString("fax"));
        setResidentialAddress(shipTo.getIsResidentialAddress());
        setFullAddress();
    }
    
    public Address(PurchaseOrderShipToValue shipTo) {
        // Purchase-order ship-tos map their three address columns straight onto address1–3 and
        // carry no tax codes.
        setAddress1(shipTo.getString("address1"));
        setAddress2(shipTo.getString("address2"));
        setAddress3(shipTo.getString("address3"));
        setCity(shipTo.getString("city"));
        setState(shipTo.getString("state"));
        setZip(shipTo.getString("zip"));
        setPhone(shipTo.getString("phone"));
        setFax(shipTo.getString("fax"));
        setCountryCode(Country.getCountryCode(shipTo));
        setFullAddress();
    }
    
    public Address(HistoryShipToValue shipTo) {
        // History ship-tos carry no phone or fax, so those fields stay null and the phone/fax
        // lines come out empty.
        setAddress1(shipTo.getString("address1"));
        setAddress3(shipTo.getString("address2"));
        setAddress4(shipTo.getString("address3"));
        setAddress2(shipTo.getString("extraAddressLine"));
        setCity(shipTo.getString("city"));
        setState(shipTo.getString("state"));
        setZip(shipTo.getString("zip"));
        setStateTaxCode(shipTo.getString("stateTaxCode"));
        setCountyTaxCode(shipTo.getString("countyTaxCode"));
        setCityTaxCode(shipTo.getString("cityTaxCode"));
        setCountryCode(Country.getCountryCode(shipTo));
        setFullAddress();
    }
    
    public Address(com.fedex.validation.Address theAddress) {
        // Only the first two street lines are used, as address3 and address4, and any further
        // lines are dropped. address1 and address2 stay null, and the country keeps the field
        // default because no code is set. A null argument still yields an empty, non-null line
        // list.
        if (theAddress != null) {
            int lineCount = theAddress.getStreetLines().length;
            for (int i = 0; i < lineCount; i++) {
                if (i == 0) {
                    setAddress3(theAddress.getStreetLines()[i]);
                } else if (i == 1) {
                    setAddress4(theAddress.getStreetLines()[i]);
                }
            }
            setCity(theAddress.getCity());
            setState(theAddress.getStateOrProvinceCode());
            setZip(theAddress.getPostalCode());
            // The residential value is a Boolean that may be null, and unboxing null would throw,
            // so the flag is only copied when the value is present.
            if (theAddress.getResidential() != null) {
                setResidentialAddress(theAddress.getResidential());
            }
        }
        setFullAddress();
    }
    
    /**
     * Rebuilds the list from scratch, so any phone/fax lines added earlier are discarded.
     */
    public void setFullAddress() {
        fullAddress = new ArrayList<String>();
        String tmp = getAddress1();
        if (tmp != null && tmp.trim().length() > 0) {
            fullAddress.add(tmp);
        }
        tmp = getAddress2();
        if (tmp != null && tmp.trim().length() > 0) {
            fullAddress.add(tmp);
        }
        tmp = getAddress3();
        if (tmp != null && tmp.trim().length() > 0) {
            fullAddress.add(tmp);
        }
        tmp = getAddress4();
        if (tmp != null && tmp.trim().length() > 0) {
            fullAddress.add(tmp);
        }
        boolean goodCityStateZip = false;
        String cityStateZip = "";
        tmp = getCity();
        // City is cut to 30 characters and zip to 11 so the combined line keeps a bounded width.
        // The state is trimmed but not cut.
        if (tmp != null && tmp.trim().length() > 30) {
            tmp = tmp.substring(0, 30);
        }
        if (tmp != null && tmp.trim().length() > 0) {
            // Joins the parts as "City, ST ZIP". For example, "Springfield", " IL " and "62704"
            // give "Springfield, IL 62704". With no city and state, the zip alone still gets its
            // leading space, giving " 62704".
            cityStateZip += tmp;
            goodCityStateZip = true;
        }
        tmp = getState();
        if (tmp != null) {
            tmp = tmp.trim();
        }
        if (tmp != null && tmp.trim().length() > 0) {
            if (goodCityStateZip) {
                cityStateZip += ", " + tmp;
            } else {
                cityStateZip += tmp;
            }
            goodCityStateZip = true;
        }
        tmp = getZip();
        if (tmp != null && tmp.trim().length() > 11) {
            tmp = tmp.substring(0, 11);
        }
        if (tmp != null && tmp.trim().length() > 0) {
            cityStateZip += " " + tmp;
            goodCityStateZip = true;
        }
        if (goodCityStateZip) {
            fullAddress.add(cityStateZip);
        }
        String countryCode = getCountryCode();
        // A country line is added only for a non-null code other than "US", using the name from
        // getCountry. A null code adds nothing.
        if (countryCode != null && !countryCode.equals("US")) {
            tmp = getCountry();
            if (tmp != null && tmp.trim().length() > 0) {
                fullAddress.add(tmp);
            }
        }
    }
    
    public void setAddress1(String address1) {
        this.address1 = address1;
    }
    
    public void setAddress2(String address2) {
        this.address2 = address2;
    }
    
    public void setAddress3(String address3) {
        this.address3 = address3;
    }
    
    public void setAddress4(String address4) {
        this.address4 = address4;
    }
    
    public void setCity(String city) {
        this.city = city;
    }
    
    public void setState(String state) {
        this.state = state;
    }
    
    public void setZip(String zip) {
        this.zip = zip;
    }
    
    public void setCountry(String country) {
        // Takes country text and stores the code Country derives from it; getCountry converts back
        // the other way.
        setCountryCode(Country.getCountryCode(country));
    }
    public void setFax(String fax) {
        this.fax = fax;
    }
    
    public void setPhone(String phone) {
        this.phone = phone;
    }
    
    public void setStateTaxCode(String state) {
        this.stateTaxCode = state;
    }
    
    public void setCountyTaxCode(String county) {
        this.countyTaxCode = county;
    }
    
    public void setCityTaxCode(String city) {
        this.cityTaxCode = city;
    }
    
    public String getStateTaxCode() {
        return stateTaxCode;
    }
    
    public String getCountyTaxCode() {
        return countyTaxCode;
    }
    
    public String getCityTaxCode() {
        return cityTaxCode;
    }
    
    public String getAddress1() {
        return address1;
    }
    
    public String getAddress2() {
        return address2;
    }
    
    public String getAddress3() {
        return address3;
    }
    
    public String getAddress4() {
        return address4;
    }
    
    public String getCity() {
        return city;
    }
    
    public String getState() {
        return state;
    }
    
    public String getZip() {
        return zip;
    }
    
    public String getCountry() {
        return Country.getCountryName(getCountryCode());
    }
    
    public String getFax() {
        return fax;
    }
    
    public String getPhone() {
        return phone;
    }
    
    public boolean getIsResidentialAddress() {
        return residentialAddress;
    }
    
    public void setResidentialAddress(boolean residentialAddress) {
        this.residentialAddress = residentialAddress;
    }
    
    /**
     * getLine0 through getLine5 return "" past the end of the list instead of throwing. They need
     * fullAddress to be built, and a null list throws NullPointerException.
     */
    public String getLine0() {
        if (fullAddress.size() >= 1) {
            return (String) fullAddress.get(0);
        } else {
            return "";
        }
    }
    
    public String getLine1() {
        if (fullAddress.size() >= 2) {
            return (String) fullAddress.get(1);
        } else {
            return "";
        }
    }
    
    public String getLine2() {
        if (fullAddress.size() >= 3) {
            return (String) fullAddress.get(2);
        } else {
            return "";
        }
    }
    
    public String getLine3() {
        if (fullAddress.size() >= 4) {
            return (String) fullAddress.get(3);
        } else {
            return "";
        }
    }
    
    public String getLine4() {
        if (fullAddress.size() >= 5) {
            return (String) fullAddress.get(4);
        } else {
            return "";
        }
    }
    
    public String getLine5() {
        if (fullAddress.size() >= 6) {
            return (String) fullAddress.get(5);
        } else {
            return "";
        }
    }
    
    public String getPhoneFaxLine() {
        return getPhoneFaxLineImp(false);
    }
    
    public String getAbbreviatePhoneFaxLine() {
        return getPhoneFaxLineImp(true);
    }
    
    /**
     * Builds the fax part first, then puts the phone in front. For example, phone "555-1234" and
     * fax "555-9876" give "Phone 555-1234  Fax 555-9876". A phone alone gives "Phone 555-1234"
     * followed by two trailing spaces, and neither gives "".
     */
    public String getPhoneFaxLineImp(boolean ifAbbreviate) {
        String phoneMsg;
        String faxMsg;
        if (ifAbbreviate) {
            //line = P <phone>  F <fax>
            phoneMsg = "P ";
            faxMsg = "F ";
        } else {
            //line = Phone <phone>  Fax <fax>
            phoneMsg = "Phone ";
            faxMsg = "Fax ";
        }
        String phoneFaxLine = "";
        String tmp = getFax();
        if (tmp != null && tmp.trim().length() > 0) {
            phoneFaxLine = faxMsg + tmp;
        }
        tmp = getPhone();
        if (tmp != null && tmp.trim().length() > 0) {
            phoneFaxLine = phoneMsg + tmp + "  " + phoneFaxLine;
        }
        return phoneFaxLine;
    }
    
    public void addPhoneFaxToAddress() {
        addPhoneFaxToAddressImp(false);
    }
    
    public void addAbbreviatedPhoneFaxToAddress() {
        addPhoneFaxToAddressImp(true);
    }
    
    /**
     * Appends after whatever the list already holds, so the list can grow past six lines;
     * fullAddress must not be null.
     */
    public void addToNextLine(String line) {
        fullAddress.add(line);
    }
    
    public void setPhoneFaxPosition(int position) {
        phoneFaxPosition = position;
    }
    private static int maxLines = 6;
    /**
     * Any position other than NEXT_LINE goes to addToBottom.
     */
    public void addPhoneFaxByPosition(String Line) {
        if (phoneFaxPosition == NEXT_LINE) {
            addToNextLine(Line);
        } else {
            addToBottom(Line);
        }
    }

    /**
     * Pads the list with single spaces up to six entries, then scans from index 5 down and puts
     * the line into the first blank slot. For example, with three address lines the list is padded
     * to six and the line lands at index 5. With six or more non-blank entries, the line is
     * silently dropped.
     */
    public void addToBottom(String line){		
        if (fullAddress == null) {
	        return;
	    }
		if(fullAddress.size()< maxLines){						
		    int dif = maxLines - this.fullAddress.size();
			for (int i = 0;i<dif;i++) {
	            fullAddress.add(" ");
	        }
	    }
		for (int i = maxLines - 1; i>= 0; i--) {
	        String tmpLine = (String)fullAddress.get(i);
	        if (tmpLine == null || tmpLine.trim().length() == 0) {
	            fullAddress.set(i,line);
	            return;
	        }
	    }
	}
    /**
     * Runs at most once per object. It does not check addedPhone or addedFax, so it can still add
     * a combined line after a separate phone or fax line.
     */
    public void addPhoneFaxToAddressImp(boolean ifAbbreviate) {
        if (!addedPhoneFax) {
            String phoneFaxLine = "";
            if (ifAbbreviate) {
                phoneFaxLine = getAbbreviatePhoneFaxLine();
            } else {
                phoneFaxLine = getPhoneFaxLine();
            }
            if (phoneFaxLine != null && phoneFaxLine.trim().length() > 0) {
                addPhoneFaxByPosition(phoneFaxLine);
            }
            addedPhoneFax = true;
        }
    }
    
    public String getPhoneLine() {
        return getPhoneLineImp(false);
    }
    
    public String getFaxLine() {
        return getFaxLineImp(false);
    }
    
    /**
     * returns "P " followed by the phone number
     */
    public String getAbbreviatedPhoneLine() {
        return getPhoneLineImp(true);
    }
    
    /**
     * returns "F " followed by the fax number
     */
    public String getAbbreviatedFaxLine() {
        return getFaxLineImp(true);
    }
    
    public String getPhoneLineImp(boolean ifAbbreviate) {
        String phoneLine = "";
        String tmp = getPhone();
        if (tmp != null && tmp.trim().length() > 0) {
            if (ifAbbreviate) {
                phoneLine = "P " + tmp;
            } else {
                phoneLine = "Phone " + tmp;
            }
        }
        return phoneLine;
    }
    
    public String getFaxLineImp(boolean ifAbbreviate) {
        String faxLine = "";
        String tmp = getFax();
        if (tmp != null && tmp.trim().length() > 0) {
            if (ifAbbreviate) {
                faxLine = "F " + tmp;
            } else {
                faxLine = "Fax " + tmp;
            }
        }
        return faxLine;
    }
    
    public void addPhoneToAddress() {
        addPhoneToAddressImp(false);
    }
    
    public void addFaxToAddress() {
        addFaxToAddressImp(false);
    }
    
    public void addAbbreviatedPhoneToAddress() {
        addPhoneToAddressImp(true);
    }
    
    public void addAbbreviatedFaxToAddress() {
        addFaxToAddressImp(true);
    }
    
    /**
     * Skipped once either the separate phone line or the combined line has been handled. The flag
     * is set even when the phone is blank and nothing is added.
     */
    public void addPhoneToAddressImp(boolean ifAbbreviate) {
        if (!addedPhone && !addedPhoneFax) {
            String phoneLine = "";
            if (ifAbbreviate) {
                phoneLine = getAbbreviatedPhoneLine();
            } else {
                phoneLine = getPhoneLine();
            }
            if (phoneLine != null && phoneLine.trim().length() > 0) {
                addPhoneFaxByPosition(phoneLine);
            }
            addedPhone = true;
        }
    }
    
    /**
     * Mirrors the phone add: it is blocked by its own flag or by the combined line, and marks
     * itself done even when the fax is blank.
     */
    public void addFaxToAddressImp(boolean ifAbbreviate) {
        if (!addedFax && !addedPhoneFax) {
            String faxLine = "";
            if (ifAbbreviate) {
                faxLine = getAbbreviatedFaxLine();
            } else {
                faxLine = getFaxLine();
            }
            if (faxLine != null && faxLine.trim().length() > 0) {
                addPhoneFaxByPosition(faxLine);
            }
            addedFax = true;
        }
    }
    
    @Override
    public String toString() {
        // Returns an empty string when the line list has not been built; otherwise it prints each
        // line and then the raw phone, fax and zip.
        StringBuffer buf = new StringBuffer();
        if (fullAddress != null) {
            for (int i = 0; i < fullAddress.size(); i++) {
                buf.append("\nLINE " + i + " [" + fullAddress.get(i) + "]");
            }
            buf.append("\nPhone: " + getPhone());
            buf.append("\nFax: " + getFax());
            buf.append("\nZip: " + getZip());
        }
        return (buf.toString());
    }
    
    /**
     * "R" in any case marks the kept record residential; anything else, including null, marks it
     * business, and each kept record is stored at once. The residentialAddress field of this
     * object is not changed.
     */
    public void setAddressType(String addressType) throws GenericEntityException {
        if (customerValue != null) {
            if (addressType != null && addressType.equalsIgnoreCase("R")) {
                customerValue.setResidentialAddress();
            } else {
                customerValue.setBusinessAddress();
            }
            customerValue.store();
        }
        if (shipToValue != null) {
            if (addressType != null && addressType.equalsIgnoreCase("R")) {
                shipToValue.setResidentialAddress();
            } else {
                shipToValue.setBusinessAddress();
            }
            shipToValue.store();
        }
    }
    
    public String getAddressTypeDisplay() {
        if (getIsResidentialAddress()) {
            return "RESIDENTIAL";
        } else {
            return "BUSINESS";
        }
    }

    /**
     * @return the routeCode
     */
    public String getRouteCode() {
        return routeCode;
    }

    /**
     * @param routeCode the routeCode to set
     */
    public void setRouteCode(String routeCode) {
        this.routeCode = routeCode;
    }

    /**
     * @return the sequenceCode
     */
    public String getSequenceCode() {
        return sequenceCode;
    }

    /**
     * @param sequenceCode the sequenceCode to set
     */
    public void setSequenceCode(String sequenceCode) {
        this.sequenceCode = sequenceCode;
    }
    /**
     * @return JSONObject with all address data (line0, line1, line2, line3,
     * line4, line5, address1, address2 address3, address4, city, state, zip,
     * phone, fax, addressId)
     */
    public JSONObject getJSONObject() throws JSONException {
        // The line entries come from fullAddress, so it must be built first, and absent lines
        // appear as "". addressId is read from the inherited map, not from a field here.
        JSONObject json = new JSONObject();
        json.put("line0", this.getLine0());
        json.put("line1", this.getLine1());
        json.put("line2", this.getLine2());
        json.put("line3", this.getLine3());
        json.put("line4", this.getLine4());
        json.put("line5", this.getLine5());
        json.put("address1", this.getAddress1());
        json.put("address2", this.getAddress2());
        json.put("address3", this.getAddress3());
        json.put("address4", this.getAddress4());
        json.put("city", this.getCity());
        json.put("state", this.getState());
        json.put("zip", this.getZip());
        json.put("phone", this.getPhone());
        json.put("fax", this.getFax());
        json.put("addressId", this.get("addressId"));
        return json;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * @return the addressErrors
     */
    public List<String> getAddressErrors() {
        return addressErrors;
    }

    /**
     * @param addressError the error to add
     */
    public void addAddressErrors(String addressError) {
        this.addressErrors.add(addressError);
    }

    public boolean getIsInsufficient() {
        return insufficient;
    }

    public void setInsufficient(boolean insufficient) {
        this.insufficient = insufficient;
    }

    /**
     * This will return true if Zip passes the following checks. 1.
     * getZip!=null 2. The trimmed field is 5 digits, or 5 digits then a dash
     * optionally followed by 4 more digits. Anything else returns false.
     *
     * @return Boolean stating if zip is valid
     */
    public boolean getIsZipValid() {
        String tmp = getZip();
        if (tmp == null) {
            return false;
        }
        tmp = tmp.trim();

        // A dash is allowed only at index 5 in a 6- or 10-character value, and it is removed
        // before parsing. For example, "12345-6789" becomes "123456789", which fits in an int;
        // "1234-56789" fails the position check.
        if (tmp.contains("-")) {
            if (tmp.length() != 6 && tmp.length() != 10) {
                return false;
            }
            if (tmp.indexOf("-") != 5) {
                return false;
            }
            tmp = tmp.replaceAll("-", "");
        } else {
            if (tmp.length() != 5) {
                return false;
            }
        }
        // Parsing is only a digits check, and the parsed number is discarded.
        try {
            Integer.parseInt(tmp);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * addressType must be non-null. Only "soldTo" and "shipTo", in any case, have an effect.
     * Because the combined line sets addedPhoneFax, turning on the combined option makes the
     * separate phone and fax options do nothing for the same address.
     */
    public void applyMultipageArgs(MultiPageValue mpv, String addressType) throws GenericEntityException {
        if (addressType.equalsIgnoreCase("soldTo")) {
            if (mpv.getIsPrintPhoneFaxInSoldToAddress()) {
                this.addPhoneFaxToAddressImp(false);
            }
            if (mpv.getIsPrintPhoneInSoldToAddress()) {
                this.addPhoneToAddressImp(false);
            }
            if (mpv.getIsPrintFaxInSoldToAddress()) {
                this.addFaxToAddressImp(false);
            }
        }
        if (addressType.equalsIgnoreCase("shipTo")) {
            if (mpv.getIsPrintPhoneFaxInShipToAddress()) {
                this.addPhoneFaxToAddressImp(false);
            }
            if (mpv.getIsPrintPhoneInShipToAddress()) {
                this.addPhoneToAddressImp(false);
            }
            if (mpv.getIsPrintFaxInShipToAddress()) {
                this.addFaxToAddressImp(false);
            }
        }
    }

}
