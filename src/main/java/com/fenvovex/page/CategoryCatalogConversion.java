/*
 * Turns merchandise classes found through a website's items into catalog entries held in memory:
 * one cart category and one catalog node per merchandise class, plus one item-category link per
 * matching item. buildNodesFromMerchandiseClass fills storeList with the entities to persist and
 * resultList with one display row per linked item. commitList then writes storeList through the
 * delegator, and rollbackList drops both lists without touching the database. Both lists are
 * public instance state shared by these three methods, so a build must come before a commit or
 * rollback.
 */
package com.fenvovex.page;

import com.fenvovex.rules.BaseValue;
import com.fenvovex.rules.CartCatalogValue;
import com.fenvovex.rules.ItemCategoryValue;
import com.fenvovex.rules.ItemValue;
import com.fenvovex.rules.WebsiteValue;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.JspFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.SystemException;
import javax.transaction.UserTransaction;

import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;
import org.ofbiz.entity.condition.EntityConditionList;
import org.ofbiz.entity.condition.EntityExpr;
import org.ofbiz.entity.condition.EntityOperator;
import org.ofbiz.entity.model.DynamicViewEntity;
import org.ofbiz.entity.model.ModelKeyMap;
import org.ofbiz.entity.util.EntityFindOptions;
import org.ofbiz.entity.util.EntityListIterator;

public class CategoryCatalogConversion extends Page {

    
    private UserTransaction transaction;
    /**
     * One map per linked item, holding item, merchandise class, category and catalog node text for
     * display.
     */
    public List resultList = new LinkedList();
    /**
     * Pending entities in creation order: for each merchandise class, its category, then its
     * catalog node, then its item-category links.
     */
    public List storeList = new LinkedList();
    public CategoryCatalogConversion() {}

    
    public void setTransaction(UserTransaction transaction) {
        this.transaction = transaction;
    }
    
    public UserTransaction getTransaction() {
        return this.transaction;
    }
    
    public void setResultList(List l) {
        resultList = l;
    }
    
    public List getResultList() {
        return resultList;
    }
    
    
    public void setDelegator(GenericDelegator delegator) {
        super.setDelegator(delegator);
    }
    
