package com.fenvovex.page.ap;

import com.fenvovex.page.GroupSummaryPage;
import com.fenvovex.page.SummaryPage;
import com.fenvovex.rules.ApHistoryViewValue;
import com.fenvovex.rules.BaseValue;
import com.fenvovex.util.JspFunctions;
import com.fenvovex.util.MiscUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;

public class HistoryFileSearchPage extends SummaryPage 
{
	// the SearchOption gives you the option to chose which tab of the search page is in use.
	// the SearchOption is neccessary because the setSortOption method needs to know which tab the user is on because the indexes for
	// the SortOption numbers change for each tab.
 
	private int searchOption = 1;
	public static final int EXPENSE_SEARCH_OPTION = 1;
	public static final int CHECK_SEARCH_OPTION = 2;
	public static final int VOIDS_SEARCH_OPTION = 3;
	
	 
	private boolean showDescription = false;
	
	private LinkedList orderByList = new LinkedList();
	public int sortOption = 1;
	private String tableSortOption = "VendorCode";
	
	// an easy way to view the search criteria seperately
	public String query = "";
	public String orderSet = ""; 
	
	// keeps track if we want to check for description in the summary
	private Boolean ifQueryInvoiceDescription = false;

	public String getTableSortOption()
	{
		return tableSortOption;
	}
	public int getSortOption()
	{
		return sortOption;
	}
	
	public String getInvDescOption() 
	{
	    return showDescription ? "Y" : "N";
	}
	
	public boolean getShowDescription() 
	{
	    return showDescription;
	}
	
	public void setInvDescOption(String mode) 
	{
		if (mode != null && mode.equalsIgnoreCase("Y")) 
		{
	        showDescription = true;
	    } 
		else 
		{
	        showDescription = false;
	    }
	}
	
	public int getSearchOption()
	{
		return searchOption;
	}
	public void setSearchOption(int option) 
	{
		searchOption = option;
	}
 
