/*
 * Repairs and seeds database rows each time an InitData is constructed. The constructor runs a
 * fixed sequence of steps against the delegator it is given: it raises sequence values, fills
 * blank flags and codes with defaults, replaces zero or null ids with fresh sequence numbers, and
 * upserts reference rows such as report types, document types, service definitions and menu items.
 * It also widens listed columns and installs a PostgreSQL trigger through a lazily built OFBiz
 * DatabaseUtil. Shared state is limited to the delegator, the project DatabaseUtil and that lazy
 * OFBiz helper. Later steps rely on rows that earlier steps create, so the call order in the
 * constructor matters.
 */
package com.fenvovex.config;

import com.fenvovex.doc.DocumentStore;
import com.fenvovex.rules.BankValue;
import com.fenvovex.rules.BaseValue;
import com.fenvovex.rules.BomDetailValue;
import com.fenvovex.rules.CatalogNodeValue;
import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.rules.ContactValue;
import com.fenvovex.rules.ContactWebsiteValue;
import com.fenvovex.rules.CountryStateValue;
import com.fenvovex.rules.CountryValue;
import com.fenvovex.rules.CustomerCreditCardValue;
import com.fenvovex.rules.CustomerValue;
import com.fenvovex.rules.DivisionValue;
import com.fenvovex.rules.DocumentTypeValue;
import com.fenvovex.rules.GlFinancialReportHeaderValue;
import com.fenvovex.rules.GlFinancialReportValue;
import com.fenvovex.rules.ItemValue;
import com.fenvovex.rules.ManufacturerValue;
import com.fenvovex.rules.MenuItemValue;
import com.fenvovex.rules.OperatorValue;
import com.fenvovex.rules.PaymentGatewayTypeValue;
import com.fenvovex.rules.PromotionTypeValue;
import com.fenvovex.rules.ReportInfoValue;
import com.fenvovex.rules.ReportTypeValue;
import com.fenvovex.rules.SalesOrderHeaderValue;
import com.fenvovex.rules.ServiceDefinitionValue;
import com.fenvovex.rules.ShipToValue;
import com.fenvovex.rules.ShipViaValue;
import com.fenvovex.rules.TermsValue;
import com.fenvovex.rules.ThemeValue;
import com.fenvovex.rules.Uom;
import com.fenvovex.rules.WarehouseValue;
import com.fenvovex.rules.WebContentValue;
import com.fenvovex.rules.WebappValue;
import com.fenvovex.rules.WebsiteRedirectValue;
import com.fenvovex.rules.WebsiteValue;
import com.fenvovex.util.Country;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.MapMaker;
import com.fenvovex.util.SimpleChecks;
import com.fenvovex.util.State;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.base.util.Debug;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;
import org.ofbiz.entity.condition.EntityComparisonOperator;
import org.ofbiz.entity.condition.EntityConditionList;
import org.ofbiz.entity.condition.EntityExpr;
import org.ofbiz.entity.condition.EntityJoinOperator;
import org.ofbiz.entity.condition.EntityOperator;
import org.ofbiz.entity.util.EntityListIterator;
import org.ofbiz.service.GenericServiceException;

/**
 * Holds no data of its own beyond three helpers. Building an instance runs the whole repair
 * sequence at once, so constructing one writes to the database. The other public methods can also
 * be called on their own after construction.
 */
public class InitData
{

    /**
     * Used as the log category for Debug.logImportant and Debug.logError in expandDBFields and
     * runSql.
     */
    public static final String module = InitData.class.getName();
    /**
     * OFBiz entity group name. expandDBFields uses it to fetch the model entities to resize, and
     * getOfbizDbUtil uses it to find the helper (datasource) name. It is a public static field, so
     * if it is reassigned, the next lazy creation in getOfbizDbUtil binds to a different group.
     */
    public static String groupName = "com.fenvovex"; //ofbiz group
    

    /**
     * Set once in the constructor. Every lookup, create, store and sequence call in the class goes
     * through it.
     */
    private  GenericDelegator delegator;
    
    /**
     * Project helper obtained from the delegator. Used for the getJustOne single-row lookups and
     * for addToConditionString, which turns a pipe-separated value list into entity conditions.
     */
    private DatabaseUtil databaseUtil;
    /**
     * Stays null until getOfbizDbUtil first builds it. expandDBFields and runSql then share the
     * same instance.
     */
    private org.ofbiz.entity.jdbc.DatabaseUtil ofbizDbUtil;
    
    
    /**
     * Performs the whole repair when called. Every GenericEntityException that a step does not
     * catch itself propagates out of the constructor and skips the steps after it. The steps that
     * wrap their work in try/catch (redirects, order ids, item ids, warehouse flags,
     * manufacturers, GL titles, access keys, contact websites) print the error and let the
     * sequence go on.
     */
    public InitData(   
          GenericDelegator  delegator
            )
            throws GenericEntityException , GenericServiceException
    {
        
        this.delegator = delegator;
        
         
        // Must be assigned before any step runs, because most steps use it for lookups or
        // condition building.
        databaseUtil = DatabaseUtil.getDatabaseUtil(  delegator );
       


    Debug.log("FIX TABLE SEQUENCES" );
    // Runs first so that the sequence rows are raised before any later step calls getNextSeqId.
    // Without this, ids handed out below could start below values already present in
    // TableSequence.
    checkTableSequence();
    
         Debug.log("Add promotion types");
         // Seeds the single promotion type row; it does not touch one that already exists.
         addPromotionTypes();
         
       Debug.log("FIX OPERATORS" );
       // Sets operator status before fixOperatorId reassigns operator ids further down. Both steps
       // query the Operator entity independently.
       fixOperatorStatus();
       
        Debug.log("Set Theme" );
       // Rewrites the default theme's style fields on every construction, so manual edits to those
       // fields do not survive a restart.
       themeSet();
       
       Debug.log("Set Reports" );
       // Creates or refreshes report types. Must run before fixReportTypePurge, which looks up
       // shipperPrint and invoicePrint, two of the types created here.
       reportSet();
       
       Debug.log("Set Menus" );
       // Remaps menu item urls from their unixRunLine text, then adds and removes several web-only
       // items.
       menuSet();

       Debug.log("Set UOMs" );
       // Upserts the Units rows from the unit map that CompanyInfo supplies.
       uomSet();
       
       
       
       Debug.log("Fix Division Id's" );
       // This block and the ones that follow give rows with a zero, negative or null id a new
       // value from the entity's sequence. Running them after checkTableSequence keeps the new ids
       // above the values raised there.
       fixDivision();
       
       
       
       Debug.log("Fix Contact Id's" );
       fixContact();

       
       
       
       Debug.log("Fix Item Id's" );
       fixItem();
       
       Debug.log("Set Order Id's" );
       // Uses a streaming iterator rather than a full list, so large SalesOrderHeader tables are
       // not loaded into memory at once.
       setSalesOrderHeaderId();
       
       
       Debug.log("Fix Customer Credit Card Id's" );
       fixCustomerCreditCardId();
       
        Debug.log("Fix Operator Id's" );
        fixOperatorId();

        Debug.log("Fix Bank Account Types" );
        fixBankAccountType();
        
        Debug.log("Fix MultiPage reportTypes" );
        // Maps single-letter MultiPage report types to the report type names that reportSet
        // registers.
        fixMultiPageReportType();
        
        Debug.log("Expand specific db fields to match entitymodel.xml" );
 
        // Widens the listed columns through the OFBiz DatabaseUtil. Any failure is logged inside
        // and does not stop the constructor.
        expandDBFields();
        // Only executes on PostgreSQL; runSql returns early on other databases.
        addPostgresTriggers();
        
        Debug.log("Fix Ship Via / Carriers" );
        // Links ShipVia rows for the listed shipper codes to Carrier rows, creating a carrier when
        // none exists.
        fixShipViaCarriers();
        
        
        Debug.log("Check Document Types" );
        // Upserts the file-suffix-to-content-type table. Existing rows get their type name and
        // content type refreshed.
        checkDocumentTypes();
        
        Debug.log("Fix Ship To" );
        fixShipToAddress();  
        
        Debug.log("Fix Fax Control" );
        fixFaxControl();  
        
        Debug.log("Fix Tax Authority" );
        fixTaxAuthority();
        
        Debug.log("Add Service Definitions" );
        // Adds missing ServiceDefinition rows by name, unlocked.
        checkServiceDefinitions();
        
        Debug.log("Load Payment Gateway Types" );
        loadPaymentGatewayTypes();
        
        Debug.log("Fix Terms" );
        fixTermsId();

        Debug.log("Set Defualt Report Type Purge" );
        // Depends on reportSet having already created shipperPrint and invoicePrint. Otherwise the
        // query finds nothing to default.
        fixReportTypePurge();
       
        Debug.log("Create Web App" );
        // Creates one Webapp row with id 1 and attaches every website to it, but only when no
        // Webapp exists yet.
        checkForWebapp();
        
        Debug.log("Fix WebSite" );
        // Defaults the websiteId of catalogs and categories that have none to 1.
        fixWebsites();
        
          Debug.log("Fix AddressTypes" );
         fixAddressTypes();
               
         Debug.log("Fix Custoemr Statement Send Method" );
         fixCustomerStatementSendMethod();
          Debug.log("Fix Customer Id's" );
         // Runs after fixCustomerStatementSendMethod and fixAddressTypes. Those steps write to
         // Customer rows that this step may then renumber.
         fixCustomerId();
         
         Debug.log("Fix Web Content last modfied" );
         fixWebContent();
         
         Debug.log("Fix CatalogNode include in sitemap" );
         // Sets includeInSitemap to 1 where it is null.
         fixCatalogNode();
         
         Debug.log("Fix Report Type" );
         updateReportType();
         
         Debug.log("Fix BOM Detail Component ITEM Whs if null" );
         fixBOMDetailWarehouse();
         
          Debug.log("FIX Manufacturer in Item" );
         // Copies manufacturer ids into items whose manufacturer code text matches a Manufacturer
         // row.
         fixItemManufacturer();
         
           Debug.log("FIX AccessKeys" );
         // Seeds access key types before the keys that reference them.
         fixAccessKeys();
         
         Debug.log("Fix ReDirects" );
         fixRedirects();
         
         Debug.log("Fix Warehouse Active Flag" );
         fixWarehouseActiveFlag();
         
         Debug.log("Fix GlFinancialReport titleLevel THREE FOUR FIVE SIX" );
         fixGlFinancialReportTitleLevel();
         
         Debug.log("Fix Country table" );
         fixCountry();
         
         Debug.log("createContactWebsite" );
         createContactWebsite();
         
         Debug.log("Fix PO Control" );
         fixPOControl();
         
         Debug.log("Populate Country State" );
         // Last step. Upserts US states from State.getStateMap and a fixed list of Canadian
         // provinces.
         populateCountryState();
         
        Debug.log("Done with INIT-DATA" );
        
    }
    
    
   /**
    * Looks up each country's numeric id by its code, then upserts one CountryState row per state
    * or province. Rerunning it is harmless because createOrUpdateCountryState updates instead of
    * duplicating. If Country.getCountry returns null for either code, the getLong call throws and
    * the constructor stops here.
    */
   public void populateCountryState()
   throws GenericEntityException
    {
       
        //US States
            CountryValue country = Country.getCountry(delegator,"US");
            Long countryId = country.getLong("countryId");
       
            // The state map is keyed by state code with the description as the value. Both are
            // cast to String when read below.
            Map m =  State.getStateMap();
            Iterator it = m.keySet().iterator();
            while (it.hasNext())
            {
                String stateCode = (String)it.next();
                String description = (String)m.get(stateCode);
                createOrUpdateCountryState(countryId,stateCode,description);
            }
        
            
        //Canadian Provinces
            country = Country.getCountry(delegator,"CA");
            // Reuses countryId for the second country. Each call below passes a fixed code and an
            // upper-case description.
            countryId = country.getLong("countryId");
            createOrUpdateCountryState(countryId,"AB","ALBERTA");
            createOrUpdateCountryState(countryId,"BC","BRITISH COLUMBIA");
            createOrUpdateCountryState(countryId,"MB","MANITOBA");
            createOrUpdateCountryState(countryId,"NB","NEW BRUNSWICK");
            createOrUpdateCountryState(countryId,"NL","NEWFOUNDLAND AND LABRATOR");
            createOrUpdateCountryState(countryId,"NT","NORTHWEST TERRITORIES");
            createOrUpdateCountryState(countryId,"NS","NOVA SCOTIA");
            createOrUpdateCountryState(countryId,"NU","NUNAVUT");
            createOrUpdateCountryState(countryId,"ON","ONTARIO");
            createOrUpdateCountryState(countryId,"PE","PRINCE EDWARD ISLAND");
            createOrUpdateCountryState(countryId,"QC","QUEBEC");
            createOrUpdateCountryState(countryId,"SK","SASKATCHEWAN");
            createOrUpdateCountryState(countryId,"YT","YUKON");
    }
    
    /**
     * Creates the (countryId, stateCode) row when missing; otherwise overwrites only its
     * description. Example: ("US id", "TX", "TEXAS") on an existing row sets description to
     * "TEXAS" and leaves the key fields as they are.
     */
    public void createOrUpdateCountryState(Long countryId,String stateCode,String description)
    throws GenericEntityException
    {
        // Holds only the two key fields at first, so the findByPrimaryKey below searches by the
        // full composite key.
        Map m = new HashMap();
        m.put("countryId",countryId);
        m.put("stateCode",stateCode);
        CountryStateValue countryState = (CountryStateValue)delegator.findByPrimaryKey("CountryState",m);
        if (countryState==null)
        {
            // Adding description to the same map turns the key map into the full field set for the
            // new row.
            m.put("description",description);
            countryState = (CountryStateValue)delegator.create("CountryState",m);
         
        }else
        {//update
            
           // Cleared so that the map passed to storeByCondition sets only the description and
           // never rewrites the key fields.
           m.clear();
            m.put("description",description);

            List l = new LinkedList();
             
            l.add(new EntityExpr("countryId", EntityOperator.EQUALS, countryId));
            l.add(new EntityExpr("stateCode", EntityOperator.EQUALS, stateCode));
            // The AND of both key fields limits the update to exactly the row found above.
            EntityConditionList ecl = new EntityConditionList (l, EntityJoinOperator.AND );
           delegator.storeByCondition("CountryState",m,ecl,true);

        }
        
        
    }
    
    /**
     * Gives contacts with a usable password a ContactWebsite link to one website. The site is the
     * first one by websiteId whose name is not "TEST SITE". The outer block runs only when more
     * than one such website exists, so with exactly one site nothing is created.
     */
    public void createContactWebsite()
    throws GenericEntityException
    {
        Map m = null;
        
        
            //first website that is not the test site
           EntityExpr expr = new EntityExpr("name",EntityOperator.NOT_EQUAL,"TEST SITE");
            List orderBy = new LinkedList();
            // Orders by websiteId so that l.get(0) below is the lowest-numbered qualifying site.
            orderBy.add("websiteId");
            List l = delegator.findByCondition("Website",expr,null,orderBy);
            if (l.size() > 1)
            {
                WebsiteValue website = (WebsiteValue) l.get(0);
                List conditions = new LinkedList();
                // The four NOT_EQUAL conditions drop contacts with a null, empty, single-space or
                // particular literal password on the database side.
                conditions.add(new EntityExpr("password", EntityOperator.NOT_EQUAL, null));
                conditions.add(new EntityExpr("password", EntityOperator.NOT_EQUAL, ""));
                conditions.add(new EntityExpr("password", EntityOperator.NOT_EQUAL, " "));
                conditions.add(new EntityExpr("password", EntityOperator.NOT_EQUAL, "an0nym0u5"));
                EntityConditionList finalConditions = new EntityConditionList(conditions, EntityJoinOperator.AND);
                
                
                EntityListIterator eli = null;
                try
                {
                    // Streams contacts instead of loading them all. The iterator is closed in the
                    // finally block even when a create fails.
                    eli = delegator.findListIteratorByCondition("Contact", finalConditions, null, null);
                    m = new HashMap();
                    ContactValue contact = null;
                    while ((contact = (ContactValue) eli.next()) != null)
                    {
                        String password = contact.getString("password");
                        // Checks again in Java after trimming. This also excludes passwords made
                        // of several spaces, which the database conditions above let through.
                        if (password != null && password.trim().length() > 0)
                        {
                            // The map is reused: cleared and refilled with the link key on every
                            // pass, then extended with the remaining fields only when a new row is
                            // needed.
                            m.clear();
                            m.put("contactId", contact.get("contactId"));
                            m.put("websiteId", website.get("websiteId"));

                            // Reuses l, the website list, for the link lookup. That is harmless
                            // because the chosen website was already taken from it.
                            l = delegator.findByAnd("ContactWebsite", m);
                            // Creates a link only when none exists for this contact and site, so
                            // repeated runs do not duplicate links.
                            if (l.size() == 0)
                            {
                                System.out.println("CREATING CONTACT WEBSITE " + contact.get("emailAddress"));
                                //create value
                                m.put("contactWebsiteId", delegator.getNextSeqId("ContactWebsite"));
                                m.put("customerId", new Long(0));//no customer by dfault
                                m.put("password", contact.get("password"));
                                m.put("registered", "Y");
                                ContactWebsiteValue contactWebsite = (ContactWebsiteValue) delegator.create("ContactWebsite", m);

                            }

                        }
                    }
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    if (eli != null)
                    {
                        eli.close();
                    }
                }

            }
    }
    
    
    
    
    /**
     * Sets activeFlag to "Y" on warehouses where it is empty. All warehouses are loaded into
     * memory at once. A failure on one row stops the loop, prints, and lets the constructor
     * continue.
     */
    public void fixWarehouseActiveFlag()
    throws GenericEntityException
    {
         try
        {
            List warehouses = delegator.findAll("Warehouse");
            for (int i=0;i<warehouses.size();i++)
            {
                WarehouseValue wh = (WarehouseValue)warehouses.get(i);
                // getStringBlankIfNull lets a null flag and an empty one take the same zero-length
                // path.
                if (wh.getStringBlankIfNull("activeFlag").length() == 0)
                {
                    wh.set("activeFlag", "Y");
                    wh.store();
                }
            }
      }catch (Exception e)
      {
          System.out.println("ERRROR UPDATED warehouse activeFlag");
          e.printStackTrace();
      }
    
    
    }
    
    /**
     * Delegates the whole country repair to Country.fixCountry with this delegator.
     */
    public void fixCountry()
    throws GenericEntityException
    {
         Country.fixCountry(delegator);
    }

    /**
     * Creates promotion type 1 with its identifier and implementing class if it is absent. An
     * existing row with that id is left as it is, even if its fields differ.
     */
    public void addPromotionTypes()
    throws GenericEntityException
    {
        DatabaseUtil dbUtil = databaseUtil;


        // getJustOne by primary key value. A null result is the only trigger for creation.
        PromotionTypeValue ptv = (PromotionTypeValue)dbUtil.getJustOne("PromotionType","promotionTypeId",new Long(1));
        if (ptv==null)
        {
            Map m = new HashMap();
     
            m.put("promotionTypeId",new Long(1));
            m.put("identifier","FreeGift");
            m.put("javaClass","com.fenvovex.web.promotion.FreeGiftPromotion");

            ptv = (PromotionTypeValue)delegator.create("PromotionType",m);
        }

        
        
        
        
    }
    
    
     /**
      * Sets type "M" on every WebsiteRedirect row whose type is null. It streams the rows and
      * prints a progress line every 1000 updates plus a final count. Errors are printed, and the
      * iterator is closed in the finally block.
      */
     public void fixRedirects()
     throws GenericEntityException
     {
         WebsiteRedirectValue redirect = null;
         
         EntityExpr expr = new EntityExpr("type",EntityOperator.EQUALS, null);
         EntityListIterator listIterator = null;

        try
        {
           listIterator = delegator.findListIteratorByCondition("WebsiteRedirect", expr, null, null);

           System.out.println("SETTING REDIRECT TYPES " );
           int count = 0;
           
           while ((redirect = (WebsiteRedirectValue)listIterator.next()) !=  null)
           {
               count++;
               // Example: after the 3000th redirect, 3000 % 1000 == 0, so a progress line is
               // printed; the 3001st row is stored without one.
               if ( (count % 1000 ) == 0)
               {
                    System.out.println("UPDATED " + count + " WEBSITE REDIRECTS");
               }
               
               redirect.set("type", "M");
               redirect.store();

           }

           System.out.println("UPDATED " + count + " WEBSITE REDIRECTS");
        }catch (Exception e)
        {
            System.out.println("ERRROR UPDATED ITEM_ID" );
            e.printStackTrace();
        }
        finally
        {
             System.out.println("CLOSING ITERATOR" );
            if (listIterator != null)
            {
                listIterator.close();
            }
        }
         
     }
    
    
    /**
     * Copies sequence values from the TableSequence entity into SequenceValueItem, which backs the
     * delegator's getNextSeqId. Values are only ever raised, never lowered, so ids already handed
     * out stay below the next ones issued.
     */
    public void checkTableSequence()throws  GenericEntityException
     {
         String entityName = "";
         BaseValue pgRec = null;
         // Both lists are loaded in full. The null checks below turn a null result into an empty
         // list so the size comparison cannot throw.
         List<BaseValue> infxRecords = delegator.findAll("TableSequence");
         List<BaseValue> pgRecords = delegator.findAll("SequenceValueItem");
         
         if (infxRecords ==null) infxRecords = new ArrayList();
         if (pgRecords == null) pgRecords = new ArrayList();
         
         System.out.println("checkTableSequence() infx recs: " + infxRecords.size() + "  pg size: " + pgRecords.size() );
         // Runs only when SequenceValueItem is empty or has fewer rows than TableSequence. When it
         // already has as many rows or more, nothing is compared, even if some values there are
         // lower.
         if ((pgRecords.size()==0) || (pgRecords.size()<infxRecords.size())   )
         {
             for (BaseValue infxRec  : infxRecords)
             {
                 entityName = infxRec.getString("seqName");
                 pgRec =(BaseValue) delegator.findByPrimaryKey("SequenceValueItem",MapMaker.get("seqName",entityName) );
                 if (pgRec != null)
                 {
                     // Example: TableSequence "Item" at 5000 and SequenceValueItem "Item" at 1200
                     // gives 5000. At 6000 against 5000 the row is left alone.
                     if (pgRec.getLong("seqId") < infxRec.getLong("seqId"))
                     {
                         System.out.println("checkTableSequence() updating pg " + entityName + " to: " + infxRec.getLong("seqId") + "  from: " + pgRec.getLong("seqId") );
                         pgRec.set("seqId",infxRec.getLong("seqId"));
                                 pgRec.store();
                     }                         
                         
                 }else
                 {
                     // A sequence missing from SequenceValueItem is created with the TableSequence
                     // value as its starting point.
                     pgRec = (BaseValue) delegator.create("SequenceValueItem",MapMaker.get("seqName",entityName,"seqId",infxRec.getLong("seqId")));
                 }
             }
         }
         
      
         
     }
     
    
    /**
     * Creates the first Webapp row and attaches every website to it. It returns early when a
     * Webapp already exists or when no website exists, so it is a one-time setup. After linking,
     * it asks the document store to copy all JSP files.
     */
    public void checkForWebapp()
    throws GenericEntityException
    {
        List webapps = delegator.findAll("Webapp");
        if (webapps.size() > 0) return;
        
        List orderBy = new LinkedList();
        orderBy.add("websiteId");

        List websites =delegator.findAll("Website");
        if (websites.size() == 0) return;
        
        // Draws and discards one value from the Webapp sequence. The row created below uses the
        // fixed id 1.
        delegator.getNextSeqIdLong("Webapp");
        
        // Takes the first website in the order findAll returns. Its root and HTTP/HTTPS ports
        // become the webapp's values.
        WebsiteValue website = (WebsiteValue)websites.get(0);
        
        Map m = new HashMap();
        m.put("webappId",new Long(1));
        m.put("webappRoot",website.getString("websiteRoot"));//same as first website
        m.put("websitePortHttp",website.getLong("websitePortHttp"));
        m.put("websitePortHttps",website.getLong("websitePortHttps"));
        WebappValue webapp = (WebappValue)delegator.create("Webapp",m);
        
        // Points every website, including the first, at the new webapp id and stores each one
        // separately.
        for (int i =0;i<websites.size();i++)
        {
            website = (WebsiteValue) websites.get(i);
            website.set("webappId", webapp.getLong("webappId"));
            website.store();
        }
        
        DocumentStore docStore = DocumentStore.getDocumentStore(delegator);
        // Runs after the websites are linked, and only on this first-time path.
        docStore.copyAllJsp();
        
    }
    
