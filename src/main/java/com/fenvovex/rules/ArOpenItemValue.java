/*
 * Models one open receivable item for display and for receipt-style entry. Entity fields supply
 * balance, dates and account type, from which it derives overdue days, an aging work date, type
 * labels, references and discount figures. Related Ship Via, FOB, invoice detail and customer note
 * records are fetched on demand. Separate in-memory fields hold per-line entry state (adjustment,
 * discount, last values, record balance and status, distribution flags). Setters fill that state,
 * often from strings, and doReset clears part of it between passes.
 */
package com.fenvovex.rules;

import java.text.NumberFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;
import org.ofbiz.entity.condition.EntityExpr;
import org.ofbiz.entity.condition.EntityOperator;

public class ArOpenItemValue extends ArAgingValue {
	/**
	 * Per-line entry state kept outside the entity fields. Values default to zero, false or empty
	 * and live only in this object.
	 */
	private double adjustmentAmount = 0.00;
	private double discountAmount = 0.00;
	private double lastBalance = 0.00;
	private boolean isReferenceOk = true;
	private boolean editLine = false;
	private String  glCode = "";
	private String transReference = "";
	private double lastAdjustmentAmount = 0.00;
	private double lastDiscountAmount = 0.00;
	private double recordBalance = 0.00;
	private int recordStatus = 0;
	private boolean addedToDistribute = false;
	private boolean addToAdjustment = false;
	private boolean addToDiscount = false;
	private double distributedAmount = 0.00;
	/**
	 * Starts empty. setTransactionList swaps in the caller's list, and the getter hands back that
	 * same reference.
	 */
	private List transactionList = new LinkedList();

	public boolean getIsOnAccount(){ return isOnAccount(); } 
	  
	/**
	 * An item counts as on account when its reference field, not its account type, equals "O". A
	 * null reference counts as not on account.
	 */
	public boolean isOnAccount() {
	     String ref = getString("reference");
	     if (ref != null) {
	         if (ref.equals("O")) {return true;}
	     }
	  		return false;
	}
	public void setAdjustmentAmount(double value) {adjustmentAmount = value;}
	/**
	 * In the string form, an unparsable value leaves the previous amount unchanged. A null string
	 * makes parseDouble throw NullPointerException, which is not caught. The other string amount
	 * setters in this class follow the same rule.
	 */
	public void setAdjustmentAmount(String value) {
		try {
			adjustmentAmount = Double.parseDouble(value);
		} catch (NumberFormatException e) {}
	}
	public Double getAdjustmentAmount() {return new Double(adjustmentAmount); }

	public void setDiscountAmount(double value) {discountAmount = value;}
	public void setDiscountAmount(String value) {
		try {
			discountAmount = Double.parseDouble(value);
		} catch (NumberFormatException e) {}
	}
	public Double getDiscountAmount() {return new Double(discountAmount); }


	public void setLastBalance(double value) {lastBalance = value;}
	public Double getLastBalance() {return new Double(lastBalance); }

	public void setIsReferenceOk(boolean value) {isReferenceOk = value;}
	public Boolean getIsReferenceOk() {return new Boolean(isReferenceOk); }

	public void setEditLine(boolean value) {editLine = value;}
	public Boolean getEditLine() {return new Boolean(editLine); }

	public void setTransReference(String value) {transReference = value;}
	public String getTransReference() {return transReference; }

	public void setGlCode(String value) {glCode = value;}
	public String getGlCode() {return glCode; }

	/**
	 * Unlike the amount setters, this one lets a non-numeric status throw NumberFormatException to
	 * the caller.
	 */
	public void setRecordStatus(String value) {recordStatus = Integer.parseInt(value);}
	public Integer getRecordStatus() {return new Integer(recordStatus); }

	public void setLastAdjustmentAmount(String value) { 
		try {
			lastAdjustmentAmount = Double.parseDouble(value);
		} catch (NumberFormatException e) {}
	}
	public void setLastAdjustmentAmount(double value) {lastAdjustmentAmount = value;}

	public void setLastDiscountAmount(String value) { 
		try {
			lastDiscountAmount = Double.parseDouble(value);
		} catch (NumberFormatException e) {}

	}
	public void setLastDiscountAmount(double value) {lastDiscountAmount = value;}
	public Double getLastDiscountAmount() {return new Double(lastDiscountAmount); }
	public Double getLastAdjustmentAmount() {return new Double(lastAdjustmentAmount); }


