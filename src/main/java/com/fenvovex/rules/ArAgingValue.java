/*
 * Holds one customer's receivable aging figures on top of the base entity value. The current,
 * future, four column buckets and the hold, net and billed totals are plain Double fields that
 * callers fill through setters. Customer-facing text comes from looking up the Customer record by
 * this row's customerCode. getCustomer keeps the found record in a field, while getName1,
 * getTermsDescription and getCustomerBalance each repeat the cached-delegator lookup. Lookup
 * errors are swallowed, so callers see null, or zero for the balance, instead of an exception.
 */
package com.fenvovex.rules;

import com.fenvovex.util.MapMaker;

import java.text.NumberFormat;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;

public class ArAgingValue extends BaseValue {

	/**
	 * Aging buckets start null and are never computed here; each getter returns null until a
	 * caller sets the value.
	 */
	private Double currentBalance = null;
	private Double futureBalance = null;
	private Double column1Balance = null;
	private Double column2Balance = null;
	private Double column3Balance = null;
	private Double column4Balance = null;

    public Double getHoldBalance(){
	 return holdBalance;
	}
	 public void setHoldBalance(Double holdBalance){
	 this.holdBalance = holdBalance; }

    public Double getNetArAmountBalance(){
        return netArAmountBalance;
       }
    public void setNetArAmountBalance(Double netArAmountBalance){
        this.netArAmountBalance = netArAmountBalance; }

    public Double getTotalBilledBalance(){
        return totalBilledBalance;
       }
    public void setTotalBilledBalance(Double totalBilledBalance){
        this.totalBilledBalance = totalBilledBalance; }

	/**
	 * These totals are declared after their accessors, which Java allows. Like the buckets, they
	 * stay null until set.
	 */
	private Double holdBalance = null;
	private Double netArAmountBalance = null;
	private Double totalBilledBalance = null;

	public void setCurrentBalance(Double value) {currentBalance = value;}
	public void setFutureBalance(Double value) {futureBalance = value;}
	public void setColumn1Balance(Double value) {column1Balance = value;}
	public void setColumn2Balance(Double value) {column2Balance = value;}
	public void setColumn3Balance(Double value) {column3Balance = value;}
	public void setColumn4Balance(Double value) {column4Balance = value;}

	public Double getCurrentBalance() {return currentBalance;}
	public Double getFutureBalance() {return futureBalance;}
	public Double getColumn1Balance() {return column1Balance;}
	public Double getColumn2Balance() {return column2Balance;}
	public Double getColumn3Balance() {return column3Balance;}
	public Double getColumn4Balance() {return column4Balance;}

    /**
     * getCustomer fills this lazily and keeps only a found record, so a miss or a lookup error
     * means the next call queries again.
     */
    private CustomerValue customer = null;
    public CustomerValue getCustomer(){
       if(customer == null){
          try{
            GenericDelegator delegator = getDelegator();
            // findByPrimaryKeyCache serves the Customer from the delegator's entity cache when it
            // is there. A GenericEntityException is ignored and leaves the field null.
            customer = (CustomerValue)delegator.findByPrimaryKeyCache("Customer", MapMaker.get("customerCode", getString("customerCode")));
          }catch(GenericEntityException e){}
       }
       return customer;
    }
	/**
	 * Returns null when no future balance was set; otherwise returns the value formatted with the
	 * localization currency format.
	 */
	public String getFutureBalanceFmt() {
		NumberFormat fmt = getLocalizationUtils().getCurrencyFormat();
		if(getFutureBalance() != null)
			return fmt.format(getFutureBalance());
		return null;
	}

  public String getName1(){
      CustomerValue customer = null;
      try{
         GenericDelegator delegator = getDelegator();
         customer = ((CustomerValue)delegator.findByPrimaryKeyCache("Customer", MapMaker.get("customerCode", getString("customerCode"))));
      }catch(GenericEntityException e){}
      if(customer != null)
         return customer.getString("name1");
      return null;
  }     

  public String getTermsDescription(){
      CustomerValue customer = null;
      try{
         GenericDelegator delegator = getDelegator();
         customer = ((CustomerValue)delegator.findByPrimaryKeyCache("Customer", MapMaker.get("customerCode", getString("customerCode"))));
      }catch(GenericEntityException e){}
      if(customer != null)
         return customer.getString("termsDescription");
      return null;
  }

  /**
   * Phone numbers are not read from the customer here; both phone getters always return null.
   */
  public String getPhone1(){
      return null;
  }

  public String getPhone2(){
      return null;
  }

  // Returns zero rather than null when the customer cannot be found
  public Double getCustomerBalance() {
      CustomerValue customer = null;
      try{
         GenericDelegator delegator = getDelegator();
         customer = ((CustomerValue)delegator.findByPrimaryKeyCache("Customer", MapMaker.get("customerCode", getString("customerCode"))));
      } catch(GenericEntityException e){}
      if(customer != null) {
          return customer.getArBalance();
      }
      return new Double(0);
  }

}
