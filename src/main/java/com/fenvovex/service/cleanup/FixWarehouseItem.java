/*
 * Repairs derived stock columns on WarehouseItem rows by recomputing them from other tables,
 * storing a row only when its value changes or must be reset. fixWarehouseItem sums one item's
 * sales order line quantities into quantityAllocated. fixMonthsOfHistory walks every WarehouseItem
 * and derives monthsOfHistory from its oldest ItemHistory year and month. fixBackOrder zeroes
 * backorder totals, then rebuilds them from invoice lines dated after a yearly end-of-period log
 * entry, gathering per-item sums in a WarehouseItemCounter before writing them back. The two batch
 * methods log to the caller's logOutputStream and try to complete the serviceRun argument in their
 * finally blocks.
 */
package com.fenvovex.service.cleanup;

import com.fenvovex.rules.BaseValue;
import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.rules.EndOfPeriodLogValue;
import com.fenvovex.rules.ItemHistoryValue;
import com.fenvovex.rules.SalesOrderHeaderViewValue;
import com.fenvovex.rules.ServiceRunValue;
import com.fenvovex.rules.WarehouseItemValue;
import com.fenvovex.util.DatabaseUtil;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.condition.EntityComparisonOperator;
import org.ofbiz.entity.condition.EntityConditionList;
import org.ofbiz.entity.condition.EntityExpr;
import org.ofbiz.entity.condition.EntityJoinOperator;
import org.ofbiz.entity.condition.EntityOperator;
import org.ofbiz.entity.model.DynamicViewEntity;
import org.ofbiz.entity.model.ModelKeyMap;
import org.ofbiz.entity.util.EntityListIterator;
import org.ofbiz.service.DispatchContext;
import org.ofbiz.service.ServiceUtil;

/**
 * Holds only static service methods, each taking a DispatchContext and an argument map and
 * returning a ServiceUtil result map.
 */
public class FixWarehouseItem {

    public static final String module = FixWarehouseItem.class.getName();

