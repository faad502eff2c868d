package com.fenvovex.util;

import com.fenvovex.page.Maint;
import com.fenvovex.page.Page;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.ofbiz.entity.GenericValue;

public class PageNavigation {
    
	protected List returnPages;
	protected String pageTitle;	
	protected Maint maint;   
	public DatabaseUtil databaseUtil;

	/**
	* Setter of the property <tt>maint</tt> and at the same time
	* checking if the Maint's target link is already present in the 
	* navigation list. If it is, then remove it because it is the same
	* page and it needs to be rebuilt
	 * 
	 * @param maint
	 *
	 */
	public void setMaint(Maint maint) {
		this.maint = maint;
    	// Re-entering a page drops its old navigation entry so the page is rebuilt from fresh
    	// values.
    	this.removePage(maint.getPageName());
	}
	
	public Maint getMaint() {
		return maint;
	}
	

	/**
	* Getter property <tt>databaseUtil</tt>.
	* 
	* @return Returns the databaseUtil.
	 */
	public DatabaseUtil getDatabaseUtil() {
		return databaseUtil;
	}

	/**
	* Setter property <tt>databaseUtil</tt>.
	* 
	* @param databaseUtil
	*/
	public void setDatabaseUtil(DatabaseUtil databaseUtil) {
		this.databaseUtil = databaseUtil;
	}
	
	/**
	 * Takes the first key of the last page info
	 *  then pulling out the key value and description if one exists
	 * @return
	 */
	public String getTitleExtra(){
		String str = "";
		
		// Only the first key of the most recent page is used for the title.
		Map page = this.getLastPageInfo();
		if(page != null){
			List keys = (List)page.get("keys");
			if(keys != null && keys.size() > 0){
				Map key = (Map)keys.get(0);
				
				if(key.get("value") != null){
					str = (String)key.get("value");
				}
				if(key.get("description") != null){
					str = str + " - " + key.get("description");
				}
			}
		}
		
		return str;
	}
	
	/**
	 * Will return the key value description if the field name is valid
	 *  
	 * @param key
	 * @return
	 */
	public String getDescriptionValue(String key){
		String str = "";
		
		Map page = this.getLastPageInfo();
		if(page != null){
			List keys = (List)page.get("keys");
			if(keys != null && keys.size() > 0){
				Map keyMap = (Map)keys.get(0);
				
				str = "";
				// A null key matches any field name, so the no-argument overloads return the first
				// key's description.
				if((str = (String)keyMap.get("key")) != null && (key == null || str.equals(key))){
					return (String)keyMap.get("description");
				}
			}
		}
		
		return "";
	}

	public String getDescriptionValue(){
		return this.getDescriptionValue(null);
	}

	/**
	 * Will return the key value if the field name is valid
	 *  
	 * @param key
	 * @return
	 */
	public String getKeyValue(String key){
		String str = "";
		
		Map page = this.getLastPageInfo();
		if(page != null){
			List keys = (List)page.get("keys");
			if(keys != null && keys.size() > 0){
				Map keyMap = (Map)keys.get(0);
				
				str = "";
				// str is reassigned inside the condition, so the earlier empty assignment has no
				// effect.
				if((str = (String)keyMap.get("key")) != null && (key == null || str.equals(key))){
					return (String)keyMap.get("value");
				}
			}
		}
		
		return "";
	}

	public String getKeyValue(){
		return this.getKeyValue(null);
	}


	/**
	 * Returns value of page title 
	 * @return
	 */
	public String getPageTitle() {
		return pageTitle;
	}

	/**
	 * Sets page title if none is set yet or there are no return pages
	 * @param title
	 */
	public void setPageTitle(String title){
		// A new title only replaces an existing one while no return pages are tracked, keeping the
		// title of the page the user started from.
		if(this.pageTitle == null || this.pageTitle.length() == 0 || this.returnPages == null || this.returnPages.size() == 0){
			pageTitle = title;
		}
	}
	
	
	/**
	 * Will return the key value if it was passed or the db has key/value's assigned
	 *  
	 * @param names
	 * @param req
	 * @return
	 */
	public Map getKeyValueMap(List names, HttpServletRequest req){
		return this.getKeyValueMap(names,req,null);
	}
	
	
	/**
	 * Will return the key value if it was passed or the db has key/value's assigned
	 *  
	 * @param names   a list of string values you want a key,value pair of
	 * @param req     the request should have its key,value pairs present
	 * @param maint   the Maint whose current value is searched for potential values
	 * @return        map of the found key,value pairs, or null if no names were given
	 */
	public Map getKeyValueMap(List names, HttpServletRequest req, Maint maint){
		if(names == null || names.size() == 0) 
			return null;
		
		Map returnMap = new HashMap();

		Map pageValues = this.getLastPageInfo();
		
		String key = "";
		String name = "";
		String value = "";
		GenericValue gv = null;
		
		for (int x = 0; x < names.size(); x++){
			name = (String) names.get(x);
			//Check if it's already set as a request parameter
			if((value = req.getParameter(name)) != null && value.length() > 0){
				returnMap.put(name, value);
			
			//If not and a maint object is an argument, then look into the maint for the value
			} else if(maint != null && (gv = maint.getCurrentValue()) != null && (value = gv.getString(name)) != null && value.length() > 0 ) {
				returnMap.put(name, value);
			
			//Otherwise fall back to the last navigated page info
			} else if(pageValues != null){						
				//Look into the most last navigated info for the key/value pairs
				List keys = (List)pageValues.get("keys");
				// Assumes the last page always has a "keys" list; a page stored without one throws
				// here.
				for(int i=0; i < keys.size(); i++){
					
					Map keyMap = (Map)keys.get(i);
					if(keyMap != null){
						key = (String)keyMap.get("key");
						value = (String)keyMap.get("value");
						if(key != null && key.length() > 0 && value != null && value.length() > 0){
							if(name.equals(key)){    
								returnMap.put(key, value);
								if(req != null){
									// Values taken from navigation history are also set as request
									// attributes, but only on this fallback path.
									req.setAttribute(key, value);
								}
							}
						}
					}
				}
			}
		}
		return returnMap;
	}
	
