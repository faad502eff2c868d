/*
 * Pages through the items of a cart catalog. The current window is kept as zero-based first and
 * last indexes, stored as strings under "firstNumber" and "lastNumber" in the caller's
 * productListingInfo map, which this class writes into. When that map holds a "pageNumber" string,
 * it fixes the window. getItemList loads the item list once and caches it. The previous/next
 * getters and the URI builders all derive from the stored window and itemsPerPage. getPageEnd
 * reads the cached list directly, so the list must be loaded before it is called.
 */
package com.fenvovex.web;

import com.fenvovex.rules.CartCatalogValue;
import com.fenvovex.rules.WebsiteValue;

import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericEntityException;

public class CartCategoryItemList {
    CartCatalogValue cartCatalog;
    Map productListingInfo;
    int itemsPerPage = 10;
    List itemList = null;
    WebsiteValue website = null;

    public CartCategoryItemList(CartCatalogValue cartCatalog, Map productListingInfo, int itemsPerPage) {
	this.cartCatalog = cartCatalog;
	this.productListingInfo = productListingInfo;
	if (productListingInfo!=null && productListingInfo.get("pageNumber")!=null) {
	    String pageStr = (String)productListingInfo.get("pageNumber");
	    int pageNumber = Integer.parseInt(pageStr);
	    // Page numbers are one-based: page 3 with 10 per page gives indexes 20 to 29.
	    long start = (pageNumber-1)*itemsPerPage;
	    long end = (itemsPerPage*pageNumber)-1;
	    this.productListingInfo.put("firstNumber",new Long(start).toString());
	    this.productListingInfo.put("lastNumber",new Long(end).toString());
	}
	this.itemsPerPage = itemsPerPage;
    }

    /**
     * Same as the other constructor, but items then come from the website rather than from the
     * selected catalog node.
     */
    public CartCategoryItemList(WebsiteValue website, CartCatalogValue cartCatalog, Map productListingInfo, int itemsPerPage) {
	this.website = website;
	this.cartCatalog = cartCatalog;
	this.productListingInfo = productListingInfo;
	if (productListingInfo!=null && productListingInfo.get("pageNumber")!=null) {
	    String pageStr = (String)productListingInfo.get("pageNumber");
	    int pageNumber = Integer.parseInt(pageStr);
	    long start = (pageNumber-1)*itemsPerPage;
	    long end = (itemsPerPage*pageNumber)-1;
	    this.productListingInfo.put("firstNumber",new Long(start).toString());
	    this.productListingInfo.put("lastNumber",new Long(end).toString());
	}
	this.itemsPerPage = itemsPerPage;
    }

    /**
     * With a page number, the window is recomputed for the new size. Without one, a window whose
     * width no longer matches is reset to the first page, so 0..9 with a new size of 20 becomes
     * 0..19. getBegin and getEnd both parse the stored strings, so the map must already hold both
     * keys.
     */
    public void setItemsPerPage(int itemsPerPage) {
 	this.itemsPerPage = itemsPerPage;

	long start = this.getBegin();
	long end = this.getEnd();

	if (productListingInfo!=null && productListingInfo.get("pageNumber")!=null) {
	    String pageStr = (String)productListingInfo.get("pageNumber");
	    int pageNumber = Integer.parseInt(pageStr);
	    start = (pageNumber-1)*itemsPerPage;
	    end = (itemsPerPage*pageNumber)-1;
	    productListingInfo.put("firstNumber",new Long(start).toString());
	    productListingInfo.put("lastNumber",new Long(end).toString());
	} else { 
	  if ((end-start) != (itemsPerPage-1)) { 
	    start = 0L;
	    end = (itemsPerPage-1);
	    productListingInfo.put("firstNumber", new Long(start).toString());
	    productListingInfo.put("lastNumber",new Long(end).toString());
	  }
       }
    } 

    /**
     * Loads the list only on the first call and returns the cached list afterward.
     */
    public List getItemList() throws GenericEntityException {

	if (itemList==null) {
	  if (website == null) {
	    itemList = cartCatalog.getSelectedCatalogNode().getCartItemCollection().getItemList();
          } else { 
	    itemList = website.getItemList(cartCatalog);
	  }
	}
	return itemList;
    }

