/*
 * Backs the accounts payable payment release screen and its reports. An integer mode records which
 * step of the release workflow is active. Open items become either per-vendor groups for selection
 * or flat detail maps for reset and pre-check listings, and the report file, report type,
 * parameters and CSV columns are set to match. setDelegator seeds the cut-off and payment dates
 * from the business date, and each setCurrentList call, made by createGroupList and recreateList,
 * re-adds the report header parameters. setReportFile needs reportOption set first, because its
 * CSV column keys match the map keys that createGroupList (option S) or recreateList (options R
 * and P) produce.
 */
package com.fenvovex.page.ap;

import com.fenvovex.page.GroupSummaryPage;
import com.fenvovex.rules.ApOpenItemValue;
import com.fenvovex.rules.ApOpenItemViewValue;
import com.fenvovex.rules.VendorValue;
import com.fenvovex.util.JspFunctions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.condition.EntityExpr;
import org.ofbiz.entity.condition.EntityOperator;
import org.ofbiz.entity.model.DynamicViewEntity;
import org.ofbiz.entity.model.ModelKeyMap;

public class PaymentReleasePage extends GroupSummaryPage {

    /**
     * Current workflow step, one of the *_MODE constants below. It starts in SELECT_MODE, so a
     * fresh page reports the due-date cut-off message and counts as a query mode.
     */
    private int mode = SELECT_MODE;
	/**
	 * Field names for ordering the open item query, rebuilt on each setSortOption call. It always
	 * begins with openItemType.
	 */
	private LinkedList orderByList = new LinkedList();
	/**
	 * Parsed sort choice: 1 sorts by vendor code, 2 by vendor name, any other value by open item
	 * type alone.
	 */
	public int sortOption = 1;

    /**
     * Mode values tested by the get*Mode flags. Only SELECT, HOLD, RESET and UNHOLD count as query
     * modes in getQueryMode.
     */
    public static final int SELECT_MODE = 1;
    public static final int HOLD_MODE = 2;
    public static final int RESET_MODE = 3;
    public static final int UNHOLD_MODE = 4;
    public static final int PRECHECK_MODE = 5;
    public static final int PAYMENT_MODE = 6;
    public static final int RESET_LIST_MODE = 7;
    public static final int HOLD_LIST_MODE = 8;
    public static final int UNHOLD_LIST_MODE = 9;
    public static final int PRECHECK_LIST_MODE = 10;
    public static final int PRECHECK_SUMMARY_MODE = 11;

    /**
     * Set by setSortOption to openItemType for sort options 1 and 2, and left unchanged for any
     * other option.
     */
    private String tableSortOption;

    /**
     * Defaults to "Y". This page only stores and returns it.
     */
    private String discountDateFlag ="Y";
    /**
     * Date that recreateList passes to getDiscountUsedOnCheck and that setCurrentList sends as the
     * paymentDate report parameter. It stays null until setIntendedPaymentDate is called.
     */
    private Date intendedPaymentDate = null;
    /**
     * Scratch buffer for setQuerySet, reset to an empty string after each use.
     */
    public String query = "";
    /**
     * Scratch buffer for setOrderSet, reset to an empty string after each use.
     */
    public String orderSet = "";
    
     /**
      * Report layout selector: "S" for the vendor summary, "R" for the reset listing, "P" for the
      * pre-check listing. Any other value gives no CSV columns and keeps the default report type.
      */
     public String reportOption = "S";

    /**
     * Returns the mode indicating what type of operation we're performing.
     */
    @Override
    public int getMode() {
        return mode;
    }

