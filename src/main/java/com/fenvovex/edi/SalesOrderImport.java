/*
 * Turns one inbound EDI transaction into a quote-type sales order. setControlNumber stores the
 * control number on the EDI transaction. When a partner is related to that transaction,
 * createHeader builds, creates and links a SalesOrderHeader from the partner's customer, division
 * and warehouse, and keeps it in the header field. The detail callbacks then read that field:
 * setAfterDetail fills each incoming line map from the Item matched by the translation field, and
 * setAfterProcess marks the transaction COMPLETE and reprices the stored lines, sending a
 * notification of any discrepancies. Failures in these steps are recorded through setErrorText and
 * printed rather than thrown.
 */
package com.fenvovex.edi;

import com.fenvovex.page.sop.SopDefaultsPage;
import com.fenvovex.page.sop.SopPage;
import com.fenvovex.rules.CustomerValue;
import com.fenvovex.rules.DivisionValue;
import com.fenvovex.rules.EdiPartnerValue;
import com.fenvovex.rules.ItemValue;
import com.fenvovex.rules.SalesOrderDetailValue;
import com.fenvovex.rules.SalesOrderHeaderValue;
import com.fenvovex.rules.WarehouseValue;
import com.fenvovex.service.EDIServices;
import com.fenvovex.util.EzPrice;
import com.fenvovex.util.MapMaker;
import com.fenvovex.util.SalesOrderUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericEntityException;

public class SalesOrderImport extends EDIFile {

    // results
    private SalesOrderHeaderValue header;

    @Override
    public void init() {
        // The base setup runs first, then the primary table and its display method are recorded
        // for this import.
        super.init();
        setPrimaryTable("SalesOrderHeader");
        setPrimaryTableDisplayMethod("fullOrderCode");
    }

    // ==========
    // read call back methods
    // ==========

    public Long getNextLineNumber() throws GenericEntityException {
        // Unlike the getters below, this does not check for null, so it may only be called once a
        // header exists.
        return new Long(header.getNextLineNumber2());
    }

    public String getDivisionCode() {
        // Returns an empty string rather than null when no header exists yet, so callers can use
        // the code directly.
        if (header != null)
            return header.getString("divisionCode");
        else
            return "";
    }

    public String getOrderCode() {
        if (header != null)
            return header.getString("orderCode");
        else
            return "";
    }

    public Map getNewDetailMap() throws GenericEntityException {
        // Builds a blank line map of type S from the header's current detail lines; with no header
        // an empty map is returned.
        if (header != null)
            return header.newLineItemMap(header.getDetail(), "S");
        else
            return new HashMap();
    }

    public ItemValue findItem(String searchField, String fieldValue) throws GenericEntityException {
        // Matches items whose searchField equals fieldValue exactly; when several match only the
        // first in the returned list is used, and null means none matched.
        List<ItemValue> items = getDelegator().findByAnd("Item", MapMaker.get(searchField, fieldValue));
        if (items.size() > 0)
            return items.get(0);
        return null;
    }

    /**
     * Reprices each stored line of type S or D, saves each line, and collects missing warehouse
     * items and price mismatches into one message. It then recalculates and stores the header
     * totals, and does nothing when no header exists.
     */
    public void calculatePricing() throws GenericEntityException {

        System.out.println("SalesOrderImport.calculatePricing() START");

        double unitPrice = 0.0;
        double ediPrice = 0.0;
        // Collects every problem for the order so that one notification covers all of its lines.
        String pricingError = "";

        if (header != null) {

            List lines = header.getDetail();
            CustomerValue customer = header.getCustomer();
            SalesOrderDetailValue detail;

            for (int i = 0; i < lines.size(); i++) {
                detail = (SalesOrderDetailValue) lines.get(i);
                // matches tests the whole string, so only the single-character types S and D are
                // priced; a type such as C, or any longer value, is skipped.
                if (detail.getString("lineType").matches("[SD]")) {

                    // A line without a warehouse item is reported and left unpriced; its message
                    // starts with a newline, so it is separated from earlier messages without the
                    // check used below.
                    if (detail.getWarehouseItem() == null) {
                        pricingError += "\nNo Warehouse Item for line " + detail.get("lineNumber") + ", item: " + detail.get("itemCode") + "  wh: " + detail.get("warehouseCode");
                        continue;
                    }

                    // EzPrice receives the customer, item, warehouse and due quantity for this
                    // line as named entries.
                    Map priceMap = new HashMap();
                    double quantity = detail.getAsDouble("quantityDue");

                    priceMap.put("customer", customer);
                    priceMap.put("item", detail.getItem());
                    priceMap.put("warehouse", detail.getWarehouse());
                    priceMap.put("quantity", new Double(quantity));

                    EzPrice ezPrice = new EzPrice(priceMap, getDelegator());
                    // unitPrice is first set from EzPrice, then setPricingValues and
                    // getCalculatePrice run before doUpdate saves the line, so the value compared
                    // below is whatever those calls leave in unitPrice.
                    detail.set("unitPrice", ezPrice.getUnitPriceNetDiscount());
                    detail.set("detailTaxFlag", customer.getString("defaultTaxableFlag"));
                    detail.setPricingValues();
                    detail.getCalculatePrice(customer.getString("priceClassCode"), true, quantity);
                    detail.doUpdate();

                    unitPrice = detail.getAsDouble("unitPrice");
                    ediPrice = detail.getAsDouble("ediPrice");
                    System.out.println("SalesOrderImport.calculatePricing() imported price: " + ediPrice + "  calc price: " + unitPrice);
                    // The comparison is exact: an imported 12.50 against a calculated 12.50
                    // passes, while 12.50 against 12.49 adds a discrepancy message for that line.
                    if (unitPrice != ediPrice) {

                        if (!pricingError.isEmpty())
                            pricingError += "\n";
                        pricingError += "Pricing descrepancy for line " + detail.get("lineNumber") + ", imported price: " + ediPrice + "  calc price: " + unitPrice;
                    }

                }
            }

            // At most one notification is sent per order, headed by the full order code with the
            // collected messages beneath it.
            if (!pricingError.isEmpty()) {
                pricingError = header.getFullOrderCode() + "\n" + pricingError;
                EDIServices.sendNotification(pricingError, getDelegator());
            }

            // Totals are recalculated and stored even when discrepancies were found, so the order
            // keeps the calculated line prices.
            header.calculateFigures();
            header.store();
        }
    }

