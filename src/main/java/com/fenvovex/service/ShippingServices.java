/*
 * Exports sales orders to an external shipping system and imports its shipment results back
 * through two staging entities. shippingExport creates or refreshes one ShipmentExport row per
 * division and order from the order's customer, ship-to address and ship-via. shippingImport reads
 * ShipmentImport package rows sorted by division and order, turns each row into a ShipmentTracking
 * record and deletes the import row, summing package freight per order. When the sorted rows move
 * on to a new order, the previous order's freight plus internal charges is written to its header,
 * and that order's transaction is committed or rolled back before a new one begins; a block after
 * the loop closes the final order the same way.
 */
package com.fenvovex.service;

import com.fenvovex.rules.BaseValue;
import com.fenvovex.rules.SalesOrderHeaderValue;
import com.fenvovex.rules.WarehouseCarrierValue;
import com.fenvovex.shipping.ups.UPSShippingService;
import com.fenvovex.util.FeedBack;
import com.fenvovex.util.FeedBackMessage;
import com.fenvovex.util.SunbeltMap;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.UserTransaction;

import net.sf.jasperreports.engine.JRException;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.transaction.TransactionFactory;
import org.ofbiz.service.DispatchContext;
import org.ofbiz.service.GenericServiceException;
import org.ofbiz.service.ServiceAuthException;
import org.ofbiz.service.ServiceValidationException;
import org.omg.CORBA.SystemException;

public class ShippingServices {
	
	/**
	 * Upserts a ShipmentExport row for the order passed as "salesOrder", keyed by its divisionCode
	 * and orderCode. The map m is first the lookup key and then, on create, the full field set; it
	 * is also what gets returned, so after an update it holds only the two key fields.
	 */
	public static Map shippingExport(DispatchContext dctx, Map args)  throws GenericEntityException, JRException, GenericServiceException, HeuristicMixedException, HeuristicRollbackException,RollbackException,SystemException,NotSupportedException{
		GenericDelegator delegator = dctx.getDelegator();
		SalesOrderHeaderValue salesOrder = (SalesOrderHeaderValue)args.get("salesOrder");
		Map m = new HashMap();
		m.put("divisionCode",salesOrder.getString("divisionCode"));
		m.put("orderCode",salesOrder.getString("orderCode"));
		// One row per division and order is expected; the lookup decides between create and update
		// below.
		List existing = delegator.findByAnd("ShipmentExport",m);
		System.out.println("\n\nDoing shipment export for ship via: " + salesOrder.getShipVia().getString("description"));
		System.out.println("for order: " + salesOrder.getString("divisionCode") + "-" + salesOrder.getString("orderCode") + "  existing size: " + existing.size());
		BaseValue ship = null;
		String serviceCode = salesOrder.getShipVia().getString("serviceCode");
		//if this is UPS, use the related world ship service code
		if(salesOrder.getCarrierCode().equals("UPS")){
			 // UPS orders store the WorldShip equivalent of the ship-via service code, while other
			 // carriers keep the ship-via code unchanged.
			 serviceCode = UPSShippingService.getWorldShipServiceCode(serviceCode);
			}
		// With no row yet, the key map is extended with every export field and passed to create,
		// so key and data end up in one record.
		if(existing.size()==0)
		{
			m.put("name",salesOrder.getCustomerName());
			m.put("address1",salesOrder.getShipToAddress().getAddress1());
			m.put("address2",salesOrder.getShipToAddress().getAddress2());
			m.put("address3",salesOrder.getShipToAddress().getAddress3());
			m.put("address4",salesOrder.getShipToAddress().getAddress4());
			m.put("city",salesOrder.getShipToAddress().getCity());
			m.put("state",salesOrder.getShipToAddress().getState());
			m.put("zip",salesOrder.getShipToAddress().getZip());
			m.put("shipViaCode",salesOrder.getString("shipViaCode"));
			m.put("serviceCode",serviceCode);
			m.put("phone",salesOrder.getShipToAddress().getPhone());
			m.put("customerCode",salesOrder.getString("customerCode"));
			m.put("date",salesOrder.getDate("orderDate"));
			m.put("salesmanCode",salesOrder.getString("salesmanCode"));
			System.out.println("CREATING NEW: " + m.get("divisionCode") + "-" + m.get("orderCode"));
			ship = (BaseValue)delegator.create("ShipmentExport",m);
		}
		else
		{
			// Only the first match is refreshed and stored; any further matches are left untouched
			// and just reported in the log.
			ship = (BaseValue)existing.get(0);
			ship.put("name",salesOrder.getCustomerName());
			ship.put("address1",salesOrder.getShipToAddress().getAddress1());
			ship.put("address2",salesOrder.getShipToAddress().getAddress2());
			ship.put("address3",salesOrder.getShipToAddress().getAddress3());
			ship.put("address4",salesOrder.getShipToAddress().getAddress4());
			ship.put("city",salesOrder.getShipToAddress().getCity());
			ship.put("state",salesOrder.getShipToAddress().getState());
			ship.put("zip",salesOrder.getShipToAddress().getZip());
			ship.put("shipViaCode",salesOrder.getString("shipViaCode"));
			ship.put("serviceCode",serviceCode);
			ship.put("phone",salesOrder.getShipToAddress().getPhone());
			ship.put("customerCode",salesOrder.getString("customerCode"));
			ship.put("date",salesOrder.getDate("orderDate"));
			ship.put("salesmanCode",salesOrder.getString("salesmanCode"));
			System.out.println("SAVING: " + ship.getString("divisionCode") + "-" + ship.getString("orderCode"));
			ship.store();
			if(existing.size() > 1)
			{
				System.out.println("\n\nTHIS SHOULD NEVER HAPPEN, existing shipping export records for this order: " + existing.size());
			}
		}
		
		if(ship == null)
		{
			System.out.println("THIS SHOULD NEVER HAPPEN: Shipping Integration failed to create or update an export record when it should have.");
		}		
		System.out.println("End shipping int for: " + ship.getString("divisionCode") + "-" + ship.getString("orderCode") + "\n\n");
		return m;
	}
	
