/*
 * Reconciles stored running totals on Customer, CustomerHistory, WarehouseItem and ItemHistory
 * rows against figures recomputed from invoices, sales and purchase orders, stock history and
 * bill-of-material data. A caller stores a numeric option with setRunOption and then calls run,
 * which dispatches to one recalculation method and returns its JSON reply with success and msg
 * keys. Each method reads its target rows one by one, sums the matching source rows for that
 * record within a date window taken from request parameters or defaulted from the clock, and
 * writes only where stored and recomputed values disagree. The customer passes wrap the whole pass
 * in one user transaction that commits at the end or rolls back on failure, while the item and
 * warehouse passes store row by row and count per-row failures instead.
 */
package com.fenvovex.util;

import com.fenvovex.rules.BaseValue;
import com.fenvovex.rules.CustomerHistoryValue;
import com.fenvovex.rules.CustomerValue;
import com.fenvovex.rules.ItemHistoryValue;
import com.fenvovex.rules.ItemValue;
import com.fenvovex.rules.WarehouseItemValue;

import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.transaction.SystemException;
import javax.transaction.UserTransaction;

import org.json.JSONException;
import org.json.JSONObject;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.condition.EntityConditionList;
import org.ofbiz.entity.condition.EntityExpr;
import org.ofbiz.entity.condition.EntityJoinOperator;
import org.ofbiz.entity.condition.EntityOperator;
import org.ofbiz.entity.model.DynamicViewEntity;
import org.ofbiz.entity.model.ModelKeyMap;
import org.ofbiz.entity.transaction.TransactionFactory;
import org.ofbiz.entity.util.EntityFindOptions;
import org.ofbiz.entity.util.EntityListIterator;

/**
 * Static-only holder for the recalculation passes; apart from the shared runOption field it keeps
 * no state between calls, and most passes build their own DatabaseUtil from the delegator they are
 * given.
 */
public class Recalculate {
	
    /**
     * Selects which pass run performs; being static, one value is shared by every caller and
     * thread until it is changed, and it starts at 1, the customer A/R balance pass.
     */
    public static int runOption = 1;                
    
    public static int getRunOption(){ return runOption; }
    /**
     * Parses the option with the Integer constructor, so a non-numeric or null string throws
     * NumberFormatException and the previous option stays in force; values outside 1 to 11 are
     * accepted here and only answered with Not implemented by run.
     */
    public static void setRunOption( String option ) { runOption = new Integer( option ); }

	/**
	 * Dispatches on runOption to one recalculation and returns that method's JSON. Any exception
	 * escaping the chosen method, such as a NumberFormatException from a non-numeric month or year
	 * in the history passes, is caught here and the reply is replaced by a fresh generic failure
	 * object.
	 */
	@SuppressWarnings("deprecation")
	public static JSONObject run( GenericDelegator delegator, HttpServletRequest request ) throws JSONException {		
		
		JSONObject json = new JSONObject();
		try {				
			// Options 1 to 11 map to one method each; options 1 and 3 never read the request,
			// while options 2 and 4 to 11 take filters or date bounds from its parameters.
			switch ( runOption ) {
				case 1:
					json = customerARBalance( delegator );
					break;
				case 2:
					json = warehouseQtyAllocated( delegator, request );
					break;
				case 3:
					json = qtyOnOrder( delegator );
					break;
				case 4:
					json = customerMTDSales( delegator, request );
					break;
				case 5:
					json = customerYTDSales( delegator, request );
					break;
				case 6:
					json = customerPriorYTDSales( delegator, request );
					break;
				case 7:
					json = customerHistory( delegator, request );
					break;
				case 8:
					json = itemHistory( delegator, request );
					break;	
				case 9:
					json = itemMTDSales( delegator, request );
					break;
				case 10:
					json = itemYTDSales( delegator, request );
					break;
				case 11:
					json = itemPriorYTDSales( delegator, request);
					break;
				// An unknown option still reports success, with a Not implemented message, so
				// callers cannot tell it apart from a real pass by the success flag alone.
				default:
					{
						json.put("success", Boolean.TRUE);
						json.put("msg", "Not implemented");
						break; 
					}
			}
		}
		catch (Exception e) {
			// Reached only for exceptions the dispatched method did not handle itself; the stack
			// trace goes to standard error and the reply becomes a generic failure.
			e.printStackTrace();
			json = new JSONObject();
			json.put("success", Boolean.FALSE);
			json.put("msg", "Error while processing");
		}
		return json;
	}
	
	
	/**
	 * Walks every Customer row inside one user transaction and replaces the stored balance with
	 * the value the customer object returns from getArBalance whenever the two differ after
	 * rounding. The message reports corrected rows over rows read, for example 3 of 250. Because
	 * the commit comes only after the loop, a failure on any customer sends the whole pass into
	 * the rollback branch.
	 */
	public static JSONObject customerARBalance( GenericDelegator delegator ) throws JSONException {
		
		UserTransaction transaction = TransactionFactory.getUserTransaction();		
		System.out.println( "** CUSTOMER'S A/R BALANCE **" );		
		
		JSONObject json = new JSONObject();
		int badRecordsCount = 0;
        int recordsCount = 0;	        
        
        EntityListIterator listIterator = null;
			try {
				CustomerValue customer = null;
				// Opens the iterator over all customers before the transaction begins; each row is
				// cast to CustomerValue, so a row of another class would throw and end the pass in
				// the rollback branch.
				listIterator = delegator.findListIteratorByCondition( "Customer", null, null, null );
				// The JTA timeout applies to transactions started after it is set, so it has to
				// precede begin; a pass running longer than 600 seconds can be aborted by the
				// transaction manager and finish in the catch below.
				transaction.setTransactionTimeout(600);
				transaction.begin();
				while( ( customer = (CustomerValue) listIterator.next() ) != null ) {
					
					double arBalance = customer.getArBalance();
	                recordsCount++;
	                
	                // Both sides go through the customer's round method before compareTo, so
	                // differences smaller than that rounding are not treated as wrong and are not
	                // rewritten.
	                if( customer.round( customer.getAsDouble( "balance" ) ).compareTo( customer.round( arBalance ) ) != 0 ) {
	                	// Only rows whose rounded values differ are written, so badRecordsCount
	                	// counts corrected customers, not customers read.
	                	badRecordsCount++;
	                	customer.set( "balance", Double.valueOf(arBalance) );
	                	customer.store();
	                }
	                
	                // Progress is printed at 100, 200, 300 and so on; a final partial block is not
	                // printed, so the JSON message is the place to read the true total.
	                if( (recordsCount % 100 ) == 0 )
	                	System.out.println( "Customers processed : " + recordsCount ) ;
			    }
	            listIterator.close();
	            // The commit follows the iterator close and covers every store made in the loop.
	            transaction.commit();
	            json.put("success", Boolean.TRUE );
				json.put("msg", "Customers processed : " + badRecordsCount + " of " + recordsCount );
	        }
	        catch (Exception e) {
	        	e.printStackTrace();
	        	// Failures of the rollback itself are only logged; the reply still says the
	        	// transaction was rolled back.
	        	try  { transaction.rollback(); }
	        	catch (IllegalStateException ex)      { ex.printStackTrace(); System.out.println("IllegalStateException"); }
	        	catch (SecurityException ex)          { ex.printStackTrace(); System.out.println("SecurityException"); }
	        	catch (SystemException ex)            { ex.printStackTrace(); System.out.println("SystemException"); }
	        	
	        	json = new JSONObject();
	        	json.put("success", Boolean.FALSE );
				json.put("msg", "Transaction rolled back." );
	        }	            
		return json;
	}		
	

