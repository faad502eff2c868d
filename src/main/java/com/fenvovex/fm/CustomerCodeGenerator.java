/*
 * Contract for producing the next customer code from a parameter map and a delegator, with error
 * reporting.
 */
package com.fenvovex.fm;

import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;

public interface CustomerCodeGenerator {
    public String getIncrementedCustomerCode(Map param, GenericDelegator delegator);
    public List getErrors();
    public boolean hasErrors();
}