	/**
	 * Processes pending shipment import rows, optionally narrowed by divisionCode and orderCode
	 * args, and returns successCount, failureCount and ordersWithDifference. Feedback messages for
	 * duplicate or failed tracking records go to the FeedBack passed in args.
	 */
	public static Map shippingImport(DispatchContext dctx, Map args) throws GenericEntityException,JRException, ServiceAuthException,ServiceValidationException,GenericServiceException,HeuristicMixedException, HeuristicRollbackException,RollbackException,SystemException,NotSupportedException{
			
		GenericDelegator delegator = dctx.getDelegator();
		Date now = new Date();
		System.out.println("\n\nShippingServices.shippingImport() " + now);
		
		//CHECK FOR ANY ARGS ------------------------------------------------------------------------
		Map whereMap = new HashMap();
		String divisionCode = (String)args.get("divisionCode");
		String orderCode = (String)args.get("orderCode");
		// Blank or whitespace-only arguments are ignored, so with neither key given every
		// ShipmentImport row is processed.
		if(divisionCode != null && divisionCode.trim().length() > 0){
			whereMap.put("divisionCode",args.get("divisionCode"));
		}
		if(orderCode != null && orderCode.trim().length() > 0){
			whereMap.put("orderCode",args.get("orderCode"));
		}
		//----------------------------------------------------------------------------------------
		FeedBack feedBack = (FeedBack)args.get("feedBack");
		// Sorting by division and then order keeps each order's package rows adjacent, which the
		// order-change check in the loop depends on to group freight per order.
		List orderBy = new ArrayList();
		orderBy.add("divisionCode");
		orderBy.add("orderCode");
		List importList = null;
		if(whereMap.size() > 0){
			importList = delegator.findByAnd("ShipmentImport",whereMap,orderBy);
		}else{
			importList = delegator.findAll("ShipmentImport",orderBy);
		}
			List<SunbeltMap> erroneousOrderList = new LinkedList<SunbeltMap>();
			SalesOrderHeaderValue order = null;
			SalesOrderHeaderValue lastOrder = null;
			WarehouseCarrierValue whCarrier = null;
			// successCount counts tracking records created for the current order and is reset at
			// each order boundary, while totalSuccesses accumulates across orders.
			int successCount = 0;
			int totalSuccesses = 0;
			// updateFreight sums package freight for the current order; orderFreight holds the
			// order-level freight from the most recently read import row.
			double updateFreight = 0;
			double internalFreight = 0;
			double carrierFreight = 0;
			double orderFreight = 0;
			double packageFee = 0;
			// orderSuccess turns false when any row of the current order hits a duplicate or
			// creation failure, which makes the whole order roll back.
			boolean orderSuccess = true;
			// A single transaction object is reused: it is committed or rolled back at each order
			// boundary and then begun again for the next order.
			UserTransaction ut = TransactionFactory.getUserTransaction();
			System.out.println("Shipping Import: records to process: " + importList.size());
			if(importList.size() > 0)
			{				
				for(int i=0;i<importList.size();i++)
				{
					BaseValue imp = (BaseValue)importList.get(i);
					try{
					order = (SalesOrderHeaderValue) imp.getRelatedOne("SalesOrderHeader");
					
					
						// The first row seeds lastOrder, so it never counts as an order change.
						if(lastOrder == null){
							lastOrder = order;
						
						}
						boolean isLastRecord = i + 1 == importList.size();
						boolean orderChanged = !order.getString("divisionCode").equals(lastOrder.getString("divisionCode")) || !order.getString("orderCode").equals(lastOrder.getString("orderCode"));
						System.out.println("\torderChanged: " + orderChanged + "  isLastRecord : " + isLastRecord);
						// At a boundary the totals built so far belong to lastOrder, so they are
						// settled on lastOrder before the state is reset for the new order.
						if(orderChanged){//if processing a new order 
							System.out.println("\tOrder: " + order.getString("orderCode") + "  current freight: " + order.get("freightAmount") + "   orderSuccess: " + orderSuccess);
							if(orderSuccess){
								System.out.println(lastOrder);
								// A zero package sum falls back to the order-level amount, while a
								// nonzero sum that differs is only logged and kept. Example:
								// packages of 5.00 and 7.50 give 12.50 against an order amount of
								// 13.00, so 12.50 stays; a sum of 0 with 13.00 becomes 13.00.
								if(updateFreight ==0 || updateFreight != orderFreight){
									System.out.println("(order loop) order freight descrepancy, summed freight: " + updateFreight + " ups freight: " + orderFreight);
									if(updateFreight ==0){
										updateFreight = orderFreight;
									}	
								}
								// For customer-carrier orders the carrier freight is zeroed,
								// leaving only internal charges to add.
								if(lastOrder.getIsCustomerCarrier()){
									System.out.println("this is a customer carrier. ");
									updateFreight = 0; 
								}
								System.out.println("(order loop) charges before internal: " + updateFreight);
								carrierFreight = updateFreight;
								// Internal charges depend on the number of tracking records
								// created for this order.
								internalFreight = lastOrder.getInternalShippingCharges(successCount);
								updateFreight = lastOrder.addDoubles(new Double(updateFreight),internalFreight);
								System.out.println("(order loop) charges after internal: " + updateFreight);
								// The header is stored only when the resulting total is positive;
								// otherwise it is left as it was.
								if(updateFreight > 0){
									double originalFreight = (new Double(lastOrder.getAsDouble("freightAmount"))).doubleValue();
									// A positive freight already on the header takes precedence. A
									// differing calculated value is recorded as a discrepancy, and
									// the original is kept. Example: original 20.00 and calculated
									// 18.50 add an entry with both values, and the header stays
									// 20.00. With no original freight, the total is added to
									// freightAmount.
									if(originalFreight > 0){
										//check for errors
										if(originalFreight != updateFreight){
											System.out.println("DIFFERENCE orig: " + originalFreight + "  calc: " + updateFreight + "  ord: " + order.getDouble("freightAmount"));
											SunbeltMap erroneousFreightMap = new SunbeltMap();
											erroneousFreightMap.put("calculatedFreightAmount",updateFreight);
											erroneousFreightMap.put("originalFreightAmount",lastOrder.getDouble("freightAmount"));
											erroneousFreightMap.put("discrepancyFlag",true);
											erroneousFreightMap.put("divisionCode",lastOrder.getString("divisionCode"));
											erroneousFreightMap.put("orderCode",lastOrder.getString("orderCode"));
											erroneousOrderList.add(erroneousFreightMap);
											updateFreight = originalFreight;
										}
										lastOrder.put("freightAmount",updateFreight);
									}else{
										lastOrder.addTo("freightAmount",updateFreight);
									}
									lastOrder.put("carrierFreight", carrierFreight);
									lastOrder.put("internalFreight", internalFreight);
									lastOrder.store();
									System.out.println("(order loop) freight after update: " + lastOrder.get("freightAmount"));
								}
									// The commit happens even when the header was not stored, so
									// the order's new tracking records and removed import rows
									// persist.
									ut.commit();				
									totalSuccesses = totalSuccesses + successCount;
									successCount = 0;
									System.out.println("\tSaved header and committed for order:" + lastOrder.getString("divisionCode") + "-" + lastOrder.getString("orderCode"));
							}
							else{
									// A rollback undoes this order's tracking creations and import
									// deletions, so its import rows remain for a later run.
									ut.rollback();
									System.out.println("\tRolled back order:" + lastOrder.getString("divisionCode") + "-" + lastOrder.getString("orderCode"));
								}
							//Start a new transaction for this order
								ut.begin();								
							// The per-order totals and flag are reset only after the previous
							// order is settled, then the current row starts the new order.
							lastOrder = order;
							updateFreight = 0;
							orderSuccess = true;
						}
						// Freight is accumulated after the boundary handling, so this row counts
						// toward its own order.
						updateFreight = updateFreight + (imp.getAsDouble("freightAmount"));
						orderFreight = (imp.getAsDouble("orderFreightAmount"));
						
						BaseValue tracking = null;
						Map m = new HashMap();
						m.put("divisionCode",order.getString("divisionCode"));
						m.put("reference",order.getString("orderCode"));
						m.put("airTrackingNumber",imp.getString("trackingNumber"));
						// An existing tracking record with the same division, order code and
						// tracking number marks the row as a duplicate. It is not created again,
						// and the whole order is flagged as failed.
						List existing = delegator.findByAndCache("ShipmentTracking",m);
						if(existing.size()==0)
						{	
							m.put("customerCode",order.getString("customerCode"));
							m.put("warehouseCode",order.getString("warehouseCode"));
							m.put("carrierCode",order.getCarrier().getString("carrierCode"));
							m.put("pickupDate",new java.sql.Date((new Date()).getTime()));
									m.put("address1",order.getShipToAddress().getAddress1());
									m.put("address2",order.getShipToAddress().getAddress2());
									m.put("address3",order.getShipToAddress().getAddress3());
									m.put("city",order.getShipToAddress().getCity());
									m.put("state",order.getShipToAddress().getState());
									m.put("zip",order.getShipToAddress().getZip());
							m.put("oversized","N");
							m.put("invoiceCode",order.getString("invoiceCode"));
							m.put("serviceType",order.getString("shipViaCode"));
							m.put("airTrackingNumber",imp.getString("trackingNumber"));
							m.put("totalShipCharge",imp.getDouble("freightAmount"));
							m.put("updatedToHistory","N");
							// The tracking id is the delegator's next sequence value for
							// ShipmentTracking, parsed as an integer.
							m.put("shipmentTrackingId",Integer.parseInt(delegator.getNextSeqId("ShipmentTracking")));
							tracking = (BaseValue)delegator.create("ShipmentTracking",m);
							if(tracking == null)
							{	
								System.out.println("\tError: Failed to create tracking record.");
								feedBack.addHeaderMessage(new FeedBackMessage("generic.error.create.shipment.record",FeedBackMessage.ERROR,order.getString("divisionCode") + "-" + order.getString("orderCode") + "  " + imp.getString("trackingNumber")));
								orderSuccess = false;
							}
							else{//we've created the tracking record, go ahead and remove the import record
								// The import row is deleted only once its tracking record exists;
								// the deletion is part of the order's transaction.
								imp.remove();
								System.out.println("\tCreated tracking record, removed import record.");
								successCount++;
							}
						}
						else
						{							
							System.out.println("\tError: Tried to process shipment for already existing tracking number " + imp.getString("trackingNumber"));
							feedBack.addHeaderMessage(new FeedBackMessage("generic.error.duplicate.shipment.record",FeedBackMessage.ERROR,order.getString("divisionCode") + "-" + order.getString("orderCode") + "  " + imp.getString("trackingNumber")));
							orderSuccess = false;
						}						
					}
					catch(Exception err)
					{
						//records that fail are skipped
					}
				}						
			// The last group of rows never reaches an order boundary, so it is settled here by the
			// same freight, discrepancy and commit-or-rollback rules; order is non-null only if
			// some row loaded its header.
			if(order != null)
			{
					try{
						if(orderSuccess){
							System.out.println(lastOrder);
							if(updateFreight ==0 || updateFreight != orderFreight){
								System.out.println("(last order) order freight descrepancy, summed freight: " + updateFreight + " ups freight: " + orderFreight);
								if(updateFreight ==0){
									updateFreight = orderFreight;
								}
								
								
							}
							if(lastOrder.getIsCustomerCarrier()){
								System.out.println("this is a customer carrier. ");
								updateFreight = 0; 
							}
							//add internal shipping charges
							System.out.println("(order loop) charges before internal: " + updateFreight);
							carrierFreight = updateFreight;
							internalFreight = lastOrder.getInternalShippingCharges(successCount);
							updateFreight = lastOrder.addDoubles(new Double(updateFreight),lastOrder.getInternalShippingCharges(successCount));
							System.out.println("(order loop) charges after internal: " + updateFreight);
							if(updateFreight > 0){
								//check for freight discrepencies if there is an original freight amount
								double originalFreight = (new Double(lastOrder.getAsDouble("freightAmount"))).doubleValue();
								if(originalFreight > 0){
									//check for errors
									if(originalFreight != updateFreight){
										SunbeltMap erroneousFreightMap = new SunbeltMap();
										erroneousFreightMap.put("calculatedFreightAmount",updateFreight);
										erroneousFreightMap.put("originalFreightAmount",order.getDouble("freightAmount"));
										erroneousFreightMap.put("discrepancyFlag",true);
										erroneousFreightMap.put("divisionCode",order.getString("divisionCode"));
										erroneousFreightMap.put("orderCode",order.getString("orderCode"));
										erroneousOrderList.add(erroneousFreightMap);
										updateFreight = originalFreight;
									}	
									lastOrder.put("freightAmount",updateFreight);
								}
								else{
									lastOrder.addTo("freightAmount",updateFreight);
								}
								lastOrder.put("carrierFreight", carrierFreight);
								lastOrder.put("internalFreight", internalFreight);
								lastOrder.store();
								System.out.println("(last order) freight after update: " + lastOrder.get("freightAmount"));
							}
							ut.commit();				
							totalSuccesses = totalSuccesses + successCount++;
							
							System.out.println("\tSaved header and committed for order:" + order.getString("divisionCode") + "-" + order.getString("orderCode"));
						}
						else{
							ut.rollback();
							System.out.println("\tRolled back order:" + order.getString("divisionCode") + "-" + order.getString("orderCode"));
						}
					//Start a new transaction for this order
							ut.begin();								
					}
					catch(Exception err){
					}
			}
			}
		Map returnVals = new HashMap();
		returnVals.put("successCount",new Integer(totalSuccesses));
		// Failures are the rows read minus the tracking records counted as successes, so rows
		// skipped by an exception also count as failures.
		returnVals.put("failureCount",new Integer((importList.size() - totalSuccesses)));
		// Each entry holds the calculated and original freight, a discrepancy flag and the order's
		// division and order codes.
		returnVals.put("ordersWithDifference",erroneousOrderList);
		return returnVals;
    }
	
}
