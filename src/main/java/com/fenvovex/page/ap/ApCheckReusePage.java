/*
 * Reports whether a check, given its bank code and check number, has a CheckPrintRegister row
 * flagged "V".
 */
package com.fenvovex.page.ap;

import com.fenvovex.page.Page;
import com.fenvovex.util.MapMaker;

import java.util.List;

import org.ofbiz.entity.GenericEntityException;

public class ApCheckReusePage  extends Page
{
	public boolean getIsVoidCheck(String bankCode,String checkNumber) throws GenericEntityException
  {
  	boolean isVoidCheck = false;
  	
  	List checkList =   getDelegator().findByAnd("CheckPrintRegister",
      MapMaker.get("bankCode",bankCode,"checkNumber",checkNumber,"checkFlag","V"));
   
  	 // A null or empty result both leave the answer false.
  	 if(checkList != null && checkList.size() >0)
  		  isVoidCheck = true;
  	 
  	 return isVoidCheck;  	
  }
}
