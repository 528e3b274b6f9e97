/*
 * Static text helpers: pattern checks for email and digits, emptiness tests, resource lookup, two
 * tables that turn a country display name into a locale code and that code into a host name, and a
 * test for CJK text. isEmptyAndBlank differs from isEmpty by also treating the literal text null
 * or (null), in any case, as empty.
 */
package cn.fenvetix.pregnancytracker.util;

import android.content.Context;
import android.util.Log;

import java.lang.Character.UnicodeBlock;

public class StringUtil {
	
	public static final String EMAIL_REGEXT = "[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?";

	public static boolean isEmail(String string) {
		// The whole string must match, and the pattern allows only lowercase letters, so an
		// address with capitals returns false; a null string throws.
		return string.matches(EMAIL_REGEXT);
	}
	
	public static boolean isNumeric(String string) {
		// The star also matches nothing, so an empty or all-space string returns true; signs and
		// decimal points fail.
		return string.trim().matches("[0-9]*");
	}
	
	public static boolean isEmpty(String string) {
		// Whitespace-only text counts as empty.
		return (null == string || 0 >= string.trim().length());
	}
	
	public static String filterString(String string) {
		// Never returns null.
		return isEmpty(string) ? "" : string.trim();
	}
	
	public static int getLength(String string) {
		string = filterString(string);
		return string.length();
	}
	
	public static String getStringByID(Context c, int id){
		String str = null;
		try{
			str = c.getResources().getString(id);
		}catch (Exception e) {
			// On failure, such as an unknown id, the error is logged and null is returned.
			Log.e("", e.getMessage());
		}
		return str;
	}
	
	public static boolean isEmptyAndBlank(String string){
		return (null == string 
				|| "null".equals( string.trim().toLowerCase() )
				|| "(null)".equals( string.trim().toLowerCase() )
				|| string.trim().length() < 1);
	}
	
	public static boolean isNotEmptyAndBlank(String string){
		return !isEmptyAndBlank(string);
	}
	
	public static String getURL(String country){
		// Matching is exact and case-sensitive on the codes getCountry produces; any other code
		// gives null, and a null argument throws.
		if(country.equals("CN_zh")){
			return "cn.maternity.example";
		}else if(country.equals("UK_en")){
			return "uk.maternity.example";
		}else if(country.equals("SE_sv")){
			return "se.maternity.example";
		}else if(country.equals("CA_en")){
			return "ca.maternity.example";
		}else if(country.equals("IN_en")){
			return "in.maternity.example";
		}else if(country.equals("AU_en")){
			return "au.maternity.example";
		}else if(country.equals("DE_de")){
			return "de.maternity.example";
		}else if(country.equals("AT_de")){
			return "at.maternity.example";
		}else if(country.equals("CH_de")){
			return "ch.maternity.example";
		}else if(country.equals("US_es")){
			return "es-us.maternity.example";
		}else if(country.equals("ES_es")){
			return "es.maternity.example";
		}else if(country.equals("SA_ar")){
			return "ar.maternity.example";
		}else if(country.equals("AE_en")){
			return "ae.maternity.example";
		}else if(country.equals("FR_fr")){
			return "fr.maternity.example";
		}else if(country.equals("SG_en")){
			return "sg.maternity.example";
		}else if(country.equals("PH_en")){
			return "ph.maternity.example";
		}else if(country.equals("MY_en")){
			return "my.maternity.example";
		}else if(country.equals("MX_es")){
			return "mx.maternity.example";
		}else if(country.equals("BR_pt")){
			return "br.maternity.example";
		}else if(country.equals("RU_ru")){
			return "ru.maternity.example";
		}else
			return null;
	}
	
	public static String getCountry(String country){
		// For example, UK maps to UK_en, which getURL turns into uk.maternity.example; unknown
		// names give null.
		if(country.equals("中国")){
			return "CN_zh";
		}else if(country.equals("UK")){
			return "UK_en";
		}else if(country.equals("Sweden")){
			return "SE_sv";
		}else if(country.equals("Canada")){
			return "CA_en";
		}else if(country.equals("India")){
			return "IN_en";
		}else if(country.equals("Australia")){
			return "AU_en";
		}else if(country.equals("Germany")){
			return "DE_de";
		}else if(country.equals("Austria")){
			return "AT_de";
		}else if(country.equals("Switzerland")){
			return "CH_de";
		}else if(country.equals("US Spanish")){
			return "US_es";
		}else if(country.equals("Spain")){
			return "ES_es";
		}else if(country.equals("Arabia")){
			return "SA_ar";
		}else if(country.equals("Arabia English")){
			return "AE_en";
		}else if(country.equals("France")){
			return "FR_fr";
		}else if(country.equals("Singapore")){
			return "SG_en";
		}else if(country.equals("Philippines")){
			return "PH_en";
		}else if(country.equals("Malaysia")){
			return "MY_en";
		}else if(country.equals("Mexico")){
			return "MX_es";
		}else if(country.equals("Brasil")){
			return "BR_pt";
		}else if(country.equals("Russia")){
			return "RU_ru";
		}else
			return null;
	}
	
	/**
	 * @param str
	 * @return true if every character is CJK text or punctuation
	 */
	public static boolean checkString(String str) {
		boolean isChinese = false;
		char c[] = str.toCharArray();
		// Returns false at the first character outside the accepted blocks; an empty string
		// returns true because the loop never runs.
		for (char a : c){
		   boolean b = StringUtil.checkChar(a);
		   if(!b){
		       return isChinese;   		
		   }
		}
		isChinese = true;
		return isChinese;
	}
	
	public static boolean checkChar(char c) {
		// Each char is tested alone, so characters outside the Basic Multilingual Plane, held as
		// surrogate pairs, fail; punctuation and fullwidth forms pass alongside ideographs.
		UnicodeBlock ub = UnicodeBlock.of(c);
		if (ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
				|| ub == UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
				|| ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
				|| ub == UnicodeBlock.GENERAL_PUNCTUATION
				|| ub == UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
				|| ub == UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {
			return true;
		}
		return false;
	}
}
