package com.fenvovex.page;

import com.fenvovex.doc.DocumentStore;
import com.fenvovex.doc.FileSystemDocumentStore;
import com.fenvovex.page.util.FaxPage;
import com.fenvovex.page.util.SendEmailPage;
import com.fenvovex.report.DefaultJRField;
import com.fenvovex.report.EntityListIteratorDataSource;
import com.fenvovex.report.MapCollectionDataSource;
import com.fenvovex.report.TextExporter;
import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.rules.PrinterValue;
import com.fenvovex.rules.ReportInfoValue;
import com.fenvovex.rules.ReportTypeValue;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.ExcelFormatter;
import com.fenvovex.util.JasperXmlLoader;
import com.fenvovex.util.JspFunctions;
import com.fenvovex.util.LocalizationUtils;
import com.fenvovex.util.SessionInfo;
import com.fenvovex.util.SunbeltMap;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import javax.print.PrintService;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.attribute.standard.PrinterIsAcceptingJobs;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JRRewindableDataSource;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.engine.export.JRCsvExporter;
import net.sf.jasperreports.engine.export.JRHtmlExporter;
import net.sf.jasperreports.engine.export.JRXmlExporter;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;
import org.ofbiz.entity.util.EntityListIterator;
import org.ofbiz.service.GenericDispatcher;
import org.ofbiz.service.GenericServiceException;
import org.ofbiz.service.ServiceValidationException;

public class Report extends SunbeltMap {

  public static final short GRAPHICS_FORMAT = 0x1;
  public static final short TEXT_FORMAT = 0x2;
  
  public static final String LANDSCAPE="L";

  public static final String PORTRATE="P";

  private long fileSequenceId = 0;
  
  private long batchCode = 0;
  private long parentBatchCode = 0;
  private long lastBatchCode = 0;
  
  // reportFileName is the single report format name (e.g., "invoices.jasper")
  private String gfxReportFileName = null;
  private String txtReportFileName = null;
  private long duplexPageDocId = 0;

  // report info records of the generated report
  private ReportInfoValue gfxReportInfo = null;
  private ReportInfoValue txtReportInfo = null;
  private ReportInfoValue _lastReportInfo = null;
  private ReportInfoValue faxReportInfo = null;
  private ReportInfoValue emailReportInfo = null;
  // comparator used to presort the report list
  private Comparator comparator = null;
  
  // pageArgs are the arguments passed to this page (used for pagination)
  private Map pageArgs = new HashMap();

  // currentList contains the report data, used for pagination
  private java.util.List currentList = null;
  private EntityListIterator currentListIterator = null;

  // pageContext used by subclasses to get access to low level environment
  private PageContext pageContext;

  // parameters are the data passed to the report when it is filled
  private Map parameters = new HashMap();
  private java.util.List csvFields = new ArrayList();
  private java.util.List csvXlsDataSource = null;
  private SessionInfo sessionInfo = null;
  private Long lastReportInfoCode = new Long(0);

  private GenericDelegator delegator;

  public String reportType = "1";
  public String referenceOne = "";
  public String referenceTwo = "";
  public String referenceThree = "";
  
  private String batchReferenceOne = "";
  private String batchReferenceTwo = "";
  private String batchReferenceThree = "";
  
  // fax is the agreement to fax this document
  public String faxOk = "N";

  // pdf is the agreement to store this document as a pdf
  public String pdfOk = "N";

  // html is the agreement to store this document as an html
  public String htmlOk = "N";
  
  public String textOk = "N";

  // print is the agreement to print this document
  public String printOk = "N";

  // output type stored with the report info
  public String outputType = "G";
  public String sensitive = "N";

  // should we mark this as permanent?
  public String permanent = null;

  // should the report be printed landscape
  public boolean doLandscapeMode = true;
  
  private boolean storeInReportInfo = true;
  
  public void setStoreInReportInfo(boolean storeInReportInfo) {
    this.storeInReportInfo = storeInReportInfo;
  }
  
  public boolean getStoreInReportInfo() {
    return storeInReportInfo;
  }

  public void setBatchReferenceOne(String ref) {
    this.batchReferenceOne = ref;
  }
  
  public String getBatchReferenceOne() {
    return batchReferenceOne;
  }
  
  public void setBatchReferenceTwo(String ref) {
    this.batchReferenceTwo = ref;
  }
  
  public String getBatchReferenceTwo() {
    return batchReferenceTwo;
  }
  
  public void setBatchReferenceThree(String ref) {
    this.batchReferenceThree = ref;
  }
  
  public String getBatchReferenceThree() {
    return batchReferenceThree;
  }

  public void setLandscape(String mode) {
    // Only "P" selects portrait. Null and every other value mean landscape.
    setLandscape(mode == null || !mode.equals("P"));
  }

  public void setLandscape(boolean mode) {
    doLandscapeMode = mode;
  }

  public boolean isLandscape() {
    return doLandscapeMode;
  }

  public void setPermanent(String p) {
    permanent = p;
  }

  public String getPermanent() {
    return permanent;
  }

  public void setSensitive(String p) {
    sensitive = p;
  }

  public String getSensitive() {
    return sensitive;
  }

