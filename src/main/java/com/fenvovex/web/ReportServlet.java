/*
 * Streams a report file to the response. The file is either a stored path under the company's
 * report root or a report generated from an object kept in the session. With a path parameter, the
 * file is resolved under the report root and refused with 404 if its canonical path falls outside
 * that root. Otherwise the sessionBean parameter names the session attribute holding the Report,
 * and fileType picks which format to generate. The chosen file is copied to the output in
 * 1024-byte chunks, and any exception is printed rather than rethrown.
 */
package com.fenvovex.web;

import com.fenvovex.page.Report;
import com.fenvovex.rules.CompanyInfo;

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

import org.ofbiz.entity.GenericDelegator;

public class ReportServlet extends HttpServlet {

   /**
    * Read once in init from the servlet context attribute "delegator".
    */
   GenericDelegator delegator;
   
   public static final String module = Static.class.getName();

   public void init(ServletConfig config) throws ServletException {
      super.init(config);
      delegator = (GenericDelegator)config.getServletContext().getAttribute("delegator");
   }

   public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
   
   try {
	   String path = req.getParameter("path");
      String fileName = null;
      String contentType = "text/text";

      // Path mode keeps the default text content type whatever the file's extension.
      if (path!=null && path.length()!=0) {
	      String reportInfoRoot = CompanyInfo.getCompanyInfo(delegator).getReportInfoRoot();
	      fileName = reportInfoRoot+"/" + path;
	      // Comparing canonical paths resolves "../" segments: for root "/r" and path "../x", the
	      // canonical file is "/x", which does not start with "/r/", so the request gets a 404.
	      if (!isWithin(new File(reportInfoRoot+"/"), new File(fileName))) {
		      res.sendError(HttpServletResponse.SC_NOT_FOUND);
		      return;
	      }
      } else {
		  
	      String fileType = null;
	      String prefix = null; 

	      prefix = req.getParameter("sessionBean");
	      fileType = req.getParameter("fileType");
	      
	      HttpSession session = req.getSession();
	      
	      Report r = (Report)session.getAttribute(prefix);
	      
	      if (r!=null) {
			  // The sequence id is set before the report is generated in any of the formats below.
			  r.setFileSequenceId(req.getParameter("fileSequenceId"));
		  }
		  System.out.println("SEQUEN: " + req.getParameter("fileSequenceId"));
		  
	      // With no session report, or a fileType other than the five listed, fileName stays null
	      // and constructing the File below throws, which the catch block prints.
	      if (r!=null) {
		      if (fileType.equalsIgnoreCase("pdf")) {
		         fileName = r.getReportAsPDF();
			 contentType = "application/pdf";
		      } else if (fileType.equalsIgnoreCase("csv")) {
		         fileName = r.getReportAsCSV();
			 contentType = "application/csv";
		      } else if (fileType.equalsIgnoreCase("xls")) {
		         fileName = r.getReportAsXLS();
			 contentType = "application/xls";
		      } else if (fileType.equalsIgnoreCase("html")) {
		         fileName = r.getReportAsHTML();
			 contentType = "text/html";
		      } else if (fileType.equalsIgnoreCase("txt")) {
			 fileName = r.getReportAsTEXT();
			 contentType = "text/text";
		      }
	      }
       }
	      
      File reportFile = new File(fileName);
      
      res.setContentType(contentType);
      res.setContentLength((int)reportFile.length());
      
      // The download name comes from the fileName request parameter, not from the file on disk.
      res.setHeader("Content-Disposition", "inline; filename=" + req.getParameter("fileName"));
      
      ServletOutputStream out = null;
      
      out = res.getOutputStream();
      
      byte[] buf = new byte[1024];
      
      FileInputStream in = new FileInputStream(reportFile);
      
      int numBytes;
      while ((numBytes=in.read(buf)) != -1) {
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
    * Canonicalizes both paths, then adds a trailing separator to the base before the prefix test,
    * so a sibling such as "/reports2/a" is not accepted for base "/reports".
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