    /**
     * Assigns website 1 to CartCatalog and CartCategory rows whose websiteId is null. Rows that
     * already have a website are not changed. Both tables are loaded in full.
     */
    public void fixWebsites()
    throws GenericEntityException
    {
       
        
        DatabaseUtil databaseUtil = this.databaseUtil;
        GenericDelegator delegator = this.delegator;
        
        // Fixed default. This method does not check that a Website with id 1 exists.
        Long defaultWebsiteId = new Long(1);
        
        List catalogList = delegator.findAll("CartCatalog");
        List categoryList = delegator.findAll("CartCategory");
        
        
        for (int i=0;i<catalogList.size();i++)
        {
            GenericValue catalogValue = (GenericValue)catalogList.get(i);
            if (catalogValue.getLong("websiteId")==null)
            {
                catalogValue.set("websiteId", defaultWebsiteId);
                catalogValue.store();
            }
        }
        
        
        for (int i=0;i<categoryList.size();i++)
        {
            GenericValue categoryValue = (GenericValue)categoryList.get(i);
            if (categoryValue.getLong("websiteId")==null)
            {
                categoryValue.set("websiteId", defaultWebsiteId);
                categoryValue.store();
            }
        }
 
        

    }
 
    /**
     * Fills a blank addressType with "B" on Customer rows, then on ShipTo rows. It reuses one
     * condition list for both entities because they share the field name.
     */
    public void fixAddressTypes()
    throws GenericEntityException
    
    {
        
        GenericDelegator delegator = this.delegator;
        
        String defaultAddressType = "B";

            List orList = new LinkedList();
            // Matches a single space, an empty string or null, since stored blanks can take any of
            // these forms.
            orList.add(new EntityExpr("addressType", EntityOperator.EQUALS, " "));
            orList.add(new EntityExpr("addressType", EntityOperator.EQUALS, ""));
            orList.add(new EntityExpr("addressType", EntityOperator.EQUALS, null));
            EntityConditionList statementMethodList = new EntityConditionList (orList, EntityJoinOperator.OR );
            
            EntityListIterator listIterator = null;
            listIterator  = delegator.findListIteratorByCondition("Customer", statementMethodList, null, null);
            CustomerValue customer = null;
            while ((customer = (CustomerValue)listIterator.next()) != null)
            {
                // Checks the value again in Java before writing. Only values that
                // SimpleChecks.isZeroLength accepts are changed.
                if (SimpleChecks.isZeroLength(customer.getString("addressType")))
                {
                    customer.set("addressType", defaultAddressType);
                    customer.store();
                }    
            }
            // The first iterator must be closed before the second query reuses the variable.
            listIterator.close();
            listIterator = null;
            
             listIterator  = delegator.findListIteratorByCondition("ShipTo", statementMethodList, null, null);
            ShipToValue shipTo = null;
            while ((shipTo = (ShipToValue)listIterator.next()) != null)
            {
                if (SimpleChecks.isZeroLength(shipTo.getString("addressType")))
                {
                    shipTo.set("addressType", defaultAddressType);
                    shipTo.store();
                }    
            }
            listIterator.close();
            
            
    }
    
    
    /**
     * Sets a default purge schedule of MONTHLY, interval 2, on the shipperPrint and invoicePrint
     * report types, unless getPurgeFieldsSet reports they already have one. It relies on reportSet
     * having created those types earlier in the constructor.
     */
    public void fixReportTypePurge()
    throws GenericEntityException
    {

        List conditions = new ArrayList();
        String reportTypeList = "shipperPrint|invoicePrint";
        // Turns the pipe-separated list into conditions on reportType. The two boolean flags are
        // passed through to addToConditionString unchanged.
        databaseUtil.addToConditionString("ReportType","reportType",reportTypeList,conditions,false,false);
       
        List<ReportTypeValue> types = delegator.findByAnd("ReportType",conditions);

        System.out.println("report type list size: " + types.size()  + "  conditions: " + conditions );
        
        for (ReportTypeValue type : types)
        {
            
            // Keeps an existing schedule. Example: a type already set to WEEKLY/1 stays as it is,
            // while one without purge settings becomes MONTHLY/2.
            if (!type.getPurgeFieldsSet())
            {
                
                type.set("purgeFrequency", "MONTHLY");
                type.set("purgeInterval", new Long(2));
                type.store();
            }
        }
    }
    
    /**
     * Only the side effects of CompanyInfo.getFaxControl matter here; its return value is dropped.
     */
    public void fixFaxControl()
    throws GenericEntityException
    {
        CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(delegator);
        companyInfo.getFaxControl();
        
        
    }
    
    
    /**
     * Registers three gateway types under fixed ids 1, 2 and 3, each mapped to its implementing
     * class.
     */
    public void loadPaymentGatewayTypes()
    throws GenericEntityException
    {
        
        addIfNeededPaymentGatewayType(1,"Authrorize.Net","com.fenvovex.payment.AuthorizeDotNet");
        addIfNeededPaymentGatewayType(2,"MerchantWare","com.fenvovex.payment.MerchantWare");
        addIfNeededPaymentGatewayType(3,"Paypal Express Checkout","com.fenvovex.payment.PaypalExpressCheckout");
    }
    
    
   /**
    * Creates the row only when the id is absent. Unlike addIfNeededDocumentType, it never
    * refreshes the description or class name of an existing row.
    */
   public void addIfNeededPaymentGatewayType(long id,String description,String className)
   throws GenericEntityException
   {
       
       PaymentGatewayTypeValue paymentGatewayType = (PaymentGatewayTypeValue)databaseUtil.getJustOne("PaymentGatewayType","paymentGatewayTypeId",new Long(id));
       if (paymentGatewayType==null)
       {
           Map m = new HashMap();
           m.put("paymentGatewayTypeId",new Long(id));
           m.put("description",description);
           m.put("className",className);
                
           paymentGatewayType = (PaymentGatewayTypeValue)delegator.create("PaymentGatewayType",m);
       } 
   }
   
    
    /**
     * Registers fourteen service names. A name that is already present is skipped, so repeated
     * runs add nothing.
     */
    public void checkServiceDefinitions()
    throws GenericEntityException
    {
        
        addIfNeededServiceDefinition("serviceTest");
        addIfNeededServiceDefinition("fixWarehouseItemBackOrder");
        addIfNeededServiceDefinition("fixWarehouseItemMonthsOfHistory");
        addIfNeededServiceDefinition("dailyInvoiceRegisterPost");
        addIfNeededServiceDefinition("dailyCashReceiptsPost");
        addIfNeededServiceDefinition("stockTransactionGroupPost");
        addIfNeededServiceDefinition("stockTransactionDetailPost");
        addIfNeededServiceDefinition("dailyStockTransactionPost");
        
        addIfNeededServiceDefinition("endOfPeriodService.itemPeriodUpdate"); 
        addIfNeededServiceDefinition("endOfPeriodService.itemYearUpdate"); 
        addIfNeededServiceDefinition("endOfPeriodService.customerPeriodUpdate"); 
        addIfNeededServiceDefinition("endOfPeriodService.customerYearUpdate"); 
        addIfNeededServiceDefinition("checkArchive");
        addIfNeededServiceDefinition("warehouseItemActivity");
    }
    
    
    /**
     * Finds the row by serviceName, not by id. A new row takes its id from the
     * "ServiceDefinitionId" sequence, whose name differs from the entity name, and starts unlocked
     * ("N").
     */
    public void addIfNeededServiceDefinition(String serviceName)
    throws GenericEntityException
    {
        ServiceDefinitionValue serviceDefinition = (ServiceDefinitionValue)databaseUtil.getJustOne("ServiceDefinition","serviceName",serviceName);
        if (serviceDefinition == null)
        {
            Map m = new HashMap();
            // getNextSeqId returns the value as text, which is wrapped in a Long here.
            m.put("serviceDefinitionId",new Long(delegator.getNextSeqId("ServiceDefinitionId")));
            m.put("serviceName",serviceName);
            m.put("locked","N");
            
            serviceDefinition = (ServiceDefinitionValue)delegator.create("ServiceDefinition",m);
            
        }
        
    }
    
     /**
      * Registers the known file suffixes with a display name and content type. The first call
      * registers a row for the empty suffix.
      */
     public void checkDocumentTypes()
    throws GenericEntityException
    {
         addIfNeededDocumentType("","Unknown","plain/plain");

        addIfNeededDocumentType("pdf","Portable Document Format","application/pdf");
        addIfNeededDocumentType("txt","Text File","text/plain");
        addIfNeededDocumentType("doc","Microsoft Word","application/msword");
        addIfNeededDocumentType("jpeg","JPEG Image","image/jpeg");
        addIfNeededDocumentType("jpg","JPEG Image","image/jpg");
        addIfNeededDocumentType("gif","GIF Image","image/gif");
        addIfNeededDocumentType("png","PNG Image","image/png");
        addIfNeededDocumentType("html","HTML Page","text/html");
        addIfNeededDocumentType("css","Style Sheet","text/css");        
        addIfNeededDocumentType("jsp","JSP Page","text/html");
        addIfNeededDocumentType("swf","Shockwave Flash","application/x-shockwave-flash");
        addIfNeededDocumentType("wmv","Windows Media","video/x-ms-wmv");
        addIfNeededDocumentType("mov","Quicktime Movie","video/quicktime");
        addIfNeededDocumentType("mp4","Quicktime","video/quicktime");
        addIfNeededDocumentType("xml","XML Document","text/xml");
        addIfNeededDocumentType("js","JavaScript","text/javascript");
        
    }
    /**
     * Upsert keyed by suffix. A missing suffix gets a new DocumentType row with a sequence id. An
     * existing one has its content type and type name overwritten with the values passed here, so
     * editing these literals changes stored rows on the next run.
     */
    public void addIfNeededDocumentType(String suffix,String typeName,String contentType)
    throws GenericEntityException
    {
        DocumentTypeValue documentType = (DocumentTypeValue)databaseUtil.getJustOne( "DocumentType","suffix",suffix);
        if (documentType == null)
        {
            Map m = new HashMap();
            m.put("documentTypeId",new Long(delegator.getNextSeqId("DocumentType")));
            m.put("typeName",typeName);
            m.put("suffix",suffix);
            m.put("contentType",contentType);
            documentType = (DocumentTypeValue)delegator.create("DocumentType",m);
        }else
        {
            documentType.set("contentType",contentType);
            documentType.set("typeName",typeName);
            documentType.store();
        }
      
    }

 


  /**
   * Resizes the listed database columns to match their sizes in the entity model.
   **/
    public void expandDBFields()
            
    {
      
        
        // Each entry is "Entity.field" in entity-model names, not table or column names.
        // dcsRepairColumnSizeChanges receives them together with the group's model entities to
        // work out the target sizes.
        List fieldsWrongSize = new ArrayList();
        fieldsWrongSize.add("WarehouseCarrier.carrierCode");
        fieldsWrongSize.add("WarehouseCarrier.phone1");
        
        fieldsWrongSize.add("PrinterAssignment.reportType");
        fieldsWrongSize.add("MultiPage.reportType");
        fieldsWrongSize.add("ShipVia.carrierCode");
        fieldsWrongSize.add("ShipmentTracking.carrierCode");
        fieldsWrongSize.add("ShipmentTracking.serviceType");
        fieldsWrongSize.add("CustomerCreditCard.creditCardNumber");
        fieldsWrongSize.add("ShipVia.description");
        fieldsWrongSize.add("WebContent.metaDescription");
        fieldsWrongSize.add("WebContent.metaKeywords");
        fieldsWrongSize.add("CustomerCreditCard.securityCode");
        fieldsWrongSize.add("Contact.extn");
        fieldsWrongSize.add("PhysicalInvLog.operatorName");
        fieldsWrongSize.add("Item.shippingWeight");
        fieldsWrongSize.add("PurchaseOrderHeader.totalWeight");
        fieldsWrongSize.add("PurchaseOrderDetail.boxWeight");
        fieldsWrongSize.add("PoDetailHistory.boxWeight");
        fieldsWrongSize.add("PoAutoGeneration.weight");
        fieldsWrongSize.add("PoHeaderHistory.totalWeight");
        fieldsWrongSize.add("SalesOrderDetail.shippingWeight");
        fieldsWrongSize.add("InvoiceDetail.shippingWeight");
        fieldsWrongSize.add("EmailAttachment.emailAttachmentId");
        fieldsWrongSize.add("EmailAttachment.emailQueueId");
        fieldsWrongSize.add("EmailQueue.emailQueueId");
        fieldsWrongSize.add("Job.jobCode");
        fieldsWrongSize.add("ArHistory.jobCode");
        fieldsWrongSize.add("InvoiceHeader.jobCode");
        fieldsWrongSize.add("SalesOrderHeader.jobCode");
        fieldsWrongSize.add("ArOpenItem.jobCode");
        fieldsWrongSize.add("ShipVia.serviceCode");
        fieldsWrongSize.add("Vendor.yearToDateBilled");
        fieldsWrongSize.add("ApOpenItem.invoiceAmount");
        fieldsWrongSize.add("ApOpenItem.invoiceBalance");
        fieldsWrongSize.add("ApOpenItem.discountAmount");
        fieldsWrongSize.add("ApOpenItem.discountBalance");
        fieldsWrongSize.add("ApExpenseHistory.invoiceAmount");
        fieldsWrongSize.add("ApHistory.checkAmount");
        fieldsWrongSize.add("ApHistory.invoiceAmount");
        fieldsWrongSize.add("ApHistory.discountAmount");
        fieldsWrongSize.add("ApHistory.discountLost");
        fieldsWrongSize.add("ApVoucher.invoiceAmount");
        fieldsWrongSize.add("ApVoucher.nonDiscountAmount");
        fieldsWrongSize.add("ApVoucher.discountAmount");
        fieldsWrongSize.add("ApVoucherDist.distAmount");
        fieldsWrongSize.add("VendorHistory.mtdBilled");
        fieldsWrongSize.add("VendorHistory.ytdBilled");
        fieldsWrongSize.add("ApVchRecur.invoiceAmount");
        fieldsWrongSize.add("ApVchRecur.discountAmount");
        fieldsWrongSize.add("ApVchReDist.distAmount");
        fieldsWrongSize.add("DailyExpDist.invoiceAmount");
        fieldsWrongSize.add("ReconcilationCheck.checkAmount");
        
        // Columns holding state codes across customer, ship-to, order history, purchase order and
        // vendor entities.
        fieldsWrongSize.add("Customer.state");
        fieldsWrongSize.add("ShipTo.state");
        fieldsWrongSize.add("SalesOrderShipTo.state");
        fieldsWrongSize.add("HistoryShipTo.state");
        fieldsWrongSize.add("PurchaseOrderShipTo.state");
        fieldsWrongSize.add("PoShipToHistory.state");
        fieldsWrongSize.add("MiscVendor.state");
        fieldsWrongSize.add("InvoiceHeader.shipToState");
        
        // Ship-to code columns on every entity that stores one.
        fieldsWrongSize.add("InvoiceHeader.shipToCode");
        fieldsWrongSize.add("ShipTo.shipToCode");
        fieldsWrongSize.add("SalesOrderHeader.shipToCode");
        fieldsWrongSize.add("SalesOrderChangeHeader.shipToCode");
        fieldsWrongSize.add("WebLogin.shipToCode");
        fieldsWrongSize.add("CustomerItem.shipToCode");
        fieldsWrongSize.add("RemoteOrderHeader.shipToCode");
        fieldsWrongSize.add("PreventMaintMaster.shipToCode");
        fieldsWrongSize.add("PreventMaintEvent.shipToCode");
        fieldsWrongSize.add("QuoteHeader.shipToCode");
        fieldsWrongSize.add("RecurringOrderHeader.shipToCode");

        
        // Lazily created on the first call and shared with runSql.
        org.ofbiz.entity.jdbc.DatabaseUtil dbUtil = getOfbizDbUtil();
        
        // Model entities of the com.fenvovex group only. Entities from other groups are not
        // considered.
        Map modelEntities = delegator.getModelEntityMapByGroup(groupName);
       
    
            if ( fieldsWrongSize.size() >0 ){
                try{
                    // Exceptions are logged with their message and stack trace and not rethrown,
                    // so a failed resize does not stop the constructor.
                    dbUtil.dcsRepairColumnSizeChanges(modelEntities, fieldsWrongSize, delegator.getGroupHelperName(groupName));
                }catch (Exception e)
                {
                    Debug.logImportant(e.getMessage(), module);
                    e.printStackTrace();
                }
            }else
            {
                 Debug.logImportant("No field sizes to update", module);
            }

    }


  
    
