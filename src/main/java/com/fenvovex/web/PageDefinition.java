/*
 * Describes what a page needs in order to render: its HTTP headers, a dispatcher path, and a tiles
 * document location for each page region such as layout, head, top, body, nav bar, side bars and
 * footer. Every accessor is declared to throw GenericEntityException.
 */
package com.fenvovex.web;

import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericEntityException;

public interface PageDefinition {
    public List<Map> getHeaders() throws GenericEntityException;
    public String  getLayout() throws GenericEntityException;
    public String getHead() throws GenericEntityException;
    public String getTop() throws GenericEntityException ;
    public String getBody() throws GenericEntityException;
    public String getNavBar() throws GenericEntityException;
    public String getLeftBar() throws GenericEntityException;
    public String getRightBar() throws GenericEntityException;
    public String getFooter() throws GenericEntityException ;
    public String     getDispatcher() throws GenericEntityException ;

}
