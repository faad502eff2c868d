/*
 * Serves JSP and Velocity pages during one request: it renders HTML option lists from static state
 * data and database rows, builds links that fit the deployment, looks up web content and company
 * attributes, and fills in Velocity templates. The request, response and servlet context are set
 * first, usually through the constructor, and nearly every method reads them. Database lookups
 * need a "delegator" attribute in the servlet context. The request's "website" attribute, read
 * once at construction, supplies ports, the caching switch and the menu cache. A Velocity context
 * merged from request, session and application attributes is built on first use and reused for
 * every later template evaluation.
 */
package com.fenvovex.web;

import com.fenvovex.page.store.WebOrderPage;
import com.fenvovex.rules.AttributeTypeValue;
import com.fenvovex.rules.BaseValue;
import com.fenvovex.rules.CatalogNodeValue;
import com.fenvovex.rules.CustomerValue;
import com.fenvovex.rules.WebContentValue;
import com.fenvovex.rules.WebsiteValue;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.LocalizationUtils;
import com.fenvovex.util.MapComparator;
import com.fenvovex.util.SortField;
import com.fenvovex.util.State;
import com.fenvovex.util.SunbeltMap;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Collections;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.PageContext;

import org.apache.taglibs.velocity.JSPContext;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;
import org.ofbiz.entity.model.DynamicViewEntity;

public class WebUtil {

	/**
	 * Link modes for the url methods: append only leaves the path relative, while secure only and
	 * nonsecure only may turn it into an absolute https or http URL.
	 */
	public static int URL_APPEND_ONLY = 0;
	public static int URL_SECURE_ONLY = 1;
	public static int URL_NONSECURE_ONLY = 2;
	
	HttpServletRequest req;
	HttpServletResponse res;
	PageContext pageContext;
	JSPContext jspContext;
	ServletContext servletContext;
	
	VelocityContext velocityContext = null;
	VelocityProcessor velocityProcessor;
	
	/**
	 * Taken from the request's "website" attribute in the constructor only, so a later setRequest
	 * does not refresh it; it stays null when the request is null or lacks that attribute.
	 */
	WebsiteValue websiteValue = null;
	
	public WebUtil(){ }
	
	public WebUtil(ServletContext servletContext, HttpServletRequest request, HttpServletResponse response){
		this.setRequest(request);
		this.setResponse(response);
		this.setServletContext(servletContext);
		
		if(request != null){
			websiteValue = (WebsiteValue)request.getAttribute("website");
		}
	}
	
	/**
	 * Falls back to "/" when there is no request, no existing session, no current catalog node, or
	 * the node yields no custom URL. Passing false to getSession means no session is created just
	 * to answer this.
	 */
	public String getContinueShoppingUrl() throws GenericEntityException{
		String url = "/";
		if(req != null){
			HttpSession session = req.getSession(false);
			if(session != null){
				CatalogNodeValue catalogNode = (CatalogNodeValue)session.getAttribute("currentCatalogNode");
				Map productListingInfo = (Map)session.getAttribute("lastProductListingInfo");
				if(catalogNode != null){
					// The last product listing info (possibly null) is passed so the node can
					// build a URL that returns to the same listing.
					url = catalogNode.getCustomUrl(productListingInfo);
					if(url == null){
						url = "/";
					}
				}
			}
		}
		return url;
		
		
		
	}
	
	public VelocityProcessor getVelocityProcessor(){
		if(velocityProcessor == null){
			velocityProcessor = new VelocityProcessor();
		}
		
		return velocityProcessor;
	}
	
	public WebsiteValue getWebsite(){
		return websiteValue;
	}
	
	/**
	 * Built once per WebUtil and cached, so attributes added to the request, session or
	 * application after the first call are not seen by later template evaluations.
	 */
	public VelocityContext getVelocityContext(){
		
			if(velocityContext == null){
				velocityContext = new VelocityContext();
				Enumeration e = req.getAttributeNames();
				while(e.hasMoreElements()){
					String attributeName  = (String)e.nextElement();
					velocityContext.put(attributeName, req.getAttribute(attributeName));
				}
				
				// Unlike the other lookups, this getSession() call creates a session if none
				// exists.
				HttpSession session = req.getSession();
				e = session.getAttributeNames();
				while(e.hasMoreElements()){
					String attributeName  = (String)e.nextElement();
					velocityContext.put(attributeName, session.getAttribute(attributeName));
				}
			
				// Copied last, so an application attribute overwrites a session or request
				// attribute of the same name, and session attributes likewise overwrite request
				// attributes.
				e = this.servletContext.getAttributeNames();
				while(e.hasMoreElements()){
					String attributeName = (String)e.nextElement();
					velocityContext.put(attributeName, servletContext.getAttribute(attributeName));
				}
				
			
				
			}
			
			return velocityContext;
	
	}
	public void setServletContext(ServletContext servletContext){
		this.servletContext = servletContext;

	}
	
