/*
 * Wraps an operator record, keyed by its loginName, and answers permission questions about it. The
 * answers come from three sources: flag fields on the record itself, such as modifyPrice or runit;
 * MenuAccess rows keyed by the login name and a menu code, which grant a level per menu; and a
 * Security value plus access keys held directly or through access groups. A securityCode of Z9
 * skips the menu checks entirely. Many lookups log a failure and fall back to false, zero or null
 * instead of throwing, so callers see a denial rather than an error. getJSONElementList exposes
 * the boolean answers under property names.
 */
package com.fenvovex.rules;

import com.fenvovex.util.FeedBackMessage;
import com.fenvovex.util.MapMaker;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.ofbiz.base.util.Debug;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;

import java.util.Base64;

public class OperatorValue extends BaseValue {

    public static final String module = OperatorValue.class.getName();

    /**
     * Returns the MenuAccess rows related to this operator. When the lookup throws, the error is
     * logged and null is returned, not an empty list.
     */
    public List getMenuAccessList() {
        if (this == null) {
            return new LinkedList();
        }
        List menuAccessList = null;
        try {
            menuAccessList = getRelated("MenuAccess");
        } catch (GenericEntityException e) {
            Debug.logError(e, "Error Getting menu access info for user: " + this.getString("loginName"), module);
        }
        return menuAccessList;

    }

    /*
    this is like getSecurityLevel() where it checks the MenuAccess table
     but it will return a yes or no if its menu is accessible by this operator
     */
    public Boolean getMenuAccessible(String menuCode) {

        // Answers yes for a super-user, or when any MenuAccess row exists for the login name and
        // the upper-cased menu code. The row's level is never read, so even a level-0 row counts
        // as accessible. A failed lookup is logged and gives false.
        boolean isAccessible = false;
        MenuAccessValue access = null;

        if (this.getString("securityCode").equals("Z9")) {
            // this guy is a super-user, don't even bother looking up the menu_access table
            return true;
        }

        Map andFields = new HashMap();
        andFields.put("menuCode", menuCode);
        String userCode = this.getString("loginName");
        
        try {
            access = (MenuAccessValue) this.getDelegator().findByPrimaryKey("MenuAccess", UtilMisc.toMap("userCode", userCode, "menuCode", menuCode.toUpperCase()));
         if (access != null) {
                return true;
            }
        } catch (GenericEntityException e) {
            Debug.logError(e, "Error getting SecurityLevel: " + menuCode, module);
        }

        return isAccessible;
    }
    
     /**
      * Shortcut for the operator's level on the CL menu, with the same zero fallback as
      * getSecurityLevel.
      */
     public Long getCalibrationSecurityLevel() {
        return getSecurityLevel("CL");
    }

    /**
     * Returns the level stored in the MenuAccess row for this login name and the upper-cased menu
     * code, so cb and CB find the same row. Zero is returned when menuCode is null or empty, when
     * no row exists, or when the lookup throws; an operator with no PO row gets 0 for PO. Unlike
     * getMenuAccessible, this method has no super-user shortcut.
     */
    public Long getSecurityLevel(String menuCode) {
        Long level = new Long("0");

        Map andFields = new HashMap();
        andFields.put("menuCode", menuCode);
        String userCode = this.getString("loginName");
        // The check must come before the query, because a null menuCode would fail at toUpperCase
        // below.
        if (menuCode == null || menuCode.isEmpty()) {
            System.out.println("ERROR CALLING getSecurityLevel(), menuCode is either null or empty. menuCode is: " + menuCode);
            return level;
        }
       try {
        MenuAccessValue access = (MenuAccessValue) this.getDelegator().findByPrimaryKey("MenuAccess", UtilMisc.toMap("userCode", userCode, "menuCode", menuCode.toUpperCase() ));
           if (access != null)
                return access.getLong("level");
       } catch (GenericEntityException e) {
            System.out.println("\n\nin getSecurityLevel(),EXCEPTION!!!");
            Debug.logError(e, "Error getting SecurityLevel: " + menuCode, module);
       }
        

        return level;
    }

