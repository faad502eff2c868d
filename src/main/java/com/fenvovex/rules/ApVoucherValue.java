/*
 * A voucher header that resolves its vendor from MiscVendor or Vendor by vendor code. It also
 * lists its distribution lines ordered by lineNumber and reports whether it is regular based on
 * its bank code.
 */
package com.fenvovex.rules;

import java.util.List;

import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericEntityException;

public class ApVoucherValue extends BaseValue
{
  public ApVoucherValue()
  {
  }
  
  public DisplayVendorValue getDisplayVendor() throws GenericEntityException 
  {
    String possibleTempVendorCode = getString("vendorCode");
    if (possibleTempVendorCode == null) 
    {
      return null;      
    }
    // Code 9999999 selects MiscVendor; for the cast to succeed, both related entity types must be
    // DisplayVendorValue.
    if (possibleTempVendorCode.equals("9999999")) {
      return (DisplayVendorValue) getRelatedOne("MiscVendor");
    } else {
      return (DisplayVendorValue) getRelatedOne("Vendor");      
    }
  }

  public List getDistributionEntries() 
  {
    List createdApVoucherDistributionBaseValues = null;
    try
    {
      createdApVoucherDistributionBaseValues = getRelated("ApVoucherDist",UtilMisc.toList("lineNumber"));
    }catch (GenericEntityException ex)
    {
      // Errors are printed and null is returned, so callers can get null as well as an empty list.
      ex.printStackTrace();
    }
    return createdApVoucherDistributionBaseValues;
  }  

  public Boolean getIsRegular()
  {
    String bankCode = getString("bankCode");
    // A null, empty or whitespace-only bank code counts as regular; any other bank code does not.
    if ( (bankCode == null) || ( bankCode.trim().length() == 0 ) )
    {
      return true;
    }
    else
    {
      return false;    
    }
  }

}
