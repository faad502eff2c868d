/*
 * Static service methods that run bill-of-material production: they issue component stock for a
 * finished item and then post the finished quantity with its accumulated cost. The one-step and
 * second-step methods walk a list of component lines and look up each component's WarehouseItem.
 * When stock is short and the component has its own BomHeader, they first run the
 * subItemProduction service to make it. Each component is then issued through the
 * componentItemStockUpdate service, and the bomext cost it returns is summed into grand_ttl, which
 * is handed to billOfMaterialProductionEnd to record the finished stock through
 * stockRegisterUpdate. Production results pass between services as maps carrying an ifSuccess
 * Boolean, an errorMessage and cost figures, and a separate method moves the allocated quantity of
 * warehouse items up or down.
 */
package com.fenvovex.service;

import com.fenvovex.rules.BaseValue;
import com.fenvovex.rules.BomTransactionComponentValue;
import com.fenvovex.rules.BomTransactionValue;
import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.rules.WarehouseItemValue;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.MapMaker;

import java.sql.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ofbiz.base.util.Debug;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;
import org.ofbiz.service.DispatchContext;
import org.ofbiz.service.GenericServiceException;
import org.ofbiz.service.LocalDispatcher;
import org.ofbiz.service.ServiceUtil;

/**
 * Holds no state of its own; every method is static, takes the dispatcher context and an args map,
 * and returns an OFBiz service result map.
 */
public class BillOfMaterialServices {
    /**
     * Tag passed to Debug.logError when a WarehouseItem store fails.
     */
    public static final String module = InventoryServices.class.getName();

    
    /**
     * Adjusts quantityAllocated on the WarehouseItem named by each entry of warehouseItemList,
     * using the entry's componentItemCode, componentWarehouseCode and componentQuantityNeed (a
     * Double), with one direction for all entries taken from addOrReduce.
     */
    public static Map billOfMaterialAllocation(DispatchContext dctx, Map args) {
        List warehouseItemList = (List)args.get("warehouseItemList");
        String componentItemCode = null;
        String componentWarehouseCode = null;
        Double quantityNeeded = null;
        WarehouseItemValue warehouseItemVal = null;
        String addOrReduce = null;        
        Map returnMap = new HashMap();

        GenericDelegator delegator = dctx.getDelegator();
        LocalDispatcher dispatcher = dctx.getDispatcher();

        DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(delegator);

		
        // Entries are handled in list order and each is stored before the next is read, so an
        // entry with no WarehouseItem returns an error after earlier entries have already been
        // written.
        for (int i=0; i<warehouseItemList.size(); i++) {
            Map m = (Map)warehouseItemList.get(i);
            componentItemCode = (String)m.get("componentItemCode");
            componentWarehouseCode = (String)m.get("componentWarehouseCode");
            warehouseItemVal = (WarehouseItemValue)dbUtil.getJustOne("WarehouseItem", MapMaker.get("itemCode", componentItemCode,
                                                                                                   "warehouseCode", componentWarehouseCode));
            if (warehouseItemVal == null) {
                return ServiceUtil.returnError("warehouseItem value can not be found for item: " + componentItemCode
                                               + " in warehouse: " + componentWarehouseCode);
            }

            quantityNeeded = (Double)m.get("componentQuantityNeed");
            // addOrReduce is read from args, not from the entry, so one sign applies to every
            // entry: "reduce" in any letter case negates the quantity, e.g. 5.0 becomes -5.0, and
            // any other value leaves it positive.
            addOrReduce = (String)args.get("addOrReduce");
            if (addOrReduce.equalsIgnoreCase("reduce")) {
                quantityNeeded = -quantityNeeded;
            }

            System.out.println("in service billOfMaterialAllocation(), item: " + componentItemCode + " in whs: " + componentWarehouseCode + 
                               "qty needed = " + quantityNeeded + " qty Allocated old value is: " + warehouseItemVal.get("quantityAllocated"));
            // The signed amount goes to addTo on quantityAllocated, so a reduce call lowers the
            // stored allocation by the needed quantity.
            warehouseItemVal.addTo("quantityAllocated",quantityNeeded.doubleValue() );

            // A store failure is only logged; the loop carries on with the next entry and the
            // method still ends in success.
            try {
                warehouseItemVal.store();
            } catch (GenericEntityException gee) {

                Debug.logError(gee, "Error Updating lotfifo with new quantity", module);
            }
        }
                    
        // ifSuccess here holds the String "success", whereas the production methods put a Boolean
        // under the same key.
        returnMap = ServiceUtil.returnSuccess();
        returnMap.put("ifSuccess", "success");
        return  returnMap;
    }

    
    
