/*
 * Keeps the per-login state of one web session: the operator, client IP, start and activity times,
 * URI history, cached theme and run permission, and per-panel attribute maps. The operator's
 * delegator is used to log logins and page views, find printer codes, and pick multi-page report
 * settings for a division. Building the object with an operator can create a LoginEvent row, and
 * setLastURI later links PageView rows to it through its loginCode. Other sessions with the same
 * login are found through the inherited session manager, cast to Sessions. cleanSession and
 * freeDirtyOrder walk the HttpSession's attributes to release orders and batches held by pages.
 * Most database-backed methods dereference operator, so it must be set before they are called.
 */
package com.fenvovex.util;

import com.fenvovex.page.Page;
import com.fenvovex.page.ap.VoucherEntryPage;
import com.fenvovex.page.fm.MultiPage;
import com.fenvovex.page.po.PurchaseOrderPage;
import com.fenvovex.page.sop.SopPage;
import com.fenvovex.page.util.SendEmailPage;
import com.fenvovex.report.EntityListIteratorDataSource;
import com.fenvovex.rules.BaseValue;
import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.rules.DivisionValue;
import com.fenvovex.rules.LoginEventValue;
import com.fenvovex.rules.MultiPageValue;
import com.fenvovex.rules.OperatorValue;
import com.fenvovex.rules.PrinterAssignmentValue;
import com.fenvovex.rules.PrinterValue;
import com.fenvovex.rules.ReportTypeValue;
import com.fenvovex.rules.SecurityValue;
import com.fenvovex.rules.ThemeValue;
import com.fenvovex.service.CommonServices;
import com.telesoft.web.SessionObject;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;

/**
 * getSession, getSessionId and getSessionObjectManager are not declared here, so they come from
 * SessionObject; the session-scan methods below depend on them.
 */
public class SessionInfo extends SessionObject {
    private OperatorValue operator; 
    private String ipAddress;
    private String lastURI;
    /**
     * Set when the object is built and never reassigned, so getStartTime reports creation time.
     */
    private GregorianCalendar startTime = new GregorianCalendar();
    /**
     * Reset to the current time by each setLastActivity call.
     */
    private GregorianCalendar lastActivity = new GregorianCalendar();
    /**
     * Counter behind getUniqueLong; it starts at zero and only grows.
     */
    private long uniqueLong = 0;
    private boolean showLeftBar = true;
    /**
     * setLastURI appends to this history on every call, and getMySessionUri scans it newest first.
     */
    private List lastUriList = new LinkedList();
    
    private String initialUrl = null;
    /**
     * Cached result of getCanRunit; null means it has not been worked out yet.
     */
    private Boolean runit = null;
    /**
     * Non-null only when the constructor logged a login, and setLastURI writes PageView rows only
     * while it is set.
     */
    private LoginEventValue loginEvent;
    private SessionUrl lastMySessionUrl = null;
    private String lastMenuItemTitle = null;
    /**
     * Lazily filled by getTheme; clearTheme resets it so the next call looks it up again.
     */
    private ThemeValue theme;
    /**
     * Must be set through setMultiPage before getMultiPagePrinterCode is called.
     */
    private MultiPageValue multiPage = null;
    /**
     * Starts at creation time, so the first setLastHeartBeat call hands checkSessionPing the
     * construction time as the previous beat.
     */
    private Date lastHeartBeat = new Date();
    
    /**
     * Maps an Integer panel id to its PanelSessionInfo; cleanAllPanels replaces the whole map.
     */
    private Map panelInfo = new HashMap();

    /**
     * The new time is stored before any check runs, so the heartbeat is recorded even when the
     * operator is missing or the ping check throws. The local copy keeps the previous beat so both
     * instants reach checkSessionPing. The check runs only when the company's doMonitorSessions
     * flag is on. Exceptions are printed and not rethrown.
     */
    public void setLastHeartBeat() {
        Date newHeartBeat = new Date();
        Date lastHeartBeat = this.lastHeartBeat;
        this.lastHeartBeat = newHeartBeat;
        try {
            if ( getOperator() != null && getOperator().getDelegator()!= null) {
                if (CompanyInfo.getCompanyInfo(operator.getDelegator()).getDoMonitorSessions()){
                    CommonServices.checkSessionPing(this,newHeartBeat,lastHeartBeat);                    
                }
            } else {
                // Reached when there is no operator or the operator has no delegator; only a log
                // line with the session id is written.
                String info = "null";
                if (getOperator() != null )
                    info = getOperator().getAllFields().toString();
                
                System.out.println("setLastHeartBeat() DEAD SESSION: "+getSessionId()+"  op: " + getOperator() );
            }
        } catch( Exception e ) {
            e.printStackTrace();
        }
    }
    public Date getLastHeartBeat() {
        return lastHeartBeat;
    }
    public void setLastMenuItemTitle(String lastMenuItemTitle) {
        this.lastMenuItemTitle = lastMenuItemTitle;
    }
    public String getLastMenuItemTitle() {
        return lastMenuItemTitle;
    }
    
