/*
 * Supplies country data from two hard-coded sources: a list of two-letter codes and a map from
 * each code to an upper-case name. Both are rebuilt from literals whenever their builder methods
 * run. Lookups between codes and names go through the map. The code list is cached once in a
 * static field and used to seed the Country entity through the delegator when that entity has no
 * rows. Database reads go through DatabaseUtil by countryCode or through a value's related Country
 * record; both paths turn exceptions into null or an empty string instead of throwing.
 */
package com.fenvovex.util;

import com.fenvovex.rules.BaseValue;
import com.fenvovex.rules.CountryValue;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;

/**
 * Every member is static except getCountries, an instance method that getStaticCountries reaches
 * through a throwaway instance; no instance state exists, so no call order is required and the
 * cache fills itself on first use.
 */
public class Country
{
	/**
	 * Cache for getStaticCountries, null until the first call. After that the same list object is
	 * handed to every caller, so a caller that adds or removes entries changes what later callers
	 * and fixCountry see. Being public, it can also be reassigned from outside; setting it back to
	 * null makes the next getStaticCountries call rebuild it.
	 */
	public static List<String> countries = null;
	
	/**
	 * Returns the cached code list, building it on the first call. The list keeps the order of
	 * getCountries, from ZW down to AD.
	 */
	public static List<String> getStaticCountries()
	{
		
		// Once the field is set, later calls skip the build and return the stored list unchanged.
		if (countries == null)
		{
			// getCountries is an instance method, so an instance is made just to call it. The
			// instance holds nothing and is dropped; only the returned list is stored in the field
			// for later calls and for fixCountry.
			Country country = new Country();
			countries = country.getCountries();
		}
		
		return countries;
	}
	
	/**
	 * Maps a code to its upper-case name by building a fresh map and reading one key. For example,
	 * "DE" gives "GERMANY". Keys are case-sensitive, so "de", null or any code that is not a key
	 * yields null rather than an exception.
	 */
	public static String getCountryName(String countryCode)
	{
		return (String)getCountryMap().get(countryCode);
	}

	
	/**
	 * Reads one Country entity whose countryCode equals the given code, using DatabaseUtil with a
	 * single-entry field map built by MapMaker. A null code skips the database and returns null.
	 * An exception also returns null, so the caller cannot tell a failed lookup from a missing
	 * row.
	 */
	public static CountryValue getCountry(GenericDelegator delegator, String countryCode)
	{
		CountryValue countryValue = null;
		if (countryCode != null)
		{
		
			try
			{
				// The cast sits inside the try, so a result that is not a CountryValue throws
				// ClassCastException, and the catch below turns that into a null return as well.
				countryValue = (CountryValue)DatabaseUtil.getDatabaseUtil(delegator).getJustOne("Country", MapMaker.get("countryCode",countryCode));
			}
			catch (Exception ex)
			{
				// The failure is only printed to standard output with its stack trace; nothing is
				// rethrown.
				System.out.println("ERRROR setting countries.");
				ex.printStackTrace();
			}
		}
		return countryValue;
	}
	
	/**
	 * Reverse lookup from name to code, defaulting to "US". It scans every entry of a freshly
	 * built map and compares names ignoring case, so "canada" or "Canada" returns "CA". The whole
	 * name must match the map's spelling: "Vietnam" does not equal "VIET NAM", so it falls through
	 * to "US".
	 */
	public static String getCountryCode(String countryName)
	{
		String countryCode = "US";
		// Null or empty input never reaches the scan and returns the default. A string of spaces
		// is not empty, so it is scanned, matches no name, and also ends as "US".
		if ((countryName != null) && (!countryName.isEmpty())) {
			// HashMap iteration order is unspecified. If two codes ever shared a name, the code
			// returned would be whichever of those entries the map yields first; the method
			// returns on the first match and stops the scan.
			Iterator it = getCountryMap().entrySet().iterator();
			while (it.hasNext())
			{
				Map.Entry pairs = (Map.Entry)it.next();
			
				if (pairs.getValue().toString().equalsIgnoreCase(countryName)) return pairs.getKey().toString();
			}
		}
		return countryCode;
	}
	
