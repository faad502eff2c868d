/* Stands in for the OFBiz entity engine, written from the application's calls. */
package org.ofbiz.entity.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.ofbiz.entity.GenericEntityException;

/**
 * A view entity: member entities joined by view links, and aliases (plain, aggregated or
 * computed) that become the fields of the view.
 */
public class ModelViewEntity extends ModelEntity {

    protected Map memberEntities = new LinkedHashMap();   // entity alias -> entity name
    protected Map memberModels = new HashMap();           // entity alias -> ModelEntity
    protected List aliases = new ArrayList();
    protected List aliasAlls = new ArrayList();
    protected List viewLinks = new ArrayList();
    protected Map aliasMap = new HashMap();
    protected boolean populated = false;

    public ModelViewEntity() { }

    public ModelViewEntity(String entityName) { super(entityName); }

    public ModelViewEntity(DynamicViewEntity dve, ModelReader reader) throws GenericEntityException {
        super(dve.getEntityName());
        setPackageName(dve.getPackageName());
        memberEntities.putAll(dve.memberEntities);
        aliases.addAll(dve.aliases);
        aliasAlls.addAll(dve.aliasAlls);
        viewLinks.addAll(dve.viewLinks);
        for (Iterator it = dve.relations.iterator(); it.hasNext(); ) {
            ModelRelation r = (ModelRelation) it.next();
            addRelation(new ModelRelation(r.getType(), r.getTitle(), r.getRelEntityName(), r.getFkName(), r.getKeyMapsClone()));
        }
        populate(reader);
    }

    public void addMemberModelEntity(String entityAlias, String entityName) { memberEntities.put(entityAlias, entityName); }
    public void addAlias(ModelAlias alias) { aliases.add(alias); }
    public void addAliasAll(ModelAliasAll aliasAll) { aliasAlls.add(aliasAll); }
    public void addViewLink(ModelViewLink link) { viewLinks.add(link); }

    public Map getMemberEntities() { return memberEntities; }
    public String getMemberEntityName(String entityAlias) { return (String) memberEntities.get(entityAlias); }
    public ModelEntity getMemberModelEntity(String entityAlias) { return (ModelEntity) memberModels.get(entityAlias); }
    public List getViewLinks() { return viewLinks; }
    public ModelAlias getAlias(String name) { return (ModelAlias) aliasMap.get(name); }
    public Iterator getAliasesIterator() { return aliases.iterator(); }
    public int getAliasesSize() { return aliases.size(); }
    public boolean isPopulated() { return populated; }