    public int getPageBegin() {
	return Integer.parseInt((String)productListingInfo.get("firstNumber"));
    }

    public Long getBegin() {
	return new Long((String)productListingInfo.get("firstNumber"));
    }

    public Long getEnd() {
	return Long.parseLong((String)productListingInfo.get("lastNumber"));
    }

    /**
     * Returns an exclusive end clamped to the list size: a last index of 29 over 25 items gives
     * 25.
     */
    public int getPageEnd() {
	long theEnd = Long.parseLong((String)productListingInfo.get("lastNumber"));
	if (theEnd>(itemList.size()-1)) {
	    theEnd = (itemList.size()-1);
	}	
	return (int)(theEnd+1);
    }

    public boolean getHasPrevious() throws GenericEntityException {
	if (getBegin().intValue()>0) {
	    return true;
	} else {
	    return false;
	}
    }

    /**
     * Steps back one page but never below zero, so begin 5 with 10 per page gives 0.
     */
    public Long getPreviousBegin() throws GenericEntityException {
	int begin = getBegin().intValue();
	begin = begin-itemsPerPage;
	if (begin<0) {
	    begin = 0;
	}
	return new Long(begin);
    }

    public Long getPreviousEnd() throws GenericEntityException {
	int begin = getBegin().intValue();
	return new Long(begin-1);
    }

    public boolean getHasNext() throws GenericEntityException {

	List itemList = getItemList();
	int listSize = itemList.size();
	Long end = getEnd();
	if ((listSize-1)>end.intValue()) {
	    return true;
	}
	return false;
    }

    /**
     * Next bounds are not clamped to the list size; getPageEnd does the clamping when the page is
     * shown.
     */
    public Long getNextBegin() throws GenericEntityException {
	return new Long(getEnd().intValue()+1);
    }

    public Long getNextEnd() throws GenericEntityException {
	return new Long(getEnd().intValue()+itemsPerPage);
    }

    /**
     * Builds "s<sortField>p<begin>to<end>.html", for example "snamep10to19.html" after a first
     * page of 10.
     */
    public String getNextUri() throws GenericEntityException {
	StringBuffer buf = new StringBuffer();
        buf.append("s");
	buf.append(productListingInfo.get("sortField"));
        buf.append("p");
        buf.append(getNextBegin());
        buf.append("to");
        buf.append(getNextEnd());
        buf.append(".html");
	return buf.toString();
    }

    /**
     * Converts the next begin index back to a one-based page: begin 20 with 10 per page gives
     * "page-3.html".
     */
    public String getNextPageUri() throws GenericEntityException {
	StringBuffer buf = new StringBuffer();
	buf.append("page-");
	buf.append(new Integer(getNextBegin().intValue()/itemsPerPage+1));
        buf.append(".html");
	return buf.toString();
    }

    public String getPreviousUri() throws GenericEntityException {
	StringBuffer buf = new StringBuffer();
        buf.append("s");
	buf.append(productListingInfo.get("sortField"));
        buf.append("p");
        buf.append(getPreviousBegin());
        buf.append("to");
        buf.append(getPreviousEnd());
        buf.append(".html");
	return buf.toString();
    }

    public String getPreviousPageUri() throws GenericEntityException {
	StringBuffer buf = new StringBuffer();
	buf.append("page-");
	buf.append(new Integer(getPreviousBegin().intValue()/itemsPerPage+1));
        buf.append(".html");
	return buf.toString();
    }

    /**
     * getItemList is evaluated before the subList arguments, so the cached list exists by the time
     * getPageEnd reads it.
     */
    public List getPageItems() throws GenericEntityException {
	return getItemList().subList(getPageBegin(),getPageEnd());
    }

    /**
     * Returns 0 when there is no map or no page number.
     */
    public int getPageNumber() {
	if (productListingInfo==null) {
	    return 0;
	}
	String pageStr = (String)productListingInfo.get("pageNumber");
	if (pageStr==null) {
	    return 0;
	}
	int pageNumber = Integer.parseInt(pageStr);
	return pageNumber;
    }

}
