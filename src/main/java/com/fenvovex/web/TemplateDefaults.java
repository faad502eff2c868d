/*
 * Site-wide default page regions, turning each stored document name into a path under
 * templateRoot. The overridden getters all route through getTilesUrl, which reads the raw names
 * via super, so callers only ever see built paths or null.
 */
package com.fenvovex.web;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericEntityException;

public class TemplateDefaults extends TemplateBase {
    String templateRoot;

    public String getTemplateRoot() {
        return templateRoot;
    }

    public void setTemplateRoot(String templateRoot) {
        this.templateRoot=templateRoot;
    }

    /**
     * Maps a region key to its raw name and prefixes the root: with templateRoot "tpl" and head
     * "head.jsp", "headDocument" gives "/tpl/head.jsp". An unknown key, or a missing or blank
     * name, returns null.
     */
    public String getTilesUrl(String doc) {
        String def=null;

        if(doc.equals("layoutDocument")) {
            // Must use super, because this class's getLayout calls getTilesUrl again and would
            // recurse without end.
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

        // A whitespace-only name counts as unset, but a non-blank name is appended untrimmed.
        if(def!=null && def.trim().length()>0)
            return "/"+getTemplateRoot()+"/"+def;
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

    /**
     * Returns a new empty list on each call, so defaults carry no page headers.
     */
    public List<Map> getHeaders() throws GenericEntityException{
        return new LinkedList<Map>();
    }
}