	/**
	 * Recomputes each warehouse item's allocated quantity from open sales order lines plus
	 * components reserved by BOM transactions, and stores it where the rounded stored value
	 * differs. An optional warehouseCode request parameter narrows the item list. No transaction
	 * is opened, so this method does not undo corrections already stored, and an exception on one
	 * item only raises errorCount before the loop moves to the next item.
	 */
	public static JSONObject warehouseQtyAllocated( GenericDelegator delegator, HttpServletRequest request ) throws JSONException {
		
		
		DatabaseUtil databaseUtil = DatabaseUtil.getDatabaseUtil( delegator );
         
		JSONObject json = new JSONObject();
		int badRecordsCount = 0; 
        int recordsCount = 0;
        Map origCondMap = new HashMap();                     
        System.out.println( "** WAREHOUSE QTY ALLOCATED **" );
        EntityListIterator listIterator = null;
        WarehouseItemValue warehouseItem = null;
    	int errorCount = 0;
    	String errorMessage = "Error while updating ";
    	List bomTransList = new LinkedList();    	
        try {	        	        
        	
        	// All BomTransaction rows are loaded once, before the item loop, only to learn whether
        	// any exist; when the list is empty the per-item BOM query below is skipped for every
        	// item.
        	bomTransList = delegator.findAll("BomTransaction");
            
            //=== Put together the WarehouseItem iterator        
            List warehouseCondition = new LinkedList();
            // Builds the optional warehouse filter from the warehouseCode request parameter; when
            // the helper adds no condition the list stays empty, the condition below stays null
            // and every WarehouseItem row is read.
            databaseUtil.addToConditionString("WarehouseItem", "warehouseCode", request.getParameter("warehouseCode"), warehouseCondition, false, true );            
            EntityConditionList entityConditions = null;
            if( warehouseCondition.size() > 0 ) {
                entityConditions = new EntityConditionList( warehouseCondition, EntityJoinOperator.AND );            
            }   
            
            List orderBy = new LinkedList();
            orderBy.add("itemCode");
            orderBy.add("warehouseCode");
            
            //---------- records messages initialization ----------
			Date startTime = new Date();
			Date curTime = new Date();
			//----------------------------------------------------- 
        	
            EntityFindOptions entityFindOptions = new EntityFindOptions(true, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, 200, 0, false);
            // Reads the items through a forward-only, read-only cursor described by the find
            // options above; the outer cursor stays open while each item runs its own nested
            // queries.
            listIterator = delegator.findListIteratorByCondition("WarehouseItem", entityConditions, null, null, null, entityFindOptions);          
            // Items are handled one at a time, each with its own sales order and BOM queries, so
            // the run time grows with the number of items times the order lines per item.
            while(( warehouseItem = (WarehouseItemValue) listIterator.next() ) != null) {
                 try {     
                     
                	// A fresh dynamic view is built for each item, joining sales order headers
                	// (SOH) to their detail lines (SOD); conditions and selected fields below
                	// refer to the alias names declared here.
                	DynamicViewEntity dve = databaseUtil.getStarterDve( "SalesOrderHeader", "SalesOrderHeader", "SOH" );
    	            dve.addAlias("SOH", "orderType", null, null, null,  false,  null);
    	            dve.addAlias("SOH", "affectInventory", null, null, null,  false,  null);
    	            dve.addMemberEntity("SOD", "SalesOrderDetail");
    	            // The header-to-line link matches on both divisionCode and orderCode, so the
    	            // orderType and affectInventory read for a line come from that line's own
    	            // order header.
    	            dve.addViewLink("SOH", "SOD", false, UtilMisc.toList( new ModelKeyMap("divisionCode", "divisionCode"), new ModelKeyMap("orderCode", "orderCode") ) );  
    	            dve.addAlias("SOD", "itemCode", null, null, null,  false,  null);    	                    
                    dve.addAlias("SOD", "warehouseCode", null, null, null,  false,  null);
    	            dve.addAlias("SOD", "lineType", null, null, null,  false,  null);    	            
    	            dve.addAlias("SOD", "quantityDue", null, null, null,  false,  null);
    	            dve.addAlias("SOD", "sellingConversion", null, null, null,  false,  null); 
                     
                    List conditions = new LinkedList();
                    // Criteria limit lines to the current item and warehouse, pass !=Q as the
                    // orderType criterion and keep line type S; all of them are ANDed together
                    // below.
                    databaseUtil.addToConditionString("SalesOrderDetail", "itemCode", warehouseItem.getString("itemCode"), conditions, false, true);                     
                    databaseUtil.addToConditionString("SalesOrderDetail", "warehouseCode", warehouseItem.getString("warehouseCode"), conditions, false, true);   
                    databaseUtil.addToConditionString("SalesOrderHeader", "orderType", "!=Q", conditions, false, true);                    
                    databaseUtil.addToConditionString("SalesOrderDetail", "lineType", "S", conditions, false, true);
                    
                    List selectList = new LinkedList();
                    selectList.add("quantityDue");
                    selectList.add("sellingConversion");
                    selectList.add("orderType");
                    selectList.add("affectInventory");
                     
                    EntityConditionList headerEntityConditions = null;
                    if( conditions.size() > 0 ) {
                        headerEntityConditions = new EntityConditionList( conditions, EntityJoinOperator.AND );            
                    }                     
                                        
                    // Only quantityDue, sellingConversion, orderType and affectInventory are
                    // fetched; each returned row is one matching order line.
                    EntityListIterator headerListIterator = delegator.findListIteratorByCondition(dve, headerEntityConditions, null, selectList, null, null);
                    double quantityAllocated = 0;
                    BaseValue headerVal = null;
                    while(( headerVal = (BaseValue) headerListIterator.next() ) != null) {
                    	
                    	// Credit/debit orders count negatively, and only when they affect inventory
                    	if( headerVal.getString( "orderType" ).matches( "[CD]" ) ) {                    		
                    		// A C or D order whose affectInventory is anything but Y is skipped
                    		// outright; a null orderType, or a null affectInventory on a C or D
                    		// order, throws here and the item is counted in errorCount without
                    		// being updated.
                    		if( !headerVal.getString( "affectInventory" ).equals( "Y" ) ) continue;
                    		headerVal.set("quantityDue", headerVal.getAsDouble( "quantityDue" ) * -1 );
                    	}                    	
                    		
						// A missing or zero selling conversion is treated as 1, so the line's
						// quantityDue counts unconverted instead of dropping to zero.
						if( (headerVal.get( "sellingConversion" )==null) || (headerVal.getAsDouble("sellingConversion")==0) ){							
							headerVal.set("sellingConversion", new Double(1)); 
						} 
						// Allocation accumulates quantityDue times conversion: a sale line of 5 at
						// conversion 12 adds 60, and a credit line for 2 at conversion 1, negated
						// above, adds -2, giving 58.
						quantityAllocated += ( headerVal.getAsDouble("quantityDue") * headerVal.getAsDouble("sellingConversion") );						
                    }                    
                    
                    headerListIterator.close();     
                    
                    // Add quantities reserved as BOM components
                    if( bomTransList.size() > 0 ) {                    
	                    // Components reserved for production: BOM transactions (BT) are joined to
	                    // BOM detail lines (BD) through the finished item, so each transaction
	                    // yields one row per component of the item it produces.
	                    DynamicViewEntity dve1 = databaseUtil.getStarterDve( "BomTransaction", "BomTransaction", "BT" );
	 	                dve1.addAlias( "BT", "produceQuantity", null, null, null,  false,  null);	 	               
	 	                dve1.addAlias( "BT", "componentWarehouseCode", null, null, null,  false,  null);
	 	                dve1.addMemberEntity("BD", "BomDetail");
	 	                // The link pairs BT.itemCode with BD.finishedItemCode; the component side
	 	                // is then filtered to the current item and the transaction's
	 	                // componentWarehouseCode to the current warehouse.
	 	                dve1.addViewLink("BT", "BD", false, UtilMisc.toList( new ModelKeyMap("itemCode", "finishedItemCode") ) );         
	 	                dve1.addAlias( "BD", "componentUnits", null, null, null, false, null);
	 	                dve1.addAlias( "BD", "componentItemCode", null, null, null,  false,  null); 
	 	                
	 	                conditions = new LinkedList();
	 	                databaseUtil.addToConditionString("BomDetail", "componentItemCode", warehouseItem.getString("itemCode"), conditions, false, true);                     
	 	                databaseUtil.addToConditionString("BomTransaction", "componentWarehouseCode", warehouseItem.getString("warehouseCode"), conditions, false, true);
	 	                
	 	                selectList = new LinkedList();
	 	                selectList.add("produceQuantity");
	 	                selectList.add("componentUnits");
	 	                
	 	                EntityConditionList bomEntityConditions = null;
	 	                if( conditions.size() > 0 ) {
	 	                	bomEntityConditions = new EntityConditionList( conditions, EntityJoinOperator.AND );            
	 	                }
	 	                
	 	                EntityListIterator bomListIterator = delegator.findListIteratorByCondition( dve1, bomEntityConditions, null, selectList, null, null );
	 	                
	 	                BaseValue bomVal = null;
	 	                double totalQty = 0; 
	 	                while(( bomVal = (BaseValue) bomListIterator.next() ) != null) {	 	    
	 	                	// Each row adds component units per finished item times the quantity
	 	                	// to produce, e.g. 3 units each for a run of 10 adds 30 to the
	 	                	// allocation.
	 	                	totalQty += new Double( ( bomVal.getAsDouble("componentUnits") * bomVal.getAsLong("produceQuantity") ) );
	 	                }
	 	                bomListIterator.close();		                
	                    quantityAllocated += totalQty;
                    }
                    
                	recordsCount++;
                    // Every 500 items prints the running count with start time, current time and
                    // elapsed whole seconds, e.g. 125 after two minutes and five seconds.
                    if( (recordsCount % 500 ) == 0 ) {
                    	
                    	//Re-Calculate the current time
          				curTime = new Date();
          				
          				//Display the records completed progress
          				System.out.println("Warehouse Items processed : " + recordsCount + " " + startTime + " "+ curTime + " " + (curTime.getTime()-startTime.getTime())/1000 );                    			
                    }

                    // Writes only when the rounded values differ and logs each change as warehouse
                    // - item, old value <--> new value; badRecordsCount therefore counts changed
                    // items.
                    if( warehouseItem.round( warehouseItem.getAsDouble( "quantityAllocated" ) ).compareTo( warehouseItem.round( quantityAllocated ) ) != 0 ) {
                    	
                    	badRecordsCount++;
                    	System.out.println( "QTY ALLOC FIXED: " + warehouseItem.get("warehouseCode") + " - "+ warehouseItem.get("itemCode") + " " + warehouseItem.get( "quantityAllocated" ) + " <--> "  + quantityAllocated );
                    	warehouseItem.set("quantityAllocated", quantityAllocated );                                       
                        warehouseItem.store();
                    }                                       
                 }
                 catch (Exception e) {
                	 // A failure anywhere in this item's work, including its nested queries, is
                	 // counted and the loop continues with the next item.
                	 errorCount++;
                	 continue;
                 }
            }	            
            listIterator.close();
            
            json.put("success", Boolean.TRUE );
			// The message is HTML: when errors occurred a </BR> break and the error count are
			// appended, e.g. Items updated : 4 of 900</BR>Error while updating 2 Items.
			json.put("msg", "Items updated : " + badRecordsCount + " of " + recordsCount + (errorCount!=0 ? ("</BR>" + errorMessage + errorCount + " Items") : "") );
        }
	    catch (Exception e) {	    	
	    	e.printStackTrace();
	    	// Reached when the item query itself or the BOM preload fails; changes stored before
	    	// that point are not undone here.
	    	json.put("success", Boolean.FALSE );
			json.put("msg", "Error while updating" );
	    }	
		return json;
	}	
	
		
	/**
	 * Recomputes each warehouse item's quantity on order as the summed quantityDue of line type S
	 * purchase order lines for that item and warehouse whose header shipToCode is W, and stores it
	 * where the rounded stored value differs. Like the allocation pass it opens no transaction and
	 * counts per-item failures in errorCount instead of stopping.
	 */
	public static JSONObject qtyOnOrder( GenericDelegator delegator ) throws JSONException { 
		
		DatabaseUtil databaseUtil = DatabaseUtil.getDatabaseUtil( delegator );
		
		JSONObject json = new JSONObject();
		int badRecordsCount = 0;
	    int recordsCount = 0;
	    Map origCondMap = new HashMap();               	  	    
        System.out.println("** WAREHOUSE QTY ON ORDER **");
        EntityListIterator listIterator = null;
        WarehouseItemValue warehouseItem = null;
    	int errorCount = 0;
    	String errorMessage = "Error while updating ";
    	
        try {	        	        
            // Every WarehouseItem row is read; this pass has no warehouse filter.
            listIterator = delegator.findListIteratorByCondition("WarehouseItem", null, null, null);                                                            
            while(( warehouseItem = (WarehouseItemValue) listIterator.next() ) != null) {
                 try {                 
		             double qtyOnOrder = 0;
		             List conditions = new LinkedList();
		             // The view sums PurchaseOrderDetail.quantityDue under the alias qtyDue; no
		             // alias is marked group-by, so the query returns a single total row for all
		             // matching lines.
		             DynamicViewEntity dve = databaseUtil.getStarterDve( "PurchaseOrderDetail", "PurchaseOrderDetail", "POD" );	             
			         dve.addAlias( "POD", "qtyDue", "quantityDue", "qtyDue", false, false, "sum" );
			         dve.addMemberEntity("POH", "PurchaseOrderHeader");
			         // Lines link to headers on divisionCode and poCode so the shipToCode test
			         // applies to each line's own order.
			         dve.addViewLink("POD", "POH", false, UtilMisc.toList( new ModelKeyMap( "divisionCode", "divisionCode" ), new ModelKeyMap( "poCode", "poCode" ) ) );               
			         dve.addAlias( "POH", "shipToCode", null, null, null,  false,  null);				         				         				         

			         databaseUtil.addToConditionString( "PurchaseOrderDetail", "itemCode", warehouseItem.getString( "itemCode" ), conditions, false, true );
	                 databaseUtil.addToConditionString( "PurchaseOrderDetail", "warehouseCode", warehouseItem.getString( "warehouseCode" ), conditions, false, true );
	                 // Only lines of type S on orders whose shipToCode is W count toward quantity
	                 // on order.
	                 databaseUtil.addToConditionString( "PurchaseOrderHeader", "shipToCode", "W", conditions, false, true );
	                 databaseUtil.addToConditionString( "PurchaseOrderDetail", "lineType", "S", conditions, false, true );
	                 
	                 List fieldsToSelect = new LinkedList();		             
	 		         fieldsToSelect.add("qtyDue");
	 		         
	 		         Map getListMap = new HashMap();
	 		         getListMap.put( "dve", dve );
	 		         getListMap.put( "conditions", conditions );
	 		         getListMap.put( "fieldsToSelect", fieldsToSelect );
	 		        
		             // The helper runs the view with the given conditions and selected field; a
		             // null or empty result leaves qtyOnOrder at 0, so an item with no matching
		             // lines is set to zero if its stored value is not.
		             List qtyDueList = databaseUtil.getList( getListMap );		             
		             if ( qtyDueList != null && qtyDueList.size() > 0 ) {
				         BaseValue bv = (BaseValue) qtyDueList.get(0);
				         qtyOnOrder = bv.getAsDouble("qtyDue");
		             }   
                                                            		             
                     recordsCount++;

                     if( (recordsCount % 500 ) == 0 )                     
                         System.out.println("Warehouse Items processed : " + recordsCount);

                     // Rounded comparison as in the other passes: a stored 40 against a computed
                     // 40.0 is left alone, a stored 40 against 35 is rewritten to 35.
                     if( warehouseItem.round( warehouseItem.getAsDouble( "quantityOnOrder" ) ).compareTo( warehouseItem.round( qtyOnOrder ) ) != 0 ) {
                    	 badRecordsCount++;
                    	 warehouseItem.set("quantityOnOrder", qtyOnOrder );
                         warehouseItem.store();
                     }
                 }catch (Exception e) {
                	 // A failing item is counted and skipped; items already handled keep whatever
                	 // was stored for them.
                	 errorCount++;
                	 continue;
                 }
            }	            
            listIterator.close();
            json.put("success", Boolean.TRUE );
			json.put("msg", "Items updated : " + badRecordsCount + " of " + recordsCount + (errorCount!=0 ? ("</BR>" + errorMessage + errorCount + " Items") : ""));
        }
	    catch (Exception e) {
	    	e.printStackTrace();	    	
	    	json.put("success", Boolean.FALSE );
			json.put("msg", "Error while updating"  );
	    }		    	
		return json;		
	}	
	
	
	/**
	 * Recomputes each customer's month-to-date sales, cost and invoice count from InvoiceHeader
	 * rows in a date window, storing all three whenever any one differs after rounding. The window
	 * comes from the startDate and endDate request parameters or defaults to the current month.
	 * The whole pass runs in one user transaction that commits at the end or rolls back on any
	 * failure.
	 */
	public static JSONObject customerMTDSales( GenericDelegator delegator, HttpServletRequest request ) throws JSONException {
		
		System.out.println( "** CUSTOMER M-T-D SALES **" );
		UserTransaction transaction = TransactionFactory.getUserTransaction();
		DatabaseUtil databaseUtil = DatabaseUtil.getDatabaseUtil( delegator );
		  
		JSONObject json = new JSONObject();
		int badRecordsCount = 0;
	    int recordsCount = 0;	   
	    Map origCondMap = new HashMap();                  	    
 		java.sql.Date startDate = null;
 		java.sql.Date endDate = null;
 		 		
		Calendar cal = Calendar.getInstance ();
	    // Calendar months are zero-based: January is 0 and December is 11.
	    int hmo = cal.get(Calendar.MONTH);
	    int hyr = cal.get(Calendar.YEAR);
	  
	    // A supplied startDate is parsed by DatabaseUtil.getAsDate and also resets hmo and hyr, so
	    // a defaulted end date then falls at the end of the start date's month.
	    if( (request.getParameter("startDate")!=null) && (!request.getParameter("startDate").isEmpty()) ) {
	 		     
	     	startDate = DatabaseUtil.getAsDate(true, request.getParameter("startDate") );
	     	cal.setTime(startDate);
	     	hmo = cal.get(Calendar.MONTH);
	     	hyr = cal.get(Calendar.YEAR);
	    }
	    else {
	 		   	
	 		// Default start is day 1 of month hmo in year hyr, with the current time of day; the
	 		// static getInstance call returns a calendar that is not kept, so the fields are set
	 		// on cal itself.
	 		cal.getInstance();
	 		cal.set(Calendar.MONTH, hmo);
	 		cal.set(Calendar.DAY_OF_MONTH, 1);
	 		cal.set(Calendar.YEAR, hyr);	 		
	 		startDate = new java.sql.Date( cal.getTimeInMillis() );
	    }

	    if( (request.getParameter("endDate")!=null) && (!request.getParameter("endDate").isEmpty()) )
	     	endDate = DatabaseUtil.getAsDate(true, request.getParameter("endDate") );
	    else {
	 		
	    	cal.getInstance();
	 		// Default end is the last day of month hmo, taken from getActualMaximum on cal, which
	 		// already holds the start's year; February of a leap year gives day 29 and a 30-day
	 		// month gives day 30.
	 		cal.set(Calendar.MONTH, (hmo == 12) ? 1 : hmo);
	 		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
	 		cal.set(Calendar.YEAR, (hmo == 12) ? hyr+1 : hyr);	 		
	 		endDate = new java.sql.Date( cal.getTimeInMillis() );
	    }		
	    
	    System.out.println("START DATE: " + startDate);
	    System.out.println("END DATE: " + endDate);
			     	
        EntityListIterator listIterator = null;
			try {
				CustomerValue customer = null;
				listIterator = delegator.findListIteratorByCondition("Customer", null, null, null);
				transaction.setTransactionTimeout(600);
				transaction.begin();
				while( ( customer = (CustomerValue) listIterator.next() ) != null ) {
					
					Double mtdSales = 0.0;
	                Double mtdCost = 0.0;
	                int mtdOrders = 0;
	                
	                List conditions = new LinkedList();                    	                
	                // Invoices match on customerCode and an inclusive invoiceDate range, so an
	                // invoice dated on either bound counts.
	                databaseUtil.addToConditionString( "InvoiceHeader", "customerCode", customer.getString( "customerCode" ), conditions, false, true );
	                conditions.add( new EntityExpr( "invoiceDate", EntityOperator.GREATER_THAN_EQUAL_TO, startDate ) );
               	   	conditions.add( new EntityExpr( "invoiceDate", EntityOperator.LESS_THAN_EQUAL_TO, endDate ) );
               	   
	                EntityConditionList invoiceEntityConditions = null;
                    if( conditions.size() > 0 ) {
                        invoiceEntityConditions = new EntityConditionList( conditions, EntityJoinOperator.AND );            
                    }
                    EntityListIterator headerListIterator = delegator.findListIteratorByCondition( "InvoiceHeader", invoiceEntityConditions, null, null);
                    BaseValue bv = null; 
                    while(( bv = (BaseValue) headerListIterator.next() ) != null) {
                    	mtdOrders++;
                    	// Sales add subTotal minus discountAmount per invoice, cost adds
                    	// merchandiseCost and each invoice counts one order: invoices of 100 with
                    	// a 10 discount and 50 with none give sales 140, and orders 2.
                    	mtdSales = mtdSales + ( bv.getAsDouble("subTotal") - bv.getAsDouble("discountAmount") );
                    	mtdCost = mtdCost + bv.getAsDouble("merchandiseCost");
                    }                       
                    headerListIterator.close();
                    	
                    recordsCount++; 
                      
                    // Check for a difference
                    if( customer.round( customer.getAsDouble("monthToDateSales") ).compareTo( customer.round( mtdSales ) ) != 0
                        || customer.round( customer.getAsDouble( "monthToDateCost" ) ).compareTo( customer.round( mtdCost ) ) != 0
                        || customer.round( customer.getAsDouble( "monthToDateTotal" ) ).compareTo( customer.round( mtdOrders ) ) != 0 ) {
                        
                    	// Difference found, update the customer
                    	customer.set("monthToDateSales", mtdSales);
                    	customer.set("monthToDateCost", mtdCost);
                    	customer.set("monthToDateTotal", mtdOrders);
                    	// All three month-to-date fields are written together when any one
                    	// differs, and badRecordsCount counts each customer once however many
                    	// fields changed.
                    	customer.store();
                        badRecordsCount++;
                    }
                    
                    if( (recordsCount % 100 ) == 0 )                     	
                    	System.out.println("Customers processed : " + recordsCount );
                }
                listIterator.close();
                // The commit covers every update of the pass; an exception before or during it
                // lands in the rollback branch below.
                transaction.commit();
                json.put("success", Boolean.TRUE);
				json.put("msg", "Total Customers updated : " + badRecordsCount + " of " + recordsCount );
	        }
	        catch (Exception e) {
	        	e.printStackTrace();
	        	try  { transaction.rollback(); }
	        	catch (IllegalStateException ex)      { ex.printStackTrace(); System.out.println("IllegalStateException"); }
	        	catch (SecurityException ex)          { ex.printStackTrace(); System.out.println("SecurityException"); }
	        	catch (SystemException ex)            { ex.printStackTrace(); System.out.println("SystemException"); }
	        	
	        	json.put("success", Boolean.FALSE );
				json.put("msg", "Transaction rolled back.");
	        }                            
    	return json;
	}	

	
	
