/*
 * Gives a special page the maintenance text of its related WebsitePage, read through the cache, or
 * fixed text when no page is linked.
 */
package com.fenvovex.rules;

import org.ofbiz.entity.GenericEntityException;

 public class WebsiteSpecialPageValue extends BaseValue {


  public String getMaintenanceDisplayText() throws GenericEntityException{
     WebsitePageValue websitePage = (WebsitePageValue)this.getRelatedOneCache("WebsitePage");
     if(websitePage != null){
        return websitePage.getMaintenanceDisplayText();
  }else{
        return "NO PAGE DEFINED";
        
  }

}

}