	/**
	 * Seeds the Country entity only when it is empty. It writes one row per code from
	 * getStaticCountries, each with a new sequence id and the name from getCountryMap. If any
	 * Country row already exists, nothing is written, so calling it again after seeding does
	 * nothing.
	 */
	public static void fixCountry(GenericDelegator delegator)
	{
		try
		{
			// findAll loads every Country row just to test whether there are none; the list is not
			// used for anything else.
			List countryValues = delegator.findAll("Country");
			
			if (countryValues.size() == 0)
			{
				// The name map is built once before the loop rather than once per row.
				Map countryMap = getCountryMap();
			
				// Rows are created in the list's order, so ZW is inserted first and AD last.
				for (String v : getStaticCountries())
				{
					Map m = new HashMap();
					// Each row makes its own request to the delegator for the next id of the
					// Country sequence, one request per code.
					m.put("countryId", delegator.getNextSeqIdLong("Country"));
					m.put("countryCode", v);
					// The name is looked up by code; a code with no key in the map would be stored
					// with a null name.
					m.put("countryName", countryMap.get(v));
					
					// An exception from any create ends the loop at that code. Rows already
					// created are not removed by this method, and the remaining codes are not
					// inserted.
					delegator.create("Country", m);
				}
			}
		}
		catch (Exception ex)
		{
			// Errors, including a failing findAll, are printed and swallowed; the caller gets no
			// return value or exception to signal them.
			System.out.println("ERRROR setting countries.");
			ex.printStackTrace();
		}
	}
	
	/**
	 * Reads the code of the Country related to a BaseValue through its cached related-one lookup
	 * named "Country". It returns "" for a null value, for no related Country, or when the lookup
	 * or the cast to CountryValue throws; otherwise it returns the countryCode field of that
	 * record.
	 */
	public static  String getCountryCode(BaseValue value)
	{
		if (value != null)
		{
			try
			{
				CountryValue countryValue = (CountryValue)value.getRelatedOneCache("Country");
				// A missing relation is reported the same way as an error, as an empty string,
				// before getString is reached.
				if (countryValue == null) return "";
				return countryValue.getString("countryCode");
			}
			catch (Exception e)
			{
				// Any exception, including ClassCastException from the cast above, is mapped to
				// "", so callers cannot tell an error from a value with no country.
				return "";
			}
		}
		
		// Unlike the name-based overload, which falls back to "US", this overload falls back to an
		// empty string.
		return "";
	}
	
	/*
	 * getCountries() - Builds the list of supported country codes.
	 */
	
