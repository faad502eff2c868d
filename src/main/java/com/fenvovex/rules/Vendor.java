package com.fenvovex.rules;

import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.FeedBackMessage;
import com.fenvovex.util.JspFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;
import org.ofbiz.entity.condition.EntityComparisonOperator;
import org.ofbiz.entity.condition.EntityCondition;
import org.ofbiz.entity.condition.EntityConditionList;
import org.ofbiz.entity.condition.EntityExpr;
import org.ofbiz.entity.condition.EntityJoinOperator;
import org.ofbiz.entity.model.ModelEntity;

/**
 * Vendor represents a specific Vendor in the Vendor DB table.
 *
 */
public class Vendor extends Rule {
    
    /**
     * The vendor's DB record.
     */
    private GenericValue vendor;
    
    public static final String FED_EX_KEY = "vendor.ship.via.fedex";
    public static final String UPS_KEY = "vendor.ship.via.ups";
    public static final String NONE_KEY = "vendor.ship.via.none";
    
    public Vendor(GenericDelegator delegator) {
        super(delegator);
    }
    
    public Vendor(GenericValue vendor) {
        super(vendor.getDelegator());
        this.vendor = vendor;
    }
    
    public GenericValue getVendor() {
        return vendor;
    }
    
    public void setVendor(GenericValue vendor) {
        this.vendor = vendor;
    }
    
    public Double getCommission() {
        // With no record set this returns 0 instead of throwing, unlike the detail and edit
        // methods.
        if (vendor == null) {
            return new Double("0");
        }
        return getCommission(vendor.getDouble("commission"));
    }
    
    public static Double getCommission(Double commission) {
        // The commission is held to 0..100; null or negative becomes 0 and anything over 100
        // becomes 100, so 150 gives 100 and -5 gives 0.
        if (commission == null || commission.compareTo(new Double("0")) < 0) {
            commission = new Double("0");
            
        } else if (commission.compareTo(new Double("100")) > 0) {
            commission = new Double("100");
        }
        return commission;
    }
    
    public Double getMonthlyQuota() {
        if (vendor == null) {
            return new Double("0");
        }
        return getMonthlyQuota(vendor.getDouble("monthlyQuota"));
    }
    
    public static Double getMonthlyQuota(Double monthlyQuota) {
        // Same 0..100 clamp as commission: null or negative gives 0, and 120 gives 100.
        if (monthlyQuota == null || monthlyQuota.compareTo(new Double("0")) < 0) {
            monthlyQuota = new Double("0");
        }
        if (monthlyQuota.compareTo(new Double("100")) > 0) {
            monthlyQuota = new Double("100");
        }
        return monthlyQuota;
    }
    
    /**
     * Is OK to delete the Vendor (has no DB dependencies)?
     *
     * @return FeedBackMessage if can't delete, null if OK to delete
     *
     */
    public FeedBackMessage isOkToDelete() throws GenericEntityException {
        if (vendor == null) throw new IllegalStateException(
                "vendor is null: Vendor.isOkToDelete");
        return isOkToDelete((String)vendor.getString("vendorCode"),
                getDelegator());
    }
    