	// builds the order by list for the current search option; the meaning of each sort option number
	// depends on the search option
	public void setSortOption(String option) 
	{
		// A null or empty option, or one that does not parse, keeps the previous sortOption, so
		// the order by list is rebuilt from the last good value.
		if (option != null && ! option.equals("")) 
		{
			try 
			{
				sortOption = Integer.parseInt(option);
		    } 
			catch (NumberFormatException ex) 
		    {
				System.err.println(">> Number Format Exception");
			}
		}
		
		// clear the order by list of any previous values
		orderByList.clear();
		
		if (searchOption == EXPENSE_SEARCH_OPTION) 
		{
			switch (sortOption) 
			{
		        case 1: //Vendor, invoice date
		        	
		        	orderByList.add("vendorCode");
		        	orderByList.add("invoiceDate");
		            tableSortOption = "vendorCode";
		        	break;
		        case 2: //Vendor, voucher
		        	orderByList.add("vendorCode");
		        	orderByList.add("voucherCode");
		            tableSortOption = "vendorCode";
		            break;
		        case 3: // Vendor, GL
		        	orderByList.add("vendorCode");
		        	orderByList.add("accountNumber");
		            tableSortOption = "vendorCode";
		            break;
		        case 4: //GL, fiscal year, fiscal period
		        	
		        	orderByList.add("accountNumber");
		        	orderByList.add("fiscalYear");
		        	orderByList.add("fiscalPeriod");
		            tableSortOption = "accountNumber";
		        	
		        	
		        	break;
		        
		        case 5: // GL, vendor
		        	orderByList.add("accountNumber");
		        	orderByList.add("vendorCode");
		            tableSortOption = "accountNumber";
		            break;
		        
		        case 6: // Vendor name, invoice amount
		        	
		        	orderByList.add("vendorName");
		        	// Only this entry sorts descending; the DESC suffix is passed along as part of
		        	// the field string.
		        	orderByList.add("invoiceAmount DESC");
		            tableSortOption = "vendorName"; 
		            break;
		            
		        case 7: //Vendor name, voucher
		        	orderByList.add("vendorName");
		        	orderByList.add("voucherCode");
		            tableSortOption = "vendorName";
		            break;
		        case 8: //Vendor name, invoice
		        	orderByList.add("vendorName");
		        	orderByList.add("invoiceCode");
		            tableSortOption = "vendorName";
		            break;
		            
		        // An unknown sort number leaves the order by list empty and keeps the previous
		        // tableSortOption.
		        default:
		        	break;
		    }
		}
		else if (searchOption == CHECK_SEARCH_OPTION)
		{
			switch (sortOption) 
			{
		  		case 1: // check num
		  			orderByList.add("checkNumber");
		  			tableSortOption = "checkNumber";
		  			break;
		  		case 2: // vendor
		  			orderByList.add("vendorCode");
		  			orderByList.add("checkNumber");
		  			tableSortOption = "vendorCode";
		  			break;
		  		case 3: // division
		  			orderByList.add("divisionCode");
		  			orderByList.add("checkNumber");
		  			tableSortOption = "divisionCode";
		  			break;
		  		case 4:
		  			orderByList.add("divisionCode");
		  			orderByList.add("vendorCode");
		  			orderByList.add("checkNumber");
		  			tableSortOption = "divisionCode";
		  			break; 
				case 5: // bank
					orderByList.add("bankCode");
		  			orderByList.add("checkNumber");
		  			tableSortOption = "bankCode";
		  			break;
		  		default:
		  	        break; 
		  }
		}
		else if (searchOption == VOIDS_SEARCH_OPTION)
		{
			switch (sortOption) 
			{
		  		case 1: //invoice description
		  			orderByList.add("invoiceDescription");
		  			tableSortOption = "invoiceDescription";
		  			break;
		  		case 2: // vendor
		  			orderByList.add("vendorCode");
		  			orderByList.add("invoiceDescription");
		  			tableSortOption = "vendorCode";
		  			break;
		  		case 3: // division
		  			orderByList.add("divisionCode");
		  			orderByList.add("invoiceDescription");
		  			tableSortOption = "divisionCode";
		  			break;
		  		case 4:
		  			orderByList.add("divisionCode");
		  			orderByList.add("vendorCode");
		  			orderByList.add("invoiceDescription");
		  			tableSortOption = "divisionCode";
		  			break;
		  		default:
		  	        break; 
		  }
		}
	}

	public LinkedList getOrderByList() 
	{
		return orderByList;
	}
	// return the first field in the summary field list.  This is the one used for main list page
	public String getSortField()
	{
		// Takes the first dash-separated field, so "fiscalYear-fiscalPeriod" sorts by fiscalYear.
		// Throws if summaryField is null.
		return (String) getSummaryFieldList(getString("summaryField")).get(0);
	}

	// splits a dash-separated summary field string into its fields
	public List getSummaryFieldList(String summaryFields)
	{
		// An input without a dash gives a one-element list; an empty string gives a list holding
		// one empty string.
		String[] temp =  summaryFields.split("-");
		List summaryFieldList = new LinkedList();
		for (int i=0; i<temp.length;i++)
		{
			summaryFieldList.add(temp[i]);
		}
		return summaryFieldList;
	}

	// get the sum for all invoices currently on the page
	public double getInvoiceTotal() 
	{

		List list = getCurrentList();
		double total = 0.0;
		for (int i = 0; i < list.size(); i++) 
		{
			Map value = (Map)list.get(i);
			// Unlike the other totals, this reads rows as maps and unboxes invoiceAmount directly,
			// so a null amount throws.
			total += (Double)value.get("invoiceAmount");		
		}
		return total;
	}
	
	// get the sum of all discounts on this page
	public double getDiscountTotal() 
	{
		List list = getCurrentList();
		double total = 0.0;
		for (int i = 0; i < list.size(); i++) 
		{
			ApHistoryViewValue value = (ApHistoryViewValue) list.get (i);
			total += value.getAsDouble("discountAmount");
		}
		return total;
	}
	
