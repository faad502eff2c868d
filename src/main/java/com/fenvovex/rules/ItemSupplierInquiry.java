/*
 * Rule subclass whose only code passes the rule name and delegator to Rule.
 */
package com.fenvovex.rules;

import org.ofbiz.entity.GenericDelegator;

public class ItemSupplierInquiry extends Rule
{
   
   public ItemSupplierInquiry(String ruleName, GenericDelegator delegator)
   {
      super(ruleName, delegator);
   }
}
