/*
 * Generates codes made of the warehouse code, a hyphen, one letter and a sequence value passed
 * through zeroFill with width 3. Each warehouse and letter pair has its own delegator sequence.
 * The public method takes warehouseCode and the first character of name1, records an error key for
 * either one being blank, and otherwise calls getNextCustomerCode. That helper moves to the next
 * letter when a letter's sequence passes three digits, and retries until the code matches no
 * existing customer. Errors are kept in lastErrors, which is cleared on each call, and any error
 * makes the result an empty string.
 */
package com.fenvovex.fm;

import com.fenvovex.rules.Customer;
import com.fenvovex.rules.CustomerValue;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.JspFunctions;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;

public class WarehouseCustomerCodeGenerator implements CustomerCodeGenerator {
    
    private List lastErrors = new LinkedList();
    
    public List getErrors(){
        return lastErrors;
    }
    
    public boolean hasErrors(){
        if (lastErrors.size() > 0){
            return true;
        }
        return false;
    }
    
    public String getIncrementedCustomerCode(Map param, GenericDelegator delegator){
        lastErrors.clear();
        if (param == null){
            param = new HashMap();
        }
        
        String branch = (String) param.get("warehouseCode");
        System.out.println("CUSTOMER CODE GENERATION: " + param);
        String customerInitial = (String) param.get("name1");
        // A name of two or more characters is cut to its first character; a one-character name is
        // kept as it is.
        if (customerInitial != null && customerInitial.trim().length() > 1) {
            customerInitial = customerInitial.substring(0,1);
        }
        String message = "";
        DatabaseUtil.getDatabaseUtil(delegator);

        if (branch == null || branch.trim().length() == 0 ) {
            lastErrors.add("customer.error.blank.warehouseCodeAutoCustomer");
        }

        if (customerInitial == null || customerInitial.trim().length() == 0 ) {
            lastErrors.add("customer.error.customer.code.generator.blank.name1");
        }

        // Both blank checks run before this return, so a caller can see both error keys at once.
        if (this.hasErrors()){
            return "";
        }
        
        String customerCode = "";
        
        customerCode = getNextCustomerCode(delegator, branch, customerInitial);
        
        // getNextCustomerCode adds an error when the letters run out, and the empty string is
        // returned in that case.
        if (this.hasErrors()){
            return "";
        }
        
        return customerCode;
    }
    
    private String getNextCustomerCode(GenericDelegator delegator, String branch, String initial) {
        
        String customerCode = "";
        boolean error = false;
        String tempInitial = initial;
       
        DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(delegator);
        
        // Example: branch "W1" and initial "B" use the sequence "WarehouseCustomerGenerator-W1-B".
        String sequenceName = "WarehouseCustomerGenerator-" + branch.trim() + "-" + tempInitial;
        boolean foundCustomer = true;
        while (foundCustomer){
            boolean validSequence = false;
            Long nextSeq = null;
            while (!validSequence){
                sequenceName = "WarehouseCustomerGenerator-" + branch.trim() + "-" + tempInitial;

                nextSeq = delegator.getNextSeqIdLong(sequenceName);

                // Values of up to three digits (at most 999) are accepted; a longer value means
                // this letter is used up.
                if (nextSeq.toString().length() <= 3) {
                    validSequence = true;                
                } else {                    
                        // sequence for this letter is used up: move on to the next letter, wrapping Z to A
                        int initialAscii = tempInitial.getBytes()[0];

                        // getBytes uses the platform charset, so for a letter the first byte is
                        // its ASCII code; 90 steps back to 65, and any other code steps up by one.
                        if (initialAscii == 90) {
                            initialAscii = 65;
                        } else {
                            initialAscii++;
                        }

                        tempInitial = new Character((char)initialAscii).toString();

                        // Coming back round to the starting letter means every letter tried was
                        // used up; the break leaves the inner loop with error set.
                        if (tempInitial.equals(initial)) {
                            error = true;
                            customerCode = "";
                            this.lastErrors.add("customer.error.cannot.generate.more.codes");
                            break;
                        }
                    
                }
            }

            if (error) {
                return customerCode;
            }
            String seqZerofilled = JspFunctions.zeroFill(nextSeq.toString(),3);
            

            // Example: branch "W1", letter "B" and sequence value 42 give "W1-B" followed by
            // zeroFill("42", 3).
            customerCode = branch + "-" + tempInitial + seqZerofilled;
            
            // check it
            foundCustomer = Customer.checkCustomer(delegator,customerCode);
            // also look the code up directly
            CustomerValue customer = (CustomerValue)dbUtil.getJustOne("Customer","customerCode",customerCode);
            // A code found by either lookup sends the outer loop round again, which draws a fresh
            // sequence value.
            if (customer != null){
                foundCustomer = true;
            }
        }
        

        return customerCode;
    }
}