    public void clearTheme() {
        theme = null;
    }

    
    /**
     * Returns the cached theme if there is one. Otherwise it uses the operator's related Theme
     * row, then the company default theme. With no operator it returns null and caches nothing. If
     * both lookups give null, null is stored, so the next call repeats the lookups.
     */
    public ThemeValue getTheme() throws GenericEntityException {
        if ( theme != null ) {
            return theme;
        }
        // This local hides the field until the result is copied back.
        ThemeValue theme = null;
        if ( operator != null ) {
            GenericDelegator delegator = operator.getDelegator();
            theme = (ThemeValue) operator.getRelatedOne("Theme");
            if ( theme == null ) {
                CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(delegator);
                theme = companyInfo.getDefaultTheme();
            }
            this.theme = theme;
        }
        return this.theme;
    }
    
    /**
     * Worked out once per session and then cached, including a false result. It is true for one
     * fixed login name, for the operator's own canRunit flag, or for the related Security row's
     * flag. A failed Security lookup is logged and leaves false. It needs a non-null operator with
     * a non-null loginName.
     */
    public Boolean getCanRunit(){
        if (runit == null){
            runit = new Boolean(false);
            if(operator.getString("loginName").trim().equals("vendoradmin"))
                 runit = new Boolean(true);
             else if (operator.getCanRunit())
                runit = new Boolean(true);
            else{
                try{
                    SecurityValue security = 
                        (SecurityValue) operator.getRelatedOne("Security");
                    if (security != null ){
                        if (security.getCanRunit()) 
                            runit = new Boolean(true);
                    }
                } catch (Exception e){
                    System.out.println("ERROR CHECKING RUNNIT iN sessionInfo"+e.getMessage());
                    e.printStackTrace();
                }
            }
        }
        return runit;
    }
    public String getInitialUrl(){
        return initialUrl;
    }
    public void setInitialUrl(String initialUrl){
        this.initialUrl = initialUrl;
    }
    /**
     * Increments before returning, so the first call gives 1, the second 2, and so on.
     */
    public long getUniqueLong( ){
        uniqueLong++;
        return uniqueLong;
    }
    public void setShowLeftBar( boolean showLeftBar ) {
        this.showLeftBar = showLeftBar;
    }
    public boolean isShowLeftBar() {
        return this.showLeftBar;
    }
    
    public SessionInfo() { }

    /**
     * The operator must be non-null, because its delegator is read right away. A LoginEvent row is
     * written when either login logging or page-view logging is on. Page-view logging needs one
     * too, since setLastURI attaches each PageView to the event's loginCode.
     */
    public SessionInfo(OperatorValue operator, String ipAddress) throws GenericEntityException {
        this.ipAddress = ipAddress;
        this.operator = operator;
        
        CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(operator.getDelegator());
        if ( companyInfo.isLogLogin() || companyInfo.isLogPageView() ) {
            Date date = new Date();
            Map m = new HashMap();
            GenericDelegator delegator = operator.getDelegator();
            // loginCode comes from the delegator's LoginEvent sequence and is reused as the link
            // in every PageView row.
            m.put("loginCode", delegator.getNextSeqIdLong("LoginEvent") );
            m.put("loginName", operator.getString("loginName"));
            // The timestamp and the SQL date come from the same instant, so they always agree.
            m.put("loginTime", new Timestamp(date.getTime()));
            m.put("loginDate", new java.sql.Date(date.getTime()));
            m.put("ipAddress", ipAddress );
            loginEvent = (LoginEventValue) 
                    delegator.create("LoginEvent", m );
        }
    }

    /**
     * @return Returns the operator.
     */
    public OperatorValue getOperator() {
        return operator;
    }

    /**
     * @param operator The operator to set.
     */
    public void setOperator(OperatorValue operator) {
        this.operator = operator;
    }

    /**
     * Returns null when no operator is set; the session scans below compare other sessions' names
     * against this value.
     */
    public String getLoginName( ) {
        if ( operator == null ) return null;
        else return operator.getString ( "loginName" );
                
    }    
    
    /**
     * @return Returns the startTime.
     */
    public Date getStartTime() {
        // Returns a Date built from the calendar, so changing it does not change startTime.
        return startTime.getTime();
    }

    public void setLastActivity( ) {
        lastActivity = new GregorianCalendar();
    }
    
    /**
     * @return Returns the lastActivity.
     */
    public Date getLastActivity() {
        return lastActivity.getTime();
    }

    /**
     * @return Returns the ipAddress.
     */
    public String getIpAddress() {
        return ipAddress;
    }

