/*
 * Always returns a new MinimumBoxPackagingCalculator, because the type string is fixed and matches
 * its only branch. The null return is never reached.
 */
package com.fenvovex.shipping;

public class PackagingCalculatorFactory {
    
    public PackagingCalculatorFactory() {
    }
    
    public static PackagingCalculator getPackagingCalculator() {
        
        // TEMP implementation
        String type = "MinimumBoxes-PreBoxedCheck";
        if (type.equalsIgnoreCase("MinimumBoxes-PreBoxedCheck")) {
            return new MinimumBoxPackagingCalculator();
            
        }
      return null;
    }
}
