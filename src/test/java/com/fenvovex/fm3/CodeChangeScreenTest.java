/*
 * Covers the code change pages for customer, vendor, item and merchandise class codes, each with a
 * check action and an update action posted to the same page. Check lists, per table, how many rows
 * hold the old code as HTML table cells, and update rewrites the code in the referring tables and
 * in the master row. Each test first writes its rows straight through the delegator, so it
 * controls exactly which references exist. Results are then read back by the new keys.
 */
package com.fenvovex.fm3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;

import com.fenvovex.TestSupport;

/** The code change screens (itmchg, cidchg, venchg, mglchg): preview, then the rename in every table. */
public class CodeChangeScreenTest {

    /**
     * Common path of the pages, and each test appends its page name.
     */
    private static final String FM = "/jsui/jsp/fm/";

    @Test
    public void customerNumberRenamedEverywhere() throws Exception {
        GenericDelegator d = TestSupport.delegator();
        d.create("Customer", UtilMisc.toMap("customerCode", "CCOLD1", "name1", "Old Customer"));
        // CCSUB1 names CCOLD1 as its master account, so the rename must also reach a non-key field
        // of the Customer table itself.
        d.create("Customer", UtilMisc.toMap("customerCode", "CCSUB1", "name1", "Sub", "masterAccountCode", "CCOLD1"));
        d.create("ArOpenItem", UtilMisc.toMap("customerCode", "CCOLD1", "divisionCode", "01", "reference", "CC-INV1"));
        d.create("SalesOrderHeader", UtilMisc.toMap("divisionCode", "01", "orderCode", "CCORD1", "customerCode", "CCOLD1"));

        TestSupport.Browser b = TestSupport.browser();
        String page = b.post(FM + "customernumberchange.jsp", "action=check&oldCode=CCOLD1&newCode=CCNEW1");
        // The preview counts one row each in ArOpenItem and SalesOrderHeader, and the old customer
        // is still on file afterwards, so check changes nothing.
        assertTrue(page, page.contains("<td>ArOpenItem</td><td>1</td>") && page.contains("<td>SalesOrderHeader</td><td>1</td>"));
        assertNotNull(d.findByPrimaryKey("Customer", UtilMisc.toMap("customerCode", "CCOLD1")));

        page = b.post(FM + "customernumberchange.jsp", "action=update&oldCode=CCOLD1&newCode=CCNEW1");
        assertTrue(page, page.contains("CCOLD1 changed to CCNEW1"));
        // After update the master row exists only under the new code, and the open item, order
        // header and sub-account all point at CCNEW1.
        assertNull(d.findByPrimaryKey("Customer", UtilMisc.toMap("customerCode", "CCOLD1")));
        assertNotNull(d.findByPrimaryKey("Customer", UtilMisc.toMap("customerCode", "CCNEW1")));
        assertEquals(1, d.findByAnd("ArOpenItem", UtilMisc.toMap("customerCode", "CCNEW1")).size());
        assertEquals("CCNEW1", d.findByPrimaryKey("SalesOrderHeader", UtilMisc.toMap("divisionCode", "01", "orderCode", "CCORD1")).getString("customerCode"));
        assertEquals("CCNEW1", d.findByPrimaryKey("Customer", UtilMisc.toMap("customerCode", "CCSUB1")).getString("masterAccountCode"));

        // Renaming CCSUB1 onto CCNEW1, which now exists, is refused at the check step.
        page = b.post(FM + "customernumberchange.jsp", "action=check&oldCode=CCSUB1&newCode=CCNEW1");
        assertTrue(page, page.contains("Customer CCNEW1 already exists."));
    }

    @Test
    public void vendorNumberRenamed() throws Exception {
        GenericDelegator d = TestSupport.delegator();
        d.create("Vendor", UtilMisc.toMap("vendorCode", "VCOLD1", "name", "Old Vendor"));
        d.create("Item", UtilMisc.toMap("itemCode", "VC-ITEM1", "description1", "Vendor change item"));
        // ItemVendor has vendorCode in its key, so after the update the row must be found under
        // the item plus the new vendor code.
        d.create("ItemVendor", UtilMisc.toMap("itemCode", "VC-ITEM1", "vendorCode", "VCOLD1"));

        TestSupport.Browser b = TestSupport.browser();
        String page = b.post(FM + "vendornumberchange.jsp", "action=check&oldCode=VCOLD1&newCode=VCNEW1");
        assertTrue(page, page.contains("<td>ItemVendor</td><td>1</td>"));
        page = b.post(FM + "vendornumberchange.jsp", "action=update&oldCode=VCOLD1&newCode=VCNEW1");
        assertTrue(page, page.contains("VCOLD1 changed to VCNEW1"));
        assertNotNull(d.findByPrimaryKey("Vendor", UtilMisc.toMap("vendorCode", "VCNEW1")));
        assertNotNull(d.findByPrimaryKey("ItemVendor", UtilMisc.toMap("itemCode", "VC-ITEM1", "vendorCode", "VCNEW1")));
    }