    /**
     * @param ipAddress The ipAddress to set.
     */
    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    /**
     * @return Returns the lastURI.
     */
    public String getLastURI() {
        return lastURI;
    }

    /**
     * Counts the sessions with this login, this one included, whose last my-session URL can be
     * returned to. It gives 0 when there is no session manager.
     */
    public int getNextableMySessionCount( ) {
        int cnt = 0;
        if ( getSessionObjectManager() != null && getAllMySessions() != null ) {
            Iterator it = getAllMySessions().iterator();
            while ( it.hasNext() ) {
                SessionInfo sessionInfo = (SessionInfo) it.next();
                if ( sessionInfo.getCanGoToLastMySessionUrl() == true ) { 
                    cnt++;
                }
            }
            return cnt;
        } else {
            return cnt;
        }
    }
    
    /**
     * Counts all sessions with this login, including this one, or 0 without a manager.
     */
    public int getMySessionCount( ) {
        int cnt = 0;
        if ( getSessionObjectManager() != null && getAllMySessions() != null ) {
            return getAllMySessions().size();
        } else {
            return cnt;
        }
    }
    
    /**
     * Walks every session in the manager's server-admin table and keeps those with the same login
     * that can go to a last my-session URL. It casts the manager to Sessions without a null check,
     * and it calls equals on each other session's login name. So a manager must exist, and every
     * session in the table needs an operator.
     */
    public List getNextableAllMySessions() {
        List l = new LinkedList();
        Sessions sessions = (Sessions) getSessionObjectManager(); 
        Hashtable table = sessions.getServerAdmin();
        Enumeration e = table.elements();
        while ( e.hasMoreElements() ) {
            SessionInfo ses = (SessionInfo) e.nextElement();
            if ( ( ses.getLoginName().equals( getLoginName() ))
              && ses.getCanGoToLastMySessionUrl() == true) {
                l.add( ses );
            }
        }
        return l;
    }
    /**
     * Same scan as getNextableAllMySessions without the navigation filter; the result includes
     * this session.
     */
    public List getAllMySessions() {
        List l = new LinkedList();
        Sessions sessions = (Sessions) getSessionObjectManager(); 
        Hashtable table = sessions.getServerAdmin();
        Enumeration e = table.elements();
        while ( e.hasMoreElements() ) {
            SessionInfo ses = (SessionInfo) e.nextElement();
            if ( ses.getLoginName().equals( getLoginName() )) {
                l.add( ses );
            }
        }
        return l;
    }
    
    /**
     * Scans the history newest first for a URI that contains none of mysession, lookup, iframe,
     * popup, datepick or ajax (all case-sensitive) nor dialog (any case). For example, with
     * history [/a/order, /a/lookupCust] it returns /a/order. If every entry is filtered out, it
     * returns the newest non-null entry instead, and null for an empty history.
     */
    public String getMySessionUri() {
        for ( int i = lastUriList.size() - 1; i >= 0 ; i-- ) {
            String uri = (String) lastUriList.get( i );
            if ( uri != null 
                    && uri.indexOf("mysession") == -1 && uri.indexOf("lookup") == -1 
                    && uri.indexOf("iframe") == -1 && uri.indexOf("popup") == -1 
                    
                    && uri.indexOf("datepick" ) == -1   
                    && uri.indexOf("ajax") == -1
                    && uri.toLowerCase().indexOf("dialog") == -1 ) {
                    return uri;
            }
        }
        // Fallback pass, reached only when no entry survived the filter above.
        for ( int i = lastUriList.size() - 1; i >= 0 ; i-- ) {
            String uri = (String) lastUriList.get( i );
            if ( uri != null ) {
                return uri;
            }
        }
        return null;
    }
    public String getLastMySessionUri( ) {
        if ( lastMySessionUrl == null ) return null;
        else return lastMySessionUrl.getUri();
    }
    /**
     * False when no URL has been stored or when the stored URL contains jsui; both session-count
     * methods rely on this test.
     */
    public boolean getCanGoToLastMySessionUrl() {
        if ( lastMySessionUrl == null ) {
            return false;
        } else {
            String url = lastMySessionUrl.getUrl();
            if ( url != null && url.indexOf("jsui") != -1 ) {
                return false;
            } else {
                return true;
            }
        }
    }
    public String getLastMySessionUrl() {
        if ( lastMySessionUrl == null ) return null;
        else return lastMySessionUrl.getUrl();
    }
    
