/*
 * Holds what is needed to print one check and its voucher stub: the vendor or miscellaneous
 * vendor, the open items being paid, the check print register row, running check, discount and
 * gross amounts, and extra void check numbers. Open items are split into pages of
 * VOUCHERS_PER_PAGE or a caller-given size. pagesPrinted, advanced by incrementPagePrintCount(),
 * picks which slice the data source methods return and decides whether the current page prints as
 * void. The MICR line and check date come from the register row when one is set, otherwise from
 * values set directly.
 */
package com.fenvovex.page.ap;

import com.fenvovex.report.MapCollectionDataSource;
import com.fenvovex.rules.BankValue;
import com.fenvovex.rules.CheckPrintRegisterValue;
import com.fenvovex.rules.MiscVendorValue;
import com.fenvovex.rules.VendorValue;
import com.fenvovex.util.Address;
import com.fenvovex.util.JspFunctions;
import com.fenvovex.util.NumericToAlpha;
import com.fenvovex.util.SunbeltMap;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;

public class CheckElement
  extends SunbeltMap
{

  /**
   * With 15 per page, 31 open items need 3 pages.
   */
  public final static int VOUCHERS_PER_PAGE = 15;

  private VendorValue vendor;

  private MiscVendorValue miscVendor;

  private List apOpenItemList;

  private CheckPrintRegisterValue checkPrintRegister;

  private int pagesPrinted = 0;

  private double checkAmount = 0;
  private double discountAmount = 0;
  private double grossAmount = 0;

  private boolean voided   = false;

  private String checkNumber = null;
  private List voidCheckNumbers = new LinkedList();

  /**
   * "D" or null means descending; any other value is treated as ascending by isDescending().
   */
  private String checkPrintOrder = "D";
  private String checkDate = null;
  private String micrLine = null; //if this is set and checkPrintRegister is null, then this is strictly micrLine mode

private boolean checkAtTheBottom = false;

  /**
   * Sets the flag permanently and always returns true; from then on getVoidPage() counts one page
   * fewer as printed.
   */
  public boolean doCheckAtTheBottom()
  {
      checkAtTheBottom = true;
      return true;
  }

  public void setCheckPrintOrder(String _checkPrintOrder){checkPrintOrder = _checkPrintOrder;}

  public boolean isDescending()
  {
    if(checkPrintOrder == null || checkPrintOrder.equals("D")){return true;}
    return false;
  }

  public List getVoidCheckNumberList(){return voidCheckNumbers;}

  public void addAVoidCheckNumber(String _checkNumber){voidCheckNumbers.add(_checkNumber);}

  public boolean getIsVoided(){return voided;}
  public void    setIsVoided(boolean _voided){voided = _voided;}

  public void addToCheck(double _amount){checkAmount   =  checkAmount+_amount;}
  public double getCheckAmount(){return checkAmount;}

  public void addDiscountToCheck(double _discount){discountAmount = discountAmount+_discount;}
  public double getCheckDiscountAmount(){return discountAmount;}

  public void addGrossToCheck(double _gross){grossAmount = grossAmount+_gross;}
  public double getGrossAmount(){return grossAmount;}

  public boolean finishedPrinting()
  {
    // With no open items the page count is 0, so this is true before anything prints.
    if(pagesPrinted == getNumberOfPages())
    {
      return true;
    }

    return false;
  }

  public int getPagesPrinted(){return pagesPrinted;}

  public void incrementPagePrintCount(){pagesPrinted++;}

  public void setMiscVendor(MiscVendorValue _miscVendor){miscVendor = _miscVendor;}

  public void setVendor(VendorValue _vendor){vendor = _vendor;}

  public VendorValue getVendor(){return vendor;}

  public void setApOpenItemList(List _apOpenItemList){apOpenItemList = _apOpenItemList;}

  public List getApOpenItemList(){return apOpenItemList;}

  public void setCheckPrintRegister(CheckPrintRegisterValue _checkPrintRegister){checkPrintRegister = _checkPrintRegister;}

  public CheckPrintRegisterValue getCheckPrintRegister(){return checkPrintRegister;}

  public String getVendorName()
  {
    // The miscellaneous vendor name takes precedence over the regular vendor.
    if(miscVendor != null){return miscVendor.getString("vendorName");}
    if(vendor != null){return vendor.getString("name");}
    return "Unknown";
  }

  public String getVendorCode()
  {
      // Returns "9999999" whenever no regular vendor is set, even if a miscellaneous vendor is
      // set.
      if(vendor == null) {return "9999999";}
      return vendor.getString("vendorCode");
  }

  public boolean getVoidPage()
  {

    System.out.println("VOID PAGE: "+getNumberOfPages()+"  "+getPagesPrinted());
int addToPagePrint = 0;
if(checkAtTheBottom){addToPagePrint = -1;}

    // In descending order only the first counted page is not void; in ascending order only the
    // last is. Example: with 3 pages ascending and no bottom flag, pagesPrinted 2 gives 2 == 2, so
    // that page is not void.
    if(isDescending())
    {
      if(getPagesPrinted()+addToPagePrint == 0){return false;}
      return true;
    }
    else
    {
        //ForEx - if getNumberOfPages is 1, then on the first page return false
      if((getNumberOfPages()-1) == (getPagesPrinted()+addToPagePrint)){return false;}
      return true;
    }
  }
public int getNumberOfPages()
{
    return getVoucherPageNumber().intValue();
}

  public int getNumberOfChecksNeeded(boolean preNumberedChecks) //if a new check is required for each voucher page
  {
      // Pre-numbered stock needs one check per voucher page; otherwise one check covers every
      // page.
      if(preNumberedChecks)
      {
          return getNumberOfPages();
      }

      return 1;
  }

  public Integer getVoucherPageNumber()
  {
    // Rounds up by integer division, so 15 items give 1 page and 16 give 2. The open item list
    // must be set first.
    int numberOfPages = apOpenItemList.size()/VOUCHERS_PER_PAGE;
    if((apOpenItemList.size() % VOUCHERS_PER_PAGE) > 0){numberOfPages++;}

    return new Integer(numberOfPages);
  }

  public String getCheckNumber()
  {
    if(checkNumber == null)
    {
      // Stays unusable until setCheckNumber() is called.
      throw new IllegalStateException("Check Number Is Not Yet Set.");
    }
    return checkNumber;
  }

  public void setCheckNumber(String _checkNumber){checkNumber = _checkNumber;}

  public String getBankCode()
  {
    // Requires a check print register row; in MICR-only mode there is none.
    return checkPrintRegister.getString("bankCode");
  }

  public String getAlphaCheckAmount()
  {
    getCheckPrintRegister();
    String number = NumericToAlpha.convertToAlpha(getCheckAmount());
    // Prefixes "**" to the trimmed words and passes 79 minus that length to charFill with "*" as
    // the fill character.
    number = "**"+number.trim();

    number = JspFunctions.charFill(number,"*",79-number.length());

    return number;
  }

  public String getMicrLine() throws GenericEntityException
  {
    if(checkPrintRegister != null)
    {
       return checkPrintRegister.getMicrLine();
    }


    return micrLine;
  }

  public void setMicrLine(String _micrLine){micrLine = _micrLine;}

  public String getCheckDate()
  {
    if(checkPrintRegister != null)
    {
      return JspFunctions.fmtDate(checkPrintRegister,"checkDate");
    }

      return checkDate;
  }

  public void setCheckDate(Date _checkDate,GenericDelegator delegator)
  {
    checkDate = JspFunctions.fmtDateD(_checkDate,delegator);
  }

    public String getCheckFlag()
    {
        return checkPrintRegister.getString("checkFlag");
    }

  public MapCollectionDataSource getApOpenItemDataSource()
  {
    System.out.println("DATA SOURCE 1");

    List subList = new LinkedList();

    List apOpenItemList = getApOpenItemList();

    // The slice starts after the pages already printed, so pagesPrinted 1 covers items 15 to 29,
    // and the end is clipped to the list size.
    int startIndex = VOUCHERS_PER_PAGE*getPagesPrinted();
    int endIndex   = startIndex+VOUCHERS_PER_PAGE;
    if(endIndex > apOpenItemList.size()){endIndex = apOpenItemList.size();}

    System.out.println("LIST SIZE: "+apOpenItemList.size()+" "+startIndex+" "+endIndex);

    for(int i=startIndex;i<endIndex;i++)
    {
      subList.add(apOpenItemList.get(i));
    }

    return new MapCollectionDataSource(subList);
  }

    public CheckElement getMe()
    {
        return this;
    }

  public MapCollectionDataSource getApOpenItemDataSource(int vouchersPerPage)
  {
    System.out.println("DATA SOURCE 1");

    List subList = new LinkedList();

    List apOpenItemList = getApOpenItemList();

    // Unlike the other overload, this does not clip the end. Example: per page 10, printed 2, size
    // 23 gives indices 20 to 29, where 20 to 22 are real and seven are empty HashMaps.
    int startIndex = vouchersPerPage*getPagesPrinted();
    int endIndex   = startIndex+vouchersPerPage;

    System.out.println("LIST SIZE: "+apOpenItemList.size()+" "+startIndex+" --> "+endIndex+"  perpage: "+vouchersPerPage+"  printed: "+getPagesPrinted());

    //pad the page with empty maps past the end of the list
    for(int i=startIndex;i<endIndex;i++)
    {
        Object o = new HashMap();

        if(apOpenItemList.size() > i)
        {
            o = apOpenItemList.get(i);}

            subList.add(o);
        }

    return new MapCollectionDataSource(subList);
  }
  
  /**
   * Cached after the first successful lookup by getVendorAddress().
   */
  Address vendorAddress = null;

  public Address getVendorAddress()
  {
    if(vendorAddress != null) {return vendorAddress;}

    // Builds the address from the miscellaneous vendor if present, else from the vendor. When
    // neither is set it returns null, and nothing is cached.
    if(miscVendor != null)
    {
      vendorAddress = new Address(miscVendor);
      return vendorAddress;
    }
    else if(vendor != null)
    {
      vendorAddress = new Address(vendor);
    }

    return vendorAddress;
  }

  public BankValue getBank()
   throws GenericEntityException
  {
     // Loads the Bank related to the register row through the entity cache, so the register row
     // must be set.
     BankValue bank = (BankValue) checkPrintRegister.getRelatedOneCache("Bank");
     return bank;
  }

  public Map getCheckRange()
   throws GenericEntityException
  {
     Map returnMap = new HashMap();

     // Non-numeric check numbers throw NumberFormatException.
     long minCheckNumber = Long.parseLong(getCheckNumber());
     long maxCheckNumber = minCheckNumber;

     long tmpCheckNumber = 0;

     // Example: check 1005 with voids 1003 and 1004 gives a minimum of 1003 and a maximum of 1005,
     // which the bank then formats.
     for(int i=0;i<voidCheckNumbers.size();i++)
     {
         tmpCheckNumber = Long.parseLong((String) voidCheckNumbers.get(i));

         if(tmpCheckNumber < minCheckNumber)
             minCheckNumber = tmpCheckNumber;

         if(tmpCheckNumber > maxCheckNumber)
             maxCheckNumber = tmpCheckNumber;
     }

     BankValue bank = getBank();

     returnMap.put("minCheckNumber",bank.formatCheckNumber(minCheckNumber));
     returnMap.put("maxCheckNumber",bank.formatCheckNumber(maxCheckNumber));

     return returnMap;
  }
}