	public ServletContext getServletContext(){
		return servletContext;
	}
	public HttpServletRequest getRequest() {
		return req;
	}
	
	public HttpServletResponse getResponse() {
		return res;
	}
	public void setResponse(HttpServletResponse r){ res = r; }
	
	public void setRequest(HttpServletRequest r){ req = r;}
	
	public void setPageContext(PageContext pageContext)
	{
		this.pageContext = pageContext;
		this.jspContext = new JSPContext(pageContext);
	}

	public void setVelocityProcessor(VelocityProcessor vp){this.velocityProcessor = vp;}
	
	public String getStatesAsOptions(String selectState){
		StringBuffer buf = new StringBuffer();
		
		Map stateMap = State.getStateMap();
		List stateList = State.getStaticStates();
		
		String selected = "";
		// A null or blank selection marks the leading empty option as selected; otherwise the
		// matching state is marked instead. For example, "TX" yields a line like <option
		// value='TX' selected>TX-name</option>.
		if(selectState == null || selectState.trim().length() == 0){
			selected = "selected";
		}
		
		buf.append("<option value='' " + selected + "> </option>\n");
		
		String stateCode;
		for(Iterator it = stateList.iterator(); it.hasNext();){
			stateCode = (String)it.next();
			String stateName = (String)stateMap.get(stateCode);
			
			// The given code is trimmed before comparison, so " TX " still selects TX.
			if(selectState != null && selectState.trim().equals(stateCode)){
				selected = "selected";
			} else {
				selected = "";
			}
			
			buf.append("<option value='" + stateCode + "' " + selected + ">" + stateCode + "-" + stateName + "</option>\n");	
		}
		
		return buf.toString();
	}
	
	/**
	 * A null or unparsable id becomes 0, which selects no country unless a Country row has id 0.
	 */
	public String getCountriesAsOptions(String selectCountryId) throws GenericEntityException{
		long tmpLong = 0;
		if(selectCountryId != null){
			try{
				tmpLong = new Long(selectCountryId);
			}
			catch(Exception e){
				System.out.println("Could not convert countryId to long " + selectCountryId);
				tmpLong = 0;
			}
		}
		
		return getCountriesAsOptions(tmpLong);
		
	}
	
	/**
	 * Reads every Country row, ordered by countryName, through the delegator stored in the servlet
	 * context, and marks the row whose countryId equals the argument.
	 */
	public String getCountriesAsOptions(long selectCountryId) throws GenericEntityException{
		StringBuffer buf = new StringBuffer();
		
		List orderBy = new LinkedList();
		orderBy.add("countryName");
		GenericDelegator delegator = (GenericDelegator)servletContext.getAttribute("delegator");
		List l = delegator.findAll("Country", orderBy);
		
		String selected = "";
		
		// In this overload the blank option is never marked as selected, whatever the argument.
		buf.append("<option value='' " + selected + "> </option>\n");
		
		for (Iterator it = l.iterator(); it.hasNext();){
			BaseValue bv = (BaseValue)it.next();
			Long  countryId  = bv.getLong("countryId");
			String countryName = bv.getString("countryName");
			
			if(selectCountryId == countryId.longValue()){
				selected = "selected";
			} else {
				selected = "";
			}
			
			buf.append("<option value='" + countryId + "' " + selected + ">" + countryName + "</option>\n");
			
			
		}
		
		return buf.toString();
		
	}

