/*
 * Builds vendors and A/P open items directly in the test database through TestSupport's delegator,
 * for the A/P screen tests to read back.
 */
package com.fenvovex.ap;

import java.sql.Date;
import java.util.Map;

import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;

/** Vendors and A/P open items for the A/P screen tests, made through the delegator. */
final class ApTestData {

    private ApTestData() {
    }

    /**
     * Looks the vendor up first and creates it only when missing, so several tests may ask for the
     * same code; a new vendor gets history flag Y and zero year-to-date amounts.
     */
    static GenericValue vendor(String code) throws Exception {
        GenericDelegator delegator = TestSupport.delegator();
        GenericValue v = delegator.findByPrimaryKey("Vendor", UtilMisc.toMap("vendorCode", code));
        if (v == null) {
            Map m = UtilMisc.toMap("vendorCode", code, "name", "Vendor " + code, "historyFlag", "Y",
                    "yearToDateBilled", new Double(0));
            m.put("yearToDateVouchers", new Long(0));
            v = delegator.create("Vendor", m);
        }
        return v;
    }

    /** An open invoice (type 0, partial flag I) of a vendor. */
    static GenericValue openItem(String vendorCode, String voucherCode, String invoiceCode, String invoiceDate,
            String dueDate, double amount, String divisionCode) throws Exception {
        Map m = UtilMisc.toMap("vendorCode", vendorCode, "voucherCode", voucherCode, "invoiceCode", invoiceCode,
                "invoiceDate", Date.valueOf(invoiceDate), "dueDate", Date.valueOf(dueDate), "divisionCode", divisionCode);
        // The balance starts equal to the amount and the discount is zero, so the whole amount
        // counts as open.
        m.put("invoiceAmount", new Double(amount));
        m.put("invoiceBalance", new Double(amount));
        m.put("discountAmount", new Double(0));
        m.put("discountBalance", new Double(0));
        m.put("invoicePartialFlag", "I");
        m.put("openItemType", "0");
        m.put("invoiceDescription", "Invoice " + invoiceCode);
        // Every item made here gets bank 01 and liability account 2000.
        m.put("bankCode", "01");
        m.put("ApLiabilityAccount", "2000");
        return TestSupport.delegator().create("ApOpenItem", m);
    }
}