   /**
     * Database types that runSql can be limited to.
     */
    public static int INFORMIX = 0;
    /**
     * runSql compares its dbType argument against these values.
     */
    public  static int POSTGRES = 1;
    /**
     * Passing BOTH skips both early returns in runSql, so the SQL runs on any database.
     */
    public static int BOTH = 2;
    
    
    /**
     * Installs a before-insert trigger on lotfifo. The trigger replaces a lotnum of 0 with the
     * next value of lotfifo_lotnum_seq, and a null lotnum is left as it is. The script replaces
     * the function, drops any existing trigger, recreates it, and then moves the sequence to the
     * current maximum lotnum, so repeated runs leave the same state.
     */
    public void addPostgresTriggers()
    throws GenericEntityException
    {
        // The '$' characters wrap the literal name into the tag that dollar-quotes the PL/pgSQL
        // function body, so the body can hold single quotes without escaping.
        String trigger1 = "create or replace function infxserial() returns trigger as " + '$' + "infxserial" + '$' + "\n" +
                            "BEGIN\n" +
                            "if NEW.lotnum is not null AND NEW.lotnum = 0 THEN\n" +
                            "NEW.lotnum = nextval('lotfifo_lotnum_seq');\n" +
                            "END IF;\n" +

                            "RETURN NEW;\n" +
                            "END;\n" + 
                            '$' + "infxserial" + '$' + " LANGUAGE plpgsql;\n" +
                            "drop trigger if exists lotnum on lotfifo;\n" +
                            "CREATE TRIGGER lotnum BEFORE INSERT on lotfifo\n" +
                            "FOR EACH ROW EXECUTE PROCEDURE infxserial();\n" +
                            "select setval('lotfifo_lotnum_seq', max(lotnum)) from lotfifo;";
        
         // Sent as one statement string. runSql skips it when the datasource is not PostgreSQL.
         runSql(trigger1,POSTGRES);
    }
    
    
   /**
    * Runs one SQL string on a raw JDBC connection from the OFBiz DatabaseUtil, filtered by
    * database kind. Example: on PostgreSQL with dbType INFORMIX it returns at once; with POSTGRES
    * or BOTH it executes. On any other database, only POSTGRES returns early.
    */
   public void runSql(String sqlString,int dbType)
   throws GenericEntityException
   {
       org.ofbiz.entity.jdbc.DatabaseUtil dbUtil = getOfbizDbUtil();
       
       boolean isPostgres =  dbUtil.isPostgres(dbUtil.getDatasourceInfo());
       if (isPostgres)
       {
           if (dbType==INFORMIX) return;
       }else
       {
           if (dbType == POSTGRES) return;
       }
       
       Connection connection = null;
       Statement stmt = null;

        try {
            // The connection comes from the OFBiz helper, so it uses the same datasource as the
            // com.fenvovex group.
            connection = dbUtil.getConnection();
            stmt = connection.createStatement();
            stmt.executeUpdate(sqlString);
        } catch (SQLException e) {

        } finally {
            // Statement and connection are closed in separate try blocks, so a failure closing the
            // statement still lets the connection close. Close failures are logged.
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (SQLException sqle) {
                Debug.logError(sqle, module);
            }
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (SQLException sqle) {
                Debug.logError(sqle, module);
            }
        }
       
   }
    
    
    /**
     * Links ShipVia rows whose shipperCode is in U, F, D or Y to a Carrier row when the via has no
     * related carrier yet. Each code is mapped to a fixed carrier code and name. An existing
     * carrier is reused; otherwise one is created first. U and Y map to the same carrier.
     */
    public void fixShipViaCarriers()
    throws GenericEntityException
    {
        
        String carrierCode = "";
       
       List conditions = new ArrayList();
        String reportTypeList = "U|F|D|Y";
        // Builds the shipperCode conditions from the pipe-separated list. The flags are passed
        // through to addToConditionString as given.
        databaseUtil.addToConditionString("ShipVia","shipperCode",reportTypeList,conditions,false,true);

        List<BaseValue> vias = delegator.findByAnd("ShipVia",conditions);
        
        for (BaseValue via : vias )
        {
            // Vias that already resolve to a Carrier are skipped, so a rerun changes nothing for
            // them.
            if (via.getRelatedOne("Carrier")==null)
            {//UPDATE FOR CARRIER BASED ON CODE
                String code = "";
                String name = "";
                String shipperCode = via.getString("shipperCode");
                // matches("[UY]") accepts exactly one upper-case U or Y. Example: shipperCode "Y"
                // takes this branch and gets the same carrier code as "U".
                if (shipperCode.matches("[UY]"))
                {
                    code = "UPS";
                    name = "UNITED PARCEL SERVICE";
                    
                }else if (shipperCode.equalsIgnoreCase("F"))
                {
                    code = "FEDEX";
                    name = "FEDERAL EXPRESS";
                }else if (shipperCode.equalsIgnoreCase("D"))
                {
                    code = "DHL";
                    name = "DHL INTERNATIONAL";
                    
                }
                
                // A new condition list replaces the ShipVia one. The old list is no longer needed
                // because vias was already fetched.
                conditions = new ArrayList();
                databaseUtil.addToConditionString("Carrier","carrierCode",code, conditions, false, true);
                List carriers = delegator.findByAnd("Carrier", conditions);
                
                BaseValue car = null;
                
                // The carrier row exists, so only the via's carrierCode is written.
                if (carriers.size() >0)
                {
                   
                    via.setString("carrierCode", code);
                    via.store();
                    
                }else
                {
                    Map fields = new HashMap();
                    fields.put( "carrierCode",code );
                    fields.put( "name", name);
                    
                    // Creates the carrier with code and name only. The via is updated only when
                    // create returned a row.
                    car = (BaseValue) delegator.create("Carrier", fields);
                         

                    if (car != null)
                    {
                       
                        via.setString("carrierCode",code);
                        via.store();
                    }
                }
            }
        }
        
    }
 
    
    
    /**
     * Sets allowUse to "Y" on every Tax row where it is null. Rows with any other value, including
     * blank strings, are not matched.
     */
    public void fixTaxAuthority()
    throws GenericEntityException
    {
        List<BaseValue> taxAuths = delegator.findByAnd("Tax",MapMaker.get("allowUse",null));
            for(BaseValue tax : taxAuths)
            {
                    tax.set("allowUse","Y");
                    tax.store();
            }
    }
 
 
 
    public void fixMultiPageReportType()
    throws GenericEntityException
    {
        String reportType = "";
        List<BaseValue> multis = delegator.findAll("MultiPage");
        for (BaseValue multi : multis)
        {
            reportType = multi.getString("reportType");
            if (reportType != null)
            {   
                boolean doUpdate = true;
                if (reportType.equalsIgnoreCase("S"))
                {
                     reportType = "shipperPrint";
                }else if (reportType.equalsIgnoreCase("I"))
                {
                    reportType = "invoicePrint";
                }else if (reportType.equalsIgnoreCase("H"))
                {
                    reportType = "invoiceReprint";
                 }else
                {
                    doUpdate = false;
                } 
                    
                if (doUpdate)
                {
                    multi.setString("reportType",reportType);
                    multi.store();
                }
                
            }
        }
    }
    
    
    /**
     * Gives Contact rows whose contactId is zero, negative or null the next value of the Contact
     * sequence. The matching rows are loaded as one list. The text sequence value is parsed to an
     * int before it is set.
     */
    public void fixContact()
    throws GenericEntityException
    {
        ContactValue contact = null;

        List conditions = new LinkedList();
        List orList = new LinkedList();
        // Double 0 compares numerically, so an id of 0 or below matches. Together with the null
        // branch this covers every id that was never assigned properly.
        orList.add(new EntityExpr("contactId", EntityOperator.LESS_THAN_EQUAL_TO, new Double(0)));
        orList.add(new EntityExpr("contactId", EntityOperator.EQUALS, null));
        conditions.add( new EntityConditionList (orList, EntityJoinOperator.OR ) );
        List tmpList = delegator.findByAnd("Contact", conditions);
        for ( int i = 0; i < tmpList.size(); i ++ )
        {
            contact = (ContactValue)tmpList.get(i);
            // Example: a contact with contactId 0 and the sequence at "1501" is stored with
            // contactId 1501, and the sequence moves on.
            contact.set("contactId",Integer.parseInt(delegator.getNextSeqId("Contact")));
            contact.store();
        }
    }
    
    /**
     * Same renumbering rule as fixContact, applied to SalesOrderHeader. It streams the rows
     * through an iterator and prints progress every 1000 rows. Errors are printed and the iterator
     * is closed in the finally block.
     */
    public void setSalesOrderHeaderId()
    throws GenericEntityException
    {
            SalesOrderHeaderValue header = null;
            List orList = new LinkedList();
            orList.add(new EntityExpr("salesOrderHeaderId", EntityOperator.LESS_THAN_EQUAL_TO, new Double(0)));
            orList.add(new EntityExpr("salesOrderHeaderId", EntityOperator.EQUALS, null));
            EntityConditionList ecl = new EntityConditionList (orList, EntityJoinOperator.OR );
            
            EntityListIterator listIterator = null;

        try {
           listIterator = delegator.findListIteratorByCondition("SalesOrderHeader", ecl, null, null);

           System.out.println("SETTING ORDER ID's " );
           int count = 0;
           
           while ((header = (SalesOrderHeaderValue)listIterator.next()) !=  null)
           {
               count++;
               if ( (count % 1000 ) == 0)
               {
                    System.out.println("UPDATED " + count + " SALES ORDER HEADER ORDER ID's");
               }
               
               // One sequence value per matched header, drawn in iteration order.
               header.set("salesOrderHeaderId",Integer.parseInt(delegator.getNextSeqId("SalesOrderHeader")));
               header.store();
           }

           
        }catch (Exception e)
        {
            System.out.println("ERRROR UPDATED ITEM_ID" );
            e.printStackTrace();
        }
        finally
        {
             System.out.println("CLOSING ITERATOR" );
            if (listIterator != null)
            {
                listIterator.close();
            }
        }
    }
    
    /**
     * Renumbers Item rows with zero, negative or null itemId. In the same pass it sets
     * itemAttributeGroupId to 0 where it is null, and groupFix counts those. The final line
     * reports both counts.
     */
    public void fixItem()
    throws GenericEntityException
    {
        ItemValue item = null;

        List orList = new LinkedList();
        orList.add(new EntityExpr("itemId", EntityOperator.LESS_THAN_EQUAL_TO, new Double(0)));
        orList.add(new EntityExpr("itemId", EntityOperator.EQUALS, null));
        EntityConditionList ecl = new EntityConditionList (orList, EntityJoinOperator.OR );
        
        EntityListIterator listIterator = null;


        try {
           listIterator = delegator.findListIteratorByCondition("Item", ecl, null, null);

           System.out.println("FIXING ITEM ID's " );
           // The group id written into items that have none.
           Long itemAttributeGroupId = new Long(0L);
           int count = 0;
           int groupFix = 0;
           while ((item = (ItemValue)listIterator.next()) !=  null)
           {
               count++;
               if ( (count % 1000 ) == 0)
               {
                    System.out.println("UPDATED " + count + " items");
               }
               item.set("itemId",Integer.parseInt(delegator.getNextSeqId("Item")));
               
               //also make sure item attribute field is set..
               if ( item.getLong("itemAttributeGroupId")==null)
               {
                    // Example: 2500 matched items, 40 of them without a group id, print "UPDATED
                    // 2500 TOTAL ITEMS.  GROUP ID FIXED: 40".
                    groupFix++;
                    item.set("itemAttributeGroupId", itemAttributeGroupId);
                    
               }
               // One store per item covers both the new id and, when set, the group id.
               item.store();
            }         
           
           System.out.println("UPDATED " + count + " TOTAL ITEMS" + ".  GROUP ID FIXED: " + groupFix);

        }catch (Exception e)
        {
            System.out.println("ERRROR UPDATED ITEM_ID" );
            e.printStackTrace();
        }
        finally
        {
             System.out.println("CLOSING ITERATOR" );
            if (listIterator != null)
            {
                listIterator.close();
            }
        }
    }
    
    /**
     * Same renumbering rule for Terms. The size of the matched list is printed before the loop.
     */
    public void fixTermsId()
    throws GenericEntityException
    {
        TermsValue terms = null;

        List conditions = new LinkedList();
        List orList = new LinkedList();
        orList.add(new EntityExpr("termsId", EntityOperator.LESS_THAN_EQUAL_TO, new Double(0)));
        orList.add(new EntityExpr("termsId", EntityOperator.EQUALS, null));
        conditions.add( new EntityConditionList (orList, EntityJoinOperator.OR ) );
        List tmpList = delegator.findByAnd("Terms", conditions);
        
        System.out.println("FIXING TERMS ID's " + tmpList.size()    );
        for ( int i = 0; i < tmpList.size(); i ++ )
        {
            terms = (TermsValue)tmpList.get(i);
            terms.set("termsId",Integer.parseInt(delegator.getNextSeqId("Terms")));
            terms.store();
        }
    }
    
     /**
      * Renumbers ShipmentTracking through the generic fixId.
      */
     public void fixShipmentTrackingId()
    throws GenericEntityException
    {
         fixId("ShipmentTracking","shipmentTrackingId");
    }
    
    
     /**
      * Renumbers SalesOrderDetail through fixId.
      */
     public void fixSalesOrderDetailId()
    throws GenericEntityException
    {
         fixId("SalesOrderDetail","salesOrderDetailId");
    }    
    
    /**
     * Renumbers InvoiceDetail through fixId.
     */
    public void fixInvoiceDetailId()
    throws GenericEntityException
    {
         fixId("InvoiceDetail","invoiceDetailId");
    }
    
    /**
     * Renumbers InvoiceHeader through fixId.
     */
    public void fixInvoiceHeaderId()
    throws GenericEntityException
    {
         fixId("InvoiceHeader","invoiceHeaderId");
    }
    
   /**
    * Generic form of the renumbering steps: rows of tableName whose idName is zero, negative or
    * null get the next value of the sequence named like the table. The caller must pass an entity
    * name that also serves as the sequence name, since both uses take the same string.
    */
   public void fixId(String tableName, String idName)
    throws GenericEntityException
    {
        BaseValue theValue = null;

        List conditions = new LinkedList();
        List orList = new LinkedList();
        orList.add(new EntityExpr(idName, EntityOperator.LESS_THAN_EQUAL_TO, new Double(0)));
        orList.add(new EntityExpr(idName, EntityOperator.EQUALS, null));
        conditions.add( new EntityConditionList (orList, EntityJoinOperator.OR ) );
        List tmpList = delegator.findByAnd(tableName, conditions);
        
        System.out.println("FIXING " + tableName + " ID's " + tmpList.size()    );
        for ( int i = 0; i < tmpList.size(); i ++ )
        {
            theValue = (BaseValue)tmpList.get(i);
            // The sequence value comes back as text and is parsed to an int. A non-numeric
            // sequence value would throw NumberFormatException out of this method.
            theValue.set(idName,Integer.parseInt(delegator.getNextSeqId(tableName)));
            theValue.store();
        }
    }
    
    /**
     * Stamps a null lastModified with the current time. One Timestamp is created before the loop,
     * so every fixed row gets the same instant.
     */
    public void fixWebContent()
    throws GenericEntityException
    {
        WebContentValue webContent = null;

        List conditions = new LinkedList();
      
        conditions.add( new EntityExpr("lastModified", EntityOperator.EQUALS, null) );
        List tmpList = delegator.findByAnd("WebContent", conditions);
        
        System.out.println("FIXING WebContents  " + tmpList.size()    );
        Date now = new Date();
        Timestamp ts = new Timestamp(now.getTime());
        for ( int i = 0; i < tmpList.size(); i ++ )
        {
            webContent = (WebContentValue)tmpList.get(i);
            webContent.set("lastModified",ts);
            webContent.store();
        }
    }
    
    /**
     * Sets includeInSitemap to 1 on CatalogNode rows where it is null. Rows that already hold any
     * value, including 0, are not changed.
     */
    public void fixCatalogNode()
    throws GenericEntityException
    {
        CatalogNodeValue catalogNode = null;

        List conditions = new LinkedList();
      
        conditions.add( new EntityExpr("includeInSitemap", EntityOperator.EQUALS, null) );
        List tmpList = delegator.findByAnd("CatalogNode", conditions);
        
        System.out.println("FIXING CatalogNode  " + tmpList.size()    );
        for ( int i = 0; i < tmpList.size(); i ++ )
        {
            catalogNode = (CatalogNodeValue)tmpList.get(i);
            catalogNode.set("includeInSitemap",new Long(1));//set to include in site map
            catalogNode.store();
        }
    }
    
    
     /**
      * Same renumbering rule for Customer, using the Customer sequence. It runs after the two
      * other Customer steps in the constructor.
      */
     public void fixCustomerId()
    throws GenericEntityException
    {
        CustomerValue customer = null;

        List conditions = new LinkedList();
        List orList = new LinkedList();
        orList.add(new EntityExpr("customerId", EntityOperator.LESS_THAN_EQUAL_TO, new Double(0)));
        orList.add(new EntityExpr("customerId", EntityOperator.EQUALS, null));
        conditions.add( new EntityConditionList (orList, EntityJoinOperator.OR ) );
        List tmpList = delegator.findByAnd("Customer", conditions);
        
        System.out.println("FIXING CUSTOMER ID's " + tmpList.size()    );
        for ( int i = 0; i < tmpList.size(); i ++ )
        {
            customer = (CustomerValue)tmpList.get(i);
            customer.set("customerId",Integer.parseInt(delegator.getNextSeqId("Customer")));
            customer.store();
        }
    }
    

    
    /**
     * Counts CreditTransaction rows whose transactionCode is zero, negative or null, and moves the
     * CreditTransaction sequence forward by that count. The loop does not write the rows
     * themselves. Progress is printed every 50 rows, and the iterator is closed in the finally
     * block.
     */
    public void fixCreditTransactionId()
    throws GenericEntityException
    {
        BaseValue val = null;
         
        List orList = new LinkedList();
        orList.add(new EntityExpr("transactionCode", EntityOperator.LESS_THAN_EQUAL_TO, new Double(0.0)));
        orList.add(new EntityExpr("transactionCode", EntityOperator.EQUALS, null));
        EntityConditionList ecl = new EntityConditionList (orList, EntityJoinOperator.OR );
            
        EntityListIterator listIterator = null;
        try {
           listIterator = delegator.findListIteratorByCondition("CreditTransaction", ecl, null, null);

           System.out.println("\n\n\n\n\nFIXING CREDIT TRANSACTION ID's  IN CREDIT TRANSACTION TABLE\n\n\n\n" );
           int count = 0;
           // The sequence row is read through the project helper. If it is missing, the intValue
           // call throws and the catch block prints the error.
           BaseValue seq =(BaseValue) databaseUtil.getJustOne("SequenceValueItem",MapMaker.get("seqName","CreditTransaction"));
           int tran_id = seq.getLong("seqId").intValue();
        
           while ((val = (BaseValue)listIterator.next()) !=  null)
           {
               count++;
               // tran_id advances once per matched row, starting from the stored sequence value.
               tran_id++;
               
               if ( (count % 50 ) == 0)
               {
                    System.out.println("UPDATED " + count + " transactions " + new Date() );
               }
           }
           if (count > 0)
           {
             // Example: the sequence at 900 and three matching rows store 903. The post-increment
             // only changes the local variable after the value is boxed.
             seq.set("seqId", new Integer(tran_id++));
             seq.store();
           }   
           System.out.println("UPDATED " + count + " TOTAL TRANSACTIONS" );
        }catch (Exception e)
        {
            System.out.println("ERRROR UPDATING CREDIT CARD TRANSACTION ID" );
            e.printStackTrace();
        }
        finally
        {
             System.out.println("CLOSING ITERATOR" );
            if (listIterator != null)
            {
                listIterator.close();
            }
        }
    }
    
  /**
   * Same renumbering rule for CustomerCreditCard, using its own sequence. The matched count is
   * printed first.
   */
  public void fixCustomerCreditCardId()
    throws GenericEntityException
    {
        CustomerCreditCardValue customerCreditCard = null;

        List conditions = new LinkedList();
        List orList = new LinkedList();
        orList.add(new EntityExpr("customerCreditCardId", EntityOperator.LESS_THAN_EQUAL_TO, new Double(0)));
        orList.add(new EntityExpr("customerCreditCardId", EntityOperator.EQUALS, null));
        conditions.add( new EntityConditionList (orList, EntityJoinOperator.OR ) );
        List tmpList = delegator.findByAnd("CustomerCreditCard", conditions);
        
        System.out.println("FIXING Customer Credit Card ID's " + tmpList.size());
        for ( int i = 0; i < tmpList.size(); i ++ )
        {
            customerCreditCard = (CustomerCreditCardValue)tmpList.get(i);
            customerCreditCard.set("customerCreditCardId",Integer.parseInt(delegator.getNextSeqId("CustomerCreditCard")));
            customerCreditCard.store();
        }
    }
   
    
   /**
    * Sets statementMethod on customers where it is blank or null. It becomes "N" when
    * printStatementFlag is zero-length by SimpleChecks or "N", and "P" otherwise. Example: flag
    * "Y" gives "P", flag "N" gives "N".
    */
   public void fixCustomerStatementSendMethod()
    throws GenericEntityException
   {
       
        List orList = new LinkedList();
        orList.add(new EntityExpr("statementMethod", EntityOperator.EQUALS, " "));
        orList.add(new EntityExpr("statementMethod", EntityOperator.EQUALS, ""));
        orList.add(new EntityExpr("statementMethod", EntityOperator.EQUALS, null));
        EntityConditionList statementMethodList = new EntityConditionList (orList, EntityJoinOperator.OR );        
        
        EntityListIterator listIterator = null;
        listIterator  = delegator.findListIteratorByCondition("Customer", statementMethodList, null, null);
        String printFlag = null;
        CustomerValue customer = null;
        while ((customer = (CustomerValue)listIterator.next()) != null)
        {
            printFlag = customer.getString("printStatementFlag");
            // The || short-circuits, so equals("N") is only evaluated when isZeroLength returned
            // false.
            customer.set("statementMethod", (SimpleChecks.isZeroLength(printFlag) || printFlag.equals("N")) ? "N" : "P");
            
            customer.store();
            
        }
        listIterator.close();
        
   }
    
    
    /**
     * Same renumbering rule for Operator, using the Operator sequence.
     */
    public void fixOperatorId()
    throws GenericEntityException
    {
        OperatorValue bv = null;

        List conditions = new LinkedList();
        List orList = new LinkedList();
        orList.add(new EntityExpr("operatorId", EntityOperator.LESS_THAN_EQUAL_TO, new Double(0)));
        orList.add(new EntityExpr("operatorId", EntityOperator.EQUALS, null));
        conditions.add( new EntityConditionList (orList, EntityJoinOperator.OR ) );
        List tmpList = delegator.findByAnd("Operator", conditions);
        
        System.out.println("FIXING Operator ID's " + tmpList.size());
        for ( int i = 0; i < tmpList.size(); i ++ )
        {
            bv = (OperatorValue)tmpList.get(i);
            bv.set("operatorId", Integer.parseInt(delegator.getNextSeqId("Operator")));
            bv.store();
        }
    }
    
    
    
    
    /**
     * Same renumbering rule for Division. It runs early in the constructor, before contacts and
     * items.
     */
    public void fixDivision()
    throws GenericEntityException
    {
        DivisionValue division = null;

        List conditions = new LinkedList();
        List orList = new LinkedList();
        orList.add(new EntityExpr("divisionId", EntityOperator.LESS_THAN_EQUAL_TO, new Double(0)));
        orList.add(new EntityExpr("divisionId", EntityOperator.EQUALS, null));
        conditions.add( new EntityConditionList (orList, EntityJoinOperator.OR ) );
        List tmpList = delegator.findByAnd("Division", conditions);
        
        for ( int i = 0; i < tmpList.size(); i ++ )
        {
            division = (DivisionValue)tmpList.get(i);
            division.set("divisionId",Integer.parseInt(delegator.getNextSeqId("Division")));
            division.store();
        }
    }
    
    
    