    /**
     * Applies the same exclusion list as getMySessionUri; keep the two in step. A rejected or null
     * URI leaves the previous stored value in place. The stored SessionUrl carries this session's
     * id along with the parameters.
     */
    public void setLastMySessionUrl( String uri, Map parameters ) {
        if ( uri != null 
                && uri.indexOf("mysession") == -1 && uri.indexOf("lookup") == -1 
                && uri.indexOf("iframe") == -1 && uri.indexOf("popup") == -1 
                && uri.indexOf("datepick") == -1   
                && uri.indexOf("ajax") == -1
                && uri.toLowerCase().indexOf("dialog") == -1 
                ) {
            SessionUrl url = new SessionUrl( uri, parameters, getSessionId() );
            lastMySessionUrl = url;
        }
    }
    /**
     * The URI is added to the history before any logging, so it is recorded even if a database
     * step then throws. The operator must be non-null. A PageView row is written only when
     * page-view logging is on and the constructor created a login event.
     */
    public void setLastURI(String lastURI) throws GenericEntityException {
        lastUriList.add( lastURI );
        this.lastURI = lastURI;
        
        CompanyInfo companyInfo = CompanyInfo.getCompanyInfo( operator.getDelegator() );
        if ( companyInfo.isLogPageView() && loginEvent != null ) { 
            GenericDelegator delegator = getOperator().getDelegator();
            Map m = new HashMap();
            Date date = new Date();
            m.put("pageViewCode", delegator.getNextSeqIdLong("PageView"));
            m.put("loginCode", loginEvent.get("loginCode") );
            m.put("pageViewTime", new Timestamp( date.getTime() ));
            // The stored url is limited with maxLength at 499, but the notification lookup below
            // uses the full URI as the page key.
            m.put("url", JspFunctions.maxLength( lastURI, 499) );
            delegator.create("PageView", m);
            
            // see if we should send a notification
            BaseValue notify = (BaseValue)
                    delegator.findByPrimaryKey("PageViewNotify", 
                            MapMaker.get("page", lastURI ));
            // An email goes out only when a PageViewNotify row exists for this exact URI and its
            // notifyEmails field is not empty.
            if ( notify != null
                    && !SimpleChecks.isZeroLength( notify.getString("notifyEmails"))) {
                SendEmailPage.sendEmail(
                        companyInfo.getEmailContact(), 
                        notify.getString("notifyEmails"),
                        null, null, "PAGE VIEW NOTIFICATIN:" + companyInfo.getCompanyName(), 
                        lastURI, 
                        new ArrayList(), 
                        null, operator );
            }
        }
    }

    /**
     * Resolves the printer code for the multi-page set by setMultiPage. Without one it prints an
     * error and returns null.
     */
    public String getMultiPagePrinterCode( ) throws GenericEntityException {
        if(getMultiPage() == null){
            System.out.println("\n\n\nERROR: Programming error...getMultiPagePrinterCode() can not be used w/ out first calling setMultiPagePrinterCode()\n\n\n");
            return null;
        }

        return getPrinterCode( getMultiPage() );
    }
    
    public boolean getHasQuestionShipperPrinters() {
        return getHasQuestionPrinters("shipperPrint");
    }
    public boolean getHasQuestionInvoicePrinters() {
        return getHasQuestionPrinters("invoicePrint");
    }
    public boolean getHasQuestionQuotePrinters() {
        return getHasQuestionPrinters("quotePrint");
    }
    /**
     * Loads the report list for whichPrint through a new MultiPage on the operator's delegator. It
     * returns true as soon as one entry's printer code trims to ?. If resolving a code throws,
     * printerCode keeps its empty-string start value, so that entry counts as not ?.
     */
    public boolean getHasQuestionPrinters( String whichPrint ) {
        MultiPage mp = new MultiPage();
        mp.setDelegator(operator.getDelegator());
        List<MultiPageValue> l = mp.getReportList( whichPrint );
        for ( MultiPageValue mpv : l ) {  
            String printerCode = "";
            try { 
                printerCode = getPrinterCode( mpv );
            } catch ( Exception e ) {}
            
            if ( printerCode != null && printerCode.trim().equals("?") ) {
                return true; 
            }
        }
        return false;
    }

   
    
    /**
     * Starts from faxCoverLaser.jasper. It switches to the report definition from the args only
     * when this division's cover multi-page exists and supplies one.
     */
    public String getCoverPageFormat( String divisionCode)
             throws GenericEntityException {

        String format = "faxCoverLaser.jasper";
        MultiPageValue mpv = getCoverMultiPage(divisionCode);
        
        if ( mpv != null && mpv.getReportDefFromArgs() != null  ) {
            format = mpv.getReportDefFromArgs();
        }
            
        return format;
    }
    
    /**
     * Uses the division's cover multi-page setting when there is one, otherwise the company's
     * createCoverPage value.
     */
    public String getPrintCover(String divisionCode) 
            throws GenericEntityException {
        MultiPageValue mpv = getCoverMultiPage(divisionCode);
        if ( mpv == null ) {
            return CompanyInfo.getCompanyInfo( getOperator().getDelegator())
                    .getCreateCoverPage();
        }
        return mpv.getPrintCover();
        
    }
        
