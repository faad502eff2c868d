/*
 * Lets the feed servlet turn one website's data into an XML string.
 */
package com.fenvovex.web.feeds;

import javax.servlet.http.HttpServlet;

import org.ofbiz.entity.GenericDelegator;

public interface FeedExporter {


    public String exportAsXML(Long websiteId, GenericDelegator delegator, HttpServlet servlet);

}
