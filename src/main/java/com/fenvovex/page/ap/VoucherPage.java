/*
 * Builds the display state for one accounts-payable voucher. It loads header fields and a list of
 * general-ledger expense distribution lines, either from paid history (loadPaidVoucher) or from an
 * open item (loadOpenVoucher), and keeps the total of those lines next to the invoice amount. The
 * vendor comes from one of three sources, checked in this order: a miscellaneous vendor record
 * tied to the voucher, a regular vendor record, or plain stored name and code fields. The database
 * lookups behind the vendor setters go through databaseUtil, which is only created in
 * setDelegator.
 */
package com.fenvovex.page.ap;

import com.fenvovex.page.Page;
import com.fenvovex.rules.ApExpenseHistoryValue;
import com.fenvovex.rules.ApHistoryValue;
import com.fenvovex.rules.ApOpenItemValue;
import com.fenvovex.rules.DisplayVendorValue;
import com.fenvovex.rules.GeneralLedgerValue;
import com.fenvovex.rules.MiscVendorValue;
import com.fenvovex.rules.VendorValue;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.MapMaker;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;

public class VoucherPage extends Page {

  private int mode = 1;
  /**
   * Kept equal to the size of the last list given to setDistributionList.
   */
  private int distributionEntryCount = 0;
  private int updateEntryCount = -1;
  private LinkedList orderByList = new LinkedList();
  private double billedTotal = 0.0;
  private int totalVendors = 0;
  private int voucherTotal = 0;

  private DatabaseUtil databaseUtil = null;
  private List errorList = new LinkedList();

  /**
   * Replaced with a fresh empty map by clearArgs.
   */
  Map messages = new HashMap();

  private List distributionList = new LinkedList();

  private boolean newVoucherEntry = false;
  private String divisionCode = null;
  private String liabilityAccount = null;

  public LinkedList getOrderByList() { return orderByList; }

  /**
   * The dateAndTime parameter joins the company's business date, in the 8-character format, with
   * the current clock time, so the date and time parts can come from different days.
   */
  public void setCurrentList(List list) {
    super.setCurrentList(list);
    addParameter("companyInfo", getCompanyInfo());
    addParameter("dateAndTime",
       getLocalizationUtils().
               getDateFormat8Chars().
                 format(getCompanyInfo().getBusinessDate()) + " " +
       getLocalizationUtils().getTimeFormat().format(new Date()));

  }

  public void setDelegator(GenericDelegator delegator) {
    super.setDelegator(delegator);
    reportType = "voucherList";
    outputType = "B";
    faxOk = "Y";
    // The miscVendor flag starts as false and is set back to false in clearArgs.
    put("miscVendor", new Boolean(false));
    databaseUtil = DatabaseUtil.getDatabaseUtil(delegator);
  }

  public List getDistributionList() { return distributionList; }

  /**
   * Sums distAmount over the entries and stores the total as totalDistAmount. Every entry needs a
   * non-null Double there, or unboxing throws. Example: amounts 100.0 and 25.5 give 125.5 and a
   * count of 2. An empty list gives 0.0 and 0.
   */
  public void setDistributionList(List list) {
    distributionList = list;
    Double totalDistAmount = new Double(0.0);
    for (int i = 0; i < distributionList.size(); i++) {
      Map distMap = (Map) distributionList.get(i);
      Double distAmount = (Double) distMap.get("distAmount");
      totalDistAmount = totalDistAmount + distAmount;
    }
    setDistributionEntryCount(distributionList.size());
    put("totalDistAmount", totalDistAmount);
  }

  /**
   * Invoice amount minus the distributed total. For example, an invoice of 200.0 with 125.5
   * distributed gives 74.5.
   */
  public double getUnDistributedAmount() {
    return getAsDouble("invoiceAmount") - getAsDouble("totalDistAmount");
  }

