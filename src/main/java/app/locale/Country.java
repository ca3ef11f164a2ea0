/*
 * Enumerates the European countries the application handles. Each constant carries an ISO 3166
 * alpha-2 code, one or more language codes, an alphabetic nation code and a numeric nation code.
 * The static lookups scan the array from getCountries and fall back to UNITED_KINGDOM when nothing
 * matches, so callers never receive null. toString renders the country name through
 * java.util.Locale, taking its display language from the JVM default locale and the country's own
 * languages.
 */
package app.locale;

import java.util.HashMap;
import java.util.Locale;

public enum Country {

	AUSTRIA("AT", new String[]{"de"}, "A", 1),
	ALBANIA("AL", new String[]{"sq"}, "AL", 2),
	ANDORRA("AD", new String[]{"ca"}, "AND", 3),
	ARMENIA("AM", new String[]{"hy"}, "ARM", 4),
	AZERBAIJAN("AZ", new String[]{"az"}, "AZ", 5),
	BELGIUM("BE", new String[]{"de", "nl", "fr"}, "B", 6),
	BULGARIA("BG", new String[]{"bg"}, "BG", 7),
	BOSNIA_HERZEGOVINA("BA", new String[]{"bs", "sr", "hr"}, "BIH", 8),
	BELARUS("BY", new String[]{"be"}, "BY", 9),
	SWITZERLAND("CH", new String[]{"de", "fr", "it"}, "CH", 10),
	CYPRUS("CY", new String[]{"el"}, "CY", 11),
	CZECH_REPULBIC("CZ", new String[]{"cs"}, "CZ", 12),
	GERMANY("DE", new String[]{"de"}, "D", 13),
	DENMARK("DK", new String[]{"da"}, "DK", 14),
	SPAIN("ES", new String[]{"es"}, "E", 15),
	ESTONIA("EE", new String[]{"et"}, "EST", 16),
	FRANCE("FR", new String[]{"fr"}, "F", 17),
	FINLAND("FI", new String[]{"fi", "sv"}, "FIN", 18),
	LIECHTENSTEIN("LI", new String[]{"de"}, "FL", 19),
	FAROE_ISLANDS("FO", new String[]{"fo", "da"}, "FR", 20),
	UNITED_KINGDOM("GB", new String[]{"en"}, "UK", 21),
	GEORGIA("GE", new String[]{"ka"}, "GE", 22),
	GREECE("GR", new String[]{"el"}, "GR", 23),
	HUNGARY("HU", new String[]{"hu"}, "H", 24),
	CROATIA("HR", new String[]{"hr"}, "HR", 25),
	ITALY("IT", new String[]{"it"}, "I", 26),
	IRELAND("IE", new String[]{"en", "ga"}, "IRL", 27),
	ICELAND("IS", new String[]{"is"}, "IS", 28),
	KAZAKHSTAN("KZ", new String[]{"ru", "kk"}, "KZ", 29),
	LUXEMBOURG("LU", new String[]{"lb", "fr", "de"}, "L", 30),
	LITHUANIA("LT", new String[]{"lt"}, "LT", 31),
	LATVIA("LV", new String[]{"lv"}, "LV", 32),
	MALTA("MT", new String[]{"en", "mt"}, "M", 33),
	MONACO("MC", new String[]{"fr"}, "MC", 34),
	MOLDOVA("MD", new String[]{"ro"}, "MD", 35),
	FYROM_MACEDONIA("MK", new String[]{"mk"}, "MK", 36),
	/**
	 * Numeric codes are not the ordinal: MONTENEGRO carries 52 and SERBIA 53 although they are
	 * declared among the 30s and 40s, so values()[52] is VATIAN_CITY, not MONTENEGRO.
	 */
	MONTENEGRO("ME", new String[]{"bs", "hr", "sr", "sq"}, "MNE", 52),
	NORWAY("NO", new String[]{"no"}, "N", 37),
	NETHERLANDS("NL", new String[]{"nl"}, "NL", 38),
	PORTUGAL("PT", new String[]{"pt"}, "P", 39),
	POLAND("PL", new String[]{"pl"}, "PL", 40),
	ROMANIA("RO", new String[]{"ro"}, "RO", 41),
	SAN_MARINO("SM", new String[]{"it"}, "RSM", 42),
	RUSSIA("RU", new String[]{"ru"}, "RUS", 43),
	SWEDEN("SE", new String[]{"sv"}, "S", 44),
	SLOVAKIA("SK", new String[]{"sk"}, "SK", 45),
	SLOVENIA("SI", new String[]{"sl"}, "SLO", 46),
	SERBIA("RS", new String[]{"sr"}, "SRB", 53),
	TURKMENISTAN("TM", new String[]{"tk"}, "TM", 47),
	TURKEY("TR", new String[]{"tr"}, "TR", 48),
	UKRAINE("UA", new String[]{"uk"}, "UA", 49),
	UZBEKISTAN("UZ", new String[]{"uz"}, "UZ", 54),
	VATIAN_CITY("VA", new String[]{"it"}, "V", 50);

