/*
 * Holds one site's template configuration: a defaults object plus page definitions indexed by URL
 * and by special-page name. The root, dispatcher and tiles lookups delegate to the defaults, so
 * setTemplateDefaults must run before them or they throw NullPointerException.
 */
package com.fenvovex.web;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Template  {
    TemplateDefaults templateDefaults=null;
    Map<String,TemplatePage> pages = new HashMap<String,TemplatePage>();
    Map<String,TemplatePage> specialPages = new HashMap<String,TemplatePage>();

    public void setTemplateRoot(String s) {
    }
    public String getTemplateRoot() {
        return templateDefaults.getTemplateRoot();
    }

    public String getDispatcher() {
        return templateDefaults.getDispatcher();
    }

    public String getTilesUrl(String doc) {
        return templateDefaults.getTilesUrl(doc);
    }
    public void setTemplateDefaults(TemplateDefaults templateDefaults){
        this.templateDefaults=templateDefaults;
    }
    
    public TemplateDefaults getTemplateDefaults(){
        return templateDefaults;
    }

    /**
     * Sets the back-reference first so the page builds its URLs under the template root; a later
     * page with the same URL or special name replaces the earlier one. Special names are read at
     * call time, so names added afterwards are not indexed.
     */
    public void addPage(TemplatePage page) {
        
        page.setTemplate(this);
        pages.put(page.getUrl(), page);
        List l = page.getSpecialPages();
        Iterator i = l.iterator();
        while(i.hasNext()){
            String name = (String)i.next();
            specialPages.put(name, page);
        }
    }

    public Map getPages() {
        return pages;
    }

    public TemplatePage getSpecialPage(String name) {
        return specialPages.get(name);
    }

    public TemplatePage getPage(String url) {
        return (TemplatePage)getPages().get(url);
    }

}