	/**
	 * Each attribute value of the given type is stored as "value=text". For example, "NY=New York"
	 * becomes <option value='NY'>New York</option>. Options are sorted on their text, and the one
	 * whose value exactly equals selected (untrimmed) is marked.
	 */
	public String getSplitAttributesAsOptions(final String attributeType,final String attributeEntityName,final String selected) throws GenericEntityException{
		StringBuffer buf = new StringBuffer();
		
		List attributeList = getAttributeValueList(attributeType,attributeEntityName);
		String selectedHTML = "";
		String attributeSplit1 = "";
		String attributeSplit2 = "";
		
		if(selected == null || selected.trim().length() == 0){
			selectedHTML = "selected";
		}
		
		List sortedAttribs = new LinkedList();
		
		ListIterator it = attributeList.listIterator();
		
		while(it.hasNext()){
			SunbeltMap attribValue = new SunbeltMap();
			BaseValue attributeValue = (BaseValue)it.next();
			String fullAttribute = attributeValue.getStringBlankIfNull("attributeValue");
			
			// Stored values without "=" give one part and are skipped. With extra "=" signs only
			// the first two parts are kept, so "a=b=c" gives value "a" and text "b".
			String [] arr = fullAttribute.split("=");
			
			if(arr.length >= 2){
				attributeSplit1 = arr[0];
				attributeSplit2 = arr[1];
				
				attribValue.put("attribValue", attributeSplit1);
				attribValue.put("attribText", attributeSplit2);
				sortedAttribs.add(attribValue);
				
				
			}
		}
			
			// The placeholder is selected only when no selection was given.
			buf.append("<option value='' " + selectedHTML + " > -- Select One -- </option>\n");
			
			//Sort the list by the attribText
			MapComparator comparator = new MapComparator();
			List sortFields = new LinkedList();
			sortFields.add(new SortField("attribText",(short)1));
			comparator.setFieldList(sortFields);
			
			Collections.sort(sortedAttribs, comparator);
			
				
			it = sortedAttribs.listIterator(0);
			
			while(it.hasNext()){
				SunbeltMap attribValue = (SunbeltMap)it.next();
				
				attributeSplit1 = (String)attribValue.get("attribValue");
				attributeSplit2 = (String)attribValue.get("attribText");
				
				selectedHTML = (attributeSplit1.equals(selected)) ? "selected" : "";
								
				buf.append("<option value='" +attributeSplit1 +"' " + selectedHTML + " >"  + attributeSplit2 +"</option>\n");
			}
				
		
	
			
		return buf.toString();
}
	
/**
 * Lists only the state codes that appear in TaxValue rows. Grouping on stateTaxCode yields each
 * code once, sorted by code, and each code is shown with its name from the static state map.
 */
public String getSupportedStatesAsOptions(String selectState, GenericDelegator delegator) throws GenericEntityException{
		StringBuffer buf = new StringBuffer();
		
		Map stateMap = State.getStateMap();
		List selectList = new LinkedList();
		selectList.add("stateTaxCode");
		List groupByList = new LinkedList();
		groupByList.add("stateTaxCode");
		DatabaseUtil databaseUtil = DatabaseUtil.getDatabaseUtil(delegator);
		DynamicViewEntity dve = databaseUtil.getStarterDve("TaxValue", "TaxValue", "TV", groupByList);
		
				
		List orderBy = new LinkedList();
		orderBy.add("stateTaxCode");
		Map m = new HashMap();
		m.put("dve", dve);
		m.put("orderBy", orderBy);
		m.put("fieldsToSelect", selectList);
			
		
		List stateList = databaseUtil.getList(m);
		
		String selected = "";
		if(selectState == null || selectState.trim().length() == 0){
			selected = "selected";
		}
		
		// Unlike getStatesAsOptions, the placeholder submits "0" rather than an empty value.
		buf.append("<option value='0' " + selected + "> -State - </option>\n");
		
		Iterator it = stateList.iterator();
		while(it.hasNext()){
			GenericValue taxValue = (GenericValue)it.next();
			
			if(taxValue != null){
				String stateCode = taxValue.getString("stateTaxCode");
				String stateName = (String)stateMap.get(stateCode);
			
				if(selectState != null && selectState.trim().equals(stateCode)){
					selected = "selected";
				} else {
					selected = "";
				}
			
				buf.append("<option value='" + stateCode + "' " + selected + ">" + stateCode + "-" + stateName + "</option>\n");	
			}
		}
		
		return buf.toString();
	}
	
	public boolean getIsRequestSSL(){ return req.isSecure(); }
	
	/**
	 * The overloads without a flag join their parts and use append-only mode; those with isSSL
	 * pick secure-only or nonsecure-only. All of them end in url(int, String, boolean).
	 */
	public String url(String part1, String part2, String part3, String part4){
		return this.url(part1 + part2 + part3 + part4);
	}
	
