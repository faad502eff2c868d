/*
 * Edits the tiered charge table of the FOB entity held in fob. The table has nine slots, each an
 * orderValueMax, serviceCharge and minFreightAmount with suffix 1 to 9, and a null or zero
 * orderValueMax marks an empty slot. addLevel keeps filled slots sorted by order value,
 * removeLevel shifts later slots up, and getFobDetail reads the filled ones back. The checks
 * return a FeedBackMessage describing the problem, or null when the input passes.
 */
package com.fenvovex.rules;

import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.FeedBackMessage;
import com.fenvovex.util.JspFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;

public class Fob extends Rule {
    /**
     * The wrapped entity; level editing and the delete check throw IllegalStateException when it
     * is null, except setValueLevel, which returns without a change.
     */
    private GenericValue fob = null;
    public Fob(GenericDelegator delegator) {
        super(delegator);
    }
    /**
     * Takes its delegator from the given entity, so fob must not be null here.
     */
    public Fob(GenericValue fob) {
        super(fob.getDelegator());
        this.fob = fob;
    }
    public Fob() {

    }
    public GenericValue getFob() {
        return this.fob;
    }
    public void setFob(GenericValue fob) {
        this.fob = fob;
    }


    /**
     * Rebuilds slots 1 to 9 from the new triple and the current slots, then writes them back;
     * unlike addLevel, it returns quietly when fob is unset.
     */
    public void setValueLevel( Long value, Long charge, Long freight ) {
        if ( fob == null ) return;
        // if the value was added to the beginning of the list, or an insert empty field was used, (i.e. no insert of data)
        // needed in these cases is to update all fields in the record
        ArrayList level = new ArrayList();
        ArrayList fields =  new ArrayList();
        Long levelValue = new Long("0");
        boolean inserted = false;
        for ( int i = 1; i < 10; i++ ) {
            levelValue = fob.getLong ("orderValueMax"+i);
            // A slot whose maximum differs from value takes its old triple, preceded by the new
            // triple when value is smaller; a slot with an equal maximum, or slot 9 when nothing
            // has been inserted yet, takes the new triple instead.
            if ( value.compareTo(levelValue) != 0  && (i != 9 || inserted)) {
                if ( 	value.compareTo( levelValue ) < 0 )  {
                    fields.add(value);
                    fields.add(charge);
                    fields.add(freight);
                    level.add(fields);
                    inserted = true;
                }
                fields.add(levelValue);
                fields.add(fob.getLong ("serviceCharge"+i));
                fields.add(fob.getLong ("minFreightAmount"+i));
            } else {
                fields.add(value);
                fields.add(charge);
                fields.add(freight);
                inserted = true;
            }
            level.add( fields );
        }
        // Writes elements 0, 1 and 2 of each of the first nine entries of level back into slots 1
        // to 9.
        for ( int i = 0; i < 9; i++ ) {
            List fldList = (List) level.get(i);
            fob.set("orderValueMax"+(i+1), (Long) fldList.get(0));
            fob.set("serviceCharge"+(i+1), (Long) fldList.get(1));
            fob.set("minFreightAmount"+(i+1), (Long) fldList.get(2));
        }
    }