	public void setRecordBalance(String value) { 
		try {
			recordBalance = Double.parseDouble(value);
		} catch (NumberFormatException e) {}

	}
	public void setRecordBalance(double value) {recordBalance = value;}
	public Double getRecordBalance() {return new Double(recordBalance); }

	/**
	 * Any non-null string, including "false" or an empty string, sets the flag true; only null
	 * clears it. setAddToDiscount and setAddToAdjustment use the same rule.
	 */
	public void setAddedToDistribute(String value) {
		if(value == null)  addedToDistribute = false;
		else addedToDistribute = true;
	}

	public void setAddedToDistribute(Boolean value) {addedToDistribute = value.booleanValue();}
	public Boolean getAddedToDistribute() {return new Boolean(addedToDistribute); }

	public void setAddToDiscount(String value) {
		if(value == null)  addToDiscount = false;
		else addToDiscount = true;
	}

	public void setAddToDiscount(Boolean value) {addToDiscount = value.booleanValue();}
	public Boolean getAddToDiscount() {return new Boolean(addToDiscount); }

	public void setAddToAdjustment(String value) {
		if(value == null)  addToAdjustment = false;
			else addToAdjustment = true;
	}

	public void setAddToAdjustment(Boolean value) {addToAdjustment = value.booleanValue();}
	public Boolean getAddToAdjustment() {return new Boolean(addToAdjustment); }

	public void setDistributedAmount(String value) { 
		try {
			distributedAmount = Double.parseDouble(value);
		} catch (NumberFormatException e) {}
	}

	/**
	 * Only a string setter exists for this amount, and doReset leaves it untouched.
	 */
	public Double getDistributedAmount() {return new Double(distributedAmount); }

    /**
     * Always null for open items; overdue days are computed by getOverDays.
     */
    public Long getDaysFromDue() {
		return null;
	}

	/**
	 * Counts whole days past due: business date minus due date in milliseconds, divided by
	 * 86,400,000 with integer division. Example: a due date 10 days and 6 hours before the
	 * business date gives 10, and a due date 3 days after it gives -3. A zero balance or a missing
	 * date returns 0.
	 */
	public long getOverDays()
	{
//      Don't bother to calculate if the balance is zero anyway
      if(getAsDouble("balance") == 0)
          return 0;

//		Make sure we have the dates for calculation
		CompanyInfo companyInfo = getCompanyInfo();
		java.util.Date businessDate = companyInfo.getBusinessDate();
		java.util.Date dueDate = getDate("dueDate");
		if(dueDate == null || businessDate == null)
			return 0;

//		Calculate the number of days
		long days = businessDate.getTime() - dueDate.getTime();
		days = days/86400000;  // divide by the number of millseconds in a day
		return days;
	}

    /**
     * Gives a short column label per account type code, such as "C" to "CR" and "T" to "DEP". Null
     * or any unknown code gives an empty string.
     */
    public String getDetailAccountType() {
		String type = getString("accountType");
		String detail = "";
		if(type == null)
			detail = "";
		else if(type.equals("I"))
			detail = "INV";
		else if(type.equals("C"))
			detail = "CR";
		else if(type.equals("D"))
			detail = "DR";
		else if(type.equals("F"))
			detail = "F/C";
		else if(type.equals("B"))
			detail = "BAL";
		else if(type.equals("O"))
			detail = "O/A";
		else if(type.equals("T"))
			detail = "DEP";
		return detail;
	}
    /**
     * Long-form counterpart of getDetailAccountType over the same seven codes; for example, "F"
     * gives "FINANCE CHARGE". Unknown or null gives an empty string.
     */
    public String getAccountTypeDescription() {
		String type = getString("accountType");
		String detail = "";

		if(type == null) {
			detail = "";
		} else if(type.equals("I")) {
			detail = "INVOICE";
		} else if(type.equals("C")) {
			detail = "CREDIT MEMO";
		} else if(type.equals("D")) {
			detail = "DEBIT MEMO";
		} else if(type.equals("F")) {
			detail = "FINANCE CHARGE";
		} else if(type.equals("B")) {
			detail = "BALANCE FORWARD";
		} else if(type.equals("O")) {
			detail = "ON-ACCOUNT";
                } else if(type.equals("T")) {
                        detail = "DEPOSIT";
		}
		return detail;
	}
	/**
	 * Picks the date an item ages from: transactionDate when the company aging method is "I" or
	 * the item has no due date, otherwise dueDate. If reading company info throws
	 * GenericEntityException, agedBy stays empty, so dueDate is used when present.
	 */
	public Date getWorkDate() {
		 java.util.Date workDate = null;
		 String agedBy = "";
		 try{
		 	CompanyInfo companyInfo = getCompanyInfo();
			agedBy = companyInfo.getArAgingMethod();
		 } catch(GenericEntityException e){
		 }
			if(agedBy.equals("I") || getDate("dueDate") == null)
				workDate = getDate("transactionDate");
			else
				workDate = getDate("dueDate");
		return workDate;
	}
	public String getTransactionType() {
		return "";
	}
    /**
     *  Method:         getAmount
     *  Param:
     *  Description:	Returns the invoice amount as the item's amount
     */
    public Double getAmount(){
        return this.getAsDouble("invoiceAmount");
    }
	public String getAmountFmt()
	{
		NumberFormat fmt = getLocalizationUtils().getCurrencyFormat();
		return fmt.format(get("amount"));
	}
	public String getFormatedRef() {
		return getString("reference");
	}
	//add the invoice code with the division code prefix 
	public String getDetailReference() {
		// Example: division "02" with reference "1234" gives "02-1234". A null or empty division
		// returns the bare reference.
		if(getString("divisionCode") == null || getString("divisionCode").length() == 0)
	        	return getString("reference");
		else
        		return getString("divisionCode")+"-"+getString("reference");
	}

