/*
 * Business rules for Item records: the selected edit-form tab, range-limited read-outs of numeric
 * item fields, a deletion check against dependent tables, and option lists and validators for item
 * codes and flags. An instance may wrap a GenericValue item, and the getters return zero defaults
 * while it is unset. Option menus are lists of maps holding a "key" entry. getFlagOk validates
 * flags by scanning those same lists, so adding a key to a menu also makes that key valid.
 * Validators return null for acceptable input and a FeedBackMessage otherwise.
 */
package com.fenvovex.rules;

import com.fenvovex.util.FeedBackMessage;
import com.fenvovex.util.MapMaker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ofbiz.base.util.Debug;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;

public class Item extends Rule {

    /**
     * Tab identifiers, also returned by the get...Tab accessors for bean-style access.
     */
    public static final int MAIN = 1;
    public static final int METRICS = 2;
    public static final int PRICING = 3;
    public static final int DESCRIPTION = 4;
    public static final int WAREHOUSE = 5;

    public int getMainTab() {
        return MAIN;
    }

    public int getMetricsTab() {
        return METRICS;
    }

    public int getPricingTab() {
        return PRICING;
    }

    public int getDescriptionTab() {
        return DESCRIPTION;
    }

    public int getWarehouseTab() {
        return WAREHOUSE;
    }

    /**
     * Public and starts on MAIN. In the shown code, setTab and switchTab change it.
     */
    public int tab = MAIN;

    public Item(String tableName, GenericDelegator delegator)
    {
      super(tableName, delegator);
    }

    public int getTab() {
        return tab;
    }
    
    public void setTab(int newTab) {
        tab = newTab;
    }
    
    public void switchTab(String tabString) {
        System.out.println("CHANGETAB: " +tabString);
        // Null, empty or "item" select MAIN, and "metrics" and "description" select their own
        // tabs. Every other string, including "warehouse", selects PRICING, so switchTab never
        // selects WAREHOUSE.
        if (tabString == null 
                || tabString.length()==0
                || tabString.equals("item")){
            setTab(MAIN);
        } else if(tabString.equals("metrics")) {
            setTab(METRICS);
        } else if(tabString.equals("description")) {
            setTab(DESCRIPTION);
        } else {
            setTab(PRICING);
        }
    }

    public Item(GenericDelegator delegator)
    {
      super(delegator);
      this.setTableName("Item");
    }

    /**
     * Takes its delegator from the row. No table name is set by this constructor.
     */
    public Item(GenericValue item) {
        super(item.getDelegator());
        this.item = item;
    }

    private GenericValue item;
    public GenericValue getItem() { return item; }
    public void setItem(GenericValue item) { this.item = item; }


    // clamped to the range 0..100 =============================================
    public Double getShippingWeight() {
        // Returns 0 when no item is wrapped; otherwise the stored value goes through the static
        // range check below.
        if (item == null) return new Double("0");
        else return getShippingWeight(item.getDouble("shippingWeight"));
    }
    public static Double getShippingWeight(Double shippingWeight) {
        // Null and negative values become 0, and values above 100 become 100. For example, -5
        // gives 0, 150 gives 100, and 42.5 stays 42.5.
        if (shippingWeight == null) return new Double("0");
        else if (shippingWeight.compareTo(new Double("0")) < 0) 
                return new Double("0");
        else if (shippingWeight.compareTo(new Double("100")) > 0) 
                return new Double("100");
        else return shippingWeight;
    }

    // clamped to the range 0..100 =============================================
    public Double getPackingCost() {
        if (item == null) return new Double("0");
        else return getPackingCost(item.getDouble("packingCost"));
    }
    public static Double getPackingCost(Double packingCost) {
        // Same 0..100 rule as shipping weight, with null treated as 0.
        if (packingCost == null) return new Double("0");
        else if (packingCost.compareTo(new Double("0")) < 0) 
                return new Double("0");
        else if (packingCost.compareTo(new Double("100")) > 0) 
                return new Double("100");
        else return packingCost;
    }