    /**
     * Inserts a level and keeps orderValueMax ascending; it returns a message only for unparseable
     * numbers, and throws for a missing fob, a negative value or a full table.
     */
    public FeedBackMessage addLevel(String strValue, String strCharge, String strFreight) {
        if (fob == null) {
            throw new IllegalStateException("addLevel: tried to add a level to an FOB the the fob was null");
        }

        //convert to numbers...
        double value;
        double charge;
        double freight;
        try {
            value = Double.parseDouble(strValue);
            charge = Double.parseDouble(strCharge);
            freight = Double.parseDouble(strFreight);
        } catch (NumberFormatException e) {
            return new FeedBackMessage("fob.addLevel.badnumber", FeedBackMessage.ERROR);
        }

        //validate inputs...
        if (value < 0) {
            throw new IllegalStateException("addLevel: Value must be greater then zero: " + value);
        }

        // check for empty record, if found add on at that level
        boolean done = false;
        // Scans the slots in order, and the first empty slot takes the level when no earlier slot
        // exceeds value; an equal maximum is passed over, so the new level lands after it.
        // Example: with slots 100, 500, 0 and value 300, slot 2 (500) exceeds 300, the gap at slot
        // 3 is found, 500 moves to slot 3 and 300 goes into slot 2.
        for (int i = 1; i < 10; i++) {
            int j = 0;
            Double dub = fob.getDouble("orderValueMax" + i);
            //if empty record found add values to that record
            if ( dub == null || dub.doubleValue()== 0) {
                fob.set("orderValueMax"+i, new Double(value));
                fob.set("serviceCharge"+i, new Double(charge));
                fob.set("minFreightAmount"+i, new Double(freight));
                return null;
            }
            // find a value in the list that is more then the requested value
            if ( dub > value ) {
                // make sure there is room for the insert
                for ( j = i; j < 10; j++ ) {
                    Double tmpDub = (Double) fob.getDouble("orderValueMax" + j);
                    if ( tmpDub == null || tmpDub.doubleValue()== 0) break;
                }
                // j reaching 10 means slots i to 9 are all filled, so there is no empty slot to
                // shift into.
                if ( j == 10 ) {
                    throw new IllegalStateException("addLevel: No more levels to add... please delete first");
                }
                // move all the records down one level to make room for the inserted level
                for ( int q = j; q > i; q-- ) {
                    // Copies run from the empty slot j back toward i, so no slot is overwritten
                    // before it has been moved.
                    fob.setString("orderValueMax" + q, fob.getString("orderValueMax" + (q - 1)));
                    fob.setString("serviceCharge" + q, fob.getString("serviceCharge" + (q - 1)));
                    fob.setString("minFreightAmount" + q, fob.getString("minFreightAmount" + (q - 1)));
                }
                fob.set("orderValueMax"+i, new Double(value));
                fob.set("serviceCharge"+i, new Double(charge));
                fob.set("minFreightAmount"+i, new Double(freight));
                done = true;
            }
            // The scan stops after an insert; if all nine slots are filled and none exceeds value,
            // the loop ends without a change and null is still returned.
            if ( done == true ) break;
        }
        return null;
    }

    /**
     * toRemove is a zero-based index from 0 to 8 and is turned into slot number 1 to 9; later
     * slots move up one and slot 9 is reset to zero, which marks it empty. Example: toRemove 1
     * clears slot 2, slot 3 moves into slot 2, and so on until slot 9 moves into slot 8.
     */
    public void removeLevel(int toRemove) {
        if (fob == null) {
            throw new IllegalStateException("removeLevel: Tried to remove "+toRemove+" level from FOB but FOB is not set");
        }
        if (toRemove < 0 || toRemove > 8) {
            throw new IllegalStateException("removeLevel: Tried to remove level out of allowed range (0-9): "+ toRemove);
        }
        toRemove++;
        for (int i = toRemove; i < 9; i++) {	//move all records up 1 starting at the one to be deleted
            fob.setString("orderValueMax" + i, fob.getString("orderValueMax" + (i+1)));
            fob.setString("serviceCharge" + i, fob.getString("serviceCharge" + (i+1)));
            fob.setString("minFreightAmount" + i, fob.getString("minFreightAmount" + (i+1)));
        }
        fob.setString("orderValueMax" + 9, "0");		// clear the last record
        fob.setString("serviceCharge" + 9, "0");
        fob.setString("minFreightAmount" + 9, "0");
        return;
    }

