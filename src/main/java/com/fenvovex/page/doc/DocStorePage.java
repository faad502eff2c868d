/*
 * Lets a document page report whether its inherited mode currently equals the view-document value
 * 10 or the edit-document value 11.
 */
package com.fenvovex.page.doc;

import com.fenvovex.page.Maint;

public class DocStorePage extends Maint
{

    public DocStorePage()
    {
        super();
    }


    public static int VIEW_DOC_MODE = 10;
    public static int EDIT_DOC_MODE = 11;

    public boolean getIsViewDocMode() { return(this.getMode() == DocStorePage.VIEW_DOC_MODE);}
    public boolean getIsEditDocMode() { return(this.getMode() == DocStorePage.EDIT_DOC_MODE);}


}
