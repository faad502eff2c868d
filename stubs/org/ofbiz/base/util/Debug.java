/*
 * Stands in for OFBiz base utilities (org.ofbiz.base.util.Debug), written from the
 * application's calls: leveled log lines to stdout (info and below) and stderr (warnings, errors).
 */
package org.ofbiz.base.util;

import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Debug {

    public static final int VERBOSE = 1;
    public static final int INFO = 3;
    public static final int IMPORTANT = 4;
    public static final int WARNING = 5;
    public static final int ERROR = 6;

    private static final String[] LEVEL_NAMES = {"", "V", "", "I", "M", "W", "E"};

    /** Verbose lines are written when the system property "ofbiz.debug.verbose" is "true". */
    private static boolean verbose = "true".equalsIgnoreCase(System.getProperty("ofbiz.debug.verbose"));

    /**
     * Verbose lines are switched on only by the system property or by setVerbose here; OFBiz's
     * Debug takes its level settings from debug.properties instead.
     */
    public static boolean verboseOn() {
        return verbose;
    }

    public static void setVerbose(boolean on) {
        verbose = on;
    }

    public static void log(String msg) {
        write(INFO, null, msg, null);
    }

    public static void log(Throwable t, String msg) {
        write(INFO, t, msg, null);
    }

    public static void log(String msg, String module) {
        write(INFO, null, msg, module);
    }

    public static void logVerbose(String msg, String module) {
        if (verbose) write(VERBOSE, null, msg, module);
    }

    public static void logVerbose(Throwable t, String msg, String module) {
        if (verbose) write(VERBOSE, t, msg, module);
    }

    public static void logInfo(String msg, String module) {
        write(INFO, null, msg, module);
    }

    public static void logInfo(Throwable t, String module) {
        write(INFO, t, null, module);
    }

    public static void logInfo(Throwable t, String msg, String module) {
        write(INFO, t, msg, module);
    }

    public static void logImportant(String msg, String module) {
        write(IMPORTANT, null, msg, module);
    }

    public static void logImportant(Throwable t, String msg, String module) {
        write(IMPORTANT, t, msg, module);
    }

    public static void logWarning(String msg, String module) {
        write(WARNING, null, msg, module);
    }

    public static void logWarning(Throwable t, String module) {
        write(WARNING, t, null, module);
    }

    public static void logWarning(Throwable t, String msg, String module) {
        write(WARNING, t, msg, module);
    }

    public static void logError(String msg, String module) {
        write(ERROR, null, msg, module);
    }

    public static void logError(Throwable t, String module) {
        write(ERROR, t, null, module);
    }

    public static void logError(Throwable t, String msg, String module) {
        write(ERROR, t, msg, module);
    }

    /**
     * Each line goes straight to System.out or System.err, and every level except verbose is
     * always printed; OFBiz's Debug hands its lines to log4j.
     */
    private static void write(int level, Throwable t, String msg, String module) {
        PrintStream out = level >= WARNING ? System.err : System.out;
        StringBuffer line = new StringBuffer();
        line.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS").format(new Date()));
        line.append(" [").append(Thread.currentThread().getName()).append("] ");
        if (module != null) {
            String shortName = module;
            int dot = shortName.lastIndexOf('.');
            if (dot >= 0 && dot < shortName.length() - 1) shortName = shortName.substring(dot + 1);
            line.append('[').append(shortName).append("] ");
        }
        line.append(LEVEL_NAMES[level]).append(' ');
        if (msg != null) {
            line.append(msg);
        } else if (t != null) {
            line.append(t.toString());
        }
        synchronized (Debug.class) {
            out.println(line.toString());
            if (t != null) t.printStackTrace(out);
            out.flush();
        }
    }
}
