/*
 * Stands in for OFBiz base utilities (org.ofbiz.base.util.BshUtil), written from the
 * application's calls: evaluates a BeanShell script with the map entries as variables and
 * returns the script's value.
 */
package org.ofbiz.base.util;

import java.util.Iterator;
import java.util.Map;

import bsh.EvalError;
import bsh.Interpreter;

public class BshUtil {

    public static Object eval(String expression, Map context) throws EvalError {
        Interpreter bsh = new Interpreter();
        bsh.setClassLoader(Thread.currentThread().getContextClassLoader());
        if (context != null) {
            for (Iterator i = context.entrySet().iterator(); i.hasNext();) {
                Map.Entry e = (Map.Entry) i.next();
                bsh.set(String.valueOf(e.getKey()), e.getValue());
            }
            bsh.set("context", context);
        }
        return bsh.eval(expression);
    }
}
