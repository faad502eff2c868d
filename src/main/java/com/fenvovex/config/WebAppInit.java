/*
 * Initialises a webapp when the filter starts. After the parent filter's init, it reads the
 * DCS3APP and WEBSITE flags, registers per-delegator caches and a file-system document store, and
 * publishes shared helpers as servlet-context attributes: field and input lengths, company info,
 * the database utility, a session registry and a run list. DCS3 apps also get their real paths set
 * and may load initial data, while website apps load their Webapp row by WEBSITE-ID. Company
 * query-count settings are then pushed into the delegator by reflection, a fax log line and
 * version details are recorded, and a start-up email can be sent. Many steps catch and print their
 * own failures so start-up carries on.
 */
package com.fenvovex.config;

import com.fenvovex.doc.DocumentStore;
import com.fenvovex.doc.FileSystemDocumentStore;
import com.fenvovex.page.util.SendEmailPage;
import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.rules.OperatorValue;
import com.fenvovex.rules.WebControlValue;
import com.fenvovex.rules.WebappValue;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.FieldLength;
import com.fenvovex.util.InputLength;
import com.fenvovex.util.LocalizationUtils;
import com.fenvovex.util.RunitList;
import com.fenvovex.util.SessionInfo;
import com.fenvovex.util.Sessions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.FilterConfig;
import javax.servlet.ServletException;

import org.ofbiz.base.util.Debug;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.service.GenericDispatcher;
import org.ofbiz.service.GenericServiceException;
import org.ofbiz.webapp.control.ContextFilter;

public class WebAppInit extends ContextFilter {
    /**
     * Tag passed to Debug.logInfo when initial data loading is skipped.
     */
    public static final String module = WebAppInit.class.getName();

