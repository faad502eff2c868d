/*
 * Models a sales-order header and implements the rules around it: order-type and status checks,
 * invoice and order totals, special-instruction text, line and display numbering, release and
 * credit-hold changes, deletion with an audit record, and shipping rates, packages and tracking
 * records. Totals come in two families: the Inv… getters return the amounts stored on the header
 * once the order is invoiced, unless forceCalculate is passed, and otherwise compute them; the
 * Ord… getters always compute. Shipping rating first fetches a rate for the order's own lines,
 * then one for each drop-ship vendor, then merges them and adds internal handling charges. Several
 * fields cache state between calls (instruction text, rates, shipping options, packages), and
 * store() persists the instruction text before the header row.
 */
package com.fenvovex.rules;

import com.fedex.rates.RateService;
import com.fenvovex.page.sop.SopPage;
import com.fenvovex.page.util.SendEmailPage;
import com.fenvovex.report.MapCollectionDataSource;
import com.fenvovex.shipping.PackagingCalculatorFactory;
import com.fenvovex.shipping.RatedPackage;
import com.fenvovex.shipping.RatedShipment;
import com.fenvovex.shipping.ShippingOptions;
import com.fenvovex.shipping.ShippingOptionsFactory;
import com.fenvovex.shipping.ShippingPackage;
import com.fenvovex.shipping.ShippingRates;
import com.fenvovex.shipping.ShippingService;
import com.fenvovex.shipping.ShippingServiceFactory;
import com.fenvovex.util.Address;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.EmailUtil;
import com.fenvovex.util.LocalizationUtils;
import com.fenvovex.util.SimpleChecks;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.ofbiz.base.util.Debug;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.condition.EntityComparisonOperator;
import org.ofbiz.entity.condition.EntityConditionList;
import org.ofbiz.entity.condition.EntityExpr;
import org.ofbiz.entity.condition.EntityJoinOperator;
import org.ofbiz.entity.condition.EntityOperator;
import org.ofbiz.entity.model.DynamicViewEntity;

public class SalesOrderHeaderValue extends OrderOrInvoiceHeaderValue {
    public static final String module = SalesOrderHeaderValue.class.getName();

    /**
     * Instruction text as last read from the SopSpecialInstructions row. setSpecialInstructions
     * compares against it so that re-entering the same text does not count as a change.
     */
    private String specialInstructionOnDisk = null;
    /**
     * Working copy of the instruction text. null means it has not been loaded yet, so
     * getSpecialInstructions reads it from the database on the next call.
     */
    private String specialInstructionText = null;
    /**
     * Set by setSpecialInstructions when the text differs from the loaded text. store() reads it
     * to decide whether to save, then clears it.
     */
    boolean instructionsChanged = false;
    private boolean creditCheckDone = false;
    private boolean askedAboutRma = false;
    private boolean askedAboutAffectInventory = false;
    private boolean printRma = false;
    private boolean askedAboutUnreleaseBo = false;
    private boolean changeToUnreleasedBo = false;
    /**
     * Merged rate set for the whole order, covering order lines plus drop-ship vendors. null means
     * no rates have been fetched yet, so getShippingRates(…) recalculates.
     */
    private ShippingRates shippingRates = null;
    private ShippingOptions shippingOptions = null;
    /**
     * One rate set per drop-ship vendor, keyed by the vendor of each "D" line.
     * initMultipleShippingRates rebuilds this map, and addMultipleShippingRates folds it into
     * shippingRates.
     */
    private Map<VendorValue, ShippingRates> multipleShippingRates = null;
    private boolean localDelivery = false;
    /**
     * Packages computed by getPackages(), which packageOrder then walks to create one tracking
     * record per package.
     */
    private List<ShippingPackage> packages = new LinkedList<ShippingPackage>();

    /**
     * Rebuilds the vendor map from scratch with an empty ShippingRates for each distinct vendor
     * found on drop-ship ("D") lines. Lines whose vendor values are equal share one entry. Any
     * rates already held in the map are discarded. Returns the same map that is stored in the
     * field.
     */
    public Map initMultipleShippingRates() throws GenericEntityException{
        multipleShippingRates = new HashMap<VendorValue, ShippingRates>();
        for (int i = 0; i < getDetail().size(); i++) {
            SalesOrderDetailValue detail = (SalesOrderDetailValue) getDetail().get(i);
            if(detail.getString("lineType").equals("D")){
                ItemValue item = detail.getItem();
                VendorValue vendor = item.getVendor();
                multipleShippingRates.put(vendor, new ShippingRates());
            }
        }

        return multipleShippingRates;
    }

    /**
     * Folds the per-vendor rates into shippingRates. The three counters start from the order-level
     * result and are overwritten by each vendor processed, so each step depends on the vendor
     * before it. shippingRates must be non-null here, which getShippingRates guarantees.
     */
    private void addMultipleShippingRates(){
        Iterator it = multipleShippingRates.values().iterator();
        ShippingRates shipping = null;
        int responseCode = shippingRates.getResponseCode();
        int errorCodeSize = shippingRates.getErrorCodes().size();
        int shippingSize = shippingRates.getRatedShipments().size();

        while(it.hasNext()){
            shipping = (ShippingRates)it.next();
            // The order itself returned no services and no errors (for example it has only
            // drop-ship lines). The first vendor answering code 1 with services therefore becomes
            // the base rate set.
            if(shippingSize == 0 && errorCodeSize == 0){
                responseCode = shipping.getResponseCode();
                shippingSize = shipping.getRatedShipments().size();
                errorCodeSize = shipping.getErrorCodes().size();
                if(responseCode == 1 && shippingSize > 0){
                    shippingRates = shipping;//Shipping rates for first vendor
                }                
            }else if(responseCode == 1 && shippingSize > 0){
                responseCode = shipping.getResponseCode();
                shippingSize = shipping.getRatedShipments().size();
                errorCodeSize = shipping.getErrorCodes().size();
                if(responseCode == 1){
                    // All of the vendor's packages are appended to the package list of the base
                    // set's first service.
                    List newPackages = ((RatedShipment)shipping.getRatedShipments().get(0)).getRatedPackages();
                    List existingPackages = ((RatedShipment)shippingRates.getRatedShipments().get(0)).getRatedPackages();
                    for(int j =0; j<newPackages.size();j++){
                        RatedPackage ratedPackage = (RatedPackage)newPackages.get(j);
                        existingPackages.add(ratedPackage);
                    }

                    // Charges are added only where the service at the same position in both lists
                    // has the same code, compared case-insensitively. Example: base GROUND carrier
                    // 20.00 plus vendor GROUND carrier 15.00 gives 35.00. Every base service is
                    // then pointed at the combined package list.
                    for(int i=0; i<shippingRates.getRatedShipments().size(); i++){
                        RatedShipment shipment = (RatedShipment)shipping.getRatedShipments().get(i);
                        RatedShipment headerShipment = (RatedShipment)shippingRates.getRatedShipments().get(i);
                        if(headerShipment.getServiceCode().equalsIgnoreCase(shipment.getServiceCode())){
                            headerShipment.setNonCarrierCharges(headerShipment.getNonCarrierCharges() + shipment.getNonCarrierCharges());
                            headerShipment.setCarrierCharges(headerShipment.getCarrierCharges() + shipment.getCarrierCharges());
                        }
                        headerShipment.setRatedPackages(existingPackages);
                    }
                }
            }

            // Any error codes from the latest result discard all merged rates and stop the loop,
            // so one failing vendor leaves the order with an empty rate set.
            if(errorCodeSize > 0){
                shippingRates = new ShippingRates();
                break;
            }
        }
    }

    public boolean isLocalDelivery() {
        return localDelivery;
    }

    public void setLocalDelivery(boolean localDelivery) {
        this.localDelivery = localDelivery;
    }

    public void setAskedAboutUnreleasedBo(boolean value) {

        askedAboutUnreleaseBo = value;
    }

    public boolean getAskedAboutUnreleasedBo() {

        return askedAboutUnreleaseBo;
    }

    public void setChangeToUnreleasedBo(boolean value) {

        changeToUnreleasedBo = value;
    }

    public boolean getChangeToUnreleasedBo() {

        return changeToUnreleasedBo;
    }

    public void setPrintRma(boolean value) {

        printRma = value;
    }

    public boolean getPrintRma() {

        return printRma;
    }

    public void setAskedAboutRma(boolean value) {

        askedAboutRma = value;
    }

    public boolean getAskedAboutRma() {

        return askedAboutRma;
    }

    public void setAskedAboutAffectInventory(boolean value) {

        askedAboutAffectInventory = value;
    }

    public boolean getAskedAboutAffectInventory() {

        return askedAboutAffectInventory;
    }

    public void setCreditCheckDone(boolean creditCheckDone) {

        this.creditCheckDone = creditCheckDone;
    }

    public boolean getCreditCheckDone() {

        return creditCheckDone;
    }

    /**
     * True only for status "H". A null status gives false.
     */
    public boolean getOnCreditHold() {

        String status = getString("status");
        return status != null && status.equals("H");
    }

    /**
     * A null flag is treated as "N". The field is written only when the stored value differs, so
     * an unchanged value is not set again.
     */
    public void setPricePickTicketSmart(String pricePickTicket) {

        if (pricePickTicket == null) {
            pricePickTicket = "N";
        }

        String cppt = getString("pricePickFlag", true);

        if (cppt == null || !cppt.equals(pricePickTicket)) {
            set("pricePickFlag", pricePickTicket);
        }
    }