	/**
	 * Same reconciliation as the month-to-date pass, applied to yearToDateSales, yearToDateCost
	 * and yearToDateTotal, with a default window of the whole current calendar year.
	 */
	public static JSONObject customerYTDSales( GenericDelegator delegator, HttpServletRequest request ) throws JSONException {
		
		System.out.println( "** CUSTOMER Y-T-D SALES **");
		UserTransaction transaction = TransactionFactory.getUserTransaction();
		DatabaseUtil databaseUtil = DatabaseUtil.getDatabaseUtil( delegator );
		  
		JSONObject json = new JSONObject();
		int badRecordsCount = 0;
	    int recordsCount = 0;	   
	    Map origCondMap = new HashMap();                  	    
 		java.sql.Date startDate = null;
 		java.sql.Date endDate = null;
 		 		
		Calendar cal = Calendar.getInstance ();	    
	    // hyr is the clock's year unless a startDate is supplied, in which case the defaulted end
	    // date falls in the start date's year.
	    int hyr = cal.get(Calendar.YEAR);
	  
	    if( (request.getParameter("startDate")!=null) && (!request.getParameter("startDate").isEmpty()) ) {	 		     
	     	startDate = DatabaseUtil.getAsDate(true, request.getParameter("startDate") );
	     	cal.setTime(startDate);
	     	hyr = cal.get(Calendar.YEAR);
	    }
	    else {	 		   	
	 		// Default start is month 0, day 1 of hyr, built on a separate calendar, with the
	 		// current time of day.
	 		Calendar cal1 = Calendar.getInstance();
	 		cal1.set(Calendar.MONTH, 0);
	 		cal1.set(Calendar.DAY_OF_MONTH, 1);
	 		cal1.set(Calendar.YEAR, hyr);	 		
	 		startDate = new java.sql.Date( cal1.getTimeInMillis() );
	    }

	    if( (request.getParameter("endDate")!=null) && (!request.getParameter("endDate").isEmpty()) )
	     	endDate = DatabaseUtil.getAsDate(true, request.getParameter("endDate") );
	    else {	
	    	// Default end is month 11, day 31 of hyr.
	    	Calendar cal1 = Calendar.getInstance();
	 		cal1.set(Calendar.MONTH, 11);
	 		cal1.set(Calendar.DAY_OF_MONTH, 31);
	 		cal1.set(Calendar.YEAR, hyr);	 		
	 		endDate = new java.sql.Date( cal1.getTimeInMillis() );
	    }		    	 		     	
	    System.out.println("STARTDATE: " + startDate + " ENDDATE: " + endDate);
        
	    EntityListIterator listIterator = null;
			try {
				CustomerValue customer = null;
				listIterator = delegator.findListIteratorByCondition("Customer", null, null, null);
				transaction.setTransactionTimeout(600);
				transaction.begin();
				while( ( customer = (CustomerValue) listIterator.next() ) != null ) {
					
					Double ytdSales = 0.0;
	                Double ytdCost = 0.0;
	                int ytdOrders = 0;
	                
	                List conditions = new LinkedList();                    	                
	                // Invoices match on customerCode and the inclusive invoiceDate window, exactly
	                // as in the month-to-date pass.
	                databaseUtil.addToConditionString( "InvoiceHeader", "customerCode", customer.getString( "customerCode" ), conditions, false, true );
	                conditions.add( new EntityExpr( "invoiceDate", EntityOperator.GREATER_THAN_EQUAL_TO, startDate ) );
               	   	conditions.add( new EntityExpr( "invoiceDate", EntityOperator.LESS_THAN_EQUAL_TO, endDate ) );
               	   
	                EntityConditionList invoiceEntityConditions = null;
                    if( conditions.size() > 0 ) {
                        invoiceEntityConditions = new EntityConditionList( conditions, EntityJoinOperator.AND );            
                    }
                    
                    EntityListIterator headerListIterator = delegator.findListIteratorByCondition( "InvoiceHeader", invoiceEntityConditions, null, null );
                    BaseValue bv = null; 
                    while(( bv = (BaseValue) headerListIterator.next() ) != null) {
                    	ytdOrders++;
                    	ytdSales = ytdSales + ( bv.getAsDouble( "subTotal" ) - bv.getAsDouble( "discountAmount" ) );
                    	ytdCost = ytdCost + bv.getAsDouble( "merchandiseCost" );
                    }                       
                    headerListIterator.close();
                    	
                    recordsCount++; 
                      
                    // Check for a difference
                    if( customer.round( customer.getAsDouble( "yearToDateSales" ) ).compareTo( customer.round( ytdSales ) ) != 0
                        || customer.round( customer.getAsDouble( "yearToDateCost" ) ).compareTo( customer.round( ytdCost ) ) != 0
                        || customer.round( customer.getAsDouble( "yearToDateTotal" ) ).compareTo( customer.round( ytdOrders ) ) != 0 ) {
                                                
                    	// Difference found, update the customer
                    	customer.set("yearToDateSales", ytdSales);
                    	customer.set("yearToDateCost", ytdCost);
                    	customer.set("yearToDateTotal", ytdOrders );
                    	// All three year-to-date fields are stored together when any one differs
                    	// after rounding, and the customer is counted once.
                    	customer.store();
                        badRecordsCount++;
                    }
                    
                    if( (recordsCount % 100 ) == 0 )                     	
                    	System.out.println("Customers processed : " + recordsCount );
                }
                listIterator.close();
                // The commit makes the whole pass permanent at once; any earlier failure sends it
                // to the rollback below instead.
                transaction.commit();
                json.put("success", Boolean.TRUE);
				json.put("msg", "Total Customers updated : " + badRecordsCount + " of " + recordsCount );
	        }
	        catch (Exception e) {
	        	e.printStackTrace();
	        	try  { transaction.rollback(); }
	        	catch (IllegalStateException ex)      { ex.printStackTrace(); System.out.println("IllegalStateException"); }
	        	catch (SecurityException ex)          { ex.printStackTrace(); System.out.println("SecurityException"); }
	        	catch (SystemException ex)            { ex.printStackTrace(); System.out.println("SystemException"); }
	        	
	        	json.put("success", Boolean.FALSE );
				json.put("msg", "Transaction rolled back.");
	        }                            
    	return json;
	}	
	
	
	/**
	 * Reconciles priorYearSales, priorYearCost and priorYearTotal from InvoiceHeader rows in a
	 * date window, with the same rules and transaction handling as the year-to-date pass. Its
	 * default window, like that pass, is the current calendar year; a prior-year window comes only
	 * from the startDate and endDate parameters.
	 */
	public static JSONObject customerPriorYTDSales( GenericDelegator delegator, HttpServletRequest request ) throws JSONException {
		
		System.out.println( "** CUSTOMER PRIOR Y-T-D SALES **");
		UserTransaction transaction = TransactionFactory.getUserTransaction();
		DatabaseUtil databaseUtil = DatabaseUtil.getDatabaseUtil( delegator );
		  
		JSONObject json = new JSONObject();
		int badRecordsCount = 0;
	    int recordsCount = 0;	   
	    Map origCondMap = new HashMap();                  	    
 		java.sql.Date startDate = null;
 		java.sql.Date endDate = null;
 		 		
		Calendar cal = Calendar.getInstance ();	    
	    // hyr comes from a supplied startDate when present, otherwise from the clock, and anchors
	    // both default bounds.
	    int hyr = cal.get(Calendar.YEAR);
	  
	    if( (request.getParameter("startDate")!=null) && (!request.getParameter("startDate").isEmpty()) ) {	 		     
	     	startDate = DatabaseUtil.getAsDate(true, request.getParameter("startDate") );
	     	cal.setTime(startDate);
	     	hyr = cal.get(Calendar.YEAR);
	    }
	    else {	 		   	
	 		Calendar cal1 = Calendar.getInstance();
	 		cal1.set(Calendar.MONTH, 0);
	 		cal1.set(Calendar.DAY_OF_MONTH, 1);
	 		cal1.set(Calendar.YEAR, hyr);	 		
	 		startDate = new java.sql.Date( cal1.getTimeInMillis() );
	    }

	    if( (request.getParameter("endDate")!=null) && (!request.getParameter("endDate").isEmpty()) )
	     	endDate = DatabaseUtil.getAsDate(true, request.getParameter("endDate") );
	    else {	
	    	Calendar cal1 = Calendar.getInstance();
	 		cal1.set(Calendar.MONTH, 11);
	 		cal1.set(Calendar.DAY_OF_MONTH, 31);
	 		cal1.set(Calendar.YEAR, hyr);	 		
	 		endDate = new java.sql.Date( cal1.getTimeInMillis() );
	    }		    	 		     	
	    System.out.println("STARTDATE: " + startDate + " ENDDATE: " + endDate);
        
	    EntityListIterator listIterator = null;
	    CustomerValue customer = null;
			try {				
				listIterator = delegator.findListIteratorByCondition("Customer", null, null, null);
				transaction.setTransactionTimeout(600);
				transaction.begin();
				while( ( customer = (CustomerValue) listIterator.next() ) != null ) {
					
					Double priorYTDSales = 0.0;
	                Double priorYTDCost = 0.0;
	                int priorYTDOrders = 0;
	                
	                List conditions = new LinkedList();                    	                
	                // Invoices are matched per customer with the inclusive date window, so an
	                // invoice dated on either bound is included.
	                databaseUtil.addToConditionString( "InvoiceHeader", "customerCode", customer.getString( "customerCode" ), conditions, false, true );
	                conditions.add( new EntityExpr( "invoiceDate", EntityOperator.GREATER_THAN_EQUAL_TO, startDate ) );
               	   	conditions.add( new EntityExpr( "invoiceDate", EntityOperator.LESS_THAN_EQUAL_TO, endDate ) );
               	   
	                EntityConditionList invoiceEntityConditions = null;
                    if( conditions.size() > 0 ) {
                        invoiceEntityConditions = new EntityConditionList( conditions, EntityJoinOperator.AND );            
                    }
                    EntityListIterator headerListIterator = delegator.findListIteratorByCondition( "InvoiceHeader", invoiceEntityConditions, null, null );
                    BaseValue bv = null; 
                    while(( bv = (BaseValue) headerListIterator.next() ) != null) {
                    	priorYTDOrders++;
                    	priorYTDSales = priorYTDSales + ( bv.getAsDouble( "subTotal" ) - bv.getAsDouble( "discountAmount" ) );
                    	priorYTDCost = priorYTDCost + bv.getAsDouble( "merchandiseCost" );
                    }                       
                    headerListIterator.close();
                    	
                    recordsCount++; 
                      
                    // Check for a difference
                    if( customer.round( customer.getAsDouble( "priorYearSales" ) ).compareTo( customer.round( priorYTDSales ) ) != 0
                        || customer.round( customer.getAsDouble( "priorYearCost" ) ).compareTo( customer.round( priorYTDCost ) ) != 0
                        || customer.round( customer.getAsDouble( "priorYearTotal" ) ).compareTo( customer.round( priorYTDOrders ) ) != 0 ) {
                                                
                    	// Difference found, update the customer
                    	customer.set("priorYearSales", priorYTDSales);
                    	customer.set("priorYearCost", priorYTDCost);
                    	customer.set("priorYearTotal", priorYTDOrders);
                    	// Changes are stored during the open transaction and badRecordsCount
                    	// counts each changed customer once.
                    	customer.store();
                        badRecordsCount++;
                    }
                    
                    if( (recordsCount % 100 ) == 0 )                     	
                    	System.out.println("Customers processed : " + recordsCount );
                }
                listIterator.close();
                // Nothing from this pass is committed until every customer has been processed.
                transaction.commit();
                json.put("success", Boolean.TRUE);
				json.put("msg", "Total Customers updated : " + badRecordsCount + " of " + recordsCount );
	        }
	        catch (Exception e) {
	        	e.printStackTrace();
	        	try  { transaction.rollback(); }
	        	catch (IllegalStateException ex)      { ex.printStackTrace(); System.out.println("IllegalStateException"); }
	        	catch (SecurityException ex)          { ex.printStackTrace(); System.out.println("SecurityException"); }
	        	catch (SystemException ex)            { ex.printStackTrace(); System.out.println("SystemException"); }
	        	
	        	json.put("success", Boolean.FALSE );
				json.put("msg", "Transaction rolled back.");
	        }                            
    	return json;
	}	
	
		
	/**
	 * This method recalculates the customer sales/cost/order total for the specified period for all customers
	 */
	