    /**
     * Sets accountType "B" on Bank rows whose account type is a single space, empty or null.
     */
    public void fixBankAccountType()
    throws GenericEntityException
    {
        List orList = new LinkedList();
        List conditions = new LinkedList();
        orList.add(new EntityExpr("accountType", EntityOperator.EQUALS, " "));
        orList.add(new EntityExpr("accountType", EntityOperator.EQUALS, ""));
        orList.add(new EntityExpr("accountType", EntityOperator.EQUALS, null));
        EntityConditionList accountTypeList = new EntityConditionList (orList, EntityJoinOperator.OR );
        conditions.add(accountTypeList);
        
        List l = delegator.findByAnd("Bank",conditions);
        for (int i=0;i<l.size();i++)
        {
            BankValue bank = (BankValue)l.get(i);
            bank.set("accountType","B");
            bank.store();
        }
    }
    
    
     /**
      * Sets status "A" on Operator rows whose status is a single space, empty or null. It runs
      * before fixOperatorId in the constructor.
      */
     public void fixOperatorStatus()
    throws GenericEntityException
    {
        List orList = new LinkedList();
        List conditions = new LinkedList();
        orList.add(new EntityExpr("status", EntityOperator.EQUALS, " "));
        orList.add(new EntityExpr("status", EntityOperator.EQUALS, ""));
        orList.add(new EntityExpr("status", EntityOperator.EQUALS, null));
        EntityConditionList statusList = new EntityConditionList (orList, EntityJoinOperator.OR );
        conditions.add(statusList);
        
        List l = delegator.findByAnd("Operator",conditions);
        for (int i=0;i<l.size();i++)
        {
            OperatorValue operator = (OperatorValue)l.get(i);
            operator.set("status","A");
            operator.store();
        }
     }
     
      /**
       * Fills the componentWarehouseCode of item-type BOM detail lines ("I") that have none with
       * the default from the BOM control record. When the control holds no default, it returns
       * without changes.
       */
      public void fixBOMDetailWarehouse()
    throws GenericEntityException
    {
        CompanyInfo companyInfo = CompanyInfo.getCompanyInfo( delegator );
        BaseValue bomControlVal = companyInfo.getBomControl();
        // getStringBlankIfNull turns a missing default into an empty string, so the isEmpty check
        // below covers both cases.
        String defaultComponentWhs = bomControlVal.getStringBlankIfNull("componentWarehouseCode");

        if (defaultComponentWhs.isEmpty())
        {
            return;
        }
        
        List<BomDetailValue> detailList = delegator.findByAnd("BomDetail", MapMaker.get("lineType","I"));
        if (detailList== null) return;
       
        System.out.println("FIXING populating BomDetail warehouse with default COIN whs, detailList size: " + detailList.size());
        
        for (BomDetailValue bomDetail  : detailList)
        {
            String wh = bomDetail.getStringBlankIfNull("componentWarehouseCode");
            // Lines whose code is non-blank after trimming keep their warehouse. Only blank ones
            // are filled and stored.
            if (!wh.trim().isEmpty()) continue;
            bomDetail.set("componentWarehouseCode",defaultComponentWhs);
            bomDetail.store();
        }

        
    }
     
      /**
       * Makes sure a default theme exists, then rewrites every style field below and stores it.
       * Because the writes happen unconditionally, the default theme's styles are reset to these
       * literals on every construction.
       */
      public void themeSet()
     throws GenericEntityException
     {
         DatabaseUtil databaseUtil = this.databaseUtil;
         GenericDelegator delegator = this.delegator;
         
            Map fields = new HashMap();
            fields.put( "defaultTheme", "Y");
            // Looks up the theme flagged defaultTheme "Y". The same map later seeds the new row if
            // none is found.
            ThemeValue theme = ( ThemeValue )databaseUtil.getJustOne( "Theme", fields);
            if ( theme == null )
            {
                    // The new theme code comes from the Theme sequence, parsed to an int.
                    fields.put( "themeCode", Integer.parseInt( delegator.getNextSeqId( "Theme" ) ));
                    fields.put( "description", "Order Point Default Theme" );
                    fields.put("defaultTheme", "Y");
                    
                    theme = ( ThemeValue )delegator.create( "Theme", fields);
            }
            
            // From here on, put sets fields on the in-memory value only. Nothing reaches the
            // database until the single store at the end.
            theme.put("colorOdd","#d5eeff");
            theme.put("colorEven","#dfdfdf");
            theme.put("fontFamily","arial, verdana, helvetica");
            theme.put("fontSize","0.8em");  
            
           
            // Box header styles. Margin and padding strings follow the CSS top/right/bottom/left
            // shorthand order.
            theme.put("boxTopBackGround","#d5eeff");          
            theme.put("boxTopColor","#000000");
            theme.put("boxTopMargin","0px 0px 0px 0px");  
            theme.put("boxTopPadding","1px 5px 1px 5px");
            theme.put("boxTopBorderTop","1px solid #999999");   
            theme.put("boxTopBorderBottom","1px solid #999999");           
            theme.put("boxTopBorderRight","1px solid #999999");           
            theme.put("boxTopBorderLeft","1px solid #999999");

            theme.put("middleBoxTopBorderTop","0px solid #999999");
                        
            theme.put("boxContentBackGround","#ffffff");  
            theme.put("boxContentColor","#000000");
            theme.put("boxContentMargin","0px 0px 0px 0px");   
            theme.put("boxContentPadding","1px 5px 1px 5px");
            theme.put("boxContentBorderTop","0px solid #999999");  
            theme.put("boxContentBorderBottom","1px solid #999999"); 
            theme.put("boxContentBorderRight","1px solid #999999"); 
            theme.put("boxContentBorderLeft","1px solid #999999"); 
            
                
            // Button styles come in three sets of six fields each: normal, hover and active. Only
            // the border style changes for active.
            theme.put("buttonColor","#000000");  
            theme.put("buttonBackGround","#d5eeff");
            theme.put("buttonMargin","5px 5px 5px 5px");  
            theme.put("buttonPadding","1px 5px 1px 5px");   
            theme.put("buttonFontWeight","bold");           
            theme.put("buttonBorder","outset #bbbbbb 2px");
            
            theme.put("buttonHoverColor","#000000");  
            theme.put("buttonHoverBackGround","#dfdfdf");
            theme.put("buttonHoverMargin","5px 5px 5px 5px");  
            theme.put("buttonHoverPadding","1px 5px 1px 5px");   
            theme.put("buttonHoverFontWeight","bold");           
            theme.put("buttonHoverBorder","outset #bbbbbb 2px");
            
            theme.put("buttonActiveColor","#000000");  
            theme.put("buttonActiveBackGround","#dfdfdf");
            theme.put("buttonActiveMargin","5px 5px 5px 5px");  
            theme.put("buttonActivePadding","1px 5px 1px 5px");   
            theme.put("buttonActiveFontWeight","bold");           
            theme.put("buttonActiveBorder","inset #bbbbbb 2px");
            
            // Table-cell button styles, normal and hover.
            theme.put("tdButtonColor","#000000");  
            theme.put("tdButtonBackGround","transparent");
            theme.put("tdButtonMargin","0px 0px 0px 0px");  
            theme.put("tdButtonPadding","0px 0px 0px 0px");   
            theme.put("tdButtonFontWeight","bold");    
            theme.put("tdButtonHoverColor","#000000");  
            theme.put("tdButtonHoverBackGround","#aaaaaa");
            theme.put("tdButtonHoverMargin","0px 0px 0px 0px");  
            theme.put("tdButtonHoverPadding","0px 0px 0px 0px");   
            theme.put("tdButtonHoverFontWeight","bold");  
                  
            theme.put("tdHeaderButtonColor","#ffffff");  
            theme.put("tdHeaderButtonBackGround","transparent");
            theme.put("tdHeaderButtonMargin","0px 0px 0px 0px");  
            theme.put("tdHeaderButtonPadding","0px 0px 0px 0px");   
            theme.put("tdHeaderButtonFontWeight","bold");    
            theme.put("tdHeaderButtonHoverColor","#000000");  
            theme.put("tdHeaderButtonHoverBackGround","#aaaaaa");
            theme.put("tdHeaderButtonHoverMargin","0px 0px 0px 0px");  
            theme.put("tdHeaderButtonHoverPadding","0px 0px 0px 0px");   
            theme.put("tdHeaderButtonHoverFontWeight","bold");  
                                    
            // Header row and table cell layout.
            theme.put("headerRowMargin","0px 0px 0px 0px");   
            theme.put("headerRowPadding","2px 5px 2px 5px");  
            theme.put("headerRowFontSize","0.8em");               
            theme.put("headerRowBackGround","#666666"); 
            theme.put("headerRowColor","#ffffff");   
            theme.put("tdHeaderMargin","0px 0px 0px 0px");
            theme.put("tdHeaderPadding","0px 0px 0px 0px");     
            theme.put("tdContentMargin","0px 0px 0px 0px");
            theme.put("tdContentPadding","2px 5px 2px 5px");            
            theme.put("tdContentFontWeight","normal");                 
            theme.put("tdTotalColor","#ffffff"); 
            theme.put("tdTotalBackGround","transparent");
            theme.put("tdTotalMargin","0px 0px 0px 0px");  
            theme.put("tdTotalPadding","0px 0px 0px 0px");   
            theme.put("tdTotalFontWeight","normal");
             
                   
            // Odd and even row styles. Their background colours repeat colorOdd and colorEven set
            // above.
            theme.put("oddRowMargin","0px 0px 0px 0px");  
            theme.put("oddRowPadding","0px 0px 0px 0px");    
            theme.put("oddRowFontSize","0.8em");               
            theme.put("oddRowBackGround","#d5eeff"); 
            theme.put("oddRowColor","#000000");  
            theme.put("evenRowMargin","0px 0px 0px 0px");    
            theme.put("evenRowPadding","0px 0px 0px 0px");    
            theme.put("evenRowFontSize","0.8em");               
            theme.put("evenRowBackGround","#dfdfdf");   
            theme.put("evenRowColor","#000000");           
                  

            // Form label and display field styles.
            theme.put("formLabelMargin","0px 10px 0px 0px");  
            theme.put("formLabelPadding","5px 10px 5px 5px");   
            theme.put("formLabelFontSize","0.8em");               
            theme.put("formLabelColor","#000000"); 
            theme.put("formLabelFontWeight","bold");      
            theme.put("formDisplayMargin","0px 0px 0px 0px");  
            theme.put("formDisplayPadding","2px 2px 2px 2px");   
            theme.put("formDisplayFontSize","0.8em");               
            theme.put("formDisplayColor","#000000"); 
            theme.put("formDisplayBackGround","#ffffff");   
            theme.put("formDisplayFontWeight","normal");              
            theme.put("tdDisplayMargin","0px 2px 0px 0px");  
            theme.put("tdDisplayPadding","2px 3px 2px 3px"); 
            theme.put("tdDisplayColor","#000000");    
            theme.put("tdDisplayBackGround","#dfdfdf");    
            theme.put("tdDisplayBorder","1px solid #aaaaaa"); 
            theme.put("dataTableBackGround","#ffffff"); 

            // Tab container and tab button styles: normal, hover and selected.
            theme.put("tabContainerBackGround","#ffffff"); 
            theme.put("tabContainerBorderTop","solid #CCCCCC 1px"); 
            theme.put("tabContainerBorderBottom","solid #CCCCCC 1px"); 
            theme.put("tabContainerPadding","4px 0px 4px 0px");
            theme.put("tabContainerMargin","0px 0px 0px 0px");
            
            theme.put("tabButtonColor","#000000"); 
            theme.put("tabButtonBackGround","#d5eeff");
            theme.put("tabButtonMargin","5px 5px 5px 5px");  
            theme.put("tabButtonPadding","1px 5px 1px 5px");   
            theme.put("tabButtonFontWeight","bold");           
            theme.put("tabButtonBorder","solid #bbbbbb 1px");

            theme.put("tabButtonHoverColor","#000000");  
            theme.put("tabButtonHoverBackGround","#aaaaaa");
            theme.put("tabButtonHoverMargin","5px 5px 5px 5px");  
            theme.put("tabButtonHoverPadding","1px 5px 1px 5px");   
            theme.put("tabButtonHoverFontWeight","bold");           
            theme.put("tabButtonHoverBorder","solid #bbbbbb 1px");

            theme.put("tabButtonSelectedColor","#000000");  
            theme.put("tabButtonSelectedBackGround","#dfdfdf");
            theme.put("tabButtonSelectedMargin","5px 5px 5px 5px");  
            theme.put("tabButtonSelectedPadding","1px 5px 1px 5px");   
            theme.put("tabButtonSelectedFontWeight","bold");           
            theme.put("tabButtonSelectedBorder","solid #bbbbbb 1px");
            
            // Single write of the whole theme row with all fields set above.
            theme.store();
     }
    

/**
 * Removes the MenuItem matching both menuCode and url. When no match is found, nothing happens.
 */
public void deleteMenuItem(String menuCode, String url )
throws GenericEntityException
{
           GenericDelegator delegator = this.delegator;
           Map m = new HashMap();
           m.put("url", url);
           m.put("menuCode",menuCode);           
           
           DatabaseUtil dbUtil = databaseUtil;
           MenuItemValue menuItem = ( MenuItemValue)dbUtil.getJustOne("MenuItem", m);
           if (menuItem != null)
           {
               menuItem.remove();
           }
}    
 

/**
 * Removes a menu item by its unixRunLine text. When several rows match, only the first in the
 * returned list is removed, and the printed count shows how many matched.
 */
public void deleteMenuItem(String unixRunLine )
throws GenericEntityException
{
           GenericDelegator delegator = this.delegator;
           Map m = new HashMap();
           m.put("unixRunLine", unixRunLine);
           
           
           DatabaseUtil dbUtil = databaseUtil;
       
           
          List items = delegator.findByAnd("MenuItem",m);
          System.out.println("menu items: " + items.size());
           if ( (items != null) && (items.size()>0))
           {
               MenuItemValue menuItem = (MenuItemValue)items.get(0);
               menuItem.remove();
           }
}    
    
    
/**
 * Moves every item in menuCode whose order is at or above the given order up by 10, to free that
 * slot. Items are handled from the highest order down, so a moved item never lands on a slot still
 * held by an unmoved one. Example: orders 20, 30, 40 with order 30 become 20, 40, 50, with 40
 * moving to 50 before 30 moves to 40.
 */
public void reOrderMenuItems( String menuCode, int order)
throws GenericEntityException
{
   

        DatabaseUtil dbUtil = databaseUtil;
          
        List conditions = new LinkedList();
        conditions.add(new EntityExpr("menuCode", EntityComparisonOperator.EQUALS, menuCode));
        conditions.add(new EntityExpr("order", EntityComparisonOperator.GREATER_THAN_EQUAL_TO, new Integer(order)));
        // The descending sort is what makes the top-down move safe.
        List menuList = delegator.findByAnd("MenuItem", conditions,UtilMisc.toList("order DESC"));
        MenuItemValue item = null;
        MenuItemValue newItem = null;

        for (int i=0;i<menuList.size();i++)
        {
            item = (MenuItemValue)menuList.get(i);
            // Rows without an order value are skipped.
            if (item.get("order") != null)
            {
                long position = item.getAsLong("order");
                if (position >= order)
                {
                    position = position + 10;

                    // order is part of the key, so the item is re-created and the old one removed
                    Map fields = item.getAllFields();
                    // Because order is part of the key, the item is re-created under the new order
                    // and the old row is removed.
                    fields.put("order",new Long(position));
                   
                    newItem = (MenuItemValue)delegator.create("MenuItem", fields);

                    if (newItem != null)
                    {
                        // The old row is removed only after a new one was created, so a failed
                        // create does not lose the item.
                        item.remove();
                    }                

                }
            }
        }      
}     
    
     
 /**
  * Convenience form that never falls back to the end of the menu when the anchor url is not found.
  */
 public void addUpdateWebOnlyMenuItem(String menuCode,String url,String text,int qcLevel,int securityLevel,String addAfterMenuItem)
 throws GenericEntityException
 {
     addUpdateWebOnlyMenuItem(  menuCode, url,text,qcLevel,securityLevel,addAfterMenuItem,false);
 }
 
  /**
   * Adds a web-only menu item keyed by menuCode and url, or updates the text and qcLevel of an
   * existing one. A new item is placed 10 after the anchor item when addAfterMenuItem names one,
   * shifting later items. Without an anchor it goes 10 after the current last item.
   */
  public void addUpdateWebOnlyMenuItem(String menuCode,String url,String text,int qcLevel,int securityLevel,String addAfterMenuItem,
          boolean addToLastIfAddAfterMenuItemNotFound )
 throws GenericEntityException
 {
        GenericDelegator delegator = this.delegator;
        Map m = new HashMap();
        m.put("url", url);
        m.put("menuCode",menuCode);
        DatabaseUtil dbUtil = databaseUtil;
        MenuItemValue menuItem = (MenuItemValue)dbUtil.getJustOne("MenuItem", m);
        if ( menuItem == null )
        {
            // Default order when an anchor is named but not found and the fallback flag is false.
            int order = 10;
            if (addAfterMenuItem != null)
            {
                List orderBy = new ArrayList();
                orderBy.add("order DESC");//get highest order number first
                  
                // Finds the anchor by url in the same menu, highest order first, so a duplicated
                // anchor uses its last position.
                List l = delegator.findByAnd("MenuItem", MapMaker.get("url",addAfterMenuItem, "menuCode",menuCode), orderBy);
                if (l.size()>0)
                {
                    menuItem = (MenuItemValue)l.get(0);
 
                    if ( menuItem != null )
                    {
                        // Example: anchor at order 40 gives 50. reOrderMenuItems then moves items
                        // at 50 and above up by 10 so the new item can take 50.
                        order = (int)menuItem.getAsLong("order", 0);
                        order = order + 10;

                        reOrderMenuItems(  menuCode,order);
                    }                
                }else
                {
                    if (addToLastIfAddAfterMenuItemNotFound)
                    {
                        // The fallback is only used when an anchor url was given but not found in
                        // this menu.
                        order = getLastOrderMenuItem(menuCode);//order 0 if non
                        order = order + 10;

                    }
                }
            
            }else 
            {
               // No anchor: appended after the current highest order, or given 10 when the menu is
               // empty.
               order = getLastOrderMenuItem(menuCode);//order 0 if non
               order = order + 10;

            }
            

            // New items have type "P" and a placeholder unixRunLine containing "Web Only".
            // menuSet's removal rule looks for that text.
            m.put("order",new Integer(order));
            m.put("text",text);
            m.put("qcLevel",new Integer(qcLevel));
            m.put("type","P");
            m.put("unixRunLine","echo \"Web Only\";sleep 3;");
            m.put("securityLevel",new Integer(securityLevel));

            menuItem = (MenuItemValue)delegator.create("MenuItem", m);

        }else
        {
            // An existing item keeps its order and securityLevel; only the label and qcLevel are
            // refreshed.
            menuItem.set("text",text);
            menuItem.set("qcLevel",  new Integer(qcLevel));
            menuItem.store();
        }
 }
 
