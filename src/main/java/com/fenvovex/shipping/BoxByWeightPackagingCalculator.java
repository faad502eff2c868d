package com.fenvovex.shipping;

import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.rules.ItemValue;
import com.fenvovex.rules.SalesOrderDetailValue;
import com.fenvovex.rules.SalesOrderHeaderValue;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;

/**
 * Sums the weight of every line that is not ship-ready and works out a box count at maxBoxWeight
 * pounds per box, but the only packages it returns are the per-unit ship-ready ones.
 */
public class BoxByWeightPackagingCalculator implements PackagingCalculator {
    
    /**
     * Capacity of one box in the weight units of shippingWeight.
     */
    int maxBoxWeight = 50;
    GenericDelegator delegator = null;
    CompanyInfo companyInfo = null; 
    
    public BoxByWeightPackagingCalculator() {
        super();
    }
    
    public List getShippingPackages(SalesOrderHeaderValue orderHeader) throws GenericEntityException {
        return getShippingPackages(orderHeader.getDetail());
    }
    
    public List getShippingPackages(List<SalesOrderDetailValue> detailList) throws GenericEntityException {
        
        List shippingPackages = new LinkedList();
        
        double hazardousWeight = 0;
        double standardWeight = 0;
        
        
        Iterator it = detailList.iterator();
        while (it.hasNext()) {
            
            // this will need to handle hazmat packages and group them together
            // in boxes.  This will be determined by looking at the flag
            // in the item.
            SalesOrderDetailValue detail = (SalesOrderDetailValue)it.next();
            
            // Delegator and company settings are read from the first line only, then reused for
            // every line after it.
            if (delegator == null) {
                delegator = detail.getDelegator();
                companyInfo = CompanyInfo.getCompanyInfo(delegator);
            }
            
            if (detail.getIsStockedLine() || detail.getIsDropShipLine()) {
                
                ItemValue item = detail.getItem();
                if (item.getIsShipReady()) {
                    
                    // each shipReady unit goes in a package by itself
                    long quantityShipped = detail.getAsLong("quantityShipped");
                    // One package per unit shipped, so a quantity of 3 gives three packages, each
                    // carrying the same line number.
                    for (int i=0; i<quantityShipped; i++){
                        Map m = new HashMap();
                        m.put("shippingWeight", detail.getAsDouble("shippingWeight"));
                        ShippingPackage rboxPackage = new ShippingPackage(item, m);
                        rboxPackage.addDetailLine(detail.getLong("lineNumber"));
                        shippingPackages.add(rboxPackage);
                    }
                    
                } else if (item.getIsHazardousItem()) {
                    // TODO:  turn into hazmat package
                    hazardousWeight += detail.getAsDouble("quantityShipped") * detail.getAsDouble("shippingWeight");
                } else {
                    // Line weight is quantity times unit weight; for example, 4 units at 2.5 add
                    // 10.
                    standardWeight += detail.getAsDouble("quantityShipped") * detail.getAsDouble("shippingWeight");
                }
                
            } else if (detail.getIsNonStockedLine() || detail.getIsNonStockedDropShipLine()) {
                // this is not an item line, so just add the weight into the totals we have
                // TODO:  make the line undergo a separate process to see if there is a hazmat subtype here
                //         for the moment just add it to the standardWeight
                standardWeight += detail.getAsDouble("quantityShipped") * detail.getAsDouble("shippingWeight");
            }
            
        }
        double totalWeight = hazardousWeight + standardWeight;
        
        // For example, 120 divided by 50 gives 2.4; the rounding below leaves it as 2.4 when there
        // is no company info.
        double numberOfBoxes = totalWeight / maxBoxWeight;
        if (companyInfo != null) {
            numberOfBoxes = companyInfo.round (0, 1, numberOfBoxes);
        }
        
        // The space left in the last box; nothing reads it.
        double lastBox = (numberOfBoxes * maxBoxWeight) - totalWeight;

        for (int i=0; i<numberOfBoxes; i++) {
            
        }
        
        return shippingPackages;
    }
    
}
