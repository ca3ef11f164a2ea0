/*
 * Lists languages by their two-letter codes. Each code is passed to java.util.Locale so the
 * language's name is shown in that language itself. fromIso6392Code maps a code back to a constant
 * but searches only the subset returned by getEuropeanLanguages, and it defaults to ENGLISH.
 */
package app.locale;

import java.util.Locale;

public enum Language {
	
	ALBANIAN("sq"),
	GERMAN("de"),
	CATALAN("ca"),
	ARMENIAN("hy"),
	AZERBAIJANI("az"),
	DUTCH("nl"),
	FRENCH("fr"),
	BULGARIAN("bg"),
	BOSNIAN("bs"),
	SERBIAN("sr"),
	CROATIAN("hr"),
	BELARUSIAN("be"),
	ITALIAN("it"),
	GREEK("el"),
	CZECH("cs"),
	DANISH("da"),
	SPANISH("es"),
	ESTONIAN("et"),
	FINNISH("fi"),
	SWEDISH("sv"),
	FAROESE("fo"),
	ENGLISH("en"),
	GEORGIAN("ka"),
	HUNGARIAN("hu"),
	HAITIAN("ht"),
	IRISH("ga"),
	ICELANDIC("is"),
	RUSSIAN("ru"),
	KAZAKH("kk"),
	LUXEMBOURGISH("lb"),
	LITHUANIAN("lt"),
	LATVIAN("lv"),
	MALTESE("mt"),
	ROMANIAN("ro"),
	MACEDONIAN("mk"),
	NORWEGIAN("no"),
	PORTUGUESE("pt"),
	POLISH("pl"),
	SLOVAK("sk"),
	SLOVENIAN("sl"),
	TURKMEN("tk"),
	TURKISH("tr"),
	UKRAINIAN("uk"),
	UZBEK("uz");
	
	
	
	
	String iso6392Code = null;
	
	Language(String iso693_2){
		
		this.iso6392Code = iso693_2;
	}
	
	
	public String getIso6392Code(){
		
		return this.iso6392Code;
	}
	
	public static Language[] copyValues(){
		
		return (Language[]) values().clone();
	}
	
	public static Language[] getEuropeanLanguages() {
		
		// A fresh array holding 30 of the 44 constants; codes outside it, such as sq, ca or ht,
		// make fromIso6392Code return ENGLISH.
		Language[] languages = {
				BELARUSIAN,
				BOSNIAN,
				BULGARIAN,
				CROATIAN,
				CZECH,
				DANISH,
				DUTCH,
				ENGLISH,
				ESTONIAN,
				FINNISH,
				FRENCH,
				GERMAN,
				GREEK,
				HUNGARIAN,
				ICELANDIC,
				ITALIAN,
				LATVIAN,
				LITHUANIAN,
				MACEDONIAN,
				NORWEGIAN,
				POLISH,
				PORTUGUESE,
				ROMANIAN,
				RUSSIAN,
				SPANISH,
				SLOVAK,
				SLOVENIAN,
				SERBIAN,
				SWEDISH,
				TURKISH
		};
		return languages;
	}
	
	@Override
	public String toString(){
		
		// The same locale is both the subject and the display language, so GERMAN renders as
		// Deutsch rather than in the default language.
		Locale locale = new Locale(this.iso6392Code);
		
		return locale.getDisplayLanguage(locale);
	}
	
	public static Language fromIso6392Code(String iso693_2){
		
		Language[] languages = getEuropeanLanguages();
		Language ret = Language.ENGLISH;
		
		for (int i = 0; i < languages.length; i++) {
			
			if(languages[i].iso6392Code.equals(iso693_2)){
				
				ret = languages[i];
			}
		}
		
		return ret;	
	}

}
