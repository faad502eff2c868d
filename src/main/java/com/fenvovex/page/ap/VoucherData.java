/*
 * Wraps one accounts-payable voucher as two open-item records: the main invoice row and,
 * optionally, one partial-payment row, sorted into place by setApOpenItem. The read accessors give
 * display data. They prefer the partial's check and amount fields when a partial exists, and
 * otherwise derive values from the invoice's openItemType code and balances. The mutators create,
 * rewrite or delete the partial row and keep related rows in step: the CheckPrintRegister row for
 * manual checks and, for vendor code 9999999, the MiscVendor row. The invoice must be set before
 * any getter or mutator runs, because most of them dereference it without a null check.
 */
package com.fenvovex.page.ap;

import com.fenvovex.rules.ApOpenItemValue;
import com.fenvovex.rules.CheckPrintRegisterValue;
import com.fenvovex.rules.MiscVendorValue;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.SunbeltMap;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericEntityException;


public class VoucherData extends SunbeltMap {

    /**
     * The non-partial open item; nearly every method reads it directly.
     */
    ApOpenItemValue invoice = null;
    /**
     * Stays null while the voucher has no partial payment; newPartial assigns it and
     * deletePartialPayment clears it again.
     */
    ApOpenItemValue partial = null;

    public VoucherData() {
	}

    public ApOpenItemValue getPartial() {
        return partial;
    }

    public ApOpenItemValue getInvoice() {
        return invoice;
    }

    /**
     * Routes by the item's partial flag; a second item of the same kind replaces the first, so
     * each row should be passed once.
     */
    public void setApOpenItem(ApOpenItemValue openItem) {
        if (openItem.getIsPartialPayment())
            partial = openItem;
        else
            invoice = openItem;
    }

    public String getVendorCode() {
        return invoice.getString("vendorCode");
    }

    public String getVendorName() throws Exception {
        return invoice.getVendorName();
    }

    public String getInvoiceCode() throws Exception {
        return invoice.getString("invoiceCode");
    }

    public String getVoucherCode() {
        return invoice.getString("voucherCode");
    }

    public Date getInvoiceDate() {
        return invoice.getDate("invoiceDate");
    }

    public Date getDueDate() {
        return invoice.getDate("dueDate");
    }

    public Date getDiscountDate() {
        return invoice.getDate("discountDate");
    }

    public Double getInvoiceAmount() {
        return invoice.getDouble("invoiceAmount");
    }

    /**
     * This getter and the two below read the partial's check fields when a partial exists and fall
     * back to the invoice's otherwise.
     */
    public String getBankCode() {
        if (partial!=null)
            return partial.getString("bankCode");
        else
            return invoice.getString("bankCode") ;
    }

    public String getCheckNumber() {
        // The chosen row must hold a non-null checkNumber, since toUpperCase is called on it
        // directly.
        if (partial!=null)
            return partial.getString("checkNumber").toUpperCase() ;
        else
            return invoice.getString("checkNumber").toUpperCase();
    }

    public Date getCheckDate() {
        if (partial!=null)
            return partial.getDate("checkDate") ;
        else
            return invoice.getDate("checkDate");
    }

    /**
     * With a partial, the payment is simply the partial's invoiceAmount. For an invoice of type 2
     * the paid amount is amount minus remaining balance, e.g. 500 - 120 = 380; for type 1 it is
     * the whole remaining balance; any other type gives 0.
     */
    public Double getPayAmount() {
        if (partial!=null)
            return partial.getDouble("invoiceAmount");

        if (invoice.getString("openItemType").equals("2")) { //prepaid voucher
            return new Double(invoice.getAsDouble("invoiceAmount") - invoice.getAsDouble("invoiceBalance"));
        } else if (invoice.getString("openItemType").equals("1")) { //released voucher
            return new Double(invoice.getAsDouble("invoiceBalance"));
        }

        return new Double(0);
     }

    /**
     * Mirrors getPayAmount on the discount fields; e.g. type 2 with discountAmount 10 and
     * discountBalance 4 reports 6 taken.
     */
    public Double getDiscountTaken() {
        if (partial!=null)
            return partial.getDouble("discountAmount");

        if (invoice.getString("openItemType").equals("2")) { //prepaid voucher
            return new Double(invoice.getAsDouble("discountAmount") - invoice.getAsDouble("discountBalance"));
        } else if (invoice.getString("openItemType").equals("1")) { //released voucher
            return new Double(invoice.getAsDouble("discountBalance"));
        }

        return new Double(0);
    }