    public boolean getDoPrintCover(String divisionCode) 
            throws GenericEntityException {
        // equals is called on the print-cover value, so it must be non-null; only an exact Y gives
        // true.
        return getPrintCover(divisionCode).equals("Y");
    }
        
    /**
     * Starts from the company address. The division's address replaces it only when a division
     * code is given, a cover multi-page exists for that division, and the Division row is found.
     * Lookup errors keep the company address.
     */
    public Address getFaxAddress( String divisionCode )
    throws GenericEntityException {
        Address add = CompanyInfo.getCompanyInfo( getOperator().getDelegator()).getAddress();
        if ( !SimpleChecks.isZeroLength(divisionCode) 
                && getCoverMultiPage(divisionCode) != null ) {    
            try {
                DivisionValue div = (DivisionValue) 
                    getOperator().getDelegator().findByPrimaryKey(
                    "Division", MapMaker.get("divisionCode", divisionCode ));
                if ( div != null ) {
                    add = div.getAddress();
                }
            } catch ( Exception e ) {}
        }
        return add;
    }
    

    /**
     * Passes true, so a blank division code falls back to the operator's division.
     */
    public MultiPageValue getCoverMultiPage( String divisionCode ) 
            throws GenericEntityException {
        return getMultiPage("faxCover", divisionCode , true );
    }
    
    public MultiPageValue getCashSaleMultiPage( String divisionCode )
            throws GenericEntityException {
        return getMultiPage("cashSalesReceipt", divisionCode, true );
    }
    
    /**
     * Returns the first match in the order getReportList produced, or null when nothing matches.
     */
    public MultiPageValue getMultiPage( String format, String divisionCode,
            boolean operatorWhIfBlank ) throws GenericEntityException {

        List<MultiPageValue> l = getMultiPages( format, divisionCode, operatorWhIfBlank );
        if ( l.size() > 0 ) return l.get(0); 
        return null;        
    }
        
    /**
     * With operatorWhIfBlank set, a null or empty division code is replaced by the operator's
     * divisionCode. Entries are kept when their DIV arg, or COVER_DIV if DIV is absent, equals
     * that code. For example, with division 02, an entry with DIV 02 is kept. One with no DIV but
     * COVER_DIV 02 is kept too. One with DIV 01 is dropped even if its COVER_DIV is 02. If the
     * code is still null, nothing matches.
     */
    public List<MultiPageValue> getMultiPages( String format, String divisionCode,
            boolean operatorWhIfBlank ) throws GenericEntityException {

        if ( operatorWhIfBlank && (divisionCode == null || divisionCode.isEmpty() ) ) {
            divisionCode = getOperator().getString("divisionCode");
        }
        MultiPage mp = new MultiPage();
        mp.setDelegator( operator.getDelegator() );
        mp.setDivisionCode(divisionCode);
        List<MultiPageValue> l = mp.getReportList( format );        
        List<MultiPageValue> returnList = new ArrayList<MultiPageValue>();
        for ( MultiPageValue mpv : l ) {
            String div = mpv.getArgValue("DIV");
            if ( div == null ) div = mpv.getArgValue("COVER_DIV");
            if (div != null && div.equals( divisionCode ) ) {
                returnList.add(mpv);
            }
        }
        
        return returnList;
    }
    
    /**
     * Reads MultiPage rows for the report type in sequenceNumber order. Among rows with a hard,
     * email or fax copy flag, it collects those whose resolved printer code has no Printer row.
     * Rows whose code resolves to null are left out. When no rows exist it only resolves a printer
     * code through the assignment mapping and returns an empty list. That resolve can throw
     * IllegalStateException.
     */
    public List getUnassignedMultiPage(String reportType) 
    throws GenericEntityException {
        GenericDelegator delegator = getOperator().getDelegator();
        DatabaseUtil dbUtil = 
            DatabaseUtil.getDatabaseUtil(delegator);
        List returnList = new LinkedList();
        
        String printerAssignment = null;
        // shipperPrint maps to assignment 3 and invoicePrint to 4; any other report type leaves it
        // null.
        if ( reportType.equals("shipperPrint")) printerAssignment = "3";
        else if ( reportType.equals("invoicePrint")) printerAssignment = "4";

        Map m = new HashMap();
        m.put("reportType", reportType );
        List orderBy = new LinkedList();
        orderBy.add("sequenceNumber");
        List multiPageList = delegator.findByAnd("MultiPage", m, orderBy);
        if(multiPageList == null || multiPageList.size() == 0 ) {
            // look in the old printerAssignment
            String printerCode = getPrinterCode( printerAssignment);
            if( printerCode == null || printerCode.isEmpty() ||printerCode.equals("?") ) {
                Map params = new HashMap();
            }
        } else {
            
            Iterator it = multiPageList.iterator();
            // collect the multi pages whose printer was not found
            while ( it.hasNext() ) {
                MultiPageValue mp = (MultiPageValue) it.next();
                if ( mp.getIsHardCopy() || mp.getIsEmailCopy() || mp.getIsFaxCopy() ) {
                  mp.getLong("multiPageCode");
                  String printerCode = getPrinterCode( mp );
                  if(printerCode != null) {
                      PrinterValue printer = 
                          (PrinterValue) dbUtil.getJustOne("Printer", "printerCode", printerCode);
                      if(printer == null) {
                          returnList.add(mp);
                      }
                  }
                }
            }
        }
        return returnList;
    }
    
