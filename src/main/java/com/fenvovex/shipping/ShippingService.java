/*
 * Provides the carrier-independent parts of shipping, while subclasses supply rating, address
 * validation, shipment creation, call tags, cancellation, tracking and closing through the
 * abstract methods. This class holds the per-request settings those subclasses read, such as rate
 * and label type, COD, pickup window and record type, plus helpers built on the entity layer.
 * Packages come from an order's existing tracking records or, when it has none, from its order
 * details. cancelShipments and repackageOrder drive the abstract cancelShipment over those
 * records. internalClose gathers this carrier's unclosed tracking records into one close record,
 * and printCloseLabel prints the documents linked to it.
 */
package com.fenvovex.shipping;

import com.fedex.rates.RateService;
import com.fenvovex.doc.DocumentStore;
import com.fenvovex.rules.BaseValue;
import com.fenvovex.rules.DocumentValue;
import com.fenvovex.rules.ItemValue;
import com.fenvovex.rules.OperatorValue;
import com.fenvovex.rules.SalesOrderDetailValue;
import com.fenvovex.rules.SalesOrderHeaderValue;
import com.fenvovex.rules.ShipViaValue;
import com.fenvovex.rules.ShipmentTrackingValue;
import com.fenvovex.rules.VendorValue;
import com.fenvovex.rules.WarehouseValue;
import com.fenvovex.util.Address;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.MapMaker;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ofbiz.entity.GenericDelegator;

public abstract class ShippingService
{

    /**
     * Set by setDelegator and read through getDelegator by internalClose, printCloseLabel and the
     * hazardous checks, so it must be set before those are called.
     */
    private GenericDelegator delegator;
    /**
     * Static and public, so setMaxBoxWeight on any instance, or a direct assignment, changes the
     * limit for every carrier service in the process.
     */
    public static int MAX_BOX_WEIGHT = 150;
    /**
     * Static like MAX_BOX_WEIGHT, so setMaxTotalWeight on one instance changes the value every
     * instance reads.
     */
    private static int MAX_TOTAL_WEIGHT = 200;
    /**
     * Both stay null until their setters are called; this class only stores them.
     */
    private Calendar pickupTime;
    private Calendar latestPickupTime;
    private String returnReason = "";
    private String courierInstructions = "";
    /**
     * setTrackingLabelAndRateType copies the current rate and label type onto every shipment
     * record of an order.
     */
    private String rateType = "";
    private String labelType = "";
    private boolean doCod = false;
    private String customerAccountNumber = "";
    private boolean checkPlusFourZip = true;
    /**
     * The get...JSONArray methods turn each entry of these lists into a code plus display text.
     */
    private List<String> rateTypeList = new ArrayList<String>();
    private List<String> labelTypes = new ArrayList<String>();
    private List<String> codTypes = new ArrayList<String>();
    /**
     * checkForPoBox searches for these phrases in the third and fourth address lines.
     */
    public static final List<String> poBoxText = Arrays.asList("po box", "p.o. box", "p.o.box");
    /**
     * These are the values recordType can take, and the is... and getIs... checks compare against
     * them.
     */
    public static final String SHIPMENT = "S";
    public static final String CALLTAG = "C";
    public static final String RETURNLABEL = "R";
    public static final String VALIDATE = "V";
    /**
     * Defaults to a shipment until setRecordType changes it.
     */
    private String recordType = SHIPMENT;
    public static final String poError = "Can not ship to PO Boxes.";

    public abstract ShippingRates getShippingRates(SalesOrderHeaderValue header, Address companyAddress, VendorValue vendor);

    public abstract List getValidatedAddresses(Address dcsAddress);

    public abstract String getCarrierCode();

    public abstract boolean validateShipments(SalesOrderHeaderValue orderHeader);

    public abstract boolean createShipments(SalesOrderHeaderValue orderHeader);

    public abstract boolean createCallTag(SalesOrderHeaderValue orderHeader);

    public abstract boolean cancelCallTag(SalesOrderHeaderValue orderHeader, String trackingNumber);

    public abstract boolean cancelShipment(SalesOrderHeaderValue orderHeader, String trackingNumber);

    public abstract boolean cancelShipment(SalesOrderHeaderValue orderHeader, Long sequenceNumber);

    public abstract List trackShipment(String trackingNumber);

    public abstract Map close(OperatorValue operator);

    public abstract boolean setCredentials(SalesOrderHeaderValue header);

