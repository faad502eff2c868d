/*
 * Looks up the entity delegator stored under "delegator" in the servlet context of the current DWR
 * request, logs the company's business date and returns every ShipVia row. It relies on being
 * called through DWR, so that WebContextFactory.get() has a request context.
 */
package com.fenvovex.util;

import com.fenvovex.rules.CompanyInfo;

import java.util.List;

import javax.servlet.ServletContext;

import org.directwebremoting.WebContext;
import org.directwebremoting.WebContextFactory;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;

public class MyClass {
    public List getName() throws GenericEntityException {
        WebContext ctx = WebContextFactory.get();
        ctx.getSession();
        ServletContext context = ctx.getServletContext();
        GenericDelegator delegator = (GenericDelegator)context.getAttribute("delegator");
        
        CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(delegator);
        System.out.println("CALLING GETNAME "+companyInfo.getBusinessDateAsString());
        List l = delegator.findAll("ShipVia");
        
        return l;
    }
}