	/**
	 * Will return a string representing a string of values used to get back to the page
	 * the user came from.
	 *
	 * @return String
	 */
	public String getReturnString(){
		if(this.getLastPageInfo() == null)	return null;
		
		return this.getReturnString("");
	}
	
	/**
	 * Will return a string representing a string of values used to get back to the page
	 * the user came from and accepts a parameter of the createMaintPage if user wants 
	 * to overwrite what it is in the returnPage object
	 *
	 * @return String
	 */
	public String getReturnString(String page){
		if(this.getLastPageInfo() == null)	return null;
				
		Map pageValues = this.getLastPageInfo();
		
		String args = "";
		
		if(page == null || page.length() == 0)
			page = (String)pageValues.get("page");
		
		String tab = (String)pageValues.get("tab");
		
		List keys = (List)pageValues.get("keys");

		
		if(tab != null && tab.length() > 0){
			// The first argument is prefixed with "?" and later ones with "&", e.g. "?tab=2&id=5".
			if(args.length() == 0){    args = "?";  }
			args = args + "tab=" + tab;
		}
		
		// Keys and values are appended as-is with no URL encoding.
		for(int i=0; i < keys.size(); i++){
		
			Map keyMap = (Map)keys.get(i);
			if(keyMap != null){
				String key = (String)keyMap.get("key");
				String value = (String)keyMap.get("value");
				
				if(key != null && key.length() > 0 && value != null && value.length() > 0){

					if(args.length() == 0) {    args = "?";  }
					else {   args = args + "&";  }

					// Entries with an empty key or value are skipped so the query never holds a
					// bare "key=".
					args = args + key + "=" + value;
				}
			}
		}

		return page + args;
	}

	public boolean getHasPages(){
		if(this.returnPages != null && this.returnPages.size() != 0){
			return true;
		}
		
		return false;
	}
	
	
	/**
	 * Attempts to make a key map that will be used in a private map array to track user 
	 * navigation from page to page regarding the key value and descriptions remuda2 is 
	 * working with
	 *  
	 * The key param needs to be a valid key field name from the entity
	 * The description param needs to be a valid description field name from the same entity
	 * 
	 * @return map
	 */
	public Map makeKey(String key, String description, Maint mnt){
		System.out.println("makeKey(): check key:" + key + " desc:" + description);
		GenericValue gv = mnt.getCurrentValue();
		String val = "";
		
                //If the fields are blank....then the person is browsing straight to a page
		//from the menu, attempt to pull from the last page contained in the tracking array
		if(gv == null){
			val = this.getKeyValue(key);
			description = this.getDescriptionValue(key);
		} else {
			val = gv.getString(key);
			if(gv.containsKey(description))
				description = gv.getString(description);
			else
			        description = "";	
		}	
		return this.makeKey(key,val,description);
	}
	
	/**
	 * Returns the navigation key map using parameters as the source of the values
	 * @param key
	 * @param val
	 * @param description
	 * @return
	 */
	public Map makeKey(String key, String val, String description){
		Map m = new HashMap();
		m.put("key",key);
		m.put("value",val);
		m.put("description", description);
		
		return m;
	}

	/**
	 * Returns a map containing details for a single return page
	 * @return map
	 */
	public Map getLastPageInfo(){
		if(this.returnPages == null || this.returnPages.size() == 0)		return null;
			
		Map page = (Map)this.returnPages.get(this.returnPages.size() - 1);

		return page;
	}
	
	/**
	 * Returns a page string contained in the last item in the attay
	 * 
	 * @return string
	 */
	public String getLastPage(){
		if(this.getLastPageInfo() == null)
			return "";
		
		return (String)this.getLastPageInfo().get("page");
				
	}
	
        /**
	 * Removes the key Map from the returnPages List when looking for the
         * page string passed in
	 */
	public void removePage(String page) {
            int idx = -1;
            if (this.returnPages != null && this.returnPages.size() > 0 && (idx = this.findPage(page)) >= 0) {
                this.returnPages.remove(idx);
                // Removing the first entry means the user is back at the start of the trail, so
                // the whole list is reset.
                if (idx == 0) {
                    this.clearReturnPages();
                }
            }
	}

