/*
 * Serves report output whose format comes from the extension of the last URI segment. The part
 * before the extension names either a session Report or, in existing-report mode, a numeric report
 * sequence. Existing reports are converted from a stored source file, using current-scheme names
 * unless neither the plain nor the gzipped source exists. A downloadTxt flag serves a file from
 * the temp folder instead, and URIs containing ".html_files/" serve assets of an HTML report. The
 * resolved file is streamed in 1024-byte chunks, and exceptions are printed rather than rethrown.
 */
package com.fenvovex.web;

import com.fenvovex.page.Report;
import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.util.DatabaseUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.ofbiz.base.util.Debug;
import org.ofbiz.entity.GenericDelegator;

public class Static extends HttpServlet {

   GenericDelegator delegator;
   
   public static final String module = Static.class.getName();

   public void init(ServletConfig config) throws ServletException {
      super.init(config);
      delegator = (GenericDelegator)config.getServletContext().getAttribute("delegator");
   }

   public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
   
   try {

      String url = req.getRequestURI();
	   
      String key = null;
	   
      String fileType = null;
      String prefix = null;

      try {
        // Example: URI "/rpt/123.pdf" gives key "123.pdf", fileType "pdf" and prefix "123". With
        // no dot, fileType becomes the whole key and prefix stays null.
        key = url.substring(url.lastIndexOf('/') + 1);
        fileType = key.substring(key.lastIndexOf(".") + 1);
	    if (key.lastIndexOf(".") != -1)
	      prefix = key.substring(0, key.lastIndexOf("."));
		  
	  } catch (Exception e) {
		Debug.logWarning("Warning in static: " + e.getMessage(), module);
	  }

	  boolean existingReport=false;
	  String tmpStr = req.getParameter("existingReport");
	  // Only the exact string "true" turns on existing-report mode.
	  if (tmpStr!=null && tmpStr.equals("true")) existingReport=true;
	  
      HttpSession session = req.getSession();

      String fileName = null;
      String contentType = "text/text";

      System.out.println("STATIC: " + prefix);
      
      System.out.println("KEY: " + key); 
      Report r=null;
      if (prefix!=null && prefix.trim().length()>0) {
		  r = (Report)session.getAttribute(prefix);
	  }
	  
	  DatabaseUtil.getDatabaseUtil(delegator);
	  CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(delegator);
	  
	  String sourceFileName=null;
	  String destFileName=null;
	  
	  if (existingReport) {
		  // In existing-report mode the prefix must parse as a long; otherwise
		  // NumberFormatException reaches the outer catch.
		  long reportSequence = Long.parseLong(prefix);
		  sourceFileName = companyInfo.getReportFullFilename(reportSequence);
		  
		  File checkFile = new File(sourceFileName);
		  File checkFileGzip = new File(sourceFileName+".gz");
		  // Current-scheme names are kept when either the plain or the .gz source exists;
		  // old-scheme names for source and destination are used only when both are missing.
		  if (!(checkFile!=null && checkFile.exists()) && !(checkFileGzip!=null && checkFileGzip.exists())) {
	              sourceFileName = companyInfo.getReportFullFilenameOld(reportSequence);
		      destFileName = companyInfo.getReportFullFilenameOld(reportSequence,fileType);
		  } else {
			  destFileName = companyInfo.getReportFullFilename(reportSequence,fileType);
		  }
		  
		  fileName = destFileName;
		  
		  // For csv and xls, the XML source is first converted to a CSV file beside it, with a
		  // trailing ".xml" removed before ".csv" is added, so "a.xml" becomes "a.csv", which then
		  // serves as the source.
		  if (fileType.equals("csv") || fileType.equals("xls")) {
			  sourceFileName=Report.getReportAsCSV(sourceFileName, sourceFileName.replaceFirst("\\.xml$", "")+".csv");
		  }
			  
		  // Existing reports take the download name from the fileName parameter instead of the URI
		  // segment.
		  key=req.getParameter("fileName");

	  }


         // downloadTxt takes precedence over the extension branches. The key is appended directly
         // to the temp folder path, and the result must canonically stay inside that folder or a
         // 404 is sent.
         if (req.getParameter("downloadTxt") != null && req.getParameter("downloadTxt").equalsIgnoreCase("true")) {
	   contentType = "application/download";
	   fileName = companyInfo.getTempFolder() + key;
	   if (!isWithin(new File(companyInfo.getTempFolder()), new File(fileName))) {
		   res.sendError(HttpServletResponse.SC_NOT_FOUND);
		   return;
	   }

	 } else

      if (fileType.equalsIgnoreCase("pdf")) {

		      contentType = "application/pdf";
		      
		      // Session reports generate their own file, while existing reports convert the source
		      // into destFileName, which is already the fileName being served.
		      if (!existingReport) {
				  fileName = r.getReportAsPDF();
			  } else {
				  Report.getReportAsPDF(sourceFileName,destFileName);
			  }

		 } else if 


      (fileType.equalsIgnoreCase("csv")) {
  
	      // Existing csv reports do no work here; fileName remains the destination name chosen
	      // above.
	      if (!existingReport) {
		      fileName = r.getReportAsCSV();
	      }
	      contentType = "application/csv";
		 } else if 
		      
		      (fileType.equalsIgnoreCase("xls")) {
			
		      if (!existingReport) {		      
		      	fileName = r.getReportAsXLS();
		      } else {
					Report.getReportAsXLS(sourceFileName,destFileName);
		      }
	      contentType = "application/xls";
	  } else if 
	      
	      (fileType.equalsIgnoreCase("html")) {

		      if (!existingReport) {		      
		      	fileName = r.getReportAsHTML();
		      } else {
					Report.getReportAsHTML(sourceFileName,destFileName);
		      }
			 contentType = "text/html";
	  } 

	  else if (fileType.equalsIgnoreCase("txt")) {
     
	      if (!existingReport) {		      
		      fileName = r.getReportAsTEXT();
	      } else {
					Report.getReportAsTEXT(sourceFileName,destFileName);
	      }
	      contentType = "text/text";
	  } else if (url.indexOf(".html_files/")!=-1) {
		String tmp = url.substring(url.indexOf("/rpt/")+5);
		String seq = tmp.substring(0,tmp.indexOf("."));
		fileName = companyInfo.getReportRoot(Long.parseLong(seq),false) + tmp;
	  }

      File reportFile = new File(fileName);
      
      res.setContentType(contentType);
      res.setContentLength((int)reportFile.length());
      
      // key is the URI segment, or the fileName parameter in existing-report mode.
      res.setHeader("Content-Disposition", "inline; filename=" + key);
      
      ServletOutputStream out = null;
      
      out = res.getOutputStream();
      
      byte[] buf = new byte[1024];
      FileInputStream in = new FileInputStream(reportFile);
      int numBytes;
      while ((numBytes=in.read(buf))!=-1) {
        out.write(buf, 0, numBytes);
      }

      in.close();
	
   		out.close();

	} catch (Exception e) {
        System.out.println("ERROR: " + e.getMessage());
		e.printStackTrace();
	}
		
}

   /**
    * Same canonical prefix check as in ReportServlet: the trailing separator stops sibling
    * directories that share the base name from matching.
    */
   private static boolean isWithin(File base, File file) throws IOException {
      String basePath = base.getCanonicalPath();
      String filePath = file.getCanonicalPath();
      if (!basePath.endsWith(File.separator)) {
         basePath = basePath + File.separator;
      }
      return filePath.startsWith(basePath);
   }
}
