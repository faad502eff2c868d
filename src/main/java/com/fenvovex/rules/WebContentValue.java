/*
 * Looks up WebContentText rows by this content's id and an identifier, either to test whether a
 * block exists or to read its body, with an optional fallback. It also gives a display name that
 * falls back to Default.
 */
package com.fenvovex.rules;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericEntityException;

public class WebContentValue extends BaseValue {

	public boolean textBlockExists(String identifier) throws GenericEntityException {
		Map m = new HashMap();
		m.put("webContentId",getLong("webContentId"));
		m.put("identifier",identifier);
		
		List l = getDelegator().findByAnd("WebContentText",m);
		return l.size() > 0;
	} 

	public String getTextBlock(String identifier, String defaultString) throws GenericEntityException {
        String textBlock = getTextBlock(identifier);
        // Null covers both a missing row and a blank body, so either case yields the supplied
        // default.
        if(textBlock == null) {
            return defaultString;
        } else {
            return textBlock;
        }
    }

	public String getTextBlock(String identifier) throws GenericEntityException {
		Map m = new HashMap();
		m.put("webContentId",getLong("webContentId"));
		m.put("identifier",identifier);
		
		List l = getDelegator().findByAnd("WebContentText",m);
		// Only the first matching row is read; a blank or whitespace-only body counts as absent
		// and returns null.
		if (l.size() > 0) {
			BaseValue webContentText = (BaseValue)l.get(0);
			String body = webContentText.getString("body");
			if (body != null && body.trim().length() > 0) return body;
		}
		return null;
	}
	
	public String getDisplayName() {
		String identifier = getString("identifier");
		if (identifier == null || identifier.trim().length() == 0) return "Default";
		return identifier;
	}
	
	@Override
	public List getJSONElementList() throws GenericEntityException {
		// Adds displayName, so JSON output carries the Default fallback for a blank identifier.
		List l = super.getJSONElementList();
		l.add("displayName");
		return l;
	}	

}