 /**
  * Convenience form with no anchor, so the item goes to the end of its menu.
  */
 public void addUpdateWebOnlyMenuItem(String menuCode,String url,String text,int qcLevel,int securityLevel)
 throws GenericEntityException
 {
     addUpdateWebOnlyMenuItem(  menuCode, url,text,qcLevel,securityLevel,null);
 }
 
 
 
      
    /**
     * Rewrites menu items of type P, R or S by scanning their unixRunLine for known program
     * substrings and setting url, qcLevel, jsClass and sometimes text from the last match. Items
     * with no match are left alone, except for two cleanup rules. Afterwards it adds or refreshes
     * a fixed set of web-only items and deletes a few obsolete ones.
     */
    public void menuSet()
    throws GenericEntityException
    {
        GenericDelegator del  = delegator;
        CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(del);
        // Picks which of the customer-specific mappings near the end of the chain apply.
        String internalCustomerCode = companyInfo.getInternalCustomerCode();
        
        List orderBy = new ArrayList(1);
        List conditions = new LinkedList();
        GenericValue gv;
        String run;
        String jsp;
        String jsClass;
        String text;
        String webRun = "";
        int qcLevel;
   
         orderBy.add("menuCode");
                
         // Builds the type filter from the pipe-separated list. The flags are passed through to
         // addToConditionString unchanged.
         databaseUtil.addToConditionString("MenuItem", "type", "P|R|S", conditions, false, true );
         // The whole list is read before any change, so items added or removed later in this
         // method are not revisited in this pass.
         List menuItems = del.findByAnd("MenuItem", conditions, orderBy);

         
         for (int i=0;i<menuItems.size();i++)
         {
             // Reset per item so a match on one row cannot leak into the next.
             jsp = null;
             jsClass = null;
             text = null;
             gv = (GenericValue)menuItems.get(i);
             run = gv.getString("unixRunLine");
             webRun = gv.getString("url");
        
             // Items without a unixRunLine fall through to the end of the loop untouched.
             if ( run != null )
             {
                 
                 // qcLevel starts at 10 but only matters when some block below sets jsp. Every
                 // such block also sets qcLevel itself.
                 qcLevel = 10;
                    // Each block below is an independent if, not an else-if chain. When a run line
                    // contains several of the substrings, the block lowest in the chain decides
                    // the url and qcLevel.
                    if (run.indexOf("go prtfile") >= 0)
                    {
                        
                        jsp = "gen/reportinfo.jsp";
                        qcLevel = 5;  
                            
                    }
                    if (run.indexOf("fax") >= 0)
                    {
                       
                        jsp = "gen/faxqueue.jsp";
                        qcLevel = 5;
                    }
                    if(run.indexOf("fm0310") >= 0)
                    {//itemunits
                      
                        jsp = "fm/itemunits.jsp";
                        qcLevel = 5;
                    }
                    if(run.indexOf("fm0430") >= 0)
                    {//ship via
                      
                        jsp = "fm/shipvia.jsp";
                        qcLevel = 5;
                    }
                    if(run.indexOf("fm0420") >= 0)
                    { 
                      
                        jsp = "fm/fob.jsp";
                        qcLevel = 5;
                    }
                    if(run.indexOf("fm0050") >= 0)
                    {//VENDOR
                   
                        jsp = "fm/vendor.jsp";
                        qcLevel = 5;
                    } 
                    if(run.indexOf("fm0030") >= 0)
                    {//terms
                       
                        jsp = "fm/terms.jsp";
                        qcLevel = 5;
                    }
                    if(run.indexOf("fm0063") >= 0)
                    {//salesman
                       
                        jsp = "fm/salesman.jsp";
                        qcLevel = 5;
                    }
                    if(run.indexOf("fm0090") >= 0)
                    {
                      
                        jsp = "fm/tax.jsp";
                        qcLevel = 5;
                    }
                    if(run.indexOf("fm0060") >= 0)  
                    {//customer
                      
                        jsp = "fm/customer.jsp";
                        qcLevel = 5;
                    }
                    if(run.indexOf("fm0400") >= 0)  
                    {//warehouse
                        jsp = "fm/warehouse.jsp"; 
                        qcLevel = 5;
                    }
                    if(run.indexOf("fm0020") >= 0)  
                    {
                      
                        jsp = "fm/division.jsp";
                        qcLevel = 5;
                    }
                    if(run.indexOf("fm0080") >= 0)
                    {
                       
                        jsp = "fm/merchandiseclass.jsp";
                        qcLevel = 5;
                    }
                    
                    if(run.indexOf("fm0300") >= 0)
                    {
                       
                        jsp = "fm/item.jsp";                        
                        qcLevel = 5;
                    } 
                    if(run.indexOf("fm0052") >= 0)  
                    { //itemvendor
                       
                        jsp = "fm/itemvendor.jsp";                        
                        qcLevel = 5;
                    } 
                    if(run.indexOf("fm0320") >= 0)  
                    {//item price
                      
                        jsp = "fm/itemprice.jsp";                       
                        qcLevel = 5;
                    } 
                    if(run.indexOf("fm0040") >= 0)  
                    { //credit company
                      
                        jsp = "fm/creditcompany.jsp";                       
                        qcLevel = 5;
                    } 
                    if(run.indexOf("fm0110") >= 0)  
                    {
                      
                        jsp = "fm/security.jsp";                      
                        qcLevel = 5;
                    }
                    
                    if(run.indexOf("fm0070") >= 0)  
                    {
                      
                        jsp = "fm/operator.jsp";                      
                        qcLevel = 5;
                    }
                    if(run.indexOf("fmwebctl") >= 0)  
                    {
                      
                        jsp = "fm/webcontrol.jsp";                      
                        qcLevel = 5;
                    }
                    
                    if(run.indexOf("webcatlist") >= 0)  
                    {
                      
                        jsp = "fm/webcategorymaster.jsp";                      
                        qcLevel = 5;
                    }
                                    
                    if(run.indexOf("fm0902") >=0)
                    {
                      
                        jsp = "fm/workstation.jsp";
                        qcLevel = 5;
                    }
        
                    
                    if(run.indexOf("cf0140") >=0)
                    {
                       
                        jsp = "fm/newbusinessdate.jsp";
                        // The only mapping in this stretch that uses qcLevel 6.
                        qcLevel = 6;
                    }                    
                    
                    if ( run.indexOf("print_adm")>=0)
                    {
                        
                        jsp = "fm/printer.jsp";
                        qcLevel = 5;
                    }
                    
                     // Two different run lines lead to the same printer page.
                     if ( run.indexOf("/bin/su - printer")>=0)
                    {
                        
                        jsp = "fm/printer.jsp";
                        qcLevel = 5;
                    }
                                        
                    if ( run.indexOf("fm6044") >= 0 ) 
                    {
                       
                       jsp = "jsui/jsp/fm/mailinglabels.jsp";
                       qcLevel = 5;
                    }
                  
                    
                    if ( run.indexOf("fm6320") >= 0) 
                    {//item price class report
                      
                       jsp = "jsui/jsp/fm/itempriceclassreport.jsp";
                       qcLevel = 5;
                    }
                    
                     if ( run.indexOf("fm6330") >= 0) 
                    {
                      
                       jsp = "jsui/jsp/fm/customerpricelistreport.jsp";
                       qcLevel = 5;
                    }
                    
                    if ( run.indexOf("sbcitp")>=0)
                    {
                        
                        jsp = "jsui/jsp/fm/itempricebuild/itempricebuild.jsp";
                        qcLevel = 5;
                    }
         
                    
                    if ( run.indexOf("itmchg")>=0)  //change item number
                    {
                       
                        jsp = "jsui/jsp/fm/itemnumberchange.jsp";
                        qcLevel = 5;
                    } 
                    
                    if ( run.indexOf("cidchg")>=0)
                    {
                       
                        jsp = "jsui/jsp/fm/customernumberchange.jsp";
                        qcLevel = 5;
                    }
                    
                    if (run.indexOf("venchg")>=0)
                    {
                      
                        jsp = "jsui/jsp/fm/vendornumberchange.jsp";
                        qcLevel = 5;
                    }
                    
                    if (run.indexOf("mglchg") >= 0)
                    {
                      
                        jsp = "jsui/jsp/fm/merchandiseclasschange.jsp";
                        qcLevel = 5;                        
                    }
                    
                    if ( run.indexOf("lm0010") >= 0)  
                    {  
                      
                       jsp = "jsui/jsp/fm/jobmaster.jsp";
                       qcLevel = 5;
                    } 
                    
                    if ( run.indexOf("lm0020") >= 0)  
                    {  
                      
                       jsp = "jsui/jsp/fm/generalcontractor.jsp";
                       qcLevel = 5;
                    }
                    
                    if ( run.indexOf("fm6112") >= 0)  
                    { //ship to
                      
                       jsp = "jsui/jsp/fm/customershipto.jsp";
                       qcLevel = 5;
                    } 
                    
                    if ( run.indexOf("fm6113") >= 0)  
                    { //Special Print Messages 
                      
                       jsp = "jsui/jsp/fm/customerspecialmessage.jsp";
                       qcLevel = 5;
                    } 
                    
                    if ( run.indexOf("fm6114") >= 0)  
                    { //credit card 
                      
                       jsp = "jsui/jsp/fm/customercreditcardlist.jsp";
                       qcLevel = 5;
                    } 
                    
                
                    if ( run.indexOf("fm6050") >= 0)  
                    { //vendor 
                      
                       jsp = "jsui/jsp/fm/vendormasterreport.jsp";
                       qcLevel = 5;
                    } 
                    
                    if ( run.indexOf("fm6200") >= 0)  
                    { 
               
                       jsp = "jsui/jsp/fm/itemsellinguomreportviewport.jsp";
                       qcLevel = 5;
                    } 
                    
                    if ( run.indexOf("fm6170") >= 0)  
                    { 
                      
                       jsp = "jsui/jsp/fm/creditcardmasterreport.jsp";
                       qcLevel = 5;
                    } 
                    
                    
                    if(run.indexOf("cf0040") >=0)
                    { 
                      
                        jsp = "fm/units.jsp";
                        qcLevel = 5;
                    } 
                    
                     if(run.indexOf("cf0050") >=0)  //AR default
                    { 
                     
                        jsp = "fm/commondefault.jsp";
                        qcLevel = 5;
                    } 
                    
                     if(run.indexOf("cf0090") >=0)  //SO OPTION
                    {
                      
                        jsp = "fm/salesorderoptions.jsp";
                        qcLevel = 5;
                    } 
                    
                     if(run.indexOf("cf0080") >=0)  //GL DEFAULTS
                    { 
                      
                        jsp = "fm/glaccountassignments.jsp";
                        qcLevel = 5; 
                    } 
                    
                    if(run.indexOf("cf0020") >=0) 
                    { 
                      
                        jsp = "fm/inventorycontrol.jsp";
                        qcLevel = 5;
                    }
                    
                    if(run.indexOf("cf0100") >=0)
                    { 
                      
                        jsp = "fm/journalassignments.jsp";
                        qcLevel = 5;
                    }
                    
                    if(run.indexOf("cf0120") >=0)
                    {
                        jsp = "jsui/jsp/fm/company/fixedcompany.jsp";
                        qcLevel = 5;
                    }
                    
                    if(run.indexOf("cf0060") >=0) 
                    { 
                     
                        jsp = "fm/arcontrol.jsp";
                        qcLevel = 5;
                    }
                    
                     if(run.indexOf("cf0070") >=0) 
                    {
                      
                        jsp = "fm/processselection.jsp";
                        qcLevel = 5;
                    }
                    
                    
                    if ( run.indexOf("cf0170") >= 0)  
                    { 
                        
                       jsp = "fm/apcontrol.jsp";
                       qcLevel = 5;
                    }
                    
                     if ( run.indexOf("cf0110") >= 0)
                    {
                        jsp = "jsui/jsp/fm/pocontrol.jsp";
                        qcLevel = 5;
                    } 
                    
                    
                    if (run.indexOf("passwd $LOGNAME")>=0)
                    {
                       
                          jsp = "fm/changemypassword.jsp";
                          qcLevel = 5;
                    }       
                    
                    if(run.indexOf("sa6060") >= 0)
                    { //ORDER INQUIRY
                    
                        jsp = "sa/orderinquiry.jsp"; 
                        qcLevel = 5;
                    }
                    
                     if(run.indexOf("sa5030") >= 0)
                    { //ORDER INQUIRY
                       jsp = "jsui/jsp/so/orderinquiry.jsp"; ;
                       qcLevel = 5;
                    }
                    
                    if(run.indexOf("sp5030") >= 0)
                    { //ORDER INQUIRY
                       jsp = "jsui/jsp/so/orderinquiry.jsp"; 
                       qcLevel = 5;
                    }
                    
                     if(run.indexOf("sbc620") >= 0)
                    { //ORDER INQUIRY
                     
                       jsp = "jsui/jsp/so/orderinquiry.jsp"; 
                       qcLevel = 5;
                    }
                    
                    if (run.indexOf("sa6110")>= 0)
                    {//sa summary page
                      
                       jsp = "sa/summary.jsp";
                       qcLevel = 5;
                    }
                    
                    if (run.indexOf("sbc800")>= 0)
                    {//sa sales history search
                      
                       jsp = "sa/saleshistory.jsp";
                       qcLevel = 5;
                    }
                    
                    if (run.indexOf("sbc175") >= 0)
                     {
                      
                        jsp = "sa/salesdistribution.jsp";
                        qcLevel = 5;
                     }
                    
                    if (run.indexOf("sbc190")>=0)
                    {
                      
                       jsp = "sa/customerranking.jsp";
                       qcLevel = 5;
                    }
                    
                    if (run.indexOf("sa6195")>=0)
                    {
                      
                       jsp = "sa/itemranking.jsp";
                       qcLevel = 5;
                    }
                    
                     if (run.indexOf("sa5020")>=0)
                    {
                      
                       jsp = "sa/customerhistoryinquiry.jsp";
                       qcLevel = 5;
                    }
                    if (run.indexOf("sa6010")>=0)              
                    {
                      
                       jsp = "sa/salesmancustomer.jsp?setReportType=salesmanCustomer";
                       qcLevel = 5;
                    }
                    
                    if (run.indexOf("sa6050")>=0)  //salesmancommission
                    { 
                      
                       jsp = "sa/salesmancustomer.jsp?setReportType=salesmanCommission";
                       qcLevel = 5;
                    }
                    
                    if (run.indexOf("rs6050")>=0) //load factored commission salesman option
                    { 
                      
                       jsp = "sa/salesmancustomer.jsp?setReportType=salesmanCommission&isLoadFactored=true";
                       qcLevel = 5;
                    }
                    
                    if (run.indexOf("sa6035")>=0)
                    { //monthly item
                      
                       jsp = "sa/monthlyitem.jsp";
                       qcLevel = 5;
                    }
                    
                    if (run.indexOf("sa6953")>=0)
                    { 
                      
                       jsp = "sa/customerproductlist.jsp";
                       qcLevel = 5;
                    }
                    
                    if (run.indexOf("sa6030")>=0)
                    { 
                      
                       jsp = "sa/monthlycustomer.jsp";
                       qcLevel = 5;
                    }
                    
                    if (run.indexOf("sa6020")>=0)
                    { //itemsalesanalysis
                      
                       jsp = "sa/itemsalesanalysis.jsp";
                       qcLevel = 5;
                    }
                    
                     if (run.indexOf("sa6180")>=0)
                    { 
                      
                       jsp = "sa/customerperformance.jsp";
                       qcLevel = 5;
                    }
                    
                    if (run.indexOf("sa6045")>=0) 
                    {
                      
                      jsp = "sa/commissionsummary.jsp";
                      qcLevel = 5;
                    }
                    
                    if (run.indexOf("sa6963")>=0) 
                    {
                      
                      jsp = "sa/servicelevel.jsp";
                      qcLevel = 5;
                    }
                    
                    if (run.indexOf("rs6045")>=0)
                    { //load factored option
                      
                      jsp = "sa/commissionsummary.jsp?isLoadFactored=true";
                      qcLevel = 5;
                    }
                     
                    if(run.indexOf("ic1010") >= 0)
                    {//inventory
                      
                       jsp = "ic/stockreceipts.jsp";
                       qcLevel = 5;
                    }
                    
                    if(run.indexOf("icsum") >= 0)
                    { //inventory summary
                      
                      jsp = "jsui/jsp/ic/inventoryvaluation.jsp";
                      qcLevel = 5;
                      // Also overrides the item's label. Only a few blocks set text, and where it
                      // stays null the stored label is left as it is.
                      text = "INVENTORY VALUATION";
                    }
                    
                    if(run.indexOf("ic5025") >= 0)
                    {//inventory
                     
                      jsp = "ic/inventorystatus.jsp";
                      qcLevel = 5;
                    }
                    
                     if(run.indexOf("ic3010") >= 0)
                    { //minmax
                      
                       jsp = "ic/minmax.jsp";
                       qcLevel = 5;
                    }
                    
                    if(run.indexOf("ic3020") >= 0){  
                      
                        jsp = "ic/abcclassification.jsp";
                        qcLevel = 5;
                    }
                    
                    if(run.indexOf("ic6060") >= 0){  
                        
                        jsp = "ic/stockhistory.jsp";
                        qcLevel = 5;
                    }
                    
                    if(run.indexOf("sbc325") >= 0)
                    { 
                       
                        jsp = "ic/iteminquiry.jsp";
                        qcLevel = 5;
                    }
                    
                    if(run.indexOf("sbc326") >= 0)
                    {
                       
                        jsp = "jsui/jsp/ic/iteminquiryB287.jsp";
                        qcLevel = 5;
                    }
                    
                    if(run.indexOf("ic6010") >= 0)
                    { 
                     
                     jsp = "ic/stockstatusreport.jsp";
                     qcLevel = 5;
                    }
                    
                    if(run.indexOf("ic6015") >= 0)
                    {
                      
                     jsp = "ic/dailystocktransaction.jsp";
                     qcLevel = 5;
                    }
                    
                     if(run.indexOf("ic1020") >= 0)
                    {
                      
                     jsp = "ic/warehousetransfer.jsp";
                     qcLevel = 5;
                    }
                    
                    if(run.indexOf("ic6030") >= 0)
                    {
                      
                     jsp = "ic/itemanalysisreport.jsp";
                     qcLevel = 5;
                    } 
                    
                    if(run.indexOf("ic6032") >= 0) 
                    {
                        
                     jsp = "jsui/jsp/po/autopogen.jsp";
                     qcLevel = 5;
                    }
                    
                    if(run.indexOf("ic6050") >= 0)
                    {
                      
                     jsp = "ic/itempriceanalysis.jsp";
                     qcLevel = 5;
                    }
                    
                    if(run.indexOf("ic6070") >= 0)
                    {
                        
                        jsp = "jsui/jsp/fm/seriallotinv.jsp";
                     
                        qcLevel = 5;
                    }
                    
                    if(run.indexOf("sermnt") >= 0)
                    {
                        
                        jsp = "jsui/jsp/ic/whssermaintenance.jsp";
                        qcLevel = 5;
                    }
                    if(run.indexOf("pi1010") >= 0)
                    {
                        
                        jsp = "jsui/jsp/ic/pi/physicalinventory.jsp";
                        qcLevel = 5;
                    }
                    
                    if(run.indexOf("pi6010") >= 0)
                    {
                       
                        jsp = "jsui/jsp/ic/pi/physicalinventory.jsp";
                        qcLevel = 5;
                    }
                    
                     if(run.indexOf("pi3010") >= 0)
                    {
                      
                        jsp = "jsui/jsp/ic/pi/physicalinventory.jsp";
                        qcLevel = 5;
                    }
                    
                     if(run.indexOf("pi3020") >= 0)
                    {
                      
                        jsp = "jsui/jsp/ic/pi/physicalinventory.jsp";
                        qcLevel = 5;
                    }
                    if(run.indexOf("pi3025") >= 0)
                    {
                      
                        jsp = "jsui/jsp/ic/pi/physicalinventory.jsp";
                        qcLevel = 5;
                    }
                    
                    if(run.indexOf("pi6020") >= 0)
                    {
                      
                        jsp = "jsui/jsp/ic/pi/physicalinventory.jsp";
                        qcLevel = 5;
                    }
                    if(run.indexOf("pi3030") >= 0)
                    {
                     
                        jsp = "jsui/jsp/ic/pi/physicalinventory.jsp";
                        qcLevel = 5;
                    }                   
                    if(run.indexOf("pi5010") >= 0)
                    {
                     
                        jsp = "jsui/jsp/ic/pi/physicalinventory.jsp";
                        qcLevel = 5;
                    }    
                    
                     if(run.indexOf("pc1010") >= 0)
                     {
                      
                         jsp = "jsui/jsp/ic/pc/deferredpricechange.jsp";
                         qcLevel = 5;
                    }   
                    
                   if(run.indexOf("pc6010") >= 0)
                    { 
                      
                        jsp = "jsui/jsp/ic/pc/deferredpricechange.jsp";
                        qcLevel = 5;
                    }  
                   if(run.indexOf("pc1030") >= 0)
                    { 
                     
                        jsp = "jsui/jsp/ic/pc/deferredpricechange.jsp";
                        qcLevel = 5;
                    }
                   if(run.indexOf("pc3010") >= 0)
                    { 
                     
                        jsp = "jsui/jsp/ic/pc/deferredpricechange.jsp";
                        qcLevel = 5;
                    }
                    
                   if(run.indexOf("pc6040") >= 0)
                    {
                   
                        jsp = "jsui/jsp/ic/pc/deferredpricechange.jsp";
                        qcLevel = 5;
                    }
                    
                   if(run.indexOf("bm1010") >= 0)
                   { 
                    
                        jsp = "jsui/jsp/bom/bom.jsp";
                        // BOM programs get qcLevel 10, unlike the 5 used by most other pages.
                        qcLevel = 10;
                   }
                   
                   if(run.indexOf("bm3030") >= 0)
                   {
                      
                        jsp = "jsui/jsp/bom/bom.jsp";
                          qcLevel = 10;
                   }
                   
                    if(run.indexOf("bm3040") >= 0)
                    {
                      
                        jsp = "jsui/jsp/bom/bom.jsp";
                          qcLevel = 10;
                    }
                    
                     // Either of two program codes maps to the BOM page.
                     if(  (run.indexOf("bm3010") >= 0) || (run.indexOf("bm3020") >= 0) )
                    {
                        
                        jsp = "jsui/jsp/bom/bom.jsp";
                          qcLevel = 10;
                    }
                    
                    
                     if( run.indexOf("bm5010") >= 0)
                    {
                     
                        jsp = "jsui/jsp/bom/bom.jsp";
                          qcLevel = 10;
                    }
                    
                    if( run.indexOf("bm5020") >= 0)
                    {
                     
                        jsp = "jsui/jsp/bom/bom.jsp";
                          qcLevel = 10;
                    }
                     if( run.indexOf("bm3110") >= 0)
                    {
                      
                        jsp = "jsui/jsp/bom/bom.jsp";
                          qcLevel = 10;
                    }
                    
                    if( run.indexOf("bm6010") >= 0)
                    {
                    
                        jsp = "jsui/jsp/bom/bom.jsp";
                          qcLevel = 10;
                    }
                    
                    if( run.indexOf("bm0001") >= 0)
                    {
                      
                        jsp = "jsui/jsp/bom/bom.jsp";
                          qcLevel = 10;
                    }
                    
                      if(run.indexOf("sp1010") >= 0)
                      {//batch entry
                        
                          jsp = "sop/sop.jsp?entry=true";
                          qcLevel = 5;
                      }
                      
                      if(run.indexOf("sp1030") >= 0)
                      {//order/purchase order maintenance
                        
                        jsp = "sop/sop.jsp?maintenance=true";
                        qcLevel = 5;
                      }
                      
                        if(run.indexOf("sp6050") >= 0)
                        { //po request report
                         
                          jsp = "sop/porequestreport.jsp";
                          qcLevel = 5;
                         
                    }
                        
                        if (run.indexOf("qp1020")>= 0)
                        {//quote
                          jsp =  "jsui/jsp/so/so.jsp";
                          qcLevel = 5;
                          // Sets a JavaScript panel class as well. Items matched by other blocks
                          // get jsClass null, which clears any stored value.
                          jsClass = "Ordpt.so.SoTabPanel";
                        }
                        
                        if(run.indexOf("qp0010") >= 0)
                        { 
                         
                          jsp = "jsui/jsp/so/quotecontrol.jsp";
                          qcLevel = 5;
                        }
                        
                        if(run.indexOf("qp3010") >= 0)
                        {
                        
                          jsp = "jsui/jsp/so/quotepurge.jsp";
                          qcLevel = 5;
                        }
                        
                        if (run.indexOf("sp6041")>= 0)
                        {//dailydepositreport
                          
                           jsp = "sp/cashsales.jsp";
                           qcLevel = 5;
                           text="DAILY DEPOSIT REPORT";
                        }
                        
                         if (run.indexOf("sp6040")>= 0)
                        {//order/invoice print tab panel
                           
                           jsp = "sp/orderprint.jsp?mode=I";
                           qcLevel = 5;
                        }
                         
                          if (run.indexOf("sp6020")>= 0)
                        {//order/invoice print tab panel
                           
                           jsp = "sp/orderprint.jsp?mode=S";
                           qcLevel = 5;
                        }
                          
                          if (run.indexOf("spsum")>= 0)
                          { 
                             
                            jsp = "sp/spsum.jsp";
                            qcLevel = 5;
                          }
                          if (run.indexOf("sp6090")>= 0)
                        {//delete audit report
                           
                           jsp = "sp/deleteauditreport.jsp";
                           qcLevel = 5;
                        }
                          if (run.indexOf("sp6080")>= 0)
                        {//credit hold
                           
                           jsp = "sp/creditholdreport.jsp";
                           qcLevel = 10;
                        }
                        
                         if (run.indexOf("sp6015")>= 0)
                        {//daily booking
                          
                           jsp = "sp/dailybooking.jsp";
                           qcLevel = 5;
                        }
                        
                         if (run.indexOf("sp3042")>= 0)
                        {//invoice update
                           
                           jsp = "sp/invoiceupdate.jsp";
                           qcLevel = 5; 
                        }
                         if (run.indexOf("sp3020")>= 0)
                        {//cash transaction purge
                          
                           jsp = "sp/cashtransactionpurge.jsp";
                           qcLevel = 5;
                        }
                         
                         if (run.indexOf("sp5020")>= 0)
                        {//manual salestohistory
                          
                           jsp = "jsui/jsp/so/manualshiptohistory.jsp";
                           qcLevel = 5;
                        }
                         
                         if (run.indexOf("sbcrbo")>= 0)
                        {
                          
                           jsp = "jsui/jsp/so/autobackorderrelease.jsp";
                           qcLevel = 5;
                        }
                         
                          //shipping UPS
                         if (run.indexOf("upsimp")>= 0)
                        {//shipping import
                           jsp = "sp/shippingimport.jsp";
                           qcLevel = 5;
                        }
                          
                           if (run.indexOf("ups010")>= 0)
                        {
                           jsp = "jsui/jsp/so/soshipping.jsp";
                           qcLevel = 5;
                        }
                           
                          if (run.indexOf("ups020")>= 0)
                        {
                             
                            jsp = "jsui/jsp/shipping/shippingclose.jsp";
                            qcLevel = 5;
                        }
                          
                           if (run.indexOf("ups030")>= 0)
                        {//shipping update
                             
                            jsp = "sp/shippingupdate.jsp";
                            qcLevel = 5;
                        }
                           
                          
                            
                           if (run.indexOf("upsins")>= 0)
                          {
                            
                            jsp = "sp/shippinginsurance.jsp";
                            qcLevel = 5;
                        }
                           
                            if (run.indexOf("ups200")>= 0)
                          { 
                             
                            jsp = "jsui/jsp/so/shippinghistory.jsp";
                            qcLevel = 5;
                            text = "SHIPPING HISTORY FILE SEARCH";
                            
                        }
                             
                           if (run.indexOf("ups110")>= 0)
                          { //shipping carrier
                              
                            jsp = "sp/warehousecarrier.jsp";
                            qcLevel = 5;
                        }
                    
                          
                       if (run.indexOf("glhiermaint")>=0)
                          {  
                                          
                            jsp = "gl/glhiermaint.jsp";
                            qcLevel = 10;
                        }
                        
                          if (run.indexOf("gldivision")>=0)
                          { //gl division
                              
                            jsp = "gl/gldivision.jsp";
                            qcLevel = 5;
                        }
                          
                          
                            if (run.indexOf("gl0020") >= 0)
                            { //chart of account
                                 
                                jsp = "gl/glchart.jsp";
                                qcLevel = 5;
                            }
                            
                            if (run.indexOf("gl1010")>=0)
                          {//journal entry
                              
                            jsp = "gl/journalentry.jsp";
                            qcLevel = 5;
                        }
                              if (run.indexOf("gl3050")>=0)
                          {//external journal update
                              
                            jsp = "gl/externaljournalupdate.jsp";
                            qcLevel = 5;
                        }
                              if (run.indexOf("gl5010")>=0)
                          {
                              
                            jsp = "gl/glaccountinquiry.jsp";
                            qcLevel = 5;
                        }         
                        
                            if (run.indexOf("glsum")>=0)
                          { 
                             
                            jsp = "gl/glbalanceinquiry.jsp";//balance inquiry
                            qcLevel = 5;
                        }
                            if (run.indexOf("gl6010")>=0)
                          { 
                             
                            jsp = "gl/gltrialbalance.jsp";
                            qcLevel = 5;
                        }
         
                            if (run.indexOf("gl6030")>=0) //balance sheet
                          {
                              
                            // The run line itself is appended as the cmdLine query parameter.
                            // Example: "go gl6030" yields gl/balancesheet.jsp?cmdLine=go gl6030.
                            jsp = "gl/balancesheet.jsp?cmdLine=" + run;
                            qcLevel = 5;
                        }
                            if (run.indexOf("gl6040")>=0)                         
                          {
                              
                            jsp = "gl/incomestatement.jsp?cmdLine=" + run;
                            qcLevel = 5;
                        }
                            
                            if (run.indexOf("gl6043")>=0)                         
                          {
                              
                            jsp = "gl/compincomestatement.jsp?cmdLine=" + run;
                            qcLevel = 5;
                        }

                            if (run.indexOf("gl6041")>=0)
                          { 
                             
                            jsp = "gl/budgetvariancestatement.jsp?cmdLine=" + run;
                            qcLevel = 5;
                            
                        }
                            
                            
                            if (run.indexOf("gl0040") >= 0)
                            { //FIN REPORT FILE MAINT
                                 
                                jsp = "gl/financialreportfilemaint.jsp";
                                qcLevel = 5;
                            }
                          
                            
                             if (run.indexOf("gl0060") >= 0)
                             { //coin maintenance
                                  
                                 jsp = "gl/glcoinmaint.jsp";
                                 qcLevel = 5;
                             }
                             
                             if (run.indexOf("gl0030") >= 0)
                             {//journal maintenance
                                 
                                 jsp = "gl/journalmaster.jsp";
                                 qcLevel = 5;
                             }
                               
                             if (run.indexOf("gl5510") >= 0)
                            {
                               
                                jsp = "gl/gltransactionfilesearch.jsp";
                                qcLevel = 5;
                            }
                              //end of period
                              
                              if (run.indexOf("gl9010") >= 0)
                             {
                                 
                                 jsp = "gl/glendofperiodupdate.jsp";
                                 qcLevel = 5;
                             } 
                             
                            if ( run.indexOf("sbcrdx") >= 0)
                            {//rolodex
                                 jsp = "cvr/rolodex.jsp";
                                qcLevel = 5;
                            }
                            
                            if (run.indexOf("ar6070") >= 0)
                            {//openitem inquiry
                               
                                jsp = "ar/opiteminquiry.jsp";
                                qcLevel = 5;
                            }
                            
                            if (run.indexOf("ar8080") >= 0)
                            { 
                               
                                jsp = "ar/artransactionsearch.jsp";
                                qcLevel = 5;
                            }
                            
                             if (run.indexOf("ar8090") >= 0)
                            {
                               
                                jsp = "ar/paidinvoicesearch.jsp";
                                qcLevel = 5;
                            }
                            
                            if (run.indexOf("ar5010") >= 0)//openinvoiceinquiry
                            {
                               
                                jsp = "ar/openinvoiceinquiry.jsp";
                                qcLevel = 5;
                            }
                            
                            
                            if (run.indexOf("ar6140") >= 0)
                            {
                               
                                jsp = "jsui/jsp/ar/aragingviewport.jsp";
                                qcLevel = 5;
                            }
                            
                            if (run.indexOf("ar3060") >= 0)
                            {//opitemupdatepurge
                               
                                jsp = "ar/openitemupdatepurge.jsp";
                                qcLevel = 5;
                            }
                        
                         if (run.indexOf("ar6470") >= 0)
                         {//overduecustomerlist
                            
                            jsp = "ar/overduecustomerlist.jsp";
                            qcLevel = 5;
                         }
                         
                         if (run.indexOf("ar1020") >= 0)
                         { //cash receipts edit
                             
                            jsp = "cra/cashreceiptsadjustments.jsp";
                            qcLevel = 5;
                         }
                         
                           if (run.indexOf("ar6025") >= 0)
                         { //cash receipts journal
                                               
                            jsp = "ar/cashreceiptsjournal.jsp";
                            qcLevel = 5;
                         }
                        
                           if (run.indexOf("ar6050") >= 0)
                         { //sales tax  
                              
                            jsp = "ar/salestax.jsp";
                            qcLevel = 5;
                         }
                        
                        
                         if (run.indexOf("ar6015") >= 0)
                         {//dailyinvoicesales                                                                                      
                            jsp = "ar/dailyinvoicesalesreport.jsp";
                            qcLevel = 5;
                         }
                         
                         if (run.indexOf("ar6135") >= 0)
                         {//monthly customer statement
                            
                             jsp = "ar/statement.jsp"; 
                             qcLevel = 5;
                        }
                        
                         
                        if (run.indexOf("ar3030") >= 0)
                        {//assess finance charge
                          
                             jsp = "ar/financechargeassessment.jsp";
                             qcLevel = 5;
                        }
                        
                        if (run.indexOf("ar6210") >= 0)
                        {
                           
                            jsp = "ar/mtdsalescashinquiry.jsp";
                            qcLevel = 5;
                        }
                        
                        if (run.indexOf("ar6091") >= 0)
                        {//cash disbursement
                          
                             jsp = "ar/cashdisbursement.jsp";
                             qcLevel = 5;
                        }
                        
                       if (run.indexOf("ar6141") >= 0)
                        {
                          
                             jsp = "jsui/jsp/ar/aragingholdback.jsp";
                             qcLevel = 5;
                        }
                       
                       if ( run.indexOf("sa3000") >= 0)  
                        {
                          
                           jsp = "jsui/jsp/ar/banksalesreport.jsp";
                           qcLevel = 5;
                        }
                        
                          if (run.indexOf("ap0020") >= 0)
                          {
                             
                          jsp = "fm/bankaccount.jsp";
                          qcLevel = 5;
                          }
     
                        if (run.indexOf("ap5055") >= 0)
                        {//ap history inquiry
                                               
                            jsp = "ap/aphistoryfilesearch.jsp";
                            qcLevel = 5;
                        }
                        
                         if (run.indexOf("ap6080") >= 0)
                        {
                            
                            jsp = "ap/vendoranalysis.jsp";
                            qcLevel = 5;
                        }
                        
                         if (run.indexOf("ap1010") >= 0)
                        {
                          
                            jsp = "ap/voucherentry.jsp";
                            qcLevel = 5;
                        }
                        
                        if (run.indexOf("ap6035") >= 0) 
                        { 
                          
                            jsp = "ap/cashrequirementreport.jsp";
                            qcLevel = 5;
                        }
                        
                        if (run.indexOf("ap5050") >= 0)
                        {//open voucher inquiry
                            
                            jsp = "ap/openvoucherinquiry.jsp";
                            qcLevel = 5;
                        }
                        
                        if (run.indexOf("apsum") >= 0)
                        {
                          
                            jsp = "ap/apsummary.jsp";
                            qcLevel = 5;
                        }
                        
                        if (run.indexOf("ap2045") >= 0)
                        {
                          
                            jsp = "ap/checkprint.jsp";
                            qcLevel = 5;
                        }
                        
                        if (run.indexOf("ap6030") >= 0)
                        {
                          
                            jsp = "ap/apaging.jsp";
                            qcLevel = 5;
                        }
                        
                        if (run.indexOf("ap6070") >= 0)
                        {
                          
                            jsp = "ap/ap1099print.jsp";
                            qcLevel = 5;
                        }
                        
                        if (run.indexOf("ap1038") >= 0)
                        {
                          
                            jsp = "ap/changeduedate.jsp";
                            qcLevel = 5;
                        }
                        
                        if (run.indexOf("ap3090") >= 0)
                        {
                          
                            jsp = "ap/apopenitempurge.jsp";
                            qcLevel = 5;
                        }
                        
                        
                        if (run.indexOf("ap1020") >= 0)
                        {
                          
                            jsp = "ap/manualpartial.jsp";
                            qcLevel = 5;
                        }
                        
                         if (run.indexOf("ap6039") >= 0)
                        {
                           
                            jsp = "ap/cashflowanalysis.jsp";
                            qcLevel = 5;
                        }
                        
                        if (run.indexOf("ap6505") >= 0) //ap vendor performance 
                        {
                           
                            jsp = "ap/vendorperformance.jsp";
                            qcLevel = 5;
                        }
                        
                        if (run.indexOf("ap6500") >= 0) //ap vendor history report
                        {
                            
                            jsp = "ap/vendorhistory.jsp";
                            qcLevel = 5;
                        }
                        
                       if (run.indexOf("ap1036") >= 0)
                        {
                           
                            jsp = "ap/appaymentrelease.jsp";
                            qcLevel = 5;
                        } 
                       
                      if (run.indexOf("ap4047") >= 0) 
                        {
                          
                            jsp = "ap/checkregister.jsp";
                            qcLevel = 5;
                        } 
                      
                      if (run.indexOf("ap4080") >= 0) 
                        {
                           
                            jsp = "ap/apcheckreversal.jsp";
                            qcLevel = 5;
                        }  
                      
                       if (run.indexOf("apchkfix") >= 0) 
                        {
                          
                            jsp = "ap/apcheckreuse.jsp";
                            qcLevel = 5;
                        } 
                       
                       if (run.indexOf("ap9090") >= 0) 
                        {
                          
                            jsp = "ap/apendofperiod.jsp";
                            qcLevel = 5;
                        }  
                       
                       if (run.indexOf("ap0010") >= 0) 
                        {
                          
                            jsp = "ap/autoexpensemaint.jsp";
                            qcLevel = 5;
                        }
                       
                        if (run.indexOf("ap0030") >= 0) 
                        {
                           
                            jsp = "jsui/jsp/ap/poVoucherLinkMaint.jsp";
                            qcLevel = 5;
                        }  
                        
                         if (run.indexOf("ap1100") >= 0) 
                        {
                          
                            jsp = "ap/checkreconciliation.jsp";
                            qcLevel = 5;
                        }
                        
                         if (run.indexOf("lm0030") >= 0) 
                        {
                          
                            jsp = "jsui/jsp/lm/preliminaryjobprint.jsp";
                            qcLevel = 5;
                        }
                         
                        if (run.indexOf("sbc680") >= 0) 
                        {
                           
                            jsp = "po/itemsupplierinquiry.jsp";
                            qcLevel = 5;
                            
                        }
                        
                         if (run.indexOf("po4030") >= 0) 
                        {
                            
                            jsp = "po/poregister.jsp";
                            qcLevel = 5;
                        }
                            
                        if (run.indexOf("po3090") >= 0) 
                        {
                            
                            jsp = "po/purchaseorderpurge.jsp";
                            qcLevel = 5;
                        }
                        
                        if (run.indexOf("po4045") >= 0) 
                        {
                          
                            jsp = "po/poreceiving.jsp";
                            qcLevel = 5;
                        }
                       
                        if (run.indexOf("sp6072") >= 0) 
                        {
                           
                            jsp = "po/salespurchaseorderstatusreport.jsp";
                            qcLevel = 5;
                        }
                    
                        if (run.indexOf("po1020 V")>=0)
                        {
                            // Sets an empty url with qcLevel 10. An empty string counts as a match
                            // here, so the row is stored with a blank url, unlike a null jsp,
                            // which leaves the row untouched.
                            jsp = "";
                            qcLevel = 10;
                        }
                        // Exact comparisons on the trimmed line, so only these two run lines, not
                        // every po1020 variant, get the PO panel.
                        if (run.trim().equals("go po1020 L") || run.trim().equals("go po1020 $ws"))
                        {
                            jsp = "jsui/jsp/po/po.jsp";
                            qcLevel = 5;
                            jsClass = "Ordpt.po.PoTabPanel";
                        }
                        if (run.indexOf("po6020")>=0)
                        {//po analysis report

                            jsp = "jsui/jsp/po/po.jsp";
                            qcLevel = 5;
                        }
                        
                         if (run.indexOf("po6100")>=0)
                        {//po item label
                          
                            jsp = "po/itemlabel.jsp";
                            qcLevel = 5;
                        }
                         
                        if(run.indexOf("po6010")>=0)
                        {
                            jsp = "";
                            qcLevel = 10;
                        }
                 
                        
                        if(run.indexOf("po5010")>=0)
                        {
                            jsp = "";
                            qcLevel = 10;
                        }
                        
                        if(run.indexOf("po5511")>=0)
                        {
                            jsp = "";
                            qcLevel = 10;
                        }
                        
                         if(run.indexOf("fmctr") >=0) 
                        {//control menu
                            jsp = "menu.jsp";
                            qcLevel = 10;
                        }
                    
                         if (run.indexOf("sbcipc")>= 0)
                        {
                            
                           jsp = "ic/inventorypurchasecalendar.jsp";
                           qcLevel = 5;
                        }
                         
                         // "sbcipca" also contains "sbcipc", so such a line matches both blocks;
                         // both set the same page.
                         if (run.indexOf("sbcipca")>= 0)
                        {
                            
                           jsp = "ic/inventorypurchasecalendar.jsp";
                           qcLevel = 5;
                        }
                         
                         
                         
                         //EP-UTILITY PROGRAM
                        if ( run.indexOf("ar9020") >= 0 )
                        {//year end path and new date
                          
                          // End-of-period and history utility pages.
                          jsp = "ep/yearperiodupdate.jsp";
                          qcLevel = 5;
                        }
                        
                         if ( run.indexOf("ep9010") >= 0 )
                        {
                            
                          jsp = "ep/customerhistoryupdate.jsp";
                          qcLevel = 5;
                        }
                         
                         if ( run.indexOf("ic9010") >= 0 )
                        {
                           
                          jsp = "ep/itemhistoryupdate.jsp";
                          qcLevel = 5;
                        }
                        
                        
                        if ( run.indexOf("w | pg")>=0) 
                        {//Business Program Status 
                            
                            // The substring includes a pipe and spaces, so only a run line
                            // containing that exact shell text matches.
                            jsp = "util/loggedin.jsp";
                            qcLevel = 10;
                        }
                        
                        if ( run.indexOf("EDI")>=0) 
                        {
                          
                            jsp = "jsui/jsp/fm/edi.jsp";
                            qcLevel = 5;
                        }
                      
                        // Customer-specific mappings. One internal customer code gets the new main
                        // menu page, and all others get the custom-program pages for four run
                        // codes.
                        if (internalCustomerCode.equals("R007"))
                        {
                            //NewStyle of Main Menu
                            if ( run.indexOf("newmain")>=0)
                            {
                                jsp = "jsui/jsp/main/main.jsp";
                                qcLevel = 10;
                            } 
                        }else
                        {
                            if(run.indexOf("ic3030") >= 0)
                            {//seperate geographical cost
                             
                                  jsp = "jsui/jsp/custom/customprograms.jsp";
                                  qcLevel = 5;
                              }

                           if(run.indexOf("ic6090") >= 0)
                           {
                             
                              jsp = "jsui/jsp/custom/customprograms.jsp";
                              qcLevel = 5;
                          }

                            if(run.indexOf("ic6095") >= 0)
                            {
                             
                                jsp = "jsui/jsp/custom/customprograms.jsp";
                                qcLevel = 10;
                            }

                            if(run.indexOf("sa6120") >= 0)
                            {
                                jsp = "jsui/jsp/custom/customprograms.jsp";
                                qcLevel = 5;
                             
                           } 
                        }
                
                
                // Writes the mapping only when some block matched. jsClass is written even when
                // null, clearing a panel class set by an earlier run.
                if ( jsp != null ){
                    //update
                    gv.set("url",jsp);
                    gv.set("qcLevel",new Integer(qcLevel));
                    gv.set("jsClass",jsClass);
                     
                    // The label changes only for the few mappings that supply text.
                    if (text != null)
                    {
                        gv.set("text",text);
                    }    
                    gv.store();
                    
                }else
                {
                    // A web-only placeholder pointing at the invoice update page is removed. The
                    // sp3042 mapping above already points real menu lines at that page.
                    if (  run != null 
                         && webRun != null
                         && run.contains("Web Only") 
                         && webRun.contains("sp/invoiceupdate.jsp") 
                      )
                    {
                       gv.remove();
                    }
                    
                    if (run != null)
                    {
                        // Clears the url and qcLevel of lines for this program, so they no longer
                        // open a web page.
                        if ( run.indexOf("fm6115")>=0)
                        {
                          gv.set("url","");
                          gv.set("qcLevel",null);
                          gv.store();
                        }
                        
                    }
                }
            }
        }
          
       // Added after the loop, so these items are created or refreshed but not remapped in this
       // call.
       addUpdateWebOnlyMenuItem("CF", "fm/multipage.jsp", "MULTI PAGE MAINTENANCE", 5,9);
       
       addUpdateWebOnlyMenuItem("SA", "sa/itemmovement.jsp", "ITEM MOVEMENT REPORT", 5,9);
       addUpdateWebOnlyMenuItem("UU", "gen/servicemanager.jsp", "SERVICE MANAGER", 9,9);
       
       // Placed after the finance charge assessment page, which the ar3030 mapping above writes
       // into its menu item's url.
       addUpdateWebOnlyMenuItem("AR","ar/financechargeinvoice.jsp","FINANCE CHARGE INVOICE PRINT",5,9,"ar/financechargeassessment.jsp");
       
       addUpdateWebOnlyMenuItem("UPS", "sp/carrier.jsp", "CARRIER MASTER", 5,9,"sp/warehousecarrier.jsp");
       
       addUpdateWebOnlyMenuItem("UPS",  "jsui/jsp/so/discrepancyreport.jsp", "SHIPPING DISCREPANCY REPORT",5,1,"jsui/jsp/so/shippinghistory.jsp");
       
       addUpdateWebOnlyMenuItem("UU", "doc/docstore.jsp", "DOCUMENT STORE",9,9,"gen/servicemanager.jsp");
       
       addUpdateWebOnlyMenuItem( "SA","sa/coreinquiry.jsp"   ,"CORE HISTORY INQUIRY", 5,9) ;
       
       addUpdateWebOnlyMenuItem("FM","jsui/jsp/fm/customerpricelistreport.jsp", "CUSTOMER PRICE LIST", 5,9,"jsui/jsp/fm/itempricebuild/itempricebuild.jsp");
       
       addUpdateWebOnlyMenuItem("FM", "fm/coretype.jsp", "CORE TYPE MAINTENANCE",5,9);
       
       addUpdateWebOnlyMenuItem("UU", "fm/reporttype.jsp", "REPORT TYPE MAINTENANCE",5,9);
       
       // Anchored after the fax queue page, with the fallback flag set, so the item is still added
       // at the end of UU when no fax queue item exists there.
       addUpdateWebOnlyMenuItem( "UU" ,"gen/emailqueue.jsp"   ,"EMAIL UTILITIES", 5,1, "gen/faxqueue.jsp",true) ;
       
       addUpdateWebOnlyMenuItem( "IC" ,"jsui/jsp/ic/iteminquiry.jsp"   ,"INVENTORY ITEM INQUIRY", 5,1, "ic/iteminquiry.jsp") ;
       
       // Removes obsolete items by menu and url, then two more by their exact run line text.
       deleteMenuItem("AR", "ar/monthlyinvoiceregister.jsp");
       deleteMenuItem("SP", "sa/orderstatusreport.jsp");
       deleteMenuItem("go ic6020");
       deleteMenuItem("go ic6020 $ws");
       
    }
    
    
    /**
     * Moves every ReportInfo row from oldReportType to newReportType, then deletes the old type.
     * If the old type is missing, nothing happens. The new type must already exist; reportSet
     * creates it before calling this.
     */
    public void changeReportType(String oldReportType,String newReportType,DatabaseUtil databaseUtil,GenericDelegator delegator)
    throws GenericEntityException
    {
        
        ReportTypeValue newReportTypeValue = (ReportTypeValue)databaseUtil.getJustOne("ReportType","reportType",newReportType);
        // A missing new type makes this line throw, which stops reportSet and, with it, the
        // constructor.
        Long newReportTypeCode = newReportTypeValue.getLong("reportTypeCode");
        
        ReportTypeValue oldReportTypeValue = (ReportTypeValue)databaseUtil.getJustOne("ReportType","reportType",oldReportType);
        List<ReportInfoValue> reports = null;
        if (oldReportTypeValue != null)
        {
            reports = oldReportTypeValue.getRelated("ReportInfo");
        
            for (ReportInfoValue report : reports)
            {
                report.set("reportTypeCode",newReportTypeCode);
                report.store();
            }
            // Removed only after every related report has been repointed, so no ReportInfo row is
            // left referring to it.
            oldReportTypeValue.remove();
        }
    }
    