    public Double getDiscountAmount() {
        return invoice.getDouble("discountAmount");
    }

    /**
     * A partial's state takes priority over the invoice's. A partial whose code is not 0, 1, 2, 3
     * or 9 falls through to the invoice's label, and an unlisted invoice code is shown after
     * "UNKNOWN ".
     */
    public String getType() {
        if (partial!=null && partial.getString("openItemType").equals("2")) { //manual partial
            return "MANUAL PARTIAL";
        } else if (partial!=null && partial.getString("openItemType").equals("0")) { //open partial
            return "OPEN PARTIAL";
        } else if (partial!=null && partial.getString("openItemType").equals("1")) { //released partial
            return "RELEASED PARTIAL";
        } else if (partial!=null && partial.getString("openItemType").equals("3")) { //paid partial
            return "PAID PARTIAL";
        } else if (partial!=null && partial.getString("openItemType").equals("9")) { //held partial
            return "HELD PARTIAL";
        } else if (invoice.getString("openItemType").equals("2")) { //prepaid voucher
            return "PRE-PAID VOUCHER";
        } else if (invoice.getString("openItemType").equals("0")) { //open voucher
            return "OPEN VOUCHER";
        } else if (invoice.getString("openItemType").equals("1")) { //released voucher
            return "RELEASED VOUCHER";
        } else if (invoice.getString("openItemType").equals("3")) { //paid voucher
            return "PAID VOUCHER";
        } else if (invoice.getString("openItemType").equals("9")) { //held voucher
            return "HELD VOUCHER";
        } else {
            return "UNKNOWN " + invoice.getString("openItemType");
        }

    }

    /**
     * True only for a partial of type 2, 0 or 1; paid, held, unlisted codes and no partial all
     * give false.
     */
    public boolean getCanDeletePartial() {
        if (partial==null)
            return false;
        else if (partial!=null && partial.getString("openItemType").equals("2")) { //manual partial
            return true;
        } else if (partial!=null && partial.getString("openItemType").equals("0")) { //open partial
            return true;
        } else if (partial!=null && partial.getString("openItemType").equals("1")) { //released partial
            return true;
        } else if (partial!=null && partial.getString("openItemType").equals("3")) { //paid partial
            return false;
        } else if (partial!=null && partial.getString("openItemType").equals("9")) { //held partial
            return false;
        } else
            return false;
    }

    /**
     * Uses exactly the same rule as getCanDeletePartial.
     */
    public boolean getCanEditPartial() {
        if (partial==null)
            return false;
        else if (partial!=null && partial.getString("openItemType").equals("2")) { //manual partial
            return true;
        } else if (partial!=null && partial.getString("openItemType").equals("0")) { //open partial
            return true;
        } else if (partial!=null && partial.getString("openItemType").equals("1")) { //released partial
            return true;
        } else if (partial!=null && partial.getString("openItemType").equals("3")) { //paid partial
            return false;
        } else if (partial!=null && partial.getString("openItemType").equals("9")) { //held partial
            return false;
        } else
            return false;
    }

    /**
     * A new partial is offered only when none exists yet and the invoice is open (0) or released
     * (1).
     */
    public boolean getCanPayPartial() {
        if (partial!=null)
            return false;
        else if (invoice.getString("openItemType").equals("2")) { //prepaid voucher
            return false;
        } else if (invoice.getString("openItemType").equals("0")) { //open voucher
            return true;
        } else if (invoice.getString("openItemType").equals("1")) { //released voucher
            return true;
        } else if (invoice.getString("openItemType").equals("3")) { //paid voucher
            return false;
        } else if (invoice.getString("openItemType").equals("9")) { //held voucher
            return false;
        } else
            return false;
    }

    /**
     * Precondition: a partial exists, otherwise the first call throws NullPointerException.
     */
    public void deletePartialPayment() throws GenericEntityException
    {
        if (partial.getString("openItemType").equals("2")) { // manual partial check , need to delete the check print line
                // For a manual partial, its linked check register line is removed first;
                // getRelatedOne gives null when there is none.
                CheckPrintRegisterValue checkPrintRegister = (CheckPrintRegisterValue)partial.getRelatedOne("CheckPrintRegister");
                if (checkPrintRegister!=null) {
                    checkPrintRegister.remove();
                }
        }
        // Clearing the field makes later getters fall back to the invoice's own fields.
        partial.remove();
        partial=null;

        // The count is set to 0 rather than decremented, in line with the single partial slot this
        // class holds.
        invoice.set("numberOfPayments", new Long(0));
        invoice.store();
    }