    public void init(FilterConfig config) throws ServletException {
        super.init(config);
        // The DCS3APP and WEBSITE flags count as set only for the text true, trimmed and in any
        // case, so " TRUE " enables a flag while a missing parameter or "yes" does not.
        String dcs3App = config.getInitParameter("DCS3APP");
        boolean isDcs3App = false;
        String websiteApp = config.getInitParameter("WEBSITE");
        boolean isWebsiteApp = false;
        if (websiteApp != null && websiteApp.trim().equalsIgnoreCase("true")) {
            isWebsiteApp = true;
        }
        System.out.println("CONFIG PARAMS" + config.getInitParameterNames());
        // Prints every init parameter name with its value to standard output.
        Enumeration en = config.getInitParameterNames();
        String x;
        while (en.hasMoreElements()) {
            x = (String) en.nextElement();
            System.out.println("NAME: " + x + " VALUE " + config.getInitParameter(x));
        }
        if (dcs3App != null && dcs3App.trim().equalsIgnoreCase("true")) {
            isDcs3App = true;
        }
        System.out.println("DCS3APP: " + dcs3App + " " + isDcs3App);
        // The delegator and dispatcher are read from servlet-context attributes after super.init
        // has run, and every per-delegator lookup below is keyed on this delegator.
        GenericDelegator delegator = (GenericDelegator)config.getServletContext().getAttribute("delegator");
        GenericDispatcher dispatcher = (GenericDispatcher)config.getServletContext().getAttribute("dispatcher");
        // These static caches are filled before any CompanyInfo or DatabaseUtil getter below is
        // called for this delegator.
        CompanyInfo.addCompanyInfoToCache(delegator);
        DatabaseUtil.addDatabaseUtilToCache(delegator);
        LocalizationUtils.addLocalizationUtilsToCache(delegator);
        CompanyInfo.getCompanyInfo(delegator).setOsType();
        DocumentStore documentStore = new FileSystemDocumentStore(delegator);
        // addDocumentStoreToCache keeps the first store registered under a delegator name, so if a
        // store already exists for this name, this new FileSystemDocumentStore is discarded and
        // getDocumentStore keeps returning the earlier one.
        DocumentStore.addDocumentStoreToCache(delegator, documentStore);
        try {
            // A failure here is printed and start-up carries on without the user-defined entities.
            DatabaseUtil.getDatabaseUtil(delegator).addUserDefinedEntities();
        } catch (GenericEntityException e) {
            System.out.println("ERROR CREATING USER DEFINED ENTITIES");
            e.printStackTrace();
        }
        this.config.getServletContext().setAttribute("fieldLength", new FieldLength(delegator));
        this.config.getServletContext().setAttribute("inputLength", new InputLength(delegator));
        this.config.getServletContext().setAttribute("companyInfo", CompanyInfo.getCompanyInfo(delegator));
        this.config.getServletContext().setAttribute("databaseUtil", DatabaseUtil.getDatabaseUtil(delegator));
        try {
            // webSessionInfo is published only when a web control exists and has a related
            // Operator; any exception in this lookup is printed and leaves the attribute unset.
            WebControlValue webControl = CompanyInfo.getCompanyInfo(delegator).getWebControl();
            if (webControl != null) {
                OperatorValue operator = (OperatorValue)webControl.getRelatedOne("Operator");
                if (operator != null) {
                    SessionInfo webSessionInfo = new SessionInfo(operator, "WEB_OPER");
                    this.config.getServletContext().setAttribute("webSessionInfo", webSessionInfo);
                }
            }
        } catch (Exception e) {
            System.out.println("ERROR " + e.getMessage());
            e.printStackTrace();
        }
        // The same DatabaseUtil is published under both databaseUtil and dbUtil, and it receives
        // the dispatcher here.
        this.config.getServletContext().setAttribute("dbUtil", DatabaseUtil.getDatabaseUtil(delegator));
        DatabaseUtil.getDatabaseUtil(delegator).setDispatcher(dispatcher);
        if (isDcs3App) {
            // The path is the context root with exactly one trailing separator: a root of
            // /srv/app/ becomes /srv/app through File and then /srv/app/ again. Both setters run
            // only for DCS3 apps.
            DatabaseUtil.getDatabaseUtil(delegator).setRealPath(new File(config.getServletContext().getRealPath("/")) + File.separator);
        }
        if (isDcs3App) {
            DatabaseUtil.getDatabaseUtil(delegator).setDcs3RealPath(new File(config.getServletContext().getRealPath("/")) + File.separator);
        }
        System.out.println("DCS3 APP: " + DatabaseUtil.getDatabaseUtil(delegator).getDcs3RealPath());
        // One Sessions instance is shared, so the context attribute and companyInfo hold the same
        // object.
        Sessions sessions = new Sessions();
        this.config.getServletContext().setAttribute("sessions", sessions);
        CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(delegator);
        companyInfo.setSessions(sessions);
        this.config.getServletContext().setAttribute("runitList", new RunitList(config.getServletContext().getRealPath("/WEB-INF/web.xml")));
        // The else binds to the inner if, so for a DCS3 app InitData runs when the INIT-DATA
        // system property is absent or equals true (trimmed, any case). For example,
        // INIT-DATA=false only logs and skips it. Non-DCS3 apps never reach InitData.
        if (isDcs3App) if (System.getProperty("INIT-DATA") != null && !System.getProperty("INIT-DATA").trim().equalsIgnoreCase("true")) Debug.logInfo("NOT RUNNING INIT-DATA", module); else {
            try {
                new InitData(delegator);
            } catch (GenericEntityException e) {
                System.out.println("ERROR " + e.getMessage());
                e.printStackTrace();
            }
            catch (GenericServiceException gse) {
                System.out.println("ERROR " + gse.getMessage());
                gse.printStackTrace();
            }
        }
        if (isWebsiteApp) {
            // WEBSITE-ID must be a numeric string when WEBSITE is true, because the Long
            // constructor parses it outside any try block. The matching Webapp row is initialised
            // with the servlet context and is published as the webapp attribute even when its init
            // throws.
            Long webappId = new Long(config.getInitParameter("WEBSITE-ID"));
            WebappValue webapp = (WebappValue)DatabaseUtil.getDatabaseUtil(delegator).getJustOne("Webapp", "webappId", webappId);
            try {
                webapp.init(this.config.getServletContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.config.getServletContext().setAttribute("webapp", webapp);
        }
        System.out.println("REAL PATH: " + config.getServletContext().getRealPath("/WEB-INF"));
        System.out.println("REAL PATH IN DBUTIL: " + DatabaseUtil.getDatabaseUtil(delegator).getRealPath("/"));
        System.out.println("OS " + System.getProperties().getProperty("os.name"));
        DatabaseUtil databaseUtil = DatabaseUtil.getDatabaseUtil(delegator);
        // the query count setters are applied by reflection, only when the delegator provides them
        try {
            Class gd = Class.forName("org.ofbiz.entity.GenericDelegator");
            Method methods[] = gd.getMethods();
            // Each public delegator method is scanned by name. A match looks up the setter with
            // its primitive parameter type (boolean or int) and invokes it with the company value,
            // which autoboxes into the argument array. If the delegator class has none of these
            // names, nothing is called; the first exception stops the scan and is printed.
            for (int i = 0; i < methods.length; i++) {
                if (methods[i].getName().equals("setWatchQueryCount")) {
                    Class[] classArray = new Class[1];
                    classArray[0] = Boolean.TYPE;
                    Method setWatchQueryCount = gd.getMethod("setWatchQueryCount", classArray);
                    Object[] objectArray = new Object[1];
                    objectArray[0] = companyInfo.getWatchQueryCount();
                    setWatchQueryCount.invoke(delegator, objectArray);
                }
                if (methods[i].getName().equals("setQueryCountMax")) {
                    Class[] classArray = new Class[1];
                    classArray[0] = Integer.TYPE;
                    Method setQueryCountMax = gd.getMethod("setQueryCountMax", classArray);
                    Object[] objectArray = new Object[1];
                    objectArray[0] = companyInfo.getQueryCountMax();
                    setQueryCountMax.invoke(delegator, objectArray);
                }
                if (methods[i].getName().equals("setQueryCountDelay")) {
                    Class[] classArray = new Class[1];
                    classArray[0] = Integer.TYPE;
                    Method setQueryCountMax = gd.getMethod("setQueryCountDelay", classArray);
                    Object[] objectArray = new Object[1];
                    objectArray[0] = companyInfo.getQueryCountDelay();
                    setQueryCountMax.invoke(delegator, objectArray);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            // Prints the three query-count values from company info after they were applied.
            System.out.println("\n\n\n\n\n");
            System.out.println("DO WATCH: C " + companyInfo.getWatchQueryCount());
            System.out.println("DO MAX: C " + companyInfo.getQueryCountMax());
            System.out.println("DO DELAY: C " + companyInfo.getQueryCountDelay());
            System.out.println("\n\n\n\n\n");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The fax log line is written only when the modem faxing method is configured; when the
        // fax log is null, an error is printed instead.
        if (companyInfo.getIsModemFaxingMethod()) {
            if (companyInfo.getFaxLog() != null) {
                companyInfo.faxLogLine("\nFAX LOG STARTED: " + new Date() + "\n");
            } else {
                System.out.println("ERROR: Can't create fax log file...");
            }
        }
        try {
            // version.properties is read from WEB-INF under the DatabaseUtil real path, and its
            // version and release, plus the start time, become context attributes.
            InputStream is = new FileInputStream(databaseUtil.getRealPath("WEB-INF/version.properties"));
            Properties prop = new Properties();
            prop.load(is);
            is.close();
            this.config.getServletContext().setAttribute("version", prop.getProperty("version"));
            this.config.getServletContext().setAttribute("release", prop.getProperty("release"));
            this.config.getServletContext().setAttribute("starttime", new Date());
            if (companyInfo.isEmailErrors()) {
                // Example: a company name of " Shop " gives the subject DCS3 Start: Shop and a
                // body starting "Shop started on", followed by Version and Release lines.
                String body = companyInfo.getCompanyName().trim() + " started on " + new Date() + "\n" + "Version: " + prop.getProperty("version") + "\n" + "Release: " + prop.getProperty("release");
                SendEmailPage emailPage = new SendEmailPage();
                emailPage.setSendFrom(companyInfo.getEmailContact());
                emailPage.setDelegator(delegator);
                emailPage.setBetaSupportEmailAddresses();
                emailPage.setSubject("DCS3 Start: " + companyInfo.getCompanyName().trim());
                emailPage.setMessage(body);
                emailPage.setMailServerSettings(companyInfo.getEmailServerSettings());
                emailPage.sendEmail();
            }
        } catch (GenericEntityException ex) {
            ex.printStackTrace();
        }
        catch (FileNotFoundException ex) {
            // A missing version.properties only prints this notice, so the version, release and
            // starttime attributes stay unset and no start-up email is sent. This catch must come
            // before the IOException one because FileNotFoundException is its subclass.
            System.err.println("YOU HAVE NOT version.properties FILE...");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
