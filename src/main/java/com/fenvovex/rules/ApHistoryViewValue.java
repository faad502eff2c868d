/*
 * Adds display helpers for AP history rows: a vendor name resolved from MiscVendor or Vendor,
 * flags derived from a caller-set sort option, and a combined amount. Call setSortOption before
 * getVendorFlag or getDivisionFlag. Under the default option 1, both flags are false.
 */
package com.fenvovex.rules;

import com.fenvovex.util.MapMaker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApHistoryViewValue extends ApHistoryValue
{
  /**
   * Option 2 turns on the vendor flag and options 3 or 4 the division flag; any other value turns
   * on neither.
   */
  private int sortOption = 1;
  public ApHistoryViewValue()
  {
    super();
  }
  
  public String getVendorDisplayName() throws Exception
  {
    String vendorDisplayName = "**TEMPORARY VENDOR**";
    String vendorCode = getString("vendorCode");
   
    if ( vendorCode.equals("9999999") )
    {
      String checkNumber = getString("checkNumber");
      String checkingAccountNumber = getString("bankCode");
      
      Map map = new HashMap();
      // Here MiscVendor rows are matched on bank code and check number together, not on voucher
      // code.
      map.put("bankCode",checkingAccountNumber);
      map.put("checkNumber",checkNumber);
 
      List vList = this.getDelegator().findByAnd("MiscVendor",map);
      if( vList.size() > 0 )
      {
        BaseValue v = (BaseValue) vList.get(0);
        vendorDisplayName = (String)v.get("vendorName");
      }
    }
    else
    {
      VendorValue v = (VendorValue) this.getDelegator().findByPrimaryKey("Vendor",MapMaker.get("vendorCode",getString("vendorCode")));
      // A missing Vendor row leaves "**TEMPORARY VENDOR**" as the result instead of failing.
      if(v != null){
      	vendorDisplayName = v.getString("name");
      }
    }
    return vendorDisplayName;    
  }

  public void setSortOption(int s) 
  {
    sortOption = s;
  }

  public Boolean getVendorFlag()
  {
    if (sortOption ==2)
    {
      return true;
    }
    else
    {
      return false;
    }   
  }

  public Boolean getDivisionFlag()
  {
    if ( (sortOption ==3) || (sortOption ==4) )
    {
      return true;
    }
    else
    {
      return false;
    } 
  }
  
  public Double getApAmount()
  {
    Double discount = getAsDouble("discountTotal");
    Double invoice = getAsDouble("invoiceTotal");
    // The discount total is added to the invoice total, e.g. 5.00 + 100.00 = 105.00.
    return  discount + invoice;
  }
}
