/*
 * Holds one throwable and lists it together with its chain of causes, outermost first.
 */
package com.fenvovex.util;

import java.util.ArrayList;
import java.util.List;

public class ExceptionWrapper {
    Throwable exception;
    List exceptions= null;
    public ExceptionWrapper(Exception e) {
        this.exception = e;
    }
    public ExceptionWrapper(Throwable e) {
        this.exception = e;
    }
    /**
     * The list is built on the first call and cached, so later calls return the same list.
     */
    public List getExceptions() {
        if(exceptions == null) {
           exceptions = new ArrayList();
           Throwable t = this.exception;
           while(t!=null) {
              exceptions.add(t);
              t = t.getCause();
           }
        }
        return exceptions; 
        
    }

    
}