	public List getCountries()
	{
		// A new list is built on every call, so direct callers get their own copy; only
		// getStaticCountries shares one. The 247 codes run in descending code order from ZW to AD.
		// The trailing comments are for reading only. Names used elsewhere come from getCountryMap
		// and are spelled differently, for example GB is commented "Great Britain" but mapped to
		// "UNITED KINGDOM".
		List countries = new LinkedList();	 
				  countries.add( "ZW" ); // Zimbabwe
				  countries.add( "ZM" ); // Zambia
				  countries.add( "ZA" ); // South Africa
				  countries.add( "YT" ); // Mayotte
				  countries.add( "YE" ); // Yemen
				  countries.add( "WS" ); // Samoa
				  countries.add( "WF" ); // Wallis and Futuna
				  countries.add( "VU" ); // Vanuatu
				  countries.add( "VN" ); // Vietnam
				  countries.add( "VI" ); // Virgin Islands-United States
				  countries.add( "VG" ); // Virgin Islands-Great Britain
				  countries.add( "VE" ); // Venezuela
				  countries.add( "VC" ); // Saint Vincent and the Grenadines
				  countries.add( "VA" ); // Vatican City
				  countries.add( "UZ" ); // Uzbekistan
				  countries.add( "UY" ); // Uruguay
				  // "US" is also the fallback code returned by getCountryCode(String) when no name
				  // matches.
				  countries.add( "US" ); // United States
				  countries.add( "UM" ); // United States Minor Outlying Islands
				  countries.add( "UG" ); // Uganda
				  countries.add( "UA" ); // Ukraine
				  countries.add( "TZ" ); // Tanzania
				  countries.add( "TW" ); // Taiwan
				  countries.add( "TV" ); // Tuvalu
				  countries.add( "TT" ); // Trinidad and Tobago
				  countries.add( "TR" ); // Turkey
				  countries.add( "TO" ); // Tonga
				  countries.add( "TN" ); // Tunisia
				  countries.add( "TM" ); // Turkmenistan
				  countries.add( "TL" ); // Timor-Leste
				  countries.add( "TK" ); // Tokelau
				  countries.add( "TJ" ); // Tajikistan
				  countries.add( "TH" ); // Thailand
				  countries.add( "TG" ); // Togo
				  countries.add( "TF" ); // French Southern Territories
				  countries.add( "TD" ); // Chad
				  countries.add( "TC" ); // Turks and Caicos Islands
				  countries.add( "SZ" ); // Swaziland
				  countries.add( "SY" ); // Syria
				  countries.add( "SX" ); // Sint Maarten
				  countries.add( "SV" ); // El Salvador
				  countries.add( "ST" ); // Sao Tome and Principe
				  countries.add( "SR" ); // Suriname
				  countries.add( "SO" ); // Somalia
				  countries.add( "SN" ); // Senegal
				  countries.add( "SM" ); // San Marino
				  countries.add( "SL" ); // Sierra Leone
				  countries.add( "SK" ); // Slovakia
				  countries.add( "SJ" ); // Svalbard and Jan Mayen
				  countries.add( "SI" ); // Slovenia
				  countries.add( "SH" ); // Saint Helena
				  countries.add( "SG" ); // Singapore
				  countries.add( "SE" ); // Sweden
				  countries.add( "SD" ); // Sudan
				  countries.add( "SC" ); // Seychelles
				  countries.add( "SB" ); // Solomon Islands
				  countries.add( "SA" ); // Saudi Arabia
				  countries.add( "RW" ); // Rwanda
				  countries.add( "RU" ); // Russian Federation
				  countries.add( "RS" ); // Serbia
				  countries.add( "RO" ); // Romania
				  countries.add( "RE" ); // Reunion
				  countries.add( "QA" ); // Qatar
				  countries.add( "PY" ); // Paraguay
				  countries.add( "PW" ); // Palau
				  countries.add( "PT" ); // Portugal
				  countries.add( "PS" ); // Palestinian Territory
				  countries.add( "PR" ); // Puerto Rico
				  countries.add( "PN" ); // Pitcairn Islands
				  countries.add( "PM" ); // Saint Pierre and Miquelon
				  countries.add( "PL" ); // Poland
				  countries.add( "PK" ); // Pakistan
				  countries.add( "PH" ); // Philippines
				  countries.add( "PG" ); // Papua New Guinea
				  countries.add( "PF" ); // French Polynesia
				  countries.add( "PE" ); // Peru
				  countries.add( "PA" ); // Panama
				  countries.add( "OM" ); // Oman
				  countries.add( "NZ" ); // New Zealand
				  countries.add( "NU" ); // Niue
				  countries.add( "NR" ); // Nauru
				  countries.add( "NP" ); // Nepal
				  countries.add( "NO" ); // Norway
				  countries.add( "NL" ); // Netherlands
				  countries.add( "NI" ); // Nicaragua
				  countries.add( "NG" ); // Nigeria
				  countries.add( "NF" ); // Norfolk Island
				  countries.add( "NE" ); // Niger
				  countries.add( "NC" ); // New Caledonia
				  countries.add( "NA" ); // Namibia
				  countries.add( "MZ" ); // Mozambique
				  countries.add( "MY" ); // Malaysia
				  countries.add( "MX" ); // Mexico
				  countries.add( "MW" ); // Malawi
				  countries.add( "MV" ); // Maldives
				  countries.add( "MU" ); // Mauritius
				  countries.add( "MT" ); // Malta
				  countries.add( "MS" ); // Montserrat
				  countries.add( "MR" ); // Mauritania
				  countries.add( "MQ" ); // Martinique
				  countries.add( "MP" ); // Northern Mariana Islands
				  countries.add( "MO" ); // Macao
				  countries.add( "MN" ); // Mongolia
				  countries.add( "MM" ); // Myanmar
				  countries.add( "ML" ); // Mali
				  countries.add( "MK" ); // Macedonia
				  countries.add( "MH" ); // Marshall Islands
				  countries.add( "MG" ); // Madagascar
				  countries.add( "MF" ); // Saint Martin
				  countries.add( "ME" ); // Montenegro
				  countries.add( "MD" ); // Moldova
				  countries.add( "MC" ); // Monaco
				  countries.add( "MA" ); // Morocco
				  countries.add( "LY" ); // Libyan Arab Jamahiriya
				  countries.add( "LV" ); // Latvia
				  countries.add( "LU" ); // Luxembourg
				  countries.add( "LT" ); // Lithuania
				  countries.add( "LS" ); // Lesotho
				  countries.add( "LR" ); // Liberia
				  countries.add( "LK" ); // Sri Lanka
				  countries.add( "LI" ); // Liechtenstein
				  countries.add( "LC" ); // Saint Lucia
				  countries.add( "LB" ); // Lebanon
				  countries.add( "LA" ); // Laos
				  countries.add( "KZ" ); // Kazakhstan
				  countries.add( "KY" ); // Cayman Islands
				  countries.add( "KW" ); // Kuwait
				  countries.add( "KR" ); // South Korea
				  countries.add( "KP" ); // North Korea
				  countries.add( "KN" ); // Saint Kitts and Nevis
				  countries.add( "KM" ); // Comoros
				  countries.add( "KI" ); // Kiribati
				  countries.add( "KH" ); // Cambodia
				  countries.add( "KG" ); // Kyrgyzstan
				  countries.add( "KE" ); // Kenya
				  countries.add( "JP" ); // Japan
				  countries.add( "JO" ); // Jordan
				  countries.add( "JM" ); // Jamaica
				  countries.add( "JE" ); // Jersey
				  countries.add( "IT" ); // Italy
				  countries.add( "IS" ); // Iceland
				  countries.add( "IR" ); // Iran
				  countries.add( "IQ" ); // Iraq
				  countries.add( "IO" ); // British Indian Ocean Territory
				  countries.add( "IN" ); // India
				  countries.add( "IM" ); // Isle of Man
				  countries.add( "IL" ); // Israel
				  countries.add( "IE" ); // Ireland
				  countries.add( "ID" ); // Indonesia
				  countries.add( "HU" ); // Hungary
				  countries.add( "HT" ); // Haiti
				  countries.add( "HR" ); // Croatia
				  countries.add( "HN" ); // Honduras
				  countries.add( "HM" ); // Heard Island and McDonald Islands
				  countries.add( "HK" ); // Hong Kong
				  countries.add( "GY" ); // Guyana
				  countries.add( "GW" ); // Guinea-Bissau
				  countries.add( "GU" ); // Guam
				  countries.add( "GT" ); // Guatemala
				  countries.add( "GS" ); // South Georgia and the South Sandwich Islands
				  countries.add( "GR" ); // Greece
				  countries.add( "GQ" ); // Equatorial Guinea
				  countries.add( "GP" ); // Guadeloupe
				  countries.add( "GN" ); // Guinea
				  countries.add( "GM" ); // Gambia
				  countries.add( "GL" ); // Greenland
				  countries.add( "GI" ); // Gibraltar
				  countries.add( "GH" ); // Ghana
				  countries.add( "GG" ); // Guernsey
				  countries.add( "GF" ); // French Guiana
				  countries.add( "GE" ); // Georgia
				  countries.add( "GD" ); // Grenada
				  // The name stored for this code in seeded rows is the map's "UNITED KINGDOM",
				  // not the wording of this comment.
				  countries.add( "GB" ); // Great Britain
				  countries.add( "GA" ); // Gabon
				  countries.add( "FR" ); // France
				  countries.add( "FO" ); // Faroe Islands
				  countries.add( "FM" ); // Micronesia
				  countries.add( "FK" ); // Falkland Islands
				  countries.add( "FJ" ); // Fiji
				  countries.add( "FI" ); // Finland
				  countries.add( "ET" ); // Ethiopia
				  countries.add( "ES" ); // Spain
				  countries.add( "ER" ); // Eritrea
				  countries.add( "EH" ); // Western Sahara
				  countries.add( "EG" ); // Egypt
				  countries.add( "EC" ); // Ecuador
				  countries.add( "DZ" ); // Algeria
				  countries.add( "DO" ); // Dominican Republic
				  countries.add( "DM" ); // Dominica
				  countries.add( "DK" ); // Denmark
				  countries.add( "DJ" ); // Djibouti
				  countries.add( "DE" ); // Germany
				  countries.add( "CZ" ); // Czech Republic
				  countries.add( "CY" ); // Cyprus
				  countries.add( "CX" ); // Christmas Island
				  countries.add( "CW" ); // Curacao
				  countries.add( "CV" ); // Cape Verde
				  countries.add( "CU" ); // Cuba
				  countries.add( "CR" ); // Costa Rica
				  countries.add( "CO" ); // Colombia
				  countries.add( "CN" ); // China
				  countries.add( "CM" ); // Cameroon
				  countries.add( "CL" ); // Chile
				  countries.add( "CK" ); // Cook Islands
				  countries.add( "CI" ); // Ivory Coast
				  countries.add( "CH" ); // Switzerland
				  countries.add( "CG" ); // Republic of the Congo
				  countries.add( "CF" ); // Central African Republic
				  countries.add( "CD" ); // Democratic Republic of the Congo
				  countries.add( "CC" ); // Cocos (Keeling) Islands
				  countries.add( "CA" ); // Canada
				  countries.add( "BZ" ); // Belize
				  countries.add( "BY" ); // Belarus
				  countries.add( "BW" ); // Botswana
				  countries.add( "BV" ); // Bouvet Island
				  countries.add( "BT" ); // Bhutan
				  countries.add( "BS" ); // Bahamas
				  countries.add( "BR" ); // Brazil
				  countries.add( "BQ" ); // Bonaire, Saint Eustatius and Saba
				  countries.add( "BO" ); // Bolivia
				  countries.add( "BN" ); // Brunei Darussalam
				  countries.add( "BM" ); // Bermuda
				  countries.add( "BL" ); // Saint Barthelemy
				  countries.add( "BJ" ); // Benin
				  countries.add( "BI" ); // Burundi
				  countries.add( "BH" ); // Bahrain
				  countries.add( "BG" ); // Bulgaria
				  countries.add( "BF" ); // Burkina Faso
				  countries.add( "BE" ); // Belgium
				  countries.add( "BD" ); // Bangladesh
				  countries.add( "BB" ); // Barbados
				  countries.add( "BA" ); // Bosnia and Herzegovina
				  countries.add( "AZ" ); // Azerbaijan
				  countries.add( "AX" ); // Aland Islands
				  countries.add( "AW" ); // Aruba
				  countries.add( "AU" ); // Australia
				  countries.add( "AT" ); // Austria
				  countries.add( "AS" ); // American Samoa
				  countries.add( "AR" ); // Argentina
				  countries.add( "AQ" ); // Antarctica
				  countries.add( "AO" ); // Angola
				  countries.add( "AM" ); // Armenia
				  countries.add( "AL" ); // Albania
				  countries.add( "AI" ); // Anguilla
				  countries.add( "AG" ); // Antigua and Barbuda
				  countries.add( "AF" ); // Afghanistan
				  countries.add( "AE" ); // United Arab Emirates
				  // AD is the last entry, so fixCountry creates its row last.
				  countries.add( "AD" ); // Andorra
		return countries;
	}
	
