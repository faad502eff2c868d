/*
 * Backs the daily invoice register screen and report: it holds the form's posting fields, a stack
 * of query maps and a map of running totals, and runs the register over a range of divisions.
 * runRegister stores the division range, advances the company's register counter and then calls
 * the print, merchandise, GL-posting and delete steps in that order. printInvoiceReport reads that
 * stored range, so it depends on runRegister having set it first. setCurrentList and setReportFile
 * prepare the Jasper report with company data and a timestamp.
 */
package com.fenvovex.page.ar;

import com.fenvovex.page.Page;
import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.rules.DailyInvoiceRegisterValue;
import com.fenvovex.rules.DivisionValue;
import com.fenvovex.rules.InvoiceHeaderValue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.condition.EntityComparisonOperator;
import org.ofbiz.entity.condition.EntityCondition;
import org.ofbiz.entity.condition.EntityConditionList;
import org.ofbiz.entity.condition.EntityExpr;
import org.ofbiz.entity.condition.EntityJoinOperator;

public class DailyInvoicePage extends Page{
  /**
   * Screen modes held in mode, which starts in QUERY_MODE.
   */
  public static final int QUERY_MODE = 1;
  public static final int RESULTS_MODE = 2;
  public static final int SUMMARIZE_MODE = 3;
  
  private int mode=QUERY_MODE;
  private DailyInvoiceRegisterValue dailyRegister=null;
  /**
   * Used as a stack: addQueryMap pushes onto the end and the last entry is the one read or
   * removed.
   */
  public List queryMapList=new ArrayList();
  public String postFlag=null;
  public String postYear=null;
  public String postPeriod=null;
  public String reportDate=null;
  public String divisionCode=null;
  /**
   * Stays null until clearTotals is called, so every addToTotal overload needs clearTotals to run
   * first.
   */
  public Map totals=null;
  public Map glPost=null;
  public Map invoiceData=null;
  public Map divRange=null;
  
  public Map getTotals() {
    return totals;
  }
  
  public void clearTotals() {
    totals=new HashMap();
  }

  public void addToTotal(String field,Double d) {
    if (d != null) {
      addToTotal(field,d.doubleValue());
    } 
  }  

  /**
   * Adds d to the field's running sum, or starts it at d when the field is absent; for example
   * adding 2.5 and then 4.0 to "amount" stores 6.5. A field must always be fed through the same
   * numeric kind, since a Long stored under it would fail the Double cast.
   */
  public void addToTotal(String field,double d) {
    Double d1=(Double)totals.get(field); 
    if (d1==null) {
      d1=new Double(d);
    } else {
      d1=new Double(d+d1.doubleValue());
    }
    totals.put(field,d1);
  }

  public void addToTotal(String field,Long l) {
    if (l != null) {
      addToTotal(field,l.longValue());
    }
  }

  /**
   * Same running sum as the double version but kept as a Long; for example 3 then 4 stores 7.
   */
  public void addToTotal(String field,long l) {
    Long l1=(Long)totals.get(field); 
    if (l1==null) {
      l1=new Long(l);
    } else {
      l1=new Long(l+l1.longValue());
    }
    totals.put(field,l1);
  }

  public void addQueryMap(Map m) {
    queryMapList.add(m);
  }

  /**
   * Pops the newest query map; on an empty list the index is -1 and the remove throws, unlike
   * getLastQueryMap, which returns null.
   */
  public Map removeLastQueryMap() {
    return (Map)queryMapList.remove(queryMapList.size()-1);
  }
  
  public Map getLastQueryMap() {
    if (queryMapList.size() > 0) { 
      return (Map)queryMapList.get(queryMapList.size()-1);
    }
    return null;
  }
  
  /**
   * 
   *{@link #postYear}
   */
  public String getPostYear() {
    return postYear;
  }
  
  /**
   * 
   * @param postYear
   *{@link #postYear}.
   */
  public void setPostYear(String postYear) {
    this.postYear=postYear;
  }
  
  /**
   * 
   *{@link #postPeriod}
   */
  public String getPostPeriod() {
    return postPeriod;
  }
  
  /**
   * 
   * @param postPeriod
   *{@link #postPeriod}.
   */
  public void setPostPeriod(String postPeriod) {
    this.postPeriod=postPeriod;
  }  
  
  /**
   * 
   *{@link #postFlag}
   */
  public String getPostFlag() {
    return postFlag;
  }
  
  /**
   * 
   * @param postFlag
   *{@link #postFlag}.
   */
  public void setPostFlag(String postFlag) {
    this.postFlag=postFlag;
  }
  
  /**
   * 
   *{@link #reportDate}
   */
  public String getReportDate() {
    return reportDate;
  }
  
  /**
   * 
   * @param reportDate
   *{@link #reportDate}.
   */
  public void setReportDate(String reportDate) {
    this.reportDate=reportDate;
  }
  
  /**
   * 
   *{@link #divisionCode}
   */
  public String getDivisionCode() {
    return divisionCode;
  }
  
  /**
   * 
   * @param div
   *{@link #divisionCode}.
   */
  public void setDivisionCode(String div) {
    divisionCode=div;
  }
  
  /**
   * 
   *{@link #mode}
   */
  public int getMode() {
    return mode;
  }
  
  public void setMode(int mode) {
    this.mode=mode;
  } 

