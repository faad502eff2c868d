/* Stands in for the OFBiz entity engine, written from the application's calls. */
package org.ofbiz.entity.condition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.ofbiz.entity.jdbc.SqlJdbcUtil;

/** Conditions joined by AND or OR; an empty list matches all rows. */
public class EntityConditionList extends EntityCondition {
    protected List conditionList;
    protected EntityJoinOperator operator;

    public EntityConditionList(List conditionList, EntityJoinOperator operator) {
        this.conditionList = conditionList == null ? new ArrayList() : conditionList;
        this.operator = operator == null ? EntityOperator.AND : operator;
    }

    public EntityConditionList(Collection conditionList, EntityJoinOperator operator) {
        this(conditionList == null ? null : new ArrayList(conditionList), operator);
    }

    public EntityJoinOperator getOperator() { return operator; }
    public Iterator getConditionIterator() { return conditionList.iterator(); }
    public int getConditionListSize() { return conditionList.size(); }

    public String makeWhereString(SqlJdbcUtil.Query query, List params) {
        StringBuffer sb = new StringBuffer();
        for (Iterator it = conditionList.iterator(); it.hasNext(); ) {
            Object o = it.next();
            if (o == null) continue;
            String part = ((EntityCondition) o).makeWhereString(query, params);
            if (part == null || part.length() == 0) continue;
            if (sb.length() > 0) sb.append(' ').append(operator.getCode()).append(' ');
            sb.append(part);
        }
        if (sb.length() == 0) return "1=1";
        return "(" + sb + ")";
    }

    public String toString() {
        StringBuffer sb = new StringBuffer("(");
        for (Iterator it = conditionList.iterator(); it.hasNext(); ) {
            sb.append(it.next());
            if (it.hasNext()) sb.append(' ').append(operator.getCode()).append(' ');
        }
        return sb.append(')').toString();
    }
}