	public static JSONObject customerHistory( GenericDelegator delegator, HttpServletRequest request ) throws JSONException {
		
        // Reads the month and year that key the history rows, derives the invoice window from them
        // or from explicit dates, rejects an end before the start, then for each customer creates,
        // updates or deletes one CustomerHistory row inside a single transaction.
        System.out.println("** CUSTOMER HISTORY **");
        UserTransaction transaction = TransactionFactory.getUserTransaction();
        DatabaseUtil databaseUtil = DatabaseUtil.getDatabaseUtil( delegator );
        
        JSONObject json = new JSONObject();
		int badRecordsCount = 0;
        int recordsCount = 0;                        
        Map m = new HashMap();   
		java.sql.Date startDate = null;
		java.sql.Date endDate = null;
		
		Calendar cal = Calendar.getInstance ();
	    int hmo = cal.get(Calendar.MONTH);
	    int hyr = cal.get(Calendar.YEAR);
	    // hmoFromUser and hyrFromUser key the CustomerHistory row, while hmo and hyr only shape
	    // the default window and are overridden by a supplied startDate, so the row key and the
	    // dates can name different months.
	    int hmoFromUser = hmo;
	    int hyrFromUser = hyr;
	    
	    if( (request.getParameter( "month" ) != null) && (!request.getParameter( "month" ).isEmpty()) ) {
	    	// A non-numeric month or year throws NumberFormatException before the try below, so
	    	// run answers with its generic error; the month value is used unchanged both as the
	    	// row key and as the zero-based Calendar month.
	    	hmo = new Integer( request.getParameter( "month" ) );
	    	hmoFromUser = new Integer( request.getParameter( "month" ) );
	    }
	    
	    if( ( request.getParameter( "year" ) != null ) && (!request.getParameter( "year" ).isEmpty()) ) {
	    	hyr = new Integer( request.getParameter( "year" ) );
	    	hyrFromUser = new Integer( request.getParameter( "year" ) );
	    }
	    
	    if( ( request.getParameter( "startDate" ) != null ) && (!request.getParameter( "startDate" ).isEmpty()) ) {	 		     
	     	startDate = DatabaseUtil.getAsDate( true, request.getParameter( "startDate" ) );
	     	cal.setTime(startDate);
	     	hmo = cal.get( Calendar.MONTH );
	     	hyr = cal.get( Calendar.YEAR );
	    }
	    else {	 		   	
	 		// Default start is day 1 of month hmo in year hyr, set on cal itself because the
	 		// static getInstance call's result is discarded.
	 		cal.getInstance();
	 		cal.set( Calendar.MONTH, hmo );
	 		cal.set( Calendar.DAY_OF_MONTH, 1 );
	 		cal.set( Calendar.YEAR, hyr );	 		
	 		startDate = new java.sql.Date( cal.getTimeInMillis() );
	    }

	    if( ( request.getParameter( "endDate" ) != null ) && (!request.getParameter( "endDate" ).isEmpty() ) )
	     	endDate = DatabaseUtil.getAsDate( true, request.getParameter("endDate") );
	    else {	 		
	    	cal.getInstance();
	 		// Default end is the last day of month hmo from getActualMaximum, with cal already
	 		// holding year hyr from the start step, so month 1 in a leap year ends on day 29.
	 		cal.set( Calendar.MONTH, hmo == 12 ? 0 : hmo );
	 		cal.set( Calendar.DAY_OF_MONTH, cal.getActualMaximum( Calendar.DAY_OF_MONTH ) );
	 		cal.set( Calendar.YEAR, (hmo == 12) ? ( hyr + 1 ) : hyr );	 		
	 		endDate = new java.sql.Date( cal.getTimeInMillis() );
	    }
	    
		System.out.println("MONTH: YEAR: " + hmoFromUser +" "+ hyrFromUser);
		System.out.println("START DATE: " + startDate);
		System.out.println("END DATE: " + endDate);
					     	
		// An end date earlier than the start returns a failure before any customer is read; equal
		// dates give a one-day window.
		if (endDate.before(startDate) && !endDate.equals(startDate)) {
        	
        	json.put("success", Boolean.FALSE);
			json.put("msg", "Invalid date range!");
			return json;	
        }        
		
	    EntityListIterator listIterator = null;
			try {
				CustomerValue customer = null;
				listIterator = delegator.findListIteratorByCondition("Customer", null, null, null);
				transaction.setTransactionTimeout(600);
				transaction.begin();
				while( ( customer = (CustomerValue) listIterator.next() ) != null ) {
					
					// Per-customer totals: wrks is sales, wrkc cost and wrko the invoice count,
					// kept as a double and converted to long when written.
					double wrks = 0.0;
		        	double wrkc = 0.0;
		        	double wrko = 0.0;
		        	
	                List conditions = new LinkedList();                    	                
	                databaseUtil.addToConditionString( "InvoiceHeader", "customerCode", customer.getString( "customerCode" ), conditions, false, true );
	                conditions.add( new EntityExpr( "invoiceDate", EntityOperator.GREATER_THAN_EQUAL_TO, startDate ) );
               	   	conditions.add( new EntityExpr( "invoiceDate", EntityOperator.LESS_THAN_EQUAL_TO, endDate ) );
               	   
	                EntityConditionList invoiceEntityConditions = null;
                    if( conditions.size() > 0 ) {
                        invoiceEntityConditions = new EntityConditionList( conditions, EntityJoinOperator.AND );            
                    }
                    
                    EntityListIterator headerListIterator = delegator.findListIteratorByCondition( "InvoiceHeader", invoiceEntityConditions, null, null );
                    BaseValue bv = null; 
                    while(( bv = (BaseValue) headerListIterator.next() ) != null) {                    	
                    	wrko++;                    	                    	                    	
                    	wrks = wrks + ( bv.getAsDouble( "subTotal" ) - bv.getAsDouble( "discountAmount" ) );
                    	wrkc = wrkc + bv.getAsDouble( "merchandiseCost" );                    	                  	
                    }                       
                    headerListIterator.close();
                    	
                    // The lookup key pairs customerCode with the month as a Long and the year as a
                    // String; a null result is treated as no history row for the period.
                    m = new HashMap();
                    m.put( "customerCode", customer.getString( "customerCode" ) );
                    m.put( "month", new Long( hmoFromUser ) );
                    m.put( "year", new Integer( hyrFromUser ).toString() );                    
                    CustomerHistoryValue customerHistory =  (CustomerHistoryValue) databaseUtil.getJustOneNullIfAbsent( "CustomerHistory", m );
                    
                    //Delete Empty (0.0) rows from Customer History Table
                    if( wrks == 0.0 && wrkc == 0.0 && wrko == 0.0 ) {
                    	// A customer with no invoices in the window loses its history row if one
                    	// exists; a missing row stays missing and is not counted.
                    	if( customerHistory != null ) {
                    		customerHistory.remove();
                    		badRecordsCount++;
                    	}                    	
                    }                	
                    	
                    else if ( customerHistory == null ) {
                    	// No row yet but nonzero totals: a new row is made from the key map and
                    	// created, e.g. two invoices worth 140 create a row with sales 140 and
                    	// numberOfOrders 2.
                    	customerHistory = (CustomerHistoryValue) delegator.makeValue( "CustomerHistory", m );
                        customerHistory.set( "sales", wrks );
                        customerHistory.set( "costOfSales", wrkc );
                        customerHistory.set( "numberOfOrders", new Double( wrko ).longValue() );
                        customerHistory.create();
                        badRecordsCount++;
                    }                    
                    
                    else if ( customerHistory.round( customerHistory.getAsDouble( "sales" ) ).compareTo( customerHistory.round( wrks ) ) != 0 
                        || customerHistory.round( customerHistory.getAsDouble( "costOfSales" ) ).compareTo( customerHistory.round( wrkc ) ) != 0
                        || customerHistory.round( customerHistory.getAsDouble( "numberOfOrders" ) ).compareTo( customerHistory.round( wrko ) ) != 0 ) {                    	                        
                    	
                    	// An existing row whose rounded sales, cost or order count differs is
                    	// rewritten in all three fields; matching rows are left untouched.
                    	customerHistory.set( "sales", wrks );
                    	customerHistory.set( "costOfSales", wrkc );
                    	customerHistory.set( "numberOfOrders", new Double( wrko ).longValue() );
                    	customerHistory.store();
                        badRecordsCount++;
                    }                    
                    // recordsCount counts every customer read, while badRecordsCount counts
                    // deletes, creates and updates together.
                    recordsCount++;                    
                    if( (recordsCount % 100 ) == 0 )                     	
                    	System.out.println("Customers processed : " + recordsCount );
				}
                listIterator.close();
                // Removals, creations and updates all become permanent only at this commit.
                transaction.commit();
                
                json.put("success", Boolean.TRUE);
				json.put("msg", "Total Customers updated : " + badRecordsCount + " of " + recordsCount );
                
	        }
	        catch (Exception e) {
	        	e.printStackTrace();
	        	try  { transaction.rollback(); }
	        	catch (IllegalStateException ex)      { ex.printStackTrace(); System.out.println("IllegalStateException"); }
	        	catch (SecurityException ex)          { ex.printStackTrace(); System.out.println("SecurityException"); }
	        	catch (SystemException ex)            { ex.printStackTrace(); System.out.println("SystemException"); }
	        	
	        	json.put("success", Boolean.FALSE );
				json.put("msg", "Transaction rolled back.");	        	
	        }                	            
    	return json;
	}	
		