  /**
   * Finds the detail lines of one invoice by matching both divisionCode and invoiceCode from the
   * header, all conditions joined with AND and returned sorted by lineNumber.
   */
  public List findNonCommentInvoiceDetail(InvoiceHeaderValue header) throws GenericEntityException {
    List conditions = new ArrayList();
    EntityExpr expr=new EntityExpr("divisionCode",EntityComparisonOperator.EQUALS,header.getString("divisionCode"));
    conditions.add(expr);
    expr=new EntityExpr("invoiceCode",EntityComparisonOperator.EQUALS,header.getString("invoiceCode"));
    conditions.add(expr);
    //restrict to the non-comment detail line types
    getDatabaseUtil().addToConditionString("InvoiceDetail","type","S|N|D|d|M",conditions,false,true);
    EntityCondition entityCondition = new EntityConditionList(conditions, EntityJoinOperator.AND);
    List orderBy=new ArrayList();
    orderBy.add("lineNumber");
    List returnList = getDelegator().findByCondition("InvoiceDetail", entityCondition, null, orderBy);
    return returnList;
  }    
  
  /**
   * Copies four request parameters into the page; any parameter absent from the request becomes
   * null, and divisionCode is not touched here.
   */
  public void setFields(HttpServletRequest req) {
    setReportDate(req.getParameter("reportDate"));
    setPostFlag(req.getParameter("postFlag"));
    setPostYear(req.getParameter("postYear"));
    setPostPeriod(req.getParameter("postPeriod"));
  }

  /**
   * The division range is stored first because printInvoiceReport reads divRange rather than
   * taking it as an argument.
   */
  public void runRegister(Map divRange) throws GenericEntityException {
    this.divRange=divRange;
    try {
      //update daily invoice register total information
      //in the company info
      double one = new Double("1").doubleValue();
      double flipNumber = new Double("1000").doubleValue();
      CompanyInfo companyInfo = getCompanyInfo();
      double diRegisterNumber = companyInfo.getDailyInvoiceRegisterTotal();
      // The register number cycles from 1 to 999: below 1 it restarts at 1, otherwise it goes up
      // by one, and reaching exactly 1000 wraps it back to 1 (for example 0 gives 1, 5 gives 6,
      // 999 gives 1).
      if (diRegisterNumber < one) {
        diRegisterNumber = one;
      } else {
        diRegisterNumber += one;
        if (diRegisterNumber == flipNumber) {
          diRegisterNumber = one;
        }
      }
      companyInfo.setDailyInvoiceRegisterTotal(diRegisterNumber);
      printInvoiceReport();
      printMerchandiseReport();
      postToGl();
      deleteDailyInvoiceRecords();
    } catch (GenericEntityException e) {
      System.out.println("DailyInvoicePage.runRegister(): Error running daily invoice register function");
    }
  }
  
  public void printInvoiceReport() throws GenericEntityException {
    GenericDelegator delegator=getDelegator();
    List divList = new LinkedList();
    DivisionValue div;
    HashMap condMap;
    List orderBy=new LinkedList();
    List invRegList=null;
    DailyInvoiceRegisterValue invReg=null;
    InvoiceHeaderValue invoiceHeader=null;
    orderBy.add("divisionCode");
    String divisionCode = (String) divRange.get("divisionCode");
    // A non-empty divisionCode selects the divisions matching every entry of divRange; a null or
    // empty one selects all divisions, both sorted by divisionCode.
    if (divisionCode != null && divisionCode.length() != 0) {
      divList = delegator.findByAnd("Division", divRange,orderBy);
    } else {
      divList = delegator.findAll("Division", orderBy);
    }
    for (int i = 0; i < divList.size(); i++) {
      div=(DivisionValue)divList.get(i);
      condMap=new HashMap();
      orderBy=new LinkedList();
      orderBy.add("documentType");
      orderBy.add("entrySource");
      orderBy.add("invoiceCode");
      orderBy.add("invoiceDate");
      condMap.put("divisionCode",div.getString("divisionCode"));
      // Each division's register rows come back grouped by document type, then entry source,
      // invoice code and invoice date.
      invRegList=delegator.findByAnd("DailyInvoiceRegister", condMap,orderBy);
      
      for (int j=0; j < invRegList.size(); j++) {
        invReg=(DailyInvoiceRegisterValue)invRegList.get(j);  
        invoiceHeader=(InvoiceHeaderValue)invReg.getRelatedOne("InvoiceHeader");    
        // Sets updateCode to "P" on the in-memory value of each register row that was visited.
        invReg.put("updateCode","P");
      }
    }
  }

  public void printMerchandiseReport() {
  }

  public void postToGl() {
  }    

  public void deleteDailyInvoiceRecords() {
  }   

  @Override
  public void setCurrentList(List l) {
    super.setCurrentList(l);
    // Uses hh, a 12-hour hour with no AM/PM marker, so 14:05:09 on 3 July 2024 prints as 07/03/24
    // 02:05:09.
    SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yy hh:mm:ss");
    addParameter("companyInfo",getCompanyInfo());
    addParameter("dateAndTime",dateformat.format(new Date()));
  }

  /**
   * Points the page at the compiled Jasper report used for the daily invoice register.
   */
  public void setReportFile() {
    setReportFileName("dailyinvoice.jasper");
  }   
}