    /**
     * Is OK to delete the Vendor with the given Vendor code??
     * @param vendorCode the Vendor code.
     *
     * @return FeedBackMessage if can't delete, null if OK to delete
     *
     */
    public static FeedBackMessage isOkToDelete(String vendorCode,
            GenericDelegator delegator) throws GenericEntityException {
        HashMap map = new HashMap();
        map.put("vendorCode", vendorCode);
        // The record is looked up again by code rather than reusing the instance field, so this
        // static form works on its own.
        GenericValue vendor = delegator.findByPrimaryKey("Vendor", map);
        List dependentTables = DatabaseUtil.getDatabaseUtil(delegator).
                getDependentTableList(vendor);
        if (dependentTables.size() > 0) {
            return new FeedBackMessage("delete.denied",
                    FeedBackMessage.ERROR, vendorCode);
        }
        return null;
    }
    public static GenericValue getVendor(String vendorCode,
            GenericDelegator delegator) throws GenericEntityException {
        HashMap map = new HashMap();
        map.put("vendorCode", vendorCode);
        return (GenericValue)delegator.findByPrimaryKey("Vendor", map);
    }
    public FeedBackMessage getCodeOk(String newCode) throws GenericEntityException {
        if (newCode == null || newCode.length() == 0) {
            return new FeedBackMessage("vendor.error.blank.vendorCode",
                    FeedBackMessage.ERROR);
        }
        // A new code is accepted only when it is not blank and no Vendor row already has it as
        // primary key.
        GenericValue vendor = getVendor(newCode, getDelegator());
        if (vendor != null) {
            return new FeedBackMessage("vendor.error.duplicateCode",
                    FeedBackMessage.ERROR, newCode);
        }
        return null;
    }
    /**
     * Gets team member detail.
     * @return list of HashMaps of Vendor team member detail.
     */
    public List getTeamDetail() throws GenericEntityException {
        if (vendor == null) {
            throw new IllegalStateException(
                    "SALESMAN RULE ERROR: SALESMAN IS NULL");
        }
        GenericValue member = null;
        GenericValue tmpVendor = null;
        List returnList = new ArrayList();
        List orderBy = new ArrayList();
        orderBy.add("vendorCode");
        List l = vendor.getRelated("VendorTeam", orderBy);
        for (int i = 0; i < l.size(); i++) {
            
            String sName = "NOT FOUND";
            tmpVendor = null;
            member = (GenericValue)l.get(i);
            // The name stays "NOT FOUND" when the member has no matching Vendor row, so the line
            // is still listed.
            if (member != null) {
                tmpVendor = (GenericValue)(member.getRelatedOne("Vendor"));
                if (tmpVendor != null) {
                    sName = (String)tmpVendor.getString("name");
                }
            }
            HashMap map = new HashMap();
            //-- build the line
            map.put("memberCode", member.getString("vendorCode"));
            map.put("memberName", sName);
            map.put("memberRate", member.getDouble("rate"));
            returnList.add(map);
        }
        return returnList;
    }
    /**
     * Gets the list of Vendor records, ordered by vendor code.
     * @return list of Vendor GenericValues.
     */
    public static List getVendorList(GenericDelegator delegator)
            throws GenericEntityException {
        List orderBy = new ArrayList(1);
        orderBy.add("vendorCode");
        // The cached find may return rows that are out of date until the entity cache is cleared.
        List smList = delegator.findAllCache("Vendor", orderBy);
        return smList;
    }
    /**
     * Gets commission detail.
     * @return list of HashMaps of Vendor commission detail.
     */
    public List getCommissionDetail() throws GenericEntityException {
        if (vendor == null) {
            throw new IllegalStateException(
                    "SALESMAN RULE ERROR: SALESMAN IS NULL");
        }
        GenericValue level = null;
        GenericValue tmpVendor = null;
        List returnList = new ArrayList();
        List orderBy = new ArrayList();
        orderBy.add("vendorCode");
        orderBy.add("minProfit");
        List l = vendor.getRelated("VendorCommission", orderBy);
        for (int i = 0; i < l.size(); i++) {
            
            String sName = "NOT FOUND";
            tmpVendor = null;
            level = (GenericValue)l.get(i);
            HashMap map = new HashMap();
            //-- build the line
            map.put("commissionMethod", level.getString("method"));
            // minProfit is returned as a string while rate stays a Double.
            map.put("commissionProfit", level.getString("minProfit"));
            map.put("commissionRate", level.getDouble("rate"));
            returnList.add(map);
        }
        return returnList;
    }
    /**
     * Checks to see if can add new commission value.
     * @return FeedBackMessage if can't add, null if OK to add
     */
    public FeedBackMessage isOkToAddLevel(String commissionProfit, String commissionRate, String commissionMethod) throws GenericEntityException {
        if (vendor == null) throw new IllegalStateException(
                "vendor is null: Vendor.isOkToAddLevel");
        if (commissionProfit == null) {
            return new FeedBackMessage(
                    "vendor.addLevel.invalid.commissionProfit",
                    FeedBackMessage.ERROR, commissionProfit);
        }
        Double newValue = null;
        try {
            // Parsing is done only to validate; the parsed value is thrown away and reused for the
            // rate below.
            newValue = new Double(commissionProfit);
        }
        catch (NumberFormatException e) {
            return new FeedBackMessage(
                    "vendor.addLevel.invalid.commissionProfit",
                    FeedBackMessage.ERROR, commissionProfit);
        }
        
        if (commissionRate == null) {
            return new FeedBackMessage(
                    "vendor.addLevel.invalid.commissionRate",
                    FeedBackMessage.ERROR, commissionRate);
        }
        try {
            newValue = new Double(commissionRate);
        }
        catch (NumberFormatException e) {
            return new FeedBackMessage(
                    "vendor.addLevel.invalid.commissionRate",
                    FeedBackMessage.ERROR, commissionRate);
        }
        
        if (commissionMethod == null) {
            return new FeedBackMessage(
                    "vendor.addLevel.invalid.commissionMethod",
                    FeedBackMessage.ERROR, commissionMethod);
        }
        return null;
    }
    /**
     * Checks if OK to add member, to validate given info.
     * @return FeedBackMessage if can't add, null if OK to add
     */
    public FeedBackMessage isOkToAddMember(String teamMember, String memberRate) throws GenericEntityException {
        if (vendor == null) throw new IllegalStateException(
                "vendor is null: Vendor.isOkToAddLevel");
        if (teamMember == null) {
            return new FeedBackMessage(
                    "vendor.addMember.invalid.teamMember",
                    FeedBackMessage.ERROR, teamMember);
        }
        if (memberRate == null) {
            return new FeedBackMessage(
                    "vendor.addMember.invalid.memberRate",
                    FeedBackMessage.ERROR, memberRate);
        }
        Double newValue = null;
        try {
            newValue = new Double(memberRate);
        }
        catch (NumberFormatException e) {
            return new FeedBackMessage(
                    "vendor.addMember.invalid.memberRate",
                    FeedBackMessage.ERROR, memberRate);
        }
        // The member's rate must fit within what the other team members leave of 100.
        Double suggestedRate = suggestMemberRate(teamMember);
        // Unboxing compares the two numbers, so a rate above the remaining share (e.g. 50 when 45
        // is left) is rejected while an equal rate passes.
        if (suggestedRate < newValue) {
            return new FeedBackMessage(
                    "vendor.addMember.exceeds.memberRate",
                    FeedBackMessage.ERROR, memberRate);
        }
        return null;
    }
    /**
     * Adds a new commission level to the vendor.
     * @return FeedBackMessage if can't add or null if can.
     *
     * @param minProfitStr minimum profit for the level.
     * @param rateStr the minimum rate for the level.
     */
    public FeedBackMessage addCommissionLevel(String minProfitStr, String rateStr, String method) throws GenericEntityException {
        try {
            // Either number failing to parse gives one generic bad-number message, without saying
            // which field failed.
            Double minProfit = new Double(minProfitStr);
            Double rate = new Double(rateStr);
            addCommissionLevel(minProfit, rate, method);
            return null;
        }
        catch (NumberFormatException e) {
            return new FeedBackMessage("vendor.addLevel.badnumber",
                    FeedBackMessage.ERROR);
        }
    }
    /**
     * Adds a new level to the vendor.
     * @param minProfit minimum profit for the level.
     * @param rate the minimum rate for the level.
     */
    public void addCommissionLevel(Double minProfit, Double rate, String method) throws GenericEntityException {
        if (vendor == null) throw new IllegalStateException(
                "addCommissionLevel: Tried to add " +
                minProfit + " level from Vendor but Vendor is not set");
        GenericValue level = null;
        // Zero is allowed despite the message; only negative profits are refused.
        if (minProfit.compareTo(new Double("0")) < 0) {
            throw new IllegalStateException(
                    "addCommissionLevel: Tried to add min profit level (must be > 0): " +
                    minProfit);
        }
        String vendorCode = (String)vendor.get("vendorCode");
        //-- retrieve the levels using the primary key
        HashMap tmpMap = new HashMap();
        tmpMap.put("vendorCode", vendorCode);
        // vendorCode plus minProfit is the key, so a second level at the same profit replaces the
        // first one's rate and method instead of adding a row.
        tmpMap.put("minProfit", minProfit);
        List levels = vendor.getRelatedByAnd("VendorCommission",
                tmpMap);
        //-- if None found, create a record
        if (levels.size() == 0) {
            tmpMap.put("rate", rate);
            tmpMap.put("method", method);
            GenericDelegator delegator = getDelegator();
            level = delegator.create("VendorCommission",
                    tmpMap);
            //-- else just update the value
        } else {
            level = (GenericValue)levels.get(0);
            // Setting minProfit again leaves the key the same, since the row was found by that
            // value.
            level.set("minProfit", minProfit);
            level.set("rate", rate);
            level.set("method", method);
        }
        // store() runs even right after create, so the row ends up written with the same values
        // either way.
        level.store();
    }
    /**
     * Adds a new team member, including valid rate.
     * @return FeedBackMessage if can't add or null if can.
     *
     * @param memberCode team member code.
     * @param memberRateStr new rate
     */
    public FeedBackMessage addTeamMember(String memberCode, String memberRateStr) throws GenericEntityException {
        try {
            Double memberRate = new Double(memberRateStr);
            addTeamMember(memberCode, memberRate);
            return null;
        }
        catch (NumberFormatException e) {
            return new FeedBackMessage("vendor.addMember.badnumber",
                    FeedBackMessage.ERROR);
        }
    }
    /**
     * Adds a new team member to the vendor.
     * @param memberCode team member to add code.
     * @param memberRate the new team member rate.
     */
    public void addTeamMember(String memberCode, Double memberRate) throws GenericEntityException {
        if (vendor == null) throw new IllegalStateException(
                "addTeamMember: Tried to add " +
                memberCode + " member from Vendor but Vendor is not set");
        if (memberCode == null || memberCode.length() == 0) {
            throw new IllegalStateException(
                    "addTeamMember: Tried to add member code invalid: " +
                    memberCode);
        }
        GenericValue team = null;
        String teamCode = (String)vendor.get("vendorCode");
        //-- retrieve the team record using the primary key
        HashMap tmpMap = new HashMap();
        // On a team row, vendorCode holds the member and teamCode holds this vendor, the reverse
        // of what the names suggest.
        tmpMap.put("vendorCode", memberCode);
        tmpMap.put("teamCode", teamCode);
        List teams = vendor.getRelatedByAnd("VendorTeam",
                tmpMap);
        //-- if None found, create a record
        if (teams.size() == 0) {
            tmpMap.put("rate", memberRate);
            GenericDelegator delegator = getDelegator();
            team = delegator.create("VendorTeam",
                    tmpMap);
            //-- else just update the value
        } else {
            team = (GenericValue)teams.get(0);
            team.set("vendorCode", memberCode);
            team.set("rate", memberRate);
        }
        team.store();
    }
    
