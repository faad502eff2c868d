/*
 * Answers questions about a partner document record. Direction IN marks an import, and a
 * processMethod of Auto in any case marks automatic handling. The related EdiDoc and EdiPartner
 * are read through the cache.
 */
package com.fenvovex.rules;

import org.ofbiz.entity.GenericEntityException;

public class PartnerDocValue extends BaseValue 
{
	public boolean getIsImport() {	
		return getStringBlankIfNull("direction").equals("IN");
		
	}

	public EdiDocValue getEdiDoc() throws GenericEntityException {
		return (EdiDocValue) getRelatedOneCache("EdiDoc");
	}
	
	public EdiPartnerValue getEdiPartner() throws GenericEntityException {
		return (EdiPartnerValue) getRelatedOneCache("EdiPartner");
	}
	
	public boolean getIsAuto() {
		return getStringBlankIfNull("processMethod").equalsIgnoreCase("Auto");
	}

}
