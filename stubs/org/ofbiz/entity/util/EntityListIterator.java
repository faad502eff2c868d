/* Stands in for the OFBiz entity engine, written from the application's calls. */
package org.ofbiz.entity.util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;
import org.ofbiz.entity.model.ModelEntity;

/**
 * Values read from an open result set. next() and previous() return null past the ends. Outside
 * a transaction the iterator has its own connection, so it stays usable until close().
 */
public class EntityListIterator implements Iterator {
    protected GenericDelegator delegator;
    protected ModelEntity modelEntity;
    protected List selectFields;
    protected Connection connection;
    protected boolean ownConnection;
    protected Statement statement;
    protected ResultSet resultSet;
    protected boolean closed = false;

    public EntityListIterator(GenericDelegator delegator, ModelEntity modelEntity, List selectFields, Connection connection,
            boolean ownConnection, Statement statement, ResultSet resultSet) {
        this.delegator = delegator;
        this.modelEntity = modelEntity;
        this.selectFields = selectFields;
        this.connection = connection;
        this.ownConnection = ownConnection;
        this.statement = statement;
        this.resultSet = resultSet;
    }

    protected void checkOpen() {
        if (closed) throw new IllegalStateException("This EntityListIterator has been closed");
    }

    protected GenericValue currentValue() throws SQLException {
        return delegator.makeValueFromResultSet(modelEntity, selectFields, resultSet);
    }

    protected boolean scrollable() {
        try {
            return resultSet.getType() != ResultSet.TYPE_FORWARD_ONLY;
        } catch (SQLException e) {
            return false;
        }
    }

    /** The next value, or null at the end. */
    public Object next() {
        checkOpen();
        try {
            if (resultSet.next()) return currentValue();
            return null;
        } catch (SQLException e) {
            throw new IllegalStateException("Error reading the next value: " + e.getMessage(), e);
        }
    }

    public boolean hasNext() {
        checkOpen();
        try {
            if (resultSet.isLast() || resultSet.isAfterLast()) return false;
            if (resultSet.isBeforeFirst()) return true;
            return resultSet.getRow() != 0;
        } catch (SQLException e) {
            throw new IllegalStateException("Error checking for a next value: " + e.getMessage(), e);
        }
    }

    /** The previous value, or null at the start. */
    public Object previous() {
        checkOpen();
        try {
            if (resultSet.previous()) return currentValue();
            return null;
        } catch (SQLException e) {
            throw new IllegalStateException("Error reading the previous value: " + e.getMessage(), e);
        }
    }

    public boolean hasPrevious() {
        checkOpen();
        try {
            if (resultSet.isBeforeFirst() || resultSet.isFirst()) return false;
            if (resultSet.isAfterLast()) return true;
            return resultSet.getRow() > 1;
        } catch (SQLException e) {
            throw new IllegalStateException("Error checking for a previous value: " + e.getMessage(), e);
        }
    }

    public GenericValue currentGenericValue() throws GenericEntityException {
        checkOpen();
        try {
            return currentValue();
        } catch (SQLException e) {
            throw new GenericEntityException("Error reading the current value", e);
        }
    }

    public void remove() {
        throw new UnsupportedOperationException("EntityListIterator does not remove values");
    }

    /** 1-based index of the current row; 0 when there is none. */
    public int currentIndex() throws GenericEntityException {
        checkOpen();
        try { return resultSet.getRow(); } catch (SQLException e) { throw new GenericEntityException("Error getting the current index", e); }
    }

    public void beforeFirst() throws GenericEntityException {
        checkOpen();
        try { resultSet.beforeFirst(); } catch (SQLException e) { throw new GenericEntityException("Error moving before the first row", e); }
    }

    public void afterLast() throws GenericEntityException {
        checkOpen();
        try { resultSet.afterLast(); } catch (SQLException e) { throw new GenericEntityException("Error moving after the last row", e); }
    }

    public boolean first() throws GenericEntityException {
        checkOpen();
        try { return resultSet.first(); } catch (SQLException e) { throw new GenericEntityException("Error moving to the first row", e); }
    }

    public boolean last() throws GenericEntityException {
        checkOpen();
        try { return resultSet.last(); } catch (SQLException e) { throw new GenericEntityException("Error moving to the last row", e); }
    }

    public boolean absolute(int rowNum) throws GenericEntityException {
        checkOpen();
        try { return resultSet.absolute(rowNum); } catch (SQLException e) { throw new GenericEntityException("Error moving to row " + rowNum, e); }
    }

    public boolean relative(int rows) throws GenericEntityException {
        checkOpen();
        try { return resultSet.relative(rows); } catch (SQLException e) { throw new GenericEntityException("Error moving by " + rows + " rows", e); }
    }

    public void setFetchSize(int rows) throws GenericEntityException {
        checkOpen();
        try { resultSet.setFetchSize(rows); } catch (SQLException e) { throw new GenericEntityException("Error setting the fetch size", e); }
    }

    /** Every value, from the first row when the result set scrolls, else from the current row. */
    public List getCompleteList() throws GenericEntityException {
        checkOpen();
        try {
            if (scrollable()) resultSet.beforeFirst();
            List list = new ArrayList();
            while (resultSet.next()) list.add(currentValue());
            return list;
        } catch (SQLException e) {
            throw new GenericEntityException("Error reading the complete list", e);
        }
    }

    /** Up to number values starting at the 1-based row start. */
    public List getPartialList(int start, int number) throws GenericEntityException {
        checkOpen();
        List list = new ArrayList();
        if (number <= 0) return list;
        if (start < 1) start = 1;
        try {
            if (scrollable()) {
                if (!resultSet.absolute(start)) return list;
            } else {
                int row = resultSet.getRow();
                if (row >= start) throw new GenericEntityException("Cannot move back to row " + start + " in a forward-only result set");
                boolean ok = true;
                while (row < start && (ok = resultSet.next())) row++;
                if (!ok) return list;
            }
            list.add(currentValue());
            while (list.size() < number && resultSet.next()) list.add(currentValue());
            return list;
        } catch (SQLException e) {
            throw new GenericEntityException("Error reading a partial list", e);
        }
    }

    public boolean isClosed() { return closed; }

    public void close() throws GenericEntityException {
        if (closed) return;
        closed = true;
        SQLException failure = null;
        try { resultSet.close(); } catch (SQLException e) { failure = e; }
        try { statement.close(); } catch (SQLException e) { if (failure == null) failure = e; }
        if (ownConnection) delegator.releaseConnection(connection, true);
        if (failure != null) throw new GenericEntityException("Error closing the EntityListIterator", failure);
    }

    /**
     * A left-open iterator is closed here without any log, and any error from close() is dropped;
     * OFBiz's EntityListIterator also logs an error on finalize when an iterator was never closed.
     */
    protected void finalize() throws Throwable {
        try { if (!closed) close(); } catch (Exception e) { }
        super.finalize();
    }
}
