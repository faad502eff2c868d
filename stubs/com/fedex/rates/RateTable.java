/*
 * Part of the stand-in for the carrier's generated web-service client (JAX-RPC stubs for the
 * FedEx Rate and Ship Services), which is not published and whose server cannot be reached. The
 * port stand-ins price packages with this fixed table instead of asking the carrier.
 *
 * How a package is priced:
 *   zone          2 + (difference of the first three ZIP digits) / 100, at most 8; 9 between
 *                 countries; 5 when a ZIP is not numeric.
 *   billed weight the larger of the actual weight and the dimensional weight (L x W x H / 139,
 *                 inches and pounds), rounded up to a whole pound, at least 1 lb.
 *   base charge   (BASE + PER_LB x billed weight) x (1 + 0.12 x (zone - 2)), list rate; the
 *                 account rate takes ACCOUNT_DISCOUNT off the base charge.
 *   surcharges    fuel (FUEL_EXPRESS or FUEL_GROUND of the base charge), residential delivery,
 *                 signature option, COD, and declared value (0.90 per 100.00 above 100.00).
 *   net charge    base charge + surcharges; no taxes.
 */
package com.fedex.rates;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RateTable {

    /** service: base charge per package, charge per billed pound, days in transit (0 = by zone). */
    private static final Object[][] TABLE = {
        {"FIRST_OVERNIGHT", new Double(45.00), new Double(3.10), new Integer(1)},
        {"PRIORITY_OVERNIGHT", new Double(32.00), new Double(2.60), new Integer(1)},
        {"STANDARD_OVERNIGHT", new Double(28.00), new Double(2.35), new Integer(1)},
        {"FEDEX_2_DAY_AM", new Double(22.00), new Double(1.85), new Integer(2)},
        {"FEDEX_2_DAY", new Double(18.00), new Double(1.60), new Integer(2)},
        {"FEDEX_EXPRESS_SAVER", new Double(15.00), new Double(1.35), new Integer(3)},
        {"FEDEX_GROUND", new Double(7.50), new Double(0.55), new Integer(0)},
        {"GROUND_HOME_DELIVERY", new Double(8.25), new Double(0.55), new Integer(0)},
        {"SMART_POST", new Double(6.00), new Double(0.45), new Integer(0)},
        {"FEDEX_1_DAY_FREIGHT", new Double(160.00), new Double(1.90), new Integer(1)},
        {"FEDEX_2_DAY_FREIGHT", new Double(140.00), new Double(1.55), new Integer(2)},
        {"FEDEX_3_DAY_FREIGHT", new Double(120.00), new Double(1.30), new Integer(3)},
        {"FEDEX_FIRST_FREIGHT", new Double(190.00), new Double(2.20), new Integer(1)},
        {"FEDEX_FREIGHT_PRIORITY", new Double(110.00), new Double(0.95), new Integer(3)},
        {"FEDEX_FREIGHT_ECONOMY", new Double(95.00), new Double(0.80), new Integer(5)},
        {"INTERNATIONAL_FIRST", new Double(95.00), new Double(6.50), new Integer(2)},
        {"EUROPE_FIRST_INTERNATIONAL_PRIORITY", new Double(100.00), new Double(6.75), new Integer(2)},
        {"INTERNATIONAL_PRIORITY", new Double(60.00), new Double(4.75), new Integer(3)},
        {"INTERNATIONAL_ECONOMY", new Double(48.00), new Double(3.90), new Integer(5)},
        {"INTERNATIONAL_PRIORITY_FREIGHT", new Double(210.00), new Double(2.90), new Integer(3)},
        {"INTERNATIONAL_ECONOMY_FREIGHT", new Double(180.00), new Double(2.40), new Integer(5)},
    };

    /** Services quoted when a rate request names none, within one country. */
    public static final String[] DOMESTIC_SERVICES = {
        "FIRST_OVERNIGHT", "PRIORITY_OVERNIGHT", "STANDARD_OVERNIGHT", "FEDEX_2_DAY_AM",
        "FEDEX_2_DAY", "FEDEX_EXPRESS_SAVER", "FEDEX_GROUND"
    };
    /** Services quoted when a rate request names none, between countries. */
    public static final String[] INTERNATIONAL_SERVICES = {
        "INTERNATIONAL_FIRST", "INTERNATIONAL_PRIORITY", "INTERNATIONAL_ECONOMY"
    };

    public static final double ACCOUNT_DISCOUNT = 0.20;
    public static final double FUEL_EXPRESS = 0.065;
    public static final double FUEL_GROUND = 0.05;
    public static final double RESIDENTIAL_GROUND = 3.00;
    public static final double RESIDENTIAL_EXPRESS = 3.50;
    public static final double SIGNATURE_INDIRECT = 3.50;
    public static final double SIGNATURE_DIRECT = 4.50;
    public static final double SIGNATURE_ADULT = 5.50;
    public static final double COD_CHARGE = 11.50;
    public static final double DIM_DIVISOR = 139.0;

    private static final Map SERVICES = new HashMap();
    static {
        for (int i = 0; i < TABLE.length; i++) {
            SERVICES.put(TABLE[i][0], TABLE[i]);
        }
    }

    public static boolean isKnownService(String service) {
        return service != null && SERVICES.containsKey(service);
    }

    public static boolean isGround(String service) {
        return service != null && (service.equals("FEDEX_GROUND") || service.equals("GROUND_HOME_DELIVERY")
            || service.equals("SMART_POST"));
    }

    public static boolean isInternational(String service) {
        return service != null && (service.startsWith("INTERNATIONAL") || service.startsWith("EUROPE"));
    }

    /** Zone between two addresses, see the class comment. */
    public static int zone(String fromZip, String fromCountry, String toZip, String toCountry) {
        String fc = blankToUs(fromCountry);
        String tc = blankToUs(toCountry);
        if (!fc.equalsIgnoreCase(tc)) {
            return 9;
        }
        int a = zip3(fromZip);
        int b = zip3(toZip);
        if (a < 0 || b < 0) {
            return 5;
        }
        return 2 + Math.min(6, Math.abs(a - b) / 100);
    }

    /** Days in transit for the service and zone; ground goes by zone (zone 2 one day ... zone 6+ five days). */
    public static int transitDays(String service, int zone) {
        Object[] row = (Object[]) SERVICES.get(service);
        int days = row == null ? 5 : ((Integer) row[3]).intValue();
        if (days == 0) {
            days = Math.min(5, Math.max(1, zone - 1));
            if ("SMART_POST".equals(service)) {
                days = Math.min(6, days + 1);
            }
        }
        return days;
    }

    /** The ship date moved forward by business days, skipping Saturdays and Sundays. */
    public static Calendar deliveryDate(Calendar shipDate, int businessDays) {
        Calendar c = Calendar.getInstance();
        if (shipDate != null) {
            c.setTimeInMillis(shipDate.getTimeInMillis());
        }
        int left = businessDays;
        while (left > 0) {
            c.add(Calendar.DAY_OF_YEAR, 1);
            int dow = c.get(Calendar.DAY_OF_WEEK);
            if (dow != Calendar.SATURDAY && dow != Calendar.SUNDAY) {
                left--;
            }
        }
        return c;
    }

    /** Pounds from a weight value in LB or KG (null units are pounds). */
    public static double pounds(BigDecimal value, String units) {
        if (value == null) {
            return 0;
        }
        double v = value.doubleValue();
        return "KG".equals(units) ? v * 2.20462 : v;
    }

    /** Inches from a length in IN or CM (null units are inches). */
    public static double inches(java.math.BigInteger value, String units) {
        if (value == null) {
            return 0;
        }
        double v = value.doubleValue();
        return "CM".equals(units) ? v / 2.54 : v;
    }

    /** Billed weight in whole pounds, see the class comment. */
    public static int billedWeight(double pounds, double length, double width, double height) {
        double dim = 0;
        if (length > 0 && width > 0 && height > 0) {
            dim = length * width * height / DIM_DIVISOR;
        }
        return (int) Math.max(1, Math.ceil(Math.max(pounds, dim) - 1e-9));
    }

    /**
     * The charges of one package: a map with "billedWeight" (Integer), "baseCharge",
     * "netCharge", "totalSurcharges" (Double) and "surcharges" (List of Object[] {type,
     * description, Double amount}).
     *
     * @param signature SignatureOptionType value or null
     * @param account   true for the account rate, false for the list rate
     */
    public static Map packageCharges(String service, int zone, int billedWeight, boolean residential,
            String signature, boolean cod, double insuredValue, boolean account) {
        Object[] row = (Object[]) SERVICES.get(service);
        if (row == null) {
            throw new IllegalArgumentException("Service not priced: " + service);
        }
        double base = (((Double) row[1]).doubleValue() + ((Double) row[2]).doubleValue() * billedWeight)
            * (1 + 0.12 * (Math.min(zone, 8) - 2) + (zone == 9 ? 0.5 : 0));
        if (account) {
            base = base * (1 - ACCOUNT_DISCOUNT);
        }
        base = round(base);
        List surcharges = new ArrayList();
        boolean ground = isGround(service);
        surcharges.add(new Object[] {"FUEL", "Fuel", new Double(round(base * (ground ? FUEL_GROUND : FUEL_EXPRESS)))});
        if (residential) {
            surcharges.add(new Object[] {"RESIDENTIAL_DELIVERY", "Residential delivery",
                new Double(ground ? RESIDENTIAL_GROUND : RESIDENTIAL_EXPRESS)});
        }
        if ("INDIRECT".equals(signature)) {
            surcharges.add(new Object[] {"SIGNATURE_OPTION", "Indirect signature", new Double(SIGNATURE_INDIRECT)});
        } else if ("DIRECT".equals(signature)) {
            surcharges.add(new Object[] {"SIGNATURE_OPTION", "Direct signature", new Double(SIGNATURE_DIRECT)});
        } else if ("ADULT".equals(signature)) {
            surcharges.add(new Object[] {"SIGNATURE_OPTION", "Adult signature", new Double(SIGNATURE_ADULT)});
        }
        if (cod) {
            surcharges.add(new Object[] {"COD", "COD", new Double(COD_CHARGE)});
        }
        if (insuredValue > 100.0) {
            double hundreds = Math.ceil((insuredValue - 100.0) / 100.0 - 1e-9);
            surcharges.add(new Object[] {"INSURED_VALUE", "Declared value", new Double(round(hundreds * 0.90))});
        }
        double total = 0;
        for (int i = 0; i < surcharges.size(); i++) {
            total += ((Double) ((Object[]) surcharges.get(i))[2]).doubleValue();
        }
        total = round(total);
        Map m = new HashMap();
        m.put("billedWeight", new Integer(billedWeight));
        m.put("baseCharge", new Double(base));
        m.put("totalSurcharges", new Double(total));
        m.put("netCharge", new Double(round(base + total)));
        m.put("surcharges", surcharges);
        return m;
    }

    public static double round(double d) {
        return new BigDecimal(d).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public static BigDecimal money(double d) {
        return new BigDecimal(d).setScale(2, BigDecimal.ROUND_HALF_UP);
    }

    private static String blankToUs(String country) {
        return country == null || country.trim().length() == 0 ? "US" : country.trim();
    }

    private static int zip3(String zip) {
        if (zip == null) {
            return -1;
        }
        String z = zip.trim();
        if (z.length() < 3) {
            return -1;
        }
        try {
            return Integer.parseInt(z.substring(0, 3));
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
