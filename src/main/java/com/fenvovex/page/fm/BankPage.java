/*
 * Maintains the list of bank accounts, which are Bank rows filtered by accountType, plus one Bank
 * value being edited. Setting the delegator turns off select-all on startup and runs init, which
 * loads the accountType "B" rows and sorts them with the inherited comparator. initResultList
 * reloads the list for bank or credit mode instead. The mode is held in this class and drives the
 * four mode flags, and getVendorName resolves the vendor of the inherited current value.
 */
package com.fenvovex.page.fm;

import com.fenvovex.page.Maint;
import com.fenvovex.rules.BankValue;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;
import org.ofbiz.entity.condition.EntityExpr;
import org.ofbiz.entity.condition.EntityJoinOperator;

public class BankPage extends Maint
{
    public final static String module = BankPage.class.getName();

    public BankPage() {
        super();
        tableName = "Bank";
    }
    public BankValue bank = null;

    public BankValue getBank() {
        // Created lazily as an empty Bank value from the delegator, so a caller always gets a
        // non-null value to fill. clearBank makes the next call create a fresh one, and the
        // delegator must be set before the first call.
        if (bank == null)
        {
            Map m =  new HashMap();
            bank = (BankValue) this.getDelegator().makeValue("Bank", m);
        }
        return bank;
    }
    public void clearBank() { bank = null;}
    public void setBank(BankValue b) { bank = b;}

    public static final int BANK_NEW_MODE = 1;
    public static final int BANK_UPDATE_MODE = 2;
    public static final int CREDIT_MODE = 3;
    public static final int CREDIT_UPDATE_MODE = 4;
    /**
     * Kept here because getMode and setMode are overridden, so the mode flags below read this
     * field; a new page starts in bank-entry mode.
     */
    private int mode =       BANK_NEW_MODE;

    @Override
    public int getMode() { return mode;}
    @Override
    public void setMode(int mode) {this.mode = mode;}


     public void setDelegator(GenericDelegator newDelegator)
          {
              // Runs init as soon as the delegator arrives, so the list is loaded before first
              // use. init's checked entity exception is rethrown unchecked because this setter
              // does not declare it.
              super.setDelegator(newDelegator);
              this.setSelectAllOnStartup(false);
              try {
                  init();
              } catch (GenericEntityException e) {
                  throw new IllegalStateException(e);
              }
          }


    public void init()
        throws  org.ofbiz.entity.GenericEntityException
    {
         List conditions = new LinkedList();

         conditions.add(new EntityExpr("accountType", EntityJoinOperator.EQUALS, "B"));
         setCurrentConditions(conditions);
         refreshList();
         List l = this.getCurrentList();
         setCurrentList(l);
         if (l.size() > 0) {Collections.sort(l, this.getComparator());}
         System.out.println("in BankPage.java, init() is called");
    }

     public void initResultList(int mode)
        throws  org.ofbiz.entity.GenericEntityException
    {
         List conditions = new LinkedList();
         // BANK_NEW_MODE selects accountType "B" and CREDIT_MODE selects "C". Any other mode,
         // including the two update modes, leaves accountType null and builds the condition with
         // null. The list is then reloaded and sorted as in init.
         String accountType = null;
         if ( mode == BANK_NEW_MODE)
            accountType = "B";
         else if (mode == CREDIT_MODE)
            accountType = "C";
         conditions.add(new EntityExpr("accountType", EntityJoinOperator.EQUALS, accountType));
         setCurrentConditions(conditions);
         refreshList();
         List l = this.getCurrentList();
         setCurrentList(l);
         if (l.size() > 0) {Collections.sort(l, this.getComparator());}
    }

       public boolean getIsBankAccountMode() { return(this.getMode() == BANK_NEW_MODE);}
       public boolean getIsBankAccountUpdateMode() { return(this.getMode() == BANK_UPDATE_MODE);}
       public boolean getIsCreditMode() { return(this.getMode() == CREDIT_MODE);}
       public boolean getIsCreditUpdateMode() { return(this.getMode() == CREDIT_UPDATE_MODE);}

       private String vendorCode;
       public String getVendorCode()
       {
           return vendorCode;
       }
       public void setVendorCode(String vendorCode)
       {
           this.vendorCode = vendorCode;
       }

       private String vendorDescription;
       public String getVendorDescription()
       {
           return vendorDescription;
       }
       public void setVendorDescription(String vendorDescription)
       {
           this.vendorDescription = vendorDescription;
       }

       public String getVendorName()
       {
           // Returns "" when there is no current value or no Vendor row matches its vendorCode;
           // this page's own vendorCode field is not consulted.
           String vendorName = "";
           GenericValue value = this.getCurrentValue();
           if (value != null)
           {
              GenericValue vendor = getDatabaseUtil().getJustOne("Vendor", "vendorCode", value.getString("vendorCode"));
              if (vendor != null)
                 vendorName = vendor.getString("name");
           }
           return vendorName;
       }

}