    /**
     * Returns an error message when value is null, is not a number, or equals (by Double.equals) a
     * maximum already stored, and returns null when the level may be added.
     */
    public FeedBackMessage isOkToAddLevel(String value) throws GenericEntityException {
        if (fob == null) {
            throw new IllegalStateException("fob is null: Fob.isOkToAddLevel");
        }

        if (value == null) {
            return new FeedBackMessage("fob.addLevel.invalid.orderValueMax", FeedBackMessage.ERROR, value);
        }

        Double newValue = null;

        try {
            newValue = new Double(value);
        } catch (NumberFormatException nfe) {
            return new FeedBackMessage("fob.addLevel.invalid.orderValueMax", FeedBackMessage.ERROR, value);
        }
        
        if (newValue != null) {
            for (int i = 1; i < 10; i++) {
                Double dub = fob.getDouble("orderValueMax" + i);
                if (dub != null && dub.equals(newValue)) {
                    return new FeedBackMessage("fob.addLevel.denied.dup", FeedBackMessage.ERROR, newValue);
                }
            }
        }
        return null;
    }

    /**
     * Checks only that the text parses as a number; catching Exception also turns a null argument,
     * for which the Double constructor throws NullPointerException, into the same error message.
     */
    public FeedBackMessage isSurchargeAmountOK(String surcharge) {
        Double dub = null;
        try {
            dub = new Double(surcharge);
        } catch (Exception nfe) {
            return new FeedBackMessage("fob.addLevel.invalid.surchargeAmount", FeedBackMessage.ERROR, surcharge);
        }
        return null;
    }

    /**
     * The same parse-only check as isSurchargeAmountOK, for the minimum freight amount.
     */
    public FeedBackMessage isMinFreightAmountOK(String freight) {
        Double dub = null;
        try {
            dub = new Double(freight);
        } catch (Exception nfe) {
            return new FeedBackMessage("fob.addLevel.invalid.minFreightAmount", FeedBackMessage.ERROR, freight);
        }
        return null;
    }
    /**
     * Returns an empty string when there is no fob, otherwise the stored flag normalised by the
     * static overload.
     */
    public String getBillToCustomerFlag() {
        if (this.fob == null) {
            return "";
        }
        return getBillToCustomerFlag(fob.getString("billToCustomerFlag"));
    }
    /**
     * A null or empty flag defaults to N; any other text is returned as stored.
     */
    public static String getBillToCustomerFlag(String zip) {
        if (zip == null || zip.length() == 0) {
            return "N";
        }
        return zip;
    }
    public String getBillToCustomerFlagKey() {
        if (this.fob == null) {
            return null;
        }
        return getBillToCustomerFlagKey(fob.getString("billToCustomerFlag"));
    }
    /**
     * Gives YES only for an exact, case-sensitive Y after defaulting, so a lower-case y gives NO.
     */
    public static String getBillToCustomerFlagKey(String zip) {
        if (getBillToCustomerFlag(zip).equals("Y")) {
            return "YES";
        } else {
            return "NO";
        }
    }

    /**
     * Runs the delete check for the wrapped FOB, which the static overload re-reads by its
     * fobCode.
     */
    public FeedBackMessage isOkToDelete() throws GenericEntityException {
        if (fob == null) {
            throw new IllegalStateException("fob is null: Fob.isOkToDelete");
        }
        return isOkToDelete(fob.getString("fobCode"), getDelegator());

    }

    /**
     * Loads the FOB by primary key and asks DatabaseUtil which tables hold rows that depend on it;
     * any such table denies the delete, and null means the delete may go ahead.
     */
    public static FeedBackMessage isOkToDelete(String fobCode, GenericDelegator delegator) throws GenericEntityException {
        HashMap map = new HashMap();
        map.put("fobCode", fobCode);
        GenericValue fob = delegator.findByPrimaryKey("Fob", map);
        List dependentTables = DatabaseUtil.getDatabaseUtil(delegator).getDependentTableList(fob);
        if (dependentTables.size() > 0) {
            return new FeedBackMessage("delete.denied", FeedBackMessage.ERROR, fobCode);
        }
        return null;
    }

