/*
 * Resolves a redirect target: when entityName and referenceId are set, the referenced record's
 * relative URL is used, and otherwise redirectURI is.
 */
package com.fenvovex.rules;

import com.fenvovex.util.DatabaseUtil;

public class WebsiteRedirectValue extends BaseValue { 
	public String getRedirectUrl() { 
		String redirectURI = getString("redirectURI");
		String entityName = getString("entityName");
		Long referenceId = getLong("referenceId");
		if (referenceId != null && entityName != null) {
			DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(getDelegator());
			// The key field comes from makeReferenceField; if no record matches, redirectURI is
			// returned instead.
			BaseValue bv = (BaseValue)dbUtil.getJustOne(entityName,this.makeReferenceField(entityName),referenceId);
			if (bv != null) {
				return bv.getRelativeUrl();
			} else {
				return redirectURI;
			}
		} else {
			return redirectURI;
		}
	}
	
	
	
}
