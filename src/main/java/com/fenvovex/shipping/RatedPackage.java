package com.fenvovex.shipping;

import com.fenvovex.rules.BoxTypeValue;
import com.fenvovex.util.SunbeltMap;

import java.util.List;

/**
 * Carrier rating result for one package. Unit and currency are stored as the integer codes below.
 */
public class RatedPackage extends SunbeltMap {

	/**
	 * Unit codes and currency codes are separate sets of numbers that share the same range, so 1
	 * means LBS or USD depending on which field holds it.
	 */
	public static final int LBS =1;
	public static final int KGS =2;
	public static final int GRAMS =3;
	public static final int TONNES =4;

	public static final int USD =1;
	public static final int CAD =2;
	public static final int GBP =3;
	public static final int EUR =4;
	public static final int JPY =5;
	public static final int INR =6;
	public static final int CNY =7;
	public static final int MXN =8;



    private double billingWeight;
	private double weight;
    private int unitOfWeight=LBS;
    private int currencyCode=USD;

	private double carrierCharges;
    private BoxTypeValue boxType; //for dcs purposes


   
	public double getBillingWeight() {
		return this.billingWeight;
	}
	
	/**
	 * Throws NumberFormatException on text that is not a number, and NullPointerException on null.
	 */
	public void setBillingWeight(String billingWeight) {
		this.billingWeight = Double.parseDouble(billingWeight);
	}
	
	public double getWeight() {
		return this.weight;
	}
	
	public void setWeight(String weight) {
		this.weight = Double.parseDouble(weight);
	}


	

	/**
	 *Get the value of unitOfWeight.
	 *@return value of unitOfWeight.
	 */
	public int getUnitOfWeight() {
		return unitOfWeight;
	}
	
	/**
	 *Set the value of unitOfWeight.
	 *@param v  Value to assign to unitOfWeight.
	 */
	public void setUnitOfWeight(int  v) {
		this.unitOfWeight = v;
	}

         /**
	 *Get the value of currencyCode.
	 *@return value of currencyCode.
	 */
	public int getCurrencyCode() {
		return currencyCode;
	}
	
	/**
	 *Set the value of currencyCode.
	 *@param v  Value to assign to currencyCode.
	 */
	public void setCurrencyCode(int  v) {
		this.currencyCode = v;
	}

	/**
	 * Unknown units, and "TONNES", leave the current unit unchanged; a null unit throws.
	 */
	public void setUnitOfWeightAsString(String unit){
           
           if (unit.equalsIgnoreCase("LBS")) {
            setUnitOfWeight(1);
           }

           if(unit.equalsIgnoreCase("KGS")){
              setUnitOfWeight(2);
           }

           if (unit.equalsIgnoreCase("GRAMS")) {
            setUnitOfWeight(3);
           }
        }//end of method

        /**
         * "MXP" maps to MXN, and CAD, JPY and CNY have no mapping. Unknown codes leave the current
         * currency unchanged.
         */
        public void setCurrencyCodeAsString(String code){

           if (code.equalsIgnoreCase("USD")) {
              setCurrencyCode(1);
           }

           if (code.equalsIgnoreCase("GBP")) {
              setCurrencyCode(3);
           }

          if (code.equalsIgnoreCase("MXP")) {
              setCurrencyCode(8);
           }

          if (code.equalsIgnoreCase("EUR")) {
              setCurrencyCode(4);
           }
              if (code.equalsIgnoreCase("INR")) {
              setCurrencyCode(6);
           }

        }

 	public String toString () {
		return "\n\t\tRated Package BILLED WEIGHT:" +billingWeight + "\n\t\tRated Package ACTUAL WEIGHT:" +weight+ "\n\t\tRated Package CARRIER CHG  :"+carrierCharges;
	}

     public BoxTypeValue getBoxType(){
        return this.boxType;
     }
     public void setBoxType(BoxTypeValue boxType){
        this.boxType = boxType;
     }

     /**
      * Returns null when no box type is set.
      */
     public List getItemQuantityPairs(){
        if (boxType != null) {
          return boxType.getItemQuantityPairs();
        } 

        return null;
     }

    /**
   *Get the value of carrierCharges.
   *@return value of carrierCharges.
   */
  public double getCarrierCharges() {
	return carrierCharges;
}

           /**
   *Set the value of carrierCharges.
   *@param v  Value to assign to carrierCharges.
         */
  public void setCarrierCharges(double  v) {
	this.carrierCharges = v;
}

      	public void setCarrierCharges(String carrierCharges) {
		this.carrierCharges = Double.parseDouble(carrierCharges);
	}
		

}