  /**
   * Clears per-line entry amounts and the adjustment and discount flags before a new pass. Items
   * already added to a distribution keep their record balance and status. Other items reload
   * recordBalance from the entity balance and reset status to 0. lastDiscountAmount and
   * distributedAmount keep their values.
   */
  public void doReset(){
      adjustmentAmount = 0.00;
      discountAmount = 0.00;
      lastBalance = 0.00;
      lastAdjustmentAmount = 0.00;
      if (addedToDistribute != true) {
          recordBalance = this.getAsDouble("balance");
          recordStatus = 0;
      }
      addToAdjustment = false;
      addToDiscount = false;
  }
  public boolean getIsNegativeInvoice()
  {
  	if(getString("accountType").equals("I") && getAsDouble("balance")<0.00)
  		return true;
  	return false;
  }
  /**
   * A credit memo with a zero balance counts as positive here, because the test is balance >= 0.
   * The negative checks use strictly < 0.
   */
  public boolean getIsPositiveCreditMemo()
  {
  	if(getString("accountType").equals("C") && getAsDouble("balance")>=0.00)
  		return true;
  	return false;
  }
  public boolean getIsNegativeCreditMemo()
  {
  	if(getString("accountType").equals("C") && getAsDouble("balance")<0.00)
  		return true;
  	return false;
  }
  public void setTransactionList(List l) {transactionList = l;}
  public List getTransactionList() {return transactionList;}

  /**
   * Follows the entity's ShipVia relation through the delegator cache. The result is cast to
   * ShipViaValue, so any other class throws ClassCastException.
   */
  public ShipViaValue getShipVia() throws GenericEntityException {
      return (ShipViaValue)this.getRelatedOneCache("ShipVia");
  }

  public FobValue getFob() throws GenericEntityException {
    return (FobValue)this.getRelatedOneCache("Fob");
  }

  /**
   * Despite its name, this returns a money amount: merchandiseAmount times the discount percent
   * over 100, with no rounding or eligibility checks. Example: 500.00 at 2 gives 10.00.
   */
  public Double getDiscountPercent() {
    double percent = 0;
    percent = (this.getAsDouble("merchandiseAmount") * this.getAsDouble("discount"))/100.00;
    return new Double(percent);
  }
    /**
     * Finds the most recent customer note date. It selects CvNotes rows with cvFlag "C" and cvCode
     * equal to this item's customerCode, orders them by noteDate descending, and returns the first
     * row's date. Returns null when there are no notes.
     */
    public Date getContactDate() throws Exception{        
        List orderBy = new LinkedList();
        List conditions = new LinkedList();        
        orderBy.add("noteDate DESC");
        conditions.add(new EntityExpr("cvFlag", EntityOperator.EQUALS, "C"));
        conditions.add(new EntityExpr("cvCode", EntityOperator.EQUALS, this.getString("customerCode")));
        Map getListMap = new HashMap();
        getListMap.put("entityName", "CvNotes");
        getListMap.put("conditions", conditions);
        getListMap.put("orderBy", orderBy);
        List l = this.getDatabaseUtil().getList(getListMap);
        if(l.size()>0){
            BaseValue value = (BaseValue)l.get(0);
            return value.getDate("noteDate");
        }                    
      return null;
    }