    /**
     * Non-manual form: the check arguments are null and the partial ends up open (type 0).
     */
    public void updatePartial(Double paymentAmount,Double discountAmount) throws GenericEntityException
    {
        updatePartial(paymentAmount ,discountAmount,null,null,null,false);
    }

    /**
     * Manual form: the partial ends up as type 2 with the given check details.
     */
    public void updatePartial(Double paymentAmount,Double discountAmount,String bankCode,String checkNumber,Date checkDate) throws GenericEntityException
    {
        updatePartial(paymentAmount ,discountAmount,bankCode ,checkNumber,checkDate,true);
    }

    /**
     * Requires an existing partial. The chosen branch sets check fields and status, then both
     * amounts are written and the partial is stored once at the end.
     */
    public void updatePartial(Double paymentAmount,Double discountAmount,String bankCode,String checkNumber,Date checkDate,boolean manualPayment) throws GenericEntityException
    {
        if (manualPayment) {
            CheckPrintRegisterValue checkPrint = (CheckPrintRegisterValue)partial.getRelatedOne("CheckPrintRegister");
            if (checkPrint!=null) {
                // The same value object is inserted again by create below, so its other fields
                // carry over unchanged.
                checkPrint.remove();// remove the entry and create it again with the new check fields

                checkPrint.set("bankCode", bankCode);
                checkPrint.set("checkNumber", checkNumber);
                checkPrint.set("checkDate", checkDate);
                checkPrint.create();
            } else {
                // No register line exists yet, so one is made as a manual ("M") check on page 1
                // for the partial's voucher and vendor.
                Map m = new HashMap();
                m.put("checkType", "M");
                m.put("bankCode", bankCode);
                m.put("checkNumber", checkNumber);
                m.put("checkDate", checkDate);
                m.put("voucherCode", partial.getString("voucherCode"));
                m.put("vendorCode", partial.getString("vendorCode"));
                m.put("voucherPageNumber", new Long(1));
                invoice.getDelegator().create("CheckPrintRegister", m);
            }

            partial.set("bankCode", bankCode);
            partial.set("checkNumber", checkNumber);
            partial.set("openItemType", "2"); // set to manual partial

            // For vendor 9999999 the voucher's MiscVendor row gets the same check number and bank,
            // but only when exactly one row matches; zero or several matches leave all rows
            // untouched.
            if (invoice.getStringBlankIfNull("vendorCode").equals("9999999")) {
                Map m = new HashMap();
                m.put("voucherCode",invoice.getStringBlankIfNull("voucherCode"));
                List l = invoice.getDelegator().findByAnd("MiscVendor",m);
                if (l.size() == 1) {
                    MiscVendorValue miscVendor = (MiscVendorValue)l.get(0);
                    miscVendor.set("checkNumber",checkNumber);
                    miscVendor.set("bankCode",bankCode);
                    miscVendor.store();
                }
            }
        } else {
            // Bank and check number are blanked only when a register line existed. The check date
            // is cleared on both rows either way, though only the partial is stored by this
            // method.
            CheckPrintRegisterValue checkPrint = (CheckPrintRegisterValue)partial.getRelatedOne("CheckPrintRegister");
            if (checkPrint!=null) {
                checkPrint.remove();
                partial.set("bankCode", "");
                partial.set("checkNumber", "");
            }

            partial.setCheckDate( (Date)null);
            invoice.setCheckDate( (Date)null);
            partial.set("openItemType", "0"); // set to open
        }

        // Runs after either branch so the amounts are saved in the same store call as the status
        // change.
        partial.set("invoiceAmount", paymentAmount);
        partial.set("discountAmount", discountAmount);
        partial.store();
    }

    public void newPartial(Double paymentAmount,Double discountAmount)  throws GenericEntityException
    {
        newPartial(paymentAmount,discountAmount,null,null,null,false);
    }