    @Test
    public void itemNumberRenamed() throws Exception {
        GenericDelegator d = TestSupport.delegator();
        d.create("Item", UtilMisc.toMap("itemCode", "IC-OLD1", "description1", "Old item"));
        // ItemPrice is keyed by item and price class, and the moved price is looked up under
        // IC-NEW1 with the same class.
        d.create("ItemPrice", UtilMisc.toMap("itemCode", "IC-OLD1", "priceClassCode", "1"));

        TestSupport.Browser b = TestSupport.browser();
        String page = b.post(FM + "itemnumberchange.jsp", "action=check&oldCode=IC-OLD1&newCode=IC-NEW1");
        assertTrue(page, page.contains("<td>ItemPrice</td><td>1</td>"));
        page = b.post(FM + "itemnumberchange.jsp", "action=update&oldCode=IC-OLD1&newCode=IC-NEW1");
        assertTrue(page, page.contains("IC-OLD1 changed to IC-NEW1"));
        assertNull(d.findByPrimaryKey("Item", UtilMisc.toMap("itemCode", "IC-OLD1")));
        assertNotNull(d.findByPrimaryKey("ItemPrice", UtilMisc.toMap("itemCode", "IC-NEW1", "priceClassCode", "1")));
    }

    @Test
    public void itemMergedIntoAnExistingItem() throws Exception {
        GenericDelegator d = TestSupport.delegator();
        d.create("Item", UtilMisc.toMap("itemCode", "IM-OLD", "description1", "Merged away"));
        d.create("Item", UtilMisc.toMap("itemCode", "IM-NEW", "description1", "Kept"));
        d.create("ItemPrice", UtilMisc.toMap("itemCode", "IM-OLD", "priceClassCode", "1"));
        d.create("InvoiceDetail", UtilMisc.toMap("divisionCode", "01", "invoiceCode", "IM-INV", "lineNumber", new Long(1), "itemCode", "IM-OLD"));

        TestSupport.Browser b = TestSupport.browser();
        // With mergeOnly=Y the target must already be on file: a missing target is refused with a
        // message, while an existing one takes over the old item's references.
        String page = b.post(FM + "itemnumberchange.jsp", "action=update&oldCode=IM-OLD&newCode=IM-MISSING&mergeOnly=Y");
        assertTrue(page, page.contains("Item IM-MISSING not found"));
        page = b.post(FM + "itemnumberchange.jsp", "action=update&oldCode=IM-OLD&newCode=IM-NEW&mergeOnly=Y");
        assertTrue(page, page.contains("IM-OLD changed to IM-NEW"));
        // After the merge the old item is gone, no price remains under IM-OLD, and the invoice
        // line names IM-NEW; where the old prices went is not checked.
        assertNull(d.findByPrimaryKey("Item", UtilMisc.toMap("itemCode", "IM-OLD")));
        assertTrue(d.findByAnd("ItemPrice", UtilMisc.toMap("itemCode", "IM-OLD")).isEmpty());
        assertEquals("IM-NEW", d.findByPrimaryKey("InvoiceDetail", UtilMisc.toMap("divisionCode", "01", "invoiceCode", "IM-INV", "lineNumber", new Long(1))).getString("itemCode"));
    }

    @Test
    public void merchandiseClassChangedForOneItem() throws Exception {
        GenericDelegator d = TestSupport.delegator();
        // MCNEW is created with an empty warehouseCode, while MCOLD has no MerchandiseClass row at
        // all.
        d.create("MerchandiseClass", UtilMisc.toMap("merchandiseClassCode", "MCNEW", "warehouseCode", "", "description", "New class"));
        d.create("Item", UtilMisc.toMap("itemCode", "MC-ITEM1", "merchandiseClassCode", "MCOLD"));
        d.create("Item", UtilMisc.toMap("itemCode", "MC-ITEM2", "merchandiseClassCode", "MCOLD"));

        TestSupport.Browser b = TestSupport.browser();
        // The form narrows the change to item MC-ITEM1 in class MCOLD, with vendorCode empty, and
        // to the Item table only, so MC-ITEM2 in the same class must keep MCOLD.
        String form = "itemCode=MC-ITEM1&merchandiseClassCode=MCOLD&vendorCode=&newMerchandiseClassCode=MCNEW&tables=Item";
        String page = b.post(FM + "merchandiseclasschange.jsp", "action=check&" + form);
        assertTrue(page, page.contains("<td>Item</td><td>1</td>"));
        page = b.post(FM + "merchandiseclasschange.jsp", "action=update&" + form);
        assertTrue(page, page.contains("Merchandise class changed to MCNEW."));
        assertEquals("MCNEW", d.findByPrimaryKey("Item", UtilMisc.toMap("itemCode", "MC-ITEM1")).getString("merchandiseClassCode"));
        assertEquals("MCOLD", d.findByPrimaryKey("Item", UtilMisc.toMap("itemCode", "MC-ITEM2")).getString("merchandiseClassCode"));
    }
}
