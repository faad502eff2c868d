/* Stands in for the OFBiz entity engine, written from the application's calls. */
package org.ofbiz.entity.transaction;

import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;
import javax.transaction.UserTransaction;

/** JTA view of the thread-bound transactions of TransactionUtil. */
public class TransactionFactory {

    private static final ThreadUserTransaction userTransaction = new ThreadUserTransaction();

    public static UserTransaction getUserTransaction() { return userTransaction; }

    public static TransactionManager getTransactionManager() { return userTransaction; }

    /**
     * begin inside an active transaction joins it; the matching commit is then a no-op and the
     * matching rollback marks the whole transaction rollback-only.
     */
    static class ThreadUserTransaction implements UserTransaction, TransactionManager {
        public void begin() throws NotSupportedException, SystemException {
            try {
                TransactionUtil.TxState tx = TransactionUtil.currentTransaction();
                // A JTA begin while the thread already has a transaction throws
                // NotSupportedException. This stub instead joins the active one by counting a
                // nesting level, which the matching commit or rollback then takes off.
                if (tx != null) tx.nesting++;
                else TransactionUtil.begin();
            } catch (GenericTransactionException e) {
                throw new SystemException(e.getMessage());
            }
        }

        public void commit() throws RollbackException, HeuristicMixedException, HeuristicRollbackException, SecurityException, IllegalStateException, SystemException {
            TransactionUtil.TxState tx = TransactionUtil.currentTransaction();
            if (tx == null) throw new IllegalStateException("No transaction is active");
            if (tx.nesting > 0) { tx.nesting--; return; }
            boolean marked = tx.rollbackOnly;
            try {
                TransactionUtil.finish(tx, true);
            } catch (GenericTransactionException e) {
                if (marked) throw new RollbackException(e.getMessage());
                throw new SystemException(e.getMessage());
            }
        }

        public void rollback() throws IllegalStateException, SecurityException, SystemException {
            TransactionUtil.TxState tx = TransactionUtil.currentTransaction();
            if (tx == null) throw new IllegalStateException("No transaction is active");
            if (tx.nesting > 0) { tx.nesting--; tx.rollbackOnly = true; return; }
            try {
                TransactionUtil.finish(tx, false);
            } catch (GenericTransactionException e) {
                throw new SystemException(e.getMessage());
            }
        }

        public void setRollbackOnly() throws IllegalStateException, SystemException {
            TransactionUtil.TxState tx = TransactionUtil.currentTransaction();
            if (tx == null) throw new IllegalStateException("No transaction is active");
            tx.rollbackOnly = true;
        }

        public int getStatus() throws SystemException {
            TransactionUtil.TxState tx = TransactionUtil.currentTransaction();
            return tx == null ? Status.STATUS_NO_TRANSACTION : tx.getStatus();
        }

        public void setTransactionTimeout(int seconds) throws SystemException {
            try { TransactionUtil.setTransactionTimeout(seconds); } catch (GenericTransactionException e) { throw new SystemException(e.getMessage()); }
        }

        public Transaction getTransaction() throws SystemException { return TransactionUtil.currentTransaction(); }

        public Transaction suspend() throws SystemException {
            try { return TransactionUtil.suspend(); } catch (GenericTransactionException e) { throw new SystemException(e.getMessage()); }
        }

        public void resume(Transaction tx) throws javax.transaction.InvalidTransactionException, IllegalStateException, SystemException {
            try { TransactionUtil.resume(tx); } catch (GenericTransactionException e) { throw new IllegalStateException(e.getMessage()); }
        }
    }
}
