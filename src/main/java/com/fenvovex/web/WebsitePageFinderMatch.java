/*
 * Forwards a rewritten request to the page renderer when the rewrite step has set a "websitePage"
 * request attribute. A PageDocumentFinder chooses its own dispatcher; any other value uses
 * "/storetile.jsp".
 */
package com.fenvovex.web;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.tuckey.web.filters.urlrewrite.extend.RewriteMatch;

public class WebsitePageFinderMatch extends RewriteMatch {

	 public boolean execute( HttpServletRequest request, HttpServletResponse response )
	        throws ServletException, IOException {
		 
		 try {
		 
			 	
			 	if(request.getAttribute("websitePage") != null){
			 		Object o = request.getAttribute("websitePage");
			 		String dispatcher = "/storetile.jsp";
			 		if(o instanceof PageDocumentFinder){
			 			dispatcher = ((PageDocumentFinder)o).getDispatcher();
			 		}
		            //Now dispatch to the correct servlet/jsp.
			        RequestDispatcher rd = request.getRequestDispatcher(dispatcher);
			        rd.forward(request,response);	

			 	}
				 
		 } catch(Exception e) { 
			 e.printStackTrace();
		 }
		 
	        // True is returned in every case, including when no page was found or the forward
	        // failed.
	        return true;
	    }

}