	// get the sum for all checks on the current page
	public double getCheckAmountTotal() 
	{
		List list = getCurrentList();
		double total = 0.0;
		for (int i = 0; i < list.size(); i++) 
		{
			ApHistoryViewValue value = (ApHistoryViewValue) list.get(i);
			total += value.getAsDouble("checkAmount");
		}
		return total;
	}
	
	// count the distinct checks on this page: check numbers for the checks search,
	// invoice descriptions for the voids search
	public int getTotalChecks()
	{
		List list = getCurrentList();
		HashSet totalChecks = new HashSet();
		// Duplicates collapse in the set, so several invoices paid by one check count once; for
		// the expense tab the count is always zero.
		if (searchOption == 2)
		{
			for (int i = 0; i < list.size(); i++) 
			{
				BaseValue value = (BaseValue) list.get(i);
				totalChecks.add(value.getString("checkNumber"));
			}
		}
		else if (searchOption == 3)
		{
			 
			for (int i = 0; i < list.size(); i++) 
			{
				ApHistoryViewValue value = (ApHistoryViewValue) list.get(i);
				totalChecks.add(value.getString("invoiceDescription"));
			}
		}
		return totalChecks.size();
	}
	
	public int getTotalInvoices() 
	{
		List list = getCurrentList();
		return list.size();
	}
	
	
	// get/set detailed list to "detailedList" 
	// and summary list to "summaryList" for exporting to CSV
	public void setDetailList(List detailList) 
	{
		put("detailedList", detailList);
	}
	
	// should get detailed result list in csv
	public List getLastDetailList() 
	{
		return (List) get("detailedList");
	}
	
	// should set summary result list
	public void setSummaryList(List summaryList) 
	{
		put("summaryList", summaryList);
	}
	
	// should get summary result list in csv
	public List getLastSummaryList() 
	{
		return (List) get("summaryList");
	}

	@Override
	public void setCurrentList(List l)
	{
		super.setCurrentList(l);
		// Totals are computed after super.setCurrentList so they read the new list, and each row
		// gets the sort option so it can present itself for the chosen sort.
		if (getSearchOption() == CHECK_SEARCH_OPTION || getSearchOption() == VOIDS_SEARCH_OPTION)
		{
			addParameter("totalChecks", new Integer(getTotalChecks()));
			addParameter("totalInvoices",new Integer(getTotalInvoices()));
			for (int i = 0; i < l.size(); i++) 
			{
				ApHistoryViewValue value = (ApHistoryViewValue) l.get(i);
				value.setSortOption(sortOption);
			}
		}
		SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yy");
		addParameter("companyInfo", this.getCompanyInfo());
		addParameter("dateAndTime", getLocalizationUtils().getDateFormat8Chars().format(getCompanyInfo().getBusinessDate()) + " " +
									getLocalizationUtils().getTimeFormat().format ( new Date()));
		addParameter("includeDesc", new Boolean(this.showDescription));
		addParameter("summaryFieldName", this.getSummaryField());
		
	}
	
	

