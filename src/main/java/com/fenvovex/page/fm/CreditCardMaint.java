/*
 * Holds a customer value and checks a card expiry date text against the current month.
 */
package com.fenvovex.page.fm;

import com.fenvovex.page.Maint;
import com.fenvovex.util.FeedBack;
import com.fenvovex.util.FeedBackMessage;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.ofbiz.entity.GenericValue;

public class  CreditCardMaint extends Maint {

    public CreditCardMaint()
    {
        super();
    }
     GenericValue customer = null;
     public GenericValue getCustomer() { return customer;}
     public void setCustomer(GenericValue customer) { this.customer = customer;}

     public FeedBack checkExpiryDate (String fieldName, String date, FeedBack feedBack) {
     // The whole string must be two digits, a slash and four digits, and date must not be null.
     // Errors go into the given feedBack under fieldName, which is returned unchanged when the
     // date is valid.
     if (!date.matches( "([0-9][0-9]/[0-9][0-9][0-9][0-9])"))
         feedBack.addKeyedMessage(fieldName, new FeedBackMessage("generic.error.invaiid.expirydate",FeedBackMessage.ERROR));
     else
      {
         Calendar calendar = new GregorianCalendar();
         int businessYear = calendar.get(Calendar.YEAR);
         // Calendar months count from 0, hence the +1. Example: in month 5 of year Y, "04/Y" is
         // expired, while "05/Y" and any later year pass; "00" or "13" fails as invalid.
         int businessMonth = calendar.get(Calendar.MONTH)+1;
         int month = Integer.parseInt(date.substring(0,2));
         int year = Integer.parseInt(date.substring(3,7));
         if (month < 1 || month > 12)
             feedBack.addKeyedMessage(fieldName, new FeedBackMessage("generic.error.invaiid.expirydate", FeedBackMessage.ERROR));
         else if (year < businessYear)
             feedBack.addKeyedMessage(fieldName, new FeedBackMessage("generic.error.expired.expirydate",FeedBackMessage.ERROR));
         else if (year == businessYear && month < businessMonth)
             feedBack.addKeyedMessage(fieldName, new FeedBackMessage("generic.error.expired.expirydate",FeedBackMessage.ERROR));
      }
     return feedBack; 
 }

}
