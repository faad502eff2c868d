/*
 * Resolves page regions and the dispatcher by checking several sources in a fixed priority order
 * and taking the first non-blank answer. For regions, the website page overrides the template
 * page, which overrides the website, which overrides the template. The dispatcher skips the
 * website level and falls back to "/storetile.jsp". Callers fill the sources through the setters;
 * setPageDefinition picks the slot from the runtime type and copies that definition's headers.
 */
package com.fenvovex.web;

import com.fenvovex.rules.WebsitePageValue;
import com.fenvovex.rules.WebsiteValue;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericEntityException;

 public class PageDocumentFinder implements PageDefinition {
    private Template template;
    private TemplatePage templatePage;
    private WebsiteValue website;
    private WebsitePageValue websitePage;
    /**
     * Starts empty, so getHeaders returns an empty list when no page definition has been set.
     */
    private List pageHttpHeaderList=new LinkedList();
    private String defaultDispatcher="/storetile.jsp";
    public PageDocumentFinder() {

    }
    /**
     * Any other PageDefinition implementation is ignored, leaving both page slots and the headers
     * untouched. Calling this twice with different types fills both slots, and the headers come
     * from the last call.
     */
    public void setPageDefinition(PageDefinition pd) throws GenericEntityException {

        if (pd instanceof TemplatePage) {
            this.setTemplatePage((TemplatePage) pd);
            this.pageHttpHeaderList = pd.getHeaders();
        } else if (pd instanceof WebsitePageValue) {
            this.setWebsitePage((WebsitePageValue) pd);
            this.pageHttpHeaderList = pd.getHeaders();
        }

    }
    public void setWebsitePage(WebsitePageValue websitePage) {
        this.websitePage = websitePage;
    }
    public void setWebsite(WebsiteValue website) {
        this.website = website;
    }
    public void setTemplatePage(TemplatePage templatePage) {
        this.templatePage = templatePage;
    }
    public void setTemplate(Template template) {
        this.template = template;
    }
    public WebsitePageValue getWebsitePage() {
        return websitePage;
    }

    /**
     * Example: with a website page whose dispatcher is blank and a template page returning
     * "/x.jsp", the result is "/x.jsp"; with no sources set, or all of them blank, the default is
     * returned.
     */
    public String getDispatcher() throws GenericEntityException {
        String dispatcher=null;
        if (this.websitePage!=null) {
            dispatcher=this.websitePage.getDispatcher();
            if(dispatcher!=null && dispatcher.trim().length()>0) return dispatcher;
        }
        if (this.templatePage!=null) {
             dispatcher=this.templatePage.getDispatcher();
            if(dispatcher!=null && dispatcher.trim().length()>0) return dispatcher;
        }
        if (this.template!=null) {
            dispatcher=this.template.getDispatcher();
            if(dispatcher!=null && dispatcher.trim().length()>0) return dispatcher;
        }

        return this.defaultDispatcher;
    }

    /**
     * doc is the document name the sources are asked for, such as "bodyDocument", and a
     * whitespace-only answer counts as missing. Returns null when no source supplies a value, so
     * every region getter can yield null.
     */
    public String getTilesUrl( String doc) throws GenericEntityException {
        String tilesUrl=null;
        if (this.websitePage!=null) {
            tilesUrl=this.websitePage.getTilesUrl(doc);
            if(tilesUrl!=null && tilesUrl.trim().length()>0) return tilesUrl;
        }
        if (this.templatePage!=null) {
             tilesUrl=this.templatePage.getTilesUrl(doc);
            if(tilesUrl!=null && tilesUrl.trim().length()>0) return tilesUrl;
        }
        if (this.website!=null) {
            tilesUrl=this.website.getTilesUrl(doc);
            if(tilesUrl!=null && tilesUrl.trim().length()>0) return tilesUrl;
        }
        if (this.template!=null) {
            tilesUrl=this.template.getTilesUrl(doc);
            if(tilesUrl!=null && tilesUrl.trim().length()>0) return tilesUrl;
        }

        return null;
    }
    /**
     * This getter and each region getter after it only forward a fixed document name to
     * getTilesUrl.
     */
    public   String  getLayout() throws GenericEntityException {
        return getTilesUrl("layoutDocument");
    }
    public String getHead() throws GenericEntityException {
        return getTilesUrl("headDocument");
    }
    public String getBody() throws GenericEntityException {
        return getTilesUrl("bodyDocument");
    }
    public String getTop() throws GenericEntityException {
        return getTilesUrl("topDocument");
    }
    public String getLeftBar() throws GenericEntityException {
        return getTilesUrl("leftBarDocument");
    }
    public String getRightBar() throws GenericEntityException {
        return getTilesUrl("rightBarDocument");
    }
    public String getFooter() throws GenericEntityException {
        return getTilesUrl("footerDocument");
    }
    public String getNavBar() throws GenericEntityException {
        return getTilesUrl("navBarDocument");
    }
    public List<Map> getHeaders() throws GenericEntityException {return this.pageHttpHeaderList;}

}