  public boolean getIsSensitive() {
    if (sensitive != null && sensitive.equals("Y")) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Get Delegator
   * @return GenericDelegator
   */
  public GenericDelegator getDelegator() {
    return delegator;
  }

  public ReportInfoValue getGfxReportInfo() {
    return gfxReportInfo;
  }

  public void setGfxReportInfo(ReportInfoValue gfxReportInfo) {
    this.gfxReportInfo = gfxReportInfo;
  }
  
  public Long getDuplexPageDocId() {
    return duplexPageDocId;
  }

  public void setDuplexPageDocId(Long duplexPageDocId) {
    this.duplexPageDocId = duplexPageDocId;
  }
  
  /**
   * Returns the graphics report info; text and graphics share the same report info.
   * 
   * @return reportinfovalue
   */
  public ReportInfoValue getTxtReportInfo() {
    return gfxReportInfo;
  }

  /**
   * Sets the graphics report info; text and graphics share the same report info.
   * @param txtReportInfo
   */
  public void setTxtReportInfo(ReportInfoValue txtReportInfo) {
    this.gfxReportInfo = txtReportInfo;
  }

  public ReportInfoValue getFaxReportInfo() {
    return faxReportInfo;
  }

  public ReportInfoValue getEmailReportInfo() {
    return emailReportInfo;
  }

  public void setFaxReportInfo(ReportInfoValue faxReportInfo) {
    this.faxReportInfo = faxReportInfo;
  }

  /**
   * Set the email ReportInfo object.
   * 
   * @param emailReportInfo
   */
  public void setEmailReportInfo(ReportInfoValue emailReportInfo) {
    this.emailReportInfo = emailReportInfo;
  }
  
  /**
   * The code is narrowed to int, so codes beyond the int range wrap. Without a fax report info,
   * the result is 0.
   */
  public int getFaxReportInfoId() {
    if (faxReportInfo != null)
      return (int) faxReportInfo.getAsLong("reportInfoCode");
      
    return 0;
  }
  
  public int getEmailReportInfoId() {
    if (emailReportInfo != null)
      return (int) emailReportInfo.getAsLong("reportInfoCode");
    
    return 0;
  }

  /**
   * Dot-matrix printers get the text rendering, and every other printer gets the PDF rendering.
   */
  public ReportInfoValue generateReportFormat(PrinterValue printer) throws JRException, GenericEntityException {
    if (printer.isDotMatrix()) {
      getReportAsTEXT();
      return getReportInfo(TEXT_FORMAT);
    } else {
      getReportAsPDF();
      return getReportInfo(GRAPHICS_FORMAT);
    }
  }

  public ReportInfoValue getReportInfo(String format) {
    if (format != null && format.equals("text"))
      return getReportInfo(TEXT_FORMAT);
    else 
      return getReportInfo(GRAPHICS_FORMAT);
  }

  /**
   * Only GRAPHICS_FORMAT and TEXT_FORMAT are accepted. Any other value throws.
   */
  public ReportInfoValue getReportInfo(short formatType) {
    if (formatType == GRAPHICS_FORMAT) {
      return getGfxReportInfo();
    } else if (formatType == TEXT_FORMAT) {
      return getTxtReportInfo();
    } else 
      throw new IllegalStateException("No Such Format Type: " + formatType);
  }

  public void setReportInfo(short formatType, ReportInfoValue reportInfo) {
    if (formatType == GRAPHICS_FORMAT) {
      setGfxReportInfo(reportInfo);
    } else if (formatType == TEXT_FORMAT) {
      setTxtReportInfo(reportInfo);
    } else 
      throw new IllegalStateException("No Such Format Type: " + formatType);
  }
  
  public DatabaseUtil getDatabaseUtil() {
    GenericDelegator delegator = getDelegator();
    if (delegator == null) {
      throw new IllegalStateException("Delegator was not set before call to getDatabaseUtil()");
    }
    return DatabaseUtil.getDatabaseUtil(delegator);
  }

  public CompanyInfo getCompanyInfo() {
    GenericDelegator delegator = getDelegator();
    if (delegator == null) {
      throw new IllegalStateException("Delegator was not set before call to getCompanyInfo()");
    }
    return CompanyInfo.getCompanyInfo(delegator);
  }

  public LocalizationUtils getLocalizationUtils() {
    GenericDelegator delegator = getDelegator();
    if (delegator == null) {
      throw new IllegalStateException("Delegator was not set before call to getLocalizationUtils()");
    }
    return LocalizationUtils.getLocalizationUtils(delegator);
  }
  
  /**
   * Set Delegator
   * @param delegator
   */
  public void setDelegator(GenericDelegator delegator) {
    this.delegator = delegator;
    
    // The delegator is also passed to the report as a fill parameter.
    addParameter("delegator", delegator);
  }

  /**
   * Sets the report file sequence id.
   * @param id
   */
  public void setFileSequenceId(String id) {
    // A non-numeric id throws NumberFormatException.
    fileSequenceId = Long.parseLong(id);
  }

  /**
   * Get the code of the last generated report info.  You should be careful when
   * using this method, since it's not compatible with multi-threaded environments.
   */
  public long getLastReportInfoCode() {
    return this.lastReportInfoCode;
  }

  public SessionInfo getSessionInfo() {
    return sessionInfo;
  }

  public void setSessionInfo(SessionInfo sessionInfo) {
    this.sessionInfo = sessionInfo;
  }

  /**
    * Set pageContext (used by subclasses to get access to low level environment).
    * @param pageContext
    */
  public void setPageContext(PageContext pageContext) {
    this.pageContext = pageContext;
  }

  /**
   * Adds a parameter passed to the report when it is filled.
   * @param key
   * @param value
   */
  public void addParameter(String key,Object value) {
    parameters.put(key, value);
  }

  public Map getReportParameters() {
    return parameters;
  }

  public void setTxtReportFileName(String reportFileName) {
    this.txtReportFileName = reportFileName;
  }

  public String getTxtReportFileName() {
    return txtReportFileName;
  }

  public void setGfxReportFileName(String reportFileName) {
    this.gfxReportFileName = reportFileName;
  }

  public String getGfxReportFileName() {
    return gfxReportFileName;
  }

  /**
   * Sets the GFX Report File Name.
   * 
   * Same as setGfxReportFileName().
   * 
   * @param reportFileName
   */
  public void setReportFileName(String reportFileName) {
    setGfxReportFileName(reportFileName);
  }

  /**
   * Returns the Gfx (PDF) Report File Name.
   * 
   * Same as getGfxReportFileName().
   */
  public String getReportFileName() {
    return getGfxReportFileName();
  }

  /**
   * Returns the Report File Name based on the formatType.
   * @param formatType
   */
  public String getReportFileName(short formatType) {
    // Each format falls back to the other format's template. The call throws only when neither
    // name is set.
    String reportFileName = null;
    if (formatType == GRAPHICS_FORMAT) {
      reportFileName = getGfxReportFileName();
      if (reportFileName == null) 
        reportFileName = getTxtReportFileName();
    } else if (formatType == TEXT_FORMAT) {
      reportFileName = getTxtReportFileName();
      if (reportFileName == null) 
        reportFileName = getGfxReportFileName();
    }     
    if (reportFileName == null) {
      System.out.println("ERROR, Can not find the report file name, you may not have called setReportFileName!!!");
      throw new IllegalStateException("No Such Format Type: " + formatType);
    } else
      return reportFileName;
  }

  
  /**
   * Set List (used by pagination)
   * @param l
   */
  public void setCurrentList(java.util.List l) {
    setCurrentList(l,true);
  }

  /**
    * Set List (used by pagination)
    * @param l
    * @param clearReportInfo
    */
  public void setCurrentList(java.util.List l,boolean clearReportInfo) {
    // Replacing the list drops any data source, closing an open entity iterator, and the CSV/XLS
    // list. By default it also forgets earlier report infos and the file sequence, so the next
    // output is a new report.
    this.currentList = l;
    JRRewindableDataSource eli = null;
    setDataSource(eli);
    csvXlsDataSource = null;
		if(clearReportInfo){
      gfxReportInfo = null;
			txtReportInfo = null;
			_lastReportInfo = null;
			lastReportInfoCode = new Long(0);
			fileSequenceId = 0;
		}
  }
  
  public EntityListIterator getCurrentListIterator() {
    return currentListIterator;
  }
  
  public void setCurrentListIterator(EntityListIterator currentListIterator) {
    this.currentListIterator = currentListIterator;
  }

	/**
	 * Returns the last generated report info.
	 */
	public ReportInfoValue getLastReportInfo() {
		return _lastReportInfo;
	}

  /**
   * Unlike setCurrentList, this does not reset lastReportInfoCode.
   */
  public void clearReportInfo() {
		gfxReportInfo = null;
		txtReportInfo = null;
		_lastReportInfo = null;
		fileSequenceId = 0;
  }
  /**
   * Get List (used by pagination)
   * @return java.util.List
   */
  public java.util.List getCurrentList() {
    return currentList;
  }

  /**
   * get the size of the list
   */
  public int getListSize() {
    if (currentList == null) return 0;
    return currentList.size();
  }

  /**
   * Add pagination argument
   * @param argument
   * @param value  
   */
  public void addPageArg(String argument,String value) {
    pageArgs.put(argument, value);
  }

  /**
   * Gets the pagination arguments.
   * @return Map
   */
  public Map getPageArgs() {
    return pageArgs;
  }

  /**
   * Saves the arguments used on a page request
   * @param request
   */
  public void saveArgs(HttpServletRequest request) {
    for (Enumeration e = request.getParameterNames();e.hasMoreElements(); ) {
      String name = (String)e.nextElement();
      String value = request.getParameter(name);
      addPageArg(name, value);
    }
  }

  /**
   * Clears the page arguments for future use.
   */
  public void clearArgs() {
    pageArgs = new HashMap();
  }

  public Comparator getComparator() {
    return comparator;
  }

  public void setComparator(Comparator comparator) {
    this.comparator = comparator;
  }

  /**
   *  Creates a pdf file (name based on fileSequenceId) for the report and returns the String.
   * @return pdf
   * @throws JRException
   * @throws GenericEntityException
   */
  public String getReportAsPDF() throws JRException, GenericEntityException {
    String sourceFileName = getReportPath();
    String pdfFileName = getCompanyInfo().getReportFullFilename(fileSequenceId,".pdf");
    return getReportAsPDF(sourceFileName, pdfFileName);
  }

  /**
   * determines whether a new file should be created
   * 
   * @param sourceFileName
   * @param destFileName
   * @return true if the file should be create, false if it already exists
   */
  public static boolean checkFiles(String sourceFileName, String destFileName) {
    // Returns true only when the source exists (plain or ".gz") and the destination does not yet
    // exist. If the destination already exists, the result is false, so no file is regenerated. If
    // only "source.csv" exists, the result is also false. With no source at all, it throws.
    File f = new File(sourceFileName);
    File gzipedFile = new File(sourceFileName.trim() +".gz");
    
    System.out.println("EXISTS? " +f.getAbsolutePath() + " "+ f.getName() +" " + f.exists());
    System.out.println("EXISTS? " +gzipedFile.getAbsolutePath() + " "+ gzipedFile.getName() +" " + gzipedFile.exists());
    if (!f.exists() && !gzipedFile.exists()) {
      f = new File(sourceFileName + ".csv");
      if (!f.exists()) {
        System.out.println("Report.checkFiles() SOURCE FILE: " + sourceFileName +
            " DOES NOT EXIST. THIS SHOULD NEVER HAPPEN.");
        throw new IllegalStateException("Report.checkFiles() SOURCE FILE: " + sourceFileName +
            " DOES NOT EXIST. THIS SHOULD NEVER HAPPEN.");
      }
    } else {
      f = new File(destFileName);
      if (!f.exists()) {
        return true;
      }
    }
    return false;
  }

  /**
   *  Creates a custom filename PDF file for the report and returns the String.
   * @param sourceFileName
   * @param destFileName
   * @return pdf
   * @throws JRException
   * @throws GenericEntityException
   */
  public static String getReportAsPDF(String sourceFileName, String destFileName) throws JRException, GenericEntityException {
    // report is either based on fileSeqId or custom file name
    if (checkFiles(sourceFileName, destFileName)) {
      JasperExportManager.exportReportToPdfFile(JasperXmlLoader.load(sourceFileName), destFileName);
    }
    return destFileName;
  }
  
  /**
   *  Takes a list of maps and sets them as the csv/xls datasource.
   * @param l
   */
  public void setCsvXlsDataSource(java.util.List l) {
    csvXlsDataSource = null;
    if (l != null)
      csvXlsDataSource = l;
  }

  /**
   *  Sets the csv field definitions from a list of field maps.
   * @param fields
   */
  public void setCsvFields(java.util.List fields) {
  	// A null list leaves the current fields unchanged. Otherwise, the entries are copied into this
  	// report's own list.
  	if (fields == null) return;
  	csvFields.clear();
    for(int i =0 ; i< fields.size(); i++){
      csvFields.add(fields.get(i));
    }
  }

  private java.util.List getHeaderLine() {
  	
    java.util.List headerlineLst = null;
    // report is either based on fileSequenceId or custom file name
    if (fileSequenceId <= 0) {
    	fileSequenceId = getDelegator().getNextSeqIdLong("reportSeq");
    }
    Iterator fields = null;
    String fieldName = "";
    Map rec = null;
    java.util.List l = getCurrentList();
    if (l == null) {
      System.out.println("getHeaderLine(): ERROR: currentList is NULL this Page/Report.");
      return null;
    }
    if (l.size() == 0) {
      System.out.println("getHeaderLine(): ERROR: currentList size=0, has no records for this Page/Report.");
      return null;
    }

    headerlineLst = new ArrayList();
    // Without explicit fields, the columns come from the keys of the first record. They follow
    // that map's key iteration order, and the list is kept for later calls.
    if (csvFields.size() == 0) {
      System.out.println("getListAsCSV: WARNING: setCsvFields has not been set for this Page/Report.");
      rec = (Map) l.get(0);
      fields = rec.keySet().iterator();
      csvFields.clear();
      while (fields.hasNext()) {
        fieldName = (String) fields.next();
        Map m = new HashMap();
        m.put("fieldName", fieldName);
        csvFields.add(m);
      }
      System.out.println("getListAsCSV: csvFields.size==0, setCsvFields() header field size: " + csvFields.size());
    }
    
    System.out.println("getListAsCSV: setCsvFields() header field size: " + csvFields.size());

    for (int j = 0; j < csvFields.size(); j++) {
      Map fieldMap = (Map) csvFields.get(j);
      String headerKey = "";
      String hardCodeKey = "";
      String keyValue = "";
      if (fieldMap != null) {
        headerKey = (String) fieldMap.get("headerKey");
        hardCodeKey = (String) fieldMap.get("hardCodeKey");
        fieldName = (String) fieldMap.get("fieldName");
        // The header is resolved in this order. headerKey, or else fieldName, is localized.
        // hardCodeKey then overrides it. An empty result or the text "null" falls back to
        // fieldName.
        if (headerKey == null) {
        	headerKey = fieldName;
        }
        if (headerKey != null) {
        	keyValue = getLocalizationUtils().getMessage(headerKey);
        }
        if (hardCodeKey != null) {
        	keyValue = hardCodeKey;
        }
        if (keyValue == null || keyValue.length() == 0 || 
            keyValue.trim().equalsIgnoreCase("null")) 
        	keyValue = fieldName ;
      }
      headerlineLst.add(keyValue);
    } // for j   
    return headerlineLst;
  }
  
  private java.util.List getDSHeaderLine() throws JRException {
    
    java.util.List headerlineLst = null;
    // report is either based on fileSequenceId or custom file name
    if (fileSequenceId <= 0) {
    	fileSequenceId = getDelegator().getNextSeqIdLong("reportSeq");
    }

    Iterator fields = null;
    String fieldName = "";

    headerlineLst = new ArrayList();
    System.out.println("In getDSHeaderLine(): column header field size: " + csvFields.size());
    
    Map rec = null;
    
    JRRewindableDataSource eli = null;
    // Without explicit fields, the columns come from the keys of the first record in an entity
    // list iterator. Other data source types leave the field list empty.
    if (csvFields.size() == 0) {
      
      eli = getDataSource();
      System.out.println("INSTANCE OF::::::::::::::::: " + (eli instanceof EntityListIteratorDataSource));
      if (eli != null && eli instanceof EntityListIteratorDataSource) {
        EntityListIteratorDataSource iterator = (EntityListIteratorDataSource)eli;
       eli.moveFirst();
        rec = new HashMap();
        if (eli.next()){
          rec = iterator.getCurrentRecord();
          fields = rec.keySet().iterator();
          csvFields.clear();
          while (fields.hasNext()) {
            fieldName = (String) fields.next();
            Map m = new HashMap();
            m.put("fieldName", fieldName);
            csvFields.add(m);
          }
        } // if
      }
    } // if

    for (int j = 0; j < csvFields.size(); j++) {
      Map fieldMap = (Map) csvFields.get(j);
      String headerKey = "";
      String hardCodeKey = "";
      String keyValue = "";
      if (fieldMap != null) {
        headerKey = (String) fieldMap.get("headerKey");
        hardCodeKey = (String) fieldMap.get("hardCodeKey");
        fieldName = (String) fieldMap.get("fieldName");
        if (headerKey == null) {
        	headerKey = fieldName;
        }
        if (headerKey != null) {
        	keyValue = getLocalizationUtils().getMessage(headerKey);
        }

        if (hardCodeKey != null) {
        	keyValue = hardCodeKey;
        }
        if (keyValue == null || keyValue.length() == 0 || 
            keyValue.trim().equalsIgnoreCase("null")) 
        	keyValue = fieldName ;
      }
      headerlineLst.add(keyValue);

    } // for j   

    return headerlineLst;
  }
  
  /**
   * Generate an XLS file from the current list and return the file name.
   * @return java.lang.String
   * @throws JRException
   * @throws GenericEntityException
   */
  public String getListAsXLS() throws JRException, GenericEntityException,
      java.io.IOException {

    java.util.List headlineLst = null;
    int rowSize = 0;
    int colSize = 0;

    // report is either based on fileSequenceId or custom file name
    if (fileSequenceId <= 0) {
    	fileSequenceId = getDelegator().getNextSeqIdLong("reportSeq");
    }
    String xlsFileName = getCompanyInfo().getReportFullFilename(fileSequenceId, ".xls");
    String headerLine = "";
    headlineLst = getHeaderLine();

    java.util.List fieldTypes = new ArrayList();
    for (int i = 0; i < csvFields.size(); i++) {
      Map fieldInfoMap = (Map) csvFields.get(i);
      Long fieldType = (Long) fieldInfoMap.get("fieldType");
      if (fieldType == null) 
        fieldType = JspFunctions.STRING;
      fieldTypes.add(fieldType);
    }

    File xlsFile = new File(xlsFileName);
    // An existing XLS file is kept and its name returned. Only a newly created file is filled with
    // data.
    if (xlsFile != null && xlsFile.createNewFile()) {
      java.util.List recMapLst = null; 
      // An explicit CSV/XLS list takes precedence over the current list.
      if (this.csvXlsDataSource == null) 
        recMapLst = getCurrentList(); 
      else
        recMapLst = csvXlsDataSource ; 

      rowSize = recMapLst.size();
      colSize = csvFields.size();
      String[][] dataTable = new String[rowSize][colSize];
      
      for (int row = 0; row < rowSize; row++) { // row
        Map rec = (Map) recMapLst.get(row);
        if (rec != null) {
          
          String value = "";
          for (int col = 0; col < colSize; col++) {
            Map field = (Map) csvFields.get(col);
            value = getFieldValue(rec, field);
            dataTable[row][col] = new String(value);
          }
        } // if
      } // for

      ExcelFormatter.createXLSFromList(xlsFile, headlineLst, dataTable, fieldTypes);

      dataTable = null;
   } else {
      System.out.println("Report.getListAsXLS() ERROR: xls file can not be created : " + xlsFile);
   }
    
    fieldTypes = null;
    xlsFile = null;
    return xlsFileName;
  }

  /**
   * Generate a CSV file from the current list and return the file name.
   * 
   * @return java.lang.String
   */
  public String getListAsCSV() {

    java.util.List headlineLst = null;
    BufferedWriter bw = null;
    java.util.List tableDataLst = null;
    Map rec = null;

    // report is either based on fileSequenceId or custom file name
    if (fileSequenceId <= 0) {
      fileSequenceId = getDelegator().getNextSeqIdLong("reportSeq");
    }
    String csvFileName = getCompanyInfo().getReportFullFilename(fileSequenceId, ".csv");
    if (csvXlsDataSource == null) 
      tableDataLst = getCurrentList(); 
    else
      tableDataLst = csvXlsDataSource ; 
    try {
      File f = new File(csvFileName);
      // An existing CSV file is not rewritten, and its name is still returned.
      if (!f.exists()) {
        // headline line by headerKey
        // then generate column header and table data
        bw = new BufferedWriter(new FileWriter(csvFileName));
        String headerLine = "";
        headlineLst = getHeaderLine();
        // Every header and data field is followed by a comma, so each line ends with a trailing
        // comma.
        for (int i=0; i<headlineLst.size() ; i++){
			    headerLine = headerLine + headlineLst.get(i) + ",";
			    System.out.println("table header "+i+" is:" + headlineLst.get(i));
        }
        bw.write(headerLine + "\n");
  
	      for (int row = 0; row < tableDataLst.size(); row++) { // row
	            rec = (Map) tableDataLst.get(row);
	            if (rec != null) {
	              String line = "";
	              String value = "";
	              for (int col = 0; col < csvFields.size(); col++) {
	                Map field = (Map) csvFields.get(col);
	                value = getFieldValue(rec, field);
	                if (value == null ) {
	                  line = line + ",";
	                } else if (value.indexOf('"') >= 0){
	                  line = line + '"' + value.replaceAll("\"","\"\"") +'"'+","; 
	                } else if (value.indexOf(',') >= 0) {
	                  line = line + '"' + value +'"'+","; 
	                } else {
	                  line = line + value + ","; 
	                }
	              }
	              bw.write(line + "\n");
	            }  // if
	        } // for
        
      }// if

    } catch (Exception e) {
      System.out.println("Report.java getListAsCSV(): Error creating csv file: " + e.toString());
    } finally {
        try {bw.close();}catch(Exception e) {}
    }
    return csvFileName;
  }
  
  
  /**
   * Generate an XLS file from the report datasource and return the file name.
   * 
   * @return java.lang.String
   * @throws JRException
   * @throws GenericEntityException
   */
  public String getDSReportAsXLS() throws JRException, GenericEntityException,
      java.io.IOException {

    java.util.List headlineLst = null;
    int rowSize = 0;
    int colSize = 0;

    // report is either based on fileSequenceId or custom file name
    if (fileSequenceId <= 0) {
    	fileSequenceId = getDelegator().getNextSeqIdLong("reportSeq");
    }
    String xlsFileName = getCompanyInfo().getReportFullFilename(fileSequenceId,".xls");
    String headerLine = "";
    
    Map rec = null;
    JRRewindableDataSource eli = null;
    headlineLst = getDSHeaderLine();
    java.util.List fieldTypes = new ArrayList();
    for (int i = 0; i < csvFields.size(); i++) {
      Map fieldInfoMap = (Map) csvFields.get(i);
      Long fieldType = (Long) fieldInfoMap.get("fieldType");
      if (fieldType == null) 
        fieldType = JspFunctions.STRING;
      fieldTypes.add(fieldType);
    }
 
    File xlsFile = new File(xlsFileName);
    // createNewFile returns false for an existing file. An XLS that already exists is never
    // rewritten, but its name is still returned.
    if (xlsFile != null && xlsFile.createNewFile()) {
      eli = getDataSource();
      
      if (eli instanceof MapCollectionDataSource) {
      }

      if (eli != null) {
        eli.moveFirst();
        // Counting starts at 1, so the table has one more row than there are records. With 3
        // records, the table gets 4 rows and the last row stays null.
        rowSize = 1;
        while (eli.next()) {
          rowSize++;
        }
        System.out.println("\nin getDSReportAsXLS(), total record # = " +rowSize);
        // The data source is rewound a second time after counting, so the fill loop starts again
        // from the first record.
        eli.moveFirst();
        int row = 0;
        colSize = csvFields.size();
        String[][] dataTable = null;
        if (rowSize >= 0 ) {
          dataTable = new String[rowSize][colSize];
        }
        
        while (eli.next()) { // row
          for (int col = 0; col < csvFields.size(); col++) {
            Map field = (Map) csvFields.get(col);
            DefaultJRField jrField = new DefaultJRField((String) field.get("fieldName"));
            Object val = (Object) eli.getFieldValue(jrField);
            String value = "";
            if (val != null)
              value = val.toString().trim();
            dataTable[row][col] = new String(value);
          }
          row++;
        }
        ExcelFormatter.createXLSFromList(xlsFile, headlineLst, dataTable,
            fieldTypes);

        dataTable = null;
      }
    } else {
      System.out.println("Report.getDSReportAsXLS() WARNING: xls file can not be created or already exist: " + xlsFile);
    }
    
    fieldTypes = null;
    xlsFile = null;
    return xlsFileName;
  }
  
  
  /**
   * Generate a CSV file from the report datasource and return the file name.
   */
  public String getDSReportAsCSV() {
    
    // report is either based on fileSequenceId or custom file name
    if (fileSequenceId <= 0) {
    	fileSequenceId = getDelegator().getNextSeqIdLong("reportSeq");
    }
    String csvFileName = getCompanyInfo().getReportFullFilename(fileSequenceId, ".csv");
    File f = new File(csvFileName);
    BufferedWriter bw = null;

    Map rec = null;
    JRRewindableDataSource eli = null;

    try {

      if (!f.exists()) {
        // headline line by headerKey
        // then generate column header and table data
        bw = new BufferedWriter(new FileWriter(csvFileName));
        eli = getDataSource();

        // Without a data source, only the empty file is created.
        if (eli != null) {
          eli.moveFirst();
          String headerLine = "";
          java.util.List headlineLst = new LinkedList();
          for (int j = 0; j < csvFields.size(); j++) {
            Map fieldMap = (Map) csvFields.get(j);
            String headerKey = "";
            String hardCodeKey = "";
            String fieldName = "";
            String keyValue = "";
            if (fieldMap != null) {
              headerKey = (String) fieldMap.get("headerKey");
              hardCodeKey = (String) fieldMap.get("hardCodeKey");
              fieldName = (String) fieldMap.get("fieldName");
              // Unlike the list-based header, a missing headerKey here uses fieldName directly,
              // without localization.
              if (headerKey != null) {
                keyValue = LocalizationUtils.getLocalizationUtils(
                    getDelegator()).getMessage(headerKey);
              } else {
                keyValue = fieldName;
              }

              if (hardCodeKey != null)
                keyValue = hardCodeKey;

              if (keyValue == null || keyValue.length() == 0
                  || keyValue.trim().equalsIgnoreCase("null"))
                keyValue = fieldName;

            }
            headlineLst.add(keyValue);

          } // for j

          for (int i = 0; i < headlineLst.size(); i++) {
            String header = (String) headlineLst.get(i);
            headerLine = headerLine + header + ",";
          }

          bw.write(headerLine + "\n");
          int recordNum = 0;
          while (eli.next()) { // row
            String line = "";
            Object val = null;
            String value = "";
            for (int col = 0; col < csvFields.size(); col++) {
              Map field = (Map) csvFields.get(col);
              DefaultJRField jrField = new DefaultJRField((String) field
                  .get("fieldName"));

              val = (Object) eli.getFieldValue(jrField);
              value = "";
              if (val != null) {
                value = val.toString().trim();
              }

              if (value == null) {
                line = line + ",";
                System.out.println("\nThis field value is null, change it to empty and output to line as: " + line);
              } else if (value.indexOf('"') >= 0) {
                // double every quote inside the quoted value
                StringBuffer valueStrBuf = new StringBuffer(value.replaceAll("\"", "\"\""));
                line = line + '\"' + valueStrBuf.toString() + '\"' + ",";
                System.out.println("\nThis field has a quotes \" in its data, change it to: " + valueStrBuf.toString());
              } else if (value.indexOf(',') >= 0) {
                line = line + '\"' + value + '\"' + ",";
              } else {
                line = line + value + ",";
              }
            } // for col
            
            bw.write(line + "\n");
            recordNum++;
            
          } // while


          System.out.println("\nin getDSReportAsCSV(), total record # = " + recordNum);
        } // if (eli
      }// if
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      try {bw.close();}catch(Exception e) {}
    }

    return csvFileName;
  }
  
  
  /**
   * Adds a csv field definition.
   */
  public void addCsvField(String fieldName, String headerKey, String hardCodeKey, Long fieldType) {
	  addCsvField(setCsvField(fieldName, headerKey, hardCodeKey, fieldType));
  }
  
  public void addCsvField(Map csvField) {
	  if (csvFields == null) {
	  		csvFields = new LinkedList();
	  }
	  csvFields.add(csvField);
  }
  
  public java.util.List getCsvField() {
	  return csvFields;
  }
  
  /**
   * This generates a Map based on the field name.
   */
  public Map setCsvField(String fieldName) {
	  return setCsvField(fieldName, null, null, null);
  }
  
  /**
   * This generates a Map based on the field name.
   */
  public Map setCsvField(String fieldName, String headerKey, String hardCodeKey, Long fieldType) {
	Map m = new HashMap();
	m.put("fieldName", fieldName);
	if (headerKey != null)
		m.put("headerKey", headerKey);
	if (hardCodeKey != null)
		m.put("hardCodeKey", hardCodeKey);
	if (fieldType != null)
	  m.put("fieldType",fieldType);
	
	return m;
  }
  
  /**
   * Formats the value of a field in a record as a string.
   */
  public String getFieldValue(Map record, Map field) throws JRException {
    String fieldValue = "";
    Long fieldType = null;
    Object tmp = record.get((String) field.get("fieldName"));
    // When the top-level map lacks the field, a nested map under "record" is searched as well.
    if(tmp == null && record.containsKey("record")){
    	Map m = (Map) record.get("record");
    	if(m != null){
    		tmp = m.get((String) field.get("fieldName"));
    	}
    }
    
    if (tmp == null) {
      System.out.println("getFieldValue(): WARNING! no value for: " + (String) field.get("fieldName"));
      fieldValue = "";
    } else if (tmp instanceof java.util.Date || tmp instanceof java.sql.Date){
        fieldValue = JspFunctions.fmtDateD(tmp, getDelegator());
    } else {
      if (field.get("fieldType") != null) {
        fieldType = (Long) field.get("fieldType");
        if (fieldType == JspFunctions.QUANTITY) {
          fieldValue =  JspFunctions.fmtInvQtyD(tmp, getDelegator());
        } else if (fieldType == JspFunctions.PRICE) {
          fieldValue =  JspFunctions.fmtInvPriceD(tmp, getDelegator());
          // Commas are stripped from price, cost, currency and percent output, and from untyped
          // values, so grouping separators do not split CSV columns. Quantity and date output keep
          // their commas.
          fieldValue = fieldValue.replace(",", "");
        } else if (fieldType == JspFunctions.COST){
          fieldValue =  JspFunctions.fmtUnitCostD(tmp, getDelegator());
          fieldValue = fieldValue.replace(",", "");
        } else if (fieldType == JspFunctions.CURRENCY) {
          fieldValue =  JspFunctions.fmtCurrencyD(tmp, getDelegator());
          fieldValue = fieldValue.replace(",", "");
        } else if (fieldType == JspFunctions.PERCENT) {
          fieldValue =  JspFunctions.fmtPercentD(tmp, getDelegator());
          fieldValue = fieldValue.replace(",", "");
        } else if (fieldType == JspFunctions.DATE) {
          fieldValue =  JspFunctions.fmtDateD(tmp, getDelegator());
        } else {
          fieldValue = tmp.toString();
        }
      } else {
    	fieldValue = tmp.toString();
    	fieldValue = fieldValue.replace(",", "");
      }
      
    }
    // The result is always trimmed, and a missing value gives an empty string.
    return fieldValue.trim();
  }

  /**
   * Produce a CSV File for the report, from the datasource when one is set,
   * otherwise from the current list.
   * This does NOT open the file in the local viewer, it should be initiated from the user file menu
   * 
   * @return java.lang.String
   * @throws JRException
   */
  public String getReportAsCSV() throws JRException {
    // A data source that was set explicitly always wins over the current list.
    if (this.dataSource == null)
      return getListAsCSV() ;
    else {
      System.out.println("\ngetDSReportAsCSV() will be called....to create report with the EntityListIteratorDataSource datasource");
      return getDSReportAsCSV();
    }
  }

  /**
   * Produce an XLS File for the report, from the datasource when one is set,
   * otherwise from the current list.
   */
  public String getReportAsXLS() throws Exception {
    if (dataSource == null)
        return getListAsXLS();
    else {
      System.out.println("\ngetDSReportAsXLS() will be called....to create report with the EntityListIteratorDataSource datasource");
      return getDSReportAsXLS();
    }
  }

  /**
   * Produce a XLS File from a CSV file.
   * This does NOT open the file in the local viewer, it should be initiated from the user file menu
   * @param csvFileName
   * @param xlsFileName
   * @return xls
   * @throws JRException
   * @throws GenericEntityException
   */
  public static String getReportAsXLS(String csvFileName, String xlsFileName) throws JRException, GenericEntityException,
    java.io.IOException {
    if (checkFiles(csvFileName, xlsFileName)) {
      ExcelFormatter.convertCSVToExcel(csvFileName,xlsFileName);
    }
    
    return xlsFileName;
  }
  
  /**
   *  Creates an html file (name based on fileSequenceId) for the report and returns the String.
   * @return html
   * @throws JRException
   * @throws GenericEntityException
   */
  public String getReportAsHTML() throws JRException, GenericEntityException {
    String sourceFileName = getReportPath();
    String htmlFileName = getCompanyInfo().getReportFullFilename(fileSequenceId,".html");
    return getReportAsHTML(sourceFileName, htmlFileName);
  }

  /**
   *  Creates a custom filename HTML file for the report and returns the String.
   * @return html
   * @throws JRException
   * @throws GenericEntityException
   */
  public static String getReportAsHTML(String sourceFileName, String htmlFileName) throws JRException, GenericEntityException {
    // report is either based on fileSequenceId or custom file name
    if (checkFiles(sourceFileName, htmlFileName)) {
      JasperPrint jasperPrint = JasperXmlLoader.load(sourceFileName);
      JRHtmlExporter exporter = new JRHtmlExporter();
      exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
      exporter.setParameter(JRExporterParameter.OUTPUT_FILE_NAME, htmlFileName);
      exporter.exportReport();
    }
    return htmlFileName;
  }

  /**
   *  Creates a csv file of a stored report (when it has none yet) and returns its name.
   */
  public static String getReportAsCSV(String sourceFileName, String csvFileName) throws JRException {
    if (checkFiles(sourceFileName, csvFileName)) {
      JRCsvExporter exporter = new JRCsvExporter();
      exporter.setParameter(JRExporterParameter.JASPER_PRINT, JasperXmlLoader.load(sourceFileName));
      exporter.setParameter(JRExporterParameter.OUTPUT_FILE_NAME, csvFileName);
      exporter.exportReport();
    }
    return csvFileName;
  }

  /**
   * Generate a file of the specified format and return the file name as String.
   * This does NOT open the file in the local viewer, it should be initiated from the user file menu.
   * @return file name
   */
  public static String generateFormat(String sourceFileName, String format) {
    // A null format means PDF. The "pdf" match is case-sensitive, while the other formats ignore
    // case. An unknown format just returns the destination name.
    if (format == null) format = "pdf";
    String coreName = sourceFileName;  
    // Only the part before ".xml" is kept as the base name. A name without ".xml" keeps its full
    // name and gets the extension appended.
    int dotLocation = sourceFileName.indexOf(".xml");
    if (dotLocation != -1) {
    	coreName = sourceFileName.substring(0, dotLocation);
    }
    System.out.println("SOURCE FILE NAME: " + sourceFileName);
    String destFileName = coreName + "." + format;
    // An existing destination is returned as is without regeneration. For example, "a.xml" with
    // format "pdf" maps to "a.pdf".
    if (checkFiles(sourceFileName, destFileName)) try {
       if(format.equals("pdf"))
          return getReportAsPDF(sourceFileName, destFileName);
       else if(format.equalsIgnoreCase("csv"))
          return sourceFileName;
       else if(format.equalsIgnoreCase("xls"))
          return getReportAsXLS(sourceFileName, destFileName);
       else if(format.equalsIgnoreCase("html"))
          return getReportAsHTML(sourceFileName, destFileName);
       else if(format.equalsIgnoreCase("txt"))
          return getReportAsTEXT(sourceFileName, destFileName);
    } catch (Exception e) {
    	e.printStackTrace();
    	throw new IllegalStateException("Report.generateFormat() ERROR: \n" + e.toString());
    }
    return destFileName;
  }


  public void getPrintReport() throws JRException, GenericEntityException {
    String sourceFileName = getReportPath();
    JasperPrintManager.printReport(sourceFileName,false);
  }
  
  /** 
   *  Generate a txt file in the local viewer and return the report name as String.
   * This does NOT open the file in the local viewer, it should be initiated from the user file menu.
   * @return getReportAsTEXT
   * @throws JRException
   * @throws GenericEntityException
   */
  public String getReportAsTEXT() throws JRException, GenericEntityException {
    String sourceFileName = getReportPath(TEXT_FORMAT);
    ReportInfoValue reportInfo = getReportInfo(TEXT_FORMAT);
    String textFileName = reportInfo.getFullFilename(".txt");
    return getReportAsTEXT(sourceFileName, textFileName);
  }

  /**
   *  Generate a txt file in the local viewer and return the report name as String.
   * This does NOT open the file in the local viewer, it should be initiated from the user file menu.
   * @return reportName
   * @throws JRException
   * @throws GenericEntityException
   */
  public static String getReportAsTEXT(String sourceFileName, String textFileName) throws JRException, GenericEntityException {
    // report is either based on fileSequenceId or custom file name
    if (checkFiles(sourceFileName, textFileName)) {
      JasperPrint jasperPrint = JasperXmlLoader.load(sourceFileName);
      TextExporter exporter = new TextExporter();
      exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
      exporter.setParameter(JRExporterParameter.OUTPUT_FILE_NAME, textFileName);
      exporter.exportReport();
    }
    return textFileName;
  }

  /**
   *  Generate a txt file and send it to the printer named by "printerName"
   *  through an external print program.
   * @return "DONE"
   * @throws JRException
   * @throws GenericEntityException
   */
  public String getPrintReportAsTEXT() throws JRException, GenericEntityException {
    // An unset printer name becomes the text "null".
    String printerName = String.valueOf(get("printerName"));
    String[] command = new String[] {
        "C:/dcs3/jakarta-tomcat-5.5.7/webapps/dcs3/WEB-INF/rp.exe",
        printerName,
        getReportAsTEXT() };
    try {
      Runtime.getRuntime().exec(command);
     }
     catch (Exception e) {
        System.out.println("ERROR");
        e.printStackTrace();
     }

    return "DONE";
  }
  
  /**
   * Sends the report to the session's printer for the report type.
   * @param reportType
   * @throws JRException
   * @throws GenericEntityException
   */
  public void sendToPrinterByReportType(String reportType) throws JRException, GenericEntityException {
    SessionInfo sessionInfo = getSessionInfo();
    if (sessionInfo == null) {
      throw new IllegalStateException("SessionInfo is null for sendToPrinterByReportType");
    }
    // Report type "Q" means no printer, so the report is only generated.
    if (reportType.equals("Q")) {
      sendToPrinter(null);
    } else {
      sendToPrinter(sessionInfo.getPrinterCode(reportType));
    }
  }
  
  public String getDefaultPrinterCode() {
    SessionInfo sessionInfo = getSessionInfo();
    return sessionInfo.getPrinterCode(getReportGroup());
  }

  /**
   * Sends a report to a printer.
   * @param printerCode
   * @throws JRException
   * @throws GenericEntityException
   */
  public void sendToPrinter(String printerCode) throws JRException, GenericEntityException {
    System.err.println("Report.sendToPrinter() printerCode: " + printerCode);
    PrinterValue printer = null;
    if(printerCode != null) {

      // Printer codes are upper-cased unless the company allows mixed case.
      if (!getCompanyInfo().isMixCase())
        printerCode = printerCode.toUpperCase();

      printer = (PrinterValue) DatabaseUtil.getDatabaseUtil(delegator).getJustOne("Printer","printerCode",printerCode);
      if(printer == null) {
        System.err.println("Report.sendToPrinter() NULL PRINTER CODE");
        throw new IllegalStateException("Invalid Printer: "+printerCode);
      } 
    } // if printerCode

    // no printerCode passed in
    if(printerCode == null) {
      // Without a printer, only the XML report is produced.
      getReportPath();
    } else if(printer.isTextFile()) {
      getReportAsTEXT();
    } else if(printer.isDotMatrix() || printer.isGraphicsPrinter()) {
      CompanyInfo companyInfo = getCompanyInfo();
      System.err.println("printerCode: " + printerCode);
      ReportInfoValue info = generateReportFormat(printer);
      try {
        // check whether the printer is "accepting jobs" and send a
        // notification email if it isn't.
        if (printer.isGraphicsPrinter()) {
          PrintService ps = printer.getPrintService();
          PrintServiceAttributeSet atts = ps.getAttributes();
          // The printer status check only sends a notification. Any exception is ignored, so the
          // print job is still queued.
          if (atts.containsKey(PrinterIsAcceptingJobs.class)) {
            String status = atts.get(PrinterIsAcceptingJobs.class).toString().trim();
            if (!status.equalsIgnoreCase("accepting-jobs")) {
              // send email about the report failure
              String subject = "DCS3 Print Failure: " + companyInfo.getCompanyName();
              String body = "DCS3 Print Failure: " + printerCode + ": " + status + 
                "\nPending Print Jobs: " + printer.getQueuedJobCount();
              
              // to address
              String to = companyInfo.getFaxFailNotify();
              // The fax failure contact is used first, then the general email contact.
              if (to == null || to.length() == 0) 
                to = companyInfo.getEmailContact();

              SendEmailPage.sendEmail("alerts@mailhost.example", to, "", "", subject, body, null, "", companyInfo);
            }
          }
        }
      } catch (Exception ex) { }

      HashMap m = new HashMap();
      DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(delegator);
      GenericDispatcher dispatcher = dbUtil.getDispatcher();

      dispatcher.getDispatchContext();
      m.put("printer", printer);
      m.put("reportInfo", info);
      // The operator is read from the session, so setSessionInfo must have been called.
      m.put("operatorCode", sessionInfo.getOperator().get("loginName"));
      try {
        dispatcher.runSync("printJob", m);
      } catch (ServiceValidationException ex) {
        System.err.println("Report.sendToPrinter(" + printerCode + ") exception: " + ex);
        ex.printStackTrace();
      } catch (GenericServiceException ex) {
        System.err.println("Report.sendToPrinter(" + printerCode + ") exception: " + ex);
        ex.printStackTrace();
      }

    }  else {
      System.out.println("WARNING: Printer " + printerCode + " does not have a valid printer type defined !");
      getReportPath();
    }
  }

  public void clearReport(){
	  fileSequenceId = 0;
  }
  
  public void getReportAsFAX() throws JRException, GenericEntityException {
    getReportAsFAX(lastReportInfoCode.longValue());
  }
  
  /**
   * Faxes this report; the reportInfoCode argument is not used.
   * @param reportInfoCode
   * @throws JRException
   * @throws GenericEntityException
   */
  public void getReportAsFAX(long reportInfoCode) throws JRException, GenericEntityException {
    // The argument is not used. The fax page takes everything from this report.
    FaxPage faxPage = new FaxPage();
    faxPage.setDelegator(getDelegator());
    faxPage.setSessionInfo(getSessionInfo());
		faxPage.setReport(this);
    faxPage.sendFax();

  }

  /**
   * Sets the last report info code and loads its report sequence.
   */
  public void setLastReportInfoCode(long reportInfoCode) {
    this.lastReportInfoCode = reportInfoCode;

    // need to set the reportSequenceCode
    DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(getDelegator());
    // The ReportInfo record must exist. Its sequence becomes the current file sequence, so later
    // outputs reuse its files.
    ReportInfoValue reportInfo = (ReportInfoValue) dbUtil.getJustOne("ReportInfo",
              "reportInfoCode", new Long(reportInfoCode));
    Long l = reportInfo.getLong("reportSequence");
    fileSequenceId = l.longValue();
  }

  public void incrementReportFileSequence() throws JRException {
    fileSequenceId = delegator.getNextSeqIdLong("reportSeq");
  }
  
  public java.util.List multiPageList = new java.util.LinkedList();
  private boolean isMultiPage = false;
  
  /**
   * Starts a batch run by creating a ReportBatch record, or ends it.
   */
  public void setBatchRun(boolean onOff) throws JRException, GenericEntityException {
    if(onOff) {
      Map m = new HashMap();
      setBatchCode(delegator.getNextSeqIdLong("ReportBatch"));
      // Every batch code is recorded. In multi-page mode, the first one recorded becomes the
      // parent of each later batch.
      multiPageList.add(new Long(batchCode));
      ((Long)multiPageList.get(0)).longValue();
      if(isMultiPage) parentBatchCode = ((Long)multiPageList.get(0)).longValue();
      m.put("parentBatchCode", new Long(parentBatchCode));
      m.put("batchCode", new Long(batchCode));
      m.put("operatorCode", sessionInfo.getOperator().get("loginName"));
      java.util.Date date = new java.util.Date();
      m.put("createTime", new java.sql.Timestamp(date.getTime()));
      m.put("createDate", new java.sql.Date(date.getTime()));
      // Batches expire after 7 days: 7*24*60*60*1000 = 604,800,000 ms, which still fits in an int.
      m.put("expireTime", new java.sql.Timestamp(date.getTime()+(7*24*60*60*1000)));
      m.put("batchType", this.getReportGroup());
      m.put("reportTypeCode", new Integer(getReportTypeCode()));
      m.put("permanent", "N");
      m.put("referenceOne", getBatchReferenceOne());
      m.put("referenceTwo", getBatchReferenceTwo());
      m.put("referenceThree", getBatchReferenceThree());
      delegator.create("ReportBatch",m);
    } else {
      setBatchCode(0L);
    }
  }
  
  public void setClearMultiPageList(){
    multiPageList.clear();
  }
  
  public void setMultiPageReport(boolean value) {
    isMultiPage = value;
  }
  
  public boolean getMultiPageReport() {
    return isMultiPage;
  }
  
  public void setParentBatchCode(long value) {
    parentBatchCode = value;
  }
  
  public long getParentBatchCode() {
    return parentBatchCode;
  }
  
  public long getLastBatchCode() {
    return lastBatchCode;
  }
  
  /**
   * The previous code is kept as lastBatchCode, so ending a batch with 0 still exposes the code
   * that was just used.
   */
  public void setBatchCode(long code) {
    lastBatchCode = this.batchCode;
    batchCode = code;
  }
  
  public long getBatchCode() {
    return batchCode;
  }
  
  public String getReportPath() throws JRException, GenericEntityException {
    return getReportPath(GRAPHICS_FORMAT);
  }

  /**
   * Hook for subclasses to sort the list before the report is filled.
   */
  public void requiredSort(java.util.List l){};
  
  private JRRewindableDataSource dataSource = null;
  
  /**
   * Returns the datasource set for the report, or one built from the current list.
   */
  public JRRewindableDataSource getDataSource() {
    // Without an explicit data source, a new wrapper over the current list is built on every call.
    // Each caller therefore gets its own cursor.
    if (dataSource != null) return dataSource;
    
    return new MapCollectionDataSource(getCurrentList());
    
  }
  
  /**
   * Set jasper dataSource.
   * 
   * @param dataSource The dataSource to set.
   */
  public void setDataSource(JRRewindableDataSource dataSource) {
    // The previous entity list iterator is closed before it is replaced, so its database cursor is
    // released.
    clearListIteratorDataSource();
    this.dataSource = dataSource;
  }
  
  /**
   * Set dataSource.
   * 
   * @param dsList The list to use as dataSource.
   */
  public void setDataSource(java.util.List dsList) {
    clearListIteratorDataSource();
    
    // The same list also becomes the CSV/XLS source, so both export paths see the same rows.
    this.dataSource = new MapCollectionDataSource(dsList);
    
    
    setCsvXlsDataSource(dsList);
  } // setDataSource

  /**
   * Closes the current entity list iterator datasource, if any.
   */
  public void clearListIteratorDataSource() {
    if (dataSource != null && dataSource instanceof EntityListIteratorDataSource) {
      EntityListIteratorDataSource iterator = (EntityListIteratorDataSource)dataSource;
      try {
        
        iterator.closeIterator();
        System.out.println("CLEARING THE PREVIOUS ITERATOR - Iterator Closed Successfully.");
      } catch (GenericEntityException ex) {
        System.out.println("CLEARING THE PREVIOUS ITERATOR - Iterator Closed Already.");
      }
    }    
  }

  public void setReferenceData() throws GenericEntityException {
    return;
  }
  
  /**
   * Returns the XML file of the filled report for a format, creating it and its ReportInfo record
   * on the first call. Once a report info exists for the format, no new fill happens and its
   * reportSequence is reused as the file sequence.
   */
  public String getReportPath(short formatType) throws JRException, GenericEntityException {
    System.out.println("GET REPORT PATH");
    ReportInfoValue reportInfo = getReportInfo(formatType);
    if (reportInfo != null)
      fileSequenceId = reportInfo.getLong("reportSequence").longValue();

    String reportFileName = getReportFileName(formatType);
    System.out.println("in getReportPath(), reportFileName from is : " + reportFileName + " formatType is: " + formatType + "    reportInfo: " + reportInfo);
    // Fails only when there is no template name, no sequence and no existing report info.
    if (reportFileName == null && fileSequenceId <= 0 && reportInfo == null) {
      throw new IllegalStateException("Please Set ReportFileName: " + this.getClass().getName());
    }
    if (reportInfo == null) {
      System.out.println("reportInfo is null, create new one\n");
      GenericDelegator delegator = getDelegator();

      // create a jrxml file
      incrementReportFileSequence();
      System.out.println("FILE SEQUEN: "+ fileSequenceId);
      // This value is captured now, so the stored reportSequence is the one that names this XML
      // file.
      long localFileSeq = fileSequenceId;
      String fileName = getCompanyInfo().getReportFullFilename(fileSequenceId, true);
      System.out.println("2 getReportPath(): fileName: " + fileName + "     fileSequenceId: " + fileSequenceId);
      String realPath = getDatabaseUtil().getDcs3RealPath("WEB-INF/reports/" + reportFileName);

      // Subclasses can sort the list in place before it becomes the data source.
      requiredSort(getCurrentList());
      JRRewindableDataSource mcds = getDataSource();

      // An entity list iterator may already have been read, for example by a header scan, so it is
      // rewound before the fill.
      if(dataSource != null && dataSource instanceof EntityListIteratorDataSource) {
        mcds.moveFirst();
      }
      
      System.out.println("Data Source is of type  " + mcds.getClass().getCanonicalName());
      
      // The data source is also passed as a report parameter, so the template can refer to it by
      // this name.
      addParameter("ORDERPT_DATASOURCE", mcds);
      System.out.println("\n\n\n\nPRODUCING THE FILE " + realPath + "\n\n\n\n ");
      
      
      JRXmlExporter xmlExporter = new JRXmlExporter();
      xmlExporter.setParameter(JRExporterParameter.JASPER_PRINT,
          JasperFillManager.fillReport(realPath, new HashMap(getReportParameters()), mcds));
      
      // Compressed output gets ".gz" appended to the file name. checkFiles accepts either the
      // plain file or the ".gz" file as an existing source.
      if(getCompanyInfo().getCompressReports()) {
        GZIPOutputStream out = null;
        try{
          fileName= fileName.trim() +".gz";
          out = new GZIPOutputStream(new FileOutputStream(fileName));
        } catch (IOException e) {
          e.printStackTrace();
        }
        xmlExporter.setParameter(JRExporterParameter.OUTPUT_STREAM, out);
        xmlExporter.exportReport();
        try{
          out.finish();
          out.close();
        }catch (IOException e){
          e.printStackTrace();
        }
      }else{
        xmlExporter.setParameter(JRExporterParameter.OUTPUT_FILE_NAME, fileName);
        xmlExporter.exportReport();
      }
      
      boolean duplexed=false;
     System.out.println("opening document" + getDuplexPageDocId());
     // A duplex document id of zero means no duplex page.
     if(getDuplexPageDocId()!=0){
       DocumentStore docStore = FileSystemDocumentStore.getDocumentStore(getDelegator());

     
       InputStream inS = null;
       try {
         inS = docStore.getInputStream(new Long(getDuplexPageDocId()));
         BufferedReader binDup = new BufferedReader(new InputStreamReader(inS));
         addDuplexPagesInMain(fileName, binDup, fileName);
         // This is set only after the merge returns. A missing or unreadable duplex document
         // leaves the report unduplexed and does not fail the fill.
         duplexed= true;
       } catch (Exception ex) {
         // a missing duplex document is not an error, the report is just not duplexed
         System.out.println("Duplex Document is not present in the doc store - not gonna duplex");
         ex.printStackTrace();
       }

       
 
     }    

      Map m = new HashMap();
      
      // The code is drawn from the sequence even when the record is not stored. This keeps
      // getLastReportInfoCode meaningful in both cases.
      lastReportInfoCode = delegator.getNextSeqIdLong("ReportInfo");
      m.put("reportInfoCode", lastReportInfoCode);
      m.put("operatorCode", sessionInfo.getOperator().get("loginName"));
      m.put("batchCode", new Long(batchCode));
      java.util.Date date = new java.util.Date();
      m.put("createTime", new java.sql.Timestamp(date.getTime()));
      m.put("createDate", new java.sql.Date(date.getTime()));
      m.put("reportType", "1");
      // When no report type code resolves, the code falls back to the "generalReport" type. If
      // that record is also missing, the reportTypeCode column is left unset.
      if(getReportTypeCode() == null) {
    	  GenericValue gv = getDatabaseUtil().getJustOne("ReportType", "reportType", "generalReport");
    	  if(gv !=null && gv.get("reportTypeCode") != null) {
    		  m.put("reportTypeCode", new Integer(gv.get("reportTypeCode").toString()));
    	  }
      } else {
          m.put("reportTypeCode", new Integer(getReportTypeCode()));
      }
      
      // This check only logs. The lookup on the next line still parses the same code and throws
      // when it is not numeric.
      try{
        Long.parseLong(getReportTypeCode());
      } catch(java.lang.NumberFormatException nfe) {
        System.out.println("\nEXCEPTION!!! calling getReportTypeCode(), report type code is: " + getReportTypeCode() + " report type may not have added to InitData yet");
      }
      
      ReportTypeValue repType = (ReportTypeValue)getDatabaseUtil().getJustOne("ReportType","reportTypeCode",new Long(getReportTypeCode()));
      
      // take "permanent" from the report type when it has not been set
      if (getPermanent() == null) {
        if (repType != null && repType.get("permanent") != null)
            setPermanent((String)repType.get("permanent"));
        else 
          setPermanent("N");
      }
      
      // Both "P" and "Y" mean permanent, and such records expire on the company's permanent date.
      // Every other value expires after the report type's configured interval.
      if (getPermanent() != null && getPermanent().matches("[PY]")) {
        m.put("expireTime", new java.sql.Timestamp(getCompanyInfo().getPermanentDate().getTime()));
        m.put("expireDate", new java.sql.Date(getCompanyInfo().getPermanentDate().getTime()));
      } else {
        m.put("expireTime", new java.sql.Timestamp(date.getTime()+repType.getExpireMilliseconds()));
        m.put("expireDate", new java.sql.Date(date.getTime()+repType.getExpireMilliseconds()));
      }
       // This is a hook that lets subclasses fill the reference fields right before they are
       // recorded.
       setReferenceData();
      m.put("referenceOne", getReferenceOne());
      m.put("referenceTwo", getReferenceTwo());
      m.put("referenceThree", getReferenceThree());
      System.out.println("SETTING SEQUENCE: "+localFileSeq);
      m.put("reportSequence", new Long(localFileSeq));
      m.put("outputType", getOutputType());
      m.put("faxOk", getFaxOk());
      m.put("pdfOk", getPdfOk());
      m.put("htmlOk", getHtmlOk());
      m.put("textOk", getTextOk());
      m.put("permanent", getPermanent());
      m.put("sensitive", getSensitive());
      m.put("pageOrientation", isLandscape() ? LANDSCAPE : PORTRATE );

      // When storing is off, the value is built but never persisted, and it is made immutable so
      // it cannot be saved later by mistake.
      if (getStoreInReportInfo()) {
        System.out.println("CREATING REPORT INFO OBJECT IN DATABASE");        
        reportInfo = (ReportInfoValue) delegator.create("ReportInfo", m);
      } else {
        reportInfo = (ReportInfoValue) delegator.makeValue("ReportInfo", m);
        reportInfo.setImmutable();
        System.out.println("CREATING REPORT INFO OBJECT BUT NOT PURTTING IN DATABASE");
      }

      reportInfo.setIsDuplex(duplexed);
      // Text and graphics share one slot, so this also becomes the text report info.
      setReportInfo(formatType, reportInfo);
      _lastReportInfo = reportInfo;
      System.out.println("REPORTINFO SEQ: "+ reportInfo.get("reportSequence"));
    }

    String fileName = reportInfo.getFullFilename();
    System.out.println("FILE_NAME: "+fileName+ " INDEX: "+fileName.indexOf(".xml"));
    // The file name always ends up with ".xml", whether or not the stored name already had it.
    if(fileName.indexOf(".xml") == -1){
      fileName = fileName+ ".xml";
    }
    System.out.println("FILE_NAME 2: "+fileName);
    return fileName;
  }
  
  
  /**
   * Interleaves a duplex document into an exported report XML file and rewrites the file under its
   * own name.
   */
  private void addDuplexPagesInMain(String fileName, BufferedReader repeatedDuplexStream,String outputFileName) throws IOException {
    BufferedReader mainReport = new BufferedReader(new FileReader(fileName));
    // The merged output goes to a sibling file with "tmp" appended. The input file is still open
    // for reading and cannot be written in place.
    File outputFile = new File(outputFileName+ "tmp");
    PrintWriter outStream = new PrintWriter(new FileWriter(outputFile));

    // the duplex page is written after every page, so the stream is reset each time
    repeatedDuplexStream.mark(64 * 1024);
    String tempLine;
    try{
    while ((tempLine = mainReport.readLine()) != null) {
      
        outStream.println(tempLine);
        // The duplex content is inserted after any line that contains a closing page tag. A report
        // with 3 pages therefore gets 3 copies of the duplex page, one after each page.
        if (tempLine.contains("</page>")) {
         System.out.println("New duplex file insertion");
          String tempDupLine;
          while ((tempDupLine = repeatedDuplexStream.readLine()) != null) {
            
            outStream.println(tempDupLine);
          }
          repeatedDuplexStream.reset();
        }
    }
    outStream.close();
    mainReport.close();
    repeatedDuplexStream.close();
    // The merged temporary file replaces the original. Reading and writing both use the same name,
    // so the original must be deleted before the rename can take its place.
    File inputFile= new File(fileName);
    inputFile.delete();
    inputFile = new File(fileName);
    outputFile.renameTo(inputFile);
  }catch(IOException ex){
    outStream.close();
    ex.printStackTrace();
  }finally{
    System.out.println("Finished copying duplex page ");
  }
 
}

  public String getReportInfoCode() throws JRException, GenericEntityException {
    // The report is generated lazily the first time its code is requested.
    if(lastReportInfoCode < 1) getReportPath();
    return lastReportInfoCode+"";
  }
  
  /**
   * Get the instantiated Reporttype object...
   * 
   * @return the report type, or null when no report type is set
   */
  public ReportTypeValue getReportTypeObj() {
	  String reportTypeCode = getReportType();
	  // A blank report type is treated as no type.
	  if (reportTypeCode == null || reportTypeCode.trim().length() == 0) return null;
	  return (ReportTypeValue)getDatabaseUtil().getJustOne("ReportType","reportType",reportTypeCode);
  }
  
  
  
  public String getReportType() {
    return reportType;
  }
  
  
  /**
   * Returns the report group of the report type, or the report type itself
   * when no report type record is found.
   */
  public String getReportGroup() {
	  String reportType = getReportType();
	  if(reportType != null && reportType.trim().length() != 0)
		  {
		  ReportTypeValue reportTypeValue = (ReportTypeValue)getDatabaseUtil().getJustOne("ReportType","reportType",reportType);
		  if(reportTypeValue != null) 
			  return reportTypeValue.getString("reportGroup");
		  else {
			  System.out.println("in getReportGroup(), reportTypeValue for reportType: " + reportType + " is null, Can not get reportGroup value");
		  }
	  }
	  // When no ReportType record matches, the raw report type is returned as the group.
	  return reportType;
  }
  
  
  /**
   * Returns the report type code of the report type, or null when not found.
   */
  public String getReportTypeCode() {
	  String reportType = getReportType();
	  if(reportType != null && reportType.trim().length() != 0)
	  {
	  	ReportTypeValue reportTypeValue = (ReportTypeValue)getDatabaseUtil().getJustOne("ReportType","reportType",reportType);
	  	if(reportTypeValue != null) 
	  		return reportTypeValue.getString("reportTypeCode");
	  	
	  }
	  // Returns null for a blank or unknown report type.
	  return null;
  }
  
  public void setReportType(String type) {
    reportType = type;
  }
  
  public void setReferenceOne(String val) {
    referenceOne = val;
  }
  
  public void setReferenceTwo(String val) {
    referenceTwo = val;
  }
  
  public void setReferenceThree(String val) {
    referenceThree = val;
  }
  
  public String getReferenceOne() {
    return referenceOne;
  }
  
  public String getReferenceTwo() {
    return referenceTwo;
  }
  
  public String getReferenceThree() {
    return referenceThree;
  }
  
  public String getFaxOk() {
    return faxOk;
  }
  
  public String getPdfOk() {
    return pdfOk;
  }
  
  public String getHtmlOk() {
    return htmlOk;
  }
  
  public String getTextOk() {
    return textOk;
  }
  
  public String getPrintOkNew() {
    return printOk;
  }

  public void setFaxOk(String val) {
    faxOk = val;
  }
  
  public void setPdfOk(String val) {
    pdfOk = val;
  }
  
  public void setHtmlOk(String val) {
    htmlOk = val;
  }
  
  public void setTextOk(String val) {
    textOk = val;
  }
  
  public void setPrintOkNew(String val) {
    printOk = val;
  }
  
  public String getOutputType() {
    return outputType;
  }
  
  public void setOutputType(String outputType) {
    this.outputType = outputType;
  }
  

  
  public long getFileSequenceId() {
    return fileSequenceId;
  }
  
}
