/*
 * Wraps a MenuItem row and decides whether an operator may use it. The URL helpers append
 * returnUrl=none, and optionally firstVisit=true, choosing ? or & by whether the url already has a
 * query. getHasProgramPermission finds the first menu item whose unixRunLine contains a program
 * name and defers to isOk. isOk grants everything to max-security operators; otherwise it checks
 * the MenuAccess row found through a Menu's accessCode, branching on isMenu.
 */
package com.fenvovex.rules;

import com.fenvovex.util.MapMaker;

import java.util.LinkedList;
import java.util.List;

import org.ofbiz.base.util.Debug;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.condition.EntityExpr;
import org.ofbiz.entity.condition.EntityOperator;

public class MenuItemValue extends BaseValue {
	public static final String module = MenuItemValue.class.getName();
	/**
	 * Returns the url with returnUrl=none appended, or null when there is no url.
	 */
	public String getUrlNoReturn() {
		String url = (String) this.getString("url");
		if(url == null || url.length() == 0) {
			return null;
		}
		// The ? test runs on the untrimmed url. For example, "menu.jsp?id=4" becomes
		// "menu.jsp?id=4&returnUrl=none" and "menu.jsp" becomes "menu.jsp?returnUrl=none".
		if(url.indexOf("?") > -1) {
			url = url.trim() + "&returnUrl=none";
		}else {
			url = url.trim() + "?returnUrl=none";
		}
		return url;
	}
	public String getUrlWithStandardArguments() {
		String url = (String) this.getString("url");
		return(getUrlWithStandardArguments(url));
	}
	public static String getUrlWithStandardArguments(String url) {
		if(url == null || url.length() == 0) {
			return null;
		}
		if(url.indexOf("?") > -1) {
			url = url.trim() + "&returnUrl=none&firstVisit=true";
		}else {
			url = url.trim() + "?returnUrl=none&firstVisit=true";
		}
		return url;
	}
	/**
	 * Utility function to handle both menus and menuItems
	 */
	public boolean getHasProgramPermission(String informixProgram,OperatorValue op) {
		return(getHasProgramPermission(informixProgram,op,this.getDelegator()));
	}
	/**
	 * Permissions for menu items and menu items require the runLine be cross-ref'd against the menu item
	 */
	public static boolean getHasProgramPermission(String informixProgram,OperatorValue op,GenericDelegator delegator) {
		boolean hasPermission = false;
		MenuItemValue menuItem = null;
		List results = null, conditions = new LinkedList();
		try {
			// Matches any run line containing the program name. Only the first row found is
			// checked, and a lookup error is logged and gives false.
			conditions.add(new EntityExpr("unixRunLine", false, EntityOperator.LIKE, "%" + informixProgram + "%", false));
			results = delegator.findByAnd("MenuItem",conditions);
			if(results.size() > 0) {
				menuItem = (MenuItemValue) results.get(0);
				if (menuItem.isOk(op)) hasPermission = true;
			}
		} catch (GenericEntityException ex) {
			Debug.logError(ex, 
                    "Error getting security for operator: " + op.get("loginName") + " for program: " + informixProgram, 
                    module);
		}
		return hasPermission;
	}
	/**
	 * Checks Security Level or permission for menu items
	 */
	public boolean isOk(OperatorValue operator) {
		// Max-security operators skip every lookup below.
		if (operator.isMaxSecurity()) return true;
		boolean ok = false;
		GenericDelegator delegator = this.getDelegator();
		MenuAccessValue menuAccess = null;
		if (!isMenu()){
				try {
					// menu items look up the access code through their menuCode
					MenuValue menu=(MenuValue) delegator.findByPrimaryKey("Menu", MapMaker.get("menuCode",this.getString("menuCode")));
					if (menu != null) menuAccess = (MenuAccessValue)
					delegator.findByPrimaryKey("MenuAccess",
											   MapMaker.get("userCode", operator.get("loginName"), "menuCode", menu.get("accessCode")));
					if (menuAccess == null) return false;
					Long usersLevel = menuAccess.getLong("level");
					Long itemLevel = this.getLong("securityLevel");
					String url = this.getString("url");
					if (url != null) {
						// Items whose url contains operator.jsp or security.jsp also need the
						// operator's related Security row, with getCheckUpdateSecurityMaster
						// returning true.
						boolean doSpecialSecurity = (url.indexOf("operator.jsp") >= 0
										|| url.indexOf("security.jsp") >= 0);
						if (doSpecialSecurity) {
							SecurityValue security = (SecurityValue) operator.getRelatedOne("Security");
							if (security == null || !security.getCheckUpdateSecurityMaster()) return false;
						}
					}
					// Access holds when the user's level is at least the item's, for example user
					// 5 against item 3. A null level on either side leaves ok false.
					if (usersLevel != null && itemLevel != null) ok = (usersLevel.compareTo(itemLevel) >= 0);
				}catch(GenericEntityException e){
					Debug.logError(e,"Error getting MenuAccess",module);
				}
		}else {
            try {
				// Menu-type entries use their unixRunLine as the menuCode. Any MenuAccess row for
				// that menu's accessCode grants access, whatever its level.
				MenuValue menu=(MenuValue) delegator.findByPrimaryKey("Menu", MapMaker.get("menuCode",this.getString("unixRunLine")));
				if (menu != null) menuAccess = (MenuAccessValue)
					delegator.findByPrimaryKey("MenuAccess",MapMaker.get("userCode", operator.get("loginName"), "menuCode", menu.get("accessCode")));
	        } catch(GenericEntityException e) {
		        Debug.logError(e,"Error getting MenuAccess",module);
	        }
            if (menuAccess != null){
            	ok = true;
            } else {
            	ok = false;
            }
            
        }
		return ok;
	}
	/**
	 * Backoffice menu items may or may not be actual menus in the database
	 * These method distinguishes it
	 */
	public boolean isMenu(){
		String menuType = this.getString("type");
		// Only type "M" counts as a menu; a null or any other type is treated as a menu item.
		if(menuType != null && menuType.equals("M")) {
			return true;
		}else {
			return false;
		}
	}
}