	public void setReportFile() 
	{
		
		if (getSearchOption() == CHECK_SEARCH_OPTION)
		{
			reportType = "apHistoryCheck";
		}
		else if (getSearchOption() == VOIDS_SEARCH_OPTION)
		{
			reportType = "apHistoryCheckVoid";
		}
		else
		{
			reportType = "apHistory";
		}
		// Mode 3 is the summary view, which picks its report by summary field; any other summary
		// field leaves the file name unchanged.
		if (getMode() == 3) // summary
		{ 
			setLandscape(false);
			if (getSearchOption() == EXPENSE_SEARCH_OPTION)
				setReportFileName("apExpenseHistorySummary.jasper");
			else if (getSummaryField().equals("vendorCode"))
	    		setReportFileName("apHistorySummary_vendor.jasper");
			else if (getSummaryField().equals("checkNumber"))
				setReportFileName("apHistorySummary_checkNum.jasper");
			else if (getSummaryField().equals("divisionCode"))
				setReportFileName("apHistorySummary_division.jasper");
			else if (getSummaryField().equals("bankCode"))
				setReportFileName("apHistorySummary_bankCode.jasper");
				
		}
	    else
	    {
	    	setLandscape(true);
	    	if (getSearchOption() == EXPENSE_SEARCH_OPTION)
	    	{
	    		setLandscape(true);
	    		// Sort options 4 and 5 are the GL-first orders of the expense tab, so they use the
	    		// GL layout.
	    		if (getSortOption() == 4 || getSortOption() == 5)
	    		{
	    			setReportFileName("apExpenseHistoryGL.jasper");
	    		}
	    		else
	    		{
	    			setReportFileName("apExpenseHistory.jasper");
	    		}
	    	}
	    	else if (getSearchOption() == CHECK_SEARCH_OPTION)
	    	{
	    		setLandscape(false);
	    		setReportFileName("apCheckHistory.jasper");
	    		// Sort 3 and 4 both lead with division, so they share the division layout; sort 1
	    		// and 2 keep the default.
	    		if (sortOption == 3 || sortOption == 4)
	    		{
	    			setReportFileName("apCheckHistoryDivision.jasper");
	    		}
	    		else if  (sortOption == 5)
	    		{
	    			setReportFileName("apCheckHistoryBank.jasper");
	    		}
	    	}
	    	else if (getSearchOption() == VOIDS_SEARCH_OPTION)
	    	{
	    		setLandscape(false);
	    		setReportFileName("apVoidsHistory.jasper");
	    		// Sort 2 gives the same file as the default, as do sort 1 and unknown numbers.
	    		if (sortOption == 2)
		    		setReportFileName("apVoidsHistory.jasper");
	    		else if (sortOption == 3)
	    			setReportFileName("apVoidDivCheck.jasper");
	    		else if (sortOption == 4)
	    			setReportFileName("apVoidDivVendorCheck.jasper");
	    	}
	    }
	    
	    
	}
	
	public void setDelegator(GenericDelegator delegator) 
	{
	    super.setDelegator(delegator);
	    // The expense report type is the default until setReportFile picks one by tab.
	    reportType = "apHistory";
	    outputType = "B";
	    faxOk = "Y";
	}

	public void setIfQueryInvoiceDescription(Boolean ifQuery)
	{
		ifQueryInvoiceDescription = ifQuery;
	}
	
	public Boolean getIfQueryInvoiceDescription()
	{
		return ifQueryInvoiceDescription;
	}
	
	public void setQuerySet(List l) 
	{ 
		// Builds "a, b, c;" from the list; an empty list gives an empty string. The field is
		// cleared afterwards so the next call does not append to this one.
		if (l.size() == 0)
		{
			query = "";
		}
		else
		{
		    for(int count = 0; count < l.size() - 1; count++) 
		    {
		    	query = query + l.get(count) + ", ";
		    }
		    query = query + l.get(l.size()-1) + ";"; 
		}
		 
		addParameter("querySet", query);
		
		// need to reset the query string each time
		query = "";
	} 
	
	
	public void setOrderSet(List l) 
	{ 
		// Each entry is followed by ", ", so two fields give "a, b, " with a trailing separator.
		for(int count = 0; count < l.size(); count++) 
	    {
			orderSet = orderSet + l.get(count) + ", ";
	    }
		addParameter("orderSet", orderSet);
		
		// need to reset the orderSet string each time
		orderSet = "";
	}
	
	
	
	private GroupSummaryPage groupSummary = new GroupSummaryPage();
	/***
	 * return summary for invoice expense search
	 */
	
