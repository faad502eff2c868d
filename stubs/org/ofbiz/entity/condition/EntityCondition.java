/* Stands in for the OFBiz entity engine, written from the application's calls. */
package org.ofbiz.entity.condition;

import java.util.List;

import org.ofbiz.entity.jdbc.SqlJdbcUtil;

/** A condition that renders itself as SQL with JDBC parameters. */
public abstract class EntityCondition implements java.io.Serializable {

    /** Appends the SQL of this condition; parameter values go into params in order. */
    public abstract String makeWhereString(SqlJdbcUtil.Query query, List params);

    public abstract String toString();

    public boolean equals(Object o) { return (o instanceof EntityCondition) && o.toString().equals(toString()); }
    public int hashCode() { return toString().hashCode(); }
}