    // ===================
    // Subclass can override methods
    // ===================

    public Map setAfterDetail(Object inputMap) throws GenericEntityException {
        // A null input produces an empty map; every failure path below also ends in an empty map,
        // and only a matched item returns the filled input map.
        if (inputMap == null) {
            return new HashMap();
        }
        try {
            Map detail1 = (Map) inputMap;
            // The input map is changed in place; the wanted date copies the header's order date,
            // so a header must exist or the exception is caught and recorded below.
            detail1.put("wantedDate", getSalesOrderHeader().getDate("orderDate"));

            System.out.println("SalesOrderImport.setAfterDetail() tran fld: " + getItemTranslationField() + "  detail1: " + detail1);

            // The incoming item code is looked up in the Item field named by
            // getItemTranslationField, and on a match itemCode is replaced by that item's own
            // code.
            String itemCode1 = detail1.get("itemCode").toString();
            ItemValue item = findItem(getItemTranslationField(), itemCode1);
            if (item != null) {
                detail1.put("itemCode", item.getStringBlankIfNull("itemCode"));
                detail1.put("itemDescription", item.getCatBothDescriptions());
                detail1.put("merchandiseClassCode", item.getString("merchandiseClassCode"));
                detail1.put("vendorCode", item.getString("vendorCode"));
                detail1.put("shippingWeight", item.getDouble("shippingWeight"));
                detail1.put("sellingUomCode", item.getString("sellingUomCode"));
                detail1.put("pricingUomCode", item.getString("pricingUomCode"));

                // Fields the EDI line does not carry get fixed starting values here.
                detail1.put("substituteLine", new Double(0.0));
                detail1.put("timesInvoiced", new Long(0));
                detail1.put("associatedCommentLine", new Long(0));

                // The whole ordered quantity is treated as shipped and due, with nothing
                // back-ordered; calculatePricing later prices by quantityDue.
                detail1.put("quantityShipped", detail1.get("quantityOrdered"));
                detail1.put("quantityDue", detail1.get("quantityOrdered"));
                detail1.put("quantityBackOrdered", new Double(0.0));

                detail1.put("pricingConversion", new Double(1.0));
                detail1.put("manufacturerCode", null);
                detail1.put("unitCost", new Double(0.0));
                detail1.put("sellingConversion", new Double(0.0));
                detail1.put("lineValue", new Double(0.0));
                detail1.put("grossPrice", new Double(0.0));
                detail1.put("costUomCode", "EA");

                // Taxability follows the customer's default, the same value calculatePricing sets
                // again.
                detail1.put("detailTaxFlag", getSalesOrderHeader().getCustomer().getString("defaultTaxableFlag"));
                detail1.put("contractPriceFlag", "N");
                detail1.put("poRequestFlag", "N");
                // Each line gets a new id from the SalesOrderDetail sequence.
                detail1.put("salesOrderDetailId", getDelegator().getNextSeqIdLong("SalesOrderDetail"));

                System.out.println("SalesOrderImport.setAfterDetail() detail2: " + detail1);

                return detail1;
            } else {
                // An unmatched item is recorded as an error, and the line falls through to the
                // empty map returned at the end.
                super.setErrorText("No Item found for " + itemCode1 + "\n");
                detail1 = new HashMap();
            }

        } catch (Exception ex) {
            // Any exception, such as a missing itemCode entry, is recorded, and the method returns
            // an empty map.
            super.setErrorText(ex.getMessage());
            ex.printStackTrace();
        }

        return new HashMap();
    }