    /**
     * Produces a finished item in one step from the BomDetail rows passed in bomDetailList, with
     * bomHeaderValue as the header and produceQuantity and productionUnits given as Doubles.
     * Components come from one warehouse for all lines when componentWarehouseCode is given,
     * otherwise from each line's own warehouse. A failed lookup or failed component update returns
     * an error at that line, leaving updates for earlier lines in place.
     */
    public static Map billOfMaterialOneStepProduction(DispatchContext dctx, Map args) {
        GenericDelegator delegator = dctx.getDelegator();
        LocalDispatcher dispatcher = dctx.getDispatcher();        
        DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(delegator);
        CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(delegator);

        String finishItemCode = null;
        String finishItemCode_tmp = null;
        String componentItemCode = null;
        String componentWarehouseCode_group = null;  //if whs code is set as argument, then all components need to be get from this warehouse
        String componentWarehouseCode = null;
        
        Double bomext = 0.0;
        Double grand_ttl = 0.0;

        GenericValue bomHeaderVal = null;
        GenericValue bomHeaderVal_tmp = null;
        GenericValue bomDetailVal = null;
        GenericValue bomControlVal = null;
        
        List bomHeaderList = null;
        List bomDetailList = null;
        
        Map args_new = null;
        Map returnMap = new HashMap();
        Map subItemServiceRslt = null;
        Map serviceRslt = null;


        finishItemCode = (String)args.get("finishItemCode");
        String finishWarehouseCode = (String)args.get("finishWarehouseCode");

        // An absent componentWarehouseCode leaves the group code null, so each line's own
        // warehouse is used below.
        componentWarehouseCode_group = (args.get("componentWarehouseCode") == null) ? null : (String)args.get("componentWarehouseCode");

        Double finishItemProduceQuantity = (Double)args.get("produceQuantity");
        Double finishItemProductionUnits = (Double)args.get("productionUnits");

        // The quantity posted at the end is produceQuantity times productionUnits, e.g. 3 runs of
        // a header that yields 10 gives 30.
        Double totalQuantityToProduce = finishItemProduceQuantity * finishItemProductionUnits;
        
        
        bomDetailList = (List)args.get("bomDetailList");
        bomHeaderVal = (GenericValue)args.get("bomHeaderValue");
        
        try {
            // BomControl carries the cost settings that componentItemStockUpdate reads; without it
            // the service stops before touching any stock.
            bomControlVal = companyInfo.getBomControl();
        } catch (GenericEntityException gee) {
            return ServiceUtil.returnError("\n in billOfMaterialProduction service, bomControlVal can not be found");
        }
        
        //get bom header list first, for usage of finding sub-finish item
        try {
            // All BomHeader rows are loaded once; a short component whose code matches a header's
            // itemCode is treated as an item that can itself be produced. A failed load is only
            // printed and leaves the list null.
            bomHeaderList = delegator.findAll("BomHeader");
        } catch (GenericEntityException gee) {
            System.out.println("EXCEPTION getting bom header list, in produceBomTransaction()");
        }


        System.out.println("\nCalling billOfMaterialOneStepProduction(), finishItem: " + finishItemCode + " finishWhs: " + finishWarehouseCode);
        for (int i=0; i < bomDetailList.size(); i++) {
            serviceRslt = null;
            bomDetailVal = (GenericValue)bomDetailList.get(i);
            componentItemCode = bomDetailVal.getString("componentItemCode");
            Double componentUnits = bomDetailVal.getDouble("componentUnits");

            // Component need scales with produceQuantity only, not with productionUnits, e.g.
            // produceQuantity 3 and componentUnits 2 need 6 of that component.
            Double componentQuantityNeed = finishItemProduceQuantity * componentUnits;

            System.out.println("i= " + i + " produceQty: " + finishItemProduceQuantity + " productionUnits: " + finishItemProductionUnits +
                               " componentUnits: " + componentUnits);
            // A non-empty group warehouse overrides the line's own warehouse; an empty string
            // counts as not set.
            if ((componentWarehouseCode_group != null) && (!componentWarehouseCode_group.isEmpty())) {
                componentWarehouseCode = componentWarehouseCode_group;
            } else {
                componentWarehouseCode = (bomDetailVal.get("componentWarehouseCode") == null) ? null : bomDetailVal.getString("componentWarehouseCode");
            }
            
            // A line with no warehouse from either source ends the whole production with an error,
            // after earlier lines have already been issued.
            if (componentWarehouseCode == null) {
                return ServiceUtil.returnError("\n in billOfMaterialProduction service, warehouse code has not been set in BOMDetail for component item: " + componentItemCode);
            }
                                                                                               

            WarehouseItemValue warehouseItemVal;
            try {
                // findByPrimaryKey reports a missing row by returning null rather than throwing,
                // which is why a separate null check follows.
                warehouseItemVal = (WarehouseItemValue)delegator.findByPrimaryKey("WarehouseItem", UtilMisc.toMap("itemCode", componentItemCode, "warehouseCode", componentWarehouseCode));
            } catch (GenericEntityException gee) {
                return ServiceUtil.returnError("\n in billOfMaterialProduction service, warehouse item can not be found for item: " + componentItemCode + " in warehouse: " + componentWarehouseCode);
            }

            if (warehouseItemVal == null) {
                return ServiceUtil.returnError("\n in billOfMaterialProduction service, warehouse item can not be found for item: " + componentItemCode + " in warehouse: " + componentWarehouseCode);
            }

            Double quantityOnHand = warehouseItemVal.getDouble("quantity");

            System.out.println("\ni=" + i + " Component item code: " + componentItemCode + " Whs: " + componentWarehouseCode + 
                               " Qty On Hand: " + quantityOnHand + " qty Needed: " + componentQuantityNeed);

            // Only a strict shortfall starts the BomHeader search; stock on hand equal to the need
            // counts as enough.
            if (quantityOnHand < componentQuantityNeed) {
                
                boolean ifFinishItemToo = false;
                
                // The loop breaks on the first match, so bomHeaderVal_tmp still holds the matching
                // header and supplies its productionUnits below.
                for (int j=0; j < bomHeaderList.size(); j++) {
                    bomHeaderVal_tmp = (BaseValue)bomHeaderList.get(j);
                    finishItemCode_tmp = bomHeaderVal_tmp.getString("itemCode");

                    if (componentItemCode.equals(finishItemCode_tmp)) {
                        ifFinishItemToo = true;
                        break;
                    }
                }
                
                if (ifFinishItemToo) {
                    // Only the shortfall is requested, e.g. a need of 6 with 4 on hand asks for 2;
                    // productionUnits comes from the component's own header, stored as a Long.
                    double quantityToProduce = componentQuantityNeed - quantityOnHand;
                    double productionUnits = bomHeaderVal_tmp.getLong("productionUnits").doubleValue();

                    args_new = new HashMap();
                    args_new.put("finishItemCode", componentItemCode);
                    args_new.put("finishItemWarehouse", componentWarehouseCode);
                    args_new.put("componentItemWarehouse", componentWarehouseCode);
                    args_new.put("quantityToProduce", quantityToProduce);
                    args_new.put("productionUnits", productionUnits);
                    args_new.put("isStockAllocated", false);
                    // recursionLayer 0 marks the first level below this top-level production; this
                    // method applies no depth limit of its own.
                    args_new.put("recursionLayer", new Integer(0));

                    System.out.println("\n\t\t!!!!!!Will start RECURSIVELY produce item: " + componentItemCode + 
                                       " as another finished item" + ". Qty on hand is :" + quantityOnHand +
                                       " So actuall quantity to produce is: " + quantityToProduce);

                    try {
                        // The component is produced synchronously, into the same warehouse it will
                        // be issued from, before the stock update for this line runs.
                        subItemServiceRslt = dispatcher.runSync("subItemProduction", args_new);
                    } catch (GenericServiceException gse) {
                        gse.printStackTrace();
                        return subItemServiceRslt;
                    }

                    // A missing or false ifSuccess aborts the production with the sub-item's
                    // errorMessage appended to a prefix.
                    if ((subItemServiceRslt.get("ifSuccess") == null) || (!(Boolean)subItemServiceRslt.get("ifSuccess"))) {
                        return ServiceUtil.returnError("\n inside billOfMaterialProduction, " + subItemServiceRslt.get("errorMessage"));
                    }

                    // bomext takes the sub-item's grand_ttl, but it is replaced below whenever
                    // componentItemStockUpdate returns a map.
                    bomext = (Double)subItemServiceRslt.get("grand_ttl");
                    System.out.println("after running the subItemProduction service, grand_ttl is: " + subItemServiceRslt.get("grand_ttl") 
                                       + " rslt map is: " + subItemServiceRslt);

                }

                // The stock update runs for the full componentQuantityNeed whether or not a
                // sub-item was produced, including when the component has no BomHeader.
                args_new = new HashMap();
                args_new.put("bomHeaderValue", bomHeaderVal);
                args_new.put("bomDetailValue", bomDetailVal);
                args_new.put("bomControlValue", bomControlVal);
                args_new.put("finishItemWarehouse", finishWarehouseCode);
                args_new.put("componentItemWarehouse", componentWarehouseCode);
                args_new.put("componentQuantityNeeded", componentQuantityNeed);
                // One-step production passes isStockAllocated false, while the second step passes
                // true.
                args_new.put("isStockAllocated", false);

                System.out.println("\nBefore call componentItemStockUpdate, i= " + i + "comp item: " + componentItemCode + " from whs: " +  
                                   componentWarehouseCode + " qty need: " + componentQuantityNeed);
                
                try {
                    serviceRslt = dispatcher.runSync("componentItemStockUpdate", args_new);
                } catch (GenericServiceException gse) {
                    gse.printStackTrace();
                    return serviceRslt;
                }
            }
            else {  //warehouse item's current quantity is bigger than needed.
                // Same arguments as the short-stock branch; only the sub-item production is
                // skipped.
                args_new = new HashMap();
                args_new.put("bomHeaderValue", bomHeaderVal);
                args_new.put("bomDetailValue", bomDetailVal);
                args_new.put("bomControlValue", bomControlVal);
                args_new.put("finishItemWarehouse", finishWarehouseCode);
                args_new.put("componentItemWarehouse", componentWarehouseCode);
                args_new.put("componentQuantityNeeded", componentQuantityNeed);
                args_new.put("isStockAllocated", false);

                try {
                    serviceRslt = dispatcher.runSync("componentItemStockUpdate", args_new);
                } catch (GenericServiceException gse) {
                    gse.printStackTrace();
                    return serviceRslt;
                }

            }
            //check the result of service componentItemStockUpdate
            if ( (serviceRslt != null) && ((serviceRslt.get("ifSuccess") == null) || (!(Boolean)serviceRslt.get("ifSuccess"))) )  {
                // A failed update returns its own errorMessage when it has one, otherwise a
                // generic error; either way the remaining lines are not processed.
                if (serviceRslt.get("errorMessage") != null) {
                    return ServiceUtil.returnError((String)serviceRslt.get("errorMessage"));
                } else {
                    return ServiceUtil.returnError("Some errors inside BomOneStepProduction, after run componentItemStockUpdate");
                }
            }
            
            //update grand total
            if (serviceRslt != null ) {
              // bomext becomes this component's extended cost as reported by
              // componentItemStockUpdate.
              bomext = (Double)serviceRslt.get("bomext");              
            }
            // grand_ttl sums those costs across lines, e.g. bomext 9.0 and 4.5 give 13.5.
            grand_ttl += bomext;

            System.out.println("In OneStepProduction(), item: " + componentItemCode + " bomext is: " + bomext + " grand_ttl is: " + grand_ttl);
        }

        // The billOfMaterialProductionEnd method below divides grand_ttl by the header's
        // productionUnits before posting the finished stock.
        args_new = new HashMap();
        args_new.put("bomHeaderValue", bomHeaderVal);
        args_new.put("itemCode", finishItemCode);
        args_new.put("finishWarehouseCode", finishWarehouseCode);
        // The finished item is posted with the total computed at entry, produceQuantity times
        // productionUnits.
        args_new.put("produceQuantity", totalQuantityToProduce);
        args_new.put("grand_ttl", grand_ttl);  //finish good total cost
        
        try {
            // The returned map is not inspected; success is reported once the call completes
            // without an exception.
            serviceRslt = dispatcher.runSync("billOfMaterialProductionEnd", args_new);
        } catch (GenericServiceException gse) {
            gse.printStackTrace();
            return serviceRslt;
        }
                
        returnMap = ServiceUtil.returnSuccess("Completed BOM One step production for item: " + finishItemCode);
        returnMap.put("ifSuccess", true);

        return returnMap;

    }

    
    /**
     * Second production step, driven by an existing BomTransaction (bomTransVal) and its component
     * lines (bomTransCompList), each naming its component, warehouse, needed quantity and
     * bomDetailId. The header and cost settings are looked up here, and each stock update is
     * handed the transaction values so quantities, warehouses and references come from the
     * transaction.
     */
    public static Map billOfMaterial2ndStepProduction(DispatchContext dctx, Map args) {
        GenericDelegator delegator = dctx.getDelegator();
        LocalDispatcher dispatcher = dctx.getDispatcher();        
        DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(delegator);
        CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(delegator);

        String componentItemCode = null;
        String finishItemCode = null;
        String finishItemCode_tmp = null;
        String componentWarehouseCode = null;
        
        Double bomext = 0.0;
        Double grand_ttl = 0.0;
        Boolean isStockAllocated = null;

        BaseValue bomHeaderVal = null;
        BaseValue bomHeaderVal_tmp = null;
        BaseValue bomDetailVal = null;
        BaseValue bomControlVal = null;
        BomTransactionValue bomTransVal = (BomTransactionValue)args.get("bomTransVal");
        BomTransactionComponentValue bomTransCompVal = null;
        
        List bomHeaderList = null;
        List bomTransCompList = null;
        
        Map args_new = null;
        Map returnMap = new HashMap();
        Map subItemServiceRslt = null;
        Map serviceRslt = null;


        //only for usage of control values
        try {
            // Used only to pass cost settings on to componentItemStockUpdate.
            bomControlVal = companyInfo.getBomControl();
        } catch (GenericEntityException gee) {
            return ServiceUtil.returnError("\n in billOfMaterialProduction service, bomControlVal can not be found");
        }
		
        //get bom header list first, for usage of finding sub-finish item
        try {
            bomHeaderList = delegator.findAll("BomHeader");
        } catch (GenericEntityException gee) {
            System.out.println("EXCEPTION getting bom header list, in produceBomTransaction()");
        }        

        
        // The transaction's itemCode is both the finished item and the BomHeader key used below.
        finishItemCode = bomTransVal.getString("itemCode");

        try {
            bomHeaderVal = (BaseValue)delegator.findByPrimaryKey("BomHeader", UtilMisc.toMap("itemCode", finishItemCode));
        } catch (GenericEntityException gee) {
            return ServiceUtil.returnError("\n in billOfMaterialProduction service, bom header can not be found for item: " + finishItemCode);
        }


        bomTransCompList = (List)args.get("bomTransCompList");
        for (int i=0; i < bomTransCompList.size(); i++) {
            serviceRslt = null;
            isStockAllocated = true;

            bomTransCompVal = (BomTransactionComponentValue)bomTransCompList.get(i);

            componentItemCode = bomTransCompVal.getString("componentItemCode");
            componentWarehouseCode = bomTransCompVal.getString("componentWarehouseCode");
            // The needed quantity is read as stored on the transaction line rather than computed
            // from componentUnits as in the one-step method.
            Double componentQuantityNeed = bomTransCompVal.getDouble("componentQuantityNeed").doubleValue();
            Long bomDetailId = bomTransCompVal.getLong("bomDetailId");

            //find bomDetailVal that match the bomTransactionComponent's bomDetailId
            List l = null;
            try {
                // The BomDetail row is matched on both the finished item code and the line's
                // bomDetailId; the first row returned is used.
                l = delegator.findByAnd("BomDetail", UtilMisc.toMap("finishedItemCode", finishItemCode, "bomDetailId", bomDetailId)); 

            } catch (GenericEntityException gee) {
                return ServiceUtil.returnError("\n in billOfMaterialProduction service, bom detail value can not be found for item: " + finishItemCode + " with detail id= " + bomDetailId);
            }
            
            // No matching BomDetail ends production with an error, after earlier lines have
            // already been issued.
            if ( (l == null) || l.size()<=0 ) {
                System.out.println("CAN NOT find BomDetail value with finishItemCode: " + finishItemCode + " bomDetailId" + bomDetailId);
                return ServiceUtil.returnError("\n in billOfMaterialProduction service, bom detail value can not be found for item: " + finishItemCode + " with detail id= " + bomDetailId);
            }

            bomDetailVal = (BaseValue)l.get(0);
            
            
            WarehouseItemValue warehouseItemVal;
            try {
                // Component stock is read from the warehouse stored on the transaction line; this
                // step has no group warehouse override.
                warehouseItemVal = (WarehouseItemValue)delegator.findByPrimaryKey("WarehouseItem", UtilMisc.toMap("itemCode", componentItemCode, "warehouseCode", componentWarehouseCode));
            } catch (GenericEntityException gee) {
                return ServiceUtil.returnError("\n in billOfMaterialProduction service, warehouse item can not be found for item: " + componentItemCode + " in warehouse: " + componentWarehouseCode);
            }

            Double quantityOnHand = warehouseItemVal.getDouble("quantity");

            System.out.println("\ni=" + i + " Component item code: " + componentItemCode + " Whs: " + componentWarehouseCode + 
                               " qty On Hand: " + quantityOnHand + " qty Needed: " + componentQuantityNeed);

            // Same shortfall rule as the one-step method: only a strict shortfall starts sub-item
            // production.
            if (quantityOnHand < componentQuantityNeed) {
                boolean ifFinishItemToo = false;
                //check whether it is also a finished item, if so, just do the production
                for (int j=0; j < bomHeaderList.size(); j++) {
                    bomHeaderVal_tmp = (BaseValue)bomHeaderList.get(j);
                    finishItemCode_tmp = bomHeaderVal_tmp.getString("itemCode");

                    if (componentItemCode.equals(finishItemCode_tmp)) {
                        ifFinishItemToo = true;
                        break;
                    }
                }
                
                
                if (ifFinishItemToo) {
                    // Only the shortfall is produced, e.g. need 8 with 5 on hand asks for 3, in
                    // runs of the component header's productionUnits.
                    double quantityToProduce = componentQuantityNeed - quantityOnHand; 
                    double productionUnits = bomHeaderVal_tmp.getLong("productionUnits").doubleValue();
					
                    args_new = new HashMap();
                    args_new.put("finishItemCode", componentItemCode);
                    args_new.put("finishItemWarehouse", componentWarehouseCode);
                    args_new.put("componentItemWarehouse", componentWarehouseCode);
                    args_new.put("quantityToProduce", quantityToProduce);
                    args_new.put("productionUnits", productionUnits);
                    args_new.put("isStockAllocated", false);
                    args_new.put("recursionLayer", new Integer(0));

                    System.out.println("\n\t\t!!!!!!Will start RECURSIVELY produce item: " + componentItemCode + " as another finished item");

                    try {
                        subItemServiceRslt = dispatcher.runSync("subItemProduction", args_new);
                    } catch (GenericServiceException gse) {
                        gse.printStackTrace();
                        return subItemServiceRslt;
                    }

                    if ((subItemServiceRslt.get("ifSuccess") == null) || (!(Boolean)subItemServiceRslt.get("ifSuccess"))) {
                        return ServiceUtil.returnError("\n inside billOfMaterialProduction, " + subItemServiceRslt.get("errorMessage"));
                    }

                    bomext = (Double)subItemServiceRslt.get("grand_ttl");
                    System.out.println("after running the subItemProduction service, grand_ttl is: " + subItemServiceRslt.get("grand_ttl") 
                                       + " rslt map is: " + subItemServiceRslt);

                }

                // No componentQuantityNeeded or warehouse is passed, so the
                // componentItemStockUpdate method below takes item, warehouse, quantity, reference
                // and finish warehouse from the transaction values.
                args_new = new HashMap();
                args_new.put("bomTransactionValue", bomTransVal);
                args_new.put("bomTransactionComponentValue", bomTransCompVal);
                args_new.put("bomHeaderValue", bomHeaderVal);
                args_new.put("bomDetailValue", bomDetailVal);
                args_new.put("bomControlValue", bomControlVal);
                args_new.put("isStockAllocated", true);

                try {
                    serviceRslt = dispatcher.runSync("componentItemStockUpdate", args_new);
                } catch (GenericServiceException gse) {
                    gse.printStackTrace();
                    return serviceRslt;
                }
            }
            else {  //warehouse item's current quantity is bigger than needed.
                args_new = new HashMap();
                args_new.put("bomTransactionValue", bomTransVal);
                args_new.put("bomTransactionComponentValue", bomTransCompVal);
                args_new.put("bomHeaderValue", bomHeaderVal);
                args_new.put("bomDetailValue", bomDetailVal);
                args_new.put("bomControlValue", bomControlVal);
                args_new.put("isStockAllocated", true);

                try {
                    serviceRslt = dispatcher.runSync("componentItemStockUpdate", args_new);
                } catch (GenericServiceException gse) {
                    gse.printStackTrace();
                    return serviceRslt;
                }

            }
            //check the result of service componentItemStockUpdate
            if ((serviceRslt != null) && ((serviceRslt.get("ifSuccess") == null) || (!(Boolean)serviceRslt.get("ifSuccess"))) )  {
                // The stock update's errorMessage is returned with a prefix; with none, a generic
                // error is returned.
                if (serviceRslt.get("errorMessage") != null) {
                    return ServiceUtil.returnError("inside billOfMaterialProduction, " + serviceRslt.get("errorMessage"));
                } else {
                    return ServiceUtil.returnError("Some errors inside billOfMaterialProduction, after run componentItemStockUpdate");
                }
            }
            
            //update grand total
            if (serviceRslt != null ) {
              bomext = (Double)serviceRslt.get("bomext");              
            }
            System.out.println("One component item: " + componentItemCode + " bomext(for add to grand_ttl) is: " + bomext);
            // The summed component costs become the finished item's total cost passed to the end
            // step.
            grand_ttl += bomext;
        }

        // Only the header, transaction and cost total are passed; the billOfMaterialProductionEnd
        // method reads item, warehouse and produceQuantity from the transaction when it is
        // present.
        args_new = new HashMap();
        args_new.put("bomHeaderValue", bomHeaderVal);
        args_new.put("bomTransactionValue", bomTransVal);
        args_new.put("grand_ttl", grand_ttl);  //finish item total cost

        System.out.println("\n ************component Item production end************, grand_ttl = " + grand_ttl);
        
        try {
            serviceRslt = dispatcher.runSync("billOfMaterialProductionEnd", args_new);
        } catch (GenericServiceException gse) {
            gse.printStackTrace();
            return serviceRslt;
        }
                
        // As in the one-step method, success is reported once the end step returns without an
        // exception.
        returnMap = ServiceUtil.returnSuccess("Completed BOM 2nd step production for item: " + finishItemCode);
        returnMap.put("ifSuccess", true);

        return returnMap;

    }

    
    /**
     * Produces an intermediate item that a caller found short: it rounds the requested quantity up
     * to whole production runs, issues each item-type component of the item's BomDetail rows, may
     * recurse for short components up to the BomControl maxLevels limit, then posts the produced
     * quantity and returns its cost total as grand_ttl.
     */
    public static Map produceSubItem(DispatchContext dctx, Map args) {


        GenericDelegator delegator = dctx.getDelegator();
        LocalDispatcher dispatcher = dctx.getDispatcher();        
        DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(delegator);
        CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(delegator);

        Map returnMap = new HashMap();
        Map args_new = new HashMap();
        Map subItemServiceRslt = null;
        Map serviceRslt = null;

        String finishItemCode = (String)args.get("finishItemCode");
        String finishItemWarehouse = (String)args.get("finishItemWarehouse");
        double productionUnits = ((Double)args.get("productionUnits")).doubleValue();

        double quantityNeeded = ((Double)args.get("quantityToProduce")).doubleValue();
        // productionUnits must be non-zero; e.g. a need of 7 in runs of 5 gives ceil(1.4) = 2
        // runs, so 10 are produced.
        double quantityToProduce = Math.ceil(quantityNeeded/productionUnits) * productionUnits;  //need to use productionUnits to round up
        double grand_ttl = 0.0;

        Double bomext = 0.0;
        BaseValue bomDetailVal = null;
        BaseValue warehouseItemVal = null;
        BaseValue bomHeaderVal = null;
        BaseValue bomControlVal = null;

        List bomDetailList = null;

        // recursionLayer must be present; callers start at 0 and each nested call adds one.
        int recursionLayer = (Integer)args.get("recursionLayer");
        Integer maxLayer = 1;

        //fetch bom header value for the sub-finish item
        try {
            bomHeaderVal = (BaseValue)delegator.findByPrimaryKey("BomHeader", UtilMisc.toMap("itemCode", finishItemCode));
        } catch (GenericEntityException gee) {
            return ServiceUtil.returnError("\n in produceSubItem service, bom header value can not be found for item: " + finishItemCode);
        }

        //fetch bom control value for operations use below
        try {
            bomControlVal = companyInfo.getBomControl();
            // A null maxLevels defaults to 1; with 1, a call at layer 0 may start one nested call
            // at layer 1, which cannot recurse further.
            maxLayer = (bomControlVal.getLong("maxLevels") == null) ? 1 : bomControlVal.getLong("maxLevels").intValue();
        } catch (GenericEntityException gee) {
            return ServiceUtil.returnError("\n in produceSubItem service, cannot find bom control value");
        }

        
        //fetch component item list from BomDetail for the sub-finish item
        try {
            // Components come from every BomDetail row of this item, each using the warehouse
            // stored on its row.
            bomDetailList = delegator.findByAnd("BomDetail", UtilMisc.toMap("finishedItemCode", finishItemCode));
        } catch (GenericEntityException gee) {
            return ServiceUtil.returnError("\n in produceSubItem service, Exception in find bomDetailList");
        }
        
        for (int i=0; i<bomDetailList.size(); i++) {
            serviceRslt = null;
            bomDetailVal = (BaseValue)bomDetailList.get(i);
            // lineType must be non-null; rows whose type is not "I" are skipped entirely and add
            // nothing to grand_ttl.
            String lineType = bomDetailVal.getString("lineType");

            //only handle Item type right now
            if (lineType.equals("I")) {
              String componentItemCode = bomDetailVal.getString("componentItemCode");
              String componentWarehouseCode = bomDetailVal.getString("componentWarehouseCode");
              Double componentUnits = bomDetailVal.getDouble("componentUnits");

              try {
                warehouseItemVal = (BaseValue)delegator.findByPrimaryKey("WarehouseItem", UtilMisc.toMap("itemCode", componentItemCode, "warehouseCode", componentWarehouseCode));
              } catch (GenericEntityException gee) {
                return ServiceUtil.returnError("\n in produceSubItem service, Exception in find warehouse Item: " + componentItemCode + " in warehouse: " + componentWarehouseCode);
              }
			  
              // A component with no WarehouseItem row ends this sub-item production with an error
              // naming the sub-item.
              if (warehouseItemVal == null) {
                return ServiceUtil.returnError("warehouse Item does not exist for item: " + componentItemCode + " in warehouse: " + componentWarehouseCode +
                                               " in order to produce the sub-finish item: " + finishItemCode);
              }

              double quantityOnHand = warehouseItemVal.getDouble("quantity");
              // Need per run times number of runs, e.g. componentUnits 3 with 10 to produce in
              // runs of 5 needs 3 * 2 = 6.
              double componentQuantityNeeded = componentUnits * (quantityToProduce/productionUnits);

              System.out.println("\n In produceSubItem service, finishItemCode is: " + finishItemCode + " componentUnits is: " + componentUnits +
                                 " the Finish Item qty Need: " + quantityNeeded + "its productionUnits: " + productionUnits + " so its qty ToProduce is: " +
                                 quantityToProduce + " so component qty Need is: " + componentQuantityNeeded + "recursion layer now is: " + recursionLayer +
                                 " max layer allowed: " + maxLayer);

              if (quantityOnHand < componentQuantityNeeded) {
                // Past the depth limit a short component is still issued below, without first
                // producing it.
                if (recursionLayer < maxLayer) {
                  boolean ifFinishItemToo = false;
                  List bomHeaderList = null;
                  BaseValue bomHeaderVal_tmp = null;
                  //check whether it is also a finished item, try to recursively do production
                  try {
                    // BomHeader rows are reloaded for each short component at this level.
                    bomHeaderList = delegator.findAll("BomHeader");
                  } catch (GenericEntityException gee) {
                    return ServiceUtil.returnError("\n in produceSubItem service, Exception in find all bom header records");
                  }
                  
                  
                  // Breaking on the first match keeps the matching header in bomHeaderVal_tmp for
                  // its productionUnits.
                  for (int j=0; j < bomHeaderList.size(); j++) {
                    bomHeaderVal_tmp = (BaseValue)bomHeaderList.get(j);
                    String finishedItemCode_tmp = bomHeaderVal_tmp.getString("itemCode");
                    if (componentItemCode.equals(finishedItemCode_tmp)) {
                      ifFinishItemToo = true;
                      break;
                    }
                  }
                  
                  //recursively call itself
                  if (ifFinishItemToo) {
                    // The shortfall is passed unrounded; rounding to whole runs happens where
                    // quantityToProduce is read.
                    double quantityToProduce_new = componentQuantityNeeded - quantityOnHand;
                    double productionUnits_new = bomHeaderVal_tmp.getLong("productionUnits").doubleValue();
                    
                    // args_new here is the map created at the start of the method, refilled for
                    // the nested call, and it is replaced by a new map before the stock update.
                    args_new.put("finishItemCode", componentItemCode);
                    args_new.put("finishItemWarehouse", componentWarehouseCode);
                    args_new.put("componentItemWarehouse", componentWarehouseCode);
                    args_new.put("quantityToProduce", quantityToProduce_new);
                    args_new.put("productionUnits", productionUnits_new);
                    args_new.put("isStockAllocated", false);
                    // The nested call gets one layer deeper, which the maxLayer check above
                    // compares against.
                    args_new.put("recursionLayer", recursionLayer+1);
                    
                    try {
                      subItemServiceRslt = dispatcher.runSync("subItemProduction", args_new);
                    } catch (GenericServiceException gse) {
                      gse.printStackTrace();
                      return subItemServiceRslt;
                    }
                    
                    if ((subItemServiceRslt.get("ifSuccess") == null) || (!(Boolean)subItemServiceRslt.get("ifSuccess"))) {
                      // Only the nested errorMessage is returned, without the prefix the top-level
                      // methods add.
                      return ServiceUtil.returnError((String)subItemServiceRslt.get("errorMessage"));
                    }

                    // bomext is replaced below whenever the stock update returns a map.
                    bomext = (Double)subItemServiceRslt.get("grand_ttl");
                    
                  }
					
                } //finish sub-finish item production recursion

                args_new = new HashMap();
                args_new.put("bomHeaderValue", bomHeaderVal);
                args_new.put("bomDetailValue", bomDetailVal);
                args_new.put("bomControlValue", bomControlVal);
                // No componentItemWarehouse is passed, so the stock update uses the warehouse on
                // the BomDetail row; the finish warehouse is this sub-item's own.
                args_new.put("finishItemWarehouse", (String)args.get("finishItemWarehouse"));
                args_new.put("componentQuantityNeeded", componentQuantityNeeded);
                args_new.put("isStockAllocated", false);

                try {
                  serviceRslt = dispatcher.runSync("componentItemStockUpdate", args_new);
                } catch (GenericServiceException gse) {
                  gse.printStackTrace();
                  return serviceRslt;
                }
              }
              else {  //warehouse item's current quantity is bigger than needed.
                // Same arguments as the short-stock branch; only the nested production is skipped.
                args_new = new HashMap();
                args_new.put("bomHeaderValue", bomHeaderVal);
                args_new.put("bomDetailValue", bomDetailVal);
                args_new.put("bomControlValue", bomControlVal);
                args_new.put("finishItemWarehouse", (String)args.get("finishItemWarehouse"));
                args_new.put("componentQuantityNeeded", componentQuantityNeeded);
                args_new.put("isStockAllocated", false);

                try {
                  serviceRslt = dispatcher.runSync("componentItemStockUpdate", args_new);
                } catch (GenericServiceException gse) {
                  gse.printStackTrace();
                  return serviceRslt;
                }

              }
              
              //check the result of service componentItemStockUpdate
              if ((serviceRslt != null) && ((serviceRslt.get("ifSuccess") == null) || (!(Boolean)serviceRslt.get("ifSuccess"))) )  {
                // The stock update's errorMessage is passed through unchanged, or a generic error
                // when it has none.
                if (serviceRslt.get("errorMessage") != null) {
                  return ServiceUtil.returnError((String)serviceRslt.get("errorMessage"));
                } else {
                  return ServiceUtil.returnError("Some errors inside produceSubItem, after run componentItemStockUpdate");
                }
              }

              if (serviceRslt != null) {
                //update grand total
                bomext = (Double)serviceRslt.get("bomext");
              }              
              // Costs add up per item-type line, e.g. bomext 6.0 and 2.5 give grand_ttl 8.5.
              grand_ttl += bomext;

              System.out.println("In produceSubItem(), item: " + componentItemCode + " bomext is: " + bomext + " grand_ttl is: " + grand_ttl);
              
            } //finish dealing with one line item
		
        }//finish dealing with one whole component list


        //update finish item's qty, unit cost, etc.
        //finish item here is a intermediate item, use itemCode to identify it
        args_new = new HashMap();
        args_new.put("bomHeaderValue", bomHeaderVal);
        args_new.put("itemCode", finishItemCode);
        args_new.put("finishWarehouseCode", finishItemWarehouse);
        // The rounded quantity is posted, e.g. 10 rather than the 7 requested.
        args_new.put("produceQuantity", quantityToProduce);
        args_new.put("grand_ttl", grand_ttl);  //finish good cost
        
        try {
            serviceRslt = dispatcher.runSync("billOfMaterialProductionEnd", args_new);
        } catch (GenericServiceException gse) {
            gse.printStackTrace();
            return serviceRslt;
        }

        System.out.println("\n **** sub-Finish Item production end****, grand_ttl = " + grand_ttl);        
        returnMap = ServiceUtil.returnSuccess("Completed produceSubItem for one sub-finishItem");
        returnMap.put("ifSuccess", true);
        // grand_ttl is returned so the caller can use it as the component's bomext.
        returnMap.put("grand_ttl", grand_ttl);
        
        return returnMap;

    }

    
    /**
     * Issues one component from stock for production and reports its extended cost as bomext. It
     * works in two modes chosen by whether bomTransactionComponentValue is given, may first write
     * a fresh component cost onto the BomDetail row, and then calls stockRegisterUpdate with a
     * negative quantity.
     */
    public static Map componentItemStockUpdate(DispatchContext dctx, Map args) {
        GenericDelegator delegator = dctx.getDelegator();
        LocalDispatcher dispatcher = dctx.getDispatcher();
        DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(delegator);
        CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(delegator);
        
        BaseValue bomHeaderVal = null;
        BaseValue bomDetailVal = null;
        BaseValue bomTransVal = null;
        
        BaseValue bomTransCompVal = null;
        BaseValue bomControlVal = null;
        BaseValue warehouseItemVal = null;

        Double quantityNeeded = 0.0;
        // isStockAllocated is passed through to stockRegisterUpdate unchanged.
        Boolean isStockAllocated = (Boolean)args.get("isStockAllocated");
        
        Date transactionDate = companyInfo.getBusinessDate();
        
        bomDetailVal = (BaseValue)args.get("bomDetailValue");


        String componentItemCode = null;
        String componentWarehouseCode = null;
        String reference = null;     

        // A transaction component value selects second-step mode, where item, warehouse and
        // reference come from the transaction; otherwise they come from the BomDetail row, with
        // componentItemWarehouse overriding its warehouse.
        if (args.get("bomTransactionComponentValue") != null) {  //for 2nd step usage
            bomTransCompVal = (BaseValue)args.get("bomTransactionComponentValue");
            componentItemCode = bomTransCompVal.getString("componentItemCode");
            componentWarehouseCode = bomTransCompVal.getString("componentWarehouseCode");

            bomTransVal = (BaseValue)args.get("bomTransactionValue");
            // The transaction's reference is appended, e.g. reference R1 gives "BOM COMPONENT R1".
            reference = "BOM COMPONENT " + bomTransVal.getString("reference");
            
        } else {  //for ONE_STEP do production
            
            componentItemCode = bomDetailVal.getString("componentItemCode");

            if (args.get("componentItemWarehouse") != null) { //modify for the ONE_STEP treat all the components in header's whs actions
                componentWarehouseCode= (String)args.get("componentItemWarehouse"); 
            } else {
                componentWarehouseCode = bomDetailVal.getString("componentWarehouseCode");
            }           
            reference = "BOM COMPONENT";
        }

        
        try {
            // The row found here supplies both the cost for the BomDetail update and the stock
            // record passed to stockRegisterUpdate.
            warehouseItemVal = (BaseValue)delegator.findByPrimaryKey("WarehouseItem", UtilMisc.toMap("itemCode", componentItemCode, "warehouseCode", componentWarehouseCode));
        } catch (GenericEntityException gee) {

            return ServiceUtil.returnError("Cannot find component item: " + componentItemCode  + " in warehouse:" + componentWarehouseCode);
        }
        
        bomControlVal = (BaseValue)args.get("bomControlValue");
        // Only an exact "Y" enables the cost update; updateCostAtProduction must be non-null.
        boolean ifUpdateCost = (bomControlVal.getString("updateCostAtProduction").equals("Y")) ? true : false;
        String costMethod = bomControlVal.getString("costToUse");       
		
        
        
        if (ifUpdateCost) {
            //must decide which cost to use, e.g. average cost, last cost, standard cost, etc., according to bom control setting
            if (costMethod.equals("A")) {
                // costToUse "A" takes averageCost, "S" takes standardCost, and any other value
                // takes lastCost; the chosen cost is written onto the BomDetail row.
                bomDetailVal.set("componentCost", warehouseItemVal.getDouble("averageCost"));
            } else if (costMethod.equals("S")) {
                bomDetailVal.set("componentCost", warehouseItemVal.getDouble("standardCost"));
            }
            else {
                bomDetailVal.set("componentCost", warehouseItemVal.getDouble("lastCost"));
            }

            try {
                // The cost is stored before any stock moves, and a store failure returns an error
                // without moving stock.
                bomDetailVal.store();
            }catch (GenericEntityException gee) {
                return ServiceUtil.returnError("Cannot update cost and store the bom detail value with itemCode: " + componentItemCode);
            }     
        }

        String finishItemWarehouse = null;
        // finishItemWarehouse from args wins; the transaction's finishWarehouseCode is used only
        // when args has none and a transaction was given.
        if (args.get("finishItemWarehouse") != null) {
            finishItemWarehouse = (String)args.get("finishItemWarehouse");
        } else if (bomTransVal != null) {
            finishItemWarehouse = (bomTransVal != null) ? (String)bomTransVal.getString("finishWarehouseCode") : null;
        }

        // componentQuantityNeeded from args wins over the transaction line's
        // componentQuantityNeed; with neither, quantityNeeded stays 0.0.
        if (args.get("componentQuantityNeeded") != null) {
            quantityNeeded = (Double)args.get("componentQuantityNeeded");
        } else if (bomTransCompVal != null) {
            quantityNeeded = bomTransCompVal.getDouble("componentQuantityNeed").doubleValue();
        }

        Map args_new = new HashMap();
                
        args_new.put("warehouseItem", warehouseItemVal);
        args_new.put("finishItemWarehouseCode", finishItemWarehouse);

        args_new.put("transactionDate", transactionDate);
        args_new.put("transactionType", "R");
        args_new.put("reference", reference);
        // The component is issued as a negative quantity, e.g. a need of 6 posts -6.0.
        args_new.put("quantity", quantityNeeded * -1.0);
        args_new.put("isBomProduction", true);
        args_new.put("ifUpdateCost", ifUpdateCost);
        args_new.put("bomDetailValue", bomDetailVal);
        args_new.put("isStockAllocated", isStockAllocated);

        System.out.println("\nIn componentItemStockUpdate service, itemCode:" + warehouseItemVal.getString("itemCode") + 
                           " whs: " + warehouseItemVal.getString("warehouseCode") +
                           " finishItemWarehouse: " + finishItemWarehouse + " quantity (negative NeedQty)= " + -quantityNeeded.doubleValue() + " isStockAllocated? " + isStockAllocated);
        

        Map resultMap;
        try {
            // Any exception from stockRegisterUpdate becomes an error result, which callers treat
            // as a failed line.
            resultMap = dispatcher.runSync("stockRegisterUpdate", args_new);
        } catch (GenericServiceException gee) {
            System.out.println("\nEXCEPTION when run the stockRegisterUpdate service in Bom Production");
            return ServiceUtil.returnError("Exception running the stockRegisterUpdate in bom Production service");
        }
        
        // Success is recognised only by a responseMessage equal to "success", as
        // ServiceUtil.returnSuccess sets it; a null map or any other message is an error.
        if ( (resultMap != null) && (resultMap.get("responseMessage") != null) && ((String)resultMap.get("responseMessage")).equals("success") ) {
            //stockRegisterUpdate service ran success
            
            Double unitCost = (Double)resultMap.get("unitCost");
            Double componentUnits = bomDetailVal.getDouble("componentUnits");

            // Extended cost uses componentUnits from the BomDetail row, not the quantity issued,
            // e.g. 2 units at unitCost 4.5 give bomext 9.0; unitCost must be in the result.
            Double bomext = componentUnits * unitCost;
            
            //return success message to the BomProduction service
            Map response = ServiceUtil.returnSuccess("Complete componentItemStockUpdate for item: " + componentItemCode);
            response.put("ifSuccess", true);
            // Callers read this bomext and add it to their grand_ttl.
            response.put("bomext", bomext);
            
            System.out.println("ComponentItemStockUpdate end, unitCost: " + unitCost + " componentUnits: " + componentUnits + " So bomext (for calc grand_ttl)= " + bomext);

            return response;
        } else {
            
            //stockRegisterUpdate running fail
            return ServiceUtil.returnError("Running stockRegisterUpdate fail, for item: " + componentItemCode);
        }
    }
    //end of componentItemStockUpdate