    /**
     * Set the mode indicating what type of operation we're performing.
     *
     * @param mode
     */
    @Override
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Flag indicating if we are in select mode.
     */
    public boolean getSelectMode() {
        if (mode == SELECT_MODE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Flag indicating if we are in hold mode.
     */
    public boolean getHoldMode() {
        if (mode == HOLD_MODE) {
            return true;
        } else {
            return false;
        }
    }

/**
     * Flag indicating if we are in reset mode for HOLD.
     */
    public boolean getResetMode() {
        if (mode == RESET_MODE) {
            return true;
        } else {
            return false;
        }
    }
    
    
/**
     * Flag indicating if we are in Unhold  mode
     */
    public boolean getUnholdMode() {
        if (mode == UNHOLD_MODE) {
            return true;
        } else {
            return false;
        }
    }

    public boolean getPreCheckMode() {
        if (mode == PRECHECK_MODE) {
            return true;
        } else {
            return false;
        }
    }

    public boolean getPaymentMode() {
        if (mode == PAYMENT_MODE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Flag indicating if we are in reset list mode.
     */
    public boolean getResetListMode() {
        if (mode == RESET_LIST_MODE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Flag indicating if we are in hold list mode.
     */
    public boolean getHoldListMode() {
        if (mode == HOLD_LIST_MODE) {
            return true;
        } else {
            return false;
        }
    }

    public boolean getUnHoldListMode() {
        if (mode == UNHOLD_LIST_MODE) {
            return true;
        } else {
            return false;
        }
    }

    public boolean getPreCheckListMode() {
        if (mode == PRECHECK_LIST_MODE) {
            return true;
        } else {
            return false;
        }
    }

    public boolean getPreCheckSummaryMode() {
        if (mode == PRECHECK_SUMMARY_MODE) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Flag indicating if we are in query mode.
     */
    @Override
    public boolean getQueryMode() {
        // The list, pre-check, summary and payment modes are excluded, so in those modes
        // getQueryMode returns false.
        if (mode == HOLD_MODE || mode == UNHOLD_MODE ||mode == RESET_MODE || mode == SELECT_MODE) {
            return true;
        } else {
            return false;
        }
    }

    public String getTableSortOption() {
        return tableSortOption;
    }

    public void setTableSortOption(String sortOption) {
        this.tableSortOption = sortOption;
    }

    /**
     * Sets the delegator, then initializes the cut-off and payment dates to
     * the business date along with the report defaults.
     *
     * @param delegator
     */
    @Override
    public void setDelegator(GenericDelegator delegator) {
        // Runs the parent setup first, because the company info used just below is read through
        // the delegator.
        super.setDelegator(delegator);
        String businessDate = this.getCompanyInfo().getBusinessDateAsString();
        // All three dates start as the business date string, so an untouched form selects items
        // due up to today and pays them today.
        this.put("dueDateCutOff", businessDate);
        this.put("discountDateCutOff", businessDate);
        this.put("paymentDate", businessDate);
        // Default report type, which setReportFile overrides for options S, R and P.
        reportType = "apPaymentRelease";
        outputType = "B";
        faxOk = "Y";
    }

    @Override
    public void setCurrentList(List list) {
        // Every list change re-adds the header parameters, so the report always shows the current
        // cut-off, payment date and division.
        super.setCurrentList(list);
        SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yy hh:mm:ss");
        this.addParameter("companyInfo", getCompanyInfo());
        this.addParameter("dateAndTime", dateformat.format(new Date()));
        this.addParameter("dueDateCutOff", (Date) this.get("dueDateCutOff"));
        this.addParameter("paymentDate", getIntendedPaymentDate());
        // Only select mode shows the due-date cut-off message. Every other mode, including the
        // list modes, shows the payment message.
        if (this.getMode() == SELECT_MODE) {
            this.addParameter("message", new String("dueDateCutOff"));
        } else {
            this.addParameter("message", new String("forPayments"));
        }

        String division = (String) this.get("divisionCode");
        // A null or empty division code is shown as "All".
        if (division != null && division.length() > 0) {
            this.addParameter("division", division);
        } else {
            this.addParameter("division", "All");
        }
    }

    public void setAllCsvFields() {
        List list = new ArrayList();
        // Summary columns read the keys that createGroupList puts in each vendor group map.
        if (reportOption.equals("S")) {
             list.add(this.setCsvField("vendorCode"));
                list.add(this.setCsvField("name"));
            
            list.add(this.setCsvField("groupCount", "voucher",null, JspFunctions.CURRENCY));
            list.add(this.setCsvField("groupDiscount", "discountAmount", null, null));
            list.add(this.setCsvField("groupTotal", "apOpenItem.amountDue", null, JspFunctions.CURRENCY));
            
        } else if (reportOption.equals("R") || reportOption.equals("P")) {
            // Detail columns read the keys that recreateList puts in each item map, such as
            // vendorName, invoiceBalance, availableDiscount and netPayableAmount. Other fields
            // come from the open item values copied into that map.
            list.add(this.setCsvField("vendorCode", "rolodex.listhead.vendCode", null, null));
            list.add(this.setCsvField("vendorName", "RolodexPage.vendorName", null, null));
            list.add(this.setCsvField("voucherCode", "apOpenItem.voucherCode", null, null));
            list.add(this.setCsvField("invoiceCode", "invoiceCode.short.1", null, null));
            list.add(this.setCsvField("invoiceDate", "invoiceDate", null, JspFunctions.DATE));
            list.add(this.setCsvField("dueDate", "dueDate", null, JspFunctions.DATE));
            list.add(this.setCsvField("invoiceBalance", "invoiceBalance", null, JspFunctions.CURRENCY));
            list.add(this.setCsvField("discountDate", "discountDate", null, JspFunctions.DATE));
            list.add(this.setCsvField("availableDiscount", "apOpenItem.discountAmount", null, JspFunctions.CURRENCY));
            list.add(this.setCsvField("netPayableAmount", "netPayable", null, JspFunctions.CURRENCY));

        }

        this.setCsvFields(list);
    }

    public void setReportFile() {
        // The file name is set before the branch, so an option other than S, R or P still has a
        // report file. Its reportType is the one last assigned.
        this.setReportFileName("apPreCheckWriting.jasper");
        if (reportOption.equals("S")) {
            reportType = "apPaymentReleaseSelect";
            this.setReportFileName("apPreCheckWriting.jasper");
            this.addParameter("pageTitle", getLocalizationUtils().getMessage("paymentRelease.selected.vouchers"));

        } else if (reportOption.equals("R") || reportOption.equals("P")) {

            if (reportOption.equals("R")) {
                reportType = "apPaymentReleaseReset";
                this.addParameter("resetMode", new Boolean(true));
                this.addParameter("pageTitle", getLocalizationUtils().getMessage("paymentRelease.reset.vouchers"));
                this.addParameter("pageTitleHold", getLocalizationUtils().getMessage("paymentRelease.reset.vouchers"));
            } else {
                reportType = "apPaymentReleasePreCheck";
                this.addParameter("resetMode", new Boolean(false));
                this.addParameter("pageTitle", getLocalizationUtils().getMessage("paymentRelease.precheck.vouchers"));
                this.addParameter("pageTitleHold", getLocalizationUtils().getMessage("paymentRelease.precheck.hold"));
            }
            // Reset and pre-check share one layout. The resetMode parameter and the page titles
            // set above tell them apart.
            this.setReportFileName("apPreCheck2.jasper");
        }
        // CSV columns are rebuilt here, so they always follow the reportOption in effect when this
        // runs.
        setAllCsvFields(); 
    }

    public void setReportoption(String value) {
        reportOption = value;
    }

    public String getReportoption() {
        return reportOption;
    }

    /**
     * Removes, from the passed list itself, the open items that are not released, then groups the
     * remaining items by runs of equal vendor code. The input must be sorted by vendor, or one
     * vendor yields several groups. For example, vendors A, A, B give an A group of count 2 and a
     * B group of count 1. The resulting group list becomes the current list only when at least one
     * item survives.
     */
    public void createGroupList(List currentList) throws GenericEntityException {
        ApOpenItemValue apOpenItem;
        VendorValue prevVendor = null;
        String prevVendorCode = null;
        String currentVendorCode = null;
        List groupList = new LinkedList();
        Map groupMap = new HashMap();

        List subList = new LinkedList();
        int groupCount = 0;
        Double groupTotal = new Double(0.00);
        Double groupDiscount = new Double(0.00);
        Double groupNetAmount = new Double(0.00);
        ApOpenItemValue nextOpenItem;

        boolean messageFlag =false;
       
        for (int i = 0; i < currentList.size(); ++i) {
            apOpenItem = (ApOpenItemValue) currentList.get(i);
            currentVendorCode = apOpenItem.getString("vendorCode");
            String voucherCode = apOpenItem.getString("voucherCode");
            String partialFlag = apOpenItem.getString("invoicePartialFlag");
            String openItemType = apOpenItem.getString("openItemType");
            long  numberOfPayments = apOpenItem.getAsLong("numberOfPayments");
            // Each removal steps i back by one, so the item that moves into slot i is checked on
            // the next pass.
            if(partialFlag.equals("P") && openItemType.equals("3")){
               try{
                    currentList.remove(i);
                    i = i -1;
                    continue;
               }catch (Exception e){}
            }
            // Any item of type 1, 2 or 3 is dropped here, whatever its partial flag, so the check
            // above only catches part of the same case.
            if (openItemType.equals("2")||openItemType.equals("1")||openItemType.equals("3")){
              try{
                  currentList.remove(i);
                  i = i -1;
                  continue;
               }catch (Exception e){}
            }
            // An "I" item with payments already made is dropped in every path. Both branches
            // remove it, and the catch also removes it when there is no next item.
            if(partialFlag.equals("I") && numberOfPayments != 0){
                try{
                   nextOpenItem = (ApOpenItemValue) currentList.get(i+1);
                   if(nextOpenItem.getString("voucherCode").equals(voucherCode)&& nextOpenItem.getString("invoicePartialFlag").equals("P")){
                        currentList.remove(i);
                        i = i -1;
                        continue;
                    }else{
                        currentList.remove(i);
                        i = i -1;
                        continue;
                    }
                }
                catch (Exception e){
                      if(numberOfPayments != 0){
                           currentList.remove(i);
                          i = i -1;
                          continue;
                        }
                }
           }
            // One negative invoice amount anywhere in the kept items sets the report's messageFlag
            // parameter.
            if (apOpenItem.getAsDouble("invoiceAmount") < 0.0 ) {
               messageFlag=true;
                          }
           // The first kept item opens the first group and fetches its Vendor record once.
           if (prevVendorCode == null) {
                prevVendorCode = currentVendorCode;
                prevVendor = (VendorValue) apOpenItem.getRelatedOne("Vendor");
        }
            if (currentVendorCode.equals(prevVendorCode)) {
                subList.add(apOpenItem);
                // Totals add up calculated invoice, discount and net amounts, which are not
                // necessarily the raw stored fields.
                groupTotal = groupTotal + apOpenItem.getCalculatedInvoiceAmount();
                groupDiscount = groupDiscount + apOpenItem.getCalculatedDiscountAmount();
                groupNetAmount = groupNetAmount + apOpenItem.getCalculatedNetAmount();
                ++groupCount;

            } else {
                // A change of vendor code closes the previous group and opens a new one seeded
                // with the current item, so its count starts at 1.
                groupMap = new HashMap();
                groupMap.put("vendor", prevVendor);
                groupMap.put("vendorCode", prevVendorCode);
                groupMap.put("name", prevVendor.getString("name"));                
                groupMap.put("groupCount", groupCount);
                // releasedCount starts equal to groupCount, because every kept item is marked
                // released below.
                groupMap.put("releasedCount", groupCount);
               groupMap.put("groupTotal", groupTotal);
                groupMap.put("groupDiscount", groupDiscount);
                groupMap.put("groupNetAmount", groupNetAmount);
                groupMap.put("releaseForPayment", new Boolean(true));

                // Groups start collapsed, with their items held in subList.
                groupMap.put("showSubList", new Boolean(false));
                groupMap.put("subList", subList);

                groupList.add(groupMap);


                subList = new LinkedList();
                subList.add(apOpenItem);
                prevVendorCode = currentVendorCode;
                prevVendor = (VendorValue) apOpenItem.getRelatedOne("Vendor");
                groupTotal = apOpenItem.getCalculatedInvoiceAmount();
                groupDiscount = apOpenItem.getCalculatedDiscountAmount();
                groupNetAmount = apOpenItem.getCalculatedNetAmount();
                groupCount = 1;


            }
            // Marks each kept item as released for payment. Removed items skip this because of the
            // continue statements.
            apOpenItem.setReleaseForPayment(true);
        }
        // The final group is never closed inside the loop, so it is added here. The name is
        // guarded against a missing Vendor record only in this place.
        if (groupCount > 0) {
            this.addParameter("messageFlag",new Boolean (messageFlag));
            groupMap = new HashMap();
            groupMap.put("vendor", prevVendor);
            groupMap.put("vendorCode", prevVendorCode);
            groupMap.put("name", prevVendor != null ? prevVendor.getString("name") : null);
            groupMap.put("groupCount", groupCount);
            groupMap.put("releasedCount", groupCount);
            groupMap.put("groupTotal", groupTotal);
            groupMap.put("groupDiscount", groupDiscount);
            groupMap.put("groupNetAmount", groupNetAmount);
            groupMap.put("releaseForPayment", new Boolean(true));

            groupMap.put("showSubList", new Boolean(false));
            groupMap.put("subList", subList);

            groupList.add(groupMap);
            this.setCurrentList(groupList);
        }
    }

    /**
     * Replaces the current list with plain map copies of each open item, enriched for the detail
     * reports. Net payable is the calculated invoice amount minus the discount usable on the
     * intended payment date. For example, 100.00 less a 2.00 discount gives 98.00.
     */
    public void recreateList(List currentList) throws GenericEntityException, Exception {

        ApOpenItemValue apOpenItem = null;
        Date paymentDate = this.getIntendedPaymentDate();
        List newList = new LinkedList();

        for (int i = 0; i < currentList.size(); ++i) {
            apOpenItem = (ApOpenItemValue) currentList.get(i);
            Double discountBalance = apOpenItem.getDiscountUsedOnCheck(paymentDate);
            Double invoiceBalance = apOpenItem.getCalculatedInvoiceAmount();
            Double payableAmount = invoiceBalance - discountBalance;
            apOpenItem.setAvailableDiscount(discountBalance);
            apOpenItem.setNetPayableAmount(payableAmount);
            // invoiceBalance is also stored on the open item itself before the copy, so it appears
            // in both the item and its map.
            apOpenItem.put("invoiceBalance", invoiceBalance);
            Map newValue = new HashMap();
            // Copies the item's fields into a new map, so the extra keys below are added without
            // changing the open item's own fields.
            newValue.putAll(apOpenItem);
            newValue.put("availableDiscount", discountBalance);
            newValue.put("netPayableAmount", payableAmount);
            newValue.put("vendorName", apOpenItem.getVendorName());
            newValue.put("isHeld", apOpenItem.getIsHeld());
            newList.add(newValue);

        }
        this.setCurrentList(newList);
    }

    /**
     * @return Returns the intendedPaymentDate.
     */
    public Date getIntendedPaymentDate() {

        return intendedPaymentDate;
    }

    /**
     * @param intendedPaymentDate The intendedPaymentDate to set.
     */
    public void setIntendedPaymentDate(Date intendedPaymentDate) {
        this.intendedPaymentDate = intendedPaymentDate;
    }

    /**
     * Joins the entries with a trailing separator. For example, ["a", "b"] becomes "a, b, ". The
     * query field is cleared afterwards, so the next call does not append to earlier text.
     */
    @Override
    public void setQuerySet(List list) {
        for (int count = 0 ; count<list.size(); count++){
            query = query + list.get(count) + ", " ;
        }
        this.addParameter("querySet", query);
        query = "";
    }

    /**
     * Builds the orderSet parameter the same way setQuerySet builds querySet, trailing separator
     * included, then clears the buffer.
     */
    public void setOrderSet(List list) {
       
        for (int count = 0 ; count<list.size(); count++){
            orderSet = orderSet + list.get(count) + ", " ;
        }
        this.addParameter("orderSet", orderSet);
        orderSet = "";

}


    public String getDiscountDateFlag(){
        return discountDateFlag;
    }

    public void setDiscountDateFlag(String discountDateFlag){
        this.discountDateFlag = discountDateFlag;
    }
    
    
    /**
     * Narrows the given conditions to vendors that match the price class and priority filters. It
     * first runs a query over a view that joins ApOpenItem to Vendor, then turns the distinct
     * vendor codes found into an IN condition.
     */
    public List getConditionsForVendor(String vendorClass,String vendorPriority, List conditions) throws GenericEntityException {
        
        // The vendor-field conditions go into a copy, because priceClassCode and priorityLevel
        // exist only in the joined view built here.
        List tempCondition = new LinkedList(conditions);
        getDatabaseUtil().addToConditionString("Vendor","priceClassCode", vendorClass, tempCondition, true, true);
        getDatabaseUtil().addToConditionString("Vendor","priorityLevel",vendorPriority, tempCondition, true, true);
        DynamicViewEntity dve = this.getDatabaseUtil().getStarterDve("ApOpenItemView","ApOpenItem", "AP");            
        dve.addMemberEntity("V", "Vendor");
        // Joins each open item to its Vendor on vendorCode, so the two vendor aliases below can be
        // filtered on.
        dve.addViewLink("AP", "V", Boolean.FALSE, UtilMisc.toList(new ModelKeyMap("vendorCode", "vendorCode")));
        dve.addAlias("V","priceClassCode", "priceClassCode", null, null, Boolean.FALSE, null);
        dve.addAlias("V","priorityLevel", "priorityLevel", null, null, Boolean.FALSE, null);
        Map getListMap = new HashMap();
        getListMap.put("dve", dve);
        getListMap.put("conditions", tempCondition);
        List tmpList = this.getDatabaseUtil().getList(getListMap);   
        
        // A set removes duplicates, since one vendor usually has many open items.
        HashSet vendors = new HashSet();
        for (int i = 0; i < tmpList.size(); i++) {
            ApOpenItemViewValue value = (ApOpenItemViewValue) tmpList.get(i);
            String vendorCode = value.getString("vendorCode");
            vendors.add(vendorCode);
        }
        if (vendors.size() > 0) {
      
            // The IN condition is appended to the passed list itself, so the caller's list changes
            // too.
            conditions.add(new EntityExpr("vendorCode", EntityOperator.IN, vendors));
           
        } else {
            // Returns null when no vendor matches, so a caller can tell that nothing would match
            // rather than receiving an unfiltered condition list.
            conditions = null;
 }
        return conditions;
    }

	/**
	 * @param option
	 */
	public void setSortOption(String option) {
		
		if (option != null && !option.equals("")) {
			try {
				// Text that is not a number leaves the previous sortOption in place, and the order
				// list below is rebuilt from it.
				sortOption = Integer.parseInt(option);
			} catch (NumberFormatException ex) {
				System.err.println(">> Number Format Exception");
			}
		}
	
				
				/*     Sort option values :
			 			1 = Vendor code, voucher code
						2 = Vendor Name, voucher Code
						other = openItemType only
				 */

				orderByList.clear();
				// openItemType always sorts first, so items of the same type stay together within
				// any vendor order.
				orderByList.add("openItemType");
		switch (sortOption) {

			case 1 :
				orderByList.add("vendorCode");
				orderByList.add("voucherCode");
				tableSortOption = "openItemType";
				break;
			case 2 :
				orderByList.add("vendorName");
				orderByList.add("voucherCode");
				tableSortOption = "openItemType";
				break;
		
			// Any other sortOption orders by openItemType alone and leaves tableSortOption
			// unchanged.
			default :
		}

	}

	public LinkedList getOrderByList() {
		return orderByList;
}
}