        /**
	 * Returns the array index of the matching page string contained 
	 * in the returnPages array
	 * 
	 * @return int
	 */
	public int findPage(String pageString){
		String page = "";
		Map rec = null;
		
		if(this.getHasPages() == true){
			for(int i = 0; i < this.returnPages.size(); i++){
			  page = "";
			  rec = (Map)this.returnPages.get(i);
			  if(rec != null && (page = (String)rec.get("page")) != null && this.pagesMatch(page,pageString)){
				return i;
			  }
			}
		}
		
		return -1;		
	}
	
        public void clearReturnPages() {
            this.returnPages = new ArrayList();
        }
        
	/**
	 * Returns if the passed string page2 matches page1
	 * 
	 * @return boolean
	 */
	public boolean pagesMatch(String page1, String page2){
		// Matching is by substring either way, so a short page name can match a longer path and
		// the first such entry in the list wins.
		if(page1.equals(page2) || page1.indexOf(page2) >= 0 || page2.indexOf(page1) >= 0){
			return true;
		}
		
		return false;				
	}
	
	/**
	 * Returns the link to get the user back to the last page where 
         * they came from
	 * 
	 * @return String
	 */
	public String goToPage(Maint mnt, String tab, String title, List keys, HttpServletRequest req){
		return this.goToPage(null, mnt, tab, title, keys, req);
	}
	
	public String goToPage(Page page, String tab, String title, List keys, HttpServletRequest req){
            return this.goToPage(page,null,tab,title,keys,req);
        }

        public String goToPage(Page page, Maint mnt, String tab, String title, List keys, HttpServletRequest req){

		String goToPage = req.getParameter("goToPage");
		String goTo = "";
		
		if(this.getHasPages()){
			//Check if the goToPage is equal to the lastPage.....if so then go back to the remuda.jsp with the keyValue
			if(this.pagesMatch(goToPage, this.getLastPage())){
				goTo = req.getContextPath() + this.getReturnString();
				this.removePage(goToPage);
                                this.removePage(getLastPage());
			}
		} else {
			String pageName = "";
                        if (mnt == null) {
                            // One of page and mnt must be non-null or this throws.
                            pageName = page.getPageName();
                        } else {
                            pageName = mnt.getPageName();
                        }
			// The JSP location is resolved on disk so the return link carries its directory, e.g.
			// "/fm/" plus the page name.
			String returnPage = this.getJspLocation(pageName) + pageName;
			this.addReturnPage(returnPage,tab,title,keys);
			goTo = req.getContextPath() + this.getReturnString(goToPage);
		}
		
		System.out.println("PageNavigation.goToPage() return string: " + goTo);
		
		return goTo;
	}
		
	/**
	 * Builds a page map from the parameters and adds it to the return pages
	 */
	public void addReturnPage(String page, String tab, String title, List keys){
		Map pageValues = new HashMap();
		
		pageValues.put("page",page);
		pageValues.put("tab",tab);
		pageValues.put("keys",keys);

		this.addReturnPage(pageValues);
		
		if(title != null && title.length() > 0)
			setPageTitle(title);
	}	

	/**
	 * Takes a map and decides if to add it in the array.
         * If the returnPages object is already configured, then check to see if the map Page info
	 * matches any other items in the array, if it does, then delete the item and add the new one.
	 * If it is the same page, then any keys, descripts will be changed along with the new page name
	 */
	public void addReturnPage(Map pageValues){
		int idx = -1;
                String page = (String) pageValues.get("page");
		
		if(this.returnPages == null){
                    this.returnPages = new ArrayList();
		}
			
		// An entry for the same page is replaced and moved to the end, so each page appears at
		// most once and the newest is last.
		if((idx = this.findPage(page)) >= 0){
                    this.returnPages.remove(idx);
                }
                this.returnPages.add(pageValues);
	}
	
	/**
	 * This method searches a fixed list of web content directories to find the folder 
	 * that the jsp is in. Then returns the relative jsp path.
	 */
	public String getJspLocation(String jsp){
		String location = "";

		ArrayList directoryList = new ArrayList();
		//add all of the directories in the WebContent folder
		directoryList.add("/");
		directoryList.add("/fm");
		directoryList.add("/util");
		directoryList.add("/sa");
		directoryList.add("/gen");
		directoryList.add("/ic");
		directoryList.add("/sp");
		directoryList.add("/test");
		for(int i=0;i<directoryList.size();i++){
			String currentDir = (String)directoryList.get(i);
			File f  = new File(getDatabaseUtil().getRealPath((String)directoryList.get(i)));
			File[] files = f.listFiles();
			// If a directory cannot be listed, listFiles returns null and this loop throws.
			for(int j=0;j<files.length;j++){
				if(files[j].isFile()){
					String fileName = files[j].getName();
					// When a JSP name occurs in several directories, the last directory in the
					// list wins.
					if(fileName.equalsIgnoreCase(jsp)){
						location = currentDir;
						//Assuming there are no duplicate jsps.
					}
				}
			}
		}
		return location+"/";
	}	
}