    public abstract boolean setCredentials(BaseValue record);

    public void setDelegator(GenericDelegator delegator)
    {
        this.delegator = delegator;
    }

    /**
     * Only address lines three and four are checked. A line matches only if it contains a phrase
     * in all lower or all upper case, so 'PO BOX' is caught while 'PO Box' is not. On a match the
     * given address is flagged insufficient, gets poError and is returned. Otherwise null is
     * returned and the address is untouched.
     */
    public static Address checkForPoBox(Address dcsAddress)
    {
        List<String> addLines = new ArrayList<String>();
        addLines.add(dcsAddress.getAddress3());
        addLines.add(dcsAddress.getAddress4());

        for (String addLine : addLines)
        {
            if (addLine != null && !addLine.isEmpty())
            {
                for (String poText : poBoxText)
                {
                    if (addLine.contains(poText.toLowerCase()) || addLine.contains(poText.toUpperCase()))
                    {
                        dcsAddress.setInsufficient(true);
                        dcsAddress.addAddressErrors(poError);
                        return dcsAddress;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Gathers only this carrier's tracking records with the current pickup date and no close id.
     * When there are none, nothing is written and an empty map comes back. Otherwise a
     * ShippingClose is created, its id stored on each record, every external document linked to
     * it, and the close returned under 'close'. Exceptions are only printed, so a failure midway
     * can leave some records linked while the map lacks 'close'.
     */
    public Map internalClose(OperatorValue operator, List<DocumentValue> externalDocs)
    {

        Map m = new HashMap();
        Map r = new HashMap();

        Calendar closeTime = Calendar.getInstance();

        BaseValue shippingClose = null;
        try
        {
            MapMaker.get("carrierCode", getCarrierCode(), "pickupDate", closeTime.getTime(), "shippingCloseId", null);

            List<ShipmentTrackingValue> tracking = (List<ShipmentTrackingValue>) delegator.findByAndCache("ShipmentTracking", (MapMaker.get("carrierCode", getCarrierCode(), "pickupDate", closeTime.getTime(),
                "shippingCloseId", null)));

            if (tracking.size() > 0)
            {
                // The close id comes from the ShippingClose sequence, and the status 'C' and
                // carrierCloseCode 'N/A' are literals written for every carrier using this path.
                m.put("shippingCloseId", delegator.getNextSeqIdLong("ShippingClose"));
                m.put("closeDate", new java.sql.Date(new java.util.Date().getTime()));
                m.put("closeTime", new java.sql.Timestamp(new java.util.Date().getTime()));
                m.put("closeOperator", operator.getString("loginName"));
                m.put("carrierCloseCode", "N/A");
                m.put("carrierCode", getCarrierCode());
                m.put("closeStatus", "C");

                shippingClose = (BaseValue) delegator.create("ShippingClose", m);

                System.out.println("Shipments have been successfully closed.");
                for (ShipmentTrackingValue track : tracking)
                {
                    track.set("shippingCloseId", shippingClose.get("shippingCloseId"));
                    track.store();
                    System.out.println("Linking close to tracking rec: " + track.get("airTrackingNumber"));
                }
                for (DocumentValue doc : externalDocs)
                {
                    shippingClose.linkToDocument(doc);
                }
                r.put("close", shippingClose);
            }
        }
        catch (Exception e)
        {
            System.out.println(e.getMessage());
            e.printStackTrace();
        }
        return r;
    }

    /**
     * Stores the service's current rateType and labelType on every shipment of the order, so set
     * both before calling. A record that fails to store is reported and the rest are still
     * processed.
     */
    public void setTrackingLabelAndRateType(SalesOrderHeaderValue header)
    {
        for (ShipmentTrackingValue pkg : header.getShipments())
        {
            try
            {
                pkg.set("rateTypeCode", rateType);
                pkg.set("labelTypeCode", labelType);
                pkg.store();
            }
            catch (Exception e)
            {
                System.out.println("Problem: " + e.getMessage());
            }
        }
    }

    /**
     * Each rate type code becomes an object holding the code and a display form with underscores
     * replaced by spaces, e.g. 'A_B' gives 'A B'. An entry that throws is left out of the array.
     */
    public JSONArray getRateTypesJSONArray()
    {

        JSONArray jsonArray = new JSONArray();
        for (String rateTypeCode : this.getRateTypeList())
        {
            try
            {
                JSONObject bvJson = new JSONObject();
                bvJson.put("rateTypeCode", rateTypeCode);
                bvJson.put("rateTypeDisplay", rateTypeCode.replaceAll("_", " "));
                jsonArray.put(bvJson);
            }
            catch (Exception e)
            {
            }

        }

        return jsonArray;
    }

    /**
     * Same shape as the rate type array, under labelTypeCode and labelTypeDisplay keys.
     */
    public JSONArray getLabelTypesJSONArray()
    {
        JSONArray jsonArray = new JSONArray();
        for (String typeCode : getLabelTypes())
        {
            try
            {
                JSONObject bvJson = new JSONObject();
                bvJson.put("labelTypeCode", typeCode);
                bvJson.put("labelTypeDisplay", typeCode.replaceAll("_", " "));
                jsonArray.put(bvJson);
            }
            catch (Exception e)
            {
            }

        }

        return jsonArray;
    }

    /**
     * Same shape as the rate type array, under codTypeCode and codTypeDisplay keys.
     */
    public JSONArray getCODTypesJSONArray()
    {
        JSONArray jsonArray = new JSONArray();
        for (String typeCode : getCodTypes())
        {
            try
            {
                JSONObject bvJson = new JSONObject();
                bvJson.put("codTypeCode", typeCode);
                bvJson.put("codTypeDisplay", typeCode.replaceAll("_", " "));
                jsonArray.put(bvJson);
            }
            catch (Exception e)
            {
            }

        }

        return jsonArray;
    }

    /**
     * Prints every document linked to the close record on the given printer and returns true once
     * any document prints. A failed lookup or print is reported and ends the loop, and the result
     * stays true if an earlier document already printed.
     */
    public boolean printCloseLabel(Long closeId, String printerCode)
    {
        System.out.println("\n\nprintCloseLabel()..............................................\n\n");

        boolean printed = false;
        try
        {
            BaseValue closing = (BaseValue) getDelegator().findByPrimaryKeyCache("ShippingClose", MapMaker.get("shippingCloseId", closeId));

            DocumentStore ds = DocumentStore.getDocumentStore(getDelegator());
            for (DocumentValue doc : closing.getAllMyDocuments())
            {
                ds.print(doc, printerCode);
                printed = true;
            }
        }
        catch (Exception e)
        {
            System.out.println("ERROR OCCURED IN CLOSE LABEL PRINT.");
        }
        return printed;
    }

    /**
     * Calls cancelShipment with the tracking number for each non-historical tracking record and
     * ignores its result, so this always returns true. The sequence number is only logged.
     */
    public boolean cancelShipments(SalesOrderHeaderValue orderHeader)
    {
        System.out.println("\n\n cancelShipments(): " + orderHeader.get("orderCode") + "  track recs: " + orderHeader.getShipments().size() + "......................................\n\n");

        for (ShipmentTrackingValue tracking : orderHeader.getShipments())
        {

            if (tracking.getIsHistorical())
            {
                continue;
            }
            String trackingNumber = tracking.getStringBlankIfNull("airTrackingNumber");
            Long sequenceNumber = tracking.getLong("sequenceNumber");
            System.out.println("order: " + orderHeader.get("orderCode") + " tracking: " + trackingNumber + "  seq: " + sequenceNumber);
            cancelShipment(orderHeader, trackingNumber);
        }
        return true;
    }

    public GenericDelegator getDelegator()
    {
        return delegator;
    }

    /**
     * Picks the ship-from address by precedence, each later step overriding the earlier ones. The
     * order is the company address, then the warehouse named on the customer (or on the website if
     * the customer names none), then the vendor's warehouse address. When the vendor's warehouse
     * address has an empty first line, the vendor's other address is used instead. An exception
     * keeps whatever address was chosen before it.
     */
    public Address getFromAddress(SalesOrderHeaderValue orderHeader, VendorValue vendor)
    {

        Address companyAddress = null;
        try
        {
            companyAddress = orderHeader.getCompanyInfo().getAddress();
            String warehouseCode = orderHeader.getCustomer().getStringBlankIfNull("warehouseCode");

            if (warehouseCode.isEmpty() && orderHeader.getWebsite() != null)
            {
                warehouseCode = orderHeader.getWebsite().getStringBlankIfNull("warehouseCode");
            }

            if (!warehouseCode.isEmpty())
            {
                // This uses the order's own delegator, so the lookup does not depend on
                // setDelegator.
                GenericDelegator delegator = orderHeader.getDelegator();
                WarehouseValue warehouseValue = (WarehouseValue) delegator.findByPrimaryKey("Warehouse", MapMaker.get("warehouseCode", warehouseCode));
                if (warehouseValue != null)
                {
                    companyAddress = new Address(warehouseValue);
                }

            }

            if (vendor != null)
            {
                Address vendorWarehouseAddress = new Address(vendor, true);
                if (vendorWarehouseAddress != null && !vendorWarehouseAddress.getLine1().isEmpty())
                {
                    companyAddress = vendorWarehouseAddress;
                }
                else
                {
                    Address vendorRemittanceAddress = new Address(vendor);
                    if (vendorRemittanceAddress != null && !vendorRemittanceAddress.getLine1().isEmpty())
                    {
                        companyAddress = vendorRemittanceAddress;
                    }
                }
            }
        }
        catch (Exception e)
        {
            System.out.println("ERROR OCCURED IN SHIP INFO retrival, that sucks.");
            e.printStackTrace();
        }

        return companyAddress;
    }

    /**
     * Returns false when no ShipVia exists for this carrier and service code, or when that ShipVia
     * cannot ship hazardous goods and some detail's item is hazardous; otherwise it returns true.
     * The details are scanned only when the ShipVia forbids hazardous goods.
     */
    protected boolean isValidForHazardousShipping(String serviceCode, List details)
    {
        // get shipvia record
        boolean retval = false;
        DatabaseUtil databaseUtil = DatabaseUtil.getDatabaseUtil(getDelegator());
        ShipViaValue shipVia = (ShipViaValue) databaseUtil.getJustOne("ShipVia", "carrierCode", this.getCarrierCode(), "serviceCode", serviceCode);
        if (shipVia == null)
        {
            return retval;
        }

        System.out.println("service code: " + serviceCode);
        System.out.println("carrier code: " + this.getCarrierCode());
        System.out.println("SHIPVIA: " + shipVia);

        if (!shipVia.getCanShipHazardous() && containsHazardousItems(details))
        {
            return retval;
        }
        else
        {
            retval = true;
        }

        return retval;
    }

    /**
     * Expects SalesOrderDetailValue elements. Returns true at the first detail whose item is
     * hazardous, skips details with no item, and returns false for an empty list.
     */
    protected boolean containsHazardousItems(List details)
    {
        DatabaseUtil.getDatabaseUtil(getDelegator());
        ItemValue item;
        SalesOrderDetailValue detail;
        for (int i = 0; i < details.size(); i++)
        {
            detail = (SalesOrderDetailValue) details.get(i);
            item = detail.getItem();
            if (item != null && item.getIsHazardousItem())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Same as getPackages, but leaves out tracking records that already carry their own tracking
     * number.
     */
    public static List<ShippingPackage> getUnshippedPackages(SalesOrderHeaderValue header)
    {
        return getPackages(header, null, true);
    }

    public static List<ShippingPackage> getPackages(SalesOrderHeaderValue header)
    {
        return getPackages(header, null, false);
    }

    /**
     * When the order has tracking records, each becomes a package and the vendor is ignored.
     * Otherwise packages are computed from the vendor's details when a vendor is given, or from
     * the order's shipping details. A failure in that computation is logged and yields an empty
     * list.
     */
    public static List<ShippingPackage> getPackages(SalesOrderHeaderValue header, VendorValue vendor, boolean unshipped)
    {
        List<ShippingPackage> packages = new ArrayList<ShippingPackage>();
        List<ShipmentTrackingValue> currentTracking = header.getShipments();
        if (currentTracking.size() > 0)
        {
            for (ShipmentTrackingValue track : currentTracking)
            {
                if (unshipped)
                {
                    String trackingNumber = track.getStringBlankIfNull("airTrackingNumber");
                    // A record counts as unshipped when its tracking number is blank or equals its
                    // sequence number. For example, with sequence 12, tracking '12' or '' is kept
                    // and tracking 'ABC' is skipped.
                    if (!trackingNumber.isEmpty() && !trackingNumber.equals(track.get("sequenceNumber").toString()))
                    {
                        continue;
                    }
                }
                packages.add(new ShippingPackage(track));
            }

        }
        else
        {
            try
            {
                List details = new LinkedList();
                if (vendor != null)
                {
                    details = header.getDetailsFromVendor(vendor);
                }
                else
                {
                    details = header.getShippingDetail();
                }
                packages = header.getPackages(details);

            }
            catch (Exception ex)
            {
                Logger.getLogger(RateService.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        return packages;
    }

    /**
     * Cancels every non-historical shipment first, then rebuilds packages from the order. The
     * cancellations stay in place if rebuilding fails, and null is returned in that case.
     */
    public List<ShippingPackage> repackageOrder(SalesOrderHeaderValue header)
    {
        cancelShipments(header);
        try
        {
            return header.getPackages();
        }
        catch (Exception ex)
        {
            Logger.getLogger(RateService.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    public List<String> getRateTypeList()
    {
        return rateTypeList;
    }

    public void setRateTypeList(List<String> rateTypeList)
    {
        this.rateTypeList = rateTypeList;
    }

    public String getRateType()
    {
        return rateType;
    }

    public void setRateType(String rateType)
    {
        this.rateType = rateType;
    }

    public String getLabelType()
    {
        return labelType;
    }

    public void setLabelType(String labelType)
    {
        this.labelType = labelType;
    }

    public List<String> getLabelTypes()
    {
        return labelTypes;
    }

    public void setLabelTypes(List<String> labelTypes)
    {
        this.labelTypes = labelTypes;
    }

    public String getCustomerAccountNumber()
    {
        return customerAccountNumber;
    }

    public void setCustomerAccountNumber(String customerAccountNumber)
    {
        this.customerAccountNumber = customerAccountNumber;
    }

    /**
     * True by default, and ShippingServiceFactory turns it off for cart orders.
     */
    public boolean doCheckPlusFourZip()
    {
        return checkPlusFourZip;
    }

    public void setCheckPlusFourZip(boolean checkPlusFourZip)
    {
        this.checkPlusFourZip = checkPlusFourZip;
    }

    public int getMaxTotalWeight()
    {
        return MAX_TOTAL_WEIGHT;
    }

    public void setMaxTotalWeight(int max)
    {
        MAX_TOTAL_WEIGHT = max;
    }

    public int getMaxBoxWeight()
    {
        return MAX_BOX_WEIGHT;
    }

    public void setMaxBoxWeight(int max)
    {
        MAX_BOX_WEIGHT = max;
    }

    /**
     * Each is... and getIs... check compares recordType with one constant, so isShipment and
     * getIsShipment always agree.
     */
    public boolean isShipment()
    {
        return recordType.equals(SHIPMENT);
    }

    public boolean isCallTag()
    {
        return recordType.equals(CALLTAG);
    }

    public boolean isReturnLabel()
    {
        return recordType.equals(RETURNLABEL);
    }

    public boolean isValidate()
    {
        return recordType.equals(VALIDATE);
    }

    public void setRecordType(String recordType)
    {
        this.recordType = recordType;
    }

    public String getRecordType()
    {
        return recordType;
    }

    public Calendar getPickupTime()
    {
        return pickupTime;
    }

    public void setPickupTime(Calendar pickupTime)
    {
        this.pickupTime = pickupTime;
    }

    public Calendar getLatestPickupTime()
    {
        return latestPickupTime;
    }

    public void setLatestPickupTime(Calendar latestPickupTime)
    {
        this.latestPickupTime = latestPickupTime;
    }

    public String getReturnReason()
    {
        return returnReason;
    }

    public void setReturnReason(String returnReason)
    {
        this.returnReason = returnReason;
    }

    public String getCourierInstructions()
    {
        return courierInstructions;
    }

    public void setCourierInstructions(String courierInstructions)
    {
        this.courierInstructions = courierInstructions;
    }

    /**
     * Equivalent to isCallTag, isReturnLabel and isShipment respectively; VALIDATE has only the
     * isValidate form.
     */
    public boolean getIsCallTag()
    {
        return getRecordType().equals(CALLTAG);
    }

    public boolean getIsReturnLabel()
    {
        return getRecordType().equals(RETURNLABEL);
    }

    public boolean getIsShipment()
    {
        return getRecordType().equals(SHIPMENT);
    }

    public List<String> getCodTypes() {
        return codTypes;
    }

    public void setCodTypes(List<String> codTypes) {
        this.codTypes = codTypes;
    }

    /**
     * Only stored here, and getCODTypesJSONArray lists the COD codes regardless of this flag.
     */
    public boolean getDoCod() {
        return doCod;
    }

    public void setDoCod(boolean doCod) {
        this.doCod = doCod;
    }
}
