/*
 * Provides rules for credit company records: clamping the credit rate into 0 to 100, and refusing
 * deletion while other tables depend on a company. It also lists companies sorted by code, either
 * as values or as key-and-label maps for option menus. Instance methods work on the company passed
 * to the constructor or setter, while the static forms take the code or delegator directly.
 */
package com.fenvovex.rules;

import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.FeedBackMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;

public class CreditCompany extends Rule {
	private GenericValue creditCompany;

	public CreditCompany() {
		super();
	}
	
	public CreditCompany(GenericDelegator delegator) {
		super(delegator);
		setTableName("CreditCompany");
	}
	
	public CreditCompany(GenericValue creditCompany) {
		super(creditCompany.getDelegator());
		this.creditCompany = creditCompany;
	}

	public GenericValue getCreditCompany() {
		return creditCompany;
	}

	public void setCreditCompany(GenericValue creditCompany) {
		this.creditCompany = creditCompany;
	}
		
	public Double getCreditRate()  {
		if (creditCompany == null) return new Double("0");
		return getCreditRate(creditCompany.getDouble("creditRate"));
	}
	
	/**
	 * Clamps the rate into 0 to 100: null or -3 becomes 0, 120 becomes 100, and 7.5 is kept.
	 */
	public static Double getCreditRate(Double creditRate)  {
		if ((creditRate == null) || creditRate.compareTo(new Double("0")) < 0) {
		  creditRate = new Double("0");
		} else {
		  if (creditRate.compareTo(new Double("100")) > 0)  creditRate = new Double("100"); 
		}
		return creditRate;
	}
	
	public FeedBackMessage isOkToDelete() throws GenericEntityException  {
		// The instance check needs a company set through the constructor or setCreditCompany and
		// throws IllegalStateException without one.
		if (creditCompany == null) throw new IllegalStateException("creditCompany is null: CreditCompany.isOkToDelete"); 
		return isOkToDelete(creditCompany.getString("creditCompanyCode"), getDelegator());
	}
	
	/**
	 * Reloads the company by primary key and asks DatabaseUtil which tables hold rows depending on
	 * it. Any dependent table yields a delete.denied error; none yields null.
	 */
	public static FeedBackMessage isOkToDelete(String creditCompanyCode, GenericDelegator delegator) throws GenericEntityException  {
	   HashMap map = new HashMap();
	   map.put("creditCompanyCode", creditCompanyCode);
	   GenericValue creditCompany = delegator.findByPrimaryKey("CreditCompany", map);
	   List dependentTables = DatabaseUtil.getDatabaseUtil(delegator).getDependentTableList(creditCompany);
	   if (dependentTables.size() > 0) return new FeedBackMessage("delete.denied", FeedBackMessage.ERROR, creditCompanyCode);
	   return null; 
	}

    public static List getCreditCompanyList(GenericDelegator delegator) throws GenericEntityException {
      List orderBy = new ArrayList(1);
      orderBy.add("creditCompanyCode");
	  
	  List smList = delegator.findAllCache("CreditCompany", orderBy);
	  return smList;
   }

    /**
     * Each entry holds the company value, its code as the key and "code - name" as the label, in
     * the cached code order from getCreditCompanyList.
     */
    public static List getCreditCompanyOptionMenu(GenericDelegator delegator) throws GenericEntityException {
     List l = getCreditCompanyList(delegator);
	  List returnList = new ArrayList(l.size());
	  for (int i=0;i<l.size();i++) {
			GenericValue creditCompany = (GenericValue)l.get(i);
			HashMap map = new HashMap(3);
			map.put("value", creditCompany);
			map.put("key", creditCompany.get("creditCompanyCode"));
			map.put("optionString", creditCompany.get("creditCompanyCode") +" - " + creditCompany.get("name"));
			returnList.add(map);
	  }
	  return returnList;
   }
	
}