	public String url(boolean isSSL, String part1, String part2, String part3, String part4){
		return this.url((isSSL ? URL_SECURE_ONLY : URL_NONSECURE_ONLY), part1 + part2 + part3 + part4);
	}
	public String url(String part1, String part2, String part3){
		return this.url(URL_APPEND_ONLY ,part1 + part2 + part3);
	}
	public String url(boolean isSSL,String part1,String part2,String part3){
		return this.url((isSSL ? URL_SECURE_ONLY : URL_NONSECURE_ONLY), part1 + part2 + part3);
	}
	
	public String url(int sslMode,String part1,String part2,String part3){
		return this.url(sslMode, part1 + part2 + part3);
	}
	public String url(String part1, String part2){
		return this.url(part1 + part2);
	}
	
	public String url(boolean isSSL, String part1, String part2){
		return this.url((isSSL?URL_SECURE_ONLY:URL_NONSECURE_ONLY),part1 + part2);
	}
	public String url(String value)
	{
		return url(URL_APPEND_ONLY, value);
	}
	
	public String url(boolean isSSL, String value)
	{
		return url((isSSL ? URL_SECURE_ONLY : URL_NONSECURE_ONLY),value,false);
	}
	public String url(boolean isSSL ,String value, boolean fullURL)
	{
		return url((isSSL ? URL_SECURE_ONLY : URL_NONSECURE_ONLY),value,fullURL);
	}
	protected String url(int sslMode, String value){
		return this.url(sslMode, value, false);
	}
	
	
	/**
	 * Turns a site path into a link. A leading ${catalog} is replaced by the request's "uri"
	 * attribute, and a logged-in customer may redirect the path. The context path is then made the
	 * single prefix and doubled slashes are collapsed. Finally the mode and fullURL decide whether
	 * to make it an absolute URL.
	 */
	protected String url(int sslMode, String value, boolean fullURL)
	{
		String tmpurl;
		
		if(value == null){ value ="";}
		
		if(req == null)
		{
			System.out.println("REQUEST IS NULL");
		}
		
		
		String uri = "";
		
		if(req.getAttribute("uri") != null){
			uri  = (String)req.getAttribute("uri");
		}
		
		//Replace two slashes with one.
		if(uri != null) { uri = uri.replaceAll("//", "/"); }
		
		
		
		
		
		
		if(value != null)
		{
			// Only a leading ${catalog} is handled, but once it matches, replace swaps every
			// occurrence in the string.
			if(value.startsWith("${catalog}")) {
				value = value.replace("${catalog}", uri);
			}
		}
		
		//Let the logged-in customer redirect the path, if a customer is in the session.
		HttpServletRequest request = this.getRequest();
		
		if(request != null){
			HttpSession session = req.getSession(false);
			if(session != null){
				try {
					// The customer comes from the "webOrderPage" session attribute; an entity
					// error during the redirect lookup is only printed, and the path so far is
					// kept.
					WebOrderPage webOrderPage = (WebOrderPage)session.getAttribute("webOrderPage");
					if(webOrderPage != null){
						CustomerValue customer = webOrderPage.getCustomer();
						if(customer != null){
							String redirectUri = customer.getRedirectURI(value,this.getWebsite());
							value = redirectUri;
							
						}
					}
				} catch (GenericEntityException e) {
					e.printStackTrace();
				}
			}
		}
			
		
		
		
		String contextPath = req.getContextPath();
		
		//The URI should already contain the context path, so remove it.
		if(contextPath != null && contextPath.trim().length() > 1){
			value = value.replaceFirst(contextPath, "");
		}
		
		// Example: with context "/shop" and value "/shop/cart.jsp", the first occurrence is
		// removed to give "/cart.jsp", the prefix gives "/shop//cart.jsp", and collapsing gives
		// "/shop/cart.jsp".
		value = contextPath + "/" + value;
		
		//Replace the double slashes with one.
		tmpurl  = value.replaceAll("//", "/");
		
		//Collapse any double slashes left over
		tmpurl  = tmpurl.replaceAll("//", "/");
		//Remove a possible extra leading slash
		if(tmpurl.startsWith("//")) { tmpurl = tmpurl.substring(1);}
		
		try{
			
			// With fullURL, secure and nonsecure modes always become absolute URLs on the
			// request's server name and the website's port. Without it, the protocol changes only
			// when the current request's security differs from the one asked for. Append-only
			// mode, or a missing website, always leaves a relative path.
			if(fullURL)
			{
				if(sslMode == URL_SECURE_ONLY && websiteValue != null)
				{
					URL url = new URL("https",req.getServerName(), websiteValue.getWebsitePortHttps(), tmpurl);
					tmpurl = url.toString();
				}
				else if(sslMode == URL_NONSECURE_ONLY && websiteValue != null)
				{
					URL url = new URL("http",req.getServerName(), websiteValue.getWebsitePortHttp(), tmpurl);
					tmpurl = url.toString();
				}
			}
			else
			{
				//just add the right protocol, if necessary
				if(sslMode == URL_SECURE_ONLY && !req.isSecure() && websiteValue != null)
				{
					URL url = new URL("https",req.getServerName(), websiteValue.getWebsitePortHttps(), tmpurl);
					tmpurl = url.toString();
				}
				else if(sslMode == URL_NONSECURE_ONLY && req.isSecure() && websiteValue != null)
				{
					URL url = new URL("http",req.getServerName(), websiteValue.getWebsitePortHttp(), tmpurl);
					tmpurl = url.toString();
				}
			}
		}catch(MalformedURLException ex){}
		
		
		
				
		
		return tmpurl;		
	}
	
	
	public String getFromWebContent(String field) throws GenericEntityException, IOException{
		return getFromWebContent( field,(String)null);
	}
	