  /**
   * Only the first history row is read. Balance and discount-date fields are cleared to null. If
   * the list is empty, no header fields are set, but the distribution list is still replaced with
   * an empty one.
   */
  public void loadPaidVoucher(List l) throws GenericEntityException {
    double invoiceAmount = 0.0;
    List distList = new LinkedList();
    if (l.size() > 0) {
      ApHistoryValue apVoucher = (ApHistoryValue)l.get(0);
      put("invoiceCode", apVoucher.getString("invoiceCode"));
      put("voucherCode", apVoucher.getString("voucherCode"));
      put("invoiceBalance", null);
      put("discountAmount", apVoucher.getAsDouble("discountAmount"));
      put("dueDate", apVoucher.getDate("dueDate"));
      put("discountDate", null);
      put("discountBalance", null);
      put("divisionCode", apVoucher.getString("divisionCode"));
      put("invoiceDescription", apVoucher.getString("invoiceDescription"));

      setDivision(apVoucher.getString("divisionCode"));

      // get the account distribution history
      Map m = new HashMap();
      m.put("voucherCode", apVoucher.getString("voucherCode"));
      m.put("vendorCode", apVoucher.getString("vendorCode"));
      // Expense history lines are matched on both voucherCode and vendorCode.
      List apyhis = getDelegator().findByAnd("ApExpenseHistory", m);
      if (apyhis.size() > 0) {
        // The liability account is taken from the first history line only.
        ApExpenseHistoryValue aphisval = (ApExpenseHistoryValue) apyhis.get(0);
        setLiabilityAccount(aphisval.getString("liabilityGlCode"));
        for (int j = 0; j < apyhis.size(); j++) {
          Map map = new HashMap();
          ApExpenseHistoryValue aphis = (ApExpenseHistoryValue) apyhis.get(j);
          map.put("glAccountNumber", aphis.getString("accountNumber"));
          // Each line's description comes from the GeneralLedger row whose glCode equals the
          // line's account number.
          GeneralLedgerValue ledger = (GeneralLedgerValue)getDelegator().findByPrimaryKey(
                                      "GeneralLedger",
                                      MapMaker.get("glCode", aphis.getString("accountNumber")));
          map.put("description", ledger.getString("description"));
          map.put("distAmount", aphis.getAsDouble("invoiceAmount"));
          // For a paid voucher the invoice amount is the sum of the lines. Lines of 60.0 and 40.0
          // give 100.0, so getUnDistributedAmount returns 0 after this load.
          invoiceAmount = invoiceAmount + aphis.getAsDouble("invoiceAmount");
          distList.add(map);
        }
      }
      put("invoiceAmount", invoiceAmount);
      // Resolves the vendor after the header is stored; for the miscellaneous code the record is
      // found by voucherCode.
      setVendorCode(apVoucher.getString("vendorCode"), apVoucher.getString("voucherCode"));
    }
    setDistributionList(distList);
  }

  /**
   * Unlike loadPaidVoucher, the invoice amount here comes from the open item itself, not from the
   * lines. So the distributed total can differ from it, and getUnDistributedAmount shows the gap.
   */
  public void loadOpenVoucher(List l) throws GenericEntityException {
      double invoiceAmount = 0.0;
      List distList = new LinkedList();
      if (l.size() > 0) {
        ApOpenItemValue apoitm = (ApOpenItemValue) l.get(0);
        put("invoiceCode", apoitm.getString("invoiceCode"));
        put("voucherCode", apoitm.getString("voucherCode"));
        put("invoiceAmount", apoitm.getAsDouble("invoiceAmount"));
        put("invoiceBalance", apoitm.getAsDouble("invoiceBalance"));
        put("discountAmount", apoitm.getAsDouble("discountAmount"));
        put("dueDate", apoitm.getDate("dueDate"));
        put("discountDate", apoitm.getDate("discountDate"));
        put("discountBalance", apoitm.getAsDouble("discountBalance"));
        put("divisionCode", apoitm.getString("divisionCode"));
        put("invoiceDescription", apoitm.getString("invoiceDescription"));
        setDivision(apoitm.getString("divisionCode"));
        setLiabilityAccount(apoitm.
                            getString("ApLiabilityAccount"));

        Map map = new HashMap();
        map.put("voucherCode", apoitm.getString("voucherCode"));
        map.put("vendorCode", apoitm.getString("vendorCode"));
        // The vendor is resolved before the expense history query. If the query throws, the vendor
        // state has already changed.
        setVendorCode(apoitm.getString("vendorCode"), apoitm.getString("voucherCode"));
        List aphisList = getDelegator().findByAnd("ApExpenseHistory", map);
        for (int j = 0; j < aphisList.size(); j++) {
          Map m = new HashMap();
          ApExpenseHistoryValue apxhis = (ApExpenseHistoryValue) aphisList.get(
              j);
          m.put("glAccountNumber", apxhis.getString("accountNumber"));
          GeneralLedgerValue ledger = (GeneralLedgerValue)getDelegator().
                                      findByPrimaryKey("GeneralLedger",
            MapMaker.get("glCode", apxhis.getString("accountNumber")));
          m.put("description", ledger.getString("description"));
          m.put("distAmount", apxhis.getAsDouble("invoiceAmount"));
          distList.add(m);
        }
      }
      setDistributionList(distList);
    }

