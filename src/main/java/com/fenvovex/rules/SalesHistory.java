/*
 * Named rule bound to a delegator, adding nothing beyond Rule.
 */
package com.fenvovex.rules;

import org.ofbiz.entity.GenericDelegator;

public class SalesHistory extends Rule
{
    public SalesHistory(String name, GenericDelegator delegator)
    {
        super(name, delegator);
    }
}
