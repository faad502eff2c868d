/*
 * Holds the state of an item–supplier inquiry page: the mode (initial page or results), a stack of
 * query maps, and the options that decide how results are listed and ordered. setMainOption must
 * come before setSortOption, because setSortOption reads mainOption to choose between vendor and
 * item keys when it rebuilds orderByList and summaryField. checkItemExists and checkVendorExists
 * look up a code and, on success, keep the found record for getCurrentWarehouseItem and
 * getCurrentVendor. The item lookup is limited to the page's warehouseCode.
 */
package com.fenvovex.page.po;

import com.fenvovex.rules.VendorValue;
import com.fenvovex.rules.WarehouseItemValue;
import com.fenvovex.util.DatabaseUtil;

import java.util.LinkedList;

import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.condition.EntityExpr;
import org.ofbiz.entity.condition.EntityOperator;
import org.ofbiz.entity.model.DynamicViewEntity;
import org.ofbiz.entity.model.ModelKeyMap;

public class ItemSupplierInquiryPage extends com.fenvovex.page.Page {

    //Page modes
    public static final int INITIAL_PAGE = 1;
    public static final int RESULTS_MODE = 2;

    //report variables
    public static final int DETAIL_TYPE = 0;
    public static final int SUMMARY_TYPE = 1;

    private int mode = INITIAL_PAGE;
    private java.util.List queryMapList = new java.util.ArrayList();

    private String summaryField = "";
    private String summaryTable = "";
    private java.util.Map totals = null;
    private java.util.ArrayList groupList = new java.util.ArrayList();
    private int mainOption = 1;
    private int sortOption = 1;
    /**
     * Defaults to "1"; setWarehouseCode ignores null or empty values, so the previous code stays.
     */
    private String warehouseCode= "1";
    private WarehouseItemValue currentWarehouseItem = null;
    private VendorValue currentVendor = null;
    /**
     * Public and returned as is by getOrderByList, so anyone holding it sees each clear and refill
     * done by setSortOption.
     */
    public java.util.LinkedList orderByList = new java.util.LinkedList();

    public java.util.Map getTotals() {
        return totals;
    }

    public void clearTotals() {
        totals = new java.util.HashMap();
    }

    public boolean getHaveHistory() {
        // True as soon as one query map is stored.
        if (queryMapList.size() >= 1)
            return true;
        return false;
    }

    public String getSummaryTable() {
        return summaryTable;
    }

    public void setSummaryTable(String summaryTable) {
        this.summaryTable = summaryTable;
    }

    public String getSummaryField() {
        return summaryField;
    }

    public void setSummaryField(String summaryField) {
        this.summaryField = summaryField;
    }

    //for query map list
    public void addQueryMap(java.util.Map queryMap) {
        queryMapList.add(queryMap);
    }

    public java.util.Map removeLastQueryMap() {
        // Pops the newest query map; throws IndexOutOfBoundsException when none is stored.
        return (java.util.Map) queryMapList.remove(queryMapList.size()-1);
    }

    public java.util.Map getLastQueryMap() {
        if (queryMapList.size() > 0)
            return (java.util.Map) queryMapList.get(queryMapList.size()-1);
        return null;
    }

    public boolean getInitialPageMode() {
        if (mode==INITIAL_PAGE) {
            return true;
        }
        return false;
    }

