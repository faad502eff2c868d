package com.fenvovex.rules;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CashRequirementReportViewValue extends CashRequirementReportValue{

/**
 * The report amounts are not read from the entity. They start at zero and are filled in by callers
 * through the setters.
 */
private Double gainAmount = new Double(0d);	
private Double lostAmount= new Double(0d);
private Double netAmount=new Double(0d);
private Double totalAmount =new Double(0d);
private  Double remainBalance=new Double(0d);
private Long age=new Long(0);
	
public String getVendorDisplayName() throws Exception
    {				
    	// This default is kept only when the vendor is "9999999" and no MiscVendor row matches the
    	// voucherCode. Other vendors use their own name.
    	String name = "MISC. VENDOR NOT FOUND";
    	String vendorCode=getString("vendorCode");
    	// Calling equals on vendorCode means a null vendorCode throws NullPointerException.
    	if (vendorCode.equals("9999999")){
    		String voucherCode= getString("voucherCode");
	    	Map map= new HashMap();
	    	map.put("voucherCode", voucherCode);
	    	List list = getDelegator().findByAnd( "MiscVendor",map);
	    	if (list.size() > 0)
	    	{
	    		// When several MiscVendor rows share the voucher, the first one returned supplies
	    		// the name.
	    		BaseValue value = (BaseValue)list.get(0);
	    		name=(String)value.get("vendorName");
	    	}	    	    	   	
    	} else{
    		name=getString("name");
    	}
    	
        return name;        
    }

/*Gets the lost amount of money....*/	
	public Double getLostAmount() throws Exception
	{
    	return lostAmount;    	
	};
/*Gets the gained amount of money....*/	
	public Double getGainAmount() throws Exception
	{
    	return gainAmount;    	
		};
/*Gets the Net amount of the result*/			
	public Double getNetAmount() throws Exception
	{
    	return netAmount;  
	}
	public Double getRemainingBalance() throws Exception
	{
    	return remainBalance;    	
	};
	public Double getTotalAmount() throws Exception
	{
    	return totalAmount;    	
		};
		
	public Long getAge() throws Exception
	{
    	return age;    	
		};
	
/*Set the amount of money gained;*/
public void setGainAmount(Double d){
	gainAmount=d;
}
/*Set the lost amount*/
public void setLostAmount(Double d){
	lostAmount=d;
}
/*Sets the netamount*/
public void setNetAmount(Double d){
	netAmount=d;
}
/*Sets the total amount*/
public void setTotalAmount(Double d){
	totalAmount=d;
}
/*Sets the remaining total amount*/
public void setRemainingBalance(Double d){
	remainBalance=d;
}
public void setAge(Long num){
	age=num;
}
}
