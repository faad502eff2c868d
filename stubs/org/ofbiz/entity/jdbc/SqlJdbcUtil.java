/* Stands in for the OFBiz entity engine, written from the application's calls. */
package org.ofbiz.entity.jdbc;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericNotImplementedException;
import org.ofbiz.entity.condition.EntityCondition;
import org.ofbiz.entity.model.ModelEntity;
import org.ofbiz.entity.model.ModelField;
import org.ofbiz.entity.model.ModelFieldType;
import org.ofbiz.entity.model.ModelKeyMap;
import org.ofbiz.entity.model.ModelViewEntity;

/** SQL building and JDBC value conversion of the entity engine. */
public class SqlJdbcUtil {

    /** Type codes of java types: 1 String, 2 Timestamp, 3 Time, 4 Date, 5 Integer, 6 Long, 7 Float, 8 Double, 9 Boolean, 10 Object, 11 Blob, 12 byte[], 13 BigDecimal. */
    public static int getType(String javaType) throws GenericNotImplementedException {
        if (javaType == null) throw new GenericNotImplementedException("No java type given");
        String t = javaType.startsWith("java.") ? javaType.substring(javaType.lastIndexOf('.') + 1) : javaType;
        if (t.equals("String")) return 1;
        if (t.equals("Timestamp")) return 2;
        if (t.equals("Time")) return 3;
        if (t.equals("Date")) return 4;
        if (t.equals("Integer")) return 5;
        if (t.equals("Long")) return 6;
        if (t.equals("Float")) return 7;
        if (t.equals("Double")) return 8;
        if (t.equals("Boolean")) return 9;
        if (t.equals("Object")) return 10;
        if (t.equals("Blob")) return 11;
        if (t.equals("byte[]")) return 12;
        if (t.equals("BigDecimal")) return 13;
        throw new GenericNotImplementedException("Java type " + javaType + " not currently supported. Sorry.");
    }

    public static String quote(String identifier) {
        return "\"" + identifier + "\"";
    }

