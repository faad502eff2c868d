/*
 * Checks credit card inputs, returning null when a value passes and an error FeedBackMessage
 * naming the value when it fails. One check looks up the credit company code by primary key; the
 * other runs the number through CheckCreditCard.isValid.
 */
package com.fenvovex.rules;

import com.fenvovex.util.CheckCreditCard;
import com.fenvovex.util.FeedBackMessage;
import com.fenvovex.util.MapMaker;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;

public class CreditCardRule extends Rule {

public CreditCardRule(String name, GenericDelegator delegator) {
	super(name, delegator);
}

/**
 * A lookup exception is swallowed, so a failed query reports the code as not found, the same as a
 * missing row.
 */
public FeedBackMessage getCreditCompanyCodeOk(String code) throws GenericEntityException {
  GenericValue value=null;
  try {
   value = getDelegator().findByPrimaryKey("CreditCompany", MapMaker.get("creditCompanyCode", code));
  } catch (GenericEntityException e) {
  }
  if (value == null) return new FeedBackMessage("generic.error.creditCardCodeNotFound", FeedBackMessage.ERROR, code);
  return null; 
}
  
 public FeedBackMessage getCompanyNumberOk(String code) {
   CheckCreditCard check = new CheckCreditCard();
   if (!check.isValid(code)) return new FeedBackMessage("generic.error.invalid.companyNumber", FeedBackMessage.ERROR, code);
   return null;
 }
}
