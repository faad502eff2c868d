/*
 * Records a servlet request's details as WebsiteRequestHeader rows tied to this value's
 * websiteRequestId. storeRequestHeaders passes a fixed set of request properties, then each HTTP
 * header, through storeRequestHeader. That method gives each row a fresh sequence id and saves it
 * through the delegator.
 */
package com.fenvovex.rules;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;

 public class WebsiteRequestValue extends BaseValue {


   public void storeRequestHeaders(HttpServletRequest httpRequest) throws GenericEntityException {
        // Request properties go under readable labels in the same name/value table as real
        // headers, so a header sharing a label's name is saved as a separate row beside it.
        storeRequestHeader("Character Encoding", httpRequest.getCharacterEncoding());
        storeRequestHeader("Context Path", httpRequest.getContextPath());
        storeRequestHeader("Path Info", httpRequest.getPathInfo());
        storeRequestHeader("Path Translated", httpRequest.getPathTranslated());
        storeRequestHeader("Query String", httpRequest.getQueryString());
        storeRequestHeader("Request URI", httpRequest.getRequestURI());
        storeRequestHeader("Request URL", httpRequest.getRequestURL().toString());
        storeRequestHeader("Remote Addr", httpRequest.getRemoteAddr());
        storeRequestHeader("Remote Host", httpRequest.getRemoteHost());
        storeRequestHeader("Servlet Path", httpRequest.getServletPath());
        storeRequestHeader("Server Name", httpRequest.getServerName());


        //store every header sent with the request
        Enumeration headers = httpRequest.getHeaderNames();
        while(headers.hasMoreElements()){
           Object header = headers.nextElement();
           // getHeader returns only the first value of a repeated header, so later values under
           // the same name are not stored.
           storeRequestHeader(header.toString(), httpRequest.getHeader(header.toString()));
        }
    }

    // This function stores a request header; null values are skipped.

    public void storeRequestHeader(String headerName, String headerValue) throws GenericEntityException 
      {
	GenericDelegator delegator = getDelegator();
	if (headerValue != null) 
	  {
          Map requestHeadersMap = new HashMap();
	  requestHeadersMap.put("websiteRequestId", get("websiteRequestId"));
	  // A new sequence id on every call means each call inserts a new row; calling
	  // storeRequestHeaders twice stores each non-null value twice.
	  requestHeadersMap.put("websiteRequestHeaderId", delegator.getNextSeqIdLong("WebsiteRequestHeader"));
	  requestHeadersMap.put("headerName", headerName);
	  requestHeadersMap.put("headerValue", headerValue);

	  WebsiteRequestHeaderValue websiteRequestHeader = (WebsiteRequestHeaderValue) delegator.makeValue("WebsiteRequestHeader", requestHeadersMap);
	  delegator.createOrStore(websiteRequestHeader);
	  }
	}

}