	/**
	 * Rebuilds one ItemHistory row per warehouse item for the requested month and year: sales
	 * amount, cost, quantity sold and quantity returned are computed from invoice detail lines and
	 * stock history in the date window, then the row is created, updated or deleted to match. The
	 * window and row key follow the same parameter rules as the customer history pass. No
	 * transaction is used; each failing item is counted in errorCount and skipped.
	 */
	public static JSONObject itemHistory( GenericDelegator delegator, HttpServletRequest request ) throws JSONException {
		
		System.out.println( "** ITEM HISTORY **" );        
		DatabaseUtil databaseUtil = DatabaseUtil.getDatabaseUtil( delegator );
		
		JSONObject json = new JSONObject();
		int badRecordsCount = 0;
        int recordsCount = 0;
        Map m = new HashMap();                        
		java.sql.Date startDate = null;
		java.sql.Date endDate = null;
		
		Calendar cal = Calendar.getInstance ();
	    int hmo = cal.get(Calendar.MONTH);
	    int hyr = cal.get(Calendar.YEAR);
	    int hmoFromUser = hmo;
	    int hyrFromUser = hyr;		    
		String incdrp = request.getParameter("dropShip");
		String lineType = "S";
		// dropShip=Y passes S|D instead of S as the line-type criterion of the sales-line query;
		// any other value, or none, keeps S, and the stock-history and returns queries below
		// ignore this setting.
		if ( "Y".equals(incdrp) ) lineType = "S|D";
		
	    if( ( request.getParameter( "month" ) != null ) && ( !request.getParameter( "month" ).isEmpty() ) ) {
	    	// A non-numeric month or year throws before the try, so run returns its generic error
	    	// reply.
	    	hmo = new Integer( request.getParameter( "month" ) );
	    	hmoFromUser = new Integer( request.getParameter( "month" ) );
	    }
	    
	    if( ( request.getParameter( "year" ) != null ) && ( !request.getParameter( "year" ).isEmpty() ) ) {
	    	hyr = new Integer( request.getParameter( "year" ) );
	    	hyrFromUser = new Integer( request.getParameter( "year" ) );
	    }
	    
	    if( (request.getParameter("startDate")!=null) && (!request.getParameter("startDate").isEmpty()) ) {	 		     
	     	startDate = DatabaseUtil.getAsDate(true, request.getParameter("startDate") );
	     	cal.setTime( startDate );
	     	hmo = cal.get( Calendar.MONTH );
	     	hyr = cal.get( Calendar.YEAR );
	    }
	    else {	 		   	
	 		cal.getInstance();
	 		cal.set( Calendar.MONTH, hmo );
	 		cal.set( Calendar.DAY_OF_MONTH, 1 );
	 		cal.set( Calendar.YEAR, hyr );	 		
	 		startDate = new java.sql.Date( cal.getTimeInMillis() );
	    }

	    if( (request.getParameter("endDate")!=null) && (!request.getParameter("endDate").isEmpty() ) )
	     	endDate = DatabaseUtil.getAsDate( true, request.getParameter( "endDate" ) );
	    else {	 		
	    	// Default bounds follow the customer history pass: day 1 and the last day of month hmo
	    	// in year hyr, with the discarded getInstance result leaving cal in charge.
	    	cal.getInstance();
	 		cal.set( Calendar.MONTH, hmo == 12 ? 0 : hmo );
	 		cal.set( Calendar.DAY_OF_MONTH, cal.getActualMaximum( Calendar.DAY_OF_MONTH ) );
	 		cal.set( Calendar.YEAR, (hmo == 12) ? ( hyr+1 ) : hyr );	 		
	 		endDate = new java.sql.Date( cal.getTimeInMillis() );
	    }	    
	    
		System.out.println("MONTH: YEAR: " + hmoFromUser +" "+ hyrFromUser);
		System.out.println("START DATE: " + startDate);
		System.out.println("END DATE: " + endDate);
		
		// The range check runs before any item is read, so an inverted window changes nothing.
		if (endDate.before(startDate) && !endDate.equals(startDate)) {
			
			json.put("success", Boolean.FALSE);
			json.put("msg", "Invalid date range!");
			return json;	
		}		
		
		EntityListIterator listIterator = null;
	    WarehouseItemValue warehouseItem = null;
		int errorCount = 0;
	    String errorMessage = "Error while updating ";
	    try {
	    	// Every warehouse item is visited, so each item and warehouse pair has its history row
	    	// checked for the period.
	    	listIterator = delegator.findListIteratorByCondition( "WarehouseItem", null, null, null );	    	
	        while(( warehouseItem = (WarehouseItemValue) listIterator.next() ) != null) {	                            
	        	try {	        		
	        		// Per item: sumPrice and sumCost come from invoice lines, sumQuantity from
	        		// invoice units adjusted by stock issues and BOM receipts, and qrn is the
	        		// returned quantity.
	        		double sumPrice = 0.0;
		        	double sumCost = 0.0;
		        	double sumQuantity = 0.0;
		        	double stkq = 0;	    
		        	double bomq = 0;	    
		        	double qrn = 0;
		        	
	        		List conditions = new LinkedList();	        		
	        		databaseUtil.addToConditionString( "InvoiceDetail", "itemCode", warehouseItem.getString( "itemCode" ), conditions, false, true );
	        		databaseUtil.addToConditionString( "InvoiceDetail", "warehouseCode", warehouseItem.getString( "warehouseCode" ), conditions, false, true );	        		
	        		// Invoice lines match on item, warehouse, line type and the inclusive
	        		// invoiceDate range, all ANDed.
	        		databaseUtil.addToConditionString( "InvoiceDetail", "lineType", lineType, conditions, false, true );
	        		conditions.add( new EntityExpr( "invoiceDate", EntityOperator.GREATER_THAN_EQUAL_TO, startDate ) );
	        		conditions.add( new EntityExpr( "invoiceDate", EntityOperator.LESS_THAN_EQUAL_TO, endDate ) );
	        		
	                 EntityConditionList invoiceEntityConditions = null;
	                 if( conditions.size() > 0 ) {
	                     invoiceEntityConditions = new EntityConditionList( conditions, EntityJoinOperator.AND );
	                 }
	                 EntityListIterator invoiceListIterator = delegator.findListIteratorByCondition( "InvoiceDetail", invoiceEntityConditions, null, null );
	                 
	                 BaseValue detailVal = null;
	                 while(( detailVal = (BaseValue) invoiceListIterator.next() ) != null){			                	
	                    sumPrice += detailVal.getAsDouble( "extendedPrice" );
	                    sumCost += detailVal.getAsDouble("extendedCost");
	                    // Units add quantityShipped times miscChargeAmount per line, e.g. 4
	                    // shipped with miscChargeAmount 1 adds 4; a line whose miscChargeAmount is
	                    // 0 adds no units while its price and cost still count.
	                    sumQuantity += ( detailVal.getAsDouble("quantityShipped") * detailVal.getAsDouble("miscChargeAmount") );
	                 }
	                 invoiceListIterator.close();
	                 
	                 
	          //--------------------------------------------------------------
	                 conditions = new LinkedList();	        		 

	                 DynamicViewEntity dve = databaseUtil.getStarterDve( "StockHistory", "StockHistory", "SH" );	        		 
	                 // Sums StockHistory.quantity into totalQty for the item and warehouse within
	                 // the transactionDate window, with I|S passed as the transactionType
	                 // criterion.
	                 dve.addAlias( "SH", "totalQty", "quantity", "totalQty", false, false, "sum" );
	                 
	                 databaseUtil.addToConditionString( "StockHistory", "itemCode", warehouseItem.getString( "itemCode" ), conditions, false, true );
	                 databaseUtil.addToConditionString( "StockHistory", "warehouseCode", warehouseItem.getString( "warehouseCode" ), conditions, false, true );
	                 conditions.add( new EntityExpr( "transactionDate", EntityOperator.GREATER_THAN_EQUAL_TO, startDate ) );
	                 conditions.add( new EntityExpr( "transactionDate", EntityOperator.LESS_THAN_EQUAL_TO, endDate ) );	                 
	                 
	                 databaseUtil.addToConditionString( "StockHistory", "transactionType", "I|S", conditions, false, true );
	                 
	                 LinkedList fieldsToSelect = new LinkedList();
	                 fieldsToSelect.add("totalQty");
	                	                  
	                 Map getListMap = new HashMap();
	                 getListMap.put( "dve", dve );
	                 getListMap.put( "conditions", conditions );
	                 getListMap.put("fieldsToSelect", fieldsToSelect );
	                 
	                 // A null or empty result leaves stkq at 0.
	                 List stockHistoryList = databaseUtil.getList( getListMap );
	                 if ( stockHistoryList != null && stockHistoryList.size() > 0 ) { 	   
	                	 BaseValue bv = (BaseValue) stockHistoryList.get(0);
	                	 stkq = bv.getAsDouble("totalQty");                	 
	                 }                               
	                                 
	                 // Stock issues are recorded as negative quantities
	                 stkq = ( stkq * -1);	                 
	                 // With issues stored negative, negating turns them into a positive addition:
	                 // invoice units of 10 plus issues totalling -4 give 14.
	                 sumQuantity += stkq;                 

	        //BOM ENHANCEMENT	     
	                 
	                 conditions = new LinkedList();	        		 

	                 // A second summed view over StockHistory takes receipts of type R whose
	                 // reference is BOM COMPONENT for the same item, warehouse and window.
	                 DynamicViewEntity BOMDve = databaseUtil.getStarterDve( "StockHistory", "StockHistory", "SH" );	        		 
	                 BOMDve.addAlias( "SH", "totalQty", "quantity", "totalQty", false, false, "sum" );
	                 
	                 databaseUtil.addToConditionString( "StockHistory", "itemCode", warehouseItem.getString( "itemCode" ), conditions, false, true );
	                 databaseUtil.addToConditionString( "StockHistory", "warehouseCode", warehouseItem.getString( "warehouseCode" ), conditions, false, true );
	                 conditions.add( new EntityExpr( "transactionDate", EntityOperator.GREATER_THAN_EQUAL_TO, startDate ) );
	                 conditions.add( new EntityExpr( "transactionDate", EntityOperator.LESS_THAN_EQUAL_TO, endDate ) );	                 
	                 
	                 databaseUtil.addToConditionString( "StockHistory", "transactionType", "R", conditions, false, true );
	                 databaseUtil.addToConditionString( "StockHistory", "reference", "BOM COMPONENT", conditions, false, true );
	 
	                 fieldsToSelect = new LinkedList();
	                 fieldsToSelect.add("totalQty");
	                	                  
	                 getListMap = new HashMap();
	                 getListMap.put( "dve", BOMDve );
	                 getListMap.put( "conditions", conditions );
	                 getListMap.put( "fieldsToSelect", fieldsToSelect );

	                 List BOMList = databaseUtil.getList( getListMap );
	                 if ( BOMList != null && BOMList.size() > 0 ) { 	   
	                	 BaseValue bv = (BaseValue) BOMList.get(0);
	                	 bomq = bv.getAsDouble("totalQty");                	 
	                 }             
	                                 
	                 // The BOM receipt total is subtracted: continuing the example, 14 minus 2
	                 // gives 12.
	                 sumQuantity -= bomq;
	                 
	        //RETURN QUANTITY FROM INVOICE DETAIL				 

	                 conditions = new LinkedList();	        		 
	                 // Returns are the summed quantityShipped of this item's invoice lines in the
	                 // window that meet the <0 criterion on quantityShipped, regardless of line
	                 // type; the result goes to quantityReturned and stays out of sumQuantity.
	                 DynamicViewEntity INVDTHDve = databaseUtil.getStarterDve( "InvoiceDetail", "InvoiceDetail", "ID" );	        		 
	                 INVDTHDve.addAlias( "ID", "totalQty", "quantityShipped", "totalQty", false, false, "sum" );
	                 
	                 databaseUtil.addToConditionString( "InvoiceDetail", "itemCode", warehouseItem.getString( "itemCode" ), conditions, false, true );
	                 databaseUtil.addToConditionString( "InvoiceDetail", "warehouseCode", warehouseItem.getString( "warehouseCode" ), conditions, false, true );
	                 conditions.add( new EntityExpr( "invoiceDate", EntityOperator.GREATER_THAN_EQUAL_TO, startDate ) );
	        		 conditions.add( new EntityExpr( "invoiceDate", EntityOperator.LESS_THAN_EQUAL_TO, endDate ) );
	                 
	                 databaseUtil.addToConditionString( "InvoiceDetail", "quantityShipped", ("<0"), conditions, false, true );
	                 
	                 fieldsToSelect = new LinkedList();
	                 fieldsToSelect.add("totalQty");
	                	                  
	                 getListMap = new HashMap();
	                 getListMap.put( "dve", INVDTHDve );
	                 getListMap.put( "conditions", conditions );
	                 getListMap.put( "fieldsToSelect", fieldsToSelect );

	                 List invoiceDetailList = databaseUtil.getList( getListMap );
	                 if ( invoiceDetailList != null && invoiceDetailList.size() > 0 ) { 	   
	                	 BaseValue bv = (BaseValue) invoiceDetailList.get(0);	                	 
	                	 qrn = bv.getAsDouble("totalQty");	                	 
	                 }	                         
                                 	                	                 
	                 recordsCount++;
	                 
	                 if( ( recordsCount % 500 ) == 0 )	                	 
	                	 System.out.println("Warehouse Items processed : " + recordsCount);
	                
	                 
	                // Item history rows are keyed by item, warehouse and period
	                m = new HashMap();
	                m.put( "itemCode", warehouseItem.getString( "itemCode" ) );
	                m.put( "warehouseCode", warehouseItem.getString( "warehouseCode" ) );
	                // Here month and year are both Longs, unlike the customer history key where
	                // the year is a String.
	                m.put( "month", new Integer( hmoFromUser ).longValue() );                  
	                m.put( "year", new Integer( hyrFromUser ).longValue() );	                
	                
	                // A null result is treated as no history row for this item, warehouse and
	                // period.
	                ItemHistoryValue itemHistory =  (ItemHistoryValue) databaseUtil.getJustOneNullIfAbsent( "ItemHistory", m );
	                
	                // The emptiness test ignores qrn: an item with only returns in the window has
	                // its row deleted, or none created.
	                if( sumPrice == 0.0 && sumCost == 0.0 && sumQuantity == 0.0 ) {
                        if( itemHistory != null) {
                        	itemHistory.remove();
                        	badRecordsCount++;
                        }	                        	
                    }	                
	                
	                else if ( itemHistory == null ) {
	                	
	                	// A new row copies merchandiseClassCode from the Item record, or leaves it
	                	// null when no Item row is found.
	                	String merchandiseClassCode = null;
	                	Map mp = new HashMap();
	                	mp.put( "itemCode", warehouseItem.getString( "itemCode" ) );
	                	ItemValue item = (ItemValue) databaseUtil.getJustOneNullIfAbsent( "Item", mp );
	                	if( item != null ) 
	                		merchandiseClassCode = item.getString("merchandiseClassCode");
	                	
	                	itemHistory = (ItemHistoryValue) delegator.makeValue( "ItemHistory", m );  
	                	itemHistory.set( "salesAmount", sumPrice );
	                	itemHistory.set( "cost", sumCost );
	                	itemHistory.set( "quantitySold", sumQuantity );	                	
	                	itemHistory.set( "merchandiseClassCode", merchandiseClassCode );
	                	itemHistory.set( "quantityReturned" , qrn );	               	
	                	itemHistory.create();
                        badRecordsCount++;                        
	                }		                                     	                
	                	
	                else if ( ( itemHistory.round( itemHistory.getAsDouble( "salesAmount" ) ).compareTo( itemHistory.round( sumPrice ) ) != 0 )
	                     	|| ( itemHistory.round( itemHistory.getAsDouble( "cost" ) ).compareTo( itemHistory.round( sumCost ) ) != 0 )
	                     	|| ( itemHistory.round( itemHistory.getAsDouble( "quantitySold" ) ).compareTo( itemHistory.round( sumQuantity ) ) != 0 ) 
                     		|| ( itemHistory.round( itemHistory.getAsDouble( "quantityReturned" ) ).compareTo( itemHistory.round( qrn ) ) != 0 ) ) {                     
	                			
	                	// Updates rewrite the four figures when any differs after rounding but
	                	// leave merchandiseClassCode as it was first stored.
	                	itemHistory.set( "salesAmount", sumPrice );
	                	itemHistory.set( "cost", sumCost );
	                	itemHistory.set( "quantitySold", sumQuantity );	
	                	itemHistory.set( "quantityReturned", qrn );
	                	itemHistory.store();
                        badRecordsCount++;                                                 
	                }                                                  
	            }
	        	catch (Exception e) {
	        		// Any failure on an item is counted and the next item is processed.
	        		errorCount++;
	        		continue;		                	
	            }            	
	        }	
	        listIterator.close();
	        json.put("success", Boolean.TRUE );
			json.put("msg", "Total Items updated : " + badRecordsCount + " of " + recordsCount + (errorCount!=0 ? ("</BR>" + errorMessage + errorCount + " Items") : ""));	        
	    }
	    catch (Exception e) {
	        e.printStackTrace();
	        json.put("success", Boolean.FALSE );
			json.put( "msg", "Error while updating" );
	    }		    	
		return json;
	}
	