	String iso3166Alpha2Code;
	/**
	 * The first entry is the fallback display language in toString, so each constant needs at
	 * least one code or toString fails on index 0.
	 */
	String[] languageCodes;
	String nationAlpha;
	int nationNumeric;
	
	HashMap lookupCache;

	Country(String iso3166A2, String[] iso693_2, String nationAlpha, int nationNumerik){

		this.iso3166Alpha2Code = iso3166A2;
		this.nationAlpha = nationAlpha;
		this.nationNumeric = nationNumerik;
		this.languageCodes = iso693_2;
	}

	public static Country[] copyValues(){

		// Returns a copy, so callers can reorder or overwrite the array without affecting what
		// later values() calls return.
		return (Country[]) Country.values().clone();
	}

	public String getIso3166Alpha2Code(){

		return this.iso3166Alpha2Code;
	}

	public String getNationAlpha(){

		return this.nationAlpha;
	}

	public int getNationNumeric(){

		return this.nationNumeric;
	}

	// Country name in the default language if the country uses it, else in the country's first language
	@Override
	public String toString(){

		// For example, with a default language of fr, BELGIUM matches its third code and is named
		// in French; with en, no code matches and the name stays in German from de, its first
		// entry.
		Locale locale = new Locale(this.languageCodes[0]);

		String language = Locale.getDefault().getLanguage();
		
		for (int i = 0; i < this.languageCodes.length; i++) {
			
			if(this.languageCodes[i].equals(language)){
				
				locale = new Locale(this.languageCodes[i]);
			}
		}
		
		// The second argument puts iso3166Alpha2Code in the country part of this locale, which
		// getDisplayCountry renders in the language of the locale chosen above.
		Locale temp = new Locale(locale.getCountry(), this.iso3166Alpha2Code);

		return temp.getDisplayCountry(locale);
	}
	
	public static Country[] getCountries(){
		
		// Builds a new array on each call, listing every constant in declaration order, so the
		// lookups below see the same set as values().
		Country[] countries = {
				AUSTRIA,
				ALBANIA,
				ANDORRA,
				ARMENIA,
				AZERBAIJAN,
				BELGIUM,
				BULGARIA,
				BOSNIA_HERZEGOVINA,
				BELARUS,
				SWITZERLAND,
				CYPRUS,
				CZECH_REPULBIC,
				GERMANY,
				DENMARK,
				SPAIN,
				ESTONIA,
				FRANCE,
				FINLAND,
				LIECHTENSTEIN,
				FAROE_ISLANDS,
				UNITED_KINGDOM,
				GEORGIA,
				GREECE,
				HUNGARY,
				CROATIA,
				ITALY,
				IRELAND,
				ICELAND,
				KAZAKHSTAN,
				LUXEMBOURG,
				LITHUANIA,
				LATVIA,
				MALTA,
				MONACO,
				MOLDOVA,
				FYROM_MACEDONIA,
				MONTENEGRO,
				NORWAY,
				NETHERLANDS,
				PORTUGAL,
				POLAND,
				ROMANIA,
				SAN_MARINO,
				RUSSIA,
				SWEDEN,
				SLOVAKIA,
				SLOVENIA,
				SERBIA,
				TURKMENISTAN,
				TURKEY,
				UKRAINE,
				UZBEKISTAN,
				VATIAN_CITY
		};
		return countries;
	}


	public static Country fromIso3166Alpha2Code(String iso3166A2){

		Country[] countries = getCountries();
		// The match is exact and case-sensitive, so "de", an unknown code or null all leave the
		// UNITED_KINGDOM default in place.
		Country ret = Country.UNITED_KINGDOM;

		for (int i = 0; i < countries.length; i++) {

			if(countries[i].getIso3166Alpha2Code().equals(iso3166A2)){

				ret = countries[i];
			}
		}
		return ret;	
	}
	
	public static Country fromNationNumeric(int nationNumeric){

		Country[] countries = getCountries();
		// For example, 51, which no constant carries, returns UNITED_KINGDOM, and so does 0.
		Country ret = Country.UNITED_KINGDOM;

		for (int i = 0; i < countries.length; i++) {

			if(countries[i].getNationNumeric() == nationNumeric){

				ret = countries[i];
			}
		}
		return ret;	
	}
}