    public Long getShelfLifeDays() {
        // Returns the stored value unchanged, which may be null; it does not go through the static
        // check below.
        if (item == null) return new Long("0");
        else return item.getLong("shelfLifeDays");
    }
    public static Long getShelfLifeDays(Long shelfLifeDays) {
        // Negative values become 0. The argument must be non-null because compareTo is called on
        // it.
        if (shelfLifeDays.compareTo(new Long("0")) < 0)
                return new Long("0");
        else return shelfLifeDays;
    }

    public Long getWebCategoryId() {
        if (item == null) return new Long("0");
        else return item.getLong("webCategoryId");
    }
    public static Long getWebCategoryId(Long webCategoryId) {
        // Same rule as shelf life: negatives become 0 and the argument must be non-null.
        if (webCategoryId.compareTo(new Long("0")) < 0)
                return new Long("0");
        else return webCategoryId;
    }

    /**
     * checks if ok to delete, if not returns FeedBackMessage with description of problem, otherwise return null
     * 
     * @param itemCode
     * @param delegator
     * @return null if ok to delete or FeedBackMessage if not ok.
     * @throws GenericEntityException
     */
    public static FeedBackMessage isOkToDelete(String itemCode, GenericDelegator delegator) throws GenericEntityException {
        System.out.println(" ************ " + itemCode + " ************** ");
        //delete not allowed if the item is referenced by any of the dependent tables below
        HashMap map = new HashMap();
        map.put("itemCode", itemCode);
        delegator.findByPrimaryKey("Item", map);
        List dependentTables = new ArrayList();
        dependentTables.add("StockRegister");
        dependentTables.add("StockHistory");
        dependentTables.add("SalesOrderDetail");
        dependentTables.add("PoRequest");
        dependentTables.add("BomHeader");
        dependentTables.add("LotFifo");
        dependentTables.add("InvoiceDetail");
        dependentTables.add("ItemHistory");
        dependentTables.add("PurchaseOrderReceipt");
        dependentTables.add("SalesOrderChangeDetail");
        dependentTables.add("SerialNumberHistory");
        dependentTables.add("WarehouseSerialNumber");
        dependentTables.add("PurchaseOrderDetail");
        dependentTables.add("WarehouseItemCalc");
        // Tables are queried in list order with the same itemCode condition, up to 14 queries. At
        // the first table with any matching row, its name is printed and delete.denied is returned
        // with the item code.
        for (int i = 0; i < dependentTables.size(); i++) {
            String table = (String)dependentTables.get(i);
            List tmpList = delegator.findByAnd(table,map);
            if (tmpList.size() > 0){
                System.out.println(table + "\n");
                return new FeedBackMessage("delete.denied",FeedBackMessage.ERROR,itemCode);
            }
        }
        
        // No dependent rows were found in any table, so deletion is allowed.
        return null;        
    }
    // item list functions =====================================================
    public static List getItemList(GenericDelegator delegator) 
        throws GenericEntityException
    {
        List orderBy = new ArrayList(1);
        orderBy.add("itemCode");
        // Reads every Item row through the entity cache, ordered by itemCode.
        List smList = delegator.findAllCache("Item", orderBy);
        return smList;
    }

    public static List getItemOptionMenu(GenericDelegator delegator) 
        throws GenericEntityException
    {
        List l = getItemList(delegator);
        List returnList = new ArrayList(l.size());
        // Each entry holds the row under "value", its code under "key" and "code - name" under
        // "optionString". For example, code A100 named Bolt gives "A100 - Bolt".
        for (int i = 0; i < l.size(); i++) {
            GenericValue item = (GenericValue)l.get(i);
            HashMap map = new HashMap(3);
            map.put("value",item);
            map.put("key",item.get("itemCode"));
            map.put("optionString",item.get("itemCode") + " - " + item.get("name"));
            returnList.add(map);
        }
        return returnList;        
    }
    
