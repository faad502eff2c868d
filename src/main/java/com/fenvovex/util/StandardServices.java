/*
 * Echo service: logs a trace line, sets responseMessage to success in the incoming context and
 * returns that same map.
 */
package com.fenvovex.util;

import java.util.Map;

import org.ofbiz.service.DispatchContext;

public class StandardServices {

    
    public static Map echoService(DispatchContext dctx, Map context) {
        System.out.println("WORKING.... in the service");
        context.put("responseMessage","success");
        return context;
    }
    
} /* EndClass: StandardServices */
