/*
 * Stands in for the OFBiz service engine (org.ofbiz.service.GenericDispatcher), written from the
 * application's calls: runs the static (DispatchContext, Map) methods named in
 * servicedef/services.xml, synchronously inside a transaction, on a worker thread, or as
 * scheduled jobs in JobSandbox that a poller thread runs when they fall due.
 *
 * Settings (system properties): service.threads (worker threads, default 5),
 * service.poller.enabled (default true), service.poller.interval (milliseconds, default 10000).
 */
package org.ofbiz.service;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.transaction.Transaction;

import org.ofbiz.base.util.Debug;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.transaction.GenericTransactionException;
import org.ofbiz.entity.transaction.TransactionUtil;

public class GenericDispatcher implements LocalDispatcher {

    public static final String module = GenericDispatcher.class.getName();

    private static final Map dispatchers = new HashMap();

    private final String name;
    private final GenericDelegator delegator;
    private final ClassLoader loader;
    private final DispatchContext dctx;
    private final ExecutorService executor;
    private final JobManager jobManager;

    /**
     * The dispatcher of this name, made (and its job poller started) on first use.
     */
    public static GenericDispatcher getLocalDispatcher(String name, GenericDelegator delegator) {
        return getLocalDispatcher(name, delegator, null, isPollerEnabled());
    }

    public static GenericDispatcher getLocalDispatcher(String name, GenericDelegator delegator, ClassLoader loader, boolean startPoller) {
        if (name == null) name = delegator.getDelegatorName();
        synchronized (dispatchers) {
            GenericDispatcher d = (GenericDispatcher) dispatchers.get(name);
            if (d == null || d.getDelegator() != delegator) {
                d = new GenericDispatcher(name, delegator, loader, startPoller);
                dispatchers.put(name, d);
            }
            return d;
        }
    }

    public GenericDispatcher(String name, GenericDelegator delegator) {
        this(name, delegator, null, isPollerEnabled());
    }

    public GenericDispatcher(String name, GenericDelegator delegator, ClassLoader loader, boolean startPoller) {
        this.name = name;
        this.delegator = delegator;
        if (loader == null) loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = GenericDispatcher.class.getClassLoader();
        this.loader = loader;
        this.dctx = new DispatchContext(name, loader, this);
        int threads = Integer.getInteger("service.threads", 5).intValue();
        if (threads < 1) threads = 1;
        final String threadPrefix = "service-" + name + "-";
        final ClassLoader threadLoader = loader;
        this.executor = new ThreadPoolExecutor(threads, threads, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue(),
                new ThreadFactory() {
                    private final AtomicInteger count = new AtomicInteger();
                    public Thread newThread(Runnable r) {
                        Thread t = new Thread(r, threadPrefix + count.incrementAndGet());
                        t.setDaemon(true);
                        t.setContextClassLoader(threadLoader);
                        return t;
                    }
                });
        this.jobManager = new JobManager(this, threads);
        Debug.logInfo("Service dispatcher [" + name + "] made on delegator [" + delegator.getDelegatorName() + "]", module);
        if (startPoller) jobManager.start();
    }

    private static boolean isPollerEnabled() {
        return !"false".equalsIgnoreCase(System.getProperty("service.poller.enabled", "true").trim());
    }

    public String getName() {
        return name;
    }

    public GenericDelegator getDelegator() {
        return delegator;
    }

    public DispatchContext getDispatchContext() {
        return dctx;
    }

    public ClassLoader getClassLoader() {
        return loader;
    }

    public JobManager getJobManager() {
        return jobManager;
    }

    ExecutorService getExecutor() {
        return executor;
    }

    public Map runSync(String serviceName, Map context) throws GenericServiceException {
        return runSync(serviceName, context, 0, false);
    }

