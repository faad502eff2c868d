/*
 * Maps UPS service codes to display names for rated shipments; UPSRatedShipment.setServiceCode
 * looks up the code here and stores the result as its description. The map is filled in the
 * private constructor and is reached through getInstance.
 */
package com.fenvovex.shipping.ups;

import java.util.HashMap;

public class UPSServiceCodes extends HashMap {

    private static UPSServiceCodes singleton = null;

    /**
     * returns an instance of UPSServiceCodes
     * @return UPSServiceCodes
     */
    public static UPSServiceCodes getInstance() {
        if( singleton == null ) return new UPSServiceCodes();
        return singleton;
    }

    /** Creates a new instance of UPSServiceCodes */
    private UPSServiceCodes() {
      super();
      // Codes below ten are stored both bare and zero-padded, so "2" and "02" give the same text.
      // The values are HTML fragments with sup tags and entities, and get returns null for a code
      // not listed here.
      put("1", new String("UPS Next Day Air <sup>&reg;</sup>"));
      put("01", new String("UPS Next Day Air <sup>&reg;</sup>"));
      put("2", new String("UPS 2<sup>nd</sup> Day Air <sup>&reg;</sup>"));
      put("02", new String("UPS 2<sup>nd</sup> Day Air <sup>&reg;</sup>"));
      put("3", new String("UPS Ground"));
      put("03", new String("UPS Ground"));
      put("7", new String("UPS Worldwide Express<sup>SM</sup>"));
      put("07", new String("UPS Worldwide Express<sup>SM</sup>"));
      put("8", new String("UPS Worldwide Expedited<sup>SM</sup>"));
      put("08", new String("UPS Worldwide Expedited<sup>SM</sup>"));
      put("11", new String("UPS Standard"));
      put("12", new String("UPS 3 Day Select<sup>SM</sup>"));
      put("13", new String("UPS Next Day Air Saver <sup>&reg;</sup>"));
      put("14", new String("UPS Next Day Air <sup>&reg;</sup> Early A.M. <sup>&reg;</sup>"));
      put("54", new String("UPS Worldwide Express Plus<sup>SM</sup> "));
      put("59", new String("UPS 2<sup>nd</sup> Day Air A.M. <sup>&reg;</sup>"));
      put("65", new String("UPS Express Saver<sup>SM</sup>"));

    }

}
