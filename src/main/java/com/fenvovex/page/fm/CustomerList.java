/*
 * Backs a customer master list page and its report and CSV export. It holds the page mode, the
 * chosen sort, the report option and the line spacing as per-instance state. setSortOption turns a
 * numeric option into a list of order-by fields plus one table sort column. setReportFile and
 * setAllCsvFields read reportOption and lineSpacing at call time, so setReportOption and
 * setLineSpacing must run before them. The remaining setters pass company info, timestamps and
 * joined query or order text to the report as parameters.
 */
package com.fenvovex.page.fm;

import com.fenvovex.page.Page;
import com.fenvovex.util.JspFunctions;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.ofbiz.entity.GenericDelegator;

public class CustomerList extends Page {

    //Fields used to order the results, rebuilt on each setSortOption() call
    private LinkedList orderByList = new LinkedList();
    
    /**
     * The default of 1 matches the customerCode default of tableSortOption. The value is kept when
     * setSortOption gets a blank or non-numeric option.
     */
    public int sortOption = 1;
    /**
     * This is always a single column name, while orderByList may also carry a tie-breaking second
     * field.
     */
    private String tableSortOption = "customerCode";
    
    //Mode types
    public static final int INITIAL_PAGE = 1;
    public static final int RESULTS_MODE = 2;
    public static final int SUMMARIZE_MODE = 3;
    
    //Type of funtions options
    public static final int DETAIL_TYPE = 0;
    public static final int SUMMARY_TYPE = 1;
    
    /**
     * setMode accepts any int. A value other than 1, 2 or 3 makes all three mode getters return
     * false.
     */
    private int mode = INITIAL_PAGE;

    /**
     * This works as a scratch buffer for setQuerySet. It is emptied after each call but not
     * before, so text assigned to this public field beforehand ends up at the front of the next
     * querySet parameter.
     */
    public String query = "";
    public String orderSet = "";
    /**
     * setReportFile only acts on "1", "2" and "3", and setAllCsvFields only tells "3" apart from
     * everything else.
     */
    public String reportOption = "1";
    /**
     * This is passed unchanged to the report as the lineSpacing parameter.
     */
    private String lineSpacing = "S";
    
    /***
     * Methods Getters
     */
	public boolean getInitialPageMode(){
		// This reads the field directly, while the other two mode getters go through getMode().
		if(mode == INITIAL_PAGE) {
			return true;
		}
		return false;
	}
    
	public boolean getResultsMode(){
		if(getMode() == RESULTS_MODE) {
			return true;
		}
		return false;
	}	

	public boolean getSummarizeMode(){
		if(getMode() == SUMMARIZE_MODE) {
			return true;
		}
		return false;
	}	
 
    public int getMode(){
        return mode;
    }

    /**
     * Sets the mode of this page
     */    
    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getSortOption() {
        return sortOption;
    }
    
    public String getReportOption() {
        return reportOption;
    }    

    public void setReportOption(String tempOption) {
    	reportOption = tempOption;
    }    
    
    public String getLineSpacing() {
    	return lineSpacing;
    }
    
    public void setLineSpacing(String tempLineSpacing) {
    	lineSpacing = tempLineSpacing;
    }

    public String getTableSortOption() {
    	return tableSortOption;
    }
    
    /***
     * Methods Setters
     */
    public void setSortOption(String option) {
    	
        // A null or empty option leaves sortOption unchanged. A non-numeric one prints a message
        // and also keeps the old value, and the list is then rebuilt from that kept value. For
        // example, "abc" with sortOption 5 still yields ["city"].
        if ((option!=null) && (!option.equals("")))
            try {
              	  sortOption = Integer.parseInt(option);
            } catch (NumberFormatException ex) {
                System.err.println(">> Number Format Exception");
            }
        //Clear the left values
        orderByList.clear();
        // A parsed value outside 1 to 10 falls to default. For example, "11" sets sortOption to
        // 11, leaves orderByList empty and keeps the previous tableSortOption.
        switch (sortOption ) {

        case 1:
            orderByList.add("customerCode");
            tableSortOption = "customerCode";
            break;
        case 2:
            orderByList.add("name1");
            tableSortOption = "name1";
            break;
        case 3:
            orderByList.add("alphaCode");
            tableSortOption = "alphaCode";
            break;
        case 4:
            orderByList.add("customerClassCode");
            tableSortOption = "customerClassCode";
            break;	
        case 5:
            orderByList.add("city"); 
            tableSortOption = "city";
            break;
        case 6:
            orderByList.add("state");
            tableSortOption = "state";
            break;
        case 7:
            orderByList.add("zip");	
            tableSortOption = "zip";
            break;
        case 8:
            // The salesman sorts add customerCode as a second key, so customers sharing a salesman
            // come out in code order.
            orderByList.add("salesman1");	
            orderByList.add("customerCode");
            tableSortOption = "salesman1";
            break;
        case 9:
            orderByList.add("salesman2");
            orderByList.add("customerCode");
            tableSortOption = "salesman2";
            break;
        case 10:
            orderByList.add("routeCode");
            tableSortOption = "routeCode";
            break;
            default:
        	    break;
        }
    }
    
