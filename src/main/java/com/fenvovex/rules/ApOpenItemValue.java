/*
 * Wraps an accounts-payable open item and derives the amounts a check run needs from its stored
 * fields. It chooses between original amounts and remaining balances using invoicePartialFlag ("I"
 * or "P") and the openItemType codes in the constants. getDiscountUsedOnCheck decides whether the
 * discount still applies on a given check date, and the lost-discount and net-amount methods build
 * on it. The check date is cached in a field: either set by a caller or loaded once from the
 * related CheckPrintRegister. Other fields hold report column and payment values that callers set
 * and read back; the class never computes them.
 */
package com.fenvovex.rules;

import com.fenvovex.util.MapMaker;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;

public class ApOpenItemValue extends BaseValue
{
	/**
	 * openItemType codes. The display methods trim the stored type before comparing; the amount
	 * and discount methods compare against the literal "2", which equals PRE_PAID.
	 */
	public static final String REGULAR = "0";
	public static final String RELEASED = "1";
	public static final String PRE_PAID = "2";
	public static final String PAID = "3";
	public static final String MANUAL_CHECK = "4";
  public static final String HOLD_PAYMENT = "9";

	/**
	 * Report values that nothing in this class assigns, so they stay null until their setters are
	 * called.
	 */
	private Double column1Amount;
	private Double column2Amount;
	private Double column3Amount;
	private	Double column4Amount;
	private Double discountLost;
	private Boolean releaseForPayment;
	private Double availableDiscount;
	private Double netPayableAmount;
	private Date checkDate = null;

  public void setCheckDate(Date checkDate) {
    this.checkDate = checkDate;
  }

	public Date getCheckDate() {
		// Loads from the cached related CheckPrintRegister only while no date is held, so a date
		// given to setCheckDate takes precedence. A missing register leaves null, and the load is
		// retried on the next call.
		if(checkDate == null) {
			try {
      	CheckPrintRegisterValue checkPrintRegister = (CheckPrintRegisterValue) getRelatedOneCache("CheckPrintRegister");
      	if(checkPrintRegister != null) {
      		setCheckDate(checkPrintRegister.getDate("checkDate"));
      	}
			} catch (GenericEntityException e) {
				// Entity errors are rethrown unchecked, so the getter needs no checked exception.
				throw new IllegalStateException(e);
			}
    }
    return checkDate;
  }

	public boolean getIsInvoice()
	{
		String partialFlag = getString("invoicePartialFlag");
		if(partialFlag != null && partialFlag.equals("I"))
		{
			return true;
		}
		return false;
	}

	public boolean getIsPartialPayment() {
		String partialFlag = getString("invoicePartialFlag");
		if(partialFlag != null && partialFlag.equals("P"))
		{
			return true;
		}
		return false;
	}

  public double getDiscountUsedOnCheck() throws GenericEntityException {
    // If no date is set and no register supplies one, non-prepaid items reach the
    // IllegalStateException in the overload below.
    return getDiscountUsedOnCheck(getCheckDate());
  }

  public double getDiscountUsedOnCheck( Date checkDate ) {
    Date invoiceDueDate = getDate("discountDate");
    // Stays 0.0 when the item has no discountDate or the check is dated after it. Because after()
    // is strict, a check dated the same day as discountDate still gets the discount.
    double calculatedDiscountAmount = 0.0;

    // First criteria: a pre-paid partial payment or invoice uses the calculated discount amount.
    if (getString("invoicePartialFlag") != null && getString("invoicePartialFlag").equalsIgnoreCase("P") && getString("openItemType") !=null && getString("openItemType").equals("2")) {
        // Prepaid items return before the date test, so for them a null checkDate is accepted.
        return getCalculatedDiscountAmount();

     } else if(getString("invoicePartialFlag") != null && getString("invoicePartialFlag").equalsIgnoreCase("I") && getString("openItemType") !=null && getString("openItemType").equals("2")) {
    	 return getCalculatedDiscountAmount();
     }
    else {

      // Second Criteria is to verify that check date was passed to this method.
      if (checkDate == null){
        // Reached only for non-prepaid items, which need a date to test the discount window.
        throw new IllegalStateException("attempt to calculate discount with a check date");
      }

      if ( invoiceDueDate != null) {
        if ( checkDate.after(invoiceDueDate ) ) {
        	    // no discount when the check date is after the discount date
        	    calculatedDiscountAmount =  0.0;
        } else {
      		  // Type "2" cases have already returned, so this gives discountAmount for a "P" flag
      		  // and discountBalance otherwise.
      		  calculatedDiscountAmount =  getCalculatedDiscountAmount();
        }
      }
     }   
      return calculatedDiscountAmount;
  }

  public double getCalculatedDiscountLost() throws GenericEntityException {
    double discountUsed = getDiscountUsedOnCheck();
    double discountAmount = getCalculatedDiscountAmount();
    // E.g. a 12.50 discount with the check dated after discountDate: used is 0, so the lost amount
    // is round(12.50 - 0) = 12.50. If paid in time, it is 0.
    return round(discountAmount-discountUsed);
  }

