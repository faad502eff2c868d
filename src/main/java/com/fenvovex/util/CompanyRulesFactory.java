/*
 * Chooses the customer code generator from company settings read through the delegator. A
 * configured class name is instantiated by reflection; otherwise the code method picks one of two
 * built-in generators.
 */
package com.fenvovex.util;

import com.fenvovex.fm.CustomerCodeGenerator;
import com.fenvovex.fm.InitialMaskCustomerCodeGenerator;
import com.fenvovex.fm.NumericCustomerCodeGenerator;
import com.fenvovex.rules.CompanyInfo;

import java.lang.reflect.Constructor;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;

public class CompanyRulesFactory {

    /**
     * Get access to the Customer Code Generator
     */
    public static CustomerCodeGenerator getCustomerCodeGenerator(GenericDelegator delegator) throws GenericEntityException {
        CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(delegator);
        String className = companyInfo.getCustomerCodeClass();
        if ( className != null && className.trim().length() > 0 ) {
            // Null parameter arrays select and call the public no-argument constructor.
            Class[] classParm = null;
            Object[] objectParm = null;
            try {
                Class cl = Class.forName(className);
                Constructor co = cl.getConstructor(classParm);
                return (CustomerCodeGenerator) co.newInstance(objectParm);
            } catch (Exception e) {
                // Any failure to load, construct or cast the class is printed, and control then
                // falls through to the built-in choice.
                System.out.println("Error getting customer code genertor " + e.getMessage());
                e.printStackTrace();
            }
        }
        // A method value starting with uppercase A selects the mask generator, and any other value
        // gives the numeric one.
        if( companyInfo.getCustomerCodeMethod().startsWith("A") ) {
            return new InitialMaskCustomerCodeGenerator();
        } else {
            return new NumericCustomerCodeGenerator();
        }
    }

}
