/*
 * Cleans up negative lot FIFO quantities for every warehouse item. processNegativeFifoLayers walks
 * each WarehouseItem. For each lot layer below zero, it draws the shortfall from positive layers
 * of other lots in list order and stores each layer it changes. It then deletes layers left at
 * exactly zero. Entity errors are printed and end the scan, and the returned map is always empty.
 */
package com.fenvovex.service;

import com.fenvovex.rules.LotFifoValue;
import com.fenvovex.rules.WarehouseItemValue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.util.EntityListIterator;
import org.ofbiz.service.DispatchContext;

public class FifoInventoryServices {


	
	/**
	 * Service entry point; args is not read. A negative layer is deleted once some other layer
	 * covers its remaining shortfall, otherwise it keeps the uncovered part.
	 */
	@SuppressWarnings("unchecked")
	public static Map processNegativeFifoLayers(DispatchContext dctx, Map args){
		
		Map response = new HashMap();
		
		try{
			
			GenericDelegator delegator = dctx.getDelegator();
			Map changes = new HashMap();

			// Get the warehouse item references in question
			EntityListIterator eli = delegator.findListIteratorByCondition("WarehouseItem",null, null, null);
			Object next;
			int count = 0;
			// next() runs before the counter test, so at most ten million items are processed.
			while( (next = eli.next()) != null && count++ < 10000000){
	
				changes.clear();
				WarehouseItemValue whItem = (WarehouseItemValue)next;
				List lotFifoLayers = whItem.getLotFifoLayers();
				
				for(int i = 0; i < lotFifoLayers.size(); i++){
				
					LotFifoValue lotFifoValue = (LotFifoValue)lotFifoLayers.get(i);
					if(lotFifoValue.getDouble("quantity").doubleValue() < 0 ){
						
						System.out.print("found layer with negative quantity" + whItem.getItem().getDisplayString() + " Lot #" + lotFifoValue.getString("lotNumber") + " ohQty" + lotFifoValue.getDouble("quantity"));
						double workBalance = lotFifoValue.getAsDouble("quantity");
	
						// absorb the negative quantity into the positive layers of other lots
						for(int j=0; j<lotFifoLayers.size(); j++){
							if (workBalance >=0){
								break;
							}
		
							LotFifoValue checkLotFifoValue = (LotFifoValue)lotFifoLayers.get(j);
							// Layers sharing the negative layer's lot number, itself included,
							// never absorb it.
							if(!(lotFifoValue.getString("lotNumber").equals(checkLotFifoValue.getString("lotNumber")) )){
								
								System.out.println("check layer to absorb #" + checkLotFifoValue.getString("lotNumber") + " Lot Qty OH " + checkLotFifoValue.getDouble("quantity") + "wrk bal " + workBalance);
							
								// Example: a layer at -5 with later layers B=3 and C=4. B is below
								// 5, so it is zeroed and the balance becomes -2. C covers 2 and
								// drops to 2, the -5 layer is deleted and the scan stops.
								if ( checkLotFifoValue.getAsDouble("quantity") > 0 && checkLotFifoValue.getAsDouble("quantity") >= -1.0*workBalance ){
									checkLotFifoValue.addTo("quantity", workBalance);
									checkLotFifoValue.store();
									delegator.removeValue(lotFifoValue);
									workBalance = 0.0;
									break;
								}	else if (checkLotFifoValue.getAsDouble("quantity") > 0 && checkLotFifoValue.getAsDouble("quantity") <= -1.0*workBalance ){
									workBalance += checkLotFifoValue.getAsDouble("quantity");
									checkLotFifoValue.set("quantity", new Double(0.0));
									checkLotFifoValue.store();									
								}
							}	
						}					
						if(workBalance < 0){
							lotFifoValue.set("quantity", new Double(workBalance));
							lotFifoValue.store();
						}
					}
				}	
				
				// remove the emptied layers
				for(int i = 0; i < lotFifoLayers.size(); i++){
				
					LotFifoValue lotFifoValue = (LotFifoValue)lotFifoLayers.get(i);
					// Removes layers zeroed by absorption; exact equality means fractional
					// leftovers from double arithmetic stay.
					if(lotFifoValue.getDouble("quantity").doubleValue() == 0 ) {
						delegator.removeValue(lotFifoValue);
					}
				}
			}
			eli.close();
		
		} catch (GenericEntityException ex) {
			
			ex.printStackTrace();
			
		}
		
		
		return response;
		
	}

}
