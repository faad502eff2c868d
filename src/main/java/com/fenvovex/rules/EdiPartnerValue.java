/*
 * Gives an EDI trading partner's related documents, customers, primary customer and VAN, with each
 * accessor turning any exception into an empty list or null. Also picks the credentials for a
 * transfer direction.
 */
package com.fenvovex.rules;

import com.fenvovex.service.EDIServices;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EdiPartnerValue extends BaseValue {

    public List<PartnerDocValue> getPartnerDocs() {
        try {
            return getRelated("PartnerDoc");
        } catch (Exception e) {
            return new ArrayList<PartnerDocValue>();
        }
    }

    public List<CustomerValue> getCustomers() {
        try {
            return getLinkedRecords("Customer");
        } catch (Exception e) {
            return new ArrayList<CustomerValue>();
        }
    }

    public CustomerValue getPrimaryCustomers() {
        try {
            return (CustomerValue) getRelatedOneCache("Customer");
        } catch (Exception e) {
            return null;
        }
    }

    public EdiVanValue getVan() {
        try {
            return (EdiVanValue) getRelatedOneCache("EdiVan");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A partner with no VAN uses its own credentials; one with a VAN uses the VAN's, which is
     * fetched twice through the cache.
     */
    public Map getCredentials(String direction) {
        if (this.getVan() == null) {
            return EDIServices.getPartnerCredentials(this, direction);
        } else {
            return EDIServices.getVanCredentials(getVan(), direction);
        }
    }
}