    /**
     * Removes one of the levels
     * @param toRemove level to remove as a string
     */
    public void removeCommissionLevel(String toRemove) throws GenericEntityException {
        // A string that does not parse throws NumberFormatException to the caller; the add methods
        // return a message instead.
        Double newValue = new Double(toRemove);
        removeCommissionLevel(newValue);
    }
    /**
     * Removes one of the commission levels.
     *
     * @param toRemove level to remove as a Double
     *
     */
    public void removeCommissionLevel(Double toRemove) throws GenericEntityException {
        if (vendor == null) throw new IllegalStateException(
                "removeLevel: Tried to remove " +
                toRemove + " level from Vendor but Vendor is not set");
        // Zero is allowed; only a negative profit is refused before the lookup.
        if (toRemove.compareTo(new Double("0")) < 0) {
            throw new IllegalStateException(
                    "removeLevel: Tried to remove level out of allowed range (>0): " +
                    toRemove);
        }
        GenericValue level = null;
        String vendorCode = (String)vendor.get(
                "vendorCode");
        //-- setup the query on primary
        HashMap tmpMap = new HashMap();
        tmpMap.put("vendorCode", vendorCode);
        tmpMap.put("minProfit", toRemove);
        List levelsList = vendor.getRelatedByAnd("VendorCommission",
                tmpMap);
        //-- if found, remove the level
        if (levelsList.size() > 0) {
            level = (GenericValue)levelsList.get(0);
            level.remove();
        } else {
            // Removing a level that does not exist is an error, not a silent no-op.
            throw new IllegalStateException(
                    "removeLevel: Tried to remove level not found: " +
                    toRemove.toString());
        }
    }
    /**
     * Removes one of the team members.
     * @param toRemove code of the team member to remove.
     */
    public void removeTeamMember(String toRemove) throws GenericEntityException {
        if (vendor == null) throw new IllegalStateException(
                "removeLevel: Tried to remove " +
                toRemove + " level from Vendor but Vendor is not set");
        if (toRemove == null || toRemove.length() == 0) {
            throw new IllegalStateException(
                    "removeLevel: Tried to remove team member, not found: " +
                    toRemove);
        }
        GenericValue team = null;
        String teamCode = (String)vendor.get("vendorCode");
        //-- look up the team record of the given member
        HashMap tmpMap = new HashMap();
        // Member code goes in vendorCode and this vendor's code in teamCode, the same layout
        // addTeamMember writes.
        tmpMap.put("vendorCode", toRemove);
        tmpMap.put("teamCode", teamCode);
        List l = vendor.getRelatedByAnd("VendorTeam", tmpMap);
        //-- if found, remove the team record
        if (l.size() > 0) {
            team = (GenericValue)l.get(0);
            team.remove();
        } else {
            throw new IllegalStateException(
                    "removeLevel: Tried to remove team member not found: " +
                    toRemove);
        }
    }
    
