/*
 * Configures the main customer load from a delimited file. Numbered columns fill customer
 * properties, and column 34 is the key copied to merchantId. Every row gets status A and loaded N.
 * The same e-mail, routing and account columns as the account-only load feed related references.
 */
package com.fenvovex.load;

import java.util.Arrays;

public class CustomerFile extends DelimitedFile {

	public CustomerFile() {
		super();

		setGeneratePk(false);


		addField("startDate", 25);
		addField("software", 29);
		addField("customerId", 34,  2, Arrays.asList(new String[]{"merchantId"}));
		addField("acronym", 35);
		addField("ftpLoginName", 36);
		addField("ftpPassword", 37);
		addField("loginName", 38);
		addField("webPassword", 39);
		// The single dbaName column 40 fills three name columns, customerName, legalName and
		// alternateName.
		addField("dbaName", 40, 1, Arrays.asList(new String[]{"customerName", "legalName", "alternateName"}));
		addStaticField("status", "A");
		addStaticField("loaded", "N");

		addField("address", 45, "email1");
		addField("address", 46, "email2");
		addField("address", 47, "email3");
		addField("address", 48, "email4");
		addField("address", 49, "email5");
		addField("address", 50, "email6");
		addField("routingNumber", 19, "routingNumber1");
		addField("accountNumber", 20, "accountNumber1");
		addField("routingNumber", 23, "routingNumber2");
		addField("accountNumber", 24, "accountNumber2");
	}
}