    /**
     * Tries three sources in order: the entry's own printer code; then its report group, with
     * errors ignored; then the report group of its first related ReportType row. The last lookup
     * is not guarded, so IllegalStateException from getPrinterCode(String) can escape. Every
     * returned code is trimmed, and null means no source gave one.
     */
    public String getPrinterCode( MultiPageValue mpv )
        throws GenericEntityException {
        String printerCode = mpv.getPrinterCode();
        if ( !SimpleChecks.isZeroLength( printerCode )) {
            return printerCode.trim();
        }
        String reportGroup = mpv.getReportGroup();
        if ( !SimpleChecks.isZeroLength( reportGroup)) {
            try {
                printerCode = getPrinterCode( reportGroup );
            } catch ( Exception e ) {}
            if ( printerCode != null ) return printerCode.trim();
        }
        String reportType = mpv.getString("reportType");
        if ( reportType != null ) {
            List l = mpv.getRelatedByAnd(
                "ReportType", 
                MapMaker.get("reportType", reportType));
            if ( l.size() > 0 ) {
                ReportTypeValue rtv = (ReportTypeValue) l.get(0);
                reportGroup = rtv.getString("reportGroup");
                printerCode = getPrinterCode( reportGroup );
            }
        }
        if ( printerCode != null ) printerCode = printerCode.trim();
        return printerCode;
    }
    
    /**
     * Uses the operator's printerAssignmentCode, or 999 when that is null or empty. It looks up
     * PrinterAssignment by that code and the given type through the delegator's cache and returns
     * the first row's printerCode. For example, a blank code with type 3 searches for (999, 3). A
     * missing row or a failed query both end in IllegalStateException.
     */
    public String getPrinterCode( String reportType ) {
        DatabaseUtil.getDatabaseUtil( operator.getDelegator() );
        String printerAssignmentCode = operator.getString("printerAssignmentCode");
        if (printerAssignmentCode == null || printerAssignmentCode.length()==0) printerAssignmentCode = "999";
        GenericDelegator delegator = operator.getDelegator();

        PrinterAssignmentValue printerAssignment = null;

        List printerList = new ArrayList();
        try {
            printerList = delegator.findByAndCache(
                "PrinterAssignment", 
                MapMaker.get("printerAssignmentCode", printerAssignmentCode,"reportType",reportType));
            if ( printerList.size() > 0 ) {
                printerAssignment = (PrinterAssignmentValue) printerList.get(0);
            }
        } catch (Exception e) {}
        if ( printerAssignment == null ) {
                throw new IllegalStateException("Invalid printer assignment " + 
                    printerAssignmentCode + " " + reportType);
        } 
        return printerAssignment.getString("printerCode");        
    }
    
    /**
     * Resolves the code as getPrinterCode(String) does and loads that Printer by primary key. It
     * returns null only when the assignment's printerCode is null.
     */
    public PrinterValue getPrinter( String reportType ) 
    throws GenericEntityException {
        String printerCode = getPrinterCode ( reportType );
        GenericDelegator delegator = getOperator().getDelegator();

        if ( printerCode != null ) {
            Map m = new HashMap();
            m.put("printerCode", printerCode);
            PrinterValue printer = (PrinterValue) delegator.
                findByPrimaryKey("Printer" , m);
            return printer;
        }
        return null;
    }

    /**
     * Asks for report type 3, so a missing assignment throws IllegalStateException.
     */
    public String getShippingPaperPrinterCode( ) {
        return getPrinterCode( "3" );
    }
    
