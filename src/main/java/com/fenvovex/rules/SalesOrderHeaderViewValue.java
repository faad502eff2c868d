/*
 * Adds lookups for a sales order header view: description texts for its code fields and the
 * ship-to address. Each lookup builds a condition map from this record's own fields and reads a
 * single related row. The ship-to code decides where the address comes from: "SM**" means the same
 * address as billing, "MN**" means an address typed in for this order (kept in SalesOrderShipTo
 * under division and order code), and any other code is a row in ShipTo under customer and ship-to
 * code. getOrderTypeCredit turns the one-letter order type into a printed title.
 */
package com.fenvovex.rules;

import com.fenvovex.util.Address;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;

public class SalesOrderHeaderViewValue extends SalesOrderHeaderValue
{
    public String getShipToAddress1()
    {
	String shipToCode = this.getString("shipToCode");
	String address1 = "";
	Map condition = new HashMap();

	// check if shipTo is "same as billing"
	if ((shipToCode == null) || shipToCode.equalsIgnoreCase("SM**"))
	    address1 = "";
	// otherwise, check if manually entered
	else if (shipToCode.equalsIgnoreCase("MN**"))
	    {
		condition.put("divisionCode", getString("divisionCode"));
		condition.put("orderCode", getString("orderCode"));
		// A manually entered address is stored per order, so it is keyed by division and order
		// code, not by customer.
		BaseValue value = (BaseValue)getDatabaseUtil().getJustOne("SalesOrderShipTo", condition);
		if (value != null)
		    address1 = value.getString("address1");
	    }
	else  // not same as billing or manually entered, in ShipTo table
	    {
		condition.put("customerCode", getString("customerCode"));
		condition.put("shipToCode", getString("shipToCode"));

		BaseValue value = (BaseValue)getDatabaseUtil().getJustOne("ShipTo", condition);
		if (value != null)
		    address1 = value.getString("address1");
	    }
	return address1;
    }

    /**
     * The FOB, terms and ship-via lookups all return "" when no matching row is found, so a page
     * can print the result without a null check.
     */
    @Override
    public String getFobDescription()       
    {
	Map condition = new HashMap();
	condition.put("fobCode", getString("fobCode"));

	BaseValue value =  (BaseValue)getDatabaseUtil().getJustOne("Fob", condition);

	if (value == null)
	    return "";
	else
	    return value.getString("description");
    }

    @Override
    public String getTermsDescription()
    {
	Map condition = new HashMap();
	condition.put("termsCode", getString("termsCode"));

	TermsValue terms = (TermsValue)getDatabaseUtil().getJustOne("Terms", condition);

	if (terms == null)
	    return "";
	else
	    return terms.getString("description");
    }
  
    public String getShipViaDescription() throws GenericEntityException 
    {
	Map condition = new HashMap();
	condition.put("shipViaCode", getString("shipViaCode"));

	BaseValue shipVia = (BaseValue)getDatabaseUtil().getJustOne("ShipVia", condition);

	if (shipVia == null)
	    return "";
	else
	    return shipVia.getString("description");
    }
  
  /**
   * Builds the ship-to address for the credit screens from the
   * order's manual ship-to, the customer, or the ShipTo table.
   */
  public Address getShipToForCredit()
  {
    String shipToCode = this.getString("shipToCode");
	  
	Address shipToForCredit = null;
	
	// A null code becomes "", which matches neither reserved code and so goes to the ShipTo
	// branch.
	if (shipToCode == null)
		shipToCode = "";
	
	if (shipToCode.equalsIgnoreCase("MN**")) {
		Map m = new HashMap();
		m.put("divisionCode", getString("divisionCode"));
		m.put("orderCode", getString("orderCode"));
		GenericDelegator delegator = getDelegator();
		try {
			List l = delegator.findByAnd("SalesOrderShipTo", m);
			// If no row matches, get(0) throws, and the catch below prints the error; the method
			// then returns null, so callers must check for a null Address.
			SalesOrderShipToValue salesOrderShip = (SalesOrderShipToValue)l.get(0);
			shipToForCredit = new Address(salesOrderShip);
		} catch (Exception e){
			e.printStackTrace();
		}
		return shipToForCredit;
	} else if (shipToCode.equalsIgnoreCase("SM**")) {
		Map m = new HashMap();
		m.put("customerCode", getString("customerCode"));
		GenericDelegator delegator = getDelegator();
		try {
			List l = delegator.findByAnd("Customer", m);
			// For "SM**" the address is built from the Customer record, whereas getShipToAddress1
			// returns "" for the same code.
			CustomerValue custValue = (CustomerValue)l.get(0);
			shipToForCredit = new Address(custValue);
		} catch (Exception e){
			e.printStackTrace();
		}
		return shipToForCredit;

	} else {
		Map m = new HashMap();
		m.put("customerCode", getString("customerCode"));
		m.put("shipToCode", getString("shipToCode"));
		GenericDelegator delegator = getDelegator();
		try {
			List l = delegator.findByAnd("ShipTo", m);
			ShipToValue shipTo = (ShipToValue)l.get(0);
			shipToForCredit = new Address(shipTo);
		} catch (Exception e){
			e.printStackTrace();
		}
		return shipToForCredit;
	}				
  }
  
  /**
   * Does the same ShipVia lookup as getShipViaDescription but declares no checked exception.
   */
  public String getViaDescription()
  {		
	String shipViaCode = getString("shipViaCode");
	
	String viaDescription = "";
	Map condition = new HashMap();
    condition.put("shipViaCode", shipViaCode);
	
    BaseValue value =  (BaseValue)getDatabaseUtil().getJustOne("ShipVia", condition);
	if (value != null) {
	    	viaDescription = value.getString("description");
	} 
	return viaDescription;	  
  }
  
  public String getOrderTypeCredit()
  { 
    String orderTypeCredit = "";
    
    String orderType = getString("orderType");
    
	// orderType must not be null, because equals is called on it. Codes that are not listed give
	// "".
	if (orderType.equals("B")) {
						orderTypeCredit = "BILLING";
	} else if (orderType.equals("O")) {
						orderTypeCredit = "SALES ORDER";
	} else if (orderType.equals("C")) {
					    orderTypeCredit = "CREDIT MEMO";
	} else if (orderType.equals("D")) {
					    orderTypeCredit = "DEBIT  MEMO";
	} else if (orderType.equals("K")) {
					    orderTypeCredit = "BACK  ORDER";
	} else if (orderType.equals("$")) {
					    orderTypeCredit = "CASH  SALES";
	} else if (orderType.equals("Q")) {
						orderTypeCredit = "SALES ORDER";
	}
	
	return orderTypeCredit;
  }
  
    
}
