/*
 * Extends open items for aging and payment screens. It caches the Vendor record after the first
 * lookup, resolves vendor names and terms descriptions, and holds aging bucket and past-due values
 * that callers compute and store. The check-amount, discount-lost and net-payment getters
 * re-derive amounts from the row's fields with their own case-sensitive rules, not through the
 * parent's calculated methods. getNameOfVendor also writes the resolved name into the row's "name"
 * field.
 */
package com.fenvovex.rules;

import com.fenvovex.util.MapMaker;

import java.util.Date;
import java.util.List;

import org.ofbiz.entity.GenericEntityException;

public class ApOpenItemViewValue extends ApOpenItemValue 
{
	
  private int amountDisplayPos=0;
  private long daysPastDue=0;  
  /**
   * True until a caller sets it.
   */
  private boolean hasDiscountAvailable = true;
 
  
  public ApOpenItemViewValue()
  {
    super();
  }
  
  public void setDaysPastDue( long d)
  {
    daysPastDue = d;
  } 
   
  public Long getDaysPastDue()
  {
    return new Long(daysPastDue);
  }

  public void setHasDiscountAvailable( boolean d)
  {
    hasDiscountAvailable = d;
  }  
  public Boolean getHasDiscountAvailable()
  {
    return new Boolean(hasDiscountAvailable);
  }
    
  
  
  /**
   * Filled on first getVendor call and reused afterwards, so later changes to vendorCode are not
   * reflected.
   */
  VendorValue vendor = null;
  public VendorValue getVendor() throws GenericEntityException
  {
		if(vendor == null)
		{
			vendor = (  VendorValue ) getDelegator().findByPrimaryKeyCache("Vendor", MapMaker.get("vendorCode",getString("vendorCode") ) );
		}		
    return vendor;
  }

  public String getVendorDisplayName() throws Exception
  {
  	String vendorCode = getString("vendorCode");
  	if(vendorCode != null && vendorCode.equals("9999999"))
  	{
  		List vendors = getRelated("MiscVendor");
  		if(vendors.size() > 0)
  		{
  			MiscVendorValue mv = (MiscVendorValue) vendors.get(0);
  			if(mv != null)
  			{
  				return mv.getString("vendorName");
  			}
  		}
  	}
  	else
  	{
  		VendorValue v  = (VendorValue) getRelatedOneCache("Vendor");
  		if(v != null)
  		{
  			return v.getString("name");
  		}
  	}
  	return "";
  }

  public String getNameOfVendor() throws Exception
  {
    String s = getVendorDisplayName();
    // Side effect: the display name is stored in the row's "name" field, so later reads of "name"
    // see it.
    put("name",s);
    return s;
  }

  
  public String getTermsDescription() throws GenericEntityException
  {
  	 String descrip = "";
  	 // Requires the vendor record to exist; "" is returned when no Terms row matches its
  	 // termsCode.
  	 String terms=getVendor().getString("termsCode");
     TermsValue tv =(TermsValue) this.getDelegator().findByPrimaryKey("Terms",MapMaker.get("termsCode",terms));
     if(tv!=null)
     descrip = tv.getString("description");
     return   descrip;    
  }
  
 
  //unpaid invoice amount
  private Double date0Amount = new Double(0);

  

  /**
   * Aging buckets default to 0 so unset buckets report zero; only these setters change them.
   */
  public void setDate0Amount( Double s )
  {
    date0Amount = s;
  }
  
  public Double getDate0Amount()
  {
    return date0Amount;
  }  
  
  
  //Dates past due
  private Double date1Amount = new Double(0);
  public Double getDate1Amount()
  {
    return date1Amount;
  }
  public void setDate1Amount(Double date1Amount) {
		this.date1Amount = date1Amount;
	}

  private Double date2Amount = new Double(0);
  public Double getDate2Amount()
  {
    return date2Amount;
  }
  public void setDate2Amount(Double date2Amount) {
		this.date2Amount = date2Amount;
	}

  private Double date3Amount = new Double(0);
  public Double getDate3Amount()
  {
    return date3Amount;
  }
  public void setDate3Amount(Double date3Amount) {
		this.date3Amount = date3Amount;
	}

  private Double date4Amount = new Double(0);  
  public Double getDate4Amount()
  {
    return date4Amount;
  }
  public void setDate4Amount(Double date4Amount) {
		this.date4Amount = date4Amount;
	}
  
  public Double getCheckAmount() 
  {
  	String partial = getString("invoicePartialFlag");
  	String type = getString("openItemType");
  	double checkAmount = 0D;
  	// "I" items start from invoiceBalance, but the later prepaid/partial test overrides it, so a
  	// prepaid "I" item uses invoiceAmount. Items matching neither case give 0.
  	if(partial != null && partial.equals("I")) //if invoice then use invoice balance
  	{
  		checkAmount = getAsDouble("invoiceBalance");
  	}  	
  	if((type != null && type.equals("2")) //if prepaid
  		|| (partial != null && partial.equals("P"))) // if partial
  	{
  		checkAmount = getAsDouble("invoiceAmount");
  	} 
  	
  	return checkAmount;
  }
  
  	
	public Double getDiscountAmount()
  {
  	// Same selection rules as getCalculatedDiscountAmount.
  	return getCalculatedDiscountAmount();
  }
  
	/**
	 * Ignores the value stored through setDiscountLost and derives the amount from the row's
	 * fields instead.
	 */
	@Override
	public Double getDiscountLost()
	{
		String partial = getString("invoicePartialFlag");
		String type = getString("openItemType");
		Date discountDate = getDate("discountDate");
		Date checkDate = getDate("checkDate");
		double discountLost = 0D;
		if(partial != null && partial.equals("I"))
		{
			discountLost = getAsDouble("discountBalance");
		}
		if((type != null && type.equals("2")) 
			|| (partial != null && partial.equals("P")))
		{
			discountLost = getAsDouble("discountAmount");
		}
		// For non-prepaid items, the amount is cleared when there is no discountDate or the row's
		// own checkDate field falls after it. A same-day checkDate keeps it. A null type skips
		// this check.
		if(type != null && !type.equals("2"))
		{
			if(discountDate == null || (checkDate != null && discountDate.before(checkDate)))
			{
				discountLost = 0D;
			}
		}
		return discountLost;
	}
	
	public Double getNetPaymentAmount()
	{
	  // Payment amount less payment discount, e.g. 250.00 - 5.00 = 245.00.
	  return  getAsDouble("paymentAmount")-getAsDouble("paymentDiscount");
	}

}