    /** Resolves member entities and turns aliases into fields. */
    public synchronized void populate(ModelReader reader) throws GenericEntityException {
        if (populated) return;
        memberModels.clear();
        for (Iterator it = memberEntities.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry) it.next();
            ModelEntity member = reader.getModelEntity((String) e.getValue());
            if (member instanceof ModelViewEntity) ((ModelViewEntity) member).populate(reader);
            memberModels.put(e.getKey(), member);
        }
        // an alias added again under the same name replaces the earlier one
        Map byName = new LinkedHashMap();
        for (Iterator it = aliases.iterator(); it.hasNext(); ) {
            ModelAlias a = (ModelAlias) it.next();
            byName.put(a.name, a);
        }
        List all = new ArrayList(byName.values());
        Set names = new HashSet(byName.keySet());
        for (Iterator it = aliasAlls.iterator(); it.hasNext(); ) {
            ModelAliasAll aa = (ModelAliasAll) it.next();
            ModelEntity member = (ModelEntity) memberModels.get(aa.entityAlias);
            if (member == null) throw new GenericEntityException("alias-all of unknown member " + aa.entityAlias + " in view " + entityName);
            for (Iterator fi = member.getFieldsIterator(); fi.hasNext(); ) {
                ModelField f = (ModelField) fi.next();
                String name = (aa.prefix == null ? "" : aa.prefix) + f.getName();
                if (aa.prefix != null && aa.prefix.length() > 0) name = aa.prefix + Character.toUpperCase(f.getName().charAt(0)) + f.getName().substring(1);
                if (names.contains(name)) continue;
                names.add(name);
                all.add(new ModelAlias(aa.entityAlias, name, f.getName(), null, null, Boolean.FALSE, null, null));
            }
        }
        aliases = all;
        aliasMap.clear();
        fields = new ArrayList();
        fieldMap = new HashMap();
        for (Iterator it = all.iterator(); it.hasNext(); ) {
            ModelAlias a = (ModelAlias) it.next();
            aliasMap.put(a.name, a);
            String type = "floating-point";
            boolean pk = false;
            if (a.complexAlias == null) {
                ModelEntity member = (ModelEntity) memberModels.get(a.entityAlias);
                if (member == null) throw new GenericEntityException("Alias " + a.name + " names unknown member " + a.entityAlias + " in view " + entityName);
                ModelField f = member.getField(a.field);
                if (f == null) throw new GenericEntityException("Alias " + a.name + ": " + a.field + " is not a field of " + member.getEntityName());
                type = f.getType();
                pk = f.getIsPk() && (a.function == null || a.function.length() == 0);
            }
            String fn = a.function == null ? "" : a.function;
            if (fn.equals("count") || fn.equals("count-distinct")) type = "numeric";
            else if (fn.equals("avg")) type = "floating-point";
            if (a.isPk != null) pk = a.isPk.booleanValue();
            ModelField mf = new ModelField(a.name, type, a.name, pk);
            mf.setModelEntity(this);
            fields.add(mf);
            fieldMap.put(a.name, mf);
        }
        fieldVersion++;
        populated = true;
    }

    /** SQL of a member field column: "alias.col", or the output column of a member view. */
    public String getMemberColumnSql(String entityAlias, String fieldName) {
        ModelEntity member = (ModelEntity) memberModels.get(entityAlias);
        if (member == null) throw new IllegalArgumentException("Unknown member entity alias " + entityAlias + " in view " + entityName);
        ModelField f = member.getField(fieldName);
        if (f == null) throw new IllegalArgumentException(fieldName + " is not a field of " + member.getEntityName() + " (view " + entityName + ")");
        if (member instanceof ModelViewEntity) return entityAlias + ".\"" + f.getName() + "\"";
        return entityAlias + ".\"" + f.getColName() + "\"";
    }

    /** SQL expression of an alias, with its function applied. */
    public String getAliasSql(String aliasName) {
        ModelAlias a = (ModelAlias) aliasMap.get(aliasName);
        if (a == null) throw new IllegalArgumentException(aliasName + " is not a field of view " + entityName);
        if (a.complexAlias != null) return applyFunction(a.function, a.complexAlias.makeSql(this));
        return applyFunction(a.function, getMemberColumnSql(a.entityAlias, a.field));
    }

    /** SQL expression of an alias without its function (for grouping). */
    public boolean isAggregate(String aliasName) {
        ModelAlias a = (ModelAlias) aliasMap.get(aliasName);
        if (a == null) return false;
        if (a.complexAlias != null) return isAggregateFunction(a.function) || a.complexAlias.hasAggregate();
        return isAggregateFunction(a.function);
    }

    public boolean isGroupBy(String aliasName) {
        ModelAlias a = (ModelAlias) aliasMap.get(aliasName);
        return a != null && a.groupBy != null && a.groupBy.booleanValue();
    }

    public static boolean isAggregateFunction(String function) {
        if (function == null) return false;
        return function.equals("sum") || function.equals("count") || function.equals("count-distinct")
            || function.equals("max") || function.equals("min") || function.equals("avg");
    }

    public static String applyFunction(String function, String col) {
        if (function == null || function.length() == 0 || function.equals("last")) return col;
        if (function.equals("count-distinct")) return "COUNT(DISTINCT " + col + ")";
        // OFBiz maps only a fixed set of function names to SQL prefixes. Here any name of letters
        // and underscores is upper-cased into a call, so "sum" gives SUM(col) and an unlisted name
        // such as "upper" gives UPPER(col).
        if (function.matches("[a-zA-Z_]+")) return function.toUpperCase() + "(" + col + ")";
        throw new IllegalArgumentException("Unknown alias function " + function);
    }

    // ---- model parts ----

    public static class ModelAlias implements java.io.Serializable {
        public String entityAlias, name, field, colAlias, function;
        public Boolean isPk, groupBy;
        public ComplexAliasMember complexAlias;

        public ModelAlias(String entityAlias, String name, String field, String colAlias, Boolean isPk, Boolean groupBy, String function, ComplexAliasMember complexAlias) {
            this.entityAlias = entityAlias;
            this.name = name;
            this.field = (field == null || field.length() == 0) ? name : field;
            this.colAlias = colAlias;
            this.isPk = isPk;
            this.groupBy = groupBy;
            this.function = (function == null || function.length() == 0) ? null : function;
            this.complexAlias = complexAlias;
        }

        public String getEntityAlias() { return entityAlias; }
        public String getName() { return name; }
        public String getField() { return field; }
        public String getFunction() { return function; }
        public boolean getGroupBy() { return groupBy != null && groupBy.booleanValue(); }
    }

    /**
     * OFBiz's alias-all can also list fields to exclude; this one has only a member and a prefix.
     * So populate aliases every field of the member whose resulting name is not already taken,
     * e.g. prefix "order" on field "status" gives "orderStatus".
     */
    public static class ModelAliasAll implements java.io.Serializable {
        public String entityAlias, prefix;
        public ModelAliasAll(String entityAlias, String prefix) { this.entityAlias = entityAlias; this.prefix = prefix; }
    }

    public static class ModelViewLink implements java.io.Serializable {
        public String entityAlias, relEntityAlias;
        public boolean relOptional;
        public List keyMaps = new ArrayList();

        public ModelViewLink(String entityAlias, String relEntityAlias, boolean relOptional, List keyMaps) {
            this.entityAlias = entityAlias;
            this.relEntityAlias = relEntityAlias;
            this.relOptional = relOptional;
            if (keyMaps != null) this.keyMaps.addAll(keyMaps);
        }
    }

    /** Common type of the parts of a computed alias. */
    public static interface ComplexAliasMember extends java.io.Serializable {
        public String makeSql(ModelViewEntity view);
        public boolean hasAggregate();
    }

    /** Members joined by an arithmetic operator ("+", "-", "*", "/"), in order. */
    public static class ComplexAlias implements ComplexAliasMember {
        protected String operator;
        protected List members = new ArrayList();

        public ComplexAlias(String operator) { this.operator = operator; }

        public void addComplexAliasMember(ComplexAliasMember member) { members.add(member); }

        /**
         * OFBiz joins the member SQL with the operator alone. This stub wraps each member after
         * the first in NULLIF(…, 0) when the operator is "/". For example, members a.x and b.y
         * give (a."X" / NULLIF(b."Y", 0)) here, where OFBiz would write (a."X" / b."Y").
         */
        public String makeSql(ModelViewEntity view) {
            StringBuffer sb = new StringBuffer("(");
            boolean first = true;
            for (Iterator it = members.iterator(); it.hasNext(); ) {
                String part = ((ComplexAliasMember) it.next()).makeSql(view);
                // a zero divisor gives null rather than an error
                sb.append(!first && "/".equals(operator.trim()) ? "NULLIF(" + part + ", 0)" : part);
                first = false;
                if (it.hasNext()) sb.append(' ').append(operator).append(' ');
            }
            return sb.append(')').toString();
        }

        public boolean hasAggregate() {
            for (Iterator it = members.iterator(); it.hasNext(); ) {
                if (((ComplexAliasMember) it.next()).hasAggregate()) return true;
            }
            return false;
        }
    }

    /** A member field, with an optional function. */
    public static class ComplexAliasField implements ComplexAliasMember {
        protected String entityAlias, field, function;

        public ComplexAliasField(String entityAlias, String field) { this(entityAlias, field, null); }

        public ComplexAliasField(String entityAlias, String field, String function) {
            this.entityAlias = entityAlias;
            this.field = field;
            this.function = (function == null || function.length() == 0) ? null : function;
        }

        public String makeSql(ModelViewEntity view) {
            return applyFunction(function, view.getMemberColumnSql(entityAlias, field));
        }

        public boolean hasAggregate() { return isAggregateFunction(function); }
    }

    /** A constant; numbers are written as they are, other text as a quoted literal. */
    public static class ComplexAliasConstant implements ComplexAliasMember {
        protected String value;

        public ComplexAliasConstant(String value) { this.value = value; }

        public String makeSql(ModelViewEntity view) {
            if (value != null && value.trim().matches("-?[0-9]+(\\.[0-9]*)?")) return value.trim();
            return "'" + (value == null ? "" : value.replace("'", "''")) + "'";
        }

        public boolean hasAggregate() { return false; }
    }
}
