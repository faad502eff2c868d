/*
 * A named open-invoice-inquiry rule built on a delegator; Rule supplies its behaviour.
 */
package com.fenvovex.rules;

import org.ofbiz.entity.GenericDelegator;

public class OpenInvoiceInquiry extends Rule {

	public OpenInvoiceInquiry(String name, GenericDelegator delegator) {
		super(name, delegator);
	}
}
