package com.fenvovex.page.sop;

import com.fenvovex.page.SummaryPage;
import com.fenvovex.rules.BaseValue;
import com.fenvovex.rules.PoRequestValue;
import com.fenvovex.util.JspFunctions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.ofbiz.entity.GenericDelegator;

/**
 * Summary page for PO request rows: it keeps the sort order, computes column totals, and sets up
 * the report parameters and CSV columns.
 */
public class PORequestPage extends SummaryPage 
{
    private LinkedList orderByList = new LinkedList ();
    private String tableSortOption = "warehouseCode";
    private boolean postTransactionFlag = false;;
    public PORequestPage() {
	}
	/**
     * @return tableSortOption
     */
    public String getTableSortOption() {
        return tableSortOption;
    }

    /**
     * Accepts a String value of 1 or 2 and sets the 
     * orderByList.  If an empty or non-numeric value is
     * passed the 2nd option is set; any other number
     * leaves the orderByList empty.
     * 
     * @param option
     */
    public void setOrderByList( String option ) 
    {
    	// The default of 2 stays when the option is null or empty, or when parseInt fails, because
    	// the catch leaves it unchanged.
    	int sortOption = 2;
    	if( option == null || option.equals("") )
    	{
    		sortOption = 2;
    	}
    	else
    	{
        	try
        	{
        		sortOption = Integer.parseInt(option);
        	}
        	catch( NumberFormatException ex )
        	{
        		System.err.println(">> Number Format Exception");
        	}
    	}
    	// The list is cleared before the switch so repeated calls never stack keys. A number other
    	// than 1 or 2 leaves it empty and keeps the previous tableSortOption.
    	orderByList.clear();
    	switch( sortOption ) 
        {
	        case 1: 
	        {
	        	orderByList.add("divisionCode");
	        	orderByList.add("warehouseCode");
	        	orderByList.add("itemCode");
	        	tableSortOption = "divisionCode";
	        	break;
	        }
	        case 2: 
	        {
	        	orderByList.add("warehouseCode");
	        	orderByList.add("itemCode");
	        	tableSortOption = "warehouseCode";
	        	break;
	        }
        }
    }
    
	/**
	 * @return the orderByList
	 */
    public LinkedList getOrderByList() {
		return orderByList;
	}
    
    /**
	 * Calculates the total quantity needed of the
	 * items in the current list.
	 * @return total
	 */
    public Double getTotalQuantityNeeded() {
    	List list = getCurrentList();
    	// Returns 0.0 for an empty list. Every row is cast to PoRequestValue, so a row of another
    	// type throws ClassCastException.
    	Double total = 0.0;
    	for ( int i = 0; i < list.size(); i++ )
    	{
    		PoRequestValue value = (PoRequestValue) list.get(i);
    		total = total + value.getAsDouble("neededQuantity");
    	}
    	return total;
    }
    
    public void setPostTransactionFlag(boolean flag){
    	postTransactionFlag = flag;
    }
    
    public boolean getPostTransactionFlag(){
    	return postTransactionFlag;
    }
   
	@Override
	public void setCurrentList( List l ) 
	{
		// Call super method
		super.setCurrentList( l );
		
		// Set parameters for Jasper report.
		// Format is (title, parameterObject)
		SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yy hh:mm:ss");
		// These parameters are rebuilt on every list change, so the time stamp matches the latest
		// query.
		addParameter("companyInfo", getCompanyInfo());
		addParameter("dateAndTime", dateformat.format(new Date()));

		// Get query conditions
		List conditionList = getCurrentConditions();
		// The string starts with "*" and each condition is followed by ", ". For example,
		// conditions A and B give "*A, B, ".
		String conditions = "*";
		for ( int i = 0; i < conditionList.size(); i++ ) {
			conditions += conditionList.get(i).toString() + ", ";
		}
		if ( conditionList.size() > 0 ) {
			conditions.replace(conditions.charAt(conditions.lastIndexOf(","))
					, '.');
		}
		addParameter("queryCondition", conditions);
		// Get order by conditions
		List<?> orderByList = getOrderByList();
		// Same layout without the leading "*". Sort option 2 gives "warehouseCode, itemCode, ".
		String orderBy = "";
		for ( int i = 0; i < orderByList.size(); i++ ) {
			orderBy += orderByList.get(i).toString() + ", ";
		}
		if ( orderByList.size() > 0 ) {
			orderBy.replace(orderBy.charAt(orderBy.lastIndexOf(","))
					, '.');
		}
		addParameter("orderBy", orderBy);
	}
	
	/**
	 * Calculates the total unit cost of the items
	 * in the current list.
	 * 
	 * @return total
	 */
	public Double getTotalUnitCost()
	{
		List list = getCurrentList();
		// Adds unitCost once per row, not multiplied by neededQuantity. Returns 0.0 for an empty
		// list.
		Double total = 0.0;
		for ( int i = 0; i < list.size(); i++ )
		{
			BaseValue value = (BaseValue) list.get(i);
			total = total + value.getAsDouble("unitCost");
		}
		return total;
	}
	
    /**
     * Portrait layout. The CSV columns are set here together with the report file.
     */
    public void setReportFile()
    {
        setLandscape(false);
    	setReportFileName("poRequestReport.jasper");
		setAllCsvFields();
    }

    @Override
    public void setDelegator( GenericDelegator delegator ) 
    {
    	super.setDelegator(delegator);
        // These report settings are assigned after the super call, so they hold once the delegator
        // is in place.
        this.reportType = "poRequestReport";
        this.outputType = "B";
        this.faxOk = "Y";
    }
    
    /**
     * Sets up the List of the Report Value Objects
     * that will be included in the CSV file.
     */
    public void setAllCsvFields() {
		// The order of this list is the column order in the CSV file. Only quantity and cost carry
		// a display format.
		List l = new ArrayList();
		l.add(setCsvField("customerCode"));
		l.add(setCsvField("customerName"));
		l.add(setCsvField("poNumber"));
		l.add(setCsvField("warehouseCode"));
		l.add(setCsvField("divisionCode"));
		l.add(setCsvField("orderCode"));
		l.add(setCsvField("lineNumber"));
		l.add(setCsvField("operatorLoginName"));
		l.add(setCsvField("itemCode"));
		l.add(setCsvField("itemDescription"));
		l.add(setCsvField("neededQuantity",
				"neededQuantity", null, 
				JspFunctions.QUANTITY));
		l.add(setCsvField("unitCost",
			"unitCost", null, 
			JspFunctions.COST));
		setCsvFields(l);
	}
}