    /**
     * Saves changed instructions before super.store(), so the specialInstructionsFlag set during
     * that save goes out with the header row. It then resets the instruction cache so the next
     * read comes from the database.
     */
    @Override
    public void store()
            throws GenericEntityException {

        if (instructionsChanged) {
            saveSpecialInstructions();
        }

        instructionsChanged = false;
        specialInstructionOnDisk = null;
        specialInstructionText = null;

        String stateTax = getString("stateTaxCode");
        String countyTax = getString("countyTaxCode");
        String cityTax = getString("cityTaxCode");

        // The IllegalStateException thrown for blank codes is caught by the handler below. Blank
        // tax codes therefore lead to an error email rather than an aborted store, and
        // super.store() still runs.
        try {

            if ((stateTax == null || stateTax.trim().length() == 0) &&
                    (countyTax == null || countyTax.trim().length() == 0) &&
                    (cityTax == null || cityTax.trim().length() == 0)) {

                System.out.println("TAX ERROR - BLANK VALUES " + getString("orderCode"));
                throw new IllegalStateException("TAX AUTHORITIES ARE NULL");
            } else {
                // When at least one code is present but no tax authority matches it, the problem
                // is only printed. No exception and no email follow.
                if(getTaxAuthority() == null){
                    System.out.println("TAX ERROR - INVALID TAX AUTHORITY" + getString("orderCode") +
                                       "   codes: " + stateTax + " - " + countyTax + " - " + cityTax);

                }
            }
        } catch (Exception e) {
            // An email is sent only when the order has an order code and company info is
            // available. It carries the order fields and the stack trace, and a failure to send is
            // printed and ignored.
            if (!SimpleChecks.isZeroLength(getString("orderCode")) && getCompanyInfo() != null) {
                StackTraceElement[] stackTrace = e.getStackTrace();

                StringBuffer body = new StringBuffer();

                body.append("ORDER NUMBER: " + get("orderCode") + "\n");
                body.append("ORDER: " + getAllFields() + "\n");

                for (int i = 0; i < stackTrace.length; i++) {
                    System.out.println("STACK: " + stackTrace[i].toString());
                    body.append("STACK: " + stackTrace[i].toString() + "\n");
                }

                try {
                    String subject =
                            "TAX CODE ERROR: " +
                            CompanyInfo.getCompanyInfo(getDelegator()).getCompanyName() + " Order: " +
                            getString("orderCode");
                    String sendTo =
                            EmailUtil.getBetaSupportSendToEmailAddress(CompanyInfo.getCompanyInfo(getDelegator()).getBetaEmailAddress());
                    String sendCC =
                            EmailUtil.getBetaSupportSendCCEmailAddress(CompanyInfo.getCompanyInfo(getDelegator()).getBetaEmailAddress());
                    SendEmailPage.sendEmail(getCompanyInfo().getEmailContact(), sendTo, sendCC, null, subject,
                                            body.toString(), null, null, getCompanyInfo());
                } catch (Exception e1) {
                    System.out.println("Cant send the email: " + e1.getMessage());
                }
            }
        }

        super.store();
    }

