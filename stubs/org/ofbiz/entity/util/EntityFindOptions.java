/* Stands in for the OFBiz entity engine, written from the application's calls. */
package org.ofbiz.entity.util;

import java.sql.ResultSet;

/** Options of a find: result set type and concurrency, fetch size, row limit, distinct. */
public class EntityFindOptions implements java.io.Serializable {
    public static final int TYPE_FORWARD_ONLY = ResultSet.TYPE_FORWARD_ONLY;
    public static final int TYPE_SCROLL_INSENSITIVE = ResultSet.TYPE_SCROLL_INSENSITIVE;
    public static final int TYPE_SCROLL_SENSITIVE = ResultSet.TYPE_SCROLL_SENSITIVE;
    public static final int CONCUR_READ_ONLY = ResultSet.CONCUR_READ_ONLY;
    public static final int CONCUR_UPDATABLE = ResultSet.CONCUR_UPDATABLE;

    protected boolean specifyTypeAndConcur = true;
    protected int resultSetType = TYPE_FORWARD_ONLY;
    protected int resultSetConcurrency = CONCUR_READ_ONLY;
    protected int fetchSize = -1;
    protected int maxRows = -1;
    protected boolean distinct = false;

    public EntityFindOptions() { }

    public EntityFindOptions(boolean specifyTypeAndConcur, int resultSetType, int resultSetConcurrency, boolean distinct) {
        this(specifyTypeAndConcur, resultSetType, resultSetConcurrency, -1, -1, distinct);
    }

    public EntityFindOptions(boolean specifyTypeAndConcur, int resultSetType, int resultSetConcurrency, int fetchSize, int maxRows, boolean distinct) {
        this.specifyTypeAndConcur = specifyTypeAndConcur;
        this.resultSetType = resultSetType;
        this.resultSetConcurrency = resultSetConcurrency;
        this.fetchSize = fetchSize;
        this.maxRows = maxRows;
        this.distinct = distinct;
    }

    public boolean getSpecifyTypeAndConcur() { return specifyTypeAndConcur; }
    public void setSpecifyTypeAndConcur(boolean b) { specifyTypeAndConcur = b; }
    public int getResultSetType() { return resultSetType; }
    public void setResultSetType(int resultSetType) { this.resultSetType = resultSetType; }
    public int getResultSetConcurrency() { return resultSetConcurrency; }
    public void setResultSetConcurrency(int c) { this.resultSetConcurrency = c; }
    public int getFetchSize() { return fetchSize; }
    public void setFetchSize(int fetchSize) { this.fetchSize = fetchSize; }
    public int getMaxRows() { return maxRows; }
    public void setMaxRows(int maxRows) { this.maxRows = maxRows; }
    public boolean getDistinct() { return distinct; }
    public void setDistinct(boolean distinct) { this.distinct = distinct; }
}