    /**
     * Walks every session attribute except menuMaintenance (any case). Each Page or ScrollingBean
     * first releases what it holds, then is removed from the session. An already invalidated
     * session is logged and the method returns without changes.
     */
    public void cleanSession() {
        System.out.println("Clean session() is called in sessionInfo, may free dirty sales order and purchase order");
        HttpSession session = getSession();
        Enumeration attributeNames = null;
        try {
        attributeNames = session.getAttributeNames();
        }
         catch(IllegalStateException ise){
              System.out.println("cleanSession EXCEPTION: This session: " + session.getId()+" is already invalidated, can not getAttributeNames()");
                return;
            }

        while (attributeNames.hasMoreElements()) {
            String attributeName = (String) attributeNames.nextElement();
            if (!attributeName.equalsIgnoreCase("menuMaintenance")) {
                Object attribute = session.getAttribute(attributeName);
                if (attribute != null) {
                    if (attribute instanceof Page || attribute instanceof ScrollingBean) {
                        if ( attribute instanceof SopPage ) {
                            
                            ((SopPage)attribute).freeDirtyOrder() ;
                                                     
                        } else if ( attribute instanceof PurchaseOrderPage){
                          
                            // The dirty order is kept in a local before the page's freeDirtyOrder
                            // runs, and that reference is what gets removed from CompanyInfo.
                            DirtyPurchaseOrder dirtyOrder  = ((PurchaseOrderPage) attribute).getDirtyOrder();
                            if (dirtyOrder != null) {
                        
                                ((PurchaseOrderPage) attribute).freeDirtyOrder();
                                CompanyInfo companyInfo =
                                    CompanyInfo.getCompanyInfo(getOperator().getDelegator());
                                
                                try {
                                    System.out.println("\n free dirty Order in the PurchaseOrderPage now...");
                                    companyInfo.removeDirtyOrder(dirtyOrder);
                                } catch (GenericEntityException gee) {
                                    System.out.println("in CleanSession(), remove dirty po from companyInfo EXCEPTION");
                                    gee.printStackTrace();
                                }
                            }
                        } 
                        else if ( attribute instanceof VoucherEntryPage) {                        
                            System.out.println("\n free AP Batch in the VoucherEntryPage now...");                        
                            ((VoucherEntryPage) attribute).clearBatch();
                            // Clearing the voucher batch also drops the separate apBatchCode
                            // attribute, so the batch code does not outlive its page.
                            session.removeAttribute("apBatchCode");
                        }

                        System.out.println("REMOVING SESSION: " + session.getId() +
                                           " with AremovePanelTTRIBUTE: " + attributeName + " " +
                                           attribute.getClass().getName());
                        session.removeAttribute( attributeName );
                        
                       }
                  // Runs on the local reference even after the attribute was removed above. An
                  // open entity-list iterator behind the page is closed, and a
                  // GenericEntityException is taken to mean it was already closed.
                  if(attribute instanceof Page){
                       System.out.println("In Session Info Clearing the List Iterators....");

                       Page page =(Page)attribute;
                      if(page.getDataSource() != null && page.getDataSource() instanceof EntityListIteratorDataSource){
                       EntityListIteratorDataSource iterator = (EntityListIteratorDataSource)page.getDataSource();
                       try{
                           iterator.closeIterator();
                           System.out.println("Iterator Closed Successfully.");
                        }
                       catch(GenericEntityException ex){
                              System.out.println("Iterator Closed Already.");
                       }
                      }
                   }
                }
            }
        }
    }    
    
    //free the dirty order ONLY held by the SopPage and the PurchaseOrderPage.
    public void freeDirtyOrder() {
        // Frees orders held by SopPage and PurchaseOrderPage attributes without removing any
        // attribute or touching CompanyInfo's dirty-order list. It returns quietly when there is
        // no session or the session is already invalidated.
        HttpSession session = getSession();
        if (session == null) {
            return;
        }
        Enumeration attributeNames = null;
        try {
            attributeNames = session.getAttributeNames();
                   
        } catch (IllegalStateException isse) {
                System.out.println("\n\nthis session: " + session.getId() +" has already invalidated. will not free any dirty order from it!");
        }
        if (attributeNames == null) {
            return;
        }
            
        while (attributeNames.hasMoreElements()) {
            String attributeName = (String) attributeNames.nextElement();
            if (!attributeName.equalsIgnoreCase("menuMaintenance")) {
                Object attribute = session.getAttribute( attributeName );
  
                if (attribute != null) {
                    if (attribute instanceof Page || attribute instanceof ScrollingBean ) {
                        if (attribute instanceof SopPage) {                            
                            ((SopPage)attribute).freeDirtyOrder() ;                                  
                        }                        
                        else if (attribute instanceof PurchaseOrderPage){
                            ((PurchaseOrderPage) attribute).freeDirtyOrder() ;         
                            System.out.println("\n in sessionInfo, Free dirty Order in the PurchaseOrderPage now...,sessionId: "+getSessionId());
                        }
                    }
                }
            }
        }
    }
    