    /**
     * Runs the service on this thread. It joins the caller's transaction, or begins one (a new one,
     * with the caller's suspended, when requireNewTransaction); a result whose responseMessage is
     * "error", or an exception, rolls back the transaction begun here. transactionTimeout is in
     * seconds, 0 for the default.
     */
    public Map runSync(String serviceName, Map context, int transactionTimeout, boolean requireNewTransaction) throws GenericServiceException {
        // Unlike OFBiz, this stub does not validate the context or the result against the
        // service's declared IN and OUT attributes, does not require a userLogin for services
        // marked auth, and runs no ECA rules. The static method is simply called with the context
        // as given.
        ModelService service = getModelService(serviceName);
        Method method = service.getMethod(loader);
        if (context == null) context = new HashMap();
        boolean newTransaction = requireNewTransaction || service.requireNewTransaction;
        int timeout = transactionTimeout > 0 ? transactionTimeout : service.transactionTimeout;

        Transaction suspended = null;
        boolean began = false;
        boolean finished = false;
        long startTime = System.currentTimeMillis();
        if (Debug.verboseOn()) Debug.logVerbose("Running service [" + serviceName + "]", module);
        try {
            if (service.useTransaction) {
                try {
                    if (newTransaction && TransactionUtil.getStatus() != TransactionUtil.STATUS_NO_TRANSACTION) {
                        suspended = TransactionUtil.suspend();
                    }
                    if (timeout > 0 && TransactionUtil.getStatus() == TransactionUtil.STATUS_NO_TRANSACTION) {
                        setTimeout(timeout);
                    }
                    began = TransactionUtil.begin();
                } catch (GenericTransactionException e) {
                    throw new GenericServiceException("Cannot start a transaction for service [" + serviceName + "]: " + e.getMessage(), e);
                }
            }

            Object returned;
            try {
                returned = method.invoke(null, new Object[] {dctx, context});
            } catch (InvocationTargetException e) {
                Throwable t = e.getTargetException() != null ? e.getTargetException() : e;
                rollback(began, serviceName, "Service [" + serviceName + "] threw " + t, t);
                finished = true;
                if (t instanceof GenericServiceException) throw (GenericServiceException) t;
                Debug.logError(t, "Service [" + serviceName + "] failed", module);
                throw new GenericServiceException("Service [" + serviceName + "] failed: " + t, t);
            } catch (IllegalAccessException e) {
                rollback(began, serviceName, "Cannot call service [" + serviceName + "]", e);
                finished = true;
                throw new GenericServiceException("Cannot call the method of service [" + serviceName + "]", e);
            }

            if (!(returned instanceof Map)) {
                rollback(began, serviceName, "Service [" + serviceName + "] returned no result map", null);
                finished = true;
                throw new ServiceValidationException("Service [" + serviceName + "] returned "
                        + (returned == null ? "no result" : "a " + returned.getClass().getName() + " instead of a Map"));
            }
            Map result = (Map) returned;
            if (ServiceUtil.isError(result)) {
                rollback(began, serviceName, "Service [" + serviceName + "] returned an error: " + ServiceUtil.getErrorMessage(result), null);
            } else if (began) {
                try {
                    TransactionUtil.commit(began);
                } catch (GenericTransactionException e) {
                    finished = true;
                    throw new GenericServiceException("Cannot commit the transaction of service [" + serviceName + "]: " + e.getMessage(), e);
                }
            }
            finished = true;
            if (Debug.verboseOn()) {
                Debug.logVerbose("Service [" + serviceName + "] done in " + (System.currentTimeMillis() - startTime) + " ms: "
                        + result.get(ServiceUtil.RESPONSE_MESSAGE), module);
            }
            return result;
        } catch (RuntimeException e) {
            if (!finished) rollback(began, serviceName, "Service [" + serviceName + "] failed", e);
            finished = true;
            throw new GenericServiceException("Service [" + serviceName + "] failed: " + e, e);
        } finally {
            if (!finished) rollback(began, serviceName, "Service [" + serviceName + "] did not finish", null);
            if (began && timeout > 0) setTimeout(0);
            if (suspended != null) {
                try {
                    TransactionUtil.resume(suspended);
                } catch (GenericTransactionException e) {
                    Debug.logError(e, "Cannot resume the transaction suspended for service [" + serviceName + "]", module);
                }
            }
        }
    }