    /**
     * Runs getContactDate first, then fetches notes matching the customer, the flag and that exact
     * date. Returns the text of the first match, or an empty string when none match. When two
     * notes share the latest date, the query's row order decides which one is used.
     */
    public String getNotes() throws Exception{
      Date noteDate = getContactDate();
      Map condition = new HashMap();      
      condition.put("cvCode", this.getString("customerCode"));
      condition.put("cvFlag", "C");          
      condition.put("noteDate", noteDate);
       List list = null;
       list = this.getDelegator().findByAnd("CvNotes", condition);
       if(list.size()>0){
           BaseValue value = (BaseValue)list.get(0);
           return value.getString("noteText");
       }else{
           return "";
       }
    }

  public Double getCalculatedDiscountAmount() throws Exception {
    return calculateDiscountAmount(false, null);
  }

  /**
   * Computes the eligible cash discount. It returns zero for a null or "F" account type. When
   * checkDate is set, it returns zero unless both dates exist and the receipt falls on or before
   * the discount date. It also returns zero when the != test finds the invoice amount and balance
   * differ. getCalculatedDiscountAmount skips the date check.
   */
  public Double calculateDiscountAmount(boolean checkDate, Date receiptDate) throws Exception {
    if (this.getString("accountType") == null ||  this.getString("accountType").equals("F")) {
      return new Double(0);
    }
    Date discountDate = getDate("discountDate");
    if (checkDate) {
      if (discountDate == null || receiptDate == null || receiptDate.after(discountDate)) {
        return new Double(0);
      }
    }
    if (getAsDouble("invoiceAmount") != getAsDouble("balance")) {
      return new Double(0);
    }
    // Example: discount 2 on merchandise 500.00 gives 10.00, which then passes through the company
    // rounding rule.
    double discountAmount =  getAsDouble("discount") * getAsDouble("merchandiseAmount")/100.00;
    discountAmount = getCompanyInfo().round(discountAmount);
    return new Double(discountAmount);
  }

  /*
  Method:  getLongPoNumber
  Reads the PO number stored after a leading semicolon in the
  special instruction line (line 9999) of the invoice detail.
  */

  public String getLongPoNumber() {     
     String longPoNumber = null;
     // The item's reference serves as the invoice code in the invoice detail key.
     String invoiceCode = getString("reference");
     String divisionCode = getString("divisionCode");
     String semiColonStr = new String (";");
     Long instructionLineNumber = 9999L;
     GenericValue invoiceDetailVal = null;

     // Next get all invoice detail 9999 line (special instructions) 
     try {
        // A lookup error is printed and leaves invoiceDetailVal null, so the method returns null
        // as though the line were absent.
        invoiceDetailVal = getDelegator().findByPrimaryKey("InvoiceDetail",
           UtilMisc.toMap("divisionCode", divisionCode,
                          "invoiceCode", invoiceCode,
                          "lineNumber", instructionLineNumber));
     } catch(GenericEntityException gee) {
        System.out.println("\nException in getIsLongPoNumber in ArOpenItemValue.java");
        gee.printStackTrace();
     }

     //Check for semi-colon at beginning of special instruction line,
     //then strip it off before storing Po Number in longPoNumber var.
     if (invoiceDetailVal != null) {
        String specialInstructions = invoiceDetailVal.getString("itemDescription");
        if (specialInstructions.indexOf(semiColonStr) == 0) {
           // Drops the leading semicolon, keeps at most 24 characters (positions 1 to 24), then
           // cuts at the next semicolon. Example: ";PO-5521;REMARK" becomes "PO-5521". Text that
           // does not start with a semicolon leaves the result null.
           longPoNumber = (specialInstructions.length() > 25)? specialInstructions.substring(1,25): specialInstructions.substring(1,specialInstructions.length());
           if (longPoNumber.contains(semiColonStr)) {
              longPoNumber = longPoNumber.substring(0,longPoNumber.indexOf(semiColonStr));
              }
        }
      }

      return longPoNumber;
    }

}// end of the ArOpenItemValue class