    /**
     * Suggests a new team member rate; given the current rate total.
     * @return suggested rate.
     *
     * @param vendorCode the Vendor who will pay this rate.
     */
    public Double suggestMemberRate(String vendorCode) throws GenericEntityException {
        if (vendor == null) {
            throw new IllegalStateException(
                "suggestMemberRate: Null Vendor.");
        }
        // This empty check has no effect, so an empty code is treated like any other and simply
        // matches no member in the loop below.
        if (vendorCode != null && vendorCode.length() == 0) {
        }
        Double memberRate = null;
        Double totalRate = new Double("0");
        List orderBy = new ArrayList();
        orderBy.add("teamCode");
        List teams = vendor.getRelated("VendorTeam", orderBy);
        for (int i = 0; i < teams.size(); i++) {
            GenericValue member = (GenericValue)teams.get(i);
            // A null vendorCode throws NullPointerException here as soon as the vendor has at
            // least one team row; with no team rows the loop never runs and null is accepted.
            if (vendorCode.equalsIgnoreCase(
                    (String)member.getString("vendorCode"))) {
                continue;
            }
            memberRate = null;
            String tmpStr = (String)member.getString("rate");
            if (tmpStr != null && tmpStr.length() > 0) {
                // The rate is read back as a string and reparsed; a stored value that does not
                // parse as a number throws NumberFormatException out of this method.
                memberRate = new Double(tmpStr);
            }
            if (memberRate != null) {
                totalRate = new Double(totalRate.doubleValue() +
                    memberRate.doubleValue());
            }
        }
        // The suggestion is 100 minus the rates of every other member, so with members at 30 and
        // 25 and a new code, it returns 45. Re-rating an existing member skips that member's own
        // row, so its old rate does not count against it.
        return new Double(new Double("100").doubleValue() -
            totalRate.doubleValue());
    }
    /**
     * Gets the list of vendors as option menu entries.
     *
     * @param delegator the delegator to read the vendors with.
     *
     * @return list of Map objects that impliment the Jsp Option object.
     */
    public static List getVendorOptionMenu(GenericDelegator delegator)
        throws GenericEntityException {
        List l = getVendorList(delegator);
        List returnList = new ArrayList(l.size());
        for (int i = 0; i < l.size(); i++) {
            GenericValue vendor = (GenericValue)l.get(i);
            HashMap map = new HashMap(3);
            map.put("value", vendor);
            // The key is trimmed, but the display string uses the raw code, so padded codes show
            // their padding in the menu.
            map.put("key", JspFunctions.trim(
                (String)vendor.get("vendorCode")));
            map.put("optionString", vendor.get("vendorCode") +
                    " - " + vendor.get("name"));
            returnList.add(map);
        }
        return returnList;
    }
    /**
     * Checks to see if the Vendor can be deleted.
     * It looks at all the tables in the datasource AND ensures that no
     * records in any ofthose tables have the vendor's code
     * @return true if there are Vendor records; false if no records found
     * @throws IllegalStateException if propagated from the DatabaseUtil
     * @throws SecurityException if propagated from the DatabaseUtil
     */
    public static boolean checkVendor(GenericDelegator delegator,
            String vendorCode)
            throws IllegalStateException, SecurityException{
        System.out.println("VENDOR CODE: "+ vendorCode);
        boolean foundVendorRecords = false;
        
        // The returned utility is not kept; only the call itself is made.
        DatabaseUtil.getDatabaseUtil(delegator);
        // Shared list that holds the conditions for the current entity only.
        List conditions        = new LinkedList();
        
        //Need to find all tables of the com.fenvovex group
        List l = delegator.getModelEntitiesByGroup("com.fenvovex");
        try {
            //This object is used when the a table has only vendorCode as a field
            EntityExpr expr = new EntityExpr("vendorCode",
                    EntityComparisonOperator.EQUALS, vendorCode);
            //Loop through all the sun tables
            for (int i = 0; i < l.size(); i++) {
                ModelEntity me = (ModelEntity)l.get(i);
                List tempList  = new LinkedList();
                //If the table has a vendorCode field then do this
                if ( (me.getField("vendorCode") != null) &&
                    (!me.getClass ().getSimpleName ().equalsIgnoreCase (
                    "ModelViewEntity"))) {
                    
                    tempList = delegator.findByCondition(me.getEntityName(),
                            expr, null, null);
                    
                    //Yes, we found some vendor records
                    if ((tempList != null) && (tempList.size() > 0)) {
                        foundVendorRecords = true;
                        // Stop at the first table with a hit, since one reference is enough to
                        // return true.
                        break;
                    }
                }
                // a table can have both vendorCode and cvCode as fields
                // Also make sure that this is not the Vendor table
                if ( (me.getField("cvCode") != null) &&
                    (!(me.getEntityName().equalsIgnoreCase("Vendor"))) &&
                    (!me.getClass ().getSimpleName ().equalsIgnoreCase (
                    "ModelViewEntity"))) {
                    // The shared list is reused for every entity, so it must be cleared before the
                    // two new conditions go in, or earlier entities' conditions would pile up.
                    conditions.clear();
                    
                    //Find all records with vendorCode in the cvCode field
                    EntityExpr exprCVCode = new EntityExpr("cvCode",
                            EntityComparisonOperator.EQUALS, vendorCode);
                    // A cvCode match alone is not enough; the AND with cvFlag "V" keeps customer
                    // codes that equal this vendor code from counting.
                    conditions.add(exprCVCode);
                    //Find all records wtih V (vendor) in cvFlag
                    exprCVCode = new EntityExpr("cvFlag",
                            EntityComparisonOperator.EQUALS, "V");
                    conditions.add((exprCVCode));
                    EntityCondition entityCondition =
                            new EntityConditionList(conditions,
                            EntityJoinOperator.AND);
                    tempList = delegator.findByCondition(me.getEntityName(),
                            entityCondition, null, null);
                    if ( (tempList != null) && (tempList.size() > 0)) {
                        foundVendorRecords = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Returning from finally discards any exception still in flight, so a failing lookup
            // reports false exactly like "no records found"; callers cannot tell the two apart.
            return foundVendorRecords;
        }
    }
}
