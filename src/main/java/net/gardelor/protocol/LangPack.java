/*
 * Maps native strings to translations for one language code, loaded from and saved back to an
 * IniSection. Keys and values in the section are kept in escaped form and unescaped in memory.
 * translate records each missing word as a blank entry, so a later getIniSection exports it for
 * filling in.
 */
package net.gardelor.protocol;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.gardelor.io.IniSection;
import net.gardelor.io.WXML;

class LangPack
{
	/**
	 * Read once when the class loads, from the MLLOG system property.
	 */
	private static final boolean LOG_COMMANDS = System.getProperty("MLLOG", "false").equalsIgnoreCase("true");
	
	private String lanCode;
	private Map words;
	
	public LangPack(String lanCode)
	{
		// Start with empty table
		words = new HashMap();
		this.lanCode = lanCode;
	}
	
	public LangPack(String lanCode, IniSection lanSection) throws IOException
	{
		words = new HashMap();
		String[] nativeSections = lanSection.getAllAttributeKeys();
		
		for(int i = 0; i < nativeSections.length; i++)
		{
			words.put(unescape(nativeSections[i]), unescape(lanSection.getAttribute(nativeSections[i])));
		}
		
		this.lanCode = lanCode;
	}
	
	/**
	 * Entries from the section replace any existing entries with the same key; other words are
	 * kept.
	 */
	public void importLangPack(IniSection lanSection)
	{
		String[] nativeSections = lanSection.getAllAttributeKeys();
		
		for(int i = 0; i < nativeSections.length; i++)
		{
			words.remove(unescape(nativeSections[i]));
			words.put(unescape(nativeSections[i]), unescape(lanSection.getAttribute(nativeSections[i])));
		}
	}
	
	public IniSection getIniSection()
	{
		IniSection toReturn = new IniSection(lanCode);
		
		String[] nativeSections = (String[]) words.keySet().toArray(new String[0]);
		
		for(int i = 0; i < nativeSections.length; i++)
		{
			toReturn.setAttribute(
				escape(nativeSections[i]),
				escape((String) words.get(nativeSections[i]))
			);
		}
		
		return toReturn;
	}
	
	public String getName()
	{
		return lanCode;
	}
	
	/**
	 * Stores the word as given, unescaped; escaping happens only when getIniSection exports it.
	 */
	public void addWord(String nativeWord, String translation)
	{
		words.put(nativeWord, translation);
	}
	
	public String translate(String nativeWord)
	{
		String translated = (String) words.get(nativeWord);
		
		if(LOG_COMMANDS) System.out.println("Lookup: " + nativeWord);
		
		// If not found add a blank entry and return native string
		if(translated == null)
		{
			// A blank translation also returns the native word below, so a miss behaves the same
			// on the next call while still being listed for export.
			words.put(nativeWord, "");
			return nativeWord;
		}
		
		// If blank return nativeWord
		if(translated.equals(""))
		{
			return nativeWord;
		}
		
		if(LOG_COMMANDS) System.out.println("Lookup: " + nativeWord + " $ " + translated);
		
		// else translate
		return translated;
	}
	
	// Underlying storage escape
	public static String escape(String word)
	{
		word = WXML.replaceCharDouble(word, '\n', '\\', 'n');
		word = WXML.replaceCharDouble(word, '=',  '\\', '=');
		word = WXML.replaceCharDouble(word, '{',  '\\', '{');
		word = WXML.replaceCharDouble(word, '}',  '\\', '}');
		
		return word;
	}
	
	// Underlying escape removal
	public static String unescape(String word)
	{
		word = WXML.replaceDoubleChar(word, '\\', 'n', '\n');
		word = WXML.replaceDoubleChar(word, '\\', '=', '=');
		word = WXML.replaceDoubleChar(word, '\\', '{', '{');
		word = WXML.replaceDoubleChar(word, '\\', '}', '}');
		
		return word;
	}
}