    /**
     * Deletes the named report type together with every related ReportInfo row. A missing type is
     * ignored.
     */
    public void deleteReportType(String reportType,DatabaseUtil databaseUtil,GenericDelegator delegator)
    throws GenericEntityException
    {
        ReportTypeValue reportTypeValue = (ReportTypeValue)databaseUtil.getJustOne("ReportType","reportType",reportType);
        List<ReportInfoValue> reports = null;
        if (reportTypeValue != null)
        {
            // Its return value is discarded; only the related ReportInfo rows and the type itself
            // are removed.
            reportTypeValue.getLong("reportTypeCode");
            reports = reportTypeValue.getRelated("ReportInfo");
        
            for (ReportInfoValue report : reports)
            {
                report.remove();
            }
            reportTypeValue.remove();
        }
    }
    
    
    /**
     * Convenience form that registers the report type as not multi-page ("N").
     */
    public void checkReportType(String reportType,String reportGroup,String description,String permanent,DatabaseUtil databaseUtil,GenericDelegator delegator)
    throws GenericEntityException
   {
       checkReportType(reportType,reportGroup,description,permanent,"N",databaseUtil,delegator);
   }
    /**
     * Creates the report type with a new sequence code, or overwrites the group, description,
     * multiPage and permanent fields of an existing one. Reruns therefore reset these fields to
     * the literals in reportSet.
     */
    public void checkReportType(String reportType,String reportGroup,String description,String permanent,String isMultiPage,DatabaseUtil databaseUtil,GenericDelegator delegator)
    throws GenericEntityException
   {
       ReportTypeValue reportTypeValue = (ReportTypeValue)databaseUtil.getJustOne("ReportType","reportType",reportType);
       if (reportTypeValue == null)
       {
           Map m = new HashMap();
           // Codes come from the ReportType sequence, raised earlier by checkTableSequence.
           m.put("reportTypeCode",delegator.getNextSeqIdLong("ReportType"));
           m.put("reportType",reportType);
           m.put("reportGroup",reportGroup);
           m.put("description",description);
           m.put("permanent",permanent);
           m.put("multiPage",isMultiPage);
           
           delegator.create("ReportType",m);
           
       }else
       {
           // A permanent type ("P") has its purge interval and frequency cleared, so a purge
           // schedule set elsewhere does not survive for it.
           if (permanent != null )
           {
               if (permanent.equals("P"))
               {
                   //DON'T EVER PURGE A PERMANENT DOCUMENT
                   reportTypeValue.put("purgeInterval",null);
                   // Both purge fields are set to null together. Non-permanent types keep whatever
                   // schedule they had, including the one fixReportTypePurge sets.
                   reportTypeValue.put("purgeFrequency",null);
                 
               }
           }
           //report type might have changed
           reportTypeValue.put("reportType",reportType);
           // reportType is rewritten with the same value it was found by, so only the other fields
           // actually change.
           reportTypeValue.put("reportGroup",reportGroup);
           reportTypeValue.put("description",description);
           reportTypeValue.put("multiPage",isMultiPage);
           reportTypeValue.put("permanent",permanent);
           
           reportTypeValue.store(); 
       }   
   }
   
