/*
 * Keeps running totals per field name in a map that the adders, zeroTotal and setTotal create on
 * first use, so no setup call is needed. addToTotal(Object) picks an overload from the value's
 * exact class: Double and String amounts are stored as Double, and Long and Integer amounts as
 * Long.
 */
package com.fenvovex.page;

import java.util.HashMap;
import java.util.Map;

public class TotalPage extends Page {

	public Map totals = null;
	
	public Map getTotals(){
		return totals;
	}
	
	public void clearTotals(){
		totals = new HashMap();
	}
	
	public void zeroTotal(String field){
		if(totals == null) clearTotals();
		totals.put(field, new Double("0"));
	}
	
	public Double getDoubleTotal(String field){
		Object value = getTotal(field);
		if(value == null){ 
			return null;
		}
		
		return (Double)value;
	}
	
	public Object getTotal(String field){
		if(totals == null){ 
			return null;
		}
		
		return totals.get(field);
	}
	
	public void setTotal(String field, Object amount){
		// A null amount leaves any existing total unchanged.
		if(amount == null){ 
			return;
		}
		if(totals == null){ 
			totals = new HashMap();
		}
		totals.put(field, amount);
	}
	
	public void addToTotal(String field, Double amount){
		if(amount != null)	addToTotal(field, amount.doubleValue());
	}
	
	public void addToTotal(String field, double amount){
		if(totals == null) clearTotals();
		Double total = totals.get(field) == null ? null : (Double)totals.get(field);		
		if(total == null)
			total = new Double(amount);
		else
			total = new Double(amount + total.doubleValue());
		totals.put(field, total);
	}
	
	public void addToTotal(String field, Long amount){
		if(amount != null)	addToTotal(field, amount.longValue());
	}
	
	public void addToTotal(String field, long amount){
		if(totals == null) clearTotals();
		Long amountTmp = null;
		// An existing Double total is truncated to a long before adding, and the field becomes a
		// Long: a stored 2.7 plus 3 stores 5.
		if(totals.get(field) != null) {
			if(totals.get(field).getClass().getName().equals("java.lang.Long"))
				amountTmp = (Long)totals.get(field);
			else if(totals.get(field).getClass().getName().equals("java.lang.Double"))
				amountTmp = ((Double)totals.get(field)).longValue();
		}
		Long total = amountTmp == null ? null : amountTmp;	
		if(total == null)
			total = new Long(amount);
		else
			total = new Long(amount + total.longValue());
		totals.put(field, total);
	}

	public void addToTotal(String field, Object amount){
		if(amount == null)	
			return;
		// Exact class names are matched, so other types such as Float are ignored. An Integer goes
		// through its text form into a Long, and a String must parse as a double or new Double
		// throws NumberFormatException.
		String className = amount.getClass().getName();

		if(className.equals("java.lang.Double")) {
			addToTotal(field, (Double)amount);
		}
		else if(className.equals("java.lang.Long")) {
			addToTotal(field, (Long)amount);
		}
		else if(className.equals("java.lang.Integer")) {
			addToTotal(field, Long.valueOf(Long.parseLong(amount.toString())));
		}
		else if(className.equals("java.lang.String")) {
			addToTotal(field, new Double(amount.toString()));
		}
	}
	
	
}