  /**
   * Clears the vendor state on top of the base class reset, so the next voucher starts with no
   * vendor source.
   */
  public void clearArgs() {
    super.clearArgs();
    put("miscVendor", new Boolean(false));
    vendor = null;
    miscVendor = null;
    vendorName = null;
    vendorCode = null;
    messages = new HashMap();
  }

  /**
   * Checks the resolved code, so the result is true whenever a miscellaneous record is set, or the
   * stored code alone is 9999999.
   */
  public boolean getIsMiscVendor() {
    if (getVendorCode() != null && getVendorCode().equals("9999999"))
      return true;
    return false;
  }

  /**
   * Sets one source and clears the other, so at most one of the two records is held. A value of
   * neither type leaves both unchanged.
   */
  public void setVendor(DisplayVendorValue vendor) {
    if (vendor instanceof MiscVendorValue) {
      this.vendor = null;
      setVendor((MiscVendorValue)vendor); }
    else
    if (vendor instanceof VendorValue) {
      miscVendor = null;
      setVendor((VendorValue)vendor); }
  }

  MiscVendorValue miscVendor = null;

  public void setVendor(MiscVendorValue miscVendor) { this.miscVendor = miscVendor; }

  VendorValue vendor = null;

  private String vendorName;

  private String vendorCode;

  public void setVendor(VendorValue vendor) { this.vendor = vendor; }

  /**
   * With a miscellaneous record the name is written into that record. Otherwise it goes to the
   * plain field, which getVendorName ignores while a regular vendor is set.
   */
  public void setVendorName(String vendorName) {
    if (miscVendor != null) 
      miscVendor.setString("vendorName", vendorName);
    else
    this.vendorName = vendorName;
  }

  public String getVendorName() {
    if (miscVendor != null) 
      return miscVendor.getString("vendorName");
    else
    if (vendor != null) 
      return vendor.getString("name");
    else
      return vendorName;
  }

  /**
   * A miscellaneous record always reports 9999999, whatever its own fields hold.
   */
  public String getVendorCode() {
    if (miscVendor != null) 
      return "9999999";
    else
    if (vendor != null) 
      return vendor.getString("vendorCode");
    else
      return vendorCode;
  }

  /**
   * A null vendor code, or the miscellaneous code with a blank voucher code, changes nothing. The
   * plain vendorCode field is never written here.
   */
  public void setVendorCode(String vendorCode, String voucherCode) {
    if (vendorCode != null && vendorCode.equals("9999999")) {
      if (voucherCode != null && voucherCode.trim().length() != 0) {
      setVendor((MiscVendorValue) databaseUtil.getJustOne("MiscVendor",
          "voucherCode", voucherCode)); }
    } else
    if (vendorCode != null && !vendorCode.equals("9999999"))
      setVendor((VendorValue) databaseUtil.getJustOne("Vendor",
                                                     "vendorCode", vendorCode));
  }

  /**
   * Null clears all three sources. The miscellaneous code only drops the regular vendor and keeps
   * any miscellaneous record. A code equal to the current vendor's only records it in the plain
   * field. Any other code reloads the regular vendor and drops the miscellaneous record.
   */
  public void setVendorCode(String vendorCode) {
    if (vendorCode == null) {
      miscVendor = null; vendor = null; this.vendorCode = null; }
    else
    if (vendorCode.equals("9999999"))
      vendor = null;
    else
    if (vendor != null && vendorCode.equals(vendor.getString("vendorCode")))
       this.vendorCode = vendorCode;
    else {
      miscVendor = null;
      vendor = (VendorValue)databaseUtil.getJustOne("Vendor", "vendorCode", vendorCode); }
  }

