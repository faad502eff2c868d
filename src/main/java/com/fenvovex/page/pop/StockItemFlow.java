/*
 * Holds four yes/no flags recording which questions have been asked during a stock item flow,
 * along with a delegator and the localization and company helpers looked up from it. Every flag
 * starts true and changes only through its setter. setDelegator sets the delegator and both
 * helpers in a single call, so all three always come from the same delegator.
 */
package com.fenvovex.page.pop;

import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.util.LocalizationUtils;

import org.ofbiz.entity.GenericDelegator;

public class StockItemFlow {

    private GenericDelegator delegator;
    private LocalizationUtils locUtil;
    private CompanyInfo companyInfo;

    /**
     * All four flags default to true, so a new flow treats each question as already asked until a
     * setter stores false.
     */
    private boolean askedAboutItemStatus = true;
    private boolean askedAboutSuperSedeItem = true;
    private boolean askedAboutCreatingItemVendor = true;
    private boolean askedAboutUpdatingCost = true;

    public void setDelegator(GenericDelegator delegator) {
        this.delegator = delegator;
        // Both helpers are fetched through static lookups that take the delegator just stored.
        this.locUtil = LocalizationUtils.getLocalizationUtils(delegator);
        this.companyInfo = CompanyInfo.getCompanyInfo(delegator);

    }

    public void setAskedAboutItemStatus(boolean value) {
        askedAboutItemStatus = value;
    }

    public void setAskedAboutSuperSedeItem(boolean value) {
        askedAboutSuperSedeItem = value;
    }

    public void setAskedAboutCreatingItemVendor(boolean value) {
        askedAboutCreatingItemVendor = value;
    }

    public void setAskedAboutUpdatingCost(boolean value) {
        askedAboutUpdatingCost = value;
    }

    public boolean getAskedAboutItemStatus() {
        return askedAboutItemStatus;
    }

    public boolean getAskedAboutSuperSedeItem() {
        return askedAboutSuperSedeItem;
    }

    public boolean getAskedAboutCreatingItemVendor() {
        return askedAboutCreatingItemVendor;
    }

    public boolean getAskedAboutUpdatingCost() {
        return askedAboutUpdatingCost;
    }
}
