/*
 * A named open-item update/purge rule built on a delegator; Rule supplies its behaviour.
 */
package com.fenvovex.rules;

import org.ofbiz.entity.GenericDelegator;

public class OpenItemUpdatePurge extends Rule {

	public OpenItemUpdatePurge(String name, GenericDelegator delegator) {
		super(name, delegator);
	}
}
