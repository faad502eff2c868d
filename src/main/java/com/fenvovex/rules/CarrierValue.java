/*
 * Wraps a carrier record and lists its ship vias from the cached ShipVia relation. When only valid
 * vias are asked for and the automated flag is "Y", vias with a blank serviceCode are dropped;
 * otherwise the cached list is returned as obtained.
 */
package com.fenvovex.rules;

import java.util.ArrayList;
import java.util.List;

import org.ofbiz.entity.GenericValue;

public class CarrierValue extends BaseValue {

  /**
   * Separate GenericValue reached only through its getter and setter.
   */
  private GenericValue carrier;

  public GenericValue getCarrier(){
    return this.carrier;
  }
  
  public void setCarrier(GenericValue carrier){
    this.carrier = carrier;
  }
  
  public String getCarrierDisplay() {
    String x = this.getString("carrierCode") + "-" + this.getString("name");
    return x;
  }
  
  public boolean getHasShipVias() {
  	return getShipVias().size() > 0;
  }

  public boolean getIsAutomated() {
  	return getStringBlankIfNull("automated").equals("Y");
  }
  public List<ShipViaValue> getShipVias() {
  	return getShipVias(false);
  }

  public List<ShipViaValue> getValidShipVias() {
  	return getShipVias(true);
  }

  public List<ShipViaValue> getShipVias(boolean validOnly) {
  	List<ShipViaValue> validVias = new ArrayList<ShipViaValue>();
  	try {
  		List<ShipViaValue> vias = this.getRelatedCache("ShipVia");
  		if (validOnly && getIsAutomated()) {
  			for (ShipViaValue via : vias) {
  				if (via.getStringBlankIfNull("serviceCode").isEmpty()) {
  					continue;
  				}
  				validVias.add(via);
  			}
  		}
  		else {
  			validVias = vias;
  		}

  	} catch (Exception e) {
  	}
  	return validVias;
  }

  
  // Smartified accessor methods
  
  public String getSignatureOptionSmart() {
  	String signatureOption = getStringBlankIfNull("signatureOption");
  	// A blank signature option is reported as "N".
  	if (signatureOption.isEmpty()) {
  		signatureOption = "N";
  	}
  	return signatureOption;
  } 
}