    /** Converts a value to the java type of a field ("String", "Long", "Double", "Date", ...). */
    public static Object convertValue(String javaType, Object value) {
        if (value == null || javaType == null) return value;
        try {
            if (javaType.equals("String")) {
                if (value instanceof String) return value;
                if (value instanceof Boolean) return ((Boolean) value).booleanValue() ? "Y" : "N";
                if (value instanceof Double || value instanceof Float) {
                    double d = ((Number) value).doubleValue();
                    if (d == Math.rint(d) && Math.abs(d) < 1e15) return Long.toString((long) d);
                }
                return value.toString();
            }
            if (javaType.equals("Long") || javaType.equals("Integer") || javaType.equals("Short")) {
                Long l;
                if (value instanceof Number) l = Long.valueOf(((Number) value).longValue());
                else if (value instanceof Boolean) l = Long.valueOf(((Boolean) value).booleanValue() ? 1 : 0);
                else {
                    String s = value.toString().trim();
                    if (s.length() == 0) return null;
                    l = Long.valueOf(new BigDecimal(s).longValue());
                }
                return javaType.equals("Long") ? (Object) l : (Object) Integer.valueOf(l.intValue());
            }
            if (javaType.equals("Double") || javaType.equals("Float") || javaType.equals("BigDecimal")) {
                if (value instanceof BigDecimal) return value;
                if (value instanceof Double || value instanceof Float) {
                    double d = ((Number) value).doubleValue();
                    if (Double.isNaN(d) || Double.isInfinite(d)) return null;
                    return new BigDecimal(Double.toString(d));
                }
                if (value instanceof Number) return BigDecimal.valueOf(((Number) value).longValue());
                String s = value.toString().trim();
                if (s.length() == 0) return null;
                return new BigDecimal(s);
            }
            if (javaType.equals("Timestamp")) {
                if (value instanceof Timestamp) return value;
                if (value instanceof java.util.Date) return new Timestamp(((java.util.Date) value).getTime());
                if (value instanceof Number) return new Timestamp(((Number) value).longValue());
                String s = value.toString().trim();
                if (s.length() == 0) return null;
                if (s.length() <= 10) return new Timestamp(java.sql.Date.valueOf(s).getTime());
                return Timestamp.valueOf(s);
            }
            if (javaType.equals("Date")) {
                if (value instanceof java.sql.Date) return value;
                if (value instanceof java.util.Date) return new java.sql.Date(((java.util.Date) value).getTime());
                if (value instanceof Number) return new java.sql.Date(((Number) value).longValue());
                String s = value.toString().trim();
                if (s.length() == 0) return null;
                return java.sql.Date.valueOf(s.length() > 10 ? s.substring(0, 10) : s);
            }
            if (javaType.equals("Time")) {
                if (value instanceof java.sql.Time) return value;
                if (value instanceof java.util.Date) return new java.sql.Time(((java.util.Date) value).getTime());
                String s = value.toString().trim();
                if (s.length() == 0) return null;
                return java.sql.Time.valueOf(s.length() > 8 ? s.substring(s.length() - 8) : s);
            }
            if (javaType.equals("byte[]")) {
                if (value instanceof byte[]) return value;
                return value.toString().getBytes("UTF-8");
            }
            if (javaType.equals("Boolean")) {
                if (value instanceof Boolean) return value;
                String s = value.toString().trim();
                return Boolean.valueOf("Y".equalsIgnoreCase(s) || "true".equalsIgnoreCase(s));
            }
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Cannot convert \"" + value + "\" (" + value.getClass().getName() + ") to " + javaType);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e.toString());
        }
        return value;
    }

    public static void setValue(PreparedStatement ps, int index, Object value) throws SQLException {
        if (value == null) ps.setNull(index, Types.NULL);
        else if (value instanceof String) ps.setString(index, (String) value);
        else if (value instanceof Long) ps.setLong(index, ((Long) value).longValue());
        else if (value instanceof Integer) ps.setInt(index, ((Integer) value).intValue());
        else if (value instanceof BigDecimal) ps.setBigDecimal(index, (BigDecimal) value);
        else if (value instanceof Double) ps.setDouble(index, ((Double) value).doubleValue());
        else if (value instanceof Timestamp) ps.setTimestamp(index, (Timestamp) value);
        else if (value instanceof java.sql.Date) ps.setDate(index, (java.sql.Date) value);
        else if (value instanceof java.sql.Time) ps.setTime(index, (java.sql.Time) value);
        else if (value instanceof java.util.Date) ps.setTimestamp(index, new Timestamp(((java.util.Date) value).getTime()));
        else if (value instanceof byte[]) ps.setBytes(index, (byte[]) value);
        else if (value instanceof Boolean) ps.setBoolean(index, ((Boolean) value).booleanValue());
        else ps.setObject(index, value);
    }

    public static void setValues(PreparedStatement ps, List params) throws SQLException {
        for (int i = 0; i < params.size(); i++) setValue(ps, i + 1, params.get(i));
    }

    /**
     * This stub reads Integer and Short fields as Long, and Float and BigDecimal fields as Double;
     * OFBiz instead reads each type with its own JDBC getter (getInt, getFloat, getBigDecimal) and
     * keeps that Java type.
     */
    public static Object getValue(ResultSet rs, int index, String javaType) throws SQLException {
        if (javaType == null) return rs.getObject(index);
        if (javaType.equals("String")) return rs.getString(index);
        if (javaType.equals("Long") || javaType.equals("Integer") || javaType.equals("Short")) {
            long l = rs.getLong(index);
            return rs.wasNull() ? null : Long.valueOf(l);
        }
        if (javaType.equals("Double") || javaType.equals("Float") || javaType.equals("BigDecimal")) {
            double d = rs.getDouble(index);
            return rs.wasNull() ? null : Double.valueOf(d);
        }
        if (javaType.equals("Timestamp")) return rs.getTimestamp(index);
        if (javaType.equals("Date")) return rs.getDate(index);
        if (javaType.equals("Time")) return rs.getTime(index);
        if (javaType.equals("byte[]")) return rs.getBytes(index);
        if (javaType.equals("Boolean")) {
            boolean b = rs.getBoolean(index);
            return rs.wasNull() ? null : Boolean.valueOf(b);
        }
        return rs.getObject(index);
    }

    /** The SQL of one query on an entity or view: text, parameters and the fields it returns. */
    public static class Query {
        protected GenericDelegator delegator;
        protected ModelEntity entity;
        protected ModelViewEntity view;
        public String sql;
        public List params = new ArrayList();
        public List selectFields = new ArrayList();

        public Query(GenericDelegator delegator, ModelEntity entity) {
            this.delegator = delegator;
            this.entity = entity;
            this.view = entity instanceof ModelViewEntity ? (ModelViewEntity) entity : null;
        }

        public ModelEntity getModelEntity() { return entity; }

        public ModelField getField(String name) {
            ModelField f = entity.getField(name);
            if (f == null) throw new IllegalArgumentException("\"" + name + "\" is not a field of " + entity.getEntityName() + ", must be one of: " + entity.fieldNameString());
            return f;
        }

        public String getFieldSql(String name) {
            ModelField f = getField(name);
            if (view != null) return view.getAliasSql(name);
            return quote(f.getColName());
        }

        public String getJavaType(ModelField field) {
            ModelFieldType t = delegator.getModelReader().getModelFieldType(field.getType());
            return t == null ? null : t.getJavaType();
        }

        public boolean isStringField(ModelField field) {
            String t = getJavaType(field);
            return t == null || t.equals("String");
        }

        public Object convertParam(ModelField field, Object value) {
            return convertValue(getJavaType(field), value);
        }

        public String getFromClause() {
            if (view == null) return quote(entity.getPlainTableName());
            return makeViewFrom(view);
        }

        protected String tableRef(ModelViewEntity v, String alias) {
            ModelEntity member = v.getMemberModelEntity(alias);
            if (member == null) throw new IllegalArgumentException("Unknown member entity alias " + alias + " in view " + v.getEntityName());
            if (member instanceof ModelViewEntity) {
                Query sub = new Query(delegator, member);
                sub.makeSelect(null, null, null, null, false);
                return "(" + sub.sql + ") " + alias;
            }
            return quote(member.getPlainTableName()) + " " + alias;
        }

        protected String linkCondition(ModelViewEntity v, ModelViewEntity.ModelViewLink link) {
            StringBuffer sb = new StringBuffer();
            for (Iterator it = link.keyMaps.iterator(); it.hasNext(); ) {
                ModelKeyMap km = (ModelKeyMap) it.next();
                if (sb.length() > 0) sb.append(" AND ");
                sb.append(v.getMemberColumnSql(link.entityAlias, km.getFieldName())).append(" = ")
                    .append(v.getMemberColumnSql(link.relEntityAlias, km.getRelFieldName()));
            }
            return sb.length() == 0 ? "1=1" : sb.toString();
        }

        protected List extraJoinConditions = new ArrayList();

        protected String makeViewFrom(ModelViewEntity v) {
            StringBuffer from = new StringBuffer();
            Set joined = new HashSet();
            List pending = new ArrayList(v.getViewLinks());
            if (!pending.isEmpty()) {
                String first = ((ModelViewEntity.ModelViewLink) pending.get(0)).entityAlias;
                from.append(tableRef(v, first));
                joined.add(first);
                boolean progress = true;
                while (!pending.isEmpty() && progress) {
                    progress = false;
                    for (Iterator it = pending.iterator(); it.hasNext(); ) {
                        ModelViewEntity.ModelViewLink link = (ModelViewEntity.ModelViewLink) it.next();
                        boolean left = joined.contains(link.entityAlias), right = joined.contains(link.relEntityAlias);
                        if (left && !right) {
                            from.append(link.relOptional ? " LEFT OUTER JOIN " : " INNER JOIN ").append(tableRef(v, link.relEntityAlias))
                                .append(" ON ").append(linkCondition(v, link));
                            joined.add(link.relEntityAlias);
                        } else if (right && !left) {
                            from.append(link.relOptional ? " RIGHT OUTER JOIN " : " INNER JOIN ").append(tableRef(v, link.entityAlias))
                                .append(" ON ").append(linkCondition(v, link));
                            joined.add(link.entityAlias);
                        } else if (left && right) {
                            extraJoinConditions.add(linkCondition(v, link));
                        } else {
                            continue;
                        }
                        it.remove();
                        progress = true;
                    }
                }
                for (Iterator it = pending.iterator(); it.hasNext(); ) {
                    ModelViewEntity.ModelViewLink link = (ModelViewEntity.ModelViewLink) it.next();
                    if (!joined.contains(link.entityAlias)) { from.append(", ").append(tableRef(v, link.entityAlias)); joined.add(link.entityAlias); }
                    if (!joined.contains(link.relEntityAlias)) { from.append(", ").append(tableRef(v, link.relEntityAlias)); joined.add(link.relEntityAlias); }
                    extraJoinConditions.add(linkCondition(v, link));
                }
            }
            for (Iterator it = v.getMemberEntities().keySet().iterator(); it.hasNext(); ) {
                String alias = (String) it.next();
                if (joined.contains(alias)) continue;
                if (from.length() > 0) from.append(", ");
                from.append(tableRef(v, alias));
                joined.add(alias);
            }
            return from.toString();
        }

        protected List selectedNames(Collection fieldsToSelect) {
            List names = new ArrayList();
            if (fieldsToSelect == null || fieldsToSelect.isEmpty()) {
                names.addAll(entity.getAllFieldNames());
            } else {
                for (Iterator it = fieldsToSelect.iterator(); it.hasNext(); ) {
                    String n = (String) it.next();
                    getField(n);
                    if (!names.contains(n)) names.add(n);
                }
            }
            return names;
        }

        /** SELECT of the given fields (all when null) with where, having, order and distinct. */
        public void makeSelect(Collection fieldsToSelect, EntityCondition where, EntityCondition having, List orderBy, boolean distinct) {
            List names = selectedNames(fieldsToSelect);
            StringBuffer sb = new StringBuffer("SELECT ");
            if (distinct) sb.append("DISTINCT ");
            boolean aggregate = false;
            for (int i = 0; i < names.size(); i++) {
                String n = (String) names.get(i);
                ModelField f = getField(n);
                selectFields.add(f);
                if (i > 0) sb.append(", ");
                if (view != null) {
                    sb.append(view.getAliasSql(n)).append(" AS ").append(quote(n));
                    if (view.isAggregate(n) || view.isGroupBy(n)) aggregate = true;
                } else {
                    sb.append(quote(f.getColName()));
                }
            }
            String from = getFromClause();
            sb.append(" FROM ").append(from);
            appendWhere(sb, where);
            if (view != null && aggregate) {
                StringBuffer gb = new StringBuffer();
                for (Iterator it = names.iterator(); it.hasNext(); ) {
                    String n = (String) it.next();
                    if (view.isAggregate(n)) continue;
                    if (gb.length() > 0) gb.append(", ");
                    gb.append(view.getAliasSql(n));
                }
                if (gb.length() > 0) sb.append(" GROUP BY ").append(gb);
            }
            if (having != null) {
                String h = having.makeWhereString(this, params);
                if (h != null && h.length() > 0 && !h.equals("1=1")) sb.append(" HAVING ").append(h);
            }
            appendOrderBy(sb, orderBy, names);
            this.sql = sb.toString();
        }

        protected void appendWhere(StringBuffer sb, EntityCondition where) {
            StringBuffer w = new StringBuffer();
            if (where != null) {
                String s = where.makeWhereString(this, params);
                if (s != null && s.length() > 0 && !s.equals("1=1")) w.append(s);
            }
            for (Iterator it = extraJoinConditions.iterator(); it.hasNext(); ) {
                if (w.length() > 0) w.append(" AND ");
                w.append(it.next());
            }
            if (w.length() > 0) sb.append(" WHERE ").append(w);
        }

        protected void appendOrderBy(StringBuffer sb, List orderBy, List selectedNames) {
            if (orderBy == null || orderBy.isEmpty()) return;
            StringBuffer ob = new StringBuffer();
            for (Iterator it = orderBy.iterator(); it.hasNext(); ) {
                Object o = it.next();
                if (o == null) continue;
                String spec = o.toString().trim();
                if (spec.length() == 0) continue;
                String dir = "";
                if (spec.startsWith("-")) { dir = " DESC"; spec = spec.substring(1).trim(); }
                else if (spec.startsWith("+")) { dir = " ASC"; spec = spec.substring(1).trim(); }
                String[] parts = spec.split("\\s+");
                String name = parts[0];
                if (parts.length > 1) {
                    String d = parts[1].toUpperCase();
                    if (d.startsWith("DESC")) dir = " DESC";
                    else if (d.startsWith("ASC")) dir = " ASC";
                }
                if (entity.getField(name) == null) {
                    System.err.println("[entity] order-by field \"" + name + "\" is not a field of " + entity.getEntityName() + "; ignored");
                    continue;
                }
                if (ob.length() > 0) ob.append(", ");
                if (view != null && selectedNames.contains(name)) ob.append(quote(name));
                else ob.append(getFieldSql(name));
                ob.append(dir);
            }
            if (ob.length() > 0) sb.append(" ORDER BY ").append(ob);
        }

        /** SELECT COUNT(*) of the rows (of the grouped rows for views). */
        public void makeCount(EntityCondition where, EntityCondition having, Collection fieldsToSelect, boolean distinct) {
            if (view == null && !distinct) {
                StringBuffer sb = new StringBuffer("SELECT COUNT(*) FROM ").append(getFromClause());
                appendWhere(sb, where);
                this.sql = sb.toString();
            } else {
                makeSelect(fieldsToSelect, where, having, null, distinct);
                this.sql = "SELECT COUNT(*) FROM (" + this.sql + ") count_rows";
            }
        }
    }
}