    public static GenericValue getFob(String fobCode, GenericDelegator delegator) throws GenericEntityException {
        HashMap map = new HashMap();
        map.put("fobCode", fobCode);
        return delegator.findByPrimaryKey("Fob", map);
    }
    /**
     * Validates the code for a new FOB: a blank code is rejected, and so is a code already used as
     * a primary key, while null means the code is free.
     */
    public FeedBackMessage getCodeOk(String newCode, GenericDelegator delegator) throws GenericEntityException {
        if (newCode == null || newCode.length() == 0) {
            return new FeedBackMessage("fob.error.blankCode", FeedBackMessage.ERROR);
        }
        GenericValue fob = getFob(newCode, delegator);
        if (fob != null) {
            return new FeedBackMessage("fob.error.duplicateCode", FeedBackMessage.ERROR, newCode);
        }
        return null;
    }

    /**
     * Lists the filled slots in slot order as maps with orderValueMax, serviceCharge and
     * minFreightAmount keys; slots whose maximum is null or zero are skipped, and null is returned
     * when no fob is set.
     */
    public List getFobDetail() {
        if (this.fob == null) return null;
        List l = new ArrayList();
        for ( int i = 1; i < 10; i++ ) {
            Double orderValueMax = fob.getDouble ("orderValueMax"+i);
            if ( orderValueMax != null && orderValueMax.equals(new Double("0")) == false) {
                HashMap map = new HashMap();
                map.put("orderValueMax",    orderValueMax);
                map.put("serviceCharge",    fob.getDouble ("serviceCharge"+i));
                map.put("minFreightAmount", fob.getDouble ("minFreightAmount"+i));
                l.add(map);
            }
        }
        return l;
    }

    /**
     * Reads every FOB row through the entity cache, sorted by fobCode.
     */
    public static List getFobList(GenericDelegator delegator) throws GenericEntityException {
        List orderBy = new ArrayList(1);
        orderBy.add("fobCode");
        return delegator.findAllCache("Fob", orderBy);
    }
    /**
     * Builds one map per FOB for option lists: value holds the entity, key the trimmed code, and
     * optionString the code and description joined by " - ".
     */
    public static List getFobOptionMenu(GenericDelegator delegator) throws GenericEntityException {
        List l = getFobList(delegator);
        List returnList = new ArrayList(l.size());
        for (int i = 0; i < l.size(); i++) {
            GenericValue fob = (GenericValue) l.get(i);
            HashMap map = new HashMap(3);
            map.put("value", fob);
            map.put("key", JspFunctions.trim((String) fob.get("fobCode")));
            map.put("optionString", fob.get("fobCode") + " - " + fob.get("description"));
            returnList.add(map);
        }
        return returnList;
    }

    /**
     * Applies the same defaulting as getBillToCustomerFlag to customerCarrierFlag.
     */
    public String getCustomerCarrierFlag() {
        if (this.fob == null) {
            return "";
        }
        return getCustomerCarrierFlag(fob.getString("customerCarrierFlag"));
    }
    public static String getCustomerCarrierFlag(String zip) {
        if (zip == null || zip.length() == 0) {
            return "N";
        }
        return zip;
    }
    public String getCustomerCarrierFlagKey() {
        if (this.fob == null) {
            return null;
        }
        return getCustomerCarrierFlagKey(fob.getString("customerCarrierFlag"));
    }
    /**
     * Normalises through getBillToCustomerFlag, whose blank-to-N rule is the same as
     * getCustomerCarrierFlag's, then maps Y to YES and anything else to NO.
     */
    public static String getCustomerCarrierFlagKey(String zip) {
        if (getBillToCustomerFlag(zip).equals("Y")) {
            return "YES";
        } else {
            return "NO";
        }
    }

}
