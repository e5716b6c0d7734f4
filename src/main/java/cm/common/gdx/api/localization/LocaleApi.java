/*
 * Picks the active language at startup, loads its string table, and serves the strings through
 * static accessors. create reads an optional user.lang file or falls back to AppSettings.
 * setLanguageLocale matches the result against mappings parsed from the valid.locales system
 * property. It loads strings from a binary file on non-desktop platforms or from the spreadsheet
 * on desktop. The static methods go through the instance stored by create, so they only work
 * between create and dispose.
 */
package cm.common.gdx.api.localization;

import cm.common.gdx.AppSettings;
import cm.common.gdx.app.AppAdapter;
import cm.common.util.array.ArrayUtils;
import cm.common.util.lang.LangHelper;
import cm.common.util.lang.StringHelper;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.IntSet;

import java.util.Arrays;
import java.util.Locale;

public class LocaleApi extends AppAdapter{
	
	public static final String ENGLISH_CHARSET = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789\"!`?\'.,;:()[]{}<>|/@\\^$-%+=#_&~*¥£€¿¡";
	private static LocaleApi instance;
	
	private LocaleMapping currentLocale;
	private String currentLang = "en";

	/**
	 * Indexed by the short constants that LocaleHelper generates: each constant is the spreadsheet
	 * row of its string.
	 */
	private String[] strings;

    public LocaleApi(){}

	void setLanguageLocale(String language, String fullCode){
		// The default "EN,EN;" yields one mapping with file name EN and language EN, and that
		// mapping is also the fallback below.
		LocaleMapping[] locales = generateLocaleMappings(java.lang.System.getProperty("valid.locales", "EN,EN;"));
		currentLocale = findLocaleMapping(language, fullCode, locales);
		
		if(currentLocale == null){
			currentLocale = locales[0];
		}
		if(Gdx.app.getType() != Application.ApplicationType.Desktop) {
			strings = LocaleHelper.readBinData("translation/locale-" + currentLocale.fileName + ".bin");
		} else {
			// Column ordinal + 1 holds this locale's strings because column 0 carries the constant
			// names, so the first mapping reads column 1.
			strings = LocaleHelper.readXlsData(currentLocale.languageName, currentLocale.ordinal + 1, "translation/translation.xls");
		}

		currentLang = currentLocale.languageName;
	}
	
	void addString(IntSet set, String string){
		for(int i = 0, e = string.length(); i < e; i++){
			set.add(string.charAt(i));
		}
	}
	
	/**
	 * Collects every distinct char of the loaded strings plus ENGLISH_CHARSET; the output order
	 * follows IntSet iteration, not input order.
	 */
	String generateCharset(String[] strings){
		IntSet set = new IntSet();
		for(String string : strings) {
			addString(set, string);
		}
		addString(set, ENGLISH_CHARSET);
		
		StringBuilder builder = new StringBuilder(set.size);
		for(IntSet.IntSetIterator it = set.iterator(); it.hasNext; ){
			int next = it.next();
			char c = (char)next;
			builder.append(c);
		}
		return builder.toString();
	}
	
	/**
	 * A full-code match wins over a language match, and both inputs are uppercased to meet the
	 * uppercased mappings, so "ru" matches a languageName of RU. Returns null when nothing
	 * matches.
	 */
	LocaleMapping findLocaleMapping(String language, String fullCode, LocaleMapping[] locales){
		if(fullCode != null){
			fullCode = fullCode.toUpperCase(Locale.ENGLISH);
			for(LocaleMapping locale : locales){
				if(ArrayUtils.contains(fullCode, locale.mappedLocale)){
					return locale;
				}
			}
		}
		if(language != null){
			language = language.toUpperCase(Locale.ENGLISH);
			for(LocaleMapping locale : locales){
				if(StringHelper.equals(locale.languageName, language)){
					return locale;
				}
			}
		}
		return null;
	}

	@Override
	public void create() {
		instance = this;
		FileHandle lang = Gdx.files.local("user.lang");
		String language = null;
		String fullCode = null;
		if(lang.exists()){
			try {
				String text = lang.readString("UTF-8");
				// user.lang is read as "<language>_<rest>", and fullCode is the whole text.
				// With no '_', substring throws and both values stay null, so the settings
				// fallbacks apply.
				language = text.substring(0, text.indexOf('_'));
				fullCode = text;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Sources are tried in order: user.lang, then AppSettings, with currentLang ("en" before
		// any load) passed to LangHelper.nvl as the last language fallback.
		language = language == null ? LangHelper.nvl(new String[]{AppSettings.localeCode(), currentLang}) : language;
		fullCode = fullCode == null ? AppSettings.localeFullCode() : fullCode;
		setLanguageLocale(language, fullCode);
	}
	
	@Override
	public void dispose() {
		instance = null;
	}

	public static String getAllChars(){
		return instance.generateCharset(instance.strings);
	}
	
	public static LocaleMapping getLocaleMapping(){
		return instance.currentLocale;
	}
	
	public static String getLanguage(){
		return instance.currentLang;
	}
	
	public static void setLanguage(String language, String fullCode){
		instance.setLanguageLocale(language, fullCode);
	}
	
	public static String[] get(short from, int size){
		return ArrayUtils.subArray(String.class, instance.strings, from, size);
	}
	
	public static String get(short code){
		// If loading failed, strings is null and this throws NullPointerException.
		return instance.strings[code];
	}
	
	public static String getUpperCase(short code) {
		return get(code).toUpperCase(Locale.ENGLISH);
	}

	/**
	 * Entries are split on ';' and fields on ','. Field 0 is the file name, field 1 the language,
	 * and the rest go to mappedLocale; the position of the entry becomes its ordinal. Example:
	 * "en,EN;ru,RU,RU_RU" gives EN at ordinal 0 and RU at ordinal 1 with RU_RU mapped. An entry
	 * with fewer than two fields throws.
	 */
	static LocaleMapping[] generateLocaleMappings(String locale) {
		String[] mappings = locale.toUpperCase(Locale.ENGLISH).split(";");
		LocaleMapping[] locales = new LocaleMapping[mappings.length];
		for(int i = 0, e = locales.length; i < e; i++){
			String[] data = mappings[i].trim().split(",");
			locales[i] = new LocaleMapping(data[0], i, data[1], ArrayUtils.subArray(String.class, data, 2, data.length - 2));
		}
		return locales;
	}
	
	public static class LocaleMapping{
		final String fileName;
		final String languageName;
		final String[] mappedLocale;

		public final int ordinal;
		
		public LocaleMapping(String fileName, int ordinal, String languageName, String... mappedLocale) {
			this.fileName = fileName;
			this.ordinal = ordinal;
			this.languageName = languageName;
			this.mappedLocale = mappedLocale;
		}

		@Override
		public String toString() {
			return "LocaleMapping [ordinal=" + ordinal + ", fileName=" + fileName + ", languageName=" + languageName + ", mappedLocale=" + Arrays.toString(mappedLocale) + "]";
		}
	}
}