    /**
     * Returns false at the first stocked line that is a serial or lot item, has a positive
     * quantityShipped and has no serial/lot assignment. Any exception is printed and treated as
     * true.
     */
    public boolean getSerialItemsAreAssigned() {

        try {
            List<SalesOrderDetailValue> detailList = findStockedDetail();
            for (SalesOrderDetailValue detail : detailList) {
                if (detail.getIsSerialOrLotItem()) {
                    if (detail.getAsDouble("quantityShipped") > 0) {
                        if (!detail.getIsSerialLotAssigned()) {
                            return false;
                        }
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("SalesOrderHeaderValue.getSerialItemsAreAssigned(): " + e.toString());
            return true;
        }

        return true;
    }

    /**
     * Uses the same test as getSerialItemsAreAssigned and returns the first failing line's
     * lineNumber. It returns 0 when every line passes or when an exception occurs.
     */
    public Long getUnasignedSerialLineNumber() {

        try {
            List<SalesOrderDetailValue> detailList = findStockedDetail();
            for (SalesOrderDetailValue detail : detailList) {
                if (detail.getIsSerialOrLotItem()) {
                    if (detail.getAsDouble("quantityShipped") > 0) {
                        if (!detail.getIsSerialLotAssigned()) {
                            return detail.getLong("lineNumber");
                        }
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("SalesOrderHeaderValue.getUnasignedSerialLineNumber(): " + e.toString());
        }

        return new Long("0");
    }

    public boolean getInEntryStatus() {

        if (this != null && getString("status") != null && getString("status").equals("E")) {
            return true;
        }

        return false;
    }

    public boolean getIsBackOrder() {

        if (this != null && getString("orderType") != null && getString("orderType").equals("K")) {
            return true;
        }

        return false;
    }

    public boolean getIsFullBackOrder() {

        List<SalesOrderDetailValue> detailList = getDetail();
        for (SalesOrderDetailValue dtl : detailList) {
            if (dtl.getString("lineType").matches("[BOI]")) {
                continue;
            }

            if (!dtl.getIsFullyBackOrdered()) {
                return false;
            }
        }

        return true;
    }

    public boolean getHasBackOrders() {

        List<SalesOrderDetailValue> detailList = getDetail();
        for (SalesOrderDetailValue dtl : detailList) {
            if (dtl.getString("lineType").matches("[BOI]")) {
                continue;
            }

            Double backOrd = (Double) dtl.getDouble("quantityBackOrdered");
            if (backOrd != null && backOrd.doubleValue() > 0) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean getIsCashSale() {

        if (this != null && getString("orderType") != null && getString("orderType").equals("$")) {
            return true;
        }

        return false;
    }

    @Override
    public boolean getIsQuote() {

        if (this != null && getString("orderType") != null && getString("orderType").equals("Q")) {
            return true;
        }

        return false;
    }

    @Override
    public boolean getIsCreditMemo() {

        if (this != null && getString("orderType") != null && getString("orderType").equals("C")) {
            return true;
        }

        return false;
    }

    @Override
    public boolean getIsDebitMemo() {

        if (this != null && getString("orderType") != null && getString("orderType").equals("D")) {
            return true;
        }

        return false;
    }

    public boolean getIsInvoiced() {

        if (this != null && getString("status") != null && getString("status").equals("I")) {
            return true;
        }

        return false;
    }

    public boolean getIsOnCreditHold() {

        if (this != null && getString("status") != null && getString("status").equals("H")) {
            return true;
        }

        return false;
    }

    public boolean getIsBilling() {

        if (this != null && getString("orderType") != null && getString("orderType").equals("B")) {
            return true;
        }

        return false;
    }

    /**
     * Returns true for order type "O" and also when orderType is null. Every other type returns
     * false.
     */
    public boolean getIsSalesOrder() {

        if (this != null && getString("orderType") != null && !getString("orderType").equals("O")) {
            return false;
        }

        return true;
    }

    /**
     * A cash sale counts as completed only once its status is "S", the status releaseOrder sets.
     */
    public boolean getIsCompletedCashSale() {

        if (getIsCashSale()) { //Cash Sale

            if (getString("status") != null && getString("status").equals("S")) {

                return true;
            }
        }

        return false;
    }

    @Override
    public SalesOrderDetailValue getDetailLine(String idx) {
        // The index string is parsed through Long, so a non-numeric value throws
        // NumberFormatException.
        return getDetailLine(new Long(idx).intValue());
    }

    @Override
    public SalesOrderDetailValue getDetailLine(int idx) {
        return (SalesOrderDetailValue) super.getDetailLine(idx);
    }

    /**
     * Removes the related SalesOrderShipTo row if one exists and clears the cached manualShipTo
     * held by the superclass.
     */
    public void deleteManualShipTo()
            throws GenericEntityException {

        SalesOrderShipToValue manualShipTo = (SalesOrderShipToValue) getRelatedOne("SalesOrderShipTo");

        if (manualShipTo != null) {
            manualShipTo.remove();
        }

        this.manualShipTo = null;
    }

    /**
     * A null shipToCode is handled like "SM**", which reads the customer's own address. Any other
     * code looks up the ShipTo row for this customer and code.
     */
    public void switchToManualShipTo() {

        try {
            SalesOrderShipToValue sopShipTo = getManualShipTo();

            String shipToCode = getString("shipToCode");
            if (shipToCode == null) {
                shipToCode = "SM**";
            }

            Address address = null;

            if (shipToCode.equals("SM**")) {
                CustomerValue customer = getCustomer();

                if (customer != null) {
                    address = customer.getAddress();
                }
            } else {
                Map m = new HashMap();
                m.put("customerCode", get("customerCode"));
                m.put("shipToCode", get("shipToCode"));
                ShipToValue shipTo = (ShipToValue) getDatabaseUtil().getJustOne("ShipTo", m);
                if (shipTo != null) {
                    address = new Address(shipTo);
                }
            }

            // Stores the manual ship-to record and caches it. The header is then switched to code
            // "MN**" and the cached ship-to address is cleared so it is rebuilt from the new
            // source. Entity errors are logged, and the header is left unchanged if they occur
            // before the switch.
            sopShipTo.store();


            manualShipTo = sopShipTo;
            set("shipToCode", "MN**");
            clearShipToAddress();
        } catch (GenericEntityException e) {
            Debug.logError(e, "Error switching to manual ship to address", module);
        }
    }

    @Override
    public String getSpecialInstructions() {

        // The database is read only when nothing is cached and the header's flag is "Y". The
        // loaded text is also kept as the on-disk copy for change detection.
        if (specialInstructionText == null) {
            String specialInstFlag = getString("specialInstructionsFlag");
            if (specialInstFlag != null &&
                    specialInstFlag.equalsIgnoreCase("Y")) {
                try {
                    SopSpecialInstructionsValue instructions =
                            (SopSpecialInstructionsValue) getRelatedOne("SopSpecialInstructions");

                    if (instructions != null) {
                        specialInstructionText = instructions.getString("instructionText");
                        specialInstructionOnDisk = specialInstructionText;
                    }
                } catch (GenericEntityException e) {
                    Debug.logError(e, "Error getting special instructions", module);
                }
            }
        }

        // Callers never receive null. Missing or unloaded text comes back as an empty string.
        if (specialInstructionText == null) {
            return "";
        } else {
            return specialInstructionText;
        }
    }

    /**
     * Compares trimmed text with the on-disk copy. If they match, only the working copy is updated
     * and no change is recorded, so store() skips the save. Any other value, including null, marks
     * the instructions as changed.
     */
    public void setSpecialInstructions(Object instructionText) {

        if (specialInstructionOnDisk != null &&
                specialInstructionOnDisk.trim().equals(instructionText !=
                    null ? ((String)instructionText).trim() : null)) {
            specialInstructionText = (String) instructionText;
            return;
        }

        instructionsChanged = true;

        if (instructionText == null) {
            specialInstructionText = null;
        }else{
            specialInstructionText = instructionText.toString(); 
        }
    }

    /**
     * Does nothing unless setSpecialInstructions recorded a change. It does not clear
     * instructionsChanged itself; store() does that after calling it.
     */
    public void saveSpecialInstructions() {

        if (!instructionsChanged) {
            return;
        }

        String instructionText = specialInstructionText;

        try {
            SopSpecialInstructionsValue instructions =
                    (SopSpecialInstructionsValue) getRelatedOne("SopSpecialInstructions");

            // Empty or null text sets the header flag to "N" and deletes the instructions row. The
            // flag is only set in memory here and is persisted when the header is stored.
            if (instructionText == null || instructionText.toString().length() == 0) { //delete

                set("specialInstructionsFlag", "N");
                if (instructions != null) {
                    instructions.remove();
                }
            } else { //create or update

                instructionText.toString();
                String specialInstructionsFlag = getString("specialInstructionsFlag");
                set("specialInstructionsFlag", "Y");
                // The related row is read again after the flag changes. A new row keyed by order
                // and division code is created when none exists; otherwise the existing row's text
                // is updated and stored.
                instructions =
                        (SopSpecialInstructionsValue) getRelatedOne("SopSpecialInstructions");

                if (instructions == null) {
                    GenericDelegator delegator = getDelegator();
                    Map m = new HashMap();
                    m.put("orderCode", getString("orderCode"));
                    m.put("divisionCode", getString("divisionCode"));
                    m.put("instructionText", instructionText);

                    instructions = (SopSpecialInstructionsValue) delegator.create("SopSpecialInstructions", m);
                } else {
                    instructions.put("instructionText", instructionText);
                    instructions.store();
                }
            }
        } catch (GenericEntityException e) {
            Debug.logError(e, "Error getting special instructions", module);
        }
    }

    /**
     * Falls back to entryOperatorCode when the operator cannot be loaded or has a blank fullName.
     * Lookup exceptions are printed, not thrown.
     */
    @Override
    public String getEntryOperatorName()
            throws GenericEntityException {

        OperatorValue operator = null;

        try {
            operator = (OperatorValue) getRelatedOneCache("EntryOperatorOperator");
        } catch (Exception e) {
            System.out.println("ERROR: " + e.getMessage());
            e.printStackTrace();
        }

        String operatorName = getString("entryOperatorCode");
        if (operator != null) {
            operatorName = operator.getString("fullName");
            if (operatorName == null || operatorName.trim().length() == 0) {
                operatorName = getString("entryOperatorCode");
            }
        }

        return operatorName;
    }

    @Override
    public String getSalesmanName() {

        SalesmanValue salesmanname = null;

        try {
            salesmanname = (SalesmanValue) getRelatedOneCache("Salesman");
        } catch (GenericEntityException e) {}

        if (salesmanname != null) {
            return salesmanname.getString("name");
        } else {
            return "";
        }
    }

    /**
     * The customer's valueOrders minus this order's orderValue. Example: 1500.00 − 200.00 =
     * 1300.00. It returns 0 when the customer cannot be loaded.
     */
    public double getDiffOrderValue() {

        CustomerValue customerPointer = null;

        try {
            customerPointer = (CustomerValue) getRelatedOneCache("Customer");
        } catch (GenericEntityException e) {}

        if (customerPointer != null) {
            return customerPointer.getAsDouble("valueOrders") - getAsDouble("orderValue");
        }

        return 0;
    }

    /**
     * Delegates to the cached customer and returns 0.0 when no customer is found or the lookup
     * fails.
     */
    public double getAddBalance() {

        CustomerValue customerPointer = null;

        try {
            customerPointer = (CustomerValue) getRelatedOneCache("Customer");
        } catch (GenericEntityException e) {}

        if (customerPointer != null) {
            return customerPointer.getAddBalance();
        }

        return 0.0;
    }

    public double getDiffCreditLimit() {

        CustomerValue customerPointer = null;

        try {
            customerPointer = (CustomerValue) getRelatedOneCache("Customer");
        } catch (GenericEntityException e) {}

        if (customerPointer != null) {
            return customerPointer.getDiffCreditLimit();
        }

        return 0;
    }


    /**
     * Reads the Division row for this header's division code. A missing row or any lookup error
     * gives an empty string.
     */
    @Override
    public String getDivisionName() {
        DivisionValue divisionPointer = null;

        try {
            Map m = new HashMap();
            m.put("divisionCode", getString("divisionCode"));

            divisionPointer = (DivisionValue) getDatabaseUtil().getJustOne("Division", m);
        } catch (Exception e) {}

        if (divisionPointer != null) {
            return divisionPointer.getString("name");
        }

        return "";
    }

    public void fixDisplayOrderOfCoreItems()
            throws GenericEntityException {

        CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(getDelegator());
        // Companies without core items skip all queries.
        if (companyInfo.getHasCoreItems() == false) {
            return;
        }

        GenericDelegator delegator = getDelegator();
        //Find the highest display order of the lines that are not auto core lines
        List conditions = new LinkedList();
        DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(delegator);
        long displayOrder = 0;

        EntityExpr orderCodeExpr = new EntityExpr("orderCode", EntityJoinOperator.EQUALS, getString("orderCode"));
        EntityExpr divisionCodeExpr = new EntityExpr("divisionCode", EntityJoinOperator.EQUALS, getString("divisionCode"));
        conditions.add(orderCodeExpr);
        conditions.add(divisionCodeExpr);
        conditions.add(dbUtil.getOrListForField("autoPopulateCore", "N"));
        EntityConditionList tmpConditions = new EntityConditionList(conditions, EntityJoinOperator.AND);

        DynamicViewEntity dve = new DynamicViewEntity();
        dve.setEntityName("MaxDisplayOrder");
        dve.addMemberEntity("D", "SalesOrderDetail");
        dve.addAlias("D", "orderCode", "orderCode", "orderCode", false, false, null);
        dve.addAlias("D", "divisionCode", "divisionCode", "divisionCode", false, false, null);
        dve.addAlias("D", "autoPopulateCore", "autoPopulateCore", "autoCore", false, false, null);
        // The aggregate alias computes max(displayOrder) over the matching rows, so one row is
        // expected back. displayOrder stays 0 otherwise, and numbering then starts at 1.
        dve.addAlias("D", "maxDO", "displayOrder", "maxDO", false, false, "max");

        List fieldsToSelect = new LinkedList();
        fieldsToSelect.add("maxDO");
        Map getListMap = new HashMap();
        getListMap.put("dve", dve);
        getListMap.put("conditions", tmpConditions);
        getListMap.put("fieldsToSelect", fieldsToSelect);
        List tmpList = dbUtil.getList(getListMap);
        if (tmpList.size() == 1) {
            BaseValue bv = (BaseValue) tmpList.get(0);
            displayOrder = bv.getAsLong("maxDO");
        }

        List orderBy = new LinkedList();
        orderBy.add("displayOrder");
        conditions.clear();
        conditions.add(orderCodeExpr);
        conditions.add(divisionCodeExpr);
        conditions.add(new EntityExpr("autoPopulateCore", EntityJoinOperator.EQUALS, "Y"));
        tmpConditions = new EntityConditionList(conditions, EntityJoinOperator.AND);
        getListMap.clear();
        getListMap.put("entityName", "SalesOrderDetail");
        getListMap.put("conditions", tmpConditions);
        getListMap.put("orderBy", orderBy);

        tmpList = dbUtil.getList(getListMap);
        System.out.println("FIXING DISPLAY ORDER TMPLIST: " + tmpList.size());
        Iterator it = tmpList.iterator();
        SalesOrderDetailValue detail;
        while (it.hasNext()) {
            detail = (SalesOrderDetailValue) it.next();
            detail.set("displayOrder", new Long(++displayOrder));
            System.out.println("FIXING DISPLAY ORDER: " + detail.get("displayOrder") + " " + detail.get("lineNumber"));
            detail.store();
        }
    }

    public int getNextCoreLineNumber() {

        if (getString("orderType").equals("Q")) {
            try {
                return getNextLineNumber2();
            } catch (GenericEntityException e) {
                e.printStackTrace();
                throw new IllegalStateException("Trying to get next core line number");
            }
        }

        int lineNumber = getCompanyInfo().getCoreStartingLine();
        System.out.println("STARTING LINE NUMBER? " + lineNumber);

        boolean done = false;
        while (!done) {
            if (getDetailLine(lineNumber) == null) //This is not thread safe but will suffice for now.
            {
                done = true;
            } else {
                ++lineNumber;
            }
        }
        return lineNumber;
    }

    public int getNextLineNumber() {

        List details = getNonCoreDetail();

        if (details == null || details.size() == 0) {
            return 1;
        }

        double dub = 0;

        BaseValue tmpDetail = (BaseValue) details.get(details.size() - 1);
        if (tmpDetail != null) {
            dub = (double) tmpDetail.getAsDouble("lineNumber");
        }

        ++dub;

        return (int) dub;
    }

    /**
     * Asks the database for max(displayOrder) among this order's detail rows and adds 1. Example:
     * max 12 gives 13. No rows gives 0 + 1 = 1.
     */
    public long getNextDisplayOrder()
            throws GenericEntityException {

        DynamicViewEntity dve = new DynamicViewEntity();
        dve.setEntityName("NextDisplayOrder");
        dve.addMemberEntity("SD", "SalesOrderDetail");
        dve.addAlias("SD", "divisionCode", "divisionCode", "divisionCode", new Boolean(false), new Boolean(true), null);
        dve.addAlias("SD", "orderCode", "orderCode", "orderCode", new Boolean(false), new Boolean(true), null);
        dve.addAlias("SD", "maxDisplayOrder", "displayOrder", "maxDisplayOrder", false, false, "max");

        List conditions = new LinkedList();
        conditions.add(new EntityExpr("orderCode", EntityComparisonOperator.EQUALS, getString("orderCode")));
        conditions.add(new EntityExpr("divisionCode", EntityComparisonOperator.EQUALS, getString("divisionCode")));

        DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(getDelegator());

        List l = dbUtil.getList(dve, conditions);

        long max = 0;

        if (l.size() > 0) {
            BaseValue bv = (BaseValue) l.get(0);
            max = bv.getAsLong("maxDisplayOrder");
        }

        return max + 1;
    }

    /**
     * Rounds the last returned lineNumber up to the next multiple of 100 with integer division.
     * Example: 250 gives (250 + 100) / 100 = 3, so 300; 100 gives 200. A non-positive result is
     * forced to 100, and an order with no lines starts at 100.
     */
    public int getNextLineNumber2()
            throws GenericEntityException {

        Map m = new HashMap();
        m.put("divisionCode", getString("divisionCode"));
        m.put("orderCode", getString("orderCode"));

        List l = getDelegator().findByAnd("SalesOrderDetailLineNumber", m);
        long lineNumber = 0;

        if (l.size() > 0) {
            BaseValue bv = (BaseValue) l.get(l.size() - 1);
            lineNumber = bv.getLong("lineNumber").longValue();
            int x = (int) ((lineNumber + 100) / 100);
            if (x <= 0) {
                x = 1;
            }
            lineNumber = x * 100;
        } else {
            lineNumber = 100;//first detail starts at 100
        }

        return (int) lineNumber;
    }

    public void doDelete()
            throws GenericEntityException {

        doDelete((OperatorValue) null);
    }

    /**
     * Auto-core lines are skipped in the loop, and the other lines are deleted with the operator
     * passed through. The audit header is written only when an operator is given. The instruction
     * and manual ship-to rows go next, and the header row is removed last.
     */
    public void doDelete(OperatorValue operator)
            throws GenericEntityException {

        List<SalesOrderDetailValue> detailList = getRelated("SalesOrderDetail");
        for (SalesOrderDetailValue detail : detailList) {
            if (!detail.getIsAutoCoreLine()) {
                detail.doDelete(operator);
            }
        }

        if (operator != null) {
            setAuditHeader("H", operator);
        }

        getCompanyInfo().removeDirtyOrder(this);
        Map m = new HashMap();

        m.put("divisionCode", get("divisionCode"));
        m.put("orderCode", get("orderCode"));

        DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(getDelegator());
        BaseValue bv = (BaseValue) dbUtil.getJustOne("SopSpecialInstructions", m);
        if (bv != null) {
            bv.remove();
        }
        bv = (BaseValue) dbUtil.getJustOne("SalesOrderShipTo", m);
        if (bv != null) {
            bv.remove();
        }
        remove();
    }

    /**
     * On the first call, records a snapshot of the header fields, the audit flag, the operator
     * login and the current time in a new SalesOrderChangeHeader. Later calls only replace
     * cancelFlag. operator must be non-null when a new row is created.
     */
    public void setAuditHeader(String auditFlag, OperatorValue operator) throws GenericEntityException {

        SalesOrderChangeHeaderValue changeHeader =
                (SalesOrderChangeHeaderValue) getRelatedOne("SalesOrderChangeHeader");


        if (changeHeader == null) {
            Map m = new HashMap();
            m.put("divisionCode", getString("divisionCode"));
            m.put("orderCode", getString("orderCode"));
            m.put("customerCode", getString("customerCode"));
            m.put("poNumber", getString("poNumber"));
            m.put("orderType", getString("orderType"));
            m.put("warehouseCode", getString("warehouseCode"));
            m.put("orderDate", (java.util.Date) getDate("orderDate"));
            m.put("salesmanCode", getString("salesmanCode"));
            m.put("shipToCode", getString("shipToCode"));
            m.put("status", getString("status"));
            m.put("invoiceCode", getString("invoiceCode"));
            m.put("deposit", getDouble("deposit"));
            m.put("freight", getDouble("freightAmount"));
            m.put("cancelFlag", auditFlag);
            m.put("operatorCode", operator.getString("loginName"));
            m.put("cancelDateTime", new Date(((new java.util.Date()).getTime())));

            changeHeader =
                    (SalesOrderChangeHeaderValue) getDelegator().create("SalesOrderChangeHeader", m);
        } else {
            changeHeader.put("cancelFlag", auditFlag);
            changeHeader.store();
        }
    }

    /**
     * Returns "*" when the total differs from the deposit and a single space when they are exactly
     * equal, using a plain double comparison.
     */
    public String getLineValue()
            throws Exception {

        double total = getTotalAmount();

        double deposit = getAsDouble("deposit");
        String lineValue = " ";

        System.out.println("dep *** total" + deposit + "***" + total);
        if (total != deposit) {
            lineValue = "*";
        }

        return lineValue;
    }

    /**
     * A null status is shown as "E". The label, separator and localized status text are joined
     * with two HTML non-breaking spaces.
     */
    public String getStatusLineText() {

        String status = getString("status");
        if (status == null) {
            status = "E";
        }

        LocalizationUtils locUtil = LocalizationUtils.getLocalizationUtils(getDelegator());
        String statusString = locUtil.getMessage("orderStatus") + locUtil.getMessage("after.label") +
                              "&nbsp;&nbsp;" + locUtil.getMessage("orderstatus." + status);

        return statusString;
    }

    /**
     * Same text as getStatusLineText, but the ampersands of the non-breaking spaces are escaped so
     * the result can be embedded in XML.
     */
    public String getStatusLineXml() {

        String status = getString("status");
        if (status == null) {
            status = "E";
        }

        LocalizationUtils locUtil = LocalizationUtils.getLocalizationUtils(getDelegator());
        String statusString = locUtil.getMessage("orderStatus") + locUtil.getMessage("after.label") +
                              "&amp;nbsp;&amp;nbsp;" + locUtil.getMessage("orderstatus." + status);

        return statusString;
    }
    
    /**
     * The status code is trimmed before the key is built, so a padded status such as "S " still
     * finds salesOrderStatus.S.
     */
    public String getStatusOptionText() {

        String status = getString("status");
        if (status == null) {
            status = "E";
        }

        LocalizationUtils locUtil = LocalizationUtils.getLocalizationUtils(getDelegator());
        String statusString = locUtil.getMessage("salesOrderStatus." + status.trim());
        return statusString;
    }

    /**
     * Read through getPrintColumnFooter. turnColumnFooterOff sets it to false.
     */
    private boolean printColumnFooter = true;

    public void setPrintColumnFooter(boolean val) {
        printColumnFooter = val;
    }

    public boolean getPrintColumnFooter() {
        return printColumnFooter;
    }

    /**
     * Turns the footer off, makes drop-ship flags count, and recomputes figures through
     * getCalculateFigures. It returns true in every case where no exception is thrown.
     */
    public boolean turnColumnFooterOff()
            throws GenericEntityException {

        setPrintColumnFooter(false);
        setObeyDropShipFlag(true);
        getCalculateFigures();

        return true;
    }

    /**
     * Optional page reference. When it is null, calculateFigures(true) skips the combined quantity
     * break.
     */
    private SopPage sopPage;

    public void setSopPage(SopPage sopPage) {

        this.sopPage = sopPage;
    }

    @Override
    public void calculateFigures()
            throws GenericEntityException {

        calculateFigures(false);
    }

    /**
     * The combined quantity break is built only when requested, a page is attached and the order
     * is not a back order. It runs before the superclass recomputes figures, so that work sees any
     * adjusted prices.
     */
    public void calculateFigures(boolean doCombinedQuantityBreak)
            throws GenericEntityException {

        if (sopPage != null) {
            if (doCombinedQuantityBreak && !getIsBackOrder()) {
                sopPage.createCombinedQuatityBreak();
            }
        }

        super.calculateFigures();
    }

    @Override
    public Double getInvTaxable()
            throws GenericEntityException {

        return getInvTaxable(false);
    }


    /**
     * Like the other forceCalculate variants: an invoiced order returns its stored taxableAmount
     * unless a recalculation is forced. Freight is added here only when it is taxable, and
     * getInvNonTaxable adds it only when it is not, so freight lands in exactly one of the two.
     */
    public Double getInvTaxable(boolean forceCalculate)
            throws GenericEntityException {

        if (getIsInvoiced() && !forceCalculate) {
            return getDouble("taxableAmount");
        }

        Double taxable =
                addDoubles(getInvTaxableMerchandise(), getInvTaxableOtherCharges());

        if (getFreightTaxable()) {
            taxable = addDoubles(taxable, getInvFreight());
        }

        return taxable;
    }

    @Override
    public Double getInvNonTaxable()
            throws GenericEntityException {

        return getInvNonTaxable(false);
    }

    public Double getInvNonTaxable(boolean forceCalculate)
            throws GenericEntityException {

        if (getIsInvoiced() && !forceCalculate) {
            return getDouble("nonTaxableAmount");
        }

        Double nonTaxable =
                addDoubles(getInvNonTaxableMerchandise(), getInvNonTaxableOtherCharges());

        if (!getFreightTaxable()) {
            nonTaxable = addDoubles(nonTaxable, getInvFreight());
        }

        return nonTaxable;
    }

    /**
     * Unlike the invoice version, this sum leaves out freight. getOrdSalesTax adds freight
     * separately when it is taxable.
     */
    public Double getOrdTaxable()
            throws GenericEntityException {

        return addDoubles(getOrdTaxableMerchandise(), getOrdTaxableOtherCharges());
    }

    public Double getOrdNonTaxable()
            throws GenericEntityException {

        return addDoubles(getOrdNonTaxableMerchandise(), getOrdNonTaxableOtherCharges());
    }

    @Override
    public Double getInvOtherCharges()
            throws GenericEntityException {

        return getInvOtherCharges(false);
    }

    /**
     * An invoiced order returns the stored otherCharges. Otherwise the result is taxable plus
     * non-taxable other charges.
     */
    public Double getInvOtherCharges(boolean forceCalculate)
            throws GenericEntityException {

        if (getIsInvoiced() && !forceCalculate) {
            return getDouble("otherCharges");
        }

        return addDoubles(getInvTaxableOtherCharges(), getInvNonTaxableOtherCharges());
    }

    public Double getOrdOtherCharges()
            throws GenericEntityException {

        return addDoubles(getOrdTaxableOtherCharges(), getOrdNonTaxableOtherCharges());
    }

    @Override
    public Double getInvTradeDiscount()
            throws GenericEntityException {

        return getInvTradeDiscount(false);
    }

    /**
     * The trade discount is computed on the net merchandise amount after line discounts, or the
     * stored tradeDiscAmount is used once the order is invoiced.
     */
    public Double getInvTradeDiscount(boolean forceCalculate)
            throws GenericEntityException {

        if (getIsInvoiced() && !forceCalculate) {
            return getDouble("tradeDiscAmount");
        }

        return calculateTradeDiscount(getInvMerchandiseNet());
    }

    public Double getOrdTradeDiscount()
            throws GenericEntityException {

        return calculateTradeDiscount(getOrdMerchandiseNet());
    }

    /**
     * Order freight and invoice freight come from the same calculation.
     */
    @Override
    public Double getOrdFreight()
            throws GenericEntityException {

        return getInvFreight();
    }

    /**
     * Tax base is taxable merchandise plus taxable other charges, plus freight when freight is
     * taxable. Example: 100.00 + 10.00 freight gives a base of 110.00 passed to calculateTax.
     */
    public Double getOrdSalesTax()
            throws GenericEntityException {

        Double taxable = getOrdTaxable();

        if (getFreightTaxable()) {
            taxable = addDoubles(taxable, getOrdFreight());
        }

        return calculateTax(taxable);
    }

    @Override
    public Double getInvSalesTax()
            throws GenericEntityException {

        return getInvSalesTax(false);
    }

    /**
     * The prints trace whether the stored salesTax or a fresh superclass calculation is used.
     */
    public Double getInvSalesTax(boolean forceCalculate)
            throws GenericEntityException {
        System.out.println("getInvSalesTax() is invoiced: " + getIsInvoiced() + " force calc: " + forceCalculate);
        if (getIsInvoiced() && !forceCalculate) {
            System.out.println("getInvSalesTax() salesTax: " + getDouble("salesTax"));
            return getDouble("salesTax");
        }

        return super.getInvSalesTax();
    }

    @Override
    public Double getInvCommission()
            throws GenericEntityException {

        return getInvCommission(false);
    }

    public Double getInvCommission(boolean forceCalculate)
            throws GenericEntityException {

        if (getIsInvoiced() && !forceCalculate) {
            return getDouble("commissionAmount");
        }

        return super.getInvCommission();
    }

    @Override
    public Double getInvLineDiscount()
            throws GenericEntityException {

        return getInvLineDiscount(false);
    }

    /**
     * Forced calculation takes gross minus net, both forced, so stored header amounts are
     * bypassed. Example: gross 120.00 minus net 105.00 gives 15.00.
     */
    public Double getInvLineDiscount(boolean forceCalculate)
            throws GenericEntityException {

        if (getIsInvoiced() && !forceCalculate) {
            return getDouble("discountAmount");
        }

        return subDoubles(getInvMerchandiseGross(true), getInvMerchandiseNet(true));
    }

    public Double getOrdLineDiscount()
            throws GenericEntityException {

        return subDoubles(getOrdMerchandiseGross(), getOrdMerchandiseNet());
    }

    @Override
    public Double getInvMerchandiseGross()
            throws GenericEntityException {

        return getInvMerchandiseGross(false);
    }

    public Double getInvMerchandiseGross(boolean forceCalculate)
            throws GenericEntityException {

        if (getIsInvoiced() && !forceCalculate) {
            return getDouble("totalMerchandiseAmount");
        }

        return super.getInvMerchandiseGross();
    }

    @Override
    public Double getInvMerchandiseNet()
            throws GenericEntityException {

        return getInvMerchandiseNet(false);
    }

    /**
     * For an invoiced order the stored gross and stored discount are subtracted and rounded to 2
     * places. Example: 100.00 − 12.50 = 87.50.
     */
    public Double getInvMerchandiseNet(boolean forceCalculate)
            throws GenericEntityException {

        if (getIsInvoiced() && !forceCalculate) {
            return round(2, subDoubles(getInvMerchandiseGross(), getInvLineDiscount()));
        }

        return super.getInvMerchandiseNet();
    }

    @Override
    public Double getOrdWeight()
            throws GenericEntityException {

        return getDueWeight();
    }

    /**
     * The deposit is scaled by the credit-memo multiplier from the superclass, so a credit memo's
     * deposit takes the same sign rule as its other amounts.
     */
    @Override
    public Double getInvDeposit()
            throws GenericEntityException {

        double deposit = getAsDouble("deposit");

        deposit *= getCreditMemoMultiplyer();

        return new Double(deposit);
    }

    @Override
    public Double getInvTotalDue()
            throws GenericEntityException {

        // Amount still owed: invoice total minus the deposit as scaled by getInvDeposit.
        return subDoubles(getInvTotal(), getInvDeposit());
    }

    @Override
    public Double getInvCostTotal()
            throws GenericEntityException {

        return getInvCostTotal(false);
    }

    /**
     * Invoiced orders return the stored merchandiseCost unless recalculation is forced.
     */
    public Double getInvCostTotal(boolean forceCalculate)
            throws GenericEntityException {

        if (getIsInvoiced() && !forceCalculate) {
            return getDouble("merchandiseCost");
        }

        return super.getInvCostTotal();
    }

    /**
     * Net merchandise + other charges + freight + sales tax − trade discount. Example: 100 + 5 +
     * 10 + 8 − 2 = 121.
     */
    public Double getOrdTotal()
            throws GenericEntityException {

        Double total = addDoubles(getOrdMerchandiseNet(), getOrdOtherCharges());
        total = addDoubles(total, getOrdFreight());
        total = addDoubles(total, getOrdSalesTax());
        return subDoubles(total, getOrdTradeDiscount());
    }

    public Double getOrdProfit()
            throws GenericEntityException {

        Double netSales = getOrdSalesNet();

        return subDoubles(netSales, getOrdCostTotal());
    }

    public Double getOrdProfitByWarehouseCost()
            throws GenericEntityException {

        Double netSales = getOrdSalesNet();

        return subDoubles(netSales, getOrdCostTotalByWarehouseCost());
    }

    /**
     * Net sales used for profit figures exclude freight and tax: net merchandise plus other
     * charges minus trade discount.
     */
    public Double getOrdSalesNet()
            throws GenericEntityException {

        Double sales = addDoubles(getOrdMerchandiseNet(), getOrdOtherCharges());

        return subDoubles(sales, getOrdTradeDiscount());
    }

    /**
     * Profit over net sales, computed by doProfitPercent from the cost-based profit.
     */
    public Double getOrdProfitPercent()
            throws GenericEntityException {

        return doProfitPercent(getOrdProfit(), getOrdSalesNet());
    }

    public Double getOrdProfitPercentByWarehouseCost()
            throws GenericEntityException {

        return doProfitPercent(getOrdProfitByWarehouseCost(), getOrdSalesNet());
    }

    /**
     * Sums quantityDue per item quantity-break code over S and D lines. A line counts only if its
     * price was not changed by hand and it is not contract priced. Items with a blank code or "*"
     * are ignored. Example: two lines with code "A" and quantities 5 and 7 give A → 12.0.
     */
    public Map getCombinedQuantityBreakMap()
            throws GenericEntityException {

        List lines = getDetail();
        SalesOrderDetailValue detail;
        Map combinedMap = new HashMap();

        for (int i = 0; i < lines.size(); ++i) {
            detail = (SalesOrderDetailValue) lines.get(i);

            if (!detail.getString("lineType").matches("[SD]")) {
                continue; //This line is not the type of line we are interested in
            }

            if (detail.getString("priceChangedFlag") != null &&
                    !detail.getString("priceChangedFlag").equals("Y") &&
                    detail.getString("contractPriceFlag") != null &&
                    detail.getString("contractPriceFlag").equals("N")) { //This line matters

                ItemValue item = detail.getItem();

                if (item != null) {
                    String quantityBreakCode = item.getString("quantityBreakCode");

                    if (quantityBreakCode != null &&
                            quantityBreakCode.trim().length() != 0 &&
                            !quantityBreakCode.equals("*")) {

                        Double quantity = (Double) combinedMap.get(quantityBreakCode);

                        if (quantity == null) {
                            quantity = detail.getDouble("quantityDue");
                        } else {
                            quantity = new Double(quantity.doubleValue() + detail.getAsDouble("quantityDue"));
                        }

                        combinedMap.put(quantityBreakCode, quantity);
                    }
                }
            }
        }

        return combinedMap;
    }

    public double getOrderQuantity()
            throws GenericEntityException {

        List detailLines = getDetail();

        double totalQuantity = 0;

        for (Iterator it = detailLines.iterator(); it.hasNext();) {
            SalesOrderDetailValue detail = (SalesOrderDetailValue) it.next();

            if (detail.getString("lineType").matches("[SD]")) {
                totalQuantity += detail.getAsDouble("quantityDue");
            }
        }

        return totalQuantity;
    }

    /**
     * The shipped date is set to the business date only if it is empty, so releasing again keeps
     * the first date. Status becomes "S" and the header is stored, which also saves pending
     * instructions.
     */
    public void releaseOrder()
            throws GenericEntityException {

        if (get("shippedDate") == null) {
            set("shippedDate", CompanyInfo.getCompanyInfo(getDelegator()).getBusinessDate());
        }
        set("status", "S");
        store();
    }

    /**
     * Sets status "W" and stores the header, going through the same tax-code check as every
     * store().
     */
    public void releaseBackOrder()
            throws GenericEntityException {

        set("status", "W");
        store();
    }

    /**
     * Credit memos, debit memos and billings return to "S", other orders to "P". Credit
     * transactions tied to the current invoice code are detached first, while that code is still
     * on the header.
     */
    public void unreleaseOrder()
            throws GenericEntityException {

        if (getIsCreditMemo() || getIsDebitMemo() || getIsBilling()) {
            set("status", "S");
        } else {
            set("status", "P");
        }

        List l = new LinkedList();
        l.add(new EntityExpr("divisionCode", EntityComparisonOperator.EQUALS, getString("divisionCode")));
        l.add(new EntityExpr("orderCode", EntityComparisonOperator.EQUALS, getString("orderCode")));
        l.add(new EntityExpr("invoiceCode", EntityComparisonOperator.EQUALS, getString("invoiceCode")));
        EntityConditionList ecl = new EntityConditionList(l, EntityOperator.AND);

        Map m = new HashMap();
        m.put("invoiceCode", null);
        getDelegator().storeByCondition("CreditTransaction", m, ecl);

        // Unless the company keeps invoice numbers on release, the code is cleared from every
        // shipment tracking record and then from the header before the final store.
        if (!CompanyInfo.getCompanyInfo(getDelegator()).getBooleanRetainInvoiceNumberWhenOrderIsReleased()) {
            List shipments = getShipments();
            System.out.println("unreleaseOrder() invoice shipments: " + shipments.size());

            ShipmentTrackingValue stv;
            for (int i = 0; i < shipments.size(); i++) {
                stv = (ShipmentTrackingValue) shipments.get(i);
                stv.set("invoiceCode", null);
                stv.store();
                System.out.println("unreleaseOrder() storing shipmnet...");
            }

            set("invoiceCode", null);
        }

        store();
    }

    public void setShippingRates(ShippingRates shippingRates) {
        this.shippingRates = shippingRates;
    }

    public ShippingRates getShippingRates() {
        return shippingRates;
    }

    /**
     * Convenience overloads: each fills in the current ship-to address, false for COD and null for
     * option or rate type as needed, and ends in the five-argument version.
     */
    public ShippingRates getShippingRates(boolean reCalculate)
            throws GenericEntityException {

        return getShippingRates(getShipToAddress(), reCalculate);
    }

    public ShippingRates getShippingRates(boolean reCalculate, String rateTypeCode)
            throws GenericEntityException {

        return getShippingRates(getShipToAddress(), reCalculate, null, rateTypeCode);
    }

    public ShippingRates getShippingRates(boolean doCod, boolean reCalculate,
                                          String rateTypeCode) throws GenericEntityException
    {
      return getShippingRates(getShipToAddress(), doCod, reCalculate, null, rateTypeCode);
    }

    public ShippingRates getShippingRates(Address shipToAddress, boolean reCalculate)
            throws GenericEntityException {

      if (shipToAddress == null) {
            shipToAddress = getShipToAddress();
        }

        return getShippingRates(shipToAddress, reCalculate, null);
    }

    public ShippingRates getShippingRates(Address shipToAddress, boolean reCalculate,
                                          WarehouseCarrierValue shippingOption)
            throws GenericEntityException {

        return getShippingRates(shipToAddress, reCalculate, null, null);
    }

    public ShippingRates getShippingRates(Address shipToAddress, boolean reCalculate,
                                          WarehouseCarrierValue shippingOption, String rateTypeCode)
            throws GenericEntityException {

        return getShippingRates(shipToAddress, false, reCalculate, shippingOption, rateTypeCode);
    }

    /**
     * Cached rates are returned unless reCalculate is set or none exist yet. A recalculation
     * rebuilds the vendor map, rates the order's lines, rates each drop-ship vendor, merges
     * everything and applies internal charges. The result is also kept in the shippingRates field.
     */
    public ShippingRates getShippingRates(Address shipToAddress, boolean doCod, boolean reCalculate,
                                          WarehouseCarrierValue shippingOption, String rateTypeCode)
            throws GenericEntityException {

        if (reCalculate || shippingRates == null) {
            String carrierCode = "";
            // The carrier code read from the option is not passed on to the shipping service.
            if (shippingOption != null) {
                carrierCode = shippingOption.getString("carrierCode");
            }
            initMultipleShippingRates();
            //rates are fetched for the order and then for each drop ship vendor
            ShippingService shippingService = ShippingServiceFactory.getShippingService(this);
            // Without a shipping service the order gets an empty rate set rather than null.
            if (shippingService == null) {
                // no carrier on file to rate with (UPS or FedEx): no rates
                shippingRates = new ShippingRates();
                return shippingRates;
            }
            shippingService.setDoCod(doCod);
            if(rateTypeCode != null && !rateTypeCode.isEmpty()) shippingService.setRateType(rateTypeCode);
            Double shippingWeight = getTotalShippingWeight();            
            // Once shipment records exist, the packaged weight replaces the computed line weight.
            // A total of zero skips rating and leaves an empty rate set.
            if(getShipments().size()>0) shippingWeight = getTotalPackagedWeight();
            if (shippingWeight > 0) {
               // For local delivery the order-level request is skipped, so the previously held
               // rates remain, or an empty set if there were none.
               if(!isLocalDelivery()){
                shippingRates = shippingService.getShippingRates(this, shipToAddress, null);
               }
                if(shippingRates == null){
                shippingRates = new ShippingRates();
                }
                
                Set<VendorValue> set = multipleShippingRates.keySet();
                Iterator it = set.iterator();
                while(it.hasNext()){
                   VendorValue startFromVendor = (VendorValue)it.next();
                   List details = getDetailsFromVendor(startFromVendor);                   
                   // A vendor whose lines weigh nothing is not rated and keeps the empty
                   // ShippingRates placed by initMultipleShippingRates. A null answer from the
                   // service is also replaced by an empty set.
                   if(getTotalShippingWeight(details) > 0){ 
                    ShippingRates shipping = shippingService.getShippingRates(this, shipToAddress, startFromVendor);
                    if(shipping == null){
                          shipping = new ShippingRates();
                    }                  
                    multipleShippingRates.put(startFromVendor, shipping);
                   }
                }

                addMultipleShippingRates();
                applyInternalCharges();
            } else {
                shippingRates = new ShippingRates();
            }
        }

        return shippingRates;
    }

    /**
     * Package count comes from the first rated service, and the fixed internal charge depends on
     * it. Each service's nonCarrierCharges is then replaced with that charge plus the markup on
     * its own carrier charge, overwriting any non-carrier amounts summed during the vendor merge.
     */
    public void applyInternalCharges() {

        if (shippingRates != null) {
            int packageCount = 0;
            if (shippingRates.getRatedShipments() != null && shippingRates.getRatedShipments().size() > 0)
                packageCount = ((RatedShipment) shippingRates.getRatedShipments().get(0)).getRatedPackages().size();
            double internalCharges = getInternalShippingCharges(packageCount, true);
            double freightMarkupPercentage = getShippingMarkupPercentage();
            System.out.println("\nApply internal handling, rated services: " + shippingRates.getRatedShipments().size() +
                    "  static internal: " + internalCharges + "  markup%: " + freightMarkupPercentage);
            for (RatedShipment ratedShipment : shippingRates.getRatedShipments()) {
                ratedShipment.setNonCarrierCharges(calculateInternalCharges(new Double(ratedShipment.getCarrierCharges()),
                        freightMarkupPercentage, internalCharges));
                System.out.println("\tService: " + ratedShipment.getServiceCode() +
                        " nonCarrierCharges: " + ratedShipment.getNonCarrierCharges() + " carrierCharges: " + ratedShipment.getCarrierCharges());
            }
        }

    }

    /**
     * The markup is a percentage of the carrier charge. Example: carrier 40.00 at 10% gives 4.00;
     * plus internal 5.00 gives 9.00.
     */
    public Double calculateInternalCharges(Double carrierCharge, Double freightMarkupPercentage, Double internalCharges) {
        double freightMarkup = carrierCharge.doubleValue() * (freightMarkupPercentage.doubleValue() / 100);
        System.out.println("\tMarkup amount: " + freightMarkup);
        return new Double(internalCharges.doubleValue() + freightMarkup);
    }

    /**
     * Without rated services, existing shipments are priced from the tracking records: the count
     * sets the fixed charge and the summed totalShipCharge is marked up. With no shipments either,
     * the result is 0. Otherwise it returns the stored non-carrier charge of the service whose
     * code matches case-insensitively, or 0 if none matches.
     */
    public Double getInternalShippingChargesForService(String serviceCode) {
        Double internalCharges = new Double(0);
        if (shippingRates == null ||shippingRates.getRatedShipments().isEmpty()) {
            if (getHasShipments()) {
                double staticInternalCharges = getInternalShippingCharges(getShipments().size(), true);
                double freightMarkupPercentage = getShippingMarkupPercentage();
                return calculateInternalCharges(calculateCarrierFreight(), freightMarkupPercentage, staticInternalCharges);
            }
            return internalCharges;
        } else {
            for (RatedShipment ratedShipment : shippingRates.getRatedShipments()) {
                if (ratedShipment.getServiceCode().equalsIgnoreCase(serviceCode)) {
                    return ratedShipment.getNonCarrierCharges();
                }
            }
        }

        return internalCharges;
    }

    /**
     * The order is put on hold only when it is not already held, the customer's status is not "U",
     * the customer requires the credit-hold question, and the order type is O, B or K. The
     * customer must be non-null, because its status is read directly.
     */
    public void doAutomaticCreditCheck()
            throws GenericEntityException {

        CustomerValue customer = getCustomer();

        if (getString("status") != null &&
                !getString("status").equals("H") &&
                customer.getString("status") != null &&
                !customer.getString("status").equals("U") &&
                customer.getRequireCreditHoldQuestion() &&
                getString("orderType").matches("[OBK]")) {
            System.out.println("Credit check done for automatic - We need to put this order on Hold");
            String status = getStringBlankIfNull("status");

            // holdFlag records where the order stands before the hold. Entry orders record "S" for
            // billings and "W" otherwise, and any other status is copied as-is.
            if (status.equals("E")) {
                if (getIsBilling()) {
                    set("holdFlag", "S");
                } else {
                    set("holdFlag", "W");
                }
            } else {
                set("holdFlag", getString("status"));
            }

            if (!status.matches("[PI]")) {
                setString("status", "H");
            }

            store();
        }
    }

    /**
     * True when the special instructions begin with a semicolon. Empty instructions give false,
     * because indexOf returns -1.
     */
    @Override
    public boolean getIsLongPoNumber() {

        String specialInstructions = getSpecialInstructions();

        String semiColonStr = ";";

        if (specialInstructions.indexOf(semiColonStr) == 0) {
            return true;
        }

        return false;
    }

    /**
     * Takes the text after the leading semicolon, capped at characters 1 through 24, and cuts it
     * at the next semicolon. Example: ";ABC123;deliver rear" gives "ABC123". Text longer than 25
     * characters yields at most 24 characters.
     */
    @Override
    public String getLongPoNumber() {

        if (getIsLongPoNumber()) {
            String specialInstructions = getSpecialInstructions();
            String semiColonStr = ";";

            String poNumber =
                    (specialInstructions.length() > 25 ? specialInstructions.substring(1, 25) :
                     specialInstructions.substring(1, specialInstructions.length()));

            if (poNumber.contains(semiColonStr)) {
                poNumber = poNumber.substring(0, poNumber.indexOf(semiColonStr));
            }

            System.out.println("\nis using Long PO, PO# IS: " + poNumber + " the whole special instruction is: " +
                               specialInstructions);

            return poNumber;
        }

        return "";

    }

    /**
     * True if any line has type exactly "D". Lowercase "d" lines do not count.
     */
    public boolean getHasDropShipLines() {

        List<SalesOrderDetailValue> detailList = getDetail();
        for (SalesOrderDetailValue dtl : detailList) {
            if (dtl.getString("lineType").matches("D")) {
                return true;
            }
        }

        return false;
    }

    /**
     * The vendor of a drop shipment, whose warehouse the order ships from: the one vendor of the
     * drop-ship lines (as rating groups them) of an order that ships no other lines; else null.
     */
    public VendorValue getDropShipVendor() {
        try {
            Set vendors = initMultipleShippingRates().keySet();
            // Calling initMultipleShippingRates here rebuilds the vendor map, discarding any
            // vendor rates held from an earlier rating.
            return getShippingDetail().isEmpty() && vendors.size() == 1 ? (VendorValue) vendors.iterator().next() : null;
        } catch (GenericEntityException e) {
            Debug.logError(e, "Error getting the drop-ship vendor", module);
            return null;
        }
    }

    /**
     * Returns an empty list when the lines have no shipping weight or the calculator returns
     * nothing. Otherwise the result is a new list holding the calculated packages.
     */
    public List getPackages(List<SalesOrderDetailValue> details) throws GenericEntityException {
          List<ShippingPackage> packages = new LinkedList<ShippingPackage>();

          //only package the lines when they have a shipping weight
          if(getTotalShippingWeight(details) > 0){
                List <ShippingPackage> shippingPackages =
                        PackagingCalculatorFactory.getPackagingCalculator().
                        getShippingPackages(details);
                if(shippingPackages != null && shippingPackages.size()>0){
                   packages.addAll(shippingPackages);
                }
          }                    

          return packages;
   }
    
    /**
     * Replaces the packages field with packages for the order's shipping lines, then appends
     * packages for each drop-ship vendor's lines. It rebuilds the vendor map as a side effect.
     */
    public List getPackages()
            throws GenericEntityException {
        initMultipleShippingRates();
        packages = PackagingCalculatorFactory.getPackagingCalculator().getShippingPackages(getShippingDetail());
        Set<VendorValue> set = multipleShippingRates.keySet();
                Iterator it = set.iterator();
                while(it.hasNext()){
                   VendorValue startFromVendor = (VendorValue)it.next();
                   List details = getDetailsFromVendor(startFromVendor);           
                   packages.addAll(getPackages(details));
                }
                
        return packages;
    }

    /**
     * Creates tracking records only when the order has none yet. Existing records are returned
     * unchanged.
     */
    public List<ShipmentTrackingValue> packageOrder(Map args){
        ShipmentTrackingValue tracking = null;
        List<ShipmentTrackingValue> currentTracking = getShipments();
        // The counter is incremented before each record is created, so the first package gets one
        // more than getNextShippingSequenceNumber. Example: no shipments gives a start of 1, and
        // the first package gets 2.
        int sequenceNumber = getNextShippingSequenceNumber();

        if (currentTracking == null || currentTracking.isEmpty()) {
            try {
                currentTracking = new ArrayList<ShipmentTrackingValue>();
                getPackages();
               
                for(ShippingPackage pkg:packages){
                    sequenceNumber++;
                    Map m = new HashMap();
                    m.put("length", pkg.getBoxLength());
                    m.put("width", pkg.getBoxWidth());
		    m.put("height", pkg.getBoxDepth());
                    m.put("weight", pkg.getBoxWeight());
                    
                    // The same args map is reused for every package, so values placed there
                    // persist across iterations and stay in the caller's map afterwards.
                    args.put("packageMap", m);
                    args.put("sequenceNumber", new Long(sequenceNumber));
                    tracking = createOrUpdateTrackingRecord(args);
                    currentTracking.add(tracking);
                }
            } catch (Exception ex) {
                // Any failure is logged. The records created before it remain in the returned
                // list.
                Logger.getLogger(RateService.class.getName()).log(Level.SEVERE, null, ex);
            }
            
        }

        return currentTracking;
    }
    

    /**
     * One more than the highest sequenceNumber among existing tracking records. Example: sequences
     * 1 and 3 give 4. No records gives 1.
     */
    public int getNextShippingSequenceNumber() {
        int highSequence = 0;

        for (ShipmentTrackingValue track : getShipments()) {
            if (track.getLong("sequenceNumber").intValue() > highSequence) {
                highSequence = track.getLong("sequenceNumber").intValue();
            }
        }

        return highSequence + 1;
    }

        /**
         * Sums totalShipCharge over all tracking records. Example: 12.50 and 8.00 give 20.50.
         */
        public Double calculateCarrierFreight(){
        double totalFreight = new Double(0);

        for (ShipmentTrackingValue track : getShipments()) {
            totalFreight += track.getAsDouble("totalShipCharge");
        }
        return new Double(totalFreight);
    }

    /**
     * Adds the carrier charges of every rated service, so shippingRates must be non-null.
     */
    public Double calculateCarrierFreightFromRatest(){
    double totalFreight = new Double(0);

        for (RatedShipment ratedShipment : shippingRates.getRatedShipments()) {
            totalFreight += ratedShipment.getCarrierCharges();
        }
        return new Double(totalFreight);
    }
    
    /**
     * Looks up a tracking record by sequence number and updates it, or creates one. A negative
     * sequence number always takes a new number and the create path. Exceptions, including those
     * from a missing sequenceNumber or a missing packageMap on create, are printed, and whatever
     * record was reached (possibly null) is returned.
     */
    public ShipmentTrackingValue createOrUpdateTrackingRecord(Map args) {

        System.out.println("createOrUpdateTrackingRecord() with: " + args);

        String recordType = (String) args.get("recordType");
        String trackingNumber = (String) args.get("trackingNumber");
        Long sequenceNumber = (Long) args.get("sequenceNumber");
        ShippingPackage shippingPackage = (ShippingPackage) args.get("shippingPackage");
        Map packageMap = (Map) args.get("packageMap");
        System.out.println("Create or update tracking record: " + trackingNumber + "  seq: " + sequenceNumber);

        ShipmentTrackingValue tracking = null;
        Map m = new HashMap();

        try {
            if (recordType == null || recordType.isEmpty()) {
                recordType = "S";
            }
            if (trackingNumber == null) {
                trackingNumber = "";
            }
            if (sequenceNumber.intValue() < 0) {
                sequenceNumber = new Long(getNextShippingSequenceNumber());
            } else {
                tracking = getTrackingRecord(sequenceNumber);
            }

            if (tracking != null) {
                // Package dimensions are copied only when a non-empty packageMap is given.
                if (packageMap != null && !packageMap.isEmpty()) {
                    tracking.put("length", packageMap.get("length"));
                    tracking.put("width", packageMap.get("width"));
                    tracking.put("height", packageMap.get("height"));
                    tracking.put("weight", packageMap.get("weight"));
                }

                // Assumes the existing record has a non-null airTrackingNumber.
                String existingTrackingNumber = tracking.getString("airTrackingNumber");;

                //Replace a record that only holds an internal tracking number with a copy carrying the new tracking number
                if ((existingTrackingNumber.isEmpty() || existingTrackingNumber.equals(sequenceNumber.toString()))
                        && !trackingNumber.equals(sequenceNumber.toString()))//Copy record
                {
                    // The replacement row copies every field, including its key values, with the
                    // new tracking number and expected date. The old row is then removed.
                    m = tracking.getAllFields();
                    m.put("airTrackingNumber", trackingNumber);
                    m.put("expectedDate", args.get("expectedDate"));

                    ShipmentTrackingValue newTracking = (ShipmentTrackingValue) getDelegator().create("ShipmentTracking", m);
                    tracking.remove();
                    tracking = newTracking;

                } else {
                    tracking.store();
                }
            } else {//Create record
                String rateType = (String) args.get("rateType");
                String signatureOption = (String) args.get("signatureOption");
                java.util.Date pickupDate = (java.util.Date) args.get("pickupDate");
                java.util.Date expireDate = (java.util.Date) args.get("expireDate");
                String emailAddress = (String) args.get("emailAddress");

                String reference = (String) args.get("reference");
                String commodityDescription = (String) args.get("commodityDescription");
                CarrierValue carrier = getCarrier();

                // A record created without a carrier tracking number uses its sequence number as
                // the tracking number. The copy branch above later recognizes such records and
                // replaces them.
                if (trackingNumber.isEmpty()) {
                    trackingNumber = sequenceNumber.toString();
                }

                // Header values fill the new row, and the order code goes into the reference
                // column. A carrier must be available, because carrierCode is read from it
                // directly.
                m.put("divisionCode", getString("divisionCode"));
                m.put("reference", getString("orderCode"));
                m.put("invoiceCode", getString("invoiceCode"));
                m.put("sequenceNumber", sequenceNumber);
                m.put("airTrackingNumber", trackingNumber);
                m.put("customerCode", getString("customerCode"));
                m.put("shipmentReference", reference);
                m.put("commodityDescription", commodityDescription);


                m.put("warehouseCode", getString("warehouseCode"));
                m.put("fobCode", getString("fobCode"));
                m.put("carrierCode", carrier.getStringBlankIfNull("carrierCode"));
                if (rateType != null && !rateType.isEmpty()) {
                m.put("rateTypeCode", rateType);
                }
                m.put("expectedDate", args.get("expectedDate"));
                m.put("pickupDate", pickupDate);
                m.put("expireDate", expireDate);
                m.put("emailAddress", emailAddress);

                // Address fields come from getShipToAddress, which is called once per field.
                m.put("address1", getShipToAddress().getAddress1());
                m.put("address2", getShipToAddress().getAddress2());
                m.put("address3", getShipToAddress().getAddress3());
                m.put("city", getShipToAddress().getCity());
                m.put("state", getShipToAddress().getState());
                m.put("zip", getShipToAddress().getZip());
                m.put("oversized", "N");
                m.put("hazardous", "N");
                m.put("codLabelPrinted", "N");
                m.put("addressLabelPrinted", "N");
                m.put("callTagFlag", "N");
                m.put("declaredValue", new Double("0"));
                m.put("codAmount", new Double("0"));
                m.put("manifestShipCharge", new Double("0"));
                m.put("weight", packageMap.get("weight"));
                m.put("length", packageMap.get("length"));
                m.put("width", packageMap.get("width"));
                m.put("height", packageMap.get("height"));
                m.put("serviceType", getString("shipViaCode"));
                m.put("airTrackingNumber", trackingNumber);
                m.put("totalShipCharge", new Double("0"));
                m.put("insuredValue", new Double("0"));
                m.put("updatedToHistory", "N");
                m.put("recordType", recordType);

                m.put("codTypeCode", args.get("commodityDescription"));
                // This second put replaces the zero codAmount default with the caller's value,
                // which may be null.
                m.put("codAmount", args.get("codAmount"));
                m.put("signatureOption", signatureOption);

                // The primary key is taken from the delegator's ShipmentTracking sequence before
                // the row is created.
                m.put("shipmentTrackingId", new Long(getDelegator().getNextSeqId("ShipmentTracking")));
                tracking = (ShipmentTrackingValue) getDelegator().create("ShipmentTracking", m);
                if (tracking == null) {
                    System.out.println("\tError: Failed to create tracking record.");
                } else {
                    System.out.println("\tCreated tracking record.");
                }
            }
        } catch (Exception e) {
            System.out.println("\tError: " + e.getMessage());
            e.printStackTrace();
        }

        return tracking;
    }

    /**
     * Sums quantityShipped over line types S, D, N and d. Lines with a null type are skipped.
     */
    public Double getTotalQtyShipped() {
        List details = getDetail();
        double totalQtyShipped = 0;
        for (int i = 0; i < details.size(); i++) {
            OrderOrInvoiceDetailValue detail = (OrderOrInvoiceDetailValue) details.get(i);
            if (detail.getString("lineType") != null &&
                    detail.getString("lineType").matches("[SDNd]")) {
                totalQtyShipped = totalQtyShipped + detail.getAsDouble("quantityShipped");
            }
        }

        return totalQtyShipped;
    }

    /**
     * For stocked and drop-ship lines, adds the item's cartonsPerCube times quantityShipped.
     * Example: 0.5 × 4 = 2.0. On an exception the partial sum reached so far is returned.
     */
    public double getOrderTotalCartonsPerCube() {
        double totalCartonsPerCube = 0;

        try {
            List detailList = getDetail();

            for (int count = 0; count < detailList.size(); count++) {
                SalesOrderDetailValue detailLine = (SalesOrderDetailValue) detailList.get(count);
                if ( detailLine.getIsStockedLine() || detailLine.getIsDropShipLine()) {
                    totalCartonsPerCube += detailLine.getItem().getAsDouble("cartonsPerCube") * detailLine.getAsDouble("quantityShipped");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return totalCartonsPerCube;
    }

    /**
     * Builds one report row for each detail line whose item has a BomHeader. The row holds the
     * header's fields plus the header itself, the detail line and the item's first description
     * line. Lines without a bill of materials add no row.
     */
    public MapCollectionDataSource getBOMDataSource() {
        System.out.println("DATA SOURCE 1");
        List outputList = new LinkedList();
        Map outputMap = new HashMap();
        List detailList = this.getDetail();
        for (int i = 0; i < detailList.size(); i++) {
            SalesOrderDetailValue detail = (SalesOrderDetailValue) detailList.get(i);
            BomHeaderValue bomVal = (BomHeaderValue) this.getDatabaseUtil().getJustOneNullIfAbsent("BomHeader", UtilMisc.toMap("itemCode", detail.getString("itemCode")));
            if (bomVal != null) {
                outputMap = new HashMap();
                outputMap.putAll(bomVal.getAllFields());
                outputMap.put("bomHeader", bomVal);
                outputMap.put("orderDetail", detail);
                outputMap.put("itemDescription", detail.getItem().getString("description1"));

		outputList.add(outputMap);
            }
        }
        System.out.println(outputList + " SIZE: " + outputList.size());
        return new MapCollectionDataSource(outputList);
    }


    /**
     * entryDate is the current moment, while wanted and order dates take the company business
     * date. Quotes also get an invoiceDate of today plus the quote control's daysExpire, for
     * example today + 30.
     */
    public void setMyDates() throws GenericEntityException {
        java.util.Date now = new java.util.Date();
        CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(getDelegator());
        java.util.Date businessDate = companyInfo.getBusinessDate();
        set("entryDate", now);
        set("wantedDate", businessDate);
        set("orderDate", businessDate);
        if (getString("orderType").equals("Q")) {
            //if it is a quote - set the invoice date to be (today + quoteExpireDays)
            GregorianCalendar cal = (GregorianCalendar) companyInfo.getTodayCal();
            BaseValue bv = companyInfo.getQuoteControl();
            cal.add (Calendar.DATE, (int)bv.getAsLong("daysExpire"));
            set("invoiceDate", cal.getTime());
        }
    }

    /**
     * Stamps the header's invoice code on this order's credit transactions whose invoiceCode is a
     * single space or null. Transactions already tied to an invoice keep their code.
     */
    public void setInvoiceCodeOnDeposits()
            throws GenericEntityException {

        List l = new LinkedList();
        l.add(new EntityExpr("divisionCode", EntityComparisonOperator.EQUALS, getString("divisionCode")));
        l.add(new EntityExpr("orderCode", EntityComparisonOperator.EQUALS, getString("orderCode")));

        List orList = new LinkedList();
        orList.add(new EntityExpr("invoiceCode", EntityOperator.EQUALS, " "));
        orList.add(new EntityExpr("invoiceCode", EntityOperator.EQUALS, null));
        l.add(new EntityConditionList(orList, EntityJoinOperator.OR));
        EntityConditionList ecl = new EntityConditionList(l, EntityOperator.AND);

        Map m = new HashMap();
        m.put("invoiceCode", getString("invoiceCode"));
        getDelegator().storeByCondition("CreditTransaction", m, ecl);
    }

    /**
     * The line is made in memory with makeValue and not stored here. Non-stock lines (N, d) get a
     * unit cost, and profit approval and low-stock acceptance start as false.
     */
    public SalesOrderDetailValue newLineItem(List lineItems, String lineType)
            throws GenericEntityException {

        Map m = newLineItemMap(lineItems, lineType);

        SalesOrderDetailValue newDetail = (SalesOrderDetailValue) getDelegator().makeValue("SalesOrderDetail", m);
        System.out.println("TIMES INVOICED? " + newDetail.get("timesInvoiced"));

        if (lineType.matches("[Nd]")) {
            newDetail.setUnitCost();
        }

        newDetail.setProfitApproved(false);
        newDetail.setLowStockAccepted(false);

        return newDetail;
    }

    /**
     * Builds the field values for a new detail line. Its lineNumber comes from the hundreds
     * numbering of getNextLineNumber2, for example 300 after a last line of 250.
     */
    public Map newLineItemMap(List lineItems, String lineType)
            throws GenericEntityException {

        Map m = new HashMap();
        m.put("lineType", lineType);
        m.put("orderCode", get("orderCode"));
        m.put("lineNumber", new Long(getNextLineNumber2()));
        m.put("divisionCode", get("divisionCode"));
        m.put("serialLotFlag", "N");
        m.put("priceChangedFlag", "N");
        m.put("commissionPercent", get("headerCommisRate"));
        m.put("discountPercent", get("headerDiscRate"));
        System.out.println("WANTED DATE SHOULD BE Invoice? " + getDate("invoiceDate"));
        System.out.println("WANTED DATE SHOULD BE Wanted? " + getDate("wantedDate"));
        System.out.println("ORDER TYPE? " + getString("orderType"));
        //if order type is quote use invoice date else use wanted date
        if (getString("orderType").matches("[Q]")) {
            m.put("wantedDate", getDate("invoiceDate"));
        } else {
            m.put("wantedDate", getDate("wantedDate"));
        }

        // Comment-type lines B, I, O and C get only associatedCommentLine. Every other type gets
        // the tax, warehouse, discount and flag defaults below.
        if (!lineType.matches("[BIOC]")) {

            if (!getCustomer().getAcceptBackOrders()) {
                m.put("quantityBackOrdered", new Double(0));
            }

            m.put("detailTaxFlag", getDefaultTaxFlag());
            m.put("timesInvoiced", new Long(0));
            m.put("sellingUomCode", "EA");
            m.put("warehouseCode", get("warehouseCode"));
            m.put("discountPercent", get("headerDiscRate"));
            m.put("commissionPercent", get("headerCommisRate"));
            m.put("poRequestFlag", "N");

            if (lineType.matches("[Dd]")) {
                m.put("dropShipFlag", "Y");
            } else {
                m.put("dropShipFlag", "N");
            }

            // Non-stock lines (N, d) get conversions of 1 and weight 0. A "Z" default tax flag
            // becomes "N" for them.
            if (lineType.matches("[Nd]")) {
                m.put("sellingConversion", new Double(1));
                m.put("pricingConversion", new Double(1));
                m.put("shippingWeight", new Double(0));

                if (getDefaultTaxFlag() != null &&
                        getDefaultTaxFlag().equals("Z")) {
                    m.put("detailTaxFlag", "N");
                }

                m.put("merchandiseClassCode", getCompanyInfo().getDefaultMerchandiseClassNonStockItems());
            }

            // Misc-charge lines use the company's misc-charge class as item code. The description
            // comes from that class, or a single space when it is not found, and the tax flag
            // follows the company's misc-charge setting.
            if (lineType.equals("M")) {
                m.put("itemCode", getCompanyInfo().getDefaultMerchandiseClassMiscCharges());
                MerchandiseClassValue tmpMc = MerchandiseClassValue.getMerchandiseClass(m.get("itemCode"), m.get("warehouseCode"), getDelegator());
                m.put("itemDescription", tmpMc == null ? " " : tmpMc.get("description"));
                m.put("detailTaxFlag", getCompanyInfo().getMiscChargeTaxable());
            }

        } else {
            m.put("associatedCommentLine", new Long(1));
        }

        // These zeros apply to every line type and override any earlier quantityBackOrdered value,
        // so every new line starts with all three quantities at zero.
        m.put("quantityBackOrdered", new Double(0));
        m.put("quantityDue", new Double(0));
        m.put("quantityOrdered", new Double(0));

        return m;
    }

    public boolean getIsShippable(){
        return getShippingOptions().getIsShippable();
    }

    /**
     * Computed on first use from the ship-to address. An exception is swallowed and null is
     * returned, so getIsShippable then fails with a NullPointerException.
     */
    public ShippingOptions getShippingOptions(){
        if(shippingOptions == null){
            try{
                return getShippingOptions(getShipToAddress());
            }catch(Exception e){

            }
        }
        return shippingOptions;
    }

    /**
     * Always recomputes and replaces the cached options, even if options are already held.
     */
    public ShippingOptions getShippingOptions(Address address){
        shippingOptions =
                ShippingOptionsFactory.getShippingOptions(address, this);

        return shippingOptions;
    }

    public void setShippingOptions(ShippingOptions shippingOptions){
        this.shippingOptions = shippingOptions;
    }


    /**
     * Collects salesOrderDetailId from each line returned by getDetail(true), in list order.
     */
    public List<Long> getDetailIds() throws GenericEntityException {
        List<Long> returnList = new LinkedList<Long>();
        List details = this.getDetail(true);
        List selectList = new LinkedList<String>();
        Iterator it = details.iterator();
        SalesOrderDetailValue detail;

        while (it.hasNext()) {
            detail = (SalesOrderDetailValue) it.next();
            returnList.add(detail.getLong("salesOrderDetailId"));
        }

        return returnList;
    }

}
