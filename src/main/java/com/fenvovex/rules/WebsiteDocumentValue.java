/*
 * Builds a relative URL to the document store servlet from the record's documentId.
 */
package com.fenvovex.rules;

public class WebsiteDocumentValue extends BaseValue {

	public String getUrl() {
		return "/documentStoreContentServlet?documentId="+get("documentId");
	}

}
