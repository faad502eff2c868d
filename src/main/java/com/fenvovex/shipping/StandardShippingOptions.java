package com.fenvovex.shipping;

import com.fenvovex.page.Page;
import com.fenvovex.rules.BaseValue;
import com.fenvovex.rules.SalesOrderDetailValue;
import com.fenvovex.rules.SalesOrderHeaderValue;
import com.fenvovex.util.Address;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.ofbiz.entity.GenericEntityException;

/**
 * The ShippingOptions interface must be implemented if new shipping calculation 
 * methods are utilized. This class implements the interface providing
 * the normal processing supporting Fedex shipping.
 * 
 */
public class StandardShippingOptions implements ShippingOptions {

    /**
     * Shipping type codes checked by getNextPage, setRequestAttributes,
     * getCalculateFeedbackMessage and getDoCalculateShipping. Zero, the initial value of
     * shippingType, matches none of them.
     */
    public static final int CARRIER_SHIPPING = 1;
    public static final int LOCAL_DELIVERY_SHIPPING = 2;
    public static final int CUSTOM_FRIEGHT_SHIPPING = 3;
    public static final int NO_SHIPPING = 4;
    public static final int HEAVY_SHIPPING = 5;
    public static final int WEB_DROP_SHIPPING = 6;

    /**
     * Stays 0 if the constructor's checks throw before setShippingType runs. In that case
     * getNextPage falls back to "calculateShipping" and getDoCalculateShipping returns false.
     */
    private int shippingType = 0;
    private ShippingRates shippingRates;
    private Address shippingAddress;
    private SalesOrderHeaderValue header;
    private boolean heavyLoad = false;
    private boolean localDelivery = false;
    private boolean webDropShipping = false;
    private boolean localDeliveryOnly = false;
    /**
     * Merchandise value, net of drop-ship merchandise, that an order must reach before local
     * delivery is considered. For example, 60.0 gross with 15.0 drop-ship gives 45.0, which is
     * below 50.0 and so is not local.
     */
    private Double minimumValueForLocal = 50.0d;
    private boolean deferredShipping=false;
    