	public List getSummaryListForExpenseSearch(List groupFields)
	{
		
		
		List summarizedList = null;
		List detailedList = null;
		/***
		 * group by Vendor, then by GL account,
		 * sort the objects so that they would be ordered by group fields,
		 * If we don't use 'sortListOfMaps()' to order the maps, the GroupSummaryPage may break in getGroupMap
		 * Vendor A: GL 1 , GL2 
		 * Vendor B: GL 3
		 * Vendor A: GL 4
		 * 
		 * the group summary can't see vendor B in the middle of vendor A..
		 * */
		detailedList = MiscUtil.sortListOfMaps(getCurrentList(), groupFields);

		// The shared group summary is reset so groups from an earlier search do not mix with this
		// one.
		groupSummary.reset();
		groupSummary.setCurrentList(detailedList);
		String summaryField = "invoiceAmount";
		groupSummary.setSummaryFields(summaryField);
		groupSummary.setGroupFields(groupFields);
		
		this.groupSummary.setGroupMap();
		Map groupMap = groupSummary.getGroupMap();
		// Each group field replaces summarizedList, so only the summaries of the last group field
		// are returned; an empty groupFields returns null.
		for (int j=0; j<groupFields.size(); j++)
		{
			String groupField = (String)groupFields.get(j);
			summarizedList  = (List)groupMap.get(groupField);
			System.out.println("this group size = " + summarizedList.size() + " for group field: " + groupField);
			for (int i=0; i<summarizedList.size(); i++)
			{
				Map oneSummary = (Map)summarizedList.get(i);
				Double total  = (Double)oneSummary.get(summaryField);
				oneSummary.put("invoiceTotal", total);
				// The record is the row the group was built from and supplies the display name for
				// that group.
				Map record = (Map)oneSummary.get("record");
				
				// if the request is to get the detail, and should return the summary field, such as vendor Code
				oneSummary.put("summaryField", (String)oneSummary.get("groupField"));
				
				if (groupField.equalsIgnoreCase("vendorCode"))
					oneSummary.put("name", (String)record.get("vendorDisplayName"));
				
				else if (groupField.equalsIgnoreCase("divisionCode"))
					oneSummary.put("name", (String)record.get("divisionName"));
				
				else if (groupField.equalsIgnoreCase("fiscalPeriod"))
				{
					oneSummary.put("fiscalYear", (String)record.get("fiscalYear"));
					oneSummary.put("fiscalPeriod", (String)record.get("fiscalPeriod"));
				}
				// Missing groupCount, startIndex or endIndex entries would throw here; they are
				// read only for the log line.
				int groupCount = ((Integer)oneSummary.get("groupCount")).intValue();
				int startIndex = ((Integer)oneSummary.get("startIndex")).intValue();
				int endIndex = ((Integer)oneSummary.get("endIndex")). intValue();
				String groupFieldValue = (String)oneSummary.get("groupField");
				System.out.println("summaryGroup, i= " + i + " itemCount= " + groupCount + " startIndex: " + startIndex + " endIndex: " + endIndex + " totalAmt: " + total + " groupFieldValue= " + groupFieldValue);
			}
		}
		return summarizedList;
		
	}
	
 
	/**
	 * returns the detail rows of the group matching the given group fields and values,
	 * or null if no group summary has been built yet
	 * */
	public List getSubDetailListForOneGroup(List groupFields, List fieldValues)
	{
		// Details can be fetched only after getSummaryListForExpenseSearch has built the group map
		// on this page.
		if (groupSummary.getGroupMap() == null)
		{
			System.out.println("group summary has not been created, can not get subDetail!!");
			return null;
		}
		return groupSummary.getDetailListForOneGroup(groupFields, fieldValues);
	}
	
public void setAllCsvFields() 
	{
		List l = new ArrayList();
		if (getMode() == 3) // summary
		{ 
			// The fiscal summary is keyed by two fields, so it gets two columns in place of a
			// single summaryField column.
			if (getSummaryField().equals("fiscalYear-fiscalPeriod"))
    		{
				l.add(setCsvField("fiscalYear", null, null, null));
				l.add(setCsvField("fiscalPeriod", null, null, null));
    		}
    		else
    			l.add(setCsvField("summaryField", summaryField, null, null));
				
	    	if (getSummaryField().equals("vendorCode"))
	    	{
	    		l.add(setCsvField("vendorName", null, null, null));
	    		
	    	}
	    	else if (getSummaryField().equals("checkNumber"))
	    	{
	    		l.add(setCsvField("vendorCode", "vendor.vendorCode", null, null));
	    		l.add(setCsvField("vendorName", "vendor.name", null, null));
				if (getSearchOption() == 2 )
				{
					l.add(setCsvField("dueDate", "checkDate", null, JspFunctions.DATE));
					l.add(setCsvField("apAmount", "totalAmt", null, JspFunctions.CURRENCY));
					
				}
				 
	    	}
	    	else if (getSummaryField().equals("bankCode"))
	    	{
	    		l.add(setCsvField("bankName", "bankName", null, null));
	    		
	    	}
	    	else if (getSummaryField().equals("divisionCode"))
	    		l.add(setCsvField("divisionName", "name", null, null));
							
 
	    		// Discounts are left out of the expense summary; every summary gets invoice total
	    		// and group count columns.
	    		if (searchOption != 1)
	    			l.add(setCsvField("discountTotal", "discountAmount", null, JspFunctions.CURRENCY));
	    		l.add(setCsvField("invoiceTotal", "invoiceAmount", null, JspFunctions.CURRENCY));
	    		l.add(setCsvField("groupCount", "count", null, JspFunctions.QUANTITY));
	    		
	    	
	    }
	    else
	    {
	    	if (getSearchOption() == EXPENSE_SEARCH_OPTION) //the header should be different for expense or checks, because the order is a little different..
	    	{
	    		l.add(setCsvField("vendorCode"));
	    		l.add(setCsvField("vendorDisplayName", "vendor.name", null, null));
	    		l.add(setCsvField("divisionCode", "division.short", null, null));
	    		l.add(setCsvField("fiscalYear", "fiscalYear", null, null));
	    		l.add(setCsvField("fiscalPeriod", "period.short", null, null));
	    		l.add(setCsvField("accountNumber", "GLAcct", null, null));
	    		l.add(setCsvField("invoiceDate", "invoiceShort.date", null, JspFunctions.DATE));
	    		l.add(setCsvField("voucherCode", "apOpenItem.voucherCode", null, null));
	    		l.add(setCsvField("invoiceCode", "invoice", null, null));
	    		l.add(setCsvField("invoiceAmount", "invAmt", null, JspFunctions.CURRENCY));
	    		
	    		// Description columns appear only when the user asked for descriptions through
	    		// setInvDescOption.
	    		if (showDescription == true )
	    		{
	    			l.add(setCsvField("invoiceDescription", "invoice.desc", null, JspFunctions.STRING));
	    			l.add(setCsvField("aoInvoiceDescription", "apOpenItem.desc", null, JspFunctions.STRING));
	    		}
	    	}
	    	// Voids (option 3) and Checks (option 2) share the same columns except the first one.
	    	else
	    	{
	    		// The voids tab groups by invoice description where the checks tab uses the check
	    		// number, so only the first column differs.
	    		if (getSearchOption() == VOIDS_SEARCH_OPTION)
	    			l.add(setCsvField("invoiceDescription", "customer.check", null, null));
	    		else
	    			l.add(setCsvField("checkNumber", "customer.check", null, null));
	    		
	    		l.add(setCsvField("bankCode", "account", null, null));
	    		l.add(setCsvField("dueDate", "apOpenItem.checkDate", null, JspFunctions.DATE));
	    		l.add(setCsvField("vendorCode"));
	    		l.add(setCsvField("vendorDisplayName", "vendor.name", null, null));   
	    		 
	    		l.add(setCsvField("discountAmount", "discount", null, JspFunctions.CURRENCY));
	    		l.add(setCsvField("invoiceAmount", "invoiceAmount", null, JspFunctions.CURRENCY));
	    		l.add(setCsvField("divisionCode"));
	    		l.add(setCsvField("voucherCode", "voucherNumber", null, null));
	    		l.add(setCsvField("payDate", "invoice.date", null, JspFunctions.DATE));
	    		l.add(setCsvField("invoiceCode"));
	    		l.add(setCsvField("invoiceDescription", "invoiceDescription", null, JspFunctions.STRING));
	    		 
	    	 }
	    	
	    	
	    	
	    	
	    }
	    
		 
			
		
		setCsvFields(l);
	}
	
	
	
	
}
