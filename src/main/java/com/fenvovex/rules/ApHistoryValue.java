/*
 * Base value for AP history rows; it can fetch its own Vendor record by primary key using the
 * row's vendorCode.
 */
package com.fenvovex.rules;

import java.util.HashMap;
import java.util.Map;

public class ApHistoryValue extends BaseValue
{
  public ApHistoryValue()
  {
  }
  
  public VendorValue getVendor()
  {
    Map map = new HashMap();
    map.put( "vendorCode", getString("vendorCode") );
    VendorValue vendor = null;
    try
    {
      // Lookup exceptions are printed and swallowed. Callers get null both on failure and when no
      // Vendor row matches.
      vendor = (VendorValue) this.getDelegator().findByPrimaryKey("Vendor",map); 
    }catch (Exception e)
    {
    	e.printStackTrace();
    }
    return vendor;
  }
}