	/**
	 * Recomputes month-to-date figures on each warehouse item from invoice lines, BOM component
	 * receipts and returned quantities in the window, storing five fields together when any
	 * differs after rounding. The window defaults to the current month as in the customer
	 * month-to-date pass; no transaction is used and per-item failures only raise errorCount.
	 */
	public static JSONObject itemMTDSales( GenericDelegator delegator, HttpServletRequest request ) throws JSONException {
		
		System.out.println( "** ITEM M-T-D SALES **" );
		DatabaseUtil databaseUtil = DatabaseUtil.getDatabaseUtil( delegator );	
		 
	    JSONObject json = new JSONObject();
		int badRecordsCount = 0;
	    int recordsCount = 0;
	    Map m = new HashMap();                  	    
		String incdrp = request.getParameter("dropShip");
		String lineType = "S";
		// Same dropShip rule as the item history pass: Y passes S|D as the line-type criterion,
		// otherwise S.
		if ( "Y".equals(incdrp) ) lineType = "S|D";
		
 		java.sql.Date startDate = null;
 		java.sql.Date endDate = null;
 		 		
		Calendar cal = Calendar.getInstance ();
	    int hmo = cal.get(Calendar.MONTH);
	    int hyr = cal.get(Calendar.YEAR);
	    
	    if( (request.getParameter("startDate")!=null) && (!request.getParameter("startDate").isEmpty()) ) {	 		     
	     	startDate = DatabaseUtil.getAsDate(true, request.getParameter("startDate") );
	     	cal.setTime(startDate);
	     	hmo = cal.get(Calendar.MONTH);
	     	hyr = cal.get(Calendar.YEAR);
	    }
	    else {	 		   	
	 		cal.getInstance();
	 		cal.set(Calendar.MONTH, hmo);
	 		cal.set(Calendar.DAY_OF_MONTH, 1);
	 		cal.set(Calendar.YEAR, hyr);	 		
	 		startDate = new java.sql.Date( cal.getTimeInMillis() );
	    }

	    if( (request.getParameter("endDate")!=null) && (!request.getParameter("endDate").isEmpty()) )
	     	endDate = DatabaseUtil.getAsDate(true, request.getParameter("endDate") );
	    else {
	 		
	    	// Default end is the last day of month hmo on cal, as in the customer month-to-date
	    	// pass.
	    	cal.getInstance();
	 		cal.set(Calendar.MONTH, (hmo == 12) ? 1 : hmo);
	 		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
	 		cal.set(Calendar.YEAR, (hmo == 12) ? hyr+1 : hyr);	 		
	 		endDate = new java.sql.Date( cal.getTimeInMillis() );
	    }	    		    
		System.out.println("START DATE: " + startDate);
		System.out.println("END DATE: " + endDate);
			     	
        EntityListIterator listIterator = null;
        WarehouseItemValue warehouseItem = null;
	    int errorCount = 0;
	    String errorMessage = "Error while updating ";
        try {	        	        
            listIterator = delegator.findListIteratorByCondition( "WarehouseItem", null, null, null );                                                            
            while(( warehouseItem = (WarehouseItemValue) listIterator.next() ) != null) {
                 try {
                	 double mtdSales = 0.0;
                	 double mtdCost = 0.0;
                	 double mtdQty = 0.0;
                	 double bomQty = 0.0;
                	 double updateQty = 0.0;
                	 double qrn = 0;
                     

                     List conditions = new LinkedList();	        		
	        		 databaseUtil.addToConditionString( "InvoiceDetail", "itemCode", warehouseItem.getString( "itemCode" ), conditions, false, true );
	        		 databaseUtil.addToConditionString( "InvoiceDetail", "warehouseCode", warehouseItem.getString( "warehouseCode" ), conditions, false, true );	        		
	        		 databaseUtil.addToConditionString( "InvoiceDetail", "lineType", lineType, conditions, false, true );
	        		 conditions.add( new EntityExpr( "invoiceDate", EntityOperator.GREATER_THAN_EQUAL_TO, startDate ) );
	        		 conditions.add( new EntityExpr( "invoiceDate", EntityOperator.LESS_THAN_EQUAL_TO, endDate ) );	        		 
	        		 
	                 EntityConditionList invoiceEntityConditions = null;
	                 if( conditions.size() > 0 ) {
	                     invoiceEntityConditions = new EntityConditionList( conditions, EntityJoinOperator.AND );
	                 }
	                 EntityListIterator invoiceListIterator = delegator.findListIteratorByCondition( "InvoiceDetail", invoiceEntityConditions, null, null );                                 
	                 
	                 BaseValue detailVal = null;					                 
	                 while(( detailVal = (BaseValue) invoiceListIterator.next() ) != null){			                	
	                    mtdSales += detailVal.getAsDouble("extendedPrice");
	                    mtdCost += detailVal.getAsDouble("extendedCost");
	                    // mtdQty is invoice units, shipped times miscChargeAmount; it is stored as
	                    // monthToDateSales, while units net of BOM receipts go to
	                    // monthToDateSalesUnits.
	                    mtdQty += detailVal.getAsDouble("quantityShipped") * detailVal.getAsDouble("miscChargeAmount");
	                 }
	                 invoiceListIterator.close();
	                 
		   //BOM ENHANCEMENT	     
	                 
	                 conditions = new LinkedList();	        		 

	                 // Same BOM COMPONENT receipt total as the item history pass, for this item,
	                 // warehouse and window.
	                 DynamicViewEntity BOMDve = databaseUtil.getStarterDve( "StockHistory", "StockHistory", "SH" );	        		 
	                 BOMDve.addAlias( "SH", "totalQty", "quantity", "totalQty", false, false, "sum" );
	                 
	                 databaseUtil.addToConditionString( "StockHistory", "itemCode", warehouseItem.getString( "itemCode" ), conditions, false, true );
	                 databaseUtil.addToConditionString( "StockHistory", "warehouseCode", warehouseItem.getString( "warehouseCode" ), conditions, false, true );
	                 conditions.add( new EntityExpr( "transactionDate", EntityOperator.GREATER_THAN_EQUAL_TO, startDate ) );
	                 conditions.add( new EntityExpr( "transactionDate", EntityOperator.LESS_THAN_EQUAL_TO, endDate ) );
	                 
	                 databaseUtil.addToConditionString( "StockHistory", "transactionType", "R", conditions, false, true );
	                 databaseUtil.addToConditionString( "StockHistory", "reference", "BOM COMPONENT", conditions, false, true );
	 
	                 List fieldsToSelect = new LinkedList();
	                 fieldsToSelect.add("totalQty");
	                	                  
	                 Map getListMap = new HashMap();
	                 getListMap.put( "dve", BOMDve );
	                 getListMap.put( "conditions", conditions );
	                 getListMap.put( "fieldsToSelect", fieldsToSelect );

	                 List BOMList = databaseUtil.getList( getListMap );
	                 if ( BOMList != null && BOMList.size() > 0 ) { 	   
	                	 BaseValue bv = (BaseValue) BOMList.get(0);
	                	 bomQty = bv.getAsDouble("totalQty");                	 
	                 }             
	                                 
	                 // Unlike the item history pass, stock issues are not added here: 10 invoice
	                 // units with 2 BOM receipt units give updateQty 8.
	                 updateQty = (mtdQty - bomQty) ;
	                 
		    //RETURN QUANTITY FROM INVOICE DETAIL				 

	                 conditions = new LinkedList();	        		 
	                 // Returns are found as in the item history pass and stored as
	                 // monthToDateReturns.
	                 DynamicViewEntity INVDTHDve = databaseUtil.getStarterDve( "InvoiceDetail", "InvoiceDetail", "ID" );	        		 
	                 INVDTHDve.addAlias( "ID", "totalQty", "quantityShipped", "totalQty", false, false, "sum" );
	                 
	                 databaseUtil.addToConditionString( "InvoiceDetail", "itemCode", warehouseItem.getString( "itemCode" ), conditions, false, true );
	                 databaseUtil.addToConditionString( "InvoiceDetail", "warehouseCode", warehouseItem.getString( "warehouseCode" ), conditions, false, true );
	                 conditions.add( new EntityExpr( "invoiceDate", EntityOperator.GREATER_THAN_EQUAL_TO, startDate ) );
	        		 conditions.add( new EntityExpr( "invoiceDate", EntityOperator.LESS_THAN_EQUAL_TO, endDate ) );
	                 
	                 databaseUtil.addToConditionString( "InvoiceDetail", "quantityShipped", ("<0"), conditions, false, true );
	                 
	                 fieldsToSelect = new LinkedList();
	                 fieldsToSelect.add("totalQty");
	                	                  
	                 getListMap = new HashMap();
	                 getListMap.put( "dve", INVDTHDve );
	                 getListMap.put( "conditions", conditions );
	                 getListMap.put( "fieldsToSelect", fieldsToSelect );

	                 List invoiceDetailList = databaseUtil.getList( getListMap );
	                 if ( invoiceDetailList != null && invoiceDetailList.size() > 0 ) { 	   
	                	 BaseValue bv = (BaseValue) invoiceDetailList.get(0);	                	 
	                	 qrn = bv.getAsDouble("totalQty");	                	 
	                 } 
                                                            		             
                     recordsCount++;

                     if( (recordsCount % 500 ) == 0 )                     
                         System.out.println("Warehouse Items processed : " + recordsCount);

                     
                     
                     if( warehouseItem.round( warehouseItem.getAsDouble( "monthToDateGrossSales" ) ).compareTo( warehouseItem.round( mtdSales ) ) != 0 
                        || warehouseItem.round( warehouseItem.getAsDouble( "monthToDateCost" ) ).compareTo( warehouseItem.round( mtdCost ) ) != 0
                        || warehouseItem.round( warehouseItem.getAsDouble( "monthToDateSalesUnits" ) ).compareTo( warehouseItem.round( updateQty ) ) != 0                      		
                         || warehouseItem.round( warehouseItem.getAsDouble( "monthToDateReturns" ) ).compareTo( warehouseItem.round( qrn ) ) != 0
                         || warehouseItem.round( warehouseItem.getAsDouble( "monthToDateSales" ) ).compareTo( warehouseItem.round( mtdQty ) ) != 0 ) {                                                
                                                
                    	 warehouseItem.set( "monthToDateGrossSales", mtdSales);
                    	 warehouseItem.set("monthToDateCost", mtdCost );
                    	 // Five fields are stored at once: gross sales hold the amounts,
                    	 // SalesUnits the BOM-adjusted units and Sales the raw invoice units.
                    	 warehouseItem.set("monthToDateSalesUnits", updateQty );  
                    	 warehouseItem.set( "monthToDateReturns", qrn );
                    	 warehouseItem.set( "monthToDateSales", mtdQty );	                    	 
                         warehouseItem.store();
                         
                         badRecordsCount++;
                     }
                 }
                 catch (Exception e) {
                	 // A failing item is counted and skipped; the loop carries on with the next
                	 // one.
                	 errorCount++;
                	 continue;
                 }
            }	            
            listIterator.close();
            
            json.put("success", Boolean.TRUE );
			json.put("msg", "Total Items updated : " + badRecordsCount + " of " + recordsCount + (errorCount!=0 ? ("</BR>" + errorMessage + errorCount + " Items") : ""));            
        }
	    catch ( Exception e ) {	    	
	    	e.printStackTrace();
	    	json.put("success", Boolean.FALSE );
			json.put("msg", "Error while updating" );
	    }	
		return json;
	}	
		
		
	/**
	 * Recomputes year-to-date gross sales, cost and units per warehouse item from invoice lines in
	 * the window, with units reduced by BOM component receipts, and stores the three fields when
	 * any differs after rounding. Returns and stock issues play no part here. The default window
	 * is the whole current year; no transaction is used and per-item failures are counted.
	 */
	public static JSONObject itemYTDSales( GenericDelegator delegator, HttpServletRequest request ) throws JSONException {
			
		System.out.println( "** ITEM Y-T-D SALES **" );
		DatabaseUtil databaseUtil = DatabaseUtil.getDatabaseUtil( delegator );	
		 
	    JSONObject json = new JSONObject();
		int badRecordsCount = 0;
	    int recordsCount = 0;
	    Map origCondMap = new HashMap();

		String incdrp = request.getParameter("dropShip");
		String lineType = "S";
		if ( "Y".equals(incdrp) ) lineType = "S|D";
		
 		java.sql.Date startDate = null;
 		java.sql.Date endDate = null;
 		 		
		Calendar cal = Calendar.getInstance ();
	    int hmo = cal.get( Calendar.MONTH );
	    int hyr = cal.get( Calendar.YEAR );
	    
	    // A supplied startDate sets hyr, which only matters for the default end date.
	    if( ( request.getParameter( "startDate" ) != null ) && ( !request.getParameter( "startDate" ).isEmpty() ) ) {	 		     
	     	startDate = DatabaseUtil.getAsDate( true, request.getParameter( "startDate" ) );
	     	cal.setTime( startDate );
	     	hmo = cal.get( Calendar.MONTH );
	     	hyr = cal.get( Calendar.YEAR );
	    }
	    else {	 		   	
	 		// Default start is month 0, day 1 of hyr on a separate calendar; the default end below
	 		// is month 11, day 31 of the same year.
	 		Calendar cal1 = Calendar.getInstance();
	 		cal1.set( Calendar.MONTH, 0 );
	 		cal1.set( Calendar.DAY_OF_MONTH, 1 );
	 		cal1.set( Calendar.YEAR, hyr );	 		
	 		startDate = new java.sql.Date( cal1.getTimeInMillis() );
	    }

	    if( ( request.getParameter( "endDate" ) != null ) && ( !request.getParameter( "endDate" ).isEmpty() ) )
	     	endDate = DatabaseUtil.getAsDate( true, request.getParameter( "endDate" ) );
	    else {	 		
	    	Calendar cal1 = Calendar.getInstance();
	 		cal1.set( Calendar.MONTH, 11 );
	 		cal1.set( Calendar.DAY_OF_MONTH, 31 );
	 		cal1.set( Calendar.YEAR, hyr );	 		
	 		endDate = new java.sql.Date( cal1.getTimeInMillis() );
	    }		    	 		     	
		System.out.println( "START DATE: " + startDate );
		System.out.println( "END DATE: " + endDate );
			     	
        EntityListIterator listIterator = null;
        WarehouseItemValue warehouseItem = null;
	    int errorCount = 0;
	    String errorMessage = "Error while updating ";
        try {	        	        
            listIterator = delegator.findListIteratorByCondition("WarehouseItem", null, null, null);                                                            
            while(( warehouseItem = (WarehouseItemValue) listIterator.next() ) != null) {
                 try {
                	 
                	 double ytdSales = 0.0;
                	 double ytdCost = 0.0;
                	 double ytdQty = 0.0;
                	 double bomQty = 0.0;

                     List conditions = new LinkedList();	        		
	        		 databaseUtil.addToConditionString( "InvoiceDetail", "itemCode", warehouseItem.getString( "itemCode" ), conditions, false, true );
	        		 databaseUtil.addToConditionString( "InvoiceDetail", "warehouseCode", warehouseItem.getString( "warehouseCode" ), conditions, false, true );	        		
	        		 databaseUtil.addToConditionString( "InvoiceDetail", "lineType", lineType, conditions, false, true );
	        		 conditions.add( new EntityExpr( "invoiceDate", EntityOperator.GREATER_THAN_EQUAL_TO, startDate ) );
	        		 conditions.add( new EntityExpr( "invoiceDate", EntityOperator.LESS_THAN_EQUAL_TO, endDate ) );	        		 
	        		 
	                 EntityConditionList invoiceEntityConditions = null;
	                 if( conditions.size() > 0 ) {
	                     invoiceEntityConditions = new EntityConditionList( conditions, EntityJoinOperator.AND );
	                 }
	                 EntityListIterator invoiceListIterator = delegator.findListIteratorByCondition( "InvoiceDetail", invoiceEntityConditions, null, null );
	                 
	                 BaseValue detailVal = null;					                 
	                 while(( detailVal = (BaseValue) invoiceListIterator.next() ) != null){			                	
	                    ytdSales += detailVal.getAsDouble("extendedPrice");
	                    ytdCost += detailVal.getAsDouble("extendedCost");
	                    // Units per line are quantityShipped times miscChargeAmount, as in the
	                    // monthly pass.
	                    ytdQty += detailVal.getAsDouble("quantityShipped") * detailVal.getAsDouble("miscChargeAmount");
	                 }
	                 invoiceListIterator.close();
	           //BOM ENHANCEMENT	     
	                 
	                 conditions = new LinkedList();	        		 

	                 DynamicViewEntity BOMDve = databaseUtil.getStarterDve( "StockHistory", "StockHistory", "SH" );	        		 
	                 BOMDve.addAlias( "SH", "totalQty", "quantity", "totalQty", false, false, "sum" );
	                 
	                 databaseUtil.addToConditionString( "StockHistory", "itemCode", warehouseItem.getString( "itemCode" ), conditions, false, true );
	                 databaseUtil.addToConditionString( "StockHistory", "warehouseCode", warehouseItem.getString( "warehouseCode" ), conditions, false, true );
	                 conditions.add( new EntityExpr( "transactionDate", EntityOperator.GREATER_THAN_EQUAL_TO, startDate ) );
	                 conditions.add( new EntityExpr( "transactionDate", EntityOperator.LESS_THAN_EQUAL_TO, endDate ) );
	                 
	                 databaseUtil.addToConditionString( "StockHistory", "transactionType", "R", conditions, false, true );
	                 databaseUtil.addToConditionString( "StockHistory", "reference", "BOM COMPONENT", conditions, false, true );	
	 
	                 List fieldsToSelect = new LinkedList();
	                 fieldsToSelect.add("totalQty");
	                	                  
	                 Map getListMap = new HashMap();
	                 getListMap.put( "dve", BOMDve );
	                 getListMap.put( "conditions", conditions );
	                 getListMap.put( "fieldsToSelect", fieldsToSelect );

	                 List BOMList = databaseUtil.getList( getListMap );
	                 if ( BOMList != null && BOMList.size() > 0 ) { 	   
	                	 BaseValue bv = (BaseValue) BOMList.get(0);
	                	 bomQty = bv.getAsDouble("totalQty");                	 
	                 }             
	                                 
	                 // e.g. 120 invoice units less 15 BOM receipt units leaves 105 as
	                 // yearToDateSalesUnits.
	                 ytdQty -= bomQty;
                                                            		             
                     recordsCount++;

                     if( (recordsCount % 500 ) == 0 )                     
                         System.out.println( "Items processed : " + recordsCount );

                     if( warehouseItem.round( warehouseItem.getAsDouble( "yearToDateGrossSales" ) ).compareTo( warehouseItem.round( ytdSales ) ) != 0 
                        || warehouseItem.round( warehouseItem.getAsDouble( "yearToDateCost" ) ).compareTo( warehouseItem.round( ytdCost ) ) != 0
                        || warehouseItem.round( warehouseItem.getAsDouble( "yearToDateSalesUnits" ) ).compareTo( warehouseItem.round( ytdQty ) ) != 0 ) {                        	                       		                       
                        	
                    	 warehouseItem.set( "yearToDateGrossSales", ytdSales );
                    	 warehouseItem.set( "yearToDateCost", ytdCost );
                    	 warehouseItem.set( "yearToDateSalesUnits", ytdQty );                    	                         	
                         warehouseItem.store();
                         // The three year-to-date fields are stored together and the item counted
                         // once.
                         badRecordsCount++;
                     }
                 }
                 catch (Exception e) {
                	 errorCount++;
                	 continue;
                 }
            }	            
            listIterator.close();
            
            json.put("success", Boolean.TRUE );
			json.put("msg", "Total Items updated : " + badRecordsCount + " of " + recordsCount + (errorCount!=0 ? ("</BR>" + errorMessage + errorCount + " Items") : ""));
            
        }
	    catch (Exception e) {
	    	e.printStackTrace();	    	
	    	json.put("success", Boolean.FALSE );
			json.put("msg", "Error while updating" );
	    }	
		return json;
	}	
		
			
	/**
	 * Recomputes priorYearGrossSales, priorYearCost and priorYearSalesUnits per warehouse item
	 * from invoice lines in a date window, without BOM or return adjustments. Totals are rounded
	 * through DecimalFormat and compared exactly instead of through round. As in the customer
	 * prior-year pass the default window is the current calendar year; no transaction is used and
	 * per-item failures are counted.
	 */
	public static JSONObject itemPriorYTDSales( GenericDelegator delegator, HttpServletRequest request ) throws JSONException {
	
		
		System.out.println("** ITEM PRIOR Y-T-D SALES **");
		DatabaseUtil databaseUtil = DatabaseUtil.getDatabaseUtil( delegator );
		
		JSONObject json = new JSONObject();
    	// #.## keeps at most two decimals and # keeps none, both with DecimalFormat's default
    	// half-even rounding: 1234.567 becomes 1234.57, 7.5 becomes 8 and 6.5 becomes 6.
    	DecimalFormat twoDFormat = new DecimalFormat("#.##");
		DecimalFormat noDFormat = new DecimalFormat("#");
		int badRecordsCount = 0;
		int recordsCount = 0;
		Map origCondMap = new HashMap();  

		String incdrp = request.getParameter( "dropShip" );
		String lineType = "S";
		if ( "Y".equals( incdrp ) ) lineType = "S|D";
		
 		java.sql.Date startDate = null;
 		java.sql.Date endDate = null;
 		 		
		Calendar cal = Calendar.getInstance();
	    int hyr = cal.get( Calendar.YEAR );
	  
	    if( (request.getParameter("startDate")!=null) && (!request.getParameter("startDate").isEmpty()) ) {	 		     
	     	startDate = DatabaseUtil.getAsDate( true, request.getParameter( "startDate" ) );
	     	cal.setTime(startDate);
	     	hyr = cal.get(Calendar.YEAR);
	    }
	    else {	 		   	
	 		Calendar cal1 = Calendar.getInstance();
	 		cal1.set(Calendar.MONTH, 0);
	 		cal1.set(Calendar.DAY_OF_MONTH, 1);
	 		cal1.set(Calendar.YEAR, hyr);	 		
	 		startDate = new java.sql.Date( cal1.getTimeInMillis() );
	    }

	    if( (request.getParameter("endDate")!=null) && (!request.getParameter("endDate").isEmpty()) )
	     	endDate = DatabaseUtil.getAsDate( true, request.getParameter("endDate") );
	    else {	
	    	Calendar cal1 = Calendar.getInstance();
	 		cal1.set(Calendar.MONTH, 11);
	 		cal1.set(Calendar.DAY_OF_MONTH, 31);
	 		cal1.set(Calendar.YEAR, hyr);	 		
	 		endDate = new java.sql.Date( cal1.getTimeInMillis() );
	    }
	     		
		System.out.println( "START DATE: " + startDate );
		System.out.println( "END DATE: " + endDate );
		
		EntityListIterator listIterator = null;
        WarehouseItemValue warehouseItem = null;
	    int errorCount = 0;
	    String errorMessage = "Error while updating ";
             
        try {
        	
            listIterator = delegator.findListIteratorByCondition( "WarehouseItem", null, null, null );                                                            
            while(( warehouseItem = (WarehouseItemValue) listIterator.next() ) != null) {
                 try {                	 
                	 double priorYTDSales = 0.0;
                	 double priorYTDCost = 0.0;
                	 double priorYTDQty = 0.0;                
                		                		                	 
	        		 List conditions = new LinkedList();
	        		 databaseUtil.addToConditionString( "InvoiceDetail", "itemCode", warehouseItem.getString( "itemCode" ), conditions, false, true );
	        		 databaseUtil.addToConditionString( "InvoiceDetail", "warehouseCode", warehouseItem.getString( "warehouseCode" ), conditions, false, true );	        		
	        		 databaseUtil.addToConditionString( "InvoiceDetail", "lineType", lineType, conditions, false, true );
	        		 conditions.add( new EntityExpr( "invoiceDate", EntityOperator.GREATER_THAN_EQUAL_TO, startDate ) );
	        		 conditions.add( new EntityExpr( "invoiceDate", EntityOperator.LESS_THAN_EQUAL_TO, endDate ) );
	        		 
	                 EntityConditionList invoiceEntityConditions = null;
	                 if( conditions.size() > 0 ) {
	                     invoiceEntityConditions = new EntityConditionList( conditions, EntityJoinOperator.AND );
	                 }
	                 EntityListIterator invoiceListIterator = delegator.findListIteratorByCondition( "InvoiceDetail", invoiceEntityConditions, null, null );                                                     
	                 
	                 BaseValue detailVal = null;					                 
	                 while(( detailVal = (BaseValue) invoiceListIterator.next() ) != null) {			                	
	                    priorYTDSales += detailVal.getAsDouble("extendedPrice");
	                    priorYTDCost += detailVal.getAsDouble("extendedCost");
	                    // Units per line are quantityShipped times miscChargeAmount; no BOM
	                    // adjustment follows in this pass.
	                    priorYTDQty += ( detailVal.getAsDouble("quantityShipped")	* detailVal.getAsDouble("miscChargeAmount") );
	                 }
	                 invoiceListIterator.close();
                                                            		             
                     recordsCount++;

                     if( (recordsCount % 500 ) == 0 )                     
                         System.out.println("Items processed : " + recordsCount);
                     
                     // Formatting and parsing back rounds the totals, amounts to two decimals and
                     // units to whole numbers; neither pattern has grouping, so the text parses
                     // with Double.valueOf.
                     priorYTDSales = Double.valueOf( twoDFormat.format( priorYTDSales ) );
                     priorYTDCost = Double.valueOf( twoDFormat.format( priorYTDCost ) );
                     priorYTDQty = Double.valueOf( noDFormat.format( priorYTDQty ) );
                     
                     // Exact inequality on the rounded doubles: a stored 10.5 units against a
                     // computed 10.4, which rounds to 10, is rewritten; all three fields are
                     // stored together and the item counted once.
                     if( warehouseItem.getAsDouble( "priorYearGrossSales" ) != priorYTDSales 
                        || warehouseItem.getAsDouble( "priorYearCost" ) != priorYTDCost
                        || warehouseItem.getAsDouble( "priorYearSalesUnits" ) != priorYTDQty ) {
                        	                       		                       
                        	
                    	 warehouseItem.set( "priorYearGrossSales", priorYTDSales );
                    	 warehouseItem.set( "priorYearCost", priorYTDCost );
                    	 warehouseItem.set( "priorYearSalesUnits", priorYTDQty );                    	                         	
                         warehouseItem.store();
                         badRecordsCount++;
                     }
                 }
                 catch (Exception e) {
                	 errorCount++;
                	 continue;
                 }
            }	            
            listIterator.close();
            
            json.put("success", Boolean.TRUE );
			json.put("msg", "Total Items updated : " + badRecordsCount + " of " + recordsCount + (errorCount!=0 ? ("</BR>" + errorMessage + errorCount + " Items") : ""));           
            
        }
	    catch ( Exception e ) {
	    	e.printStackTrace();	    	
	    	json.put("success", Boolean.FALSE );
			json.put("msg", "Transaction rolled back." );
	    }	    
		return json;	
	}		
		
}