    public void newPartial(Double paymentAmount,Double discountAmount,String bankCode,String checkNumber,Date checkDate)  throws GenericEntityException
    {
        newPartial(paymentAmount,discountAmount,bankCode,checkNumber,checkDate,true);
    }

    /**
     * Builds the partial row from the invoice's fields with flag "P", zero balances and the given
     * amounts. A manual payment also gets type 2 and a new CheckPrintRegister line; otherwise the
     * row is open. Afterwards the invoice's payment count goes up by one and is stored.
     */
    public void newPartial(Double paymentAmount,Double discountAmount,String bankCode,String checkNumber,Date checkDate,boolean manualPayment)  throws GenericEntityException
    {
        // This local refers to the same object as the field, so reads through either name match.
        ApOpenItemValue invoice = this.invoice;
        Map map = new HashMap();
        map.put("vendorCode", invoice.getString("vendorCode"));
        map.put("voucherCode", invoice.getString("voucherCode"));
        map.put("invoicePartialFlag", "P");
        map.put("invoiceCode", invoice.getString("invoiceCode"));
        map.put("invoiceDate", invoice.get("invoiceDate"));
        map.put("invoiceAmount", paymentAmount);
        map.put("discountAmount", discountAmount);
        map.put("dueDate", invoice.get("dueDate"));
        map.put("numberOfPayments", new Integer(0));
        map.put("invoiceBalance", new Double(0));
        map.put("discountBalance", new Double(0));
        map.put("discountDate", invoice.get("discountDate"));
        map.put("ApLiabilityAccount", invoice.get("ApLiabilityAccount"));
        map.put("divisionCode", invoice.get("divisionCode"));
        map.put("updateFlag", "0");
        map.put("invoiceDescription", invoice.get("invoiceDescription"));
        map.put("fiscalYear", invoice.get("fiscalYear"));
        map.put("accountingPeriod", invoice.get("accountingPeriod"));
        map.put("bankCode", bankCode);
        map.put("checkNumber", checkNumber);
        if (manualPayment) {
            map.put("openItemType", "2");

            // The register line's checkFlag is explicitly null, and it shares page number 1 with
            // the line made in updatePartial.
            Map checkMap = new HashMap();
            checkMap.put("checkType", "M");
            checkMap.put("bankCode", bankCode);
            checkMap.put("checkNumber", checkNumber);
            checkMap.put("vendorCode", invoice.getString("vendorCode"));
            checkMap.put("voucherCode", invoice.getString("voucherCode"));
            checkMap.put("checkDate", checkDate);
            checkMap.put("checkFlag", null);
            checkMap.put("voucherPageNumber", new Long(1));
            CheckPrintRegisterValue checkPrintRegister = (CheckPrintRegisterValue)this.invoice.getDelegator().create("CheckPrintRegister", checkMap);
        } else {
            map.put("openItemType", "0");
        }

        // Assigned here, then replaced just below by a fresh read from the database.
        partial = (ApOpenItemValue)this.invoice.getDelegator().create("ApOpenItem", map);

        // reload the created partial from the database
        map = new HashMap();
        // The lookup key matches every partial row for this vendor and voucher, so the re-read
        // assumes at most one partial exists per voucher.
        map.put("vendorCode", invoice.getString("vendorCode"));
        map.put("voucherCode", invoice.getString("voucherCode"));
        map.put("invoicePartialFlag", "P");

        DatabaseUtil databaseUtil = DatabaseUtil.getDatabaseUtil(invoice.getDelegator());
        partial = (ApOpenItemValue)databaseUtil.getJustOne("ApOpenItem", map);

        // Counts the new payment; deletePartialPayment later resets this count to 0.
        this.invoice.addTo("numberOfPayments", 1L);
        this.invoice.store();
        // Same single-match MiscVendor update as in updatePartial, so a misc vendor's check
        // details follow the new partial.
        if (invoice.getStringBlankIfNull("vendorCode").equals("9999999")) {
            Map m = new HashMap();
            m.put("voucherCode",invoice.getStringBlankIfNull("voucherCode"));
            List l = invoice.getDelegator().findByAnd("MiscVendor",m);
            if (l.size() == 1) {
                MiscVendorValue miscVendor = (MiscVendorValue)l.get(0);
                miscVendor.set("checkNumber",checkNumber);
                miscVendor.set("bankCode",bankCode);
                miscVendor.store();
            }
        }
    }

}
