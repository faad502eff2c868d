/*
 * Backs the AP open item purge page: it tracks an initial or result mode, collects voucher
 * GenericValues, and configures the report and its CSV export. setDelegator names the report and
 * its output flags, and setCurrentList adds company info and a formatted business date as report
 * parameters.
 */
package com.fenvovex.page.ap;

import com.fenvovex.page.Page;
import com.fenvovex.util.JspFunctions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericValue;

public class ApOpenItemPurge extends Page
{
  /**
   * clearVoucherList swaps in a new list rather than emptying this one, so a list obtained earlier
   * from getCurrentVoucherList keeps its old entries.
   */
  private ArrayList currentVoucherList = new ArrayList();
  public static final int INITIAL_MODE = 1;
  public static final int RESULT_MODE = 2;
  private int mode = INITIAL_MODE;
  
  public int getMode()
    {
        return mode;
    }

    public void setMode( int mode )
    {
    	
        this.mode = mode;
    }
    
    /**
     * Only true for mode 1; any value other than 1 or 2 makes both mode getters false.
     */
    public boolean getInitialMode()
    {
        if( getMode() == INITIAL_MODE )
        {
            return true;
        }

        return false;
    }

    public boolean getResultMode()
    {
        if( getMode() == RESULT_MODE )
        {
            return true;
        }

        return false;
    }
  
  public ArrayList getCurrentVoucherList()
  {
    return currentVoucherList;
  }
  
  @Override
  public void setCurrentList(List list)
  {
      super.setCurrentList(list);
      
      // Pattern gives month/day/two-digit year with a 12-hour clock and no AM/PM marker.
      SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yy hh:mm:ss");

      addParameter( "companyInfo", getCompanyInfo() );
      addParameter( "dateAndTime", dateformat.format(getCompanyInfo().getBusinessDate()) );

  }
  
  @Override
  public void setDelegator(GenericDelegator delegator)
  {
      super.setDelegator(delegator);
      
      // Runs after the base delegator setup on every call.
      reportType = "apOpenItemPurge";
      outputType = "B";
      faxOk = "Y";
      textOk = "Y";
  }
  
 public void addToCurrentVoucherList(GenericValue voucher)
  {
    currentVoucherList.add(voucher);
  }
  


 public void clearVoucherList()
 {
   currentVoucherList = new ArrayList();
 }
  
  public int getCurrentVoucherListSize()
  {
    return currentVoucherList.size();
  }
  
  public void setReportFile() 
    {
        setReportFileName( "apOpenItemPurge.jasper" );
    }

  
  
  /**
   * Each entry pairs a CSV column name with a source property, such as vendor.name, and optionally
   * a JspFunctions format; invoiceCode uses the one-argument form.
   */
  public void setAllCsvFields(){
	    
	    List l = new ArrayList();
	    l.add(setCsvField("vendorCode", "vendorCode",null, null));
	    l.add(setCsvField("vendorName", "vendor.name", null, null));
	    l.add(setCsvField("voucherCode", "voucherNumber", null, null));
	    l.add(setCsvField("invoiceCode"));
	    l.add(setCsvField("dueDate"    , "dueDate", null, JspFunctions.DATE ));
	    l.add(setCsvField("invoiceAmount"    , "invoiceAmt", null, JspFunctions.CURRENCY ));
	    l.add(setCsvField("invoiceDate"    , "invoiceDate", null, JspFunctions.DATE ));
	    
	    setCsvFields(l);

	}

}
