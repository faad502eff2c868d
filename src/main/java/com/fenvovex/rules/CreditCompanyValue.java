/*
 * Credit company value that formats card numbers for display and adds its displayName to JSON
 * output.
 */
package com.fenvovex.rules;

import com.fenvovex.util.JspFunctions;

import java.util.List;

import org.ofbiz.entity.GenericEntityException;

public class CreditCompanyValue extends BaseValue {
  public CreditCompanyValue() {
    super();
  }

  /**
   * Keeps only the last displayDigits characters of the number after JspFunctions.getJustNumbers;
   * a missing displayDigits, or one larger than the length, returns the whole result. For 16
   * characters and a displayDigits of 4, substring(12) gives the last four. Any exception, such as
   * a non-numeric displayDigits, is printed and yields an empty string.
   */
  public String getCreditCardNumberTrimmed(String creditCardNumber)throws GenericEntityException{
    try {
     String creditCardNumberJustNumbers = JspFunctions.getJustNumbers(creditCardNumber);
     int length = creditCardNumberJustNumbers.length();
     String digits = getString("displayDigits");
     int displayDigits = length;
     if (digits != null) displayDigits = Integer.parseInt(digits);
     if (displayDigits > creditCardNumberJustNumbers.length()) return creditCardNumberJustNumbers; //length is wrong somehow
     return creditCardNumberJustNumbers.substring(length-displayDigits);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return "";
  }
  
  public String getDisplayName() {
    return getString("creditCompanyCode") + " - " + getString("name");
  }
  
  /**
   * Extends the parent's JSON element list with displayName, so the "code - name" label is
   * included when this value is serialized.
   */
  @Override
  public List getJSONElementList()throws GenericEntityException{
    List l = super.getJSONElementList();
    l.add("displayName");
    return l;
  }
  
}