    /**
     * Prefers the Warehouse related to this operator. Only when none is linked does it load the
     * warehouse named by the company's default warehouse code. Returns null when both are absent
     * or when a lookup throws.
     */
    public WarehouseValue getDefaultWarehouse() {
        WarehouseValue warehouse = null;
        try {
            warehouse = (WarehouseValue) this.getRelatedOne("Warehouse");
            if (warehouse != null) {
                return warehouse;
            }
            CompanyInfo companyInfo = this.getCompanyInfo();
            warehouse = (WarehouseValue) getDatabaseUtil().getJustOne("Warehouse", "warehouseCode", companyInfo.getDefaultWarehouseCode());
        } catch (GenericEntityException e) {
            Debug.logError(e, "Error getting default warehouse", module);
        }
        return warehouse;
    }

    /**
     * Uses the same fallback order as getDefaultWarehouse but works on the code alone, so no
     * Warehouse row is loaded. A null or empty warehouseCode field is replaced by the company
     * default, and null is returned if reading company info throws.
     */
    public String getDefaultWarehouseCode() {
        try {
            String warehouseCode = this.getString("warehouseCode");
            if (warehouseCode == null || warehouseCode.length() == 0) {
                CompanyInfo companyInfo = this.getCompanyInfo();
                warehouseCode = companyInfo.getDefaultWarehouseCode();
            }
            return warehouseCode;
        } catch (GenericEntityException e) {
            Debug.logError(e, "Error getting default warehouse code", module);
            return null;
        }
    }
    
    

