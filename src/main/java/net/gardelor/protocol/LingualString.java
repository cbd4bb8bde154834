package net.gardelor.protocol;

import java.util.LinkedList;
import java.util.List;

/**
 * Holds native text and its translation. parse fills the translation's placeholders with
 * arguments.
 */
public class LingualString
{
	private String nativeLanguage;
	private String translatedLanguage;
	
	// Stores how we should format arguments in the string
	private String[] parseCache;
	
	public LingualString(String nativeLanguage)
	{
		this.nativeLanguage = nativeLanguage;
		this.translatedLanguage = nativeLanguage;
	}
	
	public String getNative()
	{
		return nativeLanguage;
	}
	
	public void setTranslated(String translatedLanguage)
	{
		this.translatedLanguage = translatedLanguage;
		parseCache = null; // Clear the string cache so the string will be parsed on next access
	}
	
	public String translate()
	{
		return translatedLanguage;
	}
	
	/**
	 * Each %...% block in the translated string leaves room for the next
	 * string argument; a backslash makes the following char literal.
	 * Example: hello, %% you have made it to %%'s rapper!
	 */
	public String parse(String[] args)
	{
		String toReturn = "";
		int argCount = 0;
		
		
		// The first call scans the translation and caches the literal pieces between placeholders,
		// always one more than the placeholder count. "hi %name%!" caches ["hi ", "!"], and args
		// ["Bo"] give "hi Bo!". Later calls just interleave pieces and args.
		if(parseCache == null)
		{
			List cache = new LinkedList();
			
			
			// the literal text since the last placeholder, with its escapes resolved
			String piece = "";
			for(int i = 0; i < translatedLanguage.length(); i++)
			{
				if(translatedLanguage.charAt(i) == '\\')
				{
					//Append next char regardless of what it is
					toReturn += translatedLanguage.charAt(i + 1);
					piece += translatedLanguage.charAt(i + 1);
					i++;
				}
				else if(translatedLanguage.charAt(i) == '%')
				{
					// A placeholder with no argument left throws here. An unclosed '%' or a
					// trailing backslash throws StringIndexOutOfBoundsException.
					if(argCount >= args.length) throw new RuntimeException("To few arguments for string: " + nativeLanguage);
					
					cache.add(piece);
					piece = "";
					
					toReturn += args[argCount];
					argCount++;
					
					// Advance to the closing %, which the loop steps past
					i++;
					while(translatedLanguage.charAt(i) != '%') i++;
				}
				else
				{
					toReturn += translatedLanguage.charAt(i);
					piece += translatedLanguage.charAt(i);
				}
			}
			
			cache.add(piece);
			
			// The cache is kept even when the count check below throws.
			parseCache = (String[]) cache.toArray(new String[0]);
			
			//Make sure values equal
			if(argCount != args.length) throw new RuntimeException("To many arguments for string: " + nativeLanguage);
		}
		else
		{
			// Cached calls need exactly one argument per placeholder.
			if(args.length != parseCache.length-1) throw new RuntimeException("Wrong number of arguments for string: " + nativeLanguage);
			
			for(int i = 0; i < args.length; i++)
			{
				toReturn += parseCache[i] + args[i];
			}
			
			toReturn += parseCache[args.length];
		}
		
		return toReturn;
	}
}
