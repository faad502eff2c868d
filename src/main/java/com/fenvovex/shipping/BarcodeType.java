/*
 * Models a closed set of barcode types as shared constant instances, each wrapping its name
 * string. Each constant registers itself in a static name map when it is built. fromString and
 * fromValue turn a name back into its constant. readResolve makes deserialization return those
 * same constants.
 */
package com.fenvovex.shipping;

import java.io.ObjectStreamException;
import java.util.HashMap;
import java.util.Map;

public class BarcodeType{
	
	private String value;
	/**
	 * Keyed by toString(), which is the value. It is declared above the constants so that it
	 * exists when their constructors run; otherwise the put would hit a null map.
	 */
	private static Map valueMap = new HashMap();
	
	protected BarcodeType (String value){
		
		this.value = value;
		// A second instance built with an existing value replaces that name's map entry.
		valueMap.put (toString(), this);
	}

	 /** Returns the value of the barcode type.*/
	public String getValue() {
            return value;
        }

	public static final String _ADDRESSString= "ADDRESS";
	public static final String _ASTRAString= "ASTRA";
	public static final String _FDX_1DString= "FDX_1D";
	public static final String _GROUNDString= "GROUND";
	public static final String _POSTALString= "POSTAL";
	public static final String _USPSString= "USPS";

        /** Used for validation and unmarshalling. */
	public static final String _ADDRESS = new String (_ADDRESSString);
	public static final String _ASTRA = new String (_ASTRAString);
	public static final String _FDX_1D = new String (_FDX_1DString);
	public static final String _GROUND = new String (_GROUNDString);
	public static final String _POSTAL = new String (_POSTALString);
	public static final String _USPS = new String (_USPSString);

	public static final BarcodeType ADDRESS = new BarcodeType (_ADDRESS);
	
	public static final BarcodeType ASTRA = new BarcodeType (_ASTRA);
	
	public static final BarcodeType FDX_1D = new BarcodeType (_FDX_1D);
	
	public static final BarcodeType GROUND = new BarcodeType (_GROUND);

        public static final BarcodeType POSTAL = new BarcodeType (_POSTAL);

        public static final BarcodeType USPS = new BarcodeType (_USPS);

	 

	/** Returns the object representing a type of barcode as
	        specified with the given name. 
	       @param value  a string specifying the bar code type e.g. "FDX_1D"
		*/

	public static BarcodeType fromValue(String value) throws java.lang.IllegalStateException {
		// Matches by string content. "FDX_1D" returns FDX_1D, while "fdx_1d" or null matches
		// nothing and ends in IllegalArgumentException.
		if (ADDRESS.value.equals(value)) {
			return ADDRESS;
		}
		if (ASTRA.value.equals(value)) {
			return ASTRA;
		}
		if (FDX_1D.value.equals(value)) {
			return FDX_1D;
		}
		if (GROUND.value.equals(value)) {
			return GROUND;
		}
		if (POSTAL.value.equals(value)) {
			return POSTAL;
		}
		if (USPS.value.equals(value)) {
			return USPS;
		}
	throw new IllegalArgumentException();
	}
	
        
        public static BarcodeType fromString(String value) throws java.lang.IllegalStateException {
            // The map lookup covers every registered constant, so the chain below runs only on a
            // miss. A null value gets past the lookup and then throws NullPointerException at the
            // first equals.
            BarcodeType ret = (BarcodeType) valueMap.get (value);

            if (ret != null) {
                return ret;
            }
            if (value.equals ("ADDRESS")) {
                return ADDRESS;
            }
            if (value.equals ("ASTRA")) {
                return ASTRA;
            }
            if (value.equals ("FDX_1D")) {
                return FDX_1D;
            }
            if (value.equals ("GROUND")) {
                return GROUND;
            }
            if (value.equals ("POSTAL")) {
                return POSTAL;
            }
            if (value.equals ("USPS")) {
                return USPS;
            }
            
            throw new IllegalArgumentException();
            
       }

        public String toString() {            
            return value.toString();
        }

	private Object readResolve() throws java.io.ObjectStreamException {
		// Swaps a deserialized copy for the shared constant with the same value, so identity
		// comparison still holds. An unrecognized value makes this throw.
		return fromValue(getValue());
	}
	public boolean equals(Object obj) {
                if (!(obj instanceof BarcodeType)) {
                    return false;
                }
                // Equality and hashCode rest on value alone.
                return ((BarcodeType)obj).value.equals(value);
	}
	public int hashCode() {
		return value.hashCode();
	}
}
