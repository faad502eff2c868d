/*
 * Configures a delimited customer file that only touches related data. Column 34 is the customerId
 * key, copied to merchantId. Columns 45 to 50 and 19, 20, 23 and 24 fill six e-mail addresses and
 * two routing and account pairs, each under its own related reference name.
 */
package com.fenvovex.load;

import java.util.Arrays;

public class CustomerAccountFile extends DelimitedFile {

	public CustomerAccountFile() {
		super();

		setGeneratePk(false);
        setRelatedOnly(true);

		addField("customerId", 34,  2, Arrays.asList(new String[]{"merchantId"}));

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
