/* Stands in for the OFBiz entity engine, written from the application's calls. */
package org.ofbiz.entity.condition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.ofbiz.entity.GenericEntity;
import org.ofbiz.entity.jdbc.SqlJdbcUtil;
import org.ofbiz.entity.model.ModelField;

/** field-operator-value expression, or two conditions joined by AND/OR. */
public class EntityExpr extends EntityCondition {
    protected Object lhs;
    protected boolean leftUpper = false;
    protected EntityOperator operator;
    protected Object rhs;
    protected boolean rightUpper = false;

    public EntityExpr(String lhs, EntityComparisonOperator operator, Object rhs) {
        this.lhs = lhs;
        this.operator = operator;
        this.rhs = rhs;
    }

    public EntityExpr(String lhs, boolean leftUpper, EntityComparisonOperator operator, Object rhs, boolean rightUpper) {
        this(lhs, operator, rhs);
        this.leftUpper = leftUpper;
        this.rightUpper = rightUpper;
    }

    public EntityExpr(EntityCondition lhs, EntityJoinOperator operator, EntityCondition rhs) {
        this.lhs = lhs;
        this.operator = operator;
        this.rhs = rhs;
    }

    public Object getLhs() { return lhs; }
    public EntityOperator getOperator() { return operator; }
    public Object getRhs() { return rhs; }
    public boolean isLUpper() { return leftUpper; }
    public boolean isRUpper() { return rightUpper; }

    public String makeWhereString(SqlJdbcUtil.Query query, List params) {
        if (lhs instanceof EntityCondition || operator instanceof EntityJoinOperator) {
            String l = lhs == null ? null : ((EntityCondition) lhs).makeWhereString(query, params);
            String r = rhs == null ? null : ((EntityCondition) rhs).makeWhereString(query, params);
            if (l == null) return r;
            if (r == null) return l;
            return "(" + l + " " + operator.getCode() + " " + r + ")";
        }
        String fieldName = (String) lhs;
        ModelField field = query.getField(fieldName);
        String col = query.getFieldSql(fieldName);
        if (leftUpper) col = "UPPER(" + col + ")";
        Object value = rhs == GenericEntity.NULL_FIELD ? null : rhs;
        int id = operator.getId();
        if (id == ID_IN || id == ID_NOT_IN) {
            Collection values;
            if (value == null) values = new ArrayList();
            else if (value instanceof Collection) values = (Collection) value;
            else if (value instanceof Object[]) values = Arrays.asList((Object[]) value);
            else { values = new ArrayList(); values.add(value); }
            StringBuffer sb = new StringBuffer();
            for (Iterator it = values.iterator(); it.hasNext(); ) {
                Object v = it.next();
                if (v == null || v == GenericEntity.NULL_FIELD) continue;
                if (sb.length() > 0) sb.append(", ");
                sb.append('?');
                params.add(query.convertParam(field, upper(v)));
            }
            if (sb.length() == 0) return id == ID_IN ? "1=0" : "1=1";
            return col + " " + operator.getCode() + " (" + sb + ")";
        }
        if (value == null) {
            if (id == ID_EQUALS || id == ID_LIKE) return col + " IS NULL";
            if (id == ID_NOT_EQUAL || id == ID_NOT_LIKE) return col + " IS NOT NULL";
            return "1=0";
        }
        // On a field whose type is not a string, the column is cast to TEXT and the value is bound
        // as a string, so the pattern matches the column's text form; OFBiz's own SQL for LIKE
        // adds no such cast.
        if (id == ID_LIKE || id == ID_NOT_LIKE) {
            if (!query.isStringField(field)) col = "CAST(" + col + " AS TEXT)";
            params.add(upper(value).toString());
            return col + " " + operator.getCode() + " ?";
        }
        if (id == ID_BETWEEN && value instanceof Collection && ((Collection) value).size() == 2) {
            Iterator it = ((Collection) value).iterator();
            params.add(query.convertParam(field, upper(it.next())));
            params.add(query.convertParam(field, upper(it.next())));
            return col + " BETWEEN ? AND ?";
        }
        params.add(query.convertParam(field, upper(value)));
        return col + " " + operator.getCode() + " ?";
    }

    private Object upper(Object v) {
        if (rightUpper && v instanceof String) return ((String) v).toUpperCase();
        return v;
    }

    public String toString() {
        if (lhs instanceof EntityCondition || operator instanceof EntityJoinOperator) {
            return "(" + lhs + " " + operator + " " + rhs + ")";
        }
        return (leftUpper ? "UPPER(" + lhs + ")" : String.valueOf(lhs)) + " " + operator + " "
            + (rhs == null ? "null" : rhs.getClass().getName() + ":" + (rightUpper ? String.valueOf(rhs).toUpperCase() : String.valueOf(rhs)));
    }

    private static final int ID_IN = EntityOperator.ID_IN, ID_NOT_IN = EntityOperator.ID_NOT_IN, ID_EQUALS = EntityOperator.ID_EQUALS,
        ID_NOT_EQUAL = EntityOperator.ID_NOT_EQUAL, ID_LIKE = EntityOperator.ID_LIKE, ID_NOT_LIKE = EntityOperator.ID_NOT_LIKE,
        ID_BETWEEN = EntityOperator.ID_BETWEEN;
}