    public LinkedList getOrderByList() {
        return orderByList;
    }

    public void setCurrentList(List l) {
        super.setCurrentList(l);
    
        addParameter("companyInfo",getCompanyInfo());
    
        // The date comes from the company's business date and the time from the current clock, so
        // the two parts can refer to different days.
        addParameter("dateAndTime",
                    getLocalizationUtils().getDateFormat8Chars().format(getCompanyInfo().getBusinessDate())+" "+
                    getLocalizationUtils().getTimeFormat().format(new Date()));
    }
    
    /**
     * The file name and landscape orientation set first act as defaults. Option "1" sets the same
     * file again, while any option outside "1" to "3" keeps the defaults and adds no header
     * parameter.
     */
    public void setReportFile() {
        clearReportInfo();
        
        setReportFileName("customerMaster.jasper");
        addParameter("lineSpacing",getLineSpacing());
        setLandscape(true);
        
        if (reportOption.equals("1")) {
            addParameter("header",getLocalizationUtils().getMessage("customerlist.list")+" - "
                +getLocalizationUtils().getMessage("line"));
            setReportFileName("customerMaster.jasper");
        } else if (reportOption.equals("2")) {
        	addParameter("header",getLocalizationUtils().getMessage("customerlist.list")+" - "
                    +getLocalizationUtils().getMessage("customerRanking.summary"));
        	setReportFileName("customerMasterShort.jasper");
        } else if (reportOption.equals("3")) {
        	// Option "3" is the only portrait layout.
        	setLandscape(false);
            addParameter("header",getLocalizationUtils().getMessage("customerlist.list")+" - "
                    +getLocalizationUtils().getMessage("customerRanking.detail"));
        	setReportFileName("customerMasterDetail.jasper");
        }
    }
    
    public void setDelegator(GenericDelegator delegator) {
        super.setDelegator(delegator);
        // These fields are not declared here; they come from the parent class. They are reapplied
        // every time a delegator is set, which overwrites any values assigned before this call.
        reportType = "customerMaster";
        outputType = "B";
        faxOk = "Y";
    }    
    
    public void setQuerySet(List l) {

        // Each element is followed by ", ", so ["A","B"] becomes "A, B, " with a trailing
        // separator. An empty list leaves query unchanged, which is normally "".
        for (int count = 0; count < l.size(); count++) {
            query += l.get(count) + ", ";	
        }
        addParameter("querySet", query);
        query = "";
    }
    
    public void setOrderSet(List l) {
    	// This works like setQuerySet. orderSet is reset only after the parameter is added, so a
    	// value assigned to the public field beforehand is prefixed to the joined text.
    	for (int count = 0; count < l.size(); count++) {
    		orderSet += l.get(count) + ", ";	
    	}
    	addParameter("orderSet", orderSet);
    	orderSet = "";
    }    
    