    /**
     * Super-user test; a null securityCode counts as not super.
     */
    public boolean isMaxSecurity() {
        String securityCode = getString("securityCode");
        if (securityCode != null && securityCode.equals("Z9")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Getter form of isMaxSecurity, matching the maxSecurity name listed in getJSONElementList.
     */
    public boolean getMaxSecurity() {
        return isMaxSecurity();
    }

    /**
     * Only an exact Y grants this; a lowercase or padded value does not.
     */
    public boolean getCanViewAllReports() {
        String viewAllReports = getString("viewAllReports");
        if (viewAllReports != null && viewAllReports.equals("Y")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Tests modifyPrice for an exact Y. getCanChangePrice reads the same field but accepts any
     * non-blank value other than N, so a value of T is false here and true there.
     */
    public boolean getCanModifyPrice() {
        String modifyPrice = getString("modifyPrice");
        if (modifyPrice != null && modifyPrice.equals("Y")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Plain document sending is allowed for code P and also for S, because sensitive permission
     * includes the plain one. Any other value, including null, denies.
     */
    public boolean getCanFaxAndEmailDocuments() {
        String faxEmailDocuments = getString("faxEmailDocuments");
        if ((faxEmailDocuments != null && faxEmailDocuments.equals("P")) || getCanFaxAndEmailSensitive()) {
            return true;
        } else {
            return false;
        }

    }

    public boolean getCanFaxAndEmailSensitive() {
        String faxEmailDocuments = getString("faxEmailDocuments");
        if (faxEmailDocuments != null && faxEmailDocuments.equals("S")) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * The Sop and Soe checks here and below go through getSecurity and treat a missing Security
     * value as a denial.
     */
    public boolean getCanChangeCommissionInSop() {
        SecurityValue security = getSecurity();
        if (security == null) {
            return false;
        } else {
            return security.getCheckChangeCommissionInSop();
        }
    }

    public boolean getCanChangeDiscountInSop() {
        SecurityValue security = getSecurity();
        if (security == null) {
            return false;
        } else {
            return security.getCheckChangeDiscountInSop();
        }
    }

    public boolean getCanCancelOrderInSoe() {
        SecurityValue security = getSecurity();
        if (security == null) {
            return false;
        } else {
            return security.getCheckCancelSalesOrders();
        }
    }

    /**
     * Loads the related Security value through the entity cache. A failed lookup is logged and
     * returns null, which getCanChangeCommissionInSop and similar callers treat as no permission.
     */
    public SecurityValue getSecurity() {
        SecurityValue security = null;
        if (this == null) {
            return null;
        }
        if (security == null) {
            try {
                security = (SecurityValue) this.getRelatedOneCache("Security");
            } catch (GenericEntityException e) {
                Debug.logError(e, "Error getting security for operator: " + this.getString("loginName"), module);
            }
        }
        return security;
    }

    /**
     * Removes this operator's MenuAccess row for menuCode, using the code as given without
     * upper-casing it, so it must match the stored case. A missing row is ignored, and errors are
     * only logged.
     */
    public void deleteMenuAccess(String menuCode) {
        MenuAccessValue menuAccess = null;
        GenericDelegator delegator = this.getDelegator();
        try {
            menuAccess = (MenuAccessValue) getDatabaseUtil().getJustOne("MenuAccess", MapMaker.get("userCode", this.getString("loginName"), "menuCode", menuCode));
            if (menuAccess != null) {
                menuAccess.remove();
            }
        } catch (GenericEntityException e) {
            Debug.logError(e, "Error deleting MenuAccess Record", module);
        }
    }

    /**
     * Inserts a MenuAccess row keyed by login name and menuCode with the given level. The code is
     * stored as passed, while the read methods upper-case theirs. A duplicate key or any other
     * failure is logged and swallowed; getMenuCodeOk detects duplicates beforehand.
     */
    public void addMenuAccess(String menuCode, String level) {
        MenuAccessValue menuAccess = null;
        GenericDelegator delegator = this.getDelegator();

        Map map = new HashMap();
        map.put("menuCode", menuCode);
        map.put("level", level);
        map.put("userCode", this.getString("loginName"));

        try {
            menuAccess = (MenuAccessValue) delegator.create("MenuAccess", map);
        } catch (GenericEntityException e) {
            Debug.logError(e, "Error adding MenuAccess Record", module);
        }
    }

    /**
     * Validates a menu code for this operator. It returns null when the code can be used, an error
     * message when the code is blank, and a duplicate error carrying the code when a row for it
     * already exists. Lookup errors propagate to the caller.
     */
    public FeedBackMessage getMenuCodeOk(String newCode) throws GenericEntityException {
        if (newCode == null || newCode.length() == 0) {
            return (new FeedBackMessage("operator.error.blank.newMenuCode", FeedBackMessage.ERROR));
        }
        MenuAccessValue operatorOfficeSecurity = (MenuAccessValue) getDatabaseUtil().getJustOne("MenuAccess", MapMaker.get("userCode", this.getString("loginName"), "menuCode", newCode));
        if (operatorOfficeSecurity == null) {
            return null;
        }
        return (new FeedBackMessage("operator.error.duplicateMenuCode", FeedBackMessage.ERROR, newCode));
    }

    /**
     * After trimming, any non-blank value other than N grants the right, and the test is
     * case-sensitive. So Y or even n returns true, while null, blanks or a padded N return false.
     */
    public boolean getCanRunit() {
        String tmp = getString("runit");
        return (tmp != null && tmp.trim().length() != 0 && !tmp.trim().equals("N"));
    }

    /**
     * Same rule as getCanRunit: the value must be non-blank and not N.
     */
    public boolean getCanChangeDivision() {
        String tmp = getString("changeDivisionFlag");
        return (tmp != null && tmp.trim().length() != 0 && !tmp.trim().equals("N"));
    }

    /**
     * Takes Security from get rather than getSecurity. Unlike getHasManagerFunctions and similar
     * getters, which return false, this one throws IllegalStateException naming the login when
     * Security is unset.
     */
    public boolean getCanSellBelowCost() {
        SecurityValue security = (SecurityValue) this.get("Security");
        if (security == null) {
            throw new IllegalStateException("SECURITY NOT SET FOR " + get("loginName"));
        }
        return security.getCheckSellItemsBelowCostInSop();
    }

    public boolean getCanChangeSalesman() {
        String tmp = getString("modifySalesman");
        return (tmp != null && tmp.trim().length() != 0 && !tmp.trim().equals("N"));
    }

    public boolean getCanChangePrice() {
        String tmp = getString("modifyPrice");
        return (tmp != null && tmp.trim().length() != 0 && !tmp.trim().equals("N"));

    }

    /**
     * Returns the SHA-256 digest of the UTF-8 bytes of original, encoded in Base64. The 32-byte
     * digest always becomes a 44-character string ending in one padding sign. Equal inputs give
     * equal outputs, so stored results can be compared directly.
     */
    public static String crypt(String original) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.update(original.getBytes("UTF-8"));
        byte[] raw = md.digest();
        String hash = Base64.getEncoder().encodeToString(raw);
        return hash;
    }

    /**
     * Takes Security from get rather than getSecurity; a null there means no permission.
     */
    public boolean getHasManagerFunctions() {
        SecurityValue security = (SecurityValue) this.get("Security");
        if (security == null) {
            return false;
        } else {
            return security.getCheckManagerFunctions();
        }
    }

    public boolean getCanChangeCreditHoldStatus() {
        SecurityValue security = (SecurityValue) this.get("Security");
        if (security == null) {
            return false;
        } else {
            return security.getCheckChangeCreditHoldStatus();
        }
    }
    
    public boolean getCanViewCosts() {
        SecurityValue security = (SecurityValue) this.get("Security");
        if (security == null) {
            return false;
        } else {
            return security.getCanViewCosts();
        }
    }
    
    /**
     * Super-users pass at once. Otherwise the method finds MenuItem rows for the menu code and
     * url, sorted by their order field, and the first row decides through its isOk check against
     * this operator. No matching item means no access, and entity errors propagate to the caller.
     */
    public boolean getCanAccessProgram( String menuCode, String url) throws GenericEntityException {
        
        if (this.getString("securityCode").equals("Z9")) {
            // i am a superUser! Allow all access
            return true;
        }
        MenuItemValue menuItem = null;
        Map m = new HashMap();
        m.put("menuCode", menuCode);
        m.put("url", url);
        List orderBy = new LinkedList();
        orderBy.add("order");
        List l = this.getDelegator().findByAnd("MenuItem", m, orderBy);
        if (l.size() >= 1) {
            menuItem = (MenuItemValue) l.get(0);
            return (menuItem.isOk(this));
        } else {
            return false;
        }
    }
    
    /**
     * This is a menu-level check only: any PO MenuAccess row gives true. getCanAccessPOP also
     * compares levels.
     */
    public boolean getCanAccessPOMenu() {
        return this.getMenuAccessible("PO");
    }
    
    /**
     * Compares the operator's PO level from getSecurityLevel with the securityLevel of the PO menu
     * item at order 20; the operator passes when its level is at least that value. For example, a
     * required level of 5 and an operator level of 3 deny, while a level of 5 or more allows. An
     * operator with no PO row has level 0, and a failed item lookup denies.
     */
    public boolean getCanAccessPOP() {
        if (this.getString("securityCode").equals("Z9")) {
            // i am a superUser, there for I am PO!
            return true;
        }
        GenericValue menuItemVal = null;
        try {
            menuItemVal = this.getDelegator().findByPrimaryKey("MenuItem",  UtilMisc.toMap("menuCode", "PO", "order", new Long(20L)));
        } catch (GenericEntityException gee) {
            System.out.println("\n!!!!EXCEPTION in getCanAccessPOP(), cannot get the MenuItem for menuCode = PO, and order = 20");
            return false;
        }
        Long menuSecurityLevel = menuItemVal.getLong("securityLevel");
        Long operatorPOMenuLevel = getSecurityLevel("PO");
        
        System.out.println("PO MENU security level is: " + menuSecurityLevel + " this operator s PO Menu level is: " + operatorPOMenuLevel);
        if (operatorPOMenuLevel < menuSecurityLevel) {
            // i am not POP, you can't access me!
            return false;
        }
        return true;
    }
    
    /**
     * Delegates to the related Security value's force-quantity-ship check.
     */
    public boolean getForceQuantityShip() {
        return this.getSecurity().getCheckForceQuantityShip();
    }

    /**
     * Adds this class's permission properties to the names from the superclass. Each name is a
     * getter of this class with its get prefix removed and its first letter lowered, so a new
     * getter appears in the list only once its name is added here.
     */
    @Override
    public List getJSONElementList() throws GenericEntityException {
        List l = super.getJSONElementList();
        l.add("canChangeDivision");
        l.add("canChangeSalesman");
        l.add("canChangeCreditHoldStatus");
        l.add("hasManagerFunctions");
        l.add("canCancelOrderInSoe");
        l.add("maxSecurity");
        l.add("canChangeCommissionInSop");
        l.add("canChangeDiscountInSop");
        l.add("canAccessPOP");
        l.add("canSellBelowCost");
        l.add("canChangePrice");
        l.add("forceQuantityShip");
        l.add("canViewCosts");
        l.add("canFaxAndEmailDocuments");
        return l;
    }

    /**
     * True only for one fixed login name, compared case-sensitively; a null login name gives
     * false.
     */
    public boolean getIsOrderptOperator() {
        String tmp = getString("loginName");
        if (tmp != null && tmp.equals("vendoradmin")) {
            return true;
        }
        return false;
    }

    /**
     * Collects key names held directly through OperatorAccessKey rows, then those granted to each
     * OperatorAccessGroup through its AccessGroupKey rows. A key held both ways appears twice,
     * which does no harm to the indexOf test in hasKey. If a query throws, a warning is logged and
     * the names gathered so far are returned.
     */
    private List<String> getAllKeysHeld() {
        List<String> allKeyNames = new LinkedList();
        Map m = MapMaker.get("operatorId", getLong("operatorId"));
        try {
            List<BaseValue> operAccKeys = getDelegator().findByAnd("OperatorAccessKey", m);
            for (BaseValue operAccessKey : operAccKeys) {
                allKeyNames.add(operAccessKey.getRelatedOne("AccessKey").getString("keyName"));
            }
            List<BaseValue> oprGroups = getDelegator().findByAnd("OperatorAccessGroup", m);
            for (BaseValue operatorGroup : oprGroups) {
                List<BaseValue> accessGroupKeys = getDelegator().findByAnd("AccessGroupKey", MapMaker.get("accessGroupId", operatorGroup.getLong("accessGroupId")));
                for (BaseValue accessGroupKey : accessGroupKeys) {
                    allKeyNames.add(accessGroupKey.getRelatedOne("AccessKey").getString("keyName"));
                }
            }
        } catch (GenericEntityException ex) {
            Logger.getLogger(OperatorValue.class.getName()).log(Level.WARNING, null, ex); 
        }
        return allKeyNames;
    }
    
    /**
     * When an AccessKey with this name exists, only a direct OperatorAccessKey link to this
     * operator counts, and group-granted keys are not checked in that branch. When no such key row
     * is found, the name is searched for among all the keys gathered by getAllKeysHeld.
     */
    public boolean hasKey(String keyName) {
        BaseValue accessKey = (BaseValue) getDatabaseUtil().getJustOneNullIfAbsent("AccessKey", MapMaker.get("keyName", keyName));
        if (accessKey!=null) {
            Map m = MapMaker.get("accessKeyId", accessKey.getLong("accessKeyId"), "operatorId", this.getLong("operatorId"));
            BaseValue operatorAccessKeyValue = (BaseValue) getDatabaseUtil().getJustOneNullIfAbsent("OperatorAccessKey", m);
            return (operatorAccessKeyValue!=null);
        } else {
            return (getAllKeysHeld().indexOf(keyName)!=-1);
        }
    }
    
    
    public boolean getCanDoCashSales() {
        return getCanDoDocType("$");
    }
    
    /**
     * Substring test on documentTypes, which reads as blank when null. With documentTypes of I$C,
     * a docType of $ is found, and a multi-character code matches anywhere in the string.
     */
    public boolean getCanDoDocType(String docType) {
        return this.getStringBlankIfNull("documentTypes").contains(docType);
    }
}