    /**
     * Registers every report type the application uses, each with a reporting group, description
     * and permanent flag. It then moves reports off two old type names and deletes obsolete types.
     * The order matters: the targets of the changeReportType calls are created above them.
     */
    public void reportSet()
    throws GenericEntityException
    {
        CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(delegator);
        String internalCustomerCode = companyInfo.getInternalCustomerCode();
         
         // Most entries use group "1" and permanent "N" and are not multi-page.
         checkReportType("overdueCustomerList","1","AR Overdue Customer List","N",databaseUtil,delegator);
         checkReportType("salesmanCustomer","1","SA Salesman Customer Report","N",databaseUtil,delegator);
         checkReportType("salesmanCommission","1","SA Salesman Commission Report","N",databaseUtil,delegator);
         checkReportType("salesTaxReportDetail","1","AR Sales Tax Report","N",databaseUtil,delegator);
         checkReportType("customerProductListDetail","1","SA Customer Product List","N",databaseUtil,delegator);
         checkReportType("salesmanCommissionSummary","1","SA Salesman Commission Summary","N",databaseUtil,delegator);
         checkReportType("customerRanking","1","SA Customer Ranking","N",databaseUtil,delegator);
         checkReportType("itemRanking","1","SA Item Ranking","N",databaseUtil,delegator);
         checkReportType("monthlyItem","1","SA Monthly Item History","N",databaseUtil,delegator);
         checkReportType("monthlyCustomer","1","SA Monthly Customer History:","N",databaseUtil,delegator);
         checkReportType("inventoryValuation","1","IC Inventory Valuation","N",databaseUtil,delegator);
         checkReportType("itemAnalysis","1","IC Item Analysis","N",databaseUtil,delegator);
         checkReportType("minMax","1","IC Min/Max Calculation","N",databaseUtil,delegator);
         checkReportType("abcClassificationPage","1","IC ABC Classification","N",databaseUtil,delegator);
         checkReportType("serialNumberSearch","1","IC Serial Number Order Inquiry","N",databaseUtil,delegator);
         checkReportType("serialLotBalanceCheck","1","IC Serial Lot Balance Check","N",databaseUtil,delegator);
         checkReportType("purchaseOrderRegister","1","PO Purchase Order Register","N",databaseUtil,delegator);
         checkReportType("purchaseOrderPurge","1","PO Purchase Order Purge","N",databaseUtil,delegator);
         checkReportType("purchaseOrderReceivingReport","1","PO Purchase Order Receiving Report","N",databaseUtil,delegator);
         checkReportType("arAging","1","AR Aging","N",databaseUtil,delegator);
         checkReportType("arAgingHoldBack","1","AR Aging HOLD BACK","N",databaseUtil,delegator);
         checkReportType("mtdDeposits","1","AR MTD Deposits","N",databaseUtil,delegator);
         checkReportType("cashDisbursement","1","AR Monthly Cash Disbursements","N",databaseUtil,delegator);
         checkReportType("cashDisbursementDaily","1","AR Daily Cash Disbursements","N",databaseUtil,delegator);
         checkReportType("monthlyMiscCash","1","AR Monthly Misc. Cash Receipts","N",databaseUtil,delegator);
         checkReportType("openPaidItemInquiry","1","AR Open Paid Item Inquiry","N",databaseUtil,delegator);
         checkReportType("itemInquiry","1","IC Item Inquiry","N",databaseUtil,delegator);
         checkReportType("rolodexContacts","1","FM Rolodex Contacts","N",databaseUtil,delegator);
         checkReportType("rolodexNotes","1","FM Rolodex Notes","N",databaseUtil,delegator);
         checkReportType("spOrderStatus","1","PO Sales Order/PO Status","N",databaseUtil,delegator);
         checkReportType("dailyBooking","1","SP Daily Booking Report","N",databaseUtil,delegator);
         checkReportType("salesHistory","1","SA Sales History File Search","N",databaseUtil,delegator);
         checkReportType("deleteAudit","1","SP Delete Audit Report","N",databaseUtil,delegator);
         checkReportType("cashSales","1","SP Daily Deposit Report","N",databaseUtil,delegator);
         checkReportType("poRequestReport","1","PO Request Report","N",databaseUtil,delegator);
         checkReportType("salesAnalysis","1","SA Sales Analysis Summary","N",databaseUtil,delegator);
         checkReportType("stockStatus","1","IC Stock Status Report","N",databaseUtil,delegator);
         checkReportType("stockOnOrder","1","PO Stock On Order","N",databaseUtil,delegator);
         checkReportType("itemSalesAnalysis","1","SA Item Sales Analysis","N",databaseUtil,delegator);
         checkReportType("salesDistribution","1","SA Sales Distribution","N",databaseUtil,delegator);
         checkReportType("purchaseOrderStatus","1","PO Purchase Order Status","N",databaseUtil,delegator);
         checkReportType("artransactionSearch","1","AR Transaction Search","N",databaseUtil,delegator);
         checkReportType("paidInvoiceSearch","1","AR Paid Invoice History","N",databaseUtil,delegator);
         checkReportType("orderInquiryPage","1","SP Order/Invoice Inquiry","N",databaseUtil,delegator);
         checkReportType("openOrderSummary","1","SP Open Order Summary","N",databaseUtil,delegator);
         checkReportType("stockHistorySearch","1","IC Stock History Search","N",databaseUtil,delegator);
         checkReportType("customerPerformance","1","SA Customer Performance Report","N",databaseUtil,delegator);
         checkReportType("salesPerformance","1","SA Sales Performance Report","N",databaseUtil,delegator);
         checkReportType("merchandisePerformance","1","SA Merchandise Performance Report","N",databaseUtil,delegator);
         checkReportType("cartEmail","1","SP Cart Order Email","N",databaseUtil,delegator);
         checkReportType("itemPricingReport","1","IC Item Pricing Report","N",databaseUtil,delegator);
         checkReportType("customerMaster","1","FM Customer Master","N",databaseUtil,delegator);
         checkReportType("itemMaster","1","FM Item Master","N",databaseUtil,delegator);
         checkReportType("serviceLevel","1","SA Service Level","N",databaseUtil,delegator);
         checkReportType("inventoryPOCalendar","1","IC Inventory Purchase Calendar","N",databaseUtil,delegator);
         
         checkReportType("salesOrderStatus","1","SP Order Status","N",databaseUtil,delegator);
         checkReportType("quoteOrderPurge","1","QP Quote Purge","N",databaseUtil,delegator);
         checkReportType("serialLotInventoryCount", "1", "IC Serial/Lot Inventory Count", "N", databaseUtil,delegator);
         checkReportType("serialLotInventoryDetail", "1", "IC Serial/Lot Inventory Detail", "N", databaseUtil,delegator);
         
         
         //AP
         checkReportType("ap1099","1","AP 1099 Print","N",databaseUtil,delegator);
         checkReportType("apAging","1","AP Aging","N",databaseUtil,delegator);
         checkReportType("apDailyExpense","1","AP Daily Expense Distribution","N",databaseUtil,delegator);
         checkReportType("apHistory","1","AP History File Search","N",databaseUtil,delegator);
         checkReportType("apHistoryCheck","1","AP Check History File Search","N",databaseUtil,delegator);
         checkReportType("apHistoryCheckVoid","1","AP Void Check History File Search","N",databaseUtil,delegator);
         checkReportType("apPaymentReleasePreCheck","1","AP Rel for Pymnt - PreCheck","N",databaseUtil,delegator);
         checkReportType("apPaymentReleaseReset","1","AP Rel for Pymnt - Reset","N",databaseUtil,delegator);
         checkReportType("apPaymentReleaseSelect","1","AP Rel for Pymnt - Select","N",databaseUtil,delegator);
         checkReportType("apOpenItemPurge","1","AP Open Item Purge", "P",databaseUtil,delegator);
         checkReportType("autoExpense","1","AP Auto Expense","N",databaseUtil,delegator);
         checkReportType("cashFlowAnalysis","1","AP Cash Flow Analysis","N",databaseUtil,delegator);
         checkReportType("cashRequirement","1","AP Cash Requirement Report","N",databaseUtil,delegator);
         checkReportType("checkReconcilation","1","AP Check Reconciliation","N",databaseUtil,delegator);
         checkReportType("checkRegister","1","AP Check Register","N",databaseUtil,delegator);
         checkReportType("manualPartial","1","AP Partial/Manual Payments","N",databaseUtil,delegator);
         checkReportType("openItemInquiry","1","AP Open Item Inquiry","N",databaseUtil,delegator);
         checkReportType("openVoucherInquiry","1","AP Open Voucher Inquiry","N",databaseUtil,delegator);
         checkReportType("vendorAnalysis","1","AP Vendor Analysis Report","N",databaseUtil,delegator);
         checkReportType("vendorHistory","1","AP Vendor History","N",databaseUtil,delegator);
         checkReportType("vendorPerformance","1","AP Vendor Performance","N",databaseUtil,delegator);
         checkReportType("voucherList","1","AP Voucher List","N",databaseUtil,delegator);
         checkReportType("apRecurringVoucher","1","AP RecurringVoucher","N",databaseUtil,delegator);

         checkReportType("priceClassPricing","1","FM Item Price List - Price Class","N",databaseUtil,delegator);
         checkReportType("priceClassPricingDetail","1","FM Item Price List Detail - Price Class","N",databaseUtil,delegator);
         checkReportType("quantityBreakPricing","1","FM Item Price List - Quantity Break","N",databaseUtil,delegator);
         checkReportType("itemContractPriceDetail","1","FM Item Price List Detail - Contract","N",databaseUtil,delegator);
         checkReportType("itemContractPriceSummary","1","FM Item Price List Summary - Contract","N",databaseUtil,delegator);
         checkReportType("itemContractPriceCost","1","FM Item Price List Cost - Contract","N",databaseUtil,delegator);
         checkReportType("poGeneration","1","IC Auto PO Generation","N",databaseUtil,delegator);
         checkReportType("inventoryStatusReport","1","IC Inventory Status Report","N",databaseUtil,delegator);
         checkReportType("customerShipToReport","1","FM Customer Ship-To Report List","N",databaseUtil,delegator);
         checkReportType("backOrderRelease","1","SP Automatic Back Order Release","N",databaseUtil,delegator);
         checkReportType("inventoryStatus","1","IC Inventory Status","N",databaseUtil,delegator);
         checkReportType("shippingInsurance","1","ST Shipping Insurance","N",databaseUtil,delegator);
         checkReportType("shippingHistory","1","ST Shipping History","N",databaseUtil,delegator);
         checkReportType("shippingManifest","1","ST Shipping Manifest","N",databaseUtil,delegator);
         checkReportType("salesmanMaster","1","FM Salesman Master List","N",databaseUtil,delegator);
         checkReportType("warehouseMaster","1","FM Warehouse Master List","N",databaseUtil,delegator);
         checkReportType("taxMaster","1","FM Tax Master List","N",databaseUtil,delegator);
         checkReportType("merchandiseClassMaster","1","FM Merchandise Master List","N",databaseUtil,delegator);
         checkReportType("shipViaMaster","1","FM Ship Via Master List","N",databaseUtil,delegator);
         checkReportType("termsMaster","1","FM Terms Master List","N",databaseUtil,delegator);
         checkReportType("itemPriceList","1","FM Item Price List","N",databaseUtil,delegator);
         checkReportType("contractPriceList","1","FM Item Contract Price List","N",databaseUtil,delegator);
         checkReportType("quantityBreakPriceList","1","FM Item Quantity Break Price List","N",databaseUtil,delegator);
         checkReportType("customerPriceList","1","FM Customer Price List","N",databaseUtil,delegator);
         checkReportType("consumptionReport","1","SA Consumption Report","N",databaseUtil,delegator);
         checkReportType("discrepancyReport","1","ST Shipping Discrepancy Report","N",databaseUtil,delegator);
         checkReportType("creditCardMaster","1","FM Customer Credit Card List","N",databaseUtil,delegator);
         
         // This customer-specific type is created only for one internal customer code and deleted
         // for all others below.
         if (internalCustomerCode.equals("S640"))
         {
             checkReportType("summitSalesAnalysis","1","Summit Sales Analysis","N",databaseUtil,delegator);
         }
         checkReportType("bankSalesReport","1","AR Bank Sales Report","N",databaseUtil,delegator);
         
         checkReportType( "preliminaryJobPrintReport",  "1" ,  "LM Preliminary Job Print Report", "N",databaseUtil,delegator);
         checkReportType("piUpdate", "1", "PI Update", "P", databaseUtil, delegator);
         checkReportType("piReconciliation", "1", "PI Reconciliation", "N", databaseUtil, delegator);
         checkReportType("pcProofList", "1", "PC Proof List", "N", databaseUtil, delegator);
         checkReportType("pcUpdate", "1", "PC Audit Report", "N", databaseUtil, delegator);
         
         checkReportType("bomWorkOrderPrint", "1", "BM Work Order Print", "N", databaseUtil, delegator);
         checkReportType("bomProduction", "1", "BM Production", "N", databaseUtil, delegator);
         checkReportType("bomAutoProductionShippedItem", "1", "BM Auto Production", "P", databaseUtil, delegator);
         checkReportType("bomAutoProductionPreReport", "1", "BM Auto Pre-Production", "N", databaseUtil, delegator);
         checkReportType("bomMasterList", "1", "BM Master List", "N", databaseUtil, delegator); 
         checkReportType("fifoLayerBalanceCheck", "1", "IC FIFO Layer Balance Check", "N", databaseUtil, delegator);
         
        checkReportType("itemMovement", "1", "SA Item Movement", "N", databaseUtil, delegator);
         
        checkReportType("shippingImport", "1", "ST Shipping Import","N", databaseUtil, delegator);
        // Print types use their own group values and the multi-page form with "Y".
        checkReportType("shipperPrint", "3", "SP Shipping Paper Print", "N", "Y", databaseUtil, delegator);
        checkReportType("invoicePrint", "4", "SP Invoice Print", "N", "Y", databaseUtil, delegator);
        checkReportType("invoiceReprint", "1", "AR Historical Invoice Reprint", "N", "Y", databaseUtil, delegator);
        checkReportType("arStatement", "5", "AR Statement Print", "N", "Y", databaseUtil, delegator);
        checkReportType("financeChargePrint", "1", "AR Finance Charge Invoice", "N", databaseUtil, delegator);
        checkReportType("piCountSheet", "1", "PI Count Sheet", "N", databaseUtil, delegator);
        checkReportType("purchaseOrderPrint", "8", "PO Purchase Order Print", "N", "Y", databaseUtil, delegator);
        checkReportType("faxCover", "1", "GENL Fax Cover", "N", "Y", databaseUtil, delegator);
        checkReportType("quotePrint", "2", "QP Quote Print", "N", "Y", databaseUtil, delegator);
        checkReportType("cashSalesReceipt", "7", "SP Cash Sales Receipt", "N", "Y", databaseUtil, delegator);
        checkReportType("dailyInvoiceRegister", "1", "AR Daily Invoice Register", "N", databaseUtil, delegator);
        checkReportType("dailySalesReport", "1", "AR Daily Merch Sales Report", "N", databaseUtil, delegator);
        checkReportType("ledgerPostReport", "1", "AR Daily Sales G/L", "N", databaseUtil, delegator);
        checkReportType("dailyCashJournal", "1", "AR Daily Cash Receipts Journal", "N", databaseUtil, delegator);
        checkReportType("cashJournalGlPosting", "1", "AR Daily Cash Receipts G/L", "N", databaseUtil, delegator);
        checkReportType("dailyStockTransaction", "1", "IC Daily Stock Transaction", "N", databaseUtil, delegator);
        
        
                //GL
        checkReportType("glChartAccount", "1", "GL Chart of Accounts", "N", databaseUtil, delegator );
        checkReportType("glBudget", "1", "GL Budget Details", "N", databaseUtil, delegator );
        checkReportType("journalMaster", "1", "GL Journal Master", "N", databaseUtil, delegator );
        checkReportType("generalLedgerJournal", "1", "GL Journal Transactions List Report", "N", databaseUtil, delegator );
        checkReportType("generalLedgerTrialBalance", "1", "GL Trial Balance Report", "N", databaseUtil, delegator );
        checkReportType("generalLedgerTransactionSearch", "1", "GL Transaction File Search", "N", databaseUtil, delegator );
        checkReportType("generalLedgerIncomeStatement", "1", "GL Financial Report - Income Statement", "N", databaseUtil, delegator );
        checkReportType("generalLedgerBalanceSheet", "1", "GL Financial Report - Balance Sheet", "N", databaseUtil, delegator );
        checkReportType("generalLedgerEOPTransactions", "1", "GL End Of Period Processing", "N", databaseUtil, delegator );
        checkReportType("glAccountTransactionInquiry", "1", "GL Account Transaction Inquiry", "N", databaseUtil, delegator );
        checkReportType("budgetVarianceStatement", "1", "GL Financial Report - Budget Variance Income Statement", "N", databaseUtil, delegator );

        
        //post
        checkReportType("fcAssessment", "1", "AR Finance Charge Assessment Report", "P", databaseUtil, delegator);
        checkReportType("fcGlPosting", "1", "AR Finance Charge G/L", "P", databaseUtil, delegator);
        checkReportType("invoiceUpdate", "1", "SP Invoice Update", "P", databaseUtil, delegator);
        checkReportType("checkPrint", "6", "AP Check Print", "P",databaseUtil, delegator);
        checkReportType("checkReversal", "1", "AP Check Reversal", "P", databaseUtil, delegator);
        checkReportType("receivingGlPosting", "1", "PO G/L Posting", "P", databaseUtil, delegator);
        checkReportType("openItemUpdatePurge", "1", "AR Open Item Update And Purge", "P", databaseUtil, delegator);
        checkReportType("stockTransactionGlPosting", "1", "IC Stock Transaction G/L", "P", databaseUtil, delegator);
        checkReportType("generalLedgerJournalPost", "1", "GL Journal Transactions Post Report", "P", databaseUtil, delegator );
        checkReportType("generalLedgerExternalUpdate", "1", "GL External Journal Update Report", "P", databaseUtil, delegator );
        checkReportType("generalReport", "1", "GENL General Report", "N", databaseUtil, delegator );

        checkReportType("payrollDepartment","1","PR Payroll Department File Maintenance", "N","Y",databaseUtil,delegator);
        // Both target types are registered earlier in this method, so the getJustOne lookup in
        // changeReportType finds them.
        changeReportType("stockHistory","stockHistorySearch",databaseUtil,delegator);
        changeReportType("glPosting","receivingGlPosting",databaseUtil,delegator);
         
         //TO DELETE
         deleteReportType("monthlyCheckRegister",databaseUtil,delegator);
         // Each type is deleted together with its ReportInfo rows.
         deleteReportType("financeChargeAssessment",databaseUtil,delegator);
         deleteReportType("customerPriceListPriceOption",databaseUtil,delegator);
         if (!internalCustomerCode.equals("S640"))
         {
             deleteReportType("summitSalesAnalysis",databaseUtil,delegator);
         }
        
         checkReportType("mailingLabel","1","FM Mailing Label Print","N","Y",databaseUtil,delegator);
         checkReportType("bankStatement", "1", "AR Bank Statement Report", "N", databaseUtil,delegator);
         
        
    }
    
    
    /**
     * Upserts one Units row per entry of the company's unit map. New rows take code, quantity and
     * type; existing rows have quantity and type overwritten. Units that exist in the table but
     * not in the map are left alone.
     */
    public void uomSet()
    throws GenericEntityException
    {
        DatabaseUtil databaseUtil = this.databaseUtil;
                GenericDelegator delegator = this.delegator;
        
        CompanyInfo companyInfo = CompanyInfo.getCompanyInfo( this.delegator );
                Map uomMap = companyInfo.getAllUom();
        Iterator itr = uomMap.keySet().iterator();
                
                while ( itr.hasNext() )
        {
            String uomCode = ( String ) itr.next();
            Uom uomObj = ( Uom ) uomMap.get( uomCode );
            // The map key is used as the primary key in the lookup, while a new row takes its code
            // from the Uom object itself.
            GenericValue record = delegator.findByPrimaryKey("Units", MapMaker.get( "unitCode", uomCode ) );
                        if (record == null)
                        {
                Map cookedValue = new HashMap();
                cookedValue.put( "unitCode", uomObj.getUomCode() );
                // Quantity is stored as a Double whatever numeric type getQuantity returns.
                cookedValue.put( "quantity", new Double(uomObj.getQuantity()));
                cookedValue.put( "type", uomObj.getType() );
                record = delegator.create("Units", cookedValue);
                        }else
                        {
                            record.set("quantity",new Double(uomObj.getQuantity()));
                            record.set("type",uomObj.getType() );
                            record.store();
                            
                        }
        }
    }
    
