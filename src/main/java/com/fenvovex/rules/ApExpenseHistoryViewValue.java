/*
 * Extends the expense history value with two display lookups that query other entities through the
 * row's delegator. getInvoiceDescription matches ApOpenItem rows on this row's vendorCode and
 * voucherCode. getVendorDisplayName resolves a printable vendor name from either MiscVendor or
 * Vendor, depending on the vendor code. Both read only this row's fields and keep no state between
 * calls.
 */
package com.fenvovex.rules;

import com.fenvovex.util.MapMaker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericValue;

public class ApExpenseHistoryViewValue extends ApExpenseHistoryValue
{
  public ApExpenseHistoryViewValue()
	{
	  super();
	}
	
  public String getInvoiceDescription() throws Exception
  {
  	// Stays "" unless the first matching open item is flagged "I". A partial payment ("P"), a null
  	// flag or no match all give "".
  	String invoiceDescription = "";
  	
  	String vendorCode = getString("vendorCode");
  	String voucherCode = getString("voucherCode");
  	String partialFlag = "";
 		Map findMap = new HashMap();
  	findMap.put("vendorCode",vendorCode);
  	findMap.put("voucherCode",voucherCode);
  	// findByAnd requires both keys to match. Only the first result is read, so when several open
  	// items match, the result depends on list order.
  	List list = this.getDelegator().findByAnd("ApOpenItem",findMap);
  	if(list.size() > 0)
  	{
  		GenericValue ap = (GenericValue) list.get(0);
  		partialFlag = ap.getString("invoicePartialFlag");
  		if(partialFlag != null && partialFlag.equals("I"))
  		{
  			invoiceDescription = ap.getString("invoiceDescription");
  		}
  	}
  	
  	return invoiceDescription;
  }
  
  public String getVendorDisplayName() throws Exception
  {
    // Returned unchanged when vendor code 9999999 has no MiscVendor row for this voucher.
    String vendorDisplayName = "**TEMPORARY VENDOR**";
    String vendorCode = getString("vendorCode");
   
    // Requires vendorCode to be set; a null value throws NullPointerException here.
    if ( vendorCode.equals("9999999") )
    {
      String voucherCode = getString("voucherCode");
      
      Map map = new HashMap();
      map.put("voucherCode",voucherCode);
 
      // For vendor code 9999999, the name comes from MiscVendor keyed by this row's voucherCode
      // instead of from the Vendor table.
      List vList = this.getDelegator().findByAnd("MiscVendor",map);
      if( vList.size() > 0 )
      {
        GenericValue v = (GenericValue) vList.get(0);
        vendorDisplayName = v.getString("vendorName");
      }
    }
    else
    {
      // Any other code reads Vendor by primary key, and its name field replaces the default.
      GenericValue gv = this.getDelegator().findByPrimaryKey("Vendor",MapMaker.get("vendorCode",vendorCode)); 
      vendorDisplayName = gv.getString("name");
    }
    return vendorDisplayName;    
  }

  
}
