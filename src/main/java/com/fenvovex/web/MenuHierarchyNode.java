/*
 * Holds display state for one entry of a hierarchical menu: its URL, nesting depth, link text,
 * selection, expansion, section-boundary and visibility flags, plus the catalog node it
 * represents. The flags start false and the depth starts at zero until a caller sets them.
 * getIsSecure reads through to the catalog node, so setCatalogNode must be called first.
 */
package com.fenvovex.web;

import com.fenvovex.rules.CatalogNodeValue;

public class MenuHierarchyNode {
    private String url;
    private int depth=0;
    private boolean selected=false;
    private boolean expanded=false;
    private String linkText=null;
    private boolean firstOfSection=false;
    private boolean lastOfSection=false;
    private boolean show=false;
    private CatalogNodeValue catalogNode;

    public void setCatalogNode(CatalogNodeValue v){
        this.catalogNode=v;
    }
    public  CatalogNodeValue getCatalogNode(){
        return this.catalogNode;
    }

    public boolean getIsShow(){
        return this.show;
    }
    public void setShow(boolean b){
        this.show=b;
    }
    public void setLastOfSection(boolean b){
        this.lastOfSection=b;
    }
    public void setFirstOfSection(boolean b){
        this.firstOfSection=b;
    }
    public boolean getIsLastOfSection(){
        return this.lastOfSection;
    }
    public boolean getIsFirstOfSection(){
        return this.firstOfSection;
    }
    public void setSelected(boolean b){
        this.selected=b;
    }
    public boolean getIsSelected(){
        return this.selected;
    }
    /**
     * Appends by string concatenation; if setUrl was never called, the stored URL is null and the
     * result starts with the text "null".
     */
    public void addToUrl(String url){ this.url=this.url + url;}
    public void setUrl(String url){
        this.url=url;
    }
    public String getUrl(){
        return this.url;
    }
    public boolean getIsExpanded(){
        return this.expanded;
    }
    public void setExpanded(boolean b){
        this.expanded=b;
    }
    public void setLinkText(String s){
        this.linkText=s;
    }
    public String getLinkText(){
        return this.linkText;
    }
   public void setDepth(int i){
       this.depth=i;
   }
   public int getDepth(){
       return this.depth;
   }
    /**
     * Mirrors the catalog node's secure-page flag and throws NullPointerException when no catalog
     * node has been set.
     */
    public boolean getIsSecure(){
        if (this.catalogNode.getIsSecurePage()){
            return true;
        } else {
            return false;
        }
    }
}
