/*
 * Builds a Template object graph from an XML file with Commons Digester. Rules create Template,
 * TemplateDefaults, TemplatePage and PageHeaderPair objects on the digester stack, fill them from
 * element text, and link each to its parent when its element closes. Any failure prints a stack
 * trace and returns null, so callers must check for null.
 */
package com.fenvovex.web;

import java.io.File;

import org.apache.commons.digester.Digester;

public class TemplateDigester {

    public static Template digestTemplate(String templateFileName){
        try {
            Digester digester = new Digester();

            // DTD and schema validation are off, so malformed but well-formed structure is
            // accepted silently.
            digester.setValidating(false);
            // Classes named in the rules are loaded through the thread's context class loader.
            digester.setUseContextClassLoader(true);

            Template t;

            t = new Template();

            // The root "template" element creates the Template that parse returns as the root of
            // the stack.
            digester.addObjectCreate("template", "com.fenvovex.web.Template");

            digester.addObjectCreate("template/defaults", "com.fenvovex.web.TemplateDefaults");
            // With zero parameters the setter receives the element's body text, called on the
            // object at the top of the stack.
            digester.addCallMethod("template/defaults/layout", "setLayout",0);
            digester.addCallMethod("template/defaults/head", "setHead",0);
            digester.addCallMethod("template/defaults/top", "setTop",0);
            digester.addCallMethod("template/defaults/navBar", "setNavBar",0);
            digester.addCallMethod("template/defaults/body", "setBody",0);
            digester.addCallMethod("template/defaults/leftBar", "setLeftBar",0);
            digester.addCallMethod("template/defaults/rightBar", "setRightBar",0);
            digester.addCallMethod("template/defaults/footer", "setFooter",0);
            digester.addCallMethod("template/defaults/dispatcher", "setDispatcher",0);
            digester.addCallMethod("template/defaults/templateRoot", "setTemplateRoot",0);
            // When the defaults element ends, the defaults object is passed to setTemplateDefaults
            // on the Template beneath it.
            digester.addSetNext("template/defaults", "setTemplateDefaults", "com.fenvovex.web.TemplateDefaults");

            digester.addObjectCreate("template/page", "com.fenvovex.web.TemplatePage");
            digester.addCallMethod("template/page/url", "setUrl",0);
            digester.addCallMethod("template/page/layout", "setLayout",0);
            digester.addCallMethod("template/page/head", "setHead",0);
            digester.addCallMethod("template/page/top", "setTop",0);
            digester.addCallMethod("template/page/navBar", "setNavBar",0);
            digester.addCallMethod("template/page/body", "setBody",0);
            digester.addCallMethod("template/page/leftBar", "setLeftBar",0);
            digester.addCallMethod("template/page/rightBar", "setRightBar",0);
            digester.addCallMethod("template/page/footer", "setFooter",0);
            // Repeatable: each specialPage element appends one name to the current page.
            digester.addCallMethod("template/page/specialPage", "addSpecialPage",0);
            
            digester.addObjectCreate("template/page/pageHeader", "com.fenvovex.web.PageHeaderPair");
            digester.addCallMethod("template/page/pageHeader/header", "setHeader",0);
            digester.addCallMethod("template/page/pageHeader/value", "setValue",0);
            digester.addSetNext("template/page/pageHeader", "addHeaderMapToList", "com.fenvovex.web.PageHeaderPair");

            // This runs when the page element ends, after all its children, so addPage sees every
            // special name and header already collected.
            digester.addSetNext("template/page", "addPage", "com.fenvovex.web.TemplatePage");


            // A relative name is resolved against the process working directory.
            File templateFile = new File(templateFileName);

            t = (Template)digester.parse(templateFile);

            return t;

        }
        catch(Exception e) {
            e.printStackTrace();
        }

        return null;
    }

}
