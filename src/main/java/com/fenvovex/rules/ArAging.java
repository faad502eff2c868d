/*
 * A Rule built from an id and a delegator, both passed unchanged to Rule; it adds nothing else.
 */
package com.fenvovex.rules;

import org.ofbiz.entity.GenericDelegator;

public class ArAging extends Rule
{
  public ArAging(String id, GenericDelegator delegator)
  {
    super(id,delegator);
  }

}
