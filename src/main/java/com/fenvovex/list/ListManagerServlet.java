/*
 * Serves a list kept in the user's session as CSV text. The request gives a sub-session by integer
 * id and the name of a ListManager stored in it. The servlet finds both through the SessionInfo
 * session attribute, then writes getListAsCSV() to the response with a CSV content type and an
 * inline filename taken from csvName. If the session info or the manager is missing, nothing is
 * written. Any exception is printed to the console and not sent back.
 */
package com.fenvovex.list;

import com.fenvovex.util.PanelSessionInfo;
import com.fenvovex.util.SessionInfo;
import com.fenvovex.web.Static;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.ofbiz.entity.GenericDelegator;

public class ListManagerServlet extends HttpServlet {

	GenericDelegator delegator;
	public static final String module = Static.class.getName();
	
	/* (non-Javadoc)
	 * @see javax.servlet.Servlet#init(javax.servlet.ServletConfig)
	 */
	public void init(ServletConfig config) throws ServletException {
		super.init(config);

		// Read once per servlet instance from the servlet context attribute "delegator". It stays
		// null if no such attribute was set.
		delegator = (GenericDelegator)config.getServletContext().getAttribute("delegator");
	}
	
	/* (non-Javadoc)
	 * @see javax.servlet.Servlet#service(javax.servlet.ServletRequest, javax.servlet.ServletResponse)
	 */
	public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		try {
	    	String contentType = "text/text";
	    	ListManager listMan = null;

	    	HttpSession session = req.getSession();
	    	System.out.println("Request Params " + req.getQueryString());
	    	
	    	SessionInfo sessionInfo = (SessionInfo)session.getAttribute("sessionInfo");
	    	
	    	// subSessionId must parse as an integer. A missing or non-numeric value throws
	    	// NumberFormatException, which the catch below only logs, so the response stays empty.
	    	if (sessionInfo != null) {
		    	//Get the sub-session
		    	PanelSessionInfo subSession = sessionInfo.getPanelSessionInfo(new Integer(req.getParameter("subSessionId")));
		    	System.out.println("Got subsession" + req.getParameter("subSessionId"));
		    	// An unknown listManagerName gives null here, and the null check below then skips
		    	// the whole response body.
		    	listMan = (ListManager)subSession.getAttribute(req.getParameter("listManagerName"));
		    	System.out.println("Got List Mgr" + req.getParameter("listManagerName"));
	    	}
	    	
		    //Set the type of data we are sending
	    	if (listMan != null) {
		    	String csv = listMan.getListAsCSV();
		    	System.out.println(" File preview " + csv);
		    	res.setContentType("application/csv");
		    	
		    	// Line breaks in the file name would split the header
		    	String csvName = req.getParameter("csvName");
		        // When csvName is absent, string concatenation writes the text filename=null.
		        res.setHeader("Content-Disposition", "inline; filename=" + (csvName == null ? null : csvName.replaceAll("[\\r\\n]", "")));

	            StringReader bin = new StringReader(csv);
	            PrintWriter out = res.getWriter();

	            // Copy the CSV text to the response
	            if (bin != null) { 
	                // Copies the CSV one character at a time until read() returns -1 at the end of
	                // the string.
	                int i = bin.read();
	                while (i != -1) { 
	                    out.write(i);
	                    i = bin.read();
	                }
	            }
	    	}

		} catch (Exception e) {
	        // Errors are only logged, so the client gets whatever was already written, possibly
	        // nothing.
	        System.out.println ("ERROR: " + e.getMessage ());
			e.printStackTrace();
		}
	}
	
}