  /**
   * Address fields can only be written on a miscellaneous record; without one this throws
   * IllegalStateException.
   */
  public void setAddressLine1(String addressLine1) {
    if (miscVendor == null) 
      throw new IllegalStateException("Setting address line 1 when miscVendor is null");
      miscVendor.set("address1", addressLine1);
  }

  /**
   * Falls back to the regular vendor's formatted address, then to an empty string.
   */
  public String getAddressLine1() {
    if (miscVendor != null)
        return miscVendor.getString("address1");
    else
    if (vendor != null)
        return vendor.getFormattedAddress().getLine1();
    else
        return "";
  }

  public void setAddressLine2(String addressLine2) {
    if (miscVendor == null) 
      throw new IllegalStateException("Setting address line 2 when miscVendor is null");
      miscVendor.set("address2", addressLine2);
  }

  public String getAddressLine2() {
    if (miscVendor != null)
        return miscVendor.getString("address2");
    else
    if (vendor != null)
        return vendor.getFormattedAddress().getLine2();
    else
        return "";
  }

  public String getAddressLine3() {
    if (vendor != null)
        return vendor.getFormattedAddress().getLine3();
    else
        return "";
  }

  public String getAddressLine4() {
    if (vendor != null)
        return vendor.getFormattedAddress().getLine4();
    else
        return "";
  }

  public void setCity(String city) {
    if (miscVendor == null) 
      throw new IllegalStateException("Setting city when miscVendor is null");
    miscVendor.set("city", city);
  }

  /**
   * City, state and zip are read only from a miscellaneous record; without one these getters throw
   * rather than return empty.
   */
  public String getCity() {
    if (miscVendor == null) 
      throw new IllegalStateException("Getting city when miscVendor is null");
    return miscVendor.getString("city");
  }

  public void setState(String state) {
    if (miscVendor == null)
      throw new IllegalStateException("Setting state when miscVendor is null");
    miscVendor.set("state", state);
  }

  public String getState() {
    if (miscVendor == null)
      throw new IllegalStateException("Getting state when miscVendor is null");
    return miscVendor.getString("state");
  }

  public void setZip(String zip) {
    if (miscVendor == null)
      throw new IllegalStateException("Setting zip when miscVendor is null");
    miscVendor.set("zip", zip);
  }

  public String getZip() {
    if (miscVendor == null)
      throw new IllegalStateException("Getting zip when miscVendor is null");
    return miscVendor.getString("zip");
  }

  /**
   * Looks up the Vendor row again by the resolved code and returns the GeneralLedger row for its
   * expenseCode. The result is null when no Vendor row has that code, which can happen for the
   * miscellaneous code 9999999.
   */
  public GeneralLedgerValue getDefaultGLAccount() throws GenericEntityException {
    GeneralLedgerValue ledger = null;
    String vendorCode = getVendorCode();
    GenericValue vendor = getDelegator().
                          findByPrimaryKey("Vendor",
                            MapMaker.get("vendorCode",
                                         vendorCode));
    if (vendor != null) {
      ledger = (GeneralLedgerValue)getDelegator().
          findByPrimaryKey("GeneralLedger",
                               MapMaker.get("glCode",
                                         vendor.getString("expenseCode")));
    }
    return ledger;
  }

  /**
   * Set by both load methods from the voucher's divisionCode, which is also stored as a page
   * value.
   */
  public String getDivision() { return divisionCode; }

  public void setDivision(String divisionCode) { this.divisionCode = divisionCode; }

  public String getLiabilityAccount() { return liabilityAccount; }

  public void setLiabilityAccount(String liabilityAccount) { this.liabilityAccount = liabilityAccount; }

  public int getDistributionEntryCount() {
    return distributionEntryCount;
  }

  public void setDistributionEntryCount(int distributionEntryCount) {
    this.distributionEntryCount = distributionEntryCount;
  }

}