    /**
     * True when this session id appears in CompanyInfo's session list, where each map must hold a
     * SessionInfo under sinfo. False when no operator is set.
     */
    public boolean isLive(){
       
        if (getOperator() != null) {
            CompanyInfo companyInfo =
                CompanyInfo.getCompanyInfo(getOperator().getDelegator());
            final List<Map> foundSessions = companyInfo.getSessions().getSessionObjectsAsList();
             SessionInfo loopSess = null;
            for ( Map sessMap : foundSessions ) {
                    loopSess = (SessionInfo)sessMap.get("sinfo");
                    if(loopSess.getSessionId().equals(this.getSessionId()))
                       return true;
            } 
         }

        return false;
    }    
    /**
     * Has no effect; the size is recomputed on each getSessionListSize call.
     */
    public void setSessionListSize(String l) { 
        return;
    }
    // total list size of the pages and scrolling beans held in the session
    public String getSessionListSize() {  
        // Adds up getListSize over Page and ScrollingBean attributes, skipping menuMaintenance,
        // and returns the total as a decimal string. For example, a Page holding 120 and a
        // ScrollingBean holding 30 give 150. The session must still be valid, since
        // getAttributeNames throws IllegalStateException on an invalidated one.
        long total = 0;
        HttpSession session = getSession();
        Enumeration attributeNames = session.getAttributeNames();
        while (attributeNames.hasMoreElements()) {
            String attributeName = (String) attributeNames.nextElement();
            if (!attributeName.equalsIgnoreCase("menuMaintenance")) {
                Object attribute = session.getAttribute( attributeName );
  
                if (attribute != null) {
                    if (attribute instanceof Page ) {
                        total += ((Page)attribute).getListSize();
                    } else if ( attribute instanceof ScrollingBean ) {
                        total += ((ScrollingBean)attribute).getListSize();
                    }
                }
            }
        }
        Long tmp = new Long(total);
        return tmp.toString();
    }

    /**
     * Read by getMultiPagePrinterCode.
     */
    public MultiPageValue getMultiPage() {
        return multiPage;
    }

    public void setMultiPage(MultiPageValue multiPage) {
        this.multiPage = multiPage;
    }

    /**
     * Cleans every registered panel, logging null entries, then starts a fresh map so no ids stay
     * registered.
     */
    public void cleanAllPanels() {
        Iterator it = panelInfo.values().iterator();
        while ( it.hasNext() ) {
            PanelSessionInfo panelSessionInfo = (PanelSessionInfo) it.next();
            if ( panelSessionInfo == null ) {
                System.out.println("No panel registered for this ID");
            } else {
                panelSessionInfo.clean();
            }
        }        
        panelInfo = new HashMap();
    }
    
    /**
     * Replaces any panel already registered under this id, and does not clean the old one.
     */
    public PanelSessionInfo registerPanel( Integer uniquePanelId ) {
        PanelSessionInfo panelSessionInfo = new PanelSessionInfo(uniquePanelId.intValue());
        panelInfo.put( uniquePanelId, panelSessionInfo );
        return panelSessionInfo;
    }
    /**
     * Cleans the panel if one is registered, then removes the id; an unknown id is only logged.
     */
    public void removePanel( Integer uniquePanelId  ) {
        PanelSessionInfo panelSessionInfo = (PanelSessionInfo) panelInfo.get( uniquePanelId );
        if ( panelSessionInfo == null ) {
            System.out.println("No panel registered for this ID");
        } else {
            panelSessionInfo.clean();
        }
        panelInfo.remove( uniquePanelId  );
    }
    
    /**
     * Registers the panel on first use, so it never returns null.
     */
    public PanelSessionInfo getPanelSessionInfo( Integer uniquePanelId ) {
        PanelSessionInfo panelSessionInfo = (PanelSessionInfo) panelInfo.get( uniquePanelId );
        if ( panelSessionInfo == null ) {
            panelSessionInfo = registerPanel( uniquePanelId );
        }
        return panelSessionInfo;
    }
    
    /**
     * Registers the panel if needed, then reads it back from the map before storing the value.
     */
    public void setAttribute(Integer uniquePanelId , String key, Object value) {
        PanelSessionInfo panelSessionInfo = (PanelSessionInfo) panelInfo.get( uniquePanelId );
        if ( panelSessionInfo == null ) {
            registerPanel( uniquePanelId );
        }
        
         panelSessionInfo = (PanelSessionInfo) panelInfo.get( uniquePanelId );
        
        if(panelSessionInfo !=null){
            System.out.println("setting attribute");
        
            panelSessionInfo.put( key, value );
        }
    }
    
    /**
     * Does not register a panel; an unregistered id gives null.
     */
    public Object getAttribute(Integer uniquePanelId , String key) {
        Object obj = null;
        PanelSessionInfo panelSessionInfo = (PanelSessionInfo) panelInfo.get( uniquePanelId );
        if(panelSessionInfo != null){
            System.out.println("getting attribute");
        
            obj = panelSessionInfo.get( key );
        }
        return obj;
    }
    
    /**
     * Does nothing when the panel id is not registered.
     */
    public void removeAttribute(Integer uniquePanelId ,String key) {
        PanelSessionInfo panelSessionInfo = (PanelSessionInfo) panelInfo.get( uniquePanelId );
        if(panelSessionInfo != null){
            System.out.println("removing attribute");
        
            panelSessionInfo.remove( key );
        }
    }    
}
