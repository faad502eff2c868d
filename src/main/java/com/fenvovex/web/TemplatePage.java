/*
 * One page's definition: region names that override the defaults, its URL, special-page names and
 * header pairs. Getters return paths built under the owning Template's root, so setTemplate must
 * have been called (addPage does this) before any getter is used.
 */
package com.fenvovex.web;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericEntityException;

public class TemplatePage extends TemplateBase {
    String url=null;
    Template template;
    List specialPage=new LinkedList();
    List<Map> pageHeaders = new LinkedList<Map>();
    
    public void setTemplate(Template t) {
        this.template=t;
    }

    public void addSpecialPage(String s){
        // The URL may still be null here if the specialPage element precedes the url element.
        System.out.println("ADD SPECIAL PAGE "+s+" "+url);
        specialPage.add(s);
    }

    public List getSpecialPages() {
        return specialPage;
    }

    /**
     * Same mapping as the defaults, but the root comes from the owning template and a region
     * absent on this page returns null rather than the default's value.
     */
    public String getTilesUrl(String doc) {
        String def=null;

        if(doc.equals("layoutDocument")) {
            // Uses super to reach the raw name; calling this class's getLayout would recurse.
            def=super.getLayout();
        }
        else if(doc.equals("headDocument")) {
            def=super.getHead();
        }
        else if(doc.equals("topDocument")) {
            def=super.getTop();
        }
        else if(doc.equals("bodyDocument")) {
            def=super.getBody();
        }
        else if(doc.equals("leftBarDocument")) {
            def=super.getLeftBar();
        }
        else if(doc.equals("rightBarDocument")) {
            def=super.getRightBar();
        }
        else if(doc.equals("footerDocument")) {
            def=super.getFooter();
        }
        else if(doc.equals("navBarDocument")) {
            def=super.getNavBar();
        }

        if(def!=null && def.trim().length()>0)
            return "/"+template.getTemplateRoot()+"/"+def;
        return null;
    }


    public String getLayout()
    {
        return getTilesUrl("layoutDocument");
    }

    public String getHead()
    {
        return getTilesUrl("headDocument");
    }

    public String getBody()
    {
        return getTilesUrl("bodyDocument");
    }

    public String getTop()
    {
        return getTilesUrl("topDocument");
    }

    public String getLeftBar()
    {
        return getTilesUrl("leftBarDocument");
    }

    public String getRightBar()
    {
        return getTilesUrl("rightBarDocument");
    }

    public String getFooter()
    {
        return getTilesUrl("footerDocument");
    }
    public String getNavBar()
    {
        return getTilesUrl("navBarDocument");
    }
    
    public void setUrl(String url) {
        this.url=url;
    }
    public String getUrl() {
        return url;
    }

    /**
     * Returns the live list, so changes by callers affect this page's headers.
     */
    public List<Map> getHeaders() throws GenericEntityException{
        return pageHeaders;
    }

    public void addHeaderMapToList(PageHeaderPair item){
        pageHeaders.add(item);
    }
}
