/*
 * Adds display lookups for an open item view row. Customer name and phone, FOB description and
 * salesman name each query one record by a code from this row and return a fixed "not found" text
 * when none exists. It also formats the PO reference and turns the overDays field into a 0 or 1
 * flag.
 */
package com.fenvovex.rules;

import java.util.HashMap;
import java.util.Map;

public class ArOpenItemViewValue extends ArOpenItemValue
{
	 /**
	  * If reading customerCode fails, the error is printed and the Customer query still runs.
	  */
	 public String getCustomerName(){
	        Map condition = new HashMap();
	        BaseValue customer = null;
	        try {
	            condition.put("customerCode", this.getString("customerCode"));
	        } catch(Exception e) {
	            System.out.println("ERROR: " + e.getMessage());
	            e.printStackTrace();
	        }
	        customer = (BaseValue)this.getDatabaseUtil().getJustOne("Customer", condition);

	        if(customer == null) {
	            return "Customer not found";
	        }
	        return customer.getString("name1");
	    }

	 public String getCustomerPhone(){
	        Map condition = new HashMap();
	        BaseValue customer = null;
	        try {
	            condition.put("customerCode", this.getString("customerCode"));
	        } catch(Exception e) {
	            System.out.println("ERROR: " + e.getMessage());
	            e.printStackTrace();
	        }
	        customer = (BaseValue)this.getDatabaseUtil().getJustOne("Customer", condition);

	        if(customer == null) {
	            return "Customer not found";
	        }
	        return customer.getString("phone1");
	    }    
	 public String getFobDescription(){
	        Map condition = new HashMap();
	        BaseValue value = null;
	        try {
	            condition.put("fobCode", this.getString("fobCode"));
	        } catch(Exception e) {
	            System.out.println("ERROR: " + e.getMessage());
	            e.printStackTrace();
	        }
	        // Keyed by this row's fobCode. Returns the description text, or "Description not
	        // found" when there is no match.
	        value = (BaseValue)this.getDatabaseUtil().getJustOne("Fob", condition);

	        if(value == null) {
	            return "Description not found";
	        }
	        return value.getString("description");
	    }  

	 public String getSalesmanName(){
	        Map condition = new HashMap();
	        BaseValue salesman = null;
	        try {
	            condition.put("salesmanCode", this.getString("salesmanCode"));
	        } catch(Exception e) {
	            System.out.println("ERROR: " + e.getMessage());
	            e.printStackTrace();
	        }
	        salesman = (BaseValue)this.getDatabaseUtil().getJustOne("Salesman", condition);

	        if(salesman == null) {
	            return "Salesman not found";
	        }
	        return salesman.getString("name");
	    } 

	 /**
	  * A non-empty jobCode wins; for example, "A17" gives "JOB: A17". Otherwise the raw
	  * poReference is returned, possibly null.
	  */
	 public String getPoReferenceFormat() {
		 if(this.getString("jobCode") != null && this.getString("jobCode").length()>0) {
			 return "JOB: " + this.getString("jobCode");
		 } else {
			 return this.getString("poReference");
		 }
	 }
	 /**
	  * Reads the stored overDays field rather than calling getOverDays. Any non-zero value,
	  * negative included, gives 1; zero gives 0.
	  */
	 public int getDaysCount() {
	  		long overDaysCount = 0;
	  		int value = 0;
	  		overDaysCount = this.getLong("overDays");
	  		if(overDaysCount != 0) {
	  			value = 1;
	  		}
	  		return new Integer(value);
	 }
}
