/*
 * Rule object for general ledger accounts. It builds the account list and an option menu from the
 * GeneralLedger entity, and checks that an account code exists.
 */
package com.fenvovex.rules;

import com.fenvovex.util.FeedBackMessage;
import com.fenvovex.util.MapMaker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;

public  class GeneralLedger extends Rule  {

	/**
	 * A ledger row the caller can hold on this rule; here it is only set and returned.
	 */
	GenericValue gl;


	public GenericValue getGeneralLedger() {
		return gl;
	}

	public void setGeneralLedger(GenericValue gl) {
		this.gl = gl;
	}

	public GeneralLedger(String tableName, GenericDelegator delegator) {
		super(tableName,delegator);
	}
	public GeneralLedger(GenericDelegator delegator) {
		super(delegator);
	}
	/**
	 * Uses the entity cache, ordering rows by glCode.
	 */
	public static List getGeneralLedgerList(GenericDelegator delegator) throws GenericEntityException {
		List orderBy = new ArrayList(1);
		orderBy.add("glCode");
		List smList = delegator.findAllCache("GeneralLedger", orderBy);
		return smList;
	}
		
	/**
	 * Each entry holds the row as value, its glCode as key and "glCode - description" as
	 * optionString, in glCode order.
	 */
	public static List getGlOptionMenu(GenericDelegator delegator) throws GenericEntityException {
		List l = getGeneralLedgerList(delegator);		
		List returnList = new ArrayList(l.size());
		for(int i = 0 ; i < l.size() ; i++) {
			GenericValue creditCompany = (GenericValue) l.get(i);
			HashMap map = new HashMap(3);
			map.put("value",creditCompany);
			map.put("key",creditCompany.get("glCode"));
			map.put("optionString",creditCompany.get("glCode") + " - " + creditCompany.get("description"));
			returnList.add(map);
		}
		return returnList;
	}
	/**
	 * Returns null when the code exists, and an error message keyed generic.error.glCodedonotexist
	 * when it does not.
	 */
	public FeedBackMessage getGlAccountNumberOk(String glAccountNumber) throws GenericEntityException {
		GeneralLedgerValue ledger = (GeneralLedgerValue) getDelegator().findByPrimaryKey("GeneralLedger",MapMaker.get("glCode",glAccountNumber));
		if (ledger == null) {
			return new FeedBackMessage("generic.error.glCodedonotexist",FeedBackMessage.ERROR);
		}
		return null;
	}

}