	/**
	 * Checks six request attributes in a fixed order, from the most specific to the most general,
	 * and returns the first non-blank field value. A blank value falls through to the next source.
	 * The default is returned only when every source is empty, while any exception yields "".
	 */
	public String getFromWebContent(String field, String defaultValue) throws GenericEntityException, IOException
	{
		//Look in the following objects, in order, for a web content structure and field.
		/*
		 * 	item
		 *  itemGroup
		 *  websitePage
		 *  catalogNode
		 *  cartCategory
		 *  cartCatalog
		 */
		
		try
		{
			String returnString = null;
			
			returnString = getFieldFromWebContent("item",field);
			if(returnString != null && returnString.trim().length() > 0)
			{
				return returnString;
			}
			
			returnString = getFieldFromWebContent("itemGroup",field);
			if(returnString != null && returnString.trim().length() > 0)
			{
				return returnString;
			}
			
			returnString = getFieldFromWebContent("websitePage",field);
			if(returnString != null && returnString.trim().length() > 0)
			{
				return returnString;
			}
			
			returnString = getFieldFromWebContent("catalogNode",field);
			if(returnString != null && returnString.trim().length() > 0)
			{
				return returnString;
			}
			
			returnString = getFieldFromWebContent("cartCategory",field);
			if(returnString != null && returnString.trim().length() > 0)
			{
				return returnString;
			}
			
			returnString = getFieldFromWebContent("cartCatalog",field);
			if(returnString != null && returnString.trim().length() > 0)
			{
				return returnString;
			}
			
			return defaultValue;
		}
		catch(Exception e)
		{
			System.out.println("ERROR: " + e.getMessage());
			e.printStackTrace();
			return "";
		}
	}
	
	/**
	 * The request attribute must be a BaseValue or a PageDocumentFinder with a website page;
	 * anything else, including a missing attribute, gives null. The website-specific web content
	 * field is returned after being evaluated as a Velocity template against the shared context.
	 */
	public String getFieldFromWebContent(String attribute, String field) throws GenericEntityException, IOException
	{
		String returnString = null;
		
		Object o = req.getAttribute(attribute);
		
		//A page finder stands in for its website page.
		if(!(o instanceof BaseValue)) {
			if(o instanceof PageDocumentFinder) {
				o = ((PageDocumentFinder)o).getWebsitePage();
				
				if(o == null){
					return null;
				}
			} else {
				return null;
			}
		}
		BaseValue value = (BaseValue)o;
		if(value != null)
		{
			WebContentValue webContent = value.getWebContent(this.getWebsite());
			if(webContent != null)
			{
				returnString = webContent.getString(field);
			}
		}
		
		if(returnString != null)
		{
			VelocityProcessor velocityProcessor = this.getVelocityProcessor();
			if(velocityProcessor == null){
				return returnString;
			} else {
				return velocityProcessor.evaluate(this.getVelocityContext(), returnString);
			}
		}
		
		return null;
		
	}
	

	
	/**
	 * Returns a list holding the same single Object size times; a size of zero or less gives an
	 * empty list.
	 */
	public List emptyList(int size){
		
		List emptyList = new LinkedList();
		Object o = new Object();
		
		for(int i = 0; i < size; i++){
			emptyList.add(o);
		}
		
		return emptyList;
		
	}
	