    public static List getsubstitutionFlagOptionMenu() 
        throws GenericEntityException
    {
        // getSubstitutionFlagOk accepts exactly these keys, plus blank.
        List l = new ArrayList(3);
        HashMap m = new HashMap();
        m.put( "key","N");
        l.add( m);
        m = new HashMap();
        m.put( "key","O");
        l.add( m);
        m = new HashMap();
        m.put( "key","A");
        l.add( m);   
        return l;        
    }

    
    
    
    
// simple options =============================================================
    public static List getTaxFlagOptionMenu() 
        throws GenericEntityException
    {
        // Four tax flag keys, with no descriptions attached.
        List l = new ArrayList(4);
        HashMap m = new HashMap();
        m.put( "key","Y");
        l.add( m);
        m = new HashMap();
        m.put( "key","N");
        l.add( m);
        m = new HashMap();
        m.put( "key","F");
        l.add( m);   
        m = new HashMap();
        m.put( "key","O");
        l.add( m);        
        return l;        
    }
    
    public static List getSerialLotFlagOptionMenu() 
    throws GenericEntityException
    {
      // Also the set of values that getSerialLotFlagOk accepts.
      List l = new ArrayList(3);
      HashMap m = new HashMap();
      m.put( "key","N");
      l.add( m);
      m = new HashMap();
      m.put( "key","S");
      l.add( m);
      m = new HashMap();
      m.put( "key","L");
      l.add( m);
      return l;
    }
    
    public static List getCoreItemFlagOptionMenu() 
      throws GenericEntityException
    {
      List l = new ArrayList(2);
      HashMap m = new HashMap();
      m.put( "key","Y");
      l.add( m);
      m = new HashMap();
      m.put( "key","N");
      l.add( m);
      return l;
    }
    
      public FeedBackMessage getSubstituteItemCodeOk(String code){
        // do we have a value
        try {
          // The code is upper-cased before the primary-key lookup, so "ab1" is checked as "AB1".
          // Any exception, including one from a null code, is logged and the code is then treated
          // as acceptable.
          GenericValue item = this.getDelegator().findByPrimaryKey("Item", MapMaker.get("itemCode", code.toUpperCase()));
          if (item == null) {
            return new FeedBackMessage("generic.error.invalid.itemCode",FeedBackMessage.ERROR, code);
          }
        } catch (Exception e) {
          Debug.logError(e, "Checking vendor code: " + code, module);
        }
        return null;
      }

    /** The item that supersedes this one must be on file under the code as stored; blank means none. */
    public FeedBackMessage getSupersedeItemCodeOk(String code) throws GenericEntityException {
        // The blank check runs before any lookup. A null code throws NullPointerException at
        // length().
        if (code.length() == 0 || getDelegator().findByPrimaryKey("Item", MapMaker.get("itemCode", getDatabaseUtil().getString(code))) != null) {
            return null;
        }
        return new FeedBackMessage("generic.error.invalid.itemCode", FeedBackMessage.ERROR, code);
    }

    /** Blank, N, O optional or A automatic (getsubstitutionFlagOptionMenu). */
    public FeedBackMessage getSubstitutionFlagOk(String flag) throws GenericEntityException {
        return getFlagOk("substitutionFlag", getsubstitutionFlagOptionMenu(), flag);
    }

    /** Blank, N, S serial or L lot (getSerialLotFlagOptionMenu). */
    public FeedBackMessage getSerialLotFlagOk(String flag) throws GenericEntityException {
        return getFlagOk("serialLotFlag", getSerialLotFlagOptionMenu(), flag);
    }

    private static FeedBackMessage getFlagOk(String field, List options, String flag) {
        for (int i = 0; i < options.size(); i++) {
            // The flag is upper-cased before comparing, so "s" matches key "S". A null flag throws
            // NullPointerException.
            if (((HashMap) options.get(i)).get("key").equals(flag.toUpperCase())) return null;
        }
        // Blank is accepted. Anything else, such as "X" for serialLotFlag, yields
        // item.error.invalid.serialLotFlag with the flag as argument.
        return flag.length() == 0 ? null : new FeedBackMessage("item.error.invalid." + field, FeedBackMessage.ERROR, flag);
    }
}
