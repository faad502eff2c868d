package com.fenvovex.util;

import java.util.Map;

/**
 * Hook that is run with a data map.
 * How this Hook is used is implementation specific.
 */
public interface ProcessHook {
 
	/**
	 * Called with a data map whose keys depend on the implementation.
	 */
	void run( Map dataMap );
  
}