    public boolean getResultsMode() {
        if (getMode()==RESULTS_MODE)
            return true;
        return false;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setMainOption(int option) {
        this.mainOption = option;
    }

    public int getMainOption() {
        return mainOption;
    }

    public void setWarehouseCode(String value) {
        if (value != null && value.length() > 0)
            warehouseCode = value;
    }

    public String getWarehouseCode() {
        return warehouseCode;
    }

     /**
      * Left empty, so this page sets no report file name of its own.
      */
     public void setReportFile() {
     }

     // main option 1 lists by vendor, 2 by item
     public void setSortOption(String option) {
         // Null falls back to 1; a non-numeric string makes Integer.parseInt throw
         // NumberFormatException before orderByList is touched.
         if (option != null)
             sortOption = Integer.parseInt(option);
         else sortOption = 1;

         orderByList.clear();
         // The first key is the chosen sort and the code column follows as a tie-breaker, e.g.
         // mainOption 2 with sortOption 2 gives lastPurchasedDate DESC then itemCode, with
         // summaryField lastPurchasedDate. A mainOption or sortOption outside these cases leaves
         // orderByList empty and summaryField unchanged.
         if (mainOption == 1) {
             switch (sortOption) {
                 case 1:
                     orderByList.add("vendorCode");
                     summaryField = "vendorCode";
                     break;
                 case 2:
                     orderByList.add("lastPurchasedDate DESC");
                     orderByList.add("vendorCode");
                     summaryField = "lastPurchasedDate";
                     break;
                 case 3:
                     orderByList.add("costPerVendor");
                     orderByList.add("vendorCode");
                     summaryField = "costPerVendor";
                     break;
                 case 4:
                     orderByList.add("averageLeadTime");
                     orderByList.add("vendorCode");
                     summaryField = "averageLeadTime";
                     break;
             }
         }
         else if (mainOption == 2) {
             switch (sortOption) {
                 case 1:
                     orderByList.add("itemCode");
                     summaryField = "itemCode";
                     break;
                 case 2:
                     orderByList.add("lastPurchasedDate DESC");
                     orderByList.add("itemCode");
                     summaryField = "lastPurchasedDate";
                     break;
                 case 3:
                     orderByList.add("costPerVendor");
                     orderByList.add("itemCode");
                     summaryField = "costPerVendor";
                     break;
                 case 4:
                     orderByList.add("averageLeadTime");
                     orderByList.add("itemCode");
                     summaryField = "averageLeadTime";
                     break;
             }
         }
     }

     public int getSortOption() {
         return sortOption;
     }

     public java.util.LinkedList getOrderByList() {
         return orderByList;
     }

     public boolean checkItemExists(String item) {
         // Null or empty codes return false without a query and leave currentWarehouseItem as it
         // was.
         if (item == null || item.length() == 0)
             return false;

         java.util.List itemList = null;
         try {
             DynamicViewEntity dve = getDatabaseUtil().getStarterDve("WarehouseItem", "WarehouseItem", "WI");
             dve.addMemberEntity("I", "Item");
             // Non-optional link on itemCode, so only warehouse items that have a matching Item
             // row are returned, with the Item's description1 added as an alias.
             dve.addViewLink("WI", "I", Boolean.FALSE, UtilMisc.toList(new ModelKeyMap("itemCode", "itemCode")));
             dve.addAlias("I", "description1", null, null, null, Boolean.FALSE, null);
             LinkedList conditions = new LinkedList();
             // Filters on the given item code within the page's current warehouseCode.
             conditions.add(new EntityExpr("itemCode", EntityOperator.EQUALS, item));
             conditions.add(new EntityExpr("warehouseCode", EntityOperator.EQUALS, warehouseCode));
             java.util.HashMap getListMap = new java.util.HashMap();
             getListMap.put("dve", dve);
             getListMap.put("conditions", conditions);
             DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(getDelegator());
             itemList = dbUtil.getList(getListMap);
         }catch (org.ofbiz.entity.GenericEntityException e) {
             System.out.println("ERROR WHEN CHECKING ITEM CODE IN WAREHOUSE " + e.getMessage());
             e.printStackTrace();
         }

         if (itemList == null || itemList.size() == 0)
             return false;

         // The first matching row becomes the current warehouse item; a false result above does
         // not clear an earlier one.
         currentWarehouseItem = (WarehouseItemValue) itemList.get(0);
         return true;
     }

     public boolean checkVendorExists(String vendor) {
         if (vendor == null || vendor.length() == 0)
             return false;

         try {
            GenericDelegator delegator = getDelegator();
            // Primary-key lookup on vendorCode; the delegator returns null when no Vendor row
            // exists, which gives false below.
            currentVendor = (VendorValue) delegator.findByPrimaryKey("Vendor",
                com.fenvovex.util.MapMaker.get("vendorCode", vendor));
         }catch (org.ofbiz.entity.GenericEntityException e) {
             System.out.println("ERROR WHEN CHECKING VENDOR " + e.getMessage());
             e.printStackTrace();
         }

         if (currentVendor == null)
             return false;

         return true;
     }

//Adds company info and the current date and time to the report parameters.
    public void setCurrentList(java.util.List list) {
        super.setCurrentList(list);
        java.text.SimpleDateFormat dateformat = new java.text.SimpleDateFormat("MM/dd/yy hh:mm:ss");
        addParameter("companyInfo", getCompanyInfo());
        addParameter("dateAndTime", dateformat.format(new java.util.Date()));
    }

    public WarehouseItemValue getCurrentWarehouseItem() {
        return currentWarehouseItem;
    }

    public VendorValue getCurrentVendor() {
        return currentVendor;
    }
}
