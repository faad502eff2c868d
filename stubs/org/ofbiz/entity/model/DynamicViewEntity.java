/* Stands in for the OFBiz entity engine, written from the application's calls. */
package org.ofbiz.entity.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.model.ModelViewEntity.ComplexAliasMember;
import org.ofbiz.entity.model.ModelViewEntity.ModelAlias;
import org.ofbiz.entity.model.ModelViewEntity.ModelAliasAll;
import org.ofbiz.entity.model.ModelViewEntity.ModelViewLink;

/** A view built in code; makeModelViewEntity turns it into a ModelViewEntity. */
public class DynamicViewEntity implements java.io.Serializable {
    protected String entityName = null;
    protected String packageName = "com.fenvovex";
    protected Map memberEntities = new LinkedHashMap();
    protected List aliases = new ArrayList();
    protected List aliasAlls = new ArrayList();
    protected List viewLinks = new ArrayList();
    protected List relations = new ArrayList();

    /** Alias of the first member entity. */
    public String firstEntityAlias = null;
    /** A field of the first member entity (the first alias made on it). */
    public String firstFieldName = null;

    public DynamicViewEntity() { }

    public String getEntityName() { return entityName; }
    public void setEntityName(String entityName) { this.entityName = entityName; }
    public String getPackageName() { return packageName; }
    public void setPackageName(String packageName) { this.packageName = packageName; }

    public void addMemberEntity(String entityAlias, String entityName) {
        if (firstEntityAlias == null) firstEntityAlias = entityAlias;
        memberEntities.put(entityAlias, entityName);
    }

    public void addAliasAll(String entityAlias, String prefix) {
        aliasAlls.add(new ModelAliasAll(entityAlias, prefix));
    }

    public void addAlias(String entityAlias, String name) {
        addAlias(entityAlias, name, null, null, null, null, null, null);
    }

    public void addAlias(String entityAlias, String name, String field, String colAlias, Boolean isPk, Boolean groupBy, String function) {
        addAlias(entityAlias, name, field, colAlias, isPk, groupBy, function, null);
    }

    public void addAlias(String entityAlias, String name, String field, String colAlias, Boolean isPk, Boolean groupBy, String function, ComplexAliasMember complexAlias) {
        ModelAlias alias = new ModelAlias(entityAlias, name, field, colAlias, isPk, groupBy, function, complexAlias);
        aliases.add(alias);
        if (firstFieldName == null && complexAlias == null && entityAlias != null && entityAlias.equals(firstEntityAlias)) {
            firstFieldName = alias.field;
        }
    }

    public void addViewLink(String entityAlias, String relEntityAlias, Boolean relOptional, List keyMaps) {
        viewLinks.add(new ModelViewLink(entityAlias, relEntityAlias, relOptional != null && relOptional.booleanValue(), keyMaps));
    }

    public void addRelation(String type, String title, String relEntityName, List keyMaps) {
        relations.add(new ModelRelation(type, title, relEntityName, null, keyMaps));
    }

    public ModelViewEntity makeModelViewEntity(GenericDelegator delegator) {
        try {
            return new ModelViewEntity(this, delegator.getModelReader());
        } catch (GenericEntityException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /** A copy whose member, alias, link and relation lists are its own. */
    public DynamicViewEntity shallowCopy() {
        DynamicViewEntity copy = new DynamicViewEntity();
        copy.entityName = entityName;
        copy.packageName = packageName;
        copy.memberEntities = new LinkedHashMap(memberEntities);
        copy.aliases = new ArrayList(aliases);
        copy.aliasAlls = new ArrayList(aliasAlls);
        copy.viewLinks = new ArrayList(viewLinks);
        copy.relations = new ArrayList(relations);
        copy.firstEntityAlias = firstEntityAlias;
        copy.firstFieldName = firstFieldName;
        return copy;
    }
}