    /**
     * Service to repair the WarehouseItem.quantityAllocated field.
     * This field is the sum of the SalesOrderDetail.quantityDue*SalesOrderDetail.sellingConversion
     * @throws GenericEntityException
     */
    public static Map fixWarehouseItem(DispatchContext dctx, Map args) throws GenericEntityException {

        GenericDelegator delegator = dctx.getDelegator();

        // A WarehouseItem passed in directly wins; warehouseCode and itemCode are read only when
        // it is absent.
        WarehouseItemValue warehouseItem = (
                (WarehouseItemValue) args.get("warehouseItem") );

        if (warehouseItem == null) {

            String warehouseCode = (String) args.get("warehouseCode");
            String itemCode = (String) args.get("itemCode");

            Map primaryKey = new HashMap();
            primaryKey.put("warehouseCode",warehouseCode);
            primaryKey.put("itemCode",itemCode);

            // The key must name an existing row, because the warehouseItem.get calls below
            // dereference the lookup result.
            warehouseItem = (
                    (WarehouseItemValue) 
                    delegator.findByPrimaryKey(
                            "WarehouseItem", 
                            primaryKey) );

        } // if

        // Builds a view that joins SalesOrderHeader (SH) to SalesOrderDetail (SD), so header
        // fields such as orderType sit on the same row as the line quantities.
        DynamicViewEntity dve = 
            DatabaseUtil.getDatabaseUtil(delegator).getStarterDve(
                    "SalesOrderHeaderView", 
                    "SalesOrderHeader", "SH");
        
        dve.addMemberEntity("SD", "SalesOrderDetail");
        dve.addAlias("SD", "quantityDue", null, null, null, null, null);
        // sellingConversion gets the column alias sellconv but is read back below under the name
        // sellingConversion.
        dve.addAlias("SD", "sellingConversion", null, "sellconv", null, null, null);
        dve.addAlias("SD", "itemCode", null, null, null, null, null);
        dve.addAlias("SD", "warehouseCode", null, null, null, null, null);
        dve.addAlias("SD", "lineType", null, null, null, null, null);
        
        List keyMaps = new ArrayList();
        keyMaps.add( new ModelKeyMap("divisionCode", "divisionCode") );
        keyMaps.add( new ModelKeyMap("orderCode", "orderCode") );
        // Header and detail are linked on divisionCode and orderCode; Boolean.FALSE makes the link
        // non-optional, an inner join, so headers without lines drop out.
        dve.addViewLink("SH", "SD", Boolean.FALSE, keyMaps);

        // All four conditions must hold: the line's warehouse and item match the target, the
        // header orderType is not Q, and the lineType is S.
        List conditions = new ArrayList();
        conditions.add( 
                new EntityExpr( 
                        "warehouseCode",
                        false,
                        EntityOperator.EQUALS,
                        warehouseItem.get("warehouseCode"),
                        false) );
        conditions.add( 
                new EntityExpr( 
                        "itemCode",
                        false,
                        EntityOperator.EQUALS,
                        warehouseItem.get("itemCode"),
                        false) );
        conditions.add( 
                new EntityExpr( 
                        "orderType",
                        false,
                        EntityOperator.NOT_EQUAL,
                        "Q",
                        false) );
        conditions.add( 
                new EntityExpr( 
                        "lineType",
                        false,
                        EntityOperator.EQUALS,
                        "S",
                        false) );

        DatabaseUtil dbUtil =
            DatabaseUtil.getDatabaseUtil(delegator);
        List headers = dbUtil.getList(dve, conditions);

        // The total starts at 0, so an item with no matching lines is set to 0.
        double quantityAllocated = 0.0;
        double quantityDue =0.0;
        double sellingConversion = 0.0;
        for (int i=0; i<headers.size(); i++) {

            SalesOrderHeaderViewValue header =
                (SalesOrderHeaderViewValue) headers.get(i);
            System.out.println("header "+header.get("orderCode"));
            quantityDue = header.getAsDouble("quantityDue");
            // Orders of type C or D count negatively when the header says they affect inventory
            // and are skipped otherwise; every other type adds its quantity as is. Example:
            // quantityDue 5 with conversion 12 on such a C order adds -60.
            if ( header.getString("orderType").matches("[CD]") ) {
                if (header.getDoAffectInventory() ) {
                    quantityDue *= -1;
                }   
                else {
                    continue;
                }
            }
            // A missing sellingConversion falls back to 1.0, so the line counts in its own units.
            sellingConversion =
                header.getAsDouble("sellingConversion",1.0);

            quantityAllocated += quantityDue*sellingConversion;
        } // for

        // Exact double comparison; the row is written only when the new sum differs, so items
        // already correct cause no store.
        if ( warehouseItem.getAsDouble("quantityAllocated")!=quantityAllocated) {
            warehouseItem.set("quantityAllocated",new Double(quantityAllocated));
            warehouseItem.store();
        } 

        Map resp = ServiceUtil.returnSuccess();
        return resp;
    }