	/**
	 * Builds a new HashMap of code to upper-case name on each call. Callers may change the
	 * returned map without affecting anyone else, but every lookup pays for rebuilding all
	 * entries. Entries are inserted in alphabetical order of name, yet HashMap keeps no order, so
	 * iteration, as in getCountryCode(String), does not follow it.
	 */
	public static HashMap getCountryMap()
	{
		HashMap countries = new HashMap();
		
		countries.put("AF", "AFGHANISTAN");

		countries.put("AX", "ALAND ISLANDS");

		countries.put("AL", "ALBANIA");

		countries.put("DZ", "ALGERIA");

		countries.put("AS", "AMERICAN SAMOA");

		countries.put("AD", "ANDORRA");

		countries.put("AO", "ANGOLA");

		countries.put("AI", "ANGUILLA");

		countries.put("AQ", "ANTARCTICA");

		countries.put("AG", "ANTIGUA AND BARBUDA");

		countries.put("AR", "ARGENTINA");

		countries.put("AM", "ARMENIA");

		countries.put("AW", "ARUBA");

		countries.put("AU", "AUSTRALIA");

		countries.put("AT", "AUSTRIA");

		countries.put("AZ", "AZERBAIJAN");

		countries.put("BS", "BAHAMAS");

		countries.put("BH", "BAHRAIN");

		countries.put("BD", "BANGLADESH");

		countries.put("BB", "BARBADOS");

		countries.put("BY", "BELARUS");

		countries.put("BE", "BELGIUM");

		countries.put("BZ", "BELIZE");

		countries.put("BJ", "BENIN");

		countries.put("BM", "BERMUDA");

		countries.put("BT", "BHUTAN");

		countries.put("BO", "BOLIVIA, PLURINATIONAL STATE OF");

		countries.put("BQ", "BONAIRE, SAINT EUSTATIUS AND SABA");

		countries.put("BA", "BOSNIA AND HERZEGOVINA");

		countries.put("BW", "BOTSWANA");

		countries.put("BV", "BOUVET ISLAND");

		countries.put("BR", "BRAZIL");

		countries.put("IO", "BRITISH INDIAN OCEAN TERRITORY");

		countries.put("BN", "BRUNEI DARUSSALAM");

		countries.put("BG", "BULGARIA");

		countries.put("BF", "BURKINA FASO");

		countries.put("BI", "BURUNDI");

		countries.put("KH", "CAMBODIA");

		countries.put("CM", "CAMEROON");

		countries.put("CA", "CANADA");

		countries.put("CV", "CAPE VERDE");

		countries.put("KY", "CAYMAN ISLANDS");

		countries.put("CF", "CENTRAL AFRICAN REPUBLIC");

		countries.put("TD", "CHAD");

		countries.put("CL", "CHILE");

		countries.put("CN", "CHINA");

		countries.put("CX", "CHRISTMAS ISLAND");

		countries.put("CC", "COCOS KEELING ISLANDS");

		countries.put("CO", "COLOMBIA");

		countries.put("KM", "COMOROS");

		countries.put("CG", "CONGO");

		// Names are stored exactly as written, commas and all, and getCountryCode(String) only
		// matches a whole name. "Democratic Republic of the Congo" therefore finds nothing; only
		// this exact text, in any letter case, returns "CD".
		countries.put("CD", "CONGO,THE DEMOCRATIC REPUBLIC OF THE");

		countries.put("CK", "COOK ISLAND");

		countries.put("CR", "COSTA RICA");

		countries.put("CI", "COTE D'IVOIRE");

		countries.put("HR", "CROATIA");

		countries.put("CU", "CUBA");

		countries.put("CW", "CURACAO");

		countries.put("CY", "CYPRUS");

		countries.put("CZ", "CZECH REPUBLIC");

		countries.put("DK", "DENMARK");

		countries.put("DJ", "DJIBOUTI");

		countries.put("DM", "DOMINICA");

		countries.put("DO", "DOMINICAN REPUBLIC");

		countries.put("EC", "ECUADOR");

		countries.put("EG", "EGYPT");

		countries.put("SV", "EL SALVADOR");

		countries.put("GQ", "EQUATORIAL GUINEA");

		countries.put("ER", "ERITREA");

		countries.put("EE", "ESTONIA");

		countries.put("ET", "ETHIOPIA");

		countries.put("FK", "FALKLAND ISLANDS MALVINAS");

		countries.put("FO", "FAROE ISLANDS");

		countries.put("FJ", "FIJI");

		countries.put("FI", "FINLAND");

		countries.put("FR", "FRANCE");

		countries.put("GF", "FRENCH GUIANA");

		countries.put("PF", "FRENCH POLYNESIA");

		countries.put("TF", "FRENCH SOUTHERN TERRITORIES");

		countries.put("GA", "GABON");

		countries.put("GM", "GAMBIA");

		countries.put("GE", "GEORGIA");

		countries.put("DE", "GERMANY");

		countries.put("GH", "GHANA");

		countries.put("GI", "GIBRALTAR");

		countries.put("GR", "GREECE");

		countries.put("GL", "GREENLAND");

		countries.put("GD", "GRENADA");

		countries.put("GP", "GUADELOUPE");

		countries.put("GU", "GUAM");

		countries.put("GT", "GUATEMALA");

		countries.put("GG", "GUERNSEY");

		countries.put("GN", "GUINEA");

		countries.put("GW", "GUINEA-BISSAU");

		countries.put("GY", "GUYANA");

		countries.put("HT", "HAITI");

		countries.put("HM", "HEARD ISLAND AND MCDONALD ISLANDS");

		countries.put("HN", "HONDURAS");

		countries.put("HK", "HONG KONG");

		countries.put("HU", "HUNGARY");

		countries.put("IS", "ICELAND");

		countries.put("IN", "INDIA");

		countries.put("ID", "INDONESIA");

		countries.put("IR", "IRAN, ISLAMIC REPUBLIC OF");

		countries.put("IQ", "IRAQ");

		countries.put("IE", "IRELAND");

		countries.put("IM", "ISLE OF MAN");

		countries.put("IL", "ISRAEL");

		countries.put("IT", "ITALY");

		countries.put("JM", "JAMAICA");

		countries.put("JP", "JAPAN");

		countries.put("JE", "JERSEY");

		countries.put("JO", "JORDAN");

		countries.put("KZ", "KAZAKHSTAN");

		countries.put("KE", "KENYA");

		countries.put("KI", "KIRIBATI");

		countries.put("KP", "KOREA, DEMOCRATIC PEOPLE'S REPUBLIC OF");

		countries.put("KR", "KOREA, REPUBLIC OF");

		countries.put("KW", "KUWAIT");

		countries.put("KG", "KYRGYZSTAN");

		countries.put("LA", "LAO PEOPLE'S DEMOCRATIC REPUBLIC");

		countries.put("LV", "LATVIA");

		countries.put("LB", "LEBANON");

		countries.put("LS", "LESOTHO");

		countries.put("LR", "LIBERIA");

		countries.put("LY", "LIBYAN ARAB JAMAHIRIYA");

		countries.put("LI", "LIECHTENSTEIN");

		countries.put("LT", "LITHUANIA");

		countries.put("LU", "LUXEMBOURG");

		countries.put("MO", "MACAO");

		countries.put("MK", "MACEDONIA, THE FORMER YUGOSLAV REPUBLIC OF");

		countries.put("MG", "MADAGASCAR");

		countries.put("MW", "MALAWI");

		countries.put("MY", "MALAYSIA");

		countries.put("MV", "MALDIVES");

		countries.put("ML", "MALI");

		countries.put("MT", "MALTA");

		countries.put("MH", "MARSHALL ISLANDS");

		countries.put("MQ", "MARTINIQUE");

		countries.put("MR", "MAURITANIA");

		countries.put("MU", "MAURITIUS");

		countries.put("YT", "MAYOTTE");

		countries.put("MX", "MEXICO");

		// Case is ignored by the reverse lookup, so the lower-case word in this name still matches
		// input in any case.
		countries.put("FM", "MICRONESIA, FEDERATED countries OF");

		countries.put("MD", "MOLDOVA, REPUBLIC OF");

		countries.put("MC", "MONACO");

		countries.put("MN", "MONGOLIA");

		countries.put("ME", "MONTENEGRO");

		countries.put("MS", "MONTSERRAT");

		countries.put("MA", "MOROCCO");

		countries.put("MZ", "MOZAMBIQUE");

		countries.put("MM", "MYANMAR");

		countries.put("NA", "NAMIBIA");

		countries.put("NR", "NAURU");

		countries.put("NP", "NEPAL");

		countries.put("NL", "NETHERLANDS");

		countries.put("NC", "NEW CALEDONIA");

		countries.put("NZ", "NEW ZEALAND");

		countries.put("NI", "NICARAGUA");

		countries.put("NE", "NIGER");

		countries.put("NG", "NIGERIA");

		countries.put("NU", "NIUE");

		countries.put("NF", "NORFOLK ISLAND");

		countries.put("MP", "NORTHERN MARIANA ISLANDS");

		countries.put("NO", "NORWAY");

		countries.put("OM", "OMAN");

		countries.put("PK", "PAKISTAN");

		countries.put("PW", "PALAU");

		countries.put("PS", "PALESTINIAN TERRITORY, OCCUPIED");

		countries.put("PA", "PANAMA");

		countries.put("PG", "PAPUA NEW GUINEA");

		countries.put("PY", "PARAGUAY");

		countries.put("PE", "PERU");

		countries.put("PH", "PHILIPPINES");

		countries.put("PN", "PITCAIRN");

		countries.put("PL", "POLAND");

		countries.put("PT", "PORTUGAL");

		countries.put("PR", "PUERTO RICO");

		countries.put("QA", "QATAR");

		countries.put("RE", "REUNION");

		countries.put("RO", "ROMANIA");

		countries.put("RU", "RUSSIAN FEDERATION");

		countries.put("RW", "RWANDA");

		countries.put("BL", "SAINT BARTHELEMY");

		countries.put("SH", "SAINT HELENA, ASCENSION AND TRISTAN DA CUNHA");

		countries.put("KN", "SAINT KITTS AND NEVIS");

		countries.put("LC", "SAINT LUCIA");

		countries.put("MF", "SAINT MARTIN FRENCH PART");

		countries.put("PM", "SAINT PIERRE AND MIQUELON");

		countries.put("VC", "SAINT VINCENT AND THE GRENADINES");

		countries.put("WS", "SAMOA");

		countries.put("SM", "SAN MARINO");

		countries.put("ST", "SAO TOME AND PRINCIPE");

		countries.put("SA", "SAUDI ARABIA");

		countries.put("SN", "SENEGAL");

		countries.put("RS", "SERBIA");

		countries.put("SC", "SEYCHELLES");

		countries.put("SL", "SIERRA LEONE");

		countries.put("SG", "SINGAPORE");

		countries.put("SX", "SINT MAARTEN DUTCH PART");

		countries.put("SK", "SLOVAKIA");

		countries.put("SI", "SLOVENIA");

		countries.put("SB", "SOLOMON ISLANDS");

		countries.put("SO", "SOMALIA");

		countries.put("ZA", "SOUTH AFRICA");

		countries.put("GS", "SOUTH GEORGIA AND THE SOUTH SANDWICH ISLANDS");

		countries.put("ES", "SPAIN");

		countries.put("LK", "SRI LANKA");

		countries.put("SD", "SUDAN");

		countries.put("SR", "SURINAME");

		countries.put("SJ", "SVALBARD AND JAN MAYEN");

		countries.put("SZ", "SWAZILAND");

		countries.put("SE", "SWEDEN");

		countries.put("CH", "SWITZERLAND");

		countries.put("SY", "SYRIAN ARAB REPUBLIC");

		countries.put("TW", "TAIWAN, PROVINCE OF CHINA");

		countries.put("TJ", "TAJIKISTAN");

		countries.put("TZ", "TANZANIA, UNITED REPUBLIC OF");

		countries.put("TH", "THAILAND");

		countries.put("TL", "TIMOR-LESTE");

		countries.put("TG", "TOGO");

		countries.put("TK", "TOKELAU");

		countries.put("TO", "TONGA");

		countries.put("TT", "TRINIDAD NAD TOBAGO");

		countries.put("TN", "TUNISIA");

		countries.put("TR", "TURKEY");

		countries.put("TM", "TURKMENISTAN");

		countries.put("TC", "TURKS AND CAICOS ISLANDS");

		countries.put("TV", "TUVALU");

		countries.put("UG", "UGANDA");

		countries.put("UA", "UKRAINE");

		countries.put("AE", "UNITED ARAB EMIRATES");

		countries.put("GB", "UNITED KINGDOM");

		// Passing "united states" in any letter case to getCountryCode(String) gets "US" by a real
		// match rather than by the default.
		countries.put("US", "UNITED STATES");

		countries.put("UM", "UNITED STATES MINOR OUTLYNING ISLANDS");

		countries.put("UY", "URUGUAY");

		countries.put("UZ", "UZBEKISTAN");

		countries.put("VU", "VANUATU");

		countries.put("VA", "VATICAN CITY STATE");

		countries.put("VE", "VENEZUELA, BOLIVARIAN REPUBLIC OF");

		countries.put("VN", "VIET NAM");

		countries.put("VG", "VIRGIN ISLANDS BRITISH");

		countries.put("VI", "VIRGIN ISLANDS U.S.");

		countries.put("WF", "WALLIS AND FUTUNA");

		countries.put("EH", "WESTERN SAHARA");

		countries.put("YE", "YEMEN");

		countries.put("ZM", "ZAMBIA");

		countries.put("ZW", "ZIMBABWE");

		
		// The caller receives the map itself. Because it is rebuilt on every call, changes made to
		// it are not seen by the next call.
		return countries;
	}
	
}
