/*
 * Common base for page definitions, storing the raw document name of each region (layout, head,
 * top, navBar, body, leftBar, rightBar, footer) plus a dispatcher. All fields start null and are
 * filled through the setters.
 */
package com.fenvovex.web;

public abstract class TemplateBase implements PageDefinition {
    /**
     * Subclasses override the region getters to return built paths, so the raw names here are
     * reached only through super calls; getDispatcher is not overridden and returns the raw value.
     */
    String layout=null;
    String head=null;
    String top=null;
    String navBar=null;
    String body=null;
    String leftBar=null;
    String rightBar=null;
    String footer=null;
    String dispatcher=null;

    public void setDispatcher(String dispatcher) {
        this.dispatcher=dispatcher;
    }

    public void setFooter(String footer) {
        this.footer=footer;
    }
    public String getFooter() {
        return this.footer;
    }

    public void setRightBar(String rightBar) {
        this.rightBar=rightBar;
    }
    public String getRightBar() {
        return rightBar;
    }

    public void setLeftBar(String leftBar) {
        this.leftBar=leftBar;
    }
    public String getLeftBar() {
        return leftBar;
    }

    public void setBody(String body) {
        this.body=body;
    }
    public String getBody() {
        return body;
    }

    public void setNavBar(String navBar) {
        this.navBar=navBar;
    }
    public String getNavBar() {
        return navBar;
    }
    
    public void setTop(String top) {
        this.top=top;
    }
    public String getTop() {
        return top;
    }

    public void setHead(String head) {
        this.head=head;
    }
    public String getHead() {
        return head;
    }

    public void setLayout(String layout) {
        this.layout=layout;
    }
    public String getLayout() {
        return layout;
    }

    public String getDispatcher() {
        return this.dispatcher;
    }

    
}