    /**
     * Moves a ship-to's name2 into extraAddressLine when name2 is set and extraAddressLine is
     * empty, then clears name2. Example: name2 "SUITE 4" with no extra line becomes
     * extraAddressLine "SUITE 4" and name2 null. Rows that already have an extra line are skipped,
     * so their name2 is kept.
     */
    public void fixShipToAddress()
    throws GenericEntityException
    {
        DatabaseUtil databaseUtil = this.databaseUtil;
                GenericDelegator delegator = this.delegator;
                
                List shipToList = delegator.findAll("ShipTo");
                
                for (int i=0;i<shipToList.size();i++)
                {
                    GenericValue shipToValue = (GenericValue)shipToList.get(i);
                    if ( (shipToValue.getString("name2") != null) && (shipToValue.getString("extraAddressLine") == null))
                    {
                        shipToValue.put("extraAddressLine",shipToValue.getString("name2"));
                        shipToValue.put("name2",null);
                        delegator.store(shipToValue);
                    }
                    
                }
      
    }
    
    /**
     * Sets reportType on financial report headers that have none: "I" for income statements and
     * "B" for balance sheets. Headers that are neither are still stored, unchanged.
     */
    public void updateReportType()
    throws GenericEntityException
    {
        GenericDelegator delegator = this.delegator;
        
        List glFinancialHeaderList = delegator.findAll("GlFinancialReportHeader");
        
        for (int i=0;i<glFinancialHeaderList.size();i++)
        {
             GlFinancialReportHeaderValue header = (GlFinancialReportHeaderValue)glFinancialHeaderList.get(i);
             String reportType = header.getString("reportType");
             // Non-empty values are kept, so a rerun only touches headers that are still blank.
             if ((reportType != null) && !(reportType.isEmpty()))
             {//already set up
                 continue;
               
             }
             if (header.getIsIncomeStatement())
             {
                 header.set("reportType","I");
             }else if (header.getIsBalanceSheet())
             {
                 header.set("reportType","B");
             }
             header.store();
            
        }
    }
    
    
    /**
     * Instance entry point that forwards this object's delegator to the static form.
     */
    public void updateItemHazardousFlag()
    throws GenericEntityException
    {
        GenericDelegator delegator = this.delegator;
        updateItemHazardousFlag(delegator);
       
    }
    
    /**
     * Sets isHazardous to "N" on items where it is null or empty. All items are loaded at once.
     */
    public static void updateItemHazardousFlag(GenericDelegator delegator)
    throws GenericEntityException
    {
        List items = delegator.findAll("Item");
        for (int i=0;i<items.size();i++)
        {
            ItemValue itemVal = (ItemValue)items.get(i);
            String isHazardous = itemVal.getString("isHazardous");
            if ( (isHazardous == null )|| (isHazardous.isEmpty()) )
            {
                itemVal.set("isHazardous","N");
                itemVal.store();
            }
        }
    
    }
    
    
   /**
    * Sets canShipHazardous to "Y" on ship vias where it is null or empty.
    */
   public void updateCanShipHazardousFlag()
    throws GenericEntityException
    {
        GenericDelegator delegator = this.delegator;
        List items = delegator.findAll("ShipVia");
        for (int i=0;i<items.size();i++)
        {
            ShipViaValue shipViaVal = (ShipViaValue)items.get(i);
            String canShipHazardous = shipViaVal.getString("canShipHazardous");
            if ( (canShipHazardous == null )|| (canShipHazardous.isEmpty()) )
            {
                shipViaVal.set("canShipHazardous","Y");
                shipViaVal.store();
            }
        }
    
    }
   /**
    * For items that have manufacturer code text but no valid manufacturerId, looks up the
    * Manufacturer by that code and copies its id into the item. Items whose code matches no
    * manufacturer are left unchanged, and only updated items are counted.
    */
   public void fixItemManufacturer()
    throws GenericEntityException
    {
        
        
        List manufacturers = delegator.findAll("Manufacturer");
        // With no manufacturers there is nothing to match, so the item scan is skipped.
        if(manufacturers.size()==0)
        {
            System.out.println("MANUFMAS Table is Empty. WILL EXIT NOW! ");
            return;
        }
        
        ItemValue item = null;

        List orList = new LinkedList();
        orList.add(new EntityExpr("manufacturerId", EntityOperator.LESS_THAN_EQUAL_TO, new Long(0)));
        orList.add(new EntityExpr("manufacturerId", EntityOperator.EQUALS, null));
        EntityConditionList orEcl = new EntityConditionList(orList, EntityJoinOperator.OR);
        
        List conditions = new LinkedList();
        conditions.add(orEcl);
        // ANDed with the id condition: the id is zero or null, and the text is neither null, empty
        // nor a single space.
        conditions.add(new EntityExpr("manufacturer", EntityComparisonOperator.NOT_EQUAL, null));
        conditions.add(new EntityExpr("manufacturer", EntityComparisonOperator.NOT_EQUAL, ""));
        conditions.add(new EntityExpr("manufacturer", EntityComparisonOperator.NOT_EQUAL, " "));
        
        EntityConditionList ecl = new EntityConditionList(conditions, EntityJoinOperator.AND);
        
        EntityListIterator listIterator = null;

        try {
           listIterator = delegator.findListIteratorByCondition("Item", ecl, null, null);

           System.out.println("FIXING MANUFACTURER ID's  IN ITEM TABLE" );
           
           int count = 0;
           
           
           while ((item = (ItemValue)listIterator.next()) !=  null)
           {
               // The item's manufacturer text is compared with manufacturerCode. The trailing
               // Boolean.TRUE is passed through to getJustOne as given.
               ManufacturerValue manufacturer = (ManufacturerValue)databaseUtil.getJustOne("Manufacturer", "manufacturerCode", 
                       item.getString("manufacturer"), Boolean.TRUE);
               
               
               if(manufacturer != null)
               {
                   count++;
                   item.set("manufacturerId", manufacturer.getAsLong("manufacturerId"));
                   item.store();
                               
                   // Progress counts updated items only, so a line is printed after every 1000
                   // successful links.
                   if ( (count % 1000 ) == 0)
                   {
                        System.out.println("UPDATED " + count + " items");
                   }
               }
               
            }         
           
           System.out.println("UPDATED " + count + " TOTAL ITEMS");

        }catch (Exception e)
        {
            System.out.println("ERRROR UPDATING IMANUFACTURER_ID IN ITEM" );
            e.printStackTrace();
        }
        finally
        {
             System.out.println("CLOSING ITERATOR" );
            if (listIterator != null)
            {
                listIterator.close();
            }
        }
    }
    
    
    
    /**
     * Builds the OFBiz DatabaseUtil for this group's helper on first use and returns the same
     * instance afterwards.
     */
    public org.ofbiz.entity.jdbc.DatabaseUtil getOfbizDbUtil()
    {
        if (ofbizDbUtil == null)
        {
            ofbizDbUtil = new org.ofbiz.entity.jdbc.DatabaseUtil(delegator.getGroupHelperName(groupName));
        }
        return ofbizDbUtil;
    }
    
   /**
    * Replaces the cached helper. Later expandDBFields and runSql calls use the one set here
    * instead of building their own.
    */
   public void setOfbizDbUtil(org.ofbiz.entity.jdbc.DatabaseUtil ofbizDbUtil)
   {
       this.ofbizDbUtil = ofbizDbUtil;
   }
   
    /**
     * Creates an AccessKeyType with a sequence id when none has this keyTypeName. An existing type
     * keeps its description.
     */
    private void addIfNeededKeyType(String keyTypeName,String description)
    throws GenericEntityException
    {
            BaseValue accessKeyType = (BaseValue) databaseUtil.getJustOneNullIfAbsent("AccessKeyType", MapMaker.get("keyTypeName",keyTypeName));
            if (accessKeyType == null)
            {
                Map m = new HashMap();


                m.put("accessKeyTypeId",delegator.getNextSeqIdLong("AccessKeyType")); 
                m.put("description",description);
                m.put("keyTypeName",keyTypeName);

                accessKeyType = (BaseValue) delegator.create("AccessKeyType", m);


            }
    }
    
    /**
     * Creates an access key under the named type unless a key with this name and type id exists.
     * If the type is missing, id 0 is used for both the lookup and the new row.
     */
    private void addIfNeededKey(String keyName,String keyTypeName,String tag,String description,int defaultLevel)
    throws GenericEntityException
    {
            Long keyTypeId = new Long(0);
            BaseValue accessKeyType = (BaseValue) databaseUtil.getJustOneNullIfAbsent("AccessKeyType", MapMaker.get("keyTypeName",keyTypeName));
            if (accessKeyType != null)
            {
                keyTypeId = accessKeyType.getLong("accessKeyTypeId");
            }
        
            // The lookup uses name and resolved type id together, so the same key name under two
            // types gives two rows.
            Map accessKeyMap = MapMaker.get("keyName", keyName,"accessKeyTypeId",keyTypeId);
            BaseValue accessKey = (BaseValue) databaseUtil.getJustOneNullIfAbsent("AccessKey", accessKeyMap);
            if (accessKey == null)
            {
                Map m = new HashMap();


                m.put("accessKeyId",delegator.getNextSeqIdLong("AccessKey")); 
                m.put("accessKeyTypeId",keyTypeId);
                 m.put("accessTag",tag);
                m.put("description",description);
                m.put("defaultLevel",defaultLevel);
                m.put("keyName",keyName);
      
                accessKey = (BaseValue) delegator.create("AccessKey", m);


            }
    }
    
    /**
     * Seeds two key types, then one key under each. Types come first so addIfNeededKey can resolve
     * their ids. A GenericEntityException is printed here and does not reach the constructor.
     */
    public void fixAccessKeys()
    {
        try
        {
            addIfNeededKeyType("READ-ONLY", "for test only");
            addIfNeededKeyType("TESTTYPE2", "for test only");
            addIfNeededKey("TEST-KEY", "TESTTYPE2", "TSTTAG", "FIRST TEST KEY",0);
            addIfNeededKey("CAN-QUERY-ITEMS", "READ-ONLY", "ITMQRY", "ONE CAN QUERY ITEMS BY THIS KEY",0);
             
        }catch (GenericEntityException gee)
        {
            gee.printStackTrace();
        }
        
    }
    
    /**
     * Turns title-level fields three to six that are empty or a single space into null. Matching
     * rows are streamed, and each is stored even if only one of its four fields changed.
     */
    public void fixGlFinancialReportTitleLevel()
    throws GenericEntityException
    {
        List conditions = new LinkedList();
        conditions.add(new EntityExpr("titleLevelThree", EntityComparisonOperator.EQUALS, ""));
        conditions.add(new EntityExpr("titleLevelThree", EntityComparisonOperator.EQUALS, " "));
        
        conditions.add(new EntityExpr("titleLevelFour", EntityComparisonOperator.EQUALS, ""));
        conditions.add(new EntityExpr("titleLevelFour", EntityComparisonOperator.EQUALS, " "));
        
        conditions.add(new EntityExpr("titleLevelFive", EntityComparisonOperator.EQUALS, ""));
        conditions.add(new EntityExpr("titleLevelFive", EntityComparisonOperator.EQUALS, " "));
        
        conditions.add(new EntityExpr("titleLevelSix", EntityComparisonOperator.EQUALS, ""));
        conditions.add(new EntityExpr("titleLevelSix", EntityComparisonOperator.EQUALS, " "));
        
        // OR across all eight conditions, so a row matches when any one of the four fields is
        // blank.
        EntityConditionList ecl = new EntityConditionList(conditions, EntityJoinOperator.OR);
        
        EntityListIterator listIterator = null;

        try {
           listIterator = delegator.findListIteratorByCondition("GlFinancialReport", ecl, null, null);

           System.out.println("FIXING GL FINANCAL REPORT TITLE LEVEL COLUMNS" );
          
           GlFinancialReportValue value = null;
           
           
           while ((value = (GlFinancialReportValue)listIterator.next()) !=  null)
           {
               // The null check comes first so that getString(...).trim() is only reached for a
               // value that is present.
               if ( (value.get("titleLevelThree") != null) 
                         && ( (value.getString("titleLevelThree")).trim().isEmpty()) )
                            value.set("titleLevelThree", null);
               
               if ( (value.get("titleLevelFour") != null) 
                         && ( (value.getString("titleLevelFour")).trim().isEmpty()) )
                            value.set("titleLevelFour", null);
               
               
               if ( (value.get("titleLevelFive") != null) 
                         && ( (value.getString("titleLevelFive")).trim().isEmpty()) )
                            value.set("titleLevelFive", null);
               
               if ( (value.get("titleLevelSix") != null) 
                         && ( (value.getString("titleLevelSix")).trim().isEmpty()) )
                            value.set("titleLevelSix", null);
               
               
              value.store();
           }
           
           System.out.println("UPDATED GL FINANCAL REPORT" );

        }catch (Exception e)
        {
            System.out.println("ERRROR UPDATING GL FINANCAL REPORT" );
            e.printStackTrace();
        }
        finally
        {
             System.out.println("CLOSING ITERATOR" );
            if (listIterator != null)
            {
                listIterator.close();
            }
        }
    }
    
    
    /**
     * Returns the highest order in menuCode, or 0 when the menu has no items. Example: orders 10,
     * 20, 35 give 35.
     */
    private int getLastOrderMenuItem(String menuCode)
    throws GenericEntityException
    {
        int order = 0;
        Map tmpMap = new HashMap();
        tmpMap.put("menuCode",menuCode);
        
        List orderBy = new ArrayList();
        // Ascending sort, so the last element of the list has the highest order.
        orderBy.add("order");//ascending, so the last one has the highest order number
        
        List l = delegator.findByAnd("MenuItem",tmpMap,orderBy);
        int last = l.size();
        if (last > 0)
        {
            MenuItemValue tmpMenuItem = (MenuItemValue) l.get(last-1);
            order = (int)tmpMenuItem.getAsLong("order", 0);
        }
        
      return order;
    }
    
    /**
     * Defaults the PO price-class-cost flag to "N" when it is blank. While the flag is "N", the PO
     * price class is cleared to an empty string. Both values are written through CompanyInfo's
     * setters.
     */
    private void fixPOControl()
    throws GenericEntityException
    {
        CompanyInfo companyInfo = CompanyInfo.getCompanyInfo( delegator );
        String priceClassCost = companyInfo.getPoPriceClassCost();
        if(priceClassCost == null || priceClassCost.trim().isEmpty())
        {
            priceClassCost = "N";
            companyInfo.setPoPriceClassCost("N");
        }

        // Uses the local value, so a flag that was blank and just defaulted also clears the price
        // class.
        if (priceClassCost.equals("N"))
        {
            companyInfo.setPoPriceClass("");
        }
        
    }
    
}