    /**
     * Recomputes monthsOfHistory for every WarehouseItem from its oldest ItemHistory record and
     * logs each item to the logOutputStream argument; a row is stored only when its value differs.
     */
    public static Map fixMonthsOfHistory(DispatchContext dctx, Map args) throws GenericEntityException {

        // The writer is closed in the finally block, and closing a PrintWriter also closes the
        // caller's stream.
        OutputStream logFile = (OutputStream) args.get("logOutputStream");
        PrintWriter writer = new PrintWriter(logFile);

        EntityListIterator eli = null;
        Map returnMap = new HashMap();

        try {

            GenericDelegator delegator = dctx.getDelegator();
            // Items are streamed in warehouseCode, itemCode order through an EntityListIterator
            // rather than loaded into one list, so the iterator must be closed, which the finally
            // block does.
            List orderBy = new LinkedList();
            orderBy.add("warehouseCode");
            orderBy.add("itemCode");
            //query returns with a complex object iterator
            eli = delegator.findListIteratorByCondition("WarehouseItem", null, null, orderBy);

            int count = 0;
            WarehouseItemValue warehouseItem = null;
            Map historyKey = null;
            List histories = null;
            ItemHistoryValue itemHistory = null;

            // The same variable is reused to sort each item's histories by year, then month,
            // oldest first, which the index-0 read below relies on.
            orderBy = new LinkedList();
            orderBy.add("year");
            orderBy.add("month");

            GregorianCalendar cal = new GregorianCalendar();
            CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(delegator);
            // The business calendar from CompanyInfo replaces the fresh GregorianCalendar; only
            // its year feeds the month count.
            cal = companyInfo.getBusinessCal();
            long currentYear = cal.get( Calendar.YEAR );
            writer.println("Calendar:  "+cal.getTime()+" CURRENT YEAR: "+currentYear);
            writer.flush();

            long year = 0;
            long month = 0;
            long currentMonthsOfHistory = 0;
            long totalMonths = 0;

            int warehouseItemCount = 0;
            int warehouseItemUpdate = 0;
            //main iteration over previous result set
            while ( (warehouseItem=(WarehouseItemValue) eli.next())!=null ) {

                warehouseItemCount += 1;

                historyKey = new HashMap();
                historyKey.put("warehouseCode", warehouseItem.get("warehouseCode"));
                historyKey.put("itemCode", warehouseItem.get("itemCode"));
                // One query per item fetches all of its history rows.
                histories = delegator.findByAnd("ItemHistory",historyKey,orderBy);

                currentMonthsOfHistory = 
                    warehouseItem.getAsLong("monthsOfHistory");
                if ( histories.size() > 0 ) {
                    // oldest history record comes first
                    itemHistory = (ItemHistoryValue) histories.get(0);

                    year = itemHistory.getAsLong("year");
                    month = itemHistory.getAsLong("month");

                    // Counts from the oldest record's month through the end of the current year,
                    // inclusive: whole years between them times 12, plus the months left in the
                    // starting year. Example: year = currentYear - 1 and month 3 give 12 + (12 - 3
                    // + 1) = 22; month 12 of the current year gives 1.
                    totalMonths = (currentYear - year)*12 + (12-month+1);
                    if (currentMonthsOfHistory != totalMonths) {
                        warehouseItemUpdate += 1;
                        warehouseItem.set("monthsOfHistory", new Long(totalMonths) );
                        warehouseItem.store();
                    }
                    writer.println(warehouseItemCount+" WAREHOUSE: "+warehouseItem.get("warehouseCode")+" --> "+warehouseItem.get("itemCode")+" "+year+" "+month+" "+totalMonths);
                    writer.flush();
                }
                else {
                    // No history means zero months; this reset is not counted in
                    // warehouseItemUpdate.
                    if  (currentMonthsOfHistory != 0) {
                        warehouseItem.set("monthsOfHistory", new Long(0) );
                        warehouseItem.store();
                    }
                    writer.println(warehouseItemCount+" WAREHOUSE: "+warehouseItem.get("warehouseCode")+" --> "+warehouseItem.get("itemCode"));
                    writer.flush();
                }
            } // while 
            writer.println("Total WarehouseItems: "+warehouseItemCount);
            writer.println("Total WarehouseItems Updated: "+warehouseItemUpdate);
            writer.flush();
            returnMap = ServiceUtil.returnSuccess("Service Completed: fixWarehouseItemMonthsOfHistory");
        } // try
        catch (Exception e) {
            // Any exception stops the walk; rows already stored keep their new values, and the
            // error is both written to the log and returned.
            String errorMessage = "Error in fixWarehouseItemMonthsOfHistory service "+e.getMessage();
            writer.println(errorMessage);
            e.printStackTrace(writer);
            returnMap = ServiceUtil.returnError(errorMessage);
        } // catch
        finally {
            // Each cleanup step has its own try, so a failure in one step, such as a null iterator
            // or a missing serviceRun, does not skip the others.
            try { eli.close(); } catch (Exception ee) { ee.printStackTrace(writer); }
            try { 
                ServiceRunValue serviceRun = 
                    (ServiceRunValue) args.get("serviceRun");
                serviceRun.complete();
            } // try
            catch (Exception ee) {
                ee.printStackTrace(); 
                ee.printStackTrace(writer); 
            } // catch
            try { writer.close(); }
            catch (Exception ee) { ee.printStackTrace(); }
        } // finally
        return returnMap;
    }
    
