/*
 * Backs a maintenance screen for Carrier records, holding a page mode, one carrier value and a
 * current carrier code. Setting the delegator runs init, which puts the page in query mode;
 * clearCarrier drops the carrier and returns to that mode. getCarrier builds an empty Carrier
 * value through the delegator when none is held, so the delegator must be set first. A carrier can
 * be stored directly or looked up by carrierCode through DatabaseUtil.
 */
package com.fenvovex.page.sp;

import com.fenvovex.page.Maint;
import com.fenvovex.rules.CarrierValue;
import com.fenvovex.util.DatabaseUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;

public class CarrierPage extends Maint {

	// Page Modes
    public static final int CARRIER_QUERY_MODE = 12;
    public static final int CARRIER_LIST_MODE = 13;
    public static final int CARRIER_REPORT_MODE = 14;
    public static final int CARRIER_REPORT_QUERY_MODE = 15;
    private int pageMode;
    private CarrierValue carrier;
    private String currentCarrierCode;

    public CarrierPage() {
        super();
        setTableName("Carrier");
    }
    
    public CarrierValue getCarrier() {
        if (carrier == null) {
            Map m = new HashMap();
            // The empty map gives a value with no fields set; it is reused until clearCarrier or a
            // setter replaces it.
            carrier = (CarrierValue) getDelegator().makeValue("Carrier", m);
        }
        return carrier;
    }
    
    @Override
    public void setDelegator(GenericDelegator delegator) {
        super.setDelegator(delegator);
        try {
            init();
        } catch (GenericEntityException e) {
            // The override cannot declare the checked exception, so a failure in init surfaces as
            // an unchecked one.
            throw new IllegalStateException(e);
        }
    }
    
    public void init() throws GenericEntityException {
        setPageMode(CARRIER_QUERY_MODE);       
    }
    
    /**
     * @return True if in Carrier Query Mode
     */
    public boolean getIsCarrierQueryMode() {
        return getPageMode() == CARRIER_QUERY_MODE;
    }

    /**
     * @return True if in Carrier List Mode
     */
    public boolean getIsCarrierListMode() {
        return getPageMode() == CARRIER_LIST_MODE;
    }

    /**
     * @return True if in Carrier Report Mode
     */
    public boolean getIsCarrierReportMode() {
        return getPageMode() == CARRIER_REPORT_MODE;
    }

    /**
     * @return True if in Carrier Report Query Mode
     */
    public boolean getIsCarrierReportQueryMode() {
        return getPageMode() == CARRIER_REPORT_QUERY_MODE;
    }

    /**
     * @return Returns the pageMode.
     */
    public int getPageMode() {
        return pageMode;
    }

    /**
     * @param pageMode The pageMode to set.
     */
    public void setPageMode(int pageMode) {
        this.pageMode = pageMode;
    }

    /**
     * @param carrier The carrier to set.
     */
    public void setCarrier(CarrierValue carrier) {
        this.carrier = carrier;
    }

    public void setCarrier(String carrierCode) {
        DatabaseUtil dbUtil = getDatabaseUtil();
        // Looks up the single Carrier row whose carrierCode matches and stores whatever the
        // utility returns.
        CarrierValue carrier = (CarrierValue) dbUtil.getJustOne("Carrier", "carrierCode", carrierCode);
        setCarrier(carrier);
    }

    public void clearCarrier() {
        // Nulling the field makes the next getCarrier call build a fresh empty value.
        carrier = null;
        setPageMode(CARRIER_QUERY_MODE);
    }
    
    public List getOrderByList( String str ) {
		// Returns a new one-element list holding the given field name, independent of any page
		// state.
		LinkedList orderBy = new LinkedList();
		orderBy.add(str);
		return orderBy;
	}
    
    public String getCurrentCarrierCode() {
		return currentCarrierCode;
	}
    
    public void setCurrentCarrierCode(String currentCarrierCode) {
		this.currentCarrierCode = currentCarrierCode;
	}

}
