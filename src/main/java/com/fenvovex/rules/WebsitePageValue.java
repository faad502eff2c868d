/*
 * Serves a page definition from a website page record. Each layout part (layout, head, body, top,
 * side bars, footer, nav bar) follows a named cached relation to a document and returns that
 * document's tiles URL, or null when no document is related. The dispatcher is a plain field,
 * headers are the related PageHttpHeader rows, and a maintenance display text is added to the JSON
 * element list.
 */
package com.fenvovex.rules;

import com.fenvovex.web.PageDefinition;

import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericEntityException;

public class WebsitePageValue extends BaseValue implements PageDefinition {
	public String getTilesUrl(String doc) throws GenericEntityException {
		// The doc argument is a relation name such as layoutDocument, not a document id.
		DocumentValue document = (DocumentValue)getRelatedOneCache(doc);
		if (document != null) {
			return document.getTilesUrl();
		} else {
			return null;
		}
	}
	
	@Override
	public String getLayout() throws GenericEntityException {
		return getTilesUrl("layoutDocument");
	}
	
	@Override
	public String getHead() throws GenericEntityException {
		return getTilesUrl("headDocument");
	}
	
	@Override
	public String getBody() throws GenericEntityException {
		return getTilesUrl("bodyDocument");
	}
	
	@Override
	public String getTop() throws GenericEntityException {
		return getTilesUrl("topDocument");
	}
	
	@Override
	public String getLeftBar() throws GenericEntityException {
		return getTilesUrl("leftBarDocument");
	}

	@Override
	public String getRightBar() throws GenericEntityException {
		return getTilesUrl("rightBarDocument");
	}
	
	@Override
	public String getFooter() throws GenericEntityException {
		return getTilesUrl("footerDocument");
	}
	
	@Override
	public String getNavBar() throws GenericEntityException {
		return getTilesUrl("navBarDocument");
	}	
	
	@Override
	public String getDispatcher() throws GenericEntityException {
		String disp = getString("dispatcher");
		return disp;
	}
	
	
	public String getMaintenanceDisplayText() throws GenericEntityException {
		String url = getString("url");
		// A non-blank url comes first, trimmed; next is the body document's identifier through an
		// uncached lookup; last is the page id, so no url and no body document gives "Page id:
		// 12".
		if (url != null && url.trim().length() != 0) {
			return url.trim();
		} else {
			DocumentValue document = (DocumentValue)getRelatedOne("bodyDocument");
			if (document != null) {
				return "BODY: "+document.getString("identifier");
			} else {
				return "Page id: "+get("websitePageId");
			}
		}
	}
	
	@Override
	public List<Map> getHeaders() throws GenericEntityException {
		List headers = getRelated("PageHttpHeader");
		return headers;
	}
	
	@Override
	public List getJSONElementList() throws GenericEntityException {
		List l = super.getJSONElementList();
		l.add("maintenanceDisplayText");
		return l;
	}	
}
