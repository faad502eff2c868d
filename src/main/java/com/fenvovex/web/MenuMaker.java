/*
 * Builds nested HTML list markup for a catalog menu. It loads the catalog whose description equals
 * the menu code, then walks that catalog's node tree through the entity delegator. The
 * constructors do all the work: initMenu takes the menu class and id from the catalog record, then
 * getChildNodes appends markup to a shared buffer that getMarkup returns. The buffer is an
 * instance field and is never cleared, so each further public call to getChildNodes appends to the
 * same output.
 */
package com.fenvovex.web;

import com.fenvovex.rules.CartCatalogValue;
import com.fenvovex.rules.CatalogNodeValue;
import com.fenvovex.util.DatabaseUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;

public class MenuMaker {
    /**
     * Accumulates all markup and is written only by getChildNodes.
     */
    private StringBuffer buf = new StringBuffer();
    private WebUtil webUtil;
    private String menuClass=null;
    private String menuId=null;

    public MenuMaker(String menuCode,GenericDelegator delegator,WebUtil webUtil,boolean fullUrl) throws GenericEntityException {
       initMenu(menuCode, delegator, webUtil, fullUrl);
    }
    public MenuMaker(String menuCode,GenericDelegator delegator,WebUtil webUtil) throws GenericEntityException {
          initMenu(menuCode, delegator, webUtil,false);
    }

    private void initMenu(String menuCode,GenericDelegator delegator,WebUtil webUtil,boolean fullUrl) throws GenericEntityException {

        this.webUtil=webUtil;

        DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(delegator);

       CartCatalogValue catalog = (CartCatalogValue) dbUtil
               .getJustOne("CartCatalog","description", menuCode);

       // This default class is kept when the catalog is missing or its menuClass column is blank;
       // a blank menuId leaves the id null, so no id attribute is written.
       menuClass = "sf-menu sf-vertical";
       if (catalog!=null) {
           String tmpMenuClass = catalog.getString("menuClass");
           String tmpMenuId = catalog.getString("menuId");
           if (tmpMenuClass!=null && tmpMenuClass.trim().length()>0) {
               menuClass=tmpMenuClass;
           }
           if (tmpMenuId!=null && tmpMenuId.trim().length()>0) {
               menuId=tmpMenuId;
           }
       }
       // Starts the recursion at the catalog's root node at depth zero.
       getChildNodes((CatalogNodeValue) catalog.getRelatedOne("CatalogNode"),delegator,0,fullUrl);
   }

    public String getMenuClass() {
        if (menuClass==null || menuClass.trim().length()==0) return "sf-menu sf-vertical";
        return menuClass;
    }
    public String getMenuId() {
        if (menuId==null || menuId.trim().length()==0) return null;
        return menuId;
    }
    public String getMarkup() {
        return buf.toString();
    }

    /**
     * Emits one node and then, recursively, its children ordered by displayOrder. A node whose
     * parentCatalogNodeId is 0 is treated as the root: it gets no anchor of its own, and its child
     * list carries the menu id and class, while deeper lists are plain ul elements. Each level
     * indents by four spaces per depth, so a depth 2 node gets eight spaces. The closing li tag is
     * written for every node, including the root.
     */
    public void  getChildNodes(CatalogNodeValue node,GenericDelegator delegator,int depth,boolean fullUrl) throws GenericEntityException   {
        for (int j=0;j<depth;j++) buf.append("    ");
        if (node.getAsLong("parentCatalogNodeId") != 0) {
            // The link target is the node's urlText passed through WebUtil in non-secure-only
            // mode, with ".html" appended; the description is inserted as is.
            buf.append("<li><a href='" + webUtil.url(WebUtil.URL_NONSECURE_ONLY,node.getString("urlText"),fullUrl) + ".html'>" + node.get("description") + "</a>");
        }

        List orderBy = new LinkedList();
        orderBy.add("displayOrder");
        Map criteria = new HashMap();
        criteria.put("parentCatalogNodeId", node.getLong("catalogNodeId"));
        List childNodes = delegator.findByAnd("CatalogNode", criteria, orderBy);

        // A ul wrapper is written only when children exist, so a leaf produces just its li and
        // anchor.
        if (childNodes.size() > 0)  {
            buf.append("\n");
            for (int j=0;j<depth;j++) buf.append("    ");
            if (node.getAsLong("parentCatalogNodeId") == 0L)   {
                if(getMenuId()==null){
                    buf.append("<ul class='"+ getMenuClass() +"'>\n");
                } else {
                    buf.append("<ul id='"+getMenuId()+"' class='"+getMenuClass()+"' >\n");
                }
            } else {
                buf.append("<ul>\n");
            }
        }

        for (int i = 0; i < childNodes.size(); i++)   {
            CatalogNodeValue workNode = (CatalogNodeValue)childNodes.get(i);
            getChildNodes(workNode,delegator,depth+1,fullUrl);
        }

        if (childNodes.size() > 0) {
            for (int j=0;j<depth;j++) buf.append("    ");
            buf.append("</ul>\n");
        }

        for (int j=0;j<depth;j++) buf.append("    ");
        buf.append("</li>\n");
    }


}
