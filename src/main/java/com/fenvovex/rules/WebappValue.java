/*
 * Loads the websites of a web application, gives each one its template parsed from template.xml
 * under the servlet context, and keeps their host names and the host redirect rules. Host lookup
 * and the website, host name and redirect lists read what init stored, so init must run first.
 * Before init, getWebsites gives an empty list while getHostNames and getHostRedirects give null.
 * Port helpers render the HTTP and HTTPS ports for URLs and omit the default ports.
 */
package com.fenvovex.rules;

import com.fenvovex.web.Template;
import com.fenvovex.web.TemplateDigester;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

import org.ofbiz.entity.GenericEntityException;

public class WebappValue extends BaseValue {
	List<WebsiteValue> websites=null;
	List<BaseValue> hostRedirects=null;
	List<String> hostNames=null;
	
	
	public void init(ServletContext context) throws GenericEntityException {
				Map m = new HashMap();
				m.put("webappId",getLong("webappId"));
				// These are the Website rows with this webappId; the loop below initializes each
				// one and attaches its template.
				websites = getDelegator().findByAnd("Website",m);

				hostNames = new ArrayList(websites.size());
				
				for (int w=0; w < websites.size(); w++) {
					WebsiteValue website = (WebsiteValue)websites.get(w);
					website.init();

					// The path is "/" + templateName + "/template.xml", so templateName shop
					// resolves the real path of /shop/template.xml.
					String templateLocation = context.getRealPath("/"+website.getString("templateName")+"/template.xml");
					Template webTemplate = TemplateDigester.digestTemplate(templateLocation);

					System.out.println("\n");
					System.out.println("TEMPLATE? "+webTemplate.getTemplateDefaults().getLayout());
					System.out.println("TEMPLATE PAGE: "+webTemplate.getPage("index.html"));
					System.out.println("TEMPLATE PAGE: "+webTemplate.getPages());

					System.out.println("\n");

					website.setTemplate(webTemplate);

					// Host names follow website order, and a null hostName is added as null.
					hostNames.add(website.getString("hostName"));
				}

				List orderBy=new LinkedList();
				orderBy.add("ruleCheckOrder ASC");		
				
				// Redirect rules come from the cache, sorted by ruleCheckOrder ascending.
				hostRedirects = getDelegator().findAllCache("HostRedirect",orderBy);
	}

	public WebsiteValue getWebsite(String hostName) {
		WebsiteValue website = null;
		if (getWebsites().size() == 0) return null;
		// A single website is returned for any host name without comparing it. Otherwise matching
		// ignores case, a null hostName compares as blank, the last match wins and no match gives
		// null.
		if (getWebsites().size() == 1) return (WebsiteValue)getWebsites().get(0);
		for (int w=0; w < websites.size();w++) {
			WebsiteValue currWebsite = (WebsiteValue)websites.get(w);
			if (currWebsite.getStringBlankIfNull("hostName").equalsIgnoreCase(hostName)) {
				website = currWebsite;
			}
		}
		return website;
	}

	public List<WebsiteValue> getWebsites() {
		if (websites == null) return new LinkedList();
		return websites;
	}

	public List<String> getHostNames() {
		return hostNames;
	}

	public List<BaseValue> getHostRedirects() {
		return hostRedirects;
	}

	public void setHostRedirects(List<BaseValue> hostRedirects) {
		this.hostRedirects = hostRedirects;
	}
	
	public String getHttpPortOnURL() {
		Long httpPort = getLong("websitePortHttp");
		// A missing port or 80 gives an empty suffix, while 8080 gives ":8080"; the HTTPS variant
		// does the same with 443.
		if (httpPort == null || httpPort.longValue() == 80) return "";
		return ":"+httpPort.toString();
	}

	public String getHttpsPortOnURL() {
		Long httpsPort = getLong("websitePortHttps");
		if (httpsPort == null || httpsPort.longValue()==443) return "";
		return ":"+httpsPort.toString();
	}



	
}