    private void setTimeout(int seconds) {
        try {
            TransactionUtil.setTransactionTimeout(seconds);
        } catch (GenericTransactionException e) {
            Debug.logWarning(e, module);
        }
    }

    private void rollback(boolean began, String serviceName, String msg, Throwable t) {
        if (!began) return;
        try {
            TransactionUtil.rollback(began, msg, t);
        } catch (GenericTransactionException e) {
            Debug.logError(e, "Cannot roll back the transaction of service [" + serviceName + "]", module);
        }
    }

    /** The definition of a service; an unknown name throws. */
    public ModelService getModelService(String serviceName) throws GenericServiceException {
        ModelService service = dctx.getModelService(serviceName);
        if (service == null) {
            throw new GenericServiceException("Cannot locate service by name (" + serviceName + ")");
        }
        return service;
    }

    public void runAsync(String serviceName, Map context) throws GenericServiceException {
        runAsync(serviceName, context, false);
    }

    /**
     * Runs the service on a worker thread in its own transaction and returns at once. The context
     * is handed on as it is (it may carry live objects); failures are logged. persist is accepted
     * for the callers' sake: asynchronous calls are kept in memory.
     */
    public void runAsync(final String serviceName, final Map context, boolean persist) throws GenericServiceException {
        // persist is ignored here. OFBiz writes a persisted asynchronous call to JobSandbox so
        // that it outlives a restart. Here the call lives only in the executor's queue and is lost
        // if the process stops first.
        getModelService(serviceName).getMethod(loader);
        try {
            executor.execute(new Runnable() {
                public void run() {
                    try {
                        Map result = runSync(serviceName, context, 0, true);
                        if (!ServiceUtil.isSuccess(result)) {
                            Debug.logWarning("Asynchronous service [" + serviceName + "] returned "
                                    + result.get(ServiceUtil.RESPONSE_MESSAGE) + ": " + ServiceUtil.getErrorMessage(result), module);
                        }
                    } catch (Throwable t) {
                        Debug.logError(t, "Asynchronous service [" + serviceName + "] failed", module);
                    }
                }
            });
        } catch (java.util.concurrent.RejectedExecutionException e) {
            throw new GenericServiceException("Dispatcher [" + name + "] is stopped; cannot run service [" + serviceName + "]", e);
        }
    }

    /** Schedules one run of the service at startTime (milliseconds). */
    public void schedule(String serviceName, Map context, long startTime) throws GenericServiceException {
        jobManager.schedule(serviceName, context, startTime, 0, 0, 1);
    }

    /**
     * Schedules the service from startTime (milliseconds), repeating every interval units of
     * frequency (1 SECONDLY, 2 MINUTELY, 3 HOURLY, 4 DAILY, 5 WEEKLY, 6 MONTHLY, 7 YEARLY), count
     * times in all (-1 without end). Writes RecurrenceRule, RecurrenceInfo, RuntimeData and a
     * pending JobSandbox row.
     */
    public void schedule(String serviceName, Map context, long startTime, int frequency, int interval, int count) throws GenericServiceException {
        jobManager.schedule(serviceName, context, startTime, frequency, interval, count);
    }

    /** Stops the job poller and the worker threads, and forgets this dispatcher. */
    public void deregister() {
        jobManager.stop();
        executor.shutdown();
        try {
            if (!executor.awaitTermination(10, TimeUnit.SECONDS)) executor.shutdownNow();
        } catch (InterruptedException e) {
            executor.shutdownNow();
            Thread.currentThread().interrupt();
        }
        synchronized (dispatchers) {
            if (dispatchers.get(name) == this) dispatchers.remove(name);
        }
        Debug.logInfo("Service dispatcher [" + name + "] stopped", module);
    }
}