	//Loads a document over http and then processes the velocity tags in it.
	public String velocityParse(String urlString) throws MalformedURLException, IOException{
		

		WebsiteValue website = this.getWebsite();
		
		boolean velocityCache = true;
		
		if(website != null){
			velocityCache = website.doVelocityCache();
		}
		
		Map velocityParseDocuments = null;
		
		// The cache map lives in the servlet context, so it is shared by all requests and keeps
		// entries until the application restarts.
		if(velocityCache && servletContext != null){
			velocityParseDocuments  = (Map)servletContext.getAttribute("velocityParseDocuments");
			
			if(velocityParseDocuments == null){
				velocityParseDocuments = new HashMap();
				servletContext.setAttribute("velocityParseDocuments", velocityParseDocuments);
			}
		
		}
		
		String documentAsString = null; 
		
		if(velocityCache && velocityParseDocuments != null){
			documentAsString = (String)velocityParseDocuments.get(urlString);
		}
		
		// A cached blank document counts as a miss and is fetched again.
		if(documentAsString == null || documentAsString.trim().length() == 0){
			int localPort = 0;
			
			// Port order: the Company "localAccessPort" attribute, then the port the request came
			// in on, then the website's http port, then 80.
			try {
				// getCompanyAttributeValue returns null or "" when there is no usable value, and
				// parseInt then throws, so control falls back to the request's local port.
				localPort = Integer.parseInt(this.getCompanyAttributeValue("localAccessPort"));
			} catch(Exception e){
				localPort = req.getLocalPort();
			}
			
			if(localPort == 0){
				localPort = this.websiteValue.getWebsitePortHttp();
			}
			
			if(localPort == 0){
				localPort = 80;
			}
			
			//Just use http.
			URL url = new URL("http",req.getServerName(),localPort,url(urlString));
			
    		InputStream input = 
                url.openStream();
            
            // Read its content.
            BufferedReader reader = 
                new BufferedReader(new InputStreamReader(input));
            
            String x;
            StringWriter writer = new StringWriter();
            // readLine strips line endings, so each line is rejoined with "\n"; the text always
            // ends with a newline and any "\r\n" becomes "\n".
            while ((x=reader.readLine()) != null) {
                writer.write(x + "\n");
            }
            
            reader.close();
            
            documentAsString = writer.toString();
            
            if(velocityCache && velocityParseDocuments != null){
            	velocityParseDocuments.put(urlString, documentAsString);	
            }
		}
		
        //Now use the context to update it. 
        StringWriter out = new StringWriter();
        
        VelocityContext velocityContext = this.getVelocityContext();
        
        
        
        // The source name passed here only labels the template in Velocity log and error messages.
        Velocity.evaluate( velocityContext, out, "VELOCITY PROCESSOR", documentAsString); 
        
        //yield updated document.
        return out.toString();
		
	}
	
	public boolean nullChecker(Object o){
		return (o == null);
	}
	
	/**
	 * Blank means the object's toString() is empty after trimming, so a string of spaces counts as
	 * blank.
	 */
	public boolean nullBlankChecker(Object o){
		if(o == null) { return true;}
		
		return (o.toString().trim().length() == 0);
	}
	