    /**
     * This builds a new column list on each call. Most columns use the one-argument form of
     * setCsvField. The four-argument form gets either a key-like second argument or a literal
     * third argument, plus an optional JspFunctions format constant as the fourth.
     */
    public void setAllCsvFields(){
    	List l = new ArrayList();

        // Option "3" exports the long detail column set; the list is filled in the exact order the
        // columns are added below.
        if (reportOption.equals("3")) {
        	l.add(setCsvField("customerCode","RolodexPage.ID",null,null));
        	l.add(setCsvField("name1","customerList.name1",null,null));
        	l.add(setCsvField("name2","RolodexPage.name2",null,null));
        	l.add(setCsvField("item.sequence"));
        	l.add(setCsvField("address1"));
        	l.add(setCsvField("address2"));
        	l.add(setCsvField("city"));
        	l.add(setCsvField("state"));
        	l.add(setCsvField("zip"));
        	l.add(setCsvField("phone1","RolodexPage.phone1",null,null));
        	l.add(setCsvField("phone2","RolodexPage.phone2",null,null));
        	l.add(setCsvField("fax"));        	
        	l.add(setCsvField("telex","companyInfo.telex",null,null));        	
        	l.add(setCsvField("masterAccountCode","customerList.masterId",null,null));
        	l.add(setCsvField("customerClassCode","salesClass",null,null));
        	l.add(setCsvField("priceClassCode","customerproductlist.priceClassCode",null,null));
        	l.add(setCsvField("acceptBackOrderFlag","RolodexPage.backOrderFlag",null,null));        	
        	l.add(setCsvField("salesmanName","RolodexPage.salesman1",null,null));        
        	// The commission, split and discount rates pass JspFunctions.PERCENT. salesGoal uses
        	// CURRENCY, while creditLimit gets no format constant.
        	l.add(setCsvField("commission1","commission",null,JspFunctions.PERCENT));        
        	l.add(setCsvField("splitCommission1","customerList.split",null,JspFunctions.PERCENT));        
        	l.add(setCsvField("salesmanName2","RolodexPage.salesman2",null,null));        
        	l.add(setCsvField("commission2","commission",null,JspFunctions.PERCENT));        
        	l.add(setCsvField("splitCommission2","customerList.split",null,JspFunctions.PERCENT));
        	l.add(setCsvField("commissionRate","customerlist.specialComm",null,JspFunctions.PERCENT));        	
        	l.add(setCsvField("contractPricingFlag","customerList.contractprice",null,null));
        	// These pass null for the second argument and a literal text as the third, unlike the
        	// key-like second arguments used elsewhere.
        	l.add(setCsvField("tradeDiscount1",null,"Trade Chain Dsc 1",JspFunctions.PERCENT));
        	l.add(setCsvField("tradeDiscount2",null,"Trade Chain Dsc 2",JspFunctions.PERCENT));
        	l.add(setCsvField("tradeDiscount3",null,"Trade Chain Dsc 3",JspFunctions.PERCENT));
        	l.add(setCsvField("lineDiscountRate","invoice.linediscount",null,JspFunctions.PERCENT));
        	l.add(setCsvField("poRequiredFlag","customerList.poRequired",null,null));
        	l.add(setCsvField("salesGoal",null,null,JspFunctions.CURRENCY));         	
        	l.add(setCsvField("creditLimit","RolodexPage.crLimit",null,null));        
        	l.add(setCsvField("termsCode","customer.termsCode",null,null));        
        	l.add(setCsvField("termsDescription",null,"Terms Description",null));        
        	l.add(setCsvField("printStatementFlag","customerList.statements",null,null));        
        	l.add(setCsvField("status","inventoryStatus.status",null,null));        
        	l.add(setCsvField("financeChargeFlag","customer.financeChargeFlag",null,null));        
        	l.add(setCsvField("apContactName","apContact",null,null));        
        	l.add(setCsvField("apContactCode","extension",null,null));
        	l.add(setCsvField("averageDaysOutstanding","customerList.average",null,null));
        	l.add(setCsvField("arCode","arMethod",null,null));
        	l.add(setCsvField("dateApproved","customerList.approved",null,null));        
        	l.add(setCsvField("approvedBy"));        
        	l.add(setCsvField("remark","customer.remark",null,null));        
        	l.add(setCsvField("defaultTaxableFlag","customer.defaultTaxableFlag",null,null));
        	l.add(setCsvField("taxExemptNumber","purchaseorderprint.taxExempt",null,null));
        	l.add(setCsvField("taxCardOnFile","customerList.cardField",null,null));
        	l.add(setCsvField("stateTaxCode","tax.stateTaxCode",null,null));        
        	l.add(setCsvField("countyTaxCode","tax.countyTaxCode",null,null));        
        	l.add(setCsvField("cityTaxCode","tax.cityTaxCode",null,null));        
        	l.add(setCsvField("federalTaxId","RolodexPage.fedTaxId",null,null));        
        	l.add(setCsvField("taxIdExpireDate","fedTaxExpireDate",null,null));
        	l.add(setCsvField("shipViaCode","RolodexPage.shipViaCode",null,null));
        	l.add(setCsvField("shipVia",null,"Ship Via Description",null));
        	l.add(setCsvField("fobCode","salesHistory.listhead.fobCode",null,null));
        	l.add(setCsvField("fobDescription",null,"FOB Description",null));
        	l.add(setCsvField("routeCode"));
        	l.add(setCsvField("sequenceCode","sequenceCode.short",null,null));
        	l.add(setCsvField("multipleShipToFlag","customerList.multiaddress",null,null));
        	l.add(setCsvField("buyerName","contact",null,null));
        	l.add(setCsvField("buyerPhone","customerPhone",null,null));
        	l.add(setCsvField("buyerHours","customerList.calltime",null,null));
        	l.add(setCsvField("discountMarkupMonday","customerList.monday",null,null));
        	l.add(setCsvField("discountMarkupTuesday","customerList.tuesday",null,null));
        	l.add(setCsvField("discountMarkupWednesday","customerList.wednesday",null,null));
        	l.add(setCsvField("discountMarkupThursday","customerList.thursday",null,null));
        	l.add(setCsvField("discountMarkupFriday","customerList.friday",null,null));
        	l.add(setCsvField("discountMarkupSaturday","customerList.saturday",null,null));
        	l.add(setCsvField("discountMarkupSunday","customerList.Sunday",null,null));
        	l.add(setCsvField("openDate","customer.openDate",null,null));
        	l.add(setCsvField("lastOrderDate","customer.lastOrderDate",null,null));
        	l.add(setCsvField("lastInvoiceDate","customer.lastInvoiceDate",null,null));
        	l.add(setCsvField("lastPaymentDate","customer.lastPaymentDate",null,null));
        	l.add(setCsvField("lastStatementDate","customer.lastStatementDate",null,null));
        	l.add(setCsvField("entryMessageFlag","customerList.orderBy",null,null));
        	l.add(setCsvField("pickSlipMessageFlag","customerList.shippingMessage",null,null));
        	l.add(setCsvField("invoiceMessageFlag","customerList.invoiceMessage",null,null));
        	l.add(setCsvField("statementMessageFlag","customerList.statementMessage",null,null));
        } else {
        	l.add(setCsvField("customerCode"));
        	l.add(setCsvField("name1"));
        	l.add(setCsvField("name2"));
        	l.add(setCsvField("address1"));
        	l.add(setCsvField("address2"));
        	l.add(setCsvField("city"));
        	l.add(setCsvField("zip"));
        	l.add(setCsvField("buyerName"));
        	l.add(setCsvField("alphaCode"));
        	l.add(setCsvField("phone1","customer.phone1",null,null));
        	l.add(setCsvField("fax"));
        	l.add(setCsvField("customerClassCode"));
        	l.add(setCsvField("priceClassCode"));
        	l.add(setCsvField("routeCode"));
        	l.add(setCsvField("sequenceCode"));
        	l.add(setCsvField("termsDescription","RolodexPage.termsCode",null,null));
        	l.add(setCsvField("stateTaxCode","tax.stateTaxCode",null,null));
        	l.add(setCsvField("countyTaxCode","tax.countyTaxCode",null,null));
        	l.add(setCsvField("cityTaxCode","tax.cityTaxCode",null,null));
        	l.add(setCsvField("taxAuthorityName"));
        	l.add(setCsvField("defaultTaxableFlag","customer.defaultTaxableFlag",null,null));
        	l.add(setCsvField("taxExemptNumber","customer.taxExemptNumber",null,null));
        	l.add(setCsvField("salesmanName","RolodexPage.salesman1",null,null));
        	l.add(setCsvField("salesmanName2","RolodexPage.salesman2",null,null));
        	l.add(setCsvField("creditLimit"));
        	l.add(setCsvField("apContactName","apContact",null,null));
        	l.add(setCsvField("apContactCode","customerList.apextension",null,null));        	
        }        
        // The list handed over here is the one built in this call, containing only the columns of
        // the chosen branch.
        setCsvFields(l);
    }    
}