    /**
     * Returns the number of pending entities. For example, one merchandise class with three
     * matching items yields 1 category + 1 node + 3 links = 5. When the parent catalog is not
     * found, nothing is queried or cleared and the count is that of the lists' earlier contents.
     */
    public int buildNodesFromMerchandiseClass(Long websiteId, String merchandiseClass, 
            String status, String itemCode) throws GenericEntityException, NotSupportedException, SystemException {
        DatabaseUtil du = getDatabaseUtil();
        GenericDelegator delegator = getDelegator();
        
        // The website's cartCatalogId selects the parent catalog, whose catalogNodeId becomes the
        // parent of every new node.
        WebsiteValue website = (WebsiteValue)du.getJustOne("Website", "websiteId", 
                                new Long(websiteId.longValue()));
        
        CartCatalogValue parentCatalog = (CartCatalogValue)du.getJustOne("CartCatalog", "cartCatalogId", 
                                   Long.valueOf(website.getAsLong("cartCatalogId")));
        
        System.out.println("PARENT CATALOG:: " + parentCatalog);
        
       if (parentCatalog != null) {
               
        List conditions = new LinkedList();
        List fieldsToSelect = new ArrayList();
        
        
        
        fieldsToSelect.add("merchandiseClassCode");
        fieldsToSelect.add("description");
        
        // Dynamic view joining Item (alias I) to MerchandiseClass (alias M) on
        // merchandiseClassCode through a non-optional link.
        DynamicViewEntity dve = du.getStarterDve("item", "Item", "I");

        dve.addMemberEntity("M", "MerchandiseClass");
        
        dve.addViewLink("I", "M", Boolean.FALSE, UtilMisc.toList(
                             new ModelKeyMap("merchandiseClassCode", "merchandiseClassCode")));
        
        // warehouseCode is aliased only so that it can be filtered on; only the class code and
        // description are selected.
        dve.addAlias("I", "merchandiseClassCode", null, null, null, Boolean.FALSE, null);
        dve.addAlias("M", "description", null, null, null, Boolean.FALSE, null);
        dve.addAlias("M", "warehouseCode",           null, null, null, Boolean.FALSE, null);
        
        du.addToConditionString("MerchandiseClass", "merchandiseClassCode", 
                merchandiseClass, conditions, Boolean.FALSE.booleanValue(), Boolean.TRUE.booleanValue());

        // The item code and status filters are added only when they are non-empty, and they are
        // repeated in the per-class item query below.
        if (itemCode != null && !itemCode.isEmpty())
            du.addToConditionString("Item", "itemCode", itemCode, conditions, Boolean.FALSE.booleanValue(), Boolean.TRUE.booleanValue());
        if (status != null && !status.isEmpty())
            du.addToConditionString("Item", "status", status, conditions, Boolean.FALSE.booleanValue(), Boolean.TRUE.booleanValue());
        
        // adds OR-combined "not empty" / "not 'null'" conditions on the warehouse
        // and merchandise class codes to the condition list
        List warehouseOrConditionList = new LinkedList();

        warehouseOrConditionList.add(new EntityExpr("warehouseCode", EntityOperator.NOT_EQUAL, ""));
        warehouseOrConditionList.add(new EntityExpr("warehouseCode", EntityOperator.NOT_EQUAL, "null"));
        conditions.add(new EntityConditionList(warehouseOrConditionList, EntityOperator.OR));

        List merchandiseClassOrConditionList = new LinkedList();

        merchandiseClassOrConditionList.add(new EntityExpr("merchandiseClassCode", EntityOperator.NOT_EQUAL, ""));
        merchandiseClassOrConditionList.add(new EntityExpr("merchandiseClassCode", EntityOperator.NOT_EQUAL, "null"));

       conditions.add(new EntityConditionList(merchandiseClassOrConditionList, EntityOperator.OR));
       
        
         
        // All filters, including the two OR groups, must hold together.
        EntityConditionList conditionList = new EntityConditionList(conditions, EntityOperator.AND);
        
       
        System.out.println("Condtions: " + conditionList);
       // The last EntityFindOptions argument asks for distinct rows, so each merchandise class
       // code and description pair comes back once, which gives one category per class.
       EntityListIterator iterator = delegator.findListIteratorByCondition(
    		   dve, conditionList, null, fieldsToSelect, null, new EntityFindOptions(true, 
                   EntityFindOptions.TYPE_SCROLL_INSENSITIVE, EntityFindOptions.CONCUR_READ_ONLY, true));
        
               // Cleared here so that a repeated build replaces the earlier pending entities
               // instead of adding to them.
               storeList.clear();
               resultList.clear();
        BaseValue bv = null;
        // The iterator returns null once the rows are exhausted.
        while ((bv = (BaseValue)iterator.next()) != null) {
            Long categoryId = delegator.getNextSeqIdLong("CartCategory");
            Map categoryMap = new HashMap();
            categoryMap.put("cartCategoryId", categoryId);
            categoryMap.put("websiteId", website.getAsLong("websiteId"));
            // The category description is the class code, a hyphen, then the beautified class
            // description.
            categoryMap.put("description", bv.getString("merchandiseClassCode") + "-" +
                                JspFunctions.beautifyUpperName((String)bv.getString("description")));
            categoryMap.put("urlText", "");
            
            GenericValue categoryValue = delegator.makeValue("CartCategory", categoryMap);
            System.out.println("Category: Desc: "+ categoryValue.get("description"));
            storeList.add(categoryValue);
            
            Long catalogNodeId = delegator.getNextSeqIdLong("CatalogNode");
            Map catalogNodeMap = new HashMap();
            catalogNodeMap.put("catalogNodeId", catalogNodeId);
            // Attaches the new node under the website's parent catalog node and points it at the
            // new category.
            catalogNodeMap.put("parentCatalogNodeId", parentCatalog.getLong("catalogNodeId"));
            catalogNodeMap.put("cartCategoryId", categoryId);
            catalogNodeMap.put("description", JspFunctions.beautifyUpperName((String)bv.getString("description")));
            catalogNodeMap.put("displayOrder", "");
            // Each non-word character of the downshifted, trimmed description becomes a hyphen; if
            // that text were "hand tools" the URL would be "/hand-tools".
            String url = "/" + JspFunctions.downshiftTrim((String)bv.getString("description")).replaceAll("[^\\w]", "-");
            catalogNodeMap.put("urlText", url);
            
            
            GenericValue catalogNodeVal = delegator.makeValue("CatalogNode", catalogNodeMap);
            System.out.println("CATALOG NODE ID: " + catalogNodeId);
            System.out.println("CATALOG NODE - URL TXT + Desc: " +  catalogNodeVal.get("urlText") + " " + catalogNodeVal.get("description"));
            storeList.add(catalogNodeVal);
            
            List categoryCondition = new LinkedList();
            
            // Second query per class: it finds that class's items with the same status and item
            // code filters, ordered by itemCode, so that only items matching the original
            // selection are linked.
            du.addToConditionString("Item", "merchandiseClassCode",
                    bv.getString("merchandiseClassCode"), categoryCondition,
                    Boolean.FALSE.booleanValue(), Boolean.TRUE.booleanValue());
            if (status != null && !status.isEmpty())
                du.addToConditionString("Item", "status", status, categoryCondition,
                    Boolean.FALSE.booleanValue(), Boolean.TRUE.booleanValue());
            if (itemCode != null && !itemCode.isEmpty())
                du.addToConditionString("Item", "itemCode", itemCode, categoryCondition,
                    Boolean.FALSE.booleanValue(), Boolean.TRUE.booleanValue());
            
            List orderBy = new LinkedList();
            orderBy.add("itemCode");
            
            List itemList = delegator.findByAnd("Item", categoryCondition, orderBy);
            
            for (int i = 0; i < itemList.size(); i++) { 
                ItemValue itemVal = (ItemValue)itemList.get(i);
                Long itemCategoryId = delegator.getNextSeqIdLong("ItemCategory");
                Map itemCategoryMap = new HashMap();
                itemCategoryMap.put("itemCategoryId", itemCategoryId);
                itemCategoryMap.put("itemCode", itemVal.get("itemCode"));
                // Links carry zero as both attribute group id and website page id.
                itemCategoryMap.put("itemAttributeGroupId", new Long(0));
                itemCategoryMap.put("cartCategoryId", categoryId);
                itemCategoryMap.put("websitePageId", new Long(0));
                // Display order is 1-based and follows itemCode order; the third item gets 3.
                long displayOrder = i + 1;
                itemCategoryMap.put("displayOrder", new Long(displayOrder));
                ItemCategoryValue itemCategoryValue = (ItemCategoryValue)delegator.makeValue(
                    "ItemCategory", itemCategoryMap);
                storeList.add(itemCategoryValue);
                
                Map outputMap = new HashMap();
                outputMap.put("itemCode", itemCategoryValue.getString("itemCode"));
                outputMap.put("itemDescription", itemVal.getString("description1"));
                outputMap.put("merchandiseClassCode", bv.getString("merchandiseClassCode"));
                outputMap.put("merchandiseDescription", ((String)bv.getString("description")).toUpperCase());
                outputMap.put("prependedMerchandiseClass", categoryValue.getString("description"));
                outputMap.put("categoryDisplayOrder", itemCategoryValue.getString("displayOrder"));
                outputMap.put("catalogNode", catalogNodeVal.get("description"));
                outputMap.put("catalogNodeURL", catalogNodeVal.get("urlText"));
                outputMap.put("categoryAssignedToCatalogNode", categoryValue.getString("description"));
                resultList.add(outputMap);
            }
        }
        // Closes the cursor once every class has been processed.
        iterator.close();
       } //end outer if
       System.out.println("LIST TO STORE: " + storeList.size());
       return storeList.size();
    }
    
    /**
     * Writes every pending entity in one storeAll call and prints the affected row count;
     * storeList is left as it is afterwards.
     */
    public void commitList() throws RollbackException, HeuristicMixedException, HeuristicRollbackException, 
                        SecurityException, IllegalStateException, SystemException, GenericEntityException {
        int rowsAffected = getDelegator().storeAll(storeList);
        System.out.println("ROWS CREATED: " + rowsAffected);
    }
    
    /**
     * Only the in-memory lists are cleared, since the build step writes nothing to the database.
     */
    public void rollbackList() throws RollbackException, HeuristicMixedException, HeuristicRollbackException, 
    SecurityException, IllegalStateException, SystemException {
        storeList.clear();
        resultList.clear();
    }
}