  public double getGrossAmountAddedToCheck() throws GenericEntityException {
    // Gross is exactly the calculated invoice amount, with no other adjustment.
    return getCalculatedInvoiceAmount();
  }

  public double getNetAmountAddedToCheck(Date checkDate) throws GenericEntityException {
    // E.g. an invoice balance of 1000.00 with a 20.00 discount used gives 980.00; paid after the
    // discount date, it gives 1000.00.
    return getGrossAmountAddedToCheck() - getDiscountUsedOnCheck(checkDate);   
  }

  public double getNetAmountAddedToCheck() throws GenericEntityException {
    return getNetAmountAddedToCheck(getCheckDate());
  }

	public String getVendorName() throws Exception
	{		
		String vendorCode = getString("vendorCode");
		// Vendor code 9999999 takes the name from the first related MiscVendor row; every other
		// code, including null, uses the cached related Vendor. Both paths return "" when no row
		// is found.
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

	public Double getCalculatedInvoiceAmount()
	{
              // A prepaid item flagged "I" (type "2") or a partial payment flagged "P" (any type)
              // uses the original invoiceAmount. Everything else uses the remaining
              // invoiceBalance. The flag comparison ignores case.
              if (getString("invoicePartialFlag") != null && getString("invoicePartialFlag").equalsIgnoreCase("I") && getString("openItemType") !=null && getString("openItemType").equals("2")) {
                return getDouble("invoiceAmount");
              } else if ((getString("invoicePartialFlag") != null && getString("invoicePartialFlag").equalsIgnoreCase("P"))) {
                return getDouble("invoiceAmount");
              }
		return getDouble("invoiceBalance");
  }

	public Double getCalculatedDiscountAmount()
	{                 
             // Uses the same conditions as getCalculatedInvoiceAmount, so the invoice and discount
             // figures always come from the same amount-or-balance pair.
             if (getString("invoicePartialFlag") != null && getString("invoicePartialFlag").equalsIgnoreCase("I") && getString("openItemType") !=null && getString("openItemType").equals("2")) {
                return getDouble("discountAmount");
              } else if ((getString("invoicePartialFlag") != null && getString("invoicePartialFlag").equalsIgnoreCase("P")) ) {
                return getDouble("discountAmount");
              }
                return getDouble("discountBalance");
	}

  public Double getCalculatedNetAmount()
  {
    // E.g. a balance of 500.00 less a discount balance of 10.00 gives 490.00.
    return getCalculatedInvoiceAmount()- getCalculatedDiscountAmount();
  }

	public String getOpenItemTypeDisplayName()
	{
		// A null openItemType throws here; an unrecognised code gives "".
		String openItemType = getString("openItemType").trim();
		String openItemTypeDisplayName = "";
		if(openItemType.equals(REGULAR)){
			openItemTypeDisplayName = "OPN";
		}else if(openItemType.equals(RELEASED)){
			openItemTypeDisplayName = "REL";
		}else if(openItemType.equals(PRE_PAID)){
			openItemTypeDisplayName = "PPD";
		}else if(openItemType.equals(PAID)){
			openItemTypeDisplayName = "PD";
		}else if(openItemType.equals(MANUAL_CHECK)){
			openItemTypeDisplayName = "MAN";
		}else if(openItemType.equals(HOLD_PAYMENT)){
      openItemTypeDisplayName = "HLD";
    }
		return openItemTypeDisplayName;
	}

	public String getOpenItemTypeDisplayReportName()
	{

		// These report labels differ from the screen labels: PRE_PAID maps to "MANL", and
		// MANUAL_CHECK has no case, so it gives "".
		String openItemType = getString("openItemType").trim();
		String openItemTypeDisplayReportName = "";
		if(openItemType.equals(REGULAR)){
			openItemTypeDisplayReportName = "OPEN";
		}else if(openItemType.equals(RELEASED)){
			openItemTypeDisplayReportName = "REL";
		}else if(openItemType.equals(PRE_PAID)){
			openItemTypeDisplayReportName = "MANL";
		}else if(openItemType.equals(PAID)){
			openItemTypeDisplayReportName = "PAID";
    } else if (openItemType.equals(HOLD_PAYMENT)) {
      openItemTypeDisplayReportName = "HOLD";
		}
		return openItemTypeDisplayReportName;
	}
	public String getCheckFlag() throws GenericEntityException{
		 // Only registers with checkType "P" and this row's vendor and check number are searched.
		 // The first match's checkFlag is returned, or "" when none match.
		 String flag = "";
         Map findMap = new HashMap();
         String checkType = "P";
         findMap.put("vendorCode",getString("vendorCode"));
         findMap.put("checkNumber",getString("checkNumber"));
         findMap.put("checkType",checkType);
         List list = this.getDelegator().findByAnd("CheckPrintRegister",findMap);
         if(!(list.size()>0)){
             return flag;
         }
         BaseValue register = (BaseValue) list.get(0);
         if(register != null){
         	flag = register.getString("checkFlag");
         }
         return flag;
	}

	public String getDivisionName() throws GenericEntityException {		
    String divName = "";
    // Returns "" when no Division row matches divisionCode.
    DivisionValue div =(DivisionValue) this.getDelegator().findByPrimaryKey("Division",MapMaker.get("divisionCode",getString("divisionCode")));
    if( div != null )
    {
      divName=div.getString("name");
    }  
    return divName;   
	 }

	public Double getColumn1Amount() {
		return column1Amount;
	}

	public void setColumn1Amount(Double column1Amount) {
		this.column1Amount = column1Amount;
	}

	public Double getColumn2Amount() {
		return column2Amount;
	}

	public void setColumn2Amount(Double column2Amount) {
		this.column2Amount = column2Amount;
	}

	public Double getColumn3Amount() {
		return column3Amount;
	}

	public void setColumn3Amount(Double column3Amount) {
		this.column3Amount = column3Amount;
	}

	public Double getColumn4Amount() {
		return column4Amount;
	}

	public void setColumn4Amount(Double column4Amount) {
		this.column4Amount = column4Amount;
	}

	public Double getDiscountLost() {
		return discountLost;
	}

	public void setDiscountLost(Double discountLost) {
		this.discountLost = discountLost;
	}

	/**
	 * The boolean is boxed into the field; getReleaseForPayment returns null until this setter has
	 * been called.
	 */
	public void setReleaseForPayment(boolean releaseForPayment) {
		this.releaseForPayment = releaseForPayment;
	}

	public Boolean getReleaseForPayment() {
		return releaseForPayment;
	}

	public void setAvailableDiscount(Double discount)
	{
		this.availableDiscount = discount;
	}

	public Double getAvailableDiscount()
	{
		return availableDiscount;
	}

	public void setNetPayableAmount(Double payableAmount)
	{
		this.netPayableAmount = payableAmount;
	}

	public Double getNetPayableAmount()
	{
		return netPayableAmount;
	}

	public String getBankCodeCheckNumber()
	{
		// Joined with one space; an unset field appears as "null" through string concatenation.
		return getString("bankCode") + " " + getString("checkNumber");
	}

	public Integer getVoidSortFlag()
	{
		// Open items always report sort flag 0 and are never void.
		return new Integer(0);
	}

	public Double getNetAmount()
	{
		Double invoiceAmount = getDouble("invoiceAmount");
		Double discountAmount = getDouble("discountAmount");
		// Always uses the original invoice and discount amounts, whatever the flags, unlike
		// getCalculatedNetAmount.
		return invoiceAmount - discountAmount;
	}

	public Boolean getIsVoid()
	{
		return new Boolean("false");

	}


	public String getIsHeld()
  {
    // Returns the strings "Y" or "N", comparing the trimmed type to HOLD_PAYMENT. A null type
    // gives "N".
    if(getString("openItemType") != null && getString("openItemType").trim().equals(HOLD_PAYMENT)) {
      return "Y";
    } else {
      return "N";
    }
  }

  public Double getOpenInvoiceAmount()
  {
    // Like getCalculatedInvoiceAmount but without the prepaid "I" case, so a prepaid invoice
    // reports its balance here.
    if ((getString("invoicePartialFlag") != null && getString("invoicePartialFlag").equalsIgnoreCase("P")) )
    {
       return getDouble("invoiceAmount");
    }
		return getDouble("invoiceBalance");
  }

  public Double getOpenDiscountAmount()
  {
    // Discount counterpart of getOpenInvoiceAmount; it picks from the same amount-or-balance pair.
    if ((getString("invoicePartialFlag") != null && getString("invoicePartialFlag").equalsIgnoreCase("P")) )
    {
       return getDouble("discountAmount");
    }
		return getDouble("discountBalance");
  }

  public BankValue getBank()
  {
  	String bankCode = getString("bankCode");
	GenericValue gv = null;
  	try
  	{
  		// Lookup errors are printed and null is returned, as it is when no Bank row matches.
  		gv = this.getDelegator().findByPrimaryKey("Bank",MapMaker.get("bankCode",bankCode));
  	}catch (GenericEntityException ex)
  	{
  		ex.printStackTrace();
  	}
	return (BankValue) gv;
  }

    public Long getVoucherPageNumber()
    {
    	Long poVoucherPageNumber = null;
    	try
    	{
    		// Any failure, including a missing related register, is swallowed and gives null.
    		poVoucherPageNumber = this.getRelatedOne("CheckPrintRegister").getLong("voucherPageNumber");
    	}catch(Exception ex){
    		
    	}
    	return poVoucherPageNumber;
    }

}