	/**
	 * Menu markup is cached on the website value under two keys: "menu-<name>" and
	 * "menu-<name>-fullUrl". When the key needed for this request is missing, both variants are
	 * generated at once, and a secure request reads the fullUrl one. "IT IS NULL" is returned when
	 * there is no servlet context or any exception occurs.
	 */
	public String getMenuMarkup(String menuName) throws GenericEntityException
	{
		
		try {
			
			String menuMarkup = null;
			
			
			if(servletContext == null){
				return "IT IS NULL";
			}
			
			GenericDelegator delegator = (GenericDelegator)servletContext.getAttribute("delegator");
			
			if(req.isSecure()){
				menuMarkup = (String)websiteValue.getAttribute("menu-" + menuName + "-fullUrl");
			} else {
				menuMarkup = (String)websiteValue.getAttribute("menu-" + menuName);
			}
			
			if(menuMarkup == null){
				//Generate menu markup
				MenuMaker menuMaker = new MenuMaker(menuName,delegator,this, false);
				websiteValue.setAttribute("menu-" + menuName, menuMaker.getMarkup());
				
				menuMaker = new MenuMaker(menuName,delegator,this, true);
				websiteValue.setAttribute("menu-" + menuName + "-fullUrl", menuMaker.getMarkup());
				
				if(req.isSecure()){
					menuMarkup = (String)websiteValue.getAttribute("menu-" + menuName+ "-fullUrl");
				} else {
					menuMarkup = (String)websiteValue.getAttribute("menu-" + menuName);
				}
			}
			
			
			return menuMarkup;
		} catch(Exception e){
			e.printStackTrace();
			return "IT IS NULL";
		}
	}
	
	//Returns the first value of the given attribute type for the Company entity.
	public String getCompanyAttributeValue(String attributeTypeCode) throws GenericEntityException{
		
		String ret = null;
		
		try {
			List l = this.getAttributeValueList(attributeTypeCode, "Company");
			if(!l.isEmpty()){
				BaseValue attributeValue = (BaseValue)l.get(0);
				if(attributeValue != null){
					ret = attributeValue.getStringBlankIfNull("attributeValue");
				}
			}
		} catch (Exception e) { 
			ret = "";
		}

		return ret;
	}
	
	/**
	 * Works in two lookups. First it finds the one AttributeType row matching the code and entity
	 * name, then all AttributeValue rows with that type's id. It returns null when there is no
	 * servlet context or no such type.
	 */
	public List getAttributeValueList(String attributeTypeCode,String entityName) throws GenericEntityException{
		
		List l = null;
		
		Map m = new HashMap();
		m.put("attributeTypeCode", attributeTypeCode);
		m.put("entityName", entityName);
		
		if(servletContext != null){
			GenericDelegator delegator = (GenericDelegator)servletContext.getAttribute("delegator");
			DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(delegator);
		
			
			//Find the attributeTypeValue
			AttributeTypeValue attributeTypeValue = (AttributeTypeValue)dbUtil.getJustOne("AttributeType", m);
			if(attributeTypeValue != null){
				//Find a list of values of this type.
				m.clear();
				m.put("attributeTypeId", attributeTypeValue.getLong("attributeTypeId"));
				l = delegator.findByAnd("AttributeValue", m);
			}
		}
		
		return l;
	}
	
	public String getMessage(String key){
		return getMessage(key,null,null,null,null);
	}
	
	public String getMessage(String key, Object arg0){
		return getMessage(key, arg0,null,null,null);
	}
	
	public String getMessage(String key, Object arg0, Object arg1){
		return getMessage(key, arg0, arg1,null,null);
	}
	
	public String getMessage(String key, Object arg0, Object arg1, Object arg2){
		return getMessage(key, arg0, arg1, arg2, null);
	}
	
	/**
	 * Unused trailing arguments are passed as nulls, so every overload sends a four-element array
	 * to the localization lookup.
	 */
	public String getMessage(String key, Object arg0, Object arg1, Object arg2, Object arg3){
		
		LocalizationUtils locUtil = LocalizationUtils.getLocalizationUtils((GenericDelegator)servletContext.getAttribute("delegator"));
		
		Object args[] = {arg0,arg1,arg2,arg3};
		
		return locUtil.getMessage(key,args);
	}
	
	public long getAsInteger(Double d){
		
		if(d == null) { return 0;}
		
		return getAsInteger(d.doubleValue());
		
	}
	
	/**
	 * The value is converted through its decimal string and rounded away from zero: 2.1 gives 3,
	 * -2.1 gives -3, and 2.0 stays 2. The result goes through int, so it is limited to the int
	 * range.
	 */
	public long getAsInteger(double d){
		BigDecimal bd = new BigDecimal("" + d);
		bd = bd.setScale(0,BigDecimal.ROUND_UP);
		
		return (long)bd.intValue();
	}
	
	public long getCurrentYear(){
		Calendar cal  = GregorianCalendar.getInstance();
		long year = cal.get(Calendar.YEAR);
		return year;
		
	}
	
}
