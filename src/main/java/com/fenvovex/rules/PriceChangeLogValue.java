/*
 * Maps the numeric changeOption to a label: 1 is price class, 2 is quantity break, and any other
 * value gets a fallback text.
 */
package com.fenvovex.rules;

public class PriceChangeLogValue extends BaseValue {

    public String getIfPriceClassOrQuantityBreak(){
       long changeOption = getLong("changeOption");
        if (changeOption == 1L){
            return "price class";
        }else if (changeOption == 2L){
            return "quantity break";
        }else{
            return "unKnow option";
        }
    }
  
}
