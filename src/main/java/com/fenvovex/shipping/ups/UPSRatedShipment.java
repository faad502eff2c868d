package com.fenvovex.shipping.ups;

import com.fenvovex.shipping.RatedShipment;

/**
 * UPS view of a rated shipment that maps the UPS service code to a readable description and
 * exposes the non-carrier charges as non-UPS charges.
 */
public class UPSRatedShipment extends RatedShipment {

    /**
     * Get the non-UPS charges
     * 
     * @return the non-UPS charges
     */
    public double getNonUPSCharges() {
        return super.getNonCarrierCharges();
    }

    /**
     * Set the non-UPS charges.
     * 
     * @param nonUPSCharges The non-UPS charges to set
     */
    public void setNonUPSCharges(double nonUPSCharges) {
        super.setNonCarrierCharges(nonUPSCharges);
    }

    /**
     * Set the serviceCode. Also, set the description.
     * 
     * @param serviceCode The ServiceCode to set
     */
    @Override
    public void setServiceCode(String serviceCode){
        super.setServiceCode(serviceCode);
        // An unknown code leaves the description null, because the map has no entry for it.
        super.setDescription( (String)UPSServiceCodes.getInstance().get(serviceCode) );
    }

}