    /** Constructor */
    public StandardShippingOptions(Address shippingAddress, SalesOrderHeaderValue header) {
        this.shippingAddress = shippingAddress;
        this.header = header;

        // Order matters: the four checks fill the flags that setShippingType() reads. A
        // GenericEntityException from any check skips the checks after it, and the type is left at
        // 0.
        try{
            // Runs before the later checks, so heavyLoad takes precedence in setShippingType.
            checkForHeavyLoad();
            checkForLocalDeliveryOnly();
            checkForLocalDelivery();
            checkForWebDropShipping();
            setShippingType();
        }catch(GenericEntityException ex) {
            Logger.getLogger(StandardShippingOptions.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public boolean isLocalDeliveryOnly() {
        return localDeliveryOnly;
    }

    public void setLocalDeliveryOnly(boolean localDeliveryOnly) {
        this.localDeliveryOnly = localDeliveryOnly;
    }

    public boolean isWebDropShipping() {
        return webDropShipping;
    }

    public void setWebDropShipping(boolean webDropShipping) {
        this.webDropShipping = webDropShipping;
    }
    
    /** Return a standard Address object containing the shipping address info
     * @return  shippingAddress (standard Address object)
     */
    public Address getShippingAddress() {
        return shippingAddress;
    }

    /** Set the shipping address
     * @param shippingAddress
     **/
    public void setShippingAddress(Address shippingAddress) {
        this.shippingAddress = shippingAddress;
    }

    /** Return a standard ShippingRates object containing the shipping rates list from all shippers
     * @return  shippingRates (standard ShippingRates object)
     */
    public ShippingRates getShippingRates() {
        return shippingRates;
    }

    /**
     * Set the list of rates returned from all shipping companies
     * @param shippingRates
     **/
    public void setShippingRates(ShippingRates shippingRates) {
        this.shippingRates = shippingRates;
    }

    /**
     * returns an int indicating the shipping type - CARRIER_SHIPPING, LOCAL_DELIVERY_SHIPPING,
     * CUSTOM_FREIGHT_SHIPPING, NO_SHIPPING, HEAVY_SHIPPING, WEB_DROP_SHIPPING
     * @return
     */
    public int getShippingType() {
        return shippingType;
    }

    /**
     * sets an int indicating the shipping type - CARRIER_SHIPPING, LOCAL_DELIVERY_SHIPPING,
     * CUSTOM_FREIGHT_SHIPPING, NO_SHIPPING, HEAVY_SHIPPING, WEB_DROP_SHIPPING
     * @param shippingType
     */
    public void setShippingType(int shippingType) {
        this.shippingType = shippingType;
    }

    /**
     * returns true if shipping is considered a "heavy load" whether this order should be considered
     * a "heavy load".  "Heavy load" refers to orders that EXCEED the weight
     * that we can ship via fedex.
     * @return
     */
    public boolean getIsHeavyLoad() {
        return heavyLoad;
    }
    
    public void setHeavyLoad(boolean heavyLoad) {
        this.heavyLoad = heavyLoad;
    }

    public boolean getIsLocalDelivery() {
        return localDelivery;
    }
    
    public void setLocalDelivery(boolean localDelivery) {
        this.localDelivery = localDelivery;
    }

    public Double getMinimumValueForLocal() {
        return minimumValueForLocal;
    }
    
    public void setMinimumValueForLocal(Double minimumValueForLocal) {
        this.minimumValueForLocal = minimumValueForLocal;
    }

    /** Return a standard header SalesOrderHeaderValue containing the order header detail
     * @return  header (standard SalesOrderHeaderValue object)
     */
    public SalesOrderHeaderValue getHeader() {
        return header;
    }

    public void setHeader (SalesOrderHeaderValue header){
        this.header = header;
    }

    /**
     * This method will set the shippingType variable to the appropriate value
     */
    public void setShippingType() {
        // Set the shipping type property based on the conditions
        if (getIsHeavyLoad())
            setShippingType(HEAVY_SHIPPING);
        else if (isWebDropShipping())
            setShippingType(WEB_DROP_SHIPPING);
        else if (getIsLocalDelivery())
            setShippingType(LOCAL_DELIVERY_SHIPPING);
        else if (isLocalDeliveryOnly())
            setShippingType(NO_SHIPPING);
        else
            setShippingType(CARRIER_SHIPPING);
    }
        
    /**
     * Returns a String containing the next page name-designator that should be forwarded to.
     * 
     * @return String name of the next page
     * @param request
     */
    @Override
    public String getNextPage(HttpServletRequest request){
        // Default for type 0 or any unrecognised code.
        String nextPage = "calculateShipping";
        System.out.println("****************Shipping option type is - " + getShippingType());
        
        if (getShippingType() == HEAVY_SHIPPING){
            nextPage = "heavyShipping";
        }else if (getShippingType() == LOCAL_DELIVERY_SHIPPING){
            // Updates the flag as a side effect, even though it already matched when the type was
            // chosen.
            setLocalDelivery(true);
            nextPage = "localShipping";
        }else if (getShippingType() == CARRIER_SHIPPING){
            nextPage = "calculateShipping";
        }else if (getShippingType() == this.NO_SHIPPING){
            nextPage = "cartPage";
            // Tells the cart view that items cannot be shipped to this address.
            request.setAttribute("noShippingTrue", Boolean.TRUE);
        }else if (getShippingType() == WEB_DROP_SHIPPING){
            nextPage = "calculateShipping";
        } 
        
        return nextPage;
    }

    /**
     * Sets the request attributes that are to be leveraged by the view.  
     * Used for determining what to display on the page (local del, etc)
     * @param request
     */
    @Override
    public void setRequestAttributes(HttpServletRequest request){
        System.out.println("****************Shipping option type is - " + getShippingType());
        
        if (getShippingType() == HEAVY_SHIPPING){
            // The view uses this to show the over-weight message.
            request.setAttribute("exceedOrder", Boolean.TRUE);
        }else if (getShippingType() == LOCAL_DELIVERY_SHIPPING){
            setLocalDelivery(true);
            request.setAttribute("localDelivery", Boolean.TRUE);
        }else if (getShippingType() == this.NO_SHIPPING){
            request.setAttribute("noShippingTrue", Boolean.TRUE);
        }
    }
    
    /**
     * Determine if an order should be considered a "heavy load"
     * "Heavy load" refers to orders that EXCEED the weight
     * that we can ship via fedex.
     */
    public void checkForHeavyLoad() throws GenericEntityException {

        System.out.println("Checking for heavy Shipping  - wt is " + header.getTotalShippingWeight());
        // Takes both limits from the shipping service of the header's delegator. An order becomes
        // heavy when the total weight reaches the total limit, or when any single package reaches
        // the box limit; either comparison is inclusive (>=).
        int maxBoxWeight = ShippingServiceFactory.getShippingService(header.getDelegator()).getMaxBoxWeight();
        int maxTotalWeight = ShippingServiceFactory.getShippingService(header.getDelegator()).getMaxTotalWeight();
        setHeavyLoad(header.getTotalShippingWeight() >= maxTotalWeight);
        
        //This prevents us from having to process a loop here in all cases
        if (!getIsHeavyLoad()){
            //Get a list where each package roughly corresponds to a box
            List packages = PackagingCalculatorFactory.getPackagingCalculator().getShippingPackages(getHeader());
            ShippingPackage currentPackage = null;
            for (int i=0; i < packages.size(); i++){
                currentPackage = (ShippingPackage) packages.get(i);
                if (currentPackage.getBoxWeight() >= maxBoxWeight){
                    // Assigned directly, bypassing the setter. Returns at the first over-weight
                    // box.
                    heavyLoad = true; //then this one is heavy and thus we need to break out
                    return;
                }
            }
        }
    }

    /**
     * Determine if an order should be considered a "local delivery only"
     * orders that contain items that may only be shipped locally
     */
    public void checkForLocalDeliveryOnly() throws GenericEntityException {
        // Reset first, so that calling this again reflects the current lines.
        setLocalDeliveryOnly(false);
        System.out.println("Checking for local del only");
        List detailLines = header.getDetail();
        for(int i=0; i < detailLines.size(); i++) {
            SalesOrderDetailValue line = (SalesOrderDetailValue) detailLines.get(i);
            System.out.println("Item is "+line.getItem());
            // Lines with no item are skipped. A single local-only item marks the whole order.
            if (line.getItem() != null && line.getItem().getIsLocalDeliveryOnly()) {
                setLocalDeliveryOnly(true);
                return;
            }
        }               
    }

    /**
     * Skip all the other checks if the order value is less than minimumValueForLocal as this order can not
     * qualify for local shipping by definition.
     */
    public void checkForLocalDelivery() throws GenericEntityException {
        // Reset on every call. The result is also copied onto the header on both exit paths.
        localDelivery=false;
        System.out.println("Checking for local Shipping  - wt is " + getHeader().getTotalShippingWeight() + " zip is " + shippingAddress.getZip());
        // Only non-drop-ship merchandise counts toward the minimum.
        if ((getHeader().getOrdMerchandiseGross()-getHeader().getDropShipMerchandiseGross()) < minimumValueForLocal){
            getHeader().setLocalDelivery(localDelivery);
            return;
        }
        List<BaseValue> localZipCodes = header.getDelegator().findAll("LocalPostalCode");
        System.out.println("Local Code " + localZipCodes);
        String localZip;
        for (int i=0; i < localZipCodes.size(); i++){
            localZip = ((BaseValue)localZipCodes.get(i)).getString("localPostalCode");
            // A match is either the exact zip or a zip starting with the stored code. For example,
            // a stored "303" matches zip "30318". An empty stored code would match every zip. A
            // null zip fails here with an exception.
            if (shippingAddress.getZip().equals(localZip) || shippingAddress.getZip().startsWith(localZip)){
                localDelivery=true;
                break;
            }
        }
        getHeader().setLocalDelivery(localDelivery);
    }

    /**
     * Determine if an order should be considered a "web drop ship only"
     * orders that contain items that may only be drop shipped
     */
    public void checkForWebDropShipping() throws GenericEntityException {
        System.out.println("Checking for web drop shipping ");
        // The flag mirrors the header. Any drop-ship line makes the order web drop ship unless it
        // is also heavy.
        setWebDropShipping(getHeader().getHasDropShipLines());
    }

    /**
     * returns a String containing a formatted and user-presentable value
     * indicating what the shipping and handling costs are for 
     * @param page
     * @param rates
     * @param bypassFreight
     * @return
     */
    @Override
    public String getShippingChargesString(Page page, RatedShipment rates, boolean bypassFreight){
        // bypassFreight takes precedence over rates and shows a zero amount in the page's currency
        // format.
        if (bypassFreight){
           return page.getLocalizationUtils().currencyFormat.format(new Double(0.0d).doubleValue()); 
        }
        else if(rates == null)
            if (this.getIsLocalDelivery()) {
                return("Free Local Delivery");
            }
            else if (this.getIsDeferredShipping()) {
               return("TBD");
            }
            else { 
                return("To Be calculated");
            }
        else {
            return page.getLocalizationUtils().currencyFormat.format(rates.getTotalCharges());
        }
    }

    /** return true if the user has requested a decide later to be returned
     * @return
     */
    @Override
    public boolean getIsDeferredShipping(){
        return deferredShipping;
    }


    /**
     * sets deferred shipping property to supplied parameter
     * @param value
     */
    public void setDeferredShipping(boolean value){
        deferredShipping=value;
    }

    /**
     * returns the ship via code to use for local shipments for the company for the current order as determined by the value pulled
     * from the attributes for the companyCode identified on the order.  If no value is found, 'LCL' is returned.
     * @return
     */
    public String getLocalShipViaCode(){
        String newShipViaCode="";
        // Any exception while reading the company attribute is swallowed and the default is used.
        try {
            newShipViaCode = header.getCompanyInfo().getAttributeValue("localShippingShipViaCode");
        } catch (Exception e) {
        }
        // Falls back to "LCL" when the attribute is null or empty.
        if (newShipViaCode == null || newShipViaCode.isEmpty())
            newShipViaCode = "LCL";

        return newShipViaCode;
    }

    /**
     * method will interpret the selected code and update the order header as appropriate.  This processing is
     * different depending on the shipping option you are using.
     * @param selectedCode - the value supplied from a user's selection from the view
     * @return true if freight validation is required and false if no validation should occur (as no reason to validate that the user shouldn't be shown)
     */
    @Override
    public boolean setSelectedShipViaCode(String selectedCode){
        String newShipViaCode="";
        // A null or empty code changes nothing and returns false.
        if (selectedCode != null && !selectedCode.isEmpty()) {
            if (selectedCode.equals("localDelivery")) {
                setLocalDelivery(true);
                // Local delivery sets freight to zero on the header.
                header.set("freightAmount", new Double(0.00d));
                newShipViaCode=getLocalShipViaCode();
            }
            else if (selectedCode.equals("decideLater")) {
                setDeferredShipping(true);
                try {
                    // Exceptions are swallowed, and a null or empty value becomes "TBD".
                    newShipViaCode = header.getCompanyInfo().getAttributeValue("deferredShipViaCode");
                } catch (Exception e) {
                }
                if (newShipViaCode == null || newShipViaCode.isEmpty())
                    newShipViaCode = "TBD";
            }
            else {  //when none of the above, then it is a generic custom freight selection so validate to prevent over selection
                // Returns before shipViaCode is set, so the header keeps its current code for
                // custom freight selections.
                return true;
            }
            header.set("shipViaCode", newShipViaCode);
        }
        return false;
    }

    /**
     * return true if this will be shipped as part of the normal process, i.e. through fedex
     * @return
     */
    @Override
    public boolean getIsShippable(){
        // Heavy or local orders do not go through the carrier. Web drop ship and local-only orders
        // still count as shippable.
        return !(getIsLocalDelivery() || getIsHeavyLoad());
    }

    /**
     * return a string containing a user displayable value to present to the user about how their order will be shipped.
     * This is presented to the user when they are shown the results of the shipping calculation.
     * @return
     */
    @Override
    public String getCalculateFeedbackMessage(){
        String feedbackMessage="";
        if (getShippingType() == HEAVY_SHIPPING){
            feedbackMessage = "<b>Order cannot be shipped via standard carrier.  <br/> <br/> Order exceeds the limit of shippable weight.</b>";
        }else if (getShippingType() == LOCAL_DELIVERY_SHIPPING){
            // Also marks the header as local delivery as a side effect of building the message.
            header.setLocalDelivery(true);
            feedbackMessage = "<b>Order is going to be shipped by us directly.<br/> <br/> Customer is eligible for Local Delivery for this order !</b>";
        }else if (getShippingType() == this.NO_SHIPPING){
            feedbackMessage = "<b>Order cannot be shipped. <br/> <br/> Some of the items cannot be shipped to the address you selected.</b>";
        }
        return feedbackMessage;
    }

    /**
     * return true if it is time to execute the processing that calculates the shipping costs
     * @return
     */
    @Override
    public boolean getDoCalculateShipping(){
        // Only carrier and web drop ship types lead to a rate calculation.
        if (getShippingType() == CARRIER_SHIPPING)
            return true;
        else if (getShippingType() == WEB_DROP_SHIPPING)
            return true;
        else
            return false;
    }

    /**
     * executes the processing required after the user clicks ok on the popup
     * @param doBypass - boolean indicating if the value should be updated
     */
    @Override
    public void bypassPopup(boolean doBypass){
        if(doBypass) {
            header.set("shipViaCode", getLocalShipViaCode());
        }
    }

    /**
     * returns a boolean indicating if the user should be prompted to accept local delivery
     * @return
     */
    @Override
    public boolean getDoOfferPopupBypass(){
        // Offered only when the order has no shipments and the local delivery flag is set.
        return (!header.getHasShipments() && localDelivery);
    }

    

}