    public Map setAfterProcess(Object afterMap) throws GenericEntityException {

        // Runs only when a transaction and a header with an order code exist; otherwise nothing is
        // marked or priced.
        if ((getEdiTransaction() != null) && (getSalesOrderHeader() != null) && (getSalesOrderHeader().get("orderCode") != null)) {

            try {

                // mark the transaction complete
                getEdiTransaction().set("status", "COMPLETE");
                // The status is stored before pricing runs, so a failure during calculatePricing
                // leaves the transaction already marked COMPLETE.
                getEdiTransaction().store();

                // calculate the prices
                calculatePricing();

            } catch (Exception ex) {
                super.setErrorText(ex.getMessage());
                ex.printStackTrace();
            }
        }
        return new HashMap();
    }

    // ===============
    // Basic Initialization methods
    // ===============
    public void setControlNumber(String controlNumber) {

        try {
            System.out.println("SalesOrderImport.setPartnerId() setControlNumber: " + controlNumber);

            // The control number is stored before the header is created, so it is kept even when
            // no partner is found or header creation fails.
            getEdiTransaction().setString("controlNumber", controlNumber);
            getEdiTransaction().store();

            // create the SalesOrderHeader linked to the EDI transaction
            EdiPartnerValue ediPartner = (EdiPartnerValue) getEdiTransaction().getRelatedOne("EdiPartner");
            // Without a related partner no header is created, and later callbacks see a null
            // header.
            if (ediPartner != null) {
                createHeader(ediPartner);
            } else
                super.setErrorText("Partner not found for tran: " + getEdiTransaction());

        } catch (Exception ex) {
            System.out.println("SalesOrderImport.setPartnerId() ERROR: " + ex.getMessage());
            super.setErrorText(ex.getMessage());
            ex.printStackTrace();
        }

    }

    /**
     * Builds the header from the partner's cached customer, division and warehouse, creates it,
     * links it to the EDI transaction and leaves it in the header field; callers read it through
     * getSalesOrderHeader.
     */
    public SalesOrderHeaderValue createHeader(EdiPartnerValue ediPartner) {

        CustomerValue customer = null;
        DivisionValue division = null;
        WarehouseValue warehouse = null;

        try {

            customer = (CustomerValue) ediPartner.getRelatedOneCache("Customer");
            division = (DivisionValue) ediPartner.getRelatedOneCache("Division");
            warehouse = (WarehouseValue) ediPartner.getRelatedOneCache("Warehouse");

            // When the partner names no warehouse, the customer's warehouse is used instead.
            if (warehouse == null)
                warehouse = (WarehouseValue) customer.getRelatedOneCache("Warehouse");

            // The defaults page and the order page share this import's delegator and operator, and
            // the new header is taken from the order page.
            SopDefaultsPage sd = new SopDefaultsPage();
            sd.setDelegator(getDelegator());
            sd.setOperator(getOperator());

            SopPage salesOrderPage = new SopPage();
            salesOrderPage.setDelegator(getDelegator());
            salesOrderPage.setOperator(getOperator());
            salesOrderPage.setDefaults(sd);

            header = salesOrderPage.getHeader();
            header.put("customerCode", customer.getString("customerCode"));
            // customerCode is set before copyFromCustomer and setMyDates run; the puts that follow
            // replace any value those calls gave the same fields.
            header.copyFromCustomer();
            header.setMyDates();

            header.put("tradeDiscount1", new Double(0.0));
            header.put("tradeDiscount2", new Double(0.0));
            header.put("tradeDiscount3", new Double(0.0));
            header.put("deposit", new Double(0.0));
            header.put("headerCommisRate", new Double(0.0));
            header.put("headerDiscRate", new Double(0.0));
            header.put("discountAmount", new Double(0.0));
            header.put("tradeDiscAmount", new Double(0.0));
            header.put("orderValue", new Double(0.0));
            header.put("nextLineNumber", new Integer(0));
            header.put("remoteOrderCode", null);
            header.put("affectInventory", "N");
            header.put("status", "W");
            header.put("upsZone", "");
            header.put("jobCode", " ");

            header.put("divisionCode", division.getString("divisionCode"));
            header.put("warehouseCode", warehouse.getString("warehouseCode"));
            // The order type Q is also passed to the number generator, together with the division
            // code put just above, so the order code is drawn for that division and type.
            header.put("orderType", "Q");
            header.put("orderCode", SalesOrderUtil.getNextSalesOrderNumber(header.getString("divisionCode"), "Q", getDelegator()));
            header.put("salesOrderHeaderId", getDelegator().getNextSeqIdLong("SalesOrderHeader"));
            header.put("taxFlag", header.getDefaultTaxFlag());
            // The record is created only after every field is set, and it is then linked to the
            // EDI transaction.
            header.create();

            System.out.println("creating header1: " + header.getAllFields());

            getEdiTransaction().makeRecordLinkValue(header, true);

            System.out.println("\nSalesOrderImport.createHeader() created: " + header.getFullOrderCode() + "\n");

        } catch (Exception ex) {
            super.setErrorText(ex.getMessage());
            ex.printStackTrace();
        }
        return null;
    }

    public SalesOrderHeaderValue getSalesOrderHeader() {
        return header;
    }

    public void setHeader(SalesOrderHeaderValue header) {
        this.header = header;
    }

}
