/*
 * Keeps one page window over a web login's invoice history, open orders or pending orders, tracked
 * as zero-based begin and end indexes into the list. getList loads the list from the WebLoginValue
 * by listType and caches it. processRequest moves the window on "next" or "previous" parameters,
 * and the display getters turn it into one-based, size-clamped numbers.
 */
package com.fenvovex.web;

import com.fenvovex.rules.WebLoginValue;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.ofbiz.entity.GenericEntityException;

public class WebListManager {
    public static final int INVOICE = 1;
    public static final int ORDER = 2;
    public static final int ABANDONEDORDER = 3;
    private List list = null;
    private int recordsPerPage = 10;
    private int begin = 0;
    /**
     * Computed once from the starting values, so the first window is 0 to 9. Changing
     * recordsPerPage later affects only the steps processRequest takes.
     */
    private int end = begin + recordsPerPage - 1;
    private WebLoginValue webLogin = null;
    //defines if this is for sales orders, invoices or possibly abandoned orders
    private int listType = 0;

    public WebListManager() {
    }

    //listType can be one of WebListManager constants: INVOICE, ORDER, or ABANDONEDORDER
    public WebListManager(WebLoginValue webLogin, int listType) {
        this.webLogin = webLogin;
        this.listType = listType;
    }

    protected void setWebLogin(WebLoginValue webLogin) {
        this.webLogin = webLogin;
    }

    public WebLoginValue getWebLogin() {
        return webLogin;
    }

    protected void setListType(int listType) {
        this.listType = listType;
    }

    public int getListType() {
        return listType;
    }

    /**
     * Requests without listType leave the window alone. Next moves both bounds forward a page and
     * clamps end to the last index: with 25 rows, 10-19 becomes 20-24. Previous moves begin back a
     * page, not below 0, and sets end just before the old begin. Next reads list directly, so
     * getList must already have loaded it.
     */
    public void processRequest(HttpServletRequest request) throws GenericEntityException {
        String tmpListType = request.getParameter("listType");
        if (tmpListType == null)
            return;

        int begin = this.begin;
        int end = this.end;

        if (request.getParameter("next") != null) {
            this.begin = end + 1;
            this.end = end + recordsPerPage;

            if (this.end > (list.size() - 1))
                this.end = list.size() - 1;
        }
        if (request.getParameter("previous") != null) {
            this.begin = begin - recordsPerPage;

            if (this.begin < 0)
                this.begin = 0;

            this.end = begin - 1;
        }
    }

    public String getNextUrl() {
        return "?next=true&listType=" + listType;
    }

    public String getPreviousUrl() {
        return "?previous=true&listType=" + listType;
    }

    /**
     * Loaded on first use and then cached. A listType that is none of the three constants leaves
     * list null, and setList replaces the cache without resetting the window.
     */
    public List getList() throws GenericEntityException {
        if (list == null) {
            switch (listType) {
                case INVOICE:
                    list = webLogin.getInvoiceHistory();
                    break;
                case ORDER:
                    list = webLogin.getOpenOrders();
                    break;
                case ABANDONEDORDER:
                    list = webLogin.getPendingOrders();
                    break;
            }
        }
        return list;
    }

    public void setList(List list) {
        this.list = list;
    }

    public int getRecordsPerPage() {
        return recordsPerPage;
    }

    public void setRecordsPerPage(int recordsPerPage) {
        this.recordsPerPage = recordsPerPage;
    }

    public int getBegin() {
        return begin;
    }

    public int getEnd() {
        return end;
    }

    public boolean getHasPrevious() {
        if (begin > 0)
            return true;
        return false;
    }

    public boolean getHasNext() throws GenericEntityException {
        int listSize = getListSize();

        if (listSize - 1 > end)
            return true;
        return false;
    }

    public int getListSize() throws GenericEntityException {
        return getList().size();
    }

    public int getDisplayBegin() {
        return getBegin() + 1;
    }

    /**
     * end is zero-based, so one is added for display, then clamped to the size. For example, 5
     * rows with the first window 0-9 shows 5, not 10.
     */
    public int getDisplayEnd() throws GenericEntityException {
        int end = getEnd() + 1;
        if (end > getListSize())
            end = getListSize();
        return end;
    }
}
