/*
 * Sets up an operator bound to division and warehouse JS, a scrap item with stock, a vendor, a
 * bank and a scrap division. It logs that operator in and goes from check printing to the scrap
 * battery page, first calculating and then posting a purchase. Finally it checks the stock and
 * average cost on the warehouse item, the single voucher with its check number, batch, amount and
 * GL distribution, and the PDF.
 */
package com.fenvovex.join;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;
import com.fenvovex.rules.OperatorValue;
import com.fenvovex.rules.WarehouseItemValue;

/** Scrap battery purchase, ap/scrapbattery.jsp, reached from check printing. */
public class ScrapBatteryTest {

    @Test
    public void scrapReceivedVoucheredAndCheckPrinted() throws Exception {
        // The returned browser is discarded; the purchase is made by a separate browser logged in
        // as the operator created below.
        TestSupport.browser();
        GenericDelegator d = TestSupport.delegator();
        Map op = new HashMap();
        op.put("loginName", "jnscrap");
        op.put("fullName", "Scrap Buyer");
        // The password is stored through OperatorValue.crypt so that the login below with the
        // plain password jnscrap can succeed.
        op.put("password", OperatorValue.crypt("jnscrap"));
        op.put("securityCode", "Z9");
        op.put("status", "A");
        op.put("operatorId", d.getNextSeqIdLong("Operator"));
        // The operator's division and warehouse JS tie the post to the JS warehouse item and to
        // the JS scrap division, whose batch and GL code are checked at the end.
        op.put("divisionCode", "JS");
        op.put("warehouseCode", "JS");
        d.create("Operator", op);
        d.create("Warehouse", UtilMisc.toMap("warehouseCode", "JS", "name", "SCRAP YARD"));
        d.create("Item", UtilMisc.toMap("itemCode", "JNSCRAPBAT", "description1", "SCRAP BATTERY", "sellingUomCode", "LB", "status", "A"));
        Map wi = WarehouseItemValue.getNewWhItemMap();
        wi.putAll(UtilMisc.toMap("itemCode", "JNSCRAPBAT", "warehouseCode", "JS", "quantity", new Double(100), "averageCost", new Double(0.10)));
        d.create("WarehouseItem", wi);
        d.create("Vendor", UtilMisc.toMap("vendorCode", "JNSCRAP", "name", "SCRAP SELLER"));
        d.create("Bank", UtilMisc.toMap("bankCode", "JSB", "name", "SCRAP BANK", "activeFlag", "Y"));
        d.create("ScrapDivision", UtilMisc.toMap("divisionCode", "JS", "batchCode", "JSBATCH", "glCode", "5100"));
        // ScrapControl and the checkPrint report type are created only when absent, so reruns
        // against the same database do not fail on duplicates.
        if (d.findAll("ScrapControl").isEmpty()) {
            d.create("ScrapControl", UtilMisc.toMap("batchCode", "SCRAP", "termsCode", "N30", "description", "SCRAP"));
        }
        if (d.findByAnd("ReportType", UtilMisc.toMap("reportType", "checkPrint")).isEmpty()) {
            Map t = UtilMisc.toMap("reportTypeCode", d.getNextSeqIdLong("ReportType"), "reportType", "checkPrint",
                    "reportGroup", "6", "description", "AP Check Print", "permanent", "P");
            t.put("multiPage", "N");
            d.create("ReportType", t);
        }

        // the page numbers its StockRegister rows from the entity sequence, other writers from the
        // serial column: start the sequence well past the rows already there
        List rows = d.findByAnd("StockRegister", new HashMap(), UtilMisc.toList("rowid DESC"));
        // The newest rowid comes first in the descending list, and 0 is used when there are no
        // rows. For example, a highest rowid of 42 sets the sequence to 100042, and createOrStore
        // overwrites any existing sequence row.
        long last = rows.isEmpty() ? 0 : ((GenericValue) rows.get(0)).getLong("rowid").longValue();
        GenericValue seq = d.makeValue("SequenceValueItem", UtilMisc.toMap("seqName", "StockRegister", "seqId", new Long(last + 100000)));
        d.createOrStore(seq);

        TestSupport.Browser b = new TestSupport.Browser();
        b.post("/login.jsp", "loginName=jnscrap&password=jnscrap");
        assertTrue(b.get("/ap/checkprint.jsp").contains("scrapbattery.jsp"));
        String form = "vendorCode=JNSCRAP&itemCode=JNSCRAPBAT&bankCode=JSB&checkNumber=7001&checkDate=&pounds1=50&unitPrice1=0.16";
        String page = b.post("/ap/scrapbattery.jsp", "action=calculate&" + form);
        // 50 pounds at 0.16 gives an extended price of 8.0, which is then passed back to the post
        // action.
        assertTrue(page, page.contains("name=\"extendedPrice\" value=\"8.0\""));
        page = b.post("/ap/scrapbattery.jsp", "action=post&extendedPrice=8.0&" + form);
        assertTrue(page, page.contains("posted with check 7001."));

        GenericValue item = d.findByPrimaryKey("WarehouseItem", UtilMisc.toMap("itemCode", "JNSCRAPBAT", "warehouseCode", "JS"));
        // Stock goes to 100 + 50 = 150, and the average cost is reweighted: (100 x 0.10 + 50 x
        // 0.16) / 150 = 18 / 150 = 0.12.
        assertEquals(150.0, item.getDouble("quantity").doubleValue(), 0.001);
        assertEquals(0.12, item.getDouble("averageCost").doubleValue(), 0.0001);
        List vouchers = d.findByAnd("ApVoucher", UtilMisc.toMap("vendorCode", "JNSCRAP"));
        assertEquals(1, vouchers.size());
        GenericValue voucher = (GenericValue) vouchers.get(0);
        assertEquals("7001", voucher.getString("checkNumber"));
        assertEquals("JSBATCH", voucher.getString("batchCode"));
        assertEquals(8.0, voucher.getDouble("invoiceAmount").doubleValue(), 0.001);
        assertEquals("5100", ((GenericValue) d.findByAnd("ApVoucherDist",
                UtilMisc.toMap("voucherCode", voucher.getString("voucherCode"))).get(0)).getString("glAccountNumber"));
        String pdf = b.get("/rpt/scrapBattery.pdf");
        assertEquals(200, b.status);
        assertTrue(pdf.startsWith("%PDF"));
    }
}