    /**
     * Rebuilds monthBackOrdered and yearBackOrdered from invoice detail lines dated after the
     * yearly end-of-period log entry. Every row matching the reset condition is first set to zero,
     * so items with no qualifying lines end at zero.
     */
    public static Map fixBackOrder(DispatchContext dctx, Map args) throws GenericEntityException {
        OutputStream logFile = (OutputStream) args.get("logOutputStream");
        PrintWriter writer = new PrintWriter(logFile);
        

        try {
            
            GenericDelegator delegator = dctx.getDelegator();
            DatabaseUtil.getDatabaseUtil(delegator);
            CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(delegator);
            
            writer.println("Set to zero");
            writer.flush();
            Map updateFields = new HashMap();
            updateFields.put("monthBackOrdered",new Long(0));
            updateFields.put("yearBackOrdered",new Long(0));
            EntityExpr condition = new EntityExpr("itemCode",EntityComparisonOperator.NOT_EQUAL,"");
            // storeByCondition updates all matching rows in one call and returns the number it
            // changed, which is logged.
            int numberSetToZero = delegator.storeByCondition("WarehouseItem", updateFields,condition , true);
            writer.println(numberSetToZero+" Records set to zero");
            writer.flush();
            
            // Month and year come from the business calendar; a line counts toward
            // monthBackOrdered only when its order date falls in that same month and year.
            WarehouseItemCounter wic = new WarehouseItemCounter();            
            GregorianCalendar businessCalendar = companyInfo.getBusinessCal();
            int businessMonth = businessCalendar.get(Calendar.MONTH);
            int businessYear = businessCalendar.get(Calendar.YEAR);
                        
            Map eopKey = new HashMap();
            eopKey.put("applicationCode", "ic");
            eopKey.put("endOfPeriodType", "Y");
            List eopList = delegator.findByAnd("EndOfPeriodLog", eopKey);
            // Exactly one EndOfPeriodLog row with applicationCode ic and type Y is required; zero
            // rows also throw here, and the exception ends in the catch block below.
            if (eopList.size() != 1) {
                throw new IllegalStateException("TOO MANY EOP RECORDS");
            }

            EndOfPeriodLogValue eop = (EndOfPeriodLogValue) eopList.get(0);
            
            // Joins InvoiceHeader (IH) to InvoiceDetail (ID) on divisionCode and invoiceCode as an
            // inner join, taking order date, type and code from the header and quantity, item,
            // warehouse and line type from the line.
            DynamicViewEntity dve = new DynamicViewEntity();
            
            dve.setEntityName("InvoiceHeaderViewTemp");
            dve.addMemberEntity("IH","InvoiceHeader");
            dve.addAlias("IH", "orderDate", null, null, null, null, null);
            dve.addAlias("IH", "orderType", null, null, null, null, null);
            dve.addAlias("IH", "orderCode", null, null, null, null, null);
            dve.addAlias("IH", "numberTimes", "numberTimes", "numberTimes", null, null, null);

            dve.addMemberEntity("ID", "InvoiceDetail");
            // quantityBackOrdered is read through the column alias qboshrt.
            dve.addAlias("ID", "quantityBackOrdered", "quantityBackOrdered", "qboshrt", null, null, null);
            dve.addAlias("ID", "itemCode", null, null, null, null, null);
            dve.addAlias("ID", "warehouseCode", null, null, null, null, null);
            dve.addAlias("ID", "lineType", null, null, null, null, null);

            List keyMaps = new ArrayList();
            keyMaps.add( new ModelKeyMap("divisionCode", "divisionCode") );
            keyMaps.add( new ModelKeyMap("invoiceCode", "invoiceCode") );
            dve.addViewLink("IH", "ID", Boolean.FALSE, keyMaps);

            List invoiceTypeList = new LinkedList();
            invoiceTypeList.add("O");
            invoiceTypeList.add("B");
            invoiceTypeList.add("K");

            List lineTypeList = new LinkedList();
            lineTypeList.add("S");
            lineTypeList.add("D");

            // Lines qualify when numberTimes is 0, orderType is O, B or K, lineType is S or D, and
            // orderDate is strictly after the log's lastUpdateDate.
            List conditions = new LinkedList();
            conditions.add( new EntityExpr("numberTimes", EntityComparisonOperator.EQUALS, new Long(0) ) );
            conditions.add( new EntityExpr("orderType", EntityComparisonOperator.IN, invoiceTypeList) );
            conditions.add( new EntityExpr("lineType", EntityComparisonOperator.IN, lineTypeList) );     
            conditions.add( new EntityExpr("orderDate", EntityComparisonOperator.GREATER_THAN, eop.getDate("lastUpdateDate")) );
            writer.println("CONDITIONS: "+conditions);
            writer.flush();
            
            List orderBy = new LinkedList();
            orderBy.add("warehouseCode");
            orderBy.add("itemCode");
            // Totals are keyed by warehouse and item in WarehouseItemCounter, so this sort orders
            // only the log output, not the sums.
            EntityListIterator eli = delegator.findListIteratorByCondition(
                    dve, 
                    new EntityConditionList(conditions,EntityJoinOperator.AND), 
                    null, 
                    null, 
                    orderBy, 
                    null);
            
            int count = 0;
            BaseValue bv = null;
            while ( (bv=(BaseValue) eli.next())!=null) {
                double boq = bv.getAsDouble("quantityBackOrdered");
                // Lines with a zero backorder quantity are skipped; negative quantities are added
                // like positive ones.
                if (boq != 0) {
                    writer.println("BV: "+bv.get("warehouseCode")+" "+bv.get("itemCode")+bv.get("orderCode")+" "+bv.get("lineType"));
                    writer.flush();
                    Date orderDate = bv.getDate("orderDate");
                    GregorianCalendar orderCalendar = new GregorianCalendar();
                    orderCalendar.setTime(orderDate);
                    int orderMonth  = orderCalendar.get(Calendar.MONTH);
                    int orderYear  = orderCalendar.get(Calendar.YEAR);
                    // Both sides use the zero-based Calendar.MONTH, so they compare directly.
                    // Example: with the business date in March, a March order of the same year
                    // adds to both totals, while a February order adds only to the year total.
                    boolean both = (businessMonth==orderMonth && businessYear==orderYear);
                    
                    wic.addToItem(bv.getString("warehouseCode"),bv.getString("itemCode"),bv.getAsDouble("quantityBackOrdered"),both);
                }
                
            }
            eli.close(); 
           
            WarehouseItemValue warehouseItem = null;
            
            DatabaseUtil databaseUtil = DatabaseUtil.getDatabaseUtil(delegator);
            // Each entry is one item's map holding warehouseCode, itemCode, monthToDate and
            // yearToDate; its totals replace the zeros written earlier.
            while (wic.hasNext()) {
                Map infoMap = (Map)wic.next();
                writer.println("MPA: "+infoMap);
                writer.flush();
                // A warehouse and item pair with no WarehouseItem row is logged and otherwise
                // ignored.
                warehouseItem = (WarehouseItemValue) databaseUtil.getJustOne("WarehouseItem", "warehouseCode", infoMap.get("warehouseCode"),"itemCode",infoMap.get("itemCode"));
                if (warehouseItem != null) {
                    warehouseItem.set("monthBackOrdered",infoMap.get("monthToDate"));
                    warehouseItem.set("yearBackOrdered",infoMap.get("yearToDate"));
                    warehouseItem.store();
                }
                else {
                    writer.println("ERROR!!! NO WAREHOUSE ITEM "+infoMap);
                    writer.flush();
                }     
            }	
	} // try
	catch (Exception e) {
	    // The error result is returned from inside catch, but the finally block still runs first,
	    // completing serviceRun and closing the writer.
	    String errorMessage = "Error in fixWarehouseItemBackOrder service "+e.getMessage();
	    writer.println(errorMessage);
	    e.printStackTrace(writer);
	    return ServiceUtil.returnError(errorMessage);
	} // catch
	finally {
	    try { 
		ServiceRunValue serviceRun = 
		    (ServiceRunValue) args.get("serviceRun");
		serviceRun.complete();
	    } // try
	    catch (Exception ee) {
		ee.printStackTrace(); 
		ee.printStackTrace(writer); 
	    } // catch
	    try { writer.close(); }
	    catch (Exception ee) { ee.printStackTrace(); }
	} // finally	
	// Reached only when the try block finishes without an exception.
	return ServiceUtil.returnSuccess("Service Completed: fixWarehouseItemBackOrder");
    }
}
