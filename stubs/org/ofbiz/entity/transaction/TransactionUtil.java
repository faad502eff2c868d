/* Stands in for the OFBiz entity engine, written from the application's calls. */
package org.ofbiz.entity.transaction;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.Transaction;
import javax.transaction.xa.XAResource;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.jdbc.ConnectionFactory;

/**
 * Thread-bound transactions: inside a transaction every delegator call of the thread uses one
 * JDBC connection (per database) with autocommit off; suspend/resume keep a stack per thread.
 */
public class TransactionUtil implements Status {
    public static final int STATUS_ACTIVE = Status.STATUS_ACTIVE;
    public static final int STATUS_MARKED_ROLLBACK = Status.STATUS_MARKED_ROLLBACK;
    public static final int STATUS_NO_TRANSACTION = Status.STATUS_NO_TRANSACTION;

    private static final ThreadLocal current = new ThreadLocal();
    private static final ThreadLocal suspended = new ThreadLocal();
    private static final ThreadLocal timeout = new ThreadLocal();

    /** The state of one transaction. */
    public static class TxState implements Transaction {
        protected Map connections = new LinkedHashMap();   // database key -> Connection
        protected boolean rollbackOnly = false;
        protected int nesting = 0;
        protected int timeoutSeconds = 0;
        protected LinkedList synchronizations = new LinkedList();
        protected String rollbackCause = null;

        public int getStatus() { return rollbackOnly ? STATUS_MARKED_ROLLBACK : STATUS_ACTIVE; }
        public void setRollbackOnly() { rollbackOnly = true; }
        public void commit() throws RollbackException, javax.transaction.SystemException {
            try { finish(this, true); } catch (GenericTransactionException e) { throw new javax.transaction.SystemException(e.getMessage()); }
        }
        public void rollback() throws javax.transaction.SystemException {
            try { finish(this, false); } catch (GenericTransactionException e) { throw new javax.transaction.SystemException(e.getMessage()); }
        }
        /**
         * A JTA transaction enlists the XAResource and returns true when that succeeds. Here the
         * resource is ignored and false is returned; the work is tied to the transaction only
         * through the per-database JDBC connections of getTransactionConnection.
         */
        public boolean enlistResource(XAResource r) { return false; }
        public boolean delistResource(XAResource r, int flag) { return false; }
        public void registerSynchronization(Synchronization s) { synchronizations.add(s); }
    }

    public static TxState currentTransaction() { return (TxState) current.get(); }

    /** Begins a transaction; returns false (and does nothing) when one is already active. */
    public static boolean begin() throws GenericTransactionException {
        return begin(0);
    }

    public static boolean begin(int timeoutSeconds) throws GenericTransactionException {
        if (current.get() != null) return false;
        TxState tx = new TxState();
        Integer t = (Integer) timeout.get();
        // The timeout is only recorded on TxState, and nothing in this stub ends a transaction
        // when it runs out. OFBiz passes the timeout to the JTA transaction manager, which rolls
        // back a transaction that outlives it.
        tx.timeoutSeconds = timeoutSeconds > 0 ? timeoutSeconds : (t == null ? 0 : t.intValue());
        timeout.set(null);
        current.set(tx);
        return true;
    }

    public static int getStatus() throws GenericTransactionException {
        TxState tx = currentTransaction();
        return tx == null ? STATUS_NO_TRANSACTION : tx.getStatus();
    }

    public static boolean isTransactionInPlace() throws GenericTransactionException {
        return currentTransaction() != null;
    }

    /** Commits when began is true (this caller began the transaction). */
    public static void commit(boolean began) throws GenericTransactionException {
        if (began) commit();
    }

    public static void commit() throws GenericTransactionException {
        TxState tx = currentTransaction();
        if (tx == null) return;
        finish(tx, true);
    }

