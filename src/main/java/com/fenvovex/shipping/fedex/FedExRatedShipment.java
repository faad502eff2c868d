/*
 * Rate result whose description is derived from its FedEx service code whenever that code is set.
 */
package com.fenvovex.shipping.fedex;

import com.fenvovex.shipping.RatedShipment;
import com.fenvovex.util.JspFunctions;

public class FedExRatedShipment extends RatedShipment{

	@Override
	public void setServiceCode(String serviceCode) {
		super.setServiceCode(serviceCode);
		super.setDescription(getDescriptionFromCode(serviceCode));
	}

	public String getDescriptionFromCode(String code) {
		if(code != null) {
			// Underscores become spaces, and after beautifyUpperName any "Fedex " is removed so
			// the added FedEx prefix is not repeated. A null code gives an empty string.
			return "FedEx "+JspFunctions.beautifyUpperName(code.replaceAll("_", " ")).replaceAll("Fedex ", "");
		}
		return "";
	}

}