    public static Map billOfMaterialProductionEnd(DispatchContext dctx, Map args) {
        // Posts the produced quantity of the finished item to its warehouse through
        // stockRegisterUpdate, with the cost total divided by the header's productionUnits. Item,
        // warehouse and quantity come from bomTransactionValue when present, otherwise from
        // itemCode, finishWarehouseCode and produceQuantity in args; bomHeaderValue and grand_ttl
        // are required.
        GenericDelegator delegator = dctx.getDelegator();
        LocalDispatcher dispatcher = dctx.getDispatcher();        
        DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(delegator);
        CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(delegator);

        String finishWarehouseCode = null;
        String finishItemCode = null;
        
        Double productionUnits = 0.0;  //for dividing by grand_ttl
        Double quantityToProduce = 0.0;

        BaseValue bomHeaderVal = (BaseValue)args.get("bomHeaderValue");
        BaseValue bomTransVal = (BaseValue)args.get("bomTransactionValue");
        if (bomTransVal != null) {
            finishItemCode = bomTransVal.getString("itemCode");
            finishWarehouseCode = bomTransVal.getString("finishWarehouseCode");
        } else {
            finishItemCode = (String)args.get("itemCode");
            finishWarehouseCode = (String)args.get("finishWarehouseCode");
        }

        // A null or zero productionUnits is treated as 1 so the cost division below never divides
        // by zero.
        if (bomHeaderVal.get("productionUnits") == null) {
            productionUnits = 1.0;  //if productionUnits in the bom header is zero, or nothing
        } else {
            productionUnits = bomHeaderVal.getLong("productionUnits").doubleValue();
        }
        if (productionUnits.doubleValue() == 0.0) {
            productionUnits = 1.0;  //if productionUnits in the bom header is zero, or nothing
        }
        
        
        if (bomTransVal != null) {
            // From a transaction, produceQuantity (a Long) is multiplied by productionUnits, e.g.
            // 3 times 10 gives 30; otherwise the caller's produceQuantity is posted as given.
            quantityToProduce = bomTransVal.getLong("produceQuantity").doubleValue() * productionUnits;
        } else {
            quantityToProduce = (Double)args.get("produceQuantity");
        }
        
        Double grand_ttl = (Double)args.get("grand_ttl");  
        // e.g. grand_ttl 120.0 with productionUnits 10 gives 12.0, which is what
        // stockRegisterUpdate receives.
        grand_ttl = grand_ttl / productionUnits;

        BaseValue warehouseItemVal;
        try {
            // The finished item's WarehouseItem row in the finish warehouse is passed as it is
            // found to stockRegisterUpdate.
            warehouseItemVal = (BaseValue)delegator.findByPrimaryKey("WarehouseItem", UtilMisc.toMap("itemCode", finishItemCode, "warehouseCode", finishWarehouseCode));
        } catch (GenericEntityException gee) {
            return ServiceUtil.returnError("Cannot find finish item: " + finishItemCode  + " in warehouse:" + finishWarehouseCode);
        }

        Date transactionDate = companyInfo.getBusinessDate();
        
        Map args_new = new HashMap();
                
        args_new.put("warehouseItem", warehouseItemVal);
        args_new.put("transactionDate", transactionDate);
        args_new.put("transactionType", "R");
        // Finished goods are posted as a positive quantity with a fixed reference, unlike
        // component issues, which are negative.
        args_new.put("reference", "BOM FINISH GOOD");
        args_new.put("quantity", quantityToProduce);
        args_new.put("isBomProductionEnd", true);
        args_new.put("grand_ttl", grand_ttl);
        
        

        Map resultMap;
        try {
            resultMap = dispatcher.runSync("stockRegisterUpdate", args_new);
        } catch (GenericServiceException gee) {
            System.out.println("\nEXCEPTION when run the stockRegisterUpdate service in Bom Production");
            return ServiceUtil.returnError("Exception running the stockRegisterUpdate in bom Production service");
        }

        
        // Same success test as for component issues: only a responseMessage of "success" counts.
        if ( (resultMap != null) && (resultMap.get("responseMessage") != null) && ((String)resultMap.get("responseMessage")).equals("success") ) {
            System.out.println("billOfMaterialProductionEnd, finish stockRegisterUpdate for item: " + finishItemCode);
            //stockRegisterUpdate service ran success
            Map response = ServiceUtil.returnSuccess("Completed billOfMaterialProductionEnd service, for item: " + finishItemCode);
            response.put("ifSuccess", true);
            return response;
        } else {
            //stockRegisterUpdate running fail
            return ServiceUtil.returnError("Running stockRegisterUpdate fail, for item: " + finishItemCode);
        }
    }

    
}