    /** Rolls back when began is true; otherwise marks the transaction rollback-only. */
    public static void rollback(boolean began, String causeMessage, Throwable causeThrowable) throws GenericTransactionException {
        if (began) rollback();
        else setRollbackOnly(causeMessage, causeThrowable);
    }

    public static void rollback() throws GenericTransactionException {
        TxState tx = currentTransaction();
        if (tx == null) return;
        finish(tx, false);
    }

    public static void setRollbackOnly(String causeMessage, Throwable causeThrowable) throws GenericTransactionException {
        TxState tx = currentTransaction();
        if (tx != null) {
            tx.rollbackOnly = true;
            tx.rollbackCause = causeMessage;
        }
    }

    public static void setTransactionTimeout(int seconds) throws GenericTransactionException {
        TxState tx = currentTransaction();
        if (tx != null) tx.timeoutSeconds = seconds;
        else timeout.set(Integer.valueOf(seconds));
    }

    /** Detaches the current transaction from the thread; null when there is none. */
    public static Transaction suspend() throws GenericTransactionException {
        TxState tx = currentTransaction();
        if (tx == null) return null;
        LinkedList stack = (LinkedList) suspended.get();
        if (stack == null) { stack = new LinkedList(); suspended.set(stack); }
        stack.addFirst(tx);
        current.set(null);
        return tx;
    }

    /** Attaches a suspended transaction to the thread again. */
    public static void resume(Transaction parentTx) throws GenericTransactionException {
        if (parentTx == null) return;
        if (current.get() != null) throw new GenericTransactionException("Cannot resume: a transaction is active on this thread");
        LinkedList stack = (LinkedList) suspended.get();
        if (stack != null) stack.remove(parentTx);
        current.set(parentTx);
    }

    /** The connection of the thread's transaction to the delegator's database, or null outside a transaction. */
    public static Connection getTransactionConnection(GenericDelegator delegator) throws SQLException {
        TxState tx = currentTransaction();
        if (tx == null) return null;
        String key = delegator.getConnectionKey();
        Connection c = (Connection) tx.connections.get(key);
        if (c == null) {
            c = delegator.getPooledConnection();
            c.setAutoCommit(false);
            tx.connections.put(key, c);
        }
        return c;
    }

    public static boolean isTransactionConnection(Connection c) {
        TxState tx = currentTransaction();
        return tx != null && tx.connections.containsValue(c);
    }

    static void finish(TxState tx, boolean commit) throws GenericTransactionException {
        if (current.get() == tx) current.set(null);
        boolean doCommit = commit && !tx.rollbackOnly;
        SQLException failure = null;
        for (Iterator it = tx.connections.values().iterator(); it.hasNext(); ) {
            Connection c = (Connection) it.next();
            try {
                if (doCommit) c.commit(); else c.rollback();
            } catch (SQLException e) {
                if (failure == null) failure = e;
                try { c.rollback(); } catch (SQLException e2) { }
            }
            try { c.setAutoCommit(true); } catch (SQLException e) { }
            ConnectionFactory.release(c);
        }
        tx.connections.clear();
        int status = doCommit && failure == null ? STATUS_COMMITTED : STATUS_ROLLEDBACK;
        // JTA calls beforeCompletion on each synchronization before the commit and afterCompletion
        // after it. This stub calls only afterCompletion, once the connections have been committed
        // or rolled back and released.
        for (Iterator it = tx.synchronizations.iterator(); it.hasNext(); ) {
            try { ((Synchronization) it.next()).afterCompletion(status); } catch (RuntimeException e) { }
        }
        if (status == STATUS_ROLLEDBACK) GenericDelegator.clearAllDelegatorCaches();
        if (failure != null) throw new GenericTransactionException("Transaction " + (doCommit ? "commit" : "rollback") + " failed: " + failure.getMessage(), failure);
        if (commit && tx.rollbackOnly) throw new GenericTransactionException("The transaction was marked rollback-only and has been rolled back" + (tx.rollbackCause == null ? "" : ": " + tx.rollbackCause));
    }
}
